/*
 * Renders an AjReport page tree as one HTML document written to a byte stream, optionally with
 * inline XBRL tags and a hidden ix header. outputReport is the entry point: it first walks the
 * whole tree with the collectStyles overloads to gather one paragraph template per name, writes
 * those as CSS classes in the head, then walks the body with writeElements, which hands each
 * element to a writer for its type. Nearly all output goes through write and writeLn, which share
 * the stream, the indent level and the current line length to indent nested tags. Page state
 * (inPage, pageNumber, pageWidth) and the XBRL nesting depth are fields carried across the walk,
 * and the stream is closed at the end, so one instance renders one report.
 */
package se.bralavel.ajreport;

import java.awt.Color;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import java.util.Base64;

public class AjHtmlOutputer implements AjOutputerInterface
{

 /**
  * Root page of the report being rendered; set by outputReport and also read to choose first-page
  * headers and footers and to build tables of contents.
  */
 AjPage document;
 /**
  * Current nesting level; write puts two spaces per level at the start of each line, and writeLn
  * with changeIndent adjusts it.
  */
 int indent;
 /**
  * True between writePageStart and writePageEnd, so a new page start first closes the page table
  * still open.
  */
 boolean inPage;
 /**
  * Characters written on the current line; zero means the next write is at a line start and gets
  * indentation.
  */
 int lineLength;
 DataOutputStream os;
 PageFormat pageFormat;
 /**
  * Count of pages started so far; the value 1 selects the first-page header and footer.
  */
 int pageNumber;
 /**
  * Usable width in centimetres, set in writeBody from the first section's page width minus both
  * margins or from the page format; it sizes page tables and limits tabbed lines.
  */
 double pageWidth;
 AjReport report;
 /**
  * Paragraph templates, distinct by name, filled by collectStyles; each becomes one CSS class.
  */
 ArrayList styleList;
 String xbrlIXHeader;
 String xbrlNamespaces;
 boolean highLightXBRL = false;
 
  /**
   * Nesting depth of open highlighted XBRL tags, used to pick each tag's background colour.
   */
  int xbrlDepth = 0;
 /**
  * Highlight colours by XBRL depth: depth 0 gets the first entry, depth 4 the last.
  */
 static String[] colors = {
     "Yellow", "Fuchsia" ,"Lime", "Purple", "Cyan"
    };
 
 /**
  * Wraps the given stream with buffering; nothing is written until outputReport, which also closes
  * it.
  */
 public AjHtmlOutputer(OutputStream os, String xbrlIXHeader, String xbrlNamespaces, boolean highLightXBRL)
 {
  indent = 0;
  lineLength = 0;
  pageNumber = 0;
  // Default usable width, replaced in writeBody before any page is written.
  pageWidth = 19D;
  try
  {
   this.xbrlIXHeader = xbrlIXHeader;
   this.xbrlNamespaces = xbrlNamespaces;
   this.highLightXBRL = highLightXBRL;
   this.os = new DataOutputStream(new BufferedOutputStream(os));
  }
  catch(Exception ex)
  {
   ex.printStackTrace();
  }
 }

