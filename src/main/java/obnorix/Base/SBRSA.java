/*
 * Performs RSA with SBMath TLInt arithmetic on byte buffers: PKCS#1 v1.5, OAEP and PSS padding for
 * signing, verifying, encrypting and decrypting, key generation through SBMath primes or the JCA
 * KeyPairGenerator, and ASN.1 encoding and decoding of keys through TElASN1ConstrainedTag. Most
 * methods follow a size protocol: if an output capacity is too small, they store the needed size
 * in its length holder and return false, so callers query once and call again. One-element arrays
 * act as by-reference parameters, and TLInt temporaries pair lCreate with lDestroy. Signing and
 * decryption multiply the input by a blinding factor from TElRSAAntiTimingParams before
 * exponentiating and by its partner afterwards.
 */
package obnorix.Base;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import org.freepascal.rtl.system;
import org.freepascal.rtl.TObject;
import java.util.Arrays;

public final class SBRSA {

  /**
   * One-byte buffer, filled by the static initializer. The eleven-argument generate uses it as the
   * content of the first INTEGER field of its ASN.1 output, which is the version field that
   * decodePrivateKey later requires to be a single zero byte.
   */
  static byte[] generate$$20$ZeroTagContent;

  static {
    // Converts the one-character string "\0" into the freshly allocated one-byte array starting at
    // index 0, so the field holds a single zero byte before any method of the class runs.
    system.fpc_tcon_byte_array_from_string("\0", generate$$20$ZeroTagContent = new byte[1], 0, 1);
  }

  /**
   * Verifies a PKCS#1 v1.5 type 1 signature. It raises signature to exponent modulo modulus,
   * right-aligns the result to the modulus byte length, walks the 00 01 FF..FF 00 padding and
   * compares the trailing bytes with checksum. The bytes between the separator and the checksum
   * must be empty or a DigestInfo header that isDigestInfoPrefix accepts. Any mismatch returns
   * false, including a block that starts with neither 00 01 nor 01. The four TLInt values are
   * released before the byte checks begin.
   */
  public static final boolean validateSignature(byte[] checksum, byte[] modulus, byte[] exponent, byte[] signature)
  {
    // index is where the FF run is expected to begin: 1 for a block that begins with 01, changed
    // to 2 below for a block that begins 00 01.
    int index = 1;
    boolean result = false;

    // Each TLInt is created through a one-element holder because lCreate returns its object in
    // slot 0. r1 to r4 will hold the signature, the exponent, the modulus and the exponentiation
    // result.
    TLInt[] temp = new TLInt[1];
    SBMath.lCreate(temp);
    TLInt r1 = temp[0];

    TLInt[] temp1 = new TLInt[1];
    SBMath.lCreate(temp1);
    TLInt r2 = temp1[0];

    TLInt[] temp2 = new TLInt[1];
    SBMath.lCreate(temp2);
    TLInt r3 = temp2[0];

    TLInt[] temp3 = new TLInt[1];
    SBMath.lCreate(temp3);
    TLInt r4 = temp3[0];

    TLInt[] temp4 = { r1 };
    // Null arrays are passed with length 0, so a missing signature, exponent or modulus reaches
    // pointerToLInt as an empty input instead of failing on the length lookup.
    SBMath.pointerToLInt(temp4, signature, (signature != null) ? signature.length : 0);
    r1 = temp4[0];

    TLInt[] temp5 = { r2 };
    SBMath.pointerToLInt(temp5, exponent, (exponent != null) ? exponent.length : 0);
    r2 = temp5[0];

    TLInt[] temp6 = { r3 };
    SBMath.pointerToLInt(temp6, modulus, (modulus != null) ? modulus.length : 0);
    r3 = temp6[0];

    int[] size = new int[1];
    TLInt[] temp7 = { r4 };
    // r4 = r1 ^ r2 mod r3, that is signature ^ exponent mod modulus. A fresh TSBMathProgressFunc
    // with null data is passed because this method has no progress callback of its own.
    SBMath.lmModPower(r1, r2, r3, temp7, new TSBMathProgressFunc(), null, false);
    r4 = temp7[0];

    // Capacity is four bytes per unit of lLength(r4), the scaling this class uses for every such
    // buffer; a value with lLength 64 gets 256 bytes. size[0] carries the capacity in, and
    // lIntToPointer stores the written byte count back.
    byte[] buf = SBBufferUtils.newByteArray(size[0] = SBMath.lLength(r4) << 2);
    byte[][] sigHolder = new byte[1][];
    // The holder is initialized before buf is stored in it, and sig is read back from slot 0
    // afterwards because lIntToPointer receives the buffer by reference.
    system.fpc_initialize_array_dynarr(sigHolder, 0);
    sigHolder[0] = buf;
    SBMath.lIntToPointer(r4, sigHolder, size);
    byte[] sig = sigHolder[0];
    int sigSize = size[0];

    // The TLInt temporaries are released as soon as the result bytes exist; the remaining checks
    // work only on sig.
    SBMath.lDestroy(new TLInt[] { r1 });
    SBMath.lDestroy(new TLInt[] { r2 });
    SBMath.lDestroy(new TLInt[] { r3 });
    SBMath.lDestroy(new TLInt[] { r4 });

    // Trims sig to the sigSize bytes lIntToPointer reported, dropping unused capacity at the end
    // of the buffer.
    sig = (byte[])system.fpc_setlength_dynarr_generic(sig, new byte[sigSize], false, true);

    // modulusLength counts every modulus byte, leading zeros included, and is the length the
    // decoded block is cut down to.
    int modulusLength;
    if (modulus != null) {
      modulusLength = modulus.length;
    } else {
      modulusLength = 0;
    }
    // Keep only the trailing bytes that fit into the modulus length
    if (modulusLength < sigSize) {
      // A word-rounded result can be longer than the modulus. With a 256-byte modulus and a
      // 260-byte result, bytes 4..259 move to 0..255 and the array is then shortened to 256, so
      // the padding checks find the block's first byte at index 0.
      SBBufferUtils.sbMove(sig, sigSize - modulusLength, sig, 0, modulusLength);
      sig = (byte[])system.fpc_setlength_dynarr_generic(sig, new byte[modulusLength], false, true);
    }

    // Padding: optional 00, then 01, a run of FF bytes and a 00 separator
    if (sig != null && sig.length >= 2 && (((sig[0] & 0xFF) == 0 && (sig[1] & 0xFF) == 1) || (sig[0] & 0xFF) == 1))
    {
      // Only the 00 01 form needs the shift to index 2; a block accepted because it starts with 01
      // keeps index 1.
      if ((sig[0] & 0xFF) != 1) {
        index = 2;
      }
      // Advances index past the FF bytes; it stops at the first other byte or at the end of sig.
      for (; ((sig != null) ? sig.length : 0) > index && (sig[index] & 0xFF) == 255; index++) {}
      // The run must end on a 00 separator that is still inside sig; otherwise result stays false.
      if (((sig != null) ? sig.length : 0) > index && (0xFF & sig[index]) == 0) {
        int checksumLength = (checksum != null) ? checksum.length : 0;
        // checksumStart is where the checksum must begin so that it ends with sig: for a 256-byte
        // block and a 32-byte checksum it is 224.
        int checksumStart = sig.length - checksumLength;
        // The data after the separator is either the checksum alone or a DigestInfo holding it
        if (checksumStart > index && isDigestInfoPrefix(sig, index + 1, checksumStart, checksumLength)) {
          // Runs only when the checksum begins after the separator and the bytes between them pass
          // isDigestInfoPrefix. compareMem then settles the result by comparing the tail of sig
          // from checksumStart with checksum.
          result = SBBufferUtils.compareMem(sig, checksumStart, checksum, 0);
        }
      }
      // The padding-shaped path and the fallback both return result, which is true only when
      // compareMem matched.
      return result;
    }
    return result;
  }

  /**
   * Checks that data[start, end) is exactly a DER DigestInfo header for a digest of checksumLength
   * bytes: 30 L 30 A 06 O, the OID bytes, optional 05 00 parameters, then 04 H. Only single-byte
   * length fields are read, so a header that uses long-form lengths is rejected.
   */
  private static boolean isDigestInfoPrefix(byte[] data, int start, int end, int checksumLength)
  {
    int len = end - start;
    // An empty range means the block carries the bare checksum right after the separator, which
    // validateSignature accepts.
    if (len == 0) {
      return true;
    }
    // Eight bytes is the smallest header, one with an empty OID: 30 L 30 A 06 O 04 H. The outer
    // length L covers everything after its own two bytes, so it must equal len + checksumLength -
    // 2. For SHA-256, a 19-byte header plus a 32-byte digest gives 49 (0x31).
    if (len < 8 || (data[start] & 0xFF) != 0x30 || (data[start + 1] & 0xFF) != len + checksumLength - 2
        || (data[start + 2] & 0xFF) != 0x30 || (data[start + 4] & 0xFF) != 0x06) {
      return false;
    }
    // algLen is the AlgorithmIdentifier length. The header is two outer bytes, two
    // AlgorithmIdentifier bytes, algLen content bytes and the trailing 04 H, so algLen + 6 must
    // equal len; for SHA-256, 13 + 6 = 19.
    int algLen = data[start + 3] & 0xFF;
    if (algLen + 6 != len) {
      return false;
    }
    // paramsLen is what the AlgorithmIdentifier holds after the OID. For SHA-256 it is 13 - 2 - 9
    // = 2, which must be exactly the NULL encoding 05 00; a value of zero means the parameters are
    // absent and is also accepted.
    int oidLen = data[start + 5] & 0xFF;
    int paramsLen = algLen - 2 - oidLen;
    // Index start + 6 + oidLen is the first byte after the OID, where the optional NULL tag sits.
    if (paramsLen != 0 && !(paramsLen == 2 && (data[start + 6 + oidLen] & 0xFF) == 0x05
        && (data[start + 7 + oidLen] & 0xFF) == 0)) {
      return false;
    }
    // The last two header bytes must open the OCTET STRING with tag 04 and a length equal to
    // checksumLength, for example 04 20 for a 32-byte digest.
    return (data[end - 2] & 0xFF) == 0x04 && (data[end - 1] & 0xFF) == checksumLength;
  }

  /**
   * Verifies a PKCS#1 v1.5 signature with the public half of an ASN.1 private-key blob.
   * decodePrivateKey is called twice: first with zero capacities to learn the component sizes,
   * then with buffers of exactly those sizes. The decoded modulus and public exponent then go to
   * the four-argument validateSignature. A blob that fails to decode yields false without any
   * exponentiation.
   */
  public static final boolean validateSignature(byte[] checksum, byte[] key, byte[] signature)
  {
    boolean result = false;
    byte[] modulus = new byte[0];
    byte[] publicExponent = new byte[0];
    byte[] privateExponent = new byte[0];

    byte[][] modulusHolder = new byte[1][];
    system.fpc_initialize_array_dynarr(modulusHolder, 0);
    modulusHolder[0] = modulus;
    int[] modulusSize = new int[1];
    // Zero capacities make the first decode fail its size comparison while still reporting the
    // real lengths, provided the blob parses; for a blob that does not parse, the lengths stay 0.
    int[] modulusSizeQuery = { 0 };

    byte[][] publicExponentHolder = new byte[1][];
    system.fpc_initialize_array_dynarr(publicExponentHolder, 0);
    publicExponentHolder[0] = publicExponent;
    int[] publicExponentSizeQuery = { 0 };

    byte[][] privateExponentHolder = new byte[1][];
    system.fpc_initialize_array_dynarr(privateExponentHolder, 0);
    privateExponentHolder[0] = privateExponent;
    int[] privateExponentSizeQuery = { 0 };

    // First call only reports the required buffer sizes
    decodePrivateKey(key, modulusHolder, modulusSizeQuery, publicExponentHolder, publicExponentSizeQuery,
        privateExponentHolder, privateExponentSizeQuery);
    modulus = modulusHolder[0];
    int modulusLength = modulusSizeQuery[0];
    publicExponent = publicExponentHolder[0];
    int publicExponentLength = publicExponentSizeQuery[0];
    privateExponent = privateExponentHolder[0];
    int privateExponentLength = privateExponentSizeQuery[0];

    // modulusSize gets the reported length so the second decode's capacity check passes; the two
    // exponents receive their own capacity holders further down.
    byte[] modulusBuffer = new byte[modulusLength];
    modulusSize[0] = modulusLength;
    // The working arrays are resized to the reported lengths so that decodePrivateKey's sbMove
    // copies fit.
    modulus = (byte[])system.fpc_setlength_dynarr_generic(modulus, modulusBuffer, false, true);
    publicExponent = (byte[])system.fpc_setlength_dynarr_generic(publicExponent, new byte[publicExponentLength], false, true);
    privateExponent = (byte[])system.fpc_setlength_dynarr_generic(privateExponent, new byte[privateExponentLength], false, true);

    byte[][] modulusHolder1 = new byte[1][];
    system.fpc_initialize_array_dynarr(modulusHolder1, 0);
    modulusHolder1[0] = modulus;

    byte[][] publicExponentHolder1 = new byte[1][];
    system.fpc_initialize_array_dynarr(publicExponentHolder1, 0);
    publicExponentHolder1[0] = publicExponent;
    int[] publicExponentSize = { publicExponentLength };

    byte[][] privateExponentHolder1 = new byte[1][];
    system.fpc_initialize_array_dynarr(privateExponentHolder1, 0);
    privateExponentHolder1[0] = privateExponent;
    int[] privateExponentSize = { privateExponentLength };

    // The second pass copies n, e and d into the sized buffers. It returns true only when each
    // length fits, which the sizing above ensures for a blob that parsed the first time.
    boolean decoded = decodePrivateKey(key, modulusHolder1, modulusSize, publicExponentHolder1, publicExponentSize,
        privateExponentHolder1, privateExponentSize);
    modulus = modulusHolder1[0];
    modulusLength = modulusSize[0];
    publicExponent = publicExponentHolder1[0];
    publicExponentLength = publicExponentSize[0];
    privateExponent = privateExponentHolder1[0];
    privateExponentLength = privateExponentSize[0];

    if (decoded) {
      // After a successful decode, the arrays are resized once more to the lengths the second call
      // reported.
      modulus = (byte[])system.fpc_setlength_dynarr_generic(modulus, new byte[modulusLength], false, true);
      publicExponent = (byte[])system.fpc_setlength_dynarr_generic(publicExponent, new byte[publicExponentLength], false, true);
      SBBufferUtils.fillChar((byte[])system.fpc_setlength_dynarr_generic(privateExponent, new byte[privateExponentLength], false, true), 0,
          (byte)(privateExponentLength & 0xFF), 0);
      // Only the modulus and the public exponent take part in verification; the private exponent
      // decoded alongside them does not reach validateSignature.
      result = validateSignature(checksum, modulus, publicExponent, signature);
    }
    return result;
  }

  /**
   * Recovers the payload of a PKCS#1 v1.5 type 1 block. It computes signature ^ exponent mod
   * modulus, right-aligns the result to the modulus length as validateSignature does, skips the 00
   * 01 or 01 prefix and the FF run, and returns the bytes after the 00 separator. No digest
   * comparison is made. The empty array from SBUtils.emptyArray comes back when the prefix or the
   * separator is missing.
   */
  public static final byte[] extractSignedData(byte[] modulus, byte[] exponent, byte[] signature)
  {
    TLInt[] temp = new TLInt[1];
    SBMath.lCreate(temp);
    TLInt r1 = temp[0];

    TLInt[] temp1 = new TLInt[1];
    SBMath.lCreate(temp1);
    TLInt r2 = temp1[0];

    TLInt[] temp2 = new TLInt[1];
    SBMath.lCreate(temp2);
    TLInt r3 = temp2[0];

    TLInt[] temp3 = new TLInt[1];
    SBMath.lCreate(temp3);
    TLInt r4 = temp3[0];

    TLInt[] temp4 = { r1 };
    SBMath.pointerToLInt(temp4, signature, (signature != null) ? signature.length : 0);
    r1 = temp4[0];

    TLInt[] temp5 = { r2 };
    SBMath.pointerToLInt(temp5, exponent, (exponent != null) ? exponent.length : 0);
    r2 = temp5[0];

    TLInt[] temp6 = { r3 };
    SBMath.pointerToLInt(temp6, modulus, (modulus != null) ? modulus.length : 0);
    r3 = temp6[0];

    int[] size = new int[1];
    TLInt[] temp7 = { r4 };
    // Same raw operation as in validateSignature: signature ^ exponent mod modulus, with no
    // progress data.
    SBMath.lmModPower(r1, r2, r3, temp7, new TSBMathProgressFunc(), null, false);
    r4 = temp7[0];

    // index starts at 2 for the 00 01 form and is lowered to 1 below when the block starts with
    // 01, the reverse of validateSignature's initialization.
    int index = 2;
    // Capacity is four bytes per lLength unit; lIntToPointer reports the bytes actually written in
    // size[0].
    byte[] buf = SBBufferUtils.newByteArray(size[0] = SBMath.lLength(r4) << 2);
    byte[][] sigHolder = new byte[1][];
    system.fpc_initialize_array_dynarr(sigHolder, 0);
    sigHolder[0] = buf;
    SBMath.lIntToPointer(r4, sigHolder, size);
    byte[] sig = sigHolder[0];
    int sigSize = size[0];

    SBMath.lDestroy(new TLInt[] { r1 });
    SBMath.lDestroy(new TLInt[] { r2 });
    SBMath.lDestroy(new TLInt[] { r3 });
    SBMath.lDestroy(new TLInt[] { r4 });

    sig = (byte[])system.fpc_setlength_dynarr_generic(sig, new byte[sigSize], false, true);

    int modulusLength;
    if (modulus != null) {
      modulusLength = modulus.length;
    } else {
      modulusLength = 0;
    }
    // Keeps the trailing modulusLength bytes of an over-long, word-rounded result, so index 0 is
    // the block's first byte.
    if (modulusLength < sigSize) {
      SBBufferUtils.sbMove(sig, sigSize - modulusLength, sig, 0, modulusLength);
      sig = (byte[])system.fpc_setlength_dynarr_generic(sig, new byte[modulusLength], false, true);
    }

    byte[] result = SBUtils.emptyArray();
    // Strip the type 1 padding and return the data after the 00 separator
    if (sig != null && sig.length >= 2 && (((sig[0] & 0xFF) == 0 && (sig[1] & 0xFF) == 1) || (sig[0] & 0xFF) == 1))
    {
      if ((sig[0] & 0xFF) == 1) {
        index = 1;
      }
      for (; ((sig != null) ? sig.length : 0) > index && (sig[index] & 0xFF) == 255; index++) {}
      if (((sig != null) ? sig.length : 0) > index && (0xFF & sig[index]) == 0) {
        // Copies everything after the separator. For a 256-byte block with its 00 at index 222,
        // cloneArray takes 33 bytes starting at 223; a separator at the last index yields an empty
        // copy.
        result = SBBufferUtils.cloneArray(sig, index + 1, ((sig != null) ? sig.length : 0) - index - 1);
      }
      // A block with a matching prefix but no separator returns the empty array set before the
      // check.
      return result;
    }
    return result;
  }

