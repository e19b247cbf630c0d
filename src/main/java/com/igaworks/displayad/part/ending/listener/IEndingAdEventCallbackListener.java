package com.igaworks.displayad.part.ending.listener;

/** What the app hears from the ending popup's buttons: finish (true) or cancel (false). */
public interface IEndingAdEventCallbackListener {

	void OnBtnClickListener(boolean isFinish);
}
