/*
 * Robolectric tests open J100's details, press Reject and drive ww_jobreject. Send checks, in
 * order, that a reason is picked, the confirm box is ticked and notes are entered when the reason
 * needs them. It then writes J100.rej into the job's folder with line-numbered fields, including
 * the last known GPS position, mails it, records the email row, sets the job's status to "4" and
 * returns to MainActivity. When the record cannot be written, nothing else happens and the job
 * stays open; Cancel goes back to the job list.
 */
package com.qualelix.idms_application;

import static com.qualelix.idms_application.Fixture.ext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.icegreen.greenmail.junit.GreenMailRule;

import java.nio.file.Files;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Rejecting a job, and the checks before it goes. */
@RunWith(RobolectricTestRunner.class)
public class RejectTest {

	/**
	 * The rule's servers collect each mail sent during one test.
	 */
	@Rule
	public final GreenMailRule mail = Fixture.mailServers();

	@Before
	public void setUp() {
		// Runs before each test, against this test's own mail rule.
		Fixture.users(mail);
	}

	private static ww_jobreject reject() throws Exception {
		ww_jobdetails details = JobMailTest.details("J100");
		Fixture.click(details, "Reject");
		return Fixture.next(details, ww_jobreject.class);
	}

	/**
	 * Position and id are both the option's index; no row view is passed.
	 */
	private static void pick(ww_jobreject screen, int option) {
		ListView reasons = screen.findViewById(R.id.ww_reject_listview1);
		reasons.performItemClick(null, option, option);
	}

	private static String rejFile() throws Exception {
		return new String(Files.readAllBytes(ext("New_Jobs/J100.wkw/J100.rej").toPath()));
	}

	@Test
	public void rejectWritesTheRecordMailsItAndReturnsToMain() throws Exception {
		// The last known GPS location is set before the screen opens; its latitude and longitude
		// appear unchanged in the record.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.5);
		fix.setLongitude(-0.25);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		ww_jobreject screen = reject();
		ListView reasons = screen.findViewById(R.id.ww_reject_listview1);
		// The list has three reasons: index 1 is "Customer cancelled", and index 2 is the notes
		// reason used in the next test.
		assertEquals(3, reasons.getAdapter().getCount());
		assertEquals("Customer cancelled", reasons.getAdapter().getItem(1));

		pick(screen, 1);
		((CheckBox) screen.findViewById(R.id.ww_reject_rejectcheck)).setChecked(true);
		((EditText) screen.findViewById(R.id.ww_reject_textentry1)).setText("Called to cancel");
		Fixture.click(screen, "Send");

		String record = rejFile();
		// The record opens with the job line; reason and note are fields 031 and 032, and position
		// is 041 and 042.
		assertTrue(record.startsWith("001:+JOB+J100\n"));
		assertTrue(record.contains("031:+REJREASON+Customer cancelled\n032:+REJNOTE+Called to cancel\n"));
		assertTrue(record.contains("041:+LATITUDE+51.5\n042:+LONGITUDE+-0.25\n"));
		assertEquals("4", new DBAdapter1(screen).open().getvalue(1).getString(1));
		MimeMessage[] received = mail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("office@idms.example", received[0].getAllRecipients()[0].toString());
		assertEquals("J100.rej", ((MimeMultipart) received[0].getContent()).getBodyPart(1).getFileName());
		Cursor row = new DBEmail(screen).open().getallEmails();
		assertTrue(row.moveToFirst());
		// Column 2 of the email row holds the record's name, and column 6 reads "1" once it has
		// been mailed.
		assertEquals("J100.rej", row.getString(2));
		assertEquals("1", row.getString(6));
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sendChecksTheChoiceTheTickAndTheNotes() throws Exception {
		ww_jobreject screen = reject();
		CheckBox tick = screen.findViewById(R.id.ww_reject_rejectcheck);

		// Each check stops Send on its own: first no reason, then no tick, then no notes, and none
		// of them writes the file or sends mail.
		Fixture.click(screen, "Send");
		assertEquals("Please Select an Option", ShadowToast.getTextOfLatestToast());
		pick(screen, 2);
		Fixture.click(screen, "Send");
		assertEquals("Please Tick to Confirm Reject", ShadowToast.getTextOfLatestToast());
		tick.setChecked(true);
		Fixture.click(screen, "Send");
		assertEquals("Please Enter Notes", ShadowToast.getTextOfLatestToast());
		assertFalse(ext("New_Jobs/J100.wkw/J100.rej").exists());
		assertEquals(0, mail.getReceivedMessages().length);

		// with notes it goes; with no location fix the position is "00"
		((EditText) screen.findViewById(R.id.ww_reject_textentry1)).setText("Dog in garden");
		Fixture.click(screen, "Send");
		assertTrue(rejFile().contains("031:+REJREASON+Other - Use Notes\n032:+REJNOTE+Dog in garden\n"));
		// With no last known location, both coordinates are written as "00".
		assertTrue(rejFile().contains("041:+LATITUDE+00\n042:+LONGITUDE+00\n"));
	}

	@Test
	public void aRecordThatCannotBeSavedLeavesTheJobOpen() throws Exception {
		ww_jobreject screen = reject();
		// Deleting the job file and then its folder leaves nowhere to write J100.rej.
		assertTrue(ext("New_Jobs/J100.wkw/J100.wkw").delete() && ext("New_Jobs/J100.wkw").delete());
		pick(screen, 1);
		((CheckBox) screen.findViewById(R.id.ww_reject_rejectcheck)).setChecked(true);
		// Reason 1 with the tick and no notes gets past the checks here, so the failure comes from
		// saving.
		Fixture.click(screen, "Send");
		assertEquals("The reject record could not be saved", ShadowToast.getTextOfLatestToast());
		// After the failed save the status stays "1", no email row exists and no mail is sent.
		assertEquals("1", new DBAdapter1(screen).open().getvalue(1).getString(1));
		assertEquals(0, new DBEmail(screen).open().getallEmails().getCount());
		assertEquals(0, mail.getReceivedMessages().length);
	}

	@Test
	public void cancelReturnsToTheJobList() throws Exception {
		ww_jobreject screen = reject();
		Fixture.click(screen, "Cancel");
		assertEquals(ww_mainpage.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Cancel leaves the job's status at "1".
		assertEquals("1", new DBAdapter1(screen).open().getvalue(1).getString(1));
	}
}
