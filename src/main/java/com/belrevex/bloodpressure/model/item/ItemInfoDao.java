/*
 * Saves and reads the ItemInfo list of one report of one user.
 */
package com.belrevex.bloodpressure.model.item;

import java.util.List;

public interface ItemInfoDao {
	public boolean saveItemInfo(List<ItemInfo> itemInfo, String reportId, int userId);
	public List<ItemInfo> getItemInfo(String reportId, int userId);
}
