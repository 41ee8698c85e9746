/*
 * Wraps a handler taking three strings, an int record index and a TSBBoolean, and calls it through
 * invoke. The handler can be bound from a Callback, from a target with method name and parameter
 * types, or from a TMethod.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBWebDAVPropertyRemoveEvent
    extends
        FpcBaseProcVarType
{
    public TSBWebDAVPropertyRemoveEvent()
    {
        super();
    }
    
    public TSBWebDAVPropertyRemoveEvent(TSBWebDAVPropertyRemoveEvent.Callback func)
    {        
        // Integer.TYPE matches the primitive int RecordIndex; listing Integer.class instead would
        // not find the Callback method.
        new FpcBaseProcVarType(func,"tsbWebDAVPropertyRemoveEventCallback",new Class[]{org.freepascal.rtl.TObject.class, java.lang.String.class,java.lang.String.class,java.lang.String.class, Integer.TYPE, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(this.method);        
    }
    
    public TSBWebDAVPropertyRemoveEvent(java.lang.Object target, java.lang.String funcNameCanonical, Class[] funcParams)
    {
        super(target,funcNameCanonical,funcParams);
    }
    
    public TSBWebDAVPropertyRemoveEvent(TMethod method)
    {
        super(method);
    }
    
    public final void invoke( org.freepascal.rtl.TObject Sender, java.lang.String Collection, java.lang.String Namespace, java.lang.String Name, int RecordIndex, obnorix.Base.TSBBoolean Handled) {
        // Handled is the caller's own TSBBoolean object, so a value the handler sets in it is seen
        // by the caller afterwards; RecordIndex is autoboxed.
        invokeObjectFunc(new Object[]{Sender,Collection,Namespace,Name,RecordIndex,Handled});
    }
    
    public  interface Callback
    {
        public void tsbWebDAVPropertyRemoveEventCallback( org.freepascal.rtl.TObject Sender, java.lang.String Collection, java.lang.String Namespace, java.lang.String Name, int RecordIndex, obnorix.Base.TSBBoolean Handled);
    }
}
