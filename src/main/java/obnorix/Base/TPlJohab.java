/*
 * Describes the Korean Johab encoding as a mixed charset built from three sub-charsets: Johab
 * non-Hangul, Johab Hangul and ISO-8859-1, held in charsetClasses in that index order.
 * getCharsetsCount and getCharsetClass expose this list to the TPlMixedCharset base, and
 * getCharsetShift gives every member a shift of 0. The remaining overrides supply the alias list
 * and the display names. Instances come from create, which calls create__fpcvirtualclassmethod__
 * on the class it is given.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlJohab extends TPlMixedCharset
{
    /**
     * The array length (3) is repeated as a literal in getCharsetsCount, so the two must be
     * changed together.
     */
    static Class<? extends TPlCharset>[] charsetClasses = new Class[]{TPlJohabNonHangul.class, TPlJohabHangul.class, TPlISO_8859_1.class}  ;

    public TPlJohab()
    {
        ;
    }

    public static TPlJohab create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
    {
        return new TPlJohab();
    }

    public static TPlJohab create(final Class<? extends TPlCharset> cls)
    {
        // dispatches to create__fpcvirtualclassmethod__ of the given class
        VirtualClassMethodRef ref = new VirtualClassMethodRef();
        new VirtualClassMethodRef(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(ref);
        // invoke casts the result to TPlJohab, so cls must name a class whose factory returns a
        // TPlJohab, or a ClassCastException is thrown.
        return ref.invoke();
    }

        private static final class VirtualClassMethodRef extends FpcBaseProcVarType
        {
            public VirtualClassMethodRef()
            {
            }

            public VirtualClassMethodRef(Object data, String name, Class[] argTypes)
            {
                super(data, name, argTypes);
            }

            public VirtualClassMethodRef(TMethod m)
            {
                super(m);
            }

            public final TPlJohab invoke()
            {
                    return (TPlJohab)this.invokeObjectFunc(new Object[0]);
            }
        }

    protected static boolean allowSerializationData(Class<? extends TPlCharset> cls)
    {
        return TPlMixedCharset.allowSerializationData(cls);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
    {
        return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
    }

    @Override
    protected Class getCharsetClass(int i)
    {

        // There is no bounds check: any i outside 0..2 throws ArrayIndexOutOfBoundsException.
        return charsetClasses[i];

    }

    @Override
    protected int getCharsetsCount()
    {
        return 3;
    }

    @Override
    public String getAliases()
    {

        // All names sit in one comma-separated string, with no spaces between the entries.
        return "Johab,cp1361,1361";

    }

    @Override
    public String getCategory()
    {

        return "Korean";

    }

    @Override
    public String getDescription()
    {

        return "Korean (Johab)";

    }

    @Override
    protected int getCharsetShift(int charset)
    {
        // Returns the same zero shift whatever charset index is passed.
        return 0;
    }

    @Override
    public String getClassNameStr()
    {
        return "TPlJohab";
    }

    public static void fpc_init_typed_consts_helper()
    {
    }


    static
    {
        // Runs once when the class loads, after charsetClasses is set, because the field
        // initializer comes first in the source; the helper body is empty.
        fpc_init_typed_consts_helper();
    }
}
