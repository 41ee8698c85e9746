/*
 * Wraps a handler that takes a sender, a store key, a principal and a string list, and dispatches
 * to it through invoke. The handler is bound from a Callback, from a target with method name and
 * parameter types, or from a TMethod.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBWebDAVGetURLSetEvent
    extends
        FpcBaseProcVarType
{
    public TSBWebDAVGetURLSetEvent()
    {
        super();
    }
    
    public TSBWebDAVGetURLSetEvent(TSBWebDAVGetURLSetEvent.Callback func)
    {        
        new FpcBaseProcVarType(func,"tsbWebDAVGetURLSetEventCallback",new Class[]{org.freepascal.rtl.TObject.class, java.lang.String.class, TElWebDAVPrincipal.class, obnorix.Base.TElStringList.class}).method.fpcDeepCopy(this.method);        
    }
    
    public TSBWebDAVGetURLSetEvent(java.lang.Object target, java.lang.String funcNameCanonical, Class[] funcParams)
    {
        super(target,funcNameCanonical,funcParams);
    }
    
    public TSBWebDAVGetURLSetEvent(TMethod method)
    {
        super(method);
    }
    
    public final void invoke( org.freepascal.rtl.TObject Sender, java.lang.String StoreKey, TElWebDAVPrincipal Principal, obnorix.Base.TElStringList URLSet) {
        // The arguments are packed in declaration order, which must match the Class array used at
        // binding. The TElStringList is passed as the same object, so entries the handler adds are
        // seen by the caller.
        invokeObjectFunc(new Object[]{Sender,StoreKey,Principal,URLSet});
    }
    
    public  interface Callback
    {
        public void tsbWebDAVGetURLSetEventCallback( org.freepascal.rtl.TObject Sender, java.lang.String StoreKey, TElWebDAVPrincipal Principal, obnorix.Base.TElStringList URLSet);
    }
}
