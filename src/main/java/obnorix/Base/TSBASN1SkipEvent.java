/*
 * Holds a callback that receives a sender and a long[] so it can be fired later. The Callback
 * constructor binds it by name and signature, and invoke passes both arguments on in that order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBASN1SkipEvent extends FpcBaseProcVarType
{
  public interface Callback {
    void tsbasn1SkipEventCallback(org.freepascal.rtl.TObject sender, long[] Offsets);
  }

  public TSBASN1SkipEvent() {}
  public TSBASN1SkipEvent(Object obj, String methName, Class[] argTypes) { super(obj, methName, argTypes); }
  public TSBASN1SkipEvent(TMethod AMethod) { super(AMethod); }

  /**
   * Class.forName("[J") yields long[], matching the Callback parameter; the lookup's checked
   * exception is why this constructor throws.
   */
  public TSBASN1SkipEvent(Callback AInstance) throws ClassNotFoundException
  {
    // bind the callback in a temporary and copy its method into this one
    FpcBaseProcVarType tmp = new FpcBaseProcVarType
    (
      AInstance,
      "tsbasn1SkipEventCallback",
      new Class[]{org.freepascal.rtl.TObject.class, Class.forName("[J")}
    );
    tmp.method.fpcDeepCopy(this.method);
  }

  public final void invoke(org.freepascal.rtl.TObject sender, long[] Offsets)
  {
    super.invokeObjectFunc(new Object[]{sender, Offsets});
  }
}
