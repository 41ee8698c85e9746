package obnorix.SSLServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElEdDSAPublicKeyCrypto;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBSignatureAlgorithm;

/**
 *
 * Implements server-side SSL session.
 * 
 */
public class TElSSLServer extends TElSSLClass 
{

  /// <summary>buffer used for handshake message hash calculation.</summary>
  protected byte[] FHandshakeBuffer;

  /// <summary>Determines signing algorithm to use with TLS 1.3 CertificateVerify.
  /// Returns the TLS signature scheme code, or -1 when the key type is not supported.</summary>
  public static final int tls13SendCertificateVerify_pickSignatureAlgorithm(final TLS13CertificateVerifyVars vars, final TSBInteger sigPKAlg, final TSBInteger sigHashAlg, final TSBBoolean rsaPss, final TSBInteger sigInfo) 
  {
    // Every output is reset first, so callers never see values from an earlier call. An
    // unsupported key leaves sigInfo at 0 and rsaPss at false.
    int Result = 2052;
    TSBBoolean.assign(false).fpcDeepCopy(rsaPss);
    TSBInteger.assign(32767).fpcDeepCopy(sigHashAlg);
    TSBInteger.assign(32767).fpcDeepCopy(sigPKAlg);
    TSBInteger.assign(0).fpcDeepCopy(sigInfo);
    if (vars.Cert.getPublicKeyAlgorithm() == 0) {
      // The RSA candidates are tried from the strongest PSS scheme down to PKCS#1 ones. The first
      // scheme the client advertised wins.
      if (tls13SendCertificateVerify_clientSupportsSigAlgorithm(vars, 2054)) {
        TSBInteger.assign(28934).fpcDeepCopy(sigHashAlg);
        TSBInteger.assign(29697).fpcDeepCopy(sigPKAlg);
        TSBBoolean.assign(true).fpcDeepCopy(rsaPss);
        Result = 2054;
      }
      else if (tls13SendCertificateVerify_clientSupportsSigAlgorithm(vars, 2053)) {
        TSBInteger.assign(28933).fpcDeepCopy(sigHashAlg);
        TSBInteger.assign(29697).fpcDeepCopy(sigPKAlg);
        TSBBoolean.assign(true).fpcDeepCopy(rsaPss);
        Result = 2053;
      }
      else if (tls13SendCertificateVerify_clientSupportsSigAlgorithm(vars, 2052)) {
        TSBInteger.assign(28932).fpcDeepCopy(sigHashAlg);
        TSBInteger.assign(29697).fpcDeepCopy(sigPKAlg);
        TSBBoolean.assign(true).fpcDeepCopy(rsaPss);
        Result = 2052;
      }
      else if (tls13SendCertificateVerify_clientSupportsSigAlgorithm(vars, 1537)) {
        TSBInteger.assign(28934).fpcDeepCopy(sigHashAlg);
        TSBInteger.assign(29697).fpcDeepCopy(sigPKAlg);
        Result = 1537;
      }
      else if (tls13SendCertificateVerify_clientSupportsSigAlgorithm(vars, 1281)) {
        TSBInteger.assign(28933).fpcDeepCopy(sigHashAlg);
        TSBInteger.assign(29697).fpcDeepCopy(sigPKAlg);
        Result = 1281;
      }
      else if (tls13SendCertificateVerify_clientSupportsSigAlgorithm(vars, 1025)) {
        TSBInteger.assign(28932).fpcDeepCopy(sigHashAlg);
        TSBInteger.assign(29697).fpcDeepCopy(sigPKAlg);
        Result = 1025;
      }
      else if (tls13SendCertificateVerify_clientSupportsSigAlgorithm(vars, 513)) {
        TSBInteger.assign(28929).fpcDeepCopy(sigHashAlg);
        TSBInteger.assign(29697).fpcDeepCopy(sigPKAlg);
        Result = 513;
      }
      else {
        TSBInteger.assign(28932).fpcDeepCopy(sigHashAlg);
        TSBInteger.assign(29697).fpcDeepCopy(sigPKAlg);
        Result = 1025;
      }

      vars.self.FTLS1SecureParams.CipherSuite.SignatureAlgorithm = TSBSignatureAlgorithm.saRSA;
    } else if (vars.Cert.getPublicKeyAlgorithm() == 11) {
      if (tls13SendCertificateVerify_clientSupportsSigAlgorithm(vars, 2065)) {
        TSBInteger.assign(28934).fpcDeepCopy(sigHashAlg);
        TSBInteger.assign(29697).fpcDeepCopy(sigPKAlg);
        TSBBoolean.assign(true).fpcDeepCopy(rsaPss);
        Result = 2065;
      }
      else if (tls13SendCertificateVerify_clientSupportsSigAlgorithm(vars, 2064)) {
        TSBInteger.assign(28933).fpcDeepCopy(sigHashAlg);
        TSBInteger.assign(29697).fpcDeepCopy(sigPKAlg);
        TSBBoolean.assign(true).fpcDeepCopy(rsaPss);
        Result = 2064;
      }
      else if (tls13SendCertificateVerify_clientSupportsSigAlgorithm(vars, 2057)) {
        TSBInteger.assign(28932).fpcDeepCopy(sigHashAlg);
        TSBInteger.assign(29697).fpcDeepCopy(sigPKAlg);
        TSBBoolean.assign(true).fpcDeepCopy(rsaPss);
        Result = 2057;
      }
      else {
        TSBInteger.assign(28932).fpcDeepCopy(sigHashAlg);
        TSBInteger.assign(29697).fpcDeepCopy(sigPKAlg);
        TSBBoolean.assign(true).fpcDeepCopy(rsaPss);
      }

      vars.self.FTLS1SecureParams.CipherSuite.SignatureAlgorithm = TSBSignatureAlgorithm.saRSA;
    } else {
      // From here on, only EC and EdDSA key material can yield a scheme. If a curve or algorithm
      // is not matched, Result stays -1 while the cipher-suite signature algorithm is still set.
      Result = -1;
      if (vars.Cert.getKeyMaterial() instanceof TElECKeyMaterial) {
        // For EC keys the curve alone fixes both the hash and the scheme. The client's advertised
        // list is not consulted in this branch.
        if (((TElECKeyMaterial) (vars.Cert.getKeyMaterial())).getCurve() == 25101) {
          TSBInteger.assign(29702).fpcDeepCopy(sigPKAlg);
          TSBInteger.assign(28932).fpcDeepCopy(sigHashAlg);
          TSBInteger.assign(25101).fpcDeepCopy(sigInfo);
          Result = 1027;
        }
        else if (((TElECKeyMaterial) (vars.Cert.getKeyMaterial())).getCurve() == 25102) {
          TSBInteger.assign(29702).fpcDeepCopy(sigPKAlg);
          TSBInteger.assign(28933).fpcDeepCopy(sigHashAlg);
          TSBInteger.assign(25102).fpcDeepCopy(sigInfo);
          Result = 1283;
        }
        else if (((TElECKeyMaterial) (vars.Cert.getKeyMaterial())).getCurve() == 25103) {
          TSBInteger.assign(29702).fpcDeepCopy(sigPKAlg);
          TSBInteger.assign(28934).fpcDeepCopy(sigHashAlg);
          TSBInteger.assign(25103).fpcDeepCopy(sigInfo);
          Result = 1539;
        }
        vars.self.FTLS1SecureParams.CipherSuite.SignatureAlgorithm = TSBSignatureAlgorithm.saECDSA;
      }
      else if (vars.Cert.getKeyMaterial() instanceof TElEdDSAKeyMaterial) {
        if (vars.Cert.getPublicKeyAlgorithm() == 88) {
          TSBInteger.assign(29707).fpcDeepCopy(sigPKAlg);
          TSBInteger.assign(28934).fpcDeepCopy(sigHashAlg);
          TSBInteger.assign(25167).fpcDeepCopy(sigInfo);
          Result = 2055;
        }
        else if (vars.Cert.getPublicKeyAlgorithm() == 89) {
          TSBInteger.assign(29707).fpcDeepCopy(sigPKAlg);
          TSBInteger.assign(28934).fpcDeepCopy(sigHashAlg);
          TSBInteger.assign(25168).fpcDeepCopy(sigInfo);
          Result = 2056;
        }
        vars.self.FTLS1SecureParams.CipherSuite.SignatureAlgorithm = TSBSignatureAlgorithm.saECDSA;
      }
    }

    return Result;
  }

