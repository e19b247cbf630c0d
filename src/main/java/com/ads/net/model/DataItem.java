/*
 * Empty marker type that the parsed response model classes implement.
 */
package com.ads.net.model;

public  interface DataItem {

}
