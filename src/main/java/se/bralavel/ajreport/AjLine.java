/*
 * Lays out one logical line of a paragraph, a list of text runs, page numbers, inline images and
 * tabs, into printed lines that fit given widths, and then draws them. getHeightExtDpi must run
 * first: it rebuilds printSplitLines, breaks text piece by piece, places tabs from the parent
 * paragraph's tab stops, records for each piece its source index and character offset, and returns
 * the summed height. printToReport then walks those printed lines, positions each by the paragraph
 * alignment and draws text with its colour, background, strikethrough, underline and sub- or
 * superscript shift. splitInPrnLine uses the recorded index and offset to cut the content at a
 * chosen printed line, moving the rest into a new AjLine.
 */
package se.bralavel.ajreport;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * The content objects are the list elements themselves, in reading order. Print lines record an
 * element's index as its object number, so inserting or removing elements makes the current print
 * lines stale.
 */
public class AjLine extends ArrayList
{
    /** Denna line tillhör stycket */
    AjParagraph parent;
    /** Höjd i DPI för alla raderna */
    double heightDpi;
    /** Rader på utskriftssidan */
    ArrayList printSplitLines;

    /** Skapar en rad och väljer vilket stycke den tillhör */
    public AjLine(AjParagraph parent)
    {
        this.parent = parent;
        // Starts empty, so printToReport draws nothing and returns 0 until getHeightExtDpi has
        // filled it.
        printSplitLines = new ArrayList();
    }

    /** Returnerar sant om det är den första utskriftsraden på referensen */
    private boolean firstPrinterLine()
    {
        // True while exactly one print line exists, which is the state right after getHeightExtDpi
        // resets the list; that line uses the first-line width and indent.
        return(printSplitLines.size() == 1);
    }

    /** Adderar en ny utskriftsrad */
    private void addPrinterLine()
    {
        printSplitLines.add(new AjPrnLine());
    }

    /** Returnerar utskriftsrad som aktuell print line är */
    private AjPrnLine getCurrPrnLine()
    {
        // The last print line is the one being filled; the list must not be empty when this is
        // called.
        return((AjPrnLine)printSplitLines.get(printSplitLines.size() - 1));
    }

    /** Returnerar sant om det finns något innehåll i utskriftsraden */
    private boolean anythingPrintedInLine()
    {
        // False both when there are no print lines and when the last one holds nothing yet. Text
        // and page numbers are accepted on an empty line even when too wide, so an oversized piece
        // is still placed rather than pushed on.
        return(!(printSplitLines.size() == 0) &&
            ((AjPrnLine)printSplitLines.get(printSplitLines.size() - 1)).size() > 0);
    }

