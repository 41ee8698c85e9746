/*
 * Wraps the handler called before a collection is created. A constructor binds it to a target
 * method, a TMethod or a Callback, and invoke forwards the sender, collection and result code to
 * it.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

/// <summary>
///   Fired before a collection of resources is created.
/// </summary>
public final class TSBWebDAVBeforeCreateCollectionEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbWebDAVBeforeCreateCollectionEventCallback(TObject sender, String collection, TSBInteger resultCode);
   }

   public TSBWebDAVBeforeCreateCollectionEvent()
   {
   }

   public TSBWebDAVBeforeCreateCollectionEvent(Object Target, String MethodName, Class [] args)
   {
      super(Target,MethodName,args);
   }

   public TSBWebDAVBeforeCreateCollectionEvent(TMethod method)
   {
      super(method);
   }

   public TSBWebDAVBeforeCreateCollectionEvent(Callback callback)
   {
      // The name and Class array identify the Callback method. Any change to that interface
      // method's name or parameter list has to be repeated here.
      new FpcBaseProcVarType(callback,"tsbWebDAVBeforeCreateCollectionEventCallback",new Class [] {TObject.class,String.class,TSBInteger.class}).method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, String collection, TSBInteger resultCode)
   {
      // The array order must match the Class array above, with sender first and resultCode last.
      invokeObjectFunc(new Object[]{sender,collection,resultCode});
   }

}
