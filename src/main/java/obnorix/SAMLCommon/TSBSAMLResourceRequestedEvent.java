package obnorix.SAMLCommon;

/**
*
* Notifies the caller of the request for a remote resource.
* 
* Occurs when a remote resource has been requested. 
* 
*/
public final class TSBSAMLResourceRequestedEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * Abort, isHandled and size are mutable wrappers so the handler can report back; keep the
     * order matching the Class array in the constructor.
     */
    public interface Callback {
    void tsbsamlResourceRequestedEventCallback( org.freepascal.rtl.TObject sender, String uri, obnorix.Base.TSBBoolean abort, obnorix.Base.TSBBoolean isHandled, obnorix.Base.TSBInteger size) ;
    }

    public TSBSAMLResourceRequestedEvent() {
        super();
    }

    public TSBSAMLResourceRequestedEvent(Object obj, String funcname, java.lang.Class[] args) {
        super(obj, funcname, args);
    }

    public TSBSAMLResourceRequestedEvent(org.freepascal.rtl.TMethod aproc) {
        super(aproc);
    }

    /**
     * The method name string and Class array must match the Callback signature exactly, since the
     * proc var binds by name and parameter types.
     */
    public TSBSAMLResourceRequestedEvent(Callback aproc) {
        super();
        // bind the callback through a temporary proc var and copy its method into this one
        org.freepascal.rtl.FpcBaseProcVarType aproc1 = new org.freepascal.rtl.FpcBaseProcVarType(aproc, "tsbsamlResourceRequestedEventCallback", new Class[] { org.freepascal.rtl.TObject.class, String.class, obnorix.Base.TSBBoolean.class, obnorix.Base.TSBBoolean.class, obnorix.Base.TSBInteger.class });
        aproc1.method.fpcDeepCopy(method);
    }

    /**
     * Arguments are packed in the same order as the bound parameter types; reordering them would
     * mismatch the call.
     */
    public final void invoke(org.freepascal.rtl.TObject sender, String uri, obnorix.Base.TSBBoolean abort, obnorix.Base.TSBBoolean isHandled, obnorix.Base.TSBInteger size) {
        invokeObjectFunc(new Object[] { sender, uri, abort, isHandled, size });
    }

}
