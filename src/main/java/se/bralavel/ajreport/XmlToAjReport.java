/*
 * Converts an OpenOffice-style XML document pair, a content DOM and a styles DOM, into an AjReport
 * model of paragraphs, tables, sections, bookmarks and tables of content. The constructor first
 * parses every style table: named styles, the automatic styles of each document, page masters and
 * master pages. It then copies the "Standard" master page geometry onto the report. Callers then
 * call header, footer or body, and each walks one DOM subtree depth-first through
 * checkChildElements and checkElement. The fields p, table, rowData, cellData, toc,
 * paragraphStyleStack and the bookmark maps hold the objects under construction, so one instance
 * walks one section at a time.
 */
package se.bralavel.ajreport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import se.bralavel.reportcompiler.CompilerAddressInterface;
import se.bralavel.reportcompiler.OpenOfficeCompiledDocuments;
import se.bralavel.util.io.ResourceOwnerInterface;

/**
 * One instance serves one compiled document pair; the style lists are built once in the
 * constructor and reused by every later header, footer and body walk.
 */
public class XmlToAjReport
{

	/**
	 * Target model that receives paragraphs, tables, document sections, bookmarks, XBRL markers
	 * and tables of content.
	 */
	AjReport	report;
/**
 * Supplies the content and styles DOM documents, and the file URL used to locate as-char images
 * when no resource owner is set.
 */
OpenOfficeCompiledDocuments	openOfficeCompiledDocs;
	String defaultFieldFormat;
	CompilerAddressInterface addressInterface;
	/**
	 * Paragraph currently being filled; it is set only while getInfoFromParagraphAttributes walks
	 * a paragraph's children and is reset to null after it, so tabs, line breaks, images and
	 * bookmarks outside a paragraph are dropped or cached instead.
	 */
	AjParagraph p;
	/**
	 * Table, row and cell under construction; each is set on entering its element and cleared when
	 * it is finished, and a non-null cellData makes finished paragraphs go into the cell instead
	 * of the report.
	 */
	AjTable table = null;
	AjRowData rowData = null;
	AjCellData cellData = null;
	/**
	 * Most recently opened table of content; the source, entry-template, tab-stop and page-number
	 * elements beneath it configure this object.
	 */
	AjTableOfContent toc = null;
	/**
	 * Incremented once per table-header-columns element of the current table and reset when a new
	 * table starts; a non-zero value makes body rows get 1 instead of 0 as their AjRowData
	 * argument.
	 */
	int tableHeaderRowCount = 0;
	/**
	 * True only while walking table-header-rows or table-header-columns, which routes rows to the
	 * header row list.
	 */
	boolean inTableHeader = false;

	/**
	 * Stack of templates for the text being walked: a paragraph pushes its AjParagraphTemplate and
	 * each nested span pushes its own template, and text output reads it from the top down.
	 */
	Stack	paragraphStyleStack;

	/**
	 * Bookmarks met while no paragraph was open; START entries attach to the next paragraph or, at
	 * the end of a section, to the open paragraph or the report.
	 */
	ArrayList	bookmarkCache = new ArrayList();
	/**
	 * Keys of bookmarks whose start was seen in the current section; a bookmark-end is recorded
	 * only if its key is here, and the map is cleared after each section.
	 */
	HashMap	startBookmarkIds = new HashMap();
	/**
	 * Renaming map from old to new bookmark id; it is non-null only while a
	 * changed-bookmark-section subtree is walked.
	 */
	HashMap	changedBookmarksIds = null;

	/**
	 * Automatic style list searched before the named styles; it points either at the
	 * styles-document list (headers and footers) or the content-document list (body).
	 */
	ArrayList	activeStyleList;
	/**
	 * Named styles of the styles document, used as the fallback for every lookup; its null value
	 * is also the flag that lets generateStyleList build all lists exactly once.
	 */
	ArrayList	styleList;
	/**
	 * Automatic styles declared in the styles document, which headers and footers refer to.
	 */
	ArrayList	automaticStyleListStyles;
	/**
	 * Automatic styles declared in the content document, which the body refers to.
	 */
	ArrayList	automaticStyleListContent;
	/**
	 * Page geometry templates from page-master elements of all parsed style sections; master pages
	 * look them up by name.
	 */
	ArrayList	pageMasterStyles;
	/**
	 * PageContent entries from master-page elements, each holding a page master plus the header
	 * and footer DOM elements to walk later.
	 */
	ArrayList	masterPageStyles;
	
	/**
	 * When set, as-char images are created from this owner instead of from the compiled documents'
	 * file URL.
	 */
	ResourceOwnerInterface	resourceOwner;

	/**
	 * Template from the paragraph default-style; it is the parent for paragraph styles without a
	 * resolvable parent and the template used for text when the style stack holds no paragraph.
	 */
	AjParagraphTemplate defaultParagraphTemplate = null;

	/**
	 * Namespace-aware lookups use the URI fields; table, column and cell style parsing compares
	 * qualified names such as "style:properties" or "fo:break-before" instead, so those branches
	 * depend on the document using these exact prefixes.
	 */
	String	officeNamespacePrefix = "office";
	String	officeNamespaceURI = "http://openoffice.org/2000/office";
	String	styleNamespacePrefix = "style";
	String	styleNamespaceURI = "http://openoffice.org/2000/style";
	String	textNamespacePrefix = "text";
	String	textNamespaceURI = "http://openoffice.org/2000/text";
	String	tableNamespacePrefix = "table";
	String	tableNamespaceURI = "http://openoffice.org/2000/table";
	String	foNamespacePrefix = "fo";
	String	foNamespaceURI = "http://www.w3.org/1999/XSL/Format";
	String	xlinkNamespacePrefix = "xlink";
	String	xlinkNamespaceURI = "http://www.w3.org/1999/xlink";
	String	drawNamespacePrefix = "draw";
	String	drawNamespaceURI = "http://openoffice.org/2000/drawing";
	String	svgNamespacePrefix = "svg";
	String	svgNamespaceURI = "http://www.w3.org/2000/svg";

	/**
	 * All style parsing happens here, so both the styles and content documents of
	 * openOfficeCompiledDocs must be present before construction; an exception is thrown when a
	 * master page names a page master that does not exist.
	 */
	public XmlToAjReport(AjReport report, OpenOfficeCompiledDocuments openOfficeCompiledDocs) throws Exception
	{
		this.report = report;
		this.openOfficeCompiledDocs = openOfficeCompiledDocs;

		paragraphStyleStack = new Stack();

		// styleList must start as null, because generateStyleList only builds the lists when it
		// finds it null.
		styleList = null;
		activeStyleList = null;
		automaticStyleListStyles = null;
		automaticStyleListContent = null;
		resourceOwner = null;

		// Must run before the master page lookup below, because it creates masterPageStyles.
		generateStyleList();
		
		// Read margins from default master page ("Standard")
		PageContent pc = this.FindMasterPageWithName("Standard");
		// Without a master page named "Standard", or without its page format, the report keeps
		// whatever margins and paper size it already had.
		if (pc != null)
		{
			PageFormatTemplate pft = pc.getPageFormatTemplate();
			if (pft != null)
			{
				report.setMarginLeftCm(pft.getPageLeftMarginCm());
				report.setMarginTopCm(pft.getPageTopMarginCm());
				report.setMarginRightCm(pft.getPageRightMarginCm());
				report.setMarginBottomCm(pft.getPageBottomMarginCm());
				report.setHeaderBottomMarginCm(pft.getHeaderMarginBottomCm());
				report.setHeaderHeightCm(pft.getHeaderMinHeightCm());
				report.setFooterHeightCm(pft.getFooterMinHeightCm());
				report.setFooterTopMarginCm(pft.getFooterMarginTopCm());
				// Paper size comes from the page master's page-width and page-height, converted to
				// centimetres by getCm.
				report.getPaperSize().setPaperSize(pft.getPageWidthCm(), pft.getPageHeightCm());
			}
		}
	}

	/**
	 * Linear, case-sensitive search of masterPageStyles; the first entry with the exact name wins
	 * and null is returned when none matches.
	 */
	private PageContent FindMasterPageWithName(String name) throws Exception
	{
		for (PageContent pc : (ArrayList<PageContent>)this.masterPageStyles)
			if (pc.getName().equals(name))
				return pc;

		return null;

	}
	
