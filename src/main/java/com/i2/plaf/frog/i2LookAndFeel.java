package com.i2.plaf.frog;

import javax.swing.UIDefaults;
import javax.swing.plaf.metal.MetalLookAndFeel;

/*
 * The i2 look and feel: Metal, with the i2 gradient progress bar.
 * getControlShadow() is MetalLookAndFeel's.
 */
public class i2LookAndFeel extends MetalLookAndFeel
{
	public String getName()
	{
		return "i2";
	}

	public String getID()
	{
		return "i2";
	}

	public String getDescription()
	{
		return "The i2 look and feel";
	}

	protected void initClassDefaults(UIDefaults table)
	{
		super.initClassDefaults(table);
		table.put("ProgressBarUI", "com.i2.plaf.frog.i2ProgressBarUI");
	}
}
