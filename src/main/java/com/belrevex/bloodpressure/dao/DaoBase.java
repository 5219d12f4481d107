/*
 * Base for every DAO: keeps the shared database handle that subclasses query through db.
 */
package com.belrevex.bloodpressure.dao;

import android.database.sqlite.SQLiteDatabase;

public class DaoBase {

	SQLiteDatabase db;

	public DaoBase(SQLiteDatabase db) {
		this.db = db;
	}
}