	/**
	 * Looks up the header element of the named master page and falls back to the "Standard" page
	 * when the name is not found; for example asking for "Landscape" with no such page yields
	 * Standard's header. Returns null when the styles document is missing or neither page exists.
	 */
	private Element getHeaderElement(String pageNo) throws Exception
	{
		if ((openOfficeCompiledDocs != null) && (openOfficeCompiledDocs.getStyles() != null))
		{
			PageContent pc = this.FindMasterPageWithName(pageNo);
			if (pc != null)
				return pc.getHeader();		
			else
			{
				pc = this.FindMasterPageWithName("Standard");
				if (pc != null)
					return pc.getHeader();
				
				return null;
			}
		}
		else
			return null;

	}
	
	
	/**
	 * Same lookup as getHeaderElement but for the footer element, with the same fallback to the
	 * "Standard" master page and the same null results.
	 */
	private Element getFooterElement(String pageNo) throws Exception
	{
		if ((openOfficeCompiledDocs != null) && (openOfficeCompiledDocs.getStyles() != null))
		{
			PageContent pc = this.FindMasterPageWithName(pageNo);
			if (pc != null)
				return pc.getFooter();		
			else
			{
				pc = this.FindMasterPageWithName("Standard");
				if (pc != null)
					return pc.getFooter();
		
				return null;
			}
		}
		else
			return null;

	}

	
	/**
	 * Always walks the "Standard" header, whatever firstPage is.
	 */
	public void header(boolean firstPage) throws Exception
	{
			// firstPage is not used, the Standard header is always used
			Element header = this.getHeaderElement("Standard");
			if (header != null)
			{
				// Header styles are automatic styles of the styles document, so that list must be
				// active during the walk; the content list is restored afterwards so a later body
				// walk finds its own automatic styles.
				activateStyleList(this.automaticStyleListStyles);
				generateReportFromXmlDomTree(header);
				activateStyleList(this.automaticStyleListContent);
			}
		}

	/**
	 * Walks the header of the given master page, or the Standard header when that name is unknown,
	 * with the styles-document automatic list active and the content list restored afterwards.
	 */
	public void header(String masterPageName) throws Exception
	{
			Element header = this.getHeaderElement(masterPageName);
			if (header != null)
			{
				activateStyleList(this.automaticStyleListStyles);
				generateReportFromXmlDomTree(header);
				activateStyleList(this.automaticStyleListContent);
			}
		}

	/**
	 * Always walks the "Standard" footer, whatever firstPage is, switching style lists around the
	 * walk as the header methods do.
	 */
	public void footer(boolean firstPage) throws Exception
	{
		// firstPage is not used, the Standard footer is always used
		Element footer = this.getFooterElement("Standard");
		if (footer != null)
		{
			activateStyleList(this.automaticStyleListStyles);
			generateReportFromXmlDomTree(footer);
			activateStyleList(this.automaticStyleListContent);
		}
	}

	/**
	 * Walks the footer of the given master page, falling back to Standard, with the
	 * styles-document automatic list active during the walk.
	 */
	public void footer(String masterPageName) throws Exception
	{
		Element footer = this.getFooterElement(masterPageName);
		if (footer != null)
		{
			activateStyleList(this.automaticStyleListStyles);
			generateReportFromXmlDomTree(footer);
			activateStyleList(this.automaticStyleListContent);
		}
	}

	/**
	 * Does nothing unless both content and styles documents exist; the body is walked with the
	 * content-document automatic styles active.
	 */
	public void body() throws Exception	{
		if ((openOfficeCompiledDocs != null) && (openOfficeCompiledDocs.getContent() != null) && (openOfficeCompiledDocs.getStyles() != null))
		{
			Element body;
			// FindElement returns null unless exactly one office:body exists, and a null section
			// makes the walk a no-op.
			body = FindElement(openOfficeCompiledDocs.getContent(), officeNamespaceURI,"body");
			activateStyleList(this.automaticStyleListContent);
			generateReportFromXmlDomTree(body);
		}
	}

	/**
	 * Searches all descendants of the document element by namespace URI and local name, and
	 * returns the match only when there is exactly one; zero or two or more matches give null.
	 */
	private Element FindElement(Document document, String specificNamespace, String elementName)
	{
		// Find style element
		Element headerParent = document.getDocumentElement();
		NodeList l = headerParent.getElementsByTagNameNS (specificNamespace, elementName);
		
	    if (l.getLength() == 1)
	        {
	        	return (Element)l.item(0);
	        }
	    else
	    	return null;
	}
	
	/**
	 * Does nothing when the section or the report is null.
	 */
	private void generateReportFromXmlDomTree(Element section) throws Exception
	{
		if ((section != null) && (report != null))
		{
			checkChildElements(section);
			
			//Runs through cached bookmarks and adds the ones tagged after the paragraph.
			for (int i = 0; i < bookmarkCache.size(); i++)
				if (((AjBookmark)bookmarkCache.get(i)).getKind() == AjBookmark.START)
				{
				if (p != null) 
					p.addBookmark((AjBookmark)bookmarkCache.get(i));
				else
					report.addBookmark((AjBookmark)bookmarkCache.get(i));
				}
			// Clearing both collections keeps one section's open bookmarks from matching ends in
			// the next section.
			bookmarkCache.clear();
			startBookmarkIds.clear();
		}
	}

	/**
	 * Converts a length with a cm, mm, inch or pt suffix to centimetres, for example "2.5cm" gives
	 * 2.5 and "10mm" goes through AjPaperSize.getCmFromMm(10). Null, empty or any other unit gives
	 * 0; the number before the suffix is read by Double.parseDouble, which throws
	 * NumberFormatException on malformed text.
	 */
	private double getCm(String cmString)
	{
		if (cmString == null) 
			return 0;
		
		if (cmString.endsWith("cm")) 
			return Double.parseDouble(cmString.substring (0, cmString.length() - 2));
		else if (cmString.endsWith("mm"))
			return AjPaperSize.getCmFromMm(Double.parseDouble(cmString.substring (0, cmString.length() - 2)));
		else if (cmString.endsWith("inch"))
			return AjPaperSize.getCmFromInch(Double.parseDouble(cmString.substring (0, cmString.length() - 4)));
		else if (cmString.endsWith("pt"))
			return AjPaperSize.getCmFromPt(Double.parseDouble(cmString.substring (0, cmString.length() - 2)));

		return 0;
	}

	/**
	 * Same suffix handling as getCm but the result is in points; "12pt" returns 12 directly, the
	 * other units go through the AjPaperSize converters, and unknown units or null give 0.
	 */
	static double getPt(String ptString)
	{
		if (ptString == null) 
			return 0;
		
		if (ptString.endsWith("cm")) 
			return AjPaperSize.getPtFromCm(Double.parseDouble(ptString.substring (0, ptString.length() - 2)));
		else if (ptString.endsWith("mm"))
			return AjPaperSize.getPtFromMm(Double.parseDouble(ptString.substring (0, ptString.length() - 2)));
		else if (ptString.endsWith("inch"))
			return AjPaperSize.getPtFromInch(Double.parseDouble(ptString.substring (0, ptString.length() - 4)));
		else if (ptString.endsWith("pt"))
			return Double.parseDouble(ptString.substring (0, ptString.length() - 2));

		return 0;
	}
	
	/**
	 * Only affects images met in walks that start after this call.
	 */
	public void setResourceOwner(ResourceOwnerInterface resourceOwner)
	{
		this.resourceOwner = resourceOwner;
	}

	/**
	 * Visits every child node in document order, text nodes included; the mutual recursion with
	 * checkElement produces the depth-first walk.
	 */
	private void checkChildElements(Element parent) throws Exception
	{
		NodeList l = parent.getChildNodes();
		for (int i = 0; i < l.getLength(); i++)
		{
			checkElement(l.item(i));
		}
	}

