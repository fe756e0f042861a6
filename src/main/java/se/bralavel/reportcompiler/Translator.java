/*
 * Looks up user-facing messages in the reportcompiler resource bundle for the default locale,
 * loading the bundle on first use and caching it in rb.
 */
package se.bralavel.reportcompiler;

import java.util.Locale;
import java.util.ResourceBundle;

public class Translator {

    static ResourceBundle rb = null;

    public static String getString(String key) {

        if (rb == null) {
            rb = ResourceBundle.getBundle("se.bralavel.reportcompiler.reportcompiler", Locale.getDefault());
        }

        return rb != null ? rb.getString(key) : "";
    }

}
