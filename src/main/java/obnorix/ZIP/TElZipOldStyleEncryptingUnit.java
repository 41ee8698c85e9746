/*
 * Encrypts an entry's data stream with the old-style ZIP cipher. initializeProcessing keys FCtx
 * from FPassword. The first processBlock call then emits a 12-byte encrypted header of random
 * bytes ending in bytes of the entry's CRC32, and every later byte is encrypted with the same
 * advancing context. finalizeProcessing forces the header out for an entry that never received
 * data, so even an empty entry gets one.
 */
package obnorix.ZIP;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

class TElZipOldStyleEncryptingUnit extends TElZipProcessingUnit
{
    
    
    
    
    
    /**
     * Key state set up in initializeProcessing and advanced, in order, by the header and then by
     * every data byte.
     */
    protected TSBZIPEncryptionContext FCtx = new obnorix.ZIP.TSBZIPEncryptionContext();
    protected TSBZipPasswordNeededEvent FOnPasswordNeeded = new obnorix.ZIP.TSBZipPasswordNeededEvent();
    protected String FPassword = "";
    protected boolean FHeaderWritten = false;
    
    public void Destroy()
    {
        String[] passwordRef = new String[1];
        system.fpc_initialize_array_unicodestring(passwordRef, 0);
        passwordRef[0] = FPassword;
        SBUtils.releaseString(passwordRef);
        FPassword = passwordRef[0];
        super.Destroy();
    }
    
    public void initializeProcessing()
    {
        super.initializeProcessing();
        if (FCryptoProviderManager != null && FCryptoProviderManager instanceof obnorix.Base.TElFIPSCompliantCryptoProviderManager)
            throw new obnorix.ZIP.EElZipError(124956, "Old-style encryption is not available in FIPS mode");
        // The keys come from FPassword alone; the password bytes are released as soon as they have
        // been fed in.
        obnorix.ZIP.SBZipUtils.zipInitializeEncryption(FCtx);
        byte[] pwdBytes = obnorix.Base.SBUtils.bytesOfString(FPassword);
        obnorix.ZIP.SBZipUtils.zipUpdateKeys(FCtx, pwdBytes, 0, (pwdBytes != null)?(pwdBytes).length:0);
        byte[][] pwdRef = new byte[1][];
        system.fpc_initialize_array_dynarr(pwdRef, 0);
        pwdRef[0] = pwdBytes;
        obnorix.Base.SBUtils.releaseArray(pwdRef, true);
        pwdBytes = pwdRef[0];
        // Cleared so the next processBlock writes a header for this entry.
        FHeaderWritten = false;
    }
    
    public void processBlock(byte[] buffer, int offset, int[] count)
    {
        byte[] header = new byte[0];
        byte[] buf = new byte[0];
        if (!FHeaderWritten)
        {
            header = (byte[])system.fpc_setlength_dynarr_generic(header, new byte[12], false, true);
            buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[12], false, true);
            // Random bytes fill the header, and only the CRC bytes set below are fixed, so the
            // entry's CRC32 must already be known before the first block is encrypted.
            obnorix.Base.SBRandom.sbRndGenerate(header, 0, 12);
            // the last header bytes carry CRC bytes used for the password check
            if ((getProcessingEntry().getVersionToExtract() ^ 0x80000000) < -2147483628)
            {
                // For CRC32 0xA1B2C3D4 and a version below 20, this stores 0xB2 in header[10] and
                // 0xA1 in header[11], the pair the decrypting side compares; the unsigned version
                // test matches the one used there.
                header[10] = (byte)(getProcessingEntry().getCRC32() >>> 16 & 0xff);
                header[11] = (byte)(getProcessingEntry().getCRC32() >>> 24 & 0xff);
            } 
            else
                header[11] = (byte)(getProcessingEntry().getCRC32() >>> 24 & 0xff);
            byte[][] encryptRef = new byte[1][];
            system.fpc_initialize_array_dynarr(encryptRef, 0);
            encryptRef[0] = buf;
            // Encrypting the header first advances FCtx, so the data bytes are encrypted from the
            // state that follows it, which is what decryption expects.
            obnorix.ZIP.SBZipUtils.zipEncrypt(FCtx, header, 0, 12, encryptRef, 0);
            buf = encryptRef[0];
            doOutputData(buf, 0, 12);
            FHeaderWritten = true;
            byte[][] headerRef = new byte[1][];
            system.fpc_initialize_array_dynarr(headerRef, 0);
            headerRef[0] = header;
            obnorix.Base.SBUtils.releaseArray(headerRef);
            header = headerRef[0];
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = buf;
            obnorix.Base.SBUtils.releaseArray(bufRef);
            buf = bufRef[0];
        } 
        // A zero count, as sent from finalizeProcessing, writes only the header.
        if (count[0] > 0)
        {
            buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[count[0]], false, true);
            byte[][] outRef = new byte[1][];
            system.fpc_initialize_array_dynarr(outRef, 0);
            outRef[0] = buf;
            obnorix.ZIP.SBZipUtils.zipEncrypt(FCtx, buffer, offset, count[0], outRef, 0);
            buf = outRef[0];
            doOutputData(buf, 0, count[0]);
            byte[][] outReleaseRef = new byte[1][];
            system.fpc_initialize_array_dynarr(outReleaseRef, 0);
            outReleaseRef[0] = buf;
            obnorix.Base.SBUtils.releaseArray(outReleaseRef);
            buf = outReleaseRef[0];
        } 
    }
    
    public void finalizeProcessing()
    {
        // An entry with no data never reached processBlock; a zero-length call emits the header so
        // the output still begins with it.
        if (!FHeaderWritten)
        {
            byte[] b = new byte[0];
            processBlock(b, 0, new int[] { 0 });
        } 
        super.finalizeProcessing();
    }
    
    
    
    public obnorix.ZIP.TSBZipPasswordNeededEvent getOnPasswordNeeded()
    {
        TSBZipPasswordNeededEvent _result = new obnorix.ZIP.TSBZipPasswordNeededEvent();
        this.FOnPasswordNeeded.fpcDeepCopy(_result);
        return _result;
    }
    
    public String getPassword()
    {
        return this.FPassword;
    }
    
    public void setOnPasswordNeeded(obnorix.ZIP.TSBZipPasswordNeededEvent Value)
    {
        Value.fpcDeepCopy(this.FOnPasswordNeeded);
    }
    
    public void setPassword(String Value)
    {
        this.FPassword = Value;
    }
    
    public TElZipOldStyleEncryptingUnit()
    {
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
}
