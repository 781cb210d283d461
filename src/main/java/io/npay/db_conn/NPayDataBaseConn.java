/*
 * Opens the app's SQLite file through SQLiteOpenHelper, which calls onCreate the first time the
 * file is opened to build three tables, and calls onUpgrade when the stored schema version is
 * lower than VERSION.
 */
package io.npay.db_conn;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NPayDataBaseConn extends SQLiteOpenHelper{

	private static final String MY_DATABASE ="library_resource_npay.db";
	/**
	 * Raising this number makes the helper run onUpgrade on the next open, which drops every table
	 * and loses all stored rows.
	 */
	private static final int VERSION =1;
	
	public NPayDataBaseConn(Context context) {
		super(context, MY_DATABASE, null, VERSION);
		}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String credentialsTable = "CREATE TABLE user_credentials(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "sdk_key TEXT, imei INTEGER , imsi INTEGER, msisdn TEXT,  " +
                "id_user_npay TEXT, token_mobile TEXT, uuid INTEGER, registered TEXT);";
		db.execSQL(credentialsTable);

		// New catalog rows get status 1 unless the insert supplies another value.
		String catalogTable = "CREATE TABLE catalog(id INTEGER PRIMARY KEY AUTOINCREMENT, id_item TEXT, sku TEXT," +
                " country_code TEXT, base_price INTEGER, base_currency_code TEXT, id_carrier TEXT, " +
                "id_rate TEXT, amount INTEGER, currency_code TEXT, i_type INTEGER, purchased INTEGER, " +
                "status INTEGER DEFAULT 1);";
		db.execSQL(catalogTable);

		// Translations are tied to catalog rows only by the sku text; no foreign key is declared.
		String translationsTable = "CREATE TABLE catalog_translations(id INTEGER PRIMARY KEY AUTOINCREMENT, sku TEXT, " +
                "language_code TEXT, name TEXT, description TEXT);";
		db.execSQL(translationsTable);
		}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		/*
		 * Eliminación de tablas en las base de datos 
		 * Y creación de nuevas tablas en la misma.
		 */
		db.execSQL("DROP TABLE IF EXISTS user_credentials");
		db.execSQL("DROP TABLE IF EXISTS catalog");
        db.execSQL("DROP TABLE IF EXISTS catalog_translations");
		onCreate(db);
		}

}
