/*
 * Robolectric tests take survey S300 to its Review page and then through signing. review writes
 * the answers into the "Collection" preferences as the survey page leaves them, each value
 * followed by <XX>, and can leave question 8 unanswered. The review shows each question with its
 * answers and marks a missed one in red, and Accept stays disabled until none are missed. Accept
 * saves a screenshot and opens the signature screen. There, Accept needs a name and a drawn
 * stroke, writes S300.col and S300sig.jpg, sets status "4" and mails the col file, the signature
 * and the screenshot.
 */
package com.qualelix.idms_application;

import static com.qualelix.idms_application.Fixture.ext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.icegreen.greenmail.junit.GreenMailRule;

import java.nio.file.Files;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The review of a survey, then signing and completing the job. */
@RunWith(RobolectricTestRunner.class)
public class ReviewSignTest {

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

	/** The survey of S300 answered as the survey page leaves the answers, then its Review. */
	static ww_jobreview review(boolean timeAnswered) throws Exception {
		ww_jobmissedquestions page = SurveyTest.survey();
		SharedPreferences.Editor answers = page.getSharedPreferences("Collection", 0).edit();
		// Keys cs1 to cs9 name the questions; a value with several answers repeats the separator,
		// as in "Valve<XX>Pump<XX>".
		answers.putString("cs1", "Yes<XX>").putString("cs2", "Valve<XX>Pump<XX>").putString("cs3", "6<XX>")
				.putString("cs4", "1.50<XX>").putString("cs5", "No<XX>").putString("cs7", "17/12/2026<XX>")
				.putString("cs9", "Taken<XX>");
		if (timeAnswered) {
			// "9:5" is kept as written, and the review shows it unchanged.
			answers.putString("cs8", "9:5<XX>");
		}
		answers.commit();
		Fixture.click(page, "Review");
		return Fixture.next(page, ww_jobreview.class);
	}

