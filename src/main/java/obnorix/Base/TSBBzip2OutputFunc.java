/*
 * Wraps a handler that takes a byte array, two ints and a TObject and returns a boolean as a
 * callable procedure value. The handler is bound by name and types through Callback and called
 * through invoke.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBBzip2OutputFunc extends FpcBaseProcVarType
{
  public TSBBzip2OutputFunc()
  {
    super();
  }

  public TSBBzip2OutputFunc(Object pHandler, String pMethodAddress, Class[] pParams)
  {
    super(pHandler, pMethodAddress, pParams);
  }

  public TSBBzip2OutputFunc(TMethod pMethod)
  {
    super(pMethod);
  }

  public TSBBzip2OutputFunc(Callback pCallback)
    throws ClassNotFoundException
  {
    // Class.forName("[B") is byte[], which is why this constructor declares
    // ClassNotFoundException.
    FpcBaseProcVarType tmpCallback = new FpcBaseProcVarType(pCallback,
        "tsbBzip2OutputFuncCallback", new Class[] { Class.forName("[B"), int.class, int.class,
        TObject.class });
    tmpCallback.method.fpcDeepCopy(method);
  }

  public final boolean invoke(byte[] a, int len, int count, TObject param)
  {
    // Because the result is unboxed, a null result throws NullPointerException.
    return ((Boolean) invokeObjectFunc(new Object[] { a, len, count, param })).booleanValue();
  }

  public interface Callback
  {
    boolean tsbBzip2OutputFuncCallback(byte[] a, int len, int count, TObject param);
  }
}
