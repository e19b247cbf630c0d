/*
 * Request without a Message whose response is parsed by a VastXmlParser when handleResponse runs.
 */
package com.ads.net.request;

import android.content.Context;

import com.ads.net.parser.VastXmlParser;

public final class SimpleUrlRequest extends Request {

    public SimpleUrlRequest(Context ctx, String url) {
        this.context = ctx;
        this.message = null;
        this.url = url;
        this.loader = new VastXmlParser();
    }
}
