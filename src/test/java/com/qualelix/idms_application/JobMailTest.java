/*
 * Robolectric tests drive a job's details screen through its Photo, Message and Start Survey
 * buttons and through the repeating alarm, then check the mail that reaches the GreenMail servers
 * and the rows the app leaves in its email table. details and appDetails seed a job and open it
 * from the job list, takePhoto plays the camera's part, and answer clicks a dialog button and lets
 * the looper catch up. closes and messageLeavesThePendingPhotoRow replace the AsyncTask executor
 * with a list, so each test decides when, and in what order, the background sends run. Every test
 * starts from its own mail rule, with users set up in setUp.
 */
package com.qualelix.idms_application;

import static com.qualelix.idms_application.Fixture.ext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A job's photo, message and closing mails, and the resend alarm. */
@RunWith(RobolectricTestRunner.class)
public class JobMailTest {

	/**
	 * The bytes written as the captured photo's content, so the photo mail has a real file to
	 * attach.
	 */
	static final byte[] JPEG = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0,
			(byte) 0xFF, (byte) 0xD9 };

	/**
	 * The rule's servers collect each mail the app sends during one test; getReceivedMessages
	 * counts them.
	 */
	@Rule
	public final GreenMailRule mail = Fixture.mailServers();

	@Before
	public void setUp() {
		// Runs before each test, against this test's own mail rule.
		Fixture.users(mail);
	}

	/**
	 * Seeds the job under job + ".wkw" and opens it by clicking the first row of the job list, so
	 * at most one job should be seeded before the call.
	 */
	static ww_jobdetails details(String job) throws Exception {
		Fixture.job(job + ".wkw", job + ".wkw");
		ww_mainpage page = JobListTest.jobsPage(true);
		JobListTest.list(page).getChildAt(0).performClick();
		return Fixture.next(page, ww_jobdetails.class);
	}

	/**
	 * Idling after the click lets the work the button posts run before the caller asserts on it.
	 */
	static void answer(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Fixture.idle();
	}

	/** Plays the camera app: a JPEG at the EXTRA_OUTPUT of the capture, then RESULT_OK. */
	static File takePhoto(Activity screen) throws Exception {
		// The capture must already have been started by the positive answer to the camera prompt,
		// or there is no started activity to read.
		Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The JPEG is written to the EXTRA_OUTPUT path before the result is returned, so the app
		// finds the file when it handles RESULT_OK; the result carries null data because the photo
		// is only at that path.
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(photo.toPath(), JPEG);
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
		Fixture.idle();
		return photo;
	}

	@Test
	public void photoStartsTheCameraRecordsAndMailsThePhoto() throws Exception {
		ww_jobdetails details = details("J100");
		Fixture.click(details, "Photo");
		AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you wish to start the camera?", shadowOf(check).getMessage());
		answer(check, DialogInterface.BUTTON_POSITIVE);

		File photo = takePhoto(details);

		// The first photo of job J100 lands in the job's folder under New_Jobs as J1000.jpg, and
		// the same name is the mail subject and the attachment name.
		assertEquals(ext("New_Jobs/J100.wkw/J1000.jpg"), photo);
		MimeMessage[] received = mail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("J1000.jpg", received[0].getSubject());
		assertEquals("J1000.jpg", ((MimeMultipart) received[0].getContent()).getBodyPart(1).getFileName());
		Cursor row = new DBEmail(details).open().getallEmails();
		assertTrue(row.moveToFirst());
		// Column 4 of the email row holds the photo's path, and column 6 reads "1" once the mail
		// has gone.
		assertEquals(photo.toString(), row.getString(4));
		assertEquals("1", row.getString(6));
	}

	@Test
	public void messageMailsTheTextAndABlankOneIsNotSent() throws Exception {
		ww_jobdetails details = details("J100");
		Fixture.click(details, "Message");
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) popup.findViewById(R.id.frm_popupalpha_edittext1)).setText("   ");
		answer(popup, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, mail.getReceivedMessages().length);

		Fixture.click(details, "Message");
		popup = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) popup.findViewById(R.id.frm_popupalpha_edittext1)).setText("Gate locked, back at 3");
		answer(popup, DialogInterface.BUTTON_POSITIVE);
		MimeMessage[] received = mail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("J100.msg", received[0].getSubject());
		assertEquals("orders@idms.example", received[0].getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(received[0]).contains("Gate locked, back at 3"));
	}

	/** The J200 job, which has no questions, as an APP job: it opens ww_jobdetails_qa. */
	static ww_jobdetails_qa appDetails() throws Exception {
		// The J200 resource is rewritten with its job type changed from Sur to APP and copied into
		// the attachments folder, rather than seeded through Fixture.job.
		String job = new String(Files.readAllBytes(new File(JobMailTest.class.getResource("/J200.wkw").toURI()).toPath()));
		Fixture.copy(new ByteArrayInputStream(job.replace("+JTYPE+Sur", "+JTYPE+APP").getBytes()), ext("attachments/J200.wkw"));
		ww_mainpage page = JobListTest.jobsPage(true);
		JobListTest.list(page).getChildAt(0).performClick();
		return Fixture.next(page, ww_jobdetails_qa.class);
	}

	/** Start Survey with no questions: the app ends only once the background send has run. */
	private MimeMessage closes(Activity details) {
		// The executor override queues each background send in the list, so the lambda below
		// controls when they run.
		List<Runnable> sends = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(sends::add);
		// The exit status is 0 only if the app ends inside the lambda, which runs the queued sends
		// before idling.
		assertEquals(0, Fixture.exitStatus(() -> {
			Fixture.click(details, "Start Survey");
			sends.forEach(Runnable::run);
			Fixture.idle();
		}));
		// A closed job's status reads "4", where an open job reads "1" in the other tests.
		assertEquals("4", new DBAdapter1(details).open().getvalue(1).getString(1));
		MimeMessage[] received = mail.getReceivedMessages();
		assertEquals(1, received.length);
		return received[0];
	}

	@Test
	public void startSurveyWithNoQuestionsClosesTheJob() throws Exception {
		MimeMessage timesheet = closes(details("J200"));
		assertEquals("Timesheet", timesheet.getSubject());
		// The body must hold a line with J200, a date as two digits, two digits and four digits, a
		// time as hh:mm, and Finished.
		assertTrue(GreenMailUtil.getBody(timesheet).matches("(?s).*J200,\\d\\d/\\d\\d/\\d{4},\\d\\d:\\d\\d,Finished,.*"));
	}

	@Test
	public void anAppJobWithNoQuestionsClosesOnceItsTimesheetHasGone() throws Exception {
		assertEquals("Timesheet", closes(appDetails()).getSubject());
	}

	/** A message that goes while a photo's mail waits marks no email row: the photo's stays unsent. */
	private void messageLeavesThePendingPhotoRow(Activity details) throws Exception {
		List<Runnable> sends = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(sends::add);
		Fixture.click(details, "Photo");
		answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		takePhoto(details);
		Fixture.click(details, "Message");
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) popup.findViewById(R.id.frm_popupalpha_edittext1)).setText("On site");
		answer(popup, DialogInterface.BUTTON_POSITIVE);

		// Index 0 is the photo's queued send and index 1 the message's; running the message's
		// first shows that it leaves the photo's row, email 1, at "0".
		sends.get(1).run();
		Fixture.idle();
		DBEmail dbEmail = new DBEmail(details).open();
		assertEquals("0", dbEmail.getEmail(1).getString(6));
		// Only when the photo's own send runs does row 1 turn to "1", and both mails have then
		// arrived.
		sends.get(0).run();
		Fixture.idle();
		assertEquals("1", dbEmail.getEmail(1).getString(6));
		assertEquals(2, mail.getReceivedMessages().length);
	}

	@Test
	public void aMessageLeavesThePendingPhotoRowUnsent() throws Exception {
		messageLeavesThePendingPhotoRow(details("J100"));
	}

	@Test
	public void onAnAppJobAMessageLeavesThePendingPhotoRowUnsent() throws Exception {
		messageLeavesThePendingPhotoRow(appDetails());
	}

	@Test
	public void theAlarmMailsUnsentRowsAgainAndMarksThem() throws Exception {
		MainActivity main = Fixture.startMain(true);
		// The resend goes to the address in the Email_Address preference, which the test checks on
		// the received mail.
		main.getSharedPreferences("Email", 0).edit().putString("Email_Address", "office@idms.example").commit();
		File rej = ext("New_Jobs/J100.wkw/J100.rej");
		rej.getParentFile().mkdirs();
		Files.write(rej.toPath(), "031:+REJREASON+No access\n".getBytes());
		DBEmail dbEmail = new DBEmail(main).open();
		// One row is flagged "0" (unsent) and one "1" (sent); only the first should be mailed
		// again.
		long unsent = dbEmail.insertEmail("J100", "J100.rej", "J100.rej", rej.toString(), "J100.rej", "0", "01/01/2026", "0", "0");
		long sent = dbEmail.insertEmail("J100", "J100.msg", "sent before", "", "J100.msg", "1", "01/01/2026", "", "");
		dbEmail.close();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		// Fires the pending intent of the alarm MainActivity scheduled, then idles so the resend
		// runs before the checks.
		alarms.getNextScheduledAlarm().operation.send();
		Fixture.idle();

		MimeMessage[] received = mail.getReceivedMessages();
		// A single mail shows the row already flagged "1" was skipped.
		assertEquals(1, received.length);
		assertEquals("J100.rej", received[0].getSubject());
		assertEquals("office@idms.example", received[0].getAllRecipients()[0].toString());
		assertEquals("J100.rej", ((MimeMultipart) received[0].getContent()).getBodyPart(1).getFileName());
		dbEmail.open();
		// After the resend, getSent finds the formerly unsent row, and both rows carry "1" in
		// column 6.
		assertEquals(1, dbEmail.getSent(unsent).getCount());
		assertEquals("1", dbEmail.getEmail(unsent).getString(6));
		assertEquals("1", dbEmail.getEmail(sent).getString(6));
	}
}