	/**
	 * Dispatches first on DOM node type and then on the element's local name; apart from tab-stop,
	 * names are matched without checking the namespace, and an element whose name is not listed is
	 * skipped together with its whole subtree.
	 */
	private void checkElement(Node obj) throws Exception
	{
		if (obj instanceof Text)
		{
			// Text is only emitted when the style stack is non-empty, so whitespace between block
			// elements outside any paragraph or span is dropped.
			generateTextInCurrentObject(((Text)obj).getData());
		}
		else
		if (obj instanceof EntityReference)
		{
			checkEntity((EntityReference)obj);
		}
		else
		if (obj instanceof Element)
		{
			Element e = (Element)obj;
			if (e.getLocalName().equals("p"))
			{
				// Builds a whole paragraph, including its spans and inline elements, before
				// returning.
				getInfoFromParagraphAttributes(e);
			}
			else
				if (e.getLocalName().equals("tab-stop"))
				{
					// Only the text-namespace tab-stop is an inline tab; style-namespace tab stops
					// in paragraph properties are read by generateParagraphStyles instead.
					if ((e.getNamespaceURI() != null) && (e.getNamespaceURI().equals(textNamespaceURI)))
					{
						if (p != null) 
							p.addTab();
					}
				}
				else
					if (e.getLocalName().equals("line-break"))
						{
							// A line break outside an open paragraph is dropped.
							if (p != null) 
								p.addNewLine();
						}
					else
						if (e.getLocalName().equals("table"))
						{
							// The table's style is looked up in the active automatic list first,
							// then in the named styles.
							TableTemplate tt = (TableTemplate)findFormatStyle(e.getAttributeNS(tableNamespaceURI, "style-name"));

							// Add a new DocumentSection if the table has a master page, and take over
							// the page format of that master page
							if (tt.masterPageStyle != null && !tt.masterPageStyle.equals(""))
							{
								AjDocumentSection ds = report.addDocumentSection(tt.masterPageStyle);
								PageContent pc = FindMasterPageWithName(tt.masterPageStyle);
								PageFormatTemplate pft = pc.getPageFormatTemplate();
								if ((ds != null) && (pft != null))
								{
									ds.getPage().setHeaderBottomMarginCm(pft.getHeaderMarginBottomCm());
									ds.getPage().setFooterTopMarginCm(pft.getFooterMarginTopCm());
									ds.getPage().setHeaderHeightCm(pft.getHeaderMinHeightCm());
									ds.getPage().setFooterHeightCm(pft.getFooterMinHeightCm());
									ds.setPageBottomMarginCm(pft.getPageBottomMarginCm());
									ds.setPageLeftMarginCm(pft.getPageLeftMarginCm());
									ds.setPageRightMarginCm(pft.getPageRightMarginCm());
									ds.setPageTopMarginCm(pft.getPageTopMarginCm());
									ds.setPageHeightCm(pft.getPageHeightCm());
									ds.setPageWidthCm(pft.getPageWidthCm());
								}
							}

							// The header column count is per table, and the table field must be
							// set before the children are walked because column and row branches
							// add to it.
							tableHeaderRowCount = 0;
							table = new AjTable();
							table.setHardPageBreakBeforeObject(tt.breakBefore);
							table.setKeepWithNext(tt.keepWithNext);
							table.setBreakBetweenRows(tt.breakBetweenRows );
							table.setLeftMargin(tt.leftMargin);
							table.setMasterPageStyle(tt.masterPageStyle);
							table.setTotalWidth(tt.width);

							// Walks columns, header rows and rows, which fill the table through
							// the shared table, rowData and cellData fields.
							checkChildElements(e);

							// With a master page, add an empty paragraph after the table
							if ((tt.masterPageStyle != null) && (!tt.masterPageStyle.equals("")))
							{
								// The nominal template is Normal, so lets use it.
								AjParagraphTemplate pt = (AjParagraphTemplate)findFormatStyle("Normal");
								if (pt != null)
									report.addParagraph(new AjParagraph(report,pt));
							}
							
							// The finished table goes together with the report to
							// SplitTableOnHardPagebreak; clearing the field afterwards ends this
							// table's scope for later elements.
							table.SplitTableOnHardPagebreak(report);
							table = null;
						}
						else
							if (e.getLocalName().equals("page-number"))
							{
									// "%P" marks the current page number, while page-count below
									// uses "%T" for the page total.
									p.addPageNo("%P");
							}
							else
								if (e.getLocalName().equals("page-count"))
								{
										p.addPageNo("%T");
								}
					else
						if (e.getLocalName().equals("span"))
						{
							// Pushes the span's template for the duration of its children.
							getInfoFromSpanAttributes(e);
						}
						else
							if (e.getLocalName().equals("image"))
							{
								// Width and height come from the svg attributes via getCm, so a
								// missing size becomes 0.
								String anchorType = e.getAttributeNS(textNamespaceURI, "anchor-type");
								double width = getCm(e.getAttributeNS(svgNamespaceURI, "width"));
								double height = getCm(e.getAttributeNS(svgNamespaceURI, "height"));
								if (anchorType != null)
								{
									String URL = e.getAttributeNS(xlinkNamespaceURI, "href");
									// An href starting with "#" is stored without the hash.
									if ((URL != null) && (URL.startsWith("#")))
										URL = URL.substring(1);
								// Only as-char images are inserted, into the open paragraph with
								// their goal size in cm; page, char, frame and paragraph anchors
								// are ignored.
								if ((anchorType.equals("as-char")))
								{ 
									AjImageChar aic;
									if (this.resourceOwner != null)
										p.addImageChar(aic = new AjImageChar(URL, this.resourceOwner));
									else
										p.addImageChar(aic = new AjImageChar(openOfficeCompiledDocs.getFileUrl(), URL));
									aic.goalWidthCM = width;
									aic.goalHeightCM = height;
								}
								else
									if ((anchorType.equals("page")) || (anchorType.equals("char")) || (anchorType.equals("frame")) || (anchorType.equals("paragraph")))
									{
										// Not supported
									}
								}
							}
							else			
								if (e.getLocalName().equals("table-column-group"))
								{
									// Column groups only group; their column children are handled
									// by the table-column branch.
									checkChildElements(e);
								}
								else
									if (e.getLocalName().equals("table-header-columns"))
									{
										// Header columns open their own row definition while
										// inTableHeader is set, and each one increments
										// tableHeaderRowCount.
										inTableHeader = true;
										table.addRowDefinition();
										checkChildElements(e);
										tableHeaderRowCount++;
										inTableHeader = false;
									}
								else
									if (e.getLocalName().equals("table-columns"))
									{
										// Each table-columns element opens a new row definition
										// for the column definitions beneath it.
										table.addRowDefinition();
										checkChildElements(e);
									}
								else
									if (e.getLocalName().equals("table-column"))
									{
										// number-columns-repeated defaults to 1; for example "3"
										// adds three column definitions with the same width and
										// width-adjust state.
										int repeat;
										String repeatString = e.getAttributeNS(tableNamespaceURI, "number-columns-repeated" );
										if (repeatString.equals(""))
											repeat = 1;
										else
											repeat = Integer.parseInt(repeatString);
							
										TableColumnTemplate tct = (TableColumnTemplate)findFormatStyle(e.getAttributeNS (tableNamespaceURI, "style-name"));
										// Columns placed directly under the table, with no columns
										// wrapper, first get a row definition created for them
										// here.
										if (table.getRowColumnsDefinition().size() == 0)
											table.addRowDefinition();

										for (int i = 1; i <= repeat; i++)
										{
											table.addColumnDefinition(new AjCellDefinition(tct.width, tct.adjustWidthState));
										}

										checkChildElements(e);
									}
								else
									if (e.getLocalName().equals("table-row-group"))
									{
										checkChildElements(e);
									}
								else
									if (e.getLocalName().equals("table-header-rows"))
									{
										// Rows inside header-rows go to the header list; the flag
										// is reset once the subtree is done.
										inTableHeader = true;
										checkChildElements(e);
										inTableHeader = false;
									}
								else
									if (e.getLocalName().equals("table-rows"))
									{
										checkChildElements(e);
									}
								else
									if (e.getLocalName().equals("table-row"))
									{
										// The argument is 0 for header rows and for body rows of a
										// table without header columns, and 1 for body rows
										// otherwise; for example, one table-header-columns element
										// makes every later body row get 1.
										rowData = new AjRowData(inTableHeader? 0 : (tableHeaderRowCount > 0)? 1 : 0);
										// The page break flag comes from a non-namespaced pb
										// attribute equal to "on".
										rowData.setPagebreak(((e.hasAttribute("pb")) && (e.getAttribute("pb").equals("on"))));
										checkChildElements(e);
										// The row is filled by its cell children before being
										// filed as a header or a body row.
										if (inTableHeader)
											table.addHeaderRowData(rowData);
										else
											table.addBodyRowData(rowData);
										rowData = null;
									}
								else				
									if (e.getLocalName().equals("covered-table-cell"))
									{
										// A covered cell is a placeholder under a spanned
										// neighbour; paragraphs inside it still go into this cell
										// data.
										cellData = new AjCellData(true);
										checkChildElements(e);
										rowData.addCellData (cellData);
										cellData = null;
									}
								else
									if (e.getLocalName().equals("table-cell"))
									{
										// number-columns-spanned defaults to 1 when absent.
										int span;
										String spanString = e.getAttributeNS(tableNamespaceURI, "number-columns-spanned" );
										if (!spanString.equals(""))
											span = Integer.parseInt(spanString);
										else
											span = 1;
										cellData  = new AjCellData(span);
										// Children are walked before the style is applied, so the
										// cell's paragraphs are added first.
										checkChildElements(e);

										// For each side the code treats -1 as absent: the line is
										// on only when the border width is not -1 and the padding
										// is on only when the padding is not -1, for example a
										// left border of 0.5 pt gives a 0.5 pt line and -1 leaves
										// it off.
										TableCellTemplate tct = (TableCellTemplate)findFormatStyle(e.getAttributeNS(tableNamespaceURI, "style-name" ));
										
										AjCellFormat cf = new AjCellFormat();
										cf.setVerticalJustify(tct.verticalJustify);

										cf.setLineOn(AjCellFormat.LEFT_LINE,tct.leftBorderPt != -1);
										cf.setLineWidthPt(AjCellFormat.LEFT_LINE,tct.leftBorderPt);
										cf.setPadOn(AjCellFormat.LEFT_LINE,tct.leftPadPt != -1);
										cf.setPadPt(AjCellFormat.LEFT_LINE,tct.leftPadPt);

										cf.setLineOn(AjCellFormat.TOP_LINE,tct.topBorderPt != -1);
										cf.setLineWidthPt(AjCellFormat.TOP_LINE,tct.topBorderPt);
										cf.setPadOn(AjCellFormat.TOP_LINE,tct.topPadPt != -1);
										cf.setPadPt(AjCellFormat.TOP_LINE,tct.topPadPt);

										cf.setLineOn(AjCellFormat.RIGHT_LINE,tct.rightBorderPt != -1);
										cf.setLineWidthPt(AjCellFormat.RIGHT_LINE,tct.rightBorderPt);
										cf.setPadOn(AjCellFormat.RIGHT_LINE,tct.rightPadPt != -1);
										cf.setPadPt(AjCellFormat.RIGHT_LINE,tct.rightPadPt);

										cf.setLineOn(AjCellFormat.BOTTOM_LINE,tct.bottomBorderPt != -1);
										cf.setLineWidthPt(AjCellFormat.BOTTOM_LINE,tct.bottomBorderPt);
										cf.setPadOn(AjCellFormat.BOTTOM_LINE,tct.bottomPadPt != -1);
										cf.setPadPt(AjCellFormat.BOTTOM_LINE,tct.bottomPadPt);

										cellData.setCellFormat(cf);

										// The cell is appended to the row being built by the
										// enclosing table-row branch.
										rowData.addCellData (cellData);
										cellData = null;
									}
								else
									if (e.getLocalName().equals("changed-bookmark-section"))
									{
										// The renaming map exists only for this subtree, so
										// bookmarks outside it keep their names.
										changedBookmarksIds = new HashMap();
										checkChildElements(e);
										changedBookmarksIds = null;
									}
								else
									if (e.getLocalName().equals("changed-bookmark-list"))
									{
										// Children are read as elements carrying non-namespaced
										// from and to attributes; a repeated from value overwrites
										// the earlier mapping.
										for (int i = 0; i < e.getChildNodes().getLength(); i++)
										{
											Element changedBookmark = (Element)e.getChildNodes().item(i);
											changedBookmarksIds.put(changedBookmark.getAttribute("from"),changedBookmark.getAttribute("to"));
										}
									}
								else
									if (e.getLocalName().equals("bookmark-start"))
									{
										// The name is renamed first, so the start, the end and
										// startBookmarkIds all use the same changed key.
										String key = CheckForChangedBookmarkId(e.getAttributeNS(textNamespaceURI, "name" ));
										if (p != null) 
											p.addBookmark(new AjBookmark(key, AjBookmark.START));
										else
											bookmarkCache.add(new AjBookmark(key, AjBookmark.START));
										// Records that the start was seen, so the matching end is
										// accepted later in this section.
										startBookmarkIds.put(key, key);
									}
								else
									if (e.getLocalName().equals("bookmark-end"))
									{
										// An end is kept only when its start was seen in this
										// section, and the key is removed on use, so a second end
										// with the same name is dropped.
										String key = CheckForChangedBookmarkId(e.getAttributeNS(textNamespaceURI, "name" ));
										if (startBookmarkIds.get(key) != null)
										{
											startBookmarkIds.remove(key);
											if (p != null) 
												p.addBookmark(new AjBookmark(key, AjBookmark.END));
											else
												bookmarkCache.add(new AjBookmark(key, AjBookmark.END));
										}
									}
								else
									if (e.getLocalName().equals("table-of-content"))
									{
										// The table of content is added to the report before its
										// children configure it.
										toc = new AjTableOfContent();
										report.addTableOfContent(toc);
										checkChildElements(e);
									}
								else
									if (e.getLocalName().equals("table-of-content-source"))
									{
										// outline-level must be an integer, otherwise parseInt
										// throws; page numbers stay off until an
										// index-entry-page-number element turns them on.
										toc.levels = Integer.parseInt(e.getAttributeNS(textNamespaceURI, "outline-level" ));
										toc.showPageNumbers = false;
							
										// Source styles are used when either use-source-styles or
										// use-index-source-styles is "true".
										toc.useSourceStyles = e.getAttributeNS (textNamespaceURI, "use-source-styles" ).equals("true") ||  
												 e.getAttributeNS(textNamespaceURI, "use-index-source-styles" ).equals("true"); 
										toc.useIndexMarks = e.getAttributeNS(textNamespaceURI, "use-index-marks" ).equals("true");
										checkChildElements(e);
							
									}
								else
									if (e.getLocalName().equals("table-of-content-entry-template"))
									{
										// Entry templates are looked up only among named styles;
										// for example a missing "Contents 1" is registered under
										// that name with the Normal template.
										String styleName = e.getAttributeNS(textNamespaceURI, "style-name" );

										if (styleName.length() == 0)
											styleName = "Normal";

										AjBaseTemplate bt = findFormatStyleInList(styleList, styleName);
										if (bt == null)
											bt = findFormatStyleInList(styleList, "Normal");
										if (bt != null)
											toc.addFormatStyle(Integer.parseInt(e.getAttributeNS(textNamespaceURI, "outline-level" )),styleName,bt);
										checkChildElements(e);
									}
								else
									if (e.getLocalName().equals("index-entry-tab-stop"))
									{
										// Page numbers align right only for type "right", and the
										// tab leader is shown only when leader-char is ".".
										toc.rightAlignPageNumbers = e.getAttributeNS (styleNamespaceURI, "type" ).equals("right");
										toc.showTabLeader = e.getAttributeNS(styleNamespaceURI, "leader-char" ).equals(".");
									}
								else
									if (e.getLocalName().equals("index-entry-page-number"))
									{
										toc.showPageNumbers = true;
									}
								else
									if (e.getLocalName().equals("index-source-styles"))
									{
										checkChildElements(e);
									}
								else
									if (e.getLocalName().equals("index-source-style"))
									{
										// This local p is the enclosing DOM element, not the
										// paragraph field; its outline-level gives the level of
										// the build style.
										Element p = (Element)e.getParentNode();
										toc.addBuildStyle(Integer.parseInt(p.getAttributeNS(textNamespaceURI, "outline-level" )),e.getAttributeNS (textNamespaceURI, "style-name" ));
									}
								else
									if (e.getLocalName().equals("toc-mark"))
									{
										// Adds an index field carrying the string-value text and
										// integer outline level to the open paragraph.
										p.addTOCIndexField(e.getAttributeNS(textNamespaceURI, "string-value" ),Integer.parseInt(e.getAttributeNS(textNamespaceURI, "outline-level" )));
									}
									else
									if (e.getLocalName().equals("xbrl"))
									{
										// Needs a non-namespaced attr attribute; the start and end
										// markers bracket whatever the children add, on the open
										// paragraph or else on the report, and without attr the
										// element and its children are skipped.
										if  (e.hasAttribute("attr"))
										{
											if (p != null) 
											{
												p.addXbrlInfo(e.getAttribute("attr"), true);
												this.checkChildElements(e);
												p.addXbrlInfo(e.getAttribute("attr"), false);
											}
											else
											{
												report.addXbrlInfo(e.getAttribute("attr"), true);
												this.checkChildElements(e);
												report.addXbrlInfo(e.getAttribute("attr"), false);
											}
										}
									}

		}
		else
			{
				// This element will not be used
			}
	}

