/*
 * Callback with MediaPlayer's error signature: the player plus its what and extra codes.
 */
package com.ads.listener;

import android.media.MediaPlayer;

public interface MediaErrorListener {
	void onError(MediaPlayer mediaPlayer, int what, int extra);
}
