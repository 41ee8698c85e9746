/*
 * Holds Base64 coding state: three four-byte arrays (Tail, EOL, OutBuf) plus counters and flags
 * for tail length, line length, end-of-line handling, padding count and alphabet choice. The
 * arrays are created with each instance. fpcDeepCopy and clone both copy array contents into the
 * destination's own arrays instead of sharing references, so a copied context can go on
 * independently of its source.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TSBBase64Context  extends FpcBaseRecordType
{
    /**
     * Each instance gets its own four-byte array here. The copy routines write into these arrays,
     * so they must exist before a copy.
     */
    public byte[] Tail = new byte[4];

    public int TailBytes;

    public int LineWritten;

    public int LineSize;

    public boolean TrailingEol;

    public boolean PutFirstEol;

    public boolean LiberalMode;

    public byte[] EOL = new byte[4];

    public int EOLSize;

    public byte[] OutBuf = new byte[4];

    public int EQUCount;

    public boolean UseUrlAlphabet;

    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public void fpcDeepCopy(FpcBaseRecordType _Dest)
    {
        TSBBase64Context  Dest;

        Dest = (TSBBase64Context )_Dest;
        // Copies the elements into the array that Dest already holds rather than passing the
        // reference, so Dest must be a constructed instance with its arrays in place.
        system.fpc_copy_shallow_array(Tail, Dest.Tail, -1, -1);
        Dest.TailBytes = TailBytes;
        Dest.LineWritten = LineWritten;
        Dest.LineSize = LineSize;
        Dest.TrailingEol = TrailingEol;
        Dest.PutFirstEol = PutFirstEol;
        Dest.LiberalMode = LiberalMode;
        system.fpc_copy_shallow_array(EOL, Dest.EOL, -1, -1);
        Dest.EOLSize = EOLSize;
        system.fpc_copy_shallow_array(OutBuf, Dest.OutBuf, -1, -1);
        Dest.EQUCount = EQUCount;
        Dest.UseUrlAlphabet = UseUrlAlphabet;
    }

    public Object clone()
    {
        // A fresh instance comes with new four-byte arrays from the field initialisers, and the
        // lines below fill them field by field, the same way fpcDeepCopy does.
        TSBBase64Context  _Dest = new TSBBase64Context ();

        system.fpc_copy_shallow_array(Tail, _Dest.Tail, -1, -1);
        _Dest.TailBytes = TailBytes;
        _Dest.LineWritten = LineWritten;
        _Dest.LineSize = LineSize;
        _Dest.TrailingEol = TrailingEol;
        _Dest.PutFirstEol = PutFirstEol;
        _Dest.LiberalMode = LiberalMode;
        system.fpc_copy_shallow_array(EOL, _Dest.EOL, -1, -1);
        _Dest.EOLSize = EOLSize;
        system.fpc_copy_shallow_array(OutBuf, _Dest.OutBuf, -1, -1);
        _Dest.EQUCount = EQUCount;
        _Dest.UseUrlAlphabet = UseUrlAlphabet;
        return _Dest;
    }
}
