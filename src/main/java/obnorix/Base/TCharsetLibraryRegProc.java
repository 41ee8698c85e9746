/*
 * Wraps a callable that takes three strings, a TPlCharset subclass and a TCharsetCreateProc.
 * invoke packs all five into the argument array in that order and discards whatever
 * invokeObjectFunc returns, so callers get no result back.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TCharsetLibraryRegProc extends FpcBaseProcVarType
{
  public TCharsetLibraryRegProc()
  {
  }


  public TCharsetLibraryRegProc(Object _fpcOwner, String _fpcName, Class[] _fpcArgTypes)
  {
    super(_fpcOwner, _fpcName, _fpcArgTypes);
  }


  public TCharsetLibraryRegProc(TMethod m)
  {
    super(m);
  }


  public final void invoke(String firstText, String secondText, String thirdText, Class<? extends TPlCharset> charsetClass, TCharsetCreateProc createProc)
  {
    invokeObjectFunc(new Object[]{firstText, secondText, thirdText, charsetClass, createProc});
  }

}
