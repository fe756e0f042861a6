/*
 * A report base that subclasses fill by overriding header, footer and body and calling the add
 * methods from inside them. generateOutput builds a PageFormat from the paper size and the
 * centimetre margins, then chooses one of two modes from the outputer. In split mode, a printer
 * job calls print, which captures the Graphics2D, fills a Book of AjPage objects with page-fitted
 * content, numbers the pages, and throws to end the job. Otherwise, one AjPage collects all
 * header, footer and body content. The flags insideHeader, insideFooter, insertInFirstPage and
 * currentDocumentSection decide which list receives each added object. Sub-reports forward every
 * add to their root report.
 */
package se.bralavel.ajreport;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Iterator;

public class AjReport implements Printable
{
  //BORDER SETTINGS

  int borderOffsetFrom = BORDERS_OFFSET_FROM_TEXT;
  /**
   * Holds one of NO_BORDERS through BORDERS_AROUND_ALL_PARTS. drawBorders draws nothing unless
   * borderOffsetFrom is BORDERS_OFFSET_FROM_TEXT.
   */
  int useBordersOn = 0;
  boolean use3DBorders = true;
  /**
   * Indexed by LEFT_LINE, TOP_LINE, RIGHT_LINE and BOTTOM_LINE.
   */
  int borderOffsetTextPt[] = {4,1,4,1}; //Points from text when printed as vector image
  int borderOffsetEdgePt[] = {24,24,24,24};
  public static final int LEFT_LINE = 0;
  public static final int TOP_LINE = 1;
  public static final int RIGHT_LINE = 2;
  public static final int BOTTOM_LINE = 3;
  double borderSizePt = 2;   
  
  
  //PUBLIC CONSTANTS
  
  public static final int BORDER_OFFSET_FORM_PRINTERMARGIN = 0;
  public static final int BORDERS_OFFSET_FROM_TEXT = 1;
  public static final int NO_BORDERS = 0;
  public static final int BORDERS_AROUND_BODY = 1;
  public static final int BORDERS_AROUND_PAGE = 2;
  public static final int BORDERS_AROUND_HEADER_AND_FOOTER = 3;
  public static final int BORDERS_AROUND_ALL_PARTS = 4;

  //PRIVATE VARIABLES
  
  private AjPaperSize paperSize;

  /**
   * The margins are converted to points in generateOutput. Changing them after the PageFormat is
   * built does not affect that output.
   */
  private double marginLeftCm = 2;
  private double marginRightCm = 1.5;
  private double marginTopCm = 1.5;
  private double marginBottomCm = 1.5;  
  /**
   * getDefaultTabSpaceCm returns the root report's value, so this field is ignored while
   * parentReport is set.
   */
  double defaultTabSpaceCm;

  // Header and footer configuration

  private double headerHeightCm;
  private double headerBottomMarginCm;
  
  private double footerHeightCm;
  private double footerTopMarginCm;

  /**
   * When set, every add method and addPageBreak forward to the parent, so all content ends up in
   * the root report's pages.
   */
  AjReport parentReport = null;
  /**
   * Stack of the sub-reports currently running their body. The last entry decides whose header and
   * footer generateNewPage calls.
   */
  ArrayList subReports;  
  
  /**
   * In split mode, body objects flagged keep-with-next wait here until a non-flagged body object
   * arrives or output ends. They are then placed as a group.
   */
  ArrayList keepWithNextList;

  /**
   * Set by generateOutput and read by the add methods. Those methods are therefore usable on a
   * root report only once output has started, from inside header, footer or body.
   */
  AjOutputerInterface outputer; 

  boolean useSubReportHeaderFooter;
  boolean insideHeader;
  boolean insideFooter;
  
  boolean insertInFirstPage;
  
  /**
   * Points of body height used on the current page in split mode. It is reset to zero by
   * generateNewPage.
   */
  double usedPageSpaceDpi;
  /**
   * A pending break in non-split mode. It becomes the hard-break flag of the next paragraph, table
   * or list.
   */
  boolean newPageBeforeNextObject = false;
  
