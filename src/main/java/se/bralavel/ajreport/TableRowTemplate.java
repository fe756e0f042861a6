/*
 * Row template with an optional background color, off by default.
 */
package se.bralavel.ajreport;

import java.awt.Color;

class TableRowTemplate extends AjBaseTemplate {
  boolean useBgColor;
  Color bgColor;
  public TableRowTemplate(String name) {
    super(name);
    this.useBgColor = false;
  }
}
