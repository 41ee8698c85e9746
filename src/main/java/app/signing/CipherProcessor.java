/*
 * Encrypts and decrypts byte arrays, streams and files with a symmetric cipher, with ECIES over an
 * EC key, or with JWE when the compact (3) or JSON (4) encoding is chosen. Setters and string
 * settings only fill fields. initCipher turns those fields into one live engine: a symmetric
 * engine, an ECIES engine, or a JWE object with its key. Each one-shot call runs initCipher, does
 * its work and calls releaseCrypto in a finally block. Chunked work must go through
 * beginEncryption or beginDecryption, then the matching chunk calls, then the matching finish
 * call, all sharing the engine that begin left open.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvManager;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElJWEncryption;
import obnorix.Base.TElJWKey;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBJWCompression;
import obnorix.Base.TSBJWDecryptionResult;
import obnorix.Base.TSBJWEncAlgorithm;
import obnorix.Base.TSBJWKeyAlgorithm;
import obnorix.Base.TSBJWKeyUse;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoEncoding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.PKI.TElECIESCrypto;

/**
 * Implements the progress callback itself, so the symmetric and ECIES engines built in initCipher
 * report through tsbProgressEventCallback, which forwards to the owner.
 */
public class CipherProcessor extends BaseSigner implements TSBProgressEvent.Callback {

  /**
   * Sneaky rethrow: at each call site T is inferred as RuntimeException and the erased cast does
   * nothing, so checked exceptions such as IOException leave undeclared. The return type lets
   * callers write "throw rethrowUnchecked(...)" so the compiler sees the path end.
   */
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T { throw (T)thrown; }

  /**
   * Cipher code produced by parseAlgorithm from algorithmName; initCipher rejects the value 32767
   * as an unsupported algorithm.
   */
  protected int algorithmId;
  protected String algorithmName;
  /**
   * Digest code passed only to the ECIES engine constructor; it starts at 32767, the same start
   * value as macAlgorithm.
   */
  protected int hashAlgorithm;
  protected int macAlgorithm;
  /**
   * Encoding codes: 0 and 1 are the only values the raw byte, stream and file paths accept on the
   * plain side, 2 turns on Base64 in the engine, 3 selects compact JWE and 4 selects JSON JWE.
   */
  protected int inputEncoding;
  protected int outputEncoding;
  protected int tagSize;
  protected int payloadSize;
  /**
   * Mode parsed from the algorithm string; initCipher merges cryptoMode into it, so after init
   * this is the mode the engine actually uses.
   */
  protected TSBSymmetricCryptoMode blockMode;
  /**
   * Mode chosen through setCipherMode; cmDefault means the mode from the algorithm string, if any,
   * decides.
   */
  protected TSBSymmetricCryptoMode cryptoMode;
  protected TSBSymmetricCipherPadding padding;
  /**
   * Bound into AEAD tags for CCM and GCM and into JWE encryption; a non-empty value is rejected
   * for other symmetric modes and for EC keys.
   */
  protected byte[] associatedData;
  /**
   * Filled by setPayload and handed to the symmetric engine as its nonce at each initCipher.
   */
  protected byte[] nonce;
  /**
   * Private copy made in setKey; initCipher requires it to hold symmetric or EC key material.
   */
  protected KeyHolder key;
  protected TSBJWKeyAlgorithm keyAlgorithm;
  /**
   * When true, the JWE object is set to deflate the plaintext before encrypting; it has no effect
   * on the non-JWE paths.
   */
  protected boolean compress;
  protected boolean ctrLittleEndian;
  /**
   * Empty means the JWE stream paths buffer in memory; otherwise they buffer through a temporary
   * file under this path.
   */
  protected String tempPath;
  /**
   * Stays null unless the owner implements ProgressEvents; in that case progress callbacks are
   * dropped.
   */
  protected ProgressEvents progressListener;
  /**
   * Only one of symmetricCrypto, eciesCrypto and jweEncryption is set after initCipher; the chunk
   * and finish methods test the first two to see whether a session is open.
   */
  protected TElSymmetricCrypto symmetricCrypto;
  protected TElECIESCrypto eciesCrypto;
  /**
   * Built only for encodings 3 and 4, together with jweKey, which is derived from the same key
   * material.
   */
  protected TElJWEncryption jweEncryption;
  protected TElJWKey jweKey;

  /**
   * Creates a new cryptographic processor instance
   * @param owner The owning object; it receives progress events if it
   *   implements ProgressEvents.
   */
  public CipherProcessor(Object owner, Object target) {
    // The owner doubles as progress listener when it has the right interface, so callers need not
    // register one separately.
    super(owner, target);
    if (owner instanceof ProgressEvents)
      progressListener = (ProgressEvents)owner;

    // store initializing variables
    this.symmetricCrypto = null;
    this.jweEncryption = null;
    this.jweKey = null;
    this.inputEncoding = 0;
    this.outputEncoding = 0;
    // Defaults give AES256 with PKCS5 padding, a 16-byte tag, no associated data and raw
    // encodings; with no mode anywhere the JWE path picks the CBC-HMAC variant.
    this.algorithmName = "AES256";
    this.hashAlgorithm = 32767;
    this.macAlgorithm = 32767;
    this.associatedData = SBUtils.emptyArray();
    this.cryptoMode = TSBSymmetricCryptoMode.cmDefault;
    this.padding = TSBSymmetricCipherPadding.cpPKCS5;
    this.nonce = SBUtils.emptyArray();
    this.tagSize  = 16;
    this.payloadSize  = 0;
    this.key = null;
    this.compress = false;
    this.ctrLittleEndian = false;
    this.tempPath = "";
    this.keyAlgorithm = TSBJWKeyAlgorithm.jwkalUnknown;
    // Runs on every construction, before any cipher can be set up.
    Registry.getInstance().initialize();
  }

  /**
   * Maps a mode to the code the crypto provider expects in property queries. These codes differ
   * from the public ones in getCipherModeId: CTR is 4 here but 3 there, and CFB8 is 3 here but 4
   * there. ChaCha20-Poly1305 gets 8; null and unlisted modes give 0.
   */
  protected int modeToCode(TSBSymmetricCryptoMode value){
    if (value != null){
      if (value == TSBSymmetricCryptoMode.cmECB)
        return 1;
      if (value == TSBSymmetricCryptoMode.cmCBC)
        return 2;
      if (value == TSBSymmetricCryptoMode.cmCTR)
        return 4;
      if (value == TSBSymmetricCryptoMode.cmCFB8)
        return 3;
      if (value == TSBSymmetricCryptoMode.cmCCM)
        return 6;
      if (value == TSBSymmetricCryptoMode.cmGCM)
        return 7;
      if (value == TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305)
        return 8;
    }
    return 0;
  }

  protected void parseAlgorithm(){
    String[] algName, algMode;
    // One-element arrays act as out parameters for stringSplitPV.
    algName = CoreUtils.singletonStringArray("");
    algMode = CoreUtils.singletonStringArray("");
    // Tries a space first and then a hyphen, so "AES256 GCM" and "AES256-GCM" both yield name
    // "AES256" and mode "GCM". If neither split succeeds, the whole string becomes the name and
    // the mode is empty.
    boolean splitResult = SBStrUtils.stringSplitPV(this.algorithmName, algName, algMode, ' ');
    if (!splitResult) {
      splitResult = SBStrUtils.stringSplitPV(this.algorithmName, algName, algMode, '-');
    }
    if (!splitResult) {
      algName[0]  = this.algorithmName;
      algMode[0]  = "";
    }
    this.algorithmId = HashAlgorithms.symmetricAlgorithmCode(algName[0]);
    // Overwrites blockMode from the string alone; the merge with cryptoMode only happens later in
    // initCipher.
    this.blockMode = HashAlgorithms.cryptoModeFromName(algMode[0]);
  }

