/*
 * Fills %n placeholders in message templates. replace swaps only the first occurrence of a marker,
 * and the one- and two-parameter helpers apply it to %1 and %2. insertParams replaces every
 * occurrence of %1 through %n from an array.
 */
package se.bralavel.util;

public class StringFormat {

    public static String insertParams(String inString, String params[]) {


        int k = params.length;

        if (inString == "") {
            return inString;
        }

        // Working from the highest number down means that with twelve params %12 is filled before
        // %1, so %1 cannot consume the start of %12.
        for (int i = params.length - 1; i >= 0; --i) {
            String fromString = "%" + String.valueOf(k);
            int index = inString.indexOf(fromString);
            while (index >= 0) {
                StringBuffer buf = new StringBuffer(inString);
                buf.delete(index, index + fromString.length());
                buf.insert(index, params[i]);
                inString = buf.toString();
                // The search resumes after the inserted text, so a parameter containing its own
                // marker is not replaced again.
                index = inString.indexOf(fromString, index + params[i].length());
            }
            --k;
        }
        return inString;
    }

    public static String getStringOneParam(String inString, String p1) {
        return replace(inString, "%1", p1);
    }

    public static String getStringTwoParams(String inString, String p1, String p2) {
        inString = replace(inString, "%1", p1);
        inString = replace(inString, "%2", p2);
        return inString;
    }

    public static String replace(String inString, String fromString, String toString) {

        int index = inString.indexOf(fromString);
        if (index < 0)
            return inString;

        return (inString.substring(0, index)
                + toString
                + inString.substring(index + fromString.length()));
    }


}
