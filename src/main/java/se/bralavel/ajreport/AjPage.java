package se.bralavel.ajreport;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Responsible for render the header, the footer and the body of a report page.
 */

public class AjPage implements Printable{

  /**
   * Each section holds AjPrintObjectInterface objects that are printed top to bottom in list
   * order.
   */
  private ArrayList header = new ArrayList(); //Header and footer are ordinary list of AjPrintObjects
  private ArrayList body = new ArrayList();
  private ArrayList footer = new ArrayList();
  private boolean useDifferentHeaderFooterOnFirstPage = false;
  private ArrayList headerFirstPage = null;
  private ArrayList footerFirstPage = null;
  private double headerBottomMarginCm = 0.5;
  private double footerTopMarginCm = 0.5;
  private double headerHeightCm = 1.0;
  private double footerHeightCm = 1.0;
  public int pageNo;
  public int noOfPages;

  protected AjReport parentReport;

  public AjPage(AjReport aParentReport) {
    parentReport = aParentReport;
  }

  /**
   *  Prints one page of the report. The three major areas of a page (the header, body
   *  and footer.) are printed in this order.
   *  @param  g       The graphic context on which to print the page.
   *  @param  pf      The format of the page. Defines paper size and orientation, margins etc.
   *  @param  page    The page number (zero-based) to print. IGNORED in this case.
   */
  public int print(Graphics g, PageFormat pf, int page){
    // The page argument is ignored. Page numbers come from pageNo and noOfPages, which setPages
    // fills in.
    Graphics2D g2 = (Graphics2D) g;
    parentReport.initGraphicDevice(g2);
    // Each section translates from this saved transform, so offsets are not added on top of the
    // previous section's offsets.
    AffineTransform origAT = g2.getTransform(); //original transform, restored before each section
    g2.setColor(Color.black);

    //Clip to the whole paper
    g2.setClip(0,0, (int)pf.getWidth(), (int)pf.getHeight());
    parentReport.drawBorders(g2, pf, this);
    //Draw background
    parentReport.background(g, pf, pageNo, noOfPages);

    //Move 0,0 to the origin of the imageable area, which is the header origin.
    g2.translate(AjPaperSize.getDpiFromPt(pf.getImageableX()), AjPaperSize.getDpiFromPt(pf.getImageableY()));

    //Render the header section
    double fromY = 0.0;
    Iterator itt;
    // Each object returns its height and fromY adds it up. Nothing here limits the header to
    // headerHeightCm.
    for (itt = header.iterator(); itt.hasNext();) {
      AjPrintObjectInterface o = (AjPrintObjectInterface)itt.next();
      fromY += o.printToReport(g2, 0, fromY, AjPaperSize.getCmFromPt(pf.getImageableWidth()), pageNo, noOfPages);
    }

    //Render the body section
    g2.setTransform(origAT);
    // The body starts below the reserved header height plus its margin, whatever the header
    // actually printed. Example: 1.0 cm + 0.5 cm = 1.5 cm, about 42.5 units at 72 per inch.
    g2.translate(AjPaperSize.getDpiFromPt(pf.getImageableX()), AjPaperSize.getDpiFromPt(pf.getImageableY()) + getHeaderSizeWithMarginDpi());
    fromY = 0.0;
    for (itt = body.iterator(); itt.hasNext();) {
      AjPrintObjectInterface o = (AjPrintObjectInterface)itt.next();
      fromY += o.printToReport(g2, 0, fromY, AjPaperSize.getCmFromPt(pf.getImageableWidth()), pageNo, noOfPages);
    }

    //Render the footer section
    g2.setTransform(origAT);
    // This places the footer top footerHeightCm above the bottom of the imageable area, because
    // the footer margin is subtracted and then added back. getDpiFromPt rounds to int, while the
    // cm terms stay fractional.
    g2.translate(AjPaperSize.getDpiFromPt(pf.getImageableX()), AjPaperSize.getDpiFromPt(pf.getImageableY() + pf.getImageableHeight()) - getFooterSizeWithMarginDpi() + AjPaperSize.getDpiFromCm(footerTopMarginCm));
    fromY = 0.0;
    for (itt = footer.iterator(); itt.hasNext();) {
      AjPrintObjectInterface o = (AjPrintObjectInterface)itt.next();
      fromY += o.printToReport(g2, 0, fromY, AjPaperSize.getCmFromPt(pf.getImageableWidth()), pageNo, noOfPages);
    }
    // Always reports PAGE_EXISTS. Deciding how many pages exist is left to the caller.
    return Printable.PAGE_EXISTS;
  }

  public double getHeaderBottomMarginCm() {
    return headerBottomMarginCm;
  }

  public double getHeaderBottomMarginDpi() {
    return AjPaperSize.getDpiFromCm(headerBottomMarginCm);
  }

  public void setHeaderBottomMarginCm(double headerBottomMarginCm) {
    this.headerBottomMarginCm = headerBottomMarginCm;
  }

  public double getFooterTopMarginCm() {
    return footerTopMarginCm;
  }

  public double getFooterTopMarginDpi() {
    return AjPaperSize.getDpiFromCm(footerTopMarginCm);
  }

  public void setFooterTopMarginCm(double footerTopMarginCm) {
    this.footerTopMarginCm = footerTopMarginCm;
  }

  public double getHeaderSizeWithMarginDpi(){
    return AjPaperSize.getDpiFromCm(headerHeightCm + headerBottomMarginCm);
  }

  public double getFooterSizeWithMarginDpi(){
    return AjPaperSize.getDpiFromCm(footerHeightCm + footerTopMarginCm);
  }

  public boolean anythingInBody() {
    return body.size() > 0;
  }

  public void setPages(int page, int noOfPages) {
    this.pageNo = page;
    this.noOfPages = noOfPages;
  }

  public boolean getUseDifferentHeaderFooterOnFirstPage() {
    return useDifferentHeaderFooterOnFirstPage;
  }

  public void setUseDifferentHeaderFooterOnFirstPage(boolean useDifferentHeaderFooterOnFirstPage) {
    this.useDifferentHeaderFooterOnFirstPage = useDifferentHeaderFooterOnFirstPage;
    // The first-page lists exist only while the option is on. Turning it off drops their contents,
    // and the getters then return null.
    if(useDifferentHeaderFooterOnFirstPage){
      headerFirstPage = new ArrayList();
      footerFirstPage = new ArrayList();
    } else {
      headerFirstPage = null;
      footerFirstPage = null;
    }
  }

  public ArrayList getHeader() {
    return header;
  }

  public ArrayList getHeaderFirstPage() {
    return headerFirstPage;
  }

  public ArrayList getFooter() {
    return footer;
  }

  public ArrayList getFooterFirstPage() {
    return footerFirstPage;
  }

  public ArrayList getBody() {
    return body;
  }

  public AjReport getParentReport() {
    return parentReport;
  }

  public double getFooterHeightCm() {
    return footerHeightCm;
  }

  public void setFooterHeightCm(double footerHeightCm) {
    this.footerHeightCm = footerHeightCm;
  }

  public double getHeaderHeightCm() {
    return headerHeightCm;
  }

  public void setHeaderHeightCm(double headerHeightCm) {
    this.headerHeightCm = headerHeightCm;
  }

}
