/*
 * Wraps a handler taking two strings, a TSBWebDAVLockScope, a TSBWebDAVDepth, a long timeout and a
 * TSBString, and calls it through invoke. The handler can be bound from a Callback, from a target
 * with a method name and parameter types, or from a TMethod.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.DAVCommon.TSBWebDAVLockScope;

public final class TSBWebDAVLockResourceEvent
    extends
        FpcBaseProcVarType
{
    public TSBWebDAVLockResourceEvent()
    {
        super();
    }
    
    public TSBWebDAVLockResourceEvent(TSBWebDAVLockResourceEvent.Callback func)
    {        
        // Seven Class entries follow the Callback method's order. Long.TYPE matches the primitive
        // long Timeout; a different order or count would not find that method.
        new FpcBaseProcVarType(func,"tsbWebDAVLockResourceEventCallback",new Class[]{org.freepascal.rtl.TObject.class, java.lang.String.class,java.lang.String.class, TSBWebDAVLockScope.class,TSBWebDAVDepth.class, Long.TYPE, obnorix.Base.TSBString.class}).method.fpcDeepCopy(this.method);        
    }
    
    public TSBWebDAVLockResourceEvent(java.lang.Object target, java.lang.String funcNameCanonical, Class[] funcParams)
    {
        super(target,funcNameCanonical,funcParams);
    }
    
    public TSBWebDAVLockResourceEvent(TMethod method)
    {
        super(method);
    }
    
    public final void invoke( org.freepascal.rtl.TObject Sender, java.lang.String ResourceLock, java.lang.String ResourcePath, TSBWebDAVLockScope LockScope, TSBWebDAVDepth Depth, long Timeout, obnorix.Base.TSBString LockID) {
        // Timeout is boxed to Long. LockID is handed over by reference, so a value the handler
        // stores in it reaches the caller.
        invokeObjectFunc(new Object[]{Sender,ResourceLock,ResourcePath,LockScope,Depth,Timeout,LockID});
    }
    
    public  interface Callback
    {
        public void tsbWebDAVLockResourceEventCallback( org.freepascal.rtl.TObject Sender, java.lang.String ResourceLock, java.lang.String ResourcePath, TSBWebDAVLockScope LockScope, TSBWebDAVDepth Depth, long Timeout, obnorix.Base.TSBString LockID);
    }
}
