package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLCertificateType;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElSSLRawKeyCertificateTypeHandler;
import obnorix.SSLCommon.TElSSLX509CertificateTypeHandler;
import obnorix.SSLCommon.TElServerNameSSLExtension;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBDigestAlgorithm;
import obnorix.SSLCommon.TSBKeyExchangeAlgorithm;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLCommon.TSBTLS13SecrecyLevel;

public class TElSSLServer extends TElSSLClass {
    protected long FServerSeqNum;
    protected long FClientSeqNum;
    protected TSBServerState FServerState;

    protected boolean FRenegotiating;
    protected boolean FStatelessRenegotiating;
    protected TElSessionPool FSessionPool;

    protected byte[] FLastClientVerify;
    protected boolean FSecureHandshake;
    protected TSSL3SecureParams FTLS1SecureParams = new TSSL3SecureParams();
    // dtls
    protected byte[] FDTLSCookie;
    protected boolean FTLS13SessionReused;


    protected TSBServerSessionReusedEvent FOnSessionReused = new TSBServerSessionReusedEvent();
    protected boolean FError = false;

    protected boolean FForceFullAuthWithPSK;
    protected boolean FClientAuthentication;
    protected boolean FClientCertReceived;

    protected boolean FIgnoreServerNameExtension;

    protected TElServerSSLExtensions FExtensions;
    protected TElClientSSLExtensions FPeerExtensions;

    protected TElECKeyMaterial FECParams;
    protected TElSSLCertificateType FSelectedServerCertificateType;
    protected TElSSLCertificateType FSelectedClientCertificateType;

    protected boolean FOnlyWithExtendedMasterSecret;

    protected byte[] FTLS13PSKSecret;

