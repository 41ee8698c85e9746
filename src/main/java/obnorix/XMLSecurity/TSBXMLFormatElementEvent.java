/*
 * Wraps a callback with no result that receives a DOM element, an integer and a string cookie, and
 * a formatting-parameters object. It can be kept as a procedure variable and fired with invoke,
 * and the Callback constructor binds the interface method by name and parameter types.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.XML.TElXMLDOMElement;

public final class TSBXMLFormatElementEvent extends FpcBaseProcVarType
{
  public TSBXMLFormatElementEvent()
  {
  }

  public TSBXMLFormatElementEvent(Object target, String method, Class[] parameterTypes)
  {
    super(target, method, parameterTypes);
  }

  public TSBXMLFormatElementEvent(TMethod method)
  {
    super(method);
  }

  public static interface Callback
  {
    void tsbxmlFormatElementEventCallback(TObject Sender, TElXMLDOMElement Element, int CookieInt, String CookieStr, TElXMLFormatElementParams params);
  }

  public TSBXMLFormatElementEvent(TSBXMLFormatElementEvent.Callback callback)
  {
    // Name and class array must match the Callback method, with Integer.TYPE for the int cookie
    // and String.class for the string cookie.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbxmlFormatElementEventCallback", new Class[] { TObject.class, TElXMLDOMElement.class, Integer.TYPE, String.class, TElXMLFormatElementParams.class });
    // Copies the binding from the temporary wrapper into this object's method field.
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject Sender, TElXMLDOMElement Element, int CookieInt, String CookieStr, TElXMLFormatElementParams params)
  {
    // The int cookie is boxed, and the other arguments keep their declaration order.
    invokeObjectFunc(new Object[] { Sender, Element, Integer.valueOf(CookieInt), CookieStr, params });
  }
}
