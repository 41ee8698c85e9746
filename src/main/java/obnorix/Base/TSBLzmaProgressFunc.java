/*
 * Holds a bindable progress procedure that receives a position, a size and an abort flag, called
 * through invoke. It can be bound from an object and member name, from a TMethod, or from a
 * Callback implementation.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBLzmaProgressFunc extends FpcBaseProcVarType
{
  public TSBLzmaProgressFunc()
  {
  }

  public TSBLzmaProgressFunc(Object object, String memberName, Class[] parArr)
  {
    super(object, memberName, parArr);
  }

  public TSBLzmaProgressFunc(TMethod method)
  {
    super(method);
  }

  /**
   * All parameter types are class literals and no array type is looked up by name, so this
   * constructor declares no checked exception.
   */
  public TSBLzmaProgressFunc(TSBLzmaProgressFunc.Callback method)
  {
    // bind the callback method by name, then copy it into this procvar
    FpcBaseProcVarType bound = new FpcBaseProcVarType((Object) method, "tsbLzmaProgressFuncCallback", new Class[]
    {
      long.class, long.class, TSBBoolean.class
    });
    bound.method.fpcDeepCopy(this.method);
  }

  public final void invoke(long position, long size, TSBBoolean abort)
  {
    // position and size are boxed explicitly; abort is passed as the caller's own TSBBoolean
    // reference and is not copied.
    this.invokeObjectFunc(new Object[]
    {
      java.lang.Long.valueOf(position), java.lang.Long.valueOf(size), abort
    });
  }

  public static interface Callback
  {
    void tsbLzmaProgressFuncCallback(long position, long size, TSBBoolean abort);
  }
}
