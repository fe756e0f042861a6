package se.bralavel.dc.base;

// Stand-in for the DomKnow engine (not part of this project): see DomKnow.java and the README.
// A list of values, written {a;b;c} in a data file.
public class ValueList extends Value {
	Value[] values;

	public ValueList(Value[] values) {
		this.values = values;
	}

	public static ValueList New(Value[] values) {
		return new ValueList(values);
	}

	public String toString() {
		String s = "";
		for (int i = 0; i < values.length; i++)
			s += (i > 0 ? ";" : "") + values[i];
		return "{" + s + "}";
	}
}
