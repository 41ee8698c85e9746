package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSSL3HandshakeType;

public class TElSSLClient extends TElSSLClass
{
    // Builds the CertificateVerify handshake message in FOutBuffer and sends it.
    protected final void tls1SendCertificateVerify()
    {
        try
        {
            // Every field access below goes through state.owner, which is always this instance;
            // the state object is also handed to chooseHashAlgorithm and translateHashAlgorithm.
            SignatureState state = new SignatureState();
            byte[] hash = new byte[0];
            byte[] md5Hash = new byte[0];
            byte[] shaHash = new byte[0];
            state.owner = this;
            // Debug tracing runs only when a dumper is installed and its level ordinal is
            // non-zero.
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, state.owner.getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1SendCertificateVerify", "Start");
            try
            {
                int hashAlgorithm = 0;
                byte[] signature = SBUtils.emptyArray();
                // offset of the SHA-1 part within the combined MD5/SHA-1 hash
                int index = 16;
                // In the FVersion == 16 path, bytes 9 and 10 of FOutBuffer carry the hash and
                // signature algorithm IDs. outIndex becomes 2 and the length field and signature
                // shift right by two bytes.
                if (state.owner.FVersion == 16)
                {
                    // TLS 1.2 - calculate a hash of handshake messages
                    if (state.owner.FClientCertSigAlgorithm.fpcOrdinal() != 2)
                        hashAlgorithm = chooseHashAlgorithm(state, state.owner.FClientCertHashAlgorithm);
                    else
                        hashAlgorithm = 28929;

                    try
                    {
                        TElHashFunction hashFunction = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider)null);
                        try
                        {
                            // Only the first FByteHandshakeBufferIndex bytes of the handshake
                            // buffer are hashed, so the digest covers exactly the messages
                            // recorded so far.
                            hashFunction.update(state.owner.FByteHandshakeBuffer, 0, state.owner.FByteHandshakeBufferIndex);
                            hash = hashFunction.finish();
                        }
                        finally
                        {
                            SBUtils.freeAndNil(new Object[] {hashFunction});
                        }
                    }
                    catch (Exception e)
                    {
                        // A true result from defaultExceptionHandler rethrows the error. Otherwise
                        // the handshake is aborted: alert first, then error report, then close.
                        // Nothing is sent as CertificateVerify.
                        if (SBBaseClasses.defaultExceptionHandler(e, state.owner.getInternalObjectID()))
                            throw e;
                        state.owner.sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
                        state.owner.doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                        state.owner.doCloseConnection(TSBCloseReason.crError);
                        return;
                    }
                }
                else
                {
                    // 16 + 20 = 36 bytes. The first digest fills bytes 0..15 and the second fills
                    // bytes 16..35.
                    hash = new byte[16 + 20];
                    // old client/server
                    TElHashFunction hashFunction1 = new TElHashFunction(28930, (TElCustomCryptoProvider)null);
                    try
                    {
                        hashFunction1.update(state.owner.FByteHandshakeBuffer, 0, state.owner.FByteHandshakeBufferIndex);
                        md5Hash = hashFunction1.finish();
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] {hashFunction1});
                    }
                    TElHashFunction hashFunction2 = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
                    try
                    {
                        hashFunction2.update(state.owner.FByteHandshakeBuffer, 0, state.owner.FByteHandshakeBufferIndex);
                        shaHash = hashFunction2.finish();
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] {hashFunction2});
                    }
                    SBBufferUtils.sbMove(md5Hash, 0, hash, 0, 16);
                    SBBufferUtils.sbMove(shaHash, 0, hash, 16, 20);
                    // In this path, hashAlgorithm is used only by the ECDSA branch, which passes
                    // it to setHashAlgorithm.
                    hashAlgorithm = 32767;
                }
                // URL mode needs the feature enabled both locally and in the peer's extensions.
                // When it is on, certificate, privateKey and handler stay null, and only the
                // useURL branch below reads key material.
                boolean useURL = state.owner.FExtensions.getClientCertURLs().getEnabled() && state.owner.FPeerExtensions.getClientCertURLs().getEnabled();
                // X.509 is assumed when the peer sent no certificate-type extension or chose type
                // ordinal 0. Ordinal 2 selects raw keys, and any other type goes through a
                // registered handler.
                boolean typeX509 = !state.owner.FPeerExtensions.getClientCertificateType().getEnabled() || (state.owner.FPeerExtensions.getClientCertificateType().getCertType().fpcOrdinal() == 0);
                boolean typeRaw = state.owner.FPeerExtensions.getClientCertificateType().getEnabled() && (state.owner.FPeerExtensions.getClientCertificateType().getCertType().fpcOrdinal() == 2);
                TElSSLCertificateTypeHandler handler = null;
                TElKeyMaterial privateKey = null;
                TElX509Certificate certificate = null;
                if (!useURL)
                {
                    if (typeX509)
                    {
                        // The key for the X.509 case always comes from the first client
                        // certificate.
                        certificate = state.owner.FClientCertificates.getCertificate(0);
                    }
                    else if (typeRaw)
                    {
                        // -1 means no raw key was selected. The connection is closed with a
                        // bad_certificate alert instead of signing.
                        if (state.owner.FClientRawKeyIndex == -1)
                        {
                            state.owner.sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate);
                            state.owner.doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true, false);
                            state.owner.doCloseConnection(TSBCloseReason.crError);
                            return;
                        }
                        privateKey = state.owner.FClientRawKeys.getKeys(state.owner.FClientRawKeyIndex);
                    }
                    else
                    {
                        // cert types
                        handler = state.owner.getCertTypeHandler(state.owner.FPeerExtensions.getClientCertificateType().getCertType());
                        // A certificate type with no registered handler cannot be signed for. The
                        // same alert, error and close sequence as the raw-key case applies.
                        if (handler == null)
                        {
                            state.owner.sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adBadCertificate);
                            state.owner.doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true, false);
                            state.owner.doCloseConnection(TSBCloseReason.crError);
                            return;
                        }
                    }
                }
                // Layout of the body in FOutBuffer, which starts at offset 9: optional 2 algorithm
                // bytes, a 2-byte big-endian length at 9 + outIndex, then the signature at 11 +
                // outIndex.
                int outIndex = 0;
                int messageLength;
                if (useURL)
                {
                    // URL mode signs only when the first URL entry carries secret RSA key
                    // material. Otherwise it sends an empty body.
                    if ((state.owner.FExtensions.getClientCertURLs().getCount() > 0) && (state.owner.FExtensions.getClientCertURLs().getURL(0).getPrivateKey().getSecretKey() && (state.owner.FExtensions.getClientCertURLs().getURL(0).getPrivateKey() instanceof TElRSAKeyMaterial)))
                    {
                        int signatureSize;
                        try
                        {
                            if (state.owner.FExtensions.getClientCertURLs().getURL(0).getPrivateKey() instanceof TElRSAKeyMaterial)
                            {
                                //rsa
                                TElRSAPublicKeyCrypto rsa = new TElRSAPublicKeyCrypto();
                                try
                                {
                                    rsa.setKeyMaterial(state.owner.FExtensions.getClientCertURLs().getURL(0).getPrivateKey());
                                    rsa.setInputIsHash(true);
                                    if (state.owner.FVersion == 16)
                                    {
                                        rsa.setUseAlgorithmPrefix(true);
                                        rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                                        rsa.setHashAlgorithm(hashAlgorithm);
                                        // store hash algorithm ID
                                        int opId = translateHashAlgorithm(state, hashAlgorithm) & 0xFF;
                                        state.owner.FOutBuffer[9] = (byte)(opId);
                                        // set signature algorithm
                                        state.owner.FOutBuffer[10] = 1;
                                        outIndex = 2;
                                    }
                                    else
                                    {
                                        rsa.setUseAlgorithmPrefix(false);
                                        rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktSSL3);
                                        outIndex = 0;
                                    }
                                    // Remote signing applies only when a certificate index is set
                                    // and an OnRemoteSign handler is assigned. An oversized result
                                    // raises an internal exception, which lands in the catch
                                    // below.
                                    if (state.owner.FRemoteSigningParams.getCertificateIndex() >= 0 && state.owner.FOnRemoteSign.method.code != null)
                                    {
                                        signature = state.owner.signRemote(rsa.getKeyMaterial(), rsa, hash);
                                        if ((signature != null ? signature.length : 0) > 17397 - outIndex)
                                            state.owner.raiseInternalException();
                                        signatureSize = signature != null ? signature.length : 0;
                                    }
                                    else
                                    {
                                        // first call only determines the required signature size
                                        int requiredSize = rsa.signDetached(hash, 0, hash != null ? hash.length : 0, signature, 0, 0);
                                        // The buffer is resized to the size reported by the first
                                        // call, and the second call does the actual signing.
                                        signature = (byte[])system.fpc_setlength_dynarr_generic(signature, new byte[requiredSize], false, true);
                                        signatureSize = rsa.signDetached(hash, 0, hash != null ? hash.length : 0, signature, 0, requiredSize);
                                    }
                                }
                                finally
                                {
                                    SBUtils.freeAndNil(new Object[] {rsa});
                                }
                            }
                            else if (state.owner.FExtensions.getClientCertURLs().getURL(0).getPrivateKey() instanceof TElDSAKeyMaterial)
                            {
                                //dsa
                                if (state.owner.FVersion == 16)
                                {
                                    // store hash algorithm ID (DSA is used with SHA-1 only)
                                    int opId = translateHashAlgorithm(state, 28929) & 0xFF;
                                    state.owner.FOutBuffer[9] = (byte)(opId);
                                    // set signature algorithm
                                    state.owner.FOutBuffer[10] = 2;
                                    outIndex = 2;
                                }
                                TElDSAKeyMaterial key = new TElDSAKeyMaterial(null);
                                try
                                {
                                    key.assign(state.owner.FExtensions.getClientCertURLs().getURL(0).getPrivateKey());
                                    TElDSAPublicKeyCrypto dsa = new TElDSAPublicKeyCrypto();
                                    try
                                    {
                                        dsa.setInputIsHash(true);
                                        dsa.setKeyMaterial(key);
                                        int len = 17397 - outIndex;
                                        if (state.owner.FVersion == 16)
                                            index = 0;
                                        if (state.owner.FRemoteSigningParams.getCertificateIndex() >= 0 && state.owner.FOnRemoteSign.method.code != null)
                                        {
                                            signature = state.owner.signRemote(key, dsa, SBBufferUtils.cloneArrayPtr(hash, index, 20));
                                            if ((signature != null ? signature.length : 0) > len)
                                                state.owner.raiseInternalException();
                                            signatureSize = signature != null ? signature.length : 0;
                                        }
                                        else
                                        {
                                            signature = (byte[])system.fpc_setlength_dynarr_generic(signature, new byte[len], false, true);
                                            signatureSize = dsa.signDetached(hash, index, 20, signature, 0, len);
                                        }
                                    }
                                    finally
                                    {
                                        SBUtils.freeAndNil(new Object[] {dsa});
                                    }
                                }
                                finally
                                {
                                    SBUtils.freeAndNil(new Object[] {key});
                                }
                            }
                            else
                            {
                                signatureSize = 0;
                            }
                        }
                        catch (Exception e)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(e, state.owner.getInternalObjectID()))
                                throw e;
                            // Any non-rethrown failure while signing still sends the message, with
                            // a zero signature length.
                            signatureSize = 0;
                        }
                        // Example: signatureSize 256 with outIndex 2 writes 0x01 at byte 11 and
                        // 0x00 at byte 12, copies the signature to bytes 13..268, and gives
                        // messageLength 260.
                        state.owner.FOutBuffer[9 + outIndex] = (byte)((signatureSize >>> 8) & 0xFF);
                        state.owner.FOutBuffer[10 + outIndex] = (byte)(signatureSize & 0xFF);
                        SBBufferUtils.sbMove(signature, 0, state.owner.FOutBuffer, 11 + outIndex, signatureSize);
                        // The two length bytes plus the optional algorithm bytes plus the
                        // signature.
                        messageLength = signatureSize + outIndex + 2;
                    }
                    else
                    {
                        // no usable private key: send zero-length data
                        messageLength = 0;
                    }
                }
                else
                {
                    int sz;
                    try
                    {
                        // The key class decides the branch. For X.509 the certificate's key is
                        // checked, for raw keys the selected private key, and otherwise the
                        // handler's key.
                        if ((typeX509 && (certificate.getKeyMaterial() instanceof TElRSAKeyMaterial)) || (typeRaw && (privateKey instanceof TElRSAKeyMaterial)) || ((!typeX509 && !typeRaw) && handler.getKeyMaterial() instanceof TElRSAKeyMaterial))
                        {
                            //RSA
                            outIndex = 0;
                            // Key material is copied into a local object, and the local object is
                            // freed in finally after signing.
                            TElRSAKeyMaterial caKey = new TElRSAKeyMaterial(null);
                            try
                            {
                                if (typeX509)
                                    caKey.assign(certificate.getKeyMaterial());
                                else if (typeRaw)
                                    caKey.assign(privateKey);
                                else
                                    caKey.assign(handler.getKeyMaterial());
                                TElRSAPublicKeyCrypto rsa = new TElRSAPublicKeyCrypto();
                                try
                                {
                                    if (state.owner.FVersion == 16)
                                    {
                                        rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                                        rsa.setUseAlgorithmPrefix(true);
                                        rsa.setHashAlgorithm(hashAlgorithm);
                                        outIndex = 2;
                                        // store hash algorithm ID
                                        int opId = translateHashAlgorithm(state, hashAlgorithm) & 0xFF;
                                        // opId is masked to one byte because the algorithm ID
                                        // occupies a single byte on the wire.
                                        state.owner.FOutBuffer[9] = (byte)(opId);
                                        // set signature algorithm
                                        state.owner.FOutBuffer[10] = 1;
                                    }
                                    else
                                    {
                                        rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktSSL3);
                                        rsa.setUseAlgorithmPrefix(false);
                                        outIndex = 0;
                                    }
                                    rsa.setInputIsHash(true);
                                    rsa.setKeyMaterial(caKey);
                                    // Every local signature is capped at 17397 minus the algorithm
                                    // bytes. This keeps sz below 65536, so the two length bytes at
                                    // 9 + outIndex hold it exactly.
                                    int maxLen = 17397 - outIndex;
                                    if (state.owner.FRemoteSigningParams.getCertificateIndex() >= 0 && state.owner.FOnRemoteSign.method.code != null)
                                    {
                                        byte[] remSig = state.owner.signRemote(caKey, rsa, hash);
                                        if ((remSig != null ? remSig.length : 0) > maxLen)
                                            state.owner.raiseInternalException();
                                        sz = remSig != null ? remSig.length : 0;
                                        // Only sz bytes are copied. Any remote result longer than
                                        // maxLen has already raised an exception.
                                        SBBufferUtils.sbMove(remSig, 0, state.owner.FOutBuffer, 11 + outIndex, sz);
                                    }
                                    else
                                    {
                                        signature = (byte[])system.fpc_setlength_dynarr_generic(signature, new byte[maxLen], false, true);
                                        // signDetached gets the full capped buffer and returns the
                                        // number of bytes it actually wrote.
                                        sz = rsa.signDetached(hash, 0, hash != null ? hash.length : 0, signature, 0, maxLen);
                                        SBBufferUtils.sbMove(signature, 0, state.owner.FOutBuffer, 11 + outIndex, sz);
                                    }
                                    // The length is written after the signature, but at the fixed
                                    // offset 9 + outIndex that precedes it.
                                    state.owner.FOutBuffer[9 + outIndex] = (byte)((sz >>> 8) & 0xFF);
                                    state.owner.FOutBuffer[10 + outIndex] = (byte)(sz & 0xFF);
                                }
                                finally
                                {
                                    SBUtils.freeAndNil(new Object[] {rsa});
                                }
                            }
                            finally
                            {
                                SBUtils.freeAndNil(new Object[] {caKey});
                            }
                        }
                        else if ((typeX509 && (certificate.getKeyMaterial() instanceof TElDSAKeyMaterial)) || (typeRaw && (privateKey instanceof TElDSAKeyMaterial)) || ((!typeX509 && !typeRaw) && (handler.getKeyMaterial() instanceof TElDSAKeyMaterial)))
                        {
                            //DSA
                            int signatureLen = 17397;
                            outIndex = 0;
                            TElDSAKeyMaterial caKey = new TElDSAKeyMaterial(null);
                            try
                            {
                                if (typeX509)
                                    caKey.assign(certificate.getKeyMaterial());
                                else if (typeRaw)
                                    caKey.assign(privateKey);
                                else
                                    caKey.assign(handler.getKeyMaterial());
                                if (state.owner.FVersion == 16)
                                {
                                    // store hash algorithm ID (DSA is used with SHA-1 only)
                                    outIndex = 2;
                                    int opId = translateHashAlgorithm(state, 28929) & 0xFF;
                                    state.owner.FOutBuffer[9] = (byte)(opId);
                                    // set signature algorithm
                                    state.owner.FOutBuffer[10] = 2;
                                }
                                TElPublicKeyCrypto dsa = new TElDSAPublicKeyCrypto();
                                try
                                {
                                    dsa.setInputIsHash(true);
                                    dsa.setKeyMaterial(caKey);
                                    // The signing limit shrinks by the two algorithm bytes when
                                    // they are present.
                                    int len = signatureLen - outIndex;
                                    if (state.owner.FVersion == 16)
                                        index = 0;
                                    if (state.owner.FRemoteSigningParams.getCertificateIndex() >= 0 && state.owner.FOnRemoteSign.method.code != null)
                                    {
                                        byte[] remSig = state.owner.signRemote(caKey, dsa, SBBufferUtils.cloneArrayPtr(hash, index, 20));
                                        if ((remSig != null ? remSig.length : 0) > len)
                                            state.owner.raiseInternalException();
                                        sz = remSig != null ? remSig.length : 0;
                                        SBBufferUtils.sbMove(remSig, 0, state.owner.FOutBuffer, 11 + outIndex, sz);
                                    }
                                    else
                                    {
                                        signature = (byte[])system.fpc_setlength_dynarr_generic(signature, new byte[len], false, true);
                                        sz = dsa.signDetached(hash, index, 20, signature, 0, len);
                                        SBBufferUtils.sbMove(signature, 0, state.owner.FOutBuffer, 11 + outIndex, sz);
                                    }
                                    state.owner.FOutBuffer[9 + outIndex] = (byte)((sz >>> 8) & 0xFF);
                                    state.owner.FOutBuffer[10 + outIndex] = (byte)(sz & 0xFF);
                                }
                                finally
                                {
                                    SBUtils.freeAndNil(new Object[] {dsa});
                                }
                            }
                            finally
                            {
                                SBUtils.freeAndNil(new Object[] {caKey});
                            }
                        }
                        else if ((typeX509 && (certificate.getKeyMaterial() instanceof TElECKeyMaterial)) || (typeRaw && (privateKey instanceof TElECKeyMaterial)) || ((!typeX509 && !typeRaw) && (handler.getKeyMaterial() instanceof TElECKeyMaterial)))
                        {
                            // ECDSA
                            int signatureLen = 17397;
                            outIndex = 0;
                            TElECKeyMaterial caKey1 = new TElECKeyMaterial(null);
                            try
                            {
                                if (typeX509)
                                    caKey1.assign(certificate.getKeyMaterial());
                                else if (typeRaw)
                                    caKey1.assign(privateKey);
                                else
                                    caKey1.assign(handler.getKeyMaterial());
                                if (state.owner.FVersion == 16)
                                {
                                    outIndex = 2;
                                    // store hash algorithm ID
                                    int opId = translateHashAlgorithm(state, hashAlgorithm) & 0xFF;
                                    state.owner.FOutBuffer[9] = (byte)(opId);
                                    // set signature algorithm
                                    state.owner.FOutBuffer[10] = 3;
                                }
                                TElPublicKeyCrypto dsa = new TElECDSAPublicKeyCrypto();
                                try
                                {
                                    dsa.setInputIsHash(true);
                                    dsa.setKeyMaterial(caKey1);
                                    dsa.setHashAlgorithm(hashAlgorithm);
                                    int len = signatureLen - outIndex;
                                    // In the older path, ECDSA signs the same 20-byte slice at
                                    // offset 16 as DSA.
                                    int hashSz = 20;
                                    if (state.owner.FVersion == 16)
                                    {
                                        // TLS 1.2 signs the whole hash
                                        hashSz = hash != null ? hash.length : 0;
                                        index = 0;
                                    }
                                    if (state.owner.FRemoteSigningParams.getCertificateIndex() >= 0 && state.owner.FOnRemoteSign.method.code != null)
                                    {
                                        byte[] remSig = state.owner.signRemote(caKey1, dsa, SBBufferUtils.cloneArrayPtr(hash, index, hashSz));
                                        if ((remSig != null ? remSig.length : 0) > len)
                                            state.owner.raiseInternalException();
                                        sz = remSig != null ? remSig.length : 0;
                                        SBBufferUtils.sbMove(remSig, 0, state.owner.FOutBuffer, 11 + outIndex, sz);
                                    }
                                    else
                                    {
                                        signature = (byte[])system.fpc_setlength_dynarr_generic(signature, new byte[len], false, true);
                                        sz = dsa.signDetached(hash, index, hashSz, signature, 0, len);
                                        SBBufferUtils.sbMove(signature, 0, state.owner.FOutBuffer, 11 + outIndex, sz);
                                    }
                                    state.owner.FOutBuffer[9 + outIndex] = (byte)((sz >>> 8) & 0xFF);
                                    state.owner.FOutBuffer[10 + outIndex] = (byte)(sz & 0xFF);
                                }
                                finally
                                {
                                    SBUtils.freeAndNil(new Object[] {dsa});
                                }
                            }
                            finally
                            {
                                SBUtils.freeAndNil(new Object[] {caKey1});
                            }
                        }
                        else
                        {
                            // An unsupported key type sends only a zero length field, so
                            // messageLength is 2.
                            outIndex = 0;
                            sz = 0;
                        }
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, state.owner.getInternalObjectID()))
                            throw e;
                        // After a non-rethrown failure, bytes 9 and 10 are zeroed and sz is 0.
                        // outIndex keeps whatever value it reached before the failure, so
                        // messageLength is 2 or 4.
                        state.owner.FOutBuffer[9] = 0;
                        state.owner.FOutBuffer[10] = 0;
                        sz = 0;
                    }
                    // Same sum as in the URL branch: two length bytes, the optional algorithm
                    // bytes and the signature.
                    messageLength = 2 + (sz + outIndex);
                }
                // The body always starts at offset 9 of FOutBuffer, so the header area before it
                // is left to the handshake layer.
                state.owner.tls1SendOnHandshakeLayer(TSSL3HandshakeType.htCertificateVerify, state.owner.FOutBuffer, 9, messageLength);
            }
            finally
            {
                // The hash buffers are released on every exit, including the early returns after
                // an alert.
                SBUtils.releaseArray(new byte[][] {hash});
                SBUtils.releaseArray(new byte[][] {md5Hash});
                SBUtils.releaseArray(new byte[][] {shaHash});
            }
        }
        catch (Throwable thrown)
        {
            // sneakyThrow rethrows checked exceptions unchanged without declaring them on this
            // method.
            throw sneakyThrow(thrown);
        }
    }

}
