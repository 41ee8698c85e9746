/*
 * Signs SAML XML elements with enveloped XML signatures and verifies such signatures. protect
 * builds a signer with one reference to the given element, attaches the configured certificate,
 * saves the signature, and can move the Signature element to sit after the SAML Issuer or at the
 * front. unprotect finds the Signature, picks the signer certificate from its X509 key info, lets
 * event handlers veto the check, verifies the signature (retrying once with the configured
 * certificate), then checks references and, if asked, the certificate chain. Both calls begin with
 * reset(), and the getters read the result fields only after a call. Signers, verifiers and
 * validators returned by the prepared events are used but never freed here.
 */
package obnorix.SAMLCommon;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObject;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XMLSecurity.TElXMLEnvelopedSignatureTransform;
import obnorix.XMLSecurity.TElXMLKeyInfoX509Data;
import obnorix.XMLSecurity.TElXMLReference;
import obnorix.XMLSecurity.TElXMLReferenceList;
import obnorix.XMLSecurity.TElXMLSigner;
import obnorix.XMLSecurity.TElXMLVerifier;

public class TElSAMLSignatureHandler extends TElSAMLSecurityHandler
{

	/**
	 * Extra certificates placed in the key info when signing; in the verify retry they become the
	 * storage whose certificates feed chain validation.
	 */
	protected TElCustomCertStorage FCertStorage;
	/**
	 * Owned copy made by setCertificate; signs in protect, and a successful first verification
	 * replaces it with the signer's certificate.
	 */
	protected TElX509Certificate FCertificate;
	/**
	 * The result fields up to FVerificationResult are cleared by reset() and filled during
	 * unprotect.
	 */
	protected TSBCertificateValidity FCertValidity;
	protected int FCertValidityReason;
	protected boolean FValidateReferencesResult;
	protected boolean FValidateSignatureResult;
	protected TSBSAMLXMLSignatureValidity FValidateSignatureDetailedResult;
	protected String FValidationLog;
	protected String FVerificationResult;
	/**
	 * An event counts as unset while its method.code is null; each one is checked that way before
	 * it is invoked.
	 */
	protected TSBSAMLCertValidatorPreparedEvent FOnValidatorPrepared = new TSBSAMLCertValidatorPreparedEvent();
	protected TSBSAMLCertValidatorFinishedEvent FOnValidatorFinished = new TSBSAMLCertValidatorFinishedEvent();
	protected TSBSAMLXMLSignerPreparedEvent FOnXMLSignerPrepared = new TSBSAMLXMLSignerPreparedEvent();
	protected TSBSAMLXMLVerifierPreparedEvent FOnXMLVerifierPrepared = new TSBSAMLXMLVerifierPreparedEvent();
	protected TSBSAMLXMLSignatureFoundEvent FOnSignatureFound = new TSBSAMLXMLSignatureFoundEvent();
	protected TSBSAMLXMLSignatureValidatedEvent FOnSignatureValidated = new TSBSAMLXMLSignatureValidatedEvent();

	/**
	 * Settings below are copied by clone_2 and read by protect and unprotect; the numeric codes
	 * are handed to the signer and verifier as they are.
	 */
	protected boolean FValidateCertificate;
	protected boolean FValidateReferences;
	protected short FCanonicalizationMethod;
	protected boolean FSignatureAfterIssuer;
	protected boolean FSignatureBeforeDescriptor;
	protected short FSignatureMethod;
	protected short FDigestMethod;
	protected String FIDAttrName;
	protected Date FValidationMoment;
	protected boolean FOfflineMode;
	protected boolean FThrowExceptionOnFailure;
	/**
	 * Passed to validateSignature and searched when the key info certificate is not of a listed
	 * algorithm; it is also exported into the chain storage.
	 */
	protected TElCustomCertStorage FKnownCertStorage;

	public TElSAMLSignatureHandler() {
		super();
		FValidateCertificate = false;
		FValidateReferences = true;
		FCanonicalizationMethod = 3;
		FSignatureAfterIssuer = true;
		FSignatureBeforeDescriptor = false;
		FSignatureMethod = 2;
		FDigestMethod = 1;
		FIDAttrName = "";
		FValidationMoment = SBDateUtils.emptyDateTime();
		FOfflineMode = false;
		FThrowExceptionOnFailure = true;
		FKnownCertStorage = null;

		// Leaves the result fields in the same state a fresh unprotect call starts from.
		reset();
	}

