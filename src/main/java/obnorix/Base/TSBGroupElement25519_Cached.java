/*
 * Record of four field elements, YplusX, YminusX, Z and T2d, each allocated by the constructor so
 * no slot starts null. clone builds a fresh record and fills it, and fpcDeepCopy fills an existing
 * one. Both copy element by element, so the copy gets values rather than shared element objects.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBGroupElement25519_Cached extends FpcBaseRecordType
{
    public TSBFieldElement25519 YplusX;
    public TSBFieldElement25519 YminusX;
    public TSBFieldElement25519 Z;
    public TSBFieldElement25519 T2d;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    public TSBGroupElement25519_Cached() {
        this.YplusX = new TSBFieldElement25519();

        this.YminusX = new TSBFieldElement25519();

        this.Z = new TSBFieldElement25519();

        this.T2d = new TSBFieldElement25519();
    }
    @Override
    public final Object clone()
    {
        TSBGroupElement25519_Cached _dest = new TSBGroupElement25519_Cached();
        this.YplusX.fpcDeepCopy(_dest.YplusX);
        this.YminusX.fpcDeepCopy(_dest.YminusX);
        this.Z.fpcDeepCopy(_dest.Z);
        this.T2d.fpcDeepCopy(_dest.T2d);
        return _dest;
    }
    @Override
    public final void fpcDeepCopy(FpcBaseRecordType _dest)
    {
        // The destination's four elements must already exist, because values are copied into them;
        // a null slot there throws NullPointerException.
        TSBGroupElement25519_Cached dest = (TSBGroupElement25519_Cached) _dest;
        this.YplusX.fpcDeepCopy(dest.YplusX);
        this.YminusX.fpcDeepCopy(dest.YminusX);
        this.Z.fpcDeepCopy(dest.Z);
        this.T2d.fpcDeepCopy(dest.T2d);
    }



}
