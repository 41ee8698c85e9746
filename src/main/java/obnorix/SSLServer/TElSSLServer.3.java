package obnorix.SSLServer;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataExEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.SSLCommon.EElSecureServerError;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBReceiveState;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;

public class TElSSLServer extends TElSSLClass {
    protected long FServerSeqNum;
    protected long FClientSeqNum;
    protected long FPrevServerSeqNum;
    protected boolean FRenegotiating;
    protected boolean FStatelessRenegotiating;
    protected boolean FTLS13SessionReused;
    protected boolean FSecureHandshake;
    protected TSBServerState FServerState;
    protected TElHashFunction FHandshakeSHA1;
    protected TElHashFunction FHandshakeMD5;
    protected byte[] FInBuffer;
    protected int FInBufferIndex;
    protected int FInBufferNeeded;
    protected TSBReceiveState FReceiveState;
    protected TSSL2SecureParams FSSL2SecureParams = new TSSL2SecureParams();
    protected boolean FSSL2PaddingUsed;
    protected TSSL3SecureParams FSSL3SecureParams = new TSSL3SecureParams();
    protected TSSL3SecureParams FTLS1SecureParams = new TSSL3SecureParams();
    protected boolean FTLS1BatchActive;
    protected boolean FClientCertReceived;
    protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
    protected TSBDataExEvent FOnEarlyData = new TSBDataExEvent();
    protected TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();

    public final short getCipherSuite() {
        return getActiveCipherSuite();
    }

    protected final short getActiveCipherSuite() {
        short result = 0;
        // FVersion is a single-bit flag: 1 SSL2, 2 SSL3, 4/8/16/32 for TLS 1.0 through 1.3. Any
        // other value returns 0. The index is masked with 0xffff so it is read as unsigned when
        // indexing the suite table.
        switch (FVersion) {
            case 1:
                result = SBSSLServer.SSL2Suites[FSSL2SecureParams.CipherSuite.Index & 0xffff];
                break;
            case 2:
                result = SBSSLServer.SSL3Suites[FSSL3SecureParams.CipherSuite.Index & 0xffff];
                break;
            case 4:
            case 8:
            case 16:
            case 32:
                result = SBSSLServer.TLS1Suites[FTLS1SecureParams.CipherSuite.Index & 0xffff];
                break;
            
        }
        return result;
    }

    /**
     * Fails when no OnRemoteSign handler is set, and also when the handler returns null or an
     * empty array. Callers never receive an empty signature.
     */
    protected final byte[] signRemote(TElPublicKeyMaterial key, TElPublicKeyCrypto crypto, byte[] data) {
        byte[] result = SBUtils.emptyArray();
        if (FOnRemoteSign.method.code != null) {
            result = FOnRemoteSign.invoke(this, key, crypto, data);
        }
        if (((result != null) ? result.length : 0) == 0) {
            throw new EElSSLServerError(73742, "Remote signing failed");
        }
        return result;
    }

    /**
     * Same rule as signRemote. A missing handler, or a null or empty result, raises error 73745.
     */
    protected final byte[] decryptRemote(TElPublicKeyMaterial key, TElPublicKeyCrypto crypto, byte[] data) {
        byte[] result = SBUtils.emptyArray();
        if (FOnRemoteDecrypt.method.code != null) {
            result = FOnRemoteDecrypt.invoke(this, key, crypto, data);
        }
        if (((result != null) ? result.length : 0) == 0) {
            throw new EElSSLServerError(73745, "Remote decryption failed");
        }
        return result;
    }

    protected final void raiseInternalException() {
        throw new EElSSLServerError(75797, "Internal error");
    }

    /**
     * With no OnReceive handler, received is forced to 0. The byte total only grows by positive
     * counts, so zero or negative results leave it unchanged.
     */
    protected final void doReceive(byte[][] buffer, int offset, TSBInteger received) {
        if (FOnReceive.method.code == null) {
            TSBInteger.assign(0).fpcDeepCopy(received);
        }
        else {
            FOnReceive.invoke(this, buffer[0], offset, received);
        }
        if (TSBInteger.greater(received, 0)) {
            FTotalBytesReceived = TSBInteger.assign_2(TSBInteger.plus((int) FTotalBytesReceived, received));
        }
    }

