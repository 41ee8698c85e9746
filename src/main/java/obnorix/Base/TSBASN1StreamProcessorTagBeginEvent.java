/*
 * Wraps a tag-begin callback taking a sender, a TElASN1TagInfo and a TSBBoolean. The Callback
 * constructor binds the implementation through a temporary by method name and exact parameter
 * classes, then copies the bound method into this object's own method field. invoke later sends
 * the three arguments in declared order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBASN1StreamProcessorTagBeginEvent extends FpcBaseProcVarType
{
  public interface Callback {
    void tsbasn1StreamProcessorTagBeginEventCallback(org.freepascal.rtl.TObject sender, TElASN1TagInfo Info, TSBBoolean Cancel);
  }

  public TSBASN1StreamProcessorTagBeginEvent() {}
  public TSBASN1StreamProcessorTagBeginEvent(Object obj, String methName, Class[] argTypes) { super(obj, methName, argTypes); }
  public TSBASN1StreamProcessorTagBeginEvent(TMethod AMethod) { super(AMethod); }

  /**
   * There is no array parameter here, so there is no Class.forName lookup and no checked
   * exception.
   */
  public TSBASN1StreamProcessorTagBeginEvent(Callback AInstance)
  {
    // bind the callback in a temporary and copy its method into this one
    FpcBaseProcVarType tmp = new FpcBaseProcVarType
    (
      AInstance,
      "tsbasn1StreamProcessorTagBeginEventCallback",
      new Class[]{org.freepascal.rtl.TObject.class, TElASN1TagInfo.class, TSBBoolean.class}
    );
    tmp.method.fpcDeepCopy(this.method);
  }

  public final void invoke(org.freepascal.rtl.TObject sender, TElASN1TagInfo Info, TSBBoolean Cancel)
  {
    super.invokeObjectFunc(new Object[]{sender, Info, Cancel});
  }
}
