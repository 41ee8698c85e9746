/*
 * Wraps a DTLS engine around a UDP socket and gives a connect, send, receive and close API that
 * reports events to an optional listener. connect builds the socket and engine in createChannel,
 * then pumps dataAvailable until the handshake is active. The engine calls back into this class:
 * the send callback writes datagrams, the receive callback reads datagrams or drains pendingData,
 * and the data and plain-data callbacks append decrypted or plain bytes to growable buffers.
 * receiveData and receivePlain then take bytes from those buffers into lastRead. close and reset
 * drop the engine and socket so that connect can run again.
 */
package app.signing;

import org.freepascal.rtl.TObject;

import obnorix.Base.EElSocketError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSocket;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.SSLClient.TElDTLSClient;
import obnorix.SSLClient.TSBPlainDataEvent;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;

public class DtlsSocketClient extends DtlsBase
        implements TSBDataEvent.Callback,
                TSBErrorEvent.Callback,
                TSBReceiveEvent.Callback,
                TSBSendEvent.Callback,
                TSBPlainDataEvent.Callback {

    /**
     * Created in createChannel and set back to null by reset; the send and receive callbacks
     * dereference it, so they only work while a channel exists.
     */
    protected TElSocket socket;
    /**
     * Bytes returned by the last receive call, or null when nothing was read; getLastData and
     * getLastString read from it.
     */
    protected byte[] lastRead;
    /**
     * Grown on demand and holding decrypted data; only the first recvBufferLength bytes are valid,
     * and the rest is spare capacity.
     */
    protected byte[] recvBuffer;
    /**
     * Cleared by the receive callback when a socket read returns zero bytes, which ends the loop
     * in receiveData or receivePlain early.
     */
    protected boolean receiving;
    protected int recvBufferLength;
    /**
     * Bytes supplied through processPending that the receive callback hands to the engine before
     * it reads the socket.
     */
    protected byte[] pendingData;
    /**
     * Count of valid bytes at the start of plainRecvBuffer; works like recvBufferLength but for
     * plain data.
     */
    protected int plainRecvLength;
    /**
     * Null when the owner is not a DtlsListener, in which case every fire call in this class is
     * skipped.
     */
    protected DtlsListener listener;
    protected TElDTLSClient dtlsClient;
    protected int datagramSize;
    protected int errorOrigin;
    protected int errorSeverity;
    protected int retransmissionInterval;
    protected boolean splitLongData;
    protected boolean srtpEnabled;
    protected int srtpMasterKeyLen;
    protected int srtpMasterSaltLen;
    protected byte[] plainRecvBuffer;

    /**
     * Sets the defaults that later feed the engine in createChannel: a 1500-byte datagram, a
     * 10-second timeout, SRTP key and salt lengths of 16 and 14, and no retransmission timer.
     */
    public DtlsSocketClient(Object owner, Object target) {
        super(owner, target);
        if (owner instanceof DtlsListener) {
            listener = (DtlsListener) owner;
        }
        // Mode 4 is the one under which createChannel lets the engine accept plain data and under
        // which plain data is buffered.
        policy.setTlsMode(4);
        policy.setSessionResume(true);
        networkOptions.setTimeout(10_000);
        dtlsClient = null;
        datagramSize = 1500;
        errorOrigin = 0;
        errorSeverity = 1;
        retransmissionInterval = 0;
        splitLongData = true;
        srtpEnabled = false;
        srtpMasterKeyLen = 16;
        srtpMasterSaltLen = 14;
        plainRecvBuffer = CoreUtils.emptyBytes();
        // The byte counters call back into this client, which reads the totals from the engine, so
        // they can only be queried while an engine exists.
        authOptions.setSentBytesProvider(new SentBytesCounter(this));
        authOptions.setReceivedBytesProvider(new ReceivedBytesCounter(this));
    }

    @Override
    public final void tsbDataEventCallback(TObject sender, byte[] data) {
        int dataLength = (data != null) ? data.length : 0;
        int capacity = (recvBuffer != null) ? recvBuffer.length : 0;
        if (capacity < recvBufferLength + dataLength) {
            recvBuffer = CoreUtils.resizeBytes(
                    recvBuffer, recvBufferLength + dataLength * 2);
        }
        SBBufferUtils.sbMove(
                data, 0, recvBuffer, recvBufferLength, dataLength);
        recvBufferLength += dataLength;
    }

    @Override
    public final void tsbErrorEventCallback(TObject sender, int errorCode,
            boolean fatal, boolean remote) {
        // Fatal errors set severity 2, which makes close() force-close both the engine and the socket.
        if (fatal) {
            errorSeverity = 2;
        } else {
            errorSeverity = 1;
        }
        int errState;
        // errorOrigin becomes 1 for an error reported by the peer and 0 for a local one.
        if (remote) {
            errState = 1;
        } else {
            errState = 0;
        }
        errorOrigin = errState;
        if (listener != null) {
            listener.fireError(errorCode, "");
        }
    }

    @Override
    public final void tsbPlainDataEventCallback(TObject sender, byte[] data) {
        if (policy.getTlsMode() == 4) {
            int dataLength = (data != null) ? data.length : 0;
            int capacity = (plainRecvBuffer != null) ? plainRecvBuffer.length : 0;
            if (capacity < plainRecvLength + dataLength) {
                plainRecvBuffer = CoreUtils.resizeBytes(
                        plainRecvBuffer, plainRecvLength + dataLength * 2);
            }
            SBBufferUtils.sbMove(
                    data, 0, plainRecvBuffer, plainRecvLength, dataLength);
            plainRecvLength += dataLength;
        }
    }

    @Override
    public final void tsbReceiveEventCallback(TObject sender, byte[] buffer,
            int length, TSBInteger received) {
        try {
            int receivedCount = 0;
            int errCode = 0;
            TSBString addressHolder = new TSBString();
            TSBInteger portHolder = new TSBInteger();

            // Data queued by processPending takes priority over the socket. With 100 pending bytes
            // and length 60, 60 bytes are copied and pendingData shrinks to the remaining 40; the
            // socket is not read.
            int pendingLen = (pendingData != null) ? pendingData.length : 0;
            if (pendingLen > 0) {
                int pendingL = (pendingData != null) ? pendingData.length : 0;
                received.value = SBUtils.min(length, pendingL);
                if (received.value > 0) {
                    SBBufferUtils.sbMove(
                            pendingData, 0, buffer, 0, received.value);
                    pendingData = CoreUtils.sliceBytes(
                            pendingData, received.value, pendingData.length - received.value);
                }
                return;
            }

            try {
                // The holders are reset before each read so that a failed read cannot leave an
                // earlier count in received.
                received.value = 0;
                addressHolder.value = "";
                portHolder.value = 0;
                errCode = socket.receiveFrom(buffer, length, received, addressHolder, portHolder);
                if (errCode != 0) {
                    throw (Throwable) new EElSocketError(errCode, "Failed to receive data");
                }
                receivedCount = received.value;
                // A zero-byte read clears receiving, which makes a waiting receive loop stop
                // instead of polling again.
                receiving = receivedCount != 0;
            } catch (Exception ex) {
                StreamUtils.wrapAndThrow(ex);
            }
        }
        catch (Throwable ex) {
            // Checked exceptions escape through a callback interface that does not declare them.
            throw rethrowUnchecked(ex);
        }
    }

    @Override
    public final void tsbSendEventCallback(TObject sender, byte[] buffer) {
        try {
            int remaining = (buffer != null) ? buffer.length : 0;
            while (remaining > 0) {
                try {
                    // With a positive timeout, a socket that cannot accept data in time ends the
                    // send with a timeout error; a timeout of 0 skips this check.
                    if (networkOptions.getTimeout() > 0 && !socket.canSend(networkOptions.getTimeout())) {
                        throw (Throwable) new EElSocketError(96270, "Connection timeout");
                    }
                    int[] bytesSentHolder = CoreUtils.singletonIntArray(0);
                    int errCode = socket.sendTo(buffer, (buffer != null ? buffer.length : 0) - remaining,
                            remaining, bytesSentHolder, socket.getAddress(), (short) socket.getPort(),
                            networkOptions.getTimeout());
                    if (errCode != 0) {
                        throw (Throwable) new EElSocketError(errCode, "Failed to send data");
                    }
                    remaining -= CoreUtils.unpackInt(bytesSentHolder);
                } catch (Exception ex) {
                    StreamUtils.wrapAndThrow(ex);
                }
            }
        }
        catch (Throwable ex) {
            throw rethrowUnchecked(ex);
        }
    }

    @Override
    protected String readSetting(String setting) {
        if (CoreUtils.equalsIgnoreCaseNullable(setting, "DatagramSize")) {
            return DtlsOptions.INSTANCE.format((long) datagramSize);
        } else if (CoreUtils.equalsIgnoreCaseNullable(setting, "MaxDataSize")) {
            // MaxDataSize depends on the engine and reads as 0 while no channel exists.
            if (dtlsClient == null) {
                return DtlsOptions.INSTANCE.format((long) 0);
            } else {
                return DtlsOptions.INSTANCE.format((long) dtlsClient.getMaxDataSize());
            }
        } else if (CoreUtils.equalsIgnoreCaseNullable(setting, "SplitLongData")) {
            return DtlsOptions.INSTANCE.format(splitLongData);
        } else if (CoreUtils.equalsIgnoreCaseNullable(setting, "RetransmissionInterval")) {
            return DtlsOptions.INSTANCE.format((long) retransmissionInterval);
        } else if (CoreUtils.equalsIgnoreCaseNullable(setting, "SrtpMasterKeyLen")) {
            return DtlsOptions.INSTANCE.format((long) srtpMasterKeyLen);
        } else if (CoreUtils.equalsIgnoreCaseNullable(setting, "SrtpMasterSaltLen")) {
            return DtlsOptions.INSTANCE.format((long) srtpMasterSaltLen);
        } else {
            return super.readSetting(setting);
        }
    }

    @Override
    protected void applySetting(String setting, String value) {
        if (CoreUtils.equalsIgnoreCaseNullable(setting, "DatagramSize")) {
            datagramSize = DtlsOptions.INSTANCE.parseInt(value);
            if (dtlsClient != null) {
                dtlsClient.setDatagramSize(datagramSize);
            }
        } else if (CoreUtils.equalsIgnoreCaseNullable(setting, "SplitLongData")) {
            splitLongData = DtlsOptions.INSTANCE.parseBoolean(value);
            if (dtlsClient != null) {
                dtlsClient.setSplitLongData(splitLongData);
            }
        } else if (CoreUtils.equalsIgnoreCaseNullable(setting, "RetransmissionInterval")) {
            retransmissionInterval = DtlsOptions.INSTANCE.parseInt(value);
            if (dtlsClient != null) {
                // An interval of 0 turns the retransmission timer off; any other value sets the
                // timer and turns it on, the same rule createChannel uses.
                if (retransmissionInterval == 0) {
                    dtlsClient.setUseRetransmissionTimer(false);
                } else {
                    dtlsClient.setTimerValue(retransmissionInterval);
                    dtlsClient.setUseRetransmissionTimer(true);
                }
            }
        } else if (CoreUtils.equalsIgnoreCaseNullable(setting, "SrtpMasterKeyLen")) {
            srtpMasterKeyLen = DtlsOptions.INSTANCE.parseInt(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(setting, "SrtpMasterSaltLen")) {
            srtpMasterSaltLen = DtlsOptions.INSTANCE.parseInt(value);
        } else {
            super.applySetting(setting, value);
        }
    }

    @Override
    protected void onTLSShutdown(String host) {
        if (listener != null) {
            listener.fireTLSShutdown(host);
        }
    }

    @Override
    protected void onSignRequest(String operationId, String hashAlgorithm, String pars,
            String data, String[] signedData) {
        if (listener != null) {
            listener.fireExternalSign(operationId, hashAlgorithm, pars, data, signedData);
        }
    }

    @Override
    protected void onHandshakeDone(String host, String version, String ciphersuite,
            byte[] connectionId, boolean[] abort) {
        if (listener != null) {
            listener.fireTLSEstablished(host, version, ciphersuite, connectionId, abort);
        }
    }

    @Override
    protected void onCertCheck(String serverHost, String serverIP, boolean[] accept) {
        if (listener != null) {
            listener.fireTLSCertValidate(serverHost, serverIP, accept);
        }
    }

    @Override
    protected void onSessionInit(String host, boolean[] abort) {
        if (listener != null) {
            listener.fireTLSHandshake(host, abort);
        }
    }

    @Override
    protected void onNotification(String eventID, String eventParam) {
        if (listener != null) {
            listener.fireNotification(eventID, eventParam);
        }
    }

    @Override
    protected void onTLSPSK(String host, String identity) {
        if (listener != null) {
            listener.fireTLSPSK(host, identity);
        }
    }

    @Override
    protected void onCiphers(TObject sender) {
        if (srtpEnabled) {
            byte[] material = deriveSrtpKeys();
            if (listener != null) {
                listener.fireNotification(
                        "SRTPKeyMaterial",
                        CoreUtils.bytesToHex(material, 0, (material != null ? material.length : 0)));
            }
        }
    }

    @Override
    protected void onExtensions(TObject sender, TSBSSLExtensionDisposition disposition) {
        // Acts only on the server hello; extensions in other dispositions are ignored.
        if (disposition == TSBSSLExtensionDisposition.tedServerHello) {
            String hint = dtlsClient.getPeerExtensions().getPSKIdentityHint();
            // A non-empty PSK identity hint from the server is stored in the auth options and
            // reported both as a notification and as a PSK event.
            if (!CoreUtils.isNullOrEmpty(hint)) {
                authOptions.setPreSharedIdentityHint(hint);
                if (listener != null) {
                    listener.fireNotification("TLSExtensions.PreSharedIdentityHint", hint);
                    listener.fireTLSPSK(dtlsClient.getRemoteHost(), hint);
                }
            }
            // SRTP counts as negotiated only when both this side and the peer have it enabled and
            // the peer lists at least one protection profile; in every other case srtpEnabled is
            // cleared.
            if (dtlsClient.getExtensions().getUseSRTP().getEnabled()
                    && dtlsClient.getPeerExtensions().getUseSRTP().getEnabled()) {
                int[] profiles = dtlsClient.getPeerExtensions().getUseSRTP().getSrtpProtectionProfiles();
                int profileCount = (profiles != null) ? profiles.length : 0;
                if (profileCount > 0) {
                    srtpEnabled = true;
                    // Only the peer's first listed profile is reported.
                    String protectionProfile = SBSSLCommon.getSRTPProfileNameByID(
                            dtlsClient.getPeerExtensions().getUseSRTP().getSrtpProtectionProfiles()[0]);
                    String profileWithMKI = protectionProfile;
                    byte[] mki = dtlsClient.getPeerExtensions().getUseSRTP().getSrtpMKI();
                    int mkiLength = (mki != null) ? mki.length : 0;
                    if (mkiLength > 0) {
                        // Reported as "<profile>:<MKI>"
                        String prefix = ":";
                        // When the profile has no name, the text becomes just a colon followed by
                        // the MKI.
                        if (protectionProfile != null) {
                            prefix = protectionProfile.concat(":");
                        }
                        String mkiText = SBBufferUtils.binaryToString(
                                dtlsClient.getPeerExtensions().getUseSRTP().getSrtpMKI(), 0,
                                (dtlsClient.getPeerExtensions().getUseSRTP().getSrtpMKI() != null
                                ? dtlsClient.getPeerExtensions().getUseSRTP().getSrtpMKI().length : 0));
                        profileWithMKI = (mkiText == null) ? prefix : prefix.concat(mkiText);
                    }
                    if (listener != null) {
                        listener.fireNotification("TLSExtensions.SRTP", profileWithMKI);
                    }
                } else {
                    srtpEnabled = false;
                }
            } else {
                srtpEnabled = false;
            }
        }
    }

    public void setErrorOrigin(int value) {
        errorOrigin = value;
    }

    public int getErrorOrigin() {
        return errorOrigin;
    }

    public void setErrorSeverity(int mode) {
        errorSeverity = mode;
    }

    public int getErrorSeverity() {
        return errorSeverity;
    }

    /**
     * Returns a copy, so changing the result does not change lastRead.
     */
    public byte[] getLastData() {
        return SBBufferUtils.cloneArray(lastRead);
    }

    public String getLastString() {
        return SBUtils.stringOfBytes(lastRead);
    }

    public boolean isActive() {
        return (dtlsClient != null) ? dtlsClient.getActive() : false;
    }

    /**
     * Clears the receive state, then builds a socket of type 1 for the given address and an engine
     * configured from the stored settings. The callbacks are attached before the engine is bound
     * to the socket, and storages are resynced last. The automatic timer adjustment is always off.
     */
    void createChannel(String address, int port) throws ClassNotFoundException {
        recvBuffer = null;
        receiving = false;
        recvBufferLength = 0;
        plainRecvLength = 0;
        srtpEnabled = false;

        socket = new TElSocket();
        socket.setSocketType(1);
        socket.setAddress(address);
        socket.setPort(port);

        dtlsClient = new TElDTLSClient();
        dtlsClient.setAutoAdjustTimerValue(false);
        dtlsClient.setDatagramSize(datagramSize);
        dtlsClient.setSplitLongData(splitLongData);
        // The engine accepts plain data only in TLS mode 4, which matches the condition in
        // tsbPlainDataEventCallback.
        dtlsClient.setAllowPlainData(policy.getTlsMode() == 4);
        if (retransmissionInterval == 0) {
            dtlsClient.setUseRetransmissionTimer(false);
        } else {
            dtlsClient.setTimerValue(retransmissionInterval);
            dtlsClient.setUseRetransmissionTimer(true);
        }

        bindSslClient(dtlsClient);
        dtlsClient.setOnData(new TSBDataEvent(this));
        dtlsClient.setOnPlainData(new TSBPlainDataEvent(this));
        dtlsClient.setOnError(new TSBErrorEvent(this));
        dtlsClient.setOnReceive(new TSBReceiveEvent(this));
        dtlsClient.setOnSend(new TSBSendEvent(this));

        bindSslSocket(dtlsClient, socket);
        resyncStorages();
    }

    /**
     * Drops all per-connection state, including the certificate chain, the auth options and the
     * storages, and nulls the engine and socket. connect refuses to run while the engine is
     * non-null, so a new connect can only follow a reset. The plain buffer is reset to an empty
     * array rather than null.
     */
    protected void reset() {
        lastRead = null;
        recvBuffer = null;
        plainRecvBuffer = CoreUtils.emptyBytes();
        receiving = false;
        recvBufferLength = 0;
        plainRecvLength = 0;
        srtpEnabled = false;
        chainCerts.clear();
        authOptions.reset();
        clearStorages();
        CoreUtils.ignore(dtlsClient);
        CoreUtils.ignore(socket);
        dtlsClient = null;
        socket = null;
    }

    /**
     * Fails when the address is null or empty, or when a channel already exists. Otherwise it
     * opens the channel and blocks until the handshake completes.
     */
    public void connect(String address, int port) {
        try {
            if (CoreUtils.isNullOrEmpty(address)) {
                CoreUtils.throwIntError(1048577, "No address specified");
            }
            if (dtlsClient != null) {
                CoreUtils.throwIntError(1048579, "The component is already connected");
            }
            createChannel(address, port);
            // The engine is enabled only for TLS modes 0, 3 and 4; in other modes disconnect and
            // close skip the engine close.
            dtlsClient.setEnabled((policy.getTlsMode() == 0 || policy.getTlsMode() == 3 || policy.getTlsMode() == 4));

            fireIntercept(0, "DTLSClient.BeforeConnect.Socket", socket);
            fireIntercept(0, "DTLSClient.BeforeConnect.Client", dtlsClient);

            try {
                socket.bind(true);
                // A configured timeout of 0 is passed to canReceive as -1.
                int timeout = (networkOptions.getTimeout() == 0) ? -1 : networkOptions.getTimeout();
                // An abbreviated handshake is attempted only when session resume is allowed and
                // the engine reports it can resume; otherwise a full handshake is opened.
                if (!policy.isSessionResume() || !dtlsClient.getCanResume()) {
                    dtlsClient.open();
                } else {
                    dtlsClient.resume();
                }
                // Each loop pass waits for a datagram and lets the engine process it, which calls
                // back into the receive and send handlers. Any wait that times out aborts the
                // connect.
                while (!dtlsClient.getActive()) {
                    if (!socket.canReceive(timeout)) {
                        throw (Throwable) new EElSocketError(96270, "Connection timeout");
                    }
                    dtlsClient.dataAvailable();
                }
                notifyConnectionInfo();
                fireIntercept(0, "DTLSClient.AfterConnect.Socket", socket);
                fireIntercept(0, "DTLSClient.AfterConnect.Client", dtlsClient);
            } catch (Exception ex) {
                // Any failure force-closes the engine and socket and resets, so the next connect
                // starts clean, then reports the error as a connection failure.
                dtlsClient.close(true);
                socket.close(true);
                reset();
                StreamUtils.throwWithMessage(ex, "Connection failed");
            }
        }
        catch (Throwable ex) {
            throw rethrowUnchecked(ex);
        }
    }

    /**
     * Closes the DTLS session (force is passed through) but keeps the socket, then leaves the
     * engine disabled so reopen can start a new handshake. Errors from the close itself are
     * suppressed.
     */
    public void disconnect(boolean force) {
        try {
            if (dtlsClient.getEnabled()) {
                try {
                    dtlsClient.close(force);
                } catch (Throwable ignored) {
                    // suppressed
                }
            }
            dtlsClient.setEnabled(false);
        } catch (Exception ex) {
            StreamUtils.throwWithMessage(ex, "TLS connection error");
        }
    }

    /**
     * Runs a full new handshake on the existing socket, but only when the engine is disabled, as
     * disconnect leaves it; otherwise it does nothing. Waiting uses the same timeout rule as
     * connect, and the connection info is refreshed afterwards.
     */
    public void reopen() {
        try {
            if (!dtlsClient.getEnabled()) {
                try {
                    dtlsClient.close(true);
                    dtlsClient.setEnabled(true);
                    dtlsClient.open();
                    int timeout = (networkOptions.getTimeout() == 0) ? -1 : networkOptions.getTimeout();
                    while (!dtlsClient.getActive()) {
                        if (!socket.canReceive(timeout)) {
                            throw (Throwable) new EElSocketError(96270, "Connection timeout");
                        }
                        dtlsClient.dataAvailable();
                    }
                    authOptions.setConnectionInfo(dtlsClient.getConnectionInfo());
                } catch (Exception ex) {
                    StreamUtils.throwWithMessage(ex, "TLS connection error");
                }
            }
        }
        catch (Throwable ex) {
            throw rethrowUnchecked(ex);
        }
    }

    /**
     * Does nothing when there is no channel. It closes the engine before the socket, forcing both
     * when the last error was fatal.
     */
    public void close() {
        try {
            if (dtlsClient == null) {
                return;
            }
            Throwable deferred = null;
            try {
                try {
                    dtlsClient.close(errorSeverity == 2);
                    socket.close(errorSeverity == 2);
                } catch (Exception ex) {
                    StreamUtils.wrapAndThrow(ex);
                }
            }
            catch (Throwable ex) {
                // A close failure is held until reset has run, so the state is cleared even when
                // closing throws, and is then rethrown.
                deferred = ex;
            }
            reset();
            if (deferred != null) {
                throw rethrowUnchecked(deferred);
            }
        }
        catch (Throwable ex) {
            throw rethrowUnchecked(ex);
        }
    }

    void notifyConnectionInfo() {
        authOptions.setConnectionInfo(dtlsClient.getConnectionInfo());
    }

    /**
     * Requires an active channel; the result is whatever the engine's keep-alive send reports.
     */
    public boolean keepAlive() {
        if (dtlsClient == null || !dtlsClient.getActive()) {
            CoreUtils.throwIntError(1048579, "The client is not connected");
        }
        boolean result = false;
        try {
            result = dtlsClient.sendKeepAlive();
        }
        catch (Exception ex) {
            StreamUtils.throwWithMessage(ex, "Operation failed");
        }
        return result;
    }

    public void send(byte[] data) {
        if (dtlsClient == null || !dtlsClient.getActive()) {
            CoreUtils.throwIntError(1048579, "The client is not connected");
        }
        try {
            dtlsClient.sendData(data, 0, (data != null ? data.length : 0));
        } catch (Exception ex) {
            StreamUtils.throwWithMessage(ex, "Failed to send data");
        }
    }

    public void sendString(String data) {
        if (dtlsClient == null || !dtlsClient.getActive()) {
            CoreUtils.throwIntError(1048579, "The client is not connected");
        }
        try {
            byte[] bytes = SBStrUtils.strToUTF8(data);
            // The string is sent as UTF-8 bytes through the encrypted channel.
            dtlsClient.sendData((bytes != null ? bytes : null), 0, (bytes != null ? bytes.length : 0));
        } catch (Exception ex) {
            StreamUtils.throwWithMessage(ex, "Failed to send data");
        }
    }

    public void sendPlain(byte[] data) {
        if (dtlsClient == null || !dtlsClient.getActive()) {
            CoreUtils.throwIntError(1048579, "The client is not connected");
        }
        try {
            // Sends the bytes outside the DTLS protection; whether the engine accepts them depends
            // on the plain-data setting made in createChannel.
            dtlsClient.sendPlainData(data, 0, (data != null ? data.length : 0));
        } catch (Exception ex) {
            StreamUtils.throwWithMessage(ex, "Failed to send data");
        }
    }

    /**
     * Makes the engine process bytes already received elsewhere. Each dataAvailable call makes the
     * receive callback take bytes from pendingData instead of the socket.
     */
    public void processPending(byte[] data) {
        pendingData = CoreUtils.copyOfBytes(data);
        // Feed the pending bytes to the client until it stops consuming them
        while ((pendingData != null ? pendingData.length : 0) > 0 && dtlsClient != null) {
            int lastPendingLen = (pendingData != null) ? pendingData.length : 0;
            dtlsClient.dataAvailable();
            int currentLen = (pendingData != null) ? pendingData.length : 0;
            // When a pass consumes nothing, the rest is discarded so the loop cannot spin forever.
            if (currentLen == lastPendingLen) {
                pendingData = CoreUtils.emptyBytes();
            }
        }
    }

    /**
     * Exports SRTP keying material with the standard DTLS-SRTP exporter label and an empty
     * context. The length covers a key and a salt for each direction: with the defaults of 16 and
     * 14, (16 + 14) * 2 = 60 bytes.
     */
    protected byte[] deriveSrtpKeys() {
        byte[] result = null;
        int fullLength = (srtpMasterKeyLen + srtpMasterSaltLen) * 2;
        byte[] label = SBStrUtils.strToUTF8("EXTRACTOR-dtls_srtp");
        result = dtlsClient.generateExporter(label, SBUtils.emptyArray(), fullLength);
        return result;
    }

    /**
     * Returns whatever decrypted data is already buffered or can be read without waiting, up to
     * size bytes.
     */
    public void receive(int size) {
        receiveData(size, false);
    }

    /**
     * Waits, within the timeout, until size bytes are buffered; fewer bytes end in a timeout
     * error.
     */
    public void receiveFully(int size) {
        receiveData(size, true);
    }

    /**
     * Unlike receiveData, this may run after the session is no longer active, as long as plain
     * bytes are still buffered.
     */
    public void receivePlain(int size, boolean full) {
        try {
            if (dtlsClient == null || (!dtlsClient.getActive() && plainRecvLength == 0)) {
                CoreUtils.throwIntError(1048579, "The client is not connected");
            }
            lastRead = null;
            try {
                receiving = true;
                int timeout = full ? ((networkOptions.getTimeout() == 0) ? -1 : networkOptions.getTimeout()) : 0;
                int bytesToCopy = 0;
                while (true) {
                    // The loop stops when enough bytes are buffered, the receive callback cleared
                    // receiving, the engine is gone, or, when full is false, any data is present.
                    // It then moves up to size bytes into lastRead and shifts the remainder to the
                    // front of the buffer.
                    if (size <= plainRecvLength || !receiving || (!full && plainRecvLength > 0) || dtlsClient == null) {
                        if (plainRecvLength == 0) {
                            return;
                        } else {
                            bytesToCopy = SBUtils.min(size, plainRecvLength);
                            lastRead = CoreUtils.sliceBytes(plainRecvBuffer, 0, bytesToCopy);
                            if (bytesToCopy == plainRecvLength) {
                                plainRecvLength = 0;
                                return;
                            } else {
                                CoreUtils.moveBytes(
                                        plainRecvBuffer, bytesToCopy, plainRecvBuffer, 0, plainRecvLength - size);
                                plainRecvLength -= size;
                                return;
                            }
                        }
                    }
                    // In a full read, a timed-out wait while bytes are still missing raises a
                    // timeout error; otherwise the loop ends with nothing returned.
                    if (!socket.canReceive(timeout)) {
                        if (full && plainRecvLength < size) {
                            throw (Throwable) new EElSocketError(96270, "Connection timeout");
                        }
                        break;
                    }
                    dtlsClient.dataAvailable();
                }
                receiving = full;
            } catch (Exception ex) {
                StreamUtils.throwWithMessage(ex, "Failed to receive data");
            }
        }
        catch (Throwable ex) {
            throw rethrowUnchecked(ex);
        }
    }

    /**
     * Fills lastRead from the decrypted buffer. When full is true, it waits up to the configured
     * timeout for size bytes; when full is false, it polls with timeout 0 and returns as soon as
     * any data is present.
     */
    protected void receiveData(int size, boolean full) {
        try {
            if (dtlsClient == null || !dtlsClient.getActive()) {
                CoreUtils.throwIntError(1048579, "The client is not connected");
            }
            lastRead = null;
            try {
                receiving = true;
                int timeout;
                if (full) {
                    timeout = (networkOptions.getTimeout() == 0) ? -1 : networkOptions.getTimeout();
                } else {
                    timeout = 0;
                }
                int bytesToCopy = 0;
                while (true) {
                    // For example, with size 5 and 12 buffered bytes, 5 are copied into lastRead,
                    // the other 7 move to the front, and the length becomes 7. If nothing is
                    // buffered when the loop exits, lastRead stays null.
                    if (size <= recvBufferLength || !receiving || dtlsClient == null || (!full && recvBufferLength > 0)) {
                        if (recvBufferLength == 0) {
                            return;
                        } else {
                            bytesToCopy = SBUtils.min(size, recvBufferLength);
                            lastRead = SBStrUtils.sbCopy(recvBuffer, 0, bytesToCopy);
                            if (bytesToCopy == recvBufferLength) {
                                recvBufferLength = 0;
                                return;
                            } else {
                                SBBufferUtils.sbMove(recvBuffer, bytesToCopy, recvBuffer, 0, recvBufferLength - size);
                                recvBufferLength -= size;
                                return;
                            }
                        }
                    }
                    // A timed-out wait ends a partial read quietly but fails a full read that is
                    // still short of size bytes.
                    if (!socket.canReceive(timeout)) {
                        if (full && recvBufferLength < size) {
                            throw (Throwable) new EElSocketError(96270, "Connection timeout");
                        }
                        break;
                    }
                    dtlsClient.dataAvailable();
                }
                // Reached only after a wait that timed out without an error.
                receiving = full;
            } catch (Exception ex) {
                StreamUtils.throwWithMessage(ex, "Failed to receive data");
            }
        }
        catch (Throwable ex) {
            throw rethrowUnchecked(ex);
        }
    }

    /**
     * Exports keying material from the current session for any label and context; this needs an
     * existing engine.
     */
    public byte[] exportKeyMaterial(String label, byte[] context, int length) {
        return dtlsClient.generateExporter(SBStrUtils.strToUTF8(label), context, length);
    }

    protected long totalSent(Object sender) {
        return dtlsClient.getTotalBytesSent();
    }

    protected long totalReceived(Object sender) {
        return dtlsClient.getTotalBytesReceived();
    }

    long sentCount(Object sender) {
        return totalSent(sender);
    }

    long receivedCount(Object sender) {
        return totalReceived(sender);
    }

    /**
     * A shared instance used to format setting values for readSetting and to parse them in
     * applySetting.
     */
    public static class DtlsOptions extends ConnectionInfoHelper {

        public static final DtlsOptions INSTANCE = new DtlsOptions();

        protected DtlsOptions() {
        }
    }

    /**
     * Throws any Throwable, checked or not, without a throws declaration, because the unchecked
     * cast to T is erased. The declared return type lets callers write throw rethrowUnchecked(ex)
     * so the compiler sees that control ends there.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable)
            throws T {
        throw (T) throwable;
    }
}
