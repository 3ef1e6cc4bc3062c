/*
 * Tests the work order screen from the main page's button through to the order file under
 * Sent_Jobs and the mail sent for it. open starts the main page, stores the send password in the
 * Email preferences, and copies the us100910.ext resource into attachments, all before tapping
 * Work Order. choose picks a task on the spinner, lets it settle, then calls the asset box's item
 * click listener directly. The tests cover a full send, the prompts shown when a task or an asset
 * is missing, and the error dialog shown when the mail login is refused.
 */
package com.qualelix.idms_application;

import static com.qualelix.idms_application.Fixture.ext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;

import java.io.File;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A work order, from the main page's button to the mail. */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderTest {

	@Rule
	public final GreenMailRule mail = Fixture.mailServers();

	@Before
	public void setUp() {
		Fixture.users(mail);
	}

	private wo_mainpage open(String sendPass) throws Exception {
		MainActivity main = Fixture.startMain(true);
		// commit writes synchronously, so the password is stored before Work Order is tapped; a
		// "wrong" value drives the refused-login test.
		main.getSharedPreferences("Email", 0).edit().putString("SendPass", sendPass).commit();
		Fixture.copy(getClass().getResourceAsStream("/us100910.ext"), ext("attachments/us100910.ext"));
		Fixture.click(main, "Work Order");
		return Fixture.next(main, wo_mainpage.class);
	}

	/** Picks the task on the spinner and the asset among the suggestions, as the user does. */
	private static void choose(wo_mainpage page, int task, int asset) {
		Spinner tasks = page.findViewById(R.id.wo_mainpage_tasks_spinner);
		tasks.setSelection(task);
		// Letting the main looper idle runs the spinner's selection callback before the asset is
		// picked.
		Fixture.idle();
		AutoCompleteTextView assets = page.findViewById(R.id.autocomp);
		// No suggestion dropdown is on screen, so the listener is given a ListView over the same
		// adapter, which lets it look up the item at the chosen position.
		ListView suggestions = new ListView(page);
		suggestions.setAdapter(assets.getAdapter());
		assets.getOnItemClickListener().onItemClick(suggestions, assets, asset, asset);
	}

	@Test
	public void sendWritesTheOrderAndMailsIt() throws Exception {
		wo_mainpage page = open("sendpass");
		Spinner tasks = page.findViewById(R.id.wo_mainpage_tasks_spinner);
		// Position 0 of the three tasks counts as no task, as the missing-task test shows.
		assertEquals(3, tasks.getCount());
		assertEquals(3, ((AutoCompleteTextView) page.findViewById(R.id.autocomp)).getAdapter().getCount());
		// Task 2 and asset 2 become task code 02, Breakdown call, and asset 1002, Pump P4, in the
		// order file.
		choose(page, 2, 2);

		Fixture.click(page, "Send");

		File[] sent = ext("Sent_Jobs").listFiles();
		assertEquals(1, sent.length);
		// The file name is the user's name, then eight and four digits, then .WWJ.
		assertTrue(sent[0].getName().matches("JohnSmith\\d{8}\\d{4}\\.WWJ"));
		String order = new String(java.nio.file.Files.readAllBytes(sent[0].toPath()));
		assertTrue(order.contains("<##TASKCODE>02\n<##TASKNAME>Breakdown call\n<##USERCODE>ACC100\n"));
		assertTrue(order.contains("<##ASSETCOD>1002\n<ASSETTITLE>Pump P4\n"));

		MimeMessage[] received = mail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("orders@idms.example", received[0].getAllRecipients()[0].toString());
		// The mail's subject and its attachment name are both the written file's name.
		assertEquals(sent[0].getName(), received[0].getSubject());
		MimeMultipart parts = (MimeMultipart) received[0].getContent();
		assertEquals(sent[0].getName(), parts.getBodyPart(1).getFileName());
		assertTrue(GreenMailUtil.getBody(parts.getBodyPart(1)).contains("Pump P4"));

		DBEmail dbEmail = new DBEmail(page).open();
		Cursor row = dbEmail.getallEmails();
		assertTrue(row.moveToFirst());
		assertEquals("1", row.getString(6));
		// After sending, the page goes back to MainActivity.
		assertEquals(MainActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sendWithNoTaskOrNoAssetAsksForIt() throws Exception {
		wo_mainpage page = open("sendpass");
		choose(page, 0, 1);
		Fixture.click(page, "Send");
		assertEquals("Please Select a Task", ShadowToast.getTextOfLatestToast());

		// After Clear, Send again asks for a task.
		Fixture.click(page, "Clear");
		Fixture.click(page, "Send");
		assertEquals("Please Select a Task", ShadowToast.getTextOfLatestToast());

		// A fresh page has a task picked but no asset yet.
		wo_mainpage fresh = open("sendpass");
		Spinner tasks = fresh.findViewById(R.id.wo_mainpage_tasks_spinner);
		tasks.setSelection(1);
		Fixture.idle();
		Fixture.click(fresh, "Send");
		assertEquals("Please Select an Asset", ShadowToast.getTextOfLatestToast());
		// Asset position 0 still counts as no asset, so the prompt repeats.
		choose(fresh, 1, 0);
		Fixture.click(fresh, "Send");
		assertEquals("Please Select an Asset", ShadowToast.getTextOfLatestToast());
		// When Send is refused, nothing is mailed and no file is written.
		assertEquals(0, mail.getReceivedMessages().length);
		assertEquals(0, ext("Sent_Jobs").list().length);
	}

	@Test
	public void aRefusedLoginShowsTheError() throws Exception {
		// The stored wrong password makes the mail server refuse the login, and the page shows
		// this error dialog instead of mailing.
		wo_mainpage page = open("wrong");
		choose(page, 1, 1);
		Fixture.click(page, "Send");
		assertEquals("There Has Been an Error Sending", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0, mail.getReceivedMessages().length);
	}
}
