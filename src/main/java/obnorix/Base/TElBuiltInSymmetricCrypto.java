package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBuiltInSymmetricCrypto extends TObject {
  static int CHUNK_SIZE = 65536;

  protected TSBGCMContext FGCMCtx = new TSBGCMContext();
  protected int FBytesLeft;
  protected byte[] FNonce;
  protected TSBSymmetricCryptoProcessingFunction FInternalEncryptFunction = new TSBSymmetricCryptoProcessingFunction();
  protected TSBSymmetricCryptoProcessingFunction FInternalDecryptFunction = new TSBSymmetricCryptoProcessingFunction();
  protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
  protected TSBBuiltInSymmetricCipherPadding FPadding;
  protected byte[] FVector;
  protected TSBBuiltInSymmetricCryptoOperation FOperation;
  protected TSBBuiltInSymmetricCryptoMode FMode;
  protected int FBlockSize;
  protected boolean FAssociatedData;
  protected int FTagSize;
  protected TElCustomCryptoKey FKeyMaterial;
  protected byte[] FOID;
  protected int FKeySize;
  protected boolean FCTRLittleEndian;
  protected byte[] FGCMH;
  protected byte[] FAEADY;
  protected byte[] FAEADCtr0;
  protected long FPayloadSize;
  protected long FAEADPSize;
  protected long FAssociatedDataSize;
  protected long FAEADASize;
  protected byte[] FPadBytes;
  protected byte[] FTail;

  public TElBuiltInSymmetricCrypto(int Algorithm, TSBBuiltInSymmetricCryptoMode Mode) {
    // This constructor always throws, so no algorithm number is accepted at this level.
    throw new EElSymmetricCryptoError(88081, (String) ("Unsupported algorithm (%d)"), (Object) (Algorithm));
  }

  public TElBuiltInSymmetricCrypto(byte[] AlgorithmOID, TSBBuiltInSymmetricCryptoMode Mode) {
    // This constructor always throws, reporting the OID as text.
    throw new EElSymmetricCryptoError(88081, (String) ("Unsupported algorithm (%s)"), (Object) (SBStrUtils.oidToStr(AlgorithmOID)));
  }

  public TElBuiltInSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode) {
    // Stream ciphers ignore Mode and work with a block size of 1.
    if (TElBuiltInSymmetricCrypto.this.getIsStreamCipher()) {
      this.FMode = TSBBuiltInSymmetricCryptoMode.cmDefault;
      this.FBlockSize = 1;
    }
    else {
      // the default mode (ordinal 0) falls back to CBC for block ciphers
      this.FMode = (Mode.fpcOrdinal() == 0) ? TSBBuiltInSymmetricCryptoMode.cmCBC : Mode;
      // Block ciphers start with no block size. The first IV set through setKeyMaterial supplies
      // it.
      this.FBlockSize = 0;
    }
    this.FAssociatedData = false;
    // The tag size follows the block size as it is at construction time, which is 0 for block
    // ciphers.
    this.FTagSize = this.FBlockSize;
    this.FKeyMaterial = null;
    this.FOID = SBUtils.emptyArray();
    this.FKeySize = 0;
    this.FCTRLittleEndian = false;
    this.FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
    this.FPadding = TSBBuiltInSymmetricCipherPadding.cpNone;
  }

  @Override
  public void Destroy() {
    // Each buffer is passed to releaseArray through a one-element array, and the result is written
    // back to the field.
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
    // The key is only dereferenced here and is not released, since this object does not own it.
    this.FKeyMaterial = null;
    super.Destroy();
  }

  protected final boolean doProgress(long Position, long Total) {
    TSBBoolean Result = new TSBBoolean();
    TSBBoolean.assign(false).fpcDeepCopy(Result);
    // Without a handler, Result stays false and the method returns true.
    if (this.FOnProgress.method.code != null) {
      this.FOnProgress.invoke(this, Position, Total, Result);
    }
    // The handler's flag is inverted. If the handler sets it to true, this returns false.
    return TSBBoolean.not(Result);
  }

  public void setKeyMaterial(TElCustomCryptoKey Value) {
    // The key length is checked only after a previous key fixed FKeySize. A key with an empty
    // value leaves FKeySize unchanged.
    if (this.FKeySize > 0) {
      byte[] KeyValue = Value.getValue();
      if (((KeyValue != null) ? KeyValue.length : 0) != this.FKeySize) {
        throw new EElSymmetricCryptoError(88070, "Invalid key material");
      }
    }
    if (!TElBuiltInSymmetricCrypto.this.getIsStreamCipher()) {
      // FBlockSize is 0 for a block cipher until an IV has been accepted, so the first key skips
      // the length check. After that, every IV must be empty or exactly one block long.
      if (this.FBlockSize > 0) {
        byte[] KeyIV = Value.getIV();
        int IVLen = (KeyIV != null) ? KeyIV.length : 0;
        if (IVLen != this.FBlockSize && IVLen != 0) {
          throw new EElSymmetricCryptoError(88099, "Required IV not set in key material");
        }
      }
      byte[] KeyIV = Value.getIV();
      if (((KeyIV != null) ? KeyIV.length : 0) == 0) {
        // only the modes with ordinals 0, 1, 5 and 6 may go without an IV
        int ModeOrdinal = this.FMode.fpcOrdinal();
        // The comparisons are unsigned, so the condition is true only when the ordinal is outside
        // 0..1 and also outside 5..6. For ordinal 3, 3 >= 2 holds and 3 - 5 wraps to a large
        // unsigned value, so it throws.
        if (Integer.compareUnsigned(ModeOrdinal, 2) >= 0 && Integer.compareUnsigned(ModeOrdinal - 5, 2) >= 0) {
          throw new EElSymmetricCryptoError(88099, "Required IV not set in key material");
        }
      }
    }
    FKeyMaterial = Value;
    if (!TElBuiltInSymmetricCrypto.this.getIsStreamCipher()) {
      byte[] KeyIV = Value.getIV();
      if (((KeyIV != null) ? KeyIV.length : 0) > 0) {
        byte[] NewIV = Value.getIV();
        // The block size is taken from the IV length. A later key without an IV keeps the current
        // size.
        this.FBlockSize = (NewIV != null) ? NewIV.length : 0;
      }
    }
    byte[] KeyValue = Value.getValue();
    if (((KeyValue != null) ? KeyValue.length : 0) > 0) {
      byte[] NewValue = Value.getValue();
      this.FKeySize = (NewValue != null) ? NewValue.length : 0;
    }
  }

  public final void setAssociatedData(boolean value) {
    if ((this.FMode.fpcOrdinal() != 6 && this.FMode.fpcOrdinal() != 5)) {
      throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
    }
    // Associated data can only be switched off here. Turning it on from off throws, and setting it
    // to its current value does nothing.
    if ((this.FAssociatedData && !value)) {
      if (((this.FTail) != null ? ((this.FTail).length) : 0) > 0) {
        // During encryption (ordinal 1), the buffered associated-data tail is zero-padded to
        // exactly one block and pushed through the encrypt function.
        if (this.FOperation.fpcOrdinal() == 1) {
          int TmpOldSz = 0;
          TmpOldSz = ((this.FTail) != null ? ((this.FTail).length) : 0);
          this.FTail = (byte[]) (system.fpc_setlength_dynarr_generic((this.FTail), new byte[(int)(this.FBlockSize)], false, true));
          for (int i = TmpOldSz; i < (FTail.length); i++) {
            FTail[(int)(i)] = 0;
          }
          TSBSymmetricCryptoProcessingFunction TempTemp = (TSBSymmetricCryptoProcessingFunction)(FInternalEncryptFunction);
          byte[][] TempTempArr = new byte[1][];
          system.fpc_initialize_array_dynarr(TempTempArr, 0);
          TempTempArr[0] = FTail;
          TempTemp.invoke(this.FTail, 0, TempTempArr, 0, this.FBlockSize);
          FTail = new byte[0];
        }
        else if (this.FOperation.fpcOrdinal() == 2) {
          int TmpOldSz = 0;
          TmpOldSz = ((this.FTail) != null ? ((this.FTail).length) : 0);
          // round the tail up to a whole number of blocks
          int TmpNewSz = this.FBlockSize * ((TmpOldSz + this.FBlockSize - 1) / this.FBlockSize);
          this.FTail = (byte[]) (system.fpc_setlength_dynarr_generic((this.FTail), new byte[(int)(TmpNewSz)], false, true));
          for (int i = TmpOldSz; i < (FTail.length); i++) {
            FTail[(int)(i)] = 0;
          }
          TSBSymmetricCryptoProcessingFunction TempTemp = (TSBSymmetricCryptoProcessingFunction)(FInternalDecryptFunction);
          byte[][] TempTempArr = new byte[1][];
          system.fpc_initialize_array_dynarr(TempTempArr, 0);
          TempTempArr[0] = FTail;
          TempTemp.invoke(this.FTail, 0, TempTempArr, 0, TmpNewSz);
          // The tail is emptied once it has been flushed, so it is never processed twice.
          FTail = new byte[0];
        }
      }
      this.FAssociatedData = false;
    }
    else if ((!this.FAssociatedData && value)) {
      throw new EElBuiltInCryptoProviderError(88077, "Invalid property value");
    }
  }

  protected final int estimatedOutputSize(int InputSize, boolean forEncryption) {
    // Stream ciphers and modes 3 and 4 produce output of the same size as the input.
    if (!TElBuiltInSymmetricCrypto.this.getIsStreamCipher() && this.FMode.fpcOrdinal() != 3 && this.FMode.fpcOrdinal() != 4) {
      if (!forEncryption) {
        // Decryption output is estimated as the input size, since the padding is not yet known.
        // Unknown padding modes are still rejected.
        if (this.FPadding.fpcOrdinal() != 1 && this.FPadding.fpcOrdinal() != 2 && this.FPadding.fpcOrdinal() != 0) {
          throw new EElSymmetricCryptoError(88076, "Unrecognized padding mode");
        }
      }
      else {
        if (this.FPadding.fpcOrdinal() == 1 || this.FPadding.fpcOrdinal() == 2) {
          // The padded size always adds between 1 and FBlockSize bytes. With a 16-byte block, 20
          // becomes 32, and 32 becomes 48 because a full pad block is added.
          InputSize = InputSize + this.FBlockSize - InputSize % this.FBlockSize;
        }
        else if (this.FPadding.fpcOrdinal() == 0) {
          return InputSize;
        }
        else {
          throw new EElSymmetricCryptoError(88076, "Unrecognized padding mode");
        }
      }
    }
    return InputSize;
  }

  public final void setNonce(byte[] value) {
    // The nonce is cloned, so changes the caller makes to its array later do not reach this
    // object.
    this.FNonce = (byte[]) (SBBufferUtils.cloneArray(value));
  }

  // Builds the CCM B0 block, the encoded associated data length and the initial counter.
  protected void initializeCCM() {
    int i;
    byte[] B0 = new byte[0];
    try {
      // CCM is defined only for 16-byte blocks.
      if (this.FBlockSize != 16) {
        throw new EElBuiltInCryptoProviderError(88076, 
          "Invalid cipher mode of operation"
        );
      }
      int NonceLen = (this.FNonce != null) ? this.FNonce.length : 0;
      // CCM accepts nonces of 7 to 13 bytes only, because q = 15 - NonceLen must stay between 2
      // and 8.
      if ((NonceLen < 7) || (NonceLen > 13)) {
        throw new EElBuiltInCryptoProviderError(88070, 
          "Invalid key material"
        );
      }
      if (!system.fpc_bitset_from_string("\u0aaa\u8000").contains(FTagSize)) {
        throw new EElBuiltInCryptoProviderError(88077, 
          "Invalid property value"
        );
      }
      // CCM keeps the payload length in the last q = 15 - NonceLen bytes of B0, so the payload
      // size must fit in 8q bits. With a 13-byte nonce, q = 2, so the payload can be at most 65535
      // bytes; with a 7-byte nonce, q = 8.
      if ((15 - NonceLen) << 3 < SBCryptoProvBuiltInSym.bitCount(TElBuiltInSymmetricCrypto.this.FPayloadSize)) {
        throw new EElBuiltInCryptoProviderError(88100, 
          "Invalid input block size"
        );
      }
      B0 = (byte[])(system.fpc_setlength_dynarr_generic(B0, new byte[(int)(16)], false, true));
      // This is the CCM flags byte. (TagSize - 2) << 2 places (t-2)/2 in bits 3..5, because the
      // tag size is even, and the low bits hold q - 1 = 14 - NonceLen. With a 16-byte tag and a
      // 12-byte nonce this gives (14 << 2) | 2 = 0x3A.
      B0[(int)(0)] = (byte)(((TElBuiltInSymmetricCrypto.this.FTagSize - 2) << 2 | (14 - NonceLen)) & 0xff);
      for (i = 0; i <= NonceLen - 1; i++) {
        B0[(int)(1 + i)] = (byte)(0xff & ((TElBuiltInSymmetricCrypto.this.FNonce[(int)(i)])));
      }
      // The payload length is written big-endian into bytes NonceLen+1..15. Byte 15 gets the
      // lowest 8 bits.
      for (i = NonceLen + 1; i <= 15; i++) {
        B0[(int)(i)] = (byte)((int)(TElBuiltInSymmetricCrypto.this.FPayloadSize >>> ((15 - i) << 3)) & 0xff);
      }
      if (TElBuiltInSymmetricCrypto.this.FAssociatedDataSize <= 0) {
        TElBuiltInSymmetricCrypto.this.FAssociatedData = false;
      }
      else {
        // Bit 0x40 marks that associated data follows B0. It is set only when the associated data
        // size is positive.
        B0[(int)(0)] = (byte)(((B0[(int)(0)] & 0xff) | 0x40) & 0xff);
        TElBuiltInSymmetricCrypto.this.FAssociatedData = true;
        // Lengths below 65280 (0xFF00) are encoded in 2 bytes. Up to 2^32-1, the marker 0xFF 0xFE
        // comes first, followed by 4 bytes. Anything larger uses 0xFF 0xFF followed by 8 bytes.
        // The encoded length stays in FTail, so the associated data that comes next is MACed right
        // after it.
        if (TElBuiltInSymmetricCrypto.this.FAssociatedDataSize < 65280) {
          TElBuiltInSymmetricCrypto.this.FTail = (byte[])(system.fpc_setlength_dynarr_generic(TElBuiltInSymmetricCrypto.this.FTail, new byte[(int)(2)], false, true));
          SBBufferUtils.writeWordToByteArrayBE(
              (short)(0xffff & ((int)(TElBuiltInSymmetricCrypto.this.FAssociatedDataSize))), TElBuiltInSymmetricCrypto.this.FTail, (int)(0)
          );
        }
        else if (TElBuiltInSymmetricCrypto.this.FAssociatedDataSize <= 4294967295L) {
          TElBuiltInSymmetricCrypto.this.FTail = (byte[])(system.fpc_setlength_dynarr_generic(TElBuiltInSymmetricCrypto.this.FTail, new byte[(int)(6)], false, true));
          TElBuiltInSymmetricCrypto.this.FTail[(int)(0)] = (byte)(0xff);
          TElBuiltInSymmetricCrypto.this.FTail[(int)(1)] = (byte)(0xfe);
          SBBufferUtils.writeDWordToByteArrayBE(
              (int)(TElBuiltInSymmetricCrypto.this.FAssociatedDataSize), TElBuiltInSymmetricCrypto.this.FTail, (int)(2)
          );
        }
        else {
          TElBuiltInSymmetricCrypto.this.FTail = (byte[])(system.fpc_setlength_dynarr_generic(TElBuiltInSymmetricCrypto.this.FTail, new byte[(int)(10)], false, true));
          TElBuiltInSymmetricCrypto.this.FTail[(int)(0)] = (byte)(0xff);
          TElBuiltInSymmetricCrypto.this.FTail[(int)(1)] = (byte)(0xff);
          SBBufferUtils.writeInt64ToByteArrayBE(
              TElBuiltInSymmetricCrypto.this.FAssociatedDataSize, TElBuiltInSymmetricCrypto.this.FTail, (int)(2)
          );
        }
      }
      int Tmp2 = 16;
      TElBuiltInSymmetricCrypto.this.FAEADY = (byte[])(system.fpc_setlength_dynarr_generic(TElBuiltInSymmetricCrypto.this.FAEADY, new byte[(int)(Tmp2)], false, true));
      byte[][] TempTempArr = new byte[1][];
      system.fpc_initialize_array_dynarr(TempTempArr, 0);
      TempTempArr[0] = FAEADY;
      // The CBC-MAC state Y starts as the encryption of B0.
      encryptBlockArr(B0, TempTempArr);
      FAEADY = TempTempArr[0];
      int Tmp1 = 16;
      TElBuiltInSymmetricCrypto.this.FAEADCtr0 = (byte[])(system.fpc_setlength_dynarr_generic(TElBuiltInSymmetricCrypto.this.FAEADCtr0, new byte[(int)(Tmp1)], false, true));
      // The counter flags byte keeps only the q - 1 bits of B0, dropping the tag-size and Adata
      // bits.
      TElBuiltInSymmetricCrypto.this.FAEADCtr0[0] = (byte)((byte)(7 & ((B0[(int)(0)]))) & 0xff);
      for (i = 0; i <= NonceLen - 1; i++) {
        FAEADCtr0[(int)(1 + i)] = (byte)(0xff & ((TElBuiltInSymmetricCrypto.this.FNonce[(int)(i)])));
      }
      // FAEADCtr0 holds counter block zero, with its counter field zeroed. The working vector for
      // the payload is derived from it by ccmInc24.
      for (i = NonceLen + 1; i <= 15; i++) {
        FAEADCtr0[(int)(i)] = 0;
      }
      TElBuiltInSymmetricCrypto.this.FVector = (byte[])(system.fpc_setlength_dynarr_generic(TElBuiltInSymmetricCrypto.this.FVector, new byte[(int)(16)], false, true));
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
      byte[][] TempB0 = new byte[1][];
      system.fpc_initialize_array_dynarr(TempB0, 0);
      TempB0[0] = B0;
      SBUtils.releaseArray(TempB0);
    }
  }

  // Precomputes the 4-bit multiplication table for the GHASH key H.
  protected final void ghashInit() {
    // Nibble 0 maps to zero, so the lookup contributes nothing.
    FGCMCtx.HTable[(int)(0)] = (long)(0);
    FGCMCtx.HTable[(int)(1)] = (long)(0);
    long TmpH0 = (long)(TElBuiltInSymmetricCrypto.this.FGCMCtx.H0);
    long TmpH1 = (long)(TElBuiltInSymmetricCrypto.this.FGCMCtx.H1);
    // Entry pair 2n, 2n+1 holds the high and low halves for nibble n. Nibble 8 (index 16) is H
    // itself, and nibbles 4, 2 and 1 (indices 8, 4, 2) are H shifted once, twice and three times.
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(16)] = TmpH0;
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(17)] = TmpH1;
    // Each step multiplies by x in GCM's bit-reflected order. It shifts the 128-bit value right by
    // one bit, and if a 1 bit falls off the end, it folds it back with the reduction constant 0xE1
    // << 56.
    long TmpH = (long)((TmpH1 >>> 1 | TmpH0 << 63));
    TmpH0 >>>= 1;
    if (((TmpH1 & 1) != 0)) {
      TmpH0 ^= 0xe100000000000000L;
    }
    TmpH1 = (long)(TmpH);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(8)] = (long)(TmpH0);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(9)] = (long)(TmpH1);
    TmpH = (long)((TmpH1 >>> 1 | TmpH0 << 63));
    TmpH0 >>>= 1;
    if (((TmpH1 & 1) != 0)) {
      TmpH0 ^= 0xe100000000000000L;
    }
    TmpH1 = (long)(TmpH);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(4)] = (long)(TmpH0);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(5)] = (long)(TmpH1);
    TmpH = (long)((TmpH1 >>> 1 | TmpH0 << 63));
    TmpH0 >>>= 1;
    if (((TmpH1 & 1) != 0)) {
      TmpH0 ^= 0xe100000000000000L;
    }
    TmpH1 = (long)(TmpH);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(2)] = (long)(TmpH0);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(3)] = (long)(TmpH1);
    // Multiplication is linear over XOR, so each remaining nibble is the XOR of its single-bit
    // entries. For example, nibble 3 = nibble 1 ^ nibble 2, and nibble 15 = nibble 8 ^ nibble 7.
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(6)] = (long)(TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(2)] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(4)]);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(7)] = (long)(TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(3)] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(5)]);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(10)] = (long)(TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(8)] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(2)]);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(11)] = (long)(TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(9)] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(3)]);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(12)] = (long)(TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(8)] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(4)]);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(13)] = (long)(TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(9)] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(5)]);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(14)] = (long)(TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(8)] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(6)]);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(15)] = (long)(TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(9)] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(7)]);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(18)] = (long)(TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(16)] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(2)]);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(19)] = (long)(TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(17)] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(3)]);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(20)] = (long)(TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(16)] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(4)]);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(21)] = (long)(TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(17)] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(5)]);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(22)] = (long)(TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(16)] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(6)]);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(23)] = (long)(TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(17)] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(7)]);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(24)] = (long)(TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(16)] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(8)]);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(25)] = (long)(TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(17)] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(9)]);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(26)] = (long)(TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(16)] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(10)]);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(27)] = (long)(TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(17)] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(11)]);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(28)] = (long)(TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(16)] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(12)]);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(29)] = (long)(TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(17)] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(13)]);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(30)] = (long)(TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(16)] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(14)]);
    TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(31)] = (long)(TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(17)] ^ TElBuiltInSymmetricCrypto.this.FGCMCtx.HTable[(int)(15)]);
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
    // ldata is the current Y written big-endian, so it can be XORed byte by byte with Block. Block
    // must have at least 16 bytes.
    byte[] ldata = (byte[])(system.fpc_setlength_dynarr_generic(new byte[0], new byte[(int)(16)], false, true));
    SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Y0, ldata, (int)(0));
    SBBufferUtils.writeInt64ToByteArrayBE(FGCMCtx.Y1, ldata, (int)(8));
    // Bytes are processed from 15 down to 0. In each byte the low nibble is multiplied first and
    // then the high nibble, and every 4-bit shift of Z is reduced through GCM_REM_BITS.
    Xored = (Block[(int)(15)] & 0xff) ^ (ldata[(int)(15)] & 0xff);
    x = ((Xored & 0xff) >>> 4) << 1;
    y = (Xored & 0xF) << 1;
    Z0 = FGCMCtx.HTable[(int)(y)];
    Z1 = FGCMCtx.HTable[(int)(1 + y)];
    i = 15;
    while (true) {
      rem = (int)(Z1 & 0xF);
      TmpY0 = Z0 >>> 4 ^ SBCryptoProvBuiltInSym.GCM_REM_BITS[(int)(rem)] ^ FGCMCtx.HTable[(int)(x)];
      TmpY1 = (Z1 >>> 4 | Z0 << 60) ^ FGCMCtx.HTable[(int)(1 + x)];
      // The loop stops after byte 0's high nibble has been folded in. TmpY0 and TmpY1 then hold
      // the new Y.
      if (--i < 0) {
        break;
      }
      Xored = (Block[(int)(i)] & 0xff) ^ (ldata[(int)(i)] & 0xff);
      y = (Xored & 0xF) << 1;
      Z0 = TmpY0 >>> 4 ^ SBCryptoProvBuiltInSym.GCM_REM_BITS[(int)(TmpY1 & 0xF)] ^ FGCMCtx.HTable[(int)(y)];
      Z1 = (TmpY1 >>> 4 | TmpY0 << 60) ^ FGCMCtx.HTable[(int)(1 + y)];
      x = ((Xored & 0xff) >>> 4) << 1;
    }
    FGCMCtx.Y0 = (long)(TmpY0);
    FGCMCtx.Y1 = (long)(TmpY1);
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
