/*
 * Record of four field elements, X, Y, Z and T, each allocated by the constructor. clone creates a
 * new record and fills it, while fpcDeepCopy fills one the caller supplies. Values are copied
 * element by element, so later changes to the source do not reach the copy.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBGroupElement25519_P3 extends FpcBaseRecordType
{
        public TSBFieldElement25519 X;
        public TSBFieldElement25519 Y;
        public TSBFieldElement25519 Z;
        public TSBFieldElement25519 T;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    @Override
    public final Object clone()
    {
        TSBGroupElement25519_P3 _dest = new TSBGroupElement25519_P3();
        this.X.fpcDeepCopy(_dest.X);
        this.Y.fpcDeepCopy(_dest.Y);
        this.Z.fpcDeepCopy(_dest.Z);
        this.T.fpcDeepCopy(_dest.T);
        return _dest;
    }
    @Override
    public final void fpcDeepCopy(FpcBaseRecordType _dest)
    {
        // Copying into existing elements requires the destination's four slots to be non-null; the
        // cast rejects other record types.
        TSBGroupElement25519_P3 dest = (TSBGroupElement25519_P3) _dest;
        this.X.fpcDeepCopy(dest.X);
        this.Y.fpcDeepCopy(dest.Y);
        this.Z.fpcDeepCopy(dest.Z);
        this.T.fpcDeepCopy(dest.T);
    }

    public TSBGroupElement25519_P3() {
        this.X = new TSBFieldElement25519();

        this.Y = new TSBFieldElement25519();

        this.Z = new TSBFieldElement25519();

        this.T = new TSBFieldElement25519();
    }



}
