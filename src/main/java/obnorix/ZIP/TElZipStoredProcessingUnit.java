/*
 * Passes entry data through unchanged, adding each block to the running CRC32 before it is output.
 */
package obnorix.ZIP;

class TElZipStoredProcessingUnit extends TElZipProcessingUnit
{
    
    
    
    
    public TElZipStoredProcessingUnit()
    {
    }
    
    public void initializeProcessing()
    {
        super.initializeProcessing();
    }
    
    public void processBlock(byte[] buffer, int offset, int[] count)
    {
        // The CRC is updated first, so the running value covers exactly the bytes output; count is
        // read but left unchanged.
        updateCRC32(buffer, offset, count[0]);
        doOutputData(buffer, offset, count[0]);
    }
    
    public void finalizeProcessing()
    {
        super.finalizeProcessing();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
}
