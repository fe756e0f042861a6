/*
 * Holds one paragraph as a list of lines of inline items (text, tabs, page numbers, bookmarks,
 * image characters, index fields), measures it, splits it at a page break and draws it. Items
 * added through addText and the like go onto the last line, and addNewLine starts another one.
 * getHeightDpi must run before printToReport or splitVert, because both read the height it caches.
 * Style getters and setters go through pt, which inherits any unset value from the template given
 * to the constructor.
 */
package se.bralavel.ajreport;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;

public class AjParagraph implements AjPrintObjectInterface
{
	/**
	 * One AjLine per entry. splitVert moves entries from here into the continuation paragraph.
	 */
	public ArrayList rowList;
	/**
	 * Cached by getHeightDpi and read by printToReport and splitVert; stays 0.0 until the first
	 * measurement.
	 */
	double heightDpi = 0.0;
	/**
	 * The paragraph's own child template, so setters here change this paragraph only and not the
	 * shared parent template.
	 */
	AjParagraphTemplate pt;
	private AjReport parentReport;

	/**
	 * Set by setListItemText; lets getNextTabOffsetInCm produce a tab stop at the hanging indent.
	 */
	private boolean inListItem = false;



	public AjParagraph(AjReport parentReport)
	{
		this(parentReport, null);
	}

	public AjParagraph(AjReport parentReport, AjParagraphTemplate template)
	{
		this.parentReport = parentReport;
		rowList = new ArrayList();
		// Starts the list with one line so addToCurrentLine always has a last line to append to,
		// even before addNewLine is called.
		this.addNewLine();
		// With a null template the new template gets concrete root defaults; otherwise every
		// property starts unset and resolves through the given template.
		pt = new AjParagraphTemplate(template, template != null ? template.getName() : "");
	}

	public AjParagraphTemplate getFontTemplate() {
		return pt;
	}

	public int getJustify() {
		return pt.getJustify();
	}

	public void setJustify(int _justify) {
		pt.setJustify(_justify);
	}

	public String getGenericFontFamily() {
		return pt.getGenericFontFamily();
	}

	public String getFontName() {
		return pt.getFontName();
	}

	public int getFontSize() {
		return pt.getFontSize();
	}

	public AjFontTemplate.FontState getItalic() {
		return pt.getItalic();
	}

	public AjFontTemplate.FontState getBold() {
		return pt.getBold();
	}

	public AjFontTemplate.FontState getUnderlined() {
		return pt.getUnderlined();
	}

	public AjFontTemplate.FontState getStrikethrough() {
		return pt.getStrikethrough();
	}

	public AjFontTemplate.FontState getSubScript() {
		return pt.getSubScript();
	}

	public AjFontTemplate.FontState getSuperScript() {
		return pt.getSuperScript();
	}

	public Color getFontColor() {
		return pt.getFontColor();
	}

	public boolean getUseBgColor() {
		return pt.getUseBgColor();
	}

	public Color getBgColor() {
		return pt.getBgColor();
	}

	public void setControlOfSingleLines(boolean controlOfSingleLines) {
		pt.setControlOfSingleLines(controlOfSingleLines?AjParagraphTemplate.SET_ON:AjParagraphTemplate.SET_OFF);
	}

	public boolean getControlOfSingleLines() {
		return pt.getControlOfSingleLines()==AjParagraphTemplate.SET_ON;
	}

	public void setKeepTogether(boolean keepTogether) {
		pt.setKeepTogether(keepTogether?AjParagraphTemplate.SET_ON:AjParagraphTemplate.SET_OFF);
	}

	public void setKeepWithNext(boolean keepWithNext) {
		pt.setKeepWithNext(keepWithNext?AjParagraphTemplate.SET_ON:AjParagraphTemplate.SET_OFF);
	}

	public boolean getKeepTogether() {
		return pt.getKeepTogether()==AjParagraphTemplate.SET_ON;
	}

