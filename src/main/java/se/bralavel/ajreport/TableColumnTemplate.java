/*
 * Column template with width, background color and an adjustWidthState of NOTHING or ADD_TO; it
 * starts with width 0, no background and NOTHING.
 */
package se.bralavel.ajreport;

import java.awt.Color;

class TableColumnTemplate extends AjBaseTemplate {
  final public static int NOTHING = 0;
  final public static int ADD_TO = 1;
  double width;
  boolean useBgColor;
  Color bgColor;
  int adjustWidthState;

  public TableColumnTemplate(String name) {
    super(name);
    this.width = 0;
    this.useBgColor = false;
    this.adjustWidthState = NOTHING;
  }
}
