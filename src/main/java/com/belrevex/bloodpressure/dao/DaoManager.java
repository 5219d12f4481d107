/*
 * Opens the app's writable database once and hands out DAO objects by name. get builds a DAO
 * through initDao on first request and caches it in map, so later calls with the same name return
 * that same instance. Every DAO shares the one db handle, so closeDB leaves all cached DAOs unable
 * to run queries. Callers cast the returned Object to the matching DAO type.
 */
package com.belrevex.bloodpressure.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DaoManager {
	
	public String TAG="DaoManager";
	private SQLiteDatabase db;
	private DBHelper helper;
	//创建dao类名字
	public static final String REPORTINFO_DAO = "ReportInfoDao";
	public static final String HEALTHREPORT_DAO = "HealthaReportDao";
	public static final String ITEMINFO_DAO = "ItemInfoDao";
	public static final String CATEGORYINFO_DAO = "CategoryInfoDao";
	public static final String MODELINFO_DAO = "ModelInfoDao";
	public static final String EVALUATESUGGESTINFO_DAO = "EvaluateSuggestInfoDao";
	public static final String USER_DAO = "userDao";
	public static final String ALARM_DAO = "alarmDao";
	
	/**
	 * Cache from key to DAO instance; it is never cleared, not even by closeDB.
	 */
	Map<String, Object> map = new HashMap<String, Object>();
	private Context context;
	
	public DaoManager(Context context){
		this.context=context;
		helper = new DBHelper(context);
		// Opening here creates the tables through DBHelper.onCreate on first use, before any DAO
		// exists.
		db = helper.getWritableDatabase();
		
	}
	
	public void closeDB(){
		db.close();
	}
	
	public Object get(String dao){
		// For an unknown key initDao returns null and null is stored, so the next call with that
		// key misses the cache and tries again.
		Object object = map.get(dao);
		if(object == null){
			object = initDao(dao);
			map.put(dao, object);
		}
		return object;
		
	}
	
	/**
	 * Builds the DAO class matching the key; the health report DAO also receives the Context.
	 */
	private Object initDao(String dao){
		DaoBase daoBase = null;
		if(dao.equals(REPORTINFO_DAO)){
			daoBase = new ReportInfoDaoImpl(db);
			
		}else if(dao.equals(HEALTHREPORT_DAO)){
			daoBase = new HealthReportDaoImpl(db,context);
			
		}else if(dao.equals(ITEMINFO_DAO)){
			daoBase = new ItemInfoDaoImpl(db);
			
		}else if(dao.equals(CATEGORYINFO_DAO)){
			daoBase = new CategoryInfoDaoImpl(db);
			
		}else if(dao.equals(MODELINFO_DAO)){
			daoBase = new ModelInfoDaoImpl(db);
			
		}else if(dao.equals(EVALUATESUGGESTINFO_DAO)){
			daoBase = new EvaluateSuggestInfoDaoImpl(db);
			
		}else if (dao.equals(USER_DAO)) {
			daoBase = new UserDaoImp(db);
			
		}else if(dao.equals(ALARM_DAO)){
			daoBase = new AlarmDaoImpl(db);
			
		}else {
			// Unrecognised keys are only logged, and daoBase stays null.
			Log.e(TAG, "cann't initMediator" + dao);
		}
		return daoBase;
	}


}
