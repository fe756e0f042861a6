package se.bralavel.ajreport;

/**
 * Text element used as page number. The format may contain %P for the current
 * page and %T for the number of pages.
 */

public class AjPageNo extends AjText{

  int page;
  int maxPage;

  public AjPageNo(AjParagraph parent) {
    super(parent, "%P(%T)");
  }

  public AjPageNo(AjParagraph parent, String text) {
    super(parent, text);
  }

  public AjPageNo(AjParagraph parent, String text, AjFontTemplate axFontTemplate) {
    super(parent, text, axFontTemplate);
  }

  public void setPage(int i) {
    page = i;
  }

  public void setMaxPage(int i) {
    maxPage = i;
  }

  public String getFormat() {
    return text;
  }

  /**
   * Only the first %P and the first %T are replaced. Example: "%P(%T)" with page 3 and maxPage 10
   * gives "3(10)".
   */
  public String getText() {
    String tmp = text;
    int i = tmp.indexOf("%P");
    if (i >= 0) {
      tmp = tmp.substring(0, i) + String.valueOf(page) + tmp.substring(i+2);
    }
    i = tmp.indexOf("%T");
    if (i >= 0) {
      tmp = tmp.substring(0, i) + String.valueOf(maxPage) + tmp.substring(i+2);
    }

    return tmp;
  }

  /**
   * Splits the format into literal runs and single placeholders. Example: for "Page %P of %T",
   * index 0 gives "Page ", index 5 gives "%P" and index 7 gives " of ". Past the end it gives "".
   */
  public String getNextPartOfFormat(int fromIndex) {
    if (fromIndex >= text.length()) return "";
    int endPIndex = text.indexOf("%P", fromIndex);
    int endTIndex = text.indexOf("%T", fromIndex);

    if (fromIndex == endPIndex) {
      return "%P";
    }
    if (fromIndex == endTIndex) {
      return "%T";
    }

    //the part ends at the next placeholder or at the end of the text
    int endIndex = text.length();
    if (endPIndex >= fromIndex && endPIndex < endIndex) {
      endIndex = endPIndex;
    }
    if (endTIndex >= fromIndex && endTIndex < endIndex) {
      endIndex = endTIndex;
    }
    return text.substring(fromIndex, endIndex);
  }

  public Object clone() {
    // The clone keeps the format and gets its own copy of the font template. page and maxPage are
    // not copied and start at 0.
    AjPageNo aPageNo = new AjPageNo(parentParagraph, getFormat());
    aPageNo.fontTemplate = (AjFontTemplate)fontTemplate.clone();
    return aPageNo;
  }

}
