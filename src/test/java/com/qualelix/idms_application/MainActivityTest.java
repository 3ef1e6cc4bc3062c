package com.qualelix.idms_application;

import static com.qualelix.idms_application.Fixture.ext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2 and 15: the start, the settings menu, and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startAsksPermissionsThenMainImportsTheConfig() throws Exception {
		Fixture.copy(Files.newInputStream(Paths.get("stubs/Workwise.par")), ext("Data/Workwise.par"));
		splash s = Robolectric.buildActivity(splash.class).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(s).getLastRequestedPermission();
		assertEquals(9, asked.requestedPermissions.length);

		shadowOf(s.getApplication()).grantPermissions(asked.requestedPermissions);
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
		assertFalse(ext("Data/Workwise.par").exists());
		for (String dir : new String[] { "attachments", "data", "New_Jobs", "Data", "Sent_Jobs" }) {
			assertTrue(dir, ext(dir).isDirectory());
		}
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(1700000, alarm.getIntervalMs());
		assertEquals("The config file has been imported", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNoConfigTheMainPageTurnsRed() throws Exception {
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
		assertEquals("Collection Email : \ncollect@idms.example\nSending Email : \nengineer@idms.example",
				ShadowToast.getTextOfLatestToast());

		shadowOf(main).clickMenuItem(R.id.action_settings);
		assertTrue(email.getAll().isEmpty());

		Fixture.copy(Files.newInputStream(Paths.get("stubs/Workwise.par")), ext("Data/Workwise.par"));
		shadowOf(main).clickMenuItem(R.id.import_settings);
		assertEquals("engineer@idms.example", email.getString("SendEmail", ""));
		assertEquals("collect@idms.example", email.getString("ColEmail1", ""));
		assertFalse(ext("Data/Workwise.par").exists());

		shadowOf(main).clickMenuItem(R.id.clear_emaildata);
		assertEquals("Testing Function", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitButtonsEndTheApp() throws Exception {
		MainActivity main = Fixture.startMain(true);
		assertEquals(0, Fixture.exitStatus(() -> Fixture.click(main, "Exit")));
		Fixture.click(main, "Workwise");
		ww_mainpage jobs = Fixture.next(main, ww_mainpage.class);
		assertEquals(0, Fixture.exitStatus(() -> Fixture.click(jobs, "Exit")));
	}
}
