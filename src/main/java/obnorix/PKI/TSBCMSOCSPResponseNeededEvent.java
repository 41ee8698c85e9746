package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/** 
 * Fires when an OCSP response for a certificate is needed.
 *
 * To meet the request, the application should return a <B>TElOCSPResponse</B> as the function's result.
 *
 * @param sender The event sender.
 * @param CMSItemID The CMS item for which an OCSP response is needed.
 * @param Cert The certificate for which an OCSP response is needed.
 */
public final class TSBCMSOCSPResponseNeededEvent extends FpcBaseProcVarType
{
  public TSBCMSOCSPResponseNeededEvent()
  {
  }

  public TSBCMSOCSPResponseNeededEvent(Object o, String callbackMethod, Class[] args)
  {
    super(o, callbackMethod, args);
  }

  public TSBCMSOCSPResponseNeededEvent(TMethod rec)
  {
    super(rec);
  }

  public TSBCMSOCSPResponseNeededEvent(Callback rec)
  {
    // The name and parameter classes must match tsbcmsocspResponseNeededEventCallback in order, or
    // binding fails.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(rec, "tsbcmsocspResponseNeededEventCallback", new Class[]{org.freepascal.rtl.TObject.class,obnorix.PKI.TElCMSOCSPResponsesID.class,obnorix.Base.TElX509Certificate.class});
    // Only the resolved method record is kept, through fpcDeepCopy with this instance's method.
    procVar.method.fpcDeepCopy(method);
  }

  public final obnorix.Base.TElOCSPResponse invoke(org.freepascal.rtl.TObject Sender, obnorix.PKI.TElCMSOCSPResponsesID CMSItemID, obnorix.Base.TElX509Certificate Cert)
  {
    // The handler's result is cast to TElOCSPResponse. A null result passes through as null, and
    // any other type throws ClassCastException.
    return (obnorix.Base.TElOCSPResponse) invokeObjectFunc(new Object[]{Sender,CMSItemID,Cert});
  }

   public static interface Callback
  {
    public obnorix.Base.TElOCSPResponse tsbcmsocspResponseNeededEventCallback(org.freepascal.rtl.TObject Sender, obnorix.PKI.TElCMSOCSPResponsesID CMSItemID, obnorix.Base.TElX509Certificate Cert);
  }

}
