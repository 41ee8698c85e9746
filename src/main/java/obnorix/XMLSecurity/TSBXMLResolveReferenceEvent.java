/*
 * Wraps a callback with no result that receives a sender, a URI string and an XML reference
 * object. It can be kept as a procedure variable and fired through invoke, and the Callback
 * constructor binds the interface method by name and parameter types.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBXMLResolveReferenceEvent extends FpcBaseProcVarType
{
  public TSBXMLResolveReferenceEvent()
  {
  }

  public TSBXMLResolveReferenceEvent(Object target, String method, Class[] parameterTypes)
  {
    super(target, method, parameterTypes);
  }

  public TSBXMLResolveReferenceEvent(TMethod method)
  {
    super(method);
  }

  public static interface Callback
  {
    void tsbxmlResolveReferenceEventCallback(TObject Sender, String URI, TElXMLReference Reference);
  }

  public TSBXMLResolveReferenceEvent(TSBXMLResolveReferenceEvent.Callback callback)
  {
    // The lookup uses this literal name and class array, so changing the Callback method's name or
    // parameters means changing them here too.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbxmlResolveReferenceEventCallback", new Class[] { TObject.class, String.class, TElXMLReference.class });
    // Copies the binding from the temporary into this object's method field.
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject Sender, String URI, TElXMLReference Reference)
  {
    // Arguments go in declaration order, and the return value is dropped because the callback is
    // void.
    invokeObjectFunc(new Object[] { Sender, URI, Reference });
  }
}
