/*
 * Represents NTFS tag type 1: modification, access and creation times stored as three 64-bit
 * file-time values, each with a flag telling whether it was set. Setters convert a Date to file
 * time and set the flag, and getters convert back. loadFromBuffer reads exactly 24 bytes in
 * modify, access, create order and sets all three flags. saveToBuffer writes the same layout,
 * filling any missing time from one that is set.
 */
package obnorix.ZIP;

import java.util.Date;

public class TElZipNTFSTag1 extends TElZipNTFSTag {
    /**
     * These flags only affect saveToBuffer, where a missing time is replaced by a set one.
     */
    protected boolean FModifyTimeAvailable;
    protected boolean FAccessTimeAvailable;
    protected boolean FCreateTimeAvailable;
    /**
     * Raw file-time values, converted to and from Date by SBDateUtils.
     */
    protected long FModifyTime;
    protected long FAccessTime;
    protected long FCreateTime;

    @Override
    public int getBodySize() {
        // Always three 8-byte times, whatever the flags say.
        return 24;
    }

    public final Date getModifyTime() {
        return obnorix.Base.SBDateUtils.fileTimeToDateTime(FModifyTime);
    }

    public final Date getAccessTime() {
        return obnorix.Base.SBDateUtils.fileTimeToDateTime(FAccessTime);
    }

    public final Date getCreateTime() {
        return obnorix.Base.SBDateUtils.fileTimeToDateTime(FCreateTime);
    }

    public final void setModifyTime(Date value) {
        FModifyTime = obnorix.Base.SBDateUtils.dateTimeToFileTime(value);
        FModifyTimeAvailable = true;
    }

    public final void setAccessTime(Date value) {
        FAccessTime = obnorix.Base.SBDateUtils.dateTimeToFileTime(value);
        FAccessTimeAvailable = true;
    }

    public final void setCreateTime(Date value) {
        FCreateTime = obnorix.Base.SBDateUtils.dateTimeToFileTime(value);
        FCreateTimeAvailable = true;
    }

    public TElZipNTFSTag1() {
        super();
        // Matches the type for which createByType creates this class.
        FTagType = 1;
        FModifyTimeAvailable = false;
        FAccessTimeAvailable = false;
        FCreateTimeAvailable = false;
        FModifyTime = 0;
        FAccessTime = 0;
        FCreateTime = 0;
    }

    @Override
    public void assign(TElZipNTFSTag source) {
        obnorix.ZIP.TElZipNTFSTag1 casted;
        // super.assign checks only the base type; this check makes sure the source really has the
        // fields copied below.
        super.assign(source);
        if (!(source instanceof TElZipNTFSTag1)) {
            throw new EElZipError("Invalid type cast");
        }

        casted = (obnorix.ZIP.TElZipNTFSTag1) (source);
        FModifyTimeAvailable = casted.FModifyTimeAvailable;
        FAccessTimeAvailable = casted.FAccessTimeAvailable;
        FCreateTimeAvailable = casted.FCreateTimeAvailable;
        FModifyTime = casted.FModifyTime;
        FAccessTime = casted.FAccessTime;
        FCreateTime = casted.FCreateTime;
    }

    @Override
    public void loadFromBuffer(byte[] buffer, int offset, int size) {
        // Any body length other than 24 is rejected before anything is read.
        if (size != 3 * (8)) {
            throw new EElZipError("Extensions parsing error");
        }

        // Offset advances by 8 after each read, giving the order modify, access, create.
        FModifyTime = obnorix.ZIP.SBZipUtils.bufferToUINT64(buffer, offset);
        offset = offset + 8;
        FAccessTime = obnorix.ZIP.SBZipUtils.bufferToUINT64(buffer, offset);
        offset = offset + 8;
        FCreateTime = obnorix.ZIP.SBZipUtils.bufferToUINT64(buffer, offset);
        FModifyTimeAvailable = true;
        FAccessTimeAvailable = true;
        FCreateTimeAvailable = true;
    }

    @Override
    public boolean saveToBuffer(byte[][] buffer, int offset, int[] size) {
        boolean result;
        int bodySize;
        result = false;
        bodySize = getBodySize();
        // Same capacity rule as the custom tag: on return size[0] is 24, and false means the
        // buffer was too small.
        if (bodySize <= size[0]) {
            result = true;
            // Fill rule traced: with only modify set, modify is written three times; with only
            // create set, create three times; with access and create set, the result is access,
            // access, create.
            if (!FModifyTimeAvailable) {
                if (!FAccessTimeAvailable) {
                    if (!FCreateTimeAvailable) {
                        // With no flag set, the stored values are written as they are, which is 0
                        // unless loaded or assigned.
                        obnorix.ZIP.SBZipUtils.uint64ToBuffer(buffer, offset, FModifyTime);
                        offset = offset + 8;
                        obnorix.ZIP.SBZipUtils.uint64ToBuffer(buffer, offset, FAccessTime);
                        offset = offset + 8;
                        obnorix.ZIP.SBZipUtils.uint64ToBuffer(buffer, offset, FCreateTime);
                    } else {
                        obnorix.ZIP.SBZipUtils.uint64ToBuffer(buffer, offset, FCreateTime);
                        offset = offset + 8;
                        obnorix.ZIP.SBZipUtils.uint64ToBuffer(buffer, offset, FCreateTime);
                        offset = offset + 8;
                        obnorix.ZIP.SBZipUtils.uint64ToBuffer(buffer, offset, FCreateTime);
                    }
                } else {
                    // Access time stands in for the missing modify time.
                    obnorix.ZIP.SBZipUtils.uint64ToBuffer(buffer, offset, FAccessTime);
                    offset = offset + 8;
                    obnorix.ZIP.SBZipUtils.uint64ToBuffer(buffer, offset, FAccessTime);
                    offset = offset + 8;
                    if (!FCreateTimeAvailable) {
                        obnorix.ZIP.SBZipUtils.uint64ToBuffer(buffer, offset, FAccessTime);
                    } else {
                        obnorix.ZIP.SBZipUtils.uint64ToBuffer(buffer, offset, FCreateTime);
                    }
                }
            } else {
                obnorix.ZIP.SBZipUtils.uint64ToBuffer(buffer, offset, FModifyTime);
                offset = offset + 8;
                if (!FAccessTimeAvailable) {
                    // Modify time stands in for the missing access time.
                    obnorix.ZIP.SBZipUtils.uint64ToBuffer(buffer, offset, FModifyTime);
                    offset = offset + 8;
                } else {
                    obnorix.ZIP.SBZipUtils.uint64ToBuffer(buffer, offset, FAccessTime);
                    offset = offset + 8;
                }
                if (!FCreateTimeAvailable) {
                    obnorix.ZIP.SBZipUtils.uint64ToBuffer(buffer, offset, FModifyTime);
                } else {
                    obnorix.ZIP.SBZipUtils.uint64ToBuffer(buffer, offset, FCreateTime);
                }
            }
            // Set to the body size on both paths, so a failed call tells the caller the capacity
            // it needs.
            size[0] = getBodySize();
        } else {
            size[0] = getBodySize();
        }
        return result;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
