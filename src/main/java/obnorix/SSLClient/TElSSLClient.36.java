package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAEADChaCha20Poly1305SymmetricCrypto;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBPoly1305Mode;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSSL3ContentType;

/**
 * Client side of the SSL/TLS/DTLS handshake and record layer. FTLS1ServerEpoch is the server's
 * current epoch, and FTLS1LastPacketEpoch is the epoch of the record being decrypted.
 */
public class TElSSLClient extends TElSSLClass {
    protected boolean FCertificateRequestReceived;
    protected TElCustomCertStorage FClientCertStorage;
    protected TElMemoryCertStorage FClientCertificates;
    protected boolean FRenegotiating;
    protected byte[] FDecBuffer;
    protected TElServerSSLExtensions FPeerExtensions;
    protected TElClientSSLExtensions FExtensions;
    protected TElSymmetricCrypto FInputCrypto;
    protected TElSymmetricCrypto FPrevInputCrypto;
    protected boolean FKeyAvailable;
    protected byte[] FLastServerVerify;
    protected boolean FLateCertExchange;
    protected TSBCertificateNeededExEvent FOnCertificateNeededEx = new TSBCertificateNeededExEvent();
    protected boolean FNegotiationFailed;
    protected TSSL3State FTLS1State;
    protected int FTLS1ServerEpoch;
    protected int FTLS1LastPacketEpoch;
    protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();
    protected byte[] FDTLSHandshakeCache;

