package support;

import java.io.IOException;
import java.net.InetSocketAddress;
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
 * request log keeps no scheme); every connection still goes direct, as without it, but those to a
 * refused URL.
 */
public final class Connections extends ExternalResource {

	private final List<String> opened = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> refused = Collections.synchronizedList(new ArrayList<String>());
	private ProxySelector previous;

	@Override
	protected void before() {
		previous = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				String url = uri.getScheme() + "://" + uri.getHost() + uri.getPath();
				opened.add(url);
				// A refused URL goes through a proxy port nobody listens on, as when the network is down.
				return Collections.singletonList(refused.contains(url) ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)) : Proxy.NO_PROXY);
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

	/** Makes connections to this URL, given without its query, fail to connect. */
	public void refuse(String url) {
		refused.add(url);
	}

	/** Whether a connection was opened to this URL, given without its query. */
	public boolean opened(String url) {
		return opened.contains(url);
	}
}
