package com.belrevex.bloodpressure.model.category;

import java.util.List;

public interface CategoryInfoDao {
	public boolean saveCategoryInfo(List<CategoryInfo> categoryInfo,String userId, int reportId);
	public List<CategoryInfo> getCategoryInfo(String userId, int reportId);
}
