package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import org.freepascal.rtl.FpcBaseProcVarType;
import java.io.InputStream;
import java.io.OutputStream;
import org.freepascal.rtl.TMethod;

/**
 * Mode constants are compared by ordinal throughout: 1 runs the plain block transform, 2 chains
 * blocks through FVector, 3 runs a counter keystream, 4 a ciphertext-feedback keystream, 5 the
 * CBC-MAC-plus-counter authenticated mode, 6 the GHASH-based authenticated mode, and 7 installs no
 * routine. All working buffers (FVector, FTail, FPadBytes and the authenticated-mode state) belong
 * to the instance and are rebuilt by each initialize call, so one object carries one run at a
 * time.
 */
public class TElBuiltInSymmetricCrypto extends TObject {
  /**
   * Largest slice the one-shot array encrypt passes to encryptUpdate per call, with a progress
   * callback after each slice; a 150000-byte input is fed as 65536, 65536 and 18928 bytes. It is
   * static and not final, so changing it affects every instance.
   */
  static int CHUNK_SIZE = 65536;

  /**
   * GHASH and counter state for ordinal 6: H0/H1 hold the hash key, HTable its nibble multiples,
   * Y0/Y1 the running hash, Ctr0/Ctr1 the initial counter block later used to mask the tag,
   * IV0..IV3 the current counter as four words, and ASize/PSize the byte counts that become the
   * final length block.
   */
  protected TSBGCMContext FGCMCtx = new TSBGCMContext();
  /**
   * Number of unused keystream bytes left from the last block in counter and feedback modes, equal
   * to FBlockSize when nothing is pending. Those modes start a run with it at FBlockSize, and a
   * call that stops mid-block lowers it: 3 bytes into an 8-byte block leave 5 for the next call.
   */
  protected int FBytesLeft;
  /**
   * Nonce for the authenticated modes: the CBC-MAC mode requires 7 to 13 bytes, while the GHASH
   * mode uses exactly 12 bytes directly as the counter prefix and hashes a nonce of any other
   * length.
   */
  protected byte[] FNonce;
  /**
   * Routine installed by internalEncryptInit and called by encryptUpdate, setAssociatedData and
   * finalizeEncryption with (input, input offset, output holder, output offset, length); the field
   * object stays the same and each new target is deep-copied into it.
   */
  protected TSBSymmetricCryptoProcessingFunction FInternalEncryptFunction = new TSBSymmetricCryptoProcessingFunction();
  /**
   * Decryption counterpart filled by internalDecryptInit; counter mode installs the encryption
   * routines here because XOR with the keystream undoes itself.
   */
  protected TSBSymmetricCryptoProcessingFunction FInternalDecryptFunction = new TSBSymmetricCryptoProcessingFunction();
  /**
   * Handler consulted by doProgress; when none is assigned, no run is ever interrupted.
   */
  protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
  /**
   * Padding ordinal: 0 adds nothing, 1 fills every pad byte with the pad length, 2 fills with
   * zeros and stores the data byte count in the last byte; other values raise 88076 wherever
   * padding is applied or removed.
   */
  protected TSBBuiltInSymmetricCipherPadding FPadding;
  /**
   * Working vector: a copy of the key's IV at the start of a run, then the last ciphertext block
   * (ordinal 2), the current counter (ordinals 3 and 5) or the feedback register (ordinal 4). Each
   * routine writes its final state back here so the next call resumes from it.
   */
  protected byte[] FVector;
  /**
   * Phase marker set by initializeEncryption/initializeDecryption and put back to coNone by the
   * finalize methods; setAssociatedData reads its ordinal to flush a pending associated-data tail
   * through the encrypt routine (ordinal 1) or the decrypt routine (ordinal 2).
   */
  protected TSBBuiltInSymmetricCryptoOperation FOperation;
  /**
   * Mode of operation; for block ciphers the constructor replaces ordinal 0 with cmCBC.
   */
  protected TSBBuiltInSymmetricCryptoMode FMode;
  /**
   * Block length in bytes: 1 for stream ciphers, otherwise 0 until setKeyMaterial receives a key
   * with an IV, after which it equals that IV's length. The routine tables accept only 8 and 16.
   */
  protected int FBlockSize;
  /**
   * True while the authenticated modes are fed associated data: their routines then only update
   * the MAC or hash and write no output. The GHASH mode sets it when initialized and the CBC-MAC
   * mode sets it when a positive associated-data size was declared; once the run is open,
   * setAssociatedData(false) is what clears it.
   */
  protected boolean FAssociatedData;
  /**
   * Authentication tag length in bytes; the finalize methods emit or compare only this many
   * leading bytes of the 16-byte tag block.
   */
  protected int FTagSize;
  /**
   * Key whose value and IV are read by setKeyMaterial and again by the initialize methods.
   */
  protected TElCustomCryptoKey FKeyMaterial;
  /**
   * Algorithm identifier bytes; here it is only set to an empty array and released in Destroy.
   */
  protected byte[] FOID;
  /**
   * Length of the current key value; 0 until the first key with a non-empty value, after which any
   * new key must match it.
   */
  protected int FKeySize;
  /**
   * Counter layout: false increments the counter block as a big-endian number from its last byte,
   * true treats the words as a little-endian number starting from word 0.
   */
  protected boolean FCTRLittleEndian;
  protected byte[] FGCMH;
  /**
   * Running CBC-MAC of ordinal 5: E(B0) after initializeCCM, then updated by every block of
   * associated data and plaintext.
   */
  protected byte[] FAEADY;
  /**
   * Counter block with a zeroed counter field for ordinal 5; its encryption masks the MAC to form
   * the tag.
   */
  protected byte[] FAEADCtr0;
  /**
   * Declared payload length for ordinal 5, set through setPayloadSize; it is encoded into B0 and
   * compared with the bytes actually fed when the run is finalized.
   */
  protected long FPayloadSize;
  /**
   * Payload bytes fed during ordinal 5; on decryption it also counts the tag bytes, hence the +
   * FTagSize in the finalize check.
   */
  protected long FAEADPSize;
  /**
   * Declared associated-data length for ordinal 5; zero or less means the run has no
   * associated-data phase.
   */
  protected long FAssociatedDataSize;
  /**
   * Associated-data bytes fed during ordinal 5, checked against FAssociatedDataSize at finalize.
   */
  protected long FAEADASize;
  /**
   * During padded decryption, the most recent decrypted block, held back so finalizeDecryption can
   * strip the padding from it; empty when no block is held.
   */
  protected byte[] FPadBytes;
  /**
   * Input not yet processed: the incomplete trailing block in block modes, the saved keystream
   * block in counter mode, the associated-data length prefix right after initializeCCM, and on
   * authenticated decryption every byte fed so far including the tag.
   */
  protected byte[] FTail;

  /**
   * This base knows no algorithm numbers: the constructor always throws 88081, naming the number
   * it was given.
   */
  public TElBuiltInSymmetricCrypto(int Algorithm, TSBBuiltInSymmetricCryptoMode Mode) {
    throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", (Object) (Algorithm));
  }

  /**
   * Same as the numeric variant, with the identifier turned into text by SBStrUtils.oidToStr for
   * the message.
   */
  public TElBuiltInSymmetricCrypto(byte[] AlgorithmOID, TSBBuiltInSymmetricCryptoMode Mode) {
    throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", (Object) (SBStrUtils.oidToStr(AlgorithmOID)));
  }

