/*
 * Wraps a callback asked for data at a virtual position. It gets a sender, the position, a buffer
 * with an offset, the number of bytes needed and a TSBInteger. The Callback constructor binds it
 * by name and parameter classes; invoke boxes the long and ints and forwards all six arguments in
 * order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBASN1VirtualDataNeededEvent extends FpcBaseProcVarType
{
  public interface Callback {
    void tsbasn1VirtualDataNeededEventCallback(org.freepascal.rtl.TObject sender, long VirtualPosition, byte[] Buffer, int Offset, int BytesNeeded, TSBInteger BytesObtained);
  }

  public TSBASN1VirtualDataNeededEvent() {}
  public TSBASN1VirtualDataNeededEvent(Object obj, String methName, Class[] argTypes) { super(obj, methName, argTypes); }
  public TSBASN1VirtualDataNeededEvent(TMethod AMethod) { super(AMethod); }

  public TSBASN1VirtualDataNeededEvent(Callback AInstance) throws ClassNotFoundException
  {
    // bind the callback in a temporary and copy its method into this one
    FpcBaseProcVarType tmp = new FpcBaseProcVarType
    (
      AInstance,
      "tsbasn1VirtualDataNeededEventCallback",
      new Class[]{org.freepascal.rtl.TObject.class, long.class, Class.forName("[B"), int.class, int.class, TSBInteger.class}
    );
    tmp.method.fpcDeepCopy(this.method);
  }

  /**
   * Buffer and BytesObtained are placed in the argument list as given, not replaced by new
   * objects.
   */
  public final void invoke(org.freepascal.rtl.TObject sender, long VirtualPosition, byte[] Buffer, int Offset, int BytesNeeded, TSBInteger BytesObtained)
  {
    super.invokeObjectFunc(new Object[]{sender, VirtualPosition, Buffer, Offset, BytesNeeded, BytesObtained});
  }
}
