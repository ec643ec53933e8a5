/*
 * Stand-in for the Java Plug-in's sun.plugin.net.proxy.PluginProxyManager (the browser plug-in is
 * the host that provides it). It hands the question on to the JVM's ProxySelector: the HTTP proxy
 * chosen for the URL, or a ProxyInfo without a proxy for a direct connection.
 */
package sun.plugin.net.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;
import java.util.Iterator;

public class PluginProxyManager {

	public static ProxyInfo getProxyInfo(URL url) throws Exception
	{
		for (Iterator it = ProxySelector.getDefault().select(url.toURI()).iterator(); it.hasNext();) {
			Proxy proxy = (Proxy) it.next();
			if (proxy.type() == Proxy.Type.HTTP) {
				InetSocketAddress address = (InetSocketAddress) proxy.address();
				return new ProxyInfo(address.getHostString(), address.getPort());
			}
		}
		return new ProxyInfo(null, 0);
	}
}
