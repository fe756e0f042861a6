/*
 * Writes a zip through ZipUtil in write mode, with one file entry, two byte-array entries and a
 * failed add from a missing file. It then reopens the zip in read mode, lists the entries in write
 * order and extracts them.
 */
package se.bralavel.delphi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilTest {

	@TempDir
	File dir;

	@Test
	void writesListsAndExtractsEntries() throws Exception {
		File source = new File(dir, "source.txt");
		// A 3000-byte source checks that extraction copies the whole content, compared byte for
		// byte.
		byte[] big = new byte[3000];
		java.util.Arrays.fill(big, (byte) 'x');
		Files.write(source.toPath(), big);
		String zip = new File(dir, "a.zip").getPath();

		ZipUtil writer = new ZipUtil(zip, false);
		assertTrue(writer.addFileToZip(source.getPath(), "dir/file.txt"));
		// The length argument 5 stores only the first five bytes, so the extracted text is
		// "hello".
		assertTrue(writer.addByteArrayToZip("hello world".getBytes(), 5, "bytes.txt"));
		assertTrue(writer.addByteArrayToZip("more".getBytes(), 4, "more.txt"));
		// A missing source gives false, and the zip can still be closed and read afterwards.
		assertFalse(writer.addFileToZip(new File(dir, "missing").getPath(), "missing.txt"));
		assertTrue(writer.closeZip());

		ZipUtil reader = new ZipUtil(zip, true);
		// The first call passes true and returns the first entry; later calls with false return
		// the following entries, and an empty string once none are left.
		assertEquals("dir/file.txt", reader.getNextFileInZip(true));
		assertEquals("bytes.txt", reader.getNextFileInZip(false));
		assertEquals("more.txt", reader.getNextFileInZip(false));
		assertEquals("", reader.getNextFileInZip(false));
		File target = new File(dir, "out.txt");
		assertTrue(reader.extractFile("bytes.txt", target.getPath()));
		assertEquals("hello", Files.readString(target.toPath()));
		assertTrue(reader.extractFile("dir/file.txt", target.getPath()));
		assertArrayEquals(big, Files.readAllBytes(target.toPath()));
		// Asking for an entry that is not in the zip gives false.
		assertFalse(reader.extractFile("nothing.txt", target.getPath()));
		assertTrue(reader.closeZip());
	}
}
