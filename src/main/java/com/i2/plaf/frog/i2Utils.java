/*
 * Reports whether a component's orientation runs left to right.
 */
package com.i2.plaf.frog;

import java.awt.Component;

public class i2Utils
{
	public static boolean isLeftToRight(Component c)
	{
		// A null component throws NullPointerException here.
		return c.getComponentOrientation().isLeftToRight();
	}
}
