package com.ads.net.request;

import android.content.Context;

import com.ads.net.parser.AdDetailParser;

/**
 * Request parsed by AdDetailParser; callbacks receive a null Message.
 */
public final class AdDetailRequest extends Request {

    public AdDetailRequest(Context ctx, String url) {
        this.context = ctx;
        this.message = null;
        this.url = url;
        this.loader = new AdDetailParser();
    }
}
