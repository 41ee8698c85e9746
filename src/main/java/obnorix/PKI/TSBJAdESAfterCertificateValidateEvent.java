package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/** 
 * Event that is generated after a certificate has been validated.
 *
 * @param sender The calling object.
 * @param Signature JAdES signature being validated.
 * @param Certificate Certificate being validated.
 * @param Validator Certificate validator used during certificate validation.
 * @param Validity Preliminary validation results.
 * @param Index Certificate index within the certificates collection being validated.
 */
public final class TSBJAdESAfterCertificateValidateEvent extends FpcBaseProcVarType
{
  public TSBJAdESAfterCertificateValidateEvent()
  {
  }

  public TSBJAdESAfterCertificateValidateEvent(Object o, String callbackMethod, Class[] args)
  {
    super(o, callbackMethod, args);
  }

  public TSBJAdESAfterCertificateValidateEvent(TMethod rec)
  {
    super(rec);
  }

  public TSBJAdESAfterCertificateValidateEvent(Callback rec)
  {
    // This class list has six entries ending in primitive int for Index. It must stay in step with
    // the Callback signature, or method lookup fails.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(rec, "tsbjAdESAfterCertificateValidateEventCallback", new Class[]{org.freepascal.rtl.TObject.class,obnorix.PKI.TElJAdESSignatureInfo.class,obnorix.Base.TElX509Certificate.class,obnorix.Base.TElX509CertificateValidator.class,obnorix.Base.TSBCertificateValidity.class,int.class});
    // Only the resolved method record is kept, through fpcDeepCopy with this instance's method;
    // procVar is discarded.
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(org.freepascal.rtl.TObject Sender, obnorix.PKI.TElJAdESSignatureInfo Signature, obnorix.Base.TElX509Certificate Certificate, obnorix.Base.TElX509CertificateValidator Validator, obnorix.Base.TSBCertificateValidity Validity, int Index)
  {
    // Index is autoboxed to Integer. Validity is passed as an object, so a handler can only reach
    // the caller's result through that object, since invoke returns nothing.
    invokeObjectFunc(new Object[]{Sender,Signature,Certificate,Validator,Validity,Index});
  }

   public static interface Callback
  {
    public void tsbjAdESAfterCertificateValidateEventCallback(org.freepascal.rtl.TObject Sender, obnorix.PKI.TElJAdESSignatureInfo Signature, obnorix.Base.TElX509Certificate Certificate, obnorix.Base.TElX509CertificateValidator Validator, obnorix.Base.TSBCertificateValidity Validity, int Index);
  }

}
