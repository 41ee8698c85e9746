/*
 * Wraps a handler taking a sender, a file path string and a TElWebDAVPrincipalParam, and calls it
 * through invoke. Binding uses a Callback, a target with method name and parameter types, or a
 * TMethod.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBWebDAVReadOwnerEvent
    extends
        FpcBaseProcVarType
{
    public TSBWebDAVReadOwnerEvent()
    {
        super();
    }
    
    public TSBWebDAVReadOwnerEvent(TSBWebDAVReadOwnerEvent.Callback func)
    {        
        // The principal-parameter class is given fully qualified, though it shares this package.
        // The three entries must match the Callback method's parameters in order.
        new FpcBaseProcVarType(func,"tsbWebDAVReadOwnerEventCallback",new Class[]{org.freepascal.rtl.TObject.class, java.lang.String.class, obnorix.DAVServer.TElWebDAVPrincipalParam.class}).method.fpcDeepCopy(this.method);        
    }
    
    public TSBWebDAVReadOwnerEvent(java.lang.Object target, java.lang.String funcNameCanonical, Class[] funcParams)
    {
        super(target,funcNameCanonical,funcParams);
    }
    
    public TSBWebDAVReadOwnerEvent(TMethod method)
    {
        super(method);
    }
    
    public final void invoke( org.freepascal.rtl.TObject Sender, java.lang.String FilePath, obnorix.DAVServer.TElWebDAVPrincipalParam PrincipalParam) {
        // PrincipalParam is passed as the same object the caller holds, so whatever the handler
        // sets on it is visible to the caller afterwards.
        invokeObjectFunc(new Object[]{Sender,FilePath,PrincipalParam});
    }
    
    public  interface Callback
    {
        public void tsbWebDAVReadOwnerEventCallback( org.freepascal.rtl.TObject Sender, java.lang.String FilePath, obnorix.DAVServer.TElWebDAVPrincipalParam PrincipalParam);
    }
}
