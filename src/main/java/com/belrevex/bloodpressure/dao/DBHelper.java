/*
 * Creates and opens the app's SQLite database file and holds the table names that the DAOs query.
 * On the first open of a missing file, SQLiteOpenHelper calls onCreate, which builds all seven
 * tables in turn. onUpgrade does nothing, so a higher DATABASE_VERSION would keep the old schema
 * unchanged. The column order in each CREATE statement matters, because some DAOs insert rows by
 * position rather than by column name.
 */
package com.belrevex.bloodpressure.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Name of the database file in the app's private storage.
	 */
	private static final String DATABASE_NAME = "lepaobp.db";	// Database Name
	
	/**
	 * SQLiteOpenHelper compares this with the stored version and calls onUpgrade when it is
	 * higher.
	 */
	private static final int DATABASE_VERSION = 1;	// Database Version
	/**
	 * Table names are public so DAOs share one spelling with the CREATE statements below.
	 */
	public static final String T_ALARM = "t_alarm";
	
	public static final String BP_EVALUATE_SUGGEST = "bp_evaluate_suggest";// 健康状况评估和新建议表
	public static final String BP_CATEGORY = "bp_category";
	public static final String BP_REPORT ="bp_report";
	public static final String BP_MODEL ="bp_model";
	public static final String BP_ITEM ="bp_item";
	public static final String T_USER = "t_user";

	/**
	 * No database is opened here; the file is created or opened on the first getWritableDatabase
	 * or getReadableDatabase call.
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		 // Runs only when the file has no schema yet; IF NOT EXISTS keeps each statement harmless
		 // if a table already exists.
		 createUserTable(db);
		 createAlarmTable(db);
		
		
		createReportTable(db);
		
		createEvaluateSuggestTable(db);
		createCategoryTable(db);
		createModelTable(db);
		createItemTable(db);
		
	}

	/**
	 * Left empty, so raising the version changes no tables and keeps all data.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	private void createAlarmTable(SQLiteDatabase db) {
		// id is the row key; alarmId is a separate per-user number that AlarmDaoImpl assigns. LONG
		// has no recognised type keyword, so SQLite gives time numeric affinity, which still holds
		// millisecond values.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + T_ALARM + " ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "userId INTEGER, "
				+ "alarmId INTEGER, "
				+ "time LONG, "
				+ "isOpen INTEGER, "
				+ "cycle INTEGER"
				+ ")");
	}
	
	private void createUserTable(SQLiteDatabase db) {
		// One row per stored user profile; the account and profile fields are text, while sex,
		// height, weight and goal are integers.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + T_USER + " ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "userId INTEGER, "
				+ "account VARCHAR(100), "
				+ "password VARCHAR(100), "
				+ "nickname VARCHAR(100), "
				+ "telephone VARCHAR(100), "
				+ "signature VARCHAR(100), "
				+ "avatar VARCHAR(100), "
				+ "platformType VARCHAR(100), "
				+ "platformId VARCHAR(100), "
				+ "sex INTEGER, "
				+ "height INTEGER, "
				+ "weight INTEGER, "
				+ "birthday LONG, "
				+ "goal INTEGER, "
				+ "createTime LONG, "
				+ "lastLoginTime LONG"
				+ ")");
	}



	
	// 创建报告表
		private void createReportTable(SQLiteDatabase db){
			// itemFeature is the widest text field at 1000 characters; pulse, score and memberRate
			// are integers.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+ BP_REPORT+" ("
					+"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+"id VARCHAR(100), "
					+"userId INTEGER, "
					+"bloodPressure VARCHAR(100), "
					+"itemFeature VARCHAR(1000), "
					+"pulse INTEGER, "
					+"score INTEGER, "
					+"createDatetime VARCHAR(100),"
					+"measureDate VARCHAR(100),"
					+"memberId VARCHAR(100),"
					+"memberRate INTEGER"
					+")"
					);

		}

		// 健康状况评估和新建议表
		private void createEvaluateSuggestTable(SQLiteDatabase db) {
			// Column order must match the positional insert in EvaluateSuggestInfoDaoImpl: _id,
			// id, userId, reportId, createDatetime, healthEvaluate, healthSuggest.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+ BP_EVALUATE_SUGGEST+" ("
					+"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+"id VARCHAR(100), "
					+"userId INTEGER, "
					+"reportId INTEGER, "
					+"createDatetime VARCHAR(100),"
					+"healthEvaluate VARCHAR(1000), "
					+"healthSuggest VARCHAR(10000)"
					+")"
					);
			
		}
		// 创建图表形成历史表
		private void createCategoryTable(SQLiteDatabase db) {
			// Column order must match the positional insert in CategoryInfoDaoImpl.insert;
			// reportId is declared INTEGER even though the DAO binds it as a String.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+ BP_CATEGORY+" ("
					+"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+"id VARCHAR(100), "
					+"userId INTEGER, "
					+"reportId INTEGER, "
					+"copywriter VARCHAR(1000), "
					+"createDatetime VARCHAR(100),"
					+"define VARCHAR(1000), "
					+"level INTEGER, "
					+"name VARCHAR(1000), "
					+"contentWriter VARCHAR(1000)"
					+")"
					);
		}
		
				private void createModelTable(SQLiteDatabase db) {
					// Holds per-report model entries with a numeric modelId, its name, content and
					// level.
					db.execSQL("CREATE TABLE IF NOT EXISTS "+ BP_MODEL+" ("
							+"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
							+"id VARCHAR(100), "
							+"userId INTEGER, "
							+"reportId INTEGER, "
							+"content VARCHAR(1000), "
							+"level INTEGER, "
							+"createDatetime VARCHAR(100),"
							+"modelId INTEGER, "
							+"modelName VARCHAR(1000)"
							+")"
							);
		}
								 

		// 创建指标记录表
		private void createItemTable(SQLiteDatabase db) {
			// Each row records one measured indicator of a report: its testValue as a float, along
			// with unit, rationalRange and healthLevel.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+ BP_ITEM+" ("
					+"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+"userId INTEGER, "
					+"reportId INTEGER, "
					+"abbreviate VARCHAR(10), "
					+"define VARCHAR(100), "
					+"healthLevel INTEGER, "
					+"itemId INTEGER, "
					+"itemName VARCHAR(100), "
					+"rationalRange VARCHAR(100), "
					+"unit VARCHAR(100), "
					+"testValue FLOAT"
					+")"
					);
		} 
}
