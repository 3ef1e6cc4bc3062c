/*
 * Shows the main job list and brings new jobs in from mail. On create and on every resume it loads
 * the mail credentials, resets the per-question preference slots, imports any .wkw job files
 * waiting in the attachments folder, then rebuilds the screen with one button per stored job. The
 * download button starts DownloadEmail, which fetches attachments in the background into the
 * attachments folder, unzips the .zip files there on the UI thread and runs the same import pass.
 * Importing writes each job into three local databases through the shared AttachmentHandler, whose
 * question count is also passed on when a job button opens a details page.
 */
package com.qualelix.idms_application;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ww_mainpage extends Activity {

	// Strings
	String SendEmail; 
	String SendPass;
	/**
	 * Set by setprefs from the Email preferences; the literal No-Data means the key was absent,
	 * and for ColEmail it stops the download.
	 */
	String ColEmail; 
	String ColPass;
	String field1; 
	String field2;
	String field3;
	/**
	 * Row id of the last clicked job as text; it is written both to the rowid extra and to the
	 * csjobno preference.
	 */
	String passedjobnumber;
	String vehregupper;
	String field7;
	String jobtype = "";
	String appfield0;
	String appfield1;
	String fieldshortname;
	
	/**
	 * Number of rows in the first database at the last initialsetup, counted whether or not each
	 * row got a button.
	 */
	int g;
	int maildepth;

	// Dates
	String currentdate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar
			.getInstance().getTime()); // Datestamp
	String currentime = new SimpleDateFormat("HHmm").format(Calendar
			.getInstance().getTime()); // Timestamp

	// Files
	File dir1 = new File(Environment.getExternalStorageDirectory(),
			"/attachments/");
	/**
	 * A job counts as already received when New_Jobs/<name>/<name> exists; this class only reads
	 * that folder.
	 */
	File dir2 = new File(Environment.getExternalStorageDirectory(),
			"/New_Jobs/");

	// Objects
	Button connectbutton; 
	/**
	 * One receiver and one handler serve the whole activity; the fields of ah hold only the most
	 * recently imported job, and its qnumber is what every job button passes on as qcount.
	 */
	EmailAttachmentReceiver email = new EmailAttachmentReceiver();
	AttachmentHandler ah = new AttachmentHandler();
	/**
	 * Two instances of the same inner class, neither with state of its own; uv serves onCreate and
	 * imports, uv2 serves onResume.
	 */
	updateview uv = new updateview();
	updateview uv2 = new updateview();
	/**
	 * Database helpers built with the activity as context; each use opens and closes them around
	 * its own work.
	 */
	DBAdapter1 db1 = new DBAdapter1(this);
	DBAdapter2 db2 = new DBAdapter2(this);
	DBColSurv db3 = new DBColSurv(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android rejects it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ww_mainpage);
		// With portrait fixed, rotating the device does not recreate the activity and rebuild the
		// list.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Force
																			// Portrait
		setprefs();
		// Pending .wkw files are imported before the list is built, so the list that follows
		// includes them.
		checkattachments();
		uv.initialsetup();
		System.out.println("QCount : "+ah.qnumber);
		// A policy built with no detections set replaces the VM policy in force, so no VM
		// violations are flagged from here on.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());

	}

	@Override
	protected void onResume() {
		super.onResume();

		// onResume also runs right after onCreate, so on first start the list is built twice;
		// clearing the layout first keeps each job from showing two buttons.
		LinearLayout linLayout = (LinearLayout) findViewById(R.id.ww_mainpage_mainview);
		linLayout.removeAllViews(); // Rebuild Screen
		// Re-reading the preferences picks up credentials saved elsewhere while this screen was
		// paused.
		setprefs();
		checkattachments();
		uv2.initialsetup();
	}

	public void ww_mainpage_exitapplication_click(View v) {
		// Ends the whole process at once, not just this activity, so no further lifecycle
		// callbacks run.
		System.exit(0); // Exit Application
	}

	public void ww_mainpage_downloadmail_click(View v) {
		// Only shows a toast about connectivity; the download still goes ahead with no network.
		checkconnection(); // Check network connection
		// No-Data is the default setprefs uses when the ColEmail key is missing.
		if(ColEmail.equals("No-Data")){
			Toast.makeText(getApplicationContext(),"Please contact IT as your CFG file is missing",
					Toast.LENGTH_LONG).show();
		}else  {
		
			connectbutton = (Button) findViewById(R.id.ww_mainpage_downloadmail_button);
			connectbutton.setEnabled(false); // Disable button
			System.out.println("Downloading Email"); // Download Email
			// The AsyncTask returns at once; the import that follows the download runs later, in
			// onPostExecute.
			new DownloadEmail().execute(); // Call Async Task
			// This pass sees only files already in the folder; freshly downloaded ones are
			// imported by onPostExecute.
			checkattachments(); // Check Jobs
			connectbutton.setEnabled(true); // Enable Button
		}

	}

	/**
	 * Adds one job button for row row_id. It reads that row from the second database to get the
	 * APP job number, labels the button type, reference, registration and then either that number
	 * or the trimmed vehicle type, and adds it only for Progress 0 to 3. Any exception is printed
	 * and that button is skipped.
	 */
	public void addbutton(final int row_id, String jobref, String vehreg, String vehtype,
			int Progress, final String jobtype, String aref) {
		try {
			db2.open(); // Open local database
			// The row id from the first database is used to look up the second, so both need
			// matching row ids for the label to fit the job.
			Cursor Details = db2.getContact(row_id); // Get data from
														// database
			LinearLayout layout = (LinearLayout) findViewById(R.id.ww_mainpage_mainview); // Create
																							// Layout
			final Button dynbutton = new Button(this); // Create button
			dynbutton.setLayoutParams(new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT));
			dynbutton.setBackgroundResource(R.drawable.roundedgrey); // Background
																		// of
																		// button
																		// set
																		// to
																		// round
																		// grey
			try {
				// toUpperCase throws only when vehreg is null, and then vehregupper is null too.
				vehregupper = vehreg.toUpperCase(); // Get Veh Reg Upper case
			} catch (Exception e) {
				vehregupper = vehreg; // If exception just get Veh Reg Reg
			}
			if (jobtype.equals("APP")) {

				String jobnumber = "";
				try {
					 // Column 3 is read as text with a colon and then a comma, e.g. "PO:12345,A"
					 // splits to "PO" and "12345,A", then to "12345"; any other shape leaves
					 // jobnumber empty.
					 String ZenPo = Details.getString(3);
					 String[] parts = ZenPo.split(":");
					 parts = parts[1].split(",");
					 jobnumber = parts[0]; // Get job number
	
			} catch (Exception e) {
				
	
			}
				dynbutton.setText(jobtype + " - " + jobref + " - " + vehreg
						+ " - " + jobnumber);	// Set text of button	
			} else {
				// A null vehtype throws here, and the outer catch then skips the button.
				dynbutton.setText(jobtype + " - " + jobref + " - " + vehreg
						+ " - " + vehtype.trim()); // Set text of button	
			}
			// Cursor and database are closed before the listener is set, so the click handler
			// relies only on the captured row_id and jobtype.
			Details.close();
			db2.close();
			dynbutton.setGravity(Gravity.CENTER_HORIZONTAL); // Set Text
																// Position
			switch (Progress) // Add button only for progress values 0 to 3
			{
			// Progress 0 to 3 adds the button; any other value leaves it built but never placed in
			// the layout.
			case 0:
				layout.addView(dynbutton);
				break;
			case 1:
				layout.addView(dynbutton);
				break;
			case 2:
				layout.addView(dynbutton);
				break;
			case 3:
				layout.addView(dynbutton);
				break;
			default:
				break;
			}

			
			// If button clicked build intent, put row_id in the intent
			// and start the
			// new details page
			dynbutton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// APP jobs open the QA details page, all other types the general one; both get
					// the row id as text and the handler's question count.
					if (jobtype.equals("APP")) {
						Intent intent = new Intent(view.getContext(),
								ww_jobdetails_qa.class);
						passedjobnumber = String.valueOf(row_id);
						intent.putExtra("rowid", passedjobnumber);
						intent.putExtra("qcount", ah.qnumber);
						// commit writes synchronously, so csjobno is stored before the next page
						// starts and can be read there at once.
						SharedPreferences jobnumber = getSharedPreferences(
								"Collection", MODE_PRIVATE);
						SharedPreferences.Editor jobnumber2 = jobnumber.edit();
						jobnumber2.putString("csjobno", passedjobnumber);
						jobnumber2.commit();
						startActivity(intent);
					} else {
						Intent intent = new Intent(view.getContext(),
								ww_jobdetails.class);
						passedjobnumber = String.valueOf(row_id);
						intent.putExtra("rowid", passedjobnumber);
						intent.putExtra("qcount", ah.qnumber);
						SharedPreferences jobnumber = getSharedPreferences(
								"Collection", MODE_PRIVATE);
						SharedPreferences.Editor jobnumber2 = jobnumber.edit();
						jobnumber2.putString("csjobno", passedjobnumber);
						jobnumber2.commit();
						startActivity(intent);
					}
				}

			});

		} catch (Exception E) {
			E.printStackTrace();
		}

	}

