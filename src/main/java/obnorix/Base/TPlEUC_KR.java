/*
 * Describes Korean EUC as two component charsets, TPlASCII and TPlKS_X_1001, supplied to
 * TPlCustomEUCCharset through overridden hooks. getCharsetClass and getCharsetShift index the
 * parallel static arrays charsetClasses and charsetShifts, and getCharsetsCount reports their
 * shared length. The static initializer fills charsetShifts, and create reaches the factory by
 * name from a class object.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlEUC_KR extends TPlCustomEUCCharset {
    public TPlEUC_KR() {
        super();
    }
    /**
     * Component charsets in index order; each position pairs with the same position in
     * charsetShifts.
     */
    static Class<? extends TPlCharset> charsetClasses[] = new Class[]{TPlASCII.class, TPlKS_X_1001.class};
    /**
     * Entry i is returned by getCharsetShift(i); its two values come from the static initializer.
     */
    static int charsetShifts[] = new int[2];

    static {
        // Fills both entries of charsetShifts from index 0 before the helper call.
        system.fpc_tcon_longint_array_from_string("", charsetShifts, 0, 2);
        fpc_init_typed_consts_helper();
    }

    public String getAliases() {
        return "";
    }
    public String getCategory() {
        return "Korean";
    }

    @Override
    protected Class getCharsetClass(int index) {
        return charsetClasses[index];
    }

    @Override
    protected int getCharsetsCount() {
        // Matches the two-entry arrays; any index outside 0..1 makes the lookups throw
        // ArrayIndexOutOfBoundsException.
        return 2;
    }

    @Override
    protected int getCharsetShift(int index) {
        return charsetShifts[index];
    }

    public String getDescription() {
        return "Korean (EUC)";
    }
    protected static boolean allowSerializationData(Class clazz) {
        return TPlCustomEUCCharset.allowSerializationData(clazz);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class clazz) {
        return TPlCustomEUCCharset.allowSerializationData__fpcvirtualclassmethod__(clazz);
    }

    /**
     * Invokes create__fpcvirtualclassmethod__ found on clazz by name, so the class argument picks
     * the factory; the result is cast to TPlEUC_KR.
     */
    public static TPlEUC_KR create(Class clazz) {
        final class VirtualClassMethodRef
                extends
                    FpcBaseProcVarType
        {
            public VirtualClassMethodRef() {
            }
            public VirtualClassMethodRef(Object aSelfObject, String aInvokeMethodName, Class[] aMethodParamTypes) {
                super(aSelfObject, aInvokeMethodName, aMethodParamTypes);
            }

            public VirtualClassMethodRef(TMethod aTMethod) {
                super(aTMethod);
            }

            public final TPlEUC_KR invoke() {
                return (TPlEUC_KR)invokeObjectFunc(new Object[]{});
            }

        }

        VirtualClassMethodRef m = new VirtualClassMethodRef();
        new VirtualClassMethodRef(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(m);
        return m.invoke();
    }

    /**
     * Target of create; returns a new instance.
     */
    public static TPlEUC_KR create__fpcvirtualclassmethod__(Class clazz) {
        return new TPlEUC_KR();
    }

    public static void fpc_init_typed_consts_helper(){

    }

    @Override
    public String getClassNameStr() {
        return "";
    }
}
