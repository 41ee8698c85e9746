/*
 * Describes the Hebrew Windows-1255 charset as a TPlASCII subclass, adding only its label getters
 * and a creation path. create binds create__fpcvirtualclassmethod__ of the class passed in, copies
 * the binding into aProc and invokes it, so the class argument decides which method runs.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP1255 extends TPlASCII {
    /**
     * Both serialization checks defer to TPlASCII.
     */
    protected static boolean allowSerializationData(Class<? extends TPlCharset> aCls) {
        return TPlASCII.allowSerializationData(aCls);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> aCls) {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(aCls);
    }

    public static TPlCP1255 create(final Class<? extends TPlCharset> aCls) {
        // Resolve the virtual class constructor of aCls by name and call it
        VirtualClassMethodProc aProc = new VirtualClassMethodProc();
        new VirtualClassMethodProc(aCls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(aProc);
        return aProc.invoke();
    }

    public static TPlCP1255 create__fpcvirtualclassmethod__(final Class<? extends TPlCharset> aCls) {
        // Always a new TPlCP1255; aCls is not read.
        return new TPlCP1255();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public String getAliases() {
        return "windows-1255,x-cp1255,cp1255,1255";
    }

    @Override
    public String getCategory() {
        // Category and description both name Hebrew, as TPlCP424's category does.
        return "Hebrew";
    }

    @Override
    public String getClassNameStr() {
        return "TPlCP1255";
    }

    @Override
    public String getDescription() {
        return "Hebrew (Windows-1255)";
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Private holder for the bound method; the no-argument constructor serves as the copy target
     * in create.
     */
    private static final class VirtualClassMethodProc extends FpcBaseProcVarType {
        public VirtualClassMethodProc() {}

        public VirtualClassMethodProc(Object object, String methodName, Class[] parameterTypes) {
            super(object, methodName, parameterTypes);
        }

        public VirtualClassMethodProc(TMethod method) {
            super(method);
        }

        public final TPlCP1255 invoke() {
            return (TPlCP1255) this.invokeObjectFunc(new Object[0]);
        }
    }
}
