/*
 * Sets up the app's start screen. It asks for any missing runtime permissions, creates folders on
 * external storage, schedules a repeating broadcast to AlarmReceiver, fills the three collection
 * preference stores with placeholders and loads mail account settings from a key:value config file
 * into the "Email" preferences. The import runs at startup through file_check and checkprefs, and
 * again on demand from the menu through importsettings. Each path parses the same prefixes,
 * commits after every line, deletes the file only after a complete read, and turns lin1 red when
 * reading fails. file_check must run before killsettings, importsettings and checkprefs, because
 * it sets delfile, the path those methods delete.
 */
package com.qualelix.idms_application;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the main page of program where we create the collection
 * preferences, import the email account settings from the config file and
 * start the repeating alarm.
 */
public class MainActivity extends Activity {

	/**
	 * Root layout of the screen; its background turns red when a config import throws.
	 */
	LinearLayout lin1;

	String mainemailaddress;

	/**
	 * Folders under the external storage root; onCreate creates the first five with mkdir, which
	 * does nothing when a folder already exists or its parent is missing, and dir9 is not created
	 * here.
	 */
	File dir = new File(Environment.getExternalStorageDirectory(), "/attachments/");
	File dir1 = new File(Environment.getExternalStorageDirectory(), "/data/");
	File dir2 = new File(Environment.getExternalStorageDirectory(), "/New_Jobs/");
	File dir3 = new File(Environment.getExternalStorageDirectory(), "/Data/");
	File dir4 = new File(Environment.getExternalStorageDirectory(), "/Sent_Jobs");
	File dir9 = new File(Environment.getExternalStorageDirectory(), "/text/");
	/**
	 * inputfile is the config file Data/Workwise.par that all three import methods read.
	 */
	File inputfile, checkfile;
	/**
	 * Path of inputfile, set in file_check and used by the delete steps in killsettings,
	 * importsettings and checkprefs; it stays null until file_check runs.
	 */
	String delfile;
	String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The permission request does not block, so the steps below, including the config reads,
		// run before the user answers; a first-run read can therefore fail and turn the layout
		// red.
		checksec();
		
		dir.mkdir();
		dir1.mkdir();
		dir2.mkdir();
		dir3.mkdir();
		dir4.mkdir();

		Intent myIntent = new Intent(this, AlarmReceiver.class);
		// FLAG_UPDATE_CURRENT with the fixed request code 192837 reuses one PendingIntent, so each
		// onCreate replaces the same alarm rather than adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 192837,
				myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		// Fires first at once, then every 1700000 ms (about 28 minutes), waking the device if it
		// is asleep.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis(), 1700000, pendingIntent);

		path = dir.toString();

		inputfile = new File(dir3 + "/Workwise.par");
		checkfile = new File(dir9 + "/Workwise.par");

		mainemailaddress = getResources().getString(R.string.mainemailaddress);

		lin1 = (LinearLayout) findViewById(R.id.fp_lin1);

		// Order matters: file_check may import and delete the config file, and checkprefs then
		// reads it only when ColEmail1 is still empty; if file_check already removed the file,
		// that read throws and the layout turns red. setprefs between them touches only the
		// collection stores.
		file_check();
		setprefs();
		checkprefs();

		// Replaces the process VM policy with one built with no detect calls, so no VM checks are
		// active after this point.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		// Each menu id maps to one method below; returning true marks the item handled, and
		// unknown ids fall through to the superclass.
		if (id == R.id.action_settings) {
			killsettings();
			return true;
		}
		if (id == R.id.check_settings) {
			showsettings();
			return true;
		}

		if (id == R.id.import_settings) {
			importsettings();
			return true;
		}

		if (id == R.id.clear_emaildata) {
			clear_emaildata();
			return true;
		}
		
		if (id == R.id.clear_emaildata) {
			clear_emaildata();
			return true;
		}
		
		
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * This method is to start up a work order job - This takes you to the
	 * work order mainpage
	 */

	public void fp_workorderbutton_click(View arg0) {

		// This is the file extension
		SharedPreferences Cycle = getSharedPreferences("Email", MODE_PRIVATE);
		// commit writes synchronously, so wo_mainpage already sees EXTFILE when it starts.
		SharedPreferences.Editor edit = Cycle.edit();
		edit.putString("EXTFILE", "us100910.ext");
		edit.commit();
		Intent cust = new Intent(MainActivity.this, wo_mainpage.class);
		startActivity(cust);

	}