    /** Returnerar minsta höjden som behövs för att visa utskriftsraderna i en textreferens */
    public double getHeightExtDpi(Graphics2D g, double firstIndentCm, double otherIndentCm,
        double firstWidthCm, double otherWidthCm, double lineHeightFactor, int page, int maxPage)
    {
        // Earlier layout is discarded so each call starts from one empty first print line; widths,
        // indents and page values may differ between calls.
        printSplitLines.clear();
        addPrinterLine();
        // Bygg upp utskriftsraderna på nytt
        double width = 0; // Använd bredd på aktuell utskriftsrad
        for(int i = 0; i < size(); i++)
        {
            // Page numbers are handled in this branch as one unit and are never split into words.
            if(get(i) instanceof AjPageNo)
            {
                AjPageNo an = (AjPageNo)get(i);
                // Page values are set on the source element before it is measured and cloned, so
                // the width and the stored copy use this page's values.
                an.setPage(page);
                an.setMaxPage(maxPage);

                // Se om vi måste byta rad eller fortsätta på nuvarande
                if(!anythingPrintedInLine() || (firstPrinterLine() && (width + an.getWidthCm(g) < firstWidthCm)) ||
                    (!firstPrinterLine() && (width + an.getWidthCm(g) < otherWidthCm)))
                {
                    getCurrPrnLine().add(g, (AjPageNo)an.clone(), i);
                    width += an.getWidthCm(g);
                }
                else
                {
                    if(anythingPrintedInLine())
                    {
                        addPrinterLine();
                        getCurrPrnLine().add(g, (AjPageNo)an.clone(), i);
                        // The new print line starts with this page number, so the used width
                        // restarts at its width.
                        width = an.getWidthCm(g);
                    }
                }
            }
            else if(get(i) instanceof AjImageChar)
            {
                AjImageChar aic = (AjImageChar)get(i);

                // Se om vi måste byta rad eller fortsätta på nuvarande
                if((firstPrinterLine() && !(width + aic.widthCm(g) < firstWidthCm)) ||
                    (!firstPrinterLine() && !(width + aic.widthCm(g) < otherWidthCm)))
                {
                    addPrinterLine();
                    width = 0.0;
                }

                getCurrPrnLine().add(g, (AjImageChar)aic.clone(), i);
                width += aic.widthCm(g);
            }
            else if(get(i) instanceof AjText)
            {
                // The text is cloned so the loop can consume it piece by piece without changing
                // the stored element.
                AjText at = (AjText)((AjText)get(i)).clone();
                AjText before; // Den del som kommer att läggas till
                AjText after; // Den del som kommer att skjutas till nästa rad

                // Counts characters of this element already placed; each piece stores it, and
                // splitInPrnLine later cuts the text there. For example, after the pieces "Hello "
                // and "world " the next piece is recorded with offset 12.
                int prnLineOffset = 0; // Antal tecken i denna rad innan nuvarande print line
                // Gå igenom texten tills allt är placerat på utskriftsrader
                while((at != null) && (!at.getText().equals("")))
                {
                    before = (AjText)at.clone();
                    after = (AjText)at.clone();

                    // Hitta om detta ord får plats
                    if(at.splitInWord(at, before, after))
                    {
                        // Se om vi måste byta utskriftsrad eller fortsätta på nuvarande
                        if(!anythingPrintedInLine() || (firstPrinterLine() && (width + before.getWidthCm(g) < firstWidthCm)) ||
                            ((!firstPrinterLine() && (width + before.getWidthCm(g) < otherWidthCm))))
                        {
                            // before is the piece placed on the current line; the loop continues
                            // with after as the remaining text.
                            getCurrPrnLine().add(g, before, i, prnLineOffset);
                            width += before.getWidthCm(g);
                            at = after;
                            prnLineOffset += before.getText().length();
                        }
                        else
                        {
                            if(anythingPrintedInLine())
                            {
                                // A piece that does not fit opens a new print line, and the same
                                // text, rebuilt from before plus after, is tried again; on the
                                // empty line it is accepted by the empty-line rule.
                                addPrinterLine();
                                width = 0.0;
                                at.setText(before.getText() + after.getText());
                            }
                        }
                    }
                }
            }
            else if(get(i) instanceof AjTab)
            {
                // Tab stops are in paragraph coordinates, so the current line's indent is added to
                // the used width. Example: 2 cm used on a later line with otherIndentCm 1 gives 3
                // cm.
                double firstColOffsetCm = width + (firstPrinterLine() ?
                    firstIndentCm : otherIndentCm);
                // Hämta nästa tabbposition efter aktuell position
                AjTabDefinition tabDef = parent.getNextTabOffsetInCm(firstColOffsetCm);
                // A left tab covers the gap up to the stop. If that reaches or passes the width
                // limit, the tab moves to a new print line and the next stop after that line's
                // indent is used instead.
                if(tabDef.tabType == AjTabDefinition.LEFT_TAB)
                {
                    // Vänstertabb
                    double wLeft = tabDef.getPositionCm() - firstColOffsetCm;
                    width += wLeft; // Lägg till avståndet fram till tabbpositionen
                    if((firstPrinterLine() && (width >= firstWidthCm)) ||
                        (!firstPrinterLine() && (width >= otherWidthCm)))
                    {
                        addPrinterLine();
                        width = 0.0;
                        // After addPrinterLine there are at least two print lines, so this always
                        // uses otherIndentCm.
                        double secColOffsetCm = width + (firstPrinterLine() ?
                            firstIndentCm : otherIndentCm);
                        AjTabDefinition nextTabDef = parent.getNextTabOffsetInCm(secColOffsetCm);
                        double wRight = nextTabDef.getPositionCm() - secColOffsetCm;
                        width = wRight;
                        // Får tabben plats på den nya utskriftsraden så läggs den till där
                        if((firstPrinterLine() && (width < firstWidthCm)) ||
                            (!firstPrinterLine() && (width < otherWidthCm)))
                        {
                            AjTab tabulator = (AjTab)((AjTab)get(i)).clone();
                            tabulator.setPrinterInfoCm(wRight);
                            getCurrPrnLine().add(g, tabulator, i);
                        }
                        else // Nä, radbryt och ignorera denna tabb
                        {
                            // If even the first stop on the new line does not fit, the tab is
                            // dropped and another print line is opened.
                            addPrinterLine();
                            width = 0.0;
                        }
                    }
                    else
                    {
                        AjTab tabulator = (AjTab)((AjTab)get(i)).clone();
                        // The clone stores the gap in cm; in left alignment printToReport advances
                        // x by this space.
                        tabulator.setPrinterInfoCm(wLeft);
                        getCurrPrnLine().add(g, tabulator, i);
                    }
                }
                else if(tabDef.tabType == AjTabDefinition.CENTER_TAB)
                {
                    // The text run after the tab, up to the next non-text element, is centred on
                    // the stop when half of it fits before the stop. Example: stop at 8 cm and
                    // offset 3 cm give wCenter 5; with 4 cm of text the gap is 5 - 2 = 3 cm, so
                    // the text spans 6 to 10 cm. This branch and the right and decimal branches
                    // never open a new print line.
                    double wCenter = tabDef.getPositionCm() - firstColOffsetCm;
                    double textWidthToNextTabCm = getTextWidthToNextTabCm(g, i + 1);
                    // Centrera texten kring tabbpositionen om det finns plats
                    if(textWidthToNextTabCm / 2 < wCenter)
                    {
                        width += wCenter - textWidthToNextTabCm / 2;
                        AjTab tabulator = (AjTab)((AjTab)get(i)).clone();
                        tabulator.setPrinterInfoCm((wCenter - textWidthToNextTabCm / 2));
                        getCurrPrnLine().add(g, tabulator, i);
                    }
                    else
                    {
                        // Text too wide to centre gets a zero-width tab and follows directly.
                        AjTab tabulator = (AjTab)((AjTab)get(i)).clone();
                        getCurrPrnLine().add(g, tabulator, i);
                        tabulator.setPrinterInfoCm(0.0);
                    }
                }
                else if(tabDef.tabType == AjTabDefinition.RIGHT_TAB)
                {
                    // A right tab ends the following text at the stop: a stop 6 cm away with 2.5
                    // cm of text gives a gap of 3.5 cm.
                    double wRight = tabDef.getPositionCm() - firstColOffsetCm;
                    double textWidthToNextTabCm = getTextWidthToNextTabCm(g, i + 1);
                    if(textWidthToNextTabCm < wRight)
                    {
                        width += wRight - textWidthToNextTabCm;
                        AjTab tabulator = (AjTab)((AjTab)get(i)).clone();
                        tabulator.setPrinterInfoCm((wRight - textWidthToNextTabCm));
                        getCurrPrnLine().add(g, tabulator, i);
                    }
                    else
                    {
                        // Text wider than the distance to the stop gets a zero-width tab.
                        AjTab tabulator = (AjTab)((AjTab)get(i)).clone();
                        getCurrPrnLine().add(g, tabulator, i);
                        tabulator.setPrinterInfoCm(0.0);
                    }
                }
                else if(tabDef.tabType == AjTabDefinition.DEC_TAB)
                {
                    // A decimal tab aligns the first comma at the stop by measuring only the text
                    // before it; for "123,45" only the width of "123" counts.
                    double wDecimal = tabDef.getPositionCm() - firstColOffsetCm;
                    double textWidthToNextTabCm = getTextWidthToNextTabOrDecSeparatorCm(
                        g, i + 1);
                    if(textWidthToNextTabCm < wDecimal)
                    {
                        width += wDecimal - textWidthToNextTabCm;
                        AjTab tabulator = (AjTab)((AjTab)get(i)).clone();
                        tabulator.setPrinterInfoCm((wDecimal - textWidthToNextTabCm));
                        getCurrPrnLine().add(g, tabulator, i);
                    }
                    else
                    {
                        AjTab tabulator = (AjTab)((AjTab)get(i)).clone();
                        getCurrPrnLine().add(g, tabulator, i);
                        tabulator.setPrinterInfoCm(0.0);
                    }
                }
            }
        }

        // The height is the sum of each print line's height scaled by lineHeightFactor, kept in
        // heightDpi.
        heightDpi = 0.0;
        for(int i = 0; i < printSplitLines.size(); i++)
            heightDpi += ((AjPrnLine)printSplitLines.get(i)).getHeightDpi(lineHeightFactor);
        // With nothing measurable, the height falls back to one measured from the paragraph's font
        // name and size in plain style (style 0).
        if(heightDpi == 0.0)
        {
            Font f = new Font(parent.getFontName(), 0, parent.getFontSize());
            Rectangle2D r = f.getStringBounds("", g.getFontRenderContext());
            heightDpi = r.getHeight();
        }

        return(heightDpi);
    }

