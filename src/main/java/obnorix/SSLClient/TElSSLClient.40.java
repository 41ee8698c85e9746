package obnorix.SSLClient;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.SBSSLConstants;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBDigestAlgorithm;
import obnorix.SSLCommon.TSSL3ContentType;

public class TElSSLClient extends TElSSLClass {

  protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();
  protected byte[] FTLS1MasterSecret;

  /* MAC data */
  protected long FTLS1ServerSeqNum;
  protected long FTLS1ClientSeqNum;
  protected byte[] FTLS1ServerWriteMACSecret;
  protected byte[] FTLS1ClientWriteMACSecret;
  protected TSSL3CipherSuite FTLS1PrevCipherSuite = new TSSL3CipherSuite();
  protected byte[] FTLS1PrevServerWriteMACSecret;
  protected byte[] FTLS1PrevClientWriteMACSecret;

  protected int FTLS1ClientEpoch;
  protected int FTLS1ServerEpoch;
  protected boolean FSecureHandshake;

  protected byte[] FByteHandshakeBuffer;
  protected int FByteHandshakeBufferIndex;


  /**
   * Returns the 12-byte Finished verify data for the given role; a non-zero role ordinal takes the
   * server label. In the FVersion 16 path, an exception the handler does not rethrow yields an
   * empty array.
   */
  protected final byte[] tls1CalculateFinishedDigest(TSBRole role) {
    byte[] result = SBUtils.emptyArray();
    byte[] premasterCopy = SBUtils.emptyArray();
    byte[] buf = SBUtils.emptyArray();
    byte[] md5hash = SBUtils.emptyArray();
    byte[] sha1hash = SBUtils.emptyArray();
    
    try {
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1CalculateFinishedDigest", "Start");

      byte[] senderTag;  
      if (role.fpcOrdinal() != 0)
        senderTag = TByteArrayConst.assign(SBSSLConstants.SB_SSL_SERVER_FINISHED);
      else
        senderTag = TByteArrayConst.assign(SBSSLConstants.SB_SSL_CLIENT_FINISHED);

      // PRF over a single hash of the handshake messages, taken with the suite's PRF algorithm
      if (FVersion == 16) {
        if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 0)
          premasterCopy = SBUtils.emptyArray();
        else {
          // Only the first 48 bytes of the master secret are used, so it must hold at least 48.
          // Key exchange ordinal 0 uses an empty secret instead.
          premasterCopy = new byte[48];
          SBBufferUtils.sbMove(FTLS1MasterSecret,0,premasterCopy,0,premasterCopy.length);
        }

        try
        {
          TElHashFunction hash = new TElHashFunction(FTLS1CurrentCipherSuite.PRFHashAlgorithm, (TElCustomCryptoProvider) null);
          try
          {
            // Only the first FByteHandshakeBufferIndex bytes are filled, and only these are
            // hashed.
            hash.update(FByteHandshakeBuffer, 0, FByteHandshakeBufferIndex);
            md5hash = hash.finish();
          }
          finally
          {
            SBUtils.freeAndNil(new Object[] {hash});
          }

          result = tls1PRF(premasterCopy, senderTag, md5hash, 12);
        }
        catch (Exception e)
        {
          if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
            throw e;
          result = SBUtils.emptyArray();
        }
        return result;
      }
      
      // MD5 and SHA-1 of the handshake messages, concatenated
      TElHashFunction hash = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
      try
      {
        hash.update(FByteHandshakeBuffer, 0, FByteHandshakeBufferIndex);
        md5hash = hash.finish();
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] {hash});
      }

      hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
      try
      {
        hash.update(FByteHandshakeBuffer, 0, FByteHandshakeBufferIndex);
        sha1hash = hash.finish();
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] {hash});
      }

      // 16 bytes of the first hash followed by 20 of the second make 36.
      buf = new byte[36];
      SBBufferUtils.sbMove(md5hash, 0, buf, 0, 16);
      SBBufferUtils.sbMove(sha1hash, 0, buf, 16, 20);

      if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 0)
        premasterCopy = SBUtils.emptyArray();
      else {
        premasterCopy = new byte[48];
        SBBufferUtils.sbMove(FTLS1MasterSecret,0,premasterCopy,0,premasterCopy.length);
      }

      result = tls1PRF(premasterCopy, senderTag, buf, 12);
      return result;
    }    finally 
    { 
      // Every temporary buffer, the secret copy included, is released on every exit, including the
      // early return and exceptions.
      byte[][] tmp;
      tmp = new byte[1][];
      tmp[0] = buf;
      SBUtils.releaseArray(tmp);
      buf = tmp[0];
      tmp = new byte[1][];
      tmp[0] = md5hash;
      SBUtils.releaseArray(tmp);
      md5hash = tmp[0];
      tmp = new byte[1][];
      tmp[0] = premasterCopy;
      SBUtils.releaseArray(tmp);
      premasterCopy = tmp[0];
      tmp = new byte[1][];
      tmp[0] = sha1hash;
      SBUtils.releaseArray(tmp);
      sha1hash = tmp[0];
    }
  }

  /**
   * Writes the record MAC into result[0] and its length into resultSize[0]. resultSize[0] is 0
   * when the digest algorithm has no HMAC case below. When FSecureHandshake is set and contentType
   * ordinal is 2, data[offset] is read, so dataSize must be at least 1.
   */
  protected final void tls1CalculateMACData(byte[] data, int offset, int dataSize, TSSL3ContentType
          contentType, TSBRole role, byte[][] result, int[] resultSize, int epoch, long seqNum) {
    byte[] header = SBUtils.emptyArray();
    byte[] hmac = SBUtils.emptyArray();
    byte[] dig = SBUtils.emptyArray();
    TSBDigestAlgorithm digestAlg = TSBDigestAlgorithm.daNULL;

    try {
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1CalculateMACData", "Start");
      
      int digSize, realDigSize;
      // a Finished handshake message (type 20) of this role is MACed with the current suite
      if (!FSecureHandshake || ((contentType.fpcOrdinal() == 2) && ((data[offset] & 0xff) == 20) && (role.fpcOrdinal() == 0))) {
        digestAlg = FTLS1CurrentCipherSuite.DigestAlgorithm;
        digSize = (FTLS1CurrentCipherSuite.HashSize & 0xff);
        realDigSize = (FTLS1CurrentCipherSuite.RealHashSize & 0xff);
      } else {
        digestAlg = FTLS1PrevCipherSuite.DigestAlgorithm;
        digSize = (FTLS1PrevCipherSuite.HashSize & 0xff);
        realDigSize = (FTLS1PrevCipherSuite.RealHashSize & 0xff);
      }

      // The MAC key is the first digSize bytes of the write secret, so each secret must be at
      // least that long.
      dig = new byte[digSize];

      long sh;
      if (role.fpcOrdinal() != 0) {
        // In DTLS, a record whose epoch differs from the current one uses the previous MAC secret.
        if (!FUseDTLS || (FTLS1ServerEpoch == epoch))
          SBBufferUtils.sbMove(FTLS1ServerWriteMACSecret, 0, dig, 0, digSize);
        else
          SBBufferUtils.sbMove(FTLS1PrevServerWriteMACSecret, 0, dig, 0, digSize);
        // Outside DTLS the stored per-side sequence number is used and seqNum is ignored.
        sh = FTLS1ServerSeqNum;
      } else {
        if (!FUseDTLS || (FTLS1ClientEpoch == epoch))
          SBBufferUtils.sbMove(FTLS1ClientWriteMACSecret, 0, dig, 0, digSize);
        else
          SBBufferUtils.sbMove(FTLS1PrevClientWriteMACSecret, 0, dig, 0, digSize);
        sh = FTLS1ClientSeqNum;
      }

      // DTLS takes the record's own sequence number, with the epoch in the top 16 bits unless option 2 is set
      if (FUseDTLS) {
        if ((short)(getOptions() & 2) != 0)
          sh = seqNum;
        else
          sh = (seqNum | ((long)epoch << 48));
      }

      // The header is 13 bytes: 8 of sequence number, 1 of content type, 2 of version and 2 of
      // length.
      header = new byte[13];

      int b = 0;

      // Writes big-endian: b = 1 takes the top byte (shift 56) and b = 8 the low byte (shift 0).
      while (b < 8)
      {
        b++;
        header[b - 1] = (byte)((sh >>> (8 - b) * 8) & 0xff);
      }

      // Content-type ordinals 0..4 map to 20..24; any other ordinal leaves the byte at 0.
      switch (contentType.fpcOrdinal()) {
        case 0:
          header[8] = 20;
          break;
        case 1:
          header[8] = 21;
          break;
        case 2:
          header[8] = 22;
          break;
        case 3:
          header[8] = 23;
          break;
        case 4:
          header[8] = 24;
          break;
      }

      if (!FUseDTLS || ((short)(getOptions() & 2) != 2)) {
        header[9] = (byte)((byte)(FSSLVersion.Major) & 0xff);
        header[10] = (byte)((byte)(FSSLVersion.Minor) & 0xff);
      } else {
        header[9] = 3;
        header[10] = 1;
      }

      // Only the low 16 bits of dataSize enter the header.
      header[11] = (byte)(((dataSize) >>> 8) & 0xff);
      header[12] = (byte)(((dataSize) >>> 0) & 0xff);

      TElHMACKeyMaterial keymat = new TElHMACKeyMaterial(null);
      keymat.setKey(SBBufferUtils.cloneArray(dig));

      TElHashFunction hash = null;

      // HMAC algorithm chosen by the suite's digest algorithm
      switch (digestAlg.fpcOrdinal()) {
        case 1:
          hash = new TElHashFunction(29446, keymat);
          break;
        case 2:
          hash = new TElHashFunction(29441, keymat);
          break;
        case 3:
          hash = new TElHashFunction(29443, keymat);
          break;
        case 4:
          hash = new TElHashFunction(29444, keymat);
          break;
        case 5:
          hash = new TElHashFunction(29445, keymat);
          break;
        default:
          // No HMAC takes keymat here, so it is freed directly.
          SBUtils.freeAndNil(new Object[] {keymat});
          keymat = null;

          resultSize[0] = 0;
          return;

      }
      try
      {
        hash.update(header, 0, header != null ? header.length : 0);
        hash.update(data, offset, dataSize);
        hmac = hash.finish();
        resultSize[0] = hmac != null ? hmac.length : 0;
        // The whole HMAC is copied before the size is cut, so result[0] must hold the full HMAC.
        // Only the size reported back shrinks to realDigSize; for example, a 20-byte HMAC with
        // realDigSize 10 reports 10.
        SBBufferUtils.sbMove(hmac, 0, result[0], 0, resultSize[0]);
        resultSize[0] = (int)SBUtils.min(resultSize[0], realDigSize);
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] {hash});
        SBUtils.freeAndNil(new Object[] {keymat});
      }
    } finally
    {
      byte[][] tmp;
      tmp = new byte[1][];
      tmp[0] = hmac;
      SBUtils.releaseArray(tmp);
      hmac = tmp[0];
      tmp = new byte[1][];
      tmp[0] = header;
      SBUtils.releaseArray(tmp);
      header = tmp[0];
      tmp = new byte[1][];
      tmp[0] = dig;
      SBUtils.releaseArray(tmp);
      dig = tmp[0];
    }
  }

  /**
   * Checks a record laid out as content, MAC, then padding, where padding exists only when ivSize
   * > 0. Returns true when there is no digest and false for empty data. Records are MACed with the
   * server role because they arrive from the server.
   */
  protected final boolean tls1VerifyMAC(byte[] data, int offset, int dataSize, TSSL3ContentType
          contentType, int epoch, long seqNum) {
    boolean result = false;
    byte[][] calculatedRef = new byte[1][];
    byte[] calculated =  SBUtils.emptyArray();
    int[] calculatedSize = new int[1];
    int realHashSize, ivSize, paddingLen, expectedSize;
    TSBDigestAlgorithm digestAlg = TSBDigestAlgorithm.daNULL;

    try {
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1VerifyMAC", "Start");

      if (!FSecureHandshake) {
        digestAlg = FTLS1CurrentCipherSuite.DigestAlgorithm;
        realHashSize = (FTLS1CurrentCipherSuite.RealHashSize & 0xff);
        ivSize = (FTLS1CurrentCipherSuite.IVSize & 0xff);
      } else {
        digestAlg = FTLS1PrevCipherSuite.DigestAlgorithm;
        realHashSize = (FTLS1PrevCipherSuite.RealHashSize & 0xff);
        ivSize = (FTLS1PrevCipherSuite.IVSize & 0xff);
      }

      if (digestAlg.fpcOrdinal() == 0) {
        result = true;
        return result;
      }

      if (dataSize == 0)
        return result;

      if (ivSize > 0) {
        /* Get tail of data and determine padding length */
        if (dataSize > 0)
          paddingLen = ((data[offset + dataSize - 1] & 0xff) + 1) & 0xff;
        else
          return result;
      } else
        paddingLen = 0;

      // Sized for the largest digest so any HMAC fits.
      int len = SBSSLClient.TLS1MaxDigestSize;

      calculated = new byte[len];
      if (dataSize - realHashSize - paddingLen < 0) { // The padding data length is more than the record length
        // We still have to perform some computations - just not let attacker know the padding is not valid.
        calculatedRef[0] = calculated;
        calculatedSize[0] = len;
        // The MAC is still computed, over the whole record, so this path does the same work. An
        // expectedSize of 0 makes the size check below fail unless the MAC has no length.
        tls1CalculateMACData(data, offset, dataSize, contentType, TSBRole.sServer, calculatedRef, calculatedSize, epoch, seqNum);
        calculated = calculatedRef[0];
        expectedSize = 0;
        paddingLen = 0;
      } else {
        calculatedRef[0] = calculated;
        calculatedSize[0] = len;
        tls1CalculateMACData(data, offset, dataSize - realHashSize - paddingLen, contentType, TSBRole.sServer, calculatedRef, calculatedSize, epoch, seqNum);
        calculated = calculatedRef[0];
        expectedSize = realHashSize;
      }

      // On a size mismatch a comparison still runs, of the data against itself, and its outcome is
      // discarded; the result stays false.
      if (calculatedSize[0] != expectedSize) {
        SBBufferUtils.compareMem(data, offset, data, offset, (int)SBUtils.min(dataSize, calculatedSize[0]));
        result = false;
      } else
        result = SBBufferUtils.compareMem(data, offset + dataSize - realHashSize - paddingLen, calculated, 0, calculatedSize[0]);
      return result;
    }    finally {
      byte[][] tmp;
      tmp = new byte[1][];
      tmp[0] = calculated;
      SBUtils.releaseArray(tmp);
      calculated = tmp[0];
    }
  }

  /**
   * Fills FTLS1CurrentCipherSuite from the suite tables at index, and fills the returned suite
   * from it through fpcDeepCopy. Out of range, it raises illegal-parameter, closes the connection
   * and returns a default suite.
   */
  protected final TSSL3CipherSuite tls1GetCipherSuiteInternal(int index) {
    TSSL3CipherSuite result = new TSSL3CipherSuite();

    // Every suite table must have at least 238 entries.
    if ((index < 0) || (index > 237))
    {
      doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter),true,false);
      doCloseConnection(TSBCloseReason.crError);
      return result;
    }
    
    FTLS1CurrentCipherSuite.First = (byte)(SBSSLClient.TLS1SuitesFirsts[index] & 0xff);
    FTLS1CurrentCipherSuite.Second = (byte)(SBSSLClient.TLS1SuitesSeconds[index] & 0xff);
    FTLS1CurrentCipherSuite.EncryptAlgorithm = SBSSLClient.TLS1SuitesEncryptions[index];
    FTLS1CurrentCipherSuite.DigestAlgorithm = SBSSLClient.TLS1SuitesDigests[index];
    FTLS1CurrentCipherSuite.KeyExchangeAlgorithm = SBSSLClient.TLS1SuitesExchanges[index];
    FTLS1CurrentCipherSuite.Exportable = SBSSLClient.TLS1SuitesExportables[index];
    FTLS1CurrentCipherSuite.HashSize = (byte)(SBSSLClient.TLS1SuitesHashSizes[index] & 0xff);
    // RealHashSize starts equal to HashSize.
    FTLS1CurrentCipherSuite.RealHashSize = (byte)(FTLS1CurrentCipherSuite.HashSize & 0xff);
    FTLS1CurrentCipherSuite.KeySize = (byte)(SBSSLClient.TLS1SuitesKeySizes[index] & 0xff);
    FTLS1CurrentCipherSuite.IVSize = (byte)(SBSSLClient.TLS1SuitesIVSizes[index] & 0xff);
    FTLS1CurrentCipherSuite.Index = SBSSLClient.TLS1Suites[index];
    FTLS1CurrentCipherSuite.SignatureAlgorithm = SBSSLClient.TLS1SuitesSignatures[index];
    FTLS1CurrentCipherSuite.PRFHashAlgorithm = SBSSLClient.TLS1SuitesPRFs[index];
    // encryption algorithms 11..15 are AEAD ciphers
    int encryptOrdinal = FTLS1CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal();
    FTLS1CurrentCipherSuite.AEADCipher = (encryptOrdinal >= 11) && (encryptOrdinal <= 15);
    // These are reset so no values from an earlier suite remain.
    FTLS1CurrentCipherSuite.KeyExchangeGroup = 0;
    FTLS1CurrentCipherSuite.KeyExchangeBits = 0;
    FTLS1CurrentCipherSuite.PublicKeyBits = 0;
    FTLS1CurrentCipherSuite.fpcDeepCopy(result);
    return result;
  }


}
