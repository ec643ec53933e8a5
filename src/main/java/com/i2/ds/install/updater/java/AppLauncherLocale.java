package com.i2.ds.install.updater.java;

import java.util.ResourceBundle;

/*
 * Locale texts of the launcher, read from the AppLauncherResources bundle beside this class.
 */
public class AppLauncherLocale {

	private final static String sBundleName = "com.i2.ds.install.updater.java.AppLauncherResources";

	public static String getLocaleString(String sKey)
	{
		return ResourceBundle.getBundle(sBundleName).getString(sKey);
	}
}
