/*
 * Walks the page tree of one report and turns it into RTF control words. writeElements sends each
 * paragraph, table, image, section, bookmark or table of content to its own writer. Tables go
 * through writeTableRows, then writeCell, then writeParagraph, and a section goes back into
 * writeElements for its page body. Every writer appends to the shared builder out. fontFormat and
 * the image writers register fonts and colours in fontList and colorList, and the positions there
 * become the \f and \cf numbers. outputReport sets up all of this state before it walks the body,
 * and it closes the file stream when it is done.
 */
package se.bralavel.ajreport;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;

/**
 *  Writes a report as one RTF file. The body is written first, collecting the fonts
 *  and colours it uses; the font and colour tables are then written before it.
 */
public class AjRtfOutputer implements AjOutputerInterface
{

 /**
  * The page whose body is written; writeTableOfContent also searches this body for its entries.
  */
 AjPage document;
 /**
  * Supplies the paper size and margins when the body does not begin with a section.
  */
 AjReport report;
 OutputStream os;
 StringBuilder out;
 /**
  * Font names in order of first use; a name's position is its \f number, so the first font used is
  * \f0.
  */
 ArrayList fontList;
 /**
  * Colours in order of first use; a colour's \cf number is its position plus one, because the
  * colour table opens with an empty entry.
  */
 ArrayList colorList;
 /**
  * False until the first section start is written; each later section start is preceded by \sect
  * and writes empty headers and footers instead of skipping them.
  */
 boolean sectionStarted;

 /**
  * Opens the file for writing and replaces any earlier content; if it cannot be opened, the trace
  * is printed and the same exception is thrown on.
  */
 public AjRtfOutputer(String pathFileName) throws FileNotFoundException
 {
  try
  {
   os = new FileOutputStream(pathFileName, false);
  }
  catch(Exception ex)
  {
   ex.printStackTrace();
   throw ex;
  }
 }

 public boolean splitReportBeforeOutput()
 {
  return false;
 }

 public void outputReport(Book book)
 {
 }

 public void outputReport(Printable printable, PageFormat pageFormat)
 {
  // The printable must be an AjPage; any other type fails with a ClassCastException before
  // anything is written.
  document = (AjPage)printable;
  report = document.getParentReport();
  out = new StringBuilder();
  fontList = new ArrayList();
  colorList = new ArrayList();
  sectionStarted = false;
  try
  {
   try
   {
    // A body that begins with a section takes its page setup from that section and each following
    // one; otherwise one section is opened here from the report's paper size and margins.
    if(document.getBody().size() > 0 && (document.getBody().get(0) instanceof AjDocumentSection))
     writeElements(document.getBody());
    else
    {
     writeSectionStart(report.getPaperSize().getWidthCm(), report.getPaperSize().getHeightCm(), report.getMarginLeftCm(),
      report.getMarginRightCm(), report.getMarginTopCm(), report.getMarginBottomCm(), document);
     writeElements(document.getBody());
    }
    StringBuilder head = new StringBuilder("{\\rtf1\\ansi\\ansicpg1252\\deff0\\uc1\r\n{\\fonttbl");
    for(int i = 0; i < fontList.size(); i++)
     head.append("{\\f" + i + "\\fnil\\fcharset0 " + fontList.get(i) + ";}");
    // The leading semicolon is the empty colour 0, which is why colorIndex adds one.
    head.append("}\r\n{\\colortbl;");
    for(int i = 0; i < colorList.size(); i++)
    {
     Color c = (Color)colorList.get(i);
     head.append("\\red" + c.getRed() + "\\green" + c.getGreen() + "\\blue" + c.getBlue() + ";");
    }
    head.append("}\r\n");
    // Head, body and the brace that closes the opening {\rtf1 group are written in that order.
    os.write(head.toString().getBytes("US-ASCII"));
    os.write(out.toString().getBytes("US-ASCII"));
    os.write("}\r\n".getBytes("US-ASCII"));
   }
   finally
   {
    // The stream is flushed and closed even when writing fails; the failure is then printed and
    // rethrown as an unchecked RuntimeException.
    os.flush();
    os.close();
    os = null;
   }
  }
  catch(Exception ex)
  {
   ex.printStackTrace();
   throw new RuntimeException(ex);
  }
 }

