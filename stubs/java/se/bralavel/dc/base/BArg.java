package se.bralavel.dc.base;

import java.util.ArrayList;

// Stand-in for the DomKnow engine (not part of this project): see DomKnow.java and the README.
// A binary argument to the engine: an operation number, the path it works on and its parameters.
// The engine answers with a BArg holding the result parameters, or FAIL.
public class BArg {
	public static final BArg FAIL = new BArg(-1);

	int op;
	Meta meta;
	ArrayList params = new ArrayList();

	public BArg(int op) {
		this(op, null);
	}

	public BArg(int op, Meta meta) {
		this.op = op;
		this.meta = meta;
	}

	public static int getCount(BArg arg) {
		return arg.params.size();
	}

	public static BParam getDataList(BArg arg, int index) {
		return (BParam) arg.params.get(index);
	}

	public BParam getParam(int index) {
		return (BParam) params.get(index);
	}

	public void appendParam(BParam param) {
		params.add(param);
	}

	public String toString() {
		return this == FAIL ? "FAIL" : op + (meta != null ? " " + meta.path : "") + " " + params;
	}
}
