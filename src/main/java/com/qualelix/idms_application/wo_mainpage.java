/*
 * Lets the user pick a task from a spinner and an asset from an auto-complete box, both filled
 * from a comma-separated list file in the attachments folder. It then writes an order template
 * file to Sent_Jobs and emails it as an attachment from a background task. onCreate loads account
 * and mail settings from the "Email" preferences before addoptions runs, because addoptions needs
 * EXTFILE to find the list. The two listeners set asset, task, an and tn, which sendemail reads. A
 * MailDepth counter in the same preferences goes up before each send and down after each one ends.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class wo_mainpage extends Activity {
    private Spinner spinnert;
    File checkfile;
    AutoCompleteTextView autocomp;
    File dir = new File(Environment.getExternalStorageDirectory(), "/data/");
    /**
     * The folder addoptions reads the EXTFILE list from.
     */
    File dir1 = new File(Environment.getExternalStorageDirectory(), "/attachments/");
    File dir4 = new File(Environment.getExternalStorageDirectory(), "/Sent_Jobs");
    /**
     * Filled from the "Email" preferences in onCreate; a missing key reads as "No-Data", so with
     * no EXTFILE saved addoptions looks for a file named No-Data and, not finding it, lists only
     * the two prompt entries.
     */
    String emailaddress, SendEmail, SendPass, ColEmail, Username, AccNum, AccName, EXTFILE = "";
    int maildepth;
    /**
     * Opened and closed around each use in the mail task rather than held open.
     */
    DBEmail dbEmail = new DBEmail(this);
    /**
     * Set in onPostExecute to the number of rows in the email table and passed to updateSent as
     * the row to mark; after the third insert, for example, g is 3.
     */
    int g = 0;
    /**
     * The lists are parallel: index i of assetlist pairs with index i of assetnum, and likewise
     * for tasks, with index 0 of each holding the prompt and "00".
     */
    ArrayList<String> assetlist = new ArrayList<String>();
    ArrayList<String> assetnum = new ArrayList<String>();
    ArrayList<String> tasklist = new ArrayList<String>();
    ArrayList<String> tasknum = new ArrayList<String>();
    /**
     * an is parsed from the chosen asset text; tn is the spinner position and is used as an index
     * into tasknum.
     */
    int  an, tn;
    /**
     * asset and task start as the prompt strings, which the send button treats as nothing chosen.
     */
    String asset = "Please Select an Asset", task = "Please Select a Task", myfilename,path, filename, error, delfile,
            emaillocation, emailfilename, emailbodytext, currentdate, currentime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

//		Removes the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wo_mainpage);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

//        Clears the pre existing lists of data
        assetlist.clear();
        tasklist.clear();
        tasknum.clear();
        assetnum.clear();
//        Populate the lists witj the default values
        tasklist.add("Please Select a Task");
        tasknum.add("00");
        assetlist.add("Please Select an Asset");
        assetnum.add("00");

//        Get default data from shared preferences
        SharedPreferences prefs = getSharedPreferences("Email", MODE_PRIVATE);
        ColEmail = prefs.getString("ColEmail", "No-Data");
        SendEmail = prefs.getString("SendEmail", "No-Data");
        SendPass = prefs.getString("SendPass", "No-Data");
        Username = prefs.getString("Username", "No-Data");
        AccNum = prefs.getString("AccNum", "No-Data");
        AccName = prefs.getString("AccName", "No-Data");
        EXTFILE = prefs.getString("EXTFILE", "No-Data");
        // The one recipient of every order, taken from string resources rather than preferences.
        emailaddress = getResources().getString(R.string.mainemailaddress);