  /**
   * When non-null, all added content goes to this section's page instead of the report page.
   */
  private AjDocumentSection currentDocumentSection = null;

  // Print output
  Graphics2D g2d;
  /**
   * Set in print. Split-mode height measurement passes it to each object's getHeightDpi.
   */
  Book pages;
  Printable page;
  PageFormat pf;

	public void setMarginLeftCm(double marginLeftCm) {
		this.marginLeftCm = marginLeftCm;
	}

	public void setMarginRightCm(double marginRightCm) {
		this.marginRightCm = marginRightCm;
	}

	public void setMarginTopCm(double marginTopCm) {
		this.marginTopCm = marginTopCm;
	}

	public void setMarginBottomCm(double marginBottomCm) {
		this.marginBottomCm = marginBottomCm;
	}

	public void setDefaultTabSpaceCm(double defaultTabSpaceCm) {
		this.defaultTabSpaceCm = defaultTabSpaceCm;
	}
	
	public void setParentReport(AjReport parentReport)
	{
		this.parentReport = parentReport;
	}

	public void setUseBordersOn(int useBordersOn) {
		this.useBordersOn = useBordersOn;
	}	
	
	public AjReport ()
	{
	  paperSize = new AjPaperSize(AjPaperSize.A4);			
	  
	  subReports = new ArrayList();
	  keepWithNextList = new ArrayList();

	  defaultTabSpaceCm = 2;
	}

	public AjPaperSize getPaperSize()
	{
		return paperSize;		
	}
	
	public double getMarginLeftCm()
	{
		return marginLeftCm;
	}	

	public double getMarginTopCm()
	{
		return marginTopCm;
	}

	public double getMarginRightCm()
	{
		return marginRightCm;
	}

	public double getMarginBottomCm()
	{
		return marginBottomCm;
	}

	/**
	 * Walks up the parent chain. For example, a sub-report set to 3 whose root is set to 2 returns
	 * 2.
	 */
	public double getDefaultTabSpaceCm() {
		if (parentReport == null)
			return defaultTabSpaceCm;
		else
			return parentReport.getDefaultTabSpaceCm();
	}

	public int getUseBordersOn()
	{
		return useBordersOn;
	}

	/**
	 * borderType must be LEFT_LINE through BOTTOM_LINE; other values throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getBorderOffsetTextPt(int borderType)
	{
		return borderOffsetTextPt[borderType];
	}

	public int getBorderOffsetEdgePt(int borderType)
	{
		return borderOffsetEdgePt[borderType];
	}
	
	public double getBorderSizePt()
	{
		return borderSizePt;
	}
	
	public void initGraphicDevice(Graphics2D graphics)
	  {
	    graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
	    graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,RenderingHints.VALUE_FRACTIONALMETRICS_ON);
	  }
	
    /**
     * Called by the printer job started in generatePages. For page 0 it captures the graphics
     * context used to measure objects, builds every page into the Book, and then throws, which
     * ends the job; generatePages ignores that exception. Any later page index returns
     * NO_SUCH_PAGE.
     */
    public int print(Graphics pg, PageFormat pf, int pageIndex) throws PrinterException
    {
	    if (pageIndex > 0)
	    	return NO_SUCH_PAGE;
	    else
	    {
	      g2d = (Graphics2D)pg;
	      initGraphicDevice(g2d);

	      generateReportPages();
	      throw new PrinterException(Translator.getString("exception_no_print"));
	    }
    }	
	
	/**
	 * Only a root report places the paragraph. In split mode, a hard break first starts a new
	 * page, then the paragraph is fitted and possibly split. Otherwise, a pending addPageBreak
	 * becomes its hard-break flag unless it already has one, and the paragraph is appended to the
	 * current list.
	 */
	public void addParagraph(AjParagraph par)
	{
		if (parentReport == null) 
		if (outputer.splitReportBeforeOutput()) //Send instruction to page
		{
			if (par.getHardPageBreakBeforeObject())
			{
				generateNewPage();
			}				
			addPrintObjectToActivePage(par);
		}					
		else
		{
			if (!par.getHardPageBreakBeforeObject())
				par.setHardPageBreakBeforeObject(newPageBeforeNextObject);
			
			newPageBeforeNextObject = false;	
			getCurrentInsertionList().add(par);
		}
		else
		parentReport.addParagraph(par);		
	}
	
