/*
 * Describes the Windows-1257 charset, labelled Baltic, as a TPlASCII subclass with fixed name
 * strings. The static create routes through VirtualClassMethodProc: it binds
 * create__fpcvirtualclassmethod__ on the given class, deep-copies that binding into aProc and
 * invokes it, returning the new TPlCP1257.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP1257 extends TPlASCII {
    protected static boolean allowSerializationData(Class<? extends TPlCharset> aCls) {
        return TPlASCII.allowSerializationData(aCls);
    }

    /**
     * Same answer as TPlASCII for the given class.
     */
    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> aCls) {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(aCls);
    }

    public static TPlCP1257 create(final Class<? extends TPlCharset> aCls) {
        // Resolve the virtual class constructor of aCls by name and call it
        VirtualClassMethodProc aProc = new VirtualClassMethodProc();
        new VirtualClassMethodProc(aCls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(aProc);
        return aProc.invoke();
    }

    public static TPlCP1257 create__fpcvirtualclassmethod__(final Class<? extends TPlCharset> aCls) {
        // Returns a fresh TPlCP1257 on every call without reading aCls.
        return new TPlCP1257();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public String getAliases() {
        return "windows-1257,x-cp1257,cp1257,1257";
    }

    @Override
    public String getCategory() {
        // Category and description are separate fixed strings: Central European here, Baltic in
        // the description.
        return "Central European";
    }

    @Override
    public String getClassNameStr() {
        return "TPlCP1257";
    }

    @Override
    public String getDescription() {
        return "Baltic (Windows-1257)";
    }

    static {
        // Executes on class load; the called helper has an empty body.
        fpc_init_typed_consts_helper();
    }

    /**
     * Three constructors: empty for the copy target, by method name, or from a TMethod.
     */
    private static final class VirtualClassMethodProc extends FpcBaseProcVarType {
        public VirtualClassMethodProc() {}

        public VirtualClassMethodProc(Object object, String methodName, Class[] parameterTypes) {
            super(object, methodName, parameterTypes);
        }

        public VirtualClassMethodProc(TMethod method) {
            super(method);
        }

        public final TPlCP1257 invoke() {
            return (TPlCP1257) this.invokeObjectFunc(new Object[0]);
        }
    }
}
