/*
 * Describes GBK as three component charsets, TPlASCII, TPlGBKData and TPlGB_2312, supplied to
 * TPlMixedCharset through overridden hooks. getCharsetClass and getCharsetShift index the parallel
 * static arrays charsetClasses and charsetShifts, and getCharsetsCount reports their length. The
 * static initializer fills charsetShifts before use, and create reaches the static factory by name
 * from a class object.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlGBK
extends
TPlMixedCharset {

    /**
     * Component charsets in index order; position i pairs with charsetShifts[i].
     */
    static Class<? extends TPlCharset> charsetClasses[] = new Class[]{TPlASCII.class, TPlGBKData.class, TPlGB_2312.class};
    /**
     * Holds the value getCharsetShift returns per index; the static initializer fills it.
     */
    static int charsetShifts[] = new int[3];

    static {
        // Copies three values into charsetShifts from index 0 before the helper call.
        system.fpc_tcon_longint_array_from_string("", charsetShifts, 0, 3);
        fpc_init_typed_consts_helper();
    }

    public TPlGBK() { }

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
        // Must match the length of both arrays; an index of 3 or above makes the lookups throw
        // ArrayIndexOutOfBoundsException.
        return 3;
    }

    @Override
    protected int getCharsetShift(int index) {
        return charsetShifts[index];
    }

    public String getDescription() {
        return "Chinese Simplified (GBK/GB2312)";
    }

    protected static boolean allowSerializationData(Class clazz) {
        return TPlMixedCharset.allowSerializationData(clazz);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class clazz) {
        return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(clazz);
    }

    /**
     * Invokes create__fpcvirtualclassmethod__ looked up on clazz by name and casts the result to
     * TPlGBK.
     */
    public static TPlGBK create(Class clazz) {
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

            public final TPlGBK invoke() {
                return (TPlGBK)invokeObjectFunc(new Object[]{});
            }

        }

        VirtualClassMethodRef m = new VirtualClassMethodRef();
        new VirtualClassMethodRef(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(m);
        return m.invoke();
    }

    /**
     * Target of create; builds a new instance.
     */
    public static TPlGBK create__fpcvirtualclassmethod__(Class clazz) {
        return new TPlGBK();
    }

    public static void fpc_init_typed_consts_helper(){

    }

    @Override
    public String getClassNameStr() {
        return "";
    }
}
