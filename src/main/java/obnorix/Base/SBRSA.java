package obnorix.Base;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import org.freepascal.rtl.system;

public final class SBRSA {

  static byte[] generate$$20$ZeroTagContent;

  static {
    system.fpc_tcon_byte_array_from_string("\0", generate$$20$ZeroTagContent = new byte[1], 0, 1);
  }

  public static final boolean validateSignature(byte[] checksum, byte[] modulus, byte[] exponent, byte[] signature)
  {
    int index = 1;
    boolean result = false;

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
    SBMath.lmModPower(r1, r2, r3, temp7, new TSBMathProgressFunc(), null, false);
    r4 = temp7[0];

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
    // Keep only the trailing bytes that fit into the modulus length
    if (modulusLength < sigSize) {
      SBBufferUtils.sbMove(sig, sigSize - modulusLength, sig, 0, modulusLength);
      sig = (byte[])system.fpc_setlength_dynarr_generic(sig, new byte[modulusLength], false, true);
    }

    // Padding: optional 00, then 01, a run of FF bytes and a 00 separator
    if (sig != null && sig.length >= 2 && (((sig[0] & 0xFF) == 0 && (sig[1] & 0xFF) == 1) || (sig[0] & 0xFF) == 1))
    {
      if ((sig[0] & 0xFF) != 1) {
        index = 2;
      }
      for (; ((sig != null) ? sig.length : 0) > index && (sig[index] & 0xFF) == 255; index++) {}
      if (((sig != null) ? sig.length : 0) > index && (0xFF & sig[index]) == 0) {
        int checksumLength = (checksum != null) ? checksum.length : 0;
        int checksumStart = sig.length - checksumLength;
        // The data after the separator is either the checksum alone or a DigestInfo holding it
        if (checksumStart > index && isDigestInfoPrefix(sig, index + 1, checksumStart, checksumLength)) {
          result = SBBufferUtils.compareMem(sig, checksumStart, checksum, 0);
        }
      }
      return result;
    }
    return result;
  }

  private static boolean isDigestInfoPrefix(byte[] data, int start, int end, int checksumLength)
  {
    int len = end - start;
    if (len == 0) {
      return true;
    }
    if (len < 8 || (data[start] & 0xFF) != 0x30 || (data[start + 1] & 0xFF) != len + checksumLength - 2
        || (data[start + 2] & 0xFF) != 0x30 || (data[start + 4] & 0xFF) != 0x06) {
      return false;
    }
    int algLen = data[start + 3] & 0xFF;
    if (algLen + 6 != len) {
      return false;
    }
    int oidLen = data[start + 5] & 0xFF;
    int paramsLen = algLen - 2 - oidLen;
    if (paramsLen != 0 && !(paramsLen == 2 && (data[start + 6 + oidLen] & 0xFF) == 0x05
        && (data[start + 7 + oidLen] & 0xFF) == 0)) {
      return false;
    }
    return (data[end - 2] & 0xFF) == 0x04 && (data[end - 1] & 0xFF) == checksumLength;
  }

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

    byte[] modulusBuffer = new byte[modulusLength];
    modulusSize[0] = modulusLength;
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

    boolean decoded = decodePrivateKey(key, modulusHolder1, modulusSize, publicExponentHolder1, publicExponentSize,
        privateExponentHolder1, privateExponentSize);
    modulus = modulusHolder1[0];
    modulusLength = modulusSize[0];
    publicExponent = publicExponentHolder1[0];
    publicExponentLength = publicExponentSize[0];
    privateExponent = privateExponentHolder1[0];
    privateExponentLength = privateExponentSize[0];

