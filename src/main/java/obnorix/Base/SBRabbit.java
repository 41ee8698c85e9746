/*
 * Encrypts or decrypts data with a stream cipher keyed by 16 bytes. It keeps eight 32-bit state
 * words X, eight counters C and a carry. rabbit_Init spreads the key over the state, runs four
 * rounds and copies the result into Rabbit_Master. rabbit_IVInit restores that copy, mixes in an
 * IV and runs four more rounds, so rabbit_Init must come first. rabbit_Cipher then advances
 * counters and state once per 16-byte block and XORs the extracted keystream into the output.
 * Words are treated as unsigned by widening them to long and masking.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBRabbit
{
  /**
   * 2^32, built as 4294967295 + 1; used as the modulus and as the carry threshold.
   */
  static long WORDSIZE;
  /**
   * Low-32-bit mask for turning long arithmetic back into an unsigned word.
   */
  static long WORDMASK;
  static int[] counterConstants;
  
  static
  {
    WORDSIZE = 4294967295L;
    WORDSIZE += 1;
    
    WORDMASK = 4294967295L;
    
    counterConstants = new int[8];
    {
      // The eight 32-bit counter increments, packed two chars per value
      String s = "\u4d34\ud34d\ud34d\u34d3\u34d3\u4d34\u4d34\ud34d\ud34d\u34d3\u34d3\u4d34\u4d34\ud34d\ud34d\u34d3";
      system.fpc_tcon_cardinal_array_from_string(s, counterConstants, 0, 8);
    }
  }
  
  /**
   * Adds each constant and the incoming carry to its counter, in the order C[0]..C[7], so a carry
   * out of C[i] feeds C[i+1]. The carry left after C[7] stays in Carry and feeds C[0] on the next
   * call.
   */
  final static void _Rabbit_CounterSystem(Rabbit_Instance Rabbit)
  {
    // Starting at 255 makes the first masked increment wrap to 0, so the loop visits 0..7.
    int i = 255;
    do
    {
      i = i + 1 & 255;
      
      long a = Rabbit.Carry & 255;
      long b = Rabbit.C[i] & 4294967295L;
      long c = counterConstants[i] & 4294967295L;
      
      c = b + a + c;
      
      // A sum of at least 2^32 sets the carry: for example 0xFFFFFFFF + 1 + 0 = 2^32 gives Carry =
      // 1 and C[i] = 0.
      if (c < WORDSIZE) Rabbit.Carry = 0;
      else
      {
        Rabbit.Carry = 1;
      }
      Rabbit.C[i] = ((int)(c & WORDMASK));
    } while (i < 7);
  }
  
  /**
   * Squares the 32-bit sum of m and s, then XORs the high and low halves of the 64-bit square. The
   * square is below 2^64, so the long product keeps every bit, and the unsigned shift reads the
   * high word even when the sign bit is set.
   */
  final static int gFunction(NextStateVars vars, int m, int s)
  {
    long g = system.fpc_mod_qword(WORDSIZE, (m & 4294967295L) + (s & 4294967295L));
    g *= g;
    return (int)(g & WORDMASK) ^ (int)(g >>> 32 & WORDMASK);
  }
  
  /**
   * All eight g values are computed from the old X before any X is overwritten; updating in place
   * would feed new words into later g values. Each even X[j] is g[j] plus g[j-1] and g[j-2], both
   * rotated by 16. Each odd X[j] is g[j] plus g[j-1] rotated by 8, plus g[j-2], with indices taken
   * modulo 8.
   */
  final static void _Rabbit_NextState(Rabbit_Instance Rabbit)
  {
    NextStateVars vars = new NextStateVars();
    int[] g = new int[8];
    
    int i = -1;
    do
    {
      i++;
      
      g[i] = gFunction(vars, Rabbit.X[i], Rabbit.C[i]);
    } while (i < 7);
    
    long c = ((rotateLeft(vars, g[6], (byte)16) & 4294967295L) + (rotateLeft(vars, g[7], (byte)16) & 4294967295L) + (g[0] & 4294967295L));
    
    // The sum of three unsigned words can reach almost 3 * 2^32, so it is reduced modulo 2^32
    // before being stored.
    Rabbit.X[0] = ((int)(system.fpc_mod_qword(WORDSIZE, c)));
    
    c = ((rotateLeft(vars, g[0], (byte)8) & 4294967295L) + (g[1] & 4294967295L) + (g[7] & 4294967295L));
    
    Rabbit.X[1] = ((int)(system.fpc_mod_qword(WORDSIZE, c)));
    
    c = ((rotateLeft(vars, g[0], (byte)16) & 4294967295L) + (rotateLeft(vars, g[1], (byte)16) & 4294967295L) + (g[2] & 4294967295L));
    
    Rabbit.X[2] = ((int)(system.fpc_mod_qword(WORDSIZE, c)));
    
    c = ((rotateLeft(vars, g[2], (byte)8) & 4294967295L) + (g[3] & 4294967295L) + (g[1] & 4294967295L));
    
    Rabbit.X[3] = ((int)(system.fpc_mod_qword(WORDSIZE, c)));
    
    c = ((rotateLeft(vars, g[2], (byte)16) & 4294967295L) + (rotateLeft(vars, g[3], (byte)16) & 4294967295L) + (g[4] & 4294967295L));
    
    Rabbit.X[4] = ((int)(system.fpc_mod_qword(WORDSIZE, c)));
    
    c = ((rotateLeft(vars, g[4], (byte)8) & 4294967295L) + (g[5] & 4294967295L) + (g[3] & 4294967295L));
    
    Rabbit.X[5] = ((int)(system.fpc_mod_qword(WORDSIZE, c)));
    
    c = ((rotateLeft(vars, g[4], (byte)16) & 4294967295L) + (rotateLeft(vars, g[5], (byte)16) & 4294967295L) + (g[6] & 4294967295L));
    
    Rabbit.X[6] = ((int)(system.fpc_mod_qword(WORDSIZE, c)));
    
    c = ((rotateLeft(vars, g[6], (byte)8) & 4294967295L) + (g[7] & 4294967295L) + (g[5] & 4294967295L));
    
    Rabbit.X[7] = ((int)(system.fpc_mod_qword(WORDSIZE, c)));
  }
  
  /**
   * Builds 16 keystream bytes from pairs of 16-bit halves of X and XORs them with
   * src[dataPos..dataPos+15] into dest[0] at the same positions. Each 16-bit value supplies its
   * low byte first, then its high byte. dataPos is a local copy, so the caller's offset is
   * unchanged.
   */
  public final static void extract(CipherVars s, Rabbit_Instance Work, byte[] src, byte[][] dest, int dataPos)
  {
    int k = (Work.X[5] >>> 16 ^ Work.X[0] & 0xFFFF) & 0xFF;
    k ^= src[dataPos] & 0xFF;
    k &= 0xFF;
    
    dest[0][dataPos] = ((byte)k);
    
    dataPos++;
    k = (Work.X[5] >>> 16 ^ Work.X[0] & 0xFFFF) >>> 8 & 0xFF;
    k ^= src[dataPos] & 0xFF;
    k &= 0xFF;
    
    dest[0][dataPos] = ((byte)k);
    
    dataPos++;
    k = (Work.X[3] & 0xFFFF ^ Work.X[0] >>> 16) & 0xFF;
    k ^= src[dataPos] & 0xFF;
    k &= 0xFF;
    
    dest[0][dataPos] = ((byte)k);
    
    dataPos++;
    k = (Work.X[3] & 0xFFFF ^ Work.X[0] >>> 16) >>> 8 & 0xFF;
    k ^= src[dataPos] & 0xFF;
    k &= 0xFF;
    
    dest[0][dataPos] = ((byte)k);
    
    dataPos++;
    k = (Work.X[7] >>> 16 ^ Work.X[2] & 0xFFFF) & 0xFF;
    k ^= src[dataPos] & 0xFF;
    k &= 0xFF;
    
    dest[0][dataPos] = ((byte)k);
    
    dataPos++;
    k = (Work.X[7] >>> 16 ^ Work.X[2] & 0xFFFF) >>> 8 & 0xFF;
    k ^= src[dataPos] & 0xFF;
    k &= 0xFF;
    
    dest[0][dataPos] = ((byte)k);
    
    dataPos++;
    k = (Work.X[5] & 0xFFFF ^ Work.X[2] >>> 16) & 0xFF;
    k ^= src[dataPos] & 0xFF;
    k &= 0xFF;
    
    dest[0][dataPos] = ((byte)k);
    
    dataPos++;
    k = (Work.X[5] & 0xFFFF ^ Work.X[2] >>> 16) >>> 8 & 0xFF;
    k ^= src[dataPos] & 0xFF;
    k &= 0xFF;
    
    dest[0][dataPos] = ((byte)k);
    
    dataPos++;
    k = (Work.X[1] >>> 16 ^ Work.X[4] & 0xFFFF) & 0xFF;
    k ^= src[dataPos] & 0xFF;
    k &= 0xFF;
    
    dest[0][dataPos] = ((byte)k);
    
    dataPos++;
    k = (Work.X[1] >>> 16 ^ Work.X[4] & 0xFFFF) >>> 8 & 0xFF;
    k ^= src[dataPos] & 0xFF;
    k &= 0xFF;
    
    dest[0][dataPos] = ((byte)k);
    
    dataPos++;
    k = (Work.X[7] & 0xFFFF ^ Work.X[4] >>> 16) & 0xFF;
    k ^= src[dataPos] & 0xFF;
    k &= 0xFF;
    
    dest[0][dataPos] = ((byte)k);
    
    dataPos++;
    k = (Work.X[7] & 0xFFFF ^ Work.X[4] >>> 16) >>> 8 & 0xFF;
    k ^= src[dataPos] & 0xFF;
    k &= 0xFF;
    
    dest[0][dataPos] = ((byte)k);
    
    dataPos++;
    k = (Work.X[3] >>> 16 ^ Work.X[6] & 0xFFFF) & 0xFF;
    k ^= src[dataPos] & 0xFF;
    k &= 0xFF;
    
    dest[0][dataPos] = ((byte)k);
    
    dataPos++;
    k = (Work.X[3] >>> 16 ^ Work.X[6] & 0xFFFF) >>> 8 & 0xFF;
    k ^= src[dataPos] & 0xFF;
    k &= 0xFF;
    
    dest[0][dataPos] = ((byte)k);
    
    dataPos++;
    k = (Work.X[1] & 0xFFFF ^ Work.X[6] >>> 16) & 0xFF;
    k ^= src[dataPos] & 0xFF;
    k &= 0xFF;
    
    dest[0][dataPos] = ((byte)k);
    
    dataPos++;
    k = (Work.X[1] & 0xFFFF ^ Work.X[6] >>> 16) >>> 8 & 0xFF;
    k ^= src[dataPos] & 0xFF;
    k &= 0xFF;
    
    dest[0][dataPos] = ((byte)k);
  }
  
  /**
   * Source and destination must be equal in length and a multiple of 16; an empty array gives zero
   * blocks and changes nothing. Block _i advances the cipher once and then writes bytes _i*16 to
   * _i*16+15. For example, 48 bytes give 3 blocks at offsets 0, 16 and 32.
   */
  public final static void rabbit_Cipher(Rabbit_Context Context, byte[] source, byte[][] dest)
  {
    CipherVars clocal = new CipherVars();
    try {
      // Exceptions thrown here are caught below and passed through rethrow, so callers receive the
      // checked Exception without it being declared.
      if ((source != null ? source.length : 0) != (dest[0] != null ? dest[0].length : 0)) throw new Exception("Source and Destination data vectors must have the same size!");
      if ((dest[0] != null ? dest[0].length : 0) % 16 != 0) { throw new Exception("Destination data vector must have length based on 16!");
      }
      int blocks = (dest[0] != null ? dest[0].length : 0) >>> 4;
      if (blocks >= 1)
      {
        int _i = -1;
        do
        {
          _i++;
          
          _Rabbit_CounterSystem(Context.Rabbit);
          _Rabbit_NextState(Context.Rabbit);
          
          byte[][] sbArr = new byte[1][];system.fpc_initialize_array_dynarr(sbArr, 0);sbArr[0] = dest[0];extract(clocal, Context.Rabbit, source, sbArr, _i << 4);dest[0] = sbArr[0];sbArr = null;
        } while (blocks > _i + 1);
      }
      return;
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }
  

  /**
   * XORs 32-bit words built from the first eight IV bytes into all eight counters, taking the
   * bytes little-endian. Counters i and i+4 receive the same word.
   */
  public final static void keyIvInit(IvVars vars, Rabbit_Instance Rabbit, byte[] iV)
  {
    Rabbit.C[0] = (Rabbit.C[0] ^ ((iV[1] & 0xFF) << 8 | iV[0] & 0xFF | (iV[2] & 0xFF) << 16 | (iV[3] & 0xFF) << 24));
    Rabbit.C[1] = (Rabbit.C[1] ^ ((iV[3] & 0xFF) << 8 | iV[2] & 0xFF | (iV[6] & 0xFF) << 16 | (iV[7] & 0xFF) << 24));
    Rabbit.C[2] = (Rabbit.C[2] ^ ((iV[5] & 0xFF) << 8 | iV[4] & 0xFF | (iV[6] & 0xFF) << 16 | (iV[7] & 0xFF) << 24));
    Rabbit.C[3] = (Rabbit.C[3] ^ ((iV[1] & 0xFF) << 8 | iV[0] & 0xFF | (iV[4] & 0xFF) << 16 | (iV[5] & 0xFF) << 24));
    Rabbit.C[4] = (Rabbit.C[4] ^ ((iV[1] & 0xFF) << 8 | iV[0] & 0xFF | (iV[2] & 0xFF) << 16 | (iV[3] & 0xFF) << 24));
    Rabbit.C[5] = (Rabbit.C[5] ^ ((iV[3] & 0xFF) << 8 | iV[2] & 0xFF | (iV[6] & 0xFF) << 16 | (iV[7] & 0xFF) << 24));
    Rabbit.C[6] = (Rabbit.C[6] ^ ((iV[5] & 0xFF) << 8 | iV[4] & 0xFF | (iV[6] & 0xFF) << 16 | (iV[7] & 0xFF) << 24));
    Rabbit.C[7] = (Rabbit.C[7] ^ ((iV[1] & 0xFF) << 8 | iV[0] & 0xFF | (iV[4] & 0xFF) << 16 | (iV[5] & 0xFF) << 24));
  }
  

  public final static void rabbit_IVInit(Rabbit_Context Context, byte[] iV)
  {
    IvVars clocal = new IvVars();
    try {
      // Only the length is checked here, and only iV[0..7] are read by keyIvInit.
      if ((iV == null) || (iV.length != 16)) { throw new Exception("IV-Key must be 16-bytes!");
      }
      int _i = 255;
      
      do
      {
        _i = _i + 1 & 255;
        
        // The state is copied from the master, so every IV starts from the same keyed state.
        Context.Rabbit.X[_i] = Context.Rabbit_Master.X[_i];
        Context.Rabbit.C[_i] = Context.Rabbit_Master.C[_i];
      } while (_i < 7);
      
      Context.Rabbit.Carry = ((byte)(Context.Rabbit_Master.Carry & 0xFF));
      keyIvInit(clocal, Context.Rabbit, iV);
      _i = -1;
      do
      {
        _i = _i + 1 & 255;
        _Rabbit_CounterSystem(Context.Rabbit);
        _Rabbit_NextState(Context.Rabbit);
      } while (_i < 3);
      return; } catch (Throwable t) { 
      throw rethrow(t);
    }
  }
  
  /**
   * Builds each X and C word from two 16-bit key values, using different rotations of K for even
   * and odd indices. For i=0, X[0] = K[1]<<16 | K[0] and C[0] = K[4]<<16 | K[5]. For i=1, X[1] =
   * K[6]<<16 | K[5] and C[1] = K[1]<<16 | K[2].
   */
  public final static void keyInit(KeyVars vars, Rabbit_Instance Rabbit)
  {
    int _i = 255;
    do
    {
      _i = _i + 1 & 255;
      if (_i % 2 != 1)
      {
        Rabbit.X[_i] = (Rabbit.K[((_i + 1) % 8)] << 16 | Rabbit.K[_i]);
        Rabbit.C[_i] = (Rabbit.K[((_i + 4) % 8)] << 16 | Rabbit.K[((_i + 5) % 8)]);
      }
      else
      {
        Rabbit.X[_i] = (Rabbit.K[((_i + 5) % 8)] << 16 | Rabbit.K[((_i + 4) % 8)]);
        Rabbit.C[_i] = (Rabbit.K[((_i + 1) % 8)] | Rabbit.K[_i] << 16);
      }
    } while (_i < 7);
  }
  
  public final static void rabbit_Init(Rabbit_Context Context, byte[] key_)
  {
    KeyVars clocal = new KeyVars();try
    {
      if ((key_ == null) || (key_.length != 16)) { throw new Exception("Key must be 16-bytes!");
      }
      int _i = 255;
      do
      {
        _i = _i + 1 & 255;
        // Each K entry is a little-endian 16-bit pair: key bytes 0x34, 0x12 give K[0] = 0x1234.
        Context.Rabbit.K[_i] = ((key_[(_i << 1) + 1] & 0xFF) << 8 | key_[(_i << 1)] & 0xFF);
      } while (_i < 7);
      Context.Rabbit.Carry = 0;
      keyInit(clocal, Context.Rabbit);
      _i = -1;
      do
      {
        _i = _i + 1 & 255;
        _Rabbit_CounterSystem(Context.Rabbit);
        _Rabbit_NextState(Context.Rabbit);
      } while (_i < 3);
      
      _i = 255;
      
      do
      {
        _i = _i + 1 & 255;
        // After the four rounds, each counter is XORed with the state word four positions ahead.
        Context.Rabbit.C[_i] = (Context.Rabbit.C[_i] ^ Context.Rabbit.X[((_i + 4) % 8)]);
      } while (_i < 7);
      
      _i = 255;
      do
      {
        _i = _i + 1 & 255;
        
        // The master copy is what rabbit_IVInit restores for each new IV.
        Context.Rabbit_Master.X[_i] = Context.Rabbit.X[_i];
        Context.Rabbit_Master.C[_i] = Context.Rabbit.C[_i];
      } while (_i < 7);
      
      Context.Rabbit_Master.Carry = ((byte)(Context.Rabbit.Carry & 0xFF));
      return; } catch (Throwable t) { 
      throw rethrow(t);
    }
  }
  
  /**
   * A count of 0 returns value unchanged, because Java masks a shift of 32 to 0.
   */
  public final static int rotateLeft(NextStateVars vars, int value, byte count)
  {
    int count_ = count & 0xFF;
    return value << count_ | value >>> 32 - count_;
  }
  
  // Rethrows any throwable unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
