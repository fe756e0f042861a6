package se.bralavel.reportcompiler;

import java.util.Date;

import org.w3c.dom.Element;

/**
 * One implementation per address kind; isThisInterfaceAddress decides which one handles an address
 * element. The getters and formatters are then called with that same element.
 */
public interface CompilerAddressInterface {
	// Is this structure handled by this class
	public boolean isThisInterfaceAddress(Element addressElement);
	// Get field type -> typeUndefined, typeNumber, typeString, typeBool and typeDate
	public CompilerFieldType getFieldType(CompilerEnvironmentList environmentList,Element addressElement) throws Exception; 
	// Get the listinterface (if available)
	public CompilerListInterface getListInterface(CompilerEnvironmentList environmentList,Element addressElement);
	// Get the number data
	public double getNumberFieldData(CompilerEnvironmentList environmentList,Element addressElement) throws Exception;
	// Get the string data
	public String getStringFieldData(CompilerEnvironmentList environmentList,Element addressElement) throws Exception;
	// Get the boolean data
	public boolean getBooleanFieldData(CompilerEnvironmentList environmentList,Element addressElement) throws Exception;
	// Get the date data
	public Date getDateFieldData(CompilerEnvironmentList environmentList,Element addressElement) throws Exception;
	// Get the time data
	public Date getTimeFieldData(CompilerEnvironmentList environmentList,Element addressElement) throws Exception;
	// Get the base field data
	public CompilerBaseFieldInterface getBaseFieldData(CompilerEnvironmentList environmentList,Element addressElement) throws Exception;
	// Format one string field
	public String formatStringFieldData(CompilerEnvironmentList environmentList,Element addressElement,Element formatElement) throws Exception;
	// Format one boolean field
	public String formatBooleanFieldData(CompilerEnvironmentList environmentList,Element addressElement,Element formatElement) throws Exception;
	// Format one numeric field
	public String formatNumberFieldData(CompilerEnvironmentList environmentList,Element addressElement,Element formatElement,NumericDivider formatDivider)  throws Exception;
	// Format one date field
	public String formatDateFieldData(CompilerEnvironmentList environmentList,Element addressElement,Element formatElement)  throws Exception;
	// Format one time field
	public String formatTimeFieldData(CompilerEnvironmentList environmentList,Element addressElement,Element formatElement)  throws Exception;

}
