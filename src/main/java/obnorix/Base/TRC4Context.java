/*
 * Record holding two single-byte values K and L and a 256-byte table TK, with copy operations that
 * give the copy its own table.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TRC4Context extends FpcBaseRecordType
 {
  public byte K;
  public byte L;
  public byte[] TK = new byte[256];
  
  @Override
  public final Object clone()
  {
    TRC4Context dst = new TRC4Context();
    
    dst.L = (byte)(L & 0xFF);
    dst.K = (byte)(K & 0xFF);
    // TK is copied element by element into the destination's own array, so the two records do not
    // share a table.
    system.fpc_copy_shallow_array(TK, dst.TK, -1, -1);
    return dst;
  }
  
  @Override
  public final void fpcDeepCopy(FpcBaseRecordType dstObj) 
  {
    TRC4Context dst = (TRC4Context)dstObj;
    
    dst.L = (byte)(L & 0xFF);
    dst.K = (byte)(K & 0xFF);
    system.fpc_copy_shallow_array(TK, dst.TK, -1, -1);
  }
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
 }
