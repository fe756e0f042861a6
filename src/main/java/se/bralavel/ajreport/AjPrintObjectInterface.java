/*
 * Defines what a report element must support for page layout: measuring height, deciding and
 * making vertical splits, keep-with-next, and drawing.
 */
package se.bralavel.ajreport;

import java.awt.Graphics2D;

public interface AjPrintObjectInterface
{

	public double getHeightDpi(Graphics2D g2, double cmVert, double paperWidthCmLessMargin, 
																														int pageNo, int pageBreakAreaHeight);
	public boolean canSplitVert(double pageContentFreeHeight);

	public  AjPrintObjectInterface splitVert(int sizeLeftVertPx);

	public boolean getKeepWithNext();

	public double printToReport(Graphics2D g2, double cmHoriz, double cmVert, 
																									 double paperWidthCmLessMargin,
																										int pageNo, int pageBreakAreaHeight);

}
