/*
 * A package-private record of two int fields, Power and AddEnd, with a deep copy that transfers
 * both fields into another instance of the same type.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class TSBScalarMultVarTimeControl448 extends FpcBaseRecordType {

    public int Power;
    public int AddEnd;

    public TSBScalarMultVarTimeControl448() {
    }

    public static void fpc_init_typed_consts_helper() {
    }

    // copies this record into the given one
    @Override
    public final void fpcDeepCopy(FpcBaseRecordType aDest) {
        // The cast throws ClassCastException if aDest is a different record type.
        TSBScalarMultVarTimeControl448 dest = (obnorix.Base.TSBScalarMultVarTimeControl448) aDest;
        dest.Power = this.Power;
        dest.AddEnd = this.AddEnd;
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
