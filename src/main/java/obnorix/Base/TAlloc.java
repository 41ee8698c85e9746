/*
 * Wraps a callable that takes a class and an int size and returns an Object. invoke packs both
 * arguments (the size boxed) and returns the result of invokeObjectFunc unchanged.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TAlloc extends FpcBaseProcVarType
{
  public TAlloc()
  {
  }


  public TAlloc(Object _fpcOwner, String _fpcName, Class[] _fpcArgTypes)
  {
    super(_fpcOwner, _fpcName, _fpcArgTypes);
  }


  public TAlloc(TMethod m)
  {
    super(m);
  }


  public final Object invoke(Class clazz, int size)
  {
    return invokeObjectFunc(new Object[]{clazz, size});
  }

}
