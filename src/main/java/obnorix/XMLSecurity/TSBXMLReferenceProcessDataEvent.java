/*
 * Wraps a callback that receives a sender, a hash function and a short action code and returns a
 * boolean. It can be held as a procedure variable and fired through invoke, and the Callback
 * constructor binds the interface method by its name and parameter types.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElHashFunction;

public final class TSBXMLReferenceProcessDataEvent extends FpcBaseProcVarType
{
  public TSBXMLReferenceProcessDataEvent()
  {
  }

  public TSBXMLReferenceProcessDataEvent(Object target, String method, Class[] parameterTypes)
  {
    super(target, method, parameterTypes);
  }

  public TSBXMLReferenceProcessDataEvent(TMethod method)
  {
    super(method);
  }

  public static interface Callback
  {
    boolean tsbxmlReferenceProcessDataEventCallback(TObject Sender, TElHashFunction HashFunction, short Action);
  }

  public TSBXMLReferenceProcessDataEvent(TSBXMLReferenceProcessDataEvent.Callback callback)
  {
    // Short.TYPE matches the primitive short action parameter, and the name and class array must
    // follow the Callback method.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbxmlReferenceProcessDataEventCallback", new Class[] { TObject.class, TElHashFunction.class, Short.TYPE });
    // Copies the binding from the temporary into this instance's method field.
    procVar.method.fpcDeepCopy(method);
  }

  public final boolean invoke(TObject Sender, TElHashFunction HashFunction, short Action)
  {
    // The result is cast to Boolean and then unboxed to boolean, so a null result from the call
    // would throw NullPointerException.
    return ((Boolean)invokeObjectFunc(new Object[] { Sender, HashFunction, Short.valueOf(Action) }));
  }
}
