/*
 * Record of three field elements, X, Y and Z, allocated by the constructor. clone builds a new
 * record and fills it, and fpcDeepCopy fills an existing one. Each copies element values through
 * TSBFieldElement25519.fpcDeepCopy, so the copy shares no element objects.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBGroupElement25519_P2 extends FpcBaseRecordType
{
        public TSBFieldElement25519 X;
        public TSBFieldElement25519 Y;
        public TSBFieldElement25519 Z;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    @Override
    public final Object clone()
    {
        TSBGroupElement25519_P2 _dest = new TSBGroupElement25519_P2();
        this.X.fpcDeepCopy(_dest.X);
        this.Y.fpcDeepCopy(_dest.Y);
        this.Z.fpcDeepCopy(_dest.Z);
        return _dest;
    }
    @Override
    public final void fpcDeepCopy(FpcBaseRecordType _dest)
    {
        // A destination with a null element, or of another record type, fails here instead of
        // being repaired.
        TSBGroupElement25519_P2 dest = (TSBGroupElement25519_P2) _dest;
        this.X.fpcDeepCopy(dest.X);
        this.Y.fpcDeepCopy(dest.Y);
        this.Z.fpcDeepCopy(dest.Z);
    }

    public TSBGroupElement25519_P2() {
        this.X = new TSBFieldElement25519();

        this.Y = new TSBFieldElement25519();

        this.Z = new TSBFieldElement25519();
    }



}
