/*
 * Extends the cell format with a column width in centimetres and an integer adjust-width state,
 * both copied along with the inherited format by the copy constructor.
 */
package se.bralavel.ajreport;

public class AjCellDefinition extends AjCellFormat {
    double widthCm;
    int adjustWidthState = 0;

    public AjCellDefinition(double widthCm, int adjustWidthState) {
        super();
        this.widthCm = widthCm;
        this.adjustWidthState = adjustWidthState;
        // Top justification is already the value set by the AjCellFormat constructor.
        verticalJustify = TOP_JUSTIFY;
    }

    /**
     * The inherited line and padding arrays are cloned by the parent copy constructor, so the copy
     * can change them independently.
     */
    public AjCellDefinition(AjCellDefinition cellDef) {
        super(cellDef);
        this.widthCm = cellDef.widthCm;
        this.adjustWidthState = cellDef.adjustWidthState;
    }

    /**
     *
     * @return double
     */
    public double getWidthCm() {
        return widthCm;
    }

    /**
     *
     * @param widthCm double
     */
    public void setWidthCm(double widthCm) {
        this.widthCm = widthCm;
    }

    /**
     * Getter for the adjustWidthState variable.
     * @return int
     */
    public int getAdjustWidthState() {
        return adjustWidthState;
    }

    /**
     * Setter for the adjustWidthState variable.
     * @param adjustWidthState int
     */
    public void setAdjustWidthState(int adjustWidthState) {
        this.adjustWidthState = adjustWidthState;
    }
}
