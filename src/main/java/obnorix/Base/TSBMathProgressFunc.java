/*
 * Holds a bindable function that takes a TObject and returns a boolean, called through invoke. It
 * can be bound from an object and member name, from a TMethod, or from a Callback implementation.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBMathProgressFunc extends FpcBaseProcVarType
{
  public TSBMathProgressFunc()
  {
  }

  public TSBMathProgressFunc(Object object, String memberName, Class[] parArr)
  {
    super(object, memberName, parArr);
  }

  public TSBMathProgressFunc(TMethod method)
  {
    super(method);
  }

  public TSBMathProgressFunc(TSBMathProgressFunc.Callback method)
  {
    // bind the callback method by name, then copy it into this procvar
    FpcBaseProcVarType bound = new FpcBaseProcVarType((Object) method, "tsbMathProgressFuncCallback", new Class[]
    {
      TObject.class
    });
    // Copies the binding from the temporary procvar into this instance's method.
    bound.method.fpcDeepCopy(this.method);
  }

  public final boolean invoke(TObject data)
  {
    // The result is cast to Boolean and unboxed, so a null return throws NullPointerException.
    return (Boolean) this.invokeObjectFunc(new Object[]
    {
      data
    });
  }

  public static interface Callback
  {
    boolean tsbMathProgressFuncCallback(TObject data);
  }
}
