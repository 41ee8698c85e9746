package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TRC4RandomContext extends FpcBaseRecordType
 {
  public byte[] S = new byte[256];
  
  public int I;
  public int J;
  
  public boolean RandomInit;
  
  @Override
  public final Object clone()
  {
    TRC4RandomContext dst = new TRC4RandomContext();
    
    system.fpc_copy_shallow_array(S, dst.S, -1, -1);
    dst.I = I;
    dst.J = J;
    // The flag travels with the table and indices, so a copy is in the same state as its source.
    dst.RandomInit = RandomInit;
    return dst;
  }
  
  
  @Override
  public final void fpcDeepCopy(FpcBaseRecordType dstObj) 
  {
    TRC4RandomContext dst = (TRC4RandomContext)dstObj;
    
    system.fpc_copy_shallow_array(S, dst.S, -1, -1);
    dst.I = I;
    dst.J = J;
    dst.RandomInit = RandomInit;
  }
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
 }
