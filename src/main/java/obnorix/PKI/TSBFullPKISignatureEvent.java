package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/** 
 * Event that fires when the internal implementation of CMS signing has obtained the current signature.
 *
 * Handle the event if you need to make some additional activities on the CMS signature or reject the signature. Return false to reject the signature.
 *
 * @param sender The calling object.
 * @param Signature The TElCMSSignature object that's about to be added to the CMS document
 */
public final class TSBFullPKISignatureEvent extends FpcBaseProcVarType
{
  public TSBFullPKISignatureEvent()
  {
  }

  public TSBFullPKISignatureEvent(Object o, String callbackMethod, Class[] args)
  {
    super(o, callbackMethod, args);
  }

  public TSBFullPKISignatureEvent(TMethod rec)
  {
    super(rec);
  }

  public TSBFullPKISignatureEvent(Callback rec)
  {
    // The name and class array must match tsbFullPKISignatureEventCallback in order, or the
    // handler cannot be bound.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(rec, "tsbFullPKISignatureEventCallback", new Class[]{org.freepascal.rtl.TObject.class,obnorix.PKI.TElCMSSignature.class});
    // Only the resolved method record is kept, through fpcDeepCopy with this instance's method.
    procVar.method.fpcDeepCopy(method);
  }

  public final boolean invoke(org.freepascal.rtl.TObject Sender, obnorix.PKI.TElCMSSignature Signature)
  {
    // The result is unboxed to boolean, where false rejects the signature; a null result from the
    // handler makes this throw NullPointerException.
    return (boolean) invokeObjectFunc(new Object[]{Sender,Signature});
  }

   public static interface Callback
  {
    public boolean tsbFullPKISignatureEventCallback(org.freepascal.rtl.TObject Sender, obnorix.PKI.TElCMSSignature Signature);
  }

}
