/*
 * Passes reads and writes of a report's category info for one user straight to the CategoryInfoDao
 * it is given, adding no logic or caching; MediatorManager builds it with that DAO.
 */
package com.belrevex.bloodpressure.mediator;

import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.model.category.CategoryInfo;
import com.belrevex.bloodpressure.model.category.CategoryInfoDao;

import java.util.List;

public class CategoryInfoMediator
{
	private static final String TAG = "CategoryInfoMediator";

	private CategoryInfoDao categoryInfoDao = null;

	public CategoryInfoMediator(CategoryInfoDao categoryInfoDao)
	{
		this.categoryInfoDao = categoryInfoDao;
	}

	/**
	 * Any MCException from the DAO reaches the caller unchanged.
	 */
	public List<CategoryInfo> getCategoryInfo(String reportId, int userId) throws MCException
	{
		return categoryInfoDao.getCategoryInfo(reportId, userId);
	}

	public void saveCategoryInfo(List<CategoryInfo> categoryInfoList, String reportId, int userId)
	{
		categoryInfoDao.saveCategoryInfo(categoryInfoList, reportId, userId);
	}

}
