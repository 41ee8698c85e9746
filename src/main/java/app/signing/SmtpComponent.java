/*
 * Drives an SMTP session through a TElSMTPClient. Setting values are kept in fields and copied
 * into a freshly built client when connect calls createClient, so most changes only take effect on
 * the next connection. connect opens the link, records connection details and server extensions,
 * and then logs in when a username is set. sendMessage, sendFile, sendStream and sendBytes all
 * require that connection and hand a stream to the client. The client's sent and received
 * callbacks share lastCommand, inDataMode and awaitingReply to pair each reply with its command
 * and to report message body bytes separately. disconnect drops the client and clears this shared
 * state, so connect can be called again.
 */
package app.signing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBSASL;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSASLClient;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBReceivedTextDataEvent;
import obnorix.Base.TSBSentTextDataEvent;
import obnorix.Mail.TElSMTPClient;
import obnorix.SSLCommon.TSBSSLMode;

/**
 * The four callback interfaces let createClient register this same instance as the client's error,
 * progress, received-text and sent-text handler.
 */
public class SmtpComponent extends DtlsBase implements
        TSBErrorEvent.Callback,
        TSBProgressEvent.Callback,
        TSBReceivedTextDataEvent.Callback,
        TSBSentTextDataEvent.Callback {

    /**
     * Set only when the owner implements FtpCommandEvents; the separate listener constructor
     * argument goes to the base class and is not stored here. Every event forward checks this for
     * null first.
     */
    protected FtpCommandEvents listener;
    /**
     * Null while disconnected. It is non-null from createClient until disconnect, and
     * checkConnected uses exactly that test.
     */
    protected TElSMTPClient smtpClient;
    /**
     * Read only by createClient, so setDomain on a live connection does not reach the current
     * client.
     */
    protected String domain;
    /**
     * Last command line sent, with one trailing CRLF removed; replies and body data are reported
     * against it.
     */
    protected String lastCommand;
    /**
     * True from a DATA or BDAT command until the reply that ends the body. While true, sent bytes
     * are reported as data rather than as commands.
     */
    protected boolean inDataMode;
    /**
     * Cleared when a command is sent and set by each reply. This lets the received callback tell
     * the intermediate reply after DATA from the final one.
     */
    protected boolean awaitingReply;
    /**
     * The component's own entry, filled by setMessage through copyFrom rather than holding the
     * caller's object.
     */
    protected MailMessageEntry message;
    /**
     * A value beginning with "oauth:" makes connect switch login to XOAUTH2 and send only the part
     * after that prefix.
     */
    protected String password;
    protected SmtpExtensions extensions;
    protected String username;
    /**
     * Comma-separated and upper-cased by validateAuthMethods. Position in the list decides
     * priority in applyAuthMethods.
     */
    protected String authMethods;
    protected int binaryChunkSize;
    protected boolean binaryMode;
    protected boolean forceLogin;
    protected boolean removeBcc;
    protected int sendBufferSize;
    /**
     * Empty means messages and streams are buffered in memory; otherwise they are buffered in
     * files under this directory.
     */
    protected String tempPath;

    /**
     * Field values here are the defaults that createClient later copies into each new client.
     */
    public SmtpComponent(Object owner, Object listener) {
        super(owner, listener);
        // The cast repeats the instanceof test, so listener stays null for any other owner.
        if ((owner instanceof FtpCommandEvents))
            this.listener = (FtpCommandEvents) ((owner instanceof FtpCommandEvents) ? owner : null);
        this.smtpClient = null;
        this.domain = CoreUtils.emptyString();
        this.lastCommand = CoreUtils.emptyString();
        this.inDataMode = false;
        this.awaitingReply = false;
        this.message = null;
        this.password = CoreUtils.emptyString();
        this.extensions = new SmtpExtensions();
        this.username = CoreUtils.emptyString();
        this.authMethods = "LOGIN,PLAIN,DIGEST-MD5,CRAM-MD5,NTLM";
        this.binaryChunkSize = 32768;
        this.binaryMode = false;
        this.forceLogin = true;
        this.removeBcc = true;
        sendBufferSize = 65536;
        this.tempPath = CoreUtils.emptyString();
        // The counters call back into countSent and countReceived, which report 0 while no client
        // exists.
        authOptions.setSentBytesProvider(new SmtpSentBytesCounter(this));
        authOptions.setReceivedBytesProvider(new SmtpReceivedBytesCounter(this));
    }

    /**
     * Called by connect only after open succeeds, so the client has connection details to report.
     */
    protected void updateConnectionInfo() {
        // tunnel type 3 keeps the web tunnel's response
        if (this.optionStore.getProxyType() == 3) {
            // getText flattens the header list into one string before storing it.
            this.optionStore.setResponseHeaders(this.smtpClient.getWebTunnelResponseHeaders().getText());
            this.optionStore.setResponseBody(this.smtpClient.getWebTunnelResponseBody());
        }
        // Runs for every proxy type, not only the tunnel case.
        authOptions.loadConnectionInfo(this.smtpClient.getConnectionInfo());
    }

    /**
     * Builds a new client from the current field values and resets the command-tracking state, so
     * no DATA mode carries over from an earlier session. The TLS choice and auth priorities are
     * set after configureClient, so they win over anything that call sets on the same properties.
     */
    protected void createClient(String host, int port) {
        this.lastCommand = CoreUtils.emptyString();
        this.inDataMode = false;
        this.awaitingReply = false;
        // Base event binding runs before this class installs its own four handlers.
        this.bindClientEvents((this.smtpClient = new TElSMTPClient()));
        this.smtpClient.setOnError(new TSBErrorEvent(this));
        this.smtpClient.setOnProgress(new TSBProgressEvent(this));
        this.smtpClient.setOnReceived(new TSBReceivedTextDataEvent(this));
        this.smtpClient.setOnSent(new TSBSentTextDataEvent(this));
        this.smtpClient.setAddress(host);
        this.smtpClient.setAllowBinaryMode(this.binaryMode);
        this.smtpClient.setBinaryChunkSize(this.binaryChunkSize);
        this.smtpClient.setDomain(this.domain);
        this.smtpClient.setPort(port);
        this.smtpClient.setRemoveBCC(this.removeBcc);
        this.smtpClient.setSendBufferSize(this.sendBufferSize);
        configureClient(this.smtpClient);
        // Mode 1 turns TLS off, 2 forces explicit TLS and 3 forces implicit TLS. Any other value
        // leaves the client's own TLS setting untouched.
        switch( policy.getTlsMode()) {
            case 0: 
                // automatic mode picks TLS from the well-known ports
                switch( port) {
                    // For example, port 587 gets explicit TLS (STARTTLS), 465 gets implicit TLS,
                    // and 25 or any other port gets none.
                    case 587: 
                        this.smtpClient.setUseSSL(true);
                        this.smtpClient.setSSLMode(TSBSSLMode.smExplicit);
                        break;
                    case 465: 
                        this.smtpClient.setUseSSL(true);
                        this.smtpClient.setSSLMode(TSBSSLMode.smImplicit);
                        break;
                    default: 
                        this.smtpClient.setUseSSL(false);
                        break;
                }
                break;
            case 1: 
                this.smtpClient.setUseSSL(false);
                break;
            case 2: 
                this.smtpClient.setUseSSL(true);
                this.smtpClient.setSSLMode(TSBSSLMode.smExplicit);
                break;
            case 3: 
                this.smtpClient.setUseSSL(true);
                this.smtpClient.setSSLMode(TSBSSLMode.smImplicit);
                break;
        }
        // Needs smtpClient to be non-null, which is why it runs only after the client is built.
        this.applyAuthMethods();
        this.syncStorages();
    }

    /**
     * Names match case-insensitively and unknown names go to the base class. The stored values
     * reach the client only at the next createClient. Authentications is validated first and can
     * throw.
     */
    @Override
    protected void applySetting(String property, String value) {
        if (CoreUtils.equalsIgnoreCaseNullable(property, "Authentications"))
            this.authMethods = this.validateAuthMethods(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(property, "BinaryChunkSize"))
            this.binaryChunkSize = Converter.DEFAULT.validateInt(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(property, "BinaryMode"))
            this.binaryMode = Converter.DEFAULT.validateBoolean(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(property, "ForceLogin"))
            this.forceLogin = Converter.DEFAULT.validateBoolean(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(property, "RemoveBCC"))
            this.removeBcc = Converter.DEFAULT.validateBoolean(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(property, "SendBufferSize"))
            sendBufferSize = Converter.DEFAULT.validateInt(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(property, "TempPath"))
            this.tempPath = Converter.DEFAULT.asText(value);
        else
            super.applySetting(property, value);
    }

    /**
     * Mirrors applySetting name for name, returning the stored field formatted as text.
     */
    @Override
    protected String readSetting(String property) {
        if (CoreUtils.equalsIgnoreCaseNullable(property, "Authentications"))
            return this.authMethods;
        if (CoreUtils.equalsIgnoreCaseNullable(property, "BinaryChunkSize"))
            return Converter.DEFAULT.formatInt(this.binaryChunkSize);
        if (CoreUtils.equalsIgnoreCaseNullable(property, "BinaryMode"))
            return Converter.DEFAULT.formatBoolean(this.binaryMode);
        if (CoreUtils.equalsIgnoreCaseNullable(property, "ForceLogin"))
            return Converter.DEFAULT.formatBoolean(this.forceLogin);
        if (CoreUtils.equalsIgnoreCaseNullable(property, "RemoveBCC"))
            return Converter.DEFAULT.formatBoolean(this.removeBcc);
        if (CoreUtils.equalsIgnoreCaseNullable(property, "SendBufferSize"))
            return Converter.DEFAULT.formatInt(sendBufferSize);
        if (CoreUtils.equalsIgnoreCaseNullable(property, "TempPath"))
            return Converter.DEFAULT.asIs(this.tempPath);
        return super.readSetting(property);
    }

    /**
     * Zeroes every priority and clears the SASL list, then gives each entry the priority count
     * minus index. With the default list of 5 entries, LOGIN gets 5 and PLAIN gets 4. DIGEST-MD5
     * gets 3, CRAM-MD5 gets 2 and NTLM gets 1, and the SASL group priority becomes 3.
     */
    protected void applyAuthMethods() {
        if (this.smtpClient == null)
            return;
        this.smtpClient.setAuthPlainPriority(0);
        this.smtpClient.setAuthLoginPriority(0);
        this.smtpClient.setAuthSASLPriority(0);
        this.smtpClient.clearSASLMechanisms();
        String[] methods = SBStrUtils.stringSplit(this.authMethods, ',');
        int methodCount = 0;
        methodCount = (methods != null) ? methods.length : 0;
        int lastIndex = methodCount - 1;
        if (lastIndex >= 0) {
            int i = 0;
            do {
                String method = methods[i];
                // earlier entries in the list get higher priorities
                if (SBStrUtils.stringEquals(method, "PLAIN"))
                    this.smtpClient.setAuthPlainPriority(methodCount - i);
                else if (SBStrUtils.stringEquals(method, "LOGIN"))
                    this.smtpClient.setAuthLoginPriority(methodCount - i);
                else
                {
                    // The group priority for SASL comes from the first non-PLAIN, non-LOGIN entry
                    // only; later SASL entries just rank within the group.
                    if (this.smtpClient.getAuthSASLPriority() == 0)
                        this.smtpClient.setAuthSASLPriority(methodCount - i);
                    this.smtpClient.setSASLMechanism(method, true);
                    this.smtpClient.setSASLMechanismPriorities(method, methodCount - i);
                }
            } while ((i++) != lastIndex);
        }
    }

    /**
     * Trims the text, drops empty entries, checks each remaining name, upper-cases it and rejoins
     * with commas. For example, " plain, ,cram-md5 " becomes "PLAIN,CRAM-MD5". Both an empty input
     * and an input such as ", ," end in the same "No authentication method(s) specified" error.
     */
    protected String validateAuthMethods(String text) {
        String trimmed = SBStrUtils.stringTrim(text);
        if (CoreUtils.isNullOrEmpty(trimmed))
            CoreUtils.throwIntError(1048577, "No authentication method(s) specified");
        String[] methods = SBStrUtils.stringSplit(trimmed, ',', true);
        int methodCount = 0;
        methodCount = (methods != null) ? methods.length : 0;
        String result = CoreUtils.emptyString();
        int lastIndex = methodCount - 1;
        if (lastIndex >= 0) {
            int i = 0;
            do {
                String method = SBStrUtils.stringTrim(methods[i]);
                if (!CoreUtils.isNullOrEmpty(method)) {
                    // anything but PLAIN and LOGIN needs a SASL implementation
                    if (!SBStrUtils.stringEqualsIgnoreCase(method, "PLAIN") && !SBStrUtils.stringEqualsIgnoreCase(method, "LOGIN")) {
                        // The SASL client is created only to prove the mechanism is available; a
                        // null result rejects the whole list.
                        TElSASLClient client = SBSASL.createSASLClient(method);
                        if (client == null)
                            CoreUtils.throwFormattedIntError(1048577, "The following authentication method is not supported: %s", new Object[] { method });
                        // The probe client is released right away because only its existence
                        // mattered.
                        CoreUtils.ignore(client);
                    }
                    if (CoreUtils.isNullOrEmpty(result))
                        result = SBStrUtils.stringToUpper(method);
                    else
                    {
                        // Appends "," and then the upper-cased name to the running result,
                        // guarding each piece against null.
                        String joined = ",";
                        if (result != null)
                            joined = result.concat(",");
                        String upper = SBStrUtils.stringToUpper(method);
                        if (joined == null)
                            joined = upper;
                        else if (upper != null)
                            joined = joined.concat(upper);
                        result = joined;
                    }
                }
            } while ((i++) != lastIndex);
        }
        if (CoreUtils.isNullOrEmpty(result))
            CoreUtils.throwIntError(1048577, "No authentication method(s) specified");
        return result;
    }

    /**
     * Reports 0 before connect and after disconnect, because the client is then null.
     */
    protected long getBytesSent(Object sender) {
        return this.smtpClient == null ? 0 : this.smtpClient.getTotalBytesSent();
    }

    protected long getBytesReceived(Object sender) {
        return this.smtpClient == null ? 0 : this.smtpClient.getTotalBytesReceived();
    }

    /**
     * Passing the object already held does nothing. Null drops the held entry. Any other value is
     * copied into the component's own entry, creating it on first use.
     */
    public void setMessage(MailMessageEntry mail) {
        if (mail == this.message)
            return;
        if (mail == null) {
            CoreUtils.ignore(this.message);
            this.message = null;
        } else {
            if (this.message == null)
                this.message = new MailMessageEntry();
            this.message.copyFrom(mail);
        }
    }

    /**
     * Package-private entry points for the byte counters registered in the constructor.
     */
    long countSent(Object sender) {
        return getBytesSent(sender);
    }

    long countReceived(Object sender) {
        return getBytesReceived(sender);
    }

    /**
     * Guards every send method; it tests only that a client exists, not that its socket is still
     * open.
     */
    protected void checkConnected() {
        if (this.smtpClient == null)
            CoreUtils.throwIntError(1048579, "The client is not connected");
    }

    @Override
    protected void onTLSShutdown(String host) {
        if (this.listener != null)
            this.listener.fireTLSShutdown(host);
    }

    /**
     * The one-element accept array is how the listener's decision gets back to the TLS layer; with
     * no listener it stays as the caller set it.
     */
    @Override
    protected void onHandshakeDone(String errorString, String subject, String issuer, byte[] fingerprint, boolean[] accept) {
        if (this.listener != null)
            this.listener.fireTLSEstablished(errorString, subject, issuer, fingerprint, accept);
    }

    /**
     * The retry array is written back the same way by the listener.
     */
    @Override
    protected void onSessionInit(String hint, boolean[] retry) {
        if (this.listener != null)
            this.listener.fireTLSHandshake(hint, retry);
    }

    @Override
    protected void onTLSPSK(String host, String identity) {
        if (this.listener != null)
            this.listener.fireTLSPSK(host, identity);
    }

    @Override
    protected void onSignRequest(String certHandle, String hashAlgorithm, String signatureAlgorithm, String digest, String[] signature) {
        if (this.listener != null)
            this.listener.fireExternalSign(certHandle, hashAlgorithm, signatureAlgorithm, digest, signature);
    }

    @Override
    protected void onCertCheck(String subject, String issuer, boolean[] accept) {
        if (this.listener != null)
            this.listener.fireTLSCertValidate(subject, issuer, accept);
    }

    /**
     * Wraps the buffer in a memory stream and sends it. The stream is released whether or not send
     * fails, and then any failure is rethrown.
     */
    public void sendBytes(byte[] buffer) {
        this.checkConnected();
        try {
            TElStream stream = StreamUtils.toMemoryStream(buffer);
            Throwable failure = null;
            try {
                this.smtpClient.send(stream);
            } catch( Throwable error) {
                failure = error;
            }
            CoreUtils.ignore(stream);
            if (failure != null)
                throw sneakyThrow(failure);
        } catch( XmlSecurityException connectionError) {
            throw connectionError;
        } catch( Exception error) {
            StreamUtils.wrapAndThrow(error);
        }
    }

    /**
     * The order is fixed: build, intercept, open, record connection info and extensions, intercept
     * again, then fire BeforeAuth. The username is read after fireBeforeAuth, so a listener that
     * calls setUsername there still gets a login. With an empty username no login is attempted.
     */
    public void connect(String host, int port) {
        // A second connect without disconnect is rejected rather than replacing the live client.
        if (this.smtpClient != null)
            CoreUtils.throwIntError(1048579, "The component is already connected");
        createClient(host, port);
        fireIntercept(0, "SMTPClient.BeforeConnect.Client", this.smtpClient);
        try {
            this.smtpClient.open();
        } catch( Exception error) {
            StreamUtils.wrapAndThrow(error);
        }
        this.updateConnectionInfo();
        this.extensions.load(this.smtpClient);
        fireIntercept(0, "SMTPClient.AfterConnect.Client", this.smtpClient);
        if (this.listener != null)
            this.listener.fireBeforeAuth();
        if (!CoreUtils.isNullOrEmpty(this.username)) {
            try {
                this.smtpClient.setAllowAuthentication(true);
                this.smtpClient.setForceAuthentication(this.forceLogin);
                this.smtpClient.setUsername(this.username);
                // For example, "oauth:abc" sends "abc" as the XOAUTH2 credential, while "secret"
                // is sent unchanged as a password.
                if (!SBStrUtils.stringStartsWith(this.password, "oauth:", true))
                    this.smtpClient.setPassword(this.password);
                else {
                    // an "oauth:" password carries an XOAUTH2 token
                    this.smtpClient.setAuthLoginPriority(0);
                    // These calls replace whatever applyAuthMethods set, leaving XOAUTH2 as the
                    // only SASL mechanism, and PLAIN and LOGIN at priority 0.
                    this.smtpClient.setAuthPlainPriority(0);
                    this.smtpClient.setAuthSASLPriority(10);
                    this.smtpClient.clearSASLMechanisms();
                    this.smtpClient.setSASLMechanism("XOAUTH2", true);
                    this.smtpClient.setSASLMechanismPriorities("XOAUTH2", 100);
                    // baseIndex() + 6 skips the six characters of "oauth:".
                    this.smtpClient.setPassword(CoreUtils.substringFrom(this .password, CoreUtils.baseIndex() + 6));
                }
                this.smtpClient.login();
            } catch( Exception error) {
                StreamUtils.wrapAndThrow(error);
            }
        }
    }

    /**
     * Does nothing when not connected. A failed close is held back so the local state and client
     * reference are still cleared before the error is rethrown, which leaves the component ready
     * to reconnect.
     */
    public void disconnect() {
        if (this.smtpClient == null)
            return;
        // Extension flags are cleared first so they never describe a closed connection.
        this.extensions.reset();
        Throwable failure = null;
        try {
            try {
                this.chainCerts.clear();
                this.smtpClient.close(false);
            } catch( Exception closeError) {
                StreamUtils.wrapAndThrow(closeError);
            }
        } catch( Throwable error) {
            failure = error;
        }
        this.lastCommand = CoreUtils.emptyString();
        this.inDataMode = false;
        this.awaitingReply = false;
        clearStorages();
        CoreUtils.ignore(this.smtpClient);
        this.smtpClient = null;
        if (failure != null)
            throw sneakyThrow(failure);
    }

    /**
     * Needs a message and a connection. With no tempPath the message is serialized into a byte
     * array and sent through sendStream. Otherwise it is written to a uniquely named file under
     * tempPath and sent through sendFile.
     */
    public void sendMessage() {
        if (this.message == null)
            CoreUtils.throwIntError(1048578, "No mail message has been provided");
        this.checkConnected();
        try {
            if (CoreUtils.isNullOrEmpty(this.tempPath)) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                MailWriter writer = new MailWriter(null, null);
                writer.setMailMessage(this.message);
                writer.writeTo(output);
                byte[] data = output.toByteArray();
                this.sendStream(new ByteArrayInputStream(data));
            } else {
                // A fresh GUID for each call keeps concurrent or repeated sends from sharing one
                // temp file.
                String path = SBStrUtils.pathConcatenate(this.tempPath, SBUtils.generateGUID());
                Throwable sendFailure = null;
                try {
                    MailWriter writer = new MailWriter(null, null);
                    Throwable writeFailure = null;
                    try {
                        writer.setMailMessage(this.message);
                        writer.writeMessageToPath(path);
                    } catch( Throwable error) {
                        writeFailure = error;
                    }
                    // The writer is released before any write error is rethrown.
                    CoreUtils.ignore(writer);
                    if (writeFailure != null)
                        throw writeFailure;
                    this.sendFile(path);
                } catch( Throwable error) {
                    sendFailure = error;
                }
                // The temp file is deleted whether writing or sending failed, and only then is the
                // failure rethrown.
                CoreUtils.deleteFile(path);
                if (sendFailure != null)
                    throw sneakyThrow(sendFailure);
            }
        } catch( XmlSecurityException connectionError) {
            throw connectionError;
        } catch( Exception error) {
            StreamUtils.wrapAndThrow(error);
        }
    }

    /**
     * Opens the file for reading, sends it and releases the stream even on failure. A null or
     * empty name is rejected before the connection check.
     */
    public void sendFile(String filename) {
        if (CoreUtils.isNullOrEmpty(filename))
            CoreUtils.throwIntError(1048577, "The filename is not set");
        this.checkConnected();
        try {
            TElStream stream = StreamUtils.openStreamRead(filename);
            Throwable failure = null;
            try {
                this.smtpClient.send(stream);
            } catch( Throwable error) {
                failure = error;
            }
            CoreUtils.ignore(stream);
            if (failure != null)
                throw sneakyThrow(failure);
        } catch( XmlSecurityException connectionError) {
            throw connectionError;
        } catch( Exception error) {
            StreamUtils.wrapAndThrow(error);
        }
    }

    /**
     * Buffers the whole input into a memory stream or a temp-file stream, depending on tempPath,
     * before send, and releases that buffer afterwards even when send fails.
     */
    public void sendStream(InputStream data) {
        if (data == null)
            CoreUtils.throwIntError(1048577, "No input stream provided");
        this.checkConnected();
        TElStream input = null;
        try {
            if (CoreUtils.isNullOrEmpty(this.tempPath))
                input = new TElMemoryStream(data, null);
            else
                input = new TElTempFileStream(this.tempPath, data);
        } catch( Exception error) {
            StreamUtils.wrapAndThrow(error);
        }
        Throwable failure = null;
        try {
            try {
                this.smtpClient.send(input);
            } catch( Exception sendError) {
                StreamUtils.wrapAndThrow(sendError);
            }
        } catch( Throwable error) {
            failure = error;
        }
        CoreUtils.ignore(input);
        if (failure != null)
            throw sneakyThrow(failure);
    }

    public String getDomain() {
        return this.domain;
    }

    public void setDomain(String value) {
        this.domain = value;
    }

    public MailMessageEntry getMessage() {
        return this.message;
    }

    /**
     * Also updates a live client. The "oauth:" handling, however, happens only in connect, so a
     * token set after connect is passed on as a plain password.
     */
    public void setPassword(String value) {
        this.password = value;
        if (this.smtpClient != null)
            this.smtpClient.setPassword(value);
    }

    /**
     * Also updates a live client, but login itself happens only in connect.
     */
    public void setUsername(String value) {
        this.username = value;
        if (this.smtpClient != null)
            this.smtpClient.setUsername(value);
    }

    public String getPassword() {
        return this.password;
    }

    public SmtpExtensions getExtensions() {
        return this.extensions;
    }

    public String getUsername() {
        return this.username;
    }

    /**
     * Only the error code is forwarded, with an empty message; the fatal and remote flags are not
     * passed on.
     */
    @Override
    public final void tsbErrorEventCallback(TObject sender, int errorCode, boolean fatal, boolean remote) {
        if (this.listener != null)
            this.listener.fireError(errorCode, "");
    }

    @Override
    public final void tsbProgressEventCallback(TObject sender, long current, long total, TSBBoolean abort) {
        if (this.listener == null)
            return;
        // The abort flag goes out and back through a one-element array, so a listener that sets it
        // to true makes the client abort the transfer.
        boolean aborted[] = CoreUtils.singletonBooleanArray(abort.value);
        this.listener.fireProgress(current, total, aborted);
        abort.value = CoreUtils.unpackBoolean(aborted);
    }

    /**
     * Each reply is reported with the command it answers, after one trailing CRLF is removed, so
     * "250 OK\r\n" becomes "250 OK". Inner CRLFs of a multi-line reply are kept.
     */
    @Override
    public final void tsbReceivedTextDataEventCallback(TObject sender, byte[] data) {
        if (this.listener == null)
            return;
        // After DATA, awaitingReply is false, so the 354 reply keeps data mode and sets
        // awaitingReply. The next reply, after the body, finds both flags true and ends data mode.
        if (this.inDataMode && this.awaitingReply)
            this.inDataMode = false;
        this.awaitingReply = true;
        String str = SBUtils.stringOfBytes(data);
        if (SBStrUtils.stringEndsWith(str, "\r\n")) {
            int start = CoreUtils.baseIndex();
            int length = 0;
            if (str != null)
                length = str.length();
            str = SBStrUtils.stringSubstring(str, start, length - 2);
        }
        this.listener.fireCommandReply(this.lastCommand, str);
    }

    /**
     * In data mode the sent bytes are reported raw as data of lastCommand. Otherwise they become
     * the new lastCommand, minus one trailing CRLF.
     */
    @Override
    public final void tsbSentTextDataEventCallback(TObject sender, byte[] data) {
        if (this.listener == null)
            return;
        if (this.inDataMode)
            this.listener.fireCommandData(this.lastCommand, SBUtils.stringOfBytes(data));
        else {
            this.lastCommand = SBUtils.stringOfBytes(data);
            if (SBStrUtils.stringEndsWith(this.lastCommand, "\r\n")) {
                int start = CoreUtils.baseIndex();
                int length = 0;
                if (this.lastCommand != null)
                    length = this.lastCommand.length();
                this.lastCommand = SBStrUtils.stringSubstring(this.lastCommand, start, length - 2);
            }
            this.listener.fireCommand(this.lastCommand);
            // Cleared before the DATA/BDAT check so the first reply after the command cannot end
            // data mode.
            this.awaitingReply = false;
            // the message body follows DATA and BDAT
            if (SBStrUtils.stringEquals(this.lastCommand, "DATA") || SBStrUtils.stringStartsWith(this.lastCommand, "BDAT "))
                this.inDataMode = true;
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure turns the cast to T into no check, so a checked throwable passes through
        // undeclared. The RuntimeException return type lets callers write "throw sneakyThrow(...)"
        // so the compiler sees that the path ends.
        throw (T) thrown;
    }

    /**
     * DEFAULT is the shared instance that applySetting and readSetting use for parsing and
     * formatting values.
     */
    public static class Converter extends ConnectionInfoHelper {

        public static final Converter DEFAULT = new Converter();

        protected Converter() {
            super();
        }
    }
}
