/*
 * Table-level template; by default width and left margin are 0, background, break-before and
 * keep-with-next are off, and breakBetweenRows is on.
 */
package se.bralavel.ajreport;

import java.awt.Color;

class TableTemplate extends AjBaseTemplate {
  double width;
  boolean useBgColor;
  Color bgColor;
  boolean breakBefore;
  boolean keepWithNext;
  boolean breakBetweenRows;
  double leftMargin;
  String masterPageStyle;

  public TableTemplate(String name) {
    super(name);
    this.width = 0;
    this.useBgColor = false;
    this.breakBefore = false;
    this.keepWithNext = false;
    this.breakBetweenRows = true;
    this.leftMargin = 0;
  }
}