	/**
	 * Bookmarks skip page fitting and keep-with-next handling in both modes.
	 */
	public void addBookmark(AjBookmark bookmark)
	{
		if (parentReport == null) 
			getCurrentInsertionList().add(bookmark);
		else
			parentReport.addBookmark(bookmark);
	}	
	
	/**
	 * Same routing as addParagraph: a hard break before a page in split mode, and a pending break
	 * passed on to the table otherwise.
	 */
	public void addTable(AjTable tbl)
	{
		if (parentReport == null) 
			if (outputer.splitReportBeforeOutput())
			{
				if (tbl.getHardPageBreakBeforeObject())
				{
					generateNewPage();
				}				
				addPrintObjectToActivePage(tbl);
			}			
			else
			{
				if (!tbl.getHardPageBreakBeforeObject()) 
					tbl.setHardPageBreakBeforeObject(newPageBeforeNextObject);
				
				newPageBeforeNextObject = false;
				getCurrentInsertionList().add(tbl);
			}
			else
			parentReport.addTable(tbl);
	}

	public void addXbrlInfo(String xbrlAttr,boolean startTag)
	{
		if (parentReport == null) 
			getCurrentInsertionList().add(new AjXbrl(xbrlAttr,startTag));
		else
			parentReport.addXbrlInfo(xbrlAttr,startTag);
	}
	
	public void addTableOfContent(AjTableOfContent toc)
	{
		if (parentReport == null) 
			getCurrentInsertionList().add(toc);
		else
			parentReport.addTableOfContent(toc);
	}	
	
	/**
	 * In non-split mode a pending break moves onto the list. In split mode the list goes straight
	 * to page placement without a hard-break check.
	 */
	public void addList(AjList list)
	{
		if (parentReport == null) 
			if (outputer.splitReportBeforeOutput())
				addPrintObjectToActivePage(list);			
			else
			{
				if (!list.getHardPageBreakBeforeObject())
					list.setHardPageBreakBeforeObject(newPageBeforeNextObject);				
				newPageBeforeNextObject = false;
				getCurrentInsertionList().add(list);
			}
		else
		parentReport.addList(list);
	}
	
	/**
	 * An image never takes a pending break, so newPageBeforeNextObject stays set for the next
	 * paragraph, table or list.
	 */
	public void addImage(AjImage image)
	{
		if (parentReport == null) 
			if (outputer.splitReportBeforeOutput())			
			{
				addPrintObjectToActivePage(image);
			}			
			else
				getCurrentInsertionList().add(image);
		else
		parentReport.addImage(image);		
	}
	
	/**
	 * Split mode starts a new page at once. Otherwise it only records a break that the next
	 * paragraph, table or list will carry.
	 */
	public void addPageBreak()
	{
	    if (parentReport != null)
	    	parentReport.addPageBreak();
	    else
	    if (outputer.splitReportBeforeOutput())
	    	generateNewPage();
	    else
	    newPageBeforeNextObject = true;
	}
	
