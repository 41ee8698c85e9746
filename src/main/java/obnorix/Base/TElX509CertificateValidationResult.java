/*
 * Records the outcome of one certificate validation (validity, an integer reason and the time it
 * was validated) next to a snapshot of thirty settings copied from a TElX509CertificateValidator
 * when the result is built. The constructor fills the snapshot, and setters may change any stored
 * value afterwards. equalParams compares the snapshots of two results field by field, so a caller
 * can tell whether two results were produced under identical validator settings. The outcome
 * fields are never copied from the validator and are filled only through their setters.
 */
package obnorix.Base;

public class TElX509CertificateValidationResult extends TSBBaseObject {

    /**
     * Not set by either constructor, so it stays null until setLastValidatedTime is called;
     * getLastValidatedTime can therefore return null.
     */
    protected java.util.Date FLastValidatedTime;
    /**
     * Defaults to 0 until setReason stores a value; the class gives the number no meaning of its
     * own and only stores it.
     */
    protected int FReason;
    /**
     * Null until setValidity is called; neither constructor assigns it.
     */
    protected TSBCertificateValidity FValidity;

    // this group is a copy of the respective validator parameters
    protected boolean FIgnoreSystemTrust;
    protected boolean FUseSystemStorages;
    /**
     * Compared with plain equality in equalParams, so two flag sets differing in any single bit
     * count as different parameters, e.g. 1 against 3 gives false.
     */
    protected int FSystemStoreFlags;
    protected boolean FCheckCRL;
    protected boolean FCheckOCSP;
    protected boolean FCheckValidityPeriodForTrusted;
    protected boolean FIgnoreCAKeyUsage;
    protected boolean FIgnoreRevocationKeyUsage;
    protected boolean FIgnoreSSLKeyUsage;
    protected boolean FIgnoreBadOCSPChains;
    protected boolean FIgnoreCRLIssuerKeyID;
    protected boolean FIgnoreCertIssuerKeyID;
    protected boolean FIgnoreCABasicConstraints;
    protected boolean FIgnoreCANameConstraints;
    protected boolean FIgnoreOCSPNoCheckExtension;
    protected boolean FIgnoreChainLoops;
    protected boolean FDislikeOpenEndedOCSPs;
    protected boolean FMandatoryCRLCheck;
    protected boolean FMandatoryOCSPCheck;
    protected boolean FMandatoryRevocationCheck;
    protected boolean FValidateInvalidCertificates;
    protected boolean FForceCompleteChainValidationForTrusted;
    protected boolean FForceRevocationCheckForRoot;
    protected boolean FOfflineMode;
    /**
     * Also compared exactly in equalParams, so even a difference of one unit between two results
     * makes them unequal.
     */
    protected int FRevocationMomentGracePeriod;
    protected boolean FImplicitlyTrustSelfSignedCertificates;
    protected boolean FPromoteLongOCSPResponses;
    /**
     * The only reference in the snapshot; equalParams calls fpcOrdinal on it and on the other
     * result's value, so both must be non-null when comparing.
     */
    protected TSBX509RevocationCheckPreference FRevocationCheckPreference;
    protected boolean FLookupCRLByNameIfDPNotPresent;
    protected boolean FSkipSubjectNameIfAltNameExists;

    static {
        // Runs once when the class is loaded; the helper it calls has an empty body.
        fpc_init_typed_consts_helper();
    }

