package se.bralavel.ajreport;

import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 *  Represent one item in a list. In most cases just contain one paragraph but
 *  can contain both paragraph and sub list.
 */

public class AjListItem {

  ArrayList items;

  //pointer to parent list to get the formating information
  AjList parentList;

  /**
   * Height of List Item in dpi
   */
  double heightDpi = 0.0;

  /**
   * Formatting is applied once per item. Repeated height passes, and items moved to a split list,
   * then keep the text and indents they were first given.
   */
  boolean firstTimeIndentAndFormats = true;

  public AjListItem() {
    items = new ArrayList();
  }

  public void addParagraph(AjParagraph aParagraph) {
    items.add(aParagraph);
  }

  public void addList(AjList aList) {
    items.add(aList);
  }

  /**
   *  Sets indentation and text format for the paragraphs in the list item
   *  according to the indentLeftCm, spaceToTextCm and sequence. The list item
   *  text and the hanging indent apply only to the first paragraph; sub lists
   *  get the next list level. Done only once per list item.
   *  @param indentLeftCm The distance in cm to move the paragraphs to the right.
   *  @param spaceToTextCm The distance in cm from the list item text to the paragraph text.
   *  @param sequence The sequencing format for list sequencing
   *  aListLevel start at 1 and is use in order to get
   *  widht of the text formated for current level.
   */
  void setIndentAndFormats(double indentLeftCm, double spaceToTextCm,
      int sequence, int aFontSize, String aFormatLevelText,
      int aListLevel, String[] aPrevLevelNumbers) {
    // For sub lists, the next level and a copy of the parent's level numbers are passed on.
    if (firstTimeIndentAndFormats) {
      //item can be paragraph or it can be a list
      AjParagraph paragraph;
      Object obj;
      for (int i=0; i < items.size(); i++) {
        obj = items.get(i);
        //One or more paragraphs
        if (obj instanceof AjParagraph) {
          paragraph = (AjParagraph) obj;
          // The first paragraph gets a hanging indent, so its list text sits at indentLeftCm and
          // its body at indentLeftCm + spaceToTextCm. Example: indent 1.0 and space 0.7 give a
          // left indent of 1.7 and a first line at -0.7, which starts at 1.0.
          if (i == 0) {
            paragraph.setIndentLeftCm(indentLeftCm + spaceToTextCm);
            paragraph.setIndentSpecialCm( -spaceToTextCm);
            if (sequence == AjList.NUMBER_SEQUENCE) {
              // parentList must already be set by AjList.addListItem, since its font template is
              // read here.
              paragraph.setListItemText(sequence, aFormatLevelText,
                                        parentList.getFontTemplate());
            }
            else paragraph.setListItemText(sequence, "",
                                           parentList.getFontTemplate());
          }
          else {
            // Later paragraphs line up with the first paragraph's text and carry no list text.
            paragraph.setIndentLeftCm(indentLeftCm + spaceToTextCm);
            paragraph.setIndentSpecialCm(0.0);
          }
        }
        //or a list (sublist)
        else if (obj instanceof AjList) {
          ((AjList)obj).setListLevels(aListLevel+1, aPrevLevelNumbers);
        }
      }
      firstTimeIndentAndFormats = false;
    }
  }



  public double getHeightDpi(Graphics2D g2, double where_xDpi,
                             double where_yDpi, int page, int maxPage) {
    heightDpi = 0.0;
    for (int i=0; i < items.size(); i++) {
      // Every entry is cast to AjPrintObjectInterface, so only objects of that type may be stored
      // in items.
      heightDpi += ((AjPrintObjectInterface) items.get(i)).
          getHeightDpi(g2, where_xDpi, where_yDpi, page, maxPage);
    }
    return heightDpi;
  }

  /**
   *  Renders the items of the list item to the graphic device, one below the
   *  other, in the specified width.
   *  @param g2  The graphic object onto which the items are rendered.
   *  @param where_xDpi The x position in dpi.
   *  @param where_yDpi The y position in dpi.
   *  @param widthCm The width in cm.
   *  @param  page The current page number.
   *  @param  maxPage The number of pages in the report.
   *  @return The height of the list item in dpi, as computed by getHeightDpi.
   */
  public double printToReport(Graphics2D g2, double where_xDpi, double where_yDpi,
                              double widthCm, int page, int maxPage) {
    for (int i=0; i < items.size(); i++) {
      where_yDpi += ((AjPrintObjectInterface) items.get(i)).
          printToReport(g2, where_xDpi, where_yDpi, widthCm, page, maxPage);
    }
    // Returns the height from the last getHeightDpi call, not the distance advanced while
    // printing.
    return heightDpi;
  }

  public ArrayList getItems() {
    return items;
  }
}