	/**
	 * Clears currentDocumentSection before fetching the insertion list, so a new section is added
	 * to the page body rather than nested in an earlier section. It then runs header(doctype) and
	 * footer(doctype) with the flags set, so their content lands in the new section's header and
	 * footer. Later body content goes to this section until another one is added.
	 */
	public AjDocumentSection addDocumentSection(String doctype) throws Exception
	{
	    if (insideHeader || insideFooter)
	    	throw new Exception("addDocumentSection called inside a header or footer.");
	    else
	    {
	    	currentDocumentSection = null;
	    	ArrayList currentInsertionList = getCurrentInsertionList();
	    	currentDocumentSection = new AjDocumentSection(doctype,this);
	    	if (outputer.splitReportBeforeOutput())
	    		throw new Exception("addDocumentSection not supported when splitReportBeforeOutput is true.");
	    	else
	    	{
				currentInsertionList.add(currentDocumentSection);
				insideHeader = true;
				header(doctype);
				insideHeader = false;
				insideFooter = true;			
				footer(doctype);
				insideFooter = false;
	    	}
	    	return currentDocumentSection;
	    }
	}	
	
	
	/**
	 * Only a root report runs sub-reports. It sets the sub-report's parent so its adds reach this
	 * report, and pushes it on subReports so generateNewPage can use its header and footer. It
	 * runs its body, then pops it. A break comes before the sub-report when
	 * newPageAndNewHeaderFooter is true, or when newPageBefore is true and the current list
	 * already has content. The same flags add a break after it if the list is non-empty.
	 */
	public final void addSubReport(AjReport subReportinst, boolean newPageBefore,boolean newPageAndNewHeaderFooter)
	{
	  
	  if (parentReport == null)
	  {
	    subReportinst.useSubReportHeaderFooter = newPageAndNewHeaderFooter;
	    subReportinst.setParentReport(this);
	    subReports.add(subReportinst);
	    if ((getCurrentInsertionList().size() > 0 && newPageBefore) || newPageAndNewHeaderFooter)
	      addPageBreak();
	    subReportinst.body();
	    subReports.remove(subReports.size()-1);
	      
	      if (getCurrentInsertionList().size() != 0)
	      if (newPageBefore || newPageAndNewHeaderFooter)
	    	addPageBreak();
	  }
	  else
		  parentReport.addSubReport(subReportinst,newPageBefore,newPageAndNewHeaderFooter);
	}

	public void doNotPrintEmptySections(boolean doNotAllowEmptySection)
	{
	}

	public void doNotPrintEmptyLines(boolean doNotAllowEmptyLines)
	{
	}

	public void noPageBreakSection(boolean noPageBreakSection)
	{
	}	

	  /**
	   * The imageable area is the paper minus the margins. For example, a paper 21 cm wide with
	   * margins of 2 cm and 1.5 cm gives 17.5 cm, converted to points. In split mode the Book is
	   * filled through the printer job, and trailing keep-with-next objects are flushed before
	   * output.
	   */
	  public void generateOutput(AjOutputerInterface aOutputer)
	  {
		outputer = aOutputer; 
		  
	    pf = new PageFormat();
	    Paper p = new Paper();
	    p.setSize(paperSize.getWidthDpi(),paperSize.getHeightDpi()); // We can not use devise scale until here        
	      
	    p.setImageableArea(AjPaperSize.getDpiFromCm(marginLeftCm), AjPaperSize.getDpiFromCm(marginTopCm), 
	    		AjPaperSize.getDpiFromCm(paperSize.getWidthCm()-marginLeftCm-marginRightCm), AjPaperSize.getDpiFromCm(paperSize.getHeightCm()-marginTopCm-marginBottomCm));
	    pf.setPaper(p);
	    pf.setOrientation(PageFormat.PORTRAIT);
	    
	    if (outputer.splitReportBeforeOutput()) //Send instruction to page
	    {
	    	pages = new Book();
	    	generatePages();
	    	finishKeepWithNextList(); //last page
	    	outputer.outputReport(pages); 
	    }
	    else
	    {
	    	page = new AjPage(this);
	    	generatePage();
	    	outputer.outputReport(page, pf);
	    }
	  }
	  
	  /**
	   * Overridable; the default false makes generatePage skip the first-page header and footer.
	   */
	  public boolean useDifferentHeaderFooterOnFirstPage()
	  {
		  return false;
	  }

	/**
	 * Override hooks. Content added while they run goes to the header or footer lists chosen by
	 * the flags that the caller sets.
	 */
	public void header(boolean firstPage)
	{
	}
	
	public void header(String aDoctype)
	{
	}	

	public void footer(boolean firstPage)
	{
	}
	
	public void footer(String aDoctype)
	{
	}	
	
	public void body()
	{

	}	

