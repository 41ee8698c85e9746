package obnorix.SSLServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDHPublicKeyCrypto;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateChain;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDHPublicKeyCryptoType;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;

/**
 * Server-side endpoint of the SSL/TLS protocols: it accepts incoming connections
 * and performs the server part of the handshake.
 */
public class TElSSLServer extends TElSSLClass {

    /**
     * Contains negotiated cipher suite attributes.
     */
    protected TSSL3SecureParams FSSL3SecureParams = new TSSL3SecureParams();

    /**
     * Indicates that the session is renegotiated.
     */
    protected boolean FRenegotiating;

    /**
     * Secure handshake mode.
     */
    protected boolean FSecureHandshake;

    /**
     * Reports whether an error happened during the handshake.
     */
    protected boolean FError = false;

    /**
     * Handshake hash function.
     */
    protected TElHashFunction FHandshakeMD5;

    /**
     * Handshake hash function.
     */
    protected TElHashFunction FHandshakeSHA1;

    /**
     * Client sequence number.
     */
    protected long FClientSeqNum;

    /**
     * Server sequence number.
     */
    protected long FServerSeqNum;

    /**
     * The storage the server's certificates are taken from.
     */
    protected TElCustomCertStorage FCertStorage;

    /**
     * Certificate index.
     */
    protected int FCertificateIndex;

    /**
     * Indicates the client certificate received during a handshake.
     */
    protected boolean FClientCertReceived;

    /**
     * Algorithm used to make client certificate hash.
     */
    protected int FClientCertHashAlgorithm;

    /**
     * Client certificate type.
     */
    protected int FClientCertificateType;

    /**
     * Client RSA parameters.
     */
    protected TElRSAKeyMaterial FClientRSAParams;

    /**
     * Client DSS parameters.
     */
    protected TElDSAKeyMaterial FClientDSSParams;

    /**
     * DH parameters used for the key exchange.
     */
    protected TElDHKeyMaterial FKeyExchangeDHParams;

    /**
     * List of certificates received from the client.
     */
    protected TElCustomCertStorage FClientCerts;

    /**
     * Built certificate chain.
     */
    protected TElX509CertificateChain FChain;

    /**
     * The last certificate chain.
     */
    protected TElMemoryCertStorage FLastChain;

    /**
     * Parses the client-sent message containing client key exchange. This message
     * contains RSA or DH specific data, which is used to calculate the master secret.
     *
     * @param data              Data received.
     * @param offset            Offset to read data.
     * @param len          Length of data to be parsed.
     */
    protected final void ssl3ParseClientKeyExchange(byte[] data, int offset, int len) {
        try {
            byte[] /*Unsigned8Array*/ requestedMethod = new byte[0];
            byte[] /*Unsigned8Array*/ DHPublic = new byte[0];
            int MethodSize = 0, bytesProcessed = 0, DHPublicLen = 0;
            TElDHPublicKeyCrypto dhPubKeyCrypto = null;

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer",
                        "SBSSLServer", "TElSSLServer", "SSL3ParseClientKeyExchange", "Start");
            }

