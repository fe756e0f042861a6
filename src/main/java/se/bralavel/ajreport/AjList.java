package se.bralavel.ajreport;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list of AjListItem objects that share numbering, indent and font settings. Each item is
 * formatted and measured in order by getHeightDpi.
 */
public class AjList implements AjPrintObjectInterface {

  public static final int NUMBER_SEQUENCE = 0;
  public static final int CIRCLE_SEQUENCE = 1;
  public static final int SQUARE_SEQUENCE = 2;
  public static final String BETWEEN_LEVEL = ".";
  public static final int MAX_LEVELS = 5;

  AjFontTemplate fontTemplate;

  int sequence = 0;
  int heightOfImagePT = 5;
  //Text
  String numFormat = "1";
  String numPrefix = "";
  String numSuffix = "";
  int listLevel = 1;
  int displayLevels = 1;
  //Size
  double indentLeftCm = 0.0;
  double spaceToTextCm = 0.7;
  boolean hardPageBreakBeforeObject = false;

  /**
   * Holds the current number string of each nesting level, at index level - 1. listLevel must
   * therefore stay between 1 and MAX_LEVELS.
   */
  String[] prevLevelNumbers = new String[MAX_LEVELS];

  ArrayList listItems;

  double heightDpi = 0.0;

  public boolean getHardPageBreakBeforeObject() {
    return hardPageBreakBeforeObject;
  }

  public void setHardPageBreakBeforeObject(boolean hardPageBreakBeforeObject) {
    this.hardPageBreakBeforeObject = hardPageBreakBeforeObject;
  }

  public AjList() {
    listItems = new ArrayList();
    fontTemplate = new AjFontTemplate(null);
  }

  public void addListItem(AjListItem aListItem) {
    listItems.add(aListItem);
    // The item reads the list's font template through this link when it is formatted, so items
    // must be added here before getHeightDpi runs.
    aListItem.parentList = this; //for accessing property of the list
  }

  /**
   * Formats the level numbers according to the properties nbrFormat,
   * prefix, suffix and nbrLevels.
   */
  private String getFormatedLevelNumbers() {
    //joins the displayed levels, e.g. "3.4"
    String retVal = "";
    // Walks outward from the current level, taking at most displayLevels levels and stopping after
    // level 1. Example: listLevel 2, displayLevels 2 and level strings "3", "4" give i=0 "4", then
    // i=1 "3" + "." + "4" = "3.4".
    for (int i=0; i < displayLevels && (listLevel - i - 1) > -1; i++) {
      retVal = prevLevelNumbers[listLevel - i - 1] + ((i > 0) ? BETWEEN_LEVEL : "") + retVal;
    }

    return numPrefix + retVal + numSuffix;
  }

  /**
   * Returns ch repeated num times, or an empty string when num is zero or less.
   */
  private String padChar(char ch, int num) {
    String tmp = "";
    for (; num > 0; num--) tmp += ch;
    return tmp;
  }


  private String formatFieldType_A(int nbr) {
    // nbr is zero-based. The letter cycles every 26 and its repeat count grows: 0 gives "A", 25
    // gives "Z", 26 gives "AA", 27 gives "BB", 52 gives "AAA".
    return padChar( (char) ('A' + (nbr % 26)), (nbr / 26) + 1);
  }

  private String formatFieldType_a(int nbr) {
    return padChar( (char) ('a' + (nbr % 26)), (nbr / 26) + 1);
  }

  /**
   * nbr is one-based. Circle and square sequences, and any numFormat other than "1", "A" or "a",
   * give an empty string.
   */
  private String getLevelString(int nbr) {
    String tmp = "";
    //only numbered sequences get a level string
    switch (sequence) {
      case NUMBER_SEQUENCE :
        if ("1".equals(numFormat)) {
          return "" + nbr;
        }
        else if ("A".equals(numFormat)) {
          return formatFieldType_A(nbr - 1);
        }
        else if ("a".equals(numFormat)) {
          return formatFieldType_a(nbr - 1);
        }
        break;
    }
    return tmp;
  }

