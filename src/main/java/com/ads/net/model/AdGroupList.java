/*
 * Wraps an ArrayList of AdGroupData for the DataList role.
 */
package com.ads.net.model;

import java.util.ArrayList;

public final class AdGroupList implements DataList {
	public ArrayList<AdGroupData> items;

	public AdGroupList() {
		items = new ArrayList<AdGroupData>();
	}

	/**
	 * Returns the DataItem type, so callers cast it as toString does; an out-of-range index throws
	 * IndexOutOfBoundsException.
	 */
	public DataItem getItem(int index) {
		return items.get(index);
	}

	public String toString() {
		StringBuilder _buf = new StringBuilder();

		_buf.append("DataListAD {\n");

		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				AdGroupData adgroup = (AdGroupData)getItem(i);
				_buf.append(adgroup.toString());
			}

		}
		_buf.append("}\n");

		return _buf.toString();
	}
}
