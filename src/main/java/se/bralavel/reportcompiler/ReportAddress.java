package se.bralavel.reportcompiler;

import org.w3c.dom.Element;

class ReportAddress extends ReportValue {
	String addrRef;
	
	  public ReportAddress(CompilerExpressionEvaluator evaluator, String addrRef, int startPos) {
	    super(evaluator, startPos, false);
	    this.addrRef = addrRef;
	  }
	  
	  ReportValue evaluate() throws Exception {
	    Element address = getCompiler().getFieldAddressAttributesForRef(addrRef);
	    CompilerAddressInterface addrInterface = getCompiler().getInterfaceThatHandlesAddress(address);
	    CompilerFieldType faType = addrInterface.getFieldType(getEnvList(), address);
	    switch (faType.get()) {
			case 0:
				setValue(null);
				setObjectType( 0 );		
				break;
			case 2:
				setValue(new Double(addrInterface.getNumberFieldData(getEnvList(), address)));
				setObjectType( 1 );		
				break;
			case 3:
				setValue(addrInterface.getStringFieldData(getEnvList(),address));
				setObjectType( 2 );		
				break;
			case 4:
				setValue(new Boolean(addrInterface.getBooleanFieldData(getEnvList(), address)));
				setObjectType( 3 );		
				break;
			default:
				throw new Exception(Translator.getString("exception_illegal_datatype"));
			} 
	    return this;
	  }
}
