/*
 * Wraps the handler run before a rename attempt. A constructor binds it, and invoke then forwards
 * the sender, the current resource, the new name and the result code.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

/// <summary>
///   Fired before end user makes a resource rename attempt.
/// </summary>
public final class TSBWebDAVBeforeRenameResourceEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbWebDAVBeforeRenameResourceEventCallback(TObject sender, String resource, String newName, TSBInteger resultCode);
   }

   public TSBWebDAVBeforeRenameResourceEvent()
   {
   }

   public TSBWebDAVBeforeRenameResourceEvent(Object Target, String MethodName, Class [] args)
   {
      super(Target,MethodName,args);
   }

   public TSBWebDAVBeforeRenameResourceEvent(TMethod method)
   {
      super(method);
   }

   public TSBWebDAVBeforeRenameResourceEvent(Callback callback)
   {
      // resource and newName are both String. Because the type list cannot tell them apart, their
      // order here, in the interface and in invoke must be kept identical.
      new FpcBaseProcVarType(callback,"tsbWebDAVBeforeRenameResourceEventCallback",new Class [] {TObject.class,String.class,String.class,TSBInteger.class}).method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, String resource, String newName, TSBInteger resultCode)
   {
      // Passes the current name before the new name, matching the Callback declaration.
      invokeObjectFunc(new Object[]{sender,resource,newName,resultCode});
   }

}
