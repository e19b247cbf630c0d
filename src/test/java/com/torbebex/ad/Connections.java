package com.torbebex.ad;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.rules.ExternalResource;

/**
 * Records the scheme, host and path of each connection the code opens (the ad-server stand-in's
 * request log keeps no scheme); every connection still goes direct, as without it.
 */
public final class Connections extends ExternalResource {

	private final List<String> opened = Collections.synchronizedList(new ArrayList<String>());
	private ProxySelector previous;

	@Override
	protected void before() {
		previous = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				opened.add(uri.getScheme() + "://" + uri.getHost() + uri.getPath());
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	@Override
	protected void after() {
		ProxySelector.setDefault(previous);
	}

	/** Whether a connection was opened to this URL, given without its query. */
	public boolean opened(String url) {
		return opened.contains(url);
	}
}
