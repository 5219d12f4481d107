/*
 * Builds each mediator the first time it is requested by name and caches it for reuse.
 * getInstance(Context) creates the process-wide manager once with double-checked locking, along
 * with its DaoManager and RestManager. get(name) returns the cached mediator or builds it through
 * initMediator, which gives each mediator its DAO and REST client by literal lookup keys. clear()
 * drops the singleton, so the next getInstance(Context) starts a fresh manager with an empty
 * cache.
 */
package com.belrevex.bloodpressure.mediator;

import android.content.Context;
import android.util.Log;

import com.belrevex.bloodpressure.dao.DaoManager;
import com.belrevex.bloodpressure.model.alarm.AlarmDao;
import com.belrevex.bloodpressure.model.category.CategoryInfoDao;
import com.belrevex.bloodpressure.model.evaluatesuggest.EvaluateSuggestInfoDao;
import com.belrevex.bloodpressure.model.healthreport.HealthReportDao;
import com.belrevex.bloodpressure.model.healthreport.HealthReportRest;
import com.belrevex.bloodpressure.model.item.ItemInfoDao;
import com.belrevex.bloodpressure.model.model.ModelInfoDao;
import com.belrevex.bloodpressure.model.report.ReportInfoDao;
import com.belrevex.bloodpressure.model.user.UserDao;
import com.belrevex.bloodpressure.model.user.UserRest;
import com.belrevex.bloodpressure.rest.RestManager;

import java.util.HashMap;
import java.util.Map;

 /** 中介者管理器
 * <pre>
 * 负责创建本模块的其他中介者
 *  </pre>
 */
public class MediatorManager<T> {
	public String TAG = "MediatorManager";
	private DaoManager daoManager;
	private RestManager restManager;

	private static MediatorManager instance;


	public static final String REPORTINFO_MEDIATOR = "ReportInfoMediator";
	public static final String HEALTHREPORT_MEDIATOR = "HealthReportMediator";
	public static final String ITEMINFO_MEDIATOR = "ItemInfoMediator";
	public static final String CATEGORY_MEDIATOR = "CategoryInfoMediator";
	public static final String MODELINFO_MEDIATOR = "ModelInfoMediator";
	public static final String EVALUATESUGGEST_MEDIATOR = "EvaluateSuggestMediator";
	public static final String SETTING_MEDIATOR = "SettingMediator";
	public static final String USER_MEDIATOR="UserMediator";
	public static final String VERSION_MEDIATOR="VersionMediator";

	/**
	 * Cache of built mediators keyed by the *_MEDIATOR names.
	 */
	Map<String, Object> map = new HashMap<String, Object>();

	/**
	 * The context is handed only to DaoManager; RestManager takes none.
	 */
	private MediatorManager(Context context) {
		daoManager = new DaoManager(context);
		restManager = new RestManager();
	}

	public static MediatorManager getInstance(Context context) {
		if (instance == null) {
			synchronized (MediatorManager.class) {
				if (instance == null) {
					instance = new MediatorManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Returns null until getInstance(Context) has run, and again after clear().
	 */
	public static MediatorManager getInstance() {
		return instance;
	}

	/**
	 * For an unknown name initMediator returns null and null is stored. Since a null value reads
	 * like a miss, each later call for that name runs initMediator again and logs again.
	 */
	public Object get(String name) {
		if (name == null)
			throw new IllegalArgumentException("name can not be null");
		Object obj = map.get(name);
		if (obj == null) {
			obj = initMediator(name);
			map.put(name, obj);
		}
		return obj;
	}
	
	/**
	 * Later getInstance(Context) calls build a new manager whose cache is empty, so every mediator
	 * is created anew.
	 */
	public static void clear(){
		instance=null;
	}

	/**
	 * Names must equal one of the constants exactly. Each branch casts a concrete mediator to the
	 * unchecked T, and get stores the result as Object.
	 */
	private T initMediator(String name) {
		T t = null;
		if (name.equals(REPORTINFO_MEDIATOR)) {
			t = (T) new ReportInfoMediator((ReportInfoDao) daoManager.get("ReportInfoDao"));
		} else if (name.equals(HEALTHREPORT_MEDIATOR)) {
			// HealthReportMediator's constructor calls get(USER_MEDIATOR) on this same instance,
			// so UserMediator may be created here first.
			t = (T) new HealthReportMediator((HealthReportDao) daoManager.get("HealthaReportDao"), (HealthReportRest) restManager.get("HealthReportRest"));
		} else if (name.equals(ITEMINFO_MEDIATOR)) {
			t = (T) new ItemInfoMediator((ItemInfoDao) daoManager.get("ItemInfoDao"));
		}else if (name.equals(CATEGORY_MEDIATOR)) {
			t = (T) new CategoryInfoMediator((CategoryInfoDao) daoManager.get("CategoryInfoDao"));
		}else if (name.equals(MODELINFO_MEDIATOR)) {
			t = (T) new ModelInfoMediator((ModelInfoDao) daoManager.get("ModelInfoDao"));
		}else if (name.equals(EVALUATESUGGEST_MEDIATOR)) {
			t = (T) new EvaluateSuggestMediator((EvaluateSuggestInfoDao) daoManager.get("EvaluateSuggestInfoDao"));
		}else if (name.equals(SETTING_MEDIATOR)) {
			// SettingMediator's constructor also calls get(USER_MEDIATOR), so UserMediator may be
			// created and cached during this branch.
			t = (T) new SettingMediator((AlarmDao) daoManager.get("alarmDao"));
		}else if(name.equals(USER_MEDIATOR)){
			t = (T) new UserMediator((UserDao)daoManager.get("userDao"),(UserRest) restManager.get("UserRest"));
		}else if(name.equals(VERSION_MEDIATOR)){
			t = (T) new VersionMediator();
		}else {
			Log.e(TAG, "cann't initMediator" + name);
		}
		return t;
	}

}
