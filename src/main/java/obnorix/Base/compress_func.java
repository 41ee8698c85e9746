/*
 * Wraps a bound method as a callable object; invoke passes the state and int arrays in an Object
 * array and unboxes the result, which must be a Byte.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class compress_func extends FpcBaseProcVarType   {

  public compress_func() {
    super();
  }

  public compress_func(Object obj, String mthd, Class[] args) {
    super(obj, mthd, args);
  }

  public compress_func(TMethod m) {
    super(m);
  }

  public final byte invoke(internal_state_s[] s, int[] f) {
    return ((Byte) invokeObjectFunc(new Object[] { s, f })).byteValue();
  }

}
