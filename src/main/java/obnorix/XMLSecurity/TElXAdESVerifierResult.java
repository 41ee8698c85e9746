package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

/**
 * The result of a XAdES verification, made of a validity value and a Reasons integer.
 */
public class TElXAdESVerifierResult extends TObject 
{
    /**
     *  The signature validity. See the TSBXAdESValidity enumeration description for more details.
     *  
     */
    public TSBXAdESValidity Validity;
    /**
     *  The signature validation reasons.
     *  
     */
    public int Reasons;
    
    /*Entry point to static constructor*/
    static{
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper(){

    }
}
