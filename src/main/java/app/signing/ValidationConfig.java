/*
 * Holds the trust material and options for certificate chain validation, and applies them to a
 * certificate validator, an HTTPS client and a chain builder. Five owned lists (certificates,
 * blocked and known certificates, CRLs, OCSP responses) take content through copying setters.
 * loadStores moves that content into in-memory storages, and configureValidator then passes those
 * storages to the validator together with the flags. Options can also be read and written by
 * string name through getConfigProperty and setConfigProperty, and names beginning with Chain go
 * through the chain builder. The proxy, socket and TLS settings objects are created once and
 * shared by the chain builder and configureHttpClient.
 */
package app.signing;

import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.HTTPClient.TElHTTPSClient;

/**
 * Configuration container for signature validation.
 *
 * <p>Aggregates collections of certificates, CRLs, and OCSP responses;
 * chain-validation tuning options (grace period, system-trust flags,
 * various extension-handling switches); the settings handed to the HTTP
 * client; and the chain builder used during validation.
 */
public class ValidationConfig extends ManagedBase {

    /**
     * The five owned lists are created once, and within this class they are never reassigned.
     * Setters copy into them or clear them rather than replacing them, so loadStores and the views
     * always use these same objects.
     */
    protected CertificateWrapperList certificates = new CertificateWrapperList();
    protected CertificateWrapperList blockedCertificates = new CertificateWrapperList();
    protected CertificateWrapperList knownCertificates = new CertificateWrapperList();
    protected CrlList crlList = new CrlList();
    /**
     * Unlike the other four lists, this one is created in the constructor body, ahead of the view
     * assignment that reads it.
     */
    protected OcspResponseList ocspResponses;
    // Each view points to the owned collection, or is null once it has been cleared.
    protected CertificateWrapperList certificatesView;
    protected CertificateWrapperList blockedCertificatesView;
    protected CertificateWrapperList knownCertificatesView;
    protected CrlList crlListView;
    protected OcspResponseList ocspResponsesView;

    /**
     * Each store is filled from its matching list by loadStores, loadKnownCertStore or
     * loadCrlStore, and emptied by clearStores. configureValidator passes these same objects to
     * the validator.
     */
    protected TElMemoryCertStorage certificateStore;
    protected TElMemoryCertStorage blockedCertStore;
    protected TElMemoryCertStorage knownCertStore;
    protected TElMemoryCRLStorage crlStore;
    protected TElOCSPResponseStorage ocspStore;

    /**
     * gracePeriod, revocationCheck and offlineMode are passed to configureValidator unchanged,
     * with no range check anywhere in this class.
     */
    protected int gracePeriod;
    protected int revocationCheck;
    protected boolean offlineMode;
    protected boolean forceCompleteChainValidation;
    /**
     * tolerateMinorChainIssues and lenientMode reach the validator as one argument, their logical
     * OR.
     */
    protected boolean tolerateMinorChainIssues;
    protected boolean lenientMode;
    protected boolean useSystemCertificates;
    protected boolean ignoreSystemTrust;
    protected boolean useMicrosoftCtl;
    protected boolean implicitlyTrustSelfSignedCertificates;
    protected boolean ignoreOcspNoCheckExtension;
    protected boolean promoteLongOcspResponses;
    protected boolean checkValidityPeriodForTrusted;
    protected boolean forceCompleteChainValidationForTrusted;
    /**
     * These two flags have no typed getter or setter. They are reached only by name, through
     * setConfigProperty and getConfigProperty.
     */
    protected boolean ignoreChainLoops;
    protected boolean dislikeOpenEndedOcsps;
    /**
     * The same three objects go to the chain builder's constructor and to configureHttpClient.
     * There are no setters for them, so callers change them in place through the getters.
     */
    protected AuthSettings proxySettings;
    protected ConnectionOptions socketSettings;
    protected SslSettings tlsSettings;
    /**
     * The ChainInterimResult, ChainInterimDetails and ChainCurrent properties are read or written
     * through this object.
     */
    protected CertificateValidationBridge chainBuilder;
    /**
     * These three per-run fields are written only by their own setters and by reset(), which puts
     * them back to their constructor values.
     */
    protected int chainValidationResult;
    protected int chainValidationDetails;
    protected String validationLog;
    protected boolean cacheValidationResults;

