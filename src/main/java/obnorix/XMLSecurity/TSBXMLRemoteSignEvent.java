/*
 * Wraps a callback that receives a sender and a byte array of data to sign and returns a byte
 * array. It can be stored as a procedure variable and fired through invoke, and the Callback
 * constructor binds the interface method by name and parameter types.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBXMLRemoteSignEvent extends FpcBaseProcVarType
{
  public TSBXMLRemoteSignEvent()
  {
  }

  public TSBXMLRemoteSignEvent(Object target, String method, Class[] parameterTypes)
  {
    super(target, method, parameterTypes);
  }

  public TSBXMLRemoteSignEvent(TMethod method)
  {
    super(method);
  }

  public static interface Callback
  {
    byte[] tsbxmlRemoteSignEventCallback(TObject Sender, byte[] DataToSign);
  }

  public TSBXMLRemoteSignEvent(TSBXMLRemoteSignEvent.Callback callback)
  {
    // byte[].class matches the array parameter, and the name and classes must stay in step with
    // the Callback method.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbxmlRemoteSignEventCallback", new Class[] { TObject.class, byte[].class });
    // Copies the binding into this object's inherited method field.
    procVar.method.fpcDeepCopy(method);
  }

  public final byte[] invoke(TObject Sender, byte[] DataToSign)
  {
    // The array is passed as the same reference, and the result is cast to byte[].
    return (byte[])invokeObjectFunc(new Object[] { Sender, DataToSign });
  }
}
