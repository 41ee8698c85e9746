package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/** 
 * The event occurs upon the start of the timestamp validation/decryption process.
 *
 * Fires when a timestamp is about to be validated.
 *
 * @param sender The event sender.
 * @param Timestamp The timestamp that is about to be validated.
 * @param IsEmbedded Set to True if the timestamp is embedded into the signature being validated.
 * @param Validate If the timestamp is to be validated. Can be reset to False in the callback to prevent the validation.
 */
public final class TSBCAdESTimestampValidationStartEvent extends FpcBaseProcVarType
{
  /**
   * Leaves the method record unbound, so calling invoke before binding a handler depends on how
   * the base type treats an empty record.
   */
  public TSBCAdESTimestampValidationStartEvent()
  {
  }

  /**
   * The name and types in args pick the method on o; they must agree with the Callback signature
   * for dispatch to reach it.
   */
  public TSBCAdESTimestampValidationStartEvent(Object o, String callbackMethod, Class[] args)
  {
    super(o, callbackMethod, args);
  }

  public TSBCAdESTimestampValidationStartEvent(TMethod rec)
  {
    super(rec);
  }

  public TSBCAdESTimestampValidationStartEvent(Callback rec)
  {
    // The name and class list must match the Callback method exactly and in order. IsEmbedded is
    // primitive boolean here, and Validate is a TSBBoolean so the handler can write back to it.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(rec, "tsbcAdESTimestampValidationStartEventCallback", new Class[]{org.freepascal.rtl.TObject.class,obnorix.PKI.TElCMSTimestamp.class,boolean.class,obnorix.Base.TSBBoolean.class});
    // The temporary wrapper only resolves the handler; its record goes through fpcDeepCopy with
    // this instance's method, and the temporary is then discarded.
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(org.freepascal.rtl.TObject Sender, obnorix.PKI.TElCMSTimestamp Timestamp, boolean IsEmbedded, obnorix.Base.TSBBoolean Validate)
  {
    // Arguments are packed in the Callback's parameter order, and IsEmbedded is autoboxed. Any
    // change the handler makes to Validate is seen by the caller through the shared TSBBoolean.
    invokeObjectFunc(new Object[]{Sender,Timestamp,IsEmbedded,Validate});
  }

   public static interface Callback
  {
    public void tsbcAdESTimestampValidationStartEventCallback(org.freepascal.rtl.TObject Sender, obnorix.PKI.TElCMSTimestamp Timestamp, boolean IsEmbedded, obnorix.Base.TSBBoolean Validate);
  }

}
