/*
 * Wraps a callback with no result that takes a sender and an XML signer, so it can be stored as a
 * procedure variable and fired through invoke. The Callback constructor binds the interface method
 * by its name and parameter types.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBXMLSOAPBeforeSignEvent extends FpcBaseProcVarType
{
  public TSBXMLSOAPBeforeSignEvent()
  {
  }

  public TSBXMLSOAPBeforeSignEvent(Object target, String method, Class[] parameterTypes)
  {
    super(target, method, parameterTypes);
  }

  public TSBXMLSOAPBeforeSignEvent(TMethod method)
  {
    super(method);
  }

  public static interface Callback
  {
    void tsbxmlsoapBeforeSignEventCallback(TObject Sender, TElXMLSigner Signer);
  }

  public TSBXMLSOAPBeforeSignEvent(TSBXMLSOAPBeforeSignEvent.Callback callback)
  {
    // The literal name and class array must follow the Callback method's signature.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbxmlsoapBeforeSignEventCallback", new Class[] { TObject.class, TElXMLSigner.class });
    // Copies the temporary's binding into this object's method field.
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject Sender, TElXMLSigner Signer)
  {
    // The callback returns nothing, so the call's return value is discarded.
    invokeObjectFunc(new Object[] { Sender, Signer });
  }
}
