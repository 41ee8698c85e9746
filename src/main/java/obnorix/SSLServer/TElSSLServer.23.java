package obnorix.SSLServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBEdMath;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElSSLPSKIdentity;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBTLS13SecrecyLevel;
import obnorix.SSLCommon.TSSLVersion;

@SuppressWarnings("all")
public class TElSSLServer extends TElSSLClass  
{
  protected long FClientSeqNum;
  protected TElSymmetricCrypto FInputCrypto;
  protected TElSymmetricKeyMaterial FInputKeyMaterial;
  protected TElSymmetricCrypto FOutputCrypto;
  protected TElSymmetricKeyMaterial FOutputKeyMaterial;
  protected long FServerSeqNum;
  protected TSSL3SecureParams FTLS1SecureParams;
  
  {
    FTLS1SecureParams = new TSSL3SecureParams();
  }
  
  
  /**
   * Derives and installs TLS 1.3 record keys from the given handshake traffic secrets, separately
   * for the client-to-server (Input) and server-to-client (Output) directions. A direction whose
   * flag is false keeps its current key, IV and cipher objects.
   */
  protected final void tls13DeriveApplyEncryptionKeys(int HashAlgorithm, byte[] ClientHandshakeTrafficSecret, byte[] ServerHandshakeTrafficSecret, boolean Input, boolean Output)
  {
    byte[] AEAD;
    int AuthTagSize;
    TSBSymmetricCryptoMode Mode;
    int SBAlg;
    int SBMode;

    AEAD = new byte[0];
    Mode = TSBSymmetricCryptoMode.cmDefault;
    AuthTagSize = 0;
    SBAlg = 0;
    SBMode = 0;
    if (Input)
    {
      // Generating input key & iv.
      FTLS1SecureParams.ClientWriteKey = hkdfExpandLabel(HashAlgorithm, ClientHandshakeTrafficSecret, SBStrUtils.strToUTF8("key"), SBUtils.emptyArray(), FTLS1SecureParams.CipherSuite.KeySize & 0xFF);
      FTLS1SecureParams.ClientWriteIV = hkdfExpandLabel(HashAlgorithm, ClientHandshakeTrafficSecret, SBStrUtils.strToUTF8("iv"), SBUtils.emptyArray(), FTLS1SecureParams.CipherSuite.IVSize & 0xFF);
    }
    if (Output)
    {
      // Generating output key & iv.
      FTLS1SecureParams.ServerWriteKey = hkdfExpandLabel(HashAlgorithm, ServerHandshakeTrafficSecret, SBStrUtils.strToUTF8("key"), SBUtils.emptyArray(), FTLS1SecureParams.CipherSuite.KeySize & 0xFF);
      FTLS1SecureParams.ServerWriteIV = hkdfExpandLabel(HashAlgorithm, ServerHandshakeTrafficSecret, SBStrUtils.strToUTF8("iv"), SBUtils.emptyArray(), FTLS1SecureParams.CipherSuite.IVSize & 0xFF);
    }
    // Selecting the algorithm and mode from the cipher suite's encryption algorithm
    switch (FTLS1SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal())
    {
      case 11:
      {
        SBAlg = 28677;
        Mode = TSBSymmetricCryptoMode.cmGCM;
        break;
      }
      case 12:
      {
        SBAlg = 28679;
        Mode = TSBSymmetricCryptoMode.cmGCM;
        break;
      }
      case 16:
      case 17:
      {
        // CCM: zero nonce of the IV size, tag size depends on the algorithm
        SBAlg = 28677;
        Mode = TSBSymmetricCryptoMode.cmCCM;
        // For CCM the nonce passed to the cipher is a zero-filled array of IV size bytes. The
        // per-record nonce is handled elsewhere.
        AEAD = (byte [])system.fpc_setlength_dynarr_generic(AEAD, new byte[FTLS1SecureParams.CipherSuite.IVSize & 0xFF], false, true);
        
        // Ordinal 17 selects an 8-byte authentication tag and ordinal 16 a 16-byte tag.
        AuthTagSize = FTLS1SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal() == 17 ? 8 : 16;
        		
        break;
      }
      case 15:
      {
        SBAlg = 28708;
        SBMode = 29462;
        Mode = TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305;
        break;
      }
      default:
      {
        // An unrecognised algorithm is mapped to this value. The factory may then return null,
        // which is handled below as an illegal-parameter error.
        SBAlg = 32767;
        Mode = TSBSymmetricCryptoMode.cmDefault;
      }
    }
    // Releasing the previous cipher objects
    if (Input)
    {
      // The previous cipher and key material must be released before replacement, or they would be
      // overwritten while still allocated. freeAndNil returns the reference as null through the
      // array.
      if (FInputCrypto != null)
      {
        Object[] ref = {FInputCrypto};
        SBUtils.freeAndNil(ref);
        FInputCrypto = (TElSymmetricCrypto)ref[0];
      }
      if (FInputKeyMaterial != null)
      {
        Object[] ref = {FInputKeyMaterial};
        SBUtils.freeAndNil(ref);
        FInputKeyMaterial = (TElSymmetricKeyMaterial)ref[0];
      }
    }
    if (Output)
    {
      if (FOutputCrypto != null)
      {
        Object[] ref = {FOutputCrypto};
        SBUtils.freeAndNil(ref);
        FOutputCrypto = (TElSymmetricCrypto)ref[0];
      }
      if (FOutputKeyMaterial != null)
      {
        Object[] ref = {FOutputKeyMaterial};
        SBUtils.freeAndNil(ref);
        FOutputKeyMaterial = (TElSymmetricKeyMaterial)ref[0];
      }
    }
    // Initiating Encryption
    TElSymmetricCryptoFactory cbcCryptoFactory = new TElSymmetricCryptoFactory();
    try
    {
      if (Output)
      {
        FOutputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
        cbcCryptoFactory.setCryptoProviderManager(FCryptoProviderManager);
        // Mode ordinal 7 (ChaCha20-Poly1305) needs the extra SBMode argument. Every other mode
        // uses the two-argument factory call.
        if (Mode.fpcOrdinal() != 7)
        {
          FOutputCrypto = cbcCryptoFactory.createInstance(SBAlg, Mode);
        }
        else
        {
          FOutputCrypto = cbcCryptoFactory.createInstance(SBAlg, SBMode, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
        }
        // On failure an alert is raised and the connection is closed. If Output fails here, the
        // Input keys are left as they were.
        if (FOutputCrypto == null)
        {
          doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
          doCloseConnection(TSBCloseReason.crError);
          return;
        }
        else
        {
          // The key material is attached first and then keyed, so the cipher always sees the
          // object that later receives ServerWriteKey.
          FOutputCrypto.setKeyMaterial(FOutputKeyMaterial);
        }
        FOutputKeyMaterial.setKey(FTLS1SecureParams.ServerWriteKey);
        FOutputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
        // Only CCM (ordinal 6) needs an explicit nonce and tag size before initialisation.
        if (Mode.fpcOrdinal() == 6)
        {
          FOutputCrypto.setNonce(AEAD);
          FOutputCrypto.setTagSize(AuthTagSize);
        }
        FOutputCrypto.initializeEncryption();
        // Each new key starts its own record sequence at zero. Reusing an old counter would give
        // wrong nonces.
        FServerSeqNum = 0;
      }
      if (Input)
      {
        FInputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
        if (Mode.fpcOrdinal() != 7)
        {
          FInputCrypto = cbcCryptoFactory.createInstance(SBAlg, Mode);
        }
        else
        {
          FInputCrypto = cbcCryptoFactory.createInstance(SBAlg, SBMode, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
        }
        if (FInputCrypto != null)
        {
          FInputCrypto.setKeyMaterial(FInputKeyMaterial);
        }
        else
        {
          doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
          doCloseConnection(TSBCloseReason.crError);
          return;
        }
        FInputKeyMaterial.setKey(FTLS1SecureParams.ClientWriteKey);
        FInputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
        if (Mode.fpcOrdinal() == 6)
        {
          FInputCrypto.setNonce(AEAD);
          FInputCrypto.setTagSize(AuthTagSize);
        }
        FInputCrypto.initializeDecryption();
        // The suite is recorded as previous only once the inbound keys have been switched.
        FTLS1SecureParams.CipherSuite.fpcDeepCopy(FTLS1SecureParams.PrevCipherSuite);
        FClientSeqNum = 0;
      }
    }
    finally
    {
      Object[] ref = {cbcCryptoFactory};
      SBUtils.freeAndNil(ref);
    }
  }


  /**
   * Checks a TLS 1.3 PSK binder. It hashes a handshake header for the full ClientHello length plus
   * Size bytes of Content. It then computes an HMAC of that hash with the "finished" key derived
   * from the binder secret, and compares the result with the identity's binder.
   */
  protected final boolean tls13VerifyPSKBinder(byte[] Content, int Offset, int Size, int ClientHelloSize, TElSSLPSKIdentity Identity)
  {
    boolean Result;

    byte[] HandshakeContext;
    byte[] ExpectedFinishedHash;
    byte[] BaseKey;
    byte[] PreSharedKey;
    int DigestLen;

    TElHashFunction H;
    TElHMACKeyMaterial FinishedKey;
    TElHashFunction HMAC;

    Result = false;
    HandshakeContext = (byte [])system.fpc_setlength_dynarr_generic(new byte[0], new byte[4], false, true);
    HandshakeContext[0] = (byte)(SBSSLServer.SSL3HandshakeTypes[1] & 0xFF);
    // The 24-bit big-endian length is taken from ClientHelloSize, not Size. For example, 0x012345
    // gives the bytes 01 23 45.
    HandshakeContext[1] = (byte)(ClientHelloSize >>> 16 & 0xFF);
    HandshakeContext[2] = (byte)(ClientHelloSize >>> 8 & 0xFF);
    HandshakeContext[3] = (byte)(ClientHelloSize & 0xFF);
    H = new TElHashFunction(Identity.getHashAlgorithm(), (TElCustomCryptoProvider)null);
    try
    {
      H.update(HandshakeContext, 0, HandshakeContext != null ? HandshakeContext.length : 0);
      H.update(Content, Offset, Size);
      HandshakeContext = H.finish();
    }
    finally
    {
      Object[] ref = {H};
      SBUtils.freeAndNil(ref);
    }
    BaseKey = tls13DerivePrincipalSecret(TSBTLS13SecrecyLevel.slEarly, Identity.getHashAlgorithm(), Identity.getPreSharedKey(), SBUtils.emptyArray());
    // The label depends on whether the PSK came from resumption or was configured externally. A
    // mismatch makes every binder fail.
    PreSharedKey = tls13DeriveSecret(Identity.getHashAlgorithm(), BaseKey, SBStrUtils.strToUTF8(Identity.getResumptionPSK() ? "res binder" : "ext binder"), SBUtils.emptyArray());
    // The size in bits is converted to bytes. For example, 256 bits gives 32.
    DigestLen = TElHashFunction.getDigestSizeBits(TElHashFunction.class, Identity.getHashAlgorithm(), null) >>> 3;
    ExpectedFinishedHash = hkdfExpandLabel(Identity.getHashAlgorithm(), PreSharedKey, SBStrUtils.strToUTF8("finished"), SBUtils.emptyArray(), DigestLen);
    FinishedKey = new TElHMACKeyMaterial(null);
    try
    {
      FinishedKey.setKey(ExpectedFinishedHash);
      HMAC = new TElHashFunction(SBConstants.getHMACAlgorithmByHashAlgorithm(Identity.getHashAlgorithm()), FinishedKey);
      try
      {
        HMAC.update(HandshakeContext, 0, HandshakeContext != null ? HandshakeContext.length : 0);
        ExpectedFinishedHash = HMAC.finish();
      }
      finally
      {
        Object[] ref = {HMAC};
        SBUtils.freeAndNil(ref);
      }
    }
    finally
    {
      Object[] ref = {FinishedKey};
      SBUtils.freeAndNil(ref);
    }
    Result = SBBufferUtils.compareContent(ExpectedFinishedHash, Identity.getBinder());
    return Result;
  }
  
  /**
   * Returns true only when Major.Minor equals the highest version enabled in FVersions. The flags
   * are tested from 0x10 down to 0x01. It returns false when no flag is set.
   */
  protected final boolean isHighestSupportedVersion(byte Major, byte Minor)
  {
    boolean result;
    TSSLVersion HighestVersion = new TSSLVersion();
    result = false;
    if ((short)(FVersions & 0x10) == 0x10)
    {
      HighestVersion.Major = 0x03;
      HighestVersion.Minor = 0x03;
    }
    else
    {
      if ((short)(FVersions & 0x08) == 0x08)
      {
        HighestVersion.Major = 0x03;
        HighestVersion.Minor = 0x02;
      }
      else
      {
        if ((short)(FVersions & 0x04) == 0x04)
        {
          HighestVersion.Major = 0x03;
          HighestVersion.Minor = 0x01;
        }
        else
        {
          if ((short)(FVersions & 0x02) == 0x02)
          {
            HighestVersion.Major = 0x03;
            HighestVersion.Minor = 0x00;
          }
          else
          {
            if ((short)(FVersions & 0x01) == 0x01)
            {
              HighestVersion.Major = 0x02;
              HighestVersion.Minor = 0x00;
            }
            else
            {
              return result;
            }
          }
        }
      }
    }
    result = (HighestVersion.Major & 0xFF) == (Major & 0xFF) && (HighestVersion.Minor & 0xFF) == (Minor & 0xFF);
    return result;
  }
  
  /**
   * Fills x with a random 32-byte private scalar (X) and its public value (Y), computed by scalar
   * multiplication of the base point.
   */
  protected final void tls1GenerateEd25519(TElECKeyMaterial x)
  {
    byte[] p;
    byte[] s;
    byte[] q;
    int i;

    p = new byte[0];
    s = new byte[0];
    q = new byte[0];
    q = (byte [])system.fpc_setlength_dynarr_generic(q, new byte[32], false, true);
    for (i = 0; i <= 31; i++)
    {
      q[i] = (byte)(SBRandom.sbRndGenerate(256) & 0xFF);
    }

    // Clamping the private scalar
    q[0] = (byte)(q[0] & 0xF8);
    // Clamping clears the low three bits of the first byte, clears the top bit and sets the
    // second-highest bit. The scalar is therefore a multiple of 8 with a fixed top bit.
    q[31] = (byte)((q[31] & 0x7f) & 0xFF);
    q[31] = (byte)((q[31] | 0x40) & 0xFF);    
    try
    {
      p = (byte [])system.fpc_setlength_dynarr_generic(p, new byte[32], false, true);
      // This is the little-endian 32-byte encoding of the base coordinate 9.
      p[0] = 9;
      for (i = 1; i <= 31; i++)
      {
        p[i] = 0;
      }

      s = (byte [])system.fpc_setlength_dynarr_generic(s, new byte[32], false, true);
      SBEdMath.cryptoScalarMult25519(q, p, s);
      x.setX(q);
      x.setY(s);
    }
    finally
    {
      byte[][] ref = new byte[][] {p};
      SBUtils.releaseArray(ref);
      p = ref[0];
    }
  }
  
  /**
   * Fills x with a random 56-byte private scalar (X) and the result of multiplying it with base
   * coordinate 5 (Y).
   */
  protected final void tls1GenerateEd448(TElECKeyMaterial x)
  {
    byte[] p;
    byte[] s;
    byte[] q;
    int i;
    p = new byte[0];
    s = new byte[0];
    q = new byte[0];
    q = (byte [])system.fpc_setlength_dynarr_generic(q, new byte[56], false, true);
    for (i = 0; i <= 55; i++)
    {
      q[i] = (byte)(SBRandom.sbRndGenerate(256) & 0xFF);
    }
    try
    {    
      p = (byte [])system.fpc_setlength_dynarr_generic(p, new byte[56], false, true);
      // This is the little-endian 56-byte encoding of the base coordinate 5.
      p[0] = 5;
      for (i = 1; i <= 55; i++)
      {
        p[i] = 0;
      }

      s = (byte [])system.fpc_setlength_dynarr_generic(s, new byte[56], false, true);
      SBEdMath.cryptoScalarMult448(q, p, s);
      x.setX(q);
      x.setY(s);
    }
    finally
    {
      byte[][] ref = new byte[][] {p};
      SBUtils.releaseArray(ref);
      p = ref[0];
    }
  }
  
}
