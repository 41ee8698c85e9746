/*
 * Adapts three kinds of TLS client (simple SSL and HTTPS clients, socket-level SSL clients, and
 * FTPS clients) to one set of abstract hooks that a subclass implements. The configure* methods
 * push TLS policy, proxy and socket settings into a client. They also reset certIndex and
 * chainCerts and point the client at clientCertStorage. The bind* methods install this object as
 * the callback for the library's events. During a handshake the library calls the final callback
 * methods, which read host and IP from the sender, record validation results in authOptions, and
 * pass decisions to onCertCheck, onSessionInit, onHandshakeDone, onTLSPSK, onTLSShutdown and
 * onSignRequest. Certificate, CRL and OCSP lists given to the public setters are copied into owned
 * lists, and syncStorages loads those into the memory storages that configureValidator passes to
 * each validator.
 */
package app.signing;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElSocket;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.FTPSClient.TElSimpleFTPSClient;
import obnorix.FTPSClient.TSBFTPSRemoteSignEvent;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.SSLClient.TElCustomSimpleSSLClient;
import obnorix.SSLClient.TElSSLClient;
import obnorix.SSLClient.TSBCertificateNeededExEvent;
import obnorix.SSLClient.TSBClientKeyNeededEvent;
import obnorix.SSLClient.TSBSSLCertValidatorFinishedEvent;
import obnorix.SSLClient.TSBSSLCertValidatorPreparedEvent;
import obnorix.SSLClient.TSBSSLCloseSessionEvent;
import obnorix.SSLClient.TSBSSLInitSessionEvent;
import obnorix.SSLClient.TSBSSLOpenSessionEvent;
import obnorix.SSLClient.TSBTLSEstablishedEvent;
import obnorix.SSLClient.TSBTLSPrepareEvent;
import obnorix.SSLClient.TSBTLSShutdownEvent;
import obnorix.SSLCommon.SBSSLConstants;
import obnorix.SSLCommon.TSBCiphersNegotiatedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;

/**
 * Base class for components that use ObnoRix TLS clients.
 *
 * Responsibilities:
 * - Hold the TLS configuration state (certificates, CRLs, OCSP responses, validation options).
 * - Provide callback handlers for TLS events (certificate validation, key needed, handshake events).
 * - Forward remote signing requests of the TLS clients to {@link #onSignRequest}.
 */
public abstract class DtlsBase extends BaseSigner implements TSBCertificateValidateEvent.Callback, TSBFTPSRemoteSignEvent.Callback, TSBCertificateNeededExEvent.Callback, TSBClientKeyNeededEvent.Callback, TSBSSLCertValidatorFinishedEvent.Callback, TSBSSLCertValidatorPreparedEvent.Callback, TSBSSLCloseSessionEvent.Callback, TSBSSLInitSessionEvent.Callback, TSBSSLOpenSessionEvent.Callback, TSBTLSEstablishedEvent.Callback, TSBTLSPrepareEvent.Callback, TSBTLSShutdownEvent.Callback, TSBCiphersNegotiatedEvent.Callback, TSBExtensionsReceivedEvent.Callback, TSBSSLRemoteSignEvent.Callback {
    // Reads connection details (host, address, protocol) from TLS client objects.
    public static class ConnectionInfoHelper extends BaseSigner.ValueConverter {
        /**
         * Shared instance used by the callbacks and by applySetting/readSetting; the constructor
         * is protected, so any other instance can only come from a subclass.
         */
        public static final DtlsBase.ConnectionInfoHelper DEFAULT = new DtlsBase.ConnectionInfoHelper();

        protected ConnectionInfoHelper() {
        }

        /**
         * Resolves remote host or IP from a client-like object.
         * @param client SSL client, FTPS client, or similar object
         */
        public String getHost(
                TObject client) {
            // Takes the first element of getHostAndIp and falls back to the second when the host
            // is null or empty.
            return getRemoteHostOrIp(this, client);
        }

        /**
         * Fills the {@link ExternalSignature} output with connection metadata.
         * @param client SSL client instance
         * @param connection destination object for connection metadata
         */
        public boolean fillInfo(
                TObject client,
                ExternalSignature connection) {
            // Delegates to the static fillConnectionInfo, passing this helper along.
            return fillConnectionInfo(this, client, connection);
        }

        /**
         * Returns [host, ip] pair for a client-like object.
         * @param client SSL client instance
         */
        public String[] getHostAndIp(
                TObject client) {
            // An override here changes what getHost returns, because getRemoteHostOrIp calls back
            // through the helper.
            return getHostAndAddress(this, client);
        }
    }

    // Certificate lists that are copied into the storages by syncStorages().
    protected CertificateWrapperList trustedCerts = new CertificateWrapperList();
    protected CertificateWrapperList blockedCerts = new CertificateWrapperList();
    protected CertificateWrapperList knownCerts = new CertificateWrapperList();
    protected CrlList knownCrls = new CrlList();
    protected OcspResponseList knownOcsps;
    // Current values of the list properties; null after a list was cleared.
    protected CertificateWrapperList trustedCertsRef;
    protected CertificateWrapperList blockedCertsRef;
    protected CertificateWrapperList knownCertsRef;
    protected CrlList knownCrlsRef;
    protected OcspResponseList knownOcspsRef;
    protected TElMemoryCertStorage trustedCertStorage;
    protected TElMemoryCertStorage blockedCertStorage;
    protected TElMemoryCertStorage knownCertStorage;
    protected TElMemoryCRLStorage crlStorage;
    protected TElOCSPResponseStorage ocspStorage;
    protected AuthSettings optionStore;
    protected ConnectionOptions networkOptions;
    protected SslSettings policy;
    protected CertificateValidationBridge validatorHelper;
    // Client certificates offered for client authentication.
    protected CertificateWrapperList selectedCerts;
    protected CertificateWrapperList selectedCertsRef;
    // Certificates received from the server during validation.
    protected CertificateWrapperList chainCerts;
    protected TElMemoryCertStorage clientCertStorage;
    // Details of the current connection (validation log and results, client auth request, PSK hint).
    protected ChannelInfo authOptions;
    // Remote signing settings.
    protected FileEntry tlsState;
    protected String remoteHost;
    protected int certIndex;
    protected boolean tolerateMinorChainIssues;
    protected boolean useSystemCertificates;
    protected boolean ignoreSystemTrust;
    protected boolean useMicrosoftCtl;

