/*
 * Keeps a local SQLite table of job records, with every field stored as text under an
 * autoincrement _id, and offers insert, delete, whole-row and partial reads, and narrow updates
 * keyed by that _id. DatabaseHelper creates the table on first use and drops and recreates it when
 * the version rises. open() must run before any other method, because it is the only place db1 is
 * assigned; close() releases the helper's connection. Each write builds a ContentValues from the
 * KEY_ constants and filters with a where clause such as "_id=7". Each single-row read runs a
 * distinct query with the same filter and leaves its cursor on the first row; the caller owns
 * every returned cursor and must close it.
 */
package com.qualelix.idms_application;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * An instance holds the open database in db1 between open() and close(), so every method below
 * depends on open() having succeeded earlier on the same instance.
 */
public class DBAdapter1 {
        /**
         * Every by-id method filters on this primary-key column, and the name _id lets the
         * returned cursors be used where Android cursor adapters expect an _id column.
         */
        public static final String KEY_ROWID = "_id";
        /**
         * Each KEY_ string must spell a column exactly as in DATABASE_CREATE: ContentValues keys
         * and query projections are passed through as raw column names, so a mismatch only shows
         * at run time, as an SQLiteException on a query or -1 from insert.
         */
        public static final String KEY_JOBNUMBER = "jobnumber";
        public static final String KEY_VALUE = "value";
        public static final String KEY_SENT = "sent";
        public static final String KEY_BUTTONID = "btnid";
        public static final String KEY_JTYPE = "jtype";
        public static final String KEY_REG = "reg";
        public static final String KEY_IND1 = "ind1";
        public static final String KEY_IND2 = "ind2";
        public static final String KEY_IND3 = "ind3";
        public static final String KEY_IND4 = "ind4";
        public static final String KEY_MOB = "mob";
        public static final String KEY_IME = "ime";
        public static final String KEY_NAM = "nam";
        public static final String KEY_LOGIN = "login";
        public static final String KEY_MESS = "mess";
        public static final String KEY_DATERECD = "daterecd";
        public static final String KEY_DATEOPEN = "dateopen";
        public static final String KEY_DATEACPT = "dateacpt";
        public static final String KEY_DATEOFD = "dateofd";
        public static final String KEY_DATELAST = "datelast";
        public static final String KEY_PROGVER1 = "progver1";
        public static final String KEY_PROGVER2 = "progver2";
        public static final String KEY_BATT = "batt";
        public static final String KEY_CS = "cs";
        public static final String KEY_DS = "ds";
        public static final String KEY_EMAIL = "email";
        public static final String KEY_LEVEL = "level";
        public static final String KEY_REPLY = "reply";
        public static final String KEY_REJ = "rej";
        public static final String KEY_DATEDEL = "datedel";
        public static final String KEY_TIMEDEL = "timedel";
        public static final String KEY_DATECOL = "datecol";
        public static final String KEY_TIMECOL = "timecol";
        public static final String KEY_REJREASON = "rejreason";
        public static final String KEY_REJNOTE = "rejnote";
        public static final String KEY_TOC = "toc";
        public static final String KEY_COPYTO = "copyto";
		public static final String KEY_PTS = "pts";
        public static final String KEY_PRICE = "price";
        public static final String KEY_PTSVER = "ptsver";
        public static final String KEY_PTSDONE = "ptsdone";
        public static final String KEY_TSHOPT= "tshopt";
        public static final String KEY_POSTCODE= "postcode";
        public static final String KEY_LATITUDE= "latitude";
        public static final String KEY_LONGITUDE= "longitude";
        public static final String KEY_UPLATITUDE = "uplatitude";
        public static final String KEY_UPLONGITUDE= "uplongitude";
        public static final String KEY_PHOTONO= "photono";
                
        /**
         * Log tag used by onUpgrade's warning.
         */
        public static final String TAG = "dbbackup";

