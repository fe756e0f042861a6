package se.bralavel.delphi;

// Class used to define the static methods used as callback from the dynamic link library containing
// the code for parsing settings conditions

public class NativeCallbacks {

	/**
	 * The FE type codes are returned by getFieldTypeFE; -1 and 0 are both distinct codes, so a
	 * caller must test for each of them.
	 */
	public static final int feTypeError = -1;      // An error type, mapped to -1 - typeSyntaxError in delphi, conflicts with feUndefinedType
	public static final int feUndefinedType= 0;    // An unknown type, equivialent to typeSyntaxError in delphi, conflicts with feTypeError
	public static final int feNumberType = 1;      // A numeric type, mapped to integer 1 - typeNumber in delphi
	public static final int feStringType = 2;      // A string type, mapped to integer 2 - typeSstring in delphi
	public static final int feBoolType = 3;        // A boolean type, mapped to integer 3 - typeBool in delphi
	public static final int feDateType = 4;        // A date type, mapped to integer 4 - typeDate in delphi

	/**
	 * CA type codes are returned by valueTypeCA; CaCompilerAddress treats both integer and float
	 * as a number field type and throws on any code outside 0 to 5.
	 */
	public static final int CaUnknownType   =0;	// An unknown type
	public static final int CaBooleanType   =1;	// A boolean type
	public static final int CaIntegerType   =2;	// A integer type
	public static final int CaFloatType     =3;	// A float type
	public static final int CaStringType    =4;	// A string type
	public static final int CaDateTimeType  =5;	// A date type

	/**
	 * The FE natives address a list field by data id, environment index, list name, instance, row
	 * and column; the data getters also take inMultIndex.
	 */
	public static native long[] getInstancesFE(long wpDataId, long indexNoInEnvironment, String listName);
	public static native boolean isEndlessFE(long wpDataId, long indexNoInEnvironment, String listName, long instance, long row, long col);
	public static native long getRowCountFE(long wpDataId, long indexNoInEnvironment, String listName, long instance, long row, long col);
	public static native int getFieldTypeFE(long wpDataId, long indexNoInEnvironment, String listName, long instance, long row, long col);
	public static native double getFieldDataNumberFE(long wpDataId, long indexNoInEnvironment, String listName, long instance, long row, long col, long inMultIndex);
	public static native String getFieldDataStringFE(long wpDataId, long indexNoInEnvironment, String listName, long instance, long row, long col, long inMultIndex);
	public static native boolean getFieldDataBoolFE(long wpDataId, long indexNoInEnvironment, String listName, long instance, long row, long col, long inMultIndex);
	public static native String getFieldDataDateFE(long wpDataId, long indexNoInEnvironment, String listName, long instance, long row, long col, long inMultIndex);

	/**
	 * The Q natives take arrays of environment indexes and mult names rather than a single list
	 * position.
	 */
	public static native long getNumberOfMultsQ(long wpDataId, long[] indexNoInEnvironment, Object[] multName, String fieldName);
	public static native boolean isSectionVisibleQ(long wpDataId, long[] indexNoInEnvironment, Object[] multName, String sidName, long multRepeat);
	public static native String getFieldValueQ(long wpDataId, long[] indexNoInEnvironment,Object[] multName, String fieldName);

	//CA interface	
	public static native void beginSectionCA(long wpDataId, String sectionName);
	public static native void initSectionDataCA(long wpDataId, String sectionName,String address);	
	/**
	 * Closes the section opened by beginSectionCA; CaInstanceList calls it when eolCA reports
	 * true.
	 */
	public static native void endSectionCA(long wpDataId);
	public static native void nextCA(long wpDataId);	
	public static native boolean eolCA(long wpDataId);	
	public static native int valueTypeCA(long wpDataId, String address);
	/**
	 * The number formatter passes true for bIncludeZeros, so a stored zero still counts as content
	 * there.
	 */
	public static native boolean anythingInCA(long wpDataId, String address,boolean bIncludeZeros);
	public static native boolean valueAsBooleanCA(long wpDataId,  String address);
	public static native long valueAsIntegerCA(long wpDataId, String address);
	public static native double valueAsFloatCA(long wpDataId, String address);
	public static native String valueAsStringCA(long wpDataId, String address);
	/**
	 * The date comes back as text; an empty string means no date, otherwise a leading
	 * year-month-day part is parsed.
	 */
	public static native String valueAsDateTimeCA(long wpDataId, String address);
	
	public static native String getXBRLInfo(long wpDataId,String sectionToGet);
	public static native String getXBRLIXHeader(long wpDataId);
	public static native String getXBRLNamespace(long wpDataId);

}
