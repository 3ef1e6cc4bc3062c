/*
 * Shows one job's details at the QA stage and lets the user close it, take photos, send a typed
 * message, reject it or return to the main page. onCreate and onResume load the job's rows from
 * three databases into string fields through the DisplayContact methods, and setdetails then
 * splits those strings into on-screen labels. A photo goes confirm dialog, camera_check, camera,
 * then onActivityResult, which records the photo and mail row, raises the MailDepth preference and
 * hands the file to GMAILsendmail. That task runs on a background thread, reads activity fields
 * set beforehand (SendEmail, SendPass, mailreceipt) and, back on the UI thread, marks the mail
 * row, lowers MailDepth and ends the process after a timesheet.
 */
package com.qualelix.idms_application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ww_jobdetails_qa extends Activity
{
	/* Database Connections */
	DBAdapter1 db1 = new DBAdapter1(this);
	/**
	 * With db1, each adapter is opened and closed around every single use, and all three are
	 * queried with the same row id taken from the intent.
	 */
	DBAdapter2 db2 = new DBAdapter2(this);
	DBColSurv db3 = new DBColSurv(this);
	DBEmail dbEmail = new DBEmail(this);
	/**
	 * Row count of the email table, refreshed by getemailCount and writedb and passed as the
	 * fourth task argument of a photo send.
	 */
	int emailCount;
	
	/* Activity Id numbers */
	static int TAKE_PHOTO = 1;	

	/* Text Assignment Variables */
	String jobno = "";
	/**
	 * Full path of the file the camera is told to write, reused as the attachment path.
	 */
	String myfilelocation;
	String myfilename;

	/* File Saving */
	File dir = new File(Environment.getExternalStorageDirectory(), "/New_Jobs/");
	/**
	 * Per-job folder New_Jobs/<jobno>.wkw on external storage that holds the photos.
	 */
	String workdirectory;
	
	/* Email Details */
	String mailreceipt = "",emailaddress = "";
	/**
	 * Built as jobno followed by the photo number and ".jpg"; serves as mail subject and
	 * attachment name.
	 */
	String photoname;
	/**
	 * Mail body of the latest send: "External Photo" for photos, a timesheet line on close, or
	 * typed text for messages.
	 */
	String bodytext;
	
	/* Row Definition */
	int row;
	
	/* Job Details */
	String SendEmail;
	String SendPass;
	/**
	 * Hold columns 0 to 27 of the db2 row in order; field_details0 is parsed as the id for
	 * getphotono and field_details3 carries the packed time, date, interview and address text.
	 */
	String field_details0,field_details1,field_details2,field_details3,field_details4,field_details5,field_details6,field_details7,field_details8,field_details9;
	String field_details10,field_details11,field_details12,field_details13,field_details14,field_details15,field_details16,field_details17,field_details18,field_details19;
	String field_details20,field_details21,field_details22,field_details23,field_details24,field_details25,field_details26,field_details27 = "",field17 = "",field54 = "";
	/**
	 * Hold columns 0 to 45 of the db1 row; field2 is the job number used in subjects and extras,
	 * field3 the opened flag and field14 the username.
	 */
	String field1,field2,field3,field4,field5,field6,field7,field8,field9,field10;
	String field11,field12,field13,field14,field15,field16,field18,field19,field20;
	String field21,field22,field23,field24,field25,field26,field27,field28,field29,field30;
	String field31,field32,field33,field34,field35,field36,field37,field38,field39,field40;
	String field41,field42,field43,field44,field45,field46;
	/**
	 * Columns 0 to 5 of the survey row; dc3_2 decides whether the QA button closes the job or
	 * opens the survey.
	 */
	String dc3_0,dc3_1,dc3_2,dc3_3,dc3_4,dc3_5;
	String passed;
	int qcount;
	String emaillocation;
	String emailbodytext;
	String outputaddress = "";
	/**
	 * Date and time are captured when the activity is created, and again when a job is closed.
	 */
	String currentdate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
	String currentime = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());
	int reject;
	
	/* Number of photos */
	int photos = 1;
	
	/* Mail queue depth */
	int maildepth = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws, so the title bar
		// is removed first.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ww_jobdetails_qa);
		// The "rowid" extra arrives as a string; a missing extra or non-numeric text throws here
		// and the screen does not open.
		row = Integer.parseInt(getIntent().getExtras().getString("rowid"));
		// getdetails must fill the fields before setdetails splits them.
		getdetails();
		setdetails();
		getdatabase();
		getemailCount();
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		
	}

	/**
	 * Runs right after onCreate too, so the first load happens twice; later runs show changes made
	 * on the survey or reject screens.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		getdetails();
		setdetails();
	}
	
	public void getdetails()
	{
		db1.open();
		// Only the first row of each cursor is read; when a table has no row, a toast shows and
		// that table's fields keep their earlier values.
		Cursor c = db1.getContact(row);
		if (c.moveToFirst())
		{
			DisplayContact1(c);
			String openval = field3;
			// An opened flag of "0" marks a job not yet viewed, so it is set to "1" on first
			// display.
			if (openval.equals("0"))
			{
				/* Set Opened Value to 1 */
				db1.updatevalue(row, "1");
			}
		}
		else
			Toast.makeText(this, "No record", Toast.LENGTH_LONG).show();
		c.close();
		db1.close();
		
		db2.open();
		Cursor c2 = db2.getContact(row);
		if (c2.moveToFirst())
		DisplayContact2(c2);
		else
			Toast.makeText(this, "No record", Toast.LENGTH_LONG).show();
		c2.close();
		db2.close();
		
		db3.open();
		Cursor c3 = db3.getContact(row);
		if (c3.moveToFirst())
		DisplayContact3(c3);
		else
			Toast.makeText(this, "No record", Toast.LENGTH_LONG).show();
		c3.close();
		db3.close();
		
		// Sender account and password come from the "Email" preferences; "No-Data" is what an
		// unset key yields.
		SharedPreferences emaildetails = getSharedPreferences("Email", MODE_PRIVATE);
		SendEmail = (emaildetails.getString("SendEmail", "No-Data"));
		SendPass = (emaildetails.getString("SendPass", "No-Data"));
		emailaddress = getResources().getString(R.string.mainemailaddress);
	}
	
	public void setdetails()
	{
		TextView jobnum = (TextView)findViewById(R.id.ww_jobdetails_qa_jobno);
		TextView user = (TextView)findViewById(R.id.ww_jobdetails_qa_username);
		jobnum.setText("Job No : "+field_details2);user.setText("Username : "+field14);
		
		/* Start Control Assignments */
    	TextView time = (TextView)findViewById(R.id.ww_jobdetails_qa_text2);
    	TextView date = (TextView)findViewById(R.id.ww_jobdetails_qa_text4);
    	TextView station = (TextView)findViewById(R.id.ww_jobdetails_qa_text6);
    	TextView interview = (TextView)findViewById(R.id.ww_jobdetails_qa_text8);
    	TextView dc3statement = (TextView)findViewById(R.id.ww_jobdetails_qa_text10);
    	TextView planneraddress = (TextView)findViewById(R.id.ww_jobdetails_qa_text12);
    	TextView plannertel = (TextView)findViewById(R.id.ww_jobdetails_qa_text14);
    	TextView plannerfax = (TextView)findViewById(R.id.ww_jobdetails_qa_text16);
    	TextView managername = (TextView)findViewById(R.id.ww_jobdetails_qa_text18);
    	TextView manageremail = (TextView)findViewById(R.id.ww_jobdetails_qa_text20);
    	TextView emergencycontactname = (TextView)findViewById(R.id.ww_jobdetails_qa_text22);
    	TextView emergencycontactemail = (TextView)findViewById(R.id.ww_jobdetails_qa_text24);
    	TextView machinary = (TextView)findViewById(R.id.ww_jobdetails_qa_text26);
    	TextView ownvehicle = (TextView)findViewById(R.id.ww_jobdetails_qa_text28);
    	TextView personalprotect = (TextView)findViewById(R.id.ww_jobdetails_qa_text30);
    	
    	// field_details3 is cut three ways: by spaces, by "<br>" and by ":". For "A B
    	// C:D<br>E<br>F" the space split gives A, B and "C:D<br>E<br>F", and the station label
    	// becomes "C".
    	String[] splitdate = field_details3.split(" ");
    	String[] splitaddress = field_details3.split("<br>");
    	// Not guarded: field_details3 needs at least two spaces, or this throws and the screen
    	// stops loading.
    	String[] splittime  = splitdate[2].split(":");
    	
    	String[] splitinterview  = field_details3.split(":");
    	String[] plannername = field_details4.split("<br>");
    	
    	// interviewgrabber is only printed; the label is filled from splitinterview directly.
    	String interviewgrabber = "";
    	try{
    		interviewgrabber = splitinterview[1];
    	}catch(Exception i){
    	}
    	System.out.println("Interview Data : "+interviewgrabber);

    		try{
        		// Joins the three pieces after the first colon, turning commas and periods into
        		// line breaks and keeping only the first 7 characters of the third piece.
        		interview.setText(splitinterview[1].replace(",", "\n").replace(".", "\n")+splitinterview[2].replace(",", "\n").replace(".", "\n")+splitinterview[3].replace(",", "\n").replace(".", "\n").substring(0, 7));
        	}catch(Exception e){
        		try{
        			// Fallback when fewer pieces exist or the third is under 7 characters: only
        			// the first piece, minus its last 3 characters; if that also fails the label
        			// keeps its text.
        			interview.setText(splitinterview[1].replace(",", "\n").replace(".", "\n").substring(0,splitinterview[1].length()-3));
        		}catch(Exception g){
        		}
        	}
    		
    	/* Count number of <br> to get address depth */
    	int count = 0;
    	int last = 0;
    	while(last != -1)
    	{
    	    last = field_details3.indexOf("<br>",last);
    	    if(last != -1)
    	    {
    	        count ++;
    	        last+="<br>".length();
    	    }
    	}	
    	System.out.println("Count : "+count);
    	// Counts 2 and 3 both show piece 2 only; each count above that adds one more piece, up to
    	// count 9 showing pieces 2 to 8. Any other count leaves outputaddress as it was, which
    	// after a resume is the previous job text.
    	switch(count-1)
    	{
    	case 1: try{outputaddress = splitaddress[2];}catch(Exception e){}break;
    	case 2: try{outputaddress = splitaddress[2];}catch(Exception e){}break;
    	case 3: try{outputaddress = splitaddress[2]+"\n"+splitaddress[3];}catch(Exception e){}break;
    	case 4: try{outputaddress = splitaddress[2]+"\n"+splitaddress[3]+"\n"+splitaddress[4];}catch(Exception e){}break;
    	case 5: try{outputaddress = splitaddress[2]+"\n"+splitaddress[3]+"\n"+splitaddress[4]+"\n"+splitaddress[5];}catch(Exception e){}break;
    	case 6: try{outputaddress = splitaddress[2]+"\n"+splitaddress[3]+"\n"+splitaddress[4]+"\n"+splitaddress[5]+"\n"+splitaddress[6];}catch(Exception e){}break;
    	case 7: try{outputaddress = splitaddress[2]+"\n"+splitaddress[3]+"\n"+splitaddress[4]+"\n"+splitaddress[5]+"\n"+splitaddress[6]+"\n"+splitaddress[7];}catch(Exception e){}break;
    	case 8: try{outputaddress = splitaddress[2]+"\n"+splitaddress[3]+"\n"+splitaddress[4]+"\n"+splitaddress[5]+"\n"+splitaddress[6]+"\n"+splitaddress[7]+"\n"+splitaddress[8];}catch(Exception e){}break;
    	}
    	/* End of address count */
    	time.setText(splitdate[0]);
    	date.setText(splitdate[1]);
    	station.setText(splittime[0]);
    	// Needs at least one "<br>" in field_details3, or this index throws.
    	dc3statement.setText(splitaddress[1]);
    	planneraddress.setText(outputaddress);
    	plannertel.setText(field_details7);
    	plannerfax.setText(field_details8);
    	managername.setText(field_details6);
    	
    	// field_details4 is split on "<br>": piece 0 is the name, and the email is piece 1 if it
    	// holds "@", else piece 2, else piece 1 again when piece 2 is missing.
    	emergencycontactname.setText(plannername[0]);
    	
    	if(plannername[1].contains("@"))
    	{
    		emergencycontactemail.setText(plannername[1]);
    	}else
    	{
    		try{
    		emergencycontactemail.setText(plannername[2]);
    		}catch(Exception p)
    		{
    			emergencycontactemail.setText(plannername[1]);
    		}
    	}
    	
    	/* Machinery Removal */
    	machinary.setText(field_details13.replace("Machinery operated:", ""));
    	ownvehicle.setText(field_details14.replace("Own transport:", ""));
    	/* End of Machinery Removal */
    	
    	/* Personal Protective Equipment SetText */
    	String combinedppe = "";
    	// Each of the three PPE columns is shown only when longer than 50 characters; if the first
    	// is short but a later one is long, the text starts with a blank line.
    	if(field_details19.length() > 50)
    	{
    		combinedppe = field_details19.replace("<br>","\n");
    	}
    	if(field_details20.length() > 50)
    	{
    		combinedppe = combinedppe+"\n"+field_details20.replace("<br>", "\n");
    	}
    	if(field_details21.length() > 50)
    	{
    		combinedppe = combinedppe+"\n"+field_details21.replace("<br>", "\n");
    	}
    	
    	personalprotect.setText(combinedppe);
	}
	
	/**
	 * Counts every row in the email table. After a photo the count serves as the id passed to
	 * updateSent.
	 */
	public void getemailCount()
	{
		dbEmail.open();
		Cursor c = dbEmail.getallEmails();
		emailCount = c.getCount();
		c.close();
		dbEmail.close();
	}
	
	public void DisplayContact1(Cursor c1)
	{
		// Copies columns 0 to 45 into field1 to field46 in order; a column index past the row's
		// width throws.
		field1 = c1.getString(0);field2 = c1.getString(1);field3 = c1.getString(2);
		field4 = c1.getString(3);field5 = c1.getString(4);field6 = c1.getString(5);
		field7 = c1.getString(6);field8 = c1.getString(7);field9 = c1.getString(8);
		field10 = c1.getString(9);field11 = c1.getString(10);field12 = c1.getString(11);
		field13 = c1.getString(12);field14 = c1.getString(13);field15 = c1.getString(14);
		field16 = c1.getString(15);field17 = c1.getString(16);field18 = c1.getString(17);
		field19 = c1.getString(18);field20 = c1.getString(19);field21 = c1.getString(20);
		field22 = c1.getString(21);field23 = c1.getString(22);field24 = c1.getString(23);
		field25 = c1.getString(24);field26 = c1.getString(25);field27 = c1.getString(26);
		field28 = c1.getString(27);field29 = c1.getString(28);field30 = c1.getString(29);
		field31 = c1.getString(30);field32 = c1.getString(31);field33 = c1.getString(32);
		field34 = c1.getString(33);field35 = c1.getString(34);field36 = c1.getString(35);
		field37 = c1.getString(36);field38 = c1.getString(37);field39 = c1.getString(38);
		field40 = c1.getString(39);field41 = c1.getString(40);field42 = c1.getString(41);
		field43 = c1.getString(42);field44 = c1.getString(43);field45 = c1.getString(44);
		field46 = c1.getString(45);
		// Column 43 is read again into field54, the same value as field44.
		field54 = c1.getString(43);
		// Column 26, the same value as field27, is the recipient for every send; it is saved to
		// preferences only when it holds "@", but it is used either way.
		mailreceipt = c1.getString(26);
		if(mailreceipt.contains("@"))
		{
			/* Update Email Address to SharedPrefs */
			SharedPreferences prefs = getSharedPreferences("Email", MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("Email_Address", mailreceipt);
			edit.commit();
		}
	}
	
	public void DisplayContact2(Cursor c2)
	{
		field_details0 = c2.getString(0);field_details1 = c2.getString(1);field_details2 = c2.getString(2);
		field_details3 = c2.getString(3);field_details4 = c2.getString(4);field_details5 = c2.getString(5);
		field_details6 = c2.getString(6);field_details7 = c2.getString(7);field_details8 = c2.getString(8);
		field_details9 = c2.getString(9);field_details10 = c2.getString(10);field_details11 = c2.getString(11);
		field_details12 = c2.getString(12);field_details13 = c2.getString(13);field_details14 = c2.getString(14);
		field_details15 = c2.getString(15);field_details16 = c2.getString(16);field_details17 = c2.getString(17);
		field_details18 = c2.getString(18);field_details19 = c2.getString(19);field_details20 = c2.getString(20);
		field_details21 = c2.getString(21);field_details22 = c2.getString(22);field_details23 = c2.getString(23);
		field_details24 = c2.getString(24);field_details25 = c2.getString(25);field_details26 = c2.getString(26);
		field_details27 = c2.getString(27);
	}
	
	public void DisplayContact3(Cursor c3)
	{
		dc3_0 = c3.getString(0);dc3_1 = c3.getString(1);dc3_2 = c3.getString(2);
		dc3_3 = c3.getString(3);dc3_4 = c3.getString(4);dc3_5 = c3.getString(5);
		// String.valueOf turns a null column into the text "null" rather than leaving passed null.
		passed = String.valueOf(dc3_2);
	}
	
	public void ww_jobdetails_qa_QATR_click(View view)
	{
		Toast ToastTaken = Toast.makeText(getApplicationContext(), "Setting up Survey", Toast.LENGTH_SHORT); ToastTaken.show();
		// A dc3_2 of "0" closes the job instead of opening the survey page. It sets status "4",
		// mails a timesheet line, then ends the process once the mail has been sent or has failed.
		if(dc3_2.equals("0"))
		{
			Toast.makeText(getApplicationContext(), "Close Job", Toast.LENGTH_SHORT).show();
			/* Update DB with Closed Status */
			db1.open(); db1.updatevalue(row, "4"); db1.close();
			
			GMAILsendmail mail;  
			mail=new GMAILsendmail();  
			// Date and time are re-read so the timesheet line carries the moment of closing, not
			// of screen creation.
			currentdate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
			currentime = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());
			// Format is jobno,date,time,Finished with a trailing comma.
			bodytext = field2+","+currentdate+","+currentime+",Finished,";
			// An empty first argument means no attachment. With no fourth argument, the task sets
			// sqlcount to 0. The process ends in onPostExecute, once the timesheet has gone.
			mail.execute("","Timesheet",bodytext);
			
		}else
		{
			// Otherwise the missed-questions screen opens with row id, job number, dc3_2 as qcount
			// and username.
			Intent i = new Intent(view.getContext(), ww_jobmissedquestions.class);
			i.putExtra("rowId", String.valueOf(row));
			i.putExtra("jobno", field2);
			i.putExtra("qcount", dc3_2);
			i.putExtra("username", field14);
			startActivity(i);
		}

	}
	
	public void ww_jobdetails_qa_photo_click(View view)
	{	
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setTitle("Camera Check");
		alert.setMessage("Are you sure you wish to start the camera?");
		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int whichButton) 
			{
				
			}
		});
		alert.setPositiveButton("OK",new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int whichButton) 
			{
				camera_check();
			}
		});
		AlertDialog dialog = alert.create();
		dialog.show();
		// Buttons exist only after show, so styling follows it; the drawable set last replaces the
		// plain background colour.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundColor(Color.RED); 
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK); 
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.roundedred);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(Color.GREEN); 
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK); 
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.roundedgreen);
		
	}
	
	private void camera_check()
	{
		// jobno must be set here because camera builds both the folder and file names from it.
		jobno = field2;
		camera(Integer.parseInt(field_details0), "External Photo");
	}
	
	/**
	 * Raises the photo number and stores it on the job row, so the next capture reads the next
	 * number, then queues an email row with sent flag "0" and recounts the table. With 3 rows
	 * before, emailCount becomes 4 and the send passes 4.
	 */
	public void writedb()
	{
		photos++;
		db1.open(); db1.updatephotono(row, String.valueOf(photos)); db1.close();
		dbEmail.open(); dbEmail.insertEmail(jobno, photoname, bodytext, myfilelocation,photoname, "0", currentdate,mailreceipt,"");
		Cursor c = dbEmail.getallEmails();
		emailCount = c.getCount();
		c.close();
		dbEmail.close();
	}
	
	public void camera(int id,String survey)
	{
		/* Start of Action for Photo GET */
		db1.open(); Cursor c3 = db1.getphotono(id);
		// Column 1 of the photo row sets photos; non-numeric text gives 0 and a missing row leaves
		// photos unchanged.
		if (c3.moveToFirst()){String photocount = c3.getString(1);try{photos = Integer.parseInt(photocount);}catch(Exception e){photos = 0;}}
		c3.close();
		db1.close();
		// Names the file from the number before writedb raises it: jobno "J7" with photos 2 writes
		// J7.wkw/J72.jpg.
		workdirectory = new File(Environment.getExternalStorageDirectory(), "/New_Jobs/"+jobno+".wkw").toString();
    	Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
    	File file2 = new File(workdirectory, jobno+photos+".jpg");
        myfilelocation = file2.toString();
    	Uri outputFileUri = Uri.fromFile(file2);
    	/* Photo Name */
    	photoname = jobno+photos+".jpg";
        System.out.println("Photo Name : "+photoname);
    	intent2.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, outputFileUri);
    	// onActivityResult checks only resultCode, so a cancelled capture records and sends
    	// nothing.
    	startActivityForResult(intent2,TAKE_PHOTO);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent i)
	{
		super.onActivityResult(requestCode, resultCode, i);
        if (resultCode == Activity.RESULT_OK)
        {
			/* Variable Amendments */
        	GMAILsendmail mail;
            // writedb runs before the send so emailCount already includes the new row, and the
            // depth is raised before the task can lower it.
            bodytext = "External Photo";
            /* Add information to DBAdapter1. */
            writedb();
            /* Read / Write / Interpret Preferences */
            writeprefs("add");
            /* Send Camera Email */
            mail=new GMAILsendmail(); 
            mail.execute(myfilelocation, photoname, bodytext, String.valueOf(emailCount));
		}
	}
	
	class GMAILsendmail extends AsyncTask<String, Void, String>
	{
		/* Each send keeps its own subject and email row, as sends can overlap */
		String emailfilename;
		int sqlcount;

		/**
		 * A missing or non-numeric fourth argument is caught and gives sqlcount 0.
		 */
		protected String doInBackground(String... arg) 
		{
			/* Load task arguments into fields */
	        emaillocation = arg[0]; emailfilename = arg[1]; emailbodytext = arg[2];
	        // emaillocation and emailbodytext are activity fields, written here on the background
	        // thread.
	        try{
	        	sqlcount = Integer.parseInt(arg[3]);
	        }catch(Exception e)
	        {
	        	sqlcount = 0;
	        }
	                
	        /* Create GMAIL Mail Object */
	        final GMail mailer = new GMail(SendEmail, SendPass);
	        /* Mail Composition */
	        mailer.setTo(new String[] { mailreceipt });
			mailer.setFrom(SendEmail);
	        mailer.setSubject(emailfilename);
	        mailer.setBody(emailbodytext);
	        String success;
	        /* File Attachment if applicable / Send Mail */
			try{
				if(emaillocation != ""){
					mailer.addAttachment(emaillocation, emailfilename);
					mailer.send();
				}else{
					mailer.send();
				}
				success = "1";
				}catch(Exception ex){success = "0";Log.e("MailApp", "Could not send email", ex);}
			/* Return Mail success/failure to Post Execute */
			return success;
		}
		
		protected void onPostExecute(final String success)
		{
			/* Evaluating Mail Success / Failure to add to SQLite */
			// A send with no email row (sqlcount 0) marks none
			if(success.equals("1"))
			{
				// On failure the row keeps its "0" flag.
				dbEmail.open(); dbEmail.updateSent(sqlcount, success); dbEmail.close();
			}
			/* Preference Read/Write to Update Email Depth Count: only photo mails were added */
			if(sqlcount > 0)
			{
				// The depth is lowered on failure as well as success, so it counts photo sends
				// still running.
				writeprefs("sub");
			}
			/* The timesheet closing a job ends the app once it has gone or failed */
			if(emailfilename.equals("Timesheet"))
			{
				// Runs whether or not the timesheet was sent, and ends the whole process rather
				// than finishing the activity.
				System.exit(0);
			}
		}
	}
	
	/**
	 * Reads MailDepth from the "Email" preferences and shows it; a parse failure keeps the
	 * previous maildepth value.
	 */
	public void readprefs()
	{
		/* Reads Shared Preferences for Email Depth */
		SharedPreferences emaildetails = getSharedPreferences("Email", MODE_PRIVATE);
		try{maildepth = Integer.parseInt(emaildetails.getString("MailDepth", "0"));}catch(Exception e){e.printStackTrace();}
		Toast ToastTaken = Toast.makeText(getApplicationContext(), "Current Queue of Mail : "+maildepth, Toast.LENGTH_SHORT); ToastTaken.show();
	}
	
	/**
	 * Reads MailDepth, adds or subtracts one, and commits the result; any other argument writes
	 * the stored value back unchanged.
	 */
	public void writeprefs(String function)
	{
		SharedPreferences emaildetails = getSharedPreferences("Email", MODE_PRIVATE);
		try{maildepth = Integer.parseInt(emaildetails.getString("MailDepth", "0"));}catch(Exception e){e.printStackTrace();}
		SharedPreferences.Editor edit = emaildetails.edit();
		if(function == "add")
		{
			maildepth++;
		}else if(function == "sub")
		{
			maildepth--;
		}
		edit.putString("MailDepth", String.valueOf(maildepth));
		edit.commit();
	}
	
	public void ww_jobdetails_qa_message_click(View view)
	{
		popupalpha("Message Entry");
	}
	
	private void popupalpha(String variable) 
    {
    	final AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	final LayoutInflater inflater = getLayoutInflater();
    	final View viewpop = inflater.inflate(R.layout.frm_popupalpha, (ViewGroup)findViewById(R.id.frm_popupalpha_root));
    	final EditText dataentry = (EditText) viewpop.findViewById(R.id.frm_popupalpha_edittext1);
    	TextView generictext = (TextView)viewpop.findViewById(R.id.frm_popupalpha_headertext);
    	generictext.setText(variable);
    	TextView variabletext = (TextView)viewpop.findViewById(R.id.frm_popupalpha_variabletext1); 
    	// Forces the soft keyboard open as the entry dialog appears.
    	InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int whichButton) 
			{
				
			}
		});
		alert.setPositiveButton("Accept",new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int whichButton) 
			{
				// Blank or whitespace-only text sends nothing; otherwise the text goes with
				// subject jobno + ".msg", no attachment and sqlcount 0.
				if(!dataentry.getText().toString().trim().isEmpty())
				{
					GMAILsendmail mail; mail=new GMAILsendmail();  
					bodytext = dataentry.getText().toString();
					mail.execute("",field2+".msg",bodytext);	
					// The toast appears as soon as the task starts, before the send has finished
					// or failed.
					Toast.makeText(getApplicationContext(), "Message Sent",Toast.LENGTH_SHORT).show(); 
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);imm.hideSoftInputFromWindow(viewpop.getWindowToken(), 0);
			}
		});
		alert.setView(viewpop);
		AlertDialog dialog = alert.create();
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundColor(Color.RED); 
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK); 
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.roundedred);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(Color.GREEN); 
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK); 
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.roundedgreen);
    }
	
	/**
	 * Passes the same four extras as the survey path to the reject screen.
	 */
	public void ww_jobdetails_qa_reject_click(View view)
	{
		Intent i = new Intent(view.getContext(), ww_jobreject.class);
		i.putExtra("rowId", String.valueOf(row));
		i.putExtra("jobno", field2);
		i.putExtra("qcount", dc3_2);
		i.putExtra("username", field14);
		System.out.println("Rowid : "+row+", Jobno : "+field2+", QCount : "+dc3_2+", Username : "+field14);
		startActivity(i);
	}
	
	public void ww_jobdetails_qa_exit_click(View view)
	{
		Intent i = new Intent(view.getContext(), ww_mainpage.class);
		// CLEAR_TOP returns to an existing main page and finishes the activities above it instead
		// of stacking a new copy.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	public void getdatabase()
	{
	}
}