        /**
         * File name of the database in the app's database directory; changing it opens a separate,
         * empty database rather than renaming the existing one.
         */
        private static final String DATABASE_NAME = "MyDB_backup";
        /**
         * Used by every query and update here, but DATABASE_CREATE and onUpgrade spell the table
         * name literally, so a rename has to change all three places.
         */
        private static final String DATABASE_TABLE = "databasetable";
        /**
         * Raising this number makes onUpgrade run on existing installs, and onUpgrade drops every
         * stored row.
         */
        private static final int DATABASE_VERSION = 1;

        /**
         * Every data column is text, so dates, prices and coordinates are stored and compared as
         * strings; "10" sorts before "9". AUTOINCREMENT keeps SQLite from reusing the id of a
         * deleted row. A column added here reaches only databases created afterwards; existing
         * files keep the old schema until DATABASE_VERSION is raised.
         */
        private static final String DATABASE_CREATE =
                        "create table databasetable(_id integer primary key autoincrement,"
                        		+ "jobnumber text , value text , sent text , btnid text , jtype text , reg text , " +
                        		"ind1 text , ind2 text , ind3 text , ind4 text , mob text , ime text , nam text , " +
                        		"login text , mess text , daterecd text , dateopen text , dateacpt text , " +
                        		"dateofd text , datelast text , progver1 text , progver2 text , batt text , cs text , " +
                        		"ds text , email text , level text , reply text , rej text , datedel text , timedel text ," +
                        		" datecol text, timecol text, rejreason text , rejnote text , toc text , copyto text, pts text , price text ," +
                        		" ptsver text , ptsdone text , tshopt text, postcode text, latitude text, longitude text, uplatitude text, uplongitude text, photono text);";

        /**
         * Kept only to build the helper; the helper uses it to locate the database file.
         */
        private final Context context;

        /**
         * Created once per adapter; it opens the file lazily, on the first getWritableDatabase
         * call.
         */
        private DatabaseHelper DBHelper;
        /**
         * Null until open() runs, and it still points at the closed database after close().
         */
        private SQLiteDatabase db1;

/**
 * Does no disk work: the database file is created or opened only when open() is called.
 */
public DBAdapter1(Context ctx)
        {
                this.context = ctx;
                DBHelper = new DatabaseHelper(context);
        }
        
        /**
         * Static nested class, so it holds no reference to the adapter; SQLiteOpenHelper calls
         * onCreate or onUpgrade from inside getWritableDatabase.
         */
        private static class DatabaseHelper extends SQLiteOpenHelper
        {
            DatabaseHelper(android.content.Context context)
            {
                // A null cursor factory gives the platform's default cursors.
                super(context, DATABASE_NAME, null, DATABASE_VERSION);
            }

            /**
             * Runs only when the file has no schema version yet, i.e. on the first open after
             * install or after the file is deleted.
             */
            @Override
            public void onCreate(SQLiteDatabase db)
            {
                // A failed CREATE is printed and not rethrown, so getWritableDatabase still
                // returns, and the missing table only shows up as an error on the first insert or
                // query.
                try {
				db.execSQL(DATABASE_CREATE);
				} catch (SQLException e) {
					e.printStackTrace();
				}
         
            }

