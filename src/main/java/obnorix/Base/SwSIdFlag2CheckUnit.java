/*
 * Checks one integer argument against a value derived from the global SBUtils.G_SwSID. process
 * reads the integer from events and compares it with G_SwSID XOR 0x883C, reduced to 32 bits. On a
 * mismatch it records bit 0x2 in the FValidationFailures field of the license record returned by
 * swSGetLicense, and the result code tells the caller which branch ran.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class SwSIdFlag2CheckUnit extends TElSwSBaseProcessingUnit {
    static {
        fpc_init_typed_consts_helper();
    }

    public SwSIdFlag2CheckUnit() {
    }

    public static SwSIdFlag2CheckUnit create(Class<? extends TElSwSBaseProcessingUnit> c) {
        final VirtualClassMethodPv pv = new VirtualClassMethodPv();
        new VirtualClassMethodPv(c, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class}).fpcDeepCopy(pv);
        return pv.invoke();
    }

    public static SwSIdFlag2CheckUnit create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> c) {
        return new SwSIdFlag2CheckUnit();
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

        public final SwSIdFlag2CheckUnit invoke() {
            return (SwSIdFlag2CheckUnit) invokeObjectFunc(new Object[0]);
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

        public final SwSIdFlag2CheckUnit invoke() {
            return (SwSIdFlag2CheckUnit) invokeObjectFunc(new Object[0]);
        }
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public int process(ArrayList events) {
        // 55 is returned on a mismatch and 15 on a match.
        int result = 55;
        long validatorID = obnorix.Base.SBUtils.swSPopInteger(events);
        // The mask keeps the low 32 bits as a non-negative long, so validatorID must be given in
        // that unsigned form; for example, if G_SwSID were 0x1234, the expected value would be
        // 0x1234 ^ 0x883C = 0x9A08.
        if (((obnorix.Base.SBUtils.G_SwSID ^ 0x883C) & 0xFFFFFFFFL) == validatorID) {
            result = 15;
        } else {
            // Bits are ORed in and never cleared here, so a failure stays recorded alongside any
            // bit set by other units.
            obnorix.Base.SBUtils.swSGetLicense().FValidationFailures |= 0x2;
        }

        return result;
    }

}
