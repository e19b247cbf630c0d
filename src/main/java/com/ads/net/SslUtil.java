package com.ads.net;

import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

/**
 * TLS setup shared by every HTTPS request in NetworkTask.
 */
public final class SslUtil {

	/**
	 * Null key and trust managers mean the platform defaults apply. Any failure is printed and
	 * swallowed, leaving the previous default factory in place.
	 */
	public static void initSslContext() {
		// Install a TLS context that uses the platform's default trust managers
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// verify the host with the platform's default hostname verifier
	public final static HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
		// The default verifier is looked up on each call, so a later
		// HttpsURLConnection.setDefaultHostnameVerifier takes effect here.
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
}
