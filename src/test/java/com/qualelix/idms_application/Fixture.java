package com.qualelix.idms_application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.base.GreenMailOperations;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.Properties;

import javax.mail.Session;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the tests share: the app's start, its screens, its files, and the mail servers. */
final class Fixture {

	static final String[] PERMISSIONS = { Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS };

	// GreenMail plays the SMTP and POP3S servers on this machine, on ports fixed once per JVM: GMail
	// reads the mail.smtp.* settings, EmailAttachmentReceiver the default session made here first.
	static final ServerSetup SMTP = new ServerSetup(port("mail.smtp.port"), "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
	static final ServerSetup POP3S = new ServerSetup(port("mail.pop3s.port"), "127.0.0.1", ServerSetup.PROTOCOL_POP3S);

	static {
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.ssl.enable", "false");
		// GreenMail's certificate is its own, so the test trusts this host
		Properties pop3s = new Properties();
		pop3s.put("mail.pop3s.host", "127.0.0.1");
		pop3s.put("mail.pop3s.port", String.valueOf(POP3S.getPort()));
		pop3s.put("mail.pop3s.ssl.trust", "127.0.0.1");
		Session.getDefaultInstance(pop3s);
	}

	private Fixture() {
	}

	private static int port(String key) {
		if (System.getProperty(key) == null) {
			try (ServerSocket socket = new ServerSocket(0)) {
				System.setProperty(key, String.valueOf(socket.getLocalPort()));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return Integer.parseInt(System.getProperty(key));
	}

	/** The servers; each test gives them the accounts of stubs/Workwise.par with users(). */
	static GreenMailRule mailServers() {
		return new GreenMailRule(new ServerSetup[] { SMTP, POP3S });
	}

	/** The config's accounts on the servers; AsyncTasks run as they are started. */
	static void users(GreenMailOperations mail) {
		mail.setUser("engineer@idms.example", "engineer@idms.example", "sendpass");
		mail.setUser("collect@idms.example", "collect@idms.example", "collectpass");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static File ext(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	static void copy(InputStream in, File to) throws Exception {
		to.getParentFile().mkdirs();
		Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** The app as its user starts it: permissions granted, the config imported by MainActivity. */
	static MainActivity startMain(boolean withConfig) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		if (withConfig) {
			copy(Files.newInputStream(Paths.get("stubs/Workwise.par")), ext("Data/Workwise.par"));
		}
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** A job file from the test resources, waiting in attachments/ under the given name. */
	static void job(String resource, String name) throws Exception {
		copy(Fixture.class.getResourceAsStream("/" + resource), ext("attachments/" + name));
	}

	/** The screen the last one started, made as Android would make it. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the button that shows the text, as the user would. */
	static void click(Activity screen, String text) {
		Button button = find(screen.getWindow().getDecorView(), text);
		if (button == null) {
			fail("no button " + text);
		}
		button.performClick();
		idle();
	}

	static Button find(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The status System.exit was called with while running the action; the JVM goes on. */
	@SuppressWarnings("removal")
	static int exitStatus(Runnable action) {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit(status);
			}
		});
		try {
			action.run();
		} catch (RuntimeException e) {
			for (Throwable t = e; t != null; t = t.getCause()) {
				if (t instanceof Exit) {
					return ((Exit) t).status;
				}
			}
			throw e;
		} finally {
			System.setSecurityManager(before);
		}
		fail("System.exit was not called");
		return -1;
	}

	static final class Exit extends SecurityException {
		final int status;

		Exit(int status) {
			this.status = status;
		}
	}
}
