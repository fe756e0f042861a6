package se.bralavel.dc.base;

// Stand-in for the DomKnow engine (not part of this project): see DomKnow.java and the README.
// A path into the engine's data, in its text form (binToStr):
//   R<root> B<form> I<instance> <field tokens> [N<row>]
// for example "R0 BK1 I1 sid1 F10 value", or "R0 BK1 I1 sid1 E2 F5 value N0" for row 0 of an endless table.
public class Path {
	String key;

	public Path(String binary) {
		key = binary.trim();
	}

	public Path(String form, String field, int root, int inst) {
		this(form, field, root, inst, -1);
	}

	public Path(String form, String field, int root, int inst, int row) {
		this("R" + root + " " + form + " I" + inst + (field.equals("") ? "" : " " + field) + (row >= 0 ? " N" + row : ""));
	}

	public Path(int form, int field, int root, int inst, int row) {
		this(form < 0 ? "R" + root : new Path("B" + form, field < 0 ? "" : "F" + field, root, inst, row).key);
	}

	public Meta meta() {
		return new Meta(this, 0);
	}

	public int getInst() {
		String[] tokens = key.split(" ");
		return tokens.length > 2 && tokens[2].startsWith("I") ? Integer.parseInt(tokens[2].substring(1)) : -1;
	}

	public String binToStr() {
		return key;
	}

	public String toString() {
		return key;
	}
}
