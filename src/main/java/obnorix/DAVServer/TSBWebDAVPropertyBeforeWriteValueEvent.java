/*
 * Wraps a handler receiving three strings, a TSBString value and a TSBBoolean flag, and calls it
 * through invoke. The handler is bound from a Callback, from a target with method name and
 * parameter types, or from a TMethod.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBWebDAVPropertyBeforeWriteValueEvent
    extends
        FpcBaseProcVarType
{
    public TSBWebDAVPropertyBeforeWriteValueEvent()
    {
        super();
    }
    
    public TSBWebDAVPropertyBeforeWriteValueEvent(TSBWebDAVPropertyBeforeWriteValueEvent.Callback func)
    {        
        // The Class array must list the parameters in the same order as the Callback method,
        // ending with TSBBoolean, for the lookup to match.
        new FpcBaseProcVarType(func,"tsbWebDAVPropertyBeforeWriteValueEventCallback",new Class[]{org.freepascal.rtl.TObject.class, java.lang.String.class,java.lang.String.class,java.lang.String.class, obnorix.Base.TSBString.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(this.method);        
    }
    
    public TSBWebDAVPropertyBeforeWriteValueEvent(java.lang.Object target, java.lang.String funcNameCanonical, Class[] funcParams)
    {
        super(target,funcNameCanonical,funcParams);
    }
    
    public TSBWebDAVPropertyBeforeWriteValueEvent(TMethod method)
    {
        super(method);
    }
    
    public final void invoke( org.freepascal.rtl.TObject Sender, java.lang.String Collection, java.lang.String Namespace, java.lang.String Name, obnorix.Base.TSBString Value, obnorix.Base.TSBBoolean Handled) {
        // Dispatch is by position, so invoke's parameter names (Collection, Namespace, Name,
        // Value) need not match the Callback's (ResourcePath, PropertyNamespace, PropertyName,
        // PropertyValue); only order and types must agree.
        invokeObjectFunc(new Object[]{Sender,Collection,Namespace,Name,Value,Handled});
    }
    
    public  interface Callback
    {
        public void tsbWebDAVPropertyBeforeWriteValueEventCallback( org.freepascal.rtl.TObject Sender, java.lang.String ResourcePath, java.lang.String PropertyNamespace, java.lang.String PropertyName, obnorix.Base.TSBString PropertyValue, obnorix.Base.TSBBoolean Handled);
    }
}
