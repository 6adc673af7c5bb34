/*
 * Opens an SQLite file named DB_NAME in the app's database folder and makes sure it holds the
 * favorites table. createDataBase first calls checkDataBase, which opens the file read-write and
 * runs createTables when isAllTableAvailable finds the table missing. If that open throws,
 * createNewDataBase makes the file with openOrCreateDatabase, reopens it through open() and
 * creates the table. Every query helper works on the shared myDataBase field and leaves failure
 * text in errorMsg. checkDataBase closes the handle it opened, so open() must run before
 * executeQuery, executeUpdate or countRecords when the file already existed.
 */
package com.meltaro.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.meltaro.AppActivity;
import com.meltaro.utility.L;

import java.io.IOException;

public class DBConnection extends SQLiteOpenHelper {
	public static final String	TABLE_FAVORITES					= "tblFavorites";
	private static final String	CREATE_TABLE_FAVORITES			= "create table IF NOT EXISTS "
																		+ TABLE_FAVORITES + " (ID integer primary key autoincrement, ImageResourceID text);";
	private static final String TAG = "DBConnection";
	// The Android's default system path of your application database.
	private static String DB_PATH = "";

	private static final String DB_NAME = "Karrumari Amman Songs";

	private SQLiteDatabase myDataBase;

	private Context context;
	/**
	 * Only one of context and myContext is set, depending on which constructor ran;
	 * createNewDataBase uses whichever is non-null.
	 */
	private AppActivity myContext;

	public DBConnection(AppActivity context) {
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}
	public DBConnection(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}


	/**
	 * Left empty: the schema comes from createTables, not from the helper's create callback.
	 */
	public void onCreate(SQLiteDatabase db) {
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Creates the database and its tables if it doesn't exist yet.
	 * */
	public void createDataBase() throws IOException {

		boolean dbExist = checkDataBase();

		if (dbExist) {
			// do nothing - db created already
		} else {

			// Creates an empty database in the default system path
			this.getReadableDatabase();

			try {

				 createNewDataBase();

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while building the file surfaces as an Error rather than as the
				// declared IOException.
				throw new Error("Error creating database");

			}
		}

	}

	/**
	 * Check if the database already exists, creating the missing tables
	 * when it does.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

		try {
			String myPath = DB_PATH + DB_NAME;
			// A missing file makes openDatabase throw SQLiteException, which leaves myDataBase
			// null and so makes the method return false.
			myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

			if (!isAllTableAvailable())
			{
				createTables();
			}
		}

		catch (SQLiteException e) {

			// database does't exist yet.

		} catch (Exception e) {

		Log.i("Log", "Exception while checkDatabase()...");

		}		

		if (myDataBase != null) {
			myDataBase.close();
		}

		// True means the open succeeded, even though the handle has been closed above by this
		// point.
		return myDataBase != null ? true : false;
	}
	

	private boolean isAllTableAvailable() {
		String sTableName = "'" + TABLE_FAVORITES + "'";

		// The name is wrapped in single quotes because isTableExists pastes it straight into an IN
		// list.
		boolean bReturn = isTableExists(sTableName, false);

		L.debug("sTableName --> " + sTableName + "; All tables exists ? " + bReturn);
		return bReturn;
	}

	public boolean isTableExists(String sTableName, boolean reopen) {
		// With reopen set, a missing or closed handle is replaced, and a writable one is closed
		// and fetched again through getReadableDatabase.
		if (reopen) {
			if (myDataBase == null || !myDataBase.isOpen()) {
				myDataBase = this.getReadableDatabase();
			}
			if (!myDataBase.isReadOnly()) {
				myDataBase.close();
				myDataBase = this.getReadableDatabase();
			}
		}
		String sQry = "select count(tbl_name) from sqlite_master where tbl_name IN (" + sTableName + ")";
		boolean isexists = true;
		L.debug("sQry --> " + sQry);
		Cursor cur = myDataBase.rawQuery(sQry, null);
		if (cur != null && cur.moveToNext()) {
			int cnt = cur.getInt(0);
			L.debug("count --> " + cnt);
			// True only when exactly one sqlite_master row matches; a count of 0 or of more than
			// one gives false, as does an empty cursor.
			if (cnt != 1) {
				isexists = false;
			}
		} else {
			isexists = false;
		}
		if (cur != null)
			cur.close();

		return isexists;
	}

	public void createTables() {
		L.debug("Creating neccessary tables....");

		executeUpdate(CREATE_TABLE_FAVORITES);

	}

	/**
	 * Creates an empty database file, opens it and creates the tables.
	 * */
	void createNewDataBase() {

		try {

			SQLiteDatabase myDbTemp = null;
			if (myContext != null)
				myDbTemp = myContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			else
				myDbTemp = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);

			myDbTemp.close();

			open();
			this.createTables();

		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown so that createDataBase can turn it into an Error.
			throw e;
		}

	}

	public void open() throws SQLException {

		// Open the database
		String myPath = DB_PATH + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}

	public String		errorMsg;

	public Cursor executeQuery(String sql) throws SQLException {
		L.debug("sql --> " + sql);
		Cursor cur = null;
		try {
			errorMsg = "";
			// On failure the method returns null, with the exception text in errorMsg, which every
			// call first resets to empty.
			cur = myDataBase.rawQuery(sql, null);
		} catch (Exception ex) {
			errorMsg += ex.toString();
			ex.printStackTrace();
		}
		return cur;
	}

	public boolean executeUpdate(String sql) throws SQLException {
		L.debug("DBConnection::executeUpdate()::sql --> " + sql);
		boolean isSuccess = true;
		try {
			errorMsg = "";
			myDataBase.execSQL(sql);
		} catch (Exception ex) {
			// Failure is reported through the return value and errorMsg instead of being thrown.
			isSuccess = false;
			errorMsg += ex.toString();
			ex.printStackTrace();
		}
		return isSuccess;
	}

	public int countRecords(String sTableName) {
		return countRecords(sTableName, "");
	}

	public int countRecords(String sTableName, String whereCondition) {
		String sQry = "SELECT COUNT(*) FROM " + sTableName;
		// A null or blank condition counts the whole table; countRecords("tblFavorites", "ID > 3")
		// runs SELECT COUNT(*) FROM tblFavorites WHERE ID > 3.
		if (whereCondition != null && whereCondition.trim().length() > 0) {
			sQry += " WHERE " + whereCondition;
		}
		// Stays -1 when executeQuery returned null because the query failed.
		int nCnt = -1;
		Cursor cur = this.executeQuery(sQry);
		if (cur != null) {
			cur.moveToNext();
			nCnt = cur.getInt(0);
			cur.close();
		}
		return nCnt;
	}

	@Override
	public synchronized void close() {

		// Closes the handle opened by open() or checkDataBase before the helper closes its own.
		if (myDataBase != null)
			myDataBase.close();

		super.close();

	}
}
