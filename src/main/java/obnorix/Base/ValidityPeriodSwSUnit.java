/*
 * Narrows four date bounds on the shared license record from arguments in events: use-from,
 * use-to, built-from and built-to, always handled in that order. For each bound, process reads an
 * integer and then a byte array. A nonempty array is decoded with swSDecodeTimestamp and may
 * tighten the stored date. An empty or null array instead requires the integer to equal G_SwSID
 * XOR a per-bound constant, reduced to 32 bits. Any mismatch sets a failure bit, 0x4 for the use
 * bounds and 0x8 for the built bounds, and drops the result from 56 to 55.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class ValidityPeriodSwSUnit extends TElSwSBaseProcessingUnit {
    static {
        fpc_init_typed_consts_helper();
    }

    public ValidityPeriodSwSUnit() {
    }

    public static ValidityPeriodSwSUnit create(Class<? extends TElSwSBaseProcessingUnit> c) {
        final VirtualClassMethodPv pv = new VirtualClassMethodPv();
        new VirtualClassMethodPv(c, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class}).fpcDeepCopy(pv);
        return pv.invoke();
    }

    public static ValidityPeriodSwSUnit create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> c) {
        return new ValidityPeriodSwSUnit();
    }


    private static final class AltVirtualClassMethodPv extends FpcBaseProcVarType {
        public AltVirtualClassMethodPv() {
        }

        public AltVirtualClassMethodPv(Object instance, String methodName, Class<?>[] argsTypes) {
            super(instance, methodName, argsTypes);
        }

        public AltVirtualClassMethodPv(TMethod m) {
            super(m);
        }

        public final ValidityPeriodSwSUnit invoke() {
            return (ValidityPeriodSwSUnit) invokeObjectFunc(new Object[0]);
        }
    }


    private static final class VirtualClassMethodPv extends FpcBaseProcVarType {
        public VirtualClassMethodPv() {
        }

        public VirtualClassMethodPv(Object instance, String methodName, Class<?>[] argsTypes) {
            super(instance, methodName, argsTypes);
        }

        public VirtualClassMethodPv(TMethod m) {
            super(m);
        }

        public final ValidityPeriodSwSUnit invoke() {
            return (ValidityPeriodSwSUnit) invokeObjectFunc(new Object[0]);
        }
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public int process(ArrayList events) {
        // Becomes 55 if any of the four groups fails its check, and never returns to 56 after
        // that.
        int result = 56;
        byte[] tmpArr = null;
        int arrLen;
        TElSwSLicenseInformation cur = obnorix.Base.SBUtils.swSGetLicense();
        // timestamp id
        int p = (int) (obnorix.Base.SBUtils.swSPopInteger(events));
        tmpArr = obnorix.Base.SBUtils.swSPopByteArray(events);
        // A null array and an empty one are treated alike, and both take the integer check path.
        arrLen = (tmpArr != null) ? tmpArr.length : 0;
        if (arrLen != 0) {
            java.util.Date dt = obnorix.Base.SBUtils.swSDecodeTimestamp(tmpArr);
            // The decoded date replaces FUseFromTime only when none is stored yet or when
            // dateTimeBefore(stored, decoded) holds; the integer p is not checked on this path.
            if (obnorix.Base.SBDateUtils.isEmptyDateTime(cur.FUseFromTime) || obnorix.Base.SBDateUtils.dateTimeBefore(cur.FUseFromTime, dt)) {
                cur.FUseFromTime = dt;
            }


        } else {
            if (p != ((obnorix.Base.SBUtils.G_SwSID ^ 0x2f2f) & 0xFFFFFFFFL))
            {
                cur.FValidationFailures |= 0x4;
                result = 55;
            }

        }

        // timestamp id
        p = (int) (obnorix.Base.SBUtils.swSPopInteger(events));
        tmpArr = obnorix.Base.SBUtils.swSPopByteArray(events);
        arrLen = (tmpArr != null) ? tmpArr.length : 0;
        if (arrLen != 0) {
            java.util.Date dt = obnorix.Base.SBUtils.swSDecodeTimestamp(tmpArr);
            // The upper bound uses the opposite test: FUseToTime is replaced when it is empty or
            // when dateTimeAfter(stored, decoded) holds.
            if (obnorix.Base.SBDateUtils.isEmptyDateTime(cur.FUseToTime) || obnorix.Base.SBDateUtils.dateTimeAfter(cur.FUseToTime, dt)) {
                cur.FUseToTime = dt;
            }


        } else {
            // For example, if G_SwSID were 0x1234, the expected value here would be 0x1234 ^
            // 0x899C = 0x9BA8.
            if (p != ((obnorix.Base.SBUtils.G_SwSID ^ 0x899C) & 0xFFFFFFFFL))
            {
                cur.FValidationFailures |= 0x4;
                result = 55;
            }

        }

        // timestamp id
        p = (int) (obnorix.Base.SBUtils.swSPopInteger(events));
        tmpArr = obnorix.Base.SBUtils.swSPopByteArray(events);
        arrLen = (tmpArr != null) ? tmpArr.length : 0;
        if (arrLen != 0) {
            java.util.Date dt = obnorix.Base.SBUtils.swSDecodeTimestamp(tmpArr);
            // The same lower-bound rule as for FUseFromTime, applied here to FBuiltFromTime.
            if (obnorix.Base.SBDateUtils.isEmptyDateTime(cur.FBuiltFromTime) || obnorix.Base.SBDateUtils.dateTimeBefore(cur.FBuiltFromTime, dt)) {
                cur.FBuiltFromTime = dt;
            }


        } else {
            if (p != ((obnorix.Base.SBUtils.G_SwSID ^ 0x301E) & 0xFFFFFFFFL))
            {
                // Both built bounds share bit 0x8, so a set bit does not tell which of the two
                // failed; likewise, 0x4 covers both use bounds.
                cur.FValidationFailures |= 0x8;
                result = 55;
            }

        }

        // timestamp id
        p = (int) (obnorix.Base.SBUtils.swSPopInteger(events));
        tmpArr = obnorix.Base.SBUtils.swSPopByteArray(events);
        arrLen = (tmpArr != null) ? tmpArr.length : 0;
        if (arrLen != 0) {
            java.util.Date dt = obnorix.Base.SBUtils.swSDecodeTimestamp(tmpArr);
            if (obnorix.Base.SBDateUtils.isEmptyDateTime(cur.FBuiltToTime) || obnorix.Base.SBDateUtils.dateTimeAfter(cur.FBuiltToTime, dt)) {
                cur.FBuiltToTime = dt;
            }


        } else {
            if (p != ((obnorix.Base.SBUtils.G_SwSID ^ 0xD91A) & 0xFFFFFFFFL))
            {
                cur.FValidationFailures |= 0x8;
                result = 55;
            }

        }

        return result;
    }

}
