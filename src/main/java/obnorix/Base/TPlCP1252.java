/*
 * Describes the Windows-1252 Western European charset on top of TPlASCII, overriding only the
 * alias, category, class-name and description getters. Instances come from create, which looks up
 * create__fpcvirtualclassmethod__ on the class passed in and calls it through the nested
 * VirtualClassMethodProc, so the concrete class is picked at run time.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP1252 extends TPlASCII {
    /**
     * Both serialization checks hand aCls unchanged to TPlASCII.
     */
    protected static boolean allowSerializationData(Class<? extends TPlCharset> aCls) {
        return TPlASCII.allowSerializationData(aCls);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> aCls) {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(aCls);
    }

    public static TPlCP1252 create(final Class<? extends TPlCharset> aCls) {
        // Resolve the virtual class constructor of aCls by name and call it
        VirtualClassMethodProc aProc = new VirtualClassMethodProc();
        // The bound proc is deep-copied into aProc, and invoke casts its result to TPlCP1252, so
        // aCls must resolve to a method returning one.
        new VirtualClassMethodProc(aCls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(aProc);
        return aProc.invoke();
    }

    public static TPlCP1252 create__fpcvirtualclassmethod__(final Class<? extends TPlCharset> aCls) {
        // Ignores aCls and returns a new instance each call.
        return new TPlCP1252();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public String getAliases() {
        // Four comma-separated names with no spaces.
        return "windows-1252,x-cp1252,cp1252,1252";
    }

    @Override
    public String getCategory() {
        return "Western European";
    }

    @Override
    public String getClassNameStr() {
        return "TPlCP1252";
    }

    @Override
    public String getDescription() {
        return "Western European (Windows-1252)";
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

        public final TPlCP1252 invoke() {
            return (TPlCP1252) this.invokeObjectFunc(new Object[0]);
        }
    }
}
