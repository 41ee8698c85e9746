/*
 * Holds a verification outcome, which defaults to pkvrSuccess, plus a size and a flag; fpcDeepCopy
 * copies all three fields into another instance.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final public class TElPublicKeyAsyncVerificationResult extends FpcBaseRecordType {
    public TSBPublicKeyVerificationResult VerificationResult = TSBPublicKeyVerificationResult.pkvrSuccess;
    public int OutSize;
    public boolean Value;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public final void fpcDeepCopy(FpcBaseRecordType _dst) {
        // A destination of any other record type makes this cast throw ClassCastException.
        TElPublicKeyAsyncVerificationResult dst = (TElPublicKeyAsyncVerificationResult) _dst;
        dst.OutSize = OutSize;
        dst.VerificationResult = VerificationResult;
        dst.Value = Value;
    }
}
