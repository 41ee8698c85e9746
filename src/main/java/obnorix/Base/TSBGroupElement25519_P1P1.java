/*
 * Record of four field elements, X, Y, Z and T, allocated by the constructor at the end of the
 * class. clone creates a fresh record and fills it, while fpcDeepCopy fills a caller-supplied one.
 * Both copy element values, so no element object is shared between the source and its copy.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBGroupElement25519_P1P1 extends FpcBaseRecordType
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
        // The constructor has already allocated the four destination elements that the calls below
        // fill.
        TSBGroupElement25519_P1P1 _dest = new TSBGroupElement25519_P1P1();
        this.X.fpcDeepCopy(_dest.X);
        this.Y.fpcDeepCopy(_dest.Y);
        this.Z.fpcDeepCopy(_dest.Z);
        this.T.fpcDeepCopy(_dest.T);
        return _dest;
    }
    @Override
    public final void fpcDeepCopy(FpcBaseRecordType _dest)
    {
        // The destination must hold non-null elements, since values are copied into them rather
        // than references assigned.
        TSBGroupElement25519_P1P1 dest = (TSBGroupElement25519_P1P1) _dest;
        this.X.fpcDeepCopy(dest.X);
        this.Y.fpcDeepCopy(dest.Y);
        this.Z.fpcDeepCopy(dest.Z);
        this.T.fpcDeepCopy(dest.T);
    }

    public TSBGroupElement25519_P1P1() {
        this.X = new TSBFieldElement25519();

        this.Y = new TSBFieldElement25519();

        this.Z = new TSBFieldElement25519();

        this.T = new TSBFieldElement25519();
    }




}
