/*
 * DCApi turns each public call into a request to DomKnow. Most methods build a BArg from a numeric
 * operation code and the target path's meta, append any extra parameters, and pass it to
 * DomKnow.run_dcNotify. A reply of null or BArg.FAIL makes them throw DCException, while some
 * methods read their result from the reply. The callback reference is static, so events coming
 * back from DomKnow through callback reach whichever CallbackInterface was registered last,
 * whichever instance they concern.
 */
package se.bralavel.dc;

import se.bralavel.dc.base.Arg;
import se.bralavel.dc.base.BArg;
import se.bralavel.dc.base.BParam;
import se.bralavel.dc.base.DomKnow;
import se.bralavel.dc.base.FilePath;
import se.bralavel.dc.base.Path;
import se.bralavel.dc.base.Value;
import se.bralavel.dc.base.ValueDouble;
import se.bralavel.dc.base.ValueInt;
import se.bralavel.dc.base.ValueList;
import se.bralavel.dc.base.ValueString;

/**
 * DCApi - Domain Knowledge public part Implements the public API to Domain
 * Knowledge.
 */
public class DCApi {
	/**
	 * Per-instance flag, false at construction. stopEvaluation sets it and startEvaluation clears
	 * it, each only after DomKnow accepts the request; it is read locally by getDcMuteState.
	 */
	boolean dcMuteState = false;
	/**
	 * Static, so it is shared by every DCApi. Each constructor call that takes a callback replaces
	 * it, and the no-argument constructor leaves it as it was.
	 */
	private static CallbackInterface callbackRef;

	/**
	 * Constructor Called with a reference to a CallbackInterface instance. This
	 * is the interface which is used by the domain knowledge for Callback.
	 *
	 * @param callbackref
	 *            Reference to callback instance
	 */
	public DCApi(CallbackInterface callbackref) {
		// The DomKnow flags below are static fields, so they stay set for every later DCApi in the
		// process, including ones built without a callback.
		callbackRef = callbackref;
		DomKnow.standalone = true;
		DomKnow.callbackToJeep = true;
	}

	/**
	 * Constructor without a callback; leaves the DomKnow settings unchanged.
	 */
	public DCApi() {
	}

	/**
	 * callback Forwards an event to the registered callback.
	 *
	 * @param arg
	 *            Argument describing the event
	 * @return The result of the registered callback
	 */
	public static BArg callback(BArg arg) {
		// Until a constructor taking a callback has run, callbackRef is null and this call throws
		// NullPointerException.
		return callbackRef.callback(arg);
	}

	public Value getData(Path path) {
		BArg dcArg = new BArg(301, path.meta());
		dcArg = DomKnow.run_dcNotify(dcArg);
		// The reply must hold exactly one entry. A reply with zero or two entries throws even
		// though it is neither null nor FAIL.
		if (dcArg == null || dcArg == BArg.FAIL
				|| BArg.getCount(dcArg) != 1) {
			throw new DCException("Error in getData");
		}
		// The value comes from the first data list of the reply, converted to a Value.
		return BParam.getValue(BArg.getDataList(dcArg, 0));
	}

	public void createForm(String name, int parent_type, int part_id) {
		// Uses the older Arg request with a single text payload: parent type, name and part id
		// joined by single spaces, e.g. (name "Head", parent_type 3, part_id 7) gives "3 Head 7".
		Arg dcArg = new Arg(102,
				Integer.toString(parent_type) + " " + name + " "
						+ Integer.toString(part_id));
		dcArg = DomKnow.run_dcNotify(dcArg);
		// Only Arg.FAIL is checked here, so a null reply returns normally, unlike the Path-based
		// overload below.
		if (dcArg == Arg.FAIL) {
			throw new DCException("Error in createForm", dcArg);
		}
	}

