/*
 * Wraps a slot-event handler taking a sender and a slot info as a procedure variable, so a
 * Callback implementation or a bound method can be stored and later called through invoke.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElPKCSSlotEventEvent extends FpcBaseProcVarType
{
  public static interface Callback
  {
    public void tElPKCSSlotEventEventCallback(TObject Sender, TElPKCS11SlotInfo Slot);
  }
  
  public TElPKCSSlotEventEvent() {
  }
  
  public TElPKCSSlotEventEvent(Object _selfArg, String _procName, Class[] _procArgs) {
    super(_selfArg, _procName, _procArgs);
  }
  
  public TElPKCSSlotEventEvent(TMethod _selfArg) {
    super(_selfArg);
  }
  
  public TElPKCSSlotEventEvent(Callback cb) {
    // Resolves the callback method by name with its two parameter types and deep-copies the result
    // into method.
    FpcBaseProcVarType tm = new FpcBaseProcVarType(cb,"tElPKCSSlotEventEventCallback",new Class[] {TObject.class,TElPKCS11SlotInfo.class});
    tm.method.fpcDeepCopy(method);
  }
  
  public final void invoke(TObject Sender, TElPKCS11SlotInfo Slot) {
     invokeObjectFunc(new Object[] {Sender,Slot});
  }
}
