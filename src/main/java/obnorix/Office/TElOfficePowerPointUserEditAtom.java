/*
 * Reads and writes the PowerPoint user edit atom as a fixed sequence of little fields. There are
 * 28 bytes of required fields, followed by an optional 32-bit reference. Length-aware overloads
 * decide whether that last field takes part, and the single-argument overrides pick defaults for
 * them.
 */
package obnorix.Office;

import obnorix.Base.TElStream;

public class TElOfficePowerPointUserEditAtom extends TElOfficeBinaryObject {
    int FDocPersistIdRef;
    int FEncryptSessionPersistIdRef;
    int FLastSlideIdRef;
    short FLastView;
    byte FMajorVersion;
    byte FMinorVersion;
    int FOffsetLastEdit;
    int FOffsetPersistDirectory;
    int FPersistIdSeed;
    short FUnused;
    short FVersion;
    
    @Override public void loadFromStream(TElStream Stream) {
        // Passing 28 means only the required fields are read. The optional reference keeps
        // whatever value it had before.
        loadFromStream(Stream, 28);
    }

    /**
     * DataLength is the record's stated size. At most 32 bytes are ever consumed, so a caller with
     * a longer record must skip the remaining bytes itself. The order of the reads must match
     * saveToStream exactly.
     */
    public final void loadFromStream(TElStream Stream, int DataLength) {
        if (Stream == null)
            throw new EElOfficeReadError(733956, "No Stream Available");

        // DataLength is treated as unsigned
        if (Integer.compareUnsigned(DataLength, 28) < 0)
            throw new EElOfficeReadError(733976, "Invalid record size");

        // <lastSlideIdRef> 32 bits
        FLastSlideIdRef = readUInt32(Stream);

        // <version> 16 bits
        FVersion = readUInt16(Stream);

        // <minorVersion> 8 bits
        FMinorVersion = readUInt8(Stream);

        //<majorVersion> 8 bits
        FMajorVersion = readUInt8(Stream);

        // <offsetLastEdit> 32 bits
        FOffsetLastEdit = readUInt32(Stream);

        // <offsetPersistDirectory> 32 bits
        FOffsetPersistDirectory = readUInt32(Stream);

        //<docPersistIdRef> 32 bits
        FDocPersistIdRef = readUInt32(Stream);

        // <persistIdSeed> 32 bits
        FPersistIdSeed = readUInt32(Stream);

        // <lastView> 16 bits
        FLastView = readUInt16(Stream);

        // <unused> 16 bits
        FUnused = readUInt16(Stream);

        // The optional field is read only when the record is at least 32 bytes long (28 + 4).
        // Because the comparison is unsigned, a negative DataLength counts as a huge size and
        // passes both checks.
        if (Integer.compareUnsigned(DataLength, 32) >= 0) {
            // <encryptSessionPersistIdRef> 32 bits
            FEncryptSessionPersistIdRef = readUInt32(Stream);
        }
    }
    
    @Override public void saveToStream(TElStream Stream) {
        // The default writes the optional reference as well, so the output is 32 bytes, even
        // though the default load reads only 28.
        saveToStream(Stream, true);
    }

    public final void saveToStream(TElStream Stream, boolean SaveEncryptSessionPersistRef) {
        if (Stream == null)
            throw new EElOfficeWriteError(733956, "No Stream Available");

        // <lastSlideIdRef> 32 bits
        getBytes32(Stream, FLastSlideIdRef);

        // <version> 16 bits
        getBytes16(Stream, FVersion);

        // <minorVersion> 8 bits
        getBytes8(Stream, FMinorVersion);

        //<majorVersion> 8 bits
        getBytes8(Stream, FMajorVersion);

        // <offsetLastEdit> 32 bits
        getBytes32(Stream, FOffsetLastEdit);

        // <offsetPersistDirectory> 32 bits
        getBytes32(Stream, FOffsetPersistDirectory);

        // <docPersistIdRef> 32 bits
        getBytes32(Stream, FDocPersistIdRef);

        // <persistIdSeed> 32 bits
        getBytes32(Stream, FPersistIdSeed);

        // <lastView> 16 bits
        getBytes16(Stream, FLastView);

        // <unused> 16 bits
        getBytes16(Stream, FUnused);

        // Pass false to produce a 28-byte atom that has no trailing reference.
        if (SaveEncryptSessionPersistRef) {
            // <encryptSessionPersistIdRef> 32 bits
            getBytes32(Stream, FEncryptSessionPersistIdRef);
        }
    }
    
    public int getDocPersistIdRef() {
        return FDocPersistIdRef;
    }

    public int getEncryptSessionPersistIdRef() {
        return FEncryptSessionPersistIdRef;
    }

    public int getLastSlideIdRef() {
        return FLastSlideIdRef;
    }

    public short getLastView() {
        return FLastView;
    }

    public byte getMajorVersion() {
        return FMajorVersion;
    }

    public byte getMinorVersion() {
        return FMinorVersion;
    }

    public int getOffsetLastEdit() {
        return FOffsetLastEdit;
    }

    public int getOffsetPersistDirectory() {
        return FOffsetPersistDirectory;
    }

    public int getPersistIdSeed() {
        return FPersistIdSeed;
    }

    public short getVersion() {
        return FVersion;
    }

    public void setDocPersistIdRef(int value) {
        FDocPersistIdRef = value;
    }

    public void setEncryptSessionPersistIdRef(int value) {
        FEncryptSessionPersistIdRef = value;
    }

    public void setLastSlideIdRef(int value) {
        FLastSlideIdRef = value;
    }

    public void setLastView(short value) {
        FLastView = value;
    }

    public void setMajorVersion(byte value) {
        FMajorVersion = value;
    }

    public void setMinorVersion(byte value) {
        FMinorVersion = value;
    }

    public void setOffsetLastEdit(int value) {
        FOffsetLastEdit = value;
    }

    public void setOffsetPersistDirectory(int value) {
        FOffsetPersistDirectory = value;
    }

    public void setPersistIdSeed(int value) {
        FPersistIdSeed = value;
    }

    public void setVersion(short value) {
        FVersion = value;
    }

}
