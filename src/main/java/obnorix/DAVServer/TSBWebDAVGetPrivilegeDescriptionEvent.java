/*
 * Wraps a handler that takes a sender, a short code and two TSBString objects, and calls it
 * through invoke. The handler can be bound from a Callback, from a target object with a method
 * name and parameter types, or from an existing TMethod.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBWebDAVGetPrivilegeDescriptionEvent
    extends
        FpcBaseProcVarType
{
    public TSBWebDAVGetPrivilegeDescriptionEvent()
    {
        super();
    }
    
    public TSBWebDAVGetPrivilegeDescriptionEvent(TSBWebDAVGetPrivilegeDescriptionEvent.Callback func)
    {        
        // The Class array lists the Callback method's parameters in order, with Short.TYPE for the
        // primitive short, so the lookup matches that method. The TMethod it yields is then
        // deep-copied into this.method.
        new FpcBaseProcVarType(func,"tsbWebDAVGetPrivilegeDescriptionEventCallback",new Class[]{org.freepascal.rtl.TObject.class,Short.TYPE,obnorix.Base.TSBString.class,obnorix.Base.TSBString.class}).method.fpcDeepCopy(this.method);        
    }
    
    public TSBWebDAVGetPrivilegeDescriptionEvent(java.lang.Object target, java.lang.String funcNameCanonical, Class[] funcParams)
    {        
        super(target,funcNameCanonical,funcParams);
    }
    
    public TSBWebDAVGetPrivilegeDescriptionEvent(TMethod method)
    {
        super(method);
    }
    
    public final void invoke( org.freepascal.rtl.TObject Sender, short Code, obnorix.Base.TSBString Name, obnorix.Base.TSBString Description) {
        invokeObjectFunc(new Object[]{Sender,Code,Name,Description});
    }
    
    public  interface Callback
    {
        public void tsbWebDAVGetPrivilegeDescriptionEventCallback( org.freepascal.rtl.TObject Sender, short Code, obnorix.Base.TSBString Name, obnorix.Base.TSBString Description);
    }
}
