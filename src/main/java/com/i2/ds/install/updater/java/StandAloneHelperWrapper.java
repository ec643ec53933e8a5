package com.i2.ds.install.updater.java;

public class StandAloneHelperWrapper {

	/**
	 * Main method of the child JVM started by AppPreLauncher - delegates to AppLauncher.
	 * 
	 * @param args the command-line arguments
	 */
	public static void main(String args[])
	{
		// Every argument goes unchanged to AppLauncher; nothing else runs in this JVM before it.
		AppLauncher a = new AppLauncher();
		a.main(args);
	}

}