	/**
	 * Outside a changed-bookmark-section the name is returned unchanged. With a map of "17" to
	 * "42", "Note_17" becomes "Note_42" (only the part after the first underscore is looked up and
	 * the prefix is kept) and "17" becomes "42"; names with an underscore never get a whole-name
	 * lookup.
	 */
	private String CheckForChangedBookmarkId(String bookmarkName)

	{
		// There is not necessary an ID in changedBookmarksIds, There are oftenly ID's
		// that are just embedding, Rubrik, Tabell1
		if (changedBookmarksIds != null)
		{
			int sepIndex = bookmarkName.indexOf('_');
			if (sepIndex != -1)
			{
				String idPart = bookmarkName.substring(sepIndex + 1);
				String changedId = (String)changedBookmarksIds.get(idPart);
				if (changedId != null)
					return bookmarkName.substring(0, sepIndex + 1) + changedId;
			}
			else
			{
				String changedId = (String)changedBookmarksIds.get(bookmarkName);
				if (changedId != null)
					return changedId;
			}
		}
		return bookmarkName;
	}

	/**
	 * Reads font settings from the properties child by attribute local name, whatever the
	 * namespace, and writes them into ft; paragraph templates are passed here too, so they get
	 * both paragraph and font settings.
	 */
	private void generateTextStyles(Element styleParent, AjFontTemplate ft)
	{
		Element e;

		NodeList l = styleParent.getChildNodes();
		for (int i = 0; i < l.getLength(); i++)
		{
			e = (Element)l.item(i);

			if (e.getLocalName().equals("properties"))
			{
				NamedNodeMap map = e.getAttributes();
				for (int attrCounter = 0; attrCounter < map.getLength(); attrCounter++)
				{
					Attr attr = (Attr)map.item(attrCounter);

					String localName = attr.getLocalName();
					// font-style-name is what sets the font name here.
					if (localName.equals("font-style-name"))
						 ft.setFontName(attr.getValue());
					else 
						if (localName.equals("font-family-generic"))
							ft.setGenericFontFamily(attr.getValue());
						else 
							if (localName.equals("font-pitch"))
								; // Fixed or Variable ?
							else 
								if (localName.equals("font-size"))
								{
									// Only a "pt" suffix is stripped and the value is rounded to a
									// whole number, for example "10.5pt" becomes 11.
									String fontSize = attr.getValue();
									if (fontSize.endsWith("pt")) 
										fontSize = fontSize.substring(0, fontSize.length()-2);
									 ft.setFontSize((int)Math.round(Double.parseDouble(fontSize)));
								}
								else
									if (localName.equals("font-weight"))
									{
										 // Bold is set only for the exact value "bold"; any other
										 // weight clears it, and italic below follows the same
										 // rule.
										 ft.setAttributes((attr.getValue().equals("bold")), AjFontTemplate.ATTRIBUTE_BOLD);
									}
									else
										if (localName.equals("font-style"))
										{
											 ft.setAttributes((attr.getValue().equals("italic")), AjFontTemplate.ATTRIBUTE_ITALIC);
										}
												else
													if (localName.equals("text-underline"))
													{
														// "none" clears underlining; single, double and
														// dotted choose that style, and any other value
														// falls back to single.
														if (attr.getValue().equals("none"))
														{
															ft.setAttributes(false, AjFontTemplate.ATTRIBUTE_UNDERLINED);
														}
														else 
															if (attr.getValue().equals("single"))
															{
																ft.setFontUnderlined(AjFontTemplate.UNDERLINED_SINGLE);
																ft.setAttributes(true, AjFontTemplate.ATTRIBUTE_UNDERLINED);
															}
																	else
																		if (attr.getValue().equals("double"))
																		{
																			 ft.setFontUnderlined(AjFontTemplate.UNDERLINED_DOUBLE);
																			 ft.setAttributes(true, AjFontTemplate.ATTRIBUTE_UNDERLINED);
																		}
																				else 
																					if (attr.getValue().equals("dotted"))
																					{
																						ft.setFontUnderlined(AjFontTemplate.UNDERLINED_DOT);
																						ft.setAttributes(true, AjFontTemplate.ATTRIBUTE_UNDERLINED);
																					}
																							else
																							{
																								 ft.setFontUnderlined(AjFontTemplate.UNDERLINED_SINGLE);
																								 ft.setAttributes(true, AjFontTemplate.ATTRIBUTE_UNDERLINED);
																							}
													}
														else
															if (localName.equals("text-crossing-out"))
															{ 
																// Any value other than "none" sets strikethrough.
																ft.setAttributes(!attr.getValue().equals("none"), AjFontTemplate.ATTRIBUTE_STRIKETHROUGH);
															}
														else
															if (localName.equals("text-position"))
															{
																// Only the exact values "sub" and "super" set a
																// flag; anything else, such as a percentage pair,
																// clears both.
																if (attr.getValue().equals("sub"))	
																	ft.setAttributes(true, AjFontTemplate.ATTRIBUTE_SUBSCRIPT);
																else
																	if (attr.getValue().equals("super"))	
																		ft.setAttributes(true, AjFontTemplate.ATTRIBUTE_SUPERSCRIPT);
																else
																	ft.setAttributes(false, AjFontTemplate.ATTRIBUTE_SUBSCRIPT | AjFontTemplate.ATTRIBUTE_SUPERSCRIPT);
															}
																else
																	if (localName.equals("color") || localName.equals("text-background-color"))
																	{ 
																		// Colours are not handled
																	}
			}
		}
	}
	}
		
