/*
 * Defines a base for public-key operations (encrypt, decrypt, sign, verify, each also in a
 * detached form) whose primitive steps all throw here and must be overridden. Each public
 * operation follows the same path: it checks a support flag, checks that the key material is
 * present and of the right kind, clears the output state, then calls an Init, Update and Final
 * primitive in that order, with Final in a finally block. Primitives hand results back through
 * writeToOutput, which appends to the in-memory FOutput or writes to FOutputStream, depending on
 * FOutputIsStream. Class-level queries and factories are reached through small reflective call
 * wrappers bound to the Class object passed as thiz.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBuiltInPublicKeyCrypto extends TObject
{
  /**
   * Provider reference held for the lifetime of the object and dropped in Destroy.
   */
  protected TElCustomCryptoProvider FCryptoProvider;
  /**
   * Key used by every operation; encrypt and the verify methods require getIsPublic, while decrypt
   * and the sign methods require getIsSecret.
   */
  protected TElCustomCryptoKey FKeyMaterial;
  /**
   * Flag for subclasses to read; this class only stores and returns it.
   */
  protected boolean FInputIsHash;
  /**
   * Starts as hcupAuto and is changed only through setHardwareCryptoUsePolicy.
   */
  protected TSBHardwareCryptoUsePolicy FHardwareCryptoUsePolicy = TSBHardwareCryptoUsePolicy.hcupAuto;
  
  /**
   * Accumulates bytes from writeToOutput in buffer mode; the byte-array operations copy it to the
   * caller once Final has run.
   */
  protected byte[] FOutput;
  /**
   * Target of writeToOutput when FOutputIsStream is true; set only by the stream-based operations,
   * after prepareForOperation.
   */
  protected TElStream FOutputStream;
  /**
   * Chooses where writeToOutput sends bytes; prepareForOperation resets it to false, and each
   * stream operation sets it to true.
   */
  protected boolean FOutputIsStream;
  /**
   * Cleared by prepareForOperation and reset; nothing in this class sets it.
   */
  protected boolean FFinished;
  
  /**
   * Looks up getDescription__fpcvirtualclassmethod__ by name on the class passed as thiz and
   * invokes it; the name and the Class[] parameter list have to match that method's signature
   * exactly for the lookup to resolve.
   */
  protected static String getDescription(Class<? extends TElBuiltInPublicKeyCrypto> thiz)
  {
    DescriptionCall call = new DescriptionCall();
    new DescriptionCall(thiz, "getDescription__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(call);
    return call.invoke();
  }

  /**
   * Default description returned when the bound class provides nothing else.
   */
  protected static String getDescription__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> thiz)
  {
    return "Base class for public key encryption. Do not instantiate.";
  }

  /**
   * Dispatches by name to the int overload of isAlgorithmSupported__fpcvirtualclassmethod__ on
   * thiz; the {Class, int} parameter list is what separates it from the byte[] overload.
   */
  protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInPublicKeyCrypto> thiz, int algorithm)
  {
    IntBooleanCall call = new IntBooleanCall();
    new IntBooleanCall(thiz, "isAlgorithmSupported__fpcvirtualclassmethod__", new Class[]{Class.class, int.class}).fpcDeepCopy(call);
    return call.invoke(algorithm);
  }

  /**
   * Same dispatch as the int form, but the {Class, byte[]} parameter list selects the OID
   * overload.
   */
  protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInPublicKeyCrypto> thiz, byte[] oid) throws ClassNotFoundException
  {
    BytesBooleanCall call = new BytesBooleanCall();
    new BytesBooleanCall(thiz, "isAlgorithmSupported__fpcvirtualclassmethod__", new Class[]{Class.class, byte[].class}).fpcDeepCopy(call);
    return call.invoke(oid);
  }

  /**
   * Base answer for numeric algorithm identifiers: none are supported.
   */
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> thiz, int algorithm)
  {
    return false;
  }

  /**
   * Base answer for OIDs: none are supported.
   */
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> thiz, byte[] oid)
  {
    return false;
  }

  /**
   * Dispatches by name to getName__fpcvirtualclassmethod__ on thiz and returns its string.
   */
  protected static String getName(Class<? extends TElBuiltInPublicKeyCrypto> thiz)
  {
    NameCall call = new NameCall();
    new NameCall(thiz, "getName__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(call);
    return call.invoke();
  }

  protected static String getName__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> thiz)
  {
    return "Empty";
  }

  /**
   * The algorithm argument is not stored here; every field keeps its declared default.
   */
  public TElBuiltInPublicKeyCrypto(byte[] algorithmOID)
  {
    super();
  }

  public TElBuiltInPublicKeyCrypto(int algorithm)
  {
    super();
  }

  public TElBuiltInPublicKeyCrypto()
  {
    super();
  }


  /**
   * Releases the output buffer through a one-element holder, so releaseArray can replace the
   * reference, and writes the result back into FOutput. It then drops the key, the output stream
   * and the provider before the inherited cleanup runs.
   */
  @Override
  public void Destroy()
  {
    byte[][] tmp = {FOutput};
    SBUtils.releaseArray(tmp);
    FOutput = tmp[0];
    FKeyMaterial = null;
    FOutputStream = null;
    FCryptoProvider = null;
    super.Destroy();
  }


  /**
   * Base answer is an error, not false, so each of the public operations fails with 88067 at its
   * first check unless a subclass overrides this.
   */
  public boolean getSupportsEncryption()
  {
    throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

  }

  /**
   * Checked first by sign, signDetached, verify and verifyDetached; throws here.
   */
  public boolean getSupportsSigning()
  {
    throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

  }

  /**
   * detached is true when called from signDetached and false from sign.
   */
  public void signInit(boolean detached)
  {
    throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

  }

  public void signUpdate(byte[] data, int dataOffset, int dataLen)
  {
    throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

  }

  /**
   * Receives the caller's output holder, offset and length holder directly, unlike encryptFinal
   * and decryptFinal, which take no arguments.
   */
  public void signFinal(final byte[][] signature, int signatureOffset, final int[] signatureLength)
  {
    throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

  }

  public void encryptInit()
  {
    throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

  }

  public void encryptUpdate(byte[] data, int offset, int datalen)
  {
    throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

  }

  public void encryptFinal()
  {
    throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

  }

  public void decryptInit()
  {
    throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

  }

  public void decryptUpdate(byte[] data, int offset, int datalen)
  {
    throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

  }

  public void decryptFinal()
  {
    throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

  }

  /**
   * In the attached path the signature arguments are null, 0 and 0; the detached paths pass the
   * signature bytes here before any data arrives.
   */
  public void verifyInit(boolean isDetached, byte[] optionalSignature, int optionalSignatureOffset, int optionalSignatureLength)
  {
    throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

  }

  public void verifyUpdate(byte[] data, int offset, int datalen)
  {
    throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

  }

  /**
   * Its int result is what verify and verifyDetached return to their callers.
   */
  public int verifyFinal()
  {
    throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

  }

  /**
   * The byte-array operations use this value to size the caller's buffer, and the stream
   * operations call it after resolving the input length; the base version throws.
   */
  public long estimateOutputSize(byte[] data, long offset, long dataLen, TSBBuiltInPublicKeyOperation operationKind)
  {
    throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

  }

  /**
   * Passes an empty array at offset 0 with the given length, so an override has to work from
   * dataLen alone on this path.
   */
  public long estimateOutputSize(long dataLen, TSBBuiltInPublicKeyOperation operationKind)
  {
    return estimateOutputSize(new byte[0],0,dataLen,operationKind);
  } 

  public TSBHardwareCryptoUsePolicy getHardwareCryptoUsePolicy()
  {
    TSBHardwareCryptoUsePolicy result = TSBHardwareCryptoUsePolicy.hcupAuto;
    {
      result = FHardwareCryptoUsePolicy;
    }

    return result;
  }

  public boolean getInputIsHash()
  {
    return FInputIsHash;
  }

  public TElCustomCryptoKey getKeyMaterial()
  {
    return FKeyMaterial;
  }

  /**
   * Empties FOutput and goes back to buffer mode; without it, writeToOutput would append to the
   * bytes left over from the previous operation.
   */
  protected void prepareForOperation()
  {
    FOutput = new byte[0];
    FOutputStream = null;
    FOutputIsStream = false;
    FFinished = false;
    
  }

  /**
   * Leaves the same state as prepareForOperation.
   */
  protected void reset()
  {
    FOutput = new byte[0];
    FOutputStream = null;
    FOutputIsStream = false;
    FFinished = false;
    
  }

  public void setHardwareCryptoUsePolicy(TSBHardwareCryptoUsePolicy value)
  {
    FHardwareCryptoUsePolicy = value;
    
  }

  public void setInputIsHash(boolean value)
  {
    FInputIsHash = value;
    
  }

  public void setKeyMaterial(TElCustomCryptoKey value)
  {
    FKeyMaterial = value;
    
  }

  /**
   * Every output byte from a primitive passes through here, so the mode flag decides between the
   * buffer and the stream.
   */
  protected void writeToOutput(byte[] data, int offset, int datalen)
  {
    if (!FOutputIsStream)
    {
      // A null buffer is treated as length 0, so the first write starts at index 0.
      int oldLength = (FOutput != null) ? FOutput.length : 0;
      // Grows the buffer by datalen and then copies the new bytes in at the old end; with 10 bytes
      // held and datalen 5, the array becomes 15 long and bytes 10 to 14 are filled.
      FOutput =  (byte[])system.fpc_setlength_dynarr_generic(FOutput, new byte[oldLength+datalen], false, true);
      SBBufferUtils.sbMove(data, offset, FOutput, oldLength, datalen);
    }
    else
    {
      // In stream mode nothing is kept in FOutput, so the length checks in the byte-array methods
      // never apply.
      SBStreams.streamWrite(FOutputStream, data, offset, datalen);
    }
    
  }

  /**
   * Two-call sizing protocol: pass outDataLen[0] = 0 to receive the needed size without
   * encrypting; a nonzero value below the estimate throws; a value at or above it does the work
   * and returns the real length in outDataLen[0].
   */
  public final void encrypt(byte[] data, int offset, int datalen, final byte[][] outData, int outOffset, final int[] outDataLen)
  {
    if (!getSupportsEncryption())
      throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

    // check if we've got a key for that
    if (FKeyMaterial == null || !FKeyMaterial.getIsPublic())
      throw new EElBuiltInCryptoProviderError(88098, "Public key not found");

    // Must come before the estimate and the primitives so that FOutput is empty and the buffer
    // mode is selected.
    prepareForOperation();
    // The long estimate is narrowed to int, so a value beyond the int range would wrap.
    int outputSize = (int)estimateOutputSize(data, offset, datalen, TSBBuiltInPublicKeyOperation.pkoEncrypt);
    // With an estimate of 256, outDataLen[0] = 0 sets it to 256 and returns, 100 throws 88080, and
    // 256 or more proceeds.
    if (outDataLen[0] < outputSize)
    {
      if (outDataLen[0] != 0)
        throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");

      outDataLen[0] = outputSize;
    }
    else
    {
      // Init, Update and Final run in that order; Final is in finally so it runs even when Update
      // throws, though an exception from Final then replaces the one from Update.
      encryptInit();
      try
      {
        encryptUpdate(data, offset, datalen);
      }
      finally
      {
        encryptFinal();
      }
      // By now Final has run, so FOutput holds the whole result of the operation.
      int outLen = (FOutput != null) ? FOutput.length : 0;
      // The estimate has already been checked against the buffer, so this only fails when the
      // primitives produce more bytes than outDataLen[0].
      if (outLen > outDataLen[0])
        throw new EElBuiltInCryptoProviderError(88080, "Primitive operation failed");

      outDataLen[0] = outLen;
      // The copy starts at outOffset, so outData[0] must have room for outOffset + outLen bytes.
      SBBufferUtils.sbMove(FOutput, 0, outData[0], outOffset, outLen);
    }
    
  } 

  /**
   * Uses the same sizing protocol as encrypt, but requires a secret key and the pkoDecrypt
   * estimate.
   */
  public final void decrypt(byte[] data, int offset, int datalen, final byte[][] outData, int outOffset, final int[] outDataLen)
  {
    // Decryption is gated by the same getSupportsEncryption flag as encryption.
    if (!getSupportsEncryption())
      throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

    // check if we've got a key for that
    if (FKeyMaterial == null || !FKeyMaterial.getIsSecret())
      throw new EElBuiltInCryptoProviderError(88098, "Secret key not found");

    prepareForOperation();
    int outputSize = (int)estimateOutputSize(data, offset, datalen, TSBBuiltInPublicKeyOperation.pkoDecrypt);
    if (outDataLen[0] < outputSize)
    {
      if (outDataLen[0] != 0)
        throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
        
      outDataLen[0] = outputSize;
    }
    else
    {
      decryptInit();
      try
      {
        decryptUpdate(data, offset, datalen); 
      }
      finally
      {
        decryptFinal();
      }
      int outLen = (FOutput != null) ? FOutput.length : 0;
      if (outLen > outDataLen[0])
        throw new EElBuiltInCryptoProviderError(88080, "Primitive operation failed");

      outDataLen[0] = outLen;
      SBBufferUtils.sbMove(FOutput, 0, outData[0], outOffset, outLen);
    }
    
  } 

  /**
   * Uses the same sizing protocol, but signFinal writes into outData and outDataLen itself, and no
   * copy from FOutput follows.
   */
  public final void sign(byte[] data, int offset, int datalen, final byte[][] outData, int outOffset, final int[] outDataLen)
  {
    if (!getSupportsSigning())
      throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

    // check if we've got a key for that
    if (FKeyMaterial == null || !FKeyMaterial.getIsSecret())
      throw new EElBuiltInCryptoProviderError(88098, "Secret key not found");

    prepareForOperation();
    int outputSize = (int)estimateOutputSize(data, offset, datalen, TSBBuiltInPublicKeyOperation.pkoSign);
    if (outDataLen[0] < outputSize)
    {
      if (outDataLen[0] != 0)
        throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");

      outDataLen[0] = outputSize;
    }
    else
    {
      // false selects the attached mode for signInit.
      signInit(false);
      try
      {
        signUpdate(data, offset, datalen);
      }
      finally
      {
        signFinal(outData, outOffset, outDataLen);
      }
      // Compares whatever FOutput holds with the length left in outDataLen[0] after signFinal.
      int outLen = (FOutput != null) ? FOutput.length : 0;
      if (outLen > outDataLen[0])
        throw new EElBuiltInCryptoProviderError(88080, "Primitive operation failed");

    }

  }

  /**
   * Same flow as sign, but uses the pkoSignDetached estimate and calls signInit(true).
   */
  public final void signDetached(byte[] data, int offset, int datalen, final byte[][] outData, int outOffset, final int[] outDataLen)
  {
    if (!getSupportsSigning())
      throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

    // check if we've got a key for that
    if (FKeyMaterial == null || !FKeyMaterial.getIsSecret())
      throw new EElBuiltInCryptoProviderError(88098, "Secret key not found");

    prepareForOperation();
    int outputSize = (int)estimateOutputSize(data, offset, datalen, TSBBuiltInPublicKeyOperation.pkoSignDetached);
    if (outDataLen[0] < outputSize)
    {
      if (outDataLen[0] != 0)
        throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");

      outDataLen[0] = outputSize;
    }
    else
    {
      signInit(true);
      try
      {
        signUpdate(data, offset, datalen);
      }
      finally
      {
        signFinal(outData, outOffset, outDataLen);
      }
      int outLen = (FOutput != null) ? FOutput.length : 0;
      if (outLen > outDataLen[0])
        throw new EElBuiltInCryptoProviderError(88080, "Primitive operation failed");

    }

  }

  /**
   * In the size-query case the result is 3 and nothing is verified; otherwise it is the value from
   * verifyFinal, and any output is copied out as in encrypt.
   */
  public final int verify(byte[] data, int offset, int datalen, final byte[][] outData, int outOffset, final int[] outDataLen)
  {
    int result = 0;
    if (!getSupportsSigning())
      throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

    // check if we've got a key for that
    if (FKeyMaterial == null || !FKeyMaterial.getIsPublic())
      throw new EElBuiltInCryptoProviderError(88098, "Public key not found");

    prepareForOperation();
    int outputSize = (int)estimateOutputSize(data, offset, datalen, TSBBuiltInPublicKeyOperation.pkoVerify);
    if (outDataLen[0] < outputSize)
    {
      if (outDataLen[0] != 0)
        throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");

      outDataLen[0] = outputSize;
      // Size-only return; the caller can tell it apart from a verifyFinal result only by the
      // outDataLen[0] it supplied.
      result = 3;
    }
    else
    {
      verifyInit(false, null, 0, 0);
      try
      {
        verifyUpdate(data, offset, datalen);
      }
      finally
      {
        // Assigned in finally, so the result comes from verifyFinal even when verifyUpdate threw
        // first, although that exception still propagates.
        result = verifyFinal();
      }
      int outLen = (FOutput != null) ? FOutput.length : 0;
      if (outLen > outDataLen[0])
        throw new EElBuiltInCryptoProviderError(88080, "Primitive operation failed");

      outDataLen[0] = outLen;
      SBBufferUtils.sbMove(FOutput, 0, outData[0], outOffset, outLen);
    }
    return result;
  }


  /**
   * Passes the signature bytes into verifyInit and the data through verifyUpdate; there is no
   * estimate, no output buffer and no call to prepareForOperation on this path.
   */
  public final int verifyDetached(byte[] data, int offset, int datalen, byte[] sig, int sigOffset, int sigLen)
  {
    int result = 0;
    if (!getSupportsSigning())
      throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

    // check if we've got a key for that
    if (FKeyMaterial == null || !FKeyMaterial.getIsPublic())
      throw new EElBuiltInCryptoProviderError(88098, "Public key not found");

    verifyInit(true, sig, sigOffset, sigLen);
    try
    {
      verifyUpdate(data, offset, datalen);
    }
    finally
    {
      result = verifyFinal();
    }
    return result;
  } 

  /**
   * Streams the input through the primitives in chunks of at most 4096 bytes, and the primitives
   * write their result straight to outStream.
   */
  public final void encrypt(TElStream inStream, TElStream outStream, int inSize)
  {
    byte[] buffer = new byte[4096];
    if (!getSupportsEncryption())
      throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

    // check if we've got a key for that
    if (FKeyMaterial == null || !FKeyMaterial.getIsPublic())
      throw new EElBuiltInCryptoProviderError(88098, "Public key not found");

    prepareForOperation();
    // An inSize of 0 means all the bytes remaining in inStream; an empty stream leaves it 0, and
    // the loop then never runs.
    if (inSize == 0)
      inSize = (int)SBStreams.streamBytesRemaining(inStream);
      
    // Run for its checks only; the returned size is not needed in stream mode.
    estimateOutputSize(null, 0, inSize, TSBBuiltInPublicKeyOperation.pkoEncrypt);

    // Set after prepareForOperation, which clears these two fields, and before encryptInit, so the
    // first output already goes to the stream.
    FOutputStream = outStream;
    FOutputIsStream = true;
    encryptInit();
    try
    {
      // For 10000 bytes the reads are 4096, 4096 and then 1808, after which inSize reaches 0.
      while (inSize > 0)
      {
        {
          byte[][] inout_buffer = {buffer};
          // The read asks for the smaller of the buffer length and the bytes still wanted, so it
          // never reads past inSize.
          int readBytes = SBStreams.streamReadAvailable(inStream, inout_buffer, 0, (int)SBUtils.min((long)(buffer != null ? buffer.length : 0), (long)inSize));
          buffer = inout_buffer[0];
          // A read of zero or fewer bytes ends the loop early, and Final still runs on what has
          // been fed so far.
          if (readBytes <= 0)
            break;
          encryptUpdate(buffer, 0, readBytes);
          // The loop ends when the requested count has been consumed or the stream has no more bytes.
          inSize -= readBytes;
        }
      }
    }
    finally
    {
      encryptFinal();
    }
    
  } 

  /**
   * Stream form of decrypt: requires a secret key and reads 4096-byte chunks until inSize bytes
   * are consumed or the stream runs dry.
   */
  public final void decrypt(TElStream inStream, TElStream outStream, int inSize)
  {
    byte[] buffer = new byte[4096];
    if (!getSupportsEncryption())
      throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

    if (FKeyMaterial == null || !FKeyMaterial.getIsSecret())
      throw new EElBuiltInCryptoProviderError(88098, "Secret key not found");

    prepareForOperation();
    // As in encrypt, 0 means the rest of inStream.
    if (inSize == 0)
      inSize = (int)SBStreams.streamBytesRemaining(inStream);
    estimateOutputSize(null, 0, inSize, TSBBuiltInPublicKeyOperation.pkoDecrypt);

    FOutputStream = outStream;
    FOutputIsStream = true;
    decryptInit();
    try
    {
      while (inSize > 0)
      {
        {
          byte[][] inout_buffer = {buffer};
          int readBytes = SBStreams.streamReadAvailable(inStream, inout_buffer, 0, (int)SBUtils.min((long)(buffer != null ? buffer.length : 0), (long)inSize));
          buffer = inout_buffer[0];
          if (readBytes <= 0)
            break;
          decryptUpdate(buffer, 0, readBytes);
          inSize -= readBytes;
        }
      }
    }
    finally
    {
      decryptFinal();
    }
    
  } 

  /**
   * Stream form of sign: plainTextLen bytes are fed to signUpdate in chunks, and the signature
   * goes to outStream.
   */
  public final void sign(TElStream inStream, TElStream outStream, int plainTextLen)
  {
    byte[] buffer = new byte[4096];
    if (!getSupportsSigning())
      throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

    if (FKeyMaterial == null || !FKeyMaterial.getIsSecret())
      throw new EElBuiltInCryptoProviderError(88098, "Secret key not found");

    prepareForOperation();
    // A length of 0 is replaced by the bytes remaining in inStream.
    if (plainTextLen == 0)
      plainTextLen = (int)SBStreams.streamBytesRemaining(inStream);
    estimateOutputSize(null, 0, plainTextLen, TSBBuiltInPublicKeyOperation.pkoSign);

    FOutputStream = outStream;
    FOutputIsStream = true;
    signInit(false);
    try
    {
      while (plainTextLen > 0)
      {
        {
          byte[][] inout_buffer = {buffer};
          int readBytes = SBStreams.streamReadAvailable(inStream, inout_buffer, 0, (int)SBUtils.min((long)(buffer != null ? buffer.length : 0), (long)plainTextLen));
          buffer = inout_buffer[0];
          if (readBytes <= 0)
            break;
          signUpdate(buffer, 0, readBytes);
          plainTextLen -= readBytes;
        }
      }
    }
    finally
    {
      // the signature goes to the output stream, so no buffer is needed here
      signFinal(new byte[][] {SBUtils.emptyArray()}, 0, new int[] {0});
    }
    
  } 

  /**
   * Same as the stream form of sign, but with signInit(true) and the pkoSignDetached estimate.
   */
  public final void signDetached(TElStream inStream, TElStream outStream, int plainTextLen)
  {
    byte[] buffer = new byte[4096];
    if (!getSupportsSigning())
      throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

    if (FKeyMaterial == null || !FKeyMaterial.getIsSecret())
      throw new EElBuiltInCryptoProviderError(88098, "Secret key not found");

    prepareForOperation();
    if (plainTextLen == 0)
      plainTextLen = (int)SBStreams.streamBytesRemaining(inStream);
    estimateOutputSize(null, 0, plainTextLen, TSBBuiltInPublicKeyOperation.pkoSignDetached);

    FOutputStream = outStream;
    FOutputIsStream = true;
    signInit(true);
    try
    {
      while (plainTextLen > 0)
      {
        {
          byte[][] inout_buffer = {buffer};
          int readBytes = SBStreams.streamReadAvailable(inStream, inout_buffer, 0, (int)SBUtils.min((long)(buffer != null ? buffer.length : 0), (long)plainTextLen));
          buffer = inout_buffer[0];
          if (readBytes <= 0)
            break;
          signUpdate(buffer, 0, readBytes);
          plainTextLen -= readBytes;
        }
      }
    }
    finally
    {
      // the signature goes to the output stream, so no buffer is needed here
      signFinal(new byte[][] {SBUtils.emptyArray()}, 0, new int[] {0});
    }
    
  } 

  /**
   * Feeds signatureLen bytes from inStream to verifyUpdate, with any output sent to outStream, and
   * returns the verifyFinal result.
   */
  public final int verify(TElStream inStream, TElStream outStream, int signatureLen)
  {
    int result = 0;

    byte[] buffer = new byte[4096];

    if (!getSupportsSigning())
      throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

    // check if we've got a key for that
    if (FKeyMaterial == null || !FKeyMaterial.getIsPublic())
      throw new EElBuiltInCryptoProviderError(88098, "Public key not found");

    prepareForOperation();
    // A length of 0 means the rest of inStream.
    if (signatureLen == 0)
      signatureLen = (int)SBStreams.streamBytesRemaining(inStream);
    estimateOutputSize(null, 0, signatureLen, TSBBuiltInPublicKeyOperation.pkoVerify);

    FOutputStream = outStream;
    FOutputIsStream = true;
    verifyInit(false, null, 0, 0);
    try
    {
      while (signatureLen > 0)
      {
        {
          byte[][] inout_buffer = {buffer};
          int readBytes = SBStreams.streamReadAvailable(inStream, inout_buffer, 0, (int)SBUtils.min((long)(buffer != null ? buffer.length : 0), (long)signatureLen));
          buffer = inout_buffer[0];
          if (readBytes <= 0)
            break;
          verifyUpdate(buffer, 0, readBytes);
          signatureLen -= readBytes;
        }
      }
    }
    finally
    {
      result = verifyFinal();
    }
    return result;
  }

  /**
   * Reads the whole signature into memory first, because verifyInit needs it before any data is
   * fed, and then streams inputLen bytes of data through verifyUpdate.
   */
  public final int verifyDetached(TElStream inStream, TElStream sigStream, int inputLen, int sigLen)
  {
    int result = 0;

    byte[] buffer = new byte[4096];

    if (!getSupportsSigning())
      throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

    // check if we've got a key for that
    if (FKeyMaterial == null || !FKeyMaterial.getIsPublic())
      throw new EElBuiltInCryptoProviderError(88098, "Public key not found");

    prepareForOperation();
    if (inputLen == 0)
      inputLen = (int)SBStreams.streamBytesRemaining(inStream);

    // Each length of 0 is resolved separately against its own stream.
    if (sigLen == 0)
      sigLen = (int)SBStreams.streamBytesRemaining(sigStream);

    // The signature array is exactly sigLen bytes and is passed to verifyInit from offset 0.
    byte[] sig = new byte[sigLen];
    byte[][] inout_sig = {sig};
    SBStreams.streamRead(sigStream, inout_sig, 0, sigLen);
    sig = inout_sig[0];

    verifyInit(true, sig, 0, sigLen);
    try
    {
      while (inputLen > 0)
      {
        {
          byte[][] inout_buffer = {buffer};
          int readBytes = SBStreams.streamReadAvailable(inStream, inout_buffer, 0, (int)SBUtils.min((long)(buffer != null ? buffer.length : 0), (long)inputLen));
          buffer = inout_buffer[0];
          if (readBytes <= 0)
            break;
          verifyUpdate(buffer, 0, readBytes);
          inputLen -= readBytes;
        }
      }
    }
    finally
    {
      result = verifyFinal();
    }
    return result;
  }

  /**
   * Returns a new key object owned by OwnerProvider for each keyKind listed; any other value gives
   * null, so callers must check the result before use.
   */
  public static TElCustomCryptoKey createKeyObject(Class<? extends TElBuiltInPublicKeyCrypto> thiz, TElCustomCryptoProvider OwnerProvider, int keyKind, int oid, byte[] param_1, byte[] param_2, TElCPParameters Parameters)
  {
    // map the public key algorithm identifier to its built-in key class
    switch( keyKind)
    {
      case 29697 : return new TElBuiltInRSACryptoKey(OwnerProvider);
      case 29698 : return new TElBuiltInDSACryptoKey(OwnerProvider);
      case 29699 : return new TElBuiltInElgamalCryptoKey(OwnerProvider);
      case 29703 : return new TElBuiltInDHCryptoKey(OwnerProvider);
      case 29701 : return new TElBuiltInECCryptoKey(OwnerProvider);
      case 29706 : return new TElBuiltInGOST34102001CryptoKey(OwnerProvider);
      case 29700 : return new TElBuiltInGOST341094CryptoKey(OwnerProvider);
      case 29707 : return new TElBuiltInEdDSACryptoKey(OwnerProvider);
      default: break;
    }
    return null;
  }

  /**
   * Dispatches to the no-argument create__fpcvirtualclassmethod__ on thiz; in this class that
   * builds a base instance, whose operations all fail with 88067.
   */
  public static TElBuiltInPublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> thiz)
  {
    CreateCall call = new CreateCall();
    new CreateCall(thiz, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(call);
    return call.invoke();
  }

  /**
   * Selects the {Class, int} factory on thiz by name and passes the algorithm through.
   */
  public static TElBuiltInPublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> thiz, int algorithm)
  {
    IntCreateCall call = new IntCreateCall();
    new IntCreateCall(thiz, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class}).fpcDeepCopy(call);
    return call.invoke(algorithm);
  }

  /**
   * Selects the {Class, byte[]} factory on thiz by name and passes the OID through.
   */
  public static TElBuiltInPublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> thiz, byte[] algorithmOID) throws ClassNotFoundException
  {
    BytesCreateCall call = new BytesCreateCall();
    new BytesCreateCall(thiz, "create__fpcvirtualclassmethod__", new Class[]{Class.class, byte[].class}).fpcDeepCopy(call);
    return call.invoke(algorithmOID);
  }

  /**
   * Base factory: the algorithm goes to the constructor, which does not store it.
   */
  public static TElBuiltInPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> thiz, int algorithm)
  {
    return new TElBuiltInPublicKeyCrypto(algorithm);
  }

  public static TElBuiltInPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> thiz, byte[] algorithmOID) throws ClassNotFoundException
  {
    return new TElBuiltInPublicKeyCrypto(algorithmOID);
  }

  public static TElBuiltInPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> thiz)
  {
    return new TElBuiltInPublicKeyCrypto();
  }

  /**
   * Runs once, when the class loads; the helper body is empty.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }


    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Typed wrapper for a bound static method that takes no call-time arguments and returns a
     * String; the no-argument constructor makes an empty instance that fpcDeepCopy then fills.
     */
    private static final class DescriptionCall extends org.freepascal.rtl.FpcBaseProcVarType {

        public DescriptionCall() {
            super();
        }

        public DescriptionCall(java.lang.Object aobject, java.lang.String amethodname, java.lang.Class[] aparams) {
            super(aobject, amethodname, aparams);
        }

        public DescriptionCall(org.freepascal.rtl.TMethod h) {
            super(h);
        }

        /**
         * Passes an empty argument array and casts the result to String.
         */
        public final java.lang.String invoke() {
            return (java.lang.String) invokeObjectFunc(new java.lang.Object[] {});
        }
    }

    /**
     * Wrapper for the int overload of isAlgorithmSupported; the boxed Boolean result is unboxed to
     * a primitive.
     */
    private static final class IntBooleanCall extends org.freepascal.rtl.FpcBaseProcVarType {

        public IntBooleanCall() {
            super();
        }

        public IntBooleanCall(java.lang.Object aobject, java.lang.String amethodname, java.lang.Class[] aparams) {
            super(aobject, amethodname, aparams);
        }

        public IntBooleanCall(org.freepascal.rtl.TMethod h) {
            super(h);
        }

        /**
         * The int is boxed into the argument array before the call.
         */
        public final boolean invoke(int Algorithm) {
            return ((java.lang.Boolean) invokeObjectFunc(new java.lang.Object[] { Algorithm })).booleanValue();
        }
    }

    /**
     * Wrapper for the byte[] factory; the OID array is passed as the single argument.
     */
    private static final class BytesCreateCall extends org.freepascal.rtl.FpcBaseProcVarType {

        public BytesCreateCall() {
            super();
        }

        public BytesCreateCall(java.lang.Object aobject, java.lang.String amethodname, java.lang.Class[] aparams) {
            super(aobject, amethodname, aparams);
        }

        public BytesCreateCall(org.freepascal.rtl.TMethod h) {
            super(h);
        }

        public final obnorix.Base.TElBuiltInPublicKeyCrypto invoke(byte[] AlgorithmOID) {
            return (obnorix.Base.TElBuiltInPublicKeyCrypto) invokeObjectFunc(new java.lang.Object[] { AlgorithmOID });
        }
    }

    /**
     * Wrapper for the byte[] overload of isAlgorithmSupported, returning an unboxed boolean.
     */
    private static final class BytesBooleanCall extends org.freepascal.rtl.FpcBaseProcVarType {

        public BytesBooleanCall() {
            super();
        }

        public BytesBooleanCall(java.lang.Object aobject, java.lang.String amethodname, java.lang.Class[] aparams) {
            super(aobject, amethodname, aparams);
        }

        public BytesBooleanCall(org.freepascal.rtl.TMethod h) {
            super(h);
        }

        public final boolean invoke(byte[] AlgorithmOID) {
            return ((java.lang.Boolean) invokeObjectFunc(new java.lang.Object[] { AlgorithmOID })).booleanValue();
        }
    }

    /**
     * Wrapper for the int factory; the result is cast to this class.
     */
    private static final class IntCreateCall extends org.freepascal.rtl.FpcBaseProcVarType {

        public IntCreateCall() {
            super();
        }

        public IntCreateCall(java.lang.Object aobject, java.lang.String amethodname, java.lang.Class[] aparams) {
            super(aobject, amethodname, aparams);
        }

        public IntCreateCall(org.freepascal.rtl.TMethod h) {
            super(h);
        }

        public final obnorix.Base.TElBuiltInPublicKeyCrypto invoke(int Algorithm) {
            return (obnorix.Base.TElBuiltInPublicKeyCrypto) invokeObjectFunc(new java.lang.Object[] { Algorithm });
        }
    }

    /**
     * Wrapper for the no-argument factory.
     */
    private static final class CreateCall extends org.freepascal.rtl.FpcBaseProcVarType {

        public CreateCall() {
            super();
        }

        public CreateCall(java.lang.Object aobject, java.lang.String amethodname, java.lang.Class[] aparams) {
            super(aobject, amethodname, aparams);
        }

        public CreateCall(org.freepascal.rtl.TMethod h) {
            super(h);
        }

        public final obnorix.Base.TElBuiltInPublicKeyCrypto invoke() {
            return (obnorix.Base.TElBuiltInPublicKeyCrypto) invokeObjectFunc(new java.lang.Object[] {});
        }
    }

    /**
     * Wrapper used by getName; it has the same shape as DescriptionCall but is bound to a
     * different method name.
     */
    private static final class NameCall extends org.freepascal.rtl.FpcBaseProcVarType {

        public NameCall() {
            super();
        }

        public NameCall(java.lang.Object aobject, java.lang.String amethodname, java.lang.Class[] aparams) {
            super(aobject, amethodname, aparams);
        }

        public NameCall(org.freepascal.rtl.TMethod h) {
            super(h);
        }

        public final java.lang.String invoke() {
            return (java.lang.String) invokeObjectFunc(new java.lang.Object[] {});
        }
    }
}
