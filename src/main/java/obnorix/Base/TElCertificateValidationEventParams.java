/*
 * Carries the data of a certificate validation event: whether to continue, a reason code and the
 * validity result.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElCertificateValidationEventParams extends org.freepascal.rtl.TObject
{
    public boolean DoContinue;
    public int Reason;
    public TSBCertificateValidity Validity;


    public static void fpc_init_typed_consts_helper(){}


    static
    {
        fpc_init_typed_consts_helper();
    }
}
