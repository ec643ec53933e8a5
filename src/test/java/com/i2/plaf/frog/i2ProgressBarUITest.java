/*
 * Checks that installing i2LookAndFeel gives new progress bars the i2ProgressBarUI delegate, and
 * that the bar paints as expected. painted() renders a sized bar onto a white offscreen image, and
 * each test samples pixels from it. The look and feel is set before each bar is built, since the
 * bar picks its UI delegate when it is constructed.
 */
package com.i2.plaf.frog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import javax.swing.JProgressBar;
import javax.swing.UIManager;
import org.junit.Test;

public class i2ProgressBarUITest {

	/* The bar, 200 x 20, painted on a white image. */
	private static BufferedImage painted(JProgressBar bar) {
		bar.setSize(200, 20);
		BufferedImage image = new BufferedImage(200, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 200, 20);
		// An explicit clip gives paint code that reads the clip bounds the whole 200 x 20 area.
		g.setClip(0, 0, 200, 20);
		bar.paint(g);
		g.dispose();
		return image;
	}

	@Test
	public void theLookAndFeelPaintsProgressBarsWithTheGradient() throws Exception {
		UIManager.setLookAndFeel(new i2LookAndFeel());
		JProgressBar bar = new JProgressBar(0, 100);
		assertTrue(bar.getUI() instanceof i2ProgressBarUI);
		bar.setValue(50);
		BufferedImage image = painted(bar);
		// With value 50 of 0..100, roughly the left half is filled, so x=40 falls in the fill and
		// x=170 in the unfilled part, which should show the plain background.
		Color filled = new Color(image.getRGB(40, bar.getInsets().top + 12));
		assertTrue("the filled half is blue: " + filled, filled.getBlue() > filled.getRed() + 20);
		assertEquals(bar.getBackground().getRGB(), image.getRGB(170, bar.getInsets().top + 12));
	}

	@Test
	public void anIndeterminateBarShowsItsMovingBox() throws Exception {
		UIManager.setLookAndFeel(new i2LookAndFeel());
		JProgressBar bar = new JProgressBar(0, 100);
		bar.setIndeterminate(true);
		BufferedImage image = painted(bar);
		int nBox = 0;
		for (int x = 0; x < 200; x++) {
			// Only row 10 is scanned, and only exact matches with the foreground count, so a
			// single such pixel passes.
			if (image.getRGB(x, 10) == bar.getForeground().getRGB()) nBox++;
		}
		assertTrue("the box is painted in the bar's foreground", nBox > 0);
	}
}
