/*
 * Request without a Message whose response is parsed by an AdInfoParser when handleResponse runs.
 */
package com.ads.net.request;

import android.content.Context;

import com.ads.net.parser.AdInfoParser;

public final class DataRequest extends Request {

    public DataRequest(Context ctx, String url) {
        this.context = ctx;
        this.message = null;
        this.url = url;
        this.loader = new AdInfoParser();
    }

}
