/*
 * Wraps a version-1 SQLite database with one table whose rows take three strings from
 * insertRecord. queryAll returns every row and deleteAll clears the table and reports the count.
 * onUpgrade logs the version change, runs a decoded statement, then reruns onCreate. Every table
 * name, column name and SQL text comes from decode over encodedNames.
 */
package com.ralrelio.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class AdDatabase extends SQLiteOpenHelper {
	/**
	 * Version 1 with no cursor factory. onUpgrade runs only when this number is raised. The name
	 * decodes to 141 − 133 = 8 bytes.
	 */
	public AdDatabase(Context context) {
		super(context, decode(58, 133, encodedNames[9]),
				null, 1);
	}

	/**
	 * Returns all columns of every row, unfiltered and unordered. The caller owns the Cursor and
	 * must close it.
	 */
	public final Cursor queryAll() throws SQLException, Exception {
		Cursor cursor;
		/**
		 * query method has following parameters: table, columns, selection,
		 * selectionArgs, groupBy, having, orderBy
		 * */
		SQLiteDatabase sqDatabase = getReadableDatabase();
		/**
		 * query () dynamic execution of a sql query internally to return results
		 */
		cursor = sqDatabase.query(
				decode(encodedNames[69], encodedNames[69] & 0x88, encodedNames[9]), null, null, null, null,
				null, null);
		return cursor; 
	}

	/**
	 * Each argument goes into its own decoded column. The result is the new row id from
	 * SQLiteDatabase.insert, which is -1 when the insert fails.
	 */
	final long insertRecord(String tag, String timestamp,
			String info) throws Exception {
		/**
		 * contentvalues are used to insert the new rows into the table. to add
		 * different members use put methods.
		 * */
		ContentValues contentValues = new ContentValues();
		contentValues.put(
				decode( -encodedNames[135], (127 + 6), encodedNames[9]), tag);
		contentValues.put(
				decode(encodedNames[11], key & 0x395, encodedNames[9]), timestamp);
		contentValues.put(
				decode(encodedNames[211], 143 - 6, encodedNames[110]), info);
		SQLiteDatabase sqDatabase = getWritableDatabase();
		/**
		 * insert() conetntvalues the types of values have to be same as sql
		 * type.
		 */
		return sqDatabase.insert(decode(encodedNames[69], encodedNames[69] & 0x88, encodedNames[9]), null, contentValues);
	}

	/**
	 * SQLiteOpenHelper calls this only when the database file is first created; onUpgrade also
	 * calls it directly.
	 */
	public final void onCreate(SQLiteDatabase database) throws SQLException {
		// execSQL() to execute a sql query. if the query is fired to get data
		// back use rawQuery
		database.execSQL(decode(
				112, encodedNames[9], -encodedNames[115]));
		// The decoded string is discarded; only the execSQL above changes the database.
		decode(-encodedNames[186], key & 0x380, 24);
		Logger.doNothing();
	}

	final int deleteAll() throws NullPointerException, SQLException {
		int i;
		/**
		 * delete query takes parameters: table, whereClause, whereArgs.
		 */
		SQLiteDatabase sqDatabase = getWritableDatabase();
		// A null whereClause deletes every row, and the return value is the number of rows
		// removed; 0 for an empty table.
		i = sqDatabase.delete( decode(
				encodedNames[69], encodedNames[69] & 0x88, encodedNames[9]), null, null);
		new StringBuilder().append(
						decode(99, 127, encodedNames[110]))
				.append(i);
		Logger.doNothing();
		return i;
	}

	/**
	 * The log line is built as decoded text, oldVersion, decoded text, newVersion, decoded text.
	 */
	public final void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Logger.logWarning(new StringBuilder()
				.append(
						decode(encodedNames[49],
								encodedNames[49] | 0x29, 23))
				.append(oldVersion)
				.append(
						decode(encodedNames[26],
								137, -encodedNames[95]))
				.append(newVersion)
				.append(
						decode(252,
								91 + 17, -encodedNames[107]))
				.toString());
		database.execSQL(
						decode(encodedNames[44],
								115, key & 0x38));
		// Reusing onCreate makes an upgraded database get the same schema as a fresh install.
		onCreate(database);
	}

	@Override
	public final SQLiteDatabase getReadableDatabase() {
		return super.getReadableDatabase();
	}

	@Override
	public final SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}

	/**
	 * Every decode call indexes into this table by position, so reordering or editing it changes
	 * the database name, the table name, the column names and the SQL.
	 */
	private static final byte[] encodedNames = { 0x31, 0x37, -0x10, 0x65,
			-0x07, -0x02, 0x14, -0x12, 0x04, 0x00, -0x06, 0x03, 0x0c, 0x02,
			-0x10, 0x02, 0x55, -0x04, -0x4e, 0x0f, -0x02, 0x02, -0x2f, 0x35,
			-0x12, 0x02, 0x0b, -0x06, -0x24, 0x2a, -0x02, -0x25, 0x26, 0x14,
			-0x0e, 0x0b, 0x02, 0x00, -0x32, 0x4d, -0x07, -0x02, 0x14, -0x12,
			0x0e, 0x02, 0x0b, -0x06, -0x44, 0x44, 0x10, -0x0c, -0x03, 0x14,
			-0x0e, 0x00, -0x0a, 0x14, -0x0a, 0x0c, 0x02, -0x10, 0x02, -0x07,
			-0x02, 0x14, -0x12, -0x32, 0x37, -0x01, -0x02, 0x14, -0x0e, 0x1c,
			-0x08, 0x0c, -0x10, 0x04, 0x06, 0x06, -0x06, -0x46, 0x45, -0x02,
			0x14, -0x12, 0x02, 0x00, 0x13, -0x0d, -0x44, 0x47, 0x0d, -0x02,
			-0x01, -0x4c, 0x57, -0x10, 0x0e, 0x02, -0x09, 0x07, 0x00, -0x4d,
			-0x02, 0x14, -0x12, -0x40, 0x45, 0x02, 0x08, -0x06, 0x10, -0x0e,
			0x00, -0x29, -0x19, 0x10, -0x0c, -0x03, 0x14, -0x0e, -0x24, 0x35,
			-0x12, 0x02, 0x0b, -0x06, -0x24, 0x2a, -0x02, -0x25, 0x2f, 0x02,
			0x06, -0x33, 0x26, 0x14, -0x0e, 0x0b, 0x02, 0x00, -0x32, 0x4d,
			-0x07, -0x02, 0x14, -0x12, -0x38, 0x38, 0x0b, -0x04, -0x43, 0x2a,
			0x06, 0x07, -0x0e, 0x03, -0x01, 0x0e, -0x31, 0x31, 0x03, -0x08,
			0x05, -0x0b, 0x12, 0x08, -0x38, 0x2c, -0x05, 0x15, -0x38, 0x22,
			0x15, 0x00, -0x04, -0x05, 0x06, -0x0a, 0x10, -0x0c, 0x09, -0x07,
			0x0a, 0x07, -0x27, -0x0b, 0x4d, -0x0a, 0x14, -0x0a, 0x0c, 0x02,
			-0x10, 0x02, -0x44, 0x35, -0x0e, 0x14, -0x03, -0x33, 0x2f, 0x02,
			0x06, -0x33, 0x2f, 0x08, -0x08, 0x01, -0x1f, 0x41, 0x04, 0x00,
			-0x06, 0x03, 0x0c, 0x02, -0x10, 0x02, -0x44, 0x35, -0x0e, 0x14,
			-0x03, -0x33, 0x2f, 0x02, 0x06, -0x33, 0x2f, 0x08, -0x08, 0x01,
			-0x1f, -0x0b, 0x45, -0x02, 0x14, -0x0e, -0x44, 0x35, -0x0e, 0x14,
			-0x03, -0x33, 0x2f, 0x02, 0x06, -0x33, 0x2f, 0x08, -0x08, 0x01,
			-0x2b, 0x0a, 0x13, -0x0b, 0x58, -0x0e, 0x02, -0x05, 0x06, -0x47,
			0x58, -0x0d, 0x04, 0x01, -0x4b, 0x45, 0x02, 0x0f, 0x02, -0x01,
			-0x02, 0x0b, -0x58, 0x42, 0x0c, 0x01, -0x4b, 0x50, -0x02, -0x07,
			-0x43, 0x45, -0x02, 0x14, -0x12 };

	/**
	 * Masked with 0x395, 0x380 and 0x38 to form decode arguments; changing it changes those
	 * strings.
	 */
	private static int key = 0xee;

	// Decodes a string from the table: each character is the previous one plus the next table entry minus one.
	private static String decode(int index, int offset, int seed) {
		// Output length is 141 − offset, so decode(58, 133, s) yields 8 bytes.
		int length = 141 - offset;
		int position = 0;
		byte[] table = encodedNames;
		// Adding 4 here, plus the increment before each read, makes the first table entry used
		// table[index + 5].
		index += 4;
		// The first byte is 108 − seed. Each later byte is the previous byte plus the next entry
		// minus 1, taken mod 256 by the byte cast.
		int value = 108 - seed;
		byte[] result = new byte[length];
		int previous = 0;
		int delta = 0;
		boolean emit;
		if (table == null) {
			previous = length;
			delta = value;
			emit = false;
		} else {
			emit = true;
		}
		while (true) {
			if (emit) {
				int current = position;
				index++;
				position++;
				result[current] = (byte) value;
				if (position == length) {
					return new String(result, 0).intern();
				}
				previous = value;
				delta = table[index];
				emit = false;
				continue;
			}
			value = previous + delta - 1;
			emit = true;
		}
	}
}
