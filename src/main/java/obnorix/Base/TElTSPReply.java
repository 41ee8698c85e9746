/*
 * Record holding a server result code, failure info and the reply CMS bytes, with deep-copy and
 * initialisation hooks.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElTSPReply extends FpcBaseRecordType
{
    public int ServerResult;
    public int FailureInfo;
    public byte[] ReplyCMS;

    @Override
    public final void fpcDeepCopy(FpcBaseRecordType __source)
    {
        // Copies from this record into the argument. ReplyCMS is shared by reference, not cloned.
        TElTSPReply _Self = (TElTSPReply) __source;
        _Self.ServerResult = ServerResult;
        _Self.FailureInfo = FailureInfo;
        _Self.ReplyCMS = ReplyCMS;
    }

    public final void fpcInitializeRec()
    {
        ReplyCMS = new byte[0];
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }


}
