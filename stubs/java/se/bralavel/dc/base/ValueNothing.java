package se.bralavel.dc.base;

// Stand-in for the DomKnow engine (not part of this project): see DomKnow.java and the README.
// No value entered; an empty value in a data file.
public class ValueNothing extends Value {
	public boolean isNothing() {
		return true;
	}

	public String toString() {
		return "";
	}
}
