/*
 * Wraps an ArrayList of BannerAdData for the DataList role.
 */
package com.ads.net.model;

import java.util.ArrayList;

public final class BannerAdList implements DataList {
	public ArrayList<BannerAdData> items;

	public BannerAdList() {
		items = new ArrayList<BannerAdData>();
	}

	/**
	 * Returns DataItem, so callers cast it, as toString does; a bad index throws
	 * IndexOutOfBoundsException.
	 */
	public DataItem getItem(int index) {
		return items.get(index);
	}

	public String toString() {
		StringBuilder _buf = new StringBuilder();

		_buf.append("DataListBannerAD {\n");

		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				BannerAdData ad = (BannerAdData) getItem(i);
				_buf.append(ad.toString());
			}

		}
		_buf.append("}\n");

		return _buf.toString();
	}
}
