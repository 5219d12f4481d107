/*
 * Reads and writes the model rows of one report in the bp_model table, filtered by report id and
 * user id. Queries map each row to a ModelInfo by column name; saving inserts one row per list
 * entry.
 */
package com.belrevex.bloodpressure.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.bloodpressure.model.model.ModelInfo;
import com.belrevex.bloodpressure.model.model.ModelInfoDao;

import java.util.ArrayList;
import java.util.List;

public class ModelInfoDaoImpl extends DaoBase implements ModelInfoDao {

	private static final String TAG = "ModelInfoDaoImpl";

	/**
	 * _id is the table's own row key, while ID holds the model record's id string, which is read
	 * back into setId.
	 */
	public static final String _ID = "_id";
	public static final String USER_ID = "userId";
	public static final String ID = "id";
	public static final String REPORT_ID = "reportId";
	public static final String CONTENT = "content";
	public static final String LEVEL = "level";
	public static final String CREATEDATETIME = "createDatetime";
	public static final String MODELID = "modelId";
	public static final String MODELNAME = "modelName";

	public ModelInfoDaoImpl(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * 获取报告下的模型数据
	 */
	@Override
	public List<ModelInfo> getModelInfo(String reportId, int userId) {
		
		Cursor cursor = db.rawQuery("SELECT * FROM bp_model WHERE reportId=? and userId=?",
				new String[] { reportId, userId + "" });
		List<ModelInfo> mList = new ArrayList<ModelInfo>();
		// Each matching row becomes one ModelInfo in query order; no match gives an empty list.
		while (cursor.moveToNext()) {
			ModelInfo i = new ModelInfo();
			i.set_id(cursor.getInt(cursor.getColumnIndex(_ID)));
			i.setId(cursor.getString(cursor.getColumnIndex(ID)));
			i.setUserId(cursor.getInt(cursor.getColumnIndex(USER_ID)));
			i.setReportId(cursor.getString(cursor.getColumnIndex(REPORT_ID)));
			i.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
			i.setLevel(cursor.getInt(cursor.getColumnIndex(LEVEL)));
			i.setCreateDatetime(cursor.getString(cursor.getColumnIndex(CREATEDATETIME)));
			i.setModelId(cursor.getInt(cursor.getColumnIndex(MODELID)));
			i.setModelName(cursor.getString(cursor.getColumnIndex(MODELNAME)));
			mList.add(i);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return mList;
	}

	

	/**
	 * 保存该报告下的模型数据
	 */
	@Override
	public boolean saveModelInfo(List<ModelInfo> modelList,String reportId,int userId) {
		// Entries are inserted one by one with the given report id and user id.
		for (int i = 0; i < modelList.size(); i++) {
			ModelInfo info = modelList.get(i);
			insert(info, reportId, userId);
		}
		return true;
	}

	public synchronized void insert(ModelInfo modelInfo, String reportId, int userId) {
		// The positional order differs from bp_item: here the record id comes before the user id,
		// followed by report id, content, level, create time, model id and name, matching
		// bp_model's column order.
		db.execSQL(
				"insert into bp_model values (?,?,?,?,?,?,?,?,?)",
				new Object[] { null, modelInfo.getId(), userId, reportId, modelInfo.getContent(), modelInfo.getLevel()
						, modelInfo.getCreateDatetime(),modelInfo.getModelId(),modelInfo.getModelName()});
	}

}
