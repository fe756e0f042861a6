/*
 * Defines a tab stop by its alignment type, its position in cm and a decimal character that the
 * constructors set to a comma.
 */
package se.bralavel.ajreport;

public class AjTabDefinition{

    /**
     * The four tab types are plain int codes from 0 to 3, stored in tabType; the two-argument
     * constructor takes the code as given without checking it.
     */
    public static final int LEFT_TAB   = 0;
    public static final int CENTER_TAB = 1;
    public static final int RIGHT_TAB  = 2;
    public static final int DEC_TAB    = 3;

    char decChar;
    double positionCm;
    int tabType;

//------------------------------------
    public AjTabDefinition () {
        decChar = ',';
        tabType = LEFT_TAB;
        positionCm = 0.0;
    }

//------------------------------------
    public AjTabDefinition (int tabType, double positionCm) {
        decChar = ',';
        this.tabType = tabType;
        this.positionCm = positionCm;        
    }


//------------------------------------
    public Object clone() {
        // The copy is built with the same type and position.
        return new AjTabDefinition (tabType, positionCm);
    }

    public int getTabType() { return tabType; }
    public double getPositionCm () { return positionCm; }
    public char getDecChar() { return decChar; }

}
