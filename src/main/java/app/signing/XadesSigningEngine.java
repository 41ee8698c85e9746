/*
 * Signs XML documents with XAdES signatures, verifies them, and later raises a signature to a
 * higher XAdES form, on top of the SignatureValidator base. The engine itself is the callback
 * target for every signer and verifier event it registers. For signing, configureSigner copies the
 * per-signature settings held in a ClaimedRoleHolder onto a TElXAdESSigner, lets finishSigner
 * apply defaults for a named profile, then calls generate() and fills the qualifying properties.
 * For verification, copyVerifierResult, copyXmlVerifierResult and copyVerifierTimes read results
 * back, while verifySignature and validateCertificate run chain validation with either the
 * installed certValidator or a temporary validator attached around the call. upgradeToForm adds
 * timestamps, validation references and validation values step by step, and each successful step
 * sets validationDataAdded.
 */
package app.signing;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElFileTSPClient;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBRemoteSignatureType;
import obnorix.Base.TSBTimestampNeededEvent;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPClient.TElHTTPTSPClient;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XMLSecurity.SBXMLAdES;
import obnorix.XMLSecurity.SBXMLSec;
import obnorix.XMLSecurity.TElXAdESRetrieveCRLEventParams;
import obnorix.XMLSecurity.TElXAdESRetrieveCertificateEventParams;
import obnorix.XMLSecurity.TElXAdESRetrieveOCSPResponseEventParams;
import obnorix.XMLSecurity.TElXAdESRetrieveQualifyingPropertiesEventParams;
import obnorix.XMLSecurity.TElXAdESSigner;
import obnorix.XMLSecurity.TElXAdESTimestampValidationStartEventParams;
import obnorix.XMLSecurity.TElXAdESVerifier;
import obnorix.XMLSecurity.TElXAdESVerifierResult;
import obnorix.XMLSecurity.TElXMLAnyType;
import obnorix.XMLSecurity.TElXMLC14NTransform;
import obnorix.XMLSecurity.TElXMLCRLRef;
import obnorix.XMLSecurity.TElXMLCertID;
import obnorix.XMLSecurity.TElXMLCertIDV2;
import obnorix.XMLSecurity.TElXMLClaimedRolesList;
import obnorix.XMLSecurity.TElXMLCommitmentTypeIndication;
import obnorix.XMLSecurity.TElXMLDataObjectFormat;
import obnorix.XMLSecurity.TElXMLKeyInfo;
import obnorix.XMLSecurity.TElXMLKeyInfoData;
import obnorix.XMLSecurity.TElXMLKeyInfoX509Data;
import obnorix.XMLSecurity.TElXMLOCSPRef;
import obnorix.XMLSecurity.TElXMLQualifyingProperties;
import obnorix.XMLSecurity.TElXMLQualifyingPropertiesReference;
import obnorix.XMLSecurity.TElXMLReference;
import obnorix.XMLSecurity.TElXMLSigPolicyQualifier;
import obnorix.XMLSecurity.TElXMLSigner;
import obnorix.XMLSecurity.TElXMLVerifier;
import obnorix.XMLSecurity.TSBXAdESAfterCertificateValidateEvent;
import obnorix.XMLSecurity.TSBXAdESBeforeCertificateValidateEvent;
import obnorix.XMLSecurity.TSBXAdESRetrieveCRLEvent;
import obnorix.XMLSecurity.TSBXAdESRetrieveCertificateEvent;
import obnorix.XMLSecurity.TSBXAdESRetrieveCertificateV2Event;
import obnorix.XMLSecurity.TSBXAdESRetrieveOCSPResponseEvent;
import obnorix.XMLSecurity.TSBXAdESRetrieveQualifyingPropertiesEvent;
import obnorix.XMLSecurity.TSBXAdESStoreCRLEvent;
import obnorix.XMLSecurity.TSBXAdESStoreCertificateEvent;
import obnorix.XMLSecurity.TSBXAdESStoreOCSPResponseEvent;
import obnorix.XMLSecurity.TSBXAdESTimestampValidationResultEvent;
import obnorix.XMLSecurity.TSBXAdESTimestampValidationStartEvent;
import obnorix.XMLSecurity.TSBXAdESValidity;
import obnorix.XMLSecurity.TSBXMLRemoteSignEvent;

/**
 * Implements every XAdES event interface and the XML remote-sign interface itself. The event
 * objects built in configureSigner, configureCallbacks and applySignatureSettings therefore all
 * route back into the tsbx...Callback methods near the end of the class.
 */
