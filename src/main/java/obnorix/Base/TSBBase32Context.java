/*
 * Holds Base32 coding state: a tail byte buffer, its size and an alphabet flag. fpcInitializeRec
 * starts Tail as an empty array, and fpcDeepCopy copies each field.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBBase32Context  extends FpcBaseRecordType
{
    public byte[] Tail;

    public int TailSize;

    public boolean UseExtAlphabet;

    public static void fpc_init_typed_consts_helper()
    {
    }

    public void fpcInitializeRec()
    {
        Tail = new byte[0];
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public void fpcDeepCopy(FpcBaseRecordType _Dest)
    {
        TSBBase32Context  Dest;

        Dest = (TSBBase32Context )_Dest;
        // Tail is assigned by reference, so source and destination share one buffer after the
        // copy.
        Dest.Tail = Tail;
        Dest.TailSize = TailSize;
        Dest.UseExtAlphabet = UseExtAlphabet;
    }
}
