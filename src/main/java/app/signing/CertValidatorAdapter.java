/*
 * Wraps a TElX509CertificateValidator so a caller can validate one certificate in general, for SSL
 * or for S/MIME, with a trusted-list status lookup after a general validation. Each validate call
 * first rebuilds the validator's trusted, blocked and known stores from the input lists held in
 * usedResults and runs the validator. It then copies the certificates, CRLs and OCSP responses the
 * validator used back into usedResults, along with the result codes. During the run the validator
 * calls back into this object: each callback fires named intercepts, and when the owner is a
 * CertificateValidationListener it forwards the event, lets the listener change validity, reason
 * and the continue flag, and reloads any input list the listener resized. Settings are read and
 * written by name through readSetting and applySetting, and the TSL content settings work only
 * while a TSL download or store callback has exposed its stream.
 */
package app.signing;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBCustomCertStorage;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElAfterCertificateProcessingEventParams;
import obnorix.Base.TElAfterCertificateValidationEventParams;
import obnorix.Base.TElCustomCRLRetriever;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertificateRetriever;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPClient;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBAfterCRLUseEvent;
import obnorix.Base.TSBAfterCertificateProcessingEvent;
import obnorix.Base.TSBAfterCertificateValidationEvent;
import obnorix.Base.TSBAfterOCSPResponseUseEvent;
import obnorix.Base.TSBBeforeCRLRetrieverUseEvent;
import obnorix.Base.TSBBeforeCertificateProcessingEvent;
import obnorix.Base.TSBBeforeCertificateRetrieverUseEvent;
import obnorix.Base.TSBBeforeCertificateValidationEvent;
import obnorix.Base.TSBBeforeOCSPClientUseEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCACertificateFoundEvent;
import obnorix.Base.TSBCACertificateNeededEvent;
import obnorix.Base.TSBCACertificateRetrievedEvent;
import obnorix.Base.TSBCRLNeededEvent;
import obnorix.Base.TSBCRLRetrievedEvent;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidatorCRLErrorEvent;
import obnorix.Base.TSBCertificateValidatorOCSPErrorEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBHostRole;
import obnorix.Base.TSBOCSPResponseSignerValidEvent;
import obnorix.Base.TSBX509RevocationCheckPreference;
import obnorix.HTTPClient.TElHTTPCRLRetriever;
import obnorix.HTTPClient.TElHTTPCertificateRetriever;
import obnorix.HTTPClient.TElHTTPOCSPClient;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.LDAP.TElLDAPCRLRetriever;
import obnorix.LDAP.TElLDAPCertificateRetriever;
import obnorix.XMLSecurity.SBTrustedList;
import obnorix.XMLSecurity.TElTSLManagerQualifiedStatusExResult;
import obnorix.XMLSecurity.TSBTSLManagerDownloadTSLEvent;
import obnorix.XMLSecurity.TSBTSLManagerStoreTSLEvent;

public class CertValidatorAdapter extends BaseSigner implements TSBAfterCRLUseEvent.Callback, TSBAfterCertificateProcessingEvent.Callback, TSBAfterCertificateValidationEvent.Callback, TSBAfterOCSPResponseUseEvent.Callback, TSBBeforeCRLRetrieverUseEvent.Callback, TSBBeforeCertificateProcessingEvent.Callback, TSBBeforeCertificateRetrieverUseEvent.Callback, TSBBeforeCertificateValidationEvent.Callback, TSBBeforeOCSPClientUseEvent.Callback, TSBCACertificateFoundEvent.Callback, TSBCACertificateNeededEvent.Callback, TSBCACertificateRetrievedEvent.Callback, TSBCRLNeededEvent.Callback, TSBCRLRetrievedEvent.Callback, TSBCertificateValidateEvent.Callback, TSBCertificateValidatorCRLErrorEvent.Callback, TSBCertificateValidatorOCSPErrorEvent.Callback, TSBOCSPResponseSignerValidEvent.Callback, TSBTSLManagerDownloadTSLEvent.Callback, TSBTSLManagerStoreTSLEvent.Callback {
   /**
    * Validity code that the listener sees and can change during the after-processing and
    * after-validation callbacks. It is filled from the callback params and written back into them
    * when the listener returns. clearValidationState and computeResult set it to 3.
    */
   protected int validity;

   /**
    * Reason code, handled like validity: filled from the callback params, open to setReason from
    * the listener, then written back into the params through remapKeyUsageFlags. It is reset to 0
    * between runs.
    */
   protected int reason;

   /**
    * Set by abortValidation. Only the two after-callbacks read it: they seed it from the inverse
    * of params.DoContinue and write its inverse back, so setting it from inside a listener event
    * stops the validator from continuing.
    */
   protected boolean abortRequested;

   /**
    * Null unless the owner passed to the constructor implements CertificateValidationListener.
    * Every callback checks it before forwarding, so without a listener the callbacks only fire
    * intercepts.
    */
   protected CertificateValidationListener listener;

   /**
    * The single validator reused by every validate call. Its option settings persist across calls,
    * while its stores, known responses and log are cleared and reloaded by clearValidationState.
    */
   protected TElX509CertificateValidator validator;

   /**
    * Private copy of the certificate to validate, made by setCertificate. While it is null, every
    * validate method and revalidateCertificate throw error 1048578.
    */
   protected CertificateWrapper certificate;

   /**
    * Reusable wrapper that updateCaCertificates fills with a callback's cert argument and exposes
    * through caCertificate. It is swapped for a fresh wrapper when a callback passes a null cert.
    */
   protected CertificateWrapper pendingCaCertHolder;

   /**
    * Reusable wrapper filled with a callback's caCert argument and exposed through
    * issuerCertificate; it is replaced in the same way when the argument is null.
    */
   protected CertificateWrapper pendingIssuerHolder;

   /**
    * Either null or the same object as pendingCaCertHolder, holding the certificate that the most
    * recent callback reported. It is set to null at the start and end of each run.
    */
   protected CertificateWrapper caCertificate;

   /**
    * Either null or pendingIssuerHolder, holding the issuer passed to the most recent callback
    * that supplied one.
    */
   protected CertificateWrapper issuerCertificate;

   /**
    * Memory storage filled from usedResults' current items and registered with the validator as
    * trusted certificates.
    */
   protected TElMemoryCertStorage trustedStorage;

   /**
    * Memory storage filled from usedResults' active items and registered with the validator as
    * blocked certificates.
    */
   protected TElMemoryCertStorage blockedStorage;

   /**
    * Known-certificate storage. It is reloaded from usedResults' known list before each run, and
    * again when a listener changes that list's size during a certificate retriever event.
    */
   protected TElMemoryCertStorage knownStorage;

   /**
    * CRL storage filled from usedResults' active headers. It is reloaded in the same way when a
    * listener changes that list's size during a CRL retriever event.
    */
   protected TElMemoryCRLStorage knownCrlStorage;

   /**
    * Single buffer into which tsbcaCertificateNeededEventCallback clones a matching issuer before
    * returning it. Each such callback overwrites what the previous one returned.
    */
   protected TElX509Certificate issuerCertBuffer;

   /**
    * Passed, together with networkSettings and proxySettings, to every HTTP or LDAP client
    * configured in the retriever and OCSP callbacks and in checkTrustedList.
    */
   protected AuthSettings httpSettings;

   /**
    * Connection options that each client configuration call receives alongside the auth and proxy
    * settings.
    */
   protected ConnectionOptions networkSettings;

   /**
    * SSL/proxy settings given to the same client configuration calls as the two fields above.
    */
   protected SslSettings proxySettings;

   /**
    * Holds several things. The caller's input lists are current, active and known items, active
    * headers and active options. The output lists filled by computeResult are extra items, headers
    * and options. It also keeps the revocation mode in priority, and the last validity and reason
    * codes in pageSize and maxCount.
    */
   protected PagedResultSettings usedResults;

   /**
    * Moment passed to the validator and the trusted-list manager. It starts as the UTC time at
    * construction, can be set from a string, and is replaced by the current time at validation
    * only if it is null or zero.
    */
   protected Date validationTime;

   /**
    * TSL query inputs, plus the results that checkTrustedList copies from the trusted-list
    * manager. It is reset at the start of every validate call and every trusted-list check.
    */
   protected TslState tslSettings;

   /**
    * Non-null only while a TSL download or store callback is notifying the listener. The
    * TSLContent and TSLContentHex settings read and write through it.
    */
   protected TElStream tslStream;

   public CertValidatorAdapter(Object owner, Object target) {
      super(owner, target);
      // Only an owner implementing the listener interface receives events. Any other owner still
      // gets intercepts but no forwarded events.
      if (owner instanceof CertificateValidationListener) {
         this.listener = (CertificateValidationListener)owner;
      }

      // Registers this object for seventeen validator events. The two trusted-list manager events
      // are attached only inside checkTrustedList, while the manager is locked.
      this.validator = new TElX509CertificateValidator();
      this.validator.setOnCRLNeeded(new TSBCRLNeededEvent(this));
      this.validator.setOnCRLRetrieved(new TSBCRLRetrievedEvent(this));
      this.validator.setOnBeforeCRLRetrieverUse(new TSBBeforeCRLRetrieverUseEvent(this));
      this.validator.setOnBeforeCertificateRetrieverUse(new TSBBeforeCertificateRetrieverUseEvent(this));
      this.validator.setOnCACertificateRetrieved(new TSBCACertificateRetrievedEvent(this));
      this.validator.setOnBeforeOCSPClientUse(new TSBBeforeOCSPClientUseEvent(this));
      this.validator.setOnBeforeCertificateProcessing(new TSBBeforeCertificateProcessingEvent(this));
      this.validator.setOnAfterCertificateProcessing(new TSBAfterCertificateProcessingEvent(this));
      this.validator.setOnBeforeCertificateValidation(new TSBBeforeCertificateValidationEvent(this));
      this.validator.setOnAfterCertificateValidation(new TSBAfterCertificateValidationEvent(this));
      this.validator.setOnCACertificateNeeded(new TSBCACertificateNeededEvent(this));
      this.validator.setOnCACertificateFound(new TSBCACertificateFoundEvent(this));
      this.validator.setOnAfterCRLUse(new TSBAfterCRLUseEvent(this));
      this.validator.setOnAfterOCSPResponseUse(new TSBAfterOCSPResponseUseEvent(this));
      this.validator.setOnOCSPResponseSignerValid(new TSBOCSPResponseSignerValidEvent(this));
      this.validator.setOnCRLError(new TSBCertificateValidatorCRLErrorEvent(this));
      this.validator.setOnOCSPError(new TSBCertificateValidatorOCSPErrorEvent(this));
      this.certificate = null;
      this.pendingCaCertHolder = new CertificateWrapper();
      this.caCertificate = null;
      this.pendingIssuerHolder = new CertificateWrapper();
      this.issuerCertificate = null;
      this.trustedStorage = new TElMemoryCertStorage(null);
      this.blockedStorage = new TElMemoryCertStorage(null);
      this.knownStorage = new TElMemoryCertStorage(null);
      this.knownCrlStorage = new TElMemoryCRLStorage();
      this.issuerCertBuffer = new TElX509Certificate(null);
      this.httpSettings = new AuthSettings();
      this.networkSettings = new ConnectionOptions();
      this.proxySettings = new SslSettings();
      this.usedResults = new PagedResultSettings();
      // Because validation replaces this only when it is null or zero, a long-lived adapter keeps
      // validating at its construction moment unless setValidationTime changes it.
      this.validationTime = SBDateUtils.dateTimeUtcNow();
      this.tslSettings = new TslState();
      this.tslStream = null;
      // Calls Registry's initialize each time an adapter is constructed.
      Registry.getInstance().initialize();
   }

