/*
 * Robolectric tests that drive the app through its own screens against the GreenMail servers that
 * Fixture sets up. They cover importing a job file from attachments/ into the list and the
 * databases, refusing a repeat import, and downloading plain and zipped jobs from the mailbox,
 * including a truncated zip and a missing config. They also open both kinds of job detail screen.
 * Each test starts MainActivity with or without the stub config, taps buttons by their text, and
 * checks list buttons, files under external storage, DBAdapter1 and DBColSurv rows, toasts and the
 * server's mailbox.
 */
package com.qualelix.idms_application;

import static com.qualelix.idms_application.Fixture.ext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.icegreen.greenmail.junit.GreenMailRule;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Importing and listing jobs, downloading them, and a job's details. */
@RunWith(RobolectricTestRunner.class)
public class JobListTest {

	/**
	 * The rule starts the SMTP and POP3S servers before each test and stops them after it.
	 */
	@Rule
	public final GreenMailRule mail = Fixture.mailServers();

	@Before
	public void setUp() {
		// Registers the accounts and makes AsyncTasks run inline, so any mail sent or fetched
		// during a click is finished when click returns.
		Fixture.users(mail);
	}

	/**
	 * Each child of this layout is a Button for one listed job.
	 */
	static LinearLayout list(ww_mainpage page) {
		return page.findViewById(R.id.ww_mainpage_mainview);
	}

	static String text(LinearLayout list, int i) {
		return ((Button) list.getChildAt(i)).getText().toString();
	}

	@Test
	public void theWorkwisePageImportsListsAndRefusesADuplicate() throws Exception {
		MainActivity main = Fixture.startMain(true);
		Fixture.job("J100.wkw", "J100.wkw");
		Fixture.click(main, "Workwise");
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<ww_mainpage> controller = Robolectric.buildActivity(ww_mainpage.class, intent).setup();

		assertEquals(1, list(controller.get()).getChildCount());
		assertEquals("Sur - North Depot - Boiler House - Annual Service", text(list(controller.get()), 0));
		// Importing moves the file from attachments/ into New_Jobs/<name>/ and adds exactly one
		// button.
		assertFalse(ext("attachments/J100.wkw").exists());
		assertTrue(ext("New_Jobs/J100.wkw/J100.wkw").isFile());
		DBAdapter1 db1 = new DBAdapter1(main).open();
		Cursor job = db1.getContact(1);
		assertEquals("J100", job.getString(1));
		assertEquals("0", job.getString(2));
		assertEquals("Sur", job.getString(5));
		db1.close();
		DBColSurv db3 = new DBColSurv(main).open();
		Cursor survey = db3.getContact(1);
		// Columns follow DBColSurv's layout: qcount is at 2, the first descriptor at 3, and
		// question seven's descriptor at 3 + 2 * 6 = 15 with its options at 16.
		assertEquals("7", survey.getString(2));
		assertTrue(survey.getString(3).startsWith("1  Boiler working?--Si"));
		// the file's last question keeps its own options
		assertTrue(survey.getString(15).startsWith("7  Customer present?"));
		assertTrue(survey.getString(16), survey.getString(16).startsWith("Yes<X>") && survey.getString(16).contains("//No<X>"));
		db3.close();

		Fixture.job("J100.wkw", "J100.wkw");
		// Pausing and resuming makes the page scan attachments/ again; a repeated name gets a
		// toast, its file is removed and no second row is added.
		controller.pause().resume();
		assertEquals("Duplicate Job : J100.wkw Received", ShadowToast.getTextOfLatestToast());
		assertFalse(ext("attachments/J100.wkw").exists());
		assertEquals(1, list(controller.get()).getChildCount());
		assertEquals(1, new DBAdapter1(main).open().getallContacts().getCount());
	}