	public boolean getKeepWithNext() {
		return pt.getKeepWithNext()==AjParagraphTemplate.SET_ON;
	}

	public double getIndentLeftCm() {
		return pt.getIndentLeftCm();
	}

	public void setIndentLeftCm(double _indentCm) {
		pt.setIndentLeftCm(_indentCm);
	}

	public double getIndentRightCm() {
		return pt.getIndentRightCm();
	}

	public void setIndentRightCm(double _indentCm) {
		pt.setIndentRightCm(_indentCm);
	}

	public double getIndentSpecialCm() {
		return pt.getIndentSpecialCm();
	}

	public void setIndentSpecialCm(double _indentCm) {
		pt.setIndentSpecialCm(_indentCm);
	}

	public int getSpaceAbovePt() {
		return pt.getSpaceAbovePt();
	}

	public void setSpaceAbovePt(int _spacePt) {
		pt.setSpaceAbovePt(_spacePt);
	}

	public int getSpaceUnderPt() {
		return pt.getSpaceUnderPt();
	}

	public void setSpaceUnderPt(int _spacePt) {
		pt.setSpaceUnderPt(_spacePt);
	}


	public void setUseExactRowSpace(boolean b) {
		pt.setUseExactRowSpace(b);
	}

	public boolean getUseExactRowSpace() {
		return pt.getUseExactRowSpace();
	}

	public double getRowSpace() {
		return pt.getRowSpace();
	}

	public void setRowSpace(double _rowSpace) {
		pt.setRowSpace(_rowSpace);
	}

	public boolean getHardPageBreakBeforeObject() {
		return pt.getHardPageBreakBeforeObject()==AjParagraphTemplate.SET_ON;
	}

	public void setHardPageBreakBeforeObject(boolean hardBreak) {
		pt.setHardPageBreakBeforeObject(hardBreak?AjParagraphTemplate.SET_ON:AjParagraphTemplate.SET_OFF);
	}

	/**
	 * Relies on rowList never being empty, which the constructor guarantees.
	 */
	private void addToCurrentLine(Object lineObject)
	{
		((AjLine)rowList.get(rowList.size()-1)).add(lineObject);
	}

	public void addNewLine()
	{
		rowList.add(new AjLine(this));
	}

	public void addBookmark(AjBookmark bookMark)
	{
		addToCurrentLine(bookMark);
	}

	/**
	 * Tabs are kept only in left-justified paragraphs; under any other resolved justification the
	 * call does nothing.
	 */
	public void addTab()
	{
		if(pt.getJustify()==AjParagraphTemplate.LEFT_JUSTIFY)
			addToCurrentLine(new AjTab());
	}

	/**
	 * Stores the stop in the template. On a child template, the first stop creates its own list,
	 * which then hides all of the parent's stops.
	 */
	public void addTabPosition(int mode, double pos)
	{
		pt.setTabDefinition(mode, pos);
	}

	public void addText(String _text)
	{
		addToCurrentLine(new AjText(this, _text));
	}

	public void addText(String _text, AjFontTemplate _ft)
	{
		addToCurrentLine(new AjText(this, _text, _ft));
	}

	public void addText(String _text, AjFontTemplate _ft, AjFontTemplate _parentTemplate)
	{
		addToCurrentLine(new AjText(this, _text, _ft, _parentTemplate));
	}

	public void addImageChar(AjImageChar _ic)
	{
		addToCurrentLine(_ic);
	}

	/**
	 * The colours are applied only when their use flags are true. Otherwise the text keeps the
	 * colours it resolves from this paragraph.
	 */
	public void addText(String _text, String _genericFontFamily, String _fontFamily,
	int _fontSize, int _bold, int _italic, int _underline,
	boolean useFontColor, Color _fontColor, boolean useBgColor, Color _bgColor)
	{
		AjText textField = new AjText(this, _text);
		textField.setGenericFontFamily(_genericFontFamily);
		textField.setFontName(_fontFamily);
		textField.setFontSize(_fontSize);

		if (useFontColor)
			textField.setFontColor(_fontColor);

		if (useBgColor)
			textField.setBgColor(_bgColor);

		textField.setAttributes(true, _bold);
		textField.setAttributes(false, _italic);
		textField.setFontUnderlined(_underline);

		addToCurrentLine(textField);
	}

