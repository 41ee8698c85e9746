package obnorix.Base;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Extends TElCustomCrypto, whose Destroy is called as the last step of this class's Destroy.
 */
public class TElPublicKeyCrypto extends TElCustomCrypto {

  /**
   * Set to true only by onThreadTerminate, after the worker's results have been copied; the end*
   * methods and cancelAsyncOperation poll it every 50 ms, and each begin* method resets it to
   * false before starting a worker.
   */
  protected boolean FAsyncOperationFinished;

  /**
   * Copied from the worker's getSuccess() when it terminates; when false, the end* methods clear
   * FBusy and throw EElPublicKeyCryptoAsyncError.
   */
  protected boolean FAsyncOperationSucceeded;

  /**
   * Worker's error message, copied when it terminates; a null or empty value makes the end*
   * methods throw the generic "Async operation failed" text instead.
   */
  protected String FAsyncOperationError = "";

  /**
   * Operation recorded by the last begin* call; each end* method compares it with its own
   * operation and throws "Incorrect function call" on a mismatch, so a beginSign must be ended
   * with endSign.
   */
  protected TSBPublicKeyOperation FAsyncOperation;

  /**
   * setHashAlgorithm stores the value here even when a context exists, and also pushes it into
   * that context as an OID.
   */
  protected int FHashAlg; // for sign/verify, used if no context is assigned

  /**
   * Completion callback, invoked from onThreadTerminate with the success flag when its method code
   * is assigned; initialize overwrites it with an empty event, and the getter and setter exchange
   * deep copies rather than the stored instance.
   */
  protected TSBAsyncOperationFinishedEvent FOnAsyncOperationFinished = 
    new TSBAsyncOperationFinishedEvent();

  /**
   * Also set to true by the stream begin* variants and to false by the buffer ones; the end*
   * methods use it to reject ending a stream operation through the buffer overload and the
   * reverse.
   */
  protected boolean FOutputIsStream; // for internal operations only; outputs data to
                               // stream if set

  protected OutputStream FOutputStream; // for internal operations only; the output
                              // stream is assigned here

  protected byte[] FOutput; // for internal operations only; if
                                // FOutputIsStream is false, the result is put
                                // here

  protected boolean FInputIsHash; // when set, input is always interpreted as hash value
                            // (only applicable to sign/verify)

  protected TSBBase64Context FInB64Ctx = new TSBBase64Context(); // used for on-the-fly Base64 decoding
                              // of the input
  protected TSBBase64Context FOutB64Ctx = new TSBBase64Context();// used for on-the-fly Base64 encoding
                              // of the output

  protected TSBPublicKeyCryptoEncoding FInputEncoding; // input data encoding. If is set to something other 
                              // than pkeBinary, input data is Base64-decoded
                              // before any operation
  protected TSBPublicKeyCryptoEncoding FOutputEncoding; // output data encoding. If is set to Base64,
                              // output data is Base64-encoded before it is
                              // appended to the output
  protected TElCustomCryptoContext FContext;

  /**
   * Preferred provider: getSuitableCryptoProvider returns it whenever it supports the requested
   * operation, before consulting the key material or any manager.
   */
  protected TElCustomCryptoProvider FCryptoProvider;

  /**
   * Optional manager; when present it must allow the key material's provider before that provider
   * is used, and it supplies the fallback provider; when null, the default manager supplies the
   * fallback.
   */
  protected TElCustomCryptoProviderManager FCryptoProviderManager;

  /**
   * Worker created by each begin* call with free-on-terminate set; onThreadTerminate reads its
   * results and then sets this field to null, and cancelAsyncOperation terminates it only when it
   * is non-null.
   */
  protected TElThread FWorkingThread;

  /**
   * Key used by the operations: the encrypt and verify paths require getPublicKey(), the decrypt
   * and sign paths require getSecretKey(). Its provider is also a candidate in
   * getSuitableCryptoProvider.
   */
  protected TElPublicKeyMaterial FKeyMaterial;

  /**
   * Verification outcome copied from the worker in onThreadTerminate and returned by the verify
   * end* methods; the synchronous verify paths return their outcome directly instead.
   */
  protected TSBPublicKeyVerificationResult FVerificationResult;

  /**
   * Decoded input of the current operation. Buffer paths fill it through decodeInput;
   * detached-verify paths first hold the decoded signature here for verifyInit and then replace it
   * with the message; the streaming loops reuse it as scratch space for each decoded chunk.
   */
  protected byte[] FInputSpool;

  /**
   * Set by every begin* call and cleared by a completed or failed end* call or by
   * cancelAsyncOperation. While set, synchronous operations and begin* calls throw "Async
   * operation pending" and the property setters silently keep their old values.
   */
  protected boolean FBusy;

  static {
    // Runs once when the class is loaded; the helper it calls is empty here.
    fpc_init_typed_consts_helper();
  }

  /**
   * Constructors that take only a provider go through initialize(cryptoProvider); those that also
   * take a manager go through initialize(cryptoProviderManager, cryptoProvider).
   */
  public TElPublicKeyCrypto(byte[] data, TElCustomCryptoProvider cryptoProvider) {
    initialize(cryptoProvider);
  }

  /**
   * With no provider, getSuitableCryptoProvider falls back to the key material's provider or to
   * the default manager.
   */
  public TElPublicKeyCrypto() {
    initialize(null);
  }

  public TElPublicKeyCrypto(int flags, TElCustomCryptoProvider cryptoProvider) {
    initialize(cryptoProvider);
  }

  public TElPublicKeyCrypto(TElCustomCryptoProvider cryptoProvider) {
    initialize(cryptoProvider);
  }

  public TElPublicKeyCrypto(byte[] data, TElCustomCryptoProviderManager cryptoProviderManager, 
    TElCustomCryptoProvider cryptoProvider) {
    initialize(cryptoProviderManager, cryptoProvider);
  }

  public TElPublicKeyCrypto(int flags, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
    initialize(cryptoProviderManager, cryptoProvider);
  }

  public TElPublicKeyCrypto(TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
    initialize(cryptoProviderManager, cryptoProvider);
  }

  protected void initialize(byte[] data, TElCustomCryptoProvider cryptoProvider) {
    initialize(cryptoProvider); 
  }

  protected void initialize(int flags, TElCustomCryptoProvider cryptoProvider) {
    initialize(cryptoProvider); 
  }

  /**
   * Puts the object into an idle state: binary input and output, no key, not busy, no pending
   * async result or error, and the given provider. The manager field is not assigned here, so
   * after construction it keeps its default null.
   */
  protected void initialize(TElCustomCryptoProvider cryptoProvider) {
    FKeyMaterial = null;
    FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
    FOutputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
    FBusy = false;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    // Copies a fresh empty event into the field, dropping any handler assigned before. fpcDeepCopy
    // copies from the receiver into its argument, and getOnAsyncOperationFinished relies on the
    // same direction.
    new TSBAsyncOperationFinishedEvent().fpcDeepCopy(FOnAsyncOperationFinished);
    FWorkingThread = null;
    FAsyncOperationError = "";
    FCryptoProvider = cryptoProvider;
  }

  protected void initialize(byte[] data, TElCustomCryptoProviderManager cryptoProviderManager, 
    TElCustomCryptoProvider cryptoProvider) {
    initialize(cryptoProviderManager, cryptoProvider);
  }

  protected void initialize(int flags, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
    initialize(cryptoProviderManager, cryptoProvider);
  }

  /**
   * Same reset as initialize(cryptoProvider), plus storing the manager that
   * getSuitableCryptoProvider consults.
   */
  protected void initialize(TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
    FKeyMaterial = null;
    FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
    FOutputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
    FBusy = false;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    new TSBAsyncOperationFinishedEvent().fpcDeepCopy(FOnAsyncOperationFinished);
    FWorkingThread = null;
    FAsyncOperationError = "";
    FCryptoProvider = cryptoProvider;
    FCryptoProviderManager = cryptoProviderManager;
  }

  /**
   * Releases the provider context and hands the output and spool arrays to SBUtils.releaseArrays,
   * then drops every reference before the inherited Destroy runs.
   */
  @Override
  public void Destroy() {
    if (FContext != null && FContext.getCryptoProvider() != null) {
      // The context is passed in a one-element array so the provider can replace the reference,
      // and the possibly changed value is read back into FContext.
      TElCustomCryptoContext[] x = new TElCustomCryptoContext[] {FContext};
      FContext.getCryptoProvider().releaseCryptoContext(x);
      FContext = x[0];
    }

    // Same by-reference pattern for both arrays, so any replacement that releaseArrays makes is
    // stored back into the fields.
    byte[][] output ={ FOutput };
    byte[][] inputSpool = {FInputSpool};
    SBUtils.releaseArrays(output, inputSpool);
    FOutput = output[0];
    FInputSpool = inputSpool[0];
    FKeyMaterial = null;
    FOutputStream = null;
 
    FCryptoProvider = null;
    FCryptoProviderManager = null;
    FContext = null;
    FWorkingThread = null;
    super.Destroy();
  }

  // maps the operation to the operation code used by crypto providers
  public static final int convertOpType(NestedVars246 v, TSBPublicKeyOperation sbPKO) {
    // Works on the enum ordinal: ordinals 0 to 5 map to codes 1 to 6, ordinal 6 maps to 9, and any
    // other ordinal falls through to 0. For example, ordinal 3 yields 4.
    switch(sbPKO.fpcOrdinal()) {
      case 0:
        return 1;
      case 1:
        return 2;
      case 2:
        return 3;
      case 3:
        return 4;
      case 4:
        return 5;
      case 5:
        return 6;
      case 6:
        return 9;
    }
    return 0;
  }

  /**
   * Chooses the provider in a fixed priority. First comes FCryptoProvider if it supports the
   * operation. Next is the key material's provider if it supports the operation and, when a
   * manager is set, is allowed by it. Otherwise the manager's choice is used, or the default
   * manager's choice when no manager is set. For example, with no own provider, no manager, and a
   * key provider that rejects the operation, the default manager decides.
   */
  protected TElCustomCryptoProvider getSuitableCryptoProvider(TSBPublicKeyOperation sbpko, int operationFlags,
    TElCPParameters cpParams) {
    NestedVars246 v = new NestedVars246();

    TElCustomCryptoProvider result;
    int opType;
    TElCustomCryptoKey cryptoKey;

    // The support queries take the provider operation code rather than the enum, so the operation
    // is translated first.
    opType = convertOpType(v, sbpko);
    // Null when no key material is set; the same key object goes into every support query below.
    cryptoKey = (FKeyMaterial == null) ? null : FKeyMaterial.FCryptoKey;
    if (FCryptoProvider == null
      || !FCryptoProvider.isOperationSupported(opType, operationFlags, 0, cryptoKey, cpParams)) {
      if (FCryptoProviderManager == null) {
        if (FKeyMaterial != null && FKeyMaterial.FProvider != null 
          && FKeyMaterial.FProvider.isOperationSupported(opType, operationFlags, 0, cryptoKey, cpParams)) {
          result = FKeyMaterial.FProvider;
        }
        else {
          result = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider(opType, operationFlags, 0, cryptoKey, cpParams);
        }
      }
      else {
        // With a manager, the key's provider must also pass isProviderAllowed; if it does not, the
        // manager's own choice is used even when the key's provider supports the operation.
        if (FKeyMaterial != null && FKeyMaterial.FProvider != null 
          && FCryptoProviderManager.isProviderAllowed(FKeyMaterial.FProvider)
          && FKeyMaterial.FProvider.isOperationSupported(opType, operationFlags, 0, cryptoKey, cpParams)) {
          result = FKeyMaterial.FProvider;
        }
        else {
          result = FCryptoProviderManager.getSuitableProvider(opType, operationFlags, 0, cryptoKey, cpParams);
        }
      }
    }
    else {
      result = FCryptoProvider;
    }
    return result;
  }

  /**
   * Hook with no behaviour in this class.
   */
  protected void saveContextProps() {

  }

