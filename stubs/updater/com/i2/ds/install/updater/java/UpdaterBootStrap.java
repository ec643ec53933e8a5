/*
 * Stand-in for the i2 updater, the UpdaterBootStrap of bootstrap/updater.jar that AppLauncher loads
 * from <pnp.home>/bootstrap and calls through reflection. It does the updater's work: caches the
 * solution's jars (SOLUTION_JARS of the server's component_version.properties) from PNP_SERVER into
 * pnp.home, reports each file on the progress panel, records JAVA_JARS and CLIENT_SOLUTION_REV
 * (SERVER_SOLUTION_REV) and writes the solution's properties file (PROP_DIR, PROP_FILE).
 */
package com.i2.ds.install.updater.java;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

public class UpdaterBootStrap {

	public void startUpdater(URLClassLoader classLoader, Properties props, JApplet callerApplet,
			JWindow splashScreen, JPanel progressPanel, JLabel splashLabel) throws Exception
	{
		String sServer = props.getProperty("PNP_SERVER");
		String sPnpHome = props.getProperty("pnp.home");

		Properties versionData = new Properties();
		InputStream versionStream = open(sServer + "component_version.properties").getInputStream();
		versionData.load(versionStream);
		versionStream.close();
		String sJars = versionData.getProperty("SOLUTION_JARS", "");
		String[] jars = sJars.split(",");

		ProgressPanel progress = (ProgressPanel) progressPanel;
		progress.setVisible(true);
		splashScreen.pack();

		URLConnection[] connections = new URLConnection[jars.length];
		int nTotal = 0;
		for (int i = 0; i < jars.length; i++) {
			connections[i] = open(sServer + jars[i]);
			nTotal += connections[i].getContentLength();
		}
		progress.setTotalFileSize(nTotal);

		for (int i = 0; i < jars.length; i++) {
			progress.setCurrFile(jars[i], connections[i].getContentLength());
			File localFile = new File(sPnpHome, jars[i]);
			localFile.getParentFile().mkdirs();
			InputStream in = connections[i].getInputStream();
			FileOutputStream out = new FileOutputStream(localFile);
			byte[] buf = new byte[8192];
			int nRead, nDone = 0;
			while ((nRead = in.read(buf)) != -1) {
				out.write(buf, 0, nRead);
				nDone += nRead;
				progress.currFileBytes(nDone);
			}
			out.close();
			in.close();
		}
		progress.setProgressDone();

		props.setProperty("JAVA_JARS", sJars);
		props.setProperty("CLIENT_SOLUTION_REV", System.getProperty("SERVER_SOLUTION_REV"));
		FileOutputStream propStream = new FileOutputStream(System.getProperty("PROP_DIR") + File.separator + System.getProperty("PROP_FILE"));
		props.store(propStream, "Written by the updater");
		propStream.close();
	}

	private URLConnection open(String sUrl) throws Exception
	{
		URLConnection connection = new URL(sUrl).openConnection();
		connection.setUseCaches(false);
		return connection;
	}
}
