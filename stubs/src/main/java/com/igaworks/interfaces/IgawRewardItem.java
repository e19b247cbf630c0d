package com.igaworks.interfaces;

/** Stand-in for the maker's common library: a reward item owed to the user. */
public interface IgawRewardItem {

	/** The id didGiveReward takes to confirm this item. */
	String getRTID();

	String getItemName();

	int getQuantity();
}
