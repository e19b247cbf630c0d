package com.igaworks.displayad.part.ending.listener;

/** Whether the ending popup showed an ad. */
public interface IEndingAdResultCallbackListener {

	void OnEndingAdFailedToShow();

	void OnEndingAdShowed();
}