            switch (FSSL3SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal()) {
                // DH key exchange
                case 3:
                case 4:

                    // big-endian 16-bit length of the client's DH public value
                    if (len >= 2) {
                        DHPublicLen = data[offset + 1] & 0xff | (data[offset] & 0xff) << 8;
                    }
                    if (len < 2 || len - 2 < DHPublicLen) {
                        // fatal alert, illegal parameter
                        ssl3SendServerAlert(2, 47);
                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter),
                                true, false);
                        doCloseConnection(TSBCloseReason.crError);
                        FError = true;
                        return;
                    }

                    try {
                        dhPubKeyCrypto = new TElDHPublicKeyCrypto();
                        try {
                            TElDHKeyMaterial tmpKeyMaterial = new TElDHKeyMaterial(null);
                            try {
                                tmpKeyMaterial.assign(FKeyExchangeDHParams);
                                tmpKeyMaterial.loadPeerY(data, offset + 2, DHPublicLen);
                                dhPubKeyCrypto.setKeyMaterial(tmpKeyMaterial);
                                dhPubKeyCrypto.setCryptoType(TSBDHPublicKeyCryptoType.dhpktRaw);
                                bytesProcessed = dhPubKeyCrypto.decrypt(null, 0, 0, DHPublic, 0, 0);
                                DHPublic = (byte[]) system.fpc_setlength_dynarr_generic(DHPublic,
                                        new byte[bytesProcessed], false, true);
                                bytesProcessed = dhPubKeyCrypto.decrypt(null, 0, 0, DHPublic, 0, DHPublic.length);
                                DHPublic = (byte[]) system.fpc_setlength_dynarr_generic(DHPublic,
                                        new byte[bytesProcessed], false, true);
                                DHPublic = SBBufferUtils.trimLeadingZeros(DHPublic);
                            } finally {
                                Object[] tempObjArray0 = new Object[]{tmpKeyMaterial};
                                SBUtils.freeAndNil(tempObjArray0);
                                tmpKeyMaterial = (TElDHKeyMaterial) tempObjArray0[0];
                            }
                        } finally {
                            Object[] tempObjArray1 = new Object[]{dhPubKeyCrypto};
                            SBUtils.freeAndNil(tempObjArray1);
                            dhPubKeyCrypto = (TElDHPublicKeyCrypto) tempObjArray1[0];
                        }
                    } catch (Exception tempObject0) {
                        if (SBBaseClasses.defaultExceptionHandler(tempObject0, getInternalObjectID()))
                            throw tempObject0;
                        // a handled failure leaves the premaster secret released
                        byte[][] releaseBuffer = new byte[][]{DHPublic};
                        SBUtils.releaseArray(releaseBuffer);
                        DHPublic = releaseBuffer[0];
                    }
                    break;

                // RSA key exchange
                case 1:

                    int[] tmpSize = new int[1];

                    MethodSize = (FCertStorage.getCertificate(FCertificateIndex).getPublicKeySize() >>> 3) + 1;
                    requestedMethod = (byte[]) system.fpc_setlength_dynarr_generic(requestedMethod,
                            new byte[MethodSize], false, true);
                    byte[][] outputBuffer = new byte[][]{requestedMethod};
                    tmpSize[0] = MethodSize;

                    boolean success = decryptRSA(FCertStorage.getCertificate(FCertificateIndex), data, offset, len, outputBuffer, 0, tmpSize);
                    requestedMethod = outputBuffer[0];
                    MethodSize = tmpSize[0];
                    if (!success) {
                        ssl3SendServerAlert(2, 47);
                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter),
                                true, false);
                        doCloseConnection(TSBCloseReason.crError);
                        FError = true;
                        return;
                    } else {
                        // the premaster secret is 48 bytes and starts with the client's maximal version
                        if (MethodSize != 48 || (FClientMaxVersion.Major & 0xff) != (requestedMethod[0] & 0xff)
                                || (FClientMaxVersion.Minor & 0xff) != (requestedMethod[1] & 0xff)) {
                            ssl3SendServerAlert(2, 47);
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter),
                                    true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            return;
                        }

                        MethodSize = 48;
                        DHPublic = (byte[]) system.fpc_setlength_dynarr_generic(DHPublic, new byte[MethodSize], false,
                                true);
                        SBBufferUtils.sbMove(requestedMethod, 0, DHPublic, 0, MethodSize);

                        byte[][] releaseBuffer = new byte[][]{requestedMethod};
                        SBUtils.releaseArray(releaseBuffer);
                        requestedMethod = releaseBuffer[0];
                    }
                    break;

                default:
                    break;
            }

            // calculating master secret and keys
            ssl3CalculateMasterSecret(DHPublic);
            if (!FSecureHandshake) {
                ssl3CalculateKeys();
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Verifies the client finished message. Unless a renegotiation is in progress,
     * the server answers with its own change cipher spec and finished messages.
     *
     * @param data              Data received.
     * @param offset            Offset to read data.
     * @param len          Length of data to be parsed.
     */
    protected final void ssl3ParseClientFinished(byte[] data, int offset, int len) {
        byte[] /* _ssl3_finished */ finished = new byte[0];
        byte[] /*Unsigned8Array*/ PRFMD5Hash = new byte[0];

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer",
                    "SBSSLServer", "TElSSLServer", "SSL3ParseClientFinished", "Start");
        }

        finished = (byte[]) system.fpc_setlength_dynarr_generic(finished, new byte[4], false, true);
        PRFMD5Hash = (byte[]) system.fpc_setlength_dynarr_generic(PRFMD5Hash, new byte[36], false, true);

        try {
            if (len >= 36) {
                byte[][] hashBuffer = new byte[][]{PRFMD5Hash};
                ssl3CalculateFinishedDigest(TSBEndPoint.epClient, hashBuffer);
                PRFMD5Hash = hashBuffer[0];
                if (!SBBufferUtils.compareMem(PRFMD5Hash, 0, data, offset, 36)) {
                    // fatal alert, illegal parameter
                    ssl3SendServerAlert(2, 47);
                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter),
                            true, false);
                    doCloseConnection(TSBCloseReason.crError);
                    FError = true;
                } else {
                    // finished handshake message header
                    finished[0] = 20;
                    finished[1] = 0;
                    finished[2] = 0;
                    finished[3] = (byte) 36;

                    FHandshakeMD5.update(finished);
                    FHandshakeSHA1.update(finished);
                    addToHandshakeBuffer(finished, 0, 4, true);

                    FHandshakeMD5.update(data, offset, len);
                    FHandshakeSHA1.update(data, offset, len);
                    addToHandshakeBuffer(data, offset, len, true);

                    if (FError) {
                        return;
                    }

                    if (FRenegotiating) {
                        // a client certificate is required but was not received
                        if (getClientAuthentication() && (getAuthenticationLevel().fpcOrdinal() == 1) && (!FClientCertReceived)) {
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure),
                                    true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            return;
                        }
                    }

                    // Indicate that the server is ready for data interchange
                    if (!FRenegotiating) {
                        if (!FSecureHandshake) {
                            ssl3SendServerChangeCipherSpec();
                        }

                        if (FError) {
                            return;
                        }

                        ssl3SendServerFinished();
                    } else { // a renegotiation is in progress
                        // do not send CCS nor Finished here.
                        if (!FSecureHandshake) {
                            FClientSeqNum = 0L;
                            FServerSeqNum = 1L;
                        }

                        // updating the current connection info
                        FConnectionInfo.initialize((short) 2, SBSSLServer.SSL3Suites[FSSL3SecureParams.CipherSuite.Index & 0xffff],
                                FLastChain, FClientCerts, getSessionID(), FRenegotiating);

                        doOpenConnection();
                    }
                }
            } else {
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true,
                        false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
            }
        } finally {
            byte[][] hashBuffer = new byte[][]{finished};
            SBUtils.releaseArray(hashBuffer);
            finished = hashBuffer[0];

            hashBuffer = new byte[][]{PRFMD5Hash};
            SBUtils.releaseArray(hashBuffer);
            PRFMD5Hash = hashBuffer[0];
        }
    }

    /**
     * Parses the client certificate list, validates the resulting chain and keeps
     * the key material of the client certificate.
     *
     * @param data              Data received.
     * @param offset            Offset to read data.
     * @param len          Length of data to be parsed.
     */
    protected final void ssl3ParseClientCertificate(byte[] data, int offset, int len) {
        TSBAlertDescription errorInfo = TSBAlertDescription.adCloseNotify;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer",
                    "SBSSLServer", "TElSSLServer", "SSL3ParseClientCertificate", "Start");
        }

        int dataLen = 0;
        if (len >= 6) {
            dataLen = (data[offset + 4] & 0xff) << 8 |
                    data[offset + 5] & 255;
        }

        if ((len < 6) || ((len - 6) < dataLen)) {
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true, false);
            doCloseConnection(TSBCloseReason.crError);
            FError = true;
            return;
        }

        TElX509Certificate cert = new TElX509Certificate(null);
        boolean error = false;
        try {
            cert.loadFromBuffer(data, offset + 6, dataLen);
        } catch (Exception tempObject3) {
            if (SBBaseClasses.defaultExceptionHandler(tempObject3, getInternalObjectID()))
                throw tempObject3;
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true,
                    false);
            doCloseConnection(TSBCloseReason.crError);
            FError = true;
            Object[] tempObjArray0 = new Object[]{cert};
            SBUtils.freeAndNil(tempObjArray0);
            cert = (TElX509Certificate) tempObjArray0[0];
            return;
        }

        TElMemoryCertStorage tmpCertStorage = new TElMemoryCertStorage(null);
        try {
            tmpCertStorage.add(cert, true);
            int i = offset + dataLen + 6;
            int certListLen = len - 6 - dataLen;
            if (certListLen >= 3) {
                TElX509Certificate anotherCert = new TElX509Certificate(null);
                try {
                    while (true) {

                        if (certListLen < 3) {
                            break;
                        }

                        dataLen = (data[i + 1] & 0xff) << 8 | data[i + 2] & 255;
                        i += 3;
                        if (certListLen - 3 >= dataLen) {
                            try {
                                anotherCert.loadFromBuffer(data, i, dataLen);
                                tmpCertStorage.add(anotherCert, true);
                            } catch (Exception tempObject4) {
                                if (SBBaseClasses.defaultExceptionHandler(tempObject4, getInternalObjectID()))
                                    throw tempObject4;
                                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure),
                                        true, false);
                                doCloseConnection(TSBCloseReason.crError);
                                FError = true;
                                break;
                            }
                        } else {
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure),
                                    true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            break;
                        }
                        certListLen -= dataLen + 3;
                        i += dataLen;
                    }
                } finally {
                    Object[] tempObjArray6 = new Object[]{anotherCert};
                    SBUtils.freeAndNil(tempObjArray6);
                    anotherCert = (TElX509Certificate) tempObjArray6[0];
                }
            }

            if (FChain != null) {
                Object[] tempObjArray7 = new Object[]{FChain};
                SBUtils.freeAndNil(tempObjArray7);
                FChain = (TElX509CertificateChain) tempObjArray7[0];
            }

            // building the certificate chain
            FChain = tmpCertStorage.buildChain(0);

            TElX509CertificateValidateResult info = new TElX509CertificateValidateResult();
            for (i = getChain().getCount() - 1; i >= 0; i--) {
                info.Validity = TSBCertificateValidity.cvInvalid;
                info.Reason = 0;
                doCertificateValidate(getChain().getCertificate(i), info);
                if (info.Validity.fpcOrdinal() != 0) {
                    errorInfo = SBSSLCommon.getAlertDescriptionFromValidityReason(info.Reason);
                    ssl3SendServerAlert(2,
                            SBSSLCommon.convertAlertDescriptionToSSLError(errorInfo));
                    FError = true;
                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(errorInfo), true, false);
                    doCloseConnection(TSBCloseReason.crError);
                    break;
                }
            }

            if (FError) {
                Object[] tempObjArray9 = new Object[]{cert};
                SBUtils.freeAndNil(tempObjArray9);
                cert = (TElX509Certificate) tempObjArray9[0];
                error = true;
            }
        } finally {
            Object[] tempObjArray8 = new Object[]{tmpCertStorage};
            SBUtils.freeAndNil(tempObjArray8);
            tmpCertStorage = (TElMemoryCertStorage) tempObjArray8[0];
        }

        if (!error) {
            FClientCertificateType = cert.getPublicKeyAlgorithm();
            FClientCertHashAlgorithm = SBConstants.getHashAlgorithmBySigAlgorithm(cert.getSignatureAlgorithm());

            if (cert.getPublicKeyAlgorithm() == 0) {
                FClientRSAParams.assign(cert.getKeyMaterial());
                FClientCertReceived = true;
            } else if ((cert.getPublicKeyAlgorithm() == 4) ||
                    (cert.getPublicKeyAlgorithm() == 5)) {
                FClientDSSParams.assign(cert.getKeyMaterial());
                FClientCertReceived = true;
            } else {
                // fatal alert, bad certificate
                ssl3SendServerAlert(2, 42);
                FError = true;
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadCertificate), true,
                        false);
                doCloseConnection(TSBCloseReason.crError);
            }

            Object[] tempObjArray10 = new Object[]{cert};
            SBUtils.freeAndNil(tempObjArray10);
            cert = (TElX509Certificate) tempObjArray10[0];
        }
    }
}
