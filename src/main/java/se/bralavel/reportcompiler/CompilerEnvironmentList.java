/*
 * Holds list interfaces in insertion order in an untyped ArrayList, casting each element back to
 * CompilerListInterface when read.
 */
package se.bralavel.reportcompiler;

import java.util.ArrayList;

/**
 * Implementation of a list used to hold the list of list information data-structures
 * 
 */

public class CompilerEnvironmentList
{
    /**
     * Only add and set store elements, both typed as CompilerListInterface, so the casts on read
     * hold.
     */
    private ArrayList arrayList =new ArrayList();

	public void add(CompilerListInterface element) {
		 arrayList.add(element);	
	}
	
	public CompilerListInterface get(int index) {
		return (CompilerListInterface)arrayList.get(index);	
	}
	
	public int indexOf(CompilerListInterface element) {
		 return arrayList.indexOf(element);	
	}
	
	public int lastIndexOf(CompilerListInterface element) {
		 return arrayList.lastIndexOf(element);	
	}
	
	public CompilerListInterface remove(int index) {
		 return (CompilerListInterface)arrayList.remove(index);	
	}					
	
	public CompilerListInterface removeLastItem() {
		 // Removes the most recently added list; on an empty list the index is -1 and ArrayList
		 // throws IndexOutOfBoundsException.
		 return (CompilerListInterface)arrayList.remove((arrayList.size()-1));	
	}					
	
	public CompilerListInterface set(int index,CompilerListInterface element) {
		 return (CompilerListInterface)arrayList.set(index,element);	
	}
	
	public int size() {
		 return arrayList.size();	
	}	
 }
