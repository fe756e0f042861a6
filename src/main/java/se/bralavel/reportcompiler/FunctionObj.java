/*
 * Mutable holder for a function name, its parameters as strings in the order added, and an integer
 * jump-over count, all set through package-private setters.
 */
package se.bralavel.reportcompiler;

import java.util.ArrayList;

class FunctionObj {
	private int jumpOver = 0;
	private String name = "";
	private ArrayList params = new ArrayList();
	
	public FunctionObj() {
		super();
	}
	
	void addParam(String strParam) {
		params.add(strParam);
	}

	int getJumpOver() {
		return jumpOver;
	}

	String getName() {
		return name;
	}

	void setJumpOver(int i) {
		jumpOver = i;
	}

	void setName(String i) {
		name = i;
	}
	
	String getParam(int param) {
		return (String)params.get(param);
	}
	int getParamCount() {
		return params.size();
	}
}
