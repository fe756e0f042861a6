package se.bralavel.dc.base;

// Stand-in for the DomKnow engine (not part of this project): see DomKnow.java and the README.
// A text argument to the engine: an operation number and its text.
public class Arg {
	public static final Arg FAIL = new Arg(-1, "FAIL");

	int op;
	String text;

	public Arg(int op, String text) {
		this.op = op;
		this.text = text;
	}

	public String toString() {
		return this == FAIL ? "FAIL" : op + " " + text;
	}
}
