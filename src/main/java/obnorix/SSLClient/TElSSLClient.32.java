package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElX509CertificateChain;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLCommon.TSBTLS13SecrecyLevel;
import obnorix.SSLCommon.TSSLVersion;

public class TElSSLClient extends TElSSLClass {

    protected int FByteHandshakeBufferIndex;
    protected boolean FAutoValidateCertificates;
    protected long FTLS1ServerSeqNum;
    protected TSSLVersion FTLS1ServerVersion = new TSSLVersion();
    protected boolean FKeyAvailable;
    protected byte[] FTLS1SessionID;
    protected boolean FNegotiationFailed;
    protected int FHandshakeBufferCHSHIndex;
    protected boolean FSessionClosed;
    protected boolean FRenegotiating;
    protected byte[] FTLS1ServerRandom;
    protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();
    protected TSSL3State FTLS1State;
    protected TElClientSSLExtensions FExtensions;
    protected TElServerSSLExtensions FPeerExtensions;
    protected boolean FSecureHandshake;
    protected byte[] FLastClientVerify;
    protected byte[] FLastServerVerify;
    protected byte[] FHandshakeSpool;
    protected TSSLVersion FDTLSVersionID = new TSSLVersion();

    /**
     * Collects TLS handshake bytes that may arrive split across records or packed several to a
     * record, and handles each complete message in arrival order. FVersion 32 is the value set for
     * server version 3.4.
     */
    protected final void tls13ParseOnHandshakeLayer(byte[] buffer, int offset, int size) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "SSLClient", "SBSSLClient", "TElSSLClient", "TLS13ParseOnHandshakeLayer",  SBStrUtils.intToStr(size));

        int currInputIndex = 0;
        if (FHandshakeSpool != null)
        {
            currInputIndex = FHandshakeSpool.length;
        }
        // Grows the spool by size bytes, so bytes left over from an earlier call stay in front of
        // the new ones.
        FHandshakeSpool = (byte[]) system.fpc_setlength_dynarr_generic(FHandshakeSpool, new byte[currInputIndex + size], false, true);
        SBBufferUtils.sbMove(buffer, offset, FHandshakeSpool, currInputIndex, size);
        // Four bytes are the smallest header, one type byte plus a 24-bit length, so a shorter
        // spool waits for more input.
        while ((FHandshakeSpool != null) && (FHandshakeSpool.length >= 4)) {
            // msgSize is the whole spool length, not one message. The size parameter is reused
            // from here on for the current message body length.
            int msgSize = FHandshakeSpool.length;
            byte msgType = FHandshakeSpool[0];
            // 24-bit big-endian body length follows the message type byte
            size = ((int)FHandshakeSpool[2] & 0xFF) << 8 | ((int)FHandshakeSpool[1] & 0xFF) << 16 | ((int)FHandshakeSpool[3] & 0xFF);
            // For example, header bytes 02 00 01 2C give a body of 300, so 304 spooled bytes are
            // needed. With fewer, the loop stops and the partial message stays for the next call.
            if ((size + 4) <= (int)msgSize) {
                // The message, header included, goes into the handshake hash before its parser
                // runs, so the parser sees a transcript that already covers it.
                tls1AddToHash(FHandshakeSpool, 0, size + 4);
                msgType = FHandshakeSpool[0];
                boolean recognized;
                recognized = true;
                switch (msgType) {
                    case 2:
                        FHandshakeBufferCHSHIndex = FByteHandshakeBufferIndex;
                        tls1ParseServerHello(FHandshakeSpool, 4, size);
                        break;
                    case 4:
                        if (FVersion != 32) {
                            tls1ParseNewSessionTicket(FHandshakeSpool, 4, size);
                        }
                        else {
                            tls13ParseNewSessionTicket(FHandshakeSpool, 4, size);
                        }
                        break;
                    case 6:
                        // Type 6 is handled by the ServerHello parser only when FVersion is 32.
                        if (FVersion == 32) {
                            tls1ParseServerHello(FHandshakeSpool, 4, size);
                        }
                        else {
                            recognized = false;
                        }
                        break;
                    case 8:
                        if (FVersion == 32) {
                            tls1ParseExtensions(FHandshakeSpool, 4, size, TSBSSLExtensionDisposition.tedEncryptedExtensions);
                            // Handshake keys are derived here unless both sides enabled early
                            // data.
                            if (!FExtensions.getEarlyData() || !FPeerExtensions.getEarlyData()) {
                                tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel.slHandshake, true, false);
                            }                            
                        }
                        else {
                            recognized = false;
                        }
                        break;
                    case 11:
                        if (FVersion != 32) {
                            tls1ParseCertificate(FHandshakeSpool, 4, size);
                        }
                        else {
                            tls1ParseCertificate(FHandshakeSpool, 4, size);
                        }
                        break;
                    case 12:
                        if (FVersion != 32) {
                            tls1ParseServerKeyExchange(FHandshakeSpool, 4, size);
                        }
                        else {
                            recognized = false;
                        }
                        break;
                    case 13:
                        if (FVersion != 32) {
                            tls1ParseCertificateRequest(FHandshakeSpool, 4, size);
                        }
                        else {
                            tls13ParseCertificateRequest(FHandshakeSpool, 4, size);
                        }
                        break;
                    case 14:
                        if (FVersion != 32) {
                            tls1ParseServerHelloDone();
                        }
                        else {
                            recognized = false;
                        }
                        break;
                    case 15:
                        if (FVersion != 32) {
                            recognized = false;
                        }
                        else {
                            tls13ParseCertificateVerify(FHandshakeSpool, 4, size);
                        }
                        break;
                    case 20:
                        if (FVersion != 32) {
                            tls1ParseServerFinished(FHandshakeSpool, 4, size);
                        }
                        else {
                            tls13ParseServerFinished(FHandshakeSpool, 4, size);
                        }
                        break;
                    case 24:
                        if (FVersion == 32) {
                            tls13ParseKeyUpdateRequest(FHandshakeSpool, 4, size);
                        }
                        else {
                            recognized = false;
                        }
                        break;
                    default:
                        recognized = false;
                        break;
                }
                // A type the current version does not allow ends the connection with
                // unexpected_message. The spool is left untouched on return.
                if (!recognized) {
                    tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adUnexpectedMessage);
                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adUnexpectedMessage), true, false);
                    doCloseConnection(TSBCloseReason.crError);
                    return;
                }
                else {
                    // Runs after the message is parsed and before it is dropped from the spool.
                    tls13UpdateFinishedHash();
                    // Shifts any bytes after this message to the front and trims the spool to that
                    // remainder.
                    SBBufferUtils.sbMove(FHandshakeSpool, size + 4, FHandshakeSpool, 0, msgSize - size - 4);
                    FHandshakeSpool = (byte[]) system.fpc_setlength_dynarr_generic(FHandshakeSpool, new byte[msgSize - size - 4], false, true);
                    if (FNegotiationFailed) {
                        break;
                    }
                }                
                // Nothing after a Finished message is parsed in this call. The remaining bytes
                // stay spooled.
                if (msgType == 20) {
                    break;
                }
            }
            else {
                break;
            }
        }
    }

    protected final void tls1ParseOnChangeCipherSpecLayer() {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1ParseOnChangeCipherSpecLayer", "Start");

        // Both branches reset the server sequence counter to -1. Input keys are set here only for
        // the first handshake with FSecureHandshake on, and keys are recalculated while
        // renegotiating.
        FTLS1State = TSSL3State.st3ServerChangeCipherSpecReceived;
        if (!FRenegotiating) {
            if (FSecureHandshake) {
                tls1SetInputKeys();
            }
            FTLS1ServerSeqNum = -1;
        }
        else {
            tls1CalculateKeys();
            FTLS1ServerSeqNum = -1;
        }
    }

    protected final void tls1ParseOnAlertLayer(byte[] buffer, int offset, int size) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            int bufferLen = 0;
            if (buffer != null)
            {
                bufferLen = buffer.length;
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1ParseOnAlertLayer",  SBStrUtils.intToStr(bufferLen));
        }

        // An alert body is one level byte and one description byte. A shorter alert is reported as
        // bad_record_mac and closes the connection.
        if (size < 2) {
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adBadRecordMac), true, false);
            doCloseConnection(TSBCloseReason.crError);
        }
        else {
            // Any level other than 1 (warning) is treated as fatal.
            if ((int)buffer[offset] != 1) {
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(SBSSLCommon.convertSSLError(buffer[offset + 1])), true, true);
                doCloseConnection(TSBCloseReason.crError);
            }
            else {
                // A warning with description 0 (close_notify) closes normally and marks the
                // session closed. Other warnings are reported without closing.
                if (buffer[offset + 1] != 0) {
                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(SBSSLCommon.convertSSLError(buffer[offset + 1])), false, true);
                }
                else {
                    doCloseConnection(TSBCloseReason.crClose);
                    FSessionClosed = true;
                }
            }
        }
    }

    /**
     * Reads version(2), random(32) at +2, then for pre-3.4 servers session ID length at +34, the
     * ID, a 2-byte cipher suite and a compression byte. That makes 38 + ID length bytes.
     */
    protected final void tls1ParseServerHello(byte[] buffer, int offset, int size) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            int bufferLen = 0;
            if (buffer != null)
            {
                bufferLen = buffer.length;
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1ParseServerHello",  SBStrUtils.intToStr(bufferLen));
        }

        boolean legacyVersion;
        boolean wasRenegotiating = false;
        if (size < 2) {
            tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter);
            FNegotiationFailed = true;
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
            doCloseConnection(TSBCloseReason.crError);
            return;
        }
        FTLS1ServerVersion.Major = (byte)((int)buffer[offset] & 0xFF);
        FTLS1ServerVersion.Minor = (byte)((int)buffer[offset + 1] & 0xFF);
        // SSL 3.0 is refused with insufficient_security before the general version range check.
        if ((((int)FTLS1ServerVersion.Major & 0xFF) == 3) && (((int)FTLS1ServerVersion.Minor & 0xFF) == 0)) {
            tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adInsufficientSecurity);
            FNegotiationFailed = true;
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adInsufficientSecurity), true, false);
            doCloseConnection(TSBCloseReason.crError);
            return;                
        }
        // TLS accepts 3.1 to 3.4; DTLS requires the version that was offered
        if ((!FUseDTLS && ((((int)FTLS1ServerVersion.Major & 0xFF) != 3) ||
                (((int)FTLS1ServerVersion.Minor & 0xFF) < 1) || (((int)FTLS1ServerVersion.Minor & 0xFF) > 4))) ||
            (FUseDTLS && ((((int)FDTLSVersionID.Major & 0xFF) != ((int)FTLS1ServerVersion.Major & 0xFF)) ||
                (((int)FDTLSVersionID.Minor & 0xFF) != ((int)FTLS1ServerVersion.Minor & 0xFF))))) {
            tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter);
            FNegotiationFailed = true;
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
            doCloseConnection(TSBCloseReason.crError);
            return;
        }
        FSSLVersion.Major = (byte)((int)FTLS1ServerVersion.Major & 0xFF);
        FSSLVersion.Minor = (byte)((int)FTLS1ServerVersion.Minor & 0xFF);        
        // Minor 1, 2, 3 and 4 map to FVersion 4, 8, 16 and 32, each only if enabled.
        if (((int)FTLS1ServerVersion.Minor & 0xFF) == 1 && versionEnabled((short) 4)) {
            FVersion = 4;
        }
        else {
            // Under DTLS, FVersion is always 8 whatever the minor, because the version already had
            // to equal FDTLSVersionID.
            if (((int)FTLS1ServerVersion.Minor & 0xFF) == 2 && versionEnabled((short) 8) ||
                FUseDTLS) {
                FVersion = 8;
            }
            else {
                // Minor 3 is accepted when 32 alone is enabled. FVersion may be raised to 32 later
                // by the supported_versions extension.
                if (((int)FTLS1ServerVersion.Minor & 0xFF) == 3 && (versionEnabled((short) 16) || versionEnabled((short) 32))) {
                    FVersion = 16;
                }
                else {
                    if (((int)FTLS1ServerVersion.Major & 0xFF) == 3 && ((int)FTLS1ServerVersion.Minor & 0xFF) == 4 && versionEnabled((short) 32)) {
                        FVersion = 32;

                    }
                    else {
                        tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adProtocolVersion);
                        FNegotiationFailed = true;
                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adProtocolVersion), true, false);
                        doCloseConnection(TSBCloseReason.crError);
                        return;
                    }
                }
            }
        }
        // Decided by the version field alone. A 3.3 hello is parsed in the legacy layout even if
        // its extensions later switch FVersion to 32.
        legacyVersion = !((FVersion == 32));
        if (38 <= size) {
            SBBufferUtils.sbMove(buffer, offset + 2, FTLS1ServerRandom, 0, 32);
            if (legacyVersion) {
                int sesIDLen = (int)buffer[offset + 34] & 0xFF;
                // The ID may be at most 32 bytes and must fit: an ID of 32 needs a size of at
                // least 70.
                if ((sesIDLen > 32) || (38 + sesIDLen) > size) {
                    tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter);
                    FNegotiationFailed = true;
                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
                    doCloseConnection(TSBCloseReason.crError);
                    return;                    
                }
                // Saved before the mismatch check below may clear FRenegotiating, so it can be
                // restored when both sides use StatelessTLS.
                wasRenegotiating = FRenegotiating;
                // A session ID different from the stored one drops the available key and ends
                // renegotiation.
                if (FRenegotiating &&
                    !SBBufferUtils.compareMem(buffer, offset + 35, FTLS1SessionID, 0, sesIDLen)) {
                    FKeyAvailable = false;
                    FRenegotiating = false;
                }
                FTLS1SessionID = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1SessionID, new byte[sesIDLen], false, true);
                SBBufferUtils.sbMove(buffer, offset + 35, FTLS1SessionID, 0, sesIDLen);
                tls1GetCipherSuite((byte)((int)buffer[offset + 35 + sesIDLen] & 0xFF), 
                    (byte)((int)buffer[offset + 36 + sesIDLen] & 0xFF));
                if ((int)buffer[offset + 37 + sesIDLen] == 1) {
                    FCompressionAlgorithm = 1;
                }
                offset += 38 + sesIDLen;
                size -= 38 + sesIDLen;
            }
            else {
                FCompressionAlgorithm = 0;
                // The 3.4 layout has no session ID here: the cipher suite sits at +34 and its
                // bytes end at +36.
                tls1GetCipherSuite((byte)((int)buffer[offset + 34] & 0xFF), (byte)((int)buffer[offset + 35] & 0xFF));
                if (!getCipherSuite(FTLS1CurrentCipherSuite.Index)) {
                    tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter);
                    FNegotiationFailed = true;
                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
                    doCloseConnection(TSBCloseReason.crError);
                    return;
                }
                offset += 36;
                size -= 36;
            }
            // Extensions are parsed only when neither version 1 nor version 2 is enabled.
            if (!versionEnabled((short) 1) && 
                !versionEnabled((short) 2)) {
                tls1ParseExtensions(buffer, offset, size, TSBSSLExtensionDisposition.tedServerHello);
            }
            // A supported_versions choice of 32 overrides the version field.
            if (FPeerExtensions.getSupportedVersions().getEnabled() && (FPeerExtensions.getSupportedVersions().getPreferredVersion() == 32)) {
                FVersion = 32;
            }            
            if ((FVersion == 4) || (FVersion == 8) || (FVersion == 16)) {
                if (FExtensions.getStatelessTLS() && FPeerExtensions.getStatelessTLS()) {
                    FRenegotiating = wasRenegotiating;
                }
                else {
                    // With a StatelessTLS offer the server ignored and an empty session ID, the
                    // handshake does not continue as renegotiation.
                    if (FExtensions.getStatelessTLS() && FRenegotiating && !FPeerExtensions.getStatelessTLS() && ((FTLS1SessionID != null) ? FTLS1SessionID.length : 0) == 0) {
                        FRenegotiating = false;
                    }
                }
                if (!FRenegotiating) {
                    FKeyAvailable = false;
                }
                // Mode ordinal 2 accepts a missing renegotiation_info extension, and ordinal 1
                // rejects it.
                if ((FRenegotiationAttackPreventionMode.fpcOrdinal() == 1) || (FRenegotiationAttackPreventionMode.fpcOrdinal() == 2)) {
                    boolean foundRIE = false;
                    if (!FPeerExtensions.getRenegotiationInfo().getEnabled()) {
                        if (FRenegotiationAttackPreventionMode.fpcOrdinal() == 2) {
                            foundRIE = true;
                        }
                        else {
                            foundRIE = false;
                        }
                    }
                    else {
                        // renegotiated_connection must hold the client and the server verify data of the previous handshake
                        byte[] data = FPeerExtensions.getRenegotiationInfo().getInfo();
                        if (!FSecureHandshake) {
                            // Before a secure handshake the extension must be empty.
                            foundRIE = ((data != null) ? data.length : 0) == 0;
                        }
                        else {
                            // 24 bytes are the 12-byte client verify data followed by the 12-byte
                            // server verify data.
                            if (data == null || data.length != 24)
                                foundRIE = false;
                            else {
                                if (FLastClientVerify == null || FLastClientVerify.length != 12)
                                    foundRIE = false;
                                else {
                                    if (FLastServerVerify == null || FLastServerVerify.length != 12)
                                        foundRIE = false;
                                    else {
                                        foundRIE = (SBBufferUtils.compareMem(data, 0, FLastClientVerify, 0, 12) && 
                                            SBBufferUtils.compareMem(data, 12, FLastServerVerify, 0, 12));
                                    }
                                }
                            }
                        }
                    }
                    if (!foundRIE) {
                        tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
                        FNegotiationFailed = true;
                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                        doCloseConnection(TSBCloseReason.crError);
                        return;
                    }
                }
            }
            // The TLS 1.3 handshake keys are derived right after ServerHello, before the state
            // advances.
            if (FVersion == 32) {
                tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel.slHandshake, false, true);                
            }
            FTLS1State = TSSL3State.st3ServerHelloReceived;
        }
        else {
            tls1SendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adIllegalParameter);
            FNegotiationFailed = true;
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
            doCloseConnection(TSBCloseReason.crError);
        }
    }

    protected final void tls1ParseServerHelloRequest() {
        // A refused request gets a warning-level no_renegotiation and a non-fatal error, and the
        // connection stays open.
        if (!doRenegotiationRequest()) {
            tls1SendAlert(TSBAlertLevel.alWarning, TSBAlertDescription.adNoRenegotiation);
            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoRenegotiation), false, false);
        }
        else {
            // Resets the handshake counters so the new ClientHello starts a fresh exchange.
            FSecureHandshake = true;
            FByteHandshakeBufferIndex = 0;
            FRenegotiating = false;
            FDTLSHandshakeMessageSeq = 0;
            if (FUseDTLS) {
                if (FDTLSRetransmissionTimer != null) {
                    FDTLSRetransmissionTimer.setInterval(getTimerValue());
                }
                // The DTLS flight is opened before the ClientHello and flushed after it, so the
                // hello goes out as one flight.
                dtlsInitFlight();
            }
            tls1SendClientHello(false);
            if (FUseDTLS) {
                dtlsFlushFlight();
            }
       }
    }

    protected final void processServerChain(TElX509CertificateChain chain, TElX509CertificateValidateResult result)
        {
            // Built-in validation is used when it is switched on or no handler is assigned.
            // Validity starts as cvInvalid and Reason as 0.
            if (FAutoValidateCertificates || FOnCertificateValidate.method.code == null)
            {
                result.Validity = TSBCertificateValidity.cvInvalid;
                result.Reason = 0;
                validateServerChain(chain, result);
            } else
            {
                // walk the chain from its last certificate to the first, stopping at the first one not accepted
                int i = chain.getCount();
                // Each certificate gets a freshly reset result before the handler call. An empty
                // chain makes no call and leaves result as the caller passed it.
                while (i-- > 0)
                {
                    result.Validity = TSBCertificateValidity.cvInvalid;
                    result.Reason = 0;
                    doCertificateValidate(chain.getCertificate(i), result);
                    if (result.Validity.fpcOrdinal() != 0)
                        break;
                }
            }
        }

}
