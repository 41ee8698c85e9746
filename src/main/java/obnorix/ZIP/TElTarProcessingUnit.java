/*
 * Tar stage of the archive processing pipeline: it passes each block straight to output through
 * doOutputData without changing it. It also records the directory entry currently being processed,
 * which callers set through setProcessingEntry and Destroy clears.
 */
package obnorix.ZIP;

public class TElTarProcessingUnit extends TElArcProcessingUnit
{
    protected TElTarArchiveDirectoryEntry FProcessingEntry;
    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElTarProcessingUnit()
    {
        super();
        FProcessingEntry = null;
    }

    public void Destroy()
    {
        FProcessingEntry = null;
        super.Destroy();
    }

    public void initializeProcessing()
    {
        super.initializeProcessing();
    }

    public void finalizeProcessing()
    {
        super.finalizeProcessing();
    }

    public void processBlock(byte[] Block, int offset, int[] BlockSize)
    {
        // Only BlockSize[0] is read, and the array is not written, so the caller sees the size it
        // passed in.
        doOutputData(Block, offset, BlockSize[0]);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElTarArchiveDirectoryEntry getProcessingEntry()
    {
        return FProcessingEntry;
    }

    public void setProcessingEntry(TElTarArchiveDirectoryEntry Value)
    {
        FProcessingEntry = Value;
    }

}
