/*
 * Record of four byte arrays, DSSP, DSSQ, DSSG and DSSY, which stay null until fpcInitializeRec
 * sets each one to an empty array.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElDSSParams extends FpcBaseRecordType {
    public byte[] DSSP;
    public byte[] DSSQ;
    public byte[] DSSG;
    public byte[] DSSY;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
        
    }
    
    @Override
    public final void fpcDeepCopy(FpcBaseRecordType asrc) {
        TElDSSParams src = (TElDSSParams) asrc;
        // Values are copied from this record into the argument, and both records then share the
        // same array objects instead of copies.
        src.DSSP = DSSP;
        src.DSSQ = DSSQ;
        src.DSSG = DSSG;
        src.DSSY = DSSY;
    }
    
    public final void fpcInitializeRec() {
        DSSP = new byte[0];
        DSSQ = new byte[0];
        DSSG = new byte[0];
        DSSY = new byte[0];
    }
}