   public ConnectionOptions getNetworkSettings() {
      return this.networkSettings;
   }

   public SslSettings getProxySettings() {
      return this.proxySettings;
   }

   public CertificateWrapperList getTrustedCertificates() {
      return null;
   }

   public CertificateWrapperList getBlockedCertificates() {
      return null;
   }

   public TslState getTslSettings() {
      return this.tslSettings;
   }

   /**
    * Runs a general chain validation and, only if that did not throw, a trusted-list lookup, then
    * returns the validity code from computeResult. Order matters: clearValidationState must run
    * first so the validator sees the current input lists and revocation mode. computeResult runs
    * even when the validator throws, so items used up to the failure are still published before
    * the error is rethrown.
    */
   public int validateCertificate() {
      if (this.certificate == null) {
         // Throws error 1048578 when no certificate was set, before any state is reset.
         CoreUtils.throwIntError(1048578, "No certificate provided");
      }

      // Starts as cvStorageError, so if creating the result object fails, computeResult still
      // receives a defined validity.
      TSBCertificateValidity resultValidity = TSBCertificateValidity.cvStorageError;
      int resultReason = 0;
      // Clears TSL results from the previous call; checkTrustedList resets them again before its
      // query.
      this.tslSettings.reset();
      this.clearValidationState();
      Throwable error = null;

      try {
         TElX509CertificateValidateResult result = new TElX509CertificateValidateResult();
         Throwable validateError = null;

         try {
            // Intercept points fire before and after the validator call, with the validator as
            // payload; the after point is skipped when validate throws.
            this.fireIntercept(0, "CertificateValidator.BeforeValidate.Validator", this.validator);
            // A null or zero moment means now; a value set by the constructor or by
            // setValidationTime is used as it stands.
            if (CoreUtils.isNullOrZero(this.validationTime)) {
               this.validationTime = SBDateUtils.dateTimeUtcNow();
            }

            // The result object exists before this call, so its Validity and Reason are read below
            // whether validate returns or throws.
            this.validator.validate(this.certificate.getCertificate(), null, true, this.validationTime, result);
            this.fireIntercept(0, "CertificateValidator.AfterValidate.Validator", this.validator);
         } catch (Throwable e) {
            validateError = e;
         }

         // Captured before the rethrow so that the codes reach computeResult on both paths.
         resultValidity = result.Validity;
         resultReason = result.Reason;
         if (validateError != null) {
            throw validateError;
         }
      } catch (Throwable e) {
         error = e;
      }

      // Always runs, which also resets caCertificate, issuerCertificate, validity and reason. An
      // exception thrown here replaces a pending validator error.
      int code = this.computeResult(resultValidity, resultReason);
      if (error != null) {
         throw rethrow$(error);
      } else {
         // The trusted-list check happens only on success and only in this general method;
         // validateForSsl and validateForSmime return right after computeResult.
         this.checkTrustedList(this.certificate.getCertificate());
         return code;
      }
   }

   /**
    * Takes effect only when an after-processing or after-validation callback reads it and turns it
    * into DoContinue false. clearValidationState clears the flag when the next run starts.
    */
   public void abortValidation() {
      this.abortRequested = true;
   }

   public void resetCache() {
      // Fires the intercept before the cache is touched, with the validator as payload.
      this.fireIntercept(0, "CertificateValidator.BeforeResetCache.Validator", this.validator);
      // Static call, so it clears the class-level certificate cache rather than anything held by
      // this adapter.
      TElX509CertificateValidator.resetCertificateCache();
   }

   /**
    * Removes cache records judged outdated, passing the current UTC time and this validator's
    * CacheValidityTime setting to the class-level cleanup.
    */
   public void refreshCache() {
      this.fireIntercept(0, "CertificateValidator.BeforeRefreshCache.Validator", this.validator);
      TElX509CertificateValidator.clearOutdatedCacheRecords(SBDateUtils.dateTimeUtcNow(), this.validator.getCacheValidityTime());
   }

   /**
    * Repeats only the trusted-list lookup for the current certificate. It does no chain
    * validation, does not reset the validator stores, and leaves the last validation's codes as
    * they are.
    */
   public void revalidateCertificate() {
      if (this.certificate == null) {
         CoreUtils.throwIntError(1048578, "No certificate provided");
      }

      this.checkTrustedList(this.certificate.getCertificate());
   }

   /**
    * Publishes what the validator used and the final codes. Used certificates and CRLs are saved
    * into the extra items and headers lists. Each used OCSP response is copied into a new
    * OcspResponse wrapper in extra options. The converted validity and reason go into pageSize and
    * maxCount, and the return value is that pageSize, so the caller's result and
    * getUsedResponseCount agree.
    */
   protected int computeResult(TSBCertificateValidity resultValidity, int resultReason) {
      CertFlags flags = new CertFlags();
      flags.flags = resultReason;
      PgpStorageUtils.saveCertList(this.validator.getUsedCertificates(), this.usedResults.getExtraItems(), false);
      PgpStorageUtils.saveCrlList(this.validator.getUsedCRLs(), this.usedResults.getExtraHeaders(), false, false);
      // The do-while loop below runs its body at least once, so it is entered only when there is
      // at least one response.
      if (this.validator.getUsedOCSPResponses().getCount() > 0) {
         int count = this.validator.getUsedOCSPResponses().getCount();

         int index = 0;
         do {
            OcspResponse response = new OcspResponse();

            try {
               Object usedResponse = this.validator.getUsedOCSPResponses().get(index);
               // An entry that is not a TElOCSPResponse is passed to assign as null.
               response.getResponse().assign(usedResponse instanceof TElOCSPResponse ? (TElOCSPResponse)usedResponse : null);
            } catch (Throwable e) {
               // On failure the wrapper goes to CoreUtils.ignore and the exception propagates;
               // responses added in earlier iterations stay in extra options.
               CoreUtils.ignore(response);
               throw e;
            }

            this.usedResults.getExtraOptions().addAndIndex(response);
         } while(++index != count);
      }

      // Clears the per-callback state, so the CA and issuer wrappers and codes from this run are
      // not visible to the next call. Validity 3 and reason 0 match the values
      // clearValidationState sets.
      this.caCertificate = null;
      this.issuerCertificate = null;
      this.validity = 3;
      this.reason = 0;
      // Converts the library enum and reason flags into integer codes. getUsedResponseCount later
      // returns pageSize and getCaCount returns maxCount.
      this.usedResults.setPageSize(HashAlgorithms.certValidityCode(resultValidity));
      this.usedResults.setMaxCount(HashAlgorithms.sameCode(flags.flags));
      return this.usedResults.getPageSize();
   }

   /**
    * Handles one action name, ResetTrustedListCache, compared case-insensitively, by clearing the
    * trusted-list manager. Every name, including that one, yields null.
    */
   @Override
   protected String resolveValue(String name, HostEntryList attributes) {
      if (CoreUtils.equalsIgnoreCaseNullable(name, "ResetTrustedListCache")) {
         SBTrustedList.tslManager().clear();
      }

      return null;
   }

