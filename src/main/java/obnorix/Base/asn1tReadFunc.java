/*
 * Wraps a bound method as a callable object; invoke boxes both byte arrays and the size into an
 * Object array and unboxes the Integer result.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class asn1tReadFunc extends FpcBaseProcVarType   {

  public asn1tReadFunc() {
    super();
  }

  public asn1tReadFunc(Object obj, String mthd, Class[] args) {
    super(obj, mthd, args);
  }

  public asn1tReadFunc(TMethod m) {
    super(m);
  }

  public final int invoke(byte[] Buffer, byte[] GetBuffer, int Size) {
    return ((Integer) invokeObjectFunc(new Object[] { Buffer, GetBuffer, Size })).intValue();
  }

}
