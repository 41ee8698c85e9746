package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TRC4Random extends FpcBaseRecordType
 {
  public byte[] S = new byte[256];
  
  public int I;
  public int J;
  
  @Override
  public final Object clone()
  {
    TRC4Random dst = new TRC4Random();
    
    // Copies the table contents rather than the reference, so the copy advances independently of
    // the source.
    system.fpc_copy_shallow_array(S, dst.S, -1, -1);
    dst.I = I;
    dst.J = J;
    return dst;
  }
  
  
  @Override
  public final void fpcDeepCopy(FpcBaseRecordType dstObj) 
  {
    TRC4Random dst = (TRC4Random)dstObj;
    
    system.fpc_copy_shallow_array(S, dst.S, -1, -1);
    dst.I = I;
    dst.J = J;
  }
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
 }
