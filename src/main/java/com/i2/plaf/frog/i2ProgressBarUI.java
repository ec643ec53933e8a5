/*
 * Paints a Swing progress bar for a custom look and feel: a sunken inset edge, then the filled
 * part, then the optional progress string on top. Indeterminate bars are handed to the base class.
 * Horizontal and vertical bars mirror each other, and each draws discrete cells when cell spacing
 * is nonzero or nothing is filled, otherwise a continuous two-band gradient with shaded start and
 * leading edges. All geometry comes from the bar's insets and the base class's getAmountFull.
 */
package com.i2.plaf.frog;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicProgressBarUI;

public class i2ProgressBarUI extends BasicProgressBarUI
{

	/**
	 * Palette: g1 colours fill the band nearest the top or left, g2 the rest; Min colours shade
	 * the start edge of the fill and Max colours its leading edge.
	 */
	private static Color shadow = new Color(0xc9c9c9);
	private static Color highlight = Color.white;
	private static Color g1Start = new Color(0x96a0d7);
	private static Color g1End = new Color(0xb9c4fc);
	private static Color g2Start = Color.white;
	private static Color g2End = new Color(0x7d87bd);
	private static Color g1StartMin = new Color(0xa4afe7);
	private static Color g1EndMin = new Color(0xd0d7ff);
	private static Color g2StartMin = Color.white;
	private static Color g2EndMin = new Color(0x96a0d7);
	private static Color g1StartMax = new Color(0xd0d7ff);
	private static Color g1EndMax = new Color(0x7d87bd);
	private static Color g1CornersMax = new Color(0x96a0d7);

	/**
	 * Read once when the class loads, so the static value stays fixed for every bar.
	 */
	private static Color borderColor = i2LookAndFeel.getControlShadow();
	
	/**
	 * Each bar gets its own instance because BasicProgressBarUI keeps per-bar state such as the
	 * progressBar field.
	 */
	public static ComponentUI createUI(JComponent c)
	{
		return new i2ProgressBarUI();
	}
	
