package se.bralavel.delphi;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.TreeSet;

import se.bralavel.dc.DCApi;
import se.bralavel.dc.base.Path;

// Stand-in for the WinOpen Delphi host program, which is not part of this project and is not rebuilt here.
// The JNI library built from stubs/native/winopenhost.c hands each native of NativeCallbacks to the static
// method of the same name here, which answers from the host's data for the wpDataId: FE forms, Q fields,
// CA sections and XBRL info, read from a host data file (format in the README).
// main does what WinOpen does: it loads the library and the data, then calls ReportCompilerAPI.compileFile.
public class WinOpenHost {

	// The host's data for each wpDataId
	static HashMap hosts = new HashMap();

	HashMap fe = new HashMap();			// "form instance page field row" -> value
	HashMap feTypes = new HashMap();	// "form instance page field" -> FE type
	HashMap feRows = new HashMap();		// "form instance page field" -> number of endless rows
	HashMap feInstances = new HashMap();	// form -> TreeSet of instances
	HashMap q = new HashMap();			// "scope field" -> value
	HashMap qMults = new HashMap();		// "scope mult" -> visibility of each repeat
	HashMap caSections = new HashMap();	// section -> ArrayList of rows: address -> {CA type, value}
	Stack caActive = new Stack();		// the sections begun: {section, row}
	HashMap xbrl = new HashMap();		// what an xbrl-value-def-list holds -> info
	String xbrlNamespace = "";
	String xbrlIXHeader = "";

