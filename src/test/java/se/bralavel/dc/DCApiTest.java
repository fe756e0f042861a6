/*
 * Exercises DCApi on a small text data file under root 7: reading, writing and undoing values,
 * form instances, endless table rows and the event callback. load also fills the same data for
 * tests in other classes. Each test here deletes root 7 afterwards, so every test starts without
 * it.
 */
package se.bralavel.dc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.bralavel.dc.base.BArg;
import se.bralavel.dc.base.BParam;
import se.bralavel.dc.base.Path;
import se.bralavel.dc.base.ValueString;

public class DCApiTest {

	/**
	 * Each line holds a path, a type number and a value, separated by tabs; the type column is
	 * what getType returns, as F6 shows with 9. E2 has a RowCount of 2, and its F5 rows N0 and N1
	 * hold 10.5 and 20.
	 */
	public static final String DATA = "R7 BK1 I1 sid1 F1 value\t0\t1234567.891\n"
		+ "R7 BK1 I1 sid1 F2 value\t7\t0.25\n"
		+ "R7 BK1 I1 sid1 F3 value\t4\t1\n"
		+ "R7 BK1 I1 sid1 F4 value\t10\t2026-03-05\n"
		+ "R7 BK1 I1 sid1 F6 value\t9\tAcme\n"
		+ "R7 BK1 I1 sid1 F7 value\t11\t556677-8899\n"
		+ "R7 BK1 I2 sid1 F6 value\t9\tBeta\n"
		+ "R7 BK1 I1 sid1 E2 RowCount\t0\t2\n"
		+ "R7 BK1 I1 sid1 E2 F5 value\t5\t\n"
		+ "R7 BK1 I1 sid1 E2 F5 value N0\t5\t10.5\n"
		+ "R7 BK1 I1 sid1 E2 F5 value N1\t5\t20\n"
		+ "R7 BK1 I1 QExport_Names\t0\t2\n"
		+ "R7 BK1 I1 QExport_Name\t9\tExported\n"
		+ "R7 BK1 I1 QExportMult\t0\t\n";

	@TempDir
	File dir;

	DCApi api = new DCApi();

	public static void load(DCApi api, File dir) throws Exception {
		File file = new File(dir, "data.txt");
		Files.writeString(file.toPath(), DATA);
		api.readData(new Path(""), file.getPath(), "text");
	}

	/**
	 * A field of form BK1 under root 7, in instance inst.
	 */
	static Path field(int inst, String field) {
		return new Path("BK1", "sid1 " + field + " value", 7, inst);
	}

	/**
	 * A row of column F5 of E2, in instance 1.
	 */
	static Path row(int row) {
		return new Path("BK1", "sid1 E2 F5 value", 7, 1, row);
	}

	@AfterEach
	void clear() {
		api.deleteRoot(7);
	}

	@Test
	void readsWritesAndUndoesData() throws Exception {
		load(api, dir);
		// getInt drops the fraction of 1234567.891.
		assertEquals(1234567, api.getData(field(1, "F1")).getInt());
		assertEquals(9, api.getType(field(1, "F6")));
		assertFalse(api.isLocked(field(1, "F6")));

		api.setData(field(1, "F6"), "Changed");
		api.setData(field(1, "F1"), 5);
		// Each setData adds one undo step.
		assertEquals(2, api.getUndoTime());
		// undo reverts only the last change, F1, and leaves F6 as set; undo(1) then brings F6 back
		// to its loaded value.
		api.undo();
		assertEquals(1234567, api.getData(field(1, "F1")).getInt());
		assertEquals("Changed", ((ValueString) api.getData(field(1, "F6"))).getString());
		api.undo(1);
		assertEquals("Acme", ((ValueString) api.getData(field(1, "F6"))).getString());
		api.setData(field(1, "F1"), 6);
		// cutUndo clears the undo history, so the undo that follows leaves F1 at 6.
		api.cutUndo();
		api.undo();
		assertEquals(6, api.getData(field(1, "F1")).getInt());

		File out = new File(dir, "out.txt");
		// Writing root R7 and reading it back restores the data that was deleted in between.
		api.writeData(new Path("R7"), out.getPath(), "text");
		api.deleteRoot(7);
		assertThrows(DCException.class, () -> api.getData(field(1, "F1")));
		api.readData(new Path(""), out.getPath(), "text");
		assertEquals(6, api.getData(field(1, "F1")).getInt());
		assertEquals("2026-03-05", api.getData(field(1, "F4")).toString());

		api.deleteForm(new Path("BK1", "", 7, 2));
		// Only sid1 F6 of instance 1 in the file is read, into instance 3, so F1 does not exist
		// there.
		api.readOneForm(new Path("BK1", "", 7, 3), "sid1 F6", "text", out.getPath(), 1);
		assertEquals("Acme", api.getData(field(3, "F6")).toString());
		assertThrows(DCException.class, () -> api.getData(field(3, "F1")));
	}

