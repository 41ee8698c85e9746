/*
 * Records timing data on the shared license record after a zero check. process reads two integers
 * from events; the first must be zero, and the second is stored in FT1 together with the current
 * tick count in FT2. A nonzero first value sets bit 0x40 in FValidationFailures and leaves the
 * result at 55 instead of 23.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TickStampSwSUnit extends TElSwSBaseProcessingUnit {
    static {
        fpc_init_typed_consts_helper();
    }

    public TickStampSwSUnit() {
    }

    public static TickStampSwSUnit create(Class<? extends TElSwSBaseProcessingUnit> c) {
        final VirtualClassMethodPv pv = new VirtualClassMethodPv();
        new VirtualClassMethodPv(c, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class}).fpcDeepCopy(pv);
        return pv.invoke();
    }

    public static TickStampSwSUnit create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> c) {
        return new TickStampSwSUnit();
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

        public final TickStampSwSUnit invoke() {
            return (TickStampSwSUnit) invokeObjectFunc(new Object[0]);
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

        public final TickStampSwSUnit invoke() {
            return (TickStampSwSUnit) invokeObjectFunc(new Object[0]);
        }
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public int process(ArrayList events) {
        int result = 55;
        TElSwSLicenseInformation cur = obnorix.Base.SBUtils.swSGetLicense();

        // Read order matters: the first integer taken is the one tested and the second becomes
        // FT1, so callers must supply them in that order.
        long validatorID = obnorix.Base.SBUtils.swSPopInteger(events);
        if (validatorID == 0) {
            result = 23;
        } else {
            cur.FValidationFailures |= 0x40;
        }

        // FT1 and FT2 are written on both branches, so a failed check still refreshes the timing
        // pair; FT2 is taken after both reads.
        cur.FT1 = obnorix.Base.SBUtils.swSPopInteger(events);
        cur.FT2 = obnorix.Base.SBDateUtils.getTickCount();
        return result;
    }

}
