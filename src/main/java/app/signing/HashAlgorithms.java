/*
 * Translates algorithm names, decimal code strings and OIDs into the library's numeric algorithm
 * codes and back. It converts library enums into small integer codes and packs certificate
 * key-usage and extended-key-usage settings into one int bit mask. It also drives the
 * distributed-signing round trip: createSignRequest serializes an async sign request, and
 * extractSignature reads the signature hex out of the matching response, both choosing JSON or XML
 * from the same job flag. The semicolon-separated "Name=Value" scheme strings built by
 * pssParamsString and rsaPssParamsOfCert are parsed back by applyRsaPssParams,
 * applyX509SchemeParams and schemeFromParams. Every member is static and no state is shared
 * between calls.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDCDef;
import obnorix.Base.SBPunycode;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCertificateExtensions;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCPKCS7SignParameters;
import obnorix.Base.TElDCSignResponseProcessResult;
import obnorix.Base.TElDCX509SignParameters;
import obnorix.Base.TElFileTSPClient;
import obnorix.Base.TElGeneralName;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPSSAlgorithmIdentifier;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBKeyDerivationAlgorithm;
import obnorix.Base.TSBRSAKeyFormat;
import obnorix.Base.TSBString;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.Base.TSBWeakAlgorithmHandlingMode;
import obnorix.Base.TSBX509CrossCertificationValidationStrategy;
import obnorix.Base.TSBX509RevocationCheckPreference;
import obnorix.DC.SBDCJSONEnc;
import obnorix.DC.SBDCXMLEnc;
import obnorix.DC.TElDCClientPSKRequestSignatureHandler;
import obnorix.DC.TElDCParameters;
import obnorix.PKI.TElCertificateRequest;
import obnorix.PKI.TSBCMSTimestampType;

/**
 * Several code lookups signal unrecognized input with the sentinel 32767 instead of throwing, so
 * callers compare against 32767 before using a result, as normalizeName and applyX509SchemeParams
 * do.
 */
public class HashAlgorithms {
	/**
	 * Only three names are accepted, compared without case: SHA1 gives 0x7301, SHA256 gives 0x7303
	 * and SHA512 gives 0x7305. Anything else, SHA384 included, goes to throwIntError with
	 * 0x100001. These values equal 29441, 29443 and 29445, which macAlgorithmCode returns for the
	 * same names, and they differ from the digestAlgorithmCode values such as 28932 for SHA256.
	 */
	public static int getHashId(String value) {
		if (SBStrUtils.stringEquals(value, "SHA1", true)) {
			return 0x7301;
		}
		
		if (SBStrUtils.stringEquals(value, "SHA256", true)) {
			return 0x7303;
		}
		
		if (SBStrUtils.stringEquals(value, "SHA512", true)) {
			return 0x7305;
		}
		
		CoreUtils.throwIntError(0x100001, "Unsupported hash algorithm");
		// Reached only if throwIntError returns; the method then falls back to the SHA1 value.
		return 0x7301;
	}

