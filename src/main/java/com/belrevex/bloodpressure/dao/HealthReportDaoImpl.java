/*
 * Assembles and stores whole health reports by splitting each one into its report header, category
 * list, model list, evaluation-suggestion info and item list, and handing each part to its own
 * mediator taken from MediatorManager. Saving writes the header first and then each child list,
 * keyed by the header's id and the user id. Loading runs the same five parts in the same order,
 * either for one report id or for every header in a page. The mediators are looked up once in the
 * constructor and shared by all three methods.
 */
package com.belrevex.bloodpressure.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.core.Page;
import com.belrevex.bloodpressure.mediator.CategoryInfoMediator;
import com.belrevex.bloodpressure.mediator.EvaluateSuggestMediator;
import com.belrevex.bloodpressure.mediator.ItemInfoMediator;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.ModelInfoMediator;
import com.belrevex.bloodpressure.mediator.ReportInfoMediator;
import com.belrevex.bloodpressure.model.healthreport.HealthReport;
import com.belrevex.bloodpressure.model.healthreport.HealthReportDao;
import com.belrevex.bloodpressure.model.report.ReportInfo;

import java.util.ArrayList;
import java.util.List;

public class HealthReportDaoImpl extends DaoBase implements HealthReportDao  {
	
	private static final String TAG = "HealthReportDaoImpl";
	private Context context;
	private ReportInfoMediator reportInfoMediator;
	private CategoryInfoMediator categoryInfoMediator;
	private ModelInfoMediator modelInfoMediator;
	private EvaluateSuggestMediator evaluateSuggestMediator;
	private ItemInfoMediator itemInfoMediator;
	
	public HealthReportDaoImpl(SQLiteDatabase db, Context context) {
		super(db);
		this.context = context;
		// Each mediator is fetched by its string key and cast; if the object registered under a
		// key is of another type, the cast throws ClassCastException here, during construction.
		reportInfoMediator = (ReportInfoMediator) MediatorManager.getInstance(context)
        .get("ReportInfoMediator");
		categoryInfoMediator = (CategoryInfoMediator) MediatorManager.getInstance(context)
        .get("CategoryInfoMediator");
		modelInfoMediator = (ModelInfoMediator) MediatorManager.getInstance(context)
        .get("ModelInfoMediator");
		evaluateSuggestMediator = (EvaluateSuggestMediator) MediatorManager.getInstance(context)
        .get("EvaluateSuggestMediator");
		itemInfoMediator = (ItemInfoMediator) MediatorManager.getInstance(context)
        .get("ItemInfoMediator");
	}

	@Override
	public boolean saveHealthReport(HealthReport healthReport, int userId) {
		
		// The id is read from the header so that every child part is stored under the same report
		// id and user id that the header carries.
		String reportId = healthReport.getReportInfo().getId();
		reportInfoMediator.saveReportInfo(healthReport.getReportInfo(), userId);
		categoryInfoMediator.saveCategoryInfo(healthReport.getCategoryList(), reportId, userId);
		modelInfoMediator.saveModelInfo(healthReport.getModelList(), reportId, userId);
		evaluateSuggestMediator.saveEvaluateSuggestInfo(healthReport.getEvaluateSuggestInfo(), reportId, userId);
		itemInfoMediator.saveItemInfo(healthReport.getItemList(), reportId, userId);
		
		// True is returned once all five calls finish; their results are not read.
		return true;
	}

	@Override
	public List<HealthReport> getHealthReportPage(int userId,
			Page page) throws MCException {
		
		// An empty page yields an empty list.
		List<HealthReport> healthReportList= new ArrayList<HealthReport>();
		// The page is passed straight to the mediator, which picks the header rows. Each header
		// then costs four more lookups, so a page of 10 reports makes 41 mediator calls.
		List<ReportInfo> list= reportInfoMediator.getReportListPage(userId, page);
		for(int i=0;i<list.size();i++){
			HealthReport h = new HealthReport();
			h.setReportInfo(list.get(i));
			h.setCategoryList(categoryInfoMediator.getCategoryInfo(list.get(i).getId(), userId));
			h.setModelList(modelInfoMediator.getModelInfo(list.get(i).getId(), userId));
			h.setEvaluateSuggestInfo(evaluateSuggestMediator.getEvaluateSuggestInfo(list.get(i).getId(), userId));
			h.setItemList(itemInfoMediator.getItemInfo(list.get(i).getId(), userId));
			healthReportList.add(h);
			
		}
		return healthReportList;
	}
	

	@Override
	public HealthReport getHealthReport(String reportId, int userId) throws MCException {
		
		HealthReport healthReport=new HealthReport();
		// Each part is looked up by the same report id and user id, and the result is built
		// whatever each lookup returns.
		healthReport.setReportInfo(reportInfoMediator.getReportInfoById(reportId, userId));
		healthReport.setCategoryList(categoryInfoMediator.getCategoryInfo(reportId, userId));
		healthReport.setModelList(modelInfoMediator.getModelInfo(reportId, userId));
		healthReport.setEvaluateSuggestInfo(evaluateSuggestMediator.getEvaluateSuggestInfo(reportId, userId));
		healthReport.setItemList(itemInfoMediator.getItemInfo(reportId, userId));
		return healthReport;
	}



}
