/*
 * Holds a bindable procedure that receives a byte buffer, an offset and a size and returns
 * nothing, called through invoke. It can be built from an object and member name, from a TMethod,
 * or from a Callback implementation.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBLzmaOutputFunc extends FpcBaseProcVarType
{
  public TSBLzmaOutputFunc()
  {
  }

  public TSBLzmaOutputFunc(Object object, String memberName, Class[] parArr)
  {
    super(object, memberName, parArr);
  }

  public TSBLzmaOutputFunc(TMethod method)
  {
    super(method);
  }

  /**
   * The "[B" lookup yields byte[].class to match the buffer parameter, so this constructor
   * declares ClassNotFoundException.
   */
  public TSBLzmaOutputFunc(TSBLzmaOutputFunc.Callback method) throws ClassNotFoundException
  {
    // bind the callback method by name, then copy it into this procvar
    FpcBaseProcVarType bound = new FpcBaseProcVarType((Object) method, "tsbLzmaOutputFuncCallback", new Class[]
    {
      Class.forName("[B"), int.class, int.class
    });
    // After the copy, this instance carries the binding and the temporary is dropped.
    bound.method.fpcDeepCopy(this.method);
  }

  public final void invoke(byte[] buffer, int offset, int size)
  {
    // The callback is void, so any value invokeObjectFunc returns is ignored.
    this.invokeObjectFunc(new Object[]
    {
      buffer, offset, size
    });
  }

  public static interface Callback
  {
    void tsbLzmaOutputFuncCallback(byte[] buffer, int offset, int size);
  }
}