    /**
     * Resolves remote host or falls back to IP for a given client-like object.
     */
    public static String getRemoteHostOrIp(
            DtlsBase.ConnectionInfoHelper helper,
            TObject client) {
        // Goes through the helper rather than calling getHostAndAddress directly, so a subclass of
        // the helper that overrides getHostAndIp is honored.
        String[] endpoints = helper.getHostAndIp(client);
        // Guards against a null or short array: with no first element the result starts as an
        // empty string.
        String result = endpoints != null && endpoints.length >= 1 ? endpoints[0] : "";
        // Example: ["", ip] yields the IP; [host, ip] keeps the host; if both are empty the empty
        // string comes back.
        if (result == null || result.length() == 0) {
            result = endpoints != null && endpoints.length >= 2 ? endpoints[1] : result;
        }
        return result;
    }

    /**
     * Populates connection info object from a client-like object.
     */
    public static boolean fillConnectionInfo(
            DtlsBase.ConnectionInfoHelper helper,
            TObject client,
            ExternalSignature connection) {
        // A null target yields false without reading the client; otherwise the method returns
        // true, including for an unrecognized client type.
        if (connection == null) {
            return false;
        }
        // Every output field is reset first, so values from a previous use of the object do not
        // survive when the client type is unrecognized.
        String endpoint = "";
        connection.name = "";
        connection.certificate = "";
        connection.digestAlgorithm = "";
        connection.signatureBytes = CoreUtils.emptyBytes();
        String remoteIp;
        short versionVal;
        if (client instanceof TElCustomSimpleSSLClient) {
            TElCustomSimpleSSLClient sslClient = (TElCustomSimpleSSLClient) client;
            endpoint = sslClient.getRemoteHost();
            remoteIp = sslClient.getRemoteIP();
            versionVal = sslClient.getCurrentVersion();
            // The cipher suite name is stored in digestAlgorithm and the session ID in
            // signatureBytes; tsbtlsEstablishedEventCallback reads these fields back as the
            // ciphersuite and connection ID arguments of onHandshakeDone.
            connection.digestAlgorithm = SBSSLConstants.SSLCipherSuiteNames[sslClient.getCipherSuite()];
            connection.signatureBytes = sslClient.getSessionID();
        } else if (client instanceof TElSSLClient) {
            TElSSLClient sslClient = (TElSSLClient) client;
            endpoint = sslClient.getRemoteHost();
            remoteIp = sslClient.getRemoteIP();
            versionVal = sslClient.getCurrentVersion();
            connection.digestAlgorithm = SBSSLConstants.SSLCipherSuiteNames[sslClient.getCipherSuite()];
            connection.signatureBytes = sslClient.getSessionID();
        } else if (client instanceof TElSimpleFTPSClient) {
            // For FTPS the host, IP and version come from the FTPS client itself, while the cipher
            // suite and session ID come from its inner SSL client.
            TElSimpleFTPSClient ftpsClient = (TElSimpleFTPSClient) client;
            endpoint = ftpsClient.getRemoteHost();
            remoteIp = ftpsClient.getRemoteIP();
            versionVal = ftpsClient.getVersion();
            connection.digestAlgorithm = SBSSLConstants.SSLCipherSuiteNames[ftpsClient.getSSLClient().getCipherSuite()];
            connection.signatureBytes = ftpsClient.getSSLClient().getSessionID();
        } else {
            // Unknown client types get version code 1, which the switch below turns into "SSL 2",
            // and an empty IP.
            versionVal = 1;
            remoteIp = "";
        }
        // A non-empty host name wins; otherwise the IP becomes the name, which may itself be
        // empty.
        if (endpoint != null && endpoint.length() >= 1) {
            connection.name = endpoint;
        } else {
            connection.name = remoteIp;
        }
        String format;
        // Maps the version codes 1, 2, 4, 8, 16 and 32 to display text stored in the certificate
        // field. For example, 16 becomes "TLS 1.2", and any code not listed, such as 0, also falls
        // back to "TLS 1.2".
        switch (versionVal)
        {
            case 1:
                format = "SSL 2";
                break;
            case 2:
                format = "SSL 3";
                break;
            case 4:
                format = "TLS 1";
                break;
            case 8:
                format = "TLS 1.1";
                break;
            case 16:
                format = "TLS 1.2";
                break;
            case 32:
                format = "TLS 1.3";
                break;
            default:
                format = "TLS 1.2";
                break;
        }
        connection.certificate = format;
        return true;
    }

    /**
     * Reads host and IP pair from a known TLS client type.
     */
    public static String[] getHostAndAddress(
            DtlsBase.ConnectionInfoHelper helper,
            TObject client) {
        // Always returns a two-element array [host, ip], with empty strings for client types not
        // listed; for listed types an element is whatever the client's getter returns.
        String[] values = new String[2];
        if (client instanceof TElCustomSimpleSSLClient) {
            values[0] = ((TElCustomSimpleSSLClient) client).getRemoteHost();
            values[1] = ((TElCustomSimpleSSLClient) client).getRemoteIP();
        } else if (client instanceof TElSSLClient) {
            values[0] = ((TElSSLClient) client).getRemoteHost();
            values[1] = ((TElSSLClient) client).getRemoteIP();
        } else if (client instanceof TElSimpleFTPSClient) {
            values[0] = ((TElSimpleFTPSClient) client).getRemoteHost();
            values[1] = ((TElSimpleFTPSClient) client).getRemoteIP();
        } else {
            values[0] = "";
            values[1] = "";
        }
        return values;
    }

