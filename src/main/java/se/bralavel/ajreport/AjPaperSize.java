package se.bralavel.ajreport;

/**
 * This class encapsulates different paper types, defines the length units Dpi, Twips and Cm
 * and conversion methods to transform values from one unit to any other unit.
 *
 */

public class AjPaperSize {
  /**
   *  Millimetres per inch.
   */
  public static double MM = 25.4;
  /**
   *  Centimetres per inch.
   */
  public static double CM = 2.54;
  /**
   *  Dots per inch.
   */
  public static final int DPI = 72;
  /**
   *  Points per inch.
   */
  public static final int PT = 72;
  /**
   *  Twips per inch.
   */
  public static final int TWIPS = 1440;

  /**
   * Chose CUSTOM if you want to specify the size explicitly.
   */
  public static final int CUSTOM = -1;

  /*
   *  Upper limit is 42 cm.
   */
  public static final int A3 = 0;
  /*
   *  Standard paper size.
   */
  public static final int A4 = 1;
  /*
   *  Upper limit is 27.94.
   */
  public static final int LETTER = 2;
  /*
   *  Upper limit is 35.56.
   */
  public static final int LEGAL = 3;
  /*
   *  Upper limit is 21.0.
   */
  public static final int A5 = 4;

  /**
   * Portrait sizes in cm, indexed by A3, A4, LETTER, LEGAL and A5.
   */
  private final static double[] widths  = {29.7, 21.0, 21.59, 21.59, 14.8};
  private final static double[] heights = {42.0, 29.7, 27.94, 35.56, 21.0};

  private int    paperSize;
  private double width;
  private double height;
  private boolean landscape = false;
  private boolean internalCall = false;

  /**
   *  Constructor. Sets the paperSize to a standard value.
   * @param ps
   */
  public AjPaperSize(int ps) {
    this.setPaperSize(ps);
  }

  private int determinePaperSize(double w, double h){
    for(int i = 0; i < widths.length; i++){
      // Matches in either orientation, using exact double equality, so 20.99 by 29.7 does not
      // match A4 and becomes CUSTOM.
      if((w == widths[i] && h == heights[i]) 
        || (h == widths[i] && w == heights[i])){
        return i;
      };
    }
    return AjPaperSize.CUSTOM;
  }

  /**
   *  Sets the paper size to a custom value and specifies the
   *  length in cm for width and height of the paper.
   *  @param  newWidth  The paper width in cm.
   *  @param  newHeight The paper height in cm.
   */
  public void setPaperSize(double newWidth, double newHeight) {
    paperSize = determinePaperSize(newWidth, newHeight);
    if(paperSize == AjPaperSize.CUSTOM){
      width  = newWidth;
      height = newHeight;
      landscape = false;
    } else {
      // Standard sizes are read from the tables, so width and height stay 0 and getWidth and
      // getHeight return 0. Orientation comes from which given side is longer.
      width  = 0;
      height = 0;
      landscape = newHeight < newWidth;
    }
  }

  /**
   *  Takes one of the predefined paper sizes and sets
   *  it as the paper size; A3, A4, LETTER, LEGAL and
   *  A5
   *  @param  newPS   Number corresponding to the paper size.
   */
 public void setPaperSize(int newPS) {
    // Any other value, CUSTOM included, falls back to A4, so CUSTOM can only be set through the cm
    // overload. The landscape flag is left as it was.
    if (0 <= newPS && newPS < 5) {
      paperSize = newPS;
    }
    else {
      paperSize = A4;
    }
  }

  /**
  *  Returns the current paper size.
  *  @return int paperSize
  */
  public int getPaperSize() {
    return paperSize;
  }

  /**
   *  Returns the width of the paper in cm.
   */
  public double getWidthCm() {
    // In landscape the two getters swap by calling each other. internalCall stops the second call
    // from swapping back again. Example: A4 landscape gives a width of 29.7.
    if(!internalCall && landscape && paperSize != CUSTOM){
      internalCall = true;
      double tmp = getHeightCm();
      internalCall = false;
      return tmp;
    }
    switch (paperSize) {
      case CUSTOM :
        return width;
      default :
        return widths[paperSize];
    }
  }

