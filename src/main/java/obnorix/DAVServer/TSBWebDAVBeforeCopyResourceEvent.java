/*
 * Wraps the handler run before a copy is attempted. The binding comes from one of the
 * constructors, and invoke supplies the sender, resource, new name and result code in that order.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

/// <summary>
///   Fired before end user makes a resource copy attempt.
/// </summary>
public final class TSBWebDAVBeforeCopyResourceEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbWebDAVBeforeCopyResourceEventCallback(TObject sender, String resource, String newName, TSBInteger resultCode);
   }

   public TSBWebDAVBeforeCopyResourceEvent()
   {
   }

   public TSBWebDAVBeforeCopyResourceEvent(Object Target, String MethodName, Class [] args)
   {
      super(Target,MethodName,args);
   }

   public TSBWebDAVBeforeCopyResourceEvent(TMethod method)
   {
      super(method);
   }

   public TSBWebDAVBeforeCopyResourceEvent(Callback callback)
   {
      // Two of the four parameter types are String. If resource and newName were swapped in
      // invoke, the types would still match but the handler would get the wrong values.
      new FpcBaseProcVarType(callback,"tsbWebDAVBeforeCopyResourceEventCallback",new Class [] {TObject.class,String.class,String.class,TSBInteger.class}).method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, String resource, String newName, TSBInteger resultCode)
   {
      invokeObjectFunc(new Object[]{sender,resource,newName,resultCode});
   }

}