	public void addPageNo(String _text, AjFontTemplate _ft)
	{
		addToCurrentLine(new AjPageNo(this, _text, _ft));
	}

	public void addPageNo(String _text)
	{
		addToCurrentLine(new AjPageNo(this, _text));
	}

	public void addXbrlInfo(String xbrlAttr, boolean startTag)
	{
		addToCurrentLine(new AjXbrl(xbrlAttr, startTag));
	}

	public void addTOCIndexField(String _text, int _outlineLevel)
	{
		addToCurrentLine(new AjTOCIndexField(this, _text, _outlineLevel));
	}

	/** Calculate the size and returns the height of the text component */
	public double getHeightDpi(Graphics2D g2, double atCmVert, double paperWidthCmLessMargin,
																														int justify, int pageBreakAreaHeight)
	{
		// The first line may start further in by the special indent and so gets less width; later
		// lines lose only the left and right indents.
		double totalHeightDpi = 0.0;
		double paperWidthCmLessMarginLessLeftIndent		= paperWidthCmLessMargin;
		paperWidthCmLessMarginLessLeftIndent -= pt.getIndentLeftCm();
		paperWidthCmLessMarginLessLeftIndent -= pt.getIndentSpecialCm();
		paperWidthCmLessMarginLessLeftIndent -= pt.getIndentRightCm();
		double paperWidthCmLessMarginLessIndents= paperWidthCmLessMargin;
		paperWidthCmLessMarginLessIndents -= pt.getIndentLeftCm();
		paperWidthCmLessMarginLessIndents -= pt.getIndentRightCm();
		for(int i=0;i<rowList.size();i++)
		{
			if(i==0)
			{
				totalHeightDpi += ((AjLine)rowList.get(i)).getHeightExtDpi(g2, atCmVert+pt.getIndentLeftCm()+pt.getIndentSpecialCm(),
																										atCmVert+pt.getIndentLeftCm(), paperWidthCmLessMarginLessLeftIndent,
																										paperWidthCmLessMarginLessIndents, pt.getRowSpace(), justify, pageBreakAreaHeight);
			} else {
				totalHeightDpi += ((AjLine)rowList.get(i)).getHeightExtDpi(g2, atCmVert+pt.getIndentLeftCm(),
																										atCmVert+pt.getIndentLeftCm(), paperWidthCmLessMarginLessIndents,
																										paperWidthCmLessMarginLessIndents, pt.getRowSpace(), justify, pageBreakAreaHeight);
			}
		}
		// Adds the paragraph spacing and any top or bottom rule with its gap, summed in points and
		// converted once. For example, 6 pt above, 6 pt below and a top rule of width 1 with gap 4
		// gives 17 pt on top of the line heights.
		heightDpi = totalHeightDpi + AjPaperSize.getDpiFromPt(pt.getSpaceAbovePt() + pt.getSpaceUnderPt()
																						+ (pt.getLines(AjParagraphTemplate.TOP_LINE)==AjParagraphTemplate.SET_ON?
																								pt.getLineWidthPt(AjParagraphTemplate.TOP_LINE) +
																								pt.getSpaceFromTextPt(AjParagraphTemplate.TOP_LINE):0)
																						+ (pt.getLines(AjParagraphTemplate.BOTTOM_LINE)==AjParagraphTemplate.SET_ON?
																								pt.getLineWidthPt(AjParagraphTemplate.BOTTOM_LINE) +
																								pt.getSpaceFromTextPt(AjParagraphTemplate.BOTTOM_LINE):0));
		return heightDpi;
	}

