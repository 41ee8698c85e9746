/*
 * Wraps the handler called before a resource download. Unlike most of these events, it passes
 * resource as a TSBString object rather than a String, along with the sender and the result code.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/// <summary>
///   Fired before end user makes an attempt to download (GET) a resource.
/// </summary>
public final class TSBWebDAVBeforeDownloadResourceEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbWebDAVBeforeDownloadResourceEventCallback(TObject sender, TSBString resource, TSBInteger resultCode);
   }

   public TSBWebDAVBeforeDownloadResourceEvent()
   {
   }

   public TSBWebDAVBeforeDownloadResourceEvent(Object Target, String MethodName, Class [] args)
   {
      super(Target,MethodName,args);
   }

   public TSBWebDAVBeforeDownloadResourceEvent(TMethod method)
   {
      super(method);
   }

   public TSBWebDAVBeforeDownloadResourceEvent(Callback callback)
   {
      // Lists TSBString.class for the resource. A Callback declared with String here would not
      // match the type the wrapper looks up.
      new FpcBaseProcVarType(callback,"tsbWebDAVBeforeDownloadResourceEventCallback",new Class [] {TObject.class,TSBString.class,TSBInteger.class}).method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, TSBString resource, TSBInteger resultCode)
   {
      // resource and resultCode are passed as objects, so whatever the handler does to either is
      // seen by the caller after invoke returns.
      invokeObjectFunc(new Object[]{sender,resource,resultCode});
   }

}
