/*
 * Imports one job attachment from the attachments folder on external storage into its own folder
 * under New_Jobs, and fills this object's fields from the file's text on the way. importdata
 * clears the detail fields and the four lists, and builds the source path, a same-named target and
 * the job folder. It checks that all three resolve inside their base folders, creates the folder
 * and calls parseattachment. parseattachment reads the file line by line, taking values from
 * '+'-delimited tags, from text inside <t>, from question lines into csq and from grouped option
 * lines into cs and csm, then pads those lists toward 130 entries. Only after that does it copy
 * the file's bytes to the target and delete the source. All results stay in instance fields, so a
 * caller reads them from the handler after importdata returns, and the next import replaces
 * whatever its file sets.
 */
package com.qualelix.idms_application;

import android.app.Activity;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps every parsed value in mutable instance fields shared by both methods, so one instance must
 * not parse two files at once. The three folder fields are resolved from external storage when the
 * instance is created.
 */
public class AttachmentHandler extends Activity {
	
	/**
	 * Folder the attachment is read from. isWithin compares canonical paths against it, so a name
	 * such as "../x.wkw" that resolves outside it is refused.
	 */
	File originallocation = new File (Environment.getExternalStorageDirectory(), "/attachments/");
	/**
	 * Base of the per-job folders. Each import creates one level below it and copies the
	 * attachment there under the same name.
	 */
	File newlocation = new File (Environment.getExternalStorageDirectory(), "/New_Jobs/");
	
	File drprlocation = new File (Environment.getExternalStorageDirectory(), "Pay");

    /**
     * Values from '+'-delimited tag lines, filled by parseattachment. For most tags the value is
     * the third '+'-separated part: "+JOB+1234" splits to ["", "JOB", "1234"] and gives "1234".
     */
    String field1,field2,field3,field4,field5,field6,field7,field8,field9,field10
    ,field11,field12,field13,field14,field15,field16,field17,field18,field19,field20
    ,field21,field22,field23,field24,field25,field26,field27,field28,field29,field30
    ,field31,field32,field33,field34,field35,field36,field37,field38,field39,field40
    ,field41,field42,field43,field44,field45,field46,field47;
    
    /**
     * Display values cut from <t>...</t> lines. details1 mirrors the JOB value, details2 collects
     * several headed lines joined with <br>, and details26 collects the screening answers.
     */
    String field_details1,field_details2,field_details3,field_details4,field_details5,field_details6,field_details7,field_details8
    ,field_details9,field_details10,field_details11,field_details12,field_details13,field_details14,field_details15,field_details16,field_details17,field_details18
    ,field_details19,field_details20,field_details21,field_details22,field_details23,field_details24,field_details25,field_details26,field_details27,field_details28;

    String field_details0;
    
    /**
     * Scratch state for the question and option parsers. csdatatemp and csmessages hold the option
     * group still being built until the header token changes or the file ends.
     */
    String data,currenttext,previoustext,numeric,textfield,datefield,timefield,simu,cfwd,messagreq,photoreq,newinput,newinput2,exception,csdatatemp,csmessages,startval;
    
    /**
     * val is "cs" plus the number of questions read so far, e.g. "cs3" after the third question
     * line, and is appended to continuing option entries. It is set in the constructor and by
     * question lines, not reset per import.
     */
    String message,val,endval;
    /**
     * countcs counts question lines accepted in the current file and is then padded up to 130;
     * qnumber keeps the count from before the padding.
     */
    int countcs,qnumber;
	
    /**
     * Option groups, one string for each run of option lines sharing a header token, followed by
     * "NULL" padding.
     */
    List<String> cs = new ArrayList<String>();
    /**
     * Question records, one for each accepted +cs line, followed by "NULL" padding.
     */
    List<String> csq = new ArrayList<String>();
    /**
     * Message strings handed on together with each cs group, padded the same way as cs.
     */
    List<String> csm = new ArrayList<String>();
    /**
     * Header token of every option line read, in file order. Only the last two entries are
     * compared, to decide whether a line continues the open group.
     */
    List<String> cst = new ArrayList<String>();
    
    /**
     * value numbers the options inside a group. countdata counts option lines and is reset nowhere
     * in this class, so it accumulates over every file this instance parses.
     */
    int value,different,parts,partstart,countdata,finalcount,i,lines,partsrunning,current,previous;
	
    String field48 = "";

	File file, file2, file3;
	
	/**
	 * val starts empty, so option lines met before any question line carry no question suffix.
	 */
	public AttachmentHandler() {
		partsrunning = 0;
		val = "";
		 endval = "";
	     finalcount = 100;

 }
    
	//Create the job folder in New_Jobs and import the attachment into it
	
