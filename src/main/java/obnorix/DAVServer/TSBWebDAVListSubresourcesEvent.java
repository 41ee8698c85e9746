/*
 * Wraps a handler that gets a collection string, a recursion flag, a string list and a TSBInteger
 * named Handled, and calls it through invoke. Binding uses a Callback, a target with method name
 * and parameter types, or a TMethod.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBWebDAVListSubresourcesEvent
    extends
        FpcBaseProcVarType
{
    public TSBWebDAVListSubresourcesEvent()
    {
        super();
    }
    
    public TSBWebDAVListSubresourcesEvent(TSBWebDAVListSubresourcesEvent.Callback func)
    {        
        // Boolean.TYPE stands for the primitive boolean parameter; Boolean.class would not match
        // the Callback method's signature.
        new FpcBaseProcVarType(func,"tsbWebDAVListSubresourcesEventCallback",new Class[]{org.freepascal.rtl.TObject.class, java.lang.String.class, Boolean.TYPE, obnorix.Base.TElStringList.class, obnorix.Base.TSBInteger.class}).method.fpcDeepCopy(this.method);        
    }
    
    public TSBWebDAVListSubresourcesEvent(java.lang.Object target, java.lang.String funcNameCanonical, Class[] funcParams)
    {
        super(target,funcNameCanonical,funcParams);
    }
    
    public TSBWebDAVListSubresourcesEvent(TMethod method)
    {
        super(method);
    }
    
    public final void invoke( org.freepascal.rtl.TObject Sender, java.lang.String Collection, boolean Recursive, obnorix.Base.TElStringList Subresources, obnorix.Base.TSBInteger Handled) {
        // Recursive is autoboxed for the Object array. Subresources and Handled are passed as the
        // same objects, so whatever the handler sets on them is visible to the caller afterwards.
        invokeObjectFunc(new Object[]{Sender,Collection,Recursive,Subresources,Handled});
    }
    
    public  interface Callback
    {
        public void tsbWebDAVListSubresourcesEventCallback( org.freepascal.rtl.TObject Sender, java.lang.String Collection, boolean Recursive, obnorix.Base.TElStringList Subresources, obnorix.Base.TSBInteger Handled);
    }
}
