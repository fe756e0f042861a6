package se.bralavel.dc.base;

// Stand-in for the DomKnow engine (not part of this project): see DomKnow.java and the README.
public class ValueInt extends Value {
	int i;

	public ValueInt(int i) {
		this.i = i;
	}

	public static ValueInt New(int i) {
		return new ValueInt(i);
	}

	public int getInt() {
		return i;
	}

	public double getDouble() {
		return i;
	}

	public String toString() {
		return Integer.toString(i);
	}
}