	@Test
	void createsListsAndDeletesInstancesAndRows() throws Exception {
		load(api, dir);
		// Instance -1 addresses the form as a whole; its metadata lists one entry for each
		// instance.
		Path form = new Path("BK1", "", 7, -1);
		api.createForm(new Path("BK1", "", 7, 3));
		BArg meta = api.getMetaData(form);
		// The loaded instances 1 and 2 plus the new instance 3.
		assertEquals(3, BArg.getCount(meta));
		assertEquals(1, BParam.getMeta(BArg.getDataList(meta, 0)).tag);
		assertEquals(3, BParam.getMeta(BArg.getDataList(meta, 2)).getInst());
		assertTrue(api.getData(field(3, "F6")).isNothing());
		// A new instance has empty fields and no rows.
		assertEquals(0, api.getData(new Path("R7 BK1 I3 sid1 E2 RowCount")).getInt());
		api.deleteForm(new Path("BK1", "", 7, 3));
		assertEquals(2, BArg.getCount(api.getMetaData(form)));
		assertThrows(DCException.class, () -> api.deleteForm(new Path("BK1", "", 7, 3)));
		api.renumberInstance(new Path("BK1", "", 7, 2), new Path("BK1", "", 7, 5));
		assertEquals("Beta", api.getData(field(5, "F6")).toString());

		Path table = new Path("BK1", "sid1 E2", 7, 1);
		Path rowCount = new Path("R7 BK1 I1 sid1 E2 RowCount");
		// Appends an empty row, so the count becomes 3 and row 2 is empty.
		api.endlessAdd(table);
		assertEquals(3, api.getData(rowCount).getInt());
		assertTrue(api.getData(row(2)).isNothing());
		// Inserting at 0 moves 10.5 to row 1; deleting row 1 then moves 20 into it and leaves rows
		// 0 to 2, so row 3 cannot be deleted.
		api.endlessInsert(new Path("BK1", "sid1 E2", 7, 1, 0));
		assertTrue(api.getData(row(0)).isNothing());
		assertEquals("10.5", api.getData(row(1)).toString());
		api.endlessDelete(new Path("BK1", "sid1 E2", 7, 1, 1));
		assertEquals("20", api.getData(row(1)).toString());
		assertEquals(3, api.getData(rowCount).getInt());
		assertThrows(DCException.class, () -> api.endlessDelete(new Path("BK1", "sid1 E2", 7, 1, 3)));
		// After clearing there are no rows, so reading row 0 fails.
		api.endlessClrList(table);
		assertEquals(0, api.getData(rowCount).getInt());
		assertThrows(DCException.class, () -> api.getData(row(0)));
	}

	@Test
	void sendsEventsToTheCallbackAndFailsOnUnknownPaths() throws Exception {
		load(api, dir);
		BArg[] received = new BArg[1];
		// The callback receives each message as a BArg; a callback that returns null makes
		// sendMessage throw.
		DCApi withCallback = new DCApi(arg -> received[0] = arg);
		withCallback.sendMessage(field(1, "F1"));
		assertNotNull(received[0]);
		withCallback.injectEvent(field(1, "F1"), "click", 2);
		// Parameter 1 of the injected event carries its value 2.
		assertEquals(2, BParam.getValueInt(received[0].getParam(1)));
		assertThrows(DCException.class, () -> new DCApi(arg -> null).sendMessage(field(1, "F1")));
		assertThrows(DCException.class, () -> api.getType(field(1, "F99")));
		assertThrows(DCException.class, () -> api.setData(field(1, "F99"), 1));
	}
}
