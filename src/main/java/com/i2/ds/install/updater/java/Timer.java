/*
 * Daemon thread that sleeps interval milliseconds, then hands itself and the AppLauncher to the
 * listener, repeating until cancel interrupts it.
 */
package com.i2.ds.install.updater.java;

class Timer extends Thread {
	
	private int interval;
	private TimerListener target;
	private AppLauncher caller;
	
	public Timer(int interval, TimerListener target, AppLauncher caller) {
		this.interval = interval;
		this.target = target;
		this.caller = caller;
		setDaemon(true);
	}

	public void cancel()
	{
		interrupt();
	}

	public void run() {

		try {
			while (!Thread.interrupted()) {
				
				Thread.sleep(interval);
				
				target.timerElapsed(this, caller);
			}
		} catch (InterruptedException e) {
		}
	}
	
}
