/*
 * Lets the user reject a job. The reject reasons are read from the job's database row, split on
 * "<br>" and shown as a list. On send, the user's choice is checked, a numbered text record is
 * written to a .rej file in the job's .wkw folder, the job row is set to "4", an email row is
 * queued and the file is sent by email in the background before the screen returns to
 * MainActivity. selectedoption, sb, sendrej and emailRowId are fields shared between the click
 * handlers and the inner AsyncTask, and the AsyncTask also reads the email settings that onCreate
 * loads.
 */
package com.qualelix.idms_application;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ww_jobreject extends Activity {

	public int day, year, month, hour, minute;
	String jobno,username,longditude,latitude,count,rejreason;
	String appver;
	String exceptiontext;
	private ArrayAdapter<String> itemAdapter;
	CheckBox cb1;
	EditText et1;
	DBAdapter1 db1 = new DBAdapter1(this);
	DBEmail dbEmail = new DBEmail(this);	
	ListView lv1;
	File dir2 = new File(Environment.getExternalStorageDirectory(),"New_Jobs");
	/**
	 * Stays the empty string until a list item is tapped; the send checks treat empty as "no
	 * reason chosen".
	 */
	String selectedoption = "";
	String UserName="";
	String sendrej,emaillocation,emailfilename,emailbodytext, mailreceipt;
	String SendEmail, SendPass,TelNo;
	/**
	 * emailRowId is set in the send handler and read again in onPostExecute to mark that email row
	 * as sent.
	 */
	int emailRowId,passed,sqlcount;
	
	int countpassed;
	int shortened;
	/**
	 * Reused for every send and cleared at the start of each one, so a second press does not add
	 * to the old record.
	 */
	StringBuilder sb = new StringBuilder();
	int row = 0;
	private ArrayList<String> Questions;
	int optionvalue = -1;
	/**
	 * Both stamps are taken once, when the activity object is built, so every later use shows that
	 * moment and not the moment of sending.
	 */
	String currentdate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
	String currentime = new SimpleDateFormat("HHmm").format(Calendar.getInstance().getTime());
	int qcount,photos,qpos;
	String gpsdate, gpstime,provider;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ww_jobreject); 
		Intent i = getIntent();
		// The extra arrives as a string and is parsed here, so a missing or non-numeric "rowId"
		// throws during onCreate.
		row = Integer.parseInt(i.getExtras().getString("rowId"));
		count = i.getExtras().getString("qcount");
		jobno = i.getExtras().getString("jobno");
		username = i.getExtras().getString("username");		
		
		
		lv1 = (ListView) findViewById(R.id.ww_reject_listview1);
		
		Questions = new ArrayList<String>();
		itemAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, Questions);
		lv1.setAdapter(itemAdapter);
		
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                     @Override
                     public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                     // The item's own text is stored, so the later check against "Other - Use
                     // Notes" must match the list text exactly.
                     selectedoption = itemAdapter.getItem(position);
                     System.out.println("Selected Option : "+selectedoption);
                     }

              });
		
		cb1 = (CheckBox) findViewById(R.id.ww_reject_rejectcheck);
		et1 = (EditText) findViewById(R.id.ww_reject_textentry1);
		// Must run before the split below, because it is what sets rejreason.
		getrej();  
		
		
		//GET GPS LOCATION & FILENAME//
		GPSget();
		
		
		String[] rejreasons = rejreason.split("<br>");
		// Takes at most 20 reasons. With fewer, the first index past the end throws and the catch
		// sets i2 to 20 to end the loop; for example "A<br>B" adds two items and stops at i2 = 2.
		for (int i2 = 0; i2 < 20; i2++) {	
			try {
				
				Questions.add(rejreasons[i2]);
				
			} catch (Exception e) {
				i2 = 20;
			}
			
		}
		System.out.println("Selected Option : "+selectedoption);
		itemAdapter.notifyDataSetChanged();	
		// Sender login, recipient address and user details that the mail task reads later; a
		// missing key gives the "No-Data" or "NO-DATA" default.
		SharedPreferences emailstore = getSharedPreferences("Email",MODE_PRIVATE);
		SendEmail = emailstore.getString("SendEmail","No-Data");
		SendPass = emailstore.getString("SendPass","No-Data");		
		UserName = emailstore.getString("UserName","NO-DATA");
		TelNo = emailstore.getString("TelNo","NO-DATA");
		mailreceipt = emailstore.getString("Email_Address","No-Data");

		Resources r = getResources();
        appver = r.getString(R.string.appver);		
		// Replaces the VM policy with one built without any detections turned on.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		
	}
	
	/**
	 * Reads column 29 of the job row into rejreason. The cursor is read straight away without
	 * being moved, so this relies on getContact returning it already on the row.
	 */
	public void getrej()
	{
		db1.open();
	    Cursor c = db1.getContact(row);
	    rejreason = c.getString(29);
	    System.out.println("Reject Options : "+rejreason);
	    c.close();
		db1.close();
	}
	
	/**
	 * Opens ww_mainpage and clears the activities above it, so this screen is not kept.
	 */
	public void ww_reject_cancel_click(View v)
	{
		Intent i = new Intent(this,ww_mainpage.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
	
	public void ww_reject_sendjob_click(View v)
	{
		boolean checkbox_is_checked = cb1.isChecked();
		
		// Branch order matters: the "Other - Use Notes" check must come before the final branch so
		// a reject without notes is not written. Notes made only of spaces count as none.
		if(selectedoption.equals("") && checkbox_is_checked==false)
		{
		Toast.makeText(getApplicationContext(), "Please Select an Option", Toast.LENGTH_SHORT).show();	
		}
		else if (selectedoption!="" && checkbox_is_checked==false)
		{
		Toast.makeText(getApplicationContext(), "Please Tick to Confirm Reject", Toast.LENGTH_SHORT).show();
		}
		else if (selectedoption.equals("Other - Use Notes") && checkbox_is_checked == true && et1.getText().toString().trim().length() <1)
		{
		Toast.makeText(getApplicationContext(), "Please Enter Notes", Toast.LENGTH_SHORT).show();	
		}
		else if (checkbox_is_checked == false)
		{
		Toast.makeText(getApplicationContext(), "Please Tick to Confirm Reject", Toast.LENGTH_SHORT).show();	
		}
		else if (selectedoption!="" && checkbox_is_checked == true)
		{
		// The dates from getdates go into fields 013 to 016, and getCO2 is read after updateCO2,
		// so the record shows the row as just updated.
		sb.setLength(0);
		db1.open();
		Cursor co1 = db1.getdates(row);
			String daterecd = co1.getString(1);
			String dateopen = co1.getString(2);
			String dateacpt = co1.getString(3);
			String datetofd = co1.getString(4);
			// The first stamp has the form dd/MM/yyyy+HHmm and is built from the creation-time
			// fields.
			db1.updateCO2(row, currentdate + "+" + currentime, "0", currentdate, currentime);
	  	    Cursor c = db1.getCO2(row);	 
			
			// Unlike currentime, this is taken at the moment of sending.
			String timecol = new SimpleDateFormat("HHmm").format(Calendar.getInstance().getTime());
			
			// One line per field in the form "NNN:+TAG+value", numbered 001 to 044. Several fields
			// are left empty, 031 is the chosen reason, 032 is the trimmed note, and 041/042 are
			// the GPSget strings ("00" when no position was found).
			sb.append("001:+JOB+"+ c.getString(1)+"\n"
						+ "002:+JTYPE+"+ c.getString(5)+"\n"
						+ "003:+REG+"+ c.getString(6)+"\n"
						+ "004:+IND1+"+ c.getString(7)+"\n"
						+ "005:+IND2+"+ c.getString(8)+"\n"
						+ "006:+IND3+"+ c.getString(9)+"\n"
						+ "007:+IND4+"+ c.getString(10)+"\n"
						+ "008:+MOB+"+ c.getString(11)+"\n"
						+ "009:+IME+"+"\n"
						+ "010:+NAM+"+ c.getString(13)+"\n"
						+ "011:+LOGIN+"+ c.getString(14)+"\n"
						+ "012:+MESS+"+"\n"
						+ "013:+daterecd+"+daterecd+"\n"
						+ "014:+dateopen+"+dateopen+"\n"
						+ "015:+dateacpt+time+"+dateacpt+"\n"
						+ "016:+datetofd+time+"+datetofd+"\n"
						+ "017:+datelast+"+ c.getString(20)+"\n"
						+ "018:+progver1+"+appver+"\n"
						+ "019:+progver2+"+ c.getString(22)+"\n"
						+ "020:+batt+"+ c.getString(23)+"\n"
						+ "021:+CS+DONE"+"\n"
						+ "022:+DS+NONE"+"\n"
						+ "023:+EMAIL+"+ c.getString(26)+"\n"
						+ "024:+LEVEL+"+ c.getString(27)+"\n"
						+ "025:+REPLY+"+ c.getString(28)+"\n"
						+ "026:+REJ+"+ c.getString(29)+"\n"
						+ "027:+DATEDEL+"+"\n"						
						+ "028:+TIMEDEL+"+"\n"
						+ "029:+DATECOL+"+c.getString(32)+"\n"						
						+ "030:+TIMECOL+"+timecol+"\n"
						+ "031:+REJREASON+"+selectedoption+"\n"
						+ "032:+REJNOTE+"+et1.getText().toString().trim() +"\n"
						+ "033:+TOC+"+"\n"
						+ "034:+COPYTO+"+"\n"
						+ "035:+PTS+"+"\n"
						+ "036:+PRICE+"+"\n"
						+ "037:+PTSVER+"+"\n"
						+ "038:+PTSDONE+"+"NO"+"\n"
						+ "039:+TSHOPT+"+"\n"
						+ "040:+POSTCODE+"+"\n"
						+ "041:+LATITUDE+"+latitude+"\n"
						+ "042:+LONGITUDE+"+longditude+"\n"
						+ "043:+UPLATITUDE+"+"\n"
						+ "044:+UPLONGITUDE+"+"\n");
	
			// Both cursors are closed before the database they came from.
			co1.close();
			c.close();
		db1.close();
		try {
	         // The .wkw folder must already exist, because createNewFile does not create parent
	         // folders. On any failure in this block the job is not marked rejected and nothing
	         // is sent.
	         File root = new File(Environment.getExternalStorageDirectory()
	                                  + "/New_Jobs/"+jobno+".wkw/");
	         File rejfile = new File(root, jobno+".rej");
	         rejfile.createNewFile();
	         // The full path is kept because it serves both as the email row's file location and
	         // as the task's attachment path.
	         sendrej = rejfile.toString();
	         // FileOutputStream truncates an existing .rej, so sending again overwrites the
	         // earlier record.
	         FileOutputStream rejstream = new FileOutputStream(rejfile);
	         OutputStreamWriter rejwriter = new OutputStreamWriter(rejstream);
	         System.out.println("SB : "+sb);
	         rejwriter.append(sb);
	         rejwriter.close();

	       } catch (Exception e) {
	    	   e.printStackTrace();
	    	   Toast.makeText(getApplicationContext(), "The reject record could not be saved", Toast.LENGTH_SHORT).show();
	    	   return;
	       }
		
	    
		
		// The task is only created here. It is run after the status and email rows are written, so
		// the row it updates already exists.
		GMAILsendmailrej sendmail = new GMAILsendmailrej();
		  
		
		Toast.makeText(getApplicationContext(), "Rejecting Job, the screen will return to the Front Screen when complete.", Toast.LENGTH_SHORT).show();
		db1.open();
		// The status is set before the email is sent, so the job stays rejected even if sending
		// fails.
		db1.updatevalue(row, "4");
		db1.close();
		
		
        dbEmail.open();
        dbEmail.insertEmail(jobno,jobno+".rej",jobno+".rej",sendrej,jobno+".rej","0",currentdate, "0","0");
        Cursor email = dbEmail.getallEmails();
        // Uses the total number of email rows after the insert as the row id; for example, seven
        // rows gives 7. That number is passed to the task and to updateSent.
        emailRowId = email.getCount();
        email.close();
        dbEmail.close();
		System.out.println(jobno+", "+jobno+".rej, "+jobno+".rej, "+sendrej+", "+jobno+".rej, 0, "+currentdate);	
		 
		// Parameters are the attachment path, the attachment name (also used as the subject), the
		// body text and the email row id as a string.
		sendmail.execute(sendrej , jobno+".rej" , jobno+".rej" , String.valueOf(emailRowId)); 
		
		// Runs straight away without waiting for the task; onPostExecute then uses this activity's
		// dbEmail.
		restart();
		
		} else {
			// Reached when the box is ticked but no reason was chosen, because selectedoption
			// still holds the initial empty string.
			Toast.makeText(getApplicationContext(), "Unspecified Error",Toast.LENGTH_SHORT).show();
		}


	}
	

	/**
	 * Stamps gpsdate and gpstime, then copies the tracker's position and provider when a location
	 * is available; otherwise both coordinates become "00".
	 */
	public void GPSget()
	{
		gpsdate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime()); 
		gpstime = new SimpleDateFormat("HHmm").format(Calendar.getInstance().getTime());	
		GPSTracker gps = new GPSTracker(this);
		System.out.println("Creating GPS File");
		
		// check if GPS enabled		
	        if(gps.canGetLocation()){
	        	 
	            double latitude2 = gps.latitude;
	            double longitude2 = gps.longitude;
	            latitude = String.valueOf(latitude2);
	            longditude = String.valueOf(longitude2);
	            provider = gps.Provider;
	        }else{
	        	// can't get location
	        	latitude = "00";
	        	longditude = "00";
	        }
		
	}
	
	/**
	 * Returns to MainActivity and clears every activity above it.
	 */
	public void restart(){
		Intent i = new Intent(this,com.qualelix.idms_application.MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
	
	
	/**
	 * Emails the .rej file using the sender login and recipient loaded in onCreate, and reports
	 * "1" for success or "0" for failure.
	 */
	class GMAILsendmailrej extends AsyncTask<String, Void, String>{

		
		
		@Override
		protected String doInBackground(String... params) {
					
			// The parameters are copied into outer fields, so they are shared with the activity.
			emaillocation = params[0];
			emailfilename = params[1];
			emailbodytext = params[2];
			sqlcount = Integer.parseInt(params[3]);
			System.out.println("Sending Email : "+SendEmail + "\n"+ "Sending Password : " + "********" +"\n" + "Email Address : " + mailreceipt);

			GMail m = new GMail(SendEmail, SendPass);
      
	       
			String[] toArr={mailreceipt}; // This is an array, you can add more emails, just separate them with a coma
			m.setTo(toArr); // load array to setTo function
			m.setFrom(SendEmail); // who is sending the email
			m.setSubject(emailfilename);
			m.setBody(emailbodytext);
		
			String message;
			try {  m.addAttachment(emaillocation, emailfilename);

				
			m.send();   // after setting everything up, GMail takes care of the client-server process.
			// "1" is returned only when both attaching and sending complete; an exception from
			// either one gives "0".
			message = "1";
			} catch(Exception e) {
				Log.e("MailApp", "Could not send email", e); 
				message = "0";
			}
			
			return message;
		}
		
		 @Override
         protected void onPostExecute(String result) { 
			 // Only a success updates the email row's sent value. A failure leaves the row as it
			 // was inserted and just logs the row id.
			 if(result.equals("1")){

		    		dbEmail.open();
		    		dbEmail.updateSent(emailRowId,result);
		    		dbEmail.close();
		    			    		
		    	}
		    	else if ( result != "1")
		    	{
		    		System.out.println("Email Rowid : "+emailRowId+" cannot be sent at this time.");
		    	}
		}
		
	}
}
