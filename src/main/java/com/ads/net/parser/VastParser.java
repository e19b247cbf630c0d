/*
 * Reads the JSON form of a VAST response, the "vast" object, into one reused NtMovieData. It takes
 * version, ad_type and use_ssp, then builds one MovieAd for each element of the "ad" array. Each
 * ad is filled by walking inline, creatives.creative, linear and the trackingevents, videoclicks
 * and mediafiles inside linear. Every level is optional, and a missing one leaves those MovieAd
 * fields untouched. Only one creative and one mediafile object are read per ad, while tracking is
 * an array that gives one Tracking per element.
 */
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

    @Override public boolean parse(final InputStream is) throws JSONException {
        // getResult hands out the same NtMovieData each time, so clearing it here empties what a
        // caller kept from the previous parse.
        if (result == null) {
            result = new NtMovieData();
        } else {
            result.clear();
        }

        final String jsonString = readStream(is);

        // Base:  version, ad_type, use_ssp
        final JSONObject json = new JSONObject(jsonString);
        final JSONObject root = getJsonObject(json, "vast");
        // A missing or null "vast" object returns false with result cleared. No error_code is read
        // on either path.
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
                    // i stays below length, so item is not null. A non-object element throws
                    // JSONException and leaves the earlier ads in result.
                    final JSONObject item = getJsonObjectAt(list, i);

                    final MovieAd ad = new MovieAd();
                    ad.adId = getString(item, "id");
                    ad.sequence = getString(item, "sequence");

                    final JSONObject inline = getJsonObject(item, "inline");
                    // Without inline the ad is still added below, with only id and sequence set.
                    if (inline != null) {
                        final JSONObject adSystem = getJsonObject(inline, "adsystem");
                        if (adSystem != null) {
                            // adsystem.version goes to adSystemVersion. result.version keeps the
                            // vast-level version read above.
                            ad.adSystemVersion = getString(adSystem, "version");
                        }

                        ad.adTitle = getString(inline, "adtitle");

                        final JSONObject extensions = getJsonObject(inline, "extensions");
                        if (extensions != null) {
                            ad.requestId = getString(extensions, "requestid");
                        }

                        ad.error = getString(inline, "error");

                        // The impression is added even when the key is missing, so the list can
                        // then hold an empty string.
                        final String impression = getString(inline, "impression");
                        ad.impression.add(impression);

                        final JSONObject creatives = getJsonObject(inline, "creatives");
                        if (creatives != null) {
                            // creative is read as a single object. An array under that key makes
                            // getJSONObject throw JSONException.
                            final JSONObject creative = getJsonObject(creatives, "creative");
                            if (creative != null) {
                                ad.creativeId = getString(creative, "id");
                                ad.creativeSequence = getString(creative, "sequence");

                                final JSONObject linear = getJsonObject(creative, "linear");
                                if (linear != null) {
                                    // skipoffset and duration are kept as the strings sent, and no
                                    // time format is parsed here.
                                    ad.skipOffset = getString(linear, "skipoffset");
                                    ad.duration = getString(linear, "duration");

                                    // node is reused for trackingevents, for each tracking item,
                                    // then for videoclicks and mediafiles. Each reassignment comes
                                    // before its own null check.
                                    JSONObject node = getJsonObject(linear, "trackingevents");
                                    // A missing trackingevents, a missing tracking array or an
                                    // empty array leaves the ad with no Tracking entries from this
                                    // response.
                                    if (node != null) {
                                        final JSONArray trackings = getJsonArray(node, "tracking");
                                        if (trackings != null) {
                                            final int trackingLength = trackings.length();
                                            if (trackingLength > 0) {
                                                for (int t=0; t<trackingLength; t++) {
                                                    final Tracking tr = new Tracking();
                                                    // node now points at the t-th tracking element. A
                                                    // non-object element throws JSONException.
                                                    node = getJsonObjectAt(trackings, t);

                                                    tr.event = getString(node, "event");
                                                    tr.eventTracking = getString(node, "event_traking");
                                                    tr.offset = getString(node, "offset");
                                                    // A "skip" event, in any letter case, is marked
                                                    // unchecked, and every other event, including an
                                                    // empty one, is marked checked. Every parsed
                                                    // Tracking starts with sent false.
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

                                    node = getJsonObject(linear, "videoclicks");
                                    if (node != null) {
                                        ad.clickThrough = getString(node, "clickthrough");

                                        // A new one-element list replaces ad.clickTracking, so
                                        // only one clicktracking URL is kept. When the key is
                                        // absent, the list holds "".
                                        final ArrayList<String> clickTracking = new ArrayList<>();
                                        final String clickTrackingStr = getString(node, "clicktracking");
                                        clickTracking.add(clickTrackingStr);
                                        ad.clickTracking = clickTracking;

                                        // This offset comes from videoclicks, not from a tracking
                                        // entry.
                                        ad.offset = getString(node, "offset");
                                    }

                                    node = getJsonObject(linear, "mediafiles");
                                    if (node != null) {
                                        final JSONObject mediaFile = getJsonObject(node, "mediafile");
                                        if (mediaFile != null) {
                                            // Width, height and bitrate stay strings as sent.
                                            // Nothing here converts them to numbers.
                                            ad.delivery = getString(mediaFile, "delivery");
                                            ad.type = getString(mediaFile, "type");
                                            ad.width = getString(mediaFile, "width");
                                            ad.height = getString(mediaFile, "height");
                                            ad.bitrate = getString(mediaFile, "bitrate");
                                            ad.mediaFileSrc = getString(mediaFile, "mediafile_src");
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Added even when inline or deeper levels were missing, so every element of
                    // "ad" gives one MovieAd, in array order.
                    result.addMovie(ad);
                }
            }
        }

        result.toString();

        return true;
    }
}
