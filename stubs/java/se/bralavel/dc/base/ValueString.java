package se.bralavel.dc.base;

// Stand-in for the DomKnow engine (not part of this project): see DomKnow.java and the README.
public class ValueString extends Value {
	String s;

	public ValueString(String s) {
		this.s = s;
	}

	public static ValueString New(String s) {
		return new ValueString(s);
	}

	public String getString() {
		return s;
	}

	public String toString() {
		return s;
	}
}
