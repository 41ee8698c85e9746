/*
 * Wraps a handler that receives a sender, a file path string and a string list, and calls it
 * through invoke. Binding comes from a Callback, a target with method name and parameter types, or
 * a TMethod.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBWebDAVListPropertiesEvent
    extends
        FpcBaseProcVarType
{
    public TSBWebDAVListPropertiesEvent()
    {
        super();
    }
    
    public TSBWebDAVListPropertiesEvent(TSBWebDAVListPropertiesEvent.Callback func)
    {        
        // The three Class entries must match the Callback method's parameters exactly, because
        // that method is found by name and signature. The found TMethod is deep-copied into
        // this.method after the implicit super() has run.
        new FpcBaseProcVarType(func,"tsbWebDAVListPropertiesEventCallback",new Class[]{org.freepascal.rtl.TObject.class, java.lang.String.class, obnorix.Base.TElStringList.class}).method.fpcDeepCopy(this.method);        
    }
    
    public TSBWebDAVListPropertiesEvent(java.lang.Object target, java.lang.String funcNameCanonical, Class[] funcParams)
    {
        super(target,funcNameCanonical,funcParams);
    }
    
    public TSBWebDAVListPropertiesEvent(TMethod method)
    {
        super(method);
    }
    
    public final void invoke( org.freepascal.rtl.TObject Sender, java.lang.String FilePath, obnorix.Base.TElStringList PropertyList) {
        invokeObjectFunc(new Object[]{Sender,FilePath,PropertyList});
    }
    
    public  interface Callback
    {
        public void tsbWebDAVListPropertiesEventCallback( org.freepascal.rtl.TObject Sender, java.lang.String FilePath, obnorix.Base.TElStringList PropertyList);
    }
}