	/**
	 * Paints the progress bar with a gradient fill
	 * @param g Graphics to be used
	 * @param c Component c 
	 */
	public void paint(Graphics g, JComponent c) {
		
		if (progressBar.isIndeterminate()) {
			paintIndeterminate(g, c);
			return;
		}
		
		BoundedRangeModel model = progressBar.getModel();
		
		int x 	= 0;
		int y 	= 0;
		int w 	= progressBar.getWidth();
		int h 	= progressBar.getHeight();
		
		Insets b = progressBar.getInsets(); // area for border
		// Inner rectangle inside the insets: a 200x20 bar with 2-pixel insets gives (2, 2, 196,
		// 16).
		int barRectX = x + b.left;
		int barRectY = y + b.top;
		int barRectW = w - (b.right + barRectX);
		int barRectH = h - (b.bottom + barRectY);
		
		int cellLength = getCellLength();
		int cellSpacing = getCellSpacing();

		int cellFullCycle = cellLength + cellSpacing;
		// Filled length in pixels along the bar's axis, derived from the model's percent complete
		// and the inner size.
		int amountFull = getAmountFull(b, barRectW, barRectH);
		
		// Sunken edge: highlight on the bottom and right lines, shadow on the top and left.
		if (progressBar.isBorderPainted()) {

			if(progressBar.getOrientation() == JProgressBar.HORIZONTAL) {
				
				int rhs = barRectX;
				if( !i2Utils.isLeftToRight(c) ) {
					rhs += (barRectW - amountFull);
				}
				
				g.setColor(highlight);
				g.drawLine(barRectX, barRectY + barRectH - 1,	barRectX + barRectW - 1, barRectY + barRectH - 1);
				g.drawLine(barRectX + barRectW - 1, barRectY,	barRectX + barRectW - 1, barRectY + barRectH - 1);

				g.setColor(shadow);
				g.drawLine(barRectX, barRectY,					barRectX + barRectW - 1, barRectY);
				g.drawLine(barRectX, barRectY, 					barRectX, barRectY + barRectH - 1);
			}
			else { // VERTICAL
				g.setColor(highlight);
				g.drawLine(barRectX, barRectY + barRectH - 1,	barRectX + barRectW - 1, barRectY + barRectH - 1);
				g.drawLine(barRectX + barRectW - 1, barRectY,	barRectX + barRectW - 1, barRectY + barRectH - 1);
				
				g.setColor(shadow);
				g.drawLine(barRectX, barRectY, 					barRectX, barRectY + barRectH - 1);
				g.drawLine(barRectX, barRectY,					barRectX + barRectW - 1, barRectY);
			}
		}

		Graphics2D g2 = (Graphics2D)g;

		// Only the cell path uses this colour; the gradient path sets its own paints.
		g.setColor(progressBar.getForeground());
		
		if( progressBar.getOrientation() == JProgressBar.HORIZONTAL ) {

			// LTR == left of bar
			int iStart = barRectX;
			boolean bLTR = i2Utils.isLeftToRight(c);
			
			// Right-to-left fills are anchored at the right, starting at barRectX + barRectW -
			// amountFull.
			if( !bLTR ) {
				iStart += (barRectW - amountFull);
			}
			
			// An empty or negative fill also takes this path, where n comes out at most zero and
			// no cell is drawn.
			if( cellSpacing != 0 || amountFull <= 0 ) {

				// Clipping to the inner rectangle keeps a last cell that overshoots amountFull
				// inside the bar; the caller's clip is restored afterwards.
				Rectangle clipRect = g.getClipBounds();		
				g.setClip(barRectX, barRectY, barRectW, barRectH);

				// With cellLength 8, spacing 2 (cycle 10) and amountFull 45, n = ceil(4.5) = 5
				// cells.
				int n=(int)Math.ceil( (double)amountFull/(double)cellFullCycle);
				int iFromLeft = iStart;
				// Right-to-left shifts the run so its last cell ends at the bar's right edge: with
				// the numbers above the start moves by 2 - (50 - 45) = -3, and the fifth cell ends
				// at iStart + 45.
				if( !bLTR )
					iFromLeft += cellSpacing - (n*cellFullCycle-amountFull);
				
				// Testing n-- draws exactly n cells, one cycle apart.
				for (int i=iFromLeft;n-->0;i+=cellFullCycle ) {
					g.fillRect(i, barRectY, cellLength, barRectH);
				}
				
				g.setClip(clipRect);
				
			}
			else {
				// gradient bands: top quarter and the remainder below it
				int x1Max 	= (iStart + amountFull)/2;
				// Top band is a quarter of the inner height: with barRectY 2 and height 16, yMid =
				// 6 and yMaxBot = 18.
				int yMid 	= barRectY + barRectH/4;
				int yMaxBot = barRectY + barRectH;
							
				// Cyclic vertical gradients, g1 over the top band and g2 below, each only
				// amountFull wide; the x value does not change the colour.
				g2.setPaint(new GradientPaint(x1Max, barRectY, g1Start,x1Max,yMid, g1End, true));
				g2.fill(new Rectangle(iStart, barRectY, amountFull, yMid-barRectY));
				
				g2.setPaint(new GradientPaint(x1Max, yMid, g2Start,x1Max,yMaxBot, g2End, true));
				g2.fill(new Rectangle(iStart, yMid, amountFull, yMaxBot-yMid));				
				
				// The one-pixel start column is repainted in the lighter Min colours.
				g2.setPaint(new GradientPaint(iStart,barRectY, g1StartMin,iStart,yMid, g1EndMin));
				g2.fill(new Rectangle(iStart, barRectY, 1, yMid-barRectY));
				
				g2.setPaint(new GradientPaint(iStart,yMid, g2StartMin,iStart,yMaxBot, g2EndMin));
				g2.fill(new Rectangle(iStart, yMid, 1, yMaxBot-yMid));				
					
				// Leading-edge column, inset one pixel top and bottom; its two end pixels are set
				// separately below.
				g2.setPaint(new GradientPaint(iStart+amountFull-1,barRectY+1, 
						g1StartMax,iStart+amountFull-1,yMaxBot-1, g1EndMax));
				g2.fill(new Rectangle(iStart+amountFull-1, barRectY+1, 1, yMaxBot-barRectY-2));
				
				g.setColor(g1CornersMax);
				g.drawLine(iStart+amountFull-1, barRectY, iStart+amountFull-1, barRectY);
				g.drawLine(iStart+amountFull-1, yMaxBot-1, iStart+amountFull-1, yMaxBot-1);
				
				// A borderColor line one pixel past iStart + amountFull closes the high-x end of
				// the fill.
				g.setColor(borderColor);
				g.drawLine(iStart+amountFull, barRectY, iStart+amountFull, yMaxBot-1);
			}
		} else { // VERTICAL
						
			// Vertical fills grow upward, so y1Max is the top of the filled part: height 100 and
			// amountFull 30 give y1Max = barRectY + 70.
			int y1Max 	= barRectY + barRectH - amountFull;
									
			if( cellSpacing != 0 || amountFull <= 0 ) {
				Rectangle clipRect = g.getClipBounds();
				
				g.setClip(barRectX, barRectY, barRectW, barRectH);
				
				int n=(int)Math.ceil( (double)amountFull/(double)cellFullCycle);
				// Same alignment as the right-to-left case: the last cell ends at y1Max +
				// amountFull, the inner bottom edge.
				int iFromTop = y1Max + (cellSpacing - (n*cellFullCycle-amountFull));
					
				for (int i=iFromTop;n-->0;i+=cellFullCycle ) {
					g.fillRect(barRectX, i, barRectW, cellLength);
				}
				
				g.setClip(clipRect);
				
			}
			else {
				// Left band is a quarter of the inner width; x1 only serves as the constant y of
				// these horizontal gradients.
				int x1 		= (y1Max+amountFull)/2;
				int x2 		= barRectX + barRectW/4;
				int xMaxRt = barRectX + barRectW;
				
				g2.setPaint(new GradientPaint(barRectX,x1, g1Start,x2,x1, g1End, true));
				g2.fill(new Rectangle(barRectX, y1Max, x2-barRectX, amountFull));
				
				g2.setPaint(new GradientPaint(x2,x1, g2Start,xMaxRt,x1, g2End, true));
				g2.fill(new Rectangle(x2, y1Max, xMaxRt-x2, amountFull));
				
				
				// The bottom row, where an upward fill starts, gets the lighter Min colours.
				g2.setPaint(new GradientPaint(barRectX,y1Max+amountFull-1, g1StartMin,x2,y1Max+amountFull-1, g1EndMin));
				g2.fill(new Rectangle(barRectX, y1Max+amountFull-1, x2-barRectX, 1));
				
				g2.setPaint(new GradientPaint(x2,y1Max+amountFull-1, g2StartMin,xMaxRt,y1Max+amountFull-1, g2EndMin));
				g2.fill(new Rectangle(x2, y1Max+amountFull-1, xMaxRt-x2, 1));
				
				// The top row is the leading edge, in Max colours inset one pixel at each side,
				// with its corner pixels drawn next.
				g2.setPaint(new GradientPaint(barRectX+1,y1Max, g1StartMax,xMaxRt-1,y1Max, g1EndMax));
				g2.fill(new Rectangle(barRectX+1, y1Max, xMaxRt-barRectX-2, 1));
				
				g.setColor(g1CornersMax);
				g.drawLine(barRectX, y1Max, barRectX, y1Max);
				g.drawLine(xMaxRt-1, y1Max, xMaxRt-1, y1Max);

				// A borderColor line one pixel above the fill marks its leading edge.
				g.setColor(borderColor);
				g.drawLine(barRectX, y1Max-1, xMaxRt-1, y1Max-1);
			}
		}
		
		// Drawn last so the text sits over the fill; amountFull tells the base class where the
		// text overlaps the filled part.
		if (progressBar.isStringPainted()) {
			paintString(g, barRectX, barRectY, barRectW, barRectH,
					amountFull, b);
		}
	}
}
