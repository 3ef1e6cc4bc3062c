/*
 * Stores one questionnaire per job in its own SQLite database, with a pair of text columns for
 * each of 126 questions. A static block builds the query projection and the CREATE TABLE statement
 * in one loop, so the table, the insert and getContact's cursor all use the same column order.
 * open() sets the db3 handle that insertContact and getContact use, so it must run before them,
 * and close() releases the helper. Raising the version drops the table and every stored row.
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
 * Wraps table databasetable3 in its own database file MyDB3: one questionnaire row per job, under
 * the same row id as DBAdapter1 and DBAdapter2. Call open() before any other method.
 */
public class DBColSurv {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_JOBNO = "jobno";
	public static final String KEY_QCOUNT = "qcount";

	public static final String TAG = "db3colsurv"; //this is used in logs make sure attached to logcat

	private static final String DATABASE_NAME = "MyDB3";
	private static final String DATABASE_TABLE = "databasetable3";
	/**
	 * A higher value makes onUpgrade drop and recreate the table, which loses all stored
	 * questionnaires.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Question k has its descriptor in csq<k> and its option group in cs<k>, for k from 0 to 125.
	 * COLUMNS is the projection of getContact, so _id is 0, jobno 1, qcount 2, csq<k> 3+2k and
	 * cs<k> 4+2k.
	 */
	private static final int QUESTIONS = 126;
	/**
	 * Holds 3 + 2 * 126 = 255 names, which is also the number of columns in the created table.
	 */
	private static final String[] COLUMNS = new String[3 + 2 * QUESTIONS];
	/**
	 * Assigned once, in the static block below, by the same loop that fills COLUMNS.
	 */
	private static final String DATABASE_CREATE3;

	static {
		COLUMNS[0] = KEY_ROWID;
		COLUMNS[1] = KEY_JOBNO;
		COLUMNS[2] = KEY_QCOUNT;
		// The statement opens with _id, jobno and qcount, and the loop then appends each
		// question's pair.
		StringBuilder create = new StringBuilder(
				"create table databasetable3(_id integer primary key autoincrement, jobno text, qcount text");
		// For k = 5, the loop sets COLUMNS[13] to "csq5" and COLUMNS[14] to "cs5", and appends ",
		// csq5 text, cs5 text".
		for (int k = 0; k < QUESTIONS; k++) {
			COLUMNS[3 + 2 * k] = "csq" + k;
			COLUMNS[4 + 2 * k] = "cs" + k;
			create.append(", csq" + k + " text, cs" + k + " text");
		}
		// Closes the column list after the last pair, csq125 and cs125.
		DATABASE_CREATE3 = create.append(");").toString();
	}

	private final Context context;

	/**
	 * Created in the constructor; close() goes through it to close the database behind db3.
	 */
	private DatabaseHelper DBHelper3;
	/**
	 * Stays null until open() runs; insertContact and getContact both use it.
	 */
	private SQLiteDatabase db3;

	public DBColSurv(Context ctx)
	{
		this.context = ctx;
		DBHelper3 = new DatabaseHelper(context);
	}

