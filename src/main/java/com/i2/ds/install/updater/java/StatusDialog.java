/*
 * Builds a borderless splash window centred on screen, with a picture, a text line under it and a
 * progress panel that starts hidden. The images are resources looked up through DummyClass; if one
 * is missing its icon stays null and the label shows only its text. Drawing happens in the JWindow
 * field rather than in the JFrame this class extends, so showing, hiding and sizing act on that
 * window, and each toggle of the progress panel repacks it so the window resizes to fit.
 */
package com.i2.ds.install.updater.java;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class StatusDialog extends JFrame  
{
	public JWindow 			frame;
	String 					sTitle = "SD_Title";
	
	/**
	 * Overwritten with the packed size in the constructor and used only for centring.
	 */
	int						nSizeX = 580;
	int						nSizeY = 105;

	private DummyClass 		dummyClass = null;
	private URL 			dummyURL = null;
	private ImageIcon 		i2Icon = null;
	String 					sExploreGifFile = "explore.gif";
	
	String 					sSplashGifFile = "i2_splashScreen.gif";
	ImageIcon 				i2SplashIcon = null;
	JLabel 					i2SplashLabel = null;
	
	ProgressPanel			progressPanel = null;

	StatusDialog(Object i2Object, String label, boolean visible)
	{		
		Dimension diag	= Toolkit.getDefaultToolkit().getScreenSize();
		
		frame = new JWindow();		
		frame.setName("i2SplashScreen");

		dummyClass = new DummyClass();
		dummyURL = dummyClass.getResource(sExploreGifFile);
		if (dummyURL != null) i2Icon = new ImageIcon(dummyURL);

		dummyURL = dummyClass.getResource(sSplashGifFile);
		if (dummyURL != null) i2SplashIcon = new ImageIcon(dummyURL);

		i2SplashLabel = new JLabel(i2SplashIcon);
		i2SplashLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		i2SplashLabel.setName("i2SplashLabel");
		i2SplashLabel.setHorizontalAlignment(SwingConstants.LEFT);
		i2SplashLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		i2SplashLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		i2SplashLabel.setFont(UIManager.getFont("Label.boldfont"));
		i2SplashLabel.setForeground(Color.black);
		
		progressPanel = new ProgressPanel();
		progressPanel.addComponents();
		
		setText(label);
		frame.getContentPane().add(i2SplashLabel, BorderLayout.CENTER);
		frame.getContentPane().add(progressPanel, BorderLayout.SOUTH);
		frame.getContentPane().setBackground(Color.white);
		
		// The panel is hidden before pack, so the first size and the centring below cover only the
		// splash label.
		hideProgressPanel();
		frame.pack();
		
		Dimension sz	= frame.getSize();
		nSizeX = sz.width;
		nSizeY = sz.height;

		// On a 1920x1080 screen a 580x105 window lands at (960-290, 540-52) = (670, 488).
		frame.setLocation(diag.width/2 - (nSizeX)/2, diag.height/2 - (nSizeY)/2);
		String sLocaleDialogTitle = AppLauncherLocale.getLocaleString(sTitle);
		frame.setVisible(visible);
	}
	
	public void hideDialog() {
		frame.setVisible(false);
	}
	
	public void showDialog() {
		frame.setVisible(true);
	}
	
	public void setText(String data) { 
		i2SplashLabel.setText(data); 
	}
	
	public ImageIcon getSplashImage() {
		return i2SplashIcon;
	}
	public JLabel getSplashLabel() {
		return i2SplashLabel;
	}
	
	public JWindow getSplashScreen() {
		return frame;
	}
	public ProgressPanel getProgressPanel() {
		return progressPanel;
	}
	
	public void showProgressPanel() {
		progressPanel.setVisible(true);
		frame.pack();
		frame.repaint();
	}
	public void hideProgressPanel() {
		progressPanel.setVisible(false);
		frame.pack();
		frame.repaint();
	}

	
}
