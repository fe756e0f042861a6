/*
 * Holds a name, an array of int parameter values and an int result, all set by the constructor;
 * the array is kept by reference, not copied.
 */
package se.bralavel.reportcompiler;

class Functions {
	private String name;
	private int[] params;
	private int result;

	public Functions(String name, int[] params, int result) {
		this.name = name;
		this.params = params;
		this.result = result;
	}

	public String getName() {
		return this.name;
	}

	public int getParam(int iCount) {
		return this.params[iCount];
	}

	public int getParamCount() {
		return this.params.length;
	}

	public int getResult() {
		return this.result;
	}
}
