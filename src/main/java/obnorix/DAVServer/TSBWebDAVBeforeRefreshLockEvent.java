/*
 * Wraps the handler run before a lock is refreshed. It identifies the lock by its token rather
 * than by a resource path, and passes the sender and result code alongside it.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

/// <summary>
///   Fired before refreshing a lock on a resource.
/// </summary>
public final class TSBWebDAVBeforeRefreshLockEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbWebDAVBeforeRefreshLockEventCallback(TObject sender, String lockToken, TSBInteger resultCode);
   }

   public TSBWebDAVBeforeRefreshLockEvent()
   {
   }

   public TSBWebDAVBeforeRefreshLockEvent(Object Target, String MethodName, Class [] args)
   {
      super(Target,MethodName,args);
   }

   public TSBWebDAVBeforeRefreshLockEvent(TMethod method)
   {
      super(method);
   }

   public TSBWebDAVBeforeRefreshLockEvent(Callback callback)
   {
      // Resolves the Callback method through a temporary wrapper using this name and three types,
      // then deep-copies its method with this.method as the argument. The name string must follow
      // any rename of the interface method.
      new FpcBaseProcVarType(callback,"tsbWebDAVBeforeRefreshLockEventCallback",new Class [] {TObject.class,String.class,TSBInteger.class}).method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, String lockToken, TSBInteger resultCode)
   {
      invokeObjectFunc(new Object[]{sender,lockToken,resultCode});
   }

}
