/*
 * Registers the KOI8-R Cyrillic encoding as a subclass of TPlASCII that adds only its alias list,
 * category and description. All conversion behaviour is inherited from TPlASCII. The create
 * factory builds instances by calling create__fpcvirtualclassmethod__ on the class it is given.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlKOI8R extends TPlASCII
{
    public TPlKOI8R()
    {
        super();
    }

    public static TPlKOI8R create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
    {
        return new TPlKOI8R();
    }

    public static TPlKOI8R create(final Class<? extends TPlCharset> cls)
    {
        // dispatches to create__fpcvirtualclassmethod__ of the given class
        VirtualClassMethodRef ref = new VirtualClassMethodRef();
        new VirtualClassMethodRef(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(ref);
        // invoke casts the result to TPlKOI8R, so cls must yield that type or a ClassCastException
        // is thrown.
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

            public final TPlKOI8R invoke()
            {
                    return (TPlKOI8R)this.invokeObjectFunc(new Object[0]);
            }
        }

    protected static boolean allowSerializationData(Class<? extends TPlCharset> cls)
    {
        // Both serialization hooks only forward to TPlASCII, so this class gives the same answer
        // as its parent.
        return obnorix.Base.TPlASCII.allowSerializationData(cls);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
    {
        return obnorix.Base.TPlASCII.allowSerializationData__fpcvirtualclassmethod__(cls);
    }

    @Override
    public String getAliases()
    {

        // All accepted names sit in one comma-separated string, with no spaces between them.
        return "koi8-r,csKOI8R,koi,koi8,koi8r,20866";

    }

    @Override
    public String getCategory()
    {

        return "Cyrillic";

    }

    @Override
    public String getDescription()
    {

        return "Cyrillic (KOI8-R)";

    }

    @Override
    public String getClassNameStr()
    {
        // Returns a literal rather than the runtime class name, so a subclass that does not
        // override this method reports TPlKOI8R.
        return "TPlKOI8R";
    }

    public static void fpc_init_typed_consts_helper()
    {
    }


    static
    {
        // Runs once when the class loads; the helper body is empty, so no state is set up.
        fpc_init_typed_consts_helper();
    }
}
