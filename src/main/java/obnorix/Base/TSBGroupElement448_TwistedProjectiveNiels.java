/*
 * Record combining a nested A-B-C record, N, with a 16-int array, Z, both allocated by the
 * constructor. The copy methods copy N through its own fpcDeepCopy and Z through the runtime array
 * helper, so the copy shares neither N nor Z.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TSBGroupElement448_TwistedProjectiveNiels extends FpcBaseRecordType
{
        public TSBGroupElement448_TwistedNiels N;
        public int[] Z;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    public TSBGroupElement448_TwistedProjectiveNiels()
    {
        N = new TSBGroupElement448_TwistedNiels();
        Z = new int[16];
    }
    @Override
    public final Object clone()
    {
        TSBGroupElement448_TwistedProjectiveNiels _dest = new TSBGroupElement448_TwistedProjectiveNiels();
        this.N.fpcDeepCopy(_dest.N);
        system.fpc_copy_shallow_array(this.Z, _dest.Z, -1, -1);
        return _dest;
    }
    @Override
    public final void fpcDeepCopy(FpcBaseRecordType _dest)
    {
        // The destination's N and Z must both exist, because values are written into them rather
        // than references replaced.
        TSBGroupElement448_TwistedProjectiveNiels dest = (TSBGroupElement448_TwistedProjectiveNiels) _dest;
        this.N.fpcDeepCopy(dest.N);
        system.fpc_copy_shallow_array(this.Z, dest.Z, -1, -1);
    }
}