    /** Returnerar storleken på en utskriftsrad */
    public double getLineTotalWidthDpi(Graphics2D g, AjPrnLine line)
    {
        // Only page numbers, image chars and text runs are summed; page numbers are measured with
        // g like during layout.
        double totalWidth = 0.0;

        for(int i = 0; i < line.size(); i++)
        {
            if(line.get(i) instanceof AjPageNo)
                totalWidth += ((AjPageNo)line.get(i)).getWidthDpi(g);
            else if(line.get(i) instanceof AjImageChar)
                totalWidth += ((AjImageChar)line.get(i)).getWidthDpi();
            else if(line.get(i) instanceof AjText)
                totalWidth += ((AjText)line.get(i)).getWidthDpi();
        }

        return(totalWidth);
    }

    /**
     * Draws at the current font's strikethrough offset from the baseline it is given, which for
     * sub- and superscript is the shifted one. The length is the width of the trimmed text, and
     * the line ends one pixel short of it.
     */
    private void drawStrikethrough(Graphics2D g, AjText text, float x, float y)
    {
        if(text.getStrikethrough().getStateOn())
        {
            FontRenderContext fontRenderContext = g.getFontRenderContext();
            LineMetrics lm = g.getFont().getLineMetrics(text.getText(), fontRenderContext);
            double strikeOffset = lm.getStrikethroughOffset();
            // Mät bredden utan inledande och avslutande mellanrum
            String realText = text.getText().trim();
            double w = AjPaperSize.getDpiFromCm(text.getWidthOnTextCm(g, realText));
            // Rita bara om det finns synlig text
            if(realText.length() > 0)
                g.drawLine((int)x, (int)(y + strikeOffset), (int)(x + w - 1),
                    (int)(y + strikeOffset));
        }
    }

