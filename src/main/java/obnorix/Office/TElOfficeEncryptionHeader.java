/*
 * Holds the fields of an encryption header and converts them to and from a binary stream. The
 * layout is eight 32-bit words, 32 bytes in all, followed by a provider name. In order these are
 * the flags, a size-extra word that must be 0, the algorithm and hash algorithm ids as signed
 * values, the key size, the provider type, a word ignored on read and written as 0, and a reserved
 * word that must be 0. The one-argument load always reads the name. The sized load reads the name
 * only when bytes remain within the given size.
 */
package obnorix.Office;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeEncryptionHeader extends TElOfficeBinaryObject
{
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    int /*Cardinal*/ FFlags;
    int /*Cardinal*/ FAlgID;
    int /*Cardinal*/ FAlgIDHash;
    int /*Cardinal*/ FKeySize;
    int /*Cardinal*/ FProviderType;
    String FCSPName;
    
    public TElOfficeEncryptionHeader()
    {
    	FFlags = 0;
    	FAlgID = 0;
    	FAlgIDHash = 0;
    	FKeySize = 0;
    	FProviderType = 0;
    	FCSPName = "";
    }
    
    @Override
    public void Destroy()
    {String[] tempString;
        tempString = new String[] { FCSPName };
        SBUtils.releaseString(tempString);
        FCSPName = tempString[0];
        super.Destroy();
    }
    
    @Override
    public void loadFromStream(TElStream stream)
    {
        int/*Cardinal*/ R = 0;
        if (stream == null)
            throw new EElOfficeReadError(733956, "No Stream Available");
        FFlags = readUInt32(stream);
        R = readUInt32(stream);
        if (R != 0)
            throw new EElOfficeReadError(733963, "Invalid EncryptionHeader size extra value");
        FAlgID = readInt32(stream);
        FAlgIDHash = readInt32(stream);
        FKeySize = readUInt32(stream);
        FProviderType = readUInt32(stream);
        // This word is read and discarded; saveToStream writes 0 in its place.
        readUInt32(stream);
        R = readUInt32(stream);
        if (R != 0)
            throw new EElOfficeReadError(733957, "Invalid reserved value");
        FCSPName = readUnicodeStringPtr(stream);
    }
    
    public final void loadFromStream(TElStream stream, int/*Cardinal*/ size)
    {
        int/*Cardinal*/ R = 0;
        long S = 0;
        if (stream == null)
            throw new EElOfficeReadError(733956, "No Stream Available");
        // S is the expected end position; size is widened as unsigned, so an int of -1 counts as
        // 4294967295 rather than a negative length.
        S = (size & 0xFFFFFFFFl) + stream.getPosition();
        FFlags = readUInt32(stream);
        R = readUInt32(stream);
        if (R != 0)
            throw new EElOfficeReadError(733963, "Invalid EncryptionHeader size extra value");
        FAlgID = readInt32(stream);
        FAlgIDHash = readInt32(stream);
        FKeySize = readUInt32(stream);
        FProviderType = readUInt32(stream);
        readUInt32(stream);
        R = readUInt32(stream);
        if (R != 0)
            throw new EElOfficeReadError(733957, "Invalid reserved value");
        // With size 32 the fixed words end exactly at S and the name is set empty; with a larger
        // size the name must end exactly at S, else EElOfficeReadError is raised.
        if (stream.getPosition() != S)
        {
            FCSPName = readUnicodeStringPtr(stream);
            if (stream.getPosition() != S)
                throw new EElOfficeReadError(733964, "Invalid EncryptionHeader length");
        }
        
        else
            FCSPName = "";
    }
    
    @Override
    public void saveToStream(TElStream stream)
    {
        if (stream == null)
            throw new EElOfficeWriteError(733956, "No Stream Available");
        getBytes32(stream, FFlags);
        getBytes32(stream, 0);
        writeInt32(stream, FAlgID);
        writeInt32(stream, FAlgIDHash);
        getBytes32(stream, FKeySize);
        getBytes32(stream, FProviderType);
        getBytes32(stream, 0);
        getBytes32(stream, 0);
        // The name is always written through writeUnicodeStringPtr, whatever its length.
        writeUnicodeStringPtr(stream, getCSPName());
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    public int getAlgID()
    {
        int result = 0;
        result = FAlgID;
        return result;
    }
    
    public int getAlgIDHash()
    {
        int result = 0;
        result = FAlgIDHash;
        return result;
    }
    
    public String getCSPName()
    {String result = "";
        result = FCSPName;
        return result;
    }
    
    public int getFlags()
    {
        int result = 0;
        result = FFlags;
        return result;
    }
    
    public int getKeySize()
    {
        int result = 0;
        result = FKeySize;
        return result;
    }
    
    public int getProviderType()
    {
        int result = 0;
        result = FProviderType;
        return result;
    }
    
    public void setAlgID(int value)
    {
        FAlgID = value;
    }
    
    public void setAlgIDHash(int value)
    {
        FAlgIDHash = value;
    }
    
    public void setCSPName(String value)
    {
        FCSPName = value;
    }
    
    public void setFlags(int value)
    {
        FFlags = value;
    }
    
    public void setKeySize(int value)
    {
        FKeySize = value;
    }
    
    public void setProviderType(int value)
    {
        FProviderType = value;
    }
}
