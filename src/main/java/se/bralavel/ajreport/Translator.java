/*
 * Looks up localized strings from a bundle loaded for the default locale on first use and cached
 * statically; a missing key throws.
 */
package se.bralavel.ajreport;

public class Translator {
  static java.util.ResourceBundle rb;
  public Translator() {
    super();
  }
  public static String getString(String key) {
    String toRet = "";
    if (rb == null) {
      rb = java.util.ResourceBundle.getBundle("se.bralavel.ajreport.ajreport", java.util.Locale.getDefault());
    }
    if (rb != null) {
      toRet = rb.getString(key);
    }
    return toRet;
  }
}