  public TElBuiltInSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode) {
    // getIsStreamCipher is virtual, so a subclass override decides this branch. A stream cipher
    // ignores the requested mode and uses block size 1; a block cipher keeps the mode and learns
    // its block size later from the key's IV.
    if (TElBuiltInSymmetricCrypto.this.getIsStreamCipher()) {
      this.FMode = TSBBuiltInSymmetricCryptoMode.cmDefault;
      this.FBlockSize = 1;
    }
    else {
      // the default mode (ordinal 0) falls back to CBC for block ciphers
      this.FMode = (Mode.fpcOrdinal() == 0) ? TSBBuiltInSymmetricCryptoMode.cmCBC : Mode;
      // A zero block size disables the IV-length check in setKeyMaterial until the first key with
      // an IV sets it.
      this.FBlockSize = 0;
    }
    this.FAssociatedData = false;
    // Copies the block size, which is 1 or 0 here, so the authenticated modes need setTagSize
    // before a run.
    this.FTagSize = this.FBlockSize;
    this.FKeyMaterial = null;
    this.FOID = SBUtils.emptyArray();
    this.FKeySize = 0;
    this.FCTRLittleEndian = false;
    // No run is open until one of the initialize methods runs.
    this.FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
    // Padding starts as none, so ordinals 1 and 2 require whole blocks until setPadding changes
    // it.
    this.FPadding = TSBBuiltInSymmetricCipherPadding.cpNone;
  }

  @Override
  public void Destroy() {
    byte[][] TempNonce = new byte[1][];
    system.fpc_initialize_array_dynarr(TempNonce, 0);
    TempNonce[0] = this.FNonce;
    SBUtils.releaseArray(TempNonce);
    this.FNonce = TempNonce[0];
    byte[][] TempGCMH = new byte[1][];
    system.fpc_initialize_array_dynarr(TempGCMH, 0);
    TempGCMH[0] = this.FGCMH;
    SBUtils.releaseArray(TempGCMH);
    this.FGCMH = TempGCMH[0];
    byte[][] TempAEADY = new byte[1][];
    system.fpc_initialize_array_dynarr(TempAEADY, 0);
    TempAEADY[0] = this.FAEADY;
    SBUtils.releaseArray(TempAEADY);
    this.FAEADY = TempAEADY[0];
    byte[][] TempAEADCtr0 = new byte[1][];
    system.fpc_initialize_array_dynarr(TempAEADCtr0, 0);
    TempAEADCtr0[0] = this.FAEADCtr0;
    SBUtils.releaseArray(TempAEADCtr0);
    this.FAEADCtr0 = TempAEADCtr0[0];
    byte[][] TempVector = new byte[1][];
    system.fpc_initialize_array_dynarr(TempVector, 0);
    TempVector[0] = this.FVector;
    SBUtils.releaseArray(TempVector);
    this.FVector = TempVector[0];
    byte[][] TempTail = new byte[1][];
    system.fpc_initialize_array_dynarr(TempTail, 0);
    TempTail[0] = this.FTail;
    SBUtils.releaseArray(TempTail);
    this.FTail = TempTail[0];
    byte[][] TempPadBytes = new byte[1][];
    system.fpc_initialize_array_dynarr(TempPadBytes, 0);
    TempPadBytes[0] = this.FPadBytes;
    SBUtils.releaseArray(TempPadBytes);
    this.FPadBytes = TempPadBytes[0];
    byte[][] TempOID = new byte[1][];
    system.fpc_initialize_array_dynarr(TempOID, 0);
    TempOID[0] = this.FOID;
    SBUtils.releaseArray(TempOID);
    this.FOID = TempOID[0];
    this.FKeyMaterial = null;
    super.Destroy();
  }

  /**
   * Returns true to continue. The handler receives the sender, both positions and a flag that
   * starts false; setting it true asks to cancel, and the negated flag is returned, so with no
   * handler the result is always true.
   */
  protected final boolean doProgress(long Position, long Total) {
    TSBBoolean Result = new TSBBoolean();
    TSBBoolean.assign(false).fpcDeepCopy(Result);
    if (this.FOnProgress.method.code != null) {
      this.FOnProgress.invoke(this, Position, Total, Result);
    }
    return TSBBoolean.not(Result);
  }

  public void setKeyMaterial(TElCustomCryptoKey Value) {
    // Once a key length is known, a replacement key must have the same length: after a 16-byte
    // key, a 24-byte key throws 88070.
    if (this.FKeySize > 0) {
      byte[] KeyValue = Value.getValue();
      if (((KeyValue != null) ? KeyValue.length : 0) != this.FKeySize) {
        throw new EElSymmetricCryptoError(88070, "Invalid key material");
      }
    }
    // Stream ciphers carry no IV, so the IV checks apply only to block ciphers.
    if (!TElBuiltInSymmetricCrypto.this.getIsStreamCipher()) {
      if (this.FBlockSize > 0) {
        byte[] KeyIV = Value.getIV();
        int IVLen = (KeyIV != null) ? KeyIV.length : 0;
        // With a known block size the IV must be absent or exactly one block long: a 12-byte IV
        // with a 16-byte block throws 88099.
        if (IVLen != this.FBlockSize && IVLen != 0) {
          throw new EElSymmetricCryptoError(88099, "Required IV not set in key material");
        }
      }
      byte[] KeyIV = Value.getIV();
      if (((KeyIV != null) ? KeyIV.length : 0) == 0) {
        // only the modes with ordinals 0, 1, 5 and 6 may go without an IV
        int ModeOrdinal = this.FMode.fpcOrdinal();
        // Unsigned comparisons fold two range tests into one: an ordinal below 2 fails the first
        // test, and ModeOrdinal - 5 is below 2 unsigned only for 5 and 6. Ordinal 3 gives 3 >= 2
        // and 0xFFFFFFFE >= 2, so it throws; ordinal 6 gives 1 < 2 and passes.
        if (Integer.compareUnsigned(ModeOrdinal, 2) >= 0 && Integer.compareUnsigned(ModeOrdinal - 5, 2) >= 0) {
          throw new EElSymmetricCryptoError(88099, "Required IV not set in key material");
        }
      }
    }
    // Stored before the size updates below, which read the same key again.
    FKeyMaterial = Value;
    if (!TElBuiltInSymmetricCrypto.this.getIsStreamCipher()) {
      byte[] KeyIV = Value.getIV();
      // Only a non-empty IV changes the block size, so a key without one keeps the earlier size.
      if (((KeyIV != null) ? KeyIV.length : 0) > 0) {
        byte[] NewIV = Value.getIV();
        this.FBlockSize = (NewIV != null) ? NewIV.length : 0;
      }
    }
    byte[] KeyValue = Value.getValue();
    // Likewise an empty key value leaves FKeySize unchanged.
    if (((KeyValue != null) ? KeyValue.length : 0) > 0) {
      byte[] NewValue = Value.getValue();
      this.FKeySize = (NewValue != null) ? NewValue.length : 0;
    }
  }

  /**
   * Ends the associated-data phase of ordinals 5 and 6; any other mode throws 88076. Setting false
   * while already false, or true while already true, does nothing, and switching from false to
   * true throws 88077, so the phase can be left but not re-entered.
   */
  public final void setAssociatedData(boolean value) {
    if ((this.FMode.fpcOrdinal() != 6 && this.FMode.fpcOrdinal() != 5)) {
      throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
    }
    if ((this.FAssociatedData && !value)) {
      // Associated data buffered in FTail has not reached the MAC or hash yet, so it is
      // zero-padded and pushed through the current routine while the flag is still true; the
      // routine therefore only hashes and produces no real output.
      if (((this.FTail) != null ? ((this.FTail).length) : 0) > 0) {
        if (this.FOperation.fpcOrdinal() == 1) {
          int TmpOldSz = 0;
          TmpOldSz = ((this.FTail) != null ? ((this.FTail).length) : 0);
          // During encryption the tail is shorter than a block, so one zero-padded block suffices:
          // a 5-byte tail becomes 5 data bytes and 11 zeros.
          this.FTail = (byte[]) (system.fpc_setlength_dynarr_generic((this.FTail), new byte[this.FBlockSize], false, true));
          for (int i = TmpOldSz; i < (FTail.length); i++) {
            FTail[i] = 0;
          }
          TSBSymmetricCryptoProcessingFunction TempTemp = FInternalEncryptFunction;
          byte[][] TempTempArr = new byte[1][];
          system.fpc_initialize_array_dynarr(TempTempArr, 0);
          TempTempArr[0] = FTail;
          // The tail serves as both input and output holder; the encrypt routines write nothing in
          // the associated-data phase, and the tail is discarded right after.
          TempTemp.invoke(this.FTail, 0, TempTempArr, 0, this.FBlockSize);
          FTail = new byte[0];
        }
        else if (this.FOperation.fpcOrdinal() == 2) {
          // During decryption every byte fed is appended to FTail, so the tail may span several
          // blocks and is rounded up to whole blocks.
          int TmpOldSz = 0;
          TmpOldSz = ((this.FTail) != null ? ((this.FTail).length) : 0);
          // round the tail up to a whole number of blocks
          int TmpNewSz = this.FBlockSize * ((TmpOldSz + this.FBlockSize - 1) / this.FBlockSize);
          // For 20 buffered bytes and 16-byte blocks TmpNewSz is 16 * ((20 + 15) / 16) = 32, so 12
          // zero bytes are appended.
          this.FTail = (byte[]) (system.fpc_setlength_dynarr_generic((this.FTail), new byte[TmpNewSz], false, true));
          for (int i = TmpOldSz; i < (FTail.length); i++) {
            FTail[i] = 0;
          }
          TSBSymmetricCryptoProcessingFunction TempTemp = FInternalDecryptFunction;
          byte[][] TempTempArr = new byte[1][];
          system.fpc_initialize_array_dynarr(TempTempArr, 0);
          TempTempArr[0] = FTail;
          // The decrypt routines in the associated-data phase only hash their input, so the holder
          // receives no plaintext.
          TempTemp.invoke(this.FTail, 0, TempTempArr, 0, TmpNewSz);
          FTail = new byte[0];
        }
      }
      // The flag flips only after the flush, because the routines test it to decide whether to
      // write output.
      this.FAssociatedData = false;
    }
    else if ((!this.FAssociatedData && value)) {
      throw new EElBuiltInCryptoProviderError(88077, "Invalid property value");
    }
  }

  /**
   * Upper bound on the output of a complete run, computed by the one-shot methods before any data
   * moves. Stream ciphers and ordinals 3 and 4 keep the input length; other modes check the
   * padding ordinal, and on encryption padding ordinals 1 and 2 round up to the next whole block.
   */
  protected final int estimatedOutputSize(int InputSize, boolean forEncryption) {
    if (!TElBuiltInSymmetricCrypto.this.getIsStreamCipher() && this.FMode.fpcOrdinal() != 3 && this.FMode.fpcOrdinal() != 4) {
      if (!forEncryption) {
        if (this.FPadding.fpcOrdinal() != 1 && this.FPadding.fpcOrdinal() != 2 && this.FPadding.fpcOrdinal() != 0) {
          throw new EElSymmetricCryptoError(88076, "Unrecognized padding mode");
        }
      }
      else {
        if (this.FPadding.fpcOrdinal() == 1 || this.FPadding.fpcOrdinal() == 2) {
          // The remainder is removed and a whole block added, so at least one byte is always
          // added: 10 bytes with a 16-byte block give 16, and 16 bytes give 32, leaving room for a
          // full padding block.
          InputSize = InputSize + this.FBlockSize - InputSize % this.FBlockSize;
        }
        else if (this.FPadding.fpcOrdinal() == 0) {
          // Without padding the input length is returned unchanged.
          return InputSize;
        }
        else {
          throw new EElSymmetricCryptoError(88076, "Unrecognized padding mode");
        }
      }
    }
    // On decryption the input length is kept as the bound, since padding removal can only shorten
    // it.
    return InputSize;
  }

  public final void setNonce(byte[] value) {
    // Stored through SBBufferUtils.cloneArray; the authenticated initializers read it when a run
    // starts, so it must be set before initializeEncryption or initializeDecryption.
    this.FNonce = SBBufferUtils.cloneArray(value);
  }

  // Builds the CCM B0 block, the encoded associated data length and the initial counter.
  protected void initializeCCM() {
    int i;
    byte[] B0 = new byte[0];
    try {
      // The MAC and counter layout below assumes 16-byte blocks, so 8-byte ciphers are refused
      // with 88076.
      if (this.FBlockSize != 16) {
        throw new EElBuiltInCryptoProviderError(88076, 
          "Invalid cipher mode of operation"
        );
      }
      int NonceLen = (this.FNonce != null) ? this.FNonce.length : 0;
      // The nonce length fixes the length field: 15 - NonceLen bytes remain for the payload
      // length, between 2 and 8 bytes.
      if ((NonceLen < 7) || (NonceLen > 13)) {
        throw new EElBuiltInCryptoProviderError(88070, 
          "Invalid key material"
        );
      }
      // The tag length must belong to the fixed bit set built from this string, otherwise 88077.
      if (!system.fpc_bitset_from_string("\u0aaa\u8000").contains(FTagSize)) {
        throw new EElBuiltInCryptoProviderError(88077, 
          "Invalid property value"
        );
      }
      // The payload length must fit the length field: a 13-byte nonce leaves 2 bytes, (15 - 13) <<
      // 3 = 16 bits, so a payload whose count from SBCryptoProvBuiltInSym.bitCount exceeds 16
      // throws 88100.
      if ((15 - NonceLen) << 3 < SBCryptoProvBuiltInSym.bitCount(TElBuiltInSymmetricCrypto.this.FPayloadSize)) {
        throw new EElBuiltInCryptoProviderError(88100, 
          "Invalid input block size"
        );
      }
      B0 = (byte[])(system.fpc_setlength_dynarr_generic(B0, new byte[16], false, true));
      // The fed-byte counters restart here so the finalize methods compare only this run's data
      // with the declared sizes.
      TElBuiltInSymmetricCrypto.this.FAEADPSize = 0;
      TElBuiltInSymmetricCrypto.this.FAEADASize = 0;
      // Flags byte: (FTagSize - 2) << 2 encodes the tag length in bits 3 to 5 and 14 - NonceLen
      // the length-field size in the low bits. A 16-byte tag with a 12-byte nonce gives (14 << 2)
      // | 2 = 58.
      B0[0] = (byte)(((TElBuiltInSymmetricCrypto.this.FTagSize - 2) << 2 | (14 - NonceLen)) & 0xff);
      // Bytes 1..NonceLen carry the nonce.
      for (i = 0; i <= NonceLen - 1; i++) {
        B0[(1 + i)] = (byte)(0xff & ((TElBuiltInSymmetricCrypto.this.FNonce[i])));
      }
      // The remaining bytes hold the payload length big-endian: with a 12-byte nonce, bytes 13, 14
      // and 15 take bits 16-23, 8-15 and 0-7 of FPayloadSize.
      for (i = NonceLen + 1; i <= 15; i++) {
        B0[i] = (byte)((int)(TElBuiltInSymmetricCrypto.this.FPayloadSize >>> ((15 - i) << 3)) & 0xff);
      }
      // Without associated data the run goes straight to payload, so the flag is cleared here and
      // setAssociatedData is not needed.
      if (TElBuiltInSymmetricCrypto.this.FAssociatedDataSize <= 0) {
        TElBuiltInSymmetricCrypto.this.FAssociatedData = false;
      }
      else {
        // Bit 0x40 of the flags marks that associated data follows.
        B0[0] = (byte)(((B0[0] & 0xff) | 0x40) & 0xff);
        TElBuiltInSymmetricCrypto.this.FAssociatedData = true;
        // The associated-data length prefix goes into FTail so the update methods prepend it to
        // the first associated bytes: below 65280 it is two bytes big-endian (20 bytes give 00
        // 14), up to 4294967295 it is FF FE plus four bytes, and beyond that FF FF plus eight
        // bytes.
        if (TElBuiltInSymmetricCrypto.this.FAssociatedDataSize < 65280) {
          TElBuiltInSymmetricCrypto.this.FTail = (byte[])(system.fpc_setlength_dynarr_generic(TElBuiltInSymmetricCrypto.this.FTail, new byte[2], false, true));
          SBBufferUtils.writeWordToByteArrayBE(
              (short)(0xffff & ((int)(TElBuiltInSymmetricCrypto.this.FAssociatedDataSize))), TElBuiltInSymmetricCrypto.this.FTail, (0)
          );
        }
        else if (TElBuiltInSymmetricCrypto.this.FAssociatedDataSize <= 4294967295L) {
          TElBuiltInSymmetricCrypto.this.FTail = (byte[])(system.fpc_setlength_dynarr_generic(TElBuiltInSymmetricCrypto.this.FTail, new byte[6], false, true));
          TElBuiltInSymmetricCrypto.this.FTail[0] = (byte)(0xff);
          TElBuiltInSymmetricCrypto.this.FTail[1] = (byte)(0xfe);
          SBBufferUtils.writeDWordToByteArrayBE(
              (int)(TElBuiltInSymmetricCrypto.this.FAssociatedDataSize), TElBuiltInSymmetricCrypto.this.FTail, (2)
          );
        }
        else {
          TElBuiltInSymmetricCrypto.this.FTail = (byte[])(system.fpc_setlength_dynarr_generic(TElBuiltInSymmetricCrypto.this.FTail, new byte[10], false, true));
          TElBuiltInSymmetricCrypto.this.FTail[0] = (byte)(0xff);
          TElBuiltInSymmetricCrypto.this.FTail[1] = (byte)(0xff);
          SBBufferUtils.writeInt64ToByteArrayBE(
              TElBuiltInSymmetricCrypto.this.FAssociatedDataSize, TElBuiltInSymmetricCrypto.this.FTail, (2)
          );
        }
      }
      int Tmp2 = 16;
      // FAEADY becomes E(B0), the first CBC-MAC step; it is sized to 16 bytes first because
      // encryptBlockArr writes into the existing array.
      TElBuiltInSymmetricCrypto.this.FAEADY = (byte[])(system.fpc_setlength_dynarr_generic(TElBuiltInSymmetricCrypto.this.FAEADY, new byte[Tmp2], false, true));
      byte[][] TempTempArr = new byte[1][];
      system.fpc_initialize_array_dynarr(TempTempArr, 0);
      TempTempArr[0] = FAEADY;
      encryptBlockArr(B0, TempTempArr);
      FAEADY = TempTempArr[0];
      int Tmp1 = 16;
      TElBuiltInSymmetricCrypto.this.FAEADCtr0 = (byte[])(system.fpc_setlength_dynarr_generic(TElBuiltInSymmetricCrypto.this.FAEADCtr0, new byte[Tmp1], false, true));
      // Counter block A0: the low three flag bits (14 - NonceLen), then the nonce, then a zeroed
      // counter field.
      TElBuiltInSymmetricCrypto.this.FAEADCtr0[0] = (byte)((byte)(7 & ((B0[0]))) & 0xff);
      for (i = 0; i <= NonceLen - 1; i++) {
        FAEADCtr0[(1 + i)] = (byte)(0xff & ((TElBuiltInSymmetricCrypto.this.FNonce[i])));
      }
      for (i = NonceLen + 1; i <= 15; i++) {
        FAEADCtr0[i] = 0;
      }
      // FVector is sized to one block and then filled by ccmInc24 from FAEADCtr0, giving the first
      // counter block of the payload keystream; FAEADCtr0 is read back from its holder and
      // encrypted at finalize to mask the tag.
      TElBuiltInSymmetricCrypto.this.FVector = (byte[])(system.fpc_setlength_dynarr_generic(TElBuiltInSymmetricCrypto.this.FVector, new byte[16], false, true));
      byte[][] TempTempArr2 = new byte[1][];
      system.fpc_initialize_array_dynarr(TempTempArr2, 0);
      TempTempArr2[0] = FAEADCtr0;
      byte[][] TempTempArr3 = new byte[1][];
      system.fpc_initialize_array_dynarr(TempTempArr3, 0);
      TempTempArr3[0] = FVector;
      SBCryptoProvBuiltInSym.ccmInc24(TempTempArr2, TempTempArr3);
      FAEADCtr0 = TempTempArr2[0];
      FVector = TempTempArr3[0];
    } finally {
      // B0 is released on every exit, including the validation throws.
      byte[][] TempB0 = new byte[1][];
      system.fpc_initialize_array_dynarr(TempB0, 0);
      TempB0[0] = B0;
      SBUtils.releaseArray(TempB0);
    }
  }

  // Precomputes the 4-bit multiplication table for the GHASH key H.
  protected final void ghashInit() {
    // HTable holds 16 entries of two longs each, entry k at indices 2k (high half) and 2k + 1 (low
    // half); entry k is the GHASH product of H with the nibble k. Entry 0 is zero and entry 8 is H
    // itself.
    FGCMCtx.HTable[0] = (long)(0);
    FGCMCtx.HTable[1] = (long)(0);
    long TmpH0 = TElBuiltInSymmetricCrypto.this.FGCMCtx.H0;
    long TmpH1 = TElBuiltInSymmetricCrypto.this.FGCMCtx.H1;
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[16] = TmpH0;
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[17] = TmpH1;
    // Multiplying by x in GCM's bit-reflected field is a right shift of the 128-bit value; the bit
    // shifted out of the low half decides whether a reduction is needed.
    long TmpH = (TmpH1 >>> 1 | TmpH0 << 63);
    TmpH0 >>>= 1;
    if (((TmpH1 & 1) != 0)) {
      // That bit set means the product left the field, so the reduction constant 0xE1 is XORed
      // into the top byte.
      TmpH0 ^= 0xe100000000000000L;
    }
    TmpH1 = TmpH;
    // One shift gives entry 4; two more shifts below give entries 2 and 1.
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[8] = TmpH0;
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[9] = TmpH1;
    TmpH = (TmpH1 >>> 1 | TmpH0 << 63);
    TmpH0 >>>= 1;
    if (((TmpH1 & 1) != 0)) {
      TmpH0 ^= 0xe100000000000000L;
    }
    TmpH1 = TmpH;
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[4] = TmpH0;
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[5] = TmpH1;
    TmpH = (TmpH1 >>> 1 | TmpH0 << 63);
    TmpH0 >>>= 1;
    if (((TmpH1 & 1) != 0)) {
      TmpH0 ^= 0xe100000000000000L;
    }
    TmpH1 = TmpH;
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[2] = TmpH0;
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[3] = TmpH1;
    // The remaining entries are XOR combinations of the single-bit entries: entry 3 = 1 ^ 2, 5 = 4
    // ^ 1, 6 = 4 ^ 2, 7 = 4 ^ 3, and entries 9 to 15 are entry 8 XORed with entries 1 to 7, so the
    // nibble 0xB uses entry 8 ^ entry 3 at indices 22 and 23.
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[6] = TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[2] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[4];
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[7] = TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[3] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[5];
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[10] = TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[8] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[2];
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[11] = TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[9] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[3];
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[12] = TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[8] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[4];
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[13] = TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[9] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[5];
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[14] = TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[8] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[6];
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[15] = TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[9] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[7];
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[18] = TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[16] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[2];
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[19] = TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[17] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[3];
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[20] = TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[16] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[4];
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[21] = TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[17] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[5];
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[22] = TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[16] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[6];
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[23] = TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[17] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[7];
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[24] = TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[16] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[8];
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[25] = TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[17] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[9];
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[26] = TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[16] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[10];
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[27] = TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[17] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[11];
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[28] = TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[16] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[12];
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[29] = TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[17] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[13];
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[30] = TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[16] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[14];
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[31] = TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[17] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[15];
  }

  // Computes Y = (Y xor Block) * H, one nibble at a time using the precomputed table.
  protected final void ghashUpdate(byte[] Block) {
    int i;
    long Z0;
    long Z1;
    long TmpY0;
    long TmpY1;
    int Xored;
    int rem;
    int x;
    int y;
    // Y is serialized big-endian so it can be XORed byte by byte with the block; Block must hold
    // at least 16 bytes.
    byte[] ldata = (byte[])(system.fpc_setlength_dynarr_generic(new byte[0], new byte[16], false, true));
    SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Y0, ldata, 0);
    SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Y1, ldata, 8);
    // Work starts at the last byte, low nibble first: that nibble's entry seeds Z, then each step
    // shifts Z right by four bits and adds the next nibble's entry, walking the nibbles from least
    // to most significant.
    Xored = (Block[15] & 0xff) ^ (ldata[15] & 0xff);
    x = ((Xored & 0xff) >>> 4) << 1;
    y = (Xored & 0xF) << 1;
    Z0 = FGCMCtx.HTable[y];
    Z1 = FGCMCtx.HTable[(1 + y)];
    i = 15;
    while (true) {
      // The four bits shifted out of Z1 are reduced through GCM_REM_BITS into the top of Z0,
      // keeping the product within 128 bits.
      rem = (int)(Z1 & 0xF);
      TmpY0 = Z0 >>> 4 ^ SBCryptoProvBuiltInSym.GCM_REM_BITS[rem] ^ FGCMCtx.HTable[x];
      TmpY1 = (Z1 >>> 4 | Z0 << 60) ^ FGCMCtx.HTable[(1 + x)];
      // After the high nibble of byte 0 has been added the product is complete: 32 nibbles take 31
      // shifts.
      if (--i < 0) {
        break;
      }
      Xored = (Block[i] & 0xff) ^ (ldata[i] & 0xff);
      y = (Xored & 0xF) << 1;
      Z0 = TmpY0 >>> 4 ^ SBCryptoProvBuiltInSym.GCM_REM_BITS[(int)(TmpY1 & 0xF)] ^ FGCMCtx.HTable[y];
      Z1 = (TmpY1 >>> 4 | TmpY0 << 60) ^ FGCMCtx.HTable[(1 + y)];
      x = ((Xored & 0xff) >>> 4) << 1;
    }
    // The product becomes the new accumulator, so each call folds one more 16-byte block into the
    // hash.
    FGCMCtx.Y0 = TmpY0;
    FGCMCtx.Y1 = TmpY1;
  }

  static {
    // Runs the empty typed-constant helper once when the class loads.
    fpc_init_typed_consts_helper();
  }

    // Built-in implementation of symmetric cipher modes of operation.
    protected void initializeGCM() {
        byte[] xbuf = new byte[0];
        // GHASH works on 128-bit blocks, so 8-byte ciphers throw 88076 before any state changes.
        if (FBlockSize != 16)
            throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
        try {
            FGCMCtx.H0 = 0L;
            FGCMCtx.H1 = 0L;
            FGCMCtx.Y0 = 0L;
            FGCMCtx.Y1 = 0L;
            // H is the encryption of the all-zero block. encryptBlock(long[], long[]) packs each
            // word pair low word first, so each long comes back in little-endian byte order, and
            // swapInt64 turns each half into the big-endian number the GHASH arithmetic uses.
            long[] q = {FGCMCtx.H0};
            long[] r = {FGCMCtx.H1};
            encryptBlock(q, r);
            FGCMCtx.H0 = q[0];
            FGCMCtx.H1 = r[0];
            FGCMCtx.H0 = SBUtils.swapInt64(FGCMCtx.H0);
            FGCMCtx.H1 = SBUtils.swapInt64(FGCMCtx.H1);
            // The table depends on H and must be rebuilt before this run's first ghashUpdate.
            ghashInit();
            if (FNonce == null || ((FNonce != null) ? FNonce.length : 0) != 12) {
                // Nonce other than 96 bits: the initial counter is the GHASH of the
                // zero-padded nonce followed by its length in bits
                int size = ((FNonce != null) ? FNonce.length : 0) + 15;
                // Rounds the nonce length up to whole blocks: an 8-byte nonce gives (8 + 15) >>> 4
                // << 4 = 16, and xbuf gets 16 more bytes for the length block, 32 in all.
                size = (size >>> 4) << 4;
                xbuf = (byte[])system.fpc_setlength_dynarr_generic(xbuf, new byte[size + 16], false, true);
                SBBufferUtils.sbMove(FNonce, 0, xbuf, 0, (FNonce != null) ? FNonce.length : 0);
                // Clears everything from the end of the nonce to the last byte, so the padding and
                // the upper bytes of the length block are zero.
                int last = size + 15;
                if (last >= ((FNonce != null) ? FNonce.length : 0)) {
                    int index = ((FNonce != null) ? FNonce.length : 0) - 1;
                    do {
                        ++index;
                        xbuf[index] = 0;
                    } while (last > index);
                }
                // Writes the nonce length in bits big-endian from the last byte backwards: an
                // 8-byte nonce gives 64, a single 0x40 byte at the end.
                int pos = ((xbuf != null) ? xbuf.length : 0) - 1;
                for (int k = ((FNonce != null) ? FNonce.length : 0) << 3; k > 0; k = k >>> 8) {
                    xbuf[pos] = (byte)(k & 0xFF);
                    pos--;
                }
                // Each 16-byte chunk of xbuf is hashed; the result becomes the initial counter,
                // and Y is cleared so the data hash starts from zero.
                for (int u = 0; ((xbuf != null) ? xbuf.length : 0) - 1 > u; u += 16)
                    ghashUpdate(SBBufferUtils.cloneArray(xbuf, u, 16));
                FGCMCtx.Ctr0 = FGCMCtx.Y0;
                FGCMCtx.Ctr1 = FGCMCtx.Y1;
                FGCMCtx.Y0 = 0L;
                FGCMCtx.Y1 = 0L;
            } else {
                // 96-bit nonce: the initial counter is the nonce followed by 0x00000001
                FGCMCtx.Ctr0 = SBBufferUtils.getInt64FromByteArrayBE(FNonce, 0);
                // Ctr1 takes nonce bytes 8..11 in its upper half and 1 in its lower 32 bits, so
                // the initial counter is the nonce followed by 00000001.
                FGCMCtx.Ctr1 = ((long)(FNonce[9] & 0xFF) << 48 | (long)(FNonce[8] & 0xFF) << 56 | (long)(FNonce[10] & 0xFF) << 40 | (long)(FNonce[11] & 0xFF) << 32) | 0x1L;
            }
            // IV0..IV3 are the counter's big-endian 32-bit words byte-swapped, because
            // uIntsToBlock16 writes each word low byte first; the swap restores the original byte
            // order when the counter is serialized for encryption.
            FGCMCtx.IV0 = SBUtils.swapUInt32((int)(FGCMCtx.Ctr0 >>> 32L));
            FGCMCtx.IV1 = SBUtils.swapUInt32((int)FGCMCtx.Ctr0);
            FGCMCtx.IV2 = SBUtils.swapUInt32((int)(FGCMCtx.Ctr1 >>> 32L));
            FGCMCtx.IV3 = SBUtils.swapUInt32((int)FGCMCtx.Ctr1);
            // The first data block uses the initial counter plus one: the last word is swapped to
            // a number, incremented (wrapping within 32 bits without touching the other words) and
            // swapped back.
            FGCMCtx.IV3 = SBUtils.swapUInt32(SBUtils.swapUInt32(FGCMCtx.IV3) + 1);
            FGCMCtx.ASize = 0L;
            FGCMCtx.PSize = 0L;
            // A run starts in the associated-data phase; callers end it with
            // setAssociatedData(false) even when there is no associated data.
            FAssociatedData = true;
        } finally {
            // xbuf is released on every exit.
            byte[][] temp = new byte[1][];
            system.fpc_initialize_array_dynarr(temp, 0);
            temp[0] = xbuf;
            SBUtils.releaseArray(temp);
            xbuf = temp[0];
        }
    }

    /**
     * Order matters: the IV is copied and the tail cleared first, then the key schedule is built,
     * because internalEncryptInit may run initializeGCM or initializeCCM, which encrypt blocks
     * with it.
     */
    public void initializeEncryption() {
        byte[] iv = FKeyMaterial.getIV();
        // FVector takes the IV's length, so a key without an IV leaves it empty and the routines
        // that check its length throw 88070.
        FVector = (byte[])system.fpc_setlength_dynarr_generic(FVector, new byte[(iv != null) ? iv.length : 0], false, true);
        if (((FVector != null) ? FVector.length : 0) > 0)
            SBBufferUtils.sbMove(FKeyMaterial.getIV(), 0, FVector, 0, (FVector != null) ? FVector.length : 0);
        FTail = new byte[0];
        // Counter and feedback modes start with no pending keystream.
        if (FMode.fpcOrdinal() == 3 || FMode.fpcOrdinal() == 4)
            FBytesLeft = FBlockSize;
        expandKeyForEncryption();
        internalEncryptInit();
        // The phase is marked only after setup succeeds, so a failed setup keeps the previous
        // marker.
        FOperation = TSBBuiltInSymmetricCryptoOperation.coEncryption;
    }

    // Selects the block routine for the current mode and block size
    protected final void internalEncryptInit() {
        try {
            // Stream ciphers call encryptStreamBlock directly and need no routine.
            if (!getIsStreamCipher()) {
                if (FMode.fpcOrdinal() == 1 && FBlockSize == 8) {
                    // Each branch binds a holder by reflection to the named method of this object
                    // with signature (byte[], int, byte[][], int, int) and deep-copies it into
                    // FInternalEncryptFunction.
                    FpcBaseProcVarType public_var;
                    (public_var = new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptECB8", new Class[] { Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE })).fpcDeepCopy(FInternalEncryptFunction);
                } else if (FMode.fpcOrdinal() == 1 && FBlockSize == 16) {
                    FpcBaseProcVarType public_var;
                    (public_var = new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptECB16", new Class[] { Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE })).fpcDeepCopy(FInternalEncryptFunction);
                } else if (FMode.fpcOrdinal() == 2 && FBlockSize == 8) {
                    FpcBaseProcVarType public_var;
                    (public_var = new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCBC8", new Class[] { Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE })).fpcDeepCopy(FInternalEncryptFunction);
                } else if (FMode.fpcOrdinal() == 2 && FBlockSize == 16) {
                    FpcBaseProcVarType public_var;
                    (public_var = new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCBC16", new Class[] { Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE })).fpcDeepCopy(FInternalEncryptFunction);
                } else if (FMode.fpcOrdinal() == 3 && FBlockSize == 8) {
                    FpcBaseProcVarType public_var;
                    (public_var = new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCTR8", new Class[] { Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE })).fpcDeepCopy(FInternalEncryptFunction);
                } else if (FMode.fpcOrdinal() == 3 && FBlockSize == 16) {
                    FpcBaseProcVarType public_var;
                    (public_var = new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCTR16", new Class[] { Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE })).fpcDeepCopy(FInternalEncryptFunction);
                } else if (FMode.fpcOrdinal() == 4 && FBlockSize == 8) {
                    FpcBaseProcVarType public_var;
                    (public_var = new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCFB88", new Class[] { Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE })).fpcDeepCopy(FInternalEncryptFunction);
                } else if (FMode.fpcOrdinal() == 4 && FBlockSize == 16) {
                    FpcBaseProcVarType public_var;
                    (public_var = new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCFB816", new Class[] { Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE })).fpcDeepCopy(FInternalEncryptFunction);
                } else if (FMode.fpcOrdinal() == 6 && FBlockSize == 16) {
                    // The GHASH mode requires 16-byte blocks; an 8-byte cipher in ordinal 6 falls
                    // through to the error.
                    FpcBaseProcVarType public_var;
                    (public_var = new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptGCM", new Class[] { Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE })).fpcDeepCopy(FInternalEncryptFunction);
                    // The initializers run after the routine is installed and use the key schedule
                    // expanded by initializeEncryption.
                    initializeGCM();
                } else if (FMode.fpcOrdinal() == 5) {
                    // The CBC-MAC mode has no block-size test here; initializeCCM rejects anything
                    // but 16 bytes.
                    FpcBaseProcVarType public_var;
                    (public_var = new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCCM", new Class[] { Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE })).fpcDeepCopy(FInternalEncryptFunction);
                    initializeCCM();
                } else if (FMode.fpcOrdinal() != 7) {
                    throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
                }
            }
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions from Class.forName pass without a throws clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Plain block transform: each 8-byte block is read as two little-endian words, encrypted in
     * place by encryptBlock8 and written back the same way. cbSize / FBlockSize blocks are
     * processed and any remainder is ignored; pbStart indexes plain and cbStart the output.
     */
    protected void internalEncryptECB8(byte[] plain, int pbStart, byte[][] ppbCipher, int cbStart, int cbSize) {
        int j = 0, j1 = cbSize / FBlockSize - 1;
        if (j1 >= j)
            do {
                int[] apStart = new int[1];
                apStart[0] = 0;
                apStart[0] = apStart[0] | (plain[pbStart + 1] & 0xFF) << 8;
                apStart[0] = apStart[0] | plain[pbStart] & 0xFF;
                apStart[0] = apStart[0] | (plain[pbStart + 2] & 0xFF) << 16;
                apStart[0] = apStart[0] | (plain[pbStart + 3] & 0xFF) << 24;
                int[] bpStart = new int[1];
                bpStart[0] = 0;
                bpStart[0] = bpStart[0] | (plain[pbStart + 5] & 0xFF) << 8;
                bpStart[0] = bpStart[0] | plain[pbStart + 4] & 0xFF;
                bpStart[0] = bpStart[0] | (plain[pbStart + 6] & 0xFF) << 16;
                bpStart[0] = bpStart[0] | (plain[pbStart + 7] & 0xFF) << 24;
                pbStart += 8;
                // encryptBlock8 replaces the two words inside their holders.
                encryptBlock8(apStart, bpStart);
                int word0 = apStart[0];
                int word1 = bpStart[0];
                ppbCipher[0][cbStart] = (byte)(word0 & 0xFF);
                int blockStart = cbStart;
                ++cbStart;
                ppbCipher[0][cbStart] = (byte)(word0 >>> 8 & 0xFF);
                ppbCipher[0][cbStart + 1] = (byte)(word0 >>> 16 & 0xFF);
                ppbCipher[0][cbStart + 2] = (byte)(word0 >>> 24 & 0xFF);
                // blockStart keeps the block's first output index, so the second word lands at
                // bytes 4..7 of the block.
                cbStart = blockStart + 4;
                ppbCipher[0][cbStart] = (byte)(word1 & 0xFF);
                ppbCipher[0][cbStart + 1] = (byte)(word1 >>> 8 & 0xFF);
                ppbCipher[0][cbStart + 2] = (byte)(word1 >>> 16 & 0xFF);
                ppbCipher[0][cbStart + 3] = (byte)(word1 >>> 24 & 0xFF);
                cbStart += 4;
                j++;
            } while (j1 >= j);
    }

    /**
     * Same transform for 16-byte blocks with four words per block.
     */
    protected void internalEncryptECB16(byte[] plain, int pbStart, byte[][] ppbCipher, int cbStart, int cbSize) {
        int j = 0, j1 = cbSize / FBlockSize - 1;
        if (j1 >= j)
            do {
                int[] apStart = new int[1];
                apStart[0] = 0;
                apStart[0] = apStart[0] | (plain[pbStart + 1] & 0xFF) << 8;
                apStart[0] = apStart[0] | plain[pbStart] & 0xFF;
                apStart[0] = apStart[0] | (plain[pbStart + 2] & 0xFF) << 16;
                apStart[0] = apStart[0] | (plain[pbStart + 3] & 0xFF) << 24;
                int[] bpStart = new int[1];
                bpStart[0] = 0;
                bpStart[0] = bpStart[0] | (plain[pbStart + 5] & 0xFF) << 8;
                bpStart[0] = bpStart[0] | plain[pbStart + 4] & 0xFF;
                bpStart[0] = bpStart[0] | (plain[pbStart + 6] & 0xFF) << 16;
                bpStart[0] = bpStart[0] | (plain[pbStart + 7] & 0xFF) << 24;
                int[] pCipher0 = new int[1];
                pCipher0[0] = 0;
                pCipher0[0] = pCipher0[0] | (plain[pbStart + 9] & 0xFF) << 8;
                pCipher0[0] = pCipher0[0] | plain[pbStart + 8] & 0xFF;
                pCipher0[0] = pCipher0[0] | (plain[pbStart + 10] & 0xFF) << 16;
                pCipher0[0] = pCipher0[0] | (plain[pbStart + 11] & 0xFF) << 24;
                int[] pCipher1 = new int[1];
                pCipher1[0] = 0;
                pCipher1[0] = pCipher1[0] | (plain[pbStart + 13] & 0xFF) << 8;
                pCipher1[0] = pCipher1[0] | plain[pbStart + 12] & 0xFF;
                pCipher1[0] = pCipher1[0] | (plain[pbStart + 14] & 0xFF) << 16;
                pCipher1[0] = pCipher1[0] | (plain[pbStart + 15] & 0xFF) << 24;
                pbStart += 16;
                encryptBlock16(apStart, bpStart, pCipher0, pCipher1);
                int word0 = apStart[0];
                int word1 = bpStart[0];
                int word2 = pCipher0[0];
                int pCipher3 = pCipher1[0];
                ppbCipher[0][cbStart] = (byte)(word0 & 0xFF);
                int blockStart = cbStart;
                ++cbStart;
                ppbCipher[0][cbStart] = (byte)(word0 >>> 8 & 0xFF);
                ppbCipher[0][cbStart + 1] = (byte)(word0 >>> 16 & 0xFF);
                ppbCipher[0][cbStart + 2] = (byte)(word0 >>> 24 & 0xFF);
                cbStart = blockStart + 4;
                ppbCipher[0][cbStart] = (byte)(word1 & 0xFF);
                ppbCipher[0][cbStart + 1] = (byte)(word1 >>> 8 & 0xFF);
                ppbCipher[0][cbStart + 2] = (byte)(word1 >>> 16 & 0xFF);
                ppbCipher[0][cbStart + 3] = (byte)(word1 >>> 24 & 0xFF);
                // cbStart equals blockStart + 4 at this point, so this byte goes to blockStart + 8
                // and the increment below lines up the word's other three bytes.
                ppbCipher[0][cbStart + 4] = (byte)(word2 & 0xFF);
                cbStart += 4;
                ppbCipher[0][cbStart + 1] = (byte)(word2 >>> 8 & 0xFF);
                ppbCipher[0][cbStart + 2] = (byte)(word2 >>> 16 & 0xFF);
                ppbCipher[0][cbStart + 3] = (byte)(word2 >>> 24 & 0xFF);
                cbStart += 4;
                ppbCipher[0][cbStart] = (byte)(pCipher3 & 0xFF);
                ppbCipher[0][cbStart + 1] = (byte)(pCipher3 >>> 8 & 0xFF);
                ppbCipher[0][cbStart + 2] = (byte)(pCipher3 >>> 16 & 0xFF);
                ppbCipher[0][cbStart + 3] = (byte)(pCipher3 >>> 24 & 0xFF);
                cbStart += 4;
                j++;
            } while (j1 >= j);
    }

    /**
     * Chaining: each plaintext block is XORed into the chain value, which starts as FVector, and
     * encrypted; the result is both the output block and the next chain value. FVector must be
     * exactly one block long or 88070 is thrown.
     */
    protected void internalEncryptCBC8(byte[] plain, int pbStart, byte[][] pCipher, int cbStart, int cbSize) {
        if (((FVector != null) ? FVector.length : 0) != FBlockSize)
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        int blocks = cbSize / FBlockSize, j = 0, j1 = blocks - 1;
        int[] w1 = new int[1];
        int[] w2 = new int[1];
        blockToUInts8(FVector, w1, w2);
        int uv1 = w1[0];
        int uv2 = w2[0];
        // Plaintext bytes are XORed straight into the chain words, so no separate plaintext words
        // are built.
        if (j1 >= j)
            do {
                int[] apStart = new int[1];
                apStart[0] = uv1;
                apStart[0] = apStart[0] ^ (plain[pbStart + 1] & 0xFF) << 8;
                apStart[0] = apStart[0] ^ plain[pbStart] & 0xFF;
                apStart[0] = apStart[0] ^ (plain[pbStart + 2] & 0xFF) << 16;
                apStart[0] = apStart[0] ^ (plain[pbStart + 3] & 0xFF) << 24;
                int[] pv2 = new int[1];
                pv2[0] = uv2;
                pv2[0] = pv2[0] ^ (plain[pbStart + 5] & 0xFF) << 8;
                pv2[0] = pv2[0] ^ plain[pbStart + 4] & 0xFF;
                pv2[0] = pv2[0] ^ (plain[pbStart + 6] & 0xFF) << 16;
                pv2[0] = pv2[0] ^ (plain[pbStart + 7] & 0xFF) << 24;
                pbStart += 8;
                encryptBlock8(apStart, pv2);
                uv1 = apStart[0];
                uv2 = pv2[0];
                pCipher[0][cbStart] = (byte)(uv1 & 0xFF);
                int blockStart = cbStart;
                ++cbStart;
                pCipher[0][cbStart] = (byte)(uv1 >>> 8 & 0xFF);
                pCipher[0][cbStart + 1] = (byte)(uv1 >>> 16 & 0xFF);
                pCipher[0][cbStart + 2] = (byte)(uv1 >>> 24 & 0xFF);
                cbStart = blockStart + 4;
                pCipher[0][cbStart] = (byte)(uv2 & 0xFF);
                pCipher[0][cbStart + 1] = (byte)(uv2 >>> 8 & 0xFF);
                pCipher[0][cbStart + 2] = (byte)(uv2 >>> 16 & 0xFF);
                pCipher[0][cbStart + 3] = (byte)(uv2 >>> 24 & 0xFF);
                cbStart += 4;
                j++;
            } while (j1 >= j);
        // The last ciphertext block goes back into FVector, so two calls with 8 bytes each give
        // the same output as one call with 16.
        uIntsToBlock8(uv1, uv2, FVector);
    }

    /**
     * Same chaining for 16-byte blocks with four chain words.
     */
    protected void internalEncryptCBC16(byte[] plain, int pbStart, byte[][] pCipher, int cbStart, int cbSize) {
        if (((FVector != null) ? FVector.length : 0) != FBlockSize)
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        int blocks = cbSize / FBlockSize, j = 0, j1 = blocks - 1;
        int[] w1 = new int[1];
        int[] w2 = new int[1];
        int[] w3 = new int[1];
        int[] w4 = new int[1];
        blockToUints16(FVector, w1, w2, w3, w4);
        int uv1 = w1[0];
        int uv2 = w2[0];
        int uv3 = w3[0];
        int uv4 = w4[0];
        if (j1 >= j)
            do {
                int[] apStart = new int[1];
                apStart[0] = uv1;
                apStart[0] = apStart[0] ^ (plain[pbStart + 1] & 0xFF) << 8;
                apStart[0] = apStart[0] ^ plain[pbStart] & 0xFF;
                apStart[0] = apStart[0] ^ (plain[pbStart + 2] & 0xFF) << 16;
                apStart[0] = apStart[0] ^ (plain[pbStart + 3] & 0xFF) << 24;
                int[] pv2 = new int[1];
                pv2[0] = uv2;
                pv2[0] = pv2[0] ^ (plain[pbStart + 5] & 0xFF) << 8;
                pv2[0] = pv2[0] ^ plain[pbStart + 4] & 0xFF;
                pv2[0] = pv2[0] ^ (plain[pbStart + 6] & 0xFF) << 16;
                pv2[0] = pv2[0] ^ (plain[pbStart + 7] & 0xFF) << 24;
                int[] pv3 = new int[1];
                pv3[0] = uv3;
                pv3[0] = pv3[0] ^ (plain[pbStart + 9] & 0xFF) << 8;
                pv3[0] = pv3[0] ^ plain[pbStart + 8] & 0xFF;
                pv3[0] = pv3[0] ^ (plain[pbStart + 10] & 0xFF) << 16;
                pv3[0] = pv3[0] ^ (plain[pbStart + 11] & 0xFF) << 24;
                int[] pv4 = new int[1];
                pv4[0] = uv4;
                pv4[0] = pv4[0] ^ (plain[pbStart + 13] & 0xFF) << 8;
                pv4[0] = pv4[0] ^ plain[pbStart + 12] & 0xFF;
                pv4[0] = pv4[0] ^ (plain[pbStart + 14] & 0xFF) << 16;
                pv4[0] = pv4[0] ^ (plain[pbStart + 15] & 0xFF) << 24;
                pbStart += 16;
                encryptBlock16(apStart, pv2, pv3, pv4);
                uv1 = apStart[0];
                uv2 = pv2[0];
                uv3 = pv3[0];
                uv4 = pv4[0];
                pCipher[0][cbStart] = (byte)(uv1 & 0xFF);
                int blockStart = cbStart;
                ++cbStart;
                pCipher[0][cbStart] = (byte)(uv1 >>> 8 & 0xFF);
                pCipher[0][cbStart + 1] = (byte)(uv1 >>> 16 & 0xFF);
                pCipher[0][cbStart + 2] = (byte)(uv1 >>> 24 & 0xFF);
                cbStart = blockStart + 4;
                pCipher[0][cbStart] = (byte)(uv2 & 0xFF);
                pCipher[0][cbStart + 1] = (byte)(uv2 >>> 8 & 0xFF);
                pCipher[0][cbStart + 2] = (byte)(uv2 >>> 16 & 0xFF);
                pCipher[0][cbStart + 3] = (byte)(uv2 >>> 24 & 0xFF);
                cbStart = blockStart + 8;
                pCipher[0][cbStart] = (byte)(uv3 & 0xFF);
                pCipher[0][cbStart + 1] = (byte)(uv3 >>> 8 & 0xFF);
                pCipher[0][cbStart + 2] = (byte)(uv3 >>> 16 & 0xFF);
                pCipher[0][cbStart + 3] = (byte)(uv3 >>> 24 & 0xFF);
                cbStart = blockStart + 12;
                pCipher[0][cbStart] = (byte)(uv4 & 0xFF);
                pCipher[0][cbStart + 1] = (byte)(uv4 >>> 8 & 0xFF);
                pCipher[0][cbStart + 2] = (byte)(uv4 >>> 16 & 0xFF);
                pCipher[0][cbStart + 3] = (byte)(uv4 >>> 24 & 0xFF);
                cbStart += 4;
                j++;
            } while (j1 >= j);
        // Saves the last ciphertext block as the vector for the next call.
        uIntsToBlock16(uv1, uv2, uv3, uv4, FVector);
    }

  /**
   * Counter-mode keystream over any length: keystream left from the previous block (kept in FTail)
   * is used first, whole blocks then encrypt the counter and XOR it into the input, and a final
   * partial block saves a fresh keystream block in FTail with FBytesLeft marking its unused bytes.
   * The counter advances once per used-up block and is written back to FVector; decryption uses
   * this same routine.
   */
  protected void internalEncryptCTR8(byte[] input, int inOff, final byte[][] output, int outOff, int len) {
    int bytesEncrypted = 0;
    if ((FVector != null ? FVector.length : 0) != FBlockSize)
      throw new EElSymmetricCryptoError(88070, "Invalid key material");
    int[] blockAsInt1 = new int[1];
    int[] blockAsInt2 = new int[1];
    blockToUInts8(FVector, blockAsInt1, blockAsInt2);
    int TempIntVector1 = blockAsInt1[0];
    int TempIntVector2 = blockAsInt2[0];
    // FBytesLeft below the block size means keystream is pending: with 8-byte blocks and 3 bytes
    // used last time, FBytesLeft is 5 and the next bytes use FTail[3..7].
    if (FBlockSize > FBytesLeft) {
      for (int I = 0; I <= (int) SBUtils.min((long) FBytesLeft, (long) len) - 1; I++)
        output[0][outOff + I] = (byte) (0xff & ((0xff & FTail[FBlockSize - FBytesLeft + I]) ^ (0xff & input[inOff + I])));
      bytesEncrypted = (int) SBUtils.min((long) FBytesLeft, (long) len);
      FBytesLeft = FBytesLeft - bytesEncrypted;
      outOff += bytesEncrypted;
      inOff += bytesEncrypted;
      len -= bytesEncrypted;
      if (FBytesLeft == 0) {
        // advance the counter: cheap increment unless it would carry, else full increment
        if ((!FCTRLittleEndian) || (TempIntVector1 ^ 0x80000000) >= 0x7fffffff)
          if ((FCTRLittleEndian) || (TempIntVector2 ^ 0x80000000) >= 0x7f000000)
          {
            // Full increment runs when the big-endian layout would carry out of the last byte (top
            // byte of the high word is 0xFF) or the little-endian low word is 0xFFFFFFFF; XOR with
            // 0x80000000 turns the signed tests into unsigned ones. Otherwise big-endian adds
            // 0x1000000 to the high word, bumping byte 7 alone, and little-endian adds 1 to the
            // low word.
            int[] blockAsInt1ref = new int[]{TempIntVector1};
            int[] blockAsInt2ref = new int[]{TempIntVector2};
            incrementCounter8(blockAsInt1ref, blockAsInt2ref);
            TempIntVector1 = blockAsInt1ref[0];
            TempIntVector2 = blockAsInt2ref[0];
          }
          else
            TempIntVector2 = TempIntVector2 + 0x1000000;
        else
          TempIntVector1++;
        FBytesLeft = FBlockSize;
      }
    }
    // Whole blocks: the counter words are encrypted on copies, so the counter itself stays intact
    // for the increment.
    int blocks = len / FBlockSize;
    int I;
    for (I = 0; I < blocks; I++) {
      int[] blockAsIntref = new int[]{TempIntVector1};
      int[] blockAsIntref1 = new int[]{TempIntVector2};
      encryptBlock8(blockAsIntref, blockAsIntref1);
      int keyStream1 = blockAsIntref[0];
      int keyStream2 = blockAsIntref1[0];
      // Keystream bytes are taken from each word low byte first, matching the block's byte order.
      output[0][outOff] = (byte) (((0xff & (input[inOff])) ^ keyStream1) & 0xff);
      output[0][outOff + 1] = (byte) ((0xff & (((0xff & (input[inOff + 1])) ^ keyStream1 >>> 8))) & 0xff);
      output[0][outOff + 2] = (byte) ((0xff & (((0xff & (input[inOff + 2])) ^ keyStream1 >>> 16))) & 0xff);
      output[0][outOff + 3] = (byte) ((0xff & (((0xff & (input[inOff + 3])) ^ keyStream1 >>> 24))) & 0xff);
      output[0][outOff + 4] = (byte) (((0xff & (input[inOff + 4])) ^ keyStream2) & 0xff);
      output[0][outOff + 5] = (byte) ((0xff & (((0xff & (input[inOff + 5])) ^ keyStream2 >>> 8))) & 0xff);
      output[0][outOff + 6] = (byte) ((0xff & (((0xff & (input[inOff + 6])) ^ keyStream2 >>> 16))) & 0xff);
      output[0][outOff + 7] = (byte) ((0xff & (((0xff & (input[inOff + 7])) ^ keyStream2 >>> 24))) & 0xff);
      inOff += 8;
      outOff += 8;
      // Same counter step as above, once per whole block.
      if ((!FCTRLittleEndian) || (TempIntVector1 ^ 0x80000000) >= 0x7fffffff)
        if ((FCTRLittleEndian) || (TempIntVector2 ^ 0x80000000) >= 0x7f000000)
        {
          int[] blockAsInt1ref = new int[]{TempIntVector1};
          int[] blockAsInt2ref = new int[]{TempIntVector2};
          incrementCounter8(blockAsInt1ref, blockAsInt2ref);
          TempIntVector1 = blockAsInt1ref[0];
          TempIntVector2 = blockAsInt2ref[0];
        }
        else
          TempIntVector2 = TempIntVector2 + 0x1000000;
      else
        TempIntVector1++;
    }
    len = len - blocks * FBlockSize;
    // A trailing partial block encrypts the current counter into FTail without advancing it; the
    // counter moves when a later call uses up the rest.
    if (len > 0) {
      int[] blockAsIntref = new int[]{TempIntVector1};
      int[] blockAsIntref1 = new int[]{TempIntVector2};
      encryptBlock8(blockAsIntref, blockAsIntref1);
      uIntsToBlock8(blockAsIntref[0], blockAsIntref1[0], FTail = (byte[]) system.fpc_setlength_dynarr_generic(FTail, new byte[FBlockSize], false, true));
      for (I = 0; I <= len - 1; I++)
        output[0][outOff + I] = (byte) (0xff & ((0xff & input[inOff + I]) ^ (0xff & FTail[I])));
      // Three bytes of an 8-byte block leave FBytesLeft = 5.
      FBytesLeft = FBlockSize - len;
      if (FBytesLeft == 0) {
        if ((!FCTRLittleEndian) || (TempIntVector1 ^ 0x80000000) >= 0x7fffffff)
          if ((FCTRLittleEndian) || (TempIntVector2 ^ 0x80000000) >= 0x7f000000)
          {
            int[] blockAsInt1ref = new int[]{TempIntVector1};
            int[] blockAsInt2ref = new int[]{TempIntVector2};
            incrementCounter8(blockAsInt1ref, blockAsInt2ref);
            TempIntVector1 = blockAsInt1ref[0];
            TempIntVector2 = blockAsInt2ref[0];
          }
          else
            TempIntVector2 = TempIntVector2 + 0x1000000;
        else
          TempIntVector1++;
        FBytesLeft = FBlockSize;
      }
    }
    // FVector always ends holding the counter of the next block, or of the block still partly
    // unused in FTail.
    uIntsToBlock8(TempIntVector1, TempIntVector2, FVector);
  }
  /**
   * Same counter mode for 16-byte blocks; the big-endian shortcut tests word 3, whose top byte is
   * block byte 15.
   */
  protected void internalEncryptCTR16(byte[] input, int inOff, final byte[][] output, int outOff, int len) {
    int bytesEncrypted = 0;
    if ((FVector != null ? FVector.length : 0) != FBlockSize)
      throw new EElSymmetricCryptoError(88070, "Invalid key material");
    int[] blockAsInt1 = new int[1];
    int[] blockAsInt2 = new int[1];
    int[] blockAsInt3 = new int[1];
    int[] blockAsInt4 = new int[1];
    blockToUints16(FVector, blockAsInt1, blockAsInt2, blockAsInt3, blockAsInt4);
    int TempIntVector1 = blockAsInt1[0];
    int TempIntVector2 = blockAsInt2[0];
    int TempIntVector3 = blockAsInt3[0];
    int TempIntVector4 = blockAsInt4[0];
    if (FBlockSize > FBytesLeft) {
      for (int I = 0; I <= (int) SBUtils.min((long) FBytesLeft, (long) len) - 1; I++)
        output[0][outOff + I] = (byte) (0xff & ((0xff & FTail[FBlockSize - FBytesLeft + I]) ^ (0xff & input[inOff + I])));
      bytesEncrypted = (int) SBUtils.min((long) FBytesLeft, (long) len);
      FBytesLeft = FBytesLeft - bytesEncrypted;
      outOff += bytesEncrypted;
      inOff += bytesEncrypted;
      len -= bytesEncrypted;
      if (FBytesLeft == 0) {
        // advance the counter: cheap increment unless it would carry, else full increment
        if ((!FCTRLittleEndian) || (TempIntVector1 ^ 0x80000000) >= 0x7fffffff)
          if ((FCTRLittleEndian) || (TempIntVector4 ^ 0x80000000) >= 0x7f000000)
          {
            int[] blockAsInt1ref = new int[]{TempIntVector1};
            int[] blockAsInt2ref = new int[]{TempIntVector2};
            int[] blockAsInt3ref = new int[]{TempIntVector3};
            int[] blockAsInt4ref = new int[]{TempIntVector4};
            incrementCounter16(blockAsInt1ref, blockAsInt2ref, blockAsInt3ref, blockAsInt4ref);
            TempIntVector1 = blockAsInt1ref[0];
            TempIntVector2 = blockAsInt2ref[0];
            TempIntVector3 = blockAsInt3ref[0];
            TempIntVector4 = blockAsInt4ref[0];
          }
          else
            TempIntVector4 = TempIntVector4 + 0x1000000;
        else
          TempIntVector1++;
        FBytesLeft = FBlockSize;
      }
    }
    int blocks = len / FBlockSize;
    int I;
    for (I = 0; I < blocks; I++) {
      int[] blockAsIntref = new int[]{TempIntVector1};
      int[] blockAsIntref1 = new int[]{TempIntVector2};
      int[] blockAsIntref2 = new int[]{TempIntVector3};
      int[] blockAsIntref3 = new int[]{TempIntVector4};
      encryptBlock16(blockAsIntref, blockAsIntref1, blockAsIntref2, blockAsIntref3);
      int keyStream1 = blockAsIntref[0];
      int keyStream2 = blockAsIntref1[0];
      int keyStream3 = blockAsIntref2[0];
      int keyStream4 = blockAsIntref3[0];
      output[0][outOff] = (byte) (((0xff & (input[inOff])) ^ keyStream1) & 0xff);
      output[0][outOff + 1] = (byte) ((0xff & (((0xff & (input[inOff + 1])) ^ keyStream1 >>> 8))) & 0xff);
      output[0][outOff + 2] = (byte) ((0xff & (((0xff & (input[inOff + 2])) ^ keyStream1 >>> 16))) & 0xff);
      output[0][outOff + 3] = (byte) ((0xff & (((0xff & (input[inOff + 3])) ^ keyStream1 >>> 24))) & 0xff);
      output[0][outOff + 4] = (byte) (((0xff & (input[inOff + 4])) ^ keyStream2) & 0xff);
      output[0][outOff + 5] = (byte) ((0xff & (((0xff & (input[inOff + 5])) ^ keyStream2 >>> 8))) & 0xff);
      output[0][outOff + 6] = (byte) ((0xff & (((0xff & (input[inOff + 6])) ^ keyStream2 >>> 16))) & 0xff);
      output[0][outOff + 7] = (byte) ((0xff & (((0xff & (input[inOff + 7])) ^ keyStream2 >>> 24))) & 0xff);
      output[0][outOff + 8] = (byte) (((0xff & (input[inOff + 8])) ^ keyStream3) & 0xff);
      output[0][outOff + 9] = (byte) ((0xff & (((0xff & (input[inOff + 9])) ^ keyStream3 >>> 8))) & 0xff);
      output[0][outOff + 10] = (byte) ((0xff & (((0xff & (input[inOff + 10])) ^ keyStream3 >>> 16))) & 0xff);
      output[0][outOff + 11] = (byte) ((0xff & (((0xff & (input[inOff + 11])) ^ keyStream3 >>> 24))) & 0xff);
      output[0][outOff + 12] = (byte) (((0xff & (input[inOff + 12])) ^ keyStream4) & 0xff);
      output[0][outOff + 13] = (byte) ((0xff & (((0xff & (input[inOff + 13])) ^ keyStream4 >>> 8))) & 0xff);
      output[0][outOff + 14] = (byte) ((0xff & (((0xff & (input[inOff + 14])) ^ keyStream4 >>> 16))) & 0xff);
      output[0][outOff + 15] = (byte) ((0xff & (((0xff & (input[inOff + 15])) ^ keyStream4 >>> 24))) & 0xff);
      inOff += 16;
      outOff += 16;
      if ((!FCTRLittleEndian) || (TempIntVector1 ^ 0x80000000) >= 0x7fffffff)
        if ((FCTRLittleEndian) || (TempIntVector4 ^ 0x80000000) >= 0x7f000000)
        {
          int[] blockAsInt1ref = new int[]{TempIntVector1};
          int[] blockAsInt2ref = new int[]{TempIntVector2};
          int[] blockAsInt3ref = new int[]{TempIntVector3};
          int[] blockAsInt4ref = new int[]{TempIntVector4};
          incrementCounter16(blockAsInt1ref, blockAsInt2ref, blockAsInt3ref, blockAsInt4ref);
          TempIntVector1 = blockAsInt1ref[0];
          TempIntVector2 = blockAsInt2ref[0];
          TempIntVector3 = blockAsInt3ref[0];
          TempIntVector4 = blockAsInt4ref[0];
        }
        else
          TempIntVector4 = TempIntVector4 + 0x1000000;
      else
        TempIntVector1++;
    }
    len = len - blocks * FBlockSize;
    if (len > 0) {
      int[] blockAsIntref = new int[]{TempIntVector1};
      int[] blockAsIntref1 = new int[]{TempIntVector2};
      int[] blockAsIntref2 = new int[]{TempIntVector3};
      int[] blockAsIntref3 = new int[]{TempIntVector4};
      encryptBlock16(blockAsIntref, blockAsIntref1, blockAsIntref2, blockAsIntref3);
      // The fresh keystream block is kept in FTail, sized to one block.
      uIntsToBlock16(blockAsIntref[0], blockAsIntref1[0], blockAsIntref2[0], blockAsIntref3[0], FTail = (byte[]) system.fpc_setlength_dynarr_generic(FTail, new byte[FBlockSize], false, true));
      for (I = 0; I <= len - 1; I++)
        output[0][outOff + I] = (byte) (0xff & ((0xff & input[inOff + I]) ^ (0xff & FTail[I])));
      FBytesLeft = FBlockSize - len;
      if (FBytesLeft == 0) {
        if ((!FCTRLittleEndian) || (TempIntVector1 ^ 0x80000000) >= 0x7fffffff)
          if ((FCTRLittleEndian) || (TempIntVector4 ^ 0x80000000) >= 0x7f000000)
          {
            int[] blockAsInt1ref = new int[]{TempIntVector1};
            int[] blockAsInt2ref = new int[]{TempIntVector2};
            int[] blockAsInt3ref = new int[]{TempIntVector3};
            int[] blockAsInt4ref = new int[]{TempIntVector4};
            incrementCounter16(blockAsInt1ref, blockAsInt2ref, blockAsInt3ref, blockAsInt4ref);
            TempIntVector1 = blockAsInt1ref[0];
            TempIntVector2 = blockAsInt2ref[0];
            TempIntVector3 = blockAsInt3ref[0];
            TempIntVector4 = blockAsInt4ref[0];
          }
          else
            TempIntVector4 = TempIntVector4 + 0x1000000;
        else
          TempIntVector1++;
        FBytesLeft = FBlockSize;
      }
    }
    uIntsToBlock16(TempIntVector1, TempIntVector2, TempIntVector3, TempIntVector4, FVector);
  }
  /**
   * Ciphertext feedback over any length. FVector is the feedback register; after a partial block
   * it holds the unused keystream bytes followed by the ciphertext bytes already produced,
   * arranged so that once FBytesLeft reaches zero it equals the full ciphertext block, the next
   * register.
   */
  protected void internalEncryptCFB88(byte[] input, int inOff, final byte[][] output, int outOff, int len) {
    int bytesEncrypted = 0;
    if ((FVector != null ? FVector.length : 0) != FBlockSize)
      throw new EElSymmetricCryptoError(88070, "Invalid key material");
    // Finishing a partial block: with an 8-byte block and 3 bytes done before, FVector is ks[3..7]
    // followed by c[0..2]; 5 more bytes use ks[3..7], the register shifts left by 5 and c[3..7]
    // fills its end, leaving exactly c[0..7].
    if (FBlockSize > FBytesLeft) {
      for (int I = 0; I <= (int) SBUtils.min((long) FBytesLeft, (long) len) - 1; I++)
        output[0][outOff + I] = (byte) (0xff & ((0xff & input[inOff + I]) ^ (0xff & FVector[I])));
      int ShiftSz = FBlockSize - (int) SBUtils.min((long) FBytesLeft, (long) len) - 1;
      for (int I = 0; I <= ShiftSz; I++)
        FVector[I] = (byte) (0xff & (FVector[I + (int) SBUtils.min((long) FBytesLeft, (long) len)]));
      // I + outOff - FBlockSize + n maps the last n register slots onto the n ciphertext bytes
      // just written from outOff.
      for (int I = FBlockSize - (int) SBUtils.min((long) FBytesLeft, (long) len); I <= FBlockSize - 1; I++)
        FVector[I] = (byte) (0xff & (output[0][I + outOff - FBlockSize + (int) SBUtils.min((long) FBytesLeft, (long) len)]));
      bytesEncrypted = (int) SBUtils.min((long) FBytesLeft, (long) len);
      FBytesLeft = FBytesLeft - bytesEncrypted;
      outOff += bytesEncrypted;
      inOff += bytesEncrypted;
      len -= bytesEncrypted;
      // A completed block resets the count; FVector now holds the ciphertext register.
      if (FBytesLeft == 0)
        FBytesLeft = FBlockSize;
    }
    int[] blockAsInt1 = new int[1];
    int[] blockAsInt2 = new int[1];
    blockToUInts8(FVector, blockAsInt1, blockAsInt2);
    int TempIntVector1 = blockAsInt1[0];
    int TempIntVector2 = blockAsInt2[0];
    int blocks = len / FBlockSize;
    int I;
    for (I = 0; I < blocks; I++) {
      int[] blockAsIntref = new int[]{TempIntVector1};
      int[] blockAsIntref1 = new int[]{TempIntVector2};
      encryptBlock8(blockAsIntref, blockAsIntref1);
      TempIntVector1 = blockAsIntref[0];
      TempIntVector2 = blockAsIntref1[0];
      // Whole blocks: E(register) XOR plaintext is the ciphertext, which stays in the words as the
      // next register.
      TempIntVector1 = TempIntVector1 ^ ((0xff & (input[inOff + 3])) << 24 | (0xff & (input[inOff + 2])) << 16 | (0xff & (input[inOff + 1])) << 8 | (0xff & (input[inOff])));
      TempIntVector2 = TempIntVector2 ^ ((0xff & (input[inOff + 7])) << 24 | (0xff & (input[inOff + 6])) << 16 | (0xff & (input[inOff + 5])) << 8 | (0xff & (input[inOff + 4])));
      output[0][outOff] = (byte) (0xff & (TempIntVector1));
      output[0][outOff + 1] = (byte) (0xff & (TempIntVector1 >>> 8));
      output[0][outOff + 2] = (byte) (0xff & (TempIntVector1 >>> 16));
      output[0][outOff + 3] = (byte) (0xff & (TempIntVector1 >>> 24));
      output[0][outOff + 4] = (byte) (0xff & (TempIntVector2));
      output[0][outOff + 5] = (byte) (0xff & (TempIntVector2 >>> 8));
      output[0][outOff + 6] = (byte) (0xff & (TempIntVector2 >>> 16));
      output[0][outOff + 7] = (byte) (0xff & (TempIntVector2 >>> 24));
      inOff += 8;
      outOff += 8;
    }
    len = len - blocks * FBlockSize;
    // A trailing partial block encrypts the register, uses its first len bytes as keystream, then
    // shifts the rest forward and appends the new ciphertext, the layout the next call's first
    // branch expects; otherwise the register words are stored back unchanged.
    if (len > 0) {
      int[] blockAsIntref = new int[]{TempIntVector1};
      int[] blockAsIntref1 = new int[]{TempIntVector2};
      encryptBlock8(blockAsIntref, blockAsIntref1);
      TempIntVector1 = blockAsIntref[0];
      TempIntVector2 = blockAsIntref1[0];
      uIntsToBlock8(TempIntVector1, TempIntVector2, FVector);
      for (I = 0; I <= len - 1; I++)
        output[0][outOff + I] = (byte) (0xff & ((0xff & FVector[I]) ^ (0xff & input[inOff + I])));
      int ShiftSz = FBlockSize - len - 1;
      for (int I1 = 0; I1 <= ShiftSz; I1++)
        FVector[I1] = (byte) (0xff & (FVector[I1 + len]));
      for (int I2 = FBlockSize - len; I2 <= FBlockSize - 1; I2++)
        FVector[I2] = (byte) (0xff & (output[0][I2 + outOff + len - FBlockSize]));
      // FBytesLeft is a full block here, so 3 trailing bytes of an 8-byte block leave 5.
      FBytesLeft = FBytesLeft - len;
      if (FBytesLeft == 0)
        FBytesLeft = FBlockSize;
    }
    else
      uIntsToBlock8(TempIntVector1, TempIntVector2, FVector);
  }
  /**
   * Same feedback scheme for 16-byte blocks.
   */
  protected void internalEncryptCFB816(byte[] input, int inOff, final byte[][] output, int outOff, int len) {
    int bytesEncrypted = 0;
    if ((FVector != null ? FVector.length : 0) != FBlockSize)
      throw new EElSymmetricCryptoError(88070, "Invalid key material");
    if (FBlockSize > FBytesLeft) {
      for (int I = 0; I <= (int) SBUtils.min((long) FBytesLeft, (long) len) - 1; I++)
        output[0][outOff + I] = (byte) (0xff & ((0xff & input[inOff + I]) ^ (0xff & FVector[I])));
      int ShiftSz = FBlockSize - (int) SBUtils.min((long) FBytesLeft, (long) len) - 1;
      for (int I = 0; I <= ShiftSz; I++)
        FVector[I] = (byte) (0xff & (FVector[I + (int) SBUtils.min((long) FBytesLeft, (long) len)]));
      for (int I = FBlockSize - (int) SBUtils.min((long) FBytesLeft, (long) len); I <= FBlockSize - 1; I++)
        FVector[I] = (byte) (0xff & (output[0][I + outOff - FBlockSize + (int) SBUtils.min((long) FBytesLeft, (long) len)]));
      bytesEncrypted = (int) SBUtils.min((long) FBytesLeft, (long) len);
      FBytesLeft = FBytesLeft - bytesEncrypted;
      outOff += bytesEncrypted;
      inOff += bytesEncrypted;
      len -= bytesEncrypted;
      if (FBytesLeft == 0)
        FBytesLeft = FBlockSize;
    }
    int[] blockAsInt1 = new int[1];
    int[] blockAsInt2 = new int[1];
    int[] blockAsInt3 = new int[1];
    int[] blockAsInt4 = new int[1];
    blockToUints16(FVector, blockAsInt1, blockAsInt2, blockAsInt3, blockAsInt4);
    int TempIntVector1 = blockAsInt1[0];
    int TempIntVector2 = blockAsInt2[0];
    int TempIntVector3 = blockAsInt3[0];
    int TempIntVector4 = blockAsInt4[0];
    int blocks = len / FBlockSize;
    int I;
    for (I = 0; I < blocks; I++) {
      int[] blockAsIntref = new int[]{TempIntVector1};
      int[] blockAsIntref1 = new int[]{TempIntVector2};
      int[] blockAsIntref2 = new int[]{TempIntVector3};
      int[] blockAsIntref3 = new int[]{TempIntVector4};
      encryptBlock16(blockAsIntref, blockAsIntref1, blockAsIntref2, blockAsIntref3);
      TempIntVector1 = blockAsIntref[0];
      TempIntVector2 = blockAsIntref1[0];
      TempIntVector3 = blockAsIntref2[0];
      TempIntVector4 = blockAsIntref3[0];
      TempIntVector1 = TempIntVector1 ^ ((0xff & (input[inOff + 3])) << 24 | (0xff & (input[inOff + 2])) << 16 | (0xff & (input[inOff + 1])) << 8 | (0xff & (input[inOff])));
      TempIntVector2 = TempIntVector2 ^ ((0xff & (input[inOff + 7])) << 24 | (0xff & (input[inOff + 6])) << 16 | (0xff & (input[inOff + 5])) << 8 | (0xff & (input[inOff + 4])));
      TempIntVector3 = TempIntVector3 ^ ((0xff & (input[inOff + 11])) << 24 | (0xff & (input[inOff + 10])) << 16 | (0xff & (input[inOff + 9])) << 8 | (0xff & (input[inOff + 8])));
      TempIntVector4 = TempIntVector4 ^ ((0xff & (input[inOff + 15])) << 24 | (0xff & (input[inOff + 14])) << 16 | (0xff & (input[inOff + 13])) << 8 | (0xff & (input[inOff + 12])));
      output[0][outOff] = (byte) (0xff & (TempIntVector1));
      output[0][outOff + 1] = (byte) (0xff & (TempIntVector1 >>> 8));
      output[0][outOff + 2] = (byte) (0xff & (TempIntVector1 >>> 16));
      output[0][outOff + 3] = (byte) (0xff & (TempIntVector1 >>> 24));
      output[0][outOff + 4] = (byte) (0xff & (TempIntVector2));
      output[0][outOff + 5] = (byte) (0xff & (TempIntVector2 >>> 8));
      output[0][outOff + 6] = (byte) (0xff & (TempIntVector2 >>> 16));
      output[0][outOff + 7] = (byte) (0xff & (TempIntVector2 >>> 24));
      output[0][outOff + 8] = (byte) (0xff & (TempIntVector3));
      output[0][outOff + 9] = (byte) (0xff & (TempIntVector3 >>> 8));
      output[0][outOff + 10] = (byte) (0xff & (TempIntVector3 >>> 16));
      output[0][outOff + 11] = (byte) (0xff & (TempIntVector3 >>> 24));
      output[0][outOff + 12] = (byte) (0xff & (TempIntVector4));
      output[0][outOff + 13] = (byte) (0xff & (TempIntVector4 >>> 8));
      output[0][outOff + 14] = (byte) (0xff & (TempIntVector4 >>> 16));
      output[0][outOff + 15] = (byte) (0xff & (TempIntVector4 >>> 24));
      inOff += 16;
      outOff += 16;
    }
    len = len - blocks * FBlockSize;
    if (len > 0) {
      int[] blockAsIntref = new int[]{TempIntVector1};
      int[] blockAsIntref1 = new int[]{TempIntVector2};
      int[] blockAsIntref2 = new int[]{TempIntVector3};
      int[] blockAsIntref3 = new int[]{TempIntVector4};
      encryptBlock16(blockAsIntref, blockAsIntref1, blockAsIntref2, blockAsIntref3);
      TempIntVector1 = blockAsIntref[0];
      TempIntVector2 = blockAsIntref1[0];
      TempIntVector3 = blockAsIntref2[0];
      TempIntVector4 = blockAsIntref3[0];
      uIntsToBlock16(TempIntVector1, TempIntVector2, TempIntVector3, TempIntVector4, FVector);
      for (I = 0; I <= len - 1; I++)
        output[0][outOff + I] = (byte) (0xff & ((0xff & FVector[I]) ^ (0xff & input[inOff + I])));
      int ShiftSz = FBlockSize - len - 1;
      for (int I1 = 0; I1 <= ShiftSz; I1++)
        FVector[I1] = (byte) (0xff & (FVector[I1 + len]));
      for (int I2 = FBlockSize - len; I2 <= FBlockSize - 1; I2++)
        FVector[I2] = (byte) (0xff & (output[0][I2 + outOff - FBlockSize + len]));
      FBytesLeft = FBytesLeft - len;
      if (FBytesLeft == 0)
        FBytesLeft = FBlockSize;
    }
    else
      uIntsToBlock16(TempIntVector1, TempIntVector2, TempIntVector3, TempIntVector4, FVector);
  }

  /**
   * GHASH-mode routine for whole blocks only; encryptUpdate keeps the remainder in FTail for
   * finalizeEncryption. Payload blocks are XORed with the encrypted counter, the ciphertext is
   * hashed and IV3 advances; in the associated-data phase blocks are only hashed and nothing is
   * written.
   */
  protected void internalEncryptGCM(byte[] Buffer, int BufferOffset, byte[][] OutData, int OutOffset, int DataLength) {
    {
      int nb;
      byte[] subvec;
      int i, j;
      nb = DataLength / FBlockSize;
      subvec = new byte[FBlockSize];
      if (!FAssociatedData) {
        for (i = 0; i <= nb - 1; i++) {
          // the counter block is encrypted on copies; the context IV only advances via IV3 below
          int[] v0 = {FGCMCtx.IV0}, v1 = {FGCMCtx.IV1}, v2 = {FGCMCtx.IV2}, v3 = {FGCMCtx.IV3};
          encryptBlock16(v0, v1, v2, v3);
          uIntsToBlock16(v0[0], v1[0], v2[0], v3[0], subvec);
          for (j = 0; j <= FBlockSize - 1; j++) {
            OutData[0][OutOffset + j] = (byte)((byte)(Buffer[BufferOffset + j] ^ subvec[j]) & 0xFF);
          }
          // the produced ciphertext block is what gets authenticated
          SBBufferUtils.sbMove(OutData[0], OutOffset, subvec, 0, FBlockSize);
          OutOffset += FBlockSize;
          BufferOffset += FBlockSize;
          FGCMCtx.IV3 = SBUtils.swapUInt32(SBUtils.swapUInt32(FGCMCtx.IV3) + 1);
          ghashUpdate(subvec);
        }
      }
      else {
        // Associated data is hashed as given and the output holder is left untouched.
        for (i = 0; i <= nb - 1; i++) {
          SBBufferUtils.sbMove(Buffer, BufferOffset, subvec, 0, FBlockSize);
          ghashUpdate(subvec);
          BufferOffset += FBlockSize;
        }
      }
      SBUtils.releaseArray(new byte[][]{subvec});
    }
  }

  /**
   * CBC-MAC-mode routine for whole 16-byte blocks. Every input block, associated data or
   * plaintext, is first folded into the MAC as Y = E(Y ^ block); in the payload phase each block
   * is then XORed with the encrypted counter from FVector, which advances per block.
   */
  protected void internalEncryptCCM(byte[] Buffer, int BufferOffset, byte[][] OutData, int OutOffset, int DataLength) {
    {
      int nb, i, count, y0, y1, y2, y3;
      byte[] subvec;
      nb = DataLength / FBlockSize;
      subvec = new byte[FBlockSize];
      {
        int[] u0 = new int[1], u1 = new int[1], u2 = new int[1], u3 = new int[1];
        blockToUints16(FAEADY, u0, u1, u2, u3);
        y0 = u0[0];
        y1 = u1[0];
        y2 = u2[0];
        y3 = u3[0];
      }
      // CBC-MAC over the input blocks
      count = 0;
      for (i = 0; i <= nb - 1; i++) {
        y0 ^= (Buffer[BufferOffset + count++] & 0xFF);
        y0 ^= (Buffer[BufferOffset + count++] & 0xFF) << 8;
        y0 ^= (Buffer[BufferOffset + count++] & 0xFF) << 16;
        y0 ^= (Buffer[BufferOffset + count++] & 0xFF) << 24;

        y1 ^= (Buffer[BufferOffset + count++] & 0xFF);
        y1 ^= (Buffer[BufferOffset + count++] & 0xFF) << 8;
        y1 ^= (Buffer[BufferOffset + count++] & 0xFF) << 16;
        y1 ^= (Buffer[BufferOffset + count++] & 0xFF) << 24;

        y2 ^= (Buffer[BufferOffset + count++] & 0xFF);
        y2 ^= (Buffer[BufferOffset + count++] & 0xFF) << 8;
        y2 ^= (Buffer[BufferOffset + count++] & 0xFF) << 16;
        y2 ^= (Buffer[BufferOffset + count++] & 0xFF) << 24;

        y3 ^= (Buffer[BufferOffset + count++] & 0xFF);
        y3 ^= (Buffer[BufferOffset + count++] & 0xFF) << 8;
        y3 ^= (Buffer[BufferOffset + count++] & 0xFF) << 16;
        y3 ^= (Buffer[BufferOffset + count++] & 0xFF) << 24;

        {
          int[] t0 = {y0}, t1 = {y1}, t2 = {y2}, t3 = {y3};
          encryptBlock16(t0, t1, t2, t3);
          y0 = t0[0];
          y1 = t1[0];
          y2 = t2[0];
          y3 = t3[0];
        }
      }
      // The MAC is stored before encryption, so it covers the plaintext rather than the
      // ciphertext.
      uIntsToBlock16(y0, y1, y2, y3, FAEADY);

      if (!FAssociatedData) {
        // CTR keystream from the counter block in FVector
        for (i = 0; i <= nb - 1; i++) {
          int k0, k1, k2, k3;
          {
            int[] v0 = new int[1], v1 = new int[1], v2 = new int[1], v3 = new int[1];
            blockToUints16(FVector, v0, v1, v2, v3);
            encryptBlock16(v0, v1, v2, v3);
            k0 = v0[0];
            k1 = v1[0];
            k2 = v2[0];
            k3 = v3[0];
          }
          // The byte cast keeps only the low eight bits of the XOR, i.e. the input byte against
          // that position's keystream byte.
          OutData[0][OutOffset] = (byte)(Buffer[BufferOffset] ^ k0);
          OutData[0][OutOffset + 1] = (byte)(Buffer[BufferOffset + 1] ^ k0 >>> 8);
          OutData[0][OutOffset + 2] = (byte)(Buffer[BufferOffset + 2] ^ k0 >>> 16);
          OutData[0][OutOffset + 3] = (byte)(Buffer[BufferOffset + 3] ^ k0 >>> 24);
          OutData[0][OutOffset + 4] = (byte)(Buffer[BufferOffset + 4] ^ k1);
          OutData[0][OutOffset + 5] = (byte)(Buffer[BufferOffset + 5] ^ k1 >>> 8);
          OutData[0][OutOffset + 6] = (byte)(Buffer[BufferOffset + 6] ^ k1 >>> 16);
          OutData[0][OutOffset + 7] = (byte)(Buffer[BufferOffset + 7] ^ k1 >>> 24);
          OutData[0][OutOffset + 8] = (byte)(Buffer[BufferOffset + 8] ^ k2);
          OutData[0][OutOffset + 9] = (byte)(Buffer[BufferOffset + 9] ^ k2 >>> 8);
          OutData[0][OutOffset + 10] = (byte)(Buffer[BufferOffset + 10] ^ k2 >>> 16);
          OutData[0][OutOffset + 11] = (byte)(Buffer[BufferOffset + 11] ^ k2 >>> 24);
          OutData[0][OutOffset + 12] = (byte)(Buffer[BufferOffset + 12] ^ k3);
          OutData[0][OutOffset + 13] = (byte)(Buffer[BufferOffset + 13] ^ k3 >>> 8);
          OutData[0][OutOffset + 14] = (byte)(Buffer[BufferOffset + 14] ^ k3 >>> 16);
          OutData[0][OutOffset + 15] = (byte)(Buffer[BufferOffset + 15] ^ k3 >>> 24);
          OutOffset += 16;
          BufferOffset += 16;
          {
            byte[][] counterIn = {FVector};
            byte[][] counterOut = {FVector};
            // Both holders point at FVector, so ccmInc24 advances the counter in place before the
            // next block.
            SBCryptoProvBuiltInSym.ccmInc24(counterIn, counterOut);
            FVector = counterOut[0];
          }
        }
      }
      SBUtils.releaseArray(new byte[][]{subvec});
    }
  }

  /**
   * Feeds one piece of a run. SValue is the output this call produces: the input length for stream
   * ciphers and ordinals 3 and 4, zero in the associated-data phase of ordinals 5 and 6, otherwise
   * the whole blocks of tail plus input. An empty output array or a zero OutDataLength makes it a
   * size query that reports SValue, or 1 when that is zero, and changes no state.
   */
  public final void encryptUpdate(byte[] Data, int Offset, int DataLength, byte[][] OutData, int OutOffset, int[] OutDataLength) {
    {
      if (DataLength != 0) {
        int SValue;

        if (getIsStreamCipher() || FMode.fpcOrdinal() == 4 || FMode.fpcOrdinal() == 3) {
          SValue = DataLength;
        }
        else {
          if ((FMode.fpcOrdinal() == 6 || FMode.fpcOrdinal() == 5) && FAssociatedData) {
            SValue = 0;
          }
          else {
            SValue = DataLength + (FTail != null ? FTail.length : 0);
            // A 5-byte tail plus 20 new bytes with 16-byte blocks gives 25 - 9 = 16.
            SValue -= (SValue % FBlockSize);
          }
        }

        if ((OutData[0] != null ? OutData[0].length : 0) == 0 || OutDataLength[0] == 0) {
          if (!(SValue != 0)) {
            OutDataLength[0] = 1;
          }
          else {
            OutDataLength[0] = SValue;
          }
          return;
        }
        // OutDataLength carries the available room in and the produced length out.
        if (OutDataLength[0] < SValue) {
          throw new EElSymmetricCryptoError(88080, "Buffer too small");
        }

        // The authenticated byte counters grow before processing and are checked or encoded at
        // finalize; a size query never reaches here.
        if (FMode.fpcOrdinal() == 5) {
          if (!FAssociatedData) {
            FAEADPSize += (long)(DataLength);
          }
          else {
            FAEADASize += (long)(DataLength);
          }
        }
        else if (FMode.fpcOrdinal() == 6) {
          if (!FAssociatedData) {
            FGCMCtx.PSize += (long)(DataLength);
          }
          else {
            FGCMCtx.ASize += (long)(DataLength);
          }
        }

        if (getIsStreamCipher()) {
          // Stream ciphers transform the whole input at once with no buffering.
          encryptStreamBlock(Data, Offset, OutData, OutOffset, DataLength);
          OutDataLength[0] = DataLength;
        }
        else if (FMode.fpcOrdinal() == 4 || FMode.fpcOrdinal() == 3) {
          {
            // Counter and feedback routines handle partial blocks themselves, so the whole input
            // goes straight through.
            TSBSymmetricCryptoProcessingFunction processingFunctionRef = FInternalEncryptFunction;
            processingFunctionRef.invoke(Data, Offset, OutData, OutOffset, DataLength);
          }
          OutDataLength[0] = DataLength;
        }
        else {
          // incomplete trailing input is kept in FTail until the next call
          int fTmp = FTail != null ? FTail.length : 0;
          int nb;
          if (DataLength + fTmp >= FBlockSize) {
            // No tail: whole blocks go directly from Data and the remainder becomes the new tail.
            // In the associated-data phase SValue is zero, so the block count comes from
            // DataLength instead.
            if (fTmp <= 0) {
              if (!FAssociatedData) {
                nb = SValue / FBlockSize;
              }
              else {
                nb = DataLength / FBlockSize;
              }
              FTail = (byte[]) system.fpc_setlength_dynarr_generic(FTail, new byte[DataLength % FBlockSize], false, true);
              if ((FTail != null ? FTail.length : 0) > 0) {
                SBBufferUtils.sbMove(Data, Offset + FBlockSize * nb, FTail, 0, FTail.length);
              }
            }
            else {
              // Existing tail: it is topped up to one block from the front of Data and processed
              // first. A 5-byte tail with 20 new bytes uses 11 bytes to finish the block, leaving
              // 9 bytes, no further whole block and a 9-byte new tail.
              FTail = (byte[]) system.fpc_setlength_dynarr_generic(FTail, new byte[FBlockSize], false, true);
              SBBufferUtils.sbMove(Data, Offset, FTail, fTmp, FBlockSize - fTmp);
              {
                TSBSymmetricCryptoProcessingFunction processingFunctionRef = FInternalEncryptFunction;
                processingFunctionRef.invoke(FTail, 0, OutData, OutOffset, FBlockSize);
              }
              Offset += FBlockSize - fTmp;
              OutOffset += FBlockSize;
              nb = (DataLength - (FBlockSize - fTmp)) / FBlockSize;
              FTail = (byte[]) system.fpc_setlength_dynarr_generic(FTail, new byte[(DataLength - (FBlockSize - fTmp)) % FBlockSize], false, true);
              if ((FTail != null ? FTail.length : 0) > 0) {
                SBBufferUtils.sbMove(Data, Offset + FBlockSize * nb, FTail, 0, FTail.length);
              }
            }
          }
          else {
            // Too little for a block: everything is appended to the tail and nothing is produced
            // this call.
            FTail = (byte[]) system.fpc_setlength_dynarr_generic(FTail, new byte[DataLength + fTmp], false, true);
            SBBufferUtils.sbMove(Data, Offset, FTail, fTmp, DataLength);
            nb = 0;
          }
          if (nb > 0) {
            {
              TSBSymmetricCryptoProcessingFunction processingFunctionRef = FInternalEncryptFunction;
              // The remaining whole blocks go through the routine in one call from the adjusted
              // Offset and OutOffset.
              processingFunctionRef.invoke(Data, Offset, OutData, OutOffset, nb * FBlockSize);
            }
          }
          // Reports SValue, which is zero in the associated-data phase even though the MAC or hash
          // advanced.
          OutDataLength[0] = SValue;
        }
      }
      else {
        OutDataLength[0] = 0;
      }
    }
  }

  /**
   * One-shot encryption of an array: checks the input, answers a size query, opens a run, feeds
   * CHUNK_SIZE slices through encryptUpdate with a progress callback after each, then finalizes
   * into the remaining room.
   */
  public final void encrypt(byte[] Data, int Offset, int DataLength, byte[][] OutData, int OutOffset, int[] OutDataLength) {
    // Ordinals 1 and 2 without padding accept only whole blocks: 20 bytes with a 16-byte block
    // throw 88076.
    if (!getIsStreamCipher() && (DataLength % FBlockSize != 0) && FPadding.fpcOrdinal() == 0 && (FMode.fpcOrdinal() == 1 || FMode.fpcOrdinal() == 2)) {
      throw new EElSymmetricCryptoError(88076, "Invalid symmetric cipher padding");
    }
    int rsiz = estimatedOutputSize(DataLength, true);
    if (FMode.fpcOrdinal() == 5 || FMode.fpcOrdinal() == 6) {
      // Authenticated modes append a tag of FTagSize bytes.
      rsiz += FTagSize;
    }
    // Size query: nothing is initialized and a zero result is reported as 1.
    if ((OutData[0] != null ? OutData[0].length : 0) == 0 || OutDataLength[0] == 0) {
      if (!(rsiz != 0)) {
        OutDataLength[0] = 1;
      }
      else {
        OutDataLength[0] = rsiz;
      }
      return;
    }
    if (OutDataLength[0] < rsiz) {
      throw new EElSymmetricCryptoError(88080, "Buffer too small");
    }
    // The run starts only after the output room is known to cover the estimate.
    initializeEncryption();
    {
      int inc, offs, sv;
      int[] chunkOut;
      offs = OutOffset;
      sv = DataLength;
      for (; true; ) {
        if (sv <= 0) {
          break;
        }
        inc = (int) SBUtils.min((long) CHUNK_SIZE, (long) sv);
        sv -= inc;
        // Each slice gets the room still left, so encryptUpdate throws if the buffer runs short.
        chunkOut = new int[]{OutDataLength[0]};
        encryptUpdate(Data, Offset, inc, OutData, offs, chunkOut);
        Offset += inc;
        offs += chunkOut[0];
        // remaining room in the output buffer
        OutDataLength[0] -= chunkOut[0];
        // Progress receives the total length first and the bytes consumed so far second; a cancel
        // throws 88101 and leaves the run open.
        if (!doProgress(DataLength, DataLength - sv)) {
          throw new EElSymmetricCryptoError(88101, "Operation interrupted by user");
        }
      }
      // Finalize writes right after the last update output, with the remaining room in
      // OutDataLength.
      finalizeEncryption(OutData, offs, OutDataLength);
      // Total length is the update output (offs - OutOffset) plus the finalize output, e.g. 32 +
      // 16 = 48.
      OutDataLength[0] = offs + OutDataLength[0] - OutOffset;
    }
  }

  /**
   * Stream encryption: reads up to 16384 bytes at a time, encrypts each read with encryptUpdate
   * into a 16384-byte buffer, writes what was produced, then writes the finalize output. sv caps
   * the total read at Integer.MAX_VALUE bytes.
   */
  public final void encrypt(InputStream InputStream, OutputStream OutputStream) {
    try {
    {
      byte[] inBuf, outBuf;
      byte[][] outRef;
      int[] fc;
      int datalen, sv;
      datalen = 0;
      sv = Integer.MAX_VALUE;
      inBuf = new byte[0];
      outBuf = new byte[0];
      if (!getIsStreamCipher() && (Integer.MAX_VALUE % FBlockSize != 0) && FPadding.fpcOrdinal() == 0 && (FMode.fpcOrdinal() == 1 || FMode.fpcOrdinal() == 2)) {
        throw new EElSymmetricCryptoError(88076, "Invalid symmetric cipher padding");
      }
      inBuf = new byte[16384];
      try {
        outBuf = new byte[16384];
        initializeEncryption();
        for (; true; ) {
          if (sv <= 0) {
            break;
          }
          datalen = SBStreams.streamReadAvailable(InputStream, inBuf, 0, (int) SBUtils.min(16384L, sv));
          // A read returning zero or fewer bytes ends the input.
          if (datalen <= 0) {
            break;
          }
          sv -= datalen;
          outRef = new byte[][]{outBuf};
          // A non-zero room makes the call a real update rather than a size query.
          fc = new int[]{16384};
          encryptUpdate(inBuf, 0, datalen, outRef, 0, fc);
          outBuf = outRef[0];
          SBStreams.streamWrite(OutputStream, outBuf, 0, fc[0]);
        }
        outRef = new byte[][]{outBuf};
        fc = new int[]{16384};
        // The final padding block or tag is written only when non-empty.
        finalizeEncryption(outRef, 0, fc);
        outBuf = outRef[0];
        if (fc[0] > 0) {
          SBStreams.streamWrite(OutputStream, outBuf, 0, fc[0]);
        }
      } finally {
        // Both buffers are released even when a read, write or cipher step throws.
        SBUtils.releaseArray(new byte[][]{inBuf});
        SBUtils.releaseArray(new byte[][]{outBuf});
      }
    }
    } catch (Throwable __exception) {
      throw rethrow(__exception);
    }
  }

    // Built-in block/stream cipher engine: finishing encryption and preparing decryption.
    public void finalizeEncryption(byte[][] output, int outOffset, int[] outLength) {
        try {
            byte[] block = new byte[0];
            int xorIndex;
            byte[] tag = new byte[0];
            int tailOffset;
            try {
                SBUtils.emptyArray();
                // Stream ciphers buffer nothing, so nothing remains to write.
                if (getIsStreamCipher()) {
                    outLength[0] = 0;
                    return;
                }
                // Counter and feedback modes already emitted every byte; the saved keystream is
                // dropped.
                if (FMode.fpcOrdinal() == 3 || FMode.fpcOrdinal() == 4) {
                    FTail = new byte[0];
                    outLength[0] = 0;
                    return;
                }
                if (FMode.fpcOrdinal() == 6) {
                    // Size-query answer for the GHASH mode: the tag plus, in the payload phase,
                    // the pending partial block.
                    tailOffset = FTagSize;
                    if (!FAssociatedData) {
                        tailOffset += FTail != null ? FTail.length : 0;
                    }
                    if ((output[0] != null ? output[0].length : 0) == 0 || outLength[0] == 0) {
                        if (tailOffset != 0) {
                            outLength[0] = tailOffset;
                            return;
                        } else {
                            outLength[0] = 1;
                            return;
                        }
                    }
                    // Without a tail only the tag is written, at outOffset.
                    if ((FTail != null ? FTail.length : 0) <= 0) {
                        tailOffset = 0;
                    } else {
                        tailOffset = FTail != null ? FTail.length : 0;
                        // The partial block is zero-extended to 16 bytes so the same array can be
                        // hashed afterwards.
                        FTail = (byte[]) system.fpc_setlength_dynarr_generic(FTail, new byte[16], false, true);
                        block = (byte[]) system.fpc_setlength_dynarr_generic(block, new byte[16], false, true);
                        if (tailOffset <= 15) {
                            xorIndex = tailOffset - 1;
                            do {
                                FTail[++xorIndex] = 0;
                            } while (xorIndex < 15);
                        }
                        if (!FAssociatedData) {
                            // Keystream from the current counter encrypts only the real tail
                            // bytes; the counter is not advanced because no block follows.
                            int w0 = FGCMCtx.IV0;
                            int w1 = FGCMCtx.IV1;
                            int w2 = FGCMCtx.IV2;
                            int w3 = FGCMCtx.IV3;
                            int[] outW0 = new int[] {w0};
                            int[] outW1 = new int[] {w1};
                            int[] outW2 = new int[] {w2};
                            int[] outW3 = new int[] {w3};
                            encryptBlock16(outW0, outW1, outW2, outW3);
                            uIntsToBlock16(outW0[0], outW1[0], outW2[0], outW3[0], block);
                            for (xorIndex = 0; xorIndex <= tailOffset - 1; xorIndex++) {
                                FTail[xorIndex] = (byte) ((block[xorIndex] ^ FTail[xorIndex]) & 255);
                            }
                            // Those bytes go out before the tag, which then lands at outOffset +
                            // tailOffset.
                            SBBufferUtils.sbMove(FTail, 0, output[0], outOffset, tailOffset);
                            if (tailOffset <= 15) {
                                for (xorIndex = tailOffset; xorIndex <= 15; xorIndex++) {
                                    FTail[xorIndex] = 0;
                                }
                            }
                            // The hash covers the zero-padded ciphertext.
                            ghashUpdate(FTail);
                        } else {
                            // Still in the associated-data phase: the tail is hashed as associated
                            // data, nothing is written, and the tag goes to outOffset.
                            ghashUpdate(FTail);
                            tailOffset = 0;
                        }
                    }
                    block = (byte[]) system.fpc_setlength_dynarr_generic(block, new byte[16], false, true);
                    tag = (byte[]) system.fpc_setlength_dynarr_generic(tag, new byte[16], false, true);
                    // GHASH length block holds the bit lengths of associated data and payload
                    FGCMCtx.ASize = FGCMCtx.ASize << 3;
                    FGCMCtx.PSize = FGCMCtx.PSize << 3;
                    SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.ASize, block, 0);
                    SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.PSize, block, 8);
                    // Hashing the length block completes GHASH.
                    ghashUpdate(block);
                    // Tag = E(initial counter) XOR hash: block receives the encryption and tag is
                    // refilled with Y before the XOR. Only the first FTagSize bytes are written.
                    SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Ctr0, tag, 0);
                    SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Ctr1, tag, 8);
                    byte[][] gcmBlockHolder = new byte[1][];
                    system.fpc_initialize_array_dynarr(gcmBlockHolder, 0);
                    gcmBlockHolder[0] = block;
                    encryptBlockArr(tag, gcmBlockHolder);
                    block = gcmBlockHolder[0];
                    SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Y0, tag, 0);
                    SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Y1, tag, 8);
                    for (xorIndex = 0; xorIndex <= 15; xorIndex++) {
                        tag[xorIndex] = (byte) ((tag[xorIndex] ^ block[xorIndex]) & 255);
                    }
                    SBBufferUtils.sbMove(tag, 0, output[0], outOffset + tailOffset, FTagSize);
                    outLength[0] = tailOffset + FTagSize;
                    // Run closed; a size query returned before this point and leaves the run open.
                    FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
                    return;
                } else {
                    if (FMode.fpcOrdinal() == 5) {
                        // The declared sizes are bound into B0 and the length prefix, so they must
                        // match what was fed; a mismatch throws 88100.
                        if (FAssociatedDataSize != FAEADASize || FPayloadSize != FAEADPSize) {
                            throw new EElBuiltInCryptoProviderError(88100, "Invalid input block size");
                        }
                        // Size-query answer: the tag plus, in the payload phase, the pending
                        // bytes.
                        tailOffset = FTagSize;
                        if (!FAssociatedData) {
                            tailOffset += FTail != null ? FTail.length : 0;
                        }
                        if ((output[0] != null ? output[0].length : 0) == 0 || outLength[0] == 0) {
                            if (tailOffset != 0) {
                                outLength[0] = tailOffset;
                                return;
                            } else {
                                outLength[0] = 1;
                                return;
                            }
                        }
                        // tailOffset now counts the bytes written before the tag.
                        tailOffset = 0;
                        if ((FTail != null ? FTail.length : 0) > 0) {
                            tailOffset = FTail != null ? FTail.length : 0;
                            FTail = (byte[]) system.fpc_setlength_dynarr_generic(FTail, new byte[16], false, true);
                            block = (byte[]) system.fpc_setlength_dynarr_generic(block, new byte[16], false, true);
                            // Zero padding completes the block; the routine folds it into the MAC
                            // and, in the payload phase, encrypts it into block, of which only the
                            // real bytes are output.
                            for (xorIndex = tailOffset; xorIndex <= FBlockSize - 1; xorIndex++) {
                                FTail[xorIndex] = 0;
                            }
                            TSBSymmetricCryptoProcessingFunction encryptFunction = FInternalEncryptFunction;
                            byte[] tailBuffer = FTail;
                            byte[][] tailBlockHolder = new byte[1][];
                            system.fpc_initialize_array_dynarr(tailBlockHolder, 0);
                            tailBlockHolder[0] = block;
                            encryptFunction.invoke(tailBuffer, 0, tailBlockHolder, 0, FBlockSize);
                            block = tailBlockHolder[0];
                            if (!FAssociatedData) {
                                SBBufferUtils.sbMove(block, 0, output[0], outOffset, tailOffset);
                            } else {
                                // An associated-data tail only reaches the MAC, so nothing
                                // precedes the tag.
                                tailOffset = 0;
                            }
                        }
                        block = (byte[]) system.fpc_setlength_dynarr_generic(block, new byte[16], false, true);
                        byte[] ctr0Buffer = FAEADCtr0;
                        byte[][] ctrBlockHolder = new byte[1][];
                        system.fpc_initialize_array_dynarr(ctrBlockHolder, 0);
                        ctrBlockHolder[0] = block;
                        // Tag = MAC XOR E(A0), of which FTagSize bytes are written after any tail
                        // output.
                        encryptBlockArr(ctr0Buffer, ctrBlockHolder);
                        block = ctrBlockHolder[0];
                        for (xorIndex = 0; xorIndex <= 15; xorIndex++) {
                            FAEADY[xorIndex] = (byte) ((FAEADY[xorIndex] ^ block[xorIndex]) & 255);
                        }
                        SBBufferUtils.sbMove(FAEADY, 0, output[0], outOffset + tailOffset, FTagSize);
                        outLength[0] = tailOffset + FTagSize;
                        FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
                        return;
                    }
                    // Padded modes: the tail, always shorter than a block, becomes one padded
                    // block via addPadding and is encrypted through encryptUpdate, which now runs
                    // with an empty tail. A size query reports one block.
                    if (FPadding.fpcOrdinal() == 1 || FPadding.fpcOrdinal() == 2) {
                        if ((output[0] != null ? output[0].length : 0) == 0 || outLength[0] == 0) {
                            outLength[0] = getBlockSize();
                            return;
                        }
                        // A 10-byte tail with padding ordinal 1 and 16-byte blocks becomes the
                        // data plus six bytes of value 6.
                        byte[] paddedData = addPadding(FTail, 0, (FTail != null ? FTail.length : 0));
                        FTail = new byte[0];
                        int paddedLength = paddedData != null ? paddedData.length : 0;
                        byte[][] outBufferWrapper = new byte[1][];
                        system.fpc_initialize_array_dynarr(outBufferWrapper, 0);
                        outBufferWrapper[0] = output[0];
                        final int[] outLengthWrapper = new int[] {outLength[0]};
                        encryptUpdate(paddedData, 0, paddedLength, outBufferWrapper, outOffset, outLengthWrapper);
                        output[0] = outBufferWrapper[0];
                        outLength[0] = outLengthWrapper[0];
                    } else if ((FTail != null ? FTail.length : 0) != 0) {
                        throw new EElSymmetricCryptoError(88076, "Invalid symmetric cipher padding");
                    } else {
                        // Nothing left over, so no output.
                        outLength[0] = 0;
                    }
                }
                FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
            } finally {
                // block and tag are released on every exit.
                byte[][] blockHolder = new byte[1][];
                system.fpc_initialize_array_dynarr(blockHolder, 0);
                blockHolder[0] = block;
                SBUtils.releaseArray(blockHolder);
                block = blockHolder[0];
                byte[][] tagHolder = new byte[1][];
                system.fpc_initialize_array_dynarr(tagHolder, 0);
                tagHolder[0] = tag;
                SBUtils.releaseArray(tagHolder);
                tag = tagHolder[0];
            }
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Opens a decryption run, mirroring initializeEncryption; it also clears FPadBytes so no block
     * from a previous run is held back.
     */
    public void initializeDecryption() {
        byte[] fVector = FVector;
        byte[] iV = FKeyMaterial.getIV();
        fVector = (byte[]) system.fpc_setlength_dynarr_generic(fVector, new byte[iV != null ? iV.length : 0], false, true);
        FVector = fVector;
        if ((FVector != null ? FVector.length : 0) > 0) {
            SBBufferUtils.sbMove(FKeyMaterial.getIV(), 0, FVector, 0, (FVector != null ? FVector.length : 0));
        }
        if (FMode.fpcOrdinal() == 3 || FMode.fpcOrdinal() == 4) {
            FBytesLeft = FBlockSize;
        }
        FTail = new byte[0];
        FPadBytes = new byte[0];
        // Only ordinals 1 and 2 run the cipher backwards; counter, feedback and the authenticated
        // modes decrypt with the cipher's forward direction, so they need the encryption key
        // schedule.
        if (FMode.fpcOrdinal() == 2 || FMode.fpcOrdinal() == 1) {
            expandKeyForDecryption();
        } else {
            expandKeyForEncryption();
        }
        // Routine selection follows key expansion because the authenticated initializers encrypt
        // blocks.
        internalDecryptInit();
        FOperation = TSBBuiltInSymmetricCryptoOperation.coDecryption;
    }

    /**
     * Installs the decrypt routine for the mode and block size, mirroring internalEncryptInit:
     * counter mode reuses the encryption routines, the authenticated modes also run their
     * initializers, ordinal 7 leaves the routine as it was, and an unmatched combination throws
     * 88076.
     */
    protected final void internalDecryptInit() {
        try {
            if (getIsStreamCipher()) {
                return;
            }
            if (!(FMode.fpcOrdinal() == 1 && FBlockSize == 8)) {
                if (!(FMode.fpcOrdinal() == 1 && FBlockSize == 16)) {
                    if (!(FMode.fpcOrdinal() == 2 && FBlockSize == 8)) {
                        if (!(FMode.fpcOrdinal() == 2 && FBlockSize == 16)) {
                            if (!(FMode.fpcOrdinal() == 3 && FBlockSize == 8)) {
                                if (!(FMode.fpcOrdinal() == 3 && FBlockSize == 16)) {
                                    if (!(FMode.fpcOrdinal() == 4 && FBlockSize == 8)) {
                                        if (!(FMode.fpcOrdinal() == 4 && FBlockSize == 16)) {
                                            if (!(FMode.fpcOrdinal() == 6 && FBlockSize == 16)) {
                                                if (!(FMode.fpcOrdinal() == 5)) {
                                                    if (!(FMode.fpcOrdinal() == 7)) {
                                                        if (FMode.fpcOrdinal() != 0 || !getIsStreamCipher()) {
                                                            throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
                                                        }
                                                        new TSBSymmetricCryptoProcessingFunction().fpcDeepCopy(FInternalDecryptFunction);
                                                        return;
                                                    } else {
                                                        return;
                                                    }
                                                } else {
                                                    new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCCM", new Class[] {Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalDecryptFunction);
                                                    // initializeCCM reads the nonce and declared sizes,
                                                    // which must be set beforehand.
                                                    initializeCCM();
                                                    return;
                                                }
                                            } else {
                                                new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptGCM", new Class[] {Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalDecryptFunction);
                                                initializeGCM();
                                                return;
                                            }
                                        } else {
                                            new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCFB816", new Class[] {Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalDecryptFunction);
                                            return;
                                        }
                                    } else {
                                        new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCFB88", new Class[] {Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalDecryptFunction);
                                        return;
                                    }
                                } else {
                                    new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCTR16", new Class[] {Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalDecryptFunction);
                                    return;
                                }
                            } else {
                                new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCTR8", new Class[] {Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalDecryptFunction);
                                return;
                            }
                        } else {
                            new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCBC16", new Class[] {Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalDecryptFunction);
                            return;
                        }
                    } else {
                        new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCBC8", new Class[] {Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalDecryptFunction);
                        return;
                    }
                } else {
                    new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptECB16", new Class[] {Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalDecryptFunction);
                    return;
                }
            } else {
                new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptECB8", new Class[] {Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalDecryptFunction);
                return;
            }
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

	/**
	 * Feeds ciphertext. fullDataSize is the most this call can output: the input length for stream
	 * ciphers and ordinals 3 and 4, zero for the authenticated modes, whose data is buffered to
	 * the end, otherwise the whole blocks of tail plus input. With padding the actual output can
	 * be one block less, because the last decrypted block is held in FPadBytes.
	 */
	public final  void decryptUpdate(byte[] inBuffer, int inOffset, int inSize, byte[][] outBuffer, int outOffset, int[] outSize)
	{
		int fullDataSize = 0/*padded size*/;
		// Zero-length input produces nothing and changes nothing.
		if (inSize == 0) {
			outSize[0] = 0;
			return;
		}
		if (getIsStreamCipher() || FMode.fpcOrdinal() == 3 || FMode.fpcOrdinal() == 4)
			fullDataSize = inSize;
		else
			if (FMode.fpcOrdinal() == 5 || FMode.fpcOrdinal() == 6)
				fullDataSize = 0;
			else {
				fullDataSize = inSize + (FTail != null ? FTail.length : 0);
				fullDataSize = fullDataSize - (fullDataSize % FBlockSize);
			}
		if ((outBuffer[0]!= null ? outBuffer[0].length : 0) ==  0 || outSize[0] == 0) {
			// size query: report the required output size
			if (fullDataSize != 0)
				outSize[0] = fullDataSize;
			else
				outSize[0] = 1;
			return;
		}
		if (outSize[0] < fullDataSize)
			throw new EElSymmetricCryptoError(88080,"Buffer too small");
		// The counters include every byte fed, so in the payload phase they include the tag;
		// finalizeDecryption allows for that.
		if (FMode.fpcOrdinal() == 5) 
		{
			if (FAssociatedData == false)
				FAEADPSize += inSize;
			else
				FAEADASize += inSize;
		}
		else if (FMode.fpcOrdinal() == 6) 
		{
			if (FAssociatedData == false)
				FGCMCtx.PSize += inSize;
			else
				FGCMCtx.ASize += inSize;
		}
		if (getIsStreamCipher()) 
		{
			decryptStreamBlock(inBuffer, inOffset, outBuffer, outOffset, inSize);
			outSize[0] = inSize;
		} 
		else if (FMode.fpcOrdinal() == 3 || FMode.fpcOrdinal() == 4) {
			// Counter and feedback routines keep their own partial-block state.
			FInternalDecryptFunction.invoke(inBuffer, inOffset, outBuffer, outOffset, inSize);
			outSize[0] = inSize;
		} 
		else if (FMode.fpcOrdinal() == 5 || FMode.fpcOrdinal() == 6/*AEAD*/) 
		{
			// all data is collected in the tail and processed at the end
			int tailLength = (FTail != null ? FTail.length : 0);
			// The tag occupies the last FTagSize bytes of the stream and cannot be told apart
			// until the end, so every byte is appended to FTail and nothing is output.
			SBBufferUtils.sbMove(inBuffer, inOffset, FTail = (byte[])system.fpc_setlength_dynarr_generic(FTail, new byte[tailLength + inSize] /* of byte */, false, true) 
					, tailLength, inSize);
			outSize[0] = 0;
			return;
		} 
		else {
			int tailOffset = (FTail != null ? FTail.length : 0); // tail offset in data
			int totalBlocks = 0; // number of whole input blocks to process
			int outputBlocks = 0;
			int bytesLeft = 0;
			// Enough bytes for at least one block together with the tail.
			if ((inSize + tailOffset) >= FBlockSize) {
				if (tailOffset > 0) {
					// complete the tail to a full block with data from input
					FTail = (byte[])system.fpc_setlength_dynarr_generic(FTail, new byte[FBlockSize] /* of byte */,false,true);
					// bytesProcessed is how much input completes the tail block.
					int bytesProcessed = FBlockSize - tailOffset;
					SBBufferUtils.sbMove(inBuffer,inOffset,FTail,tailOffset,bytesProcessed);
					
					if (FPadding.fpcOrdinal() == 0)
					{
						FInternalDecryptFunction.invoke(FTail, 0, outBuffer,outOffset,FBlockSize);
						outputBlocks++;
						outOffset = outOffset + FBlockSize;
					} else
					{
						// the last decrypted block is held back in FPadBytes
						if ((FPadBytes != null ? FPadBytes.length : 0) <= 0) {
							// First block of the run: nothing is held yet, so only the holder is
							// allocated.
							FPadBytes = (byte[])system.fpc_setlength_dynarr_generic(FPadBytes, new byte[FBlockSize] /* of byte */,false,true);
						}
						else {
							// A block is already held: it goes to the output before the new one
							// replaces it.
							SBBufferUtils.sbMove(FPadBytes, 0, outBuffer[0], outOffset, FBlockSize);
							outputBlocks++;
							outOffset = outOffset + FBlockSize;
						}
						byte[][] padBytesRef = new byte[][] { FPadBytes };
						// The completed tail block is decrypted into FPadBytes instead of the
						// output.
						FInternalDecryptFunction.invoke(FTail, 0, padBytesRef, 0, FBlockSize);
						FPadBytes = padBytesRef[0];
					} 
					// compute number of blocks available in input
					inOffset += bytesProcessed;
					// A 5-byte tail with 40 new bytes and 16-byte blocks: 11 bytes complete the
					// tail, 29 remain, giving one more whole block and a 13-byte new tail.
					totalBlocks = (inSize - bytesProcessed) / FBlockSize;
					bytesLeft = (inSize - bytesProcessed) % FBlockSize;
					FTail = (byte[])system.fpc_setlength_dynarr_generic(FTail, new byte[bytesLeft]/* of byte */,false,true);
					if ((FTail != null ? FTail.length : 0) > 0)
						SBBufferUtils.sbMove(inBuffer,inOffset + FBlockSize * totalBlocks,FTail,0,FTail != null ? FTail.length : 0);
				}
				else {
					// No tail: the input's whole blocks are processed and the rest becomes the
					// tail.
					totalBlocks = fullDataSize / FBlockSize;
					bytesLeft = inSize % FBlockSize;
					FTail = (byte[])system.fpc_setlength_dynarr_generic(FTail, new byte[bytesLeft]/* of byte */,false,true);
					if ((FTail != null ? FTail.length : 0) > 0)
						SBBufferUtils.sbMove(inBuffer,inOffset + FBlockSize * totalBlocks,FTail,0,FTail != null ? FTail.length : 0);
				}
			} 
			else {
				// Too little for a block: the input is appended to the tail.
				SBBufferUtils.sbMove(inBuffer,inOffset,FTail = (byte[])system.fpc_setlength_dynarr_generic(FTail, new byte[tailOffset + inSize] /* of byte */,false,true), tailOffset, inSize);
			} // tail processing
			int inputOffset = inOffset;
			int outputOffset = outOffset;
			// main loop
			int fSize;
			if (totalBlocks > 0) 
			{
				// Unpadded: all whole blocks go straight to the output.
				if (FPadding.fpcOrdinal() == 0) {
					FInternalDecryptFunction.invoke(inBuffer, inputOffset, outBuffer, outputOffset, totalBlocks * FBlockSize);
					outputBlocks += totalBlocks;
				}
				else {
					// Padded: any held block is flushed, all but the last block are decrypted to
					// the output and the last is held in FPadBytes. Two calls of 16 bytes each
					// with 16-byte blocks output 0 bytes and then 16.
					if ((FPadBytes != null ? FPadBytes.length : 0) <= 0) {
						FPadBytes = (byte[])system.fpc_setlength_dynarr_generic(FPadBytes, new byte[FBlockSize] /* of byte */,false,true);
					}
					else {
						SBBufferUtils.sbMove(FPadBytes, 0, outBuffer[0], outputOffset, FBlockSize);
						outputOffset += FBlockSize;
						outputBlocks ++;
					}
					if (totalBlocks > 1)
					{
						fSize = (totalBlocks - 1) * FBlockSize;
						FInternalDecryptFunction.invoke(inBuffer,inputOffset, outBuffer,outputOffset, fSize);
						inputOffset += FBlockSize * (totalBlocks - 1);
						outputBlocks += totalBlocks - 1;
					}
					byte[][] padBytesRef = new byte[][] { FPadBytes };
					FInternalDecryptFunction.invoke(inBuffer, inputOffset, padBytesRef, 0, FBlockSize);
					FPadBytes = padBytesRef[0];
				}
			}
			// The reported length counts only the blocks actually written.
			outSize[0] = outputBlocks * FBlockSize;
		}
	}

	/**
	 * Inverse of the plain block transform: each block's little-endian words go through
	 * decryptBlock8 and are written back in the same order; remainder bytes are ignored.
	 */
	protected  void internalDecryptECB8(byte[] inBuffer, int inOffset, byte[][] outBuffer, int outOffset, int InSize)
	{
		int foffset = inOffset;
		int[] rbarr0 = new int[1];
		int[] rbarr1 = new int[1];
		int blCnt = InSize / FBlockSize;
		for (int i = 0, stop = blCnt - 1; i <= stop; i++) 
		{
			int lb = (((int)inBuffer[foffset + 0x01] & 0xFF) << 8) |
					((int)inBuffer[foffset]&0xFF) |
					(((int)inBuffer[foffset + 2] & 0xFF) << 16) |
					(((int)inBuffer[foffset + 3] & 0xFF) << 24);
			foffset += 4;
			rbarr0[0] = lb;
			lb = (((int)inBuffer[foffset + 0x01] & 0xFF) << 8) |
					((int)inBuffer[foffset]&0xFF) |
					(((int)inBuffer[foffset + 2] &0xFF) << 16) |
					(((int)inBuffer[foffset + 3] & 0xFF) << 24);
			foffset += 4;
			rbarr1[0] = lb;
			
			decryptBlock8(rbarr0,rbarr1);
			outBuffer[0][outOffset]= (byte)( rbarr0[0] & 0xFF);
			outBuffer[0][outOffset + 0x01]= (byte)((rbarr0[0] >> 8) & 0xFF);
			outBuffer[0][outOffset + 2]= (byte)((rbarr0[0] >> 16) & 0xFF);
			outBuffer[0][outOffset + 3]= (byte)((rbarr0[0] >> 24) & 0xFF);
			outBuffer[0][outOffset + 4]= (byte)(rbarr1[0] & 0xFF);
			outBuffer[0][outOffset + 5]= (byte)((rbarr1[0] >> 8) & 0xFF);
			outBuffer[0][outOffset + 6]= (byte)((rbarr1[0] >> 16) & 0xFF);
			outBuffer[0][outOffset + 7]= (byte)((rbarr1[0] >> 24) & 0xFF);
			outOffset += 8;
		} // i _ 0..BlCnt-1
	}

	/**
	 * Same inverse transform for 16-byte blocks.
	 */
	protected  void internalDecryptECB16(byte[] inBuffer, int inOffset, byte[][] outBuffer, int outOffset, int InSize)
	{
		int bl;
		int dl;
		int dh;
		int data1;
		int foffset = inOffset;
		int[] rbarr0 = new int[1];
		int[] rbarr1 = new int[1];
		int[] rbarr2 = new int[1];
		int[] rbarr3 = new int[1];
		int blCnt = InSize / FBlockSize;
		for (int i = 0, stop = blCnt - 1; i <= stop; i++) 
		{
			bl = (((int)inBuffer[foffset + 0x01] & 0xFF) << 8) |
					((int)inBuffer[foffset]&0xFF) |
					(((int)inBuffer[foffset + 2] & 0xFF) << 16) |
					(((int)inBuffer[foffset + 3] & 0xFF) << 24);
			foffset += 4;
			rbarr0[0] = bl;
			bl = (((int)inBuffer[foffset + 0x01] & 0xFF) << 8) |
					((int)inBuffer[foffset]&0xFF) |
					(((int)inBuffer[foffset + 2] &0xFF) << 16) |
					(((int)inBuffer[foffset + 3] & 0xFF) << 24);
			foffset += 4;
			rbarr1[0] = bl;
			bl = (((int)inBuffer[foffset + 0x01] & 0xFF) << 8) |
					((int)inBuffer[foffset]&0xFF) |
					(((int)inBuffer[foffset + 2] &0xFF) << 16) |
					(((int)inBuffer[foffset + 3] & 0xFF) << 24);
			foffset += 4;
			rbarr2[0] = bl;
			bl = (((int)inBuffer[foffset + 0x01] & 0xFF) << 8) |
					((int)inBuffer[foffset]&0xFF) |
					(((int)inBuffer[foffset + 2] &0xFF) << 16) |
					(((int)inBuffer[foffset + 3] & 0xFF) << 24);
			foffset += 4;			
			rbarr3[0] = bl;
			decryptBlock16(rbarr0,rbarr1,rbarr2,rbarr3);
			dl = rbarr0[0];
			dh = rbarr1[0];
			data1 = rbarr2[0];
			bl = rbarr3[0];
			outBuffer[0][outOffset]= (byte)(dl & 0xFF);
			outBuffer[0][outOffset + 0x01]= (byte)((dl >> 8) & 0xFF);
			outBuffer[0][outOffset + 2]= (byte)((dl >> 16) & 0xFF);
			outBuffer[0][outOffset + 3]= (byte)((dl >> 24) & 0xFF);
			outBuffer[0][outOffset + 4]= (byte)(dh & 0xFF);
			outBuffer[0][outOffset + 5]= (byte)((dh >> 8) & 0xFF);
			outBuffer[0][outOffset + 6]= (byte)((dh >> 16) & 0xFF);
			outBuffer[0][outOffset + 7]= (byte)((dh >> 24) & 0xFF);
			outBuffer[0][outOffset + 8]= (byte)(data1 & 0xFF);
			outBuffer[0][outOffset + 9]= (byte)((data1 >> 8) & 0xFF);
			outBuffer[0][outOffset + 10]= (byte)((data1 >> 16) & 0xFF);
			outBuffer[0][outOffset + 11]= (byte)((data1 >> 24) & 0xFF);
			outBuffer[0][outOffset + 12]= (byte)(bl & 0xFF);
			outBuffer[0][outOffset + 13]= (byte)((bl >> 8) & 0xFF);
			outBuffer[0][outOffset + 14]= (byte)((bl >> 16) & 0xFF);
			outBuffer[0][outOffset + 15]= (byte)((bl >> 24) & 0xFF);
			outOffset += 0x10;
		} // 0..BlCnt-1
	}

	/**
	 * Chaining in reverse: each ciphertext block is decrypted and XORed with the previous
	 * ciphertext block, starting from FVector, which must be exactly one block long.
	 */
	protected  void internalDecryptCBC8(byte[] inBuffer, int inOffset, byte[][] outBuffer, int outOffset, int InSize)
	{
		int data0;
		int data1;
		int cipher0;
		int cipher1;
		int dl;
		int dh;
		int foffset = inOffset;
		int rbarr0[] = new int[1];
		int rbarr1[] = new int[1];
		if ((FVector != null ? FVector.length : 0) != FBlockSize)
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		int blCnt = InSize / FBlockSize;
		byte[] tmpBuf = FVector;
		int data0arr[] = new int[1];
		int data1arr[] = new int[1];
		blockToUInts8(tmpBuf,data0arr,data1arr);
		data0 = data0arr[0];
		data1 = data1arr[0];
		for (int i = 0, stop = blCnt - 1; i <= stop; i++) 
		{		
			// The ciphertext words are captured before the output is written, so writing plaintext
			// over the input at the same offset leaves the chain intact.
			cipher0 = (((int)inBuffer[foffset + 0x01] & 0xFF) << 8) |
					((int)inBuffer[foffset]&0xFF) |
					(((int)inBuffer[foffset + 2] & 0xFF) << 16) |
					(((int)inBuffer[foffset + 3] & 0xFF) << 24);
			foffset += 4;
			rbarr0[0] = cipher0;
			cipher1 = (((int)inBuffer[foffset + 0x01] & 0xFF) << 8) |
					((int)inBuffer[foffset]&0xFF) |
					(((int)inBuffer[foffset + 2] &0xFF) << 16) |
					(((int)inBuffer[foffset + 3] & 0xFF) << 24);
			foffset += 4;
			rbarr1[0] = cipher1;
			decryptBlock8(rbarr0,rbarr1);
			dl = rbarr0[0];
			dh = rbarr1[0];
			outBuffer[0][outOffset]= (byte)((dl ^ data0) & 0xFF);
			outBuffer[0][outOffset + 0x01]= (byte)(((dl ^ data0) >> 8) & 0xFF);
			outBuffer[0][outOffset + 2]= (byte)(((dl ^ data0) >> 16) & 0xFF);
			outBuffer[0][outOffset + 3]= (byte)(((dl ^ data0) >> 24) & 0xFF);
			outBuffer[0][outOffset + 4]= (byte)((dh ^ data1) & 0xFF);
			outBuffer[0][outOffset + 5]= (byte)(((dh ^ data1) >> 8) & 0xFF);
			outBuffer[0][outOffset + 6]= (byte)(((dh ^ data1) >> 16) & 0xFF);
			outBuffer[0][outOffset + 7]= (byte)(((dh ^ data1) >> 24) & 0xFF);	
			outOffset += 8;
			// the ciphertext block becomes the vector for the next block
			data0 = cipher0;
			data1 = cipher1;
		}
		// The last ciphertext block becomes FVector for the next call.
		uIntsToBlock8(data0,data1,FVector);
	}

	/**
	 * Same reverse chaining for 16-byte blocks.
	 */
	protected  void internalDecryptCBC16(byte[] inBuffer, int inOffset, byte[][] outBuffer, int outOffset, int InSize)
	{
		int data0;
		int data1;
		int data2;
		int data3;
		int cipher0;
		int cipher1;
		int cipher2;
		int cipher3;
		int dl;
		int dh;
		int dl2;
		int dh2;
		int foffset = inOffset;
		int[] rbarr0 = new int[1];
		int[] rbarr1 = new int[1];
		int[] rbarr2 = new int[1];
		int[] rbarr3 = new int[1];
		if ((FVector != null ? FVector.length : 0) != FBlockSize)
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		int blCnt = InSize / FBlockSize;
		byte[] tmpBuf = FVector;
		int data0arr[] = new int[1];
		int data1arr[] = new int[1];
		int data2arr[] = new int[1];
		int data3arr[] = new int[1];
		blockToUints16(tmpBuf,data0arr,data1arr,data2arr,data3arr);
		data0 = data0arr[0];
		data1 = data1arr[0];
		data2 = data2arr[0];
		data3 = data3arr[0];
		for (int i = 0, stop = blCnt - 1; i <= stop; i++) 
		{			
			cipher0 = (((int)inBuffer[foffset + 0x01] & 0xFF) << 8) |
					((int)inBuffer[foffset]&0xFF) |
					(((int)inBuffer[foffset + 2] & 0xFF) << 16) |
					(((int)inBuffer[foffset + 3] & 0xFF) << 24);
			foffset += 4;
			rbarr0[0] = cipher0;
			cipher1 = (((int)inBuffer[foffset + 0x01] & 0xFF) << 8) |
					((int)inBuffer[foffset]&0xFF) |
					(((int)inBuffer[foffset + 2] &0xFF) << 16) |
					(((int)inBuffer[foffset + 3] & 0xFF) << 24);
			foffset += 4;
			rbarr1[0] = cipher1;
			cipher2 = (((int)inBuffer[foffset + 0x01] & 0xFF) << 8) |
					((int)inBuffer[foffset]&0xFF) |
					(((int)inBuffer[foffset + 2] &0xFF) << 16) |
					(((int)inBuffer[foffset + 3] & 0xFF) << 24);
			foffset += 4;
			rbarr2[0] = cipher2;
			cipher3 = (((int)inBuffer[foffset + 0x01] & 0xFF) << 8) |
					((int)inBuffer[foffset]&0xFF) |
					(((int)inBuffer[foffset + 2] &0xFF) << 16) |
					(((int)inBuffer[foffset + 3] & 0xFF) << 24);
			foffset += 4;
			rbarr3[0] = cipher3;
			decryptBlock16(rbarr0,rbarr1,rbarr2,rbarr3);
			dl = rbarr0[0];
			dh = rbarr1[0];
			dl2 = rbarr2[0];
			dh2 = rbarr3[0];
			outBuffer[0][outOffset]= (byte)((dl ^ data0) & 0xFF);
			outBuffer[0][outOffset + 0x01]= (byte)(((dl ^ data0) >> 8) & 0xFF);
			outBuffer[0][outOffset + 2]= (byte)(((dl ^ data0) >> 16) & 0xFF);
			outBuffer[0][outOffset + 3]= (byte)(((dl ^ data0) >> 24) & 0xFF);
			outBuffer[0][outOffset + 4]= (byte)((dh ^ data1) & 0xFF);
			outBuffer[0][outOffset + 5]= (byte)(((dh ^ data1) >> 8) & 0xFF);
			outBuffer[0][outOffset + 6]= (byte)(((dh ^ data1) >> 16) & 0xFF);
			outBuffer[0][outOffset + 7]= (byte)(((dh ^ data1) >> 24) & 0xFF);
			outBuffer[0][outOffset + 8]= (byte)((dl2 ^ data2) & 0xFF);
			outBuffer[0][outOffset + 9]= (byte)(((dl2 ^ data2) >> 8) & 0xFF);
			outBuffer[0][outOffset + 10]= (byte)(((dl2 ^ data2) >> 16) & 0xFF);
			outBuffer[0][outOffset + 11]= (byte)(((dl2 ^ data2) >> 24) & 0xFF);
			outBuffer[0][outOffset + 12]= (byte)((dh2 ^ data3) & 0xFF);
			outBuffer[0][outOffset + 13]= (byte)(((dh2 ^ data3) >> 8) & 0xFF);
			outBuffer[0][outOffset + 14]= (byte)(((dh2 ^ data3) >> 16) & 0xFF);
			outBuffer[0][outOffset + 15]= (byte)(((dh2 ^ data3) >> 24) & 0xFF);
			outOffset += 0x10;
			// the ciphertext block becomes the vector for the next block
			data0 = cipher0;
			data1 = cipher1;
			data2 = cipher2;
			data3 = cipher3;
		} 
		uIntsToBlock16(data0,data1,data2,data3,FVector);
	}

    /**
     * Mirrors internalEncryptCFB88 except that the bytes fed into the register are the incoming
     * ciphertext; after a partial block FVector has the same layout, unused keystream first and
     * received ciphertext after.
     */
    protected void internalDecryptCFB88(byte[] input, int inputOffset, byte[][] output, int outputOffset, int size) {
        // U is the ciphertext, C is the plaintext and I is the initialization vector.
        // Decryption is defined as follows:
        //    C(1) = U(1) XOR CIPHER(KEY, I)
        //    C(n) = U(n) XOR CIPHER(KEY, U(n-1)) for n > 1

        if ((FVector == null ? 0 : FVector.length) != FBlockSize) {
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        }

        if (FBlockSize > FBytesLeft) {
            // bytesToProcess is the part of the pending keystream this call can use.
            int bytesToProcess = (int) SBUtils.min((long) FBytesLeft, (long) size);

            int i = -1;
            int i1 = bytesToProcess - 1;
            if (i1 >= 0)
                do {
                    i += 1;

                    output[0][outputOffset + i] = (byte) ((byte) ((input[i + inputOffset] & 0xff) ^ (FVector[i] & 0xff)) & 0xff);
                } while (i1 > i);
            i = -1;
            i1 = FBlockSize - bytesToProcess - 1;
            if (i1 >= 0)
                do {
                    i += 1;

                    FVector[i] = (byte) (FVector[i + bytesToProcess] & 0xff);
                } while (i1 > i);
            i = FBlockSize - bytesToProcess - 1;
            i1 = -1 + FBlockSize;
            // i1 > i holds whenever bytesToProcess is at least 1, so the last bytesToProcess
            // register slots receive the ciphertext just consumed.
            if (i1 > i)
                do {
                    i += 1;

                    FVector[i] = (byte) (input[i + inputOffset + bytesToProcess - FBlockSize] & 0xff);
                } while (i1 > i);
            FBytesLeft = FBytesLeft - bytesToProcess;
            outputOffset = outputOffset + bytesToProcess;
            inputOffset = inputOffset + bytesToProcess;
            size = size - bytesToProcess;

            if (FBytesLeft == 0)
                FBytesLeft = FBlockSize;
        }

        int[] uint1 = new int[]{0};
        int[] uint0 = new int[]{0};
        blockToUInts8(FVector, uint1, uint0);
        int block3uint0 = uint1[0];
        int block3uint1 = uint0[0];

        int blocks = size / FBlockSize;
        int i = -1;
        int i1 = blocks - 1;
        if ((i1) >= 0)
            do {
                i += 1;

                // CIPHER(KEY, I)
                uint1 = new int[]{block3uint0};
                uint0 = new int[]{block3uint1};
                encryptBlock8(uint1, uint0);
                block3uint0 = uint1[0];
                block3uint1 = uint0[0];

                // U(n)
                uint1 = new int[]{((0xff & input[inputOffset + 3]) << 24) | ((0xff & input[inputOffset + 2]) << 16) | ((0xff & input[inputOffset + 1]) << 8) | (0xff & input[inputOffset])};
                uint0 = new int[]{((0xff & input[inputOffset + 7]) << 24) | ((0xff & input[inputOffset + 6]) << 16) | ((0xff & input[inputOffset + 5]) << 8) | (0xff & input[inputOffset + 4])};

                // C(n) = U(n) XOR CIPHER(KEY, I)
                int plain0 = block3uint0 ^ uint1[0];
                int plain1 = block3uint1 ^ uint0[0];

                // Write the result
                output[0][outputOffset + 0] = (byte) (plain0 & 0xff);
                output[0][outputOffset + 1] = (byte) ((plain0 >>> 8) & 0xff);
                output[0][outputOffset + 2] = (byte) ((plain0 >>> 16) & 0xff);
                output[0][outputOffset + 3] = (byte) ((plain0 >>> 24) & 0xff);
                output[0][outputOffset + 4] = (byte) (plain1 & 0xff);
                output[0][outputOffset + 5] = (byte) ((plain1 >>> 8) & 0xff);
                output[0][outputOffset + 6] = (byte) ((plain1 >>> 16) & 0xff);
                output[0][outputOffset + 7] = (byte) ((plain1 >>> 24) & 0xff);

                // the ciphertext block is fed back for the next one
                block3uint0 = uint1[0];
                block3uint1 = uint0[0];

                inputOffset = inputOffset + 8;
                outputOffset = outputOffset + 8;
            } while (i1 > i);
        int recBlocksSize = blocks * FBlockSize;
        int leftBytes = size - recBlocksSize;

        // With no trailing bytes the register is simply the last ciphertext block.
        if (leftBytes <= 0)
            uIntsToBlock8(block3uint0, block3uint1, FVector);
        else {
            // CIPHER(KEY, I)
            uint1 = new int[]{block3uint0};
            uint0 = new int[]{block3uint1};
            encryptBlock8(uint1, uint0);
            block3uint0 = uint1[0];
            block3uint1 = uint0[0];
            // For trailing bytes the encrypted register is stored in FVector, so its first
            // leftBytes bytes serve as keystream and the rest stays for the next call.
            uIntsToBlock8(block3uint0, block3uint1, FVector);

            i = -1;
            i1 = leftBytes - 1;
            if (i1 >= 0)
                do {
                    i += 1;

                    output[0][outputOffset + i] = (byte) ((byte) ((input[i + inputOffset] & 0xff) ^ (FVector[i] & 0xff)) & 0xff);
                } while (i1 > i);
            i = -1;
            i1 = FBlockSize - leftBytes - 1;
            if (i1 >= 0)
                do {
                    i += 1;

                    FVector[i] = (byte) (FVector[i + leftBytes] & 0xff);
                } while (i1 > i);
            i = FBlockSize - leftBytes - 1;
            i1 = -1 + FBlockSize;
            if (i1 >= i)
                do {
                    i += 1;

                    FVector[i] = (byte) (input[i + inputOffset + leftBytes - FBlockSize] & 0xff);
                } while (i1 > i);
            // FBytesLeft is a full block at this point: 3 trailing bytes of an 8-byte block leave
            // 5.
            FBytesLeft = FBytesLeft - leftBytes;

            if (FBytesLeft == 0)
                FBytesLeft = FBlockSize;
        }
    }

    /**
     * Same feedback decryption for 16-byte blocks.
     */
    protected void internalDecryptCFB816(byte[] input, int inputOffset, byte[][] output, int outputOffset, int size) {
        // U is the ciphertext, C is the plaintext and I is the initialization vector.
        // Decryption is defined as follows:
        //    C(1) = U(1) XOR CIPHER(KEY, I)
        //    C(n) = U(n) XOR CIPHER(KEY, U(n-1)) for n > 1

        if ((FVector == null ? 0 : FVector.length) != FBlockSize) {
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        }

        if (FBlockSize > FBytesLeft) {
            int bytesToProcess = (int) SBUtils.min((long) FBytesLeft, (long) size);

            int i = -1;
            int i1 = bytesToProcess - 1;
            if (i1 >= 0)
                do {
                    i += 1;

                    output[0][outputOffset + i] = (byte) ((byte) ((input[i + inputOffset] & 0xff) ^ (FVector[i] & 0xff)) & 0xff);
                } while (i1 > i);
            i = -1;
            i1 = FBlockSize - bytesToProcess - 1;
            if (i1 >= 0)
                do {
                    i += 1;

                    FVector[i] = (byte) (FVector[i + bytesToProcess] & 0xff);
                } while (i1 > i);
            i = FBlockSize - bytesToProcess - 1;
            i1 = -1 + FBlockSize;
            if (i1 > i)
                do {
                    i += 1;

                    FVector[i] = (byte) (input[i + inputOffset + bytesToProcess - FBlockSize] & 0xff);
                } while (i1 > i);
            FBytesLeft = FBytesLeft - bytesToProcess;
            outputOffset = outputOffset + bytesToProcess;
            inputOffset = inputOffset + bytesToProcess;
            size = size - bytesToProcess;

            if (FBytesLeft == 0)
                FBytesLeft = FBlockSize;
        }

        int[] uint1 = new int[]{0};
        int[] uint0 = new int[]{0};
        int[] uint3 = new int[]{0};
        int[] uint2 = new int[]{0};
        blockToUints16(FVector, uint1, uint0, uint3, uint2);
        int block3uint0 = uint1[0];
        int block3uint1 = uint0[0];
        int block3uint2 = uint3[0];
        int block3uint3 = uint2[0];

        int blocks = size / FBlockSize;
        int i = -1;
        int i1 = blocks - 1;
        if ((i1) >= 0)
            do {
                i += 1;

                // CIPHER(KEY, I)
                uint1 = new int[]{block3uint0};
                uint0 = new int[]{block3uint1};
                uint3 = new int[]{block3uint2};
                uint2 = new int[]{block3uint3};
                encryptBlock16(uint1, uint0, uint3, uint2);
                block3uint0 = uint1[0];
                block3uint1 = uint0[0];
                block3uint2 = uint3[0];
                block3uint3 = uint2[0];

                // U(n)
                uint1 = new int[]{((0xff & input[inputOffset + 3]) << 24) | ((0xff & input[inputOffset + 2]) << 16) | ((0xff & input[inputOffset + 1]) << 8) | (0xff & input[inputOffset])};
                uint0 = new int[]{((0xff & input[inputOffset + 7]) << 24) | ((0xff & input[inputOffset + 6]) << 16) | ((0xff & input[inputOffset + 5]) << 8) | (0xff & input[inputOffset + 4])};
                uint3 = new int[]{((0xff & input[inputOffset + 11]) << 24) | ((0xff & input[inputOffset + 10]) << 16) | ((0xff & input[inputOffset + 9]) << 8) | (0xff & input[inputOffset + 8])};
                uint2 = new int[]{((0xff & input[inputOffset + 15]) << 24) | ((0xff & input[inputOffset + 14]) << 16) | ((0xff & input[inputOffset + 13]) << 8) | (0xff & input[inputOffset + 12])};

                // C(n) = U(n) XOR CIPHER(KEY, I)
                int plain0 = block3uint0 ^ uint1[0];
                int plain1 = block3uint1 ^ uint0[0];
                int plain2 = block3uint2 ^ uint3[0];
                int plain3 = block3uint3 ^ uint2[0];

                // Write the result
                output[0][outputOffset + 0] = (byte) (plain0 & 0xff);
                output[0][outputOffset + 1] = (byte) ((plain0 >>> 8) & 0xff);
                output[0][outputOffset + 2] = (byte) ((plain0 >>> 16) & 0xff);
                output[0][outputOffset + 3] = (byte) ((plain0 >>> 24) & 0xff);
                output[0][outputOffset + 4] = (byte) (plain1 & 0xff);
                output[0][outputOffset + 5] = (byte) ((plain1 >>> 8) & 0xff);
                output[0][outputOffset + 6] = (byte) ((plain1 >>> 16) & 0xff);
                output[0][outputOffset + 7] = (byte) ((plain1 >>> 24) & 0xff);
                output[0][outputOffset + 8] = (byte) (plain2 & 0xff);
                output[0][outputOffset + 9] = (byte) ((plain2 >>> 8) & 0xff);
                output[0][outputOffset + 10] = (byte) ((plain2 >>> 16) & 0xff);
                output[0][outputOffset + 11] = (byte) ((plain2 >>> 24) & 0xff);
                output[0][outputOffset + 12] = (byte) (plain3 & 0xff);
                output[0][outputOffset + 13] = (byte) ((plain3 >>> 8) & 0xff);
                output[0][outputOffset + 14] = (byte) ((plain3 >>> 16) & 0xff);
                output[0][outputOffset + 15] = (byte) ((plain3 >>> 24) & 0xff);

                // the ciphertext block is fed back for the next one
                block3uint0 = uint1[0];
                block3uint1 = uint0[0];
                block3uint2 = uint3[0];
                block3uint3 = uint2[0];

                inputOffset = inputOffset + 16;
                outputOffset = outputOffset + 16;
            } while (i1 > i);
        int recBlocksSize = blocks * FBlockSize;
        int leftBytes = size - recBlocksSize;

        if (leftBytes <= 0)
            uIntsToBlock16(block3uint0, block3uint1, block3uint2, block3uint3, FVector);
        else {
            // CIPHER(KEY, I)
            uint1 = new int[]{block3uint0};
            uint0 = new int[]{block3uint1};
            uint3 = new int[]{block3uint2};
            uint2 = new int[]{block3uint3};
            encryptBlock16(uint1, uint0, uint3, uint2);
            block3uint0 = uint1[0];
            block3uint1 = uint0[0];
            block3uint2 = uint3[0];
            block3uint3 = uint2[0];
            uIntsToBlock16(block3uint0, block3uint1, block3uint2, block3uint3, FVector);

            i = -1;
            i1 = leftBytes - 1;
            if (i1 >= 0)
                do {
                    i += 1;

                    output[0][outputOffset + i] = (byte) ((byte) ((input[i + inputOffset] & 0xff) ^ (FVector[i] & 0xff)) & 0xff);
                } while (i1 > i);
            i = -1;
            i1 = FBlockSize - leftBytes - 1;
            if (i1 >= 0)
                do {
                    i += 1;

                    FVector[i] = (byte) (FVector[i + leftBytes] & 0xff);
                } while (i1 > i);
            i = FBlockSize - leftBytes - 1;
            i1 = -1 + FBlockSize;
            if (i1 >= i)
                do {
                    i += 1;

                    FVector[i] = (byte) (input[i + inputOffset + leftBytes - FBlockSize] & 0xff);
                } while (i1 > i);
            FBytesLeft = FBytesLeft - leftBytes;

            if (FBytesLeft == 0)
                FBytesLeft = FBlockSize;
        }
    }

    /**
     * GHASH-mode decrypt routine for whole blocks: each ciphertext block is hashed before it is
     * decrypted with the encrypted counter, and IV3 advances per block. In the associated-data
     * phase blocks are only hashed.
     */
    protected void internalDecryptGCM(byte[] input, int inputOffset, byte[][] output, int outputOffset, int size) {
        byte[] block = new byte[]{};

        int block0Size = FBlockSize;
        int blocks = size / block0Size;

        block = (byte[]) system.fpc_setlength_dynarr_generic(block, new byte[block0Size], false, true);

        if (!FAssociatedData) {
            int i = -1;
            int i1 = blocks - 1;
            if ((i1) >= 0)
                do {
                    i += 1;

                    // The hash input is the ciphertext, the same bytes the encrypt side hashes
                    // after encrypting.
                    SBBufferUtils.sbMove(input, inputOffset, block, 0, FBlockSize);
                    ghashUpdate(block);

                    int[] A = new int[]{FGCMCtx.IV0};
                    int[] B = new int[]{FGCMCtx.IV1};
                    int[] C = new int[]{FGCMCtx.IV2};
                    int[] D = new int[]{FGCMCtx.IV3};
                    encryptBlock16(A, B, C, D);
                    uIntsToBlock16(A[0], B[0], C[0], D[0], block);
                    int k = -1;
                    int k1 = FBlockSize - 1;
                    if (k1 >= 0)
                        do {
                            k += 1;

                            output[0][outputOffset + k] = (byte) ((byte) ((input[inputOffset + k] & 0xff) ^ (block[k] & 0xff)) & 0xff);
                        } while (k1 > k);
                    outputOffset = outputOffset + FBlockSize;
                    inputOffset = inputOffset + FBlockSize;

                    // increase the counter
                    FGCMCtx.IV3 = SBUtils.swapUInt32(SBUtils.swapUInt32(FGCMCtx.IV3) + 1);
                } while (i1 > i);
        } else {
            int i = -1;
            int i1 = blocks - 1;
            if (i1 >= 0)
                do {
                    i += 1;
                    SBBufferUtils.sbMove(input, inputOffset, block, 0, FBlockSize);
                    ghashUpdate(block);
                    // Advances by 16, the only block size this mode accepts.
                    inputOffset = inputOffset + 16;
                } while (i1 > i);
        }

        byte[][] releasedBlock = new byte[][]{block};
        SBUtils.releaseArray(releasedBlock);
    }

    /**
     * CBC-MAC-mode decrypt routine: each block is decrypted with the encrypted counter from
     * FVector, then the recovered plaintext is folded into the MAC, matching the MAC computed over
     * plaintext during encryption. In the associated-data phase blocks only update the MAC.
     */
    protected void internalDecryptCCM(byte[] input, int inputOffset, byte[][] output, int outputOffset, int size) {
        byte[] block = new byte[]{};

        int block0Size = FBlockSize;
        int blocks = size / block0Size;

        block = (byte[]) system.fpc_setlength_dynarr_generic(block, new byte[block0Size], false, true);

        if (!FAssociatedData) {
            int i = -1;
            int i1 = blocks - 1;
            if ((i1) >= 0)
                do {
                    i += 1;

                    int[] A = new int[]{0};
                    int[] B = new int[]{0};
                    int[] C = new int[]{0};
                    int[] D = new int[]{0};
                    blockToUints16(FVector, A, B, C, D);

                    // CIPHER(KEY, I)
                    int[] A1 = new int[]{A[0]};
                    int[] B1 = new int[]{B[0]};
                    int[] C1 = new int[]{C[0]};
                    int[] D1 = new int[]{D[0]};
                    encryptBlock16(A1, B1, C1, D1);
                    uIntsToBlock16(A1[0], B1[0], C1[0], D1[0], block);
                    int k = -1;
                    int k1 = FBlockSize - 1;
                    if (k1 >= 0)
                        do {
                            k += 1;

                            output[0][outputOffset + k] = (byte) ((byte) ((input[inputOffset + k] & 0xff) ^ (block[k] & 0xff)) & 0xff);
                            // block doubles as MAC input: plaintext XOR current MAC, encrypted
                            // below to give the new MAC.
                            block[k] = (byte) ((byte) ((output[0][outputOffset + k] & 0xff) ^ (FAEADY[k] & 0xff)) & 0xff);
                        } while (k1 > k);
                    inputOffset = inputOffset + FBlockSize;
                    outputOffset = outputOffset + FBlockSize;

                    int[] uint1 = new int[]{0};
                    int[] uint0 = new int[]{0};
                    int[] uint3 = new int[]{0};
                    int[] uint2 = new int[]{0};
                    blockToUints16(block, uint1, uint0, uint3, uint2);
                    int block3uint0 = uint1[0];
                    int block3uint1 = uint0[0];
                    int block3uint2 = uint3[0];
                    int block3uint3 = uint2[0];

                    // CIPHER(KEY, data block xor processed output)
                    int[] A2 = new int[]{block3uint0};
                    int[] B2 = new int[]{block3uint1};
                    int[] C2 = new int[]{block3uint2};
                    int[] D2 = new int[]{block3uint3};
                    encryptBlock16(A2, B2, C2, D2);
                    uIntsToBlock16(A2[0], B2[0], C2[0], D2[0], FAEADY);

                    // increase the counter
                    byte[][] ccm = new byte[][]{FVector};
                    byte[][] ccmOut = new byte[][]{FVector};
                    SBCryptoProvBuiltInSym.ccmInc24(ccm, ccmOut);
                    FVector = ccmOut[0];
                } while (i1 > i);
        } else {
            int i = -1;
            int i1 = blocks - 1;
            if (i1 >= 0)
                do {
                    i += 1;
                    int k = -1;
                    int k1 = FBlockSize - 1;
                    if (k1 >= 0)
                        do {
                            k += 1;

                            // Associated data goes into the MAC as given.
                            block[k] = (byte) ((byte) ((input[inputOffset + k] & 0xff) ^ (FAEADY[k] & 0xff)) & 0xff);
                        } while (k1 > k);

                    int[] uint1 = new int[]{0};
                    int[] uint0 = new int[]{0};
                    int[] uint3 = new int[]{0};
                    int[] uint2 = new int[]{0};
                    blockToUints16(block, uint1, uint0, uint3, uint2);
                    int block3uint0 = uint1[0];
                    int block3uint1 = uint0[0];
                    int block3uint2 = uint3[0];
                    int block3uint3 = uint2[0];
                    inputOffset = inputOffset + FBlockSize;

                    // CIPHER(KEY, processed input)
                    int[] A2 = new int[]{block3uint0};
                    int[] B2 = new int[]{block3uint1};
                    int[] C2 = new int[]{block3uint2};
                    int[] D2 = new int[]{block3uint3};
                    encryptBlock16(A2, B2, C2, D2);
                    uIntsToBlock16(A2[0], B2[0], C2[0], D2[0], FAEADY);
                } while (i1 > i);
        }

        byte[][] releasedBlock = new byte[][]{block};
        SBUtils.releaseArray(releasedBlock);
    }

    /**
     * One-shot array decryption: validates the length, answers a size query, then runs
     * initializeDecryption, a single decryptUpdate over the whole input and finalizeDecryption
     * into the remaining room.
     */
    public final void decrypt(byte[] input, int inputOffset, int size, byte[][] output, int outputOffset,
                              int[] outUsed) {
        // Ordinals 1 and 2 need whole blocks: 20 bytes with 16-byte blocks throw 88100.
        if ((!getIsStreamCipher()) && (size % FBlockSize) != 0
                && ((FMode.fpcOrdinal() == 1)
                || (FMode.fpcOrdinal() == 2)))
            throw new EElSymmetricCryptoError(88100, "Invalid input block size");

        // For decryption this bound is the input length itself.
        int outputSize = estimatedOutputSize(size, false);
        byte[] outputLength0 = output[0];
        if ((outputLength0 == null ? 0 : outputLength0.length) == 0 || outUsed[0] == 0) {
            if (outputSize != 0)
                outUsed[0] = outputSize;
            else
                outUsed[0] = 1;
        } else {
            if (outUsed[0] < outputSize)
                throw new EElSymmetricCryptoError(88080, "Buffer too small");

            initializeDecryption();
            int[] outputUsedUInt = new int[]{outUsed[0]};
            byte[][] local = new byte[][]{output[0]};
            decryptUpdate(input, inputOffset, size, local, outputOffset, outputUsedUInt);
            output[0] = local[0];
            outputSize = outputUsedUInt[0];
            // outUsed becomes the room left after the update output, and finalize writes right
            // after that output.
            outUsed[0] -= outputSize;
            local = new byte[][]{output[0]};
            outputUsedUInt = new int[]{outUsed[0]};
            finalizeDecryption(local, outputOffset + outputSize, outputUsedUInt);
            output[0] = local[0];
            outUsed[0] = outputUsedUInt[0];
            // Total = finalize output + update output. In the authenticated modes the update
            // output is zero, so a failed tag check leaves -1 here.
            outUsed[0] = outUsed[0] + outputSize;
        }
    }

  /**
   *  Decrypts data using stream API. 
   */
  public final void decrypt(InputStream source, OutputStream destination, int size) {
    try {
      byte[] incoming = new byte[0];
      byte[] outBuf = new byte[0];
      int readRes;
      int processedTotal = 0;
      // A size of zero means read until the input ends, capped at Integer.MAX_VALUE bytes.
      if (size == 0)
        size = Integer.MAX_VALUE;
      try {
        if (!getIsStreamCipher() && (size % FBlockSize != 0) && ((FMode.fpcOrdinal() == 1) || (FMode.fpcOrdinal() == 2)))
          throw new EElSymmetricCryptoError(88076, "Invalid symmetric cipher padding");
        incoming = new byte[16384];
        outBuf = new byte[16384];
        initializeDecryption();
        // Progress starts with (size, 0); each later call passes size + processedTotal first,
        // which stays at the starting size because size shrinks by what was read: 100000 bytes
        // after one 16384-byte read give (100000, 16384).
        if (!doProgress((long)(size), 0L))
          throw new EElSymmetricCryptoError(88101, "Operation interrupted by user");
        while (size > 0) {
          readRes = (int)(SBUtils.min((long)(16384), (long)(size)));
          readRes = SBStreams.streamReadAvailable(source, incoming, 0, readRes);
          if (readRes > 0) {
            size -= readRes;
            byte[][] outRef = new byte[][]{
              outBuf
            };
            int[] outSize = new int[]{16384};
            // The full buffer is offered as room, which keeps the call from being a size query.
            decryptUpdate(incoming, 0, readRes, outRef, 0, outSize);
            outBuf = outRef[0];
            SBStreams.streamWrite(destination, outBuf, 0, outSize[0]);
            processedTotal += readRes;
            if (!doProgress((long)(size + processedTotal), (long)(processedTotal)))
              throw new EElSymmetricCryptoError(88101, "Operation interrupted by user");
          }
           else
            break;
        }
        // The first finalize call is a size query with room 0: it reports the needed length
        // without consuming anything, so the authenticated modes, which output everything at the
        // end, can get a buffer larger than 16384.
        int[] needSize = new int[]{0};
        finalizeDecryption(new byte[][]{outBuf}, 0, needSize);
        if (needSize[0] > 16384) {
          SBUtils.releaseArray(new byte[][]{outBuf});
          outBuf = new byte[needSize[0]];
        }
        byte[][] outRef = new byte[][]{
          outBuf
        };
        int[] outSize = new int[]{outBuf.length};
        // The second call does the real work with the whole buffer as room.
        finalizeDecryption(outRef, 0, outSize);
        outBuf = outRef[0];
        // A negative length means the tag did not match or the authenticated sizes disagreed; no
        // plaintext was copied, and 88074 is thrown.
        if (outSize[0] < 0)
          throw new EElSymmetricCryptoError(88074, "Decryption failed");
        if (outSize[0] > 0)
          SBStreams.streamWrite(destination, outBuf, 0, outSize[0]);
        // The last progress call reports completion with equal position and total.
        if (!doProgress((long)(processedTotal), (long)(processedTotal)))
          throw new EElSymmetricCryptoError(88101, "Operation interrupted by user");
      }
       finally {
        // Both buffers are released on every exit.
        byte[][] incomingRef = new byte[][]{
          incoming
        };
        SBUtils.releaseArray(incomingRef);
        byte[][] outBufRef = new byte[][]{
          outBuf
        };
        SBUtils.releaseArray(outBufRef);
      }
    } catch (Throwable exception) {
      throw rethrow(exception);
    }
  }

  /**
   * Ends a decryption run. Stream ciphers and ordinals 3 and 4 have nothing left; the
   * authenticated modes decrypt and verify everything buffered in FTail; the block modes reject a
   * leftover partial block, decrypt it unpadded, or strip padding from the held block. Most
   * branches answer a size query when buf is empty or size is zero, and a failed tag check sets -1
   * instead of throwing.
   */
  public void finalizeDecryption(byte[][] buf, int bufOfs, int[] size) {
    try {
      int ptSize, size2;
      byte[] plain = new byte[0];
      byte[] ptTag = new byte[0];
      byte[] tmpBlock = new byte[0];
      byte[] counterBlock;
      int readRes;
      try {
        if (getIsStreamCipher()) {
          size[0] = 0;
          return ;
        }
         else if ((FMode.fpcOrdinal() == 3) || (FMode.fpcOrdinal() == 4)) {
          FTail = new byte[0];
          size[0] = 0;
          return ;
        }
         else if (FMode.fpcOrdinal() == 5) {
          // the tail holds the last ciphertext bytes followed by the tag; the tag is a CBC-MAC over the plaintext
          ptSize = ((FTail != null) ? FTail.length : 0) - FTagSize;
          // ptSize is the ciphertext part of the buffer: 40 bytes with a 16-byte tag give 24.
          if ((((buf[0] != null) ? buf[0].length : 0) != 0) && (size[0] != 0)) {
            // Declared and fed sizes must agree; FAEADPSize counted the tag bytes too, hence
            // FPayloadSize + FTagSize. A mismatch reports -1 rather than throwing.
            if ((FAssociatedDataSize != FAEADASize) || (FPayloadSize + FTagSize != FAEADPSize))
              size[0] = -1;
             else {
              ptTag = new byte[FTagSize];
              plain = new byte[FBlockSize];
              SBBufferUtils.sbMove(FTail, ptSize, ptTag, 0, FTagSize);
              // Whole blocks are decrypted and MACed by the routine: ptSize 24 with 16-byte blocks
              // gives size2 16 and 8 trailing bytes.
              size2 = ptSize - ptSize % FBlockSize;
              tmpBlock = new byte[ptSize];
              byte[][] tmpRef = new byte[][]{
                tmpBlock
              };
              FInternalDecryptFunction.invoke(FTail, 0, tmpRef, 0, size2);
              tmpBlock = tmpRef[0];
              if (ptSize % FBlockSize > 0) {
                // partial last block: decrypt it with the keystream and feed it into the MAC
                byte[][] plainRef = new byte[][]{
                  plain
                };
                // The current counter in FVector is encrypted to decrypt the trailing bytes.
                encryptBlockArr(FVector, plainRef);
                plain = plainRef[0];
                for (int i = 0; i < ptSize % FBlockSize; i++)
                  {
                    tmpBlock[size2 + i] = (byte)(FTail[size2 + i] ^ plain[i]);
                    // plain becomes the MAC input: recovered byte XOR MAC for real bytes and the
                    // MAC byte alone for the rest, which equals zero padding.
                    plain[i] = (byte)(FAEADY[i] ^ tmpBlock[size2 + i]);
                  }
                for (int i = ptSize % FBlockSize; i < FBlockSize; i++)
                  plain[i] = FAEADY[i];
                byte[][] macRef = new byte[][]{
                  FAEADY
                };
                encryptBlockArr(plain, macRef);
                FAEADY = macRef[0];
              }
              byte[][] plainRef = new byte[][]{
                plain
              };
              // Expected tag = MAC XOR E(A0).
              encryptBlockArr(FAEADCtr0, plainRef);
              plain = plainRef[0];
              for (int i = 0; i < FBlockSize; i++)
                FAEADY[i] = (byte)(FAEADY[i] ^ plain[i]);
              // Only the first FTagSize bytes are compared, and plaintext reaches buf only on a
              // match.
              if (!SBBufferUtils.compareMem(FAEADY, 0, ptTag, 0, FTagSize))
                size[0] = -1;
               else {
                SBBufferUtils.sbMove(tmpBlock, 0, buf[0], bufOfs, ptSize);
                size[0] = ptSize;
              }
            }
          }
           else if (ptSize != 0)
            size[0] = ptSize;
           else 
            size[0] = 1;
          // Both the size query and the real call end here without resetting FOperation; only the
          // paths further down reset it.
          return ;
        }
         else if (FMode.fpcOrdinal() == 6) {
          // the tail holds the last ciphertext bytes followed by the GHASH-based tag
          ptSize = ((FTail != null) ? FTail.length : 0) - FTagSize;
          // Real call only; a size query reports ptSize, or 1 when it is zero.
          if ((((buf[0] != null) ? buf[0].length : 0) != 0) && (size[0] != 0)) {
            ptTag = new byte[FTagSize];
            plain = new byte[FBlockSize];
            counterBlock = new byte[FBlockSize];
            SBBufferUtils.sbMove(FTail, ptSize, ptTag, 0, FTagSize);
            // The ciphertext is zero-padded to whole blocks so the routine can hash and decrypt it
            // in one call: ptSize 20 gives size2 32, and the 12 extra decrypted bytes are
            // discarded.
            size2 = FBlockSize * ((ptSize + FBlockSize - 1) / FBlockSize);
            FTail = (byte[]) system.fpc_setlength_dynarr_generic(FTail, new byte[size2], false, true);
            for (int i = ptSize; i < size2; i++)
              FTail[i] = 0;
            tmpBlock = new byte[size2];
            byte[][] tmpRef = new byte[][]{
              tmpBlock
            };
            FInternalDecryptFunction.invoke(FTail, 0, tmpRef, 0, size2);
            tmpBlock = tmpRef[0];
            // lengths block in bits
            FGCMCtx.ASize = FGCMCtx.ASize << 3;
            // PSize counted the tag bytes fed to decryptUpdate, so they are removed: 36 bytes with
            // a 16-byte tag give 20 bytes, 160 bits.
            FGCMCtx.PSize = (FGCMCtx.PSize - FTagSize) << 3;
            SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.ASize, plain, 0);
            SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.PSize, plain, 8);
            // The length block completes the hash.
            ghashUpdate(plain);
            SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Ctr0, counterBlock, 0);
            SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Ctr1, counterBlock, 8);
            byte[][] plainRef = new byte[][]{
              plain
            };
            // E(initial counter) lands in plain, counterBlock is refilled with the hash, and their
            // XOR is the expected tag.
            encryptBlockArr(counterBlock, plainRef);
            plain = plainRef[0];
            SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Y0, counterBlock, 0);
            SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Y1, counterBlock, 8);
            for (int i = 0; i < 16; i++)
              counterBlock[i] = (byte)(plain[i] ^ counterBlock[i]);
            // On mismatch -1 is reported and no plaintext is copied.
            if (!SBBufferUtils.compareMem(counterBlock, 0, ptTag, 0, FTagSize))
              size[0] = -1;
             else {
              SBBufferUtils.sbMove(tmpBlock, 0, buf[0], bufOfs, ptSize);
              size[0] = ptSize;
            }
          }
           else if (ptSize != 0)
            size[0] = ptSize;
           else 
            size[0] = 1;
          return ;
        }
         else if ((FTail != null && FTail.length > 0) && ((FPadding.fpcOrdinal() != 0) || (FMode.fpcOrdinal() == 2) || (FMode.fpcOrdinal() == 1))) {
          // an incomplete block is left over
          ptSize = (FTail != null) ? FTail.length : 0;
          // Leftover bytes cannot form a valid final block: a real call throws 88076, while a size
          // query reports their count.
          if ((((buf[0] != null) ? buf[0].length : 0) != 0) && (size[0] != 0))
            throw new EElSymmetricCryptoError(88076, "Invalid symmetric cipher padding");
           else if (ptSize != 0)
            size[0] = ptSize;
           else 
            size[0] = 1;
          return ;
        }
         else if (FPadding.fpcOrdinal() == 0) {
          // Reached only by unpadded modes outside ordinals 1 to 6: a leftover partial block is
          // zero-extended, decrypted, and only its real bytes are returned.
          if (((FTail != null) ? FTail.length : 0) > 0) {
            if ((((buf[0] != null) ? buf[0].length : 0) != 0) && (size[0] != 0)) {
              // The room must cover the leftover bytes, else 88080.
              if (((FTail != null) ? FTail.length : 0) > size[0])
                throw new EElSymmetricCryptoError(88080, "Buffer too small");
               else {
                size[0] = (FTail != null) ? FTail.length : 0;
                FTail = (byte[]) system.fpc_setlength_dynarr_generic(FTail, new byte[FBlockSize], false, true);
                plain = new byte[FBlockSize];
                byte[][] plainRef = new byte[][]{
                  plain
                };
                FInternalDecryptFunction.invoke(FTail, 0, plainRef, 0, FBlockSize);
                plain = plainRef[0];
                SBBufferUtils.sbMove(plain, 0, buf[0], bufOfs, size[0]);
              }
            }
             else {
              // Size query: reports the leftover count.
              size[0] = (FTail != null) ? FTail.length : 0;
              return ;
            }
          }
           else 
            size[0] = 0;
        }
         else {
          // Padded modes: the held block carries the padding. Padding ordinal 1 keeps FBlockSize
          // minus the last byte (a last byte of 4 in a 16-byte block leaves 12), ordinal 2 keeps
          // the count stored in the last byte.
          if (((FPadBytes != null) ? FPadBytes.length : 0) > 0) {
            if (FPadding.fpcOrdinal() == 0)
              readRes = FBlockSize;
             else if (FPadding.fpcOrdinal() == 1)
              readRes = FBlockSize - (FPadBytes[FBlockSize - 1] & 0xff);
             else if (FPadding.fpcOrdinal() == 2)
              readRes = FPadBytes[FBlockSize - 1] & 0xff;
             else 
              throw new EElSymmetricCryptoError(88076, "Unrecognized padding mode");
            // Counts outside 0..FBlockSize mean corrupt padding: a last byte of 0x20 with ordinal
            // 1 and 16-byte blocks gives -16 and throws 88076.
            if ((readRes < 0) || (readRes > FBlockSize))
              throw new EElSymmetricCryptoError(88076, "Invalid symmetric cipher padding");
             else if ((((buf[0] != null) ? buf[0].length : 0) != 0) && (size[0] != 0)) {
              if (size[0] < readRes)
                throw new EElSymmetricCryptoError(88080, "Buffer too small");
               else {
                size[0] = readRes;
                // The held block is cleared after copying, so a repeated call returns nothing.
                SBBufferUtils.sbMove(FPadBytes, 0, buf[0], bufOfs, readRes);
                FPadBytes = new byte[0];
              }
            }
             else if ((readRes != 0)) {
              // Size query: reports the data length and keeps the held block for the real call.
              size[0] = readRes;
              return ;
            }
             else {
              size[0] = 1;
              return ;
            }
          }
           else 
            size[0] = 0;
        }
        // The run closes only on the real-call paths that reach this point.
        FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
      }
       finally {
        // The temporary arrays are released on every exit.
        byte[][] plainRef = new byte[][]{
          plain
        };
        SBUtils.releaseArray(plainRef);
        byte[][] ptTagRef = new byte[][]{
          ptTag
        };
        SBUtils.releaseArray(ptTagRef);
        byte[][] tmpBlockRef = new byte[][]{
          tmpBlock
        };
        SBUtils.releaseArray(tmpBlockRef);
      }
    } catch (Throwable exception) {
      throw rethrow(exception);
    }
  }

    /**
     * Typed holder for the one-integer support check; invoke boxes the argument, calls the bound
     * method and unboxes the Boolean result.
     */
    private static final class AlgorithmSupportedProcVar extends FpcBaseProcVarType {
        public AlgorithmSupportedProcVar() {}

        public AlgorithmSupportedProcVar(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public AlgorithmSupportedProcVar(TMethod method) {
            super(method);
        }

        public final boolean invoke(int algorithm) {
            return (Boolean) this.invokeObjectFunc(new Object[]{algorithm});
        }
    }

    /**
     * Holder for the numeric-identifier length query; the results come back through the two
     * one-element int arrays.
     */
    private static final class DefaultLengthsProcVar extends FpcBaseProcVarType {
        public DefaultLengthsProcVar() {}

        public DefaultLengthsProcVar(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public DefaultLengthsProcVar(TMethod method) {
            super(method);
        }

        public final void invoke(int algorithm, int[] keyLength, int[] blockLength) {
            this.invokeObjectFunc(new Object[]{algorithm, keyLength, blockLength});
        }
    }

    /**
     * Holder for the byte-identifier length query, with the same output arrays.
     */
    private static final class DefaultLengthsKeyProcVar extends FpcBaseProcVarType {
        public DefaultLengthsKeyProcVar() {}

        public DefaultLengthsKeyProcVar(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public DefaultLengthsKeyProcVar(TMethod method) {
            super(method);
        }

        public final void invoke(byte[] algorithmId, int[] keyLength, int[] blockLength) {
            this.invokeObjectFunc(new Object[]{algorithmId, keyLength, blockLength});
        }
    }

    /**
     * Holder for the factory taking an algorithm number and a mode; invoke casts the result to
     * this class.
     */
    private static final class CreateBySizeProcVar extends FpcBaseProcVarType {
        public CreateBySizeProcVar() {}

        public CreateBySizeProcVar(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public CreateBySizeProcVar(TMethod method) {
            super(method);
        }

        public final TElBuiltInSymmetricCrypto invoke(int algorithm,
                TSBBuiltInSymmetricCryptoMode mode) {
            return (TElBuiltInSymmetricCrypto) this.invokeObjectFunc(new Object[]{algorithm, mode});
        }
    }

    /**
     * Holder for the factory taking identifier bytes and a mode.
     */
    private static final class CreateByKeyProcVar extends FpcBaseProcVarType {
        public CreateByKeyProcVar() {}

        public CreateByKeyProcVar(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public CreateByKeyProcVar(TMethod method) {
            super(method);
        }

        public final TElBuiltInSymmetricCrypto invoke(byte[] algorithmId,
                TSBBuiltInSymmetricCryptoMode mode) {
            return (TElBuiltInSymmetricCrypto) this.invokeObjectFunc(new Object[]{algorithmId, mode});
        }
    }

    /**
     * Holder for the factory taking only a mode.
     */
    private static final class CreateByModeProcVar extends FpcBaseProcVarType {
        public CreateByModeProcVar() {}

        public CreateByModeProcVar(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public CreateByModeProcVar(TMethod method) {
            super(method);
        }

        public final TElBuiltInSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode mode) {
            return (TElBuiltInSymmetricCrypto) this.invokeObjectFunc(new Object[]{mode});
        }
    }

    // Builds the final block from the trailing bytes according to the padding mode.
    protected final byte[] addPadding(byte[] buffer, int offset, int count) {
        byte[] emptyBlock;
        byte[] result = new byte[0];
        // Padding always adds at least one byte, so count must be below the block size: 16 bytes
        // with a 16-byte block throw 88080.
        if (this.FBlockSize <= count) {
            throw new EElSymmetricCryptoError(88080, "Buffer too small");
        } else {
            if (this.FPadding.fpcOrdinal() != 0) {
                if (this.FPadding.fpcOrdinal() != 1) {
                    if (this.FPadding.fpcOrdinal() != 2) {
                        throw new EElSymmetricCryptoError(88076, "Unrecognized padding mode");
                    }

                    int lastFillIndex;
                    byte[] newBlock;
                    emptyBlock = result;
                    newBlock = new byte[this.FBlockSize];
                    result = (byte[]) system.fpc_setlength_dynarr_generic(emptyBlock,
                            newBlock, false, true);
                    SBBufferUtils.sbMove(buffer, offset, result, 0, count);
                    // Zeros fill positions count..FBlockSize - 2: with an 8-byte block and 3 data
                    // bytes the result is d d d 00 00 00 00 03. When count is FBlockSize - 1 no
                    // zeros are written.
                    lastFillIndex = this.FBlockSize - 2;
                    if (lastFillIndex >= count) {
                        int index = count - 1;

                        do {
                            ++index;
                            result[index] = 0;
                        } while (lastFillIndex > index);
                    }

                    // the last byte holds the number of data bytes
                    result[this.FBlockSize - 1] = (byte) (count & 255);
                } else {
                    byte[] newBlock;
                    emptyBlock = result;
                    newBlock = new byte[this.FBlockSize];
                    result = (byte[]) system.fpc_setlength_dynarr_generic(emptyBlock,
                            newBlock, false, true);
                    SBBufferUtils.sbMove(buffer, offset, result, 0, count);
                    // Positions count..FBlockSize - 1 all get FBlockSize - count: 3 data bytes in
                    // an 8-byte block gain five bytes of 05.
                    int lastFillIndex = this.FBlockSize - 1;
                    if (lastFillIndex >= count) {
                        int index = count - 1;

                        // every padding byte holds the padding length
                        do {
                            ++index;
                            result[index] = (byte) (this.FBlockSize - count & 255);
                        } while (lastFillIndex > index);
                    }
                }
            } else {
                // No padding: a copy of exactly count bytes, empty when count is 0.
                emptyBlock = result;
                result = (byte[]) system.fpc_setlength_dynarr_generic(emptyBlock,
                        new byte[count], false, true);
                if (count > 0) {
                    SBBufferUtils.sbMove(buffer, offset, result, 0, count);
                }
            }

            return result;
        }
    }

    /**
     * Advances an 8-byte counter held as two little-endian words. The big-endian layout serializes
     * the words, adds 1 to byte 7 and carries toward byte 0, so ..00 FF FF becomes ..01 00 00 and
     * all FF wraps to all zero; the little-endian layout increments the low word and carries into
     * the high word.
     */
    protected final void incrementCounter8(int[] counterLow, int[] counterHigh) {
        byte[] emptyBlock = new byte[0];
        if (!this.FCTRLittleEndian) {
            int index = 8;
            byte[] block = (byte[]) system.fpc_setlength_dynarr_generic(emptyBlock,
                    new byte[8], false, true);
            this.uIntsToBlock8(counterLow[0], counterHigh[0], block);

            // big-endian increment with carry, starting from the last byte
            do {
                --index;
                if ((block[index] & 255) != 255) {
                    block[index] = (byte) ((block[index] & 255) + 1 & 255);
                    break;
                }

                block[index] = 0;
            } while (index > 0);

            int[] newLow = new int[1];
            int[] newHigh = new int[1];
            this.blockToUInts8(block, newLow, newHigh);
            counterLow[0] = newLow[0];
            counterHigh[0] = newHigh[0];
            byte[][] blockHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(blockHolder, 0);
            blockHolder[0] = block;
            SBUtils.releaseArray(blockHolder);
        } else if ((-Integer.MIN_VALUE ^ counterLow[0]) >= 2147483647) {
            // the low word is 0xFFFFFFFF, so it wraps and carries into the high word
            counterLow[0] = 0;
            ++counterHigh[0];
        } else {
            ++counterLow[0];
        }
    }

    /**
     * 16-byte version: big-endian carries from byte 15 toward byte 0; little-endian ripples the
     * carry from word 0 up to word 3, and a carry out of word 3 is dropped.
     */
    protected final void incrementCounter16(int[] counter0, int[] counter1, int[] counter2,
            int[] counter3) {
        byte[] emptyBlock = new byte[0];
        if (!this.FCTRLittleEndian) {
            int index = 16;
            byte[] block = (byte[]) system.fpc_setlength_dynarr_generic(emptyBlock,
                    new byte[16], false, true);
            this.uIntsToBlock16(counter0[0], counter1[0], counter2[0], counter3[0], block);

            // big-endian increment with carry, starting from the last byte
            do {
                --index;
                if ((block[index] & 255) != 255) {
                    block[index] = (byte) ((block[index] & 255) + 1 & 255);
                    break;
                }

                block[index] = 0;
            } while (index > 0);

            int[] new0 = new int[1];
            int[] new1 = new int[1];
            int[] new2 = new int[1];
            int[] new3 = new int[1];
            this.blockToUints16(block, new0, new1, new2, new3);
            counter0[0] = new0[0];
            counter1[0] = new1[0];
            counter2[0] = new2[0];
            counter3[0] = new3[0];
            byte[][] blockHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(blockHolder, 0);
            blockHolder[0] = block;
            SBUtils.releaseArray(blockHolder);
        } else {
            ++counter0[0];
            if (counter0[0] == 0) {
                ++counter1[0];
                if (counter1[0] == 0) {
                    ++counter2[0];
                    if (counter2[0] == 0) {
                        ++counter3[0];
                    }
                }
            }
        }
    }

    /**
     * Reads an 8-byte block as two little-endian words, bytes 0..3 into low and 4..7 into high: 01
     * 02 03 04 gives 0x04030201. Every block routine here uses this layout, and uIntsToBlock8 is
     * its inverse.
     */
    protected final void blockToUInts8(byte[] block, int[] low, int[] high) {
        low[0] = 0;
        high[0] = 0;
        low[0] = (block[1] & 255) << 8
                | block[0] & 255
                | (block[2] & 255) << 16
                | (block[3] & 255) << 24;
        high[0] = (block[7] & 255) << 24
                | (block[6] & 255) << 16
                | ((block[5] & 255) << 8
                | block[4] & 255);
    }

    /**
     * Four-word version covering bytes 0..15; inverse of uIntsToBlock16.
     */
    protected final void blockToUints16(byte[] block, int[] word0, int[] word1, int[] word2,
            int[] word3) {
        word0[0] = 0;
        word1[0] = 0;
        word2[0] = 0;
        word3[0] = 0;
        word0[0] = (block[1] & 255) << 8
                | block[0] & 255
                | (block[2] & 255) << 16
                | (block[3] & 255) << 24;
        word1[0] = (block[5] & 255) << 8
                | block[4] & 255
                | (block[6] & 255) << 16
                | (block[7] & 255) << 24;
        word2[0] = (block[9] & 255) << 8
                | block[8] & 255
                | (block[10] & 255) << 16
                | (block[11] & 255) << 24;
        word3[0] = (block[15] & 255) << 24
                | (block[14] & 255) << 16
                | ((block[13] & 255) << 8
                | block[12] & 255);
    }

    /**
     * Writes the two words back low byte first into an array that must already hold at least 8
     * bytes.
     */
    protected final void uIntsToBlock8(int low, int high, byte[] block) {
        block[0] = (byte) (low & 255);
        block[1] = (byte) (low >>> 8 & 255);
        block[2] = (byte) (low >>> 16 & 255);
        block[3] = (byte) (low >>> 24 & 255);
        block[4] = (byte) (high & 255);
        block[5] = (byte) (high >>> 8 & 255);
        block[6] = (byte) (high >>> 16 & 255);
        block[7] = (byte) (high >>> 24 & 255);
    }

    /**
     * Writes the four words back low byte first into an array of at least 16 bytes.
     */
    protected final void uIntsToBlock16(int word0, int word1, int word2, int word3,
            byte[] block) {
        block[0] = (byte) (word0 & 255);
        block[1] = (byte) (word0 >>> 8 & 255);
        block[2] = (byte) (word0 >>> 16 & 255);
        block[3] = (byte) (word0 >>> 24 & 255);
        block[4] = (byte) (word1 & 255);
        block[5] = (byte) (word1 >>> 8 & 255);
        block[6] = (byte) (word1 >>> 16 & 255);
        block[7] = (byte) (word1 >>> 24 & 255);
        block[8] = (byte) (word2 & 255);
        block[9] = (byte) (word2 >>> 8 & 255);
        block[10] = (byte) (word2 >>> 16 & 255);
        block[11] = (byte) (word2 >>> 24 & 255);
        block[12] = (byte) (word3 & 255);
        block[13] = (byte) (word3 >>> 8 & 255);
        block[14] = (byte) (word3 >>> 16 & 255);
        block[15] = (byte) (word3 >>> 24 & 255);
    }

    /**
     * Encrypts one 8-byte block given as a long: the low 32 bits form the first word, so the
     * long's little-endian byte order matches the block's byte order.
     */
    protected final void encryptBlock(long[] block) {
        int[] high = new int[1];
        int[] low = new int[1];
        long value = block[0];
        low[0] = (int) value;
        high[0] = (int) (value >>> 32);
        this.encryptBlock8(low, high);
        block[0] = 4294967295L & (long) low[0]
                | (4294967295L & (long) high[0]) << 32;
    }

    /**
     * Encrypts a 16-byte block given as two longs: blockLow supplies words 0 and 1 and blockHigh
     * words 2 and 3, each low 32 bits first, and the results are packed back the same way.
     */
    protected final void encryptBlock(long[] blockLow, long[] blockHigh) {
        int[] word1 = new int[1];
        int[] word0 = new int[1];
        long lowValue = blockLow[0];
        word0[0] = (int) lowValue;
        long highValue = blockHigh[0];
        word1[0] = (int) (lowValue >>> 32);
        int[] word2 = new int[]{(int) highValue};
        int[] word3 = new int[]{(int) (highValue >>> 32)};
        this.encryptBlock16(word0, word1, word2, word3);
        lowValue = 4294967295L & (long) word0[0]
                | (4294967295L & (long) word1[0]) << 32;
        long newHighValue = 4294967295L & (long) word2[0]
                | (4294967295L & (long) word3[0]) << 32;
        blockLow[0] = lowValue;
        blockHigh[0] = newHighValue;
    }

    /**
     * Encrypts one block from input into output[0] according to the block size; output must
     * already be a full block long, and sizes other than 8 and 16 leave it untouched.
     */
    protected final void encryptBlockArr(byte[] input, byte[][] output) {
        int[] word0;
        int[] word1;
        int[] word2;
        int[] word3;
        switch (this.getBlockSize()) {
            case 8:
                word0 = new int[1];
                word1 = new int[1];
                this.blockToUInts8(input, word0, word1);
                this.encryptBlock8(word0, word1);
                this.uIntsToBlock8(word0[0], word1[0], output[0]);
                break;
            case 16:
                word0 = new int[1];
                word1 = new int[1];
                word2 = new int[1];
                word3 = new int[1];
                this.blockToUints16(input, word0, word1, word2, word3);
                this.encryptBlock16(word0, word1, word2, word3);
                this.uIntsToBlock16(word0[0], word1[0], word2[0], word3[0], output[0]);
        }

    }

    /**
     * Base answer for the numeric lookup: no defaults, both lengths 0.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(
            Class<? extends TElBuiltInSymmetricCrypto> cryptoClass, int algorithm, int[] keyLength,
            int[] blockLength) {
        keyLength[0] = 0;
        blockLength[0] = 0;
    }

    /**
     * Same empty answer for identifier bytes.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(
            Class<? extends TElBuiltInSymmetricCrypto> cryptoClass, byte[] algorithmId, int[] keyLength,
            int[] blockLength) {
        keyLength[0] = 0;
        blockLength[0] = 0;
    }

    /**
     * Leaves FMode and FPadding null and the sizes at zero, unlike the mode constructor.
     */
    public TElBuiltInSymmetricCrypto() {
    }

    // The create overloads dispatch by reflection to the matching
    // create__fpcvirtualclassmethod__ of the given class.
    public static TElBuiltInSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass,
            int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
        // The holder is bound to cryptoClass's static create__fpcvirtualclassmethod__ taking
        // (Class, int, mode), so a subclass's own static version is found by name; it is
        // deep-copied into the typed holder and invoked.
        CreateBySizeProcVar procVar = new CreateBySizeProcVar();
        FpcBaseProcVarType method = new CreateBySizeProcVar(
                cryptoClass, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, Integer.TYPE, TSBBuiltInSymmetricCryptoMode.class});
        method.fpcDeepCopy(procVar);
        return procVar.invoke(algorithm, mode);
    }

    public static TElBuiltInSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass,
            TSBBuiltInSymmetricCryptoMode mode) {
        // Same dispatch for the mode-only factory.
        CreateByModeProcVar procVar = new CreateByModeProcVar();
        FpcBaseProcVarType method = new CreateByModeProcVar(
                cryptoClass, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TSBBuiltInSymmetricCryptoMode.class});
        method.fpcDeepCopy(procVar);
        return procVar.invoke(mode);
    }

    public static TElBuiltInSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass,
            byte[] algorithmId, TSBBuiltInSymmetricCryptoMode mode) throws ClassNotFoundException {
        // Same dispatch for identifier bytes; Class.forName("[B") supplies the byte-array
        // parameter type and rethrow passes any checked exception through.
        try {
            CreateByKeyProcVar procVar = new CreateByKeyProcVar();
            FpcBaseProcVarType method = new CreateByKeyProcVar(
                    cryptoClass, "create__fpcvirtualclassmethod__",
                    new Class[]{Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class});
            method.fpcDeepCopy(procVar);
            return procVar.invoke(algorithmId, mode);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static TElBuiltInSymmetricCrypto create__fpcvirtualclassmethod__(
            Class<? extends TElBuiltInSymmetricCrypto> cryptoClass, int algorithm,
            TSBBuiltInSymmetricCryptoMode mode) {
        // Base factory by number: the constructor always throws 88081.
        return new TElBuiltInSymmetricCrypto(algorithm, mode);
    }

    public static TElBuiltInSymmetricCrypto create__fpcvirtualclassmethod__(
            Class<? extends TElBuiltInSymmetricCrypto> cryptoClass,
            TSBBuiltInSymmetricCryptoMode mode) {
        // Base factory by mode: builds a base instance through the mode constructor.
        return new TElBuiltInSymmetricCrypto(mode);
    }

    public static TElBuiltInSymmetricCrypto create__fpcvirtualclassmethod__(
            Class<? extends TElBuiltInSymmetricCrypto> cryptoClass, byte[] algorithmId,
            TSBBuiltInSymmetricCryptoMode mode) {
        // Base factory by identifier: the constructor always throws 88081.
        return new TElBuiltInSymmetricCrypto(algorithmId, mode);
    }

    /**
     * Called once from the static initializer; empty here.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Dispatches to cryptoClass's lengths method by name and copies the two outputs back through
     * fresh one-element arrays.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass,
            int algorithm, int[] keyLength, int[] blockLength) {
        try {
            DefaultLengthsProcVar procVar = new DefaultLengthsProcVar();
            FpcBaseProcVarType method = new DefaultLengthsProcVar(
                    cryptoClass, "getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__",
                    new Class[]{Class.class, Integer.TYPE, Class.forName("[I"), Class.forName("[I")});
            method.fpcDeepCopy(procVar);
            int[] keyLengthOut = new int[]{keyLength[0]};
            int[] blockLengthOut = new int[]{blockLength[0]};
            procVar.invoke(algorithm, keyLengthOut, blockLengthOut);
            keyLength[0] = keyLengthOut[0];
            blockLength[0] = blockLengthOut[0];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Identifier variant of the same dispatch.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass,
            byte[] algorithmId, int[] keyLength, int[] blockLength) throws ClassNotFoundException {
        DefaultLengthsKeyProcVar procVar = new DefaultLengthsKeyProcVar();
        FpcBaseProcVarType method = new DefaultLengthsKeyProcVar(
                cryptoClass, "getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__",
                new Class[]{Class.class, Class.forName("[B"), Class.forName("[I"), Class.forName("[I")});
        method.fpcDeepCopy(procVar);
        int[] keyLengthOut = new int[]{keyLength[0]};
        int[] blockLengthOut = new int[]{blockLength[0]};
        procVar.invoke(algorithmId, keyLengthOut, blockLengthOut);
        keyLength[0] = keyLengthOut[0];
        blockLength[0] = blockLengthOut[0];
    }

    /**
     * Dispatches the one-integer support check to cryptoClass by name; the base version answers
     * false.
     */
    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass,
            int algorithm) {
        AlgorithmSupportedProcVar procVar = new AlgorithmSupportedProcVar();
        FpcBaseProcVarType method = new AlgorithmSupportedProcVar(
                cryptoClass, "isAlgorithmSupported__fpcvirtualclassmethod__",
                new Class[]{Class.class, Integer.TYPE});
        method.fpcDeepCopy(procVar);
        return procVar.invoke(algorithm);
    }

    /**
     * Base for the built-in symmetric ciphers. This base supports no algorithm, is not a stream
     * cipher, and its block, key and stream routines do nothing, so a usable cipher comes only from a
     * subclass that overrides them.
     */
    // Virtual class methods are dispatched by name to the given class's override
    // through a method holder that is copied before it is invoked.
    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> c, int NewFBlockSize, int NewFKeySize)
    {
        boolean result;
        SupportCheckByIntPair holder;
        {
            holder = new SupportCheckByIntPair(c, "isAlgorithmSupported__fpcvirtualclassmethod__", new Class[]{ Class.class, Integer.TYPE, Integer.TYPE });
            {
                FpcBaseProcVarType source = holder;
                FpcBaseProcVarType target;
                target = new SupportCheckByIntPair();
                source.fpcDeepCopy(target);
                holder = (SupportCheckByIntPair)target;
            }
        }
        // The result is the named class's answer, false for this base.
        result = holder.invoke(NewFBlockSize, NewFKeySize);
        return result;
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> c, byte[] aFmode)
    {
        try
        {
            boolean result;
            SupportCheckByBytes holder;
            {
                // Class.forName may throw a checked exception, which rethrow passes on unchanged.
                holder = new SupportCheckByBytes(c, "isAlgorithmSupported__fpcvirtualclassmethod__", new Class[]{ Class.class, Class.forName("[B") });
                {
                    FpcBaseProcVarType source = holder;
                    FpcBaseProcVarType target;
                    target = new SupportCheckByBytes();
                    source.fpcDeepCopy(target);
                    holder = (SupportCheckByBytes)target;
                }
            }
            result = holder.invoke(aFmode);
            return result;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    /**
     * The base support checks answer false for every input.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> c, int NewFBlockSize)
    {
        boolean result;
        result = false;
        return result;
    }

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> c, int NewFBlockSize, int NewFKeySize)
    {
        boolean result;
        result = false;
        return result;
    }

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> c, byte[] aFmode)
    {
        boolean result;
        result = false;
        return result;
    }

    /**
     * Class-level stream check by name; the mode logic in this class tests the instance method
     * getIsStreamCipher instead.
     */
    protected static boolean streamCipher(Class<? extends TElBuiltInSymmetricCrypto> c)
    {
        boolean result;
        StreamCipherCheck holder;
        {
            holder = new StreamCipherCheck(c, "streamCipher__fpcvirtualclassmethod__", new Class[]{ Class.class });
            {
                FpcBaseProcVarType source = holder;
                FpcBaseProcVarType target;
                target = new StreamCipherCheck();
                source.fpcDeepCopy(target);
                holder = (StreamCipherCheck)target;
            }
        }
        result = holder.invoke();
        return result;
    }

    /**
     * Base answer: not a stream cipher.
     */
    protected static boolean streamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> c)
    {
        boolean result;
        result = false;
        return result;
    }

    /**
     * Callers pass the block's four little-endian words, each in a one-element array, and read the
     * result back from the same arrays.
     */
    protected void decryptBlock16(int[] inputBlock, int[] outputBlock, int[] expandedKey, int[] staticData)
    {
    }

    /**
     * Two-word form of the same contract for 8-byte blocks.
     */
    protected void decryptBlock8(int[] inputBlock, int[] outputBlock)
    {
    }

    /**
     * Callers pass input, input offset, output holder, output offset and length, like the block
     * routines.
     */
    protected void decryptStreamBlock(byte[] Fmode, int aFnonce, byte[][] aFtag, int aFpadding, int inputSize)
    {
    }

    /**
     * Same four-word in-place contract as decryptBlock16, used for every forward block encryption
     * including keystreams, MACs and H.
     */
    protected void encryptBlock16(int[] inputBlock, int[] outputBlock, int[] expandedKey, int[] staticData)
    {
    }

    /**
     * Two-word in-place contract for 8-byte blocks.
     */
    protected void encryptBlock8(int[] inputBlock, int[] outputBlock)
    {
    }

    /**
     * Called by encryptUpdate with the same arguments as the block routines.
     */
    protected void encryptStreamBlock(byte[] Fmode, int aFnonce, byte[][] aFtag, int aFpadding, int inputSize)
    {
    }

    /**
     * Called by initializeDecryption for ordinals 1 and 2 before the routine is selected.
     */
    protected void expandKeyForDecryption()
    {
    }

    /**
     * Called by initializeEncryption, and by initializeDecryption for every other mode, before any
     * block is encrypted.
     */
    protected void expandKeyForEncryption()
    {
    }

    public boolean getAssociatedData()
    {
        boolean result;
        result = FAssociatedData;
        return result;
    }

    public long getAssociatedDataSize()
    {
        long result;
        result = FAssociatedDataSize;
        return result;
    }

    /**
     * Zero for block ciphers until a key with an IV arrives.
     */
    public int getBlockSize()
    {
        int result;
        result = FBlockSize;
        return result;
    }

    public boolean getCTRLittleEndian()
    {
        boolean result;
        result = FCTRLittleEndian;
        return result;
    }

    /**
     * Returns the second argument unchanged and ignores the first.
     */
    public byte[] getContextProp(byte[] aFtagSize, byte[] ClassRef)
    {
        byte[] result;
        result = ClassRef;
        return result;
    }

    /**
     * Every stream-or-block decision in this class goes through this method; the base answers
     * false.
     */
    public boolean getIsStreamCipher()
    {
        boolean result;
        result = false;
        return result;
    }

    public TElCustomCryptoKey getKeyMaterial()
    {
        TElCustomCryptoKey result;
        result = FKeyMaterial;
        return result;
    }

    public int getKeySize()
    {
        int result;
        result = FKeySize;
        return result;
    }

    public TSBBuiltInSymmetricCryptoMode getMode()
    {
        TSBBuiltInSymmetricCryptoMode result;
        result = (TSBBuiltInSymmetricCryptoMode.cmDefault);
        result = FMode;
        return result;
    }

    public byte[] getNonce()
    {
        byte[] result;
        result = FNonce;
        return result;
    }

    /**
     * Returns a copy made with fpcDeepCopy rather than the field itself.
     */
    public TSBProgressEvent getOnProgress()
    {
        TSBProgressEvent result = new TSBProgressEvent();
        FOnProgress.fpcDeepCopy(result);
        return result;
    }

    public TSBBuiltInSymmetricCipherPadding getPadding()
    {
        TSBBuiltInSymmetricCipherPadding result;
        result = (TSBBuiltInSymmetricCipherPadding.cpNone);
        result = FPadding;
        return result;
    }

    public long getPayloadSize()
    {
        long result;
        result = FPayloadSize;
        return result;
    }

    public int getTagSize()
    {
        int result;
        result = FTagSize;
        return result;
    }

    /**
     * Must be set before the run starts: initializeCCM encodes it into B0 and the length prefix,
     * and the finalize methods compare it with the bytes fed.
     */
    public void setAssociatedDataSize(long Fiv)
    {
        FAssociatedDataSize = Fiv;
    }

    /**
     * Changes only how counter mode advances; setting it mid-run changes how the saved counter
     * moves on the next increment.
     */
    public void setCTRLittleEndian(boolean FpcInitializationFlag)
    {
        FCTRLittleEndian = FpcInitializationFlag;
    }

    public void setContextProp(byte[] Fdata, byte[] aFnonce)
    {
    }

    /**
     * Copies the given holder into the existing field object.
     */
    public void setOnProgress(TSBProgressEvent FpcInitializationFlag)
    {
        FpcInitializationFlag.fpcDeepCopy(FOnProgress);
    }

    /**
     * Read by the update and finalize methods, so a change mid-run alters how the final block is
     * handled.
     */
    public void setPadding(TSBBuiltInSymmetricCipherPadding FpcInitializationFlag)
    {
        FPadding = FpcInitializationFlag;
    }

    /**
     * Same timing rule as setAssociatedDataSize, for the payload length.
     */
    public void setPayloadSize(long Fiv)
    {
        FPayloadSize = Fiv;
    }

    /**
     * Read by initializeCCM for validation and the flags byte, and by the finalize methods to size
     * the tag.
     */
    public void setTagSize(int FpcInitializationFlag)
    {
        FTagSize = FpcInitializationFlag;
    }

    /**
     * The base supports no context properties.
     */
    public boolean supportsContextProp(byte[] aFtagSize)
    {
        boolean result;
        result = false;
        return result;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to the type parameter is unchecked, so any Throwable, checked or not, is thrown
        // as is; the method never returns, and its RuntimeException return type lets callers write
        // throw rethrow(...).
        throw (T) thrown;
    }

    /**
     * Holder for a one-integer boolean check; like the other holders it can be empty, bound to a
     * method by name, or built from a TMethod.
     */
    private static final class SupportCheckByInt extends FpcBaseProcVarType
    {
        public SupportCheckByInt()
        {
            super();
        }

        public SupportCheckByInt(Object aData, String aMethodName, Class<?>[] aParamTypes)
        {
            super(aData, aMethodName, aParamTypes);
        }

        public SupportCheckByInt(TMethod aMethod)
        {
            super(aMethod);
        }

        public final boolean invoke(int NewFBlockSize)
        {
            return (boolean)invokeObjectFunc(new Object[]{ NewFBlockSize });
        }
    }

    /**
     * Holder for a two-integer boolean check, used by the two-argument isAlgorithmSupported.
     */
    private static final class SupportCheckByIntPair extends FpcBaseProcVarType
    {
        public SupportCheckByIntPair()
        {
            super();
        }

        public SupportCheckByIntPair(Object aData, String aMethodName, Class<?>[] aParamTypes)
        {
            super(aData, aMethodName, aParamTypes);
        }

        public SupportCheckByIntPair(TMethod aMethod)
        {
            super(aMethod);
        }

        public final boolean invoke(int NewFBlockSize, int aFdata)
        {
            return (boolean)invokeObjectFunc(new Object[]{ NewFBlockSize, aFdata });
        }
    }

    /**
     * Holder for a boolean check on a byte array.
     */
    private static final class SupportCheckByBytes extends FpcBaseProcVarType
    {
        public SupportCheckByBytes()
        {
            super();
        }

        public SupportCheckByBytes(Object aData, String aMethodName, Class<?>[] aParamTypes)
        {
            super(aData, aMethodName, aParamTypes);
        }

        public SupportCheckByBytes(TMethod aMethod)
        {
            super(aMethod);
        }

        public final boolean invoke(byte[] aFmode)
        {
            return (boolean)invokeObjectFunc(new Object[]{ aFmode });
        }
    }

    /**
     * Holder for a boolean check with no arguments, used by streamCipher.
     */
    private static final class StreamCipherCheck extends FpcBaseProcVarType
    {
        public StreamCipherCheck()
        {
            super();
        }

        public StreamCipherCheck(Object aData, String aMethodName, Class<?>[] aParamTypes)
        {
            super(aData, aMethodName, aParamTypes);
        }

        public StreamCipherCheck(TMethod aMethod)
        {
            super(aMethod);
        }

        public final boolean invoke()
        {
            return (boolean)invokeObjectFunc(new Object[]{  });
        }
    }

    /**
     * Holder for a procedure taking an integer and two int arrays that receive results.
     */
    private static final class ProcByIntAndArrays extends FpcBaseProcVarType
    {
        public ProcByIntAndArrays()
        {
            super();
        }

        public ProcByIntAndArrays(Object aData, String aMethodName, Class<?>[] aParamTypes)
        {
            super(aData, aMethodName, aParamTypes);
        }

        public ProcByIntAndArrays(TMethod aMethod)
        {
            super(aMethod);
        }

        public final void invoke(int aFcontext, int[] NewFBlockSize, int[] aFdata)
        {
            invokeObjectFunc(new Object[]{ aFcontext, NewFBlockSize, aFdata });
        }
    }

    /**
     * Holder for a procedure taking a byte array and two int arrays that receive results.
     */
    private static final class ProcByBytesAndArrays extends FpcBaseProcVarType
    {
        public ProcByBytesAndArrays()
        {
            super();
        }

        public ProcByBytesAndArrays(Object aData, String aMethodName, Class<?>[] aParamTypes)
        {
            super(aData, aMethodName, aParamTypes);
        }

        public ProcByBytesAndArrays(TMethod aMethod)
        {
            super(aMethod);
        }

        public final void invoke(byte[] aFnonce, int[] aFdata, int[] aFcontext)
        {
            invokeObjectFunc(new Object[]{ aFnonce, aFdata, aFcontext });
        }
    }

    /**
     * Holder for a factory taking an integer and a mode and returning an instance of this class.
     */
    private static final class FactoryByInt extends FpcBaseProcVarType
    {
        public FactoryByInt()
        {
            super();
        }

        public FactoryByInt(Object aData, String aMethodName, Class<?>[] aParamTypes)
        {
            super(aData, aMethodName, aParamTypes);
        }

        public FactoryByInt(TMethod aMethod)
        {
            super(aMethod);
        }

        public final TElBuiltInSymmetricCrypto invoke(int aFcontext, TSBBuiltInSymmetricCryptoMode aFadditionalAuthenticatedData)
        {
            return (TElBuiltInSymmetricCrypto)invokeObjectFunc(new Object[]{ aFcontext, aFadditionalAuthenticatedData });
        }
    }

    /**
     * Factory holder taking a byte array and a mode.
     */
    private static final class FactoryByBytes extends FpcBaseProcVarType
    {
        public FactoryByBytes()
        {
            super();
        }

        public FactoryByBytes(Object aData, String aMethodName, Class<?>[] aParamTypes)
        {
            super(aData, aMethodName, aParamTypes);
        }

        public FactoryByBytes(TMethod aMethod)
        {
            super(aMethod);
        }

        public final TElBuiltInSymmetricCrypto invoke(byte[] aFhandle, TSBBuiltInSymmetricCryptoMode aFadditionalAuthenticatedData)
        {
            return (TElBuiltInSymmetricCrypto)invokeObjectFunc(new Object[]{ aFhandle, aFadditionalAuthenticatedData });
        }
    }

    /**
     * Factory holder taking only a mode.
     */
    private static final class FactoryByMode extends FpcBaseProcVarType
    {
        public FactoryByMode()
        {
            super();
        }

        public FactoryByMode(Object aData, String aMethodName, Class<?>[] aParamTypes)
        {
            super(aData, aMethodName, aParamTypes);
        }

        public FactoryByMode(TMethod aMethod)
        {
            super(aMethod);
        }

        public final TElBuiltInSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode aFadditionalAuthenticatedData)
        {
            return (TElBuiltInSymmetricCrypto)invokeObjectFunc(new Object[]{ aFadditionalAuthenticatedData });
        }
    }
}