    /**
     * The validator must be non-null, since its first getter is called immediately. Each of the
     * thirty snapshot fields is read from the matching validator getter exactly once, so later
     * changes to the validator do not reach this result; validity, reason and last validated time
     * keep their defaults.
     */
    public TElX509CertificateValidationResult(TElX509CertificateValidator validator) {
        FIgnoreSystemTrust = validator.getIgnoreSystemTrust();
                        FUseSystemStorages = validator.getUseSystemStorages();
                        FSystemStoreFlags = validator.getSystemStoreFlags();
                        FCheckCRL = validator.getCheckCRL();
                        FCheckOCSP = validator.getCheckOCSP();
                        FCheckValidityPeriodForTrusted = validator.getCheckValidityPeriodForTrusted();
                        FIgnoreCAKeyUsage = validator.getIgnoreCAKeyUsage();
                        FIgnoreRevocationKeyUsage = validator.getIgnoreRevocationKeyUsage();
                        FIgnoreSSLKeyUsage = validator.getIgnoreSSLKeyUsage();
                        FIgnoreBadOCSPChains = validator.getIgnoreBadOCSPChains();
                        FIgnoreCRLIssuerKeyID = validator.getIgnoreCRLIssuerKeyID();
                        FIgnoreCertIssuerKeyID = validator.getIgnoreCertIssuerKeyID();
                        FIgnoreCABasicConstraints = validator.getIgnoreCABasicConstraints();
                        FIgnoreCANameConstraints = validator.getIgnoreCANameConstraints();
                        FIgnoreOCSPNoCheckExtension = validator.getIgnoreOCSPNoCheckExtension();
                        FIgnoreChainLoops = validator.getIgnoreChainLoops();
                        FDislikeOpenEndedOCSPs = validator.getDislikeOpenEndedOCSPs();
                        FMandatoryCRLCheck = validator.getMandatoryCRLCheck();
                        FMandatoryOCSPCheck = validator.getMandatoryOCSPCheck();
                        FMandatoryRevocationCheck = validator.getMandatoryRevocationCheck();
                        FValidateInvalidCertificates = validator.getValidateInvalidCertificates();
                        FForceCompleteChainValidationForTrusted = validator.getForceCompleteChainValidationForTrusted();
                        FForceRevocationCheckForRoot = validator.getForceRevocationCheckForRoot();
                        FOfflineMode = validator.getOfflineMode();
                        FRevocationMomentGracePeriod = validator.getRevocationMomentGracePeriod();
                        FImplicitlyTrustSelfSignedCertificates = validator.getImplicitlyTrustSelfSignedCertificates();
                        FPromoteLongOCSPResponses = validator.getPromoteLongOCSPResponses();
                        // Only the reference is stored here, and equalParams later dereferences
                        // it, so a validator returning null here makes every equalParams call
                        // involving this result throw.
                        FRevocationCheckPreference = validator.getRevocationCheckPreference();
                        FLookupCRLByNameIfDPNotPresent = validator.getLookupCRLByNameIfDPNotPresent();
                        FSkipSubjectNameIfAltNameExists = validator.getSkipSubjectNameIfAltNameExists();
    }

    /**
     * Adds nothing to the base class teardown; it only delegates to it.
     */
    @Override
    public void Destroy() {
        super.Destroy();
    }

    // True when the copied validator parameters of both results are the same
    public final boolean equalParams(TElX509CertificateValidationResult vr) {
        // The conditions are joined with short-circuit &&, so evaluation stops at the first
        // mismatch; if only CheckOCSP differs, the later fields are never read. vr must be
        // non-null. The preference is compared by ordinal rather than by reference. Validity,
        // reason and last validated time are left out, so two results with different outcomes but
        // the same settings return true.
        boolean result = vr.getIgnoreSystemTrust() == FIgnoreSystemTrust &&
                        vr.getUseSystemStorages() == FUseSystemStorages &&
                        vr.getSystemStoreFlags() == FSystemStoreFlags &&
                        vr.getCheckCRL() == FCheckCRL &&
                        vr.getCheckOCSP() == FCheckOCSP &&
                        vr.getCheckValidityPeriodForTrusted() == FCheckValidityPeriodForTrusted &&
                        vr.getIgnoreCAKeyUsage() == FIgnoreCAKeyUsage &&
                        vr.getIgnoreRevocationKeyUsage() == FIgnoreRevocationKeyUsage &&
                        vr.getIgnoreSSLKeyUsage() == FIgnoreSSLKeyUsage &&
                        vr.getIgnoreBadOCSPChains() == FIgnoreBadOCSPChains &&
                        vr.getIgnoreCRLIssuerKeyID() == FIgnoreCRLIssuerKeyID &&
                        vr.getIgnoreCertIssuerKeyID() == FIgnoreCertIssuerKeyID &&
                        vr.getIgnoreCABasicConstraints() == FIgnoreCABasicConstraints &&
                        vr.getIgnoreCANameConstraints() == FIgnoreCANameConstraints &&
                        vr.getIgnoreOCSPNoCheckExtension() == FIgnoreOCSPNoCheckExtension &&
                        vr.getIgnoreChainLoops() == FIgnoreChainLoops &&
                        vr.getDislikeOpenEndedOCSPs() == FDislikeOpenEndedOCSPs &&
                        vr.getMandatoryCRLCheck() == FMandatoryCRLCheck &&
                        vr.getMandatoryOCSPCheck() == FMandatoryOCSPCheck &&
                        vr.getMandatoryRevocationCheck() == FMandatoryRevocationCheck &&
                        vr.getValidateInvalidCertificates() == FValidateInvalidCertificates &&
                        vr.getForceCompleteChainValidationForTrusted() == FForceCompleteChainValidationForTrusted &&
                        vr.getForceRevocationCheckForRoot() == FForceRevocationCheckForRoot &&
                        vr.getOfflineMode() == FOfflineMode &&
                        vr.getRevocationMomentGracePeriod() == FRevocationMomentGracePeriod &&
                        vr.getImplicitlyTrustSelfSignedCertificates() == FImplicitlyTrustSelfSignedCertificates &&
                        vr.getPromoteLongOCSPResponses() == FPromoteLongOCSPResponses &&
                        vr.getRevocationCheckPreference().fpcOrdinal() == FRevocationCheckPreference.fpcOrdinal() &&
                        vr.getLookupCRLByNameIfDPNotPresent() == FLookupCRLByNameIfDPNotPresent &&
                        vr.getSkipSubjectNameIfAltNameExists() == FSkipSubjectNameIfAltNameExists;

        // The result is true only when all thirty settings matched.
        return result;
    }