            /**
             * Called when the stored version is lower than DATABASE_VERSION; at version 1 on a
             * fresh install it does not run until that constant is raised.
             */
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion,
                            int newVersion)
            {
                    Log.w(TAG, "Upgrading database from version " + oldVersion
                                    + " to " + newVersion + ", which will destroy all data");
                    // The table has to be dropped first, because DATABASE_CREATE has no IF NOT
                    // EXISTS and would fail against the existing table.
                    db.execSQL("DROP TABLE IF EXISTS databasetable");
                    onCreate(db);
                  
            }
        }    
        
        //---opens the database---
        public DBAdapter1 open() throws SQLException
        {
                // May create or upgrade the file through the helper, and throws SQLiteException if
                // the database cannot be opened for writing. Returning this allows new
                // DBAdapter1(ctx).open() in one expression.
                db1 = DBHelper.getWritableDatabase();
                return this;
        }

        //---closes the database---    
        public void close()
        {
                // Closes the helper's database; db1 keeps its reference to the closed database, so
                // call open() again before the next read or write.
                DBHelper.close();
        }
        
        //---insert a contact into the database---
        public long insertContact(String jobnumber, String value,String sent,String btnid, String jtype, String reg, String ind1, String ind2,String ind3,
                         String ind4,String mob, String ime,String nam,String login,String mess,String daterecd,String dateopen,String dateacpt
                         ,String dateofd,String datelast,String progver1, String progver2,
                         String batt,String cs,String ds,String email,String level,String reply,String rej,
                         String datedel,String timedel, String datecol, String timecol, String rejreason, String rejnote, String toc, String copyto, String pts, String price,
                         String ptsver, String ptsdone, String tshopt, String postcode, String latitude, String longitude, String uplatitude, String uplongitude,String photono) 
        {
                // Each argument goes into the column of the same name, and _id is left for SQLite
                // to assign. A null argument is stored as SQL NULL, not as the text "null".
                ContentValues initialValues = new ContentValues();
                initialValues.put(KEY_JOBNUMBER, jobnumber);
                initialValues.put(KEY_VALUE, value);
                initialValues.put(KEY_SENT, sent);
                initialValues.put(KEY_BUTTONID, btnid);
                initialValues.put(KEY_JTYPE, jtype);
                initialValues.put(KEY_REG, reg);
                initialValues.put(KEY_IND1, ind1);
                initialValues.put(KEY_IND2, ind2);
                initialValues.put(KEY_IND3, ind3);
                initialValues.put(KEY_IND4, ind4);
                initialValues.put(KEY_MOB, mob);
                initialValues.put(KEY_IME, ime);
                initialValues.put(KEY_NAM, nam);
                initialValues.put(KEY_LOGIN, login);
                initialValues.put(KEY_MESS, mess);
                initialValues.put(KEY_DATERECD, daterecd);
                initialValues.put(KEY_DATEOPEN, dateopen);
                initialValues.put(KEY_DATEACPT, dateacpt);
                initialValues.put(KEY_DATEOFD, dateofd);
                initialValues.put(KEY_DATELAST, datelast);
                initialValues.put(KEY_PROGVER1, progver1);
                initialValues.put(KEY_PROGVER2, progver2);
                initialValues.put(KEY_BATT, batt);
                initialValues.put(KEY_CS, cs);
                initialValues.put(KEY_DS, ds);
                initialValues.put(KEY_EMAIL, email);
                initialValues.put(KEY_LEVEL, level);
                initialValues.put(KEY_REPLY, reply);
                initialValues.put(KEY_REJ, rej);
                initialValues.put(KEY_DATEDEL, datedel);
                initialValues.put(KEY_TIMEDEL, timedel);
                initialValues.put(KEY_DATECOL, datecol);
    			initialValues.put(KEY_TIMECOL, timecol);
    			initialValues.put(KEY_REJREASON, rejreason);
                initialValues.put(KEY_REJNOTE, rejnote);
                initialValues.put(KEY_TOC, toc);
                initialValues.put(KEY_COPYTO, copyto);
                initialValues.put(KEY_PTS, pts);
                initialValues.put(KEY_PRICE, price);
                initialValues.put(KEY_PTSVER, ptsver);
                initialValues.put(KEY_PTSDONE, ptsdone);
                initialValues.put(KEY_TSHOPT, tshopt);
                initialValues.put(KEY_POSTCODE, postcode);
                initialValues.put(KEY_LATITUDE, latitude);
                initialValues.put(KEY_LONGITUDE, longitude);
                initialValues.put(KEY_UPLATITUDE, uplatitude);
                initialValues.put(KEY_UPLONGITUDE, uplongitude);
				initialValues.put(KEY_PHOTONO, photono);
                // Returns the new row's _id, or -1 if the insert fails, without throwing. With
                // AUTOINCREMENT, if rows 1 to 5 were inserted and row 5 later deleted, the next
                // insert still gets 6.
                return db1.insert(DATABASE_TABLE, null, initialValues);
        }

        //---deletes a particular contact---
        public boolean deleteContact(long rowId) 
        {
                // delete returns the number of rows removed; since _id is the primary key,
                // "_id=rowId" matches at most one row, so true means exactly one row was deleted
                // and false means no row had that id.
                return db1.delete(DATABASE_TABLE, KEY_ROWID + 
                                "=" + rowId, null) > 0;
        }

        //---retrieves all the contacts---
        public Cursor getallContacts() 
        {
                // There is no selection and no ORDER BY, so every row is returned in whatever
                // order SQLite scans them. Column indexes follow the array: 0 is _id, 1 jobnumber,
                // 2 value, 7 ind1. photono is not in this projection; getphotono and getrejectdata
                // return it. The cursor starts before the first row, so the caller must move it
                // before reading.
                return db1.query(DATABASE_TABLE, new String[] {
					  KEY_ROWID,  
					  KEY_JOBNUMBER, 
					  KEY_VALUE,
					  KEY_SENT,
					  KEY_BUTTONID,
					  KEY_JTYPE, 
					  KEY_REG, 
					  KEY_IND1, 
					  KEY_IND2,
					  KEY_IND3,
					  KEY_IND4,
					  KEY_MOB,
					  KEY_IME,
					  KEY_NAM,
					  KEY_LOGIN,
					  KEY_MESS,
					  KEY_DATERECD,
					  KEY_DATEOPEN,
					  KEY_DATEACPT,
					  KEY_DATEOFD,
					  KEY_DATELAST,
					  KEY_PROGVER1,
					  KEY_PROGVER2,
					  KEY_BATT,
					  KEY_CS,
					  KEY_DS,
					  KEY_EMAIL,
					  KEY_LEVEL,
					  KEY_REPLY,
					  KEY_REJ,
					  KEY_DATEDEL,
					  KEY_TIMEDEL,
					  KEY_DATECOL,
					  KEY_TIMECOL,
					  KEY_REJREASON,
					  KEY_REJNOTE,
					  KEY_TOC,
					  KEY_COPYTO,
					  KEY_PTS,
					  KEY_PRICE,
					  KEY_PTSVER,
					  KEY_PTSDONE,
					  KEY_TSHOPT,
					  KEY_POSTCODE,
					  KEY_LATITUDE,
					  KEY_LONGITUDE,
                      KEY_UPLATITUDE,
	                  KEY_UPLONGITUDE}, 
              		  null, 
              		  null, 
              		  null, 
              		  null, 
              		  null);
        
        }

        //---retrieves a particular contact---
        public Cursor getContact(long rowId) throws SQLException 
        {
                // Distinct is requested, but _id is in the projection and unique, and the filter
                // matches one id, so the result has zero or one row and distinct changes nothing.
                Cursor mCursor =
                                db1.query(true, DATABASE_TABLE, new String[] {
								 	KEY_ROWID,  
									KEY_JOBNUMBER, 
									KEY_VALUE,
									KEY_SENT,
									KEY_BUTTONID,
									KEY_JTYPE, 
									KEY_REG, 
									KEY_IND1, 
									KEY_IND2,
									KEY_IND3,
									KEY_IND4,
									KEY_MOB,
									KEY_IME,
									KEY_NAM,
									KEY_LOGIN,
									KEY_MESS,
									KEY_DATERECD,
									KEY_DATEOPEN,
									KEY_DATEACPT,
									KEY_DATEOFD,
									KEY_DATELAST,
									KEY_PROGVER1,
									KEY_PROGVER2,
									KEY_BATT,
									KEY_CS,
									KEY_DS,
									KEY_EMAIL,
									KEY_LEVEL,
									KEY_REPLY,
									KEY_REJ,
									KEY_DATEDEL,
									KEY_TIMEDEL,
									KEY_DATECOL,
	                   			 	KEY_TIMECOL,
	                   			 	KEY_REJREASON,
	                   			 	KEY_REJNOTE,
	                   			 	KEY_TOC,
	                   			 	KEY_COPYTO,
	                   			 	KEY_PTS,
	                   			 	KEY_PRICE,
	                   			 	KEY_PTSVER,
	                   			 	KEY_PTSDONE,
	                   			 	KEY_TSHOPT,
	                   			 	KEY_POSTCODE,
	                   			 	KEY_LATITUDE,
	                   			 	KEY_LONGITUDE,
	                   			 	KEY_UPLATITUDE,
	                   			 	KEY_UPLONGITUDE},
                                		 KEY_ROWID + "=" + rowId, 
                                		 null, 
                                		 null, 
                                		 null, 
                                		 null, 
                                		 null);
                // Moving to the first row lets callers read columns at once. For an unknown id the
                // cursor is empty, moveToFirst returns false, and reading a column then throws
                // CursorIndexOutOfBoundsException, so callers should check getCount() first.
                if (mCursor != null) {
                        mCursor.moveToFirst();
                }
                return mCursor;
        }

        /**
         * Two columns: index 0 is _id, index 1 is email. Zero or one row, positioned as in
         * getContact.
         */
        public Cursor getEmail(long rowId) throws SQLException 
        {
                Cursor mCursor =
                                db1.query(true, DATABASE_TABLE, new String[] {
					KEY_ROWID,  
              				KEY_EMAIL}, 
              				KEY_ROWID + "=" + rowId, 
              				null, 
              				null, 
              				null, 
              				null, 
              				null);
                
                if (mCursor != null) {
                        mCursor.moveToFirst();
                }
                return mCursor;

        }
        /**
         * Same projection, filter and cursor positioning as getContact, so column indexes match
         * between the two.
         */
        public Cursor getCO2(long rowId) throws SQLException 
        {
                Cursor mCursor =
                                db1.query(true, DATABASE_TABLE, new String[] {
								KEY_ROWID,  
								KEY_JOBNUMBER, 
								KEY_VALUE,
								KEY_SENT,
								KEY_BUTTONID,
								KEY_JTYPE, 
								KEY_REG, 
								KEY_IND1, 
								KEY_IND2,
								KEY_IND3,
								KEY_IND4,
								KEY_MOB,
								KEY_IME,
								KEY_NAM,
								KEY_LOGIN,
								KEY_MESS,
								KEY_DATERECD,
								KEY_DATEOPEN,
								KEY_DATEACPT,
								KEY_DATEOFD,
								KEY_DATELAST,
								KEY_PROGVER1,
								KEY_PROGVER2,
								KEY_BATT,
								KEY_CS,
								KEY_DS,
								KEY_EMAIL,
								KEY_LEVEL,
								KEY_REPLY,
								KEY_REJ,
								KEY_DATEDEL,
                   			 	KEY_TIMEDEL,
                   			 	KEY_DATECOL,
                   			 	KEY_TIMECOL,
                   			 	KEY_REJREASON,
                   			 	KEY_REJNOTE,
                   			 	KEY_TOC,
                   			 	KEY_COPYTO,
                   			 	KEY_PTS,
                   			 	KEY_PRICE,
                   			 	KEY_PTSVER,
                   			 	KEY_PTSDONE,
                   			 	KEY_TSHOPT,
                   			 	KEY_POSTCODE,
                   			 	KEY_LATITUDE,
                   			 	KEY_LONGITUDE,
                   			 	KEY_UPLATITUDE,
                   			 	KEY_UPLONGITUDE}, 
                                KEY_ROWID + "=" + rowId, 
                                null, 
                                null, 
                                null, 
                                null, 
                                null);
                
                if (mCursor != null) {
                        mCursor.moveToFirst();
                }
                return mCursor;

        }

                /**
                 * Changes only datelast, batt, datecol and timecol on the matching row; all other
                 * columns keep their stored values.
                 */
                public boolean updateCO2(long rowId, String datelast,String batt,String datecol,String timecol) 
        {
                ContentValues args = new ContentValues();
                args.put(KEY_DATELAST, datelast);
                args.put(KEY_BATT, batt);
                args.put(KEY_DATECOL, datecol);
                args.put(KEY_TIMECOL, timecol);
                
                // false means no row has this id; a missing row is not reported as an error.
                return db1.update(DATABASE_TABLE, args, 
                                 KEY_ROWID + "=" + rowId, null) > 0;
        }
                
        /**
         * Changes only daterecd; false if no row has this id.
         */
        public boolean updateAKR(long rowId, String daterecd) 
        {
                ContentValues args = new ContentValues();
                args.put(KEY_DATERECD, daterecd);
                
                return db1.update(DATABASE_TABLE, args, 
                                 KEY_ROWID + "=" + rowId, null) > 0;
        }
        
        /**
         * Changes only dateofd; false if no row has this id.
         */
        public boolean updateTOD(long rowId, String dateofd) 
        {
                ContentValues args = new ContentValues();
                args.put(KEY_DATEOFD, dateofd);
                
                return db1.update(DATABASE_TABLE, args, 
                                 KEY_ROWID + "=" + rowId, null) > 0;
        }
        
        //---updates a contact---
        // The reserved parameters are accepted but not stored.
        public boolean updateContact(long rowId, 
        		String jobnumber,String value,String sent, String btnid,String jtype,String reg, 
            String ind1,String ind2,String ind3, String ind4,String mob,String ime,
            String nam, String login,String mess,String daterecd,String dateopen,String dateacpt,
            String dateofd,String datelast,String progver1,String progver2,String batt,
            String cs,String  ds,String email,String  level,String reply,String rej,
            String reserved1,String reserved2,String reserved3,String reserved4,
            String datecol,String timecol,String datedel,String timedel,String rejreason,
            String rejnote,String toc,String copyto,String reserved5,String reserved6,
            String pts,String price,String ptsver,
            String ptsdone,String tshopt,String postcode,String latitude,String longitude)
         
        {
                // Each put overwrites its column, even with null, so passing null clears that
                // column. Columns with no put below keep their stored values.
                ContentValues args = new ContentValues();
                args.put(KEY_JOBNUMBER, jobnumber);
                args.put(KEY_VALUE, value);
                args.put(KEY_SENT, sent);
                args.put(KEY_BUTTONID, btnid);
                args.put(KEY_JTYPE, jtype);
                args.put(KEY_REG, reg);
                args.put(KEY_IND1, ind1);
                args.put(KEY_IND2, ind2);
                args.put(KEY_IND3, ind3);
                args.put(KEY_IND4, ind4);
                args.put(KEY_MOB, mob);
                args.put(KEY_IME, ime);
                args.put(KEY_NAM, nam);
                args.put(KEY_LOGIN, login);
                args.put(KEY_MESS, mess);
                args.put(KEY_DATERECD, daterecd);
                args.put(KEY_DATEOPEN, dateopen);
                args.put(KEY_DATEACPT, dateacpt);
                args.put(KEY_DATEOFD, dateofd);
                args.put(KEY_DATELAST, datelast);
                args.put(KEY_PROGVER1, progver1);
                args.put(KEY_PROGVER2, progver2);
                args.put(KEY_BATT, batt);
                args.put(KEY_CS, cs);
                args.put(KEY_DS, ds);
                args.put(KEY_EMAIL, email);
                args.put(KEY_LEVEL, level);
                args.put(KEY_REPLY, reply);
                args.put(KEY_REJ, rej);
                args.put(KEY_DATECOL, datecol);
    			args.put(KEY_TIMECOL, timecol);
                args.put(KEY_DATEDEL, datedel);
                args.put(KEY_TIMEDEL, timedel);
                args.put(KEY_REJREASON, rejreason);
                args.put(KEY_REJNOTE, rejnote);
                args.put(KEY_TOC, toc);
                args.put(KEY_PTS, pts);
                args.put(KEY_PRICE, price);
                args.put(KEY_PTSVER, ptsver);
                args.put(KEY_PTSDONE, ptsdone);
                
                
                // Returns true when the row exists, even if every written value equals what was
                // already stored.
                return db1.update(DATABASE_TABLE, args, 
                                 KEY_ROWID + "=" + rowId, null) > 0;
        }