    /**
     * Constructor.
     */
    public DtlsBase(
            Object owner,
            Object target) {
        // Each *Ref field starts out pointing at its owned list, so the getters return live,
        // non-null lists until a setter is given null.
        super(owner, target);
        OcspResponseList ocspList = knownOcsps = new OcspResponseList();
        trustedCertsRef = trustedCerts;
        blockedCertsRef = blockedCerts;
        knownCertsRef = knownCerts;
        knownCrlsRef = knownCrls;
        knownOcspsRef = ocspList;
        // Storages start empty. They are filled by syncStorages or, for clientCertStorage, when a
        // server certificate is accepted in a validation callback.
        trustedCertStorage = new TElMemoryCertStorage(null);
        blockedCertStorage = new TElMemoryCertStorage(null);
        knownCertStorage = new TElMemoryCertStorage(null);
        crlStorage = new TElMemoryCRLStorage();
        ocspStorage = new TElOCSPResponseStorage();
        optionStore = new AuthSettings();
        networkOptions = new ConnectionOptions();
        SslSettings sslSettings = policy = new SslSettings();
        // The validation bridge is built from the same option instances that the getters return.
        validatorHelper = new CertificateValidationBridge(networkOptions, optionStore, sslSettings, null);
        // The selected-certificate pair follows the same list/Ref pattern as the other lists.
        selectedCertsRef = selectedCerts = new CertificateWrapperList();
        chainCerts = new CertificateWrapperList();
        clientCertStorage = new TElMemoryCertStorage(null);
        authOptions = new ChannelInfo();
        tlsState = new FileEntry();
        remoteHost = "";
        certIndex = 0;
        tolerateMinorChainIssues = false;
        // Defaults: system certificates are used, system trust is not ignored, and minor chain
        // problems and the CTL option are off.
        useSystemCertificates = true;
        ignoreSystemTrust = false;
        useMicrosoftCtl = false;
        Registry.getInstance().initialize();
    }

    /**
     * Clears all certificate/CRL/OCSP storage objects.
     */
    protected void clearStorages() {
        // Only the storages are emptied; the source lists and their Ref fields are untouched, so a
        // later syncStorages repopulates them.
        trustedCertStorage.clear();
        blockedCertStorage.clear();
        knownCertStorage.clear();
        crlStorage.clear();
        ocspStorage.clear();
        clientCertStorage.clear();
    }

    /**
     * Copies certificate/CRL/OCSP lists into appropriate storage instances.
     */
    protected void syncStorages() {
        // Each owned list goes into its matching storage. clientCertStorage is loaded from the
        // owned selectedCerts list; after setClientCerts(null) that list is empty, so nothing is
        // added from it.
        PgpStorageUtils.loadCertList(trustedCerts, trustedCertStorage, true);
        PgpStorageUtils.loadCertList(blockedCerts, blockedCertStorage, true);
        PgpStorageUtils.loadCertList(knownCerts, knownCertStorage, true);
        PgpStorageUtils.loadCrlList(knownCrls, crlStorage, true);
        PgpStorageUtils.loadOcspList(knownOcsps, ocspStorage, true);
        PgpStorageUtils.loadCertList(selectedCerts, clientCertStorage, true);
    }

    /**
     * Trusted certificate list, or null when cleared.
     */
    public CertificateWrapperList getTrustedCertificates() {
        // Returns the owned list itself rather than a copy, so edits made through it are picked up
        // by the next syncStorages.
        return trustedCertsRef;
    }

    /**
     * Known certificate list, or null when cleared.
     */
    public CertificateWrapperList getKnownCertificates() {
        return knownCertsRef;
    }

    /**
     * Blocked certificate list, or null when cleared.
     */
    public CertificateWrapperList getBlockedCertificates() {
        return blockedCertsRef;
    }

    /**
     * Known CRL list, or null when cleared.
     */
    public CrlList getKnownCRLs() {
        return knownCrlsRef;
    }

    /**
     * Known OCSP response list, or null when cleared.
     */
    public OcspResponseList getKnownOCSPs() {
        return knownOcspsRef;
    }

    /**
     * Client certificates offered for authentication, or null when cleared.
     */
    public CertificateWrapperList getSelectedCerts() {
        return selectedCertsRef;
    }

    /**
     * Certificates received from the server.
     */
    public CertificateWrapperList getChainCerts() {
        // Filled by both validation callbacks and cleared whenever a client is configured; this
        // field is never reassigned, so it is never null.
        return chainCerts;
    }

    /**
     * Authentication options used by the configure* methods when setting up the next client.
     */
    public AuthSettings getOptionStore() {
        return optionStore;
    }

    /**
     * Network options that supply the proxy, socket and local data-socket address settings for the
     * configure* methods.
     */
    public ConnectionOptions getNetworkOptions() {
        return networkOptions;
    }

    /**
     * TLS policy read at configuration time and again in callbacks, for example verifyPeer and the
     * pre-shared key settings.
     */
    public SslSettings getPolicy() {
        return policy;
    }

    /**
     * Details of the active TLS client connection.
     */
    public ChannelInfo getAuthOptions() {
        return authOptions;
    }

    /**
     * Remote signing settings for the TLS client connection.
     */
    public FileEntry getTlsState() {
        return tlsState;
    }

    /**
     * Known CRL list setter (copies the given list; null clears it).
     */
    public void setKnownCRLs(
            CrlList value) {
        // The identity check skips work when the current reference is set again, for example the
        // list obtained from getKnownCRLs. A non-null value is copied into the owned list, so
        // later edits to the caller's list are not seen, and the getter then returns the owned
        // list. Null empties the owned list, and the getter returns null.
        if (value != knownCrlsRef) {
            if (value != null) {
                knownCrls.copyFrom(value);
                knownCrlsRef = knownCrls;
            } else {
                knownCrls.clear();
                knownCrlsRef = null;
            }
        }
    }

    /**
     * Known OCSP response list setter (copies the given list; null clears it).
     */
    public void setKnownOCSPs(
            OcspResponseList value) {
        // Same copy-or-clear pattern as setKnownCRLs, applied to the owned OCSP list.
        if (value != knownOcspsRef) {
            if (value != null) {
                knownOcsps.copyFrom(value);
                knownOcspsRef = knownOcsps;
            } else {
                knownOcsps.clear();
                knownOcspsRef = null;
            }
        }
    }

