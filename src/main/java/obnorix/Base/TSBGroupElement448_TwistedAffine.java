/*
 * Record of two coordinates, X and Y, each a 16-int array allocated by the constructor. clone
 * creates and fills a new record, and fpcDeepCopy fills an existing one. Both copy through the
 * runtime array helper, leaving the destination with its own array objects.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TSBGroupElement448_TwistedAffine extends FpcBaseRecordType
{
        public int[] X;
        public int[] Y;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    public TSBGroupElement448_TwistedAffine() {
        this.X = new int[16];

        this.Y = new int[16];
    }
    @Override
    public final Object clone()
    {
        TSBGroupElement448_TwistedAffine _dest = new TSBGroupElement448_TwistedAffine();
        system.fpc_copy_shallow_array(this.X, _dest.X, -1, -1);
        system.fpc_copy_shallow_array(this.Y, _dest.Y, -1, -1);
        return _dest;
    }
    @Override
    public final void fpcDeepCopy(FpcBaseRecordType _dest)
    {
        // The destination's X and Y arrays are filled in place and must already exist.
        TSBGroupElement448_TwistedAffine dest = (TSBGroupElement448_TwistedAffine) _dest;
        system.fpc_copy_shallow_array(this.X, dest.X, -1, -1);
        system.fpc_copy_shallow_array(this.Y, dest.Y, -1, -1);
    }
}
