package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

import obnorix.Base.TElOCSPResponse;

/**
 * Parameters of an event that hands an OCSP response back to the XAdES processing.
 */
public class TElXAdESRetrieveOCSPResponseEventParams extends TObject 
{
    /**
     *  The retrieved OCSPResponse
     *  
     */
    public TElOCSPResponse OCSPResponse;
    /**
     *  Controls whether the OCSPResponse will be deleted.
     *  
     */
    public boolean ReleaseObj;
    
    /*Entry point to static constructor*/
    static{
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper(){

    }
}