 private void write(String s)
 {
  out.append(s);
 }

 private int fontIndex(String fontName)
 {
  // indexOf compares with equals, so a name already listed keeps its first number; fonts A, B, A
  // give \f0, \f1, \f0.
  if(fontList.indexOf(fontName) < 0)
   fontList.add(fontName);
  return fontList.indexOf(fontName);
 }

 private int colorIndex(Color color)
 {
  if(colorList.indexOf(color) < 0)
   colorList.add(color);
  // A Color equal to one already listed reuses its entry; the first colour gets \cf1.
  return colorList.indexOf(color) + 1;
 }

 private static int twips(double cm)
 {
  return AjPaperSize.getTwipsFromCm(cm);
 }

 private void writeElements(ArrayList body)
  throws Exception
 {
  // A null body writes nothing, and elements of a type other than the six listed are passed over.
  if(body == null)
   return;
  Object o;
  for(Iterator it = body.iterator(); it.hasNext();)
  {
   o = it.next();
   if(o instanceof AjParagraph)
    writeParagraph((AjParagraph)o, false, false);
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
  }
 }

 private void writeSection(AjDocumentSection section)
  throws Exception
 {
  // The section's own page size and margins open it, then its page body is written; sections
  // nested in that body start further sections in turn.
  writeSectionStart(section.getPageWidthCm(), section.getPageHeightCm(), section.getPageLeftMarginCm(), section.getPageRightMarginCm(),
   section.getPageTopMarginCm(), section.getPageBottomMarginCm(), section.getPage());
  writeElements(section.getPage().getBody());
 }

 // Starts a section with its page size, margins, header and footer. The header and footer
 // lie in the page margins; the body starts below the header's height and spacing.
 private void writeSectionStart(double widthCm, double heightCm, double leftCm, double rightCm, double topCm, double bottomCm, AjPage page)
  throws Exception
 {
  // Read before sectionStarted is set, so it is false only for the first section start of the
  // document.
  boolean sectionBreak = sectionStarted;
  if(sectionBreak)
   write("\\sect");
  sectionStarted = true;
  // The header's height plus its spacing is added to the top margin so the body starts under the
  // header, while \headery keeps the header at the plain top margin; the footer works the same way
  // at the bottom. An empty header adds 0, so a 1 cm top margin gives \margtsxn567 and
  // \headery567.
  double headerCm = page.getHeader().size() > 0 ? page.getHeaderHeightCm() + page.getHeaderBottomMarginCm() : 0;
  double footerCm = page.getFooter().size() > 0 ? page.getFooterHeightCm() + page.getFooterTopMarginCm() : 0;
  write("\\sectd\\sbkpage\\pgwsxn" + twips(widthCm) + "\\pghsxn" + twips(heightCm) + "\\marglsxn" + twips(leftCm)
   + "\\margrsxn" + twips(rightCm) + "\\margtsxn" + twips(topCm + headerCm) + "\\margbsxn" + twips(bottomCm + footerCm)
   + "\\headery" + twips(topCm) + "\\footery" + twips(bottomCm));
  // \titlepg makes readers use the headerf and footerf groups on the section's first page and the
  // plain header and footer on the pages after it.
  if(page.getUseDifferentHeaderFooterOnFirstPage())
  {
   write("\\titlepg\r\n");
   writeHeaderFooter("headerf", page.getHeaderFirstPage(), sectionBreak);
   writeHeaderFooter("footerf", page.getFooterFirstPage(), sectionBreak);
  }
  write("\r\n");
  writeHeaderFooter("header", page.getHeader(), sectionBreak);
  writeHeaderFooter("footer", page.getFooter(), sectionBreak);
 }

 // A section without a header or footer of its own gets an empty one, not the previous section's
 private void writeHeaderFooter(String destination, ArrayList elements, boolean sectionBreak)
  throws Exception
 {
  // In the first section an empty list writes nothing; in later sections it writes a group holding
  // one empty paragraph.
  if(elements == null || (elements.size() == 0 && !sectionBreak))
   return;
  write("{\\" + destination + "\r\n");
  if(elements.size() == 0)
   write("\\pard\\plain\\par\r\n");
  writeElements(elements);
  write("}\r\n");
 }

