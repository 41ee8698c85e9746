/*
 * Record of three 16-int arrays, A, B and C, allocated by the constructor. clone builds and fills
 * a new record, and fpcDeepCopy fills an existing one. Both copy through the runtime array helper,
 * so the copy holds separate arrays. Another record nests this type and copies it through
 * fpcDeepCopy.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TSBGroupElement448_TwistedNiels extends FpcBaseRecordType
{
        public int[] A;
        public int[] B;
        public int[] C;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    public TSBGroupElement448_TwistedNiels() {
        this.A = new int[16];

        this.B = new int[16];

        this.C = new int[16];
    }
    @Override
    public final Object clone()
    {
        TSBGroupElement448_TwistedNiels _dest = new TSBGroupElement448_TwistedNiels();
        system.fpc_copy_shallow_array(this.A, _dest.A, -1, -1);
        system.fpc_copy_shallow_array(this.B, _dest.B, -1, -1);
        system.fpc_copy_shallow_array(this.C, _dest.C, -1, -1);
        return _dest;
    }
    @Override
    public final void fpcDeepCopy(FpcBaseRecordType _dest)
    {
        // The three destination arrays are filled in place and must be non-null.
        TSBGroupElement448_TwistedNiels dest = (TSBGroupElement448_TwistedNiels) _dest;
        system.fpc_copy_shallow_array(this.A, dest.A, -1, -1);
        system.fpc_copy_shallow_array(this.B, dest.B, -1, -1);
        system.fpc_copy_shallow_array(this.C, dest.C, -1, -1);
    }
}
