package obnorix.Base;
import org.freepascal.rtl.system;

public final class SBRSA {

  public static final boolean encryptOAEP(byte[] message, int messageOffset, int messageLength, byte[] modulus, int modulusOffset, int modulusLength, byte[] exponent, int exponentOffset, int exponentLength, byte[] label, int labelOffset, int labelLength, int hashAlgorithm, byte[] output, int outputOffset, int[] outputLength) {
    boolean result = false;
    byte[] lHash;
    TElHashFunction Hash;
    Object[] HashRef;
    int DigestBits;
    int HLen;
    int PSLen;
    byte[] PS;
    byte[] DB;
    byte[] Seed;
    byte[] dbMask;
    byte[] EM;
    byte[] seedMask;
    PS = new byte[0];
    EM = new byte[0];
    DigestBits = SBUtils.getDigestSizeBits(hashAlgorithm);
    if (DigestBits == -1) {
      return result;
    }
    HLen = DigestBits >>> 3;
    // Leading zero bytes do not count toward the modulus size used for padding.
    while ((modulusLength > 0) && ((modulus[modulusOffset] & 0xff) == 0)) {
      ++modulusOffset;
      --modulusLength;
    }
    // OAEP room for the message: k - 2*hLen - 2 bytes; for example, with a 256-byte modulus and
    // SHA-256 it is 190.
    if ((modulusLength - 2 * HLen - 2) < messageLength) {
      return result;
    }
    // A short output buffer receives the required size, and the call returns false.
    if (outputLength[0] < modulusLength) {
      outputLength[0] = modulusLength;
      return result;
    }
    Hash = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider) null);
    Hash.update(label, labelOffset, labelLength);
    lHash = Hash.finish();
    HashRef = new Object[]{Hash};
    SBUtils.freeAndNil(HashRef);
    Hash = (TElHashFunction) HashRef[0];
    // Zero or more zero bytes that pad DB to k - hLen - 1 bytes.
    PSLen = modulusLength - messageLength - 2 * HLen - 2;
    PS = (byte[]) system.fpc_setlength_dynarr_generic(PS, new byte[PSLen], false, true);
    SBBufferUtils.zeroBytes(PS, 0, PSLen);
    // DB = lHash || PS || 0x01 || message
    DB = SBBufferUtils.newByteArray(messageLength + HLen + PSLen + 1);
    SBBufferUtils.sbMove(lHash, 0, DB, 0, HLen);
    SBBufferUtils.sbMove(PS, 0, DB, HLen, PSLen);
    DB[HLen + PSLen] = 1;
    SBBufferUtils.sbMove(message, messageOffset, DB, HLen + PSLen + 1, messageLength);
    Seed = SBBufferUtils.newByteArray(HLen);
    // a new seed is drawn while the masked seed starts with a zero byte
    do {
      SBRandom.sbRndGenerate(Seed, 0, HLen);
      // The mask covers the whole of DB, which is k - hLen - 1 bytes.
      seedMask = mgf1(Seed, 0, HLen, modulusLength - HLen - 1, hashAlgorithm);
      for (int i = 0, stop = (DB != null ? DB.length : 0) - 1; i <= stop; i++) {
        DB[i] = (byte) ((DB[i] & 0xff ^ seedMask[i] & 0xff) & 0xff);
      }
      dbMask = mgf1(DB, 0, DB != null ? DB.length : 0, HLen, hashAlgorithm);
      for (int i = 0, stop = (Seed != null ? Seed.length : 0) - 1; i <= stop; i++) {
        Seed[i] = (byte) ((Seed[i] & 0xff ^ dbMask[i] & 0xff) & 0xff);
      }
      // A zero first byte in the masked seed makes the encoding start with two zero bytes, so
      // another attempt is made.
      if ((Seed[0] & 0xff) == 0) {
        // undo the DB masking before the next attempt
        for (int i = 0, stop = (DB != null ? DB.length : 0) - 1; i <= stop; i++) {
          DB[i] = (byte) ((DB[i] & 0xff ^ seedMask[i] & 0xff) & 0xff);
        }
      }
    } while ((Seed[0] & 0xff) == 0);
    EM = (byte[]) system.fpc_setlength_dynarr_generic(EM, new byte[modulusLength], false, true);
    // The leading zero keeps EM numerically below the modulus.
    EM[0] = 0;
    SBBufferUtils.sbMove(Seed, 0, EM, 1, HLen);
    SBBufferUtils.sbMove(DB, 0, EM, 1 + HLen, DB != null ? DB.length : 0);
    result = performExponentiation(modulus, modulusOffset, modulusLength, exponent, exponentOffset, exponentLength, EM, 0, EM != null ? EM.length : 0, output, outputOffset, outputLength, null);
    return result;
  }

  public static final boolean decryptOAEP(byte[] message, int messageOffset, int messageLength, byte[] modulus, int modulusOffset, int modulusLength, byte[] exponent, int exponentOffset, int exponentLength, byte[] label, int labelOffset, int labelLength, int hashAlgorithm, byte[] output, int outputOffset, int[] outputLength, TElRSAAntiTimingParams apParams) {
    boolean result = false;
    byte[] lHash;
    TElHashFunction Hash;
    Object[] HashRef;
    int DigestBits;
    int HLen;
    byte[] EM;
    int[] EMLen;
    int StartPos;
    byte[] Seed;
    byte[] DB;
    byte[] dbMask;
    int Bad;
    int Diff;
    int Found;
    int TailPrefix;
    DigestBits = SBUtils.getDigestSizeBits(hashAlgorithm);
    if (DigestBits == -1) {
      return result;
    }
    HLen = DigestBits >>> 3;
    // A buffer too short for the largest possible message receives the required size, and the call
    // returns false.
    if ((modulusLength - 2 * HLen - 2) > outputLength[0]) {
      outputLength[0] = modulusLength - 2 * HLen - 2;
      return result;
    }
    while ((modulusLength > 0) && ((modulus[modulusOffset] & 0xff) == 0)) {
      ++modulusOffset;
      --modulusLength;
    }
    while ((messageLength > 0) && ((message[messageOffset] & 0xff) == 0)) {
      ++messageOffset;
      --messageLength;
    }
    if (modulusLength < messageLength) {
      return result;
    }
    if ((2 * HLen + 2) > modulusLength) {
      return result;
    }
    EMLen = new int[1];
    // Rounds up to a multiple of 4 bytes; for example, a 257-byte modulus gives 260.
    EMLen[0] = (((modulusLength - 1) >>> 2) + 1) << 2;
    EM = SBBufferUtils.newByteArray(EMLen[0]);
    performExponentiation(modulus, modulusOffset, modulusLength, exponent, exponentOffset, exponentLength, message, messageOffset, messageLength, EM, 0, EMLen, apParams);
    // A leading zero byte is skipped when present; otherwise decoding starts at byte 0 and the
    // length check below rejects the result.
    if (EMLen[0] <= 0 || (EM[0] & 0xff) != 0) {
      StartPos = 0;
    } else {
      EMLen[0]--;
      StartPos = 1;
    }
    // With the leading zero dropped, the encoded message must fit in modulusLength - 1 bytes.
    Bad = (EMLen[0] > modulusLength - 1) ? 1 : 0;
    Hash = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider) null);
    Hash.update(label, labelOffset, labelLength);
    lHash = Hash.finish();
    HashRef = new Object[]{Hash};
    SBUtils.freeAndNil(HashRef);
    Hash = (TElHashFunction) HashRef[0];
    Seed = SBBufferUtils.newByteArray(HLen);
    SBBufferUtils.sbMove(EM, StartPos, Seed, 0, HLen);
    DB = SBBufferUtils.newByteArray(modulusLength - HLen - 1);
    SBBufferUtils.sbMove(EM, StartPos + HLen, DB, 0, DB != null ? DB.length : 0);
    // Unmasking runs in reverse order: the seed is recovered from maskedDB first, then DB from the
    // seed.
    dbMask = mgf1(DB, 0, DB != null ? DB.length : 0, HLen, hashAlgorithm);
    for (int i = 0, stop = HLen - 1; i <= stop; i++) {
      Seed[i] = (byte) ((Seed[i] & 0xff ^ dbMask[i] & 0xff) & 0xff);
    }
    dbMask = mgf1(Seed, 0, HLen, DB != null ? DB.length : 0, hashAlgorithm);
    for (int i = 0, stop = (DB != null ? DB.length : 0) - 1; i <= stop; i++) {
      DB[i] = (byte) ((DB[i] & 0xff ^ dbMask[i] & 0xff) & 0xff);
    }
    Diff = 0;
    for (int i = 0, stop = HLen - 1; i <= stop; i++) {
      Diff |= (DB[i] ^ lHash[i]) & 0xff;
    }
    // Turns any nonzero Diff into 1 without a branch; Diff stays within 0..255, so -Diff is
    // negative exactly when Diff is nonzero.
    Bad |= (-Diff) >>> 31;
    Found = 0;
    TailPrefix = 0;
    for (int i = HLen, stop = (DB != null ? DB.length : 0) - 1; i <= stop; i++) {
      int b = DB[i] & 0xff;
      // isZero is 1 exactly when b is 0, since only b - 1 goes negative; computed without
      // branching so timing does not depend on the padding.
      int isZero = (b - 1) >>> 31;
      // isOne is 1 exactly when b is 1, by the same trick applied to b ^ 1.
      int isOne = ((b ^ 1) - 1) >>> 31;
      int looking = 1 - Found;
      // Records the index of the first 0x01 byte only; once Found is set, looking is 0 and the
      // mask clears the term.
      TailPrefix |= -(looking & isOne) & i;
      // Any byte other than 0 or 1 before the separator marks the padding bad.
      Bad |= looking & (1 - isZero) & (1 - isOne);
      Found |= 1 - isZero;
    }
    // A DB holding only zeros after lHash has no separator and is rejected.
    Bad |= 1 - Found;
    // Every check above is folded into Bad so that a single branch decides, and a failure reveals
    // no reason.
    if (Bad != 0) {
      return result;
    }
    // The message follows the 0x01 separator; for example, a DB of 100 bytes with the separator at
    // index 40 yields 59 bytes.
    outputLength[0] = (DB != null ? DB.length : 0) - TailPrefix - 1;
    SBBufferUtils.sbMove(DB, TailPrefix + 1, output, outputOffset, outputLength[0]);
    result = true;
    return result;
  }

  public static final boolean decryptOAEP(byte[] message, int messageOffset, int messageLength, byte[] privateKey, int privateKeyOffset, int privateKeyLength, byte[] label, int labelOffset, int labelLength, int hashAlgorithm, byte[][] output, int outputOffset, int[] outputLength, TElRSAAntiTimingParams apParams) {
    boolean result = false;
    byte[] lHash;
    TElHashFunction Hash;
    Object[] HashRef;
    int DigestBits;
    int HLen;
    byte[] EM;
    int[] EMLen;
    int StartPos;
    byte[] Seed;
    byte[] DB;
    byte[] dbMask;
    int Bad;
    int Diff;
    int Found;
    int TailPrefix;
    byte[] ModulusBuf;
    int ModulusLen;
    byte[] ExponentBuf;
    int ExponentLen;
    byte[] PrivateKeyBuf;
    int PrivateKeyLen;
    int ModulusStart;
    byte[] KeyCopy;
    ModulusBuf = new byte[0];
    ExponentBuf = new byte[0];
    PrivateKeyBuf = new byte[0];
    DigestBits = SBUtils.getDigestSizeBits(hashAlgorithm);
    if (DigestBits == -1) {
      return result;
    }
    HLen = DigestBits >>> 3;
    // first pass only reports the component lengths
    KeyCopy = SBBufferUtils.cloneArray(privateKey, privateKeyOffset, privateKeyLength);
    {
      byte[][] temp = new byte[1][];
      system.fpc_initialize_array_dynarr(temp, 0);
      temp[0] = ModulusBuf;
      int[] temp2 = new int[]{0};
      byte[][] temp3 = new byte[1][];
      system.fpc_initialize_array_dynarr(temp3, 0);
      temp3[0] = ExponentBuf;
      int[] temp4 = new int[]{0};
      byte[][] temp5 = new byte[1][];
      system.fpc_initialize_array_dynarr(temp5, 0);
      temp5[0] = PrivateKeyBuf;
      int[] temp6 = new int[]{0};
      decodePrivateKey(KeyCopy, temp, temp2, temp3, temp4, temp5, temp6);
      ModulusBuf = temp[0];
      ModulusLen = temp2[0];
      ExponentBuf = temp3[0];
      ExponentLen = temp4[0];
      PrivateKeyBuf = temp5[0];
      PrivateKeyLen = temp6[0];
    }
    // Any missing key component fails decryption.
    if (ModulusLen <= 0 || ExponentLen <= 0 || PrivateKeyLen <= 0) {
      return result;
    }
    if ((ModulusLen - 2 * HLen - 2) > outputLength[0]) {
      outputLength[0] = ModulusLen - 2 * HLen - 2;
      return result;
    }
    ModulusBuf = (byte[]) system.fpc_setlength_dynarr_generic(ModulusBuf, new byte[ModulusLen], false, true);
    ExponentBuf = (byte[]) system.fpc_setlength_dynarr_generic(ExponentBuf, new byte[ExponentLen], false, true);
    PrivateKeyBuf = (byte[]) system.fpc_setlength_dynarr_generic(PrivateKeyBuf, new byte[PrivateKeyLen], false, true);
    KeyCopy = SBBufferUtils.cloneArray(privateKey, privateKeyOffset, privateKeyLength);
    {
      byte[][] temp7 = new byte[1][];
      system.fpc_initialize_array_dynarr(temp7, 0);
      temp7[0] = ModulusBuf;
      int[] temp8 = new int[]{ModulusLen};
      byte[][] temp9 = new byte[1][];
      system.fpc_initialize_array_dynarr(temp9, 0);
      temp9[0] = ExponentBuf;
      int[] temp10 = new int[]{ExponentLen};
      byte[][] temp11 = new byte[1][];
      system.fpc_initialize_array_dynarr(temp11, 0);
      temp11[0] = PrivateKeyBuf;
      int[] temp12 = new int[]{PrivateKeyLen};
      decodePrivateKey(KeyCopy, temp7, temp8, temp9, temp10, temp11, temp12);
      ModulusBuf = temp7[0];
      ModulusLen = temp8[0];
      ExponentBuf = temp9[0];
      ExponentLen = temp10[0];
      PrivateKeyBuf = temp11[0];
      PrivateKeyLen = temp12[0];
    }
    ModulusStart = 0;
    while ((ModulusLen > 0) && ((ModulusBuf[ModulusStart] & 0xff) == 0)) {
      ++ModulusStart;
      --ModulusLen;
    }
    if ((2 * HLen + 2) > ModulusLen) {
      return result;
    }
    EMLen = new int[1];
    // Same rounding as the modulus-based variant, plus one spare byte.
    EMLen[0] = ((((ModulusLen - 1) >>> 2) + 1) << 2) + 1;
    EM = SBBufferUtils.newByteArray(EMLen[0]);
    // The whole private key blob is passed, so exponentiation takes its parameters from the key.
    performExponentiation(privateKey, privateKeyOffset, privateKeyLength, message, messageOffset, messageLength, EM, 0, EMLen, apParams);
    if (EMLen[0] <= 0 || (EM[0] & 0xff) != 0) {
      StartPos = 0;
    } else {
      EMLen[0]--;
      StartPos = 1;
    }
    Bad = (EMLen[0] > ModulusLen - 1) ? 1 : 0;
    Hash = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider) null);
    Hash.update(label, labelOffset, labelLength);
    lHash = Hash.finish();
    HashRef = new Object[]{Hash};
    SBUtils.freeAndNil(HashRef);
    Hash = (TElHashFunction) HashRef[0];
    Seed = SBBufferUtils.newByteArray(HLen);
    SBBufferUtils.sbMove(EM, StartPos, Seed, 0, HLen);
    DB = SBBufferUtils.newByteArray(ModulusLen - HLen - 1);
    SBBufferUtils.sbMove(EM, StartPos + HLen, DB, 0, DB != null ? DB.length : 0);
    dbMask = mgf1(DB, 0, DB != null ? DB.length : 0, HLen, hashAlgorithm);
    for (int i = 0, stop = HLen - 1; i <= stop; i++) {
      Seed[i] = (byte) ((Seed[i] & 0xff ^ dbMask[i] & 0xff) & 0xff);
    }
    dbMask = mgf1(Seed, 0, HLen, DB != null ? DB.length : 0, hashAlgorithm);
    for (int i = 0, stop = (DB != null ? DB.length : 0) - 1; i <= stop; i++) {
      DB[i] = (byte) ((DB[i] & 0xff ^ dbMask[i] & 0xff) & 0xff);
    }
    Diff = 0;
    for (int i = 0, stop = HLen - 1; i <= stop; i++) {
      Diff |= (DB[i] ^ lHash[i]) & 0xff;
    }
    Bad |= (-Diff) >>> 31;
    Found = 0;
    TailPrefix = 0;
    for (int i = HLen, stop = (DB != null ? DB.length : 0) - 1; i <= stop; i++) {
      int b = DB[i] & 0xff;
      int isZero = (b - 1) >>> 31;
      int isOne = ((b ^ 1) - 1) >>> 31;
      int looking = 1 - Found;
      TailPrefix |= -(looking & isOne) & i;
      Bad |= looking & (1 - isZero) & (1 - isOne);
      Found |= 1 - isZero;
    }
    Bad |= 1 - Found;
    if (Bad != 0) {
      return result;
    }
    outputLength[0] = (DB != null ? DB.length : 0) - TailPrefix - 1;
    SBBufferUtils.sbMove(DB, TailPrefix + 1, output[0], outputOffset, outputLength[0]);
    result = true;
    return result;
  }

  static final boolean signRSASP1(byte[] Src, int Src_size, byte[] Modulus, int Modulus_size, byte[] DMP, int DMP_size, byte[] PrivateKey, int PrivateKey_size, byte[][] PResult, int PResult_offset, int[] ResultLen, TElRSAAntiTimingParams IntAntiTimingParams) {
    boolean Result = false;
    TLInt[] Ref;
    TLInt N;
    int NLen;
    TLInt M;
    TLInt D;
    TLInt Blind;
    TLInt Unblind;
    TLInt blindedSignature;
    TLInt T;
    TSBMathProgressFunc AFunc;
    byte[] Buf;
    byte[][] BufRef;
    int[] BufLen;
    Ref = new TLInt[1];
    SBMath.lCreate(Ref);
    SBMath.pointerToLInt(Ref, Modulus, Modulus_size);
    N = Ref[0];
    // Signature length is the byte length of the modulus, with leading zeros ignored.
    NLen = (SBMath.lBitCount(N) + 7) >>> 3;
    // A short result buffer receives NLen, and the call returns false.
    if (ResultLen[0] >= NLen) {
      Ref = new TLInt[1];
      SBMath.lCreate(Ref);
      D = Ref[0];
      Ref = new TLInt[1];
      SBMath.lCreate(Ref);
      M = Ref[0];
      Ref = new TLInt[1];
      SBMath.lCreate(Ref);
      blindedSignature = Ref[0];
      Ref = new TLInt[1];
      SBMath.lCreate(Ref);
      Blind = Ref[0];
      Ref = new TLInt[1];
      SBMath.lCreate(Ref);
      Unblind = Ref[0];
      Ref = new TLInt[1];
      SBMath.lCreate(Ref);
      T = Ref[0];
      try {
        Ref = new TLInt[]{M};
        SBMath.pointerToLInt(Ref, Src, Src_size);
        M = Ref[0];
        // The message representative must be below the modulus.
        if (!SBMath.lGreater(N, M)) {
          Result = false;
        } else {
          Ref = new TLInt[]{D};
          SBMath.pointerToLInt(Ref, PrivateKey, PrivateKey_size);
          D = Ref[0];
          // Without anti-timing params, Blind and Unblind keep their freshly created values.
          if (IntAntiTimingParams != null) {
            IntAntiTimingParams.getNextBlindingPair(Blind, Unblind);
          }
          // blind the message, exponentiate, then unblind the signature
          Ref = new TLInt[]{T};
          // Blinding multiplies by Blind mod N before exponentiation, and multiplying by Unblind
          // afterwards removes it, so the exponent never works on the raw message.
          SBMath.lMult(M, Blind, Ref);
          T = Ref[0];
          Ref = new TLInt[]{M};
          SBMath.lModEx(T, N, Ref);
          M = Ref[0];
          AFunc = new TSBMathProgressFunc();
          Ref = new TLInt[]{blindedSignature};
          SBMath.lmModPower(M, D, N, Ref, AFunc, null, false);
          blindedSignature = Ref[0];
          Ref = new TLInt[]{T};
          SBMath.lMult(blindedSignature, Unblind, Ref);
          T = Ref[0];
          Ref = new TLInt[]{blindedSignature};
          SBMath.lModEx(T, N, Ref);
          blindedSignature = Ref[0];
          Buf = SBBufferUtils.newByteArray(SBMath.lLength(blindedSignature) << 2);
          BufRef = new byte[1][];
          system.fpc_initialize_array_dynarr(BufRef, 0);
          BufRef[0] = Buf;
          BufLen = new int[]{Buf != null ? Buf.length : 0};
          SBMath.lIntToPointer(blindedSignature, BufRef, BufLen);
          // Only the low NLen bytes of the big-endian output are copied, which drops any leading
          // padding.
          SBBufferUtils.sbMove(BufRef[0], BufLen[0] - NLen, PResult[0], PResult_offset, NLen);
          ResultLen[0] = NLen;
          Result = true;
        }
      } finally {
        SBMath.lDestroy(new TLInt[]{N});
        SBMath.lDestroy(new TLInt[]{D});
        SBMath.lDestroy(new TLInt[]{M});
        SBMath.lDestroy(new TLInt[]{blindedSignature});
        SBMath.lDestroy(new TLInt[]{Blind});
        SBMath.lDestroy(new TLInt[]{Unblind});
        SBMath.lDestroy(new TLInt[]{T});
      }
    } else {
      ResultLen[0] = NLen;
      SBMath.lDestroy(new TLInt[]{N});
    }
    return Result;
  }

  static final boolean verifyRSAVP1(byte[] S, int S_offset, int S_len, byte[] Modulus, int Modulus_offset, int Modulus_len, byte[] Key, int Key_offset, int Key_len, byte[][] PResult, int PResult_offset, int[] ResultLen) {
    boolean Result = false;
    int[] OutLen;
    // Output must hold at least Modulus_len bytes; otherwise the required size is reported back.
    if (ResultLen[0] >= Modulus_len) {
      OutLen = new int[]{ResultLen[0]};
      Result = performExponentiation(Modulus, Modulus_offset, Modulus_len, Key, Key_offset, Key_len, S, S_offset, S_len, PResult[0], PResult_offset, OutLen, null);
      ResultLen[0] = OutLen[0];
    } else {
      ResultLen[0] = Modulus_len;
    }
    return Result;
  }

  static final boolean encodePSS(byte[] M, int M_offset, int MLen, int HashAlgorithm, int SaltLen, int EMLen, byte[][] Buf, int Buf_offset, int[] BufLen) {
    boolean Result = false;
    byte[] Salt;
    int I;
    int EMLa;
    byte[] M1;
    byte[] H;
    int HLen;
    TElHashFunction Hash;
    Object[] HashRef;
    byte[] DB;
    byte[] DBMask;
    int C;
    if (!TElHashFunction.isAlgorithmSupported(TElHashFunction.class, HashAlgorithm, null)) {
      return Result;
    }
    Salt = SBBufferUtils.newByteArray(SaltLen);
    if (SaltLen > 0) {
      SBRandom.sbRndGenerate(Salt, SaltLen);
    }
    // EMLen is in bits; for example, 2047 bits round up to 256 bytes.
    EMLa = (EMLen + 7) >>> 3;
    if (BufLen[0] < EMLa) {
      BufLen[0] = EMLa;
      return Result;
    }
    // For PSS this requires emLen >= hLen + sLen + 2, which is checked here using MLen as the
    // digest length.
    if ((SaltLen + MLen + 2) > EMLa) {
      return Result;
    }
    // M' = 8 zero bytes || M || salt
    M1 = SBBufferUtils.newByteArray(8 + SaltLen + MLen);
    system.fillchar(M1, 8, (byte) 0);
    SBBufferUtils.sbMove(M, 0, M1, 8, MLen);
    if (SaltLen > 0) {
      SBBufferUtils.sbMove(Salt, 0, M1, 8 + MLen, SaltLen);
    }
    HLen = TElHashFunction.getDigestSizeBits(TElHashFunction.class, HashAlgorithm, null) >>> 3;
    Hash = new TElHashFunction(HashAlgorithm, (TElCustomCryptoProvider) null);
    try {
      Hash.update(M1, 0, M1 != null ? M1.length : 0);
      H = Hash.finish();
    } finally {
      HashRef = new Object[]{Hash};
      SBUtils.freeAndNil(HashRef);
      Hash = (TElHashFunction) HashRef[0];
    }
    DB = SBBufferUtils.newByteArray(EMLa - HLen - 1);
    DBMask = SBBufferUtils.newByteArray(EMLa - HLen - 1);
    // C is the number of zero bytes before the 0x01 that precedes the salt.
    C = EMLa - SaltLen - HLen - 2;
    system.fillchar(DB, C, (byte) 0);
    DB[C] = 1;
    SBBufferUtils.sbMove(Salt, 0, DB, EMLa - SaltLen - HLen - 1, SaltLen);
    DBMask = mgf1(H, 0, H != null ? H.length : 0, EMLa - HLen - 1, HashAlgorithm);
    for (int i = 0, stop = EMLa - HLen - 2; i <= stop; i++) {
      DB[i] = (byte) ((DB[i] & 0xff ^ DBMask[i] & 0xff) & 0xff);
    }
    // clear the leftmost bits that exceed EMLen
    I = (EMLa << 3) - EMLen;
    if (I >= 1) {
      for (int i = 1; i <= I; i++) {
        DB[0] = (byte) (DB[0] & 0xff & ~(1 << 8 - i) & 0xff);
      }
    }
    SBBufferUtils.sbMove(DB, 0, Buf[0], 0, EMLa - HLen - 1);
    SBBufferUtils.sbMove(H, 0, Buf[0], EMLa - HLen - 1, HLen);
    // 0xBC is the PSS trailer byte.
    Buf[0][EMLa - 1] = (byte) 0xBC;
    Result = true;
    return Result;
  }
}
