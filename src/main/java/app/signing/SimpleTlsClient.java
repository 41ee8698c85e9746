/*
 * Wraps a simple SSL client for outgoing TLS connections and forwards its events to a TlsEvents
 * listener when one was supplied. A caller connects with connect, which configures the client
 * through prepareConnection, opens it and refreshes connection info. The caller then exchanges
 * data with the send and receive methods and ends with stopTls or disconnect. Failures are
 * rethrown through StreamUtils with a fixed message per operation, while the error callback
 * records the last error's fatality and origin in connectionState and recoverable.
 */
package app.signing;

import java.io.InputStream;

import org.freepascal.rtl.TObject;

import obnorix.Base.EElSocketError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.SSLClient.TElSimpleSSLClient;
import obnorix.SSLCommon.TElCustomSSLExtensions;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;

public class SimpleTlsClient extends DtlsBase implements TSBErrorEvent.Callback {
    protected TElSimpleSSLClient client;
    /**
     * Null when the connection control is not a TlsEvents; every on-handler then does nothing.
     */
    protected TlsEvents listener;
    /**
     * 1 at construction and after a non-fatal error, 2 after a fatal one, unless changed through
     * setStatus.
     */
    protected int connectionState;
    /**
     * 1 when the last reported error came from the remote side, 0 otherwise, unless changed
     * through setRecoverable.
     */
    protected int recoverable;
    /**
     * Holds the result of the latest receive and is reset to empty at the start of each one.
     */
    protected byte[] receivedData;

    /**
     * A shared helper instance that onExtensions uses to look up the host for the PSK event.
     */
    public static class Defaults extends ConnectionInfoHelper {
        public static final Defaults INSTANCE = new Defaults();

        protected Defaults() {}
    }

    public SimpleTlsClient(Object connectionControl, Object serviceHandle) {
        super(connectionControl, serviceHandle);
        if (connectionControl instanceof TlsEvents) {
            this.listener = (TlsEvents) connectionControl;
        }
        this.client = new TElSimpleSSLClient();
        bindClientEvents(this.client);
        this.client.setOnError(new TSBErrorEvent(this));
        this.connectionState = 1;
        // The providers call back into this object, so the auth options read the client's current
        // byte totals on each request.
        this.authOptions.setSentBytesProvider(new SentBytesProvider(this));
        this.authOptions.setReceivedBytesProvider(new ReceivedBytesProvider(this));
    }

    protected long getSentBytes(Object userData) {
        return this.client.getTotalBytesSent();
    }

    /**
     * A TLS mode of 0 is replaced by 3 before use, and mode 1 leaves the client disabled. The
     * intercept hook runs last, so it sees the fully configured client.
     */
    protected void prepareConnection() {
        syncStorages();
        configureClient(this.client);
        if (this.policy.getTlsMode() == 0) {
            this.policy.setTlsMode(3);
        }
        this.client.setEnabled(this.policy.getTlsMode() != 1);
        fireIntercept(0, "TLSClient.BeforeOpenSession.TLSClient", this.client);
    }

    public void setRecoverable(int value) {
        this.recoverable = value;
    }

    protected void receiveData(int num, boolean receiveUntil) {
        Exception exc;
        TSBInteger copyNum = new TSBInteger();
        // Cleared first, so a skipped or failed read leaves no stale data from the previous call.
        this.receivedData = CoreUtils.emptyBytes();
        byte[] receiveBuf = CoreUtils.resizeBytes(null, num);
        // copyNum carries the requested size in and the received count out. For example, asking
        // for 4096 bytes when 100 arrive stores a 100-byte array.
        copyNum.value = num;
        String errMsg = "Failed to receive data";
        try {
            // A non-blocking read only happens if data is already waiting; otherwise receivedData
            // stays empty.
            if (receiveUntil || this.client.canReceive(0)) {
                this.client.receiveData(receiveBuf, copyNum, receiveUntil);
                this.receivedData = SBStrUtils.sbCopy(receiveBuf, 0, copyNum.value);
            }
            return;
        } catch (EElSocketError ex) {
            exc = ex;
            // of the socket errors only a lost connection is reported
            if (ex.getErrorCode() != 96258) {
                return;
            }
            errMsg = "Connection lost";
        } catch (Exception e) {
            exc = e;
        }
        StreamUtils.throwWithMessage(exc, errMsg);
    }