    /**
     * Field initializers run after super() and before this body, so the four lists declared with
     * initializers already exist when the views are pointed at them.
     */
    public ValidationConfig() {
        super();
        this.ocspResponses = new OcspResponseList();
        this.certificatesView = this.certificates;
        this.blockedCertificatesView = this.blockedCertificates;
        this.knownCertificatesView = this.knownCertificates;
        this.crlListView = this.crlList;
        this.ocspResponsesView = this.ocspResponses;
        // All five stores start empty and hold nothing until a load method copies the lists in.
        this.certificateStore = new TElMemoryCertStorage(null);
        this.blockedCertStore = new TElMemoryCertStorage(null);
        this.knownCertStore = new TElMemoryCertStorage(null);
        this.crlStore = new TElMemoryCRLStorage();
        this.ocspStore = new TElOCSPResponseStorage();
        this.gracePeriod = 0;
        // The default revocation check mode of 1 and the chainValidationResult of 3 below are separate values. reset()
        // restores chainValidationResult but not this one.
        this.revocationCheck = 1;
        this.offlineMode = false;
        this.forceCompleteChainValidation = true;
        this.tolerateMinorChainIssues = false;
        this.lenientMode = false;
        this.useSystemCertificates = true;
        this.ignoreSystemTrust = false;
        this.useMicrosoftCtl = false;
        this.implicitlyTrustSelfSignedCertificates = false;
        this.ignoreOcspNoCheckExtension = false;
        this.promoteLongOcspResponses = false;
        this.checkValidityPeriodForTrusted = true;
        this.forceCompleteChainValidationForTrusted = true;
        this.ignoreChainLoops = false;
        this.dislikeOpenEndedOcsps = false;
        // The settings objects must exist before the chain builder is constructed below, because
        // it receives them as arguments; moving that construction up would hand it nulls.
        this.proxySettings = new AuthSettings();
        this.socketSettings = new ConnectionOptions();
        this.tlsSettings = new SslSettings();
        this.chainBuilder = new CertificateValidationBridge(this.socketSettings, this.proxySettings, this.tlsSettings, this);
        this.chainValidationResult = 3;
        this.chainValidationDetails = 0;
        this.validationLog = "";
        this.cacheValidationResults = true;
    }

    public boolean isTolerateMinorChainIssues() {
        return this.tolerateMinorChainIssues;
    }

    public boolean isUseSystemCertificates() {
        return this.useSystemCertificates;
    }

    public boolean isIgnoreSystemTrust() {
        return this.ignoreSystemTrust;
    }

    public boolean isUseMicrosoftCtl() {
        return this.useMicrosoftCtl;
    }

    public boolean isImplicitlyTrustSelfSignedCertificates() {
        return this.implicitlyTrustSelfSignedCertificates;
    }

    public boolean isIgnoreOcspNoCheckExtension() {
        return this.ignoreOcspNoCheckExtension;
    }

    public boolean isPromoteLongOcspResponses() {
        return this.promoteLongOcspResponses;
    }

    public boolean isCheckValidityPeriodForTrusted() {
        return this.checkValidityPeriodForTrusted;
    }

    public boolean isForceCompleteChainValidationForTrusted() {
        return this.forceCompleteChainValidationForTrusted;
    }

    /**
     * This flag backs the UseValidationCache property name and is applied through the validator's
     * setCacheValidationResults.
     */
    public boolean isCacheValidationResults() {
        return this.cacheValidationResults;
    }

