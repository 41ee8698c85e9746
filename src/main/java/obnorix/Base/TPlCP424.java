/*
 * Describes the IBM EBCDIC Hebrew charset, code page 424, as a subclass of TPlTableCharset rather
 * than TPlASCII, overriding only the alias, category, class-name and description getters.
 * Instances come from create, which invokes the create__fpcvirtualclassmethod__ found on its class
 * argument through the nested VirtualClassMethodProc and casts the result to TPlCP424.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP424 extends TPlTableCharset {
    /**
     * Both checks delegate to TPlTableCharset, not TPlASCII.
     */
    protected static boolean allowSerializationData(Class<? extends TPlCharset> aCls) {
        return TPlTableCharset.allowSerializationData(aCls);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> aCls) {
        return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(aCls);
    }

    public static TPlCP424 create(final Class<? extends TPlCharset> aCls) {
        // Resolve the virtual class constructor of aCls by name and call it
        VirtualClassMethodProc aProc = new VirtualClassMethodProc();
        new VirtualClassMethodProc(aCls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(aProc);
        return aProc.invoke();
    }

    public static TPlCP424 create__fpcvirtualclassmethod__(final Class<? extends TPlCharset> aCls) {
        // aCls is not read; a new TPlCP424 is returned each time.
        return new TPlCP424();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public String getAliases() {
        // Seven comma-separated names with no spaces, including ebcdic-cp-he and csIBM424.
        return "x-ebcdic-hebrew,ibm-424,cp424,ibm424,424,ebcdic-cp-he,csIBM424";
    }

    @Override
    public String getCategory() {
        return "Hebrew";
    }

    @Override
    public String getClassNameStr() {
        return "TPlCP424";
    }

    @Override
    public String getDescription() {
        return "IBM EBCDIC Israel (Hebrew)";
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

        public final TPlCP424 invoke() {
            // Called with an empty argument array; the cast fails if the result is not a TPlCP424.
            return (TPlCP424) this.invokeObjectFunc(new Object[0]);
        }
    }
}