	 public void background(Graphics g, PageFormat pf, int pageIndex, int imageIndex)
	 {

	 }

	  /**
	   * Coordinates are truncated to int before drawing. With use3D, two extra lines are drawn,
	   * offset by edge to the right and down. For x=10, y=10, width=100, height=50 and edge=2,
	   * these are a vertical line from (112,12) to (112,62) and a horizontal line from (12,62) to
	   * (112,62).
	   */
	  void draw3DBox(Graphics2D g2d ,double x,double y,double width,double height,boolean use3D,double edge)
	  {
	    g2d.drawRect((int)x,(int)y,(int)width,(int)height);

	    if (use3D)
	    {
	      g2d.drawLine((int)x + (int)width + (int)edge,(int)y + (int)edge,(int)x + (int)width + (int)edge,(int)y + (int)edge + (int)height);
	      g2d.drawLine((int)x + (int)edge,(int)y + (int)edge + (int)height,(int)x + (int)width + (int)edge,(int)y + (int)edge + (int)height);
	    }

	  }

	  /**
	   * Draws with a stroke as wide as borderSizePt and restores the previous stroke afterwards.
	   * Each box sits outside the imageable area by the text offset plus the stroke width. The
	   * header box is as tall as the header minus its bottom margin, and the footer box as tall as
	   * the footer minus its top margin. The body box spans the page between the header and the
	   * footer.
	   */
	  void drawBorders(Graphics2D g2d,PageFormat pf,AjPage page)
	  {
	    Stroke oldStroke = g2d.getStroke();
	    g2d.setStroke(new BasicStroke((float)borderSizePt));

	          if ((useBordersOn != NO_BORDERS) && (borderOffsetFrom == BORDERS_OFFSET_FROM_TEXT))
	          {

	            if (useBordersOn == BORDERS_AROUND_HEADER_AND_FOOTER || useBordersOn == BORDERS_AROUND_ALL_PARTS)
	            {
	              draw3DBox(g2d,AjPaperSize.getDpiFromPt(pf.getImageableX() - borderOffsetTextPt[LEFT_LINE] - borderSizePt),AjPaperSize.getDpiFromPt(pf.getImageableY() - borderOffsetTextPt[TOP_LINE] - borderSizePt),AjPaperSize.getDpiFromPt(pf.getImageableWidth() + borderOffsetTextPt[LEFT_LINE] + borderOffsetTextPt[RIGHT_LINE] + borderSizePt),page.getHeaderSizeWithMarginDpi() - page.getHeaderBottomMarginDpi() + AjPaperSize.getDpiFromPt(borderOffsetTextPt[TOP_LINE] + borderOffsetTextPt[BOTTOM_LINE] + borderSizePt),use3DBorders,AjPaperSize.getDpiFromPt(borderSizePt));
	              draw3DBox(g2d,AjPaperSize.getDpiFromPt(pf.getImageableX() - borderOffsetTextPt[LEFT_LINE] - borderSizePt),AjPaperSize.getDpiFromPt(pf.getImageableY() + pf.getImageableHeight() - borderOffsetTextPt[TOP_LINE] - borderSizePt) - page.getFooterSizeWithMarginDpi() + page.getFooterTopMarginDpi(),AjPaperSize.getDpiFromPt(pf.getImageableWidth() + borderOffsetTextPt[LEFT_LINE] + borderOffsetTextPt[RIGHT_LINE] + borderSizePt),page.getFooterSizeWithMarginDpi() - page.getFooterTopMarginDpi() + AjPaperSize.getDpiFromPt(borderSizePt + borderOffsetTextPt[TOP_LINE] + borderOffsetTextPt[BOTTOM_LINE]),use3DBorders,AjPaperSize.getDpiFromPt(borderSizePt));
	            }

	            if (useBordersOn == BORDERS_AROUND_PAGE)
	            {
	              draw3DBox(g2d,AjPaperSize.getDpiFromPt(pf.getImageableX() - borderOffsetTextPt[LEFT_LINE] - borderSizePt),AjPaperSize.getDpiFromPt(pf.getImageableY() - borderOffsetTextPt[TOP_LINE] - borderSizePt),AjPaperSize.getDpiFromPt(pf.getImageableWidth() + borderOffsetTextPt[LEFT_LINE] + borderOffsetTextPt[RIGHT_LINE] + borderSizePt),AjPaperSize.getDpiFromPt(pf.getImageableHeight() + borderOffsetTextPt[TOP_LINE] + borderOffsetTextPt[BOTTOM_LINE] + borderSizePt),use3DBorders,AjPaperSize.getDpiFromPt(borderSizePt));
	            }

	            if ((useBordersOn == BORDERS_AROUND_BODY) || (useBordersOn == BORDERS_AROUND_ALL_PARTS))
	            {
	              draw3DBox(g2d,AjPaperSize.getDpiFromPt(pf.getImageableX() - borderOffsetTextPt[LEFT_LINE] - borderSizePt),AjPaperSize.getDpiFromPt(pf.getImageableY() - borderOffsetTextPt[TOP_LINE] - borderSizePt) + page.getHeaderSizeWithMarginDpi(),AjPaperSize.getDpiFromPt(pf.getImageableWidth() + borderOffsetTextPt[LEFT_LINE] + borderOffsetTextPt[RIGHT_LINE] + borderSizePt),AjPaperSize.getDpiFromPt(pf.getImageableHeight() + borderOffsetTextPt[TOP_LINE] + borderOffsetTextPt[BOTTOM_LINE] + borderSizePt) - page.getHeaderSizeWithMarginDpi() - page.getFooterSizeWithMarginDpi(),use3DBorders,AjPaperSize.getDpiFromPt(borderSizePt));
	            }
	          }
	    g2d.setStroke(oldStroke);

	  }

