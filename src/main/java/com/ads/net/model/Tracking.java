package com.ads.net.model;

/**
 * sent and checked both start false. toString prints the label "event_traking" as spelled here.
 */
public final class Tracking implements DataItem {
	public String event = "";
	public String offset = "";
	public String eventTracking = "";
	
	public boolean sent = false;
    public boolean checked = false;
    
	public String toString() {
		StringBuilder buf = new StringBuilder();
		
		buf.append("event : " + event + "\n");
		buf.append("offset : " + offset + "\n");
		buf.append("event_traking : " + eventTracking + "\n");
		buf.append("isSend : " + sent + "\n");
		buf.append("isCheck : " + checked + "\n");
		
		return "DataTracking {\n" + buf + "}\n"; 
	}
}
