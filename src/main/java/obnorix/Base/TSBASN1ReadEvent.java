/*
 * Wraps a callback taking a sender, a byte[][] and an int[] as a storable procedure-variable
 * object. Construction binds a Callback by method name and parameter types, and invoke fires it
 * with the arguments packed in call order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBASN1ReadEvent extends FpcBaseProcVarType
{
  public interface Callback {
    void tsbasn1ReadEventCallback(org.freepascal.rtl.TObject sender, byte[][] Path, int[] Size);
  }

  public TSBASN1ReadEvent() {}
  public TSBASN1ReadEvent(Object obj, String methName, Class[] argTypes) { super(obj, methName, argTypes); }
  public TSBASN1ReadEvent(TMethod AMethod) { super(AMethod); }

  /**
   * The "[[B" and "[I" lookups name byte[][] and int[], and they may throw the checked
   * ClassNotFoundException.
   */
  public TSBASN1ReadEvent(Callback AInstance) throws ClassNotFoundException
  {
    // bind the callback in a temporary and copy its method into this one
    FpcBaseProcVarType tmp = new FpcBaseProcVarType
    (
      AInstance,
      "tsbasn1ReadEventCallback",
      new Class[]{org.freepascal.rtl.TObject.class, Class.forName("[[B"), Class.forName("[I")}
    );
    tmp.method.fpcDeepCopy(this.method);
  }

  public final void invoke(org.freepascal.rtl.TObject sender, byte[][] Path, int[] Size)
  {
    super.invokeObjectFunc(new Object[]{sender, Path, Size});
  }
}