    if (decoded) {
      modulus = (byte[])system.fpc_setlength_dynarr_generic(modulus, new byte[modulusLength], false, true);
      publicExponent = (byte[])system.fpc_setlength_dynarr_generic(publicExponent, new byte[publicExponentLength], false, true);
      SBBufferUtils.fillChar((byte[])system.fpc_setlength_dynarr_generic(privateExponent, new byte[privateExponentLength], false, true), 0,
          (byte)(privateExponentLength & 0xFF), 0);
      result = validateSignature(checksum, modulus, publicExponent, signature);
    }
    return result;
  }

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
    SBMath.lmModPower(r1, r2, r3, temp7, new TSBMathProgressFunc(), null, false);
    r4 = temp7[0];

    int index = 2;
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
        result = SBBufferUtils.cloneArray(sig, index + 1, ((sig != null) ? sig.length : 0) - index - 1);
      }
      return result;
    }
    return result;
  }

  static final void intExternalGenerateJava(int javaKeySize, byte[][] nBB, byte[][] eBB, byte[][] dBB, byte[][] pBB, byte[][] qBB, byte[][] dmp1BB, byte[][] dmq1BB, byte[][] iqmpBB)
  {
    try {
      KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
      keyGen.initialize(javaKeySize);
      KeyPair keyPair = keyGen.genKeyPair();
      RSAPublicKey pubKey = (RSAPublicKey)keyPair.getPublic();
      RSAPrivateCrtKey privKey = (RSAPrivateCrtKey)keyPair.getPrivate();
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
      throw rethrow$(e);
    }
  }

  public static final void intExternalGenerate(int bitSize, byte[][] nBB, byte[][] eBB, byte[][] dBB, byte[][] pBB, byte[][] qBB, byte[][] dmp1BB, byte[][] dmq1BB, byte[][] iqmpBB)
  {
    byte[][] nHolder = new byte[1][];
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

    intExternalGenerateJava(bitSize, nHolder, eHolder, dHolder, pHolder, qHolder, dmp1Holder, dmq1Holder, iqmpHolder);

    nBB[0] = nHolder[0];
    eBB[0] = eHolder[0];
    dBB[0] = dHolder[0];
    pBB[0] = pHolder[0];
    qBB[0] = qHolder[0];
    dmp1BB[0] = dmp1Holder[0];
    dmq1BB[0] = dmq1Holder[0];
    iqmpBB[0] = iqmpHolder[0];
  }

  public static final boolean generate(int bitSize, byte[][] nBB, int[] nSize, byte[][] eBB, int[] eSize, byte[][] dBB, int[] dSize)
  {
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

      int primeBits = bitSize >>> 6;
      SBMath.lGenPrime(p, primeBits, true, new TSBMathProgressFunc(), null, false);
      SBMath.lGenPrime(q, primeBits, true, new TSBMathProgressFunc(), null, false);

      TLInt[] temp21 = { n };
      SBMath.lMult(p, q, temp21);
      n = temp21[0];

      TLInt[] temp22 = { pminus };
      SBMath.lSub(p, temp, temp22);
      pminus = temp22[0];

      TLInt[] temp23 = { qminus };
      SBMath.lSub(q, temp, temp23);
      qminus = temp23[0];

      TLInt[] temp24 = { temp };
      SBMath.lMult(pminus, qminus, temp24);
      TLInt phi = temp24[0];

      // Public exponent 65537, stored in the no longer needed p - 1 value
      TLInt[] temp25 = { pminus };
      SBMath.lInit(temp25, "00010001");
      TLInt e = temp25[0];

      TLInt[] gcdResult = { p };
      TLInt[] temp26 = { qminus };
      SBMath.lgcd(e, phi, gcdResult, temp26);
      TLInt gcd = gcdResult[0];
      TLInt d = temp26[0];

      byte[][] tempArray1 = new byte[1][];
      system.fpc_initialize_array_dynarr(tempArray1, 0);
      tempArray1[0] = nBB[0];
      int[] size1 = { nSize[0] };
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

      SBMath.lDestroy(new TLInt[] { gcd });
      SBMath.lDestroy(new TLInt[] { q });
      SBMath.lDestroy(new TLInt[] { n });
      SBMath.lDestroy(new TLInt[] { phi });
      SBMath.lDestroy(new TLInt[] { e });
      SBMath.lDestroy(new TLInt[] { d });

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
}
