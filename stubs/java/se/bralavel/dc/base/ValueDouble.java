package se.bralavel.dc.base;

// Stand-in for the DomKnow engine (not part of this project): see DomKnow.java and the README.
public class ValueDouble extends Value {
	double d;

	public ValueDouble(double d) {
		this.d = d;
	}

	public static ValueDouble New(double d) {
		return new ValueDouble(d);
	}

	public int getInt() {
		return (int) d;
	}

	public double getDouble() {
		return d;
	}

	public String toString() {
		return Double.toString(d);
	}
}
