/*
 * Wraps the handler that sees a raw request before it is handled. It receives the sender, the HTTP
 * request parameters, and three holder objects: allowed, requestCode and requestBody.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTPServer.TElHTTPServerRequestParams;

/// <summary>
///   Fired when server has a raw request.
/// </summary>
public final class TSBWebDAVBeforeRequestEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbWebDAVBeforeRequestEventCallback(TObject sender, TElHTTPServerRequestParams requestParams, TSBBoolean allowed, TSBInteger requestCode, TSBString requestBody);
   }

   public TSBWebDAVBeforeRequestEvent()
   {
   }

   public TSBWebDAVBeforeRequestEvent(Object Target, String MethodName, Class [] args)
   {
      super(Target,MethodName,args);
   }

   public TSBWebDAVBeforeRequestEvent(TMethod method)
   {
      super(method);
   }

   public TSBWebDAVBeforeRequestEvent(Callback callback)
   {
      // Five parameter types are listed, in the same order as the interface: TObject,
      // TElHTTPServerRequestParams, TSBBoolean, TSBInteger and TSBString. Any reordering in one
      // place breaks the match with the others.
      new FpcBaseProcVarType(callback,"tsbWebDAVBeforeRequestEventCallback",new Class [] {TObject.class,TElHTTPServerRequestParams.class,TSBBoolean.class,TSBInteger.class,TSBString.class}).method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, TElHTTPServerRequestParams requestParams, TSBBoolean allowed, TSBInteger requestCode, TSBString requestBody)
   {
      // allowed, requestCode and requestBody are passed as the wrapper objects themselves.
      // Whatever the handler does to them is visible to the caller once invoke returns.
      invokeObjectFunc(new Object[]{sender,requestParams,allowed,requestCode,requestBody});
   }

}