/**
 * value and dateopen are written in one UPDATE, so either both change or neither does.
 */
public boolean updatedateopen(long rowId, String  value ,String  dateopen) 
{
        ContentValues args = new ContentValues();
        args.put(KEY_VALUE, value);
        args.put(KEY_DATEOPEN, dateopen);
        return db1.update(DATABASE_TABLE, args, 
                         KEY_ROWID + "=" + rowId, null) > 0;
}
/**
 * Writes only value, the column also set by updatedateopen, updateacceptjob and finalisejob; the
 * last of these calls wins.
 */
public boolean updatevalue(long rowId, String  value) 
{
        ContentValues args = new ContentValues();
        args.put(KEY_VALUE, value);
        
        return db1.update(DATABASE_TABLE, args, 
                         KEY_ROWID + "=" + rowId, null) > 0;
}

/**
 * Two columns: index 0 is _id, index 1 is value. Zero or one row, left on the first row when
 * present.
 */
public Cursor getvalue(long rowId) throws SQLException 
{
        
        Cursor mCursor =
                        db1.query(true, DATABASE_TABLE, new String[] {
                        		KEY_ROWID,  
            				    KEY_VALUE   
}, 
                                KEY_ROWID + "=" + rowId, 
                                null, 
                                null, 
                                null, 
                                null, 
                                null);
        if (mCursor != null) {
                mCursor.moveToFirst();
        }
        
        
        return mCursor;

}

