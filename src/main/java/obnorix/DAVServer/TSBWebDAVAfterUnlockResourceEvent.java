/*
 * Holds the handler for the after-unlock notification. The constructors bind it to a target
 * method, a TMethod or a Callback, and invoke forwards the sender, lock token and result code to
 * whatever was bound.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

/// <summary>
///   Fired after a client attempted to unlock a resource.
/// </summary>
public final class TSBWebDAVAfterUnlockResourceEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbWebDAVAfterUnlockResourceEventCallback(TObject sender, String lockToken, TSBInteger resultCode);
   }

   public TSBWebDAVAfterUnlockResourceEvent()
   {
   }

   public TSBWebDAVAfterUnlockResourceEvent(Object Target, String MethodName, Class [] args)
   {
      super(Target,MethodName,args);
   }

   public TSBWebDAVAfterUnlockResourceEvent(TMethod method)
   {
      super(method);
   }

   public TSBWebDAVAfterUnlockResourceEvent(Callback callback)
   {
      // The temporary wrapper locates the Callback method by this exact name and these three
      // parameter types. Renaming the interface method or changing its signature needs the same
      // edit here.
      new FpcBaseProcVarType(callback,"tsbWebDAVAfterUnlockResourceEventCallback",new Class [] {TObject.class,String.class,TSBInteger.class}).method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, String lockToken, TSBInteger resultCode)
   {
      invokeObjectFunc(new Object[]{sender,lockToken,resultCode});
   }

}