 private void writeBookmark(AjBookmark bookmark)
 {
  // The id goes through rtfText, so a brace or backslash in it cannot end the group early.
  write("{\\*\\bkmk" + (bookmark.getKind() == AjBookmark.START ? "start " : "end ") + rtfText(bookmark.getId()) + "}");
 }

 private void writeParagraphStart(AjParagraph paragraph, boolean inTable)
 {
  write("\\pard\\plain");
  // Paragraphs inside table cells carry \intbl so that readers keep them in the cell.
  if(inTable)
   write("\\intbl");
  // Any justify value other than these three is written as left aligned.
  if(paragraph.getJustify() == AjParagraphTemplate.CENTER_JUSTIFY)
   write("\\qc");
  else
  if(paragraph.getJustify() == AjParagraphTemplate.RIGHT_JUSTIFY)
   write("\\qr");
  else
  if(paragraph.getJustify() == AjParagraphTemplate.MARGINS_JUSTIFY)
   write("\\qj");
  else
   write("\\ql");
  // Zero indents and spacings are left out, so the RTF defaults apply.
  if(paragraph.getIndentLeftCm() != 0.0D)
   write("\\li" + twips(paragraph.getIndentLeftCm()));
  if(paragraph.getIndentRightCm() != 0.0D)
   write("\\ri" + twips(paragraph.getIndentRightCm()));
  if(paragraph.getIndentSpecialCm() != 0.0D)
   write("\\fi" + twips(paragraph.getIndentSpecialCm()));
  if(paragraph.getSpaceAbovePt() != 0)
   write("\\sb" + AjPaperSize.getTwipsFromPt(paragraph.getSpaceAbovePt()));
  if(paragraph.getSpaceUnderPt() != 0)
   write("\\sa" + AjPaperSize.getTwipsFromPt(paragraph.getSpaceUnderPt()));
  // A negative \sl means exact line spacing in twips; otherwise the row space is a multiple of
  // single spacing (240), so 1.5 gives \sl360\slmult1, and 1.0, zero or a negative factor writes
  // nothing.
  if(paragraph.getUseExactRowSpace())
   write("\\sl-" + AjPaperSize.getTwipsFromPt(paragraph.getRowSpace()) + "\\slmult0");
  else
  if(paragraph.getRowSpace() > 0.0D && paragraph.getRowSpace() != 1.0D)
   write("\\sl" + Math.round(240 * paragraph.getRowSpace()) + "\\slmult1");
  if(paragraph.getKeepWithNext())
   write("\\keepn");
  if(paragraph.getKeepTogether())
   write("\\keep");
  if(paragraph.getHardPageBreakBeforeObject())
   write("\\pagebb");
  for(Iterator it = paragraph.getTabIterator(); it.hasNext();)
  {
   AjTabDefinition tab = (AjTabDefinition)it.next();
   // A left tab writes no type word, only its \tx position.
   if(tab.getTabType() == AjTabDefinition.CENTER_TAB)
    write("\\tqc");
   else
   if(tab.getTabType() == AjTabDefinition.RIGHT_TAB)
    write("\\tqr");
   else
   if(tab.getTabType() == AjTabDefinition.DEC_TAB)
    write("\\tqdec");
   write("\\tx" + twips(tab.getPositionCm()));
  }
  // The space after the formatting stops the first text from running into the last control word.
  write(fontFormat(paragraph.getFontTemplate()) + " ");
 }

