package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/** 
 * Using this event, an application can perform any manipulations with the key prior to signing.
 *
 * The application can use this event to modify the parameters of the <B>TElPublicKeyCrypto</B> object which controls the signing process.
 *
 * @param sender The event sender.
 * @param PublicKeyCrypto The object that controls the signing.
 */
public final class TSBCMSBeforeSignEvent extends FpcBaseProcVarType
{
  public TSBCMSBeforeSignEvent()
  {
  }

  public TSBCMSBeforeSignEvent(Object o, String callbackMethod, Class[] args)
  {
    super(o, callbackMethod, args);
  }

  public TSBCMSBeforeSignEvent(TMethod rec)
  {
    super(rec);
  }

  public TSBCMSBeforeSignEvent(Callback rec)
  {
    // The name string and class array must match tsbcmsBeforeSignEventCallback, or the handler
    // cannot be resolved.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(rec, "tsbcmsBeforeSignEventCallback", new Class[]{org.freepascal.rtl.TObject.class,obnorix.Base.TElPublicKeyCrypto.class});
    // Only the resolved method record is kept, through fpcDeepCopy with this instance's method;
    // procVar itself is not stored.
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(org.freepascal.rtl.TObject Sender, obnorix.Base.TElPublicKeyCrypto PublicKeyCrypto)
  {
    // Nothing is returned, so the handler can affect signing only by changing the PublicKeyCrypto
    // object it is given.
    invokeObjectFunc(new Object[]{Sender,PublicKeyCrypto});
  }

   public static interface Callback
  {
    public void tsbcmsBeforeSignEventCallback(org.freepascal.rtl.TObject Sender, obnorix.Base.TElPublicKeyCrypto PublicKeyCrypto);
  }

}
