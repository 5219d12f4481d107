/*
 * Forwards the load and save of one report's item info list for a user to the ItemInfoDao it was
 * given. It has no logic of its own.
 */
package com.belrevex.bloodpressure.mediator;

import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.model.item.ItemInfo;
import com.belrevex.bloodpressure.model.item.ItemInfoDao;

import java.util.List;

public class ItemInfoMediator
{
	private static final String TAG = "ItemInfoMediator";

	private ItemInfoDao itemInfoDao = null;

	public ItemInfoMediator(ItemInfoDao itemInfoDao)
	{
		this.itemInfoDao = itemInfoDao;
	}

	/**
	 * MCException from the DAO passes through unchanged.
	 */
	public List<ItemInfo> getItemInfo(String reportId, int userId) throws MCException
	{
		return itemInfoDao.getItemInfo(reportId, userId);
	}

	public void saveItemInfo(List<ItemInfo> itemInfoList, String reportId, int userId)
	{
		itemInfoDao.saveItemInfo(itemInfoList, reportId, userId);
	}

}
