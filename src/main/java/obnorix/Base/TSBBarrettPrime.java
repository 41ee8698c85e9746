/*
 * Holds the fields of a reduction structure: word counts, a shift and an int array of low words.
 * fpcInitializeRec starts PrimeLow as an empty array, and fpcDeepCopy copies the scalars by value.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

// Reduction structure
final class TSBBarrettPrime  extends FpcBaseRecordType
{
    public int WordsCount;

    public int PrimeShift;

    public int[] PrimeLow;

    public int LowWordsCount;

    public static void fpc_init_typed_consts_helper()
    {
    }

    public void fpcInitializeRec()
    {
        PrimeLow = new int[0];
    }

    public TSBBarrettPrime()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public void fpcDeepCopy(FpcBaseRecordType _Dest)
    {
        TSBBarrettPrime  Dest;

        Dest = (TSBBarrettPrime)_Dest;
        Dest.WordsCount = WordsCount;
        Dest.PrimeShift = PrimeShift;
        Dest.LowWordsCount = LowWordsCount;
        // Only the array reference is copied, so afterwards both records share one PrimeLow array
        // and element writes through either one show in both.
        Dest.PrimeLow = PrimeLow;
    }
}