	/**
	 * Applies paragraph properties and nested tab stops to pt. Indents are collected first and
	 * written together only when text-indent or margin-left appeared; for example margin-left
	 * "1cm" alone sets left indent 1 and special indent 0, while a style with neither keeps the
	 * inherited indents.
	 */
	private void generateParagraphStyles(Element styleParent, AjParagraphTemplate pt)
	{
        double leftIndent = 0;
        double spaceWidth = 0;
        boolean hasIndent = false;

		Element e;

		NodeList l = styleParent.getChildNodes();
		for (int i = 0; i < l.getLength(); i++)
			if (l.item(i) instanceof Element)
			{
				e = (Element)l.item(i);
				if (e.getLocalName().equals("properties"))
				{
					NamedNodeMap map = e.getAttributes();
					for (int attrCounter = 0; attrCounter < map.getLength(); attrCounter++)
					{
						Attr attr = (Attr)map.item(attrCounter);

						String localName = attr.getLocalName();
						// Alignment values are compared without case; other values leave the
						// inherited alignment.
						if (localName.equals("text-align"))
						{
							if (attr.getNodeValue().equalsIgnoreCase("start"))
								pt.setJustify(AjParagraphTemplate.LEFT_JUSTIFY);
							else
								if (attr.getNodeValue().equalsIgnoreCase("end"))
									pt.setJustify(AjParagraphTemplate.RIGHT_JUSTIFY);
								else
									if (attr.getNodeValue().equalsIgnoreCase("center"))
										pt.setJustify(AjParagraphTemplate.CENTER_JUSTIFY);
									else
										if (attr.getNodeValue().equalsIgnoreCase("justify"))
											pt.setJustify(AjParagraphTemplate.MARGINS_JUSTIFY);
						}
						else 
							if (localName.equals("text-indent"))
							{
								spaceWidth = getCm(attr.getValue()); 
								hasIndent = true;
							}
							else 
								if (localName.equals("margin-left"))
								{
									leftIndent = getCm(attr.getValue());
									hasIndent = true;
								}
							else 
								if (localName.equals("margin-right"))
									pt.setIndentRightCm(getCm(attr.getValue()));
								else 
									if (localName.equals("margin-top"))
										pt.setSpaceAbovePt(AjPaperSize.getPtFromCm(getCm(attr.getValue())));
									else 
										if (localName.equals("margin-bottom"))
											pt.setSpaceUnderPt(AjPaperSize.getPtFromCm(getCm(attr.getValue())));
										else 
											if (localName.equals("line-height"))
											{
												// A percentage becomes a proportional factor, for
												// example "150%" gives 1.5; a cm value becomes an
												// exact spacing in points, and other units are
												// ignored.
												if (attr.getValue().indexOf("%") >  -1)
												{	
													pt.setRowSpace(Integer.parseInt(attr.getValue().substring(0, attr.getValue().length() - 1)) / 100.0);
													pt.setUseExactRowSpace(false);
												}
												else if (attr.getValue().indexOf("cm") >  -1)
												{	
													pt.setRowSpace(AjPaperSize.getPtFromCm(getCm(attr.getValue())));
													pt.setUseExactRowSpace(true);
												}
											}
											else
												if (localName.equals("break-before"))
												{
													// Only "page" sets the flag; other values leave the
													// inherited setting.
													if (attr.getValue().equals("page"))
														pt.setHardPageBreakBeforeObject(AjParagraphTemplate.SET_ON);
												}
												else
													if (localName.equals("break-after"))
													{
														// Page break after is not handled
													}
														else 
															if (localName.equals("keep-with-next"))
															{
																if (attr.getValue().equals("true"))
																{
																	pt.setKeepWithNext(AjParagraphTemplate.SET_ON);		
																}
															}
															else 
																if (localName.equals("break-inside") && attr.getValue().equals("avoid"))
																{
																	pt.setKeepTogether(AjParagraphTemplate.SET_ON);		
																}
					}

					// Tab stops sit inside the properties element; each tab-stop's type maps to a
					// tab kind with left as the default, "char" becomes a decimal tab, and the
					// position is converted to cm.
					NodeList l2 = e.getChildNodes();
					for (int i2 = 0; i2 < l2.getLength(); i2++)
					{
						Node n = l2.item(i2);
						if (n instanceof Element)
						{
							e = (Element)n;
							if (e.getLocalName().equals("tab-stops"))
							{
								NodeList l3 = e.getChildNodes();
								for (int i3 = 0; i3 < l3.getLength(); i3++)
								{
									Node n2 = l3.item(i3);
									if (n2 instanceof Element)
									{
										e = (Element)n2;
										if (e.getLocalName().equals("tab-stop"))
										{
									          String sType = e.getAttributeNS(styleNamespaceURI, "type");
									          int tabType = AjTabDefinition.LEFT_TAB;

									          if (sType.equals("left"))
									          	tabType = AjTabDefinition.LEFT_TAB;
									          else if (sType.equals("right"))
									          	tabType = AjTabDefinition.RIGHT_TAB;
									          else if (sType.equals("center"))
									          	tabType = AjTabDefinition.CENTER_TAB;
									          else if (sType.equals("char"))
									          	tabType = AjTabDefinition.DEC_TAB;

											pt.setTabDefinition(tabType,getCm(e.getAttributeNS(styleNamespaceURI, "position")));
										}
									}
								}
							}
						}
					}
					
				}
			}

		if (hasIndent)
		{
			 pt.setIndentLeftCm(leftIndent);
			 pt.setIndentSpecialCm(spaceWidth);
		}
		
		// Always set, including the empty string when the style names no master page;
		// getInfoFromParagraphAttributes relies on that empty string to skip opening a section.
		pt.setMasterPageStyle(styleParent.getAttributeNS(styleNamespaceURI, "master-page-name"));
	}
	
