/*
 * A processing step with a constant outcome: process returns 80 without reading or changing the
 * events list or the license record. Construction follows the same pattern as the other units:
 * create looks up create__fpcvirtualclassmethod__ by name on the supplied class through a
 * VirtualClassMethodPv and returns the instance it builds.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class FixedCodeSwSUnit extends TElSwSBaseProcessingUnit {
    static {
        fpc_init_typed_consts_helper();
    }

    public FixedCodeSwSUnit() {
    }

    public static FixedCodeSwSUnit create(Class<? extends TElSwSBaseProcessingUnit> c) {
        final VirtualClassMethodPv pv = new VirtualClassMethodPv();
        new VirtualClassMethodPv(c, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class}).fpcDeepCopy(pv);
        return pv.invoke();
    }

    public static FixedCodeSwSUnit create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> c) {
        return new FixedCodeSwSUnit();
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

        public final FixedCodeSwSUnit invoke() {
            return (FixedCodeSwSUnit) invokeObjectFunc(new Object[0]);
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

        public final FixedCodeSwSUnit invoke() {
            return (FixedCodeSwSUnit) invokeObjectFunc(new Object[0]);
        }
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Nothing is read from events, so anything a caller placed there for this step stays in the
     * list.
     */
    @Override
    public int process(ArrayList events) {
        return 80;
    }

}