    /**
     * This restores only the per-run state to its constructor values: the status text, a chainValidationResult
     * of 3 and an index of 0. Flags, lists, stores and network settings keep their current values.
     */
    public void reset() {
        this.validationLog = "";
        this.chainValidationResult = 3;
        this.chainValidationDetails = 0;
    }

    /**
     * Any int is stored and passed unchanged to configureValidator, and no config property name
     * maps to this field.
     */
    public void setRevocationCheck(int revocationCheck) {
        this.revocationCheck = revocationCheck;
    }

    /**
     * Passing the very list getCrlList returned is a no-op, because it is the same reference as
     * the view. Any other non-null list has its content copied into the owned list by copyFrom,
     * and the argument's reference is not kept. Null clears the owned list and nulls the view. For
     * example, setCrlList(null) makes getCrlList return null, and a later setCrlList(x) copies x
     * and makes it return the owned list again. A second setCrlList(null) matches the null view
     * and does nothing.
     */
    public void setCrlList(CrlList crlList) {
        if (crlList != this.crlListView) {
            if (crlList != null) {
                this.crlList.copyFrom(crlList);
                this.crlListView = this.crlList;
            } else {
                this.crlList.clear();
                this.crlListView = null;
            }
        }
    }

    /**
     * Same reference, copy and null rule as setCrlList, applied to the blocked certificate list.
     */
    public void setBlockedCertificates(CertificateWrapperList blockedCertificates) {
        if (blockedCertificates != this.blockedCertificatesView) {
            if (blockedCertificates != null) {
                this.blockedCertificates.copyFrom(blockedCertificates);
                this.blockedCertificatesView = this.blockedCertificates;
            } else {
                this.blockedCertificates.clear();
                this.blockedCertificatesView = null;
            }
        }
    }

    /**
     * Same rule as setCrlList for the OCSP list. Because loadStores reads the owned list, a list
     * set to null loads as empty.
     */
    public void setOcspResponses(OcspResponseList ocspResponses) {
        if (ocspResponses != this.ocspResponsesView) {
            if (ocspResponses != null) {
                this.ocspResponses.copyFrom(ocspResponses);
                this.ocspResponsesView = this.ocspResponses;
            } else {
                this.ocspResponses.clear();
                this.ocspResponsesView = null;
            }
        }
    }

