/*
 * Answers a report compiler's requests for fields whose address element has kind "CA" by
 * serializing the element's addr child to an XML string and handing it, with the data id given at
 * construction, to the native CA callbacks. Type queries map the native type codes to compiler
 * field types, value getters fetch through the matching native call, and the format methods build
 * on those getters, shaping the result with attributes of the format element. Lists are served by
 * a CaInstanceList built for the same address string. Each value lookup serializes the address
 * afresh, so no address state is kept between calls.
 */
package se.bralavel.reportcompiler;

import java.io.StringWriter;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.bralavel.delphi.NativeCallbacks;
import se.bralavel.util.StringFormat;

/**
*
* Implementation of the CompilerAddressInterface for 'Ca' interface.
*
*/

public class CaCompilerAddress implements CompilerAddressInterface {
	/**
	 * Character 160, used in place of a single space thousands separator so a grouped number is
	 * not split across lines.
	 */
	static final char NO_BREAKING_SPACE=(char)160;		// No breaking space in ansicode

	/**
	 * Passed unchanged as the first argument of every native CA call made here and by the lists
	 * created here.
	 */
	private long wpDataId;
	public CaCompilerAddress(long wpDataId) {
		this.wpDataId=wpDataId;
	}
	/**
	 * getAttribute yields an empty string when kind is absent, so such elements are not claimed.
	 */
	public boolean isThisInterfaceAddress(Element addressElement) {	
		return (addressElement.getAttribute("kind").equals("CA"));
	}
	// Return <addr>...</addr> content
	private String getAddress(Element addressElement) {
		// Only the first addr element below the address element is used.
		Element fieldAddress=(Element)addressElement.getElementsByTagName("addr").item(0);

		// On any failure the method returns a text starting with "Error in
		// CaCompilerAddress.getAddress:" and the exception message instead of throwing, and
		// callers pass that text on as the address.
		try {
			// Strip <addr> node into a string for thread safe usage.
		    DocumentBuilder docBuilder    = DocumentBuilderFactory.newInstance().newDocumentBuilder(); 
		    Document currentAddress =docBuilder.newDocument(); 

			// A node must be imported before it can be appended to another document; the deep
			// import copies the whole addr subtree.
			Element myNode= (Element)currentAddress.importNode(fieldAddress, true);
			currentAddress.appendChild(myNode);

			StringWriter sw = new StringWriter();
			try {
				Transformer serializer = TransformerFactory.newInstance().newTransformer();
				// OMIT_XML_DECLARATION is not set, so the string sent to native code starts with
				// an XML declaration followed by the unindented addr element.
				serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				serializer.setOutputProperty(OutputKeys.INDENT, "no");
				serializer.transform(new DOMSource(currentAddress), new StreamResult(sw));
			} catch (Exception e) {
				return "Error in CaCompilerAddress.getAddress:"+e.getMessage();
			}				
			
			return sw.toString();
		} catch (Exception e) {
			return "Error in CaCompilerAddress.getAddress:"+e.getMessage();
		}	
	}	
	
	// Return the field type
	public CompilerFieldType getFieldType(CompilerEnvironmentList environmentList,Element addressElement) throws Exception {		
		String address=getAddress(addressElement);
			
		// Integer and float codes both become number types; any code outside 0 to 5 throws with
		// the code in the message.
		int valueType=NativeCallbacks.valueTypeCA(this.wpDataId, address);
		switch (valueType) {
			case	NativeCallbacks.CaUnknownType: return CompilerFieldType.typeUndefined();
			case	NativeCallbacks.CaBooleanType: return CompilerFieldType.typeBoolean();
			case	NativeCallbacks.CaIntegerType: return CompilerFieldType.typeNumber();
			case	NativeCallbacks.CaFloatType: return CompilerFieldType.typeNumber();
			case	NativeCallbacks.CaStringType: return CompilerFieldType.typeString();
			case	NativeCallbacks.CaDateTimeType: return CompilerFieldType.typeDate();
			default:
				throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_unknown_ca_type"),String.valueOf(valueType)));
		}
	}

	// List interface, iterates through a CA section
	public CompilerListInterface getListInterface(CompilerEnvironmentList environmentList,Element addressElement) {							
		String address=getAddress(addressElement);		
		return new CaInstanceList(this.wpDataId,address);
	}

	// Return number data, 0.0 if the value is not a number
	public double getNumberFieldData(CompilerEnvironmentList environmentList,Element addressElement) throws Exception {
		String address=getAddress(addressElement);		

		int valueType=NativeCallbacks.valueTypeCA(this.wpDataId, address);
		
		// Only float and integer values are fetched; boolean, string, date and unknown values give
		// 0.0 without a value call, and an integer is widened from long to double.
		if (valueType==NativeCallbacks.CaFloatType) {
			return NativeCallbacks.valueAsFloatCA(this.wpDataId, address);
		} else if (valueType==NativeCallbacks.CaIntegerType) {		// Convert integer to float
			return NativeCallbacks.valueAsIntegerCA(this.wpDataId, address);
		}
		return 0.0;		// Wrong type in get ??
	}

	// Return string data
	public String getStringFieldData(CompilerEnvironmentList environmentList,Element addressElement) throws Exception {
		String address=getAddress(addressElement);	
		return NativeCallbacks.valueAsStringCA(this.wpDataId, address);
	}

	// Return boolean data
	public boolean getBooleanFieldData(CompilerEnvironmentList environmentList,Element addressElement) throws Exception {
		String address=getAddress(addressElement);	
		return NativeCallbacks.valueAsBooleanCA(this.wpDataId, address);
	}