	@Override
	public void Destroy() {
		// freeAndNil works on a one-slot array so it can clear the reference; the field is then
		// read back from that slot.
		Object [] holder = {FCertificate};
		SBUtils.freeAndNil(holder);
		FCertificate = (TElX509Certificate)holder[0];
		super.Destroy();
	}

	/**
	 * Runs at the start of protect and unprotect, so no result survives from an earlier call.
	 */
	protected final void reset() {
		FValidateReferencesResult = false;
		FValidateSignatureResult = false;
		FVerificationResult = SBStrUtils.EmptyString;
		FValidationLog = SBStrUtils.EmptyString;
		FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvUnknown;
		FCertValidityReason = 0;
		FCertValidity = TSBCertificateValidity.cvInvalid;
	}

	@Override
	public TObject clone_2() {
		TElSAMLSignatureHandler result = null;

		// The copy gets its own certificate because setCertificate clones it, while the cert
		// storage is shared by reference.
		result = new TElSAMLSignatureHandler();

		result.setValidateCertificate(FValidateCertificate);
		result.setValidateReferences(FValidateReferences);
		result.setCanonicalizationMethod(FCanonicalizationMethod);
		result.setSignatureAfterIssuer(FSignatureAfterIssuer);
		result.setSignatureBeforeDescriptor(FSignatureBeforeDescriptor);
		result.setSignatureMethod(FSignatureMethod);
		result.setDigestMethod(FDigestMethod);
		result.setThrowExceptionOnFailure(FThrowExceptionOnFailure);
		result.setValidationMoment(FValidationMoment);
		result.setOfflineMode(FOfflineMode);
		result.setIDAttrName(FIDAttrName);
		result.setCertStorage(FCertStorage);
		result.setCertificate(FCertificate);
		result.setOnValidatorPrepared(FOnValidatorPrepared);
		result.setOnValidatorFinished(FOnValidatorFinished);
		result.setOnSignerPrepared(FOnXMLSignerPrepared);
		result.setOnVerifierPrepared(FOnXMLVerifierPrepared);

		return result;
	}

