/*
 * Package-private procedure variable that hands a TCharsetLibraryRegProc to whatever method it is
 * bound to.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

final class TRegisterCharsetLibrary extends FpcBaseProcVarType
 {
  public TRegisterCharsetLibrary()
  {
  }
  
  public TRegisterCharsetLibrary(Object pCodeHolder, String pCodeName, Class[] pCodeParams)
  {
    super(pCodeHolder, pCodeName, pCodeParams);
  }
  
  public TRegisterCharsetLibrary(TMethod pCodeM)
  {
    super(pCodeM);
  }
  
  public final void invoke(TCharsetLibraryRegProc proc)
  {
    // Any value the bound target returns is discarded.
    this.invokeObjectFunc(new Object[]{proc});
  }
 }
