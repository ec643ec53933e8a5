package com.i2.ds.install.updater.java;

import java.net.URL;

/*
 * Finds the images that stand beside the launcher's classes.
 */
class DummyClass {

	public URL getResource(String sName)
	{
		return getClass().getResource(sName);
	}
}
