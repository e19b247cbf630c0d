package com.igaworks.displayad.part.onespot.listener;

import com.igaworks.displayad.DAErrorCode;

/** What the app hears from a popup ad, on the main thread. */
public interface IPopupEventCallbackListener {

	void OnPopupAdReceiveSuccess();

	void OnPopupAdReceiveFailed(DAErrorCode errorCode);

	void OnPopupAdClosed();
}
