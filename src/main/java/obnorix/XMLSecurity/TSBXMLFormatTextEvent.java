/*
 * Wraps a callback that takes a sender, a text value, a short node type and integer and string
 * cookies, and returns a string. It can be stored as a procedure variable and run through invoke,
 * and the Callback constructor binds the interface method by name and parameter types.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBXMLFormatTextEvent extends FpcBaseProcVarType
{
  public TSBXMLFormatTextEvent()
  {
  }

  public TSBXMLFormatTextEvent(Object target, String method, Class[] parameterTypes)
  {
    super(target, method, parameterTypes);
  }

  public TSBXMLFormatTextEvent(TMethod method)
  {
    super(method);
  }

  public static interface Callback
  {
    String tsbxmlFormatTextEventCallback(TObject Sender, String Text, short NodeType, int CookieInt, String CookieStr);
  }

  public TSBXMLFormatTextEvent(TSBXMLFormatTextEvent.Callback callback)
  {
    // Short.TYPE and Integer.TYPE select the primitive short and int parameters, so the lookup
    // matches the Callback signature exactly.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbxmlFormatTextEventCallback", new Class[] { TObject.class, String.class, Short.TYPE, Integer.TYPE, String.class });
    // Copies the binding into this object's inherited method field.
    procVar.method.fpcDeepCopy(method);
  }

  public final String invoke(TObject Sender, String Text, short NodeType, int CookieInt, String CookieStr)
  {
    // The short and int arguments are boxed for the Object array, and the result is cast to
    // String.
    return (String)invokeObjectFunc(new Object[] { Sender, Text, Short.valueOf(NodeType), Integer.valueOf(CookieInt), CookieStr });
  }
}
