/*
 * Marker for list models; as a DataItem, a list can itself be an item.
 */
package com.ads.net.model;

public interface DataList extends DataItem{
	
}
