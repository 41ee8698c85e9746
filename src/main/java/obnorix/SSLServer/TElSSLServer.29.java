package obnorix.SSLServer;
import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSSL3ContentType;

public class TElSSLServer extends TElSSLClass {
    protected int FClientCertificateType;
    protected byte[] FDTLSHandshakeCache;
    protected boolean FError = false;
    protected TElHashFunction FHandshakeMD5;
    protected TElHashFunction FHandshakeSHA1;
    protected TElRSAKeyMaterial FClientRSAParams;
    protected TElDSAKeyMaterial FClientDSSParams;
    protected TElECKeyMaterial FClientECParams;
    protected boolean FTLS1BatchActive;
    protected byte[] FTLS1BatchCache;
    protected final void tls1ParseCertificateVerify(final byte[] buffer, int offset, int size) {
        CertificateVerifyNestedVars l_nested_frame = new CertificateVerifyNestedVars();
        int hash_algorithm;
        int hash_id;
        int sig_alg;
        int psigparams;
        int signaturelen = 0;
        // start of the hash part checked by DSA/ECDSA; 0 for TLS 1.2
        int hash_offset = 16;
        TElPublicKeyCrypto crypto = null;
        byte[] p_hash = new byte[0];
        byte[] int_bytes = new byte[4];
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "TLS1ParseCertificateVerify", "Start");
        try {
            try {
                hash_algorithm = (short) (32767);
                hash_id = 0;
                sig_alg = 0;
                psigparams = 0;
                // TLS 1.2 puts a hash/signature algorithm pair before the signature
                if (FVersion == 16) {
                    // A TLS 1.2 message shorter than the 2-byte algorithm pair is rejected right
                    // away, without the alert sent at the end.
                    if (size < 2) {
                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                        doCloseConnection(TSBCloseReason.crError);
                        FError = true;
                        return;
                    }
                    // Byte 0 is the hash identifier and byte 1 the signature identifier. The
                    // signature check below accepts only 1 for RSA, 2 for DSS and 3 for ECDSA.
                    hash_id = buffer[offset] & 0xff;
                    sig_alg = buffer[offset + 1] & 0xff;
                    hash_algorithm = translateHashAlgorithm(l_nested_frame, (byte) (hash_id));
                    psigparams = 2;
                }
                // 0: RSA, 4 and 5: DSS, 21: ECDSA
                switch (FClientCertificateType) {
                    case 0:
                        if (FVersion == 16) {
                            if (sig_alg != 1) {
                                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                                doCloseConnection(TSBCloseReason.crError);
                                FError = true;
                                return;
                            }
                        }
                        // With fewer than 2 bytes there is no length field, so the length counts
                        // as 0. Verification then runs on an empty signature instead of the
                        // message being rejected here.
                        if (size - psigparams < 2) {
                            signaturelen = 0;
                        } else {
                            // Reads the 2-byte big-endian signature length that follows any
                            // algorithm pair. For example, bytes 0x01 0x00 give 256, and the check
                            // below then needs at least 258 bytes after psigparams.
                            signaturelen = (buffer[offset + psigparams + 1] & 0xFF | ((buffer[offset + psigparams] & 0xFF) << 8));
                        }
                        // Makes sure the whole signature lies inside the message before it is used
                        // as the verify input.
                        if (2 + signaturelen > size - psigparams) {
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            return;
                        }
                        // The expected hash is computed from the handshake data received before
                        // this message. That is why this message is added to the handshake hashes
                        // only after verification.
                        p_hash = tls1CalculateClientVerify(hash_algorithm);
                        crypto = new TElRSAPublicKeyCrypto();
                        break;
                    case 4:
                    case 5:
                        if (FVersion == 16) {
                            if (sig_alg != 2) {
                                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                                doCloseConnection(TSBCloseReason.crError);
                                FError = true;
                                return;
                            }
                        }
                        if (size - psigparams < 2) {
                            signaturelen = 0;
                        } else {
                            signaturelen = (buffer[offset + psigparams + 1] & 0xFF | ((buffer[offset + psigparams] & 0xFF) << 8));
                        }
                        // Unlike the RSA branch, a length overrun here only sets FError and leaves
                        // crypto null. The failure path after the switch then sends the alert and
                        // closes the connection.
                        if (2 + signaturelen > size - psigparams) {
                            FError = true;
                            break;
                        }
                        p_hash = tls1CalculateClientVerify(hash_algorithm);
                        crypto = new TElDSAPublicKeyCrypto();
                        break;
                    case 21:
                        if (FVersion == 16) {
                            if (sig_alg != 3) {
                                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                                doCloseConnection(TSBCloseReason.crError);
                                FError = true;
                                return;
                            }
                        }
                        if (size - psigparams < 2) {
                            signaturelen = 0;
                        } else {
                            signaturelen = (buffer[offset + psigparams + 1] & 0xFF | ((buffer[offset + psigparams] & 0xFF) << 8));
                        }
                        if (2 + signaturelen > size - psigparams) {
                            FError = true;
                            break;
                        }
                        p_hash = tls1CalculateClientVerify(hash_algorithm);
                        crypto = new TElECDSAPublicKeyCrypto();
                        break;
                    default:
                        FError = true;
                        break;
                }
                if (crypto != null) {
                    switch (FClientCertificateType) {
                        case 0:
                            try {
                                ((TElRSAPublicKeyCrypto) (crypto)).setKeyMaterial(FClientRSAParams);
                                // Before TLS 1.2, RSA uses the SSL3 signature form without an
                                // algorithm prefix. TLS 1.2 uses PKCS#1 with the prefix for the
                                // hash that the client named.
                                if (FVersion != 16) {
                                    ((TElRSAPublicKeyCrypto) (crypto)).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktSSL3);
                                    ((TElRSAPublicKeyCrypto) (crypto)).setUseAlgorithmPrefix(false);
                                } else {
                                    ((TElRSAPublicKeyCrypto) (crypto)).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                                    ((TElRSAPublicKeyCrypto) (crypto)).setUseAlgorithmPrefix(true);
                                    ((TElRSAPublicKeyCrypto) (crypto)).setHashAlgorithm(translateHashAlgorithm(l_nested_frame, (byte) (hash_id)));
                                }
                                ((TElRSAPublicKeyCrypto) (crypto)).setInputIsHash(true);
                                int hash_len = p_hash != null ? p_hash.length : 0;
                                if (crypto.verifyDetached(p_hash, 0, hash_len, buffer, offset + psigparams + 2, signaturelen).fpcOrdinal() == 0) {
                                    FError = false;
                                } else {
                                    FError = true;
                                }
                            } finally {
                                // freeAndNil works through a one-element array, so the nulled
                                // reference is copied back into crypto.
                                Object[] crypto_ref = {crypto};
                                SBUtils.freeAndNil(crypto_ref);
                                crypto = (TElPublicKeyCrypto) crypto_ref[0];
                            }
                            break;
                        case 4:
                        case 5:
                            try {
                                ((TElDSAPublicKeyCrypto) (crypto)).setKeyMaterial(FClientDSSParams);
                                ((TElDSAPublicKeyCrypto) (crypto)).setInputIsHash(true);
                                if (FVersion == 16) {
                                    hash_offset = 0;
                                }
                                // Before TLS 1.2 this checks the 20 bytes of p_hash starting at
                                // byte 16 (bytes 16 to 35); with TLS 1.2 it checks the first 20
                                // bytes.
                                if (crypto.verifyDetached(p_hash, hash_offset, 20, buffer, offset + psigparams + 2, signaturelen).fpcOrdinal() == 0) {
                                    FError = false;
                                } else {
                                    FError = true;
                                }
                            } finally {
                                Object[] crypto_ref = {crypto};
                                SBUtils.freeAndNil(crypto_ref);
                                crypto = (TElPublicKeyCrypto) crypto_ref[0];
                            }
                            break;
                        case 21:
                            try {
                                ((TElECDSAPublicKeyCrypto) (crypto)).setKeyMaterial(FClientECParams);
                                ((TElECDSAPublicKeyCrypto) (crypto)).setInputIsHash(true);
                                ((TElECDSAPublicKeyCrypto) (crypto)).setHashAlgorithm(hash_algorithm);
                                int hash_len;
                                if (FVersion == 16) {
                                    hash_len = p_hash != null ? p_hash.length : 0;
                                    hash_offset = 0;
                                } else {
                                    // Before TLS 1.2 only 20 bytes from hash_offset 16 are
                                    // checked, the same slice as DSS; TLS 1.2 checks the whole
                                    // p_hash from offset 0.
                                    hash_len = 20;
                                }
                                if (crypto.verifyDetached(p_hash, hash_offset, hash_len, buffer, offset + psigparams + 2, signaturelen).fpcOrdinal() == 0) {
                                    FError = false;
                                } else {
                                    FError = true;
                                }
                            } finally {
                                Object[] crypto_ref = {crypto};
                                SBUtils.freeAndNil(crypto_ref);
                                crypto = (TElPublicKeyCrypto) crypto_ref[0];
                            }
                            break;
                    }
                }
            } catch (final Exception e) {
                // An exception the default handler does not rethrow counts as a verification
                // failure and goes down the alert path.
                if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                    throw e;
                } else {
                    FError = true;
                }
            }
            // The message is added to the running handshake hashes and buffer only after it has
            // verified, so a rejected CertificateVerify never changes later Finished computations.
            if (!FError) {
                if (!FUseDTLS) {
                    // Rebuilds the 4-byte handshake header: type 15, then a 3-byte big-endian
                    // length whose top byte is always 0. For example, size 300 gives 15, 0, 1, 44.
                    int_bytes[0] = (byte) (15);
                    int_bytes[1] = (byte) (0);
                    // The length field keeps only the low 16 bits of size, so a body of 65536
                    // bytes or more would hash with a wrong header.
                    int_bytes[2] = (byte) ((((short) ((size >>> 8) & 0xff))));
                    int_bytes[3] = (byte) ((((short) (size & 0xff))));
                    FHandshakeMD5.update(int_bytes);
                    FHandshakeSHA1.update(int_bytes);
                    FHandshakeMD5.update(buffer, offset, size);
                    FHandshakeSHA1.update(buffer, offset, size);
                    addToHandshakeBuffer(int_bytes, 0, 4, true);
                    addToHandshakeBuffer(buffer, offset, size, true);
                } else {
                    int cache_offset;
                    // With option bit 2 set, the first 12 bytes of the cached DTLS message are
                    // left out of the hashes and the handshake buffer.
                    if ((getOptions() & 2) == 2) {
                        cache_offset = 12;
                    } else {
                        cache_offset = 0;
                    }
                    // A null cache counts as length 0, so the hashes receive a count of minus
                    // cache_offset.
                    FHandshakeMD5.update(FDTLSHandshakeCache, cache_offset, (FDTLSHandshakeCache != null ? FDTLSHandshakeCache.length : 0) - cache_offset);
                    FHandshakeSHA1.update(FDTLSHandshakeCache, cache_offset, (FDTLSHandshakeCache != null ? FDTLSHandshakeCache.length : 0) - cache_offset);
                    addToHandshakeBuffer(FDTLSHandshakeCache, cache_offset, (FDTLSHandshakeCache != null ? FDTLSHandshakeCache.length : 0) - cache_offset, true);
                }
            } else {
                // Every failure that reaches this branch gets a fatal alert (level 2, code 40)
                // before the error is reported. The early returns above close the connection
                // without sending this alert.
                tls1SendServerAlert(2, 40);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
            }
        } finally {
            // The temporary hash and header buffers are released on every exit path, including the
            // early returns.
            SBUtils.releaseArray(new byte[][] {p_hash});
            SBUtils.releaseArray(new byte[][] {int_bytes});
        }
    }
    /**
     * Opens a batch. Records scheduled until it is completed or scrapped are collected in one
     * buffer, so they go out in a single send. Batches cannot be nested.
     */
    protected final void tls1StartRecordLayerBatch() {
        if (FTLS1BatchActive) throw new EElSSLServerError(75797, "The record layer batch is already open");
        FTLS1BatchCache = new byte[0];
        FTLS1BatchActive = true;
    }
    /**
     * Sends everything collected in one doSend call. An empty batch sends nothing.
     */
    protected final void tls1CompleteRecordLayerBatch() {
        if (!FTLS1BatchActive) throw new EElSSLServerError(75797, "The record layer batch has not been opened");
        FTLS1BatchActive = false;
        if (((FTLS1BatchCache != null ? FTLS1BatchCache.length : 0)) > 0) {
            doSend(FTLS1BatchCache, 0, FTLS1BatchCache != null ? FTLS1BatchCache.length : 0);
            FTLS1BatchCache = new byte[0];
        }
    }
    /**
     * Drops everything collected without sending it.
     */
    protected final void tls1ScrapRecordLayerBatch() {
        if (!FTLS1BatchActive) throw new EElSSLServerError(75797, "The record layer batch has not been opened");
        FTLS1BatchActive = false;
        FTLS1BatchCache = new byte[0];
    }
    /**
     * Appends a copy of the data to the batch buffer by growing it. A size of 0 or less is
     * ignored.
     */
    protected final void tls1ScheduleBatchElement(byte[] data, int offset, int size) {
        if (!FTLS1BatchActive) throw new EElSSLServerError(75797, "The record layer batch has not been opened");
        if (size > 0) {
            int prev_len = (FTLS1BatchCache != null ? FTLS1BatchCache.length : 0);
            int add_len = size;
            FTLS1BatchCache = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1BatchCache, new byte[prev_len + add_len], false, true);
            SBBufferUtils.sbMove(data, offset, FTLS1BatchCache, prev_len, add_len);
        }
    }
    @Override
    protected void tls1SendDataOnRecordLayer(TSSL3ContentType dataType, byte[] data, int offset, int size, int flags, boolean protect) {
        // When protect is false, the record goes out in plaintext; otherwise it goes through the
        // encrypting path. The content type is mapped through the SSL3ContentTypes table in both
        // cases.
        if (protect == false) this.tls1SendOnRecordLayer(SBSSLServer.SSL3ContentTypes[dataType.fpcOrdinal()] & 0xFF, data, offset, size, flags);
        else this.tls1SendEncrypted((byte) (SBSSLServer.SSL3ContentTypes[dataType.fpcOrdinal()] & 0xFF), data, offset, size, flags);
    }
}