    /**
     * Called with the remote host from the TLS-shutdown callback, and from the close-session
     * callback only when the session was reused.
     */
    protected abstract void onTLSShutdown(
            String host);

    @Override
    protected void applySetting(
            String key,
            String value) {
        // Keys are matched with sameText. Five keys are handled here, and every other key goes to
        // the base class. The four boolean flags are parsed by the shared helper's toBoolean.
        if (CoreUtils.sameText(key, "TolerateMinorChainIssues")) {
            tolerateMinorChainIssues = ConnectionInfoHelper.DEFAULT.toBoolean(value);
        } else if (CoreUtils.sameText(key, "UseSystemCertificates")) {
            useSystemCertificates = ConnectionInfoHelper.DEFAULT.toBoolean(value);
        } else if (CoreUtils.sameText(key, "IgnoreSystemTrust")) {
            ignoreSystemTrust = ConnectionInfoHelper.DEFAULT.toBoolean(value);
        } else if (CoreUtils.sameText(key, "UseMicrosoftCTL")) {
            useMicrosoftCtl = ConnectionInfoHelper.DEFAULT.toBoolean(value);
        } else if (CoreUtils.sameText(key, "TLSExtensions")) {
            // The extensions string is trimmed before it is stored in policy, where the configure*
            // methods later read it.
            policy.setTlsExtensions(ConnectionInfoHelper.DEFAULT.trimWhitespace(value));
        } else
            super.applySetting(key, value);
    }

    /**
     * Called from tsbsslRemoteSignEventCallback with an empty operationId. The implementation must
     * put the answer in signedData[0]: hex of the signature, or, when the flags value is 3 or 4, a
     * response that extractSignature can unwrap.
     */
    protected abstract void onSignRequest(
            String operationId,
            String hashAlgorithm,
            String pars,
            String data,
            String[] signedData);

    /**
     * abort is a one-element array that starts as false; neither caller reads it back, so writing
     * to it has no effect here.
     */
    protected abstract void onHandshakeDone(
            String host,
            String version,
            String ciphersuite,
            byte[] connectionId,
            boolean[] abort);

    /**
     * accept[0] starts as whether the library judged the certificate valid (cvOk). The value the
     * implementation leaves there decides whether the result becomes cvOk or cvInvalid.
     */
    protected abstract void onCertCheck(
            String serverHost,
            String serverIP,
            boolean[] accept);

    /**
     * abort starts as false, and the callers do not read it back.
     */
    protected abstract void onSessionInit(
            String host,
            boolean[] abort);

    /**
     * Empty hook, called from the ciphers-negotiated callback; a subclass may read details from
     * the sender.
     */
    protected void onCiphers(
            TObject sender) {
    }

    /**
     * Empty hook, called from the extensions-received callback, which only socket-level SSL
     * clients have bound.
     */
    protected void onExtensions(
            TObject sender,
            TSBSSLExtensionDisposition extension) {
    }

    protected void configureValidator(
            TElX509CertificateValidator validator) {
        // Passes the revocation setting, the four chain flags set through applySetting, and all
        // five storages. The storages hold whatever the last syncStorages loaded, so the lists
        // must be synced before the handshake for changes to take effect.
        HashAlgorithms.configureValidator(validator, policy.getRevocationCheck(), false, tolerateMinorChainIssues, 0, useSystemCertificates, ignoreSystemTrust, useMicrosoftCtl, trustedCertStorage, knownCertStorage, crlStorage, ocspStorage, blockedCertStorage);
    }

    protected void configureFtpClient(
            TElSimpleFTPSClient client) {
        // Policy and base client settings are applied first, then the data socket is bound to the
        // configured local address.
        ClientConfigurator.configureFtpClient(client, policy);
        ClientConfigurator.configureBaseClient(client, networkOptions, optionStore);
        client.getDataSocketBinding().setLocalIntfAddress(networkOptions.getLocalAddress());
        // Remote signing is switched on only for flags values 2, 3 or 4: certificate index 0 and
        // an OnRemoteSign handler. Any other value sets index -1 and installs no handler.
        if (getTlsState().getFlags() == 2 || getTlsState().getFlags() == 3 || getTlsState().getFlags() == 4) {
            client.getRemoteSigningParams().setCertificateIndex(0);
            client.setOnRemoteSign(new TSBFTPSRemoteSignEvent(this));
        } else {
            client.getRemoteSigningParams().setCertificateIndex(-1);
        }
        // Per-connection state is reset here, so this must run before each connection. Otherwise
        // the certificate-needed callback could start mid-list and chainCerts would still hold the
        // previous server's chain.
        certIndex = 0;
        chainCerts.clear();
        // The client shares clientCertStorage with this object, so reloading it in the validation
        // callbacks changes what the client offers.
        client.setClientCertStorage(clientCertStorage);
    }

    protected void configureClient(
            TElCustomSimpleSSLClient client) {
        // HTTPS clients get proxy setup and have the TLS extensions applied to their inner client;
        // other simple clients go through one combined configurator.
        if (client instanceof TElHTTPSClient) {
            ProxyConfigurer.configureHttpProxy((TElHTTPSClient) client, networkOptions, optionStore, policy);
            ClientConfigurator.applyTlsOptions(client.getClient(), policy.getTlsExtensions());
        } else {
            ClientConfigurator.configureSimpleClient(client, networkOptions, optionStore, policy);
        }
        // Same remote-signing switch as in configureFtpClient, but with the SSL remote-sign event
        // type.
        if (getTlsState().getFlags() == 2 || getTlsState().getFlags() == 3 || getTlsState().getFlags() == 4) {
            client.getRemoteSigningParams().setCertificateIndex(0);
            client.setOnRemoteSign(new TSBSSLRemoteSignEvent(this));
        } else {
            client.getRemoteSigningParams().setCertificateIndex(-1);
        }
        // Same per-connection reset and storage sharing as in configureFtpClient.
        certIndex = 0;
        chainCerts.clear();
        client.setClientCertStorage(clientCertStorage);
    }

