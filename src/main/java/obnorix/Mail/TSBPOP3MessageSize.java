/*
 * Record pairing a message index with its size, the size as a long.
 */
package obnorix.Mail;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBPOP3MessageSize extends FpcBaseRecordType {
    public int Index;
    public long Size;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Copies Index and Size from this record into the argument, which is the destination despite
     * being named source.
     */
    @Override
    public final void fpcDeepCopy(FpcBaseRecordType source) {
        TSBPOP3MessageSize target;
        target = (TSBPOP3MessageSize) source;
        target.Index = Index;
        target.Size = Size;
    }
}
