/*
 * Stores a tab's left space in both cm and dpi and keeps the two values in step.
 */
package se.bralavel.ajreport;

public class AjTab {

    // for printer
    double leftSpaceDpi = 0.0;
    double leftSpaceCm = 0.0;

//------------------------------------
    public AjTab () {
    }
//------------------------------------
    public Object clone() {
        return new AjTab ();
    }

//------------------------------------
    void setPrinterInfoCm(double cm) {
    	leftSpaceCm = cm;
        // Each setter stores the given unit directly and derives the other through AjPaperSize, so
        // both getters reflect the most recent call.
        leftSpaceDpi = AjPaperSize.getDpiFromCm(cm);
    }

//------------------------------------
    void setPrinterInfoDpi(double dpi) {
        leftSpaceCm  = AjPaperSize.getCmFromDpi(dpi);
        leftSpaceDpi = dpi;
    }

    double getPrinterLeftSpaceCm () {return leftSpaceCm;}
    
    double getPrinterLeftSpaceDpi () {return leftSpaceDpi;}

}