    protected void bindSslEvents(
            TElSSLClient client) {
        // Socket-level clients report their lifecycle through init/open/close session events
        // rather than the prepare/established/shutdown events bound for simple and FTPS clients.
        // Extensions-received is bound only here.
        client.setOnCertificateValidate(new TSBCertificateValidateEvent(this));
        client.setOnCertValidatorPrepared(new TSBSSLCertValidatorPreparedEvent(this));
        client.setOnCertValidatorFinished(new TSBSSLCertValidatorFinishedEvent(this));
        client.setOnKeyNeeded(new TSBClientKeyNeededEvent(this));
        client.setOnCertificateNeededEx(new TSBCertificateNeededExEvent(this));
        client.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this));
        client.setOnInitSession(new TSBSSLInitSessionEvent(this));
        client.setOnOpenSession(new TSBSSLOpenSessionEvent(this));
        client.setOnCloseSession(new TSBSSLCloseSessionEvent(this));
        client.setOnCiphersNegotiated(new TSBCiphersNegotiatedEvent(this));
    }

    protected void configureSocket(
            TElSSLClient client,
            TElSocket socket) {
        // Applies policy to the SSL client and network options to the socket, then performs the
        // same remote-signing switch and per-connection reset as the other configure methods.
        ClientConfigurator.configureSSLClient(client, policy);
        ClientConfigurator.configureSocket(socket, networkOptions);
        if (getTlsState().getFlags() == 2 || getTlsState().getFlags() == 3 || getTlsState().getFlags() == 4) {
            client.getRemoteSigningParams().setCertificateIndex(0);
            client.setOnRemoteSign(new TSBSSLRemoteSignEvent(this));
        } else {
            client.getRemoteSigningParams().setCertificateIndex(-1);
        }
        certIndex = 0;
        chainCerts.clear();
        client.setClientCertStorage(clientCertStorage);
    }

    protected String[] extractHostInfo(
            TObject data,
            boolean allowHandshake) {
        // Returns [host, ip] like getHostAndAddress. When allowHandshake is true, it also records
        // whether the server requested a client certificate and gives the client clientCertStorage
        // if it has no storage yet.
        String[] result = new String[2];
        if (data instanceof TElCustomSimpleSSLClient) {
            TElCustomSimpleSSLClient client = (TElCustomSimpleSSLClient) data;
            result[0] = client.getRemoteHost();
            result[1] = client.getRemoteIP();
            if (allowHandshake) {
                authOptions.clientAuthRequested = client.getConnectionInfo().getClientAuthRequested();
                if (client.getClientCertStorage() == null) {
                    client.setClientCertStorage(clientCertStorage);
                }
            }
        } else if (data instanceof TElSSLClient) {
            TElSSLClient client = (TElSSLClient) data;
            result[0] = client.getRemoteHost();
            result[1] = client.getRemoteIP();
            if (allowHandshake) {
                authOptions.clientAuthRequested = client.getConnectionInfo().getClientAuthRequested();
                if (client.getClientCertStorage() == null) {
                    client.setClientCertStorage(clientCertStorage);
                }
            }
        } else if (data instanceof TElSimpleFTPSClient) {
            TElSimpleFTPSClient client = (TElSimpleFTPSClient) data;
            result[0] = client.getRemoteHost();
            result[1] = client.getRemoteIP();
            if (allowHandshake) {
                // FTPS clients report the client-authentication request of their control
                // connection.
                authOptions.clientAuthRequested = client.getControlConnectionInfo().getClientAuthRequested();
                if (client.getClientCertStorage() == null) {
                    client.setClientCertStorage(clientCertStorage);
                }
            }
        } else {
            result[0] = "";
            result[1] = "";
        }
        return result;
    }

    /**
     * Package-private entry point to syncStorages.
     */
    void resyncStorages() {
        syncStorages();
    }

    @Override
    protected String readSetting(
            String key) {
        // Mirrors applySetting for the same five keys: booleans are rendered with asBoolean and
        // the extensions string with asText; all other keys go to the base class.
        ValueConverter converter = ConnectionInfoHelper.DEFAULT;
        String result;
        if (CoreUtils.sameText(key, "TolerateMinorChainIssues")) {
            result = converter.asBoolean(tolerateMinorChainIssues);
        } else if (CoreUtils.sameText(key, "UseSystemCertificates")) {
            result = converter.asBoolean(useSystemCertificates);
        } else if (CoreUtils.sameText(key, "IgnoreSystemTrust")) {
            result = converter.asBoolean(ignoreSystemTrust);
        } else if (CoreUtils.sameText(key, "UseMicrosoftCTL")) {
            result = converter.asBoolean(useMicrosoftCtl);
        } else if (CoreUtils.sameText(key, "TLSExtensions")) {
            result = converter.asText(policy.getTlsExtensions());
        } else
            result = super.readSetting(key);
        return result;
    }

    /**
     * Trusted certificate list setter (copies the given list; null clears it).
     */
    public void setTrustedCertificates(
            CertificateWrapperList value) {
        // Same copy-or-clear pattern as the other list setters; after null, getTrustedCertificates
        // returns null until a list is set again.
        if (value != trustedCertsRef) {
            if (value != null) {
                trustedCerts.copyFrom(value);
                trustedCertsRef = trustedCerts;
            } else {
                trustedCerts.clear();
                trustedCertsRef = null;
            }
        }
    }

    /**
     * Called from the key-needed callback with the host and the server's identity hint. It runs
     * before the identity, key and ciphersuite are read from policy, so policy values it changes
     * are used for this handshake.
     */
    protected abstract void onTLSPSK(
            String host,
            String identity);

    protected void bindFtpEvents(
            TElSimpleFTPSClient client) {
        // FTPS clients use the prepare/established/shutdown events for the session lifecycle; the
        // extensions event is not bound.
        client.setOnCertificateValidate(new TSBCertificateValidateEvent(this));
        client.setOnCertValidatorPrepared(new TSBSSLCertValidatorPreparedEvent(this));
        client.setOnCertValidatorFinished(new TSBSSLCertValidatorFinishedEvent(this));
        client.setOnKeyNeeded(new TSBClientKeyNeededEvent(this));
        client.setOnCertificateNeededEx(new TSBCertificateNeededExEvent(this));
        client.setOnTLSPrepare(new TSBTLSPrepareEvent(this));
        client.setOnTLSEstablished(new TSBTLSEstablishedEvent(this));
        client.setOnTLSShutdown(new TSBTLSShutdownEvent(this));
        client.setOnCiphersNegotiated(new TSBCiphersNegotiatedEvent(this));
    }

    protected void bindHttpEvents(
            TElHTTPSClient client) {
        // Configures before binding: configureClient first, then the event handlers through
        // bindHttpClient.
        configureClient((TElCustomSimpleSSLClient) client);
        bindHttpClient(client);
    }

    protected void bindClientEvents(
            TElCustomSimpleSSLClient client) {
        client.setOnCertificateValidate(new TSBCertificateValidateEvent(this));
        client.setOnCertValidatorPrepared(new TSBSSLCertValidatorPreparedEvent(this));
        client.setOnCertValidatorFinished(new TSBSSLCertValidatorFinishedEvent(this));
        client.setOnKeyNeeded(new TSBClientKeyNeededEvent(this));
        client.setOnCertificateNeededEx(new TSBCertificateNeededExEvent(this));
        client.setOnTLSPrepare(new TSBTLSPrepareEvent(this));
        client.setOnTLSEstablished(new TSBTLSEstablishedEvent(this));
        client.setOnTLSShutdown(new TSBTLSShutdownEvent(this));
        client.setOnCiphersNegotiated(new TSBCiphersNegotiatedEvent(this));
    }

    /**
     * Package-private, non-overridable entry that uses the overridable bindSslEvents.
     */
    final void bindSslClient(
            TElSSLClient client) {
        bindSslEvents(client);
    }

    /**
     * Package-private, non-overridable entry that uses the overridable configureSocket.
     */
    final void bindSslSocket(
            TElSSLClient client,
            TElSocket socket) {
        configureSocket(client, socket);
    }

    protected String[] getHostInfo(
            TObject data) {
        // Used by both validation callbacks, so every validation also records the
        // client-authentication request and attaches clientCertStorage where the client has none.
        return extractHostInfo(data, true);
    }

    /**
     * Known certificate list setter (copies the given list; null clears it).
     */
    public void setKnownCertificates(
            CertificateWrapperList value) {
        if (value != knownCertsRef) {
            if (value != null) {
                knownCerts.copyFrom(value);
                knownCertsRef = knownCerts;
            } else {
                knownCerts.clear();
                knownCertsRef = null;
            }
        }
    }

    /**
     * Empty hook; the key-needed callback calls it with the event ID
     * "TLSExtensions.PreSharedIdentityHint" and the hint as the parameter.
     */
    protected void onNotification(
            String eventID,
            String eventParam) {
    }

    protected void bindHttpClient(
            TElHTTPSClient client) {
        // Binds the same event set as for any simple SSL client.
        bindClientEvents((TElCustomSimpleSSLClient) client);
    }

    /**
     * Blocked certificate list setter (copies the given list; null clears it).
     */
    public void setBlockedCertificates(
            CertificateWrapperList value) {
        // Same copy-or-clear pattern; after null, getBlockedCertificates returns null.
        if (value != blockedCertsRef) {
            if (value != null) {
                blockedCerts.copyFrom(value);
                blockedCertsRef = blockedCerts;
            } else {
                blockedCerts.clear();
                blockedCertsRef = null;
            }
        }
    }

    /**
     * Client certificate list setter (copies the given list; null clears it).
     */
    public void setClientCerts(
            CertificateWrapperList value) {
        // After null, the validation callbacks empty clientCertStorage when accepting a
        // certificate instead of reloading it, so no client certificate is offered.
        if (value != selectedCertsRef) {
            if (value != null) {
                selectedCerts.copyFrom(value);
                selectedCertsRef = selectedCerts;
            } else {
                selectedCerts.clear();
                selectedCertsRef = null;
            }
        }
    }

    /**
     * Hands out the client certificates one by one; returns null after the last one.
     */
    @Override
    public final TElX509Certificate tsbCertificateNeededExEventCallback(
            TObject sender) {
        // certIndex walks the storage across calls. With two certificates the calls return the
        // first, then the second, then null, and that null resets certIndex to 0 so a later
        // request starts over.
        TElX509Certificate ret = null;
        if (clientCertStorage != null && certIndex < clientCertStorage.getCount()) {
            ret = clientCertStorage.getCertificate(certIndex);
            certIndex++;
        } else {
            certIndex = 0;
        }
        return ret;
    }

    /**
     * Handles the OnCertificateValidate event of the TLS client.
     */
    @Override
    public final void tsbCertificateValidateEventCallback(
            TObject sender,
            TElX509Certificate x509Certificate,
            TElX509CertificateValidateResult validationResult) {
        String host = "";
        String originalIp = "";
        // Host and IP stay empty if the returned array is shorter than expected.
        String[] hostInfo = getHostInfo(sender);
        if (hostInfo != null && hostInfo.length >= 1) {
            host = hostInfo[0];
            originalIp = hostInfo != null && hostInfo.length >= 2 ? hostInfo[1] : originalIp;
        }
        // Only the leaf certificate is checked; other chain certificates are accepted.
        if (x509Certificate.getChain() == null || x509Certificate.getChain().getCertificate(0).equals(x509Certificate)) {
            // The certificate and its chain are collected into chainCerts before any decision is
            // made.
            PgpStorageUtils.addCertChainToList(x509Certificate, chainCerts, true);
            // The library's verdict is the default answer. For example, cvInvalid starts accept[0]
            // as false, and the implementation can set it to true to force cvOk.
            boolean[] validate = CoreUtils.singletonBooleanArray(validationResult.Validity == TSBCertificateValidity.cvOk);
            onCertCheck(host, originalIp, validate);
            if (CoreUtils.unpackBoolean(validate)) {
                validationResult.Validity = TSBCertificateValidity.cvOk;
                // Reloading on acceptance picks up client certificates set after the client was
                // configured; with selectedCertsRef null the storage is emptied instead.
                if (selectedCertsRef != null) {
                    PgpStorageUtils.loadCertList(selectedCertsRef, clientCertStorage, true);
                } else {
                    clientCertStorage.clear();
                }
            } else {
                validationResult.Validity = TSBCertificateValidity.cvInvalid;
            }
        } else {
            // Non-leaf certificates are forced to cvOk whatever the library reported.
            validationResult.Validity = TSBCertificateValidity.cvOk;
        }
    }

    /**
     * Handles the OnCiphersNegotiated event of the TLS client.
     */
    @Override
    public final void tsbCiphersNegotiatedEventCallback(
            TObject sender) {
        onCiphers(sender);
    }

    /**
     * Handles the OnKeyNeeded event of the TLS client: supplies the pre-shared identity and key.
     */
    @Override
    public final byte[] tsbClientKeyNeededEventCallback(
            TObject sender,
            String identity,
            byte[][] pskIdentity,
            TSBInteger ciphersuite) {
        // The hint is stored and announced before onTLSPSK runs.
        authOptions.setPreSharedIdentityHint(identity);
        onNotification("TLSExtensions.PreSharedIdentityHint", identity);
        onTLSPSK(ConnectionInfoHelper.DEFAULT.getHost(sender), identity);
        // pskIdentity is an out parameter: it is resized to one element holding the UTF-8 bytes of
        // the configured identity.
        CoreUtils.resizeByteArrays(pskIdentity, 1)[0] = SBStrUtils.strToUTF8(policy.getPreSharedIdentity());
        // The returned key is a separate copy of the key held in policy.
        byte[] preSharedKey = SBBufferUtils.cloneArray(policy.getPreSharedKey());
        // The configured ciphersuite name is turned into the library's code by findCipherSuite and
        // returned through the out parameter.
        ciphersuite.value = ClientConfigurator.findCipherSuite(policy.getPreSharedKeyCiphersuite());
        return preSharedKey;
    }

    /**
     * Handles the OnExtensionsReceived event of the TLS client.
     */
    @Override
    public final void tsbExtensionsReceivedEventCallback(
            TObject sender,
            TSBSSLExtensionDisposition responseExtensionsDisposition) {
        onExtensions(sender, responseExtensionsDisposition);
    }

    /**
     * Handles the OnRemoteSign event of the FTPS client.
     */
    @Override
    public final byte[] tsbftpsRemoteSignEventCallback(
            TObject sender,
            boolean isCMS,
            TElPublicKeyMaterial publicKey,
            TElPublicKeyCrypto cryptoParameters,
            byte[] inputData) {
        // FTPS signing reuses the TLS handler; the isCMS flag is not passed on.
        return tsbsslRemoteSignEventCallback(sender, publicKey, cryptoParameters, inputData);
    }

    /**
     * Handles the OnCertValidatorFinished event of the TLS client.
     */
    @Override
    public final void tsbsslCertValidatorFinishedEventCallback(
            TObject sender,
            TElX509CertificateValidator validator,
            TElX509Certificate x509Certificate,
            TElX509CertificateValidateResult validationResult) {
        String host = "";
        String originalIp = "";
        String[] hostInfo = getHostInfo(sender);
        if (hostInfo != null && hostInfo.length >= 1) {
            host = hostInfo[0];
            originalIp = hostInfo != null && hostInfo.length >= 2 ? hostInfo[1] : originalIp;
        }
        // The validation log builds up in authOptions across validations: the validator's logger
        // text is appended, and a null text leaves the log unchanged.
        String log = authOptions.getValidationLog();
        String text = validator.getInternalLogger().getLog().getText();
        if (text != null) {
            log = log.concat(text);
        }
        authOptions.setValidationLog(log);
        // Result and reason are stored as codes before any override below, so authOptions keeps
        // the library's own verdict.
        authOptions.setChainValidationResult(HashAlgorithms.certValidityCode(validationResult.Validity));
        authOptions.setChainValidationDetails(HashAlgorithms.validityReasonCode(validationResult.Reason));
        // Unlike the certificate-validate callback, every certificate reported here is added to
        // chainCerts, not only the leaf.
        PgpStorageUtils.addCertChainToList(x509Certificate, chainCerts, true);
        // The subclass is consulted only when peer verification is on; otherwise the library's
        // result stands and clientCertStorage is not reloaded.
        if (this.getPolicy().isVerifyPeer()) {
            boolean[] validate = CoreUtils.singletonBooleanArray(validationResult.Validity == TSBCertificateValidity.cvOk);
            onCertCheck(host, originalIp, validate);
            if (CoreUtils.unpackBoolean(validate)) {
                validationResult.Validity = TSBCertificateValidity.cvOk;
                if (selectedCertsRef != null) {
                    PgpStorageUtils.loadCertList(selectedCertsRef, clientCertStorage, true);
                } else {
                    clientCertStorage.clear();
                }
            } else {
                validationResult.Validity = TSBCertificateValidity.cvInvalid;
            }
        }
        // Runs last, after any override of validationResult.
        validatorHelper.attachDefaultValidator(validator);
    }

    /**
     * Handles the OnCertValidatorPrepared event of the TLS client: configures the given validator and returns it.
     */
    @Override
    public final TElX509CertificateValidator tsbsslCertValidatorPreparedEventCallback(
            TObject sender,
            TElX509CertificateValidator stageValidator,
            TElX509Certificate certificate) {
        // Loads options and storages into the validator before attaching the bridge, then returns
        // the same validator for the library to use.
        configureValidator(stageValidator);
        validatorHelper.attachToValidator(stageValidator);
        return stageValidator;
    }

    /**
     * Handles the OnCloseSession event of the TLS client.
     */
    @Override
    public final void tsbsslCloseSessionEventCallback(
            TObject sender,
            boolean reused) {
        // Only reused sessions trigger the shutdown hook here; for a new session this callback
        // does nothing.
        if (reused) {
            onTLSShutdown(ConnectionInfoHelper.DEFAULT.getHost(sender));
        }
    }

    /**
     * Handles the OnInitSession event of the TLS client.
     */
    @Override
    public final void tsbsslInitSessionEventCallback(
            TObject sender,
            boolean reused) {
        // Only reused sessions reach onSessionInit; its abort answer is not read back.
        if (reused) {
            onSessionInit(ConnectionInfoHelper.DEFAULT.getHost(sender), CoreUtils.singletonBooleanArray(false));
        }
    }

    /**
     * Handles the OnOpenSession event of the TLS client.
     */
    @Override
    public final void tsbsslOpenSessionEventCallback(
            TObject sender,
            boolean reused) {
        // Connection details come from authOptions rather than the sender, unlike the established
        // callback, which reads them from the client.
        if (reused) {
            onHandshakeDone(ConnectionInfoHelper.DEFAULT.getHost(sender), authOptions.getVersion(), authOptions.getCiphersuite(), authOptions.getConnectionID(), CoreUtils.singletonBooleanArray(false));
        }
    }

    /**
     * Handles the OnRemoteSign event of the TLS client: passes the data to {@link #onSignRequest}
     * and returns the signature it provides, or an empty array on failure.
     */
    @Override
    public final byte[] tsbsslRemoteSignEventCallback(
            TObject sender,
            TElPublicKeyMaterial publicKey,
            TElPublicKeyCrypto cryptoParameters,
            byte[] inputData) {
        // Any Throwable, including a failure while decoding the returned hex, yields an empty
        // array instead of propagating into the library.
        try {
            String digestAlgorithm = "";
            String signatureAlgorithm = "";
            // Without crypto parameters both algorithm strings stay empty.
            if (null != cryptoParameters) {
                digestAlgorithm = HashAlgorithms.hashAlgorithmName(cryptoParameters.getHashAlgorithm());
                if (cryptoParameters.getInputIsHash()) {
                    signatureAlgorithm = "InputIsHash=1";
                } else {
                    signatureAlgorithm = "InputIsHash=0";
                }
                // Example: an RSA PKCS#1 operation whose input is already a hash yields
                // "InputIsHash=1;Scheme=PKCS1"; non-RSA parameters get no Scheme part at all.
                if (cryptoParameters instanceof TElRSAPublicKeyCrypto) {
                    if (((TElRSAPublicKeyCrypto)cryptoParameters).getCryptoType() == TSBRSAPublicKeyCryptoType.rsapktSSL3) {
                        signatureAlgorithm += ";Scheme=SSL3";
                    } else if (((TElRSAPublicKeyCrypto)cryptoParameters).getCryptoType() == TSBRSAPublicKeyCryptoType.rsapktPSS) {
                        // PSS adds salt size, trailer field, MGF algorithm and label as decimal or
                        // text values; a null label is written as empty.
                        signatureAlgorithm += ";Scheme=PSS;SaltSize=" + CoreUtils.intToString(((TElRSAPublicKeyCrypto)cryptoParameters).getSaltSize());
                        signatureAlgorithm += ";TrailerField=" + CoreUtils.intToString(((TElRSAPublicKeyCrypto)cryptoParameters).getTrailerField());
                        signatureAlgorithm += ";MGFAlgorithm=" + CoreUtils.intToString(((TElRSAPublicKeyCrypto)cryptoParameters).getMGFAlgorithm());
                        String label = ((TElRSAPublicKeyCrypto)cryptoParameters).getStrLabel();
                        signatureAlgorithm += ";StrLabel=" + (label != null ? label : "");
                    } else {
                        signatureAlgorithm += ";Scheme=PKCS1";
                    }
                }
            }
            // The input bytes are hex-encoded, and null input gives an empty hex string. For flags
            // values 3 or 4 the hex is wrapped together with both algorithm strings by
            // createSignRequest; other values send the bare hex.
            String sourceData = tlsState.getFlags() == 3 || tlsState.getFlags() == 4 ? HashAlgorithms.createSignRequest(tlsState, "", digestAlgorithm, signatureAlgorithm, CoreUtils.bytesToHex(inputData, 0, inputData != null ? inputData.length : 0)) : CoreUtils.bytesToHex(inputData, 0, inputData != null ? inputData.length : 0);
            String[] result = CoreUtils.singletonStringArray("");
            // The implementation returns its answer through result[0], which starts empty.
            onSignRequest("", digestAlgorithm, signatureAlgorithm, sourceData, result);
            // The answer is unwrapped with extractSignature for the same flags values used when
            // building the request, then decoded from hex.
            return CoreUtils.hexToBytes(tlsState.getFlags() == 3 || tlsState.getFlags() == 4 ? HashAlgorithms.extractSignature(tlsState, CoreUtils.unpackString(result)) : CoreUtils.unpackString(result));
        } catch (Throwable e) {
            return SBUtils.emptyArray();
        }
    }

    /**
     * Handles the OnTLSEstablished event of the TLS client.
     */
    @Override
    public final void tsbtlsEstablishedEventCallback(
            TObject sender) {
        ExternalSignature connection = new ExternalSignature();
        try {
            // fillInfo supplies the name, version text, cipher suite name and session ID, which
            // become the host, version, ciphersuite and connectionId arguments.
            ConnectionInfoHelper.DEFAULT.fillInfo(sender, connection);
            boolean[] validate = CoreUtils.singletonBooleanArray(false);
            onHandshakeDone(connection.name, connection.certificate, connection.digestAlgorithm, connection.signatureBytes, validate);
        } finally {
            CoreUtils.ignore(connection);
        }
    }

    /**
     * Handles the OnTLSPrepare event of the TLS client.
     */
    @Override
    public final void tsbtlsPrepareEventCallback(
            TObject sender) {
        // Unlike the init-session callback, this calls onSessionInit whether or not the session is
        // reused.
        onSessionInit(ConnectionInfoHelper.DEFAULT.getHost(sender), CoreUtils.singletonBooleanArray(false));
    }

    /**
     * Handles the OnTLSShutdown event of the TLS client.
     */
    @Override
    public final void tsbtlsShutdownEventCallback(
            TObject sender) {
        // Unconditional, unlike the close-session callback, which fires the hook only for reused
        // sessions.
        onTLSShutdown(ConnectionInfoHelper.DEFAULT.getHost(sender));
    }
}
