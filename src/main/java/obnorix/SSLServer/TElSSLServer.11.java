package obnorix.SSLServer;
import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBEncryptAlgorithm;

/**
 * A component implementing the TLS server.
 */
public class TElSSLServer extends TElSSLClass {

    protected int FClientCertificateType;
    protected boolean FRenegotiating;
    protected boolean FSecureHandshake;
    protected long FServerSeqNum;
    protected TSSL3SecureParams FSSL3SecureParams = new TSSL3SecureParams();
    protected boolean FError = false;
    protected byte[] FOutBuffer;
    protected TElHashFunction FHandshakeMD5;
    protected TElHashFunction FHandshakeSHA1;
    // Client public keys used to check the CertificateVerify signature
    protected TElRSAKeyMaterial FClientRSAParams;
    protected TElDSAKeyMaterial FClientDSSParams;

    /**
     * Parses the client's CertificateVerify message and checks its signature.
     *
     * @param data Buffer holding the message body.
     * @param offset Offset for data
     * @param len Data len
     */
    protected final void ssl3ParseCertificateVerify(byte[] data, int offset, int len) {
        try {
            byte[] digest = new byte[0];
            byte[] handshakeHeader = new byte[0];
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3ParseCertificateVerify", "Start");
            // 36 bytes hold the SSL 3.0 client verify digest: 16 bytes of MD5 followed by 20 bytes
            // of SHA-1, so offsets 0..15 are MD5 and 16..35 are SHA-1.
            digest = (byte[])(system.fpc_setlength_dynarr_generic(digest, new byte[36], false, true));
            handshakeHeader = (byte[])(system.fpc_setlength_dynarr_generic(handshakeHeader, new byte[4], false, true));
            try {
                parse:
                do {
                    // Fewer than two bytes cannot hold the length prefix; reading data[offset + 1]
                    // below would go past the message.
                    if (len < 2) {
                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                        doCloseConnection(TSBCloseReason.crError);
                        FError = true;
                        break;
                    }
                    try {
                        switch (FClientCertificateType) {
                            // RSA signature
                            case 0 :
                            {
                                // The signature length is a big-endian 16-bit prefix; a prefix
                                // larger than the remaining bytes fails the handshake before any
                                // key material is touched.
                                if (len - 2 < ((data[(offset) + 1] & 0xff | (data[offset] & 0xff) << 8) & 0xffffffffL)) {
                                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                                    doCloseConnection(TSBCloseReason.crError);
                                    FError = true;
                                    break parse;
                                }
                                final byte[][] digestRef = new byte[1][];
                                system.fpc_initialize_array_dynarr(digestRef, 0);
                                digestRef[0] = digest;
                                ssl3CalculateClientVerify(digestRef);
                                digest = digestRef[0];
                                TElRSAPublicKeyCrypto RSACrypto = null;
                                try {
                                    RSACrypto = new TElRSAPublicKeyCrypto();
                                    RSACrypto.setKeyMaterial(FClientRSAParams);
                                    RSACrypto.setInputIsHash(true);
                                    RSACrypto.setUseAlgorithmPrefix(false);
                                    RSACrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktSSL3);
                                    // ordinal 0 means the signature is valid
                                    if (RSACrypto.verifyDetached(digest, 0, 36, data, offset + 2, (data[(offset) + 1] & 0xff | (data[offset] & 0xff) << 8)).fpcOrdinal() == 0) FError = false;
                                    else FError = true;
                                } finally {
                                    final Object[] freeList = new Object[]{RSACrypto};
                                    SBUtils.freeAndNil(freeList);
                                    RSACrypto = (TElRSAPublicKeyCrypto)(freeList[0]);
                                }
                                break;
                            }

                            // DSS signature
                            case 4 :
                            case 5 :
                            {
                                int signatureLen = data[(offset) + 1] & 0xff | (data[offset] & 0xff) << 8;
                                // Unlike the RSA branch this only sets FError, so the shared
                                // failure path below sends the alert and closes the connection.
                                if (len - 2 < signatureLen) {
                                    FError = true;
                                    break;
                                }
                                final byte[][] digestRef = new byte[1][];
                                system.fpc_initialize_array_dynarr(digestRef, 0);
                                digestRef[0] = digest;
                                ssl3CalculateClientVerify(digestRef);
                                digest = digestRef[0];
                                TElDSAPublicKeyCrypto DSACrypto = null;
                                try {
                                    DSACrypto = new TElDSAPublicKeyCrypto();
                                    DSACrypto.setKeyMaterial(FClientDSSParams);
                                    DSACrypto.setInputIsHash(true);
                                    // only the SHA-1 part of the digest is signed
                                    if (DSACrypto.verifyDetached(digest, 16, 20, data, offset + 2, signatureLen).fpcOrdinal() == 0) FError = false;
                                    else FError = true;
                                } finally {
                                    final Object[] freeList = new Object[]{DSACrypto};
                                    SBUtils.freeAndNil(freeList);
                                    DSACrypto = (TElDSAPublicKeyCrypto)(freeList[0]);
                                }
                                break;
                            }

                            // Any other client certificate type cannot be verified here and is
                            // treated as a failed signature.
                            default :
                            {
                                FError = true;
                                break;
                            }

                        }
                    } catch (java.lang.Exception e) {
                        // Exceptions that the default handler does not claim are turned into a
                        // verification failure rather than escaping.
                        if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
                        FError = true;
                    }
                    // The message enters the running hashes only after it verifies, because the
                    // client signed the hashes as they stood before this message; hashing earlier
                    // would change the digest computed above.
                    if (!FError) {
                        // CertificateVerify message type
                        handshakeHeader[0] = (byte)(15);
                        handshakeHeader[1] = (byte)(0);
                        // The handshake length field is 24 bits; the top byte stays zero because
                        // len comes from a record and is far below 2^16.
                        handshakeHeader[2] = (byte)(len >>> 8 & 0xff);
                        handshakeHeader[3] = (byte)(len & 0xff);
                        FHandshakeMD5.update(handshakeHeader);
                        FHandshakeMD5.update(data, offset, len);
                        FHandshakeSHA1.update(handshakeHeader);
                        FHandshakeSHA1.update(data, offset, len);
                        addToHandshakeBuffer(handshakeHeader, 0, 4, true);
                        addToHandshakeBuffer(data, offset, len, true);
                    } else {
                        // Alert level 2 is fatal and 47 is illegal_parameter, matching the error
                        // code reported just after.
                        ssl3SendServerAlert(2, 47);
                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
                        doCloseConnection(TSBCloseReason.crError);
                    }
                    break;
                } while (true);
            } finally {
                // The digest and header are released in finally so they are cleared even when
                // verification throws.
                final byte[][] digestRef = new byte[1][];
                system.fpc_initialize_array_dynarr(digestRef, 0);
                digestRef[0] = digest;
                SBUtils.releaseArray(digestRef);
                digest = digestRef[0];
                final byte[][] headerRef = new byte[1][];
                system.fpc_initialize_array_dynarr(headerRef, 0);
                headerRef[0] = handshakeHeader;
                SBUtils.releaseArray(headerRef);
                handshakeHeader = headerRef[0];
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Sends a record: an SSL 3.0 record header followed by the data.
     *
     * @param recordType Type of the record to send.
     * @param In Pointer to the record.
     * @param in_ofs Offset for in
     * @param len Length of the record to send.
     */
    protected final void ssl3SendOnRecordLayer(int recordType, byte[] In, int in_ofs, int len) {
        byte[] result = new byte[0];
        if (!FError) {
            // Five-byte record header: type, version 3.0 as bytes 3 and 0, then a 16-bit
            // big-endian length.
            result = (byte[])(system.fpc_setlength_dynarr_generic(result, new byte[5], false, true));
            result[0] = (byte)(recordType & 0xff);
            result[1] = (byte)(3);
            result[2] = (byte)(0);
            result[3] = (byte)(len >>> 8 & 0xff);
            result[4] = (byte)(len & 0xff);
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendOnRecordLayer", "[1]" );
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendOnRecordLayer", result, 0, result != null ? result.length : 0);
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendOnRecordLayer", In, in_ofs, len );
            }
            doSend(result, 0, result != null ? result.length : 0);
            doSend(In, in_ofs, len);
            // The sequence number counts every record sent, and the MAC of later records depends
            // on it, so it must advance once per record.
            FServerSeqNum++ ;
            final byte[][] resultRef = new byte[1][];
            system.fpc_initialize_array_dynarr(resultRef, 0);
            resultRef[0] = result;
            SBUtils.releaseArray(resultRef);
            result = resultRef[0];
        }
    }

    /**
     * Sends a record made of two buffers: an SSL 3.0 record header whose length covers both,
     * then the data and then the payload.
     *
     * @param recordType Type of the record to send.
     * @param In Pointer to the record.
     * @param in_ofs Offset for in
     * @param len Length of the record to send.
     * @param payload Data sent after In.
     * @param payload_ofs Offset for payload
     * @param payloadSize Length of the payload.
     */
    protected final void ssl3SendOnRecordLayer(int recordType, byte[] In, int in_ofs, int len, byte[] payload, int payload_ofs, int payloadSize) {
        byte[] handshakeHeader = new byte[0];
        if (!FError) {
            handshakeHeader = (byte[])(system.fpc_setlength_dynarr_generic(handshakeHeader, new byte[5], false, true));
            handshakeHeader[0] = (byte)(recordType & 0xff);
            handshakeHeader[1] = (byte)(3);
            handshakeHeader[2] = (byte)(0);
            // The header length covers both buffers, so the two sends that follow form a single
            // record on the wire.
            handshakeHeader[3] = (byte)((len + payloadSize) >>> 8 & 0xff);
            handshakeHeader[4] = (byte)((len + payloadSize) & 0xff);
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendOnRecordLayer", "[2]" );
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendOnRecordLayer", handshakeHeader, 0, handshakeHeader != null ? handshakeHeader.length : 0);
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendOnRecordLayer", In, in_ofs, len );
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendOnRecordLayer", payload, payload_ofs, payloadSize );
            }
            doSend(handshakeHeader, 0, handshakeHeader != null ? handshakeHeader.length : 0);
            doSend(In, in_ofs, len);
            doSend(payload, payload_ofs, payloadSize);
            // Three separate sends make one record, so the sequence number advances only once.
            FServerSeqNum++ ;
            final byte[][] headerRef = new byte[1][];
            system.fpc_initialize_array_dynarr(headerRef, 0);
            headerRef[0] = handshakeHeader;
            SBUtils.releaseArray(headerRef);
            handshakeHeader = headerRef[0];
        }
    }

