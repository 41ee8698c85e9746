/*
 * A CardDAV flavour of the text-match filter: the constructor switches the inherited collation to
 * unicode and the namespace to CardDAV, and create builds instances through the static factory of
 * the passed class reference.
 */
package obnorix.DAVCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElCardDavTextMatchFilter extends TElWebDAVTextMatchFilter
{
    public TElCardDavTextMatchFilter(TElWebDAVFilter parent)
    {
        super(parent);
        // These assignments run after the parent constructor, so they replace whatever defaults it
        // set.
        FCollation = TSBWebDAVFilterTextMatchCollation.wdfcUnicode;
        FNS = "urn:ietf:params:xml:ns:carddav";
    }

    /**
     * Leaves the collation and namespace as the parent's no-argument constructor sets them.
     */
    public TElCardDavTextMatchFilter()
    {
    }

    public void Destroy()
    {
        super.Destroy();
    }

    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar()
        {
        }

        public CreateProcVar(Object aSelf, String aProcName, Class[] someArgs)
        {
            super(aSelf, aProcName, someArgs);
        }

        public CreateProcVar(TMethod aMethodPointer)
        {
            super(aMethodPointer);
        }

        public final TElCardDavTextMatchFilter invoke(TElWebDAVFilter filter)
        {
            return (TElCardDavTextMatchFilter)(invokeObjectFunc(new Object[] { filter }));
        }

    }

    /**
     * The result is cast, so cls must produce a TElCardDavTextMatchFilter.
     */
    public static TElCardDavTextMatchFilter create(Class<? extends TElWebDAVFilter> cls, TElWebDAVFilter filter)
    {
        CreateProcVar proc = new CreateProcVar();
        new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElWebDAVFilter.class }).fpcDeepCopy(proc);
        return proc.invoke(filter);
    }

    public static TElCardDavTextMatchFilter create__fpcvirtualclassmethod__(Class<? extends TElWebDAVFilter> passedClass, TElWebDAVFilter filter)
    {
        return new TElCardDavTextMatchFilter(filter);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

}
