/*
 * Turns a JSON ad-list response into VideoCampaign objects, copying each field that is present. It
 * returns null when Result is missing or false, when Videos is empty, or when any later lookup
 * throws; only unparseable top-level JSON throws a JSONException. Parsing also sets
 * RewardVideoManager.enabled from IsTest.
 */
package com.igaworks.displayad.part.onespot.video.reward;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListParser {

    public static List<VideoCampaign> parseVideos(String json) throws JSONException {
        // Parsed outside the try, so malformed input reaches the caller as a JSONException rather
        // than null.
        JSONObject o = new JSONObject(json);
        try {
            boolean result = false;

            // A missing Result counts as false and yields null.
            if(o.has("Result")) {
                result = o.getBoolean("Result");
            }

            if (o.has("IsTest")) {
                // Set before Result is checked, so it applies even when no list is returned.
                RewardVideoManager.enabled = o.getBoolean("IsTest");
            }

            if(!result)
                return null;

            // getJSONArray throws when Videos is missing or not an array; the catch then returns
            // null.
            JSONArray videos = o.getJSONArray("Videos");
            if (videos.length() > 0) {

                // Parses the same array again from its string form; its entries match videos.
                JSONArray jarray = new JSONArray(o.getString("Videos"));
                List<VideoCampaign> videoList = new ArrayList<VideoCampaign>();

                for (int i = 0; i < jarray.length(); i++) {

                    VideoCampaign v = new VideoCampaign();

                    JSONObject jsonObj = jarray.getJSONObject(i);

                    // These first fields are only checked for presence; absent keys leave the
                    // VideoCampaign defaults in place.
                    if (jsonObj.has("LandscapeImageURL")) {
                        v.setLandscapeImageUrl(jsonObj.getString("LandscapeImageURL"));
                    }
                    if (jsonObj.has("IconImageURL")) {
                        v.setIconImageUrl(jsonObj.getString("IconImageURL"));
                    }
                    if (jsonObj.has("Name")) {
                        v.setCampaignName(jsonObj.getString("Name"));
                    }
                    if (jsonObj.has("Desc")) {
                        v.setCampaignDescription(jsonObj.getString("Desc"));
                    }
                    if (jsonObj.has("VideoURL")) {
                        v.setVideoUrl(jsonObj.getString("VideoURL"));
                    }
                    if (jsonObj.has("RedirectURL")) {
                        v.setRedirectUrl(jsonObj.getString("RedirectURL"));
                    }
                    // From here, fields also skip explicit JSON nulls.
                    if (jsonObj.has("AverageRating") && !jsonObj.isNull("AverageRating")) {
                        v.setAverageRating(jsonObj.getDouble("AverageRating"));
                    }

                    if (jsonObj.has("NumberOfDownloads") && !jsonObj.isNull("NumberOfDownloads")) v.setNumberOfDownloads(jsonObj.getString("NumberOfDownloads"));

                    if (jsonObj.has("ADType") && !jsonObj.isNull("ADType")) {
                        // A non-numeric ADType throws and discards the whole list, not just this
                        // entry.
                        v.setAdType(jsonObj.getInt("ADType"));
                    }

                    if (jsonObj.has("ClickAction") && !jsonObj.isNull("ClickAction")) v.setClickAction(jsonObj.getString("ClickAction"));

                    if (jsonObj.has("Auth") && !jsonObj.isNull("Auth")) {
                        // The Auth value is stored as the placement ID.
                        v.setPlacementId(jsonObj.getString("Auth"));
                    }
                    if (jsonObj.has("Key") && !jsonObj.isNull("Key")) {
                        v.setCampaignKey(jsonObj.getString("Key"));
                    }
                    if (jsonObj.has("AutoRedirect") && !jsonObj.isNull("AutoRedirect")) {
                        v.setAutoRedirect(jsonObj.getBoolean("AutoRedirect"));
                    }
                    if (jsonObj.has("VideoImpression") && !jsonObj.isNull("VideoImpression")) {
                        v.setImpressionUrl(jsonObj.getString("VideoImpression"));
                    }
                    // Only the first item's Name becomes the reward name; other items are ignored.
                    if (jsonObj.has("Items") && !jsonObj.isNull("Items")) {
                        JSONArray jarrayItem = jsonObj.getJSONArray("Items");
                        if(jarrayItem.length() > 0) {
                            JSONObject jsonObjItem = jarrayItem.getJSONObject(0);
                            if (jsonObjItem.has("Name") && !jsonObjItem.isNull("Name")) {
                                v.setRewardName(jsonObjItem.getString("Name"));
                            }
                        }
                    }

                    videoList.add(v);
                }
                return videoList;

            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Reached when Videos is present but empty.
        return null;
    }
}