    /* Version bits:
       4 - TLS1.0
       8 - TLS1.1
       16 - TLS1.2
       32 - TLS1.3 */
    protected final void tls1ParseClientHello(byte[] Msg, int Offset, int Length) {
        try {
            TSBBoolean newParams = new TSBBoolean();
            byte[] clientSID = new byte[0];
            TSSLCipherSuite[] cs = new TSSLCipherSuite[0];
            system.fpc_initialize_array_record(cs, 0, new TSSLCipherSuite());
            TSBDigestAlgorithm clientDigestAlgorithm = TSBDigestAlgorithm.daNULL;
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer",
                        "SBSSLServer", "TElSSLServer", "TLS1ParseClientHello", "Start");
            }
            byte[] renInfo = SBUtils.emptyArray();
            // session ID, client random sent unencrypted,
            // check message length - must contain enough data
            if (Length >= 35) {
                // the cookie and renegotiation info buffers are released unless the hello was processed to the end
                boolean processed = false;
                try {
                    parse: {
                        // get version
                        if (((FVersions & 4) == 0) && ((FVersions & 8) == 0) && ((FVersions & 0x10) == 0)
                                && ((FVersions & 0x20) == 0)) {
                            // not connect - not suitable protocol version
                            FError = true;
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true,
                                    false);
                            doCloseConnection(TSBCloseReason.crError);
                            break parse;
                        }
                        if (FUseDTLS) {
                            byte major = Msg[Offset];
                            byte minor = Msg[Offset + 1];
                            if ((FSSLVersion.Major & 0xff) != (major & 0xff)) {
                                FError = true;
                                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true,
                                        false);
                                doCloseConnection(TSBCloseReason.crError);
                                break parse;
                            }
                            // DTLS 1.0 has minor version 255, DTLS 1.2 has 253
                            if (((minor & 0xff) != 255) || ((FVersions & 0xc) <= 0)) {
                                if (((minor & 0xff) != 253) || ((FVersions & 0x10) != 16)) {
                                    FError = true;
                                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true,
                                            false);
                                    doCloseConnection(TSBCloseReason.crError);
                                    break parse;
                                }
                            }
                            FClientMaxVersion.Major = (byte) (Msg[Offset] & 0xff);
                            FClientMaxVersion.Minor = (byte) (Msg[Offset + 1] & 0xff);
                            FSSLVersion.Major = major;
                            FSSLVersion.Minor = minor;
                            if ((FSSLVersion.Minor & 0xff) != 255) {
                                FVersion = 16;
                            } else {
                                FVersion = 8;
                            }
                        } else {
                            FClientMaxVersion.Major = (byte) (Msg[Offset] & 0xff);
                            FClientMaxVersion.Minor = (byte) (Msg[Offset + 1] & 0xff);
                            int major = Msg[Offset] & 0xff;
                            int minor = Msg[Offset + 1] & 0xff;
                            short options = getOptions();
                            // take the highest enabled version which the client can support
                            boolean versionSelected = false;
                            if (((options & 0x80) != 0x80 || (major == 3 && minor >= 1 && minor <= 3))
                                    && major >= 3 && (major != 3 || minor != 0)) {
                                if (minor < 3 && major <= 3) {
                                    if (minor == 2 && (FVersions & 8) == 8) {
                                        FVersion = 8;
                                        FSSLVersion.Major = 3;
                                        FSSLVersion.Minor = 2;
                                        versionSelected = true;
                                    } else if ((minor == 2 || minor == 1) && (FVersions & 4) == 4) {
                                        FVersion = 4;
                                        FSSLVersion.Major = 3;
                                        FSSLVersion.Minor = 1;
                                        versionSelected = true;
                                    }
                                } else if ((FVersions & 0x10) == 16 || (FVersions & 0x20) == 32) {
                                    FVersion = 16;
                                    FSSLVersion.Major = 3;
                                    FSSLVersion.Minor = 3;
                                    versionSelected = true;
                                } else if ((FVersions & 8) == 8) {
                                    FVersion = 8;
                                    FSSLVersion.Major = 3;
                                    FSSLVersion.Minor = 2;
                                    versionSelected = true;
                                } else if ((FVersions & 4) == 4) {
                                    FVersion = 4;
                                    FSSLVersion.Major = 3;
                                    FSSLVersion.Minor = 1;
                                    versionSelected = true;
                                }
                            }
                            if (!versionSelected) {
                                FError = true;
                                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true,
                                        false);
                                doCloseConnection(TSBCloseReason.crError);
                                break parse;
                            }
                        }
                        // copy client random to session protected parameters
                        SBBufferUtils.sbMove(Msg, Offset + 2, FTLS1SecureParams.ClientRandom, 0, 32);
                        // get client session ID from client hello
                        int sidLen = Msg[Offset + 34] & 0xff;
                        int sidEnd = sidLen + 37;
                        // check for presence of compressions and cipher suites list
                        if (sidEnd > Length) {
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            break parse;
                        }
                        // allocate buffer for client session ID
                        FTLS1SecureParams.SessionID = (byte[]) system.fpc_setlength_dynarr_generic(FTLS1SecureParams.SessionID,
                                new byte[sidLen], false, true);
                        int sidPos = Offset + 35;
                        // copy client session ID
                        SBBufferUtils.sbMove(Msg, sidPos, FTLS1SecureParams.SessionID, 0, sidLen);
                        int cookieFieldLen;
                        if (!FUseDTLS) {
                            cookieFieldLen = 0;
                        } else {
                            int dtlsCookieLen = Msg[sidLen + sidPos] & 0xff;
                            if (Length - 36 - sidLen < dtlsCookieLen) {
                                clientSID = new byte[0];
                            } else {
                                clientSID = (byte[]) system.fpc_setlength_dynarr_generic(clientSID,
                                        new byte[dtlsCookieLen], false, true);
                                SBBufferUtils.sbMove(Msg, Offset + 36 + sidLen, clientSID, 0, dtlsCookieLen);
                            }
                            if (!SBBufferUtils.compareMem(clientSID, FDTLSCookie)) {
                                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true,
                                        false);
                                doCloseConnection(TSBCloseReason.crError);
                                FError = true;
                                break parse;
                            }
                            FDTLSCookie = new byte[0];
                            cookieFieldLen = dtlsCookieLen + 1;
                        }
                        // check for presence of cipher suites length after the cookie
                        if (sidEnd + cookieFieldLen > Length) {
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            break parse;
                        }
                        // session ID processed, get cipher suites
                        int suitesLenPos = sidPos + sidLen + cookieFieldLen;
                        int suitesLenLowPos = Offset + 36 + sidLen + cookieFieldLen;
                        int r = ((Msg[suitesLenPos] & 0xff) << 8) | (Msg[suitesLenLowPos] & 0xff);
                        int compressionPos = r + sidEnd + cookieFieldLen;
                        // check for length
                        if (compressionPos >= Length) {
                            // session/cipher suites/compression algorithms lists overflowed
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            break parse;
                        }
                        if (r % 2 != 0) {
                            tls1SendServerAlert(2, 47);
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            break parse;
                        }
                        if (FSecureHandshake) {
                            FTLS1SecureParams.CipherSuite.fpcDeepCopy(FTLS1SecureParams.PrevCipherSuite);
                        }
                        FRenegotiating = false;
                        FStatelessRenegotiating = false;
                        TSSLCipherSuite[] firstSuite = new TSSLCipherSuite[1];
                        system.fpc_initialize_array_record(firstSuite, 0, new TSSLCipherSuite());
                        cs = (TSSLCipherSuite[]) system.fpc_setlength_dynarr_jrecord(cs, firstSuite, false);
                        int nonSupportedSuites = 0;
                        for (int q = 0; q <= (r >>> 1) - 1; q++) {
                            int firstPos = cookieFieldLen + (sidLen + (Offset + 37 + (q << 1)));
                            int secondPos = cookieFieldLen + (sidLen + (Offset + 38 + (q << 1)));
                            tls1GetCipherSuite(Msg[firstPos] & 0xff, Msg[secondPos] & 0xff).fpcDeepCopy(cs[nonSupportedSuites]);
                            if ((Msg[firstPos] & 0xff) == (cs[nonSupportedSuites].first & 0xff)
                                    && ((Msg[secondPos] & 0xff) == (cs[nonSupportedSuites].second & 0xff))
                                    && (FCipherSuites[SBSSLServer.TLS1Suites[cs[nonSupportedSuites].Index & 0xffff]])) {
                                if (isTLS13CipherSuite(SBSSLServer.TLS1Suites[cs[nonSupportedSuites].Index & 0xffff])
                                        && !versionEnabled((short) 32)) {
                                    continue;
                                }
                                TSSLCipherSuite[] grown = new TSSLCipherSuite[nonSupportedSuites + 2];
                                TSSLCipherSuite emptySuite = new TSSLCipherSuite();
                                nonSupportedSuites++;
                                system.fpc_initialize_array_record(grown, 0, emptySuite);
                                cs = (TSSLCipherSuite[]) system.fpc_setlength_dynarr_jrecord(cs, grown, false);
                            }
                            // renegotiation info signalling suite
                            if (((Msg[firstPos] & 0xff) == 0) && ((Msg[secondPos] & 0xff) == 255)) {
                                FPeerExtensions.getRenegotiationInfo().setServer(false);
                                FPeerExtensions.getRenegotiationInfo().setExtensionData(SBUtils.emptyArray());
                                FPeerExtensions.getRenegotiationInfo().setEnabled(true);
                            }
                            // TLS_FALLBACK_SCSV
                            if ((!FSecureHandshake) && ((Msg[firstPos] & 0xff) == 0x56) && ((Msg[secondPos] & 0xff) == 0)
                                    && (!isHighestSupportedVersion(FClientMaxVersion.Major, FClientMaxVersion.Minor))) {
                                tls1SendServerAlert(2, 86);
                                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adInappropriateFallback), true, false);
                                doCloseConnection(TSBCloseReason.crError);
                                FError = true;
                                break parse;
                            }
                        }
                        // check for compression methods
                        int compressionCount;
                        int extPos;
                        if (!FCompressionAlgorithms[0]) {
                            compressionCount = Msg[Offset + compressionPos] & 0xff;
                            for (extPos = compressionPos + 1; Length > extPos && compressionCount > 0; extPos++, compressionCount--) {
                                if ((Msg[Offset + extPos] & 0xff) == 1) {
                                    FCompressionAlgorithm = 1;
                                    break;
                                }
                            }
                        } else {
                            compressionCount = Msg[Offset + compressionPos] & 0xff;
                            extPos = compressionPos + (compressionCount + 1);
                        }
                        if (Length > extPos) {
                            tls1ParseExtensions(Msg, Offset + extPos, Length - extPos, TSBSSLExtensionDisposition.tedClientHello);
                        }
                        // switch to TLS1.3 when both sides support it
                        if ((FPeerExtensions.getSupportedVersions().getEnabled())) {
                            if (FVersion == 16) {
                                if ((versionIncluded((short) 32,
                                        FPeerExtensions.getSupportedVersions().getVersions())) && (versionIncluded((short) 32, FVersions))) {
                                    if (!FSecureHandshake) {
                                        FVersion = 32;
                                        FClientMaxVersion.Major = 3;
                                        FClientMaxVersion.Minor = 3;
                                        FSSLVersion.Major = 3;
                                        FSSLVersion.Minor = 3;
                                    }
                                }
                            }
                        }
                        // Checking whether TLS1.3 is to be run
                        if (FVersion == 32) {
                            boolean eliptic = false;
                            if ((compressionCount > 1) || (FCompressionAlgorithm != 0)) {
                                eliptic = true;
                            }
                            if ((FPeerExtensions.getPreSharedKey().getEnabled())
                                    && (!FPeerExtensions.getPSKExchangeModes().getEnabled())) {
                                eliptic = true;
                            }
                            int alert;
                            // Select ciphersuite
                            if (!eliptic) {
                                boolean skipECCheck = false;
                                alert = 0;
                                // check for session
                                if ((FPeerExtensions.getPreSharedKey().getEnabled())) {
                                    for (int i = 0; i <= FPeerExtensions.getPreSharedKey().getCount() - 1; i++) {
                                        byte[] masterSecret = FPeerExtensions.getPreSharedKey().getIdentities(i).getPreSharedKey();
                                        if ((masterSecret != null ? masterSecret.length : 0) == 0) continue;
                                        clientDigestAlgorithm = SBSSLCommon.convertSSLDigestAlgorithmBack(FPeerExtensions.getPreSharedKey().getIdentities(i).getHashAlgorithm());
                                        int i1 = -1;
                                        int t = -1;
                                        for (int q = 0; q <= (cs != null ? cs.length : 0) - 1; q++) {
                                            if (SBSSLServer.TLS1SuitesTLS13Compatibles[cs[q].Index & 0xffff]
                                                    && clientDigestAlgorithm.fpcOrdinal() == SBSSLServer.TLS1SuitesDigests[cs[q].Index & 0xffff].fpcOrdinal()
                                                    && getCipherSuitePriority(SBSSLServer.TLS1Suites[cs[q].Index & 0xffff]) > i1) {
                                                i1 = getCipherSuitePriority(SBSSLServer.TLS1Suites[cs[q].Index & 0xffff]);
                                                t = q;
                                            }
                                        }
                                        if (t >= 0) {
                                            // Found ciphersuite suitable
                                            // Check PSK gets right
                                            int identitiesSectionLength = FPeerExtensions.getPreSharedKey().getIdentitiesSectionLength();
                                            if (!tls13VerifyPSKBinder(Msg, Offset, extPos + FPeerExtensions
                                                    .getPreSharedKey().getExtensionDataOffset()
                                                    + identitiesSectionLength,
                                                Length, FPeerExtensions.getPreSharedKey().getIdentities(i))) {
                                                alert = 51;
                                                eliptic = true;
                                            } else {
                                                cs[t].fpcDeepCopy(FTLS1SecureParams.CipherSuite);
                                                FTLS13PSKSecret = FPeerExtensions.getPreSharedKey().getIdentities(i).getPreSharedKey();
                                                FExtensions.getPreSharedKey().setEnabled(true);
                                                FExtensions.getPreSharedKey().setSelectedIdentity(i);
                                                FTLS13SessionReused = FPeerExtensions.getPreSharedKey().getIdentities(i).getResumptionPSK();
                                                if (FTLS13SessionReused) {
                                                    FpcBaseProcVarType handler = FOnSessionReused;
                                                    if (handler.method.code != null) {
                                                        FOnSessionReused.invoke(this,
                                                                FPeerExtensions.getPreSharedKey().getIdentities(i).getIdentity(),
                                                                FPeerExtensions.getPreSharedKey().getIdentities(i).getSessionInfo());
                                                    }
                                                }
                                                alert = 0;
                                            }
                                            skipECCheck = true;
                                            break;
                                        }
                                    }
                                }
                                if (!skipECCheck && !eliptic) {
                                    FExtensions.getPreSharedKey().setEnabled(false);
                                    int i1 = -1;
                                    for (int q = 0; q <= (cs != null ? cs.length : 0) - 1; q++) {
                                        if (!SBSSLServer.TLS1SuitesTLS13Compatibles[cs[q].Index & 0xffff]) continue;
                                        if (getCipherSuitePriority(SBSSLServer.TLS1Suites[cs[q].Index & 0xffff]) <= i1) continue;
                                        cs[q].fpcDeepCopy(FTLS1SecureParams.CipherSuite);
                                        i1 = getCipherSuitePriority(SBSSLServer.TLS1Suites[cs[q].Index & 0xffff]);
                                        skipECCheck = true;
                                    }
                                }
                                if (!skipECCheck) {
                                    eliptic = true;
                                }
                            } else {
                                alert = 0;
                            }
                            if (!eliptic) {
                                alert = tls13ProcessClientHelloParams();
                                if (alert != 0) {
                                    eliptic = true;
                                } else {
                                    FExtensions.getSupportedVersions().setEnabled(true);
                                    FExtensions.getSupportedVersions().setVersions((short) 32);
                                    // Now calculating early keys
                                    if (FExtensions.getEarlyData()) {
                                        tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel.slEarly, true, false);
                                    }
                                    // start messages batching
                                    if ((FOptions & 0x400) == 0x400) {
                                        tls1StartRecordLayerBatch();
                                    }
                                    tls13SendServerHello();
                                    if (!FExtensions.getEarlyData()) {
                                        tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel.slHandshake, true, true);
                                    } else {
                                        tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel.slHandshake, false, true);
                                    }
                                    tls13SendEncryptedExtensions();
                                    // Certificate
                                    if (!FExtensions.getPreSharedKey().getEnabled() || FForceFullAuthWithPSK) {
                                        if (FClientAuthentication) tls13SendCertificateRequest();
                                        tls13SendCertificateAndVerify();
                                    }
                                    tls13SendFinished();
                                    if ((FOptions & 0x400) == 0x400) {
                                        if (!FError) {
                                            tls1CompleteRecordLayerBatch();
                                        } else {
                                            tls1ScrapRecordLayerBatch();
                                        }
                                    }
                                    tls13CalculateEncryptionKeys(TSBTLS13SecrecyLevel.slMaster, false, true);
                                }
                            }
                            if (eliptic) // unable to use TLS1.3
                            {
                                sslSendAlertAndClose(2, alert != 0 ? alert : 40, true, false, true);
                            }
                            processed = true;
                            break parse;
                        }
                        if (((getOptions() & 0x200) == 0x200) && (!versionIncluded(FVersion, FVersions))) {
                            tls1SendServerAlert(2, 70);
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adProtocolVersion), true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            break parse;
                        }
                        if ((FExtensions.getHeartbeat().getEnabled()) && ((FPeerExtensions.getHeartbeat().getEnabled())
                                && ((FPeerExtensions.getHeartbeat().getMode() & 0xff) != 1)
                                && ((FPeerExtensions.getHeartbeat().getMode() & 0xff) != 2))) {
                            tls1SendServerAlert(2, 47);
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            break parse;
                        }
                        if ((FOnlyWithExtendedMasterSecret) && (!FPeerExtensions.getExtendedMasterSecret()
                                .getEnabled())) {
                            tls1SendServerAlert(2, 47);
                            doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            break parse;
                        }
                        boolean skipHashAlgCheck = FPeerExtensions.getSRP().getEnabled();
                        FExtensions.getECCurves().setEnabled(false);
                        FExtensions.getECPoints().setEnabled(FPeerExtensions.getECPoints().getEnabled());
                        if (FExtensions.getECPoints().getEnabled())
                            FExtensions.getECPoints().setPointType((byte) 0, true);
                        TSSLCipherSuite[] shrunk = new TSSLCipherSuite[nonSupportedSuites];
                        system.fpc_initialize_array_record(shrunk, 0, new TSSLCipherSuite());
                        cs = (TSSLCipherSuite[]) system.fpc_setlength_dynarr_jrecord(cs, shrunk, false);
                        // when the client offers SRP and lists an SRP suite, only SRP suites are chosen
                        boolean useECC = false;
                        if (skipHashAlgCheck) {
                            for (int i1 = 0; i1 <= (cs != null ? cs.length : 0) - 1; i1++) {
                                if (SBSSLServer.TLS1SuitesExchanges[cs[i1].Index & 0xffff].fpcOrdinal() == 8) {
                                    useECC = true;
                                    break;
                                }
                            }
                        }
                        boolean selectedCurveFound = true;
                        if (FPeerExtensions.getECCurves().getEnabled()) {
                            selectedCurveFound = false;
                            for (int i1 = 0; i1 <= FPeerExtensions.getECCurves().getCurveCount() - 1; i1++) {
                                if (FExtensions.getECCurves().isCurveEnabled(FPeerExtensions.getECCurves().getCurve(i1))) {
                                    FECParams.setCurve(SBSSLCommon.getCurveByTlsCurve(FPeerExtensions.getECCurves().getCurve(i1)));
                                    selectedCurveFound = true;
                                    break;
                                }
                            }
                        } else {
                            FECParams.setCurve(25102);
                        }
                        TElServerNameSSLExtension nameExt = null;
                        if ((!FIgnoreServerNameExtension) && (FPeerExtensions.getServerName().getEnabled())) {
                            nameExt = FPeerExtensions.getServerName();
                        }
                        boolean isCompatible = false;
                        int t = -1;
                        for (int i1 = 0; i1 <= (cs != null ? cs.length : 0) - 1; i1++) {
                            if (((!useECC)
                                    || (SBSSLServer.TLS1SuitesExchanges[cs[i1].Index & 0xffff].fpcOrdinal() == 8))
                                && (!SBSSLServer.TLS1SuitesTLS13Compatibles[cs[i1].Index & 0xffff])) {
                                int exchange = SBSSLServer.TLS1SuitesExchanges[cs[i1].Index & 0xffff].fpcOrdinal();
                                // elliptic curve suites need a common curve
                                if ((!selectedCurveFound) && (exchange >= 9) && (exchange <= 14)) {
                                    continue;
                                }
                                if ((getCipherSuitePriority(SBSSLServer.TLS1Suites[cs[i1].Index & 0xffff])) > t
                                        && checkForCertificatePresense(SBSSLServer.TLS1SuitesExchanges[cs[i1].Index & 0xffff],
                                        SBSSLServer.TLS1SuitesSignatures[cs[i1].Index & 0xffff], nameExt)) {
                                    cs[i1].fpcDeepCopy(FTLS1SecureParams.CipherSuite);
                                    t = getCipherSuitePriority(SBSSLServer.TLS1Suites[cs[i1].Index & 0xffff]);
                                    isCompatible = true;
                                }
                            }
                        }
                        if (!isCompatible) {
                            tls1SendServerAlert(2, 71);
                            doError(75803, true, false);
                            doCloseConnection(TSBCloseReason.crError);
                            FError = true;
                            break parse;
                        }
                        checkForCertificatePresense(SBSSLServer.TLS1SuitesExchanges[(FTLS1SecureParams.CipherSuite.Index & 0xffff)], SBSSLServer.TLS1SuitesSignatures[(FTLS1SecureParams.CipherSuite.Index & 0xffff)], nameExt);
                        if (FError) {
                            break parse;
                        }
                        boolean resumed;
                        // completing handshake if session is reused
                        TElSessionPool pool;
                        TObject context;
                        if ((sidLen > 0) && (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 0)
                                && ((pool = FSessionPool) != null)
                                && ((context = pool.getContext(FTLS1SecureParams.SessionID)) != null)) {
                            TSBSessionContext sessionContext = (TSBSessionContext) context;
                            FpcBaseProcVarType handler = FOnSessionReused;
                            if (handler.method.code != null) {
                                FOnSessionReused.invoke(this, FTLS1SecureParams.SessionID, sessionContext.SessionInfo);
                            }
                            FRenegotiating = true;
                            // copy session ID
                            FTLS1SecureParams.SessionID = SBBufferUtils.cloneArray(sessionContext.SessionID);
                            // copy master secret
                            SBBufferUtils.sbMove(sessionContext.MasterKey, 0, FTLS1SecureParams.MasterSecret, 0, 48);
                            resumed = sessionContext.AuthDone;
                        } else {
                            resumed = false;
                        }
                        if (FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 8) {
                            if (!FPeerExtensions.getSRP().getEnabled()) {
                                FError = true;
                                tls1SendServerAlert(2, 115);
                                break parse;
                            }
                            tls1PrepareServerSRPValues(FPeerExtensions.getSRP().getName());
                        }
                        FSelectedServerCertificateType = TElSSLCertificateType.ctX509;
                        if (FPeerExtensions.getServerCertificateType().getEnabled()) {
                            int i;
                            for (i = 1; FPeerExtensions.getServerCertificateType().getCertTypesCount() >= i; i++) {
                                if (getCertTypeHandler(FPeerExtensions.getServerCertificateType().getCertType(i - 1)) != null)
                                    break;
                            }
                            if (FPeerExtensions.getServerCertificateType().getCertTypesCount() >= i) {
                                FSelectedServerCertificateType = FPeerExtensions.getServerCertificateType().getCertType(i - 1);
                                FExtensions.getServerCertificateType().setEnabled(true);
                                FExtensions.getServerCertificateType().setCertType(FSelectedServerCertificateType);
                                FExtensions.getServerCertificateType().setExtensionType(FPeerExtensions.getServerCertificateType().getExtensionType());
                                TElSSLCertificateTypeHandler CertType = getCertTypeHandler(FExtensions.getServerCertificateType().getCertType());
                                if (CertType == null) {
                                    tls1SendServerAlert(2, 41);
                                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate), true, false);
                                    doCloseConnection(TSBCloseReason.crError);
                                    break parse;
                                }
                                if (!(CertType instanceof TElSSLX509CertificateTypeHandler)) {
                                    // select the cipher suite again, for the negotiated certificate type
                                    r = ((Msg[suitesLenPos] & 0xff) << 8) | (Msg[suitesLenLowPos] & 0xff);
                                    if (FSecureHandshake) {
                                        FTLS1SecureParams.CipherSuite.fpcDeepCopy(FTLS1SecureParams.PrevCipherSuite);
                                    }
                                    FRenegotiating = false;
                                    TSSLCipherSuite[] restart = new TSSLCipherSuite[1];
                                    system.fpc_initialize_array_record(restart, 0, new TSSLCipherSuite());
                                    cs = (TSSLCipherSuite[]) system.fpc_setlength_dynarr_jrecord(cs, restart, false);
                                    nonSupportedSuites = 0;
                                    for (int q = 0; q <= (r >>> 1) - 1; q++) {
                                        int firstPos = Offset + 37 + (q << 1) + sidLen + cookieFieldLen;
                                        int secondPos = cookieFieldLen + (sidLen + (Offset + 38 + (q << 1)));
                                        tls1GetCipherSuite(Msg[firstPos] & 0xff, Msg[secondPos] & 0xff).fpcDeepCopy(cs[nonSupportedSuites]);
                                        if (!(CertType instanceof TElSSLRawKeyCertificateTypeHandler)) {
                                            if ((Msg[firstPos] & 0xff) != (cs[nonSupportedSuites].first & 0xff)) {
                                                continue;
                                            }
                                            if ((Msg[secondPos] & 0xff) != (cs[nonSupportedSuites].second & 0xff)) {
                                                continue;
                                            }
                                            // check whether this suite is supported
                                            if (!FCipherSuites[SBSSLServer.TLS1Suites[cs[nonSupportedSuites].Index & 0xffff]]) {
                                                continue;
                                            }
                                            if (!checkForHandlerCertificatePresense(CertType, cs[nonSupportedSuites].KeyExchangeAlgorithm, cs[nonSupportedSuites].SignatureAlgorithm)) {
                                                continue;
                                            }
                                            nonSupportedSuites++;
                                            TSSLCipherSuite[] grown = new TSSLCipherSuite[nonSupportedSuites + 1];
                                            system.fpc_initialize_array_record(grown, 0, new TSSLCipherSuite());
                                            cs = (TSSLCipherSuite[]) system.fpc_setlength_dynarr_jrecord(cs, grown, false);
                                        } else {
                                            if ((Msg[firstPos] & 0xff) != (cs[nonSupportedSuites].first & 0xff)) {
                                                continue;
                                            }
                                            if ((Msg[secondPos] & 0xff) != (cs[nonSupportedSuites].second & 0xff)) {
                                                continue;
                                            }
                                            // check whether this suite is supported
                                            if (!FCipherSuites[SBSSLServer.TLS1Suites[cs[nonSupportedSuites].Index & 0xffff]]) {
                                                continue;
                                            }
                                            if (!checkForRawKeyCertificatePresense(cs[nonSupportedSuites].KeyExchangeAlgorithm, cs[nonSupportedSuites].SignatureAlgorithm)) {
                                                continue;
                                            }
                                            nonSupportedSuites++;
                                            TSSLCipherSuite[] grown = new TSSLCipherSuite[nonSupportedSuites + 1];
                                            system.fpc_initialize_array_record(grown, 0, new TSSLCipherSuite());
                                            cs = (TSSLCipherSuite[]) system.fpc_setlength_dynarr_jrecord(cs, grown, false);
                                        }
                                    }
                                    TSSLCipherSuite[] accepted = new TSSLCipherSuite[nonSupportedSuites];
                                    system.fpc_initialize_array_record(accepted, 0, new TSSLCipherSuite());
                                    cs = (TSSLCipherSuite[]) system.fpc_setlength_dynarr_jrecord(cs, accepted, false);
                                    t = -1;
                                    isCompatible = false;
                                    for (int i1 = 0; i1 <= (cs != null ? cs.length : 0) - 1; i1++) {
                                        if (getCipherSuitePriority(SBSSLServer.TLS1Suites[cs[i1].Index & 0xffff]) > t) {
                                            cs[i1].fpcDeepCopy(FTLS1SecureParams.CipherSuite);
                                            t = getCipherSuitePriority(SBSSLServer.TLS1Suites[cs[i1].Index & 0xffff]);
                                            isCompatible = true;
                                        }
                                    }
                                    if (!isCompatible) {
                                        tls1SendServerAlert(2, 71);
                                        doError(75803, true, false);
                                        doCloseConnection(TSBCloseReason.crError);
                                        FError = true;
                                        break parse;
                                    }
                                    if (!(CertType instanceof TElSSLRawKeyCertificateTypeHandler)) {
                                        checkForHandlerCertificatePresense(CertType,
                                            SBSSLServer.TLS1SuitesExchanges[FTLS1SecureParams.CipherSuite.Index & 0xffff],
                                            SBSSLServer.TLS1SuitesSignatures[FTLS1SecureParams.CipherSuite.Index & 0xffff]);
                                    } else {
                                        checkForRawKeyCertificatePresense(SBSSLServer.TLS1SuitesExchanges[FTLS1SecureParams.CipherSuite.Index & 0xffff], SBSSLServer.TLS1SuitesSignatures[FTLS1SecureParams.CipherSuite.Index & 0xffff]);
                                    }
                                    if (FError) {
                                        break parse;
                                    }
                                    int i1 = cookieFieldLen + (r + sidEnd);
                                    // completing handshake if session is reused
                                    TElSessionPool pool1;
                                    TObject context1;
                                    if (sidLen > 0 && FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 0
                                            && (pool1 = FSessionPool) != null
                                            && (context1 = pool1.getContext(FTLS1SecureParams.SessionID)) != null) {
                                        TSBSessionContext sessionContext = (TSBSessionContext) context1;
                                        FpcBaseProcVarType handler = FOnSessionReused;
                                        if (handler.method.code != null) {
                                            FOnSessionReused.invoke(this, FTLS1SecureParams.SessionID, sessionContext.SessionInfo);
                                        }
                                        FRenegotiating = true;
                                        // copy session ID
                                        FTLS1SecureParams.SessionID = SBBufferUtils.cloneArray(sessionContext.SessionID);
                                        resumed = sessionContext.AuthDone;
                                    }
                                    // compression methods
                                    if (!FCompressionAlgorithms[0]) {
                                        int methodCount = Msg[Offset + i1] & 0xff;
                                        for (int q = i1 + 1; (Length > q) && (methodCount > 0); q++, methodCount--) {
                                            if ((Msg[Offset + q] & 0xff) == 1) {
                                                FCompressionAlgorithm = 1;
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (!FPeerExtensions.getServerCertificateType().checkCertType(TElSSLCertificateType.ctX509)) {
                                    FError = true;
                                    tls1SendServerAlert(2, 43);
                                    break parse;
                                }
                                FExtensions.getServerCertificateType().setEnabled(false);
                            }
                        } else {
                            FExtensions.getServerCertificateType().setEnabled(false);
                        }
                        if (!FClientAuthentication) {
                            FExtensions.getClientCertificateType().setEnabled(false);
                        } else {
                            FSelectedClientCertificateType = TElSSLCertificateType.ctX509;
                            if (FPeerExtensions.getClientCertificateType().getEnabled()) {
                                int i;
                                for (i = 1; FPeerExtensions.getClientCertificateType().getCertTypesCount() >= i; i++) {
                                    if (getCertTypeHandler(FPeerExtensions.getClientCertificateType().getCertType(i - 1)) != null)
                                        break;
                                }
                                if (FPeerExtensions.getClientCertificateType().getCertTypesCount() >= i) {
                                    FSelectedClientCertificateType = FPeerExtensions.getClientCertificateType().getCertType(i - 1);
                                    FExtensions.getClientCertificateType().setEnabled(true);
                                    FExtensions.getClientCertificateType().setCertType(FSelectedClientCertificateType);
                                    // client_certificate_type extension
                                    FExtensions.getClientCertificateType().setExtensionType(19);
                                    if (getCertTypeHandler(FExtensions.getClientCertificateType().getCertType()) == null) {
                                        tls1SendServerAlert(2, 41);
                                        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoCertificate), true, false);
                                        doCloseConnection(TSBCloseReason.crError);
                                        break parse;
                                    }
                                } else {
                                    if (!FPeerExtensions.getClientCertificateType().checkCertType(TElSSLCertificateType.ctX509)) {
                                        FError = true;
                                        tls1SendServerAlert(2, 43);
                                        break parse;
                                    }
                                }
                            }
                        }
                        FExtensions.getExtendedMasterSecret().setEnabled(FPeerExtensions.getExtendedMasterSecret().getEnabled());
                        if ((FPeerExtensions.getStatelessTLS()) && (FExtensions.getStatelessTLS())
                            && (FSessionPool != null)) {
                            TSBBoolean.assign(resumed).fpcDeepCopy(newParams);
                            FStatelessRenegotiating = tls1ProcessClientTicket(newParams);
                            resumed = TSBBoolean.assign(newParams);
                        }
                        if (FSecureHandshake) {
                            if ((FRenegotiationAttackPreventionMode.fpcOrdinal() == 1)
                                    && (!FPeerExtensions.getRenegotiationInfo()
                                            .getEnabled())) {
                                FServerState = TSBServerState.ssApplicationDataTransfer;
                                FSecureHandshake = false;
                                tls1SendServerAlert(1, 100);
                                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoRenegotiation), false,
                                        false);
                                break parse;
                            }
                            boolean secureRenegotiation = false;
                            if (FPeerExtensions.getRenegotiationInfo()
                                    .getEnabled()) {
                                renInfo = FPeerExtensions.getRenegotiationInfo().getInfo();
                                if ((renInfo != null)
                                        && (renInfo.length == 12)
                                        && (FLastClientVerify != null)
                                        && (FLastClientVerify.length == 12)
                                        && (SBBufferUtils.compareMem(renInfo, 0, FLastClientVerify, 0, 12))) {
                                    secureRenegotiation = true;
                                } else {
                                    tls1SendServerAlert(2, 40);
                                    doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                                    doCloseConnection(TSBCloseReason.crError);
                                    FError = true;
                                    break parse;
                                }
                            }
                            if (!doRenegotiationStart(secureRenegotiation)) {
                                FServerState = TSBServerState.ssApplicationDataTransfer;
                                FSecureHandshake = false;
                                tls1SendServerAlert(1, 100);
                                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adNoRenegotiation), false,
                                        false);
                                break parse;
                            }
                        }
                        // start messages batching
                        if ((FOptions & 0x400) == 0x400) {
                            tls1StartRecordLayerBatch();
                        }
                        try {
                            tls1SendServerHello();
                            if (!FError) {
                                if (!FRenegotiating && !FStatelessRenegotiating) {
                                    if (system.fpc_enumset_from_string(TSBKeyExchangeAlgorithm.kaNULL,
                                            "\u8e82").contains(FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm)) {
                                        if ((FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 8)
                                                && (FTLS1SecureParams.CipherSuite.SignatureAlgorithm.fpcOrdinal() != 4)) {
                                            tls1SendServerCertificate();
                                        }
                                    } else {
                                        tls1SendServerCertificate();
                                    }
                                    if (!FError) {
                                        int keyExchange = FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm.fpcOrdinal();
                                        if ((keyExchange == 10
                                                || keyExchange == 12
                                                || keyExchange == 13
                                                || keyExchange == 9
                                                || keyExchange == 14
                                                || keyExchange == 11) && !FECParams.getSecretKey()) {
                                            // generating server EC key if needed
                                            if ((FECParams.getCurve() != 25167) && (FECParams.getCurve() != 25168)) {
                                                FECParams.generate();
                                            } else if (FECParams.getCurve() == 25168) {
                                                tls1GenerateEd448(FECParams);
                                            } else {
                                                tls1GenerateEd25519(FECParams);
                                            }
                                        }
                                        /** Now we formatting server key exchange data **/
                                        if (keyExchange == 3
                                                || keyExchange == 5
                                                || keyExchange == 6
                                                || keyExchange == 14
                                                || keyExchange == 7
                                                || keyExchange == 8
                                                || keyExchange == 4
                                                || keyExchange == 10
                                                || keyExchange == 12
                                                || keyExchange == 13) {
                                            tls1SendServerKeyExchange();
                                        }
                                        if (!FError) {
                                            if (FClientAuthentication) {
                                                if (!system.fpc_enumset_from_string(TSBKeyExchangeAlgorithm.kaNULL,
                                                        "\u8e82").contains(FTLS1SecureParams.CipherSuite.KeyExchangeAlgorithm)) {
                                                    // request a client certificate
                                                    tls1SendServerCertificateRequest();
                                                }
                                            }
                                            if (!FError) {
                                                tls1SendServerHelloDone();
                                            }
                                        }
                                    }
                                } else {
                                    if (FStatelessRenegotiating) {
                                        tls1SendNewSessionTicket();
                                    }
                                    FClientCertReceived = resumed;
                                    tls1SendServerChangeCipherSpec();
                                    tls1CalculateKeys();
                                    tls1InitializeKeys();
                                    FServerSeqNum = 0L;
                                    FClientSeqNum = -2L;
                                    tls1SendServerFinished();
                                }
                            }
                        } finally {
                            if ((FOptions & 0x400) == 0x400) {
                                if (!FError) {
                                    tls1CompleteRecordLayerBatch();
                                } else {
                                    tls1ScrapRecordLayerBatch();
                                }
                            }
                        }
                        processed = true;
                    }
                } finally {
                    if (!processed) {
                        byte[][] cookieHolder = new byte[1][];
                        system.fpc_initialize_array_dynarr(cookieHolder, 0);
                        cookieHolder[0] = clientSID;
                        SBUtils.releaseArray(cookieHolder);
                        byte[][] renInfoHolder = new byte[1][];
                        system.fpc_initialize_array_dynarr(renInfoHolder, 0);
                        renInfoHolder[0] = renInfo;
                        SBUtils.releaseArray(renInfoHolder);
                        system.fpc_initialize_array_record(new TSSLCipherSuite[0], 0, new TSSLCipherSuite());
                    }
                }
            } else {
                // length of client hello less than minimal
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
                FError = true;
            }
        } catch (Throwable error) {
            throw rethrow$(error);
        }
    }

}