/**
 * Writes the literal string "4" into value, replacing whatever updatevalue, updatedateopen or
 * updateacceptjob stored there.
 */
public boolean finalisejob(long rowId) 
{
        ContentValues args = new ContentValues();
        args.put(KEY_VALUE, "4");
        return db1.update(DATABASE_TABLE, args, 
                         KEY_ROWID + "=" + rowId, null) > 0;
}

//for photo edits

public boolean updatephotono(long rowId, String photono) 
{
        // Writes only photono, which getphotono then reads back; false if no row has this id.
        ContentValues args = new ContentValues();
        args.put(KEY_PHOTONO, photono);
        
        return db1.update(DATABASE_TABLE, args, 
                         KEY_ROWID + "=" + rowId, null) > 0;
}
    /**
     * Two columns: index 0 is _id, index 1 is photono. Check getCount() before reading, because an
     * unknown id gives an empty cursor.
     */
    public Cursor getphotono(long rowId) throws SQLException 
    {
            
            Cursor mCursor =
                            db1.query(true, DATABASE_TABLE, new String[] {
                   			    KEY_ROWID,
                			    KEY_PHOTONO   
    }, 
                                    KEY_ROWID + "=" + rowId, 
                                    null, 
                                    null, 
                                    null, 
                                    null, 
                                    null);
            if (mCursor != null) {
                    mCursor.moveToFirst();
            }
            
            
            return mCursor;

    }


