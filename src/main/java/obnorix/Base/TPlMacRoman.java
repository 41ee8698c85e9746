/*
 * Gives the charset described as Roman (Mac) its names and its Western European category. Like its
 * Mac siblings, it relies entirely on TPlASCII for conversion and overrides only the metadata
 * getters. Instances are built directly or through create, which finds and calls the named factory
 * method on the class it receives.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlMacRoman extends TPlASCII {
    public TPlMacRoman() {
        	super();
    }

    @Override
    public String getAliases() {
        // Seven comma-separated names, one of them numeric, with no spaces between entries. Keep
        // the separators intact so each name stays distinct.
        return "macintosh,x-mac-roman,csMacintosh,mac,macroman,applemac,10000";
    }

    @Override
    public String getCategory() {
        return "Western European";
    }

    @Override
    public String getClassNameStr() {
        return "TPlMacRoman";
    }

    @Override
    public String getDescription() {
        return "Roman (Mac)";
    }

    protected static boolean allowSerializationData(Class<? extends TPlCharset> cls) {
        return TPlASCII.allowSerializationData(cls);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(cls);
    }

    /**
     * The factory is looked up by name on cls at call time. pf receives a copy of that binding and
     * is invoked, and its result is cast to TPlMacRoman.
     */
    public static TPlMacRoman create(Class<? extends TPlCharset> cls) {
        ClassMethodProcVar pf = new ClassMethodProcVar();
        new ClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pf);
        return pf.invoke();
    }

    public static TPlMacRoman create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
        // This is the target that create reaches when cls is TPlMacRoman itself.
        return new TPlMacRoman();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    // Auxilliary classes:
    private static final class ClassMethodProcVar extends FpcBaseProcVarType {
        public ClassMethodProcVar() { super(); }
        public ClassMethodProcVar(Object object, String name, Class[] paramTypes) { super(object, name, paramTypes); }
        public ClassMethodProcVar(TMethod aMethod) { super(aMethod); }

        public final TPlMacRoman invoke() {
            return (TPlMacRoman) invokeObjectFunc(new Object[] {  });
        }
    }

}
