/*
 * Procedure-variable wrapper for the handler run before a lock request is processed. It is bound
 * by one of the constructors, and invoke forwards the sender, resource and result code.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

/// <summary>
///   Fired before processing a lock resource request from webdav client.
/// </summary>
public final class TSBWebDAVBeforeLockResourceEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbWebDAVBeforeLockResourceEventCallback(TObject sender, String resource, TSBInteger resultCode);
   }

   public TSBWebDAVBeforeLockResourceEvent()
   {
   }

   public TSBWebDAVBeforeLockResourceEvent(Object Target, String MethodName, Class [] args)
   {
      super(Target,MethodName,args);
   }

   public TSBWebDAVBeforeLockResourceEvent(TMethod method)
   {
      super(method);
   }

   public TSBWebDAVBeforeLockResourceEvent(Callback callback)
   {
      // The temporary wrapper resolves the Callback method by this name and three types. Its
      // method is then deep-copied with this.method as the argument, so the two must stay in step
      // with the interface.
      new FpcBaseProcVarType(callback,"tsbWebDAVBeforeLockResourceEventCallback",new Class [] {TObject.class,String.class,TSBInteger.class}).method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, String resource, TSBInteger resultCode)
   {
      invokeObjectFunc(new Object[]{sender,resource,resultCode});
   }

}
