/*
 * Reads a flat JSON ad-detail body into one reused NtAdData. parseHeader fills version and
 * error_code first, and the remaining ad fields are copied only when error_code is "0". Every
 * field goes through getString, so a missing or null key becomes an empty string.
 */
package com.ads.net.parser;

import com.ads.net.model.NtAdData;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Parses the detailed ad infomation response.
 * Support the following format.
 *  "version": ""
 *  "error_code": ""
 *  "ad_pd_attr": ""
 *  "code_type": ""
 *  "img_path": ""
 *  "landing_url": ""
 *  "width": ""
 *  "height": ""
 *  "ssp_imp": ""
 *  "dsp_imp": ""
 *  "ssp_click": ""
 *  "dsp_click": ""
 *  "html": ""
 *  "adm": ""
 *  "bg_color": ""
 */
public final class AdDetailParser extends AdResponseParser {
	private NtAdData result;


	/*
	 * Overridden functions
	 */

    @Override public Object getResult() {
        return result;
    }

    @Override public boolean parse(final InputStream is) throws JSONException {
    	// getResult returns this same NtAdData on every call, so a new parse clears the object a
    	// caller got from the previous one.
    	if (result == null) {
            result=new NtAdData();
        } else {
        	result.clear();
        }

        final String jsonString = readStream(is);

        // Base:  version, error_code.  (Error_code '0' means success.)
        final JSONObject base = new JSONObject(jsonString);
        boolean ret = parseHeader(base, result);
        if (!ret) {
            return false;
        }
        // errorCode is never null here because getString returns "". A missing error_code, or a
        // value such as "1", returns true with only version and errorCode filled.
        if (!result.errorCode.equalsIgnoreCase("0")) {
            return true;		// Error
        }

        result.adPdAttr=getString(base, "ad_pd_attr");
        result.codeType=getString(base, "code_type");
        result.imgPath=getString(base, "img_path");
        result.landingUrl=getString(base, "landing_url");
        result.width=getString(base, "width");
        result.height=getString(base, "height");
        result.sspImp=getString(base, "ssp_imp");
        result.dspImp=getString(base, "dsp_imp");
        result.sspClick=getString(base, "ssp_click");
        // Set to DISABLED whatever ssp_click holds.
        result.chkSspClick= NtAdData.ClickFlag.DISABLED;
        result.dspClick=getString(base, "dsp_click");
        result.html=getString(base, "html");
        result.adm=getString(base, "adm");
        result.bgColor=getString(base, "bg_color");

        return true;
    }
}