	@Test
	public void downloadSavesUnzipsImportsAndClearsTheMailbox() throws Exception {
		// The same job bytes are delivered twice: once as a plain attachment with no subject, and
		// once as J101.wkw inside jobs.zip under the subject J101.
		byte[] job = Files.readAllBytes(new java.io.File(getClass().getResource("/J100.wkw").toURI()).toPath());
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("J101.wkw"));
			out.write(job);
		}
		deliver(null, "J100.wkw", job);
		deliver("J101", "jobs.zip", zip.toByteArray());
		ww_mainpage page = jobsPage(true);
		// attachments/ starts empty, so nothing is listed until Download Jobs is tapped.
		assertEquals(0, list(page).getChildCount());

		Fixture.click(page, "Download Jobs");

		assertEquals(2, list(page).getChildCount());
		assertTrue(ext("New_Jobs/J100.wkw/J100.wkw").isFile());
		assertTrue(ext("New_Jobs/J101.wkw/J101.wkw").isFile());
		// After the download, both attachments have been moved out of attachments/ and both
		// messages have been removed from the server.
		assertEquals(0, ext("attachments").list().length);
		assertEquals(0, mail.getReceivedMessages().length);
		// the second job, imported by the same page, numbers its options as the first did
		DBColSurv db3 = new DBColSurv(page).open();
		// Rows 1 and 2 are the two imported jobs, in import order.
		for (int row = 1; row <= 2; row++) {
			String options = db3.getContact(row).getString(4);
			assertTrue(options, options.startsWith("Yes<X>..//No<X>..2GG"));
		}
	}

	@Test
	public void downloadKeepsAZipItCannotUnpack() throws Exception {
		ww_mainpage page = jobsPage(true);
		// With attachments/ removed, the first download adds no jobs to the list.
		assertTrue(ext("attachments").delete());
		Fixture.click(page, "Download Jobs");
		assertEquals(0, list(page).getChildCount());

		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("J101.wkw"));
			out.write(new byte[4096]);
		}
		ext("attachments").mkdir();
		// Keeping only the first 40 bytes cuts the zip off inside its 4096-byte entry, so
		// unpacking fails; the zip stays in attachments/ and no job folder is made.
		deliver("J101", "jobs.zip", java.util.Arrays.copyOf(zip.toByteArray(), 40));
		Fixture.click(page, "Download Jobs");
		assertEquals("jobs.zip", String.join(",", ext("attachments").list()));
		assertEquals("Could not unzip jobs.zip", ShadowToast.getTextOfLatestToast());
		assertFalse(ext("New_Jobs/J101.wkw").exists());
	}

	@Test
	public void downloadWithNoConfigAsksForIt() throws Exception {
		// A one-byte attachment is enough, because without the config the download stops with a
		// toast and the message stays on the server.
		deliver("J100", "J100.wkw", new byte[] { 1 });
		ww_mainpage page = jobsPage(false);
		Fixture.click(page, "Download Jobs");
		assertEquals("Please contact IT as your CFG file is missing", ShadowToast.getTextOfLatestToast());
		assertEquals(1, mail.getReceivedMessages().length);
	}

	@Test
	public void aJobOpensItsDetailsAndExitReturnsToTheList() throws Exception {
		Fixture.job("J100.wkw", "J100.wkw");
		ww_mainpage page = jobsPage(true);
		list(page).getChildAt(0).performClick();
		ww_jobdetails details = Fixture.next(page, ww_jobdetails.class);

		assertEquals("Job No : J100", ((TextView) details.findViewById(R.id.ww_jobdetails_jobno)).getText().toString());
		assertEquals("Username : jsmith", ((TextView) details.findViewById(R.id.ww_jobdetails_username)).getText().toString());
		assertTrue(((TextView) details.findViewById(R.id.ww_jobdetails_text3)).getText().toString()
				.contains("Check and service boiler B1"));
		// The row that getvalue(1) returns holds "1" in column 1 once the detail screen has
		// opened.
		assertEquals("1", new DBAdapter1(details).open().getvalue(1).getString(1));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped to capture what Dump Data prints, and the finally block always
		// restores it.
		System.setOut(new PrintStream(printed, true));
		try {
			Fixture.click(details, "Dump Data");
		} finally {
			System.setOut(out);
		}
		// Dump Data prints lines of the form "Output : index : value"; the checks expect J100 at
		// 1, 7 at 2 and NULL at 201.
		assertTrue(printed.toString().contains("Output : 1 : J100"));
		assertTrue(printed.toString().contains("Output : 2 : 7"));
		assertTrue(printed.toString().contains("Output : 201 : NULL"));

		Fixture.click(details, "Exit");
		Intent back = shadowOf(details).getNextStartedActivity();
		assertEquals(ww_mainpage.class.getName(), back.getComponent().getClassName());
		// Exit goes back to the list with CLEAR_TOP, so the existing list screen is reused rather
		// than a new one being stacked.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void anAppJobOpensTheQaDetails() throws Exception {
		Fixture.job("A200.wkw", "A200.wkw");
		ww_mainpage page = jobsPage(true);
		// This job file lists under a different label and opens ww_jobdetails_qa instead of
		// ww_jobdetails.
		assertEquals("APP - XY99ABC - A200 - 30 Station", text(list(page), 0));
		list(page).getChildAt(0).performClick();
		ww_jobdetails_qa details = Fixture.next(page, ww_jobdetails_qa.class);

		assertEquals("Job No : A200", ((TextView) details.findViewById(R.id.ww_jobdetails_qa_jobno)).getText().toString());
		assertEquals("Statement of Mr Smith", ((TextView) details.findViewById(R.id.ww_jobdetails_qa_text10)).getText().toString());
		assertEquals("planner@idms.example", ((TextView) details.findViewById(R.id.ww_jobdetails_qa_text24)).getText().toString());
		assertEquals("1", new DBAdapter1(details).open().getvalue(1).getString(1));
	}

	/**
	 * Reaches the job list the way a user does: start MainActivity, then tap the button that opens
	 * the list.
	 */
	static ww_mainpage jobsPage(boolean withConfig) throws Exception {
		MainActivity main = Fixture.startMain(withConfig);
		Fixture.click(main, "Workwise");
		return Fixture.next(main, ww_mainpage.class);
	}

	/**
	 * Puts a message straight into the collection account's mailbox, without going through SMTP; a
	 * null subject leaves the message with no subject header.
	 */
	private void deliver(String subject, String fileName, byte[] content) throws Exception {
		MimeMessage message = new MimeMessage(Session.getInstance(new java.util.Properties()));
		message.setFrom(new InternetAddress("office@idms.example"));
		message.setRecipient(Message.RecipientType.TO, new InternetAddress("collect@idms.example"));
		message.setSubject(subject);
		message.setSentDate(new java.util.Date());
		MimeBodyPart body = new MimeBodyPart();
		body.setText("jobs");
		MimeBodyPart attachment = new MimeBodyPart();
		attachment.setDataHandler(new DataHandler(new ByteArrayDataSource(content, "application/octet-stream")));
		attachment.setFileName(fileName);
		attachment.setDisposition(Part.ATTACHMENT);
		MimeMultipart multipart = new MimeMultipart(body, attachment);
		message.setContent(multipart);
		// saveChanges fills in the derived headers before the message is delivered.
		message.saveChanges();
		mail.getUserManager().getUser("collect@idms.example").deliver(message);
	}
}
