/*
 * Turns a reward server reply into a numeric outcome code. When Result is true, codes 1, 100,
 * 1000, 1100 and 5000 are returned unchanged and any other code becomes 100; a false Result also
 * yields 100. As in RewardResponse, the constructor brackets the raw body into a JSON array, and
 * parseErrorCode reads its last object into fields that the getters return afterwards. No
 * client-verification check is made here, and IsTest is a required key.
 */
package com.igaworks.displayad.part.onespot.video.reward;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardResult {
    private Context context;
    private String response;
    private boolean result;
    private boolean isTest;
    private int resultCode;
    private String message;

    private String logMessage;
    private StackTraceElement[] stackTrace;

    // Log tag and JSON keys of the reward response.
    private final String logTag = "[REWARD]";
    private final String testKey = "IsTest";
    private final String resultKey = "Result";
    private final String resultCodeKey = "ResultCode";
    private final String resultMsgKey = "ResultMsg";

    public RewardResult(Context c, String res) {
        this.context = c;
        this.response = "[" + res + "]";

        this.logMessage = "HTTP Response = " + this.response;
        this.stackTrace = new Throwable().getStackTrace();
        RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage,
                RewardLogger.DEBUG_VERBOSE);
    }

    public int parseErrorCode() throws JSONException {
        try {
            JSONArray Arr = new JSONArray(this.response);
            JSONObject jsonData = new JSONObject();
            // With an empty array the loop never runs and jsonData stays empty, so the IsTest
            // lookup throws JSONException.
            for (int i = 0; i < Arr.length(); i++) {
                jsonData = Arr.getJSONObject(i);
            }

            // IsTest is read first, so a reply without it throws before Result is examined.
            isTest = jsonData.getBoolean(testKey);

            result = jsonData.getBoolean(resultKey);
            resultCode = jsonData.getInt(resultCodeKey);
            message = jsonData.getString(resultMsgKey);

            if(result) {
                this.logMessage = "Result = " + String.valueOf(result);
                this.stackTrace = new Throwable().getStackTrace();
                RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage, RewardLogger.DEBUG_VERBOSE);

                // Example: Result true with ResultCode 1100 returns 1100; Result true with
                // ResultCode 42 returns 100.
                switch (this.resultCode) {
                    case 1:
                        this.logMessage = "Error Code = 1";
                        this.stackTrace = new Throwable().getStackTrace();
                        RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage, RewardLogger.DEBUG_VERBOSE);
                        // Code 1 is logged under the error-code label as well, although
                        // RewardResponse builds reward items for it.
                        return 1;

                    case 100:
                        this.logMessage = "Error Code = 100";
                        this.stackTrace = new Throwable().getStackTrace();
                        RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage, RewardLogger.DEBUG_VERBOSE);
                        return 100;

                    case 1000:
                        this.logMessage = "Error Code = 1000";
                        this.stackTrace = new Throwable().getStackTrace();
                        RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage, RewardLogger.DEBUG_VERBOSE);
                        return 1000;

                    case 1100:
                        this.logMessage = "Error Code = 1100";
                        this.stackTrace = new Throwable().getStackTrace();
                        RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage, RewardLogger.DEBUG_VERBOSE);
                        return 1100;

                    case 5000:
                        this.logMessage = "Error Code = 5000";
                        this.stackTrace = new Throwable().getStackTrace();
                        RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage, RewardLogger.DEBUG_VERBOSE);
                        return 5000;

                    default:
                        this.logMessage = "Undefined Error Code";
                        this.stackTrace = new Throwable().getStackTrace();
                        RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage, RewardLogger.DEBUG_VERBOSE);

                        this.logMessage = "Error Code = 100";
                        RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage, RewardLogger.DEBUG_VERBOSE);

                        // Because unknown codes collapse to 100, the return value cannot
                        // distinguish an undefined code from a real 100. getResultCode still holds
                        // the raw value.
                        return 100;
                }
            } else {
                // A false Result returns 100 whatever ResultCode says; for example, Result false
                // with ResultCode 1 gives 100.
                this.logMessage = "Result" + String.valueOf(result);
                this.stackTrace = new Throwable().getStackTrace();
                RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage, RewardLogger.DEBUG_VERBOSE);

                this.logMessage = "Error Code = 100";
                RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage, RewardLogger.DEBUG_VERBOSE);

                return 100;
            }
        } catch (JSONException e) {
            // Rethrown after logging, so callers get the JSONException instead of a code, and
            // fields read before the failing key keep their new values.
            e.printStackTrace();

            this.logMessage = "JSONException";
            this.stackTrace = new Throwable().getStackTrace();
            RewardLogger.logWithStack(this.context, this.logTag, this.stackTrace, this.logMessage, 0);

            throw e;
        }
    }

    /**
     * Returns the value stored by the last parseErrorCode call, or false before any. Like each
     * getter here, it overwrites logMessage and stackTrace.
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
}