    /**
     * Zero or negative sizes are dropped. While a TLS batch is active, data is only queued and is
     * not yet added to FTotalBytesSent. OnSendEx takes priority over OnSend.
     */
    protected final void doSend(byte[] buffer, int offset, int size) {
        if (size > 0) {
            if (!FTLS1BatchActive) {
                if (FOnSendEx.method.code == null) {
                    if (FOnSend.method.code != null) {
                        // OnSend takes a whole array, so a slice is copied unless it already
                        // covers the full buffer from offset 0.
                        if ((offset != 0) || (((buffer != null) ? buffer.length : 0) != size)) {
                            FOnSend.invoke(this, SBBufferUtils.cloneArray(buffer, offset, size));
                        }
                        else {
                            FOnSend.invoke(this, buffer);
                        }
                    }
                }
                else {
                    FOnSendEx.invoke(this, buffer, offset, size);
                }
                FTotalBytesSent += (buffer != null) ? size : 0;
            }
            else {
                tls1ScheduleBatchElement(buffer, offset, size);
            }
        }
    }

    /**
     * OnDataEx takes priority. OnData gets a copy only when the slice is not the whole buffer, as
     * in doSend.
     */
    protected final void doData(byte[] buffer, int offset, int size) {
        if (size > 0) {
            if (FOnDataEx.method.code == null) {
                if (FOnData.method.code != null) {
                    if ((offset != 0) || (((buffer != null) ? buffer.length : 0) != size)) {
                        FOnData.invoke(this, SBBufferUtils.cloneArray(buffer, offset, size));
                    }
                    else {
                        FOnData.invoke(this, buffer);
                    }
                }
            }
            else {
                FOnDataEx.invoke(this, buffer, offset, size);
            }
        }
    }

    protected final void doEarlyData(byte[] buffer, int offset, int size) {
        if (size > 0) {
            if (FOnEarlyData.method.code != null) {
                FOnEarlyData.invoke(this, buffer, offset, size);
            }
        }
    }

