/*
 * Stores string values by name in one SQLite database, one two-column table per table name the
 * caller picks. Every call opens the database, creates the table when it is missing, does one
 * query or write and closes the database again, so no connection is held between calls. The file
 * name is static and shared by all instances: setDatabaseName must run before the first instance
 * for its name to be used, or the constructor falls back to the app's label.
 */
package com.ralratix.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's SQLite database: name/value tables, one per kind of settings.
 */
public class DatabaseQuery {
	/**
	 * Shared by every instance in the process; once it is set, later constructors keep it.
	 */
	private static String databaseName;
	private final Context context;

	public static void setDatabaseName(String name) {
		databaseName = name;
	}

	public DatabaseQuery(Context context) {
		this.context = context.getApplicationContext();
		// A screen or widget that Android starts without Main names the database the same way,
		// after the app's label.
		if (databaseName == null) {
			databaseName = String.valueOf(this.context.getApplicationInfo().loadLabel(this.context.getPackageManager()));
		}
	}

	private SQLiteDatabase open(String table) {
		SQLiteDatabase db = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
		// CREATE TABLE IF NOT EXISTS lets any table name be used without a separate schema step;
		// the double quotes make SQLite read the name as an identifier.
		db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (name TEXT PRIMARY KEY, value TEXT)");
		return db;
	}

	/** The table's values by name, in the order they were first stored. */
	public Map<String, String> getValues(String table) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		SQLiteDatabase db = open(table);
		// Rows come ordered by rowid, the order in which the rows now in the table were inserted,
		// and the LinkedHashMap keeps that order; the cursor closes before the database does.
		try (Cursor cursor = db.query("\"" + table + "\"", new String[] { "name", "value" }, null, null, null, null, "rowid")) {
			while (cursor.moveToNext()) {
				values.put(cursor.getString(0), cursor.getString(1));
			}
		} finally {
			db.close();
		}
		return values;
	}

	public void setValue(String table, String name, String value) {
		ContentValues row = new ContentValues();
		row.put("name", name);
		row.put("value", value);
		SQLiteDatabase db = open(table);
		try {
			// Because name is the primary key, CONFLICT_REPLACE turns a second write of the same
			// name into an overwrite rather than a failure.
			db.insertWithOnConflict("\"" + table + "\"", null, row, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			db.close();
		}
	}

	public void clear(String table) {
		SQLiteDatabase db = open(table);
		try {
			// Removes every row but keeps the table.
			db.delete("\"" + table + "\"", null, null);
		} finally {
			db.close();
		}
	}

	public void dropDB() {
		// Deletes the whole file, with every table in it.
		context.deleteDatabase(databaseName);
	}
}