    protected final void ssl3SendOnHandshakeLayer(int messageType, byte[] handshakeBody, int body_ofs, int bodyLen) {
        byte[] result = new byte[0];
        byte[] finishedBuffer = new byte[0];
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendOnHandshakeLayer", "Start");
        result = (byte[])(system.fpc_setlength_dynarr_generic(result, new byte[4], false, true));
        finishedBuffer = (byte[])(system.fpc_setlength_dynarr_generic(finishedBuffer, new byte[40], false, true));
        // 20 is the Finished message
        if (messageType != 20) {
            result[0] = (byte)(messageType & 0xff);
            // The handshake header carries a 24-bit big-endian body length after the one-byte
            // message type.
            result[1] = (byte)(bodyLen >>> 16 & 0xff);
            result[2] = (byte)(bodyLen >>> 8 & 0xff);
            result[3] = (byte)(bodyLen & 0xff);
            // HelloRequest (0) is not part of the handshake hashes
            if (messageType != 0) {
                FHandshakeMD5.update(result);
                FHandshakeMD5.update(handshakeBody, body_ofs, bodyLen);
                FHandshakeSHA1.update(result);
                FHandshakeSHA1.update(handshakeBody, body_ofs, bodyLen);
                addToHandshakeBuffer(result, 0, 4, true);
                addToHandshakeBuffer(handshakeBody, body_ofs, bodyLen, true);
            }
            // 22 is the handshake record type
            if (!FSecureHandshake) ssl3SendOnRecordLayer(22, result, 0, 4, handshakeBody, body_ofs, bodyLen);
            else ssl3SendEncrypted((byte)(22), result, 0, 4, handshakeBody, body_ofs, bodyLen);
        } else {
            finishedBuffer[0] = (byte)(messageType & 0xff);
            finishedBuffer[1] = (byte)(bodyLen >>> 16 & 0xff);
            finishedBuffer[2] = (byte)(bodyLen >>> 8 & 0xff);
            finishedBuffer[3] = (byte)(bodyLen & 0xff);
            SBBufferUtils.sbMove(handshakeBody, body_ofs, finishedBuffer, 4, 36);
            // The server's Finished enters the hashes only during renegotiation, where the order
            // of Finished messages makes it part of what the other side verifies.
            if (FRenegotiating) {
                FHandshakeMD5.update(finishedBuffer);
                FHandshakeSHA1.update(finishedBuffer);
                addToHandshakeBuffer(finishedBuffer, 0, 40, true);
            }
            // Finished is always sent encrypted, since it follows ChangeCipherSpec.
            ssl3SendEncrypted((byte)(22), finishedBuffer, 0, 40);
        }
        final byte[][] resultRef = new byte[1][];
        system.fpc_initialize_array_dynarr(resultRef, 0);
        resultRef[0] = result;
        SBUtils.releaseArray(resultRef);
        result = resultRef[0];
        final byte[][] finishedRef = new byte[1][];
        system.fpc_initialize_array_dynarr(finishedRef, 0);
        finishedRef[0] = finishedBuffer;
        SBUtils.releaseArray(finishedRef);
        finishedBuffer = finishedRef[0];
    }

