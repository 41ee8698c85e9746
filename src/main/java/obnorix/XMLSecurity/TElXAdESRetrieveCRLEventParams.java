package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

import obnorix.Base.TElAbstractCRL;

/**
 * Parameters of an event that hands a CRL back to the XAdES processing.
 */
public class TElXAdESRetrieveCRLEventParams extends TObject 
{
    /**
     *  The retrieved CRL
     *  
     */
    public TElAbstractCRL CRL;
    /**
     *  Controls whether the CRL will be deleted.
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
