/*
 * Holds a size and a flag as a copyable record; fpcDeepCopy writes both fields into another
 * instance.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final public class TElPublicKeyAsyncResult extends FpcBaseRecordType {
    public int OutSize;
    public boolean Value;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public final void fpcDeepCopy(FpcBaseRecordType _dst) {
        // A destination of any other record type makes this cast throw.
        TElPublicKeyAsyncResult dst = (TElPublicKeyAsyncResult) _dst;
        dst.OutSize = OutSize;
        dst.Value = Value;
    }
}
