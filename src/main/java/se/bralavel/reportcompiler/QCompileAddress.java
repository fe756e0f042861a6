/*
 * Resolves "Q" addresses by calling NativeCallbacks with the stored wpDataId, the field's longname
 * and the current loop scope. Only string reads, string formatting and instance lists are served;
 * the number, boolean, date, time and base-field methods always throw a translated exception.
 * Scope comes from the environment list as two parallel arrays, window names and current instance
 * numbers, and each native call receives both.
 */
package se.bralavel.reportcompiler;

import java.util.Date;

import org.w3c.dom.Element;

import se.bralavel.delphi.NativeCallbacks;

public class QCompileAddress implements CompilerAddressInterface {
	private long wpDataId;

	public QCompileAddress(long wpDataId) {
		this.wpDataId = wpDataId;
	}

	public boolean isThisInterfaceAddress(Element address) {
		return address.getAttribute("kind").equals("Q");
	}

	/**
	 * As a result, ReportAddress always takes its string branch for Q fields.
	 */
	public CompilerFieldType getFieldType(CompilerEnvironmentList environmentList, Element address) throws Exception {
		//Data is always dumped with string data...
		return CompilerFieldType.typeString();
	}

	/**
	 * Asks the native side how many multiples the field has in the current scope, then tries
	 * numbers 1 to that count and adds each visible one under the field name. The result is null,
	 * not an empty list, when the count is zero or nothing is visible; e.g. a count of 3 with only
	 * number 2 visible yields a list holding instance 2.
	 */
	public CompilerListInterface getListInterface(
			CompilerEnvironmentList environmentList, Element address) {
		CompilerInstanceList listInterface = null;
		String sFieldName = address.getAttribute("longname");
		String[] scopeWindows = getScopeNames(environmentList);
		long[] scopeInstances = getScopeInstances(environmentList);
		long totalNumberOfMultiples = 
			NativeCallbacks.getNumberOfMultsQ(wpDataId, scopeInstances, scopeWindows, sFieldName);
		for (long i = 1; i <= totalNumberOfMultiples; i++) {
			if (NativeCallbacks.isSectionVisibleQ(wpDataId, scopeInstances, scopeWindows, sFieldName, i)) {
				if (listInterface == null) {
	 				listInterface = new CompilerInstanceList(CompilerInstanceList.INSTANCE_LOOP, -1, "", 0);	
				}
				listInterface.addInstanceAndName((int)i, sFieldName);
			}
		}
		return listInterface;
	}

	public double getNumberFieldData(CompilerEnvironmentList environmentList, Element address)
			throws Exception {
		throw new Exception(Translator.getString("exception_number_not_supported_by_Q"));
	}

	/**
	 * The scope arrays are rebuilt on each call, so the value follows whichever loop instances are
	 * current.
	 */
	public String getStringFieldData(CompilerEnvironmentList environmentList, Element address)
			throws Exception {
		String sFieldName = address.getAttribute("longname");
		String[] scopeWindows = getScopeNames(environmentList);
		long[] scopeInstances = getScopeInstances(environmentList);
		return NativeCallbacks.getFieldValueQ(wpDataId, scopeInstances, scopeWindows, sFieldName);
	}

	public boolean getBooleanFieldData(CompilerEnvironmentList environmentList, Element address)
			throws Exception {
		throw new Exception(Translator.getString("exception_bool_not_supported_by_Q"));
	}

	public Date getDateFieldData(CompilerEnvironmentList environmentList, Element address)
			throws Exception {
		throw new Exception(Translator.getString("exception_date_not_supported_by_Q"));
	}

	public Date getTimeFieldData(CompilerEnvironmentList environmentList, Element address)
			throws Exception {
		throw new Exception(Translator.getString("exception_time_not_supported_by_Q"));
	}

	public CompilerBaseFieldInterface getBaseFieldData(
			CompilerEnvironmentList environmentList, Element address)
			throws Exception {
		throw new Exception(Translator.getString("exception_basefield_not_supported_by_Q"));
	}

	/**
	 * The format element is ignored and the raw native string is returned.
	 */
	public String formatStringFieldData(CompilerEnvironmentList environmentList, Element address, Element format) throws Exception {
		return getStringFieldData(environmentList, address);
	}

	public String formatBooleanFieldData(CompilerEnvironmentList environmentList, Element address, Element format) throws Exception {
		throw new Exception(Translator.getString("exception_bool_not_supported_by_Q"));
	}

	public String formatNumberFieldData(CompilerEnvironmentList environmentList, Element address, Element format, NumericDivider numericDivider) throws Exception {
		throw new Exception(Translator.getString("exception_number_not_supported_by_Q"));
	}

	public String formatDateFieldData(CompilerEnvironmentList environmentList, Element address, Element format) throws Exception {
		throw new Exception(Translator.getString("exception_date_not_supported_by_Q"));
	}
	
	public String formatTimeFieldData(CompilerEnvironmentList environmentList, Element address, Element format) throws Exception {
		throw new Exception(Translator.getString("exception_time_not_supported_by_Q"));
	}	
	
	/**
	 * Only instance lists with more than one loop instance form a scope level; any other entry is
	 * skipped.
	 */
	private boolean isScopeItem(CompilerEnvironmentList environmentList, int i) {
		if (environmentList.get(i) instanceof CompilerInstanceList && 
			((CompilerInstanceList)environmentList.get(i)).NumberOfLoopInstances() > 1) 
		{
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Uses the same test and walk order as getScopeInstances, so index k in both arrays describes
	 * the same environment entry.
	 */
	private String[] getScopeNames(CompilerEnvironmentList environmentList) {
		int p = 0;
		String[] names = new String[getScopeCount(environmentList)];
		
		for (int i = 0; i < environmentList.size(); i++) {
			if (isScopeItem(environmentList,  i)) {
				names[p++]= ((CompilerInstanceList)environmentList.get(i)).getCurrentName();
			}
		}
		return names;
	}

	private long[] getScopeInstances(CompilerEnvironmentList environmentList) {
		int p = 0;
		long[] instances  = new long[getScopeCount(environmentList)];
		
		for (int i = 0; i < environmentList.size(); i++) {
			if (isScopeItem(environmentList, i)) {
				instances[p++]= ((CompilerInstanceList)environmentList.get(i)).getCurrentInstance();
			}
		}
		return instances;
	}
	
	/**
	 * Sizes both scope arrays, so it must apply the same isScopeItem test as the filling loops, or
	 * those loops would overrun or leave empty slots.
	 */
	private int getScopeCount(CompilerEnvironmentList environmentList) {
		int count = 0;
		
		for (int i = 0; i < environmentList.size(); i++) {
			if (isScopeItem(environmentList,  i))
				count++;
		}
		return count;
	}		

}