    public void receiveAvailable(int num) {
        receiveData(num, false);
    }

    public void receiveBlocking(int num) {
        receiveData(num, true);
    }

    /**
     * Sends the stream in chunks of up to 102400 bytes until read returns 0 or less. For example,
     * 250000 bytes go out as 102400, 102400 and 45200.
     */
    public void sendStream(InputStream data) {
        String errMsg;
        try {
            byte[] sendBuf = CoreUtils.resizeBytes(null, 102400);
            int read;
            do {
                read = data.read(sendBuf, 0, sendBuf != null ? sendBuf.length : 0);
                if (read > 0) {
                    this.client.sendData(sendBuf, read);
                }
            } while (read > 0);
        } catch (Exception ex) {
            errMsg = "Failed to send data";
            StreamUtils.throwWithMessage(ex, errMsg);
        }
    }

    @Override
    protected void onTLSShutdown(String host) {
        if (this.listener != null) {
            this.listener.fireTLSShutdown(host);
        }
    }

    public void connect(String address, int port) {
        Exception exc;
        // An empty or null address is rejected before any configuration happens.
        if (CoreUtils.isNullOrEmpty(address)) {
            CoreUtils.throwIntError(1048577, "No address specified");
        }
        prepareConnection();
        String errMsg = "Connection failed";
        try {
            this.client.setAddress(address);
            this.client.setPort(port);
            this.client.open();
            // Runs only after open succeeds, so the tunnel data and connection info describe the
            // new session.
            readTunnelResponse();
        } catch (Exception ex) {
            exc = ex;
            StreamUtils.throwWithMessage(exc, errMsg);
        }
    }

    @Override
    protected void applySetting(String name, String value) {
        super.applySetting(name, value);
    }

    @Override
    protected void onSignRequest(String algorithm, String hash, String certificateText, String digestAlgorithm, String[] holder) {
        if (this.listener != null) {
            this.listener.fireExternalSign(algorithm, hash, certificateText, digestAlgorithm, holder);
        }
    }

    @Override
    protected void onHandshakeDone(String description, String variant, String url, byte[] holder, boolean[] cancelFlag) {
        if (this.listener != null) {
            this.listener.fireTLSEstablished(description, variant, url, holder, cancelFlag);
        }
    }

    @Override
    protected void onCertCheck(String holder, String errMsg, boolean[] cancelFlag) {
        if (this.listener != null) {
            this.listener.fireTLSCertValidate(holder, errMsg, cancelFlag);
        }
    }

    @Override
    protected void onSessionInit(String certificateText, boolean[] flag) {
        if (this.listener != null) {
            this.listener.fireTLSHandshake(certificateText, flag);
        }
    }

    /**
     * Acts only on the server hello. A non-empty PSK identity hint from the server is stored in
     * the auth options before the listener hears of it.
     */
    @Override
    protected void onExtensions(TObject sender, TSBSSLExtensionDisposition extensionDisposition) {
        if (extensionDisposition == TSBSSLExtensionDisposition.tedServerHello) {
            TElCustomSSLExtensions extensions = this.client.getPeerExtensions();
            String pskIdentityHint = (extensions instanceof TElServerSSLExtensions ? (TElServerSSLExtensions) extensions : null).getPSKIdentityHint();
            if (!CoreUtils.isNullOrEmpty(pskIdentityHint)) {
                this.authOptions.setPreSharedIdentityHint(pskIdentityHint);
                if (this.listener != null) {
                    this.listener.fireNotification("TLSExtensions.PreSharedIdentityHint", pskIdentityHint);
                    this.listener.fireTLSPSK(Defaults.INSTANCE.getHost(sender), pskIdentityHint);
                }
            }
        }
    }

