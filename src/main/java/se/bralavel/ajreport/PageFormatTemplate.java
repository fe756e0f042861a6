/*
 * Named holder of a page's size, margins and header and footer spacing, all in centimetres. Each
 * value is set one at a time through plain getters and setters with no checks on range or
 * consistency.
 */
package se.bralavel.ajreport;

public class PageFormatTemplate {
  private String name;
  /**
   * Width and height, like the header and footer values, stay at the field default 0 until set.
   */
  private double pageWidthCm;
  private double pageHeightCm;
  private double pageLeftMarginCm;
  private double pageTopMarginCm;
  private double pageRightMarginCm;
  private double pageBottomMarginCm;
  private double headerMinHeightCm;
  private double headerMarginBottomCm;
  private double footerMinHeightCm;
  private double footerMarginTopCm;

  /**
   * The four margins are zeroed explicitly, which matches their field default.
   */
  public PageFormatTemplate(String name) {
    this.name = name;
    this.pageLeftMarginCm = 0d;
    this.pageTopMarginCm = 0d;
    this.pageRightMarginCm = 0d;
    this.pageBottomMarginCm = 0d;
  }
  public String getName() {
    return this.name;
  }

  public double getPageLeftMarginCm() {
    return this.pageLeftMarginCm;
  }
  /**
   * Setters accept any double, including negatives, and nothing ties the margins to the page size.
   */
  public void setPageLeftMarginCm(double cm) {
    this.pageLeftMarginCm = cm;
  }
  public double getPageTopMarginCm() {
    return this.pageTopMarginCm;
  }
  public void setPageTopMarginCm(double cm) {
    this.pageTopMarginCm = cm;
  }
  public double getPageRightMarginCm() {
    return this.pageRightMarginCm;
  }
  public void setPageRightMarginCm(double cm) {
    this.pageRightMarginCm = cm;
  }
  public double getPageBottomMarginCm() {
    return this.pageBottomMarginCm;
  }
  public void setPageBottomMarginCm(double cm) {
    this.pageBottomMarginCm = cm;
  }
  public double getHeaderMinHeightCm() {
    return this.headerMinHeightCm;
  }
  public void setHeaderMinHeightCm(double cm) {
    this.headerMinHeightCm = cm;
  }
  public double getHeaderMarginBottomCm() {
    return this.headerMarginBottomCm;
  }
  public void setHeaderMarginBottomCm(double cm) {
    this.headerMarginBottomCm = cm;
  }
  public double getFooterMinHeightCm() {
    return this.footerMinHeightCm;
  }
  public void setFooterMinHeightCm(double cm) {
    this.footerMinHeightCm = cm;
  }
  public double getFooterMarginTopCm() {
    return this.footerMarginTopCm;
  }
  public void setFooterMarginTopCm(double cm) {
    this.footerMarginTopCm = cm;
  }
  public double getPageHeightCm() {
    return this.pageHeightCm;
  }
  public void setPageHeightCm(double cm) {
    this.pageHeightCm = cm;
  }
  public double getPageWidthCm() {
    return this.pageWidthCm;
  }
  public void setPageWidthCm(double cm) {
    this.pageWidthCm = cm;
  }

}
