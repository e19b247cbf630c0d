/*
 * Request without a Message whose response is parsed by an AdDetailParser when handleResponse
 * runs.
 */
package com.ads.net.request;

import android.content.Context;

import com.ads.net.parser.AdDetailParser;

public final class SimpleRequest extends Request {

    public SimpleRequest(Context ctx, String url) {
        this.context = ctx;
        this.message = null;
        this.url = url;
        this.loader = new AdDetailParser();
    }
}