 private void writeParagraph(AjParagraph paragraph, boolean inTable, boolean lastInCell)
  throws Exception
 {
  writeParagraphStart(paragraph, inTable);
  for(Iterator it = paragraph.getRowIterator(); it.hasNext();)
  {
   AjLine line = (AjLine)it.next();
   for(Iterator it2 = line.iterator(); it2.hasNext();)
   {
    Object o = it2.next();
    // A TOC index field becomes a \tc entry at its level, with its text escaped.
    if(o instanceof AjTOCIndexField)
     write("{\\tc\\tcl" + ((AjTOCIndexField)o).level + " " + rtfText(((AjTOCIndexField)o).textEntry) + "}");
    else
    if(o instanceof AjPageNo)
     writePageNo((AjPageNo)o);
    else
    if(o instanceof AjText)
     write("{" + fontFormat(((AjText)o).fontTemplate) + " " + rtfText(((AjText)o).getText()) + "}");
    else
    if(o instanceof AjImageChar)
     writeImageChar((AjImageChar)o);
    else
    if(o instanceof AjBookmark)
     writeBookmark((AjBookmark)o);
    else
    if(o instanceof AjTab)
     write("\\tab ");
   }
   // Lines of one paragraph are separated by \line, with none after the last line.
   if(it.hasNext())
    write("\\line ");
  }
  // The last paragraph of a table cell ends with \cell instead of \par, and that also closes the
  // cell.
  write(lastInCell ? "\\cell\r\n" : "\\par\r\n");
 }

 // The page number and the number of pages as fields, in the text of the format around them
 private void writePageNo(AjPageNo pageNo)
 {
  write("{" + fontFormat(pageNo.fontTemplate) + " ");
  String part;
  // The loop takes consecutive parts of the format, moving i on by each part's length until an
  // empty part comes back; %P becomes a PAGE field, %T a NUMPAGES field, and any other part is
  // escaped text.
  for(int i = 0; !(part = pageNo.getNextPartOfFormat(i)).equals(""); i += part.length())
   if(part.equals("%P"))
    write("{\\field{\\*\\fldinst PAGE }{\\fldrslt 1}}");
   else
   if(part.equals("%T"))
    write("{\\field{\\*\\fldinst NUMPAGES }{\\fldrslt 1}}");
   else
    write(rtfText(part));
  write("}");
 }

 // The character formatting of a font template
 private String fontFormat(AjFontTemplate ft)
 {
  // \fs counts half-points, so an 11 pt font gives \fs22.
  String s = "\\f" + fontIndex(ft.getFontName()) + "\\fs" + (ft.getFontSize() * 2);
  if(ft.getBold().getValue())
   s = s + "\\b";
  if(ft.getItalic().getValue())
   s = s + "\\i";
  int underline = ft.getUnderlined().getIntValue();
  // Only one underline kind is written, checked in this order; any other value writes none.
  if(underline == AjFontTemplate.UNDERLINED_DOUBLE)
   s = s + "\\uldb";
  else
  if(underline == AjFontTemplate.UNDERLINED_DOT)
   s = s + "\\uld";
  else
  if(underline == AjFontTemplate.UNDERLINED_WORDS_ONLY)
   s = s + "\\ulw";
  else
  if(underline == AjFontTemplate.UNDERLINED_SINGLE)
   s = s + "\\ul";
  if(ft.getStrikethrough().getValue())
   s = s + "\\strike";
  // Subscript wins when both subscript and superscript are set.
  if(ft.getSubScript().getValue())
   s = s + "\\sub";
  else
  if(ft.getSuperScript().getValue())
   s = s + "\\super";
  // Black and a null colour are left out, so they take no colour table entry.
  if(ft.getFontColor() != null && !ft.getFontColor().equals(Color.black))
   s = s + "\\cf" + colorIndex(ft.getFontColor());
  if(ft.getUseBgColor())
   s = s + "\\chcbpat" + colorIndex(ft.getBgColor());
  return s;
 }

 // Escapes \, { and }, and writes characters outside ASCII as \\u escapes
 static String rtfText(String s)
 {
  StringBuilder sb = new StringBuilder();
  for(int i = 0; i < s.length(); i++)
  {
   char c = s.charAt(i);
   if(c == '\\' || c == '{' || c == '}')
    sb.append('\\').append(c);
   else
   if(c == '\t')
    sb.append("\\tab ");
   else
   if(c < 32 || c > 126)
    sb.append("\\u" + (int)(short)c + "?");
   else
    sb.append(c);
  }
  return sb.toString();
 }

 private void writeImage(AjImage image)
  throws Exception
 {
  // An image outside a cell is written as a paragraph of its own.
  write("\\pard\\plain");
  writePicture(image.getImageFileType(), image.getImageAsStream(), image.getXCm(), image.getYCm());
  write("\\par\r\n");
 }

