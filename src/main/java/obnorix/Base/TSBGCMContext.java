/*
 * Record of four int IV words, the long pairs H, Y and Ctr, two long size counters and a 32-entry
 * long table. clone allocates a new record and fills it, while fpcDeepCopy fills one the caller
 * supplies. Both copy the scalars directly and hand HTable to the runtime array helper, so each
 * copy keeps its own array object.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TSBGCMContext extends FpcBaseRecordType
{
    public int IV0;
    public int IV1;
    public int IV2;
    public int IV3;
    public long H0;
    public long H1;
    public long Y0;
    public long Y1;
    public long Ctr0;
    public long Ctr1;
		public long ASize;
		public long PSize;


        /**
         * Each instance starts with its own zeroed 32-entry array. The copy methods write into the
         * destination's array and never reassign this reference.
         */
        public long[] HTable = new long[32];

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    @Override
    public final Object clone()
    {
        // Construction gives the new record its own HTable, so the copy helper has a target array
        // to write into.
        TSBGCMContext _dest = new TSBGCMContext();
        _dest.IV0 = this.IV0;
        _dest.IV1 = this.IV1;
        _dest.IV2 = this.IV2;
        _dest.IV3 = this.IV3;
        _dest.H0 = this.H0;
        _dest.H1 = this.H1;
        _dest.Y0 = this.Y0;
        _dest.Y1 = this.Y1;
        _dest.Ctr0 = this.Ctr0;
        _dest.Ctr1 = this.Ctr1;
        _dest.ASize = this.ASize;
        _dest.PSize = this.PSize;
        system.fpc_copy_shallow_array(this.HTable, _dest.HTable, -1, -1);
        return _dest;
    }
    @Override
    public final void fpcDeepCopy(FpcBaseRecordType _dest)
    {
        TSBGCMContext dest = (TSBGCMContext) _dest;
        dest.IV0 = this.IV0;
        dest.IV1 = this.IV1;
        dest.IV2 = this.IV2;
        dest.IV3 = this.IV3;
        dest.H0 = this.H0;
        dest.H1 = this.H1;
        dest.Y0 = this.Y0;
        dest.Y1 = this.Y1;
        dest.Ctr0 = this.Ctr0;
        dest.Ctr1 = this.Ctr1;
        dest.ASize = this.ASize;
        dest.PSize = this.PSize;
        system.fpc_copy_shallow_array(this.HTable, dest.HTable, -1, -1);
    }



}
