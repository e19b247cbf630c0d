package com.ads.net.parser;

import com.ads.net.model.NtBaseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base parser for AD response model classes.
 */
public abstract class AdResponseParser extends JsonParser {


    /*
     * Protected / private static/methods
     */

    /**
     * Parses basic AD information ('version' and 'error_code')
     * @param json : the JSON object holding the basic information
     * @param base : the base class of network models
     * @return true if the parse is success
     * @throws JSONException if a value cannot be read
     */
    protected static boolean parseHeader(final JSONObject json, final NtBaseData base) throws JSONException {
        // The base fields are cleared first, so a null json leaves version and errorCode cleared
        // and returns false.
        base.clearBase();
        if (json != null) {
            base.version = getString(json, "version");
            base.errorCode = getString(json, "error_code");
            return true;
        }
        return false;
    }

}
