/*
 * A processing step that fails outright: process always throws EElLicenseError, never returns a
 * code and leaves the events list untouched. Instances come from create, which looks up
 * create__fpcvirtualclassmethod__ on the given class by name and invokes it through a
 * VirtualClassMethodPv; that factory always builds a plain ExecutableNameMismatchUnit.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class ExecutableNameMismatchUnit extends TElSwSBaseProcessingUnit {
    static {
        fpc_init_typed_consts_helper();
    }

    public ExecutableNameMismatchUnit() {
    }

    public static ExecutableNameMismatchUnit create(Class<? extends TElSwSBaseProcessingUnit> c) {
        final VirtualClassMethodPv pv = new VirtualClassMethodPv();
        new VirtualClassMethodPv(c, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class}).fpcDeepCopy(pv);
        return pv.invoke();
    }

    /**
     * The Class argument is unused; the result is always this exact class.
     */
    public static ExecutableNameMismatchUnit create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> c) {
        return new ExecutableNameMismatchUnit();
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

        public final ExecutableNameMismatchUnit invoke() {
            return (ExecutableNameMismatchUnit) invokeObjectFunc(new Object[0]);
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

        public final ExecutableNameMismatchUnit invoke() {
            return (ExecutableNameMismatchUnit) invokeObjectFunc(new Object[0]);
        }
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Callers get no result code from this unit: the exception propagates to whoever runs process,
     * so any handling must happen there.
     */
    @Override
    public int process(ArrayList events) {
        throw new obnorix.Base.EElLicenseError("The provided license key is not valid for use with the executable name of the current process");
    }

}
