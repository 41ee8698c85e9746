/*
 * Supplies the Turkish Windows-1254 charset as a TPlASCII subclass with fixed alias, category,
 * class-name and description strings. The static create resolves create__fpcvirtualclassmethod__
 * by name on the class it is given, through the nested VirtualClassMethodProc, and returns what
 * that call produces.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP1254 extends TPlASCII {
    protected static boolean allowSerializationData(Class<? extends TPlCharset> aCls) {
        return TPlASCII.allowSerializationData(aCls);
    }

    /**
     * Passes aCls straight to the TPlASCII version.
     */
    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> aCls) {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(aCls);
    }

    public static TPlCP1254 create(final Class<? extends TPlCharset> aCls) {
        // Resolve the virtual class constructor of aCls by name and call it
        VirtualClassMethodProc aProc = new VirtualClassMethodProc();
        // Class.class is the single parameter type used for the name lookup; fpcDeepCopy fills
        // aProc from the bound proc before it is called.
        new VirtualClassMethodProc(aCls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(aProc);
        return aProc.invoke();
    }

    public static TPlCP1254 create__fpcvirtualclassmethod__(final Class<? extends TPlCharset> aCls) {
        return new TPlCP1254();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public String getAliases() {
        // Comma-separated, no spaces; "1254" alone is also listed as an alias.
        return "windows-1254,x-cp1254,cp1254,1254";
    }

    @Override
    public String getCategory() {
        return "South European";
    }

    @Override
    public String getClassNameStr() {
        return "TPlCP1254";
    }

    @Override
    public String getDescription() {
        return "Turkish (Windows-1254)";
    }

    static {
        // Runs once at class load; the helper body is empty, so no state is set up.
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

        public final TPlCP1254 invoke() {
            return (TPlCP1254) this.invokeObjectFunc(new Object[0]);
        }
    }
}
