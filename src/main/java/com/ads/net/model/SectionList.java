/*
 * Wraps an ArrayList of Section for the DataList role.
 */
package com.ads.net.model;

import java.util.ArrayList;

public final class SectionList implements DataList {
	public ArrayList<Section> items;
	
	public SectionList() {
		items = new ArrayList<Section>();
	}

	/**
	 * Returns DataItem, so callers cast it; a bad index throws IndexOutOfBoundsException.
	 */
	public DataItem getItem(int index) {
		return items.get(index);
	}

	public String toString() {
		StringBuilder _buf = new StringBuilder();

		_buf.append("DataListSection {\n");

		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				// Each section dump already ends with a newline, so none is added between them.
				Section section = (Section) getItem(i);
				_buf.append(section.toString());
			}

		}
		_buf.append("}\n");

		return _buf.toString();
	}
}
