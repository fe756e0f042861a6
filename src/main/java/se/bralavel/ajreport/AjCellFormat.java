package se.bralavel.ajreport;

import java.awt.Color;

/**
 * Border lines, padding and vertical alignment of a cell. Per-side arrays are indexed by
 * LEFT_LINE, TOP_LINE, RIGHT_LINE and BOTTOM_LINE (0 to 3). Any other side index throws
 * ArrayIndexOutOfBoundsException.
 */
public class AjCellFormat {
    boolean[] lines = {false, false, false, false};
    /**
     * Widths are kept while a line is off, so turning the line on again restores its width.
     */
    double[] lineWidthPt = {1.0, 1.0, 1.0, 1.0};
    boolean[] pad = {false, false, false, false};
    double[] padPt = {2.0, 2.0, 2.0, 2.0};
    int verticalJustify = TOP_JUSTIFY;
    Color bgColor;
    boolean useBgColor;

    public static final int LEFT_LINE = 0;
    public static final int TOP_LINE = 1;
    public static final int RIGHT_LINE = 2;
    public static final int BOTTOM_LINE = 3;
    /** Constant for verticalJustify.*/
    public static final int TOP_JUSTIFY = 0;
    /** Constant for verticalJustify.*/
    public static final int CENTER_JUSTIFY = 1;
    /** Constant for verticalJustify.*/
    public static final int BOTTOM_JUSTIFY = 2;

    /**
     * The background is white, but useBgColor starts false.
     */
    public AjCellFormat() {
        verticalJustify = TOP_JUSTIFY;
        bgColor = Color.white;
        useBgColor = false;
    }

    /**
     * Arrays are cloned so either format can change its sides without affecting the other. The
     * Color object is shared, and Color has no setters.
     */
    public AjCellFormat(AjCellFormat cellFormat) {
        this.bgColor = cellFormat.bgColor;
        this.useBgColor = cellFormat.useBgColor;
        this.verticalJustify = cellFormat.verticalJustify;
        this.lines = (boolean[]) cellFormat.lines.clone();
        this.lineWidthPt = (double[]) cellFormat.lineWidthPt.clone();
        this.pad = (boolean[]) cellFormat.pad.clone();
        this.padPt = (double[]) cellFormat.padPt.clone();
    }

    /**
     * Getter for the vertical align variable: AjCellFormat.TOP_JUSTIFY,
     * AjCellFormat.CENTER_JUSTIFY, AjCellFormat.BOTTOM_JUSTIFY.
     * @return int
     */
    public int getVerticalJustify() {
        return verticalJustify;
    }

    /**
     * Setter for the vertical align variable: AjCellFormat.TOP_JUSTIFY,
     * AjCellFormat.CENTER_JUSTIFY, AjCellFormat.BOTTOM_JUSTIFY.
     * @param verticalJustify int
     */
    public void setVerticalJustify(int verticalJustify) {
        this.verticalJustify = verticalJustify;
    }

    /**
     * Getter for the bgColor.
     * @return Color
     */
    public Color getBgColor() {
        return bgColor;
    }

    /**
     * Setter for the bgColor.
     * @param bgColor Color
     */
    public void setBgColor(Color bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Getter for the useBgColor.
     * @return boolean
     */
    public boolean getUseBgColor() {
        return useBgColor;
    }

    /**
     * Setter for the useBgColor.
     * @param useBgColor boolean
     */
    public void setUseBgColor(boolean useBgColor) {
        this.useBgColor = useBgColor;
    }

    /**
     *
     * @param side int
     * @return double
     */
    public double getLineWidthPt(int side) {
        // A side that is off reports 0.0 whatever its stored width. For example, width 1.5 with
        // the line off gives 0.0.
        if (lines[side]) {
            return lineWidthPt[side];
        } else {
            return 0.0;
        }
    }

    /**
     *
     * @param side int
     * @param lineWidthPt double
     */
    public void setLineWidthPt(int side, double lineWidthPt) {
        this.lineWidthPt[side] = lineWidthPt;
    }

    /**
     *
     * @param side int
     * @return boolean
     */
    public boolean getLineOn(int side) {
        return lines[side];
    }

    /**
     *
     * @param side int
     * @param on boolean
     */
    public void setLineOn(int side, boolean on) {
        this.lines[side] = on;
    }

    /**
     *
     * @param side int
     * @return double
     */
    public double getPadPt(int side) {
        // Unlike getLineWidthPt, this ignores the pad flag and always returns the stored padding.
        return padPt[side];
    }

    /**
     *
     * @param side int
     * @param paddingPt double
     */
    public void setPadPt(int side, double paddingPt) {
        this.padPt[side] = paddingPt;
    }

    /**
     *
     * @param side int
     * @return boolean
     */
    public boolean getPadOn(int side) {
        return pad[side];
    }

    /**
     *
     * @param side int
     * @param on boolean
     */
    public void setPadOn(int side, boolean on) {
        this.pad[side] = on;
    }
}
