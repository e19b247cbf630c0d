/*
 * Reads the "init_info" object of a JSON response into one reused InitInfo, copying its six string
 * fields through getString. It does not call parseHeader, so no error_code is read and version
 * comes from inside init_info.
 */
package com.ads.net.parser;

import com.ads.net.model.InitInfo;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Parses the initialization info response.
 * Supports the following format.
 *  "init_info": {
 *   version, pkg_target_use, pkg_target_info_ver
 *   pkg_target_period, conf_period, ab_interval
 *  }
 */
public final class InitInfoParser extends AdResponseParser {
	private InitInfo result;


	/*
	 * Overridden functions
	 */

    @Override public Object getResult() {
        return result;
    }

    @Override public boolean parse(final InputStream is) throws JSONException {
        if (result == null) {
            result = new InitInfo();
        } else {
            // Resetting the fields in place keeps the object a caller got from getResult and
            // empties it before the new body is read.
            result.version = "";
            result.pkgTargetUse = "";
            result.pkgTargetInfoVer = "";
            result.pkgTargetPeriod = "";
            result.confPeriod = "";
            result.abInterval = "";
        }

        final String jsonString = readStream(is);

        // Root object: init_info
        final JSONObject root = getJsonObject(new JSONObject(jsonString), "init_info");
        // A missing or null init_info returns false, with every field left as "".
        if (root == null) {
            return false;
        }
        result.version = getString(root, "version");
        result.pkgTargetUse = getString(root, "pkg_target_use");
        result.pkgTargetInfoVer = getString(root, "pkg_target_info_ver");
        result.pkgTargetPeriod = getString(root, "pkg_target_period");
        result.confPeriod = getString(root, "conf_period");
        result.abInterval = getString(root, "ab_interval");

        result.toString();

        return true;
	}

}