	/**
	 * Reads the table's master page name and its properties by qualified names; break-before and
	 * keep-with-next can only be switched on here, never off.
	 */
	private void generateTableStyles(Element styleParent, TableTemplate tt)
	{
		tt.masterPageStyle = styleParent.getAttributeNS(styleNamespaceURI, "master-page-name");

		Element e;
		NodeList l = styleParent.getChildNodes();
		for (int i = 0; i < l.getLength(); i++)
			{
			e = (Element)l.item(i);
			if (e.getNodeName().equals("style:properties"))
				{
				NamedNodeMap map = e.getAttributes();
				for (int attrCounter = 0; attrCounter < map.getLength(); attrCounter++)
				{
					Attr attr = (Attr)map.item(attrCounter);
					if (attr.getName().equals("fo:break-before"))
					{
						if (attr.getValue().equals("page"))
							tt.breakBefore = true;
					}
				else
					if (attr.getName().equals("fo:keep-with-next"))
					{
						if (attr.getValue().equals("true"))
							tt.keepWithNext = true;
					}
				else
					if (attr.getName().equals("style:width"))
						tt.width = getCm(attr.getValue());
				else 
					if (attr.getName().equals("fo:margin-left"))
						tt.leftMargin = getCm(attr.getValue());
				else
					if (attr.getName().equals("style:may-break-between-rows"))
						tt.breakBetweenRows = attr.getValue().equals("true");
				}
			}
		}
	}

	/**
	 * Row styles carry no settings; a row's page break comes only from its pb attribute.
	 */
	private void generateTableRowStyles(Element styleParent, TableRowTemplate tt)
	{
		// No row properties are used
	}
		

		/**
		 * Column width comes from style:column-width; the njab:aws value "add-to" selects the
		 * ADD_TO width-adjust state, and anything else leaves the template's default.
		 */
		private void generateTableColumnStyles(Element styleParent, TableColumnTemplate tcs)
		{
			Element e;

			NodeList l = styleParent.getChildNodes();
			for (int i = 0; i < l.getLength(); i++)
			{
				e = (Element)l.item(i);
				if (e.getNodeName().equals("style:properties"))
				{

					NamedNodeMap map = e.getAttributes();
					for (int attrCounter = 0; attrCounter < map.getLength(); attrCounter++)
					{
						Attr attr = (Attr)map.item(attrCounter);
						if (attr.getName().equals("style:column-width"))
							tcs.width = getCm(attr.getValue());
						else 
							if (attr.getName().equals("njab:aws") && attr.getValue().equals("add-to"))
								tcs.adjustWidthState = TableColumnTemplate.ADD_TO;
					}
				}
			}
		}

		/**
		 * The shorthand padding and border attributes take precedence over per-side ones, giving
		 * four cases; for example padding "0.1cm" with no border gives each side 0.1cm padding
		 * plus its own border-left, border-top and similar value, possibly empty.
		 */
		private void generateTableCellStyles(Element styleParent, TableCellTemplate tcs)
		{
			Element e;

			NodeList l = styleParent.getChildNodes();
			for (int i = 0; i < l.getLength(); i++)
				if (l.item(i) instanceof Element)
				{
					e = (Element)l.item(i);
					if (e.getLocalName().equals("properties"))
					{
						String padding = e.getAttributeNS(foNamespaceURI, "padding");
			    	    if (padding.equals("")) padding = null;
			    	    String allBorder = e.getAttributeNS(foNamespaceURI, "border");
			    	    if (allBorder.equals("")) allBorder = null;
			    	    
						if ((padding != null) && (allBorder != null))	
						{
							tcs.setLeftValues(padding, allBorder);	
							tcs.setTopValues(padding, allBorder);	
							tcs.setRightValues(padding, allBorder);
							tcs.setBottomValues(padding, allBorder);							
						}
						else if (padding != null) 
						{
							tcs.setLeftValues(padding, e.getAttributeNS(foNamespaceURI, "border-left"));
							tcs.setTopValues(padding, e.getAttributeNS(foNamespaceURI, "border-top"));
							tcs.setRightValues(padding, e.getAttributeNS(foNamespaceURI, "border-right"));
							tcs.setBottomValues(padding, e.getAttributeNS(foNamespaceURI, "border-bottom"));
						}
						else if (allBorder != null) 
						{
							tcs.setLeftValues(e.getAttributeNS(foNamespaceURI, "padding-left"), allBorder);	
							tcs.setTopValues(e.getAttributeNS(foNamespaceURI, "padding-top"), allBorder);	
							tcs.setRightValues(e.getAttributeNS(foNamespaceURI, "padding-right"), allBorder);
							tcs.setBottomValues(e.getAttributeNS(foNamespaceURI, "padding-bottom"), allBorder);	
						}
						else
						{
							tcs.setLeftValues(e.getAttributeNS(foNamespaceURI, "padding-left"), e.getAttributeNS(foNamespaceURI, "border-left"));		
							tcs.setTopValues(e.getAttributeNS(foNamespaceURI, "padding-top"), e.getAttributeNS(foNamespaceURI, "border-top"));		
							tcs.setRightValues(e.getAttributeNS(foNamespaceURI, "padding-right"), e.getAttributeNS(foNamespaceURI, "border-right"));	
							tcs.setBottomValues(e.getAttributeNS(foNamespaceURI, "padding-bottom"), e.getAttributeNS(foNamespaceURI, "border-bottom"));		
						}
						
						// Read by qualified name: "middle" centres and "bottom" aligns to the
						// bottom, and anything else, including absent, aligns to the top.
						String verticalAlign = e.getAttribute("style:vertical-align");
			
						if (verticalAlign.equals("middle"))
							tcs.verticalJustify = TableCellTemplate.CENTER_JUSTIFY;
						else if (verticalAlign.equals("bottom"))
							tcs.verticalJustify = TableCellTemplate.BOTTOM_JUSTIFY;
						else
							tcs.verticalJustify = TableCellTemplate.TOP_JUSTIFY;
						
					}
				}
		}
	
