/*
 * Wraps a tag-header callback taking a sender, a byte class, a long tag, an int level and a
 * primitive flag. The Callback constructor binds it by name and signature, and invoke fires it.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBASN1TagHeaderEvent extends FpcBaseProcVarType
{
  public interface Callback {
    void tsbasn1TagHeaderEventCallback(org.freepascal.rtl.TObject sender, byte Cls, long Tag, int Level, boolean Primitive);
  }

  public TSBASN1TagHeaderEvent() {}
  public TSBASN1TagHeaderEvent(Object obj, String methName, Class[] argTypes) { super(obj, methName, argTypes); }
  public TSBASN1TagHeaderEvent(TMethod AMethod) { super(AMethod); }

  public TSBASN1TagHeaderEvent(Callback AInstance)
  {
    // bind the callback in a temporary and copy its method into this one
    FpcBaseProcVarType tmp = new FpcBaseProcVarType
    (
      AInstance,
      "tsbasn1TagHeaderEventCallback",
      new Class[]{org.freepascal.rtl.TObject.class, byte.class, long.class, int.class, boolean.class}
    );
    tmp.method.fpcDeepCopy(this.method);
  }

  public final void invoke(org.freepascal.rtl.TObject sender, byte Cls, long Tag, int Level, boolean Primitive)
  {
    // Cls is masked and narrowed back to byte, which leaves its value as it was: -128 gives 128
    // after the mask and -128 again after the cast. It is then boxed as a Byte.
    super.invokeObjectFunc(new Object[]{sender, (byte)(Cls & 0xFF), Tag, Level, Primitive});
  }
}
