/*
 * Wraps a callback with no result that reports a timestamp's validation outcome: the sender,
 * timestamp info, its index, whether the chain is valid, and a certificate validity value with a
 * reason code. It can be stored as a procedure variable and fired through invoke, and the Callback
 * constructor binds the interface method by name and parameter types.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TSBCertificateValidity;

public final class TSBXAdESTimestampValidationResultEvent extends FpcBaseProcVarType
{
  public TSBXAdESTimestampValidationResultEvent()
  {
  }

  public TSBXAdESTimestampValidationResultEvent(Object target, String method, Class[] parameterTypes)
  {
    super(target, method, parameterTypes);
  }

  public TSBXAdESTimestampValidationResultEvent(TMethod method)
  {
    super(method);
  }

  public static interface Callback
  {
    void tsbxAdESTimestampValidationResultEventCallback(TObject Sender, TElClientTSPInfo Info, int TimestampIndex, boolean ChainValid, TSBCertificateValidity CertificateValidity, int CertificateValidityReason);
  }

  public TSBXAdESTimestampValidationResultEvent(TSBXAdESTimestampValidationResultEvent.Callback callback)
  {
    // Integer.TYPE and Boolean.TYPE stand for the primitive int and boolean parameters, so the
    // lookup matches the Callback signature rather than boxed types; order must follow the
    // interface method.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbxAdESTimestampValidationResultEventCallback", new Class[] { TObject.class, TElClientTSPInfo.class, Integer.TYPE, Boolean.TYPE, TSBCertificateValidity.class, Integer.TYPE });
    // Copies the binding into this object's method field so invoke reaches the callback.
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject Sender, TElClientTSPInfo Info, int TimestampIndex, boolean ChainValid, TSBCertificateValidity CertificateValidity, int CertificateValidityReason)
  {
    // The int and boolean arguments are boxed to fit the Object array, and the returned value is
    // discarded because the callback returns nothing.
    invokeObjectFunc(new Object[] { Sender, Info, Integer.valueOf(TimestampIndex), Boolean.valueOf(ChainValid), CertificateValidity, Integer.valueOf(CertificateValidityReason) });
  }
}
