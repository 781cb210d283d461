package io.npay.db_conn;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * This is the query contract over the SDK database. Callers pass table names and whole SQL strings
 * as they are, and implementations run them.
 */
public interface OnQueryInterface {

	/*
	 *  Devuelve el contenido de la tabla solicitada
	 *  recibe dos parametros:
	 *  #El nombre de la tabla 
	 *  # Id del registro que se desea consultar 
	 */
	public abstract Cursor getContentById(String tableName, Integer Id);

	/**
	 * Inserta en la base de datos una tabla de registros *
	 */
	public abstract void insert(String cadenaSQL);

	/*
	 * Actualiza el registro 
	 */
	public abstract void update(String query);

    /**
     * Takes the target table, the new column values and the id of the row to change.
     */
    public abstract void updateContentById(String table, ContentValues values, Integer Id);

	/*
	 * Devuelve un Cursor cuyas columnas se especifican a traves de la "cadena" y que corresponde 
	 * a la instruccion SQL
	 */
	public abstract Cursor select(String data);
	}
