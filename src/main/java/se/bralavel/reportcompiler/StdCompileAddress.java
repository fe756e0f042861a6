/*
 * Supplies values for report fields whose kind attribute is STANDARD, chosen by the field
 * element's std-value attribute. "date" and "time" yield the current moment, and "param" yields
 * the text of the param-value attribute. getFieldType reports which of these types a field has,
 * and the get...FieldData methods return the raw value. The format...FieldData methods fetch that
 * value and render it with the format element's format attribute. Number and boolean access, and
 * any std-value outside those three, end in an exception with a translated message.
 */
package se.bralavel.reportcompiler;

import java.util.Date;
import java.util.GregorianCalendar;

import org.w3c.dom.Element;

import se.bralavel.util.StringFormat;

public class StdCompileAddress implements CompilerAddressInterface {


    static final char NO_BREAKING_SPACE = '\u00a0';

    /**
     * Exact, case-sensitive match; under DOM rules a missing kind attribute reads as an empty
     * string, so such a field is not claimed here.
     */
    public boolean isThisInterfaceAddress(Element field) {
        String kind = field.getAttribute("kind");
        return (kind.equals("STANDARD"));
    }

    public CompilerFieldType getFieldType(CompilerEnvironmentList environmentList, Element field) throws Exception {


        String std_value = field.getAttribute("std-value");

        if (std_value.equals("date")) {
            return CompilerFieldType.typeDate();
	} else if (std_value.equals("time")) {
            return CompilerFieldType.typeTime();
	} else if (std_value.equals("param")) {
            return CompilerFieldType.typeString();
        }

        // The unknown std-value replaces the first %1 in the translated message, so the error
        // names the value that failed; an absent attribute shows up as an empty string.
        throw new Exception(StringFormat
                            .getStringOneParam(Translator.getString("exception_unknown_std_field"), std_value));
    }

    public CompilerListInterface getListInterface(CompilerEnvironmentList environmentList, Element field) {
        return null;
    }

    public double getNumberFieldData(CompilerEnvironmentList environmentList, Element field) throws Exception {
        throw new Exception(Translator.getString("exception_type_not_supported_by_std_field"));
    }

    public String getStringFieldData(CompilerEnvironmentList environmentList, Element field) throws Exception {

        String param_value = field.getAttribute("param-value");
        String std_value = field.getAttribute("std-value");

        if (std_value.equals("param")) {
            // Returned as written, with no formatting; an absent param-value attribute gives an
            // empty string.
            return param_value;
        }

        throw new Exception(Translator.getString("exception_type_not_supported_by_std_field"));
    }

    public boolean getBooleanFieldData(CompilerEnvironmentList environmentList, Element field) throws Exception {
        throw new Exception(Translator.getString("exception_type_not_supported_by_std_field"));
    }

    public Date getDateFieldData(CompilerEnvironmentList environmentList, Element field) throws Exception {

        String std_value = field.getAttribute("std-value");

        if (std_value.equals("date")) {
            // A new calendar holds the current instant, so each call returns a fresh timestamp
            // taken at the moment of the call.
            GregorianCalendar gc = new GregorianCalendar();
            return gc.getTime();
        }

        throw new Exception(Translator.getString("exception_type_not_supported_by_std_field"));
    }

    public Date getTimeFieldData(CompilerEnvironmentList environmentList, Element field) throws Exception {

        String std_value = field.getAttribute("std-value");

        if (std_value.equals("time")) {
            GregorianCalendar gc = new GregorianCalendar();
            return gc.getTime();
        }

        throw new Exception(Translator.getString("exception_type_not_supported_by_std_field"));
    }

    public CompilerBaseFieldInterface getBaseFieldData(CompilerEnvironmentList environmentList, Element field) throws Exception {
        return null;
    }

    public String formatStringFieldData(CompilerEnvironmentList environmentList, Element field, Element format) throws Exception {
        // The format element is not consulted; string fields render exactly as getStringFieldData
        // returns them.
        return getStringFieldData(environmentList, field);
    }
    public String formatBooleanFieldData(CompilerEnvironmentList environmentList, Element field, Element format) throws Exception {
        throw new Exception(Translator.getString("exception_type_not_supported_by_std_field"));
    }
    public String formatNumberFieldData(CompilerEnvironmentList environmentList, Element field, Element format, NumericDivider numericDivider) throws Exception {

        throw new Exception(Translator.getString("exception_type_not_supported_by_std_field"));
    }

    public String formatDateFieldData(CompilerEnvironmentList environmentList, Element field, Element format) throws Exception {

        Date d = getDateFieldData(environmentList, field);
        // A date at millisecond zero of the epoch counts as no value and renders as an empty
        // string rather than as that epoch date.
        if (d.getTime() == 0) {
            return "";
        }
        else {
            String f = format.getAttribute("format");
            // The Date is wrapped in a calendar because FormatCompilerValues.formatDate takes a
            // calendar together with the format pattern.
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(d);
            return FormatCompilerValues.formatDate(cal, f);
        }
    }

    public String formatTimeFieldData(CompilerEnvironmentList environmentList, Element field, Element format) throws Exception {
        // Unlike formatDateFieldData there is no zero check here, so every time value is
        // formatted.
        Date d = getTimeFieldData(environmentList, field);
        String f = format.getAttribute("format");
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(d);
        return FormatCompilerValues.formatTime(cal, f);
    }

}
