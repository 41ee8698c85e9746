/*
 * Runs a KMIP server over an HTTP server transport. It holds the protocol settings, the encoder
 * choice and a CA certificate, and forwards network and TLS settings to the transport. For each
 * request the transport delivers, doRequestReceived decodes it, runs a new TElKMIPBuiltInServer
 * over it, encodes the response and submits it back. Callbacks from the transport and from each
 * built-in server go through the do* methods to the user handlers stored here. initServer must set
 * a non-empty file name before start, or start throws.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.KMIPCommon.EElKMIPError;
import obnorix.KMIPCommon.SBKMIPEncodingCommon;
import obnorix.KMIPCommon.TElKMIPCredentialList;
import obnorix.KMIPCommon.TElKMIPEncoder;
import obnorix.KMIPCommon.TElKMIPNode;
import obnorix.KMIPCommon.TElKMIPNonce;
import obnorix.KMIPCommon.TElKMIPRequestMessage;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPTTLVEncoder;
import obnorix.PKI.TElCertificateRequest;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBRenegotiationAttackPreventionMode;
import obnorix.SSLCommon.TSBSSLPredefinedConfiguration;
import obnorix.SSLServer.TElSessionPool;
import obnorix.SSLServer.TSBAuthenticationLevel;

/**
 * Owns the transport, the default encoder and the CA certificate copy, and frees them in Destroy.
 * It never frees the nonce or an encoder set through setEncoder.
 */
public class TElKMIPSimpleServer extends TSBBaseObject {
    /**
     * The ten event fields are created empty in the constructor and are never replaced afterwards.
     * The setters copy into these same objects, so the fields stay non-null for the life of the
     * server.
     */
    protected TSBKMIPBuiltInAuthenticationValidateEvent FOnAuthenticationValidate;
    protected TSBKMIPBuiltInRequestEvent FOnRequest;
    protected TSBKMIPBuiltInDestroyActionEvent FOnDestroyAction;
    protected TSBKMIPBuiltInBeforeGenerateKeyEvent FOnBeforeGenerateKey;
    protected TSBKMIPBuiltInBeforeGenerateCertificateEvent FOnBeforeGenerateCertificate;
    protected TSBKMIPBuiltInAfterGenerateKeyEvent FOnAfterGenerateKey;
    protected TSBKMIPBuiltInAfterGenerateCertificateEvent FOnAfterGenerateCertificate;
    protected TSBKMIPErrorEvent FOnError;
    protected TSBTCPServerListeningStartedEvent FOnListeningStarted;
    protected TSBTCPServerListeningStoppedEvent FOnListeningStopped;
    /**
     * Created and wired in the constructor. Most public properties below read and write this
     * object directly rather than keeping their own values.
     */
    protected TElKMIPHTTPServerTransport FTransport;
    /**
     * Set only by initServer and passed, together with the minor version, to every per-request
     * built-in server.
     */
    protected int FMajorProtocolVersion;
    protected int FMinorProtocolVersion;
    /**
     * Empty until initServer runs; start treats an empty or null value as "not initialized".
     */
    protected String FFileName;
    /**
     * Kept as the reference given to initServer; it is neither copied nor freed here.
     */
    protected TElKMIPNonce FNonce;
    /**
     * Optional override of the default encoder; null means FDefaultEncoder is used.
     */
    protected TElKMIPEncoder FEncoder;
    protected TElKMIPEncoder FDefaultEncoder;
    protected TElX509CertificateEx FCACertificate;
    
    /**
     * Returns the override encoder when one is set, else the TTLV default, so the result is never
     * null after construction. doRequestReceived calls this separately for decoding, encoding and
     * the content type, so all three follow whatever encoder is current at each call.
     */
    protected final TElKMIPEncoder currentEncoder() {
        TElKMIPEncoder result = null;
        if (FEncoder == null) {
            result = FDefaultEncoder;
        } else {
            result = FEncoder;
        }
        return result;
    }

    public TElX509CertificateEx getCACertificate() {
        return FCACertificate;
    }

    public TElKMIPEncoder getEncoder() {
        return FEncoder;
    }

