/*
 * Holds a video response: version, SSP use and ad type strings, plus an ordered list of MovieAd
 * entries. The constructor creates the list, and clear empties it in place.
 */
package com.ads.net.model;

import java.util.ArrayList;

public final class NtMovieData implements DataItem {
	
	public String version;
	public String useSsp;
	public String adType;
	
	public ArrayList<MovieAd> movies;
	
	public NtMovieData() {
		movies = new ArrayList<MovieAd>();
	}

	/**
	 * Returns the new size, so the first add returns 1 and getMovie(0) fetches that entry.
	 */
	public int addMovie(MovieAd movie) {
		movies.add(movie);
		return movies.size();
	}

	public MovieAd getMovie(int position) {
		return movies.get(position);
	}
	
	/**
	 * Keeps the same list object; the strings become "" rather than null.
	 */
	public void clear() {
		version = "";
		useSsp = "";
		adType = "";
	    movies.clear();
	}

	public String toString() {
		int i;
        StringBuilder _buf = new StringBuilder();
        
        _buf.append("DataNTMovie {\n");         
        
        _buf.append("version : " + version + "\n");
        _buf.append("use_ssp : " + useSsp + "\n");
        _buf.append("ad_type : " + adType + "\n");
        
        // No movies means only the header fields and the closing brace are printed.
        if (movies != null && movies.size() > 0) {
        	for (i = 0; i < movies.size(); i++) {
            	MovieAd movie = getMovie(i);
            	
            	_buf.append(movie.toString() + "\n");
            }
        }
        
        _buf.append("}\n");
        
        return _buf.toString();
	}
}