 private void writeImageChar(AjImageChar imageChar)
  throws Exception
 {
  // Images are written as pictures; other image characters become one character in the given font,
  // written as a two-digit hex \' escape.
  if(imageChar.getImageType() == AjImageChar.IMAGE_IMAGE)
   writePicture(imageChar.getImageFileType(), imageChar.getImageAsStream(), imageChar.goalWidthCM, imageChar.goalHeightCM);
  else
   write("{\\f" + fontIndex(imageChar.getFontName()) + "\\fs" + (imageChar.getFontSize() * 2) + "\\'"
    + Integer.toHexString(0x100 | imageChar.getAsciiCharRepr()).substring(1) + "}");
 }

 // A PNG or JPEG picture with its goal size; without one, its own size at 96 dpi
 private void writePicture(int imageFileType, InputStream is, double widthCm, double heightCm)
  throws IOException
 {
  // The stream is read whole so the bytes can be measured and hex-dumped; when ImageIO cannot read
  // them, the picture declares 1 by 1 pixels.
  byte data[] = is.readAllBytes();
  is.close();
  BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
  int width = image != null ? image.getWidth() : 1;
  int height = image != null ? image.getHeight() : 1;
  // A JPEG type is tagged \jpegblip and any other type \pngblip. Without a positive goal size each
  // pixel counts as 15 twips (1440 per inch over 96 dpi), so a 200 pixel wide image gets
  // \picwgoal3000.
  write("{\\pict" + (imageFileType == AjImageChar.IMAGE_FILE_TYPE_JPG ? "\\jpegblip" : "\\pngblip") + "\\picw" + width + "\\pich" + height
   + "\\picwgoal" + (widthCm > 0 ? twips(widthCm) : width * 15) + "\\pichgoal" + (heightCm > 0 ? twips(heightCm) : height * 15) + "\r\n");
  for(int i = 0; i < data.length; i++)
  {
   // ORing in 0x100 keeps the leading zero: byte 0x0a gives "10a", then "0a". A line break follows
   // every 64 bytes.
   write(Integer.toHexString(0x100 | (data[i] & 0xff)).substring(1));
   if(i % 64 == 63)
    write("\r\n");
  }
  write("}");
 }

 private void writeTable(AjTable table)
  throws Exception
 {
  if(table.getHardPageBreakBeforeObject())
   write("\\pard\\plain\\pagebb\\fs2\\par\r\n");
  // Header rows come first and are marked \trhdr, so readers repeat them at the top of each page
  // the table spans.
  writeTableRows(table, table.getHeaderRowDataIterator(), true);
  writeTableRows(table, table.getBodyRowDataIterator(), false);
  // Leaves table mode, so the next paragraph is not read as part of the last row.
  write("\\pard\\plain\r\n");
 }

