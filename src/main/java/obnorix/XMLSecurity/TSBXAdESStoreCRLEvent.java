/*
 * Wraps a callback that takes a sender and a CRL and returns a string, so it can be held as a
 * procedure variable and fired later through invoke. The Callback constructor binds to the
 * interface method by its name and parameter types.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElAbstractCRL;

public final class TSBXAdESStoreCRLEvent extends FpcBaseProcVarType
{
  public TSBXAdESStoreCRLEvent()
  {
  }

  public TSBXAdESStoreCRLEvent(Object target, String method, Class[] parameterTypes)
  {
    super(target, method, parameterTypes);
  }

  public TSBXAdESStoreCRLEvent(TMethod method)
  {
    super(method);
  }

  public static interface Callback
  {
    String tsbxAdESStoreCRLEventCallback(TObject Sender, TElAbstractCRL Crl);
  }

  public TSBXAdESStoreCRLEvent(TSBXAdESStoreCRLEvent.Callback callback)
  {
    // The method name string and the class array must stay in step with the Callback method,
    // because the binding is found by that name and parameter list.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbxAdESStoreCRLEventCallback", new Class[] { TObject.class, TElAbstractCRL.class });
    // Copies the temporary object's binding into this object's inherited method field, which
    // invoke later uses.
    procVar.method.fpcDeepCopy(method);
  }

  public final String invoke(TObject Sender, TElAbstractCRL Crl)
  {
    // The callback's result comes back as an Object and is cast to String.
    return (String)invokeObjectFunc(new Object[] { Sender, Crl });
  }
}
