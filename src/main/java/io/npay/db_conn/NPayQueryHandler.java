/*
 * Opens the database through the connection on every call and runs either raw SQL strings or
 * queries keyed by id. The raw forms take finished SQL, so callers build the statement text
 * themselves.
 */
package io.npay.db_conn;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Runs the SDK's SQL on its local database. A cursor from select or getContentById is already on
 * its first row, when there is one, so callers read it straight away.
 */
public class NPayQueryHandler implements OnQueryInterface {

	private NPayDataBaseConn connection;

	public NPayQueryHandler(Context context) {
		this.connection = new NPayDataBaseConn(context);
	}

	private SQLiteDatabase database() {
		return connection.getWritableDatabase();
	}

	@Override
	public Cursor getContentById(String tableName, Integer Id) {
		Cursor cursor = database().query(tableName, null, "id = ?", new String[]{String.valueOf(Id)}, null, null, null);
		// moveToFirst returns false on an empty result, and that value is ignored, so an empty
		// cursor comes back with no current row.
		cursor.moveToFirst();
		return cursor;
	}

	@Override
	public void insert(String cadenaSQL) {
		database().execSQL(cadenaSQL);
	}

	@Override
	public void update(String query) {
		database().execSQL(query);
	}

	@Override
	public void updateContentById(String table, ContentValues values, Integer Id) {
		// The number of rows changed is not returned, so a missing id cannot be told apart from a
		// success.
		database().update(table, values, "id = ?", new String[]{String.valueOf(Id)});
	}

	@Override
	public Cursor select(String data) {
		Cursor cursor = database().rawQuery(data, null);
		// Callers must check getCount before reading columns, as SendData does, since an empty
		// result leaves nothing to read.
		cursor.moveToFirst();
		return cursor;
	}
}
