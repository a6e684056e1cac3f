/*
 * Opens an SQLite database whose name and version the caller passes, creating a devicename table
 * with an autoincrement id, a name and an address on first open. Any version change drops and
 * rebuilds the table, so stored rows are lost on upgrade.
 */
package com.pelvivex.minifisher.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChangeNameHelper extends SQLiteOpenHelper {

	private static final int VERSON = 1;

	public ChangeNameHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	public ChangeNameHelper(Context context, String name, int verson) {
		this(context, name, null, verson);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
			String sql = "CREATE TABLE devicename (id integer primary key AUTOINCREMENT, name TEXT,address TEXT)";
			db.execSQL(sql);//执行上面这条sql语句
		}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS devicename";
		db.execSQL(sql);
		onCreate(db);
	}

}
