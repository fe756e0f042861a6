package se.bralavel.reportcompiler;

import java.util.ArrayList;

// this class is used to hold information about what instance in a loop the compiler is at
//  it could alse hold information about which names in a list are being used to scan through
//  
public class CompilerInstanceList implements CompilerListInterface {

public static int ENDLESS_LOOP = 0;
public static int INSTANCE_LOOP = 1;
private int typeOfLoop;
private int root;
private String form;

private int instance;
/**
 * Once instanceList exists it overrides the index range in every method. nameList is created and
 * grown with it, so both keep the same length and share current.
 */
ArrayList instanceList = null;
ArrayList nameList = null;
private int startIndex;
private int endIndex;
private int current;

// constructor
public CompilerInstanceList(int typeOfLoop, int root, String form, int currentInstance) {
	this.typeOfLoop = typeOfLoop;
	this.root = root;
	this.form = form;
	instance = currentInstance;
	current = 0;      // do not assign anything yet
}   // constructor


// constructor
public CompilerInstanceList(int typeOfLoop, int root, String form, int currentInstance, int startIndex, int endIndex) {
	this(typeOfLoop, root, form, currentInstance);
	this.startIndex = startIndex;
	this.endIndex = endIndex;
	current = startIndex;
}   // constructor


// getTypeOfLoop - return type of loop, ENDLESS or INSTANCE_LOOP
public int getTypeOfLoop() {
	return typeOfLoop;
} 


// getRoot - return root
public int getRoot() {
	return root;
}  // getRoot


// getForm - return form
public String getForm() {
	return form;
}  // getForm


// getInstance - return instance 
public int getInstance() {
	return instance;
} // getInstance


// getCurrentInstance - get current instance beeing used
public int getCurrentInstance() {
	// In range mode the index itself is the instance number. Check eol and bol first, since
	// outside the list this get throws IndexOutOfBoundsException.
	return (instanceList == null) ? current : ((Integer)instanceList.get(current)).intValue();
}  // getCurrentInstance


// getCurrentName - get current name in the namelist
public String getCurrentName() {
	return (nameList == null) ? "" : (String)nameList.get(current);
}  // getCurrentName


// addInstance - add a new instance to the instance list
public void addInstance(int instance) {
	// current is not reset here, so after the six-argument constructor it still holds startIndex,
	// now used as a list index; call first() after adding instances.
	if (instanceList == null) {
		instanceList = new ArrayList();
		nameList = new ArrayList();
	}
	instanceList.add(new Integer(instance));
	nameList.add("");
}  // addInstance


// addInstanceAndName - add a new instance with name to the instance- and namelist
public void addInstanceAndName(int instance, String name) {
	if (instanceList == null) {
		instanceList = new ArrayList();
		nameList = new ArrayList();
	}
	instanceList.add(new Integer(instance));
	nameList.add(name);
}  // addInstanceAndName


public void first() {
	if (instanceList != null) {
		current = 0;
	} else {
		current = startIndex;
	}
} // first


public void last() {
	if (instanceList != null) {
		current = instanceList.size() - 1;
	} else {
		current = endIndex;
	}
} // last


public void next() {
	if (instanceList != null) {
		// current may go one past the last, which makes eol true; previous likewise stops one
		// before the first.
		if (current < instanceList.size()) {
			current++;
		}
	} else {
		if (current <= endIndex) {
			current++;
		}
	}
} // next


public void previous() {
	if (instanceList != null) {
		if (current >= 0) {
			current--;
		}
	} else {
		if (current >= startIndex) {
			current--;
		}
	}
} // previous


public boolean eol() {
	return (instanceList != null) ? (current >= instanceList.size()) : current > endIndex;
}


public boolean bol() {
	return (instanceList != null) ? (current < 0) : current < startIndex;
}


public int NumberOfLoopInstances() {
	// The range is inclusive: start 2 and end 5 give 4. The four-argument constructor leaves both
	// at 0, which gives 1.
	return (instanceList != null) ? instanceList.size() : endIndex - startIndex + 1;
} // NumberOfLoopInstances

} // CompilerInstanceList class
