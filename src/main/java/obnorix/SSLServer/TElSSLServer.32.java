package obnorix.SSLServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElKeyMaterialStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLCertificateType;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBAlertDescription;

public class TElSSLServer extends TElSSLClass
{
   protected int FCertHashAlgorithm;
   protected TSSL3SecureParams FTLS1SecureParams = new TSSL3SecureParams();
   protected boolean FError = false;
   protected byte[] FOutBuffer;
   protected TElCustomCertStorage FCertStorage;
   protected TElKeyMaterialStorage FKeyStorage;
   protected int FCertificateIndex;
   protected TElServerSSLExtensions FExtensions;
   protected TElClientSSLExtensions FPeerExtensions;
   protected TElDSAKeyMaterial FDSSParams;
   protected TElECKeyMaterial FECParams;
   protected TElDHKeyMaterial FKeyExchangeDHParams;
   protected TElSRPKeyMaterial FSRPParams;
   protected int FECCurveType;
   protected TElSSLCertificateType FSelectedServerCertificateType;
   protected int FMinDHKeyLength;
   protected boolean FUseUniqueDHKeys;

   // Builds the ServerKeyExchange message for the negotiated key exchange
   // (PSK identity hint, ECDH, DH or SRP parameters), signs it and sends it.
   protected final void tls1SendServerKeyExchange() {
      try {
         TSBInteger outSize = new TSBInteger();
         ServerKeyExchangeVars vars = new ServerKeyExchangeVars();
         byte[] hash = new byte[0];
         byte[] sigBuf = new byte[0];
         byte[] tmpBuf = new byte[0];
         if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(
               TSBDumperDetailLevel.ddlDebug,
               getInternalObjectID(),
               "SSLServer",
               "SBSSLServer",
               "TElSSLServer",
               "TLS1SendServerKeyExchange",
               "Start"
            );
         }

         byte[] pubKey = new byte[0];

         try {
            tmpBuf = new byte[0];

            // PSK suites start the message with the identity hint
            int offset = 0;
            int keyExchange = FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal();
            // Ordinal 14 appears in both the PSK test and the ECDH test, so that suite gets a hint
            // prefix and then ECDH parameters.
            if ((keyExchange >= 5 && keyExchange <= 7) || keyExchange == 14) {
               sigBuf = SBStrUtils.strToUTF8(FExtensions.getPSKIdentityHint());
               int hintLen = sigBuf != null ? sigBuf.length : 0;
               // The suite with ordinal 5 sends no ServerKeyExchange at all when the identity hint
               // is empty. The other PSK suites still send a zero-length hint in front of their
               // parameters.
               if (hintLen == 0 && FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 5) {
                  return;
               }
               // The identity hint is written as a two-byte big-endian length followed by its
               // UTF-8 bytes, so offset becomes hintLen + 2. Every later field is placed relative
               // to offset.
               FOutBuffer[0] = (byte) (hintLen >>> 8 & 0xff);
               FOutBuffer[1] = (byte) (hintLen & 0xff);
               SBBufferUtils.sbMove(sigBuf, 0, FOutBuffer, 2, hintLen);
               offset = hintLen + 2;
            }

            // The ordinal is read again here because the PSK block above may have returned early.
            // The three groups below share the prefix that starts at offset.
            keyExchange = FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal();
            if (keyExchange == 10 || (keyExchange >= 12 && keyExchange <= 14)) {
               // ECDH parameters
               int curveType = FECCurveType;
               // The first byte is the curve type. Type 3 writes a two-byte curve id. Type 1
               // writes explicit prime-field parameters. Any other type writes explicit
               // characteristic-2 parameters.
               FOutBuffer[offset] = (byte) (curveType & 0xff);
               int pos;
               if (curveType != 3) {
                  int paramPos;
                  if (curveType != 1) {
                     // explicit characteristic-2 curve
                     FOutBuffer[offset + 1] = 2;
                     FOutBuffer[offset + 2] = (byte) (FECParams.getM() >>> 8 & 0xff);
                     FOutBuffer[offset + 3] = (byte) (FECParams.getM() & 0xff);
                     FOutBuffer[offset + 4] = 2;
                     FOutBuffer[offset + 5] = 2;
                     FOutBuffer[offset + 6] = (byte) (FECParams.getK1() >>> 8 & 0xff);
                     FOutBuffer[offset + 7] = (byte) (FECParams.getK1() & 0xff);
                     FOutBuffer[offset + 8] = 2;
                     FOutBuffer[offset + 9] = (byte) (FECParams.getK2() >>> 8 & 0xff);
                     FOutBuffer[offset + 10] = (byte) (FECParams.getK2() & 0xff);
                     FOutBuffer[offset + 11] = 2;
                     FOutBuffer[offset + 12] = (byte) (FECParams.getK3() >>> 8 & 0xff);
                     FOutBuffer[offset + 13] = (byte) (FECParams.getK3() & 0xff);
                     paramPos = offset + 14;
                  } else {
                     // explicit prime curve
                     byte[] p = FECParams.getP();
                     int pLen = p != null ? p.length : 0;
                     FOutBuffer[offset + 1] = (byte) (pLen >>> 8 & 0xff);
                     FOutBuffer[offset + 2] = (byte) (pLen & 0xff);
                     SBBufferUtils.sbMove(p, 0, FOutBuffer, offset + 3, pLen);
                     paramPos = offset + (pLen + 3);
                  }
                  // The curve coefficients a and b and the base point each go out as a two-byte
                  // length plus their bytes. A null value is written with length zero.
                  byte[] a = FECParams.getA();
                  int aLen = a != null ? a.length : 0;
                  FOutBuffer[paramPos] = (byte) (aLen >>> 8 & 0xff);
                  FOutBuffer[paramPos + 1] = (byte) (aLen & 0xff);
                  paramPos += 2;
                  SBBufferUtils.sbMove(a, 0, FOutBuffer, paramPos, aLen);
                  paramPos += aLen;
                  byte[] b = FECParams.getB();
                  int bLen = b != null ? b.length : 0;
                  FOutBuffer[paramPos] = (byte) (bLen >>> 8 & 0xff);
                  FOutBuffer[paramPos + 1] = (byte) (bLen & 0xff);
                  paramPos += 2;
                  SBBufferUtils.sbMove(b, 0, FOutBuffer, paramPos, bLen);
                  paramPos += bLen;
                  byte[] base = FECParams.getBase();
                  int baseLen = base != null ? base.length : 0;
                  FOutBuffer[paramPos] = (byte) (baseLen >>> 8 & 0xff);
                  FOutBuffer[paramPos + 1] = (byte) (baseLen & 0xff);
                  paramPos += 2;
                  SBBufferUtils.sbMove(base, 0, FOutBuffer, paramPos, baseLen);
                  paramPos += baseLen;
                  // pubKey is used here to hold the group order from getN(). Later, for most
                  // curves, savePublic overwrites it with the public point.
                  pubKey = FECParams.getN();
                  int nLen = pubKey != null ? pubKey.length : 0;
                  FOutBuffer[paramPos] = (byte) (nLen >>> 8 & 0xff);
                  FOutBuffer[paramPos + 1] = (byte) (nLen & 0xff);
                  paramPos += 2;
                  SBBufferUtils.sbMove(pubKey, 0, FOutBuffer, paramPos, nLen);
                  paramPos += nLen;
                  // The cofactor h is written as a one-byte marker followed by its low 16 bits.
                  FOutBuffer[paramPos] = 2;
                  FOutBuffer[paramPos + 1] = (byte) (FECParams.getH() >>> 8 & 0xff);
                  FOutBuffer[paramPos + 2] = (byte) (FECParams.getH() & 0xff);
                  pos = paramPos + 3;
               } else {
                  // named curve
                  int tlsCurve = SBSSLCommon.getTlsCurveByCurve(FECParams.getCurve());
                  // A curve that getTlsCurveByCurve maps to 25088 cannot be written as a named
                  // curve. The handshake is aborted with a fatal illegal_parameter alert, then an
                  // error and a close, and nothing is sent.
                  if (tlsCurve == 25088) {
                     tls1SendServerAlert(2, 47);
                     doError(
                        SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter),
                        true,
                        false
                     );
                     doCloseConnection(TSBCloseReason.crError);
                     return;
                  }
                  FOutBuffer[offset + 1] = (byte) (tlsCurve >>> 8 & 0xff);
                  FOutBuffer[offset + 2] = (byte) (tlsCurve & 0xff);
                  pos = offset + 3;
               }

               int pointLen;
               // For the two curves tested here the public point is copied straight from getY()
               // rather than produced by savePublic.
               if (FECParams.getCurve() != 25167 && FECParams.getCurve() != 25168) {
                  FECParams.savePublic(pubKey, 0, outSize);
                  // savePublic runs twice: the first call only reports the encoded point size in
                  // outSize, pubKey is then resized to exactly that many bytes, and the second
                  // call fills it.
                  pubKey = (byte[]) system.fpc_setlength_dynarr_generic(pubKey,
                        new byte[TSBInteger.assign(outSize)], false, true);
                  FECParams.savePublic(pubKey, 0, outSize);
                  // The encoded point gets a one-byte length prefix, so only point encodings up to
                  // 255 bytes fit; outSize is truncated to its low byte.
                  FOutBuffer[pos] = (byte) (outSize.value & 0xff);
                  SBBufferUtils.sbMove(pubKey, 0, FOutBuffer, pos + 1, TSBInteger.assign(outSize));
                  pointLen = TSBInteger.assign(outSize);
               } else {
                  // these curves keep the public value in Y
                  byte[] y = FECParams.getY();
                  pointLen = y != null ? y.length : 0;
                  FOutBuffer[pos] = (byte) (pointLen & 0xff);
                  SBBufferUtils.sbMove(FECParams.getY(), 0, FOutBuffer, pos + 1, pointLen);
               }
               // pos now points just past the point. For example, with a named curve and no PSK
               // hint, pos was 3, and a 65-byte point moves it to 3 + 1 + 65 = 69. Everything in
               // FOutBuffer[0, pos) is the params block that gets hashed and signed.
               pos = pointLen + (pos + 1);

               int sigLen;
               int sigAlg = FTLS1SecureParams.CipherSuite.SignatureAlgorithm.fpcOrdinal();
               if (sigAlg == 1) {
                  // When FVersion is 16, a single digest of ClientRandom, ServerRandom and the
                  // params is taken with FCertHashAlgorithm. Two bytes are then written in front
                  // of the signature: the translated hash id, and 1 as the signature id.
                  if (FVersion == 16) {
                     TElHashFunction hashFunc = new TElHashFunction(FCertHashAlgorithm, (TElCustomCryptoProvider) null);
                     try {
                        hashFunc.update(FTLS1SecureParams.ClientRandom, 0, 32);
                        hashFunc.update(FTLS1SecureParams.ServerRandom, 0, 32);
                        hashFunc.update(FOutBuffer, 0, pos);
                        hash = hashFunc.finish();
                     } finally {
                        Object[] funcRef = {hashFunc};
                        SBUtils.freeAndNil(funcRef);
                     }
                     FOutBuffer[pos] = (byte) (translateHashAlgorithm(vars, FCertHashAlgorithm) & 0xff);
                     FOutBuffer[pos + 1] = 1;
                     pos += 2;
                  } else {
                     // MD5 and SHA-1 digests side by side
                     hash = (byte[]) system.fpc_setlength_dynarr_generic(hash, new byte[36], false, true);
                     TElHashFunction md5 = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
                     byte[] md5Digest;
                     try {
                        md5.update(FTLS1SecureParams.ClientRandom, 0, 32);
                        md5.update(FTLS1SecureParams.ServerRandom, 0, 32);
                        md5.update(FOutBuffer, 0, pos);
                        md5Digest = md5.finish();
                     } finally {
                        Object[] funcRef = {md5};
                        SBUtils.freeAndNil(funcRef);
                     }
                     SBBufferUtils.sbMove(md5Digest, 0, hash, 0, 16);
                     byte[][] md5Ref = new byte[1][];
                     system.fpc_initialize_array_dynarr(md5Ref, 0);
                     md5Ref[0] = md5Digest;
                     SBUtils.releaseArray(md5Ref);
                     TElHashFunction sha1 = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
                     byte[] sha1Digest;
                     try {
                        sha1.update(FTLS1SecureParams.ClientRandom, 0, 32);
                        sha1.update(FTLS1SecureParams.ServerRandom, 0, 32);
                        sha1.update(FOutBuffer, 0, pos);
                        sha1Digest = sha1.finish();
                     } finally {
                        Object[] funcRef = {sha1};
                        SBUtils.freeAndNil(funcRef);
                     }
                     SBBufferUtils.sbMove(sha1Digest, 0, hash, 16, 20);
                     byte[][] sha1Ref = new byte[1][];
                     system.fpc_initialize_array_dynarr(sha1Ref, 0);
                     sha1Ref[0] = sha1Digest;
                     SBUtils.releaseArray(sha1Ref);
                  }

                  boolean signed;
                  // Ordinal 0 signs with the X.509 certificate at FCertificateIndex. Ordinal 2
                  // signs with the raw key at the same index in FKeyStorage. Any other type goes
                  // through the negotiated certificate-type handler.
                  if (FSelectedServerCertificateType.fpcOrdinal() == 0) {
                     // The signature size passed in is the key size plus 16 bytes of slack.
                     // signRSA writes the signature at pos + 2 and returns the actual length
                     // through sizeRef.
                     int keySize = FCertStorage.getCertificate(FCertificateIndex).getPublicKeySize() + 16;
                     TElX509Certificate certificate = FCertStorage.getCertificate(FCertificateIndex);
                     int hashLen = hash != null ? hash.length : 0;
                     byte[][] outRef = new byte[1][];
                     system.fpc_initialize_array_dynarr(outRef, 0);
                     outRef[0] = FOutBuffer;
                     int[] sizeRef = {keySize};
                     signed = signRSA(certificate, hash, 0, hashLen, outRef, pos + 2, sizeRef);
                     // The signer may replace the buffer, so FOutBuffer is reassigned from outRef.
                     // Code after this point must not keep the old array.
                     FOutBuffer = outRef[0];
                     sigLen = sizeRef[0];
                  } else if (FSelectedServerCertificateType.fpcOrdinal() != 2) {
                     TElSSLCertificateTypeHandler certTypeHandler = getCertTypeHandler(
                        FExtensions.getServerCertificateType().getCertType());
                     // If no handler is registered for the negotiated server certificate type, the
                     // handshake fails with a fatal no_certificate alert.
                     if (certTypeHandler == null) {
                        tls1SendServerAlert(2, 41);
                        doError(
                           SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate),
                           true,
                           false
                        );
                        doCloseConnection(TSBCloseReason.crError);
                        return;
                     }
                     int keySize = certTypeHandler.getPublicKeySize() + 16;
                     TElKeyMaterial keyMaterial = certTypeHandler.getKeyMaterial();
                     int hashLen = hash != null ? hash.length : 0;
                     byte[][] outRef = new byte[1][];
                     system.fpc_initialize_array_dynarr(outRef, 0);
                     outRef[0] = FOutBuffer;
                     int[] sizeRef = {keySize};
                     signed = signRSAKey(keyMaterial, hash, 0, hashLen, outRef, pos + 2, sizeRef);
                     FOutBuffer = outRef[0];
                     sigLen = sizeRef[0];
                  } else {
                     int keySize = FKeyStorage.getKeys(FCertificateIndex).getBits() + 16;
                     TElKeyMaterial keys = FKeyStorage.getKeys(FCertificateIndex);
                     int hashLen = hash != null ? hash.length : 0;
                     byte[][] outRef = new byte[1][];
                     system.fpc_initialize_array_dynarr(outRef, 0);
                     outRef[0] = FOutBuffer;
                     int[] sizeRef = {keySize};
                     signed = signRSAKey(keys, hash, 0, hashLen, outRef, pos + 2, sizeRef);
                     FOutBuffer = outRef[0];
                     sigLen = sizeRef[0];
                  }
                  // The two-byte signature length goes in front of the signature that signRSA
                  // already wrote at pos + 2. A failed signature sends a fatal alert, raises error
                  // 73735, closes the connection and sets FError.
                  if (signed) {
                     FOutBuffer[pos] = (byte) (sigLen >>> 8 & 0xff);
                     FOutBuffer[pos + 1] = (byte) (sigLen & 0xff);
                  } else {
                     tls1SendServerAlert(2, 80);
                     doError(73735, true, false);
                     doCloseConnection(TSBCloseReason.crError);
                     FError = true;
                     return;
                  }
               } else if (sigAlg == 2) {
                  TElHashFunction sha1 = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
                  byte[] digest;
                  try {
                     sha1.update(FTLS1SecureParams.ClientRandom, 0, 32);
                     sha1.update(FTLS1SecureParams.ServerRandom, 0, 32);
                     sha1.update(FOutBuffer, 0, pos);
                     digest = sha1.finish();
                  } finally {
                     Object[] funcRef = {sha1};
                     SBUtils.freeAndNil(funcRef);
                  }
                  try {
                     TElPublicKeyCrypto crypto = new TElDSAPublicKeyCrypto();
                     try {
                        crypto.setKeyMaterial(FDSSParams);
                        crypto.setInputIsHash(true);
                        // A remote signer is used only when it is bound to the current certificate
                        // index and an OnRemoteSign handler is set. An empty remote signature
                        // raises an exception, and so does one longer than 16896 - pos bytes.
                        if (FRemoteSigningParams.getCertificateIndex() == FCertificateIndex
                              && FOnRemoteSign.method.code != null) {
                           sigBuf = signRemote(FDSSParams, crypto, digest);
                           int remoteLen = sigBuf != null ? sigBuf.length : 0;
                           if (remoteLen != 0) {
                              if (remoteLen > 16896 - pos) {
                                 raiseInternalException();
                              }
                           } else {
                              raiseInternalException();
                           }
                           sigLen = sigBuf != null ? sigBuf.length : 0;
                        } else {
                           // signDetached is called twice: once with a zero-size output to learn
                           // the signature size, and again to fill a buffer of that size. The
                           // digest length is fixed at 20, the SHA-1 size.
                           int sigSize = crypto.signDetached(digest, 0, 20, sigBuf, 0, 0);
                           sigBuf = (byte[]) system.fpc_setlength_dynarr_generic(sigBuf, new byte[sigSize], false, true);
                           sigLen = crypto.signDetached(digest, 0, 20, sigBuf, 0, sigSize);
                        }
                     } finally {
                        byte[][] digestRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(digestRef, 0);
                        digestRef[0] = digest;
                        SBUtils.releaseArray(digestRef);
                        Object[] cryptoRef = {crypto};
                        SBUtils.freeAndNil(cryptoRef);
                     }
                  } catch (Exception ex) {
                     if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID())) {
                        throw ex;
                     }
                     sigLen = 0;
                  }
                  if (FVersion == 16) {
                     FOutBuffer[pos] = (byte) (translateHashAlgorithm(vars, 28929) & 0xff);
                     FOutBuffer[pos + 1] = 2;
                     pos += 2;
                  }
                  FOutBuffer[pos] = (byte) (sigLen >>> 8 & 0xff);
                  FOutBuffer[pos + 1] = (byte) (sigLen & 0xff);
                  SBBufferUtils.sbMove(sigBuf, 0, FOutBuffer, pos + 2, sigLen);
               } else if (sigAlg == 3) {
                  int hashAlgorithm = 28929;
                  // With FVersion 16 and a signature_algorithms extension from the peer, the first
                  // peer entry that has signature id 3 and a hash id from 3 to 6 picks the ECDSA
                  // hash. Otherwise the hash stays at the 28929 algorithm.
                  if (FVersion == 16 && FPeerExtensions.getSignatureAlgorithms().getEnabled()) {
                     // first ECDSA entry of the peer's list with a SHA-224..SHA-512 hash
                     int last = FPeerExtensions.getSignatureAlgorithms().getCount() - 1;
                     for (int k = 0; k <= last; k++) {
                        if (FPeerExtensions.getSignatureAlgorithms().getSigAlgorithm(k) == 3) {
                           int peerHash = FPeerExtensions.getSignatureAlgorithms().getHashAlgorithm(k);
                           if (peerHash >= 3 && peerHash <= 6) {
                              hashAlgorithm = translateHashAlgorithmBack(vars,
                                    FPeerExtensions.getSignatureAlgorithms().getHashAlgorithm(k));
                              break;
                           }
                        }
                     }
                  }
                  TElHashFunction hashFunc = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider) null);
                  byte[] digest;
                  try {
                     hashFunc.update(FTLS1SecureParams.ClientRandom, 0, 32);
                     hashFunc.update(FTLS1SecureParams.ServerRandom, 0, 32);
                     hashFunc.update(FOutBuffer, 0, pos);
                     digest = hashFunc.finish();
                  } finally {
                     Object[] funcRef = {hashFunc};
                     SBUtils.freeAndNil(funcRef);
                  }
                  try {
                     TElPublicKeyCrypto crypto = new TElECDSAPublicKeyCrypto();
                     try {
                        crypto.setKeyMaterial(FECParams);
                        crypto.setInputIsHash(true);
                        if (FRemoteSigningParams.getCertificateIndex() == FCertificateIndex
                              && FOnRemoteSign.method.code != null) {
                           sigBuf = signRemote(FECParams, crypto, digest);
                           int remoteLen = sigBuf != null ? sigBuf.length : 0;
                           if (remoteLen != 0) {
                              if (remoteLen > 16896 - pos) {
                                 raiseInternalException();
                              }
                           } else {
                              raiseInternalException();
                           }
                           sigLen = sigBuf != null ? sigBuf.length : 0;
                        } else {
                           // The ECDSA digest length comes from the actual digest, because the
                           // chosen hash varies, unlike the fixed 20 bytes on the DSA path.
                           int digestLen = digest != null ? digest.length : 0;
                           int sigSize = crypto.signDetached(digest, 0, digestLen, sigBuf, 0, 0);
                           sigBuf = (byte[]) system.fpc_setlength_dynarr_generic(sigBuf, new byte[sigSize], false, true);
                           sigLen = crypto.signDetached(digest, 0, digestLen, sigBuf, 0, sigSize);
                        }
                     } finally {
                        byte[][] digestRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(digestRef, 0);
                        digestRef[0] = digest;
                        SBUtils.releaseArray(digestRef);
                        Object[] cryptoRef = {crypto};
                        SBUtils.freeAndNil(cryptoRef);
                     }
                  } catch (Exception ex) {
                     if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID())) {
                        throw ex;
                     }
                     sigLen = 0;
                  }
                  if (FVersion == 16) {
                     FOutBuffer[pos] = (byte) (translateHashAlgorithm(vars, hashAlgorithm) & 0xff);
                     FOutBuffer[pos + 1] = 3;
                     pos += 2;
                  }
                  FOutBuffer[pos] = (byte) (sigLen >>> 8 & 0xff);
                  FOutBuffer[pos + 1] = (byte) (sigLen & 0xff);
                  SBBufferUtils.sbMove(sigBuf, 0, FOutBuffer, pos + 2, sigLen);
               } else {
                  // If no signature algorithm matches, sigLen = -2 cancels the +2 in the send
                  // length, so exactly pos bytes go out, which is the parameters with no
                  // signature.
                  sigLen = -2;
               }
               // Handshake type 12 is sent with length pos + sigLen + 2, which covers the params,
               // any algorithm prefix, the length field and the signature.
               tls1SendOnHandshakeLayer(12, FOutBuffer, 0, pos + sigLen + 2);
            } else if (keyExchange == 3 || keyExchange == 4 || keyExchange == 6) {
               // DH parameters
               TElDHKeyMaterial material = new TElDHKeyMaterial(null);
               byte[] p;
               byte[] g;
               byte[] y;
               int pLen;
               int gLen;
               int yLen;
               int yPos;
               try {
                  // The shared DH parameters are read under the environment's read lock. If
                  // FMinDHKeyLength is nonzero and the shared group is smaller, the group is
                  // regenerated first. The lock is released before any per-connection key
                  // generation.
                  SBSSLServer.sslServerEnvironment().FSharedResource.waitToRead();
                  boolean uniqueKeys;
                  try {
                     if (FMinDHKeyLength != 0 && SBSSLServer.sslServerEnvironment().FBits < FMinDHKeyLength) {
                        SBSSLServer.sslServerEnvironment().regenerateDH(FMinDHKeyLength);
                     }
                     material.assign(SBSSLServer.sslServerEnvironment().FDHParams);
                     // Unique keys are used if either the environment or this server asks for
                     // them. In that case a fresh private/public pair is generated on the local
                     // copy, so the shared material is never altered.
                     uniqueKeys = SBSSLServer.sslServerEnvironment().getUseUniqueDHKeys() || FUseUniqueDHKeys;
                  } finally {
                     SBSSLServer.sslServerEnvironment().FSharedResource.done();
                  }
                  p = material.getP();
                  g = material.getG();
                  pLen = p != null ? p.length : 0;
                  gLen = g != null ? g.length : 0;
                  if (uniqueKeys) {
                     generateDHPrivateAndPublicValues(material, SBSSLServer.sslServerEnvironment().getBits());
                  }
                  y = material.getY();
                  yLen = y != null ? y.length : 0;
                  // FKeyExchangeDHParams keeps the values actually sent, so the later key
                  // computation matches what the client received.
                  FKeyExchangeDHParams.assign(material);
                  int pPos = offset + 2;
                  // p, g and Ys are copied in first, each leaving two bytes free in front. Their
                  // big-endian lengths are filled in after the material is freed, using the
                  // lengths captured before that.
                  SBBufferUtils.sbMove(p, 0, FOutBuffer, pPos, pLen);
                  int gPos = pPos + pLen + 2;
                  SBBufferUtils.sbMove(g, 0, FOutBuffer, gPos, gLen);
                  yPos = gPos + gLen + 2;
                  SBBufferUtils.sbMove(y, 0, FOutBuffer, yPos, yLen);
               } finally {
                  Object[] materialRef = {material};
                  SBUtils.freeAndNil(materialRef);
               }
               FOutBuffer[offset] = (byte) (pLen >>> 8 & 0xff);
               FOutBuffer[offset + 1] = (byte) (pLen & 0xff);
               FOutBuffer[pLen + 2 + offset] = (byte) (gLen >>> 8 & 0xff);
               FOutBuffer[pLen + 3 + offset] = (byte) (gLen & 0xff);
               // yLenPos is relative to offset. For example, with pLen 256, gLen 1 and no hint,
               // Ys's length goes at 256 + 4 + 1 = 261 and Ys starts at 263.
               int yLenPos = pLen + 4 + gLen;
               FOutBuffer[offset + yLenPos] = (byte) (yLen >>> 8 & 0xff);
               FOutBuffer[yLenPos + 1 + offset] = (byte) (yLen & 0xff);
               int pos = yPos + yLen;
               // paramsLen is the three values plus three two-byte length fields. For example, 256
               // + 1 + 256 + 6 = 519.
               int paramsLen = yLen + (pLen + gLen) + 6;

               int sigLen;
               int sigAlg = FTLS1SecureParams.CipherSuite.SignatureAlgorithm.fpcOrdinal();
               if (sigAlg == 1) {
                  if (FVersion == 16) {
                     TElHashFunction hashFunc = new TElHashFunction(FCertHashAlgorithm, (TElCustomCryptoProvider) null);
                     try {
                        hashFunc.update(FTLS1SecureParams.ClientRandom, 0, 32);
                        hashFunc.update(FTLS1SecureParams.ServerRandom, 0, 32);
                        hashFunc.update(FOutBuffer, 0, paramsLen);
                        hash = hashFunc.finish();
                        FOutBuffer[pos] = (byte) (translateHashAlgorithm(vars, FCertHashAlgorithm) & 0xff);
                        FOutBuffer[pos + 1] = 1;
                        pos += 2;
                     } finally {
                        Object[] funcRef = {hashFunc};
                        SBUtils.freeAndNil(funcRef);
                     }
                  } else {
                     // MD5 and SHA-1 digests side by side
                     hash = (byte[]) system.fpc_setlength_dynarr_generic(hash, new byte[36], false, true);
                     TElHashFunction md5 = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
                     byte[] md5Digest;
                     try {
                        md5.update(FTLS1SecureParams.ClientRandom, 0, 32);
                        md5.update(FTLS1SecureParams.ServerRandom, 0, 32);
                        md5.update(FOutBuffer, 0, paramsLen);
                        md5Digest = md5.finish();
                     } finally {
                        Object[] funcRef = {md5};
                        SBUtils.freeAndNil(funcRef);
                     }
                     SBBufferUtils.sbMove(md5Digest, 0, hash, 0, 16);
                     byte[][] md5Ref = new byte[1][];
                     system.fpc_initialize_array_dynarr(md5Ref, 0);
                     md5Ref[0] = md5Digest;
                     SBUtils.releaseArray(md5Ref);
                     TElHashFunction sha1 = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
                     byte[] sha1Digest;
                     try {
                        sha1.update(FTLS1SecureParams.ClientRandom, 0, 32);
                        sha1.update(FTLS1SecureParams.ServerRandom, 0, 32);
                        sha1.update(FOutBuffer, 0, paramsLen);
                        sha1Digest = sha1.finish();
                     } finally {
                        Object[] funcRef = {sha1};
                        SBUtils.freeAndNil(funcRef);
                     }
                     SBBufferUtils.sbMove(sha1Digest, 0, hash, 16, 20);
                  }

                  boolean signed;
                  if (FSelectedServerCertificateType.fpcOrdinal() == 0) {
                     int keySize = FCertStorage.getCertificate(FCertificateIndex).getPublicKeySize() + 16;
                     TElX509Certificate certificate = FCertStorage.getCertificate(FCertificateIndex);
                     int hashLen = hash != null ? hash.length : 0;
                     byte[][] outRef = new byte[1][];
                     system.fpc_initialize_array_dynarr(outRef, 0);
                     outRef[0] = FOutBuffer;
                     int[] sizeRef = {keySize};
                     signed = signRSA(certificate, hash, 0, hashLen, outRef, pos + 2, sizeRef);
                     FOutBuffer = outRef[0];
                     sigLen = sizeRef[0];
                  } else if (FSelectedServerCertificateType.fpcOrdinal() != 2) {
                     TElSSLCertificateTypeHandler certTypeHandler = getCertTypeHandler(
                        FExtensions.getServerCertificateType().getCertType());
                     if (certTypeHandler == null) {
                        tls1SendServerAlert(2, 41);
                        doError(
                           SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate),
                           true,
                           false
                        );
                        doCloseConnection(TSBCloseReason.crError);
                        return;
                     }
                     int keySize = certTypeHandler.getPublicKeySize() + 16;
                     TElKeyMaterial keyMaterial = certTypeHandler.getKeyMaterial();
                     int hashLen = hash != null ? hash.length : 0;
                     byte[][] outRef = new byte[1][];
                     system.fpc_initialize_array_dynarr(outRef, 0);
                     outRef[0] = FOutBuffer;
                     int[] sizeRef = {keySize};
                     signed = signRSAKey(keyMaterial, hash, 0, hashLen, outRef, pos + 2, sizeRef);
                     FOutBuffer = outRef[0];
                     sigLen = sizeRef[0];
                  } else {
                     int keySize = FKeyStorage.getKeys(FCertificateIndex).getBits() + 16;
                     TElKeyMaterial keys = FKeyStorage.getKeys(FCertificateIndex);
                     int hashLen = hash != null ? hash.length : 0;
                     byte[][] outRef = new byte[1][];
                     system.fpc_initialize_array_dynarr(outRef, 0);
                     outRef[0] = FOutBuffer;
                     int[] sizeRef = {keySize};
                     signed = signRSAKey(keys, hash, 0, hashLen, outRef, pos + 2, sizeRef);
                     FOutBuffer = outRef[0];
                     sigLen = sizeRef[0];
                  }
                  if (signed) {
                     FOutBuffer[pos] = (byte) (sigLen >>> 8 & 0xff);
                     FOutBuffer[pos + 1] = (byte) (sigLen & 0xff);
                  } else {
                     tls1SendServerAlert(2, 80);
                     doError(73735, true, false);
                     doCloseConnection(TSBCloseReason.crError);
                     FError = true;
                     return;
                  }
               } else if (sigAlg == 2) {
                  TElHashFunction sha1 = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
                  byte[] digest;
                  try {
                     sha1.update(FTLS1SecureParams.ClientRandom, 0, 32);
                     sha1.update(FTLS1SecureParams.ServerRandom, 0, 32);
                     // The DSA path recomputes pos from the lengths before hashing, so the hashed
                     // range is exactly the three length-prefixed values.
                     pos = pLen + gLen + yLen + 6;
                     sha1.update(FOutBuffer, 0, pos);
                     digest = sha1.finish();
                  } finally {
                     Object[] funcRef = {sha1};
                     SBUtils.freeAndNil(funcRef);
                  }
                  try {
                     TElPublicKeyCrypto crypto = new TElDSAPublicKeyCrypto();
                     try {
                        crypto.setKeyMaterial(FDSSParams);
                        crypto.setInputIsHash(true);
                        if (FRemoteSigningParams.getCertificateIndex() == FCertificateIndex
                              && FOnRemoteSign.method.code != null) {
                           sigBuf = signRemote(FDSSParams, crypto, digest);
                           int remoteLen = sigBuf != null ? sigBuf.length : 0;
                           if (remoteLen != 0) {
                              // A remote DSA signature must fit in the room that 17408 leaves
                              // after the DH values and a 512-byte reserve. It must also be
                              // non-empty.
                              if (remoteLen > 17408 - pLen - gLen - yLen - 512) {
                                 raiseInternalException();
                              }
                           } else {
                              raiseInternalException();
                           }
                           sigLen = sigBuf != null ? sigBuf.length : 0;
                        } else {
                           int sigSize = crypto.signDetached(digest, 0, 20, sigBuf, 0, 0);
                           sigBuf = (byte[]) system.fpc_setlength_dynarr_generic(sigBuf, new byte[sigSize], false, true);
                           sigLen = crypto.signDetached(digest, 0, 20, sigBuf, 0, sigSize);
                        }
                     } finally {
                        Object[] cryptoRef = {crypto};
                        SBUtils.freeAndNil(cryptoRef);
                     }
                  } catch (Exception ex) {
                     if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID())) {
                        throw ex;
                     }
                     sigLen = 0;
                  }
                  if (FVersion == 16) {
                     FOutBuffer[pos] = (byte) (translateHashAlgorithm(vars, 28929) & 0xff);
                     FOutBuffer[pos + 1] = 2;
                     pos += 2;
                  }
                  FOutBuffer[pos] = (byte) (sigLen >>> 8 & 0xff);
                  FOutBuffer[pos + 1] = (byte) (sigLen & 0xff);
                  SBBufferUtils.sbMove(sigBuf, 0, FOutBuffer, pos + 2, sigLen);
               } else {
                  sigLen = -2;
               }
               tls1SendOnHandshakeLayer(12, FOutBuffer, 0, pos + sigLen + 2);
            } else {
               // The PSK suites with ordinals 5 and 7 carry only the identity hint, so just offset
               // bytes are sent.
               if (keyExchange == 5 || keyExchange == 7) {
                  tls1SendOnHandshakeLayer(12, FOutBuffer, 0, offset);
               }
            }

            // SRP is checked separately from the chain above. It writes N, g, salt and B, and then
            // signs them.
            if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 8) {
               // SRP parameters: N, g, salt, B
               int sigLen = -2;
               byte[] salt = FSRPParams.getSalt();
               int saltLen = salt != null ? salt.length : 0;
               byte[] g = FSRPParams.getG();
               int gLen = g != null ? g.length : 0;
               byte[] n = FSRPParams.getN();
               int nLen = n != null ? n.length : 0;
               byte[] b = FSRPParams.getB();
               int bLen = b != null ? b.length : 0;
               int nPos = offset + 2;
               SBBufferUtils.sbMove(n, 0, FOutBuffer, nPos, nLen);
               int gLenPos = nPos + nLen;
               int gPos = gLenPos + 2;
               SBBufferUtils.sbMove(g, 0, FOutBuffer, gPos, gLen);
               int saltLenPos = gPos + gLen;
               int saltPos = saltLenPos + 1;
               SBBufferUtils.sbMove(salt, 0, FOutBuffer, saltPos, saltLen);
               int bLenPos = saltPos + saltLen;
               SBBufferUtils.sbMove(b, 0, FOutBuffer, bLenPos + 2, bLen);
               FOutBuffer[offset] = (byte) (nLen >>> 8 & 0xff);
               FOutBuffer[offset + 1] = (byte) (nLen & 0xff);
               FOutBuffer[gLenPos] = (byte) (gLen >>> 8 & 0xff);
               FOutBuffer[gLenPos + 1] = (byte) (gLen & 0xff);
               // The salt has a one-byte length, while N, g and B have two-byte lengths, which
               // gives 7 bytes of length fields in all. Salts longer than 255 bytes are truncated
               // in the length field.
               FOutBuffer[saltLenPos] = (byte) (saltLen & 0xff);
               FOutBuffer[bLenPos] = (byte) (bLen >>> 8 & 0xff);
               FOutBuffer[bLenPos + 1] = (byte) (bLen & 0xff);
               // For example, with a 1024-bit N of 128 bytes, a one-byte g, a 16-byte salt, a
               // 128-byte B and no hint: 16 + 1 + 128 + 128 + 7 = 280.
               int pos = offset + saltLen + gLen + nLen + bLen + 7;
               int paramsLen = bLen + (nLen + (saltLen + gLen)) + 7;

               int sigAlg = FTLS1SecureParams.CipherSuite.SignatureAlgorithm.fpcOrdinal();
               if (sigAlg == 1) {
                  if (FVersion == 16) {
                     TElHashFunction hashFunc = new TElHashFunction(FCertHashAlgorithm, (TElCustomCryptoProvider) null);
                     try {
                        hashFunc.update(FTLS1SecureParams.ClientRandom, 0, 32);
                        hashFunc.update(FTLS1SecureParams.ServerRandom, 0, 32);
                        hashFunc.update(FOutBuffer, offset, paramsLen);
                        hash = hashFunc.finish();
                     } finally {
                        Object[] funcRef = {hashFunc};
                        SBUtils.freeAndNil(funcRef);
                     }
                     FOutBuffer[pos] = (byte) (translateHashAlgorithm(vars, FCertHashAlgorithm) & 0xff);
                     FOutBuffer[pos + 1] = 1;
                     pos += 2;
                  } else {
                     // MD5 and SHA-1 digests side by side
                     hash = (byte[]) system.fpc_setlength_dynarr_generic(hash, new byte[36], false, true);
                     TElHashFunction md5 = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
                     byte[] md5Digest;
                     try {
                        md5.update(FTLS1SecureParams.ClientRandom, 0, 32);
                        md5.update(FTLS1SecureParams.ServerRandom, 0, 32);
                        md5.update(FOutBuffer, offset, paramsLen);
                        md5Digest = md5.finish();
                     } finally {
                        Object[] funcRef = {md5};
                        SBUtils.freeAndNil(funcRef);
                     }
                     SBBufferUtils.sbMove(md5Digest, 0, hash, 0, 16);
                     byte[][] md5Ref = new byte[1][];
                     system.fpc_initialize_array_dynarr(md5Ref, 0);
                     md5Ref[0] = md5Digest;
                     SBUtils.releaseArray(md5Ref);
                     TElHashFunction sha1 = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
                     byte[] sha1Digest;
                     try {
                        sha1.update(FTLS1SecureParams.ClientRandom, 0, 32);
                        sha1.update(FTLS1SecureParams.ServerRandom, 0, 32);
                        sha1.update(FOutBuffer, offset, paramsLen);
                        sha1Digest = sha1.finish();
                     } finally {
                        Object[] funcRef = {sha1};
                        SBUtils.freeAndNil(funcRef);
                     }
                     SBBufferUtils.sbMove(sha1Digest, 0, hash, 16, 20);
                     byte[][] sha1Ref = new byte[1][];
                     system.fpc_initialize_array_dynarr(sha1Ref, 0);
                     sha1Ref[0] = sha1Digest;
                     SBUtils.releaseArray(sha1Ref);
                  }

                  boolean signed;
                  if (FSelectedServerCertificateType.fpcOrdinal() == 0) {
                     int keySize = FCertStorage.getCertificate(FCertificateIndex).getPublicKeySize() + 16;
                     TElX509Certificate certificate = FCertStorage.getCertificate(FCertificateIndex);
                     int hashLen = hash != null ? hash.length : 0;
                     byte[][] outRef = new byte[1][];
                     system.fpc_initialize_array_dynarr(outRef, 0);
                     outRef[0] = FOutBuffer;
                     int[] sizeRef = {keySize};
                     signed = signRSA(certificate, hash, 0, hashLen, outRef, pos + 2, sizeRef);
                     FOutBuffer = outRef[0];
                     sigLen = sizeRef[0];
                  } else if (FSelectedServerCertificateType.fpcOrdinal() != 2) {
                     TElSSLCertificateTypeHandler certTypeHandler = getCertTypeHandler(
                        FExtensions.getServerCertificateType().getCertType());
                     if (certTypeHandler == null) {
                        tls1SendServerAlert(2, 41);
                        doError(
                           SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate),
                           true,
                           false
                        );
                        doCloseConnection(TSBCloseReason.crError);
                        return;
                     }
                     int keySize = certTypeHandler.getPublicKeySize() + 16;
                     TElKeyMaterial keyMaterial = certTypeHandler.getKeyMaterial();
                     int hashLen = hash != null ? hash.length : 0;
                     byte[][] outRef = new byte[1][];
                     system.fpc_initialize_array_dynarr(outRef, 0);
                     outRef[0] = FOutBuffer;
                     int[] sizeRef = {keySize};
                     signed = signRSAKey(keyMaterial, hash, 0, hashLen, outRef, pos + 2, sizeRef);
                     FOutBuffer = outRef[0];
                     sigLen = sizeRef[0];
                  } else {
                     int keySize = FKeyStorage.getKeys(FCertificateIndex).getBits() + 16;
                     TElKeyMaterial keys = FKeyStorage.getKeys(FCertificateIndex);
                     int hashLen = hash != null ? hash.length : 0;
                     byte[][] outRef = new byte[1][];
                     system.fpc_initialize_array_dynarr(outRef, 0);
                     outRef[0] = FOutBuffer;
                     int[] sizeRef = {keySize};
                     signed = signRSAKey(keys, hash, 0, hashLen, outRef, pos + 2, sizeRef);
                     FOutBuffer = outRef[0];
                     sigLen = sizeRef[0];
                  }
                  if (signed) {
                     FOutBuffer[pos] = (byte) (sigLen >>> 8 & 0xff);
                     FOutBuffer[pos + 1] = (byte) (sigLen & 0xff);
                  } else {
                     tls1SendServerAlert(2, 80);
                     doError(73735, true, false);
                     doCloseConnection(TSBCloseReason.crError);
                     FError = true;
                     return;
                  }
               } else if (sigAlg == 2) {
                  TElHashFunction sha1 = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
                  byte[] digest;
                  try {
                     sha1.update(FTLS1SecureParams.ClientRandom, 0, 32);
                     sha1.update(FTLS1SecureParams.ServerRandom, 0, 32);
                     pos = saltLen + gLen + nLen + bLen + 7;
                     sha1.update(FOutBuffer, 0, pos);
                     digest = sha1.finish();
                  } finally {
                     Object[] funcRef = {sha1};
                     SBUtils.freeAndNil(funcRef);
                  }
                  try {
                     TElPublicKeyCrypto crypto = new TElDSAPublicKeyCrypto();
                     try {
                        crypto.setKeyMaterial(FDSSParams);
                        crypto.setInputIsHash(true);
                        if (FRemoteSigningParams.getCertificateIndex() == FCertificateIndex
                              && FOnRemoteSign.method.code != null) {
                           sigBuf = signRemote(FDSSParams, crypto, digest);
                           int remoteLen = sigBuf != null ? sigBuf.length : 0;
                           if (remoteLen != 0) {
                              // A remote signature must fit in the space 17408 leaves after the
                              // SRP values and a 519-byte reserve.
                              if (remoteLen > 17408 - saltLen - gLen - nLen - bLen - 519) {
                                 raiseInternalException();
                              }
                           } else {
                              raiseInternalException();
                           }
                           sigLen = sigBuf != null ? sigBuf.length : 0;
                        } else {
                           int sigSize = crypto.signDetached(digest, 0, 20, sigBuf, 0, 0);
                           sigBuf = (byte[]) system.fpc_setlength_dynarr_generic(sigBuf, new byte[sigSize], false, true);
                           sigLen = crypto.signDetached(digest, 0, 20, sigBuf, 0, sigSize);
                        }
                     } finally {
                        byte[][] digestRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(digestRef, 0);
                        digestRef[0] = digest;
                        SBUtils.releaseArray(digestRef);
                        Object[] cryptoRef = {crypto};
                        SBUtils.freeAndNil(cryptoRef);
                     }
                  } catch (Exception ex) {
                     if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID())) {
                        throw ex;
                     }
                     sigLen = 0;
                  }
                  if (FVersion == 16) {
                     FOutBuffer[pos] = (byte) (translateHashAlgorithm(vars, 28929) & 0xff);
                     FOutBuffer[pos + 1] = 2;
                     pos += 2;
                  }
                  FOutBuffer[pos] = (byte) (sigLen >>> 8 & 0xff);
                  FOutBuffer[pos + 1] = (byte) (sigLen & 0xff);
                  SBBufferUtils.sbMove(sigBuf, 0, FOutBuffer, pos + 2, sigLen);
               }
               // The send length adds offset to pos + sigLen + 2 to cover the PSK hint prefix.
               tls1SendOnHandshakeLayer(12, FOutBuffer, 0, offset + (sigLen + (pos + 2)));
            }
         } finally {
            // The hash, signature and scratch buffers are released on every path, including the
            // early returns.
            byte[][] hashRef = new byte[1][];
            system.fpc_initialize_array_dynarr(hashRef, 0);
            hashRef[0] = hash;
            SBUtils.releaseArray(hashRef);
            byte[][] sigRef = new byte[1][];
            system.fpc_initialize_array_dynarr(sigRef, 0);
            sigRef[0] = sigBuf;
            SBUtils.releaseArray(sigRef);
            byte[][] tmpRef = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef, 0);
            tmpRef[0] = tmpBuf;
            SBUtils.releaseArray(tmpRef);
         }
      } catch (Throwable ex) {
         // Every failure goes through rethrow, so callers see one exception type whichever branch
         // failed.
         throw rethrow(ex);
      }
   }
}
