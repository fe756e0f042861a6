/*
 * Holds the paragraph layout properties (justification, keep and single-line control, indents,
 * spacing, line spacing, page-break flag, border rules, tab stops, master page style) on top of
 * the font template, in a chain of parent templates. Each field holds either its own value or an
 * "unset" marker, and each getter returns the own value or asks the parent in turn. A template
 * built with a null parent gets concrete defaults, so lookups end there. A root must keep concrete
 * values, because it has no parent to fall back to.
 */
package se.bralavel.ajreport;

import java.util.ArrayList;

public class AjParagraphTemplate extends AjFontTemplate
{
	public static final int NOT_SET_JUSTIFY = -1;
	public static final int LEFT_JUSTIFY = 0;
	public static final int CENTER_JUSTIFY = 1;
	public static final int RIGHT_JUSTIFY = 2;
	public static final int MARGINS_JUSTIFY = 3;

	/**
	 * Indexes into lines, lineWidthPt and spaceFromTextPt; any other index is out of bounds.
	 */
	public static final int LEFT_LINE = 0;
	public static final int TOP_LINE = 1;
	public static final int RIGHT_LINE = 2;
	public static final int BOTTOM_LINE = 3;

	public static final int NOT_SET = -1;
	public static final int SET_OFF = 0;
	public static final int SET_ON  = 1;

	public static final char DEC_TAB_CHAR = ',';
	public static final char NO_BREAKING_HYPHEN = 0x2011;
	public static final char NO_BREAKING_SPACE = 0x00A0;

	int controlOfSingleLines;
	int keepTogether;
	int keepWithNext;
	ArrayList tabList;

	int justify;

	/**
	 * Indents use explicit flags instead of a sentinel because negative indents are valid, such as
	 * a hanging special indent. Once a setter turns a flag on, that indent can no longer fall back
	 * to the parent.
	 */
	boolean useIndentLeft;
	boolean useIndentRight;
	boolean useIndentSpecial;

	double indentLeftCm;
	double indentRightCm;
	double indentSpecialCm;

	int spaceAbovePt;
	int spaceUnderPt;

	double rowSpace;

	private boolean useExactRowSpace = false;

	int hardPageBreakBeforeObject;

	int[] lines;
	double[] lineWidthPt;
	int[] spaceFromTextPt;

	String masterPageStyle;




	public AjParagraphTemplate(AjParagraphTemplate _parentTemplate)
	{
		this(_parentTemplate, "");
	}

	public AjParagraphTemplate(AjParagraphTemplate _parentTemplate, String _name)
	{
		super(_parentTemplate, _name);
		if(_parentTemplate == null)
		{
			tabList = new ArrayList();

			controlOfSingleLines = SET_ON;
			keepTogether = SET_OFF;
			keepWithNext = SET_OFF;

			justify = LEFT_JUSTIFY;

			useIndentLeft = true;
			useIndentRight = true;
			useIndentSpecial = true;

			indentLeftCm = 0.00;
			indentRightCm = 0.00;
			indentSpecialCm = 0.00;

			spaceAbovePt = 0;
			spaceUnderPt = 0;

			rowSpace = 1;

			hardPageBreakBeforeObject = SET_OFF;

			lines = new int[]{ SET_OFF, SET_OFF, SET_OFF, SET_OFF };
			lineWidthPt = new double[]{ 1, 1, 1, 1 };
			// Order is left, top, right, bottom: 1 pt gaps at the sides and 4 pt above and below.
			spaceFromTextPt = new int[]{ 1, 4, 1, 4 };

		} else {
			tabList = null;

			controlOfSingleLines = NOT_SET;
			keepTogether = NOT_SET;
			keepWithNext = NOT_SET;

			justify = NOT_SET;

			useIndentLeft = false;
			useIndentRight = false;
			useIndentSpecial = false;

			// Any negative value means unset for the spacing and row space, since their getters
			// test for a value of at least 0 rather than for NOT_SET.
			spaceAbovePt = NOT_SET;
			spaceUnderPt = NOT_SET;

			rowSpace = NOT_SET;

			hardPageBreakBeforeObject = NOT_SET;

			lines = new int[]{ NOT_SET, NOT_SET, NOT_SET, NOT_SET };
			lineWidthPt = new double[]{ -1, -1, -1, -1 };
			spaceFromTextPt = new int[]{ -1, -1, -1, -1 };
		}
	}

	public void setTabDefinition(int _mode, double _xCoord)
	{
		// The first stop on a child creates its own list, which replaces the parent's stops
		// instead of extending them.
		if(tabList == null)
			tabList = new ArrayList();
		tabList.add(new AjTabDefinition(_mode, _xCoord));
	}

	/**
	 * Passing NOT_SET to the int setters makes the property inherit from the parent again.
	 */
	public void setControlOfSingleLines(int _val)
	{
		controlOfSingleLines = _val;
	}

	public void setKeepTogether(int _val)
	{
		keepTogether = _val;
	}

	public void setKeepWithNext(int _val)
	{
		keepWithNext = _val;
	}

	public void setJustify(int _val)
	{
		justify = _val;
	}

