package com.i2.ds.install.updater.java;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/*
 * Output stream that silently discards everything written to it.
 */
class DummyBufferedOutputStream extends BufferedOutputStream {
	
	/**
	 * No byte ever reaches the wrapped stream, because every write and flush below does nothing.
	 */
	public DummyBufferedOutputStream(OutputStream out) {
		super(out);
	}
	
	public void flush(){}
	
	public void write(int b){}
	
	public void write(byte b[], int off, int len){}
}
