/*
 * Wraps a single String field as a record, with static helpers that convert to and from String,
 * convert to an ansistring, compare for equality and concatenate. Comparison and concatenation go
 * through the RTL's unicodestring routines, and each plus returns a new TSBString, leaving its
 * operands' fields untouched.
 */
package obnorix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TSBString extends FpcBaseRecordType {

    public String value;

    public TSBString() {
    }

    public static TSBString assign(String s) {
        TSBString ts = new TSBString();
        ts.value = s;
        return ts;
    }

    public static String assign(TSBString ts) {
        // A null ts throws NullPointerException here, as it does in every helper that reads a
        // .value field.
        return ts.value;
    }

    public static AnsistringClass explicit(TSBString ts) {
        return system.fpc_unicodestr_to_ansistr(ts.value, (short) 0);
    }

    public static boolean equal(TSBString ts1, TSBString ts2) {
        // The compare routine returns zero on equality, so equal tests for == 0 and not_equal for
        // the opposite.
        return system.fpc_unicodestr_compare_equal(ts1.value, ts2.value) == 0;
    }

    public static boolean not_equal(TSBString ts1, TSBString ts2) {
        return system.fpc_unicodestr_compare_equal(ts1.value, ts2.value) != 0;
    }

    public static boolean equal(TSBString ts, String s) {
        return system.fpc_unicodestr_compare_equal(ts.value, s) == 0;
    }

    public static boolean not_equal(TSBString ts, String s) {
        return system.fpc_unicodestr_compare_equal(ts.value, s) != 0;
    }

    public static TSBString plus(TSBString a, TSBString b) {
        TSBString ts = new TSBString();
        // The one-slot array works as an out parameter: concat writes its result into slot 0,
        // which is then stored in ts.value.
        String[] firstTemp = new String[1];
        system.fpc_initialize_array_unicodestring(firstTemp, 0);
        firstTemp[0] = ts.value;
        system.fpc_unicodestr_concat(firstTemp, a.value, b.value);
        ts.value = firstTemp[0];
        return ts;
    }

    public static TSBString plus(TSBString a, String b) {
        TSBString ts = new TSBString();
        String[] firstTemp = new String[1];
        system.fpc_initialize_array_unicodestring(firstTemp, 0);
        firstTemp[0] = ts.value;
        system.fpc_unicodestr_concat(firstTemp, a.value, b);
        ts.value = firstTemp[0];
        return ts;
    }

    public static TSBString plus(String a, TSBString b) {
        TSBString ts = new TSBString();
        String[] firstTemp = new String[1];
        system.fpc_initialize_array_unicodestring(firstTemp, 0);
        firstTemp[0] = ts.value;
        system.fpc_unicodestr_concat(firstTemp, a, b.value);
        ts.value = firstTemp[0];
        return ts;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public final void fpcInitializeRec() {
        value = "";
    }

    // copies this record into the given one
    @Override
    public final void fpcDeepCopy(FpcBaseRecordType aDest) {
        TSBString dest = (obnorix.Base.TSBString) aDest;
        // Strings are immutable, so sharing the reference in effect gives an independent copy.
        dest.value = this.value;
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
