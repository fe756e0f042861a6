/*
 * Holds a run of text with its own font template, turns that template into an AWT font, measures
 * the rendered width and splits text at its first space. Style setters and getters forward to the
 * font template. The width methods use getFont with a Graphics2D render context and cache the last
 * measurement in widthDpi and widthCm.
 */
package se.bralavel.ajreport;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;

/**
 *
 * <p>A text element to hold a string.</p>
 */
public class AjText implements Cloneable {
  AjParagraph parentParagraph;
  static final int SUB_SUPER_REL_SIZE = 58; //in 100 of original size
  static final int SUB_SUPER_OFFSET = 33;
  AjFontTemplate fontTemplate;
  String text;
  /**
   * Set only by getWidthOnTextCm; both stay 0 until a width is measured and then hold the width of
   * the last measured string.
   */
  double widthCm;
  double widthDpi;

  /**
   * Builds its own AjFontTemplate from the paragraph's template; parentParagraph must not be null
   * since it is dereferenced here.
   */
  public AjText(AjParagraph parentParagraph, String text) {
    this.parentParagraph = parentParagraph;
    this.fontTemplate = new AjFontTemplate(parentParagraph.getFontTemplate());
    this.text = text;
  }
  public AjText(AjParagraph parentParagraph, String text, AjFontTemplate cfontTemplate) {
    this.parentParagraph = parentParagraph;
    this.fontTemplate = new AjFontTemplate(cfontTemplate);
    this.text = text;
  }
  public AjText(AjParagraph parentParagraph, String text, AjFontTemplate cfontTemplate, AjFontTemplate autoFontTemplate) {
      this.parentParagraph = parentParagraph;
      this.fontTemplate = new AjFontTemplate(cfontTemplate, autoFontTemplate);
      this.text = text;
    }

    /**
     * The constructor's template is replaced by a clone of this one, so the copy keeps this text's
     * styling; the parent paragraph is shared and the cached widths start at 0.
     */
    public Object clone() {
      AjText copy = new AjText(parentParagraph, this.text);
      copy.fontTemplate = (AjFontTemplate)this.fontTemplate.clone();
      return copy;
    }

    public void setGenericFontFamily(String genericFontFamily) {
      this.fontTemplate.setGenericFontFamily(genericFontFamily);
    }

    public void setFontName(String fontName) {
      this.fontTemplate.setFontName(fontName);
    }

    public void setFontSize(int fontSize) {
      this.fontTemplate.setFontSize(fontSize);
    }

    public void setAttributes(boolean bSetValue, int attribute) {
      this.fontTemplate.setAttributes(bSetValue, attribute);
    }

    public void setFontColor(java.awt.Color fontColor) {
      this.fontTemplate.setFontColor(fontColor);
    }

    public void setBgColor(java.awt.Color bgColor) {
      this.fontTemplate.setBgColor(bgColor);
    }

    public void setFontUnderlined(int fontUnderlined) {
      this.fontTemplate.setFontUnderlined(fontUnderlined);
    }

    public String getText() {
      return this.text;
    }

    public void setText(String text) {
      this.text = text;
    }

    public double getWidthCm(Graphics2D graphics) {
      return getWidthOnTextCm(graphics,getText());
    }

    /**
     * Measures the given string, not necessarily this text, in this text's font and overwrites
     * both cached widths; the no-argument getters then report that string.
     */
    public double getWidthOnTextCm(Graphics2D graphics, String text) {
      FontRenderContext frc = graphics.getFontRenderContext();
      this.widthDpi = getFont().getStringBounds(text, frc).getWidth();
      this.widthCm = AjPaperSize.getCmFromDpi(this.widthDpi);
      return this.widthCm;
    }

    /**
     * Calls getWidthCm only for its side effect of refreshing widthDpi.
     */
    public double getWidthDpi(Graphics2D graphics) {
      this.getWidthCm(graphics);
      return this.widthDpi;
    }

    public double getWidthCm() {
      return this.widthCm;
    }

    public double getWidthDpi() {
      return this.widthDpi;
    }

    /**
     * Ignores this instance and splits textToSplit at its first space. "ab cd ef" puts "ab "
     * (space kept) into remainingText and "cd ef" into wordSplinters, and text with no space goes
     * whole into remainingText with empty splinters. Empty input returns false and leaves both
     * outputs unchanged.
     */
    public boolean splitInWord(AjText textToSplit, AjText remainingText, AjText wordSplinters) {
      if (textToSplit.getText().equals("")) {
        return false;
      }

  int offset = textToSplit.getText().indexOf(" ");
      if (offset >= 0) {
        remainingText.setText(textToSplit.getText().substring(0, offset+1));
        wordSplinters.setText(textToSplit.getText().substring(offset+1));
      }
      else {
        remainingText.setText(textToSplit.getText());
        wordSplinters.setText("");
      }
      return true;
    }

  public AjParagraph getParentParagraph() {
    return this.parentParagraph;
  }

  public String getGenericFontFamily() {
    return this.fontTemplate.getGenericFontFamily();
  }

    public String getFontName() {
      return this.fontTemplate.getFontName();
  }

  public int getFontSize() {
      return this.fontTemplate.getFontSize();
  }

  public Font getFont() {
    String fontName;
    int fontStyle;
    int fontSize;
    fontName = this.fontTemplate.getFontName();
    fontSize = this.fontTemplate.getFontSize();
    // Integer arithmetic: a 12 pt superscript or subscript gives 12*58 = 696, then 696/100 = 6
    // before Math.round sees it; superscript is checked first if both are on.
    if (this.fontTemplate.getSuperScript().getStateOn()) {
	       fontSize = java.lang.Math.round(fontSize * SUB_SUPER_REL_SIZE / 100);
	     }
     else if (this.fontTemplate.getSubScript().getStateOn()) {
	       fontSize = java.lang.Math.round(fontSize * SUB_SUPER_REL_SIZE / 100);
	     }
     // AWT style constants are bit flags (PLAIN 0, BOLD 1, ITALIC 2), so adding them gives 3 for
     // bold italic.
     fontStyle = java.awt.Font.PLAIN ;
     if (this.fontTemplate.getBold().getStateOn()) fontStyle = fontStyle + java.awt.Font.BOLD;
     if (this.fontTemplate.getItalic().getStateOn()) fontStyle = fontStyle + java.awt.Font.ITALIC;
    java.awt.Font font = new java.awt.Font(fontName, fontStyle, fontSize);
    return font;
  }

  public java.awt.Color getBgColor() {
    return this.fontTemplate.getBgColor();
  }

  public boolean getUseBgColor() {
    return this.fontTemplate.getUseBgColor();
  }

  public java.awt.Color getFontColor() {
    return this.fontTemplate.getFontColor();
  }

  public AjFontTemplate.FontState getSubScript() {
    return this.fontTemplate.getSubScript();
  }

  public AjFontTemplate.FontState getSuperScript() {
    return this.fontTemplate.getSuperScript();
  }

  public AjFontTemplate.FontState getUnderlined() {
    return this.fontTemplate.getUnderlined();
  }

  public AjFontTemplate.FontState getStrikethrough() {
    return this.fontTemplate.getStrikethrough();
  }

  public AjFontTemplate.FontState getBold() {
    return this.fontTemplate.getBold();
  }

  public AjFontTemplate.FontState getItalic() {
    return this.fontTemplate.getItalic();
  }
}
