/*
 * Holds the client-side TLS state for an HTTPS client and routes the client's TLS events to
 * registered listeners. bindClient installs this object as the handler for certificate-needed,
 * certificate-validate, validator-prepared and validator-finished, handshake-prepare, established
 * and shutdown events. The validation handlers record results in a shared ChannelInfo and collect
 * peer certificates into validatedCerts. Host-cert listeners can then overturn the verdict; when
 * the peer is accepted, the configured client chain is loaded into clientCertStorage and handed to
 * the client. The certificate-needed handler gives out that chain one certificate per call, with
 * certIndex tracking progress, and several config properties expose the recorded state as strings.
 */
package app.signing;

import java.util.ArrayList;

import org.freepascal.rtl.TObject;

import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.SSLClient.TElCustomSimpleSSLClient;
import obnorix.SSLClient.TSBCertificateNeededExEvent;
import obnorix.SSLClient.TSBSSLCertValidatorFinishedEvent;
import obnorix.SSLClient.TSBSSLCertValidatorPreparedEvent;
import obnorix.SSLClient.TSBTLSEstablishedEvent;
import obnorix.SSLClient.TSBTLSPrepareEvent;
import obnorix.SSLClient.TSBTLSShutdownEvent;

/**
 * Implements every event callback interface itself, so the one instance can be wrapped by each
 * event object that bindClient installs.
 */
