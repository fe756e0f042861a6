package se.bralavel.dc.base;

// Stand-in for the DomKnow engine (not part of this project): see DomKnow.java and the README.
// A value held by the engine.
public class Value {
	public int getInt() {
		return 0;
	}

	public boolean isNothing() {
		return false;
	}

	public boolean isUndefined() {
		return false;
	}
}
