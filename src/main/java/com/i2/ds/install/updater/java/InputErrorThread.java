/*
 * Drains an input stream on its own thread into one of the calling AppPreLauncher's two debug
 * logs, chosen by the bPA flag at construction. run loops until end of stream or any exception,
 * then stops silently; close lets another thread shut the stream.
 */
package com.i2.ds.install.updater.java;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

class InputErrorThread extends Thread {
	BufferedInputStream ieBufferStream = null;
	AppPreLauncher jaCaller = null;
	boolean bRunningPA = false;
	
	public InputErrorThread(AppPreLauncher caller, InputStream ieStream, boolean bPA) {
		ieBufferStream = new BufferedInputStream(ieStream);
		jaCaller = caller;
		bRunningPA = bPA;
	}

	public void run() {	
		byte buf[] = new byte[4096];
		int nBytesRead = 0;
		
		try {
		    while (true) {
		    	// Reads at most 4095 bytes, one less than the buffer; -1 means end of stream, so
		    	// the stream is closed and the thread ends.
		    	if ((nBytesRead = ieBufferStream.read(buf, 0, (buf.length - 1))) == -1) {
		    		if (ieBufferStream != null) ieBufferStream.close();
		    		return;
		    	}
		    	
				if (bRunningPA) {
		    		if (jaCaller.debugPPALog != null) jaCaller.debugPPALog.print(new String(buf, 0, nBytesRead));
				}
		    	else {
		    		if (jaCaller.debugLog != null) jaCaller.debugLog.print(new String(buf, 0, nBytesRead));
		    	}
				sleep(5);
		    }
		} catch (Exception e) {}
		
	}
	
	public void close() {
		try {
			if (ieBufferStream != null) ieBufferStream.close();
		} catch (IOException e) {}
	}
}