    public void stopTls(boolean closeSession) {
        Exception exc;
        String errMsg = "TLS connection error";
        try {
            this.client.stopTLS(closeSession);
        } catch (Exception ex) {
            exc = ex;
            StreamUtils.throwWithMessage(exc, errMsg);
        }
    }

    public void sendBytes(byte[] dataBytes) {
        try {
            this.client.sendData(dataBytes, dataBytes != null ? dataBytes.length : 0);
        } catch (Exception ex) {
            StreamUtils.throwWithMessage(ex, "Failed to send data");
        }
    }

    public byte[] exportKeyingMaterial(String labelStr, byte[] contextBytes, int contextLength) {
        // The label is UTF-8 encoded before the exporter is called.
        return (byte[]) this.client.getClient().generateExporter(SBStrUtils.strToUTF8(labelStr), contextBytes, contextLength);
    }

    protected long getReceivedBytes(Object userData) {
        return this.client.getTotalBytesReceived();
    }

    @Override
    protected String readSetting(String name) {
        return super.readSetting(name);
    }

    protected void readTunnelResponse() {
        // The tunnel headers and body are saved only for proxy type 3, but connection info is
        // loaded in every case.
        if (this.optionStore.getProxyType() == 3) {
            this.optionStore.setResponseHeaders(this.client.getWebTunnelResponseHeaders().getText());
            this.optionStore.setResponseBody(this.client.getWebTunnelResponseBody());
        }
        this.authOptions.loadConnectionInfo(this.client.getConnectionInfo());
    }

    public void setStatus(int value) {
        this.connectionState = value;
    }

    @Override
    protected void onTLSPSK(String host, String identity) {
        if (this.listener != null) {
            this.listener.fireTLSPSK(host, identity);
        }
    }

    @Override
    protected void onNotification(String eventID, String eventParam) {
        if (this.listener != null) {
            this.listener.fireNotification(eventID, eventParam);
        }
    }

    /**
     * Bridges for SentBytesProvider and ReceivedBytesProvider. The context object is passed
     * through, though the totals come from the client alone.
     */
    long sentBytesOf(Object connection) {
        return getSentBytes(connection);
    }

    public boolean isActive() {
        return this.client.getActive();
    }

    long receivedBytesOf(Object connection) {
        return getReceivedBytes(connection);
    }

    public String getReceivedText() {
        return SBUtils.stringOfBytes(this.receivedData);
    }

    public void sendText(String dataStr) {
        try {
            this.client.sendText(dataStr);
        } catch (Exception ex) {
            StreamUtils.throwWithMessage(ex, "Failed to send data");
        }
    }

    public byte[] getReceivedData() {
        return SBBufferUtils.cloneArray(this.receivedData);
    }

    public int getRecoverable() {
        return this.recoverable;
    }

    public int getStatus() {
        return this.connectionState;
    }

    public void disconnect() {
        try {
            try {
                this.client.close(false);
            } catch (Exception ex) {
                StreamUtils.throwWithMessage(ex, "Disconnect failed");
            }
        } finally {
            clearStorages();
        }
    }

    public boolean sendKeepAlive() {
        Exception exc;
        boolean value;
        String errMsg = "Operation failed";
        try {
            value = this.client.sendKeepAlive();
        } catch (Exception ex) {
            exc = ex;
            value = false;
            StreamUtils.throwWithMessage(exc, errMsg);
        }
        return value;
    }

    public void startTls() {
        Exception exc;
        String errMsg = "TLS connection error";
        try {
            this.client.startTLS();
            // Connection info is refreshed after the upgrade, so the auth options reflect the
            // negotiated session.
            this.authOptions.loadConnectionInfo(this.client.getConnectionInfo());
        } catch (Exception ex) {
            exc = ex;
            StreamUtils.throwWithMessage(exc, errMsg);
        }
    }

    @Override
    public final void tsbErrorEventCallback(TObject Sender, int ErrorCode, boolean Fatal, boolean Remote) {
        this.connectionState = Fatal ? 2 : 1;
        this.recoverable = !Remote ? 0 : 1;
        if (this.listener != null) {
            this.listener.fireError(ErrorCode, "");
        }
    }
}
