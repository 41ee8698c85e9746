package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/** 
 * Fires when a CRL for a certificate is needed.
 *
 * @param sender The event sender.
 * @param CMSItemID The CMS item for which a CRL is needed.
 * @param Cert The certificate for which a CRL is needed.
 */
public final class TSBCMSCRLNeededEvent extends FpcBaseProcVarType
{
  public TSBCMSCRLNeededEvent()
  {
  }

  public TSBCMSCRLNeededEvent(Object o, String callbackMethod, Class[] args)
  {
    super(o, callbackMethod, args);
  }

  public TSBCMSCRLNeededEvent(TMethod rec)
  {
    super(rec);
  }

  public TSBCMSCRLNeededEvent(Callback rec)
  {
    // The name and the three parameter classes must match tsbcmscrlNeededEventCallback in order,
    // or the handler cannot be found.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(rec, "tsbcmscrlNeededEventCallback", new Class[]{org.freepascal.rtl.TObject.class,obnorix.PKI.TElCMSCRLValidatedID.class,obnorix.Base.TElX509Certificate.class});
    // Only the resolved method record is kept, through fpcDeepCopy with this instance's method.
    procVar.method.fpcDeepCopy(method);
  }

  public final obnorix.Base.TElAbstractCRL invoke(org.freepascal.rtl.TObject Sender, obnorix.PKI.TElCMSCRLValidatedID CMSItemID, obnorix.Base.TElX509Certificate Cert)
  {
    // The handler's result is cast to TElAbstractCRL. A null result passes through as null, and a
    // result of any other type throws ClassCastException.
    return (obnorix.Base.TElAbstractCRL) invokeObjectFunc(new Object[]{Sender,CMSItemID,Cert});
  }

   public static interface Callback
  {
    public obnorix.Base.TElAbstractCRL tsbcmscrlNeededEventCallback(org.freepascal.rtl.TObject Sender, obnorix.PKI.TElCMSCRLValidatedID CMSItemID, obnorix.Base.TElX509Certificate Cert);
  }

}
