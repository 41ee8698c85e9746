package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

import obnorix.Base.TElX509Certificate;

/**
 * Parameters of an event that hands a certificate back to the XAdES processing.
 */
public class TElXAdESRetrieveCertificateEventParams extends TObject 
{
    /**
     *  The retrieved Certificate
     *  
     */
    public TElX509Certificate Certificate;
    /**
     *  Controls whether the Certificate will be deleted.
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