	public void setIndentLeftCm(double _val)
	{
		useIndentLeft = true;
		indentLeftCm = _val;
	}

	public void setIndentRightCm(double _val)
	{
		useIndentRight = true;
		indentRightCm = _val;
	}

	public void setIndentSpecialCm(double _val)
	{
		useIndentSpecial = true;
		indentSpecialCm = _val;
	}

	public void setSpaceAbovePt(int _val)
	{
		spaceAbovePt = _val;
	}

	public void setSpaceUnderPt(int _val)
	{
		spaceUnderPt = _val;
	}

	public void setRowSpace(double _val)
	{
		rowSpace = _val;
	}

	public void setHardPageBreakBeforeObject(int _val)
	{
		hardPageBreakBeforeObject = _val;
	}

	public void setLines(int _pos, int _val)
	{
		lines[_pos] = _val;
	}

	public void setLineWidthPt(int _pos, double _val)
	{
		lineWidthPt[_pos] = _val;
	}

	public void setSpaceFromTextPt(int _pos, int _val)
	{
		spaceFromTextPt[_pos] = _val;
	}

	public int getControlOfSingleLines()
	{
		return (controlOfSingleLines != NOT_SET?controlOfSingleLines:((AjParagraphTemplate)parentTemplate).getControlOfSingleLines());
	}

	public int getKeepTogether()
	{
		return (keepTogether != NOT_SET?keepTogether:((AjParagraphTemplate)parentTemplate).getKeepTogether());
	}

	public int getKeepWithNext()
	{
		return (keepWithNext != NOT_SET?keepWithNext:((AjParagraphTemplate)parentTemplate).getKeepWithNext());
	}

	public int getJustify()
	{
		// Same test value as NOT_SET, since NOT_SET_JUSTIFY is also -1.
		return (justify != NOT_SET_JUSTIFY?justify:((AjParagraphTemplate)parentTemplate).getJustify());
	}

	public double getIndentLeftCm()
	{
		return (useIndentLeft?indentLeftCm:((AjParagraphTemplate)parentTemplate).getIndentLeftCm());
	}

	public double getIndentRightCm()
	{
		return (useIndentRight?indentRightCm:((AjParagraphTemplate)parentTemplate).getIndentRightCm());
	}

	public double getIndentSpecialCm()
	{
		return (useIndentSpecial?indentSpecialCm:((AjParagraphTemplate)parentTemplate).getIndentSpecialCm());
	}

	public int getSpaceAbovePt()
	{
		return (spaceAbovePt >= 0?spaceAbovePt:((AjParagraphTemplate)parentTemplate).getSpaceAbovePt());
	}

	public int getSpaceUnderPt()
	{
		return (spaceUnderPt >= 0?spaceUnderPt:((AjParagraphTemplate)parentTemplate).getSpaceUnderPt());
	}

	public double getRowSpace()
	{
		return (rowSpace >= 0?rowSpace:((AjParagraphTemplate)parentTemplate).getRowSpace());
	}

	public int getHardPageBreakBeforeObject()
	{
		return (hardPageBreakBeforeObject != NOT_SET?hardPageBreakBeforeObject:((AjParagraphTemplate)parentTemplate).getHardPageBreakBeforeObject());
	}

	public int getLines(int _pos)
	{
		return (lines[_pos] != NOT_SET?lines[_pos]:((AjParagraphTemplate)parentTemplate).getLines(_pos));
	}

	public double getLineWidthPt(int _pos)
	{
		// Only exactly -1 means unset here. Any other negative width is returned as it stands.
		return (lineWidthPt[_pos] != -1.00?lineWidthPt[_pos]:((AjParagraphTemplate)parentTemplate).getLineWidthPt(_pos));
	}

	public int getSpaceFromTextPt(int _pos)
	{
		return (spaceFromTextPt[_pos] != -1?spaceFromTextPt[_pos]:((AjParagraphTemplate)parentTemplate).getSpaceFromTextPt(_pos));
	}

	public ArrayList getTabList()
	{
		// Returns the list itself, not a copy, so changes through it affect whichever template
		// owns it.
		return (tabList != null?tabList:((AjParagraphTemplate)parentTemplate).getTabList());
	}

	public String getMasterPageStyle()
	{
		// A null or empty own style defers to the parent. A root returns its own value, which may
		// be null.
		return ((parentTemplate != null && (masterPageStyle==null || masterPageStyle.equals("")))?((AjParagraphTemplate)parentTemplate).getMasterPageStyle():masterPageStyle);
	}

	public void setMasterPageStyle(String _masterPageStyle)
	{
		masterPageStyle = _masterPageStyle;
	}

	public boolean getUseExactRowSpace() {
		// Tied to rowSpace: the own flag counts only when this template sets its own row space.
		// Setting just the flag on a child whose row space is unset has no effect.
		return (rowSpace >= 0?useExactRowSpace:((AjParagraphTemplate)parentTemplate).getUseExactRowSpace());
	}

	public void setUseExactRowSpace(boolean useExactRowSpace) {
		this.useExactRowSpace = useExactRowSpace;
	}

}
