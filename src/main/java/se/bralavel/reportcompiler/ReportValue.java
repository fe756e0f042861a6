/*
 * Holds one typed constant in the expression tree: objectType records what kind of object value
 * contains, and the typed getters unwrap it. An undefined value reads as a neutral default of
 * whatever kind is requested, and other mismatches throw. evaluate returns the object itself, so a
 * value is a finished leaf.
 */
package se.bralavel.reportcompiler;

import java.util.Date;

import org.w3c.dom.Element;

class ReportValue extends ReportExpression {
	/**
	 * Tolerance for treating a number as zero, used by division and the empty function.
	 */
	static final double EPSILON = 0.0000100;
	static final int NOT_SET_VALUE     = -1;
	static final int UNDEFINED_VALUE   = 0;
	static final int NUMBER_VALUE      = 1;
	static final int STRING_VALUE      = 2;
	static final int BOOLEAN_VALUE     = 3;
	static final int ADDRESS_REF_VALUE = 4;
	static final int DATE_VALUE        = 5;
	static final int TIME_VALUE        = 6;
	
    /**
     * Stays NOT_SET_VALUE only when the undef constructor receives false; the caller then has to
     * set type and value, as ReportFunction does.
     */
    private int objectType = NOT_SET_VALUE;
	private Object value = null;
	
	public ReportValue(CompilerExpressionEvaluator expressionEvaluator, int startPos, boolean undef) {
		super(expressionEvaluator, startPos);
		if(undef)	{			                        
			value      = null;
			objectType = UNDEFINED_VALUE;
		}
	}
	
	public ReportValue(CompilerExpressionEvaluator expressionEvaluator, String v, int startPos) {
		super(expressionEvaluator, startPos);
		value      = v;				         
		objectType = STRING_VALUE;
	}

	public ReportValue(CompilerExpressionEvaluator expressionEvaluator, double v, int startPos) {
		super(expressionEvaluator, startPos);
		value      = new Double(v);        	
		objectType = NUMBER_VALUE;
	}

	public ReportValue(CompilerExpressionEvaluator expressionEvaluator, boolean v, int startPos) {
		super(expressionEvaluator, startPos);
		value      = new Boolean(v);       	
		objectType = BOOLEAN_VALUE;
	}
	
	/**
	 * The Date is copied, so later changes to the caller's object leave this value alone; d picks
	 * DATE_VALUE when true and TIME_VALUE when false.
	 */
	public ReportValue(CompilerExpressionEvaluator expressionEvaluator, java.util.Date v, boolean d, int startPos) {
		super(expressionEvaluator, startPos);
		value      = new Date(v.getTime());        
		objectType = d ? DATE_VALUE : TIME_VALUE;
	}
	
	public ReportValue(CompilerExpressionEvaluator expressionEvaluator, Element v, int startPos) {
		super(expressionEvaluator, startPos);
		value      = v;        
		objectType = ADDRESS_REF_VALUE;
	}
	
	public int getObjectType() {return(objectType);};
	public void setObjectType(int objectType) {this.objectType = objectType;};
	public Object getValue() {return (value);};
	public void setValue(Object value) {this.value = value;};
	/**
	 * Each typed getter returns the held value when the type matches. An undefined value gives a
	 * default: false, 0.0, "", or epoch 0 for dates and times. Any other type throws,
	 * NOT_SET_VALUE included.
	 */
	public boolean getBoolean() throws Exception {
				if(objectType == BOOLEAN_VALUE) {
					return (((Boolean)value).booleanValue());
				} else if(objectType == UNDEFINED_VALUE) {
					return(false);
				} else {
					throw new Exception(Translator.getString("exception_to_boolean"));
				}
			};
	public double getDouble() throws Exception {
				if(objectType == NUMBER_VALUE) {
					return(((Double)value).doubleValue());
				} else if(objectType == UNDEFINED_VALUE) {
					return(0.0);
				} else {
					throw new Exception(Translator.getString("exception_to_double"));
				}
			};
	public String getString() throws Exception {
				if(objectType == STRING_VALUE) {
					return((String)value);
				} else if(objectType == UNDEFINED_VALUE) {
					return("");
				} else {
					throw new Exception(Translator.getString("exception_to_string"));
				}
			};
	public Date getDate() throws Exception {
				if(objectType == DATE_VALUE) {
					return((Date)value);
				} else if(objectType == UNDEFINED_VALUE) {
					return(new Date(0));
				} else {
					throw new Exception(Translator.getString("exception_to_date"));
				}
			};
	/**
	 * Dates and times both hold a Date, but the type codes keep them apart: getTime on a DATE
	 * value throws.
	 */
	public Date getTime() throws Exception {
				if(objectType == TIME_VALUE) {
					return((Date)value);
				} else if(objectType == UNDEFINED_VALUE) {
					return(new Date(0));
				} else {
					throw new Exception(Translator.getString("exception_to_time"));
				}
        };
	/**
	 * Unlike the other getters, this one does not accept an undefined value.
	 */
	public Element getAddressRef() throws Exception {
		if(objectType == ADDRESS_REF_VALUE) {
			return((Element)value);
		} else {
			throw new Exception(Translator.getString("exception_to_address_ref"));
		}
	};
	ReportValue evaluate() throws Exception {return(this);};
}
