/*
 * Describes the IBM-437 United States charset as a TPlASCII subclass, overriding only its four
 * label getters. The static create binds create__fpcvirtualclassmethod__ on the class passed in,
 * deep-copies that binding into a fresh VirtualClassMethodProc and invokes it, so the class
 * argument picks the method that builds the instance.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP437 extends TPlASCII {
    /**
     * Passes aCls unchanged to the TPlASCII check.
     */
    protected static boolean allowSerializationData(Class<? extends TPlCharset> aCls) {
        return TPlASCII.allowSerializationData(aCls);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> aCls) {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(aCls);
    }

    public static TPlCP437 create(final Class<? extends TPlCharset> aCls) {
        // Resolve the virtual class constructor of aCls by name and call it
        VirtualClassMethodProc aProc = new VirtualClassMethodProc();
        new VirtualClassMethodProc(aCls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(aProc);
        return aProc.invoke();
    }

    public static TPlCP437 create__fpcvirtualclassmethod__(final Class<? extends TPlCharset> aCls) {
        // Returns a new TPlCP437 whatever aCls is.
        return new TPlCP437();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public String getAliases() {
        // Seven aliases, comma-separated with no spaces, from ibm437 to the bare 437.
        return "ibm437,ibm-437,cp437,cspc8,codepage437,csPC8CodePage437,437";
    }

    @Override
    public String getCategory() {
        return "United States";
    }

    @Override
    public String getClassNameStr() {
        return "TPlCP437";
    }

    @Override
    public String getDescription() {
        return "United States (IBM-437)";
    }

    static {
        // Runs at class load; the helper body is empty, so nothing is initialized.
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

        public final TPlCP437 invoke() {
            // Empty argument array; the result is cast to TPlCP437.
            return (TPlCP437) this.invokeObjectFunc(new Object[0]);
        }
    }
}
