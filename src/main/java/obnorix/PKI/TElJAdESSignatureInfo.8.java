package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCACertificateNeededEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBJWSignAlgorithm;

public class TElJAdESSignatureInfo extends TObject 
 {
  TElJAdESSignatureProcessor FOwner; // Owner. 
  TElMemoryCertStorage FCachedCertificates; // Cached certificates. 
  TElMemoryCRLStorage FCachedCRLs; // Cached CRLs. 
  TElOCSPResponseStorage FCachedOCSPResponses; // Cached OCSP responses. 
  
  // Validity of the last validated certificate. 
  TSBCertificateValidity FLastCertificateValidity;
  // Reason of the last certificate validation result. 
  int FLastCertificateValidityReason;
  
  /**
   * Validates the certificate at the given time, or now when the time is empty, and copies every
   * certificate, CRL and OCSP response the validator used into the caller stores and the instance
   * caches.
   */
  final TSBJAdESValidity validateCertificateAndCollectRevocationInfo(TElX509Certificate cert, Date validationTime, TElCustomCertStorage certStorage, TElCustomCRLStorage crlStorage, TElOCSPResponseStorage ocspStorage)  {
   TSBJAdESValidity result = TSBJAdESValidity.jasvInvalid;
      TSBCertificateValidity validity = TSBCertificateValidity.cvOk;
      int reason = 0;
      if (cert != null)
      {
        result = TSBJAdESValidity.jasvIncomplete;
        validity = TSBCertificateValidity.cvChainUnvalidated;
        reason = 0;
        loadPKICache();
        // An owner-supplied validator is used as is and never freed here; only a locally created
        // one is configured below and released in the finally block.
        TElX509CertificateValidator validator = ((FOwner.getCertificateValidator() == null)
        ? new TElX509CertificateValidator(null) : FOwner.getCertificateValidator());
       try
        {
          // Prepare validator 
          if (FOwner.getCertificateValidator() == null)
          {
            validator.setCheckCRL(true);
            validator.setCheckOCSP(true);
            validator.setOfflineMode(FOwner.getOfflineMode());

            if (FOwner.getIgnoreChainValidationErrors())
            {
              // relax the validation when chain validation errors are ignored 

              validator.setMandatoryCRLCheck(false);
              validator.setMandatoryOCSPCheck(false);
              validator.setMandatoryRevocationCheck(false);
              validator.setCheckValidityPeriodForTrusted(false);
              validator.setIgnoreCAKeyUsage(true);
              validator.setValidateInvalidCertificates(true);
              validator.setForceCompleteChainValidationForTrusted(false);
              validator.setImplicitlyTrustSelfSignedCertificates(true);
            }

            // Known certificates 
            if (certStorage != null && certStorage.getCount() > 0)
            {
             validator.addKnownCertificates(certStorage);
            }

            // Known CRLs 
            if (crlStorage != null && crlStorage.getCount() > 0)
            {
             validator.addKnownCRLs(crlStorage);
            }

            // Known OCSP responses 
            if (ocspStorage != null)
            {
              // Each stored OCSP response goes to the validator separately; an empty store gives a
              // stop of -1, so the loop body never runs.
              for(int i = 0, stop = ocspStorage.getCount() - 1; i <= stop; i++)
                validator.addKnownOCSPResponses(ocspStorage.getResponse(i));
            }

            // Issuer Certificates 
            final TSBCACertificateNeededEvent caCertificateNeededEvent = new TSBCACertificateNeededEvent(this, "handleCACertificateNeeded", new Class[] {TObject.class, TElX509Certificate.class});
            validator.setOnCACertificateNeeded(caCertificateNeededEvent);
          }

          // Cached certificates 
         validator.addKnownCertificates(FCachedCertificates);

          // Cached CRLs 
         validator.addKnownCRLs(FCachedCRLs);

          // Cached OCSP responses 
          for(int i = 0, stop = FCachedOCSPResponses.getCount() - 1; i <= stop; i++)
            validator.addKnownOCSPResponses(FCachedOCSPResponses.getResponse(i));

          // Trusted certificates 
          if (FOwner.getTrustedCertificates() != null)
            validator.addTrustedCertificates(FOwner.getTrustedCertificates());

          // Call Validate Event 
          doBeforeCertificateValidate(cert, validator);

          // Validate 
            try
            {
              validator.setCacheValidationResults(false);

              Date actualValidationTime = ((!SBDateUtils.isEmptyDateTime(validationTime))
              ? validationTime : SBDateUtils.dateTimeUtcNow());
              TElX509CertificateValidateResult validateResult = new TElX509CertificateValidateResult();
              try
              {
                validator.validate(cert, null, FOwner.getForceCompleteChainValidation(), actualValidationTime, validateResult);
                validity = validateResult.Validity;
                reason = validateResult.Reason;
              }
              finally
              {
               Object[] validateResultRef = {validateResult};
               SBUtils.freeAndNil(validateResultRef);
               validateResult = (TElX509CertificateValidateResult) validateResultRef[0];
              }
            }
            catch(Exception e)
            {
                // The error is swallowed only when the default handler declines it and chain
                // errors are ignored; then validity stays cvChainUnvalidated with reason 0, giving
                // jasvIncomplete.
                if (SBBaseClasses.defaultExceptionHandler(e, FOwner.getInternalObjectID()) || !FOwner.getIgnoreChainValidationErrors())
                {
                  // Listeners and the last-validity fields see cvInvalid with reason 1 before the
                  // exception leaves the method.
                  doAfterCertificateValidate(cert, validator, TSBCertificateValidity.cvInvalid, 1);
                  FLastCertificateValidity = TSBCertificateValidity.cvInvalid;
                  FLastCertificateValidityReason = 1;

                  // Report the failure and re-throw the exception 
                  throw e;
                }
            }
            doAfterCertificateValidate(cert, validator, validity, reason);

            FLastCertificateValidity = validity;
            FLastCertificateValidityReason = reason;
            // Ordinal 0 maps to jasvValid and ordinal 2 to jasvInvalid; every other validity,
            // including unvalidated chains, maps to jasvIncomplete.
            switch (validity.fpcOrdinal())
            {
              case 0:
                result = TSBJAdESValidity.jasvValid;
              break;
              case 2:
                result = TSBJAdESValidity.jasvInvalid;
              break;
              default:
                result = TSBJAdESValidity.jasvIncomplete;
              break;
            }

            // After the validation, update local caches 
            // Certificates 
            if (certStorage != null)
            {
              // Caller stores only gain items they lack, checked with indexOf, so repeated
              // validations add no duplicates.
              for(int i = 0, stop = validator.getUsedCertificates().getCount() - 1; i <= stop; i++)
              {
                if (certStorage.indexOf(validator.getUsedCertificates().getCertificate(i)) < 0)
                  certStorage.add(validator.getUsedCertificates().getCertificate(i), true);
              }

            }

           // The instance caches are filled whether or not caller stores were given, so later
           // validations on this object reuse fetched certificates, CRLs and OCSP responses.
           for(int i = 0, stop = validator.getUsedCertificates().getCount() - 1; i <= stop; i++)
              if (FCachedCertificates.indexOf(validator.getUsedCertificates().getCertificate(i)) < 0)
               FCachedCertificates.add(validator.getUsedCertificates().getCertificate(i), true);

            // CRLs 
            if (crlStorage != null)
            {
              for(int i = 0, stop = validator.getUsedCRLs().getCount() - 1; i <= stop; i++)
              {
                if (crlStorage.indexOf(validator.getUsedCRLs().getCRL(i)) < 0)
                  crlStorage.add(validator.getUsedCRLs().getCRL(i));
              }

            }

           for(int i = 0, stop = validator.getUsedCRLs().getCount() - 1; i <= stop; i++)
            {
              if (FCachedCRLs.indexOf(validator.getUsedCRLs().getCRL(i)) < 0)
                FCachedCRLs.add(validator.getUsedCRLs().getCRL(i));
            }
                                          
            // OCSPs 
            for(int i = 0, stop = validator.getUsedOCSPResponses().getCount() - 1; i <= stop; i++)
            {
             final TElOCSPResponse o = ((TElOCSPResponse) (validator.getUsedOCSPResponses().getItem(i)));
              if (ocspStorage != null)
              {
                if (ocspStorage.indexOf(o) < 0)
                  ocspStorage.add(o);
              }

              if (FCachedOCSPResponses.indexOf(o) < 0)
               FCachedOCSPResponses.add(o);
            }
        }
        finally
        {
         // The same condition as at creation decides the release, so the owner's validator is
         // never freed.
         if (FOwner.getCertificateValidator() == null)
         {
          Object[] validatorRef = {validator};
          SBUtils.freeAndNil(validatorRef);
          validator = (TElX509CertificateValidator) validatorRef[0];
         }
        }

      }
      else
      {
        // A null certificate yields jasvInvalid but records cvChainUnvalidated as the last
        // validity.
        result = TSBJAdESValidity.jasvInvalid;
        FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
        FLastCertificateValidityReason = 0;
      }
      return result;
  }
  
  /**
   * Builds a {digAlg, digVal} object with the certificate hash base64url encoded; on failure the
   * partly built object is freed before the error propagates.
   */
  public static final TElJsonObject createCertificateThumbprintObject(SBJAdESNestedVars nestedVars, TElX509Certificate cert, int digestAlgorithm)  {
   TElJsonObject result = new TElJsonObject();
   try
    {
      result.setStringValue("digAlg", SBJAdESCore.jAdESHashAlgorithmToString(digestAlgorithm));
      result.setStringValue("digVal", SBJWCrypto.base64UrlEncodeBytes(cert.getCertificateHash(digestAlgorithm)));
      return result;
    }
    catch(Throwable e)
    {
      Object[] resultRef = {result};
      SBUtils.freeAndNil(resultRef);
      result = (TElJsonObject) resultRef[0];
      throw e;
    }
  }
  
  /**
   * Codes 28929 and 28932 write the plain x5t and x5t#S256 fields from the SHA-1 and SHA-256
   * hashes; any other code writes an x5t#o object and lists it in crit.
   */
  public static final void addCertificateThumbprintToHeader(SBJAdESNestedVars nestedVars, TElJsonObject header, TElJsonArray crititems, TElX509Certificate cert, int digestAlgorithm)  {
   switch (digestAlgorithm)
    {
      case 28929:
        header.setStringValue("x5t", SBJWCrypto.base64UrlEncodeBytes(SBBufferUtils.digestToByteArray160(cert.getHashSHA1())));
      break;
      case 28932:
        header.setStringValue("x5t#S256", SBJWCrypto.base64UrlEncodeBytes(SBBufferUtils.digestToByteArray256(cert.getHashSHA256())));
      break;
      default:
        header.setValue("x5t#o", createCertificateThumbprintObject(nestedVars, cert, digestAlgorithm));
        crititems.append("x5t#o");
      break;
    }
  }
  
  
  // Internal signing routine that signs with a single certificate. 
  protected final void internalSign(TElX509Certificate cert, TElCustomCertStorage chain, TElJAdESSignatureSettings settings)  {
   final SBJAdESNestedVars nestedVars = new SBJAdESNestedVars();
      TSBJWSignAlgorithm jwsign = TSBJWSignAlgorithm.jwsalUnknown;
      if (cert == null)
        throw new EElJAdESError("No certificate available.");
      // Determine used algorithm 
      jwsign = settings.getAlgorithm();
      if (jwsign.fpcOrdinal() == 0/* jwsalUnknown */)
      {
        jwsign = SBJWCrypto.chooseJWSignAlgorithmByCertificateAlgorithm(cert.getPublicKeyAlgorithm(), settings.getHashAlgorithm(), settings.getUsePSS());
        if (jwsign.fpcOrdinal() == 0/* jwsalUnknown */)
          throw new EElJAdESError(738568, "Unknown signing algorithm");
      }

      // Ordinals 1, 2, 3 and 16 are refused even when set explicitly in the settings, so the check
      // runs after algorithm selection, covering both explicit and derived choices.
      if (((jwsign.fpcOrdinal() == 16) || (jwsign.fpcOrdinal() == 1) || (jwsign.fpcOrdinal() == 2)) || (jwsign.fpcOrdinal() == 3))
      {
        throw new EElJAdESError(738569, "Invalid signing algorithm");
      }

      // The b64 value of the settings must agree with the one detected for the content 
      if (settings.getSignedDataType().fpcOrdinal() == 0 && FOwner.getPayloadBase64() != settings.getPayloadBase64())
      {
        if (FOwner.detectPayloadBase64AndContent() && FOwner.getPayloadBase64() != settings.getPayloadBase64())
          throw new EElJAdESError("Invalid PayloadBase64 value (b64 header parameter)");

      }

      if (settings.getSignedDataType().fpcOrdinal() == 1)
      {
        // this signed data type is never base64url-encoded 
        settings.setPayloadBase64(false);
      }

      String encodedHeader = "";
      byte[] encodedCert = SBUtils.emptyArray();
      TElJsonObject jsonHeader  = new TElJsonObject();

      // names of the header parameters listed in "crit" 
      TElJsonArray critical  = new TElJsonArray();
        // timestamps over the signed data 
        TElJAdESTimestampContainer signaturetimestamps = null;
        try
        {
          // With no signed-data TSP clients no timestamp container exists, so adoTst is left out
          // below.
          if (settings.FSignedDataTSPClients.getCount() <= 0/* FSignedDataTSPClients.Count */)
            signaturetimestamps = null;
          else
          {
            signaturetimestamps = new TElJAdESSignedDataTimestamps();
            ArrayList hashFuncs = new ArrayList();
            try
            {
              // Each distinct hash function is fed the signed data once and shared by all TSP
              // clients that use it.
              addUniqueHashFuncs(settings.FSignedDataTSPClients, hashFuncs);

              // We should feed here signed data into each hash function 
              feedSignedData(hashFuncs, settings.getSignedDataType(), settings.getSignedData(), settings.getPayloadBase64());

              performTimestamping(settings.FSignedDataTSPClients, hashFuncs, signaturetimestamps);
            }
            finally
            {
              SBJAdES.clearHashFuncs(hashFuncs);
              Object[] hashFuncsRef = {hashFuncs};
              SBUtils.freeAndNil(hashFuncsRef);
              hashFuncs = (ArrayList) hashFuncsRef[0];
            }
          }

          // Caller-supplied protected header fields are copied first, so the known parameters
          // written after them overwrite any same-named entries.
          if (settings.FProtectedHeader != null/* FProtectedHeader <> nil */ && settings.FProtectedHeader.getCount() > 0/* FProtectedHeader.Count > 0 */)
           jsonHeader.assign(settings.FProtectedHeader);

          // add known parameters 
          jsonHeader.setStringValue("alg", SBJWCrypto.jwSignAlgorithmToString(jwsign));
          // b64 is written only when false, and then listed in crit, as a false b64 changes how
          // the payload is signed.
          if (!settings.getPayloadBase64())
          {
           jsonHeader.setBooleanValue("b64", settings.getPayloadBase64());
            critical.append("b64");
          }

          // KeyId 
          if (!SBStrUtils.stringIsEmpty(settings.getCustomKeyId()))
          {
           jsonHeader.setStringValue("kid", settings.getCustomKeyId());
          }
          else if (settings.getSigningCertIncludeIssuerSerial())
          {
            // issuer and serial number are not written to the header 
          }

          // URL-attributes 
          SBJWCrypto.saveStringToJSON(jsonHeader, "x5u", settings.getSigningCertURL());

          // x5c 
          if (settings.getSigningCertIncludeValue() || settings.getSigningChainIncludeValues() && chain != null && chain.getCount() > 0/* chain.Count */)
          {
            final TElJsonArray x5c = new TElJsonArray();
            jsonHeader.setValue("x5c", x5c);
            if (settings.getSigningCertIncludeValue())
            {
              encodedCert = cert.getCertificateBinary();
              x5c.append(SBEncoding.base64EncodeArray(encodedCert, false));
            }

            if (settings.getSigningChainIncludeValues() && chain != null/* chain <> nil */)
            {
              for(int i = 0, stop = chain.getCount() - 1; i <= stop; i++)
              {
                encodedCert = chain.getCertificate(i).getCertificateBinary();
                x5c.append(SBEncoding.base64EncodeArray(encodedCert, false));
              }

            }
          }

          if (settings.getSigningCertIncludeThumbprint() || settings.getSigningChainIncludeThumbprints() && chain != null/* chain <> nil */ && chain.getCount() > 0)
          {
            // number of thumbprints to include 
            int totalata = 0;
            if (settings.getSigningCertIncludeThumbprint())
              totalata++;
            if (settings.getSigningChainIncludeThumbprints() && chain != null/* chain <> nil */)
              totalata += chain.getCount();
                          
            // Example: signing certificate plus a two-item chain gives 3, so all thumbprints go
            // into the sigX5ts array; exactly 1 uses a single x5t field instead.
            if (totalata != 1)
            {
              final TElJsonArray thumbs = new TElJsonArray();
              jsonHeader.setValue("sigX5ts", thumbs);
              if (settings.getSigningCertIncludeThumbprint())
                thumbs.append(createCertificateThumbprintObject(nestedVars, cert, settings.getSigningCertDigestAlgorithm()));

              // This loop also runs when only the signing thumbprint is enabled; reaching here
              // with totalata 0 is impossible because the outer condition needs at least one
              // source.
              for(int i = 0, stop = chain.getCount() - 1; i <= stop; i++)
                thumbs.append(createCertificateThumbprintObject(nestedVars, chain.getCertificate(i), settings.getSigningChainDigestAlgorithm()));

              critical.append("sigX5ts");
            }
            else
            {
              // a single thumbprint goes to the dedicated header fields 
              if (!(settings.getSigningCertIncludeThumbprint()))
                addCertificateThumbprintToHeader(nestedVars, jsonHeader, critical, chain.getCertificate(0), settings.getSigningChainDigestAlgorithm());
              else
                addCertificateThumbprintToHeader(nestedVars, jsonHeader, critical, cert, settings.getSigningCertDigestAlgorithm());
            }
          }

          // typ 
          SBJWCrypto.saveStringToJSON(jsonHeader, "typ", settings.getObjectType());

          // cty 
          if (!SBStrUtils.stringIsEmpty(settings.getContentType()))
          {
           jsonHeader.setStringValue("cty", settings.getContentType());
          }
          else if (settings.getSignedDataType().fpcOrdinal() == 0)
          {
            SBJWCrypto.saveStringToJSON(jsonHeader, "cty", FOwner.getContentType());
          }

          // sigT 
          if (!SBDateUtils.isEmptyDateTime(settings.getClaimedSigningTime()))
          {
            jsonHeader.setStringValue("sigT", SBDateUtils.dateTimeToISO8601Time(settings.getClaimedSigningTime(), false));
            critical.append("sigT");
          }

          // srCms 
          if (settings.FSignerCommitments != null/* FSignerCommitments <> nil */ && !settings.FSignerCommitments.isEmpty())
          {
            jsonHeader.setValue("srCms", settings.FSignerCommitments.saveToJSON(settings.getJAdESVersion()));
            critical.append("srCms");
          }

          // sigPl 
          if (settings.FProductionPlace != null/* FProductionPlace <> nil */ && !settings.FProductionPlace.isEmpty())
          {
            jsonHeader.setValue("sigPl", settings.FProductionPlace.saveToJSON(settings.getJAdESVersion()));
            critical.append("sigPl");
          }

          // srAts 
          if (settings.FSignerAttrs != null/* FSignerAttrs <> nil */ && !settings.FSignerAttrs.isEmpty())
          {
            jsonHeader.setValue("srAts", settings.FSignerAttrs.saveToJSON(settings.getJAdESVersion()));
            critical.append("srAts");
          }

          // adoTst 
          if (signaturetimestamps != null/* signaturetimestamps <> nil */ && !(signaturetimestamps.isEmpty()))
          {
            jsonHeader.setValue("adoTst", signaturetimestamps.saveToJSON(settings.getJAdESVersion()));
            critical.append("adoTst");
          }

          // sigPId 
          if (settings.FPolicyId != null/* FPolicyId <> nil */ && !settings.FPolicyId.isEmpty())
          {
            jsonHeader.setValue("sigPId", settings.FPolicyId.saveToJSON(settings.getJAdESVersion()));
            critical.append("sigPId");
          }

          // sigD 
          if (settings.FSignedData != null/* FSignedData <> nil */ && !settings.FSignedData.isEmpty())
          {
            jsonHeader.setValue("sigD", settings.FSignedData.saveToJSON(settings.getJAdESVersion()));
            critical.append("sigD");
          }

          // Final work with header 
          if (critical.getLength() > 0/* critical.Length > 0 */)
           jsonHeader.setArray("crit", critical);
          // The header is serialized and encoded before the finally block frees the JSON objects,
          // so only the string outlives them.
          encodedHeader = SBJWCrypto.base64UrlEncode(jsonHeader.write());
        }
        finally
        {
         Object[] jsonHeaderRef = {jsonHeader};
         SBUtils.freeAndNil(jsonHeaderRef);
         jsonHeader = (TElJsonObject) jsonHeaderRef[0];
         Object[] criticalRef = {critical};
         SBUtils.freeAndNil(criticalRef);
         critical = (TElJsonArray) criticalRef[0];
         Object[] timestampsRef = {signaturetimestamps};
         SBUtils.freeAndNil(timestampsRef);
         signaturetimestamps = (TElJAdESSignedDataTimestamps) timestampsRef[0];

        final byte[][] encodedCertRef = new byte[1][];
        system.fpc_initialize_array_dynarr(encodedCertRef, 0);
        encodedCertRef[0] = encodedCert;
        SBUtils.releaseArray(encodedCertRef);
        encodedCert = encodedCertRef[0];

        }


      // The hash algorithm is looked up by the signing algorithm ordinal, so the table must be
      // indexed in the same order as TSBJWSignAlgorithm.
      TElHashFunction signaturehf = new TElHashFunction(SBJAdES.SignAlgHashAlg[jwsign.fpcOrdinal()], (TElCPParameters) null, FOwner.getCryptoProviderManager(), (TElCustomCryptoProvider) null);
      String signature;
      try
      {
        // The signing input is the encoded header, a single ".", then the payload, matching the
        // JWS compact form.
        byte[] asciidata = SBUtils.bytesOfString(encodedHeader);

        signaturehf.update(asciidata, 0, (asciidata != null) ? asciidata.length : 0);
        final byte[][] asciidataRef = new byte[1][];
        system.fpc_initialize_array_dynarr(asciidataRef, 0);
        asciidataRef[0] = asciidata;
        SBUtils.releaseArray(asciidataRef);
        asciidata = asciidataRef[0];
        signaturehf.update(SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes(".", (short) 0)), 0, 1);

        // Feed the signed data into the hash 
        if (settings.getSignedDataType().fpcOrdinal() != 3)
         feedSignedData(signaturehf, settings.getSignedDataType(), settings.getSignedData(), settings.getPayloadBase64());

        // The finished digest is signed directly, and the resulting signature is loaded together
        // with the encoded header and unprotected header into this object.
        signature = ((TElJWSignatureEx) (FOwner.FJWS)).signCalc(signaturehf.finish(), true, jwsign, cert);
      }
      finally
      {
       Object[] signaturehfRef = {signaturehf};
       SBUtils.freeAndNil(signaturehfRef);
       signaturehf = (TElHashFunction) signaturehfRef[0];
      }

      load(encodedHeader, signature, settings.FUnprotectedHeader);
  }
}