  /**
   * The guard means encodings cannot change while a begin/chunk/finish session holds a symmetric
   * or JWE engine; releaseCrypto clears both.
   */
  public void setInputEncoding(int value){
    // already initialized
    if (this.symmetricCrypto != null || this.jweEncryption != null)
      CoreUtils.throwIntError(0x100003, "Cannot change encoding for initialized function");
    // ~value maps -1 through -5 to the cases 0 through 4, so only those negative values are
    // rejected. For example, value 3 gives ~3 = -4, no case matches, and compact JWE is stored.
    switch (~value){
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
        CoreUtils.throwIntError(0x100004, "Unsupported input encoding");
        break;
    }
    this.inputEncoding = value;
  }

  /**
   * Passing the same object is a no-op and passing null just drops the current key; otherwise the
   * old holder is released and a fresh KeyHolder filled by copyFrom replaces it.
   */
  public void setKey(KeyHolder value){
    if (value != this.key){
      if (this.key != null){
        try {
          CoreUtils.ignore(this.key);
        }
        finally {
          // In finally, so the field is cleared even if releasing the old holder throws.
          this.key = null;
        }
      }
      if (value != null){
        this.key = new KeyHolder();
        this.key.copyFrom(value);
      }
    }
  }

  /**
   * Runs GCM or CCM over whole streams. For CCM the associated-data length is declared before
   * initialization, then the associated data is fed, then setAssociatedData(false) moves the
   * engine to the payload. The input is read in 16384-byte blocks, and each block's output is
   * written out before the next read. Finalization appends the remaining output.
   */
  protected void encryptStreamAead(InputStream inputStream, OutputStream outputStream){
    try {
      final byte[][] outputValues = new byte[1][];
      // Upper bound on total bytes read, counted down per block; the loop also ends at end of
      // stream, so this limit only matters beyond 2147483647 bytes.
      final long[] readStarted  = { 2147483647L };
      if (blockMode == TSBSymmetricCryptoMode.cmCCM)
        this.symmetricCrypto.setAssociatedDataSize(this.associatedData != null ? this.associatedData.length : 0);
      this.symmetricCrypto.initializeEncryption();
      if ((this.associatedData != null ? this.associatedData.length : 0) > 0){
        // The one-byte output array is a placeholder; the update's return value is not used for
        // the associated data.
        outputValues[0] = CoreUtils.resizeBytes(outputValues[0], 1);
        this.symmetricCrypto.encryptUpdate(this.associatedData, 0, this.associatedData != null ? this.associatedData.length : 0, outputValues, 0, 1);
      }
      if (blockMode == TSBSymmetricCryptoMode.cmCCM || blockMode == TSBSymmetricCryptoMode.cmGCM)
        this.symmetricCrypto.setAssociatedData(false);

      {
        byte[] buf = CoreUtils.resizeBytes((byte[]) null, 16384);
        while (readStarted[0] > 0){
          int inputBufOffset  = 0;
          int read;
          // Example: a 40000-byte input is read as 16384, 16384 and 7232 bytes, then read returns
          // -1 and the loop breaks.
          read = inputStream.read(buf, 0, (int) Math.min(16384L, readStarted[0]));
          inputBufOffset = read;
          if (inputBufOffset <= 0)
            break;
          // Two-pass sizing: a call with output length 0 returns the size needed, the array is
          // resized, and the same input is passed again to fill it.
          int i = this.symmetricCrypto.encryptUpdate(buf, 0, inputBufOffset, outputValues, 0, 0);
          {
            outputValues[0] = CoreUtils.resizeBytes(outputValues[0], i);
            i = this.symmetricCrypto.encryptUpdate(buf, 0, inputBufOffset, outputValues, 0, i);
          }
          outputStream.write(outputValues[0], 0, i);
          readStarted[0] = readStarted[0] - inputBufOffset;
        }
        {
          outputValues[0] = CoreUtils.resizeBytes(outputValues[0], 0);
          // Finalization uses the same two-pass sizing; a result of 0 writes nothing.
          int n = this.symmetricCrypto.finalizeEncryption(outputValues, 0, 0);
          outputValues[0] = CoreUtils.resizeBytes(outputValues[0], n);
          n = this.symmetricCrypto.finalizeEncryption(outputValues, 0, n);
          if (n > 0)
            outputStream.write(outputValues[0], 0, n);
        }
      }
    }
    catch (Throwable thrown){
      throw rethrowUnchecked(thrown);
    }
  }

  public void setAlgorithm(String value){
    this.algorithmName = value;
  }

  /**
   * Keys match case-insensitively; anything not handled here goes to the base class. KeyAlgorithm
   * goes through setKeyAlgorithmName, so an unknown name raises an error.
   */
  @Override
  protected void applySetting(String key, String value){
    if (CoreUtils.equalsIgnoreCaseNullable(key, "Compress"))
      this.compress = Defaults.instance.validateBoolean(value);
    else if (CoreUtils.equalsIgnoreCaseNullable(key, "CTRLittleEndian"))
      this.ctrLittleEndian = Defaults.instance.validateBoolean(value);
    else if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath"))
      this.tempPath = Defaults.instance.asText(value);
    else if (CoreUtils.equalsIgnoreCaseNullable(key, "KeyAlgorithm"))
      this.setKeyAlgorithmName(Defaults.instance.asText(value));
    else super.applySetting(key, value);
  }

  public void setAssociatedData(byte[] value){
    // Stores a clone, so later changes to the caller's array do not reach the cipher.
    this.associatedData = SBBufferUtils.cloneArray(value);
  }

  /**
   * The two boolean keys share the formatBoolean exit below; the text keys and unknown keys return
   * straight from the else branch.
   */
  @Override
  protected String readSetting(String key){
    ConfigurableObject.ValueConverter writer;
    boolean flag;
    if (CoreUtils.equalsIgnoreCaseNullable(key, "Compress")){
      writer = Defaults.instance;
      flag = compress;
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(key, "CTRLittleEndian")){
      writer = Defaults.instance;
      flag = ctrLittleEndian;
    }
    else return CoreUtils.equalsIgnoreCaseNullable(key, "TempPath")
        ? Defaults.instance.asIs(tempPath)
        : CoreUtils.equalsIgnoreCaseNullable(key, "KeyAlgorithm")
        ? Defaults.instance.asIs(getKeyAlgorithmName())
        : super.readSetting(key);
    return writer.formatBoolean(flag);
  }

