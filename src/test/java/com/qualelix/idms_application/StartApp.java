/*
 * Runs the app headless from the command line and prints where it lands. main runs the single
 * start test through JUnitCore, prints each failure's stack trace, and exits with the result. The
 * test puts Workwise.par from the stubs folder into external storage, builds the splash activity,
 * and grants whatever permissions splash last asked for. It then follows the intent splash started
 * into MainActivity and prints that screen's buttons, its latest toast and its stored SendEmail
 * address.
 */
package com.qualelix.idms_application;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): runs the app under Robolectric from its launcher activity,
 * splash, answers the permission prompt yes, and prints the main screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// The exit code is 0 only when the test passed, otherwise 1, so a calling script can tell
		// the outcome.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		File data = new File(Environment.getExternalStorageDirectory(), "Data");
		data.mkdirs();
		// No REPLACE option is passed, so this copy throws if Data already holds a Workwise.par.
		Files.copy(Paths.get("stubs/Workwise.par"), new File(data, "Workwise.par").toPath());

		splash s = Robolectric.buildActivity(splash.class).setup().get();
		// This relies on splash asking for permissions during setup; if it asks for none, asked is
		// null and the next line fails.
		ShadowActivity.PermissionsRequest asked = shadowOf(s).getLastRequestedPermission();
		shadowOf(s.getApplication()).grantPermissions(asked.requestedPermissions);
		// A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED, so every
		// requested permission reads as granted.
		s.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[asked.requestedPermissions.length]);
		// The intent splash started after the grant is reused, so MainActivity gets the same
		// extras.
		Intent next = shadowOf(s).getNextStartedActivity();

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		System.out.println("Screen: " + main.getClass().getSimpleName());
		ViewGroup buttons = main.findViewById(R.id.fp_lin1);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			// Each child of fp_lin1 is cast to Button, so any other kind of view there throws
			// ClassCastException.
			System.out.println("  [" + ((Button) buttons.getChildAt(i)).getText() + "]");
		}
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		// Prints an empty string when no SendEmail value is stored.
		System.out.println("Sending email: " + main.getSharedPreferences("Email", 0).getString("SendEmail", ""));
	}
}