public class XadesSigningEngine extends SignatureValidator implements TSBXAdESAfterCertificateValidateEvent.Callback,
	TSBXAdESBeforeCertificateValidateEvent.Callback, TSBXAdESRetrieveCRLEvent.Callback,
	TSBXAdESRetrieveCertificateEvent.Callback, TSBXAdESRetrieveCertificateV2Event.Callback,
	TSBXAdESRetrieveOCSPResponseEvent.Callback, TSBXAdESRetrieveQualifyingPropertiesEvent.Callback,
	TSBXAdESStoreCRLEvent.Callback, TSBXAdESStoreCertificateEvent.Callback, TSBXAdESStoreOCSPResponseEvent.Callback,
	TSBXAdESTimestampValidationResultEvent.Callback, TSBXAdESTimestampValidationStartEvent.Callback,
	TSBXMLRemoteSignEvent.Callback {

	// The component name that prefixes the names of the intercept events (e.g. "XMLSigner"); each engine sets it in its constructor
	protected String eventPrefix;
	// The input and output when given as a file name or as bytes (the streams stand in SignatureValidator)
	protected String inputFileName;
	protected byte[] inputData;
	protected String outputFileName;
	protected byte[] outputData;
	/**
	 * Namespace prefix for the XML signature element. applySignatureIds passes it through
	 * XadesHelper.normalizeId before setting it on the signature.
	 */
	protected String signaturePrefix;
	/**
	 * Kept and reported only through the ExclusiveCanonicalizationPrefix setting in the methods
	 * here.
	 */
	protected String exclusiveCanonPrefix;
	/**
	 * Raw key bytes from the HMACKey setting. readSetting reports them back as Base64.
	 */
	protected byte[] hmacKey;
	/**
	 * Negative values, including the default -1, keep applySignatureIds from writing an
	 * HMACOutputLength element. Zero or more is written for HMAC signatures only.
	 */
	protected int hmacOutputLength;
	protected TElHTTPTSPClient timestampClient;
	/**
	 * HTTPS transport for timestampClient. configureTimestampClient applies the proxy settings to
	 * it before each use.
	 */
	protected TElHTTPSClient httpsClient;
	protected TElFileTSPClient fileTimestampClient;
	/**
	 * Engine-owned validator, non-null only while verifySignature runs. While it is set, the
	 * before/after certificate callbacks skip their own setup. The timestamp result callback then
	 * reads and resets its log, and validateCertificate reuses it instead of creating a temporary
	 * one.
	 */
	protected TElX509CertificateValidator certValidator;
	/**
	 * Passed to the signer as IgnoreTimestampFailure in configureSigner.
	 */
	protected boolean ignoreTimestampFailure;
	/**
	 * When true, the three add...Validation methods embed the certificates, CRLs and OCSP
	 * responses already held in this engine's storages. When false, they call the verifier methods
	 * driven by the detail bit sets.
	 */
	protected boolean includeRevocationInfo;
	/**
	 * Prefixes for the XAdES and XAdES v1.4.1 namespaces. Both are normalized with
	 * XadesHelper.normalizeId before reaching the qualifying properties.
	 */
	protected String xadesPrefix;
	protected String xadesV141Prefix;
	/**
	 * An empty name means the SignedProperties reference uses the digest method derived from the
	 * signature's hash algorithm. Otherwise it holds a name normalized by
	 * HashAlgorithms.normalizeName.
	 */
	protected String signedPropsHashAlgorithm;
	/**
	 * Passed unchanged to the signer as the position of the SignedProperties reference. The
	 * default is -1.
	 */
	protected int signedPropsReferenceIndex;
	/**
	 * 0 means configureSigPropRef adds no canonicalization transform to the SignedProperties
	 * reference. Any other value is converted with XadesHelper.toCanonicalizationMethod.
	 */
	protected int signedPropsCanonMethod;
	protected String signedPropsNamespaces;
	/**
	 * Same empty-means-fallback rule as signedPropsHashAlgorithm, for the signing certificate
	 * digests and the validation data references.
	 */
	protected String signingCertsHashAlgorithm;
	protected String validationRefsHashAlgorithm;
	/**
	 * Chooses the reference timestamps upgradeToForm requests at form 5. 0 requests both
	 * sig-and-refs and refs-only, 1 only refs-only, and 2 only sig-and-refs. Any other value
	 * requests neither, and the form is still counted as 6 afterwards.
	 */
	protected short refsTimestampType;
	/**
	 * Bit sets passed to the signer and to the verifier's add methods. Bit 6 of
	 * validationRefsDetails also enables the unknown-status check in addValidationRefs.
	 */
	protected short validationRefsDetails;
	protected short validationValuesDetails;
	protected short timestampValidationDetails;
	/**
	 * Stored as the engine's own method number and converted with
	 * XadesHelper.toCanonicalizationMethod whenever a signer or verifier needs it.
	 */
	protected int timestampCanonMethod;
	/**
	 * Cleared just before the RetrieveQualifyingProperties notification is raised. It is parsed
	 * afterwards only if something set it during that notification.
	 */
	protected String qualifyingPropertiesXml;
	/**
	 * Set to true after a timestamp, validation references, validation values or timestamp
	 * validation data have been added to a signature.
	 */
	protected boolean validationDataAdded;
	// Verifying engines: validate every signature as soon as the document is loaded, and whether
	// the last full validation pass found all signatures valid (cleared again on reload).
	protected boolean autoValidate;
	protected boolean validating;

	/**
	 * Sets the default for every option and wires the two timestamp clients. The HTTP client sends
	 * through an HTTPS client that validates server certificates automatically, with the TLS
	 * callbacks attached. The file client starts with the same hash algorithm.
	 */
	public XadesSigningEngine(Object engineParam, Object runtimeParam) {
		super(engineParam, runtimeParam);
		this.signaturePrefix = "ds";
		this.inputFileName = "";
		this.inputData = CoreUtils.emptyBytes();
		this.outputFileName = "";
		this.outputData = CoreUtils.emptyBytes();
		this.exclusiveCanonPrefix = "ec";
		this.hmacKey = CoreUtils.emptyBytes();
		// -1 keeps the HMAC output length out of the signature until the HMACOutputLength setting
		// gives zero or more.
		this.hmacOutputLength = -1;
		this.timestampClient = new TElHTTPTSPClient();
		this.httpsClient = new TElHTTPSClient();
		// Automatic certificate validation and the TLS callbacks must be in place before the HTTPS
		// client is handed to the timestamp client.
		this.httpsClient.setAutoValidateCertificates(true);
		attachTlsCallbacks(this.httpsClient);
		this.timestampClient.setHTTPClient(this.httpsClient);
		// Default TSP hash algorithm code. configureTimestampClient falls back to this same code
		// when no tspHashAlgorithm is set.
		this.timestampClient.setHashAlgorithm(28932);
		this.fileTimestampClient = new TElFileTSPClient(null);
		// Must come after the line above so the file client copies the hash algorithm just chosen.
		this.fileTimestampClient.setHashAlgorithm(this.timestampClient.getHashAlgorithm());
		this.fileTimestampClient.setOnTimestampNeeded(new TSBTimestampNeededEvent(this));
		// No engine-owned validator yet. verifySignature creates one only for its own duration.
		this.certValidator = null;
		this.ignoreTimestampFailure = false;
		this.includeRevocationInfo = false;
		this.xadesPrefix = "xades";
		this.xadesV141Prefix = "xadesv141";
		this.signedPropsHashAlgorithm = CoreUtils.emptyString();
		// -1 and 0 are the values for which neither the reference index nor the extra
		// canonicalization transform is customized.
		this.signedPropsReferenceIndex = -1;
		this.signedPropsCanonMethod = 0;
		this.signedPropsNamespaces = CoreUtils.emptyString();
		this.signingCertsHashAlgorithm = CoreUtils.emptyString();
		this.validationRefsHashAlgorithm = CoreUtils.emptyString();
		this.refsTimestampType = (short) 0;
		// Both detail sets start at 63. The ValidationDataRefsDetails and
		// ValidationDataValuesDetails settings then change them independently.
		this.validationValuesDetails = this.validationRefsDetails = (short) 63;
		this.timestampValidationDetails = (short) 7;
		this.timestampCanonMethod = 1;
		this.qualifyingPropertiesXml = "";
		this.validationDataAdded = false;
	}

	/**
	 * Validates one certificate chain for the entry at entryIndex, stores the validity, reason and
	 * log on item, and reports the result with the certificate's subject DN. With a null cert it
	 * skips validation and only reports the item's current validity and reason with an empty
	 * subject.
	 */
	protected void validateCertificate(int entryIndex, ClaimedRoleHolder item, TElX509Certificate cert, TElCustomCertStorage storage) {
		boolean signalOnly = (cert != null ? 1 : 0) == 0;
		if (signalOnly) {
			reportChainValidated(entryIndex, "", item.validity, item.timeUnit);
			return;
		}
		// Uses the engine-owned certValidator when verifySignature has installed one. Otherwise it
		// creates a temporary validator that is configured here and detached in the finally block.
		TElX509CertificateValidator validator = this.certValidator;
		if (validator == null) {
			validator = new TElX509CertificateValidator();
		}
		try {
			// Only the temporary validator needs the engine settings attached and CRL lookup by
			// name enabled. The installed one was configured by verifySignature.
			if (this.certValidator != validator) {
				this.certificateValidator.attachToValidator(validator);
				configureValidator(validator);
				validator.setLookupCRLByNameIfDPNotPresent(true);
			}
			TElX509CertificateValidateResult result = new TElX509CertificateValidateResult();
			// The failure is held until the result object has been released, then rethrown
			// unchanged through sneakyThrow.
			Throwable failure = null;
			try {
				validator.validate(cert, storage, this.ignoreChainValidationErrors, this.signingTime, result);
				// Both library values are converted to the engine's codes. item.timeUnit receives
				// the converted reason.
				item.validity = HashAlgorithms.certValidityCode(result.Validity);
				item.timeUnit = HashAlgorithms.sameCode(result.Reason);
			} catch (Throwable t) {
				failure = t;
			}
			CoreUtils.ignore((Object) result);
			if (failure != null) throw sneakyThrow(failure);
			// The validator's log text is kept on the item only when validation did not throw.
			item.policyName = validator.getInternalLogger().getLog().getText();
			reportChainValidated(entryIndex, cert.getSubjectRDN().saveToDNString(), item.validity, item.timeUnit);
		} finally {
			// Only a validator created in this call is detached and released. An installed
			// certValidator stays with verifySignature.
			if (this.certValidator != validator) {
				this.certificateValidator.attachDefaultValidator(validator);
				CoreUtils.ignore((Object) validator);
			}
		}
	}

	/**
	 * Records one timestamp token for the signature at owner, with kind as the timestamp type
	 * code. Every certificate carried in the token is saved into certIndex, and the record is
	 * appended to timestampInfoList.
	 */
	void addTimestampInfo(int owner, TElClientTSPInfo info, int kind) {
		TspTokenInfo record = new TspTokenInfo();
		record.loadFromInfo(info);
		record.setTimestampType(kind);
		TElX509Certificate tsaCert = info.getSignerCertificate();
		// A token without a signer certificate gets no match index or subject DN on its record.
		if (tsaCert != null) {
			record.setMatchIndex(this.findCertificateIndexB(tsaCert));
			record.setTsaUri(tsaCert.getSubjectRDN().saveToDNString());
		}
		PgpStorageUtils.saveCertListChecked(info.getCertificates(), this.certIndex, false, false, true);
		record.setLookupIndex(owner);
		this.timestampInfoList.add(record);
	}

	/**
	 * Appends one record per timestamp the verifier found, grouped by kind in a fixed order. The
	 * order is individual data objects (10), all data objects (11), signature (12), refs-only
	 * (13), sig-and-refs (14) and archive (7). Kinds 12, 13, 14 and 7 match the codes
	 * requestTimestamp accepts.
	 */
	protected void reportTimestamps(int itemIndex, TElXAdESVerifier v) {
		int individualCount = v.getIndividualDataObjectsTimestampCount();
		for (int idx = 0; idx < individualCount; idx++)
			addTimestampInfo(itemIndex, v.getIndividualDataObjectsTimestamps(idx), 10);
		int dataObjectCount = v.getAllDataObjectsTimestampCount();
		for (int idx = 0; idx < dataObjectCount; idx++)
			addTimestampInfo(itemIndex, v.getAllDataObjectsTimestamps(idx), 11);
		int signatureCount = v.getSignatureTimestampCount();
		for (int idx = 0; idx < signatureCount; idx++)
			addTimestampInfo(itemIndex, v.getSignatureTimestamps(idx), 12);
		int refsOnlyCount = v.getRefsOnlyTimestampCount();
		for (int idx = 0; idx < refsOnlyCount; idx++) addTimestampInfo(itemIndex, v.getRefsOnlyTimestamps(idx), 13);
		int sigRefsCount = v.getSigAndRefsTimestampCount();
		for (int idx = 0; idx < sigRefsCount; idx++) addTimestampInfo(itemIndex, v.getSigAndRefsTimestamps(idx), 14);
		int archiveCount = v.getArchiveTimestampCount();
		for (int idx = 0; idx < archiveCount; idx++) addTimestampInfo(itemIndex, v.getArchiveTimestamps(idx), 7);
	}

	/**
	 * Passes a certificate (kind 1), CRL (2) or OCSP response (3) to the listener's store event.
	 * newLocation is a one-element holder the handler may fill. With no listener registered it
	 * keeps whatever the caller put in it.
	 */
	protected void storeChainElement(int kind, byte[] data, String[] newLocation) {
		if (signatureListener != null) {
			XmlSignatureEventListener listener = signatureListener;
			ChainEvents events = listener instanceof ChainEvents ? (ChainEvents) listener : null;
			events.fireChainElementStore(kind, data, newLocation);
		}
	}

	/**
	 * Option names are matched case-insensitively, and the first match wins. Names not listed here
	 * fall through to the base class.
	 */
	@Override
	protected void applySetting(String optionName, String stringValue) {
		if (CoreUtils.equalsIgnoreCaseNullable(optionName, "HMACKey")) {
			// The fallback values given to the parsers are the same defaults the constructor sets.
			this.hmacKey = SettingsCodec.shared.parseBytes(stringValue, CoreUtils.emptyBytes());
		} else if (CoreUtils.equalsIgnoreCaseNullable(optionName, "HMACOutputLength")) {
			this.hmacOutputLength = SettingsCodec.shared.parseInt(stringValue, -1);
		} else if (CoreUtils.equalsIgnoreCaseNullable(optionName, "SignaturePrefix")) {
			this.signaturePrefix = SettingsCodec.shared.asText(stringValue);
		} else if (CoreUtils.equalsIgnoreCaseNullable(optionName, "ExclusiveCanonicalizationPrefix")) {
			this.exclusiveCanonPrefix = SettingsCodec.shared.asText(stringValue);
		} else if (CoreUtils.equalsIgnoreCaseNullable(optionName, "XAdESPrefix")) {
			this.xadesPrefix = SettingsCodec.shared.asText(stringValue);
		} else if (CoreUtils.equalsIgnoreCaseNullable(optionName, "XAdESv141Prefix")) {
			this.xadesV141Prefix = SettingsCodec.shared.asText(stringValue);
		} else if (CoreUtils.equalsIgnoreCaseNullable(optionName, "SignedPropertiesReferenceHashAlgorithm")) {
			// Hash algorithm names are normalized before they are stored, so readSetting returns
			// the normalized form rather than the text given.
			this.signedPropsHashAlgorithm = HashAlgorithms.normalizeName(SettingsCodec.shared.asText(stringValue));
		} else if (CoreUtils.equalsIgnoreCaseNullable(optionName, "SignedPropertiesReferenceIndex")) {
			// validateInt and validateBoolean take no fallback, unlike parseInt and parseBytes
			// above.
			this.signedPropsReferenceIndex = SettingsCodec.shared.validateInt(stringValue);
		} else if (CoreUtils.equalsIgnoreCaseNullable(optionName, "SignedPropertiesReferenceCanonicalizationMethod")) {
			this.signedPropsCanonMethod = SettingsCodec.shared.validateInt(stringValue);
		} else if (CoreUtils.equalsIgnoreCaseNullable(optionName, "SignedPropertiesReferenceInclusiveNamespacesPrefixList")) {
			this.signedPropsNamespaces = SettingsCodec.shared.asText(stringValue);
		} else if (CoreUtils.equalsIgnoreCaseNullable(optionName, "SigningCertificatesHashAlgorithm")) {
			this.signingCertsHashAlgorithm = HashAlgorithms.normalizeName(SettingsCodec.shared.asText(stringValue));
		} else if (CoreUtils.equalsIgnoreCaseNullable(optionName, "RefsTimestampType")) {
			// The enumerated and bit-set options pass their current value to the parser along with
			// the text.
			this.refsTimestampType = XadesHelper.parseSigningMode(SettingsCodec.shared.asText(stringValue), this.refsTimestampType);
		} else if (CoreUtils.equalsIgnoreCaseNullable(optionName, "ValidationDataRefsHashAlgorithm")) {
			this.validationRefsHashAlgorithm = HashAlgorithms.normalizeName(SettingsCodec.shared.asText(stringValue));
		} else if (CoreUtils.equalsIgnoreCaseNullable(optionName, "ValidationDataRefsDetails")) {
			this.validationRefsDetails = XadesHelper.parseCertIdFlags(SettingsCodec.shared.asText(stringValue), this.validationRefsDetails);
		} else if (CoreUtils.equalsIgnoreCaseNullable(optionName, "ValidationDataValuesDetails")) {
			this.validationValuesDetails = XadesHelper.parseCertStorageFlags(SettingsCodec.shared.asText(stringValue), this.validationValuesDetails);
		} else if (CoreUtils.equalsIgnoreCaseNullable(optionName, "TimestampValidationDataDetails")) {
			this.timestampValidationDetails = XadesHelper.parseCertificateListFlags(SettingsCodec.shared.asText(stringValue), this.timestampValidationDetails);
		} else if (CoreUtils.equalsIgnoreCaseNullable(optionName, "TimestampCanonicalizationMethod")) {
			this.timestampCanonMethod = SettingsCodec.shared.validateInt(stringValue);
		} else if (CoreUtils.equalsIgnoreCaseNullable(optionName, "IgnoreTimestampFailure")) {
			this.ignoreTimestampFailure = SettingsCodec.shared.validateBoolean(stringValue);
		} else if (CoreUtils.equalsIgnoreCaseNullable(optionName, "IncludeKnownRevocationInfoToSignature")) {
			this.includeRevocationInfo = SettingsCodec.shared.validateBoolean(stringValue);
		} else {
			super.applySetting(optionName, stringValue);
		}
	}

	/**
	 * Raises the signer's XAdES version from 3 to 4 when certificateName is one of the BASELINE
	 * profiles: B, T, LT, LTA, or their E- variants. A missing profile name, a null signer or any
	 * version other than 3 leaves the version unchanged.
	 */
	protected void adjustSignerVersion(TElXAdESSigner signer) {
		boolean missingCfg = CoreUtils.isNullOrEmpty(this.certificateName);
		if (!missingCfg) {
			boolean missingObj = (signer != null ? 1 : 0) == 0;
			if (!missingObj) {
				int sigVersion = signer.getXAdESVersion();
				boolean lowerVersion = sigVersion != 3;
				if (!lowerVersion) {
					boolean matchesProfile = SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-B", true)
							|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-T", true)
							|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-LT", true)
							|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-LTA", true)
							|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-E-B", true)
							|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-E-T", true)
							|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-E-LT", true)
							|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-E-LTA", true);
					if (matchesProfile) {
						signer.setXAdESVersion((short) 4);
					}
				}
			}
		}
	}

	/**
	 * Copies the current signature item's settings onto signer and generates its qualifying
	 * properties. hashAlgorithm supplies the digest method for every reference digest that has no
	 * algorithm of its own. Settings that shape the signed properties are set before generate().
	 * The prefixes, IDs and lists are applied to the qualifying properties afterwards.
	 */
	protected void configureSigner(TElXAdESSigner signer, String hashAlgorithm) {
		ClaimedRoleWriter writer = new ClaimedRoleWriter();
		writer.signerRef = signer;
		// signatureItem must be a ClaimedRoleHolder, otherwise the cast throws ClassCastException.
		ClaimedRoleHolder item = (ClaimedRoleHolder) this.signatureItem;
		// Validity left over from an earlier operation on this item is cleared before signing.
		item.resetValidity();
		// The hash name is turned into a library algorithm code and then into an XML digest method
		// code. That code serves as the fallback for the three digest settings below.
		int nativeHashAlg = HashAlgorithms.digestAlgorithmCode(hashAlgorithm);
		int xmlcanonAlg = SBXMLSec.hashAlgorithmToDigestMethod(nativeHashAlg);
		// The version is set before adjustSignerVersion, which may raise 3 to 4 for BASELINE
		// profiles, and before the form is set.
		writer.signerRef.setXAdESVersion(item.xadesVersion);
		adjustSignerVersion(writer.signerRef);
		writer.signerRef.setXAdESForm(item.xadesForm);
		writer.signerRef.setOfflineMode(this.forceCompleteChainValidation);
		writer.signerRef.setGracePeriod(this.gracePeriod);
		writer.signerRef.setSignedPropertiesReferenceIndex(this.signedPropsReferenceIndex);
		// Example: if signedPropsHashAlgorithm is empty and hashAlgorithm maps to digest method D,
		// the SignedProperties reference uses D. If it names another algorithm, that algorithm's
		// digest method is used instead. The same fallback applies to the signing certificates and
		// validation data references below.
		if (CoreUtils.isNullOrEmpty(this.signedPropsHashAlgorithm)) {
			writer.signerRef.setSignedPropertiesReferenceDigestMethod((short) xmlcanonAlg);
		} else {
			writer.signerRef.setSignedPropertiesReferenceDigestMethod(
				SBXMLSec.hashAlgorithmToDigestMethod(HashAlgorithms.digestAlgorithmCode(this.signedPropsHashAlgorithm)));
		}
		if (CoreUtils.isNullOrEmpty(this.signingCertsHashAlgorithm)) {
			writer.signerRef.setSigningCertificatesDigestMethod((short) xmlcanonAlg);
		} else {
			writer.signerRef.setSigningCertificatesDigestMethod(
				SBXMLSec.hashAlgorithmToDigestMethod(HashAlgorithms.digestAlgorithmCode(this.signingCertsHashAlgorithm)));
		}
		// The signing certificates come from asyncCertStorage, the same storage
		// applySignatureSettings uses to pick the signature method.
		writer.signerRef.setSigningCertificates(this.asyncCertStorage);
		writer.signerRef.setForceCompleteChainValidation(this.ignoreChainValidationErrors);
		writer.signerRef.setReferenceTimestampType(this.refsTimestampType);
		writer.signerRef.setValidationDataRefsDetails(this.validationRefsDetails);
		if (CoreUtils.isNullOrEmpty(this.validationRefsHashAlgorithm)) {
			writer.signerRef.setValidationDataRefsDigestMethod((short) xmlcanonAlg);
		} else {
			writer.signerRef.setValidationDataRefsDigestMethod(
				SBXMLSec.hashAlgorithmToDigestMethod(HashAlgorithms.digestAlgorithmCode(this.validationRefsHashAlgorithm)));
		}
		writer.signerRef.setValidationDataValuesDetails(this.validationValuesDetails);
		writer.signerRef.setTimestampValidationDataDetails(this.timestampValidationDetails);
		// The timestamp canonicalization is converted from the engine's number to the library's
		// method code.
		writer.signerRef.setTimestampCanonicalizationMethod(XadesHelper.toCanonicalizationMethod(this.timestampCanonMethod));
		// These events route certificate validation and storage of certificates, CRLs and OCSP
		// responses back to this engine while signing.
		writer.signerRef.setOnBeforeCertificateValidate(new TSBXAdESBeforeCertificateValidateEvent(this));
		writer.signerRef.setOnAfterCertificateValidate(new TSBXAdESAfterCertificateValidateEvent(this));
		writer.signerRef.setOnStoreCertificate(new TSBXAdESStoreCertificateEvent(this));
		writer.signerRef.setOnStoreCRL(new TSBXAdESStoreCRLEvent(this));
		writer.signerRef.setOnStoreOCSPResponse(new TSBXAdESStoreOCSPResponseEvent(this));
		// A timestamp client is attached here only when a timestamp source (documentId) is set and
		// the form is at least 4. finishSigner may still attach one for profiles that require it.
		if (!CoreUtils.isNullOrEmpty(this.documentId) && SBXMLAdES.xAdESFormGreaterOrEqual(item.xadesForm, (short) 4)) {
			this.configureTimestampClient();
			writer.signerRef.setTSPClient(this.selectTimestampClient());
		} else {
			writer.signerRef.setTSPClient(null);
		}
		// Included is rebuilt from zero as a bit set. Production place sets 2, or 8 for extended
		// forms, and the signer role sets 1, or 4 for extended forms.
		writer.signerRef.setIncluded(0);
		if (!SBStrUtils.stringIsEmpty(item.productionPlace)) {
			// Reading Included back keeps any bits already set, and OR-ing adds the production
			// place bit.
			int mode = writer.signerRef.getIncluded();
			if (SBXMLAdES.isExtendedXAdESForm(item.xadesForm)) {
				writer.signerRef.getProductionPlaceV2().loadFromDNString(item.productionPlace);
				writer.signerRef.setIncluded(mode | 8);
			} else {
				writer.signerRef.getProductionPlace().loadFromDNString(item.productionPlace);
				writer.signerRef.setIncluded(mode | 2);
			}
		}
		// The policy identifier and description are copied even when empty.
		writer.signerRef.getPolicyId().getSigPolicyId().setIdentifier(item.sigPolicyId);
		writer.signerRef.getPolicyId().getSigPolicyId().setDescription(item.sigPolicyDescription);
		if (!SBStrUtils.stringIsEmpty(item.sigPolicyHashAlgorithm)) {
			// A policy hash is written only when both an algorithm name and a non-empty digest
			// exist. A null digest counts as length 0.
			int saltLen = item.sigPolicyHash != null ? item.sigPolicyHash.length : 0;
			if (saltLen > 0) {
				writer.signerRef.getPolicyId().getSigPolicyHash().setDigestValue(SBBufferUtils.cloneArray(item.sigPolicyHash));
				writer.signerRef.getPolicyId().getSigPolicyHash().setDigestMethod(
					SBXMLSec.digestMethodToURI(SBXMLSec.hashAlgorithmToDigestMethod(
						HashAlgorithms.digestAlgorithmCode(item.sigPolicyHashAlgorithm))));
			}
		}
		if (!SBStrUtils.stringIsEmpty(item.sigPolicyUri)) {
			// A policy URI becomes a qualifier of type 1, created for the signer's current XAdES
			// version.
			TElXMLSigPolicyQualifier limitsQualifier = new TElXMLSigPolicyQualifier(writer.signerRef.getXAdESVersion());
			writer.signerRef.getPolicyId().getSigPolicyQualifiers().add(limitsQualifier);
			limitsQualifier.setQualifierType(1);
			limitsQualifier.getSigPolicyURI().setURI(item.sigPolicyUri);
		}
		// propagate is true only when both the explicit text and the organization are empty. A
		// user-notice qualifier of type 2 is added if either is set or there is at least one
		// notice number.
		boolean propagate = SBStrUtils.stringIsEmpty(item.sigPolicyExplicitText) && SBStrUtils.stringIsEmpty(item.sigPolicyNoticeOrganization);
		int ridLen = item.sigPolicyNoticeNumbers != null ? item.sigPolicyNoticeNumbers.length : 0;
		if (!propagate || ridLen > 0) {
			TElXMLSigPolicyQualifier termsQualifier = new TElXMLSigPolicyQualifier(writer.signerRef.getXAdESVersion());
			writer.signerRef.getPolicyId().getSigPolicyQualifiers().add(termsQualifier);
			termsQualifier.setQualifierType(2);
			termsQualifier.getSigPolicyUserNotice().setExplicitText(item.sigPolicyExplicitText);
			termsQualifier.getSigPolicyUserNotice().getNoticeRef().setOrganization(item.sigPolicyNoticeOrganization);
			termsQualifier.getSigPolicyUserNotice().getNoticeRef().setNoticeNumbers(item.sigPolicyNoticeNumbers);
		}
		// Roles come from either the plain text or the XML form. They go to SignerRoleV2 with bit
		// 4 on extended forms and to SignerRole with bit 1 otherwise. stateBits reads Included
		// again so the production place bit set above is kept.
		if (!SBStrUtils.stringIsEmpty(item.claimedRoleText) || !SBStrUtils.stringIsEmpty(item.claimedRolesXml)) {
			TElXMLClaimedRolesList roleList = null;
			int stateBits = writer.signerRef.getIncluded();
			if (SBXMLAdES.isExtendedXAdESForm(item.xadesForm)) {
				stateBits |= 4;
				roleList = writer.signerRef.getSignerRoleV2().getClaimedRoles();
			} else {
				stateBits |= 1;
				roleList = writer.signerRef.getSignerRole().getClaimedRoles();
			}
			writer.writeClaimedRoles(item, roleList);
			writer.signerRef.setIncluded(stateBits);
		}
		// Timestamp failure tolerance and chain-error tolerance are copied before the signing time
		// and profile defaults.
		writer.signerRef.setIgnoreTimestampFailure(this.ignoreTimestampFailure);
		writer.signerRef.setIgnoreChainValidationErrors(this.ignoreChainIssues);
		// A null or zero signing time on the item means the current UTC time is used.
		if (CoreUtils.isNullOrZero(item.signingTime))
			writer.signerRef.setSigningTime(SBDateUtils.dateTimeUtcNow());
		else
			writer.signerRef.setSigningTime(item.signingTime);
		// finishSigner runs before generate() so the profile's form, timestamp client, role,
		// policy and reference settings are already on the signer.
		finishSigner(writer.signerRef);
		writer.signerRef.generate();
		// The prefixes are normalized here as well, so the same prefix text gives the same result
		// as for the signature prefix.
		writer.signerRef.getQualifyingProperties().setXAdESPrefix(XadesHelper.normalizeId(this.xadesPrefix));
		writer.signerRef.getQualifyingProperties().setXAdESv141Prefix(XadesHelper.normalizeId(this.xadesV141Prefix));
		// Empty IDs on the item leave the IDs generated for the qualifying properties untouched.
		if (!CoreUtils.isNullOrEmpty(item.qualifyingPropertiesId))
			writer.signerRef.getQualifyingProperties().setID(item.qualifyingPropertiesId);
		if (!CoreUtils.isNullOrEmpty(item.signedPropertiesId))
			writer.signerRef.getQualifyingProperties().getSignedProperties().setID(item.signedPropertiesId);
		if (!CoreUtils.isNullOrEmpty(item.signedSignaturePropertiesId))
			writer.signerRef.getQualifyingProperties().getSignedProperties().getSignedSignatureProperties().setID(item.signedSignaturePropertiesId);
		int i, n;
		// Only non-empty entries are copied, each through clone for the signer's XAdES version, so
		// the signer receives its own objects.
		n = item.dataObjectFormats.getCount();
		for (i = 0; i < n; i++) {
			TElXMLDataObjectFormat dataObjectFormat = item.dataObjectFormats.getDataObjectFormat(i);
			if (!dataObjectFormat.isEmpty()) {
				writer.signerRef.getQualifyingProperties().getSignedProperties().getSignedDataObjectProperties().getDataObjectFormats().add(
					(TElXMLDataObjectFormat) dataObjectFormat.clone(writer.signerRef.getXAdESVersion()));
			}
		}
		n = item.commitmentTypeIndications.getCount();
		for (i = 0; i < n; i++) {
			TElXMLCommitmentTypeIndication indicationClone = item.commitmentTypeIndications.getCommitmentTypeIndication(i);
			if (!indicationClone.isEmpty()) {
				writer.signerRef.getQualifyingProperties().getSignedProperties().getSignedDataObjectProperties().getCommitmentTypeIndications().add(
					(TElXMLCommitmentTypeIndication) indicationClone.clone(writer.signerRef.getXAdESVersion()));
			}
		}
		n = item.qualifyingPropertiesReferences.getCount();
		for (i = 0; i < n; i++) {
			TElXMLQualifyingPropertiesReference propRef = item.qualifyingPropertiesReferences.getQualifyingPropertiesReference(i);
			// The prefix is set on the item's own reference object before the emptiness check. The
			// item therefore keeps the normalized prefix as well.
			propRef.setXAdESPrefix(XadesHelper.normalizeId(this.xadesPrefix));
			if (!propRef.isEmpty()) {
				writer.signerRef.getQualifyingPropertiesReferences().add(
					(TElXMLQualifyingPropertiesReference) propRef.clone(writer.signerRef.getXAdESVersion()));
			}
		}
		// Clears the TLS validation state as the final step of signer setup.
		this.tlsValidationState.reset();
	}

	/**
	 * Copies the validation moment, offline mode, grace period and the two chain-validation flags
	 * onto a verifier. The field pairing is the same as in configureSigner.
	 */
	protected void applyVerifierOptions(TElXAdESVerifier logic) {
		logic.setValidationMoment(this.signingTime);
		logic.setOfflineMode(this.forceCompleteChainValidation);
		logic.setGracePeriod(this.gracePeriod);
		logic.setForceCompleteChainValidation(this.ignoreChainValidationErrors);
		logic.setIgnoreChainValidationErrors(this.ignoreChainIssues);
	}

	/**
	 * Reads the signed properties a verifier found back into item. With a null or disabled
	 * verifier, only validationEnabled and hasTimestamps are cleared, and every other field keeps
	 * its previous value.
	 */
	protected void copyVerifierResult(TElXAdESVerifier logic, ClaimedRoleHolder item) {
		boolean hasInstance = (logic != null ? 1 : 0) != 0;
		if (!hasInstance || !logic.getIsEnabled()) {
			item.validationEnabled = false;
			item.hasTimestamps = false;
			return;
		}
		item.validationEnabled = true;
		// The version and form are taken from the verifier so that a later upgradeToForm or
		// re-signing starts from what was found.
		item.xadesVersion = logic.getXAdESVersion();
		item.xadesForm = logic.getXAdESForm();
		// Any timestamp of any of the six kinds marks the item as timestamped.
		boolean timestamped = logic.getSignatureTimestampCount() > 0
			|| logic.getSigAndRefsTimestampCount() > 0
			|| logic.getRefsOnlyTimestampCount() > 0
			|| logic.getArchiveTimestampCount() > 0
			|| logic.getIndividualDataObjectsTimestampCount() > 0
			|| logic.getAllDataObjectsTimestampCount() > 0;
		item.hasTimestamps = timestamped;
		// An empty signing time is stored as CoreUtils.defaultDate() rather than as the verifier's
		// empty value.
		if (!SBDateUtils.isEmptyDateTime(logic.getSigningTime())) {
			item.signingTime = logic.getSigningTime();
		} else {
			item.signingTime = CoreUtils.defaultDate();
		}
		// Bit 2 (classic production place) is checked before bit 8 (V2). If neither is set, the
		// item's production place keeps its previous value.
		if ((logic.getIncluded() & 2) != 0) {
			item.productionPlace = logic.getProductionPlace().saveToDNString();
		} else if ((logic.getIncluded() & 8) != 0) {
			item.productionPlace = logic.getProductionPlaceV2().saveToDNString();
		}
		// Policy fields are replaced only when the verifier has a policy object. Without one they
		// stay as they were on the item.
		if (logic.getPolicyId() != null) {
			item.sigPolicyId = logic.getPolicyId().getSigPolicyId().getIdentifier();
			item.sigPolicyDescription = logic.getPolicyId().getSigPolicyId().getDescription();
			item.sigPolicyHash = logic.getPolicyId().getSigPolicyHash().getDigestValue();
			if (!SBStrUtils.stringIsEmpty(logic.getPolicyId().getSigPolicyHash().getDigestMethod())) {
				// If the digest method URI cannot be mapped to a known hash algorithm, the raw URI
				// is stored as the algorithm name instead.
				try {
					item.sigPolicyHashAlgorithm = HashAlgorithms.hashAlgorithmName(
						SBXMLSec.digestMethodToHashAlgorithm(
							SBXMLSec.uriToDigestMethod(logic.getPolicyId().getSigPolicyHash().getDigestMethod())));
				} catch (Throwable e) {
					item.sigPolicyHashAlgorithm = logic.getPolicyId().getSigPolicyHash().getDigestMethod();
				}
			}
			int qualifierCount = logic.getPolicyId().getSigPolicyQualifiers().getCount();
			// Entries that are not TElXMLSigPolicyQualifier are skipped. When several qualifiers
			// share a type, the last one wins.
			for (int pos = 0; pos < qualifierCount; pos++) {
				TElXMLAnyType baseQualifier = logic.getPolicyId().getSigPolicyQualifiers().getItem(pos);
				boolean matches = baseQualifier instanceof TElXMLSigPolicyQualifier;
				if (!matches) continue;
				TElXMLSigPolicyQualifier qualifier = baseQualifier instanceof TElXMLSigPolicyQualifier
					? (TElXMLSigPolicyQualifier) baseQualifier : null;
				if (qualifier.getQualifierType() == 1) {
					item.sigPolicyUri = qualifier.getSigPolicyURI().getURI();
				} else if (qualifier.getQualifierType() == 2) {
					item.sigPolicyExplicitText = qualifier.getSigPolicyUserNotice().getExplicitText();
					item.sigPolicyNoticeOrganization = qualifier.getSigPolicyUserNotice().getNoticeRef().getOrganization();
					item.sigPolicyNoticeNumbers = qualifier.getSigPolicyUserNotice().getNoticeRef().getNoticeNumbers();
				}
			}
		}
		TElXMLClaimedRolesList claimedRoles;
		// Roles are read from SignerRole when bit 1 is set, otherwise from SignerRoleV2 when bit 4
		// is set. With neither bit set, the item's roles are left as they were.
		if ((logic.getIncluded() & 1) != 0) {
			claimedRoles = logic.getSignerRole().getClaimedRoles();
			ClaimedRoleReader reader = new ClaimedRoleReader();
			reader.target = item;
			reader.readClaimedRoles(claimedRoles);
		} else if ((logic.getIncluded() & 4) != 0) {
			claimedRoles = logic.getSignerRoleV2().getClaimedRoles();
			ClaimedRoleReader reader = new ClaimedRoleReader();
			reader.target = item;
			reader.readClaimedRoles(claimedRoles);
		}
		// The format, commitment and reference lists are loaded from the verifier via assign. The
		// three IDs are then copied even if they are empty.
		item.dataObjectFormats.assign(logic.getQualifyingProperties().getSignedProperties().getSignedDataObjectProperties().getDataObjectFormats());
		item.commitmentTypeIndications.assign(logic.getQualifyingProperties().getSignedProperties().getSignedDataObjectProperties().getCommitmentTypeIndications());
		item.qualifyingPropertiesReferences.assign(logic.getQualifyingPropertiesReferences());
		item.qualifyingPropertiesId = logic.getQualifyingProperties().getID();
		item.signedPropertiesId = logic.getQualifyingProperties().getSignedProperties().getID();
		item.signedSignaturePropertiesId = logic.getQualifyingProperties().getSignedProperties().getSignedSignatureProperties().getID();
	}

	/**
	 * Adds one timestamp of the given kind to an existing signature, using a new TSP client built
	 * from documentId. Kind 12 is a signature timestamp, 13 refs-only, 14 sig-and-refs and 7
	 * archive. Any other kind raises error 1048578 before a client is created.
	 */
	protected void requestTimestamp(TElXAdESVerifier logic, ClaimedRoleHolder item, int anchorType) {
		if (anchorType != 12 && anchorType != 13 && anchorType != 14 && anchorType != 7) {
			CoreUtils.throwIntError(1048578, "Invalid timestamp type");
		}
		// A separate TSP client and HTTPS client are created for each request and are released in
		// the finally block.
		TElCustomTSPClient tspClientObj = createTspClient(this.documentId);
		TElHTTPSClient httpClientObj = new TElHTTPSClient();
		try {
			configureTspClient(tspClientObj, httpClientObj, this.documentId);
			logic.setTimestampCanonicalizationMethod(XadesHelper.toCanonicalizationMethod(this.timestampCanonMethod));
			// When sha512Selected is set, the signature is upgraded to XAdES 1.4.1 before it is
			// timestamped.
			if (item.sha512Selected) {
				logic.upgradeToXAdESv141();
			}
			int errorCode = 0;
			try {
				if (anchorType == 12) {
					// Each add method returns a library error code, and 0 means success.
					errorCode = logic.addSignatureTimestamp(tspClientObj);
				} else if (anchorType == 13) {
					// Extended forms take the V2 variants of the refs-only and sig-and-refs
					// timestamps and the v1.4.1 archive timestamp.
					if (SBXMLAdES.isExtendedXAdESForm(logic.getXAdESForm())) {
						errorCode = logic.addRefsOnlyTimestampV2(tspClientObj);
					} else {
						errorCode = logic.addRefsOnlyTimestamp(tspClientObj);
					}
				} else if (anchorType == 14) {
					if (SBXMLAdES.isExtendedXAdESForm(logic.getXAdESForm())) {
						errorCode = logic.addSigAndRefsTimestampV2(tspClientObj);
					} else {
						errorCode = logic.addSigAndRefsTimestamp(tspClientObj);
					}
				} else if (anchorType == 7) {
					if (SBXMLAdES.isExtendedXAdESForm(logic.getXAdESForm())) {
						errorCode = logic.addArchiveTimestampV141(tspClientObj);
					} else {
						errorCode = logic.addArchiveTimestamp(tspClientObj);
					}
				} else {
					CoreUtils.throwIntError(0x01b00003, "Timestamping failed");
				}
			} catch (Exception e) {
				StreamUtils.throwWithMessage(e, "Timestamping failed");
				errorCode = 0;
			}
			// A non-zero code is turned into error 0x01b00003, with the code formatted as hex at
			// width 5 in the message.
			boolean didFail = errorCode != 0;
			if (didFail) {
				CoreUtils.throwFormattedIntError(0x01b00003, "Timestamping failed: 0x%s", new Object[]{CoreUtils.formatHex(errorCode, 5)});
			}
			this.validationDataAdded = true;
		} finally {
			// Both clients are released whether timestamping succeeded or not.
			CoreUtils.ignore((Object) tspClientObj);
			CoreUtils.ignore((Object) httpClientObj);
		}
	}

	/**
	 * Adjusts the XML signer for named profiles. For ES.Factura, BR.AD_R* and BASELINE profiles
	 * with no configured data object formats, it gives every reference an ID and a matching
	 * text/xml DataObjectFormat. For ES.Factura it also makes sure one reference points at the
	 * KeyInfo element.
	 */
	protected void configureSignature(TElXMLSigner signerObj, TElXAdESSigner xadesSigner) {
		boolean missingCfg = CoreUtils.isNullOrEmpty(this.certificateName);
		if (missingCfg) return;
		// The data object format count comes from validatorSettingsItem, not from signatureItem.
		ClaimedRoleHolder cfg = (ClaimedRoleHolder) this.validatorSettingsItem;
		if (xadesSigner != null) {
			boolean needsDataObject = cfg.dataObjectFormats.getCount() == 0;
			boolean specialProfile = needsDataObject
				&& (SBStrUtils.stringEquals(this.certificateName, "ES.Factura", true)
				|| SBStrUtils.stringStartsWith(this.certificateName, "BR.AD_R", true)
				|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-B", true)
				|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-T", true)
				|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-LT", true)
				|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-LTA", true)
				|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-E-B", true)
				|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-E-T", true)
				|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-E-LT", true)
				|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-E-LTA", true));
			// One DataObjectFormat is created per reference, and its ObjectReference is '#' plus
			// that reference's ID.
			if (specialProfile) {
				int refIndex, refCount = signerObj.getReferences().getCount();
				for (refIndex = 0; refIndex < refCount; refIndex++) {
					TElXMLReference refItem = signerObj.getReferences().getReference(refIndex);
					boolean idMissing = SBStrUtils.stringIsEmpty(refItem.getID());
					if (idMissing) {
						// A reference without an ID gets "Reference-" followed by a number from
						// SBRandom.sbRndGenerate.
						String seed = CoreUtils.intToString(SBRandom.sbRndGenerate(Integer.MAX_VALUE));
						String nodeId = "Reference-";
						if (seed == null || !seed.equals(null)) nodeId = "Reference-".concat(seed);
						refItem.setID(nodeId);
					}
					TElXMLDataObjectFormat dof = new TElXMLDataObjectFormat(xadesSigner.getXAdESVersion());
					xadesSigner.getQualifyingProperties().getSignedProperties().getSignedDataObjectProperties().getDataObjectFormats().add(dof);
					String idValue = refItem.getID();
					String hashed = idValue == null || !idValue.equals(null) ? "#".concat(idValue) : "#";
					dof.setObjectReference(hashed);
					dof.setMimeType("text/xml");
					// Only the first reference receives the fixed description for ES.Factura.
					if (SBStrUtils.stringEquals(this.certificateName, "ES.Factura", true) && refIndex == 0) {
						dof.setDescription("Factura electr\u00f3nica");
					}
				}
			}
		}
		// The KeyInfo handling below applies to ES.Factura only.
		boolean isFactura = SBStrUtils.stringEquals(this.certificateName, "ES.Factura", true);
		if (!isFactura) return;
		boolean keyInfoRefFound = false;
		String keyInfoId = signerObj.getSignature().getKeyInfo().getID();
		// Searches the references for a URI equal to '#' plus the KeyInfo ID, for example "#KI1"
		// for the ID "KI1". If such a reference exists, nothing more is done.
		if (!SBStrUtils.stringIsEmpty(keyInfoId)) {
			String target = keyInfoId == null ? "#" : ("#" + keyInfoId);
			int scan, total = signerObj.getReferences().getCount();
			for (scan = 0; scan < total; scan++) {
				TElXMLReference scanRef = signerObj.getReferences().getReference(scan);
				String refUri = scanRef.getURI();
				if (refUri != null && refUri.equals(target)) {
					keyInfoRefFound = true;
					break;
				}
			}
		}
		if (keyInfoRefFound) return;
		boolean missingId = SBStrUtils.stringIsEmpty(signerObj.getSignature().getKeyInfo().getID());
		// A KeyInfo without an ID gets a generated "KeyInfo-" ID so the new reference has a
		// target.
		if (missingId) {
			TElXMLKeyInfo keyInfoRef = signerObj.getSignature().getKeyInfo();
			String idSeed = CoreUtils.intToString(SBRandom.sbRndGenerate(Integer.MAX_VALUE));
			String generatedId = "KeyInfo-";
			if (idSeed == null || !idSeed.equals(null))
				generatedId = "KeyInfo-".concat(idSeed);
			keyInfoRef.setID(generatedId);
		}
		String finalTarget = signerObj.getSignature().getKeyInfo().getID();
		String finalTargetRef = finalTarget != null ? "#" + finalTarget : "#";
		TElXMLReference newRef = new TElXMLReference();
		signerObj.getReferences().add(newRef);
		// The new reference copies the digest method of reference 0, so at least one reference
		// must already exist at this point.
		newRef.setDigestMethod(signerObj.getReferences().getReference(0).getDigestMethod());
		newRef.setURI(finalTargetRef);
	}

	/**
	 * Chooses between HMAC signing (method type 1, MAC method from the digest) and public-key
	 * signing (type 0). For public-key signing the method is picked from the signing certificate,
	 * the hash and the PSS preference. It then sets canonicalization and, for remote signing,
	 * routes the hash through tsbxmlRemoteSignEventCallback.
	 */
	protected void applySignatureSettings(TElXMLSigner signer, boolean useRemote) {
		ClaimedRoleHolder item = (ClaimedRoleHolder) this.signatureItem;
		if (item.useHmacSigning) {
			signer.setSignatureMethodType((short) 1);
			int algHashId = HashAlgorithms.digestAlgorithmCode(item.digestAlgorithm);
			int algDigestMethod = SBXMLSec.hashAlgorithmToDigestMethod(algHashId);
			signer.setMACMethod(SBXMLSec.getMACMethodFromDigestMethod((short) algDigestMethod));
		} else {
			signer.setSignatureMethodType((short) 0);
			int algHashId = HashAlgorithms.digestAlgorithmCode(item.digestAlgorithm);
			boolean pssPreference = item.usePss;
			// The signature method depends on the key in asyncCertStorage as well as on the hash
			// and usePss.
			int method = XadesHelper.getCertificateAlgorithm(asyncCertStorage, algHashId, pssPreference, false);
			signer.setSignatureMethod((short) method);
		}
		signer.setCanonicalizationMethod(item.canonicalizationMethod);
		// Methods 3 and 4 are the only ones that receive an inclusive namespaces prefix list here,
		// as in configureSigPropRef.
		if (item.canonicalizationMethod == 3 || item.canonicalizationMethod == 4)
			signer.setInclusiveNamespacesPrefixList(item.inclusiveNamespacesPrefixList);
		if (useRemote) {
			// Remote signing is accepted only while the external crypto state is 0, and then uses
			// PKCS#1. Any other state raises error 1048578.
			if (this.getExternalCrypto().getState() == 0)
				signer.getRemoteSigningParams().setSignatureType(TSBRemoteSignatureType.rstPKCS1);
			else
				CoreUtils.throwIntError(1048578, "Unsupported async sign method");
			// When the async document is read-only, the signer is told to calculate the hash
			// externally. signRemoteHash then reports InputIsHash=0.
			signer.getRemoteSigningParams().setExternalHashCalculation(this.asyncDocument.isReadOnly());
			signer.setOnRemoteSign(new TSBXMLRemoteSignEvent(this));
		}
	}

	/**
	 * Copies the core XML signature parameters and element IDs from a verifier into tgt. A null
	 * verifier leaves tgt unchanged.
	 */
	protected void copyXmlVerifierResult(TElXMLVerifier logic, ClaimedRoleHolder tgt) {
		boolean invalid = (logic != null ? 1 : 0) == 0;
		if (invalid) return;
		tgt.canonicalizationMethod = logic.getCanonicalizationMethod();
		tgt.inclusiveNamespacesPrefixList = logic.getInclusiveNamespacesPrefixList();
		// Only method type 1 counts as HMAC.
		tgt.useHmacSigning = logic.getSignatureMethodType() == 1;
		// The digest algorithm name is recovered through the signature method for type 0 and
		// through the MAC method for any other type.
		if (logic.getSignatureMethodType() == 0) {
			int sigMethod = logic.getSignatureMethod();
			int signDigest = SBXMLSec.getDigestMethodFromSignatureMethod((short) sigMethod);
			int signHashId = SBXMLSec.digestMethodToHashAlgorithm((short) signDigest);
			tgt.digestAlgorithm = HashAlgorithms.hashAlgorithmName(signHashId);
		} else {
			int hmacMac = logic.getMACMethod();
			int hmacDigest = SBXMLSec.getDigestMethodFromMACMethod((short) hmacMac);
			int hmacHashId = SBXMLSec.digestMethodToHashAlgorithm((short) hmacDigest);
			tgt.digestAlgorithm = HashAlgorithms.hashAlgorithmName(hmacHashId);
		}
		// usePss is derived from the signature method even for HMAC signatures.
		tgt.usePss = SBXMLSec.isRSAPSSSignatureMethod(logic.getSignatureMethod());
		tgt.signatureValue = logic.getSignature().getSignatureValue().getValue();
		tgt.keyName = logic.getKeyName();
		tgt.signatureId = logic.getSignature().getID();
		tgt.signedInfoId = logic.getSignature().getSignedInfo().getID();
		tgt.signatureValueId = logic.getSignature().getSignatureValue().getID();
		tgt.keyInfoId = logic.getSignature().getKeyInfo().getID();
	}

	/**
	 * Validates a XAdES signature and returns true only for xsvValid. A null or disabled verifier
	 * returns false. Without certificate or CRL checks the verifier runs on its own. Otherwise the
	 * chain is validated with certValidator, which is created for this call if none is installed
	 * and removed again afterwards.
	 */
	protected boolean verifySignature(TElXAdESVerifier worker, int slot, ClaimedRoleHolder item, boolean needsCerts, boolean needsCrls) {
		boolean especial = (worker != null ? 1 : 0) != 0 && worker.getIsEnabled();
		if (!especial) return false;
		// The plain check leaves the item's validity fields unchanged.
		if (!needsCerts && !needsCrls) {
			TElXAdESVerifierResult result = worker.validate(null, false, false);
			TSBXAdESValidity r = result.Validity;
			int flags = result.Reasons;
			return r == TSBXAdESValidity.xsvValid;
		}
		// While certValidator is set, the before/after certificate callbacks return early. The
		// engine settings are therefore attached here once instead of for each certificate.
		boolean freshValidator = this.certValidator == null;
		if (freshValidator) {
			this.certValidator = new TElX509CertificateValidator();
		}
		boolean result = false;
		Throwable error = null;
		try {
			if (freshValidator) {
				this.certificateValidator.attachToValidator(this.certValidator);
				this.configureValidator(this.certValidator);
				this.certValidator.setLookupCRLByNameIfDPNotPresent(true);
			}
			// The verifier uses the engine validator only for this call and is detached from it
			// below.
			worker.setCertificateValidator(this.certValidator);
			TElXAdESVerifierResult verifierResult = worker.validate(null, needsCerts, needsCrls);
			TSBXAdESValidity validity = verifierResult.Validity;
			int reasons = verifierResult.Reasons;
			result = validity == TSBXAdESValidity.xsvValid;
			// Stores the validity and reason of the last certificate checked on the item. They are
			// reported with the signer's subject DN, or an empty subject when no signer
			// certificate is known.
			item.validity = HashAlgorithms.certValidityCode(worker.getLastCertificateValidity());
			item.timeUnit = HashAlgorithms.sameCode(worker.getLastCertificateValidityReason());
			item.policyName = this.certValidator.getInternalLogger().getLog().getText();
			TElX509Certificate authorCert = worker.getSignerCertificate();
			String authorSubject = "";
			int authorValidity = item.validity;
			int authorReason = item.timeUnit;
			if (authorCert != null) {
				authorSubject = authorCert.getSubjectRDN().saveToDNString();
			}
			reportChainValidated(slot, authorSubject, authorValidity, authorReason);
		} catch (Throwable t) {
			// Errors are held so the validator is detached from the verifier, and released and
			// cleared if it was created here, before the rethrow.
			error = t;
		}
		worker.setCertificateValidator((TElX509CertificateValidator) null);
		if (freshValidator) {
			this.certificateValidator.attachDefaultValidator(this.certValidator);
			CoreUtils.ignore((Object) this.certValidator);
			this.certValidator = null;
		}
		if (error != null) throw sneakyThrow(error);
		return result;
	}

	/**
	 * Builds a remote signing request for digest and returns the decoded signature bytes. Any
	 * failure, including one in the request handler, yields an empty array.
	 */
	protected byte[] signRemoteHash(TElXMLSigner signerObj, byte[] digest) {
		try {
			// A null signer leaves the algorithm name and the parameter string empty.
			String algName = "";
			String carrier = "";
			if (signerObj != null) {
				algName = this.signatureItem.getDigestAlgorithm();
				// The parameter string starts with InputIsHash=1, or InputIsHash=0 when the hash
				// is calculated externally. For example, a PKCS#1 request with a non-PSS method
				// and internal hashing gives "InputIsHash=1;Scheme=PKCS1".
				String inputIsHash = "InputIsHash=1";
				if (signerObj.getRemoteSigningParams().getExternalHashCalculation())
					inputIsHash = "InputIsHash=0";
				carrier = inputIsHash;
				TSBRemoteSignatureType sigType = signerObj.getRemoteSigningParams().getSignatureType();
				if (sigType == TSBRemoteSignatureType.rstPKCS1) {
					boolean pss = SBXMLSec.isRSAPSSSignatureMethod(signerObj.getSignatureMethod());
					if (pss) {
						carrier = carrier + ";Scheme=PSS";
						TElXMLKeyInfoData keyDataIface = signerObj.getKeyData();
						boolean hasX509Data = keyDataIface instanceof TElXMLKeyInfoX509Data;
						TElX509Certificate cert = null;
						if (hasX509Data) {
							TElXMLKeyInfoData keyDataLocal = signerObj.getKeyData();
							TElXMLKeyInfoX509Data x509Data = keyDataLocal instanceof TElXMLKeyInfoX509Data
								? (TElXMLKeyInfoX509Data) keyDataLocal : null;
							int certIdx = 0;
							// A certificate index above 0 is used as given, and 0 or below selects
							// the first certificate. cert stays null if the X509 key data has no
							// storage or fewer certificates than that.
							if (signerObj.getRemoteSigningParams().getCertificateIndex() > 0) {
								certIdx = signerObj.getRemoteSigningParams().getCertificateIndex();
							}
							if (certIdx >= 0) {
								boolean hasStorage = x509Data.getCertStorage() != null;
								if (hasStorage && x509Data.getCertStorage().getCount() > certIdx) {
									cert = x509Data.getCertStorage().getCertificate(certIdx);
								}
							}
						}
						// cert may be null at this point. The PSS parameters are appended to the
						// parameter string only when the lookup returns non-null.
						String pssParams = HashAlgorithms.rsaPssParamsOfCert(cert);
						boolean hasPssParams = carrier != null ? false : true;
						if (hasPssParams) {
							carrier = pssParams;
						} else if (pssParams != null) {
							carrier = carrier + pssParams;
						}
					} else {
						carrier = carrier + ";Scheme=PKCS1";
					}
				}
			}
			// Flags 3 and 4 wrap the hex digest in a request built by
			// HashAlgorithms.createSignRequest. The signature is then extracted from the response.
			// Other flags send plain hex and expect plain hex back.
			boolean jsonPayload = this.asyncDocument.getFlags() == 3 || this.asyncDocument.getFlags() == 4;
			String payloadBody = CoreUtils.bytesToHex(digest, 0, digest != null ? digest.length : 0);
			if (jsonPayload)
				payloadBody = HashAlgorithms.createSignRequest(this.asyncDocument, "", algName, carrier, payloadBody);
			// rawRef is a one-element holder that the event handler fills with the response text.
			String[] rawRef = CoreUtils.singletonStringArray("");
			handleUnsupportedEvent("", algName, carrier, payloadBody, rawRef);
			boolean wrappedResponse = this.asyncDocument.getFlags() == 3 || this.asyncDocument.getFlags() == 4;
			String rawResponse = CoreUtils.unpackString(rawRef);
			String signatureHex = wrappedResponse
				? HashAlgorithms.extractSignature(this.asyncDocument, rawResponse)
				: rawResponse;
			// The response is decoded from hex, so the handler must return the signature as hex
			// text.
			return CoreUtils.hexToBytes(signatureHex);
		} catch (Throwable e) {
			return CoreUtils.emptyBytes();
		}
	}

	/**
	 * Mirror of applySetting. It returns the stored value as text, HMACKey as Base64 and the
	 * enumerated options in their text form. Unknown names go to the base class.
	 */
	@Override
	protected String readSetting(String optionName) {
		if (CoreUtils.equalsIgnoreCaseNullable(optionName, "HMACKey")) {
			return SettingsCodec.shared.asIs(SBXMLUtils.convertToBase64String(this.hmacKey));
		}
		if (CoreUtils.equalsIgnoreCaseNullable(optionName, "HMACOutputLength")) {
			return SettingsCodec.shared.formatLong(this.hmacOutputLength);
		}
		if (CoreUtils.equalsIgnoreCaseNullable(optionName, "SignaturePrefix")) {
			return SettingsCodec.shared.asIs(this.signaturePrefix);
		}
		if (CoreUtils.equalsIgnoreCaseNullable(optionName, "ExclusiveCanonicalizationPrefix")) {
			return SettingsCodec.shared.asIs(this.exclusiveCanonPrefix);
		}
		if (CoreUtils.equalsIgnoreCaseNullable(optionName, "XAdESPrefix")) {
			return SettingsCodec.shared.asIs(this.xadesPrefix);
		}
		if (CoreUtils.equalsIgnoreCaseNullable(optionName, "XAdESv141Prefix")) {
			return SettingsCodec.shared.asIs(this.xadesV141Prefix);
		}
		if (CoreUtils.equalsIgnoreCaseNullable(optionName, "SignedPropertiesReferenceHashAlgorithm")) {
			return SettingsCodec.shared.asIs(this.signedPropsHashAlgorithm);
		}
		if (CoreUtils.equalsIgnoreCaseNullable(optionName, "SignedPropertiesReferenceIndex")) {
			return SettingsCodec.shared.formatLong(this.signedPropsReferenceIndex);
		}
		if (CoreUtils.equalsIgnoreCaseNullable(optionName, "SignedPropertiesReferenceCanonicalizationMethod")) {
			return SettingsCodec.shared.formatLong(this.signedPropsCanonMethod);
		}
		if (CoreUtils.equalsIgnoreCaseNullable(optionName, "SignedPropertiesReferenceInclusiveNamespacesPrefixList")) {
			return SettingsCodec.shared.asIs(this.signedPropsNamespaces);
		}
		if (CoreUtils.equalsIgnoreCaseNullable(optionName, "SigningCertificatesHashAlgorithm")) {
			return SettingsCodec.shared.asIs(this.signingCertsHashAlgorithm);
		}
		if (CoreUtils.equalsIgnoreCaseNullable(optionName, "RefsTimestampType")) {
			// RefsTimestampType and the three detail bit sets are formatted back into text by the
			// matching XadesHelper formatters.
			return SettingsCodec.shared.asIs(XadesHelper.formatSigningMode(this.refsTimestampType));
		}
		if (CoreUtils.equalsIgnoreCaseNullable(optionName, "ValidationDataRefsHashAlgorithm")) {
			return SettingsCodec.shared.asIs(this.validationRefsHashAlgorithm);
		}
		if (CoreUtils.equalsIgnoreCaseNullable(optionName, "ValidationDataRefsDetails")) {
			return SettingsCodec.shared.asIs(XadesHelper.formatRevocationFlags(this.validationRefsDetails));
		}
		if (CoreUtils.equalsIgnoreCaseNullable(optionName, "ValidationDataValuesDetails")) {
			return SettingsCodec.shared.asIs(XadesHelper.formatCertValuesFlags(this.validationValuesDetails));
		}
		if (CoreUtils.equalsIgnoreCaseNullable(optionName, "TimestampValidationDataDetails")) {
			return SettingsCodec.shared.asIs(XadesHelper.formatCertStorageFlags(this.timestampValidationDetails));
		}
		if (CoreUtils.equalsIgnoreCaseNullable(optionName, "TimestampCanonicalizationMethod")) {
			return SettingsCodec.shared.formatLong(this.timestampCanonMethod);
		}
		if (CoreUtils.equalsIgnoreCaseNullable(optionName, "IgnoreTimestampFailure")) {
			return SettingsCodec.shared.formatBoolean(this.ignoreTimestampFailure);
		}
		if (CoreUtils.equalsIgnoreCaseNullable(optionName, "IncludeKnownRevocationInfoToSignature")) {
			return SettingsCodec.shared.formatBoolean(this.includeRevocationInfo);
		}
		return super.readSetting(optionName);
	}

	/**
	 * Applies the defaults of the profile named by certificateName. When the form is 2, it is
	 * raised to the form the profile needs. Timestamped profiles get a client if none is attached,
	 * ES.Factura gets a default role and policy, and BR.AD_R* profiles get a fixed policy.
	 * Long-term profiles switch their reference settings.
	 */
	protected void finishSigner(TElXAdESSigner signer) {
		SignaturePolicySetter policy = new SignaturePolicySetter();
		policy.signer = signer;
		boolean missingName = CoreUtils.isNullOrEmpty(this.certificateName);
		if (missingName) return;
		boolean missingObj = (policy.signer != null ? 1 : 0) == 0;
		if (missingObj) return;
		// Role and policy defaults are checked against validatorSettingsItem, while the changes go
		// onto the signer.
		ClaimedRoleHolder item = (ClaimedRoleHolder) this.validatorSettingsItem;
		int form = policy.signer.getXAdESForm();
		// Only form 2 is remapped, and any other form is kept. Factura/RB go to 3, BASELINE-T/RT
		// to 4, RV to 5, BASELINE-LT/RC to 7, LTA/RA to 8, and E-B, E-T, E-LT and E-LTA to 9, 11,
		// 15 and 16. For example, XAdES.BASELINE-LT with form 2 becomes form 7.
		if (form == 2) {
			TElXAdESSigner targetSigner = null;
			boolean baselineT = SBStrUtils.stringEquals(this.certificateName, "ES.Factura", true)
				|| SBStrUtils.stringEquals(this.certificateName, "BR.AD_RB_v2_3", true)
				|| SBStrUtils.stringEquals(this.certificateName, "BR.AD_RB_v2_4", true);
			if (baselineT) {
				targetSigner = policy.signer;
				targetSigner.setXAdESForm((short) 3);
			} else {
				baselineT = SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-T", true)
					|| SBStrUtils.stringEquals(this.certificateName, "BR.AD_RT_v2_3", true)
					|| SBStrUtils.stringEquals(this.certificateName, "BR.AD_RT_v2_4", true);
				if (baselineT) {
					targetSigner = policy.signer;
					targetSigner.setXAdESForm((short) 4);
				} else {
					baselineT = SBStrUtils.stringEquals(this.certificateName, "BR.AD_RV_v2_3", true)
						|| SBStrUtils.stringEquals(this.certificateName, "BR.AD_RV_v2_4", true);
					if (baselineT) {
						targetSigner = policy.signer;
						targetSigner.setXAdESForm((short) 5);
					} else {
						baselineT = SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-LT", true)
							|| SBStrUtils.stringEquals(this.certificateName, "BR.AD_RC_v2_3", true)
							|| SBStrUtils.stringEquals(this.certificateName, "BR.AD_RC_v2_4", true);
						if (baselineT) {
							targetSigner = policy.signer;
							targetSigner.setXAdESForm((short) 7);
						} else {
							baselineT = SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-LTA", true)
								|| SBStrUtils.stringEquals(this.certificateName, "BR.AD_RA_v2_3", true)
								|| SBStrUtils.stringEquals(this.certificateName, "BR.AD_RA_v2_4", true);
							if (baselineT) {
								targetSigner = policy.signer;
								targetSigner.setXAdESForm((short) 8);
							} else {
								baselineT = SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-E-B", true);
								if (baselineT) {
									targetSigner = policy.signer;
									targetSigner.setXAdESForm((short) 9);
								} else {
									baselineT = SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-E-T", true);
									if (baselineT) {
										targetSigner = policy.signer;
										targetSigner.setXAdESForm((short) 11);
									} else {
										baselineT = SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-E-LT", true);
										if (baselineT) {
											targetSigner = policy.signer;
											targetSigner.setXAdESForm((short) 15);
										} else {
											baselineT = SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-E-LTA", true);
											if (baselineT) {
												targetSigner = policy.signer;
												targetSigner.setXAdESForm((short) 16);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Timestamped profiles get a client only if configureSigner attached none. With no
		// timestamp source in documentId, getFreeTsaClient points the HTTP client at a fixed
		// public service.
		boolean missingTsp = policy.signer.getTSPClient() != null ? false : true;
		if (missingTsp) {
			boolean needsTsp = SBStrUtils.stringEquals(this.certificateName, "BR.AD_RT_v2_3", true)
				|| SBStrUtils.stringEquals(this.certificateName, "BR.AD_RT_v2_4", true)
				|| SBStrUtils.stringEquals(this.certificateName, "BR.AD_RV_v2_3", true)
				|| SBStrUtils.stringEquals(this.certificateName, "BR.AD_RV_v2_4", true)
				|| SBStrUtils.stringEquals(this.certificateName, "BR.AD_RC_v2_3", true)
				|| SBStrUtils.stringEquals(this.certificateName, "BR.AD_RC_v2_4", true)
				|| SBStrUtils.stringEquals(this.certificateName, "BR.AD_RA_v2_3", true)
				|| SBStrUtils.stringEquals(this.certificateName, "BR.AD_RA_v2_4", true)
				|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-T", true)
				|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-LT", true)
				|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-LTA", true)
				|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-E-T", true)
				|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-E-LT", true)
				|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-E-LTA", true);
			if (needsTsp) {
				this.configureTimestampClient();
				TElCustomTSPClient tsp;
				if (CoreUtils.isNullOrEmpty(this.documentId)) {
					tsp = this.getFreeTsaClient();
				} else {
					tsp = this.selectTimestampClient();
				}
				policy.signer.setTSPClient(tsp);
			}
		}
		boolean isFactura = SBStrUtils.stringEquals(this.certificateName, "ES.Factura", true);
		if (isFactura) {
			// The ES.Factura defaults fill only what the item leaves empty. These are the role
			// text "emisor" (in SignerRoleV2 with bit 4 or SignerRole with bit 1), the policy
			// identifier with qualifier 1, the description and the policy hash.
			boolean missingRole = CoreUtils.isNullOrEmpty(item.claimedRoleText) && CoreUtils.isNullOrEmpty(item.claimedRolesXml);
			if (missingRole) {
				int incl = policy.signer.getIncluded();
				if (SBXMLAdES.isExtendedXAdESForm(policy.signer.getXAdESForm())) {
					TElXMLClaimedRolesList roleList = policy.signer.getSignerRoleV2().getClaimedRoles();
					TElXMLDOMDocument doc = item.getDocument();
					roleList.addText(policy.signer.getXAdESVersion(), doc, "emisor");
					incl |= 4;
				} else {
					TElXMLClaimedRolesList roleList = policy.signer.getSignerRole().getClaimedRoles();
					TElXMLDOMDocument doc = item.getDocument();
					roleList.addText(policy.signer.getXAdESVersion(), doc, "emisor");
					incl |= 1;
				}
				policy.signer.setIncluded(incl);
			}
			boolean missingId = CoreUtils.isNullOrEmpty(item.sigPolicyId);
			if (missingId) {
				policy.signer.getPolicyId().getSigPolicyId().setIdentifier("http://www.facturae.es/politica_de_firma_formato_facturae/politica_de_firma_formato_facturae_v3_1.pdf");
				policy.signer.getPolicyId().getSigPolicyId().setIdentifierQualifier((short) 1);
			}
			boolean missingDesc = CoreUtils.isNullOrEmpty(item.sigPolicyDescription);
			if (missingDesc) {
				policy.signer.getPolicyId().getSigPolicyId().setDescription("Pol\u00edtica de Firma FacturaE v3.1");
			}
			int hashLen = item.sigPolicyHash != null ? item.sigPolicyHash.length : 0;
			boolean missingHash = hashLen == 0;
			if (missingHash) {
				// The default policy hash uses digest method code 1 and a fixed Base64 digest
				// value.
				policy.signer.getPolicyId().getSigPolicyHash().setDigestMethod(SBXMLSec.digestMethodToURI((short) 1));
				policy.signer.getPolicyId().getSigPolicyHash().setDigestValue(SBXMLUtils.convertFromBase64String("Ohixl6upD6av8N7pEvDABhEL6hM="));
			}
		}
		// Each listed BR.AD_R* name selects a fixed OID, policy URI and hex digest, which are
		// passed to SignaturePolicySetter.setPolicy. A BR.AD_R name not in the list leaves the
		// policy untouched.
		boolean isBrazil = SBStrUtils.stringStartsWith(this.certificateName, "BR.AD_R", true);
		if (isBrazil) {
			String polUri = "";
			String polDigest = "";
			String polOid = "";
			boolean knownPolicy = true;
			if (SBStrUtils.stringEquals(this.certificateName, "BR.AD_RB_v2_3", true)) {
				polUri = "http://politicas.icpbrasil.gov.br/PA_AD_RB_v2_3.xml";
				polDigest = "2938c3a45d7d852d03727ccb96680bdd21eea47481b31a824b1cb880fa3537bb";
				polOid = "2.16.76.1.7.1.6.2.3";
			} else if (SBStrUtils.stringEquals(this.certificateName, "BR.AD_RB_v2_4", true)) {
				polUri = "http://politicas.icpbrasil.gov.br/PA_AD_RB_v2_4.xml";
				polDigest = "5025d98b42613378a8a3487da97d3420a273e1649a01550cfcff37b60d9cd2f9";
				polOid = "2.16.76.1.7.1.6.2.4";
			} else if (SBStrUtils.stringEquals(this.certificateName, "BR.AD_RT_v2_3", true)) {
				polUri = "http://politicas.icpbrasil.gov.br/PA_AD_RT_v2_3.xml";
				polDigest = "92fd78dd52609b3a5c18eb0e9252af692f715e276748f13b9c1002bc829e34fc";
				polOid = "2.16.76.1.7.1.7.2.3";
			} else if (SBStrUtils.stringEquals(this.certificateName, "BR.AD_RT_v2_4", true)) {
				polUri = "http://politicas.icpbrasil.gov.br/PA_AD_RT_v2_4.xml";
				polDigest = "1f48463d3b92848b4dde164b3a412d3a4b1e3b6f7fe82a617d107caf72dda424";
				polOid = "2.16.76.1.7.1.7.2.4";
			} else if (SBStrUtils.stringEquals(this.certificateName, "BR.AD_RV_v2_3", true)) {
				polUri = "http://politicas.icpbrasil.gov.br/PA_AD_RV_v2_3.xml";
				polDigest = "84ced3bcb196dcd42cd5cc3b8dfff113eb82f8363a8d2a00d31830ecd390c625";
				polOid = "2.16.76.1.7.1.8.2.3";
			} else if (SBStrUtils.stringEquals(this.certificateName, "BR.AD_RV_v2_4", true)) {
				polUri = "http://politicas.icpbrasil.gov.br/PA_AD_RV_v2_4.xml";
				polDigest = "2cfd46baf03d2c7a6c65982488704c9fd5f3c252473857f47a4552a90c533402";
				polOid = "2.16.76.1.7.1.8.2.4";
			} else if (SBStrUtils.stringEquals(this.certificateName, "BR.AD_RC_v2_3", true)) {
				polUri = "http://politicas.icpbrasil.gov.br/PA_AD_RC_v2_3.xml";
				polDigest = "bfe934260df0160b4d27dc0824391313fccf703cf0190635b30adbe3383ee53e";
				polOid = "2.16.76.1.7.1.9.2.3";
			} else if (SBStrUtils.stringEquals(this.certificateName, "BR.AD_RC_v2_4", true)) {
				polUri = "http://politicas.icpbrasil.gov.br/PA_AD_RC_v2_4.xml";
				polDigest = "96cce61b254c5c9afb774c06dc4e2b49b72483a3606567019f74af356ead0d21";
				polOid = "2.16.76.1.7.1.9.2.4";
			} else if (SBStrUtils.stringEquals(this.certificateName, "BR.AD_RA_v2_3", true)) {
				polUri = "http://politicas.icpbrasil.gov.br/PA_AD_RA_v2_3.xml";
				polDigest = "1eae5cb2f90a106ddc914e42e82ef7049f838939c0a44332f4383d47b003af17";
				polOid = "2.16.76.1.7.1.10.2.3";
			} else if (SBStrUtils.stringEquals(this.certificateName, "BR.AD_RA_v2_4", true)) {
				polUri = "http://politicas.icpbrasil.gov.br/PA_AD_RA_v2_4.xml";
				polDigest = "7045390ca06c09f511f1df2afb4d870c614e1f655de1ede2bde1fb8fbaf90da0";
				polOid = "2.16.76.1.7.1.10.2.4";
			} else {
				knownPolicy = false;
			}
			if (knownPolicy) {
				policy.setPolicy(polOid, polUri, polDigest);
			}
		}
		// Long-term profiles use reference timestamp type 3 and validation data ref details 0.
		// These override the values configureSigner set just before calling this method.
		boolean needsArchival = SBStrUtils.stringEquals(this.certificateName, "BR.AD_RC_v2_3", true)
			|| SBStrUtils.stringEquals(this.certificateName, "BR.AD_RC_v2_4", true)
			|| SBStrUtils.stringEquals(this.certificateName, "BR.AD_RA_v2_3", true)
			|| SBStrUtils.stringEquals(this.certificateName, "BR.AD_RA_v2_4", true)
			|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-LT", true)
			|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-LTA", true)
			|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-E-LT", true)
			|| SBStrUtils.stringEquals(this.certificateName, "XAdES.BASELINE-E-LTA", true);
		if (needsArchival) {
			policy.signer.setReferenceTimestampType((short) 3);
			policy.signer.setValidationDataRefsDetails((short) 0);
		}
	}

	/**
	 * Registers this engine for every verifier event. This includes the retrieve events, which
	 * look up certificates, CRLs, OCSP responses and qualifying properties in local storage and
	 * through the listener.
	 */
	protected void configureCallbacks(TElXAdESVerifier logic) {
		logic.setOnBeforeCertificateValidate(new TSBXAdESBeforeCertificateValidateEvent(this));
		logic.setOnAfterCertificateValidate(new TSBXAdESAfterCertificateValidateEvent(this));
		logic.setOnTimestampValidationStart(new TSBXAdESTimestampValidationStartEvent(this));
		logic.setOnTimestampValidationResult(new TSBXAdESTimestampValidationResultEvent(this));
		logic.setOnStoreCertificate(new TSBXAdESStoreCertificateEvent(this));
		logic.setOnStoreCRL(new TSBXAdESStoreCRLEvent(this));
		logic.setOnStoreOCSPResponse(new TSBXAdESStoreOCSPResponseEvent(this));
		logic.setOnRetrieveCertificate(new TSBXAdESRetrieveCertificateEvent(this));
		logic.setOnRetrieveCertificateV2(new TSBXAdESRetrieveCertificateV2Event(this));
		logic.setOnRetrieveCRL(new TSBXAdESRetrieveCRLEvent(this));
		logic.setOnRetrieveOCSPResponse(new TSBXAdESRetrieveOCSPResponseEvent(this));
		logic.setOnRetrieveQualifyingProperties(new TSBXAdESRetrieveQualifyingPropertiesEvent(this));
	}

	/**
	 * Stores the certified signing time as validFrom and the last archival time as validTo, each
	 * falling back to CoreUtils.defaultDate() when empty. A null or disabled verifier leaves both
	 * unchanged.
	 */
	protected void copyVerifierTimes(TElXAdESVerifier logic, ClaimedRoleHolder item) {
		boolean hasInstance = (logic != null ? 1 : 0) != 0;
		boolean disabled = !hasInstance || !logic.getIsEnabled();
		if (disabled) return;
		if (!SBDateUtils.isEmptyDateTime(logic.getCertifiedSigningTime())) {
			item.validFrom = logic.getCertifiedSigningTime();
		} else {
			item.validFrom = CoreUtils.defaultDate();
		}
		if (!SBDateUtils.isEmptyDateTime(logic.getLastArchivalTime())) {
			item.validTo = logic.getLastArchivalTime();
		} else {
			item.validTo = CoreUtils.defaultDate();
		}
	}

	/**
	 * Raises a signature to targetForm one standard form at a time, falling through the steps.
	 * Forms 1-3 get a signature timestamp (giving 4), 4 gets validation refs (5), 5 gets the
	 * reference timestamps chosen by refsTimestampType (6), and 6 gets validation values (7). Form
	 * 7 gets an archive timestamp. For example, going from 4 to 7 adds refs, reference timestamps
	 * and values, then stops because 7 is not above 7.
	 */
	protected void upgradeToForm(TElXAdESVerifier logic, ClaimedRoleHolder item, int targetForm) throws Throwable {
		short adjustedTarget = XadesHelper.toXadesFormCode(targetForm);
		short currentForm = SBXMLAdES.xAdESFormToStandardForm(logic.getXAdESForm());
		// Nothing is done when the target is not above the current standard form.
		if (!SBXMLAdES.xAdESFormGreaterThan(adjustedTarget, currentForm)) return;
		if (item.sha512Selected) {
			logic.upgradeToXAdESv141();
		}
		if (currentForm == 1 || currentForm == 2 || currentForm == 3) {
			this.requestTimestamp(logic, item, 12);
			if (!SBXMLAdES.xAdESFormGreaterThan(adjustedTarget, (short) 4)) return;
			currentForm = 4;
		}
		if (currentForm == 4) {
			// An empty validation moment is replaced with the current UTC time before the
			// references are collected.
			boolean needsReset = SBDateUtils.dateTimeEquals(logic.getValidationMoment(), SBDateUtils.emptyDateTime());
			if (needsReset) {
				logic.setValidationMoment(SBDateUtils.dateTimeUtcNow());
			}
			this.addValidationRefs(logic, item);
			if (!SBXMLAdES.xAdESFormGreaterThan(adjustedTarget, (short) 5)) return;
			currentForm = 5;
		}
		if (currentForm == 5) {
			// refsTimestampType 0 requests both timestamps, sig-and-refs first.
			if (this.refsTimestampType == 2 || this.refsTimestampType == 0) {
				this.requestTimestamp(logic, item, 14);
			}
			if (this.refsTimestampType == 1 || this.refsTimestampType == 0) {
				this.requestTimestamp(logic, item, 13);
			}
			if (!SBXMLAdES.xAdESFormGreaterThan(adjustedTarget, (short) 6)) return;
			currentForm = 6;
		}
		if (currentForm == 6) {
			this.addValidationValues(logic, item);
			if (!SBXMLAdES.xAdESFormGreaterThan(adjustedTarget, (short) 7)) return;
		} else if (currentForm != 7) return;
		this.requestTimestamp(logic, item, 7);
	}

	final TElCustomTSPClient getSelectedTimestampClient() { return this.selectTimestampClient(); }

	final void refreshTimestampClient() { this.configureTimestampClient(); }

	final TElCustomTSPClient getActiveTimestampClient() { return this.selectTimestampClient(); }

	/**
	 * Points the shared HTTP timestamp client at a fixed public service URL and returns it. The
	 * URL stays set until configureTimestampClient writes documentId again.
	 */
	protected TElCustomTSPClient getFreeTsaClient() {
		String tsaUrl = "https://freetsa.org/tsr";
		this.timestampClient.setURL(tsaUrl);
		return this.timestampClient;
	}

	protected TElCustomTSPClient selectTimestampClient() {
		TElCustomTSPClient result = null;
		boolean httpSource = SBStrUtils.stringStartsWith(this.documentId, "http://", true);
		boolean httpsSource = SBStrUtils.stringStartsWith(this.documentId, "https://", true);
		if (httpSource || httpsSource) {
			result = this.timestampClient;
		} else if (SBStrUtils.stringStartsWith(this.documentId, "virtual://", true)) {
			result = this.fileTimestampClient;
		} else {
			CoreUtils.throwIntError(1048584, "Unsupported timestamp type");
		}
		return result;
	}

	protected void configureTimestampClient() {
		boolean hasAlgorithm = this.tspHashAlgorithm != null && this.tspHashAlgorithm.length() > 0;
		if (hasAlgorithm) {
			int algoCode = HashAlgorithms.digestAlgorithmCode(this.tspHashAlgorithm);
			this.timestampClient.setHashAlgorithm(algoCode);
		} else {
			this.timestampClient.setHashAlgorithm(28932);
		}
		// The request policy is set only when non-empty, so an empty setting keeps any policy set
		// earlier.
		boolean hasPolicy = this.tspRequestPolicy != null && this.tspRequestPolicy.length() > 0;
		if (hasPolicy) {
			byte[] policyId = SBStrUtils.strToOID(this.tspRequestPolicy);
			this.timestampClient.setReqPolicy(policyId);
		}
		this.timestampClient.setURL(this.documentId);
		this.configureProxy(this.httpsClient);
		boolean virtualScheme = SBStrUtils.stringStartsWith(this.documentId, "virtual://", true);
		if (virtualScheme) {
			// The file client receives the name of the hash algorithm just set on the HTTP client,
			// so both use the same algorithm.
			String algoName = HashAlgorithms.hashAlgorithmName(this.timestampClient.getHashAlgorithm());
			HashAlgorithms.configureFileTspClient(this.fileTimestampClient, this.documentId, algoName);
		}
	}

	final void reinitTimestampClient() { this.configureTimestampClient(); }

	/**
	 * Copies every certificate, CRL and OCSP response the verifier holds into the engine's indexes
	 * through temporary storages. Each storage is released even if saving fails.
	 */
	protected void storeVerifierMaterial(TElXAdESVerifier logic) {
		TElMemoryCertStorage certStore = new TElMemoryCertStorage(null);
		try {
			logic.extractAllCertificates(certStore);
			PgpStorageUtils.saveCertListChecked(certStore, this.certIndex, false, false, true);
		} finally {
			CoreUtils.ignore((Object) certStore);
		}
		TElMemoryCRLStorage crlStore = new TElMemoryCRLStorage(null);
		try {
			logic.extractAllCRLs(crlStore);
			PgpStorageUtils.saveCrlList(crlStore, this.crlIndex, false, true);
		} finally {
			CoreUtils.ignore((Object) crlStore);
		}
		TElOCSPResponseStorage ocspStore = new TElOCSPResponseStorage();
		try {
			logic.extractAllOCSPResponses(ocspStore);
			PgpStorageUtils.saveOcspList(ocspStore, this.ocspIndex, false, true);
		} finally {
			CoreUtils.ignore((Object) ocspStore);
		}
	}

	/**
	 * Adds certificate and revocation references to the signature and stores the resulting
	 * validity on the item. A result other than xsvValid raises "Operation failed" unless chain
	 * validation errors are ignored.
	 */
	protected void addValidationRefs(TElXAdESVerifier logic, ClaimedRoleHolder item) throws Throwable {
		TSBXAdESValidity r = TSBXAdESValidity.xsvValid;
		try {
			if (item.sha512Selected) {
				logic.upgradeToXAdESv141();
			}
			// With includeRevocationInfo, the references come from the engine's timestamp
			// certificate, CRL and OCSP storages, and r stays xsvValid.
			if (this.includeRevocationInfo) {
				logic.addCompleteCertificateRefs(this.timestampCertStorage, (short) 3, null);
				// For example, the default 63 has bit 6 clear (63 & 64 = 0), so there is no
				// unknown-status check. A value of 127 sets it.
				boolean checkUnknown = (this.validationRefsDetails & (1 << 6)) > 0;
				logic.addCompleteRevocationRefs(this.crlStorage, this.ocspStorage, (short) 3, checkUnknown, null);
			} else {
				r = logic.addValidationDataRefs(null, this.validationRefsDetails, (short) 3, null);
			}
			item.validity = HashAlgorithms.certValidityCode(logic.getLastCertificateValidity());
			item.timeUnit = HashAlgorithms.sameCode(logic.getLastCertificateValidityReason());
			boolean tolerateFailures = this.ignoreChainValidationErrors;
			if ((r != TSBXAdESValidity.xsvValid) && !tolerateFailures)
				CoreUtils.throwError("Operation failed");
		} catch (XmlSecurityException securityError) {
			throw securityError;
		} catch (Exception e) {
			StreamUtils.throwWithMessage(e, "Operation failed");
		}
		this.validationDataAdded = true;
	}

	final void requestTimestampAt(TElXAdESVerifier logic, ClaimedRoleHolder item, int anchorType) { this.requestTimestamp(logic, item, anchorType); }

	protected void downloadChainElement(int kind, String uri) {
		if (signatureListener == null) return;
		int[] newLocation = CoreUtils.singletonIntArray(0);
		signatureListener.fireChainElementDownload(kind, "", "", uri, newLocation);
	}

	final void applyVerifierOptionsD(TElXAdESVerifier logic) { this.applyVerifierOptions(logic); }

	/**
	 * Embeds certificate and revocation values in the signature. It uses the engine storages when
	 * includeRevocationInfo is set, and validationValuesDetails otherwise. Error handling and the
	 * validity update are the same as in addValidationRefs.
	 */
	protected void addValidationValues(TElXAdESVerifier logic, ClaimedRoleHolder item) throws Throwable {
		TSBXAdESValidity r = TSBXAdESValidity.xsvValid;
		try {
			if (item.sha512Selected) {
				logic.upgradeToXAdESv141();
			}
			if (this.includeRevocationInfo) {
				logic.addCertificateValues(this.timestampCertStorage, null);
				logic.addRevocationValues(this.crlStorage, this.ocspStorage, null);
				r = TSBXAdESValidity.xsvValid;
			} else {
				r = logic.addValidationDataValues(null, this.validationValuesDetails, null);
			}
			item.validity = HashAlgorithms.certValidityCode(logic.getLastCertificateValidity());
			item.timeUnit = HashAlgorithms.sameCode(logic.getLastCertificateValidityReason());
			boolean tolerateFailures = this.ignoreChainValidationErrors;
			if ((r != TSBXAdESValidity.xsvValid) && !tolerateFailures)
				CoreUtils.throwError("Operation failed");
		} catch (XmlSecurityException securityError) {
			throw securityError;
		} catch (Exception e) {
			StreamUtils.throwWithMessage(e, "Operation failed");
		}
		this.validationDataAdded = true;
	}

	final void upgradeVerifierToForm(TElXAdESVerifier logic, ClaimedRoleHolder item, int targetForm) throws Throwable {
		this.upgradeToForm(logic, item, targetForm);
	}

	final void applyVerifierOptionsE(TElXAdESVerifier logic) { this.applyVerifierOptions(logic); }

	/**
	 * Adds validation data for the signature's timestamps. With includeRevocationInfo it uses the
	 * engine's three storages and an empty text argument. Otherwise timestampValidationDetails
	 * selects what is added. Error handling is the same as in addValidationRefs.
	 */
	protected void addTimestampValidation(TElXAdESVerifier logic, ClaimedRoleHolder item) throws Throwable {
		TSBXAdESValidity r = TSBXAdESValidity.xsvValid;
		try {
			if (item.sha512Selected) {
				logic.upgradeToXAdESv141();
			}
			if (this.includeRevocationInfo) {
				logic.addTimestampValidationData(this.timestampCertStorage, this.crlStorage, this.ocspStorage, "", null);
				r = TSBXAdESValidity.xsvValid;
			} else {
				r = logic.addTimestampValidationData(this.timestampValidationDetails, null);
			}
			item.validity = HashAlgorithms.certValidityCode(logic.getLastCertificateValidity());
			item.timeUnit = HashAlgorithms.sameCode(logic.getLastCertificateValidityReason());
			boolean tolerateFailures = this.ignoreChainValidationErrors;
			if ((r != TSBXAdESValidity.xsvValid) && !tolerateFailures)
				CoreUtils.throwError("Operation failed");
		} catch (XmlSecurityException securityError) {
			throw securityError;
		} catch (Exception e) {
			StreamUtils.throwWithMessage(e, "Operation failed");
		}
		this.validationDataAdded = true;
	}

	/**
	 * Sets the signature prefix and any element IDs given on the item. Empty IDs leave the
	 * signer's own values.
	 */
	protected void applySignatureIds(TElXMLSigner signerObj) {
		ClaimedRoleHolder item = (ClaimedRoleHolder) this.signatureItem;
		String prefix = XadesHelper.normalizeId(this.signaturePrefix);
		signerObj.getSignature().setSignaturePrefix(prefix);
		String sigId = item.signatureId;
		boolean customSignatureId = !CoreUtils.isNullOrEmpty(sigId);
		// A custom signature ID also retargets the qualifying properties to '#' plus the ID so
		// they point at the renamed signature. For example, ID "Sig1" gives the target "#Sig1".
		if (customSignatureId) {
			signerObj.getSignature().setID(sigId);
			boolean hasQualifyingProps = signerObj.getXAdESProcessor() != null
				&& signerObj.getXAdESProcessor().getQualifyingProperties() != null;
			if (hasQualifyingProps) {
				TElXMLQualifyingProperties qualifyingPropsObj = signerObj.getXAdESProcessor().getQualifyingProperties();
				String targetBase = sigId == null || !sigId.equals(null) ? "#".concat(sigId) : "#";
				qualifyingPropsObj.setTarget(targetBase);
			}
		}
		if (!CoreUtils.isNullOrEmpty(item.signedInfoId))
			signerObj.getSignature().getSignedInfo().setID(item.signedInfoId);
		if (!CoreUtils.isNullOrEmpty(item.signatureValueId))
			signerObj.getSignature().getSignatureValue().setID(item.signatureValueId);
		if (!CoreUtils.isNullOrEmpty(item.keyInfoId))
			signerObj.getSignature().getKeyInfo().setID(item.keyInfoId);
		// HMACOutputLength is written only for HMAC signatures and only when it is not negative,
		// so the default -1 leaves it out.
		if (item.useHmacSigning && this.hmacOutputLength >= 0)
			signerObj.getSignature().getSignedInfo().getSignatureMethod().setHMACOutputLength(this.hmacOutputLength);
	}

	final void applyVerifierOptionsF(TElXAdESVerifier logic) { this.applyVerifierOptions(logic); }

	final void addValidationRefsF(TElXAdESVerifier logic, ClaimedRoleHolder item) throws Throwable { this.addValidationRefs(logic, item); }

	/**
	 * Sets the ID of the SignedProperties reference. When signedPropsCanonMethod is not 0, it also
	 * appends a canonicalization transform to that reference. A null signer is ignored.
	 */
	protected void configureSigPropRef(TElXMLSigner signerObj) {
		boolean missingObj = (signerObj != null ? 1 : 0) == 0;
		if (missingObj) return;
		ClaimedRoleHolder item = (ClaimedRoleHolder) this.signatureItem;
		boolean hasPropId = !CoreUtils.isNullOrEmpty(item.signedPropertiesReferenceId);
		if (hasPropId)
			signerObj.getSignature().getSignedInfo().getSigPropRef().setID(item.signedPropertiesReferenceId);
		boolean hasCanon = this.signedPropsCanonMethod != 0;
		if (hasCanon) {
			TElXMLC14NTransform canonItem = new TElXMLC14NTransform(XadesHelper.toCanonicalizationMethod(this.signedPropsCanonMethod));
			signerObj.getSignature().getSignedInfo().getSigPropRef().getTransformChain().add(canonItem);
			boolean needsNamespaces = !CoreUtils.isNullOrEmpty(this.signedPropsNamespaces);
			// The check uses the converted method on the transform. The namespace list is set only
			// for methods 3 and 4, and only when it is non-empty.
			boolean exclusiveMethod = canonItem.getCanonicalizationMethod() == 3 || canonItem.getCanonicalizationMethod() == 4;
			if (needsNamespaces && exclusiveMethod)
				canonItem.setInclusiveNamespacesPrefixList(this.signedPropsNamespaces);
		}
	}

	final void applyVerifierOptionsG(TElXAdESVerifier logic) { this.applyVerifierOptions(logic); }

	final void addValidationValuesG(TElXAdESVerifier logic, ClaimedRoleHolder item) throws Throwable { this.addValidationValues(logic, item); }

	/**
	 * Applies to ES.Factura only, and only when the key info is X509 data. Include parameter set
	 * 13 is reduced to 8, and other values are left as they are.
	 */
	protected void adjustKeyInfo(TElXMLSigner signerObj) {
		boolean missingCfg = CoreUtils.isNullOrEmpty(this.certificateName);
		if (missingCfg) return;
		boolean isFactura = SBStrUtils.stringEquals(this.certificateName, "ES.Factura", true);
		if (!isFactura) return;
		boolean x509Present = signerObj.getKeyData() instanceof TElXMLKeyInfoX509Data;
		if (!x509Present) return;
		TElXMLKeyInfoData keyNode = signerObj.getKeyData();
		TElXMLKeyInfoX509Data x509 = keyNode instanceof TElXMLKeyInfoX509Data
			? (TElXMLKeyInfoX509Data) keyNode : null;
		boolean useIssuerSerial = x509.getIncludeDataParams() == 13;
		if (useIssuerSerial)
			x509.setIncludeDataParams((short) 8);
	}

	final void applyVerifierOptionsH(TElXAdESVerifier logic) { this.applyVerifierOptions(logic); }

	final void addTimestampValidationH(TElXAdESVerifier logic, ClaimedRoleHolder item) throws Throwable { this.addTimestampValidation(logic, item); }

	/**
	 * Hook with an empty body in this class.
	 */
	protected void prepareSigner(TElXMLSigner signerObj) { }

	/**
	 * Runs only when no engine-owned certValidator is active. It saves the validator's log,
	 * validity and reason on the settings item and detaches the engine from the validator, pairing
	 * with the before-validate callback.
	 */
	@Override
	public final void tsbxAdESAfterCertificateValidateEventCallback(TObject caller, TElX509Certificate certificate, TElX509CertificateValidator validator, TSBCertificateValidity validity, int reason) {
		boolean usingOwn = this.certValidator != null;
		if (usingOwn) return;
		this.validatorSettingsItem.setValidity(validator.getInternalLogger().getLog().getText(), validity, reason);
		this.certificateValidator.attachDefaultValidator(validator);
	}

	/**
	 * Prepares each library validator before a certificate is checked, but only when no
	 * certValidator is active. With one active, verifySignature has already configured it.
	 */
	@Override
	public final void tsbxAdESBeforeCertificateValidateEventCallback(TObject caller, TElX509Certificate cert, TElX509CertificateValidator validator) {
		boolean usingOwn = this.certValidator != null;
		if (usingOwn) return;
		this.configureValidator(validator);
		this.certificateValidator.attachToValidator(validator);
		validator.setLookupCRLByNameIfDPNotPresent(true);
	}

	/**
	 * Looks for a matching CRL in crlStorage first. Otherwise it asks the listener to download
	 * from uri, reloads the storage and searches again. ReleaseObj stays false because any CRL
	 * returned is an entry of crlStorage.
	 */
	@Override
	public final void tsbxAdESRetrieveCRLEventCallback(TObject caller, String uri, TElXMLCRLRef crlRef, TElXAdESRetrieveCRLEventParams dlParams) {
		dlParams.CRL = null;
		dlParams.ReleaseObj = false;
		int idx, total = this.crlStorage.getCount();
		for (idx = 0; idx < total; idx++) {
			if (!crlRef.isMatch(this.crlStorage.getCRL(idx))) continue;
			dlParams.CRL = this.crlStorage.getCRL(idx);
			return;
		}
		this.downloadChainElement(2, uri);
		// If the CRL buffer count still equals the storage count after the download request, the
		// storage is not reloaded and no CRL is returned.
		if (this.crlBuffer.count() == this.crlStorage.getCount()) return;
		this.loadCrlStorage();
		total = this.crlStorage.getCount();
		for (idx = 0; idx < total; idx++) {
			if (!crlRef.isMatch(this.crlStorage.getCRL(idx))) continue;
			dlParams.CRL = this.crlStorage.getCRL(idx);
			return;
		}
	}

	/**
	 * Same lookup, download and reload sequence as the CRL callback, using timestampCertStorage
	 * and element kind 1.
	 */
	@Override
	public final void tsbxAdESRetrieveCertificateEventCallback(TObject caller, String uri, TElXMLCertID certId, TElXAdESRetrieveCertificateEventParams dlParams) {
		dlParams.Certificate = null;
		dlParams.ReleaseObj = false;
		int idx, total = this.timestampCertStorage.getCount();
		for (idx = 0; idx < total; idx++) {
			if (!certId.isMatch(this.timestampCertStorage.getCertificate(idx))) continue;
			dlParams.Certificate = this.timestampCertStorage.getCertificate(idx);
			return;
		}
		this.downloadChainElement(1, uri);
		// If the timestamp buffer count still equals the storage count, the storage is not
		// reloaded and no certificate is returned.
		if (this.timestampBuffer.count() == this.timestampCertStorage.getCount()) return;
		this.loadTimestampStorage();
		total = this.timestampCertStorage.getCount();
		for (idx = 0; idx < total; idx++) {
			if (!certId.isMatch(this.timestampCertStorage.getCertificate(idx))) continue;
			dlParams.Certificate = this.timestampCertStorage.getCertificate(idx);
			return;
		}
	}

	/**
	 * Identical to the certificate callback above but matches against a CertIDV2 reference.
	 */
	@Override
	public final void tsbxAdESRetrieveCertificateV2EventCallback(TObject caller, String uri, TElXMLCertIDV2 certId, TElXAdESRetrieveCertificateEventParams dlParams) {
		dlParams.Certificate = null;
		dlParams.ReleaseObj = false;
		int idx, total = this.timestampCertStorage.getCount();
		for (idx = 0; idx < total; idx++) {
			if (!certId.isMatch(this.timestampCertStorage.getCertificate(idx))) continue;
			dlParams.Certificate = this.timestampCertStorage.getCertificate(idx);
			return;
		}
		this.downloadChainElement(1, uri);
		if (this.timestampBuffer.count() == this.timestampCertStorage.getCount()) return;
		this.loadTimestampStorage();
		total = this.timestampCertStorage.getCount();
		for (idx = 0; idx < total; idx++) {
			if (!certId.isMatch(this.timestampCertStorage.getCertificate(idx))) continue;
			dlParams.Certificate = this.timestampCertStorage.getCertificate(idx);
			return;
		}
	}

	/**
	 * Same sequence as the CRL callback, using ocspStorage, ocspBuffer and element kind 3.
	 */
	@Override
	public final void tsbxAdESRetrieveOCSPResponseEventCallback(TObject caller, String uri, TElXMLOCSPRef ocspRef, TElXAdESRetrieveOCSPResponseEventParams dlParams) {
		dlParams.OCSPResponse = null;
		dlParams.ReleaseObj = false;
		int idx, total = this.ocspStorage.getCount();
		for (idx = 0; idx < total; idx++) {
			if (!ocspRef.isMatch(this.ocspStorage.getResponse(idx))) continue;
			dlParams.OCSPResponse = this.ocspStorage.getResponse(idx);
			return;
		}
		this.downloadChainElement(3, uri);
		if (this.ocspBuffer.count() == this.ocspStorage.getCount()) return;
		this.loadOcspStorage();
		total = this.ocspStorage.getCount();
		for (idx = 0; idx < total; idx++) {
			if (!ocspRef.isMatch(this.ocspStorage.getResponse(idx))) continue;
			dlParams.OCSPResponse = this.ocspStorage.getResponse(idx);
			return;
		}
	}

	/**
	 * Raises the RetrieveQualifyingProperties notification with targetUri. If
	 * qualifyingPropertiesXml was filled meanwhile, it is parsed as UTF-8 into a new DOM document
	 * that is handed to the verifier.
	 */
	@Override
	public final void tsbxAdESRetrieveQualifyingPropertiesEventCallback(TObject caller, String targetUri, TElXAdESRetrieveQualifyingPropertiesEventParams dlParams) {
		this.qualifyingPropertiesXml = "";
		this.reportNotification("RetrieveQualifyingProperties", targetUri);
		boolean emptyXml = CoreUtils.isNullOrEmpty(this.qualifyingPropertiesXml);
		if (emptyXml) return;
		TElXMLDOMDocument doc = new TElXMLDOMDocument();
		TElMemoryStream buffer = new TElMemoryStream();
		try {
			byte[] xmlBytes = SBStrUtils.strToUTF8(this.qualifyingPropertiesXml);
			int dataLen = xmlBytes != null ? xmlBytes.length : 0;
			buffer.write(xmlBytes, 0, dataLen);
			buffer.setPosition(0L);
			doc.loadFromStream(buffer, "utf-8", true);
		} catch (Throwable t) {
			CoreUtils.ignore((Object) doc);
			CoreUtils.ignore((Object) buffer);
			throw sneakyThrow(t);
		}
		CoreUtils.ignore((Object) buffer);
		dlParams.Document = doc;
		dlParams.PropElement = doc.getDocumentElement();
		// ReleaseObj is true here because the document was created for this call and is not kept
		// by the engine.
		dlParams.ReleaseObj = true;
	}

	/**
	 * Serializes the CRL and passes it to the listener as kind 2, then returns the location string
	 * from the holder. A null CRL returns null without raising the event.
	 */
	@Override
	public final String tsbxAdESStoreCRLEventCallback(TObject caller, TElAbstractCRL crl) {
		boolean missingObj = (crl != null ? 1 : 0) == 0;
		if (missingObj) return null;
		byte[] crlData = crl.saveToBuffer();
		String[] attrsHolder = CoreUtils.singletonStringArray("");
		this.storeChainElement(2, crlData, attrsHolder);
		return CoreUtils.unpackString(attrsHolder);
	}

	/**
	 * Same as the CRL store callback, with the certificate's binary form as kind 1.
	 */
	@Override
	public final String tsbxAdESStoreCertificateEventCallback(TObject caller, TElX509Certificate cert) {
		boolean missingObj = (cert != null ? 1 : 0) == 0;
		if (missingObj) return null;
		byte[] certData = cert.getCertificateBinary();
		String[] attrsHolder = CoreUtils.singletonStringArray("");
		this.storeChainElement(1, certData, attrsHolder);
		return CoreUtils.unpackString(attrsHolder);
	}

	/**
	 * Same as the CRL store callback, with the saved OCSP response as kind 3.
	 */
	@Override
	public final String tsbxAdESStoreOCSPResponseEventCallback(TObject caller, TElOCSPResponse ocsp) {
		boolean missingObj = (ocsp != null ? 1 : 0) == 0;
		if (missingObj) return null;
		byte[] ocspData = ocsp.save();
		String[] attrsHolder = CoreUtils.singletonStringArray("");
		this.storeChainElement(3, ocspData, attrsHolder);
		return CoreUtils.unpackString(attrsHolder);
	}

	/**
	 * Grades the timestamp as 0 when present, 2 when absent but info is given, and 4 otherwise. If
	 * a certValidator is active, its log is collected and reset so the next timestamp starts with
	 * an empty log. Everything is then forwarded to applyTimestampInfo.
	 */
	@Override
	public final void tsbxAdESTimestampValidationResultEventCallback(TObject caller, TElClientTSPInfo info, int timestampType, boolean present, TSBCertificateValidity validity, int reason) {
		int certGrade;
		if (present) certGrade = 0;
		else if (info != null) certGrade = 2;
		else certGrade = 4;
		boolean hasValidator = this.certValidator != null;
		String certLog = "";
		if (hasValidator) {
			certLog = this.certValidator.getInternalLogger().getLog().getText();
			this.certValidator.getInternalLogger().reset();
		}
		this.applyTimestampInfo(info, certGrade, HashAlgorithms.certValidityCode(validity), HashAlgorithms.sameCode(reason), certLog);
	}

	/**
	 * Lets applyTimestampSignerInfo switch signature and chain validation for this timestamp on or
	 * off through boolean holders. The choices are then written back into tsParams. The library
	 * timestamp type is converted to the internal code first.
	 */
	@Override
	public final void tsbxAdESTimestampValidationStartEventCallback(TObject caller, TElClientTSPInfo info, int timestampType, TElXAdESTimestampValidationStartEventParams tsParams) {
		TSBBoolean triggerSigning = new TSBBoolean();
		TSBBoolean triggerCerts = new TSBBoolean();
		triggerSigning.value = tsParams.ValidateSignature;
		triggerCerts.value = tsParams.ValidateChain;
		int validationType = XadesHelper.toInternalCode((short) timestampType);
		this.applyTimestampSignerInfo(info, validationType, triggerSigning, triggerCerts);
		tsParams.ValidateSignature = triggerSigning.value;
		tsParams.ValidateChain = triggerCerts.value;
	}

	/**
	 * A caller that is not a TElXMLSigner is passed as null. signRemoteHash then sends an empty
	 * algorithm and parameter string.
	 */
	@Override
	public final byte[] tsbxmlRemoteSignEventCallback(TObject caller, byte[] hash) {
		TElXMLSigner typedCaller = null;
		if (caller instanceof TElXMLSigner) typedCaller = (TElXMLSigner) caller;
		return this.signRemoteHash(typedCaller, hash);
	}

	// Rethrows any throwable without declaring it in the caller's signature.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public boolean isAutoValidateSignatures() {
		return this.autoValidate;
	}

	public void setAutoValidateSignatures(boolean value) {
		this.autoValidate = value;
	}

	public boolean isAllSignaturesValid() {
		return this.validating;
	}

	// Input and output of the engines that work on a whole document (file name or bytes)
	public String getInputFile() {
		return this.inputFileName;
	}

	public void setInputFile(String value) {
		this.inputFileName = value;
	}

	public byte[] getInputBytes() {
		return this.inputData;
	}

	public void setInputBytes(byte[] value) {
		this.inputData = CoreUtils.copyOfBytes(value);
	}

	public String getOutputFile() {
		return this.outputFileName;
	}

	public void setOutputFile(String value) {
		this.outputFileName = value;
	}

	public byte[] getOutputBytes() {
		return this.outputData;
	}

	/**
	 * Single shared instance of the setting parsers and formatters inherited from
	 * SignatureValidator.Defaults. The protected constructor limits creation to this package and
	 * to subclasses.
	 */
	public static class SettingsCodec extends SignatureValidator.Defaults {
		public static final SettingsCodec shared = new SettingsCodec();

		protected SettingsCodec() {}
	}
}
