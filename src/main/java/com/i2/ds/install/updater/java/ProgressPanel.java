/*
 * Holds a download progress display: a label and bar for the current file above a label and bar
 * for the running total. addComponents must run before any setter, since it creates the labels and
 * bars the setters use and loads the localized texts. The total advances per file: each
 * setCurrFile adds the previous file's size to the accumulator, so a file's bytes count toward the
 * total only when the next file starts or setProgressDone fills the bar.
 */
package com.i2.ds.install.updater.java;

import java.awt.Color;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

public class ProgressPanel extends JPanel {

	/**
	 * Sum of the sizes of all files already finished.
	 */
	int 		sizeAccumulator			= 0;
	/**
	 * Size of the file now in progress, added to sizeAccumulator on the next setCurrFile.
	 */
	int 		lastSize 				= 0;

	static String 		sPrepareDownLoad = "SD_PrepareDownLoad";
	static String 		sTotalProgress = "SD_TotalProgress";
	static String 		sCachingFile = "SD_CachingFile";
	
	String		sLocalePrepareDownload = "";
	String		sLocaleTotalProgress = "";
	String		sLocaleCachingFile = "";
	
	
	JLabel 			currFileName				= null;
	JProgressBar	progressBar					= null;
	JLabel			totalProgress				= null;
	JProgressBar	totalProgressBar			= null;
	
	public ProgressPanel() {
		super();
		sizeAccumulator	= 0;
		lastSize		= 0;
		setBackground(Color.white);

	}
	
	public void removeComponents() {
		removeAll();
	}
	
	public void addComponents() {
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		// UIManager defaults are global, so these colours also reach progress bars created later
		// elsewhere in the application.
		UIManager.put("ProgressBar.selectionBackground", Color.black);
		UIManager.put("ProgressBar.selectionForeground", Color.black);
		UIManager.put("ProgressBar.foreground", new Color(0x082080));
		
		currFileName = new JLabel();
		currFileName.setHorizontalAlignment(SwingConstants.LEFT);
		currFileName.setFont(UIManager.getFont("Label.font"));
		
		sLocalePrepareDownload=AppLauncherLocale.getLocaleString(sPrepareDownLoad);
		currFileName.setText(sLocalePrepareDownload);
		add(currFileName);
		progressBar = new JProgressBar();
		progressBar.setMinimum(0);
		progressBar.setBorder(new BevelBorder(BevelBorder.LOWERED, Color.white, Color.gray));
		progressBar.setStringPainted(true);
		add(progressBar);
		
		totalProgress = new JLabel();
		totalProgress.setHorizontalAlignment(SwingConstants.LEFT);
		totalProgress.setFont(UIManager.getFont("Label.font"));
		
		sLocaleTotalProgress=AppLauncherLocale.getLocaleString(sTotalProgress);
		totalProgress.setText(sLocaleTotalProgress);
		
		add(totalProgress);
		totalProgressBar = new JProgressBar();
		totalProgressBar.setMinimum(0);
		totalProgressBar.setBorder(new BevelBorder(BevelBorder.LOWERED, Color.white, Color.gray));
		totalProgressBar.setStringPainted(true);
		add(totalProgressBar);
		
		sLocaleCachingFile=AppLauncherLocale.getLocaleString(sCachingFile);
	}
	
	public void setCheck(String str) {
	}
	
	public void setWorking(String str) { 
	}
	
	public void setTotalFileSize(int size) {
		totalProgressBar.setMaximum(size);
	}
	
	public void setPreparing(String str) {
		currFileName.setText(sLocaleCachingFile + str);
	}
	
	public void setCurrFile(String str, int size) {
		currFileName.setText(sLocaleCachingFile + str);
		// With files of 100 and 50 bytes, the first call shows a total of 0 and the second 100;
		// the last 50 is shown only by setProgressDone.
		sizeAccumulator += lastSize;
		totalProgressBar.setValue(sizeAccumulator);
		progressBar.setMaximum(size);
		lastSize = size;
	}
	
	public void setProgressDone() {
		// Leaves just the caching prefix with no file name.
		currFileName.setText(sLocaleCachingFile);
		totalProgressBar.setValue(totalProgressBar.getMaximum());
	}
	
	public void currFileBytes(int nBytes) {
		progressBar.setValue(nBytes);
	}

}
