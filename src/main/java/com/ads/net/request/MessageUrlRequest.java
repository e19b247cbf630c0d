/*
 * Request that keeps the caller's Message, which is passed back in each onComplete call, and
 * parses its response with a PkgInfoParser.
 */
package com.ads.net.request;

import android.content.Context;
import android.os.Message;

import com.ads.net.parser.PkgInfoParser;

public final class MessageUrlRequest extends Request {

    public MessageUrlRequest(Context ctx, String url, Message msg) {
        this.context = ctx;
        this.message = msg;
        this.url = url;
        this.loader = new PkgInfoParser();
    }
}
