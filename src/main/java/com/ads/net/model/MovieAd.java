/*
 * Holds one video ad entry: ids, title, creative data, skip offset, duration, click-through, media
 * file attributes, and lists of impression URLs, click-tracking URLs and Tracking events. The
 * constructor creates all four lists, so add and get calls work at once. Scalar fields are strings
 * and stay null until assigned. toString writes scalars first, then breakaway entries, then
 * trackingList entries.
 */
package com.ads.net.model;

import java.util.ArrayList;

public final class MovieAd implements DataItem {
    public String adId;
    public String sequence;
    public String adSystemVersion;
    public String adTitle;
    public String requestId;
    
    public ArrayList<String> impression;
    public String creativeId;
    public String creativeSequence;
    public String skipOffset;
    public String duration;
    public String clickThrough;
    public ArrayList<String> clickTracking;
    public String offset;
    public String delivery;
    public String type;
    public String width;
    public String height;
    public String bitrate;
    public String mediaFileSrc;
        
    public String linearType;
    
    public ArrayList<Tracking> breakaway;
    public ArrayList<Tracking> trackingList;
    
    public String error;

	/**
	 * All four lists start empty rather than null, but they are public and can be replaced, which
	 * is why toString checks breakaway and trackingList for null.
	 */
	public MovieAd() {
		clickTracking = new ArrayList<String>();
		impression = new ArrayList<String>();
		trackingList = new ArrayList<Tracking>();
		breakaway = new ArrayList<Tracking>();
	}


	/**
	 * Returns the size after adding, which is the added entry's index plus one. After two adds it
	 * returns 2, and getTracking(1) fetches the second entry.
	 */
	public int addTracking(Tracking tracking) {
		trackingList.add(tracking);
		return trackingList.size();
	}

	/**
	 * Zero-based; an index at or past the size throws IndexOutOfBoundsException.
	 */
	public Tracking getTracking(int position) {
		return trackingList.get(position);
	}

	public String toString() {
        StringBuilder _buf = new StringBuilder();
        _buf.append("DataMovieAD {\n");
        
        _buf.append("id : " + adId + "\n");
        _buf.append("sequence : " + sequence + "\n");
        _buf.append("adsystem_version : " + adSystemVersion + "\n");
        _buf.append("adtitle : " + adTitle + "\n");
        _buf.append("requestid : " + requestId + "\n");
        _buf.append("error : " + error + "\n");
        
        // ArrayList.toString prints the lists in the form "[url1, url2]".
        _buf.append("impression : " + impression + "\n");
        _buf.append("creative_id : " + creativeId + "\n");
        _buf.append("creative_sequence : " + creativeSequence + "\n");
        _buf.append("skipoffset : " + skipOffset + "\n");
        _buf.append("duration : " + duration + "\n");
        _buf.append("clickthrough : " + clickThrough + "\n");
        _buf.append("clicktracking : " + clickTracking + "\n");
        
        _buf.append("offset : " + offset + "\n");
        _buf.append("delivery : " + delivery + "\n");
        _buf.append("type : " + type + "\n");
        _buf.append("width : " + width + "\n");
        _buf.append("height : " + height + "\n");
        _buf.append("bitrate : " + bitrate + "\n");
        _buf.append("mediafile_src : " + mediaFileSrc + "\n");
        _buf.append("linearType : " + linearType + "\n");
        
        // Each Tracking dump is followed by an extra blank line; an empty list prints only this
        // heading.
        _buf.append("breakaway : \n");
        if (breakaway != null && breakaway.size() > 0) {
			for (int i = 0; i < breakaway.size(); i++) {
				Tracking data = breakaway.get(i);
				_buf.append(data.toString() + "\n");
			}
        }

        _buf.append("trackingList : \n");
        if (trackingList != null && trackingList.size() > 0) {
			for (int i = 0; i < trackingList.size(); i++) {
				Tracking data = getTracking(i);
				_buf.append(data.toString() + "\n");
			}

        }
        
        _buf.append("}\n");
        return _buf.toString();
    }
}