/**
 * Stores only the reason and the note; the rej column is not touched here.
 */
public boolean rejectjob(long rowId, String rejreason, String rejnote) 
{
        ContentValues args = new ContentValues();
        args.put(KEY_REJREASON, rejreason);
        args.put(KEY_REJNOTE, rejnote);
        return db1.update(DATABASE_TABLE, args, 
                         KEY_ROWID + "=" + rowId, null) > 0;
}


/**
 * A partial projection: index 0 is _id, 1 jobnumber, 2 jtype, 3 reg. Columns such as value and
 * sent are absent, so getColumnIndex("value") on this cursor returns -1.
 */
public Cursor getrejectdata(long rowId) throws SQLException 
{
        
        Cursor mCursor =
                        db1.query(true, DATABASE_TABLE, new String[] {
                        		  KEY_ROWID,  
								  KEY_JOBNUMBER, 
								  KEY_JTYPE, 
								  KEY_REG, 
								  KEY_IND1, 
								  KEY_IND2,
								  KEY_IND3,
								  KEY_IND4,
								  KEY_MOB,
								  KEY_IME,
								  KEY_NAM,
								  KEY_DATERECD,
								  KEY_DATEOPEN,
								  KEY_DATEACPT,
								  KEY_DATEOFD,
								  KEY_DATELAST,
								  KEY_PROGVER1,
								  KEY_PROGVER2,
								  KEY_BATT,
								  KEY_CS,
								  KEY_DS,
								  KEY_EMAIL,
								  KEY_LEVEL,
								  KEY_REJ,
								  KEY_REJREASON,
								  KEY_PTSDONE,
				                  KEY_PHOTONO
                        		  }, 
                                KEY_ROWID + "=" + rowId, 
                                null, 
                                null, 
                                null, 
                                null, 
                                null);
        if (mCursor != null) {
                mCursor.moveToFirst();
        }
        
        return mCursor;

}

