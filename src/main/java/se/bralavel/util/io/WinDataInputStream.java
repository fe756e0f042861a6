/*
 * Adds little-endian readers to DataInputStream, whose own readInt and readUnsignedShort are
 * big-endian. Each reader takes bytes straight from the wrapped stream and throws EOFException if
 * the stream ends first.
 */
package se.bralavel.util.io;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class WinDataInputStream extends DataInputStream {

    public WinDataInputStream(InputStream in) {
        super(in);
    }

    public final  int readWinInt() throws IOException
    {
        InputStream in = this.in;
        int ch1 = in.read();
        int ch2 = in.read();
        int ch3 = in.read();
        int ch4 = in.read();
        // read returns -1 at the end of the stream and 0–255 otherwise, so the OR of the bytes is
        // negative exactly when one is missing.
        if ((ch1 | ch2 | ch3 | ch4) < 0)
            throw new EOFException();
        // The first byte is least significant: bytes 01 00 00 00 give 1, and a fourth byte of 0x80
        // or more gives a negative int.
        return ((ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0));
    }

    public final char readWinChar() throws IOException {
        int ch = in.read();
        if (ch < 0)
            throw new EOFException();
        // One byte becomes a char from 0 to 255 with no charset decoding.
        return (char)ch;
    }

    public final  int readWinUnsignedShort() throws IOException
    {
        InputStream in = this.in;
        int ch1 = in.read();
        int ch2 = in.read();
        if ((ch1 | ch2) < 0)
            throw new EOFException();
        return ((ch2 << 8) + (ch1 << 0));
    }





}
