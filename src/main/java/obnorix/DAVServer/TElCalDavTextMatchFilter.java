/*
 * Specialises the shared text-match filter for CalDAV. The constructor sets the collation to ASCII
 * and the namespace to the CalDAV one. Everything else, including loadFromXML as called by the
 * param and prop filters, is inherited from TElWebDAVTextMatchFilter. The static create builds
 * instances through a method looked up by name on a given class.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.DAVCommon.TElWebDAVFilter;
import obnorix.DAVCommon.TElWebDAVTextMatchFilter;
import obnorix.DAVCommon.TSBWebDAVFilterTextMatchCollation;

public class TElCalDavTextMatchFilter extends TElWebDAVTextMatchFilter
{
    public TElCalDavTextMatchFilter(TElWebDAVFilter Parent)
    {
        super(Parent);
        // Assigned after super(Parent), so these replace whatever the base constructor stored in
        // FCollation and FNS.
        FCollation = TSBWebDAVFilterTextMatchCollation.wdfcAscii;
        FNS = "urn:ietf:params:xml:ns:caldav";
    }

    /**
     * Skips the Parent constructor, so FCollation and FNS are not set to the CalDAV values here.
     */
    public TElCalDavTextMatchFilter()
    {
    }

    public void Destroy()
    {
        super.Destroy();
    }

    // Virtual class constructor: dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElCalDavTextMatchFilter create(Class<? extends TElWebDAVFilter> AClass, TElWebDAVFilter Parent)
    {
        CreateProc proc = new CreateProc();
        new CreateProc(AClass, "create__fpcvirtualclassmethod__", 
                new Class[]{Class.class, TElWebDAVFilter.class}).fpcDeepCopy(proc);
        return proc.invoke(Parent);
    }
     
    /**
     * AClass is ignored, and the result is always a TElCalDavTextMatchFilter under Parent.
     */
    public static TElCalDavTextMatchFilter create__fpcvirtualclassmethod__(Class<? extends TElWebDAVFilter> AClass, TElWebDAVFilter Parent)
    {
        return new TElCalDavTextMatchFilter((Parent));
    }

    static 
    {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
    }

    private static final class CreateProc extends FpcBaseProcVarType
    {
        public CreateProc()
        {
        }

        public CreateProc(Object obj, String methodName, Class[] paramTypes)
        {
            super(obj, methodName, paramTypes);
        }

        public CreateProc(TMethod method)
        {
            super(method);
        }

        public final TElCalDavTextMatchFilter invoke(TElWebDAVFilter Parent)
        {
            // The cast means that a looked-up method returning another type fails with
            // ClassCastException.
            return (TElCalDavTextMatchFilter)invokeObjectFunc(new Object[]{Parent});
        }
    }

}
