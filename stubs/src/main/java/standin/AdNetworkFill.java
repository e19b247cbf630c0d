package standin;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/**
 * Shared by the ad-network stand-ins (Google Mobile Ads, Audience Network), which are not served
 * here: asks the ad-server stand-in whether an ad unit fills. A 2xx answer is a fill; any other
 * answer, or none, is no fill. The result runs on the main looper.
 */
public final class AdNetworkFill {

	private AdNetworkFill() {
	}

	public static void request(final String url, final Runnable loaded, final Runnable failed) {
		fetch(url, body -> loaded.run(), failed);
	}

	/** As request, handing a fill's answer (the ad's fields) to loaded. */
	public static void fetch(final String url, final Consumer<String> loaded, final Runnable failed) {
		final Handler main = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(() -> {
			String body = null;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(3000);
				connection.setReadTimeout(3000);
				if (connection.getResponseCode() / 100 == 2) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					try (InputStream in = connection.getInputStream()) {
						in.transferTo(out);
					}
					body = out.toString(StandardCharsets.UTF_8);
				}
				connection.disconnect();
			} catch (Exception e) {
				body = null;
			}
			final String answer = body;
			main.post(answer != null ? () -> loaded.accept(answer) : failed);
		}, "ad-network-fill");
		thread.setDaemon(true);
		thread.start();
	}
}
