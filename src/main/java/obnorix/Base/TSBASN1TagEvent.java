/*
 * Wraps a per-tag callback receiving a sender, nesting level, primitive flag, class, tag number,
 * data, octet offset and a TSBBoolean. Construction from a Callback binds it once; invoke boxes
 * the primitive values and passes all eight arguments in declared order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBASN1TagEvent extends FpcBaseProcVarType
{
  public interface Callback {
    void tsbasn1TagEventCallback(org.freepascal.rtl.TObject sender, short Level, boolean Primitive, int Cls, long Tag, byte[] Data, int OctetOffset, TSBBoolean Skip);
  }

  public TSBASN1TagEvent() {}
  public TSBASN1TagEvent(Object obj, String methName, Class[] argTypes) { super(obj, methName, argTypes); }
  public TSBASN1TagEvent(TMethod AMethod) { super(AMethod); }

  /**
   * The parameter classes use primitives (short, boolean, int, long) to match the Callback
   * signature, and "[B" resolves to byte[].
   */
  public TSBASN1TagEvent(Callback AInstance) throws ClassNotFoundException
  {
    // bind the callback in a temporary and copy its method into this one
    FpcBaseProcVarType tmp = new FpcBaseProcVarType
    (
      AInstance,
      "tsbasn1TagEventCallback",
      new Class[]{org.freepascal.rtl.TObject.class, short.class, boolean.class, int.class, long.class, Class.forName("[B"), int.class, TSBBoolean.class}
    );
    tmp.method.fpcDeepCopy(this.method);
  }

  public final void invoke(org.freepascal.rtl.TObject sender, short Level, boolean Primitive, int Cls, long Tag, byte[] Data, int OctetOffset, TSBBoolean Skip)
  {
    super.invokeObjectFunc(new Object[]{sender, Level, Primitive, Cls, Tag, Data, OctetOffset, Skip});
  }
}
