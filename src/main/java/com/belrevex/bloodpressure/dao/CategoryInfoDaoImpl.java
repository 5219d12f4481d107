/*
 * Reads and writes chart category rows in bp_category, each tied to one report and one user.
 * getCategoryInfo turns every matching row into a CategoryInfo. saveCategoryInfo stores a list by
 * calling insert once per entry. insert fills the table's columns by position, so its argument
 * order has to follow the column order that DBHelper creates.
 */
package com.belrevex.bloodpressure.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.bloodpressure.model.category.CategoryInfo;
import com.belrevex.bloodpressure.model.category.CategoryInfoDao;

import java.util.ArrayList;
import java.util.List;

public class CategoryInfoDaoImpl extends DaoBase implements CategoryInfoDao {

	@SuppressWarnings("unused")
	private static final String TAG = "categoryInfoDaoImpl";
	
	/**
	 * Column names of bp_category; _ID is the row key the database assigns, while ID is a text id
	 * carried by the entry itself.
	 */
	public static final String _ID="_id";
	public static final String ID = "id";
	public static final String REPORT_ID = "reportId";
	public static final String USER_ID = "userId";
	
	public static final String CREATEDATETIME = "createDatetime";
	public static final String COPY_WRITER = "copywriter";
	public static final String DEFINE = "define";
	public static final String LEVEL = "level";
	public static final String NAME = "name";
	public static final String CONTENTWRITER = "contentWriter";
	
	
	public CategoryInfoDaoImpl(SQLiteDatabase db) {
		super(db);
	}

	@Override
	public List<CategoryInfo> getCategoryInfo(String reportId, int userId) {
		// Both report and user must match; reportId is bound as text and userId is turned into
		// text for the selection.
		Cursor cursor = db.rawQuery("SELECT * FROM " + DBHelper.BP_CATEGORY +
				" WHERE " + REPORT_ID + "=? and " + USER_ID + "=?", new String[] { reportId, userId+""});
		List<CategoryInfo> categoryInfos = new ArrayList<CategoryInfo>();
		while (cursor.moveToNext()) {
			CategoryInfo categoryInfo = new CategoryInfo();
			// Each field is read by column name, so a column missing from the table gives index -1
			// for that read.
			categoryInfo.set_id(cursor.getInt(cursor.getColumnIndex(_ID)));
			categoryInfo.setId(cursor.getString(cursor.getColumnIndex(ID)));
			categoryInfo.setUserId(cursor.getInt(cursor.getColumnIndex(USER_ID)));
			categoryInfo.setReportId(cursor.getString(cursor.getColumnIndex(REPORT_ID)));
			
			categoryInfo.setCreateDatetime(cursor.getString(cursor.getColumnIndex(CREATEDATETIME)));
			categoryInfo.setCopywriter(cursor.getString(cursor.getColumnIndex(COPY_WRITER)));
			categoryInfo.setDefine(cursor.getString(cursor.getColumnIndex(DEFINE)));
			categoryInfo.setLevel(cursor.getInt(cursor.getColumnIndex(LEVEL)));
			categoryInfo.setName(cursor.getString(cursor.getColumnIndex(NAME)));
			categoryInfo.setContentWriter(cursor.getString(cursor.getColumnIndex(CONTENTWRITER)));
			
			categoryInfos.add(categoryInfo);
		}
		// The cursor is closed only after the loop has run.
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		return categoryInfos;
	}

	@Override
	public boolean saveCategoryInfo(List<CategoryInfo> categorylist, String reportId, int userId) {
		// Entries are inserted one by one in list order with no enclosing transaction, so a
		// failure partway leaves the earlier rows stored.
		for (int i = 0; i < categorylist.size(); i++) {
			CategoryInfo categoryInfo = categorylist.get(i);
			insert(categoryInfo, reportId, userId);
		}
		// Returns true whenever the loop finishes; a failed insert throws rather than returning
		// false.
		return true;
	}
	
	/**
	 * Holds this object's lock so concurrent inserts through the same DAO run one after another.
	 */
	public synchronized void insert(CategoryInfo categoryInfo, String reportId, int userId) {
		// Positional values follow the table: null lets _id autoincrement, then id, userId,
		// reportId, copywriter, createDatetime, define, level, name, contentWriter; copywriter
		// precedes createDatetime.
		db.execSQL("insert into " + DBHelper.BP_CATEGORY + " values (?,?,?,?,?,?,?,?,?,?)", new Object[] { null,
			    categoryInfo.getId(),
			    userId,
			    reportId,
			    categoryInfo.getCopywriter(),
			    categoryInfo.getCreateDatetime(),
			    categoryInfo.getDefine(),
			    categoryInfo.getLevel(),
			    categoryInfo.getName(),
			    categoryInfo.getContentWriter()
		});
	}
}