public class Session extends ValidationConfig
        implements TSBCertificateValidateEvent.Callback, TSBCertificateNeededExEvent.Callback,
        TSBSSLCertValidatorFinishedEvent.Callback, TSBSSLCertValidatorPreparedEvent.Callback,
        TSBTLSEstablishedEvent.Callback, TSBTLSPrepareEvent.Callback, TSBTLSShutdownEvent.Callback {

    /**
     * Either null or the same object as certChainBuffer, so setCertChain copies a caller's list
     * into owned storage instead of keeping it.
     */
    protected CertificateWrapperList certChain;
    /**
     * Owned list that setCertChain reuses on every call; it stays allocated even while certChain
     * is null.
     */
    protected CertificateWrapperList certChainBuffer;
    /**
     * Accumulates peer certificates from both validation handlers across a connection's
     * validations.
     */
    protected CertificateWrapperList validatedCerts;
    /**
     * Rebuilt from certChain each time a peer certificate is accepted and then set as the client's
     * certificate storage.
     */
    protected TElMemoryCertStorage clientCertStorage;
    protected ChannelInfo validationState;
    /**
     * Starts false; when true, the listener vote starts at accepted and non-leaf chain members are
     * forced to cvOk.
     */
    protected boolean allowInvalidCerts;
    protected boolean useValidatorSettings;
    /**
     * Set to -1 by bindClient to mean cert-needed listeners are still due; Java starts it at 0, so
     * before bindClient the listeners are skipped and the chain is served from its first entry.
     */
    protected int certIndex;
    /**
     * The five listener lists stay null until the first listener of that kind is added.
     */
    protected ArrayList<TLSCertValidateListener> hostCertListeners;
    protected ArrayList<TLSHandshakeStateListener> prepareListeners;
    protected ArrayList<TLSEstablishedWithSessionListener> establishedListeners;
    protected ArrayList<TLSShutdownStateListener> shutdownListeners;
    protected ArrayList<TLSCertNeededListener> certNeededListeners;

    public Session() {
        // Both references start on the same empty list, so getCertChain returns a non-null empty
        // chain until setCertChain(null) is called.
        this.certChain = this.certChainBuffer = new CertificateWrapperList();
        this.validatedCerts = new CertificateWrapperList();
        this.clientCertStorage = new TElMemoryCertStorage(null);
        this.validationState = new ChannelInfo();
        this.allowInvalidCerts = false;
        this.useValidatorSettings = false;
    }

    public boolean isAllowInvalidCerts() {
        return this.allowInvalidCerts;
    }

    public boolean isUseValidatorSettings() {
        return this.useValidatorSettings;
    }

    public CertificateWrapperList getCertChain() {
        return this.certChain;
    }

    public CertificateWrapperList getValidatedCerts() {
        return this.validatedCerts;
    }

    public ChannelInfo getValidationState() {
        return this.validationState;
    }

    /**
     * Null listeners are ignored, and a listener added twice is notified twice, because the list
     * keeps duplicates.
     */
    public void addCertNeededListener(TLSCertNeededListener listener) {
        if (listener == null) {
            return;
        }
        if (this.certNeededListeners == null) {
            this.certNeededListeners = new ArrayList<TLSCertNeededListener>();
        }
        this.certNeededListeners.add(listener);
    }

    public void addHostCertListener(TLSCertValidateListener listener) {
        if (listener == null) {
            return;
        }
        if (this.hostCertListeners == null) {
            this.hostCertListeners = new ArrayList<TLSCertValidateListener>();
        }
        this.hostCertListeners.add(listener);
    }

    public void addEstablishedListener(TLSEstablishedWithSessionListener listener) {
        if (listener == null) {
            return;
        }
        if (this.establishedListeners == null) {
            this.establishedListeners = new ArrayList<TLSEstablishedWithSessionListener>();
        }
        this.establishedListeners.add(listener);
    }

    public void addPrepareListener(TLSHandshakeStateListener listener) {
        if (listener == null) {
            return;
        }
        if (this.prepareListeners == null) {
            this.prepareListeners = new ArrayList<TLSHandshakeStateListener>();
        }
        this.prepareListeners.add(listener);
    }

    public void addShutdownListener(TLSShutdownStateListener listener) {
        if (listener == null) {
            return;
        }
        if (this.shutdownListeners == null) {
            this.shutdownListeners = new ArrayList<TLSShutdownStateListener>();
        }
        this.shutdownListeners.add(listener);
    }

    // The engines register every kind through one overloaded addListener.

    public void addListener(TLSCertNeededListener listener) {
        // Each overload only picks the matching add method; the overload is chosen by the
        // argument's static type.
        addCertNeededListener(listener);
    }

    public void addListener(TLSCertValidateListener listener) {
        addHostCertListener(listener);
    }

    public void addListener(TLSEstablishedWithSessionListener listener) {
        addEstablishedListener(listener);
    }

    public void addListener(TLSHandshakeStateListener listener) {
        addPrepareListener(listener);
    }

    public void addListener(TLSShutdownStateListener listener) {
        addShutdownListener(listener);
    }

    /**
     * The chain builder's listeners, under the names the CAdES engines use for them.
     */
    public CertificateValidationBridge getChainValidation() {
        // Both accessors return the same chain-builder object, so listeners attached through
        // either name share one sink.
        return getChainBuilder();
    }

    public CertificateValidationBridge getEventSink() {
        return getChainBuilder();
    }

    @Override
    public void setConfigProperty(String propertyId, String value) {
        // Only the validator-settings flag can be written here, matched case-insensitively; the
        // four read-only TLS names listed in isKnownProperty fall through to the superclass.
        if (CoreUtils.equalsIgnoreCaseNullable(propertyId, "UseValidatorSettingsForTLSValidation")) {
            this.useValidatorSettings = ConfigurableObject.ValueConverter.instance.validateBoolean(value);
        } else {
            super.setConfigProperty(propertyId, value);
        }
    }

    @Override
    public boolean isKnownProperty(String propertyId) {
        // Adds five TLS names to the superclass's set, so callers can probe them before reading.
        return super.isKnownProperty(propertyId)
                || CoreUtils.equalsIgnoreCaseNullable(propertyId, "UseValidatorSettingsForTLSValidation")
                || CoreUtils.equalsIgnoreCaseNullable(propertyId, "TLSClientAuthRequested")
                || CoreUtils.equalsIgnoreCaseNullable(propertyId, "TLSValidationLog")
                || CoreUtils.equalsIgnoreCaseNullable(propertyId, "TLSChainValidationResult")
                || CoreUtils.equalsIgnoreCaseNullable(propertyId, "TLSChainValidationDetails");
    }

    @Override
    public String getConfigProperty(String propertyId) {
        boolean value;
        // Each TLS name is formatted from the live ChannelInfo; for example, a stored chain result
        // code of 2 is returned as formatInt(2), and the flags go through formatBoolean.
        if (CoreUtils.equalsIgnoreCaseNullable(propertyId, "TLSClientAuthRequested")) {
            value = this.getValidationState().getClientAuthRequested();
            return ConfigurableObject.ValueConverter.instance.formatBoolean(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(propertyId, "TLSValidationLog")) {
            return ConfigurableObject.ValueConverter.instance.asIs(this.getValidationState().getValidationLog());
        } else if (CoreUtils.equalsIgnoreCaseNullable(propertyId, "TLSChainValidationResult")) {
            return ConfigurableObject.ValueConverter.instance.formatInt(this.getValidationState().getChainValidationResult());
        } else if (CoreUtils.equalsIgnoreCaseNullable(propertyId, "TLSChainValidationDetails")) {
            return ConfigurableObject.ValueConverter.instance.formatInt(this.getValidationState().getChainValidationDetails());
        } else if (CoreUtils.equalsIgnoreCaseNullable(propertyId, "UseValidatorSettingsForTLSValidation")) {
            value = this.useValidatorSettings;
            return ConfigurableObject.ValueConverter.instance.formatBoolean(value);
        } else {
            return super.getConfigProperty(propertyId);
        }
    }

    @Override
    public void clearStores() {
        super.clearStores();
        // The client storage is also emptied; the next accepted validation fills it again from
        // certChain.
        this.clientCertStorage.clear();
    }

    public void bindClient(TElHTTPSClient client) {
        // A negative index means the cert-needed listeners have not been notified yet
        this.certIndex = -1;
        // Every event is wrapped around this same object, so all of them share the fields above.
        client.setOnCertificateValidate(new TSBCertificateValidateEvent(this));
        client.setOnCertValidatorPrepared(new TSBSSLCertValidatorPreparedEvent(this));
        client.setOnCertValidatorFinished(new TSBSSLCertValidatorFinishedEvent(this));
        client.setOnTLSPrepare(new TSBTLSPrepareEvent(this));
        client.setOnTLSEstablished(new TSBTLSEstablishedEvent(this));
        client.setOnTLSShutdown(new TSBTLSShutdownEvent(this));
        client.setOnCertificateNeededEx(new TSBCertificateNeededExEvent(this));
    }

    public void setCertChain(CertificateWrapperList value) {
        // Passing the current chain, which is the buffer itself, returns at once and leaves it
        // untouched.
        if (value == this.certChain) {
            return;
        }
        if (value != null) {
            // A non-null list is copied into the buffer and certChain points back at the buffer;
            // null empties the buffer and detaches certChain until the next non-null value.
            this.certChainBuffer.copyFrom(value);
            this.certChain = this.certChainBuffer;
        } else {
            this.certChainBuffer.clear();
            this.certChain = null;
        }
    }

    @Override
    public final TElX509Certificate tsbCertificateNeededExEventCallback(TObject sender) {
        TElCustomSimpleSSLClient clientSender;
        // Listeners are notified only on the first request after bindClient, and only if at least
        // one is registered; certIndex then moves to 0 so later calls skip this block.
        if (this.certIndex < 0) {
            if (this.certNeededListeners != null && this.certNeededListeners.size() > 0) {
                String host = DtlsBase.ConnectionInfoHelper.DEFAULT.getHost(sender);

                String daNs = "";
                clientSender = (sender instanceof TElCustomSimpleSSLClient) ? ((TElCustomSimpleSSLClient) sender) : null;
                int caCount = clientSender.getExtensions().getAcceptableCACount();
                // Builds one line per acceptable CA with a CRLF after each; two CAs give
                // "dn1\r\ndn2\r\n", and a CA whose DN string is null still adds its line break, so
                // the line count matches the CA count.
                for (int i = 0; i < caCount; i++) {
                    String saveCa = ((sender instanceof TElCustomSimpleSSLClient) ? ((TElCustomSimpleSSLClient) sender) : null).getExtensions().getAcceptableCA(i).saveToDNString();
                    if (saveCa != null) {
                        daNs = daNs.concat(saveCa);
                    }
                    daNs = daNs + "\r\n";
                }
                int count = this.certNeededListeners.size();
                // Listeners run before the chain is read below, so one that calls setCertChain
                // here decides which certificates are served.
                for (int i = 0; i < count; i++) {
                    this.certNeededListeners.get(i).fireTLSCertNeeded(host, daNs);
                }
                this.certIndex = 0;
            }
        }
        TElX509Certificate result = null;
        // Each call returns the next chain entry and advances certIndex; with a two-certificate
        // chain, successive calls return entry 0, entry 1, then null.
        if (this.getCertChain() != null && this.certIndex < this.getCertChain().count()) {
            CertificateWrapper entry = this.getCertChain().getEntry(this.certIndex);
            TElX509CertificateEx value = entry.getCertificate();
            result = value;
            ++this.certIndex;
        }
        return result;
    }

    @Override
    public final void tsbCertificateValidateEventCallback(TObject sender, TElX509Certificate certificate, TElX509CertificateValidateResult status) {
        if (!(sender instanceof TElCustomSimpleSSLClient)) {
            return;
        }
        TElCustomSimpleSSLClient clientSender = (TElCustomSimpleSSLClient) sender;
        // The client-auth flag is refreshed on every validation, so TLSClientAuthRequested
        // reflects the latest handshake.
        this.validationState.clientAuthRequested = clientSender.getConnectionInfo().getClientAuthRequested();
        // Only the leaf certificate is passed to the listeners; other chain members keep their validation status
        boolean showNoChainDialog = certificate.getChain() == null || certificate.getChain().getCertificate(0).equals(certificate);
        if (!showNoChainDialog) {
            // A non-leaf certificate is forced to cvOk only when invalid certificates are allowed;
            // otherwise its status is returned unchanged.
            if (this.isAllowInvalidCerts()) {
                status.Validity = TSBCertificateValidity.cvOk;
            }
            return;
        }
        PgpStorageUtils.addCertChainToList(certificate, this.validatedCerts, true);
        // The vote starts true if invalid certificates are allowed or the status is already cvOk.
        // Each listener sees and may change the value left by the one before it, and the last
        // value decides; for example, an invalid status with allowInvalidCerts false starts false,
        // and one listener setting true makes it cvOk.
        boolean allowInvalid = this.isAllowInvalidCerts() || status.Validity == TSBCertificateValidity.cvOk;
        boolean[] simulateYes = CoreUtils.singletonBooleanArray(allowInvalid);
        int count = this.hostCertListeners == null ? 0 : this.hostCertListeners.size();
        for (int i = 0; i < count; i++) {
            this.hostCertListeners.get(i).fireTLSCertValidate(clientSender.getRemoteHost(), clientSender.getRemoteIP(), simulateYes);
        }
        boolean valid = CoreUtils.unpackBoolean(simulateYes);
        if (valid) {
            status.Validity = TSBCertificateValidity.cvOk;
            // On acceptance the client storage is refilled from the current chain, or emptied when
            // certChain is null, and then attached so client authentication uses it.
            if (this.certChain != null) {
                PgpStorageUtils.loadCertList(this.certChain, this.clientCertStorage, true);
            } else {
                this.clientCertStorage.clear();
            }
            clientSender.setClientCertStorage(this.clientCertStorage);
        } else {
            // Rejection forces cvInvalid whatever the validator reported.
            status.Validity = TSBCertificateValidity.cvInvalid;
        }
    }

    @Override
    public final void tsbsslCertValidatorFinishedEventCallback(TObject sender, TElX509CertificateValidator validator, TElX509Certificate certificate, TElX509CertificateValidateResult status) {
        if (!(sender instanceof TElCustomSimpleSSLClient)) {
            return;
        }
        TElCustomSimpleSSLClient clientSender = (TElCustomSimpleSSLClient) sender;
        String validationLog = this.validationState.getValidationLog();
        String name = validator.getInternalLogger().getLog().getText();
        if (validationLog == null || !validationLog.equals(null)) {
            if (name == null || !name.equals(null)) {
                validationLog = validationLog.concat(name);
            }
        } else {
            validationLog = name;
        }
        this.validationState.setValidationLog(validationLog);
        // Validity and reason are stored as integer codes, later exposed as
        // TLSChainValidationResult and TLSChainValidationDetails.
        this.validationState.setChainValidationResult(HashAlgorithms.certValidityCode(status.Validity));
        this.validationState.setChainValidationDetails(HashAlgorithms.sameCode(status.Reason));
        this.validationState.clientAuthRequested = clientSender.getConnectionInfo().getClientAuthRequested();
        PgpStorageUtils.addCertChainToList(certificate, this.validatedCerts, true);
        // Listeners vote here only when peer verification is enabled in the TLS settings;
        // otherwise the validator's status is kept as it is.
        if (this.getTLSSettings().isVerifyPeer()) {
            boolean allowInvalid = this.isAllowInvalidCerts() || status.Validity == TSBCertificateValidity.cvOk;
            boolean[] simulateYes = CoreUtils.singletonBooleanArray(allowInvalid);
            int count = this.hostCertListeners == null ? 0 : this.hostCertListeners.size();
            for (int i = 0; i < count; i++) {
                this.hostCertListeners.get(i).fireTLSCertValidate(clientSender.getRemoteHost(), clientSender.getRemoteIP(), simulateYes);
            }
            boolean valid = CoreUtils.unpackBoolean(simulateYes);
            // The accept and reject branches mirror the certificate-validate handler: accepting
            // refreshes and attaches the client storage, and rejecting forces cvInvalid.
            if (valid) {
                status.Validity = TSBCertificateValidity.cvOk;
                if (this.certChain != null) {
                    PgpStorageUtils.loadCertList(this.certChain, this.clientCertStorage, true);
                } else {
                    this.clientCertStorage.clear();
                }
                clientSender.setClientCertStorage(this.clientCertStorage);
            } else {
                status.Validity = TSBCertificateValidity.cvInvalid;
            }
        }

        // Runs whether or not peer verification is enabled, so the chain builder always sees the
        // validator that finished.
        this.chainBuilder.attachDefaultValidator(validator);
    }

    @Override
    public final TElX509CertificateValidator tsbsslCertValidatorPreparedEventCallback(TObject sender, TElX509CertificateValidator validator, TElX509Certificate certificate) {
        // The session's own validation settings are applied to the TLS validator only when
        // UseValidatorSettingsForTLSValidation is true.
        if (this.isUseValidatorSettings()) {
            this.configureValidator(validator);
        }
        // The chain builder is attached to every prepared validator, and the same validator is
        // returned for the client to use.
        this.chainBuilder.attachToValidator(validator);
        return validator;
    }

    @Override
    public final void tsbtlsEstablishedEventCallback(TObject sender) {
        // Returns before any allocation when no listener is registered.
        if (this.establishedListeners == null || this.establishedListeners.size() <= 0) {
            return;
        }
        ExternalSignature signature = new ExternalSignature();

        try {
            // The sender's connection details fill the signature object, whose name, certificate,
            // digest algorithm and bytes are passed to each listener.
            DtlsBase.ConnectionInfoHelper.DEFAULT.fillInfo(sender, signature);

            boolean success = false;
            // All listeners share this one-element flag, which starts false.
            boolean[] refSuccess = CoreUtils.singletonBooleanArray(success);

            int count = this.establishedListeners.size();
            for (int i = 0; i < count; i++) {
                this.establishedListeners.get(i).fireTLSEstablished(signature.name, signature.certificate, signature.digestAlgorithm, signature.signatureBytes, refSuccess);
            }

        } finally {
            // Freed in the finally block, so it is released even if filling it or a listener
            // throws.
            CoreUtils.free(signature);
        }
    }

    @Override
    public final void tsbtlsPrepareEventCallback(TObject sender) {
        if (this.prepareListeners == null || this.prepareListeners.size() <= 0) {
            return;
        }
        String host = DtlsBase.ConnectionInfoHelper.DEFAULT.getHost(sender);
        boolean enable = false;
        // Each listener receives the host and the same one-element flag, which starts false.
        boolean[] enabl = CoreUtils.singletonBooleanArray(enable);
        int count = this.prepareListeners.size();
        for (int i = 0; i < count; i++) {
            this.prepareListeners.get(i).fireTLSHandshake(host, enabl);
        }
    }

    @Override
    public final void tsbtlsShutdownEventCallback(TObject sender) {
        if (this.shutdownListeners == null || this.shutdownListeners.size() <= 0) {
            return;
        }

        // Each shutdown listener receives only the host name resolved from the sender.
        String host = DtlsBase.ConnectionInfoHelper.DEFAULT.getHost(sender);
        int count = this.shutdownListeners.size();
        for (int i = 0; i < count; i++) {
            this.shutdownListeners.get(i).fireTLSShutdown(host);
        }
    }
}