	public void fp_workwisebutton_click(View arg0) {
		Intent workwise = new Intent(MainActivity.this, ww_mainpage.class);
		startActivity(workwise);
	}

	public void fp_exitbutton_click(View arg0) {
		// Ends the whole process, not just this activity; the alarm set in onCreate stays
		// scheduled with AlarmManager.
		System.exit(0);
	}

	/**
	 * 
	 * This creates all of the collection settings and erases anything there
	 * 
	 */

	public void setprefs() {
		// Three separate stores share one index: cs keys go to Collection and Collection_Numbers,
		// csq keys to Collection_Questions.
		SharedPreferences settings = getSharedPreferences("Collection", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		SharedPreferences settings1 = getSharedPreferences(
				"Collection_Questions", MODE_PRIVATE);
		SharedPreferences.Editor editor1 = settings1.edit();

		SharedPreferences settings2 = getSharedPreferences(
				"Collection_Numbers", MODE_PRIVATE);
		SharedPreferences.Editor editor2 = settings2.edit();

		// With c = 130, keys cs0 to cs129 and csq0 to csq129 are overwritten with NO-DATA; keys
		// outside that range keep their values, since no clear is called.
		int c = 130; // Amount
		for (int i = 0; i < c; i++) {
			String csLabel = "cs" + i;
			String csqLabel = "csq" + i;

			editor.putString(csLabel, "NO-DATA");
			editor1.putString(csqLabel, "NO-DATA");
			editor2.putString(csLabel, "NO-DATA");

			// Committing inside the loop writes each store 130 times, 390 commits in all, and each
			// commit writes to disk before returning.
			editor.commit();
			editor1.commit();
			editor2.commit();

		}

	}

	public void file_check() {
		getFilesDir();

		SharedPreferences settings8 = getSharedPreferences("Email", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings8.edit();

		// Set before the check so that later delete steps have a path even when no import happens
		// here.
		delfile = inputfile.toString();

		if (settings8.getString("SendEmail", "") == "") {

			{

				try {
					BufferedReader br = new BufferedReader(new FileReader(
							inputfile));
					String line;

					while ((line = br.readLine()) != null) {

						// Collection Sending Email
						if (line.startsWith("emad:")) {
							// Limit 2 splits only at the first colon: "emad:a:b" gives a:b as the
							// value, and "emad:" gives an empty value.
							String[] pieces = line.split(":", 2);
							editor.putString("SendEmail", (pieces[1]));
						}

						// Collection Sending Password
						if (line.startsWith("fnam:")) {
							String[] pieces = line.split(":", 2);
							editor.putString("SendPass", (pieces[1]));
						}

						// Collection Receiveing Email (Alternative ones below)
						if (line.startsWith("p3na:")) {
							// A p3na: line matches this test and the ColEmail one below, so both
							// keys get the same value; p3pa: likewise fills ColPass1 and ColPass.
							String[] pieces = line.split(":", 2);
							editor.putString("ColEmail1", (pieces[1]));

						}

						// Collection Receiveing Password (Alternative ones
						// below)
						if (line.startsWith("p3pa:")) {
							String[] pieces = line.split(":", 2);
							editor.putString("ColPass1", (pieces[1]));

						}

						// Collection Receiveing Email
						if (line.startsWith("p3na:")) {
							String[] pieces = line.split(":", 2);
							editor.putString("ColEmail", (pieces[1]));

						}

						// Collection Receiveing Password
						if (line.startsWith("p3pa:")) {
							String[] pieces = line.split(":", 2);
							editor.putString("ColPass", (pieces[1]));

						}

						// Collectio Email Sarters
						if (line.startsWith("smna:")) {
							String[] pieces = line.split(":", 2);
							editor.putString("ColEmail2", (pieces[1]));

						}

						// Collection Password Sarters
						if (line.startsWith("smpa:")) {
							String[] pieces = line.split(":", 2);
							editor.putString("ColPass2", (pieces[1]));

						}

						// This is the Username
						if (line.startsWith("name:")) {
							String[] pieces = line.split(":", 2);
							// All spaces are removed, so "name: Jo Ann" is stored as JoAnn.
							String nameu = pieces[1].replace(" ", "");
							
							editor.putString("Username", (nameu));
						}

						// This is the Account Number
						if (line.startsWith("acco:")) {
							String[] pieces = line.split(":", 2);
							editor.putString("AccNum", (pieces[1]));
						}

						// This is the Account Name
						if (line.startsWith("acna:")) {
							String[] pieces = line.split(":", 2);
							editor.putString("AccName", (pieces[1]));
						}

						// Committing per line keeps the values read so far even if a later line
						// throws; a line with no known prefix commits nothing new.
						editor.commit();
						// Only the key is logged, the values hold passwords
						System.out.println("Line : " + line.split(":")[0]);
					}

					br.close();

					// The toast appears only after the loop ends without an exception.
					Context context = getApplicationContext();
					CharSequence textx = "The config file has been imported";
					int duration = Toast.LENGTH_LONG;

					Toast toast = Toast.makeText(context, textx, duration);
					toast.show();
				} catch (Exception e) {
					// The file stays, so that a failed import can be run again
					lin1.setBackgroundColor(Color.RED);
					return;
				}

				// Reached only after a full read, since the catch returns first.
				File delfilef = new File(delfile);
				delfilef.delete();

			}

		}
	}

	public void killsettings() {
		// Wipes every key in the Email store, then deletes the config file, so nothing can be
		// imported again until a new file is placed at inputfile.
		SharedPreferences settings8 = getSharedPreferences("Email", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings8.edit();

		editor.clear();
		editor.commit();

		File delfilef = new File(delfile);
		delfilef.delete();

	}

	public void showsettings() {
		SharedPreferences settings8 = getSharedPreferences("Email", MODE_PRIVATE);
		// Missing keys show as empty strings after their labels.
		CharSequence textx = "Collection Email : \n"+ settings8.getString("ColEmail", "") + "\n" + "Sending Email : \n"
				+ settings8.getString("SendEmail", "");
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(getApplicationContext(), textx, duration);
		toast.show();
	}

	/**
	 * Unlike file_check and checkprefs, this runs with no precondition, so it overwrites keys
	 * already stored; keys absent from the file keep their old values.
	 */
	public void importsettings() {

		try {

			BufferedReader br = new BufferedReader(new FileReader(inputfile));
			String line;
			SharedPreferences settings8 = getSharedPreferences("Email", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings8.edit();

			while ((line = br.readLine()) != null) {

				// Collection Sending Email
				if (line.startsWith("emad:")) {
					String[] pieces = line.split(":", 2);
					editor.putString("SendEmail", (pieces[1]));
				}

				// Collection Sending Password
				if (line.startsWith("fnam:")) {
					String[] pieces = line.split(":", 2);
					editor.putString("SendPass", (pieces[1]));
				}

				// Collection Receiveing Email (Alternative ones below)
				if (line.startsWith("p3na:")) {
					// One branch fills both ColEmail and ColEmail1 here, where the startup imports
					// use two separate tests for the same prefix.
					String[] pieces = line.split(":", 2);
					editor.putString("ColEmail", (pieces[1]));
					editor.putString("ColEmail1", (pieces[1]));

				}

				// Collection Receiveing Password (Alternative ones below)
				if (line.startsWith("p3pa:")) {
					String[] pieces = line.split(":", 2);
					editor.putString("ColPass", (pieces[1]));
					editor.putString("ColPass1", (pieces[1]));

				}

				// Collectio Email Sarters
				if (line.startsWith("smna:")) {
					String[] pieces = line.split(":", 2);
					editor.putString("ColEmail2", (pieces[1]));

				}

				// Collection Password Sarters
				if (line.startsWith("smpa:")) {
					String[] pieces = line.split(":", 2);
					editor.putString("ColPass2", (pieces[1]));

				}

				// This is the Username
				if (line.startsWith("name:")) {
					String[] pieces = line.split(":", 2);
					String nameu = pieces[1].replace(" ", "");
					
					editor.putString("Username", (nameu));
				}

				// This is the Account Number
				if (line.startsWith("acco:")) {
					String[] pieces = line.split(":", 2);
					editor.putString("AccNum", (pieces[1]));
				}

				// This is the Account Name
				if (line.startsWith("acna:")) {
					String[] pieces = line.split(":", 2);
					editor.putString("AccName", (pieces[1]));
				}

				editor.commit();
				// Only the key is logged, the values hold passwords
				System.out.println("Line : " + line.split(":")[0]);
			}
			br.close();

		}

		catch (Exception e) {
			// The file stays, so that a failed import can be run again
			lin1.setBackgroundColor(Color.RED);
			return;
		}

		File delfilef = new File(delfile);
		delfilef.delete();

	}

	public void checkprefs() {

		SharedPreferences settings4 = getSharedPreferences("Email", MODE_PRIVATE);
		SharedPreferences.Editor editor4 = settings4.edit();

		// equals compares content, so this import runs whenever ColEmail1 is missing or empty,
		// which also holds after an import from a file with no p3na: line.
		if (settings4.getString("ColEmail1", "").equals("")) {

			try {
				BufferedReader br = new BufferedReader(new FileReader(inputfile));
				String line;

				while ((line = br.readLine()) != null) {

					// Collection Sending Email
					if (line.startsWith("emad:")) {
						String[] pieces = line.split(":", 2);
						editor4.putString("SendEmail", (pieces[1]));
					}

					// Collection Sending Password
					if (line.startsWith("fnam:")) {
						String[] pieces = line.split(":", 2);
						editor4.putString("SendPass", (pieces[1]));
					}

					// Collection Receiveing Email (Alternative ones below)
					if (line.startsWith("p3na:")) {
						String[] pieces = line.split(":", 2);
						editor4.putString("ColEmail1", (pieces[1]));

					}

					// Collection Receiveing Password (Alternative ones below)
					if (line.startsWith("p3pa:")) {
						String[] pieces = line.split(":", 2);
						editor4.putString("ColPass1", (pieces[1]));

					}

					// Collection Receiveing Email
					if (line.startsWith("p3na:")) {
						String[] pieces = line.split(":", 2);
						editor4.putString("ColEmail", (pieces[1]));

					}

					// Collection Receiveing Password
					if (line.startsWith("p3pa:")) {
						String[] pieces = line.split(":", 2);
						editor4.putString("ColPass", (pieces[1]));

					}

					// Collectio Email Sarters
					if (line.startsWith("smna:")) {
						String[] pieces = line.split(":", 2);
						editor4.putString("ColEmail2", (pieces[1]));

					}

					// Collection Password Sarters
					if (line.startsWith("smpa:")) {
						String[] pieces = line.split(":", 2);
						editor4.putString("ColPass2", (pieces[1]));

					}

					// This is the Username
					if (line.startsWith("name:")) {
						String[] pieces = line.split(":", 2);
						String nameu = pieces[1].replace(" ", "");
						
						editor4.putString("Username", (nameu));
					}

					// This is the Account Number
					if (line.startsWith("acco:")) {
						String[] pieces = line.split(":", 2);
						editor4.putString("AccNum", (pieces[1]));
					}

					// This is the Account Name
					if (line.startsWith("acna:")) {
						String[] pieces = line.split(":", 2);
						editor4.putString("AccName", (pieces[1]));
					}

					editor4.commit();
					// Only the key is logged, the values hold passwords
					System.out.println("Line : " + line.split(":")[0]);
				}
				br.close();
			} catch (Exception e) {
				// The file stays, so that a failed import can be run again
				lin1.setBackgroundColor(Color.RED);
				return;
			}

			File delfilef = new File(delfile);
			delfilef.delete();

		} else {
			// Reached when an earlier import already stored ColEmail1; the file is neither read
			// nor deleted.
			System.out.println("The Settings Have Been Imported");
		}
	}

	public void clear_emaildata() {
		// Only shows a short toast; no stored data is changed.
		Toast.makeText(MainActivity.this, "Testing Function", Toast.LENGTH_SHORT).show();

	}

	public void checksec() {
		String[] PERMISSIONS = { android.Manifest.permission.CAMERA,
				android.Manifest.permission.INTERNET,
				android.Manifest.permission.READ_CONTACTS,
				android.Manifest.permission.READ_PHONE_STATE,
				android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.READ_EXTERNAL_STORAGE

		};
		// Only permissions not yet granted are collected, so when all are granted no dialog
		// appears.
		List<String> permissionsNeeded = new ArrayList<String>();

		for (int i = 0; i < PERMISSIONS.length; i++) {
			String permission = PERMISSIONS[i];
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				permissionsNeeded.add(permission);
			}
		}

		if (!permissionsNeeded.isEmpty()) {
			// Request code 1 is the value onRequestPermissionsResult matches.
			ActivityCompat.requestPermissions(
					this,
					permissionsNeeded.toArray(new String[permissionsNeeded
							.size()]), 1);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1: {
			// grantResults holds one entry per requested permission, so this branch reads an entry
			// only when a single permission was asked for.
			if (grantResults.length == 1) {
				int perm = grantResults[0];
			}
		}
		}
	}
}