		/**
		 * Page margins and size come from the properties child; missing attributes become 0
		 * through getCm. Header and footer heights come from the first style properties element
		 * inside header-style and footer-style, so a page master without them keeps the template's
		 * defaults.
		 */
		private void generatePageMasterStyles(Element styleParent, PageFormatTemplate pt)
		{
			Element e;
			
			NodeList l = styleParent.getChildNodes();

			for (int i = 0; i < l.getLength(); i++)
				if (l.item(i) instanceof Element)
				{
					e = (Element)l.item(i);
					if (e.getLocalName().equals("properties"))
				{
					pt.setPageLeftMarginCm(getCm(e.getAttributeNS(foNamespaceURI, "margin-left")));
					pt.setPageTopMarginCm(getCm(e.getAttributeNS(foNamespaceURI, "margin-top")));
					pt.setPageRightMarginCm(getCm(e.getAttributeNS(foNamespaceURI, "margin-right")));
					pt.setPageBottomMarginCm(getCm(e.getAttributeNS(foNamespaceURI, "margin-bottom")));
					pt.setPageHeightCm(getCm(e.getAttributeNS(foNamespaceURI, "page-height")));
					pt.setPageWidthCm(getCm(e.getAttributeNS(foNamespaceURI, "page-width")));
				}
					else
						if (e.getLocalName().equals("header-style"))
						{
							NodeList l2 = e.getElementsByTagNameNS(styleNamespaceURI, "properties");
							if (l2.getLength() > 0)
							{
								Element e2 = (Element)l2.item(0);
								pt.setHeaderMinHeightCm(getCm(e2.getAttributeNS(foNamespaceURI, "min-height")));
								pt.setHeaderMarginBottomCm(getCm(e2.getAttributeNS(foNamespaceURI, "margin-bottom")));
							}
						}
						else
							if (e.getLocalName().equals("footer-style"))
							{
								NodeList l2 = e.getElementsByTagNameNS(styleNamespaceURI, "properties");
								if (l2.getLength() > 0)
								{
									Element e2 = (Element)l2.item(0);
									pt.setFooterMinHeightCm(getCm(e2.getAttributeNS(foNamespaceURI, "min-height")));
									pt.setFooterMarginTopCm(getCm(e2.getAttributeNS(foNamespaceURI, "margin-top")));
								}
							}
			}
		}

		/**
		 * Unlike FindMasterPageWithName this throws when nothing matches, which aborts
		 * construction when a master page references an unknown page master.
		 */
		private PageFormatTemplate FindPageMasterTemplate(String name) throws Exception
		{
			for (PageFormatTemplate pft : (ArrayList<PageFormatTemplate>)this.pageMasterStyles)
				if (pft.getName().equals(name))
					return pft;

			throw new Exception(Translator.getString("exception_can_not_find_page_master") + " " + name);
		}
		
		/**
		 * Each style-namespace master-page becomes a PageContent with its name, page master,
		 * header and footer; the header and footer are kept as DOM elements and walked only when
		 * header or footer is called. Left-page variants are ignored.
		 */
		private void generatePageContent(Element styleParent, ArrayList pageStyleList) throws Exception
		{
			NodeList l = styleParent.getChildNodes();
			for (int i = 0; i < l.getLength(); i++)
				{
				if (l.item(i) instanceof Element)
				{
					Element e = (Element)l.item(i);
					if ((e.getLocalName().equals("master-page")) && (e.getNamespaceURI() != null) && (e.getNamespaceURI().equals(styleNamespaceURI)))
					{
						PageContent pageContent = new PageContent(e.getAttributeNS(styleNamespaceURI, "name"));
						pageContent.setPageFormatTemplate(FindPageMasterTemplate(e.getAttributeNS(styleNamespaceURI, "page-master-name")));
						
						NodeList l2 = e.getChildNodes();
						for (int i2 = 0; i2 < l2.getLength(); i2++) 
						{
							if (l2.item(i2) instanceof Element) 
							{
								Element e2 = (Element)l2.item(i2);
								if (e2.getLocalName().equals("header"))
									pageContent.setHeader(e2);
								else if (e2.getLocalName().equals("header-left")) 
								{
									// Left headers are not used
								} 
								else if (e2.getLocalName().equals("footer")) 
									pageContent.setFooter(e2);
								else if (e2.getLocalName().equals("footer-left")) {
									// Left footers are not used
								} 
							}
						}

						pageStyleList.add(pageContent);
					}
				}
			}
		}

		/**
		 * The activeStyleList parameter is the list new templates go into, while parent lookups
		 * through findFormatStyle use the field of the same name plus the named styles; a parent
		 * must therefore be parsed earlier or be a named style.
		 */
		private void generateStyleListPart(Element stylesHeaderParent, ArrayList activeStyleList, ArrayList pageMasterStyles)throws Exception
		{
			Element e;
			
			NodeList l = stylesHeaderParent.getChildNodes();
			
			for (int i = 0; i < l.getLength(); i++)
			{
				e = (Element)l.item(i);
				// The family and name read below are namespace-aware, so a style element from
				// another namespace yields empty strings and matches no family.
				if (e.getLocalName().equals("style")) // No Namespace check now, se below parsing 'family' and 'name'
				{
					String family = e.getAttributeNS(styleNamespaceURI, "family");
					String name = e.getAttributeNS(styleNamespaceURI, "name");
					String parentStyle = null;
					if (e.hasAttributeNS(styleNamespaceURI, "parent-style-name"))
						parentStyle = e.getAttributeNS(styleNamespaceURI, "parent-style-name");

					// With no parent-style-name attribute the name is null and the lookup returns
					// null.
					AjBaseTemplate pt = findFormatStyle(parentStyle);

					if (family.equalsIgnoreCase("paragraph"))
					{
						// Paragraph styles without a resolvable parent inherit the default
						// paragraph template, which is available only if the default-style was
						// parsed first.
						if (pt == null)
							pt = defaultParagraphTemplate;

						// Paragraph properties and text properties are both applied to the same
						// new template.
						AjParagraphTemplate newPt = new AjParagraphTemplate((AjParagraphTemplate)pt,name);
						this.generateParagraphStyles(e, newPt);
						generateTextStyles(e, newPt);
						activeStyleList.add(newPt);
					}
					else if (family.equalsIgnoreCase("text"))
					{
						AjFontTemplate ft = new AjFontTemplate((AjFontTemplate)pt,name);
						generateTextStyles (e, ft);
						activeStyleList.add (ft);
					}
					else if (family.equalsIgnoreCase("table"))
					{
						TableTemplate tt = new TableTemplate(name);
						generateTableStyles(e, tt);
						activeStyleList.add (tt);
					}
					else if (family.equalsIgnoreCase("table-row"))
					{
						TableRowTemplate tt = new TableRowTemplate(name);
						generateTableRowStyles (e, tt);
						activeStyleList.add (tt);
					}
					else if (family.equalsIgnoreCase("table-column"))
					{
						TableColumnTemplate tct = new TableColumnTemplate(name);
						generateTableColumnStyles(e, tct);
						activeStyleList.add (tct);
					}
					else if (family.equalsIgnoreCase("table-cell"))
					{
						TableCellTemplate tct = new TableCellTemplate(name);
						generateTableCellStyles(e, tct);
						activeStyleList.add (tct);
					}
				}
				else 
				if (e.getLocalName().equals("default-style"))
				{
					String family = e.getAttributeNS(styleNamespaceURI, "family");
					String name = e.getAttributeNS(styleNamespaceURI, "name");
					// A default style with no name is registered as "Default".
					if ((name == null) || (name.equals("")))
						name = "Default";

					// The parent name comes from the first child node's parent-style-name
					// attribute; an empty or unknown name gives a null parent.
					AjBaseTemplate pt = findFormatStyle(((Element)e.getChildNodes().item(0)).getAttributeNS(styleNamespaceURI, "parent-style-name"));

					// Only the paragraph family of default-style is handled.
					if (family.equalsIgnoreCase("paragraph"))
					{
						defaultParagraphTemplate = new AjParagraphTemplate((AjParagraphTemplate)pt,name);
						this.generateParagraphStyles(e, defaultParagraphTemplate);
						generateTextStyles(e, defaultParagraphTemplate);
						activeStyleList.add(defaultParagraphTemplate);
					}
				}
				else
					if (e.getLocalName().equals("page-master"))
					{
						// All three parse passes append page masters to the same shared list.
						PageFormatTemplate pt = new PageFormatTemplate(e.getAttributeNS(styleNamespaceURI, "name"));
						this.generatePageMasterStyles(e, pt);
						pageMasterStyles.add(pt);
					}
			}
		}

		private ArrayList getActiveStyleList()
		{
			return this.activeStyleList;
		}

		/**
		 * Switches which automatic list findFormatStyle searches first; header and footer swap it
		 * around their walks.
		 */
		private void activateStyleList(ArrayList activeStyleList)
		{
			this.activeStyleList = activeStyleList;
		}

