/*
 * Holds the cells of one report row together with layout measurements kept for that row, all in
 * dpi. Cells are stored in insertion order and read back by index or by iterator. The copy
 * constructor rebuilds the cell list with the AjCellData copy constructor, so changes to a copy's
 * cell list or cells do not reach the source row.
 */
package se.bralavel.ajreport;

import java.util.ArrayList;
import java.util.Iterator;

public class AjRowData {
    ArrayList cellDataList; // <AjCellData>
    /**
     * Set once at construction; no setter exists in this class.
     */
    int indexOfRowDefinition;
    
    boolean pagebreak = false;
    /**
     * The three measurements start at 0 and hold whatever a caller sets; this class never computes
     * them.
     */
    double maxCellHeightInRowDpi = 0;
    double maxTopSpaceInRowDpi = 0;
    double maxBottomSpaceInRowDpi = 0;

    double getMaxCellHeightInRowDpi() {
        return maxCellHeightInRowDpi;
    }

    void setMaxCellHeightInRowDpi(double d) {
        maxCellHeightInRowDpi = d;
    }

    double getMaxTopSpaceInRowDpi() {
        return maxTopSpaceInRowDpi;
    }

    void setMaxTopSpaceInRowDpi(double d) {
        maxTopSpaceInRowDpi = d;
    }

    double getMaxBottomSpaceInRowDpi() {
        return maxBottomSpaceInRowDpi;
    }

    void setMaxBottomSpaceInRowDpi(double d) {
        maxBottomSpaceInRowDpi = d;
    }

    boolean getPagebreak() {
        return pagebreak;
    }

    void setPagebreak(boolean b) {
        pagebreak = b;
    }

// ------------------------------------
    public AjRowData(int indexOfRowDefinition) {
        cellDataList = new ArrayList();
        this.indexOfRowDefinition = indexOfRowDefinition;
    }

// ------------------------------------
    public AjRowData(AjRowData rowDataArg) {
        cellDataList = new ArrayList();
        // Copies each cell one at a time so the new row gets its own list in the same order,
        // rather than sharing the source's list.
        for (int i=0;i<rowDataArg.cellDataList.size();i++) {
            AjCellData cell = (AjCellData)rowDataArg.cellDataList.get(i);
            cellDataList.add(new AjCellData(cell));
        }
        // Scalar fields are copied directly after the cells.
        indexOfRowDefinition = rowDataArg.indexOfRowDefinition;
        pagebreak = rowDataArg.pagebreak;  
        maxCellHeightInRowDpi = rowDataArg.maxCellHeightInRowDpi;  
        maxTopSpaceInRowDpi = rowDataArg.maxTopSpaceInRowDpi;  
        maxBottomSpaceInRowDpi = rowDataArg.maxBottomSpaceInRowDpi;
    }

// ------------------------------------
    public void addCellData(AjCellData cellData) {cellDataList.add(cellData);} 
    
// ------------------------------------
    public AjCellData getCellData(int i) {return (AjCellData) cellDataList.get(i);} 
    
// ------------------------------------
    public int size() {return cellDataList.size();} 
    
// ------------------------------------
    public Iterator getCellDataListIterator() {return cellDataList.iterator();} 
    
// ------------------------------------
    public int getIndexOfRowDefinition() {return indexOfRowDefinition;}

}/*class*/
