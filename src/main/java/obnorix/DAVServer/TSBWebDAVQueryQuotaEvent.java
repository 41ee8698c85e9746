/*
 * Wraps a handler that gets a sender and two TSBLong objects, Used and Available, and calls it
 * through invoke. The handler can be bound from a Callback, a target with method name and
 * parameter types, or a TMethod.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBWebDAVQueryQuotaEvent
    extends
        FpcBaseProcVarType
{
    public TSBWebDAVQueryQuotaEvent()
    {
        super();
    }
    
    public TSBWebDAVQueryQuotaEvent(TSBWebDAVQueryQuotaEvent.Callback func)
    {        
        // Both TSBLong entries are listed so the lookup matches the Callback method's three
        // parameters.
        new FpcBaseProcVarType(func,"tsbWebDAVQueryQuotaEventCallback",new Class[]{org.freepascal.rtl.TObject.class, obnorix.Base.TSBLong.class, obnorix.Base.TSBLong.class}).method.fpcDeepCopy(this.method);        
    }
    
    public TSBWebDAVQueryQuotaEvent(java.lang.Object target, java.lang.String funcNameCanonical, Class[] funcParams)
    {
        super(target,funcNameCanonical,funcParams);
    }
    
    public TSBWebDAVQueryQuotaEvent(TMethod method)
    {
        super(method);
    }
    
    public final void invoke( org.freepascal.rtl.TObject Sender, obnorix.Base.TSBLong Used, obnorix.Base.TSBLong Available) {
        // Used and Available are passed as the caller's objects, so values the handler writes into
        // them are read back by the caller after invoke returns.
        invokeObjectFunc(new Object[]{Sender,Used,Available});
    }
    
    public  interface Callback
    {
        public void tsbWebDAVQueryQuotaEventCallback( org.freepascal.rtl.TObject Sender, obnorix.Base.TSBLong Used, obnorix.Base.TSBLong Available);
    }
}