  protected void initCipher(){
    // Drops any engine left from an earlier call or an open chunk session, so every setup starts
    // from current settings.
    releaseCrypto();
    parseAlgorithm();
    if (this.algorithmId == 32767)
      CoreUtils.throwIntError(1048578, "Unsupported key algorithm");
    // A mode in the algorithm string and a mode from setCipherMode must agree. For example,
    // "AES256-CBC" with setCipherMode(5) (GCM) fails, while "AES256" with GCM, or "AES256-GCM"
    // with no mode set, succeeds.
    if ((this.blockMode != TSBSymmetricCryptoMode.cmDefault) && ((this.cryptoMode != TSBSymmetricCryptoMode.cmDefault) && (this.cryptoMode != this.blockMode)))
      CoreUtils.throwIntError(1048578, "The mode in the encryption algorithm differs from that specified in the property");
    if (this.blockMode == TSBSymmetricCryptoMode.cmDefault)
      this.blockMode = this.cryptoMode;
    if (this.key == null)
      CoreUtils.throwIntError(1048578, "No key provided");
    if (!(key.getKeyMaterial() instanceof TElSymmetricKeyMaterial)
        && (!(key.getKeyMaterial() instanceof TElECKeyMaterial)))
      CoreUtils.throwIntError(1048578, "Invalid key type");
    // Either side using a JSON encoding sends the whole operation through JWE, which supports only
    // symmetric key material here.
    if ((this.inputEncoding == 3) || (this.inputEncoding == 4) || (this.outputEncoding == 3) || (this.outputEncoding == 4)){
      // JSON encodings are handled by a JWE object
      if (key.getKeyMaterial() instanceof TElECKeyMaterial)
        CoreUtils.throwIntError(1048578, "Unsupported key type");
      this.jweEncryption = new TElJWEncryption();
      this.jweEncryption.setKeyAlgorithm(keyAlgorithm);
      // Ids 28677, 28678 and 28679 pick the 128-, 192- and 256-bit content algorithms. GCM selects
      // the GCM variant; CBC or no mode selects the matching CBC-HMAC variant. Any other mode or
      // id is rejected.
      switch (this.algorithmId - 28677){
        case 0:
          if (this.blockMode == TSBSymmetricCryptoMode.cmGCM)
            this.jweEncryption.setEncAlgorithm(TSBJWEncAlgorithm.jwealA128GCM);

          else if ((this.blockMode == TSBSymmetricCryptoMode.cmCBC) || (this.blockMode == TSBSymmetricCryptoMode.cmDefault))
            this.jweEncryption.setEncAlgorithm(TSBJWEncAlgorithm.jwealA128CBC_HS256);

          else {
            // The half-configured JWE object is disposed and the field nulled before the error, so
            // releaseCrypto will not see it later.
            CoreUtils.ignore(this.jweEncryption);
            this.jweEncryption = null;
            CoreUtils.throwIntError(1048578, "Unsupported encryption algorithm");
          }
          break;

        case 1:
          if (this.blockMode == TSBSymmetricCryptoMode.cmGCM)
            this.jweEncryption.setEncAlgorithm(TSBJWEncAlgorithm.jwealA192GCM);

          else if ((this.blockMode == TSBSymmetricCryptoMode.cmCBC) || (this.blockMode == TSBSymmetricCryptoMode.cmDefault))
            this.jweEncryption.setEncAlgorithm(TSBJWEncAlgorithm.jwealA192CBC_HS384);

          else {
            CoreUtils.ignore(this.jweEncryption);
            this.jweEncryption = null;
            CoreUtils.throwIntError(1048578, "Unsupported encryption algorithm");
          }
          break;

        case 2:
          if (this.blockMode == TSBSymmetricCryptoMode.cmGCM)
            this.jweEncryption.setEncAlgorithm(TSBJWEncAlgorithm.jwealA256GCM);

          else if ((this.blockMode == TSBSymmetricCryptoMode.cmCBC) || (this.blockMode == TSBSymmetricCryptoMode.cmDefault))
            this.jweEncryption.setEncAlgorithm(TSBJWEncAlgorithm.jwealA256CBC_HS512);

          else {
            CoreUtils.ignore(this.jweEncryption);
            this.jweEncryption = null;
            CoreUtils.throwIntError(1048578, "Unsupported encryption algorithm");
          }
          break;

        default:
          CoreUtils.ignore(this.jweEncryption);
          this.jweEncryption = null;
          CoreUtils.throwIntError(1048578, "Unsupported encryption algorithm");
      }
      if (this.compress)
        this.jweEncryption.setCompression(TSBJWCompression.jwcDeflate);
      // The key object is tied to the JWE object and loaded from the holder's material; the method
      // returns before any symmetric or ECIES engine is built.
      this.jweKey = new TElJWKey(this.jweEncryption);
      this.jweKey.loadFromKeyMaterial(key.getKeyMaterial());
      this.jweKey.setKeyUse(TSBJWKeyUse.jwuseEncryption);
      return;
    }
    if (key.getKeyMaterial() instanceof TElSymmetricKeyMaterial){
      // Associated data needs an AEAD mode: for example, non-empty data with CBC is rejected here,
      // while the same data with GCM passes.
      if (((this.associatedData != null ? this.associatedData.length : 0) > 0)
          && ((this.blockMode != TSBSymmetricCryptoMode.cmCCM) && (this.blockMode != TSBSymmetricCryptoMode.cmGCM)))
        CoreUtils.throwIntError(1048578, "Unsupported mode for not empty associated data");
      // Nonce, tag size, payload size and the CTR byte order are copied from the fields only here,
      // so setters called during an open session take effect at the next initCipher.
      this.symmetricCrypto = new TElSymmetricCrypto(this.algorithmId, this.macAlgorithm, this.blockMode, null);
      this.symmetricCrypto.setOnProgress(new TSBProgressEvent(this));
      TElKeyMaterial material = key.getKeyMaterial();
      this.symmetricCrypto.setKeyMaterial(material instanceof TElSymmetricKeyMaterial ? (TElSymmetricKeyMaterial)material : null);
      this.symmetricCrypto.setPadding(this.padding);
      this.symmetricCrypto.setNonce(this.nonce);
      this.symmetricCrypto.setTagSize(this.tagSize);
      this.symmetricCrypto.setPayloadSize(this.payloadSize);
      this.symmetricCrypto.setCTRLittleEndian(this.ctrLittleEndian);
      // Only encoding 2 changes the engine; 0 and 1 leave it on raw bytes.
      if (this.inputEncoding == 2)
        this.symmetricCrypto.setInputEncoding(TSBSymmetricCryptoEncoding.skeBase64);
      if (this.outputEncoding == 2)
        this.symmetricCrypto.setOutputEncoding(TSBSymmetricCryptoEncoding.skeBase64);
    }
    else {
      // The ECIES branch has no associated-data support, so any non-empty value stops here.
      if ((this.associatedData != null ? this.associatedData.length : 0) > 0)
        CoreUtils.throwIntError(1048578, "Unsupported key type for not empty associated data");
      // ECIES takes the parsed cipher id plus the hash and MAC codes; block mode, nonce and tag
      // size are not passed to it.
      this.eciesCrypto = new TElECIESCrypto(this.algorithmId, this.hashAlgorithm, this.macAlgorithm, null);
      this.eciesCrypto.setOnProgress(new TSBProgressEvent(this));
      TElKeyMaterial material = key.getKeyMaterial();
      this.eciesCrypto.setKeyMaterial(material instanceof TElECKeyMaterial ? (TElECKeyMaterial)material : null);
      this.eciesCrypto.setPadding(this.padding);
      if (this.inputEncoding == 2)
        this.eciesCrypto.setInputEncoding(TSBSymmetricCryptoEncoding.skeBase64);
      if (this.outputEncoding == 2)
        this.eciesCrypto.setOutputEncoding(TSBSymmetricCryptoEncoding.skeBase64);
    }
  }

  /**
   * Same rules as setInputEncoding: locked while a symmetric or JWE engine exists, and only -1
   * through -5 rejected.
   */
  public void setOutputEncoding(int value){
    // already initialized
    if (this.symmetricCrypto != null || this.jweEncryption != null)
      CoreUtils.throwIntError(0x100003, "Cannot change encoding for initialized function");
    switch (~value){
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
        CoreUtils.throwIntError(0x100004, "Unsupported output encoding");
        break;
    }
    this.outputEncoding = value;
  }

  /**
   * Mirror of encryptStreamAead with the same associated-data preamble, 16384-byte blocks and
   * two-pass sizing. The authentication result is only known at finalization, after the loop has
   * already written every block's output.
   */
  protected void decryptStreamAead(InputStream inputStream, OutputStream outputStream){
    try {
      final byte[][] outputValues = new byte[1][];
      final long[] readStarted  = { 2147483647L };
      if (blockMode == TSBSymmetricCryptoMode.cmCCM)
        this.symmetricCrypto.setAssociatedDataSize(this.associatedData != null ? this.associatedData.length : 0);
      this.symmetricCrypto.initializeDecryption();
      if ((this.associatedData != null ? this.associatedData.length : 0) > 0){
        outputValues[0] = CoreUtils.resizeBytes(outputValues[0], 1);
        this.symmetricCrypto.decryptUpdate(this.associatedData, 0, this.associatedData != null ? this.associatedData.length : 0, outputValues, 0, 1);
      }
      if (blockMode == TSBSymmetricCryptoMode.cmCCM || blockMode == TSBSymmetricCryptoMode.cmGCM)
        this.symmetricCrypto.setAssociatedData(false);

      {
        byte[] buf = CoreUtils.resizeBytes((byte[]) null, 16384);
        while (readStarted[0] > 0){
          int inputBufOffset  = 0;
          int read;
          read = inputStream.read(buf, 0, (int) Math.min(16384L, readStarted[0]));
          inputBufOffset = read;
          if (inputBufOffset <= 0)
            break;
          int i = this.symmetricCrypto.decryptUpdate(buf, 0, inputBufOffset, outputValues, 0, 0);
          {
            outputValues[0] = CoreUtils.resizeBytes(outputValues[0], i);
            i = this.symmetricCrypto.decryptUpdate(buf, 0, inputBufOffset, outputValues, 0, i);
          }
          outputStream.write(outputValues[0], 0, i);
          readStarted[0] = readStarted[0] - inputBufOffset;
        }
        {
          outputValues[0] = CoreUtils.resizeBytes(outputValues[0], 0);
          int n = this.symmetricCrypto.finalizeDecryption(outputValues, 0, 0);
          outputValues[0] = CoreUtils.resizeBytes(outputValues[0], n);
          n = this.symmetricCrypto.finalizeDecryption(outputValues, 0, n);
          // A negative count from finalization is treated as failed authentication and raises
          // error 42991619; otherwise any remaining bytes are written.
          if (n < 0)
            CoreUtils.throwIntError(42991619, "Decryption failed");
          if (n > 0)
            outputStream.write(outputValues[0], 0, n);
        }
      }
    }
    catch (Throwable thrown){
      throw rethrowUnchecked(thrown);
    }
  }

