/*
 * Shows one job's record, read by row id from three local tables, and offers actions on it: taking
 * photos, sending a message, rejecting, opening missed questions or closing the job. onCreate and
 * onResume both reload the records into the string fields and then relabel the screen from them,
 * so loading must come before setdetails. Photos, messages and the closing timesheet are mailed by
 * the inner AsyncTask, which uses the sender credentials and recipient read in getdetails. A photo
 * send also records an email row and raises a mail queue depth kept in shared preferences, and the
 * task lowers that depth when it finishes. A closing timesheet ends the process once its send
 * finishes.
 */
package com.qualelix.idms_application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ww_jobdetails extends Activity {
	int row;
	/**
	 * The adapters are built with this activity as context when it is constructed; each method
	 * opens and closes the one it uses around its own queries.
	 */
	DBAdapter1 photoDb = new DBAdapter1(this);
	DBAdapter2 contactDb = new DBAdapter2(this);
	DBColSurv colSurvDb = new DBColSurv(this);
	DBEmail dbEmail = new DBEmail(this);
	File dir = new File(Environment.getExternalStorageDirectory(), "/New_Jobs/");
	/**
	 * Request code passed to startActivityForResult when the camera is launched.
	 */
	static int TAKE_PHOTO = 1;
	String jobno = "";
	String photoname;
	String mailreceipt = "";
	String myfilelocation, myfilename;
	String workdirectory;
	String bodytext;
	String SendEmail, SendPass;
	String emaillocation, emailbodytext;
	String passed;
	int emailCount;
	String emailaddress = "";
	int qcount;
	int reject;
	String field_details27 = "";
	String field17 = "";
	String field54 = "";
	// Current date Time formats
	String currentdate = new SimpleDateFormat("dd/MM/yyyy")
			.format(Calendar.getInstance().getTime());;
	/**
	 * Date and time are taken when the activity is constructed, so email rows from this screen
	 * carry the time it was opened; closing a job takes them again for its timesheet.
	 */
	String currentime = new SimpleDateFormat("HH:mm").format(Calendar
			.getInstance().getTime());
	;

	/**
	 * Mirrors the "MailDepth" preference; writeprefs and readprefs reread the stored value before
	 * using it.
	 */
	int maildepth = 0;
	/**
	 * Number used in the next photo file name; camera() reloads it from the photo table before
	 * every shot.
	 */
	int photos = 1;

	// Database Fields
	String field1, field2, field3, field4, field5, field6, field7, field8,
			field9, field10, field11, field12, field13, field14, field15,
			field16, field18, field19, field20, field21, field22, field23,
			field24, field25, field26, field27, field28, field29, field30,
			field31, field32, field33, field34, field35, field36, field37,
			field38, field39, field40, field41, field42, field43, field44,
			field45, field46;

	// Database Fields ( Details Form )
	String field_details0, field_details1, field_details2, field_details3,
			field_details4, field_details5, field_details6, field_details7,
			field_details8, field_details9, field_details10,
			field_details11, field_details12, field_details13,
			field_details14, field_details15, field_details16,
			field_details17, field_details18, field_details19,
			field_details20, field_details21, field_details22,
			field_details23, field_details24, field_details25,
			field_details26;

	// Database Fields ( Column Surv )
	String dc3_0, dc3_1, dc3_2, dc3_3, dc3_4, dc3_5;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before content is set, so this must stay ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ww_jobdetails);
		// The row id arrives as a string extra and is parsed; a missing or non-numeric extra
		// throws here and the screen never opens.
		row = Integer.parseInt(getIntent().getExtras().getString("rowid"));

		// getdetails must run before setdetails, which reads the fields it fills; if a table has
		// no matching row, its fields keep their earlier values or stay null.
		getdetails();
		setdetails();
		getdatabase();
		getemailCount();
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so on first open the records are read and shown
		// twice; rereading here shows changes made by the screens this one starts.
		getdetails();
		setdetails();
	}

	// Get Details
	public void getdetails() {
		// PhotoDatabase
		photoDb.open();
		Cursor contact1 = photoDb.getContact(row);
		if (contact1.moveToFirst()) {
			DisplayContact1(contact1);
			// Opening a job whose third photo-table column is "0" passes "1" to updatevalue for
			// this row; the in-memory field3 still reads "0" until the next load.
			if (field3.equals("0")) {
				photoDb.updatevalue(row, "1");
			}
		} else {
			// Nothing is copied when the row is missing, so the photo fields keep whatever they
			// held before.
			Toast.makeText(this, "No record", Toast.LENGTH_LONG).show();
		}
		contact1.close();
		photoDb.close();
		// Get ContactDatabase
		contactDb.open();
		Cursor contact2 = contactDb.getContact(row);
		if (contact2.moveToFirst()) {
			DisplayContact2(contact2);
		} else {
			Toast.makeText(this, "No record", Toast.LENGTH_LONG).show();
		}
		contact2.close();
		contactDb.close();
		// colSurv Database
		colSurvDb.open();
		Cursor contact3 = colSurvDb.getContact(row);
		if (contact3.moveToFirst()) {
			DisplayContact3(contact3);
		} else {
			Toast.makeText(this, "No record", Toast.LENGTH_LONG).show();
		}
		contact3.close();
		colSurvDb.close();
		// Extract Email credentials
		SharedPreferences maildetails = getSharedPreferences("Email", MODE_PRIVATE);
		// Missing keys fall back to "No-Data", and the mail task then uses that as its sender
		// address and password.
		SendEmail = maildetails.getString("SendEmail", "No-Data");
		SendPass = maildetails.getString("SendPass", "No-Data");

		// Get Auto Email Address
		emailaddress = getResources().getString(R.string.mainemailaddress);
	}

	// Set all the Details
	public void setdetails() {
		TextView jobno = (TextView) findViewById(R.id.ww_jobdetails_jobno);
		TextView username = (TextView) findViewById(R.id.ww_jobdetails_username);
		TextView text2 = (TextView) findViewById(R.id.ww_jobdetails_text2);
		TextView text3 = (TextView) findViewById(R.id.ww_jobdetails_text3);
		TextView text9 = (TextView) findViewById(R.id.ww_jobdetails_text9);
		TextView text11 = (TextView) findViewById(R.id.ww_jobdetails_text11);
		TextView text13 = (TextView) findViewById(R.id.ww_jobdetails_text13);
		TextView text15 = (TextView) findViewById(R.id.ww_jobdetails_text15);
		TextView text17 = (TextView) findViewById(R.id.ww_jobdetails_text17);
		TextView text19 = (TextView) findViewById(R.id.ww_jobdetails_text19);
		TextView text21 = (TextView) findViewById(R.id.ww_jobdetails_text21);
		TextView text23 = (TextView) findViewById(R.id.ww_jobdetails_text23);
		TextView text25 = (TextView) findViewById(R.id.ww_jobdetails_text25);
		TextView text27 = (TextView) findViewById(R.id.ww_jobdetails_text27);
		TextView text1 = (TextView) findViewById(R.id.ww_jobdetails_text1);
		TextView text0 = (TextView) findViewById(R.id.ww_jobdetails_text0);
		TextView text8 = (TextView) findViewById(R.id.ww_jobdetails_text8);
		TextView text10 = (TextView) findViewById(R.id.ww_jobdetails_text10);
		TextView text12 = (TextView) findViewById(R.id.ww_jobdetails_text12);
		TextView text14 = (TextView) findViewById(R.id.ww_jobdetails_text14);
		TextView text16 = (TextView) findViewById(R.id.ww_jobdetails_text16);
		TextView text18 = (TextView) findViewById(R.id.ww_jobdetails_text18);
		TextView text20 = (TextView) findViewById(R.id.ww_jobdetails_text20);
		TextView text22 = (TextView) findViewById(R.id.ww_jobdetails_text22);
		TextView text24 = (TextView) findViewById(R.id.ww_jobdetails_text24);
		TextView text26 = (TextView) findViewById(R.id.ww_jobdetails_text26);

		// Rows 16 to 27 start hidden; the "APP" layout shows them all, "Training Record" brings
		// back 16 and 17, and the default layout leaves them hidden.
		text17.setVisibility(View.GONE);
		text19.setVisibility(View.GONE);
		text21.setVisibility(View.GONE);
		text23.setVisibility(View.GONE);
		text25.setVisibility(View.GONE);
		text27.setVisibility(View.GONE);
		text16.setVisibility(View.GONE);
		text18.setVisibility(View.GONE);
		text20.setVisibility(View.GONE);
		text22.setVisibility(View.GONE);
		text24.setVisibility(View.GONE);
		text26.setVisibility(View.GONE);

		jobno.setText("Job No : " + field_details2);
		username.setText("Username : " + field14);

		// The trimmed sixth column of the photo row chooses one of three layouts: "APP", "Training
		// Record", or every other value.
		if (field6.trim().equals("APP")) {
			text1.setText("Section");
			text0.setText("Interview");
			text8.setText("Name");
			text10.setText("Address");
			text12.setText("Contact");
			text14.setText("Gender");
			text16.setText("Ethnicity");
			text16.setVisibility(View.VISIBLE);
			text18.setVisibility(View.VISIBLE);
			text20.setVisibility(View.VISIBLE);
			text22.setVisibility(View.VISIBLE);
			text24.setVisibility(View.VISIBLE);
			text26.setVisibility(View.VISIBLE);
			text17.setVisibility(View.VISIBLE);
			text19.setVisibility(View.VISIBLE);
			text21.setVisibility(View.VISIBLE);
			text23.setVisibility(View.VISIBLE);
			text25.setVisibility(View.VISIBLE);
			text27.setVisibility(View.VISIBLE);
			text2.setText("Personal");
			text3.setText(field_details3.replace("<br>", "\n"));
			try {
				// The name is the second "<br>"-separated part of field_details3; e.g.
				// "A<br>B<br>C" shows "B". A value with no second part throws, and "No Name" is
				// shown instead.
				text9.setText(field_details3.split("<br>")[1].replace("<br>",
						""));
			} catch (Exception e) {
				text9.setText("No Name");
			}
			text11.setText("Address");
			text13.setText(field_details4.replace("<br>", "\n"));
			text15.setText(field_details5);
			text17.setText(field_details6);

			String temp;
			temp = "";
			// Only the first of field_details10 to field_details18 longer than four characters is
			// shown; e.g. if 10 is "n/a" and 11 is "Yes<br>ok", text19 shows "Yes" and "ok" on two
			// lines. If none qualifies, text19 is blank.
			if (field_details10.length() > 4) {
				temp = temp + field_details10.replace("<br>", "\n");
			} else if (field_details11.length() > 4) {
				temp = temp + field_details11.replace("<br>", "\n");
			} else if (field_details12.length() > 4) {
				temp = temp + field_details12.replace("<br>", "\n");
			} else if (field_details13.length() > 4) {
				temp = temp + field_details13.replace("<br>", "\n");
			} else if (field_details14.length() > 4) {
				temp = temp + field_details14.replace("<br>", "\n");
			} else if (field_details15.length() > 4) {
				temp = temp + field_details15.replace("<br>", "\n");
			} else if (field_details16.length() > 4) {
				temp = temp + field_details16.replace("<br>", "\n");
			} else if (field_details17.length() > 4) {
				temp = temp + field_details17.replace("<br>", "\n");
			} else if (field_details18.length() > 4) {
				temp = temp + field_details18.replace("<br>", "\n");
			} else {
				;
			}

			text19.setText(temp);

			text21.setText(field_details19.replace("<br>", "\n"));
			String next_of_kin[] = field_details20.split("<br>");
			String disability[] = field_details21.split("<br>");
			// Splitting an empty string still yields one empty element, so index 0 always exists;
			// an empty value, or one starting with "<br>", hides both the label and its value.
			if (next_of_kin[0].length() > 0) {
				text23.setText(field_details20.replace("<br>", "\n"));
			} else {
				text23.setVisibility(View.GONE);
				text22.setVisibility(View.GONE);
			}
			if (disability[0].length() > 0) {
				text25.setText(field_details21.replace("<br>", "\n"));
			} else {
				text25.setVisibility(View.GONE);
				text24.setVisibility(View.GONE);
			}

			String details = "";

			// The five detail columns and the "<br>"-converted 28th column are stacked one per
			// line in the last block.
			details = field_details22 + "\n" + field_details23 + "\n"
					+ field_details24 + "\n" + field_details25 + "\n"
					+ field_details26;
			details += "\n"
					+ field_details27.replace("<br>", "\n");

			text27.setText(details);
		} else if (field6.trim().equals("Training Record")) {
			text2.setText(field6);
			text3.setText(field6);
			// In this layout the name slot shows field_details26 and the address slot shows
			// field7, while the contact row is hidden.
			text9.setText(field_details26.replace("<br>", "\n"));
			text11.setText(field7);
			text15.setText(field_details5.trim().replace("<br>", "\n"));
			text17.setText(field_details27.replace("<br>", "\n"));
			text12.setVisibility(View.GONE);
			text13.setVisibility(View.GONE);
			text16.setVisibility(View.VISIBLE);
			text17.setVisibility(View.VISIBLE);
		} else {
			text2.setText(field_details2);
			text9.setText(field6);
			text11.setText(field7);
			// Each conversion is wrapped on its own, so a null column leaves that view's previous
			// text and the remaining views are still set.
			try {
				text3.setText(field_details3.replace("<br>", "\n"));
			} catch (Exception e) {
				;
			}
			try {
				text13.setText(field_details7.replace("<br>", "\n"));
			} catch (Exception e) {
				;
			}
			try {
				text15.setText(field_details5.replace("<br>", "\n"));
			} catch (Exception e) {
				;
			}
		}
	}

	// Email count
	public void getemailCount() {
		dbEmail.open();
		Cursor allemails = dbEmail.getallEmails();
		// The email row count is kept in emailCount; a photo send passes it to updateSent.
		emailCount = allemails.getCount();
		allemails.close();
		dbEmail.close();
	}

	// Photo Database
	public void DisplayContact1(Cursor c) {
		// Columns are copied by position, so fieldN holds column N-1; if the table's column order
		// changes, every field shifts with it.
		field1 = (c.getString(0));
		field2 = (c.getString(1));
		field3 = (c.getString(2));
		field4 = (c.getString(3));
		field5 = (c.getString(4));
		field6 = (c.getString(5));
		field7 = (c.getString(6));
		field8 = (c.getString(7));
		field9 = (c.getString(8));
		field10 = (c.getString(9));
		field11 = (c.getString(10));
		field12 = (c.getString(11));
		field13 = (c.getString(12));
		field14 = (c.getString(13));
		field15 = (c.getString(14));
		field16 = (c.getString(15));
		field17 = (c.getString(16));
		field18 = (c.getString(17));
		field19 = (c.getString(18));
		field20 = (c.getString(19));
		field21 = (c.getString(20));
		field22 = (c.getString(21));
		field23 = (c.getString(22));
		field24 = (c.getString(23));
		field25 = (c.getString(24));
		field26 = (c.getString(25));
		field27 = (c.getString(26));
		field28 = (c.getString(27));
		field29 = (c.getString(28));
		field30 = (c.getString(29));
		field31 = (c.getString(30));
		field32 = (c.getString(31));
		field33 = (c.getString(32));
		field34 = (c.getString(33));
		field35 = (c.getString(34));
		field36 = (c.getString(35));
		field37 = (c.getString(36));
		field38 = (c.getString(37));
		field39 = (c.getString(38));
		field40 = (c.getString(39));
		field41 = (c.getString(40));
		field42 = (c.getString(41));
		field43 = (c.getString(42));
		field44 = (c.getString(43));
		field45 = (c.getString(44));
		field46 = (c.getString(45));

		// field54 reads column 43, the same column as field44.
		field54 = (c.getString(43));

		// mailreceipt is column 26, the same as field27. It is written into every email row made
		// by writedb, and when it contains "@" it is also stored as "Email_Address" in the "Email"
		// preferences.
		mailreceipt = (c.getString(26));
		if (mailreceipt.contains("@")) {
			SharedPreferences getmaildetails = getSharedPreferences("Email", MODE_PRIVATE);

			SharedPreferences.Editor get = getmaildetails.edit();

			get.putString("Email_Address", mailreceipt);

			get.commit();
		}
	}

	// Get Details of the Details table
	public void DisplayContact2(Cursor c) {
		// field_detailsN holds column N. Column 0 is later parsed as the photo-number key, and
		// column 2 is shown as the job number.
		field_details0 = (c.getString(0));
		field_details1 = (c.getString(1));
		field_details2 = (c.getString(2));
		field_details3 = (c.getString(3));
		field_details4 = (c.getString(4));
		field_details5 = (c.getString(5));
		field_details6 = (c.getString(6));
		field_details7 = (c.getString(7));
		field_details8 = (c.getString(8));
		field_details9 = (c.getString(9));
		field_details10 = (c.getString(10));
		field_details11 = (c.getString(11));
		field_details12 = (c.getString(12));
		field_details13 = (c.getString(13));
		field_details14 = (c.getString(14));
		field_details15 = (c.getString(15));
		field_details16 = (c.getString(16));
		field_details17 = (c.getString(17));
		field_details18 = (c.getString(18));
		field_details19 = (c.getString(19));
		field_details20 = (c.getString(20));
		field_details21 = (c.getString(21));
		field_details22 = (c.getString(22));
		field_details23 = (c.getString(23));
		field_details24 = (c.getString(24));
		field_details25 = (c.getString(25));
		field_details26 = (c.getString(26));
		field_details27 = (c.getString(27));
	}

	// Get Details of the Column/Surv table
	public void DisplayContact3(Cursor c) {
		dc3_0 = (c.getString(0));
		dc3_1 = (c.getString(1));
		dc3_2 = (c.getString(2));
		dc3_3 = (c.getString(3));
		dc3_4 = (c.getString(4));
		dc3_5 = (c.getString(5));
		// passed copies dc3_2; if the column is null, String.valueOf gives "null". dc3_2 itself
		// picks the QATR action and is sent to other screens as "qcount".
		passed = String.valueOf(dc3_2);
	}

	// QATR Button Force
	public void ww_jobdetails_QATR_click(View v) {
		Toast.makeText(getApplicationContext(), "Setting up Survey",
				Toast.LENGTH_SHORT).show();
		// A dc3_2 of "0" closes the job: status "4" is stored, a
		// "jobno,dd/MM/yyyy,HH:mm,Finished," timesheet is mailed, and the process exits. Any other
		// value opens the job page.
		if (dc3_2.equals("0")) {
			Toast.makeText(getApplicationContext(), "Close Job",
					Toast.LENGTH_SHORT).show();
			photoDb.open();
			photoDb.updatevalue(row, "4");
			photoDb.close();
			GMAILsendmail send = new GMAILsendmail();
			// The date and time are taken again so the timesheet records the moment of closing
			// rather than the moment the screen opened.
			currentdate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
			currentime = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());
			bodytext = field2 + "," + currentdate + "," + currentime
					+ ",Finished,";
			// The process exits in onPostExecute, once the timesheet has been sent or has failed
			send.execute("", "Timesheet", bodytext);
		} else {
			// The missed-questions screen gets the same four extras as the reject screen, with the
			// row id sent as a string.
			Intent openjobpage = new Intent(v.getContext(), ww_jobmissedquestions.class);
			openjobpage.putExtra("rowId", String.valueOf(row));
			openjobpage.putExtra("jobno", field2);
			openjobpage.putExtra("qcount", dc3_2);
			openjobpage.putExtra("username", field14);
			startActivity(openjobpage);
		}
	}

	// Photo Button
	public void ww_jobdetails_photo_click(View v) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Camera Check");
		alert.setMessage("Are you sure you wish to start the camera?");
		// Negative response from the user
		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						;
					}
				});
		// Positive Response
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The camera starts only after the user confirms; Cancel does nothing.
				camera_check();
			}
		});
		alert.show();
	}

	private void camera_check() {
		// The job number is fixed here because camera() and writedb() name the photo file and the
		// email row from it.
		jobno = field2;
		// field_details0, not row, is the key for the photo counter; a non-numeric value throws
		// here, inside the dialog's click handler.
		int qno = Integer.parseInt(field_details0);
		camera(qno, "External Photo");

	}

	public void writedb() {
		// The counter is bumped after the photo is taken and then stored, so the next camera()
		// call reads the new number; e.g. jobno3.jpg is taken and recorded, and 4 is saved.
		photos++;
		photoDb.open();
		photoDb.updatephotono(row, String.valueOf(photos));
		photoDb.close();
		dbEmail.open();
		// The photo file name serves as both the subject and the attachment name of the new email
		// row.
		dbEmail.insertEmail(jobno, photoname, bodytext, myfilelocation, photoname,
				"0", currentdate, mailreceipt, "");
		// Counting after the insert makes emailCount include the new row; onActivityResult passes
		// that count to the send task, which later gives it to updateSent.
		Cursor allemails = dbEmail.getallEmails();
		emailCount = allemails.getCount();
		allemails.close();
		dbEmail.close();
	}

	public void camera(int Qno, String camtype) {
		// open photono
		photoDb.open();
		// Column 1 of the photo-number row gives the counter; e.g. "3" makes the next file
		// jobno3.jpg. A non-numeric value gives 0, and a missing row leaves photos as it was.
		Cursor phono = photoDb.getphotono(Qno);
		if (phono.moveToFirst()) {
			String temp = phono.getString(1);
			try {
				photos = Integer.parseInt(temp);
			} catch (Exception e) {
				photos = 0;
			}
		}
		phono.close();
		photoDb.close();
		// Camera Part
		workdirectory = (new File(Environment.getExternalStorageDirectory(),
				"/New_Jobs/" + jobno + ".wkw")).toString();
		Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
		File photo = new File(workdirectory, jobno + photos + ".jpg");
		// The path and name are kept in fields because onActivityResult, which runs later, needs
		// them to record and mail the photo.
		myfilelocation = photo.toString();
		Uri photo1 = Uri.fromFile(photo);
		photoname = jobno + photos + ".jpg";
		System.out.println("Photo Name : " + photoname);
		// EXTRA_OUTPUT tells the camera app to write the full image to this file rather than
		// return a thumbnail.
		camera.putExtra(MediaStore.EXTRA_OUTPUT, photo1);
		startActivityForResult(camera, TAKE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed capture counts; a cancelled one leaves the counter, the email table and
		// the queue depth unchanged.
		if (resultCode == RESULT_OK) {
			// this is what we do if the camera returns
			bodytext = "External Photo";
			// writedb runs before the send so emailCount includes the new row, and the queue depth
			// is raised before the task can lower it.
			writedb();
			writeprefs("add");
			GMAILsendmail send = new GMAILsendmail();
			send.execute(myfilelocation, photoname, bodytext,
					String.valueOf(emailCount));
		}
	}

	public void readprefs() {
		SharedPreferences getmaildetails = getSharedPreferences("Email", MODE_PRIVATE);
		try {
			// If the stored value can't be parsed, the exception is logged and maildepth keeps its
			// previous value.
			maildepth = Integer.parseInt(getmaildetails.getString("MailDepth",
					"0"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Toast.makeText(getApplicationContext(),
				"Current Queue of Mail : " + maildepth, Toast.LENGTH_SHORT)
				.show();
	}

	public void writeprefs(String stl) {
		SharedPreferences getmaildetails = getSharedPreferences("Email", MODE_PRIVATE);
		try {
			// The stored depth is reread on every change, so the field always starts from the
			// persisted count.
			maildepth = Integer.parseInt(getmaildetails.getString("MailDepth",
					"0"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences.Editor get = getmaildetails.edit();
		// "add" raises the depth by one, "sub" lowers it by one, and any other value stores it
		// unchanged.
		if (stl == "add") {
			maildepth++;
		} else if (stl == "sub") {
			maildepth--;
		} else {
			;
		}
		// The depth is stored as a string, so every reader parses it back with Integer.parseInt.
		get.putString("MailDepth", String.valueOf(maildepth));
		get.commit();
	}

	public void ww_jobdetails_message_click(View v) {
		String title = "Message Entry";
		popupalpha(title);
	}

	// Message entry popup
	private void popupalpha(String title) {
		AlertDialog.Builder popup = new AlertDialog.Builder(this);

		LayoutInflater inflater = getLayoutInflater();
		final View viewpop = inflater.inflate(R.layout.frm_popupalpha,
				(ViewGroup) findViewById(R.id.frm_popupalpha_root));
		final EditText dataentry = (EditText) viewpop
				.findViewById(R.id.frm_popupalpha_edittext1);

		TextView popheader = (TextView) viewpop
				.findViewById(R.id.frm_popupalpha_headertext);
		popheader.setText(title);

		TextView variable01 = (TextView) viewpop
				.findViewById(R.id.frm_popupalpha_variabletext1);

		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is forced open as soon as the popup is built, before it is shown.
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		popup.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						;
					}
				});

		popup.setPositiveButton("Accept",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Blank or whitespace-only input sends nothing. Otherwise the untrimmed
						// text is mailed with subject "<jobno>.msg" and no attachment or email
						// row, and the toast appears before the send has finished.
						if (!dataentry.getText().toString().trim().isEmpty()) {
							GMAILsendmail send = new GMAILsendmail();
							bodytext = dataentry.getText().toString();
							send.execute("", field2 + ".msg", bodytext);
							Toast.makeText(getApplicationContext(),
									"Message Sent", Toast.LENGTH_SHORT).show();
						}
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(viewpop.getWindowToken(), 0);
					}
				});

		popup.setView(viewpop);
		popup.show();
	}

	// Reject button
	public void ww_jobdetails_reject_click(View v) {
		// The same row id, job number, qcount and username go to the reject screen as to the
		// missed-questions screen, and are also printed to standard output.
		Intent openjobpage = new Intent(v.getContext(), ww_jobreject.class);
		openjobpage.putExtra("rowId", String.valueOf(row));
		openjobpage.putExtra("jobno", field2);
		openjobpage.putExtra("qcount", dc3_2);
		openjobpage.putExtra("username", field14);
		System.out.println("Rowid : " + row + ", Jobno : " + field2
				+ ", QCount : " + dc3_2 + ", Username : " + field14);
		startActivity(openjobpage);
	}

	// Exit Button
	public void ww_jobdetails_exit_click(View v) {
		Intent mainpage = new Intent(v.getContext(), ww_mainpage.class);
		// CLEAR_TOP removes any activities that sit above an existing main page in the task.
		mainpage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainpage);
	}

	// dumpdata button
	public void ww_jobdetails_dumpdata_click(View v) {
		// Just take me to the relevant database
		DBColSurv dump_data = new DBColSurv(this);
		Cursor contact3;
		String mydata;
		dump_data.open();
		contact3 = dump_data.getContact(row);
		// Prints each of the first 202 columns of this row's column/survey record to standard
		// output; if there is no row, nothing is printed.
		for (int j = 0; j < 202; j++) {
			if (contact3.moveToFirst()) {
				mydata = contact3.getString(j);
				System.out.println("Output : " + j + " : " + mydata);
			}
		}
		contact3.close();
		dump_data.close();
	}

	/*** POST AN EMAIL ***/
	class GMAILsendmail extends AsyncTask<String, Void, String> {
		// Each send keeps its own subject and email row, as sends can overlap
		String emailfilename;
		/**
		 * Email row number to mark as sent; it is 0 when the caller passes no fourth argument.
		 */
		int sqlcount;

		protected String doInBackground(String... params) {
			String catchsend;
			// Unlike emailfilename, the location and body are kept in activity fields that all
			// running tasks share.
			emaillocation = params[0];
			emailfilename = params[1];
			emailbodytext = params[2];
			try {
				// Message and timesheet sends pass only three arguments, so reading params[3]
				// throws, is caught, and sqlcount becomes 0.
				sqlcount = Integer.parseInt(params[3]);
			} catch (Exception e) {
				sqlcount = 0;
			}
			// The mail is built on the background thread; it always goes to the resource address,
			// not to mailreceipt.
			GMail androidEmail = new GMail(SendEmail, SendPass);
			androidEmail.setTo(new String[] { emailaddress });
			androidEmail.setFrom(SendEmail);
			androidEmail.setSubject(emailfilename);
			androidEmail.setBody(emailbodytext);
			try {
				if (emaillocation != "") {
					// A non-empty path attaches that file under the subject name; e.g. a photo
					// mail attaches jobno3.jpg as jobno3.jpg.
					androidEmail.addAttachment(emaillocation, emailfilename);
					androidEmail.send();
				} else {
					androidEmail.send();
				}
				// The result string "1" or "0" reaches onPostExecute on the main thread, which
				// decides on it whether to mark the row sent.
				catchsend = "1";
			} catch (Exception e) {
				Log.e("MailApp", "Could not send email", e);
				catchsend = "0";
			}
			return catchsend;
		}

		// Mark the e-mail as sent and reduce the mail queue depth
		protected void onPostExecute(final String recall) {
			// Only a successful send marks its own row as sent; a send with no row (sqlcount 0)
			// marks none.
			if (recall.equals("1")) {
				dbEmail.open();
				dbEmail.updateSent(sqlcount, recall);
				dbEmail.close();
			}
			// Only a photo mail was added to the queue depth
			if (sqlcount > 0) {
				writeprefs("sub");
			}
			// The timesheet closing a job ends the app once it has gone or failed
			if (emailfilename.equals("Timesheet")) {
				// System.exit ends the whole process, so any other mail task still running stops
				// with it.
				System.exit(0);
			}
		}
	}

	public void getdatabase() {

	}

}
