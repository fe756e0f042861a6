/*
 * Turns report values into display text: numbers go through DecimalFormat patterns built from a
 * format element's attributes, and dates and times are made by replacing percent tokens in a
 * format string. The element-based formatDouble reads show-zero, the separators, the decimal
 * bounds and the sign and trimming flags. It then passes plain values to the seven-argument
 * overload, which builds the pattern and symbols. formatDate and formatTime chain the private
 * field helpers, and each helper replaces only the first occurrence of its token.
 */
package se.bralavel.reportcompiler;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.GregorianCalendar;

import org.w3c.dom.Element;

public class FormatCompilerValues {
	/**
	 * Char 160 is the no-break space; it takes the place of a plain space as grouping separator.
	 */
	static final char NO_BREAKING_SPACE = ((char) 160);
	
	/**
	 * Pads values below 10 with one zero, so 7 becomes "07" while 12 and 123 stay as they are.
	 */
	private static String changeTwoNumberFormatField(String format, String strField, int fieldValue) {
		String strLeadingZero = fieldValue < 10?"0":"";
		return changeFormatField(format, strField, strLeadingZero+ String.valueOf(fieldValue));
	}
	
	/**
	 * Only %LM (full name) and %SM (short name) are handled, and any other token leaves the format
	 * untouched. A month outside 1 to 12 falls through the switch and is written as its number.
	 */
	private static String changeMonthFormatField(String format, String strField, int fieldValue) {
		if (strField.equalsIgnoreCase("%LM")) {
			String strValue = String.valueOf(fieldValue);
			switch (fieldValue){
			case 1: strValue = "januar"; break;
			case 2: strValue = "februar"; break;
			case 3: strValue = "marts"; break;
			case 4: strValue = "april"; break;
			case 5: strValue = "maj"; break;
			case 6: strValue = "juni"; break;
			case 7: strValue = "juli"; break;
			case 8: strValue = "august"; break;
			case 9: strValue = "september"; break;
			case 10: strValue = "oktober"; break;
			case 11: strValue = "november"; break;
			case 12: strValue = "december"; break;
			} 
			return changeFormatField(format, strField, strValue);
		} else {
			if (strField.equalsIgnoreCase("%SM")) {
				String strValue = String.valueOf(fieldValue);
				switch (fieldValue){
				case 1: strValue = "jan"; break;
				case 2: strValue = "feb"; break;
				case 3: strValue = "marts"; break;
				case 4: strValue = "april"; break;
				case 5: strValue = "maj"; break;
				case 6: strValue = "juni"; break;
				case 7: strValue = "juli"; break;
				case 8: strValue = "aug"; break;
				case 9: strValue = "sep"; break;
				case 10: strValue = "okt"; break;
				case 11: strValue = "nov"; break;
				case 12: strValue = "dec"; break;
				} 
				return changeFormatField(format, strField, strValue);
			}
		}
		return format;
	}
	
	/**
	 * Replaces only the first case-sensitive occurrence, so later copies stay in the text; a
	 * format without the token comes back unchanged.
	 */
	private static String changeFormatField(String format, String strField, String strReplaceValue) {
		int pos;
		if ( (pos = format.indexOf(strField)) >= 0) {
			return format.substring(0, pos)+strReplaceValue+format.substring(pos + strField.length());
		} else return format;
	}
	
	/**
	 * Fills the given symbols in place. An absent dec-separator gives a comma, and an absent or
	 * single-space show-thousands gives the no-break space; only the first character of each
	 * attribute is used.
	 */
	public static void initDecimalFormatSymbols(DecimalFormatSymbols decFormatSymbols, Element formatElement) {
		//Get decimal separator
		String strTemp = formatElement.getAttribute("dec-separator");
		if (strTemp.length() == 0)
			strTemp = ",";
		decFormatSymbols.setDecimalSeparator(strTemp.charAt(0));
		//Get thousand separator
		strTemp = formatElement.getAttribute("show-thousands");
		if (strTemp.equals(" ") || strTemp.equals("")) 
			strTemp = String.valueOf(NO_BREAKING_SPACE);
		decFormatSymbols.setGroupingSeparator(strTemp.charAt(0));		
	}
	
	public static String formatDouble(double d, Element formatElement) {
		return formatDouble(d, formatElement, false);
	}
	