    /**
     * Names are matched case-insensitively, so "graceperiod" selects the GracePeriod branch.
     * Values pass through ValueConverter's validateInt or validateBoolean before reaching the
     * typed setter. The chain of branches is tried in order, and the first match wins.
     */
    public void setConfigProperty(String name, String value) {
        if (CoreUtils.equalsIgnoreCaseNullable(name, "GracePeriod")) {
            this.setGracePeriod(ConfigurableObject.ValueConverter.instance.validateInt(value));
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "ForceCompleteChainValidation")) {
            this.setForceCompleteChainValidation(ConfigurableObject.ValueConverter.instance.validateBoolean(value));
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "TolerateMinorChainIssues")) {
            this.setTolerateMinorChainIssues(ConfigurableObject.ValueConverter.instance.validateBoolean(value));
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "UseSystemCertificates")) {
            this.setUseSystemCertificates(ConfigurableObject.ValueConverter.instance.validateBoolean(value));
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreSystemTrust")) {
            this.setIgnoreSystemTrust(ConfigurableObject.ValueConverter.instance.validateBoolean(value));
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "UseMicrosoftCTL")) {
            this.setUseMicrosoftCtl(ConfigurableObject.ValueConverter.instance.validateBoolean(value));
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "ImplicitlyTrustSelfSignedCertificates")) {
            this.setImplicitlyTrustSelfSignedCertificates(ConfigurableObject.ValueConverter.instance.validateBoolean(value));
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreOCSPNoCheckExtension")) {
            this.setIgnoreOcspNoCheckExtension(ConfigurableObject.ValueConverter.instance.validateBoolean(value));
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "PromoteLongOCSPResponses")) {
            this.setPromoteLongOcspResponses(ConfigurableObject.ValueConverter.instance.validateBoolean(value));
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "CheckValidityPeriodForTrusted")) {
            this.setCheckValidityPeriodForTrusted(ConfigurableObject.ValueConverter.instance.validateBoolean(value));
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "ForceCompleteChainValidationForTrusted")) {
            this.setForceCompleteChainValidationForTrusted(ConfigurableObject.ValueConverter.instance.validateBoolean(value));
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "UseValidationCache")) {
            this.setCacheValidationResults(ConfigurableObject.ValueConverter.instance.validateBoolean(value));
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreChainLoops")) {
            // No setter exists for these two flags, so the parsed value is written to the field
            // directly.
            this.ignoreChainLoops = ConfigurableObject.ValueConverter.instance.validateBoolean(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "DislikeOpenEndedOCSPs")) {
            this.dislikeOpenEndedOcsps = ConfigurableObject.ValueConverter.instance.validateBoolean(value);
        } else if (this.getChainBuilder() != null) {
            if (CoreUtils.equalsIgnoreCaseNullable(name, "ChainInterimResult")) {
                this.getChainBuilder().setValidityResult(ConfigurableObject.ValueConverter.instance.validateInt(value));
            } else {
                if (!CoreUtils.equalsIgnoreCaseNullable(name, "ChainInterimDetails")) {
                    // With a null name the message ends after the colon, with no name appended.
                    CoreUtils.throwError(name != null ? "Unknown config property name: " + name : "Unknown config property name: ");
                    return;
                }

                this.getChainBuilder().setReasonCode(ConfigurableObject.ValueConverter.instance.validateInt(value));
            }
        } else {
            CoreUtils.throwError(name != null ? "Unknown config property name: " + name : "Unknown config property name: ");
        }
    }

    /**
     * Passes the stores held here, and most flags, in one call to
     * HashAlgorithms.configureValidator. It then sets the trust, OCSP and caching options on the
     * validator itself.
     */
    public void configureValidator(TElX509CertificateValidator validator) {
        // Example: lenientMode true and tolerateMinorChainIssues false pass true, the same as
        // setting tolerateMinorChainIssues alone.
        HashAlgorithms.configureValidator(validator, this.revocationCheck, this.offlineMode, this.tolerateMinorChainIssues || this.lenientMode, this.gracePeriod, this.useSystemCertificates, this.ignoreSystemTrust, this.useMicrosoftCtl, this.certificateStore, this.knownCertStore, this.crlStore, this.ocspStore, this.blockedCertStore);
        // These options are applied after HashAlgorithms.configureValidator, so they take the
        // values held here whatever that call set.
        validator.setImplicitlyTrustSelfSignedCertificates(this.implicitlyTrustSelfSignedCertificates);
        validator.setIgnoreOCSPNoCheckExtension(this.ignoreOcspNoCheckExtension);
        validator.setPromoteLongOCSPResponses(this.promoteLongOcspResponses);
        validator.setCheckValidityPeriodForTrusted(this.checkValidityPeriodForTrusted);
        validator.setForceCompleteChainValidationForTrusted(this.forceCompleteChainValidationForTrusted);
        validator.setCacheValidationResults(this.cacheValidationResults);
    }

    /**
     * The client receives the same socket, proxy and TLS objects that were given to the chain
     * builder. Edits made through getSocketSettings, getProxySettings or getTLSSettings therefore
     * show up here too.
     */
    public void configureHttpClient(TElHTTPSClient client) {
        ProxyConfigurer.configureHttpProxy(client, this.socketSettings, this.proxySettings, this.tlsSettings);
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    /**
     * The first group of names always counts as known. A Chain name counts only while the chain
     * builder is non-null, and any other name is unknown. Trace: "chaininterimresult" fails the
     * first group, so the negated chain is false, and the result becomes getChainBuilder() !=
     * null, which is true. "Foo" makes every negation true, so the result is false. This method
     * also accepts the read-only ChainCurrent names, which setConfigProperty rejects.
     */
    public boolean isKnownProperty(String name) {
        return CoreUtils.equalsIgnoreCaseNullable(name, "GracePeriod") || CoreUtils.equalsIgnoreCaseNullable(name, "ForceCompleteChainValidation") || CoreUtils.equalsIgnoreCaseNullable(name, "TolerateMinorChainIssues") || CoreUtils.equalsIgnoreCaseNullable(name, "UseSystemCertificates") || CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreSystemTrust") || CoreUtils.equalsIgnoreCaseNullable(name, "UseMicrosoftCTL") || CoreUtils.equalsIgnoreCaseNullable(name, "ImplicitlyTrustSelfSignedCertificates") || CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreOCSPNoCheckExtension") || CoreUtils.equalsIgnoreCaseNullable(name, "PromoteLongOCSPResponses") || CoreUtils.equalsIgnoreCaseNullable(name, "CheckValidityPeriodForTrusted") || CoreUtils.equalsIgnoreCaseNullable(name, "ForceCompleteChainValidationForTrusted") || CoreUtils.equalsIgnoreCaseNullable(name, "UseValidationCache") || CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreChainLoops") || CoreUtils.equalsIgnoreCaseNullable(name, "DislikeOpenEndedOCSPs") ? true : (!CoreUtils.equalsIgnoreCaseNullable(name, "ChainInterimResult") && !CoreUtils.equalsIgnoreCaseNullable(name, "ChainInterimDetails") && !CoreUtils.equalsIgnoreCaseNullable(name, "ChainCurrentCert") && !CoreUtils.equalsIgnoreCaseNullable(name, "ChainCurrentCACert") && !CoreUtils.equalsIgnoreCaseNullable(name, "ChainCurrentCRLSize") && !CoreUtils.equalsIgnoreCaseNullable(name, "ChainCurrentCRL") && !CoreUtils.equalsIgnoreCaseNullable(name, "ChainCurrentOCSP") && !CoreUtils.equalsIgnoreCaseNullable(name, "ChainCurrentOCSPSigner") ? false : this.getChainBuilder() != null);
    }

    /**
     * Uses the same case-insensitive names as setConfigProperty. Ints are rendered by formatLong
     * and booleans by formatBoolean. Certificates, CRLs and OCSP responses from the chain builder
     * are turned into text by HashAlgorithms helpers and wrapped with asIs.
     */
    public String getConfigProperty(String name) {
        if (CoreUtils.equalsIgnoreCaseNullable(name, "GracePeriod")) {
            return ConfigurableObject.ValueConverter.instance.formatLong(this.getGracePeriod());
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "ForceCompleteChainValidation")) {
            return ConfigurableObject.ValueConverter.instance.formatBoolean(this.isForceCompleteChainValidation());
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "TolerateMinorChainIssues")) {
            return ConfigurableObject.ValueConverter.instance.formatBoolean(this.isTolerateMinorChainIssues());
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "UseSystemCertificates")) {
            return ConfigurableObject.ValueConverter.instance.formatBoolean(this.isUseSystemCertificates());
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreSystemTrust")) {
            return ConfigurableObject.ValueConverter.instance.formatBoolean(this.isIgnoreSystemTrust());
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "UseMicrosoftCTL")) {
            return ConfigurableObject.ValueConverter.instance.formatBoolean(this.isUseMicrosoftCtl());
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "ImplicitlyTrustSelfSignedCertificates")) {
            return ConfigurableObject.ValueConverter.instance.formatBoolean(this.isImplicitlyTrustSelfSignedCertificates());
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreOCSPNoCheckExtension")) {
            return ConfigurableObject.ValueConverter.instance.formatBoolean(this.isIgnoreOcspNoCheckExtension());
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "PromoteLongOCSPResponses")) {
            return ConfigurableObject.ValueConverter.instance.formatBoolean(this.isPromoteLongOcspResponses());
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "CheckValidityPeriodForTrusted")) {
            return ConfigurableObject.ValueConverter.instance.formatBoolean(this.isCheckValidityPeriodForTrusted());
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "ForceCompleteChainValidationForTrusted")) {
            return ConfigurableObject.ValueConverter.instance.formatBoolean(this.isForceCompleteChainValidationForTrusted());
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "UseValidationCache")) {
            return ConfigurableObject.ValueConverter.instance.formatBoolean(this.isCacheValidationResults());
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreChainLoops")) {
            return ConfigurableObject.ValueConverter.instance.formatBoolean(this.ignoreChainLoops);
        } else if (CoreUtils.equalsIgnoreCaseNullable(name, "DislikeOpenEndedOCSPs")) {
            return ConfigurableObject.ValueConverter.instance.formatBoolean(this.dislikeOpenEndedOcsps);
        } else if (this.getChainBuilder() != null) {
            if (CoreUtils.equalsIgnoreCaseNullable(name, "ChainInterimResult")) {
                return ConfigurableObject.ValueConverter.instance.formatLong(this.getChainBuilder().getValidityResult());
            } else if (CoreUtils.equalsIgnoreCaseNullable(name, "ChainInterimDetails")) {
                return ConfigurableObject.ValueConverter.instance.formatLong(this.getChainBuilder().getReasonCode());
            } else if (CoreUtils.equalsIgnoreCaseNullable(name, "ChainCurrentCert")) {
                return ConfigurableObject.ValueConverter.instance.asIs(HashAlgorithms.certToHex(this.getChainBuilder().getCurrentCertificate()));
            } else if (CoreUtils.equalsIgnoreCaseNullable(name, "ChainCurrentCACert")) {
                return ConfigurableObject.ValueConverter.instance.asIs(HashAlgorithms.certToHex(this.getChainBuilder().getIssuerCertificate()));
            } else if (CoreUtils.equalsIgnoreCaseNullable(name, "ChainCurrentCRLSize")) {
                // The size is read directly from the builder's current CRL object, while the CRL
                // content just below goes through crlToString.
                return ConfigurableObject.ValueConverter.instance.formatLong(this.getChainBuilder().getCurrentCrl().getCRLSize());
            } else if (CoreUtils.equalsIgnoreCaseNullable(name, "ChainCurrentCRL")) {
                return ConfigurableObject.ValueConverter.instance.asIs(HashAlgorithms.crlToString(this.getChainBuilder().getCurrentCrl()));
            } else if (CoreUtils.equalsIgnoreCaseNullable(name, "ChainCurrentOCSP")) {
                return ConfigurableObject.ValueConverter.instance.asIs(HashAlgorithms.ocspResponseToString(this.getChainBuilder().getCurrentOcspResponse()));
            } else if (CoreUtils.equalsIgnoreCaseNullable(name, "ChainCurrentOCSPSigner")) {
                return ConfigurableObject.ValueConverter.instance.asIs(HashAlgorithms.certToHex(this.getChainBuilder().getSignerCertificate()));
            } else {
                CoreUtils.throwError(name != null ? "Unknown config property name: " + name : "Unknown config property name: ");
                return null;
            }
        } else {
            CoreUtils.throwError(name != null ? "Unknown config property name: " + name : "Unknown config property name: ");
            return null;
        }
    }

    /**
     * Only the storages are emptied. The lists and their views keep their content, so a following
     * loadStores fills the stores again from the lists.
     */
    public void clearStores() {
        this.certificateStore.clear();
        this.blockedCertStore.clear();
        this.knownCertStore.clear();
        this.crlStore.clear();
        this.ocspStore.clear();
    }

    public void setChainValidationResult(int chainValidationResult) {
        this.chainValidationResult = chainValidationResult;
    }

    public void setKnownCertificates(CertificateWrapperList knownCertificates) {
        // Same rule as setCrlList, applied to the known certificate list.
        if (knownCertificates != this.knownCertificatesView) {
            if (knownCertificates != null) {
                this.knownCertificates.copyFrom(knownCertificates);
                this.knownCertificatesView = this.knownCertificates;
            } else {
                this.knownCertificates.clear();
                this.knownCertificatesView = null;
            }
        }
    }

    /**
     * lenientMode has no config property name and only affects configureValidator, through the OR
     * with tolerateMinorChainIssues.
     */
    public void setLenientMode(boolean lenientMode) {
        this.lenientMode = lenientMode;
    }

    /**
     * Reads each owned list, not its view, into the matching store. Call it after the lists are
     * set and before configureValidator, so the validator is handed filled stores.
     */
    public void loadStores() {
        PgpStorageUtils.loadCertList(this.certificates, this.certificateStore, true);
        PgpStorageUtils.loadCertList(this.blockedCertificates, this.blockedCertStore, true);
        PgpStorageUtils.loadCertList(this.knownCertificates, this.knownCertStore, true);
        PgpStorageUtils.loadCrlList(this.crlList, this.crlStore, true);
        PgpStorageUtils.loadOcspList(this.ocspResponses, this.ocspStore, true);
    }

    /**
     * getValidationLog returns whatever is stored here, including null, until reset() sets it back
     * to the empty string.
     */
    public void setValidationLog(String validationLog) {
        this.validationLog = validationLog;
    }

    public void setChainValidationDetails(int chainValidationDetails) {
        this.chainValidationDetails = chainValidationDetails;
    }

    /**
     * Same reference, copy and null rule as setCrlList, applied to the main certificate list that
     * loadStores puts into certificateStore.
     */
    public void setCertificates(CertificateWrapperList certificates) {
        if (certificates != this.certificatesView) {
            if (certificates != null) {
                this.certificates.copyFrom(certificates);
                this.certificatesView = this.certificates;
            } else {
                this.certificates.clear();
                this.certificatesView = null;
            }
        }
    }

    public void setForceCompleteChainValidation(boolean forceCompleteChainValidation) {
        this.forceCompleteChainValidation = forceCompleteChainValidation;
    }

    public void loadKnownCertStore() {
        // This loads only the known certificate store, with the same arguments loadStores() uses for it.
        PgpStorageUtils.loadCertList(this.knownCertificates, this.knownCertStore, true);
    }

    /**
     * The GracePeriod property routes here after validateInt, and the value is stored without
     * bounds.
     */
    public void setGracePeriod(int gracePeriod) {
        this.gracePeriod = gracePeriod;
    }

    public void setTolerateMinorChainIssues(boolean tolerateMinorChainIssues) {
        this.tolerateMinorChainIssues = tolerateMinorChainIssues;
    }

    /**
     * Makes the same call loadStores makes for CRLs, so the CRL store can be refreshed without
     * touching the other four stores.
     */
    public void loadCrlStore() {
        PgpStorageUtils.loadCrlList(this.crlList, this.crlStore, true);
    }

    public void setUseSystemCertificates(boolean useSystemCertificates) {
        this.useSystemCertificates = useSystemCertificates;
    }

    /**
     * Returns the store object itself, which configureValidator also passes on, so any change made
     * through it reaches the validator.
     */
    public TElMemoryCertStorage getCertificateStore() {
        return this.certificateStore;
    }

    public void setIgnoreSystemTrust(boolean ignoreSystemTrust) {
        this.ignoreSystemTrust = ignoreSystemTrust;
    }

    public TElMemoryCertStorage getKnownCertStore() {
        return this.knownCertStore;
    }

    public void setUseMicrosoftCtl(boolean useMicrosoftCtl) {
        this.useMicrosoftCtl = useMicrosoftCtl;
    }

    public TElMemoryCRLStorage getCrlStore() {
        return this.crlStore;
    }

    public void setImplicitlyTrustSelfSignedCertificates(boolean implicitlyTrustSelfSignedCertificates) {
        this.implicitlyTrustSelfSignedCertificates = implicitlyTrustSelfSignedCertificates;
    }

    public TElOCSPResponseStorage getOcspStore() {
        return this.ocspStore;
    }

    public void setIgnoreOcspNoCheckExtension(boolean ignoreOcspNoCheckExtension) {
        this.ignoreOcspNoCheckExtension = ignoreOcspNoCheckExtension;
    }

    /**
     * Within this class the field is assigned only in the constructor, so the property methods'
     * null checks take the builder branch unless a subclass changes it.
     */
    public CertificateValidationBridge getChainBuilder() {
        return this.chainBuilder;
    }

    public void setPromoteLongOcspResponses(boolean promoteLongOcspResponses) {
        this.promoteLongOcspResponses = promoteLongOcspResponses;
    }

    /**
     * Returns the view rather than the owned list, so the result is null after
     * setCertificates(null) until a non-null list is set.
     */
    public CertificateWrapperList getCertificates() {
        return this.certificatesView;
    }

    public void setCheckValidityPeriodForTrusted(boolean checkValidityPeriodForTrusted) {
        this.checkValidityPeriodForTrusted = checkValidityPeriodForTrusted;
    }

    public CertificateWrapperList getBlockedCertificates() {
        // This returns the view, which is null after setBlockedCertificates(null).
        return this.blockedCertificatesView;
    }

    public void setForceCompleteChainValidationForTrusted(boolean forceCompleteChainValidationForTrusted) {
        this.forceCompleteChainValidationForTrusted = forceCompleteChainValidationForTrusted;
    }

    public CertificateWrapperList getKnownCertificates() {
        // This returns the view, which is null after setKnownCertificates(null).
        return this.knownCertificatesView;
    }

    public void setCacheValidationResults(boolean cacheValidationResults) {
        this.cacheValidationResults = cacheValidationResults;
    }

    /**
     * Returns the CRL view, which is null after setCrlList(null), even though loadStores still
     * reads the owned, cleared list.
     */
    public CrlList getCrlList() {
        return this.crlListView;
    }

    /**
     * Returns the OCSP view, following the same null rule as the other list getters.
     */
    public OcspResponseList getOcspResponses() {
        return this.ocspResponsesView;
    }

    /**
     * Only setRevocationCheck changes this value, so it stays 1 from construction unless set.
     */
    public int getRevocationCheck() {
        return this.revocationCheck;
    }

    /**
     * Only setOfflineMode changes this flag, and configureValidator passes it unchanged.
     */
    public boolean isOfflineMode() {
        return this.offlineMode;
    }

    public boolean isLenientMode() {
        return this.lenientMode;
    }

    /**
     * Returns the shared proxy settings object, which is also held by the chain builder and used
     * by configureHttpClient.
     */
    public AuthSettings getProxySettings() {
        return this.proxySettings;
    }

    public ConnectionOptions getSocketSettings() {
        return this.socketSettings;
    }

    /**
     * Returns the shared TLS settings object. Since it has no setter, changes must be made on this
     * object.
     */
    public SslSettings getTLSSettings() {
        return this.tlsSettings;
    }

    /**
     * Reads 3 after construction or reset() until setChainValidationResult changes it. It is a
     * separate value from ChainInterimResult, which is read from the chain builder.
     */
    public int getChainValidationResult() {
        return this.chainValidationResult;
    }

    /**
     * Reads 0 after construction or reset() until setChainValidationDetails changes it.
     */
    public int getChainValidationDetails() {
        return this.chainValidationDetails;
    }

    /**
     * Reads the empty string after construction or reset().
     */
    public String getValidationLog() {
        return this.validationLog;
    }

    /**
     * Backs the GracePeriod property, which getConfigProperty renders through formatLong.
     */
    public int getGracePeriod() {
        return this.gracePeriod;
    }

    /**
     * Backs the ForceCompleteChainValidation property, which starts as true.
     */
    public boolean isForceCompleteChainValidation() {
        return this.forceCompleteChainValidation;
    }
}
