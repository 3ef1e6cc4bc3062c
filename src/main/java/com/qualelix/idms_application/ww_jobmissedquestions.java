/*
 * Shows the questions of one survey row, takes answers to them and saves each one in the
 * "Collection" preferences under a key cs<n>. onCreate reads the intent extras and calls output().
 * output() loads the question and answer columns from DBColSurv into the full lists, copies them
 * into the shown lists behind the adapters, and hides each dependent range with removedata().
 * Tapping a question draws its options as radio buttons or checkboxes; picking one may open a
 * text, number, date or time popup, show or hide a range, or ask for a photo. Each photo from
 * camera() is counted in DBAdapter1, logged in DBEmail and emailed by GMAILsendmailcol off the
 * main thread.
 */
package com.qualelix.idms_application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class ww_jobmissedquestions extends Activity {
    /**
     * One formatter shared by every formatDouble() call, using the default locale. Each call
     * resets its fraction digits, so the settings of the last call stay on it.
     */
    public final static NumberFormat NUMBER_FORMAT = NumberFormat.getInstance();

    /**
     * Ids passed to showDialog() and matched in onCreateDialog() to build the date or the time
     * picker.
     */
    static final int DATE_DIALOG_ID = 0;
    static final int TIME_DIALOG_ID = 1;
    /**
     * Date and time read from c in onCreate. The pickers open with them, and the click handlers
     * store them as the answer until a picker returns a value.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * The full lists hold every question loaded by output(). The short lists hold only the
     * questions shown and back the four adapters, so an index in a short list is a list position.
     * Entries line up by index within each set.
     */
    private ArrayList<String> Questionsfull;
    /**
     * Each answer entry is a set of options joined by "//", and each option is "label<X>second
     * field". The click handlers look for "<M>" message tags and a "*." photo marker in the second
     * field.
     */
    private ArrayList<String> Answersfull;
    private ArrayList<String> Questionextensionsfull;
    private ArrayList<String> AnswerExtensionsfull;
    private ArrayList<String> Questionsshort;
    private ArrayList<String> Answersshort;
    private ArrayList<String> AnswerExtensionsshort;
    private ArrayList<String> Questionextensionsshort;
    String SendEmail;
    String SendPass;
    String answertemp;
    String vehreg;
    String latitude;
    String longditude;
    String xdaphone;
    public int hour;
    public int minute;
    /**
     * Set to 1 after a range is hidden by removedata() or removedata2(), and to 0 after
     * insertdata(). A "No" only hides a range while this is 0, so a second "No" does not remove
     * the entries after the question again.
     */
    int shortened;
    String myfilelocation;
    private ArrayAdapter<String> itemAdapter;
    private ArrayAdapter<String> itemAdapter2;
    private ArrayAdapter<String> itemAdapter3;
    private ArrayAdapter<String> itemAdapter4;
    /**
     * Request code for the camera intent, returned in onActivityResult.
     */
    static int TAKE_PHOTO = 1;
    String row;
    String count;
    String jobno;
    String username;
    /**
     * Preference key "cs<n>" of the question being answered. It is set on each tap and read later
     * by popupnumeric, the pickers and the camera cancel handlers when their buttons are pressed,
     * so they write under the question tapped last.
     */
    String shared;
    String outputtext;
    String taxcs;
    String taxdate;
    String temp;
    File dir2 = new File(Environment.getExternalStorageDirectory(), "New_Jobs");
    String outstring, outputstring;
    LocationManager lm;
    String workdirectory;
    public int day;
    public int month;
    public int year;
    /**
     * Answer value found by a radio click. It is reset to "" on each click, and while it stays ""
     * the option label itself is stored.
     */
    String qanswer = "";
    String mailreceipt = "";
    /**
     * Labels of the checked boxes, each followed by "<XX>", stored whole under the question's key.
     * checkboxes() empties it each time it builds a box.
     */
    StringBuilder sb = new StringBuilder();
    int qcount = 0;
    int passed;
    /**
     * Counter written to "Collection_Numbers". Radio answers write 0, and the checkbox handlers
     * raise or lower it on each check.
     */
    int optionvalue = -1;
    String photoreq;
    String bodytext;
    String photoname;
    /**
     * Number used in the next photo file name. camera() reads it from DBAdapter1, and each photo
     * taken raises it by one.
     */
    int photos;
    /**
     * Survey questions (db3), photo counters (db1) and queued photo emails (dbEmail). Each is
     * opened and closed around every use.
     */
    DBColSurv db3 = new DBColSurv(this);
    DBAdapter1 db1 = new DBAdapter1(this);
    DBEmail dbEmail = new DBEmail(this);
    final Calendar c = Calendar.getInstance();
    /**
     * Today's date as day/month/year with two-digit day and month. It is stored for <DATE>
     * questions and in each email row.
     */
    String currentdate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
    /**
     * Twice the question count, because each question takes two columns, one for the question and
     * one for the answers. output() reads columns 3 to countpassed + 2.
     */
    int countpassed;
    /**
     * List position of the last tapped question, used by the show-id button.
     */
    int qpos;
    String emaillocation;
    String emailfilename;
    String emailbodytext;
    int emailCount;
    int qcorrect = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ww_jobmissedquestions);

        Intent i = getIntent();
        // The extras arrive as strings. rowId names the row in DBColSurv and DBAdapter1, and
        // qcount is the number of questions. Both must parse as integers, or onCreate throws.
        row = i.getExtras().getString("rowId");
        count = i.getExtras().getString("qcount");
        jobno = i.getExtras().getString("jobno");
        qcount = Integer.parseInt(count);
        passed = Integer.parseInt(row);
        username = i.getExtras().getString("username");
        countpassed = qcount * 2;

        Questionsfull = new ArrayList<String>();
        Answersfull = new ArrayList<String>();
        Questionextensionsfull = new ArrayList<String>();
        AnswerExtensionsfull = new ArrayList<String>();
        Questionsshort = new ArrayList<String>();
        Answersshort = new ArrayList<String>();
        AnswerExtensionsshort = new ArrayList<String>();
        Questionextensionsshort = new ArrayList<String>();
        // Each adapter wraps its short list directly, so the list view shows changes after
        // notifyDataSetChanged(). itemAdapter2 is read by position to get a question's extension
        // tags.
        itemAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Questionsshort);
        itemAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Questionextensionsshort);
        itemAdapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Answersshort);
        itemAdapter4 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, AnswerExtensionsshort);
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        // Only the network provider's last known fix is used; with none, both values are "00". The
        // values go into the email body of each photo.
        lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        final Location currentLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (currentLocation!=null){
            latitude = String.valueOf(currentLocation.getLatitude());
            longditude = String.valueOf(currentLocation.getLongitude());
        }else{
            latitude = "00";
            longditude = "00";
        }

        output();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

    }

    /**
     * Rebuilds every list from the database, wires the tap handler that draws a question's
     * options, then hides the dependent ranges. Each call starts from cleared lists.
     */
    public void output(){
        ListView lcs = (ListView)findViewById(R.id.ww_jobpage_missed_questions_list1);
        Questionsfull.clear();Answersfull.clear();Questionextensionsfull.clear();AnswerExtensionsfull.clear();
        Questionsshort.clear();Answersshort.clear();Questionextensionsshort.clear();
        lcs.setAdapter(itemAdapter);

        // A tap draws the question's options into lin1: checkboxes when its extension contains
        // "Mu", otherwise a single radio group. The views left by the previous question are
        // removed first.
        lcs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                String answers;
                qpos = position;
                answers = Answersshort.get(position);

                if(itemAdapter2.getItem(position).contains("Mu")){

                    // Each "//" part becomes one checkbox. checkboxes() reads the question number
                    // from the question text.
                    String[] splitcheck = answers.split("//");
                    LinearLayout ll = (LinearLayout)findViewById(R.id.ww_jobpage_missed_questions_lin1);
                    ll.removeAllViews();
                    for(String temp2 : splitcheck) {
                        checkboxes(temp2,itemAdapter.getItem(position), position);
                    }

                }else {
                    // The question text begins with its number in its first three characters. For
                    // example, "12 Brakes" gives 12 and "5  Tyres" gives 5, so the keys are cs12
                    // and cs5.
                    final int csval = Integer.parseInt(itemAdapter.getItem(position).substring(0, 3).trim());
                    String[] options = answers.split("//");
                    LinearLayout ll = (LinearLayout)findViewById(R.id.ww_jobpage_missed_questions_lin1);
                    ll.removeAllViews();
                    RadioGroup rg = new RadioGroup(ww_jobmissedquestions.this);
                    for (String temp : options) {
                        // Radio answers always record 0 in Collection_Numbers, because only one
                        // option can be selected.
                        optionvalue = 0;
                        final String[] tempanswerstorage = temp.split("<X>");
                        shared = "cs" + csval;
                        System.out.print("Shared : " + shared + ", Pos : " + csval);
                        qcorrect = csval;

                        try {
                            // A trailing "<EXC>" is five characters long and is cut from the shown
                            // label, so "Fail<EXC>" shows as "Fail". The label that is stored and
                            // matched keeps it.
                            if (tempanswerstorage[0].contains("<EXC>")) {
                                int q = tempanswerstorage[0].length();
                                outputtext = tempanswerstorage[0].substring(0, q - 5);
                            } else {
                                outputtext = tempanswerstorage[0];
                            }
                            // An option with an empty label takes the question text instead. The
                            // text is shown without its three number characters, and the whole
                            // text becomes the label to store and match.
                            if (outputtext.equals("")) {
                                tempanswerstorage[0] = itemAdapter.getItem(position);
                                outputtext = tempanswerstorage[0].substring(3, tempanswerstorage[0].length()).trim();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sb.setLength(0);
                        Random rand = new Random();
                        // View ids are drawn from 10900 to 11999.
                        final int outputid = rand.nextInt(1100) + 10900;
                        RadioButton rb = new RadioButton(ww_jobmissedquestions.this);
                        rb.setChecked(false);
                        SharedPreferences userDetails = getSharedPreferences("Collection", MODE_PRIVATE);
                        // An option shows as checked when the stored answer for its key contains
                        // its label. When nothing is stored, the value read is "NO-DATA".
                        String temptest = userDetails.getString(shared, "NO-DATA");
                        if (temptest.contains(tempanswerstorage[0])) {
                            rb.setChecked(true);
                            System.out.println("TempString  : " + temptest + ", Extension 0  : " + tempanswerstorage[0]);
                        } else {
                            rb.setChecked(false);
                        }
                        rb.setText(outputtext);
                        rb.setId(outputid);
                        rb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clears qanswer, so only the branches below that set a value
                                // replace the label as the stored answer.
                                qanswer = "";
                                String extension = itemAdapter2.getItem(position);
                                // On a range question, a "Yes" option shows the range again and a
                                // "No" hides it. <S> and <E> hold question numbers:
                                // "<S>5</S><E>8</E>" gives start 5 and end 8, which are passed on
                                // as 4 and 8.
                                if (extension.contains("<S>") && tempanswerstorage[0].contains("Yes")) {
                                    int start = Integer.parseInt(extension.split("<S>")[1].split("</S>")[0]);
                                    int end = Integer.parseInt(extension.split("<E>")[1].split("</E>")[0]);
                                    insertdata(start - 1, end, position);
                                } else if (extension.contains("<S>") && tempanswerstorage[0].contains("No")) {
                                    // Skipped while a range is already hidden.
                                    if(shortened!=1) {
                                        int start = Integer.parseInt(extension.split("<S>")[1].split("</S>")[0]);
                                        int end = Integer.parseInt(extension.split("<E>")[1].split("</E>")[0]);
                                        removedata2(start - 1, end, position);
                                    }
                                } else if(tempanswerstorage[1].contains("<M>") && tempanswerstorage[1].contains("*.")){
                                    int q = tempanswerstorage[1].length();
                                    String message = tempanswerstorage[1].substring(6,q-5);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ww_jobmissedquestions.this);
                                    builder.setMessage(message)
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    String noq = tempanswerstorage[1].substring(2, 3);
                                                    int noq2 = Integer.parseInt(noq) + 1;
                                                    // The email body tags the question number, the <LN>
                                                    // value and the location read in onCreate.
                                                    bodytext = "<QU>" + csval + "<LN>" + noq2 + "<CAP>" + "<LAT>" + latitude + "<LONG>" + longditude;

                                                    cameracheck(passed, row, bodytext, itemAdapter.getItem(position));
                                                }
                                            });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }else if(tempanswerstorage[1].contains("<M>")){
                                    int q = tempanswerstorage[1].length();
                                    String message = tempanswerstorage[1].substring(6,q-5);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ww_jobmissedquestions.this);
                                    builder.setMessage(message)
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                                else if(tempanswerstorage[1].contains("*.")){
                                    String noq3 = tempanswerstorage[1].substring(2, 3);
                                    int noq4 = Integer.parseInt(noq3) + 1;
                                    bodytext = "<QU>" + csval + "<LN>" + noq4 + "<CAP>" + "<LAT>" + latitude + "<LONG>" +longditude;

                                    cameracheck(passed, row, bodytext,itemAdapter.getItem(position));
                                }
                                    // The checks below run after any branch above, so one option
                                    // can both move a range and ask for input. A dialog shown here
                                    // returns at once; the value stored below is overwritten
                                    // later, when the popup or picker is accepted.
                                    if(extension.contains("<TIME>")){
                                        showDialog(TIME_DIALOG_ID);
                                        // Until the picker returns, the stored answer is the time
                                        // read in onCreate, without zero padding: 09:05 gives
                                        // "9:5".
                                        qanswer = mHour + ":" + mMinute;
                                    }
                                    // A "No" option of a text field question asks for no text. The
                                    // second test matches "<TEXTFIELD" without its closing
                                    // bracket.
                                    if(extension.contains("<TEXTFIELD>")&&tempanswerstorage[0].contains("No")){

                                    }else if(extension.contains("<TEXTFIELD")){
                                        popupalpha(shared, 256);
                                    }
                                    if(extension.contains("<NUMERIC>")){
                                        popupnumeric(shared,"n");
                                    }else if (extension.contains("<DECIMAL>")) {
                                        popupnumeric(shared, "d");
                                    }
                                    // An option whose label contains "Exp Date" opens the date
                                    // picker and keeps its key in taxcs.
                                    if(tempanswerstorage[0].contains("Exp Date")) {
                                        showDialog(DATE_DIALOG_ID);
                                        taxcs = shared;
                                        qanswer = mDay + "/" + (mMonth + 1) + "/" + mYear;
                                    }
                                    // A <DATE> question stores today's date from currentdate
                                    // without a picker. This also replaces any date set by the
                                    // branch above.
                                    if(extension.contains("<DATE>")){

                                        qanswer = currentdate;
                                    }



                                SharedPreferences.Editor editor = getSharedPreferences("Collection", Context.MODE_PRIVATE).edit();
                                // If qanswer is still the "" set at the start of the click, no
                                // branch gave a value. The option label is then stored, except for
                                // a dashed separator label, which stores nothing.
                                if (qanswer == "") {

                                    if(tempanswerstorage[0].contains("-------------------------")){

                                    }else{
                                        editor.putString(shared, tempanswerstorage[0] + "<XX>");

                                    }
                                } else {
                                    editor.putString(shared, qanswer + "<XX>");
                                }
                                editor.commit();
                                editor = getSharedPreferences("Collection_Numbers", Context.MODE_PRIVATE).edit();
                                editor.putString(shared, String.valueOf(optionvalue));
                                editor.commit();
                                showshared(shared);
                            }
                        });
                        rg.addView(rb);
                    }
                    ll.addView(rg);
                }
            }
        });

        // Question n is read from columns 2n+1 and 2n+2 of the survey row, so with three questions
        // Cs takes 3, 5 and 7. The row is fetched again for each question. A column holding "NULL"
        // adds nothing, but Cs2 still counts it, so each csq key keeps its question number.
        db3.open();
        int Cs2 = 1;
        for(int Cs = 3;Cs<countpassed + 2; Cs += 2){
            Cursor ques = db3.getContact(passed);
            if (ques.moveToFirst() && !ques.getString(Cs).equals("NULL")) {

                // The question column has the form "text--extension". The text begins with the
                // question number, and the extension carries tags such as <S>, <E>, "Mu",
                // <TEXTFIELD> or <NUMERIC>. A column without "--" throws here.
                String[] tempstorage = (ques.getString(Cs)).split("--");
                String[] tempstorage2 = (ques.getString(Cs+1)).split("//");
                Questionsfull.add(tempstorage[0]);Questionsshort.add(tempstorage[0]);
                Questionextensionsfull.add(tempstorage[1]);Questionextensionsshort.add(tempstorage[1]);
                // A range question whose first answer is "Yes" gets exactly two options, Yes and
                // No. Any other question keeps its own options, and its last option gets the
                // second field "..0GG", which matches none of the tags the click handlers test.
                if(tempstorage[1].contains("<S>") && tempstorage2[0].contains("Yes")){
                    Answersfull.add("Yes<X>..0GG//No<X>..0GG");Answersshort.add("Yes<X>..0GG//No<X>..0GG");
                }else{
                    Answersfull.add(ques.getString(Cs+1) + "<X>..0GG<X>");Answersshort.add(ques.getString(Cs+1) + "<X>..0GG<X>");
                }

                // The question text is saved as csq<n> in "Collection_Questions".
                SharedPreferences.Editor editor = getSharedPreferences("Collection_Questions", Context.MODE_PRIVATE).edit();
                editor.putString("csq" + Cs2, tempstorage[0]);
                editor.commit();
            }
            ques.close();
            Cs2++;
        }
        db3.close();
        // Hides every range once all the lists are filled.
        removedata();
    }

    /**
     * Adds one checkbox for one option of a multi-select question. All the boxes share the field
     * sb as their list of checked labels and the field optionvalue as their counter. Each call
     * empties sb and sets optionvalue to -1, so the last box built sets the starting state for all
     * of them.
     */
    public void checkboxes(String answers, String question, final int position){
        String[] tempanswerstorage;
        // Here the number comes from the first two characters only, so "7 Lights" gives 7 and the
        // key cs7.
        qcorrect = Integer.parseInt(question.substring(0,2).trim());
        final String csval = question.substring(0,2).trim();
        shared = "cs" + csval;
        optionvalue = -1;
        tempanswerstorage = answers.split("<X>");
        sb.setLength(0);
        Random rand = new Random();
        final int outputid = rand.nextInt(2000) + 10000;
        LinearLayout ll = (LinearLayout)findViewById(R.id.ww_jobpage_missed_questions_lin1);

        final CheckBox cb = new CheckBox(ww_jobmissedquestions.this);
        cb.setChecked(false);

        SharedPreferences userDetails = getSharedPreferences("Collection", MODE_PRIVATE);
        String temptest = userDetails.getString(shared, "NO-DATA");

            if(tempanswerstorage[0].contains("<EXC>")){
                int q = tempanswerstorage[0].length();
                outputtext = tempanswerstorage[0].substring(0, q - 5);
            }else {
                 outputtext = tempanswerstorage[0];
            }

            // The stored state is applied before the listener is attached, so restoring it writes
            // nothing.
            if (temptest.contains(tempanswerstorage[0])) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }

        cb.setText(outputtext);
        cb.setId(outputid);



        // Checking a box runs the message, photo and input steps for its option, then adds its
        // label plus "<XX>" to sb and stores sb whole. Unchecking removes that text from sb and
        // stores the rest.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // An empty second field only shows a toast; the steps below still run.
                    if (tempanswerstorage[1].isEmpty()) {
                        Toast.makeText(getApplicationContext(), "Number Entry Required", Toast.LENGTH_SHORT).show();
                    }if(tempanswerstorage[1].contains("<M>") && tempanswerstorage[1].contains("*.")){
                        int q = tempanswerstorage[1].length();
                        String message = tempanswerstorage[1].substring(6,q-5);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ww_jobmissedquestions.this);
                        builder.setMessage(message)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        String noq = tempanswerstorage[1].substring(2, 3);
                                        int noq2 = Integer.parseInt(noq) + 1;
                                        bodytext = "<QU>" + csval + "<LN>" + noq2 + "<CAP>" + "<LAT>" + latitude + "<LONG>" + longditude;
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ww_jobmissedquestions.this);
                                        builder.setTitle("Camera Check");
                                        builder.setMessage("Are you sure you wish to start the camera?");



                                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Cancelling the camera removes the option label
                                                // plus "<XX>" from the buffer, stores the result
                                                // and unchecks the box.
                                                optionvalue--;
                                                outstring = sb.toString();
                                                outputstring = outstring.replace(tempanswerstorage[0] + "<XX>", "");
                                                sb.setLength(0);
                                                sb.append(outputstring);
                                                SharedPreferences.Editor editor = getSharedPreferences("Collection", Context.MODE_PRIVATE).edit();
                                                editor.putString(shared, sb.toString());
                                                editor.commit();
                                                editor = getSharedPreferences("Collection_Numbers", Context.MODE_PRIVATE).edit();
                                                editor.putString(shared, String.valueOf(optionvalue));
                                                editor.commit();
                                                optionvalue = -1;
                                                // Unchecking here also runs the listener's unchecked
                                                // branch below.
                                                cb.setChecked(false);
                                            }
                                        });
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                camera(passed, row, bodytext);
                                            }
                                        });
                                        builder.show();
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }else if(tempanswerstorage[1].contains("<M>")){
                        int q = tempanswerstorage[1].length();
                        String message = tempanswerstorage[1].substring(6,q-5);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ww_jobmissedquestions.this);
                        builder.setMessage(message)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    else if(tempanswerstorage[1].contains("*.")){
                        // The digit at index 2 of the second field plus one is the <LN> value, so
                        // "4" gives 5.
                        String noq3 = tempanswerstorage[1].substring(2, 3);
                        int noq4 = Integer.parseInt(noq3) + 1;
                        bodytext = "<QU>" + csval + "<LN>" + noq4 + "<CAP>" + "<LAT>" + latitude + "<LONG>" +longditude;
                        AlertDialog.Builder builder = new AlertDialog.Builder(ww_jobmissedquestions.this);
                        builder.setTitle("Camera Check");
                        builder.setMessage("Are you sure you wish to start the camera?");



                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                optionvalue--;
                                outstring = sb.toString();
                                outputstring = outstring.replace(tempanswerstorage[0] + "<XX>", "");
                                sb.setLength(0);
                                sb.append(outputstring);
                                SharedPreferences.Editor editor = getSharedPreferences("Collection", Context.MODE_PRIVATE).edit();
                                editor.putString(shared, sb.toString());
                                editor.commit();
                                editor = getSharedPreferences("Collection_Numbers", Context.MODE_PRIVATE).edit();
                                editor.putString(shared, String.valueOf(optionvalue));
                                editor.commit();
                                optionvalue = -1;
                                cb.setChecked(false);
                            }
                        });
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                camera(passed, row, bodytext);
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    // Only the first matching input type asks for a value, in this order: text,
                    // number, time, date, decimal. Unlike a radio question, a <DATE> question here
                    // opens the picker.
                    if(itemAdapter2.getItem(position).contains("<TEXTFIELD>")){
                        popupalpha(shared,256);
                    }else if(itemAdapter2.getItem(position).contains("<NUMERIC>")){
                        popupnumeric(shared,"n");
                    }else if(itemAdapter2.getItem(position).contains("<TIME>")){
                        showDialog(TIME_DIALOG_ID);
                        qanswer = mHour +":"+ mMinute;
                    }else if(itemAdapter2.getItem(position).contains("<DATE>")) {

                        showDialog(DATE_DIALOG_ID);
                        qanswer = mDay + "/" + (mMonth + 1) + "/" + mYear;
                    }else if(itemAdapter2.getItem(position).contains("<DECIMAL")){
                        popupnumeric(shared,"d");
                    }
                    // The label added is the part before the first "<X>", with any "<EXC>" kept,
                    // because the restore check above matches labels the same way.
                    String[] tempextractval = answers.split("<X>");
                    SharedPreferences.Editor editor = getSharedPreferences("Collection", Context.MODE_PRIVATE).edit();
                    sb.append(tempextractval[0] + "<XX>");
                    editor.putString(shared, sb.toString());
                    editor.commit();
                    // Counter trace: after checkboxes() it is -1, so the first check stores 0 and
                    // a second check stores 1. Unchecking one then stores 0 and resets the counter
                    // to -1, so the next check stores 0 again.
                    optionvalue++;
                    editor = getSharedPreferences("Collection_Numbers", Context.MODE_PRIVATE).edit();
                    editor.putString(shared, String.valueOf(optionvalue));
                    editor.commit();
                } else {
                    optionvalue--;
                    outstring = sb.toString();
                    String[] tempextractval = answers.split("<X>");
                    // replace drops every copy of the label plus "<XX>": "A<XX>B<XX>" without B
                    // leaves "A<XX>".
                    outputstring = outstring.replace((tempextractval[0]+"<XX>"),"");
                    sb.setLength(0);
                    sb.append(outputstring);
                    SharedPreferences.Editor editor = getSharedPreferences("Collection", Context.MODE_PRIVATE).edit();
                    editor.putString(shared, sb.toString());
                    editor.commit();
                    editor = getSharedPreferences("Collection_Numbers", Context.MODE_PRIVATE).edit();
                    editor.putString(shared, String.valueOf(optionvalue));
                    editor.commit();
                    optionvalue = -1;

                }
            }
        });
        ll.addView(cb);
    }



    /**
     * Formats with between minFractionDigits and prMaxFractionDigits decimals in the default
     * locale. (3.14159, 2, 2) gives "3.14" and (7, 2, 2) gives "7.00"; grouping and decimal marks
     * follow the locale.
     */
    public static String formatDouble(double prDouble, int minFractionDigits, int prMaxFractionDigits) {
        NUMBER_FORMAT.setMaximumFractionDigits(prMaxFractionDigits);
        NUMBER_FORMAT.setMinimumFractionDigits(minFractionDigits);
        return (NUMBER_FORMAT.format(prDouble));
    }


    /**
     * Asks for a whole ("n") or decimal ("d") number and stores it plus "<XX>" under the value
     * shared holds when a button is pressed. The keyboard is forced open with the dialog and
     * hidden again on Accept.
     */
    private void popupnumeric(final String share,final String variable) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View viewpop = inflater.inflate(R.layout.frm_popupnumeric,
                (ViewGroup) findViewById(R.id.frm_popupnumeric_root));
        final EditText dataentry = (EditText) viewpop.findViewById(R.id.frm_popupnumeric_edittext1);
        TextView variableview = (TextView) viewpop.findViewById(R.id.frm_popupnumeric_variabletext1);
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        // Cancel leaves the answer unchanged and sets the count to ",0".
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                SharedPreferences.Editor editor = getSharedPreferences("Collection_Numbers", Context.MODE_PRIVATE).edit();

                editor.putString(shared, ",0");
                editor.commit();
            }
        });

        alert.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // "042" stores "42<XX>". "12.5" does not parse as an int, so it shows a toast and
                // stores "NO-DATA".
                if (variable.equals("n")) {
                    int numericval;
                    SharedPreferences.Editor editor = getSharedPreferences("Collection", Context.MODE_PRIVATE).edit();
                    try {

                        numericval = Integer.parseInt(dataentry.getText().toString());

                        editor.putString(shared, String.valueOf(numericval) + "<XX>");

                        editor.commit();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Please enter a Valid Number", Toast.LENGTH_SHORT).show();

                        editor.putString(shared, "NO-DATA");

                        editor.commit();
                    }
                    System.out.print("Shared Output : " + shared);
                } else if (variable.equals("d")) {

                        double numericval;
                        SharedPreferences.Editor editor = getSharedPreferences("Collection", Context.MODE_PRIVATE).edit();
                        try {

                            // "12.3" passes through formatDouble and stores "12.30<XX>". Text that
                            // is not a number stores "NO-DATA".
                            numericval = Double.valueOf(dataentry.getText().toString());
                            String decimalval = formatDouble(numericval, 2, 2);
                            editor.putString(shared, decimalval + "<XX>");
                            editor.commit();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Please enter a Valid Number", Toast.LENGTH_SHORT).show();

                            editor.putString(shared, "NO-DATA");

                            editor.commit();
                        }
                        System.out.print("Shared Output : " + shared);

                }
                // After either type, whether the input was valid or not, the count is set to "0".
                SharedPreferences.Editor editor = getSharedPreferences("Collection_Numbers", Context.MODE_PRIVATE).edit();

                editor.putString(shared, "0");
                editor.commit();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewpop.getWindowToken(), 0);

            }
        });
        alert.setView(viewpop);
        alert.show();
    }

    /**
     * Asks for text of at most datalength characters and stores it under share, the key passed in.
     */
    private void popupalpha(final String share, int datalength) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View viewpop = inflater.inflate(R.layout.frm_popupalpha,
                (ViewGroup) findViewById(R.id.frm_popupalpha_root));
        final EditText dataentry = (EditText) viewpop.findViewById(R.id.frm_popupalpha_edittext1);
        dataentry.setFilters(new InputFilter[] {new InputFilter.LengthFilter(datalength)});
        TextView variableview = (TextView) viewpop.findViewById(R.id.frm_popupalpha_variabletext1);
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        // Cancel stores "NO-DATA" in place of the label the tap stored.
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                SharedPreferences.Editor editor = getSharedPreferences("Collection", Context.MODE_PRIVATE).edit();

                editor.putString(share, "NO-DATA");

                editor.commit();
            }
        });

        alert.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {



                // The raw text is committed first and then replaced. Blank input stores "....,";
                // any other input stores its trimmed text plus "<XX>", so "  AB12 " stores
                // "AB12<XX>".
                SharedPreferences.Editor editor = getSharedPreferences("Collection", Context.MODE_PRIVATE).edit();

                        editor.putString(share, dataentry.getText().toString() + "<XX>");

                        editor.commit();

                        if (dataentry.getText().toString().trim().isEmpty()){

                            editor.putString(share, "....," );
                            editor.commit();

                        }else {
                            editor.putString(share, dataentry.getText().toString().trim() + "<XX>");
                            // qanswer gets the text, but the radio click that opened this popup
                            // has already stored its answer by then.
                            qanswer = dataentry.getText().toString().trim();
                            editor.commit();

                        }




                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewpop.getWindowToken(), 0);

            }
        });
        alert.setView(viewpop);
        alert.show();
    }

    private void cameracheck(final int passeddetails, final String rowid, final String textdetails, final String qoption) {
        popupcameracheck(passeddetails,rowid,textdetails,qoption);
    }

    /**
     * Asks before starting the camera for a radio option. qoption is the question text; Cancel
     * removes it plus "<XX>" from sb and stores sb under shared. Only OK calls camera().
     */
    private void popupcameracheck(final int passeddetails, final String rowid, final String textdetails, final String qoption) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ww_jobmissedquestions.this);
        builder.setTitle("Camera Check");
        builder.setMessage("Are you sure you wish to start the camera?");



        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                optionvalue--;
                outstring = sb.toString();
                outputstring = outstring.replace(qoption + "<XX>", "");
                sb.setLength(0);
                sb.append(outputstring);
                SharedPreferences.Editor editor = getSharedPreferences("Collection", Context.MODE_PRIVATE).edit();
                editor.putString(shared, sb.toString());
                editor.commit();
                optionvalue = -1;
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                camera(passeddetails, rowid, textdetails);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Photos go to the job's folder New_Jobs/<jobno>.wkw/<jobno><n>.jpg, made on import, where n
     * is the row's counter in db1, e.g. job J100 with counter 3 gives J1003.jpg. When no row is
     * found, photos keeps its previous value.
     */
    public void camera(int pos,String rowid,String text){
        db1.open();
        Cursor photonum = db1.getphotono(pos);
        if(photonum.moveToFirst()){
            // The counter is column 1 of the DBAdapter1 row for pos and must parse as an integer.
            photos = Integer.parseInt(photonum.getString(1));
        }
        photonum.close();
        db1.close();
        File dir = new File(Environment.getExternalStorageDirectory(), "/New_Jobs/" + jobno + ".wkw");
        workdirectory = dir.toString();
        Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(dir, jobno+photos+".jpg");
        myfilelocation = file.toString();
        Uri outputFileUri = Uri.fromFile(file);
        photoname = jobno + photos + ".jpg";
        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        // The result comes back in onActivityResult with TAKE_PHOTO. Until then, workdirectory,
        // myfilelocation and photoname hold this photo's paths.
        startActivityForResult(cameraintent, TAKE_PHOTO);
    }


    protected void onActivityResult(int requestCode,  int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a photo that was taken raises the counter in DBAdapter1, so a failed capture reuses
        // the same file name.
        if(resultCode == RESULT_OK)
        {
            photos++;
            db1.open();
            db1.updatephotono(passed,String.valueOf(photos));
            db1.close();
            dbEmail.open();
            mailreceipt = getSharedPreferences("Email", Context.MODE_PRIVATE).getString("Email_Address", "No-Data");
            // The email row is stored with "0" before sending. The count of all email rows after
            // the insert goes to the task, which passes it to updateSent() when the send succeeds.
            dbEmail.insertEmail(jobno,photoname,bodytext,myfilelocation,photoname,"0",currentdate,mailreceipt,"");
            Cursor emailcounts = dbEmail.getallEmails();
            emailCount = emailcounts.getCount();
            emailcounts.close();
            dbEmail.close();
            new GMAILsendmailcol().execute(workdirectory,photoname,bodytext,String.valueOf(emailCount));
        }else{
            Toast.makeText(getApplicationContext(),"You must take a photo",Toast.LENGTH_SHORT).show();
            camera(passed, row, bodytext);
        }
    }


    public void showshared(String temp){
        SharedPreferences temp1 = getSharedPreferences("Collection", MODE_PRIVATE);
        SharedPreferences temp2 = getSharedPreferences("Collection_Numbers", MODE_PRIVATE);
        String temp33 = temp1.getString(temp, "default_value_here_if_string_is_missing");
        String temp44 = temp2.getString(temp, "default_value_here_if_string_is_missing");
    }





    /**
     * Dialogs made through showDialog() are kept by the Activity for each id. Later calls reuse
     * the first picker, which starts at the date and time read in onCreate.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
            case TIME_DIALOG_ID:
                return new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, true);
        }
        return null;
    }

    /**
     * DatePicker months start at 0, so monthOfYear 2 is stored as month 3. Day and month have no
     * zero padding: day 5 with monthOfYear 2 stores "5/3/", then the year and "<XX>".
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    ww_jobmissedquestions.this.year = year;
                    month = monthOfYear + 1;
                    day = dayOfMonth;
                    qanswer = day + "/" + month + "/" + year;
                    // The picked date is the answer to the question that opened the picker
                    getSharedPreferences("Collection", Context.MODE_PRIVATE).edit().putString(shared, qanswer + "<XX>").commit();
                }
            };


    /**
     * The picker uses the 24-hour view, so the hour runs from 0 to 23. hourOfDay 9 with minute 5
     * stores "9:5<XX>".
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                    hour = hourOfDay;
                    minute = minuteOfHour;
                    qanswer = hour + ":" + minute;
                    System.out.print("Time Picker : " + qanswer);
                    // The picked time is the answer to the question that opened the picker
                    getSharedPreferences("Collection", Context.MODE_PRIVATE).edit().putString(shared, qanswer + "<XX>").commit();
                }
            };


    /**
     * Starts the next activity with the same row, question count, job number and user. The row
     * goes under the extra "rowid".
     */
    public void ww_jobpage_missed_questions_reviewbutton_click(View v){
        Intent j = new Intent(v.getContext(), ww_jobreview.class);
        j.putExtra("rowid", row);
        j.putExtra("count", String.valueOf(qcount));
        j.putExtra("jobno",jobno);
        j.putExtra("username",username);
        startActivity(j);
    }

    /**
     * Opens the text popup for the key built from the last tapped list position plus one, so
     * position 4 gives cs5. The position counts shown entries only.
     */
    public void ww_jobpage_missed_questions_showidbutton_click(View v){
        popupalpha("cs"+ (qpos + 1),256);
    }

    // Hides the sub-questions of every <S>..<E> range and marks them N/A
    public void removedata(){

        SharedPreferences.Editor editor = getSharedPreferences("Collection", Context.MODE_PRIVATE).edit();
        SharedPreferences.Editor editor2 = getSharedPreferences("Collection_Numbers", Context.MODE_PRIVATE).edit();

        // Runs from the highest index down, so removing a later range never shifts the indexes of
        // an earlier one. z starts past the end of the list; those reads throw and are skipped, as
        // are extensions without <S> or with tags that do not parse.
        for (int z = countpassed + 2; z > -1; z--){
            int tempstart1;
            int tempend;
            try{
                String extension = Questionextensionsfull.get(z);
                if(!extension.contains("<S>")){
                    continue;
                }
                int tempstart = Integer.parseInt(extension.split("<S>")[1].split("</S>")[0]);
                tempend = Integer.parseInt(extension.split("<E>")[1].split("</E>")[0]);
                System.out.println("Start Val : " + tempstart + ", EndVal : " + tempend);
                tempstart1 = tempstart-1;
            }catch (Exception e){
                continue;
            }
            // Trace for <S>5</S><E>8</E>: tempstart1 is 4, so index 4 is removed four times,
            // taking questions 5 to 8 off the shown lists while cs8, cs7, cs6 and cs5 are marked.
            // When tempend reaches 4, the loop marks cs4 as well and stops.
            while (true) {
                try{
                    if (tempend <= tempstart1) {
                        shared = "cs"+(tempstart1);editor.putString(shared,"N/A"+"<XX>"+" ");editor2.putString(shared,"0");editor.commit();editor2.commit();
                        break;
                    }
                    Questionsshort.remove (tempstart1);
                    Answersshort.remove (tempstart1);
                    Questionextensionsshort.remove (tempstart1);
                    shared = "cs"+(tempend);editor.putString(shared,"N/A"+"<XX>"+" ");editor.commit();editor2.putString(shared,"0");editor2.commit();
                }catch (Exception e){
                    break;
                }
                try{
                    AnswerExtensionsshort.remove (tempstart1);
                }catch (Exception e){

                }
                tempend--;
            }
        }
        // The key marked last gets "N/A, ", which has no "<XX>" ending.
        editor.putString(shared,"N/A"+", ");editor.commit();
        itemAdapter.notifyDataSetChanged();
        itemAdapter2.notifyDataSetChanged();
        itemAdapter3.notifyDataSetChanged();
        itemAdapter4.notifyDataSetChanged();
        shortened = 1;
    }

    /**
     * Called when "No" is picked on a range question while shortened is 0. The answer and the
     * count of each hidden question are reset.
     */
    public void removedata2(final int position2,int end,final int position){
        int position3 = position + 1;
        SharedPreferences.Editor editor = getSharedPreferences("Collection", Context.MODE_PRIVATE).edit();
        SharedPreferences.Editor editor2 = getSharedPreferences("Collection_Numbers", Context.MODE_PRIVATE).edit();

        System.out.println("Startval : " + position2 + ", Endval : " + end + ", Position : " + position);

        // Removes entries directly after the tapped question, not at the range start. Example:
        // tapped position 3 with <S>5</S><E>8</E> gives position2 4 and end 8. Four entries are
        // removed at index 4, and cs8, cs7, cs6 and cs5 are written as N/A. shared keeps the
        // tapped question, whose answer is stored after this.
        while (end > position2) {
            Questionsshort.remove(position3);
            Answersshort.remove(position3);
            Questionextensionsshort.remove(position3);
            try{
                AnswerExtensionsshort.remove (position3);
            }catch (Exception e){

            }
            String key = "cs"+(end);editor.putString(key,"N/A"+"<XX>"+" ");editor.commit();editor2.putString(key,"0");editor2.commit();
            end--;
        }

        itemAdapter.notifyDataSetChanged();
        itemAdapter2.notifyDataSetChanged();
        itemAdapter3.notifyDataSetChanged();
        itemAdapter4.notifyDataSetChanged();
        shortened = 1;
    }
    /**
     * Called when "Yes" is picked on a range question, with position2 = start - 1 and the tapped
     * position. It restores only the question, answer and extension lists and leaves the stored
     * N/A answers as they are.
     */
    public void insertdata(int position2,int end,int position){
        int position3 = position;

        // Copies full-list entries position2 to end - 1 back in after the tapped question. Entries
        // whose text already appears at that visible slot are skipped, so a repeated "Yes" adds
        // nothing. Example: position 3 with <S>5</S><E>8</E> checks full indexes 4 to 7 against
        // visible positions 4 to 7.
        while (position2 < end) {
            position3++;
            // Past the end of the visible list there is nothing to compare, so the entry is added
            String tempbox = position3 < itemAdapter.getCount() ? itemAdapter.getItem(position3) : "";
            if(tempbox.contains(Questionsfull.get(position2))){

            }else {
                Questionsshort.add(position3, Questionsfull.get(position2));
                Answersshort.add(position3, Answersfull.get(position2));
                Questionextensionsshort.add(position3, Questionextensionsfull.get(position2));
            }

            System.out.println("Adding data : " + position2);
            position2++;
        }

        itemAdapter.notifyDataSetChanged();
        itemAdapter2.notifyDataSetChanged();
        itemAdapter3.notifyDataSetChanged();
        itemAdapter4.notifyDataSetChanged();
        // Clears shortened, so the next "No" hides the range again.
        shortened = 0;
    }


    /**
     * Sends one photo by email off the main thread. The args are the folder, the file name, the
     * body text and the email row number.
     */
    class GMAILsendmailcol extends AsyncTask<String, Void, String> {
        // Each send keeps its own email row, as sends can overlap
        int sqlcount;

        protected String doInBackground(String... args) {
            emaillocation = args[0] + "/" + args[1];
            emailfilename = args[1];
            emailbodytext = args[2];
            sqlcount = Integer.parseInt(args[3]);
            SharedPreferences sharedPreferences = getSharedPreferences("Email", Context.MODE_PRIVATE);

            // The sender, password and recipient are read from the "Email" preferences on each
            // send. Missing entries come back as "No-Data".
            String gmailSendEmail = sharedPreferences.getString("SendEmail", "No-Data");
            String gmailSendPass = sharedPreferences.getString("SendPass", "No-Data");
            mailreceipt = sharedPreferences.getString("Email_Address", "No-Data");
            System.out.println("Sending Email : " + gmailSendEmail + "\nEmail Address : " +mailreceipt);
            String sendemail[] ={mailreceipt};
            GMail androidEmail = new GMail(gmailSendEmail,gmailSendPass);

            androidEmail.setTo(sendemail);
            androidEmail.setFrom(gmailSendEmail);

            // The subject is the photo file name, the body is the bodytext built for the question,
            // and the attachment is the file at folder/file name.
            androidEmail.setSubject(emailfilename);
            androidEmail.setBody(emailbodytext);

            try {
                androidEmail.addAttachment(emaillocation,emailfilename);
                photoname = emailfilename;

                androidEmail.send();
                // Returns "1" on success and "0" when attaching or sending throws; the error is
                // logged.
                return "1";
            } catch(Exception e) {
                Log.e("MailApp", "Could not send email", e);
                return "0";
            }
        }
        protected void onPostExecute(String result) {
            // Only a successful send updates the email row, the one args[3] gave this send.
            if ((result).equals("1")) {
                dbEmail.open();
                dbEmail.updateSent(sqlcount,result);
                dbEmail.close();
            }
        }
    }
}
