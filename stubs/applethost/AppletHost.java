/*
 * Stand-in for the browser's Java Plug-in, the host of the AppPreLauncher applet (no applet host
 * runs on Java 17 here). It does the plug-in's part and no more: the code base URL and the page's
 * NAME=VALUE parameters come from the command line and reach the applet through AppletStub and
 * AppletContext (showStatus and showDocument print a line); it calls init() and start(), and
 * stop() and destroy() when the page is left, that is when its standard input ends.
 *
 *   java -jar target/applethost.jar http://127.0.0.1:PORT/ PROP_FILE_LOC=user.home SOLUTION_ID=DEMO ...
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppletHost implements AppletStub, AppletContext {

	private static final String sAppletClass = "com.i2.ds.install.updater.java.AppPreLauncher";

	// the applet may point System.out at its own log; the host keeps printing to its console
	private static final PrintStream console = System.out;

	private final URL codeBase;
	private final Map<String, String> params = new HashMap<>();
	private final Map<String, InputStream> streams = new HashMap<>();
	private Applet applet;

	AppletHost(URL codeBase) {
		this.codeBase = codeBase;
	}

	public static void main(String[] args) throws Exception {
		AppletHost host = new AppletHost(new URL(args[0]));
		for (int i = 1; i < args.length; i++) {
			int nEquals = args[i].indexOf('=');
			host.params.put(args[i].substring(0, nEquals).toUpperCase(), args[i].substring(nEquals + 1));
		}
		host.applet = (Applet) Class.forName(sAppletClass).getDeclaredConstructor().newInstance();
		host.applet.setStub(host);
		host.applet.init();
		host.applet.start();
		console.println("applet started");
		while (System.in.read() != -1) {
		}
		host.applet.stop();
		host.applet.destroy();
		console.println("applet destroyed");
		System.exit(0);
	}

	// AppletStub

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return codeBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String sName) {
		return params.get(sName.toUpperCase());
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
	}

	// AppletContext

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return java.awt.Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String sName) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	public void showDocument(URL url) {
		console.println("showDocument " + url);
	}

	public void showDocument(URL url, String sTarget) {
		console.println("showDocument " + url + " " + sTarget);
	}

	public void showStatus(String sStatus) {
		console.println("showStatus " + sStatus);
	}

	public void setStream(String sKey, InputStream stream) {
		streams.put(sKey, stream);
	}

	public InputStream getStream(String sKey) {
		return streams.get(sKey);
	}

	public Iterator<String> getStreamKeys() {
		return streams.keySet().iterator();
	}
}
