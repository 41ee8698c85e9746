/*
 * Reads and writes the 32-byte fixed base of a Word file information block. It has seven 16-bit
 * fields, a 32-bit key, two single bytes and three 32-bit reserved words, and load and save handle
 * them in the same order. The unused and reserved values have no accessors, but they are kept so
 * that saving writes back exactly what was loaded.
 */
package obnorix.Office;

import obnorix.Base.TElStream;

public class TElOfficeWordFIBBase extends TElOfficeBinaryObject {
    /**
     * All fields start at zero, so saving a new instance writes 32 zero bytes.
     */
    byte FEnvr = 0;
    short FFIB = 0;
    short FFibBack = 0;
    short FFlags = 0;
    byte FFlags2 = 0;
    short FIdent = 0;
    int FKey = 0;
    short FLID = 0;
    short FNext = 0;
    int FReserved3 = 0;
    int FReserved5 = 0;
    int FReserved6 = 0;
    short FUnused = 0;
    
    /**
     * Each value is stored in a signed Java type. Values with the top bit set read as negative,
     * but they keep their bit pattern.
     */
    @Override public void loadFromStream(TElStream Stream) {
        if (Stream == null)
            throw new EElOfficeReadError(733956, "No Stream Available");

        // <wIdent> 16 bits
        FIdent = readUInt16(Stream);

        // <nFib> 16 bits
        FFIB = readUInt16(Stream);

        // <unUsed> 16 bits
        FUnused = readUInt16(Stream);

        // <lid> 16 bits
        FLID = readUInt16(Stream);

        // <pnNext> 16 bits
        FNext = readUInt16(Stream);

        // <fieldFlags> 16 bits
        FFlags = readUInt16(Stream);

        // <nFibBack> 16 bits
        FFibBack = readUInt16(Stream);

        // <lKey> 32 bits
        FKey = readUInt32(Stream);

        // <envr> 8 bits (unsigned)
        FEnvr = readUInt8(Stream);

        // <fieldFlags2> 8 bits
        FFlags2 = readUInt8(Stream);

        // <reserved3> 32 bits
        FReserved3 = readUInt32(Stream);

        // <reserved5> 32 bits
        FReserved5 = readUInt32(Stream);

        // <reserved6> 32 bits
        FReserved6 = readUInt32(Stream);
    }
    
    /**
     * Masking and then casting back to short or byte leaves the bit pattern unchanged, so each
     * field is written exactly as stored.
     */
    @Override public void saveToStream(TElStream Stream) {
        if (Stream == null)
            throw new EElOfficeWriteError(733956, "No Stream Available");

        // <wIdent> 16 bits
        getBytes16(Stream, (short) (FIdent & 0xFFFF));

        // <nFib> 16 bits
        getBytes16(Stream, (short) (FFIB & 0xFFFF));

        // <unUsed> 16 bits
        getBytes16(Stream, (short) (FUnused & 0xFFFF));

        // <lid> 16 bits
        getBytes16(Stream, (short) (FLID & 0xFFFF));

        // <pnNext> 16 bits
        getBytes16(Stream, (short) (FNext & 0xFFFF));

        // <fieldFlags> 16 bits
        getBytes16(Stream, (short) (FFlags & 0xFFFF));

        // <nFibBack> 16 bits
        getBytes16(Stream, (short) (FFibBack & 0xFFFF));

        // <lKey> 32 bits
        getBytes32(Stream, FKey);

        // <envr> 8 bits (unsigned)
        getBytes8(Stream, (byte) (FEnvr & 0xFF));

        // <fieldFlags2> 8 bits
        getBytes8(Stream, (byte) (FFlags2 & 0xFF));

        // <reserved3> 32 bits
        getBytes32(Stream, FReserved3);

        // <reserved5> 32 bits
        getBytes32(Stream, FReserved5);

        // <reserved6> 32 bits
        getBytes32(Stream, FReserved6);
    }
    
    /**
     * These accessors cover only the named fields. The unused and reserved fields stay unchanged
     * unless a stream is loaded.
     */
    public short getFIB() {
        return FFIB;
    }

    public short getFibBack() {
        return FFibBack;
    }

    public short getFlags() {
        return FFlags;
    }

    public byte getFlags2() {
        return FFlags2;
    }

    public short getIdent() {
        return FIdent;
    }

    public int getKey() {
        return FKey;
    }

    public short getLID() {
        return FLID;
    }

    public short getNext() {
        return FNext;
    }

    public void setFIB(short value) {
        FFIB = value;
    }

    public void setFibBack(short value) {
        FFibBack = value;
    }

    public void setFlags(short value) {
        FFlags = value;
    }

    public void setFlags2(byte value) {
        FFlags2 = value;
    }

    public void setIdent(short value) {
        FIdent = value;
    }

    public void setKey(int value) {
        FKey = value;
    }

    public void setLID(short value) {
        FLID = value;
    }

    public void setNext(short value) {
        FNext = value;
    }
    
}
