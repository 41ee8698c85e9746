package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateValidityInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElKeyMaterialStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateChain;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.EElSecureClientError;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElSSLSessionTicketManager;
import obnorix.SSLCommon.TElServerSSLExtensions;

public class TElSSLClient extends TElSSLClass  {
    protected int FByteBufferIndex;
    protected int FCertHashAlgorithm;
    protected TElCustomCertStorage FCertStorage;
    protected boolean FCertificateRequestReceived;
    protected TElX509CertificateChain FChain;
    protected int FClientCertHashAlgorithm;
    protected TElMemoryCertStorage FClientCertificates;
    protected TElKeyMaterialStorage FClientRawKeys;
    protected boolean FConnectionOpened;
    protected boolean FEarlyDataDelivered;
    protected TElClientSSLExtensions FExtensions;
    protected byte[] FHandshakeSpool;
    protected byte[] FLastClientVerify;
    protected byte[] FLastServerVerify;
    protected int FMaxFragmentLength;
    protected boolean FNegotiationFailed;
    protected byte[] FPSKIdentityHint;
    protected TElServerSSLExtensions FPeerExtensions;
    protected boolean FRenegotiating;
    protected boolean FSecureHandshake;
    protected boolean FSessionClosed;
    protected byte[] FSessionTicket;
    protected byte[] FTLS13CertReqCtx;
    protected byte[] FTLS13CertVerifyHandshakeHash;
    protected byte[] FTLS13DHESecret;
    protected byte[] FTLS13FinishedHandshakeHash;
    protected byte[] FTLS13PSKSecret;
    protected TElSSLSessionTicketManager FTLS13SessionTickets;
    protected TSBChooseCertificateEvent FOnCertificateChoose = new TSBChooseCertificateEvent();
    protected TSBCertificateNeededEvent FOnCertificateNeeded = new TSBCertificateNeededEvent();
    protected TSBCertificateNeededExEvent FOnCertificateNeededEx = new TSBCertificateNeededExEvent();
    protected TSBRawPublicKeyNeededEvent FOnRawPublicKeyNeeded = new TSBRawPublicKeyNeededEvent();
    protected TSBSSLCertValidatorPreparedEvent FOnCertValidatorPrepared = new TSBSSLCertValidatorPreparedEvent();
    protected TSBSSLCertValidatorFinishedEvent FOnCertValidatorFinished = new TSBSSLCertValidatorFinishedEvent();
    protected TSBSSLInitSessionEvent FOnInitSession = new TSBSSLInitSessionEvent();
    protected TSBSSLOpenSessionEvent FOnOpenSession = new TSBSSLOpenSessionEvent();
    protected TSSL2CipherSuite FSSL2CurrentCipherSuite = new TSSL2CipherSuite();
    protected TSSL3CipherSuite FSSL3CurrentCipherSuite = new TSSL3CipherSuite();
    protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();

    protected void doOpenConnection() {
        FByteBufferIndex = 0;
        // open resets FSecureHandshake to false, so the first call raises OnOpenConnection. Later
        // calls with it set raise OnCiphersNegotiated.
        if (!FSecureHandshake) {
            if (FOnOpenConnection.method.code != null) {
                FOnOpenConnection.invoke(this);
            }
        } else {
            if (FOnCiphersNegotiated.method.code != null) {
                FOnCiphersNegotiated.invoke(this);
            }
        }
    }

    protected final void doOpenConnectionInternal() {
        FConnectionOpened = true;
        if (FOnOpenSession.method.code != null) {
            FOnOpenSession.invoke(this, FEnabled);
        }
    }

    protected void doCertificateValidate(TElX509Certificate Certificate, TElX509CertificateValidateResult Result) {
        // Start from cvInvalid with reason 0, so a handler that leaves Result untouched rejects
        // the certificate.
        Result.Validity = TSBCertificateValidity.cvInvalid;
        Result.Reason = 0;
        // With no handler this throws error 73740 instead of letting the certificate through
        // unchecked.
        if (FOnCertificateValidate.method.code == null) {
            throw new EElSecureClientError(73740, "Certificate validation handler is not assigned. Please handle the OnCertificateValidateEx or OnCertificateValidate event and implement proper certificate validation code there.");
        }
        FOnCertificateValidate.invoke(this, Certificate, Result);
    }

