package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/** 
 * Event that is generated if a certificate needed to validate the input signature is unknown.
 *
 * @param sender The calling object.
 * @param Signature JAdES signature being validated.
 * @param Lookup The certificate lookup context containing data that the verifier is using to locate the correct certificate.
 * @param Params Allows providing a list of certificates and further callback control.
 */
public final class TSBJAdESCertificateNeededEvent extends FpcBaseProcVarType
{
  public TSBJAdESCertificateNeededEvent()
  {
  }

  public TSBJAdESCertificateNeededEvent(Object o, String callbackMethod, Class[] args)
  {
    super(o, callbackMethod, args);
  }

  public TSBJAdESCertificateNeededEvent(TMethod rec)
  {
    super(rec);
  }

  public TSBJAdESCertificateNeededEvent(Callback rec)
  {
    // The name and classes, with Params last, must match tsbjAdESCertificateNeededEventCallback in
    // order, or binding fails.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(rec, "tsbjAdESCertificateNeededEventCallback", new Class[]{org.freepascal.rtl.TObject.class,obnorix.PKI.TElJAdESSignatureInfo.class,obnorix.Base.TElCertificateLookup.class,obnorix.PKI.TElJAdESCertificateNeededEventParams.class});
    // Only the resolved method record is kept, through fpcDeepCopy with this instance's method.
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(org.freepascal.rtl.TObject Sender, obnorix.PKI.TElJAdESSignatureInfo Signature, obnorix.Base.TElCertificateLookup Lookup, obnorix.PKI.TElJAdESCertificateNeededEventParams Params)
  {
    // Nothing is returned; any certificates or control settings the handler supplies reach the
    // caller only through the Params object.
    invokeObjectFunc(new Object[]{Sender,Signature,Lookup,Params});
  }

   public static interface Callback
  {
    public void tsbjAdESCertificateNeededEventCallback(org.freepascal.rtl.TObject Sender, obnorix.PKI.TElJAdESSignatureInfo Signature, obnorix.Base.TElCertificateLookup Lookup, obnorix.PKI.TElJAdESCertificateNeededEventParams Params);
  }

}
