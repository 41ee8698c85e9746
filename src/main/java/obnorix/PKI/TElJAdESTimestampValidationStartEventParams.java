/*
 * Carries two public flags, one about validating the certificate chain and one about validating
 * the signature, with no logic of its own.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

public class TElJAdESTimestampValidationStartEventParams  extends TObject
{
    public boolean ValidateChain;
    public boolean ValidateSignature;
    
    
    
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    
    
    
    public static void fpc_init_typed_consts_helper() {
    }

}
