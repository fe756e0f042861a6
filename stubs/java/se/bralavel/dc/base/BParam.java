package se.bralavel.dc.base;

// Stand-in for the DomKnow engine (not part of this project): see DomKnow.java and the README.
// One parameter of a BArg: a value, or the meta data of a path, and the DC type number of a path.
public class BParam {
	Value value;
	boolean changed;
	Meta meta;
	FilePath filePath;
	int typeNo;

	public BParam(Value value, boolean changed, Meta meta) {
		this.value = value;
		this.changed = changed;
		this.meta = meta;
	}

	public static BParam mkBParam(String s) {
		return new BParam(ValueString.New(s), false, null);
	}

	public static BParam mkBParam(int i) {
		return new BParam(ValueInt.New(i), false, null);
	}

	public void setPath(FilePath filePath) {
		this.filePath = filePath;
	}

	public static Value getValue(BParam param) {
		return param.value;
	}

	public static Meta getMeta(BParam param) {
		return param.meta;
	}

	public static int getTypeNo(BParam param) {
		return param.typeNo;
	}

	public static int getValueInt(BParam param) {
		return param.value.getInt();
	}

	public String toString() {
		return meta != null ? meta.path.toString() : String.valueOf(value);
	}
}
