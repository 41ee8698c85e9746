/*
 * Describes Traditional Chinese EUC as three component charsets, TPlASCII, TPlCNS_11643_1 and
 * TPlCNS_11643, supplied to TPlCustomEUCCharset through overridden hooks. getCharsetClass and
 * getCharsetShift read the parallel static arrays at the same index, and getCharsetsCount gives
 * their length. The static initializer fills charsetShifts, and create reaches the factory by name
 * from a class object.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlEUC_TW extends TPlCustomEUCCharset {
    public TPlEUC_TW() {
        super();
    }
    /**
     * Component charsets in index order, matched position by position with charsetShifts.
     */
    static Class<? extends TPlCharset> charsetClasses[] = new Class[]{TPlASCII.class, TPlCNS_11643_1.class, TPlCNS_11643.class};
    /**
     * Entry i is what getCharsetShift(i) returns; the static initializer supplies the three
     * values.
     */
    static int charsetShifts[] = new int[3];

    static {
        // Fills all three entries from index 0 before the helper call.
        system.fpc_tcon_longint_array_from_string("", charsetShifts, 0, 3);
        fpc_init_typed_consts_helper();
    }

    public String getAliases() {
        return "";
    }
    public String getCategory() {
        return "Chinese";
    }

    @Override
    protected Class getCharsetClass(int index) {
        return charsetClasses[index];
    }

    @Override
    protected int getCharsetsCount() {
        // Equals the length of both arrays; an index of 3 or more makes the lookups throw
        // ArrayIndexOutOfBoundsException.
        return 3;
    }

    @Override
    protected int getCharsetShift(int index) {
        return charsetShifts[index];
    }

    public String getDescription() {
        return "Chinese Traditional (EUC-TW)";
    }
    protected static boolean allowSerializationData(Class clazz) {
        return TPlCustomEUCCharset.allowSerializationData(clazz);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class clazz) {
        return TPlCustomEUCCharset.allowSerializationData__fpcvirtualclassmethod__(clazz);
    }

    /**
     * Finds create__fpcvirtualclassmethod__ on clazz by name and invokes it, casting the result to
     * TPlEUC_TW.
     */
    public static TPlEUC_TW create(Class clazz) {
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

            public final TPlEUC_TW invoke() {
                return (TPlEUC_TW)invokeObjectFunc(new Object[]{});
            }

        }

        VirtualClassMethodRef m = new VirtualClassMethodRef();
        new VirtualClassMethodRef(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(m);
        return m.invoke();
    }

    /**
     * Target of create; returns a new instance.
     */
    public static TPlEUC_TW create__fpcvirtualclassmethod__(Class clazz) {
        return new TPlEUC_TW();
    }

    public static void fpc_init_typed_consts_helper(){

    }

    @Override
    public String getClassNameStr() {
        return "";
    }
}
