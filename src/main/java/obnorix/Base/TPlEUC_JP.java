/*
 * Describes Japanese EUC as four component charsets supplied to TPlCustomEUCCharset through
 * overridden hooks. getCharsetClass and getCharsetShift index the parallel static arrays
 * charsetClasses and charsetShifts, and getCharsetsCount reports their common length. The static
 * initializer fills charsetShifts, and create reaches the static factory by name from a class
 * object.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlEUC_JP extends TPlCustomEUCCharset {
    /**
     * Component charsets by index; TPlJIS_0201 is at both 0 and 2, so those two slots can differ
     * only through their charsetShifts entries.
     */
    static Class<? extends TPlCharset> charsetClasses[] = new Class[]{TPlJIS_0201.class, TPlJIS_0208.class, TPlJIS_0201.class, TPlJIS_0212.class};
    /**
     * Parallel to charsetClasses: entry i is what getCharsetShift(i) returns. It is filled by the
     * static initializer, not by this declaration.
     */
    static int charsetShifts[] = new int[4];

    static {
        // Copies four values into charsetShifts from index 0, before fpc_init_typed_consts_helper
        // runs.
        system.fpc_tcon_longint_array_from_string("", charsetShifts, 0, 4);
        fpc_init_typed_consts_helper();
    }

    public String getAliases() {
        return "euc-jp,csEUCPkdFmtJapanese,Extended_UNIX_Code_Packed_Format_for_Japanese,x-euc,x-euc-jp,51932";
    }

    public String getCategory() {
        return "Japanese";
    }

    @Override
    protected Class getCharsetClass(int index) {
        return charsetClasses[index];
    }

    @Override
    protected int getCharsetsCount() {
        // Must equal the length of both arrays; an index at or above it makes either lookup throw
        // ArrayIndexOutOfBoundsException.
        return 4;
    }

    @Override
    protected int getCharsetShift(int index) {
        return charsetShifts[index];
    }

    public String getDescription() {
        return "Japanese (EUC)";
    }
    protected static boolean allowSerializationData(Class clazz) {
        return TPlCustomEUCCharset.allowSerializationData(clazz);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class clazz) {
        return TPlCustomEUCCharset.allowSerializationData__fpcvirtualclassmethod__(clazz);
    }

    /**
     * Looks up create__fpcvirtualclassmethod__ on clazz by name and invokes it, casting the result
     * to TPlEUC_JP.
     */
    public static TPlEUC_JP create(Class clazz) {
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

            public final TPlEUC_JP invoke() {
                return (TPlEUC_JP)invokeObjectFunc(new Object[]{});
            }

        }

        VirtualClassMethodRef m = new VirtualClassMethodRef();
        new VirtualClassMethodRef(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(m);
        return m.invoke();
    }

    /**
     * Target of create; builds an instance with the no-argument constructor.
     */
    public static TPlEUC_JP create__fpcvirtualclassmethod__(Class clazz) {
        return new TPlEUC_JP();
    }

    public static void fpc_init_typed_consts_helper(){

    }

    @Override
    public String getClassNameStr() {
        return "";
    }
}
