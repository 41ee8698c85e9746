/*
 * Procedure variable for a progress callback that takes a sender, a progress count and a total,
 * and returns an int.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TProgress extends FpcBaseProcVarType
 {
  public TProgress()
  {
  }
  
  public TProgress(Object pCodeHolder, String pCodeName, Class[] pCodeParams)
  {
    super(pCodeHolder, pCodeName, pCodeParams);
  }
  
  public TProgress(TMethod pCodeM)
  {
    super(pCodeM);
  }
  
  public final int invoke(Object sender, long progress, long total)
  {
    // The bound target's result is cast to Integer and unboxed into the int returned here.
    return (Integer)this.invokeObjectFunc(new Object[]{sender, progress, total});
  }
 }
