/*
 * Describes the Vietnamese Windows-1258 charset as a TPlASCII subclass, contributing only its
 * alias list, category, class name and description. create finds create__fpcvirtualclassmethod__
 * on whichever class it receives, calls it through the nested VirtualClassMethodProc and casts the
 * result to TPlCP1258.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP1258 extends TPlASCII {
    /**
     * Serialization checks defer to TPlASCII for aCls.
     */
    protected static boolean allowSerializationData(Class<? extends TPlCharset> aCls) {
        return TPlASCII.allowSerializationData(aCls);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> aCls) {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(aCls);
    }

    public static TPlCP1258 create(final Class<? extends TPlCharset> aCls) {
        // Resolve the virtual class constructor of aCls by name and call it
        VirtualClassMethodProc aProc = new VirtualClassMethodProc();
        // aProc starts empty and receives the bound proc by fpcDeepCopy; invoke then runs it, so a
        // class whose method yields another type makes the cast throw ClassCastException.
        new VirtualClassMethodProc(aCls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(aProc);
        return aProc.invoke();
    }

    public static TPlCP1258 create__fpcvirtualclassmethod__(final Class<? extends TPlCharset> aCls) {
        return new TPlCP1258();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public String getAliases() {
        // Comma-separated aliases, no spaces, ending with the bare "1258".
        return "windows-1258,x-cp1258,cp1258,1258";
    }

    @Override
    public String getCategory() {
        return "South-West Asian";
    }

    @Override
    public String getClassNameStr() {
        return "TPlCP1258";
    }

    @Override
    public String getDescription() {
        return "Vietnamese (Windows-1258)";
    }

    static {
        fpc_init_typed_consts_helper();
    }

    private static final class VirtualClassMethodProc extends FpcBaseProcVarType {
        public VirtualClassMethodProc() {}

        public VirtualClassMethodProc(Object object, String methodName, Class[] parameterTypes) {
            super(object, methodName, parameterTypes);
        }

        public VirtualClassMethodProc(TMethod method) {
            super(method);
        }

        public final TPlCP1258 invoke() {
            // No arguments are passed to the call.
            return (TPlCP1258) this.invokeObjectFunc(new Object[0]);
        }
    }
}
