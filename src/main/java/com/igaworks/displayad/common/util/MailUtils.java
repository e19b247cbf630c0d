package com.igaworks.displayad.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class MailUtils {

	/** Opens the user's mail app on a new mail to the address. */
	public static void sendMail(Activity activity, String address) {
		activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
	}
}
