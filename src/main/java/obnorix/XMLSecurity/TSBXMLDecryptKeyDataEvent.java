/*
 * Wraps a callback with no result that is given a key-data DOM element, the decryptor, an integer
 * cookie and a parameters object. It can be held as a procedure variable and fired through invoke,
 * and the Callback constructor binds to the interface method by its name and parameter types.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.XML.TElXMLDOMElement;

public final class TSBXMLDecryptKeyDataEvent extends FpcBaseProcVarType
{
  public TSBXMLDecryptKeyDataEvent()
  {
  }

  public TSBXMLDecryptKeyDataEvent(Object target, String method, Class[] parameterTypes)
  {
    super(target, method, parameterTypes);
  }

  public TSBXMLDecryptKeyDataEvent(TMethod method)
  {
    super(method);
  }

  public static interface Callback
  {
    void tsbxmlDecryptKeyDataEventCallback(TObject Sender, TElXMLDOMElement KeyData, TElXMLDecryptor Decryptor, int CookieInt, TELXMLDecryptKeyDataEventParams params);
  }

  public TSBXMLDecryptKeyDataEvent(TSBXMLDecryptKeyDataEvent.Callback callback)
  {
    // The lookup uses this name and class array, with Integer.TYPE for the primitive cookie, so
    // they must track the Callback method's signature.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbxmlDecryptKeyDataEventCallback", new Class[] { TObject.class, TElXMLDOMElement.class, TElXMLDecryptor.class, Integer.TYPE, TELXMLDecryptKeyDataEventParams.class });
    // Copies the binding into this instance's method field so invoke calls the callback.
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject Sender, TElXMLDOMElement KeyData, TElXMLDecryptor Decryptor, int CookieInt, TELXMLDecryptKeyDataEventParams params)
  {
    // Only the int cookie needs boxing, and the other arguments pass through in declaration order.
    invokeObjectFunc(new Object[] { Sender, KeyData, Decryptor, Integer.valueOf(CookieInt), params });
  }
}
