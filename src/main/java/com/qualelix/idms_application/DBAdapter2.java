/*
 * Keeps job records in one SQLite table and reads and writes them through a nested
 * SQLiteOpenHelper that creates the table the first time the database is opened. Callers build the
 * adapter with a Context, call open() to place a writable database in db2, then insert rows, query
 * all rows or one row by _id, update the header columns or delete by _id, and call close() at the
 * end. Every data method works through db2, so open() has to run before any of them. Reads return
 * Cursors whose columns are named by the KEY_ constants.
 */
package com.qualelix.idms_application;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter2 {

	/**
	 * Column names used as ContentValues keys and as query projections; DATABASE_CREATE2 spells
	 * them out literally, so a rename here must also be made there.
	 */
	public static final String KEY_JOBJOBNO = "jobno";
	/**
	 * _id is the autoincrement primary key that deleteContact, getContact and updateContact match
	 * against.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_JOBDETAILS = "jobdetails";
	public static final String KEY_JOBSTART = "jobstart";
	public static final String KEY_JOBEND = "jobend";
	public static final String KEY_JOBDURATION = "jobduration";
	public static final String KEY_JOBIDENTITY = "jobidentity";
	public static final String KEY_JOBASSETDESCRIPTION = "jobassetdescription";
	public static final String KEY_JOBLOCATION = "joblocation";
	public static final String KEY_JOBD1 = "JOBD1";
	public static final String KEY_JOBD2 = "JOBD2";
	public static final String KEY_JOBD3 = "JOBD3";
	public static final String KEY_JOBD4 = "JOBD4";
	public static final String KEY_JOBD5 = "JOBD5";
	public static final String KEY_JOBD6 = "JOBD6";
	public static final String KEY_JOBD7 = "JOBD7";
	public static final String KEY_JOBD8 = "JOBD8";
	public static final String KEY_JOBD9 = "JOBD9";
	public static final String KEY_JOBD10 = "JOBD10";
	public static final String KEY_JOBD11 = "JOBD11";
	public static final String KEY_JOBD12 = "JOBD12";
	public static final String KEY_JOBD13 = "JOBD13";
	public static final String KEY_JOBD14 = "JOBD14";
	public static final String KEY_JOBD15 = "JOBD15";
	public static final String KEY_JOBD16 = "JOBD16";
	public static final String KEY_JOBD17 = "JOBD17";
	public static final String KEY_JOBD18 = "JOBD18";
	public static final String KEY_JOBD19 = "JOBD19";
	public static final String KEY_JOBD20 = "JOBD20";
	public static final String KEY_JOBD21 = "JOBD21";
	public static final String KEY_JOBD22 = "JOBD22";

	public static final String TAG = "db2jobdetails"; //this is used in logs make sure attached to logcat

	private static final String DATABASE_NAME = "MyDB2";
	private static final String DATABASE_TABLE = "databasetable2";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops the
	 * table and every stored row before recreating it.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Every column is declared as text, so start, end and duration values come back as strings
	 * that callers must parse themselves.
	 */
	private static final String DATABASE_CREATE2 =
			"create table databasetable2(_id integer primary key autoincrement, "
					+"jobno text, jobdetails text, jobstart text, jobend text, jobduration text, jobidentity text, jobassetdescription text, joblocation text, JOBD1 text, JOBD2 text, JOBD3 text, JOBD4 text, JOBD5 text, JOBD6 text, JOBD7 text, JOBD8 text, JOBD9 text, JOBD10 text, JOBD11 text, JOBD12 text, JOBD13 text, JOBD14 text, JOBD15 text, JOBD16 text, JOBD17 text, JOBD18 text, JOBD19 text, JOBD20 text, JOBD21 text, JOBD22);";

	private final Context context;

	private DatabaseHelper DBHelper2;
	/**
	 * Stays null until open() runs, and then holds the helper's writable database.
	 */
	private SQLiteDatabase db2;

	public DBAdapter2(Context ctx)
	{
		this.context = ctx;
		// Building the helper does not open or create the database file; that waits until open()
		// calls getWritableDatabase.
		DBHelper2 = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when the database file has no schema yet. A failing create statement is
		 * printed and swallowed, so open() still returns and the error appears later at the first
		 * insert or query.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				db.execSQL(DATABASE_CREATE2);
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all data");
			// After the drop, onCreate is called again so that the schema is defined in one place
			// only.
			db.execSQL("DROP TABLE IF EXISTS databasetable2");
			onCreate(db);

		}
	}

	//open and close the db (must open before use) if closing please make sure closed
	//  don't need to close when finished, however it's best practice....
	public DBAdapter2 open() throws SQLException
	{
		// The first call creates or upgrades the file; later calls return the same open database.
		// Returning this lets callers chain new DBAdapter2(ctx).open().
		db2 = DBHelper2.getWritableDatabase();
		return this;
	}

	public void close()
	{
		// Closing the helper also closes db2, so open() must run again before any further data
		// call.
		DBHelper2.close();
	}


	//insert data to the database. CALL THIS METHOD TO INSERT.
	//  data is values passed to method from activity

	public long insertContact(String jobno, String jobdetails, String jobstart, String jobend, String jobduration, String jobidentity, String jobassetdescription,
							  String joblocation, String JOBD1,
							  String JOBD2, String JOBD3, String JOBD4,
							  String JOBD5, String JOBD6, String JOBD7,
							  String JOBD8, String JOBD9, String JOBD10,
							  String JOBD11, String JOBD12, String JOBD13,
							  String JOBD14, String JOBD15, String JOBD16,
							  String JOBD17, String JOBD18, String JOBD19,
							  String JOBD20, String JOBD21, String JOBD22)
	//Passing the Variables as values

	{

		//setting up variable to insert. Name of field into what want outputted
		ContentValues initialValues1 = new ContentValues();
		// Each argument fills the column of the same name, and a null argument is stored as SQL
		// NULL. insert returns the new _id, or -1 when the row could not be written.
		initialValues1.put(KEY_JOBJOBNO, jobno);
		initialValues1.put(KEY_JOBDETAILS, jobdetails);
		initialValues1.put(KEY_JOBSTART, jobstart);
		initialValues1.put(KEY_JOBEND, jobend);
		initialValues1.put(KEY_JOBDURATION, jobduration);
		initialValues1.put(KEY_JOBIDENTITY, jobidentity);
		initialValues1.put(KEY_JOBASSETDESCRIPTION, jobassetdescription);
		initialValues1.put(KEY_JOBLOCATION, joblocation);
		initialValues1.put(KEY_JOBD1, JOBD1);
		initialValues1.put(KEY_JOBD2, JOBD2);
		initialValues1.put(KEY_JOBD3, JOBD3);
		initialValues1.put(KEY_JOBD4, JOBD4);
		initialValues1.put(KEY_JOBD5, JOBD5);
		initialValues1.put(KEY_JOBD6, JOBD6);
		initialValues1.put(KEY_JOBD7, JOBD7);
		initialValues1.put(KEY_JOBD8, JOBD8);
		initialValues1.put(KEY_JOBD9, JOBD9);
		initialValues1.put(KEY_JOBD10, JOBD10);
		initialValues1.put(KEY_JOBD11, JOBD11);
		initialValues1.put(KEY_JOBD12, JOBD12);
		initialValues1.put(KEY_JOBD13, JOBD13);
		initialValues1.put(KEY_JOBD14, JOBD14);
		initialValues1.put(KEY_JOBD15, JOBD15);
		initialValues1.put(KEY_JOBD16, JOBD16);
		initialValues1.put(KEY_JOBD17, JOBD17);
		initialValues1.put(KEY_JOBD18, JOBD18);
		initialValues1.put(KEY_JOBD19, JOBD19);
		initialValues1.put(KEY_JOBD20, JOBD20);
		initialValues1.put(KEY_JOBD21, JOBD21);
		initialValues1.put(KEY_JOBD22, JOBD22);

		//perform the insert
		return db2.insert(DATABASE_TABLE, null, initialValues1);
	}

	/**
	 * _id is the primary key, so at most one row matches. The result is true only when that row
	 * existed and was removed.
	 */
	public boolean deleteContact(long rowId) {
		return db2.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	//retrieve all contacts, returnin a cursor (rows from database). rows names can be seen

	public Cursor getallContacts()
	{
		// No filter and no ordering, so rows come back in the order SQLite chooses. Column indexes
		// follow this projection: index 0 is _id, 1 is jobno and 30 is JOBD22.
		return db2.query(DATABASE_TABLE, new String[] {
				KEY_ROWID,
				KEY_JOBJOBNO,
				KEY_JOBDETAILS,
				KEY_JOBSTART,
				KEY_JOBEND,
				KEY_JOBDURATION,
				KEY_JOBIDENTITY,
				KEY_JOBASSETDESCRIPTION,
				KEY_JOBLOCATION,
				KEY_JOBD1,
				KEY_JOBD2,
				KEY_JOBD3,
				KEY_JOBD4,
				KEY_JOBD5,
				KEY_JOBD6,
				KEY_JOBD7,
				KEY_JOBD8,
				KEY_JOBD9,
				KEY_JOBD10,
				KEY_JOBD11,
				KEY_JOBD12,
				KEY_JOBD13,
				KEY_JOBD14,
				KEY_JOBD15,
				KEY_JOBD16,
				KEY_JOBD17,
				KEY_JOBD18,
				KEY_JOBD19,
				KEY_JOBD20,
				KEY_JOBD21,
				KEY_JOBD22

		}, null, null, null, null, null);



	}

	//retrieves specific contact by id and returns row in cursor

	public Cursor getContact(long rowId) throws SQLException
	{
		// The distinct flag changes nothing here because _id is unique, so the cursor holds zero
		// rows or one row.
		Cursor mCursor =
				db2.query(true, DATABASE_TABLE, new String[] {
						KEY_ROWID,
						KEY_JOBJOBNO,
						KEY_JOBDETAILS,
						KEY_JOBSTART,
						KEY_JOBEND,
						KEY_JOBDURATION,
						KEY_JOBIDENTITY,
						KEY_JOBASSETDESCRIPTION,
						KEY_JOBLOCATION,
						KEY_JOBD1,
						KEY_JOBD2,
						KEY_JOBD3,
						KEY_JOBD4,
						KEY_JOBD5,
						KEY_JOBD6,
						KEY_JOBD7,
						KEY_JOBD8,
						KEY_JOBD9,
						KEY_JOBD10,
						KEY_JOBD11,
						KEY_JOBD12,
						KEY_JOBD13,
						KEY_JOBD14,
						KEY_JOBD15,
						KEY_JOBD16,
						KEY_JOBD17,
						KEY_JOBD18,
						KEY_JOBD19,
						KEY_JOBD20,
						KEY_JOBD21,
						KEY_JOBD22

				}, KEY_ROWID + "=" + rowId, null, null, null,
						null, null);



		// Moves the cursor onto the row so callers can read columns at once. For an unknown id the
		// cursor is empty, so callers should check getCount() before reading.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Rewrites only the eight header columns; JOBD1 to JOBD22 keep their stored values. Returns
	 * true when the _id matched a row.
	 */
	public boolean updateContact
			(long rowId, String jobjobno, String jobdetails, String jobstart, String jobend, String jobduration, String jobidentity, String jobassetdescription, String joblocation
			)
	{
		ContentValues args = new ContentValues();
		args.put(KEY_JOBJOBNO, jobjobno);
		args.put(KEY_JOBDETAILS, jobdetails);
		args.put(KEY_JOBSTART, jobstart);
		args.put(KEY_JOBEND, jobend);
		args.put(KEY_JOBDURATION, jobduration);
		args.put(KEY_JOBIDENTITY, jobidentity);
		args.put(KEY_JOBASSETDESCRIPTION, jobassetdescription);
		args.put(KEY_JOBLOCATION, joblocation);
		return db2.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}
}
