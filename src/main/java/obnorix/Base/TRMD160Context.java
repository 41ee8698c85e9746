/*
 * Record holding an int buffer, a buffer fill count, five int fields h1 to h5 and a message size
 * split into low and high ints. The buffer's length depends on which setup call is used.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TRMD160Context extends FpcBaseRecordType
 {
  public int[] Buffer;
  public final void initialize()
  {
    // initialize gives the buffer 16 elements, while fpcInitializeRec leaves it empty.
    Buffer = SBBufferUtils.newUInt32Array(16);
  }

  
  public int BufSize;
  public int h1;
  public int h2;
  public int h3;
  public int h4;
  public int h5;
  public int MessageSizeLo;
  public int MessageSizeHi;
  
  public final void fpcInitializeRec()
  {
    Buffer = new int[0];
  }
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
    
  @Override
  public final void fpcDeepCopy(FpcBaseRecordType dstObj) 
  {
    TRMD160Context dst = (TRMD160Context)dstObj;
    
    // Only the reference is copied, so after a deep copy both records write into the same Buffer
    // array.
    dst.Buffer = Buffer;
    dst.BufSize = BufSize;
    dst.h1 = h1;
    dst.h2 = h2;
    dst.h3 = h3;
    dst.h4 = h4;
    dst.h5 = h5;
    dst.MessageSizeLo = MessageSizeLo;
    dst.MessageSizeHi = MessageSizeHi;
  }
 }
