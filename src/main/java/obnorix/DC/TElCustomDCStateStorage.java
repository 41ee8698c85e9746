/*
 * Defines a storage contract for pre-signed data streams keyed by a string ID: a stream is
 * created, closed under an ID, and later opened or deleted by that ID, or discarded without being
 * closed. All five methods here throw EElDCStateStorageError with code 131137, so a working
 * storage has to override each one it uses.
 */
package obnorix.DC;

import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public class TElCustomDCStateStorage extends TSBBaseObject
{
    @Override
    public void Destroy() 
    {
        super.Destroy();
    }
    
public TElStream createStreamForPreSignedData()
    {
        throw new EElDCStateStorageError(131137, "Feature is not implemented");
    }

public void closePreSignedStream(TElStream stream, String ID)
    {
        throw new EElDCStateStorageError(131137, "Feature is not implemented");
    }

public void discardPreSignedStream(TElStream stream)
    {
        throw new EElDCStateStorageError(131137, "Feature is not implemented");
    }

public TElStream openPreSignedStream(String ID)
    {
        throw new EElDCStateStorageError(131137, "Feature is not implemented");
    }

public void deletePreSignedStream(String ID)
    {
        throw new EElDCStateStorageError(131137, "Feature is not implemented");
    }
    
public static void fpc_init_typed_consts_helper(){} 
static {fpc_init_typed_consts_helper();}
};
