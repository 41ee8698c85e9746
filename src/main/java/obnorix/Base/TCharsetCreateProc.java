/*
 * Wraps a callable that builds a charset from a class extending TPlCharset. invoke passes that
 * class as the only argument and casts the result to IPlCharset, so any other result type throws
 * ClassCastException.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TCharsetCreateProc extends FpcBaseProcVarType
{
  public TCharsetCreateProc()
  {
  }


  public TCharsetCreateProc(Object _fpcOwner, String _fpcName, Class[] _fpcArgTypes)
  {
    super(_fpcOwner, _fpcName, _fpcArgTypes);
  }


  public TCharsetCreateProc(TMethod m)
  {
    super(m);
  }


  public final IPlCharset invoke(Class<? extends TPlCharset> charsetClass)
  {
    return (IPlCharset)invokeObjectFunc(new Object[]{charsetClass});
  }

}
