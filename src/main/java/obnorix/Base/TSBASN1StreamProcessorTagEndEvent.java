/*
 * Wraps a tag-end callback taking a sender and a TElASN1TagInfo. The Callback constructor binds
 * the implementation in a temporary by method name and the two parameter classes, then deep-copies
 * that binding into this object's method. invoke forwards both arguments in that order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBASN1StreamProcessorTagEndEvent extends FpcBaseProcVarType
{
  public interface Callback {
    void tsbasn1StreamProcessorTagEndEventCallback(org.freepascal.rtl.TObject sender, TElASN1TagInfo Info);
  }

  public TSBASN1StreamProcessorTagEndEvent() {}
  public TSBASN1StreamProcessorTagEndEvent(Object obj, String methName, Class[] argTypes) { super(obj, methName, argTypes); }
  public TSBASN1StreamProcessorTagEndEvent(TMethod AMethod) { super(AMethod); }

  /**
   * Only plain class literals are used, so unlike the array-typed events this constructor declares
   * no exception.
   */
  public TSBASN1StreamProcessorTagEndEvent(Callback AInstance)
  {
    // bind the callback in a temporary and copy its method into this one
    FpcBaseProcVarType tmp = new FpcBaseProcVarType
    (
      AInstance,
      "tsbasn1StreamProcessorTagEndEventCallback",
      new Class[]{org.freepascal.rtl.TObject.class, TElASN1TagInfo.class}
    );
    tmp.method.fpcDeepCopy(this.method);
  }

  public final void invoke(org.freepascal.rtl.TObject sender, TElASN1TagInfo Info)
  {
    super.invokeObjectFunc(new Object[]{sender, Info});
  }
}
