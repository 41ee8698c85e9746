/*
 * Keeps a running CRC32 of the bytes that subclasses feed through updateCRC32, along with the
 * entry being processed and a crypto provider manager for subclasses to check.
 * initializeProcessing resets the CRC and finalizeProcessing completes it, each before delegating
 * to the base unit, so getCRC32 holds the final value only after finalizeProcessing.
 */
package obnorix.ZIP;

import obnorix.Base.TElCustomCryptoProviderManager;

public class TElZipProcessingUnit extends TElArcProcessingUnit
{
    
    
    
    
    
    
    /**
     * Running value between initialize and finalize; it is complemented only in finalizeCRC32.
     */
    protected int FCRC32;
    protected TElZipArchiveDirectoryEntry FProcessingEntry = null;
    protected TElCustomCryptoProviderManager FCryptoProviderManager = null;
    
    public void Destroy()
    {
        FProcessingEntry = null;
        FCryptoProviderManager = null;
        super.Destroy();
    }
    
    public void initializeProcessing()
    {
        initializeCRC32();
        super.initializeProcessing();
    }
    
    public void finalizeProcessing()
    {
        finalizeCRC32();
        super.finalizeProcessing();
    }
    
    protected void updateCRC32(byte[] buffer, int offset, int count)
    {
        // The running value is passed back in so that blocks chain, which means they must arrive
        // in stream order.
        FCRC32 = obnorix.Base.SBCRC.crc32(buffer, offset, count, FCRC32);
    }
    
    
    
    protected void finalizeCRC32()
    {
        FCRC32 = FCRC32 ^ 0xffffffff;
    }
    
    public int getCRC32()
    {
        return this.FCRC32;
    }
    
    public TElCustomCryptoProviderManager getCryptoProviderManager()
    {
        return this.FCryptoProviderManager;
    }
    
    public TElZipArchiveDirectoryEntry getProcessingEntry()
    {
        return this.FProcessingEntry;
    }
    
    protected void initializeCRC32()
    {
        FCRC32 = 0xffffffff;
    }
    
    public void setCryptoProviderManager(TElCustomCryptoProviderManager Value)
    {
        this.FCryptoProviderManager = Value;
    }
    
    public void setProcessingEntry(TElZipArchiveDirectoryEntry Value)
    {
        this.FProcessingEntry = Value;
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
}
