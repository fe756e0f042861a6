/*
 * Collects the items that make up one printed line, each stored in an AjPrnObject together with
 * its line object number and string index. It also tracks the largest ascent and the largest
 * descent-plus-leading among the items, so the line's height is known once every item has been
 * added.
 */
package se.bralavel.ajreport;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.ArrayList;

public class AjPrnLine
{
  /**
   * Read back by position through get, getObjectNo and getStringIndex, in insertion order.
   */
  ArrayList items; //Contains AjPrnObject objects
  double maxAscent;
  double maxDescentLeading;

  public AjPrnLine ()
  {
    items = new ArrayList();
	maxAscent = 0.0d;
	maxDescentLeading = 0.0d;
  }

  /**
   * The text and page-number overloads measure the item's font with the Graphics2D font metrics.
   * Image characters report their own metrics. A tab adds no height, so a line holding only tabs
   * has zero height.
   */
  public void add(Graphics2D g2d,AjText prnText,int lineObjectNo,int strIndex)
  {
	items.add(new AjPrnObject(prnText,lineObjectNo,strIndex));
	FontMetrics fm = g2d.getFontMetrics(prnText.getFont());
	maxAscent = Math.max(maxAscent, fm.getAscent());
	maxDescentLeading = Math.max(maxDescentLeading, fm.getDescent() + fm.getLeading());		
  }

  public void add(Graphics2D g2d,AjTab prnTab,int lineObjectNo)
  {
	items.add(new AjPrnObject(prnTab,lineObjectNo,0));
  }
  
  public void add(Graphics2D g2d,AjPageNo prnPageNo,int lineObjectNo)
  {
	items.add(new AjPrnObject(prnPageNo,lineObjectNo,0));
	FontMetrics fm = g2d.getFontMetrics(prnPageNo.getFont());
	maxAscent = Math.max(maxAscent, fm.getAscent());
	maxDescentLeading = Math.max(maxDescentLeading, fm.getDescent() + fm.getLeading());		
  }

  public void add(Graphics2D g2d,AjImageChar prnImageChar,int lineObjectNo)
  {
	items.add(new AjPrnObject(prnImageChar,lineObjectNo,0));
	maxAscent = Math.max(maxAscent, prnImageChar.getAscent(g2d));
	maxDescentLeading = Math.max(maxDescentLeading, prnImageChar.getDescentLeading(g2d));		
  }
  
  public Object get(int i)
  {
    return ((AjPrnObject)items.get(i)).prnObject;
  }
  
  public int getObjectNo(int i)
  {
    return ((AjPrnObject)items.get(i)).lineObjectNo;	
  }

  public int getStringIndex(int i)
  {
    return ((AjPrnObject)items.get(i)).strIndex;	
  }
  
  public int size()
  {
    return items.size();
  }

  /**
   * Multiplies the tallest ascent plus the tallest descent-and-leading by the argument. For
   * example, an ascent of 10 and a descent-plus-leading of 3, with a factor of 1, gives 13.
   */
  public double getHeightDpi(double defaultTabSpace)
  {
    //Return Dpi i.e. points
	return (maxAscent + maxDescentLeading) * defaultTabSpace;
  }

  public double getAscent()
  {
	return maxAscent;
  }
  
  public double getDescentLeading()
  {
	return maxDescentLeading;
  }
}