/**
 * isConnectedOrConnecting counts any active network, not only Wi-Fi; the result only picks which
 * of two toasts is shown.
 */
public void checkconnection(){
	ConnectivityManager connMgr = (ConnectivityManager)
	getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	// No active network gives null, which counts as not connected.
	boolean isWifiConn = networkInfo != null && networkInfo.isConnectedOrConnecting();
	if(String.valueOf(isWifiConn)=="false"){
		Toast.makeText(getApplicationContext(),
				"Your Internet Connection is Currently Unavailable", Toast.LENGTH_SHORT).show();
	}else{
		
		Toast.makeText(getApplicationContext(),
				"Checking for Jobs, please be patient", Toast.LENGTH_SHORT).show();
	}	
}
	
	/**
	 * Children are deleted depth-first so each directory is already empty when its own delete
	 * runs; a plain file is deleted directly.
	 */
	public void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				DeleteRecursive(child);
		fileOrDirectory.delete();
	}

	// Unzip
	private static final int BUFFER_SIZE = 8192;

	/**
	 * Extracts every entry of the zip into outputFolder, creating folders as needed and
	 * overwriting files already there. A failure is printed and thrown on to the caller, and a
	 * partly written entry is removed, so a partial extraction is not taken for a complete one.
	 */
	public static void unzip(String pathToZipFile, String outputFolder)
			throws IOException {
		// One buffer is reused for every entry.
		byte[] buffer = new byte[BUFFER_SIZE];

		try {

			// The trailing slash lets entry names be appended directly, e.g. "/x/attachments" and
			// "a.wkw" give "/x/attachments/a.wkw".
			if (!outputFolder.endsWith("/"))
				outputFolder += "/";
			// Create output directory if it does not exist.
			File file = new File(outputFolder);
			if (!file.isDirectory())
				file.mkdirs();
			// Every entry's canonical path must start with this prefix; the appended separator
			// keeps a sibling such as attachments2 from matching attachments.
			String basePath = file.getCanonicalPath() + File.separator;

			// Open the zip archive for reading
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(pathToZipFile), BUFFER_SIZE));
			try {
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {
					String path = outputFolder + ze.getName();
					file = new File(path);
					// An entry such as "../a.wkw" resolves above the base and is skipped, so no
					// entry is written outside outputFolder.
					if (!file.getCanonicalPath().startsWith(basePath)) {
						System.out.println("Skipping zip entry outside output folder : " + ze.getName());
						continue;
					}

					if (ze.isDirectory()) {
						if (!file.isDirectory())
							file.mkdirs();
					} else {
						File parentFolder = file.getParentFile();
						if (parentFolder != null && !parentFolder.isDirectory())
							parentFolder.mkdirs();

						// false truncates an existing file, so unpacking the same zip again
						// overwrites earlier output.
						FileOutputStream fout = new FileOutputStream(file,
								false);
						BufferedOutputStream bos = new BufferedOutputStream(
								fout, BUFFER_SIZE);
						try {
							int size = 0;
							// read returns -1 at the end of the current entry, not of the whole
							// archive.
							while ((size = zin.read(buffer, 0,
									buffer.length)) != -1) {
								bos.write(buffer, 0, size);
							}
							zin.closeEntry();
						} catch (IOException e) {
							// A partly written entry is removed, so that it is not imported as a job
							file.delete();
							throw e;
						} finally {
							// The finally closes the output on both success and failure.
							bos.flush();
							bos.close();
						}
					}
				}
			} finally {
				// Closing the zip stream also closes the buffered and file streams beneath it.
				zin.close();
			}

		} catch (Exception e) {
			// The exception is rethrown after printing, so the caller decides what happens to the
			// zip.
			System.out.println("Unzip Exception : " + e);
			throw e;
		}

	}

	/**
	 * Imports each .wkw file in the attachments folder unless New_Jobs already holds it, in which
	 * case the attachments copy is deleted. A missing folder gives a null array whose
	 * NullPointerException is caught and printed, as is any failure in importfile, which also ends
	 * the rest of the pass.
	 */
	private void checkattachments() {
		// Populate Files
		String datapath = dir1.toString();
		File directory = new File(datapath);
		File[] files = directory.listFiles();
		try {
			Log.d("Files", "Size: " + files.length);
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().endsWith(".wkw")) {
					// For a file x.wkw the checked path is New_Jobs/x.wkw/x.wkw.
					File test = new File(dir2 + "/" + files[i].getName() + "/"
							+ files[i].getName());
					System.out.println(test);
					boolean exists = test.exists();
					if (exists) {
						Toast.makeText(
								this,
								"Duplicate Job : " + files[i].getName()
										+ " Received", Toast.LENGTH_SHORT)
								.show();
						System.out.println("The file Already Exists");
						// Duplicates are deleted without import, so the first received copy of a
						// job is the one kept.
						File dup = new File(datapath + "/" + files[i].getName());
						dup.delete();
					} else {
						System.out.println("The File Doesn't Exist");
						importfile(files[i].getName());
						// The list is rebuilt after each import, not once at the end of the pass.
						uv.viewupdate();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Import job into the database and related tables
	public void importfile(String jobnumber) {
		// importdata fills the handler's fields that the three inserts below read, so it has to
		// run first.
		ah.importdata(jobnumber);
		db1.open();
		
		// Literal "0" values take the places of field2 to field4, field42 and field48, and the
		// activity's creation date and time joined by '+' take the place of field15.
		db1.insertContact(ah.field1,	"0",		"0",		"0",		ah.field5,		ah.field6,	
				ah.field7, 	ah.field8,		ah.field9,		ah.field10,		ah.field11,		ah.field12,	
				ah.field13,	ah.field14,		currentdate+"+"+currentime, ah.field16,	ah.field17,	
				ah.field18,	ah.field19, 	ah.field20,		ah.field21,		ah.field22,		ah.field23,	
				ah.field24,	ah.field25,		ah.field26,	ah.field27,		ah.field28,		ah.field29,	
				ah.field30,	ah.field31,		ah.field32,		ah.field33,		ah.field34,		ah.field35,		
				ah.field36,	ah.field37,		ah.field38, 	ah.field39,		ah.field40,		ah.field41,		
				"0",		ah.field43, 	ah.field44,		ah.field45,		ah.field46,		ah.field47,
				"0"

		);
		
		db1.close();
		

		db2.open();
		
		// The detail row carries 29 handler values and an empty last value.
		db2.insertContact(ah.field_details0,	ah.field_details1,	ah.field_details2,	ah.field_details3,	ah.field_details4,	ah.field_details5,
							ah.field_details6,		ah.field_details7,	ah.field_details8,	ah.field_details9,	ah.field_details10,	ah.field_details11,
							ah.field_details12,	ah.field_details13,	ah.field_details14,	ah.field_details15,	ah.field_details16,	ah.field_details17,
							ah.field_details18,	ah.field_details19,	ah.field_details20,	ah.field_details21,	ah.field_details22,	ah.field_details23,
							ah.field_details24,	ah.field_details25,	ah.field_details26,	ah.field_details27,	ah.field_details28,
							""
		);	
		db2.close();

		db3.open();
		

		db3.open();
		// The third row stores field_details1, the question count as text and 126 pairs, csq then
		// cs for each index from 0 to 125.
		db3.insertContact(ah.field_details1,
				
				
								String.valueOf(ah.qnumber),
								
									ah.csq.get(0),ah.cs.get(0),
									ah.csq.get(1),ah.cs.get(1),
									ah.csq.get(2),ah.cs.get(2),
									ah.csq.get(3),ah.cs.get(3),
									ah.csq.get(4),ah.cs.get(4),
									ah.csq.get(5),ah.cs.get(5),
									ah.csq.get(6),ah.cs.get(6),
									ah.csq.get(7),ah.cs.get(7),
									ah.csq.get(8),ah.cs.get(8),
									ah.csq.get(9),ah.cs.get(9),
									ah.csq.get(10),ah.cs.get(10),
									ah.csq.get(11),ah.cs.get(11),
									ah.csq.get(12),ah.cs.get(12),
									ah.csq.get(13),ah.cs.get(13),
									ah.csq.get(14),ah.cs.get(14),
									ah.csq.get(15),ah.cs.get(15),
									ah.csq.get(16),ah.cs.get(16),
									ah.csq.get(17),ah.cs.get(17),
									ah.csq.get(18),ah.cs.get(18),
									ah.csq.get(19),ah.cs.get(19),
									ah.csq.get(20),ah.cs.get(20),
									ah.csq.get(21),ah.cs.get(21),
									ah.csq.get(22),ah.cs.get(22),
									ah.csq.get(23),ah.cs.get(23),
									ah.csq.get(24),ah.cs.get(24),
									ah.csq.get(25),ah.cs.get(25),
									ah.csq.get(26),ah.cs.get(26),
									ah.csq.get(27),ah.cs.get(27),
									ah.csq.get(28),ah.cs.get(28),
									ah.csq.get(29),ah.cs.get(29),
									ah.csq.get(30),ah.cs.get(30),
									ah.csq.get(31),ah.cs.get(31),
									ah.csq.get(32),ah.cs.get(32),
									ah.csq.get(33),ah.cs.get(33),
									ah.csq.get(34),ah.cs.get(34),
									ah.csq.get(35),ah.cs.get(35),
									ah.csq.get(36),ah.cs.get(36),
									ah.csq.get(37),ah.cs.get(37),
									ah.csq.get(38),ah.cs.get(38),
									ah.csq.get(39),ah.cs.get(39),
									ah.csq.get(40),ah.cs.get(40),
									ah.csq.get(41),ah.cs.get(41),
									ah.csq.get(42),ah.cs.get(42),
									ah.csq.get(43),ah.cs.get(43),
									ah.csq.get(44),ah.cs.get(44),
									ah.csq.get(45),ah.cs.get(45),
									ah.csq.get(46),ah.cs.get(46),
									ah.csq.get(47),ah.cs.get(47),
									ah.csq.get(48),ah.cs.get(48),
									ah.csq.get(49),ah.cs.get(49),
									ah.csq.get(50),ah.cs.get(50),
									ah.csq.get(51),ah.cs.get(51),
									ah.csq.get(52),ah.cs.get(52),
									ah.csq.get(53),ah.cs.get(53),
									ah.csq.get(54),ah.cs.get(54),
									ah.csq.get(55),ah.cs.get(55),
									ah.csq.get(56),ah.cs.get(56),
									ah.csq.get(57),ah.cs.get(57),
									ah.csq.get(58),ah.cs.get(58),
									ah.csq.get(59),ah.cs.get(59),
									ah.csq.get(60),ah.cs.get(60),
									ah.csq.get(61),ah.cs.get(61),
									ah.csq.get(62),ah.cs.get(62),
									ah.csq.get(63),ah.cs.get(63),
									ah.csq.get(64),ah.cs.get(64),
									ah.csq.get(65),ah.cs.get(65),
									ah.csq.get(66),ah.cs.get(66),
									ah.csq.get(67),ah.cs.get(67),
									ah.csq.get(68),ah.cs.get(68),
									ah.csq.get(69),ah.cs.get(69),
									ah.csq.get(70),ah.cs.get(70),
									ah.csq.get(71),ah.cs.get(71),
									ah.csq.get(72),ah.cs.get(72),
									ah.csq.get(73),ah.cs.get(73),
									ah.csq.get(74),ah.cs.get(74),
									ah.csq.get(75),ah.cs.get(75),
									ah.csq.get(76),ah.cs.get(76),
									ah.csq.get(77),ah.cs.get(77),
									ah.csq.get(78),ah.cs.get(78),
									ah.csq.get(79),ah.cs.get(79),
									ah.csq.get(80),ah.cs.get(80),
									ah.csq.get(81),ah.cs.get(81),
									ah.csq.get(82),ah.cs.get(82),
									ah.csq.get(83),ah.cs.get(83),
									ah.csq.get(84),ah.cs.get(84),
									ah.csq.get(85),ah.cs.get(85),
									ah.csq.get(86),ah.cs.get(86),
									ah.csq.get(87),ah.cs.get(87),
									ah.csq.get(88),ah.cs.get(88),
									ah.csq.get(89),ah.cs.get(89),
									ah.csq.get(90),ah.cs.get(90),
									ah.csq.get(91),ah.cs.get(91),
									ah.csq.get(92),ah.cs.get(92),
									ah.csq.get(93),ah.cs.get(93),
									ah.csq.get(94),ah.cs.get(94),
									ah.csq.get(95),ah.cs.get(95),
									ah.csq.get(96),ah.cs.get(96),
									ah.csq.get(97),ah.cs.get(97),
									ah.csq.get(98),ah.cs.get(98),
									ah.csq.get(99),ah.cs.get(99),
									ah.csq.get(100),ah.cs.get(100),
									ah.csq.get(101),ah.cs.get(101),
									ah.csq.get(102),ah.cs.get(102),
									ah.csq.get(103),ah.cs.get(103),
									ah.csq.get(104),ah.cs.get(104),
									ah.csq.get(105),ah.cs.get(105),
									ah.csq.get(106),ah.cs.get(106),
									ah.csq.get(107),ah.cs.get(107),
									ah.csq.get(108),ah.cs.get(108),
									ah.csq.get(109),ah.cs.get(109),
									ah.csq.get(110),ah.cs.get(110),
									ah.csq.get(111),ah.cs.get(111),
									ah.csq.get(112),ah.cs.get(112),
									ah.csq.get(113),ah.cs.get(113),
									ah.csq.get(114),ah.cs.get(114),
									ah.csq.get(115),ah.cs.get(115),
									ah.csq.get(116),ah.cs.get(116),
									ah.csq.get(117),ah.cs.get(117),
									ah.csq.get(118),ah.cs.get(118),
									ah.csq.get(119),ah.cs.get(119),
									ah.csq.get(120),ah.cs.get(120),
									ah.csq.get(121),ah.cs.get(121),
									ah.csq.get(122),ah.cs.get(122),
									ah.csq.get(123),ah.cs.get(123),
									ah.csq.get(124),ah.cs.get(124),
									ah.csq.get(125),ah.cs.get(125)
					);
		
		db3.close();
	}

	// Set All Preferences
	public void setprefs() {
		// Reads the four mail settings from the Email file and resets keys cs0 to cs149 in
		// Collection and Collection_Numbers, and csq0 to csq149 in Collection_Questions, to
		// NO-DATA.
		SharedPreferences jobnumberref = getSharedPreferences("Collection", MODE_PRIVATE);
		SharedPreferences.Editor jobnumberref2 = jobnumberref.edit();
		SharedPreferences jobnumberref_questions = getSharedPreferences(
				"Collection_Questions", MODE_PRIVATE);
		SharedPreferences.Editor jobnumberref_questions2 = jobnumberref_questions
				.edit();
		SharedPreferences jobnumberref_numbers = getSharedPreferences(
				"Collection_Numbers", MODE_PRIVATE);
		SharedPreferences.Editor jobnumberref_numbers2 = jobnumberref_numbers
				.edit();
		SharedPreferences network = getSharedPreferences("Email", MODE_PRIVATE);
		SharedPreferences.Editor networkedit = network.edit();
		// Each getString falls back to No-Data when its key is absent; the download click checks
		// that value only for ColEmail.
		ColEmail = network.getString("ColEmail", "No-Data"); // Get Collection
																// Email
		ColPass = network.getString("ColPass", "No-Data"); // Get Collection
															// Email Password
		SendEmail = network.getString("SendEmail", "No-Data");
		SendPass = network.getString("SendPass", "No-Data");

		// Each pass commits, so after the loop all 150 keys in each of the three files hold
		// NO-DATA; this runs on every create and every resume.
		for (int i = 0; i < 150; i++) {
			String cs = "cs" + i;
			String csq = "csq" + i;
			jobnumberref2.putString(cs, "NO-DATA");
			jobnumberref_questions2.putString(csq, "NO-DATA");
			jobnumberref_numbers2.putString(cs, "NO-DATA");
			jobnumberref2.commit();
			jobnumberref_questions2.commit();
			jobnumberref_numbers2.commit();
			networkedit.commit();
		}
	}

	/**
	 * doInBackground runs off the UI thread and does only the network download; onPostExecute runs
	 * on the UI thread, which is why the toasts, unzipping and import happen there.
	 */
	private class DownloadEmail extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... strings) {
			System.out.println("Col Email : " + ColEmail);
			// The save folder is set on the shared receiver before each download.
			email.setSaveDirectory(dir1.toString()); // Set destination
			// Nothing is returned; the post step finds the downloaded files by listing the folder.
			email.downloadEmailAttachments(ColEmail, ColPass); // Download
																// Attachments
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			String datapath = dir1.toString();
			File directory = new File(datapath);
			File[] files = directory.listFiles(); // Job Directory
			// With no readable attachments folder there is nothing to unzip.
			for (int i = 0; files != null && i < files.length; i++) {
				// Only .zip files are unpacked here; .wkw files, whether from a zip or straight
				// from mail, are picked up by checkattachments.
				if (files[i].getName().endsWith(".zip")) {
					try {
						Toast.makeText(getApplicationContext(),
								"Unzipping and Preparing Jobs",
								Toast.LENGTH_SHORT).show();
						// Unpacks into the same attachments folder, so the extracted .wkw files
						// sit beside the zip.
						unzip(files[i].getAbsolutePath(), datapath);
					} catch (Exception e2) {
						e2.printStackTrace();
						// A zip that could not be unpacked stays, and its jobs with it.
						Toast.makeText(getApplicationContext(), "Could not unzip " + files[i].getName(),
								Toast.LENGTH_LONG).show();
						continue;
					}
					// The zip is deleted once it has been unpacked.
					File dup = new File(datapath + "/" + files[i].getName());
					dup.delete();
				}
			}
			// Runs once after all zips are handled, importing and listing whatever .wkw files are
			// now present.
			checkattachments(); // Check and Import Jobs
		}
	}

	/**
	 * Rebuilds the job list from every row of the first database. Both methods read column 0 as
	 * the row id, 2 as progress and 5 as type, and split columns 7, 8 and 9 on '+'; they differ in
	 * which rows they pass to addbutton.
	 */
	public class updateview {
		public void viewupdate() {
			// Unlike initialsetup, viewupdate also re-enables the download button.
			connectbutton = (Button) findViewById(R.id.ww_mainpage_downloadmail_button);
			connectbutton.setEnabled(true); // Enable Button
			LinearLayout linLayout = (LinearLayout) findViewById(R.id.ww_mainpage_mainview);
			linLayout.removeAllViews(); // Rebuild Screen
			db1.open();
			Cursor Details = db1.getallContacts(); // Get all contacts

			if (Details.moveToFirst()) {
				do {
					// Index 1 is read without a guard, so column 7 has to contain '+'; e.g. "A+B"
					// gives "B", while a value without '+' throws out of the whole rebuild.
					String[] ProductItem = Details.getString(7).split("\\+"); // Split
																				// data
																				// from
																				// original
																				// status
																				// update
					String field7part1 = ProductItem[1];

					String[] Veh_Details2 = Details.getString(8).split("\\+"); // Split
																				// data
																				// from
																				// original
																				// status
																				// update
					try {
						// A column 8 without '+' splits to one element, index 1 throws, and the
						// whole value is used instead.
						fieldshortname = Veh_Details2[1];
					} catch (Exception e) {
						fieldshortname = Details.getString(8);
					}
					;

					String[] Veh_Details1 = Details.getString(9).split("\\+"); // Split
																				// data
																				// from
																				// original
																				// status
																				// update
					String field7part2;
					try {
						field7part2 = Veh_Details1[1];
					} catch (Exception e) {
						field7part2 = Details.getString(9);
					}

					// The type picks the label: APP rows pass columns 6 and 1, every other type
					// passes the parsed parts of 7, 8 and 9.
					String type = Details.getString(5);

					field1 = Details.getString(0);
					field2 = Details.getString(8);
					field3 = Details.getString(2);
					field7 = Details.getString(9);
					appfield0 = Details.getString(6);
					appfield1 = Details.getString(1);

					if (type.equals("APP")) {
						// Progress is parsed from text and any non-number throws
						// NumberFormatException; rows are not filtered here, since addbutton drops
						// progress outside 0 to 3.
						addbutton(Integer.parseInt(field1), appfield0,
								appfield1, "", Integer.parseInt(field3),
								Details.getString(5),Details.getString(6));
					} else if (type.equals("Qa")) {
						addbutton(Integer.parseInt(field1), field7part1,
								fieldshortname, field7part2,
								Integer.parseInt(field3),
								Details.getString(5),Details.getString(6));
					} else if(type.equals("Training Record")){
						addbutton(Integer.parseInt(field1), field7part1,
								fieldshortname, field7part2,
								Integer.parseInt(field3),
								Details.getString(5),Details.getString(6));
					}else {
						addbutton(Integer.parseInt(field1), field7part1,
								fieldshortname, field7part2,
								Integer.parseInt(field3),
								Details.getString(5),Details.getString(6));
					}
				} while (Details.moveToNext());
			}
			Details.close();
			db1.close();
		
		}

		/**
		 * Unlike viewupdate, a row is passed on only for type APP, Qa, Training Record or Sur with
		 * progress 0 to 3; any other type is left off the list, and the download button is not
		 * touched.
		 */
		public void initialsetup() {

			LinearLayout linLayout = (LinearLayout) findViewById(R.id.ww_mainpage_mainview);
			linLayout.removeAllViews(); // Rebuild Screen
			db1.open();
			Cursor Details = db1.getallContacts(); // Get all entries of
													// database
			if (Details.moveToFirst()) {
				do {
					// Same rule as in viewupdate: column 7 must hold '+', and its second part
					// becomes the reference on the button.
					String[] ProductItem = Details.getString(7).split("\\+"); // Split
																				// Data
																				// from
																				// database
					String field7part1 = ProductItem[1]; // Second part of the
														// split value

					String[] Veh_Details = Details.getString(8).split("\\+"); // Split
																				// Data
																				// from
																				// database
					try {
						fieldshortname = Veh_Details[1];
					} catch (Exception e) {
						fieldshortname = Details.getString(8);
					}

					String[] Veh_Details0 = Details.getString(9).split("\\+"); // Split
																				// Data
																				// from
																				// database
					String field7part2;
					try {
						field7part2 = Veh_Details0[1];
					} catch (Exception e) {
						field7part2 = Details.getString(9);
					}

					String type = Details.getString(5);

					field1 = Details.getString(0);
					field2 = Details.getString(8);
					field3 = Details.getString(2);
					field7 = Details.getString(9);
					appfield0 = Details.getString(6);
					appfield1 = Details.getString(1);
					
				

					// Progress comes from column 2; e.g. 3 is shown, while 4 or -1 is skipped
					// before addbutton is reached.
					if (Integer.parseInt(field3) >= 0
							&& Integer.parseInt(field3) < 4 && type.equals("APP")) {
						addbutton(Integer.parseInt(field1), appfield0,
								appfield1, "", Integer.parseInt(field3),
								Details.getString(5),Details.getString(6));
					} else if (Integer.parseInt(field3) >= 0
							&& Integer.parseInt(field3) < 4 && type.equals("Qa")) {
						addbutton(Integer.parseInt(field1), field7part1,
								fieldshortname, field7part2,
								Integer.parseInt(field3),
								Details.getString(5),Details.getString(6));
					}else if (Integer.parseInt(field3) >= 0
							&& Integer.parseInt(field3) < 4 && type.equals("Training Record")) {
						addbutton(Integer.parseInt(field1), field7part1,
								fieldshortname, field7part2,
								Integer.parseInt(field3),
								Details.getString(5),Details.getString(6));
					}else if (Integer.parseInt(field3) >= 0
							&& Integer.parseInt(field3) < 4 && type.equals("Sur")) {
						addbutton(Integer.parseInt(field1), field7part1,
								fieldshortname, field7part2,
								Integer.parseInt(field3),
								Details.getString(5),Details.getString(6));
					}
					

				} while (Details.moveToNext());
			
			}
			// Counts every row, including those left off the list.
			g = Details.getCount(); // Update Contact Count
			Details.close();
			db1.close();
		}
	}
}
