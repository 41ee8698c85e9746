/*
 * Declares the byte buffer a converter reads from and writes to: single bytes, 16-bit
 * little-endian words and byte ranges go in, and bytes, words and longs come out of a TElStream
 * with an end-of-stream flag. Bytes already taken can be returned or revoked.
 */
package obnorix.Base;

import org.freepascal.rtl.AnsistringClass;

// Buffer interface for the character set converter
public interface IPlConvBuffer
{
    void putWordLE(short wData);

    void flush(TElStream inStream);

    void put(byte[] buf, int offset, int cnt);

    void returnBytes(int offset);

    void clear(boolean wouldClearLastRead);

    void restart();

    void returnByte();

    void returnByte(byte b);

    byte revokeByte();

    int getLong(TElStream inStream, TSBBoolean eof);

    void putByte(byte b);

    short getWide(TElStream inStream, TSBBoolean eof);

    byte getByte(TElStream inStream, TSBBoolean eof);

    boolean checkString(TElStream inStream, AnsistringClass str, int tmpl);
}
