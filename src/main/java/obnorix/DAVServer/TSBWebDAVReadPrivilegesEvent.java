/*
 * Wraps a handler receiving a sender, a resource path, a TElWebDAVPrincipal and a TSBInteger, and
 * calls it through invoke. The handler is bound from a Callback, from a target with method name
 * and parameter types, or from a TMethod.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBWebDAVReadPrivilegesEvent
    extends
        FpcBaseProcVarType
{
    public TSBWebDAVReadPrivilegesEvent()
    {
        super();
    }
    
    public TSBWebDAVReadPrivilegesEvent(TSBWebDAVReadPrivilegesEvent.Callback func)
    {        
        // The Class array must follow the Callback method's parameter order exactly, ending with
        // TSBInteger, for the method lookup to succeed.
        new FpcBaseProcVarType(func,"tsbWebDAVReadPrivilegesEventCallback",new Class[]{org.freepascal.rtl.TObject.class, java.lang.String.class, TElWebDAVPrincipal.class, obnorix.Base.TSBInteger.class}).method.fpcDeepCopy(this.method);        
    }
    
    public TSBWebDAVReadPrivilegesEvent(java.lang.Object target, java.lang.String funcNameCanonical, Class[] funcParams)
    {
        super(target,funcNameCanonical,funcParams);
    }
    
    public TSBWebDAVReadPrivilegesEvent(TMethod method)
    {
        super(method);
    }
    
    public final void invoke( org.freepascal.rtl.TObject Sender, java.lang.String ResourcePath, TElWebDAVPrincipal Principal, obnorix.Base.TSBInteger PrivilegesCount) {
        // PrivilegesCount is handed to the handler as the caller's own TSBInteger, so a count
        // stored in it is read by the caller after invoke.
        invokeObjectFunc(new Object[]{Sender,ResourcePath,Principal,PrivilegesCount});
    }
    
    public  interface Callback
    {
        public void tsbWebDAVReadPrivilegesEventCallback( org.freepascal.rtl.TObject Sender, java.lang.String ResourcePath, TElWebDAVPrincipal Principal, obnorix.Base.TSBInteger PrivilegesCount);
    }
}
