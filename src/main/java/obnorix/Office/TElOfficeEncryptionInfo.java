/*
 * Wraps a single version value that is read from and written to a stream. The field is never
 * replaced: loadFromStream and the setter copy into it with fpcDeepCopy. The getter returns a new
 * object filled from the field, not the field itself.
 */
package obnorix.Office;

import obnorix.Base.TElStream;

public class TElOfficeEncryptionInfo extends TElOfficeBinaryObject
{
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    TSBOfficeVersion FEncryptionVersionInfo;
    
    public TElOfficeEncryptionInfo()
    {
    	FEncryptionVersionInfo = new TSBOfficeVersion();
    }
    
    @Override
    public void loadFromStream(TElStream stream)
    {
        if (stream == null)
            throw new EElOfficeReadError(733956, "No Stream Available");
        // readVersion's result is copied into the existing field object rather than replacing the
        // reference.
        readVersion(stream).fpcDeepCopy(FEncryptionVersionInfo);
    }
    
    @Override
    public void saveToStream(TElStream stream)
    {
        if (stream == null)
            throw new EElOfficeWriteError(733956, "No Stream Available");
        writeVersion(stream, FEncryptionVersionInfo);
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    public TSBOfficeVersion getEncryptionVersionInfo()
    {
        TSBOfficeVersion result = new TSBOfficeVersion();
        FEncryptionVersionInfo.fpcDeepCopy(result);
        return result;
    }
    
    public void setEncryptionVersionInfo(TSBOfficeVersion value)
    {
        // A null value fails here, because fpcDeepCopy is called on it.
        value.fpcDeepCopy(FEncryptionVersionInfo);
    }
}