  /**
   * The plain side must be raw (0 or 1); the output side may be Base64 or JWE. The source must
   * exist and the destination name must be non-empty before any engine is built.
   */
  public void encryptFile(String source, String destination){
    try {
      if ((this.inputEncoding != 1) && (this.inputEncoding != 0))
        CoreUtils.throwIntError(1048578, "Unsupported input encoding");
      if (CoreUtils.isNullOrEmpty(source))
        CoreUtils.throwIntError(1048577, "The source filename is empty");
      if (CoreUtils.isNullOrEmpty(destination))
        CoreUtils.throwIntError(1048577, "The destination filename is not set");
      if (!SBUtils.fileExists(source))
        CoreUtils.throwIntError(42991618, "The source file does not exist");
      initCipher();
      try {
        // The JWE branch reads the whole file into memory as plaintext and writes the compact or
        // JSON text as UTF-8 bytes.
        if ((this.outputEncoding == 3) || (this.outputEncoding == 4)){
          TElStream inputStream;
          TElStream outputStream;
          inputStream = StreamUtils.openStreamRead(source);
          outputStream = StreamUtils.openStreamWrite(destination);
          try {
            this.jweEncryption.setAddAuthData(associatedData);
            this.jweEncryption.setPlaintext(SBStreams.streamReadAllFromCurrentPosition(inputStream));
            if (this.outputEncoding == 3)
              SBStreams.streamWrite(outputStream, SBStrUtils.strToUTF8(this.jweEncryption.encryptToCompact(this.jweKey)));
            else
              SBStreams.streamWrite(outputStream, SBStrUtils.strToUTF8(this.jweEncryption.encryptToJSON(this.jweKey).getText()));
          }
          finally {
            CoreUtils.ignore(inputStream);
            CoreUtils.ignore(outputStream);
          }
        }
        else {
          InputStream input;
          OutputStream output;
          input = CoreUtils.openInput(source);
          output = CoreUtils.openOutput(destination);
          try {
            if (this.symmetricCrypto != null){
              // GCM and CCM go through encryptStreamAead so associated data and tag handling
              // apply; other modes use the engine's own stream method.
              if ((this.symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmGCM) || (this.symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmCCM))
                encryptStreamAead(input, output);
              else this.symmetricCrypto.encrypt(input, output);
            }
            else this.eciesCrypto.encrypt(input, output);
          }
          finally {
            CoreUtils.ignore(input);
            CoreUtils.ignore(output);
          }
        }
      }
      finally {
        // Runs even when encryption throws, so no engine survives a file call.
        releaseCrypto();
      }
    }
    catch (Throwable thrown){
      throw rethrowUnchecked(thrown);
    }
  }

  /**
   * Stores a clone in the nonce field; it reaches the engine at the next initCipher.
   */
  public void setPayload(byte[] value){
    this.nonce = SBBufferUtils.cloneArray(value);
  }

  /**
   * Each engine is disposed and its field nulled. The null checks in the chunk methods and the
   * encoding setters rely on these fields being null after release.
   */
  protected void releaseCrypto(){
    if (this.symmetricCrypto != null){
      CoreUtils.ignore(this.symmetricCrypto);
      this.symmetricCrypto = null;
    }
    if (this.eciesCrypto != null){
      CoreUtils.ignore(this.eciesCrypto);
      this.eciesCrypto = null;
    }
    if (this.jweKey != null){
      CoreUtils.ignore(this.jweKey);
      this.jweKey = null;
    }
    if (this.jweEncryption != null){
      CoreUtils.ignore(this.jweEncryption);
      this.jweEncryption = null;
    }
  }

  /**
   * Codes 1 to 6 match getCipherModeId; any other value, including 0, resets to cmDefault so the
   * algorithm string decides the mode.
   */
  public void setCipherMode(int value){
    switch (value){
      case 1:
        this.cryptoMode = TSBSymmetricCryptoMode.cmECB;
        break;

      case 2:
        this.cryptoMode = TSBSymmetricCryptoMode.cmCBC;
        break;

      case 3:
        this.cryptoMode = TSBSymmetricCryptoMode.cmCTR;
        break;

      case 4:
        this.cryptoMode = TSBSymmetricCryptoMode.cmCFB8;
        break;

      case 5:
        this.cryptoMode = TSBSymmetricCryptoMode.cmGCM;
        break;

      case 6:
        this.cryptoMode = TSBSymmetricCryptoMode.cmCCM;
        break;

      default:
        this.cryptoMode = TSBSymmetricCryptoMode.cmDefault;
        break;
    }
  }

  /**
   * Stream version of encryptFile; null streams are rejected before initCipher, and the engine is
   * released in finally either way.
   */
  public void encryptStream(InputStream inputStream, OutputStream outputStream){
    try {
      if ((this.inputEncoding != 1) && (this.inputEncoding != 0))
        CoreUtils.throwIntError(1048578, "Unsupported input encoding");
      if (inputStream == null)
        CoreUtils.throwIntError(1048577, "No input stream provided");
      if (outputStream == null)
        CoreUtils.throwIntError(1048577, "No output stream provided");
      initCipher();
      try {
        if ((this.outputEncoding == 3) || (this.outputEncoding == 4)){
          this.jweEncryption.setAddAuthData(associatedData);
          String encrypted;
          {
            // The JWE path needs the whole plaintext at once, so the input is drained through a
            // memory stream, or through a temporary file when TempPath is set.
            TElStream stream;
            if (SBStrUtils.stringIsEmpty(this.tempPath))
              stream = new TElMemoryStream(inputStream);
            else stream = new TElTempFileStream(this.tempPath, inputStream);
            try {
              this.jweEncryption.setPlaintext(SBStreams.streamReadAllFromCurrentPosition(stream));
            }
            finally {
              stream.close();
              CoreUtils.ignore(stream);
            }
          }
          if (this.outputEncoding == 3)
            encrypted = this.jweEncryption.encryptToCompact(this.jweKey);
          else encrypted = this.jweEncryption.encryptToJSON(this.jweKey).getText();
          {
            // The encrypted text is written through a wrapper of the same kind over the caller's
            // output stream.
            TElStream stream;
            if (SBStrUtils.stringIsEmpty(this.tempPath))
              stream = new TElMemoryStream(null, outputStream);
            else stream = new TElTempFileStream(this.tempPath, outputStream);
            try {
              SBStreams.streamWrite(stream, SBStrUtils.strToUTF8(encrypted));
            }
            finally {
              stream.close();
              CoreUtils.ignore(stream);
            }
          }
        }
        else if (this.symmetricCrypto != null){
          if ((this.symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmGCM) || (this.symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmCCM))
            encryptStreamAead(inputStream, outputStream);
          else this.symmetricCrypto.encrypt(inputStream, outputStream);
        }
        else this.eciesCrypto.encrypt(inputStream, outputStream);
      }
      finally {
        releaseCrypto();
      }
    }
    catch (Throwable thrown){
      throw rethrowUnchecked(thrown);
    }
  }

