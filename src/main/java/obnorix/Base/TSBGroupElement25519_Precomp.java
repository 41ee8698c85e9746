/*
 * Record of three field elements, YplusX, YminusX and xy2d, allocated by the constructor so none
 * starts null. clone builds a fresh record and fills it, and fpcDeepCopy fills an existing one.
 * Both copy values through each element's own fpcDeepCopy.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBGroupElement25519_Precomp extends FpcBaseRecordType
{
        public TSBFieldElement25519 YplusX;
        public TSBFieldElement25519 YminusX;
        public TSBFieldElement25519 xy2d;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    public TSBGroupElement25519_Precomp() {
        this.YplusX = new TSBFieldElement25519();

        this.YminusX = new TSBFieldElement25519();

        this.xy2d = new TSBFieldElement25519();
    }
    @Override
    public final Object clone()
    {
        TSBGroupElement25519_Precomp _dest = new TSBGroupElement25519_Precomp();
        this.YplusX.fpcDeepCopy(_dest.YplusX);
        this.YminusX.fpcDeepCopy(_dest.YminusX);
        this.xy2d.fpcDeepCopy(_dest.xy2d);
        return _dest;
    }
    @Override
    public final void fpcDeepCopy(FpcBaseRecordType _dest)
    {
        // The destination keeps its own element objects; only their ten values are overwritten.
        TSBGroupElement25519_Precomp dest = (TSBGroupElement25519_Precomp) _dest;
        this.YplusX.fpcDeepCopy(dest.YplusX);
        this.YminusX.fpcDeepCopy(dest.YminusX);
        this.xy2d.fpcDeepCopy(dest.xy2d);
    }
}