	  /**
	   * In split mode this is the last page in the Book, the page currently being filled.
	   */
	  private AjPage getCurrentPage()
	  {
	    if (outputer.splitReportBeforeOutput())
	    {
	    	return (AjPage)pages.getPrintable(pages.getNumberOfPages()-1);
	    }
	    else
	    	return (AjPage)page;
	  }	
	  
	  /**
	   * A document section takes priority and gives its header, footer or body. Otherwise the
	   * current page's header or footer is used, in its first-page variant when insertInFirstPage
	   * is set, or else the body.
	   */
	  private ArrayList getCurrentInsertionList()
	  {
		if (currentDocumentSection != null)
		{
			if (insideHeader)
				return currentDocumentSection.getPage().getHeader();
			else  //footer
			if (insideFooter)
				return currentDocumentSection.getPage().getFooter();
			else
				return currentDocumentSection.getPage().getBody();
		}
	    if (insideHeader)
	    	if (insertInFirstPage)
	        	return getCurrentPage().getHeaderFirstPage();
	    	else
	        	return getCurrentPage().getHeader();
	    else
	    //footer
	    if (insideFooter)
	    	if (insertInFirstPage)
	            return getCurrentPage().getFooterFirstPage();
	        else
	            return getCurrentPage().getFooter();
	    else
	       return getCurrentPage().getBody();
	  }

	  /**
	   * Body space left, in points: paper height minus top and bottom margins, header and footer
	   * sizes with their margins, and space already used. For example, 842 - 43 - 43 - 50 - 30 -
	   * 400 = 276.
	   */
	  private double leftOfPageDpi()
	  {
	    return paperSize.getHeightDpi() - AjPaperSize.getDpiFromCm(marginTopCm) - AjPaperSize.getDpiFromCm(marginBottomCm) -
	             getCurrentPage().getHeaderSizeWithMarginDpi() - getCurrentPage().getFooterSizeWithMarginDpi()-usedPageSpaceDpi;
	  }
	  
