/*
 * Drives the survey screen for a job and checks what it lists, stores and mails. Static helpers
 * open the page from a job's details, read the question list into one pipe-joined string, tap a
 * row and then an option label, fill whichever text popup is showing, and read answers back from
 * the Collection preferences. List positions start at 0, while stored keys use the question
 * number, so answer(page, 4, "Yes") lands under cs5. Each test gets fresh mail servers, and setUp
 * registers the users on them first.
 */
package com.qualelix.idms_application;

import static com.qualelix.idms_application.Fixture.ext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.icegreen.greenmail.junit.GreenMailRule;

import java.io.File;
import java.util.Calendar;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The survey page, reached from job details' Start survey. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

	/**
	 * GreenMailRule starts these servers before each test and stops them after it, so mail from
	 * one test never shows in another.
	 */
	@Rule
	public final GreenMailRule mail = Fixture.mailServers();

	@Before
	public void setUp() {
		Fixture.users(mail);
	}

	static ww_jobmissedquestions survey() throws Exception {
		// Job S300 has the full question set used by most tests here.
		return survey(JobMailTest.details("S300"));
	}

	/**
	 * Use this overload for other jobs, such as S301 with its single question.
	 */
	static ww_jobmissedquestions survey(ww_jobdetails details) {
		Fixture.click(details, "Start Survey");
		return Fixture.next(details, ww_jobmissedquestions.class);
	}

	static ListView questions(ww_jobmissedquestions page) {
		return page.findViewById(R.id.ww_jobpage_missed_questions_list1);
	}

	static String listed(ww_jobmissedquestions page) {
		StringBuilder all = new StringBuilder();
		// Each adapter item's text is followed by '|', so expected strings end in '|' and an empty
		// list gives "".
		for (int i = 0; i < questions(page).getAdapter().getCount(); i++) {
			all.append(questions(page).getAdapter().getItem(i)).append('|');
		}
		return all.toString();
	}

	/** Taps the question at the list position, then the option with the label. */
	static void answer(ww_jobmissedquestions page, int position, String option) {
		// Clicks with no view and with the position as the id, which is enough to open that
		// question's options.
		questions(page).performItemClick(null, position, position);
		Fixture.click(page, option);
	}

	static void enter(String text) {
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		// Takes the numeric popup's field if it has one, otherwise the alpha one; if neither is
		// present, entry is null and setText fails.
		EditText entry = popup.findViewById(R.id.frm_popupnumeric_edittext1) != null
				? (EditText) popup.findViewById(R.id.frm_popupnumeric_edittext1)
				: (EditText) popup.findViewById(R.id.frm_popupalpha_edittext1);
		entry.setText(text);
		JobMailTest.answer(popup, DialogInterface.BUTTON_POSITIVE);
	}

	static String stored(ww_jobmissedquestions page, int question) {
		// Answers are keyed "cs" plus the question number; null means nothing was stored for it.
		return page.getSharedPreferences("Collection", 0).getString("cs" + question, null);
	}

	@Test
	public void questionsAreListedAndYesNoShowsAndHidesTheRange() throws Exception {
		ww_jobmissedquestions page = survey();
		// Question 6 is missing because it shows only after a Yes on question 5.
		assertEquals("1  Boiler working?|2  Parts replaced|3  Radiators|4  Pressure (bar)|5  Damage found?|"
				+ "7  Date of visit|8  Time on site|9  Photo of the data plate|", listed(page));

		// Position 4 is question 5, so the answer is stored under cs5 and question 6 appears after
		// it.
		answer(page, 4, "Yes");
		assertTrue(listed(page).contains("5  Damage found?|6  Describe the damage|7  Date of visit|"));
		assertEquals("Yes<XX>", stored(page, 5));
		answer(page, 5, "Describe the damage");
		enter("Cracked flue");

		answer(page, 4, "No");
		assertFalse(listed(page).contains("6  Describe the damage"));
		assertEquals("No<XX>", stored(page, 5));
		// After No, the hidden question 6 is overwritten with "N/A<XX> ", trailing space included,
		// so the earlier "Cracked flue" answer does not survive.
		assertEquals("N/A<XX> ", stored(page, 6));
	}

	@Test
	public void yesShowsARangeThatEndsTheList() throws Exception {
		ww_jobmissedquestions page = survey(JobMailTest.details("S301"));
		// The range opened by Yes comes last in the list, so this checks that a range can end the
		// list with nothing after it.
		assertEquals("1  Damage found?|", listed(page));
		answer(page, 0, "Yes");
		assertEquals("1  Damage found?|2  Describe the damage|", listed(page));
	}

	@Test
	public void eachKindOfAnswerIsStored() throws Exception {
		ww_jobmissedquestions page = survey();
		// Question texts are kept apart from the answers, keyed "csq" plus the number.
		SharedPreferences questionTexts = page.getSharedPreferences("Collection_Questions", 0);
		assertEquals("9  Photo of the data plate", questionTexts.getString("csq9", null));

		answer(page, 0, "No");
		assertEquals("No<XX>", stored(page, 1));

		// Multi-choice options toggle: taps append in order, and a second tap on Valve removes it
		// and leaves "Pump<XX>".
		questions(page).performItemClick(null, 1, 1);
		Fixture.click(page, "Valve");
		Fixture.click(page, "Pump");
		assertEquals("Valve<XX>Pump<XX>", stored(page, 2));
		Fixture.click(page, "Valve");
		assertEquals("Pump<XX>", stored(page, 2));

		answer(page, 2, "Radiators");
		enter("six");
		// Text in a numeric field brings up this toast and leaves the answer as NO-DATA until a
		// number is entered.
		assertEquals("Please enter a Valid Number", ShadowToast.getTextOfLatestToast());
		assertEquals("NO-DATA", stored(page, 3));
		answer(page, 2, "Radiators");
		enter("6");
		assertEquals("6<XX>", stored(page, 3));

		answer(page, 3, "Pressure (bar)");
		enter("1.5");
		// Decimal input is stored with two places, so 1.5 becomes 1.50.
		assertEquals("1.50<XX>", stored(page, 4));

		answer(page, 4, "Yes");
		answer(page, 5, "Describe the damage");
		enter("  Cracked flue  ");
		// Spaces around text answers are trimmed before storing.
		assertEquals("Cracked flue<XX>", stored(page, 6));

		answer(page, 6, "Date of visit");
		// Only the shape dd/dd/dddd is checked, since the stored date depends on the day the test
		// runs.
		assertTrue(stored(page, 7).matches("\\d\\d/\\d\\d/\\d{4}<XX>"));
		answer(page, 7, "Time on site");
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Shifting the current hour by 12 makes the chosen time differ from the picker's default,
		// e.g. 9 becomes 21; the expected value keeps the minute unpadded, as 5 rather than 05.
		int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
		picker.updateTime(hour, 5);
		JobMailTest.answer(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals(hour + ":5<XX>", stored(page, 8));
	}

	@Test
	public void aPhotoOptionStartsTheCameraAndMailsThePhoto() throws Exception {
		ww_jobmissedquestions page = survey();
		// With question 6 hidden, the list has eight rows, so position 7 is question 9, the photo
		// question.
		answer(page, 7, "Taken");
		AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you wish to start the camera?", shadowOf(check).getMessage());
		JobMailTest.answer(check, DialogInterface.BUTTON_POSITIVE);

		File photo = JobMailTest.takePhoto(page);

		assertEquals(ext("New_Jobs/S300.wkw/S3000.jpg"), photo);
		assertEquals("Taken<XX>", stored(page, 9));
		MimeMessage[] received = mail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("office@idms.example", received[0].getAllRecipients()[0].toString());
		// The first part of the mail is text starting with the question number tag; the second
		// part carries the photo as an attachment.
		assertTrue(((String) ((MimeMultipart) received[0].getContent()).getBodyPart(0).getContent()).startsWith("<QU>9<LN>1<CAP>"));
		assertEquals("S3000.jpg", ((MimeMultipart) received[0].getContent()).getBodyPart(1).getFileName());
		// The first queued email row holds the photo path in column 4 and "1" in column 6.
		Cursor row = new DBEmail(page).open().getallEmails();
		assertTrue(row.moveToFirst());
		assertEquals(photo.toString(), row.getString(4));
		assertEquals("1", row.getString(6));
	}
}
