/*
 * Registers the KOI8-RU Cyrillic encoding as a TPlASCII subclass that overrides only its aliases,
 * category and description strings, so all conversion behaviour is inherited. New instances come
 * from create, which calls create__fpcvirtualclassmethod__ on the class it is given.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlKOI8RU extends TPlASCII
{
    public TPlKOI8RU()
    {
        super();
    }

    public static TPlKOI8RU create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
    {
        return new TPlKOI8RU();
    }

    public static TPlKOI8RU create(final Class<? extends TPlCharset> cls)
    {
        // dispatches to create__fpcvirtualclassmethod__ of the given class
        VirtualClassMethodRef ref = new VirtualClassMethodRef();
        new VirtualClassMethodRef(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(ref);
        // The cast inside invoke expects a TPlKOI8RU, so cls has to produce one.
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

            public final TPlKOI8RU invoke()
            {
                    return (TPlKOI8RU)this.invokeObjectFunc(new Object[0]);
            }
        }

    protected static boolean allowSerializationData(Class<? extends TPlCharset> cls)
    {
        // Both serialization hooks only forward to the TPlASCII versions.
        return obnorix.Base.TPlASCII.allowSerializationData(cls);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
    {
        return obnorix.Base.TPlASCII.allowSerializationData__fpcvirtualclassmethod__(cls);
    }

    @Override
    public String getAliases()
    {

        // All names sit in one comma-separated string, with no spaces between the entries.
        return "koi8-ru,csKOI8RU,koi8ru";

    }

    @Override
    public String getCategory()
    {

        return "Cyrillic";

    }

    @Override
    public String getDescription()
    {

        // Display text only; it has no effect on how bytes are converted.
        return "Cyrillic/Russian-Belarusian-Ukrainian (KOI8-RU)";

    }

    @Override
    public String getClassNameStr()
    {
        // Returns a fixed literal, so a subclass that does not override this method still reports
        // TPlKOI8RU.
        return "TPlKOI8RU";
    }

    public static void fpc_init_typed_consts_helper()
    {
    }


    static
    {
        // Runs once when the class loads; the helper called here has an empty body.
        fpc_init_typed_consts_helper();
    }
}
