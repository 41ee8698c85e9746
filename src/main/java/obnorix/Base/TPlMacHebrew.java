/*
 * Gives the charset described as Hebrew (Mac) its names and its Hebrew category. It overrides only
 * these naming methods, so every conversion call runs code inherited from TPlASCII. Instances come
 * from the constructor or from create, which looks up create__fpcvirtualclassmethod__ on whatever
 * class it is passed.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlMacHebrew extends TPlASCII {
    public TPlMacHebrew() {
        	super();
    }

    @Override
    public String getAliases() {
        // A single comma-separated string with no spaces around entries. Each entry is one more
        // name under which this charset can be found.
        return "x-mac-hebrew,10005,machebrew";
    }

    @Override
    public String getCategory() {
        return "Hebrew";
    }

    @Override
    public String getClassNameStr() {
        return "TPlMacHebrew";
    }

    @Override
    public String getDescription() {
        return "Hebrew (Mac)";
    }

    protected static boolean allowSerializationData(Class<? extends TPlCharset> cls) {
        return TPlASCII.allowSerializationData(cls);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(cls);
    }

    /**
     * Binds a proc var to the static create__fpcvirtualclassmethod__ of cls, so passing a subclass
     * runs that subclass's own factory. The copy in pf is invoked, and its result is cast to
     * TPlMacHebrew, so cls must yield one.
     */
    public static TPlMacHebrew create(Class<? extends TPlCharset> cls) {
        ClassMethodProcVar pf = new ClassMethodProcVar();
        new ClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pf);
        return pf.invoke();
    }

    public static TPlMacHebrew create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
        return new TPlMacHebrew();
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

        public final TPlMacHebrew invoke() {
            return (TPlMacHebrew) invokeObjectFunc(new Object[] {  });
        }
    }

}
