package com.belrevex.bloodpressure.model.item;

import java.util.List;

public interface ItemInfoDao {
	public boolean saveItemInfo(List<ItemInfo> itemInfo, String userId, int reportId);
	public List<ItemInfo> getItemInfo(String userId, int reportId);
}
