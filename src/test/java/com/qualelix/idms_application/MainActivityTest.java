/*
 * Robolectric tests cover the splash screen's permission prompt, the import of a config file from
 * Data/Workwise.par into the "Email" preferences, the resend alarm that MainActivity schedules,
 * its settings menu, and the Exit buttons. splash asks for nine permissions and opens MainActivity
 * only once they are granted. answerPrompt returns the user's answers through Activity's own
 * dispatch method, so the activity's request bookkeeping runs as it does on a device. The import
 * deletes the config file once it has read it.
 */
package com.qualelix.idms_application;

import static com.qualelix.idms_application.Fixture.ext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The start and its permission prompt, the config, the settings menu, and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startAsksPermissionsThenMainImportsTheConfig() throws Exception {
		// The config file is in place before splash starts, so MainActivity imports it as soon as
		// it opens.
		Fixture.copy(Files.newInputStream(Paths.get("stubs/Workwise.par")), ext("Data/Workwise.par"));
		splash s = Robolectric.buildActivity(splash.class).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(s).getLastRequestedPermission();
		// Nine permissions are asked for in a single request; the refusal test sizes its results
		// to match.
		assertEquals(9, asked.requestedPermissions.length);

		shadowOf(s.getApplication()).grantPermissions(asked.requestedPermissions);
		// A new int array holds only zeros, which is PackageManager.PERMISSION_GRANTED, so every
		// permission reads as granted; they are also granted on the shadow first so later checks
		// pass.
		s.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[asked.requestedPermissions.length]);
		MainActivity main = Fixture.next(s, MainActivity.class);

		SharedPreferences email = main.getSharedPreferences("Email", Context.MODE_PRIVATE);
		assertEquals("engineer@idms.example", email.getString("SendEmail", ""));
		assertEquals("sendpass", email.getString("SendPass", ""));
		assertEquals("collect@idms.example", email.getString("ColEmail", ""));
		assertEquals("collectpass", email.getString("ColPass", ""));
		assertEquals("JohnSmith", email.getString("Username", ""));
		assertEquals("ACC100", email.getString("AccNum", ""));
		// After import, the config file is gone and the five working folders exist.
		assertFalse(ext("Data/Workwise.par").exists());
		for (String dir : new String[] { "attachments", "data", "New_Jobs", "Data", "Sent_Jobs" }) {
			assertTrue(dir, ext(dir).isDirectory());
		}
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		// The resend alarm repeats every 1700000 ms, that is 28 minutes 20 seconds.
		assertEquals(1700000, alarm.getIntervalMs());
		assertEquals("The config file has been imported", ShadowToast.getTextOfLatestToast());
	}

	/** Hands the prompt's answers back the way Android does, which also closes the request. */
	static void answerPrompt(Activity screen, int[] results) throws Exception {
		ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
		// These extras are the names and results that Activity reads when it dispatches a
		// permission result.
		Intent answers = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		// The dispatch method is not public, so reflection is needed to reach it.
		Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
		dispatch.setAccessible(true);
		dispatch.invoke(screen, asked.requestCode, answers);
	}

	@Test
	public void withPermissionsGrantedSplashOpensMainOnceAndCloses() throws Exception {
		// With every permission granted before start, no prompt is needed and splash goes straight
		// on.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Fixture.PERMISSIONS);
		splash s = Robolectric.buildActivity(splash.class).setup().get();
		Fixture.next(s, MainActivity.class);
		// No second activity is started after MainActivity, and splash finishes itself.
		assertNull(shadowOf(s).getNextStartedActivity());
		assertTrue(s.isFinishing());
	}

	@Test
	public void aRefusalIsAskedAgainOnlyWhileThePromptCanShow() throws Exception {
		ActivityController<splash> controller = Robolectric.buildActivity(splash.class).setup();
		splash s = controller.get();
		int[] refused = new int[9];
		// -1 is PackageManager.PERMISSION_DENIED, so every permission reads as refused.
		java.util.Arrays.fill(refused, -1);

		// refused once: asked again, and a resume meanwhile, whose request Android cancels, ends
		shadowOf(s.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		ShadowActivity.PermissionsRequest first = shadowOf(s).getLastRequestedPermission();
		answerPrompt(s, refused);
		// A different request object shows the refusal led to a fresh prompt.
		assertNotSame(first, shadowOf(s).getLastRequestedPermission());
		controller.pause().resume();

		// refused for good: not asked again, the user is told, and Settings then lets it start
		shadowOf(s.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
		answerPrompt(s, refused);
		ShadowActivity.PermissionsRequest last = shadowOf(s).getLastRequestedPermission();
		controller.pause().resume();
		// The same request object after a resume shows no new prompt was raised once the rationale
		// is off.
		assertSame(last, shadowOf(s).getLastRequestedPermission());
		assertEquals("Please allow the missing permissions in Settings", ShadowToast.getTextOfLatestToast());
		// Splash stays open after the toast, so a resume after granting in Settings can still go
		// on to MainActivity.
		assertFalse(s.isFinishing());
		shadowOf(s.getApplication()).grantPermissions(Fixture.PERMISSIONS);
		controller.pause().resume();
		Fixture.next(s, MainActivity.class);
	}

	@Test
	public void aConfigLineWithNoValueLeavesTheOthersImported() throws Exception {
		// Each config line is a key, a colon and a value; the middle line has an empty value.
		Fixture.copy(new ByteArrayInputStream("emad:engineer@idms.example\nsmpa:\nfnam:sendpass\n".getBytes()),
				ext("Data/Workwise.par"));
		MainActivity main = Fixture.startMain(false);
		SharedPreferences email = main.getSharedPreferences("Email", Context.MODE_PRIVATE);
		// The blank line's key is stored as an empty string rather than left out, and the line
		// after it is still imported.
		assertEquals("", email.getString("ColPass2", null));
		assertEquals("sendpass", email.getString("SendPass", ""));
		assertFalse(ext("Data/Workwise.par").exists());
	}

	@Test
	public void withNoConfigTheMainPageTurnsRed() throws Exception {
		// With no config file, the main page's background is red and no sending address is set.
		MainActivity main = Fixture.startMain(false);
		ColorDrawable background = (ColorDrawable) main.findViewById(R.id.fp_lin1).getBackground();
		assertEquals(Color.RED, background.getColor());
		assertEquals("", main.getSharedPreferences("Email", 0).getString("SendEmail", ""));
	}

	@Test
	public void settingsMenuKillsShowsAndImportsTheSettings() throws Exception {
		MainActivity main = Fixture.startMain(true);
		SharedPreferences email = main.getSharedPreferences("Email", Context.MODE_PRIVATE);

		shadowOf(main).clickMenuItem(R.id.check_settings);
		// The check toast lists the collection address, then the sending address, each under its
		// own label.
		assertEquals("Collection Email : \ncollect@idms.example\nSending Email : \nengineer@idms.example",
				ShadowToast.getTextOfLatestToast());

		shadowOf(main).clickMenuItem(R.id.action_settings);
		// action_settings removes every key from the "Email" preferences.
		assertTrue(email.getAll().isEmpty());

		Fixture.copy(Files.newInputStream(Paths.get("stubs/Workwise.par")), ext("Data/Workwise.par"));
		shadowOf(main).clickMenuItem(R.id.import_settings);
		assertEquals("engineer@idms.example", email.getString("SendEmail", ""));
		// The import also fills ColEmail1 with the collection address.
		assertEquals("collect@idms.example", email.getString("ColEmail1", ""));
		assertFalse(ext("Data/Workwise.par").exists());

		shadowOf(main).clickMenuItem(R.id.clear_emaildata);
		// clear_emaildata only shows this toast in the run tested here.
		assertEquals("Testing Function", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitButtonsEndTheApp() throws Exception {
		MainActivity main = Fixture.startMain(true);
		// Exit ends the app with status 0 from MainActivity, and again from the job list that the
		// Workwise button opens.
		assertEquals(0, Fixture.exitStatus(() -> Fixture.click(main, "Exit")));
		Fixture.click(main, "Workwise");
		ww_mainpage jobs = Fixture.next(main, ww_mainpage.class);
		assertEquals(0, Fixture.exitStatus(() -> Fixture.click(jobs, "Exit")));
	}
}
