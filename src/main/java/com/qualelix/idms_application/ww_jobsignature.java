/*
 * Collects a signer's name and a drawn signature for a job whose row id, question count, job
 * number and folder arrive as intent extras. Once both are given, Accept writes the signature JPEG
 * and a .col text file, marks the job final in DBAdapter1, and queues a DBEmail row with sent set
 * to "0". It then starts a background send, and a successful send sets that row to "1". The .col
 * file holds header lines followed by one line per question, built from the "Collection" and
 * "Collection_Questions" preferences. Rows left at "0" are the ones AlarmReceiver sends again
 * later.
 */
package com.qualelix.idms_application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Takes the customer's name and signature for a reviewed job. Accept saves the signature and the
 * answers (<jobno>.col) in the job's folder, finalises the job, queues and mails the .col with the
 * signature and the review screenshot, and returns to MainActivity.
 */
public class ww_jobsignature extends Activity {

	String rowid, count, jobno, directory;
	String SendEmail, SendPass, mailreceipt;
	String sigfile, colfile, screenshot;
	/**
	 * Parsed in onCreate from the rowid and count extras; a non-numeric extra throws
	 * NumberFormatException there.
	 */
	int row, qcount;
	/**
	 * Set by Accept before the send task starts, and read in onPostExecute so the same queued row
	 * is marked sent.
	 */
	long emailRowId;
	Signature pad;
	EditText et1;
	DBAdapter1 db1 = new DBAdapter1(this);
	DBEmail dbEmail = new DBEmail(this);
	/**
	 * Both stamps are taken when the activity is created, not when Accept is pressed; HHmm gives
	 * four digits, for example 0930 for half past nine.
	 */
	String currentdate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
	String currentime = new SimpleDateFormat("HHmm").format(Calendar.getInstance().getTime());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ww_jobsignature);
		Intent i = getIntent();
		rowid = i.getExtras().getString("rowid");
		count = i.getExtras().getString("count");
		jobno = i.getExtras().getString("jobno");
		directory = i.getExtras().getString("directory");
		row = Integer.parseInt(rowid);
		qcount = Integer.parseInt(count);

		pad = (Signature) findViewById(R.id.ww_jobsignature_pad);
		et1 = (EditText) findViewById(R.id.ww_jobsignature_name);

		SharedPreferences emailstore = getSharedPreferences("Email", MODE_PRIVATE);
		SendEmail = emailstore.getString("SendEmail", "No-Data");
		SendPass = emailstore.getString("SendPass", "No-Data");
		mailreceipt = emailstore.getString("Email_Address", "No-Data");
	}

	public void ww_jobsignature_clear_click(View v) {
		pad.clear();
	}

	public void ww_jobsignature_back_click(View v) {
		finish();
	}

	public void ww_jobsignature_accept_click(View v) {
		String signame = et1.getText().toString().trim();
		// The name is trimmed first, so a name made only of spaces counts as empty.
		if (signame.length() < 1) {
			Toast.makeText(getApplicationContext(), "Please Enter a Name", Toast.LENGTH_SHORT).show();
		} else if (!pad.signed) {
			Toast.makeText(getApplicationContext(), "Please Sign", Toast.LENGTH_SHORT).show();
		} else {
			// Each file is named after the job inside its folder; job J100 gives J100sig.jpg,
			// J100.col and J100.jpg.
			sigfile = new File(directory, jobno + "sig.jpg").toString();
			colfile = new File(directory, jobno + ".col").toString();
			screenshot = new File(directory, jobno + ".jpg").toString();
			try {
				FileOutputStream sigstream = new FileOutputStream(sigfile);
				pad.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, sigstream);
				sigstream.close();

				// One line a question: +cs<n>+<question>+<answer as the survey stored it>
				SharedPreferences answers = getSharedPreferences("Collection", MODE_PRIVATE);
				SharedPreferences questions = getSharedPreferences("Collection_Questions", MODE_PRIVATE);
				StringBuilder sb = new StringBuilder();
				sb.append("+JOB+" + jobno + "\n"
						+ "+SIGNAME+" + signame + "\n"
						+ "+DATECOL+" + currentdate + "\n"
						+ "+TIMECOL+" + currentime + "\n");
				// Question lines are numbered 1 to qcount, so qcount 7 writes the lines +cs1+
				// through +cs7+. A missing preference key writes NO-DATA in its place.
				for (int n = 1; n <= qcount; n++) {
					sb.append("+cs" + n + "+" + questions.getString("csq" + n, "NO-DATA") + "+"
							+ answers.getString("cs" + n, "NO-DATA") + "\n");
				}
				OutputStreamWriter colstream = new OutputStreamWriter(new FileOutputStream(colfile));
				colstream.append(sb);
				colstream.close();
			} catch (Exception e) {
				// A failure while writing either file is only printed, and the job is still
				// finalised, queued and sent.
				e.printStackTrace();
			}

			db1.open();
			db1.finalisejob(row);
			db1.close();

			dbEmail.open();
			// The row is queued with sent "0" before the send starts, so a send that fails or
			// never finishes leaves it for AlarmReceiver to retry.
			emailRowId = dbEmail.insertEmail(jobno, jobno + ".col", jobno + ".col", colfile, jobno + ".col", "0",
					currentdate, sigfile, signame);
			dbEmail.close();

			// Passes the .col path, then its name as both subject and attachment name, then the
			// same name as the body.
			new GMAILsendmailcol().execute(colfile, jobno + ".col", jobno + ".col");
			Toast.makeText(getApplicationContext(), "Job Complete, Sending", Toast.LENGTH_SHORT).show();
			restart();
		}
	}

	public void restart() {
		Intent i = new Intent(this, MainActivity.class);
		// CLEAR_TOP with NEW_TASK brings back MainActivity and closes the screens above it, this
		// one included.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	/**
	 * Arguments: attachment path, subject and attachment name, body. The signature, and the
	 * review screenshot when there is one, go with it.
	 */
	class GMAILsendmailcol extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			GMail m = new GMail(SendEmail, SendPass);
			m.setTo(new String[] { mailreceipt });
			m.setFrom(SendEmail);
			m.setSubject(params[1]);
			m.setBody(params[2]);
			try {
				m.addAttachment(params[0], params[1]);
				m.addAttachment(sigfile, jobno + "sig.jpg");
				// The screenshot is attached only when its file exists; the signature is always
				// attached.
				if (new File(screenshot).isFile()) {
					m.addAttachment(screenshot, jobno + ".jpg");
				}
				m.send();
				return "1";
			} catch (Exception e) {
				Log.e("MailApp", "Could not send email", e);
				return "0";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Only "1" updates the row; on "0" it stays queued with sent "0".
			if (result.equals("1")) {
				dbEmail.open();
				dbEmail.updateSent(emailRowId, result);
				dbEmail.close();
			}
		}
	}

	/**
	 * The signing area: each stroke is drawn onto a white Bitmap, which is what gets saved.
	 */
	public static class Signature extends View {
		Bitmap bitmap;
		Canvas canvas;
		Paint paint = new Paint();
		float lastX, lastY;
		boolean signed = false;

		public Signature(Context context, AttributeSet attrs) {
			super(context, attrs);
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(5f);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// Each size change makes a new white bitmap, which discards earlier strokes and resets
			// signed.
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			signed = false;
		}

		@Override
		protected void onDraw(Canvas c) {
			c.drawBitmap(bitmap, 0, 0, null);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			// A touch-down only records the start point; every later event draws a segment from
			// the previous point to the current one.
			if (event.getAction() != MotionEvent.ACTION_DOWN) {
				canvas.drawLine(lastX, lastY, x, y, paint);
				signed = true;
				invalidate();
			}
			lastX = x;
			lastY = y;
			return true;
		}

		void clear() {
			// Paints white over the existing bitmap instead of making a new one, so the saved
			// image keeps the view's size.
			canvas.drawColor(Color.WHITE);
			signed = false;
			invalidate();
		}
	}
}
