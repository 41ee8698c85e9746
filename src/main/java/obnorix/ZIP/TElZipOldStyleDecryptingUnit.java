/*
 * Decrypts an entry's data stream with the old-style ZIP cipher, one block at a time. processBlock
 * first gathers the 12-byte encrypted header across as many blocks as it takes. It then keys FCtx
 * from a password obtained through doPasswordNeeded, decrypts the header and checks its last byte
 * or two against the entry's CRC32, retrying or throwing on a mismatch. Every byte after the
 * header is decrypted with the same context and passed on through doOutputData.
 * initializeProcessing must run before the first block of each entry, because it clears the
 * collected header and the header-read flag.
 */
package obnorix.ZIP;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

class TElZipOldStyleDecryptingUnit extends TElZipProcessingUnit
{
    
    
    
    
    
    /**
     * Key state, reset and keyed from the password on each header attempt, then carried forward to
     * decrypt the data bytes that follow.
     */
    protected TSBZIPEncryptionContext FCtx = new obnorix.ZIP.TSBZIPEncryptionContext();
    protected TSBZipPasswordNeededEvent FOnPasswordNeeded = new obnorix.ZIP.TSBZipPasswordNeededEvent();
    /**
     * When true, any password is accepted without comparing the decrypted header to the entry CRC.
     */
    protected boolean FIgnorePasswordCheck = false;
    protected String FPassword = "";
    /**
     * Set once the 12 header bytes are collected and a password attempt has been made; later
     * blocks go straight to data decryption.
     */
    protected boolean FHeaderRead = false;
    /**
     * Header bytes gathered so far; grows toward 12 across calls when blocks arrive in small
     * pieces.
     */
    protected byte[] FHeaderData = SBUtils.emptyArray();
    /**
     * When true, a failed check is retried with the UTF-8 bytes of the same password before the
     * handler is asked again.
     */
    protected boolean FTryAltPasswordEncoding = false;
    
    public void Destroy()
    {
        byte[][] dataRef = new byte[1][];
        system.fpc_initialize_array_dynarr(dataRef, 0);
        dataRef[0] = FHeaderData;
        SBUtils.releaseArray(dataRef);
        FHeaderData = dataRef[0];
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
        // Runs after the base initialization, so the CRC is already reset when a FIPS-compliant
        // provider manager makes this throw.
        if (FCryptoProviderManager != null && FCryptoProviderManager instanceof obnorix.Base.TElFIPSCompliantCryptoProviderManager)
            throw new obnorix.ZIP.EElZipError(124956, "Old-style encryption is not available in FIPS mode");
        // Clearing both lets the same unit decrypt another entry, whose own header must be
        // collected again.
        FHeaderData = new byte[] { };
        FHeaderRead = false;
    }
    
    /**
     * Picks the password source in order: a non-empty FPassword, then the OnPasswordNeeded
     * handler, else the empty string. The first and last paths set Continue to true, so
     * processBlock makes one attempt and throws on a mismatch; only a handler that leaves Continue
     * false is asked again.
     */
    protected final void doPasswordNeeded(org.freepascal.rtl.TObject Sender, obnorix.Base.TSBString Password, obnorix.Base.TSBBoolean Continue)
    {
        if ((FPassword == null ? 0 : FPassword.length()) > 0)
        {
            obnorix.Base.TSBString.assign(FPassword).fpcDeepCopy(Password);
            obnorix.Base.TSBBoolean.assign(true).fpcDeepCopy(Continue);
        } 
        else
            if (((org.freepascal.rtl.FpcBaseProcVarType)(FOnPasswordNeeded)).method.code != null)
        {
            FOnPasswordNeeded.invoke(this, Sender, Password, Continue);
        } 
        else
        {
            obnorix.Base.TSBString.assign("").fpcDeepCopy(Password);
            obnorix.Base.TSBBoolean.assign(true).fpcDeepCopy(Continue);
        }
    }
    
