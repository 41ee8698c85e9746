/*
 * Procedure-variable wrapper for the handler called before a delete attempt. Bound by a
 * constructor, it receives the sender, resource and result code through invoke.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

/// <summary>
///   Fired before end user makes a resource delete attempt.
/// </summary>
public final class TSBWebDAVBeforeRemoveResourceEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbWebDAVBeforeRemoveResourceEventCallback(TObject sender, String resource, TSBInteger resultCode);
   }

   public TSBWebDAVBeforeRemoveResourceEvent()
   {
   }

   public TSBWebDAVBeforeRemoveResourceEvent(Object Target, String MethodName, Class [] args)
   {
      super(Target,MethodName,args);
   }

   public TSBWebDAVBeforeRemoveResourceEvent(TMethod method)
   {
      super(method);
   }

   public TSBWebDAVBeforeRemoveResourceEvent(Callback callback)
   {
      // The name and Class array here must match the Callback method's name and its three
      // parameter types in order.
      new FpcBaseProcVarType(callback,"tsbWebDAVBeforeRemoveResourceEventCallback",new Class [] {TObject.class,String.class,TSBInteger.class}).method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, String resource, TSBInteger resultCode)
   {
      // resultCode is handed over as the TSBInteger object itself, so the caller sees any change
      // the handler makes to it.
      invokeObjectFunc(new Object[]{sender,resource,resultCode});
   }

}