    public void importdata(String fileName) {
    	
    	// Every detail field is cleared before each import so that no value from the previous
    	// attachment survives. The plain fieldN members are not cleared here or in
    	// parseattachment. A tag absent from this file therefore leaves whatever the previous
    	// import set.
    	field_details0 = "";
        field_details1 = "";
        field_details2 = "";
        field_details3 = "";
        field_details4 = "";
        field_details5 = "";
        field_details6 = "";
        field_details7 = "";
        field_details8 = "";
        field_details9 = "";
        field_details10 = "";
        field_details11 = "";
        field_details12 = "";
        field_details13 = "";
        field_details14 = "";
        field_details15 = "";
        field_details16 = "";
        field_details17 = "";
        field_details18 = "";
        field_details19 = "";
        field_details20 = "";
        field_details21 = "";
        field_details22 = "";
        field_details23 = "";
        field_details24 = "";
        field_details25 = "";
        field_details26 = "";
        field_details27 = "";
    	
		// parseattachment only appends to these lists, so they must be emptied first. Otherwise
		// padding and groups would run on from the last file.
		cs.clear();
		csq.clear();
		csm.clear();
		cst.clear();
		
        // The test is a substring match, so "a.wkw.bak" passes too. For any other name nothing is
        // parsed or moved, but the detail fields and lists have already been cleared above.
        if (fileName.contains(".wkw")) {
			
			qnumber = 0; countcs = 0;
			
			// java.io.File joins a child starting with "/" under the parent, so "job1.wkw" gives
			// attachments/job1.wkw.
			File source = new File (originallocation, "/" + fileName);
			// The copy keeps the attachment's name inside a folder of the same name, e.g.
			// New_Jobs/job1.wkw/job1.wkw.
			File target = new File (newlocation, "/" + fileName + "/" + fileName);
			File jobFolder = new File (newlocation, "/" + fileName);
			// All three paths are checked before any file is touched. A name such as "../../x.wkw"
			// canonicalises outside its base, and the import returns with nothing created, parsed
			// or moved.
			if (!isWithin(originallocation, source) || !isWithin(newlocation, target)
					|| !isWithin(newlocation, jobFolder)) {
				return;
			}
			
			// parseattachment reads from file and writes to file2, so both must be set before the
			// call.
			file = source;
			file2 = target;
			
			file3 = jobFolder;
			try {
				// mkdir creates only the last level and returns false instead of throwing, so an
				// existing folder is not an error. If New_Jobs is missing, the FileOutputStream in
				// parseattachment fails with an IOException after parsing has run.
				file3.mkdir();
			} catch (Exception e) {
			}

			
			// Runs on the calling thread and reads, copies and deletes the whole file before
			// importdata returns.
			parseattachment();

    	}
}   
    
    /**
     * Decides containment from canonical paths, which resolve ".", ".." and symbolic links.
     * Appending the separator to the base means only paths strictly below it count:
     * "/s/attachments" accepts neither "/s/attachments2/a" nor itself. If either path cannot be
     * resolved, the answer is false.
     */
    private static boolean isWithin(File base, File target) {
    	try {
    		String basePath = base.getCanonicalPath();
    		String targetPath = target.getCanonicalPath();
    		return targetPath.startsWith(basePath + File.separator);
    	} catch (IOException e) {
    		return false;
    	}
    }
    