  public double getHeightDpi(Graphics2D g2, double where_xDpi, double where_yDpi,
                             int page, int maxPage) {
    // The level string is stored before the item is formatted, so getFormatedLevelNumbers sees
    // this item's own number. Sub lists copy the same array and so inherit the parent numbers.
    heightDpi = 0.0;
    for (int i=0; i < listItems.size(); i++) {
      //current level which one is use to format the text
      //update the level number for the current level
      prevLevelNumbers[listLevel-1] = getLevelString(i+1);
      //indentation for first level in docItems format text.
      ((AjListItem)listItems.get(i)).setIndentAndFormats(indentLeftCm,
         spaceToTextCm, sequence, fontTemplate.getFontSize(),
         getFormatedLevelNumbers(),
         listLevel, prevLevelNumbers);
      heightDpi += ((AjListItem)listItems.get(i)).getHeightDpi(g2, where_xDpi,
                                                where_yDpi, page, maxPage);
    }
    return heightDpi;
  }

  public void setSequence(int aSequence) {
    sequence = aSequence;
    // Bullet sequences switch to a symbol font. NUMBER_SEQUENCE leaves the font as it is, so
    // switching back does not restore an earlier font.
    if (aSequence == CIRCLE_SEQUENCE) {
      setFontName("Symbol");
      setGenericFontFamily("roman");
    }
    else  if (aSequence == SQUARE_SEQUENCE) {
      setFontName("Wingdings");
    }
  }

  /**
   * Returns the font template of the list.
   */
  public AjFontTemplate getFontTemplate() {
    return fontTemplate;
  }

  public String getGenericFontFamily() {
    return fontTemplate.getGenericFontFamily();
  }

  public String getFontName() {
    return fontTemplate.getFontName();
  }
  public void setGenericFontFamily(String aFont) {
    fontTemplate.setGenericFontFamily(aFont);
  }
  public void setFontName(String aFont) {
    fontTemplate.setFontName(aFont);
  }
  public int getFontSize() {
    return fontTemplate.getFontSize();
  }
  public void setFontSize(int fontSize) {
    fontTemplate.setFontSize(fontSize);
  }
  public void setAttributes(boolean value, int attr) {
    fontTemplate.setAttributes(value, attr);
  }
  public AjFontTemplate.FontState getBold() {
    return fontTemplate.getBold();
  }
  public AjFontTemplate.FontState getItalic() {
    return fontTemplate.getItalic();
  }


  /**
   * Sets the left indent in cm.
   */
  public void setIndentLeftCm(double aValue) {
    indentLeftCm = aValue;
  }
  /**
   * Sets the space from the indentation point to the actual text.
   */
  public void setSpaceToTextCm(double aValue) {
    spaceToTextCm = aValue;
  }

  /**
   * Numbering format for the list. Supported formats are currently only "1" for
   * arabic numbering, "A" for capital letters and "a" for small letters.
   * \brief Sets the number format for the list item.
   * \param aValue  the numbering format with which to number the list.
   * \return void
   */
  public void setNumFormat(String aValue) {
    numFormat = aValue;
  }

  /**
   * Sets a prefix for the list numbers
   * \brief Sets a prefix for the list numbers
   * \param aValue  the prefix
   * \return void
   */
  public void setNumPrefix(String aValue) {
    numPrefix = aValue;
  }

  /**
   * Sets a suffix for the list numbers
   * \brief Sets a suffix for the list numbers
   * \param aValue  the suffix
   * \return void
   */
  public void setNumSuffix(String aValue) {
    numSuffix = aValue;
  }

  /**
   * Sets the number of levels that will be used for list items numbering.
   * \brief Sets the number of levels that will be used for list items numbering.
   * \param aValue  the number of levels.
   * \return void
   */
  public void setDisplayLevels(int aValue) {
    displayLevels = aValue;
  }

