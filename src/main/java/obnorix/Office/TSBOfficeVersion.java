/*
 * A pair of 16-bit major and minor numbers that fpcDeepCopy copies into another record of the same
 * type.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBOfficeVersion extends FpcBaseRecordType
{
    public short Major;
    public short Minor;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public final void fpcDeepCopy(FpcBaseRecordType __dest)
    {
        TSBOfficeVersion Result = (TSBOfficeVersion)__dest;
        // Masking with 65535 then casting back leaves each value unchanged, so the destination
        // gets identical numbers.
        Result.Major = (short)(this.Major & 65535);
        Result.Minor = (short)(this.Minor & 65535);
    }
}
