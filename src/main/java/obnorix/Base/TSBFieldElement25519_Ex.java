/*
 * Same ten-value layout as TSBFieldElement25519, but with long values, so each slot can hold
 * results beyond the int range.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBFieldElement25519_Ex extends FpcBaseRecordType
{
		public long V0;
		public long V5;
		public long V9;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    @Override
    public final void fpcDeepCopy(FpcBaseRecordType _dest)
    {
        // Copies all ten slots into an existing record; a destination of another record type fails
        // the cast.
        TSBFieldElement25519_Ex dest = (TSBFieldElement25519_Ex) _dest;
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

    public long V1;
    public long V2;
    public long V3;
    public long V4;
    public long V6;
    public long V7;
    public long V8;


}