  /**
   * The cipher side may be raw, Base64 or JWE, but the recovered plaintext must be raw (0 or 1);
   * the file checks match encryptFile.
   */
  public void decryptFile(String source, String destination){
    try {
      if ((this.outputEncoding != 1) && (this.outputEncoding != 0))
        CoreUtils.throwIntError(1048578, "Unsupported output encoding");
      if (CoreUtils.isNullOrEmpty(source))
        CoreUtils.throwIntError(1048577, "The source filename is empty");
      if (CoreUtils.isNullOrEmpty(destination))
        CoreUtils.throwIntError(1048577, "The destination filename is not set");
      if (!SBUtils.fileExists(source))
        CoreUtils.throwIntError(42991618, "The source file does not exist");
      initCipher();
      try {
        if ((this.inputEncoding == 3) || (this.inputEncoding == 4)){
          TElStream inputStream;
          TElStream outputStream;
          inputStream = StreamUtils.openStreamRead(source);
          outputStream = StreamUtils.openStreamWrite(destination);
          try {
            String buffer = SBStrUtils.utf8ToStr(SBStreams.streamReadAllFromCurrentPosition(inputStream));
            // On success the plaintext is written. Otherwise the first non-success entry in the
            // results decides the error text. If tryDecrypt fails but the results are empty or all
            // successful, nothing is written and no error is raised.
            if (this.jweEncryption.tryDecrypt(buffer, this.jweKey))
              SBStreams.streamWrite(outputStream, this.jweEncryption.getPlaintext());
            else {
              final int c = (this.jweEncryption.getResults() != null ? this.jweEncryption.getResults().length : 0);
              int i = 0;
              // The guard plus do-while visits indexes 0 to c-1 and does nothing when c is 0.
              if (i <= ((c) - (1))){
                do {
                  if (this.jweEncryption.getResults()[i] != TSBJWDecryptionResult.jwdrSuccess){
                    CoreUtils.throwIntError(42991619, SignatureResults.decryptionMessage(this.jweEncryption.getResults()[i]));
                    break;
                  }
                }
                while ((++i) != c);
              }
            }
          }
          finally {
            CoreUtils.ignore(inputStream);
            CoreUtils.ignore(outputStream);
          }
        }
        else {
          InputStream input;
          OutputStream output;
          input = CoreUtils.openInput(source);
          output = CoreUtils.openOutput(destination);
          try {
            if (this.symmetricCrypto != null){
              if ((this.symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmGCM) || (this.symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmCCM))
                decryptStreamAead(input, output);
              else this.symmetricCrypto.decrypt(input, output, 0);
            }
            else this.eciesCrypto.decrypt(input, output, 0);
          }
          finally {
            CoreUtils.ignore(input);
            CoreUtils.ignore(output);
          }
        }
      }
      finally {
        releaseCrypto();
      }
    }
    catch (Throwable thrown){
      throw rethrowUnchecked(thrown);
    }
  }

  /**
   * One-shot encryption of a whole array; a null buffer is treated as length 0. Each branch uses
   * two-pass sizing and returns a copy trimmed to the exact count, and the engine is released in
   * finally.
   */
  public byte[] encryptBytes(byte[] buffer){
    if ((this.inputEncoding != 1) && (this.inputEncoding != 0))
      CoreUtils.throwIntError(1048578, "Unsupported input encoding");
    int i  = 0;
    TSBInteger c = new TSBInteger();
    byte[][] o = new byte[1][];
    initCipher();
    try {
      if ((this.outputEncoding == 3) || (this.outputEncoding == 4)){
        this.jweEncryption.setAddAuthData(this.associatedData);
        // JWE output is the UTF-8 bytes of the compact or JSON text, not raw ciphertext.
        this.jweEncryption.setPlaintext(SBBufferUtils.cloneArray(buffer));
        if (this.outputEncoding == 3)
          buffer = SBStrUtils.strToUTF8(this.jweEncryption.encryptToCompact(this.jweKey));
        else
          buffer = SBStrUtils.strToUTF8(this.jweEncryption.encryptToJSON(this.jweKey).getText());
        return buffer;
      }
      if (this.symmetricCrypto != null){
        if ((this.symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmGCM)
            || (this.symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmCCM)){
          i  = 0;
          // AEAD modes take the associated data in the same call; the first call with output size
          // 0 only returns the length needed.
          i = this.symmetricCrypto.encryptAEAD(this.associatedData, 0, this.associatedData != null ? this.associatedData.length : 0, buffer, 0, buffer != null ? buffer.length : 0, o, 0, i);
          o[0] = CoreUtils.resizeBytes(o[0], i);
          i = this.symmetricCrypto.encryptAEAD(this.associatedData, 0, this.associatedData != null ? this.associatedData.length : 0, buffer, 0, buffer != null ? buffer.length : 0, o, 0, i);
          buffer = SBBufferUtils.cloneArray(o[0], 0, i);
          return buffer;
        }
        else {
          i  = 0;
          i = this.symmetricCrypto.encrypt(buffer, 0, buffer != null ? buffer.length : 0, o, 0, i);
          o[0] = CoreUtils.resizeBytes(o[0], i);
          i = this.symmetricCrypto.encrypt(buffer, 0, buffer != null ? buffer.length : 0, o, 0, i);
          buffer = SBBufferUtils.cloneArray(o[0], 0, i);
          return buffer;
        }
      }
      else {
        // ECIES reports its size through the TSBInteger in/out value instead of a return value; it
        // starts at 0 to ask for the size.
        c.value = 0;
        this.eciesCrypto.encrypt(buffer, 0, buffer != null ? buffer.length : 0, o, 0, c);
        o[0] = CoreUtils.resizeBytes(o[0], c.value);
        this.eciesCrypto.encrypt(buffer, 0, buffer != null ? buffer.length : 0, o, 0, c);
        buffer = SBBufferUtils.cloneArray(o[0], 0, c.value);
        return buffer;
      }
    }
    finally {
      releaseCrypto();
    }
  }

  public int getInputEncoding(){
    return this.inputEncoding;
  }

  /**
   * Codes match getPaddingId: 1 is PKCS5, 2 is ANSI X9.23, and every other value means no padding.
   */
  public void setPadding(int value){
    switch (value){
      case 1:
        this.padding = TSBSymmetricCipherPadding.cpPKCS5;
        break;

      case 2:
        this.padding = TSBSymmetricCipherPadding.cpANSIX923;
        break;

      default:
        this.padding = TSBSymmetricCipherPadding.cpNone;
        break;
    }
  }

  /**
   * Stream version of decryptFile, with the same plain-side check and the same JWE result
   * handling, buffered like encryptStream.
   */
  public void decryptStream(InputStream inputStream, OutputStream outputStream){
    try {
      if ((this.outputEncoding != 1) && (this.outputEncoding != 0))
        CoreUtils.throwIntError(1048578, "Unsupported output encoding");
      if (inputStream == null)
        CoreUtils.throwIntError(1048577, "No input stream provided");
      if (outputStream == null)
        CoreUtils.throwIntError(1048577, "No output stream provided");
      initCipher();
      try {
        if ((this.inputEncoding == 3) || (this.inputEncoding == 4)){
          this.jweEncryption.setAddAuthData(associatedData);
          String encrypted;
          {
            TElStream stream;
            if (SBStrUtils.stringIsEmpty(this.tempPath))
              stream = new TElMemoryStream(inputStream);
            else stream = new TElTempFileStream(this.tempPath, inputStream);
            try {
              encrypted = SBStrUtils.utf8ToStr(SBStreams.streamReadAllFromCurrentPosition(stream));
            }
            finally {
              stream.close();
              CoreUtils.ignore(stream);
            }
          }
          // The ciphertext was fully read and converted from UTF-8 before this call; the plaintext
          // is written only on success.
          if (this.jweEncryption.tryDecrypt(encrypted, this.jweKey)){
            {
              TElStream stream;
              if (SBStrUtils.stringIsEmpty(this.tempPath))
                stream = new TElMemoryStream(null, outputStream);
              else stream = new TElTempFileStream(this.tempPath, outputStream);
              try {
                SBStreams.streamWrite(stream, this.jweEncryption.getPlaintext());
              }
              finally {
                stream.close();
                CoreUtils.ignore(stream);
              }
            }
          }
          else {
            final int c = (this.jweEncryption.getResults() != null ? this.jweEncryption.getResults().length : 0);
            int i = 0;
            if (i <= ((c) - (1))){
              do {
                if (this.jweEncryption.getResults()[i] != TSBJWDecryptionResult.jwdrSuccess){
                  CoreUtils.throwIntError(42991619, SignatureResults.decryptionMessage(this.jweEncryption.getResults()[i]));
                  break;
                }
              }
              while ((++i) != c);
            }
          }
        }
        else if (this.symmetricCrypto != null){
          if ((this.symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmGCM) || (this.symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmCCM))
            decryptStreamAead(inputStream, outputStream);
          else this.symmetricCrypto.decrypt(inputStream, outputStream, 0);
        }
        else this.eciesCrypto.decrypt(inputStream, outputStream, 0);
      }
      finally {
        releaseCrypto();
      }
    }
    catch (Throwable thrown){
      throw rethrowUnchecked(thrown);
    }
  }