    /**
     * Dispatches on the ordinal of the negotiated key exchange algorithm. An ordinal not listed
     * here leaves the message unparsed without an error. Suites with ordinal 1 are parsed only
     * when marked exportable.
     */
    protected final void tls1ParseServerKeyExchange(byte[] buffer, int offset, int length) {
        // The debug line logs the length of the whole buffer. length is restored straight
        // afterwards, so parsing still uses the message length.
        if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) { int _tempVar_1 = length; length = (buffer != null ? buffer.length : 0); SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1ParseServerKeyExchange", SBStrUtils.intToStr(length)); length = _tempVar_1; } int _tempVar_2 = FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal()
                ; if (_tempVar_2 == 3 || _tempVar_2 == 4) {
            sslParseDHEKeyExchange(buffer, offset, length);
        }
        else if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 1 && FTLS1CurrentCipherSuite.Exportable) {
            sslParseRSAKeyExchange(buffer, offset, length);
        }
        else if ( (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 5) || (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 7) ) {
            sslParsePSKKeyExchange(buffer, offset, length);
        }
        else if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 6) {
            sslParseDHEPSKKeyExchange(buffer, offset, length);
        }
        else if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 14) {
            sslParseECDHEPSKKeyExchange(buffer, offset, length);
        }
        else if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 8) {
            sslParseSRPKeyExchange(buffer, offset, length);
        }
        else if ( (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 9) || (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 10)
                || (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 11) || (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 12)
                || (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 13) ) {
            sslParseECKeyExchange(FTLS1CurrentCipherSuite.KeyExchangeAlgorithm, buffer, offset, length, true);
        }

    }

    protected final void tls1ParseServerHelloDone() {
        TSBAlertDescription description = TSBAlertDescription.adCloseNotify;
        boolean urls = false;
        if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) { SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1ParseServerHelloDone", "Start"); }
        FTLS1State = TSSL3State.st3ServerHelloDoneReceived;
        if (FExtensions.getClientCertURLs().getEnabled() && FPeerExtensions.getClientCertURLs().getEnabled()) { urls = true; }
        else { urls = false; }
        // When both sides enabled stateless TLS, the renegotiation flag is cleared here.
        // tls1ParseServerFinished then takes the first-handshake path and only opens the
        // connection.
        if (FRenegotiating) {
            if (FExtensions.getStatelessTLS() && FPeerExtensions.getStatelessTLS()) {
                FRenegotiating = false;
                FKeyAvailable = false;
            }
        }
        // With late certificate exchange, the server chain is validated only now. A failure sends
        // a fatal alert mapped from the validation reason and returns before any client message is
        // sent.
        if (FLateCertExchange) {
            if (getChain() != null) {
                TElX509CertificateValidateResult result = new TElX509CertificateValidateResult();
                processServerChain(getChain(), result);
                if (result.Validity.fpcOrdinal() != 0) {
                    FNegotiationFailed = true;
                    TSBAlertDescription desc = TSBAlertDescription.adCloseNotify;
                    desc = SBSSLCommon.getAlertDescriptionFromValidityReason(result.Reason);
                    sslSendAlertAndClose(TSBAlertLevel.alFatal, desc, true, false);
                    return;
                }
            }
            // Certificates already in FClientCertStorage take precedence. The event is used only
            // when the storage is null or empty and a handler is assigned.
            if (FCertificateRequestReceived) {
                if (FClientCertStorage != null && FClientCertStorage.getCount() > 0) {
                    copyClientCertificates();
                }
                else if (FOnCertificateNeededEx.method.code != null) {
                    requestCertificateChain();
                }
            }
        }
        // The client messages go out in a fixed order: certificate, key exchange, certificate
        // verify, change cipher spec and finished. Moving any of them changes what the peer
        // receives and hashes.
        if (FCertificateRequestReceived) {
            int caseValue_1 = FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal();
            // For key exchange ordinals 0, 4 and 8 no client certificate is sent, and the same
            // ordinals skip certificate verify further down.
            if (caseValue_1 == 0 || caseValue_1 == 4 || caseValue_1 == 8) {
            }
            else if ((urls))
          tls1SendClientCertificateURLs();
             else tls1SendClientCertificate(); 
        }
        // Key exchange ordinal 0 sends no client key exchange message.
        if (FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 0) {
            tls1SendClientKeyExchange();
        }
        if (FCertificateRequestReceived) {
            // Certificate verify is sent only when something was offered in place of an empty
            // certificate: loaded certificates, certificate URLs, or a negotiated non-default
            // client certificate type.
            if (FClientCertificates.getCount() > 0 || urls || FPeerExtensions.getClientCertificateType().getEnabled() && FPeerExtensions.getClientCertificateType().getCertType().fpcOrdinal() != 0 ) {
                int caseValue_2 = FTLS1CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal();
                if (caseValue_2 == 0 || caseValue_2 == 4 || caseValue_2 == 8) {
                }
                else
                  tls1SendCertificateVerify();
            }
        }
        tls1SendChangeCipherSpec();
        tls1SendClientFinished();

    }

    protected final void tls1ParseServerFinished(byte[] buffer, int offset, int length) {
        byte[] lastVerification = new byte[0];
        byte[] header = new byte[0];
        try {
            header = (byte[]) system.fpc_setlength_dynarr_generic(header, new byte[4], false, true);
            if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) { int _tempVar_1 = length; length = (buffer != null ? buffer.length : 0); SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1ParseServerFinished", SBStrUtils.intToStr(length)); length = _tempVar_1; } lastVerification = tls1CalculateFinishedDigest(TSBRole.sServer);
            // The expected verify data is computed before this message is added to the hash, so
            // the server's Finished is not part of its own digest. A length mismatch is rejected
            // before any bytes are compared.
            if ((lastVerification != null ? lastVerification.length : 0) != length || !SBBufferUtils.compareMem(lastVerification, 0, buffer, offset, lastVerification != null ? lastVerification.length : 0)) {
                tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adDecryptError);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adDecryptError), true, false);
                doCloseConnection(TSBCloseReason.crError);
            } else {
                FLastServerVerify = SBBufferUtils.cloneArray(lastVerification);
                FTLS1State = TSSL3State.st3ServerFinishedReceived;
                FTLS1State = TSSL3State.st3EncryptedDataTransfer;
                FActive = true;
                // Only a first handshake opens the connection directly. A renegotiation must first
                // send the client's own closing messages.
                if (!FRenegotiating) { doOpenConnectionInternal();
                }
                else {
                    // In this branch the client sends its Finished after the server's. The server
                    // Finished must therefore be in the handshake hash before
                    // tls1SendClientFinished runs. The 4-byte header is a type byte 20 followed by
                    // a 3-byte big-endian length of 12.
                    if (! FUseDTLS) {
                        header[0] = (byte) 20;
                        header[1] = (byte) 0;
                        header[2] = (byte) 0;
                        header[3] = (byte) 12;
                        tls1AddToHash(header, 0, 4);
                        tls1AddToHash(buffer, offset, length);
                    }
                    else {
                        short i = 0;
                        // With option bit 2 set, the first 12 bytes of the cached DTLS handshake
                        // message are left out of the hash.
                        if (((short)(getOptions() & 2)) == 2) { i = 12;
                        }
                        tls1AddToHash(FDTLSHandshakeCache, i, (FDTLSHandshakeCache != null ? FDTLSHandshakeCache.length : 0) - i);
                    }
                    tls1SendChangeCipherSpec();
                    tls1SendClientFinished();
                    doOpenConnectionInternal();
                }
                if (FUseDTLS) {
                    if (FDTLSRetransmissionTimer != null) {
                        FDTLSRetransmissionTimer.setInterval(10000);
                    }
                }
            }
        } finally {
            byte[][] _acTempVar_2_lastVerification = new byte[1][];
            system.fpc_initialize_array_dynarr(_acTempVar_2_lastVerification, 0);
            _acTempVar_2_lastVerification[0] = lastVerification;
            SBUtils.releaseArray(_acTempVar_2_lastVerification);
            lastVerification = _acTempVar_2_lastVerification[0];
            byte[][] _acTempVar_3_header = new byte[1][];
            system.fpc_initialize_array_dynarr(_acTempVar_3_header, 0);
            _acTempVar_3_header[0] = header;
            SBUtils.releaseArray(_acTempVar_3_header);
            header = _acTempVar_3_header[0];
        }

    }

    /**
     * On entry outputOffset[0] holds the number of ciphertext bytes at buffer[offset]. On return
     * it holds the plaintext length written to outBuffer[0] at outOffset. FDecBuffer is reused as
     * scratch space between calls.
     */
    protected final boolean tls1DecryptRecord(TSSL3ContentType contentType, byte[] buffer, int offset, byte[][] outBuffer, int outOffset, int[] outputOffset) {
        byte[] tagBuffer = new byte[16];
        boolean result = false;
        TElSymmetricCrypto crypto = null;
        if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) { SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1DecryptRecord", SBStrUtils.intToStr(outputOffset[0])); }
        if (! FUseDTLS) {
            crypto = FInputCrypto;
        } else {
            // In DTLS, records can arrive out of order across a key change. Only the current
            // server epoch and the one just before it can be decrypted; any other epoch leaves
            // crypto null and the connection is closed.
            if (FTLS1ServerEpoch == FTLS1LastPacketEpoch) {
                crypto = FInputCrypto;
            } else if (FTLS1ServerEpoch - 1 == FTLS1LastPacketEpoch) {
                crypto = FPrevInputCrypto;
            } else {
                crypto = null;
            }
        }
        if (crypto != null) {
            if (crypto.getMode().fpcOrdinal() == 7) {
                if (outputOffset[0] >= 16) {
                    // The last 16 bytes of the record are the Poly1305 tag, split off here. For
                    // example, 100 input bytes give msgLen 84, with the tag at offset + 84.
                    int msgLen = outputOffset[0] - 16;
                    byte[] nonce = tls1BuildChaChaNonce(TSBRole.sServer, FTLS1LastPacketEpoch);
                    byte[] aad = tls1GenerateAEADAdditionalData(TSBRole.sServer, contentType, msgLen, FTLS1LastPacketEpoch);
                    crypto.setTagSize(16);
                    crypto.setNonce(nonce);
                    TElAEADChaCha20Poly1305SymmetricCrypto aeadCrypto = (TElAEADChaCha20Poly1305SymmetricCrypto)(crypto);
                    aeadCrypto.setAAD(aad);
                    SBBufferUtils.sbMove(buffer, offset + msgLen, tagBuffer, 0, 16);
                    aeadCrypto.setTag(tagBuffer);
                    aeadCrypto.setPoly1305Mode(TSBPoly1305Mode.pmDefault);
                    try {
                        int decLen = msgLen;
                        byte[][] _acTempVar_1_FDecBuffer = new byte[1][];
                        system.fpc_initialize_array_dynarr(_acTempVar_1_FDecBuffer, 0);
                        _acTempVar_1_FDecBuffer[0] = FDecBuffer;
                        decLen = crypto.decryptUpdate(buffer, offset, msgLen, _acTempVar_1_FDecBuffer, 0, decLen);
                        FDecBuffer = _acTempVar_1_FDecBuffer[0];
                        SBBufferUtils.sbMove(FDecBuffer, 0, outBuffer[0], outOffset, decLen);
                        outputOffset[0] = decLen;
                    } catch (Exception ex) {
                        if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1DecryptRecord", ex);
                        // A failed decryption reports zero plaintext bytes and returns false, so
                        // the caller cannot use partial output.
                        outputOffset[0] = 0;
                        return result;
                    }
                }
            } else if (crypto.getMode().fpcOrdinal() == 5) {
                if (outputOffset[0] >= 8) {
                    // txtSize excludes the 8-byte explicit nonce that precedes the ciphertext. It
                    // still includes the tag.
                    int txtSize = outputOffset[0] - 8;
                    // the additional data covers the plaintext only, without the 16-byte tag
                    int plainSize = outputOffset[0] - 8 - 16;
                    byte[] nonce = tls1BuildRemoteAEADNonce(buffer, offset, 8);
                    byte[] aad = tls1GenerateAEADAdditionalData(TSBRole.sServer, contentType, plainSize, FTLS1LastPacketEpoch);
                    crypto.setTagSize(16);
                    crypto.setNonce(nonce);
                    byte[][] _acTempVar_5_FDecBuffer = new byte[1][];
                    system.fpc_initialize_array_dynarr(_acTempVar_5_FDecBuffer, 0);
                    _acTempVar_5_FDecBuffer[0] = FDecBuffer;
                    // The first call passes an output size of 0 to learn how large the plaintext
                    // will be. The second call decrypts into a buffer of that size. A negative
                    // result from the second call means the tag check failed, and the method
                    // returns false without copying anything.
                    int neededOutputSize = crypto.decryptAEAD(aad, 0, (aad != null ? aad.length : 0), buffer, offset + 8, txtSize, _acTempVar_5_FDecBuffer, 0, 0);
                    FDecBuffer = _acTempVar_5_FDecBuffer[0];
                    byte[][] _acTempVar_6_FDecBuffer = new byte[1][];
                    system.fpc_initialize_array_dynarr(_acTempVar_6_FDecBuffer, 0);
                    _acTempVar_6_FDecBuffer[0] = FDecBuffer;
                    neededOutputSize = crypto.decryptAEAD(aad, 0, (aad != null ? aad.length : 0), buffer, offset + 8, txtSize, _acTempVar_6_FDecBuffer, 0, neededOutputSize);
                    FDecBuffer = _acTempVar_6_FDecBuffer[0];
                    if (neededOutputSize < 0) {
                        return result;
                    }
                    SBBufferUtils.sbMove(FDecBuffer, 0, outBuffer[0], outOffset, neededOutputSize);
                    outputOffset[0] = neededOutputSize;
                }
            } else {
                int inCount = outputOffset[0];
                byte[][] _acTempVar_7_FDecBuffer = new byte[1][];
                system.fpc_initialize_array_dynarr(_acTempVar_7_FDecBuffer, 0);
                _acTempVar_7_FDecBuffer[0] = FDecBuffer;
                int __tempVar_3__ = crypto.decryptUpdate(buffer, offset, inCount, _acTempVar_7_FDecBuffer, 0, outputOffset[0])
                        ; FDecBuffer = _acTempVar_7_FDecBuffer[0]; outputOffset[0] = __tempVar_3__; ;
                SBBufferUtils.sbMove(FDecBuffer, 0, outBuffer[0], outOffset, outputOffset[0]);
            }
        } else {
            doError(73734, true, false);
            doCloseConnection(TSBCloseReason.crError);
        }

        result = true;
        return result;
    }

    /**
     * The sequence number is written big-endian into the last 8 bytes of a zeroed block of IVSize
     * bytes, and that block is XORed with iv. For example, with IVSize 12 and sequence 1, bytes 0
     * to 10 are zero and byte 11 is 1, so the result is iv with its last byte XORed with 1.
     */
    protected final byte[] tls13PrepareAEADNonce(long sequenceNumber, byte[] iv) {
        byte[] result = new byte[0];
        // IVSize is read as an unsigned byte. It must be at least 8 so the 64-bit sequence number
        // fits, and iv must be exactly that long. Otherwise an empty array is returned.
        if ((short)(FTLS1CurrentCipherSuite.IVSize & 0xff) >= 8 && (iv != null ? iv.length : 0) == (short)(FTLS1CurrentCipherSuite.IVSize & 0xff)) {
            result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[(short)(FTLS1CurrentCipherSuite.IVSize & 0xff)], false, true);
            SBBufferUtils.fillChar(result, result != null ? result.length : 0, (byte) 0, 0);
            result[(short)(FTLS1CurrentCipherSuite.IVSize & 0xff) - 1] = (byte) ((long) ( (long) (sequenceNumber) & 0xFF));
            result[(short)(FTLS1CurrentCipherSuite.IVSize & 0xff) - 2] = (byte) ((long) ( (long) (sequenceNumber >>> 8) & 0xFF));
            result[(short)(FTLS1CurrentCipherSuite.IVSize & 0xff) - 3] = (byte) ((long) ( (long) (sequenceNumber >>> 16) & 0xFF));
            result[(short)(FTLS1CurrentCipherSuite.IVSize & 0xff) - 4] = (byte) ((long) ( (long) (sequenceNumber >>> 24) & 0xFF));
            result[(short)(FTLS1CurrentCipherSuite.IVSize & 0xff) - 5] = (byte) ((long) ( (long) (sequenceNumber >>> 32) & 0xFF));
            result[(short)(FTLS1CurrentCipherSuite.IVSize & 0xff) - 6] = (byte) ((long) ( (long) (sequenceNumber >>> 40) & 0xFF));
            result[(short)(FTLS1CurrentCipherSuite.IVSize & 0xff) - 7] = (byte) ((long) ( (long) (sequenceNumber >>> 48) & 0xFF));
            result[(short)(FTLS1CurrentCipherSuite.IVSize & 0xff) - 8] = (byte) ((long) ( (long) (sequenceNumber >>> 56) & 0xFF));
            for (int i = 0; i <= (short)(FTLS1CurrentCipherSuite.IVSize & 0xff) - 1; i++) {
                result[i] = (byte) (result[i] ^ iv[i]);
            }
        } else {
            result = SBUtils.emptyArray();
        }

        return result;
    }

}
