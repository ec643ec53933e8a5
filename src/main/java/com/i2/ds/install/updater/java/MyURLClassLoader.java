package com.i2.ds.install.updater.java;

import java.net.URL;
import java.net.URLClassLoader;

/*
 * URLClassLoader whose search path can be extended by the launcher.
 */
public class MyURLClassLoader extends URLClassLoader {

	public MyURLClassLoader(URL[] urls)
	{
		super(urls);
	}

	public void addURL(URL url)
	{
		super.addURL(url);
	}
}
