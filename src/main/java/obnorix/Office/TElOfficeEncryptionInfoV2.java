/*
 * Reads and writes an encryption record made of a flags word, a header length, a header and a
 * verifier. On load the length word is passed to the header's sized load, so the header knows
 * where it must end. On save the length is not known until the header has been written. A zero
 * placeholder is written first, the header is saved, and the real length is patched in by seeking
 * back. The header and verifier held at Destroy time are freed there.
 */
package obnorix.Office;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeEncryptionInfoV2 extends TElOfficeBinaryObject
{
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    int/*Cardinal*/ FEncryptionHeaderFlags;
    TElOfficeEncryptionHeader FEncryptionHeader;
    TElOfficeEncryptionVerifier FEncryptionVerifier;
    
    public TElOfficeEncryptionInfoV2()
    {
    	FEncryptionHeaderFlags = 0;
    	FEncryptionHeader = new TElOfficeEncryptionHeader();
    	FEncryptionVerifier = new TElOfficeEncryptionVerifier();
    }
    
    @Override
    public void Destroy()
    {Object[] tempObject;
        tempObject = new Object[] { FEncryptionHeader };
        SBUtils.freeAndNil(tempObject);
        FEncryptionHeader = (TElOfficeEncryptionHeader)(tempObject[0]);
        tempObject = new Object[] { FEncryptionVerifier };
        SBUtils.freeAndNil(tempObject);
        FEncryptionVerifier = (TElOfficeEncryptionVerifier)(tempObject[0]);
        super.Destroy();
    }
    
    @Override
    public void loadFromStream(TElStream stream)
    {
        int/*Cardinal*/ R = 0;
        if (stream == null)
            throw new EElOfficeReadError(733956, "No Stream Available");
        FEncryptionHeaderFlags = readUInt32(stream);
        R = readUInt32(stream);
        // R bounds the header: its sized load checks that it ends exactly R bytes later.
        FEncryptionHeader.loadFromStream(stream, R);
        FEncryptionVerifier.loadFromStream(stream);
    }
    
    @Override
    public void saveToStream(TElStream stream)
    {
        long S = 0;
        long E = 0;
        int/*Cardinal*/ L = 0;
        if (stream == null)
            throw new EElOfficeWriteError(733956, "No Stream Available");
        getBytes32(stream, FEncryptionHeaderFlags);
        // This is the placeholder for the header length; S marks the byte right after it.
        getBytes32(stream, 0);
        S = stream.getPosition();
        FEncryptionHeader.saveToStream(stream);
        E = stream.getPosition();        
        // L is the header's byte count; a header of 32 fixed bytes plus a name of N bytes gives L
        // = 32 + N.
        L = ((int)(E - S)) & 0xFFFFFFFF;
        // Seeking to S - 4 overwrites the placeholder; after the 4-byte write the position is S,
        // and adding L returns it to E, the end of the header, so the stream must allow seeking
        // back.
        stream.setPosition(S - 4);
        getBytes32(stream, L);
        stream.setPosition(stream.getPosition() + (L & 0xFFFFFFFFl));
        FEncryptionVerifier.saveToStream(stream);
    }
    
    public static void fpc_init_typed_consts_helper()
    {        
    }
    
    public TElOfficeEncryptionHeader getEncryptionHeader()
    {
        TElOfficeEncryptionHeader result = null;
        result = FEncryptionHeader;
        return result;
    }
    
    public int getEncryptionHeaderFlags()
    {
        int result = 0;
        result = FEncryptionHeaderFlags;
        return result;
    }
    
    public TElOfficeEncryptionVerifier getEncryptionVerifier()
    {
        TElOfficeEncryptionVerifier result = null;
        result = FEncryptionVerifier;
        return result;
    }
    
    /**
     * Replaces the reference; Destroy frees whichever object is held at that time.
     */
    public void setEncryptionHeader(TElOfficeEncryptionHeader value)
    {
        FEncryptionHeader = value;
    }
    
    public void setEncryptionHeaderFlags(int value)
    {
        FEncryptionHeaderFlags = value;
    }
    
    public void setEncryptionVerifier(TElOfficeEncryptionVerifier value)
    {
        FEncryptionVerifier = value;
    }
    
}
