/*
 * Expression value read from a report field named by a reference string, looked up each time
 * evaluate runs.
 */
package se.bralavel.reportcompiler;

import org.w3c.dom.Element;

class ReportAddress extends ReportValue {
	String addrRef;
	
	  public ReportAddress(CompilerExpressionEvaluator evaluator, String addrRef, int startPos) {
	    super(evaluator, startPos, false);
	    this.addrRef = addrRef;
	  }
	  
	  /**
	   * Resolves the reference to an address element and lets the compiler pick the interface that
	   * handles it. It then reads the value with the getter matching the reported type and stores
	   * the value and type on this object before returning it. Undefined gives a null value, and
	   * any other type outside the four cases throws.
	   */
	  ReportValue evaluate() throws Exception {
	    Element address = getCompiler().getFieldAddressAttributesForRef(addrRef);
	    CompilerAddressInterface addrInterface = getCompiler().getInterfaceThatHandlesAddress(address);
	    CompilerFieldType faType = addrInterface.getFieldType(getEnvList(), address);
	    switch (faType.get()) {
			case CompilerFieldType.UNDEFINED:
				setValue(null);
				setObjectType( UNDEFINED_VALUE );		
				break;
			case CompilerFieldType.NUMBER:
				setValue(new Double(addrInterface.getNumberFieldData(getEnvList(), address)));
				setObjectType( NUMBER_VALUE );		
				break;
			case CompilerFieldType.STRING:
				setValue(addrInterface.getStringFieldData(getEnvList(),address));
				setObjectType( STRING_VALUE );		
				break;
			case CompilerFieldType.BOOLEAN:
				setValue(new Boolean(addrInterface.getBooleanFieldData(getEnvList(), address)));
				setObjectType( BOOLEAN_VALUE );		
				break;
			default:
				throw new Exception(Translator.getString("exception_illegal_datatype"));
			} 
	    return this;
	  }
}