    protected void doRawPublicKeyValidate(TElPublicKeyMaterial PublicKey, TSBBoolean Accepted) {
        // Accepted defaults to false, so a handler that does not set it rejects the key.
        TSBBoolean.assign(false).fpcDeepCopy(Accepted);
        // With no handler this throws instead of accepting the key unchecked.
        if (FOnRawPublicKeyValidate.method.code == null) {
            throw new EElSecureClientError("Raw Public Key validation handler is not assigned. Please handle the OnRawPublicKeyValidate event and implement proper certificate validation code there.");
        }
        FOnRawPublicKeyValidate.invoke(this, PublicKey, Accepted);
    }

    protected void doCertificateChoose(TElX509Certificate[] CertArray, int[] Index) {
        // -1 means no certificate was chosen; it stays so when no handler is assigned.
        Index[0] = -1;
        if (FOnCertificateChoose.method.code != null) {
            // Index is an out parameter
            int[] chosenIndex = {Index[0]};
            FOnCertificateChoose.invoke(this, CertArray, chosenIndex);
            Index[0] = chosenIndex[0];
        }
    }

    protected void doCertificateNeeded(byte[][] Certificate, int[] CertificateSize, byte[][] PrivateKey, int[] PrivateKeySize, TClientCertificateType CertType) {
        // With no handler, the certificate and key are empty arrays with zero sizes.
        if (FOnCertificateNeeded.method.code == null) {
            CertificateSize[0] = 0;
            PrivateKeySize[0] = 0;
            Certificate[0] = new byte[0];
            PrivateKey[0] = new byte[0];
        } else {
            TElCertificateNeededEventParams Params = new TElCertificateNeededEventParams();
            FOnCertificateNeeded.invoke(this, Params, CertType);
            Certificate[0] = (byte[]) system.fpc_setlength_dynarr_generic(Certificate[0], new byte[Params.CertificateSize], false, true);
            PrivateKey[0] = (byte[]) system.fpc_setlength_dynarr_generic(PrivateKey[0], new byte[Params.PrivateKeySize], false, true);
            SBBufferUtils.sbMove(Params.CertificateBuffer, 0, Certificate[0], 0, CertificateSize[0]);
            SBBufferUtils.sbMove(Params.PrivateKeyBuffer, 0, PrivateKey[0], 0, PrivateKeySize[0]);
            Params.CertificateBuffer = new byte[0];
            Params.PrivateKeyBuffer = new byte[0];
            Params.CertificateBuffer = new byte[0];
            Params.PrivateKeyBuffer = new byte[0];
        }
    }

    protected void doCertificateNeededEx(TElX509Certificate[] Certificate) {
        if (FOnCertificateNeededEx.method.code != null) {
            Certificate[0] = FOnCertificateNeededEx.invoke(this);
        }
    }

    protected void doRawPublicKeyNeeded(TElPublicKeyMaterial[] Key) {
        if (FOnRawPublicKeyNeeded.method.code != null) {
            Key[0] = FOnRawPublicKeyNeeded.invoke(this);
        }
    }

    protected final void doCertValidatorPrepared(TElX509CertificateValidator[] CertValidator, TElX509Certificate Certificate, TSBBoolean DefaultValidation) {
        // Built-in validation stays on unless the handler returns a validator other than the
        // prepared one.
        TSBBoolean.assign(true).fpcDeepCopy(DefaultValidation);
        TElX509CertificateValidator Validator = CertValidator[0];
        if (FOnCertValidatorPrepared.method.code != null) {
            TElX509CertificateValidator newValidator = FOnCertValidatorPrepared.invoke(this, Validator, Certificate);
            TElX509CertificateValidator oldValidator = CertValidator[0];
            // A different validator replaces the prepared one, which is freed, and
            // DefaultValidation becomes false.
            if (oldValidator != newValidator) {
                // the handler supplied its own validator: release the prepared one
                Object[] holder = {oldValidator};
                SBUtils.freeAndNil(holder);
                CertValidator[0] = (TElX509CertificateValidator) holder[0];
                CertValidator[0] = newValidator;
                TSBBoolean.assign(false).fpcDeepCopy(DefaultValidation);
            }
        }
    }

