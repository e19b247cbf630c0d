/*
 * Reads the native ad server's JSON reply into a success flag, a result code, a NativeAdResponse
 * and lists of AdCampaign, using org.json. Each method parses the raw string on its own and logs
 * or swallows parse errors instead of throwing, returning false, null or the fallback code 200.
 * parseResponse fills a NativeAdResponse field by field, delegating CampaignList to
 * parseCampaignList and Mediation to AdResponseParser.
 */
package com.igaworks.displayad.nativead;

import com.igaworks.displayad.common.request.AdResponseParser;
import com.igaworks.displayad.common.util.Logger;
import com.igaworks.displayad.common.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The type Native ad response parser.
 */
public class NativeAdResponseParser {


    /**
     * Is result success boolean.
     *
     * @param nativeAdResponse the native ad response
     * @return the boolean
     */
    public static boolean isResultSuccess(String nativeAdResponse){
        if(nativeAdResponse == null){
            return false;
        }

        // Stays false for unparsable JSON, a missing Result key or a Result that getBoolean cannot
        // read, so success is reported only when Result reads as true.
        boolean result = false;
        try {
            JSONObject obj = new JSONObject(nativeAdResponse);
            if(obj.has("Result")){
                result = obj.getBoolean("Result");
            }

        }catch (Exception e){

        }

        return result;
    }


    /**
     * Parse response native ad response.
     *
     * @param nativeAdResponse the native ad response
     * @return the native ad response
     */
    public static NativeAdResponse parseResponse(String nativeAdResponse){
        NativeAdResponse resp = null;
        try{
            if(StringUtils.isNotEmpty(nativeAdResponse)){
                // The response object is created before parsing. If a later field throws, the
                // partly filled object is still returned rather than null; null or empty input
                // returns null.
                resp = new NativeAdResponse();
                JSONObject obj = new JSONObject(nativeAdResponse);



                if(obj.has("IsTest")){
                    resp.setTest(obj.getBoolean("IsTest"));
                }
                if(obj.has("Result")){
                    resp.setResult(obj.getBoolean("Result"));
                }
                if(obj.has("ResultCode")){
                    resp.setResultCode(obj.getInt("ResultCode"));
                }
                if(obj.has("ResultMsg")){
                    resp.setResultMsg(obj.getString("ResultMsg"));
                }
                if(obj.has("CampaignList")){
                    // The whole reply string is passed rather than the list, because
                    // parseCampaignList parses from the top and returns null unless Result is
                    // true, so a failed reply leaves the list null.
                    resp.setCampaignList(parseCampaignList(nativeAdResponse));
                }
                if(obj.has("Mediation")){
                    // Mediation is read as text and handed to AdResponseParser, which does its own
                    // parsing.
                    resp.setMediation(AdResponseParser.parseMediation(obj.getString("Mediation")));
                }

                if(obj.has("ResCloseButton")){
                    resp.setResCloseButton(obj.getString("ResCloseButton"));
                }

            }
        }catch(Exception e){
            Logger.logException(Thread.currentThread(), e);
        }

        return resp;
    }


    /**
     * Parse campaign list array list.
     *
     * @param nativeAdResponse the native ad response
     * @return the array list
     */
    public static ArrayList<AdCampaign> parseCampaignList(String nativeAdResponse){

        if(nativeAdResponse == null){
            return null;
        }

        try {

            JSONObject obj = new JSONObject(nativeAdResponse);

            boolean result = false;
            if(obj.has("Result")){
                result = obj.getBoolean("Result");
            }

            if(result && obj.has("CampaignList")){
                // The list value is fetched as a string and parsed again as an array. Any element
                // that isn't an object throws, and the catch then turns the whole result into
                // null.
                JSONArray campaignJsonArray = new JSONArray(obj.getString("CampaignList"));

                ArrayList<AdCampaign> campaignList = new ArrayList<>();

                for(int i=0; i<campaignJsonArray.length(); i++){
                    JSONObject tempObj = campaignJsonArray.getJSONObject(i);
                    AdCampaign campaign = new AdCampaign();

                    // A missing key is skipped, leaving that campaign property at AdCampaign's
                    // default.
                    if(tempObj.has("Key")){
                        campaign.setKey(tempObj.getString("Key"));
                    }

                    if(tempObj.has("Name")){
                        campaign.setName(tempObj.getString("Name"));
                    }

                    if(tempObj.has("RedirectURL")){
                        campaign.setRedirectUrl(tempObj.getString("RedirectURL"));
                    }

                    if(tempObj.has("ImpressionURL")){
                        campaign.setImpressionUrl(tempObj.getString("ImpressionURL"));
                    }

                    if(tempObj.has("Data")){
                        campaign.setData(tempObj.getString("Data"));
                    }

                    campaignList.add(campaign);
                }

                return campaignList;

            }
        }catch (Exception e){
            Logger.logException(Thread.currentThread(), e);
        }

        return null;
    }

    /**
     * Parse result code int.
     *
     * @param nativeAdResponse the native ad response
     * @return the int
     */
    public static int parseResultCode(String nativeAdResponse){
        if(nativeAdResponse == null){
            // 200 is the fallback for null input, unparsable JSON or a missing ResultCode, so
            // callers always get a code back.
            return 200;
        }

        try {

            JSONObject json = new JSONObject(nativeAdResponse);
            if(json.has("ResultCode")){
                return json.getInt("ResultCode");
            }

        }catch (Exception e){

        }

        return 200;
    }
}