    protected final void ssl3SendEncrypted(byte recordType, byte[] data, int offset, int dataLen) {
        TSBInteger len = new TSBInteger();
        TSBInteger outLen = new TSBInteger();
        int rt = recordType & 0xff;
        byte[] mac = new byte[0];
        TSBEncryptAlgorithm encryptAlgorithm = TSBEncryptAlgorithm.eaNULL;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendEncrypted", "[1], CT=" + SBStrUtils.intToStr(rt));
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "SSL3SendEncrypted", data, 0, data != null ? data.length : 0);
        }
        TSBInteger.assign(0).fpcDeepCopy(outLen);
        // While a secure handshake is renegotiating, the previous cipher suite still protects
        // outgoing records until the new one takes effect.
        if (!FSecureHandshake) encryptAlgorithm = FSSL3SecureParams.CipherSuite.EncryptAlgorithm;
        else encryptAlgorithm = FSSL3SecureParams.PrevCipherSuite.EncryptAlgorithm;
        // The MAC is taken as 20 bytes, the SHA-1 size; len can be changed by ssl3CalculateMAC to
        // the real MAC length, which is then used below.
        TSBInteger.assign(20).fpcDeepCopy(len);
        mac = (byte[])(system.fpc_setlength_dynarr_generic(mac, new byte[20], false, true));
        final byte[][] macDummy = new byte[1][];
        system.fpc_initialize_array_dynarr(macDummy, 0);
        macDummy[0] = mac;
        ssl3CalculateMAC(data, offset, dataLen, (byte)(rt), TSBEndPoint.epServer, macDummy, 0, len);
        mac = macDummy[0];
        // With the NULL cipher the data and MAC are sent in plaintext as one record; otherwise
        // both are encrypted into FOutBuffer and sent together.
        if (encryptAlgorithm.fpcOrdinal() == 0) ssl3SendOnRecordLayer(rt, data, offset, dataLen, mac, 0, TSBInteger.assign(len));
        else {
            int targetLen = TSBInteger.assign(len);
            byte[][] FOutBufferDummy = new byte[1][];
            system.fpc_initialize_array_dynarr(FOutBufferDummy, 0);
            FOutBufferDummy[0] = FOutBuffer;
            ssl3Encrypt(data, offset, dataLen, mac, 0, targetLen, FOutBufferDummy, 0, outLen);
            FOutBuffer = FOutBufferDummy[0];
            // FOutBuffer is reused between calls, and only its first outLen bytes are valid for
            // this record.
            ssl3SendOnRecordLayer(rt, FOutBuffer, 0, TSBInteger.assign(outLen));
        }
        final byte[][] macRef = new byte[1][];
        system.fpc_initialize_array_dynarr(macRef, 0);
        macRef[0] = mac;
        SBUtils.releaseArray(macRef);
        mac = macRef[0];
    }
}