	/**
	 * Builds the table when MyDB3 is first created and rebuilds it when DATABASE_VERSION changes.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				// An SQLException here is printed rather than thrown, so the helper's caller does
				// not see it.
				db.execSQL(DATABASE_CREATE3);
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all data");
			// The table is dropped before onCreate runs, so every existing row is lost on upgrade.
			db.execSQL("DROP TABLE IF EXISTS databasetable3");
			onCreate(db);

		}
	}

	//open and close the db (must open before use)
	public DBColSurv open() throws SQLException
	{
		// The first call creates or upgrades the file, and in doing so runs onCreate or onUpgrade.
		db3 = DBHelper3.getWritableDatabase();
		return this;
	}

	public void close()
	{
		// db3 keeps its old reference after this, so open() must run again before any further
		// insert or query.
		DBHelper3.close();
	}

	//insert one job's questionnaire: the job number, the question count, then each question's
	//descriptor and option group in turn. Returns the new _id, or -1 if it fails.
	public long insertContact(String jobno, String qcount,
							  String csq0, String cs0, String csq1, String cs1, String csq2, String cs2,
							  String csq3, String cs3, String csq4, String cs4, String csq5, String cs5,
							  String csq6, String cs6, String csq7, String cs7, String csq8, String cs8,
							  String csq9, String cs9, String csq10, String cs10, String csq11, String cs11,
							  String csq12, String cs12, String csq13, String cs13, String csq14, String cs14,
							  String csq15, String cs15, String csq16, String cs16, String csq17, String cs17,
							  String csq18, String cs18, String csq19, String cs19, String csq20, String cs20,
							  String csq21, String cs21, String csq22, String cs22, String csq23, String cs23,
							  String csq24, String cs24, String csq25, String cs25, String csq26, String cs26,
							  String csq27, String cs27, String csq28, String cs28, String csq29, String cs29,
							  String csq30, String cs30, String csq31, String cs31, String csq32, String cs32,
							  String csq33, String cs33, String csq34, String cs34, String csq35, String cs35,
							  String csq36, String cs36, String csq37, String cs37, String csq38, String cs38,
							  String csq39, String cs39, String csq40, String cs40, String csq41, String cs41,
							  String csq42, String cs42, String csq43, String cs43, String csq44, String cs44,
							  String csq45, String cs45, String csq46, String cs46, String csq47, String cs47,
							  String csq48, String cs48, String csq49, String cs49, String csq50, String cs50,
							  String csq51, String cs51, String csq52, String cs52, String csq53, String cs53,
							  String csq54, String cs54, String csq55, String cs55, String csq56, String cs56,
							  String csq57, String cs57, String csq58, String cs58, String csq59, String cs59,
							  String csq60, String cs60, String csq61, String cs61, String csq62, String cs62,
							  String csq63, String cs63, String csq64, String cs64, String csq65, String cs65,
							  String csq66, String cs66, String csq67, String cs67, String csq68, String cs68,
							  String csq69, String cs69, String csq70, String cs70, String csq71, String cs71,
							  String csq72, String cs72, String csq73, String cs73, String csq74, String cs74,
							  String csq75, String cs75, String csq76, String cs76, String csq77, String cs77,
							  String csq78, String cs78, String csq79, String cs79, String csq80, String cs80,
							  String csq81, String cs81, String csq82, String cs82, String csq83, String cs83,
							  String csq84, String cs84, String csq85, String cs85, String csq86, String cs86,
							  String csq87, String cs87, String csq88, String cs88, String csq89, String cs89,
							  String csq90, String cs90, String csq91, String cs91, String csq92, String cs92,
							  String csq93, String cs93, String csq94, String cs94, String csq95, String cs95,
							  String csq96, String cs96, String csq97, String cs97, String csq98, String cs98,
							  String csq99, String cs99, String csq100, String cs100, String csq101, String cs101,
							  String csq102, String cs102, String csq103, String cs103, String csq104, String cs104,
							  String csq105, String cs105, String csq106, String cs106, String csq107, String cs107,
							  String csq108, String cs108, String csq109, String cs109, String csq110, String cs110,
							  String csq111, String cs111, String csq112, String cs112, String csq113, String cs113,
							  String csq114, String cs114, String csq115, String cs115, String csq116, String cs116,
							  String csq117, String cs117, String csq118, String cs118, String csq119, String cs119,
							  String csq120, String cs120, String csq121, String cs121, String csq122, String cs122,
							  String csq123, String cs123, String csq124, String cs124, String csq125, String cs125)
	{
		// The arguments are flattened in descriptor and option order to match COLUMNS from index
		// 3. For example, cs2 is questions[5] and goes to COLUMNS[8], which is "cs2".
		String[] questions = {
				csq0, cs0, csq1, cs1, csq2, cs2, csq3, cs3,
				csq4, cs4, csq5, cs5, csq6, cs6, csq7, cs7,
				csq8, cs8, csq9, cs9, csq10, cs10, csq11, cs11,
				csq12, cs12, csq13, cs13, csq14, cs14, csq15, cs15,
				csq16, cs16, csq17, cs17, csq18, cs18, csq19, cs19,
				csq20, cs20, csq21, cs21, csq22, cs22, csq23, cs23,
				csq24, cs24, csq25, cs25, csq26, cs26, csq27, cs27,
				csq28, cs28, csq29, cs29, csq30, cs30, csq31, cs31,
				csq32, cs32, csq33, cs33, csq34, cs34, csq35, cs35,
				csq36, cs36, csq37, cs37, csq38, cs38, csq39, cs39,
				csq40, cs40, csq41, cs41, csq42, cs42, csq43, cs43,
				csq44, cs44, csq45, cs45, csq46, cs46, csq47, cs47,
				csq48, cs48, csq49, cs49, csq50, cs50, csq51, cs51,
				csq52, cs52, csq53, cs53, csq54, cs54, csq55, cs55,
				csq56, cs56, csq57, cs57, csq58, cs58, csq59, cs59,
				csq60, cs60, csq61, cs61, csq62, cs62, csq63, cs63,
				csq64, cs64, csq65, cs65, csq66, cs66, csq67, cs67,
				csq68, cs68, csq69, cs69, csq70, cs70, csq71, cs71,
				csq72, cs72, csq73, cs73, csq74, cs74, csq75, cs75,
				csq76, cs76, csq77, cs77, csq78, cs78, csq79, cs79,
				csq80, cs80, csq81, cs81, csq82, cs82, csq83, cs83,
				csq84, cs84, csq85, cs85, csq86, cs86, csq87, cs87,
				csq88, cs88, csq89, cs89, csq90, cs90, csq91, cs91,
				csq92, cs92, csq93, cs93, csq94, cs94, csq95, cs95,
				csq96, cs96, csq97, cs97, csq98, cs98, csq99, cs99,
				csq100, cs100, csq101, cs101, csq102, cs102, csq103, cs103,
				csq104, cs104, csq105, cs105, csq106, cs106, csq107, cs107,
				csq108, cs108, csq109, cs109, csq110, cs110, csq111, cs111,
				csq112, cs112, csq113, cs113, csq114, cs114, csq115, cs115,
				csq116, cs116, csq117, cs117, csq118, cs118, csq119, cs119,
				csq120, cs120, csq121, cs121, csq122, cs122, csq123, cs123,
				csq124, cs124, csq125, cs125
		};
		// _id is left out so that SQLite's autoincrement assigns it.
		ContentValues initialValues3 = new ContentValues();
		initialValues3.put(KEY_JOBNO, jobno);
		initialValues3.put(KEY_QCOUNT, qcount);
		// questions has 252 entries, so 3 + i runs from 3 to 254 and fills each question column
		// exactly once.
		for (int i = 0; i < questions.length; i++) {
			initialValues3.put(COLUMNS[3 + i], questions[i]);
		}
		return db3.insert(DATABASE_TABLE, null, initialValues3);
	}

	//retrieves one job's questionnaire by id, on its first row; empty when no row has the id
	public Cursor getContact(long rowId) throws SQLException
	{
		// The id is bound as a selection argument; because _id is the primary key, at most one row
		// matches.
		Cursor mCursor = db3.query(true, DATABASE_TABLE, COLUMNS, KEY_ROWID + "=?",
				new String[] { String.valueOf(rowId) }, null, null, null, null);
		// When no row matches, the cursor is empty and moveToFirst returns false, so reading a
		// column from it throws.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
}
