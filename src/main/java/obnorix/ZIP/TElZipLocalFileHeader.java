/*
 * Holds one ZIP local file header: a fixed block, the file name and the extra field. It parses and
 * writes this block, and it owns the collection of extra-field extensions. Reading comes in two
 * stages. load asks for the 26-byte fixed part. dataAvailable then extends the need by the name
 * and extra lengths, and calls bodyLoaded once the spool holds it all. The spool here starts after
 * the 4-byte signature, so every read offset is 4 less than the matching write offset in save.
 * save and getBodySize rebuild FExtraField from FExtensions first, so the extensions, not the
 * stored bytes, are what gets written and measured.
 */
package obnorix.ZIP;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElZipLocalFileHeader extends TElZipEntity 
{
    protected int FVersionToExtract;
    protected int FGeneralBitFlag;
    protected int FCompressionMethod;
    protected int FLastModFileTime;
    protected int FLastModFileDate;
    protected int FCRC32;
    protected int FCompressedSize;
    protected int FOriginalSize;
    protected byte[] FFileName;
    protected byte[] FExtraField;
    protected long FDataOffset;
    protected TElZipDataDescriptor FDataDescriptor;
    protected TElZipEntityExtensions FExtensions;
    /**
     * The spool layout is 0 version, 2 flags, 4 method, 6 time, 8 date, 10 CRC, 14 compressed
     * size, 18 original size, 22 name length, 24 extra length, then the name at 26 and the extra
     * field right after it.
     */
    @Override
	protected void bodyLoaded()
    {
        int fnlen = 0;
        int eflen = 0;
        FVersionToExtract = SBZipUtils.bufferToUINT16(FInputSpool, 0);
        FGeneralBitFlag = SBZipUtils.bufferToUINT16(FInputSpool, 2);
        FCompressionMethod = SBZipUtils.bufferToUINT16(FInputSpool, 4);
        FLastModFileTime = SBZipUtils.bufferToUINT16(FInputSpool, 6);
        FLastModFileDate = SBZipUtils.bufferToUINT16(FInputSpool, 8);
        FCRC32 = SBZipUtils.bufferToUINT32(FInputSpool, 10);
        FCompressedSize = SBZipUtils.bufferToUINT32(FInputSpool, 14);
        FOriginalSize = SBZipUtils.bufferToUINT32(FInputSpool, 18);
        fnlen = SBZipUtils.bufferToUINT16(FInputSpool, 22);
        eflen = SBZipUtils.bufferToUINT16(FInputSpool, 24);
        FFileName = (byte[]) system.fpc_setlength_dynarr_generic(FFileName, new byte[fnlen], false, true);
        SBBufferUtils.sbMove(FInputSpool, 26, FFileName, 0, fnlen);
        FExtraField = (byte[]) system.fpc_setlength_dynarr_generic(FExtraField, new byte[eflen], false, true);
        SBBufferUtils.sbMove(FInputSpool, fnlen + 26, FExtraField, 0, eflen);
        // The extensions are parsed before super.bodyLoaded, so their values exist by the time it
        // runs.
        FExtensions.loadFromBuffer(FExtraField, 0, eflen);
        super.bodyLoaded();
    }

    
    /**
     * Array fields go through cloneArray. If the source has no data descriptor, this header keeps
     * whatever descriptor it already has. The extensions are assigned into the existing
     * collection, so its owner stays this header.
     */
    public void assign(TElZipEntity value)
    {
        super.assign(value);
        if ( value instanceof TElZipLocalFileHeader )
        {
            FVersionToExtract = ((TElZipLocalFileHeader) value).FVersionToExtract;
            FGeneralBitFlag = ((TElZipLocalFileHeader) value).FGeneralBitFlag;
            FCompressionMethod = ((TElZipLocalFileHeader) value).FCompressionMethod;
            FLastModFileTime = ((TElZipLocalFileHeader) value).FLastModFileTime;
            FLastModFileDate = ((TElZipLocalFileHeader) value).FLastModFileDate;
            FCRC32 = ((TElZipLocalFileHeader) value).FCRC32;
            FCompressedSize = ((TElZipLocalFileHeader) value).FCompressedSize;
            FOriginalSize = ((TElZipLocalFileHeader) value).FOriginalSize;
            FFileName = SBBufferUtils.cloneArray(((TElZipLocalFileHeader) value).FFileName);
            FExtraField = SBBufferUtils.cloneArray(((TElZipLocalFileHeader) value).FExtraField);
            FDataOffset = ((TElZipLocalFileHeader) value).FDataOffset;
            if ( ((TElZipLocalFileHeader) value).FDataDescriptor != null )
            {
                if ( FDataDescriptor == null )
                    FDataDescriptor = new TElZipDataDescriptor();
                FDataDescriptor.assign(((TElZipLocalFileHeader) value).FDataDescriptor);
            }
            FExtensions.assign(((TElZipLocalFileHeader) value).getExtensions());
        }
        else
            throw new EElZipError("Invalid type cast");
    }

    
    /**
     * Delegates to the target's assign, so only another local header is accepted.
     */
    public void assignTo(TElZipEntity value)
    {
        if ( value instanceof TElZipLocalFileHeader )
            ((TElZipLocalFileHeader) value).assign(this);
        else
            throw new EElZipError("Invalid type cast");
    }

    
    /**
     * The first stage waits only for the fixed part. dataAvailable uses the value 26 to tell that
     * stage apart.
     */
    public void load(TObject owner)
    {
        super.load(owner);
        FBytesNeeded = 26;
    }

    
    /**
     * Builds and writes the full record in one go: signature, fixed fields, name, extra.
     * Afterwards the spool is emptied.
     */
    public void save(TObject owner)
    {
        int fnlen = 0;
        int eflen = 0;
        // Regenerating the extra field first makes the written extra length match the current
        // extensions.
        FExtraField = FExtensions.save();
        fnlen = (FFileName != null ? FFileName.length : 0);
        eflen = (FExtraField != null ? FExtraField.length : 0);
        // 30 bytes is the 4-byte signature plus the 26-byte fixed part.
        FInputSpool = (byte[]) system.fpc_setlength_dynarr_generic(FInputSpool, new byte[fnlen + eflen + 30], false, true);
        byte[][] __a0 = new byte[1][]; system.fpc_initialize_array_dynarr(__a0, 0);
        __a0[0] = FInputSpool;
        SBZipUtils.uint32ToBuffer(__a0, 0, SBZipUtils.ZIP_SIGNATURE_LOCAL_FILE_HEADER);
        SBZipUtils.uint16ToBuffer(__a0, 4, FVersionToExtract);
        SBZipUtils.uint16ToBuffer(__a0, 6, FGeneralBitFlag);
        SBZipUtils.uint16ToBuffer(__a0, 8, FCompressionMethod);
        SBZipUtils.uint16ToBuffer(__a0, 10, FLastModFileTime);
        SBZipUtils.uint16ToBuffer(__a0, 12, FLastModFileDate);
        SBZipUtils.uint32ToBuffer(__a0, 14, FCRC32);
        SBZipUtils.uint32ToBuffer(__a0, 18, FCompressedSize);
        SBZipUtils.uint32ToBuffer(__a0, 22, FOriginalSize);
        SBZipUtils.uint16ToBuffer(__a0, 26, fnlen);
        SBZipUtils.uint16ToBuffer(__a0, 28, eflen);
        FInputSpool = __a0[0];
        if ( fnlen > 0 )
            SBBufferUtils.sbMove(FFileName, 0, FInputSpool, 30, fnlen);
        if ( eflen > 0 )
            SBBufferUtils.sbMove(FExtraField, 0, FInputSpool, fnlen + 30, eflen);
        doWrite(FInputSpool, 0, (FInputSpool != null ? FInputSpool.length : 0));
        FInputSpool = new byte[0];
    }

    
    /**
     * The check runs only when the spool has exactly what is needed. That happens once at 26
     * bytes, and once more when the variable part has arrived.
     */
    public void dataAvailable()
    {
        super.dataAvailable();
        if ( FBytesNeeded == FDataInSpool )
        {
            if ( FBytesNeeded == 26 )
            {
                int exlen = 0;
                exlen = SBZipUtils.bufferToUINT16(FInputSpool, 24);
                int fnlen = 0;
                fnlen = SBZipUtils.bufferToUINT16(FInputSpool, 22);
                // For example, a name length of 8 and an extra length of 20 raise the need from 26
                // to 54. If both are 0, the need stays 26, and the check below loads the body at
                // once.
                FBytesNeeded += (exlen + fnlen);
            }
            if ( FDataInSpool == FBytesNeeded )
                bodyLoaded();
        }
    }

    
    /**
     * Rebuilding FExtraField is a side effect, and it matches the 30 + name + extra size that save
     * produces.
     */
    public int getBodySize()
    {
        int __fpc_result = 0;
        FExtraField = FExtensions.save();
        __fpc_result = (FFileName != null ? FFileName.length : 0) + 30 + (FExtraField != null ? FExtraField.length : 0);
        return __fpc_result;
    }

    
    /**
     * Reads the data-descriptor bit of the general flags. The setter below flips only that bit and
     * leaves the other flags as they are.
     */
    public final boolean getDataDescriptorUsed()
    {
        boolean __fpc_result = false;
        __fpc_result = (FGeneralBitFlag & SBZipUtils.ZIP_GENERAL_FLAG_DATA_DESCRIPTOR) != 0;
        return __fpc_result;
    }

    
    public final void setDataDescriptorUsed(boolean value)
    {
        if ( !(value) )
            FGeneralBitFlag = FGeneralBitFlag & ~SBZipUtils.ZIP_GENERAL_FLAG_DATA_DESCRIPTOR;
        else
            FGeneralBitFlag = FGeneralBitFlag | SBZipUtils.ZIP_GENERAL_FLAG_DATA_DESCRIPTOR;
    }

    /**
     * A new header starts with empty name and extra arrays, no data descriptor, and an extension
     * collection whose owner is set to this header.
     */
    public TElZipLocalFileHeader()
    {
        super();
        FVersionToExtract = 20;
        FGeneralBitFlag = 0;
        FCompressionMethod = 0;
        FLastModFileTime = 0;
        FLastModFileDate = 0;
        FCRC32 = 0;
        FCompressedSize = 0;
        FOriginalSize = 0;
        FFileName = new byte[0];
        FExtraField = new byte[0];
        FDataOffset = 0L;
        FDataDescriptor = null;
        FExtensions = new TElZipEntityExtensions();
        FExtensions.setOwner(this);
    }

    /**
     * The data descriptor and the extensions are freed through one-element holders so the fields
     * come back cleared. Both byte arrays go through releaseArrays before the base destructor
     * runs.
     */
    public void Destroy()
    {
        Object[] __tmp_use0;
        if ( FDataDescriptor != null )
        {
            __tmp_use0 = new Object[] {FDataDescriptor};
            SBUtils.freeAndNil(__tmp_use0);
            FDataDescriptor = (TElZipDataDescriptor) __tmp_use0[0];
        }
        __tmp_use0 = new Object[] {FExtensions};
        SBUtils.freeAndNil(__tmp_use0);
        FExtensions = (TElZipEntityExtensions) __tmp_use0[0];
        __tmp_use0 = new Object[] {FFileName};
        byte[][] __a0 = new byte[1][]; system.fpc_initialize_array_dynarr(__a0, 0);
        __a0[0] = (byte[]) __tmp_use0[0];
        __tmp_use0 = new Object[] {FExtraField};
        byte[][] __a1 = new byte[1][]; system.fpc_initialize_array_dynarr(__a1, 0);
        __a1[0] = (byte[]) __tmp_use0[0];
        SBUtils.releaseArrays(__a0, __a1);
        FFileName = __a0[0];
        FExtraField = __a1[0];
        super.Destroy();
    }

    public static void fpc_init_typed_consts_helper() {}
    public int getCRC32() {return FCRC32;}
    public int getCompressedSize() {return FCompressedSize;}
    public int getCompressionMethod() {return FCompressionMethod;}
    public TElZipDataDescriptor getDataDescriptor() {return FDataDescriptor;}
    public long getDataOffset() {return FDataOffset;}
    public TElZipEntityExtensions getExtensions() {return FExtensions;}
    public byte[] getExtraField() {return FExtraField;}
    public byte[] getFileName() {return FFileName;}
    public int getGeneralBitFlag() {return FGeneralBitFlag;}
    public int getLastModFileDate() {return FLastModFileDate;}
    public int getLastModFileTime() {return FLastModFileTime;}
    public int getOriginalSize() {return FOriginalSize;}
    public int getVersionToExtract() {return FVersionToExtract;}
    public void setCRC32(int value) {FCRC32 = value;}
    public void setCompressedSize(int value) {FCompressedSize = value;}
    public void setCompressionMethod(int value) {FCompressionMethod = value;}
    public void setDataDescriptor(TElZipDataDescriptor value) {FDataDescriptor = value;}
    public void setDataOffset(long value) {FDataOffset = value;}
    public void setExtraField(byte[] value) {FExtraField = value;}
    public void setFileName(byte[] value) {FFileName = value;}
    public void setGeneralBitFlag(int value) {FGeneralBitFlag = value;}
    public void setLastModFileDate(int value) {FLastModFileDate = value;}
    public void setLastModFileTime(int value) {FLastModFileTime = value;}
    public void setOriginalSize(int value) {FOriginalSize = value;}
    public void setVersionToExtract(int value) {FVersionToExtract = value;}
    static {
        fpc_init_typed_consts_helper();
    }

}