  /**
   * Generates an RSA key pair with the JCA KeyPairGenerator for the given bit size and stores the
   * private CRT key's eight values, converted to SB byte arrays, in slot 0 of each holder. The
   * private key must be an RSAPrivateCrtKey. Any failure, including a cast error or an unsupported
   * size, is rethrown unchecked through rethrow$.
   */
  static final void intExternalGenerateJava(int javaKeySize, byte[][] nBB, byte[][] eBB, byte[][] dBB, byte[][] pBB, byte[][] qBB, byte[][] dmp1BB, byte[][] dmq1BB, byte[][] iqmpBB)
  {
    try {
      KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
      // initialize takes the key size in bits; intExternalGenerate passes its bitSize straight
      // through.
      keyGen.initialize(javaKeySize);
      KeyPair keyPair = keyGen.genKeyPair();
      RSAPublicKey pubKey = (RSAPublicKey)keyPair.getPublic();
      RSAPrivateCrtKey privKey = (RSAPrivateCrtKey)keyPair.getPrivate();
      // BigInteger.toByteArray gives a minimal two's-complement encoding, most significant byte
      // first, which may carry an extra 00 sign byte. jByteArrayToByteArray and javaIntToSBBInt
      // turn it into the buffer form the rest of the class uses. The public exponent is read from
      // the private key, which holds it as well.
      nBB[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privKey.getModulus().toByteArray()));
      eBB[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privKey.getPublicExponent().toByteArray()));
      dBB[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privKey.getPrivateExponent().toByteArray()));
      pBB[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privKey.getPrimeP().toByteArray()));
      qBB[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privKey.getPrimeQ().toByteArray()));
      dmp1BB[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privKey.getPrimeExponentP().toByteArray()));
      dmq1BB[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privKey.getPrimeExponentQ().toByteArray()));
      iqmpBB[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privKey.getCrtCoefficient().toByteArray()));
    }
    catch (Throwable e) {
      // rethrow$ never returns a value; the throw keyword only tells the compiler this path ends
      // here.
      throw rethrow$(e);
    }
  }

  /**
   * Calls intExternalGenerateJava through fresh one-element holders seeded with the caller's
   * current arrays, then copies each generated value back into the matching caller slot. If
   * generation throws, the copy-back lines are never reached and the caller's slots keep their old
   * arrays.
   */
  public static final void intExternalGenerate(int bitSize, byte[][] nBB, byte[][] eBB, byte[][] dBB, byte[][] pBB, byte[][] qBB, byte[][] dmp1BB, byte[][] dmq1BB, byte[][] iqmpBB)
  {
    byte[][] nHolder = new byte[1][];
    // The holder is initialized and then given nBB[0], so the callee sees the caller's array and
    // may replace it; every holder in this class follows this pattern.
    system.fpc_initialize_array_dynarr(nHolder, 0);
    nHolder[0] = nBB[0];

    byte[][] eHolder = new byte[1][];
    system.fpc_initialize_array_dynarr(eHolder, 0);
    eHolder[0] = eBB[0];

    byte[][] dHolder = new byte[1][];
    system.fpc_initialize_array_dynarr(dHolder, 0);
    dHolder[0] = dBB[0];

    byte[][] pHolder = new byte[1][];
    system.fpc_initialize_array_dynarr(pHolder, 0);
    pHolder[0] = pBB[0];

    byte[][] qHolder = new byte[1][];
    system.fpc_initialize_array_dynarr(qHolder, 0);
    qHolder[0] = qBB[0];

    byte[][] dmp1Holder = new byte[1][];
    system.fpc_initialize_array_dynarr(dmp1Holder, 0);
    dmp1Holder[0] = dmp1BB[0];

    byte[][] dmq1Holder = new byte[1][];
    system.fpc_initialize_array_dynarr(dmq1Holder, 0);
    dmq1Holder[0] = dmq1BB[0];

    byte[][] iqmpHolder = new byte[1][];
    system.fpc_initialize_array_dynarr(iqmpHolder, 0);
    iqmpHolder[0] = iqmpBB[0];

    // bitSize passes unchanged as the JCA key size.
    intExternalGenerateJava(bitSize, nHolder, eHolder, dHolder, pHolder, qHolder, dmp1Holder, dmq1Holder, iqmpHolder);

    // Copy-back runs only after the whole generation has succeeded, so the caller sees either all
    // eight new values or none.
    nBB[0] = nHolder[0];
    eBB[0] = eHolder[0];
    dBB[0] = dHolder[0];
    pBB[0] = pHolder[0];
    qBB[0] = qHolder[0];
    dmp1BB[0] = dmp1Holder[0];
    dmq1BB[0] = dmq1Holder[0];
    iqmpBB[0] = iqmpHolder[0];
  }

  /**
   * Generates n, e and d with SBMath primes and writes them into the caller's buffers through
   * lIntToPointer. n and d need at least bitSize / 8 bytes and e needs at least 4. Otherwise all
   * three lengths are set to bitSize / 8 (128 for a 1024-bit request) and false is returned. The
   * six TLInt temporaries are reused in place, so each object is destroyed once under its final
   * name.
   */
  public static final boolean generate(int bitSize, byte[][] nBB, int[] nSize, byte[][] eBB, int[] eSize, byte[][] dBB, int[] dSize)
  {
    // The byte count truncates: 1020 bits give 127, not 128.
    int byteSize = bitSize >>> 3;
    boolean $result = false;

    if (byteSize <= nSize[0] && byteSize <= dSize[0] && eSize[0] >= 4)
    {
      TLInt[] temp1 = new TLInt[1];
      SBMath.lCreate(temp1);
      TLInt p = temp1[0];

      TLInt[] temp2 = new TLInt[1];
      SBMath.lCreate(temp2);
      TLInt q = temp2[0];

      TLInt[] temp3 = new TLInt[1];
      SBMath.lCreate(temp3);
      TLInt n = temp3[0];

      TLInt[] temp4 = new TLInt[1];
      SBMath.lCreate(temp4);
      TLInt temp = temp4[0];

      TLInt[] temp5 = new TLInt[1];
      SBMath.lCreate(temp5);
      TLInt pminus = temp5[0];

      TLInt[] temp6 = new TLInt[1];
      SBMath.lCreate(temp6);
      TLInt qminus = temp6[0];

      // lGenPrime receives bitSize >>> 6 for both p and q, for example 16 for a 1024-bit request;
      // no progress data is passed and the final flag is false.
      int primeBits = bitSize >>> 6;
      SBMath.lGenPrime(p, primeBits, true, new TSBMathProgressFunc(), null, false);
      SBMath.lGenPrime(q, primeBits, true, new TSBMathProgressFunc(), null, false);

      TLInt[] temp21 = { n };
      SBMath.lMult(p, q, temp21);
      n = temp21[0];

      TLInt[] temp22 = { pminus };
      // temp has not been written since lCreate, so both subtractions subtract the value lCreate
      // gave it, once from p and once from q.
      SBMath.lSub(p, temp, temp22);
      pminus = temp22[0];

      TLInt[] temp23 = { qminus };
      SBMath.lSub(q, temp, temp23);
      qminus = temp23[0];

      TLInt[] temp24 = { temp };
      // The product of the two differences is written into temp's holder and is called phi from
      // here on; only phi is destroyed later.
      SBMath.lMult(pminus, qminus, temp24);
      TLInt phi = temp24[0];

      // Public exponent 65537, stored in the no longer needed p - 1 value
      TLInt[] temp25 = { pminus };
      // lInit overwrites pminus's object in place, so e and pminus name one object from here on,
      // and it is destroyed once, as e.
      SBMath.lInit(temp25, "00010001");
      TLInt e = temp25[0];

      TLInt[] gcdResult = { p };
      TLInt[] temp26 = { qminus };
      // lgcd takes e and phi and writes two results. The first replaces p's slot and is named gcd;
      // the second replaces qminus's slot and is used as the private exponent d.
      SBMath.lgcd(e, phi, gcdResult, temp26);
      TLInt gcd = gcdResult[0];
      TLInt d = temp26[0];

      byte[][] tempArray1 = new byte[1][];
      system.fpc_initialize_array_dynarr(tempArray1, 0);
      tempArray1[0] = nBB[0];
      int[] size1 = { nSize[0] };
      // lIntToPointer copies n into the caller's buffer and stores the written byte count back
      // into nSize; e and d follow the same pattern.
      SBMath.lIntToPointer(n, tempArray1, size1);
      nBB[0] = tempArray1[0];
      nSize[0] = size1[0];

      byte[][] tempArray2 = new byte[1][];
      system.fpc_initialize_array_dynarr(tempArray2, 0);
      tempArray2[0] = eBB[0];
      int[] size2 = { eSize[0] };
      SBMath.lIntToPointer(e, tempArray2, size2);
      eBB[0] = tempArray2[0];
      eSize[0] = size2[0];

      byte[][] tempArray3 = new byte[1][];
      system.fpc_initialize_array_dynarr(tempArray3, 0);
      tempArray3[0] = dBB[0];
      int[] size3 = { dSize[0] };
      SBMath.lIntToPointer(d, tempArray3, size3);
      dBB[0] = tempArray3[0];
      dSize[0] = size3[0];

      // The six destroy calls cover every object created above, under its final name: gcd was p,
      // phi was temp, e was pminus and d was qminus.
      SBMath.lDestroy(new TLInt[] { gcd });
      SBMath.lDestroy(new TLInt[] { q });
      SBMath.lDestroy(new TLInt[] { n });
      SBMath.lDestroy(new TLInt[] { phi });
      SBMath.lDestroy(new TLInt[] { e });
      SBMath.lDestroy(new TLInt[] { d });

      // true is returned whenever the size check passed and no call threw.
      $result = true;
    }
    else
    {
      nSize[0] = byteSize;
      dSize[0] = byteSize;
      eSize[0] = byteSize;
    }
    return $result;
  }

    /**
     * Generates a key through intExternalGenerate and returns only n, e and d, copying each with
     * copyOrCloneArray and reporting its actual length. The size check needs ceil(nBits / 8) bytes
     * for n and d and 4 for e; if a buffer is too small, all three lengths receive that figure.
     * Exceptions go to SBBaseClasses.defaultExceptionHandler, which decides whether to rethrow;
     * otherwise the method returns false.
     */
    public static final boolean externalGenerate(int nBits, byte[][] n, int[] nSize, byte[][] e, int[] e_size, byte[][] d, int[] d_size) {
        try {
            boolean result = false;
            byte[] n1 = new byte[0];
            byte[] e1 = new byte[0];
            byte[] d1 = new byte[0];
            byte[] p1 = new byte[0];
            byte[] q1 = new byte[0];
            byte[] dp1 = new byte[0];
            byte[] dq1 = new byte[0];
            byte[] qiv1 = new byte[0];
            // Rounds the bit count up to whole bytes: 1023 and 1024 bits both need 128 bytes, and
            // 1025 bits need 129.
            int max_size = ((nBits - 1) >>> 3) + 1;
            if (max_size <= nSize[0] && max_size <= d_size[0] && e_size[0] >= 4) {
                try {
                    try {
                        byte[][] tmpN = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpN, 0);
                        tmpN[0] = n1;
                        byte[][] tmpE = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpE, 0);
                        tmpE[0] = e1;
                        byte[][] tmpD = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpD, 0);
                        tmpD[0] = d1;
                        byte[][] tmpP = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpP, 0);
                        tmpP[0] = p1;
                        byte[][] tmpQ = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpQ, 0);
                        tmpQ[0] = q1;
                        byte[][] tmpDp = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpDp, 0);
                        tmpDp[0] = dp1;
                        byte[][] tmpDq = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpDq, 0);
                        tmpDq[0] = dq1;
                        byte[][] tmpQiv = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpQiv, 0);
                        tmpQiv[0] = qiv1;
                        // The JCA path produces eight values, but only n, e and d leave this
                        // method; the others are handed to releaseArrays in the finally block.
                        intExternalGenerate(nBits, tmpN, tmpE, tmpD, tmpP, tmpQ, tmpDp, tmpDq, tmpQiv);
                        n1 = tmpN[0];
                        e1 = tmpE[0];
                        d1 = tmpD[0];
                        p1 = tmpP[0];
                        q1 = tmpQ[0];
                        dp1 = tmpDp[0];
                        dq1 = tmpDq[0];
                        qiv1 = tmpQiv[0];
                        // The lengths describe the arrays as produced, not max_size, so a caller
                        // must use these values when reading the buffers.
                        nSize[0] = n1 != null ? n1.length : 0;
                        e_size[0] = e1 != null ? e1.length : 0;
                        d_size[0] = d1 != null ? d1.length : 0;
                        byte[][] tmpArrayN = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpArrayN, 0);
                        tmpArrayN[0] = n[0];
                        int len1 = n1 != null ? n1.length : 0;
                        // copyOrCloneArray writes len1 bytes of n1 into the caller's slot and may
                        // replace the array held there, which is why slot 0 is copied back to n.
                        SBBufferUtils.copyOrCloneArray(n1, 0, len1, tmpArrayN);
                        n[0] = tmpArrayN[0];
                        byte[][] tmpArrayE = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpArrayE, 0);
                        tmpArrayE[0] = e[0];
                        int len2 = e1 != null ? e1.length : 0;
                        SBBufferUtils.copyOrCloneArray(e1, 0, len2, tmpArrayE);
                        e[0] = tmpArrayE[0];
                        byte[][] tmpArrayD = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpArrayD, 0);
                        tmpArrayD[0] = d[0];
                        int len3 = d1 != null ? d1.length : 0;
                        SBBufferUtils.copyOrCloneArray(d1, 0, len3, tmpArrayD);
                        d[0] = tmpArrayD[0];
                    }
                    finally {
                        byte[][] relN = new byte[1][];
                        system.fpc_initialize_array_dynarr(relN, 0);
                        relN[0] = n1;
                        byte[][] relE = new byte[1][];
                        system.fpc_initialize_array_dynarr(relE, 0);
                        relE[0] = e1;
                        byte[][] relD = new byte[1][];
                        system.fpc_initialize_array_dynarr(relD, 0);
                        relD[0] = d1;
                        byte[][] relP = new byte[1][];
                        system.fpc_initialize_array_dynarr(relP, 0);
                        relP[0] = p1;
                        byte[][] relQ = new byte[1][];
                        system.fpc_initialize_array_dynarr(relQ, 0);
                        relQ[0] = q1;
                        byte[][] relDp = new byte[1][];
                        system.fpc_initialize_array_dynarr(relDp, 0);
                        relDp[0] = dp1;
                        byte[][] relDq = new byte[1][];
                        system.fpc_initialize_array_dynarr(relDq, 0);
                        relDq[0] = dq1;
                        byte[][] relQiv = new byte[1][];
                        system.fpc_initialize_array_dynarr(relQiv, 0);
                        relQiv[0] = qiv1;
                        // Runs whether or not the copies succeeded, so the locally held generated
                        // values, including the private ones, reach SBUtils.releaseArrays on every
                        // path out of the try.
                        SBUtils.releaseArrays(relN, relE, relD, relP, relQ, relDp, relDq, relQiv);
                        n1 = relN[0];
                        e1 = relE[0];
                        d1 = relD[0];
                        p1 = relP[0];
                        q1 = relQ[0];
                        dp1 = relDp[0];
                        dq1 = relDq[0];
                        qiv1 = relQiv[0];
                    }
                    // Reached only when the inner try completed, because an exception skips it on
                    // its way to the catch.
                    result = true;
                    return result;
                }
                catch (Exception exception) {
                    // When defaultExceptionHandler returns false, the exception is swallowed and
                    // the method falls through to return false.
                    if (SBBaseClasses.defaultExceptionHandler(exception, "")) throw exception;
                }
            } else {
                // buffers too small: report the size that is needed
                nSize[0] = max_size;
                // d and e get the same figure as n; e's actual minimum is 4, but the report uses
                // max_size for all three.
                d_size[0] = max_size;
                e_size[0] = max_size;
            }
            return result;
        } catch (Throwable throwable) {
            // The outer catch lets checked exceptions from the handler leave unchecked through
            // rethrow$.
            throw rethrow$(throwable);
        }
    }

    /**
     * Fills caller-supplied TLInt objects with a generated key: primes p and q ordered so p is not
     * greater than q, n = p * q, e set to the single digit 65537, d from lgcd of e and the product
     * of the two differences, and qiv from lgcd of p and q. A null argument returns false before
     * any work; otherwise the result is true, and exceptions propagate after the temporaries are
     * destroyed. Reassigning a parameter only changes the local reference, so the caller sees
     * results only through writes into the objects it passed.
     */
    public static final boolean generate( int nBits, TLInt n, TLInt e, TLInt d, TLInt p, TLInt q, TLInt qiv) {
        boolean generate = true;
        if (n == null || e == null || d == null || p == null || q == null || qiv == null) return false;
        TLInt[] tmpL_dn = new TLInt[1];
        SBMath.lCreate(tmpL_dn);
        TLInt dn = tmpL_dn[0];
        TLInt[] tmpL_p1 = new TLInt[1];
        SBMath.lCreate(tmpL_p1);
        TLInt p1 = tmpL_p1[0];
        TLInt[] tmpL_q1 = new TLInt[1];
        SBMath.lCreate(tmpL_q1);
        TLInt q1 = tmpL_q1[0];
        TLInt[] tmpL_k = new TLInt[1];
        SBMath.lCreate(tmpL_k);
        TLInt k = tmpL_k[0];
        // i1 is the size argument lGenPrime receives for each prime, nBits >>> 6, for example 32
        // for 2048 bits.
        int i1 = nBits >>> 6;
        try {
            TSBMathProgressFunc pgpArgs = new TSBMathProgressFunc();
            SBMath.lGenPrime(p, i1, true, pgpArgs, null, false);
            TSBMathProgressFunc pgpArgs_q = new TSBMathProgressFunc();
            SBMath.lGenPrime(q, i1, true, pgpArgs_q, null, false);
            // Swaps through k with lCopy: k takes p's value, p takes q's and q takes k's, which
            // leaves p not greater than q.
            if (SBMath.lGreater(p, q)) {
                TLInt[] tmpP = {k};
                SBMath.lCopy(tmpP, p);
                k = tmpP[0];
                TLInt[] tmpQ = {p};
                SBMath.lCopy(tmpQ, q);
                p = tmpQ[0];
                TLInt[] tmpK = {q};
                SBMath.lCopy(tmpK, k);
                q = tmpK[0];
            }
            TLInt[] tmpP_0 = {n};
            SBMath.lMult(p, q, tmpP_0);
            n = tmpP_0[0];
            TLInt[] tmpQ_1 = {p1};
            // dn has not been written since lCreate, so p1 and q1 are p and q minus that initial
            // value.
            SBMath.lSub(p, dn, tmpQ_1);
            p1 = tmpQ_1[0];
            TLInt[] tmpK_2 = {q1};
            SBMath.lSub(q, dn, tmpK_2);
            q1 = tmpK_2[0];
            TLInt[] tmpPhi = {dn};
            // dn is reused for the product p1 * q1, which lgcd works against below.
            SBMath.lMult(p1, q1, tmpPhi);
            dn = tmpPhi[0];
            // public exponent is fixed to 65537
            e.Digits[0] = 65537;
            // Length 1 marks only Digits[0] as in use, so any higher digits e already held are
            // ignored from now on.
            e.Length = 1;
            TLInt[] tmpK_3 = {k};
            TLInt[] tmpD = {d};
            // The second lgcd output lands in d's slot and is taken as the private exponent; k
            // receives the first output, which is not used.
            SBMath.lgcd(e, dn, tmpK_3, tmpD);
            k = tmpK_3[0];
            d = tmpD[0];
            TLInt[] tmpVar = {k};
            TLInt[] tmpVar1 = {qiv};
            // The same call pattern with p and q puts the second output into qiv; k is overwritten
            // again.
            SBMath.lgcd(p, q, tmpVar, tmpVar1);
            k = tmpVar[0];
            qiv = tmpVar1[0];
        } finally {
            // Only the four temporaries are destroyed; n, e, d, p, q and qiv belong to the caller.
            TLInt[] tmpDn = {dn};
            SBMath.lDestroy(tmpDn);
            dn = tmpDn[0];
            TLInt[] tmpP1 = {p1};
            SBMath.lDestroy(tmpP1);
            p1 = tmpP1[0];
            TLInt[] tmpQ1 = {q1};
            SBMath.lDestroy(tmpQ1);
            q1 = tmpQ1[0];
            TLInt[] tmpK = {k};
            SBMath.lDestroy(tmpK);
            k = tmpK[0];
        }
        return generate;
    }

    /**
     * Generates a key with the JCA path and loads n, e, d, p, q and the CRT coefficient into the
     * caller's TLInt objects with pointerToLInt; the two CRT exponents are discarded. The byte
     * arrays are released in a finally block. An exception goes to defaultExceptionHandler, which
     * either rethrows it or lets the method return false.
     */
    public static final boolean externalGenerate(int nBits, TLInt n, TLInt e, TLInt d, TLInt p, TLInt q, TLInt qiv) {
        boolean result = false;
        byte[] n1 = new byte[0];
        byte[] e1 = new byte[0];
        byte[] d1 = new byte[0];
        byte[] p1 = new byte[0];
        byte[] q1 = new byte[0];
        byte[] dp1 = new byte[0];
        byte[] dq1 = new byte[0];
        byte[] qiv1 = new byte[0];
        try {
            byte[][] tmpBufN = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpBufN, 0);
            tmpBufN[0] = n1;
            byte[][] tmpBufE = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpBufE, 0);
            tmpBufE[0] = e1;
            byte[][] tmpBufD = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpBufD, 0);
            tmpBufD[0] = d1;
            byte[][] tmpBufP = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpBufP, 0);
            tmpBufP[0] = p1;
            byte[][] tmpBufQ = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpBufQ, 0);
            tmpBufQ[0] = q1;
            byte[][] tmpBufDp = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpBufDp, 0);
            tmpBufDp[0] = dp1;
            byte[][] tmpBufDq = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpBufDq, 0);
            tmpBufDq[0] = dq1;
            byte[][] tmpBufQiv = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpBufQiv, 0);
            tmpBufQiv[0] = qiv1;
            // All eight holders are passed so intExternalGenerate can fill every slot, even though
            // dp1 and dq1 are never converted here.
            intExternalGenerate(nBits, tmpBufN, tmpBufE, tmpBufD, tmpBufP, tmpBufQ, tmpBufDp, tmpBufDq, tmpBufQiv);
            n1 = tmpBufN[0];
            e1 = tmpBufE[0];
            d1 = tmpBufD[0];
            p1 = tmpBufP[0];
            q1 = tmpBufQ[0];
            dp1 = tmpBufDp[0];
            dq1 = tmpBufDq[0];
            qiv1 = tmpBufQiv[0];
            try {
                TLInt[] tmpN1 = {n};
                // The two-argument pointerToLInt takes the whole array without an explicit length.
                SBMath.pointerToLInt(tmpN1, n1);
                n = tmpN1[0];
                TLInt[] tmpE = {e};
                SBMath.pointerToLInt(tmpE, e1);
                e = tmpE[0];
                TLInt[] tmpD = {d};
                SBMath.pointerToLInt(tmpD, d1);
                d = tmpD[0];
                TLInt[] tmpP = {p};
                SBMath.pointerToLInt(tmpP, p1);
                p = tmpP[0];
                TLInt[] tmpQ1 = {q};
                SBMath.pointerToLInt(tmpQ1, q1);
                q = tmpQ1[0];
                TLInt[] tmpQiv = {qiv};
                // qiv is filled from the last JCA value, the CRT coefficient from
                // getCrtCoefficient.
                SBMath.pointerToLInt(tmpQiv, qiv1);
                qiv = tmpQiv[0];
            }
            finally {
                byte[][] tmpN2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpN2, 0);
                tmpN2[0] = n1;
                byte[][] tmpE2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpE2, 0);
                tmpE2[0] = e1;
                byte[][] tmpD2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpD2, 0);
                tmpD2[0] = d1;
                byte[][] tmpP2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpP2, 0);
                tmpP2[0] = p1;
                byte[][] tmpQ2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpQ2, 0);
                tmpQ2[0] = q1;
                byte[][] tmpDp2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpDp2, 0);
                tmpDp2[0] = dp1;
                byte[][] tmpDq2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpDq2, 0);
                tmpDq2[0] = dq1;
                byte[][] tmpQiv2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpQiv2, 0);
                tmpQiv2[0] = qiv1;
                // Runs even if a conversion throws, so the generated byte arrays are released
                // before the exception reaches the catch.
                SBUtils.releaseArrays(tmpN2, tmpE2, tmpD2, tmpP2, tmpQ2, tmpDp2, tmpDq2, tmpQiv2);
                n1 = tmpN2[0];
                e1 = tmpE2[0];
                d1 = tmpD2[0];
                p1 = tmpP2[0];
                q1 = tmpQ2[0];
                dp1 = tmpDp2[0];
                dq1 = tmpDq2[0];
                qiv1 = tmpQiv2[0];
            }
            // Set only when generation and conversion finished without an exception.
            result = true;
        }
        catch (Exception exception) {
            // A handler result of true rethrows; false turns the failure into a return value of
            // false.
            if (SBBaseClasses.defaultExceptionHandler(exception, "")) {
                throw exception;
            }
        }
        return result;
    }

  /**
   * Generates n, e and d with SBMath primes and copies them into the caller's buffers. It also
   * writes a DER private-key SEQUENCE into buffer: a zero version INTEGER, then n, e, d, P, Q, D
   * mod PMinus1, D mod QMinus1 and an lgcd result of Q and P, each as an INTEGER. Capacities are
   * checked first; if any is too small, all four lengths receive the needed sizes and false
   * returns. Prime-generation failures pass through defaultExceptionHandler.
   */
  public static final boolean generate(int keyBitLength, byte[][] modulus, int[] modulusLen, byte[][] publicExponent, int[] publicExponentLen, byte[][] privateExponent, int[] privateExponentLen, byte[][] buffer, int[] bufferLen, TSBMathProgressFunc progressFunc, TObject progressParam)
  {
    try
    {
      boolean result;
      TLInt P = null;
      TLInt Q = null;
      TLInt N = null;
      TLInt Phi = null;
      TLInt PMinus1 = null;
      TLInt QMinus1 = null;
      TLInt IQ = null;
      TLInt D = null;
      TLInt Limit = null;
      TElASN1ConstrainedTag asn = null;
      byte[] arr = null;
      int arrLen = 0;
      int mLen = 0;
      int asnLen = 0;
      // fpcDeepCopy is called on progressFunc with f as its argument, and f is what lGenPrime
      // receives later, so a null progressFunc throws before any work.
      TSBMathProgressFunc f = new TSBMathProgressFunc();
      (progressFunc).fpcDeepCopy(f);
      result = false;
      arr = new byte[0];
      // mLen truncates to whole bytes: 1024 bits give 128.
      mLen = keyBitLength >>> 3;
      // asnLen = 4 * mLen + keyBitLength / 16 + 70; for 1024 bits that is 512 + 64 + 70 = 646
      // bytes.
      asnLen = (mLen << 2) + (keyBitLength >>> 4) + 1 + 1 + 18 + 50;
      // Report the required sizes when the supplied buffers are too small
      if ((mLen > modulusLen[0]) || (mLen > privateExponentLen[0]) || (publicExponentLen[0] < 4) || (bufferLen[0] < asnLen))
      {
        // publicExponentLen also receives mLen, although the check above needs only 4 bytes for
        // it.
        modulusLen[0] = mLen;
        privateExponentLen[0] = mLen;
        publicExponentLen[0] = mLen;
        bufferLen[0] = asnLen;
        return result;
      }
      {
        // Nine TLInt temporaries are created before the try, and the outer finally destroys all of
        // them however the method leaves.
        TLInt[] gRef_ = new TLInt[1];
        SBMath.lCreate(gRef_);
        P = gRef_[0];
      }
      {
        TLInt[] gRef_ = new TLInt[1];
        SBMath.lCreate(gRef_);
        Q = gRef_[0];
      }
      {
        TLInt[] gRef_ = new TLInt[1];
        SBMath.lCreate(gRef_);
        N = gRef_[0];
      }
      {
        TLInt[] gRef_ = new TLInt[1];
        SBMath.lCreate(gRef_);
        Phi = gRef_[0];
      }
      {
        TLInt[] gRef_ = new TLInt[1];
        SBMath.lCreate(gRef_);
        PMinus1 = gRef_[0];
      }
      {
        TLInt[] gRef_ = new TLInt[1];
        SBMath.lCreate(gRef_);
        QMinus1 = gRef_[0];
      }
      {
        TLInt[] gRef_ = new TLInt[1];
        SBMath.lCreate(gRef_);
        IQ = gRef_[0];
      }
      {
        TLInt[] gRef_ = new TLInt[1];
        SBMath.lCreate(gRef_);
        D = gRef_[0];
      }
      {
        TLInt[] gRef_ = new TLInt[1];
        SBMath.lCreate(gRef_);
        Limit = gRef_[0];
      }
      try
      {
        try
        {
          // Both primes are generated with keyBitLength >>> 6. Unlike the other generators here,
          // this call passes the caller's progress function, progressParam and a final flag of
          // true.
          SBMath.lGenPrime(P, keyBitLength >>> 6, true, f, progressParam, true);
          SBMath.lGenPrime(Q, keyBitLength >>> 6, true, f, progressParam, true);
        }
        catch (Exception e)
        {
          // If the handler does not rethrow, the method returns false, and the outer finally still
          // destroys the temporaries.
          if(SBBaseClasses.defaultExceptionHandler(e, ""))
            throw e;
          result = false;
          return result;
        }
        {
          TLInt[] gRef_ = new TLInt[]{N};
          // N = P * Q is the modulus written out below.
          SBMath.lMult(P,Q,gRef_);
          N = gRef_[0];
        }
        // Phi still holds the value it got from lCreate here
        {
          TLInt[] gRef_1 = new TLInt[]{PMinus1};
          // PMinus1 and QMinus1 are kept to the end because D is reduced modulo each of them for
          // the sixth and seventh fields.
          SBMath.lSub(P,Phi,gRef_1);
          PMinus1 = gRef_1[0];
        }
        {
          TLInt[] gRef_2 = new TLInt[]{QMinus1};
          SBMath.lSub(Q,Phi,gRef_2);
          QMinus1 = gRef_2[0];
        }
        {
          TLInt[] gRef_3 = new TLInt[]{Phi};
          // Phi is overwritten with PMinus1 * QMinus1, the value lgcd works against next.
          SBMath.lMult(PMinus1,QMinus1,gRef_3);
          Phi = gRef_3[0];
        }
        {
          TLInt[] gRef_4 = new TLInt[]{Limit};
          // Limit takes the same value the byte-array generate uses as its public exponent. It is
          // written out as the public exponent and later reused as scratch for the derived fields.
          SBMath.lInit(gRef_4,"00010001");
          Limit = gRef_4[0];
        }
        {
          TLInt[] gRef_5 = new TLInt[]{IQ};
          TLInt[] gRef_6 = new TLInt[]{D};
          // The second lgcd output becomes D, the private exponent; IQ receives the first and is
          // overwritten later.
          SBMath.lgcd(Limit,Phi,gRef_5,gRef_6);
          IQ = gRef_5[0];
          D = gRef_6[0];
        }
        // lIntToPointerTrunc copies each value into the caller's buffer and stores the written
        // length back, and the arrays are then resized to exactly those lengths.
        SBMath.lIntToPointerTrunc(N, modulus, modulusLen);
        SBMath.lIntToPointerTrunc(Limit, publicExponent, publicExponentLen);
        SBMath.lIntToPointerTrunc(D, privateExponent, privateExponentLen);
        modulus[0] = (byte[])system.fpc_setlength_dynarr_generic(modulus[0], new byte[modulusLen[0]], false, true);
        publicExponent[0] = (byte[])system.fpc_setlength_dynarr_generic(publicExponent[0], new byte[publicExponentLen[0]], false, true);
        privateExponent[0] = (byte[])system.fpc_setlength_dynarr_generic(privateExponent[0], new byte[privateExponentLen[0]], false, true);
        // The nine fields are added in the order decodePrivateKey reads them: version, modulus,
        // public exponent, private exponent, then the five values derived from P and Q.
        asn = TElASN1ConstrainedTag.createInstance();
        try
        {
          TElASN1SimpleTag field;
          // 48 is the SEQUENCE tag 0x30, and 2 is the INTEGER tag used for every field.
          asn.setTagId((byte)48);
          field = (TElASN1SimpleTag)asn.getField(asn.addField(false));
          field.setTagId((byte)2);
          field.setContent(generate$$20$ZeroTagContent);
          field = (TElASN1SimpleTag)asn.getField(asn.addField(false));
          field.setTagId((byte)2);
          // A first byte with its top bit set would make the INTEGER negative, so such values get
          // a leading 00: modulus bytes C3 ... become 00 C3 .... Values whose first byte is below
          // 0x80 are copied unchanged.
          if (((modulus[0][0])&0xff) < (128))
          {
            arrLen = (modulus[0] != null ? modulus[0].length : 0);
            arr = SBBufferUtils.newByteArray (arrLen);
            SBBufferUtils.sbMove(modulus[0], 0, arr, 0, (modulus[0] != null ? modulus[0].length : 0));
          }
          else
          {
            arrLen = (modulus[0] != null ? modulus[0].length : 0);
            arr = (byte[])system.fpc_setlength_dynarr_generic(arr, new byte[arrLen + 1], false, true);
            arr[0] = 0;
            SBBufferUtils.sbMove(modulus[0], 0, arr, 1, (modulus[0] != null ? modulus[0].length : 0));
          }
          // The tag gets its own copy because arr is reused for every later field.
          field.setContent(SBBufferUtils.cloneArray(arr));
          field = (TElASN1SimpleTag)asn.getField(asn.addField(false));
          field.setTagId((byte)2);
          if (((publicExponent[0][0])&0xff) < (128))
          {
            arrLen = (publicExponent[0] != null ? publicExponent[0].length : 0);
            arr = SBBufferUtils.newByteArray (arrLen);
            SBBufferUtils.sbMove(publicExponent[0], 0, arr, 0, (publicExponent[0] != null ? publicExponent[0].length : 0));
          }
          else
          {
            arrLen = (publicExponent[0] != null ? publicExponent[0].length : 0);
            arr = (byte[])system.fpc_setlength_dynarr_generic(arr, new byte[arrLen + 1], false, true);
            arr[0] = 0;
            SBBufferUtils.sbMove(publicExponent[0], 0, arr, 1, (publicExponent[0] != null ? publicExponent[0].length : 0));
          }
          field.setContent(SBBufferUtils.cloneArray(arr));
          field = (TElASN1SimpleTag)asn.getField(asn.addField(false));
          field.setTagId((byte)2);
          if (((privateExponent[0][0])&0xff) < (128))
          {
            arrLen = (privateExponent[0] != null ? privateExponent[0].length : 0);
            arr = SBBufferUtils.newByteArray (arrLen);
            SBBufferUtils.sbMove(privateExponent[0], 0, arr, 0, (privateExponent[0] != null ? privateExponent[0].length : 0));
          }
          else
          {
            arrLen = (privateExponent[0] != null ? privateExponent[0].length : 0);
            arr = (byte[])system.fpc_setlength_dynarr_generic(arr, new byte[arrLen + 1], false, true);
            arr[0] = 0;
            SBBufferUtils.sbMove(privateExponent[0], 0, arr, 1, (privateExponent[0] != null ? privateExponent[0].length : 0));
          }
          field.setContent(SBBufferUtils.cloneArray(arr));
          field = (TElASN1SimpleTag)asn.getField(asn.addField(false));
          field.setTagId((byte)2);
          // P and Q are converted here instead of being taken from caller buffers. The buffer is
          // sized at four bytes per lLength unit, and lIntToPointer reports the bytes written.
          arrLen = SBMath.lLength(P) << 2;
          arr = SBBufferUtils.newByteArray (arrLen);
          {
            byte[][] tempRef_arr = new byte[][]{arr};
            int[] tempRef_arrLen = new int[]{arrLen};
            SBMath.lIntToPointer(P,tempRef_arr,tempRef_arrLen);
            arr = tempRef_arr[0];
            arrLen = tempRef_arrLen[0];
          }
          // When the top bit is set, the array grows by one, its old bytes move up one place and
          // index 0 becomes 00: a 64-byte value 9A ... becomes 65 bytes 00 9A ....
          if (((arr[0])&0xff) >= (128))
          {
            arrLen = (arr != null ? arr.length : 0);
            arr = (byte[])system.fpc_setlength_dynarr_generic(arr, new byte[arrLen + 1], false, true);
            SBBufferUtils.sbMove(arr, 0, arr, 1, (arr != null ? arr.length : 0) - 1);
            arr[0] = 0;
          }
          field.setContent(SBBufferUtils.cloneArray(arr));
          field = (TElASN1SimpleTag)asn.getField(asn.addField(false));
          field.setTagId((byte)2);
          arrLen = SBMath.lLength(Q) << 2;
          arr = SBBufferUtils.newByteArray (arrLen);
          {
            byte[][] tempRef_arr = new byte[][]{arr};
            int[] tempRef_arrLen = new int[]{arrLen};
            SBMath.lIntToPointer(Q,tempRef_arr,tempRef_arrLen);
            arr = tempRef_arr[0];
            arrLen = tempRef_arrLen[0];
          }
          if (((arr[0])&0xff) >= (128))
          {
            arrLen = (arr != null ? arr.length : 0);
            arr = (byte[])system.fpc_setlength_dynarr_generic(arr, new byte[arrLen + 1], false, true);
            SBBufferUtils.sbMove(arr, 0, arr, 1, (arr != null ? arr.length : 0) - 1);
            arr[0] = 0;
          }
          field.setContent(SBBufferUtils.cloneArray(arr));
          {
            TLInt[] gRef_10 = new TLInt[]{Limit};
            // Limit is no longer needed as the exponent, so it now receives D mod PMinus1 for the
            // sixth field.
            SBMath.lModEx(D,PMinus1,gRef_10);
            Limit = gRef_10[0];
          }
          field = (TElASN1SimpleTag)asn.getField(asn.addField(false));
          field.setTagId((byte)2);
          arrLen = SBMath.lLength(Limit) << 2;
          arr = SBBufferUtils.newByteArray (arrLen);
          {
            byte[][] tempRef_arr = new byte[][]{arr};
            int[] tempRef_arrLen = new int[]{arrLen};
            SBMath.lIntToPointer(Limit,tempRef_arr,tempRef_arrLen);
            arr = tempRef_arr[0];
            arrLen = tempRef_arrLen[0];
          }
          if (((arr[0])&0xff) >= (128))
          {
            arrLen = (arr != null ? arr.length : 0);
            arr = (byte[])system.fpc_setlength_dynarr_generic(arr, new byte[arrLen + 1], false, true);
            SBBufferUtils.sbMove(arr, 0, arr, 1, (arr != null ? arr.length : 0) - 1);
            arr[0] = 0;
          }
          field.setContent(SBBufferUtils.cloneArray(arr));
          {
            TLInt[] gRef_11 = new TLInt[]{Limit};
            // Limit is overwritten again, with D mod QMinus1 for the seventh field.
            SBMath.lModEx(D,QMinus1,gRef_11);
            Limit = gRef_11[0];
          }
          field = (TElASN1SimpleTag)asn.getField(asn.addField(false));
          field.setTagId((byte)2);
          arrLen = SBMath.lLength(Limit) << 2;
          arr = SBBufferUtils.newByteArray (arrLen);
          {
            byte[][] tempRef_arr = new byte[][]{arr};
            int[] tempRef_arrLen = new int[]{arrLen};
            SBMath.lIntToPointer(Limit,tempRef_arr,tempRef_arrLen);
            arr = tempRef_arr[0];
            arrLen = tempRef_arrLen[0];
          }
          if (((arr[0])&0xff) >= (128))
          {
            arrLen = (arr != null ? arr.length : 0);
            arr = (byte[])system.fpc_setlength_dynarr_generic(arr, new byte[arrLen + 1], false, true);
            SBBufferUtils.sbMove(arr, 0, arr, 1, (arr != null ? arr.length : 0) - 1);
            arr[0] = 0;
          }
          field.setContent(SBBufferUtils.cloneArray(arr));
          {
            TLInt[] gRef_12 = new TLInt[]{IQ};
            TLInt[] gRef_13 = new TLInt[]{Limit};
            // lgcd of Q and P writes its second result into Limit, which becomes the ninth field;
            // IQ receives the first.
            SBMath.lgcd(Q,P,gRef_12,gRef_13);
            IQ = gRef_12[0];
            Limit = gRef_13[0];
          }
          field = (TElASN1SimpleTag)asn.getField(asn.addField(false));
          field.setTagId((byte)2);
          arrLen = SBMath.lLength(Limit) << 2;
          arr = SBBufferUtils.newByteArray (arrLen);
          {
            byte[][] tempRef_arr = new byte[][]{arr};
            int[] tempRef_arrLen = new int[]{arrLen};
            SBMath.lIntToPointer(Limit,tempRef_arr,tempRef_arrLen);
            arr = tempRef_arr[0];
            arrLen = tempRef_arrLen[0];
          }
          if (((arr[0])&0xff) >= (128))
          {
            arrLen = (arr != null ? arr.length : 0);
            arr = (byte[])system.fpc_setlength_dynarr_generic(arr, new byte[arrLen + 1], false, true);
            SBBufferUtils.sbMove(arr, 0, arr, 1, (arr != null ? arr.length : 0) - 1);
            arr[0] = 0;
          }
          field.setContent(SBBufferUtils.cloneArray(arr));
          // saveToBuffer serializes the SEQUENCE into the caller's buffer and length, and its
          // return value is the method's result.
          result = asn.saveToBuffer(buffer, bufferLen);
        }
        finally
        {
          {
            // The ASN.1 tree is freed even when encoding throws.
            Object[] sbUtilsTempVar = new Object[]{asn};
            SBUtils.freeAndNil(sbUtilsTempVar);
            asn = (TElASN1ConstrainedTag)sbUtilsTempVar[0];
          }
        }
      }
      finally
      {
        {
          // Every TLInt is destroyed here, including on the early return after a handled
          // prime-generation failure.
          TLInt[] gRef_14 = new TLInt[]{P};
          SBMath.lDestroy(gRef_14);
          P = gRef_14[0];
        }
        {
          TLInt[] gRef_15 = new TLInt[]{Q};
          SBMath.lDestroy(gRef_15);
          Q = gRef_15[0];
        }
        {
          TLInt[] gRef_16 = new TLInt[]{N};
          SBMath.lDestroy(gRef_16);
          N = gRef_16[0];
        }
        {
          TLInt[] gRef_17 = new TLInt[]{Phi};
          SBMath.lDestroy(gRef_17);
          Phi = gRef_17[0];
        }
        {
          TLInt[] gRef_18 = new TLInt[]{PMinus1};
          SBMath.lDestroy(gRef_18);
          PMinus1 = gRef_18[0];
        }
        {
          TLInt[] gRef_19 = new TLInt[]{QMinus1};
          SBMath.lDestroy(gRef_19);
          QMinus1 = gRef_19[0];
        }
        {
          TLInt[] gRef_20 = new TLInt[]{IQ};
          SBMath.lDestroy(gRef_20);
          IQ = gRef_20[0];
        }
        {
          TLInt[] gRef_21 = new TLInt[]{D};
          SBMath.lDestroy(gRef_21);
          D = gRef_21[0];
        }
        {
          TLInt[] gRef_22 = new TLInt[]{Limit};
          SBMath.lDestroy(gRef_22);
          Limit = gRef_22[0];
        }
      }
      return result;
    }
    catch (Throwable thrown)
    {
      // Checked exceptions leave unchecked through rethrow$.
      throw rethrow$(thrown);
    }
  }

  /**
   * Generates a key through the JCA path, copies n, e and d into the caller's existing buffers,
   * and encodes all eight values with encodePrivateKey into privateKeyBlob. The capacity rules and
   * blob size formula match the eleven-argument generate; if any buffer is too small, every length
   * receives its needed size. The result is encodePrivateKey's return value, or false when
   * defaultExceptionHandler absorbs an exception.
   */
  public static final boolean externalGenerate(int bits, byte[][] modulus, int[] modulusSize, byte[][] publicExponent, int[] publicExponentSize, byte[][] privateExponent, int[] privateExponentSize, byte[][] privateKeyBlob, int[] privateKeyBlobSize, TSBMathProgressFunc progressFunc, TObject data)
  {
    progressFunc.fpcDeepCopy(new TSBMathProgressFunc());
    boolean result = false;
    byte[] m = new byte[0];
    byte[] e = new byte[0];
    byte[] d = new byte[0];
    byte[] p = new byte[0];
    byte[] q = new byte[0];
    byte[] dp = new byte[0];
    byte[] dq = new byte[0];
    byte[] u = new byte[0];
    int keyLen = bits >>> 3;
    // blobLen = 4 * keyLen + bits / 16 + 70, the same size generate requires: 2048 bits give 1024
    // + 128 + 70 = 1222 bytes.
    int blobLen = (keyLen << 2) + ((bits >>> 4) + 1) + 69;
    if (keyLen <= modulusSize[0] && keyLen <= privateExponentSize[0] && publicExponentSize[0] >= 4 && privateKeyBlobSize[0] >= blobLen)
    {
      try
      {
        byte[][] mHolder = new byte[][] {m};
        byte[][] eHolder = new byte[][] {e};
        byte[][] dHolder = new byte[][] {d};
        byte[][] pHolder = new byte[][] {p};
        byte[][] qHolder = new byte[][] {q};
        byte[][] dpHolder = new byte[][] {dp};
        byte[][] dqHolder = new byte[][] {dq};
        byte[][] uHolder = new byte[][] {u};
        intExternalGenerate(bits, mHolder, eHolder, dHolder, pHolder, qHolder, dpHolder, dqHolder, uHolder);
        m = mHolder[0];
        e = eHolder[0];
        d = dHolder[0];
        p = pHolder[0];
        q = qHolder[0];
        dp = dpHolder[0];
        dq = dqHolder[0];
        u = uHolder[0];
        boolean encoded;
        try
        {
          int mLen = (m != null ? m.length : 0);
          modulusSize[0] = mLen;
          // sbMove copies into the array already held in modulus[0]. That array must have room for
          // mLen bytes, and modulusSize reports the count.
          SBBufferUtils.sbMove(m, 0, modulus[0], 0, mLen);
          int eLen = (e != null ? e.length : 0);
          publicExponentSize[0] = eLen;
          SBBufferUtils.sbMove(e, 0, publicExponent[0], 0, eLen);
          int dLen = (d != null ? d.length : 0);
          privateExponentSize[0] = dLen;
          SBBufferUtils.sbMove(d, 0, privateExponent[0], 0, dLen);
          byte[][] blobHolder = new byte[][] {privateKeyBlob[0]};
          int[] blobSizeHolder = new int[] {privateKeyBlobSize[0]};
          // All eight values go into the blob, in the order the seventeen-argument
          // decodePrivateKey reads them.
          encoded = encodePrivateKey(m, e, d, p, q, dp, dq, u, blobHolder, blobSizeHolder);
          privateKeyBlob[0] = blobHolder[0];
          privateKeyBlobSize[0] = blobSizeHolder[0];
        }
        finally
        {
          // Runs on every path, so the locally held generated values reach releaseArrays even if
          // encoding throws.
          SBUtils.releaseArrays(new byte[][] {m}, new byte[][] {e}, new byte[][] {d}, new byte[][] {p},
              new byte[][] {q}, new byte[][] {dp}, new byte[][] {dq}, new byte[][] {u});
        }
        // Reached only without an exception, so result reflects encodePrivateKey alone.
        result = encoded;
      }
      catch (Exception ex)
      {
        if (SBBaseClasses.defaultExceptionHandler(ex, ""))
          throw ex;
      }
    }
    else
    {
      // Buffers too small: report the sizes that are needed
      modulusSize[0] = keyLen;
      // The private and public exponent sizes are reported as keyLen too, matching the other
      // generators.
      privateExponentSize[0] = keyLen;
      publicExponentSize[0] = keyLen;
      privateKeyBlobSize[0] = blobLen;
    }
    return result;
  }

  /**
   * Signs data with PKCS#1 v1.5 type 1 padding and a plain modular exponentiation. data is placed
   * unchanged at the end of a block as long as the modulus's significant bytes. The block is
   * blinded when params is given, raised to exponent mod modulus and unblinded. signatureLen must
   * reach the full modulus length or receives it; data longer than the significant length minus 11
   * sets signatureLen to 0. Both cases return false.
   */
  public static final boolean sign(byte[] data, byte[] modulus, byte[] exponent, byte[][] signature, int[] signatureLen, TElRSAAntiTimingParams params)
  {
    boolean result = false;
    byte[] em = null;
    TLInt message = null;
    TLInt rsahash = null;
    TLInt e = null;
    TLInt n = null;
    TLInt kinv = null;
    TLInt k = null;
    TLInt tmp = null;
    int dataLen = (data != null ? data.length : 0);
    int modulusLen = (modulus != null ? modulus.length : 0);
    if (signatureLen[0] >= modulusLen)
    {
      int zeroLen = 0;
      // Counts the modulus's leading zero bytes; a 257-byte modulus with one leading zero gives
      // Len 256.
      while (((int)(modulus[zeroLen]) == 0) && zeroLen < modulusLen)
        zeroLen++;
      int Len = modulusLen - zeroLen;
      // Eleven bytes of overhead are required: 00 01, at least eight FF bytes and the 00
      // separator. A 256-byte block therefore takes up to 245 data bytes.
      if (Len - 11 >= dataLen)
      {
        // PKCS#1 v1.5 block type 1: 00 01 FF..FF 00 || data
        em = SBBufferUtils.newByteArray(Len);
        // offset is where the data starts: 256 - 51 = 205 for 51 data bytes, which puts the
        // separator at 204.
        int offset = Len - dataLen;
        SBBufferUtils.sbMove(data, 0, em, offset, dataLen);
        em[0] = 0;
        em[1] = 1;
        // The loop fills indices 2 to paddlen with FF. For offset 205, paddlen is 203, so FF
        // covers 2..203 and the 00 at offset - 1 = 204 follows directly.
        int paddlen = offset - 2;
        if (paddlen >= 2)
        {
          int k0 = 1;
          do
          {
            k0++;
            em[k0] = (byte)(0xFF);
          } while (!(paddlen <= k0));
        }
        // The separator is written last; the copy and the loop above set the rest of em.
        em[offset - 1] = 0;
        {
          TLInt[] __tempInt0 = new TLInt[] {null};
          SBMath.lCreate(__tempInt0);
          message = __tempInt0[0];
        }
        {
          TLInt[] __tempInt1 = new TLInt[] {null};
          SBMath.lCreate(__tempInt1);
          rsahash = __tempInt1[0];
        }
        {
          TLInt[] __tempInt2 = new TLInt[] {null};
          SBMath.lCreate(__tempInt2);
          e = __tempInt2[0];
        }
        {
          TLInt[] __tempInt3 = new TLInt[] {null};
          SBMath.lCreate(__tempInt3);
          n = __tempInt3[0];
        }
        {
          TLInt[] __tempInt4 = new TLInt[] {null};
          SBMath.lCreate(__tempInt4);
          kinv = __tempInt4[0];
        }
        {
          TLInt[] __tempInt5 = new TLInt[] {null};
          SBMath.lCreate(__tempInt5);
          k = __tempInt5[0];
        }
        {
          TLInt[] __tempInt6 = new TLInt[] {null};
          SBMath.lCreate(__tempInt6);
          tmp = __tempInt6[0];
        }
        try
        {
          {
            TLInt[] __tempInt7 = new TLInt[] {message};
            SBMath.pointerToLInt(__tempInt7, em, (em != null ? em.length : 0));
            message = __tempInt7[0];
          }
          {
            TLInt[] __tempInt8 = new TLInt[] {e};
            SBMath.pointerToLInt(__tempInt8, exponent, (exponent != null ? exponent.length : 0));
            e = __tempInt8[0];
          }
          {
            TLInt[] __tempInt9 = new TLInt[] {n};
            SBMath.pointerToLInt(__tempInt9, modulus, (modulus != null ? modulus.length : 0));
            n = __tempInt9[0];
          }
          // Blind the message with k before exponentiation and unblind the result with kinv
          if (params != null)
            params.getNextBlindingPair(k, kinv);
          {
            // Without params, k and kinv keep their lCreate values and are still multiplied in.
            // tmp = message * k, reduced mod n next, so the exponentiation works on the blinded
            // block.
            TLInt[] __tempInt10 = new TLInt[] {tmp};
            SBMath.lMult(message, k, __tempInt10);
            tmp = __tempInt10[0];
          }
          {
            TLInt[] __tempInt11 = new TLInt[] {message};
            SBMath.lModEx(tmp, n, __tempInt11);
            message = __tempInt11[0];
          }
          {
            TLInt[] __tempInt12 = new TLInt[] {rsahash};
            TSBMathProgressFunc progress = new TSBMathProgressFunc();
            TSBMathProgressFunc progress2 = progress;
            // rsahash = blinded message ^ exponent mod n.
            SBMath.lmModPower(message, e, n, __tempInt12, progress2, null, false);
            rsahash = __tempInt12[0];
          }
          {
            TLInt[] __tempInt13 = new TLInt[] {tmp};
            // Multiplying by kinv and reducing mod n undoes the blinding when k and kinv came from
            // the same getNextBlindingPair call.
            SBMath.lMult(rsahash, kinv, __tempInt13);
            tmp = __tempInt13[0];
          }
          {
            TLInt[] __tempInt14 = new TLInt[] {rsahash};
            SBMath.lModEx(tmp, n, __tempInt14);
            rsahash = __tempInt14[0];
          }
          {
            byte[][] __tempBytes0 = new byte[][] {signature[0]};
            int[] __tempInt15 = new int[] {signatureLen[0]};
            // lIntToPointer writes into the caller's signature array and stores the written byte
            // count in signatureLen.
            SBMath.lIntToPointer(rsahash, __tempBytes0, __tempInt15);
            signature[0] = __tempBytes0[0];
            signatureLen[0] = __tempInt15[0];
          }
        }
        finally
        {
          {
            // The seven temporaries are destroyed in a finally block, so an exponentiation failure
            // does not leave them behind.
            TLInt[] __tempInt22 = new TLInt[] {message};
            SBMath.lDestroy(__tempInt22);
            message = __tempInt22[0];
          }
          {
            TLInt[] __tempInt21 = new TLInt[] {rsahash};
            SBMath.lDestroy(__tempInt21);
            rsahash = __tempInt21[0];
          }
          {
            TLInt[] __tempInt20 = new TLInt[] {e};
            SBMath.lDestroy(__tempInt20);
            e = __tempInt20[0];
          }
          {
            TLInt[] __tempInt19 = new TLInt[] {n};
            SBMath.lDestroy(__tempInt19);
            n = __tempInt19[0];
          }
          {
            TLInt[] __tempInt18 = new TLInt[] {kinv};
            SBMath.lDestroy(__tempInt18);
            kinv = __tempInt18[0];
          }
          {
            TLInt[] __tempInt17 = new TLInt[] {k};
            SBMath.lDestroy(__tempInt17);
            k = __tempInt17[0];
          }
          {
            TLInt[] __tempInt16 = new TLInt[] {tmp};
            SBMath.lDestroy(__tempInt16);
            tmp = __tempInt16[0];
          }
        }
        // Set once the block has been signed; any exception skips this line.
        result = true;
      }
      else
        signatureLen[0] = 0;
    }
    else
      signatureLen[0] = modulusLen;
    return result;
  }

  /**
   * Encrypts data with PKCS#1 v1.5 type 2 padding. The block is as long as the modulus's
   * significant bytes, starts 00 02, holds random padding up to a 00 separator and ends with data.
   * It is raised to exponent mod modulus and written with lIntToPointerTrunc. Data longer than
   * that length minus 11 sets outputLen to 0, and a buffer shorter than the full modulus gets
   * outputLen set to it. Both cases return false; no blinding is applied.
   */
  public static final boolean encrypt(byte[] data, byte[] modulus, byte[] exponent, byte[][] output, int[] outputLen)
  {
    boolean result = false;
    int modulusLen = (modulus != null ? modulus.length : 0);
    int start = 0;
    // Skips leading zero bytes: a 129-byte modulus starting with 00 leaves modulusLen 128 and
    // start 1.
    while (modulusLen > 0 && (int)(modulus[start]) == 0)
    {
      modulusLen--;
      start++;
    }
    int dataLen = (data != null ? data.length : 0);
    // At least 11 bytes are reserved for 00 02, eight padding bytes and the separator, so a
    // 128-byte block takes up to 117 data bytes.
    if (dataLen > modulusLen - 11)
      outputLen[0] = 0;
    else
    {
      // The capacity test uses the modulus length including leading zeros, unlike the block
      // length.
      if ((modulus != null ? modulus.length : 0) > outputLen[0])
        outputLen[0] = (modulus != null ? modulus.length : 0);
      else
      {
        // PKCS#1 v1.5 block type 2: 00 02 <non-zero random bytes> 00 || data
        dataLen = (data != null ? data.length : 0);
        byte[] em = SBBufferUtils.newByteArray(modulusLen);
        em[0] = 0;
        em[1] = 2;
        // With a 128-byte block and 16 data bytes, paddlen is 110, so random bytes fill 2..110,
        // the separator sits at 111 and the data occupies 112..127.
        int paddlen = (em != null ? em.length : 0) - dataLen - 2;
        if (paddlen >= 2)
        {
          int k0 = 1;
          do
          {
            k0++;
            {
              // Each padding byte is sbRndGenerate(255) plus one, masked to a byte.
              em[k0] = (byte)((SBRandom.sbRndGenerate(255) + 1) & ((byte)(0xFF)));
            }
          } while (!(paddlen <= k0));
        }
        em[(em != null ? em.length : 0) - dataLen - 1] = 0;
        SBBufferUtils.sbMove(data, 0, em, (em != null ? em.length : 0) - dataLen, dataLen);
        TLInt plain = null;
        TLInt d = null;
        TLInt n = null;
        TLInt encr = null;
        {
          TLInt[] __tempInt23 = new TLInt[] {null};
          SBMath.lCreate(__tempInt23);
          plain = __tempInt23[0];
        }
        {
          TLInt[] __tempInt25 = new TLInt[] {null};
          SBMath.lCreate(__tempInt25);
          d = __tempInt25[0];
        }
        {
          TLInt[] __tempInt26 = new TLInt[] {null};
          SBMath.lCreate(__tempInt26);
          n = __tempInt26[0];
        }
        {
          TLInt[] __tempInt24 = new TLInt[] {null};
          SBMath.lCreate(__tempInt24);
          encr = __tempInt24[0];
        }
        {
          TLInt[] __tempInt27 = new TLInt[] {plain};
          SBMath.pointerToLInt(__tempInt27, em, (em != null ? em.length : 0));
          plain = __tempInt27[0];
        }
        {
          TLInt[] __tempInt28 = new TLInt[] {d};
          SBMath.pointerToLInt(__tempInt28, exponent, (exponent != null ? exponent.length : 0));
          d = __tempInt28[0];
        }
        {
          TLInt[] __tempInt29 = new TLInt[] {n};
          SBMath.pointerToLInt(__tempInt29, modulus, (modulus != null ? modulus.length : 0));
          n = __tempInt29[0];
        }
        {
          TLInt[] __tempInt30 = new TLInt[] {encr};
          TSBMathProgressFunc progress = new TSBMathProgressFunc();
          TSBMathProgressFunc progress2 = progress;
          // encr = plain ^ exponent mod n; the TLInt named d holds the caller's exponent.
          SBMath.lmModPower(plain, d, n, __tempInt30, progress2, null, false);
          encr = __tempInt30[0];
        }
        {
          byte[][] __tempBytes1 = new byte[][] {output[0]};
          int[] __tempInt31 = new int[] {outputLen[0]};
          // lIntToPointerTrunc writes into the caller's output array and stores the written length
          // back.
          SBMath.lIntToPointerTrunc(encr, __tempBytes1, __tempInt31);
          output[0] = __tempBytes1[0];
          outputLen[0] = __tempInt31[0];
        }
        {
          TLInt[] __tempInt35 = new TLInt[] {plain};
          SBMath.lDestroy(__tempInt35);
          plain = __tempInt35[0];
        }
        {
          TLInt[] __tempInt33 = new TLInt[] {d};
          SBMath.lDestroy(__tempInt33);
          d = __tempInt33[0];
        }
        {
          TLInt[] __tempInt32 = new TLInt[] {n};
          SBMath.lDestroy(__tempInt32);
          n = __tempInt32[0];
        }
        {
          TLInt[] __tempInt34 = new TLInt[] {encr};
          SBMath.lDestroy(__tempInt34);
          encr = __tempInt34[0];
        }
        // Set once the output has been written.
        result = true;
      }
    }
    return result;
  }

  /**
   * Encrypts with PKCS#1 v1.5 type 2 padding using TLInt modulus and exponent. outputLen must hold
   * four bytes per lLength unit of the modulus; otherwise it receives that size and false returns.
   * The block length is the modulus's byte length from its bit count, and data longer than that
   * minus 11 returns false with outputLen untouched. The ciphertext is copied out only if its
   * word-rounded size fits.
   */
  public static final boolean encrypt(byte[] data, byte[][] output, int[] outputLen, TLInt modulus, TLInt exponent)
  {
    // This first len is the word-rounded capacity the caller must supply.
    int len = SBMath.lLength(modulus) << 2;
    boolean result = false;
    if (outputLen[0] >= len)
    {
      // Byte length of the modulus, with the bit count taken as unsigned
      len = (int)(((SBMath.lBitCount(modulus) & 0xFFFFFFFFL) - 1L >>> 3) + 1L);
      if ((data != null ? data.length : 0) > len - 11)
        return result;
      byte[] b = SBBufferUtils.newByteArray(len);
      b[0] = 0;
      b[1] = 2;
      int j = (data != null ? data.length : 0);
      // num2 is the last padding index. With a 256-byte block and 16 data bytes it is 238, so the
      // separator goes to 239 and the data fills 240..255.
      int num2 = (b != null ? b.length : 0) - j - 2;
      if (num2 >= 2)
      {
        int paddlen = 1;
        do
        {
          paddlen++;
          // Padding bytes must be non-zero
          do
          {
            // The draw is masked to one byte, and the enclosing loop repeats it for the same index
            // while the byte is zero.
            int k = SBRandom.sbRndGenerate(256) & 0xFF;
            b[paddlen] = (byte)(k & 0xFF);
          } while ((b[paddlen] & ((byte)(0xFF))) == ((byte)(0)));
        } while (!(num2 <= paddlen));
      }
      // The separator directly precedes the data at the end of the block.
      b[(b != null ? b.length : 0) - (data != null ? data.length : 0) - 1] = 0;
      SBBufferUtils.sbMove(data, 0, b, (b != null ? b.length : 0) - (data != null ? data.length : 0), (data != null ? data.length : 0));
      TLInt msg = null;
      TLInt dec = null;
      {
        TLInt[] __tempInt36 = new TLInt[] {null};
        SBMath.lCreate(__tempInt36);
        msg = __tempInt36[0];
      }
      {
        TLInt[] __tempInt37 = new TLInt[] {null};
        SBMath.lCreate(__tempInt37);
        dec = __tempInt37[0];
      }
      {
        TLInt[] __tempInt38 = new TLInt[] {msg};
        SBMath.pointerToLInt(__tempInt38, b, (b != null ? b.length : 0));
        msg = __tempInt38[0];
      }
      {
        TLInt[] __tempInt39 = new TLInt[] {dec};
        TSBMathProgressFunc progress = new TSBMathProgressFunc();
        TSBMathProgressFunc progress2 = progress;
        // dec = msg ^ exponent mod modulus; this path uses no blinding pair.
        SBMath.lmModPower(msg, exponent, modulus, __tempInt39, progress2, null, false);
        dec = __tempInt39[0];
      }
      {
        TLInt[] __tempInt40 = new TLInt[] {msg};
        SBMath.lDestroy(__tempInt40);
        msg = __tempInt40[0];
      }
      // Output is written only if the word-rounded result fits the capacity; otherwise result
      // stays false and outputLen keeps its value.
      if ((SBMath.lLength(dec) << 2) <= outputLen[0])
      {
        {
          byte[][] __tempBytes2 = new byte[][] {output[0]};
          int[] __tempInt41 = new int[] {outputLen[0]};
          SBMath.lIntToPointer(dec, __tempBytes2, __tempInt41);
          output[0] = __tempBytes2[0];
          outputLen[0] = __tempInt41[0];
        }
        result = true;
      }
      {
        TLInt[] __tempInt42 = new TLInt[] {dec};
        SBMath.lDestroy(__tempInt42);
        dec = __tempInt42[0];
      }
    }
    else
      outputLen[0] = len;
    return result;
  }

	// Static helpers that decrypt a raw RSA block and decode or encode PKCS-style private key structures.
	public static final boolean decrypt(byte[] input, byte[] modulus, byte[] exponent, byte[][] output, final int[] outLength, TElRSAAntiTimingParams params) {
		// Decryption runs in three stages. First, input is raised to exponent mod modulus with
		// blinding. Second, the result is aligned to the modulus's significant byte count. Third,
		// the padding is removed: either a PKCS#1 v1.5 block starting 00 01 or 00 02, or a block
		// that begins with 0x60 and ends with 0xBC. The payload goes into the array already in
		// output[0]. A malformed block returns false without setting outLength.
		boolean result;
		byte[] unpaddedData;
		int unpaddedLength;
		TLInt[] aInContainer;
		TLInt[] eInContainer;
		TLInt[] nInContainer;
		TLInt[] rInContainer;
		TLInt[] blindInContainer;
		TLInt[] unblindInContainer;
		TLInt[] tempContainer;
		result = false;
		// Capacity is compared with the full modulus length including zeros; if it is too small,
		// outLength receives that length.
		if ((null != modulus ? modulus.length: 0) <= outLength[0])
		{
			aInContainer = new TLInt[1]; SBMath.lCreate(aInContainer); TLInt aIn = aInContainer[0];
			eInContainer = new TLInt[1]; SBMath.lCreate(eInContainer); TLInt eIn = eInContainer[0];
			nInContainer = new TLInt[1]; SBMath.lCreate(nInContainer); TLInt nIn = nInContainer[0];
			rInContainer = new TLInt[1]; SBMath.lCreate(rInContainer); TLInt rIn = rInContainer[0];
			blindInContainer = new TLInt[1]; SBMath.lCreate(blindInContainer); TLInt blindIn = blindInContainer[0];
			unblindInContainer = new TLInt[1]; SBMath.lCreate(unblindInContainer); TLInt unblindIn = unblindInContainer[0];
			tempContainer = new TLInt[1]; SBMath.lCreate(tempContainer); TLInt temp = tempContainer[0];
			try {
				TLInt[] l1 = new TLInt[] { aIn };
				SBMath.pointerToLInt(l1, input, null != input ? input.length: 0);
				aIn = l1[0];
				TLInt[] l2 = new TLInt[] { eIn };
				SBMath.pointerToLInt(l2, exponent, null != exponent ? exponent.length: 0);
				eIn = l2[0];
				TLInt[] l3 = new TLInt[] { nIn };
				SBMath.pointerToLInt(l3, modulus, null != modulus ? modulus.length: 0);
				nIn = l3[0];
				// Without params, blindIn and unblindIn keep their lCreate values and are still
				// multiplied in.
				if (params != null)
				{
					params.getNextBlindingPair(blindIn, unblindIn);
				}
				TLInt[] l4 = new TLInt[] { temp };
				// Blinding: aIn becomes input * blindIn mod n before the exponentiation.
				SBMath.lMult(aIn, blindIn, l4);
				temp = l4[0];
				TLInt[] l5 = new TLInt[] { aIn };
				SBMath.lModEx(temp, nIn, l5);
				aIn = l5[0];
				TSBMathProgressFunc progFunc;
				TLInt[] l6 = new TLInt[] { rIn };
				progFunc = new TSBMathProgressFunc();
				// rIn = blinded input ^ exponent mod n.
				SBMath.lmModPower(aIn, eIn, nIn, l6, progFunc, null, false);
				rIn = l6[0];
				TLInt[] l7 = new TLInt[] { temp };
				// Multiplying by unblindIn and reducing mod n undoes the blinding when the two
				// values came from the same getNextBlindingPair call.
				SBMath.lMult(rIn, unblindIn, l7);
				temp = l7[0];
				TLInt[] l8 = new TLInt[] { rIn };
				SBMath.lModEx(temp, nIn, l8);
				rIn = l8[0];
				int[] lenContainer = new int[1];
				// Four bytes per lLength unit; lIntToPointer reports the bytes written.
				lenContainer[0] = SBMath.lLength(rIn) * 4;
				unpaddedData = SBBufferUtils.newByteArray(lenContainer[0]);
				byte[][] l9 = new byte[1][];
				system.fpc_initialize_array_dynarr(l9, 0);
				l9[0] = unpaddedData;
				SBMath.lIntToPointer(rIn, l9, lenContainer);
				unpaddedData = l9[0];
				unpaddedLength = lenContainer[0];
			} finally {
				// All seven temporaries are destroyed here, even when a conversion or the
				// exponentiation throws.
				TLInt[] l10 = new TLInt[] { aIn };
				SBMath.lDestroy(l10);
				aIn = l10[0];
				TLInt[] l11 = new TLInt[] { eIn };
				SBMath.lDestroy(l11);
				eIn = l11[0];
				TLInt[] l12 = new TLInt[] { nIn };
				SBMath.lDestroy(l12);
				nIn = l12[0];
				TLInt[] l13 = new TLInt[] { rIn };
				SBMath.lDestroy(l13);
				rIn = l13[0];
				TLInt[] l14 = new TLInt[] { blindIn };
				SBMath.lDestroy(l14);
				blindIn = l14[0];
				TLInt[] l15 = new TLInt[] { unblindIn };
				SBMath.lDestroy(l15);
				unblindIn = l15[0];
				TLInt[] l16 = new TLInt[] { temp };
				SBMath.lDestroy(l16);
				temp = l16[0];
			}
			// Trims the buffer to the reported byte count.
			unpaddedData = (byte[]) system.fpc_setlength_dynarr_generic(unpaddedData, new byte[unpaddedLength], false, true);
			// Blocks shorter than two bytes fall through to return false.
			if (unpaddedLength >= 2)
			{
				int modSignificantBytes;
				int leadingModZeroBytes;
				if (modulus != null)
				{
					modSignificantBytes = modulus.length ;
				}
				else
				{
					modSignificantBytes = 0 ;
				}
				// Counts the modulus's leading zero bytes; modSignificantBytes then becomes the
				// length the block is aligned to.
				for(leadingModZeroBytes = 0 ; leadingModZeroBytes < modSignificantBytes && (modulus[leadingModZeroBytes] & 0xFF) == 0; leadingModZeroBytes++) {
				}
				modSignificantBytes = modSignificantBytes- leadingModZeroBytes;
				if (modSignificantBytes < unpaddedLength)
				{
					// A longer result keeps only its trailing modSignificantBytes bytes.
					SBBufferUtils.sbMove(unpaddedData, unpaddedLength - modSignificantBytes, unpaddedData, 0, modSignificantBytes);
					unpaddedData = (byte[]) system.fpc_setlength_dynarr_generic(unpaddedData, new byte[modSignificantBytes], false, true);
				}
				if (modSignificantBytes > unpaddedLength)
				{
					// A shorter result is padded at the front. With 128 significant bytes and a
					// 124-byte result, the array grows to 128, the bytes move to 4..127 and
					// indices 0..3 are zeroed.
					unpaddedData = (byte[]) system.fpc_setlength_dynarr_generic(unpaddedData, new byte[modSignificantBytes], false, true);
					leadingModZeroBytes = modSignificantBytes - unpaddedLength ;
					SBBufferUtils.sbMove(unpaddedData, 0, unpaddedData, leadingModZeroBytes, unpaddedLength);
					// leadingModZeroBytes is reused as the pad count, and fillchar zeroes that
					// many bytes from index 0.
					system.fillchar(unpaddedData, leadingModZeroBytes, (byte)(0));
				}
				// Only a block with both 0x60 first and 0xBC last skips this branch; anything else
				// must be a PKCS#1 v1.5 block starting with 00.
				if (((unpaddedData[0] & 0xFF) != 0x60 || (unpaddedData[(null != unpaddedData ? unpaddedData.length: 0) - 1] & 0xFF) != 0xBC))
				{
					if ((unpaddedData[0] & 0xFF) == 0)
					{
						// Types 1 and 2 are handled alike. The scan from index 2 looks for the
						// first 00, which must be at index 10 or later, so that at least eight
						// padding bytes precede it, and before the end of the block.
						switch (unpaddedData[1] & 0xFF) {
							case 2:
							case 1:
								leadingModZeroBytes = 2;
								while (((null != unpaddedData ? unpaddedData.length: 0) > leadingModZeroBytes && (unpaddedData[leadingModZeroBytes] & 0xFF) != 0))
								{
									leadingModZeroBytes++;
								}
								if (leadingModZeroBytes >= (null != unpaddedData ? unpaddedData.length: 0) || leadingModZeroBytes < 10)
								{
									return result;
								}
								// Copies everything after the separator into output[0]: with the
								// 00 at index 10 of a 128-byte block, that is 117 bytes from index
								// 11.
								SBBufferUtils.sbMove(unpaddedData, leadingModZeroBytes + 1, output[0], 0, (null != unpaddedData ? unpaddedData.length: 0) - leadingModZeroBytes - 1);
								outLength[0] = (null != unpaddedData ? unpaddedData.length: 0) - leadingModZeroBytes - 1;
								result = true;
								return result;
						}
					}
					// A leading 00 with any other second byte, or a non-zero first byte, returns
					// false.
					return result;
				}
				// For the 0x60 ... 0xBC block, the scan skips zero bytes from index 1, and at
				// least ten bytes must remain after them.
				leadingModZeroBytes = 1;
				while ((null != unpaddedData ? unpaddedData.length: 0) > leadingModZeroBytes && (unpaddedData[leadingModZeroBytes] & 0xFF) == 0)
				{
					leadingModZeroBytes++;
				}
				if ((null != unpaddedData ? unpaddedData.length: 0) - leadingModZeroBytes < 10)
				{
					return result;
				}
				// The payload starts nine bytes past the first non-zero byte after index 0 and
				// stops before the final byte. In a 128-byte block with zeros at 1..3, it runs
				// from 13 to 126, 114 bytes.
				leadingModZeroBytes = leadingModZeroBytes+ 0x09;
				SBBufferUtils.sbMove(unpaddedData, leadingModZeroBytes, output[0], 0, (null != unpaddedData ? unpaddedData.length: 0) - leadingModZeroBytes - 1);
				outLength[0] = (null != unpaddedData ? unpaddedData.length: 0) - leadingModZeroBytes - 1;
				result = true;
				return result;
			}
		}
		else
		{
			outLength[0] = null != modulus ? modulus.length: 0;
		}
		return result;
	}

	/**
	 * Parses a DER private-key blob. The first top-level element must be a constructed SEQUENCE of
	 * 4 to 9 primitive INTEGERs, the first being the single byte 00. Fields 1 to 3 are copied into
	 * n, e and d when each fits its capacity. The three lengths are reported whenever parsing
	 * reaches that point, so callers can ask with zero capacities first. Structural failures
	 * return false with the lengths untouched, and the tag tree is freed on every path.
	 */
	public static final boolean decodePrivateKey(byte[] buffer, byte[][] n, int[] nLen, byte[][] e, int[] eLen, byte[][] d, int[] dLen) {
		boolean result;
		TElASN1ConstrainedTag tag;
		result = false;
		tag = TElASN1ConstrainedTag.createInstance();
		try {
			// loadFromBuffer must succeed, and the first field must be a constructed 0x30 tag;
			// further top-level fields are not examined.
			if (!(tag.loadFromBuffer(buffer) && tag.getCount() >= 1 && (tag.getField(0).getTagId() & 0xFF) == 0x30 && tag.getField(0).getIsConstrained()))
			{
                return result;
            }
            TElASN1ConstrainedTag klass = (TElASN1ConstrainedTag)tag.getField(0);
            // Four fields is the smallest accepted shape, matching the version-plus-three-values
            // layout the three-component encodePrivateKey writes.
            if (!(klass.getCount() >= 4 && klass.getCount() <= 9))
			{
                return result;
            }
            // Every field must be a primitive INTEGER (tag 0x02); a single exception rejects the
            // whole blob.
            for(int c = 0 ; c <= klass.getCount() - 1; c++) {
                if (!((klass.getField(c).getTagId() & 0xFF) == 0x02 && !klass.getField(c).getIsConstrained()))
			    {
                    return result;
                }
			}
            // The version field must be present and be exactly one zero byte.
            if (!(( ((TElASN1SimpleTag)klass.getField(0)).getContent() ) != null && (null != ( ((TElASN1SimpleTag)klass.getField(0)).getContent() ) ? ( ((TElASN1SimpleTag)klass.getField(0)).getContent() ).length: 0) == 1 && (( ((TElASN1SimpleTag)klass.getField(0)).getContent() )[0] & 0xFF) == 0))
			{
                return result;
            }

            // The fit test is computed before the lengths are overwritten, because it compares
            // against the caller's capacities.
            result = (null != ( ((TElASN1SimpleTag)klass.getField(1)).getContent() ) ? ( ((TElASN1SimpleTag)klass.getField(1)).getContent() ).length: 0) <= nLen[0] && (null != ( ((TElASN1SimpleTag)klass.getField(2)).getContent() ) ? ( ((TElASN1SimpleTag)klass.getField(2)).getContent() ).length: 0) <= eLen[0] && (null != ( ((TElASN1SimpleTag)klass.getField(3)).getContent() ) ? ( ((TElASN1SimpleTag)klass.getField(3)).getContent() ).length: 0) <= dLen[0];
            nLen[0] = null != ( ((TElASN1SimpleTag)klass.getField(1)).getContent() ) ? ( ((TElASN1SimpleTag)klass.getField(1)).getContent() ).length: 0;
            eLen[0] = null != ( ((TElASN1SimpleTag)klass.getField(2)).getContent() ) ? ( ((TElASN1SimpleTag)klass.getField(2)).getContent() ).length: 0;
            dLen[0] = null != ( ((TElASN1SimpleTag)klass.getField(3)).getContent() ) ? ( ((TElASN1SimpleTag)klass.getField(3)).getContent() ).length: 0;
            // When any component does not fit, false returns with the real lengths already
            // reported.
            if (!result)
			{
                return result;
            }
            // Contents are copied as stored, so a modulus with a 00 sign byte arrives with it;
            // callers that need the significant bytes skip leading zeros themselves.
            SBBufferUtils.sbMove(( ((TElASN1SimpleTag)klass.getField(1)).getContent() ), 0, n[0], 0, nLen[0]);
            SBBufferUtils.sbMove(( ((TElASN1SimpleTag)klass.getField(2)).getContent() ), 0, e[0], 0, eLen[0]);
            SBBufferUtils.sbMove(( ((TElASN1SimpleTag)klass.getField(3)).getContent() ), 0, d[0], 0, dLen[0]);
		} finally {
			Object[] obj0 = new Object[] { tag };
			SBUtils.freeAndNil(obj0);
			tag = (TElASN1ConstrainedTag)obj0[0];
		}
		return result;
	}

	/**
	 * Seventeen-argument form for a full nine-field key: version, n, e, d, p, q, the two CRT
	 * exponents and the coefficient. It uses the same two-pass size protocol: all eight lengths
	 * are reported after the structural checks, and the contents are copied into the caller's
	 * arrays only when each fits.
	 */
	public static final boolean decodePrivateKey(byte[] buffer, byte[][] n, int[] nLen, byte[][] e, int[] eLen, byte[][] d, int[] dLen, byte[][] p, int[] pLen, byte[][] q, int[] qLen, byte[][] dp, int[] dpLen, byte[][] dq, int[] dqLen, byte[][] iqmp, int[] iqmpLen) {
		boolean result;
		TElASN1ConstrainedTag tag;
		result = false;
		tag = TElASN1ConstrainedTag.createInstance();
		try {
			if (!(tag.loadFromBuffer(buffer) && tag.getCount() >= 1 && (tag.getField(0).getTagId() & 0xFF) == 0x30 && tag.getField(0).getIsConstrained()))
			{
                return result;
            }
            TElASN1ConstrainedTag klass = (TElASN1ConstrainedTag)tag.getField(0);
            // Exactly nine fields are required, so a four-field key decodes only through the
            // seven-argument form.
            if (klass.getCount() != 9)
			{
                return result;
            }
            for(int c = 0 ; c <= klass.getCount() - 1; c++) {
                if (!((klass.getField(c).getTagId() & 0xFF) == 0x02 && !klass.getField(c).getIsConstrained()))
			    {
                    return result;
                }
			}
            if (!(( ((TElASN1SimpleTag)klass.getField(0)).getContent() ) != null && (null != ( ((TElASN1SimpleTag)klass.getField(0)).getContent() ) ? ( ((TElASN1SimpleTag)klass.getField(0)).getContent() ).length: 0) == 1 && (( ((TElASN1SimpleTag)klass.getField(0)).getContent() )[0] & 0xFF) == 0))
			{
                return result;
            }

            // All eight capacities are compared before any length is overwritten.
            result = (null != ( ((TElASN1SimpleTag)klass.getField(1)).getContent() ) ? ( ((TElASN1SimpleTag)klass.getField(1)).getContent() ).length: 0) <= nLen[0] && (null != ( ((TElASN1SimpleTag)klass.getField(2)).getContent() ) ? ( ((TElASN1SimpleTag)klass.getField(2)).getContent() ).length: 0) <= eLen[0] && (null != ( ((TElASN1SimpleTag)klass.getField(3)).getContent() ) ? ( ((TElASN1SimpleTag)klass.getField(3)).getContent() ).length: 0) <= dLen[0] && (null != ( ((TElASN1SimpleTag)klass.getField(4)).getContent() ) ? ( ((TElASN1SimpleTag)klass.getField(4)).getContent() ).length: 0) <= pLen[0] && (null != ( ((TElASN1SimpleTag)klass.getField(5)).getContent() ) ? ( ((TElASN1SimpleTag)klass.getField(5)).getContent() ).length: 0) <= qLen[0] && (null != ( ((TElASN1SimpleTag)klass.getField(6)).getContent() ) ? ( ((TElASN1SimpleTag)klass.getField(6)).getContent() ).length: 0) <= dpLen[0] && (null != ( ((TElASN1SimpleTag)klass.getField(7)).getContent() ) ? ( ((TElASN1SimpleTag)klass.getField(7)).getContent() ).length: 0) <= dqLen[0] && (null != ( ((TElASN1SimpleTag)klass.getField(8)).getContent() ) ? ( ((TElASN1SimpleTag)klass.getField(8)).getContent() ).length: 0) <= iqmpLen[0];
            nLen[0] = null != ( ((TElASN1SimpleTag)klass.getField(1)).getContent() ) ? ( ((TElASN1SimpleTag)klass.getField(1)).getContent() ).length: 0;
            eLen[0] = null != ( ((TElASN1SimpleTag)klass.getField(2)).getContent() ) ? ( ((TElASN1SimpleTag)klass.getField(2)).getContent() ).length: 0;
            dLen[0] = null != ( ((TElASN1SimpleTag)klass.getField(3)).getContent() ) ? ( ((TElASN1SimpleTag)klass.getField(3)).getContent() ).length: 0;
            pLen[0] = null != ( ((TElASN1SimpleTag)klass.getField(4)).getContent() ) ? ( ((TElASN1SimpleTag)klass.getField(4)).getContent() ).length: 0;
            qLen[0] = null != ( ((TElASN1SimpleTag)klass.getField(5)).getContent() ) ? ( ((TElASN1SimpleTag)klass.getField(5)).getContent() ).length: 0;
            dpLen[0] = null != ( ((TElASN1SimpleTag)klass.getField(6)).getContent() ) ? ( ((TElASN1SimpleTag)klass.getField(6)).getContent() ).length: 0;
            dqLen[0] = null != ( ((TElASN1SimpleTag)klass.getField(7)).getContent() ) ? ( ((TElASN1SimpleTag)klass.getField(7)).getContent() ).length: 0;
            iqmpLen[0] = null != ( ((TElASN1SimpleTag)klass.getField(8)).getContent() ) ? ( ((TElASN1SimpleTag)klass.getField(8)).getContent() ).length: 0;
            if (!result)
			{
                return result;
            }
            // Each INTEGER's content goes into the matching caller array, sign byte included.
            SBBufferUtils.sbMove(( ((TElASN1SimpleTag)klass.getField(1)).getContent() ), 0, n[0], 0, nLen[0]);
            SBBufferUtils.sbMove(( ((TElASN1SimpleTag)klass.getField(2)).getContent() ), 0, e[0], 0, eLen[0]);
            SBBufferUtils.sbMove(( ((TElASN1SimpleTag)klass.getField(3)).getContent() ), 0, d[0], 0, dLen[0]);
            SBBufferUtils.sbMove(( ((TElASN1SimpleTag)klass.getField(4)).getContent() ), 0, p[0], 0, pLen[0]);
            SBBufferUtils.sbMove(( ((TElASN1SimpleTag)klass.getField(5)).getContent() ), 0, q[0], 0, qLen[0]);
            SBBufferUtils.sbMove(( ((TElASN1SimpleTag)klass.getField(6)).getContent() ), 0, dp[0], 0, dpLen[0]);
            SBBufferUtils.sbMove(( ((TElASN1SimpleTag)klass.getField(7)).getContent() ), 0, dq[0], 0, dqLen[0]);
            SBBufferUtils.sbMove(( ((TElASN1SimpleTag)klass.getField(8)).getContent() ), 0, iqmp[0], 0, iqmpLen[0]);
		} finally {
			Object[] obj1 = new Object[] { tag };
			SBUtils.freeAndNil(obj1);
			tag = (TElASN1ConstrainedTag)obj1[0];
		}
		return result;
	}

	/**
	 * Builds a nine-field DER private-key SEQUENCE and serializes it into output. It holds a
	 * version INTEGER of one zero byte, then n, e, d, p, q, dP, dQ and iQmp written by
	 * SBASN1Tree.asymWriteInteger. The result is saveToBuffer's return value, and the tag tree is
	 * freed in the finally block.
	 */
	public static final boolean encodePrivateKey(byte[] n, byte[] e, byte[] d, byte[] p, byte[] q, byte[] dP, byte[] dQ, byte[] iQmp, byte[][] output, int[] outputLen) {
		boolean result;
		TElASN1ConstrainedTag tag;
		byte[] ZeroBuf;
		byte[][] l1;
		result = false;
		tag = TElASN1ConstrainedTag.createInstance();
		tag.setTagId((byte)(0x30));
		TElASN1SimpleTag simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
		simple.setTagId((byte)(0x02));
		// The version field gets a one-byte zero array, the value decodePrivateKey requires; the
		// local reference is then passed to releaseArray.
		ZeroBuf = SBBufferUtils.getByteArrayFromByte((byte)(0));
		simple.setContent(ZeroBuf);
		l1 = new byte[1][];
		system.fpc_initialize_array_dynarr(l1, 0);
		l1[0] = ZeroBuf;
		SBUtils.releaseArray(l1);
		ZeroBuf = l1[0];
		try {
			// The field order matches the indices decodePrivateKey reads: the modulus at 1, the
			// public exponent at 2 and so on, up to the coefficient at 8.
			simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			SBASN1Tree.asymWriteInteger(simple, n);
			simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			SBASN1Tree.asymWriteInteger(simple, e);
			simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			SBASN1Tree.asymWriteInteger(simple, d);
			simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			SBASN1Tree.asymWriteInteger(simple, p);
			simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			SBASN1Tree.asymWriteInteger(simple, q);
			simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			SBASN1Tree.asymWriteInteger(simple, dP);
			simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			SBASN1Tree.asymWriteInteger(simple, dQ);
			simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			SBASN1Tree.asymWriteInteger(simple, iQmp);
			byte[][] outp = new byte[1][];
			system.fpc_initialize_array_dynarr(outp, 0);
			outp[0] = output[0];
			int[] outputlenarr= new int[] { outputLen[0] };
			// saveToBuffer gets a fresh holder pair, and the array and length it leaves there are
			// copied back to the caller.
			result = tag.saveToBuffer(outp, outputlenarr);
			output[0]  = outp[0];
			outputLen[0] = outputlenarr[0];
		} finally {
			Object[] obj2 = new Object[] { tag };
			SBUtils.freeAndNil(obj2);
			tag = (TElASN1ConstrainedTag)obj2[0];
		}
		return result;
	}

	/**
	 * Builds the four-field form (version, n, e and d), which the seven-argument decodePrivateKey
	 * accepts and the seventeen-argument one rejects. Serialization, release and the result follow
	 * the eight-component encodePrivateKey.
	 */
	public static final boolean encodePrivateKey(byte[] n, byte[] e, byte[] d, byte[][] output, int[] outputLen) {
		boolean result;
		TElASN1ConstrainedTag tag;
		byte[] ZeroBuf;
		byte[][] l1;
		result = false;
		tag = TElASN1ConstrainedTag.createInstance();
		tag.setTagId((byte)(0x30));
		TElASN1SimpleTag simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
		simple.setTagId((byte)(0x02));
		ZeroBuf = SBBufferUtils.getByteArrayFromByte((byte)(0));
		simple.setContent(ZeroBuf);
		l1 = new byte[1][];
		system.fpc_initialize_array_dynarr(l1, 0);
		l1[0] = ZeroBuf;
		SBUtils.releaseArray(l1);
		ZeroBuf = l1[0];
		try {
			simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			SBASN1Tree.asymWriteInteger(simple, n);
			simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			SBASN1Tree.asymWriteInteger(simple, e);
			simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			SBASN1Tree.asymWriteInteger(simple, d);
			byte[][] outp = new byte[1][];
			system.fpc_initialize_array_dynarr(outp, 0);
			outp[0] = output[0];
			int[] outputlenarr= new int[] { outputLen[0] };
			result = tag.saveToBuffer(outp, outputlenarr);
			output[0]  = outp[0];
			outputLen[0] = outputlenarr[0];
		} finally {
			Object[] obj3 = new Object[] { tag };
			SBUtils.freeAndNil(obj3);
			tag = (TElASN1ConstrainedTag)obj3[0];
		}
		return result;
	}

	/**
	 * Loads N, X1 and e as numbers. It writes e reduced modulo N - 1 into dp and e reduced modulo
	 * X1 - 1 into dq, each trimmed to the bytes lIntToPointerTrunc wrote. It returns true whenever
	 * no call throws, and the TLInt temporaries are destroyed in the finally block.
	 */
	public static final boolean generateFactors(byte[] N, byte[] X1, byte[] e, byte[][] dp, byte[][] dq)
	{
		TLInt[] ref = new TLInt[1];
		SBMath.lCreate(ref);
		TLInt p = ref[0];
		ref = new TLInt[1];
		SBMath.lCreate(ref);
		TLInt q = ref[0];
		ref = new TLInt[1];
		SBMath.lCreate(ref);
		TLInt m_e = ref[0];
		ref = new TLInt[1];
		SBMath.lCreate(ref);
		TLInt dpInt = ref[0];
		ref = new TLInt[1];
		SBMath.lCreate(ref);
		TLInt dqInt = ref[0];
		ref = new TLInt[1];
		SBMath.lCreate(ref);
		TLInt p1 = ref[0];
		ref = new TLInt[1];
		SBMath.lCreate(ref);
		TLInt q1 = ref[0];
		try
		{
			ref = new TLInt[] { p };
			SBMath.pointerToLInt(ref, N, (N != null) ? N.length : 0);
			p = ref[0];
			ref = new TLInt[] { q };
			SBMath.pointerToLInt(ref, X1, (X1 != null) ? X1.length : 0);
			q = ref[0];
			ref = new TLInt[] { m_e };
			SBMath.pointerToLInt(ref, e, (e != null) ? e.length : 0);
			m_e = ref[0];
			ref = new TLInt[] { p1 };
			// The int overload of lSub subtracts 1 from p and q to form the two moduli.
			SBMath.lSub(p, 1, ref);
			p1 = ref[0];
			ref = new TLInt[] { q1 };
			SBMath.lSub(q, 1, ref);
			q1 = ref[0];
			int[] sizeRef = new int[1];
			// dp = e mod (p - 1), dq = e mod (q - 1)
			ref = new TLInt[] { dpInt };
			SBMath.lModEx(m_e, p1, ref);
			dpInt = ref[0];
			ref = new TLInt[] { dqInt };
			SBMath.lModEx(m_e, q1, ref);
			dqInt = ref[0];
			// Buffers are sized at four bytes per lLength unit before the conversion.
			int dptmp = SBMath.lLength(dpInt) << 2;
			int dqtmp = SBMath.lLength(dqInt) << 2;
			// sizeRef carries dp's capacity; dq gets its own holder below.
			sizeRef[0] = dptmp;
			dp[0] = (byte[])system.fpc_setlength_dynarr_generic(dp[0], new byte[dptmp], false, true);
			dq[0] = (byte[])system.fpc_setlength_dynarr_generic(dq[0], new byte[dqtmp], false, true);
			byte[][] buffer = new byte[1][];
			system.fpc_initialize_array_dynarr(buffer, 0);
			buffer[0] = dp[0];
			// lIntToPointerTrunc writes dp and reports the byte count used for the trim below.
			SBMath.lIntToPointerTrunc(dpInt, buffer, sizeRef);
			dp[0] = buffer[0];
			dptmp = sizeRef[0];
			buffer = new byte[1][];
			system.fpc_initialize_array_dynarr(buffer, 0);
			buffer[0] = dq[0];
			sizeRef = new int[] { dqtmp };
			SBMath.lIntToPointerTrunc(dqInt, buffer, sizeRef);
			dq[0] = buffer[0];
			dqtmp = sizeRef[0];
			// trim the outputs to the number of bytes actually written
			dp[0] = (byte[])system.fpc_setlength_dynarr_generic(dp[0], new byte[dptmp], false, true);
			dq[0] = (byte[])system.fpc_setlength_dynarr_generic(dq[0], new byte[dqtmp], false, true);
		}
		finally
		{
			ref = new TLInt[] { p };
			SBMath.lDestroy(ref);
			p = ref[0];
			ref = new TLInt[] { q };
			SBMath.lDestroy(ref);
			q = ref[0];
			ref = new TLInt[] { m_e };
			SBMath.lDestroy(ref);
			m_e = ref[0];
			ref = new TLInt[] { dpInt };
			SBMath.lDestroy(ref);
			dpInt = ref[0];
			ref = new TLInt[] { dqInt };
			SBMath.lDestroy(ref);
			dqInt = ref[0];
			ref = new TLInt[] { p1 };
			SBMath.lDestroy(ref);
			p1 = ref[0];
			ref = new TLInt[] { q1 };
			SBMath.lDestroy(ref);
			q1 = ref[0];
		}
		// Always true; errors surface only as exceptions.
		return true;
	}

	/**
	 * Decrypts a PKCS#1 v1.5 type 2 block with a nine-field private-key blob using CRT. The steps
	 * are: parse the blob, blind the input, exponentiate modulo p and q with dP and dQ, recombine
	 * with qInv, unblind, align to the modulus length and strip the padding. usePure stays 2
	 * unless the key parses and decLen can hold the modulus, and every other outcome returns
	 * false. The payload goes into the array already in decData[0].
	 */
	public static final boolean decrypt(byte[] data, byte[] sbk, byte[][] decData, int[] decLen, TElRSAAntiTimingParams AntiTimingParams)
	{
		try
		{
			byte[] result = new byte[0];
			byte[] connSecret = new byte[0];
			TLInt[] ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt n = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt d = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt p = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt q = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt dp = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt dq = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt qInv = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt m1 = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt m2 = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt m_c = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt m_m = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt tmp = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt blind = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt unblind = ref[0];
			// usePure = 0 means the key was decoded and the capacity fits; only then is any
			// arithmetic done.
			int usePure = 2;
			int resultLen = 0;
			try
			{
				TElASN1ConstrainedTag rootTag = TElASN1ConstrainedTag.createInstance();
				try
				{
					TElASN1ConstrainedTag wt;
					// The root must hold exactly one constructed element whose own count is nine;
					// getField(0) is evaluated before the count test.
					if (rootTag.loadFromBuffer(sbk)
							&& (rootTag.getField(0).getIsConstrained() && rootTag.getCount() == 1)
							&& (wt = (TElASN1ConstrainedTag)rootTag.getField(0)).getCount() == 9)
					{
						// all nine key components must be plain INTEGER tags
						boolean allIntegers = true;
						for (int i = 0; i <= 8; i++)
						{
							if (wt.getField(i).getIsConstrained() || (wt.getField(i).getTagId() & 0xff) != 2)
							{
								allIntegers = false;
								break;
							}
						}
						if (allIntegers)
						{
							byte[] modulus = ((TElASN1SimpleTag)wt.getField(1)).getContent();
							int modulusLen = (modulus != null) ? modulus.length : 0;
							// The capacity test uses the stored modulus length, sign byte
							// included.
							if (modulusLen <= decLen[0])
							{
								ref = new TLInt[] { n };
								SBMath.pointerToLInt(ref, ((TElASN1SimpleTag)wt.getField(1)).getContent());
								n = ref[0];
								// connSecret keeps the stored modulus bytes for the alignment and
								// the zero-prefix scan after decryption.
								connSecret = ((TElASN1SimpleTag)wt.getField(1)).getContent();
								ref = new TLInt[] { d };
								SBMath.pointerToLInt(ref, ((TElASN1SimpleTag)wt.getField(3)).getContent());
								d = ref[0];
								ref = new TLInt[] { p };
								SBMath.pointerToLInt(ref, ((TElASN1SimpleTag)wt.getField(4)).getContent());
								p = ref[0];
								ref = new TLInt[] { q };
								SBMath.pointerToLInt(ref, ((TElASN1SimpleTag)wt.getField(5)).getContent());
								q = ref[0];
								ref = new TLInt[] { dp };
								SBMath.pointerToLInt(ref, ((TElASN1SimpleTag)wt.getField(6)).getContent());
								dp = ref[0];
								ref = new TLInt[] { dq };
								SBMath.pointerToLInt(ref, ((TElASN1SimpleTag)wt.getField(7)).getContent());
								dq = ref[0];
								ref = new TLInt[] { qInv };
								SBMath.pointerToLInt(ref, ((TElASN1SimpleTag)wt.getField(8)).getContent());
								qInv = ref[0];
								ref = new TLInt[] { m_c };
								// The two-argument pointerToLInt reads all of data.
								SBMath.pointerToLInt(ref, data);
								m_c = ref[0];
								usePure = 0;
							}
							else
							{
								// the output buffer is too small: report the size needed
								modulus = ((TElASN1SimpleTag)wt.getField(1)).getContent();
								// Too small: decLen receives the stored modulus length, usePure
								// stays 2 and false returns.
								decLen[0] = (modulus != null) ? modulus.length : 0;
							}
						}
					}
				}
				finally
				{
					// The ASN.1 tree is freed before any arithmetic, since the needed values are
					// already held as TLInts or in connSecret.
					Object[] tagRef = { rootTag };
					SBUtils.freeAndNil(tagRef);
					rootTag = (TElASN1ConstrainedTag)tagRef[0];
				}
				if (usePure == 0)
				{
					// Without params, blind and unblind keep their lCreate values and are still
					// multiplied in.
					if (AntiTimingParams != null)
						AntiTimingParams.getNextBlindingPair(blind, unblind);
					// blind the input: c = (c * blind) mod n
					ref = new TLInt[] { tmp };
					SBMath.lMult(m_c, blind, ref);
					tmp = ref[0];
					ref = new TLInt[] { m_c };
					SBMath.lModEx(tmp, n, ref);
					m_c = ref[0];
					// CRT: m1 = c^dp mod p, m2 = c^dq mod q
					ref = new TLInt[] { m1 };
					SBMath.lmModPower(m_c, dp, p, ref, new TSBMathProgressFunc(), null, false);
					m1 = ref[0];
					ref = new TLInt[] { m2 };
					SBMath.lmModPower(m_c, dq, q, ref, new TSBMathProgressFunc(), null, false);
					m2 = ref[0];
					// tmp = (m1 - m2) mod p, kept non-negative
					if (SBMath.lGreater(m1, m2))
					{
						ref = new TLInt[] { tmp };
						SBMath.lSub(m1, m2, ref);
						tmp = ref[0];
					}
					else
					{
						// m_m = m2 - m1. If it is at least p, it is first reduced mod p; either
						// way tmp becomes p minus it. With p = 11, m1 = 3 and m2 = 7, m_m is 4 and
						// tmp is 7, which is (3 - 7) mod 11. With m_m = 15, 15 mod 11 = 4 and tmp
						// is again 7.
						ref = new TLInt[] { m_m };
						SBMath.lSub(m2, m1, ref);
						m_m = ref[0];
						if (!SBMath.lGreater(p, m_m))
						{
							ref = new TLInt[] { tmp };
							SBMath.lModEx(m_m, p, ref);
							tmp = ref[0];
							ref = new TLInt[] { m_m };
							SBMath.lSub(p, tmp, ref);
							m_m = ref[0];
							ref = new TLInt[] { tmp };
							SBMath.lCopy(ref, m_m);
							tmp = ref[0];
						}
						else
						{
							ref = new TLInt[] { tmp };
							SBMath.lSub(p, m_m, ref);
							tmp = ref[0];
						}
					}
					// m = m2 + ((tmp * qInv) mod p) * q
					ref = new TLInt[] { m_m };
					SBMath.lMult(tmp, qInv, ref);
					m_m = ref[0];
					ref = new TLInt[] { tmp };
					SBMath.lModEx(m_m, p, ref);
					tmp = ref[0];
					// dq is no longer needed as an exponent, so it is reused to hold h * q before
					// the final addition.
					ref = new TLInt[] { dq };
					SBMath.lMult(tmp, q, ref);
					dq = ref[0];
					ref = new TLInt[] { m_m };
					// m_m = m2 + h * q, the CRT combination of the two half results.
					SBMath.lAdd(m2, dq, ref);
					m_m = ref[0];
					// remove the blinding
					ref = new TLInt[] { tmp };
					SBMath.lMult(m_m, unblind, ref);
					tmp = ref[0];
					ref = new TLInt[] { m_m };
					SBMath.lModEx(tmp, n, ref);
					m_m = ref[0];
					// Four bytes per lLength unit; lIntToPointer reports the bytes written in
					// resultLen.
					int size = SBMath.lLength(m_m) << 2;
					byte[] buffer = SBBufferUtils.newByteArray(size);
					byte[][] bufferRef = new byte[1][];
					system.fpc_initialize_array_dynarr(bufferRef, 0);
					bufferRef[0] = buffer;
					int[] sizeRef = { size };
					SBMath.lIntToPointer(m_m, bufferRef, sizeRef);
					result = bufferRef[0];
					resultLen = sizeRef[0];
				}
			}
			finally
			{
				// All fourteen temporaries are destroyed even if the arithmetic throws.
				ref = new TLInt[] { n };
				SBMath.lDestroy(ref);
				n = ref[0];
				ref = new TLInt[] { d };
				SBMath.lDestroy(ref);
				d = ref[0];
				ref = new TLInt[] { p };
				SBMath.lDestroy(ref);
				p = ref[0];
				ref = new TLInt[] { q };
				SBMath.lDestroy(ref);
				q = ref[0];
				ref = new TLInt[] { dp };
				SBMath.lDestroy(ref);
				dp = ref[0];
				ref = new TLInt[] { dq };
				SBMath.lDestroy(ref);
				dq = ref[0];
				ref = new TLInt[] { qInv };
				SBMath.lDestroy(ref);
				qInv = ref[0];
				ref = new TLInt[] { m1 };
				SBMath.lDestroy(ref);
				m1 = ref[0];
				ref = new TLInt[] { m2 };
				SBMath.lDestroy(ref);
				m2 = ref[0];
				ref = new TLInt[] { m_c };
				SBMath.lDestroy(ref);
				m_c = ref[0];
				ref = new TLInt[] { m_m };
				SBMath.lDestroy(ref);
				m_m = ref[0];
				ref = new TLInt[] { tmp };
				SBMath.lDestroy(ref);
				tmp = ref[0];
				ref = new TLInt[] { blind };
				SBMath.lDestroy(ref);
				blind = ref[0];
				ref = new TLInt[] { unblind };
				SBMath.lDestroy(ref);
				unblind = ref[0];
			}
			// Post-processing runs only for a decrypted block; every other path left usePure at 2.
			if (usePure == 0)
			{
				// Trims the result to the reported length before alignment.
				byte[] padded = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[resultLen], false, true);
				int modulusLen = (connSecret != null) ? connSecret.length : 0;
				// align the decrypted block to the modulus length
				if (modulusLen >= resultLen)
				{
					if (modulusLen > resultLen)
					{
						padded = (byte[])system.fpc_setlength_dynarr_generic(padded, new byte[modulusLen], false, true);
						// A shorter result is moved up by shift bytes: a 124-byte result for a
						// 128-byte modulus lands at 4..127.
						int shift = modulusLen - resultLen;
						SBBufferUtils.sbMove(padded, 0, padded, shift, resultLen);
						SBBufferUtils.fillChar(padded, 0, (byte)(shift & 0xff), 0);
					}
				}
				else
				{
					// A longer result keeps its trailing modulusLen bytes.
					SBBufferUtils.sbMove(padded, resultLen - modulusLen, padded, 0, modulusLen);
					padded = (byte[])system.fpc_setlength_dynarr_generic(padded, new byte[modulusLen], false, true);
				}
				int GoodPrefixLen;
				// GoodPrefixLen counts the modulus's leading zero bytes, such as a 00 sign byte,
				// and the padding check starts at that offset in the aligned block.
				for (GoodPrefixLen = 0; GoodPrefixLen < modulusLen && (connSecret[GoodPrefixLen] & 0xff) == 0; GoodPrefixLen++) {}
				// strip the padding: 00, block type 2, at least eight filler bytes, 00, message
				if (modulusLen > GoodPrefixLen + 1 && (padded[GoodPrefixLen] & 0xff) == 0)
				{
					// Only block type 2 is accepted; type 1 or any other value returns false.
					int blockType = padded[GoodPrefixLen + 1] & 0xff;
					if (blockType == 2)
					{
						int paddedLen = (padded != null) ? padded.length : 0;
						int containerSize;
						// Scans for the first 00 after the type byte. The filler must be at least
						// eight bytes long, and the separator must not be the last byte: with
						// GoodPrefixLen 1 and the 00 at 11, 11 - 1 - 2 = 8 passes.
						for (containerSize = GoodPrefixLen + 2; paddedLen > containerSize && (padded[containerSize] & 0xff) != 0; containerSize++) {}
						if (containerSize < paddedLen && containerSize - GoodPrefixLen - 2 >= 8)
						{
							// Copies the payload into decData[0] and stores its length; that array
							// must already be large enough.
							SBBufferUtils.sbMove(padded, containerSize + 1, decData[0], 0, paddedLen - containerSize - 1);
							decLen[0] = paddedLen - containerSize - 1;
							return true;
						}
					}
				}
			}
			// Every failed check ends here.
			return false;
		}
		catch (Throwable ex)
		{
			throw rethrow$(ex);
		}
	}

	/**
	 * Signs a DER digest with PKCS#1 v1.5 type 1 padding and a nine-field private-key blob using
	 * CRT. The key is parsed and the modulus's leading zeros are stripped to fix the signature
	 * length. The padded block is blinded, exponentiated modulo each prime, recombined with
	 * InverseQ and unblinded. Length must hold the stripped modulus length or receives it, and a
	 * digest that leaves fewer than 11 bytes of room sets Length to 0; both cases return false.
	 */
	public static final boolean sign(byte[] DerDigest, byte[] Key, byte[][] Signature, int[] Length, TElRSAAntiTimingParams AntiTimingParams)
	{
		try
		{
			boolean Result = false;

			byte[] Buffer = new byte[0];
			byte[] Content = null;
			int Len = 0;
			int SigLen = 0;
			int i = 0;
			TElASN1ConstrainedTag Tag = null;
			TElASN1ConstrainedTag inTag = null;
			TSBMathProgressFunc MathProgress;

			TLInt[] Modulus = new TLInt[1];
			TLInt[] PrivateExponent = new TLInt[1];
			TLInt[] FirstPrivateKeyFactor = new TLInt[1];
			TLInt[] SecondPrivateKeyFactor = new TLInt[1];
			TLInt[] ExponentFirstFactor = new TLInt[1];
			TLInt[] ExponentSecondFactor = new TLInt[1];
			TLInt[] InverseQ = new TLInt[1];
			TLInt[] V1 = new TLInt[1];
			TLInt[] V2 = new TLInt[1];
			TLInt[] MFinal = new TLInt[1];
			TLInt[] VTemp = new TLInt[1];
			TLInt[] VTemp2 = new TLInt[1];
			TLInt[] BlindingFactor = new TLInt[1];
			TLInt[] BlindingFactorInv = new TLInt[1];

			// Init large ints
			SBMath.lCreate(Modulus);
			SBMath.lCreate(PrivateExponent);
			SBMath.lCreate(FirstPrivateKeyFactor);
			SBMath.lCreate(SecondPrivateKeyFactor);
			SBMath.lCreate(ExponentFirstFactor);
			SBMath.lCreate(ExponentSecondFactor);
			SBMath.lCreate(InverseQ);
			SBMath.lCreate(V1);
			SBMath.lCreate(V2);
			SBMath.lCreate(MFinal);
			SBMath.lCreate(VTemp);
			SBMath.lCreate(VTemp2);
			SBMath.lCreate(BlindingFactor);
			SBMath.lCreate(BlindingFactorInv);
			try
			{
				Tag = TElASN1ConstrainedTag.createInstance();
				try
				{
					// decode the RSA private key
					if (!Tag.loadFromBuffer(Key) || !Tag.getField(0).getIsConstrained() || Tag.getCount() != 1)
					{
						Result = false;
						return Result;
					}

					// inTag is the first element, whose constructed flag was read above before the
					// count test; exactly nine fields are required.
					inTag = ((TElASN1ConstrainedTag)Tag.getField(0));
					if (inTag.getCount() != 9)
					{
						Result = false;
						return Result;
					}

					// All nine fields must be primitive INTEGERs.
					for (i = 0; i <= 8; i++)
						if (inTag.getField(i).getIsConstrained() || (inTag.getField(i).getTagId() & 0xFF) != 2)
						{
							Result = false;
							return Result;
						}

					// skip leading zero bytes of the modulus
					Content = ((TElASN1SimpleTag)inTag.getField(1)).getContent();
					i = 0;
					while (((Content != null) ? Content.length : 0) > i && (Content[i] & 0xFF) == 0)
						i++;
					// Buffer holds the modulus without its leading zeros, and SigLen is its
					// length, for example 256 for a 257-byte INTEGER with a 00 sign byte.
					Buffer = SBBufferUtils.cloneArray(Content, i, ((Content != null) ? Content.length : 0) - i);

					if (((Buffer != null) ? Buffer.length : 0) > Length[0])
					{
						Length[0] = (Buffer != null) ? Buffer.length : 0;
						Result = false;
						return Result;
					}
					SigLen = (Buffer != null) ? Buffer.length : 0;

					Content = ((TElASN1SimpleTag)inTag.getField(1)).getContent();
					// This limit uses the stored modulus length, sign byte included, so a 257-byte
					// field allows digests of up to 246 bytes.
					if (((DerDigest != null) ? DerDigest.length : 0) > ((Content != null) ? Content.length : 0) - 11)
					{
						// digest too long for this key
						Length[0] = 0;
						Result = false;
						return Result;
					}

					// Modulus is loaded from the stripped bytes. These holder arrays are the TLInt
					// slots themselves, so no copy-back is needed.
					SBMath.pointerToLInt(Modulus, Buffer);
					SBMath.pointerToLInt(PrivateExponent, ((TElASN1SimpleTag)inTag.getField(3)).getContent());
					SBMath.pointerToLInt(FirstPrivateKeyFactor, ((TElASN1SimpleTag)inTag.getField(4)).getContent());
					SBMath.pointerToLInt(SecondPrivateKeyFactor, ((TElASN1SimpleTag)inTag.getField(5)).getContent());
					SBMath.pointerToLInt(ExponentFirstFactor, ((TElASN1SimpleTag)inTag.getField(6)).getContent());
					SBMath.pointerToLInt(ExponentSecondFactor, ((TElASN1SimpleTag)inTag.getField(7)).getContent());
					SBMath.pointerToLInt(InverseQ, ((TElASN1SimpleTag)inTag.getField(8)).getContent());

					// Perform RSA signing: PKCS#1 v1.5 type 1 padding
					Len = (DerDigest != null) ? DerDigest.length : 0;
					Content = ((TElASN1SimpleTag)inTag.getField(1)).getContent();
					int ModLen = (Content != null) ? Content.length : 0;
					// i counts the leading zero bytes again to size the block.
					for (i = 0; (Content[i] & 0xFF) == 0 && ModLen > i; i++) {}

					Buffer = SBBufferUtils.newByteArray(((Content != null) ? Content.length : 0) - i);
					Buffer[0] = 0;
					Buffer[1] = 1;

					// FF fills index 2 to length - Len - 2, and the separator goes at length - Len
					// - 1. With a 256-byte block and a 51-byte digest, FF covers 2..203, 00 sits
					// at 204 and the digest fills 205..255.
					for (int j = 1 + 1; j <= Buffer.length - Len - 2; j++)
						Buffer[j] = (byte)0xFF;

					Buffer[Buffer.length - Len - 1] = 0;

					SBBufferUtils.sbMove(DerDigest, 0, Buffer, Buffer.length - Len, Len);

					// MFinal holds the padded block as a number.
					SBMath.pointerToLInt(MFinal, Buffer, Buffer.length);
				}
				finally
				{
					// The ASN.1 tree is freed before the arithmetic, both on success and on every
					// early return inside the try.
					SBUtils.freeAndNil(new Object[]{ Tag });
				}

				// blinding
				if (AntiTimingParams != null)
					AntiTimingParams.getNextBlindingPair(BlindingFactor[0], BlindingFactorInv[0]);
				// Without params, the blinding values keep their lCreate state and are still
				// multiplied in. MFinal becomes the block times BlindingFactor mod Modulus.
				SBMath.lMult(MFinal[0], BlindingFactor[0], VTemp2);
				SBMath.lModEx(VTemp2[0], Modulus[0], MFinal);

				// M1
				MathProgress = new TSBMathProgressFunc();
				// V1 is MFinal raised to ExponentFirstFactor modulo FirstPrivateKeyFactor, and V2
				// below is the same with the second exponent and factor: the two CRT halves.
				SBMath.lmModPower(MFinal[0], ExponentFirstFactor[0], FirstPrivateKeyFactor[0], V1, MathProgress, null, false);

				// M2
				MathProgress = new TSBMathProgressFunc();
				SBMath.lmModPower(MFinal[0], ExponentSecondFactor[0], SecondPrivateKeyFactor[0], V2, MathProgress, null, false);

				// VTemp2 becomes (V1 - V2) mod p, kept non-negative by the same steps decrypt
				// uses: p minus the difference, after reducing it mod p when it is not below p.
				if (SBMath.lGreater(V1[0], V2[0]))
					SBMath.lSub(V1[0], V2[0], VTemp2);
				else
				{
					SBMath.lSub(V2[0], V1[0], VTemp);

					if (SBMath.lGreater(FirstPrivateKeyFactor[0], VTemp[0]))
						SBMath.lSub(FirstPrivateKeyFactor[0], VTemp[0], VTemp2);
					else
					{
						SBMath.lModEx(VTemp[0], FirstPrivateKeyFactor[0], VTemp2);
						SBMath.lSub(FirstPrivateKeyFactor[0], VTemp2[0], VTemp);
						SBMath.lCopy(VTemp2, VTemp[0]);
					}
				}

				// h = VTemp2 * InverseQ mod p.
				SBMath.lMult(VTemp2[0], InverseQ[0], VTemp);
				SBMath.lModEx(VTemp[0], FirstPrivateKeyFactor[0], VTemp2);

				// ExponentSecondFactor is no longer needed and receives h * q; VTemp then becomes
				// V2 + h * q.
				SBMath.lMult(VTemp2[0], SecondPrivateKeyFactor[0], ExponentSecondFactor);
				SBMath.lAdd(V2[0], ExponentSecondFactor[0], VTemp);

				// unblinding
				SBMath.lMult(VTemp[0], BlindingFactorInv[0], VTemp2);
				// VTemp * BlindingFactorInv mod Modulus undoes the blinding for a matched pair.
				SBMath.lModEx(VTemp2[0], Modulus[0], VTemp);
				if ((SigLen & 3) != 0)
				{
					// Need align: write into a full-word buffer and copy its low-order SigLen bytes
					int[] BufLen = new int[1];
					int Size = SBMath.lLength(VTemp[0]) << 2;
					BufLen[0] = Size;
					Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[Size], false, true);
					byte[][] BufRef = new byte[][]{ Buffer };
					SBMath.lIntToPointer(VTemp[0], BufRef, BufLen);
					Buffer = BufRef[0];
					Length[0] = SigLen;
					// Copies the low-order SigLen bytes: with SigLen 255 and a 256-byte buffer,
					// bytes 1..255 go to Signature[0] from index 0.
					SBBufferUtils.sbMove(Buffer, BufLen[0] - SigLen, Signature[0], 0, SigLen);
				}
				else
					SBMath.lIntToPointer(VTemp[0], Signature, Length);
				// Set once the signature is written; when SigLen is a multiple of four, the else
				// branch wrote straight into the caller's array and Length.
				Result = true;
			}
			finally
			{
				// done
				SBMath.lDestroy(Modulus);
				SBMath.lDestroy(PrivateExponent);
				SBMath.lDestroy(FirstPrivateKeyFactor);
				SBMath.lDestroy(SecondPrivateKeyFactor);
				SBMath.lDestroy(ExponentFirstFactor);
				SBMath.lDestroy(ExponentSecondFactor);
				SBMath.lDestroy(InverseQ);
				SBMath.lDestroy(V1);
				SBMath.lDestroy(V2);
				SBMath.lDestroy(MFinal);
				SBMath.lDestroy(VTemp);
				SBMath.lDestroy(VTemp2);
				SBMath.lDestroy(BlindingFactor);
				SBMath.lDestroy(BlindingFactorInv);
			}

			return Result;
		}
		catch (Throwable e)
		{
			// Checked exceptions leave unchecked through rethrow$.
			throw rethrow$(e);
		}
	}

    /**
     * Checks a private-key blob for consistency. It decodes all nine fields with the two-pass
     * protocol, requires lIsPrime to accept p and q, requires p * q to equal n, and accepts e * d
     * congruent to 1 modulo lcm(p - 1, q - 1) or modulo (p - 1)(q - 1). A blob lacking any of n,
     * e, d, p or q is decoded with the seven-argument form instead, and the method returns whether
     * a modulus length came back.
     */
    public static final boolean isValidKey(byte[] key) {
        byte[] modulus = {};
        byte[] e = {};
        byte[] d = {};
        byte[] p = {};
        byte[] q = {};
        byte[] dp = {};
        byte[] dq = {};
        byte[] inverseQ = {};
        byte[][] refToModulus = { modulus };
        int[] outputModulusLen = new int[1];
        byte[][] refToE = { e };
        int[] outputELen = new int[1];
        byte[][] refToD = { d };
        int[] outputDLen = new int[1];
        byte[][] refToP = { p };
        int[] outputPLen = new int[1];
        byte[][] refToQ = { q };
        int[] outputQLen = new int[1];
        byte[][] refToDP = { dp };
        int[] outputDPLen = new int[1];
        byte[][] refToDQ = { dq };
        int[] outputDQLen = new int[1];
        byte[][] refToInverseQ = { inverseQ };
        int[] outputInverseQLen = new int[1];

        // first pass only reports the sizes of the key components
        decodePrivateKey(key, refToModulus, outputModulusLen, refToE, outputELen, refToD, outputDLen, refToP, outputPLen, refToQ, outputQLen, refToDP, outputDPLen, refToDQ, outputDQLen, refToInverseQ, outputInverseQLen);

        // The first pass reports lengths only; the arrays read back here are still the empty
        // initial ones.
        modulus = refToModulus[0];
        e = refToE[0];
        d = refToD[0];
        int modulusLen = outputModulusLen[0];
        int eLen = outputELen[0];
        int dLen = outputDLen[0];
        int pLen = outputPLen[0];
        int qLen = outputQLen[0];
        int dpLen = outputDPLen[0];
        int dqLen = outputDQLen[0];
        int inverseQLen = outputInverseQLen[0];

        // Zero lengths mean the nine-field decode did not reach its length report.
        if (modulusLen > 0 && eLen > 0 && dLen > 0 && pLen > 0 && qLen > 0) {
            refToModulus = new byte[][] { SBBufferUtils.newByteArray(modulusLen) };
            outputModulusLen = new int[] { modulusLen };
            refToE = new byte[][] { SBBufferUtils.newByteArray(eLen) };
            outputELen = new int[] { eLen };
            refToD = new byte[][] { SBBufferUtils.newByteArray(dLen) };
            outputDLen = new int[] { dLen };
            refToP = new byte[][] { SBBufferUtils.newByteArray(pLen) };
            outputPLen = new int[] { pLen };
            refToQ = new byte[][] { SBBufferUtils.newByteArray(qLen) };
            outputQLen = new int[] { qLen };
            refToDP = new byte[][] { SBBufferUtils.newByteArray(dpLen) };
            outputDPLen = new int[] { dpLen };
            refToDQ = new byte[][] { SBBufferUtils.newByteArray(dqLen) };
            outputDQLen = new int[] { dqLen };
            refToInverseQ = new byte[][] { SBBufferUtils.newByteArray(inverseQLen) };
            outputInverseQLen = new int[] { inverseQLen };

            // The second pass copies into buffers sized exactly from the first, and its result
            // gates the arithmetic.
            boolean result = decodePrivateKey(key, refToModulus, outputModulusLen, refToE, outputELen, refToD, outputDLen, refToP, outputPLen, refToQ, outputQLen, refToDP, outputDPLen, refToDQ, outputDQLen, refToInverseQ, outputInverseQLen);

            modulus = refToModulus[0];
            e = refToE[0];
            d = refToD[0];
            p = refToP[0];
            q = refToQ[0];

            if (result) {
                TLInt[] holder = new TLInt[1];
                SBMath.lCreate(holder);
                TLInt dNumber = holder[0];
                holder = new TLInt[1];
                SBMath.lCreate(holder);
                TLInt eNumber = holder[0];
                holder = new TLInt[1];
                SBMath.lCreate(holder);
                TLInt pNumber = holder[0];
                holder = new TLInt[1];
                SBMath.lCreate(holder);
                TLInt qNumber = holder[0];
                holder = new TLInt[1];
                SBMath.lCreate(holder);
                TLInt modulusNumber = holder[0];
                holder = new TLInt[1];
                SBMath.lCreate(holder);
                TLInt product = holder[0];
                holder = new TLInt[1];
                SBMath.lCreate(holder);
                TLInt gcd = holder[0];
                try {
                    holder = new TLInt[] { pNumber };
                    SBMath.pointerToLInt(holder, p);
                    pNumber = holder[0];
                    holder = new TLInt[] { qNumber };
                    SBMath.pointerToLInt(holder, q);
                    qNumber = holder[0];
                    // Each prime test gets a fresh progress function with no data.
                    if (SBMath.lIsPrime(pNumber, new TSBMathProgressFunc(), null, false)) {
                        if (SBMath.lIsPrime(qNumber, new TSBMathProgressFunc(), null, false)) {
                            holder = new TLInt[] { modulusNumber };
                            SBMath.pointerToLInt(holder, modulus);
                            modulusNumber = holder[0];
                            holder = new TLInt[] { product };
                            SBMath.lMult(pNumber, qNumber, holder);
                            product = holder[0];
                            // n must equal p * q exactly; any other value falls through to return
                            // false.
                            if (SBMath.lEqual(product, modulusNumber)) {
                                holder = new TLInt[] { dNumber };
                                SBMath.pointerToLInt(holder, d);
                                dNumber = holder[0];
                                holder = new TLInt[] { eNumber };
                                SBMath.pointerToLInt(holder, e);
                                eNumber = holder[0];

                                holder = new TLInt[] { pNumber };
                                // p and q are decremented in place to p - 1 and q - 1.
                                SBMath.lDec(holder);
                                pNumber = holder[0];
                                holder = new TLInt[] { qNumber };
                                SBMath.lDec(holder);
                                qNumber = holder[0];
                                TLInt[] gcdHolder = { gcd };
                                TLInt[] secondHolder = { modulusNumber };
                                // gcd receives gcd(p - 1, q - 1) as the first lgcd output; the
                                // second output overwrites modulusNumber, whose value has already
                                // been used.
                                SBMath.lgcd(pNumber, qNumber, gcdHolder, secondHolder);
                                gcd = gcdHolder[0];
                                modulusNumber = secondHolder[0];
                                holder = new TLInt[] { product };
                                SBMath.lMult(pNumber, qNumber, holder);
                                product = holder[0];
                                TLInt[] quotientHolder = { pNumber };
                                TLInt[] remainderHolder = { qNumber };
                                // The quotient of (p - 1)(q - 1) by the gcd is lcm(p - 1, q - 1),
                                // left in pNumber; the remainder goes to qNumber.
                                SBMath.lDivMod(product, gcd, quotientHolder, remainderHolder);
                                pNumber = quotientHolder[0];
                                qNumber = remainderHolder[0];

                                /* now, product is (p-1)(q-1), pNumber is lcm(p-1, q-1) and qNumber is the remainder */
                                holder = new TLInt[] { modulusNumber };
                                // modulusNumber is reused for d * e.
                                SBMath.lMult(dNumber, eNumber, holder);
                                modulusNumber = holder[0];
                                // d*e must be 1 modulo lcm(p-1, q-1) or modulo (p-1)(q-1)
                                holder = new TLInt[] { qNumber };
                                // qNumber becomes (d * e mod lcm) - 1 and pNumber below becomes (d
                                // * e mod (p - 1)(q - 1)) - 1; either being zero accepts the key.
                                // With p = 5, q = 11, e = 3 and d = 7, lcm(4, 10) = 20 and 21 mod
                                // 20 = 1, so qNumber is 0.
                                SBMath.lModEx(modulusNumber, pNumber, holder);
                                qNumber = holder[0];
                                holder = new TLInt[] { qNumber };
                                SBMath.lDec(holder);
                                qNumber = holder[0];
                                holder = new TLInt[] { pNumber };
                                SBMath.lModEx(modulusNumber, product, holder);
                                pNumber = holder[0];
                                holder = new TLInt[] { pNumber };
                                SBMath.lDec(holder);
                                pNumber = holder[0];
                                return SBMath.lNull(pNumber) || SBMath.lNull(qNumber);
                            }
                        }
                    }
                    return false;
                } finally {
                    // Destroyed on every exit from the try, including the returns inside it.
                    SBMath.lDestroy(new TLInt[] { dNumber });
                    SBMath.lDestroy(new TLInt[] { eNumber });
                    SBMath.lDestroy(new TLInt[] { pNumber });
                    SBMath.lDestroy(new TLInt[] { qNumber });
                    SBMath.lDestroy(new TLInt[] { modulusNumber });
                    SBMath.lDestroy(new TLInt[] { product });
                    SBMath.lDestroy(new TLInt[] { gcd });
                }
            } else {
                return false;
            }
        } else {
            // Fallback for blobs the nine-field decode could not size. The arrays still hold their
            // empty initial values, and the seven-argument decode reports lengths into fresh
            // holders.
            refToModulus = new byte[][] { modulus };
            outputModulusLen = new int[] { modulusLen };
            refToE = new byte[][] { e };
            outputELen = new int[] { eLen };
            refToD = new byte[][] { d };
            outputDLen = new int[] { dLen };
            decodePrivateKey(key, refToModulus, outputModulusLen, refToE, outputELen, refToD, outputDLen);
            // A non-zero modulus length means the seven-argument structural checks passed.
            return outputModulusLen[0] > 0;
        }
    }

    /**
     * MGF1 mask generation. It hashes seed[offset, offset + length) followed by a 4-byte
     * big-endian counter starting at 0, and concatenates digests until maskLen bytes exist, then
     * truncates to maskLen. An unsupported algorithm (digest size -1) or a zero maskLen returns an
     * empty array. For a 32-byte digest and maskLen 70, counters 0, 1 and 2 give 96 bytes, which
     * are cut to 70.
     */
    static final byte[] mgf1(byte[] seed, int offset, int length, int maskLen, int hashAlgorithm) {
        byte[] t = new byte[0];
        int digestSize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, hashAlgorithm, null);
        if (digestSize == -1 || maskLen == 0) {
            return t;
        }

        int hLen = digestSize >>> 3;
        // p holds the seed followed by four bytes reserved for the counter.
        int pLen = length + 4;
        byte[] p = SBBufferUtils.newByteArray(pLen);
        SBBufferUtils.sbMove(seed, offset, p, 0, length);
        TElHashFunction hashFunc = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider) null);
        int counter = 0;
        while (t.length < maskLen) {
            // Each round the counter overwrites the last four bytes of p; the seed part stays the
            // same.
            SBBufferUtils.writeDWordToByteArrayBE(counter, p, length);
            // reset clears the previous round's state before the next digest.
            hashFunc.reset();
            hashFunc.update(p, 0, pLen);
            byte[] digest = hashFunc.finish();
            int offset2 = t.length;
            // Grows t by one digest length, keeping t's earlier bytes at the front.
            t = (byte[]) system.fpc_setlength_dynarr_generic(t, new byte[offset2 + hLen], false, true);
            SBBufferUtils.sbMove(digest, 0, t, offset2, hLen);
            counter++;
            SBUtils.releaseArray(new byte[][] { digest });
        }
        // The hash object is freed once all rounds are done.
        SBUtils.freeAndNil(new Object[] { hashFunc });

        return (byte[]) system.fpc_setlength_dynarr_generic(t, new byte[maskLen], false, true);
    }

    /**
     * Computes c ^ b mod a on sections of three arrays and writes the result into d at dOffset,
     * blinding c with a pair from antiTimingParams when one is given. Argument order matters: a is
     * the modulus, b the exponent and c the base. dLen must be at least aLen; otherwise it
     * receives aLen and false returns.
     */
    public static final boolean performExponentiation(byte[] a, int aOffset, int aLen,
                                                      byte[] b, int bOffset, int bLen,
                                                      byte[] c, int cOffset, int cLen,
                                                      byte[] d, int dOffset,
                                                      int[] dLen, TElRSAAntiTimingParams antiTimingParams) {
        boolean result = false;
        if (dLen[0] >= aLen) {
            TLInt[] holder = new TLInt[1];
            SBMath.lCreate(holder);
            TLInt LA = holder[0];
            holder = new TLInt[1];
            SBMath.lCreate(holder);
            TLInt LB = holder[0];
            holder = new TLInt[1];
            SBMath.lCreate(holder);
            TLInt LN = holder[0];
            holder = new TLInt[1];
            SBMath.lCreate(holder);
            TLInt LR = holder[0];
            holder = new TLInt[1];
            SBMath.lCreate(holder);
            TLInt LRI = holder[0];
            holder = new TLInt[1];
            SBMath.lCreate(holder);
            TLInt LRi = holder[0];
            holder = new TLInt[1];
            SBMath.lCreate(holder);
            TLInt LTmp = holder[0];
            try {
                holder = new TLInt[] { LA };
                // LA takes the base from c, LB the exponent from b and LN the modulus from a.
                SBMath.pointerToLInt(holder, c, cOffset, cLen);
                LA = holder[0];
                holder = new TLInt[] { LB };
                SBMath.pointerToLInt(holder, b, bOffset, bLen);
                LB = holder[0];
                holder = new TLInt[] { LN };
                SBMath.pointerToLInt(holder, a, aOffset, aLen);
                LN = holder[0];
                // Without params, LRI and LRi keep their lCreate values and are still multiplied
                // in.
                if (antiTimingParams != null) {
                    antiTimingParams.getNextBlindingPair(LRI, LRi);
                }
                holder = new TLInt[] { LTmp };
                // LA becomes c * LRI mod LN before the exponentiation.
                SBMath.lMult(LA, LRI, holder);
                LTmp = holder[0];
                holder = new TLInt[] { LA };
                SBMath.lModEx(LTmp, LN, holder);
                LA = holder[0];
                holder = new TLInt[] { LR };
                // LR = LA ^ LB mod LN.
                SBMath.lmModPower(LA, LB, LN, holder, new TSBMathProgressFunc(), null, false);
                LR = holder[0];
                holder = new TLInt[] { LTmp };
                // Multiplying by LRi and reducing mod LN undoes the blinding for a matched pair.
                SBMath.lMult(LR, LRi, holder);
                LTmp = holder[0];
                holder = new TLInt[] { LR };
                SBMath.lModEx(LTmp, LN, holder);
                LR = holder[0];
                int[] outputLen = new int[] { dLen[0] };
                // d is wrapped in a fresh holder that is then dropped, so the caller sees only
                // what lIntToPointer writes into the d array itself; dLen receives the reported
                // length.
                SBMath.lIntToPointer(LR, new byte[][] { d }, dOffset, outputLen);
                dLen[0] = outputLen[0];
            } finally {
                SBMath.lDestroy(new TLInt[] { LA });
                SBMath.lDestroy(new TLInt[] { LB });
                SBMath.lDestroy(new TLInt[] { LN });
                SBMath.lDestroy(new TLInt[] { LR });
                SBMath.lDestroy(new TLInt[] { LRI });
                SBMath.lDestroy(new TLInt[] { LRi });
                SBMath.lDestroy(new TLInt[] { LTmp });
            }
            // true whenever the capacity test passed and nothing threw.
            result = true;
        } else {
            dLen[0] = aLen;
        }
        return result;
    }

  /**
   * CRT exponentiation with a private-key blob. Data[DataOff, DataOff + DataSize) is decoded with
   * the seventeen-argument decodePrivateKey in two passes. InBytes is blinded, raised modulo each
   * prime, recombined and unblinded. The result, aligned to the stored modulus length, goes into
   * OutBytes at OutBytesOff. Any zero component length returns false, and a too-small OutBytesSize
   * receives the modulus length before false returns.
   */
  public static final boolean performExponentiation(byte[] Data, int DataOff, int DataSize, byte[] InBytes,
                                                    int InBytesOff, int InBytesSize, byte[] OutBytes, int OutBytesOff, int[] OutBytesSize, TElRSAAntiTimingParams AntiTiming)
  {
    try
    {
      boolean Result;
      byte[] PrimPExp;
      byte[] PrimQExp;
      byte[] PrimPMod;
      byte[] PrimQMod;
      byte[] PrimPCoeff;
      byte[] PrivateExp;
      byte[] PublicExp;
      byte[] Modulus;
      byte[] ResBytes;
      byte[] ModulusCopy;
      int PrimPExpSize;
      int PrimQExpSize;
      int PrimPModSize;
      int PrimQModSize;
      int PrimPCoeffSize;
      int PrivateExpSize;
      int PublicExpSize;
      int ModSize;
      int ResBytesSize;
      TLInt[] Modulus_ = new TLInt[1];
      TLInt[] PrivateExp_ = new TLInt[1];
      TLInt[] PrimP_ = new TLInt[1];
      TLInt[] PrimQ_ = new TLInt[1];
      TLInt[] PrimPExp_ = new TLInt[1];
      TLInt[] PrimQExp_ = new TLInt[1];
      TLInt[] PrimPCoeff_ = new TLInt[1];
      TLInt[] Res_ = new TLInt[1];
      TLInt[] frPrimPRes_ = new TLInt[1];
      TLInt[] frPrimQRes_ = new TLInt[1];
      TLInt[] frKey_ = new TLInt[1];
      TLInt[] frFactor_ = new TLInt[1];
      TLInt[] frBlinding_ = new TLInt[1];
      TLInt[] frRandom_ = new TLInt[1];

      PrimPExp = new byte[0];
      PrimQExp = new byte[0];
      PrimPMod = new byte[0];
      PrimQMod = new byte[0];
      PrimPCoeff = new byte[0];
      PrivateExp = new byte[0];
      PublicExp = new byte[0];
      Modulus = new byte[0];
      // The blob section is cloned so that decodePrivateKey sees it starting at index 0.
      byte[] clonedData = SBBufferUtils.cloneArray(Data, DataOff, DataSize);
      byte[][] modulusPtr = new byte[][]{Modulus};
      int[] modulusSizePtr = new int[]{0};
      byte[][] publicExpPtr = new byte[][]{PublicExp};
      int[] publicExpSizePtr = new int[]{0};
      byte[][] privateExpPtr = new byte[][]{PrivateExp};
      int[] privateExpSizePtr = new int[]{0};
      byte[][] primPPtr = new byte[][]{PrimPMod};
      int[] primPSizePtr = new int[]{0};
      byte[][] primQPtr = new byte[][]{PrimQMod};
      int[] primQSizePtr = new int[]{0};
      byte[][] primPExpPtr = new byte[][]{PrimPExp};
      int[] primPExpSizePtr = new int[]{0};
      byte[][] primQExpPtr = new byte[][]{PrimQExp};
      int[] primQExpSizePtr = new int[]{0};
      byte[][] primPCoeffPtr = new byte[][]{PrimPCoeff};
      int[] primPCoeffSizePtr = new int[]{0};

      // First pass only queries the component sizes
      decodePrivateKey(clonedData, modulusPtr, modulusSizePtr, publicExpPtr, publicExpSizePtr,
                       privateExpPtr, privateExpSizePtr, primPPtr, primPSizePtr, primQPtr, primQSizePtr,
                       primPExpPtr, primPExpSizePtr, primQExpPtr, primQExpSizePtr, primPCoeffPtr, primPCoeffSizePtr);

      // The first pass reports sizes only; the arrays read back here are still empty.
      Modulus = modulusPtr[0];
      ModSize = modulusSizePtr[0];
      PublicExp = publicExpPtr[0];
      PublicExpSize = publicExpSizePtr[0];
      PrivateExp = privateExpPtr[0];
      PrivateExpSize = privateExpSizePtr[0];
      PrimPMod = primPPtr[0];
      PrimPModSize = primPSizePtr[0];
      PrimQMod = primQPtr[0];
      PrimQModSize = primQSizePtr[0];
      PrimPExp = primPExpPtr[0];
      PrimPExpSize = primPExpSizePtr[0];
      PrimQExp = primQExpPtr[0];
      PrimQExpSize = primQExpSizePtr[0];
      PrimPCoeff = primPCoeffPtr[0];
      PrimPCoeffSize = primPCoeffSizePtr[0];

      // A zero length for any component means the first pass did not reach its length report, so
      // the blob is not a nine-field key.
      if (((((((((ModSize <= 0) || (PublicExpSize <= 0)) || (PrivateExpSize <= 0)) || (PrimPModSize <= 0)) || (PrimQModSize <= 0)) || (PrimPExpSize <= 0)) || (PrimQExpSize <= 0)) || (PrimPCoeffSize <= 0)))
        return false;

      // The capacity test uses the stored modulus length, sign byte included.
      if (OutBytesSize[0] >= ModSize)
      {
        Result = true;

        Modulus = (byte[]) system.fpc_setlength_dynarr_generic(Modulus, new byte[ModSize], false, true);
        PublicExp = (byte[]) system.fpc_setlength_dynarr_generic(PublicExp, new byte[PublicExpSize], false, true);
        PrivateExp = (byte[]) system.fpc_setlength_dynarr_generic(PrivateExp, new byte[PrivateExpSize], false, true);
        PrimPMod = (byte[]) system.fpc_setlength_dynarr_generic(PrimPMod, new byte[PrimPModSize], false, true);
        PrimQMod = (byte[]) system.fpc_setlength_dynarr_generic(PrimQMod, new byte[PrimQModSize], false, true);
        PrimPExp = (byte[]) system.fpc_setlength_dynarr_generic(PrimPExp, new byte[PrimPExpSize], false, true);
        PrimQExp = (byte[]) system.fpc_setlength_dynarr_generic(PrimQExp, new byte[PrimQExpSize], false, true);
        PrimPCoeff = (byte[]) system.fpc_setlength_dynarr_generic(PrimPCoeff, new byte[PrimPCoeffSize], false, true);

        // A second clone is decoded into buffers of exactly the reported sizes.
        byte[] clonedDataCopy = SBBufferUtils.cloneArray(Data, DataOff, DataSize);

        byte[][] modulusPtr2 = new byte[][]{Modulus};
        int[] modulusSizePtr2 = new int[]{ModSize};
        byte[][] publicExpPtr2 = new byte[][]{PublicExp};
        int[] publicExpSizePtr2 = new int[]{PublicExpSize};
        byte[][] privateExpPtr2 = new byte[][]{PrivateExp};
        int[] privateExpSizePtr2 = new int[]{PrivateExpSize};
        byte[][] primPPtr2 = new byte[][]{PrimPMod};
        int[] primPSizePtr2 = new int[]{PrimPModSize};
        byte[][] primQPtr2 = new byte[][]{PrimQMod};
        int[] primQSizePtr2 = new int[]{PrimQModSize};
        byte[][] primPExpPtr2 = new byte[][]{PrimPExp};
        int[] primPExpSizePtr2 = new int[]{PrimPExpSize};
        byte[][] primQExpPtr2 = new byte[][]{PrimQExp};
        int[] primQExpSizePtr2 = new int[]{PrimQExpSize};
        byte[][] primPCoeffPtr2 = new byte[][]{PrimPCoeff};
        int[] primPCoeffSizePtr2 = new int[]{PrimPCoeffSize};

        boolean secondDecodeSuccess = decodePrivateKey(clonedDataCopy, modulusPtr2, modulusSizePtr2, publicExpPtr2, publicExpSizePtr2,
                                                       privateExpPtr2, privateExpSizePtr2, primPPtr2, primPSizePtr2, primQPtr2, primQSizePtr2,
                                                       primPExpPtr2, primPExpSizePtr2, primQExpPtr2, primQExpSizePtr2, primPCoeffPtr2, primPCoeffSizePtr2);

        Modulus = modulusPtr2[0];
        ModSize = modulusSizePtr2[0];
        PublicExp = publicExpPtr2[0];
        PublicExpSize = publicExpSizePtr2[0];
        PrivateExp = privateExpPtr2[0];
        PrivateExpSize = privateExpSizePtr2[0];
        PrimPMod = primPPtr2[0];
        PrimPModSize = primPSizePtr2[0];
        PrimQMod = primQPtr2[0];
        PrimQModSize = primQSizePtr2[0];
        PrimPExp = primPExpPtr2[0];
        PrimPExpSize = primPExpSizePtr2[0];
        PrimQExp = primQExpPtr2[0];
        PrimQExpSize = primQExpSizePtr2[0];
        PrimPCoeff = primPCoeffPtr2[0];
        PrimPCoeffSize = primPCoeffSizePtr2[0];

        if (secondDecodeSuccess)
        {
          SBMath.lCreate(Modulus_);
          SBMath.lCreate(PrivateExp_);
          SBMath.lCreate(PrimP_);
          SBMath.lCreate(PrimQ_);
          SBMath.lCreate(PrimPExp_);
          SBMath.lCreate(PrimQExp_);
          SBMath.lCreate(PrimPCoeff_);
          SBMath.lCreate(frPrimPRes_);
          SBMath.lCreate(frPrimQRes_);
          SBMath.lCreate(Res_);
          SBMath.lCreate(frKey_);
          SBMath.lCreate(frFactor_);
          SBMath.lCreate(frBlinding_);
          SBMath.lCreate(frRandom_);

          try
          {
            // ModulusCopy keeps the stored modulus bytes whose length aligns the output.
            ModulusCopy = SBBufferUtils.cloneArray(Modulus, 0, ModSize);

            SBMath.pointerToLInt(Modulus_, Modulus, ModSize);
            SBMath.pointerToLInt(PrivateExp_, PrivateExp, PrivateExpSize);
            SBMath.pointerToLInt(PrimP_, PrimPMod, PrimPModSize);
            SBMath.pointerToLInt(PrimQ_, PrimQMod, PrimQModSize);
            SBMath.pointerToLInt(PrimPExp_, PrimPExp, PrimPExpSize);
            SBMath.pointerToLInt(PrimQExp_, PrimQExp, PrimQExpSize);
            SBMath.pointerToLInt(PrimPCoeff_, PrimPCoeff, PrimPCoeffSize);
            // Res_ holds the input; the four-argument pointerToLInt reads only its section.
            SBMath.pointerToLInt(Res_, InBytes, InBytesOff, InBytesSize);

            // Without AntiTiming, the blinding values keep their lCreate state and are still
            // multiplied in.
            if (AntiTiming != null)
              AntiTiming.getNextBlindingPair(frBlinding_[0], frRandom_[0]);

            // Blind the input, then exponentiate modulo each prime
            SBMath.lMult(Res_[0], frBlinding_[0], frFactor_);
            SBMath.lModEx(frFactor_[0], Modulus_[0], Res_);
            SBMath.lmModPower(Res_[0], PrimPExp_[0], PrimP_[0], frPrimPRes_, new TSBMathProgressFunc(), null, false);
            SBMath.lmModPower(Res_[0], PrimQExp_[0], PrimQ_[0], frPrimQRes_, new TSBMathProgressFunc(), null, false);

            // frFactor_ becomes (p-result - q-result) mod p, kept non-negative by the same steps
            // as decrypt's CRT path.
            if (SBMath.lGreater(frPrimPRes_[0], frPrimQRes_[0]))
            {
              SBMath.lSub(frPrimPRes_[0], frPrimQRes_[0], frFactor_);
            }
            else
            {
              SBMath.lSub(frPrimQRes_[0], frPrimPRes_[0], frKey_);

              if (!SBMath.lGreater(PrimP_[0], frKey_[0]))
              {
                SBMath.lModEx(frKey_[0], PrimP_[0], frFactor_);
                SBMath.lSub(PrimP_[0], frFactor_[0], frKey_);
                SBMath.lCopy(frFactor_, frKey_[0]);
              }
              else
              {
                SBMath.lSub(PrimP_[0], frKey_[0], frFactor_);
              }
            }

            // Recombine the CRT halves (PrimQExp_ is reused as scratch) and remove the blinding
            SBMath.lMult(frFactor_[0], PrimPCoeff_[0], frKey_);
            // The coefficient product is reduced mod p; PrimQExp_ is no longer needed and receives
            // that value times q.
            SBMath.lModEx(frKey_[0], PrimP_[0], frFactor_);
            SBMath.lMult(frFactor_[0], PrimQ_[0], PrimQExp_);
            // frKey_ = q-result + h * q, the combined result, still blinded.
            SBMath.lAdd(frPrimQRes_[0], PrimQExp_[0], frKey_);
            SBMath.lMult(frKey_[0], frRandom_[0], frFactor_);
            // Multiplying by frRandom_ and reducing mod n undoes the blinding for a matched pair.
            SBMath.lModEx(frFactor_[0], Modulus_[0], frKey_);
            // Four bytes per lLength unit; lIntToPointer reports the bytes written.
            int destSize = SBMath.lLength(frKey_[0]) << 2;
            byte[] destTempBuf = SBBufferUtils.newByteArray(destSize);
            byte[][] bytesPtr = new byte[][]{destTempBuf};
            int[] sizePtr = new int[]{destSize};
            SBMath.lIntToPointer(frKey_[0], bytesPtr, sizePtr);
            ResBytes = bytesPtr[0];
            ResBytesSize = sizePtr[0];
          }
          finally
          {
            // All fourteen temporaries are destroyed even if the arithmetic throws.
            SBMath.lDestroy(Modulus_);
            SBMath.lDestroy(PrivateExp_);
            SBMath.lDestroy(PrimP_);
            SBMath.lDestroy(PrimQ_);
            SBMath.lDestroy(PrimPExp_);
            SBMath.lDestroy(PrimQExp_);
            SBMath.lDestroy(PrimPCoeff_);
            SBMath.lDestroy(frPrimPRes_);
            SBMath.lDestroy(frPrimQRes_);
            SBMath.lDestroy(Res_);
            SBMath.lDestroy(frKey_);
            SBMath.lDestroy(frFactor_);
            SBMath.lDestroy(frBlinding_);
            SBMath.lDestroy(frRandom_);
          }

          ResBytes = (byte[]) system.fpc_setlength_dynarr_generic(ResBytes, new byte[ResBytesSize], false, true);

          int ModLength;
          if (ModulusCopy != null)
            ModLength = ModulusCopy.length;
          else
            ModLength = 0;

          // A longer result keeps its trailing ModLength bytes: for a 128-byte modulus, a 132-byte
          // buffer keeps bytes 4..131.
          if (ModLength < ResBytesSize)
          {
            // Keep only the trailing ModLength bytes
            SBBufferUtils.sbMove(ResBytes, ResBytesSize - ModLength, ResBytes, 0, ModLength);
            ResBytes = (byte[]) system.fpc_setlength_dynarr_generic(ResBytes, new byte[ModLength], false, true);
          }

          // The written size is the smaller of the result length and ModLength; a shorter result
          // is copied as it is, without front padding.
          OutBytesSize[0] = (int) SBUtils.min((long) (ResBytes != null ? ResBytes.length : 0), (long) ModLength);
          SBBufferUtils.sbMove(ResBytes, 0, OutBytes, OutBytesOff, OutBytesSize[0]);
        }
        else
        {
          // The second decode failed, so no arithmetic was attempted.
          Result = false;
        }
      }
      else
      {
        // Capacity too small: report the stored modulus length.
        OutBytesSize[0] = ModSize;
        Result = false;
      }

      return Result;
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * OAEP encryption. It builds DB = lHash || zero padding || 01 || message, masks DB with MGF1 of
   * a random seed, and masks the seed with MGF1 of the masked DB. The block 00 || maskedSeed ||
   * maskedDB is raised to exponent mod modulus through performExponentiation without blinding. An
   * unsupported hash or an over-long message returns false, and an output capacity below the
   * significant modulus length receives that length.
   */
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
    // Strips the modulus's leading zero bytes by moving its offset, so modulusLength is the
    // significant length k.
    while ((modulusLength > 0) && ((modulus[modulusOffset] & 0xff) == 0)) {
      ++modulusOffset;
      --modulusLength;
    }
    // At most k - 2 * hLen - 2 message bytes fit: 190 for a 256-byte modulus with a 32-byte
    // digest.
    if ((modulusLength - 2 * HLen - 2) < messageLength) {
      return result;
    }
    if (outputLength[0] < modulusLength) {
      outputLength[0] = modulusLength;
      return result;
    }
    Hash = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider) null);
    // lHash is the digest of the label section; a zero-length label is still hashed.
    Hash.update(label, labelOffset, labelLength);
    lHash = Hash.finish();
    HashRef = new Object[]{Hash};
    SBUtils.freeAndNil(HashRef);
    Hash = (TElHashFunction) HashRef[0];
    // PSLen fills the block: with k 256, hLen 32 and a 100-byte message, PSLen is 90 and DB is 100
    // + 32 + 90 + 1 = 223 bytes, k - hLen - 1.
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
      // seedMask spans k - hLen - 1 bytes, the length of DB, and DB is XORed with it in place.
      seedMask = mgf1(Seed, 0, HLen, modulusLength - HLen - 1, hashAlgorithm);
      for (int i = 0, stop = (DB != null ? DB.length : 0) - 1; i <= stop; i++) {
        DB[i] = (byte) ((DB[i] & 0xff ^ seedMask[i] & 0xff) & 0xff);
      }
      // dbMask is MGF1 of the masked DB, hLen bytes long, and it masks the seed.
      dbMask = mgf1(DB, 0, DB != null ? DB.length : 0, HLen, hashAlgorithm);
      for (int i = 0, stop = (Seed != null ? Seed.length : 0) - 1; i <= stop; i++) {
        Seed[i] = (byte) ((Seed[i] & 0xff ^ dbMask[i] & 0xff) & 0xff);
      }
      // XORing DB with seedMask a second time restores the plain DB for the next attempt; the seed
      // is redrawn at the top of the loop.
      if ((Seed[0] & 0xff) == 0) {
        // undo the DB masking before the next attempt
        for (int i = 0, stop = (DB != null ? DB.length : 0) - 1; i <= stop; i++) {
          DB[i] = (byte) ((DB[i] & 0xff ^ seedMask[i] & 0xff) & 0xff);
        }
      }
    } while ((Seed[0] & 0xff) == 0);
    // EM is k bytes: 00, the masked seed at 1..hLen, then the masked DB.
    EM = (byte[]) system.fpc_setlength_dynarr_generic(EM, new byte[modulusLength], false, true);
    EM[0] = 0;
    SBBufferUtils.sbMove(Seed, 0, EM, 1, HLen);
    SBBufferUtils.sbMove(DB, 0, EM, 1 + HLen, DB != null ? DB.length : 0);
    // The arguments follow performExponentiation's order (modulus, exponent, then EM as the base);
    // output receives the result and outputLength its size.
    result = performExponentiation(modulus, modulusOffset, modulusLength, exponent, exponentOffset, exponentLength, EM, 0, EM != null ? EM.length : 0, output, outputOffset, outputLength, null);
    return result;
  }

  /**
   * OAEP decryption with a raw modulus and exponent. It exponentiates through
   * performExponentiation with apParams, splits off the masked seed and DB, and unmasks both with
   * MGF1. It then checks lHash and the 01 separator with branch-free arithmetic that collects
   * every failure in Bad. On success, the message after the separator goes to output at
   * outputOffset and outputLength holds its size.
   */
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
    // The capacity test runs before leading zeros are stripped, so it uses the modulus length as
    // given.
    if ((modulusLength - 2 * HLen - 2) > outputLength[0]) {
      outputLength[0] = modulusLength - 2 * HLen - 2;
      return result;
    }
    while ((modulusLength > 0) && ((modulus[modulusOffset] & 0xff) == 0)) {
      ++modulusOffset;
      --modulusLength;
    }
    // The ciphertext's leading zero bytes are stripped too, so its length compares against the
    // significant modulus length.
    while ((messageLength > 0) && ((message[messageOffset] & 0xff) == 0)) {
      ++messageOffset;
      --messageLength;
    }
    if (modulusLength < messageLength) {
      return result;
    }
    // A modulus shorter than 2 * hLen + 2 bytes cannot hold an OAEP block.
    if ((2 * HLen + 2) > modulusLength) {
      return result;
    }
    EMLen = new int[1];
    // EM's capacity is k rounded up to a multiple of four: 255 becomes 256.
    EMLen[0] = (((modulusLength - 1) >>> 2) + 1) << 2;
    EM = SBBufferUtils.newByteArray(EMLen[0]);
    // EMLen receives the byte count performExponentiation wrote into EM.
    performExponentiation(modulus, modulusOffset, modulusLength, exponent, exponentOffset, exponentLength, message, messageOffset, messageLength, EM, 0, EMLen, apParams);
    // A leading 00 byte is skipped by starting at 1 and counting one byte fewer; otherwise the
    // block is read from 0.
    if (EMLen[0] <= 0 || (EM[0] & 0xff) != 0) {
      StartPos = 0;
    } else {
      EMLen[0]--;
      StartPos = 1;
    }
    // Bad starts at 1 when more than k - 1 bytes remain, since the seed and DB together span
    // exactly k - 1.
    Bad = (EMLen[0] > modulusLength - 1) ? 1 : 0;
    Hash = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider) null);
    Hash.update(label, labelOffset, labelLength);
    lHash = Hash.finish();
    HashRef = new Object[]{Hash};
    SBUtils.freeAndNil(HashRef);
    Hash = (TElHashFunction) HashRef[0];
    Seed = SBBufferUtils.newByteArray(HLen);
    // The first hLen bytes after StartPos are the masked seed, and DB is the next k - hLen - 1
    // bytes.
    SBBufferUtils.sbMove(EM, StartPos, Seed, 0, HLen);
    DB = SBBufferUtils.newByteArray(modulusLength - HLen - 1);
    SBBufferUtils.sbMove(EM, StartPos + HLen, DB, 0, DB != null ? DB.length : 0);
    // Unmasking reverses encryptOAEP: the seed is restored with MGF1 of the masked DB, then DB
    // with MGF1 of the restored seed.
    dbMask = mgf1(DB, 0, DB != null ? DB.length : 0, HLen, hashAlgorithm);
    for (int i = 0, stop = HLen - 1; i <= stop; i++) {
      Seed[i] = (byte) ((Seed[i] & 0xff ^ dbMask[i] & 0xff) & 0xff);
    }
    dbMask = mgf1(Seed, 0, HLen, DB != null ? DB.length : 0, hashAlgorithm);
    for (int i = 0, stop = (DB != null ? DB.length : 0) - 1; i <= stop; i++) {
      DB[i] = (byte) ((DB[i] & 0xff ^ dbMask[i] & 0xff) & 0xff);
    }
    Diff = 0;
    // Diff is non-zero when any of DB's first hLen bytes differs from lHash, and (-Diff) >>> 31
    // turns any value from 1 to 255 into 1 without a branch.
    for (int i = 0, stop = HLen - 1; i <= stop; i++) {
      Diff |= (DB[i] ^ lHash[i]) & 0xff;
    }
    Bad |= (-Diff) >>> 31;
    Found = 0;
    TailPrefix = 0;
    // For each byte after lHash, isZero is 1 only for 00 and isOne only for 01, since b - 1 and (b
    // ^ 1) - 1 are negative only then. Until the first non-zero byte, a 01 records its index in
    // TailPrefix through the all-ones mask -(looking & isOne), and any other non-zero byte sets
    // Bad.
    for (int i = HLen, stop = (DB != null ? DB.length : 0) - 1; i <= stop; i++) {
      int b = DB[i] & 0xff;
      int isZero = (b - 1) >>> 31;
      int isOne = ((b ^ 1) - 1) >>> 31;
      int looking = 1 - Found;
      TailPrefix |= -(looking & isOne) & i;
      Bad |= looking & (1 - isZero) & (1 - isOne);
      Found |= 1 - isZero;
    }
    // A DB with no non-zero byte after lHash has no separator and is rejected.
    Bad |= 1 - Found;
    if (Bad != 0) {
      return result;
    }
    // The message is everything after the 01: with a 223-byte DB and the separator at 122, that is
    // 100 bytes.
    outputLength[0] = (DB != null ? DB.length : 0) - TailPrefix - 1;
    SBBufferUtils.sbMove(DB, TailPrefix + 1, output, outputOffset, outputLength[0]);
    result = true;
    return result;
  }

  /**
   * OAEP decryption with a private-key blob. The seven-argument decodePrivateKey runs twice to
   * learn and fill the modulus and the two exponents. The modulus's leading zeros set k, and the
   * blob overload of performExponentiation does the CRT exponentiation with apParams. Unmasking
   * and the branch-free checks follow the component-based decryptOAEP, and the message goes into
   * output[0] at outputOffset.
   */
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
    // A blob that did not parse reports zero lengths and is rejected.
    if (ModulusLen <= 0 || ExponentLen <= 0 || PrivateKeyLen <= 0) {
      return result;
    }
    // Capacity is checked against the stored modulus length, before its leading zeros are removed.
    if ((ModulusLen - 2 * HLen - 2) > outputLength[0]) {
      outputLength[0] = ModulusLen - 2 * HLen - 2;
      return result;
    }
    ModulusBuf = (byte[]) system.fpc_setlength_dynarr_generic(ModulusBuf, new byte[ModulusLen], false, true);
    ExponentBuf = (byte[]) system.fpc_setlength_dynarr_generic(ExponentBuf, new byte[ExponentLen], false, true);
    PrivateKeyBuf = (byte[]) system.fpc_setlength_dynarr_generic(PrivateKeyBuf, new byte[PrivateKeyLen], false, true);
    // The blob is cloned again for the second pass, which copies the components into buffers of
    // exactly the reported sizes.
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
    // Leading zeros such as a sign byte are skipped by advancing ModulusStart, and only the
    // reduced ModulusLen is used afterwards.
    while ((ModulusLen > 0) && ((ModulusBuf[ModulusStart] & 0xff) == 0)) {
      ++ModulusStart;
      --ModulusLen;
    }
    if ((2 * HLen + 2) > ModulusLen) {
      return result;
    }
    EMLen = new int[1];
    // One byte more than k rounded up to whole words (256 becomes 257), because the blob overload
    // of performExponentiation requires capacity for the stored modulus length, which may include
    // a sign byte.
    EMLen[0] = ((((ModulusLen - 1) >>> 2) + 1) << 2) + 1;
    EM = SBBufferUtils.newByteArray(EMLen[0]);
    // The ten-argument call selects the blob overload: privateKey's section is decoded again
    // inside it, and the message section is the input.
    performExponentiation(privateKey, privateKeyOffset, privateKeyLength, message, messageOffset, messageLength, EM, 0, EMLen, apParams);
    // A leading 00 is skipped as in the component-based decryptOAEP.
    if (EMLen[0] <= 0 || (EM[0] & 0xff) != 0) {
      StartPos = 0;
    } else {
      EMLen[0]--;
      StartPos = 1;
    }
    // The remaining steps match the component-based decryptOAEP, starting with Bad set when more
    // than k - 1 bytes remain.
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
    // The message lands in output[0], which the caller must have sized.
    SBBufferUtils.sbMove(DB, TailPrefix + 1, output[0], outputOffset, outputLength[0]);
    result = true;
    return result;
  }

  /**
   * Raw RSA signature primitive. It reads Src as a number M and requires M < N. M is blinded,
   * raised to PrivateKey mod Modulus and unblinded. The trailing NLen bytes are copied into
   * PResult[0] at PResult_offset, where NLen is the modulus byte length from its bit count. A
   * ResultLen below NLen receives NLen, and false returns.
   */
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
    // The bit count is rounded up to bytes: a 2047-bit modulus gives 256.
    NLen = (SBMath.lBitCount(N) + 7) >>> 3;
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
        // A message not below N returns false with ResultLen untouched.
        if (!SBMath.lGreater(N, M)) {
          Result = false;
        } else {
          Ref = new TLInt[]{D};
          SBMath.pointerToLInt(Ref, PrivateKey, PrivateKey_size);
          D = Ref[0];
          if (IntAntiTimingParams != null) {
            // Without params, Blind and Unblind keep their lCreate values and are still multiplied
            // in.
            IntAntiTimingParams.getNextBlindingPair(Blind, Unblind);
          }
          // blind the message, exponentiate, then unblind the signature
          Ref = new TLInt[]{T};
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
          // Copies the low-order NLen bytes of the word-sized buffer: with NLen 255 and a 256-byte
          // buffer, from index 1.
          SBBufferUtils.sbMove(BufRef[0], BufLen[0] - NLen, PResult[0], PResult_offset, NLen);
          ResultLen[0] = NLen;
          Result = true;
        }
      } finally {
        // N is destroyed here or in the else branch, so each path releases it once.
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

  /**
   * Raw RSA verification primitive. It computes S ^ Key mod Modulus through performExponentiation
   * without blinding and writes the result into PResult[0] at PResult_offset. ResultLen must reach
   * Modulus_len; otherwise it receives that length and false returns.
   */
  static final boolean verifyRSAVP1(byte[] S, int S_offset, int S_len, byte[] Modulus, int Modulus_offset, int Modulus_len, byte[] Key, int Key_offset, int Key_len, byte[][] PResult, int PResult_offset, int[] ResultLen) {
    boolean Result = false;
    int[] OutLen;
    if (ResultLen[0] >= Modulus_len) {
      OutLen = new int[]{ResultLen[0]};
      // A fresh length holder carries the capacity in and the written size out.
      Result = performExponentiation(Modulus, Modulus_offset, Modulus_len, Key, Key_offset, Key_len, S, S_offset, S_len, PResult[0], PResult_offset, OutLen, null);
      ResultLen[0] = OutLen[0];
    } else {
      ResultLen[0] = Modulus_len;
    }
    return Result;
  }

  /**
   * PSS encoding. EMLen is the encoded message's length in bits, and EMLa is its byte length. A
   * random salt is drawn, and H is the digest of eight zero bytes, M and the salt. The block is
   * maskedDB || H || 0xBC, where DB is zero padding, 01 and the salt, masked with MGF1 of H, with
   * the bits above EMLen cleared. An unsupported hash returns false, and a BufLen below EMLa
   * receives EMLa.
   */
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
    // The salt is drawn before the size checks; a zero SaltLen leaves it empty.
    Salt = SBBufferUtils.newByteArray(SaltLen);
    if (SaltLen > 0) {
      SBRandom.sbRndGenerate(Salt, SaltLen);
    }
    // Bits are rounded up to bytes: EMLen 2047 gives EMLa 256.
    EMLa = (EMLen + 7) >>> 3;
    if (BufLen[0] < EMLa) {
      BufLen[0] = EMLa;
      return Result;
    }
    // The block must hold the salt, MLen bytes and two more bytes; otherwise false returns with
    // BufLen untouched.
    if ((SaltLen + MLen + 2) > EMLa) {
      return Result;
    }
    // M' = 8 zero bytes || M || salt
    M1 = SBBufferUtils.newByteArray(8 + SaltLen + MLen);
    system.fillchar(M1, 8, (byte) 0);
    SBBufferUtils.sbMove(M, M_offset, M1, 8, MLen);
    if (SaltLen > 0) {
      SBBufferUtils.sbMove(Salt, 0, M1, 8 + MLen, SaltLen);
    }
    // HLen comes from the algorithm's digest size in bits.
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
    // C is the number of zero bytes before the 01. With EMLa 256, HLen 32 and SaltLen 32, DB is
    // 223 bytes, C is 190, the 01 sits at 190 and the salt fills 191..222.
    C = EMLa - SaltLen - HLen - 2;
    system.fillchar(DB, C, (byte) 0);
    DB[C] = 1;
    SBBufferUtils.sbMove(Salt, 0, DB, EMLa - SaltLen - HLen - 1, SaltLen);
    // The mask is MGF1 of H and is as long as DB.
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
    // The block is written from index 0 of Buf[0]: maskedDB, then H, then the trailer at EMLa - 1.
    SBBufferUtils.sbMove(DB, 0, Buf[0], 0, EMLa - HLen - 1);
    SBBufferUtils.sbMove(H, 0, Buf[0], EMLa - HLen - 1, HLen);
    Buf[0][EMLa - 1] = (byte) 0xBC;
    Result = true;
    return Result;
  }

  /*
   * Common RSA functions.
   */
  public static final boolean signPSS(
    byte[] messageData,
    int offset,
    int messageLen,
    int  hashAlgorithm,
    int  saltDataLen,
    byte[] nbin, int korigin,
    int nlen,
    byte[] ebin,
    int  eorigin,
    int  elen,
    byte[] dbin, int dorigin,
    int  dlen,
    byte[][] signature,
    int  signatureOffset,
    int[] signatureLength,
    TElRSAAntiTimingParams AntiTimingParams)
  {
    // Signs with PSS using sections holding the modulus, the public exponent and the private
    // exponent. The modulus bit count minus one is the emBits passed to encodePSS, and the block
    // is k = ceil(emBits / 8) bytes. signRSASP1 raises the block to the private exponent with
    // blinding from AntiTimingParams. A zero modulus sets signatureLength to 0 and a capacity
    // below k receives k; both return false.
    boolean result = false;

    int k;
    int modBits;
    int emLen;
    byte[] modBuffer;

    TLInt[] modNum = new TLInt[1];
    SBMath.lCreate(modNum);

    // The modulus section is copied into its own buffer, which signRSASP1 also receives.
    modBuffer = new byte[nlen];
    SBBufferUtils.sbMove(nbin, korigin, modBuffer, 0, nlen);
    SBMath.pointerToLInt(modNum, modBuffer, nlen);
    modBits = SBMath.lBitCount(modNum[0]);
    SBMath.lDestroy(modNum);

    if (modBits == 0)
    {
      signatureLength[0] = 0;
    }
    else
    {
      // For a 2048-bit modulus, emBits is 2047 and k is 256.
      modBits--;
      k = (modBits + 7) >>> 3;
      if ((k > 0) && (k <= signatureLength[0]))
      {
        byte[][] emBuffer = new byte[1][];
        system.fpc_initialize_array_dynarr(emBuffer,0);
        emBuffer[0] = SBBufferUtils.newByteArray(k);
        int[] emLenRef = new int[]{k};
        // encodePSS fills emBuffer with the k-byte encoded block, and emLenRef's value becomes the
        // input length for signRSASP1.
        if (encodePSS(messageData, offset, messageLen, hashAlgorithm, saltDataLen, modBits, emBuffer, 0, emLenRef))
        {
          emLen = emLenRef[0];
          byte[] em = emBuffer[0];

          byte[] eBuf;
          byte[] dBuf;

          // The exponent sections are copied into fresh arrays of their given lengths.
          eBuf = new byte[elen];
          SBBufferUtils.sbMove(ebin, eorigin, eBuf, 0, elen);
          dBuf = new byte[dlen];
          SBBufferUtils.sbMove(dbin, dorigin, dBuf, 0, dlen);
          byte[][] sigBuffer = new byte[1][];
          system.fpc_initialize_array_dynarr(sigBuffer,0);
          sigBuffer[0] = signature[0];
          int[] sigLenRef = new int[]{signatureLength[0]};
          // signRSASP1 exponentiates the encoded block with dBuf modulo modBuffer and writes into
          // the caller's array at signatureOffset.
          result = signRSASP1(em, emLen, modBuffer, nlen, eBuf, elen, dBuf, dlen, sigBuffer, signatureOffset, sigLenRef, AntiTimingParams);
          signature[0] = sigBuffer[0];
          signatureLength[0] = sigLenRef[0];
        }
      }
      else
      if (k > 0)
      {
        // Capacity below k: report k so the caller can retry.
        signatureLength[0] = k;
      }
    }

    return result;
  }

  /**
   * <p>Calculates an RSA signature of a message expressed as an array of bytes,
   * using the private key stored in the key blob.</p>
   */
  public static final boolean signPSS(
    byte[] messageData,
    int offset,
    int messageLen,
    int  hashAlgorithm,
    int  saltDataLen,
    byte[] keyValueBlob, int korigin, int kboffs,
    byte[][] signature,
    int  signatureOffset,
    int[] signatureLength,
    TElRSAAntiTimingParams AntiTimingParams)
  {
    // Key-blob signPSS. The seven-argument decodePrivateKey runs once with zero capacities to
    // learn the modulus and exponent sizes, then again into buffers of those sizes. The decoded
    // values go to the component-based signPSS at offset 0. A blob that does not decode returns
    // false and leaves signatureLength unchanged.
    boolean result = false;
    byte[] n = new byte[0];
    byte[] e = new byte[0];
    byte[] d = new byte[0];
    byte[][] nb = new byte[1][];
    system.fpc_initialize_array_dynarr(nb,0);
    nb[0] = n;
    int[] nbl = new int[]{0};
    byte[][] eb = new byte[1][];
    system.fpc_initialize_array_dynarr(eb,0);
    eb[0] = e;
    int[] ebl = new int[]{0};
    byte[][] db = new byte[1][];
    system.fpc_initialize_array_dynarr(db,0);
    db[0] = d;
    int[] dbl = new int[]{0};
    // first call only reports the component sizes
    decodePrivateKey(keyValueBlob, nb,
      nbl, eb, ebl, db, dbl);
    // Fresh holders carry the reported lengths forward.
    nbl = new int[]{nbl[0]};
    ebl = new int[]{ebl[0]};
    dbl = new int[]{dbl[0]};

    // All three lengths must be non-zero, which means the first pass parsed the blob.
    if ((nbl[0] > 0) && (ebl[0] > 0) && (dbl[0] > 0))
    {
      n = SBBufferUtils.newByteArray(nbl[0]);
      nb = new byte[1][];
      system.fpc_initialize_array_dynarr(nb,0);
      nb[0] = n;
      nbl = new int[]{nbl[0]};
      e = SBBufferUtils.newByteArray(ebl[0]);
      eb = new byte[1][];
      system.fpc_initialize_array_dynarr(eb,0);
      eb[0] = e;
      ebl = new int[]{ebl[0]};
      d = SBBufferUtils.newByteArray(dbl[0]);
      db = new byte[1][];
      system.fpc_initialize_array_dynarr(db,0);
      db[0] = d;
      dbl = new int[]{dbl[0]};

      // The second pass copies the components, and only then is the component-based signPSS
      // called.
      if (decodePrivateKey(keyValueBlob, nb,
        nbl, eb, ebl, db, dbl))
      {
        n = nb[0];
        nbl = new int[]{nbl[0]};
        e = eb[0];
        ebl = new int[]{ebl[0]};
        d = db[0];
        dbl = new int[]{dbl[0]};
        byte[][] sigBuffer = new byte[1][];
        system.fpc_initialize_array_dynarr(sigBuffer,0);
        sigBuffer[0] = signature[0];
        int[] sigLenRef = new int[]{signatureLength[0]};
        result = signPSS(messageData, offset, messageLen, hashAlgorithm, saltDataLen,
          n, 0, nbl[0], e, 0, ebl[0], d, 0, dbl[0], sigBuffer, signatureOffset, sigLenRef, AntiTimingParams);
        signature[0] = sigBuffer[0];
        signatureLength[0] = sigLenRef[0];
      }
    }

    return result;
  }

  /**
   * <p>Verifies an RSA signature of a message expressed as an array of bytes.
   * The message data is expected to be a hash value of the given algorithm.</p>
   */
  public static final boolean verifyPSS(
    byte[] messageData,
    int  messageOffset,
    int  messageLen,
    int  hashAlgorithm,
    int  saltDataLen,
    byte[] nbin, int norigin, int nlen,
    byte[] ebin, int eorigin, int elen,
    byte[] signatureData,
    int  sigorigin,
    int  siglen)
  {
    // PSS verification with modulus and public-exponent sections. messageData must be a digest of
    // exactly hLen bytes. The signature is exponentiated through verifyRSAVP1, and the trailer,
    // the leading bits, the zero padding and the 01 are checked. The salt is then extracted, and
    // H' over eight zeros, the digest and the salt is compared with the stored H. The caller
    // supplies the salt length.
    boolean result = false;
    byte[] em;
    byte[] salt;
    byte[] m;
    byte[] h1;
    byte[] h2;
    int i;
    int si;
    int zbits;
    int hLen;
    int emLen;
    int modBits;

    if (TElHashFunction.isAlgorithmSupported(TElHashFunction.class,hashAlgorithm, null))
    {
      hLen = TElHashFunction.getDigestSizeBits(TElHashFunction.class,hashAlgorithm, null) >>> 3;
    }
    else
    {
      return result;
    }

    // The message must be a digest of the algorithm's size.
    if (messageLen != hLen)
    {
      return result;
    }

    TLInt[] nnum = new TLInt[1];
    SBMath.lCreate(nnum);
    SBMath.pointerToLInt(nnum, nbin, norigin, nlen);
    modBits = SBMath.lBitCount(nnum[0]);
    SBMath.lDestroy(nnum);

    if (modBits == 0)
    {
      return result;
    }
    // emBits is one less than the modulus bit count, matching signPSS.
    modBits--;

    // em starts with the full modulus length as its capacity.
    em = SBBufferUtils.newByteArray(nlen);
    byte[][] emBuf = new byte[1][];
    system.fpc_initialize_array_dynarr(emBuf,0);
    emBuf[0] = em;
    int[] emLenRef = new int[]{nlen};
    if (!verifyRSAVP1(signatureData, sigorigin, siglen, nbin, norigin, nlen, ebin, eorigin, elen, emBuf, 0, emLenRef))
    {
      return result;
    }
    em = emBuf[0];
    emLen = emLenRef[0];
    // emLen is the byte count verifyRSAVP1 wrote; it must hold the digest, the salt and two more
    // bytes.
    if (hLen + saltDataLen + 2 > emLen)
    {
      return result;
    }
    // The last byte must be the 0xBC trailer that encodePSS writes.
    if ((em[emLen - 1] & 0xFF) != 0xBC)
    {
      return result;
    }

    byte[] maskedDB = SBBufferUtils.newByteArray(emLen - hLen - 1);
    h1 = SBBufferUtils.newByteArray(hLen);

    SBBufferUtils.sbMove(em,0,maskedDB,0,emLen - hLen - 1);
    // The last hLen bytes before the trailer are the stored H, and everything before them is
    // maskedDB.
    SBBufferUtils.sbMove(em,emLen - hLen - 1,h1,0,hLen);

    byte[] dbMask = mgf1(h1, 0, hLen, emLen - hLen - 1, hashAlgorithm);
    // zbits is the number of high bits that must be zero: 8 * 256 - 2047 = 1 for a 2048-bit key,
    // so only bit 7 of the first byte is tested.
    zbits = (emLen << 3) - modBits;
    if (zbits >= 1)
    {
      i = 0;
      do
      {
        // Tests bit 7 - i of the first masked byte; any set bit rejects the signature.
        if ((maskedDB[0] & (1 << (8 - i - 1))) != 0)
        {
          return result;
        }
        i++;
      }
      while (!(zbits <= i));
    }

    // Unmasks DB in place with MGF1 of H.
    for (i = 0; i <= emLen - hLen - 2; i++)
    {
      maskedDB[i] = (byte) ((dbMask[i] & 0xFF) ^ (maskedDB[i] & 0xFF));
    }

    if (zbits >= 1)
    {
      i = 0;
      do
      {
        // Clears the same high bits after unmasking, since the mask may have set them.
        maskedDB[0] = (byte) ((maskedDB[0] & 0xFF) & ((~(1 << (8 - i - 1))) & 0xFF));
        i++;
      }
      while (!(zbits <= i));
    }

    // DB consists of zero padding, a 0x01 byte and the salt
    si = emLen - saltDataLen - hLen;
    // With emLen 256, hLen 32 and a 32-byte salt, si is 192: bytes 0..189 must be zero, byte 190
    // must be 01 and the salt is 191..222.
    for (i = 0; i <= si - 3; i++)
    {
      if ((maskedDB[i] & 0xFF) != 0)
      {
        return result;
      }
    }
    if ((maskedDB[si - 2] & 0xFF) != 0x01)
    {
      return result;
    }

    salt = SBBufferUtils.newByteArray(saltDataLen);
    // M' is eight zero bytes, the digest and the salt, the same layout encodePSS hashes.
    m = SBBufferUtils.newByteArray(saltDataLen + 8 + hLen);
    // The salt starts right after the 01.
    SBBufferUtils.sbMove(maskedDB,si - 1,salt,0,saltDataLen);
    system.fillchar(m, 8, (byte)0);
    SBBufferUtils.sbMove(messageData,messageOffset,m,8,hLen);
    if (saltDataLen > 0)
    {
      SBBufferUtils.sbMove(salt,0,m,8 + hLen,saltDataLen);
    }
    TElHashFunction hashObj = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider) null);
    try
    {
      hashObj.update(m, 0, saltDataLen + 8 + hLen);
      h2 = hashObj.finish();
    }
    finally
    {
      SBUtils.freeAndNil(new Object[]{hashObj});
    }

    // The result is true only when the recomputed digest matches the stored H byte for byte.
    if (SBBufferUtils.compareMem(h1,0,h2,0,hLen))
    {
      result = true;
    }
    else
    {
      result = false;
    }

    return result;
  }

  /**
   * Decodes an RSA public key. In non-raw mode, the blob must be a SEQUENCE holding an
   * AlgorithmIdentifier SEQUENCE whose OID equals SB_OID_RSAENCRYPTION and a BIT STRING that
   * contains a SEQUENCE of two INTEGERs. In raw mode, the blob is that two-INTEGER SEQUENCE
   * directly. If nbits or ebits is smaller than the stored content, both receive the real lengths
   * and false returns; otherwise the contents are copied into nbin[0] and ebin[0]. The length
   * holders carry byte counts.
   */
  public static final boolean decodePublicKey(byte[] InputBlob, // input
    byte[][] nbin, // modulus
    int[] nbits, // modulus length in bytes
    byte[][] ebin, // public exponent
    int[] ebits, // exponent length in bytes
    byte[][] OIDBuf,
    boolean RawMode)
  {
    boolean result = false;
    byte[] content;
    TElASN1ConstrainedTag root;
    TElASN1ConstrainedTag seq;
    TElASN1ConstrainedTag ch;

    if (!RawMode)
    {
      root = TElASN1ConstrainedTag.createInstance();
      try
      {
        // The three-argument loadFromBuffer reads the whole InputBlob.
        if (!(root.loadFromBuffer(InputBlob, 0,InputBlob != null? InputBlob.length : 0)))
        {
          return result;
        }
        if (root.getCount() != 1)
        {
          return result;
        }
        // checkType with 48 and true requires a constructed SEQUENCE.
        if (!root.getField(0).checkType((byte)48, true))
        {
          return result;
        }
        seq = (TElASN1ConstrainedTag)(root.getField(0));
        if (seq.getCount() != 2)
        {
          return result;
        }
        // The second element must be a primitive BIT STRING, tag 3.
        if (!seq.getField(0).checkType((byte)48, true) || !seq.getField(1).checkType((byte)3, false))
        {
          return result;
        }
        ch = (TElASN1ConstrainedTag)(seq.getField(0));
        if (!ch.getField(0).checkType((byte)6, false))
        {
          return result;
        }
        // Only the rsaEncryption OID is accepted; OIDBuf then receives the OID content.
        if (!SBBufferUtils.compareContent(((TElASN1SimpleTag)(ch.getField(0))).getContent(), SBConstants.SB_OID_RSAENCRYPTION))
        {
          return result;
        }
        OIDBuf[0] = ((TElASN1SimpleTag)(ch.getField(0))).getContent();
        content = ((TElASN1SimpleTag)(seq.getField(1))).getContent();
        // skip the unused-bits byte of the BIT STRING
        content = SBBufferUtils.cloneArray(content, 1, (content != null? content.length : 0) - 1);
        TElASN1ConstrainedTag keyTag = TElASN1ConstrainedTag.createInstance();
        try
        {
          // The BIT STRING content after its first byte is parsed as a separate ASN.1 tree.
          if (!keyTag.loadFromBuffer(content))
          {
            return result;
          }
          if (keyTag.getCount() != 1)
          {
            return result;
          }
          if (!keyTag.getField(0).checkType((byte)48, true))
          {
            return result;
          }
          ch = (TElASN1ConstrainedTag)(keyTag.getField(0));
          if (ch.getCount() != 2)
          {
            return result;
          }
          if (!ch.getField(0).checkType((byte)2, false) || !ch.getField(0).checkType((byte)2, false))
          {
            return result;
          }
          // If either field is too long for its capacity, both real lengths are reported and false
          // returns.
          if (!(nbits[0] >= (((TElASN1SimpleTag)(ch.getField(0))).getContent() != null? ((TElASN1SimpleTag)(ch.getField(0))).getContent().length : 0)) || !(ebits[0] >= (((TElASN1SimpleTag)(ch.getField(1))).getContent() != null? ((TElASN1SimpleTag)(ch.getField(1))).getContent().length : 0)))
          {
            nbits[0] = (((TElASN1SimpleTag)(ch.getField(0))).getContent() != null? ((TElASN1SimpleTag)(ch.getField(0))).getContent().length : 0);
            ebits[0] = (((TElASN1SimpleTag)(ch.getField(1))).getContent() != null? ((TElASN1SimpleTag)(ch.getField(1))).getContent().length : 0);
            return result;
          }
          nbits[0] = (((TElASN1SimpleTag)(ch.getField(0))).getContent() != null? ((TElASN1SimpleTag)(ch.getField(0))).getContent().length : 0);
          // Contents are copied as stored, sign byte included.
          SBBufferUtils.sbMove(((TElASN1SimpleTag)(ch.getField(0))).getContent(), 0, nbin[0], 0, nbits[0]);
          ebits[0] = (((TElASN1SimpleTag)(ch.getField(1))).getContent() != null? ((TElASN1SimpleTag)(ch.getField(1))).getContent().length : 0);
          SBBufferUtils.sbMove(((TElASN1SimpleTag)(ch.getField(1))).getContent(), 0, ebin[0], 0, ebits[0]);
          result = true;
        }
        finally
        {
          SBUtils.freeAndNil(new Object[]{keyTag});
        }
      }
      finally
      {
        SBUtils.freeAndNil(new Object[]{root});
      }
    }
    else
    {
      root = TElASN1ConstrainedTag.createInstance();
      try
      {
        if (!(root.loadFromBuffer(InputBlob)))
        {
          return result;
        }
        if (root.getCount() != 1)
        {
          return result;
        }
        if (!root.getField(0).checkType((byte)48, true))
        {
          return result;
        }
        ch = (TElASN1ConstrainedTag)(root.getField(0));
        if (ch.getCount() != 2)
        {
          return result;
        }
        if (!ch.getField(0).checkType((byte)2, false) || !ch.getField(0).checkType((byte)2, false))
        {
          return result;
        }
        if (!(nbits[0] >= (((TElASN1SimpleTag)(ch.getField(0))).getContent() != null? ((TElASN1SimpleTag)(ch.getField(0))).getContent().length : 0)) || !(ebits[0] >= (((TElASN1SimpleTag)(ch.getField(1))).getContent() != null? ((TElASN1SimpleTag)(ch.getField(1))).getContent().length : 0)))
        {
          nbits[0] = (((TElASN1SimpleTag)(ch.getField(0))).getContent() != null? ((TElASN1SimpleTag)(ch.getField(0))).getContent().length : 0);
          ebits[0] = (((TElASN1SimpleTag)(ch.getField(1))).getContent() != null? ((TElASN1SimpleTag)(ch.getField(1))).getContent().length : 0);
          return result;
        }
        nbits[0] = (((TElASN1SimpleTag)(ch.getField(0))).getContent() != null? ((TElASN1SimpleTag)(ch.getField(0))).getContent().length : 0);
        SBBufferUtils.sbMove(((TElASN1SimpleTag)(ch.getField(0))).getContent(), 0, nbin[0], 0, nbits[0]);
        ebits[0] = (((TElASN1SimpleTag)(ch.getField(1))).getContent() != null? ((TElASN1SimpleTag)(ch.getField(1))).getContent().length : 0);
        SBBufferUtils.sbMove(((TElASN1SimpleTag)(ch.getField(1))).getContent(), 0, ebin[0], 0, ebits[0]);
        result = true;
      }
      finally
      {
        SBUtils.freeAndNil(new Object[]{root});
      }
    }
    return result;
  }

  final static byte[] formatIntegerValue(final byte[] s)
  {
    byte []result = new byte[0];
    int nlen;
    nlen = (s != null? (s.length) : 0);
    if (nlen != 0)
    {
      if ((s[0] & 0xFF) < 0x80)
      {
        result = new byte[nlen];
        SBBufferUtils.sbMove(s,0,result,0,nlen);
      }
      else
      {
        result = new byte[nlen + 1];
        SBBufferUtils.sbMove(s,0,result,1,nlen);
        result[0] = 0;
      }
    }
    else
    {
      result = new byte[1];
      result[0] = 0;
    }
    return result;
  }

  public static final boolean encodePublicKey(byte[] nc, byte[] ec, byte[] OID, byte[][] OutBuf, int[] OutLen, boolean RawMode)
  {
    boolean result = false;
    TElASN1ConstrainedTag root;
    TElASN1ConstrainedTag ch;
    TElASN1SimpleTag item;
    byte[] outData;
    int outLen;

    if (!RawMode)
    {
      root = TElASN1ConstrainedTag.createInstance();
      try
      {
        root.setTagId((byte)0x30);
        ch = (TElASN1ConstrainedTag)(root.getField(root.addField(true)));
        ch.setTagId((byte)0x30);
        item = (TElASN1SimpleTag)(ch.getField(ch.addField(false)));
        item.setTagId((byte)0x06);
        item.setContent(OID);
        item = (TElASN1SimpleTag)(ch.getField(ch.addField(false)));
        item.setTagId((byte)0x05);
        item.setContent(SBUtils.emptyArray());

        ch = TElASN1ConstrainedTag.createInstance();
        ch.setTagId((byte)48);
        try
        {
          item = (TElASN1SimpleTag)(ch.getField(ch.addField(false)));
          item.setTagId((byte)2);
          item.setContent(formatIntegerValue(nc));
          item = (TElASN1SimpleTag)(ch.getField(ch.addField(false)));
          item.setTagId((byte)2);
          item.setContent(formatIntegerValue(ec));
          byte[][] outRef = new byte[][]{new byte[0]};
          int[] outLenRef = new int[]{0};
          // the first call only reports the required buffer size
          ch.saveToBuffer(outRef, outLenRef);
          outLen = outLenRef[0];
          outRef[0] = new byte[outLen];
          if (!(ch.saveToBuffer(outRef, outLenRef)))
          {
            return result;
          }
          outLen = outLenRef[0];
          outData = Arrays.copyOf(outRef[0], outLen);
          outData = SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromByte((byte)0), outData);
        }
        finally
        {
          SBUtils.freeAndNil(new Object[]{ch});
        }
        item = (TElASN1SimpleTag)(root.getField(root.addField(false)));
        item.setTagId((byte)3);
        item.setContent(SBBufferUtils.cloneArray(outData));
        result = root.saveToBuffer(OutBuf, OutLen);
      }
      finally
      {
        SBUtils.freeAndNil(new Object[]{root});
      }
    }
    else
    {
      root = TElASN1ConstrainedTag.createInstance();
      root.setTagId((byte)0x30);
      try
      {
        item = (TElASN1SimpleTag)(root.getField(root.addField(false)));
        item.setTagId((byte)0x02);
        item.setContent(formatIntegerValue(nc));
        item = (TElASN1SimpleTag)(root.getField(root.addField(false)));
        item.setTagId((byte)0x02);
        item.setContent(formatIntegerValue(ec));
        result = root.saveToBuffer(OutBuf, OutLen);
      }
      finally
      {
        SBUtils.freeAndNil(new Object[]{root});
      }
    }
    return result;
  }

  /**
   * <p>This function checks if the RSA key generation
   * routine is externally implemented.</p>
   */
  public static final boolean externalGenerationSupported()
  {
    return true;
  }

  // Passes checked exceptions on without declaring them.
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
