/*
 * Writes primitive values, floats, doubles, strings and raw bytes to an OutputStream in a chosen
 * byte order. getWriter picks the big-endian or little-endian subclass. Each subclass fills the
 * shared 8-byte buffer and then issues a single write per value. Floats and doubles go through the
 * int and long writers as their raw bit patterns, so NaN payloads are kept. Strings are written as
 * a 4-byte byte count followed by UTF-16 bytes in the same order. Because the buffer is shared,
 * one instance must not be used by several threads at once.
 */
package com.zenrelor.maps5.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;

/**
 * Base class for writing binary files.<br/>
 * Provides methods for all primitive data types (float and double included), strings and byte arrays.
 */
public abstract class StreamWriter {

    /**
     * Underlying stream to write to.
     */
    protected final OutputStream out;

    /**
     * Intermediate buffer.
     */
    protected final byte[] buffer;

    protected StreamWriter(OutputStream out) {
        this.out = out;
        // Eight bytes is the size of the widest value written, a long or a double.
        this.buffer = new byte[8];
    }

    /**
     * Any byte order other than BIG_ENDIAN, null included, gives the little-endian writer.
     */
    public static final StreamWriter getWriter(OutputStream out, ByteOrder byteOrder) {
        return (byteOrder == ByteOrder.BIG_ENDIAN) ?
                (new BigEndianStreamWriter(out)) : (new LittleEndianStreamWriter(out));
    }

    public final void write(byte[] data) throws IOException {
        out.write(data);
    }

    public final void write(byte[] data, int offset, int length) throws IOException {
        out.write(data, offset, length);
    }

    /**
     * OutputStream.write(int) keeps only the low 8 bits, so a negative byte such as -1 is written
     * as 0xFF.
     */
    public final void writeByte(byte b) throws IOException {
        out.write(b);
    }

    public abstract void writeShort(short n) throws IOException;

    public abstract void writeInt(int n) throws IOException;

    public abstract void writeLong(long n) throws IOException;

    public final void writeFloat(float f) throws IOException {
        // For example, 1.0f has the bits 0x3F800000, which the little-endian writer emits as 00 00
        // 80 3F.
        writeInt(Float.floatToRawIntBits(f));
    }

    public final void writeDouble(double d) throws IOException {
        writeLong(Double.doubleToRawLongBits(d));
    }

    public abstract void writeString(String sz) throws IOException;

    /** Private class implementing little endian encoding
     */
    private final static class LittleEndianStreamWriter extends StreamWriter {

        LittleEndianStreamWriter(OutputStream out) {
            super(out);
        }

        public final void writeShort(short n) throws IOException {
            // Least significant byte first: 0x1234 is written as 34 12.
            buffer[0] = (byte) (n & 0x0FF);
            buffer[1] = (byte) ((n >> 8) & 0x0FF);
            out.write(buffer, 0, 2);
        }

        public final void writeInt(int n) throws IOException {
            // Masking with 0xFF drops the sign bits that the arithmetic shift copies in. For
            // example, 0x12345678 is written as 78 56 34 12.
            buffer[0] = (byte) (n & 0x0FF);
            buffer[1] = (byte) ((n >> 8) & 0x0FF);
            buffer[2] = (byte) ((n >> 16) & 0x0FF);
            buffer[3] = (byte) ((n >> 24) & 0x0FF);
            out.write(buffer, 0, 4);
        }

        public final void writeLong(long l) throws IOException {
            buffer[0] = (byte) (l & 0x0FF);
            buffer[1] = (byte) ((l >> 8) & 0x0FF);
            buffer[2] = (byte) ((l >> 16) & 0x0FF);
            buffer[3] = (byte) ((l >> 24) & 0x0FF);
            buffer[4] = (byte) ((l >> 32) & 0x0FF);
            buffer[5] = (byte) ((l >> 40) & 0x0FF);
            buffer[6] = (byte) ((l >> 48) & 0x0FF);
            buffer[7] = (byte) ((l >> 56) & 0x0FF);
            out.write(buffer, 0, 8);
        }

        /**
         * The count is in bytes, not characters, and UTF-16LE adds no byte-order mark. "ab" is
         * written as 04 00 00 00 61 00 62 00. Both null and "" are written as a count of 0, so a
         * reader cannot tell them apart.
         */
        public final void writeString(String sz) throws IOException {
            if (sz == null) {
                writeInt(0);
            } else {
                byte[] szBytes = sz.getBytes("UTF-16LE");
                writeInt(szBytes.length);
                out.write(szBytes);
            }
        }
    };

    /** Private class implementing big endian encoding
     */
    private final static class BigEndianStreamWriter extends StreamWriter {

        BigEndianStreamWriter(OutputStream out) {
            super(out);
        }

        public final void writeShort(short n) throws IOException {
            // Most significant byte first: 0x1234 is written as 12 34.
            buffer[0] = (byte) ((n >> 8) & 0x0FF);
            buffer[1] = (byte) (n & 0x0FF);
            out.write(buffer, 0, 2);
        }

        public final void writeInt(int n) throws IOException {
            buffer[0] = (byte) ((n >> 24) & 0x0FF);
            buffer[1] = (byte) ((n >> 16) & 0x0FF);
            buffer[2] = (byte) ((n >> 8) & 0x0FF);
            buffer[3] = (byte) (n & 0x0FF);
            out.write(buffer, 0, 4);
        }

        public final void writeLong(long l) throws IOException {
            buffer[0] = (byte) ((l >> 56) & 0x0FF);
            buffer[1] = (byte) ((l >> 48) & 0x0FF);
            buffer[2] = (byte) ((l >> 40) & 0x0FF);
            buffer[3] = (byte) ((l >> 32) & 0x0FF);
            buffer[4] = (byte) ((l >> 24) & 0x0FF);
            buffer[5] = (byte) ((l >> 16) & 0x0FF);
            buffer[6] = (byte) ((l >> 8) & 0x0FF);
            buffer[7] = (byte) (l & 0x0FF);
            out.write(buffer, 0, 8);
        }

        /**
         * The same layout as the little-endian writer, in big-endian order: "ab" is written as 00
         * 00 00 04 00 61 00 62.
         */
        public final void writeString(String sz) throws IOException {
            if (sz == null) {
                writeInt(0);
            } else {
                byte[] szBytes = sz.getBytes("UTF-16BE");
                writeInt(szBytes.length);
                out.write(szBytes);
            }
        }
    };
}
