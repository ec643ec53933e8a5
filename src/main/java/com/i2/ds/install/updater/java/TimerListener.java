package com.i2.ds.install.updater.java;

/**
 * Forwards each timer tick to the AppLauncher's timerElapsed method.
 */
class TimerListener implements TimerInterface {

	public void timerElapsed(Timer timer, AppLauncher caller) {
		caller.timerElapsed();
	}

}
