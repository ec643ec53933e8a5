/*
 * Stand-in for the Java Plug-in's sun.plugin.net.proxy.ProxyInfo (the browser plug-in is the
 * host that provides it): a proxy host and port. Used only for compiling the launcher and by the
 * applet host example; the launcher asks for it only on Java 1.4.1.
 */
package sun.plugin.net.proxy;

public class ProxyInfo {

	private String sProxy;
	private int nPort;

	public ProxyInfo(String sProxy, int nPort)
	{
		this.sProxy = sProxy;
		this.nPort = nPort;
	}

	public String getProxy()
	{
		return sProxy;
	}

	public int getPort()
	{
		return nPort;
	}
}
