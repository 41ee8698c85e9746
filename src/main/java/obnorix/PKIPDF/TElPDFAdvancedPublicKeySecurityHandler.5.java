package obnorix.PKIPDF;

import org.freepascal.rtl.system;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.Base.TSBCertificateValidity;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TElSignedCMSMessage;

public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler {

  protected TElSignedCMSMessage FCMS = null;

  protected TSBPDFBeforeSignEvent FOnBeforeSign = new TSBPDFBeforeSignEvent();

  protected TSBPDFAfterSignEvent FOnAfterSign = new TSBPDFAfterSignEvent();

  protected TSBPDFCertValidatorPreparedEvent FOnCertValidatorPrepared = new TSBPDFCertValidatorPreparedEvent();

  protected TSBPDFCertValidatorFinishedEvent FOnCertValidatorFinished = new TSBPDFCertValidatorFinishedEvent();

  @Override
  protected boolean validateHash(final byte[] hash, final int hashOffset, final int hashLength){
    try {
      final ValidationState validationState = new ValidationState();
      byte[] allHashData = new byte[0];
      byte[] allData = new byte[0];
      validationState.hiddenSig = null;
      validationState.owner = this;
      SBUtils.checkLicenseKey();
      if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(5)) {
        throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      }
      SBUtils.checkLicenseKey();
      if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1)) {
        throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      }
      try {
        // Details and message are reset first, so an exception thrown below leaves them unknown
        // and empty rather than holding stale values.
        validationState.owner.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvUnknown;
        validationState.owner.FValidationMessage = "";
        allHashData = new byte[0];
        validationState.owner.loadCMS(hash, hashOffset, hashLength);
        extractSigningCertsInfoAndTimestamps(validationState);
        validationState.Sig = validationState.owner.FCMS.getSignature(0);
        // Revocation info is cleared on every call, so it never carries over from a previously
        // validated signature.
        validationState.owner.FRevocationInfo.clear();
        // Non-zero signature types read revocation data from the advanced attributes, adding the
        // basic attribute data only when that flag is set; type zero uses the basic attribute data
        // alone.
        if (validationState.owner.FPAdESSignatureType.fpcOrdinal() != 0) {
          extractRevocationInfoFromAdvancedSignature(validationState);
          if (validationState.owner.FIncludeRevocationInfoToAdbeAttribute) {
            extractRevocationInfoFromBasicSignature(validationState);
          }

        } else {
          extractRevocationInfoFromBasicSignature(validationState);
        }
        // Document timestamps are checked by comparing the timestamp's hashed data with the
        // supplied hash byte for byte; a length mismatch alone fails.
        if (validationState.owner.FPAdESSignatureType.fpcOrdinal() == 2) {
          allHashData = validationState.owner.FDocTimestamp.getHashedData();
          if ((allHashData == null ? 0 : allHashData.length) != hashLength || !SBBufferUtils.compareMem(allHashData, 0, hash, hashOffset, hashLength)) {
            validationState.owner.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
            return false;
          }

        } else {
          // For this signature type, a failed signing certificate check throws unless the
          // tolerate-missing-certificate option bit is set; the other types skip the check.
          if (validationState.owner.FPAdESSignatureType.fpcOrdinal() == 1 && !checkSigningCertificate(validationState) && (validationState.owner.FPAdESOptions & SBPAdES.poTolerateMissingSigningCertificate) == 0) {
            throw new EElPDFAdvancedPublicKeySecurityHandlerError(721416, "Bad signing certificate attribute");
          }
          if (!validationState.owner.FLegacyNonDetachedSig) {
            final byte[] messageDigest = validationState.Sig.getMessageDigest();
            // An empty or absent message digest attribute skips this comparison, so only a present
            // digest that differs from the supplied hash fails here.
            if ((messageDigest == null ? 0 : messageDigest.length) > 0 && !SBBufferUtils.compareContent(validationState.Sig.getMessageDigest(), SBBufferUtils.cloneArray(hash, hashOffset, hashLength))) {
              validationState.owner.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
              return false;
            }

          } else {
            // legacy signatures embed the signed content, which must equal the given hash
            if (validationState.owner.FCMS.getContent().getSize() >= 2048L) {
              validationState.owner.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
              return false;
            }

            // The buffer is sized to the embedded content length, which the check above keeps
            // below 2048 bytes, so the int cast cannot overflow.
            allData = (byte[]) system.fpc_setlength_dynarr_generic(allData, new byte[(int) validationState.owner.FCMS.getContent().getSize()], false, true);
            validationState.owner.FCMS.getContent().read(allData, 0, allData == null ? 0 : allData.length, 0L);
            if (!SBBufferUtils.compareContent(allData, SBBufferUtils.cloneArray(hash, hashOffset, hashLength))) {
              validationState.owner.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
              return false;
            }

          }

        }

        // The CMS result is mapped to validation details; values outside the known cases return
        // false with the details left unknown.
        final TSBCMSSignatureValidity cmsValidity = validationState.Sig.validate();
        validationState.owner.FUsePSS = validationState.Sig.getUsePSS();
        switch (cmsValidity.fpcOrdinal()) {
          case 0:
          {
            break;
          }
          case 1:
          {
            validationState.owner.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
            return false;
          }
          case 2:
          {
            validationState.owner.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignerNotFound;
            return false;
          }
          case 3:
          {
            validationState.owner.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvFailure;
            return false;
          }
          default:
          {
            return false;
          }
        }

        // Without deep validation, a cryptographically valid signature is reported valid and the
        // certificate chain is never built.
        if (!validationState.owner.FDeepValidation) {
          validationState.owner.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvValid;
          return true;
        }

        try {
          validationState.owner.validateChainAndCollectRevocationInfo(null);
          validationState.owner.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvValid;
          return true;
        } catch (Exception chainError) {
          // Exceptions the default handler claims are rethrown; any other chain error becomes a
          // false result with its message kept for the caller.
          if (SBBaseClasses.defaultExceptionHandler(chainError, validationState.owner.getInternalObjectID())) {
            throw chainError;
          }

          validationState.owner.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvChainValidationFailed;
          validationState.owner.FValidationMessage = chainError.getMessage();
          return false;
        }

      } finally {
        // Both work buffers are released whether validation returns normally or throws.
        byte[][] allHashData2 = new byte[1][];
        system.fpc_initialize_array_dynarr(allHashData2, 0);
        allHashData2[0] = allHashData;
        SBUtils.releaseArray(allHashData2);
        allHashData = allHashData2[0];
        byte[][] allData2 = new byte[1][];
        system.fpc_initialize_array_dynarr(allData2, 0);
        allData2[0] = allData;
        SBUtils.releaseArray(allData2);
        allData = allData2[0];
      }
    } catch (Throwable thrown) {
      // Any throwable is rethrown through the shared helper, so checked exceptions leave this
      // method unchanged.
      throw rethrow(thrown);
    }

  }

  protected final void doBeforeSign(final TElSignedCMSMessage cms){
    // The event fires only when a handler is assigned.
    if (FOnBeforeSign.method.code != null) {
      FOnBeforeSign.invoke(this, cms);
    }

  }

  protected final void doAfterSign(final TElSignedCMSMessage cms){
    if (FOnAfterSign.method.code != null) {
      FOnAfterSign.invoke(this, cms);
    }

  }

  protected final void doCertValidatorPrepared(final TElX509CertificateValidator[] validator, final TElX509Certificate cert, final TSBBoolean nextcall){
    // The default tells the caller to keep processing with its own validator.
    TSBBoolean.assign(true).fpcDeepCopy(nextcall);
    TElX509CertificateValidator defaultResult = validator[0];
    if (FOnCertValidatorPrepared.method.code != null) {
      defaultResult = FOnCertValidatorPrepared.invoke(this, defaultResult, cert);
      // When the handler returns a different validator, the original is freed and replaced, and
      // nextcall is cleared to signal the substitution.
      if (validator[0] != defaultResult) {
        {
          Object[] os = {validator[0]};
          SBUtils.freeAndNil(os);
          validator[0] = (TElX509CertificateValidator) os[0];
        }
        validator[0] = defaultResult;
        TSBBoolean.assign(false).fpcDeepCopy(nextcall);
      }

    }

  }

  protected final void doCertValidatorFinished(final TElX509CertificateValidator validator, final TElX509Certificate cert, final TSBCertificateValidity validity, final int reason){
    if (FOnCertValidatorFinished.method.code != null) {
      FOnCertValidatorFinished.invoke(this, validator, cert, validity, reason);
    }

  }

  /**
   * Looks the signer up by issuer and serial number and returns the first match in the storage, or
   * null when none matches.
   */
  protected final TElX509Certificate getSigningCertificate(final TElCMSSignature signature, final TElCustomCertStorage certStorage){
    TElCertificateLookup lookup = null;
    TElX509Certificate result = null;
    lookup = new TElCertificateLookup(null);
    try {
      lookup.setCriteria(1025);
      lookup.getIssuerRDN().assign(signature.getSigner().getIssuer());
      lookup.setSerialNumber(SBBufferUtils.cloneArray(signature.getSigner().getSerialNumber()));
      lookup.setOptions((short) 3);
      final int idx = certStorage.findFirst(lookup);
      if (idx >= 0) {
        result = certStorage.getCertificate(idx);
      }

    } finally {
      // The lookup object is freed even if the search throws; the returned certificate remains
      // owned by the storage.
      Object[] lookup2 = {lookup};
      SBUtils.freeAndNil(lookup2);
      lookup = (TElCertificateLookup) lookup2[0];
    }

    return result;
  }

  @Override
  public TElX509Certificate getSignerCertificate(){
    TElX509Certificate result = null;
    final TElCustomCertStorage certStorage = FCMS.getCertificates();
    // Returns null when the message has no signatures or carries no certificate storage; only the
    // first signature is considered.
    if (FCMS.getSignatureCount() > 0 && certStorage != null) {
      result = getSigningCertificate(FCMS.getSignature(0), certStorage);
    }

    return result;
  }
}
