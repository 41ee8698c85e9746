/*
 * Turns a hex-text argument into bytes for a processing step: process takes a string from the
 * shared events list with swSPopString, decodes it with base16DecodeString and puts the bytes back
 * with swSPushByteArray. The static create looks up a factory method by name on the class it is
 * given and invokes it, and that factory ignores its argument and returns a new instance of this
 * class.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class Base16DecodeSwSUnit extends TElSwSBaseProcessingUnit {
    static {
        fpc_init_typed_consts_helper();
    }

    public Base16DecodeSwSUnit() {
    }

    /**
     * Binds a VirtualClassMethodPv to create__fpcvirtualclassmethod__ on c, copies it into pv with
     * fpcDeepCopy and returns what invoke yields, cast to this type.
     */
    public static Base16DecodeSwSUnit create(Class<? extends TElSwSBaseProcessingUnit> c) {
        final VirtualClassMethodPv pv = new VirtualClassMethodPv();
        new VirtualClassMethodPv(c, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class}).fpcDeepCopy(pv);
        return pv.invoke();
    }

    /**
     * The Class argument is not used, so the result is always this exact class.
     */
    public static Base16DecodeSwSUnit create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> c) {
        return new Base16DecodeSwSUnit();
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

        public final Base16DecodeSwSUnit invoke() {
            return (Base16DecodeSwSUnit) invokeObjectFunc(new Object[0]);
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

        public final Base16DecodeSwSUnit invoke() {
            return (Base16DecodeSwSUnit) invokeObjectFunc(new Object[0]);
        }
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public int process(ArrayList events) {
        // Stays 1 when any step below throws, because the catch swallows the exception; 33 is
        // returned only once the push has completed.
        int result = 1;

        try {
            String argstr = obnorix.Base.SBUtils.swSPopString(events);
            byte[] decoded = obnorix.Base.SBEncoding.base16DecodeString(argstr);
            obnorix.Base.SBUtils.swSPushByteArray(events, decoded);
            result = 33;
        } catch (Exception E) {
            // ignored
        }

        return result;
    }

}
