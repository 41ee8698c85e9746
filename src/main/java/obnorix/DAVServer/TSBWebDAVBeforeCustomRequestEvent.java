/*
 * Wraps the handler consulted before a non-standard request is run. Once bound through a
 * constructor, invoke passes the sender, request name, resource and result code to it.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

/// <summary>
///   Fired before an unknown (non-standard) WebDAV command is about to be executed.
/// </summary>
public final class TSBWebDAVBeforeCustomRequestEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbWebDAVBeforeCustomRequestEventCallback(TObject sender, String requestName, String resource, TSBInteger resultCode);
   }

   public TSBWebDAVBeforeCustomRequestEvent()
   {
   }

   public TSBWebDAVBeforeCustomRequestEvent(Object Target, String MethodName, Class [] args)
   {
      super(Target,MethodName,args);
   }

   public TSBWebDAVBeforeCustomRequestEvent(TMethod method)
   {
      super(method);
   }

   public TSBWebDAVBeforeCustomRequestEvent(Callback callback)
   {
      // requestName and resource are both String. The types alone cannot catch them being swapped,
      // so their positions here, in the interface and in invoke have to agree.
      new FpcBaseProcVarType(callback,"tsbWebDAVBeforeCustomRequestEventCallback",new Class [] {TObject.class,String.class,String.class,TSBInteger.class}).method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, String requestName, String resource, TSBInteger resultCode)
   {
      // Packs requestName before resource, matching the Callback parameter order.
      invokeObjectFunc(new Object[]{sender,requestName,resource,resultCode});
   }

}
