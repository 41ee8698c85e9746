/*
 * Runs the base class's 8-byte block cipher (int_Encrypt/int_Decrypt) in one of four chaining
 * modes selected by fMode, and computes a chained MAC. reset() must run before any block or MAC
 * call: it sizes fGamma to 8 bytes, loads fWork_IV from the IV and, in OFB mode, derives the
 * fN3/fN4 counters. encryptBuf/decryptBuf call reset, then encrypt_Block/decrypt_Block, which give
 * convert_Data a convertor bound by name to ecb_Block, ofb_Block, cfb_Block or cbc_Block. Those
 * methods share fWork_IV and fGamma as running chain state. MAC input flows from mac_Block to
 * mac_Block_proc, and mac_Finalize pads the tail and trims the result to a bit length.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElGOST extends TElGOSTBase
{
  protected byte[] fGamma;
  protected byte[] fIV;
  protected int fN3;
  protected int fN4;
  protected byte[] fWork_IV;
  protected int fMode;
  protected byte[] fMAC;
  
  static
  {
      fpc_init_typed_consts_helper();
  }
  
  /**
   * Reports an 8-byte block, which matches the fixed index range 0..7 used by every per-block loop
   * below.
   */
  protected static int getBlockSize__fpcvirtualclassmethod__(Class<? extends TElGOSTBase> self)
  {
    return 8;
  }
  
  /**
   * Does not return 8 directly; it asks the base class's getBlockSize with the same class
   * argument.
   */
  protected static int getBlockSize(Class<? extends TElGOSTBase> self)
  {
    int result = 0;
    result = TElGOSTBase.getBlockSize(self);
    return result;
  }
  
  /**
   * Static size queries return constants and read no instance state, so they can be called before
   * a key is set.
   */
  public static int blockSize(Class<? extends TElGOST> self)
  {
    int result = 0;
    result = 8;
    return result;
  }
  
  public static int keySize(Class<? extends TElGOST> self)
  {
    int result = 0;
    result = 32;
    return result;
  }
  
  /**
   * Returns the fIV field itself, not fWork_IV, so it keeps showing the starting IV while blocks
   * advance the working copy.
   */
  public final byte[] getIV()
  {
    byte[] result = null;
    result = this.fIV;
    return result;
  }
  
  @Override
  public byte[] getKey()
  {
    byte[] result = null;
    result = super.getKey();
    return result;
  }
  
  public int getMode()
  {
    int result = 0;
    result = this.fMode;
    return result;
  }
  
  @Override
  public void setKey(byte[] value)
  {
    super.setKey(value);
  }
  
  public void setMode(int value)
  {
    this.fMode = value;
  }
  
  /**
   * After the base state, a TElGOST source also gives its mode, counters and all four chain
   * arrays, so the copy continues a stream from the same point instead of from the IV.
   */
  @Override
  public void clone(TElGOSTBase source)
  {
    super.clone(source);
    if (source instanceof TElGOST)
    {
      this.fMode = ((TElGOST)source).fMode;
      this.fIV = SBBufferUtils.cloneArray(((TElGOST)source).fIV);
      this.fWork_IV = SBBufferUtils.cloneArray(((TElGOST)source).fWork_IV);
      this.fGamma = SBBufferUtils.cloneArray(((TElGOST)source).fGamma);
      this.fMAC = SBBufferUtils.cloneArray(((TElGOST)source).fMAC);
      this.fN3 = ((TElGOST)source).fN3;
      this.fN4 = ((TElGOST)source).fN4;
    }
  }
  
  /**
   * The new IV only takes effect at the next reset(), because the block methods read fWork_IV,
   * which reset reloads from getIV().
   */
  public final void setIV(byte[] value)
  {
    byte[][] ivRef = new byte[1][];
    system.fpc_initialize_array_dynarr(ivRef, 0);
    ivRef[0] = fIV;
    TElGOSTBase.copy_BA(getClass(), value, ivRef, 8);
    fIV = ivRef[0];
  }
  
  /**
   * Each array goes through a one-element holder so that releaseArrays can replace it, and the
   * holder contents are written back before the base class is destroyed.
   */
  @Override
  public void Destroy()
  {
    byte[][] ivRef = new byte[1][];
    system.fpc_initialize_array_dynarr(ivRef, 0);
    ivRef[0] = fIV;
    byte[][] workIvRef = new byte[1][];
    system.fpc_initialize_array_dynarr(workIvRef, 0);
    workIvRef[0] = fWork_IV;
    byte[][] gammaRef = new byte[1][];
    system.fpc_initialize_array_dynarr(gammaRef, 0);
    gammaRef[0] = fGamma;
    byte[][] macRef = new byte[1][];
    system.fpc_initialize_array_dynarr(macRef, 0);
    macRef[0] = fMAC;
    SBUtils.releaseArrays(ivRef, workIvRef, gammaRef, macRef);
    fIV = ivRef[0];
    fWork_IV = workIvRef[0];
    fGamma = gammaRef[0];
    fMAC = macRef[0];
    super.Destroy();
  }
  
  @Override
  public void reset()
  {
    super.reset();
    byte[][] gammaRef = new byte[1][];
    system.fpc_initialize_array_dynarr(gammaRef, 0);
    gammaRef[0] = fGamma;
    // fGamma must hold 8 bytes before any block call, because cfb, ofb and cbc write into it by
    // index.
    TElGOSTBase.setLength_BA(getClass(), gammaRef, 8);
    fGamma = gammaRef[0];
    byte[][] workIvRef = new byte[1][];
    system.fpc_initialize_array_dynarr(workIvRef, 0);
    workIvRef[0] = fWork_IV;
    // In every mode fWork_IV starts as the IV. Only OFB then overwrites it below, and mode 0 needs
    // no further setup.
    TElGOSTBase.copy_BA(getClass(), getIV(), workIvRef, 8);
    fWork_IV = workIvRef[0];
    byte[][] ivBlockRef;
    switch (getMode())
    {
      case 0: 
        break;
      case 1: 
        // OFB: the counters start from the encrypted IV
        ivBlockRef = new byte[1][];
        system.fpc_initialize_array_dynarr(ivBlockRef, 0);
        ivBlockRef[0] = fWork_IV;
        int_Encrypt(fIV, 0, ivBlockRef, 0);
        fWork_IV = ivBlockRef[0];
        // fN3 comes from bytes 0..3 and fN4 from bytes 4..7 of the encrypted IV, and ofb_Block
        // advances both before each block.
        fN3 = TElGOSTBase.buf_to_UInt(getClass(), fWork_IV, 0);
        fN4 = TElGOSTBase.buf_to_UInt(getClass(), fWork_IV, 4);
    }
  }
  
  public static void fpc_init_typed_consts_helper() {}
  
  // mode 0 = ECB, 1 = OFB, 2 = CFB, 3 = CBC; any other mode gives an empty convertor
  protected final TElBlockConvert_proc get_Block_Convertor(int AMode)
  {
    try
    {
      // Result starts as an empty convertor, so a negative mode or one above 3 returns it
      // unchanged. Each known mode deep-copies into it a convertor bound by reflection to the
      // named method with parameters (byte[], int, byte[][], int, boolean).
      TElBlockConvert_proc Result = new TElBlockConvert_proc();
      new TElBlockConvert_proc().fpcDeepCopy(Result);
      int mode = AMode;
      if (mode >= 0)
      {
        if (mode != 0)
        {
          // modeLess1 == 1 selects mode 2 and modeLess2 == 1 selects mode 3; for example, mode 3
          // gives modeLess1 2 and modeLess2 1, so it reaches cbc_Block.
          int modeLess1 = mode - 1;
          if (mode != 1)
          {
            int modeLess2 = mode - 2;
            if (modeLess1 != 1)
            {
              if (modeLess2 == 1)
              {
                new TElBlockConvert_proc(this, "cbc_Block", new Class[] { Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Boolean.TYPE }).fpcDeepCopy(Result);
              }
            }
            else {
              new TElBlockConvert_proc(this, "cfb_Block", new Class[] { Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Boolean.TYPE }).fpcDeepCopy(Result);
            }
          }
          else {
            new TElBlockConvert_proc(this, "ofb_Block", new Class[] { Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Boolean.TYPE }).fpcDeepCopy(Result);
          }
        }
        else {
          new TElBlockConvert_proc(this, "ecb_Block", new Class[] { Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Boolean.TYPE }).fpcDeepCopy(Result);
        }
      }
      return Result;
    }
    catch (Throwable thrown)
    {
      // Class.forName and reflection can raise checked exceptions, which rethrow passes on without
      // declaring them.
      throw rethrow(thrown);
    }
  }
  
  /**
   * Only clears err and leaves buf as it is, so the finalize step adds no output for any mode.
   */
  public final void encrypt_Finalize(byte[][] buf, int[] err, int bufsize)
  {
    err[0] = 0;
    err[0] = 0;
  }
  
  public final void decrypt_Finalize(byte[][] buf, int[] err, int bufsize)
  {
    err[0] = 0;
    err[0] = 0;
  }
  
  public final void encrypt_Block(byte[] inbuf, int offset, int len, byte[][] outbuf, int[] err, int bufsize)
  {
    err[0] = 0;
    byte[][] outRef = new byte[1][];
    system.fpc_initialize_array_dynarr(outRef, 0);
    outRef[0] = outbuf[0];
    int[] errRef = new int[1];
    // The convertor is rebuilt from getMode() on every call, so a mode change takes effect on the
    // next call. However, the chain state for the new mode is loaded only by reset().
    convert_Data(inbuf, offset, len, outRef, errRef, bufsize, true, get_Block_Convertor(getMode()));
    outbuf[0] = outRef[0];
    err[0] = errRef[0];
  }
  
  public final void decrypt_Block(byte[] inbuf, int offset, int len, byte[][] outbuf, int[] err, int bufsize)
  {
    err[0] = 0;
    byte[][] outRef = new byte[1][];
    system.fpc_initialize_array_dynarr(outRef, 0);
    outRef[0] = outbuf[0];
    int[] errRef = new int[1];
    convert_Data(inbuf, offset, len, outRef, errRef, bufsize, false, get_Block_Convertor(getMode()));
    outbuf[0] = outRef[0];
    err[0] = errRef[0];
  }
  
  public final void encryptBuf(byte[] inbuf, int offset, int len, byte[][] outbuf, int[] err, int bufsize)
  {
    err[0] = 0;
    // Resetting first makes each whole-buffer call start again from the IV, independent of earlier
    // calls on this object.
    reset();
    byte[][] outRef = new byte[1][];
    system.fpc_initialize_array_dynarr(outRef, 0);
    outRef[0] = outbuf[0];
    int[] errRef = new int[1];
    encrypt_Block(inbuf, offset, len, outRef, errRef, bufsize);
    outbuf[0] = outRef[0];
    err[0] = errRef[0];
    byte[][] finalOutRef = new byte[1][];
    system.fpc_initialize_array_dynarr(finalOutRef, 0);
    finalOutRef[0] = outbuf[0];
    int[] finalErrRef = new int[1];
    encrypt_Finalize(finalOutRef, finalErrRef, bufsize);
    outbuf[0] = finalOutRef[0];
    // err ends as the finalize result, which overwrites the value the block step stored.
    err[0] = finalErrRef[0];
  }
  
  public final void encryptBuf(byte[] inbuf, byte[][] outbuf)
  {
    // A null input is treated as zero bytes. bufsize 0 is passed on to the block call, and the
    // error code is not returned to the caller.
    int count = inbuf != null ? inbuf.length : 0;
    byte[][] outRef = new byte[1][];
    system.fpc_initialize_array_dynarr(outRef, 0);
    outRef[0] = outbuf[0];
    int[] errRef = new int[1];
    encryptBuf(inbuf, 0, count, outRef, errRef, 0);
    outbuf[0] = outRef[0];
  }
  
  public final void decryptBuf(byte[] inbuf, int offset, int len, byte[][] outbuf, int[] err, int bufsize)
  {
    err[0] = 0;
    reset();
    byte[][] outRef = new byte[1][];
    system.fpc_initialize_array_dynarr(outRef, 0);
    outRef[0] = outbuf[0];
    int[] errRef = new int[1];
    decrypt_Block(inbuf, offset, len, outRef, errRef, bufsize);
    outbuf[0] = outRef[0];
    err[0] = errRef[0];
    byte[][] finalOutRef = new byte[1][];
    system.fpc_initialize_array_dynarr(finalOutRef, 0);
    finalOutRef[0] = outbuf[0];
    int[] finalErrRef = new int[1];
    decrypt_Finalize(finalOutRef, finalErrRef, bufsize);
    outbuf[0] = finalOutRef[0];
    err[0] = finalErrRef[0];
  }
  
  public final void decryptBuf(byte[] inbuf, byte[][] outbuf)
  {
    int count = inbuf != null ? inbuf.length : 0;
    byte[][] outRef = new byte[1][];
    system.fpc_initialize_array_dynarr(outRef, 0);
    outRef[0] = outbuf[0];
    int[] errRef = new int[1];
    decryptBuf(inbuf, 0, count, outRef, errRef, 0);
    outbuf[0] = outRef[0];
  }
  
  /**
   * Uses no chain state, so each 8-byte block is transformed on its own by int_Decrypt or
   * int_Encrypt.
   */
  protected final void ecb_Block(byte[] a, int offset, byte[][] b, int b_offset, boolean crypt)
  {
    if (!crypt)
    {
      byte[][] outRef = new byte[1][];
      system.fpc_initialize_array_dynarr(outRef, 0);
      outRef[0] = b[0];
      int_Decrypt(a, offset, outRef, b_offset);
      b[0] = outRef[0];
    }
    else
    {
      byte[][] outRef = new byte[1][];
      system.fpc_initialize_array_dynarr(outRef, 0);
      outRef[0] = b[0];
      int_Encrypt(a, offset, outRef, b_offset);
      b[0] = outRef[0];
    }
  }
  
  /**
   * Both directions encrypt the feedback register fWork_IV into fGamma. The register always ends
   * up holding the ciphertext byte: the input when decrypting, the output when encrypting.
   */
  protected final void cfb_Block(byte[] a, int offset, byte[][] b, int b_offset, boolean crypt)
  {
    int i = -1;
    byte[][] gammaRef = new byte[1][];
    system.fpc_initialize_array_dynarr(gammaRef, 0);
    gammaRef[0] = fGamma;
    int_Encrypt(fWork_IV, 0, gammaRef, 0);
    fGamma = gammaRef[0];
    do
    {
      i++;
      if (!crypt) {
        // The register takes the ciphertext byte before the XOR, and the XOR then reads that same
        // byte back to produce the plaintext.
        fWork_IV[i] = ((byte)(a[(offset + i)] & 0xFF));
        b[0][(b_offset + i)] = ((byte)((fWork_IV[i] & 0xFF ^ fGamma[i] & 0xFF) & 0xFF));
      } else {
        fWork_IV[i] = ((byte)((fGamma[i] & 0xFF ^ a[(offset + i)] & 0xFF) & 0xFF));
        b[0][(b_offset + i)] = fWork_IV[i];
      }
    } while (i < 7);
  }
  
  protected final void ofb_Block(byte[] a, int offset, byte[][] b, int b_offset, boolean crypt)
  {
    // advance both counters; an unsigned wrap-around adds one more
    int oldN3 = fN3;
    int newN3;
    fN3 = (newN3 = oldN3 + 16843012);
    int oldN4 = fN4;
    int newN4;
    fN4 = (newN4 = oldN4 + 16843009);
    // Flipping the top bit makes the signed compare act as an unsigned one, and the right side is
    // the addend with its top bit flipped. The test is true exactly when the sum wrapped past
    // 2^32; for example, oldN4 = 0xFFFFFFFF wraps to 16843008, which is below 16843009, so fN4
    // becomes oldN4 + 16843010 = 16843009.
    if ((newN3 ^ 0x80000000) < (-2130640636)) {
      fN3 = oldN3 + 16843013;
    }
    if ((newN4 ^ 0x80000000) < (-2130640639)) {
      fN4 = oldN4 + 16843010;
    }
    byte[][] lowRef = new byte[1][];
    system.fpc_initialize_array_dynarr(lowRef, 0);
    lowRef[0] = fWork_IV;
    // The counters go back into fWork_IV and are encrypted into the keystream. crypt is ignored
    // because XOR with fGamma is its own inverse.
    TElGOSTBase.uInt_To_Buf(getClass(), fN3, lowRef, 0);
    fWork_IV = lowRef[0];
    byte[][] highRef = new byte[1][];
    system.fpc_initialize_array_dynarr(highRef, 0);
    highRef[0] = fWork_IV;
    TElGOSTBase.uInt_To_Buf(getClass(), fN4, highRef, 4);
    fWork_IV = highRef[0];
    byte[][] gammaRef = new byte[1][];
    system.fpc_initialize_array_dynarr(gammaRef, 0);
    gammaRef[0] = fGamma;
    int_Encrypt(fWork_IV, 0, gammaRef, 0);
    fGamma = gammaRef[0];
    int i = -1;
    do
    {
      i++;
      b[0][(b_offset + i)] = ((byte)(a[(offset + i)] & 0xFF ^ fGamma[i] & 0xFF & 0xFF));
    } while (i < 7);
  }
  
  protected final void cbc_Block(byte[] a, int offset, byte[][] b, int b_offset, boolean crypt)
  {
    int i = -1;
    byte[][] blockRef;
    if (!crypt)
    {
      blockRef = new byte[1][];
      system.fpc_initialize_array_dynarr(blockRef, 0);
      blockRef[0] = fGamma;
      // The decrypted block lands in fGamma and is XORed below with the previous ciphertext still
      // held in fWork_IV.
      int_Decrypt(a, offset, blockRef, 0);
      fGamma = blockRef[0];
      for (;;)
      {
        i++;
        // The output byte must be computed before fWork_IV[i] is replaced by this block's
        // ciphertext; reversing the two lines would XOR with the wrong chain value.
        b[0][(b_offset + i)] = ((byte)((fWork_IV[i] & 0xFF ^ fGamma[i] & 0xFF) & 0xFF));
        fWork_IV[i] = ((byte)(a[(offset + i)] & 0xFF));
        if (i == 7) {
          break;
        }
      }
    }
    else
    {
      int j = -1;
      do
      {
        j++;
        // fGamma receives plaintext XOR chain, and encrypting it into fWork_IV makes the result
        // both the output and the next block's chain value.
        fGamma[j] = ((byte)((a[(offset + j)] & 0xFF ^ fWork_IV[j] & 0xFF) & 0xFF));
      } while (j < 7);
      blockRef = new byte[1][];
      system.fpc_initialize_array_dynarr(blockRef, 0);
      blockRef[0] = fWork_IV;
      int_Encrypt(fGamma, 0, blockRef, 0);
      fWork_IV = blockRef[0];
      do
      {
        i++;
        b[0][(b_offset + i)] = ((byte)(fWork_IV[i] & 0xFF));
      } while (i < 7);
    }
  }
  
  /**
   * Runs one half-round: the other half plus key word i goes through the owner's f, and the result
   * is XORed into N1. setN2 mirrors it for N2.
   */
  public static final void setN1(SBGOST2814789NestedVars9 v, int i)
  {
    v.N1 = (v.owner.f(v.N2 + v.owner.fKey[i]) ^ v.N1);
  }
  
  public static final void setN2(SBGOST2814789NestedVars9 v, int i)
  {
    v.N2 = (v.owner.f(v.N1 + v.owner.fKey[i]) ^ v.N2);
  }
  
  protected final void mac_Block_proc(byte[] buf, int offset)
  {
    // Relies on fWork_IV holding 8 bytes from reset(). Each block is XORed into it, so the MAC
    // chains across every block.
    SBGOST2814789NestedVars9 v = new SBGOST2814789NestedVars9();
    v.outerN1 = 0;
    v.outerN2 = 0;
    v.owner = this;
    int i = -1;
    do
    {
      i++;
      v.owner.fWork_IV[i] = ((byte)(v.owner.fWork_IV[i] & 0xFF ^ buf[(offset + i)] & 0xFF & 0xFF));
    } while (i < 7);
    // Bytes 0..3 load N1 and bytes 4..7 load N2, and the round sequence alternates them starting
    // with N2 and key word 0.
    v.N1 = TElGOSTBase.buf_to_UInt(v.owner.getClass(), v.owner.fWork_IV, 0);
    v.N2 = TElGOSTBase.buf_to_UInt(v.owner.getClass(), v.owner.fWork_IV, 4);
    // 16 rounds: two passes over the eight key words
    setN2(v, 0);
    setN1(v, 1);
    setN2(v, 2);
    setN1(v, 3);
    setN2(v, 4);
    setN1(v, 5);
    setN2(v, 6);
    setN1(v, 7);
    setN2(v, 0);
    setN1(v, 1);
    setN2(v, 2);
    setN1(v, 3);
    setN2(v, 4);
    setN1(v, 5);
    setN2(v, 6);
    setN1(v, 7);
    // Writing N1 and N2 back into fWork_IV carries the chain to the next block, and mac_Finalize
    // reads the MAC from there.
    byte[][] lowRef = new byte[1][];
    system.fpc_initialize_array_dynarr(lowRef, 0);
    lowRef[0] = v.owner.fWork_IV;
    TElGOSTBase.uInt_To_Buf(v.owner.getClass(), v.N1, lowRef, 0);
    v.owner.fWork_IV = lowRef[0];
    byte[][] highRef = new byte[1][];
    system.fpc_initialize_array_dynarr(highRef, 0);
    highRef[0] = v.owner.fWork_IV;
    TElGOSTBase.uInt_To_Buf(v.owner.getClass(), v.N2, highRef, 4);
    v.owner.fWork_IV = highRef[0];
  }
  
  public final void mac_Block(byte[] buf, int offset, int len)
  {
    try
    {
      // process_Data receives mac_Block_proc bound by reflection with parameters (byte[], int).
      process_Data(buf, offset, len, new TElBlockProcess_proc(this, "mac_Block_proc", new Class[] { Class.forName("[B"), Integer.TYPE }));
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }
  
  public final void mac_Finalize(int mac_length, byte[][] mac)
  {
    mac[0] = null;
    // When a partial block is left, the loop starts at fTailLen - 1 and increments first, so
    // fTailLen 5 zeroes fTail[5..7]. Those padding bytes are then fed through mac_Block.
    if (fTailLen > 0)
    {
      if (fTailLen <= 7)
      {
        int i = fTailLen - 1;
        do
        {
          i++;
          fTail[i] = 0;
        } while (i < 7);
      }
      mac_Block(fTail, fTailLen, 8 - fTailLen);
    }
    // mac_length is in bits. 20 gives 3 bytes, the last keeping 4 bits; 64 or more is capped at the
    // full 8 bytes with no bit masking.
    int len = mac_length >>> 3;
    int bits = 0;
    if (len < 8)
    {
      bits = mac_length & 7;
      if (bits > 0)
      {
        len++;
      }
    }
    else
    {
      bits = 0;
      len = 8;
    }
    byte[][] macRef = new byte[1][];
    system.fpc_initialize_array_dynarr(macRef, 0);
    macRef[0] = mac[0];
    TElGOSTBase.setLength_BA(getClass(), macRef, len);
    mac[0] = macRef[0];
    // Copies fWork_IV bytes 0..j. Only mac_length 0 gives len 0 and j = -1, so the copy and the
    // mask are both skipped.
    int j = len - 1;
    if (j >= 0)
    {
      int i = -1;
      do
      {
        i++;
        mac[0][i] = ((byte)(fWork_IV[i] & 0xFF));
      } while (j > i);
    }
    if (bits > 0)
    {
      // Keeps the top bits bits of the last byte; with 20 bits, bits is 4 and shr is 4, so 0xAB
      // becomes 0xA0.
      int shr = 8 - bits;
      mac[0][j] = ((byte)((mac[0][j] & 0xFF) >>> shr << shr & 0xFF));
    }
  }
  
  public TElGOST() {}
  
  /**
   * Starts in mode 0 (ECB) with fMAC sized to 8 bytes. reset() is still needed before any block
   * call, because fGamma and fWork_IV are set only there.
   */
  public TElGOST(byte[][] key)
  {
    super(key);
    fMode = 0;
    byte[][] macRef = new byte[1][];
    system.fpc_initialize_array_dynarr(macRef, 0);
    macRef[0] = fMAC;
    TElGOSTBase.setLength_BA(getClass(), macRef, 8);
    fMAC = macRef[0];
  }
  
  /**
   * Casting to the generic T lets a checked exception escape without a throws clause. The
   * RuntimeException return type lets callers write throw rethrow(...) so that the compiler sees
   * the method end.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