	@Override
	public TElXMLDOMElement protect(TElXMLDOMDocument document, TElXMLDOMElement element) {
		// Returns the element that Signer.save writes into saveTarget; SignerOwned decides whether
		// the outer finally frees the signer.
		TElXMLDOMElement returnValue;
		TSBObject saveTarget = null;

		TElXMLSigner Signer = null;
		TElXMLReferenceList Refs = null;
		TElXMLReference Ref = null;
		TElXMLDOMNode RootElement = null;
		TElXMLDOMElement Elm = null;
		TElXMLDOMElement SignedElm = null;
		TElXMLKeyInfoX509Data KeyData = null;
		String ElementID = SBStrUtils.EmptyString;
		boolean SignerOwned = false;

		saveTarget = new TSBObject();
		try {
			reset();

			Elm = element;

			SignerOwned = true;
			Signer = new TElXMLSigner();
			Signer.setCanonicalizationMethod(FCanonicalizationMethod);
			Signer.setSignatureMethod(FSignatureMethod);

			Refs = null;

			SignerOwned = true;
			Refs = new TElXMLReferenceList();

			Ref = new TElXMLReference();
			// The enveloped transform keeps the Signature element out of its own digest, since it
			// is inserted inside the signed element; canonicalization follows in the chain.
			Ref.getTransformChain().add(new TElXMLEnvelopedSignatureTransform());
			Ref.getTransformChain().addCanonicalizationTransform(FCanonicalizationMethod);
			Ref.setURINode(Elm);
			Ref.setDigestMethod(FDigestMethod);

			// Reference URI choice: an element with id "abc" gets "#abc"; an element whose parent
			// is the document gets an empty URI; any other element gets a generated ID attribute.
			ElementID = SBXMLUtils.getElementId(Elm);
			if ((ElementID == null ? 0 : ElementID.length()) > 0) {
				Ref.setURI("#" + ElementID);
			} else {
				if ((Elm.getParentNode() instanceof TElXMLDOMDocument)) {
					Ref.setURI("");
				} else {
					// Writes a random ID attribute onto the caller's element so the reference can
					// point to it, for example "id-12345" giving URI "#id-12345".
					Elm.setAttribStrings("ID", "id-" + SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xffffffffL));
					Ref.setURI("#" + Elm.getAttribStrings("ID"));
				}
			}
			ElementID = SBStrUtils.EmptyString;

			Refs.add(Ref);
			// The list now holds the reference and is freed in the outer finally, so the local is
			// dropped.
			Ref = null;

			Signer.setReferences(Refs);

			// Key data carries the configured certificate and storage but no key value; it is
			// freed in the finally just below.
			KeyData = new TElXMLKeyInfoX509Data(false);
			try {
				KeyData.setIncludeDataParams((short)(8));
				KeyData.setIncludeKeyValue(false);
				KeyData.setCertStorage(FCertStorage);
				KeyData.setCertificate(FCertificate);

				Signer.setKeyData(KeyData);
				// Fires after references and key data are attached, so the handler sees a fully
				// configured signer.
				if (FOnXMLSignerPrepared.method.code != null) {
					TElXMLSigner PreparedSigner = FOnXMLSignerPrepared.invoke(this, Signer);
					// a signer supplied by the handler is not owned here
					if (Signer != PreparedSigner) {
						Object [] signerHolder = {Signer};
						SBUtils.freeAndNil(signerHolder);
						Signer = PreparedSigner;
						SignerOwned = false;
					}
				}

				// saveTarget is a holder: the element is copied into it, save writes the signed
				// element back into value, and that becomes the return value.
				TSBObject.assign((Object) Elm).fpcDeepCopy(saveTarget);
				Signer.save(saveTarget);
				SignedElm = (TElXMLDOMElement)(saveTarget.value);

				// Each move inserts a deep clone of the Signature at the new place and then
				// removes the original from Elm; with no Issuer child the signature stays where
				// save put it.
				if (FSignatureAfterIssuer) {
					RootElement = SBXMLUtils.findChildElement(Elm, "Issuer", "urn:oasis:names:tc:SAML:2.0:assertion", "saml");
					if (RootElement != null) {
						Elm.insertBefore(Signer.getSignature().getXMLElement().cloneNode(true), RootElement.getNextSibling());
						Elm.removeChild(Signer.getSignature().getXMLElement());
					}
				}
				if (FSignatureBeforeDescriptor) {
					Elm.insertBefore(Signer.getSignature().getXMLElement().cloneNode(true), Elm.getFirstChild());
					Elm.removeChild(Signer.getSignature().getXMLElement());
				}
			}
			finally {
				// Clearing the signer's key data after freeing it keeps the signer from holding a
				// freed object.
				Object [] keyDataHolder = {KeyData};
				SBUtils.freeAndNil(keyDataHolder);
				KeyData = (TElXMLKeyInfoX509Data)keyDataHolder[0];

				Signer.setKeyData(null);
			}
		}
		finally {
			Object [] refsHolder = {Refs};
			SBUtils.freeAndNil(refsHolder);
			Refs = (TElXMLReferenceList)refsHolder[0];

			// A signer returned by the prepared event was never created here and is left alone.
			if (SignerOwned) {
				Object [] signerHolder = {Signer};
				SBUtils.freeAndNil(signerHolder);
				Signer = (TElXMLSigner)signerHolder[0];
			}
		}