  /**
   * Adds the input-is-hash flag to the provider parameters, as a buffer built from FInputIsHash;
   * setInputIsHash writes the same property into a context that already exists.
   */
  protected void adjustContextProps(TElCPParameters cpParams) {
    cpParams.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH),
        SBCryptoProvUtils.getBufferFromBool(FInputIsHash), (byte) 0);
  }

  /**
   * Throws instead of returning false, so on this class every encryption or decryption entry point
   * fails here with "Unsupported operation" before any key check.
   */
  public boolean getSupportsEncryption() {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  /**
   * Same as getSupportsEncryption for the signing and verification entry points.
   */
  public boolean getSupportsSigning() {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  /**
   * Loads input[inOffs, inOffs + inSize) into FInputSpool. Any encoding with a nonzero ordinal is
   * treated as Base64: the decoder is reset, sized by a probing pass, run, then finalized, and a
   * failure in either decoding or finalization throws "Invalid Base64 encoding". Binary input is
   * moved into a fresh array of exactly inSize bytes.
   */
  protected final void decodeInput(final byte[] input, int inOffs, int inSize) {
    if (FInputEncoding.fpcOrdinal() != 0) {
      // Resetting the context first means each call decodes its input as one complete Base64 text,
      // with no state left from an earlier decode.
      SBEncoding.b64InitializeDecoding(FInB64Ctx);
      byte[][] buff = {FInputSpool};
      int[] neededSize = {0};
      // the first pass with zero size obtains the required buffer size
      SBEncoding.b64Decode(FInB64Ctx, input, inOffs, inSize, buff, 0, neededSize);
      // Resizes the spool to the size reported by the probe before the real pass.
      FInputSpool = (byte[]) system.fpc_setlength_dynarr_generic(buff[0], new byte[neededSize[0]], false, true);
      buff = new byte[][] {FInputSpool};
      // Starts at the spool capacity and receives the number of bytes actually decoded, which is
      // the offset where finalization then appends.
      int[] bytesWritten = {neededSize[0]};
      boolean decoded = SBEncoding.b64Decode(FInB64Ctx, input, inOffs, inSize, buff, 0, bytesWritten);
      FInputSpool = buff[0];
      if (!decoded) {
        throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
      }
      buff = new byte[][] {FInputSpool};
      // Probes with zero room. A positive tailSize means the decoder still holds bytes, so the
      // spool is grown to bytesWritten + tailSize and finalization runs again to write them; for
      // example, 30 decoded bytes and a 2-byte tail give a 32-byte spool.
      int[] tailSize = {0};
      boolean finalized = SBEncoding.b64FinalizeDecoding(FInB64Ctx, buff, bytesWritten[0], tailSize);
      FInputSpool = buff[0];
      if (tailSize[0] > 0) {
        FInputSpool = (byte[]) system.fpc_setlength_dynarr_generic(FInputSpool,
            new byte[bytesWritten[0] + tailSize[0]], false, true);
        buff = new byte[][] {FInputSpool};
        finalized = SBEncoding.b64FinalizeDecoding(FInB64Ctx, buff, bytesWritten[0], tailSize);
        FInputSpool = buff[0];
      }
      // The result checked here is from the last finalization call, which is the probe itself when
      // there was no tail.
      if (!finalized) {
        throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
      }
    } else {
      // A fresh array replaces the spool, so inSize 0 leaves an empty spool rather than stale
      // data.
      FInputSpool = new byte[inSize];
      SBBufferUtils.sbMove(input, inOffs, FInputSpool, 0, inSize);
    }
  }

  /**
   * Operation hooks for subclasses. Every base version throws "Unsupported operation". The drivers
   * call Init once, Update one or more times, and Final even when Update throws. writeToOutput is
   * the method here that appends to FOutput or FOutputStream.
   */
  protected void signInit(boolean detached) {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  protected void signUpdate(byte[] data, int inOffs, int inSize){
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  protected void signFinal() {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  protected void encryptInit() {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  protected void encryptUpdate(byte[] data, int inOffs, int inSize) {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  protected void encryptFinal() {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  protected void decryptInit() {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  protected void decryptUpdate(byte[] data, int inOffs, int inSize) {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  protected void decryptFinal() {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  /**
   * detached is true with the decoded signature in sig/sigOffs/sigSize for detached verification,
   * and false with null, 0, 0 otherwise.
   */
  protected void verifyInit(boolean detached, byte[] sig, int sigOffs, int sigSize) {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  protected void verifyUpdate(byte[] data, int offs, int dataSize) {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  /**
   * The synchronous drivers return its value as the verification outcome; they call it from
   * finally or catch blocks as well, so it can run after a failed update.
   */
  protected TSBPublicKeyVerificationResult verifyFinal() {
    final TSBPublicKeyVerificationResult pkvrSuccess = TSBPublicKeyVerificationResult.pkvrSuccess;
    final TSBPublicKeyVerificationResult pkvrFailure = TSBPublicKeyVerificationResult.pkvrFailure;
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  /**
   * Called before an operation with the decoded input size, or with null data and the requested
   * size on stream and stream-begin paths. Only the synchronous buffer calls use the returned
   * value, to size the caller's buffer; elsewhere it is discarded, so only an exception thrown by
   * an override has an effect there.
   */
  protected int estimateOutputSize(byte[] sourceData, int offs, int dataSize, TSBPublicKeyOperation pko){
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  /**
   * Appends one chunk of operation output. With Base64 output (ordinal 1), the chunk is first
   * encoded through FOutB64Ctx, whose state carries over between calls and is flushed by
   * b64FinalizeEncoding in the drivers. The result goes to FOutput when FOutputIsStream is false,
   * and straight to FOutputStream otherwise.
   */
  protected void writeToOutput(byte[] outBuf, int off, int outSize) {
    byte[] b64BufOut = new byte[0];
    int oldOutSize;

    if (FOutputEncoding.fpcOrdinal() == 1) {
      byte[][] b64Buf = {b64BufOut};
      int[] len = {0};
      // Probing pass with no room: len receives the encoded size of this chunk.
      SBEncoding.b64Encode(FOutB64Ctx, outBuf, off, outSize, b64Buf, 0, len);
      b64BufOut = (byte[]) system.fpc_setlength_dynarr_generic(b64Buf[0], new byte[len[0]], false, true);
      b64Buf = new byte[][] {b64BufOut};
      SBEncoding.b64Encode(FOutB64Ctx, outBuf, off, outSize, b64Buf, 0, len);
      b64BufOut = b64Buf[0];
      // From here on, the encoded bytes replace the original chunk, starting at offset 0.
      outSize = len[0];
      outBuf = b64BufOut;
      off = 0;
    }

    if (!FOutputIsStream) {
      // Grows FOutput by outSize and places the chunk at the old end; for example, 10 stored bytes
      // and a 4-byte chunk give a 14-byte array with the chunk at index 10.
      oldOutSize = (FOutput != null) ? FOutput.length : 0;
      FOutput = (byte[]) system.fpc_setlength_dynarr_generic(FOutput, new byte[oldOutSize + outSize], false, true);
      SBBufferUtils.sbMove(outBuf, off, FOutput, oldOutSize, outSize);
    } else {
      SBStreams.streamWrite(FOutputStream, outBuf, off, outSize);
    }

    if (FOutputEncoding.fpcOrdinal() == 1) {
      // The temporary encoded buffer is handed to releaseArray once it has been written.
      SBUtils.releaseArray(new byte[][] {b64BufOut });
    }
  }

  /**
   * Returns to buffer output with an empty FOutput, and releases the provider context through the
   * same by-reference pattern as Destroy.
   */
  protected void reset() {
    FOutput = new byte[0];
    FOutputStream = null;
    FOutputIsStream = false;
    if (FContext != null && FContext.getCryptoProvider() != null) {
      TElCustomCryptoContext[] x = new TElCustomCryptoContext[] {FContext};
      FContext.getCryptoProvider().releaseCryptoContext(x);
      FContext = x[0];
    }
  }

  /**
   * Runs a whole encryption over FInputSpool. FOutput is emptied and, for Base64 output, the
   * encoder is reset with no end-of-line markers before encryptInit. encryptFinal sits in a
   * finally block, so it runs even when encryptUpdate throws.
   */
  protected final void internalEncrypt() {
    FOutput = new byte[0];

    if (FOutputEncoding.fpcOrdinal() == 1) {
      SBEncoding.b64InitializeEncoding(FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
    }

    encryptInit();
    try {
      encryptUpdate(FInputSpool, 0, (FInputSpool == null) ? 0 : FInputSpool.length);
    } finally {
      encryptFinal();
    }

    // Flushes the encoder: a probe gets the tail size, FOutput grows to oldOutSize + tail, and the
    // tail is written after the existing output. In stream mode, earlier chunks already went to
    // the stream through writeToOutput, so FOutput holds only the tail, which is written out and
    // then cleared.
    if (FOutputEncoding.fpcOrdinal() == 1) {
      int oldOutSize = (FOutput == null) ? 0 : FOutput.length;
      byte[][] buff = {FOutput};
      int[] finalSize = {0};
      SBEncoding.b64FinalizeEncoding(FOutB64Ctx, buff, oldOutSize, finalSize);
      FOutput = (byte[]) system.fpc_setlength_dynarr_generic(buff[0], new byte[oldOutSize + finalSize[0]], false, true);
      buff = new byte[][] {FOutput};
      SBEncoding.b64FinalizeEncoding(FOutB64Ctx, buff, oldOutSize, finalSize);
      FOutput = buff[0];

      if (FOutputIsStream) {
        SBStreams.streamWrite(FOutputStream, FOutput, 0, (FOutput == null) ? 0 : FOutput.length);
        FOutput = new byte[0];
      }
    }
  }

  /**
   * Synchronous buffer encryption returning the number of bytes placed in outdata. When outSize is
   * 0 and below the estimate, nothing runs and the estimate is returned, so callers can query the
   * size first; a nonzero outSize below the estimate throws "Output buffer is too small". With an
   * estimate of 0, outSize 0 still runs the operation.
   */
  public final int encrypt(byte[] indata, int inOffs, int inSize, byte[] outdata, int outOffs,
    int outSize) {
    if (FBusy) {
      throw new EElPublicKeyCryptoError("Async operation pending");
    }
    if (!getSupportsEncryption()) {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    if ((FKeyMaterial == null) || (!FKeyMaterial.getPublicKey())) {
      throw new EElPublicKeyCryptoError("Public key not found");
    }

    // With the key already checked for null, this adds the integrity check when
    // SBPublicKeyCrypto.G_CheckKeyIntegrityBeforeUse is set.
    optionallyCheckKeyMaterialValidity();

    // The estimate is taken on the decoded input, so for Base64 input it sees the binary length.
    decodeInput(indata, inOffs, inSize);
    int estOutSize = estimateOutputSize(FInputSpool, 0, (FInputSpool == null) ? 0 : FInputSpool.length, 
        TSBPublicKeyOperation.pkoEncrypt);

    FOutput = new byte[0];
    if (FOutputEncoding.fpcOrdinal() == 1) {
      // Base64 output needs 4 bytes per started group of 3, so an estimate of 100 becomes ((100 +
      // 2) / 3) << 2 = 34 * 4 = 136.
      estOutSize = ((estOutSize + 2) / 3) << 2;
    }
    if (outSize >= estOutSize) {
      FOutputIsStream = false;
      internalEncrypt();
      // Output longer than outSize after the run raises "Internal error" rather than overrunning
      // outdata.
      if (((FOutput != null) ? FOutput.length : 0) > outSize) {
        throw new EElPublicKeyCryptoError("Internal error");
      }
      // The returned count is the real output length, which can be below the estimate.
      estOutSize = (FOutput != null) ? FOutput.length : 0;
      SBBufferUtils.sbMove(FOutput, 0, outdata, outOffs, estOutSize);
    } else {
      if (outSize != 0) {
        throw new EElPublicKeyCryptoError("Output buffer is too small");
      }
    }
    return estOutSize;
  }

  protected final void internalDecrypt() {
    FOutput = new byte[0];

    if (FOutputEncoding.fpcOrdinal() == 1) {
      SBEncoding.b64InitializeEncoding(FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
    }

    decryptInit();
    try {
      decryptUpdate(FInputSpool, 0, (FInputSpool == null) ? 0 : FInputSpool.length);
    } finally {
      decryptFinal();
    }

    if (FOutputEncoding.fpcOrdinal() == 1) {
      int oldOutSize = (FOutput == null) ? 0 : FOutput.length;
      byte[][] buff = {FOutput};
      int[] finalSize = {0};
      SBEncoding.b64FinalizeEncoding(FOutB64Ctx, buff, oldOutSize, finalSize);
      FOutput = (byte[]) system.fpc_setlength_dynarr_generic(buff[0], new byte[oldOutSize + finalSize[0]], false, true);
      buff = new byte[][] {FOutput};
      SBEncoding.b64FinalizeEncoding(FOutB64Ctx, buff, oldOutSize, finalSize);
      FOutput = buff[0];

      if (FOutputIsStream) {
        SBStreams.streamWrite(FOutputStream, FOutput, 0, (FOutput == null) ? 0 : FOutput.length);
        FOutput = new byte[0];
      }
    }
  }

  /**
   * Same contract as encrypt, but it needs the secret key and drives the decrypt hooks with a
   * pkoDecrypt estimate.
   */
  public final int decrypt(byte[] indata, int inOffs, int inSize, byte[] outdata, int outOffs,
    int outSize) {
    if (FBusy) {
      throw new EElPublicKeyCryptoError("Async operation pending");
    }
    if (!getSupportsEncryption()) {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    if ((FKeyMaterial == null) || (!FKeyMaterial.getSecretKey())) {
      throw new EElPublicKeyCryptoError("Secret key not found");
    }

    optionallyCheckKeyMaterialValidity();

    decodeInput(indata, inOffs, inSize);
    int estOutSize = estimateOutputSize(FInputSpool, 0, (FInputSpool == null) ? 0 : FInputSpool.length, 
        TSBPublicKeyOperation.pkoDecrypt);

    if (FOutputEncoding.fpcOrdinal() == 1) {
      estOutSize = ((estOutSize + 2) / 3) << 2;
    }
    if (outSize >= estOutSize) {
      FOutputIsStream = false;
      internalDecrypt();
      if (((FOutput != null) ? FOutput.length : 0) > outSize) {
        throw new EElPublicKeyCryptoError("Internal error");
      }
      estOutSize = (FOutput != null) ? FOutput.length : 0;
      SBBufferUtils.sbMove(FOutput, 0, outdata, outOffs, estOutSize);
    } else {
      if (outSize != 0) {
        throw new EElPublicKeyCryptoError("Output buffer is too small");
      }
    }
    return estOutSize;
  }

  /**
   * Same structure as internalEncrypt with signInit(false): signFinal runs in finally even if
   * signUpdate throws, and the Base64 tail is flushed the same way.
   */
  protected final void internalSign() {
    FOutput = new byte[0];

    if (FOutputEncoding.fpcOrdinal() == 1) {
      SBEncoding.b64InitializeEncoding(FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
    }

    signInit(false);
    try {
      signUpdate(FInputSpool, 0, (FInputSpool == null) ? 0 : FInputSpool.length);
    } finally {
      signFinal();
    }

    if (FOutputEncoding.fpcOrdinal() == 1) {
      int oldOutSize = (FOutput == null) ? 0 : FOutput.length;
      byte[][] buff = {FOutput};
      int[] finalSize = {0};
      SBEncoding.b64FinalizeEncoding(FOutB64Ctx, buff, oldOutSize, finalSize);
      FOutput = (byte[]) system.fpc_setlength_dynarr_generic(buff[0], new byte[oldOutSize + finalSize[0]], false, true);
      buff = new byte[][] {FOutput};
      SBEncoding.b64FinalizeEncoding(FOutB64Ctx, buff, oldOutSize, finalSize);
      FOutput = buff[0];

      if (FOutputIsStream) {
        SBStreams.streamWrite(FOutputStream, FOutput, 0, (FOutput == null) ? 0 : FOutput.length);
        FOutput = new byte[0];
      }
    }
  }

  /**
   * Same size-query contract as encrypt, using the secret key and the signing hooks.
   */
  public final int sign(byte[] indata, int inOffs, int inSize, byte[] outdata, int outOffs,
    int outSize) {
    if (FBusy) {
      throw new EElPublicKeyCryptoError("Async operation pending");
    }
    if (!getSupportsSigning()) {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    if ((FKeyMaterial == null) || (!FKeyMaterial.getSecretKey())) {
      throw new EElPublicKeyCryptoError("Secret key not found");
    }

    optionallyCheckKeyMaterialValidity();

    decodeInput(indata, inOffs, inSize);
    int estOutSize = estimateOutputSize(FInputSpool, 0, (FInputSpool == null) ? 0 : FInputSpool.length, 
        TSBPublicKeyOperation.pkoSign);

    if (FOutputEncoding.fpcOrdinal() == 1) {
      estOutSize = ((estOutSize + 2) / 3) << 2;
    }
    if (outSize >= estOutSize) {
      FOutputIsStream = false;
      internalSign();
      if (((FOutput != null) ? FOutput.length : 0) > outSize) {
        throw new EElPublicKeyCryptoError("Internal error");
      }
      estOutSize = (FOutput != null) ? FOutput.length : 0;
      SBBufferUtils.sbMove(FOutput, 0, outdata, outOffs, estOutSize);
    } else {
      if (outSize != 0) {
        throw new EElPublicKeyCryptoError("Output buffer is too small");
      }
    }
    return estOutSize;
  }

  /**
   * Differs from internalSign only in calling signInit(true).
   */
  protected final void internalSignDetached() {
    FOutput = new byte[0];

    if (FOutputEncoding.fpcOrdinal() == 1) {
      SBEncoding.b64InitializeEncoding(FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
    }

    signInit(true);
    try {
      signUpdate(FInputSpool, 0, (FInputSpool == null) ? 0 : FInputSpool.length);
    } finally {
      signFinal();
    }

    if (FOutputEncoding.fpcOrdinal() == 1) {
      int oldOutSize = (FOutput == null) ? 0 : FOutput.length;
      byte[][] buff = {FOutput};
      int[] finalSize = {0};
      SBEncoding.b64FinalizeEncoding(FOutB64Ctx, buff, oldOutSize, finalSize);
      FOutput = (byte[]) system.fpc_setlength_dynarr_generic(buff[0], new byte[oldOutSize + finalSize[0]], false, true);
      buff = new byte[][] {FOutput};
      SBEncoding.b64FinalizeEncoding(FOutB64Ctx, buff, oldOutSize, finalSize);
      FOutput = buff[0];

      if (FOutputIsStream) {
        SBStreams.streamWrite(FOutputStream, FOutput, 0, (FOutput == null) ? 0 : FOutput.length);
        FOutput = new byte[0];
      }
    }
  }

  /**
   * Same size-query contract as sign, driving internalSignDetached.
   */
  public final int signDetached(byte[] indata, int inOffs, int inSize, byte[] outdata,
    int outOffs, int outSize) {
    if (FBusy) {
      throw new EElPublicKeyCryptoError("Async operation pending");
    }
    if (!getSupportsSigning()) {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    if ((FKeyMaterial == null) || (!FKeyMaterial.getSecretKey())) {
      throw new EElPublicKeyCryptoError("Secret key not found");
    }

    optionallyCheckKeyMaterialValidity();

    // When the input is declared a hash, it is taken as raw bytes and is not Base64-decoded here,
    // whatever FInputEncoding says.
    if (!FInputIsHash) {
      decodeInput(indata, inOffs, inSize);
    } else {
      FInputSpool = new byte[inSize];
      SBBufferUtils.sbMove(indata, inOffs, FInputSpool, 0, inSize);
    }
    int estOutSize = estimateOutputSize(FInputSpool, 0, (FInputSpool == null) ? 0 : FInputSpool.length, 
        TSBPublicKeyOperation.pkoSignDetached);

    if (FOutputEncoding.fpcOrdinal() == 1) {
      estOutSize = ((estOutSize + 2) / 3) << 2;
    }
    if (outSize >= estOutSize) {
      FOutputIsStream = false;
      internalSignDetached();
      if (((FOutput != null) ? FOutput.length : 0) > outSize) {
        throw new EElPublicKeyCryptoError("Internal error");
      }
      estOutSize = (FOutput != null) ? FOutput.length : 0;
      SBBufferUtils.sbMove(FOutput, 0, outdata, outOffs, estOutSize);
    } else {
      if (outSize != 0) {
        throw new EElPublicKeyCryptoError("Output buffer is too small");
      }
    }
    return estOutSize;
  }

  /**
   * Verifies FInputSpool as a whole. An EElCryptoProviderInvalidSignatureError from verifyInit
   * ends the call with pkvrInvalidSignature before any data is fed and before Base64 flushing;
   * other exceptions propagate unchanged. The outcome comes from verifyFinal in a finally block,
   * so if verifyUpdate throws, verifyFinal still runs and the exception still propagates.
   */
  protected final TSBPublicKeyVerificationResult internalVerify() {
    final TSBPublicKeyVerificationResult pkvrSuccess = TSBPublicKeyVerificationResult.pkvrSuccess;
    TSBPublicKeyVerificationResult result;
    FOutput = new byte[0];

    if (FOutputEncoding.fpcOrdinal() == 1) {
      SBEncoding.b64InitializeEncoding(FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
    }

    try {
      verifyInit(false, null, 0, 0);
    } catch (final EElCryptoProviderInvalidSignatureError e) {
      return TSBPublicKeyVerificationResult.pkvrInvalidSignature;
    } catch (Exception ex) {
      throw ex;
    }
    
    try {
      verifyUpdate(FInputSpool, 0, (FInputSpool == null) ? 0 : FInputSpool.length);
    } finally {
      result = verifyFinal();
    }

    if (FOutputEncoding.fpcOrdinal() == 1) {
      int oldOutSize = (FOutput == null) ? 0 : FOutput.length;
      byte[][] buff = {FOutput};
      int[] finalSize = {0};
      SBEncoding.b64FinalizeEncoding(FOutB64Ctx, buff, oldOutSize, finalSize);
      FOutput = (byte[]) system.fpc_setlength_dynarr_generic(buff[0], new byte[oldOutSize + finalSize[0]], false, true);
      buff = new byte[][] {FOutput};
      SBEncoding.b64FinalizeEncoding(FOutB64Ctx, buff, oldOutSize, finalSize);
      FOutput = buff[0];

      if (FOutputIsStream) {
        SBStreams.streamWrite(FOutputStream, FOutput, 0, (FOutput == null) ? 0 : FOutput.length);
        FOutput = new byte[0];
      }
    }

    return result;
  }

  /**
   * Returns both the verification outcome and the output length in a
   * TElPublicKeySyncVerificationResult. When outSize is 0 and below the estimate, nothing is
   * verified: OutSize carries the Base64-adjusted estimate and Value is pkvrFailure, so that
   * failure value only marks a size query.
   */
  public final TElPublicKeySyncVerificationResult verify(byte[] indata, int inOffs, int inSize, byte[] outdata, 
    int outOffs, int outSize) {
    TElPublicKeySyncVerificationResult result = new TElPublicKeySyncVerificationResult();
    
    if (FBusy) {
      throw new EElPublicKeyCryptoError("Async operation pending");
    }
    if (!getSupportsSigning()) {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    if ((FKeyMaterial == null) || (!FKeyMaterial.getPublicKey())) {
      throw new EElPublicKeyCryptoError("Public key not found");
    }

    optionallyCheckKeyMaterialValidity();

    decodeInput(indata, inOffs, inSize);
    int estOutSize = estimateOutputSize(FInputSpool, 0, (FInputSpool == null) ? 0 : FInputSpool.length, 
        TSBPublicKeyOperation.pkoSignDetached);

    if (FOutputEncoding.fpcOrdinal() == 1) {
      estOutSize = ((estOutSize + 2) / 3) << 2;
    }
    if (outSize >= estOutSize) {
      FOutputIsStream = false;
      // The outcome is stored before the size check below, which can still throw.
      result.Value = internalVerify();
      if (((FOutput != null) ? FOutput.length : 0) > outSize) {
        throw new EElPublicKeyCryptoError("Internal error");
      }
      result.OutSize = FOutput != null ? FOutput.length : 0;
      SBBufferUtils.sbMove(FOutput, 0, outdata, outOffs, result.OutSize);
    } else {
      if (outSize != 0) {
        throw new EElPublicKeyCryptoError("Output buffer is too small");
      }
      result.OutSize = estOutSize;
      result.Value = TSBPublicKeyVerificationResult.pkvrFailure;
    }
    return result;
  }

  /**
   * Feeds FInputSpool and finishes without calling verifyInit, so the caller must already have
   * initialized verification with the signature.
   */
  protected final TSBPublicKeyVerificationResult internalVerifyDetached() {
    final TSBPublicKeyVerificationResult pkvrSuccess = TSBPublicKeyVerificationResult.pkvrSuccess;
    TSBPublicKeyVerificationResult result;
    try {
      verifyUpdate(FInputSpool, 0, (FInputSpool == null) ? 0 : FInputSpool.length);
    } finally {
      result = verifyFinal();
    }
    return result;
  }

  /**
   * Order matters here. The signature is decoded into FInputSpool and passed to verifyInit(true,
   * ...) first, and only then is FInputSpool replaced with the message, decoded or raw depending
   * on FInputIsHash. An invalid-signature error from verifyInit returns pkvrInvalidSignature
   * without touching the message.
   */
  public final TSBPublicKeyVerificationResult verifyDetached(byte[] indata, int inOffs, int inSize, 
    byte[] detachedSig, int sigOffs, int sigSize) {
    final TSBPublicKeyVerificationResult pkvrSuccess = TSBPublicKeyVerificationResult.pkvrSuccess;
    if (FBusy) {
      throw new EElPublicKeyCryptoError("Async operation pending");
    }
    if (!getSupportsSigning()) {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    if ((FKeyMaterial == null) || (!FKeyMaterial.getPublicKey())) {
      throw new EElPublicKeyCryptoError("Public key not found");
    }

    optionallyCheckKeyMaterialValidity();

    // The signature goes through decodeInput with FInputEncoding even when FInputIsHash is set;
    // only the message honours that flag.
    decodeInput(detachedSig, sigOffs, sigSize);
    
    try {
      verifyInit(true, FInputSpool, 0, (FInputSpool == null) ? 0 : FInputSpool.length);
    } catch (final EElCryptoProviderInvalidSignatureError e) {
      return TSBPublicKeyVerificationResult.pkvrInvalidSignature;
    } catch (Exception ex) {
      throw ex;
    }
    if (!FInputIsHash) {
      decodeInput(indata, inOffs, inSize);
    } else {
      FInputSpool = new byte[inSize];
      SBBufferUtils.sbMove(indata, inOffs, FInputSpool, 0, inSize);
    }

    return internalVerifyDetached();
  }

  /**
   * Stream mode is set before anything runs, so writeToOutput sends chunks to outStream. The input
   * (inSize bytes as read by streamToBuffer) is held in memory, decoded into FInputSpool, and its
   * temporary buffer released before the buffer-based internalEncrypt runs.
   */
  protected final void internalEncrypt(InputStream inStream, OutputStream outStream, int inSize) {
    FOutputStream = outStream;
    FOutputIsStream = true;
    byte[] buff = SBUtils.streamToBuffer(inStream, inSize);
    decodeInput(buff, 0, (buff == null) ? 0 : buff.length);
    SBUtils.releaseArray(new byte[][] {buff });
    internalEncrypt();
  }

  /**
   * Stream form of encrypt: same checks, then the estimate is called only for its side effects,
   * and output is written to outStream.
   */
  public final void encrypt(InputStream inStream, OutputStream outStream, int inSize) {
    if (FBusy) {
      throw new EElPublicKeyCryptoError("Async operation pending");
    }
    if (!getSupportsEncryption()) {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    if ((FKeyMaterial == null) || (!FKeyMaterial.getPublicKey())) {
      throw new EElPublicKeyCryptoError("Public key not found");
    }

    optionallyCheckKeyMaterialValidity();

    // sourceData is null here, so overrides of estimateOutputSize must accept null and rely on
    // dataSize.
    estimateOutputSize(null, 0, inSize, TSBPublicKeyOperation.pkoEncrypt);
    internalEncrypt(inStream, outStream, inSize);
  }

  /**
   * Decryption counterpart of internalEncrypt(InputStream, OutputStream, int), with the same
   * stream setup and whole-input loading.
   */
  protected final void internalDecrypt(InputStream inStream, OutputStream outStream, int inSize) {
    FOutputStream = outStream;
    FOutputIsStream = true;
    byte[] buff = SBUtils.streamToBuffer(inStream, inSize);
    decodeInput(buff, 0, (buff == null) ? 0 : buff.length);
    SBUtils.releaseArray(new byte[][] {buff });
    internalDecrypt();
  }

  /**
   * Stream form of decrypt, with the secret-key check and a pkoDecrypt estimate made with null
   * data.
   */
  public final void decrypt(InputStream inStream, OutputStream outStream, int inSize) {
    if (FBusy) {
      throw new EElPublicKeyCryptoError("Async operation pending");
    }
    if (!getSupportsEncryption()) {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    if ((FKeyMaterial == null) || (!FKeyMaterial.getSecretKey())) {
      throw new EElPublicKeyCryptoError("Secret key not found");
    }

    optionallyCheckKeyMaterialValidity();

    estimateOutputSize(null, 0, inSize, TSBPublicKeyOperation.pkoDecrypt);
    internalDecrypt(inStream, outStream, inSize);
  }

  /**
   * Streams the input through signUpdate chunk by chunk instead of loading it whole. Each read
   * asks for at most min(buffer length, remaining inSize) bytes; with a buffer of B bytes and
   * inSize 2B + 5, the requests are B, B and 5.
   */
  protected final void internalSign(InputStream inStream, OutputStream outStream, int inSize) {
    byte[] buff = new byte[0];

    final int SB_PKC_BUFFER_SIZE = SBPublicKeyCrypto.SB_PKC_BUFFER_SIZE;
    // Zero becomes the largest int, so the loop ends at the end of the stream rather than on the
    // count.
    if (inSize == 0) {
      inSize = Integer.MAX_VALUE; // 2G
    }
    estimateOutputSize(null, 0, inSize, TSBPublicKeyOperation.pkoSign);

    FOutputStream = outStream;
    FOutputIsStream = true;
    // The input decoder is reset once here, not per chunk, and is finalized after the loop.
    if (FInputEncoding.fpcOrdinal() == 1) {
      SBEncoding.b64InitializeDecoding(FInB64Ctx);
    }
    if (FOutputEncoding.fpcOrdinal() == 1) {
      SBEncoding.b64InitializeEncoding(FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
    }

    signInit(false);
    buff = new byte[SB_PKC_BUFFER_SIZE];
    try {
      int rd;
      while (inSize > 0) {
        rd = SBStreams.streamReadAvailable(inStream, buff, 0,
            (int) SBUtils.min((long) ((buff == null) ? 0 : buff.length), (long) inSize));

        // -1 marks the end of input, so a short stream ends the loop before inSize reaches zero.
        if (rd == -1) {
          break;
        }

        if (FInputEncoding.fpcOrdinal() == 1) {
          byte[][] spool = {FInputSpool};
          int[] bytesWritten = {0};
          // the first pass with zero size obtains the required buffer size
          SBEncoding.b64Decode(FInB64Ctx, buff, 0, rd, spool, 0, bytesWritten);
          // Each chunk decodes into the reused FInputSpool, and only its first bytesWritten bytes
          // are passed on.
          FInputSpool = (byte[]) system.fpc_setlength_dynarr_generic(spool[0], new byte[bytesWritten[0]], false, true);
          spool = new byte[][] {FInputSpool};
          boolean decoded = SBEncoding.b64Decode(FInB64Ctx, buff, 0, rd, spool, 0, bytesWritten);
          FInputSpool = spool[0];
          if (!decoded) {
            throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
          }

          signUpdate(FInputSpool, 0, bytesWritten[0]);
        } else {
          signUpdate(buff, 0, rd);
        }
        inSize -= rd;
      }

      // Bytes the decoder still holds at the end are written by finalization and signed as a last
      // update; a false result rejects the text as invalid Base64.
      if (FInputEncoding.fpcOrdinal() == 1) {
        byte[][] spool = {FInputSpool};
        int[] bytesWritten = {0};
        SBEncoding.b64FinalizeDecoding(FInB64Ctx, spool, 0, bytesWritten);
        FInputSpool = (byte[]) system.fpc_setlength_dynarr_generic(spool[0], new byte[bytesWritten[0]], false, true);
        spool = new byte[][] {FInputSpool};
        boolean finalized = SBEncoding.b64FinalizeDecoding(FInB64Ctx, spool, 0, bytesWritten);
        FInputSpool = spool[0];
        if (!finalized) {
          throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
        }
        if (bytesWritten[0] > 0) {
          signUpdate(FInputSpool, 0, bytesWritten[0]);
        }
      }

    } finally {
      // signFinal, buffer release and the Base64 output flush all run in finally, so they also
      // happen when reading or decoding throws. Earlier output went straight to the stream, so the
      // tail is written at offset 0 of FOutput and then to the stream.
      signFinal();

      SBUtils.releaseArray(new byte[][] {buff });

      if (FOutputEncoding.fpcOrdinal() == 1) {
        byte[][] outBuf = {FOutput};
        int[] bytesWritten = {0};
        SBEncoding.b64FinalizeEncoding(FOutB64Ctx, outBuf, 0, bytesWritten);
        FOutput = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[bytesWritten[0]], false, true);
        if (bytesWritten[0] > 0) {
          outBuf = new byte[][] {FOutput};
          SBEncoding.b64FinalizeEncoding(FOutB64Ctx, outBuf, 0, bytesWritten);
          FOutput = outBuf[0];
          SBStreams.streamWrite(FOutputStream, FOutput, 0, bytesWritten[0]);
        }
      }
    }

  }

  /**
   * Stream form of sign; the estimate and the chunked processing happen inside internalSign.
   */
  public final void sign(InputStream inStream, OutputStream outStream, int inSize) {
    if (FBusy) {
      throw new EElPublicKeyCryptoError("Async operation pending");
    }
    if (!getSupportsSigning()) {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    if ((FKeyMaterial == null) || (!FKeyMaterial.getSecretKey())) {
      throw new EElPublicKeyCryptoError("Secret key not found");
    }

    optionallyCheckKeyMaterialValidity();

    internalSign(inStream, outStream, inSize);
  }

  /**
   * Same loop as internalSign with signInit(true), except that when FInputIsHash is set, the input
   * decoder is neither used nor finalized and the raw bytes are signed.
   */
  protected final void internalSignDetached(InputStream inStream, OutputStream outStream, int inSize) {
    byte[] buff = new byte[0];
    final int SB_PKC_BUFFER_SIZE = SBPublicKeyCrypto.SB_PKC_BUFFER_SIZE;
    if (inSize == 0) {
      inSize = Integer.MAX_VALUE; // 2G
    }
    estimateOutputSize(null, 0, inSize, TSBPublicKeyOperation.pkoSignDetached);

    FOutputStream = outStream;
    FOutputIsStream = true;
    if (!FInputIsHash && FInputEncoding.fpcOrdinal() == 1) {
      SBEncoding.b64InitializeDecoding(FInB64Ctx);
    }

    // FOutput is emptied here; the Base64 tail below is written from its start.
    FOutput = new byte[0];
    if (FOutputEncoding.fpcOrdinal() == 1) {
      SBEncoding.b64InitializeEncoding(FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
    }

    signInit(true);
    buff = new byte[SB_PKC_BUFFER_SIZE];
    try {
      int rd;
      while (inSize > 0) {

        rd = SBStreams.streamReadAvailable(inStream, buff, 0,
            (int) SBUtils.min((long) ((buff == null) ? 0 : buff.length), (long) inSize));

        if (rd == -1) {
          break;
        }

        if (!FInputIsHash && FInputEncoding.fpcOrdinal() == 1) {
          byte[][] spool = {FInputSpool};
          int[] bytesWritten = {0};
          // the first pass with zero size obtains the required buffer size
          SBEncoding.b64Decode(FInB64Ctx, buff, 0, rd, spool, 0, bytesWritten);
          FInputSpool = (byte[]) system.fpc_setlength_dynarr_generic(spool[0], new byte[bytesWritten[0]], false, true);
          spool = new byte[][] {FInputSpool};
          boolean decoded = SBEncoding.b64Decode(FInB64Ctx, buff, 0, rd, spool, 0, bytesWritten);
          FInputSpool = spool[0];
          if (!decoded) {
            throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
          }

          signUpdate(FInputSpool, 0, bytesWritten[0]);
        } else {
          signUpdate(buff, 0, rd);
        }
        inSize -= rd;
      }

      if (!FInputIsHash && FInputEncoding.fpcOrdinal() == 1) {
        byte[][] spool = {FInputSpool};
        int[] bytesWritten = {0};
        SBEncoding.b64FinalizeDecoding(FInB64Ctx, spool, 0, bytesWritten);
        FInputSpool = (byte[]) system.fpc_setlength_dynarr_generic(spool[0], new byte[bytesWritten[0]], false, true);
        spool = new byte[][] {FInputSpool};
        boolean finalized = SBEncoding.b64FinalizeDecoding(FInB64Ctx, spool, 0, bytesWritten);
        FInputSpool = spool[0];
        if (!finalized) {
          throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
        }
        if (bytesWritten[0] > 0) {
          signUpdate(FInputSpool, 0, bytesWritten[0]);
        }
      }

    }

    finally {
      signFinal();

      SBUtils.releaseArray(new byte[][] {buff });

      if (FOutputEncoding.fpcOrdinal() == 1) {
        byte[][] outBuf = {FOutput};
        int[] bytesWritten = {0};
        SBEncoding.b64FinalizeEncoding(FOutB64Ctx, outBuf, 0, bytesWritten);
        // Unlike internalSign, FOutput is resized only when there is a tail to write.
        FOutput = outBuf[0];
        if (bytesWritten[0] > 0) {
          FOutput = (byte[]) system.fpc_setlength_dynarr_generic(FOutput, new byte[bytesWritten[0]], false, true);
          outBuf = new byte[][] {FOutput};
          SBEncoding.b64FinalizeEncoding(FOutB64Ctx, outBuf, 0, bytesWritten);
          FOutput = outBuf[0];
          SBStreams.streamWrite(FOutputStream, FOutput, 0, bytesWritten[0]);
        }
      }
    }
  }

  /**
   * Stream form of signDetached; the estimate and chunked processing happen inside
   * internalSignDetached.
   */
  public final void signDetached(InputStream inStream, OutputStream outStream, int inSize) {
    if (FBusy) {
      throw new EElPublicKeyCryptoError("Async operation pending");
    }
    if (!getSupportsSigning()) {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    if ((FKeyMaterial == null) || (!FKeyMaterial.getSecretKey())) {
      throw new EElPublicKeyCryptoError("Secret key not found");
    }

    optionallyCheckKeyMaterialValidity();

    internalSignDetached(inStream, outStream, inSize);
  }

  /**
   * Streaming verification with the same chunked loop as internalSign. verifyInit runs outside the
   * try, so an error there, an invalid-signature error included, propagates with no cleanup and no
   * result. On any failure inside the loop, verifyFinal is still called and its result dropped,
   * the buffer released and the output tail flushed before the exception is rethrown.
   */
  protected final TSBPublicKeyVerificationResult internalVerify(InputStream inStream, OutputStream outStream, int inSize) {
    byte[] buff = new byte[0];

    final int SB_PKC_BUFFER_SIZE = SBPublicKeyCrypto.SB_PKC_BUFFER_SIZE;
    final TSBPublicKeyVerificationResult pkvrSuccess = TSBPublicKeyVerificationResult.pkvrSuccess;
    if (inSize == 0) {
      inSize = Integer.MAX_VALUE; // 2G
    }

    FOutputStream = outStream;
    FOutputIsStream = true;
    if (FInputEncoding.fpcOrdinal() == 1) {
      SBEncoding.b64InitializeDecoding(FInB64Ctx);
    }
    if (FOutputEncoding.fpcOrdinal() == 1) {
      SBEncoding.b64InitializeEncoding(FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
    }

    verifyInit(false, null, 0, 0);
    buff = new byte[SB_PKC_BUFFER_SIZE];
    try {
      int rd;
      while (inSize > 0) {
        rd = SBStreams.streamReadAvailable(inStream, buff, 0,
            (int) SBUtils.min((long) ((buff == null) ? 0 : buff.length), (long) inSize));

        if (rd == -1) {
          break;
        }

        if (FInputEncoding.fpcOrdinal() == 1) {
          byte[][] spool = {FInputSpool};
          int[] bytesWritten = {0};
          // the first pass with zero size obtains the required buffer size
          SBEncoding.b64Decode(FInB64Ctx, buff, 0, rd, spool, 0, bytesWritten);
          FInputSpool = (byte[]) system.fpc_setlength_dynarr_generic(spool[0], new byte[bytesWritten[0]], false, true);
          spool = new byte[][] {FInputSpool};
          boolean decoded = SBEncoding.b64Decode(FInB64Ctx, buff, 0, rd, spool, 0, bytesWritten);
          FInputSpool = spool[0];
          if (!decoded) {
            throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
          }

          verifyUpdate(FInputSpool, 0, bytesWritten[0]);
        } else {
          verifyUpdate(buff, 0, rd);
        }
        inSize -= rd;
      }

      if (FInputEncoding.fpcOrdinal() == 1) {
        byte[][] spool = {FInputSpool};
        int[] bytesWritten = {0};
        SBEncoding.b64FinalizeDecoding(FInB64Ctx, spool, 0, bytesWritten);
        FInputSpool = (byte[]) system.fpc_setlength_dynarr_generic(spool[0], new byte[bytesWritten[0]], false, true);
        spool = new byte[][] {FInputSpool};
        boolean finalized = SBEncoding.b64FinalizeDecoding(FInB64Ctx, spool, 0, bytesWritten);
        FInputSpool = spool[0];
        if (!finalized) {
          throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
        }
        if (bytesWritten[0] > 0) {
          verifyUpdate(FInputSpool, 0, bytesWritten[0]);
        }
      }

    } catch (Throwable e) {
      verifyFinal();

      SBUtils.releaseArray(new byte[][] {buff });

      if (FOutputEncoding.fpcOrdinal() == 1) {
        byte[][] outBuf = {FOutput};
        int[] bytesWritten = {0};
        SBEncoding.b64FinalizeEncoding(FOutB64Ctx, outBuf, 0, bytesWritten);
        FOutput = outBuf[0];
        if (bytesWritten[0] > 0) {
          FOutput = (byte[]) system.fpc_setlength_dynarr_generic(FOutput, new byte[bytesWritten[0]], false, true);
          outBuf = new byte[][] {FOutput};
          SBEncoding.b64FinalizeEncoding(FOutB64Ctx, outBuf, 0, bytesWritten);
          FOutput = outBuf[0];
          SBStreams.streamWrite(FOutputStream, FOutput, 0, bytesWritten[0]);
        }
      }
      throw e;
    }

    // On success the same cleanup runs after verifyFinal, whose value becomes the result.
    final TSBPublicKeyVerificationResult result = verifyFinal();

    SBUtils.releaseArray(new byte[][] {buff });

    if (FOutputEncoding.fpcOrdinal() == 1) {
      byte[][] outBuf = {FOutput};
      int[] bytesWritten = {0};
      SBEncoding.b64FinalizeEncoding(FOutB64Ctx, outBuf, 0, bytesWritten);
      FOutput = outBuf[0];
      if (bytesWritten[0] > 0) {
        FOutput = (byte[]) system.fpc_setlength_dynarr_generic(FOutput, new byte[bytesWritten[0]], false, true);
        outBuf = new byte[][] {FOutput};
        SBEncoding.b64FinalizeEncoding(FOutB64Ctx, outBuf, 0, bytesWritten);
        FOutput = outBuf[0];
        SBStreams.streamWrite(FOutputStream, FOutput, 0, bytesWritten[0]);
      }
    }
    return result;
  }

  /**
   * Stream form of verify; unlike the buffer form it makes no estimate and returns only the
   * outcome.
   */
  public final TSBPublicKeyVerificationResult verify(InputStream inStream, OutputStream outStream, int inSize) {
    final TSBPublicKeyVerificationResult pkvrSuccess = TSBPublicKeyVerificationResult.pkvrSuccess;
    if (FBusy) {
      throw new EElPublicKeyCryptoError("Async operation pending");
    }
    if (!getSupportsSigning()) {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    if ((FKeyMaterial == null) || (!FKeyMaterial.getPublicKey())) {
      throw new EElPublicKeyCryptoError("Public key not found");
    }

    optionallyCheckKeyMaterialValidity();

    final TSBPublicKeyVerificationResult result = internalVerify(inStream, outStream, inSize);
    return result;
  }

  /**
   * Reads the whole signature into memory, decodes it with decodeInput, and hands it to verifyInit
   * before any message data is read; the message then streams through verifyUpdate in chunks as in
   * internalVerify. A failure in the loop still calls verifyFinal and releases the buffer before
   * rethrowing.
   */
  protected final TSBPublicKeyVerificationResult internalVerifyDetached(InputStream inStream, InputStream sigStream, int inSize, 
    int sigSize) {
    byte[] buff;
    byte[] detachedSig;
    final TSBPublicKeyVerificationResult pkvrSuccess = TSBPublicKeyVerificationResult.pkvrSuccess;
    final int SB_PKC_BUFFER_SIZE = SBPublicKeyCrypto.SB_PKC_BUFFER_SIZE;

    if (inSize == 0) {
      inSize = Integer.MAX_VALUE; // 2G
    }

    // sigSize 0 becomes the largest int, so the count does not cap how much of sigStream is read.
    detachedSig = SBUtils.streamToBuffer(sigStream, (sigSize == 0) ? Integer.MAX_VALUE : sigSize);

    decodeInput(detachedSig, 0, (detachedSig == null) ? 0 : detachedSig.length);
    // The decoding context is re-initialized after the signature has been decoded. The data read
    // in the loop below is decoded with it before being passed to verifyUpdate.
    if (!FInputIsHash && FInputEncoding.fpcOrdinal() == 1) {
      SBEncoding.b64InitializeDecoding(FInB64Ctx);
    }

    verifyInit(true, FInputSpool, 0, (FInputSpool == null) ? 0 : FInputSpool.length);
    // The signature array is resized into the read buffer only after verifyInit has received
    // FInputSpool, the decoded signature.
    buff = (byte[]) system.fpc_setlength_dynarr_generic(detachedSig, new byte[SB_PKC_BUFFER_SIZE], false, true);
    try {
      int rd;
      while (inSize > 0) {
        rd = SBStreams.streamReadAvailable(inStream, buff, 0,
            (int) SBUtils.min((long) ((buff == null) ? 0 : buff.length), (long) inSize));

        if (rd == -1) {
          break;
        }

        if (!FInputIsHash && FInputEncoding.fpcOrdinal() == 1) {
          byte[][] spool = {FInputSpool};
          int[] bytesWritten = {0};
          // the first pass with zero size obtains the required buffer size
          SBEncoding.b64Decode(FInB64Ctx, buff, 0, rd, spool, 0, bytesWritten);
          FInputSpool = (byte[]) system.fpc_setlength_dynarr_generic(spool[0], new byte[bytesWritten[0]], false, true);
          spool = new byte[][] {FInputSpool};
          boolean decoded = SBEncoding.b64Decode(FInB64Ctx, buff, 0, rd, spool, 0, bytesWritten);
          FInputSpool = spool[0];
          if (!decoded) {
            throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
          }

          verifyUpdate(FInputSpool, 0, bytesWritten[0]);
        } else {
          verifyUpdate(buff, 0, rd);
        }
        inSize -= rd;
      }

      if (!FInputIsHash && FInputEncoding.fpcOrdinal() == 1) {
        byte[][] spool = {FInputSpool};
        int[] bytesWritten = {0};
        SBEncoding.b64FinalizeDecoding(FInB64Ctx, spool, 0, bytesWritten);
        FInputSpool = (byte[]) system.fpc_setlength_dynarr_generic(spool[0], new byte[bytesWritten[0]], false, true);
        spool = new byte[][] {FInputSpool};
        boolean finalized = SBEncoding.b64FinalizeDecoding(FInB64Ctx, spool, 0, bytesWritten);
        FInputSpool = spool[0];
        if (!finalized) {
          throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
        }
        if (bytesWritten[0] > 0) {
          verifyUpdate(FInputSpool, 0, bytesWritten[0]);
        }
      }

    } catch (final Throwable e) {
      verifyFinal();
      SBUtils.releaseArray(new byte[][] {buff });
      throw e;
    }
    final TSBPublicKeyVerificationResult result = verifyFinal();
    SBUtils.releaseArray(new byte[][] {buff });
    return result;
  }

  /**
   * Stream form of verifyDetached; an invalid-signature error from verifyInit propagates rather
   * than becoming a result.
   */
  public final TSBPublicKeyVerificationResult verifyDetached(InputStream inStream, InputStream sigStream, int inSize, 
    int sigSize) {
    final TSBPublicKeyVerificationResult pkvrSuccess = TSBPublicKeyVerificationResult.pkvrSuccess;

    if (FBusy) {
      throw new EElPublicKeyCryptoError("Async operation pending");
    }
    if (!getSupportsSigning()) {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    if ((FKeyMaterial == null) || (!FKeyMaterial.getPublicKey())) {
      throw new EElPublicKeyCryptoError("Public key not found");
    }

    optionallyCheckKeyMaterialValidity();

    final TSBPublicKeyVerificationResult result = internalVerifyDetached(inStream, sigStream, inSize, sigSize);

    return result;

  }

  /**
   * The base class supports no key decryption and throws.
   */
  public TElKeyMaterial decryptKey(byte[] aKeyBlob, int keyOffs, int keySize, byte[] encryptionKey, byte[] encryptionCert) {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  /**
   * Hooks for reading and writing algorithm parameters; the base class does nothing with them.
   */
  public void loadParameters(TElAlgorithmIdentifier cpOID) {
  }

  public void saveParameters(TElAlgorithmIdentifier cpOID) {
  }

  /**
   * Stops a pending operation: when a worker exists, it is asked to terminate, and the call blocks
   * until onThreadTerminate has set FAsyncOperationFinished. FBusy is cleared in every case,
   * including when the worker had already finished and nulled FWorkingThread, so end* calls
   * afterwards throw "No async operation pending".
   */
  public final void cancelAsyncOperation() {
    if (FBusy) {
      if (FWorkingThread != null) {
        FWorkingThread.terminate();
        // Waits on the flag set by onThreadTerminate, polling every 50 ms.
        while (!FAsyncOperationFinished) {
          SBThreading.sleep(50);
        }
      }
    }
    FBusy = false;
  }

  /**
   * Starts encryption on a worker thread. Checks, Base64 decoding and the estimate run on the
   * calling thread first, so their errors surface here and leave FBusy clear. endEncrypt(byte[],
   * int, int) later waits for the worker and copies FOutput.
   */
  public final void beginEncrypt(byte[] data, int offset, int size) {
    if (FBusy) {
      throw new EElPublicKeyCryptoError("Async operation pending");
    }
    if (!getSupportsEncryption()) {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    if ((FKeyMaterial == null) || (!FKeyMaterial.getPublicKey())) {
      throw new EElPublicKeyCryptoError("Public key not found");
    }


    optionallyCheckKeyMaterialValidity();

    decodeInput(data, offset, size);
    estimateOutputSize(FInputSpool, 0, (FInputSpool == null) ? 0 : FInputSpool.length, 
        TSBPublicKeyOperation.pkoEncrypt);

    // State is set before the worker exists, so onThreadTerminate cannot run before these flags
    // are cleared.
    FBusy = true;
    FOutputIsStream = false;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FAsyncOperationError = "";
    FAsyncOperation = TSBPublicKeyOperation.pkoEncrypt;

    FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setStreamInput(false);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setOperation(TSBPublicKeyOperation.pkoEncrypt);

    // The worker frees itself when done; resume starts it.
    FWorkingThread.setFreeOnTerminate(true);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).resume();

  }

  /**
   * Waits for the worker by polling every 50 ms. On failure it clears FBusy and throws the
   * worker's message or a generic one. On success, output that fits is copied, FBusy cleared and
   * Value set true; with outSize 0 and a larger result, only OutSize is filled and FBusy stays
   * set, so the call can be repeated. For example, a 256-byte result with outSize 0 returns
   * OutSize 256 and Value false.
   */
  public final TElPublicKeyAsyncResult endEncrypt(byte[] output, int outOffs, int outSize) {
    TElPublicKeyAsyncResult result = new TElPublicKeyAsyncResult();
    if (!FBusy) {
      throw new EElPublicKeyCryptoError("No async operation pending");
    }
    if ((FOutputIsStream) || (FAsyncOperation) != (TSBPublicKeyOperation.pkoEncrypt)) {
      throw new EElPublicKeyCryptoError("Incorrect function call");
    }
    while (!FAsyncOperationFinished) {
      SBThreading.sleep(50);
    }
    result.Value = false;

    if (!FAsyncOperationSucceeded) {
      FBusy = false;
      if (((FAsyncOperationError != null) ? FAsyncOperationError.length() : 0) > 0) {
        throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
      } else {
        throw new EElPublicKeyCryptoAsyncError("Async operation failed");
      }
    }

    if (((FOutput != null) ? FOutput.length : 0) <= outSize) {
      SBBufferUtils.sbMove(FOutput, 0, output, outOffs, (FOutput != null) ? FOutput.length : 0);
      result.OutSize = (FOutput != null) ? FOutput.length : 0;
      FBusy = false;
      result.Value = true;
    } else {
      // A nonzero outSize that is too small throws but still leaves FBusy set and the result in
      // FOutput for a retry.
      if (outSize != 0) {
        throw new EElPublicKeyCryptoError("Output buffer is too small");
      }
      result.OutSize = (FOutput != null) ? FOutput.length : 0;
    }
    return result;
  }

  /**
   * Buffer form like beginEncrypt, requiring the secret key and ended with endDecrypt(byte[], int,
   * int).
   */
  public final void beginDecrypt(byte[] data, int offset, int size) {
    if (FBusy) {
      throw new EElPublicKeyCryptoError("Async operation pending");
    }
    if (!getSupportsEncryption()) {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    if ((FKeyMaterial == null) || (!FKeyMaterial.getSecretKey())) {
      throw new EElPublicKeyCryptoError("Secret key not found");
    }

    optionallyCheckKeyMaterialValidity();

    decodeInput(data, offset, size);
    estimateOutputSize(FInputSpool, 0, (FInputSpool == null) ? 0 : FInputSpool.length, 
        TSBPublicKeyOperation.pkoDecrypt);

    FBusy = true;
    FOutputIsStream = false;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FAsyncOperationError = "";
    FAsyncOperation = TSBPublicKeyOperation.pkoDecrypt;

    FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setStreamInput(false);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setOperation(TSBPublicKeyOperation.pkoDecrypt);

    FWorkingThread.setFreeOnTerminate(true);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).resume();
  }

  /**
   * Same waiting, failure and size-query rules as endEncrypt(byte[], int, int), for pkoDecrypt.
   */
  public final TElPublicKeyAsyncResult endDecrypt(byte[] output, int outOffs, int outSize) {
    TElPublicKeyAsyncResult result = new TElPublicKeyAsyncResult();
    if (!FBusy) {
      throw new EElPublicKeyCryptoError("No async operation pending");
    }
    if ((FOutputIsStream) || (FAsyncOperation) != (TSBPublicKeyOperation.pkoDecrypt)) {
      throw new EElPublicKeyCryptoError("Incorrect function call");
    }
    while (!FAsyncOperationFinished) {
      SBThreading.sleep(50);
    }

    result.Value = false;

    if (!FAsyncOperationSucceeded) {
      FBusy = false;
      if (((FAsyncOperationError != null) ? FAsyncOperationError.length() : 0) > 0) {
        throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
      } else {
        throw new EElPublicKeyCryptoAsyncError("Async operation failed");
      }
    }

    if (((FOutput != null) ? FOutput.length : 0) <= outSize) {
      SBBufferUtils.sbMove(FOutput, 0, output, outOffs, (FOutput != null) ? FOutput.length : 0);
      result.OutSize = (FOutput != null) ? FOutput.length : 0;
      FBusy = false;
      result.Value = true;
    } else {
      if (outSize != 0) {
        throw new EElPublicKeyCryptoError("Output buffer is too small");
      }
      result.OutSize = (FOutput != null) ? FOutput.length : 0;
    }
    return result;
  }

  /**
   * Buffer form like beginEncrypt, requiring the secret key and ended with endSign(byte[], int,
   * int).
   */
  public final void beginSign(byte[] data, int offset, int size) {
    if (FBusy) {
      throw new EElPublicKeyCryptoError("Async operation pending");
    }
    if (!getSupportsSigning()) {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    if ((FKeyMaterial == null) || (!FKeyMaterial.getSecretKey())) {
      throw new EElPublicKeyCryptoError("Secret key not found");
    }

    optionallyCheckKeyMaterialValidity();

    decodeInput(data, offset, size);
    estimateOutputSize(FInputSpool, 0, (FInputSpool == null) ? 0 : FInputSpool.length, 
        TSBPublicKeyOperation.pkoSign);

    FBusy = true;
    FOutputIsStream = false;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FAsyncOperationError = "";
    FAsyncOperation = TSBPublicKeyOperation.pkoSign;

    FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setStreamInput(false);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setOperation(TSBPublicKeyOperation.pkoSign);

    FWorkingThread.setFreeOnTerminate(true);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).resume();
  }

  /**
   * Same waiting, failure and size-query rules as endEncrypt(byte[], int, int), for pkoSign.
   */
  public final TElPublicKeyAsyncResult endSign(byte[] output, int outOffs, int outSize) {
    TElPublicKeyAsyncResult result = new TElPublicKeyAsyncResult();
    if (!FBusy) {
      throw new EElPublicKeyCryptoError("No async operation pending");
    }
    if ((FOutputIsStream) || (FAsyncOperation) != (TSBPublicKeyOperation.pkoSign)) {
      throw new EElPublicKeyCryptoError("Incorrect function call");
    }
    while (!FAsyncOperationFinished) {
      SBThreading.sleep(50);
    }

    result.Value = false;

    if (!FAsyncOperationSucceeded) {
      FBusy = false;
      if (((FAsyncOperationError != null) ? FAsyncOperationError.length() : 0) > 0) {
        throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
      } else {
        throw new EElPublicKeyCryptoAsyncError("Async operation failed");
      }
    }

    if (((FOutput != null) ? FOutput.length : 0) <= outSize) {
      SBBufferUtils.sbMove(FOutput, 0, output, outOffs, (FOutput != null) ? FOutput.length : 0);
      result.OutSize = (FOutput != null) ? FOutput.length : 0;
      FBusy = false;
      result.Value = true;
    } else {
      if (outSize != 0) {
        throw new EElPublicKeyCryptoError("Output buffer is too small");
      }
      result.OutSize = (FOutput != null) ? FOutput.length : 0;
    }
    return result;
  }

  /**
   * Buffer form for detached signing; unlike the synchronous signDetached, the input always goes
   * through decodeInput, whatever FInputIsHash says.
   */
  public final void beginSignDetached(byte[] data, int offset, int size) {
    if (FBusy) {
      throw new EElPublicKeyCryptoError("Async operation pending");
    }
    if (!getSupportsSigning()) {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    if ((FKeyMaterial == null) || (!FKeyMaterial.getSecretKey())) {
      throw new EElPublicKeyCryptoError("Secret key not found");
    }

    optionallyCheckKeyMaterialValidity();

    decodeInput(data, offset, size);
    estimateOutputSize(FInputSpool, 0, (FInputSpool == null) ? 0 : FInputSpool.length, 
        TSBPublicKeyOperation.pkoSignDetached);

    FBusy = true;
    FOutputIsStream = false;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FAsyncOperationError = "";
    FAsyncOperation = TSBPublicKeyOperation.pkoSignDetached;

    FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);

    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setStreamInput(false);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread))
        .setOperation(TSBPublicKeyOperation.pkoSignDetached);
    FWorkingThread.setFreeOnTerminate(true);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).resume();
  }

  /**
   * Same waiting, failure and size-query rules as endEncrypt(byte[], int, int), for
   * pkoSignDetached.
   */
  public final TElPublicKeyAsyncResult endSignDetached(byte[] output, int outOffs, int outSize) {
    TElPublicKeyAsyncResult result = new TElPublicKeyAsyncResult();
    if (!FBusy) {
      throw new EElPublicKeyCryptoError("No async operation pending");
    }
    if ((FOutputIsStream) || (FAsyncOperation) != (TSBPublicKeyOperation.pkoSignDetached)) {
      throw new EElPublicKeyCryptoError("Incorrect function call");
    }
    while (!FAsyncOperationFinished) {
      SBThreading.sleep(50);
    }

    result.Value = false;

    if (!FAsyncOperationSucceeded) {
      FBusy = false;
      if (((FAsyncOperationError != null) ? FAsyncOperationError.length() : 0) > 0) {
        throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
      } else {
        throw new EElPublicKeyCryptoAsyncError("Async operation failed");
      }
    }

    if (((FOutput != null) ? FOutput.length : 0) <= outSize) {
      SBBufferUtils.sbMove(FOutput, 0, output, outOffs, (FOutput != null) ? FOutput.length : 0);
      result.OutSize = (FOutput != null) ? FOutput.length : 0;
      FBusy = false;
      result.Value = true;
    } else {
      if (outSize != 0) {
        throw new EElPublicKeyCryptoError("Output buffer is too small");
      }
      result.OutSize = (FOutput != null) ? FOutput.length : 0;
    }
    return result;
  }

  /**
   * Buffer form like beginEncrypt, requiring the public key and ended with endVerify(byte[], int,
   * int).
   */
  public final void beginVerify(byte[] data, int offset, int size) {
    if (FBusy) {
      throw new EElPublicKeyCryptoError("Async operation pending");
    }
    if (!getSupportsSigning()) {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    if ((FKeyMaterial == null) || (!FKeyMaterial.getPublicKey())) {
      throw new EElPublicKeyCryptoError("Public key not found");
    }

    optionallyCheckKeyMaterialValidity();

    decodeInput(data, offset, size);
    estimateOutputSize(FInputSpool, 0, (FInputSpool == null) ? 0 : FInputSpool.length, 
        TSBPublicKeyOperation.pkoVerify);

    FBusy = true;
    FOutputIsStream = false;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FAsyncOperationError = "";
    FAsyncOperation = TSBPublicKeyOperation.pkoVerify;

    FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setStreamInput(false);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setOperation(TSBPublicKeyOperation.pkoVerify);

    FWorkingThread.setFreeOnTerminate(true);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).resume();
  }

  /**
   * Same rules as endEncrypt(byte[], int, int); on success VerificationResult carries the worker's
   * outcome, while a size query does not fill it.
   */
  public final TElPublicKeyAsyncVerificationResult endVerify(byte[] output, int outOffs, int outSize) {
    TElPublicKeyAsyncVerificationResult result = new TElPublicKeyAsyncVerificationResult();
    if (!FBusy) {
      throw new EElPublicKeyCryptoError("No async operation pending");
    }
    if ((FOutputIsStream) || (FAsyncOperation) != (TSBPublicKeyOperation.pkoVerify)) {
      throw new EElPublicKeyCryptoError("Incorrect function call");
    }
    while (!FAsyncOperationFinished) {
      SBThreading.sleep(50);
    }

    result.Value = false;

    if (!FAsyncOperationSucceeded) {
      FBusy = false;
      if (((FAsyncOperationError != null) ? FAsyncOperationError.length() : 0) > 0) {
        throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
      } else {
        throw new EElPublicKeyCryptoAsyncError("Async operation failed");
      }
    }

    if (((FOutput != null) ? FOutput.length : 0) <= outSize) {
      SBBufferUtils.sbMove(FOutput, 0, output, outOffs, (FOutput != null) ? FOutput.length : 0);
      result.OutSize = (FOutput != null) ? FOutput.length : 0;
      result.VerificationResult = FVerificationResult;
      FBusy = false;
      result.Value = true;
    } else {
      if (outSize != 0) {
        throw new EElPublicKeyCryptoError("Output buffer is too small");
      }
      result.OutSize = (FOutput != null) ? FOutput.length : 0;
    }
    return result;
  }

  /**
   * Unlike the other begin* calls, this one decodes the signature and calls verifyInit on the
   * calling thread before setting FBusy, then loads the message into FInputSpool. An
   * invalid-signature error from verifyInit propagates here instead of becoming a result, and no
   * output estimate is made.
   */
  public final void beginVerifyDetached(byte[] data, int offset, int size, 
      byte[] detachedSig, int sigOffs, int sigSize) {
    if (FBusy) {
      throw new EElPublicKeyCryptoError("Async operation pending");
    }
    if (!getSupportsSigning()) {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    if ((FKeyMaterial == null) || (!FKeyMaterial.getPublicKey())) {
      throw new EElPublicKeyCryptoError("Public key not found");
    }

    optionallyCheckKeyMaterialValidity();

    decodeInput(detachedSig, sigOffs, sigSize);
    verifyInit(true, FInputSpool, 0, (FInputSpool == null) ? 0 : FInputSpool.length);

    if (!FInputIsHash) {
      decodeInput(data, offset, size);
    } else {
      FInputSpool = new byte[size];
      SBBufferUtils.sbMove(data, offset, FInputSpool, 0, size);
    }

    FBusy = true;
    FOutputIsStream = false;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FAsyncOperationError = "";
    FAsyncOperation = TSBPublicKeyOperation.pkoVerifyDetached;

    FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setStreamInput(false);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread))
        .setOperation(TSBPublicKeyOperation.pkoVerifyDetached);

    FWorkingThread.setFreeOnTerminate(true);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).resume();

  }

  /**
   * Stream form: after the checks and an estimate made from size alone, the worker gets both
   * streams and the byte count, and FOutputIsStream is set so that only the parameterless
   * endEncrypt accepts it. Input is not read or decoded on the calling thread.
   */
  public final void beginEncrypt(InputStream input, OutputStream output, int size) {
    if (FBusy) {
      throw new EElPublicKeyCryptoError("Async operation pending");
    }
    if (!getSupportsEncryption()) {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    if ((FKeyMaterial == null) || (!FKeyMaterial.getPublicKey())) {
      throw new EElPublicKeyCryptoError("Public key not found");
    }

    optionallyCheckKeyMaterialValidity();

    estimateOutputSize(null, 0, size, TSBPublicKeyOperation.pkoEncrypt);

    FBusy = true;
    FOutputIsStream = true;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FAsyncOperationError = "";
    FAsyncOperation = TSBPublicKeyOperation.pkoEncrypt;

    FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setStreamInput(true);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setInStream(input);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setOutStream(output);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setCount(size);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setOperation(TSBPublicKeyOperation.pkoEncrypt);
    FWorkingThread.setFreeOnTerminate(true);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).resume();
  }

  /**
   * Blocks until the worker finishes, polling every 50 ms; nothing is copied or returned here.
   */
  public final void endEncrypt() {
    if (!FBusy) {
      throw new EElPublicKeyCryptoError("No async operation pending");
    }
    // Only the stream variant started with the same operation may be ended here. On success this
    // method clears FBusy.
    if ((!FOutputIsStream) || (FAsyncOperation) != (TSBPublicKeyOperation.pkoEncrypt)) {
      throw new EElPublicKeyCryptoError("Incorrect function call");
    }
    while (!FAsyncOperationFinished) {
      SBThreading.sleep(50);
    }
    if (!FAsyncOperationSucceeded) {
      FBusy = false;
      if (((FAsyncOperationError != null) ? FAsyncOperationError.length() : 0) > 0) {
        throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
      } else {
        throw new EElPublicKeyCryptoAsyncError("Async operation failed");
      }
    }
    FBusy = false;
  }

  /**
   * Stream form like beginEncrypt(InputStream, OutputStream, int), requiring the secret key and
   * ended with endDecrypt().
   */
  public final void beginDecrypt(InputStream input, OutputStream output, int size) {
    if (FBusy) {
      throw new EElPublicKeyCryptoError("Async operation pending");
    }
    if (!getSupportsEncryption()) {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    if ((FKeyMaterial == null) || (!FKeyMaterial.getSecretKey())) {
      throw new EElPublicKeyCryptoError("Secret key not found");
    }

    optionallyCheckKeyMaterialValidity();

    estimateOutputSize(null, 0, size, TSBPublicKeyOperation.pkoDecrypt);

    FBusy = true;
    FOutputIsStream = true;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FAsyncOperationError = "";
    FAsyncOperation = TSBPublicKeyOperation.pkoDecrypt;

    FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setStreamInput(true);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setInStream(input);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setOutStream(output);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setCount(size);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setOperation(TSBPublicKeyOperation.pkoDecrypt);
    FWorkingThread.setFreeOnTerminate(true);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).resume();
  }

  /**
   * Same waiting and failure handling as endEncrypt(), for pkoDecrypt.
   */
  public final void endDecrypt() {
    if (!FBusy) {
      throw new EElPublicKeyCryptoError("No async operation pending");
    }
    if ((!FOutputIsStream) || (FAsyncOperation) != (TSBPublicKeyOperation.pkoDecrypt)) {
      throw new EElPublicKeyCryptoError("Incorrect function call");
    }
    while (!FAsyncOperationFinished) {
      SBThreading.sleep(50);
    }
    if (!FAsyncOperationSucceeded) {
      FBusy = false;
      if (((FAsyncOperationError != null) ? FAsyncOperationError.length() : 0) > 0) {
        throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
      } else {
        throw new EElPublicKeyCryptoAsyncError("Async operation failed");
      }
    }
    FBusy = false;
  }

  /**
   * Stream form like beginEncrypt(InputStream, OutputStream, int), requiring the secret key and
   * ended with endSign().
   */
  public final void beginSign(InputStream input, OutputStream output, int size) {
    if (FBusy) {
      throw new EElPublicKeyCryptoError("Async operation pending");
    }
    if (!getSupportsSigning()) {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    if ((FKeyMaterial == null) || (!FKeyMaterial.getSecretKey())) {
      throw new EElPublicKeyCryptoError("Secret key not found");
    }

    optionallyCheckKeyMaterialValidity();

    estimateOutputSize(null, 0, size, TSBPublicKeyOperation.pkoSign);

    FBusy = true;
    FOutputIsStream = true;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FAsyncOperationError = "";
    FAsyncOperation = TSBPublicKeyOperation.pkoSign;

    FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setStreamInput(true);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setInStream(input);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setOutStream(output);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setCount(size);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setOperation(TSBPublicKeyOperation.pkoSign);
    FWorkingThread.setFreeOnTerminate(true);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).resume();
  }

  /**
   * Same waiting and failure handling as endEncrypt(), for pkoSign.
   */
  public final void endSign() {
    if (!FBusy) {
      throw new EElPublicKeyCryptoError("No async operation pending");
    }
    if ((!FOutputIsStream) || (FAsyncOperation) != (TSBPublicKeyOperation.pkoSign)) {
      throw new EElPublicKeyCryptoError("Incorrect function call");
    }
    while (!FAsyncOperationFinished) {
      SBThreading.sleep(50);
    }
    if (!FAsyncOperationSucceeded) {
      FBusy = false;
      if (((FAsyncOperationError != null) ? FAsyncOperationError.length() : 0) > 0) {
        throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
      } else {
        throw new EElPublicKeyCryptoAsyncError("Async operation failed");
      }
    }
    FBusy = false;
  }

  /**
   * Stream form for detached signing, ended with endSignDetached().
   */
  public final void beginSignDetached(InputStream input, OutputStream output, int size) {
    if (FBusy) {
      throw new EElPublicKeyCryptoError("Async operation pending");
    }
    if (!getSupportsSigning()) {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    if ((FKeyMaterial == null) || (!FKeyMaterial.getSecretKey())) {
      throw new EElPublicKeyCryptoError("Secret key not found");
    }

    optionallyCheckKeyMaterialValidity();

    estimateOutputSize(null, 0, size, TSBPublicKeyOperation.pkoSignDetached);

    FBusy = true;
    FOutputIsStream = true;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FAsyncOperationError = "";
    FAsyncOperation = TSBPublicKeyOperation.pkoSignDetached;

    FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);

    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setStreamInput(true);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setInStream(input);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setOutStream(output);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setCount(size);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread))
        .setOperation(TSBPublicKeyOperation.pkoSignDetached);
    FWorkingThread.setFreeOnTerminate(true);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).resume();
  }

  /**
   * Same waiting and failure handling as endEncrypt(), for pkoSignDetached.
   */
  public final void endSignDetached() {
    if (!FBusy) {
      throw new EElPublicKeyCryptoError("No async operation pending");
    }
    if ((!FOutputIsStream) || (FAsyncOperation) != (TSBPublicKeyOperation.pkoSignDetached)) {
      throw new EElPublicKeyCryptoError("Incorrect function call");
    }
    while (!FAsyncOperationFinished) {
      SBThreading.sleep(50);
    }
    if (!FAsyncOperationSucceeded) {
      FBusy = false;
      if (((FAsyncOperationError != null) ? FAsyncOperationError.length() : 0) > 0) {
        throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
      } else {
        throw new EElPublicKeyCryptoAsyncError("Async operation failed");
      }
    }
    FBusy = false;
  }

  /**
   * Stream form for verification, requiring the public key and ended with endVerify().
   */
  public final void beginVerify(InputStream input, OutputStream output, int size) {
    if (FBusy) {
      throw new EElPublicKeyCryptoError("Async operation pending");
    }
    if (!getSupportsSigning()) {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    if ((FKeyMaterial == null) || (!FKeyMaterial.getPublicKey())) {
      throw new EElPublicKeyCryptoError("Public key not found");
    }

    optionallyCheckKeyMaterialValidity();

    estimateOutputSize(null, 0, size, TSBPublicKeyOperation.pkoVerify);

    FBusy = true;
    FOutputIsStream = true;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FAsyncOperationError = "";
    FAsyncOperation = TSBPublicKeyOperation.pkoVerify;

    FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setStreamInput(true);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setInStream(input);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setOutStream(output);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setCount(size);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setOperation(TSBPublicKeyOperation.pkoVerify);
    FWorkingThread.setFreeOnTerminate(true);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).resume();
  }

  /**
   * Same waiting and failure handling as endEncrypt(); on success it returns the outcome stored by
   * onThreadTerminate after clearing FBusy.
   */
  public final TSBPublicKeyVerificationResult endVerify() {
    final TSBPublicKeyVerificationResult pkvrSuccess = TSBPublicKeyVerificationResult.pkvrSuccess;

    if (!FBusy) {
      throw new EElPublicKeyCryptoError("No async operation pending");
    }
    if ((!FOutputIsStream) || (FAsyncOperation) != (TSBPublicKeyOperation.pkoVerify)) {
      throw new EElPublicKeyCryptoError("Incorrect function call");
    }
    while (!FAsyncOperationFinished) {
      SBThreading.sleep(50);
    }
    if (!FAsyncOperationSucceeded) {
      FBusy = false;

      if (((FAsyncOperationError != null) ? FAsyncOperationError.length() : 0) > 0) {
        throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
      } else {
        throw new EElPublicKeyCryptoAsyncError("Async operation failed");
      }
    }
    FBusy = false;
    return FVerificationResult;
  }

  /**
   * Stream form of detached verification: nothing is estimated, decoded or initialized on the
   * calling thread. The worker gets the data stream, the signature stream and both counts, and no
   * output stream is passed to it.
   */
  public final void beginVerifyDetached(InputStream input, InputStream signatureStream, 
    int size, int signatureSize) {
    if (FBusy) {
      throw new EElPublicKeyCryptoError("Async operation pending");
    }
    if (!getSupportsSigning()) {
      throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    if ((FKeyMaterial == null) || (!FKeyMaterial.getPublicKey())) {
      throw new EElPublicKeyCryptoError("Public key not found");
    }

    optionallyCheckKeyMaterialValidity();

    FBusy = true;
    FOutputIsStream = true;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FAsyncOperationError = "";
    FAsyncOperation = TSBPublicKeyOperation.pkoVerifyDetached;

    FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);

    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setStreamInput(true);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setInStream(input);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setSigStream(signatureStream);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setCount(size);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).setSigCount(signatureSize);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread))
        .setOperation(TSBPublicKeyOperation.pkoVerifyDetached);
    FWorkingThread.setFreeOnTerminate(true);
    ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).resume();

  }

  /**
   * Checks only the recorded operation, not FOutputIsStream, so it ends both the buffer and the
   * stream forms of beginVerifyDetached.
   */
  public final TSBPublicKeyVerificationResult endVerifyDetached() {
    final TSBPublicKeyVerificationResult pkvrSuccess = TSBPublicKeyVerificationResult.pkvrSuccess;

    if (!FBusy) {
      throw new EElPublicKeyCryptoError("No async operation pending");
    }
    if ((FAsyncOperation) != (TSBPublicKeyOperation.pkoVerifyDetached)) {
      throw new EElPublicKeyCryptoError("Incorrect function call");
    }
    while (!FAsyncOperationFinished) {
      SBThreading.sleep(50);
    }
    if (!FAsyncOperationSucceeded) {
      FBusy = false;

      if (((FAsyncOperationError != null) ? FAsyncOperationError.length() : 0) > 0) {
        throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
      } else {
        throw new EElPublicKeyCryptoAsyncError("Async operation failed");
      }
    }

    final TSBPublicKeyVerificationResult result = FVerificationResult;
    FBusy = false;
    return result;
  }

  /**
   * Completion handler for the worker. It copies success, error text and verification outcome from
   * the worker, calls the user event if one is assigned, and sets FAsyncOperationFinished last, so
   * the polling loops see the copied results and return only after the event has run. The cast
   * holds because every begin* assigns a TElPublicKeyCryptoWorkingThread.
   */
  protected final void onThreadTerminate(TObject sender) {
    FAsyncOperationSucceeded = ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).getSuccess();
    FAsyncOperationError = ((TElPublicKeyCryptoWorkingThread) (FWorkingThread)).getErrorMessage();
    FVerificationResult = ((TElPublicKeyCryptoWorkingThread) (FWorkingThread))
        .getVerificationResult();
    // An event whose method code is null counts as unassigned and is skipped.
    if (FOnAsyncOperationFinished.method.code != null) {
      FOnAsyncOperationFinished.invoke(this, FAsyncOperationSucceeded);
    }

    FAsyncOperationFinished = true;
    FWorkingThread = null;
  }

  /**
   * Returns a deep copy, so changing the returned event does not alter the stored handler.
   */
  public TSBAsyncOperationFinishedEvent getOnAsyncOperationFinished() {
    TSBAsyncOperationFinishedEvent result = new TSBAsyncOperationFinishedEvent();
    FOnAsyncOperationFinished.fpcDeepCopy(result);
    return result;
  }

  /**
   * Copies the value first and stores the copy only when not busy, so a pending operation keeps
   * the handler it started with and the change is silently dropped.
   */
  public final void setOnAsyncOperationFinished(TSBAsyncOperationFinishedEvent value) {
    TSBAsyncOperationFinishedEvent proc = new TSBAsyncOperationFinishedEvent();
    value.fpcDeepCopy(proc);
    if (!FBusy) {
      proc.fpcDeepCopy(FOnAsyncOperationFinished);
    }
  }

  public boolean getAsyncOperationFinished() {
    return FAsyncOperationFinished;
  }

  /**
   * Returns the stored output encoding; ordinal 1 selects Base64 output in writeToOutput and the
   * drivers.
   */
  public TSBPublicKeyCryptoEncoding getOutputEncoding() {
    final TSBPublicKeyCryptoEncoding newValue = TSBPublicKeyCryptoEncoding.pkeBinary;
    return FOutputEncoding;
  }

  /**
   * Ignored while an async operation is pending, so the encoding cannot change under it.
   */
  public final void setOutputEncoding(TSBPublicKeyCryptoEncoding newValue) {
    if (!FBusy) {
      FOutputEncoding = newValue;
    }
  }

  /**
   * Returns the stored input encoding. decodeInput decodes any nonzero ordinal as Base64, while
   * the streaming loops decode only ordinal 1.
   */
  public TSBPublicKeyCryptoEncoding getInputEncoding() {
    final TSBPublicKeyCryptoEncoding newValue = TSBPublicKeyCryptoEncoding.pkeBinary;
    return FInputEncoding;
  }

  /**
   * Ignored while an async operation is pending.
   */
  public final void setInputEncoding(TSBPublicKeyCryptoEncoding newValue) {
    if (!FBusy) {
      FInputEncoding = newValue;
    }
  }

  /**
   * Read by the detached sign and detached verify paths, which take raw bytes instead of decoding
   * when it is set, and by adjustContextProps.
   */
  public boolean getInputIsHash() {
    return FInputIsHash;
  }

  /**
   * Ignored while busy. Otherwise the flag is stored and, when a context exists, written into it
   * as SB_CTXPROP_INPUT_IS_HASH so an existing context follows the change.
   */
  public final void setInputIsHash(boolean value) {
    if (FBusy) {
      return;
    }
    FInputIsHash = value;
    if (FContext != null) {
      FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH),
          SBCryptoProvUtils.getBufferFromBool(value));
    }
  }

  /**
   * While busy it returns 32767 without reading any state. With a context it reads the
   * SB_CTXPROP_HASH_ALGORITHM OID from the context and maps it back to an algorithm code; without
   * one it returns FHashAlg.
   */
  public final int getHashAlgorithm() {
    if (FBusy) {
      return 32767;
    }

    if (FContext == null) {
      return FHashAlg;
    } else {
      byte[] oid = FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), null);
      return SBConstants.getAlgorithmByOID(oid, false);
    }
  }

  /**
   * Ignored while busy; otherwise FHashAlg is updated and, if a context exists, the algorithm is
   * converted to its OID and stored there too.
   */
  public final void setHashAlgorithm(int hashAlgorithm) {
    if (FBusy) {
      return;
    }
    FHashAlg = hashAlgorithm;
    if (FContext != null) {
      FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM),
        SBConstants.getOIDByHashAlgorithm(hashAlgorithm));
    }
  }

  public TElPublicKeyMaterial getKeyMaterial() {
    return FKeyMaterial;
  }

  /**
   * Ignored while busy, so a pending operation keeps its key.
   */
  public void setKeyMaterial(TElPublicKeyMaterial value) {
    if (!FBusy) {
      FKeyMaterial = value;
    }
  }

  /**
   * True from a begin* call until a matching end* call releases it or cancelAsyncOperation runs.
   */
  public boolean getBusy() {
    return FBusy;
  }

  /**
   * Throws "Key not found" for a missing key. Only when the global
   * SBPublicKeyCrypto.G_CheckKeyIntegrityBeforeUse is set does it also ask the key material for
   * getValid(), throwing "The key is invalid" on false.
   */
  protected final void optionallyCheckKeyMaterialValidity() {
    if (FKeyMaterial == null) {
      throw new EElPublicKeyCryptoError("Key not found");
    } else if (SBPublicKeyCrypto.G_CheckKeyIntegrityBeforeUse) {
      if (!FKeyMaterial.getValid()) {
        throw new EElPublicKeyCryptoError("The key is invalid");
      }
    }
  }

  /**
   * Class-level virtual dispatch: a ClassMethodProc353 bound to cls, the name
   * getName__fpcvirtualclassmethod__ and a single Class parameter is built, deep-copied into
   * clsProc and invoked, so the method resolved for the given class supplies the name.
   */
  protected static String getName(Class<? extends TElPublicKeyCrypto> cls) {
    ClassMethodProc353 clsProc = new ClassMethodProc353();
    new ClassMethodProc353(cls, "getName__fpcvirtualclassmethod__", new Class[] { Class.class })
        .fpcDeepCopy(clsProc);
    return clsProc.invoke();
  }

  /**
   * Base implementation reached through getName; it returns "Empty".
   */
  protected static String getName__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls) {
    return "Empty";
  }

  /**
   * Same dispatch pattern as getName, through ClassMethodProc361.
   */
  protected static String getDescription(Class<? extends TElPublicKeyCrypto> cls) {
    ClassMethodProc361 clsProc = new ClassMethodProc361();
    new ClassMethodProc361(cls, "getDescription__fpcvirtualclassmethod__", new Class[] { Class.class })
        .fpcDeepCopy(clsProc);
    return clsProc.invoke();
  }

  /**
   * Base description, reached through getDescription.
   */
  protected static String getDescription__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls) {
    return "Base class for public key encryption. Do not instantiate.";
  }

  /**
   * Same dispatch for the int overload; ClassMethodProc337.invoke boxes the int into the argument
   * array.
   */
  protected static boolean isAlgorithmSupported(Class<? extends TElPublicKeyCrypto> cls, int algorithm) {
    ClassMethodProc337 clsProc = new ClassMethodProc337();
    new ClassMethodProc337(cls, "isAlgorithmSupported__fpcvirtualclassmethod__",
        new Class[] { Class.class, int.class }).fpcDeepCopy(clsProc);
    return clsProc.invoke(algorithm);
  }

  /**
   * The base class reports no algorithm as supported.
   */
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls,
    int algorithm) {
    return false;
  }

  /**
   * Class.forName("[B") names byte[] for the parameter list. Because it declares a checked
   * exception, everything is caught and rethrown unchanged through sneakyThrow without widening
   * this method's signature.
   */
  protected static boolean isAlgorithmSupported(Class<? extends TElPublicKeyCrypto> cls, byte[] algorithm) {
    try {
      ClassMethodProc345 clsProc = new ClassMethodProc345();
      new ClassMethodProc345(cls, "isAlgorithmSupported__fpcvirtualclassmethod__",
          new Class[] { Class.class, Class.forName("[B") }).fpcDeepCopy(clsProc);
      return clsProc.invoke(algorithm);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }    
  }

  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls,
    byte[] algorithm) {
    return false;
  }

  /**
   * Empty; the static block calls it when the class is loaded.
   */
  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Factory dispatched like getName; the base implementation returns a plain TElPublicKeyCrypto
   * with no provider.
   */
  public static TElPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls) {
    ClassMethodProc431 clsProc = new ClassMethodProc431();
    new ClassMethodProc431(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class })
        .fpcDeepCopy(clsProc);
    return clsProc.invoke();
  }

  public static TElPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls) {
    return new TElPublicKeyCrypto();
  }

  /**
   * Each create overload pairs with the create__fpcvirtualclassmethod__ that has matching
   * parameters, selected by the Class[] passed to the wrapper.
   */
  public static TElPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls, int flags,
    TElCustomCryptoProvider provider) {
    ClassMethodProc381 clsProc = new ClassMethodProc381();
    new ClassMethodProc381(cls, "create__fpcvirtualclassmethod__",
        new Class[] { Class.class, int.class, TElCustomCryptoProvider.class }).fpcDeepCopy(clsProc);
    return clsProc.invoke(flags, provider);
  }

  public static TElPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, int flags, 
    TElCustomCryptoProvider provider) {
    return new TElPublicKeyCrypto(flags, provider);
  }

  public static TElPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls, int flags, 
    TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
    ClassMethodProc411 clsProc = new ClassMethodProc411();
    new ClassMethodProc411(cls, "create__fpcvirtualclassmethod__",
        new Class[] { Class.class, int.class, 
          TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(clsProc);
    return clsProc.invoke(flags, cryptoProviderManager, cryptoProvider);
  }

  public static TElPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, 
    int flags, TElCustomCryptoProviderManager cryptoProviderManager, 
    TElCustomCryptoProvider cryptoProvider) {
    return new TElPublicKeyCrypto(flags, cryptoProviderManager, cryptoProvider);
  }

  public static TElPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls, TElCustomCryptoProvider provider) {
    ClassMethodProc391 clsProc = new ClassMethodProc391();
    new ClassMethodProc391(cls, "create__fpcvirtualclassmethod__",
        new Class[] { Class.class, TElCustomCryptoProvider.class }).fpcDeepCopy(clsProc);
    return clsProc.invoke(provider);
  }

  public static TElPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, 
    TElCustomCryptoProvider provider) {
    return new TElPublicKeyCrypto(provider);
  }

  public static TElPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls, 
    TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider) {
    ClassMethodProc421 clsProc = new ClassMethodProc421();
    new ClassMethodProc421(cls, "create__fpcvirtualclassmethod__",
        new Class[] { Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class })
        .fpcDeepCopy(clsProc);
    return clsProc.invoke(cryptoProviderManager, provider);
  }

  public static TElPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, 
    TElCustomCryptoProviderManager cryptoProviderManager, 
    TElCustomCryptoProvider cryptoProvider) {
    return new TElPublicKeyCrypto(cryptoProviderManager, cryptoProvider);
  }

  /**
   * Declares ClassNotFoundException for the Class.forName lookup instead of rethrowing through
   * sneakyThrow.
   */
  public static TElPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls, byte[] data,
    TElCustomCryptoProvider provider) throws ClassNotFoundException {
    ClassMethodProc371 clsProc = new ClassMethodProc371();
    new ClassMethodProc371(cls, "create__fpcvirtualclassmethod__",
        new Class[] { Class.class, Class.forName("[B"), TElCustomCryptoProvider.class }).fpcDeepCopy(clsProc);
    return clsProc.invoke(data, provider);
  }

  public static TElPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, 
    byte[] data, TElCustomCryptoProvider provider) {
    return new TElPublicKeyCrypto(data, provider);
  }

  /**
   * Declares ClassNotFoundException, yet also catches every Throwable and rethrows it unchanged
   * through sneakyThrow.
   */
  public static TElPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls, byte[] data, 
    TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider) throws ClassNotFoundException {
    try {
      ClassMethodProc401 clsProc = new ClassMethodProc401();
      new ClassMethodProc401(cls, "create__fpcvirtualclassmethod__",
          new Class[] { Class.class, Class.forName("[B"), 
            TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(clsProc);
      return clsProc.invoke(data, cryptoProviderManager, provider);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public static TElPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, byte[] data, 
    TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider) {
    return new TElPublicKeyCrypto(data, cryptoProviderManager, provider);
  }

  // rethrows any throwable, checked ones included, without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to the type parameter is erased at run time, so nothing is checked and the original
    // throwable is thrown; the RuntimeException return type only lets callers write throw
    // sneakyThrow(e) so that Java sees the path end.
    throw (T) thrown;
  }

  /**
   * Typed wrappers over FpcBaseProcVarType, one per dispatched signature. Each binds a method by
   * instance, name and parameter classes, or wraps a TMethod, and its invoke packs the arguments
   * into an Object[] and casts the result. This one returns a boolean for an int argument, and a
   * null result would fail on unboxing.
   */
  private final static class ClassMethodProc337 extends FpcBaseProcVarType {

    /**
     * An empty wrapper, filled afterwards by fpcDeepCopy from a bound one.
     */
    public ClassMethodProc337() {
    }

    public ClassMethodProc337(Object instance, String methodName, Class[] parameterClasses) {
      super(instance, methodName, parameterClasses);
    }

    public ClassMethodProc337(TMethod method) {
      super(method);
    }

    public final boolean invoke(int value1) {
      return (Boolean) invokeObjectFunc(new Object[] { value1 });
    }
  }

  /**
   * Boolean result for a byte[] argument, used by the byte[] isAlgorithmSupported; the array is
   * passed as one element of the argument array.
   */
  private final static class ClassMethodProc345 extends FpcBaseProcVarType {

    public ClassMethodProc345() {
    }

    public ClassMethodProc345(Object instance, String methodName, Class[] parameterClasses) {
      super(instance, methodName, parameterClasses);
    }

    public ClassMethodProc345(TMethod method) {
      super(method);
    }

    public final boolean invoke(byte[] value1) {
      return (Boolean) invokeObjectFunc(new Object[] { value1 });
    }
  }

  /**
   * String result with no arguments, used by getName.
   */
  private final static class ClassMethodProc353 extends FpcBaseProcVarType {

    public ClassMethodProc353() {
    }

    public ClassMethodProc353(Object instance, String methodName, Class[] parameterClasses) {
      super(instance, methodName, parameterClasses);
    }

    public ClassMethodProc353(TMethod method) {
      super(method);
    }

    public final String invoke() {
      return (String) invokeObjectFunc(new Object[] {  });
    }
  }

  /**
   * Same shape as ClassMethodProc353, used by getDescription.
   */
  private final static class ClassMethodProc361 extends FpcBaseProcVarType {

    public ClassMethodProc361() {
    }

    public ClassMethodProc361(Object instance, String methodName, Class[] parameterClasses) {
      super(instance, methodName, parameterClasses);
    }

    public ClassMethodProc361(TMethod method) {
      super(method);
    }

    public final String invoke() {
      return (String) invokeObjectFunc(new Object[] {  });
    }
  }

  /**
   * Builds an instance from data and a provider, used by create(cls, byte[], provider).
   */
  private final static class ClassMethodProc371 extends FpcBaseProcVarType {

    public ClassMethodProc371() {
    }

    public ClassMethodProc371(Object instance, String methodName, Class[] parameterClasses) {
      super(instance, methodName, parameterClasses);
    }

    public ClassMethodProc371(TMethod method) {
      super(method);
    }

    public final TElPublicKeyCrypto invoke(byte[] value1, TElCustomCryptoProvider value2) {
      return (TElPublicKeyCrypto) invokeObjectFunc(new Object[] { value1, value2 });
    }
  }

  /**
   * Builds an instance from int flags and a provider; the int is boxed into the argument array.
   */
  private final static class ClassMethodProc381 extends FpcBaseProcVarType {

    public ClassMethodProc381() {
    }

    public ClassMethodProc381(Object instance, String methodName, Class[] parameterClasses) {
      super(instance, methodName, parameterClasses);
    }

    public ClassMethodProc381(TMethod method) {
      super(method);
    }

    public final TElPublicKeyCrypto invoke(int value1, TElCustomCryptoProvider value2) {
      return (TElPublicKeyCrypto) invokeObjectFunc(new Object[] { value1, value2 });
    }
  }

  /**
   * Builds an instance from a provider alone.
   */
  private final static class ClassMethodProc391 extends FpcBaseProcVarType {

    public ClassMethodProc391() {
    }

    public ClassMethodProc391(Object instance, String methodName, Class[] parameterClasses) {
      super(instance, methodName, parameterClasses);
    }

    public ClassMethodProc391(TMethod method) {
      super(method);
    }

    public final TElPublicKeyCrypto invoke(TElCustomCryptoProvider provider) {
      return (TElPublicKeyCrypto) invokeObjectFunc(new Object[] { provider });
    }
  }

  /**
   * Builds an instance from data, a manager and a provider.
   */
  private final static class ClassMethodProc401 extends FpcBaseProcVarType {

    public ClassMethodProc401() {
    }

    public ClassMethodProc401(Object instance, String methodName, Class[] parameterClasses) {
      super(instance, methodName, parameterClasses);
    }

    public ClassMethodProc401(TMethod method) {
      super(method);
    }

    public final TElPublicKeyCrypto invoke(byte[] value1, 
      TElCustomCryptoProviderManager value2, TElCustomCryptoProvider value3) {
      return (TElPublicKeyCrypto) invokeObjectFunc(new Object[] { value1, value2, value3 });
    }
  }

  /**
   * Builds an instance from flags, a manager and a provider.
   */
  private final static class ClassMethodProc411 extends FpcBaseProcVarType {

    public ClassMethodProc411() {
    }

    public ClassMethodProc411(Object instance, String methodName, Class[] parameterClasses) {
      super(instance, methodName, parameterClasses);
    }

    public ClassMethodProc411(TMethod method) {
      super(method);
    }

    public final TElPublicKeyCrypto invoke(int value1, TElCustomCryptoProviderManager value2, 
      TElCustomCryptoProvider value3) {
      return (TElPublicKeyCrypto) invokeObjectFunc(new Object[] { value1, value2, value3 });
    }
  }

  /**
   * Builds an instance from a manager and a provider.
   */
  private final static class ClassMethodProc421 extends FpcBaseProcVarType {

    public ClassMethodProc421() {
    }

    public ClassMethodProc421(Object instance, String methodName, Class[] parameterClasses) {
      super(instance, methodName, parameterClasses);
    }

    public ClassMethodProc421(TMethod method) {
      super(method);
    }

    public final TElPublicKeyCrypto invoke(TElCustomCryptoProviderManager provManager, 
      TElCustomCryptoProvider cryptoProvider) {
      return (TElPublicKeyCrypto) invokeObjectFunc(new Object[] { provManager, cryptoProvider });
    }
  }

  /**
   * Builds an instance with no arguments, used by create(cls).
   */
  private final static class ClassMethodProc431 extends FpcBaseProcVarType {

    public ClassMethodProc431() {
    }

    public ClassMethodProc431(Object instance, String methodName, Class[] parameterClasses) {
      super(instance, methodName, parameterClasses);
    }

    public ClassMethodProc431(TMethod method) {
      super(method);
    }

    public final TElPublicKeyCrypto invoke() {
      return (TElPublicKeyCrypto) invokeObjectFunc(new Object[] {  });
    }
  }
}