	// Reads a host data file: one line an item, its parts separated by tabs
	public static void load(long wpDataId, String fileName) throws Exception {
		WinOpenHost host = new WinOpenHost();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String[] p = line.split("\t", -1);
				if (p[0].equals("FE")) {
					String field = p[1] + " " + p[2] + " " + p[3] + " " + p[4];
					host.fe.put(field + " " + p[5], p[7]);
					host.feTypes.put(field, Integer.valueOf(p[6]));
					int rows = Math.max(Integer.parseInt(p[5]), host.feRows.containsKey(field) ? ((Integer) host.feRows.get(field)).intValue() : 0);
					host.feRows.put(field, Integer.valueOf(rows));
					if (!host.feInstances.containsKey(p[1]))
						host.feInstances.put(p[1], new TreeSet());
					((TreeSet) host.feInstances.get(p[1])).add(Long.valueOf(p[2]));
				} else if (p[0].equals("Q")) {
					host.q.put(p[1] + " " + p[2], p[3]);
				} else if (p[0].equals("QMULT")) {
					host.qMults.put(p[1] + " " + p[2], p[3].trim().split(" +"));
				} else if (p[0].equals("CA")) {
					if (!host.caSections.containsKey(p[1]))
						host.caSections.put(p[1], new ArrayList());
					ArrayList rows = (ArrayList) host.caSections.get(p[1]);
					while (rows.size() <= Integer.parseInt(p[2]))
						rows.add(new HashMap());
					((HashMap) rows.get(Integer.parseInt(p[2]))).put(p[3], new String[] {p[4], p[5]});
				} else if (p[0].equals("XBRL")) {
					host.xbrl.put(p[1], p[2]);
				} else if (p[0].equals("XBRLNS")) {
					host.xbrlNamespace = p[1];
				} else if (p[0].equals("XBRLHEADER")) {
					host.xbrlIXHeader = p[1];
				}
			}
		} finally {
			in.close();
		}
		hosts.put(Long.valueOf(wpDataId), host);
	}

	static WinOpenHost host(long wpDataId) {
		return (WinOpenHost) hosts.get(Long.valueOf(wpDataId));
	}

	// The text that an XML string holds, without its tags (CA addresses and xbrl-value-def-lists)
	static String text(String xml) {
		return xml.replaceAll("<[^>]*>", "").trim();
	}

	// FE: the root (index in environment) is not used; row is the page and col the field

	public static long[] getInstancesFE(long wpDataId, long indexNoInEnvironment, String listName) {
		TreeSet set = (TreeSet) host(wpDataId).feInstances.get(listName);
		if (set == null)
			return new long[0];
		long[] instances = new long[set.size()];
		int i = 0;
		for (Iterator it = set.iterator(); it.hasNext();)
			instances[i++] = ((Long) it.next()).longValue();
		return instances;
	}

	public static boolean isEndlessFE(long wpDataId, long indexNoInEnvironment, String listName, long instance, long row, long col) {
		return getRowCountFE(wpDataId, indexNoInEnvironment, listName, instance, row, col) > 0;
	}

	public static long getRowCountFE(long wpDataId, long indexNoInEnvironment, String listName, long instance, long row, long col) {
		Integer rows = (Integer) host(wpDataId).feRows.get(listName + " " + instance + " " + row + " " + col);
		return rows == null ? 0 : rows.intValue();
	}

	public static int getFieldTypeFE(long wpDataId, long indexNoInEnvironment, String listName, long instance, long row, long col) {
		Integer type = (Integer) host(wpDataId).feTypes.get(listName + " " + instance + " " + row + " " + col);
		return type == null ? NativeCallbacks.feUndefinedType : type.intValue();
	}

	// The value of a field; inMultIndex is the endless row from 1, or -1 (stored as row 0) for a plain field
	static String feValue(long wpDataId, String listName, long instance, long row, long col, long inMultIndex) {
		String value = (String) host(wpDataId).fe.get(listName + " " + instance + " " + row + " " + col + " " + Math.max(0, inMultIndex));
		return value == null ? "" : value;
	}

	public static double getFieldDataNumberFE(long wpDataId, long indexNoInEnvironment, String listName, long instance, long row, long col, long inMultIndex) {
		String value = feValue(wpDataId, listName, instance, row, col, inMultIndex);
		return value.equals("") ? 0 : Double.parseDouble(value);
	}

	public static String getFieldDataStringFE(long wpDataId, long indexNoInEnvironment, String listName, long instance, long row, long col, long inMultIndex) {
		return feValue(wpDataId, listName, instance, row, col, inMultIndex);
	}

	public static boolean getFieldDataBoolFE(long wpDataId, long indexNoInEnvironment, String listName, long instance, long row, long col, long inMultIndex) {
		return feValue(wpDataId, listName, instance, row, col, inMultIndex).equals("1");
	}

	public static String getFieldDataDateFE(long wpDataId, long indexNoInEnvironment, String listName, long instance, long row, long col, long inMultIndex) {
		return feValue(wpDataId, listName, instance, row, col, inMultIndex);
	}

	// Q: a scope is the mult names with their instances, "Owner=2,Car=1", empty outside mults

	static String scope(long[] indexNoInEnvironment, Object[] multName) {
		String scope = "";
		for (int i = 0; i < multName.length; i++)
			scope += (i > 0 ? "," : "") + multName[i] + "=" + indexNoInEnvironment[i];
		return scope;
	}

	public static long getNumberOfMultsQ(long wpDataId, long[] indexNoInEnvironment, Object[] multName, String fieldName) {
		String[] visible = (String[]) host(wpDataId).qMults.get(scope(indexNoInEnvironment, multName) + " " + fieldName);
		return visible == null ? 0 : visible.length;
	}

	public static boolean isSectionVisibleQ(long wpDataId, long[] indexNoInEnvironment, Object[] multName, String sidName, long multRepeat) {
		String[] visible = (String[]) host(wpDataId).qMults.get(scope(indexNoInEnvironment, multName) + " " + sidName);
		return visible != null && multRepeat >= 1 && multRepeat <= visible.length && visible[(int) multRepeat - 1].equals("1");
	}

	public static String getFieldValueQ(long wpDataId, long[] indexNoInEnvironment, Object[] multName, String fieldName) {
		String value = (String) host(wpDataId).q.get(scope(indexNoInEnvironment, multName) + " " + fieldName);
		return value == null ? "" : value;
	}

	// CA: sections begun are iterated row by row; an address is looked up in the rows of the sections
	// begun, innermost first, then among the values outside sections (section "" row 0)

	public static void beginSectionCA(long wpDataId, String sectionName) {
		host(wpDataId).caActive.push(new Object[] {text(sectionName), new int[] {1}});
	}

	public static void initSectionDataCA(long wpDataId, String sectionName, String address) {
		beginSectionCA(wpDataId, sectionName);
	}

	public static void endSectionCA(long wpDataId) {
		host(wpDataId).caActive.pop();
	}

	public static void nextCA(long wpDataId) {
		((int[]) ((Object[]) host(wpDataId).caActive.peek())[1])[0]++;
	}

	public static boolean eolCA(long wpDataId) {
		Object[] section = (Object[]) host(wpDataId).caActive.peek();
		ArrayList rows = (ArrayList) host(wpDataId).caSections.get(section[0]);
		return rows == null || ((int[]) section[1])[0] >= rows.size();
	}

	// {CA type, value} of an address, or null
	static String[] caValue(long wpDataId, String address) {
		WinOpenHost host = host(wpDataId);
		String name = text(address);
		for (int i = host.caActive.size() - 1; i >= -1; i--) {
			Object[] section = i >= 0 ? (Object[]) host.caActive.get(i) : new Object[] {"", new int[] {0}};
			ArrayList rows = (ArrayList) host.caSections.get(section[0]);
			int row = ((int[]) section[1])[0];
			if (rows != null && row < rows.size() && ((HashMap) rows.get(row)).containsKey(name))
				return (String[]) ((HashMap) rows.get(row)).get(name);
		}
		return null;
	}

	static String caString(long wpDataId, String address) {
		String[] value = caValue(wpDataId, address);
		return value == null ? "" : value[1];
	}

	public static int valueTypeCA(long wpDataId, String address) {
		String[] value = caValue(wpDataId, address);
		return value == null ? NativeCallbacks.CaUnknownType : Integer.parseInt(value[0]);
	}

	public static boolean anythingInCA(long wpDataId, String address, boolean bIncludeZeros) {
		String value = caString(wpDataId, address);
		int type = valueTypeCA(wpDataId, address);
		boolean number = type == NativeCallbacks.CaIntegerType || type == NativeCallbacks.CaFloatType;
		return !value.equals("") && (bIncludeZeros || !number || Double.parseDouble(value) != 0);
	}

	public static boolean valueAsBooleanCA(long wpDataId, String address) {
		return caString(wpDataId, address).equals("1");
	}

	public static long valueAsIntegerCA(long wpDataId, String address) {
		String value = caString(wpDataId, address);
		return value.equals("") ? 0 : Long.parseLong(value);
	}

	public static double valueAsFloatCA(long wpDataId, String address) {
		String value = caString(wpDataId, address);
		return value.equals("") ? 0 : Double.parseDouble(value);
	}

	public static String valueAsStringCA(long wpDataId, String address) {
		return caString(wpDataId, address);
	}

	public static String valueAsDateTimeCA(long wpDataId, String address) {
		return caString(wpDataId, address);
	}

	// XBRL: the info for an xbrl-value-def-list is keyed by the text it holds; "" when it has none

	public static String getXBRLInfo(long wpDataId, String sectionToGet) {
		String info = (String) host(wpDataId).xbrl.get(text(sectionToGet));
		return info == null ? "" : info;
	}

	public static String getXBRLIXHeader(long wpDataId) {
		return host(wpDataId).xbrlIXHeader;
	}

	public static String getXBRLNamespace(long wpDataId) {
		return host(wpDataId).xbrlNamespace;
	}

	// WinOpenHost <host data file> <DomKnow data file or -> then compileFile's arguments:
	// fileName sOutputFileName iUsageInterface iAjfDocFolderId iAjfListFolderId iInstanceNr defaultFieldFormat
	// wpDataId useDivider dividerValue bSumFieldAddress targetType addXBRL bNegative
	public static void main(String[] args) throws Exception {
		System.loadLibrary("winopenhost");
		load(Long.parseLong(args[9]), args[0]);
		if (!args[1].equals("-"))
			new DCApi().readData(new Path(""), args[1], "text");
		ReportCompilerAPI.compileFile(args[2], args[3], Integer.parseInt(args[4]), Long.parseLong(args[5]), args[6],
			Long.parseLong(args[7]), args[8], Long.parseLong(args[9]), Integer.parseInt(args[10]), args[11],
			Boolean.parseBoolean(args[12]), Integer.parseInt(args[13]), Boolean.parseBoolean(args[14]), Boolean.parseBoolean(args[15]));
	}
}