  /**
   *  Returns the height of the paper in cm.
   */
  public double getHeightCm() {
    if(!internalCall && landscape && paperSize != CUSTOM){
      internalCall = true;
      double tmp = getWidthCm();
      internalCall = false;
      return tmp;
    }
    switch (paperSize) {
      case CUSTOM :
        return height;
      default :
        return heights[paperSize];
    }
  }

  /**
   *  Retuns the paper width in dpi.
   */
  public double getWidthDpi() {
    // Example: 21.0 cm / 2.54 * 72 is about 595.3.
    return getWidthCm() / CM * DPI;
  }

  /**
   *  Retuns the paper height in dpi.
   */
  public double getHeightDpi() {
    return getHeightCm() / CM * DPI;
  }

  /*
  * \brief translates cm to dpi
  * \fn getDpiFromCm
  * \params value the value in cm
  * \return the value in dpi
  */
  static double getDpiFromCm(double value) {
    return value / CM * DPI;
  }

  /*
  * \brief translates dpi to cm
  * \fn getCmFromDpi
  * \params value the value x in dpi
  * \return the value y in cm
  */
static double getCmFromDpi(double value) {
    return value * CM / DPI;
  }

  /*
  * \brief translates pt to cm
  * \fn getCmFromPt
  * \params value the value x in pts
  * \return the value y in cm
  */
static double getCmFromPt(double value) {
    return value * CM / PT;
  }

  /*
  * \brief translates inch to cm
  * \fn getCmFromInch
  * \params value the value x in inches
  * \return the value y in cm
  */
static double getCmFromInch(double value) {
    return value * CM;
  }

  /*
   * \brief translates millimeters to cm
   * \fn getCmFromMm
   * \params value the value x in millimeters
   * \return the value y in cm
   */
 static double getCmFromMm(double value) {
     return value / MM * CM;
   }

  /*
   * \brief translates cm to twips
   * \fn getTwipsFromCm
   * \params value the value x in cm
   * \return the value y in twips
   */
static int getTwipsFromCm(double value) {
    // Rounds through float. Example: 1 cm is 566.93 twips, which rounds to 567.
    return Math.round((float)(value / CM * (double)TWIPS));
  }

  /*
   * \brief translates dpi to twips
   * \fn getTwipsFromDpi
   * \params value the value x in dpi
   * \return the value y in twips
   */
static int getTwipsFromDpi(double value) {
    return (int)Math.round(value * TWIPS / DPI);
  }

  /*
  * \brief translates pt to twips
  * \fn getTwipsFromPt
  * \params value the value x in pt
  * \return the value y in twips
  */
static int getTwipsFromPt(double value) {
    return (int)Math.round(value * TWIPS / PT);
  }

  /*
  * \brief translates pt to dpi
  * \fn getDpiFromPt
  * \params value the value x in pt
  * \return the value y in dpi
  */
static int getDpiFromPt(double value) {
    // DPI and PT are both 72, so this only rounds to an int. Example: 56.7 gives 57.
    return (int)Math.round(value * DPI / PT);
  }

  /*
  * \brief translates cm to pt
  * \fn getPtFromCm
  * \params value the value x in cm
  * \return the value y in pt
  */
static int getPtFromCm(double value) {
    return (int)Math.round(value * PT / CM);
  }

  /*
   * \brief translates millimeters to pt
   * \fn getPtFromMm
   * \params value the value x in millimeters
   * \return the value y in pt
   */
static int getPtFromMm(double value) {
     return (int)Math.round(value * PT / MM);
   }
 
  /*
   * \brief translates inches to pt
   * \fn getPtFromInch
   * \params value the value x in inches
   * \return the value y in pt
   */
static int getPtFromInch(double value) {
     return (int)Math.round(value * PT);
   }

  /*
  * \brief translates dpi to pt
  * \fn getPtFromDpi
  * \params value the value x in dpi
  * \return the value y in pt
  */
static int getPtFromDpi(double value) {
    return (int)Math.round(value * PT / DPI);
  }

  public double getHeight() {
    return height;
  }

  public boolean isLandscape() {
    if(paperSize != CUSTOM){
      return landscape;
    } else {
      // For CUSTOM sizes, orientation follows the stored dimensions and setLandscape has no
      // effect.
      return height < width;
    }
  }

  public void setLandscape(boolean landscape) {
    this.landscape = landscape;
  }

  public double getWidth() {
    return width;
  }
}
