/*
 * Request that keeps the caller's Message for its onComplete calls and hands its response to a
 * NoOpParser.
 */
package com.ads.net.request;

import android.content.Context;
import android.os.Message;

import com.ads.net.parser.NoOpParser;

public final class SimpleMessageRequest extends Request {

    public SimpleMessageRequest(Context ctx, String url, Message message) {
        this.context = ctx;
        this.message = message;
        this.url = url;
        this.loader = new NoOpParser();
    }
}
