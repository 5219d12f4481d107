/*
 * Aggregates every part of one test report: the report header, the category, model and item lists,
 * and the evaluation and suggestion. Java serialization of it succeeds only if every object it
 * reaches is Serializable. The category, model, item and evaluation beans are, and lists built by
 * JsonUtil.toList are ArrayLists, which are too.
 */
package com.belrevex.bloodpressure.model.healthreport;

import com.belrevex.bloodpressure.model.category.CategoryInfo;
import com.belrevex.bloodpressure.model.evaluatesuggest.EvaluateSuggestInfo;
import com.belrevex.bloodpressure.model.item.ItemInfo;
import com.belrevex.bloodpressure.model.model.ModelInfo;
import com.belrevex.bloodpressure.model.report.ReportInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 一次检测的完整报告
 */
public class HealthReport implements Serializable {

	/**
	 * Kept fixed so stored reports stay readable; changing it makes earlier serialized reports
	 * fail to load.
	 */
	private static final long serialVersionUID = 1L;

	// Gson writes fields in this order; the upload in MainActivity.createJson needs
	// evaluateSuggestInfo before itemList.
	private ReportInfo reportInfo;
	private List<CategoryInfo> categoryList;
	private List<ModelInfo> modelList;
	private EvaluateSuggestInfo evaluateSuggestInfo;
	private List<ItemInfo> itemList;

	public ReportInfo getReportInfo() {
		return reportInfo;
	}

	public void setReportInfo(ReportInfo reportInfo) {
		this.reportInfo = reportInfo;
	}

	public List<CategoryInfo> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<CategoryInfo> categoryList) {
		this.categoryList = categoryList;
	}

	public List<ModelInfo> getModelList() {
		return modelList;
	}

	public void setModelList(List<ModelInfo> modelList) {
		this.modelList = modelList;
	}

	public EvaluateSuggestInfo getEvaluateSuggestInfo() {
		return evaluateSuggestInfo;
	}

	public void setEvaluateSuggestInfo(EvaluateSuggestInfo evaluateSuggestInfo) {
		this.evaluateSuggestInfo = evaluateSuggestInfo;
	}

	public List<ItemInfo> getItemList() {
		return itemList;
	}

	public void setItemList(List<ItemInfo> itemList) {
		this.itemList = itemList;
	}
}
