package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/** 
 * Using this event, an application can perform any manipulations with the key prior to verification.
 *
 * The application can use this event to modify the parameters of the <B>TElPublicKeyCrypto</B> object which controls the verification process.
 *
 * @param sender The event sender.
 * @param PublicKeyCrypto The object that controls the verification.
 */
public final class TSBCMSBeforeVerifyEvent extends FpcBaseProcVarType
{
  public TSBCMSBeforeVerifyEvent()
  {
  }

  public TSBCMSBeforeVerifyEvent(Object o, String callbackMethod, Class[] args)
  {
    super(o, callbackMethod, args);
  }

  public TSBCMSBeforeVerifyEvent(TMethod rec)
  {
    super(rec);
  }

  public TSBCMSBeforeVerifyEvent(Callback rec)
  {
    // The name string and class array must match tsbcmsBeforeVerifyEventCallback exactly,
    // including parameter order.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(rec, "tsbcmsBeforeVerifyEventCallback", new Class[]{org.freepascal.rtl.TObject.class,obnorix.Base.TElPublicKeyCrypto.class});
    // Only the resolved method record is kept, through fpcDeepCopy with this instance's method;
    // the temporary wrapper is dropped.
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(org.freepascal.rtl.TObject Sender, obnorix.Base.TElPublicKeyCrypto PublicKeyCrypto)
  {
    // Nothing is returned, so the handler can affect verification only by changing the
    // PublicKeyCrypto object it receives.
    invokeObjectFunc(new Object[]{Sender,PublicKeyCrypto});
  }

   public static interface Callback
  {
    public void tsbcmsBeforeVerifyEventCallback(org.freepascal.rtl.TObject Sender, obnorix.Base.TElPublicKeyCrypto PublicKeyCrypto);
  }

}