    /**
     * Reads file once as text to fill the fields and lists, then again as bytes to copy it to
     * file2, and deletes file only when both passes finish. Each tag test is a separate if, so a
     * line containing several tags feeds several fields, and a later line with the same tag
     * overwrites an earlier value. An IOException stops the method and is printed. A runtime
     * exception thrown outside the local try blocks leaves the method before the copy.
     */
    public void parseattachment() {

    	   String strLine;  
    	   
    	   // countcs must start at zero because it numbers the question records and sets how much
    	   // padding is added after the loop.
    	   countcs = 0;
    	   qnumber = 0;
           // lines counts every line read, tagged or not.
           lines = 0;
           // Option numbers start afresh in each file, as in a new handler
           value = 0;
        	      
           try  
           {  
   	        // If the source is missing, opening it throws FileNotFoundException, an IOException.
   	        // The catch at the end prints it, and nothing is parsed or copied.
   	        BufferedReader br = new BufferedReader(new FileReader(file));  
   	         
   	        while ((strLine = br.readLine()) != null)   {
   	        	
   	        	lines++;
   	        	
   	         	// Without a fallback, a "+JOB+" line with nothing after the tag splits to only two
   	         	// parts, and index 2 throws ArrayIndexOutOfBoundsException out of the method.
   	         	// JTYPE and REG behave the same way.
   	         	if (strLine.contains("+JOB+")) {
   	           		 field1 = strLine.split("\\+")[2];
   	           		 // The job value also appears among the detail fields, so it is copied there
   	           		 // as soon as it is found.
   	           		 field_details1 = field1;
   	           	}
   	          
   	           	if (strLine.contains("+JTYPE+")) {
   	           		 field5 = strLine.split("\\+")[2];
   	           	}
   	           
   	           	if (strLine.contains("+REG+")) {
   	           		 // trim removes the surrounding spaces, which the other tags keep.
   	           		 field6 = strLine.split("\\+")[2].trim();
   	           	}
   	           	  
   	           	// Keeps two parts joined by '+': "+IND1+A+B" gives "A+B". With one value,
   	           	// "+IND1+A", index 3 throws and the fallback gives "IND1+A". With no value the
   	           	// fallback throws as well, and the exception leaves the method. IND2 and IND3 work
   	           	// the same way.
   	           	if (strLine.contains("+IND1+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field7 = job2[2] + "+" + job2[3];
                    } catch (Exception e) {
                        field7 = job2[1] + "+" + job2[2];
                    } 
   	           	}

   	           	if (strLine.contains("+IND2+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field8 = job2[2] + "+" + job2[3];
                    } catch (Exception e) {
                        field8 = job2[1] + "+" + job2[2];
                    } 
   	           	}

   	           	if (strLine.contains("+IND3+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field9 = job2[2] + "+" + job2[3];
                    } catch (Exception e) {
                        field9 = job2[1] + "+" + job2[2];
                    } 
   	           	}

                // The outer try covers the case where both indexes fail. "+IND4+" splits to ["",
                // "IND4"], so job2[3] and job2[2] both throw and field10 becomes "IND4". Otherwise
                // the fourth part wins: "+IND4+x+y" gives "y".
                try {
                    if (strLine.contains("+IND4+")) {
                        String[] job2 = strLine.split("\\+");
                        try {
                            field10 = job2[3];
                        } catch (Exception e) {
                            field10 = job2[2];
                        }
                    }
                } catch (Exception e) {
                    field10 = "IND4";
                }
                
   	           // A MOB line with no value gives "N/A" instead of an exception.
   	           try {
    	           	if (strLine.contains("+MOB+")) {
                        field11 = strLine.split("\\+")[2];
                    }
   	           	} catch (Exception e) {
                    field11 = "N/A";
   	           	}
   	           	
   	           	// If no value follows, falls back to index 1, which is the tag name itself when
   	           	// the line starts with '+'.
   	           	if (strLine.contains("+IME+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field12 = job2[2];
                    } catch (Exception e) {
                        field12 = job2[1];
                    }
   	           	}
   	           	
   	           	if (strLine.contains("+NAM+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field13 = job2[2];
                    } catch (Exception e) {
                        field13 = "N/A";
                    }
   	           	}
   	           	
   	           	if (strLine.contains("+LOGIN+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field14 = job2[2];
                    } catch (Exception e) {
                        field14 = job2[1];
                    }
   	           	}
   	           	
                // A failure here is swallowed, leaving field15 as it was.
                try {
                    if (strLine.contains("+MESS+")) {
                        String[] job2 = strLine.split("\\+");
                        try {
                            field15 = job2[2];
                        } catch (Exception e) {
                            field15 = job2[1];
                        }
                    }
                } catch (Exception e) {
                }

   	           	// The line's content is ignored. The field records the parse time as the device's
   	           	// local date in dd/MM/yyyy, a '+', and the 24-hour time in HHmm without a colon.
   	           	if (strLine.contains("+daterecd+")) {
                    String date1 = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
                    String time1 = new SimpleDateFormat("HHmm").format(Calendar.getInstance().getTime());
                    field16 = date1 + "+" + time1;
   	           	}

   	           	// Stamped with the parse time like daterecd. Index 2 is still read first, so the
   	           	// line must carry a value after the tag or the exception leaves the method.
   	           	if (strLine.contains("+dateopen+")) {
   	           		 field17 = strLine.split("\\+")[2];
                    String date2 = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
                    String time2 = new SimpleDateFormat("HHmm").format(Calendar.getInstance().getTime());
                    field17 = date2 + "+" + time2;
                }

   	           	if (strLine.contains("+dateacpt+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field18 = job2[2];
                    } catch (Exception e) {
                        field18 = "N/A";
                    }
   	           	}
   	           	
   	           	// This tag and batt, DATEDEL, TIMEDEL, DATECOL, TIMECOL, REJREASON, REJNOTE, TOC,
   	           	// COPYTO, PTS, PTSVER and both coordinates read index 1: the text between the
   	           	// first and second '+', not the part after the tag.
   	           	if (strLine.contains("+dateofd+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field19 = job2[1];
                    } catch (Exception e) {
                        field19 = "N/A";
                    }
   	           	}

   	           	if (strLine.contains("+datelast+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field20 = job2[2];
                    } catch (Exception e) {
                        field20 = "N/A";
                    }
   	           	}
   	           	
   	           	// Both version fields get the fixed text "Android", whatever the line holds.
   	           	if (strLine.contains("+progver1+")) {
                    try {
                        field21 = "Android";
                    } catch (Exception e) {
                        field21 = "N/A";
                    }
   	           	}

   	           	if (strLine.contains("+progver2+")) {
                    field22 = "Android";
   	           	}
   	           	   	            	
   	           	if (strLine.contains("+batt+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field23 = job2[1];
                    } catch (Exception e) {
                        field23 = "N/A";
                    }
   	           	}
   	           	
   	           	if (strLine.contains("+CS+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field24 = job2[2];
                    } catch (Exception e) {
                        field24 = "N/A";
                    }
   	           	}
   	           	
   	           	if (strLine.contains("+DS+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field25 = job2[2];
                    } catch (Exception e) {
                        field25 = "N/A";
                    }
   	           	}
   	           	
   	           	if (strLine.contains("+EMAIL+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field26 = job2[2];
                    } catch (Exception e) {
                        field26 = "N/A";
                    }
   	           	}
   	           	
   	           	if (strLine.contains("+LEVEL+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field27 = job2[2];
                    } catch (Exception e) {
                        field27 = "N/A";
                    }
   	           	}
   	           	
   	           	if (strLine.contains("+REPLY+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field28 = job2[2];
                    } catch (Exception e) {
                        field28 = "N/A";
                    }
   	           	}
   	           	
                if (strLine.contains("+REJ+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field29 = job2[2];
                    } catch (Exception e) {
                        field29 = "N/A";
                    }
                }

                if (strLine.contains("+DATEDEL+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field30 = job2[1];
                    } catch (Exception e) {
                        field30 = "N/A";
                    }
                }

                if (strLine.contains("+TIMEDEL+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field31 = job2[1];
                    } catch (Exception e) {
                        field31 = "N/A";
                    }
                }

                if (strLine.contains("+DATECOL+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field32 = job2[1];
                    } catch (Exception e) {
                        field32 = "N/A";
                    }
                }

                if (strLine.contains("+TIMECOL+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field33 = job2[1];
                    } catch (Exception e) {
                        field33 = "N/A";
                    }
                }
                
                if (strLine.contains("+REJREASON+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field34 = job2[1];
                    } catch (Exception e) {
                        field34 = "N/A";
                    }
                }
                
                if (strLine.contains("+REJNOTE+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field35 = job2[1];
                    } catch (Exception e) {
                        field35 = "N/A";
                    }
                }
                
                if (strLine.contains("+TOC+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field36 = job2[1];
                    } catch (Exception e) {
                        field36 = "N/A";
                    }
                }

                if (strLine.contains("+COPYTO+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field37 = job2[1];
                    } catch (Exception e) {
                        field37 = "N/A";
                    }
                }       

               
                if (strLine.contains("+PTS+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field38 = job2[1];
                    } catch (Exception e) {
                        field38 = "N/A";
                    }
                }
                
                // PRICE prefers the value after the tag and falls back to index 1 when there is
                // none; TSHOPT below does the same.
                if (strLine.contains("+PRICE+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field39 = job2[2];
                    } catch (Exception e) {
                        field39 = job2[1];
                    }
                }
                
                if (strLine.contains("+PTSVER+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field40 = job2[1];
                    } catch (Exception e) {
                        field40 = "N/A";
                    }
                }

                if (strLine.contains("+PTSDONE+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field41 = job2[2];
                    } catch (Exception e) {
                        field41 = "N/A";
                    }
                }
                
                if (strLine.contains("+TSHOPT+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field42 = job2[2];
                    } catch (Exception e) {
                        field42 = job2[1];
                    }
                }
                
                // Coordinates are kept as text, with no numeric parsing or range check.
                if (strLine.contains("+LATITUDE+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field44 = job2[1];
                    } catch (Exception e) {
                        field44 = "N/A";
                    }
                }
                
                if (strLine.contains("+LONGITUDE+")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field45 = job2[1];
                    } catch (Exception e) {
                        field45 = "N/A";
                    }
                }
                
                // Matches on a line prefix rather than a '+'-delimited tag, so any line beginning
                // with 043 sets field46 from its second '+'-separated part.
                if (strLine.startsWith("043")) {
                    String[] job2 = strLine.split("\\+");
                    try {
                        field46 = job2[1];
                    } catch (Exception e) {
                        field46 = "N/A";
                    }
                }
  
            // Split on "<t>" keeps the text after the first "<t>" and drops its last four
            // characters, so "<t>Smith</t>" yields "Smith". A value under four characters throws
            // StringIndexOutOfBoundsException, and blocks without a fallback let it leave
            // parseattachment. Job assigns rather than appends. Its line must therefore come before
            // Details, Start, End, Interview, Name and Address, or their text is discarded.
            if (strLine.contains("+H<h>Job</h>")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                field_details2 = job2[1].substring(0, i - 4) + "<br>";  
            }    
            if (strLine.contains("+H<h>Details</h>")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                field_details2 = field_details2 + job2[1].substring(0, i - 4) + "<br>";  
            }    
            if (strLine.contains("+H<h>Start</h>")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                field_details2 = field_details2 + job2[1].substring(0, i - 4) + "<br>";  
            } 
            if (strLine.contains("+H<h>End</h>")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                field_details2 = field_details2 + job2[1].substring(0, i - 4) + "<br>";  
            } 
            // Customer and Contact both assign field_details3, and Location and Gender both assign
            // field_details4, so whichever line comes later in the file wins.
            if (strLine.contains("+H<h>Customer</h>")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                field_details3 = job2[1].substring(0, i - 4);  
            }
            if (strLine.contains("+H<h>Location</h>")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                field_details4 = job2[1].substring(0, i - 4);  
            } 
            
            if (strLine.contains("+H<h>Interview</h>")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                field_details2 = field_details2 + job2[1].substring(0, i - 4) + "<br>";
                // System.out output on Android goes to the system log, so the growing details2
                // text is printed after each of these lines.
                System.out.println("Interview : " + field_details2);
            } 
            if (strLine.contains("+H<h>Name</h>")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                field_details2 = field_details2 + job2[1].substring(0, i - 4) + "<br>";
                System.out.println("Interview : " + field_details2);
            } 
            if (strLine.contains("+H<h>Address</h>")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                field_details2 = field_details2 + job2[1].substring(0, i - 4) + "<br>";
                System.out.println("Interview : " + field_details2);
            } 
            
            if (strLine.contains("+H<h>Contact</h>")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                field_details3 = job2[1].substring(0, i - 4);  
                System.out.println("Contact : " + field_details3);
            } 
            
            if (strLine.contains("+H<h>Gender</h>")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                field_details4 = job2[1].substring(0, i - 4);  
                System.out.println("Gender : " + field_details4);
            } 
            
            if (strLine.contains("+H<h>Ethnicity</h>")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                field_details5 = job2[1].substring(0, i - 4);  
                System.out.println("Ethnicity : " + field_details5);
            } 
            
            // Here the cut is guarded. A value shorter than four characters, such as "ab" on a
            // line with no closing </t>, makes substring(0, -2) throw, and the whole "ab" is kept.
            // A line without "<t>" still throws at job2[1], outside the try. NINO and Reference1
            // follow the same pattern.
            if (strLine.contains("+H<h>DofB</h>")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                try {
                    field_details6 = job2[1].substring(0, i - 4);  
                } catch (Exception e) {
                    field_details6 = job2[1].substring(0, i);  
                }
                System.out.println("DofB : " + field_details6);
            } 
            
            if (strLine.contains("+H<h>NINO</h>")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                try {
                    field_details7 = job2[1].substring(0, i - 4);  
                } catch (Exception e) {
                    field_details7 = job2[1].substring(0, i);  
                }
                System.out.println("NINO : " + field_details7);
            } 
            
            if (strLine.contains("+H<h>Reference1</h>")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                try {
                    field_details8 = job2[1].substring(0, i - 4);
                } catch (Exception e) {
                    field_details8 = job2[1].substring(0, i);
                }
                System.out.println("Reference 1 : " + field_details8);
            } 
            
            if (strLine.contains("+H<h>Reference2</h>")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                field_details9 = job2[1].substring(0, i - 4);  
                System.out.println("Reference 2 : " + field_details9);
            } 
            
            // Only General and the last two headers include "<t>" in the match, so their text must
            // follow the header with nothing in between.
            if (strLine.contains("+H<h>General</h><t>")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                field_details10 = job2[1].substring(0, i - 4);  
                System.out.println("General : " + field_details10);
            } 
            
            // These blank-header lines are told apart by the start of their text. The stored value
            // therefore begins with that same question text, followed by the answer.
            if (strLine.contains("+H<h></h><t>Need a work permit")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                field_details11 = job2[1].substring(0, i - 4);  
                System.out.println("Need a Work Permit : " + field_details11);
            } 
            
            if (strLine.contains("+H<h></h><t>Machinery operated:")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                field_details12 = job2[1].substring(0, i - 4);  
                System.out.println("Machinery Operated : " + field_details12);
            } 
            
            if (strLine.contains("+H<h></h><t>Own transport")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                field_details13 = job2[1].substring(0, i - 4);  
                System.out.println("Own Transport : " + field_details13);
            } 
            
            if (strLine.contains("+H<h></h><t>Consent to CRB")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                field_details14 = job2[1].substring(0, i - 4);  
                System.out.println("Consent to CRB : " + field_details14);
            } 
            
            if (strLine.contains("+H<h></h><t>Provide References")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                field_details15 = job2[1].substring(0, i - 4);  
                System.out.println("Provide References : " + field_details15);
            } 
            
            // A line "+H<h></h><t>Criminal Record: Yes</t>" also matches the "<h></h><t>Criminal
            // Record:" test below. A "Criminal Record Check" line matches both this test and the
            // Check test. Such a line fills field_details16 and also field_details24 or
            // field_details25 with the same text.
            if (strLine.contains("+H<h></h><t>Criminal Record")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                field_details16 = job2[1].substring(0, i - 4);  
                System.out.println("Criminal Record : " + field_details16);
            } 
            
            // A Notes line with an empty value, "<t></t>", leaves "</t>" after the split. Cutting
            // four characters gives "", which is stored as "N/A". Job History 1 to 3 do the same.
            if (strLine.contains("+H<h></h><t>Notes")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                field_details17 = job2[1].substring(0, i - 4);  
            	if (field_details17.length() < 1) {
            		field_details17 = "N/A";
            	}
                System.out.println("Notes : " + field_details17);
            } 
            
            if (strLine.contains("+H<h>Job History 1</h>")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                field_details18 = job2[1].substring(0, i - 4);  
            	if (field_details18.length() < 1) {
            		field_details18 = "N/A";
            	}
                System.out.println("Job History 1 : " + field_details18);
            } 
            
            if (strLine.contains("+H<h>Job History 2</h>")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                field_details19 = job2[1].substring(0, i - 4);  
            	if (field_details19.length() < 1) {
            		field_details19 = "N/A";
            	}
                System.out.println("Job History 2 : " + field_details19);
            } 
            
            if (strLine.contains("+H<h>Job History 3</h>")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                field_details20 = job2[1].substring(0, i - 4);   
            	if (field_details20.length() < 1) {
            		field_details20 = "N/A";
            	}
                System.out.println("Job History 3 : " + field_details20);
            } 
            
            // These tests lack the leading "+H", so they match the header anywhere in the line.
            if (strLine.contains("<h></h><t>Driving Licence")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                try {
                    field_details21 = job2[1].substring(0, i - 4);  
                } catch (Exception e) {
                    field_details21 = job2[1].substring(0, i);  
                }
                System.out.println("Driving Licence : " + field_details21);
            } 
            
            if (strLine.contains("<h></h><t>Safety Shoes")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                try {
                    field_details22 = job2[1].substring(0, i - 4);  
                } catch (Exception e) {
                    field_details22 = job2[1].substring(0, i);  
                }
                System.out.println("Safety Shoes : " + field_details22);
            } 

            if (strLine.contains("<h></h><t>Qualifications")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
                try {
                    field_details23 = job2[1].substring(0, i - 4);  
                } catch (Exception e) {
                    field_details23 = job2[1].substring(0, i);  
                }
                System.out.println("Qualifications : " + field_details23);
            } 

            // Reading the length inside the try does not cover a missing "<t>": the catch reads
            // job2[1] again, and that exception leaves the method.
            if (strLine.contains("<h></h><t>Criminal Record:")) {
                String[] job2 = strLine.split("<t>");
	            try {
	                i = job2[1].length();
	            	field_details24 = job2[1].substring(0, i - 4);  
	            } catch (Exception e) {
	                field_details24 = job2[1].substring(0, i);  
	            }
	            System.out.println("Criminal Record : " + field_details24);
            } 

            if (strLine.contains("<h></h><t>Criminal Record Check")) {
                String[] job2 = strLine.split("<t>");
	            try {
	                i = job2[1].length();
	            	field_details25 = job2[1].substring(0, i - 4);  
	            } catch (Exception e) {
	                field_details25 = job2[1].substring(0, i);  
	            }
	            System.out.println("Criminal Record Check : " + field_details25);
            } 

            // CRB checks assigns field_details26, starting it afresh. Each screening line that
            // follows appends "<br>" and its text, so a CRB line placed after them discards those
            // earlier answers. When there is no CRB line, the appends start from the empty string
            // set in importdata, giving a leading "<br>".
            if (strLine.contains("+H<h></h><t>CRB checks")) {
                String[] job2 = strLine.split("<t>");
	            try {
	                i = job2[1].length();
	            	field_details26 = job2[1].substring(0, i - 4);  
	            } catch (Exception e) {
	                field_details26 = job2[1].substring(0, i);  
	            }
	            System.out.println("CRB Check Acceptable : " + field_details26);
            } 
            
            if (strLine.contains("+H<h></h><t>Interested in Healthcare")) {
                String[] job2 = strLine.split("<t>");
	            try {
	                i = job2[1].length();
	            	field_details26 = field_details26 + "<br>" + job2[1].substring(0, i - 4);  
	            } catch (Exception e) {
	                field_details26 = field_details26 + "<br>" + job2[1].substring(0, i);  
	            }
	            System.out.println("CRB Check Acceptable : " + field_details26);
            } 
            
            if (strLine.contains("+H<h></h><t>Read Questionnaire:")) {
                String[] job2 = strLine.split("<t>");
	            try {
	                i = job2[1].length();
	            	field_details26 = field_details26 + "<br>" + job2[1].substring(0, i - 4);  
	            } catch (Exception e) {
	                field_details26 = field_details26 + "<br>" + job2[1].substring(0, i);  
	            }
	            System.out.println("CRB Check Acceptable : " + field_details26);
            } 
            
            if (strLine.contains("+H<h></h><t>TB (BCG) vaccination")) {
                String[] job2 = strLine.split("<t>");
	            try {
	                i = job2[1].length();
	            	field_details26 = field_details26 + "<br>" + job2[1].substring(0, i - 4);  
	            } catch (Exception e) {
	                field_details26 = field_details26 + "<br>" + job2[1].substring(0, i);  
	            }
	            System.out.println("CRB Check Acceptable : " + field_details26);
            } 
            
            if (strLine.contains("+H<h></h><t>Had/contact with TB")) {
                String[] job2 = strLine.split("<t>");
	            try {
	                i = job2[1].length();
	            	field_details26 = field_details26 + "<br>" + job2[1].substring(0, i - 4);  
	            } catch (Exception e) {
	                field_details26 = field_details26 + "<br>" + job2[1].substring(0, i);  
	            }
	            System.out.println("CRB Check Acceptable : " + field_details26);
            } 
            
            if (strLine.contains("+H<h></h><t>Unexplained wgt loss")) {
                String[] job2 = strLine.split("<t>");
	            try {
	                i = job2[1].length();
	            	field_details26 = field_details26 + "<br>" + job2[1].substring(0, i - 4);  
	            } catch (Exception e) {
	                field_details26 = field_details26 + "<br>" + job2[1].substring(0, i);  
	            }
	            System.out.println("CRB Check Acceptable : " + field_details26);
            } 
            
            if (strLine.contains("+H<h></h><t>Unexplained fever")) {
                String[] job2 = strLine.split("<t>");
	            try {
	                i = job2[1].length();
	            	field_details26 = field_details26 + "<br>" + job2[1].substring(0, i - 4);  
	            } catch (Exception e) {
	                field_details26 = field_details26 + "<br>" + job2[1].substring(0, i);  
	            }
	            System.out.println("CRB Check Acceptable : " + field_details26);
            } 
            
            if (strLine.contains("+H<h></h><t>Cough over 3 weeks")) {
                String[] job2 = strLine.split("<t>");
	            try {
	                i = job2[1].length();
	            	field_details26 = field_details26 + "<br>" + job2[1].substring(0, i - 4);  
	            } catch (Exception e) {
	                field_details26 = field_details26 + "<br>" + job2[1].substring(0, i);  
	            }
	            System.out.println("CRB Check Acceptable : " + field_details26);
            } 
            
            if (strLine.contains("+H<h></h><t>Had chickenpox")) {
                String[] job2 = strLine.split("<t>");
	            try {
	                i = job2[1].length();
	            	field_details26 = field_details26 + "<br>" + job2[1].substring(0, i - 4);  
	            } catch (Exception e) {
	                field_details26 = field_details26 + "<br>" + job2[1].substring(0, i);  
	            }
	            System.out.println("CRB Check Acceptable : " + field_details26);
            } 
            
            if (strLine.contains("+H<h></h><t>Had chickenpox")) {
                String[] job2 = strLine.split("<t>");
	            try {
	                i = job2[1].length();
	            	field_details26 = field_details26 + "<br>" + job2[1].substring(0, i - 4);  
	            } catch (Exception e) {
	                field_details26 = field_details26 + "<br>" + job2[1].substring(0, i);  
	            }
	            System.out.println("CRB Check Acceptable : " + field_details26);
            } 
            
            if (strLine.contains("+H<h></h><t>Measles/Rubella Vacc")) {
                String[] job2 = strLine.split("<t>");
	            try {
	                i = job2[1].length();
	            	field_details26 = field_details26 + "<br>" + job2[1].substring(0, i - 4);  
	            } catch (Exception e) {
	                field_details26 = field_details26 + "<br>" + job2[1].substring(0, i);  
	            }
	            System.out.println("CRB Check Acceptable : " + field_details26);
            } 
            
            if (strLine.contains("+H<h></h><t>Prove Vaccination")) {
                String[] job2 = strLine.split("<t>");
	            try {
	                i = job2[1].length();
	            	field_details26 = field_details26 + "<br>" + job2[1].substring(0, i - 4);  
	            } catch (Exception e) {
	                field_details26 = field_details26 + "<br>" + job2[1].substring(0, i);  
	            }
	            System.out.println("CRB Check Acceptable : " + field_details26);
            } 
            
            if (strLine.contains("+H<h></h><t>HIV/AIDS")) {
                String[] job2 = strLine.split("<t>");
	            try {
	                i = job2[1].length();
	            	field_details26 = field_details26 + "<br>" + job2[1].substring(0, i - 4);  
	            } catch (Exception e) {
	                field_details26 = field_details26 + "<br>" + job2[1].substring(0, i);  
	            }
	            System.out.println("CRB Check Acceptable : " + field_details26);
            } 
            
            if (strLine.contains("+H<h></h><t>Hepatitis-B")) {
                String[] job2 = strLine.split("<t>");
	            try {
	                i = job2[1].length();
	            	field_details26 = field_details26 + "<br>" + job2[1].substring(0, i - 4);  
	            } catch (Exception e) {
	                field_details26 = field_details26 + "<br>" + job2[1].substring(0, i);  
	            }
	            System.out.println("CRB Check Acceptable : " + field_details26);
            } 
            
            if (strLine.contains("+H<h></h><t>Hepatitis-C")) {
                String[] job2 = strLine.split("<t>");
	            try {
	                i = job2[1].length();
	            	field_details26 = field_details26 + "<br>" + job2[1].substring(0, i - 4);  
	            } catch (Exception e) {
	                field_details26 = field_details26 + "<br>" + job2[1].substring(0, i);  
	            }
	            System.out.println("CRB Check Acceptable : " + field_details26);
            } 
            
            if (strLine.contains("+H<h></h><t>Skin allergies")) {
                String[] job2 = strLine.split("<t>");
	            try {
	                i = job2[1].length();
	            	field_details26 = field_details26 + "<br>" + job2[1].substring(0, i - 4);  
	            } catch (Exception e) {
	                field_details26 = field_details26 + "<br>" + job2[1].substring(0, i);  
	            }
	            System.out.println("CRB Check Acceptable : " + field_details26);
            } 
            
            if (strLine.contains("+H<h></h><t>UK 5years Continuous")) {
                String[] job2 = strLine.split("<t>");
	            try {
	                i = job2[1].length();
	            	field_details26 = field_details26 + "<br>" + job2[1].substring(0, i - 4);  
	            } catch (Exception e) {
	                field_details26 = field_details26 + "<br>" + job2[1].substring(0, i);  
	            }
	            System.out.println("CRB Check Acceptable : " + field_details26);
            } 

            // Duration and Message replace field_details25 and field_details26 outright. The order
            // of these lines relative to the Criminal Record Check and screening lines decides
            // which text remains.
            if (strLine.contains("+H<h>Duration</h><t>")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
            	field_details25 = job2[1].substring(0, i - 4);  
            } 
   
            if (strLine.contains("+H<h>Message</h><t>")) {
                String[] job2 = strLine.split("<t>");
                i = job2[1].length();
            	field_details26 = job2[1].substring(0, i - 4);  
            } 
            
            // Question line. The header before <q> holds the question number in its second '+'
            // part, after two leading characters, plus flags found by substring.
            // "+cs12+Mu+8.0+<q>Age?</q>" gives quest "12" and the record "12
            // Age?--Mu<NUMERIC><NONTEXTFIELD><NOTIME><NODATE>--<CFD>". Any exception, such as a
            // missing <q>, drops the line without counting it.
            if (strLine.contains("+cs")) {
				try {
					String[] job2 = strLine.split("<q>");
					i = job2[1].length();
					String[] job3 = job2[0].split("\\+");
					String[] job4 = job2[1].split("</q>");
					String quest = job3[1];
					quest = quest.substring(2);
	                // Si is tested first and is also the default, so a header containing both
	                // gives "Si". "Mu" wins only when "Si" appears nowhere in the header.
	                if (job2[0].contains("Si")) {
	                    simu = "Si";
                    } else if (job2[0].contains("Mu")) {
	                    simu = "Mu";
                    } else {
	                    simu = "Si";
                    }
					if (job2[0].contains("noCf")) {
					    cfwd = "<NFD>";
					} else {
					    cfwd = "<CFD>";
					}
					if (job2[0].contains("+8.0+")) {
					    numeric = "<NUMERIC>";
                    } else if (job2[0].contains("+8.2+")) {
                        numeric = "<DECIMAL>";
                    }else {
                        numeric = "<NONNUMERIC>";
                    }
                    if (job2[0].contains("+F+")) {
                        textfield = "<TEXTFIELD>";
                    } else if (job2[0].contains("+A+")) {
                        textfield = "<TEXTFIELD>";
                    } else {
                        textfield = "<NONTEXTFIELD>";
                    }
                    if (job2[0].contains("+T+")) {
                        timefield = "<TIME>";
                    } else {
                        timefield = "<NOTIME>";
                    }
                    if (job2[0].contains("+D+")) {
                        datefield = "<DATE>";
                    } else {
                        datefield = "<NODATE>";
                    }
                    // Range bounds come from the text after </q>: "<s>0</s><f>10</f>" gives
                    // "<S>1</S><E>10</E>", with the start raised by one. A start that is not an
                    // integer throws NumberFormatException, and a missing <f> throws too; either
                    // way the whole question is dropped.
                    if (job2[1].contains("<s>")) {
                         startval = "<S>" + (Integer.parseInt(job4[1].split("<s>")[1].split("</s>")[0]) + 1) + "</S>";
                         endval =  "<E>" + (job4[1].split("<f>")[1].split("</f>")[0]) + "</E>";
                    } else {
                        startval = "";
                        endval = "";
                    }
					// countcs is raised only after the record is added, so csq index k holds the
					// question counted as k+1, and val names the question just added.
					csq.add(quest + "  " + job4[0] + "--" + simu + numeric + textfield + timefield + datefield + startval + endval + "--" + cfwd);
					countcs++;
                    val = "cs" + String.valueOf(countcs);

				} catch (Exception e) {
		       	}
			}
            
           // Option lines. cst records the header token after the first '+' for each line.
           // Consecutive lines with the same token form one group in csdatatemp, joined by "//"
           // with value counting up. When the token changes, the finished group and csmessages go
           // to cs and csm, and a new group starts at value 0; the group still open at the end of
           // the file goes after the read loop. A line whose parsing throws is dropped silently
           // but still counted in countdata.
           if (strLine.contains("<o>")) {
                // Option line, e.g. "+Q1+<o>Yes</o><f></f>". The header token "Q1" goes to cst and
                // the text between <o> and </o> is the option. An empty <f></f> after it sets
                // photoreq to "*.". A header containing "+E" adds <EXC>. A line with nothing after
                // </o> throws at job3[1] and is dropped before its token is recorded.
                try {
                    String[] job1 = strLine.split("<o>");
                    newinput = job1[0];
                    newinput2 = job1[1];
                    String[] job2 = newinput.split("\\+");
                    String[] job3 = newinput2.split("</o>");
                    String[] job4 = strLine.split("<m>");
                    if (job3[1].contains("<f></f>")) {
                        photoreq = "*.";
                    } else {
                        photoreq = "..";
                    }
                    // Takes the text between the first <m> and any second one, closing tag
                    // included, so "<m>Why?</m>" gives "<M>Why?</m>". Without <m> the marker is
                    // "GG".
                    if (job3[1].contains("<m>")) {
                        messagreq = "<M>" + job3[1].split("<m>")[1];
                    } else {
                        messagreq = "GG";
                    }

                    if (newinput.contains("+E")) {
                        exception = "<EXC>";
                    } else {
                        exception = "";
                    }
                    cst.add(job2[1]);
                    // When cst holds only this line's token, cst.get(-1) throws, and the catch
                    // opens the first group with value 1 and csmessages taken from the text after
                    // <m>. If that line has no <m>, job4[1] throws into the outer catch after
                    // csdatatemp is already set.
                    try {
                    	current = cst.size() - 1;
                    	previous = cst.size() - 2;
                    	previoustext = cst.get(previous);
                    	currenttext = cst.get(current);
                    	//Check if answer same as previous question
                    	if (currenttext.equals(previoustext)) {
                            value++;
	                        csdatatemp = csdatatemp + "//" + job3[0] + exception + "<X>" + photoreq + value + messagreq + "<X>0" + val;
                    	} else {
	                    	// What is handed on here is the group built before this line. cs
	                    	// therefore receives one entry per token change, plus the final group
	                    	// added after the loop.
	                    	cs.add(csdatatemp);
	                    	csm.add(csmessages);
                            csdatatemp = "";
                            csmessages = "";
                            value = 0;
	                        csdatatemp = csdatatemp + job3[0] + exception +  "<X>" + photoreq + value + messagreq + "<X>0";
                    	}
                    } catch(Exception e){
                    	value++;
	                    // The first group's opening entry has no photo marker, number or message
	                    // part, unlike the entries after it.
	                    csdatatemp = job3[0] + "<X>.." ;
	        		    csmessages = job4[1] + "<M>.." ;
                    }
                } catch (Exception e) {
                }
                // Counted even when parsing the line above failed.
                countdata++;
                message = "0";			
            }
   	             
   	        }  
   	        // The file's last group has no token change after it, so it is handed on here, when
   	        // the file had option lines.
   	        if (!cst.isEmpty()) {
   	        	cs.add(csdatatemp);
   	        	csm.add(csmessages);
   	        }
   	        // qnumber keeps the real question count before padding raises countcs: three questions
   	        // leave qnumber at 3 and countcs at 130.
   	        qnumber =  countcs;
   	        // Adds one "NULL" to each list per missing question. csq therefore ends with exactly
   	        // 130 entries when at most 130 questions were read, and gets no padding beyond that.
   	        // cs and csm reach 130 only when the number of option groups equals the question
   	        // count.
   	        while (countcs < 130) {
   	        	cs.add("NULL");
   	    		csq.add("NULL");
   			    csm.add("NULL");
   		        countcs++;
   	        }
   	        // The reader is closed before the byte copy opens the same file again.
   	        br.close();  
			
			// The file is copied as raw bytes rather than rewritten from the parsed text, so the
			// target matches the source byte for byte.
			FileInputStream in2 = new FileInputStream(file);
			FileOutputStream out2 = new FileOutputStream(file2);

			// Transfer bytes from in to out
			byte[] buf2 = new byte[1024];
			int len2;
			// read returns -1 at end of file. Each pass writes only the len2 bytes actually read,
			// so the last partial buffer adds no padding.
			while ((len2 = in2.read(buf2)) != -1) {
				out2.write(buf2, 0, len2);
			}
			in2.close();
			out2.flush();
			out2.close();
			// The delete is reached only after the copy has closed without an IOException, so a
			// failed copy leaves the source in attachments.
			file.delete();

   	       } catch (IOException e)  
   	       {  
   	        // Errors are only printed. The method then returns normally, keeping whatever fields
   	        // and list entries were set before the failure.
   	        e.printStackTrace();  
   	       }  
    
       }  

};
