/*
 * Stand-in for the i2 solution starter, the SolutionBootStrap of bootstrap/TarantulaImp.jar that
 * AppLauncher loads with the solution's class path and calls through reflection. It hides the
 * splash and opens a window titled SOLUTION_TITLE that shows CONFIG and the class path it was
 * given; closing the window ends a stand-alone program.
 */
package com.i2.ds.install.updater.java;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JWindow;

public class SolutionBootStrap {

	public void startSolution(URLClassLoader classLoader, Properties props, JApplet callerApplet,
			JWindow splashScreen, JLabel splashLabel)
	{
		splashScreen.setVisible(false);

		StringBuffer text = new StringBuffer("CONFIG=" + props.getProperty("CONFIG") + "\n");
		URL[] urls = classLoader.getURLs();
		for (int i = 0; i < urls.length; i++) {
			text.append(urls[i]).append("\n");
		}

		JFrame frame = new JFrame(props.getProperty("SOLUTION_TITLE"));
		frame.getContentPane().add(new JScrollPane(new JTextArea(text.toString())));
		frame.setDefaultCloseOperation(callerApplet == null ? JFrame.EXIT_ON_CLOSE : JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
