package se.bralavel.dc.base;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;

import se.bralavel.dc.DCApi;

// Stand-in for the DomKnow engine, which is not part of this project and is not rebuilt here.
// It keeps the engine's data in memory, a DC type number and a value for each path (see Path),
// and carries out the numbered operations that DCApi sends on that data. It evaluates no rules.
// Data files are plain text, one line a path: <path> TAB <type> TAB <value> (see the README).
public class DomKnow {
	public static boolean standalone = false;
	public static boolean callbackToJeep = false;

	static class Entry {
		int type;
		Value value;

		Entry(int type, Value value) {
			this.type = type;
			this.value = value;
		}
	}

	static TreeMap data = new TreeMap();		// path -> Entry
	static TreeMap instances = new TreeMap();	// "R<root> B<form>" -> TreeSet of instance numbers
	static TreeSet roots = new TreeSet();
	static Stack undoList = new Stack();		// {path, Entry replaced by setData}

	// createForm by name: "<root> <form> <instance>"
	public static Arg run_dcNotify(Arg arg) {
		String[] s = arg.text.split(" ");
		if (arg.op != 102 || s.length != 3)
			return Arg.FAIL;
		createForm(new Path(s[1], "", Integer.parseInt(s[0]), Integer.parseInt(s[2])));
		return arg;
	}

	public static BArg run_dcNotify(BArg arg) {
		Path path = arg.meta != null ? arg.meta.path : new Path("");
		String key = path.key;
		try {
			switch (arg.op) {
				case 301:	// getData
					return answer(new BParam(get(key).value, false, null));
				case 302:	// createForm
					createForm(path);
					return arg;
				case 303:	// createRoot
					roots.add(key);
					return arg;
				case 304:	// deleteForm
					if (!instanceSet(key).remove(Integer.valueOf(path.getInst())))
						return BArg.FAIL;
					remove(key);
					return arg;
				case 305:	// deleteRoot
					return roots.remove(key) | remove(key) ? arg : BArg.FAIL;
				case 306:	// endlessAdd
					addRow(key, rowCount(key));
					return arg;
				case 307:	// endlessClrList
					for (int row = rowCount(key) - 1; row >= 0; row--)
						deleteRow(key, row);
					return arg;
				case 308:	// endlessDelete
					deleteRow(withoutRow(key), row(key));
					return arg;
				case 309:	// endlessInsert
					addRow(withoutRow(key), row(key));
					return arg;
				case 311:	// getMetaData: the instances of a form
					BArg result = new BArg(arg.op, arg.meta);
					for (Iterator it = instanceSet(key).iterator(); it.hasNext();) {
						Path instance = new Path(formKey(key) + " I" + it.next());
						result.appendParam(new BParam(null, false, new Meta(instance, 1)));
					}
					return result;
				case 312:	// getType
					BParam type = new BParam(null, false, path.meta());
					type.typeNo = get(key).type;
					return answer(type);
				case 313:	// isLocked: the stand-in locks nothing
					get(key);
					return answer(BParam.mkBParam(0));
				case 314:	// readData
					read(param(arg, 0), key, key, "");
					return arg;
				case 315:	// reset
					for (Iterator it = under(key).iterator(); it.hasNext();)
						get((String) it.next()).value = new ValueNothing();
					return arg;
				case 316:	// sendMessage and injectEvent
					get(key);
					return callbackToJeep ? DCApi.callback(arg) : arg;
				case 317:	// setData
					Entry entry = get(key);
					undoList.push(new Object[] {key, new Entry(entry.type, entry.value)});
					entry.value = BParam.getValue(arg.getParam(0));
					return arg;
				case 320:	// undo
					for (int n = BArg.getCount(arg) > 0 ? BParam.getValueInt(arg.getParam(0)) : 1; n > 0 && !undoList.empty(); n--) {
						Object[] undo = (Object[]) undoList.pop();
						data.put(undo[0], undo[1]);
					}
					return arg;
				case 322:	// writeData
					write(param(arg, 0), key);
					return arg;
				case 326:	// getUndoTime: the number of setData calls that undo can restore
					return answer(BParam.mkBParam(undoList.size()));
				case 328:	// cutUndo
					undoList.clear();
					return arg;
				case 329:	// readOneForm: one instance of a form in a file, with the fields that start with the given text
					BParam fields = arg.getParam(0);
					Path fileInstance = new Path(formKey(key) + " I" + fields.filePath.instance);
					read(fields.filePath.file, fileInstance.key, key, ((ValueString) fields.value).getString());
					return arg;
				case 323:	// stopEvaluation
				case 324:	// startEvaluation
				case 332:	// reEvalOneAttr
				case 333:	// enableUndo
				case 334:	// disableUndo
					return arg;
				case 335:	// renumberInstance
					int newInst = BParam.getValueInt(arg.getParam(0));
					String newKey = formKey(key) + " I" + newInst;
					for (Iterator it = under(key).iterator(); it.hasNext();) {
						String old = (String) it.next();
						data.put(newKey + old.substring(key.length()), data.remove(old));
					}
					instanceSet(key).remove(Integer.valueOf(path.getInst()));
					instanceSet(key).add(Integer.valueOf(newInst));
					return arg;
				default:
					return BArg.FAIL;
			}
		} catch (Exception e) {
			return BArg.FAIL;
		}
	}

	static BArg answer(BParam param) {
		BArg result = new BArg(0);
		result.appendParam(param);
		return result;
	}

	static String param(BArg arg, int index) {
		return ((ValueString) BParam.getValue(arg.getParam(index))).getString();
	}

