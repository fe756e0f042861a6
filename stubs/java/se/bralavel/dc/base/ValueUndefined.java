package se.bralavel.dc.base;

// Stand-in for the DomKnow engine (not part of this project): see DomKnow.java and the README.
// A value the engine could not evaluate.
public class ValueUndefined extends Value {
	public boolean isUndefined() {
		return true;
	}
}