    /**
     * Leaves every boolean false, both ints 0 and all references null; equalParams on such an
     * instance throws unless setRevocationCheckPreference has been given a non-null value first.
     */
    public TElX509CertificateValidationResult() {
    }

    /**
     * Called only from the static initializer and does nothing, so calling it again has no effect.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * The getters return the stored snapshot values as they now stand, which equalParams reads on
     * the other result, so a setter call on either side changes what it reports.
     */
    public boolean getCheckCRL() {
        return FCheckCRL;
    }

    public boolean getCheckOCSP() {
        return FCheckOCSP;
    }

    public boolean getCheckValidityPeriodForTrusted() {
        return FCheckValidityPeriodForTrusted;
    }

    public boolean getDislikeOpenEndedOCSPs() {
        return FDislikeOpenEndedOCSPs;
    }

    public boolean getForceCompleteChainValidationForTrusted() {
        return FForceCompleteChainValidationForTrusted;
    }

    public boolean getForceRevocationCheckForRoot() {
        return FForceRevocationCheckForRoot;
    }

    public boolean getIgnoreBadOCSPChains() {
        return FIgnoreBadOCSPChains;
    }

    public boolean getIgnoreCABasicConstraints() {
        return FIgnoreCABasicConstraints;
    }

    public boolean getIgnoreCAKeyUsage() {
        return FIgnoreCAKeyUsage;
    }

    public boolean getIgnoreCANameConstraints() {
        return FIgnoreCANameConstraints;
    }

    public boolean getIgnoreCRLIssuerKeyID() {
        return FIgnoreCRLIssuerKeyID;
    }

    public boolean getIgnoreCertIssuerKeyID() {
        return FIgnoreCertIssuerKeyID;
    }

    public boolean getIgnoreChainLoops() {
        return FIgnoreChainLoops;
    }

    public boolean getIgnoreOCSPNoCheckExtension() {
        return FIgnoreOCSPNoCheckExtension;
    }

    public boolean getIgnoreRevocationKeyUsage() {
        return FIgnoreRevocationKeyUsage;
    }

    public boolean getIgnoreSSLKeyUsage() {
        return FIgnoreSSLKeyUsage;
    }

    public boolean getIgnoreSystemTrust() {
        return FIgnoreSystemTrust;
    }

    public boolean getImplicitlyTrustSelfSignedCertificates() {
        return FImplicitlyTrustSelfSignedCertificates;
    }

    /**
     * The stored reference is handed out directly, so a caller changing the returned Date changes
     * what this result reports.
     */
    public java.util.Date getLastValidatedTime() {
        return FLastValidatedTime;
    }

    public boolean getLookupCRLByNameIfDPNotPresent() {
        return FLookupCRLByNameIfDPNotPresent;
    }

    public boolean getMandatoryCRLCheck() {
        return FMandatoryCRLCheck;
    }

    public boolean getMandatoryOCSPCheck() {
        return FMandatoryOCSPCheck;
    }

    public boolean getMandatoryRevocationCheck() {
        return FMandatoryRevocationCheck;
    }

    public boolean getOfflineMode() {
        return FOfflineMode;
    }

    public boolean getPromoteLongOCSPResponses() {
        return FPromoteLongOCSPResponses;
    }

    /**
     * Returns 0 if nothing has been stored with setReason.
     */
    public int getReason() {
        return FReason;
    }

    /**
     * Returns the stored preference unchanged; for an instance made with the no-arg constructor
     * this is null until set.
     */
    public TSBX509RevocationCheckPreference getRevocationCheckPreference() {
        TSBX509RevocationCheckPreference rcpPreferCRL = TSBX509RevocationCheckPreference.rcpPreferCRL;
        return FRevocationCheckPreference;
    }

    public int getRevocationMomentGracePeriod() {
        return FRevocationMomentGracePeriod;
    }

    public boolean getSkipSubjectNameIfAltNameExists() {
        return FSkipSubjectNameIfAltNameExists;
    }

    public int getSystemStoreFlags() {
        return FSystemStoreFlags;
    }

    public boolean getUseSystemStorages() {
        return FUseSystemStorages;
    }

    public boolean getValidateInvalidCertificates() {
        return FValidateInvalidCertificates;
    }

