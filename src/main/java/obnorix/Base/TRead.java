/*
 * Procedure variable for a read callback that takes a sender, a byte array, a start offset and a
 * TSBLong count, and returns an int.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TRead extends FpcBaseProcVarType
 {
  public TRead()
  {
  }
  
  public TRead(Object pCodeHolder, String pCodeName, Class[] pCodeParams)
  {
    super(pCodeHolder, pCodeName, pCodeParams);
  }
  
  public TRead(TMethod pCodeM)
  {
    super(pCodeM);
  }
  
  public final int invoke(Object sender, byte[] data, int start, TSBLong count)
  {
    // The bound target must return an Integer, which is unboxed into the result.
    return (Integer)this.invokeObjectFunc(new Object[]{sender, data, start, count});
  }
 }
