/*
 * On each alarm broadcast, starts a background task that re-sends through GMail every queued
 * DBEmail row whose sent column is not "1", and marks a row "1" as soon as its send succeeds. The
 * sending account, its password and the recipient come from the "Email" shared preferences, and
 * each row supplies the subject, body and attachment path. A failed send is only logged and its
 * row stays unmarked, so the next alarm tries it again.
 */
package com.qualelix.idms_application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

/**
 * Target of MainActivity's repeating alarm: mails again every DBEmail row not yet marked sent.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The application context is passed because the task keeps running after onReceive has
		// returned.
		new GMAILresend(context.getApplicationContext()).execute();
	}

	/**
	 * Cursor columns as DBEmail.getallEmails gives them: _id 0, subject 2, bodytext 3, location 4,
	 * sent 6. A row is marked "1" only when its mail went.
	 */
	static class GMAILresend extends AsyncTask<Void, Void, Void> {
		private final Context context;

		GMAILresend(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			SharedPreferences emailstore = context.getSharedPreferences("Email", Context.MODE_PRIVATE);
			String SendEmail = emailstore.getString("SendEmail", "No-Data");
			String SendPass = emailstore.getString("SendPass", "No-Data");
			String mailreceipt = emailstore.getString("Email_Address", "No-Data");
			DBEmail dbEmail = new DBEmail(context);
			dbEmail.open();
			Cursor c = dbEmail.getallEmails();
			while (c.moveToNext()) {
				// Only rows holding exactly "1" are skipped; "0", null or any other value is sent
				// again.
				if ("1".equals(c.getString(6))) {
					continue;
				}
				GMail m = new GMail(SendEmail, SendPass);
				m.setTo(new String[] { mailreceipt });
				m.setFrom(SendEmail);
				m.setSubject(c.getString(2));
				m.setBody(c.getString(3));
				try {
					// String.valueOf turns a null location into "null", which isFile rejects, so
					// such a row is mailed without an attachment.
					File attachment = new File(String.valueOf(c.getString(4)));
					if (attachment.isFile()) {
						m.addAttachment(attachment.toString(), attachment.getName());
					}
					m.send();
					// Reached only when send() did not throw, so a row is marked sent only after a
					// successful send.
					dbEmail.updateSent(c.getLong(0), "1");
				} catch (Exception e) {
					Log.e("MailApp", "Could not resend email " + c.getLong(0), e);
				}
			}
			c.close();
			dbEmail.close();
			return null;
		}
	}
}