	/**
	 * Counts the printed lines that end within the free height, and all printed lines in total. It
	 * returns true when fewer than two fit, or when two of exactly three fit, since a split there
	 * would leave a single line alone.
	 */
	private boolean isSingleLine(double pageContentFreeHeight)
	{
		double currentRunningHeight = 0;
		int rowCount = 0;

		int splitLineCount = 0;

		for(int i=0;i<rowList.size();i++)
		{
			AjLine ajl = (AjLine) rowList.get(i);
			for(int j=0;j<ajl.size();j++)
			{
				AjPrnLine prnLine = (AjPrnLine)ajl.printSplitLines.get(j);
				if(currentRunningHeight + prnLine.getHeightDpi(pt.getRowSpace()) < pageContentFreeHeight)
					rowCount += 1;
				currentRunningHeight += prnLine.getHeightDpi(pt.getRowSpace());
				splitLineCount++;
			}
		}

		if(rowCount < 2 || rowCount == 2 && splitLineCount == 3)
			return true;
		return false;
	}

	/**
	 * Splitting is refused when keep-together is on, or when single-line control is on and the
	 * split would strand a lone line.
	 */
	public boolean canSplitVert(double pageContentFreeHeight)
	{
		if(	pt.getKeepTogether() == AjParagraphTemplate.SET_OFF
				&& (pt.getControlOfSingleLines() == AjParagraphTemplate.SET_OFF || !isSingleLine(pageContentFreeHeight)))
			return true;
		return false;
	}

	/**
	 * Returns the height cached by the last getHeightDpi call rather than measuring again, so a
	 * paragraph printed without being measured reports 0.0.
	 */
	public double printToReport(Graphics2D g2, double atCmHoriz, double atCmVert, double paperWidthCmLessMargin, 
																										int justify, int pageBreakAreaHeight)
	{
		// The running offset starts at the space-above value and grows by what each line returns.
		double currentVertCoord = pt.getSpaceAbovePt();
		double paperWidthCmLessMarginLessLeftIndent		= paperWidthCmLessMargin;
		paperWidthCmLessMarginLessLeftIndent -= pt.getIndentLeftCm();
		paperWidthCmLessMarginLessLeftIndent -= pt.getIndentSpecialCm();
		paperWidthCmLessMarginLessLeftIndent -= pt.getIndentRightCm();
		double paperWidthCmLessMarginLessIndents= paperWidthCmLessMargin;
		paperWidthCmLessMarginLessIndents -= pt.getIndentLeftCm();
		paperWidthCmLessMarginLessIndents -= pt.getIndentRightCm();
		double atCmFirstLineHoriz = atCmHoriz + pt.getIndentLeftCm() + pt.getIndentSpecialCm();
		double atCmOtherLineHoriz = atCmHoriz + pt.getIndentLeftCm();
		boolean firstLine = true;
		for (Iterator i = rowList.iterator(); i.hasNext();)
		{
			AjLine ajl = (AjLine) i.next();
			if(firstLine)
			{
				// Passes whether more lines follow, so each line knows if it is the paragraph's
				// last.
				currentVertCoord += ajl.printToReport(g2,
						atCmFirstLineHoriz, atCmOtherLineHoriz, paperWidthCmLessMarginLessLeftIndent,
						paperWidthCmLessMarginLessIndents, currentVertCoord + atCmVert, pt.getRowSpace(),
						pt.getJustify(), justify, pageBreakAreaHeight, i.hasNext());
			} else {
				currentVertCoord += ajl.printToReport(g2,
						atCmOtherLineHoriz, atCmOtherLineHoriz, paperWidthCmLessMarginLessIndents,
						paperWidthCmLessMarginLessIndents, currentVertCoord + atCmVert, pt.getRowSpace(),
						pt.getJustify(), justify, pageBreakAreaHeight, i.hasNext());
			}
			firstLine = false;
		}
		return heightDpi;
	}

