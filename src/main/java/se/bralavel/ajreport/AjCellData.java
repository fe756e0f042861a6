/*
 * Holds the content and layout of one table cell: an ordered list of print objects (lists,
 * paragraphs and images), an optional format, and a printable width and a height that package code
 * sets later. A covered cell has a null content list, so it must never receive content or be asked
 * for size or elements. Other cells start with an empty list and record how many cells they span.
 */
package se.bralavel.ajreport;

import java.util.ArrayList;

public class AjCellData {

    boolean isCovered;

    AjCellFormat format;

    /**
     * Raw list, and get casts each element to AjPrintObjectInterface, so every added object must
     * implement it.
     */
    ArrayList cellData;

    int coveredCells;

    double cellPrintableWidthCm = 0.0;

    double cellHeightWithoutBordersDpi = 0.0;

    /**
     * Covered cells get no content list, and coveredCells is 1 in both cases.
     */
    public AjCellData(boolean isCovered) {
        this.isCovered = isCovered;
        if (isCovered) {
            cellData = null;
        } else {
            cellData = new ArrayList();
        }
        coveredCells = 1;
    }

    /**
     * Span constructor: isCovered stays false and format stays null until setCellFormat is called.
     */
    public AjCellData(int coveredCells) {
        cellData = new ArrayList();
        this.coveredCells = coveredCells;
    }

    /**
     * Copies the format through AjCellFormat's copy constructor, which clones its line and padding
     * arrays. The content list is a new list that holds the same element objects.
     */
    public AjCellData(AjCellData cellData) {
        this.format = (cellData.format == null) ? null : new AjCellFormat(cellData.format);
        this.cellData = (cellData.cellData == null) ? null : new ArrayList(cellData.cellData);
        this.coveredCells = cellData.coveredCells;
        this.isCovered = cellData.isCovered;
        this.cellPrintableWidthCm = cellData.cellPrintableWidthCm;
        this.cellHeightWithoutBordersDpi = cellData.cellHeightWithoutBordersDpi;
    }

    /**
     *
     * @return boolean
     */
    public boolean getIsCovered() {
        return this.isCovered;
    }

    /**
     *
     * @return int
     */
    public int getCoveredCells() {
        return coveredCells;
    }

    /**
     *
     * @return double
     */
    double getCellPrintableWidthCm() {
        return cellPrintableWidthCm;
    }

    /**
     *
     * @param cellPrintableWidthCm double
     */
    void setCellPrintableWidthCm(double cellPrintableWidthCm) {
        this.cellPrintableWidthCm = cellPrintableWidthCm;
    }

    /**
     *
     * @return double
     */
    double getCellHeightWithoutBordersDpi() {
        return cellHeightWithoutBordersDpi;
    }

    /**
     *
     * @param cellHeightWithoutBordersDpi double
     */
    void setCellHeightWithoutBordersDpi(double cellHeightWithoutBordersDpi) {
        this.cellHeightWithoutBordersDpi = cellHeightWithoutBordersDpi;
    }

    /**
     *
     * @param list AjList
     */
    public void addList(AjList list) {
        cellData.add(list);
    }

    /**
     *
     * @param paragraph AjParagraph
     */
    public void addParagraph(AjParagraph paragraph) {
        cellData.add(paragraph);
    }

    /**
     *
     * @param image AjImage
     */
    public void addImage(AjImage image) {
        cellData.add(image);
    }

    /**
     *
     * @return AjCellFormat
     */
    public AjCellFormat getCellFormat() {
        return format;
    }

    /**
     *
     * @param format AjCellFormat
     */
    public void setCellFormat(AjCellFormat format) {
        this.format = format;
    }

    /**
     *
     * @param index int
     * @return AjPrintObjectInterface
     */
    public AjPrintObjectInterface get(int index) {
        // The index must be in 0..size()-1, because ArrayList.get throws outside that range.
        return (AjPrintObjectInterface) cellData.get(index);
    }
    /**
     *
     * @return size
     */
    public int size() {
        return cellData.size();
    }

    /**
     *
     * @return ArrayList
     */
    public ArrayList getCellData() {
        // Returns the live list, so changes made through it change this cell.
        return cellData;
    }
}
