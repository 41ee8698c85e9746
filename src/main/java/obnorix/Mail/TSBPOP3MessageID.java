/*
 * Record pairing a message index with its ID string.
 */
package obnorix.Mail;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBPOP3MessageID extends FpcBaseRecordType {
    public int Index;
    public String ID;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * The argument is the destination: Index and ID are copied from this record into source.
     */
    @Override
    public final void fpcDeepCopy(FpcBaseRecordType source) {
        TSBPOP3MessageID target;
        target = (TSBPOP3MessageID) source;
        target.Index = Index;
        target.ID = ID;
    }

    /**
     * Sets ID to an empty string instead of null; Index is left unchanged.
     */
    public final void fpcInitializeRec() {
        ID = "";
    }
}
