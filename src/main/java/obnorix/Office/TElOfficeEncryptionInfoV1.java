/*
 * Holds three fixed-size values of an encryption record: a salt, an encrypted verifier and an
 * encrypted verifier hash. loadFromStream sizes each array to 16 bytes and reads them in that
 * order, failing if any read returns fewer than 16 bytes. saveToStream writes them back in the
 * same order at whatever length they currently have. The getters return the stored arrays
 * themselves, so changing one changes what is saved.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeEncryptionInfoV1 extends TElOfficeBinaryObject
{
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Each field must be 16 bytes long for a saved record to load back, because loading always
     * reads exactly 16 bytes per field.
     */
    byte[] FSalt;
    byte[] FEncryptedVerifier;
    byte[] FEncryptedVerifierHash;
    
    public TElOfficeEncryptionInfoV1()
    {
    	FSalt = new byte [] {};
    	FEncryptedVerifier = new byte [] {};
    	FEncryptedVerifierHash = new byte [] {};
    }
    
    @Override
    public void Destroy()
    {byte[][] tempArray;
        tempArray = new byte[][] { FSalt };
        SBUtils.releaseArray(tempArray);
        FSalt = tempArray[0];
        tempArray = new byte[][] { FEncryptedVerifier };
        SBUtils.releaseArray(tempArray);
        FEncryptedVerifier = tempArray[0];
        tempArray = new byte[][] { FEncryptedVerifierHash };
        SBUtils.releaseArray(tempArray);
        FEncryptedVerifierHash = tempArray[0];
        super.Destroy();
    }
    
    @Override
    public void loadFromStream(TElStream stream)
    {
        if (stream == null)
            throw new EElOfficeReadError(733956, "No Stream Available");
        // A short read, such as a stream holding only 10 of the 16 bytes, raises
        // EElOfficeReadError after the field has already been resized.
        if (stream.read(FSalt = (byte[])system.fpc_setlength_dynarr_generic(FSalt, new byte[16], false, true), 0, 16) != 16)
            throw new EElOfficeReadError(733954, "Failed to read value");
        if (stream.read(FEncryptedVerifier = (byte[])system.fpc_setlength_dynarr_generic(FEncryptedVerifier, new byte[16], 
            false, true), 0, 16) != 16)
            throw new EElOfficeReadError(733954, "Failed to read value");
        if (stream.read(FEncryptedVerifierHash = (byte[])system.fpc_setlength_dynarr_generic(FEncryptedVerifierHash, new byte[16], 
            false, true), 0, 16) != 16)
            throw new EElOfficeReadError(733954, "Failed to read value");
    }
    
    @Override
    public void saveToStream(TElStream stream)
    {
        if (stream == null)
            throw new EElOfficeWriteError(733956, "No Stream Available");
        // A null array writes zero bytes here, which shifts every later field on reload.
        stream.write(FSalt, 0, (FSalt != null) ? FSalt.length : 0);
        stream.write(FEncryptedVerifier, 0, (FEncryptedVerifier != null) ? FEncryptedVerifier.length : 0);
        stream.write(FEncryptedVerifierHash, 0, (FEncryptedVerifierHash != null) ? FEncryptedVerifierHash.length : 0);
    }
    
    /**
     * The setters do not check length, so the 16-byte rule on the fields is up to the caller.
     */
    public final void setSalt(byte[] value)
    {
        FSalt = SBBufferUtils.cloneArray(value);
    }
    
    public final void setEncryptedVerifier(byte[] value)
    {
        FEncryptedVerifier = SBBufferUtils.cloneArray(value);
    }
    
    public final void setEncryptedVerifierHash(byte[] value)
    {
        FEncryptedVerifierHash = SBBufferUtils.cloneArray(value);
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    public byte[] getEncryptedVerifier()
    {
    	byte [] result = new byte[] {};
        result = FEncryptedVerifier;
        return result;
    }
    
    public byte[] getEncryptedVerifierHash()
    {
    	byte [] result = new byte[] {};
        result = FEncryptedVerifierHash;
        return result;
    }
    
    public byte[] getSalt()
    {
    	byte[] result = new byte[] {};
        result = FSalt;
        return result;
    }
    
}
