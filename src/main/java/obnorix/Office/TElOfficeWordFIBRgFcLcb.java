/*
 * Holds the FcLcb table of a Word file information block as an opaque byte blob made of 8-byte
 * entries, each a pair of 32-bit values. Load and save move the blob with a 16-bit count of those
 * entries. changeOffsets works directly on the blob's bytes.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeWordFIBRgFcLcb extends TElOfficeBinaryObject {
    byte[] FBlob = new byte[0];
        
    @Override
    public void Destroy() {
        byte bVal1[][] = new byte[1][];
        system.fpc_initialize_array_dynarr(bVal1, 0);
        bVal1[0] = FBlob;
        SBUtils.releaseArray(bVal1);
        FBlob = bVal1[0];
        super.Destroy();
    }
    
    /**
     * Adds ChangeBy to stored offsets. The word at byte 8 is always adjusted. The scan then starts
     * at 16 and moves in steps of 8, adjusting only positive values and leaving zero and negative
     * ones as they are.
     */
    public final void changeOffsets(int ChangeBy) {
        int i;
        int cnt;
        int FcClx;

        // Blobs shorter than 744 bytes (93 entries) are left untouched.
        if ((FBlob != null) && (FBlob.length >= 744)) {
            // The updated buffer may come back through the array slot, so FBlob is reassigned
            // after each write.
            FcClx = SBOfficeBinaryCore.bufferToInt32(FBlob, 8) + ChangeBy;
            byte val[][] = new byte[1][];
            system.fpc_initialize_array_dynarr(val, 0);
            val[0] = FBlob;
            SBOfficeBinaryCore.int32ToBuffer(val, 8, FcClx);
            FBlob = val[0];
            cnt = (getBlob() != null) ? getBlob().length : 0;

            // all offsets
            i = 16;

            // The loop stops once fewer than 8 bytes remain after i. For a 744-byte blob, the last
            // offset it can visit is 728.
            while ((cnt - 8) > i)
            {

                // positive val @ i
                if (SBOfficeBinaryCore.bufferToInt32(FBlob, i) > 0) {
                    byte val2 [][] = new byte[1][];
                    system.fpc_initialize_array_dynarr(val2, 0);
                    val2[0] = FBlob;
                    SBOfficeBinaryCore.int32ToBuffer(val2, i,
                            SBOfficeBinaryCore.bufferToInt32(FBlob, i) + ChangeBy);
                    FBlob = val2[0];
                }

                // at some positions further entries are skipped
                i += 8;
                // After the step, an offset in this list is jumped over by adding another 8, so it
                // is never adjusted. For example, i becomes 56 after the step and then 64, so
                // offset 56 is skipped. The second list skips 16 bytes instead.
                if ((i == 56) || (i == 112)
                        || (i == 160) || (i == 360)
                        || (i == 392) || (i == 552)
                        || (i == 696) || (i == 864)
                        || (i == 1048) || (i == 1160)) {
                    i += 8;
                } else if ((i == 200) || (i == 272)
                        || (i == 304)) {
                    i += 16;
                }
                // The scan never goes past byte 1312, however long the blob is.
                if ((i >= 1312))
                    break;
            }
        }
    }
    
    @Override public void loadFromStream(TElStream Stream) {
        int cbRGFcLcb;

        if (Stream == null)
            throw new EElOfficeReadError(733956, "No Stream Available");

        // <cbRgFcLcb> 16 bits
        cbRGFcLcb = readUInt16(Stream) & 0xFFFF;

        // <fibRgFcLcb>
        FBlob = (byte[]) system.fpc_setlength_dynarr_generic(FBlob, new byte[cbRGFcLcb << 3], false, true);
        // The byte length is the entry count × 8; for example, 93 entries give 744 bytes. A short
        // read raises an error.
        if (Stream.read(FBlob, 0, (FBlob != null) ? FBlob.length : 0) != ((FBlob != null) ? FBlob.length : 0))
            throw new EElOfficeReadError(733954, "Failed to read value");
    }
    
    @Override public void saveToStream(TElStream Stream) {
        if (Stream == null)
            throw new EElOfficeWriteError(733956, "No Stream Available");

        // <cbRGFcLcb> 16 bits
        getBytes16(Stream, (short) (((FBlob != null) ? FBlob.length : 0) >>> 3));

        // <fibRgFcLcb> bits
        Stream.write(FBlob, 0, (FBlob != null) ? FBlob.length : 0);
    }
    
    public final void setBlob(byte[] data) {
        // The blob is stored through cloneArray. getBlob, by contrast, returns the field itself.
        FBlob = SBBufferUtils.cloneArray(data);
    }

    public byte[] getBlob() {
        return FBlob;
    }
    
}