  public void setHashAlgorithm(String value){
    // Converts the name to a digest code now; an unknown name is stored as whatever code the
    // lookup returns, and is checked only when ECIES is built.
    this.hashAlgorithm = HashAlgorithms.digestAlgorithmCode(value);
  }

  /**
   * Needs an open session from beginEncryption. It only pushes more data through the live engine
   * and returns this chunk's output, so it never calls initCipher or releaseCrypto.
   */
  public byte[] encryptChunk(byte[] buffer){
    if ((this.symmetricCrypto == null) && (this.eciesCrypto == null))
      CoreUtils.throwIntError(1048578, "Encryption is not initialized");
    int i  = 0;
    byte[][] o = new byte[1][];
    TSBInteger c = new TSBInteger();
    if (this.symmetricCrypto != null){
      i = 0;
      i = this.symmetricCrypto.encryptUpdate(buffer, 0, buffer != null ? buffer.length : 0, o, 0, i);
      o[0] = CoreUtils.resizeBytes(o[0], i);
      i = this.symmetricCrypto.encryptUpdate(buffer, 0, buffer != null ? buffer.length : 0, o, 0, i);
      buffer = SBBufferUtils.cloneArray(o[0], 0, i);
      return buffer;
    }
    else {
      c.value = 0;
      this.eciesCrypto.encryptUpdate(buffer, 0, buffer != null ? buffer.length : 0, o, 0, c);
      o[0] = CoreUtils.resizeBytes(o[0], c.value);
      this.eciesCrypto.encryptUpdate(buffer, 0, buffer != null ? buffer.length : 0, o, 0, c);
      buffer = SBBufferUtils.cloneArray(o[0], 0, c.value);
      return buffer;
    }
  }

  public int getOutputEncoding(){
    return this.outputEncoding;
  }

  /**
   * Read by initCipher only; changing it during an open session has no effect on that session.
   */
  public void setTagSize(int value){
    this.tagSize = value;
  }

  public void setMacAlgorithm(String value){
    this.macAlgorithm = HashAlgorithms.hashAlgorithmCode(value);
  }

  /**
   * One-shot decryption of a whole array, using the same branches and two-pass sizing as
   * encryptBytes, with the engine released in finally.
   */
  public byte[] decryptBytes(byte[] buffer){
    if ((this.outputEncoding != 1) && (this.outputEncoding != 0))
      CoreUtils.throwIntError(1048578, "Unsupported output encoding");
    int i  = 0;
    TSBInteger c = new TSBInteger();
    byte[][] o = new byte[1][];
    initCipher();
    try {
      if ((this.inputEncoding == 3) || (this.inputEncoding == 4)){
        final String data = SBStrUtils.utf8ToStr(SBBufferUtils.cloneArray(buffer));
        if (this.jweEncryption.tryDecrypt(data, this.jweKey))
          buffer = this.jweEncryption.getPlaintext();
        else {
          // Starts from an empty result. If no result entry explains the failure, the method
          // returns this empty array instead of raising an error.
          buffer = CoreUtils.emptyBytes();
          // try to set error
          final int count = (this.jweEncryption.getResults() != null ? this.jweEncryption.getResults().length : 0);
          int index = 0;
          if (index <= ((count) - (1))){
            do {
              if (this.jweEncryption.getResults()[index] != TSBJWDecryptionResult.jwdrSuccess){
                CoreUtils.throwIntError(42991619, SignatureResults.decryptionMessage(this.jweEncryption.getResults()[index]));
                break;
              }
            }
            while ((++index) != count);
          }
        }
        return buffer;
      }
      if (this.symmetricCrypto != null){
        if ((this.symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmGCM)
            || (this.symmetricCrypto.getMode() == TSBSymmetricCryptoMode.cmCCM)){
          i  = 0;
          // AEAD decryption checks the tag against the same associated data that was used when
          // encrypting.
          i = this.symmetricCrypto.decryptAEAD(this.associatedData, 0, this.associatedData != null ? this.associatedData.length : 0, buffer, 0, buffer != null ? buffer.length : 0, o, 0, i);
          o[0] = CoreUtils.resizeBytes(o[0], i);
          i = this.symmetricCrypto.decryptAEAD(this.associatedData, 0, this.associatedData != null ? this.associatedData.length : 0, buffer, 0, buffer != null ? buffer.length : 0, o, 0, i);
          buffer = SBBufferUtils.cloneArray(o[0], 0, i);
          return buffer;
        }
        else {
          i  = 0;
          i = this.symmetricCrypto.decrypt(buffer, 0, buffer != null ? buffer.length : 0, o, 0, i);
          o[0] = CoreUtils.resizeBytes(o[0], i);
          i = this.symmetricCrypto.decrypt(buffer, 0, buffer != null ? buffer.length : 0, o, 0, i);
          buffer = SBBufferUtils.cloneArray(o[0], 0, i);
          return buffer;
        }
      }
      else {
        c.value = 0;
        this.eciesCrypto.decrypt(buffer, 0, buffer != null ? buffer.length : 0, o, 0, c);
        o[0] = CoreUtils.resizeBytes(o[0], c.value);
        this.eciesCrypto.decrypt(buffer, 0, buffer != null ? buffer.length : 0, o, 0, c);
        buffer = SBBufferUtils.cloneArray(o[0], 0, c.value);
        return buffer;
      }
    }
    finally {
      releaseCrypto();
    }
  }

  public String getAlgorithm(){
    return this.algorithmName;
  }

  /**
   * Copied into the symmetric engine only at the next initCipher, like tagSize.
   */
  public void setPayloadSize(int value){
    this.payloadSize = value;
  }

