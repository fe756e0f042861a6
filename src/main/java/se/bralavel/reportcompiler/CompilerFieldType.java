package se.bralavel.reportcompiler;

import se.bralavel.util.StringFormat;

// CompilerFieldType - contain information about a compiled field, where types are verified
//
public class CompilerFieldType {
	
public static final int UNDEFINED = 0;
public static final int ADDRESS_REF = 1;		// name holds address reference
public static final int NUMBER = 2;
public static final int STRING = 3;
public static final int BOOLEAN = 4;
public static final int DATE = 5;
public static final int TIME = 6;	
public static final int BASEFIELD = 7;
/**
 * Highest legal type; valueOk accepts 0 through this value, so a new type constant needs this
 * raised as well.
 */
static final int LAST_TYPES_NO = 7;

private int fieldType = UNDEFINED;	

public static CompilerFieldType typeUndefined() {
	try {
		return new CompilerFieldType(UNDEFINED);
	} catch (Exception e) {
		return null;		// can't happen, cause it's allways legal
	}
}


public static CompilerFieldType typeNumber() {
	try {
		return new CompilerFieldType(NUMBER);
	} catch (Exception e) {
		return null;		// can't happen, cause it's allways legal
	}
}


public static CompilerFieldType typeString() {
	try {
		return new CompilerFieldType(STRING);
	} catch (Exception e) {
		return null;		// can't happen, cause it's allways legal
	}
}


public static CompilerFieldType typeBoolean() {
	try {
		return new CompilerFieldType(BOOLEAN);
	} catch (Exception e) {
		return null;		// can't happen, cause it's allways legal
	}
}


public static CompilerFieldType typeDate() {
	try {
		return new CompilerFieldType(DATE);
	} catch (Exception e) {
		return null;		// can't happen, cause it's allways legal
	}
}


public static CompilerFieldType typeTime() {
	try {
		return new CompilerFieldType(TIME);
	} catch (Exception e) {
		return null;		// can't happen, cause it's allways legal
	}
}


public static CompilerFieldType typeBasefield() {
	try {
		return new CompilerFieldType(BASEFIELD);
	} catch (Exception e) {
		return null;		// can't happen, cause it's allways legal
	}
}


// valueOk - check if a value is ok for assignment
private void valueOk(int type) throws Exception {
	// Example: 7 (BASEFIELD) passes, while 8 or -1 throws.
	if ((type < 0) || (LAST_TYPES_NO < type)) {
		throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_illegal_compilerfieldtype_asignment"), String.valueOf(type)));
	}
}  // valueOk


public CompilerFieldType(int type) throws Exception {
	valueOk(type);
	fieldType = type;
}


// set assign new value to compilerFieldType
public void set(int type) throws Exception {
	// The check runs before assignment, so a failed set keeps the previous type.
	valueOk(type);
	fieldType = type;
}  // set


// get return internal value
public int get() {
	return fieldType;
}


}    // class CompilerFieldType