//        Establishes AutoComplete Functionality
        autocomp = (AutoCompleteTextView) findViewById(R.id.autocomp);
        addoptions();

        // Installs a VM policy built with no checks enabled, replacing any stricter policy set
        // earlier in the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    public void wo_mainpage_exit_button_click(View view) {
        finish();
    }

    public void wo_mainpage_clear_button_click(View view) {
        // spinnert is only assigned in addoptions, so this relies on onCreate having run; position
        // 0 is the prompt entry.
        spinnert.setSelection(0);
        autocomp.setText("");
//        Back to nothing chosen, which send refuses
        asset = "Please Select an Asset";
        task = "Please Select a Task";
    }

    public void wo_mainpage_send_button_click(View view) {
        // Both must differ from their prompts to send. Otherwise the task is checked first, so
        // only one toast shows: with neither chosen the user sees "Please Select a Task".
        if(!asset.equals("Please Select an Asset") && !task.equals("Please Select a Task")){
            sendemail();
        }
        else{
            if(task.equals("Please Select a Task")){
                Toast.makeText(getApplicationContext(), "Please Select a Task", Toast.LENGTH_SHORT).show();
            }
            else if(asset.equals("Please Select an Asset")){
                Toast.makeText(getApplicationContext(), "Please Select an Asset", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void wo_mainpage_tasks_click(View view){
    }

    public void wo_mainpage_assets_click(View view){
    }

    /**
     * Takes only lines starting with "<p>" and splits them on commas. Field 0 without its first
     * three characters is the number, and field 2 without its last four characters is the name;
     * "<p>12,b,Pumpwxyz" gives number "12" and name "Pump". A line with fewer than three fields
     * throws, and the catch stops reading while keeping the entries already added.
     */
    private void addoptions() {
        System.out.println("The EXTFile : " + EXTFILE);
        String[] templine;
        File file =  new File(dir1 + "/" + EXTFILE);
        if(file.exists()){
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = reader.readLine()) != null) {
                    if(line.startsWith("<p>")){
                        templine = line.split(",");
                        // "Prof" anywhere in the line makes it a task, not just in a particular
                        // field.
                        if(line.contains("Prof")){
                            tasknum.add(templine[0].substring(3,templine[0].length()));
                            tasklist.add(templine[2].substring(0,templine[2].length() -4));
                        }
                        else{
                            assetnum.add(templine[0].substring(3,templine[0].length()));
                            // Shown as name--number so the click listener can split the number
                            // back out of the chosen text.
                            assetlist.add(templine[2].substring(0,templine[2].length() -4) + "--" + templine[0].substring(3,templine[0].length()));
                        }
                    }
                }
                reader.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        autocomp = (AutoCompleteTextView)findViewById(R.id.autocomp);
        spinnert = (Spinner) findViewById(R.id.wo_mainpage_tasks_spinner);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.spinner_item, tasklist);
        spinnert.setAdapter(adapter2);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(wo_mainpage.this, android.R.layout.simple_spinner_item, assetlist);
        autocomp.setAdapter(adapter1);
        // Suggestions appear after the first typed character.
        autocomp.setThreshold(1);
        autocomp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // "Pump--12" splits into asset "Pump" and an 12. Typing text without tapping a
                // suggestion never reaches this listener, so asset keeps its previous value.
                String temp = parent.getItemAtPosition(position).toString();
                String[] splitarray = temp.split("--");
                asset = splitarray[0];
//                The "Please Select an Asset" entry has no number
                an = splitarray.length > 1 ? Integer.parseInt(splitarray[1]) : 0;
//                Print Out to console
                System.out.println("Selected Asset : " + asset + ", Asset Number : " +an);

                // Hides the keyboard once a suggestion is chosen.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        });
        spinnert.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // task is the display text and tn its position, which lines up with tasknum
                // because both lists were filled in the same order; position 0 gives the prompt,
                // so send stays refused.
                task = spinnert.getSelectedItem().toString();
                tn = spinnert.getSelectedItemPosition();
                System.out.println("You've selected : " + task+ ", and " +tasknum.get(tn));
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * The file name is Username with spaces removed, then the date as ddMMyyyy, then HHmm, then
     * ".WWJ". Two sends by the same user in the same minute get the same name, so the second file
     * replaces the first.
     */
    private void sendemail(){
        SimpleDateFormat dd = new SimpleDateFormat("dd/MM/yyyy");
        currentdate = dd.format(Calendar.getInstance().getTime());
        dd = new SimpleDateFormat("HHmm");
        currentime = dd.format(Calendar.getInstance().getTime());

        File sddir = new File(Environment.getExternalStorageDirectory(), "/Sent_Jobs");

        SimpleDateFormat dd2 = new SimpleDateFormat("dd/MM/yyyy");
        String date = dd2.format(Calendar.getInstance().getTime());
        SimpleDateFormat ftime = new SimpleDateFormat("HHmm");
        String time = ftime.format(Calendar.getInstance().getTime());
        File to = new File(sddir + "/" + Username.replace(" ","") + date.replace("/","") + time + ".WWJ");
        filename = Username.replace(" ","") + date.replace("/","") + time + ".WWJ";


        // Only the task number and name, account number, asset number and name, and ColEmail are
        // filled in; every other field line is left empty.
        String newcontents =
                "<##firstlin>Workwise Order Template\n" +
                        "<Notes Line> Notes Lines describe construction of template and are ignored when imported\n" +
                        "<Notes Line> Do not change any line identifier between < and >\n" +
                        "<Notes Line> Filename submitted by email should have the extension .wwj or .WWJ\n" +
                        "<Notes Line> Line Identifiers beginning <## and their data MUST not be changed\n" +
                        "<Notes Line>  ==================================================\n" +
                        "<Notes Line>  DO NOT CHANGE ANY DATA ON NEXT FIVE LINES\n" +
                        "<Notes Line>  ==================================================\n" +
                        "<##TASKCODE>" +tasknum.get(tn) +"\n" +
                        "<##TASKNAME>" +task +"\n" +
                        "<##USERCODE>" +AccNum + "\n" +
                        "<##USERNAME>IDMS2\n" +
                        "<##USERSYST>\n" +
                        "<Notes Line>  ==================================================\n" +
                        "<Notes Line> TITLE AND DESCRIPTION OF TASK\n" +
                        "<Notes Line>  ==================================================\n" +
                        "<Notes Line> TITLE max 40 chars\n" +
                        "<Notes Line> DESCRIPTION max 192 chars - one line only\n" +
                        "<##TASKHEAD>\n" +
                        "<TASKTITLES>\n" +
                        "<TASKDESCRI>\n" +
                        "<Notes Line>   DESCRIPTION OF ASSET MAX 40 CHARACTERS\n" +
                        "<##ASSETCOD>" +an +"\n" +
                        "<ASSETTITLE>" +asset  +"\n" +
                        "<Notes Line>  ==================================================\n" +
                        "<Notes Line>  SITE/COLLECTION ADDRESS\n" +
                        "<Notes Line>  ==================================================\n" +
                        "<##SITECODE>\n" +
                        "<SITETITLES>\n" +
                        "<SITEADDRS1>\n" +
                        "<SITEADDRS2>\n" +
                        "<SITETOWN11>\n" +
                        "<SITECOUNTY>\n" +
                        "<SITEPOCODE>\n" +
                        "<SITECOUNTR>\n" +
                        "<Notes Line>  ==================================================\n" +
                        "<Notes Line>   ORDER NUMBER\n" +
                        "<ORDERNUMBE>\n" +
                        "<Notes Line>  ==================================================\n" +
                        "<Notes Line>  INTERNAL STAFF/CONTACT\n" +
                        "<##STAFFCOD>\n" +
                        "<STAFF-NAME>\n" +
                        "<STAFFEMAIL>\n" +
                        "<Notes Line>  ==================================================\n" +
                        "<Notes Line>  REMOTE WORKER\n" +
                        "<REMOTEMAIL>" +ColEmail +"\n" +
                        "<Notes Line>  ==================================================\n" +
                        "<Notes Line>  Customer and Contact\n" +
                        "<##CUSTCODE>\n" +
                        "<CUST-TITLE>\n" +
                        "<##CUSTCOPE>\n" +
                        "<CUST-NAME1>\n" +
                        "<CUST-POSIT>\n" +
                        "<CUST-EMAIL>\n" +
                        "<Notes Line>  ==================================================\n" +
                        "<Notes Line>  ALERT MESSAGE 128 CHARACTERS MAX\n" +
                        "<ALERT-MESS>\n" +
                        "<Notes Line>  ADDITIONAL MESSAGES - ALERT 256 CHARACTERS MAX\n" +
                        "<FULL-MESSA>\n" +
                        "<Notes Line>  ==================================================\n" +
                        "<Notes Line>  USE LAST SURVEY  YES/NO\n" +
                        "<USELASTSUR>N\n" +
                        "<EOF>)";


        //Writes data to the file

        try {
            // FileOutputStream truncates an existing file, so a leftover file of the same name is
            // overwritten. Any exception here is caught with nothing done, and the send below goes
            // ahead either way.
            to.createNewFile();
            FileOutputStream stream = new FileOutputStream(to);
            OutputStreamWriter out = new OutputStreamWriter(stream);
            out.append(newcontents);
            out.close();
            out.flush();
        }catch (Exception e) {
        }

        // Raised before the send starts; onPostExecute lowers it on both success and failure, so
        // it counts sends still in progress.
        writeprefs("add");
        Toast.makeText(getApplicationContext(), "Sending Email", Toast.LENGTH_SHORT).show();
//–– Saving data is complete, now lets mail it

        myfilename = sddir.toString() +"/"+ filename;

        System.out.println("Passed details : " + myfilename + ", " + filename + ", " + filename + ", " + SendEmail);
        GMAILsendmailsendWO newSendmail = new GMAILsendmailsendWO();
        // The three arguments are the full path, the file name used as subject and the file name
        // used as body.
        newSendmail.execute(sddir.toString() +"/"+ filename, filename, filename);
    }

    /**
     * doInBackground runs off the UI thread and returns "1" on success or "0" if attaching,
     * sending or the database insert throws. onPostExecute then runs on the UI thread with that
     * value.
     */
    class GMAILsendmailsendWO extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... f) {
            emaillocation = f[0];
            emailfilename = f[1];
            emailbodytext = f[2];
            System.out.println("Value of G: " + g + ", Email Filename : " + emailfilename + ", Bodytext : " + emailbodytext + ", Location : " + emaillocation + ", Filename : " + emailfilename +  ", 0 " + currentdate);
            GMail m = new GMail(SendEmail, SendPass); // Sendmail is the email address and sendmailpass is the password of the email
            String[] toArr = {emailaddress}; // This is an array of recipients

            m.setTo(toArr);
            m.setFrom(SendEmail); //Your email address
            m.setSubject(emailfilename); //The filename is the subject of the email
            m.setBody(emailbodytext); //The filename is also the body text
            // A database failure after a completed send also yields "0", because the insert sits
            // in the same try.
            String result = "1";
            try {
                m.addAttachment(emaillocation, emailfilename); //The location of the attachment for the record to be sent occurs here
                m.send();//This will attempt to send the email

                dbEmail.open();
                // Each successful send adds a row of fixed literal values; onPostExecute then
                // marks the row numbered by the table's row count.
                dbEmail.insertEmail("TestJob","TestJob","TestJob","Testjob","TestJ","0","00","","");
                dbEmail.close();
                System.out.println("Sending rowid : " + g);
            } catch (Exception e) {
                Log.e("MailApp", "Could not send email", e);
                result = "0";
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            if(result.equals("1")){
                dbEmail.open();
                // The count is read after the insert in doInBackground, so it includes the row
                // just added.
                Cursor cursor = dbEmail.getallEmails();
                g = cursor.getCount();
                cursor.close();
                dbEmail.updateSent(g, result);
                dbEmail.close();

                System.out.println("Sending rowid : " + g);
                // CLEAR_TOP finishes the activities above an existing MainActivity in the task,
                // this one included.
                restart();
            }
            else{
                if(result != "1"){
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    };
                    // The button's listener does nothing, so accepting only closes the dialog; the
                    // user stays here with the selections kept and can send again.
                    AlertDialog.Builder builder = new AlertDialog.Builder(wo_mainpage.this);
                    builder.setMessage("There Has Been an Error Sending").setPositiveButton("ACCEPT", dialogClickListener);
                    AlertDialog alert = builder.create();
                    alert.show();
                    // Styling comes after show(), since getButton returns null until the dialog is
                    // shown; the background resource set last replaces the colour set first.
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(Color.GREEN);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.roundedgreen);
                }
            }
            // Runs after success and after failure, balancing the increment made in sendemail.
            writeprefs("sub");
        }
    }

    /**
     * If the stored value won't parse, maildepth keeps whatever it held before and the toast shows
     * that.
     */
    public void readprefs(){
        SharedPreferences prefs = getSharedPreferences("Email", MODE_PRIVATE);
        try {
            maildepth = Integer.parseInt(prefs.getString("MailDepth", "0"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        Toast.makeText(getApplicationContext(), "Current Queue of Mail : " + maildepth, Toast.LENGTH_SHORT).show();
    }

    /**
     * The count is stored as a string. "add" adds one, "sub" subtracts one, and any other
     * operation writes the current value back unchanged. commit writes the preferences before
     * returning.
     */
    public void writeprefs(String operation){
        SharedPreferences prefs = getSharedPreferences("Email", MODE_PRIVATE);
        try {
            maildepth = Integer.parseInt(prefs.getString("MailDepth", "0"));
        } catch (Exception e1) {
        }
        SharedPreferences.Editor mEditor = prefs.edit();
        if(operation == "add"){
            maildepth = maildepth +1;
        }else if(operation == "sub"){
            maildepth = maildepth -1;
        }
        mEditor.putString("MailDepth", String.valueOf(maildepth)).commit();
    }

    public void restart(){
        Intent i= new Intent(this , MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}