  /**
   * Empty or null clears to jwkalUnknown; other names match case-insensitively, so "rsa-oaep"
   * stores jwkalRSA_OAEP, which getKeyAlgorithmName returns as "RSA-OAEP". An unrecognised name
   * raises error 0x100004.
   */
  protected void setKeyAlgorithmName(String value){
    if (SBStrUtils.stringIsEmpty(value))
      this.keyAlgorithm = TSBJWKeyAlgorithm.jwkalUnknown;
    else if (CoreUtils.equalsIgnoreCaseNullable(value, "dir"))
      this.keyAlgorithm = TSBJWKeyAlgorithm.jwkalDirect;
    else if (CoreUtils.equalsIgnoreCaseNullable(value, "RSA1_5"))
      this.keyAlgorithm = TSBJWKeyAlgorithm.jwkalRSA1_5;
    else if (CoreUtils.equalsIgnoreCaseNullable(value, "RSA-OAEP"))
      this.keyAlgorithm = TSBJWKeyAlgorithm.jwkalRSA_OAEP;
    else if (CoreUtils.equalsIgnoreCaseNullable(value, "RSA-OAEP-256"))
      this.keyAlgorithm = TSBJWKeyAlgorithm.jwkalRSA_OAEP_256;
    else if (CoreUtils.equalsIgnoreCaseNullable(value, "A128KW"))
      this.keyAlgorithm = TSBJWKeyAlgorithm.jwkalA128KW;
    else if (CoreUtils.equalsIgnoreCaseNullable(value, "A192KW"))
      this.keyAlgorithm = TSBJWKeyAlgorithm.jwkalA192KW;
    else if (CoreUtils.equalsIgnoreCaseNullable(value, "A256KW"))
      this.keyAlgorithm = TSBJWKeyAlgorithm.jwkalA256KW;
    else if (CoreUtils.equalsIgnoreCaseNullable(value, "ECDH-ES"))
      this.keyAlgorithm = TSBJWKeyAlgorithm.jwkalECDH_ES;
    else if (CoreUtils.equalsIgnoreCaseNullable(value, "ECDH-ES+A128KW"))
      this.keyAlgorithm = TSBJWKeyAlgorithm.jwkalECDH_ES_A128KW;
    else if (CoreUtils.equalsIgnoreCaseNullable(value, "ECDH-ES+A192KW"))
      this.keyAlgorithm = TSBJWKeyAlgorithm.jwkalECDH_ES_A192KW;
    else if (CoreUtils.equalsIgnoreCaseNullable(value, "ECDH-ES+A256KW"))
      this.keyAlgorithm = TSBJWKeyAlgorithm.jwkalECDH_ES_A256KW;
    else if (CoreUtils.equalsIgnoreCaseNullable(value, "A128GCMKW"))
      this.keyAlgorithm = TSBJWKeyAlgorithm.jwkalA128GCMKW;
    else if (CoreUtils.equalsIgnoreCaseNullable(value, "A192GCMKW"))
      this.keyAlgorithm = TSBJWKeyAlgorithm.jwkalA192GCMKW;
    else if (CoreUtils.equalsIgnoreCaseNullable(value, "A256GCMKW"))
      this.keyAlgorithm = TSBJWKeyAlgorithm.jwkalA256GCMKW;
    else if (CoreUtils.equalsIgnoreCaseNullable(value, "PBES2-HS256+A128KW"))
      this.keyAlgorithm = TSBJWKeyAlgorithm.jwkalPBES2_HS256_A128KW;
    else if (CoreUtils.equalsIgnoreCaseNullable(value, "PBES2-HS384+A192KW"))
      this.keyAlgorithm = TSBJWKeyAlgorithm.jwkalPBES2_HS384_A192KW;
    else if (CoreUtils.equalsIgnoreCaseNullable(value, "PBES2-HS512+A256KW"))
      this.keyAlgorithm = TSBJWKeyAlgorithm.jwkalPBES2_HS512_A256KW;
    else CoreUtils.throwIntError(0x100004, "Unsupported key algorithm");
  }

  /**
   * Needs an open session from beginDecryption; like encryptChunk, it leaves the engine alive for
   * more chunks and the finish call.
   */
  public byte[] decryptChunk(byte[] buffer){
    if ((this.symmetricCrypto == null) && (this.eciesCrypto == null))
      CoreUtils.throwIntError(1048578, "Decryption is not initialized");
    int i  = 0;
    byte[][] o = new byte[1][];
    TSBInteger c = new TSBInteger();
    if (this.symmetricCrypto != null){
      i = 0;
      i = this.symmetricCrypto.decryptUpdate(buffer, 0, buffer != null ? buffer.length : 0, o, 0, i);
      o[0] = CoreUtils.resizeBytes(o[0], i);
      i = this.symmetricCrypto.decryptUpdate(buffer, 0, buffer != null ? buffer.length : 0, o, 0, i);
      buffer = SBBufferUtils.cloneArray(o[0], 0, i);
      return buffer;
    }
    else {
      c.value = 0;
      this.eciesCrypto.decryptUpdate(buffer, 0, buffer != null ? buffer.length : 0, o, 0, c);
      o[0] = CoreUtils.resizeBytes(o[0], c.value);
      this.eciesCrypto.decryptUpdate(buffer, 0, buffer != null ? buffer.length : 0, o, 0, c);
      buffer = SBBufferUtils.cloneArray(o[0], 0, c.value);
      return buffer;
    }
  }

  public String getHashAlgorithm(){
    return HashAlgorithms.hashAlgorithmName(this.hashAlgorithm);
  }

  public String getMacAlgorithm(){
    return HashAlgorithms.macAlgorithmName(this.macAlgorithm);
  }

  public byte[] getAssociatedData(){
    return associatedData;
  }

  /**
   * Inverse of setCipherMode. Modes it does not list, such as ChaCha20-Poly1305 or cmDefault,
   * report 0, even though modeToCode gives ChaCha20-Poly1305 the code 8.
   */
  public int getCipherModeId(){
    if (this.cryptoMode != null){
      if (this.cryptoMode == TSBSymmetricCryptoMode.cmECB)
        return 1;
      else if (this.cryptoMode == TSBSymmetricCryptoMode.cmCBC)
        return 2;
      else if (this.cryptoMode == TSBSymmetricCryptoMode.cmCTR)
        return 3;
      else if (this.cryptoMode == TSBSymmetricCryptoMode.cmCFB8)
        return 4;
      else if (this.cryptoMode == TSBSymmetricCryptoMode.cmGCM)
        return 5;
      else if (this.cryptoMode == TSBSymmetricCryptoMode.cmCCM)
        return 6;
    }
    return 0;
  }

  public int getPaddingId(){
    if (this.padding != null){
      if (this.padding == TSBSymmetricCipherPadding.cpPKCS5)
        return 1;
      else if (this.padding == TSBSymmetricCipherPadding.cpANSIX923)
        return 2;
    }
    return 0;
  }

  public byte[] getNonce(){
    return nonce;
  }

  public int getTagSize(){
    return this.tagSize;
  }

  public int getPayloadSize(){
    return this.payloadSize;
  }

  /**
   * With no engine alive, the current algorithm string is parsed again. blockMode then holds only
   * the string's mode, so a mode set through setCipherMode is not part of the provider query.
   */
  public int getBlockSize(){
    if ((this.symmetricCrypto == null) && (this.eciesCrypto == null))
      parseAlgorithm();
    return SBCryptoProvUtils.getIntegerPropFromBuffer(SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider().getAlgorithmProperty(this.algorithmId, modeToCode(this.blockMode), SBCryptoProv.SB_ALGPROP_BLOCK_SIZE.Data), 0);
  }

  /**
   * Same lookup as getBlockSize but for the default key size property; with an engine alive, it
   * uses the fields left by the last initCipher.
   */
  public int getDefaultKeySize(){
    if ((this.symmetricCrypto == null) && (this.eciesCrypto == null))
      parseAlgorithm();
    return SBCryptoProvUtils.getIntegerPropFromBuffer(SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider().getAlgorithmProperty(this.algorithmId, modeToCode(this.blockMode), SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE.Data), 0);
  }

  /**
   * Re-parses like getBlockSize and compares the default provider's algorithm class for the parsed
   * id with 2.
   */
  public boolean isStreamCipher(){
    if ((this.symmetricCrypto == null) && (this.eciesCrypto == null))
      parseAlgorithm();
    return SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider().getAlgorithmClass(this.algorithmId) == 2;
  }

  public KeyHolder getKey(){
    return this.key;
  }

