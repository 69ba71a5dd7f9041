/*
 * Creates the account database's user table the first time the database is opened; the name,
 * factory and version come from the caller.
 */
package cn.prilatix.mstapp.kit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 账户数据库：用户表（见AccountDBTask）
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	public MySQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// key is quoted because it is a keyword in SQLite, and IF NOT EXISTS makes a repeated run
		// harmless.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + AppConstants.DB_TABLE_USER
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, \"key\" TEXT, expiry_date TEXT, json TEXT)");
	}

	/**
	 * The body is empty, so raising the version leaves the existing table and its rows unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