	/**
	 * Finds the next tab stop strictly to the right of _xCoord, in centimetres.
	 */
	protected AjTabDefinition getNextTabOffsetInCm(double _xCoord)
	{
// Check for a left intendented text before any tab when the paragraph is actuly connected to a list item.
		if(inListItem)
		{
			// A tab stop is made at the left indent only with a hanging indent (positive left,
			// negative special). The position must be left of that indent, and any first set stop
			// must lie beyond both the position and the indent.
			boolean noTabs = pt.getTabList().size()==0;
			double firstTabPos = noTabs?0.0:
															((AjTabDefinition)pt.getTabList().get(0)).getPositionCm();
			if((noTabs || firstTabPos > _xCoord)
						&& pt.getIndentLeftCm() > 0.0 && pt.indentSpecialCm < 0.0
						&& _xCoord < pt.getIndentLeftCm()
						&& (noTabs || pt.getIndentLeftCm() < firstTabPos))
			{
				// Return tab at indent left position in this case.
				return new AjTabDefinition(AjTabDefinition.LEFT_TAB, pt.getIndentLeftCm());
			}
		}

// Return default tab position if no set tabs or after last set position
		if(pt.getTabList().size()==0 || (((AjTabDefinition)pt.getTabList()
															.get(pt.getTabList().size()-1)).getPositionCm() < _xCoord))
			return new AjTabDefinition(AjTabDefinition.LEFT_TAB, (Math.floor(_xCoord / parentReport.getDefaultTabSpaceCm()) + 1) * parentReport.getDefaultTabSpaceCm());

		// Checking only the last stop above assumes stops were added in ascending position order,
		// since setTabDefinition appends without sorting. A clone is returned, so the stored
		// definition is not handed out.
		for(int i=0;i<pt.getTabList().size();i++)
			if(((AjTabDefinition) pt.getTabList().get(i)).getPositionCm() > _xCoord)
				return (AjTabDefinition)((AjTabDefinition)pt.getTabList().get(i)).clone();

		// Reached when no stop lies strictly beyond x, for example when the last stop sits exactly
		// at x.
		return new AjTabDefinition(AjTabDefinition.LEFT_TAB, (Math.floor(_xCoord / parentReport.getDefaultTabSpaceCm()) + 1) * parentReport.getDefaultTabSpaceCm());
	}

	/**
	 * Each insert goes to index 0, so the bullet ends up before the tab: the first line becomes
	 * bullet, tab, then the existing content. For an unknown bullet type only the tab is inserted.
	 */
	void setListItemText(int listItemBulletType, String bulletText, AjFontTemplate bulletTextFontTemplate)	{
		inListItem = true;
		((AjLine)rowList.get(0)).add(0, new AjTab());

		if(listItemBulletType == AjList.NUMBER_SEQUENCE)
		{
			AjText textField = new AjText(this, bulletText, bulletTextFontTemplate);
			((AjLine)rowList.get(0)).add(0, textField);

		} else if(listItemBulletType == AjList.CIRCLE_SEQUENCE)
		{

			((AjLine)rowList.get(0)).add(0, new AjImageChar(AjImageChar.BULET_IMAGE,
					bulletTextFontTemplate.getFontSize()));

		} else if(listItemBulletType == AjList.SQUARE_SEQUENCE)
		{
			((AjLine)rowList.get(0)).add(0, new AjImageChar(AjImageChar.SQUARE_IMAGE,
					bulletTextFontTemplate.getFontSize()));
		}
	}

