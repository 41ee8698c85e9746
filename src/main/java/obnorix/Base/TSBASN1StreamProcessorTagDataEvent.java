/*
 * Wraps a tag-data callback receiving a sender, tag info, a byte chunk with its size and offset,
 * and a TSBBoolean. Binding happens once in the Callback constructor; invoke boxes the two int
 * values and sends all six arguments in declared order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBASN1StreamProcessorTagDataEvent extends FpcBaseProcVarType
{
  public interface Callback {
    void tsbasn1StreamProcessorTagDataEventCallback(org.freepascal.rtl.TObject sender, TElASN1TagInfo Info, byte[] Data, int Size, int Offset, TSBBoolean Cancel);
  }

  public TSBASN1StreamProcessorTagDataEvent() {}
  public TSBASN1StreamProcessorTagDataEvent(Object obj, String methName, Class[] argTypes) { super(obj, methName, argTypes); }
  public TSBASN1StreamProcessorTagDataEvent(TMethod AMethod) { super(AMethod); }

  /**
   * The parameter list must match the Callback method exactly: "[B" is byte[], and the ints are
   * given as int.class, not Integer.
   */
  public TSBASN1StreamProcessorTagDataEvent(Callback AInstance) throws ClassNotFoundException
  {
    // bind the callback in a temporary and copy its method into this one
    FpcBaseProcVarType tmp = new FpcBaseProcVarType
    (
      AInstance,
      "tsbasn1StreamProcessorTagDataEventCallback",
      new Class[]{org.freepascal.rtl.TObject.class, TElASN1TagInfo.class, Class.forName("[B"), int.class, int.class, TSBBoolean.class}
    );
    tmp.method.fpcDeepCopy(this.method);
  }

  public final void invoke(org.freepascal.rtl.TObject sender, TElASN1TagInfo Info, byte[] Data, int Size, int Offset, TSBBoolean Cancel)
  {
    super.invokeObjectFunc(new Object[]{sender, Info, Data, Size, Offset, Cancel});
  }
}
