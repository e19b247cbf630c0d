package com.ads.net.parser;

import java.io.InputStream;

/** Simple class for ignoring response data. */
public final class NoOpParser extends AdResponseParser {


    /**
     * Each call returns a new empty Object that carries no data.
     */
    @Override public Object getResult() {
        // Returns new object
        return new Object();
	}

    /**
     * The stream is neither read nor closed here.
     */
    @Override public boolean parse(final InputStream is) {
        // No need to parse response
        return true;
	}

}
