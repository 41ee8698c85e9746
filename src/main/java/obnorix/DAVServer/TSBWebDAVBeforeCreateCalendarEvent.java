/*
 * Procedure-variable wrapper for the handler called ahead of calendar creation. After binding,
 * invoke forwards the sender, collection ID and result code as a single Object array.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

/// <summary>
///   Fired before creating a calendar resource.
/// </summary>
public final class TSBWebDAVBeforeCreateCalendarEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbWebDAVBeforeCreateCalendarEventCallback(TObject sender, String collectionID, TSBInteger resultCode);
   }

   /**
    * Binds no target itself.
    */
   public TSBWebDAVBeforeCreateCalendarEvent()
   {
   }

   public TSBWebDAVBeforeCreateCalendarEvent(Object Target, String MethodName, Class [] args)
   {
      super(Target,MethodName,args);
   }

   public TSBWebDAVBeforeCreateCalendarEvent(TMethod method)
   {
      super(method);
   }

   public TSBWebDAVBeforeCreateCalendarEvent(Callback callback)
   {
      // Must name the Callback method and list its three parameter types exactly as declared,
      // since the temporary wrapper uses them to find the method.
      new FpcBaseProcVarType(callback,"tsbWebDAVBeforeCreateCalendarEventCallback",new Class [] {TObject.class,String.class,TSBInteger.class}).method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, String collectionID, TSBInteger resultCode)
   {
      invokeObjectFunc(new Object[]{sender,collectionID,resultCode});
   }

}