  public boolean canSplitVert(double aAvailabeSpaceDpi) {
    // Splitting is only worthwhile when at least the first item fits strictly below the available
    // space. An empty list always answers false.
    if (listItems.size() > 0 &&
        ((AjListItem)listItems.get(0)).heightDpi < aAvailabeSpaceDpi) return true;
    return false;
  }


  public boolean getKeepWithNext() {
    return false;
  }


  /**
   * Renders the list to the graphic device. The list items are rendered in order
   * below each other in the specified width.
   *
   * @param g2         The graphic device.
   * @param where_xDpi The x position in dpi
   * @param where_yDpi The y position in dpi
   * @param widthCm    The width in cm
   * @return The height of the list in dpi, as computed by getHeightDpi.
   */
  public double printToReport(Graphics2D g2, double where_xDpi, double where_yDpi,
                              double widthCm, int page, int maxPage) {
    for (int i=0; i < listItems.size(); i++) {
      // Each item returns its printed height, which moves the next item down.
      where_yDpi += ((AjListItem)listItems.get(i)).printToReport(g2, where_xDpi,
                                                where_yDpi, widthCm, page, maxPage);
    }
    // Returns the height stored by the last getHeightDpi or splitVert, not the sum printed above.
    return heightDpi;
  }

  void setListLevels(int aLevel, String[] aPrevListLevels) {
    //max five levels
    listLevel = aLevel;
    for (int i =0; i < aPrevListLevels.length; i++)
      prevLevelNumbers[i] = aPrevListLevels[i];
  }

  public AjPrintObjectInterface splitVert(int aAvailabeSpaceDpi) {
    // Returns null when the whole list fits.
    if (heightDpi > aAvailabeSpaceDpi) {
      double tmpSize = 0.0;
      AjList newList = new AjList();
      int k=0;
      while (k < listItems.size()) {
        AjListItem tmp = (AjListItem)listItems.get(k);
        // Keeps leading items while their running total stays strictly below the space. Example:
        // heights 30, 40, 50 with 100 available keep 30 and 40 (70), since 70 + 50 = 120 does not
        // fit. If the first item alone does not fit, every item moves and this list is left empty.
        if (tmpSize + tmp.heightDpi < aAvailabeSpaceDpi) {
          tmpSize += tmp.heightDpi;
          k++;
        }
        else break;
      }
      heightDpi = tmpSize;
      // Removing at the same index k takes the next item each time, because later items shift
      // down, so the order is kept. Moved items keep their list text, since each item is formatted
      // only once.
      while(k < listItems.size()) {
        newList.addListItem( (AjListItem) listItems.remove(k));
      }
      return newList;
    }
    return null;
  }

  public Iterator getlistItemsIterator() {
    return listItems.iterator();
  }

  /**
   * Returns the sequence type used for the list, NUMBER_SEQUENCE,
   *  CIRCLE_SEQUENCE or SQUARE_SEQUENCE.
   */
  public int getSequence() {
    return sequence;
  }

  /**
   * Returns the numbering format with which to number the list.
   * Supported formats are currently only "1" for arabic numbering,
   * "A" for capital letters and "a" for small letters.
   */
  public String getNumFormat() {
    return numFormat;
  }

  /**
   * Returns the prefix string for the list numbers.
   */
  public String getNumPrefix() {
    return numPrefix;
  }

  /**
   * Returns the suffix string for the list numbers.
   */
  public String getNumSuffix() {
    return numSuffix;
  }

  /**
   * Returns the number of levels that will be used for list items numbering.
   * Default value is 1.
   */
  public int getDisplayLevels() {
    return displayLevels;
  }

  /**
   * Returns the left indent in cm.
   */
  public double getIndentLeftCm() {
    return indentLeftCm;
  }

  /**
   * Returns the space from the indentation point to the actual text.
   */
  public double getSpaceToTextCm() {
    return spaceToTextCm;
  }


} // end of class AjList
