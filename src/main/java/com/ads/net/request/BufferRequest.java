/*
 * Request without a Message whose response is parsed by a VastParser when handleResponse runs.
 */
package com.ads.net.request;

import android.content.Context;

import com.ads.net.parser.VastParser;

public final class BufferRequest extends Request {

    public BufferRequest(Context ctx, String url) {
        this.context = ctx;
        this.message = null;
        this.url = url;
        this.loader = new VastParser();
    }
}