 // Each row with its cells' right edges from the row definition; a cell that spans
 // columns covers their widths, and the covered cells are left out.
 private void writeTableRows(AjTable table, Iterator rowDataIterator, boolean headerRow)
  throws Exception
 {
  ArrayList rowColumnsDefinitionList = table.getRowColumnsDefinition();
  while(rowDataIterator.hasNext())
  {
   AjRowData rowData = (AjRowData)rowDataIterator.next();
   // Each row picks its own row definition by index, so rows may have different column layouts.
   ArrayList columnDefinitionList = ((AjRowDefinition)rowColumnsDefinitionList.get(rowData.getIndexOfRowDefinition())).getColumnDefinitionList();
   int left = twips(table.getLeftMargin());
   write("\\trowd\\trgaph57\\trleft" + left);
   if(headerRow)
    write("\\trhdr");
   // When the table allows no breaks between rows, each row is written with \trkeep.
   if(!table.getBreakBetweenRows())
    write("\\trkeep");
   write("\r\n");
   // \cellx gives each cell's right edge, not its width, so the edges are summed from the table's
   // left margin.
   double rightCm = table.getLeftMargin();
   // Columns beyond either the definitions or the row's cells are ignored.
   for(int columnIndex = 0; columnIndex < columnDefinitionList.size() && columnIndex < rowData.size(); columnIndex++)
   {
    AjCellData cellData = rowData.getCellData(columnIndex);
    if(cellData.getIsCovered())
     continue;
    rightCm += ((AjCellDefinition)columnDefinitionList.get(columnIndex)).getWidthCm();
    // A spanning cell adds the widths of the next columns it covers, stopping at the last column.
    // Three 2 cm columns from margin 0, with the first cell spanning two, give \cellx2268 (4 cm)
    // and then \cellx3402 (6 cm).
    for(int i = 1; i < cellData.getCoveredCells() && columnIndex + i < columnDefinitionList.size(); i++)
     rightCm += ((AjCellDefinition)columnDefinitionList.get(columnIndex + i)).getWidthCm();
    AjCellFormat cellFormat = cellData.getCellFormat();
    // A cell without its own format uses its column's definition, which is an AjCellFormat too.
    if(cellFormat == null)
     cellFormat = (AjCellDefinition)columnDefinitionList.get(columnIndex);
    if(cellFormat.getVerticalJustify() == AjCellFormat.CENTER_JUSTIFY)
     write("\\clvertalc");
    else
    if(cellFormat.getVerticalJustify() == AjCellFormat.BOTTOM_JUSTIFY)
     write("\\clvertalb");
    // Side indices 0 to 3 are left, top, right and bottom; a width is at least 1 twip, and a 1 pt
    // line gives \brdrw20.
    String sides[] = {"l", "t", "r", "b"};
    for(int side = 0; side < 4; side++)
     if(cellFormat.getLineOn(side))
      write("\\clbrdr" + sides[side] + "\\brdrs\\brdrw" + Math.max(1, AjPaperSize.getTwipsFromPt(cellFormat.getLineWidthPt(side))));
    write("\\cellx" + twips(rightCm) + "\r\n");
   }
   // Writes content for exactly the cells that got a \cellx, so the counts match.
   for(int columnIndex = 0; columnIndex < columnDefinitionList.size() && columnIndex < rowData.size(); columnIndex++)
   {
    AjCellData cellData = rowData.getCellData(columnIndex);
    if(!cellData.getIsCovered())
     writeCell(cellData.getCellData());
   }
   write("\\row\r\n");
  }
 }

 private void writeCell(ArrayList elements)
  throws Exception
 {
  // Only paragraphs are written into a cell; other elements in it produce no output.
  ArrayList paragraphs = new ArrayList();
  for(Iterator it = elements.iterator(); it.hasNext();)
  {
   Object o = it.next();
   if(o instanceof AjParagraph)
    paragraphs.add(o);
  }
  // An empty cell still writes a \cell, keeping one \cell for each \cellx.
  if(paragraphs.size() == 0)
   write("\\pard\\plain\\intbl\\cell\r\n");
  for(int i = 0; i < paragraphs.size(); i++)
   writeParagraph((AjParagraph)paragraphs.get(i), true, i == paragraphs.size() - 1);
 }

 // The entries of a table of content, indented by level and linked to their bookmarks
 private void writeTableOfContent(AjTableOfContent ajtoc)
 {
  // Entries are gathered from the whole document body each time a table of content is written.
  ajtoc.makeTableOfContent(document.getBody());
  for(int i = 0; i < ajtoc.entriesSize(); i++)
  {
   AjTableOfContentEntry ajtocEntry = ajtoc.getEntry(i);
   AjTableOfContentStyle style = ajtoc.findFormatStyle(ajtocEntry.level);
   // Level 1 has no indent and each deeper level adds 0.5 cm, so level 3 gives \li567.
   write("\\pard\\plain\\ql\\li" + twips(0.5 * (ajtocEntry.level - 1)));
   if(style != null && style.style instanceof AjFontTemplate)
    write(fontFormat((AjFontTemplate)style.style));
   // The doubled backslash is an RTF escape, so the field reads HYPERLINK \l "id", a link to that
   // bookmark in the document.
   write(" {\\field{\\*\\fldinst HYPERLINK \\\\l \"" + rtfText(ajtocEntry.bookmark.getId()) + "\"}{\\fldrslt " + rtfText(ajtocEntry.text) + "}}\\par\r\n");
  }
 }
}