	  private void addPrintObjectToActivePage(AjPrintObjectInterface pIObject)
	  {
		  // Keep-with-next queuing applies only to body objects. Header and footer objects are
		  // placed directly.
		  if (!insideHeader && !insideFooter)
		  {
		      if (pIObject.getKeepWithNext())
		      {
		    	  keepWithNextList.add(pIObject);
		    	  return;
		      }
		      else
		      {
		    	  finishKeepWithNextList();
		      }
		  }
		  
		  // Objects are measured against the imageable width converted to centimetres.
		  double objHeightDpi = pIObject.getHeightDpi(g2d,0,AjPaperSize.getCmFromPt(pf.getImageableWidth()),1,99);
		  
		  // Less than an inch left on the page: start a new page instead of splitting
		  if ((leftOfPageDpi() / 72.0 < 1.0) && objHeightDpi > leftOfPageDpi())
		  {
			  generateNewPage();
			  objHeightDpi = pIObject.getHeightDpi(g2d,0,AjPaperSize.getCmFromPt(pf.getImageableWidth()),1,99);
		  }
		  
		  if (objHeightDpi > leftOfPageDpi()) //Object does not fit
		  {
			// A splittable object is cut to the remaining space, the head is placed, a new page
			// starts, and the loop continues with the rest until it fits. An object that cannot
			// split moves whole to a new page, even if it is taller than that page.
			if (pIObject.canSplitVert(leftOfPageDpi()))
			{
				while (objHeightDpi > leftOfPageDpi())
				{
					AjPrintObjectInterface splitPIObject = pIObject.splitVert((int)leftOfPageDpi());
					objHeightDpi = pIObject.getHeightDpi(g2d,0,AjPaperSize.getCmFromPt(pf.getImageableWidth()),1,99); //to set heightCm in subobjects
					     
			        // No height is added for this head part, because the new page started right
			        // after it resets usedPageSpaceDpi.
			        getCurrentInsertionList().add(pIObject);
			        pIObject = splitPIObject;		        		        	
			        generateNewPage();
			        objHeightDpi = pIObject.getHeightDpi(g2d,0,AjPaperSize.getCmFromPt(pf.getImageableWidth()),1,99);
				}
  
				if (pIObject != null)
				{
					objHeightDpi = pIObject.getHeightDpi(g2d,0,AjPaperSize.getCmFromPt(pf.getImageableWidth()),1,99);	
					getCurrentInsertionList().add(pIObject);
					usedPageSpaceDpi+=objHeightDpi;
				}
			}
			else
			{
				generateNewPage();
				getCurrentInsertionList().add(pIObject);
				usedPageSpaceDpi+=objHeightDpi;
			}
	      }
		  else  //WHOLE OBJECT FITS
		  {
			getCurrentInsertionList().add(pIObject);
			usedPageSpaceDpi+=objHeightDpi;
		  }
		}		  

		/**
		 * Sums each queued object's height at the imageable width.
		 */
		private double keepWithNextListHeightDpi()
		{
			double totalListHeightDpi = 0;
			Iterator<AjPrintObjectInterface> it = keepWithNextList.iterator();
		    while (it.hasNext())
		    {
			    AjPrintObjectInterface pIObject = it.next(); 
		    	totalListHeightDpi+= pIObject.getHeightDpi(g2d,0,AjPaperSize.getCmFromPt(pf.getImageableWidth()),1,99);
		    }
		    return totalListHeightDpi;
		}
		
		/**
		 * If the whole group is taller than the space left, it starts on a new page. Within the
		 * group, any member that still does not fit moves on to a further page. Clearing the list
		 * afterwards keeps objects from being placed twice.
		 */
		private void finishKeepWithNextList()
		{
			if (!keepWithNextList.isEmpty())
			{
				if (keepWithNextListHeightDpi() > leftOfPageDpi())
				{
					generateNewPage();
				}
				
				Iterator<AjPrintObjectInterface> it = keepWithNextList.iterator();
				while (it.hasNext())
				{
					AjPrintObjectInterface pIObject = it.next();
					double objHeightDpi = pIObject.getHeightDpi(g2d,0,AjPaperSize.getCmFromPt(pf.getImageableWidth()),1,99);
					if (objHeightDpi > leftOfPageDpi())
						generateNewPage();
				    
					getCurrentInsertionList().add(pIObject);
					usedPageSpaceDpi+=objHeightDpi;
				}
				keepWithNextList.clear();
			}
		}			

