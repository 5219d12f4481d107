/*
 * Saves and reads the CategoryInfo list belonging to one report of one user.
 */
package com.belrevex.bloodpressure.model.category;

import java.util.List;

public interface CategoryInfoDao {
	public boolean saveCategoryInfo(List<CategoryInfo> categoryInfo,String reportId, int userId);
	public List<CategoryInfo> getCategoryInfo(String reportId, int userId);
}
