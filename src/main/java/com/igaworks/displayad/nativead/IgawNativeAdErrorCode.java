/*
 * Pairs a numeric native-ad error code with a readable message chosen in the constructor. Codes
 * without their own case, including EXCEPTION, get "Exception". Either value can be changed later
 * through its setter independently, so the message may stop matching the code.
 */
package com.igaworks.displayad.nativead;

public class IgawNativeAdErrorCode {

    public static final int INVALID_PARAMETER = 1000;
    public static final int INVALID_MEDIA_KEY = 2000;
    public static final int EMPTY_CAMPAIGN = 2100;
    public static final int INVALID_NATIVE_MEDIA_CONFIG = 3000;
    public static final int INVALID_NATIVE_CAMPAIGN_CONFIG = 3100;
    public static final int UNKNOWN_SERVER_ERROR = 9999;
    /**
     * The code IgawNativeAd uses for local failures such as empty responses, a missing campaign
     * response or caught exceptions.
     */
    public static final int EXCEPTION = 200;
    public static final int SERVER_TIMEOUT = 5000;
    public static final int LOAD_AD_FAILED = 5001;
    public static final int NO_AD = 5002;
    public static final int INITIALIZED_ERROR = 3200;

    private int code;
    private String message ="";

    /**
     * Example: 5002 gives "No Ad". An unlisted value such as 42 keeps code 42 and gets
     * "Exception".
     */
    public IgawNativeAdErrorCode(int code) {
        String errorMessage;
        this.code = code;
        switch (code) {
            case INVALID_PARAMETER:
                errorMessage ="Invalid Parameter";
                break;
            case INVALID_MEDIA_KEY:
                errorMessage ="Invalid Media Key";
                break;
            case EMPTY_CAMPAIGN:
                errorMessage ="empty campaign";
                break;
            case INVALID_NATIVE_MEDIA_CONFIG:
                errorMessage ="Invalid native media config";
                break;
            case INVALID_NATIVE_CAMPAIGN_CONFIG:
                errorMessage ="Invalid native campaign config";
                break;
            case INITIALIZED_ERROR:
                errorMessage ="native spot does not initialized";
                break;
            case UNKNOWN_SERVER_ERROR:
                errorMessage ="Unknown Server Error";
                break;
            case SERVER_TIMEOUT:
                errorMessage ="Server Timeout";
                break;
            case LOAD_AD_FAILED:
                errorMessage ="Load Ad Failed";
                break;
            case NO_AD:
                errorMessage ="No Ad";
                break;
            case EXCEPTION:
            default:
                errorMessage ="Exception";

        }
        this.message = errorMessage;
    }

    public int getErrorCode() {
        return this.code;
    }

    /**
     * Replaces only the code; the message chosen at construction stays as it was.
     */
    public void setErrorCode(int duration) {
        this.code = duration;
    }

    public String getErrorMessage() {
        return this.message;
    }

    public void setErrorMessage(String message) {
        this.message = message;
    }

}