	/**
	 * Returns null when the cached height fits. Otherwise it keeps the lines that fit in this
	 * paragraph and returns a new paragraph holding the rest.
	 */
	public AjPrintObjectInterface splitVert(int sizeLeftVertPx)
	{
		if(this.heightDpi > sizeLeftVertPx)
		{
			// The constructor already puts an empty line first in newParagraph.rowList; moved
			// lines are appended after it.
			AjParagraph newParagraph = new AjParagraph(parentReport);
			// The continuation's template inherits from this paragraph's template. It drops the
			// special indent and the spacing, since the first line and the paragraph edges stay on
			// this page.
			newParagraph.pt = new AjParagraphTemplate(pt);
			newParagraph.setIndentSpecialCm(0.0);
			newParagraph.setSpaceAbovePt(0);
			newParagraph.setSpaceUnderPt(0);

			double currentRunningHeight = 0.0;

			int rowCount = 0;
			// Skips whole lines that fit, but never past the last line, so there is always a line
			// to split inside.
			while(rowCount < rowList.size() - 1 && (currentRunningHeight+((AjLine)rowList.get(rowCount)).heightDpi)
							< sizeLeftVertPx)
			{
				currentRunningHeight += ((AjLine)rowList.get(rowCount)).heightDpi;
				rowCount++;
			}

			int prnLineCount = 0;
			// Walks the printed lines of the line that did not fit, stopping at the first one that
			// overflows or at its last printed line.
			while(true)
			{
				AjPrnLine prnLine = (AjPrnLine)((AjLine)rowList.get(rowCount)).printSplitLines
																		.get(prnLineCount);

				if(prnLineCount < ((AjLine)rowList.get(rowCount)).printSplitLines.size() - 1 && currentRunningHeight + prnLine.getHeightDpi(pt.getRowSpace())
									< sizeLeftVertPx)
				{
					currentRunningHeight += prnLine.getHeightDpi(pt.getRowSpace());
					prnLineCount++;

				} else {
					if(pt.getControlOfSingleLines() == AjParagraphTemplate.SET_ON)
					{
						// Counts the printed lines that would move, starting with the rest of this
						// line and continuing with later lines, and stops once two are found.
						int prnLinesLeft = ((AjLine)rowList.get(rowCount))
																	.printSplitLines.size() - prnLineCount;
						for(int i=rowCount+1;i<rowList.size() && prnLinesLeft < 2;i++)
							prnLinesLeft += ((AjLine)rowList.get(i))
																	.printSplitLines.size();

						// With exactly one line left to move, one more line is moved so it does
						// not stand alone. For example, if 3 of 4 printed lines fit and nothing
						// follows, prnLineCount drops from 3 to 2, so 2 lines stay and 2 move.
						if(prnLinesLeft == 1)
						{
							if(prnLineCount == 0)
							{
								// At the start of a line, the split point moves back into the
								// previous line, leaving its last printed line to move. If that
								// line has only one item, the split falls at the end of the line
								// before it.
								rowCount--;
								// Make sure we dont try to split off zero length rows!
								if(((AjLine)rowList.get(rowCount)).size() > 1)
								{
									prnLineCount = ((AjLine)rowList.get(rowCount)).size() - 1;

								} else {
									rowCount--;
									prnLineCount = ((AjLine)rowList.get(rowCount)).size();
								}

							} else {
									prnLineCount--;
							}
						}
					}
					if(prnLineCount > 0)
					{
						// A split point equal to the line's printed-line count keeps the whole
						// line here; a smaller one moves its tail into the new paragraph.
						if(prnLineCount
								< ((AjLine)rowList.get(rowCount)).printSplitLines.size())
							newParagraph.rowList.add(((AjLine)rowList.get(rowCount))
								.splitInPrnLine(prnLineCount, newParagraph));

					} else {
						// Nothing of this line fits, so the decrement makes the loop below move
						// the whole line.
						rowCount--;
					}
					break;
				}
			}

			// Moves every line after the split point out of this paragraph, keeping their order.
			while(rowCount+1<rowList.size())
				newParagraph.rowList.add(rowList.remove(rowCount+1));

			return newParagraph;
		}
		return null;

	}


	public Iterator getTabIterator()
	{
		return pt.getTabList().iterator();
	}

	public Iterator getRowIterator() {
		return rowList.iterator();
	}

}
