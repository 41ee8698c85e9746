package obnorix.XML;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.ArrayList;

/**
 * Wraps a callback that takes a node and a list. The target method must accept exactly these two
 * argument types, in this order.
 */
final class AxisProcVar extends FpcBaseProcVarType
{

   public  AxisProcVar()
   {
   }

   /**
    * Binds the callback by name and parameter types, so the lookup fails if the target method's
    * signature changes.
    */
   public  AxisProcVar(Object t, String methodName, Class[] parameterTypes)
   {
      super(t, methodName, parameterTypes);
   }

   /**
    * Builds the wrapper from an existing method pointer instead of looking the method up by name.
    */
   public  AxisProcVar(TMethod pt)
   {
      super(pt);
   }

   /**
    * Packs both arguments into one array in a fixed order, node first and list second, to match
    * the bound method's signature.
    */
   public final void invoke(TElXMLDOMNode node, ArrayList list)
   {
      // Any result from the bound call is discarded, since this wrapper returns void.
      invokeObjectFunc(new Object[]{node,list});
   }

}
