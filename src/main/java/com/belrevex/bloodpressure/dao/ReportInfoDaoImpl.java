/*
 * Stores report headers in the bp_report table and reads them back for one user, newest first by
 * _id. Queries map each row to a ReportInfo by column name, and the latest-report, full-list and
 * by-id reads repeat the same mapping. Paging first counts the user's rows, then fetches one slice
 * with LIMIT and OFFSET and writes the page count back into the Page it was given. Saving asks
 * isExist for a row with the same id and user id and inserts only when none is found.
 */
package com.belrevex.bloodpressure.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.bloodpressure.core.Page;
import com.belrevex.bloodpressure.model.report.ReportInfo;
import com.belrevex.bloodpressure.model.report.ReportInfoDao;

import java.util.ArrayList;
import java.util.List;

public class ReportInfoDaoImpl extends DaoBase implements ReportInfoDao {

	private static final String TAG = "ReportInfoDaoImpl";

	/**
	 * _id is the table's row key that every listing sorts on, while ID is the report's own id
	 * string used for lookups and duplicate checks.
	 */
	public static final String _ID = "_id";
	public static final String ID = "id";
	public static final String USER_ID = "userId";
	public static final String BLOOD_PRESSURE = "bloodPressure";
	public static final String ITEM_FEATURE = "itemFeature";
	public static final String PULSE = "pulse";
	public static final String SCORE = "score";
	public static final String MEASURE_DATE = "measureDate";
	public static final String CREATE_DATE_TIME = "createDatetime";
	public static final String MEMBER_ID = "memberId";
	public static final String MEMBER_RATE = "memberRate";

