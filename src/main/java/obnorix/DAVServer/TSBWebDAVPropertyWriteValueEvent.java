/*
 * Wraps a handler receiving three strings, an int record index, a plain String value and a
 * TSBBoolean, and calls it through invoke. Binding uses a Callback, a target with method name and
 * parameter types, or a TMethod.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBWebDAVPropertyWriteValueEvent
    extends
        FpcBaseProcVarType
{
    public TSBWebDAVPropertyWriteValueEvent()
    {
        super();
    }
    
    public TSBWebDAVPropertyWriteValueEvent(TSBWebDAVPropertyWriteValueEvent.Callback func)
    {        
        // Here the value parameter is java.lang.String.class rather than TSBString, so the array
        // must list it that way to match the Callback method.
        new FpcBaseProcVarType(func,"tsbWebDAVPropertyWriteValueEventCallback",new Class[]{org.freepascal.rtl.TObject.class, java.lang.String.class,java.lang.String.class,java.lang.String.class, Integer.TYPE, java.lang.String.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(this.method);        
    }
    
    public TSBWebDAVPropertyWriteValueEvent(java.lang.Object target, java.lang.String funcNameCanonical, Class[] funcParams)
    {
        super(target,funcNameCanonical,funcParams);
    }
    
    public TSBWebDAVPropertyWriteValueEvent(TMethod method)
    {
        super(method);
    }
    
    public final void invoke( org.freepascal.rtl.TObject Sender, java.lang.String Collection, java.lang.String Namespace, java.lang.String Name, int RecordIndex, java.lang.String Value, obnorix.Base.TSBBoolean Handled) {
        // Value is an immutable java.lang.String, so the handler cannot pass a new value back
        // through it. Only the TSBBoolean Handled can carry a result back to the caller.
        invokeObjectFunc(new Object[]{Sender,Collection,Namespace,Name,RecordIndex,Value,Handled});
    }
    
    public  interface Callback
    {
        public void tsbWebDAVPropertyWriteValueEventCallback( org.freepascal.rtl.TObject Sender, java.lang.String Collection, java.lang.String Namespace, java.lang.String Name, int RecordIndex, java.lang.String Value, obnorix.Base.TSBBoolean Handled);
    }
}
