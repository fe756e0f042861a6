/*
 * Reads little-endian values with WinDataInputStream: the bytes 78 56 34 12 give 0x12345678, and
 * FE FF read unsigned give 0xFFFE rather than a negative number.
 */
package se.bralavel.util.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.EOFException;

import org.junit.jupiter.api.Test;

class WinDataInputStreamTest {

	@Test
	void readsLittleEndian() throws Exception {
		WinDataInputStream in = new WinDataInputStream(new ByteArrayInputStream(new byte[] {0x78, 0x56, 0x34, 0x12, (byte) 0xFE, (byte) 0xFF, 'A', 1}));
		assertEquals(0x12345678, in.readWinInt());
		assertEquals(0xFFFE, in.readWinUnsignedShort());
		assertEquals('A', in.readWinChar());
		// readWinChar took one byte, so only the byte 1 is left, which is too few for a two-byte
		// read.
		assertThrows(EOFException.class, in::readWinUnsignedShort);
	}
}