 /**
  * Opens the file for writing, replacing any existing content since append is false, and rethrows
  * if it cannot be opened.
  */
 public AjHtmlOutputer(String pathFileName, String xbrlIXHeader, String xbrlNamespaces, boolean highLightXBRL) throws FileNotFoundException
 {
  indent = 0;
  lineLength = 0;
  pageNumber = 0;
  pageWidth = 19D;
  try
  {
   this.xbrlIXHeader = xbrlIXHeader;
   this.xbrlNamespaces = xbrlNamespaces;
   this.highLightXBRL = highLightXBRL;
   os = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(pathFileName, false)));
  }
  catch(Exception ex)
  {
   ex.printStackTrace();
   throw ex;
  }
 }

 /**
  * Maps an XBRL nesting depth to a highlight colour; depths outside the table, such as 5 or a
  * negative value, fall back to red.
  */
 private String getColor(int level){
  if(level < 0 || level >= colors.length)
   return "red";
  
  return colors[level];
 }

 /**
  * Registers a template only if none with the same name is present, so the first template seen for
  * a name is the one written to the style sheet.
  */
 private void addStyle(AjParagraphTemplate paragraphTemplate)
 {
  if(indexOfStyle(paragraphTemplate.getName()) < 0)
   styleList.add(paragraphTemplate);
 }

 /**
  * Starts the style walk at the root page; it has to run before findStyle is used, since
  * outputReport starts styleList empty.
  */
 private void collectStyles()
 {
  collectStyles(document);
 }

 private void collectStyles(AjCellData cellData)
 {
  collectStyles(cellData.getCellData());
 }

 private void collectStyles(AjDocumentSection ajds)
 {
  collectStyles(ajds.getPage());
 }

 /**
  * Visits the body plus every header and footer variant, so styles used only on the first page are
  * still declared.
  */
 private void collectStyles(AjPage page)
 {
  collectStyles(page.getBody());
  collectStyles(page.getFooter());
  collectStyles(page.getFooterFirstPage());
  collectStyles(page.getHeader());
  collectStyles(page.getHeaderFirstPage());
 }

 private void collectStyles(AjParagraph paragraph)
 {
  addStyle(paragraph.pt);
 }

 private void collectStyles(AjRowData rowData)
 {
  collectStyles(rowData.getCellDataListIterator());
 }

 private void collectStyles(AjTable table)
 {
  collectStyles(table.getHeaderRowDataIterator());
  collectStyles(table.getBodyRowDataIterator());
 }

 /**
  * Adds the template of every TOC format level, since TOC links refer to these classes by name in
  * writeTableOfContent.
  */
 private void collectStyles(AjTableOfContent ajtoc)
 {
  for(int i = 0; i < ajtoc.formatStylesSize(); i++)
   addStyle((AjParagraphTemplate)ajtoc.getFormatStyle(i).style);

 }

 private void collectStyles(ArrayList list)
 {
  if(list != null)
   collectStyles(list.iterator());
 }

 /**
  * Sends each element to the matching overload, recursing through sections, tables, rows and
  * cells; elements of other types contribute no style.
  */
 private void collectStyles(Iterator it)
 {
  while(it.hasNext()) 
  {
   Object o = it.next();
   if(o instanceof AjParagraph)
    collectStyles((AjParagraph)o);
   else
   if(o instanceof AjDocumentSection)
    collectStyles((AjDocumentSection)o);
   else
   if(o instanceof AjTable)
    collectStyles((AjTable)o);
   else
   if(o instanceof AjRowData)
    collectStyles((AjRowData)o);
   else
   if(o instanceof AjCellData)
    collectStyles((AjCellData)o);
   else
   if(o instanceof AjTableOfContent)
    collectStyles((AjTableOfContent)o);
  }
 }

 /**
  * getRGB packs alpha in the top byte, so the first two hex digits are dropped: opaque red
  * 0xFFFF0000 gives "ffff0000" and then "#ff0000".
  */
 private String colorToHex(Color color)
 {
  String s = Integer.toHexString(color.getRGB());
  return "#" + s.substring(2, 8);
 }

 private void decIndent()
 {
  indent--;
 }

 /**
  * Returns the registered template with this name, or null if none matches.
  */
 private AjParagraphTemplate findStyle(String s)
 {
  int i = indexOfStyle(s);
  if(i >= 0)
   return getStyle(i);
  else
   return null;
 }

 private AjParagraphTemplate getStyle(int styleIndex)
 {
  return (AjParagraphTemplate)styleList.get(styleIndex);
 }
 private void incIndent()
 {
  indent++;
 }
 /**
  * Linear search by exact name; returns -1 when not found.
  */
 private int indexOfStyle(String name)
 {
  for(int styleIndex = 0; styleIndex < styleList.size(); styleIndex++)
   if(getStyle(styleIndex).getName().equals(name))
    return styleIndex;
  return -1;
 }

 public void outputReport(Book book)
 {
 }

 /**
  * Renders the whole report, and the printable must be the root AjPage. Output order is html, head
  * with style sheet, body, then the hidden ix header block; the stream is flushed and closed even
  * after an error, and any failure is rethrown unchecked.
  */
 public void outputReport(Printable printable, PageFormat pageFormat)
 {
  // A fresh list per call so styles from an earlier walk do not carry over.
  styleList = new ArrayList();
  document = (AjPage)printable;
  report = document.getParentReport();
  this.pageFormat = pageFormat;
  try
  {
   try
   {
    // When namespace declarations are given they are placed inside the html start tag exactly as
    // passed.
    if(xbrlNamespaces != null && !xbrlNamespaces.equals(""))
     writeLn("<html " +  xbrlNamespaces +   ">");
    else
     writeLn("<html>");
    writeHeader();
    writeBody();
    if(xbrlIXHeader != null && !xbrlIXHeader.equals(""))
    {
     writeLn("<div style=\"display:none\">" + xbrlIXHeader + "</div>");
    }
    writeLn("</html>");
   }
   finally
   {
    os.flush();
    os.close();
    // With the stream reference dropped, later writes on this instance fail, so each instance
    // writes one report.
    os = null;
   }
  }
  catch(Exception ex)
  {
   ex.printStackTrace();
   throw new RuntimeException(ex);
  }
 }

 public boolean splitReportBeforeOutput()
 {
  return false;
 }

 /**
  * Writes the low byte of the char with no indentation; used for characters already known to be
  * plain ASCII.
  */
 private void write(char c)
  throws IOException
 {
  os.write(c);
  lineLength++;
 }

 /**
  * Indents only at the start of a line, two spaces per level: with indent 3 the first write on a
  * line adds six spaces. writeBytes emits the low byte of each char, so text with other characters
  * must pass through writeText first.
  */
 private void write(String s)
  throws IOException
 {
  if(lineLength == 0) 
   for(int i = 0; i < indent; i++)
   {
    os.writeBytes("  ");
    lineLength += 2;
   }

  os.writeBytes(s);
  lineLength += s.length();
 }

 /**
  * Chooses the usable width before any page is written, because page tables and tabbed lines read
  * pageWidth.
  */
 private void writeBody()
  throws Exception, IOException
 {
  writeLn("<body>", true);
  // A body that starts with a section is treated as a list of sections, each rendered as its own
  // page; otherwise the root itself is one page.
  if(document.getBody().size() > 0 && (document.getBody().get(0) instanceof AjDocumentSection))
  {
   AjDocumentSection ajds = (AjDocumentSection)document.getBody().get(0);
   pageWidth = ajds.getPageWidthCm() - ajds.getPageLeftMarginCm() - ajds.getPageRightMarginCm();
   writeElements(document.getBody());
  } else
  {
   pageWidth = AjPaperSize.getCmFromDpi(pageFormat.getImageableWidth());
   writePage(document);
  }
  writeLn("</body>", true);
 }

 /**
  * A START bookmark opens a named anchor and any other kind closes it, so START and END must come
  * in pairs in the content.
  */
 private void writeBookmark(AjBookmark bookmark) throws Exception
 {
  if(bookmark.getKind() == AjBookmark.START)
  {
   write("<a name=\"" + bookmark.getId() + "\">");
  } else
  {
   write("</a>");
  }
 }
 
 /**
  * Renders a list of top-level elements in order by type; a null list writes nothing and elements
  * of other types are skipped.
  */
 private void writeElements(ArrayList body)
  throws Exception, IOException
 {
  if(body == null)
   return;
  Object o;
  for(Iterator it = body.iterator(); it.hasNext();)
  {
   o = it.next();
   if(o instanceof AjParagraph)
    writeParagraph((AjParagraph)o, null, false, false);
   else
   if(o instanceof AjTable)
    writeTable((AjTable)o);
   else
   if(o instanceof AjImage)
    writeImage((AjImage)o);
   else
   if(o instanceof AjDocumentSection)
    writeSection((AjDocumentSection)o);
   else
   if(o instanceof AjBookmark)
    writeBookmark((AjBookmark)o);
   else
   if(o instanceof AjTableOfContent)
    writeTableOfContent((AjTableOfContent)o);
   else
   if(o instanceof AjXbrl)
    writeXBRL((AjXbrl)o);
  }
 }

 private void writeHeader()
  throws IOException
 {
  writeLn("<head>", true);
  writeLn("<title></title>");
  writeStyleSheet();
  writeLn("</head>", true);
 }

 /**
  * Writes a block image with its size in centimetres and its bytes inlined as a data URI.
  */
 private void writeImage(AjImage image)
  throws Exception, IOException
 {
  write("<img ");
  write("style=\"width: " + Double.toString(image.getXCm()) + "cm; height: " + Double.toString(image.getYCm()) + "cm\" ");
  write("src=\"");
  writeImageData(image.getImageFileType(), image.getImageAsStream());
  write("\"></img>");
 }

 /**
  * Inline image character: real images become data-URI img tags, other kinds are written as a
  * single character in the given font and size.
  */
 private void writeImageChar(AjImageChar imageChar)
  throws Exception, IOException
 {
  if(imageChar.getImageType() == AjImageChar.IMAGE_IMAGE)
  {
   write("<img ");
   write("style=\"width: " + Double.toString(imageChar.goalWidthCM) + "cm; height: " + Double.toString(imageChar.goalHeightCM) + "cm\" ");
   write("src=\"");
   writeImageData(imageChar.getImageFileType(), imageChar.getImageAsStream());
   write("\"></img>");
  } else
  {
   write("<span style=\"font-family: " + imageChar.getFontName() + "; font-size: " + String.valueOf(imageChar.getFontSize()) + "pt\">");
   write(String.valueOf(imageChar.getAsciiCharRepr()));
   write("</span>");
  }
 }

 /**
  * Builds a data URI: the JPEG type gives data:image/jpg and every other type png, followed by the
  * Base64 text of the bytes read from the stream.
  */
 private void writeImageData(int imageFileType, InputStream is)
  throws Exception
 {
  write("data:image/");
  if(imageFileType == AjImageChar.IMAGE_FILE_TYPE_JPG)
   write("jpg");
  else
   write("png");
  write(";base64,");
  // Reads as many bytes as available() reports, one byte per read call.
  byte data[] = new byte[is.available()];
  for(int i = 0; i < data.length; i++)
   data[i] = (byte)is.read();

  // Base64 output is plain ASCII, so it goes straight to the stream without the writeText
  // escaping.
  os.writeBytes(Base64.getEncoder().encodeToString(data));
 }

 /**
  * Ends the line with CRLF and resets lineLength so the next write is indented.
  */
 private void writeLn(String s)
  throws IOException
 {
  write(s);
  write("\r\n");
  lineLength = 0;
 }

 /**
  * Adjusts indentation around tags: a closing tag or brace is outdented before it is written, and
  * any other text is followed by an indent increase. For example "<tr>" at level 2 is written at
  * level 2 and leaves level 3, and "</tr>" then brings it back to 2 before writing.
  */
 private void writeLn(String s, boolean changeIndent)
  throws IOException
 {
  if(changeIndent)
   if(s.startsWith("</") || s.startsWith("}"))
    decIndent();
  writeLn(s);
  if(changeIndent)
   if(!s.startsWith("</") && !s.startsWith("}"))
    incIndent();
 }

 /**
  * One page: open the page table with its header, then the body elements, then the footer and
  * closing tags.
  */
 private void writePage(AjPage page)
  throws Exception, IOException
 {
  writePageStart(page);
  writeElements(page.getBody());
  writePageEnd(page);
 }

 /**
  * Closes the open page, if any: writes the footer that matches the page number, closes the
  * content cell and adds a 10 mm spacer row with a dotted bottom border before closing the page
  * table.
  */
 private void writePageEnd(AjPage page)
  throws Exception, IOException
 {
  if(inPage)
  {
   inPage = false;
   if(document.getUseDifferentHeaderFooterOnFirstPage())
   {
    if(pageNumber == 1)
     writeElements(page.getFooterFirstPage());
    else
     writeElements(page.getFooter());
   } else
   {
    writeElements(page.getFooter());
   }
   writeLn("</td>", true);
   writeLn("</tr>", true);
   writeLn("<tr style=\"height: 10mm\">", true);
   writeLn("<td style=\"border-bottom: 1px dotted gray\">&#160;</td>");
   writeLn("</tr>", true);
   writeLn("</table>", true);
  }
 }

 private void writePageNo(AjPageNo pageNumber)
 {
 }

 /**
  * Closes any page still open, then starts a new one as a fixed-width table with a page break
  * after it and writes the header into its single top-aligned cell. With different first-page
  * headers on, only pageNumber 1 gets the first-page header; later pages, including those of
  * further sections, get the normal one.
  */
 private void writePageStart(AjPage page)
  throws Exception, IOException
 {
  if(inPage)
   writePageEnd(page);
  if(!inPage)
  {
   inPage = true;
   pageNumber++;
   write("<table style=\"");
   write("width: " + Double.toString(pageWidth) + "cm; ");
   write("margin-bottom: 10mm; ");
   write("page-break-after: always");
   writeLn("\">", true);
   write("<tr style=\"");
   write("vertical-align: top");
   writeLn("\">", true);
   write("<td style=\"");
   writeLn("\">", true);
   if(document.getUseDifferentHeaderFooterOnFirstPage())
   {
    if(pageNumber == 1)
     writeElements(page.getHeaderFirstPage());
    else
     writeElements(page.getHeader());
   } else
   {
    writeElements(page.getHeader());
   }
  }
 }

 /**
  * Writes one paragraph as a p element: a class if a template of its name is registered, or else
  * an inline style built from the paragraph's own settings.
  */
 private void writeParagraph(AjParagraph paragraph, AjTable table, boolean htmlTableCell, boolean tableHtmlParaLast)
  throws Exception, IOException
 {
  write("<p");
  if(findStyle(paragraph.pt.getName()) != null)
  {
   write(" class=\"");
   writeStyleName(paragraph.pt);
   write("\"");
  } else
  {
   // Each declaration ends with "; " and the last two characters are cut off afterwards, so
   // "font-size: 10pt; " ends as "font-size: 10pt".
   String s = "";
   if(paragraph.getSpaceAbovePt() != 0)
    s = s + "margin-top: " + Integer.toString(paragraph.getSpaceAbovePt()) + "pt; ";
   if(paragraph.getSpaceUnderPt() != 0)
    s = s + "margin-bottom: " + Integer.toString(paragraph.getSpaceUnderPt()) + "pt; ";
   if(paragraph.getJustify() == AjParagraphTemplate.LEFT_JUSTIFY)
    s = s + "text-align: left; ";
   else
   if(paragraph.getJustify() == AjParagraphTemplate.CENTER_JUSTIFY)
    s = s + "text-align: center; ";
   else
   if(paragraph.getJustify() == AjParagraphTemplate.RIGHT_JUSTIFY)
    s = s + "text-align: right; ";
   else
   if(paragraph.getJustify() == AjParagraphTemplate.MARGINS_JUSTIFY)
    s = s + "text-align: justify; ";
   int indentLeftPt = AjPaperSize.getPtFromCm(paragraph.getIndentLeftCm());
   if(indentLeftPt != 0)
    s = s + "margin-left: " + Integer.toString(indentLeftPt) + "pt; ";
   int indentSpecialPt = AjPaperSize.getPtFromCm(paragraph.getIndentSpecialCm());
   if(indentSpecialPt != 0)
    s = s + "text-indent: " + Integer.toString(indentSpecialPt) + "pt; ";
   if(paragraph.getIndentRightCm() != 0.0D)
    s = s + "margin-right: " + Double.toString(paragraph.getIndentRightCm()) + "cm; ";
   // Exact spacing is written in points; proportional spacing is bucketed, so 2.0 gives 200%, 1.5
   // gives 150% and 1.0 gives no line-height at all.
   if(paragraph.getUseExactRowSpace())
    s = s + "line-height: " + Double.toString(paragraph.getRowSpace()) + "pt; ";
   else
   if(paragraph.getRowSpace() > 1.9D)
    s = s + "line-height: 200%; ";
   else
   if(paragraph.getRowSpace() > 1.4D)
    s = s + "line-height: 150%; ";
   s = s + "font-family: " + paragraph.getFontName() + "; ";
   s = s + "font-size: " + Integer.toString(paragraph.getFontSize()) + "pt; ";
   if(paragraph.getSubScript().getValue())
    s = s + "vertical-align: sub; ";
   else
   if(paragraph.getSuperScript().getValue())
    s = s + "vertical-align: super; ";
   if(paragraph.getBold().getValue())
    s = s + "font-weight: bold; ";
   if(paragraph.getItalic().getValue())
    s = s + "font-style: italic; ";
   // Strikethrough and underline share text-decoration, so strikethrough wins and underline is
   // then not written.
   if(paragraph.getStrikethrough().getValue())
   {
    s = s + "text-decoration: line-through; ";
   } else
   {
    AjFontTemplate.FontState fontst = paragraph.getUnderlined();
    if(fontst.getUsed() && fontst.getIntValue() != AjFontTemplate.UNDERLINED_NOT_USED)
     s = s + "text-decoration: underline; ";
   }
   if(paragraph.getFontColor() != null)
    s = s + "color: " + colorToHex(paragraph.getFontColor()) + "; ";
   if(paragraph.getUseBgColor())
    s = s + "background-color: " + colorToHex(paragraph.getBgColor()) + "; ";
   if(s.length() > 0)
    s = s.substring(0, s.length() - 2);
   if(s.length() > 0)
    write(" style=\"" + s + "\"");
  }
  write(">");
  // Stays true while no visible content is written, so an empty paragraph gets a non-breaking
  // space and keeps its line height.
  boolean addNbsp = true;
  for(Iterator it = paragraph.getRowIterator(); it.hasNext();)
  {
   AjLine line = (AjLine)it.next();

   // Lines with tabs are laid out as tables by writeTabbedLine instead of as inline text.
   if(line.containsTab())
   {
    writeTabbedLine(line);
    addNbsp = false;
    continue;
   }
   for(Iterator it2 = line.iterator(); it2.hasNext();)
   {
    Object o = it2.next();
    if(o instanceof AjTOCIndexField)
     writeTableOfContentIndexField((AjTOCIndexField)o);
    else
    if(o instanceof AjImageChar)
    {
     writeImageChar((AjImageChar)o);
     addNbsp = false;
    } else
    if(o instanceof AjBookmark)
    {
     writeBookmark((AjBookmark)o);
    } else
    if(o instanceof AjPageNo)
    {
     writePageNo((AjPageNo)o);
    } else
    if(o instanceof AjText)
    {
     writeText((AjText)o);
     addNbsp = false;
    }
        else
    if(o instanceof AjXbrl)
    writeXBRL((AjXbrl)o);
   }

   // Line breaks go between rows only, not after the last.
   if(it.hasNext())
    write("<br />");
  }

  if(addNbsp)
   write("&#160;");
  writeLn("</p>");
 }

 /**
  * A section is rendered as its own page.
  */
 private void writeSection(AjDocumentSection section)
  throws Exception, IOException
 {
  writePage(section.getPage());
 }

 /**
  * Class names keep only ASCII letters and digits after lower-casing, so "Heading 1" becomes
  * "heading1"; two names that differ only in case or punctuation map to the same class.
  */
 private void writeStyleName(AjBaseTemplate paragraphFormatBase)
  throws IOException
 {
  String s = paragraphFormatBase.getName().toLowerCase();
  for(int i = 0; i < s.length(); i++)
   if("abcdefghijklmnopqrstuvwxyz0123456789".indexOf(s.charAt(i)) >= 0)
    write(s.charAt(i));

 }

 /**
  * Collects styles first, then writes base rules for p, table and the .tab cells used by tabbed
  * lines, followed by one class per collected template. When no templates are found no style block
  * is written at all.
  */
 private void writeStyleSheet()
  throws IOException
 {
  collectStyles();
  if(styleList.size() > 0)
  {
   writeLn("<style type=\"text/css\">", true);
   writeLn("p");
   writeLn("{", true);
   writeLn("margin-top: 0pt;");
   writeLn("margin-bottom: 0pt;");
   writeLn("}", true);
   
   writeLn("table");
   writeLn("{", true);
   writeLn("margin-left: -2px;");
   writeLn("margin-top: 0pt;");
   writeLn("margin-bottom: 0pt;");
   writeLn("}", true);
   
   writeLn(".tab");
   writeLn("{", true);
   writeLn("border: 0px;");
   writeLn("border-spacing: 0px;");
   writeLn("padding: 0px;");
   writeLn("margin-left: -3px;");
   writeLn("}", true);

   
   for(int i = 0; i < styleList.size(); i++)
   {
    AjParagraphTemplate paragraphTemplate = getStyle(i);
    write(".");
    writeStyleName(paragraphTemplate);
    writeLn("");
    writeLn("{", true);
    writeStyleSheetAttributes(paragraphTemplate);
    writeLn("}", true);
   }

   writeLn("</style>", true);
  }
 }

 /**
  * Writes one template's settings as CSS declarations, one per line, with the same mapping as the
  * inline style in writeParagraph plus the hard page break before.
  */
 private void writeStyleSheetAttributes(AjParagraphTemplate pt)
  throws IOException
 {
  writeLn("margin-top: " + Integer.toString(pt.getSpaceAbovePt()) + "pt;");
  writeLn("margin-bottom: " + Integer.toString(pt.getSpaceUnderPt()) + "pt;");
  write("text-align: ");
  if(pt.getJustify() == AjParagraphTemplate.LEFT_JUSTIFY)
   writeLn("left;");
  else
  if(pt.getJustify() == AjParagraphTemplate.CENTER_JUSTIFY)
   writeLn("center;");
  else
  if(pt.getJustify() == AjParagraphTemplate.RIGHT_JUSTIFY)
   writeLn("right;");
  else
  if(pt.getJustify() == AjParagraphTemplate.MARGINS_JUSTIFY)
   writeLn("justify;");
  int indentLeftPt = AjPaperSize.getPtFromCm(pt.getIndentLeftCm());
  if(indentLeftPt != 0)
   writeLn("margin-left: " + Integer.toString(indentLeftPt)+ "pt;");
  int indentSpecialPt = AjPaperSize.getPtFromCm(pt.getIndentSpecialCm());
  if(indentSpecialPt != 0)
   writeLn("text-indent: " + Integer.toString(indentSpecialPt)+ "pt;");
  if(pt.getIndentRightCm() != 0.0D)
   writeLn("margin-right: " + Double.toString(pt.getIndentRightCm())+ "cm;");
  if(pt.getHardPageBreakBeforeObject() == AjParagraphTemplate.SET_ON)
   writeLn("page-break-before: always;");
  if(pt.getUseExactRowSpace())
   writeLn("line-height: " + Double.toString(pt.getRowSpace()) + "pt;");
  else
  if(pt.getRowSpace() > 1.9D)
   writeLn("line-height: 200%;");
  else
  if(pt.getRowSpace() > 1.4D)
   writeLn("line-height: 150%;");
  writeLn("font-family: " + pt.getFontName() + ";");
  writeLn("font-size: " + Integer.toString(pt.getFontSize()) + "pt;");
  if(pt.getSubScript().getValue())
   writeLn("vertical-align: sub;");
  else
  if(pt.getSuperScript().getValue())
   writeLn("vertical-align: super;");
  if(pt.getBold().getValue())
   writeLn("font-weight: bold;");
  if(pt.getItalic().getValue())
   writeLn("font-style: italic;");
  if(pt.getStrikethrough().getValue())
  {
   writeLn("text-decoration: line-through;");
  } else
  {
   AjFontTemplate.FontState fontst = pt.getUnderlined();
   if(fontst.getUsed() && fontst.getIntValue() != AjFontTemplate.UNDERLINED_NOT_USED)
    writeLn("text-decoration: underline;");
  }
  if(pt.getFontColor() != null)
   writeLn("color: " + colorToHex(pt.getFontColor()) + ";");
  if(pt.getUseBgColor())
   writeLn("background-color: " + colorToHex(pt.getBgColor()) + ";");
 }

 /**
  * Lays out a line with tab characters as one or more single-row tables. The text between tabs
  * forms segments, each placed at a tab stop taken from the paragraph's own stops followed by
  * default stops up to the page width; a segment that does not fit wraps into a new table, and
  * blank spacer cells fill the gaps between segments.
  */
 private void writeTabbedLine(AjLine row)
  throws Exception, IOException
 {
  AjParagraph paragraph = row.parent;
  // Only the first START bookmark is written, before the table, so the anchor sits outside the
  // table markup.
  for (Object lineElement : row) {
   if(lineElement instanceof AjBookmark && (((AjBookmark)lineElement).getKind() == AjBookmark.START)) {
    writeBookmark((AjBookmark)lineElement);
    break;
   }
  }
  ArrayList tabStopList = new ArrayList();
  int lastTabPositionPt = 0;
  // Explicit stops, rounded up to whole points; lastTabPositionPt ends as the position of the last
  // definition in iteration order.
  for(Iterator lineElementIterator = paragraph.getTabIterator(); lineElementIterator.hasNext();)
  {
   AjTabDefinition tabDefinition = (AjTabDefinition)lineElementIterator.next();
   lastTabPositionPt = (int) Math.round(Math.ceil(AjPaperSize.getPtFromCm(tabDefinition.getPositionCm())));
   new AjHtmlTabStop(tabStopList, lastTabPositionPt, tabDefinition.getTabType());
  }

  // Default stops at multiples of the default spacing up to the page width, kept only past the
  // last explicit stop: with spacing 36pt and a last explicit stop at 100pt, defaults begin at
  // 108pt. The check is made before stepping, so the last default may lie up to one step beyond
  // the page width.
  for(int currentPt = 0; currentPt < AjPaperSize.getPtFromCm(pageWidth); ) {
   currentPt += AjPaperSize.getPtFromCm(report.getDefaultTabSpaceCm());

   if(currentPt > lastTabPositionPt) {
    new AjHtmlTabStop(tabStopList, currentPt, AjTabDefinition.LEFT_TAB);
   }
  }

  // Splits the line into segments, starting a new one at each AjTab; the tab elements themselves
  // are not kept.
  ArrayList tabContentList = new ArrayList();
  AjHtmlTabContent tabContent = new AjHtmlTabContent(tabContentList);
  for(Iterator lineElementIterator = row.iterator(); lineElementIterator.hasNext();)
  {
   Object lineElement = lineElementIterator.next();
   if(lineElement instanceof AjTab)
   {
    tabContent = new AjHtmlTabContent(tabContentList);
   } else
   {
    tabContent.add(lineElement);
   }
  }

  int currentTabType = AjTabDefinition.LEFT_TAB;
  int currentTabPosition = 0;
  int currentTabPositionIndex = 0;
  // Places each segment at the current stop: left stops put its start there, center stops its
  // middle and right or other stops its end. If it would run past the page width it starts a new
  // line at 0 with left alignment.
  for(int i = 0; i < tabContentList.size(); i++)
  {
   AjHtmlTabContent tab = (AjHtmlTabContent)tabContentList.get(i);
   if((currentTabPosition + tab.getWidth()) > AjPaperSize.getPtFromCm(pageWidth))
   {
    tab.setLineBreak(true);
    currentTabPositionIndex = 0;
    currentTabPosition = 0;
    currentTabType = AjTabDefinition.LEFT_TAB;
   }
   tab.setAlignment(currentTabType);
   if(currentTabType == AjTabDefinition.LEFT_TAB)
    tab.setPosition(currentTabPosition);
   else
   if(currentTabType == AjTabDefinition.CENTER_TAB)
    tab.setPosition(currentTabPosition - tab.getWidth() / 2);
   else
    tab.setPosition(currentTabPosition - tab.getWidth());
   // Advances to the first stop at least the segment's width beyond its start. Example: a segment
   // at 0 with width 50pt and stops at 36 and 72 skips 36 and takes 72. When no stops are left the
   // next position becomes the segment's width.
   if(currentTabPositionIndex < tabStopList.size())
   {
    do
    {
     AjHtmlTabStop tabStop = (AjHtmlTabStop)tabStopList.get(currentTabPositionIndex);
     currentTabPositionIndex++;
     currentTabPosition = tabStop.getPosition();
     currentTabType = tabStop.getAlignment();
    } while((currentTabPositionIndex < tabStopList.size()) && ((currentTabPosition - tab.getPosition()) < tab.getWidth()));
   } else
   {
    currentTabPosition = tab.getWidth();
    currentTabType = AjTabDefinition.LEFT_TAB;
   }
  }

  
  // Pushes a segment right if it would overlap the previous one on the same line: a previous
  // segment at 60pt with width 30pt moves the next to at least 90pt. Segments that start a new
  // line keep their position.
  for(int i = 1; i < tabContentList.size(); i++)
  {
   AjHtmlTabContent tab = (AjHtmlTabContent)tabContentList.get(i);
   if(!tab.getLineBreak())
   {
    AjHtmlTabContent previousTab = (AjHtmlTabContent)tabContentList.get(i - 1);
    int newPosition = previousTab.getPosition() + previousTab.getWidth();
    if(tab.getPosition() < newPosition)
     tab.setPosition(newPosition);
   }
  }
  // A line break closes the current table and opens another with the same class, so each wrapped
  // line is its own row.
  write("<table class=\"");
  writeStyleName(paragraph.pt);
  writeLn("\">", true);
  writeLn("<tr>", true);
  for(int i = 0; i < tabContentList.size(); i++)
  {
   AjHtmlTabContent tab = (AjHtmlTabContent)tabContentList.get(i);
   if(tab.getLineBreak())
   {
    writeLn("</tr>", true);
    writeLn("</table>", true);
    write("<table class=\"");
    writeStyleName(paragraph.pt);
    writeLn("\">", true);
    writeLn("<tr>", true);
   }
   // Alignment is only written for center and right, since left is the default.
   write("<td class=\"tab\" style=\"");
   if(tab.getAlignment() != AjTabDefinition.LEFT_TAB)
   {
    write("text-align: ");
    if(tab.getAlignment() == AjTabDefinition.CENTER_TAB)
     write("center; ");
    else
     write("right; ");
   }
   write("width: " + Integer.toString(tab.getWidth()) + "pt\">");
   // Bookmarks inside segments are not written here; the START and END anchors are placed around
   // the table instead.
   for(Iterator it = tab.iterator(); it.hasNext();)
   {
    Object o = it.next();
    if(o instanceof AjTOCIndexField)
     writeTableOfContentIndexField((AjTOCIndexField)o);
    else
    if(o instanceof AjImageChar)
     writeImageChar((AjImageChar)o);
    else
    if(o instanceof AjPageNo)
     writePageNo((AjPageNo)o);
    else
    if(o instanceof AjText)
     writeText((AjText)o);
    else
    if(o instanceof AjXbrl)
     writeXBRL((AjXbrl)o);
   }

   writeLn("</td>");
   // The spacer cell's width is the gap between this segment's end and the next one's start: an
   // end at 90pt and a next start at 120pt gives 30pt.
   if(i + 1 < tabContentList.size())
   {
    AjHtmlTabContent nextTab = (AjHtmlTabContent)tabContentList.get(i + 1);
    int newWidth = nextTab.getPosition() - (tab.getPosition() + tab.getWidth());
    writeLn("<td class=\"tab\" style=\"width: " + Integer.toString(newWidth) + "pt\">&#160;</td>");
   }
  }

  writeLn("</tr>", true);
  writeLn("</table>", true);
  // The first END bookmark closes the anchor opened before the table.
  for(Iterator lineElementIterator = row.iterator(); lineElementIterator.hasNext();)
  {
   Object lineElement = lineElementIterator.next();
   if((lineElement instanceof AjBookmark) && (((AjBookmark)lineElement).getKind() == AjBookmark.END))
   {
    writeBookmark((AjBookmark)lineElement);
    break;
   } 
  }
 }

 /**
  * Writes an inline XBRL start or end tag on its own line. In highlight mode each start tag is
  * wrapped in a span whose title shows the tag text and whose background colour follows nesting
  * depth; the matching end tag closes that span and lowers the depth.
  */
 private void writeXBRL(AjXbrl xbrl) throws Exception, IOException {
  String strText = "";
  String xbrlTag = "";
  if(xbrl.getStartTag())
  {
   // Attributes are only written on the opening tag
   String id = (String) xbrl.getmap().get("id");
   // Values are written right after '=' exactly as stored in the map; only keys present in the map
   // appear, in this fixed order.
   if (id != null) {
    strText += " id=" + id ;
   }

   String contextRef = (String) xbrl.getmap().get("contextRef");
   if (contextRef != null) {
    strText += " contextRef=" + contextRef ;
   }

   String name = (String) xbrl.getmap().get("name");
   if (name != null) {
    strText += " name=" + name ;
   }

   String decimals = (String) xbrl.getmap().get("decimals");
   if (decimals != null) {
    strText += " decimals=" + decimals ;
   }

   String scale = (String) xbrl.getmap().get("scale");
   if (scale != null) {
    strText += " scale=" + scale ;
   }

   String format = (String) xbrl.getmap().get("format");
   if (format != null) {
    strText += " format=" + format ;
   }

   String unitRef = (String) xbrl.getmap().get("unitRef");
   if (unitRef != null) {
    strText += " unitRef=" + unitRef ;
   }

   if(!highLightXBRL)
    xbrlTag = "<" + xbrl.getTagName() + " " + strText + ">";
   else
   {
    xbrlTag = "<span title='" + "<" + xbrl.getTagName() + " " + strText + ">" + "' style='background-color: " + getColor(xbrlDepth) + "'>" + "<" + xbrl.getTagName() + " " + strText + ">";    
    xbrlDepth++;
   }
  }
  else
   if(!highLightXBRL)
    xbrlTag = "</" + xbrl.getTagName() + ">";
   else
   {
    xbrlTag = "</" + xbrl.getTagName() + ">" + "</span>";
    xbrlDepth--;
   }
  
  // Start tags raise the indent and end tags lower it, through the rule in writeLn.
  writeLn(xbrlTag, true);
 }
    
 /**
  * Header rows come first as th cells, then body rows as td cells, in a table filling the
  * available width.
  */
 private void writeTable(AjTable table)
  throws Exception, IOException
 {
  writeLn("<table style=\"width: 100%\">", true);
  writeTableRows(table, table.getHeaderRowDataIterator(), true);
  writeTableRows(table, table.getBodyRowDataIterator(), false);
  writeLn("</table>", true);
 }

 /**
  * Builds the entries from the whole document body, then writes them as nested lists: each level
  * change closes or opens ol elements until the list depth matches the entry's level, and any
  * still open are closed at the end. Entry levels start at 1, since the format style is looked up
  * at level - 1.
  */
 private void writeTableOfContent(AjTableOfContent ajtoc)
  throws IOException
 {
  ajtoc.makeTableOfContent(document.getBody());
  if(ajtoc.entriesSize() > 0)
  {
   int level = 0;
   for(int i = 0; i < ajtoc.entriesSize(); i++)
   {
    AjTableOfContentEntry ajtocEntry = ajtoc.getEntry(i);

    // Levels 1, 2, 1 open a list at 0px for level 1, a nested one at 10px for level 2, then close
    // that one before the last entry.
    if(level != ajtocEntry.level)
    {
     for(int l = level; l > ajtocEntry.level; l--)
      writeLn("</ol>", true);
     for(int l = level + 1; l <= ajtocEntry.level; l++)
     {
      write("<ol style=\"");
      write("list-style-type: none; ");
      writeLn("margin-left: " + Integer.toString((l - 1) * 10) + "px\">", true);
     }
     level = ajtocEntry.level;
    }
    write("<li>");
    write("<a href=\"#" + ajtocEntry.bookmark.getId() + "\" class=\"");    
    writeStyleName(ajtoc.getFormatStyle(ajtocEntry.level - 1).style);
    write("\" style=\"text-decoration: none\">");
    writeText(ajtocEntry.text);
    write("</a>");
    writeLn("</li>");
   }

   while(level-- > 0)
    writeLn("</ol>", true);
  }
 }

 /**
  * Writes an empty named anchor per index field; the name includes only the field's level, so
  * fields with the same level share a name.
  */
 private void writeTableOfContentIndexField(AjTOCIndexField tocIndexField)throws IOException
 {
  write("<a name=\"#");
  write("TocIndex" + Integer.toString(tocIndexField.level));
  write("\">");
  write("</a>");
 }

 /**
  * Writes the rows from one iterator, each laid out by the row definition its data points to.
  * Cells covered by a cell to their left are skipped, and a cell spanning several columns gets a
  * colspan and the sum of those column widths.
  */
 private void writeTableRows(AjTable table, Iterator aiterator, boolean headerTable)
  throws Exception, IOException
 {

  ArrayList rowColumnsDefinitionList = table.getRowColumnsDefinition();
  for(Iterator rowDataIterator = aiterator; rowDataIterator.hasNext();)
  {
   AjRowData rowData = (AjRowData)rowDataIterator.next();
   AjRowDefinition rowDefinition = (AjRowDefinition)rowColumnsDefinitionList.get(rowData.getIndexOfRowDefinition());
   ArrayList cellDataList = rowData.cellDataList;
   writeLn("<tr>", true);
   ArrayList columnDefinitionList = rowDefinition.getColumnDefinitionList();
   int columnIndex = 0;
   while(columnIndex < columnDefinitionList.size()) 
   {
    // cellDataList is read by the same index as the column definitions, so a row must hold at
    // least one cell entry per defined column.
    AjCellData cellData = (AjCellData)cellDataList.get(columnIndex);
    if(!cellData.getIsCovered())
    {
     AjCellDefinition columnDefinition = (AjCellDefinition)columnDefinitionList.get(columnIndex);
     AjCellFormat cellFormat = cellData.getCellFormat();
     // A cell without its own format uses its column definition's format.
     if(cellFormat == null)
      cellFormat = columnDefinition;
     if(headerTable)
      write("<th");
     else
      write("<td");
     if(cellData.getCoveredCells() > 1)
      write(" colspan=\"" + Integer.toString(cellData.coveredCells) + "\"");
     write(" style=\"");
     // Top alignment is the default, so only bottom and middle are written.
     if(cellFormat.getVerticalJustify() == AjCellFormat.BOTTOM_JUSTIFY)
      write("vertical-align: bottom; ");
     else
     if(cellFormat.getVerticalJustify() == AjCellFormat.CENTER_JUSTIFY)
      write("vertical-align: middle; ");
     if(cellFormat.getLineOn(AjCellFormat.LEFT_LINE))
      write("border-left: " + Double.toString(cellFormat.getLineWidthPt(AjCellFormat.LEFT_LINE)) + "pt solid black; ");
     if(cellFormat.getLineOn(AjCellFormat.TOP_LINE))
      write("border-top: " + Double.toString(cellFormat.getLineWidthPt(AjCellFormat.TOP_LINE)) + "pt solid black; ");
     if(cellFormat.getLineOn(AjCellFormat.RIGHT_LINE))
      write("border-right: " + Double.toString(cellFormat.getLineWidthPt(AjCellFormat.RIGHT_LINE)) + "pt solid black; ");
     if(cellFormat.getLineOn(AjCellFormat.BOTTOM_LINE))
      write("border-bottom: " + Double.toString(cellFormat.getLineWidthPt(AjCellFormat.BOTTOM_LINE)) + "pt solid black; ");
     // With column widths 2, 3 and 4 cm, a cell at column 0 covering 2 cells gets colspan 2 and
     // width 5 cm, and column 1 is then skipped as covered.
     double cellWidthCm = columnDefinition.getWidthCm();
     for(int i = 1; i < cellData.getCoveredCells(); i++)
     {
      AjCellDefinition colDef = (AjCellDefinition)columnDefinitionList.get(columnIndex + i);
      cellWidthCm += colDef.getWidthCm();
     }

     writeLn("width: " + Double.toString(cellWidthCm) + "cm\">", true);
     writeElements(cellData.getCellData());
     if(headerTable)
      writeLn("</th>", true);
     else
      writeLn("</td>", true);
    }
    columnIndex++;
   }
   writeLn("</tr>", true);
  }

 }

 /**
  * Wraps a text run in a span only for the font settings that differ from its paragraph's
  * template, so a run styled like its paragraph is written without a span.
  */
 private void writeText(AjText text)
  throws IOException
 {
  AjFontTemplate fontTemplate = text.fontTemplate;
  AjParagraphTemplate paragraphFormat= text.parentParagraph.pt;
  String s = "";
  if(fontTemplate.getFontName() != paragraphFormat.getFontName())
   s = s + "font-family: " + fontTemplate.getFontName() + "; ";
  if(fontTemplate.getFontSize() != paragraphFormat.getFontSize())
   s = s + "font-size: " + Integer.toString(fontTemplate.getFontSize()) + "pt; ";
  if(fontTemplate.getFontColor() != null && fontTemplate.getFontColor() != paragraphFormat.getFontColor())
   s = s + "color: " + colorToHex(fontTemplate.getFontColor()) + "; ";
  if(fontTemplate.getBgColor() != paragraphFormat.getBgColor())
   s = s + "background-color: " + colorToHex(fontTemplate.getBgColor()) + "; ";
  if(fontTemplate.getBold().getValue() != paragraphFormat.getBold().getValue())
   if(fontTemplate.getBold().getValue())
    s = s + "font-weight: " + "bold; ";
   else
    s = s + "font-weight: " + "normal; ";
  if(fontTemplate.getItalic().getValue() != paragraphFormat.getItalic().getValue())
   if(fontTemplate.getItalic().getValue())
    s = s + "font-style: " + "italic; ";
   else
    s = s + "font-style: " + "normal; ";
  // Strikethrough and underline share text-decoration, so a run that adds strikethrough does not
  // also get its underline change; subscript and superscript likewise share vertical-align below.
  if(fontTemplate.getStrikethrough().getValue() != paragraphFormat.getStrikethrough().getValue() && fontTemplate.getStrikethrough().getValue())
   s = s + "text-decoration: line-through; ";
  else
  if(fontTemplate.getUnderlined().getIntValue() != paragraphFormat.getUnderlined().getIntValue())
   if(fontTemplate.getUnderlined().getIntValue() != AjFontTemplate.UNDERLINED_NOT_USED)
    s = s + "text-decoration: underline; ";
   else
    s = s + "text-decoration: none; ";
  if(fontTemplate.getSubScript().getValue() != paragraphFormat.getSubScript().getValue() && fontTemplate.getSubScript().getValue())
   s = s + "vertical-align: sub; ";
  else
  if(fontTemplate.getSuperScript().getValue() != paragraphFormat.getSuperScript().getValue())
   if(fontTemplate.getSuperScript().getValue())
    s = s + "vertical-align: super; ";
   else
    s = s + "vertical-align: baseline; ";
  if(s.length() > 0)
   s = s.substring(0, s.length() - 2);
  if(s.length() > 0)
  {
   write("<span style=\"" + s + "\">");
  }
  writeText(text.getText());
  if(s.length() > 0)
   write("</span>");
 }

 /**
  * Writes characters in the allowed set as they are and every other character as a decimal
  * character reference, so '<' becomes &#60;, '&' becomes &#38;, a double quote becomes &#34; and
  * 'é' becomes &#233;. This keeps the output ASCII, which write(String) needs.
  */
 private void writeText(String s)
  throws IOException
 {
  for(int i = 0; i < s.length(); i++)
   if(" !#$%()*+,-./0123456789:;=?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[]_abcdefghijklmnopqrstuvwxyz{|}~".indexOf(s.charAt(i)) >= 0)
    write(s.charAt(i));
   else
    write("&#" + Integer.toString((int)s.charAt(i)) + ";");

 }
}
