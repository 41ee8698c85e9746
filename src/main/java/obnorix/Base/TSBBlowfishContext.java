/*
 * Holds Blowfish cipher state: eighteen P-array subkey words in P0 to P17 and four S-boxes of 256
 * words each. fpcDeepCopy and clone both copy the words by value and copy the S-box contents into
 * the destination's own arrays. A copied context can therefore be rekeyed or changed without
 * affecting its source.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TSBBlowfishContext  extends FpcBaseRecordType
{
    /**
     * Each of P0 to P17 is a separate int field, so all eighteen words must be listed one by one
     * in both copy routines when they change.
     */
    public int P0;

    public int P1;

    public int P2;

    public int P3;

    public int P4;

    public int P5;

    public int P6;

    public int P7;

    public int P8;

    public int P9;

    public int P10;

    public int P11;

    public int P12;

    public int P13;

    public int P14;

    public int P15;

    public int P16;

    public int P17;

    /**
     * Each S-box is allocated per instance with 256 entries, one for each byte value. The copy
     * routines fill these arrays in place, so every S-box must keep this length.
     */
    public int[] S0 = new int[256];

    public int[] S1 = new int[256];

    public int[] S2 = new int[256];

    public int[] S3 = new int[256];

    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public void fpcDeepCopy(FpcBaseRecordType _Dest)
    {
        TSBBlowfishContext  Dest;

        Dest = (TSBBlowfishContext )_Dest;
        Dest.P0 = P0;
        Dest.P1 = P1;
        Dest.P2 = P2;
        Dest.P3 = P3;
        Dest.P4 = P4;
        Dest.P5 = P5;
        Dest.P6 = P6;
        Dest.P7 = P7;
        Dest.P8 = P8;
        Dest.P9 = P9;
        Dest.P10 = P10;
        Dest.P11 = P11;
        Dest.P12 = P12;
        Dest.P13 = P13;
        Dest.P14 = P14;
        Dest.P15 = P15;
        Dest.P16 = P16;
        Dest.P17 = P17;
        // The S-box contents are copied element-wise into Dest's existing arrays rather than
        // sharing references, so later writes to one context's S-boxes leave the other unchanged.
        system.fpc_copy_shallow_array(S0, Dest.S0, -1, -1);
        system.fpc_copy_shallow_array(S1, Dest.S1, -1, -1);
        system.fpc_copy_shallow_array(S2, Dest.S2, -1, -1);
        system.fpc_copy_shallow_array(S3, Dest.S3, -1, -1);
    }

    public Object clone()
    {
        // The new instance gets fresh S-box arrays from the field initialisers, and the copies
        // below fill them, giving a context fully separate from this one.
        TSBBlowfishContext  _Dest = new TSBBlowfishContext ();

        _Dest.P0 = P0;
        _Dest.P1 = P1;
        _Dest.P2 = P2;
        _Dest.P3 = P3;
        _Dest.P4 = P4;
        _Dest.P5 = P5;
        _Dest.P6 = P6;
        _Dest.P7 = P7;
        _Dest.P8 = P8;
        _Dest.P9 = P9;
        _Dest.P10 = P10;
        _Dest.P11 = P11;
        _Dest.P12 = P12;
        _Dest.P13 = P13;
        _Dest.P14 = P14;
        _Dest.P15 = P15;
        _Dest.P16 = P16;
        _Dest.P17 = P17;
        system.fpc_copy_shallow_array(S0, _Dest.S0, -1, -1);
        system.fpc_copy_shallow_array(S1, _Dest.S1, -1, -1);
        system.fpc_copy_shallow_array(S2, _Dest.S2, -1, -1);
        system.fpc_copy_shallow_array(S3, _Dest.S3, -1, -1);
        return _Dest;
    }
}
