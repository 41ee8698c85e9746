/*
 * Wraps the handler that runs after a rename as a procedure-variable object. It can be bound by
 * target and method name, by a TMethod, or by a Callback. invoke then passes the sender, resource,
 * new name and result code to that binding.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

/// <summary>
///   Fired after client made a resource rename attempt.
/// </summary>
public final class TSBWebDAVAfterRenameResourceEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbWebDAVAfterRenameResourceEventCallback(TObject sender, String resource, String newName, TSBInteger resultCode);
   }

   public TSBWebDAVAfterRenameResourceEvent()
   {
   }

   public TSBWebDAVAfterRenameResourceEvent(Object Target, String MethodName, Class [] args)
   {
      super(Target,MethodName,args);
   }

   public TSBWebDAVAfterRenameResourceEvent(TMethod method)
   {
      super(method);
   }

   public TSBWebDAVAfterRenameResourceEvent(Callback callback)
   {
      // A temporary wrapper finds the Callback method from this name and these four types. Its
      // method is then deep-copied with this.method as the argument. The name and types must stay
      // in step with the interface and with the order invoke uses.
      new FpcBaseProcVarType(callback,"tsbWebDAVAfterRenameResourceEventCallback",new Class [] {TObject.class,String.class,String.class,TSBInteger.class}).method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, String resource, String newName, TSBInteger resultCode)
   {
      invokeObjectFunc(new Object[]{sender,resource,newName,resultCode});
   }

}
