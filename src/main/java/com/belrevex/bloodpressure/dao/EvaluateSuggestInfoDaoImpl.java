/*
 * Reads and writes a report's health evaluation and suggestion in bp_evaluate_suggest, scoped to
 * one user. Saving appends a new row each time and never replaces an existing one. Reading
 * collects every matching row and keeps only the last one, so the most recently appended row
 * usually takes priority.
 */
package com.belrevex.bloodpressure.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.bloodpressure.model.evaluatesuggest.EvaluateSuggestInfo;
import com.belrevex.bloodpressure.model.evaluatesuggest.EvaluateSuggestInfoDao;

import java.util.ArrayList;
import java.util.List;

public class EvaluateSuggestInfoDaoImpl extends DaoBase implements EvaluateSuggestInfoDao {

	@SuppressWarnings("unused")
	private static final String TAG = "EvaluateSuggestInfoDaoImpl";
	
	/**
	 * Column names of bp_evaluate_suggest, used to read cursor columns by name.
	 */
	public static final String _ID="_id";
	public static final String ID = "id";
	public static final String REPORT_ID = "reportId";
	public static final String USER_ID = "userId";
	
	public static final String CREATEDATETIME = "createDatetime";
	public static final String HEALTHEVALUATE = "healthEvaluate";
	public static final String HEALTHSUGGEST = "healthSuggest";
	
	
	public EvaluateSuggestInfoDaoImpl(SQLiteDatabase db) {
		super(db);
	}

	@Override
	public EvaluateSuggestInfo getEvaluateSuggestInfo(String reportId, int userId) {
		// No ORDER BY, so the row order is whatever SQLite returns for this selection.
		Cursor cursor = db.rawQuery("SELECT * FROM " + DBHelper.BP_EVALUATE_SUGGEST +
				" WHERE " + REPORT_ID + "=? and " + USER_ID + "=?", new String[] { reportId, userId+""});
		List<EvaluateSuggestInfo> evaluateSuggestInfos = new ArrayList<EvaluateSuggestInfo>();
		while (cursor.moveToNext()) {
			EvaluateSuggestInfo evaluateSuggestInfo = new EvaluateSuggestInfo();
			evaluateSuggestInfo.set_id(cursor.getInt(cursor.getColumnIndex(_ID)));
			evaluateSuggestInfo.setId(cursor.getString(cursor.getColumnIndex(ID)));
			evaluateSuggestInfo.setUserId(cursor.getInt(cursor.getColumnIndex(USER_ID)));
			evaluateSuggestInfo.setReportId(cursor.getString(cursor.getColumnIndex(REPORT_ID)));
			
			evaluateSuggestInfo.setCreateDatetime(cursor.getString(cursor.getColumnIndex(CREATEDATETIME)));
			evaluateSuggestInfo.setHealthEvaluate(cursor.getString(cursor.getColumnIndex(HEALTHEVALUATE)));
			evaluateSuggestInfo.setHealthSuggest(cursor.getString(cursor.getColumnIndex(HEALTHSUGGEST)));
			
			evaluateSuggestInfos.add(evaluateSuggestInfo);
		}
		// The cursor is closed only after all rows have been read.
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		// Returns the last row the query yielded, or null when no row matched; with three matches
		// only the third is returned.
		return evaluateSuggestInfos.size()>0?evaluateSuggestInfos.get(evaluateSuggestInfos.size()-1):null;
	}


	@Override
	public boolean saveEvaluateSuggestInfo(
			EvaluateSuggestInfo evaluateSuggestInfo, String reportId, int userId) {
		// Values go in by position: null lets _id autoincrement, followed by id, userId, reportId,
		// createDatetime, healthEvaluate, healthSuggest as in DBHelper.
		db.execSQL("insert into " + DBHelper.BP_EVALUATE_SUGGEST + " values (?,?,?,?,?,?,?)", new Object[] { null,
					    evaluateSuggestInfo.getId(),
					    userId,
					    reportId,
					    evaluateSuggestInfo.getCreateDatetime(),
					    evaluateSuggestInfo.getHealthEvaluate(),
					    evaluateSuggestInfo.getHealthSuggest()
				});
		// execSQL throws on failure, so reaching this line means the row was written.
		return true;
	}

}