    /**
     * Returns the stored validity unchanged, which is null until setValidity has been called.
     */
    public TSBCertificateValidity getValidity() {
        TSBCertificateValidity cvOk = TSBCertificateValidity.cvOk;
        return FValidity;
    }

    /**
     * Each setter overwrites one snapshot field with no checks, so calling one after construction
     * changes what equalParams reports against other results.
     */
    public void setCheckCRL(boolean Value) {
        FCheckCRL = Value;
    }

    public void setCheckOCSP(boolean Value) {
        FCheckOCSP = Value;
    }

    public void setCheckValidityPeriodForTrusted(boolean Value) {
        FCheckValidityPeriodForTrusted = Value;
    }

    public void setDislikeOpenEndedOCSPs(boolean Value) {
        FDislikeOpenEndedOCSPs = Value;
    }

    public void setForceCompleteChainValidationForTrusted(boolean Value) {
        FForceCompleteChainValidationForTrusted = Value;
    }

    public void setForceRevocationCheckForRoot(boolean Value) {
        FForceRevocationCheckForRoot = Value;
    }

    public void setIgnoreBadOCSPChains(boolean Value) {
        FIgnoreBadOCSPChains = Value;
    }

    public void setIgnoreCABasicConstraints(boolean Value) {
        FIgnoreCABasicConstraints = Value;
    }

    public void setIgnoreCAKeyUsage(boolean Value) {
        FIgnoreCAKeyUsage = Value;
    }

    public void setIgnoreCANameConstraints(boolean Value) {
        FIgnoreCANameConstraints = Value;
    }

    public void setIgnoreCRLIssuerKeyID(boolean Value) {
        FIgnoreCRLIssuerKeyID = Value;
    }

    public void setIgnoreCertIssuerKeyID(boolean Value) {
        FIgnoreCertIssuerKeyID = Value;
    }

    public void setIgnoreChainLoops(boolean Value) {
        FIgnoreChainLoops = Value;
    }

    public void setIgnoreOCSPNoCheckExtension(boolean Value) {
        FIgnoreOCSPNoCheckExtension = Value;
    }

    public void setIgnoreRevocationKeyUsage(boolean Value) {
        FIgnoreRevocationKeyUsage = Value;
    }

    public void setIgnoreSSLKeyUsage(boolean Value) {
        FIgnoreSSLKeyUsage = Value;
    }

    public void setIgnoreSystemTrust(boolean Value) {
        FIgnoreSystemTrust = Value;
    }

    public void setImplicitlyTrustSelfSignedCertificates(boolean Value) {
        FImplicitlyTrustSelfSignedCertificates = Value;
    }

    /**
     * Stores the given reference itself rather than a copy, and accepts null.
     */
    public void setLastValidatedTime(java.util.Date Value) {
        FLastValidatedTime = Value;
    }

    public void setLookupCRLByNameIfDPNotPresent(boolean Value) {
        FLookupCRLByNameIfDPNotPresent = Value;
    }

    public void setMandatoryCRLCheck(boolean Value) {
        FMandatoryCRLCheck = Value;
    }

    public void setMandatoryOCSPCheck(boolean Value) {
        FMandatoryOCSPCheck = Value;
    }

    public void setMandatoryRevocationCheck(boolean Value) {
        FMandatoryRevocationCheck = Value;
    }

    public void setOfflineMode(boolean Value) {
        FOfflineMode = Value;
    }

    public void setPromoteLongOCSPResponses(boolean Value) {
        FPromoteLongOCSPResponses = Value;
    }

    /**
     * Any int is accepted; no range is enforced.
     */
    public void setReason(int Value) {
        FReason = Value;
    }

    /**
     * Passing null here is accepted, but then equalParams throws whichever side of the comparison
     * this result is on.
     */
    public void setRevocationCheckPreference(TSBX509RevocationCheckPreference Value) {
        FRevocationCheckPreference = Value;
    }

    /**
     * Negative values are not rejected; the value is stored exactly as given.
     */
    public void setRevocationMomentGracePeriod(int Value) {
        FRevocationMomentGracePeriod = Value;
    }

    public void setSkipSubjectNameIfAltNameExists(boolean Value) {
        FSkipSubjectNameIfAltNameExists = Value;
    }

    /**
     * Replaces the whole flag value rather than combining it with the old bits.
     */
    public void setSystemStoreFlags(int Value) {
        FSystemStoreFlags = Value;
    }

    public void setUseSystemStorages(boolean Value) {
        FUseSystemStorages = Value;
    }

    public void setValidateInvalidCertificates(boolean Value) {
        FValidateInvalidCertificates = Value;
    }

    /**
     * Accepts null, which getValidity then returns unchanged.
     */
    public void setValidity(TSBCertificateValidity Value) {
        FValidity = Value;
    }
}