		/**
		 * Builds every list once. Named styles go into styleList, styles-document automatic styles
		 * into their list, then the content automatic list is made active so content styles
		 * resolve parents there first, and master pages are parsed last because they need all page
		 * masters.
		 */
		private void generateStyleList() throws Exception
		{
			if (this.styleList == null)
			{
				this.styleList = new ArrayList();
				automaticStyleListStyles = new ArrayList();
				automaticStyleListContent = new ArrayList();
				pageMasterStyles = new ArrayList();
				masterPageStyles = new ArrayList();

				// The styles-document automatic list is still empty here, so parents of named
				// styles resolve only among named styles parsed before them.
				activateStyleList(this.automaticStyleListStyles);

				// Find all named style elements
				Element stylesHeaderParent = FindElement(openOfficeCompiledDocs.getStyles(), this.officeNamespaceURI, "styles");

				
				generateStyleListPart(stylesHeaderParent, styleList,pageMasterStyles);

				// Find automatic style elements of the styles document
				Element automaticStylesOfStyles = FindElement(openOfficeCompiledDocs.getStyles(), this.officeNamespaceURI, "automatic-styles");
				generateStyleListPart(automaticStylesOfStyles, automaticStyleListStyles,pageMasterStyles);

				// Content automatic styles may refer to earlier content automatic styles, so this
				// list must be active while they are parsed.
				activateStyleList(this.automaticStyleListContent);
				// Find automatic style elements of the content document
				Element automaticStyle = FindElement(openOfficeCompiledDocs.getContent(), this.officeNamespaceURI, "automatic-styles");
				generateStyleListPart(automaticStyle, automaticStyleListContent,pageMasterStyles);

				// Left active after construction; body switches to the content list itself.
				activateStyleList(this.automaticStyleListStyles);
				// Find master pages
				Element masterStylesContainer = FindElement(openOfficeCompiledDocs.getStyles(), officeNamespaceURI, "master-styles");
				// Must follow the three passes above, because FindPageMasterTemplate throws when a
				// page master is not yet in the list.
				generatePageContent(masterStylesContainer, masterPageStyles);

			}
		}

		/**
		 * Returns the first template whose name matches exactly, case-sensitively; a null name, a
		 * null list or no match gives null.
		 */
		private AjBaseTemplate findFormatStyleInList(ArrayList list, String name) throws Exception
		{
			if ((name != null) && (list != null))
			{
				for (AjBaseTemplate bt :(ArrayList<AjBaseTemplate>)list)
				{
					if (bt.getName().equals(name))
						return bt;
				}
			}
			return null;
		}
		
		/**
		 * The active automatic list is searched first, so an automatic style shadows a named style
		 * of the same name; for example "P1" is found among the automatic styles while "Normal"
		 * falls through to styleList.
		 */
		private AjBaseTemplate findFormatStyle(String name) throws Exception
		{
			AjBaseTemplate bt = findFormatStyleInList(getActiveStyleList(), name);
			if (bt != null) return bt;
			
			return findFormatStyleInList(styleList, name);
		}

		private void getInfoFromSpanAttributes(Element spanElement) throws Exception
		{
			
			String styleName = spanElement.getAttributeNS(textNamespaceURI, "style-name");
			// The pop after the children restores the enclosing style, so nested spans stack and
			// unwind in order.
			paragraphStyleStack.push(findFormatStyle(styleName));

			checkChildElements(spanElement);

			paragraphStyleStack.pop();
			
		}

		/**
		 * Builds one paragraph: resolves its template, opens a document section when the template
		 * names a master page, drains cached start bookmarks, walks the children with the template
		 * pushed, then files the paragraph in the current cell or in the report.
		 */
		private void getInfoFromParagraphAttributes(Element pElement)
				throws Exception
		{
			String styleName = pElement.getAttributeNS(textNamespaceURI, "style-name");
			
			AjParagraphTemplate pt = (AjParagraphTemplate)findFormatStyle(styleName);
			
			// The section copies margins, page size and header and footer spacing from the master
			// page's page format, as the table branch does.
			if (!pt.getMasterPageStyle().equals(""))
			{
				AjDocumentSection ds = report.addDocumentSection(pt.getMasterPageStyle());
				PageContent pc = FindMasterPageWithName(pt.getMasterPageStyle());
				PageFormatTemplate pft = pc.getPageFormatTemplate();
				if ((ds != null) && (pft != null))
				{

					ds.getPage().setHeaderBottomMarginCm(pft.getHeaderMarginBottomCm());
					ds.getPage().setFooterTopMarginCm(pft.getFooterMarginTopCm());
					ds.getPage().setHeaderHeightCm(pft.getHeaderMinHeightCm());
					ds.getPage().setFooterHeightCm(pft.getFooterMinHeightCm());

					ds.setPageBottomMarginCm(pft.getPageBottomMarginCm());
					ds.setPageLeftMarginCm(pft.getPageLeftMarginCm());
					ds.setPageRightMarginCm(pft.getPageRightMarginCm());
					ds.setPageTopMarginCm(pft.getPageTopMarginCm());
					ds.setPageHeightCm(pft.getPageHeightCm());
					ds.setPageWidthCm(pft.getPageWidthCm());
				}
			}
			
			// p is assigned before the children are walked so inline elements and text land in
			// this paragraph.
			p = new AjParagraph(report, pt);
			
			if (!bookmarkCache.isEmpty())
			{
				// Only START bookmarks move into the paragraph; END entries cached before it are
				// dropped by the clear.
				for (int i = 0; i < bookmarkCache.size(); i++) 
					if (((AjBookmark)bookmarkCache.get(i)).getKind() == AjBookmark.START)
						p.addBookmark((AjBookmark)bookmarkCache.get(i));
				bookmarkCache.clear();
			}
			
			// The paragraph template sits at the bottom of this paragraph's part of the stack,
			// below any span templates pushed by its children.
			paragraphStyleStack.push(pt);

			checkChildElements(pElement);

			paragraphStyleStack.pop();
			// Do not let parent tablecell that did not support (and should not) Paragraphs handle current paragraph
			if (cellData != null)
				cellData.addParagraph(p);
			else
				report.addParagraph(p);
			// Cleared so elements after this paragraph no longer write into it and bookmarks are
			// cached again.
			p = null;
		}

		/**
		 * Unexpanded entity references produce no output.
		 */
		private void checkEntity(EntityReference obj)
		{
			// Do nothing...Unexpanded Entity, so do nothing.
		}

		/**
		 * Returns the nearest paragraph template, searching from the top of the stack, or the
		 * default paragraph template when only span templates are on it.
		 */
		private AjFontTemplate getParagraphTemplate()
		{
			for (int i = paragraphStyleStack.size()-1; i >= 0; i--)
				if (paragraphStyleStack.get(i) instanceof AjParagraphTemplate)
					return (AjFontTemplate)paragraphStyleStack.get(i);
			
			// Unstyled context, use default
			return defaultParagraphTemplate;
		}

		/**
		 * Returns the span font to lay over the paragraph template: null when the stack is empty
		 * or its top is a paragraph, the top span alone when it sits directly on a paragraph, and
		 * otherwise the merge of every span template from the bottom up; for example a paragraph
		 * with spans A and B gives a clone of A concatenated with B.
		 */
		private AjFontTemplate getConcatLinkedTemplate()
		{
			int i = paragraphStyleStack.size()-1;
			
			if (i >= 0)
			{
				if (paragraphStyleStack.get(i) instanceof AjParagraphTemplate)
					// If top is paragraph, no need to look further
					return null;
				else 
					if ((i >= 1) && (paragraphStyleStack.get(i-1) instanceof AjParagraphTemplate))
						return (AjFontTemplate)paragraphStyleStack.get(i);

				// If first level font is not current, we must loop to find all
				AjFontTemplate ft = null;
				for (i = 0; i < paragraphStyleStack.size(); i++)
					if (! (paragraphStyleStack.get(i) instanceof AjParagraphTemplate))
					{
						if (ft == null)
							ft = (AjFontTemplate)((AjFontTemplate)paragraphStyleStack.get(i)).clone();
						else
							ft = ft.concatAttributes((AjFontTemplate)paragraphStyleStack.get(i));
					}
				return ft;
			}
			
			// Unstyled context
			return null;
		}
		
		/**
		 * Text is added only while the style stack holds something, using the open paragraph with
		 * the paragraph template and the combined span font.
		 */
		private void generateTextInCurrentObject(String text)
		{
			if ((paragraphStyleStack != null) && (!paragraphStyleStack.empty()))
			{
				p.addText(text,getParagraphTemplate(),getConcatLinkedTemplate());
			}
		}

}
