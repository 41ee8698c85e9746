/*
 * Holds a bindable function that takes a byte buffer, an offset and a size and returns an int,
 * which callers run through invoke. It can be built from an object and member name, from a
 * TMethod, or from a Callback implementation.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBLzmaInputFunc extends FpcBaseProcVarType
{
  public TSBLzmaInputFunc()
  {
  }

  public TSBLzmaInputFunc(Object object, String memberName, Class[] parArr)
  {
    super(object, memberName, parArr);
  }

  public TSBLzmaInputFunc(TMethod method)
  {
    super(method);
  }

  /**
   * Class.forName("[B") resolves to byte[].class, which is why this constructor declares
   * ClassNotFoundException.
   */
  public TSBLzmaInputFunc(TSBLzmaInputFunc.Callback method) throws ClassNotFoundException
  {
    // bind the callback method by name, then copy it into this procvar
    FpcBaseProcVarType bound = new FpcBaseProcVarType((Object) method, "tsbLzmaInputFuncCallback", new Class[]
    {
      Class.forName("[B"), int.class, int.class
    });
    // After the copy the temporary procvar is no longer referenced, so the binding lives on in
    // this instance alone.
    bound.method.fpcDeepCopy(this.method);
  }

  public final int invoke(byte[] buffer, int offset, int size)
  {
    // offset and size are autoboxed into the argument array; the result is cast to Integer and
    // unboxed, so a null return throws NullPointerException.
    return (Integer) this.invokeObjectFunc(new Object[]
    {
      buffer, offset, size
    });
  }

  public static interface Callback
  {
    int tsbLzmaInputFuncCallback(byte[] buffer, int offset, int size);
  }
}