    /**
     * Crypto enum sets, digest helpers and mappers.
     */
    public static void configureValidator(TElX509CertificateValidator validator,
                                          int revocationCheckMode,
                                          boolean offlineMode,
                                          boolean ignoreAll,
                                          int graceMinutes,
                                          boolean useSystemStorages,
                                          boolean ignoreSystemTrustedCerts,
                                          boolean useMicrosoftCTL,
                                          TElCustomCertStorage trustedStorage,
                                          TElCustomCertStorage knownStorage,
                                          TElCustomCRLStorage knownCrls,
                                          TElOCSPResponseStorage knownOcspResponses,
                                          TElCustomCertStorage blockedStorage) {
        // Null storages are skipped, so each source is optional. Known OCSP responses are added
        // with one addKnownOCSPResponses call per index from 0 to getCount()-1, so an empty
        // storage adds nothing.
        if (trustedStorage != null) validator.addTrustedCertificates(trustedStorage);
        if (knownStorage != null) validator.addKnownCertificates(knownStorage);
        if (blockedStorage != null) validator.addBlockedCertificates(blockedStorage);
        if (knownCrls != null) validator.addKnownCRLs(knownCrls);
        if (knownOcspResponses != null) {
            for (int i = 0; i < knownOcspResponses.getCount(); i++) {
                validator.addKnownOCSPResponses(knownOcspResponses.getResponse(i));
            }
        }

        // Offline mode and the grace period value are applied unchanged for every revocation mode,
        // including mode 0, where no revocation source is checked.
        validator.setOfflineMode(offlineMode);
        validator.setRevocationMomentGracePeriod(graceMinutes);

        // The mode picks which sources are checked and which are mandatory. Mode 0 checks none.
        // Modes 2 and 3 make CRL or OCSP alone mandatory, and mode 4 makes both mandatory. Modes
        // 5, 6 and 7 check CRL, OCSP or both without making a single source mandatory, but still
        // require a revocation check. Mode 1 and any other value check both, prefer OCSP and
        // require a check. Mode 0 sets no preference, so the validator keeps whatever preference
        // it had before.
        switch (revocationCheckMode) {
            case 0 -> {
                validator.setCheckCRL(false);
                validator.setCheckOCSP(false);
                validator.setMandatoryCRLCheck(false);
                validator.setMandatoryOCSPCheck(false);
                validator.setMandatoryRevocationCheck(false);
            }
            case 2 -> {
                validator.setCheckCRL(true);
                validator.setCheckOCSP(false);
                validator.setMandatoryCRLCheck(true);
                validator.setMandatoryOCSPCheck(false);
                validator.setMandatoryRevocationCheck(true);
                validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferCRL);
            }
            case 3 -> {
                validator.setCheckCRL(false);
                validator.setCheckOCSP(true);
                validator.setMandatoryCRLCheck(false);
                validator.setMandatoryOCSPCheck(true);
                validator.setMandatoryRevocationCheck(true);
                validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferOCSP);
            }
            case 4 -> {
                validator.setCheckCRL(true);
                validator.setCheckOCSP(true);
                validator.setMandatoryCRLCheck(true);
                validator.setMandatoryOCSPCheck(true);
                validator.setMandatoryRevocationCheck(true);
                validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpCheckBoth);
            }
            case 5 -> {
                validator.setCheckCRL(true);
                validator.setCheckOCSP(false);
                validator.setMandatoryCRLCheck(false);
                validator.setMandatoryOCSPCheck(false);
                validator.setMandatoryRevocationCheck(true);
                validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferCRL);
            }
            case 6 -> {
                validator.setCheckCRL(false);
                validator.setCheckOCSP(true);
                validator.setMandatoryCRLCheck(false);
                validator.setMandatoryOCSPCheck(false);
                validator.setMandatoryRevocationCheck(true);
                validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferOCSP);
            }
            case 7 -> {
                validator.setCheckCRL(true);
                validator.setCheckOCSP(true);
                validator.setMandatoryCRLCheck(false);
                validator.setMandatoryOCSPCheck(false);
                validator.setMandatoryRevocationCheck(true);
                validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferCRL);
            }
            default -> {
                // Mode 1 and any unrecognized mode.
                validator.setCheckCRL(true);
                validator.setCheckOCSP(true);
                validator.setMandatoryCRLCheck(false);
                validator.setMandatoryOCSPCheck(false);
                validator.setMandatoryRevocationCheck(true);
                validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferOCSP);
            }
        }

        // Relaxations are only switched on here. With ignoreAll false nothing is reset, so a
        // validator reused across calls keeps its earlier ignore settings and weak-algorithm mode.
        if (ignoreAll) {
            validator.setIgnoreCAKeyUsage(true);
            validator.setIgnoreRevocationKeyUsage(true);
            validator.setIgnoreSSLKeyUsage(true);
            validator.setIgnoreBadOCSPChains(true);
            validator.setIgnoreCRLIssuerKeyID(true);
            validator.setIgnoreCertIssuerKeyID(true);
            validator.setIgnoreCABasicConstraints(true);
            validator.setIgnoreCANameConstraints(true);
            validator.setValidateInvalidCertificates(true);
            validator.setWeakAlgorithmHandlingMode(TSBWeakAlgorithmHandlingMode.wahIgnore);
        }

        // These three are set unconditionally and last, so they replace whatever the validator
        // held before.
        validator.setUseSystemStorages(useSystemStorages);
        validator.setIgnoreSystemTrust(ignoreSystemTrustedCerts);
        validator.setUseMicrosoftCTL(useMicrosoftCTL);
    }

    /**
     * Bits 0x1 to 0x100 of flags drive the nine key-usage booleans, and bits 0x200 to 0x20000
     * drive the nine extended-key-usage booleans. Every boolean is assigned, so a clear bit also
     * clears the matching usage. For example, flags 0x201 sets digital signature and server
     * authentication and clears the other sixteen. In hasFlag the tested bit is the first
     * argument.
     */
    public static void applyExtensionFlags(int flags, TElCertificateExtensions extensions) {
        extensions.getKeyUsage().setDigitalSignature(hasFlag(1, flags));
        extensions.getKeyUsage().setNonRepudiation(hasFlag(2, flags));
        extensions.getKeyUsage().setKeyEncipherment(hasFlag(4, flags));
        extensions.getKeyUsage().setDataEncipherment(hasFlag(8, flags));
        extensions.getKeyUsage().setKeyAgreement(hasFlag(16, flags));
        extensions.getKeyUsage().setKeyCertSign(hasFlag(32, flags));
        extensions.getKeyUsage().setCRLSign(hasFlag(64, flags));
        extensions.getKeyUsage().setEncipherOnly(hasFlag(128, flags));
        extensions.getKeyUsage().setDecipherOnly(hasFlag(256, flags));

        // Whether key usage is marked as included is decided from the nine values just stored, so
        // flags with no bit inside 0x1FF remove the marker.
        boolean kuAny = extensions.getKeyUsage().getDigitalSignature()
                || extensions.getKeyUsage().getNonRepudiation()
                || extensions.getKeyUsage().getKeyEncipherment()
                || extensions.getKeyUsage().getDataEncipherment()
                || extensions.getKeyUsage().getKeyAgreement()
                || extensions.getKeyUsage().getKeyCertSign()
                || extensions.getKeyUsage().getCRLSign()
                || extensions.getKeyUsage().getEncipherOnly()
                || extensions.getKeyUsage().getDecipherOnly();
        // Bit 4 of the included mask marks key usage. OR and AND-NOT change that bit alone and
        // keep every other extension marker as it was.
        extensions.setIncluded(kuAny ? extensions.getIncluded() | 4 : extensions.getIncluded() & ~4);

        // Extended key usage flags.
        extensions.getExtendedKeyUsage().setServerAuthentication(hasFlag(512, flags));
        extensions.getExtendedKeyUsage().setClientAuthentication(hasFlag(1024, flags));
        extensions.getExtendedKeyUsage().setCodeSigning(hasFlag(2048, flags));
        extensions.getExtendedKeyUsage().setEmailProtection(hasFlag(4096, flags));
        extensions.getExtendedKeyUsage().setTimeStamping(hasFlag(8192, flags));
        extensions.getExtendedKeyUsage().setOCSPSigning(hasFlag(16384, flags));
        extensions.getExtendedKeyUsage().setSmartCardLogon(hasFlag(32768, flags));
        extensions.getExtendedKeyUsage().setKeyPurposeClientAuth(hasFlag(65536, flags));
        extensions.getExtendedKeyUsage().setKeyPurposeKDC(hasFlag(131072, flags));

        // The same rule applies to extended key usage, whose included marker is 0x800. Flags that
        // hold only bits of 0x1FF therefore clear 0x800 from the mask.
        boolean ekuAny = extensions.getExtendedKeyUsage().getServerAuthentication()
                || extensions.getExtendedKeyUsage().getClientAuthentication()
                || extensions.getExtendedKeyUsage().getCodeSigning()
                || extensions.getExtendedKeyUsage().getEmailProtection()
                || extensions.getExtendedKeyUsage().getTimeStamping()
                || extensions.getExtendedKeyUsage().getOCSPSigning()
                || extensions.getExtendedKeyUsage().getSmartCardLogon()
                || extensions.getExtendedKeyUsage().getKeyPurposeClientAuth()
                || extensions.getExtendedKeyUsage().getKeyPurposeKDC();
        extensions.setIncluded(ekuAny ? extensions.getIncluded() | 0x800 : extensions.getIncluded() & ~0x800);
    }

    /**
     * Inverse of applyExtensionFlags. An extension contributes bits only if its included marker is
     * set (4 for key usage, 0x800 for extended key usage), even when its booleans are true.
     * Applying flags f and reading back gives f & 0x3FFFF, because bits above 0x20000 are not
     * stored. Output bit 0x800 means code signing and is unrelated to the included marker 0x800.
     */
    public static int extensionsToFlags(TElCertificateExtensions extensions) {
        int flags = 0;
        if ((extensions.getIncluded() & 4) == 4) {
            if (extensions.getKeyUsage().getDigitalSignature()) flags |= 0x1;
            if (extensions.getKeyUsage().getNonRepudiation()) flags |= 0x2;
            if (extensions.getKeyUsage().getKeyEncipherment()) flags |= 0x4;
            if (extensions.getKeyUsage().getDataEncipherment()) flags |= 0x8;
            if (extensions.getKeyUsage().getKeyAgreement()) flags |= 0x10;
            if (extensions.getKeyUsage().getKeyCertSign()) flags |= 0x20;
            if (extensions.getKeyUsage().getCRLSign()) flags |= 0x40;
            if (extensions.getKeyUsage().getEncipherOnly()) flags |= 0x80;
            if (extensions.getKeyUsage().getDecipherOnly()) flags |= 0x100;
        }
        if ((extensions.getIncluded() & 0x800) == 0x800) {
            if (extensions.getExtendedKeyUsage().getServerAuthentication()) flags |= 0x200;
            if (extensions.getExtendedKeyUsage().getClientAuthentication()) flags |= 0x400;
            if (extensions.getExtendedKeyUsage().getCodeSigning()) flags |= 0x800;
            if (extensions.getExtendedKeyUsage().getEmailProtection()) flags |= 0x1000;
            if (extensions.getExtendedKeyUsage().getTimeStamping()) flags |= 0x2000;
            if (extensions.getExtendedKeyUsage().getOCSPSigning()) flags |= 0x4000;
            if (extensions.getExtendedKeyUsage().getSmartCardLogon()) flags |= 0x8000;
            if (extensions.getExtendedKeyUsage().getKeyPurposeClientAuth()) flags |= 0x10000;
            if (extensions.getExtendedKeyUsage().getKeyPurposeKDC()) flags |= 0x20000;
        }
        return flags;
    }

    /**
     * Valid maps to 0, invalid to 2, signer not found to 3 and general failure to 4. Every other
     * value maps to 1, null included, because the tests use ==.
     */
    public static int cmsSignatureValidityCode(TSBCMSSignatureValidity validity) {
        if (validity == TSBCMSSignatureValidity.csvValid) return 0;
        if (validity == TSBCMSSignatureValidity.csvInvalid) return 2;
        if (validity == TSBCMSSignatureValidity.csvSignerNotFound) return 3;
        if (validity == TSBCMSSignatureValidity.csvGeneralFailure) return 4;
        return 1;
    }

    /**
     * cvInvalid and cvStorageError share code 2, and every other value, cvChainUnvalidated and
     * null included, gives 3. certValidityFromCode turns 2 back into cvInvalid only, so
     * cvStorageError does not survive a round trip.
     */
    public static int certValidityCode(TSBCertificateValidity validity) {
        if (validity == TSBCertificateValidity.cvOk) return 0;
        if (validity == TSBCertificateValidity.cvSelfSigned) return 1;
        if (validity == TSBCertificateValidity.cvInvalid || validity == TSBCertificateValidity.cvStorageError) return 2;
        return 3;
    }

    /**
     * wahIgnore, null and any other mode give 0; weakAlgorithmHandlingModeFromCode maps the codes
     * back.
     */
    public static int weakAlgorithmHandlingModeCode(TSBWeakAlgorithmHandlingMode mode) {
        if (mode == TSBWeakAlgorithmHandlingMode.wahWarning) return 1;
        if (mode == TSBWeakAlgorithmHandlingMode.wahError) return 2;
        return 0;
    }

    /**
     * csvsSmart gives 0, optimistic 1 and pessimistic 2. Any other strategy gives 3, which
     * crossCertStrategyFromCode turns into csvsNoCrossCertification.
     */
    public static int crossCertStrategyCode(TSBX509CrossCertificationValidationStrategy strategy) {
        if (strategy == TSBX509CrossCertificationValidationStrategy.csvsOptimistic) return 1;
        if (strategy == TSBX509CrossCertificationValidationStrategy.csvsPessimistic) return 2;
        if (strategy == TSBX509CrossCertificationValidationStrategy.csvsSmart) return 0;
        return 3;
    }

    /**
     * Codes run from 3 to 9, with cvtContent placed at 5 between cvtESC and the others. No type
     * yields 1 or 2, and unlisted types or null give 0.
     */
    public static int timestampTypeCode(TSBCMSTimestampType type) {
        if (type == TSBCMSTimestampType.cvtGeneric) return 3;
        if (type == TSBCMSTimestampType.cvtESC) return 4;
        if (type == TSBCMSTimestampType.cvtCertsAndCRLs) return 6;
        if (type == TSBCMSTimestampType.cvtArchive) return 7;
        if (type == TSBCMSTimestampType.cvtArchive2) return 8;
        if (type == TSBCMSTimestampType.cvtArchive3) return 9;
        if (type == TSBCMSTimestampType.cvtContent) return 5;
        return 0;
    }

    /**
     * Loads the async state from the response text, lets the default request factory process it as
     * a PKCS7 response for job state 1 or a PKCS1 response for state 0, and returns the signature
     * as hex. For any other state nothing is processed. The status and the certificate and CRL
     * lists are passed to the factory but never read afterwards. All helper objects are released
     * in the finally block, even on failure.
     */
    public static String extractSignature(FileEntry jobAttributes, String encodedResponse) {
        TElDCSignResponseProcessResult signResponseProcessResult = new TElDCSignResponseProcessResult();
        TSBInteger status = new TSBInteger();
        String signatureHex = null;

        TElDCAsyncState asyncState = new TElDCAsyncState();
        TElByteArrayList certificates = new TElByteArrayList();
        TElByteArrayList crls = new TElByteArrayList();

        TElMemoryStream tmpStream = new TElMemoryStream();
        try {
            // The response is written as UTF-8 and the position is reset to 0, so loading starts
            // at the first byte written rather than at the end of the stream.
            SBStreams.streamWrite(tmpStream, SBStrUtils.strToUTF8(encodedResponse));
            SBStreams.streamSetPosition(tmpStream, 0L);
            // A flags value of 4 selects JSON and any other value selects XML. This must match the
            // encoding createSignRequest used for the same job.
            asyncState.loadFromStream(tmpStream, (jobAttributes.getFlags() == 4)
                    ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding());

            if (jobAttributes.getState() == 1) {
                SBDCDef.defaultDCRequestFactory().processPKCS7SignResponse(asyncState, signResponseProcessResult, status, certificates, crls);
            } else if (jobAttributes.getState() == 0) {
                SBDCDef.defaultDCRequestFactory().processPKCS1SignResponse(asyncState, signResponseProcessResult, status, certificates, crls);
            }
            // A null Signature is passed on with length 0.
            signatureHex = CoreUtils.bytesToHex(signResponseProcessResult.Signature, 0, signResponseProcessResult.Signature != null ? signResponseProcessResult.Signature.length : 0);
        } finally {
            CoreUtils.ignore(certificates);
            CoreUtils.ignore(crls);
            CoreUtils.ignore(asyncState);
            CoreUtils.ignore(tmpStream);
        }
        return signatureHex;
    }

    /**
     * Builds an async sign request for documentHash, which is hex and decoded to bytes, and
     * returns the serialized async state as text. Job state 1 means PKCS7 and 0 means PKCS1; any
     * other state goes to throwError with 1048578. The key ID comes from the job's name and the
     * key secret from its path. The hash algorithm comes from the job's code field and the
     * public-key algorithm from its size field. The tag argument is the scheme-parameter string,
     * not the job's own tag field.
     */
    public static String createSignRequest(FileEntry jobAttributes, String optionsJson, String name, String tag, String documentHash) {
        TSBString asyncRequest = new TSBString();

        byte[] hashToSign = CoreUtils.hexToBytes(documentHash);

        // Starts at PKCS1 so the variable is definitely assigned on the throwError path.
        TSBDCAsyncSignMethod signMethod = TSBDCAsyncSignMethod.asmPKCS1;

        if (jobAttributes.getState() == 1) {
            signMethod = TSBDCAsyncSignMethod.asmPKCS7;
        } else if (jobAttributes.getState() == 0) {
            signMethod = TSBDCAsyncSignMethod.asmPKCS1;
        } else {
            CoreUtils.throwError(1048578, "Unsupported async sign method");
        }

        TElDCAsyncState asyncState = null;
        TElDCClientPSKRequestSignatureHandler signatureHandler = new TElDCClientPSKRequestSignatureHandler();
        TElDCParameters parameters = new TElDCParameters();
        try {
            signatureHandler.setKeyID(jobAttributes.getName());
            signatureHandler.setKeySecret(jobAttributes.getPath());

            // A non-empty job tag is sent as an extra parameter named "neocps", with name and
            // value encoded as UTF-8. A null or empty tag adds nothing.
            if ((jobAttributes.tag != null ? jobAttributes.tag.length() : 0) > 0) {
                parameters.getParameters().add(SBStrUtils.strToUTF8("neocps"), SBStrUtils.strToUTF8(jobAttributes.tag), (byte) 0);
            }

            parameters.setAsyncSignMethod(signMethod);
            parameters.setRequestedCertificates(TSBDCRequestedCertificatesOption.rcoChain);
            // Requests are signed by the PSK handler configured above with the job's key ID and
            // secret, and the chain is requested along with the signature.
            parameters.getSecurityParameters().setSignatureHandler(signatureHandler);
            parameters.getSecurityParameters().setUseAuthenticatedRequests(true);
            parameters.getSecurityParameters().setHashAlgorithm(jobAttributes.code);
            parameters.setPublicKeyAlgorithm(jobAttributes.size);

            if (jobAttributes.getState() == 1) {
                TElDCPKCS7SignParameters signParameters = new TElDCPKCS7SignParameters();
                try {
                    // For PKCS7 only Scheme=PSS is taken from the tag string; other names are
                    // ignored.
                    applyPkcs7SchemeParams(signParameters, tag);
                    asyncState = SBDCDef.defaultDCRequestFactory().createPKCS7SignRequest("MainOperation", hashToSign, jobAttributes.code, signParameters,
                            SBUtils.emptyArray(), parameters, asyncRequest);
                } finally {
                    CoreUtils.ignore(signParameters);
                }
            } else if (jobAttributes.getState() == 0) {
                TElDCX509SignParameters signParameters = new TElDCX509SignParameters();
                try {
                    // The PKCS1 path takes the full PSS parameter set from the tag string; see
                    // applyX509SchemeParams.
                    applyX509SchemeParams(signParameters, tag);
                    asyncState = SBDCDef.defaultDCRequestFactory().createPKCS1SignRequest("MainOperation", hashToSign, jobAttributes.code, signParameters, false,
                            SBUtils.emptyArray(), parameters, asyncRequest);
                } finally {
                    CoreUtils.ignore(signParameters);
                }
            }

            // The state is saved with the same JSON/XML choice that extractSignature uses when it
            // loads the response.
            TElMemoryStream asyncStateStream = new TElMemoryStream();
            try {
                asyncState.saveToStream(asyncStateStream, (jobAttributes.getFlags() == 4)
                        ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding());
                return SBStrUtils.utf8ToStr(SBStreams.streamReadAll(asyncStateStream));
            } finally {
                CoreUtils.ignore(asyncStateStream);
            }
        } finally {
            // Released after the text has been read out, and also when building the request fails.
            CoreUtils.ignore(asyncState);
            CoreUtils.ignore(parameters);
            CoreUtils.ignore(signatureHandler);
        }
    }

    /**
     * Only a Scheme part with the value PSS has an effect, and it turns PSS on. Every other name
     * is ignored, but any part that stringSplitPV cannot split on '=' throws 1048578. A null split
     * result leaves the parameters unchanged. For "Scheme=PSS;SaltSize=20" only setUsePSS(true)
     * happens.
     */
    private static void applyPkcs7SchemeParams(TElDCPKCS7SignParameters signParameters, String schemeParams) {
        // Parse scheme parameters string (e.g. Scheme=PSS;SaltSize=20...).
        String[] parts = SBStrUtils.stringSplit(schemeParams, ';', true);
        if (parts == null) return;
        for (String part : parts) {
            // One-element arrays act as out parameters for stringSplitPV.
            String[] name = CoreUtils.singletonStringArray("");
            String[] value = CoreUtils.singletonStringArray("");
            if (!SBStrUtils.stringSplitPV(part, name, value, '=')) {
                CoreUtils.throwError(1048578, "Invalid scheme params value");
            }

            if (SBStrUtils.stringEquals(name[0], "Scheme", true)) {
                if (SBStrUtils.stringEquals(value[0], "PSS", true)) {
                    signParameters.setUsePSS(true);
                }
            }
        }
    }

    /**
     * Unlike the PKCS7 variant, this also fixes the PSS parameters and reads SaltSize,
     * TrailerField, MGFAlgorithm and MGFHashAlgorithm. Unknown names are ignored and names are not
     * trimmed, so " SaltSize" does not match. Numbers that strToIntDef cannot parse become 0.
     */
    private static void applyX509SchemeParams(TElDCX509SignParameters signParameters, String schemeParams) {
        // 32767 marks that no MGFHashAlgorithm part was seen. The MGF name is held until after the
        // loop, so the two parts may appear in either order.
        int mgf1HashAlgorithm = 32767;
        String mgfAlgorithmString = "";
        // Parse scheme parameters string (e.g. Scheme=PSS;SaltSize=20...).
        String[] parts = SBStrUtils.stringSplit(schemeParams, ';', true);
        if (parts != null) {
            for (String part : parts) {
                String[] name = CoreUtils.singletonStringArray("");
                String[] value = CoreUtils.singletonStringArray("");
                if (!SBStrUtils.stringSplitPV(part, name, value, '=')) {
                    CoreUtils.throwError(1048578, "Invalid scheme params value");
                }

                if (SBStrUtils.stringEquals(name[0], "Scheme", true)) {
                    if (SBStrUtils.stringEquals(value[0], "PSS", true)) {
                        signParameters.setUsePSS(true);
                        signParameters.setFixedPSSParams(true);
                    }
                } else if (SBStrUtils.stringEquals(name[0], "SaltSize", true)) {
                    signParameters.setSaltSize(SBStrUtils.strToIntDef(value[0], 0));
                } else if (SBStrUtils.stringEquals(name[0], "TrailerField", true)) {
                    signParameters.setTrailerField(SBStrUtils.strToIntDef(value[0], 0));
                } else if (SBStrUtils.stringEquals(name[0], "MGFAlgorithm", true)) {
                    mgfAlgorithmString = value[0];
                } else if (SBStrUtils.stringEquals(name[0], "MGFHashAlgorithm", true)) {
                    mgf1HashAlgorithm = HashAlgorithms.digestAlgorithmCode(value[0]);
                }
            }
        }

        // Apply the mask generation algorithm only if it is recognized.
        if (!CoreUtils.isNullOrEmpty(mgfAlgorithmString)) {
            int mgfAlgorithm = HashAlgorithms.mgfAlgorithmCode(mgfAlgorithmString, mgf1HashAlgorithm);
            // For "MGFAlgorithm=MGF1;MGFHashAlgorithm=SHA256" the hash resolves to 28932 and
            // mgfAlgorithmCode returns 516. With no hash part it returns 513, which is still
            // applied. An unparsable name yields 32767 and leaves the current setting in place.
            if (mgfAlgorithm != 32767) {
                signParameters.setMGFAlgorithm(mgfAlgorithm);
            }
        }
    }

    /**
     * Returns "" for a null request or a non-PSS signature algorithm; otherwise returns the string
     * built by pssParamsString.
     */
    public static String requestPssParams(TElCertificateRequest request) {
        String pssParams = "";
        if (request != null) {
            if (request.getSignatureAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier) {
                String part = pssParamsString(request.getSignatureAlgorithmIdentifier());
                if (part != null) pssParams += part;
            }
        }
        return pssParams;
    }

    /**
     * Produces ";SaltSize=s;TrailerField=t;MGFAlgorithm=m" with numeric values and a leading ';',
     * for example ";SaltSize=32;TrailerField=1;MGFAlgorithm=516". Any other identifier type gives
     * "". mgfAlgorithmCode accepts the numeric MGF value back when it lies from 513 to 520.
     */
    public static String pssParamsString(TElAlgorithmIdentifier identifier) {
        String pssParams = "";
        if (identifier instanceof TElRSAPSSAlgorithmIdentifier) {
            // Also write PSS scheme parameters.
            pssParams += ";SaltSize=" + CoreUtils.intToString(((TElRSAPSSAlgorithmIdentifier) identifier).getSaltSize());
            pssParams += ";TrailerField=" + CoreUtils.intToString(((TElRSAPSSAlgorithmIdentifier) identifier).getTrailerField());
            pssParams += ";MGFAlgorithm=" + CoreUtils.intToString(((TElRSAPSSAlgorithmIdentifier) identifier).getMGF());
        }
        return pssParams;
    }

    /**
     * Null gives "". Otherwise the certificate is saved with the arguments "" and 1 and
     * hex-encoded, and a null buffer is passed on with length 0.
     */
    public static String certToHex(TElX509Certificate certificate) {
        if (certificate == null) return "";
        byte[] buffer = certificate.saveToBuffer("", 1);
        return CoreUtils.bytesToHex(buffer, 0, buffer != null ? buffer.length : 0);
    }

    public static String crlToString(TElAbstractCRL crl) {
        if (crl == null) return "";
        byte[] buffer = crl.saveToBuffer();
        return CoreUtils.bytesToHex(buffer, 0, buffer != null ? buffer.length : 0);
    }

    /**
     * Sizes in two passes. Saving with a null buffer reports the needed length in responseSize; a
     * buffer of that length is then filled, and responseSize.value bytes are hex-encoded.
     */
    public static String ocspResponseToString(TElOCSPResponse response) {
        if (response == null) return "";
        TSBInteger responseSize = new TSBInteger();
        byte[] ocspResponse;
        responseSize.value = 0;
        response.save(null, 0, responseSize);
        ocspResponse = new byte[responseSize.value];
        response.save(ocspResponse, 0, responseSize);
        return CoreUtils.bytesToHex(ocspResponse, 0, responseSize.value);
    }

    /**
     * Reports the salt size of any RSA key. The trailer field and MGF come from the key only in
     * PSS format; otherwise 1 and 513 are written. Non-RSA keys and null give "". The format
     * matches pssParamsString, for example ";SaltSize=20;TrailerField=1;MGFAlgorithm=513".
     */
    public static String rsaPssParamsOfCert(TElX509Certificate certificate) {
        String pssParams = "";
        if (certificate != null) {
            if (certificate.getKeyMaterial() instanceof TElRSAKeyMaterial) {
                TElRSAKeyMaterial key = (TElRSAKeyMaterial) certificate.getKeyMaterial();

                int mgfAlgorithm = 513;
                int trailerField = 1;
                if (key.getKeyFormat() == TSBRSAKeyFormat.rsaPSS) {
                    mgfAlgorithm = key.getMGFAlgorithm();
                    trailerField = key.getTrailerField();
                }

                pssParams += ";SaltSize=" + CoreUtils.intToString(key.getSaltSize());
                pssParams += ";TrailerField=" + CoreUtils.intToString(trailerField);
                pssParams += ";MGFAlgorithm=" + CoreUtils.intToString(mgfAlgorithm);
            }
        }
        return pssParams;
    }

    /**
     * Null gives ""; otherwise returns the subject RDN as a DN string.
     */
    public static String subjectNameString(TElX509Certificate certificate) {
        if (certificate == null) return "";
        return certificate.getSubjectRDN().saveToDNString();
    }

    /**
     * Any Throwable from punycodeDecode, errors included, counts as invalid.
     */
    static boolean isPunycodeValid(String name) {
        try {
            SBPunycode.punycodeDecode(name);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static void setGeneralNameFromString(TElGeneralName generalName, String nameStr) {
        if (SBStrUtils.stringIndexOf(nameStr, "://") >= 1) {
            generalName.setNameType(TSBGeneralName.gnUniformResourceIdentifier);
            generalName.setUniformResourceIdentifier(nameStr);
        } else if (SBStrUtils.stringIndexOf(nameStr, '@') >= 1) {
            generalName.setNameType(TSBGeneralName.gnRFC822Name);
            generalName.setRFC822Name(nameStr);
        } else if (SBPunycode.isIPAddress(nameStr)) {
            generalName.setNameType(TSBGeneralName.gnIPAddress);
            generalName.setIpAddress(nameStr);
        } else if (HashAlgorithms.isPunycodeValid(nameStr)) {
            generalName.setNameType(TSBGeneralName.gnDNSName);
            generalName.setDNSName(nameStr);
        } else if (generalName.getDirectoryName().loadFromDNString(nameStr, true)) {
            generalName.setNameType(TSBGeneralName.gnDirectoryName);
        } else {
            generalName.setNameType(TSBGeneralName.gnOtherName);
            generalName.getOtherName().setValue(CoreUtils.hexToBytes(nameStr));
        }
    }

    /**
     * Applies a "Name=Value;..." string to an RSA key and does nothing for other key types. Names
     * and values are trimmed, and unknown names throw 1048578, which is stricter than
     * applyX509SchemeParams. Scheme and InputIsHash are accepted and skipped. Afterwards, if no
     * SaltSize was given, the salt may fall back to the digest size of signHashAlgorithmName.
     */
    public static void applyRsaPssParams(TElPublicKeyMaterial key, String rsaPssParams, String signHashAlgorithmName) {
        if (!(key instanceof TElRSAKeyMaterial)) return;

        boolean hasRsaPssParams = false;

        if (!SBStrUtils.stringIsEmpty(rsaPssParams)) {
            int mgf1HashAlgorithm = 32767;
            String mgfAlgorithmString = null;
            // Parse scheme parameters string (e.g. Scheme=PSS;SaltSize=20...).
            String[] parts = SBStrUtils.stringSplit(rsaPssParams, ';', true);
            if (parts != null) {
                for (String part : parts) {
                    String[] name = CoreUtils.singletonStringArray("");
                    String[] value = CoreUtils.singletonStringArray("");
                    if (!SBStrUtils.stringSplitPV(part, name, value, '=')) {
                        CoreUtils.throwError(1048578, "Invalid scheme params value");
                    }

                    name[0] = CoreUtils.trimString(name[0]);
                    value[0] = CoreUtils.trimString(value[0]);
                    if (SBStrUtils.stringEquals(name[0], "SaltSize", true)) {
                        ((TElRSAKeyMaterial) key).setSaltSize(SBStrUtils.strToIntDef(value[0], 0));
                        // Only an explicit SaltSize part suppresses the digest-size default below.
                        hasRsaPssParams = true;
                    } else if (SBStrUtils.stringEquals(name[0], "StrLabel", true)) {
                        ((TElRSAKeyMaterial) key).setStrLabel(value[0]);
                    } else if (SBStrUtils.stringEquals(name[0], "TrailerField", true)) {
                        ((TElRSAKeyMaterial) key).setTrailerField(SBStrUtils.strToIntDef(value[0], 0));
                    } else if (SBStrUtils.stringEquals(name[0], "MGFAlgorithm", true)) {
                        // The MGF name is applied only after the loop, so MGFHashAlgorithm may
                        // come before or after it.
                        mgfAlgorithmString = value[0];
                    } else if (SBStrUtils.stringEquals(name[0], "MGFHashAlgorithm", true)) {
                        mgf1HashAlgorithm = HashAlgorithms.digestAlgorithmCode(value[0]);
                    } else if (SBStrUtils.stringEquals(name[0], "Scheme", true)
                            || SBStrUtils.stringEquals(name[0], "InputIsHash", true)) {
                        // Accepted but handled elsewhere.
                    } else {
                        CoreUtils.throwError(1048578, "Invalid scheme params value");
                    }
                }
            }

            // Apply the mask generation algorithm only if it is recognized.
            {
                int mgfAlgorithm = HashAlgorithms.mgfAlgorithmCode(mgfAlgorithmString, mgf1HashAlgorithm);
                if (mgfAlgorithm != 32767) {
                    ((TElRSAKeyMaterial) key).setMGFAlgorithm(mgfAlgorithm);
                }
            }
        }

        // The default salt applies only when no SaltSize part was parsed, a sign hash is named,
        // the key's MGF is still 513 and the key is not in PSS format. For "SHA256" the code is
        // 28932 and the salt becomes that digest's 32-byte size. A reported size of 0 or less
        // leaves the salt as it was.
        if (!hasRsaPssParams && !SBStrUtils.stringIsEmpty(signHashAlgorithmName)
                && ((TElRSAKeyMaterial) key).getMGFAlgorithm() == 513
                && ((TElRSAKeyMaterial) key).getKeyFormat() != TSBRSAKeyFormat.rsaPSS) {
            int digestAlgorithm = HashAlgorithms.digestAlgorithmCode(signHashAlgorithmName);
            int defaultSaltSize = SBUtils.getDigestSizeBytes(digestAlgorithm);
            if (defaultSaltSize > 0) {
                ((TElRSAKeyMaterial) key).setSaltSize(defaultSaltSize);
            }
        }
    }

    /**
     * Null certificates and non-RSA keys return at once; otherwise the key material is handed to
     * applyRsaPssParams.
     */
    public static void applyCertRsaPssParams(TElX509Certificate cert, String rsaPssParams, String signHashAlgorithmName) {
        if (!(cert == null ? false : cert.getKeyMaterial() instanceof TElRSAKeyMaterial)) return;
        applyRsaPssParams(cert.getKeyMaterial(), rsaPssParams, signHashAlgorithmName);
    }

    public static void configureTspClient(TElFileTSPClient tspClient, String timestampUrl, String signHashAlgorithmName) {
        if (!SBStrUtils.stringStartsWith(timestampUrl, "virtual://", true)) {
            CoreUtils.throwError(1048584, "Unsupported timestamp type");
        }

        UrlParser parser = new UrlParser();
        try {
            parser.parse(timestampUrl);

            String reqPolicy = parser.getParam("reqpolicy", "");
            if ((reqPolicy != null ? reqPolicy.length() : 0) > 0) {
                tspClient.setReqPolicy(SBStrUtils.strToOID(reqPolicy));
            }

            String halgStr = parser.getParam("halg", "");
            tspClient.setHashAlgorithm((halgStr != null ? halgStr.length() : 0) > 0
                    ? HashAlgorithms.digestAlgorithmCode(halgStr)
                    : HashAlgorithms.digestAlgorithmCode(signHashAlgorithmName));

            tspClient.setIncludeCertificates(SBStrUtils.stringEquals(parser.getParam("includecerts", ""), "true", true));
            tspClient.setHashOnlyNeeded(SBStrUtils.stringEquals(parser.getParam("hashonly", ""), "true", true));
        } finally {
            CoreUtils.ignore(parser);
        }
    }

    /**
     * Returns null when the type is null or not listed, but "" for gnUnknown. EDI party and
     * permanent identifier names join their two parts with ';' and keep the separator when a part
     * is null. An assigner "A" with no party gives "A;", and no assigner with party "P" gives
     * ";P".
     */
    public static String generalNameToString(TElGeneralName generalName) {
        TSBGeneralName nameType = generalName.getNameType();
        if (nameType == null) return null;
        if (nameType == TSBGeneralName.gnRFC822Name) {
            return generalName.getRFC822Name();
        }
        if (nameType == TSBGeneralName.gnDNSName) {
            return generalName.getDNSName();
        }
        if (nameType == TSBGeneralName.gnDirectoryName) {
            return generalName.getDirectoryName().saveToDNString();
        }
        if (nameType == TSBGeneralName.gnEdiPartyName) {
            String nameAssigner = generalName.getEdiPartyName().getNameAssigner();
            String prefix = (nameAssigner != null) ? nameAssigner + ";" : ";";
            String partyName = generalName.getEdiPartyName().getPartyName();

            return (partyName == null) ? prefix : prefix + partyName;
        }
        if (nameType == TSBGeneralName.gnUniformResourceIdentifier) {
            return generalName.getUniformResourceIdentifier();
        }
        if (nameType == TSBGeneralName.gnIPAddress) {
            return generalName.getIpAddress();
        }
        if (nameType == TSBGeneralName.gnRegisteredID) {
            return SBStrUtils.oidToStr(generalName.getRegisteredID());
        }
        if (nameType == TSBGeneralName.gnOtherName) {
            return SBBufferUtils.binaryToString(generalName.getOtherName().getValue());
        }
        if (nameType == TSBGeneralName.gnPermanentIdentifier) {
            String identifier = SBBufferUtils.binaryToString(generalName.getPermanentIdentifier().getPermanentIdentifier());
            String prefix = (identifier != null) ? identifier + ";" : ";";
            String assigner = SBStrUtils.oidToStr(generalName.getPermanentIdentifier().getAssigner());

            return (assigner == null) ? prefix : prefix + assigner;
        }
        if (nameType == TSBGeneralName.gnUnknown) {
            return "";
        }
        return null;
    }

    /**
     * A null or empty value counts as missing. The fallback order is common name, then e-mail,
     * then name, and the full DN string is used only if all three are empty.
     */
    public static String rdnToDisplayName(TElRelativeDistinguishedName name) {
        String relativeDistinguishedName = null;

        // Prefer the more descriptive fields, each read by its string type (UTF8String, BMPString, ...).
        relativeDistinguishedName = name.getFirstStringValueByOID(SBConstants.SB_CERT_OID_COMMON_NAME.Data);
        if ((relativeDistinguishedName != null ? relativeDistinguishedName.length() : 0) == 0) relativeDistinguishedName = name.getFirstStringValueByOID(SBConstants.SB_CERT_OID_EMAIL.Data);
        if ((relativeDistinguishedName != null ? relativeDistinguishedName.length() : 0) == 0) relativeDistinguishedName = name.getFirstStringValueByOID(SBConstants.SB_CERT_OID_NAME.Data);

        return ((relativeDistinguishedName != null ? relativeDistinguishedName.length() : 0) > 0) ? relativeDistinguishedName : name.saveToDNString();
    }

    /**
     * Maps the six named key derivation algorithms; anything else, null included, is "Unknown".
     */
    public static String keyDerivationAlgorithmName(TSBKeyDerivationAlgorithm algorithm) {
        if (algorithm == TSBKeyDerivationAlgorithm.kdaPKCS5v2) return "PKCS5";
        if (algorithm == TSBKeyDerivationAlgorithm.kdaBCrypt) return "BCrypt";
        if (algorithm == TSBKeyDerivationAlgorithm.kdaSCrypt) return "SCrypt";
        if (algorithm == TSBKeyDerivationAlgorithm.kdaArgon2d) return "Argon2d";
        if (algorithm == TSBKeyDerivationAlgorithm.kdaArgon2i) return "Argon2i";
        if (algorithm == TSBKeyDerivationAlgorithm.kdaArgon2id) return "Argon2id";
        return "Unknown";
    }

    /**
     * Inverse of certValidityCode for codes 0 to 3; any other code is treated as invalid. Code 2
     * always yields cvInvalid, never cvStorageError.
     */
    public static TSBCertificateValidity certValidityFromCode(int code) {
        switch (code) {
            case 0: return TSBCertificateValidity.cvOk;
            case 1: return TSBCertificateValidity.cvSelfSigned;
            case 2: return TSBCertificateValidity.cvInvalid;
            case 3: return TSBCertificateValidity.cvChainUnvalidated;
            default: return TSBCertificateValidity.cvInvalid;
        }
    }

    /**
     * Bits 0x1 through 0x4000 are copied unchanged, bit 0x8000 is moved to 0x80000, and every bit
     * above 0x8000 is dropped. For example, 0x8201 becomes 0x80201 and 0x10000 becomes 0.
     */
    public static int remapKeyUsageFlags(int flags) {
        int mappedFlags = 0;
        if ((flags & 0x1) != 0) mappedFlags |= 0x1;
        if ((flags & 0x2) != 0) mappedFlags |= 0x2;
        if ((flags & 0x4) != 0) mappedFlags |= 0x4;
        if ((flags & 0x8) != 0) mappedFlags |= 0x8;
        if ((flags & 0x10) != 0) mappedFlags |= 0x10;
        if ((flags & 0x20) != 0) mappedFlags |= 0x20;
        if ((flags & 0x40) != 0) mappedFlags |= 0x40;
        if ((flags & 0x80) != 0) mappedFlags |= 0x80;
        if ((flags & 0x100) != 0) mappedFlags |= 0x100;

        if ((flags & 0x200) != 0) mappedFlags |= 0x200;
        if ((flags & 0x400) != 0) mappedFlags |= 0x400;
        if ((flags & 0x800) != 0) mappedFlags |= 0x800;
        if ((flags & 0x1000) != 0) mappedFlags |= 0x1000;
        if ((flags & 0x2000) != 0) mappedFlags |= 0x2000;
        if ((flags & 0x4000) != 0) mappedFlags |= 0x4000;
        if ((flags & 0x8000) != 0) mappedFlags |= 0x80000;

        return mappedFlags;
    }

    /**
     * True only when every bit of flag is set in flags, so hasFlag(0x3, 0x1) is false and a flag
     * of 0 always matches.
     */
    static boolean hasFlag(int flag, int flags) {
        return (flags & flag) == flag;
    }

    /**
     * Returns code unchanged; the reason-code aliases near the end route through it.
     */
    public static int identityCode(int code) {
        return code;
    }

    /**
     * Maps one bit to one bit. Values 1 to 64 stay put, 128 becomes 256, 256 becomes 512 and 512
     * becomes 1024. Any other value, 0 and combined masks included, gives 1. flagToBit undoes the
     * shifted cases, but flagToBit(128) is 0.
     */
    public static int bitToFlag(int flag) {
        switch (flag) {
            case 1: return 1;
            case 2: return 2;
            case 4: return 4;
            case 8: return 8;
            case 16: return 16;
            case 32: return 32;
            case 64: return 64;
            case 128: return 256;
            case 256: return 512;
            case 512: return 1024;
            default: return 1;
        }
    }

    /**
     * Names are compared without case. "Poly1305" and "Poly" both select ChaCha20-Poly1305, and
     * any unrecognized name leaves cmDefault.
     */
    public static TSBSymmetricCryptoMode symmetricCryptoMode(String mode) {
        TSBSymmetricCryptoMode cryptoMode = TSBSymmetricCryptoMode.cmDefault;
        if (SBStrUtils.stringEquals(mode, "ECB", true)) {
            cryptoMode = TSBSymmetricCryptoMode.cmECB;
        } else if (SBStrUtils.stringEquals(mode, "CBC", true)) {
            cryptoMode = TSBSymmetricCryptoMode.cmCBC;
        } else if (SBStrUtils.stringEquals(mode, "CTR", true)) {
            cryptoMode = TSBSymmetricCryptoMode.cmCTR;
        } else if (SBStrUtils.stringEquals(mode, "CFB8", true)) {
            cryptoMode = TSBSymmetricCryptoMode.cmCFB8;
        } else if (SBStrUtils.stringEquals(mode, "GCM", true)) {
            cryptoMode = TSBSymmetricCryptoMode.cmGCM;
        } else if (SBStrUtils.stringEquals(mode, "CCM", true)) {
            cryptoMode = TSBSymmetricCryptoMode.cmCCM;
        } else if (SBStrUtils.stringEquals(mode, "Poly1305", true) || SBStrUtils.stringEquals(mode, "Poly", true)) {
            cryptoMode = TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305;
        }
        return cryptoMode;
    }

    /**
     * Maps 0 to 1 and 1 to 2; everything else becomes 0.
     */
    public static int toOneBasedCode(int code) {
        return code == 0 ? 1 : code == 1 ? 2 : 0;
    }

    /**
     * Reverses toOneBasedCode for 1 and 2; every other code becomes 2. So any value other than 0
     * or 1 comes back as 2 after a round trip: 5 goes to 0 and then to 2.
     */
    public static int fromOneBasedCode(int code) {
        return code == 1 ? 0 : code == 2 ? 1 : 2;
    }

    /**
     * Resolves a symmetric algorithm name or code to a numeric code.
     *
     * @param encryptionAlgorithm Algorithm name or numeric code.
     * @return Numeric algorithm code.
     */
    public static int symmetricAlgorithmCode(String encryptionAlgorithm) {
        // Each branch accepts either the decimal code as text or the name, both compared without
        // case, so "aes256" and "28679" both give 28679. A string that matches neither, such as a
        // dotted OID, falls through to the OID lookup below.
        int encryptionAlgorithmCode = 32767;

        if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28673), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "RC4", true)) {
            encryptionAlgorithmCode = 28673;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28674), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "DES", true)) {
            encryptionAlgorithmCode = 28674;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28675), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "3DES", true)) {
            encryptionAlgorithmCode = 28675;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28676), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "RC2", true)) {
            encryptionAlgorithmCode = 28676;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28677), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "AES128", true)) {
            encryptionAlgorithmCode = 28677;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28678), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "AES192", true)) {
            encryptionAlgorithmCode = 28678;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28679), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "AES256", true)) {
            encryptionAlgorithmCode = 28679;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28682), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "Identity", true)) {
            encryptionAlgorithmCode = 28682;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28688), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "Blowfish", true)) {
            encryptionAlgorithmCode = 28688;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28691), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "CAST128", true)) {
            encryptionAlgorithmCode = 28691;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28692), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "IDEA", true)) {
            encryptionAlgorithmCode = 28692;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28689), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "Twofish", true)) {
            encryptionAlgorithmCode = 28689;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28694), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "Twofish128", true)) {
            encryptionAlgorithmCode = 28694;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28695), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "Twofish192", true)) {
            encryptionAlgorithmCode = 28695;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28696), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "Twofish256", true)) {
            encryptionAlgorithmCode = 28696;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28690), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "Camellia", true)) {
            encryptionAlgorithmCode = 28690;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28697), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "Camellia128", true)) {
            encryptionAlgorithmCode = 28697;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28698), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "Camellia192", true)) {
            encryptionAlgorithmCode = 28698;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28699), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "Camellia256", true)) {
            encryptionAlgorithmCode = 28699;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28693), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "Serpent", true)) {
            encryptionAlgorithmCode = 28693;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28700), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "Serpent128", true)) {
            encryptionAlgorithmCode = 28700;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28701), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "Serpent192", true)) {
            encryptionAlgorithmCode = 28701;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28702), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "Serpent256", true)) {
            encryptionAlgorithmCode = 28702;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28704), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "SEED", true)) {
            encryptionAlgorithmCode = 28704;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28705), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "Rabbit", true)) {
            encryptionAlgorithmCode = 28705;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28706), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "Generic", true)) {
            encryptionAlgorithmCode = 28706;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28707), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "GOST", true)) {
            encryptionAlgorithmCode = 28707;
        } else if (SBStrUtils.stringEquals(encryptionAlgorithm, CoreUtils.intToString(28708), true) ||
                SBStrUtils.stringEquals(encryptionAlgorithm, "ChaCha20", true)) {
            encryptionAlgorithmCode = 28708;
        }

        if (encryptionAlgorithmCode == 32767) {
            // Try to parse algorithm as OID.
            try {
                // If the OID parse or the lookup throws, the catch keeps 32767; otherwise whatever
                // getAlgorithmByOID returns is passed back unchanged.
                encryptionAlgorithmCode = SBConstants.getAlgorithmByOID(SBStrUtils.strToOID(encryptionAlgorithm), false);
            } catch (Throwable ignored) {
            }
        }

        return encryptionAlgorithmCode;
    }

    /**
     * Resolves a key type name or code to a numeric key type code.
     *
     * @param keyType Key type name or numeric code.
     * @return Numeric key type code.
     */
    public static int keyTypeCode(String keyType) {
        // Uses the same name-or-decimal matching as the other lookups but has no OID fallback, so
        // anything unlisted returns 32767. publicKeyAlgorithmName maps the codes back.
        int keyTypeCode = 32767;

        if (SBStrUtils.stringEquals(keyType, CoreUtils.intToString(29697),
                true) || SBStrUtils.stringEquals(keyType, "RSA", true)) {
            keyTypeCode = 29697;
        } else if (SBStrUtils.stringEquals(keyType, CoreUtils.intToString(29698),
                true) || SBStrUtils.stringEquals(keyType, "DSA", true)) {
            keyTypeCode = 29698;
        } else if (SBStrUtils.stringEquals(keyType, CoreUtils.intToString(29699),
                true) || SBStrUtils.stringEquals(keyType, "ELGAMAL", true)) {
            keyTypeCode = 29699;
        } else if (SBStrUtils.stringEquals(keyType, CoreUtils.intToString(29701),
                true) || SBStrUtils.stringEquals(keyType, "EC", true)) {
            keyTypeCode = 29701;
        } else if (SBStrUtils.stringEquals(keyType, CoreUtils.intToString(29702),
                true) || SBStrUtils.stringEquals(keyType, "ECDSA", true)) {
            keyTypeCode = 29702;
        } else if (SBStrUtils.stringEquals(keyType, CoreUtils.intToString(29703),
                true) || SBStrUtils.stringEquals(keyType, "DH", true)) {
            keyTypeCode = 29703;
        } else if (SBStrUtils.stringEquals(keyType, CoreUtils.intToString(29704),
                true) || SBStrUtils.stringEquals(keyType, "SRP", true)) {
            keyTypeCode = 29704;
        } else if (SBStrUtils.stringEquals(keyType, CoreUtils.intToString(29705),
                true) || SBStrUtils.stringEquals(keyType, "ECDH", true)) {
            keyTypeCode = 29705;
        } else if (SBStrUtils.stringEquals(keyType, CoreUtils.intToString(29707),
                true) || SBStrUtils.stringEquals(keyType, "EDDSA", true)) {
            keyTypeCode = 29707;
        } else if (SBStrUtils.stringEquals(keyType, CoreUtils.intToString(29700),
                true) || SBStrUtils.stringEquals(keyType, "GOST_R3410_1994", true)) {
            keyTypeCode = 29700;
        } else if (SBStrUtils.stringEquals(keyType, CoreUtils.intToString(29706),
                true) || SBStrUtils.stringEquals(keyType, "GOST_R3410_2001", true)) {
            keyTypeCode = 29706;
        }

        return keyTypeCode;
    }

    /**
     * Packs a mask in the layout that bitToFlag produces back into the compact one. Bits 0x1 to
     * 0x40 stay, and 0x100, 0x200 and 0x400 move down to 0x80, 0x100 and 0x200. Bit 0x80 and
     * everything above 0x400 are dropped. For example, 0x301 becomes 0x181.
     */
    public static int remapFlagsBack(int flags){
        int out = 0;
        if ((flags & 0x1) == 0x1) out |= 0x1;
        if ((flags & 0x2) == 0x2) out |= 0x2;
        if ((flags & 0x4) == 0x4) out |= 0x4;
        if ((flags & 0x8) == 0x8) out |= 0x8;
        if ((flags & 0x10) == 0x10) out |= 0x10;
        if ((flags & 0x20) == 0x20) out |= 0x20;
        if ((flags & 0x40) == 0x40) out |= 0x40;
        if ((flags & 0x100) == 0x100) out |= 0x80;
        if ((flags & 0x200) == 0x200) out |= 0x100;
        if ((flags & 0x400) == 0x400) out |= 0x200;
        return out;
    }

    /**
     * Returns the trimmed value of the last Scheme part, with the name compared without case. It
     * returns "" if there is no such part or the string is empty. A part that stringSplitPV cannot
     * split throws 1048578. For "SaltSize=20; Scheme = PSS " it returns "PSS".
     */
    public static String schemeFromParams(String schemeParams) {
        if (SBStrUtils.stringIsEmpty(schemeParams)) return "";
        String scheme = "";
        String[] parts = SBStrUtils.stringSplit(schemeParams, ';', true);
        if (parts != null) {
            for (String part : parts) {
                String[] name = CoreUtils.singletonStringArray("");
                String[] value = CoreUtils.singletonStringArray("");
                if (!SBStrUtils.stringSplitPV(part, name, value, '=')) {
                    CoreUtils.throwError(1048578, "Invalid scheme params value");
                }
                if (SBStrUtils.stringEquals(CoreUtils.trimString(name[0]), "Scheme", true)) {
                    scheme = CoreUtils.trimString(value[0]);
                }
            }
        }
        return scheme;
    }

    /**
     * Starts from result 0 and hands FlagMapper nine pairs, each bit from 1 to 256 paired with
     * itself. The answer is whatever map leaves in result.
     */
    public static int mapBits(int flags) {
        FlagMapper mapper = new FlagMapper();
        mapper.source = flags;
        mapper.result = 0;
        mapper.map(1, 1);
        mapper.map(2, 2);
        mapper.map(4, 4);
        mapper.map(8, 8);
        mapper.map(16, 16);
        mapper.map(32, 32);
        mapper.map(64, 64);
        mapper.map(128, 128);
        mapper.map(256, 256);
        return mapper.result;
    }

    /**
     * Searches the first 85 entries of AlgorithmTables.names in order, without case, and returns
     * the code at the same index in AlgorithmTables.codes. It returns 32767 when no entry matches.
     * nameFromTableCode searches the other way.
     */
    public static int bitsToKeySize(String keyBits){
        int j = 0;
        while (SBStrUtils.stringCompareIgnoreCase(keyBits, AlgorithmTables.names[j]) != 0)
            if (++j == 85)
                return 32767;
        return AlgorithmTables.codes[j];
    }

    /**
     * Runs the same search over the first 97 entries of the alternate tables, but a miss returns
     * 25088 rather than 32767.
     */
    public static int nameToAltTableCode(String hashAlg){
        int j = 0;
        while (SBStrUtils.stringCompareIgnoreCase(hashAlg, AlgorithmTables.altNames[j]) != 0)
            if (++j == 97)
                return 25088;
        return AlgorithmTables.altCodes[j];
    }

    /**
     * Resolves a digest algorithm name or code to a numeric code.
     *
     * @param hashAlgorithm Algorithm name or numeric code.
     * @return Numeric algorithm code.
     */
    public static int digestAlgorithmCode(String hashAlgorithm) {
        // Accepts a name or a decimal code, compared without case: "sha256" and "28932" both give
        // 28932. Anything else goes to the OID fallback. Codes are not in name order: SHA3_256 is
        // 28946, while SHA3_384 and SHA3_512 are 28944 and 28945. digestAlgorithmName mirrors
        // exactly this table.
        int hashAlgorithmCode = 32767;

        if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28929), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "SHA1", true)) {
            hashAlgorithmCode = 28929;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28932), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "SHA256", true)) {
            hashAlgorithmCode = 28932;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28933), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "SHA384", true)) {
            hashAlgorithmCode = 28933;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28934), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "SHA512", true)) {
            hashAlgorithmCode = 28934;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28935), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "SHA224", true)) {
            hashAlgorithmCode = 28935;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28931), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "MD2", true)) {
            hashAlgorithmCode = 28931;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28936), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "MD4", true)) {
            hashAlgorithmCode = 28936;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28930), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "MD5", true)) {
            hashAlgorithmCode = 28930;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28937), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "RIPEMD160", true)) {
            hashAlgorithmCode = 28937;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28938), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "CRC32", true)) {
            hashAlgorithmCode = 28938;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28939), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "SSL3", true)) {
            hashAlgorithmCode = 28939;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28940), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "GOST1994", true)) {
            hashAlgorithmCode = 28940;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28941), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "WHIRLPOOL", true)) {
            hashAlgorithmCode = 28941;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28942), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "POLY1305", true)) {
            hashAlgorithmCode = 28942;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28943), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "SHA3_224", true)) {
            hashAlgorithmCode = 28943;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28946), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "SHA3_256", true)) {
            hashAlgorithmCode = 28946;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28944), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "SHA3_384", true)) {
            hashAlgorithmCode = 28944;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28945), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "SHA3_512", true)) {
            hashAlgorithmCode = 28945;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28947), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "BLAKE2S_128", true)) {
            hashAlgorithmCode = 28947;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28948), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "BLAKE2S_160", true)) {
            hashAlgorithmCode = 28948;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28949), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "BLAKE2S_224", true)) {
            hashAlgorithmCode = 28949;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28950), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "BLAKE2S_256", true)) {
            hashAlgorithmCode = 28950;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28951), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "BLAKE2B_160", true)) {
            hashAlgorithmCode = 28951;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28952), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "BLAKE2B_256", true)) {
            hashAlgorithmCode = 28952;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28953), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "BLAKE2B_384", true)) {
            hashAlgorithmCode = 28953;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28954), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "BLAKE2B_512", true)) {
            hashAlgorithmCode = 28954;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28955), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "SHAKE_128", true)) {
            hashAlgorithmCode = 28955;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28956), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "SHAKE_256", true)) {
            hashAlgorithmCode = 28956;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28957), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "SHAKE_128_LEN", true)) {
            hashAlgorithmCode = 28957;
        } else if (SBStrUtils.stringEquals(hashAlgorithm, CoreUtils.intToString(28958), true) ||
                SBStrUtils.stringEquals(hashAlgorithm, "SHAKE_256_LEN", true)) {
            hashAlgorithmCode = 28958;
        }

        if (hashAlgorithmCode == 32767) {
            // Try to parse algorithm as OID.
            try {
                // A failure leaves 32767. normalizeName then keeps the original text, and
                // mgfAlgorithmCode falls to plain 513.
                hashAlgorithmCode = SBConstants.getAlgorithmByOID(SBStrUtils.strToOID(hashAlgorithm), false);
            } catch (Throwable ignored) {
            }
        }

        return hashAlgorithmCode;
    }

    /**
     * Resolves a MAC algorithm name or code to a numeric code.
     *
     * @param macAlgorithm Algorithm name or numeric code.
     * @return Numeric algorithm code.
     */
    public static int macAlgorithmCode(String macAlgorithm) {
        // Uses its own code range, 29441 to 29448. "SHA256" gives 29443 here but 28932 from
        // digestAlgorithmCode, so the two results must not be mixed. hashAlgorithmCode below
        // resolves through this table. Unmatched text goes to the OID lookup.
        int macAlgorithmCode = 32767;

        if (SBStrUtils.stringEquals(macAlgorithm, CoreUtils.intToString(29441), true) ||
                SBStrUtils.stringEquals(macAlgorithm, "SHA1", true)) {
            macAlgorithmCode = 29441;
        } else if (SBStrUtils.stringEquals(macAlgorithm, CoreUtils.intToString(29442), true) ||
                SBStrUtils.stringEquals(macAlgorithm, "SHA224", true)) {
            macAlgorithmCode = 29442;
        } else if (SBStrUtils.stringEquals(macAlgorithm, CoreUtils.intToString(29443), true) ||
                SBStrUtils.stringEquals(macAlgorithm, "SHA256", true)) {
            macAlgorithmCode = 29443;
        } else if (SBStrUtils.stringEquals(macAlgorithm, CoreUtils.intToString(29444), true) ||
                SBStrUtils.stringEquals(macAlgorithm, "SHA384", true)) {
            macAlgorithmCode = 29444;
        } else if (SBStrUtils.stringEquals(macAlgorithm, CoreUtils.intToString(29445), true) ||
                SBStrUtils.stringEquals(macAlgorithm, "SHA512", true)) {
            macAlgorithmCode = 29445;
        } else if (SBStrUtils.stringEquals(macAlgorithm, CoreUtils.intToString(29446), true) ||
                SBStrUtils.stringEquals(macAlgorithm, "MD5", true)) {
            macAlgorithmCode = 29446;
        } else if (SBStrUtils.stringEquals(macAlgorithm, CoreUtils.intToString(29447), true) ||
                SBStrUtils.stringEquals(macAlgorithm, "RIPEMD", true)) {
            macAlgorithmCode = 29447;
        } else if (SBStrUtils.stringEquals(macAlgorithm, CoreUtils.intToString(29448), true) ||
                SBStrUtils.stringEquals(macAlgorithm, "HMAC", true)) {
            macAlgorithmCode = 29448;
        }

        if (macAlgorithmCode == 32767) {
            // Try to parse algorithm as OID.
            try {
                macAlgorithmCode = SBConstants.getAlgorithmByOID(SBStrUtils.strToOID(macAlgorithm), false);
            } catch (Throwable ignored) {
            }
        }

        return macAlgorithmCode;
    }

    /**
     * Resolves a MAC algorithm code to a human-readable name.
     *
     * @param macAlgorithm Numeric algorithm code.
     * @return Algorithm name.
     */
    public static String macAlgorithmName(int macAlgorithm) {
        // Reverses the names accepted by macAlgorithmCode; here the name is "RIPEMD", not
        // "RIPEMD160" as in the digest table. Other codes give "Unknown".
        String macAlgorithmName = "Unknown";
        switch (macAlgorithm) {
            case 29441:
                macAlgorithmName = "SHA1";
                break;
            case 29442:
                macAlgorithmName = "SHA224";
                break;
            case 29443:
                macAlgorithmName = "SHA256";
                break;
            case 29444:
                macAlgorithmName = "SHA384";
                break;
            case 29445:
                macAlgorithmName = "SHA512";
                break;
            case 29446:
                macAlgorithmName = "MD5";
                break;
            case 29447:
                macAlgorithmName = "RIPEMD";
                break;
            case 29448:
                macAlgorithmName = "HMAC";
                break;
        }

        return macAlgorithmName;
    }

    /**
     * Reverses bitToFlag's shifts. Values 1 to 64 stay, and 256, 512 and 1024 become 0x80, 0x100
     * and 0x200. Any other value, 128 included, gives 0.
     */
    public static int flagToBit(int n) {
        if (n == 1) return 0x000001;
        if (n == 2) return 0x000002;
        if (n == 4) return 0x000004;
        if (n == 8) return 0x000008;
        if (n == 16) return 0x000010;
        if (n == 32) return 0x000020;
        if (n == 64) return 0x000040;
        if (n == 256) return 0x000080;
        if (n == 512) return 0x000100;
        if (n == 1024) return 0x000200;
        return 0x000000;
    }

    /**
     * Formats 1 to 4 pass through unchanged. Anything else goes to raiseError, and 0 is returned
     * only if that call comes back.
     */
    public static int x509FormatCode(int format) {
        return switch (format) {
            case 1 -> 1;
            case 2 -> 2;
            case 3 -> 3;
            case 4 -> 4;
            default -> {
                CoreUtils.raiseError("Format not supported by X.509 certificates");
                yield 0;
            }
        };
    }

    /**
     * Accepts formats 1, 2, 5, 6 and 7. Format 5 becomes 4, 7 becomes 5, and 6 stays. Format 3,
     * format 4 or anything else goes to raiseError.
     */
    public static int privateKeyFormatCode(int format) {
        return switch (format) {
            case 1 -> 1;
            case 2 -> 2;
            case 5 -> 4;
            case 6 -> 6;
            case 7 -> 5;
            default -> {
                CoreUtils.raiseError("Format not supported by X.509 private keys");
                yield 0;
            }
        };
    }

    /**
     * Reverses crossCertStrategyCode for codes 0 to 2; every other code, 3 included, means no
     * cross-certification.
     */
    public static TSBX509CrossCertificationValidationStrategy crossCertStrategyFromCode(int code) {
        switch (code) {
            case 0: return TSBX509CrossCertificationValidationStrategy.csvsSmart;
            case 1: return TSBX509CrossCertificationValidationStrategy.csvsOptimistic;
            case 2: return TSBX509CrossCertificationValidationStrategy.csvsPessimistic;
            default: return TSBX509CrossCertificationValidationStrategy.csvsNoCrossCertification;
        }
    }

    /**
     * 1 is warning, 2 is error, and every other value is ignore, matching
     * weakAlgorithmHandlingModeCode.
     */
    public static TSBWeakAlgorithmHandlingMode weakAlgorithmHandlingModeFromCode(int code) {
        return code == 1 ? TSBWeakAlgorithmHandlingMode.wahWarning :
                code == 2 ? TSBWeakAlgorithmHandlingMode.wahError :
                        TSBWeakAlgorithmHandlingMode.wahIgnore;
    }

    /**
     * Reverses bitsToKeySize; a code not found in the first 85 entries gives "Unknown". If a code
     * appears twice, the first index wins.
     */
    public static String nameFromTableCode(int code) {
        int j = 0;
        while (code != AlgorithmTables.codes[j])
            if (++j == 85) return "Unknown";
        return AlgorithmTables.names[j];
    }

    /**
     * Reverses nameToAltTableCode over 97 entries; a miss gives "" rather than "Unknown".
     */
    public static String nameFromAltTableCode(int code) {
        int j = 0;
        while (AlgorithmTables.altCodes[j] != code)
            if (++j == 97) return "";
        return AlgorithmTables.altNames[j];
    }

    /**
     * Reverses the name branches of symmetricAlgorithmCode; unlisted codes, 32767 included, give
     * "Unknown".
     */
    public static String symmetricAlgorithmName(int enc) {
        return switch (enc) {
            case 28673 -> "RC4";
            case 28674 -> "DES";
            case 28675 -> "3DES";
            case 28676 -> "RC2";
            case 28677 -> "AES128";
            case 28678 -> "AES192";
            case 28679 -> "AES256";
            case 28682 -> "Identity";
            case 28688 -> "Blowfish";
            case 28689 -> "Twofish";
            case 28690 -> "Camellia";
            case 28691 -> "CAST128";
            case 28692 -> "IDEA";
            case 28693 -> "Serpent";
            case 28694 -> "Twofish128";
            case 28695 -> "Twofish192";
            case 28696 -> "Twofish256";
            case 28697 -> "Camellia128";
            case 28698 -> "Camellia192";
            case 28699 -> "Camellia256";
            case 28700 -> "Serpent128";
            case 28701 -> "Serpent192";
            case 28702 -> "Serpent256";
            case 28704 -> "SEED";
            case 28705 -> "Rabbit";
            case 28706 -> "Generic";
            case 28707 -> "GOST";
            case 28708 -> "ChaCha20";
            default -> "Unknown";
        };
    }

    /**
     * When the name is "MGF1" or "513", compared without case, the MGF1 hash picks the code: SHA1
     * 514, SHA224 515, SHA256 516, SHA384 517, SHA512 518, RIPEMD160 519 and WHIRLPOOL 520. Any
     * other hash, 32767 included, gives plain 513. Otherwise only a decimal 514 to 520 is accepted
     * as is; unparsable text becomes -1 and, like other numbers, yields 32767. So "513" with
     * SHA256 gives 516, while "516" gives 516 whatever the hash.
     */
    public static int mgfAlgorithmCode(String mgfName, int mgf1HashAlgorithm) {
        if (SBStrUtils.stringEquals(mgfName, CoreUtils.intToString(513), true) ||
                SBStrUtils.stringEquals(mgfName, "MGF1", true)) {
            switch (mgf1HashAlgorithm) {
                case 28929: return 514;
                case 28932: return 516;
                case 28933: return 517;
                case 28934: return 518;
                case 28935: return 515;
                case 28937: return 519;
                case 28941: return 520;
                default: return 513;
            }
        } else {
            int parsed = (int) CoreUtils.parseLongOrDefault(mgfName, -1L);
            if (parsed == 514 || parsed == 515 || parsed == 516 || parsed == 517 ||
                    parsed == 518 || parsed == 519 || parsed == 520) {
                return parsed;
            }
        }
        return 32767;
    }

    /**
     * Reverses the names accepted by digestAlgorithmCode; every other code, 32767 included, is
     * "Unknown".
     */
    public static String digestAlgorithmName(int code) {
        switch (code) {
            case 28929: return "SHA1";
            case 28930: return "MD5";
            case 28931: return "MD2";
            case 28932: return "SHA256";
            case 28933: return "SHA384";
            case 28934: return "SHA512";
            case 28935: return "SHA224";
            case 28936: return "MD4";
            case 28937: return "RIPEMD160";
            case 28938: return "CRC32";
            case 28939: return "SSL3";
            case 28940: return "GOST1994";
            case 28941: return "WHIRLPOOL";
            case 28942: return "POLY1305";
            case 28943: return "SHA3_224";
            case 28944: return "SHA3_384";
            case 28945: return "SHA3_512";
            case 28946: return "SHA3_256";
            case 28947: return "BLAKE2S_128";
            case 28948: return "BLAKE2S_160";
            case 28949: return "BLAKE2S_224";
            case 28950: return "BLAKE2S_256";
            case 28951: return "BLAKE2B_160";
            case 28952: return "BLAKE2B_256";
            case 28953: return "BLAKE2B_384";
            case 28954: return "BLAKE2B_512";
            case 28955: return "SHAKE_128";
            case 28956: return "SHAKE_256";
            case 28957: return "SHAKE_128_LEN";
            case 28958: return "SHAKE_256_LEN";
            default: return "Unknown";
        }
    }

    /**
     * Reverses keyTypeCode; unlisted codes give "Unknown".
     */
    public static String publicKeyAlgorithmName(int a) {
        switch (a) {
            case 29697: return "RSA"; case 29698: return "DSA"; case 29699: return "ELGAMAL";
            case 29700: return "GOST_R3410_1994"; case 29701: return "EC"; case 29702: return "ECDSA";
            case 29703: return "DH"; case 29704: return "SRP"; case 29705: return "ECDH";
            case 29706: return "GOST_R3410_2001"; case 29707: return "EDDSA";
            default: return "Unknown";
        }
    }

    // ---- The same conversions under the further names the engines call them by ----

    public static String hashAlgorithmName(int code) {
        // Alias of digestAlgorithmName, as is fromDigestAlgorithm below.
        return digestAlgorithmName(code);
    }

    public static String fromDigestAlgorithm(int code) {
        return digestAlgorithmName(code);
    }

    public static int hashAlgorithmCode(String hashAlgorithm) {
        // Resolves through the MAC table, not the digest table: "SHA256" gives 29443, not 28932.
        return macAlgorithmCode(hashAlgorithm);
    }

    public static int convertAlgorithm(String encryptionAlgorithm) {
        return symmetricAlgorithmCode(encryptionAlgorithm);
    }

    public static int nameToTableCode(String name) {
        // Alias of bitsToKeySize, so a miss returns 32767.
        return bitsToKeySize(name);
    }

    /**
     * Validity reasons travel as the same integer set.
     */
    public static int sameCode(int code) {
        return identityCode(code);
    }

    public static int certReasonCode(int code) {
        return identityCode(code);
    }

    public static int validationReasonCode(int code) {
        return identityCode(code);
    }

    public static int validityReasonCode(int code) {
        return identityCode(code);
    }

    public static int fromChainValidityReasons(int code) {
        return identityCode(code);
    }

    public static int fromChainValidity(TSBCertificateValidity validity) {
        // Uses the same codes as certValidityCode, so cvStorageError also reports 2.
        return certValidityCode(validity);
    }

    public static int cmsValidityCode(TSBCertificateValidity validity) {
        return certValidityCode(validity);
    }

    public static boolean isIncluded(int flag, int flags) {
        // Same test as hasFlag: every bit of flag must be set in flags.
        return hasFlag(flag, flags);
    }

    public static boolean hasCertTypeFlag(int flag, int flags) {
        return hasFlag(flag, flags);
    }

    public static TSBWeakAlgorithmHandlingMode weakModeFromCode(int code) {
        return weakAlgorithmHandlingModeFromCode(code);
    }

    public static int weakAlgorithmModeCode(TSBWeakAlgorithmHandlingMode mode) {
        return weakAlgorithmHandlingModeCode(mode);
    }

    public static TSBSymmetricCryptoMode cryptoModeFromName(String mode) {
        return symmetricCryptoMode(mode);
    }

    public static String kdfName(TSBKeyDerivationAlgorithm algorithm) {
        return keyDerivationAlgorithmName(algorithm);
    }

    public static void configureFileTspClient(TElFileTSPClient tspClient, String timestampUrl, String signHashAlgorithmName) {
        configureTspClient(tspClient, timestampUrl, signHashAlgorithmName);
    }

    public static String extractSchemeValue(String schemeParams) {
        // Same parsing as schemeFromParams, so the last Scheme part wins.
        return schemeFromParams(schemeParams);
    }

    /**
     * The canonical spelling of a digest algorithm name or code ("sha256" or "28932" gives "SHA256"); a name
     * that is not known is kept as given.
     */
    public static String normalizeName(String hashAlgorithm) {
        int code = digestAlgorithmCode(hashAlgorithm);
        // A dotted OID that resolves to a code outside the digest table comes back as "Unknown"
        // rather than as given, because only 32767 keeps the input.
        return (code == 32767) ? hashAlgorithm : digestAlgorithmName(code);
    }
}
