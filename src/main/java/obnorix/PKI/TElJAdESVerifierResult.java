/*
 * Carries a validity value and an int Reasons field as public fields that callers read and set
 * directly.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

public class TElJAdESVerifierResult  extends TObject
{
    public TSBJAdESValidity Validity;
    
    public int Reasons;
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    
    
    
    public static void fpc_init_typed_consts_helper() {
    }

}
