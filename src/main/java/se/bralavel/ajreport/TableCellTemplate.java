/*
 * Cell styling template holding per-side padding, border width and border color, plus a background
 * color and a vertical justification. Each set*Values method parses the padding and border strings
 * for one side with the same rules, using -1 to mark an absent width.
 */
package se.bralavel.ajreport;

import java.awt.Color;

/**
 * <p>A template to hold information about a table cell.</p>
 */
class TableCellTemplate extends AjBaseTemplate {
  /**
   * Values for verticalJustify.
   */
  public static final int TOP_JUSTIFY = 0;
  public static final int CENTER_JUSTIFY = 1;
  public static final int BOTTOM_JUSTIFY = 2;
  double leftPadPt;
  double leftBorderPt;
  double topPadPt;
  double topBorderPt;
  double rightPadPt;
  double rightBorderPt;
  double bottomPadPt;
  double bottomBorderPt;
  Color leftColor;
  Color topColor;
  Color rightColor;
  Color bottomColor;
  Color bgColor;
  /**
   * Background is off until a caller turns it on.
   */
  boolean useBgColor = false;
  int verticalJustify;

  public TableCellTemplate(String name) {
    super(name);
  }
  /**
   * A null padding gives -1; otherwise XmlToAjReport.getPt converts it to points. A null border
   * gives width -1 with black, and "none" gives width -1 with no color. Any other border is read
   * as width before the first space and color after the last, so "0.05cm solid #000000" yields
   * getPt("0.05cm") and black.
   */
  void setLeftValues(String padding, String border) {
    this.leftPadPt = (padding==null) ? -1 : XmlToAjReport.getPt(padding);
    if (border==null) {
      this.leftBorderPt = (-1);
      this.leftColor = Color.BLACK; //Standard border color
    }
    else if (border.equals("none")) {
      this.leftBorderPt = (-1);
      this.leftColor = null; //No border set
    }
    else {
      //Width first, color last
      this.leftBorderPt = XmlToAjReport.getPt(border.substring(0,border.indexOf(" ")));
      this.leftColor = Color.decode(border.substring(border.lastIndexOf(" ")+1));
    }
  }
  /**
   * Same rules as setLeftValues, for the top side.
   */
  void setTopValues(String padding, String border) {
    this.topPadPt = (padding==null) ? -1 : XmlToAjReport.getPt(padding);
    if (border==null) {
      this.topBorderPt = (-1);
      this.topColor = Color.BLACK; //Standard border color
    }
    else if (border.equals("none")) {
      this.topBorderPt = (-1);
      this.topColor = null; //No border set
    }
    else {
      //Width first, color last
      this.topBorderPt = XmlToAjReport.getPt(border.substring(0,border.indexOf(" ")));
      this.topColor = Color.decode(border.substring(border.lastIndexOf(" ")+1));
    }
  }
  /**
   * Same rules, right side.
   */
  void setRightValues(String padding, String border) {
    this.rightPadPt = (padding==null) ? -1 : XmlToAjReport.getPt(padding);
    if (border==null) {
      this.rightBorderPt = (-1);
      this.rightColor = Color.BLACK; //Standard border color
    }
    else if (border.equals("none")) {
      this.rightBorderPt = (-1);
      this.rightColor = null; //No border set
    }
    else {
      //Width first, color last
      this.rightBorderPt = XmlToAjReport.getPt(border.substring(0,border.indexOf(" ")));
      this.rightColor = Color.decode(border.substring(border.lastIndexOf(" ")+1));
    }
  }
  /**
   * Same rules, bottom side.
   */
  void setBottomValues(String padding, String border) {
    this.bottomPadPt = (padding==null) ? -1 : XmlToAjReport.getPt(padding);
    if (border==null) {
      this.bottomBorderPt = (-1);
      this.bottomColor = Color.BLACK; //Standard border color
    }
    else if (border.equals("none")) {
      this.bottomBorderPt = (-1);
      this.bottomColor = null; //No border set
    }
    else {
      //Width first, color last
      this.bottomBorderPt = XmlToAjReport.getPt(border.substring(0,border.indexOf(" ")));
      this.bottomColor = Color.decode(border.substring(border.lastIndexOf(" ")+1));
    }
  }


}
