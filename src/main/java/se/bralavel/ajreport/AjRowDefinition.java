package se.bralavel.ajreport;

import java.util.ArrayList;
import java.util.Iterator;

public class AjRowDefinition {
    double cellSpacingCm; // space between cells
    ArrayList columnDefinitionList; // <AjCellDefinition>
    
    //------------------------------------
    public AjRowDefinition() {
        // New definitions default to 0.3 cm between cells.
        cellSpacingCm = 0.3;
        columnDefinitionList = new ArrayList();
    }
    
    //------------------------------------
    public AjRowDefinition(AjRowDefinition ajRowDefinitionArg) {
        cellSpacingCm = ajRowDefinitionArg.cellSpacingCm;
        columnDefinitionList = new ArrayList();
        // Each column definition is copied through its own copy constructor, in order.
        for (int i=0;i<ajRowDefinitionArg.columnDefinitionList.size();i++) {
            AjCellDefinition cell = (AjCellDefinition)ajRowDefinitionArg.columnDefinitionList.get(i);
            columnDefinitionList.add(new AjCellDefinition(cell));
        }
    }
    
    //------------------------------------
    public void add(AjCellDefinition columnDefinition) {
        columnDefinitionList.add(columnDefinition);
    }
    
    //------------------------------------
    public AjCellDefinition get(int i) {
        // An index outside 0 to getLength()-1 makes ArrayList throw IndexOutOfBoundsException.
        return (AjCellDefinition) columnDefinitionList.get(i);
    }
    
    //------------------------------------
    public int getLength() {
        return columnDefinitionList.size();
    }
    
    //------------------------------------
    public double getCellSpacingCm() {
        return cellSpacingCm;
    }
    
    //------------------------------------
    public Iterator getColumnDefinitionListIterator() {return columnDefinitionList.iterator();} 

     //------------------------------------
    public ArrayList getColumnDefinitionList() {return columnDefinitionList;} 
}
