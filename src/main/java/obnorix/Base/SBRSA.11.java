package obnorix.Base;
import java.util.Arrays;

import org.freepascal.rtl.system;

/*
 * Common RSA functions.
 */
public final class SBRSA
{
  /**
   * Signs a precomputed hash with RSASSA-PSS using a raw modulus, public exponent and private
   * exponent, each given as a byte range.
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
    boolean result = false;

    int k;
    int modBits;
    int emLen;
    byte[] modBuffer;

    TLInt[] modNum = new TLInt[1];
    SBMath.lCreate(modNum);

    modBuffer = new byte[nlen];
    SBBufferUtils.sbMove(nbin, korigin, modBuffer, 0, nlen);
    SBMath.pointerToLInt(modNum, modBuffer, nlen);
    modBits = SBMath.lBitCount(modNum[0]);
    SBMath.lDestroy(modNum);

    if (modBits == 0)
    {
      // A zero modulus yields no signature and a reported length of 0.
      signatureLength[0] = 0;
    }
    else
    {
      modBits--;
      // k is the encoded message length in bytes, the ceiling of (modBits - 1) / 8. For a 2048-bit
      // modulus it is 255.
      k = (modBits + 7) >>> 3;
      // When the output buffer is too small, nothing is signed, false is returned and
      // signatureLength is set to k so the caller can retry.
      if ((k > 0) && (k <= signatureLength[0]))
      {
        byte[][] emBuffer = new byte[1][];
        system.fpc_initialize_array_dynarr(emBuffer,0);
        emBuffer[0] = SBBufferUtils.newByteArray(k);
        int[] emLenRef = new int[]{k};
        if (encodePSS(messageData, offset, messageLen, hashAlgorithm, saltDataLen, modBits, emBuffer, 0, emLenRef))
        {
          emLen = emLenRef[0];
          byte[] em = emBuffer[0];

          byte[] eBuf;
          byte[] dBuf;

          eBuf = new byte[elen];
          SBBufferUtils.sbMove(ebin, eorigin, eBuf, 0, elen);
          dBuf = new byte[dlen];
          SBBufferUtils.sbMove(dbin, dorigin, dBuf, 0, dlen);
          byte[][] sigBuffer = new byte[1][];
          system.fpc_initialize_array_dynarr(sigBuffer,0);
          sigBuffer[0] = signature[0];
          int[] sigLenRef = new int[]{signatureLength[0]};
          // The public exponent is passed along with d; signRSASP1 performs the modular
          // exponentiation and writes into signature at signatureOffset.
          result = signRSASP1(em, emLen, modBuffer, nlen, eBuf, elen, dBuf, dlen, sigBuffer, signatureOffset, sigLenRef, AntiTimingParams);
          signature[0] = sigBuffer[0];
          signatureLength[0] = sigLenRef[0];
        }
      }
      else
      if (k > 0)
      {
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
    // Signs with RSASSA-PSS using a private key blob. The blob is decoded twice: once to learn the
    // component sizes and once to fill buffers of those sizes.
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
    nbl = new int[]{nbl[0]};
    ebl = new int[]{ebl[0]};
    dbl = new int[]{dbl[0]};

    // If any component length is 0, the blob is treated as undecodable and false is returned.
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

    // The message is taken to be a precomputed digest, so its length must equal the digest size of
    // hashAlgorithm.
    if (messageLen != hLen)
    {
      return result;
    }

    TLInt[] nnum = new TLInt[1];
    SBMath.lCreate(nnum);
    SBMath.pointerToLInt(nnum, nbin, nlen);
    modBits = SBMath.lBitCount(nnum[0]);
    SBMath.lDestroy(nnum);

    if (modBits == 0)
    {
      return result;
    }
    // PSS encodes into modBits - 1 bits so that the encoded value stays below the modulus.
    modBits--;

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
    // EM must hold the hash, the salt, the 0x01 separator and the 0xBC trailer; a shorter EM
    // cannot be a valid encoding.
    if (hLen + saltDataLen + 2 > emLen)
    {
      return result;
    }
    // EMSA-PSS requires the encoded message to end with the trailer byte 0xBC; any other last byte
    // rejects the signature.
    if ((em[emLen - 1] & 0xFF) != 0xBC)
    {
      return result;
    }

    byte[] maskedDB = SBBufferUtils.newByteArray(emLen - hLen - 1);
    h1 = SBBufferUtils.newByteArray(hLen);

    SBBufferUtils.sbMove(em,0,maskedDB,0,emLen - hLen - 1);
    SBBufferUtils.sbMove(em,emLen - hLen - 1,h1,0,hLen);

    byte[] dbMask = mgf1(h1, 0, hLen, emLen - hLen - 1, hashAlgorithm);
    // zbits is the count of leftmost bits of EM that must be zero, 8*emLen - modBits. For a
    // 2048-bit modulus modBits is 2047 here and emLen is 256, so zbits is 2049, which makes the
    // loop test every bit of maskedDB[0] and beyond.
    zbits = (emLen << 3) - modBits;
    if (zbits >= 1)
    {
      i = 0;
      do
      {
        // The check runs on the masked value, before unmasking; a set high bit means the signature
        // was not produced for this modulus size.
        if ((maskedDB[0] & (1 << (8 - i - 1))) != 0)
        {
          return result;
        }
        i++;
      }
      while (!(zbits <= i));
    }

    for (i = 0; i <= emLen - hLen - 2; i++)
    {
      maskedDB[i] = (byte) ((dbMask[i] & 0xFF) ^ (maskedDB[i] & 0xFF));
    }

    if (zbits >= 1)
    {
      i = 0;
      do
      {
        // These bits are cleared after unmasking because the signer zeroed them and they are not
        // covered by the mask.
        maskedDB[0] = (byte) ((maskedDB[0] & 0xFF) & ((~(1 << (8 - i - 1))) & 0xFF));
        i++;
      }
      while (!(zbits <= i));
    }

    // DB consists of zero padding, a 0x01 byte and the salt
    si = emLen - saltDataLen - hLen;
    // si - 2 is the index of the 0x01 separator: DB has length emLen - hLen - 1 and ends with
    // saltDataLen salt bytes, so the separator sits just before the salt.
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
    // M' is 8 zero bytes, then the message hash, then the salt, so its length is 8 + hLen +
    // saltDataLen.
    m = SBBufferUtils.newByteArray(saltDataLen + 8 + hLen);
    SBBufferUtils.sbMove(maskedDB,si - 1,salt,0,saltDataLen);
    system.fillchar(m, 8, (byte)0);
    SBBufferUtils.sbMove(messageData,0,m,8,hLen);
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

    // The signature is accepted only when the hash recovered from EM equals the hash recomputed
    // over M'.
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
   * Parses an RSA public key, either as a SubjectPublicKeyInfo wrapper or, in RawMode, as a bare
   * SEQUENCE of two INTEGERs. When nbits or ebits is smaller than the component, false is returned
   * and both receive the required lengths.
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
        if (!(root.loadFromBuffer(InputBlob, 0,InputBlob != null? InputBlob.length : 0)))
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
        seq = (TElASN1ConstrainedTag)(root.getField(0));
        if (seq.getCount() != 2)
        {
          return result;
        }
        if (!seq.getField(0).checkType((byte)48, true) || !seq.getField(1).checkType((byte)3, false))
        {
          return result;
        }
        ch = (TElASN1ConstrainedTag)(seq.getField(0));
        if (!ch.getField(0).checkType((byte)6, false))
        {
          return result;
        }
        // Only the rsaEncryption algorithm identifier is accepted.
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

  /**
   * Prepares a big-endian unsigned magnitude as DER INTEGER content. A leading zero is added when
   * the top bit is set, so the value is not read as negative. Empty input becomes the single byte
   * 0.
   */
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

  /**
   * Builds the DER encoding of an RSA public key. Without RawMode the key SEQUENCE is wrapped in a
   * BIT STRING after the rsaEncryption-style AlgorithmIdentifier, which carries NULL parameters.
   */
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
          // The leading 0 is the BIT STRING unused-bits count.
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
    // Always reports that external key generation is supported.
    return true;
  }

}
