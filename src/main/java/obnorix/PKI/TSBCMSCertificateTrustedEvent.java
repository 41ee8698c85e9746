package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/** 
 * This event fires if a signer's certificate requires additional confirmation.
 *
 * It allows the application to programmatically check whether the certificate can be trusted.
 *
 * @param sender The event sender.
 * @param Cert The certificate to be checked.
 * @param Trusted Whether the certificate is trusted.
 */
public final class TSBCMSCertificateTrustedEvent extends FpcBaseProcVarType
{
  public TSBCMSCertificateTrustedEvent()
  {
  }

  public TSBCMSCertificateTrustedEvent(Object o, String callbackMethod, Class[] args)
  {
    super(o, callbackMethod, args);
  }

  public TSBCMSCertificateTrustedEvent(TMethod rec)
  {
    super(rec);
  }

  public TSBCMSCertificateTrustedEvent(Callback rec)
  {
    // Trusted is a TSBBoolean rather than a boolean so the handler's decision can reach the
    // caller. The name and classes must match the Callback method.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(rec, "tsbcmsCertificateTrustedEventCallback", new Class[]{org.freepascal.rtl.TObject.class,obnorix.Base.TElX509Certificate.class,obnorix.Base.TSBBoolean.class});
    // Only the resolved method record is kept, through fpcDeepCopy with this instance's method.
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(org.freepascal.rtl.TObject Sender, obnorix.Base.TElX509Certificate Cert, obnorix.Base.TSBBoolean Trusted)
  {
    // No value is returned; the handler's verdict travels only through the shared Trusted object.
    invokeObjectFunc(new Object[]{Sender,Cert,Trusted});
  }

   public static interface Callback
  {
    public void tsbcmsCertificateTrustedEventCallback(org.freepascal.rtl.TObject Sender, obnorix.Base.TElX509Certificate Cert, obnorix.Base.TSBBoolean Trusted);
  }

}