		/**
		 * Uses this report as the Printable. Its print method builds the pages and throws, and
		 * that exception is ignored here.
		 */
		private void generatePages()
		{
	        try {
	          PrinterJob job = PrinterJob.getPrinterJob();
	          job.setPrintable(this);

	           job.print();
	        }
	        catch (PrinterException e) {
	        }
	      }

		/**
		 * The Book's only page counts as the first page. header and footer come from the innermost
		 * sub-report if it asked for its own, otherwise from this report. usedPageSpaceDpi is
		 * zeroed after each of them, so header and footer content placed through
		 * addPrintObjectToActivePage does not reduce the body's space.
		 */
		private void generateNewPage()
		{
			AjReport subReport = null;
			  if (subReports.size() == 0)
				  subReport = null;
			  else
			  subReport = (AjReport)subReports.get(subReports.size()-1);
			  
			  pages.append(new AjPage(this),(PageFormat)pf.clone());
			  boolean isFirstPage = (pages.getNumberOfPages() == 1);  
					  
			  usedPageSpaceDpi=0;  
			  
			  insideHeader = true;
			  
			  insertInFirstPage = false;
		      if ((subReport != null) && subReport.useSubReportHeaderFooter)
					  subReport.header(isFirstPage);
			      else
					  header(isFirstPage);
			  
			  insideHeader = false;
			  usedPageSpaceDpi=0;
			  insideFooter = true;
		      if ((subReport != null) && subReport.useSubReportHeaderFooter)
		    	  subReport.footer(isFirstPage);
			      else
			    	  footer(isFirstPage);
		      insideFooter = false;
		      
			  usedPageSpaceDpi=0;
		}
		
		/**
		 * Runs inside print. After body finishes, each page gets its 1-based index and the total;
		 * for 3 pages these are (1,3), (2,3) and (3,3).
		 */
		private void generateReportPages()
		{
			generateNewPage();
			
		    body();
			
		    //Fixa sidnummer
		  	AjPage ajPage;
		  	for (int i=0;i<pages.getNumberOfPages();i++)
		  	{
		  		ajPage = (AjPage)pages.getPrintable(i);
		  		ajPage.setPages(i+1,pages.getNumberOfPages());
		  	} 
		}		

		/**
		 * Fills the single AjPage. header(false) and footer(false) go to the normal lists. When a
		 * different first page is wanted, header(true) and footer(true) also run with
		 * insertInFirstPage set, so they fill the first-page lists. body then fills the body list.
		 */
		private void generatePage()
		{
		    insideHeader = true;
		    insertInFirstPage = false;
		    header(false);
		    	if (useDifferentHeaderFooterOnFirstPage())
		    	{
		    		getCurrentPage().setUseDifferentHeaderFooterOnFirstPage(true);
		    		insertInFirstPage = true;
		    		header(true);
		    	}
			insideHeader = false;
			insideFooter = true;
			insertInFirstPage = false;
			footer(false);
		    	if (useDifferentHeaderFooterOnFirstPage())
		    	{
		    		insertInFirstPage = true;
		    		footer(true);
		    	}
			
			insideFooter = false;
			body();
		}		

		public double getFooterHeightCm() {
			return footerHeightCm;
		}

		public void setFooterHeightCm(double footerHeightCm) {
			this.footerHeightCm = footerHeightCm;
		}

		public double getFooterTopMarginCm() {
			return footerTopMarginCm;
		}

		public void setFooterTopMarginCm(double footerTopMarginCm) {
			this.footerTopMarginCm = footerTopMarginCm;
		}

		public double getHeaderBottomMarginCm() {
			return headerBottomMarginCm;
		}

		public void setHeaderBottomMarginCm(double headerBottomMarginCm) {
			this.headerBottomMarginCm = headerBottomMarginCm;
		}

		public double getHeaderHeightCm() {
			return headerHeightCm;
		}

		public void setHeaderHeightCm(double headerHeightCm) {
			this.headerHeightCm = headerHeightCm;
		}

		
}
