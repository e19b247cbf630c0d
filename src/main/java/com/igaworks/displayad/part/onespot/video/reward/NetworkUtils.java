/*
 * Reports the current connection kind as a short string and computes an HMAC-MD5 digest as
 * lowercase hex; the two helpers share no state.
 */
package com.igaworks.displayad.part.onespot.video.reward;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Network type detection and HMAC-MD5 hashing helpers.
 */
public class NetworkUtils {
	
    /**
     * Returns "mobile", "wifi", or "unknown" when neither is connected or connecting. It returns
     * "unKnown", with a capital K, for a null context, a null ConnectivityManager or any
     * exception. Mobile is checked first, so with both mobile and Wi-Fi up it reports "mobile".
     */
    public static String getNetworkType(Context context)  
    {
    	String currentNetwork = "unKnown";
    	
    	if(context == null)
    	{
    		currentNetwork = "unKnown";
    		return currentNetwork;
    	}
    	
        try {
        	
        	ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        	
        	if (manager != null) {
	            NetworkInfo nwinfoMobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	            NetworkInfo nwinfoWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	            
	            if (nwinfoMobile != null && (nwinfoMobile.getState() == NetworkInfo.State.CONNECTED || nwinfoMobile.getState() == NetworkInfo.State.CONNECTING)) {
	                currentNetwork = "mobile";
	            } else if (nwinfoWifi != null && (nwinfoWifi.getState() == NetworkInfo.State.CONNECTED || nwinfoWifi.getState() == NetworkInfo.State.CONNECTING)) {
	                currentNetwork = "wifi";
	            } else {
	                currentNetwork = "unknown";
	            }
        	}
        	
        } catch (Exception e) {
        	RewardLogger.logSimple(context, "[ADPOPCORN]", "Get Custom Network Info Error", 0);
            e.printStackTrace();
            currentNetwork = "unKnown";
        }
        
        return currentNetwork;
    }

    /**
     * HMAC-MD5 of value keyed with key, returned as lowercase hex.
     */
    public static String hmacMd5(
       String key,
       String value
    ) throws InvalidKeyException, NoSuchAlgorithmException {

        // getBytes uses the platform default charset for both key and value, so whoever checks the
        // digest must encode the same way.
        SecretKeySpec sk = new SecretKeySpec(key.getBytes(), "HmacMD5");
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(sk);
        byte[] result = mac.doFinal(value.getBytes());

        return toHex(result);
    }
    
    /**
     * Masking with 0xff turns a signed byte into 0..255, and values under 16 get a leading zero so
     * every byte is two digits: -1 gives ff and 10 gives 0a. A 16-byte MD5 result yields 32
     * characters.
     */
    private static String toHex(byte[] buf) {
    	StringBuffer strbuf = new StringBuffer(); 

		for (int i = 0; i < buf.length; i++) { 
			int j = ((int) buf[i]) & 0xff; 
			if (j < 16) { 
				strbuf.append("0"); 
			} 

			strbuf.append(Integer.toString(j, 16)); 
		} 

		return strbuf.toString(); 
    }    
}
