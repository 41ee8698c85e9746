package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/** 
 * Delivers the summary of the validation process on the item.
 *
 * @param sender The event sender.
 * @param ItemType The type of item affected.
 * @param Item The affected CMS object. To handle it, use typecasting.
 * @param Valid True if successfully validated.
 */
public final class TSBCMSItemValidatedEvent extends FpcBaseProcVarType
{
  public TSBCMSItemValidatedEvent()
  {
  }

  public TSBCMSItemValidatedEvent(Object o, String callbackMethod, Class[] args)
  {
    super(o, callbackMethod, args);
  }

  public TSBCMSItemValidatedEvent(TMethod rec)
  {
    super(rec);
  }

  public TSBCMSItemValidatedEvent(Callback rec)
  {
    // Item is declared as a plain TObject, so handlers must cast it according to ItemType. The
    // name and classes must match the Callback method.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(rec, "tsbcmsItemValidatedEventCallback", new Class[]{org.freepascal.rtl.TObject.class,obnorix.PKI.TSBCMSItemType.class,org.freepascal.rtl.TObject.class,obnorix.Base.TSBBoolean.class});
    // Only the resolved method record is kept, through fpcDeepCopy with this instance's method.
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(org.freepascal.rtl.TObject Sender, obnorix.PKI.TSBCMSItemType ItemType, org.freepascal.rtl.TObject Item, obnorix.Base.TSBBoolean Valid)
  {
    // Valid is a mutable TSBBoolean, so any change the handler makes is visible to the caller
    // after this returns.
    invokeObjectFunc(new Object[]{Sender,ItemType,Item,Valid});
  }

   public static interface Callback
  {
    public void tsbcmsItemValidatedEventCallback(org.freepascal.rtl.TObject Sender, obnorix.PKI.TSBCMSItemType ItemType, org.freepascal.rtl.TObject Item, obnorix.Base.TSBBoolean Valid);
  }

}
