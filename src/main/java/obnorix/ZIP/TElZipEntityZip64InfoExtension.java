/*
 * Works out which ZIP64 extended-information values an entry's extra field holds, and reads and
 * writes them. The header that owns this extension (reached through getOwner().getOwner()) decides
 * which values are present. The four get…Available checks look at that header and return true only
 * when the header's own field holds its all-ones sentinel. getBodySize, loadFromBuffer and
 * saveToBuffer all use these checks, so they agree on layout and order: original size, compressed
 * size, local header offset, disk start. FRWAllFields overrides the checks with a fixed 28-byte
 * layout.
 */
package obnorix.ZIP;

import org.freepascal.rtl.system;

public class TElZipEntityZip64InfoExtension extends TElZipEntityExtension 
{
    protected long FOriginalSize;
    protected long FCompressedSize;
    protected long FRelativeHeaderOffset;
    protected int FDiskStart;
    /**
     * When true, getBodySize reports 28 and saveToBuffer writes all four values whatever the owner
     * says. The constructor and loadFromBuffer only ever set it to false.
     */
    protected boolean FRWAllFields;
    /**
     * Adds 8 bytes for each flagged 64-bit value and 4 for the disk start. For example, a central
     * header with only its original size and local header offset at the sentinel gives 8 + 8 = 16,
     * and all four flagged gives 8 + 8 + 8 + 4 = 28.
     */
    @Override
	public int getBodySize()
    {
        int __fpc_result = 0;
        if ( !(FRWAllFields) )
        {
            if ( getOriginalSizeAvailable() )
                __fpc_result = 8;
            if ( getCompressedSizeAvailable() )
                __fpc_result += 8;
            if ( getRelativeHeaderOffsetAvailable() )
                __fpc_result += 8;
            if ( getDiskStartAvailable() )
                __fpc_result += 4;
        }
        else
            __fpc_result = 28;
        return __fpc_result;
    }

    
    /**
     * True only when the grand-owner is a local or central header whose original size reads -1,
     * the all-ones 32-bit value. Any other owner type gives false.
     */
    public final boolean getOriginalSizeAvailable()
    {
        boolean __fpc_result = false;
        __fpc_result = false;
        if ( getOwner().getOwner() instanceof TElZipLocalFileHeader )
            __fpc_result = ((TElZipLocalFileHeader) getOwner().getOwner()).getOriginalSize() == -1;
        else
        if ( getOwner().getOwner() instanceof TElZipCentralFileHeader )
            __fpc_result = ((TElZipCentralFileHeader) getOwner().getOwner()).getOriginalSize() == -1;
        return __fpc_result;
    }

    
    public final boolean getCompressedSizeAvailable()
    {
        boolean __fpc_result = false;
        __fpc_result = false;
        if ( getOwner().getOwner() instanceof TElZipLocalFileHeader )
            __fpc_result = ((TElZipLocalFileHeader) getOwner().getOwner()).getCompressedSize() == -1;
        else
        if ( getOwner().getOwner() instanceof TElZipCentralFileHeader )
            __fpc_result = ((TElZipCentralFileHeader) getOwner().getOwner()).getCompressedSize() == -1;
        return __fpc_result;
    }

    
    /**
     * Only a central header has a local header offset, so under a local header this is always
     * false.
     */
    public final boolean getRelativeHeaderOffsetAvailable()
    {
        boolean __fpc_result = false;
        __fpc_result = false;
        if ( getOwner().getOwner() instanceof TElZipCentralFileHeader )
            __fpc_result = ((TElZipCentralFileHeader) getOwner().getOwner()).getLocalHeaderOffset() == -1;
        return __fpc_result;
    }

    
    /**
     * The sentinel here is 65535, the all-ones value of the 16-bit disk number field, not -1.
     */
    public final boolean getDiskStartAvailable()
    {
        boolean __fpc_result = false;
        __fpc_result = false;
        if ( getOwner().getOwner() instanceof TElZipCentralFileHeader )
            __fpc_result = ((TElZipCentralFileHeader) getOwner().getOwner()).getDiskNumberStart() == 65535;
        return __fpc_result;
    }

    
    /**
     * super.assign runs first, so when the type check fails the base part has already been copied
     * before the exception. FRWAllFields is not copied.
     */
    public void assign(TElZipEntityExtension value)
    {
        super.assign(value);
        if ( value instanceof TElZipEntityZip64InfoExtension )
        {
            FOriginalSize = ((TElZipEntityZip64InfoExtension) value).getOriginalSize();
            FCompressedSize = ((TElZipEntityZip64InfoExtension) value).getCompressedSize();
            FRelativeHeaderOffset = ((TElZipEntityZip64InfoExtension) value).getRelativeHeaderOffset();
            FDiskStart = ((TElZipEntityZip64InfoExtension) value).getDiskStart();
        }
        else
            throw new EElZipError("Invalid type cast");
    }

    
    /**
     * limit is the body length counted from offset. A 28-byte body is read at fixed positions. Any
     * other length is read field by field, and each step checks that the next slot still fits
     * inside limit.
     */
    public void loadFromBuffer(byte[] buffer, int offset, int limit)
    {
        int i = 0;
        long v = 0L;
        if ( limit != 28 )
        {
            FRWAllFields = false;
            i = offset;
            if ( i - offset + 8 <= limit )
            {
                v = SBZipUtils.bufferToUINT64(buffer, i);
                long __tmp_Switch0 = 0L;
                if ( getOriginalSizeAvailable() )
                {
                    FOriginalSize = v;
                    i += 8;
                }
                else
                {
                    // A slot whose value the header does not flag is consumed, without being
                    // stored, only when it equals the header's own 32-bit value read as unsigned.
                    // For example, a header size of 1000 with 1000 in the slot skips 8 bytes.
                    // Otherwise i stays put, and the same 8 bytes are tried as the next field.
                    if ( getOwner().getOwner() instanceof TElZipLocalFileHeader )
                        __tmp_Switch0 = ((TElZipLocalFileHeader) getOwner().getOwner()).getOriginalSize() & 4294967295L;
                    else
                    if ( getOwner().getOwner() instanceof TElZipCentralFileHeader )
                        __tmp_Switch0 = ((TElZipCentralFileHeader) getOwner().getOwner()).getOriginalSize() & 4294967295L;
                    if ( v == __tmp_Switch0 )
                        i += 8;
                }
            }
            if ( i - offset + 8 <= limit )
            {
                v = SBZipUtils.bufferToUINT64(buffer, i);
                long __tmp_Switch1 = 0L;
                if ( getCompressedSizeAvailable() )
                {
                    FCompressedSize = v;
                    i += 8;
                }
                else
                {
                    if ( getOwner().getOwner() instanceof TElZipLocalFileHeader )
                        __tmp_Switch1 = ((TElZipLocalFileHeader) getOwner().getOwner()).getCompressedSize() & 4294967295L;
                    else
                    if ( getOwner().getOwner() instanceof TElZipCentralFileHeader )
                        __tmp_Switch1 = ((TElZipCentralFileHeader) getOwner().getOwner()).getCompressedSize() & 4294967295L;
                    if ( v == __tmp_Switch1 )
                        i += 8;
                }
            }
            if ( i - offset + 8 <= limit )
            {
                v = SBZipUtils.bufferToUINT64(buffer, i);
                long __tmp_Switch2 = 0L;
                if ( getRelativeHeaderOffsetAvailable() )
                {
                    FRelativeHeaderOffset = v;
                    i += 8;
                }
                else
                {
                    // Under a local header the compare value stays 0, so a zero slot is stepped
                    // over.
                    if ( getOwner().getOwner() instanceof TElZipCentralFileHeader )
                        __tmp_Switch2 = ((TElZipCentralFileHeader) getOwner().getOwner()).getLocalHeaderOffset() & 4294967295L;
                    if ( v == __tmp_Switch2 )
                        i += 8;
                }
            }
            if ( i - offset + 4 <= limit )
            {
                // The disk start is the last value, so i is not advanced. It is stored only when
                // the owner flags it.
                v = SBZipUtils.bufferToUINT32(buffer, i) & 4294967295L;
                int __tmp_Switch3 = 0;
                if ( getDiskStartAvailable() )
                    FDiskStart = (int)v;
                else
                if ( getOwner().getOwner() instanceof TElZipCentralFileHeader )
                    __tmp_Switch3 = ((TElZipCentralFileHeader) getOwner().getOwner()).getDiskNumberStart();
            }
        }
        else
        {
            // The exact 28-byte body ignores the owner's sentinels and fills every field from
            // offsets 0, 8, 16 and 24.
            FOriginalSize = SBZipUtils.bufferToUINT64(buffer, offset);
            FCompressedSize = SBZipUtils.bufferToUINT64(buffer, offset + 8);
            FRelativeHeaderOffset = SBZipUtils.bufferToUINT64(buffer, offset + 16);
            FDiskStart = SBZipUtils.bufferToUINT32(buffer, offset + 24);
        }
    }

    
    /**
     * buffer[0] is the target array. ssize[0] holds the free space on entry and the body size on
     * return. The result is true when the body was written, and false when it does not fit.
     */
    public boolean saveToBuffer(byte[][] buffer, int offset, int[] ssize)
    {
        boolean __fpc_result = false;
        int dbsz = 0;
        byte[][] __a0 = new byte[1][]; system.fpc_initialize_array_dynarr(__a0, 0);
        byte[][] __a1 = new byte[1][]; system.fpc_initialize_array_dynarr(__a1, 0);
        byte[][] __a2 = new byte[1][]; system.fpc_initialize_array_dynarr(__a2, 0);
        byte[][] __a3 = new byte[1][]; system.fpc_initialize_array_dynarr(__a3, 0);
        dbsz = getBodySize();
        // The space check comes before any write, so a too-small buffer is never partly filled.
        if ( ssize[0] >= dbsz )
        {
            if ( FRWAllFields || getOriginalSizeAvailable() )
            {
                // uint64ToBuffer takes a one-element holder. Copying the holder back keeps
                // buffer[0] on whatever array the helper leaves in it.
                __a0[0] = buffer[0];
                SBZipUtils.uint64ToBuffer(__a0, offset, FOriginalSize);
                buffer[0] = __a0[0];
                offset += 8;
            }
            if ( FRWAllFields || getCompressedSizeAvailable() )
            {
                __a1[0] = buffer[0];
                SBZipUtils.uint64ToBuffer(__a1, offset, FCompressedSize);
                buffer[0] = __a1[0];
                offset += 8;
            }
            if ( FRWAllFields || getRelativeHeaderOffsetAvailable() )
            {
                __a2[0] = buffer[0];
                SBZipUtils.uint64ToBuffer(__a2, offset, FRelativeHeaderOffset);
                buffer[0] = __a2[0];
                offset += 8;
            }
            if ( FRWAllFields || getDiskStartAvailable() )
            {
                __a3[0] = buffer[0];
                SBZipUtils.uint32ToBuffer(__a3, offset, FDiskStart);
                buffer[0] = __a3[0];
            }
            ssize[0] = dbsz;
            __fpc_result = true;
        }
        else
        {
            // Nothing is written. The caller gets the required size and can retry with more space.
            ssize[0] = dbsz;
            __fpc_result = false;
        }
        return __fpc_result;
    }

    /**
     * All values start at zero and FRWAllFields is false, so sizes and the layout come from the
     * owner's sentinels.
     */
    public TElZipEntityZip64InfoExtension()
    {
        super();
        FOriginalSize = 0L;
        FCompressedSize = 0L;
        FRelativeHeaderOffset = 0L;
        FDiskStart = 0;
        FExtensionType = 1;
        FRWAllFields = false;
    }

    public long getCompressedSize() {return FCompressedSize;}
    public int getDiskStart() {return FDiskStart;}
    public long getOriginalSize() {return FOriginalSize;}
    public long getRelativeHeaderOffset() {return FRelativeHeaderOffset;}
    public void setCompressedSize(long value) {FCompressedSize = value;}
    public void setDiskStart(int value) {FDiskStart = value;}
    public void setOriginalSize(long value) {FOriginalSize = value;}
    public void setRelativeHeaderOffset(long value) {FRelativeHeaderOffset = value;}
    public static void fpc_init_typed_consts_helper() {}
    static {
        fpc_init_typed_consts_helper();
    }

}