/**
 * No where clause, so the cursor holds every row with just _id, jobnumber and value; finding a
 * given job number means iterating the cursor. It is returned unpositioned, unlike the single-row
 * reads.
 */
public Cursor jobexists() 
{
        return db1.query(DATABASE_TABLE, new String[] {
        		KEY_ROWID, 
                        KEY_JOBNUMBER,
                        KEY_VALUE}, 
                        null, 
                        null, 
                        null, 
                        null, 
                        null);
}

/**
 * datelast receives the same string as dateacpt, so after this call the two columns are equal
 * until updateCO2 changes datelast.
 */
public boolean updateacceptjob(long rowId, String value, String dateofd, String dateacpt) 
{
        ContentValues args = new ContentValues();
        args.put(KEY_DATEACPT, dateacpt);
        args.put(KEY_VALUE, value);
        args.put(KEY_DATEOFD, dateofd);
        args.put(KEY_DATELAST, dateacpt);
 
        return db1.update(DATABASE_TABLE, args, 
                         KEY_ROWID + "=" + rowId, null) > 0;
}

/**
 * Only ime is selected, with no _id, so index 0 is ime. Distinct applies to ime alone, but the
 * filter on the primary key already limits the result to at most one row.
 */
public Cursor partner(long rowId) throws SQLException 
{
        
        Cursor mCursor =
                        db1.query(true, DATABASE_TABLE, new String[] {
                        		
                        		  KEY_IME}, 
                                KEY_ROWID + "=" + rowId, 
                                null, 
                                null, 
                                null, 
                                null, 
                                null);
        if (mCursor != null) {
                mCursor.moveToFirst();
        }
        
        return mCursor;

}
/**
 * Columns in order: 0 _id, 1 daterecd, 2 dateopen, 3 dateacpt, 4 dateofd, all returned as the
 * stored text.
 */
public Cursor getdates(long rowId) throws SQLException 
{
        
        Cursor mCursor =
                        db1.query(true, DATABASE_TABLE, new String[] {
                        		  KEY_ROWID,  
								  KEY_DATERECD,
								  KEY_DATEOPEN,
								  KEY_DATEACPT,
								  KEY_DATEOFD}, 
                                KEY_ROWID + "=" + rowId, 
                                null, 
                                null, 
                                null, 
                                null, 
                                null);
        if (mCursor != null) {
                mCursor.moveToFirst();
        }
        
        return mCursor;

}

/**
 * Same columns as getEmail: index 0 is _id, index 1 is email. Zero or one row, left on the first
 * row when present.
 */
public Cursor getretmail(long rowId) throws SQLException 
{
        
        Cursor mCursor =
                        db1.query(true, DATABASE_TABLE, new String[] {
                        		  KEY_ROWID,  
								  KEY_EMAIL}, 
                                KEY_ROWID + "=" + rowId, 
                                null, 
                                null, 
                                null, 
                                null, 
                                null);
        if (mCursor != null) {
                mCursor.moveToFirst();
        }
        
        return mCursor;

}

}
