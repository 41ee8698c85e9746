/*
 * Holds one handler that is fired with the sender, a certificate, a TElMemoryCertStorage and a
 * TSBBoolean. The handler is bound from a Callback, a TMethod, or an object, method name and type
 * list. invoke passes the four values straight through to invokeObjectFunc and ignores its result.
 */
package obnorix.DC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;

public final class TSBDCServerCertificateValidateEvent extends FpcBaseProcVarType
{

  public static interface Callback
  {
    void tsbdcServerCertificateValidateEventCallback(TObject sender, TElX509Certificate certificate, TElMemoryCertStorage trustedStorage, TSBBoolean validate);
  }

  public TSBDCServerCertificateValidateEvent()
  {
    super();
  }

  public TSBDCServerCertificateValidateEvent(Object o, String s, Class[] cs)
  {
    super(o, s, cs);
  }

  public TSBDCServerCertificateValidateEvent(TMethod method)
  {
    super(method);
  }

  /**
   * The storage parameter is typed as TElMemoryCertStorage, so the Class entry must name that
   * exact class, in step with the Callback signature.
   */
  public TSBDCServerCertificateValidateEvent(TSBDCServerCertificateValidateEvent.Callback callback)
  {
    // bind the callback in a temporary and copy its method into this instance
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbdcServerCertificateValidateEventCallback", new Class[] {TObject.class, TElX509Certificate.class, TElMemoryCertStorage.class, TSBBoolean.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, TElX509Certificate certificate, TElMemoryCertStorage trustedStorage, TSBBoolean validate)
  {
    // The array order follows the Callback parameter order.
    super.invokeObjectFunc(new Object[] {sender, certificate, trustedStorage, validate});
  }


}
