/*
 * Wraps a callback that takes a sender and an OCSP response and returns a string, so it can be
 * kept as a procedure variable and called through invoke. The Callback constructor binds the
 * interface method by its name and parameter types and copies that binding into this object.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElOCSPResponse;

public final class TSBXAdESStoreOCSPResponseEvent extends FpcBaseProcVarType
{
  public TSBXAdESStoreOCSPResponseEvent()
  {
  }

  public TSBXAdESStoreOCSPResponseEvent(Object target, String method, Class[] parameterTypes)
  {
    super(target, method, parameterTypes);
  }

  public TSBXAdESStoreOCSPResponseEvent(TMethod method)
  {
    super(method);
  }

  public static interface Callback
  {
    String tsbxAdESStoreOCSPResponseEventCallback(TObject Sender, TElOCSPResponse Response);
  }

  public TSBXAdESStoreOCSPResponseEvent(TSBXAdESStoreOCSPResponseEvent.Callback callback)
  {
    // Name and parameter classes must match the Callback method exactly, since the lookup uses
    // both.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbxAdESStoreOCSPResponseEventCallback", new Class[] { TObject.class, TElOCSPResponse.class });
    // Copies the binding from the temporary wrapper into this object's inherited method field.
    procVar.method.fpcDeepCopy(method);
  }

  public final String invoke(TObject Sender, TElOCSPResponse Response)
  {
    // The arguments are passed in declaration order, and the untyped result is cast to String.
    return (String)invokeObjectFunc(new Object[] { Sender, Response });
  }
}
