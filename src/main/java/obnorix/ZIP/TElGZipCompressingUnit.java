/*
 * Compresses blocks with zlib and passes each compressed piece to doOutputData, while keeping a
 * CRC-32 of the uncompressed bytes. The order is initializeProcessing, then processBlock for each
 * block, then finalizeProcessing. finalizeProcessing flushes zlib and completes the CRC. getCRC32
 * gives the finished checksum only after finalizeProcessing; before that it returns the running,
 * not yet inverted, value.
 */
package obnorix.ZIP;

import org.freepascal.rtl.system;

import obnorix.Base.SBCRC;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TZlibContext;

public class TElGZipCompressingUnit extends TElArcProcessingUnit {
    protected int FCRC32;
    protected TZlibContext FZLibCtx = new TZlibContext();
    protected int FCompressionLevel;
    protected boolean FDeflate64;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Folds the block into the running CRC, which starts at all ones.
     */
    protected void updateCRC32(byte[] Buffer, int offset, int Size) {
        FCRC32 = SBCRC.crc32(Buffer, offset, Size, FCRC32);
    }// procedure updateCRC32;
    protected void initializeCRC32() {
        FCRC32 = 0xFFFFFFFF;
    }// procedure initializeCRC32;
    protected void finalizeCRC32() {
        // Inverts the register, the standard final step of CRC-32.
        FCRC32 = FCRC32 ^ 0xFFFFFFFF;
    }// procedure finalizeCRC32;
    public int getCRC32() {
        return FCRC32;
    }// function getCRC32
    /**
     * Resets the CRC before each run. It sets up zlib with window argument 15, or 16 when
     * FDeflate64 is set.
     */
    @Override public void initializeProcessing() {
        initializeCRC32();
        super.initializeProcessing();          
        if (! FDeflate64) {
            SBZlib.initializeCompressionEx(FZLibCtx, FCompressionLevel, 15);
        } else {
            SBZlib.initializeCompressionEx(FZLibCtx, FCompressionLevel, 16);
        }
    }// procedure initializeProcessing;
    @Override public void processBlock(byte[] Data, int offset, int [] Size) {
        byte [] BufArg = null;
        int BufSize = 0;
        byte[] Buffer = new byte[0];
        Buffer = new byte[0];
        // An empty block emits nothing and leaves the CRC unchanged.
        if (Size[0] > 0) {
            // The CRC is taken from offset, over the same bytes that are compressed.
            updateCRC32(Data, offset, Size[0]);
            // Output space is the input size plus a fixed margin; a 1,000-byte block gets 34,280
            // bytes.
            BufSize = Size[0] + 33280 ;
            Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer, new byte[BufSize], false, true);
            byte [][] BufRef = new byte[1][];
            BufRef[0] = Buffer;
            int [] BufSizeRef = {BufSize};
            // A block at offset 0 is passed to zlib as is, without copying.
            if (offset <= 0) {
                SBZlib.compressEx(FZLibCtx, Data, Size[0], BufRef, BufSizeRef, false);
            } else {
                // compress a copy of the block that starts at offset
                byte [] AData = SBStrUtils.copy(Data, offset, Size[0]);
                SBZlib.compressEx(FZLibCtx, AData, Size[0], BufRef, BufSizeRef, false);
                byte [][] ADataRef = new byte[1][];
                ADataRef[0] = AData;
                SBUtils.releaseArray(ADataRef);
            }
            // After the call, BufSizeRef holds the number of compressed bytes actually produced,
            // which may be zero.
            BufArg = BufRef[0];
            BufSize = BufSizeRef[0];
            doOutputData(BufArg, 0, BufSize);
            byte [][] BufArgRef = new byte[1][];
            BufArgRef[0] = BufArg;
            SBUtils.releaseArray(BufArgRef);
        }
    }// procedure processBlock;
    /**
     * Flushes zlib's remaining output into a 65536-byte buffer and emits it. The CRC is finalized
     * only after that flush.
     */
    @Override public void finalizeProcessing() {
        byte [] BufArg = null;
        int BufSize = 0;
        byte[] Buffer = new byte[0];
        BufSize = 65536;
        Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer, new byte[BufSize], false, true);
        byte [][] BufRef = new byte[1][];
        BufRef[0] = Buffer;
        int [] BufSizeRef = {BufSize};
        SBZlib.finalizeCompressionEx(FZLibCtx, BufRef, BufSizeRef);
        BufArg = BufRef[0];
        BufSize = BufSizeRef[0];
        doOutputData(BufArg, 0, BufSize);
        byte [][] BufArgRef = new byte[1][];
        BufArgRef[0] = BufArg;
        SBUtils.releaseArray(BufArgRef);
        finalizeCRC32();
        super.finalizeProcessing();          
    }// procedure finalizeProcessing;
    /**
     * Defaults to level 6 with deflate64 off; this class has no setter for FDeflate64.
     */
    public TElGZipCompressingUnit() {
        FCompressionLevel = 6;
        FDeflate64 = false;
    }// constructor Create
    public int getCompressionLevel() {
        return FCompressionLevel;
    }// function getCompressionLevel
    /**
     * Takes effect at the next initializeProcessing, when zlib is set up.
     */
    public void setCompressionLevel(int RHS) {
        FCompressionLevel = RHS;
    }// procedure setCompressionLevel
public static void fpc_init_typed_consts_helper()
{
 }
}
