/*
 * Record of eight byte-array fields named after RSA private-key parts, with copy and
 * initialisation hooks for the record base type.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElRSADecodedPrivateKey extends FpcBaseRecordType {
    public byte[] N;
    public byte[] E;
    public byte[] D;
    public byte[] P;
    public byte[] Q;
    public byte[] DP;
    public byte[] DQ;
    public byte[] QInv;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    // copies this record's fields into the given record
    @Override
    public final void fpcDeepCopy(FpcBaseRecordType dest) {
        // Only the array references are copied, so source and target share the same arrays; a dest
        // of another record type causes a ClassCastException.
        TElRSADecodedPrivateKey target = (TElRSADecodedPrivateKey) dest;
        target.N = N;
        target.E = E;
        target.D = D;
        target.P = P;
        target.Q = Q;
        target.DP = DP;
        target.DQ = DQ;
        target.QInv = QInv;
    }

    /**
     * Every field becomes an empty array, so readers see length zero rather than null.
     */
    public final void fpcInitializeRec() {
        N = new byte[0];
        E = new byte[0];
        D = new byte[0];
        P = new byte[0];
        Q = new byte[0];
        DP = new byte[0];
        DQ = new byte[0];
        QInv = new byte[0];
    }

}