	/**
	 * Values within 0.0001 of zero count as zero, so with show-zero off 0.00005 gives an empty
	 * string.
	 */
	public static String formatDouble(double d, Element formatElement, boolean useChangeSignValue) {
		// Check "show zero"
		if (formatElement.getAttribute("show-zero").equals("off") && Math.abs(d) < 0.0001) 
			return "";
		else {
			String thousandSeparator = formatElement.getAttribute("show-thousands");
			if (thousandSeparator.equals(" "))
				thousandSeparator = String.valueOf(NO_BREAKING_SPACE);
			String decimalSeparator = formatElement.getAttribute("dec-separator");
			if (decimalSeparator.length() == 0)
				decimalSeparator = ",";
			// Both bounds are required: getAttribute yields an empty string when one is absent,
			// and Integer.parseInt then throws NumberFormatException.
			int minDec = Integer.parseInt(formatElement.getAttribute("min-dec"));
			int maxDec = Integer.parseInt(formatElement.getAttribute("max-dec"));
			boolean changeSign = false;
			// When useChangeSignValue is true, change-sign is not read and the sign is kept.
			if (!useChangeSignValue && formatElement.getAttribute("change-sign") != null) {
				changeSign = formatElement.getAttribute("change-sign").equals("on");
			}
			boolean maxDecIfAny = false;
			if (formatElement.getAttribute("max-dec-if-any") != null) {
				maxDecIfAny = formatElement.getAttribute("max-dec-if-any").equals("on");
			}		
			
			return formatDouble(d, thousandSeparator, decimalSeparator, minDec,maxDec, changeSign, maxDecIfAny);
		}
	}
	
	/**
	 * Example: minDec 2, maxDec 4, grouping on and maxDecIfAny off give the pattern "#,##0.00##";
	 * with maxDecIfAny on it is "#,##0.0000". Separators longer than one character leave the
	 * default locale's symbol in place.
	 */
	public static String formatDouble(double d, String strThousandSeparator, String strDecimalSeparator, int minDec, int maxDec, 
		boolean changeSign, boolean maxDecIfAny) {
		// Zero is skipped so that negation cannot give -0.0, which DecimalFormat would print with
		// a minus sign.
		if (changeSign && d != 0)
			d = -d;
		String mask = "";
		String sMaxDec = "";
		String fmt = "";
		for (int i=0; i<minDec; i++)
			mask += "0";
		for (int i=minDec; i<maxDec; i++) {
			if (maxDecIfAny)
				sMaxDec += "0";
			else
				sMaxDec += "#";
		}
			
		if (strThousandSeparator.equals(""))
			fmt = "###0";
		else
			fmt = "#,##0";
		if (minDec > 0) fmt += "."+mask;
		if (maxDec > 0) fmt += minDec > 0 ? sMaxDec : "."+sMaxDec;
		DecimalFormat df = new DecimalFormat(fmt);
		DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
		if (strThousandSeparator.length() == 1) {
			dfs.setGroupingSeparator(strThousandSeparator.charAt(0));
		}
		if (strDecimalSeparator.length() == 1) {
			dfs.setDecimalSeparator(strDecimalSeparator.charAt(0));
		}
		df.setDecimalFormatSymbols(dfs);
		String res = df.format(d);
		// Strips the forced tail only when it is all zeros. Example: minDec 0, maxDec 2, comma
		// separator, 12.0 formats as "12,00"; length 5 minus 2 is 3, minus 1 for the separator
		// gives "12", while 12.5 stays "12,50".
		if (maxDecIfAny && maxDec > 0 && res.endsWith(sMaxDec)) {
			int decRemainCount = 0;
			decRemainCount = res.length() - sMaxDec.length();
			if (minDec <= 0)
				decRemainCount--; //Remove decimal separation
			res = res.substring(0, decRemainCount);
		}
		
		return res;
	}
	
	/**
	 * %C is the century and %Y the year within it, so 2005 gives "20" and "05". %M, %LM and %SM
	 * get 1 to 12 because Calendar.MONTH counts January as 0, and %D is the day of month.
	 */
	public static String formatDate(GregorianCalendar gc, String strFormat) {
		strFormat = changeTwoNumberFormatField(strFormat, "%C", gc.get(GregorianCalendar.YEAR) / 100);
		strFormat = changeTwoNumberFormatField(strFormat, "%Y", gc.get(GregorianCalendar.YEAR) % 100);
		strFormat = changeTwoNumberFormatField(strFormat, "%M", gc.get(GregorianCalendar.MONTH)-GregorianCalendar.JANUARY+1);
		strFormat = changeMonthFormatField(strFormat,"%LM", gc.get(GregorianCalendar.MONTH)-GregorianCalendar.JANUARY+1);
		strFormat = changeMonthFormatField(strFormat,"%SM", gc.get(GregorianCalendar.MONTH)-GregorianCalendar.JANUARY+1);
		strFormat = changeTwoNumberFormatField(strFormat, "%D", gc.get(GregorianCalendar.DAY_OF_MONTH));
		return strFormat;
	}
	
	/**
	 * %H uses the 24-hour clock; %M means minutes here, unlike in formatDate.
	 */
	public static String formatTime(GregorianCalendar gc, String strFormat) {
		strFormat = changeTwoNumberFormatField(strFormat, "%H", gc.get(GregorianCalendar.HOUR_OF_DAY));
		strFormat = changeTwoNumberFormatField(strFormat, "%M", gc.get(GregorianCalendar.MINUTE));
		strFormat = changeTwoNumberFormatField(strFormat, "%S", gc.get(GregorianCalendar.SECOND));
		return strFormat;
	}	
}
