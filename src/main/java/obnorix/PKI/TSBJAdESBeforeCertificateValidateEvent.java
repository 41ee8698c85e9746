package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/** 
 * Event that is generated before a certificate is validated.
 *
 * The certificate validator and its parameters can be adjusted in this handler, if required.
 *
 * @param sender The calling object.
 * @param Signature JAdES signature being validated.
 * @param Certificate Certificate being validated.
 * @param Validator Certificate validator that will be used during certificate validation.
 */
public final class TSBJAdESBeforeCertificateValidateEvent extends FpcBaseProcVarType
{
  public TSBJAdESBeforeCertificateValidateEvent()
  {
  }

  public TSBJAdESBeforeCertificateValidateEvent(Object o, String callbackMethod, Class[] args)
  {
    super(o, callbackMethod, args);
  }

  public TSBJAdESBeforeCertificateValidateEvent(TMethod rec)
  {
    super(rec);
  }

  public TSBJAdESBeforeCertificateValidateEvent(Callback rec)
  {
    // The name and four classes must match tsbjAdESBeforeCertificateValidateEventCallback exactly
    // and in the same order.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(rec, "tsbjAdESBeforeCertificateValidateEventCallback", new Class[]{org.freepascal.rtl.TObject.class,obnorix.PKI.TElJAdESSignatureInfo.class,obnorix.Base.TElX509Certificate.class,obnorix.Base.TElX509CertificateValidator.class});
    // Only the resolved method record is kept, through fpcDeepCopy with this instance's method.
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(org.freepascal.rtl.TObject Sender, obnorix.PKI.TElJAdESSignatureInfo Signature, obnorix.Base.TElX509Certificate Certificate, obnorix.Base.TElX509CertificateValidator Validator)
  {
    // No value is returned, so handler adjustments take effect only through the Validator object
    // passed in, before validation runs.
    invokeObjectFunc(new Object[]{Sender,Signature,Certificate,Validator});
  }

   public static interface Callback
  {
    public void tsbjAdESBeforeCertificateValidateEventCallback(org.freepascal.rtl.TObject Sender, obnorix.PKI.TElJAdESSignatureInfo Signature, obnorix.Base.TElX509Certificate Certificate, obnorix.Base.TElX509CertificateValidator Validator);
  }

}
