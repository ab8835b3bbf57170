/*
 * Reads the device proxy for a URI and wraps it in a ProxyConfiguration. From API level 12 it asks
 * the default ProxySelector; below that it parses the global http_proxy setting. That parsing uses
 * the Context which getCurrentProxyConfiguration stores in a static field first.
 */
package com.zenrelor.maps5.network;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.zenrelor.maps5.logging.R66Log;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

public class ProxyUtils {
	private static int sdkInt = Build.VERSION.SDK_INT;

	private static Context _context;

	public static ProxyConfiguration getCurrentProxyConfiguration(Context context, URI uri)
			throws Exception {
		ProxyConfiguration proxyConfig;
		_context = context;
		if (sdkInt >= 12) {
			proxyConfig = getProxySelectorConfiguration(uri);

		} else {
			proxyConfig = getGlobalProxy();
		}
		return proxyConfig;
	}

	public static ProxyConfiguration getProxySelectorConfiguration(URI uri) throws Exception {

		// Only the first proxy chosen for the URI is used, and an empty list throws. A NO_PROXY
		// result becomes a null host with port -1 and type DIRECT; any other proxy without an
		// address yields null.
		List<Proxy> proxyList = ProxySelector.getDefault().select(uri);
		if (proxyList.size() > 0) {
			Proxy proxy = proxyList.get(0);
			R66Log.debug(ProxyUtils.class, "Current Proxy Configuration: " + proxy.toString(), new Object[0]);

			ProxyConfiguration proxyConfig = null;
			if (proxy == Proxy.NO_PROXY) {
				proxyConfig = new ProxyConfiguration(null, -1, proxy.type());
			} else if (proxy.address() != null) {
				InetSocketAddress proxyAddress = (InetSocketAddress) proxy.address();
				proxyConfig = new ProxyConfiguration(proxyAddress.getHostName(),
						proxyAddress.getPort(), proxy.type());
			}
			return proxyConfig;
		}
		throw new Exception("Not found valid proxy configuration!");
	}

	@SuppressWarnings("deprecation")
    @Deprecated
	public static ProxyConfiguration getGlobalProxy() {
		ProxyConfiguration proxyConfig = null;
		String proxyString = Settings.Secure.getString(_context.getContentResolver(),
				"http_proxy");
		// Expects exactly host:port, so myproxy:8080 gives host myproxy, port 8080 and type HTTP.
		// A value with a second colon splits into three parts and yields null, as does a
		// non-numeric port.
		if (proxyString != null && !proxyString.isEmpty() && proxyString.contains(":")) {
			R66Log.debug(ProxyUtils.class, "Current Proxy Configuration: " + proxyString, new Object[0]);
			String[] proxyParts = proxyString.split(":");
			if (proxyParts.length == 2) {
				String proxyAddress = proxyParts[0];
				// The global 'http_proxy' setting describes an HTTP proxy
				// see JavaDocs about 'ProxySelector.getDefault().select()'
				Proxy.Type proxyType = Proxy.Type.HTTP; 

				// The type is always HTTP for this setting.
				try {
					int proxyPort = Integer.parseInt(proxyParts[1]);
					proxyConfig = new ProxyConfiguration(proxyAddress, proxyPort, proxyType);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return proxyConfig;
	}
}
