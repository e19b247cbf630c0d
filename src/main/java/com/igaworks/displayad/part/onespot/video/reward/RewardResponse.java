/*
 * Turns a reward server reply into IgawRewardItem objects, but only when the reply reports success
 * and echoes the string held in the static expectedClientVerify. The constructor wraps the raw
 * body in brackets so it parses as a JSON array. parseRewardItems reads the last object of that
 * array, copies its status fields into instance state, and builds items only for result code 1.
 * The getters return that state, so they reflect the reply only after parseRewardItems has run,
 * and each one logs its value with a stack trace through RewardLogger.
 */
package com.igaworks.displayad.part.onespot.video.reward;

import android.content.Context;

import com.igaworks.interfaces.IgawRewardItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardResponse {
    private Context context;
    private String response;
    private boolean result;
    private int resultCode;
    private String message;
    private String clientVerify;
    private String signed;
    private String usn;
    RewardStore store;
    /**
     * Reply-level default quantity, used for any reward entry without its own Quantity. It stays 0
     * if the reply has none.
     */
    private int quantity;
    /**
     * Must be set before parsing; a reply whose ClientVerify differs yields null. While this is
     * still null, equals returns false and every reply is rejected.
     */
    public static String expectedClientVerify;

    private String logMessage;
    private StackTraceElement[] stackTrace;

    // Log tag and JSON keys of the reward response.
    private final String logTag = "[REWARD]";
    private final String resultKey = "Result";
    private final String resultCodeKey = "ResultCode";
    private final String resultMsgKey = "ResultMsg";
    private final String clientVerifyKey = "ClientVerify";
    private final String rewardInfosKey = "RewardInfos";
    private final String campaignKeyName = "CampaignKey";
    private final String campaignNameKey = "CampaignName";
    private final String itemNameKey = "ItemName";
    private final String quantityKey = "Quantity";
    private final String rtidKey = "RTID";
    private final String signedKey = "Signed";
    private final String usnKey ="USN";

    /**
     * Leaves context and response unset; only the two-argument constructor supplies the body that
     * parseRewardItems reads.
     */
    public RewardResponse() {
        store = new RewardStore();
        quantity  = 0;
    }

    public RewardResponse(Context c, String res) {
        store = new RewardStore();
        quantity  = 0;
        this.context = c;
        // A single-object body such as {"Result":true} becomes [{"Result":true}], a one-element
        // array.
        this.response = "[" + res + "]";

        this.logMessage = "HTTP Response = " + this.response;
        this.stackTrace = new Throwable().getStackTrace();
        RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage,
                RewardLogger.DEBUG_VERBOSE);
    }

    public List<IgawRewardItem> parseRewardItems() throws JSONException {
        try {
            JSONArray Arr = new JSONArray(this.response);
            JSONObject jsonData = new JSONObject();

            // Only the last element is kept, which for a single-object body is the only one. An
            // empty array leaves jsonData empty, so the getBoolean below throws JSONException.
            for (int i = 0; i < Arr.length(); i++) {
                jsonData = Arr.getJSONObject(i);
            }

            // Each get call throws JSONException when its key is missing, so Result, ResultCode,
            // ResultMsg, ClientVerify, Signed and USN are required, while Quantity is optional.
            result = jsonData.getBoolean(resultKey);
            resultCode = jsonData.getInt(resultCodeKey);
            message = jsonData.getString(resultMsgKey);
            clientVerify = jsonData.getString(clientVerifyKey);
            signed = jsonData.getString(signedKey);
            usn = jsonData.getString(usnKey);
            if(jsonData.has(quantityKey)){
                quantity = jsonData.getInt(quantityKey);
            }

            if(result && clientVerify.equals(expectedClientVerify)) {
                this.logMessage = "Result = " + String.valueOf(result);
                this.stackTrace = new Throwable().getStackTrace();
                RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage, RewardLogger.DEBUG_VERBOSE);

                // Only code 1 produces a list; the listed error codes and every other code return
                // null. Callers must therefore tell null apart from an empty list, which is code 1
                // with an empty RewardInfos.
                switch (this.resultCode) {
                    case 1:
                        JSONArray jsonArray = jsonData.getJSONArray(rewardInfosKey);
                        List<IgawRewardItem> items = new ArrayList<IgawRewardItem>(jsonArray.length());

                        for(int j = 0; j < jsonArray.length(); j++) {
                            JSONObject item = jsonArray.getJSONObject(j);
                            // Example: with a reply Quantity of 5, an entry without Quantity gets
                            // 5 and an entry with Quantity 2 gets 2. With neither present, the
                            // quantity is 0.
                            int itemQuantity = quantity;
                            if(item.has(quantityKey)) {
                                itemQuantity = item.getInt(quantityKey);
                            }
                            // CampaignKey, CampaignName, ItemName and RTID are required per entry.
                            // A missing one throws, discards the items built so far, and reaches
                            // the catch below.
                            items.add(new RewardItemImpl(this.context, item.getString(this.campaignKeyName),
                                    item.getString(this.campaignNameKey), item.getString(this.itemNameKey),
                                    item.getString(this.rtidKey),this.clientVerify,itemQuantity));
                        }

                        this.logMessage = "Result Code = 1";
                        this.stackTrace = new Throwable().getStackTrace();
                        RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage, RewardLogger.DEBUG_VERBOSE);
                        return items;

                    case 100:
                    case 1000:
                    case 1100:
                    case 5000:
                        this.logMessage = "Error Code = " + String.valueOf(this.resultCode);
                        this.stackTrace = new Throwable().getStackTrace();
                        RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage, RewardLogger.DEBUG_VERBOSE);
                        return null;

                    default:
                        this.logMessage = "Undefined Error Code";
                        this.stackTrace = new Throwable().getStackTrace();
                        RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage, RewardLogger.DEBUG_VERBOSE);

                        // Unknown codes are logged as code 100, the same code the failed-check
                        // branch reports.
                        this.logMessage = "Error Code = 100";
                        RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage, RewardLogger.DEBUG_VERBOSE);

                        return null;
                }
            } else {
                // Reached when Result is false or ClientVerify does not match; both cases log code
                // 100 and return null.
                this.logMessage = "Result" + String.valueOf(result);
                this.stackTrace = new Throwable().getStackTrace();
                RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage, RewardLogger.DEBUG_VERBOSE);

                this.logMessage = "Error Code = 100";
                RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage, RewardLogger.DEBUG_VERBOSE);

                return null;
            }
        } catch (JSONException e) {
            // The exception is rethrown after logging, so fields parsed before the failing key
            // keep their new values and later fields keep their old ones.
            e.printStackTrace();

            this.logMessage = "JSONException";
            this.stackTrace = new Throwable().getStackTrace();
            RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage, 0);

            throw e;
        }
    }

    /**
     * Returns the value stored by the last parseRewardItems call, or false before any. Like every
     * getter here, it overwrites logMessage and stackTrace as a side effect.
     */
    public boolean getResult() {
        this.logMessage = "mResult = " + String.valueOf(result);
        this.stackTrace = new Throwable().getStackTrace();
        RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage,
                RewardLogger.DEBUG_VERBOSE);

        return result;
    }

    public int getResultCode() {
        this.logMessage = "mResultCode = " + String.valueOf(resultCode);
        this.stackTrace = new Throwable().getStackTrace();
        RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage,
                RewardLogger.DEBUG_VERBOSE);

        return resultCode;
    }

    public String getMessage() {
        this.logMessage = "mMessage = " + message;
        this.stackTrace = new Throwable().getStackTrace();
        RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage,
                RewardLogger.DEBUG_VERBOSE);

        return message;
    }

    public String getClientVerify() {
        this.logMessage = "mClientVerify = " + clientVerify;
        this.stackTrace = new Throwable().getStackTrace();
        RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage,
                RewardLogger.DEBUG_VERBOSE);

        return clientVerify;
    }

    public String getSigned() {
        this.logMessage = "mSigned = " + signed;
        this.stackTrace = new Throwable().getStackTrace();
        RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage,
                RewardLogger.DEBUG_VERBOSE);

        return signed;
    }

    public String getUsn() {
        this.logMessage = "mUSN = " + usn;
        this.stackTrace = new Throwable().getStackTrace();
        RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage,
                RewardLogger.DEBUG_VERBOSE);

        return usn;
    }
}
