/*
 * Collects the text and image pieces of one tab segment and keeps a running pixel width for them.
 * Each instance adds itself to a caller-supplied list when constructed, either at the end or at a
 * given index. Alignment, position and the line-break flag are plain values set by callers. The
 * width only grows as pieces are added.
 */
package se.bralavel.ajreport;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

class AjHtmlTabContent {
    private int alignment = 0;
    private ArrayList content = new ArrayList(); //ArrayList of AjText and AjImageChar instances
    private boolean lineBreak = false;
    private int position = 0;
    private int width = 0;

    /**
     * Appends this to the list, so the list order follows creation order.
     */
    public AjHtmlTabContent(ArrayList tabContentList) {
        tabContentList.add(this);
    }

    /**
     * Inserts at iTab and shifts later entries, so iTab must be between 0 and the list size.
     */
    public AjHtmlTabContent(ArrayList tabContentList, int iTab) {
        tabContentList.add(iTab, this);
    }

    public void add(Object o) {
        content.add(o);
        if (o instanceof AjImageChar) {
            AjImageChar acc = (AjImageChar) o;
            // Image pieces add the icon width. Character pieces measure their single character in
            // their own font, in plain style.
            if (acc.getImageType() == AjImageChar.IMAGE_IMAGE) {
                width += acc.image.getIconWidth();
            } else {
                width += getStringWidth(String.valueOf(acc.getAsciiCharRepr()), acc.getFontName(),
                                        acc.getFontSize(), 0);
            }
        } else if (o instanceof AjText) {
            AjText aText = (AjText) o;
            // Only bold and italic change the measured width; other text attributes are ignored.
            int attributes = 0;
            if (aText.getBold().getValue()) {
                attributes = attributes | Font.BOLD;
            }
            if (aText.getItalic().getValue()) {
                attributes = attributes | Font.ITALIC;
            }
            width += getStringWidth(aText.text, aText.getFontName(), aText.getFontSize(),
                                    attributes);
        }
    }

    public int getAlignment() {
        return alignment;
    }

    public boolean getLineBreak() {
        return lineBreak;
    }

    public int getPosition() {
        return position;
    }

    private int getStringWidth(String s, String fontName, int fontSize, int attributes) {
        // Measured width plus a 2% margin, rounded up
        AffineTransform affinetransform = new AffineTransform();
        // An identity transform with anti-aliasing and fractional metrics on keeps the result
        // independent of any screen device.
        FontRenderContext cnt = new FontRenderContext(affinetransform, true, true);
        Font f = new Font(fontName, attributes, fontSize);
        Rectangle2D bounds = f.getStringBounds(s, cnt);
        // For bounds ending at x = 50.3, 1.02 * 50.3 = 51.306, and ceil then gives 52. getMaxX
        // includes the start offset of the bounds, not just their width.
        return (int)Math.round(Math.ceil(1.02*bounds.getMaxX()));
    }

    public int getWidth() {
        return width;
    }

    public Iterator iterator() {
        return content.iterator();
    }

    public void setAlignment(int alignmentParam) {
        this.alignment = alignmentParam;
    }

    public void setLineBreak(boolean lineBreak) {
        this.lineBreak = lineBreak;
    }

    public void setPosition(int newPos) {
        this.position = newPos;
    }

}