	public void createForm(Path path) {
		BArg dcArg = new BArg(302, path.meta());
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg == null || dcArg == BArg.FAIL) {
			throw new DCException("Error in createForm", dcArg, path);
		}
	}

	/**
	 * Create a root instance.
	 *
	 * @param type
	 *            form type
	 * @throws DCException
	 */
	public void createRoot(int type) {
		// A root is addressed by type alone. createRoot(5) sends Path(-1, -1, 5, -1, -1).
		Path path = new Path(-1, -1, type, -1, -1);
		BArg dcArg = new BArg(303, path.meta());
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg == null || dcArg == BArg.FAIL) {
			throw new DCException("Error in createRoot", dcArg, path);
		}
	}

	public void deleteForm(Path path) {
		BArg dcArg = new BArg(304, path.meta());
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg == null || dcArg == BArg.FAIL) {
			throw new DCException("Error in deleteForm", dcArg, path);
		}
	}

	public void deleteRoot(int type) {
		// Builds the same path shape as createRoot, so a root created with a given type is deleted
		// with that same type.
		Path path = new Path(-1, -1, type, -1, -1);
		BArg dcArg = new BArg(305, path.meta());
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg == null || dcArg == BArg.FAIL) {
			throw new DCException("Error in deleteRoot", dcArg, path);
		}
	}

	public void endlessAdd(Path path) {
		BArg dcArg = new BArg(306, path.meta());
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg == null || dcArg == BArg.FAIL) {
			throw new DCException("Error in endlessAdd", dcArg, path);
		}
	}

	public void endlessClrList(Path path) {
		BArg dcArg = new BArg(307, path.meta());
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg == null || dcArg == BArg.FAIL) {
			throw new DCException("Error in endlessClrList", dcArg, path);
		}
	}

	public void endlessDelete(Path path) {
		BArg dcArg = new BArg(308, path.meta());
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg == null || dcArg == BArg.FAIL) {
			throw new DCException("Error in endlessDelete", dcArg, path);
		}
	}

	public void endlessInsert(Path path) {
		BArg dcArg = new BArg(309, path.meta());
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg == null || dcArg == BArg.FAIL) {
			throw new DCException("Error in endlessInsert", dcArg, path);
		}
	}

	public void getDefault(Path path) {
		BArg dcArg = new BArg(310, path.meta());
		// The reply is only checked for failure, and its contents are not returned.
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg == null || dcArg == BArg.FAIL) {
			throw new DCException("Error in getDefault", dcArg, path);
		}
	}

	public BArg getMetaData(Path path) {
		BArg dcArg = new BArg(311, path.meta());
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg == null || dcArg == BArg.FAIL) {
			throw new DCException("Error in getMetaData", dcArg, path);
		}
		// Returns the whole reply, leaving the caller to read its parameters.
		return dcArg;
	}

	public int getType(Path path) {
		BArg dcArg = new BArg(312, path.meta());
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg == null || dcArg == BArg.FAIL) {
			throw new DCException("Error in getType", dcArg, path);
		}
		// The type number is taken from the reply's first parameter.
		return BParam.getTypeNo(dcArg.getParam(0));
	}

	public boolean isLocked(Path path) {
		BArg dcArg = new BArg(313, path.meta());
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg == null || dcArg == BArg.FAIL) {
			throw new DCException("Error in isLocked", dcArg, path);
		}
		int res = BParam.getValueInt(dcArg.getParam(0));
		// Only exactly 1 counts as locked. Values such as 0, 2 or -1 all give false.
		return (res == 1);
	}

	public void readData(Path path, String fileName, String format) {
		BArg dcArg = new BArg(314, path.meta());
		// The file name must come before the format, since DomKnow receives them as the second and
		// third parameters after the path meta.
		dcArg.appendParam(BParam.mkBParam(fileName));
		dcArg.appendParam(BParam.mkBParam(format));
		dcArg = DomKnow.run_dcNotify(dcArg);
		// The test is inverted compared with most methods, but the outcome is the same: null or
		// FAIL throws.
		if (dcArg != null && dcArg != BArg.FAIL) {
			return;
		}
		throw new DCException("Error in readData", dcArg, path);
	}

	public void reset(Path path) {
	    BArg dcArg = new BArg(315, path.meta());
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg == null || dcArg == BArg.FAIL) {
			throw new DCException("Error in reset", dcArg, path);
		}
	}

	public void sendMessage(Path path) {
		BArg dcArg = new BArg(316, path.meta());
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg == null || dcArg == BArg.FAIL) {
			throw new DCException("Error in sendMessage", dcArg, path);
		}
	}

	public void setData(Path path, int i) {
		// Each typed overload wraps its argument in a Value and delegates to setData(Path, Value),
		// so every write goes through a single request code, 317.
		setData(path, ValueInt.New(i));
	}

	public void setData(Path path, double d) {
		setData(path, ValueDouble.New(d));
	}

	public void setData(Path path, boolean b) {
		// Booleans are sent as ValueInt 1 or 0, matching the 1-means-true reading used by
		// isLocked.
		setData(path, ValueInt.New(b ? 1 : 0));
	}

	public void setData(Path path, String s) {
		setData(path, ValueString.New(s));
	}

	public void setData(Path path, Value[] vl) {
		setData(path, ValueList.New(vl));
	}

	public void setData(Path path, Value v) {
		BArg dcArg = new BArg(317, path.meta());
		// The value travels as the one parameter after the path meta.
		dcArg.appendParam(new BParam(v, true, null));
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg != null && dcArg != BArg.FAIL) {
			return;
		}
		throw new DCException("Error in setData", dcArg, path);
	}

	public void setDefault() {
	}

	public void treeTraverser() {
	}

	/**
	 * Undoes one action
	 *
	 * @throws DCException
	 */
	public void undo() {
		// The undo actions are not tied to a target, so the request carries the meta of a path
		// built from an empty string.
		Path null_path = new Path("");
		BArg dcArg = new BArg(320, null_path.meta());
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg != null && dcArg != BArg.FAIL) {
			return;
		}
		throw new DCException("Error in undo", dcArg);
	}

	/**
	 * Undoes a number of actions
	 *
	 * @param actions
	 *            Number of actions to undo
	 * @throws DCException
	 */
	public void undo(int actions) {
		Path null_path = new Path("");
		BArg dcArg = new BArg(320, null_path.meta());
		// Both undo overloads send code 320. This one adds the count as an int parameter, and the
		// no-argument form sends none.
		dcArg.appendParam(BParam.mkBParam(actions));
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg != null && dcArg != BArg.FAIL) {
			return;
		}
		throw new DCException("Error in undo", dcArg);
	}

	public void setLock() {
	}

	public void writeData(Path path, String fileName, String format) {
		BArg dcArg = new BArg(322, path.meta());
		dcArg.appendParam(BParam.mkBParam(fileName));
		dcArg.appendParam(BParam.mkBParam(format));
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg != null && dcArg != BArg.FAIL) {
			return;
		}
		throw new DCException("Error in writeData", dcArg, path);
	}

	/**
	 * The 'getVersion' API is not supported.
	 */
	public void getVersion() {
		// Every call throws, so callers must not reach this method.
		throw new UnsupportedOperationException(
				"The 'getVersion' API is not supported");
	}

	public void stopEvaluation() {
		Path null_path = new Path("");
		BArg dcArg = new BArg(323, null_path.meta());
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg == null || dcArg == BArg.FAIL) {
			throw new DCException("Error in stopEvaluation", dcArg,
					null_path);
		}
		// Set only after success. If the request fails, the exception leaves the flag unchanged.
		dcMuteState = true;
	}

	public void startEvaluation() {
		Path null_path = new Path("");
		BArg dcArg = new BArg(324, null_path.meta());
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg == null || dcArg == BArg.FAIL) {
			throw new DCException("Error in startEvaluation", dcArg,
					null_path);
		}
		// Cleared only after DomKnow accepts the request, mirroring stopEvaluation.
		dcMuteState = false;
	}

	public void reEvalAll() {
	}

	public boolean getDcMuteState() {
		return dcMuteState;
	}

	/**
	 * getUndoTime fetches the undo time from DomKnow.
	 *
	 * @return the undo time value
	 */
	public int getUndoTime() {
		// The request carries only the code, with no path meta. The reply is not checked for null
		// or FAIL before its first data list is read as an int.
		BArg dcArg = new BArg(326);
		dcArg = DomKnow.run_dcNotify(dcArg);
		return BParam.getValue(BArg.getDataList(dcArg, 0)).getInt();
	}

	public void debug() {
	}

	/**
	 * cutUndo is cutting all UNDO-links..
	 *
	 */
	public void cutUndo() {
		Path null_path = new Path("");
		BArg dcArg = new BArg(328, null_path.meta());
		dcArg = DomKnow.run_dcNotify(dcArg);
		// Only BArg.FAIL throws here, so a null reply returns normally.
		if (dcArg == BArg.FAIL) {
			throw new DCException("Error in cutUndo", dcArg);
		}
	}

	/**
	 * readOneForm reads form data from a given instance of a file.
	 *
	 * @param path
	 *            complete path to part to be read.
	 * @param fieldToRead
	 *            fields to be read
	 * @param formatIn
	 *            format-string
	 * @param file
	 *            file to read from
	 * @param instance
	 *            instance number to read
	 * @throws DCException
	 */
	public void readOneForm(Path path, String fieldToRead, String formatIn,
			String file, int instance) {
		BArg dcArg = new BArg(329, path.meta());
		// The file name and instance number are attached to the field parameter through its path.
		// The format then follows as the next parameter.
		FilePath fp = new FilePath(file, instance);
		BParam bp = BParam.mkBParam(fieldToRead);
		bp.setPath(fp);
		dcArg.appendParam(bp);
		dcArg.appendParam(BParam.mkBParam(formatIn));
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg == null || dcArg == BArg.FAIL) {
			throw new DCException("Error on readOneForm", dcArg, path);
		}
	}

	public void readOneField() {
	}

	public void readHeader() {
	}

	public void reEvalOneAttr(Path path) {
		// The request asks DomKnow to act on the attribute at this path, and any null or FAIL
		// reply throws.
		BArg dcArg = new BArg(332, path.meta());
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg != null && dcArg != BArg.FAIL) {
			return;
		}
		throw new DCException("Error in reEvalOneAttr", dcArg, path);
	}

	public void enableUndo() {
		Path null_path = new Path("");
		// enableUndo and disableUndo differ only in their codes, 333 and 334, and both target the
		// empty path.
		BArg dcArg = new BArg(333, null_path.meta());
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg != null && dcArg != BArg.FAIL) {
			return;
		}
		throw new DCException("Error in enableUndo", dcArg, null_path);
	}

	public void disableUndo() {
		Path null_path = new Path("");
		BArg dcArg = new BArg(334, null_path.meta());
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg != null && dcArg != BArg.FAIL) {
			return;
		}
		throw new DCException("Error in disableUndo", dcArg, null_path);
	}

	public void renumberInstance(Path old, Path newp) {
		BArg dcArg = new BArg(335, old.meta());
		// Only the instance number of newp is sent. Its other parts are ignored, and the target
		// comes from old.
		dcArg.appendParam(BParam.mkBParam(newp.getInst()));
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg != null && dcArg != BArg.FAIL) {
			return;
		}
		throw new DCException("Error in renumberInstance", dcArg, old);
	}

	public void injectEvent(Path path, String cmd) {
		// Shares code 316 with sendMessage. The two are told apart by the parameters that follow:
		// sendMessage sends none, while injectEvent sends the command plus zero to two arguments
		// in the order given.
		BArg dcArg = new BArg(316, path.meta());
		dcArg.appendParam(BParam.mkBParam(cmd));
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg != null && dcArg != BArg.FAIL) {
			return;
		}
		throw new DCException("Error in injectEvent", dcArg, path);
	}

	public void injectEvent(Path path, String cmd, String arg0) {
		BArg dcArg = new BArg(316, path.meta());
		dcArg.appendParam(BParam.mkBParam(cmd));
		dcArg.appendParam(BParam.mkBParam(arg0));
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg != null && dcArg != BArg.FAIL) {
			return;
		}
		throw new DCException("Error in injectEvent", dcArg, path);
	}

	public void injectEvent(Path path, String cmd, String arg0, String arg1) {
		BArg dcArg = new BArg(316, path.meta());
		dcArg.appendParam(BParam.mkBParam(cmd));
		dcArg.appendParam(BParam.mkBParam(arg0));
		dcArg.appendParam(BParam.mkBParam(arg1));
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg != null && dcArg != BArg.FAIL) {
			return;
		}
		throw new DCException("Error in injectEvent", dcArg, path);
	}

	public void injectEvent(Path path, String cmd, int arg0) {
		BArg dcArg = new BArg(316, path.meta());
		dcArg.appendParam(BParam.mkBParam(cmd));
		// Unlike the String overloads, this argument goes out as an int parameter.
		dcArg.appendParam(BParam.mkBParam(arg0));
		dcArg = DomKnow.run_dcNotify(dcArg);
		if (dcArg != null && dcArg != BArg.FAIL) {
			return;
		}
		throw new DCException("Error in injectEvent", dcArg, path);
	}

	public void runAFewAgain()
	{
	}
}
