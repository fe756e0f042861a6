package se.bralavel.reportcompiler;

// CompilerListInterface - specifies reference to a list
//
public interface CompilerListInterface {

public void first();

public void last();

public void next();

public void previous();

/**
 * eol is true once next has passed the last element, and bol once previous has passed the first.
 */
public boolean eol();

public boolean bol();

}
