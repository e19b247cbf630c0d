/*
 * A plain holder for one native ad's values with no checks: every setter accepts null and stores
 * what it is given. Sizes stay as text and are never parsed into numbers, and the sizes and the
 * VAST tag have setters only. The tracker list is the only field with a starting value, an empty
 * list, and getter and setter hand the same list object back and forth without copying it.
 */
package com.torbebex.ad;

import java.util.ArrayList;
import java.util.HashMap;

/** One native ad as served: its image and text assets, landing URL and impression trackers. */
public class TorbebexNativeAdCreativeInfo {
    private String icon_url;
    /**
     * Stored exactly as set; a caller needing a number must parse it and deal with null or
     * non-numeric text itself.
     */
    private String icon_width;
    private String icon_height;
    private String main_url;
    private String main_width;
    private String main_height;
    private String vasttag;
    private String headline;
    private String description;
    private String cta;
    private String rating;
    private String advertiser;
    private String click_url;
    /**
     * Starts empty, so getTrackerslist returns a list rather than null unless
     * setTrackerslist(null) was called; each entry is a map of string keys to string values.
     */
    private ArrayList<HashMap<String, String>> trackerslist = new ArrayList<HashMap<String, String>>();

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setIcon_width(String icon_width) {
        this.icon_width = icon_width;
    }

    public void setIcon_height(String icon_height) {
        this.icon_height = icon_height;
    }

    public String getMain_url() {
        return main_url;
    }

    public void setMain_url(String main_url) {
        this.main_url = main_url;
    }

    public void setMain_width(String main_width) {
        this.main_width = main_width;
    }

    public void setMain_height(String main_height) {
        this.main_height = main_height;
    }

    public void setVasttag(String vasttag) {
        this.vasttag = vasttag;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCta() {
        return cta;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public String getClick_url() {
        return click_url;
    }

    public void setClick_url(String click_url) {
        this.click_url = click_url;
    }

    /**
     * Returns the live list, so a caller that adds or removes trackers changes this object.
     */
    public ArrayList<HashMap<String, String>> getTrackerslist() {
        return trackerslist;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show here too.
     */
    public void setTrackerslist(ArrayList<HashMap<String, String>> trackerslist) {
        this.trackerslist = trackerslist;
    }
}
