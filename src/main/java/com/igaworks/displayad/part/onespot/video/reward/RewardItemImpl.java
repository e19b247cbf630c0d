/*
 * An immutable reward item built with all its campaign and item values at once, of which only the
 * RTID, item name and quantity are read back through IgawRewardItem. Nothing is checked, so any
 * value, null included, is returned as given.
 */
package com.igaworks.displayad.part.onespot.video.reward;

import android.content.Context;

import com.igaworks.interfaces.IgawRewardItem;

/** One reward item the server says the user is owed. */
public class RewardItemImpl implements IgawRewardItem {

	private final Context context;
	private final String campaignKey;
	private final String campaignName;
	private final String itemName;
	private final String rtid;
	private final String clientVerify;
	private final int quantity;

	public RewardItemImpl(Context context, String campaignKey, String campaignName, String itemName, String rtid,
			String clientVerify, int quantity) {
		this.context = context;
		this.campaignKey = campaignKey;
		this.campaignName = campaignName;
		this.itemName = itemName;
		this.rtid = rtid;
		this.clientVerify = clientVerify;
		this.quantity = quantity;
	}

	@Override
	public String getRTID() {
		return rtid;
	}

	@Override
	public String getItemName() {
		return itemName;
	}

	@Override
	public int getQuantity() {
		return quantity;
	}
}