	/**
	 * Joins, in the order getSpans returns them, the text under every red foreground span; it
	 * returns "" when nothing is red.
	 */
	static String red(TextView view) {
		Spanned text = (Spanned) view.getText();
		StringBuilder red = new StringBuilder();
		for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
			if (span.getForegroundColor() == Color.RED) {
				red.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)));
			}
		}
		return red.toString();
	}

	@Test
	public void aMissedQuestionIsRedAndAcceptWaitsForIt() throws Exception {
		ww_jobreview review = review(false);
		TextView summary = review.findViewById(R.id.ww_jobpagereview_text3);
		// Each answer is followed by ", ", so "Valve<XX>Pump<XX>" shows as "Valve, Pump, ".
		assertTrue(summary.getText().toString().contains("2  Parts replaced\nValve, Pump, \n"));
		// Only question 8's heading and its empty answer line are red, because cs8 was not set.
		assertEquals("8  Time on site\n\n", red(summary));
		assertFalse(review.findViewById(R.id.ww_jobpagereview_accept_button).isEnabled());

		// The missed-questions button finishes Review, returning to the survey page beneath it.
		Fixture.click(review, "Click to Answer Missed Questions");
		assertTrue(review.isFinishing());
	}

	@Test
	public void allAnsweredAcceptSavesTheScreenshotAndOpensTheSignature() throws Exception {
		ww_jobreview review = review(true);
		TextView summary = review.findViewById(R.id.ww_jobpagereview_text3);
		assertEquals("", red(summary));
		assertTrue(summary.getText().toString().contains("8  Time on site\n9:5, \n"));
		assertTrue(review.findViewById(R.id.ww_jobpagereview_accept_button).isEnabled());

		Fixture.click(review, "Accept");

		// Accept writes the screenshot as S300.jpg in the job's folder before the signature screen
		// opens.
		assertTrue(ext("New_Jobs/S300.wkw/S300.jpg").isFile());
		ww_jobsignature sign = Fixture.next(review, ww_jobsignature.class);
		assertEquals(ext("New_Jobs/S300.wkw").toString(), sign.directory);
		// The signature screen receives the job folder and the question count, as the string "9".
		assertEquals("9", sign.count);
	}

	@Test
	public void abortAsksThenReturnsToMain() throws Exception {
		ww_jobreview review = review(true);
		Fixture.click(review, "Abort");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you wish to cancel?", shadowOf(ask).getMessage());
		JobMailTest.answer(ask, DialogInterface.BUTTON_POSITIVE);
		assertEquals(MainActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
	}

	static ww_jobsignature signature() throws Exception {
		ww_jobreview review = review(true);
		Fixture.click(review, "Accept");
		return Fixture.next(review, ww_jobsignature.class);
	}

	static void draw(View pad) {
		long now = SystemClock.uptimeMillis();
		// A down, a move and an up form one stroke; every event shares the same timestamp and uses
		// meta state 0.
		int[][] stroke = { { MotionEvent.ACTION_DOWN, 20, 20 }, { MotionEvent.ACTION_MOVE, 60, 40 },
				{ MotionEvent.ACTION_UP, 100, 30 } };
		for (int[] point : stroke) {
			pad.dispatchTouchEvent(MotionEvent.obtain(now, now, point[0], point[1], point[2], 0));
		}
	}

	@Test
	public void signingCompletesTheJobAndMailsTheAnswers() throws Exception {
		ww_jobsignature sign = signature();
		draw(sign.findViewById(R.id.ww_jobsignature_pad));
		((EditText) sign.findViewById(R.id.ww_jobsignature_name)).setText("Mr Smith");
		Fixture.click(sign, "Accept");

		assertTrue(ext("New_Jobs/S300.wkw/S300sig.jpg").isFile());
		String col = new String(Files.readAllBytes(ext("New_Jobs/S300.wkw/S300.col").toPath()));
		// The col file starts with the job, the signer's name, a date as two digits, two digits
		// and four digits, and a four-digit time.
		assertTrue(col.matches("(?s)\\+JOB\\+S300\n\\+SIGNAME\\+Mr Smith\n\\+DATECOL\\+\\d\\d/\\d\\d/\\d{4}\n\\+TIMECOL\\+\\d{4}\n.*"));
		// Each answer line holds the key, the numbered question text and the raw stored value,
		// separators included.
		assertTrue(col.contains("+cs1+1  Boiler working?+Yes<XX>\n+cs2+2  Parts replaced+Valve<XX>Pump<XX>\n"));
		assertTrue(col.endsWith("+cs9+9  Photo of the data plate+Taken<XX>\n"));
		assertEquals("4", new DBAdapter1(sign).open().getvalue(1).getString(1));

		Cursor row = new DBEmail(sign).open().getallEmails();
		// The last email row is the one this signing added: column 5 holds the file name, 6 the
		// sent flag, 8 the signature's path and 9 the signer.
		assertTrue(row.moveToLast());
		assertEquals("S300.col", row.getString(5));
		assertEquals("1", row.getString(6));
		assertEquals(ext("New_Jobs/S300.wkw/S300sig.jpg").toString(), row.getString(8));
		assertEquals("Mr Smith", row.getString(9));

		MimeMessage[] received = mail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("office@idms.example", received[0].getAllRecipients()[0].toString());
		MimeMultipart parts = (MimeMultipart) received[0].getContent();
		// Four parts: part 0 comes before the three attachments, which are the col file, the
		// signature and the screenshot, in that order.
		assertEquals(4, parts.getCount());
		assertEquals("S300.col", parts.getBodyPart(1).getFileName());
		assertEquals("S300sig.jpg", parts.getBodyPart(2).getFileName());
		assertEquals("S300.jpg", parts.getBodyPart(3).getFileName());
		Intent main = shadowOf(sign).getNextStartedActivity();
		assertNotNull(main);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void acceptWantsANameAndASignature() throws Exception {
		ww_jobsignature sign = signature();
		View pad = sign.findViewById(R.id.ww_jobsignature_pad);
		draw(pad);
		// A stroke with no name is refused for the name first.
		Fixture.click(sign, "Accept");
		assertEquals("Please Enter a Name", ShadowToast.getTextOfLatestToast());

		((EditText) sign.findViewById(R.id.ww_jobsignature_name)).setText("Mr Smith");
		// Clear wipes the stroke, so the name alone is refused with "Please Sign".
		Fixture.click(sign, "Clear");
		Fixture.click(sign, "Accept");
		assertEquals("Please Sign", ShadowToast.getTextOfLatestToast());

		// Neither refusal writes the col file, sends mail or changes the status from "1".
		assertFalse(ext("New_Jobs/S300.wkw/S300.col").exists());
		assertEquals(0, mail.getReceivedMessages().length);
		assertEquals("1", new DBAdapter1(sign).open().getvalue(1).getString(1));
		Fixture.click(sign, "Back");
		assertTrue(sign.isFinishing());
	}
}
