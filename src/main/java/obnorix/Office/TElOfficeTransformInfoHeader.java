/*
 * Serializes a transform info header: a size word, a 32-bit type, two Unicode strings and three
 * version structures. Load reads the stored size and discards it. Save writes a zero placeholder
 * first and patches it once the transform ID has been written, so the stream must support seeking.
 * The version fields are fixed objects: values are copied into them and out of them, never shared.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeTransformInfoHeader extends TElOfficeBinaryObject {
    TSBOfficeVersion FWriterVersion = new TSBOfficeVersion();
    TSBOfficeVersion FUpdaterVersion = new TSBOfficeVersion();
    TSBOfficeVersion FReaderVersion = new TSBOfficeVersion();
    String FTransformID = "";
    String FTransformName = "";
    int FTransformType = 0;

    @Override
    public void Destroy() {
        // Each string goes to releaseString through a one-element array, and the field then takes
        // whatever the call left in that slot.
        String sVal1[] = new String[1];
        system.fpc_initialize_array_unicodestring(sVal1, 0);
        sVal1[0] = FTransformID;
        SBUtils.releaseString(sVal1);
        FTransformID = sVal1[0];
        String sVal2[] = new String[1];
        system.fpc_initialize_array_unicodestring(sVal2, 0);
        sVal2[0] = FTransformName;
        SBUtils.releaseString(sVal2);
        FTransformName = sVal2[0];
        super.Destroy();
    }
    
    /**
     * The size read first is not checked against the bytes that follow.
     */
    @Override public void loadFromStream(TElStream Stream) {
        if (Stream == null)
            throw new EElOfficeReadError(733956, "No Stream Available");

        // <size> 32 bits
        readUInt32(Stream);

        // <transformType> 32 bits
        FTransformType = readUInt32(Stream);

        // <transformID> var bits
        FTransformID = readUnicodeString(Stream);

        // <transformName> var bits
        FTransformName = readUnicodeString(Stream);

        // <readerVersion> bits
        readVersion(Stream).fpcDeepCopy(FReaderVersion);

        // <updaterVersion> bits
        readVersion(Stream).fpcDeepCopy(FUpdaterVersion);

        // <writerVersion> bits
        readVersion(Stream).fpcDeepCopy(FWriterVersion);
    }

    @Override public void saveToStream(TElStream Stream) {
        long Pos;
        long Size;

        if (Stream == null)
            throw new EElOfficeWriteError(733956, "No Stream Available");
    
        // Pos marks the start of the size field so its value can be patched later.
        Pos = Stream.getPosition();

        // <size> 32 bits
        getBytes32(Stream, 0);

        // <transformType> 32 bits
        getBytes32(Stream, FTransformType);

        // <transformID> var bits
        writeUnicodeString(Stream, FTransformID);

        // The size counts the bytes from the start of the size field up to the end of the
        // transform ID, but not the name or versions. For example, if Pos is 100 and the stream is
        // at 176 after the ID, 76 is written.
        Size = Stream.getPosition();
        Stream.setPosition(Pos);

        getBytes32(Stream, (int)(Size - Pos));

        // The stream returns to the end of the ID, so the name is written after it rather than
        // over it.
        Stream.setPosition(Size);

        // <transformName> var bits
        writeUnicodeString(Stream, FTransformName);

        // <readerVersion> bits
        writeVersion(Stream, FReaderVersion);

        // <updaterVersion> bits
        writeVersion(Stream, FUpdaterVersion);

        // <writerVersion> bits
        writeVersion(Stream, FWriterVersion);
    }
    
    /**
     * Each version getter returns a new object that fpcDeepCopy fills from the field. The field
     * object itself is never handed out.
     */
    public TSBOfficeVersion getReaderVersion() {
        TSBOfficeVersion Result = new TSBOfficeVersion();
        FReaderVersion.fpcDeepCopy(Result);
        return Result;
    }

    public String getTransformID() {
        return FTransformID;
    }

    public String getTransformName() {
        return FTransformName;
    }

    public int getTransformType() {
        return FTransformType;
    }

    public TSBOfficeVersion getUpdaterVersion() {
        TSBOfficeVersion Result = new TSBOfficeVersion();
        FUpdaterVersion.fpcDeepCopy(Result);
        return Result;
    }

    public TSBOfficeVersion getWriterVersion() {
        TSBOfficeVersion Result = new TSBOfficeVersion();
        FWriterVersion.fpcDeepCopy(Result);
        return Result;
    }

    /**
     * Each version setter copies the argument into the existing field object. The field keeps its
     * own reference and does not point at the caller's object.
     */
    public void setReaderVersion(TSBOfficeVersion value) {
        value.fpcDeepCopy(FReaderVersion);
    }

    public void setTransformID(String value) {
        FTransformID = value;
    }

    public void setTransformName(String value) {
        FTransformName = value;
    }

    public void setTransformType(int value) {
        FTransformType = value;
    }

    public void setUpdaterVersion(TSBOfficeVersion value) {
        value.fpcDeepCopy(FUpdaterVersion);
    }

    public void setWriterVersion(TSBOfficeVersion value) {
        value.fpcDeepCopy(FWriterVersion);
    }

}