   /**
    * Prepares the validator for a run. It empties the validator's trusted, blocked and known
    * stores, known CRLs, known OCSP responses and internal log, and empties the output lists. It
    * then reloads everything from the caller's input lists and applies the revocation mode. It
    * must precede each validation, because computeResult adds OCSP responses to extra options
    * without clearing that list itself.
    */
   protected void clearValidationState() {
      this.validator.clearTrustedCertificates();
      this.validator.clearBlockedCertificates();
      this.validator.clearKnownCertificates();
      this.validator.clearKnownCRLs();
      this.validator.clearKnownOCSPResponses();
      // Clearing the log here limits getValidationLog to the most recent run.
      this.validator.getInternalLogger().getLog().clear();
      this.usedResults.getExtraItems().clear();
      this.usedResults.getExtraHeaders().clear();
      this.usedResults.getExtraOptions().clear();
      // Each input list is loaded into its own memory storage, and the storage is then registered
      // with the validator. Current items become trusted, active items blocked, known certificates
      // known, and active headers known CRLs.
      PgpStorageUtils.loadCertListChecked(this.usedResults.getCurrentItems(), this.trustedStorage, false, false);
      PgpStorageUtils.loadCertListChecked(this.usedResults.getActiveItems(), this.blockedStorage, false, false);
      PgpStorageUtils.loadCertListChecked(this.usedResults.getKnownCertificates(), this.knownStorage, false, false);
      PgpStorageUtils.loadCrlList(this.usedResults.getActiveHeaders(), this.knownCrlStorage, false);
      this.validator.addTrustedCertificates(this.trustedStorage);
      this.validator.addBlockedCertificates(this.blockedStorage);
      this.validator.addKnownCertificates(this.knownStorage);
      this.validator.addKnownCRLs(this.knownCrlStorage);
      // A null OCSP list is skipped; otherwise every response in it is added to the validator's
      // known responses.
      if (this.usedResults.getActiveOptions() != null) {
         int count = this.usedResults.getActiveOptions().count();

         // The count - 1 >= 0 test keeps the do-while loop from running on an empty list.
         if (count - 1 >= 0) {
            int index = 0;
            do {
               this.validator.addKnownOCSPResponses(this.usedResults.getActiveOptions().getResponse(index).getResponse());
            } while(++index != count);
         }
      }

      // revocation checking mode: which sources are checked, which are mandatory and which is preferred
      int revocationMode = this.usedResults.getPriority();
      // The mode comes from setChainDepth via priority. 0 switches every check off and leaves the
      // preference from the previous run in place. 2, 3 and 4 make CRL, OCSP or both mandatory. 5
      // and 6 check only CRL or only OCSP while still requiring a revocation result. 7 checks both
      // and prefers CRL. For example, setChainDepth(3) gives OCSP only, mandatory, with
      // rcpPreferOCSP.
      if (revocationMode == 0) {
         this.validator.setCheckCRL(false);
         this.validator.setCheckOCSP(false);
         this.validator.setMandatoryCRLCheck(false);
         this.validator.setMandatoryOCSPCheck(false);
         this.validator.setMandatoryRevocationCheck(false);
      } else if (revocationMode == 2) {
         this.validator.setCheckCRL(true);
         this.validator.setCheckOCSP(false);
         this.validator.setMandatoryCRLCheck(true);
         this.validator.setMandatoryOCSPCheck(false);
         this.validator.setMandatoryRevocationCheck(true);
         this.validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferCRL);
      } else if (revocationMode == 3) {
         this.validator.setCheckCRL(false);
         this.validator.setCheckOCSP(true);
         this.validator.setMandatoryCRLCheck(false);
         this.validator.setMandatoryOCSPCheck(true);
         this.validator.setMandatoryRevocationCheck(true);
         this.validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferOCSP);
      } else if (revocationMode == 4) {
         this.validator.setCheckCRL(true);
         this.validator.setCheckOCSP(true);
         this.validator.setMandatoryCRLCheck(true);
         this.validator.setMandatoryOCSPCheck(true);
         this.validator.setMandatoryRevocationCheck(true);
         this.validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpCheckBoth);
      } else if (revocationMode == 5) {
         this.validator.setCheckCRL(true);
         this.validator.setCheckOCSP(false);
         this.validator.setMandatoryCRLCheck(false);
         this.validator.setMandatoryOCSPCheck(false);
         this.validator.setMandatoryRevocationCheck(true);
         this.validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferCRL);
      } else if (revocationMode == 6) {
         this.validator.setCheckCRL(false);
         this.validator.setCheckOCSP(true);
         this.validator.setMandatoryCRLCheck(false);
         this.validator.setMandatoryOCSPCheck(false);
         this.validator.setMandatoryRevocationCheck(true);
         this.validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferOCSP);
      } else if (revocationMode == 7) {
         this.validator.setCheckCRL(true);
         this.validator.setCheckOCSP(true);
         this.validator.setMandatoryCRLCheck(false);
         this.validator.setMandatoryOCSPCheck(false);
         this.validator.setMandatoryRevocationCheck(true);
         this.validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferCRL);
      } else {
         this.validator.setCheckCRL(true);
         this.validator.setCheckOCSP(true);
         this.validator.setMandatoryCRLCheck(false);
         this.validator.setMandatoryOCSPCheck(false);
         this.validator.setMandatoryRevocationCheck(true);
         this.validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferOCSP);
      }

      this.caCertificate = null;
      this.issuerCertificate = null;
      this.validity = 3;
      this.reason = 0;
      // Until computeResult overwrites them, getUsedResponseCount reads this 3 and getCaCount
      // reads this 0.
      this.usedResults.setPageSize(3);
      this.usedResults.setMaxCount(0);
      // Any abort request left from an earlier run or made between runs is dropped here.
      this.abortRequested = false;
   }

   /**
    * Stored as usedResults' priority, which clearValidationState reads as the revocation mode and
    * getResultCount returns.
    */
   public void setChainDepth(int value) {
      this.usedResults.setPriority(value);
   }

   /**
    * Replaces the CRL input list. It is loaded into knownCrlStorage before each run and into the
    * storage returned by tsbcrlNeededEventCallback.
    */
   public void addUsedCrls(CrlList crls) {
      this.usedResults.setActiveHeaders(crls);
   }

   /**
    * Keeps a private copy. The old wrapper is passed to CoreUtils.ignore, and a non-null value's
    * certificate is cloned into a fresh wrapper's certificate. Passing null leaves no certificate,
    * which makes the validate methods throw.
    */
   public void setCertificate(CertificateWrapper value) {
      CoreUtils.ignore(this.certificate);
      this.certificate = null;
      if (value != null) {
         this.certificate = new CertificateWrapper();
         value.getCertificate().clone(this.certificate.getCertificate(), true);
      }

   }

   /**
    * Replaces the known-certificate list. Besides feeding knownStorage, this list is searched by
    * tsbcaCertificateNeededEventCallback for an issuer.
    */
   public void addKnownCertificates(CertificateWrapperList certificates) {
      this.usedResults.setKnownCertificates(certificates);
   }

   /**
    * Replaces the OCSP input list. Its responses are added to the validator before each run and
    * again when a listener resizes the list during an OCSP client event.
    */
   public void addOcspResponses(OcspResponseList responses) {
      this.usedResults.setActiveOptions(responses);
   }

   /**
    * Parses the text with CoreUtils.parseDate. A null or zero result makes the next validation use
    * the current time.
    */
   public void setValidationTime(String value) {
      this.validationTime = CoreUtils.parseDate(value);
   }

   /**
    * Maps setting names, compared case-insensitively, onto validator properties, the TSL text list
    * or the TSL stream, and passes any other name to the base class. Boolean and integer values go
    * through OptionRegistry's parsers. The two mode names are converted from integer codes by
    * HashAlgorithms. Writing IgnoreSystemTrust always throws through
    * CoreUtils.throwMissingProperty.
    */
   @Override
   protected void applySetting(String name, String value) {
      if (CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreSystemTrust")) {
         CoreUtils.throwMissingProperty();
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "CheckStrongAlgorithmForTrusted")) {
         this.validator.setCheckStrongAlgorithmForTrusted(OptionRegistry.instance.parseBoolean(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "CheckValidityPeriodForTrusted")) {
         this.validator.setCheckValidityPeriodForTrusted(OptionRegistry.instance.parseBoolean(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreCAKeyUsage")) {
         this.validator.setIgnoreCAKeyUsage(OptionRegistry.instance.parseBoolean(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreRevocationKeyUsage")) {
         this.validator.setIgnoreRevocationKeyUsage(OptionRegistry.instance.parseBoolean(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreSSLKeyUsage")) {
         this.validator.setIgnoreSSLKeyUsage(OptionRegistry.instance.parseBoolean(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreBadOCSPChains")) {
         this.validator.setIgnoreBadOCSPChains(OptionRegistry.instance.parseBoolean(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreCRLIssuerKeyID")) {
         this.validator.setIgnoreCRLIssuerKeyID(OptionRegistry.instance.parseBoolean(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreCABasicConstraints")) {
         this.validator.setIgnoreCABasicConstraints(OptionRegistry.instance.parseBoolean(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreCANameConstraints")) {
         this.validator.setIgnoreCANameConstraints(OptionRegistry.instance.parseBoolean(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "ValidateInvalidCertificates")) {
         this.validator.setValidateInvalidCertificates(OptionRegistry.instance.parseBoolean(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "ForceCompleteChainValidationForTrusted")) {
         this.validator.setForceCompleteChainValidationForTrusted(OptionRegistry.instance.parseBoolean(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "ForceRevocationCheckForRoot")) {
         this.validator.setForceRevocationCheckForRoot(OptionRegistry.instance.parseBoolean(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "RevocationMomentGracePeriod")) {
         this.validator.setRevocationMomentGracePeriod(OptionRegistry.instance.parseInt(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "ImplicitlyTrustSelfSignedCertificates")) {
         this.validator.setImplicitlyTrustSelfSignedCertificates(OptionRegistry.instance.parseBoolean(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "LookupCRLByNameIfDPNotPresent")) {
         this.validator.setLookupCRLByNameIfDPNotPresent(OptionRegistry.instance.parseBoolean(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "SkipSubjectNameIfAltNameExists")) {
         this.validator.setSkipSubjectNameIfAltNameExists(OptionRegistry.instance.parseBoolean(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "WeakAlgorithmHandlingMode")) {
         // The integer is turned into the library's weak-algorithm mode by
         // HashAlgorithms.weakModeFromCode; readSetting converts it back with
         // weakAlgorithmModeCode.
         this.validator.setWeakAlgorithmHandlingMode(HashAlgorithms.weakModeFromCode(OptionRegistry.instance.parseInt(value)));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "CrossCertificationValidationStrategy")) {
         this.validator.setCrossCertificationValidationStrategy(HashAlgorithms.crossCertStrategyFromCode(OptionRegistry.instance.parseInt(value)));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "CacheValidityTime")) {
         this.validator.setCacheValidityTime(OptionRegistry.instance.parseInt(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "CustomTSLs")) {
         // Stored as text in tslSettings rather than on the validator, and read back by
         // readSetting.
         this.tslSettings.setText(OptionRegistry.instance.parseString(value));
      } else {
         // TSLContent replaces the stream's contents with the UTF-8 bytes of the value. The size
         // is cut to zero before writing, so a shorter value leaves no old trailing bytes.
         if (SBStrUtils.stringEquals(name, "TSLContent", true)) {
            if (this.tslStream == null) {
               // Returning early, rather than throwing, means a TSLContent value written outside a
               // TSL callback is discarded without notice.
               return;
            }

            try {
               SBStreams.streamSetSize(this.tslStream, 0L);
               SBStreams.streamWrite(this.tslStream, SBStrUtils.strToUTF8(value));
               return;
            } catch (Exception e) {
               // Stream or conversion failures are rethrown wrapped with code 1048580 and the
               // message Invalid value.
               StreamUtils.wrapAndThrowWithCode(e, 1048580, "Invalid value");
            }
         } else if (SBStrUtils.stringEquals(name, "TSLContentHex", true)) {
            if (this.tslStream == null) {
               return;
            }

            try {
               SBStreams.streamSetSize(this.tslStream, 0L);
               // TSLContentHex decodes the value with parseBytes, so a malformed value fails here
               // and is wrapped in the same way.
               SBStreams.streamWrite(this.tslStream, OptionRegistry.instance.parseBytes(value));
               return;
            } catch (Exception e) {
               StreamUtils.wrapAndThrowWithCode(e, 1048580, "Invalid value");
            }
         } else if (CoreUtils.equalsIgnoreCaseNullable(name, "UseMicrosoftCTL")) {
            this.validator.setUseMicrosoftCTL(OptionRegistry.instance.parseBoolean(value));
         } else if (CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreOCSPNoCheckExtension")) {
            this.validator.setIgnoreOCSPNoCheckExtension(OptionRegistry.instance.parseBoolean(value));
         } else if (CoreUtils.equalsIgnoreCaseNullable(name, "UseValidationCache")) {
            this.validator.setCacheValidationResults(OptionRegistry.instance.parseBoolean(value));
         } else if (CoreUtils.equalsIgnoreCaseNullable(name, "IgnoreChainLoops")) {
            this.validator.setIgnoreChainLoops(OptionRegistry.instance.parseBoolean(value));
         } else if (CoreUtils.equalsIgnoreCaseNullable(name, "DislikeOpenEndedOCSPs")) {
            this.validator.setDislikeOpenEndedOCSPs(OptionRegistry.instance.parseBoolean(value));
         } else {
            // Names not matched here, unknown ones included, are left to the base class.
            super.applySetting(name, value);
         }
      }

   }

   /**
    * Looks up the trusted-list qualified status of the certificate and copies the TSL, provider,
    * service, history instance and status code into tslSettings. The manager from
    * SBTrustedList.tslManager() is locked around the whole query. Its offline flag and event
    * handlers are changed only while it is locked, and they are restored before unlocking even if
    * the query throws.
    */
   protected void checkTrustedList(TElX509Certificate subjectCertificate) {
      boolean previousOfflineMode = false;
      this.tslSettings.reset();
      if (subjectCertificate == null) {
         // Mode 1 records that no certificate was given; nothing is queried.
         this.tslSettings.setMode(1);
      } else {
         this.tslSettings.setMode(0);
         TElHTTPSClient client;
         // An HTTPS client is created only when tslSettings reports itself usable; otherwise null
         // is passed to the manager.
         if (this.tslSettings.isUsable()) {
            client = new TElHTTPSClient();
         } else {
            client = null;
         }

         TElX509CertificateValidator chainValidator = null;
         // The adapter's own validator is lent to the manager only when tslSettings has entries;
         // otherwise the manager gets null.
         if (this.tslSettings.hasEntries()) {
            chainValidator = this.validator;
         }

         Throwable error = null;

         try {
            if (client != null) {
               // The client gets the same network, auth and proxy settings as the revocation
               // retrievers, plus the cookie manager, and is set to auto-validate certificates.
               ProxyConfigurer.configureHttpProxy(client, this.networkSettings, this.httpSettings, this.proxySettings);
               this.applyCookieManager(client);
               client.setAutoValidateCertificates(true);
            }

            SBTrustedList.tslManager().lock();
            Throwable managerError = null;

            try {
               // The previous offline flag is saved so that applying this validator's offline mode
               // does not change the manager for later callers.
               previousOfflineMode = SBTrustedList.tslManager().getOfflineMode();
               SBTrustedList.tslManager().setOfflineMode(this.isOfflineMode());
               // These handlers route the manager's download and store events to the listener
               // during the query; resetEventHandlers below removes them again.
               SBTrustedList.tslManager().setOnDownloadTSL(new TSBTSLManagerDownloadTSLEvent(this));
               SBTrustedList.tslManager().setOnStoreTSL(new TSBTSLManagerStoreTSLEvent(this));
               // Passes the TSL loaded flag and text lines, the optional client and validator, and
               // the same validation moment the chain check used.
               TElTSLManagerQualifiedStatusExResult status = SBTrustedList.tslManager().getQualifiedStatusEx(subjectCertificate, this.tslSettings.loaded, this.tslSettings.lines, client, chainValidator, this.validationTime);
               this.tslSettings.statusList = status.TSL;
               this.tslSettings.providerType = status.TSP;
               this.tslSettings.provider = status.TSPService;
               this.tslSettings.historyInstance = status.HistoryInstance;
               // Overwrites the mode 0 set above with the code derived from the qualified status.
               this.tslSettings.mode = TslPropertyReader.serviceStatusCode(status.QualifiedStatus);
            } catch (Throwable e) {
               managerError = e;
            }

            // Restore, reset and unlock run on both paths because managerError is held until after
            // them. Skipping them on error would leave the manager locked, with handlers still
            // pointing at this adapter.
            SBTrustedList.tslManager().setOfflineMode(previousOfflineMode);
            SBTrustedList.tslManager().resetEventHandlers();
            SBTrustedList.tslManager().unlock();
            if (managerError != null) {
               throw managerError;
            }
         } catch (Throwable e) {
            error = e;
         }

         // The client, possibly null, is handed to CoreUtils.ignore before any error is rethrown.
         CoreUtils.ignore(client);
         if (error != null) {
            throw rethrow$(error);
         }
      }
   }

   /**
    * Records the certificates a callback is working on, so the listener can read them through
    * getCaCertificate and getIssuerCertificate. A non-null argument is stored into the existing
    * holder, so the same wrapper object is returned across callbacks while its contents change. A
    * null argument discards the holder, starts a new empty one and sets the public field to null.
    * Example: cert X with no caCert leaves getCaCertificate showing X and getIssuerCertificate
    * null.
    */
   protected void updateCaCertificates(TElX509Certificate cert, TElX509Certificate caCert) {
      if (cert != null) {
         this.pendingCaCertHolder.setCertificate(cert);
         this.caCertificate = this.pendingCaCertHolder;
      } else {
         CoreUtils.ignore(this.pendingCaCertHolder);
         this.pendingCaCertHolder = new CertificateWrapper();
         this.caCertificate = null;
      }

      if (caCert != null) {
         this.pendingIssuerHolder.setCertificate(caCert);
         this.issuerCertificate = this.pendingIssuerHolder;
      } else {
         CoreUtils.ignore(this.pendingIssuerHolder);
         this.pendingIssuerHolder = new CertificateWrapper();
         this.issuerCertificate = null;
      }

   }

   /**
    * Forwarded to the validator's UseSystemStorages; the adapter's own memory storages are
    * registered either way.
    */
   public void setSystemStorages(boolean value) {
      this.validator.setUseSystemStorages(value);
   }

   /**
    * Follows the same sequence as validateCertificate, but validates for a host. It passes the
    * domain name and IP address through to validateForSSL and returns straight after
    * computeResult, with no trusted-list lookup.
    */
   public int validateForSsl(String domainName, String ipAddress) {
      if (this.certificate == null) {
         CoreUtils.throwIntError(1048578, "No certificate provided");
      }

      TSBCertificateValidity resultValidity = TSBCertificateValidity.cvStorageError;
      int resultReason = 0;
      this.tslSettings.reset();
      this.clearValidationState();
      Throwable error = null;

      try {
         TElX509CertificateValidateResult result = new TElX509CertificateValidateResult();
         Throwable validateError = null;

         try {
            this.fireIntercept(0, "CertificateValidator.BeforeValidate.Validator", this.validator);
            if (CoreUtils.isNullOrZero(this.validationTime)) {
               this.validationTime = SBDateUtils.dateTimeUtcNow();
            }

            // TSBHostRole.hrServer fixes the role, so this method always checks the certificate as
            // a server's.
            this.validator.validateForSSL(this.certificate.getCertificate(), domainName, ipAddress, TSBHostRole.hrServer, null, true, this.validationTime, result);
            this.fireIntercept(0, "CertificateValidator.AfterValidate.Validator", this.validator);
         } catch (Throwable e) {
            validateError = e;
         }

         // Read even when validateForSSL throws, as in validateCertificate, so computeResult sees
         // the codes on both paths.
         resultValidity = result.Validity;
         resultReason = result.Reason;
         if (validateError != null) {
            throw validateError;
         }
      } catch (Throwable e) {
         error = e;
      }

      int code = this.computeResult(resultValidity, resultReason);
      if (error != null) {
         throw rethrow$(error);
      } else {
         return code;
      }
   }

   /**
    * Reverses applySetting for the same names. Boolean branches only record the value and the
    * converter, then fall through to formatBoolean at the end; numeric, text and TSL branches
    * return early. IgnoreSystemTrust always reads as false even though writing it throws. TSL
    * status fields recognised by TslPropertyReader are answered from tslSettings, and unknown
    * names go to the base class.
    */
   @Override
   protected String readSetting(String name) {
      BaseSigner.ValueConverter converter;
      boolean enabled;
      if (SBStrUtils.stringEquals(name, "IgnoreSystemTrust", true)) {
         converter = OptionRegistry.instance;
         enabled = false;
      } else if (SBStrUtils.stringEquals(name, "CheckStrongAlgorithmForTrusted", true)) {
         enabled = this.validator.getCheckStrongAlgorithmForTrusted();
         converter = OptionRegistry.instance;
      } else if (SBStrUtils.stringEquals(name, "CheckValidityPeriodForTrusted", true)) {
         enabled = this.validator.getCheckValidityPeriodForTrusted();
         converter = OptionRegistry.instance;
      } else if (SBStrUtils.stringEquals(name, "IgnoreCAKeyUsage", true)) {
         enabled = this.validator.getIgnoreCAKeyUsage();
         converter = OptionRegistry.instance;
      } else if (SBStrUtils.stringEquals(name, "IgnoreRevocationKeyUsage", true)) {
         enabled = this.validator.getIgnoreRevocationKeyUsage();
         converter = OptionRegistry.instance;
      } else if (SBStrUtils.stringEquals(name, "IgnoreSSLKeyUsage", true)) {
         enabled = this.validator.getIgnoreSSLKeyUsage();
         converter = OptionRegistry.instance;
      } else if (SBStrUtils.stringEquals(name, "IgnoreBadOCSPChains", true)) {
         enabled = this.validator.getIgnoreBadOCSPChains();
         converter = OptionRegistry.instance;
      } else if (SBStrUtils.stringEquals(name, "IgnoreCRLIssuerKeyID", true)) {
         enabled = this.validator.getIgnoreCRLIssuerKeyID();
         converter = OptionRegistry.instance;
      } else if (SBStrUtils.stringEquals(name, "IgnoreCABasicConstraints", true)) {
         enabled = this.validator.getIgnoreCABasicConstraints();
         converter = OptionRegistry.instance;
      } else if (SBStrUtils.stringEquals(name, "IgnoreCANameConstraints", true)) {
         enabled = this.validator.getIgnoreCANameConstraints();
         converter = OptionRegistry.instance;
      } else if (SBStrUtils.stringEquals(name, "ValidateInvalidCertificates", true)) {
         enabled = this.validator.getValidateInvalidCertificates();
         converter = OptionRegistry.instance;
      } else if (SBStrUtils.stringEquals(name, "ForceCompleteChainValidationForTrusted", true)) {
         enabled = this.validator.getForceCompleteChainValidationForTrusted();
         converter = OptionRegistry.instance;
      } else if (SBStrUtils.stringEquals(name, "ForceRevocationCheckForRoot", true)) {
         enabled = this.validator.getForceRevocationCheckForRoot();
         converter = OptionRegistry.instance;
      } else if (SBStrUtils.stringEquals(name, "RevocationMomentGracePeriod", true)) {
         converter = OptionRegistry.instance;
         // Integer settings are formatted with formatLong; the two mode settings are first
         // converted from library enums back to integer codes.
         return converter.formatLong(this.validator.getRevocationMomentGracePeriod());
      } else if (SBStrUtils.stringEquals(name, "ImplicitlyTrustSelfSignedCertificates", true)) {
         enabled = this.validator.getImplicitlyTrustSelfSignedCertificates();
         converter = OptionRegistry.instance;
      } else if (SBStrUtils.stringEquals(name, "LookupCRLByNameIfDPNotPresent", true)) {
         enabled = this.validator.getLookupCRLByNameIfDPNotPresent();
         converter = OptionRegistry.instance;
      } else if (SBStrUtils.stringEquals(name, "SkipSubjectNameIfAltNameExists", true)) {
         enabled = this.validator.getSkipSubjectNameIfAltNameExists();
         converter = OptionRegistry.instance;
      } else if (SBStrUtils.stringEquals(name, "WeakAlgorithmHandlingMode", true)) {
         converter = OptionRegistry.instance;
         return converter.formatLong(HashAlgorithms.weakAlgorithmModeCode(this.validator.getWeakAlgorithmHandlingMode()));
      } else if (SBStrUtils.stringEquals(name, "CrossCertificationValidationStrategy", true)) {
         converter = OptionRegistry.instance;
         return converter.formatLong(HashAlgorithms.crossCertStrategyCode(this.validator.getCrossCertificationValidationStrategy()));
      } else if (SBStrUtils.stringEquals(name, "CacheValidityTime", true)) {
         converter = OptionRegistry.instance;
         return converter.formatLong(this.validator.getCacheValidityTime());
      } else if (SBStrUtils.stringEquals(name, "CustomTSLs", true)) {
         converter = OptionRegistry.instance;
         return converter.asIs(this.tslSettings.getText());
      } else {
         // TSLContent reads the entire stream and decodes it as UTF-8. Outside a TSL download or
         // store callback there is no stream, and an empty string is returned. Read errors go
         // through StreamUtils.wrapAndThrow.
         if (SBStrUtils.stringEquals(name, "TSLContent", true)) {
            if (this.tslStream != null) {
               try {
                  converter = OptionRegistry.instance;
                  return converter.asIs(SBStrUtils.utf8ToStr(SBStreams.streamReadAll(this.tslStream)));
               } catch (Exception e) {
                  StreamUtils.wrapAndThrow(e);
                  return null;
               }
            } else {
               converter = OptionRegistry.instance;
               return converter.asIs("");
            }
         } else if (SBStrUtils.stringEquals(name, "TSLContentHex", true)) {
            if (this.tslStream != null) {
               try {
                  // The TSLContentHex variant formats the raw bytes with formatBytes instead of
                  // decoding them as text.
                  return OptionRegistry.instance.formatBytes(StreamUtils.readAllBytes(this.tslStream));
               } catch (Exception e) {
                  StreamUtils.wrapAndThrow(e);
                  return null;
               }
            } else {
               converter = OptionRegistry.instance;
               return converter.asIs("");
            }
         } else if (TslPropertyReader.isTslProperty(name)) {
            return this.tslSettings.getProperty(name);
         } else if (SBStrUtils.stringEquals(name, "UseMicrosoftCTL", true)) {
            enabled = this.validator.getUseMicrosoftCTL();
            converter = OptionRegistry.instance;
         } else if (SBStrUtils.stringEquals(name, "IgnoreOCSPNoCheckExtension", true)) {
            enabled = this.validator.getIgnoreOCSPNoCheckExtension();
            converter = OptionRegistry.instance;
         } else if (SBStrUtils.stringEquals(name, "UseValidationCache", true)) {
            enabled = this.validator.getCacheValidationResults();
            converter = OptionRegistry.instance;
         } else if (SBStrUtils.stringEquals(name, "IgnoreChainLoops", true)) {
            enabled = this.validator.getIgnoreChainLoops();
            converter = OptionRegistry.instance;
         } else {
            // DislikeOpenEndedOCSPs is the last boolean name; anything else is handed to the base
            // class.
            if (!SBStrUtils.stringEquals(name, "DislikeOpenEndedOCSPs", true)) {
               return super.readSetting(name);
            }

            enabled = this.validator.getDislikeOpenEndedOCSPs();
            converter = OptionRegistry.instance;
         }
      }

      // Shared exit for every boolean branch; the non-boolean branches have already returned.
      return converter.formatBoolean(enabled);
   }

   public void setMaxValidationTime(int value) {
      this.validator.setMaxValidationTime(value);
   }

   /**
    * Replaces the list loaded into trustedStorage before each run; getCaCertificates returns this
    * same list.
    */
   public void setUsedCertificates(CertificateWrapperList certificates) {
      this.usedResults.setCurrentItems(certificates);
   }

   /**
    * Also sets the offline flag that checkTrustedList applies to the trusted-list manager, read
    * back through isOfflineMode.
    */
   public void setOfflineMode(boolean value) {
      this.validator.setOfflineMode(value);
   }

   public boolean getUseSystemStorages() {
      return this.validator.getUseSystemStorages();
   }

   /**
    * Shows the value set at construction, by setValidationTime, or by a run that found it null or
    * zero.
    */
   public String getValidationTimeText() {
      return CoreUtils.dateToString(this.validationTime);
   }

   /**
    * Translates a short field name, compared case-insensitively, into the matching TSL-prefixed
    * setting. Some fields go through a NameFormatter that carries prefix and this adapter; the
    * rest are read directly with readSetting. Example: SequenceNumber reads TSLSequenceNumber,
    * while SchemeName is formatted from TSLSchemeName.
    */
   public String getTslField(String fieldName, String prefix) {
      NameFormatter formatter = new NameFormatter();
      formatter.prefix = prefix;
      formatter.builder = this;
      String settingName;
      if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "VersionIdentifier")) {
         settingName = "TSLVersionIdentifier";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "SequenceNumber")) {
         settingName = "TSLSequenceNumber";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "Type")) {
         settingName = "TSLType";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "SchemeName")) {
         settingName = "TSLSchemeName";
         return formatter.formatName(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "SchemeOperatorName")) {
         settingName = "TSLSchemeOperatorName";
         return formatter.formatName(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "SchemeOperatorAddress")) {
         settingName = "TSLSchemeOperatorAddress";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "SchemeInformationURI")) {
         settingName = "TSLSchemeInformationURI";
         return formatter.formatName(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "StatusDeterminationApproach")) {
         settingName = "TSLStatusDeterminationApproach";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "SchemeTypeCommunityRules")) {
         settingName = "TSLSchemeTypeCommunityRules";
         return formatter.formatName(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "SchemeTerritory")) {
         settingName = "TSLSchemeTerritory";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "Policies")) {
         settingName = "TSLPolicies";
         return formatter.formatName(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "LegalNotices")) {
         settingName = "TSLLegalNotices";
         return formatter.formatName(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "HistoricalInformationPeriod")) {
         settingName = "TSLHistoricalInformationPeriod";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "ListIssueDateTime")) {
         settingName = "TSLListIssueDateTime";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "NextUpdate")) {
         settingName = "TSLNextUpdate";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "DistributionPoints")) {
         settingName = "TSLDistributionPoints";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "SchemeExtensions")) {
         settingName = "TSLSchemeExtensions";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPXML")) {
         settingName = "TSLTSPXML";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPName")) {
         settingName = "TSLTSPName";
         return formatter.formatName(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPTradeName")) {
         settingName = "TSLTSPTradeName";
         return formatter.formatName(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPInformationURI")) {
         settingName = "TSLTSPInformationURI";
         return formatter.formatName(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPAddress")) {
         settingName = "TSLTSPAddress";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPInformationExtensions")) {
         settingName = "TSLTSPInformationExtensions";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPServiceXML")) {
         settingName = "TSLTSPServiceXML";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPServiceTypeIdentifier")) {
         settingName = "TSLTSPServiceTypeIdentifier";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPServiceName")) {
         settingName = "TSLTSPServiceName";
         return formatter.formatName(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPServiceStatus")) {
         settingName = "TSLTSPServiceStatus";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPServiceStatusStartingTime")) {
         settingName = "TSLTSPServiceStatusStartingTime";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPSchemeServiceDefinitionURI")) {
         settingName = "TSLTSPSchemeServiceDefinitionURI";
         return formatter.formatName(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPServiceDefinitionURI")) {
         settingName = "TSLTSPServiceDefinitionURI";
         return formatter.formatName(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPServiceSupplyPoints")) {
         settingName = "TSLTSPServiceSupplyPoints";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPServiceInformationExtensions")) {
         settingName = "TSLTSPServiceInformationExtensions";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPServiceQualifiers")) {
         settingName = "TSLTSPServiceQualifiers";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPAdditionalServiceInformation")) {
         settingName = "TSLTSPAdditionalServiceInformation";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPHistoryInstance")) {
         settingName = "TSLTSPHistoryInstance";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPHistoryInstanceXML")) {
         settingName = "TSLTSPHistoryInstanceXML";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPHistoryInstanceServiceTypeIdentifier")) {
         settingName = "TSLTSPHistoryInstanceServiceTypeIdentifier";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPHistoryInstanceServiceName")) {
         settingName = "TSLTSPHistoryInstanceServiceName";
         return formatter.formatName(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPHistoryInstanceServiceStatus")) {
         settingName = "TSLTSPHistoryInstanceServiceStatus";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPHistoryInstanceServiceStatusStartingTime")) {
         settingName = "TSLTSPHistoryInstanceServiceStatusStartingTime";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPHistoryInstanceServiceInformationExtensions")) {
         settingName = "TSLTSPHistoryInstanceServiceInformationExtensions";
         return this.readSetting(settingName);
      } else if (CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPHistoryInstanceQualifiers")) {
         settingName = "TSLTSPHistoryInstanceQualifiers";
         return this.readSetting(settingName);
      } else {
         // The final name is tested inline. Any other field name yields an empty string rather
         // than reaching the base class.
         return CoreUtils.equalsIgnoreCaseNullable(fieldName, "TSPHistoryInstanceAdditionalServiceInformation") ? this.readSetting("TSLTSPHistoryInstanceAdditionalServiceInformation") : "";
      }
   }

   /**
    * Sets the same validator property as the RevocationMomentGracePeriod setting;
    * getRevocationGracePeriod reads it back.
    */
   public void setRevocationGracePeriod(int value) {
      this.validator.setRevocationMomentGracePeriod(value);
   }

   /**
    * Replaces the list loaded into blockedStorage before each run; getKnownCrls returns this same
    * list.
    */
   public void addStoredCertificates(CertificateWrapperList certificates) {
      this.usedResults.setActiveItems(certificates);
   }

   /**
    * Sets the same validator property as the UseValidationCache setting.
    */
   public void setCacheValidationResults(boolean value) {
      this.validator.setCacheValidationResults(value);
   }

   /**
    * Returns usedResults' priority, which is the revocation mode set through setChainDepth.
    */
   public int getResultCount() {
      return this.usedResults.getPriority();
   }

   /**
    * Follows the same sequence as validateForSsl, passing the e-mail address to validateForSMIME;
    * no trusted-list lookup follows.
    */
   public int validateForSmime(String emailAddress) {
      if (this.certificate == null) {
         CoreUtils.throwIntError(1048578, "No certificate provided");
      }

      TSBCertificateValidity resultValidity = TSBCertificateValidity.cvStorageError;
      int resultReason = 0;
      this.tslSettings.reset();
      this.clearValidationState();
      Throwable error = null;

      try {
         TElX509CertificateValidateResult result = new TElX509CertificateValidateResult();
         Throwable validateError = null;

         try {
            this.fireIntercept(0, "CertificateValidator.BeforeValidate.Validator", this.validator);
            if (CoreUtils.isNullOrZero(this.validationTime)) {
               this.validationTime = SBDateUtils.dateTimeUtcNow();
            }

            this.validator.validateForSMIME(this.certificate.getCertificate(), emailAddress, null, true, this.validationTime, result);
            this.fireIntercept(0, "CertificateValidator.AfterValidate.Validator", this.validator);
         } catch (Throwable e) {
            validateError = e;
         }

         resultValidity = result.Validity;
         resultReason = result.Reason;
         if (validateError != null) {
            throw validateError;
         }
      } catch (Throwable e) {
         error = e;
      }

      int code = this.computeResult(resultValidity, resultReason);
      if (error != null) {
         throw rethrow$(error);
      } else {
         return code;
      }
   }

   /**
    * Stored as tslSettings' loaded flag, which checkTrustedList passes to the manager's query
    * along with the TSL text lines.
    */
   public void setUseTsl(boolean value) {
      this.tslSettings.setLoaded(value);
   }

   public void ignoreStoredCertificates(CertificateWrapperList certificates) {
   }

   /**
    * Meant for a listener inside an after-callback, where the value is converted back into the
    * validator's params when the listener returns. Elsewhere it only changes what getValidity
    * reports until the next reset.
    */
   public void setValidity(int value) {
      this.validity = value;
   }

   /**
    * Gives package code access to the protected readSetting; readOptionAlt below does the same.
    */
   final String readOption(String name) {
      return this.readSetting(name);
   }

   /**
    * Like setValidity, this feeds back into the validator only during an after-callback, where the
    * value passes through remapKeyUsageFlags.
    */
   public void setReason(int value) {
      this.reason = value;
   }

   /**
    * The validator's flag, which checkTrustedList copies into the trusted-list manager for the
    * duration of a query.
    */
   public boolean isOfflineMode() {
      return this.validator.getOfflineMode();
   }

   public int getMaxValidationTime() {
      return this.validator.getMaxValidationTime();
   }

   final String readOptionAlt(String name) {
      return this.readSetting(name);
   }

   public boolean isCacheValidationResults() {
      return this.validator.getCacheValidationResults();
   }

   public int getRevocationGracePeriod() {
      return this.validator.getRevocationMomentGracePeriod();
   }

   public boolean isTslEnabled() {
      return this.tslSettings.isLoaded();
   }

   /**
    * Returns the adapter's private copy made by setCertificate, not the wrapper the caller passed
    * in.
    */
   public CertificateWrapper getCertificateHolder() {
      return this.certificate;
   }

   public CertificateWrapperList getKnownCertificates() {
      return this.usedResults.getKnownCertificates();
   }

   /**
    * Returns the current-items list, which clearValidationState loads as trusted certificates.
    */
   public CertificateWrapperList getCaCertificates() {
      return this.usedResults.getCurrentItems();
   }

   /**
    * Returns the active-items list, which clearValidationState loads as blocked certificates.
    */
   public CertificateWrapperList getKnownCrls() {
      return this.usedResults.getActiveItems();
   }

   public CrlList getCrlList() {
      return this.usedResults.getActiveHeaders();
   }

   public OcspResponseList getOcspResponses() {
      return this.usedResults.getActiveOptions();
   }

   /**
    * Returns maxCount: the reason code stored by the last computeResult, or 0 after
    * clearValidationState.
    */
   public int getCaCount() {
      return this.usedResults.getMaxCount();
   }

   /**
    * Returns pageSize: the same validity code the last validate call returned, or 3 after
    * clearValidationState.
    */
   public int getUsedResponseCount() {
      return this.usedResults.getPageSize();
   }

   /**
    * This and the next two getters return the output lists filled by computeResult;
    * clearValidationState empties them at the start of each run.
    */
   public CertificateWrapperList getUsedCertificates() {
      return this.usedResults.getExtraItems();
   }

   public CrlList getUsedCrls() {
      return this.usedResults.getExtraHeaders();
   }

   public OcspResponseList getUsedOcspResponses() {
      return this.usedResults.getExtraOptions();
   }

   /**
    * Meaningful only during or between callbacks of a run; computeResult sets it back to null when
    * the run ends.
    */
   public CertificateWrapper getCaCertificate() {
      return this.caCertificate;
   }

   public CertificateWrapper getIssuerCertificate() {
      return this.issuerCertificate;
   }

   /**
    * Reflects the last after-callback or the reset value 3; a run's final code is the value
    * returned by the validate methods.
    */
   public int getValidity() {
      return this.validity;
   }

   public int getReason() {
      return this.reason;
   }

   /**
    * Text of the validator's internal log, which is cleared at the start of each run.
    */
   public String getValidationLog() {
      return this.validator.getInternalLogger().getLog().getText();
   }

   public AuthSettings getHttpSettings() {
      return this.httpSettings;
   }

   /**
    * Only fires intercepts for the validator, certificate, CA certificate and CRL; nothing is
    * forwarded to the listener.
    */
   @Override
   public final void tsbAfterCRLUseEventCallback(TObject sender, TElX509Certificate cert, TElX509Certificate caCert, TElAbstractCRL crl) {
      this.fireIntercept(0, "CertificateValidator.AfterCRLUse.Validator", this.validator);
      this.fireIntercept(0, "CertificateValidator.AfterCRLUse.Certificate", cert);
      this.fireIntercept(0, "CertificateValidator.AfterCRLUse.CACertificate", caCert);
      this.fireIntercept(0, "CertificateValidator.AfterCRLUse.CRL", crl);
   }

   /**
    * Lets the listener review and change the outcome of processing one certificate. DoContinue,
    * validity and reason are copied into the adapter's fields, and the listener receives the
    * subject DN. Whatever the fields hold afterwards, after any setValidity, setReason or
    * abortValidation, is written back. Example: if the listener calls abortValidation,
    * abortRequested becomes true and DoContinue is set to false.
    */
   @Override
   public final void tsbAfterCertificateProcessingEventCallback(TObject sender, TElX509Certificate cert, TElAfterCertificateProcessingEventParams params) {
      this.fireIntercept(0, "CertificateValidator.AfterCertificateProcessing.Validator", this.validator);
      this.fireIntercept(0, "CertificateValidator.AfterCertificateProcessing.Certificate", cert);
      if (this.listener != null) {
         // Seeded from DoContinue before the listener runs, so a flag left from an earlier event
         // cannot stop the chain by itself.
         this.abortRequested = !params.DoContinue;
         // Converted to the same integer codes the validate methods return, so the listener and
         // callers share one code space.
         this.validity = HashAlgorithms.certValidityCode(params.Validity);
         this.reason = HashAlgorithms.sameCode(params.Reason);
         this.updateCaCertificates(cert, null);
         this.listener.fireAfterCertificateProcessing(cert.getSubjectRDN().saveToDNString(), this.validity, this.reason);
         // Converted back from the possibly changed codes; the reason goes through
         // remapKeyUsageFlags.
         params.Validity = HashAlgorithms.certValidityFromCode(this.validity);
         params.Reason = HashAlgorithms.remapKeyUsageFlags(this.reason);
         params.DoContinue = !this.abortRequested;
      }

   }

   /**
    * Performs the same round trip as the after-processing callback, but also records the issuer
    * and reports both subject names.
    */
   @Override
   public final void tsbAfterCertificateValidationEventCallback(TObject sender, TElX509Certificate cert, TElX509Certificate caCert, TElAfterCertificateValidationEventParams params) {
      this.fireIntercept(0, "CertificateValidator.AfterCertificateValidation.Validator", this.validator);
      this.fireIntercept(0, "CertificateValidator.AfterCertificateValidation.Certificate", cert);
      this.fireIntercept(0, "CertificateValidator.AfterCertificateValidation.CACertificate", caCert);
      if (this.listener != null) {
         this.abortRequested = !params.DoContinue;
         this.validity = HashAlgorithms.certValidityCode(params.Validity);
         this.reason = HashAlgorithms.sameCode(params.Reason);
         this.updateCaCertificates(cert, caCert);
         this.listener.fireAfterCertificateValidation(HashAlgorithms.subjectNameString(cert), HashAlgorithms.subjectNameString(caCert), this.validity, this.reason);
         params.Validity = HashAlgorithms.certValidityFromCode(this.validity);
         params.Reason = HashAlgorithms.remapKeyUsageFlags(this.reason);
         params.DoContinue = !this.abortRequested;
      }

   }

   /**
    * Intercepts only; no listener event is raised.
    */
   @Override
   public final void tsbAfterOCSPResponseUseEventCallback(TObject sender, TElX509Certificate cert, TElX509Certificate caCert, TElOCSPResponse response) {
      this.fireIntercept(0, "CertificateValidator.AfterOCSPResponseUse.Validator", this.validator);
      this.fireIntercept(0, "CertificateValidator.AfterOCSPResponseUse.Certificate", cert);
      this.fireIntercept(0, "CertificateValidator.AfterOCSPResponseUse.CACertificate", caCert);
      this.fireIntercept(0, "CertificateValidator.AfterOCSPResponseUse.OCSPResponse", response);
   }

   /**
    * Before a CRL retriever is used, points its HTTP or LDAP client at the adapter's network, auth
    * and proxy settings, then lets the listener react. If the listener changes the number of CRLs
    * in the input list and the list is non-empty afterwards, the whole list is reloaded into
    * knownCrlStorage. Example: two CRLs before the event and three after triggers a reload; a list
    * replaced by one of equal size does not.
    */
   @Override
   public final TElCustomCRLRetriever tsbBeforeCRLRetrieverUseEventCallback(TObject sender, TElX509Certificate cert, TElX509Certificate caCert, TSBGeneralName name, String location, TElCustomCRLRetriever retriever) {
      // An HTTP retriever without an HTTP client falls through to the LDAP test, fails it, and is
      // left unconfigured.
      if (!(retriever instanceof TElHTTPCRLRetriever) || ((TElHTTPCRLRetriever)retriever).getHTTPClient() == null) {
         if (retriever instanceof TElLDAPCRLRetriever && ((TElLDAPCRLRetriever)retriever).getLDAPSClient() != null) {
            ClientConfigurator.configureSimpleClient(((TElLDAPCRLRetriever)retriever).getLDAPSClient(), this.networkSettings, this.httpSettings, this.proxySettings);
         }
      } else {
         ProxyConfigurer.configureHttpProxy(((TElHTTPCRLRetriever)retriever).getHTTPClient(), this.networkSettings, this.httpSettings, this.proxySettings);
      }

      this.fireIntercept(0, "CertificateValidator.BeforeCRLRetrieverUse.Validator", this.validator);
      this.fireIntercept(0, "CertificateValidator.BeforeCRLRetrieverUse.Certificate", cert);
      this.fireIntercept(0, "CertificateValidator.BeforeCRLRetrieverUse.CACertificate", caCert);
      this.fireIntercept(0, "CertificateValidator.BeforeCRLRetrieverUse.Retriever", retriever);
      if (this.listener != null) {
         this.updateCaCertificates(cert, caCert);
         // The download event is raised only when a retriever exists.
         if (retriever != null) {
            int countBefore = this.usedResults.getActiveHeaders() != null ? this.usedResults.getActiveHeaders().count() : 0;
            this.listener.fireBeforeCRLDownload(HashAlgorithms.subjectNameString(cert), HashAlgorithms.subjectNameString(caCert), location);
            int countAfter;
            if (this.usedResults.getActiveHeaders() != null) {
               countAfter = this.usedResults.getActiveHeaders().count();
            } else {
               countAfter = 0;
            }

            // Both conditions are needed: an unchanged count means nothing to reload, and a count
            // of 0 covers a list that was emptied or set to null.
            if (countAfter != countBefore && countAfter != 0) {
               PgpStorageUtils.loadCrlList(this.usedResults.getActiveHeaders(), this.knownCrlStorage, false);
            }
         }
      }

      // The retriever is returned as received; this callback configures it but never substitutes
      // another.
      return retriever;
   }

   /**
    * Reports the certificate and its incoming validity and reason codes to the listener; unlike
    * the after-callbacks, nothing the listener changes is fed back.
    */
   @Override
   public final void tsbBeforeCertificateProcessingEventCallback(TObject sender, TElX509Certificate cert, TSBCertificateValidity certValidity, int certReason) {
      this.fireIntercept(0, "CertificateValidator.BeforeCertificateProcessing.Validator", this.validator);
      this.fireIntercept(0, "CertificateValidator.BeforeCertificateProcessing.Certificate", cert);
      if (this.listener != null) {
         this.updateCaCertificates(cert, null);
         this.listener.fireBeforeCertificateProcessing(HashAlgorithms.subjectNameString(cert), HashAlgorithms.certValidityCode(certValidity), HashAlgorithms.sameCode(certReason));
      }

   }

   /**
    * Follows the CRL retriever pattern for CA certificate retrievers: configure the client, notify
    * the listener, and reload knownStorage if the known-certificate list changed size and is
    * non-empty.
    */
   @Override
   public final TElCustomCertificateRetriever tsbBeforeCertificateRetrieverUseEventCallback(TObject sender, TElX509Certificate cert, TSBGeneralName name, String location, TElCustomCertificateRetriever retriever) {
      if (!(retriever instanceof TElHTTPCertificateRetriever) || ((TElHTTPCertificateRetriever)retriever).getHTTPClient() == null) {
         if (retriever instanceof TElLDAPCertificateRetriever && ((TElLDAPCertificateRetriever)retriever).getLDAPSClient() != null) {
            ClientConfigurator.configureSimpleClient(((TElLDAPCertificateRetriever)retriever).getLDAPSClient(), this.networkSettings, this.httpSettings, this.proxySettings);
         }
      } else {
         ProxyConfigurer.configureHttpProxy(((TElHTTPCertificateRetriever)retriever).getHTTPClient(), this.networkSettings, this.httpSettings, this.proxySettings);
      }

      this.fireIntercept(0, "CertificateValidator.BeforeCertificateRetrieverUse.Validator", this.validator);
      this.fireIntercept(0, "CertificateValidator.BeforeCertificateRetrieverUse.Certificate", cert);
      this.fireIntercept(0, "CertificateValidator.BeforeCertificateRetrieverUse.Retriever", retriever);
      if (this.listener != null) {
         // The event supplies no CA certificate, so only the subject holder is filled and the
         // issuer holder is cleared.
         this.updateCaCertificates(cert, null);
         if (retriever != null) {
            int countBefore = this.usedResults.getKnownCertificates() != null ? this.usedResults.getKnownCertificates().count() : 0;
            this.listener.fireBeforeCACertificateDownload(HashAlgorithms.subjectNameString(cert), location);
            int countAfter;
            if (this.usedResults.getKnownCertificates() != null) {
               countAfter = this.usedResults.getKnownCertificates().count();
            } else {
               countAfter = 0;
            }

            if (countAfter != countBefore && countAfter != 0) {
               PgpStorageUtils.loadCertListChecked(this.usedResults.getKnownCertificates(), this.knownStorage, false, false);
            }
         }
      }

      return retriever;
   }

   /**
    * Fires intercepts, records the certificate pair and gives the listener both subject names;
    * nothing is returned to the validator.
    */
   @Override
   public final void tsbBeforeCertificateValidationEventCallback(TObject sender, TElX509Certificate cert, TElX509Certificate caCert) {
      this.fireIntercept(0, "CertificateValidator.BeforeCertificateValidation.Validator", this.validator);
      this.fireIntercept(0, "CertificateValidator.BeforeCertificateValidation.Certificate", cert);
      this.fireIntercept(0, "CertificateValidator.BeforeCertificateValidation.CACertificate", caCert);
      if (this.listener != null) {
         this.updateCaCertificates(cert, caCert);
         this.listener.fireBeforeCertificateValidation(HashAlgorithms.subjectNameString(cert), HashAlgorithms.subjectNameString(caCert));
      }

   }

   /**
    * For OCSP, only an HTTP client is configured. After the listener's event, a change in the size
    * of the OCSP input list makes every response in it be added again to the validator's known
    * responses, not just the new ones.
    */
   @Override
   public final TElOCSPClient tsbBeforeOCSPClientUseEventCallback(TObject sender, TElX509Certificate cert, TElX509Certificate caCert, String location, TElOCSPClient client) {
      boolean isHttpClient = client instanceof TElHTTPOCSPClient;
      if (isHttpClient && ((TElHTTPOCSPClient)client).getHTTPClient() != null) {
         ProxyConfigurer.configureHttpProxy(((TElHTTPOCSPClient)client).getHTTPClient(), this.networkSettings, this.httpSettings, this.proxySettings);
      }

      this.fireIntercept(0, "CertificateValidator.BeforeOCSPClientUse.Validator", this.validator);
      this.fireIntercept(0, "CertificateValidator.BeforeOCSPClientUse.Certificate", cert);
      this.fireIntercept(0, "CertificateValidator.BeforeOCSPClientUse.CACertificate", caCert);
      this.fireIntercept(0, "CertificateValidator.BeforeOCSPClientUse.OCSPClient", client);
      if (this.listener != null) {
         this.updateCaCertificates(cert, caCert);
         if (client != null) {
            // Starts at zero outside the branch; the loop below counts up from it.
            int index = 0;
            int countBefore = this.usedResults.getActiveOptions() != null ? this.usedResults.getActiveOptions().count() : 0;
            this.listener.fireBeforeOCSPDownload(HashAlgorithms.subjectNameString(cert), HashAlgorithms.subjectNameString(caCert), location);
            int countAfter;
            if (this.usedResults.getActiveOptions() != null) {
               countAfter = this.usedResults.getActiveOptions().count();
            } else {
               countAfter = 0;
            }

            if (countAfter != countBefore && countAfter != 0) {
               int count = this.usedResults.getActiveOptions().count();

               if (count - 1 >= 0) {
                  do {
                     this.validator.addKnownOCSPResponses(this.usedResults.getActiveOptions().getResponse(index).getResponse());
                  } while(++index != count);
               }
            }
         }
      }

      return client;
   }

   @Override
   public final void tsbCertificateValidateEventCallback(TObject sender, TElX509Certificate cert, TElX509CertificateValidateResult result) {
      result.Validity = TSBCertificateValidity.cvOk;
   }

   /**
    * Turns a CRL retrieval error into a listener error with code 28311556 and a message of the
    * form CRL error N (location: L). Example: errorCode 12 at location L gives CRL error 12
    * (location: L). A null location gives CRL error 12 (location: ), because the prefix is then
    * used alone.
    */
   @Override
   public final void tsbCertificateValidatorCRLErrorEventCallback(TObject sender, TElX509Certificate cert, String location, TElCustomCRLRetriever retriever, int errorCode) {
      this.fireIntercept(0, "CertificateValidator.CRLError.Validator", this.validator);
      this.fireIntercept(0, "CertificateValidator.CRLError.Certificate", cert);
      this.fireIntercept(0, "CertificateValidator.CRLError.Retriever", retriever);
      if (this.listener != null) {
         this.updateCaCertificates(cert, null);
         CertificateValidationListener target = this.listener;
         String codeText = SBStrUtils.intToStr(errorCode);
         String message = "CRL error ";
         if (codeText != null) {
            message = "CRL error ".concat(codeText);
         }

         String prefix = " (location: ";
         if (message != null) {
            prefix = message.concat(" (location: ");
         }

         if (prefix != null) {
            if (location == null) {
               location = prefix;
            } else {
               location = prefix.concat(location);
            }
         }

         // The closing parenthesis is appended last, so the message is completed even when
         // location was null.
         target.fireError(28311556, location != null ? location.concat(")") : ")");
      }

   }

   /**
    * Works like the CRL error callback, using the word OCSP and error code 28311557.
    */
   @Override
   public final void tsbCertificateValidatorOCSPErrorEventCallback(TObject sender, TElX509Certificate cert, String location, TElOCSPClient client, int errorCode) {
      this.fireIntercept(0, "CertificateValidator.OCSPError.Validator", this.validator);
      this.fireIntercept(0, "CertificateValidator.OCSPError.Certificate", cert);
      this.fireIntercept(0, "CertificateValidator.OCSPError.OCSPClient", client);
      if (this.listener != null) {
         this.updateCaCertificates(cert, null);
         CertificateValidationListener target = this.listener;
         String codeText = SBStrUtils.intToStr(errorCode);
         String message = "OCSP error ";
         if (codeText != null) {
            message = "OCSP error ".concat(codeText);
         }

         String prefix = " (location: ";
         if (message != null) {
            prefix = message.concat(" (location: ");
         }

         if (prefix != null) {
            if (location == null) {
               location = prefix;
            } else {
               location = prefix.concat(location);
            }
         }

         target.fireError(28311557, location != null ? location.concat(")") : ")");
      }

   }

   /**
    * Accepts every CA certificate the validator finds, after firing the intercepts; the found flag
    * is not consulted.
    */
   @Override
   public final void tsbcaCertificateFoundEventCallback(TObject sender, TElX509Certificate cert, TElX509Certificate caCert, boolean found, TSBBoolean accept) {
      this.fireIntercept(0, "CertificateValidator.CACertificateFound.Validator", this.validator);
      this.fireIntercept(0, "CertificateValidator.CACertificateFound.Certificate", cert);
      this.fireIntercept(0, "CertificateValidator.CACertificateFound.CACertificate", caCert);
      accept.value = true;
   }

   /**
    * When a CA certificate is missing, the listener is notified first, so it can add certificates
    * to the known list. That list is then searched in order for the first entry that
    * isIssuerCertificate accepts as the issuer of cert. The match is cloned into issuerCertBuffer
    * and returned; null means there was no match, no list or no listener.
    */
   @Override
   public final TElX509Certificate tsbcaCertificateNeededEventCallback(TObject sender, TElX509Certificate cert) {
      this.fireIntercept(0, "CertificateValidator.CACertificateNeeded.Validator", this.validator);
      this.fireIntercept(0, "CertificateValidator.CACertificateNeeded.Certificate", cert);
      if (this.listener != null) {
         this.updateCaCertificates(cert, null);
         this.listener.fireCACertificateNeeded(HashAlgorithms.subjectNameString(cert));
         // The list is read only after fireCACertificateNeeded returns, so entries the listener
         // added are included in the search.
         if (this.usedResults.getKnownCertificates() != null) {
            int count = this.usedResults.getKnownCertificates().count();

            if (count - 1 >= 0) {
               int index = 0;
               do {
                  if (SBCustomCertStorage.isIssuerCertificate(cert, this.usedResults.getKnownCertificates().getEntry(index).getCertificate(), true)) {
                     this.usedResults.getKnownCertificates().getEntry(index).getCertificate().clone(this.issuerCertBuffer, false);
                     return this.issuerCertBuffer;
                  }
               } while(++index != count);
            }
         }
      }

      return null;
   }

   @Override
   public final void tsbcaCertificateRetrievedEventCallback(TObject sender, TElX509Certificate cert, TSBGeneralName name, String location, TElX509Certificate caCert) {
      this.fireIntercept(0, "CertificateValidator.CACertificateRetrieved.Validator", this.validator);
      this.fireIntercept(0, "CertificateValidator.CACertificateRetrieved.Certificate", cert);
      this.fireIntercept(0, "CertificateValidator.CACertificateRetrieved.CACertificate", caCert);
      if (this.listener != null) {
         this.updateCaCertificates(cert, caCert);
         this.listener.fireCACertificateDownloaded(HashAlgorithms.subjectNameString(cert), location);
      }

   }

   /**
    * Supplies CRLs when the validator asks for them. A missing storage is replaced with a new
    * memory storage. With a listener present and a non-empty input list, every CRL from that list
    * is loaded into the storage after the listener is notified. The storage, new or passed in, is
    * always returned.
    */
   @Override
   public final TElCustomCRLStorage tsbcrlNeededEventCallback(TObject sender, TElX509Certificate cert, TElX509Certificate caCert, TElCustomCRLStorage storage) {
      this.fireIntercept(0, "CertificateValidator.CRLNeeded.Validator", this.validator);
      this.fireIntercept(0, "CertificateValidator.CRLNeeded.Certificate", cert);
      this.fireIntercept(0, "CertificateValidator.CRLNeeded.CACertificate", caCert);
      if (storage == null) {
         storage = new TElMemoryCRLStorage();
      }

      if (this.listener != null) {
         this.updateCaCertificates(cert, caCert);
         this.listener.fireCRLNeeded(HashAlgorithms.subjectNameString(cert), HashAlgorithms.subjectNameString(caCert));
         if (this.usedResults.getActiveHeaders() != null && this.usedResults.getActiveHeaders().count() > 0) {
            PgpStorageUtils.loadCrlList(this.usedResults.getActiveHeaders(), storage, false);
         }
      }

      return storage;
   }

   /**
    * Notifies the listener of a downloaded CRL together with the location it came from; the CRL
    * object itself is passed only to the intercept.
    */
   @Override
   public final void tsbcrlRetrievedEventCallback(TObject sender, TElX509Certificate cert, TElX509Certificate caCert, TSBGeneralName name, String location, TElAbstractCRL crl) {
      this.fireIntercept(0, "CertificateValidator.CRLRetrieved.Validator", this.validator);
      this.fireIntercept(0, "CertificateValidator.CRLRetrieved.Certificate", cert);
      this.fireIntercept(0, "CertificateValidator.CRLRetrieved.CACertificate", caCert);
      this.fireIntercept(0, "CertificateValidator.CRLRetrieved.CRL", crl);
      if (this.listener != null) {
         this.updateCaCertificates(cert, caCert);
         this.listener.fireCRLDownloaded(HashAlgorithms.subjectNameString(cert), HashAlgorithms.subjectNameString(caCert), location);
      }

   }

   @Override
   public final void tsbocspResponseSignerValidEventCallback(TObject sender, TElX509Certificate cert, TElX509Certificate caCert, TElOCSPResponse response, TElX509Certificate signerCert, TSBBoolean signerValid) {
      this.fireIntercept(0, "CertificateValidator.OCSPResponseSignerValid.Validator", this.validator);
      this.fireIntercept(0, "CertificateValidator.OCSPResponseSignerValid.Certificate", cert);
      this.fireIntercept(0, "CertificateValidator.OCSPResponseSignerValid.CACertificate", caCert);
      this.fireIntercept(0, "CertificateValidator.OCSPResponseSignerValid.SignerCertificate", signerCert);
      this.fireIntercept(0, "CertificateValidator.OCSPResponseSignerValid.OCSPResponse", response);
      signerValid.value = this.validator.getIgnoreBadOCSPChains();
   }

   /**
    * Exposes the manager's stream through tslStream only while the listener handles the
    * DownloadTSL notification, so TSLContent settings applied or read during it act on this
    * stream. Without a listener the stream is never exposed.
    */
   @Override
   public final void tsbtslManagerDownloadTSLEventCallback(TObject sender, String location, TElStream stream) {
      if (this.listener != null) {
         this.tslStream = stream;
         Throwable error = null;

         try {
            this.listener.fireNotification("DownloadTSL", location);
         } catch (Throwable e) {
            error = e;
         }

         // Cleared before any listener error is rethrown, so a failed notification cannot leave a
         // stale stream behind for later settings calls.
         this.tslStream = null;
         if (error != null) {
            throw rethrow$(error);
         }
      }

   }

   /**
    * Exposes the stream in the same way for the StoreTSL notification, and clears it again before
    * any error is rethrown.
    */
   @Override
   public final void tsbtslManagerStoreTSLEventCallback(TObject sender, String location, TElStream stream) {
      if (this.listener != null) {
         this.tslStream = stream;
         Throwable error = null;

         try {
            this.listener.fireNotification("StoreTSL", location);
         } catch (Throwable e) {
            error = e;
         }

         this.tslStream = null;
         if (error != null) {
            throw rethrow$(error);
         }
      }

   }

   // rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
      // The cast to the type parameter is unchecked and erased, so the original throwable is
      // thrown unchanged. Call sites write throw rethrow$(e) so the compiler sees that path end.
      throw (T) thrown;
   }

   /**
    * Converter used to parse and format every setting value in this class, always through the
    * single instance below.
    */
   public static class OptionRegistry extends BaseSigner.ValueConverter {
      public static final OptionRegistry instance = new OptionRegistry();

      /**
       * Protected, so code outside the package and subclasses uses the shared instance instead of
       * constructing converters.
       */
      protected OptionRegistry() {
      }
   }
}
