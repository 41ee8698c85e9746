/*
 * Wraps a callback that takes a sender and an X.509 certificate and returns a string, so it can be
 * stored as a procedure variable and fired through invoke. It can be built from a target and
 * method name, from a TMethod, or from a Callback implementation.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElX509Certificate;

public final class TSBXAdESStoreCertificateEvent extends FpcBaseProcVarType
{
  public TSBXAdESStoreCertificateEvent()
  {
  }

  public TSBXAdESStoreCertificateEvent(Object target, String method, Class[] parameterTypes)
  {
    super(target, method, parameterTypes);
  }

  public TSBXAdESStoreCertificateEvent(TMethod method)
  {
    super(method);
  }

  public static interface Callback
  {
    String tsbxAdESStoreCertificateEventCallback(TObject Sender, TElX509Certificate Certificate);
  }

  public TSBXAdESStoreCertificateEvent(TSBXAdESStoreCertificateEvent.Callback callback)
  {
    // The binding is looked up by the literal method name and this exact class array, so renaming
    // or changing the Callback method means changing both here.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbxAdESStoreCertificateEventCallback", new Class[] { TObject.class, TElX509Certificate.class });
    // Copies the temporary's binding into this instance's own method field so the temporary can be
    // dropped.
    procVar.method.fpcDeepCopy(method);
  }

  public final String invoke(TObject Sender, TElX509Certificate Certificate)
  {
    // The untyped result is cast to String.
    return (String)invokeObjectFunc(new Object[] { Sender, Certificate });
  }
}
