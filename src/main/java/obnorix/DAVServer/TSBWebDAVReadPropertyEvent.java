/*
 * Wraps a handler that takes three strings, a TSBString value and a TSBInteger named Handled, and
 * calls it through invoke. The handler can be bound from a Callback, a target with method name and
 * parameter types, or a TMethod.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBWebDAVReadPropertyEvent
    extends
        FpcBaseProcVarType
{
    public TSBWebDAVReadPropertyEvent()
    {
        super();
    }
    
    public TSBWebDAVReadPropertyEvent(TSBWebDAVReadPropertyEvent.Callback func)
    {        
        // Handled is listed as TSBInteger here, not the TSBBoolean used by the property read,
        // write and remove events. It must stay that way to match the Callback method.
        new FpcBaseProcVarType(func,"tsbWebDAVReadPropertyEventCallback",new Class[]{org.freepascal.rtl.TObject.class, java.lang.String.class,java.lang.String.class,java.lang.String.class, obnorix.Base.TSBString.class, obnorix.Base.TSBInteger.class}).method.fpcDeepCopy(this.method);        
    }
    
    public TSBWebDAVReadPropertyEvent(java.lang.Object target, java.lang.String funcNameCanonical, Class[] funcParams)
    {        
        super(target,funcNameCanonical,funcParams);
    }
    
    public TSBWebDAVReadPropertyEvent(TMethod method)
    {
        super(method);
    }
    
    public final void invoke( org.freepascal.rtl.TObject Sender, java.lang.String Collection, java.lang.String Namespace, java.lang.String Name, obnorix.Base.TSBString Value, obnorix.Base.TSBInteger Handled) {
        // Value and Handled reach the handler as the caller's own objects, so anything the handler
        // stores in them is visible once invoke returns.
        invokeObjectFunc(new Object[]{Sender,Collection,Namespace,Name,Value,Handled});
    }
    
    public  interface Callback
    {
        public void tsbWebDAVReadPropertyEventCallback( org.freepascal.rtl.TObject Sender, java.lang.String Collection, java.lang.String Namespace, java.lang.String Name, obnorix.Base.TSBString Value, obnorix.Base.TSBInteger Handled);
    }
}