	static Entry get(String key) {
		Entry entry = (Entry) data.get(key);
		if (entry == null)
			throw new IllegalArgumentException("Unknown path " + key);
		return entry;
	}

	// The paths at or below key
	static ArrayList under(String key) {
		ArrayList keys = new ArrayList();
		for (Iterator it = data.keySet().iterator(); it.hasNext();) {
			String k = (String) it.next();
			if (key.equals("") || k.equals(key) || k.startsWith(key + " "))
				keys.add(k);
		}
		return keys;
	}

	static boolean remove(String key) {
		ArrayList keys = under(key);
		data.keySet().removeAll(keys);
		for (Iterator it = instances.keySet().iterator(); it.hasNext();)
			if (((String) it.next()).startsWith(key + " "))
				it.remove();
		return !keys.isEmpty();
	}

	// "R<root> B<form>" of a path
	static String formKey(String key) {
		String[] tokens = key.split(" ");
		return tokens[0] + " " + tokens[1];
	}

	static TreeSet instanceSet(String key) {
		TreeSet set = (TreeSet) instances.get(formKey(key));
		if (set == null)
			instances.put(formKey(key), set = new TreeSet());
		return set;
	}

	// A new instance gets the fields of the form's first instance, without values
	static void createForm(Path path) {
		TreeSet set = instanceSet(path.key);
		if (!set.isEmpty()) {
			String first = formKey(path.key) + " I" + set.first();
			for (Iterator it = under(first).iterator(); it.hasNext();) {
				String k = (String) it.next();
				if (row(k) < 0)
					data.put(path.key + k.substring(first.length()),
						new Entry(get(k).type, k.endsWith(" RowCount") ? (Value) new ValueInt(0) : new ValueNothing()));
			}
		}
		set.add(Integer.valueOf(path.getInst()));
	}

	static int row(String key) {
		String last = key.substring(key.lastIndexOf(' ') + 1);
		return last.matches("N[0-9]+") ? Integer.parseInt(last.substring(1)) : -1;
	}

	static String withoutRow(String key) {
		return row(key) < 0 ? key : key.substring(0, key.lastIndexOf(' '));
	}

	static int rowCount(String table) {
		return get(table + " RowCount").value.getInt();
	}

	// Moves the rows of an endless table from row 'from' on by 'step'
	static void moveRows(String table, int from, int step) {
		TreeMap moved = new TreeMap();
		for (Iterator it = under(table).iterator(); it.hasNext();) {
			String k = (String) it.next();
			if (row(k) >= from) {
				moved.put(withoutRow(k) + " N" + (row(k) + step), data.get(k));
				data.remove(k);
			}
		}
		data.putAll(moved);
	}

	// Adds a row at 'row' with the table's fields (its paths without a row), without values
	static void addRow(String table, int row) {
		int count = rowCount(table);
		if (row > count)
			throw new IllegalArgumentException("No row " + row);
		moveRows(table, row, 1);
		for (Iterator it = under(table).iterator(); it.hasNext();) {
			String k = (String) it.next();
			if (row(k) < 0 && !k.endsWith(" RowCount"))
				data.put(k + " N" + row, new Entry(get(k).type, new ValueNothing()));
		}
		get(table + " RowCount").value = new ValueInt(count + 1);
	}

	static void deleteRow(String table, int row) {
		int count = rowCount(table);
		if (row < 0 || row >= count)
			throw new IllegalArgumentException("No row " + row);
		for (Iterator it = under(table).iterator(); it.hasNext();) {
			String k = (String) it.next();
			if (row(k) == row)
				data.remove(k);
		}
		moveRows(table, row + 1, -1);
		get(table + " RowCount").value = new ValueInt(count - 1);
	}

	static Value parse(int type, String text) {
		if (text.equals(""))
			return new ValueNothing();
		if (text.startsWith("{")) {
			String[] items = text.substring(1, text.length() - 1).split(";");
			Value[] values = new Value[items.length];
			for (int i = 0; i < items.length; i++)
				values[i] = parse(type, items[i]);
			return new ValueList(values);
		}
		switch (type) {
			case 9:
				return new ValueString(text);
			case 10:
				String[] date = text.split("-");
				return new ValueDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
			case 11:
				return new ValueSsn(text);
			default:
				return text.indexOf('.') >= 0 ? (Value) new ValueDouble(Double.parseDouble(text)) : new ValueInt(Integer.parseInt(text));
		}
	}

	// Reads the lines of a data file whose path starts with 'from' and then 'fields', storing them under 'to'
	static void read(String file, String from, String to, String fields) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String[] part = line.split("\t", 3);
				if (part.length == 3 && (from.equals("") || part[0].equals(from) || part[0].startsWith(from + " "))
						&& part[0].substring(from.length()).trim().startsWith(fields)) {
					String key = to + part[0].substring(from.length());
					int type = Integer.parseInt(part[1]);
					data.put(key, new Entry(type, parse(type, part[2])));
					if (new Path(key).getInst() >= 0)
						instanceSet(key).add(Integer.valueOf(new Path(key).getInst()));
				}
			}
		} finally {
			in.close();
		}
	}

	static void write(String file, String key) throws IOException {
		PrintWriter out = new PrintWriter(new FileWriter(file));
		try {
			for (Iterator it = under(key).iterator(); it.hasNext();) {
				String k = (String) it.next();
				out.println(k + "\t" + get(k).type + "\t" + get(k).value);
			}
		} finally {
			out.close();
		}
	}
}
