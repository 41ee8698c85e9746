/*
 * Holds the handler called before a resource's properties are read. A constructor binds it, and
 * invoke hands over the sender, resource and result code in one array.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

/// <summary>
///   Fired before the properties of a resource are read.
/// </summary>
public final class TSBWebDAVBeforeReadPropertiesEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbWebDAVBeforeReadPropertiesEventCallback(TObject sender, String resource, TSBInteger resultCode);
   }

   public TSBWebDAVBeforeReadPropertiesEvent()
   {
   }

   public TSBWebDAVBeforeReadPropertiesEvent(Object Target, String MethodName, Class [] args)
   {
      super(Target,MethodName,args);
   }

   public TSBWebDAVBeforeReadPropertiesEvent(TMethod method)
   {
      super(method);
   }

   public TSBWebDAVBeforeReadPropertiesEvent(Callback callback)
   {
      // The method name string and the three parameter types must match the Callback declaration
      // exactly, or the temporary wrapper cannot resolve it.
      new FpcBaseProcVarType(callback,"tsbWebDAVBeforeReadPropertiesEventCallback",new Class [] {TObject.class,String.class,TSBInteger.class}).method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, String resource, TSBInteger resultCode)
   {
      // The order sender, resource, resultCode mirrors the Class array.
      invokeObjectFunc(new Object[]{sender,resource,resultCode});
   }

}
