/*
 * Mutable record of ten int values, V0 to V9, that other records embed and copy by value.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBFieldElement25519 extends FpcBaseRecordType
{
		// field element for curve25519 as radix-(2^25.5)
		public int V0;
		public int V5;
		public int V9;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    @Override
    public final void fpcDeepCopy(FpcBaseRecordType _dest)
    {
        // Fills an existing record instead of allocating one. A destination of any other record
        // type fails the cast with ClassCastException.
        TSBFieldElement25519 dest = (TSBFieldElement25519) _dest;
        dest.V0 = this.V0;
        dest.V1 = this.V1;
        dest.V2 = this.V2;
        dest.V3 = this.V3;
        dest.V4 = this.V4;
        dest.V5 = this.V5;
        dest.V6 = this.V6;
        dest.V7 = this.V7;
        dest.V8 = this.V8;
        dest.V9 = this.V9;
    }

    public int V1;
    public int V2;
    public int V3;
    public int V4;
    public int V6;
    public int V7;
    public int V8;


}
