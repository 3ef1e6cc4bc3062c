/*
 * Shows a summary of a job's collection answers before signature. For each question column on the
 * job's DBColSurv row that is not "NULL", it reads the answer from the "Collection" preferences
 * (cs1, cs2, …) and the question text from "Collection_Questions" (csq1, …). Answered questions
 * are shown in white and the rest in red. If any question is unanswered, a button that closes this
 * screen is shown and Accept is disabled. Accept saves a screenshot into the job folder and then
 * opens ww_jobsignature with the job extras.
 */
package com.qualelix.idms_application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

public class ww_jobreview extends Activity{
	
	//INTERFACE FOR REVIEW JOB SCREEN		
	int countpassed = 0;
	/**
	 * Kept as the strings received from the intent and passed on unchanged to the signature
	 * screen.
	 */
	String row,count;
	String xdaphone,jobno,username,vehreg;
	int qcount,passed;
	String workdirectory, jobtype;
	DBColSurv db3 = new DBColSurv(this);	
	DBAdapter1 db1 = new DBAdapter1(this);
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ww_jobpagereview); 
		
		Intent i = getIntent();
		xdaphone = i.getExtras().getString("xdaphone");
		row = i.getExtras().getString("rowid");
		count = i.getExtras().getString("count");
		jobno = i.getExtras().getString("jobno");
		qcount = Integer.parseInt(count);
		passed = Integer.parseInt(row);
		// Two columns per question. For example, qcount 5 gives 10, and the loop then visits
		// columns 3, 5, 7, 9 and 11, one for each question.
		countpassed = (qcount*2);
		username = i.getExtras().getString("username");	
		// The job's .wkw folder under New_Jobs, used both for the screenshot and as the
		// "directory" extra.
		File file = new File(Environment.getExternalStorageDirectory(),"/New_Jobs/"+jobno+".wkw");
		workdirectory = file.toString();
		
		TextView tv1 = (TextView) findViewById(R.id.ww_jobpagereview_tv1);
	    tv1.setText("Job No : "+jobno); 
	    
	    // onResume also runs after onCreate, so the summary is built twice on first display.
	    // Clearing the text and removing the old views inside fillsummary stops it from doubling.
	    fillsummary();
	    
	    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

	}
	
	@Override
	protected void onResume() {  
		super.onResume();

		// Rebuilds the summary on return from the question pages, so newly given answers update
		// the colours and the Accept state.
		fillsummary();
	}
	

	public void fillsummary()
	{
		 SharedPreferences settings=getSharedPreferences("Collection", MODE_PRIVATE);	
		 SharedPreferences settings2=getSharedPreferences("Collection_Questions", MODE_PRIVATE);
		 LinearLayout linear3 = (LinearLayout) findViewById(R.id.ww_jobpagereview_lin2);
		 // Hidden first, so the prompt only appears when this pass finds an unanswered question.
		 linear3.setVisibility(View.GONE);
			
			
			
			
			TextView textresult = (TextView) findViewById(R.id.ww_jobpagereview_text3);
			textresult.setText("");
			
					boolean UnAnswered = false;
					
					int codeno = 1;
					db3.open();

					for(int i = 3; i < countpassed+2; i += 2)
					{

						// The same row is fetched again on each pass, and the moveToFirst check
						// stops an empty cursor from being read.
						Cursor c2 = db3.getContact(passed);
						
						// Columns holding "NULL" are skipped without advancing codeno, so the
						// cs/csq keys are numbered over the used columns only.
						if (c2.moveToFirst() && !c2.getString(i).equals("NULL"))
						{
						    String key = "cs" + codeno;
							String question_key = "csq" + codeno;
						    
						    
							String cs_answer =  settings.getString(key, "NO-DATA");
							String cs_question =  settings2.getString(question_key, "NO-DATA");
							
							// An answer counts only if it contains "<XX>" and does not contain
							// "-1". "<EXC>" answers have the marker removed; others have "<XX>"
							// replaced, so "Yes<XX>Dent" shows as "Yes, Dent".
							if(cs_answer.contains("<XX>") && ! cs_answer.contains("-1"))
							{
								appendColoredText(textresult, cs_question + "\n",Color.WHITE);
								
								if(cs_answer.contains("<EXC>"))
								{
									cs_answer = cs_answer.replace("<EXC>","");
									appendColoredText(textresult,cs_answer,Color.WHITE);
								}
								else
								{
									cs_answer = cs_answer.replace("<XX>",", ");
									appendColoredText(textresult,cs_answer,Color.WHITE);
								}
								textresult.append("\n");
							}
							else if (cs_answer.length()==13){
								appendColoredText(textresult,cs_question + "\n\n",Color.RED);
								UnAnswered = true; 
							}
							else
							{
								appendColoredText(textresult,cs_question + "\n\n",Color.RED);
								UnAnswered = true; 
							}
							codeno++;
						}
						c2.close();
				}
					db3.close();
			
				if (UnAnswered == true){
					LinearLayout linear2 = (LinearLayout) findViewById(R.id.ww_jobpagereview_lin2);
					linear2.setVisibility(View.VISIBLE);
					// Removes the button from an earlier pass so that only one is shown.
					linear2.removeAllViews();
					    					
					System.out.println("There are unanswered Questions!");			
					Button click_here_to = new Button(this);
					
					click_here_to.setText("Click to Answer Missed Questions");
					
					click_here_to.setBackgroundColor(Color.YELLOW);
					click_here_to.setTextColor(Color.BLACK);			
					// Set after the colour, so this drawable is the background that shows.
					click_here_to.setBackgroundResource(R.drawable.roundedamber);
					linear2.addView(click_here_to);
					
					
					
					
					click_here_to.setOnClickListener(new View.OnClickListener() {
					    public void onClick(View v) {
							// Closes the review so the user goes back to the screen that opened it
							// to answer the missed questions.
							finish();   
					       
					    }
					});
					
					
					Button success = (Button) findViewById(R.id.ww_jobpagereview_accept_button);
					// Accept stays disabled until a later fillsummary finds every question
					// answered.
					success.setEnabled(false);
				}
				else
				{
					Button success = (Button) findViewById(R.id.ww_jobpagereview_accept_button);
					success.setEnabled(true);						
				}
				
	}
	
	/**
	 * Asks for confirmation: Yes returns to MainActivity and clears the stack, while No only
	 * closes the dialog.
	 */
	public void ww_jobpagereview_abort_click(View v){
		
		
		
		 DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    
			public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			            restart();
			            break;

			        case DialogInterface.BUTTON_NEGATIVE:
			            //No button clicked
			            break;
			        }
			    }
			};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure you wish to cancel?").setPositiveButton("Yes", dialogClickListener)
			    .setNegativeButton("No", dialogClickListener);
			AlertDialog dialog = builder.create();
			dialog.show();
			// getButton only returns the buttons after show(), so this styling has to come after
			// it.
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundColor(Color.RED); //set color directly to the button.
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.roundedred); //set color directly to the button.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(Color.GREEN); //set color directly to the button.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.roundedgreen); //set color directly to the button.
		
	}

	
		 
	/**
	 * The screenshot is taken before the next screen starts, so the image shows this review page.
	 */
	public void ww_jobpagereview_accept_click(View v){
		takeScreenshot();
		Intent intent = new Intent(v.getContext(), ww_jobsignature.class);   	
    	intent.putExtra("username", username);  
    	intent.putExtra("rowid", row);
    	intent.putExtra("count", count);
    	intent.putExtra("jobno", jobno);
    	intent.putExtra("directory", workdirectory);
    	// The "passed" extra carries countpassed (twice the question count), not the parsed row
    	// id.
    	intent.putExtra("passed", String.valueOf(countpassed));
    	intent.putExtra("vehreg", vehreg);
    	intent.putExtra("jobtype", jobtype);
	    startActivity(intent);
	}

	
	public void restart(){
		Intent intent = new Intent(this,com.qualelix.idms_application.MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	public void ww_jobpagereview_back_click(View v){
		
		ww_jobreview.this.finish();
	}
	
	/**
	 * Shows the frm_popup layout with jobnumberv as the heading and filename as the message.
	 * Decline does nothing, and Accept only logs the work directory.
	 */
	public void confirmation_damages_popup(String filename, String jobnumberv){
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.frm_popup,
		                               (ViewGroup) findViewById(R.id.frm_popup_root));
		
		TextView jobheading = (TextView) layout.findViewById(R.id.frm_popup_headingtext);
		TextView jobmessage = (TextView) layout.findViewById(R.id.frm_popup_messagetext);
		jobheading.setText(jobnumberv);
		jobmessage.setText(filename);
		 

		builder1.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		            // User clicked on Decline
		            
		        }
		    });
		
		 builder1.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		            // User clicked Accept
		        	 System.out.println("Directory passed : "+workdirectory);
		        }
		    });
		    
		 builder1.setView(layout);
		AlertDialog alert11 = builder1.create();
		alert11.show();  
		

	}

	
    /**
     * Colours only the text just added: the span runs from the length before the append to the
     * length after it, so appending "Q\n" to 10 characters colours positions 10 to 12.
     */
    public static void appendColoredText(TextView tv, String text, int color) {
        int start = tv.getText().length();
        tv.append(text);
        int end = tv.getText().length();


        Spannable spannableText = (Spannable)tv.getText();
        spannableText.setSpan(new ForegroundColorSpan(color), start, end, 0);   
    }

	/**
	 * Captures the window's root view through its drawing cache and writes it as JPEG at quality
	 * 100 to jobno.jpg in the job folder, replacing any earlier file. Any error is printed and
	 * ignored, so Accept still moves on.
	 */
	private void takeScreenshot() {
	    try {
	        // image naming and path to include sd card appending name you choose for file
	        String mPath = workdirectory+"/"+jobno+".jpg";

	        // create bitmap screen capture
	        View v1 = getWindow().getDecorView().getRootView();
	        v1.setDrawingCacheEnabled(true);
	        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
	        v1.setDrawingCacheEnabled(false);

	        File imageFile = new File(mPath);

	        FileOutputStream outputStream = new FileOutputStream(imageFile);
	        int quality = 100;
	        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
	        outputStream.flush();
	        outputStream.close();

	    } catch (Throwable e) {
	        // Several errors may come out with file handling
	        e.printStackTrace();
	    }
	}
	
}
