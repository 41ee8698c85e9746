/*
 * Holds a set of flags as the bits of one int, each element being a one-bit value such as 1, 2 or
 * 4. The static plus, minus and star build new sets through assign as union (OR), difference (AND
 * with the complement) and intersection (AND), leaving their operands untouched, while include,
 * exclude and clear change the instance in place.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.FpcBitSet;
import org.freepascal.rtl.TVarRec;

public final class TElSet extends FpcBaseRecordType
{
    public int fValue;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElSet() {}
    public TElSet(int value) {fValue=value;}
    public static void fpc_init_typed_consts_helper() {}
    public static boolean equal(TElSet s1, TElSet s2) {return s1.fValue==s2.fValue;}
    public static boolean not_equal(TElSet s1, TElSet s2) {return s1.fValue!=s2.fValue;}
    public static boolean equal(TElSet s1, int v2) {return s1.fValue==v2;}
    public static boolean not_equal(TElSet s1, int v2) {return s1.fValue!=v2;}
    public final boolean equals(TElSet s2) {return fValue==s2.fValue;}
    public final boolean equals(int v2) {return fValue==v2;}
    public final String toString() {return SBStrUtils.intToStr(fValue);}
    /**
     * True only when every bit of v is in the set, so a multi-bit v like 5 needs both 1 and 4, and
     * a v of 0 is always in; included applies the same test.
     */
    public static boolean in(int v, TElSet s) {return (v&s.fValue)==v;}
    public static TElSet plus(TElSet s1, TElSet s2) {return assign(s1.fValue|s2.fValue);}
    public static TElSet plus(TElSet s1, int v2) {return assign(s1.fValue|v2);}
    public static TElSet plus(int v1, TElSet s2) {return assign(v1|s2.fValue);}
    public static TElSet minus(TElSet s1, TElSet s2) {return assign(s1.fValue&(~s2.fValue));}
    public static TElSet minus(TElSet s1, int v2) {return assign(s1.fValue&(~v2));}
    public static TElSet star(TElSet s1, TElSet s2) {return assign(s1.fValue&s2.fValue);}
    public final void clear() {fValue=0;}
    public final void include(int v) {fValue=fValue|v;}
    public final void exclude(int v) {fValue=fValue&(~v);}
    public final boolean included(int v) {return (v&fValue)==v;}

    public final void fpcDeepCopy(FpcBaseRecordType target) {
        // Throws ClassCastException if target is not a TElSet.
        final TElSet typedTarget=(TElSet)target;
        typedTarget.fValue=fValue;
    }

    /**
     * Counts the one bits of a non-negative value by shifting right until nothing is left; for
     * example 11 (binary 1011) gives 3.
     */
    public final int getCount() {
        int tmp=fValue,result=0;

        while (tmp > 0)
        {
            if ((tmp & 0x1) == 1) result++;
            tmp >>>= 1;
        }
        return result;
    }

    /**
     * Returns the mask of the set bit at zero-based position ind, scanning masks upward, or 0 once
     * the mask exceeds the value. For fValue 10 (binary 1010), ind 0 gives 2, ind 1 gives 8, and
     * ind 2 reaches mask 16, which is above 10, so it gives 0.
     */
    public final int getElement(int ind) {
        int result;
        int ind2=ind,mask=1;

        do
        {
            if (fValue >= mask)
            {
                if ((fValue & mask) == mask)
                {
                    ind2--;
                    if (ind2 < 0) break;
                }
                mask <<= 1;
            }
            else
            {
                mask = 0;
                break;
            }
        }
        while (true);
        result = mask;
        return result;
    }

    public static TElSet assign(int source) {
        TElSet result=new TElSet();
        result.fValue=source;
        return result;
    }

    public static TElSet assign(int[] source) {
        TElSet result=new TElSet();
        int cnt=(source==null)?0:source.length;
        result.fValue=0;
        for (int i=0;i<cnt;i++) result.fValue|=source[i];
        return result;
    }

    /**
     * ORs the integer value of each entry; a null or empty array gives the empty set.
     */
    public static TElSet assign(TVarRec[] source) {
        TElSet result=new TElSet();
        int cnt=(source==null)?0:source.length;
        result.fValue=0;
        for (int i=0;i<cnt;i++) result.fValue|=source[i].VInteger();
        return result;
    }

    /**
     * Tests only elements 1, 2, 4 and so on up to 128 of the bit set, setting the same bit when
     * present; a bit set holding 3 and 4 yields 4.
     */
    public static TElSet assign(FpcBitSet source) {
        TElSet result=new TElSet();
        int targetCurrent=1;
        result.fValue=0;
        for (int sourceCurrent=0;sourceCurrent<8;sourceCurrent++)
        {
            if (source.contains(targetCurrent)) result.fValue|=targetCurrent;
            targetCurrent<<=1;
            targetCurrent&=0xff;//keep the mask within a byte
        }
        return result;
    }
}
