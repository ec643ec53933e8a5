package com.i2.ds.install.updater.java;

public class StandAloneWrapper {

	/**
	 * Main method - delegates to AppPreLauncher.
	 * 
	 * @param args the command-line arguments
	 */
	public static void main(String args[])
	{
		// Passes the command-line arguments through unchanged.
		AppPreLauncher a = new AppPreLauncher();
		a.main(args);
	}

}
