/*
 * Reads and writes the item rows of one report in the bp_item table, keyed by report id and user
 * id. Reading maps every matching row to an ItemInfo by column name; saving inserts each list
 * entry through the synchronized insert method.
 */
package com.belrevex.bloodpressure.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.bloodpressure.model.item.ItemInfo;
import com.belrevex.bloodpressure.model.item.ItemInfoDao;

import java.util.ArrayList;
import java.util.List;

public class ItemInfoDaoImpl extends DaoBase implements ItemInfoDao {

	private static final String TAG = "ItemInfoDaoImpl";

	/**
	 * Column names of bp_item, used to find each value by name in query results.
	 */
	public static final String _ID = "_id";
	public static final String USER_ID = "userId";
	public static final String REPORT_ID = "reportId";
	public static final String ABBREVIATE = "abbreviate";
	public static final String DEFINE = "define";
	public static final String HEALTHLEVEL = "healthLevel";
	public static final String ITEMID = "itemId";
	public static final String ITEMNAME = "itemName";
	public static final String RATIONALRANGE = "rationalRange";
	public static final String UNIT = "unit";
	public static final String TESTVALUE = "testValue";
	

	public ItemInfoDaoImpl(SQLiteDatabase db) {
		super(db);
	}
	
	
	/**
	 * 获取报告下的指标数据
	 */
	@Override
	public List<ItemInfo> getItemInfo(String reportId, int userId) {
		
		// The int user id is turned into text because rawQuery binds only string arguments.
		Cursor cursor = db.rawQuery("SELECT * FROM bp_item WHERE reportId=? and userId=?",
				new String[] { reportId, userId + "" });
		List<ItemInfo> iList = new ArrayList<ItemInfo>();
		// Rows are added in the order the query returns them; with no matching row the list is
		// empty, not null.
		while (cursor.moveToNext()) {
			ItemInfo i = new ItemInfo();
			i.set_id(cursor.getInt(cursor.getColumnIndex(_ID)));
			i.setUserId(cursor.getInt(cursor.getColumnIndex(USER_ID)));
			i.setReportId(cursor.getString(cursor.getColumnIndex(REPORT_ID)));
			i.setAbbreviate(cursor.getString(cursor.getColumnIndex(ABBREVIATE)));
			i.setDefine(cursor.getString(cursor.getColumnIndex(DEFINE)));
			i.setHealthLevel(cursor.getInt(cursor.getColumnIndex(HEALTHLEVEL)));
			i.setItemId(cursor.getInt(cursor.getColumnIndex(ITEMID)));
			i.setItemName(cursor.getString(cursor.getColumnIndex(ITEMNAME)));
			i.setRationalRange(cursor.getString(cursor.getColumnIndex(RATIONALRANGE)));
			i.setUnit(cursor.getString(cursor.getColumnIndex(UNIT)));
			i.setTestValue(cursor.getFloat(cursor.getColumnIndex(TESTVALUE)));
			iList.add(i);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return iList;
	}


	/**
	 * 保存该报告下的指标数据
	 */
	@Override
	public boolean saveItemInfo(List<ItemInfo> itemList,String reportId,int userId) {

		// Each entry becomes a new row, written with the report id and user id passed in here
		// rather than any stored on the entry.
		for (int i = 0; i < itemList.size(); i++) {
			ItemInfo info = itemList.get(i);
			insert(info, reportId, userId) ;
		}
		return true;
	}

	/**
	 * Values are bound by position, so their order must match the column order of bp_item: null
	 * for _id first, then user id, report id and the item fields. The method locks this DAO
	 * instance, so inserts through one instance run one at a time.
	 */
	public synchronized void insert(ItemInfo itemInfo, String reportId, int userId) {
		db.execSQL(
				"insert into bp_item values (?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { null, userId, reportId, itemInfo.getAbbreviate(), itemInfo.getDefine(), itemInfo.getHealthLevel()
						 , itemInfo.getItemId(),itemInfo.getItemName(),itemInfo.getRationalRange(),itemInfo.getUnit(),itemInfo.getTestValue()});
	}

}
