package com.igaworks.displayad.part.onespot.listener;

import com.igaworks.displayad.DAErrorCode;

/** What the app hears from a one-spot ad, on the main thread. */
public interface IOneSpotEventCallbackListener {

	void OnOneSpotAdReceiveSuccess();

	void OnOneSpotAdReceiveFailed(DAErrorCode errorCode);

	void OnOneSpotAdClosed();

	void OnVideoComplete();
}
