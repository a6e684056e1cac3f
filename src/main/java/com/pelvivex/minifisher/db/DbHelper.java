/*
 * Gives read access to a prebuilt city database shipped in the assets. The constructor copies the
 * asset into the app's database path when no file is there yet, and the find methods then query
 * its city and variable tables through getReadableDatabase. onCreate and onUpgrade do nothing, so
 * the schema comes only from the asset copy. Each query stores the opened database in myDataBase,
 * which close() closes before the helper's own close. importFromSQL is separate and runs a script
 * from the assets against a database the caller passes.
 */
package com.pelvivex.minifisher.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;

public class DbHelper extends SQLiteOpenHelper {
	public final static String TAG = "DbHelper";
	public final static String DB_NAME =  "ifishingcity.db";
	public final static int DB_VERSION = 1;
	public final static String TABLE_CITY = "city";
	public final static String TABLE_VARIABLE = "variable";

	private final Context myContext;
	private SQLiteDatabase myDataBase;

	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.myContext = context;
		
		// This runs on every construction, but copies the asset only while no database file exists.
		copyAttachedDatabase();
	}

	
	/**
	 * Runs an asset script line by line inside one transaction, so each line must hold one whole
	 * statement; blank lines are skipped.
	 */
	public void importFromSQL(SQLiteDatabase db, String filename) throws IOException {
		Log.i(TAG, "initDataBase");
		InputStream myInput = myContext.getAssets().open(filename);
		InputStreamReader reader = new InputStreamReader(myInput);
		BufferedReader breader = new BufferedReader(reader);
		String str = null;
		db.beginTransaction();
		try {
			while ((str = breader.readLine()) != null) {
				// Every semicolon on the line is removed, including any inside quoted text,
				// because execSQL takes one statement without a terminator.
				str = str.replace(";", "").trim();
                Log.i(TAG, str);
				if (!TextUtils.isEmpty(str)) {
					db.execSQL(str);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "Failed to import SQL from file ");
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		myInput.close();
	}
	
	public boolean isDatabaseCreated() {
		File dbPath = myContext.getDatabasePath(DB_NAME);
		return dbPath.exists();
	}

	/**
	 * Copies the asset in 8 KiB blocks; an existing file, even an outdated one, is left alone, and
	 * a failed copy is only logged.
	 */
	public void copyAttachedDatabase() {
		File dbPath = myContext.getDatabasePath(DB_NAME);

		if (dbPath.exists()) {
			return;
		}

		// Create the parent directory
		dbPath.getParentFile().mkdirs();

		// Copy Database file from assets
		InputStream myInput;
		try {
			myInput = myContext.getAssets().open(DB_NAME);
			
			// Open output stream
			OutputStream myOutput = new FileOutputStream(dbPath);

			// transfer bytes from the input file to the output file
			byte[] buffer = new byte[8192];
			int length;
			while ((length = myInput.read(buffer, 0, 8192)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			// Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();
		} catch (IOException e) {
			Log.e(TAG, "Failed to open file");
		}
	}
	

	@Override
	public synchronized void close() {
		if (myDataBase != null)
			myDataBase.close();

		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "onCreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public Cursor findHotCities() {
		myDataBase = getReadableDatabase();
		// The Id column is aliased to _id, the column name Android's CursorAdapter requires.
		return myDataBase.query(TABLE_CITY, new String[] { "Id as _id",
				"Name", "FirstLetter" }, "AreaType = 2 AND IsHot = 'Hot'",
				null, null, null, "FirstLetter asc");
	}

	public Cursor findAllCities() {
		myDataBase = getReadableDatabase();
		return myDataBase.query(TABLE_CITY, new String[] { "Id as _id",
				"Name", "FirstLetter" }, "AreaType = 2", null, null, null,
				"FirstLetter asc");
	}

	public Cursor findCities(String key) {
		myDataBase = getReadableDatabase();
		// Prefix match: "bei" becomes "bei%", matched against the name, the full pinyin and the
		// initials.
		key = key + "%";
		return myDataBase
				.query(TABLE_CITY,
						new String[] { "Id as _id", "Name", "FirstLetter" },
						"AreaType = 2 AND (Name LIKE ? OR AllPinYin LIKE ? OR AllFirstLetter LIKE ?)",
						new String[] { key, key, key }, null, null,
						"FirstLetter asc");
	}
	public Cursor findCitie(String key) {
		myDataBase = getReadableDatabase();
		return myDataBase
				.rawQuery("select * from "+ TABLE_CITY + " WHERE AreaType=2 AND Name=?;",
						new String[] { String.valueOf(key) });
	}
	/**
	 * Loads every row of the variable table into a map; a repeated name keeps the value of the
	 * last row read.
	 */
	public HashMap<String, String> findAllVariables() {
		myDataBase = getReadableDatabase();
		Cursor c = myDataBase.query(TABLE_VARIABLE, new String[] { "name",
				"value" }, null, null, null, null, null);
		HashMap<String, String> map = new HashMap<String, String>();
		while (c.moveToNext()) {
			map.put(c.getString(0), c.getString(1));
		}
		return map;
	}
}