    /** Skriver ut texten enligt sina egenskaper */
    private void drawString(Graphics2D g, float x, float y, AjText text, double ascent, double descent)
    {
        // Background and colour are saved and restored at the end; the font set on g stays
        // changed.
        Color prevBgColor = g.getBackground();
        Color prevColor = g.getColor();
        g.setFont(text.getFont());
        if(text.getUseBgColor())
        {
            g.setBackground(text.getBgColor());
            // The background box uses the print line's ascent and descent, so it spans the whole
            // line height, not only this run's font.
            g.clearRect((int)Math.floor(x), (int)Math.floor(y - ascent),
                (int)text.getWidthDpi(), (int)Math.ceil((ascent + descent)));
        }
        g.setColor(text.getFontColor());

        // Sub-/superscript förskjuts med en tredjedel av teckensnittets maximala ascent
        if(text.getSubScript().getStateOn())
        {
            Font f = text.getFont();
            // Metrics come from a font built from this run's name, style and size, so the shift
            // follows the run's own size.
            FontMetrics fm = g.getFontMetrics(new Font(f.getFontName(), f.getStyle(),
                text.getFontSize()));
            // Integer arithmetic: a max ascent of 30 gives 990 / 100 = 9; with max descent 7 and
            // leading 3 the shift is min(10, 9) = 9 pixels down.
            g.drawString(text.getText(), x, y + Math.min(fm.getMaxDescent() + fm.getLeading(),
                fm.getMaxAscent() * 33 / 100));
            drawStrikethrough(g, text, x, y + Math.min(fm.getMaxDescent() + fm.getLeading(),
                fm.getMaxAscent() * 33 / 100));
        }
        else if(text.getSuperScript().getStateOn())
        {
            Font f = text.getFont();
            FontMetrics fm = g.getFontMetrics(new Font(f.getFontName(), f.getStyle(),
                text.getFontSize()));
            // Superscript is raised by the same third of the max ascent, with no descent limit.
            g.drawString(text.getText(), x, y - fm.getMaxAscent() * 33 / 100);
            drawStrikethrough(g, text, x, y - fm.getMaxAscent() * 33 / 100);
        }
        else
        {
            g.drawString(text.getText(), x, y);
            drawStrikethrough(g, text, x, y);
            // Underline is drawn only for normal runs, never for sub- or superscript ones.
            AjFontTemplate.FontState underlined = text.getUnderlined();
            if(underlined.getUsed())
            {
                Stroke prevStroke = g.getStroke();
                // Single uses a 1-pixel stroke, double a 2-pixel stroke one pixel lower, dotted a
                // 1-pixel stroke of 2 on and 2 off; any other value draws with the current stroke.
                if(underlined.getIntValue() == AjFontTemplate.UNDERLINED_SINGLE)
                    g.setStroke(new BasicStroke(1));
                else if(underlined.getIntValue() == AjFontTemplate.UNDERLINED_DOUBLE)
                {
                    g.setStroke(new BasicStroke(2));
                    y += 1.0F;
                }
                else if(underlined.getIntValue() == AjFontTemplate.UNDERLINED_DOT)
                    g.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL,
                        0, new float[]{2, 2}, 0));
                // Understrykningen ritas en pixel under baslinjen
                g.drawLine((int)x, (int)y + 1, (int)x + (int)(text.getWidthDpi()), (int)y + 1);
                g.setStroke(prevStroke);
            }
        }
        // Återställ bakgrund och färg
        if(text.getUseBgColor())
            g.setBackground(prevBgColor);
        // Colour is always restored; background only when it was changed above.
        g.setColor(prevColor);
    }

    /** Ritar ut alla rader och returnerar deras totala höjd i dpi */
    public double printToReport(Graphics2D g, double firstLeftColOffsetCm, double colOffsetCm, double firstPrnWidthCm,
        double prnWidthCm, double topOffsetCm, double lineHeightFactor, int alignment, int page, int maxPage,
        boolean justifyLast)
    {
        // lastBottom is the top of the current print line; each baseline is lastBottom plus that
        // line's ascent, and the top moves down by the line's scaled height.
        double lastBottom = topOffsetCm;
        double totalHeight = 0.0;

        for(int i = 0; i < printSplitLines.size(); i++)
        {
            AjPrnLine line = (AjPrnLine)printSplitLines.get(i);

            // Only the left-aligned branch reacts to tab objects; the other alignments draw text
            // and images and pass over tabs.
            if(alignment == AjParagraphTemplate.CENTER_JUSTIFY) // Centreras
            {
                double totalPrinterWidthDpi = getLineTotalWidthDpi(g, line);
                double charXDpi = 0.0;
                // Första raden har annat indrag än övriga rader
                if(i == 0 && firstLeftColOffsetCm != colOffsetCm)
                {
                    // Första raden har mindre indrag
                    if(firstLeftColOffsetCm < colOffsetCm)
                    {
                        // Högerjustera om vi inte får plats
                        if(totalPrinterWidthDpi > AjPaperSize.getDpiFromCm(prnWidthCm))
                            charXDpi = AjPaperSize.getDpiFromCm(colOffsetCm + prnWidthCm) -
                                totalPrinterWidthDpi;
                        else // Annars, centrera ungefär i mitten
                            charXDpi = AjPaperSize.getDpiFromCm(colOffsetCm) +
                                AjPaperSize.getDpiFromCm(prnWidthCm) / 2 -
                                totalPrinterWidthDpi / 2;
                    }
                    else
                    {
                        // Får texten inte plats mellan indragen, börja vid första radens indrag
                        if((AjPaperSize.getDpiFromCm(prnWidthCm) - 2.0 * AjPaperSize.getDpiFromCm(firstLeftColOffsetCm -
                            colOffsetCm) < totalPrinterWidthDpi))
                        {
                            charXDpi = AjPaperSize.getDpiFromCm(firstLeftColOffsetCm);
                        }
                        else // Annars, centrera ungefär i mitten
                        {
                            charXDpi = AjPaperSize.getDpiFromCm(colOffsetCm) +
                                AjPaperSize.getDpiFromCm(prnWidthCm) / 2 -
                                totalPrinterWidthDpi / 2;
                        }
                    }
                }
                else
                {
                    // Centres within the normal column: column start 200, width 1600 and content
                    // 600 give x = 200 + 800 - 300 = 700.
                    charXDpi = AjPaperSize.getDpiFromCm(colOffsetCm) +
                        AjPaperSize.getDpiFromCm(prnWidthCm) / 2 -
                        totalPrinterWidthDpi / 2;
                }
                for(int j = 0; j < line.size(); j++)
                {
                    if(line.get(j) instanceof AjText)
                    {
                        AjText text = (AjText)line.get(j);
                        // Page numbers are updated to the page being printed just before drawing.
                        if(text instanceof AjPageNo)
                        {
                            AjPageNo an = (AjPageNo)text;
                            an.setPage(page);
                            an.setMaxPage(maxPage);
                        }
                        // Every run on a print line shares its baseline, the line top plus the
                        // line's ascent, so mixed sizes align.
                        drawString(g, (float)charXDpi, (float)(lastBottom + line.getAscent()),
                            text, line.getAscent(), line.getDescentLeading());
                        charXDpi += text.getWidthDpi();
                    }
                    else if(line.get(j) instanceof AjImageChar)
                    {
                        ((AjImageChar)line.get(j)).drawInText(g, charXDpi, lastBottom,
                            line.maxAscent);
                        charXDpi += ((AjImageChar)line.get(j)).getWidthDpi();
                    }
                }
            }
            else if(alignment == AjParagraphTemplate.RIGHT_JUSTIFY) // Högerställ
            {
                double totalPrinterWidthDpi = getLineTotalWidthDpi(g, line);
                // Content is placed to end at colOffsetCm plus prnWidthCm, for the first print
                // line too.
                double charXDpi = AjPaperSize.getDpiFromCm(colOffsetCm + prnWidthCm) -
                    totalPrinterWidthDpi;
                for(int j = 0; j < line.size(); j++)
                {
                    if(line.get(j) instanceof AjText)
                    {
                        AjText text = (AjText)line.get(j);
                        if(text instanceof AjPageNo)
                        {
                            AjPageNo an = (AjPageNo)text;
                            an.setPage(page);
                            an.setMaxPage(maxPage);
                        }
                        drawString(g, (float)charXDpi, (float)(lastBottom + line.getAscent()),
                            text, line.getAscent(), line.getDescentLeading());
                        charXDpi += text.getWidthDpi();
                    }
                    else if(line.get(j) instanceof AjImageChar)
                    {
                        ((AjImageChar)line.get(j)).drawInText(g, charXDpi, lastBottom,
                            line.maxAscent);
                        charXDpi += ((AjImageChar)line.get(j)).getWidthDpi();
                    }
                }
            }
            else if(alignment == AjParagraphTemplate.MARGINS_JUSTIFY) // Justera
            {
                double charXDelta = 0; // Det utrymme som skall adderas efter varje fält
                // Justera inte sista raden om inte justifyLast är satt
                if((i < printSplitLines.size() - 1) || (justifyLast))
                {
                    // Example: 1600 available, 1480 used and 5 objects give 120 / 4 = 30 added
                    // after each object; a line with one object gets no spread.
                    double realLineWidth = AjPaperSize.getDpiFromCm((i == 0 ? firstPrnWidthCm :
                        prnWidthCm)) - getLineTotalWidthDpi(g, line);
                    if(line.size() > 1)
                        charXDelta = realLineWidth / (line.size() - 1);
                }
                double charXDpi = AjPaperSize.getDpiFromCm((i == 0 ? firstLeftColOffsetCm :
                    colOffsetCm));
                for(int j = 0; j < line.size(); j++)
                {
                    if(line.get(j) instanceof AjText)
                    {
                        AjText text = (AjText)line.get(j);
                        if(text instanceof AjPageNo)
                        {
                            AjPageNo an = (AjPageNo)text;
                            an.setPage(page);
                            an.setMaxPage(maxPage);
                        }
                        drawString(g, (float)charXDpi, (float)(lastBottom + line.getAscent()),
                            text, line.getAscent(), line.getDescentLeading());
                        charXDpi += text.getWidthDpi() + charXDelta;
                    }
                    else if(line.get(j) instanceof AjImageChar)
                    {
                        ((AjImageChar)line.get(j)).drawInText(g, charXDpi, lastBottom,
                            line.maxAscent);
                        charXDpi += ((AjImageChar)line.get(j)).getWidthDpi() + charXDelta;
                    }
                }
            }
            else if(alignment == AjParagraphTemplate.LEFT_JUSTIFY) // Vänsterställ
            {
                double charXDpi = AjPaperSize.getDpiFromCm((i == 0 ? firstLeftColOffsetCm :
                    colOffsetCm));
                for(int j = 0; j < line.size(); j++)
                {
                    Object o = line.get(j);
                    // Page numbers get the current page values before the type tests that draw
                    // them.
                    if(o instanceof AjPageNo)
                    {
                        AjPageNo an = (AjPageNo)o;
                        an.setPage(page);
                        an.setMaxPage(maxPage);
                    }

                    if(o instanceof AjText)
                    {
                        AjText text = (AjText)o;
                        drawString(g, (float)charXDpi, (float)(lastBottom + line.getAscent()), text,
                            line.getAscent(), line.getDescentLeading());
                        charXDpi += text.getWidthDpi();
                    }
                    else if(o instanceof AjTab)
                    {
                        AjTab tab = (AjTab)o;
                        // Tabs advance x by the space stored during layout.
                        charXDpi += tab.getPrinterLeftSpaceDpi();
                    }
                    else if(line.get(j) instanceof AjImageChar)
                    {
                        ((AjImageChar)line.get(j)).drawInText(g, charXDpi, lastBottom,
                            line.maxAscent);
                        charXDpi += ((AjImageChar)line.get(j)).getWidthDpi();
                    }
                }
            }

            lastBottom += line.getHeightDpi(lineHeightFactor);
            // Both grow by the same scaled height; the returned total is the vertical space these
            // print lines used.
            totalHeight += line.getHeightDpi(lineHeightFactor);
        } // Utskriftsrader

        return(totalHeight);
    }

    /** Returnerar beräknad bredd i cm till nästa tabb eller decimalavskiljare */
    double getTextWidthToNextTabOrDecSeparatorCm(Graphics2D g, int start)
    {
        double w = 0.0;

        // Sums consecutive text elements from start and stops at the first non-text element, taken
        // as the end of the run.
        for(int i = start; i < size(); i++)
        {
            if(!(get(i) instanceof AjText))
                return(w);
            AjText at = (AjText)get(i);
            // Decimalavskiljare hittad
            if(at.getText().indexOf(',') >= 0)
                return(w + at.getWidthOnTextCm(g, at.getText().substring(0, at.getText().indexOf(','))));
            w += at.getWidthCm(g);
        }
        return(w);
    }

    /** Returnerar beräknad bredd i cm till nästa tabb */
    double getTextWidthToNextTabCm(Graphics2D g, int start)
    {
        // Same as the decimal variant without the comma test; returns 0 when start is at the end
        // or at a non-text element.
        double w = 0.0;

        for(int i = start; i < size(); i++)
        {
            if(!(get(i) instanceof AjText))
                return(w);
            AjText at = (AjText)get(i);
            w += at.getWidthCm(g);
        }
        return(w);
    }

    /** Delar upp raden vid angiven utskriftsrad och returnerar resten som en ny rad.
        Den nya raden läggs inte in i raderna i stycket */
    AjLine splitInPrnLine(int atPrnLineNo, AjParagraph parent)
    {
        // Hitta utskriftsrad
        AjPrnLine line = (AjPrnLine)printSplitLines.get(atPrnLineNo);
        // Skapa en ny rad
        AjLine newLine = new AjLine(parent);
        // The first piece on that print line gives its source element and the character it starts
        // at, stored during layout. getHeightExtDpi must have run for the current content, and the
        // print line must exist and hold at least one piece.
        int objNo = line.getObjectNo(0);
        int stringIndex = line.getStringIndex(0);
        // Börjar utskriftsraden mitt i ett textobjekt?
        if((stringIndex > 0) && (get(objNo) instanceof AjText))
        {
            // Dela texten vid strängindex
            AjText text = (AjText)get(objNo);
            // A print line starting inside a text splits it: this line keeps the characters before
            // stringIndex and the new line gets the rest, so "hello world" with index 6 keeps
            // "hello " and moves "world".
            AjText newText = (AjText)text.clone();
            newText.setText(newText.getText().substring(stringIndex));
            text.setText(text.getText().substring(0, stringIndex));
            newLine.add(newText);

            // The kept prefix stays here, so moving starts at the next element.
            objNo++;
        }
        // remove shifts later elements down, so the same index is taken until the tail is gone;
        // the moved objects are the same instances.
        while(objNo < size())
            newLine.add(remove(objNo));

        // This line's print lines still describe the old content; getHeightExtDpi must run again
        // before printing or splitting it.
        return(newLine);
    }

    /** Returnerar sant om denna rad innehåller någon tabb */
    public boolean containsTab()
    {
        // Any AjTab element counts, wherever it sits.
        for(Object o : this)
            if(o instanceof AjTab)
                return(true);
        return(false);
    }
}
