package com.zenrelor.maps5.network;

import com.zenrelor.maps5.logging.R66Log;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;

/**
 * Holds needed data to describe proxy configuration: host, port number, and type
 */
public class ProxyConfiguration {
	private final String proxyHost;
	private final int proxyPort;
	private final Proxy.Type proxyType;

	public ProxyConfiguration(String proxyHost, int proxyPort, Proxy.Type proxyType) {
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.proxyType = proxyType;
	}
	
	/**
	 * A null or empty host yields NO_PROXY whatever the type. With a host set, proxyType must not
	 * be DIRECT, because the Proxy constructor rejects DIRECT together with an address.
	 */
	public Proxy getProxy() {
		Proxy p;
		if (null == proxyHost || proxyHost.isEmpty()) {
			p = Proxy.NO_PROXY;
		} else {
			// The address is left unresolved, so no DNS lookup happens here. createUnresolved
			// rejects ports outside 0..65535, so a host with port -1 falls back to NO_PROXY.
			SocketAddress sa = null;
            // HOST IS SPECIFIED: Create proxy from (unresolved) host!
            try {
                // see JavaDocs for 'InetSocketAddress.createUnresolved()'
                sa = InetSocketAddress.createUnresolved(proxyHost, proxyPort);
            }
            catch (IllegalArgumentException e) {
                // This should not happen...
                R66Log.error(ProxyConfiguration.class, "Failed creating unresolved");
            }
            p = (sa != null)
                ? new Proxy(proxyType, sa)
                : Proxy.NO_PROXY;
		}
		return p;
	}
	
	public String getProxyHost() {
		return proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public Proxy.Type getProxyType() {
		return proxyType;
	}
}
