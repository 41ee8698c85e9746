/*
 * Carries the handler for the after-upload notification. Once it is bound through a constructor,
 * invoke hands the sender, resource and result code to it as one argument array.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

/// <summary>
///   Fired after a client has uploaded a resource.
/// </summary>
public final class TSBWebDAVAfterUploadResourceEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbWebDAVAfterUploadResourceEventCallback(TObject sender, String resource, TSBInteger resultCode);
   }

   public TSBWebDAVAfterUploadResourceEvent()
   {
   }

   public TSBWebDAVAfterUploadResourceEvent(Object Target, String MethodName, Class [] args)
   {
      super(Target,MethodName,args);
   }

   public TSBWebDAVAfterUploadResourceEvent(TMethod method)
   {
      super(method);
   }

   public TSBWebDAVAfterUploadResourceEvent(Callback callback)
   {
      // The Class array lists TObject, String and TSBInteger in the same order that invoke packs
      // its arguments, so the two must be changed together.
      new FpcBaseProcVarType(callback,"tsbWebDAVAfterUploadResourceEventCallback",new Class [] {TObject.class,String.class,TSBInteger.class}).method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, String resource, TSBInteger resultCode)
   {
      // resultCode is passed as the TSBInteger object itself, so anything the handler does to that
      // object is visible to the caller.
      invokeObjectFunc(new Object[]{sender,resource,resultCode});
   }

}