		returnValue = SignedElm;
		return returnValue;
	}

	@Override
	public boolean unprotect(TElXMLDOMDocument document, TElXMLDOMElement element, TElXMLDOMElement [] validateElm) {
		boolean returnValue;
		boolean Result = false;
		TSBBoolean BInitVal = new TSBBoolean();
		TSBBoolean BValidateCertificate = new TSBBoolean();
		TElCustomCertStorage UsedStorage = null;
		TElX509Certificate UsedCert = null;
		TElXMLVerifier Verifier = null;
		boolean VerifierOwned = false;
		TElXMLDOMElement Elm = null;
		TElXMLDOMNode Node = null;
		TElXMLKeyInfoX509Data KeyData = null;
		boolean KeyDataOwned = false;
		boolean KnownCertFound = false;
		int i = 0;

		returnValue = false;
		validateElm[0] = null;
		reset();

		Elm = element;
		Node = Elm;
		validateElm[0] = null;

		Verifier = new TElXMLVerifier();
		VerifierOwned = true;
		try {
			// The verifier event fires before anything is loaded, so a handler may swap in its own
			// verifier.
			if (FOnXMLVerifierPrepared.method.code != null) {
				TElXMLVerifier PreparedVerifier = FOnXMLVerifierPrepared.invoke(this, Verifier);
				// a verifier supplied by the handler is not owned here
				if (Verifier != PreparedVerifier) {
					Object [] verifierHolder = {Verifier};
					SBUtils.freeAndNil(verifierHolder);
					Verifier = PreparedVerifier;
					VerifierOwned = false;
				}
			}

			try {
				// Walks up from the element until it reaches a Signature or AuthSignature element
				// or a node with no parent; for a child of Signature it stops at Signature.
				while ((Node instanceof TElXMLDOMElement) && 
					(system.fpc_unicodestr_compare_equal(((TElXMLDOMElement)Node).getLocalName(), "Signature") != 0) &&
					(system.fpc_unicodestr_compare_equal(((TElXMLDOMElement)Node).getLocalName(), "AuthSignature") != 0) &&
					Node.getParentNode() != null) Node = Node.getParentNode();
				// Reaching the document means no enclosing signature, so the search restarts from
				// the element itself.
				if (Node instanceof TElXMLDOMDocument) {
					Node = Elm;
				}
				if ((Node instanceof TElXMLDOMDocument)) {
					Node = ((TElXMLDOMDocument)Node).getDocumentElement();
				}
				// With no signature-named element and no xmldsig Signature below it, the call
				// returns false and the detailed result stays ssvUnknown from reset().
				if (!(Node instanceof TElXMLDOMElement) ||
					(system.fpc_unicodestr_compare_equal(((TElXMLDOMElement)Node).getLocalName(), "Signature") != 0) &&
					(system.fpc_unicodestr_compare_equal(((TElXMLDOMElement)Node).getLocalName(), "AuthSignature") != 0) &&
					SBXMLUtils.findElementByName((TElXMLDOMElement)Node, "Signature", "http://www.w3.org/2000/09/xmldsig#") == null) {
					returnValue = false;
					return returnValue;
				}

				Verifier.load((TElXMLDOMElement)Node);
				Node = null;

				KeyData = null;
				// Only the first X509 data item in the key info is used; later ones are ignored.
				int lastKeyInfo = Verifier.getSignature().getKeyInfo().getCount() - 1;
				for (i = 0; i <= lastKeyInfo; i ++) {
					if ((Verifier.getSignature().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data)) {
						KeyData = (TElXMLKeyInfoX509Data)(Verifier.getSignature().getKeyInfo().getItem(i));
						break;
					}
				}

				KnownCertFound = false;
				UsedCert = null;
				UsedStorage = null;

				if (KeyData != null) {
					// An embedded certificate comes first; otherwise, from a non-empty storage,
					// the first chain's certificate is taken, or certificate 0 when there are no
					// chains.
					if (KeyData.getCertificate() != null) UsedCert = KeyData.getCertificate(); else if (KeyData.getCertStorage() != null && KeyData.getCertStorage().getCount() > 0) {
						UsedStorage = KeyData.getCertStorage();
						if (KeyData.getCertStorage().getChainCount() <= 0) {
							// Use the first certificate.
							UsedCert = KeyData.getCertStorage().getCertificate(0);
						} else {
							UsedCert = KeyData.getCertStorage().getCertificate(KeyData.getCertStorage().getChain(0));
						}
					}

					// A certificate whose public key algorithm is one of these codes is treated as
					// known at once; any other case searches FKnownCertStorage.
					if (UsedCert != null &&
						(UsedCert.getPublicKeyAlgorithm() == 0 ||
						UsedCert.getPublicKeyAlgorithm() == 12 ||
						UsedCert.getPublicKeyAlgorithm() == 11 ||
						UsedCert.getPublicKeyAlgorithm() == 4 ||
						UsedCert.getPublicKeyAlgorithm() == 23 ||
						UsedCert.getPublicKeyAlgorithm() == 25 ||
						UsedCert.getPublicKeyAlgorithm() == 24 ||
						UsedCert.getPublicKeyAlgorithm() == 26 ||
						UsedCert.getPublicKeyAlgorithm() == 21
					)) {
						KnownCertFound = true;
					} else {
						// Lookup is by issuer and serial when the key info has them, otherwise by
						// subject key identifier; with neither, KnownCertFound stays false.
						TElCertificateLookup CertLookup = new TElCertificateLookup();
						try {
							if (KeyData.getIssuerSerialCount() <= 0) {
								if (KeyData.getSKICount() > 0) {
									CertLookup.setCriteria(128);
									CertLookup.setSubjectKeyIdentifier(SBBufferUtils.cloneArray(KeyData.getSKI(0)));
									CertLookup.setOptions((short)(3));

									if (FKnownCertStorage.findFirst(CertLookup) >= 0) {
										KnownCertFound = true;
									}
								}
							} else {
								CertLookup.setCriteria(1025);
								CertLookup.getIssuerRDN().assign(KeyData.getIssuerRDN(0));
								CertLookup.setSerialNumber(SBBufferUtils.cloneArray(KeyData.getSerialNumber(0)));
								CertLookup.setOptions((short)(3));
								if (FKnownCertStorage.findFirst(CertLookup) >= 0) {
									KnownCertFound = true;
								}
							}
						}
						finally {
							Object [] lookupHolder = {CertLookup};
							SBUtils.freeAndNil(lookupHolder);
							CertLookup = (TElCertificateLookup)lookupHolder[0];
						}
					}
				}

				// Both flags are passed to the found event by reference: clearing BInitVal vetoes
				// the check, and BValidateCertificate can switch chain validation on or off for
				// this call.
				BInitVal = new TSBBoolean();
				TSBBoolean.assign(true).fpcDeepCopy(BInitVal);
				BValidateCertificate = new TSBBoolean();
				TSBBoolean.assign(FValidateCertificate).fpcDeepCopy(BValidateCertificate);
				if (FOnSignatureFound.method.code != null) {
					// Issuer, serial and key identifier come from the key info's issuer-serial
					// entry if present, else only its SKI, else from UsedCert (the SKI only when
					// bit 2 of its included extensions is set); all are empty without key info.
					FOnSignatureFound.invoke(this, KeyData == null ? "" : (KeyData.getIssuerSerialCount() <= 0 ? (KeyData.getSKICount() <= 0 ? (UsedCert == null ? "" : UsedCert.getIssuerRDN().saveToDNString()) : "") : KeyData.getIssuerRDN(0).saveToDNString()), KeyData == null ? SBUtils.emptyArray() : (KeyData.getIssuerSerialCount() <= 0 ? (KeyData.getSKICount() <= 0 ? (UsedCert == null ? SBUtils.emptyArray() : UsedCert.getSerialNumber()) : SBUtils.emptyArray()) : KeyData.getSerialNumber(0)), KeyData == null ? SBUtils.emptyArray() : (KeyData.getIssuerSerialCount() <= 0 ? (KeyData.getSKICount() <= 0 ? (UsedCert == null ? SBUtils.emptyArray() : ((UsedCert.getExtensions().getIncluded() & 2) != 2 ? SBUtils.emptyArray() : UsedCert.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier())) : KeyData.getSKI(0)) : SBUtils.emptyArray()), KnownCertFound, BInitVal, BValidateCertificate);

					// A veto returns false without throwing, whatever FThrowExceptionOnFailure
					// says.
					if (TSBBoolean.not(BInitVal)) {
						if (!KnownCertFound) {
							// the handler declined and the signer is not known
							FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvSignerNotFound;
							returnValue = false;
							return returnValue;
						}

						// the handler declined a known signer
						FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvUnknown;
						returnValue = false;
						return returnValue;
					}
				}

				// On success the signer certificate is cloned into FCertificate, replacing any
				// configured one, so the retry below runs only when this first attempt fails.
				Result = Verifier.validateSignature(FKnownCertStorage);

				FValidateSignatureResult = Result;
				if (!Result) {
					FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvCorrupted;
				} else {
					FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvValid;
					setCertificate(Verifier.getSignerCertificate());
				}

				// retry with the configured certificate
				if (!Result && FCertificate != null) {
					// This key data is created here, so KeyDataOwned makes the outer finally free
					// it and detach it from the verifier.
					KeyData = null;
					KeyDataOwned = false;
					KeyData = new TElXMLKeyInfoX509Data(false);
					KeyDataOwned = true;
					KeyData.setCertificate(FCertificate);
					KeyData.setCertStorage(FCertStorage);
					Verifier.setKeyData(KeyData);
					VerifierOwned = true;

					// The verifier event fires again, letting a handler adjust or replace the
					// verifier for the retry.
					if (FOnXMLVerifierPrepared.method.code != null) {
						TElXMLVerifier PreparedVerifier = FOnXMLVerifierPrepared.invoke(this, Verifier);
						if (Verifier != PreparedVerifier) {
							Object [] verifierHolder = {Verifier};
							SBUtils.freeAndNil(verifierHolder);
							Verifier = PreparedVerifier;
							VerifierOwned = false;
						}
					}

					Result = Verifier.validateSignature(FKnownCertStorage);
					FValidateSignatureResult = Result;
					if (!Result) {
						FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvCorrupted;
						// With exceptions off, a failed retry returns false with ssvCorrupted.
						if (FThrowExceptionOnFailure) throw new EElSAMLError("Element signature is invalid");
						returnValue = Result;
						return returnValue;
					}
					FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvValid;
					// After a successful retry the configured certificate and storage are the ones
					// checked by chain validation.
					UsedCert = FCertificate;
					UsedStorage = FCertStorage;
				}

				// an unverified signature is never accepted
				if (!Result) {
					returnValue = Result;
					return returnValue;
				}

				// validates the reference digests
				if (FValidateReferences) {
					// The ID attribute name lets the verifier resolve "#id" reference URIs.
					Verifier.setIDAttrName(FIDAttrName);
					Result = Verifier.validateReferences();
					FValidateReferencesResult = Result;
					if (!Result) {
						FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvReferenceCorrupted;
						if (FThrowExceptionOnFailure) throw new EElSAMLError("Element signature references validation failed");
						returnValue = Result;
						return returnValue;
					}
				}

				// Chain validation is skipped when not requested, possibly by the found event, or
				// when no certificate was identified; Result is true at this point.
				if (!TSBBoolean.and(BValidateCertificate, UsedCert != null)) {
					returnValue = Result;
					return returnValue;
				}

				// Validate certificate
				TElMemoryCertStorage TmpStorage = null;
				TElX509CertificateValidator Validator = null;
				boolean ValidatorOwned = false;
				Validator = new TElX509CertificateValidator(null);
				ValidatorOwned = true;
				try {
					TmpStorage = new TElMemoryCertStorage();
					try {
						if (UsedStorage != null) {
							UsedStorage.exportTo(TmpStorage);
						}
						if (FKnownCertStorage != null) {
							FKnownCertStorage.exportTo(TmpStorage);
						}
						Validator.setOfflineMode(FOfflineMode);
						// A validator returned by the event replaces ours and is not freed here.
						if (FOnValidatorPrepared.method.code != null) {
							TElX509CertificateValidator PreparedValidator = FOnValidatorPrepared.invoke(this, Validator, UsedCert);
							if (Validator != PreparedValidator) {
								Object [] validatorHolder = {Validator};
								SBUtils.freeAndNil(validatorHolder);
								Validator = PreparedValidator;
								ValidatorOwned = false;
							}
						}

						if (SBDateUtils.isEmptyDateTime(FValidationMoment)) SBDateUtils.dateTimeUtcNow();
						TElX509CertificateValidateResult ValidateResult = null;
						try {
							ValidateResult = new TElX509CertificateValidateResult();

							Validator.validate(UsedCert, TmpStorage, false, SBDateUtils.utcNow(), ValidateResult);
							// Validity and reason are copied out before the result object is freed
							// in the finally.
							FCertValidity = ValidateResult.Validity;
							FCertValidityReason = ValidateResult.Reason;
						}
						finally {
							Object [] resultHolder = {ValidateResult};
							SBUtils.freeAndNil(resultHolder);
							ValidateResult = (TElX509CertificateValidateResult)resultHolder[0];
						}
						// The finished event receives the stored validity and reason, after the
						// result object is already freed.
						if (FOnValidatorFinished.method.code != null) FOnValidatorFinished.invoke(this, Validator, UsedCert, FCertValidity, FCertValidityReason);

						// The validator's log text is kept only when it has a logger.
						if (Validator.getLogger() != null) FValidationLog = Validator.getLogger().getLog().getText();

						// Result is true only when the validity has ordinal 0; otherwise the call
						// fails or throws.
						Result = FCertValidity.fpcOrdinal() == 0;
						if (!Result && FThrowExceptionOnFailure) throw new EElSAMLError("Element signature certificate validation failed");
					}
					finally {
						Object [] storageHolder = {TmpStorage};
						SBUtils.freeAndNil(storageHolder);
						TmpStorage = (TElMemoryCertStorage)storageHolder[0];

					}
				}
				finally {
					if (ValidatorOwned) {
						Object [] validatorHolder = {Validator};
						SBUtils.freeAndNil(validatorHolder);
						Validator = (TElX509CertificateValidator)validatorHolder[0];
					}
				}
			}
			catch (Exception ex) {
				// Logs the exception at debug detail when a dumper exists and its level has a
				// nonzero ordinal.
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSignatureHandler", "Unprotect", ex);

				// The message and ssvFailure stay readable through the getters whether the
				// exception is rethrown or swallowed.
				FVerificationResult = ex.getMessage();
				FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvFailure;
				if (FThrowExceptionOnFailure) {
					// sneakyThrow rethrows the original exception unchanged, even a checked one.
					throw sneakyThrow(ex);
				}
				Result = false;
			}
		}
		finally {
			// Only the retry's key data is owned; key data found in the loaded signature belongs
			// to the verifier.
			if (KeyDataOwned) {
				Object [] keyDataHolder = {KeyData};
				SBUtils.freeAndNil(keyDataHolder);
				KeyData = (TElXMLKeyInfoX509Data)keyDataHolder[0];
				Verifier.setKeyData(null);
			}
			if (VerifierOwned) {
				Object [] verifierHolder = {Verifier};
				SBUtils.freeAndNil(verifierHolder);
				Verifier = (TElXMLVerifier)verifierHolder[0];
			}
		}


		// Early returns inside the try return returnValue; this line is reached after chain
		// validation or a swallowed exception.
		return Result;
	}

	public short getCanonicalizationMethod() {
		return FCanonicalizationMethod;
	}

	public TElCustomCertStorage getCertStorage() {
		return FCertStorage;
	}

	public TSBCertificateValidity getCertValidity() {
		TSBCertificateValidity result = TSBCertificateValidity.cvOk;
		return FCertValidity;
	}

	public int getCertValidityReason() {
		return FCertValidityReason;
	}

	public TElX509Certificate getCertificate() {
		return FCertificate;
	}

	public short getDigestMethod() {
		return FDigestMethod;
	}

	public String getIDAttrName() {
		return FIDAttrName;
	}

	public TElCustomCertStorage getKnownCertStorage() {
		return FKnownCertStorage;
	}

	public boolean getOfflineMode() {
		return FOfflineMode;
	}

	public TSBSAMLXMLSignatureFoundEvent getOnSignatureFound() {
		// Returns a copy, so changing the returned event does not change the handler; the other
		// event getters work the same way.
		TSBSAMLXMLSignatureFoundEvent result = new TSBSAMLXMLSignatureFoundEvent();
		FOnSignatureFound.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLXMLSignatureValidatedEvent getOnSignatureValidated() {
		TSBSAMLXMLSignatureValidatedEvent result = new TSBSAMLXMLSignatureValidatedEvent();
		FOnSignatureValidated.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLXMLSignerPreparedEvent getOnSignerPrepared() {
		TSBSAMLXMLSignerPreparedEvent result = new TSBSAMLXMLSignerPreparedEvent();
		FOnXMLSignerPrepared.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLCertValidatorFinishedEvent getOnValidatorFinished() {
		TSBSAMLCertValidatorFinishedEvent result = new TSBSAMLCertValidatorFinishedEvent();
		FOnValidatorFinished.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLCertValidatorPreparedEvent getOnValidatorPrepared() {
		TSBSAMLCertValidatorPreparedEvent result = new TSBSAMLCertValidatorPreparedEvent();
		FOnValidatorPrepared.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLXMLVerifierPreparedEvent getOnVerifierPrepared() {
		TSBSAMLXMLVerifierPreparedEvent result = new TSBSAMLXMLVerifierPreparedEvent();
		FOnXMLVerifierPrepared.fpcDeepCopy(result);
		return result;
	}

	public boolean getSignatureAfterIssuer() {
		return FSignatureAfterIssuer;
	}

	public boolean getSignatureBeforeDescriptor() {
		return FSignatureBeforeDescriptor;
	}

	public short getSignatureMethod() {
		return FSignatureMethod;
	}

	public boolean getThrowExceptionOnFailure() {
		return FThrowExceptionOnFailure;
	}

	public boolean getValidateCertificate() {
		return FValidateCertificate;
	}

	public boolean getValidateReferences() {
		return FValidateReferences;
	}

	public boolean getValidateReferencesResult() {
		return FValidateReferencesResult;
	}

	public TSBSAMLXMLSignatureValidity getValidateSignatureDetailedResult() {
		TSBSAMLXMLSignatureValidity result = TSBSAMLXMLSignatureValidity.ssvValid;
		return FValidateSignatureDetailedResult;
	}

	public boolean getValidateSignatureResult() {
		return FValidateSignatureResult;
	}

	public String getValidationLog() {
		return FValidationLog;
	}

	public Date getValidationMoment() {
		return FValidationMoment;
	}

	public String getVerificationResult() {
		return FVerificationResult;
	}

	public void setCanonicalizationMethod(short value) {
		FCanonicalizationMethod = value;
	}

	public void setCertStorage(TElCustomCertStorage value) {
		FCertStorage = value;
	}

	public void setDigestMethod(short value) {
		FDigestMethod = value;
	}

	public void setIDAttrName(String value) {
		FIDAttrName = value;
	}

	public void setKnownCertStorage(TElCustomCertStorage value) {
		FKnownCertStorage = value;
	}

	public void setOfflineMode(boolean value) {
		FOfflineMode = value;
	}

	public void setOnSignatureFound(TSBSAMLXMLSignatureFoundEvent value) {
		// Copies into the existing field object, so value must not be null; the other event
		// setters work the same way.
		value.fpcDeepCopy(FOnSignatureFound);
	}

	public void setOnSignatureValidated(TSBSAMLXMLSignatureValidatedEvent value) {
		value.fpcDeepCopy(FOnSignatureValidated);
	}

	public void setOnSignerPrepared(TSBSAMLXMLSignerPreparedEvent value) {
		value.fpcDeepCopy(FOnXMLSignerPrepared);
	}

	public void setOnValidatorFinished(TSBSAMLCertValidatorFinishedEvent value) {
		value.fpcDeepCopy(FOnValidatorFinished);
	}

	public void setOnValidatorPrepared(TSBSAMLCertValidatorPreparedEvent value) {
		value.fpcDeepCopy(FOnValidatorPrepared);
	}

	public void setOnVerifierPrepared(TSBSAMLXMLVerifierPreparedEvent value) {
		value.fpcDeepCopy(FOnXMLVerifierPrepared);
	}

	public void setSignatureAfterIssuer(boolean value) {
		FSignatureAfterIssuer = value;
	}

	public void setSignatureBeforeDescriptor(boolean value) {
		FSignatureBeforeDescriptor = value;
	}

	public void setSignatureMethod(short value) {
		FSignatureMethod = value;
	}

	public void setThrowExceptionOnFailure(boolean value) {
		FThrowExceptionOnFailure = value;
	}

	public void setValidateCertificate(boolean value) {
		FValidateCertificate = value;
	}

	public void setValidateReferences(boolean value) {
		FValidateReferences = value;
	}

	public void setValidationMoment(Date value) {
		FValidationMoment = value;
	}

	public final void setCertificate(TElX509Certificate value) {
		// Frees any current certificate before storing a clone of value, so the caller keeps
		// ownership of value; null just clears it.
		if (FCertificate != null) {
			Object [] certificateHolder = {FCertificate};
			SBUtils.freeAndNil(certificateHolder);
			FCertificate = (TElX509Certificate)certificateHolder[0];
		}
		if (value != null) {
			FCertificate = new TElX509Certificate(null);
			value.clone(FCertificate, true);
		}
	}

	static {
		fpc_init_typed_consts_helper();
	}
	/**
	 * Has no body, so the static block above does nothing more than call it.
	 */
	public static void fpc_init_typed_consts_helper() {

	}

	// rethrows any exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception leave without a throws clause, and the
		// RuntimeException return type lets callers write "throw sneakyThrow(ex)".
		throw (T) thrown;
	}
	
}
