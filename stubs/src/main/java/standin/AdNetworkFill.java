package standin;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shared by the ad-network stand-ins (Google Mobile Ads, Audience Network), which are not served
 * here: asks the ad-server stand-in whether an ad unit fills. A 2xx answer is a fill; any other
 * answer, or none, is no fill. The result runs on the main looper.
 */
public final class AdNetworkFill {

	private AdNetworkFill() {
	}

	public static void request(final String url, final Runnable loaded, final Runnable failed) {
		final Handler main = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(() -> {
			boolean fill = false;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(3000);
				connection.setReadTimeout(3000);
				fill = connection.getResponseCode() / 100 == 2;
				connection.disconnect();
			} catch (Exception e) {
				fill = false;
			}
			main.post(fill ? loaded : failed);
		}, "ad-network-fill");
		thread.setDaemon(true);
		thread.start();
	}
}