    protected final void doCertValidatorFinished(TElX509CertificateValidator CertValidator, TElX509Certificate Certificate, TElX509CertificateValidateResult Result) {
        if (FOnCertValidatorFinished.method.code != null) {
            FOnCertValidatorFinished.invoke(this, CertValidator, Certificate, Result);
        }
    }

    protected final void doError(int ErrorCode, boolean Remote, boolean Fatal) {
        // A debug line is written only when a dumper exists and its level is non-zero.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "DoError", "Error: " + SBStrUtils.intToStr(ErrorCode));
        }
        if (FOnError.method.code != null) {
            FOnError.invoke(this, ErrorCode, Remote, Fatal);
        }
    }

    /**
     * Closes the connection.
     */
    @Override
    public void close(boolean Silent) {
        enterCS();
        try {
            // A non-silent close of an enabled connection goes through sslNegotiate(false).
            // Otherwise the connection is closed at once.
            if (!Silent) {
                if (!FEnabled) {
                    doCloseConnection(TSBCloseReason.crClose);
                } else {
                    sslNegotiate(false);
                }
            } else {
                FSessionClosed = true;
                doCloseConnection(TSBCloseReason.crClose);
            }
            // The peer chain is freed on both paths while the lock is held, so internalValidate
            // never sees a half-freed chain.
            TElX509CertificateChain chain = FChain;
            if (chain != null) {
                Object[] holder = {chain};
                SBUtils.freeAndNil(holder);
                FChain = (TElX509CertificateChain) holder[0];
            }
        } finally {
            leaveCS();
        }
    }

    /**
     * Opens the SSL/TLS connection.
     */
    @Override
    public void open() {
        if (SBDumper.Dumper != null) {
            SBDumper.Dumper.getLevel().fpcOrdinal();
        }
        // The license check runs before the lock is taken. When a key is set, package 7 or 8 must
        // be included.
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(7) && !SBUtils.swSPackageIncluded(8)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }
        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L && FEnabled) {
            SBSSLClient.tickCounter();
        }
        SBRandom.sbRndSeed(SBUtils.emptyArray());
        enterCS();
        try {
            // Every per-connection field is reset here, so a reused client never carries over
            // secrets, hashes, tickets or the peer chain from an earlier session.
            FConnectionInfo.reset();
            FTotalBytesSent = 0L;
            FTotalBytesReceived = 0L;
            FSecureHandshake = false;
            FConnectionOpened = false;
            FRenegotiating = false;
            FCertificateRequestReceived = false;
            FCompressionAlgorithm = 0;
            // Both hash algorithm fields go back to the same 32767 value before each handshake.
            FCertHashAlgorithm = 32767;
            FClientCertHashAlgorithm = 32767;
            FLastClientVerify = SBUtils.emptyArray();
            FLastServerVerify = SBUtils.emptyArray();
            FTLS13CertVerifyHandshakeHash = SBUtils.emptyArray();
            FTLS13FinishedHandshakeHash = SBUtils.emptyArray();
            FTLS13CertReqCtx = SBUtils.emptyArray();
            FTLS13PSKSecret = SBUtils.emptyArray();
            FTLS13DHESecret = SBUtils.emptyArray();
            Object[] holder = {FChain};
            SBUtils.freeAndNil(holder);
            FChain = (TElX509CertificateChain) holder[0];
            FClientCertificates.clear();
            FClientRawKeys.clear();
            FTLS13SessionTickets.clear();
            // Clearing and then disabling all peer extensions means none from an earlier session
            // still counts as received.
            FPeerExtensions.clear();
            FPeerExtensions.disableAll();
            FExtensions.clearAcceptableCAs();
            FPSKIdentityHint = new byte[0];
            FHandshakeSpool = new byte[0];
            resetCryptos();
            finalizeZlib();
            FSessionTicket = new byte[0];
            FEarlyDataDelivered = false;
            // OnInitSession fires after the reset and before any negotiation starts.
            if (FOnInitSession.method.code != null) {
                FOnInitSession.invoke(this, FEnabled);
            }
            // Plaintext mode is active and open at once. FSecureHandshake is false here, so
            // doOpenConnection raises OnOpenConnection, and then OnOpenSession gets false.
            if (!FEnabled) {
                FActive = true;
                FConnectionOpened = true;
                FConnectionInfo.initializeNonSecure();
                doOpenConnection();
                if (FOnOpenSession.method.code != null) {
                    FOnOpenSession.invoke(this, false);
                }
            } else {
                FNegotiationFailed = false;
                // The maximum fragment length is reset to 2048 on every secure open.
                FMaxFragmentLength = 2048;
                if (FUseDTLS) {
                    // Bit 0x10 is removed from the enabled versions whenever DTLS is used, so it
                    // is never offered over DTLS.
                    FVersions &= ~0x10;
                    if (FDTLSRetransmissionTimer != null) {
                        FDTLSRetransmissionTimer.setInterval(getTimerValue());
                    }
                    // Both DTLS packet windows are reset so a new handshake does not reuse replay
                    // state from the previous one.
                    dtlsResetPacketWindow();
                    dtlsResetPrevPacketWindow();
                }
                sslNegotiate(true);
            }
        } finally {
            leaveCS();
        }
    }

    /**
     * The cipher suite currently active in the connection.
     */
    protected final short getActiveCipherSuite() {
        // Version 1 reads the SSL2 suite and version 2 the SSL3 suite. Any other version with none
        // of bits 0x3c set yields 0.
        if (FVersion == 1) {
            return FSSL2CurrentCipherSuite.Index;
        } else if (FVersion == 2) {
            return FSSL3CurrentCipherSuite.Index;
        } else if ((FVersion & 0x3c) == 0) {
            return (short) 0;
        } else {
            return FTLS1CurrentCipherSuite.Index;
        }
    }

    public final short getCipherSuite() { return getActiveCipherSuite(); }

    /**
     * Indicates whether the connection can be resumed.
     */
    public final boolean getCanResume() {
        // For any version except 32, resumability is the FSessionClosed flag, and close sets it
        // only on the silent path. For version 32 it depends on held session tickets, which open
        // clears.
        if (FVersion != 32) {
            return FSessionClosed;
        } else {
            return FTLS13SessionTickets.getCount() > 0;
        }
    }

    /**
     * Validates the certificate chain.
     * @param Status Upon return, contains the status of the validation process.
     * @param FailureIndex Upon return, contains the index of the certificate which failed validation.
     */
    public final void internalValidate(TSBCertificateValidity[] Status, int[] FailureIndex) {
        TElCertificateValidityInfo info = new TElCertificateValidityInfo();
        // The lock is held during the whole validation because close and open free FChain.
        enterCS();
        try {
            if (FCertStorage != null) {
                TElX509CertificateChain chain = FChain;
                // A missing storage or an empty chain falls through to cvStorageError, and
                // FailureIndex is then left unchanged.
                if (chain != null && chain.getCount() > 0) {
                    int[] failureIndex = {FailureIndex[0]};
                    TSBCertificateValidity validity = FChain.validate(failureIndex, SBDateUtils.dateTimeFromOADate(0.0));
                    FailureIndex[0] = failureIndex[0];
                    Status[0] = validity;
                    // A chain result with a non-zero ordinal is returned as it is, with the
                    // chain's own failure index.
                    if (validity.fpcOrdinal() != 0) {
                        return;
                    }
                    // the chain's root is then checked against the trusted storage
                    FCertStorage.validate(FChain.getCertificate(FChain.getCount() - 1), SBDateUtils.dateTimeFromOADate(0.0))
                            .fpcDeepCopy(info);
                    // After the storage check, FailureIndex holds the storage's Reason value, not
                    // a certificate index.
                    Status[0] = info.Validity;
                    FailureIndex[0] = info.Reason;
                    return;
                }
            }
            Status[0] = TSBCertificateValidity.cvStorageError;
        } finally {
            leaveCS();
        }
    }
}
