/*
 * Runs the advertising-id lookup through AdIdClient.getInfo on the AsyncTask background thread. It
 * then passes the result to the listener in onPostExecute, which AsyncTask runs on the main
 * thread. The listener must accept null, because a failed lookup returns null.
 */
package com.dorretec.android.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.ads.lib.data.AdIdClient;
import com.ads.lib.data.AdIdClient.AdResponse;
import com.ads.lib.listener.AdInfoListener;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public final class AdIdTask extends AsyncTask<Void, Void, AdResponse> {

    private Context context;
    private AdInfoListener listener;

    public AdIdTask(final Context context, final AdInfoListener listener) {
        this.context = context;
        this.listener = listener;
    }
    
    @Override
    protected final AdResponse doInBackground(final Void... unused) {
        final AdResponse info;
        try {
        	info = AdIdClient.getInfo(context);
        } catch (Exception e) {
            // Catching every exception lets the task complete, so onPostExecute still calls the
            // listener.
            return null;
        }
        return info;
    }

    @Override
    protected final void onPostExecute(final AdResponse info) {
        super.onPostExecute(info);
        listener.onLoaded(info);
    }
}