  /**
   * Inverse of setKeyAlgorithmName; jwkalUnknown and null give an empty string, which is what the
   * KeyAlgorithm setting reads back by default.
   */
  protected String getKeyAlgorithmName(){
    if (this.keyAlgorithm != null){
      if (this.keyAlgorithm == TSBJWKeyAlgorithm.jwkalDirect)
        return "dir";
      else if (this.keyAlgorithm == TSBJWKeyAlgorithm.jwkalRSA1_5)
        return "RSA1_5";
      else if (this.keyAlgorithm == TSBJWKeyAlgorithm.jwkalRSA_OAEP)
        return "RSA-OAEP";
      else if (this.keyAlgorithm == TSBJWKeyAlgorithm.jwkalRSA_OAEP_256)
        return "RSA-OAEP-256";
      else if (this.keyAlgorithm == TSBJWKeyAlgorithm.jwkalA128KW)
        return "A128KW";
      else if (this.keyAlgorithm == TSBJWKeyAlgorithm.jwkalA192KW)
        return "A192KW";
      else if (this.keyAlgorithm == TSBJWKeyAlgorithm.jwkalA256KW)
        return "A256KW";
      else if (this.keyAlgorithm == TSBJWKeyAlgorithm.jwkalECDH_ES)
        return "ECDH-ES";
      else if (this.keyAlgorithm == TSBJWKeyAlgorithm.jwkalECDH_ES_A128KW)
        return "ECDH-ES+A128KW";
      else if (this.keyAlgorithm == TSBJWKeyAlgorithm.jwkalECDH_ES_A192KW)
        return "ECDH-ES+A192KW";
      else if (this.keyAlgorithm == TSBJWKeyAlgorithm.jwkalECDH_ES_A256KW)
        return "ECDH-ES+A256KW";
      else if (this.keyAlgorithm == TSBJWKeyAlgorithm.jwkalA128GCMKW)
        return "A128GCMKW";
      else if (this.keyAlgorithm == TSBJWKeyAlgorithm.jwkalA192GCMKW)
        return "A192GCMKW";
      else if (this.keyAlgorithm == TSBJWKeyAlgorithm.jwkalA256GCMKW)
        return "A256GCMKW";
      else if (this.keyAlgorithm == TSBJWKeyAlgorithm.jwkalPBES2_HS256_A128KW)
        return "PBES2-HS256+A128KW";
      else if (this.keyAlgorithm == TSBJWKeyAlgorithm.jwkalPBES2_HS384_A192KW)
        return "PBES2-HS384+A192KW";
      else if (this.keyAlgorithm == TSBJWKeyAlgorithm.jwkalPBES2_HS512_A256KW)
        return "PBES2-HS512+A256KW";
    }
    return CoreUtils.emptyString();
  }

  @Override
  public final void tsbProgressEventCallback(TObject sender, long total, long progress, TSBBoolean cancel){
    if (progressListener != null){
      boolean[] cancelFlag = CoreUtils.singletonBooleanArray(cancel.value);
      progressListener.fireProgress(total, progress, cancelFlag);
      cancel.value = CoreUtils.unpackBoolean(cancelFlag);
    }
  }

  /**
   * Opens a chunked session: JSON encodings are refused, initCipher builds the engine, and for
   * AEAD modes the associated data is fed and the engine moved to payload before any encryptChunk
   * call. No releaseCrypto runs here; the engine stays until a later initCipher or another
   * one-shot call.
   */
  public void beginEncryption(){
    if ((this.inputEncoding != 1) && (this.inputEncoding != 0))
      CoreUtils.throwIntError(1048578, "Unsupported input encoding");
    if ((this.outputEncoding == 3) || (this.outputEncoding == 4))
      CoreUtils.throwIntError(1048578, "Partial encrypting is not yet implemented for JSON encoding");
    initCipher();
    if (this.symmetricCrypto != null){
      if (blockMode == TSBSymmetricCryptoMode.cmCCM)
        this.symmetricCrypto.setAssociatedDataSize(this.associatedData != null ? this.associatedData.length : 0);
      this.symmetricCrypto.initializeEncryption();
      final byte[][] output = new byte[1][];
      if ((this.associatedData != null ? this.associatedData.length : 0) > 0){
        output[0] = CoreUtils.resizeBytes(output[0], 1);
        this.symmetricCrypto.encryptUpdate(this.associatedData, 0, this.associatedData != null ? this.associatedData.length : 0, output, 0, 1);
      }
      if (blockMode == TSBSymmetricCryptoMode.cmCCM || blockMode == TSBSymmetricCryptoMode.cmGCM)
        this.symmetricCrypto.setAssociatedData(false);
    }
    else this.eciesCrypto.initializeEncryption();
  }

  /**
   * Ends an encryption session using two-pass sizing. c.value is reset to 0 inside the first
   * resize so the first call only asks for the size. The engine is not released, so encryptChunk
   * would still pass its check afterwards.
   */
  public byte[] finishEncryption(){
    if ((this.symmetricCrypto == null) && (this.eciesCrypto == null))
      CoreUtils.throwIntError(1048578, "Encryption is not initialized");
    byte[][] o = new byte[1][];
    TSBInteger c = new TSBInteger();
    byte[] buffer;
    if (this.symmetricCrypto != null){
      o[0] = CoreUtils.resizeBytes(o[0], ((c.value = 0)));
      c.value = this.symmetricCrypto.finalizeEncryption(o, 0, c.value);
      o[0] = CoreUtils.resizeBytes(o[0], c.value);
      c.value = this.symmetricCrypto.finalizeEncryption(o, 0, c.value);
      buffer = SBBufferUtils.cloneArray(o[0], 0, c.value);
      return buffer;
    }
    else {
      o[0] = CoreUtils.resizeBytes(o[0], ((c.value = 0)));
      this.eciesCrypto.finalizeEncryption(o, 0, c);
      o[0] = CoreUtils.resizeBytes(o[0], c.value);
      this.eciesCrypto.finalizeEncryption(o, 0, c);
      buffer = SBBufferUtils.cloneArray(o[0], 0, c.value);
      return buffer;
    }
  }

  /**
   * Decryption counterpart of beginEncryption, with the same associated-data preamble, so
   * decryptChunk receives only ciphertext.
   */
  public void beginDecryption(){
    if ((this.outputEncoding != 1) && (this.outputEncoding != 0))
      CoreUtils.throwIntError(1048578, "Unsupported output encoding");
    if ((this.inputEncoding == 3) || (this.inputEncoding == 4))
      CoreUtils.throwIntError(1048578, "Partial decrypting is not yet implemented for JSON encoding");
    initCipher();
    if (this.symmetricCrypto != null){
      if (blockMode == TSBSymmetricCryptoMode.cmCCM)
        this.symmetricCrypto.setAssociatedDataSize(this.associatedData != null ? this.associatedData.length : 0);
      this.symmetricCrypto.initializeDecryption();
      final byte[][] output = new byte[1][];
      if ((this.associatedData != null ? this.associatedData.length : 0) > 0){
        output[0] = CoreUtils.resizeBytes(output[0], 1);
        this.symmetricCrypto.decryptUpdate(this.associatedData, 0, this.associatedData != null ? this.associatedData.length : 0, output, 0, 1);
      }
      if (blockMode == TSBSymmetricCryptoMode.cmCCM || blockMode == TSBSymmetricCryptoMode.cmGCM)
        this.symmetricCrypto.setAssociatedData(false);
    }
    else this.eciesCrypto.initializeDecryption();
  }

  /**
   * Same two-pass finalization as finishEncryption but on the decrypt side; the returned copy is
   * trimmed to the count the second call reports.
   */
  public byte[] finishDecryption(){
    if ((this.symmetricCrypto == null) && (this.eciesCrypto == null))
      CoreUtils.throwIntError(1048578, "Decryption is not initialized");
    byte[][] o = new byte[1][];
    TSBInteger c = new TSBInteger();
    byte[] buffer;
    if (this.symmetricCrypto != null){
      o[0] = CoreUtils.resizeBytes(o[0], ((c.value = 0)));
      c.value = this.symmetricCrypto.finalizeDecryption(o, 0, c.value);
      o[0] = CoreUtils.resizeBytes(o[0], c.value);
      c.value = this.symmetricCrypto.finalizeDecryption(o, 0, c.value);
      buffer = SBBufferUtils.cloneArray(o[0], 0, c.value);
      return buffer;
    }
    else {
      o[0] = CoreUtils.resizeBytes(o[0], ((c.value = 0)));
      this.eciesCrypto.finalizeDecryption(o, 0, c);
      o[0] = CoreUtils.resizeBytes(o[0], c.value);
      this.eciesCrypto.finalizeDecryption(o, 0, c);
      buffer = SBBufferUtils.cloneArray(o[0], 0, c.value);
      return buffer;
    }
  }

  /**
   * Converter used by applySetting and readSetting through the single instance; the protected
   * constructor limits new instances to this package and subclasses.
   */
  public static class Defaults extends BaseSigner.ValueConverter {
    public static final Defaults instance = new Defaults();

    protected Defaults() {}
  }
}
