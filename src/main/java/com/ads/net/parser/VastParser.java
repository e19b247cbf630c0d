package com.ads.net.parser;

import com.ads.net.model.MovieAd;
import com.ads.net.model.NtMovieData;
import com.ads.net.model.Tracking;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Parses JSON-format for movie ad data.
 * Supports the following format.
 *  "vast": {
 *   "version": "",
 *   "ad_type": "",
 *   "use_ssp": "",
 *   "ad": [
 *    {
 *     "id": "",
 *     "sequence": "",
 *     "inline": {
 *      "adsystem": { "version": "" },
 *      "adtitle": "",
 *      "extensions": { "requestid": "" },
 *      "error": "",
 *      "impression": "",
 *      "creatives": {
 *       "creative": {
 *        "id": "",
 *        "sequence": "",
 *        "linear": {
 *         "skipoffset": "",
 *         "duration": "",
 *         "trackingevents": {
 *          "tracking": [
 *           { "event": "", "event_traking": "", "offset": "" }
 *          ]
 *         },
 *         "videoclicks": {
 *          "clickthrough": "",
 *          "clicktracking": "",
 *          "offset": ""
 *         },
 *         "mediafiles": {
 *          "mediafile":{
 *           "delivery": "",
 *           "type": "",
 *           "width": "",
 *           "height": "",
 *           "bitrate": "",
 *           "mediafile_src": ""
 *          }
 *         }
 *        }
 *       }
 *      }
 *     }
 *    },
 *   ]
 *  }
 */
public final class VastParser extends AdResponseParser {
    private NtMovieData result;


    /*
     * Overridden functions
     */

    @Override public Object getResult() {
        return result;
    }

    /**
     * Every missing nesting level is skipped without error, and the MovieAd fields below it keep
     * their defaults.
     */
    @Override public boolean parse(final InputStream is) throws JSONException {
        if (result == null) {
            result = new NtMovieData();
        } else {
            result.clear();
        }

        final String jsonString = readStream(is);

        // Base:  version, ad_type, use_ssp
        final JSONObject json = new JSONObject(jsonString);
        // A missing or null "vast" key returns false with the result cleared.
        final JSONObject root = getJsonObject(json, "vast");
        if (root==null || "".equals(root)) {
            result.toString();
            return false;
        }
        result.version = getString(root, "version");
        result.adType = getString(root, "ad_type");
        result.useSsp = getString(root, "use_ssp");

        // Ad
        JSONArray list = getJsonArray(root, "ad");
        if (list != null) {
            int length = list.length();
            if (length > 0) {
                for (int i=0; i<length; i++) {
                    // A non-object element in "ad" throws JSONException and aborts the whole
                    // parse.
                    final JSONObject item = getJsonObjectAt(list, i);

                    // One MovieAd is added per array element, even when "inline" is absent, so the
                    // movie count equals the array length.
                    final MovieAd ad = new MovieAd();
                    ad.adId = getString(item, "id");
                    ad.sequence = getString(item, "sequence");

                    final JSONObject ad2 = getJsonObject(item, "inline");
                    if (ad2 != null) {
                        final JSONObject ad3 = getJsonObject(ad2, "adsystem");
                        if (ad3 != null) {
                            ad.adSystemVersion = getString(ad3, "version");
                        }

                        ad.adTitle = getString(ad2, "adtitle");

                        final JSONObject ad4 = getJsonObject(ad2, "extensions");
                        if (ad4 != null) {
                            ad.requestId = getString(ad4, "requestid");
                        }

                        ad.error = getString(ad2, "error");

                        // Exactly one impression entry is added for each inline object. It is ""
                        // when the key is absent.
                        final String impression = getString(ad2, "impression");
                        ad.impression.add(impression);

                        final JSONObject ad5 = getJsonObject(ad2, "creatives");
                        if (ad5 != null) {
                            // "creative" is read as a single object. If it were an array,
                            // getJSONObject would throw.
                            final JSONObject ad6 = getJsonObject(ad5, "creative");
                            if (ad6 != null) {
                                ad.creativeId = getString(ad6, "id");
                                ad.creativeSequence = getString(ad6, "sequence");

                                final JSONObject ad7 = getJsonObject(ad6, "linear");
                                if (ad7 != null) {
                                    ad.skipOffset = getString(ad7, "skipoffset");
                                    ad.duration = getString(ad7, "duration");

                                    // ad8 is reused for trackingevents, for each tracking item,
                                    // then for videoclicks and mediafiles. Each reassignment comes
                                    // before its own null check.
                                    JSONObject ad8 = getJsonObject(ad7, "trackingevents");
                                    if (ad8 != null) {
                                        final JSONArray trackings = getJsonArray(ad8, "tracking");
                                        if (trackings != null) {
                                            final int trackingLength = trackings.length();
                                            if (trackingLength > 0) {
                                                for (int t=0; t<trackingLength; t++) {
                                                    final Tracking tr = new Tracking();
                                                    ad8 = getJsonObjectAt(trackings, t);

                                                    tr.event = getString(ad8, "event");
                                                    // The key is read as spelled, "event_traking", and
                                                    // must match the response exactly.
                                                    tr.eventTracking = getString(ad8, "event_traking");
                                                    tr.offset = getString(ad8, "offset");
                                                    // A "skip" event (in any case) starts unchecked and
                                                    // every other event starts checked. None are sent
                                                    // yet, the same as in VastXmlParser.
                                                    if (!"skip".equalsIgnoreCase(tr.event)) {
                                                        tr.checked = true;
                                                    } else {
                                                        tr.checked = false;
                                                    }
                                                    tr.sent = false;

                                                    ad.addTracking(tr);
                                                }
                                            }
                                        }
                                    }

                                    ad8 = getJsonObject(ad7, "videoclicks");
                                    if (ad8 != null) {
                                        ad.clickThrough = getString(ad8, "clickthrough");

                                        // This replaces clickTracking with a new list of exactly
                                        // one entry, "" when the key is absent.
                                        final ArrayList<String> clickTracking = new ArrayList<>();
                                        final String clickTrackingStr = getString(ad8, "clicktracking");
                                        clickTracking.add(clickTrackingStr);
                                        ad.clickTracking = clickTracking;

                                        ad.offset = getString(ad8, "offset");
                                    }

                                    ad8 = getJsonObject(ad7, "mediafiles");
                                    if (ad8 != null) {
                                        // Only one "mediafile" object is read. An array here would
                                        // make getJSONObject throw.
                                        final JSONObject ad9 = getJsonObject(ad8, "mediafile");
                                        if (ad9 != null) {
                                            ad.delivery = getString(ad9, "delivery");
                                            ad.type = getString(ad9, "type");
                                            ad.width = getString(ad9, "width");
                                            ad.height = getString(ad9, "height");
                                            ad.bitrate = getString(ad9, "bitrate");
                                            ad.mediaFileSrc = getString(ad9, "mediafile_src");
                                        }
                                    }
                                }
                            }
                        }
                    }

                    result.addMovie(ad);
                }
            }
        }

        result.toString();

        return true;
    }
}