	public ReportInfoDaoImpl(SQLiteDatabase db) {
		super(db);
	}
	
	
	/**
	 * 获取userId下最新的一条报告(按_id倒序)
	 */
	@Override
	public ReportInfo getReportListEnd(int userId) {
		
		// All of the user's rows are read, newest first, though only the first is kept.
		Cursor cursor = db.rawQuery("SELECT * FROM bp_report where userId=? order by _id desc",
				new String[] { userId + "" });
		List<ReportInfo> reList = new ArrayList<ReportInfo>();
		while (cursor.moveToNext()) {
			ReportInfo report = new ReportInfo();
			report.set_id(cursor.getInt(cursor.getColumnIndex(_ID)));
			report.setId(cursor.getString(cursor.getColumnIndex(ID)));
			report.setUserId(cursor.getInt(cursor.getColumnIndex(USER_ID)));
			report.setBloodPressure(cursor.getString(cursor.getColumnIndex(BLOOD_PRESSURE)));
			report.setItemFeature(cursor.getString(cursor.getColumnIndex(ITEM_FEATURE)));
			report.setPulse(cursor.getInt(cursor.getColumnIndex(PULSE)));
			report.setScore(cursor.getInt(cursor.getColumnIndex(SCORE)));
			report.setCreateDatetime(cursor.getString(cursor.getColumnIndex(CREATE_DATE_TIME)));
			report.setMeasureDate(cursor.getString(cursor.getColumnIndex(MEASURE_DATE)));
			report.setMemberId(cursor.getString(cursor.getColumnIndex(MEMBER_ID)));
			report.setMemberRate(cursor.getInt(cursor.getColumnIndex(MEMBER_RATE)));
			reList.add(report);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		// The first row has the highest _id, so it is the latest report; with no rows, null is
		// returned.
		return reList.size()==0?null:reList.get(0);
	}
	
	/**
	 * 分页获取报告(获取userId下的报告，按_id倒序)
	 */
	@Override
	public List<ReportInfo> getReportListPage(int userId, Page page) {
		
		List<ReportInfo> reList = new ArrayList<ReportInfo>();
		long total = 0;

		// Counting first lets the method skip the page query and set pageCount to 0 when the user
		// has no reports.
		Cursor total_cursor = db.rawQuery("SELECT count(*) FROM bp_report where userId=? order by _id desc",
				new String[] { userId + "" });
		if (total_cursor != null) {
			if (total_cursor.moveToFirst()) {
				total = total_cursor.getLong(0);
			}
			total_cursor.close();
		}

		if (total > 0) {
			int limit = page.pageSize;
			// The page index is zero-based: index 2 with size 10 gives offset 20, so rows 21 to 30
			// of the newest-first order come back.
			int offset = page.pageIndex * page.pageSize;
			Cursor cursor = db
					.rawQuery(
							"SELECT * FROM bp_report where userId=? order by _id desc limit ? offset ?",
							new String[] { userId + "", limit + "", offset + "" });

			// pageCount rounds up. With 25 reports at size 10 the remainder is 5, giving 2 + 1 = 3
			// pages, while 20 reports give exactly 2. A page size of 0 would divide by zero, so it
			// gives 0 pages instead.
			if (page.getPageSize() != 0) {
				if (0 != total % page.getPageSize()) {
					page.pageCount = (int) (total / page.getPageSize() + 1);
				} else {
					page.pageCount = (int) (total / page.getPageSize());
				}
			} else {
				page.pageCount = 0;
			}

			while (cursor.moveToNext()) {
				ReportInfo report = new ReportInfo();
				report.set_id(cursor.getInt(cursor.getColumnIndex(_ID)));
				report.setId(cursor.getString(cursor.getColumnIndex(ID)));
				report.setUserId(cursor.getInt(cursor.getColumnIndex(USER_ID)));
				report.setBloodPressure(cursor.getString(cursor.getColumnIndex(BLOOD_PRESSURE)));
				report.setItemFeature(cursor.getString(cursor.getColumnIndex(ITEM_FEATURE)));
				report.setPulse(cursor.getInt(cursor.getColumnIndex(PULSE)));
				report.setScore(cursor.getInt(cursor.getColumnIndex(SCORE)));
				report.setCreateDatetime(cursor.getString(cursor.getColumnIndex(CREATE_DATE_TIME)));
				report.setMeasureDate(cursor.getString(cursor.getColumnIndex(MEASURE_DATE)));
				report.setMemberId(cursor.getString(cursor.getColumnIndex(MEMBER_ID)));
				report.setMemberRate(cursor.getInt(cursor.getColumnIndex(MEMBER_RATE)));
				reList.add(report);
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} else {
			page.pageCount = 0;
		}
		// Besides the list, page.pageCount now holds the page total for this user.
		return reList;
	}
	
	@Override
	public List<ReportInfo> getReportList(int userId) {
		
		// Returns every report of the user, newest first, with no paging; the list is empty if
		// there are none.
		Cursor cursor = db.rawQuery("SELECT * FROM bp_report where userId=? order by _id desc",
				new String[] { userId + "" });
		List<ReportInfo> reList = new ArrayList<ReportInfo>();
		while (cursor.moveToNext()) {
			ReportInfo report = new ReportInfo();
			report.set_id(cursor.getInt(cursor.getColumnIndex(_ID)));
			report.setId(cursor.getString(cursor.getColumnIndex(ID)));
			report.setUserId(cursor.getInt(cursor.getColumnIndex(USER_ID)));
			report.setBloodPressure(cursor.getString(cursor.getColumnIndex(BLOOD_PRESSURE)));
			report.setItemFeature(cursor.getString(cursor.getColumnIndex(ITEM_FEATURE)));
			report.setPulse(cursor.getInt(cursor.getColumnIndex(PULSE)));
			report.setScore(cursor.getInt(cursor.getColumnIndex(SCORE)));
			report.setCreateDatetime(cursor.getString(cursor.getColumnIndex(CREATE_DATE_TIME)));
			report.setMeasureDate(cursor.getString(cursor.getColumnIndex(MEASURE_DATE)));
			report.setMemberId(cursor.getString(cursor.getColumnIndex(MEMBER_ID)));
			report.setMemberRate(cursor.getInt(cursor.getColumnIndex(MEMBER_RATE)));
			reList.add(report);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return reList;
	}

	/**
	 * 获取报告详情
	 */
	@Override
	public ReportInfo getReportInfoById(String id, int userId) {
		// The id is matched together with the user id, so a report id stored under another user is
		// not found.
		Cursor cursor = db.rawQuery("SELECT * FROM bp_report WHERE id=? and userId=?",
				new String[] { id, userId + "" });
		List<ReportInfo> reList = new ArrayList<ReportInfo>();
		while (cursor.moveToNext()) {
			ReportInfo report = new ReportInfo();
			report.set_id(cursor.getInt(cursor.getColumnIndex(_ID)));
			report.setId(cursor.getString(cursor.getColumnIndex(ID)));
			report.setUserId(cursor.getInt(cursor.getColumnIndex(USER_ID)));
			report.setBloodPressure(cursor.getString(cursor.getColumnIndex(BLOOD_PRESSURE)));
			report.setItemFeature(cursor.getString(cursor.getColumnIndex(ITEM_FEATURE)));
			report.setPulse(cursor.getInt(cursor.getColumnIndex(PULSE)));
			report.setScore(cursor.getInt(cursor.getColumnIndex(SCORE)));
			report.setCreateDatetime(cursor.getString(cursor.getColumnIndex(CREATE_DATE_TIME)));
			report.setMeasureDate(cursor.getString(cursor.getColumnIndex(MEASURE_DATE)));
			report.setMemberId(cursor.getString(cursor.getColumnIndex(MEMBER_ID)));
			report.setMemberRate(cursor.getInt(cursor.getColumnIndex(MEMBER_RATE)));
			reList.add(report);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		// If more than one row matched, the last one read is returned; no match gives null.
		return reList.size()==0?null:reList.get(reList.size()-1);
	}

	/**
	 * 保存报告，数据库中已存在该报告时不再插入
	 */
	@Override
	public boolean saveReportInfo(ReportInfo reportInfo, int userId) {

		// An existing row with this id and user id leaves the table unchanged, and true is
		// returned either way.
		if (!isExist(reportInfo, userId)) {
			// Eleven values are bound by position in bp_report's column order, with null first for
			// _id.
			db.execSQL(
					"insert into bp_report values (?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { null, reportInfo.getId(), userId, reportInfo.getBloodPressure(),
							reportInfo.getItemFeature(), reportInfo.getPulse(), reportInfo.getScore(),
							reportInfo.getCreateDatetime(), reportInfo.getMeasureDate(), reportInfo.getMemberId(),
							reportInfo.getMemberRate() });
		}
		return true;
	}

	/**
	 * 根据id判断数据库中是否已经存在该报告
	 */
	private boolean isExist(ReportInfo reportInfo, int userId) {
		long total = 0;
		// Counts rows with this user id and report id; any count above zero means the report is
		// already stored.
		Cursor total_cursor = db.rawQuery("SELECT count(*) FROM bp_report where userId=? and id=?", new String[] {
				userId + "", reportInfo.getId() });
		if (total_cursor != null) {
			if (total_cursor.moveToFirst()) {
				total = total_cursor.getLong(0);
			}
			total_cursor.close();
		}
		boolean isExist = false;
		if (total > 0) {
			isExist = true;
		}
		return isExist;
	}
}
