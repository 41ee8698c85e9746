package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

/**
 * Parameters read when a timestamp validation starts, letting the handler switch individual checks
 * on or off.
 */
public class TElXAdESTimestampValidationStartEventParams extends TObject 
{
    /**
     *  This parameter defines whether the timestamp signature should be verified or not.
     *  
     */
    public boolean ValidateSignature;
    /**
     *  This parameter defines whether the timestamp certificate chain should be validated.
     *  
     */
    public boolean ValidateChain;
    
    /*Entry point to static constructor*/
    static{
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper(){

    }
}