    public String getFileName() {
        return FFileName;
    }

    /**
     * Each getter returns a new event object filled from the stored one by fpcDeepCopy. Changing
     * the returned object does not change the handler this server calls.
     */
    public TSBKMIPBuiltInAfterGenerateCertificateEvent getOnAfterGenerateCertificate() {
        TSBKMIPBuiltInAfterGenerateCertificateEvent result = new TSBKMIPBuiltInAfterGenerateCertificateEvent();
        FOnAfterGenerateCertificate.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAfterGenerateKeyEvent getOnAfterGenerateKey() {
        TSBKMIPBuiltInAfterGenerateKeyEvent result = new TSBKMIPBuiltInAfterGenerateKeyEvent();
        FOnAfterGenerateKey.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAuthenticationValidateEvent getOnAuthenticationValidate() {
        TSBKMIPBuiltInAuthenticationValidateEvent result = new TSBKMIPBuiltInAuthenticationValidateEvent();
        FOnAuthenticationValidate.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInBeforeGenerateCertificateEvent getOnBeforeGenerateCertificate() {
        TSBKMIPBuiltInBeforeGenerateCertificateEvent result = new TSBKMIPBuiltInBeforeGenerateCertificateEvent();
        FOnBeforeGenerateCertificate.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInBeforeGenerateKeyEvent getOnBeforeGenerateKey() {
        TSBKMIPBuiltInBeforeGenerateKeyEvent result = new TSBKMIPBuiltInBeforeGenerateKeyEvent();
        FOnBeforeGenerateKey.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInDestroyActionEvent getOnDestroyAction() {
        TSBKMIPBuiltInDestroyActionEvent result = new TSBKMIPBuiltInDestroyActionEvent();
        FOnDestroyAction.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPErrorEvent getOnError() {
        TSBKMIPErrorEvent result = new TSBKMIPErrorEvent();
        FOnError.fpcDeepCopy(result);
        return result;
    }

    public TSBTCPServerListeningStartedEvent getOnListeningStarted() {
        TSBTCPServerListeningStartedEvent result = new TSBTCPServerListeningStartedEvent();
        FOnListeningStarted.fpcDeepCopy(result);
        return result;
    }

    public TSBTCPServerListeningStoppedEvent getOnListeningStopped() {
        TSBTCPServerListeningStoppedEvent result = new TSBTCPServerListeningStoppedEvent();
        FOnListeningStopped.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInRequestEvent getOnRequest() {
        TSBKMIPBuiltInRequestEvent result = new TSBKMIPBuiltInRequestEvent();
        FOnRequest.fpcDeepCopy(result);
        return result;
    }

    /**
     * Stores the reference without taking ownership; passing null returns to the default TTLV
     * encoder.
     */
    public void setEncoder(TElKMIPEncoder value) {
        FEncoder = value;
    }

    /**
     * Each event setter copies the given handler into the existing field object instead of
     * replacing the field. The argument must not be null, because its own fpcDeepCopy is called.
     */
    public void setOnAfterGenerateCertificate(TSBKMIPBuiltInAfterGenerateCertificateEvent value) {
        value.fpcDeepCopy(FOnAfterGenerateCertificate);
    }

    public void setOnAfterGenerateKey(TSBKMIPBuiltInAfterGenerateKeyEvent value) {
        value.fpcDeepCopy(FOnAfterGenerateKey);
    }

    public void setOnAuthenticationValidate(TSBKMIPBuiltInAuthenticationValidateEvent value) {
        value.fpcDeepCopy(FOnAuthenticationValidate);
    }

    public void setOnBeforeGenerateCertificate(TSBKMIPBuiltInBeforeGenerateCertificateEvent value) {
        value.fpcDeepCopy(FOnBeforeGenerateCertificate);
    }

    public void setOnBeforeGenerateKey(TSBKMIPBuiltInBeforeGenerateKeyEvent value) {
        value.fpcDeepCopy(FOnBeforeGenerateKey);
    }

    public void setOnDestroyAction(TSBKMIPBuiltInDestroyActionEvent value) {
        value.fpcDeepCopy(FOnDestroyAction);
    }

    public void setOnError(TSBKMIPErrorEvent value) {
        value.fpcDeepCopy(FOnError);
    }

    public void setOnListeningStarted(TSBTCPServerListeningStartedEvent value) {
        value.fpcDeepCopy(FOnListeningStarted);
    }

    public void setOnListeningStopped(TSBTCPServerListeningStoppedEvent value) {
        value.fpcDeepCopy(FOnListeningStopped);
    }

    public void setOnRequest(TSBKMIPBuiltInRequestEvent value) {
        value.fpcDeepCopy(FOnRequest);
    }

    /**
     * All event holders are created before the transport is wired, so no getter or do* method
     * meets a null field. Each transport callback is bound by the name of a do* method and its
     * parameter class list. Renaming one of those methods, or changing its parameters, needs the
     * matching string and array here changed too.
     */
    public TElKMIPSimpleServer() {
        super();
        FOnError = new TSBKMIPErrorEvent();
        FOnAuthenticationValidate = new TSBKMIPBuiltInAuthenticationValidateEvent();
        FOnRequest = new TSBKMIPBuiltInRequestEvent();
        FOnDestroyAction = new TSBKMIPBuiltInDestroyActionEvent();
        FOnBeforeGenerateKey = new TSBKMIPBuiltInBeforeGenerateKeyEvent();
        FOnBeforeGenerateCertificate = new TSBKMIPBuiltInBeforeGenerateCertificateEvent();
        FOnAfterGenerateKey = new TSBKMIPBuiltInAfterGenerateKeyEvent();
        FOnAfterGenerateCertificate = new TSBKMIPBuiltInAfterGenerateCertificateEvent();
        FOnListeningStarted = new TSBTCPServerListeningStartedEvent();
        FOnListeningStopped = new TSBTCPServerListeningStoppedEvent();
        FFileName = "";
        FNonce = null;
        FDefaultEncoder = new TElKMIPTTLVEncoder();
        FEncoder = null;
        FCACertificate = null;
        FTransport = new TElKMIPHTTPServerTransport();
        FTransport.setOnError(new TSBKMIPErrorEvent(this, "doError", new Class [] {String.class}));
        FTransport.setOnRequestReceived(new TSBRequestReceived(this, "doRequestReceived", new Class [] {long.class, TElStream.class, TKMIPResponseData.class}));
        FTransport.setOnListeningStarted(new TSBTCPServerListeningStartedEvent(this, "doListeningStarted", new Class [] {TObject.class, String.class, int.class}));
        FTransport.setOnListeningStopped(new TSBTCPServerListeningStoppedEvent(this, "doListeningStopped", new Class [] {TObject.class, String.class, int.class}));
    }

    /**
     * Only the transport, the CA certificate copy and the default encoder are released here. An
     * encoder assigned through setEncoder is not freed by this object.
     */
    @Override
    public void Destroy() {
        // freeAndNil takes the reference through a one-slot array and leaves the slot null.
        // Writing the slot back clears the field, so a second Destroy sees null fields.
        Object[] variables = new Object[1];
        variables[0] = FTransport;
        SBUtils.freeAndNil(variables);
        FTransport = (TElKMIPHTTPServerTransport)variables[0];
        variables[0] = FCACertificate;
        SBUtils.freeAndNil(variables);
        FCACertificate = (TElX509CertificateEx)variables[0];
        variables[0] = FDefaultEncoder;
        SBUtils.freeAndNil(variables);
        FDefaultEncoder = (TElKMIPEncoder)variables[0];
        super.Destroy();
    }

    /**
     * Stores the file name, protocol version and nonce that every later request uses; the values
     * are not checked here. Calling it with an empty file name leaves the server in the state
     * start rejects.
     */
    public final void initServer(String fileName, int majorVersion, int minorVersion, TElKMIPNonce nonce) {
        // Every logging block in this class runs only when a dumper exists and its level ordinal
        // is non-zero. With logging off, none of the string building happens.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "InitServer", "Server initialization");
            String[] fileNameText = new String[1];
            system.fpc_initialize_array_unicodestring(fileNameText, 0);
            fileNameText[0] = "";
            system.fpc_unicodestr_concat(fileNameText, "File name: ", fileName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "InitServer", fileNameText[0]);
            String[] versionText = new String[1];
            system.fpc_initialize_array_unicodestring(versionText, 0);
            versionText[0] = "";
            // The four parts join into, for example, "Protocol version: 1.4" for major 1 and minor
            // 4.
            String[] versionParts = new String[4];
            system.fpc_initialize_array_unicodestring(versionParts, 0);
            versionParts[0] = "Protocol version: ";
            versionParts[1] = SBStrUtils.intToStr(majorVersion);
            versionParts[2] = ".";
            versionParts[3] = SBStrUtils.intToStr(minorVersion);
            system.fpc_unicodestr_concat_multi(versionText, versionParts);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "InitServer", versionText[0]);
            if (nonce != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "InitServer", "Nonce ID:");
                // The ID is read once for the data and once for the length; a null ID gives length
                // 0, so nothing is dumped.
                byte[] nonceID = nonce.getID();
                byte[] nonceIDForLength = nonce.getID();
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "InitServer", nonceID, 0, nonceIDForLength != null ? nonceIDForLength.length : 0);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "InitServer", "Nonce Value:");
                byte[] nonceValue = nonce.getValue();
                byte[] nonceValueForLength = nonce.getValue();
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "InitServer", nonceValue, 0, nonceValueForLength != null ? nonceValueForLength.length : 0);
            }
        }
        FFileName = fileName;
        FMajorProtocolVersion = majorVersion;
        FMinorProtocolVersion = minorVersion;
        FNonce = nonce;
    }

    /**
     * Logs the port, checks initialization, then starts the transport if it is not already
     * listening.
     */
    public final void start(int listenPort) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "Start", "Start server");
            String[] portText = new String[1];
            system.fpc_initialize_array_unicodestring(portText, 0);
            portText[0] = "";
            system.fpc_unicodestr_concat(portText, "ListenPort: ", SBStrUtils.intToStr(listenPort));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "Start", portText[0]);
        }
        // Both null and "" count as zero length here, so either one throws EElKMIPError before the
        // transport is touched.
        if ((FFileName != null ? FFileName.length() : 0) == 0) {
            throw new EElKMIPError("Server must be initialized");
        }
        // A second start while the transport is active does nothing, even if the port differs.
        // Stop first to listen on another port.
        if (!FTransport.getActive()) {
            FTransport.start(listenPort);
        }
    }

    /**
     * Forwards to the transport whether or not it is active; the stored file name, version and
     * nonce are kept for a later start.
     */
    public final void stop() {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "Stop", "Stop server");
        }
        FTransport.stop();
    }

    public final boolean getActive() {
        return FTransport.getActive();
    }

    /**
     * From here to setRenegotiationAttackPreventionMode, every accessor except the CA certificate
     * pair forwards straight to the transport. Values set before or after start therefore live
     * only in the transport.
     */
    public final boolean getAuthBasic() {
        return FTransport.getAuthBasic();
    }

    public final void setAuthBasic(boolean value) {
        FTransport.setAuthBasic(value);
    }

    public final boolean getAuthDigest() {
        return FTransport.getAuthDigest();
    }

    public final void setAuthDigest(boolean value) {
        FTransport.setAuthDigest(value);
    }

    public final void configureTLS(TSBSSLPredefinedConfiguration configuration) {
        FTransport.configureTLS(configuration);
    }

    public final boolean getUseChunkedTransfer() {
        return FTransport.getUseChunkedTransfer();
    }

    public final void setUseChunkedTransfer(boolean value) {
        FTransport.setUseChunkedTransfer(value);
    }

    public final boolean getUseCompression() {
        return FTransport.getUseCompression();
    }

    public final void setUseCompression(boolean value) {
        FTransport.setUseCompression(value);
    }

    /**
     * Frees the owned copy and, for a non-null value, keeps a fresh clone, so the caller keeps
     * ownership of the argument. The identity check makes passing the current certificate back a
     * no-op. Without it, the certificate would be freed before it could be cloned. Passing null
     * clears the certificate.
     */
    public final void setCACertificate(TElX509CertificateEx value) {
        if (FCACertificate != value) {
            Object[] variables = new Object[1];
            variables[0] = FCACertificate;
            SBUtils.freeAndNil(variables);
            FCACertificate = (TElX509CertificateEx)variables[0];
            if (value != null) {
                FCACertificate = new TElX509CertificateEx(null);
                value.clone(FCACertificate, true);
            }
        }
    }

    public final int getIncomingSpeedLimit() {
        return FTransport.getIncomingSpeedLimit();
    }

    public final void setIncomingSpeedLimit(int value) {
        FTransport.setIncomingSpeedLimit(value);
    }

    public final int getOutgoingSpeedLimit() {
        return FTransport.getOutgoingSpeedLimit();
    }

    public final void setOutgoingSpeedLimit(int value) {
        FTransport.setOutgoingSpeedLimit(value);
    }

    public final boolean getUseIPv6() {
        return FTransport.getUseIPv6();
    }

    public final void setUseIPv6(boolean value) {
        FTransport.setUseIPv6(value);
    }

    public final boolean getDualStack() {
        return FTransport.getDualStack();
    }

    public final void setDualStack(boolean value) {
        FTransport.setDualStack(value);
    }

    public final int getTimeout() {
        return FTransport.getTimeout();
    }

    public final void setTimeout(int value) {
        FTransport.setTimeout(value);
    }

    public final String getHost() {
        return FTransport.getHost();
    }

    public final void setHost(String value) {
        FTransport.setHost(value);
    }

    public final boolean getSSLMode() {
        return FTransport.getSSLMode();
    }

    public final void setSSLMode(boolean value) {
        FTransport.setSSLMode(value);
    }

    public final boolean getSSLClientAuthentication() {
        return FTransport.getSSLClientAuthentication();
    }

    public final void setSSLClientAuthentication(boolean value) {
        FTransport.setSSLClientAuthentication(value);
    }

    /**
     * The starting value is overwritten at once by the transport's value, so only the transport
     * setting is returned.
     */
    public final TSBAuthenticationLevel getSSLAuthenticationLevel() {
        TSBAuthenticationLevel result = TSBAuthenticationLevel.alRequestCert;
        result = FTransport.getSSLAuthenticationLevel();
        return result;
    }

    public final void setSSLAuthenticationLevel(TSBAuthenticationLevel value) {
        FTransport.setSSLAuthenticationLevel(value);
    }

    public final boolean getSSLForceCertificateChain() {
        return FTransport.getSSLForceCertificateChain();
    }

    public final void setSSLForceCertificateChain(boolean value) {
        FTransport.setSSLForceCertificateChain(value);
    }

    public final TElSessionPool getSSLSessionPool() {
        return FTransport.getSSLSessionPool();
    }

    public final void setSSLSessionPool(TElSessionPool value) {
        FTransport.setSSLSessionPool(value);
    }

    public final TElCustomCertStorage getCertStorage() {
        return FTransport.getCertStorage();
    }

    public final void setCertStorage(TElCustomCertStorage value) {
        FTransport.setCertStorage(value);
    }

    public final TElCustomCertStorage getClientCertStorage() {
        return FTransport.getClientCertStorage();
    }

    public final void setClientCertStorage(TElCustomCertStorage value) {
        FTransport.setClientCertStorage(value);
    }

    public final short getSSLVersions() {
        return FTransport.getSSLVersions();
    }

    public final void setSSLVersions(short value) {
        FTransport.setSSLVersions(value);
    }

    public final TElServerSSLExtensions getSSLExtensions() {
        return FTransport.getSSLExtensions();
    }

    public final boolean getSSLCipherSuite(short index) {
        return FTransport.getSSLCipherSuite(index);
    }

    public final void setSSLCipherSuite(short index, boolean value) {
        FTransport.setSSLCipherSuite(index, value);
    }

    public final int getSSLCipherSuitePriority(short index) {
        return FTransport.getSSLCipherSuitePriority(index);
    }

    public final void setSSLCipherSuitePriority(short index, int value) {
        FTransport.setSSLCipherSuitePriority(index, value);
    }

    public final boolean getSSLCompressionAlgorithm(short index) {
        return FTransport.getSSLCompressionAlgorithm(index);
    }

    public final void setSSLCompressionAlgorithm(short index, boolean value) {
        FTransport.setSSLCompressionAlgorithm(index, value);
    }

    public final boolean getECCurves(int index) {
        return FTransport.getECCurves(index);
    }

    public final void setECCurves(int index, boolean value) {
        FTransport.setECCurves(index, value);
    }

    public final short getSSLOptions() {
        return FTransport.getSSLOptions();
    }

    public final void setSSLOptions(short value) {
        FTransport.setSSLOptions(value);
    }

    /**
     * As above, the transport's mode always replaces the initial value.
     */
    public final TSBRenegotiationAttackPreventionMode getRenegotiationAttackPreventionMode() {
        TSBRenegotiationAttackPreventionMode result = TSBRenegotiationAttackPreventionMode.rapmCompatible;
        result = FTransport.getRenegotiationAttackPreventionMode();
        return result;
    }

    public final void setRenegotiationAttackPreventionMode(TSBRenegotiationAttackPreventionMode value) {
        FTransport.setRenegotiationAttackPreventionMode(value);
    }

    /**
     * Bound to each built-in server in doRequestReceived. The handler gets the shared TSBBoolean
     * holder and may change it. The log is written after the handler runs, so it shows the final
     * decision; with no handler, the value passed in by the built-in server is kept.
     */
    protected final void doAuthenticationValidate(org.freepascal.rtl.TObject sender, long sessionID, TElKMIPCredentialList credentials, TSBBoolean result) {
        // getOnAuthenticationValidate builds a new copy on each call, so the check and the invoke
        // use two separate copies of the same stored handler.
        if (getOnAuthenticationValidate().method.code != null) {
            getOnAuthenticationValidate().invoke(sender, sessionID, credentials, result);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] validateText = new String[1];
            system.fpc_initialize_array_unicodestring(validateText, 0);
            validateText[0] = "";
            system.fpc_unicodestr_concat(validateText, "Validate: ", SBUtils.sbBoolToStr(TSBBoolean.assign(result)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoAuthenticationValidate", validateText[0]);
        }
    }

    /**
     * Passes the built-in server's status and credentials on unchanged. The handler's answer goes
     * back through the result holder; no handler leaves it unchanged.
     */
    protected final void doRequest(org.freepascal.rtl.TObject sender, long sessionID, int status, TElKMIPCredentialList credentials, TSBBoolean result) {
        if (getOnRequest().method.code != null) {
            getOnRequest().invoke(sender, sessionID, status, credentials, result);
        }
    }

    /**
     * Gives the handler the object UID, credential index and protocol version. It can change the
     * result holder to affect the built-in server's destroy handling.
     */
    protected final void doDestroyAction(org.freepascal.rtl.TObject sender, long sessionID, String uid, int credentialIndex, int protocolVersion, TSBBoolean result) {
        if (getOnDestroyAction().method.code != null) {
            getOnDestroyAction().invoke(sender, sessionID, uid, credentialIndex, protocolVersion, result);
        }
    }

    /**
     * Called both by the transport's error event and by the decode-failure path in
     * doRequestReceived. With no handler set, the error text is dropped.
     */
    protected final void doError(String errorString) {
        if (FOnError.method.code != null) {
            FOnError.invoke(errorString);
        }
    }

    // Decodes an incoming request, processes it with a per-request built-in server and submits the encoded response
    protected final void doRequestReceived(long sessionID, TElStream requestStream, TKMIPResponseData processingResult) {
        TElKMIPNode requestNode = null;
        TElKMIPRequestMessage request = null;
        TElKMIPBuiltInServer server = null;
        TElKMIPResponseMessage response = null;
        // The raw request is dumped only when a stream was actually supplied.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && requestStream != null) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoRequestReceived", "Received request:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoRequestReceived", requestStream);
        }
        // Created before the outer try so that the outermost finally always frees it, even when
        // decoding fails.
        request = new TElKMIPRequestMessage();
        try {
            requestNode = new TElKMIPNode();
            try {
                // A decode or load exception is caught here rather than sent to the transport. The
                // error is logged with the partly built node and reported through doError. The
                // request is marked with load result 5, and processing continues, so the built-in
                // server still produces a response for the malformed request.
                currentEncoder().decode(requestStream, requestNode);
                request.loadFromNode(requestNode, true);
            } catch (java.lang.Exception e) {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, this.getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoRequestReceived", e.getMessage());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, this.getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoRequestReceived", "Node with an error:");
                    SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlError, this.getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoRequestReceived", requestNode);
                }
                doError(e.getMessage());
                request.setLoadResult(5);
            } finally {
                // The request node is freed as soon as loading ends. The same variable is reused
                // further down for the response node.
                Object[] variables = new Object[1];
                variables[0] = requestNode;
                SBUtils.freeAndNil(variables);
                requestNode = (TElKMIPNode)variables[0];
            }
            // A new built-in server is made for every request and set up from this object's stored
            // settings and the session ID. No server state carries over from one request to the
            // next through this class.
            server = new TElKMIPBuiltInServer();
            try {
                server.initServer(sessionID, FFileName, FMajorProtocolVersion, FMinorProtocolVersion, FNonce);
                // The server is given the current owned CA certificate, which may be null.
                server.setCACertificate(FCACertificate);
                // The built-in server's events are bound by name to this object's do* methods,
                // which pass them on to the user handlers. Method names and parameter lists here
                // must match those methods exactly.
                server.setOnAuthenticationValidate(new TSBKMIPBuiltInAuthenticationValidateEvent(this, "doAuthenticationValidate", new Class [] {org.freepascal.rtl.TObject.class, long.class, TElKMIPCredentialList.class, TSBBoolean.class}));
                server.setOnRequest(new TSBKMIPBuiltInRequestEvent(this, "doRequest", new Class [] {org.freepascal.rtl.TObject.class, long.class, int.class, TElKMIPCredentialList.class, TSBBoolean.class}));
                server.setOnDestroyAction(new TSBKMIPBuiltInDestroyActionEvent(this, "doDestroyAction", new Class [] {org.freepascal.rtl.TObject.class, long.class, String.class, int.class, int.class, TSBBoolean.class}));
                server.setOnBeforeGenerateKey(new TSBKMIPBuiltInBeforeGenerateKeyEvent(this, "doBeforeGenerateKey", new Class [] {org.freepascal.rtl.TObject.class, long.class, TSBInteger.class, TSBInteger.class, TSBInteger.class}));
                server.setOnBeforeGenerateCertificate(new TSBKMIPBuiltInBeforeGenerateCertificateEvent(this, "doBeforeGenerateCertificate", new Class [] {org.freepascal.rtl.TObject.class, long.class, TElX509CertificateEx.class, TElCertificateRequest.class}));
                server.setOnAfterGenerateKey(new TSBKMIPBuiltInAfterGenerateKeyEvent(this, "doAfterGenerateKey", new Class [] {org.freepascal.rtl.TObject.class, long.class, String.class, TElPublicKeyMaterial.class}));
                server.setOnAfterGenerateCertificate(new TSBKMIPBuiltInAfterGenerateCertificateEvent(this, "doAfterGenerateCertificate", new Class [] {org.freepascal.rtl.TObject.class, long.class, String.class, TElX509Certificate.class}));
                // If process throws, response stays null; the nested finally blocks below are
                // skipped, and only the server and the request are freed.
                response = server.process(request);
                try {
                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoRequestReceived", "Process request");
                    }
                    // The response is saved into a new node, encoded into a memory stream, and
                    // submitted with the current encoder's content type.
                    requestNode = new TElKMIPNode();
                    TElMemoryStream responseStream = new TElMemoryStream();
                    try {
                        response.saveToNode(requestNode);
                        currentEncoder().encode(requestNode, responseStream);
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoRequestReceived", "Response:");
                            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoRequestReceived", responseStream);
                        }
                        // The encoder is fetched again here, so the content type matches the
                        // encoder that produced the stream, unless it was changed in between.
                        processingResult.submit(currentEncoder().getContentType(), responseStream);
                    } finally {
                        // The node and the stream are freed after submit returns, and also if
                        // encoding or submit throws.
                        Object[] variables = new Object[1];
                        variables[0] = requestNode;
                        SBUtils.freeAndNil(variables);
                        requestNode = (TElKMIPNode)variables[0];
                        variables[0] = responseStream;
                        SBUtils.freeAndNil(variables);
                        responseStream = (TElMemoryStream)variables[0];
                    }
                } finally {
                    // Cleanup runs in reverse order of creation: response, then server, then
                    // request in the outer finally.
                    Object[] variables = new Object[1];
                    variables[0] = response;
                    SBUtils.freeAndNil(variables);
                    response = (TElKMIPResponseMessage)variables[0];
                }
            } finally {
                Object[] variables = new Object[1];
                variables[0] = server;
                SBUtils.freeAndNil(variables);
                server = (TElKMIPBuiltInServer)variables[0];
            }
        } finally {
            Object[] variables = new Object[1];
            variables[0] = request;
            SBUtils.freeAndNil(variables);
            request = (TElKMIPRequestMessage)variables[0];
        }
    }

    /**
     * Reads the stored field directly rather than a getter copy. The TSBInteger holders let the
     * handler change the key type, size and exponent or curve before the built-in server generates
     * the key.
     */
    protected final void doBeforeGenerateKey(org.freepascal.rtl.TObject sender, long sessionID, TSBInteger keyType, TSBInteger keySize, TSBInteger publicExpOrCurve) {
        if (FOnBeforeGenerateKey.method.code != null) {
            FOnBeforeGenerateKey.invoke(sender, sessionID, keyType, keySize, publicExpOrCurve);
        }
    }

    /**
     * The handler gets the certificate and request objects before generation and may adjust them;
     * with no handler they pass on unchanged.
     */
    protected final void doBeforeGenerateCertificate(org.freepascal.rtl.TObject sender, long sessionID, TElX509CertificateEx certificate, TElCertificateRequest request) {
        if (FOnBeforeGenerateCertificate.method.code != null) {
            FOnBeforeGenerateCertificate.invoke(sender, sessionID, certificate, request);
        }
    }

    /**
     * Reports the ID and public key of a key the built-in server has made; nothing is returned to
     * it.
     */
    protected final void doAfterGenerateKey(org.freepascal.rtl.TObject sender, long sessionID, String id, TElPublicKeyMaterial publicKey) {
        if (FOnAfterGenerateKey.method.code != null) {
            FOnAfterGenerateKey.invoke(sender, sessionID, id, publicKey);
        }
    }

    /**
     * Reports the ID and the certificate the built-in server has made, after generation.
     */
    protected final void doAfterGenerateCertificate(org.freepascal.rtl.TObject sender, long sessionID, String id, TElX509Certificate certificate) {
        if (FOnAfterGenerateCertificate.method.code != null) {
            FOnAfterGenerateCertificate.invoke(sender, sessionID, id, certificate);
        }
    }

    /**
     * Passes this server instead of the transport's sender, so handlers see the object they
     * registered on.
     */
    protected final void doListeningStarted(org.freepascal.rtl.TObject sender, String iPAddress, int port) {
        if (FOnListeningStarted.method.code != null) {
            FOnListeningStarted.invoke(this, iPAddress, port);
        }
    }

    /**
     * As with listening start, the sender given to the handler is this server, not the transport.
     */
    protected final void doListeningStopped(org.freepascal.rtl.TObject sender, String iPAddress, int port) {
        if (FOnListeningStopped.method.code != null) {
            FOnListeningStopped.invoke(this, iPAddress, port);
        }
    }

    /**
     * Empty helper that the static initializer calls when the class loads.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