  /**
   * Returns the signature bytes, or an empty array when signing fails and the exception handler
   * does not rethrow. The caller treats empty as failure.
   */
  public static final byte[] tls13SendCertificateVerify_signString(TLS13CertificateVerifyVars vars, byte[] buf, int sigPKAlg, int sigHashAlg, int sigInfo, boolean rsaPss) 
  {
    TSBInteger SigLen = new TSBInteger();
    byte[] Result = new byte[0];
    try {
      if (sigPKAlg == 29697) {
        {
          TElRSAPublicKeyCrypto Crypto = new TElRSAPublicKeyCrypto();
          try {
            Crypto.setKeyMaterial(vars.Cert.getKeyMaterial());
            if (!rsaPss) {
              Crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
            }
            else {
              Crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
              // For PSS, MGF1 uses the same hash as the signature, and the salt length equals that
              // hash's digest size. For example, a 32-byte digest gives a 32-byte salt.
              Crypto.setMGFAlgorithm(SBConstants.mgf1AlgorithmByHash(TSBInteger.assign(vars.SigHashAlg)));
              Crypto.setSaltSize(SBUtils.getDigestSizeBytes(TSBInteger.assign(vars.SigHashAlg)));
            }
            Crypto.setUseAlgorithmPrefix(true);
            Crypto.setHashAlgorithm(TSBInteger.assign(vars.SigHashAlg));
            Crypto.setInputIsHash(false);            
            // Remote signing is used only when the remote-signing certificate index matches the
            // active certificate and a handler is assigned. Otherwise the local key signs.
            if ((vars.self.FRemoteSigningParams.getCertificateIndex() == vars.self.FCertificateIndex) && (vars.self.FOnRemoteSign.method.code != null)) {
              Result = vars.self.signRemote(Crypto.getKeyMaterial(), Crypto, buf);
            }
            else {
              TSBInteger.assign(0).fpcDeepCopy(SigLen);
              // Two-pass signing: the first call, with an empty output, reports the required size
              // in SigLen. The array is then sized, the second call writes the signature, and the
              // final resize trims it to the actual length.
              TSBInteger.assign(Crypto.signDetached(buf, 0, ((buf != null)?buf.length:0), Result, 0, TSBInteger.assign(SigLen))).fpcDeepCopy(SigLen);
              Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[TSBInteger.assign(SigLen)], false, true);
              TSBInteger.assign(Crypto.signDetached(buf, 0, ((buf != null)?buf.length:0), Result, 0, TSBInteger.assign(SigLen))).fpcDeepCopy(SigLen);
              Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[TSBInteger.assign(SigLen)], false, true);
            }
          } finally {
            SBUtils.freeAndNil(new Object[] {Crypto});
          }
        }
      } else if (TSBInteger.equal(vars.SigPKAlg, 29702)) {
        {
          TElECDSAPublicKeyCrypto Crypto = new TElECDSAPublicKeyCrypto();
          try {
            Crypto.setKeyMaterial(vars.Cert.getKeyMaterial());
            Crypto.setInputIsHash(false);
            Crypto.setHashAlgorithm(TSBInteger.assign(vars.SigHashAlg));
            if ((vars.self.FRemoteSigningParams.getCertificateIndex() == vars.self.FCertificateIndex) && (vars.self.FOnRemoteSign.method.code != null)) {
              Result = vars.self.signRemote(Crypto.getKeyMaterial(), Crypto, buf);
            }
            else {
              TSBInteger.assign(0).fpcDeepCopy(SigLen);
              TSBInteger.assign(Crypto.signDetached(buf, 0, ((buf != null)?buf.length:0), Result, 0, TSBInteger.assign(SigLen))).fpcDeepCopy(SigLen);
              Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[TSBInteger.assign(SigLen)], false, true);
              TSBInteger.assign(Crypto.signDetached(buf, 0, ((buf != null)?buf.length:0), Result, 0, TSBInteger.assign(SigLen))).fpcDeepCopy(SigLen);
              Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[TSBInteger.assign(SigLen)], false, true);
            }
          } finally {
            SBUtils.freeAndNil(new Object[] {Crypto});
          }
        }
      } else if (TSBInteger.equal(vars.SigPKAlg, 29707)) {
        {
          TElEdDSAPublicKeyCrypto Crypto = new TElEdDSAPublicKeyCrypto();
          try {
            Crypto.setKeyMaterial(vars.Cert.getKeyMaterial());
            Crypto.setInputIsHash(false);
            Crypto.setHashAlgorithm(TSBInteger.assign(vars.SigHashAlg));
            if ((vars.self.FRemoteSigningParams.getCertificateIndex() == vars.self.FCertificateIndex) && (vars.self.FOnRemoteSign.method.code != null)) {
              Result = vars.self.signRemote(Crypto.getKeyMaterial(), Crypto, buf);
            }
            else {
              TSBInteger.assign(0).fpcDeepCopy(SigLen);
              TSBInteger.assign(Crypto.signDetached(buf, 0, ((buf != null)?buf.length:0), Result, 0, TSBInteger.assign(SigLen))).fpcDeepCopy(SigLen);
              Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[TSBInteger.assign(SigLen)], false, true);
              TSBInteger.assign(Crypto.signDetached(buf, 0, ((buf != null)?buf.length:0), Result, 0, TSBInteger.assign(SigLen))).fpcDeepCopy(SigLen);
              Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[TSBInteger.assign(SigLen)], false, true);
            }
          } finally {
            SBUtils.freeAndNil(new Object[] {Crypto});
          }
        }
      }
    } catch (Exception E) {
      // When the handler returns true the exception propagates. Otherwise it is swallowed and an
      // empty result signals failure.
      if (SBBaseClasses.defaultExceptionHandler(E, vars.self.getInternalObjectID())) throw E;
      Result = new byte[0];
    }

    return Result;
  }

  protected final void tls13SendCertificateVerify() 
  {
    TSBInteger SigPKAlg = new TSBInteger(); 
    TSBInteger SigHashAlg = new TSBInteger(); 
    TSBInteger SigInfo = new TSBInteger();
    TSBBoolean rsaPss = new TSBBoolean();
    TLS13CertificateVerifyVars vars = new TLS13CertificateVerifyVars();
    byte[] Brace = ((byte[]) (new byte[0]));
    int Digest;
    byte[] DigestHashValue;
    byte[] Tmp;
    byte[] Tmp2;
    byte[] Tmp3;
    byte[] Tmp4;
    int SigAlg;

    vars.hiddenCert = null;
    vars.self = this;
    if (vars.self.FLastChain.getCount() != 0) {
      vars.Cert = vars.self.FLastChain.getCertificate(0);
      // Picks the signature scheme from the leaf certificate only; index 0 of the last chain is
      // taken as the server's own certificate.
      SigAlg = tls13SendCertificateVerify_pickSignatureAlgorithm(vars, vars.SigPKAlg, vars.SigHashAlg, rsaPss, SigInfo);
      // A negative result means the key type has no supported scheme, so the handshake is aborted
      // with alert level 2, code 43, instead of sending an unsigned message.
      if (SigAlg < 0) {
        vars.self.sslSendAlertAndClose(2, 43, true, false, true);
        return;
      }


      Digest = SBSSLCommon.convertSSLDigestAlgorithm(vars.self.FTLS1SecureParams.CipherSuite.DigestAlgorithm);
      // The transcript hash covers every handshake message buffered so far, so this must run
      // before CertificateVerify itself is added to FHandshakeBuffer.
      DigestHashValue = (byte[]) TElHashFunction.hash(TElHashFunction.class, Digest, vars.self.FHandshakeBuffer, 0, ((vars.self.FHandshakeBuffer != null)?vars.self.FHandshakeBuffer.length:0));

      // 64 spaces, context string, zero separator, transcript hash
      Tmp = (byte[]) system.fpc_setlength_dynarr_generic(Brace, new byte[64], false, true);
      // The prefix must be exactly 64 bytes of 0x20. The peer rebuilds the same string, so any
      // change in padding, context text or separator makes the signature fail to verify.
      SBBufferUtils.fillChar(Tmp, ((Tmp != null)?Tmp.length:0), (byte) 32, 0);
      // The context string names the server side. A client-side signature would use a different
      // string, which stops a signature from one role being reused in the other.
      Tmp2 = (byte[]) SBBufferUtils.sbConcatArrays(Tmp, SBStrUtils.strToUTF8("TLS 1.3, server CertificateVerify"));
      Tmp3 = (byte[]) SBBufferUtils.sbConcatArrays(Tmp2, (byte) 0);
      Tmp3 = (byte[]) SBBufferUtils.sbConcatArrays(Tmp3, DigestHashValue);

      Tmp4 = tls13SendCertificateVerify_signString(vars, Tmp3, TSBInteger.assign(vars.SigPKAlg), TSBInteger.assign(vars.SigHashAlg), TSBInteger.assign(SigInfo), TSBBoolean.assign(rsaPss));
      // Empty output means signing failed, since errors are caught and turned into an empty array.
      // 0x4200 (16896) is the largest signature accepted into the output buffer with its 4-byte
      // header.
      if ((((Tmp4 != null)?Tmp4.length:0) == 0) || (((Tmp4 != null)?Tmp4.length:0) > 0x4200)) {
        vars.self.sslSendAlertAndClose(2, 43, true, false, true);
      }
      else {
        // Message body: a 2-byte signature scheme, then a 2-byte signature length, then the
        // signature, all big-endian. For example, a 256-byte RSA signature gives the header bytes
        // 01 00 and a body of 260 bytes.
        vars.self.FOutBuffer[0] = (byte) ((SigAlg >>> 8) & 0xff);
        vars.self.FOutBuffer[1] = (byte) (SigAlg & 0xff);
        vars.self.FOutBuffer[2] = (byte) ((((Tmp4 != null)?Tmp4.length:0) >>> 8) & 0xff);
        vars.self.FOutBuffer[3] = (byte) (((Tmp4 != null)?Tmp4.length:0) & 0xff);
        SBBufferUtils.sbMove(Tmp4, 0, vars.self.FOutBuffer, 4, ((Tmp4 != null)?Tmp4.length:0));
        vars.self.tls1SendOnHandshakeLayer(15, vars.self.FOutBuffer, 0, ((Tmp4 != null)?Tmp4.length:0) + 4);
      }
    }
  }

  /**
   * Builds the server Finished message as an HMAC over the current transcript hash.
   */
  protected final void tls13SendFinished() 
  {
    int Digest;
    int DigestLen;
    byte[] Verifier;
    byte[] HashValue;
    byte[] FinishedKey;
    TElHMACKeyMaterial Mac;
    TElHashFunction Hash;

    Digest = SBSSLCommon.convertSSLDigestAlgorithm(FTLS1SecureParams.CipherSuite.DigestAlgorithm);
    // The digest size is in bits, so it is shifted to bytes. For example, 256 bits gives a 32-byte
    // key and verifier.
    DigestLen = TElHashFunction.getDigestSizeBits(TElHashFunction.class, Digest,  null)>>>3;
    HashValue = (byte[]) TElHashFunction.hash(TElHashFunction.class, Digest,  FHandshakeBuffer, 0, ((FHandshakeBuffer != null)?FHandshakeBuffer.length:0));
    // The finished key is derived with HKDF-Expand-Label from the server traffic secret, the label
    // "finished" and an empty context. It has the digest length.
    FinishedKey = (byte[]) hkdfExpandLabel(Digest, FTLS13ServerTrafficSecret, SBStrUtils.strToUTF8("finished"), SBUtils.emptyArray(), DigestLen);
    Mac = new TElHMACKeyMaterial(null);

    try {
      Mac.setKey(FinishedKey);
      Hash = new TElHashFunction(SBConstants.getHMACAlgorithmByHashAlgorithm(Digest), Mac);
      try {
        Hash.update(HashValue, 0, ((HashValue != null)?HashValue.length:0));

        Verifier = (byte[]) Hash.finish();
      } finally {
        SBUtils.freeAndNil(new Object[] {Hash});
      }

    } finally {
      SBUtils.freeAndNil(new Object[] {Mac});
    }

    tls1SendOnHandshakeLayer(20, Verifier, 0, ((Verifier != null)?Verifier.length:0));
  }

  /**
   * Sends a NewSessionTicket. The body is lifetime(4), age_add(4), nonce length(1), nonce, ticket
   * length(2), ticket, then extensions length(2).
   */
  protected final void tls13SendNewSessionTicket(int defaultValue, int ageAdd, byte[] nonce, byte[] value)
  {
    byte[] Buffer = new byte[0];
    int NonceLen;
    int ValueLen;

    NonceLen = ((nonce != null)?nonce.length:0);
    ValueLen = ((value != null)?value.length:0);

    // Both lengths are capped at 255, so each length fits in one byte and the high byte of the
    // 2-byte ticket length is always zero.
    if ((ValueLen > 255) || (NonceLen > 255))
      throw new EElSSLServerError(75797, "Internal error");

    // The 13 fixed bytes are 4 + 4 + 1 + 2 + 2. For example, an 8-byte nonce and a 32-byte ticket
    // give a 53-byte body.
    Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer, new byte[ValueLen + 13 + NonceLen], false, true);
    SBBufferUtils.fillChar(Buffer, ((Buffer != null)?Buffer.length:0), (byte) 0, 0);

    Buffer[0] = (byte) ((defaultValue>>>24) & 0xff);
    Buffer[1] = (byte) ((defaultValue>>>16) & 0xff);
    Buffer[2] = (byte) ((defaultValue>>>8) & 0xff);
    Buffer[3] = (byte) ((defaultValue) & 0xff);

    Buffer[4] = (byte) ((ageAdd>>>24) & 0xff);
    Buffer[5] = (byte) ((ageAdd>>>16) & 0xff);
    Buffer[6] = (byte) ((ageAdd>>>8) & 0xff);
    Buffer[7] = (byte) ((ageAdd) & 0xff);

    Buffer[8] = (byte) (NonceLen & 0xff);
    SBBufferUtils.sbMove(nonce, 0, Buffer, 9, NonceLen);
    // This is the high byte of the ticket length, which is always 0 under the 255 cap.
    Buffer[9 + NonceLen] = 0;

    Buffer[10 + NonceLen] = (byte) (ValueLen & 0xff);
    SBBufferUtils.sbMove(value, 0, Buffer, 11 + NonceLen, ValueLen);
    // A zero extensions length means no extensions are sent with the ticket.
    Buffer[11 + NonceLen + ValueLen] = 0;
    Buffer[12 + NonceLen + ValueLen] = 0;

    tls1SendOnHandshakeLayer(4, Buffer, 0, ((Buffer != null)?Buffer.length:0));
  }

  protected TSSL3SecureParams FTLS1SecureParams = new TSSL3SecureParams();

  protected byte[] FTLS13ServerTrafficSecret;
  
}