    /**
     * FActive is set before the handler runs. When FSecureHandshake is set, OnCiphersNegotiated
     * fires instead of OnOpenConnection. The state moves to application data only after the
     * handler returns.
     */
    protected final void doOpenConnection() {
        FActive = true;
        if (!FSecureHandshake) {
            if (FOnOpenConnection.method.code != null) {
                FOnOpenConnection.invoke(this);
            }
        }
        else {
            if (FOnCiphersNegotiated.method.code != null) {
                FOnCiphersNegotiated.invoke(this);
            }
        }
        FServerState = TSBServerState.ssApplicationDataTransfer;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "DoOpenConnection", "Start");
            switch (FVersion) {
                case 1:
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "DoOpenConnection", "Version: SSL2");
                    break;
                case 2:
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "DoOpenConnection", "Version: SSL3");
                    break;
                case 4:
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "DoOpenConnection", "Version: TLS1");
                    break;
                case 8:
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "DoOpenConnection", "Version: TLS1.1");
                    break;
                case 16:
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "DoOpenConnection", "Version: TLS1.2");
                    break;
                case 32:
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "DoOpenConnection", "Version: TLS1.3");
                    break;
                default:
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "DoOpenConnection", "Version: Unknown");
                    break;
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "DoOpenConnection", "Ciphersuite: " + SBStrUtils.intToStr((int) getCipherSuite()));
        }
    }

    /**
     * All connection state is cleared before OnCloseConnection fires, so the handler sees a reset
     * object.
     */
    protected final void doCloseConnection(TSBCloseReason closeReason) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "DoCloseConnection", "Start");
        }
        dtlsStopRetransmissionTimer();
        FActive = false;
        FInBufferIndex = 0;
        // A new connection starts by reading a 2-byte header.
        FInBufferNeeded = 2;
        FServerState = TSBServerState.ssBeforeNegotiation;
        FReceiveState = TSBReceiveState.rsRecordHeaderWanted;
        FSSLVersion.Major = 0;
        FSSLVersion.Minor = 0;
        FHandshakeSHA1.reset();
        FHandshakeMD5.reset();
        initHandshakeBuffer();
        FServerSeqNum = 0L;
        FClientSeqNum = 0L;
        FPrevServerSeqNum = 0L;
        FRenegotiating = false;
        FTLS13SessionReused = false;
        FStatelessRenegotiating = false;
        FClientCertReceived = false;
        if (FOnCloseConnection.method.code != null) {
            FOnCloseConnection.invoke(this, closeReason);
        }
    }

    /**
     * The result is preset to invalid with reason 0, so a handler that leaves it untouched rejects
     * the certificate. With no handler, validation fails with an exception instead of passing.
     */
    protected final void doCertificateValidate(TElX509Certificate certificate, TElX509CertificateValidateResult result) {
        result.Validity = TSBCertificateValidity.cvInvalid;
        result.Reason = 0;
        if (FOnCertificateValidate.method.code == null) {
            throw new EElSecureServerError(73740, "Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.");
        }
        else {
            FOnCertificateValidate.invoke(this, certificate, result);
        }
    }

    /**
     * validated starts as false, and a missing handler throws. Raw keys reuse the
     * certificate-validation error code and message.
     */
    protected final void doRawPublicKeyValidate(TElPublicKeyMaterial key, TSBBoolean validated) {
        TSBBoolean.assign(false).fpcDeepCopy(validated);
        if (FOnRawPublicKeyValidate.method.code == null) {
            throw new EElSecureServerError(73740, "Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.");
        }
        else {
            FOnRawPublicKeyValidate.invoke(this, key, validated);
        }
    }

    /**
     * The error is logged first, then passed to OnError, if one is set, with the fired and warning
     * flags unchanged.
     */
    protected final void doError(int exceptionCode, boolean errorFired, boolean warning) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer", "SBSSLServer", "TElSSLServer", "DoError", "Error code: " + SBStrUtils.intToStr(exceptionCode));
        }
        if (FOnError.method.code != null) {
            FOnError.invoke(this, exceptionCode, errorFired, warning);
        }
    }

    protected final void ssl2AnalyzeBuffer() {
        switch (FReceiveState.fpcOrdinal()) {
            default: {
                FReceiveState = TSBReceiveState.rsRecordHeaderWanted;
                ssl2ParseOnRecordLayer(FInBuffer, FInBufferIndex);
                // Once a record is complete, the next header size follows the negotiated major
                // version: 5 bytes when it is 3 (SSL3/TLS framing), otherwise the 2-byte SSL2
                // header.
                if ((FSSLVersion.Major & (int) 0xFF) != 3) {
                    FInBufferNeeded = 2;
                }
                else {
                    FInBufferNeeded = 5;
                }
                // Index goes back to 0 so the next header is read from the start of FInBuffer.
                FInBufferIndex = 0;
                break;
            }
            case 0: {
                FReceiveState = TSBReceiveState.rsRecordWanted;
                FInBufferIndex = 0;
                // SSL2 record header: a set high bit means a 2-byte header without padding,
                // otherwise a padding byte follows
                FInBufferNeeded = (FInBuffer[1] & (int) 0xFF) | (((short) (((short) FInBuffer[0] & (int) 0x7F) << 8)));
                if (((FInBuffer[0] & (int) 0xFF) & (int) (short) 0x80) != 0) {
                    FSSL2PaddingUsed = false;
                }
                else {
                    FInBufferNeeded++;
                    FSSL2PaddingUsed = true;
                }
                // A zero-length record has no body to wait for, so the receiver returns to header
                // reading with the same 2- or 5-byte rule. Otherwise adjustInBufferSize is called
                // with FInBufferNeeded, so the buffer can hold the body first.
                if (FInBufferNeeded <= 0) {
                    FReceiveState = TSBReceiveState.rsRecordHeaderWanted;
                    if ((FSSLVersion.Major & (int) 0xFF) != 3) {
                        FInBufferNeeded = 2;
                    }
                    else {
                        FInBufferNeeded = 5;
                    }
                }
                else {
                    adjustInBufferSize();
                }
                break;
            }
            
        }
    }

}
