package com.i2.ds.install.updater.java;

/**
 * Callback a Timer invokes each time its interval passes.
 */
interface TimerInterface {

	public void timerElapsed(Timer timer, AppLauncher caller);
}