    /**
     * count is an in/out cell: header bytes taken from this block are subtracted from it, so the
     * caller sees only the number of data bytes decrypted and output.
     */
    public void processBlock(byte[] buffer, int offset, int[] count)
    {
        TSBBoolean cont = new TSBBoolean();
        TSBString pwd = new TSBString();
        byte[] pwdBytes = new byte[0];
        byte[] header = new byte[0];
        boolean doExit = false;
        int delta = 0;
        int headerLen = 0;
        obnorix.Base.TSBBoolean.assign(false).fpcDeepCopy(cont);
        obnorix.Base.TSBString.assign("").fpcDeepCopy(pwd);
        pwdBytes = obnorix.Base.SBUtils.emptyArray();
        if (!FHeaderRead)
        {
            // collect the 12-byte encryption header, possibly over several blocks
            headerLen = ((FHeaderData != null)?(FHeaderData).length:0);
            // Takes only what is still missing, capped by the block. With 5 header bytes held and
            // a 20-byte block, delta is 7, leaving 13 data bytes; with a 3-byte block, all 3 go to
            // the header and nothing is output.
            delta = 12 - headerLen;
            if (count[0] < delta)
                delta = count[0];
            FHeaderData = (byte[])system.fpc_setlength_dynarr_generic(FHeaderData, new byte[headerLen + delta], false, true);
            SBBufferUtils.sbMove(buffer, offset, FHeaderData, headerLen, delta);
            offset = offset + delta;
            count[0] = count[0] - delta;
            if ((FHeaderData != null && (FHeaderData).length == 12))
            {
                // Repeats while the check fails and cont is false; it ends on a match or as soon
                // as cont is true.
                do 
                {
                    doPasswordNeeded(FProcessingEntry, pwd, cont);
                    // The keys are reset before every attempt because an earlier try has already
                    // advanced the context.
                    obnorix.ZIP.SBZipUtils.zipInitializeEncryption(FCtx);
                    pwdBytes = obnorix.Base.SBUtils.bytesOfString(obnorix.Base.TSBString.assign(pwd));
                    obnorix.ZIP.SBZipUtils.zipUpdateKeys(FCtx, pwdBytes, 0, (pwdBytes != null)?(pwdBytes).length:0);
                    byte[][] pwdRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(pwdRef, 0);
                    pwdRef[0] = pwdBytes;
                    obnorix.Base.SBUtils.releaseArray(pwdRef, true);
                    pwdBytes = pwdRef[0];
                    header = (byte[])system.fpc_setlength_dynarr_generic(header, new byte[12], false, true);
                    byte[][] headerRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(headerRef, 0);
                    headerRef[0] = header;
                    // Decrypting the header advances FCtx, and the data bytes that follow must be
                    // decrypted starting from that state.
                    obnorix.ZIP.SBZipUtils.zipDecrypt(FCtx, FHeaderData, 0, 12, headerRef, 0);
                    header = headerRef[0];
                    FHeaderRead = true;
                    // versions below 2.0 check two bytes of the CRC, later ones only the high byte
                    if (!FIgnorePasswordCheck)
                        if ((getProcessingEntry().getVersionToExtract() ^ 0x80000000) < -2147483628)
                    {
                        // For CRC32 0xA1B2C3D4 this two-byte check needs header[11] to be 0xA1 and
                        // header[10] to be 0xB2; the else branch needs only header[11] to be 0xA1.
                        if (((((header[11] & 0xff) << 8) | (header[10] & 0xff)) == (getProcessingEntry().getCRC32() >>> 16)))
                            doExit = true;
                        else
                            doExit = false;
                    } 
                    else
                    {
                        if (((header[11] & 0xff) == (getProcessingEntry().getCRC32() >>> 24)))
                            doExit = true;
                        else
                            doExit = false;
                    } 
                    else
                        doExit = true;
                    // Reached only when the check ran and failed. The same password is tried again
                    // as UTF-8 with freshly reset keys, so on a match the context stays keyed from
                    // those bytes.
                    if (!doExit && FTryAltPasswordEncoding)
                    {
                        pwdBytes = obnorix.Base.SBStrUtils.strToUTF8(obnorix.Base.TSBString.assign(pwd));
                        obnorix.ZIP.SBZipUtils.zipInitializeEncryption(FCtx);
                        obnorix.ZIP.SBZipUtils.zipUpdateKeys(FCtx, pwdBytes, 0, (pwdBytes != null)?(pwdBytes).length:0);
                        byte[][] altPwdRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(altPwdRef, 0);
                        altPwdRef[0] = pwdBytes;
                        obnorix.Base.SBUtils.releaseArray(altPwdRef, true);
                        pwdBytes = altPwdRef[0];
                        header = (byte[])system.fpc_setlength_dynarr_generic(header, new byte[12], false, true);
                        byte[][] altHeaderRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(altHeaderRef, 0);
                        altHeaderRef[0] = header;
                        obnorix.ZIP.SBZipUtils.zipDecrypt(FCtx, FHeaderData, 0, 12, altHeaderRef, 0);
                        header = altHeaderRef[0];
                        // XOR with 0x80000000 turns the signed compare into an unsigned test that
                        // the version is below 20, so 10 takes the two-byte branch and 20 or more
                        // takes the one-byte branch.
                        if ((getProcessingEntry().getVersionToExtract() ^ 0x80000000) < -2147483628)
                        {
                            if (((((header[11] & 0xff) << 8) | (header[10] & 0xff)) == (getProcessingEntry().getCRC32() >>> 16)))
                                doExit = true;
                            else
                                doExit = false;
                        } 
                        else
                        {
                            if (((header[11] & 0xff) == (getProcessingEntry().getCRC32() >>> 24)))
                                doExit = true;
                            else
                                doExit = false;
                        } 
                    } 
                }
                while (!obnorix.Base.TSBBoolean.or(doExit, cont) );
                byte[][] releaseRef = new byte[1][];
                system.fpc_initialize_array_dynarr(releaseRef, 0);
                releaseRef[0] = header;
                obnorix.Base.SBUtils.releaseArray(releaseRef);
                header = releaseRef[0];
                // cont ended the loop without a match, either from the handler or because the
                // password came from FPassword or was empty.
                if (!doExit)
                    throw new obnorix.ZIP.EElZipError(124937, "Invalid password");
            } 
        } 
        // Zero when the whole block was header bytes, in which case nothing is output.
        if (count[0] > 0)
        {
            // header is reused as the output buffer, sized to the remaining data bytes.
            header = (byte[])system.fpc_setlength_dynarr_generic(header, new byte[count[0]], false, true);
            byte[][] outRef = new byte[1][];
            system.fpc_initialize_array_dynarr(outRef, 0);
            outRef[0] = header;
            obnorix.ZIP.SBZipUtils.zipDecrypt(FCtx, buffer, offset, count[0], outRef, 0);
            header = outRef[0];
            doOutputData(header, 0, count[0]);
            byte[][] outReleaseRef = new byte[1][];
            system.fpc_initialize_array_dynarr(outReleaseRef, 0);
            outReleaseRef[0] = header;
            obnorix.Base.SBUtils.releaseArray(outReleaseRef);
            header = outReleaseRef[0];
        } 
    }
    
    public void finalizeProcessing()
    {
        super.finalizeProcessing();
    }
    
    
    
    /**
     * True from the first password attempt until initializeProcessing clears it.
     */
    public boolean getHeaderRead()
    {
        return this.FHeaderRead;
    }
    
    public boolean getIgnorePasswordCheck()
    {
        return this.FIgnorePasswordCheck;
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
    
    public boolean getTryAltPasswordEncoding()
    {
        return this.FTryAltPasswordEncoding;
    }
    
    public void setIgnorePasswordCheck(boolean Value)
    {
        this.FIgnorePasswordCheck = Value;
    }
    
    public void setOnPasswordNeeded(obnorix.ZIP.TSBZipPasswordNeededEvent Value)
    {
        Value.fpcDeepCopy(this.FOnPasswordNeeded);
    }
    
    public void setPassword(String Value)
    {
        this.FPassword = Value;
    }
    
    public void setTryAltPasswordEncoding(boolean Value)
    {
        this.FTryAltPasswordEncoding = Value;
    }
    
    public TElZipOldStyleDecryptingUnit()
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
