/*
 * Describes the Arabic Windows-1256 charset on top of TPlASCII, overriding the alias, category,
 * class-name and description getters and nothing else. Instances are built through create, which
 * calls the create__fpcvirtualclassmethod__ found on its class argument via the nested
 * VirtualClassMethodProc and casts the outcome to TPlCP1256.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP1256 extends TPlASCII {
    /**
     * Delegates to TPlASCII unchanged.
     */
    protected static boolean allowSerializationData(Class<? extends TPlCharset> aCls) {
        return TPlASCII.allowSerializationData(aCls);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> aCls) {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(aCls);
    }

    public static TPlCP1256 create(final Class<? extends TPlCharset> aCls) {
        // Resolve the virtual class constructor of aCls by name and call it
        VirtualClassMethodProc aProc = new VirtualClassMethodProc();
        // The lookup is by method name plus a single Class parameter type, so renaming
        // create__fpcvirtualclassmethod__ breaks create at run time rather than at compile time.
        new VirtualClassMethodProc(aCls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(aProc);
        return aProc.invoke();
    }

    public static TPlCP1256 create__fpcvirtualclassmethod__(final Class<? extends TPlCharset> aCls) {
        return new TPlCP1256();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public String getAliases() {
        // Four aliases separated by commas without spaces.
        return "windows-1256,x-cp1256,cp1256,1256";
    }

    @Override
    public String getCategory() {
        return "Arabic";
    }

    @Override
    public String getClassNameStr() {
        return "TPlCP1256";
    }

    @Override
    public String getDescription() {
        return "Arabic (Windows-1256)";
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

        public final TPlCP1256 invoke() {
            // Passes an empty argument array and casts the returned object to TPlCP1256.
            return (TPlCP1256) this.invokeObjectFunc(new Object[0]);
        }
    }
}
