/*
 * Static helpers for pages shown in a WebView. They format colors as "#RRGGBB" text, check
 * connectivity, test for blank strings and make random ids. javascriptCall builds a "javascript:"
 * URL that calls a page function with escaped string arguments, then loads it through a Handler.
 * shortTimeout and longTimeout are shared values that this code does not read.
 */
package com.a.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.UUID;

/**
 * Miscellaneous helpers.
 *
 */
public final class MiscUtils {
    public static int shortTimeout = 1500;

    public static int longTimeout = 2000;

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    public static String formatColor(int color) {
        // The mask drops the alpha byte, so 0xFF336699 gives "#336699" and 0x80FF0000 gives
        // "#FF0000".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    public static String normalizeColor(String color) {
        color = color.trim();

        // Only checks whether "#" appears anywhere, so " 336699 " becomes "#336699" but "abc#" is
        // kept as it is.
        if (color.indexOf("#") == -1) {
            color = "#" + color;
        }

        return color;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active.
        return ni != null && ni.isConnectedOrConnecting();
    }

    public static boolean isBlank(String str) {
        // Whitespace-only text counts as blank, so "  " returns true.
        return str == null || str.length() <= 0 || str.trim().length() <= 0;
    }

    @JavascriptInterface
    public static void javascriptCall(Handler handler, final WebView webView, String functionName, String... args) {
        final StringBuilder script = new StringBuilder("javascript:");
        int size = args.length;

        if (size == 0) {
            script.append(functionName + "()");
        } else if (size == 1) {
            script.append(functionName + "('" + quote(args[0]) + "')");
        } else {
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    script.append(functionName + "('" + quote(args[i]) + "', '");
                } else {
                    if (i == (size -1)) {
                        script.append(quote(args[i]) + "')");
                    } else {
                        script.append(quote(args[i]) + "', '");
                    }
                }
            }
        }

        handler.post(new Runnable() {
            @Override
            public final void run() {
                webView.loadUrl(script.toString());
            }
        });
    }

    /**
     * Writes every character but letters and digits as a JavaScript unicode escape, so an argument
     * stays one string in the script whatever quotes, backslashes or % signs it holds.
     */
    private static String quote(String arg) {
        StringBuilder quoted = new StringBuilder();
        for (char c : String.valueOf(arg).toCharArray()) {
            quoted.append(Character.isLetterOrDigit(c) ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return quoted.toString();
    }
}
