/*
 * Holds Base36 coding state: tail bytes, a string result, a TLInt result and a liberal-mode flag.
 * fpcInitializeRec gives an empty Tail and an empty EncodeRes but does not touch DecodeRes.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBBase36Context  extends FpcBaseRecordType
{
    public byte[] Tail;

    public String EncodeRes;

    public TLInt DecodeRes;

    public boolean LiberalMode;

    public static void fpc_init_typed_consts_helper()
    {
    }

    public void fpcInitializeRec()
    {
        Tail = new byte[0];
        EncodeRes = "";
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public void fpcDeepCopy(FpcBaseRecordType _Dest)
    {
        TSBBase36Context  Dest;

        Dest = (TSBBase36Context )_Dest;
        // Tail and DecodeRes are copied as references, so the destination shares the same byte
        // array and the same TLInt object.
        Dest.Tail = Tail;
        Dest.EncodeRes = EncodeRes;
        Dest.DecodeRes = DecodeRes;
        Dest.LiberalMode = LiberalMode;
    }
}
