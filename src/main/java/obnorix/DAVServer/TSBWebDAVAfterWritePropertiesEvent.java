/*
 * Binds the handler for the notification sent once a resource's properties are written. It accepts
 * a target and method name, a TMethod or a Callback, and invoke passes the sender, resource and
 * result code to that binding.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

/// <summary>
///   Fired after the properties of a resource have been written.
/// </summary>
public final class TSBWebDAVAfterWritePropertiesEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbWebDAVAfterWritePropertiesEventCallback(TObject sender, String resource, TSBInteger resultCode);
   }

   public TSBWebDAVAfterWritePropertiesEvent()
   {
   }

   public TSBWebDAVAfterWritePropertiesEvent(Object Target, String MethodName, Class [] args)
   {
      super(Target,MethodName,args);
   }

   public TSBWebDAVAfterWritePropertiesEvent(TMethod method)
   {
      super(method);
   }

   public TSBWebDAVAfterWritePropertiesEvent(Callback callback)
   {
      // The Callback method is resolved through a temporary wrapper whose method is deep-copied
      // with this.method as the argument. The name string and types here must mirror the interface
      // declaration.
      new FpcBaseProcVarType(callback,"tsbWebDAVAfterWritePropertiesEventCallback",new Class [] {TObject.class,String.class,TSBInteger.class}).method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, String resource, TSBInteger resultCode)
   {
      invokeObjectFunc(new Object[]{sender,resource,resultCode});
   }

}
