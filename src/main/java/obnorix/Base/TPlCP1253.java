/*
 * Supplies the Greek Windows-1253 charset as a TPlASCII subclass whose own code is four label
 * getters and a creation path. create binds a VirtualClassMethodProc to
 * create__fpcvirtualclassmethod__ of the given class, copies it into a fresh proc and invokes
 * that, so callers choose the concrete class at run time.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP1253 extends TPlASCII {
    /**
     * Delegates to TPlASCII without adding a rule.
     */
    protected static boolean allowSerializationData(Class<? extends TPlCharset> aCls) {
        return TPlASCII.allowSerializationData(aCls);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> aCls) {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(aCls);
    }

    public static TPlCP1253 create(final Class<? extends TPlCharset> aCls) {
        // Resolve the virtual class constructor of aCls by name and call it
        VirtualClassMethodProc aProc = new VirtualClassMethodProc();
        new VirtualClassMethodProc(aCls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(aProc);
        return aProc.invoke();
    }

    public static TPlCP1253 create__fpcvirtualclassmethod__(final Class<? extends TPlCharset> aCls) {
        // aCls is not read; every call yields a new TPlCP1253.
        return new TPlCP1253();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public String getAliases() {
        return "windows-1253,x-cp1253,cp1253,1253";
    }

    @Override
    public String getCategory() {
        // Same string as TPlCP1254 returns, so category alone does not tell the two apart.
        return "South European";
    }

    @Override
    public String getClassNameStr() {
        return "TPlCP1253";
    }

    @Override
    public String getDescription() {
        return "Greek (Windows-1253)";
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

        public final TPlCP1253 invoke() {
            // An empty argument array is passed, and the returned object must be a TPlCP1253 or
            // the cast throws ClassCastException.
            return (TPlCP1253) this.invokeObjectFunc(new Object[0]);
        }
    }
}
