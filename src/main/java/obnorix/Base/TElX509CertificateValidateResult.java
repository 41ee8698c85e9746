/*
 * Holds a validity verdict and a reason code as two public fields, with no behavior of its own.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElX509CertificateValidateResult extends TObject
{
    public int Reason;
    public TSBCertificateValidity Validity;

    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }
}