	// Get date
	public Date getDateFieldData(CompilerEnvironmentList environmentList,Element addressElement) throws Exception {
		String address=getAddress(addressElement);	
		String dt=NativeCallbacks.valueAsDateTimeCA(this.wpDataId, address);
		// The epoch Date(0) is the marker for an empty date, which formatDateFieldData turns into
		// an empty string.
		if (dt.equals("")) {
			return new Date(0L);
		}
		// Get format "2006-12-08T00:00:00.000Z"
		// YYYY-MM-DD -> xx-12-08 
		int i=dt.indexOf('-');
		// Trace for "2006-12-08T00:00:00.000Z": year 2006, tail "12-08T00:00:00.000Z", month
		// 12-1=11, tail "08T00:00:00.000Z" cut at 'T' to "08", day 8. A string lacking '-' makes
		// substring(0,-1) throw.
		int year=Integer.parseInt(dt.substring(0,i));
		String tail=dt.substring(i+1);
		
		// MM-DD -> 12-08 
		i=tail.indexOf('-');
		int month=Integer.parseInt(tail.substring(0,i))-1;		// Calendar months are zero based
															
		tail=tail.substring(i+1);				
		// DD -> 08 
		i=tail.indexOf('T');
		if (i!=-1) {
			tail=tail.substring(0,i);
		}
		int date=Integer.parseInt(tail);
		// The time part and zone are dropped, so the result is midnight of that day in the default
		// time zone.
		GregorianCalendar MyDate = new GregorianCalendar(year,month,date);
		return MyDate.getTime();

	}

	// Time not supported here
	public Date getTimeFieldData(CompilerEnvironmentList environmentList,Element addressElement) throws Exception {
		// Always throws; CA addresses have no time getter.
		throw new Exception(Translator.getString("exception_time_not_supported_by_ca"));			
	}

	// Base field
	public CompilerBaseFieldInterface getBaseFieldData(CompilerEnvironmentList environmentList,Element addressElement) throws Exception {
		// CA fields have no base field object, so null is returned.
		return null;
	}
	// Format a string
	public String formatStringFieldData(CompilerEnvironmentList environmentList,Element addressElement,Element formatElement) throws Exception {
		return getStringFieldData(environmentList,addressElement);
	}

	// Format a boolean
	public String formatBooleanFieldData(CompilerEnvironmentList environmentList, Element addressElement,Element formatElement) throws Exception{
		boolean bTrue=getBooleanFieldData(environmentList,addressElement);
		if (bTrue) {
			// A missing true-text or false-text attribute gives an empty string.
			return formatElement.getAttribute("true-text");
		} else {
			return formatElement.getAttribute("false-text");
		}
	}

	// Format a number
	public String formatNumberFieldData(CompilerEnvironmentList environmentList,Element addressElement,Element formatElement,NumericDivider formatDivider) throws Exception {
		String address=getAddress(addressElement);
		// Empty fields are checked with zeros included and give an empty string before any value
		// is read.
		if (!NativeCallbacks.anythingInCA(this.wpDataId, address,true)) {
			return "";
		}
		double value=getNumberFieldData(environmentList,addressElement);
		
		value=formatDivider.UseDivider(formatElement,value);
		// The show-zero test runs after the divider, so a value whose magnitude after division is
		// below 0.0001, such as 0.00004, prints as empty.
		if (formatElement.getAttribute("show-zero").equals("off")) {
			if (Math.abs(value)<0.0001) {
				return "";
			}
		}

		String sThousandSep=formatElement.getAttribute("show-thousands");
		if (sThousandSep.equals(" ")) {
			sThousandSep=String.valueOf(NO_BREAKING_SPACE);
		}
		
		String sDecimalSep=formatElement.getAttribute("dec-separator");
		
    	// An empty or missing dec-separator defaults to a comma.
    	if (sDecimalSep.length()==0) {
    		sDecimalSep=",";
    	}

    	String sMinDecimalDigits=formatElement.getAttribute("min-dec");
    	String sMaxDecimalDigits=formatElement.getAttribute("max-dec");

    	boolean bChangeSign=formatElement.getAttribute("change-sign").equals("on");
    	boolean bMaxDecIfAny=formatElement.getAttribute("max-dec-if-any").equals("on");

    	// min-dec and max-dec must hold integers; a missing attribute is an empty string and makes
    	// parseInt throw NumberFormatException.
    	return FormatCompilerValues.formatDouble(value,sThousandSep,sDecimalSep,Integer.parseInt(sMinDecimalDigits),Integer.parseInt(sMaxDecimalDigits),bChangeSign,bMaxDecIfAny);
	}

	// Format a date
	public String formatDateFieldData(CompilerEnvironmentList environmentList,Element addressElement,Element formatElement) throws Exception {
		Date date=getDateFieldData(environmentList,addressElement);
		if (date.getTime()==0) {
			return "";						// Magic zero value, represent an empty date
		}
		String format=formatElement.getAttribute("format");	
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);

		return FormatCompilerValues.formatDate(calendar, format);
	}

	// Format a time
	public String formatTimeFieldData(CompilerEnvironmentList environmentList,Element addressElement,Element formatElement) throws Exception {
		// The time is read through the date getter, whose parsing drops everything after 'T', so
		// the calendar always holds midnight of the date.
		Date time=getDateFieldData(environmentList,addressElement);
		
		String format=formatElement.getAttribute("format");
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(time);
		return FormatCompilerValues.formatTime(calendar, format);		
	}
}
