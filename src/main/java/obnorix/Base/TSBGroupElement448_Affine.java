/*
 * Record of two coordinates, X and Y, each a 16-int array allocated by the constructor. clone
 * makes a new record, and fpcDeepCopy fills a given one. Both pass each array to the runtime copy
 * helper, so the destination keeps its own arrays.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TSBGroupElement448_Affine extends FpcBaseRecordType
{
		public int[] X;
		public int[] Y;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    public TSBGroupElement448_Affine() {
        this.X = new int[16];

        this.Y = new int[16];
    }
    @Override
    public final Object clone()
    {
        TSBGroupElement448_Affine _dest = new TSBGroupElement448_Affine();
        system.fpc_copy_shallow_array(this.X, _dest.X, -1, -1);
        system.fpc_copy_shallow_array(this.Y, _dest.Y, -1, -1);
        return _dest;
    }
    @Override
    public final void fpcDeepCopy(FpcBaseRecordType _dest)
    {
        // The destination's arrays are written into, not replaced, so they must already exist.
        TSBGroupElement448_Affine dest = (TSBGroupElement448_Affine) _dest;
        system.fpc_copy_shallow_array(this.X, dest.X, -1, -1);
        system.fpc_copy_shallow_array(this.Y, dest.Y, -1, -1);
    }
}
