package com.qualelix.idms_application;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Wraps table databasetable5 in a separate database file MyDB5, with its own helper and version,
 * independent of MyDB2. open() must run before any other method.
 */
public class DBEmail {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_JOBNUMBER = "jobnumber";
	public static final String KEY_SUBJECT = "subject";
	public static final String KEY_BODYTEXT = "bodytext";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_FILENAME = "filename";
	public static final String KEY_SENT = "sent";
	public static final String KEY_DATE = "date";
	public static final String KEY_SIGIMG = "sigimg";
	public static final String KEY_SIGNAME = "signame";
	
	

	public static final String TAG = "db5emailstorage"; //this is used in logs make sure attached to logcat

	private static final String DATABASE_NAME = "MyDB5";
	private static final String DATABASE_TABLE = "databasetable5";
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_CREATE5 =
			"create table databasetable5(_id integer primary key autoincrement, "
					+"jobnumber text, subject text, bodytext text, location text, filename text, sent text, date text, sigimg text, signame text, reason text, freeform text);";

	private final Context context;

	private DatabaseHelper DBHelper5;
	private SQLiteDatabase db5;

	public DBEmail(Context ctx)
	{
		this.context = ctx;
		DBHelper5 = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				db.execSQL(DATABASE_CREATE5);
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all data");
			db.execSQL("DROP TABLE IF EXISTS databasetable5");
			onCreate(db);

		}
	}

	//open and close the db (must open before use) if closing please make sure closed
	//  don't need to close when finished, however it's best practice....
	public DBEmail open() throws SQLException
	{
		// Creates MyDB5 and its table on the first call. Returns this for chaining.
		db5 = DBHelper5.getWritableDatabase();
		return this;
	}

	public void close()
	{
		DBHelper5.close();
	}


	//insert data to the database. CALL THIS METHOD TO INSERT.
	//  data is values passed to method from activity

	public long insertEmail(String jobnumber, String subject, String bodytext, String location, String filename, String sent, String date, String sigimg, String signame)
	//Passing the Variables as values

	{

		//setting up variable to insert. Name of field into what want outputted
		ContentValues initialValues5 = new ContentValues();
		// Arguments map to columns by position. All columns are text, so sent and date hold
		// whatever strings the caller passes. The insert returns the new _id, or -1 on failure.
		initialValues5.put(KEY_JOBNUMBER, jobnumber);
		initialValues5.put(KEY_SUBJECT, subject);
		initialValues5.put(KEY_BODYTEXT, bodytext);
		initialValues5.put(KEY_LOCATION, location);
		initialValues5.put(KEY_FILENAME, filename);
		initialValues5.put(KEY_SENT, sent);
		initialValues5.put(KEY_DATE, date);
		initialValues5.put(KEY_SIGIMG, sigimg);
		initialValues5.put(KEY_SIGNAME, signame);
		

		//perform the insert
		return db5.insert(DATABASE_TABLE, null, initialValues5);
	}

	public boolean deleteEmail(long rowId) {
		// _id is the primary key, so true means exactly one row was removed.
		return db5.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

//retrieve all contacts, returnin a cursor (rows from database). rows names can be seen

	public Cursor getallEmails()
	{
		// Cursor indexes follow this array: _id 0, jobnumber 1, sent 6, date 7, signame 9. The
		// caller must close the cursor.
		return db5.query(DATABASE_TABLE, new String[] {
				KEY_ROWID,
				KEY_JOBNUMBER,
				KEY_SUBJECT,
				KEY_BODYTEXT,
				KEY_LOCATION,
				KEY_FILENAME,
				KEY_SENT,
				KEY_DATE,
				KEY_SIGIMG,
				KEY_SIGNAME
				

		}, null, null, null, null, null);



	}

//retrieves specific contact by id and returns row in cursor

	public Cursor getEmail(long rowId) throws SQLException
	{
		Cursor mCursor =
				db5.query(true, DATABASE_TABLE, new String[] {
						KEY_ROWID,
						KEY_JOBNUMBER,
						KEY_SUBJECT,
						KEY_BODYTEXT,
						KEY_LOCATION,
						KEY_FILENAME,
						KEY_SENT,
						KEY_DATE,
						KEY_SIGIMG,
						KEY_SIGNAME
						

				}, KEY_ROWID + "=" + rowId, null, null, null,
						null, null);



		// An id with no row gives an empty cursor. moveToFirst then returns false, so callers
		// should check getCount().
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	
	

	public boolean updateSent(long rowId, String sent)
	{
		ContentValues args = new ContentValues();
		// Only the sent column changes; the rest of the row keeps its stored values. Returns false
		// if no row has rowId.
		args.put(KEY_SENT, sent);
		return db5.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	

	public Cursor getSent(long rowId) throws SQLException
	{
		Cursor mCursor =
				db5.query(DATABASE_TABLE, new String[] {
						KEY_ROWID,
						KEY_SENT,
						

				}, KEY_ROWID + "=?", new String[] { String.valueOf(rowId) }, null, null,
						null);

	

		return mCursor;
	}

	
}
