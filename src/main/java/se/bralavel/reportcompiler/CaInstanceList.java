package se.bralavel.reportcompiler;

import se.bralavel.delphi.NativeCallbacks;

/**
*
* Implementation of the CompilerListInterface used to iterate through a CA section.
*
*/

public class CaInstanceList implements CompilerListInterface {
	private long wpDataId;
	private String address;
	public CaInstanceList(long wpDataId,String address) {
		this.wpDataId=wpDataId;
		this.address=address;
		// The constructor begins the native section, and eol ends it once it reports true.
		NativeCallbacks.beginSectionCA(this.wpDataId, this.address);
	}
	
	// Go to first instance in the list
	public void first() {
	}
	
	// Go to last instance in the list
	public void last() {
	}
	
	public void next() {
		NativeCallbacks.nextCA(this.wpDataId);
	}
	
	// Go to previous instance in the list
	public void previous() {
	}
	
	// Have we read the last element in the list -> report end of list
	public boolean eol() {
		// endSectionCA runs every time this returns true, so a loop should stop at the first true.
		boolean res=NativeCallbacks.eolCA(this.wpDataId);
		if (res) {
			NativeCallbacks.endSectionCA(this.wpDataId);
		}
		return res;		
	}
	
	// Have we read the first element in the list -> report begin of list
	public boolean bol() {
		// Start of list is never reported.
		return false;
	}
}
