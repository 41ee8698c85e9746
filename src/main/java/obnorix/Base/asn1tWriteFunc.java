/*
 * Wraps a bound method as a callable object; invoke boxes both byte arrays and both sizes into an
 * Object array and discards anything the call returns.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class asn1tWriteFunc extends FpcBaseProcVarType   {

  public asn1tWriteFunc() {
    super();
  }

  public asn1tWriteFunc(Object obj, String mthd, Class[] args) {
    super(obj, mthd, args);
  }

  public asn1tWriteFunc(TMethod m) {
    super(m);
  }

  public final void invoke(byte[] Buffer, byte[] PutBuffer, int BufferSize, int PutBufferSize) {
    invokeObjectFunc(new Object[] { Buffer, PutBuffer, BufferSize, PutBufferSize });
  }

}
