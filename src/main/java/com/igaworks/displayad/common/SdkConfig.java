package com.igaworks.displayad.common;

import android.content.Context;

import com.igaworks.displayad.R;

/** The texts the SDK's dialogs show, from the app's resources (so in the user's language). */
public class SdkConfig {

	private static SdkConfig instance;

	/** The body of the help mail the side logo opens. */
	public final String helpMailText;
	public final String endingMessage;
	public final String cancelText;
	public final String finishText;

	private SdkConfig(Context context) {
		helpMailText = context.getString(R.string.help_mail_text);
		endingMessage = context.getString(R.string.ending_message);
		cancelText = context.getString(R.string.ending_cancel);
		finishText = context.getString(R.string.ending_finish);
	}

	public static synchronized SdkConfig getInstance(Context context) {
		if (instance == null) {
			instance = new SdkConfig(context);
		}
		return instance;
	}
}
