/*
 * Reads and writes the 8-byte header that comes before a PowerPoint binary record. The header
 * holds one 16-bit word that packs the version and instance, then a 16-bit type and a 32-bit
 * length. Load and save use the same field order, so a header that is loaded and saved unchanged
 * writes back the same bytes.
 */
package obnorix.Office;

import obnorix.Base.TElStream;

public class TElOfficePowerPointRecordHeader extends TElOfficeBinaryObject {
    short FRecordInstance;
    int FRecordLength;
    short FRecordType;
    byte FRecordVersion;
    
    @Override public void loadFromStream(TElStream Stream) {
        short temp;

        if (Stream == null)
            throw new EElOfficeReadError(733956, "No Stream Available");

        // <recVer> 4 bits
        // <recInstance> 12 bits
        temp = readUInt16(Stream);
        // The low 4 bits are the version and the upper 12 bits are the instance. For example, word
        // 0x0123 gives version 3 and instance 0x012. Masking to 0xFFFF before the unsigned shift
        // stops the sign bit from spreading into the instance.
        FRecordVersion = (byte) (temp & 0xF);
        FRecordInstance = (short) ((temp & 0xFFFF) >>> 4);

        // <recType> 16 bits
        FRecordType = readUInt16(Stream);

        // <recLen> 32 bits
        FRecordLength = readUInt32(Stream);
    }
    
    @Override public void saveToStream(TElStream Stream) {
        short temp;
        
        if (Stream == null)
            throw new EElOfficeWriteError(733956, "No Stream Available");

        // <recVer> 4 bits
        // <recInstance> 12 bits
        temp = (short) ((FRecordVersion & 0xF) | (FRecordInstance << 4));
        // This word reverses the packing done on load. Instance bits above the twelfth are dropped
        // by the short cast.
        getBytes16(Stream, temp);

        // <recType> 16 bits
        getBytes16(Stream, FRecordType);

        // <recLen> 32 bits
        getBytes32(Stream, FRecordLength);
    }
    
    public short getRecordInstance() {
        return FRecordInstance;
    }

    public int getRecordLength() {
        return FRecordLength;
    }

    public short getRecordType() {
        return FRecordType;
    }

    public byte getRecordVersion() {
        return FRecordVersion;
    }

    public void setRecordInstance(short value) {
        FRecordInstance = value;
    }

    public void setRecordLength(int value) {
        FRecordLength = value;
    }

    public void setRecordType(short value) {
        FRecordType = value;
    }

    public void setRecordVersion(byte value) {
        FRecordVersion = value;
    }

}
