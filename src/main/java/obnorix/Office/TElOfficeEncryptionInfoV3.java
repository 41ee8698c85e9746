/*
 * Reads and writes an encryption record of a flags word, a header and a trailing Unicode string,
 * in that order, and saveToStream mirrors loadFromStream. No header length is stored, so the
 * header is read with its one-argument load, which always reads its provider name. The header held
 * at Destroy time is freed there along with the string.
 */
package obnorix.Office;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeEncryptionInfoV3 extends TElOfficeBinaryObject
{
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    int/*Cardinal*/ FEncryptionHeaderFlags;
    TElOfficeEncryptionHeader FEncryptionHeader;
    String FEncryptionInfo;
    
    public TElOfficeEncryptionInfoV3()
    {
    	FEncryptionHeaderFlags = 0;
    	FEncryptionHeader = new TElOfficeEncryptionHeader();
    	FEncryptionInfo = "";
    }
    
    @Override
    public void Destroy()
    {Object[] tempObject;String[] tempString;
        tempObject = new Object[] { FEncryptionHeader };
        SBUtils.freeAndNil(tempObject);
        FEncryptionHeader = (TElOfficeEncryptionHeader)(tempObject[0]);
        tempString = new String[] { FEncryptionInfo };
        SBUtils.releaseString(tempString);
        FEncryptionInfo = tempString[0];
        super.Destroy();
    }
    
    @Override
    public void loadFromStream(TElStream stream)
    {
        if (stream == null)
            throw new EElOfficeReadError(733956, "No Stream Available");
        FEncryptionHeaderFlags = readUInt32(stream);
        // No size is known, so the header reads its name unconditionally and the string starts
        // right after it.
        FEncryptionHeader.loadFromStream(stream);
        FEncryptionInfo = readUnicodeString(stream);
    }
    
    @Override
    public void saveToStream(TElStream stream)
    {
        if (stream == null)
            throw new EElOfficeWriteError(733956, "No Stream Available");
        getBytes32(stream, FEncryptionHeaderFlags);
        FEncryptionHeader.saveToStream(stream);
        writeUnicodeString(stream, FEncryptionInfo);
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
    
    public String getEncryptionInfo()
    {
    	String result = "";
        result = FEncryptionInfo;
        return result;
    }
    
    /**
     * Replaces the reference; the object held at Destroy time is the one freed.
     */
    public void setEncryptionHeader(TElOfficeEncryptionHeader value)
    {
        FEncryptionHeader = value;
    }
    
    public void setEncryptionHeaderFlags(int value)
    {
        FEncryptionHeaderFlags = value;
    }
    
    public void setEncryptionInfo(String value)
    {
        FEncryptionInfo = value;
    }
    
}
