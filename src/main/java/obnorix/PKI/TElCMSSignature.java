/*
 * Represents one signer of a CMS signed message, built around a TElPKCS7Signer. adjustSignerInfo
 * splits the signer's raw attributes into typed properties, timestamps and countersignatures, and
 * adjustAttributes, saveUnsignedAttributes and beforeSave write them back. Signing digests the
 * subject reached through FSubject, which is either the message content or a parent signature's
 * value. The digest is then signed locally, through a remote callback, or as an asynchronous
 * request that completeAsyncSign finishes. Validation checks the digest and the signature, then,
 * depending on option bits, the certificate chain, revocation data, countersignatures and
 * timestamps, using certificate stores installed only for that call. Validation timestamps hash
 * this signature's data in the form their type requires.
 */
package obnorix.PKI;

import java.util.Date;
import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCMSCertificateNeededEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBProgressEvent;
import org.freepascal.rtl.system;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.EElDCProcessingError;
import obnorix.Base.IElPKCS7SignedDataCommon;
import obnorix.Base.SBDCDef;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCPKCS7SignParameters;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBString;
import obnorix.DC.TElDCParameters;
import obnorix.Base.SBDCPKIConstants;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCErrorMessage;
import obnorix.Base.TElDCOperationRequestMessage;
import obnorix.Base.TElDCOperationResponseMessage;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElTSPReply;
import obnorix.Base.SBOCSPCommon;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TSBInteger;
import obnorix.Base.SBRandom;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPSingleResponse;
import obnorix.Base.TElRevocationItem;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.SBASN1;
import obnorix.Base.TElDCX509SignParameters;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.SBX509;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.SBRDN;

/**
 * Instances held in a parent signature's countersignature list are freed by that parent's clear
 * and remove methods. Objects this class creates for its own lists are freed in Destroy.
 */
public class TElCMSSignature extends TObject   {
  /**
   * The event slots start empty. Setters copy a handler into the stored slot with fpcDeepCopy, and
   * getters return a fresh copy, so a caller never holds the stored instance itself.
   */
  protected TSBCMSBeforeSignEvent FOnBeforeSign=new TSBCMSBeforeSignEvent();
  protected TSBCMSBeforeVerifyEvent FOnBeforeVerify=new TSBCMSBeforeVerifyEvent();
  protected TSBCMSCertificateNeededEvent FOnCertificateNeeded=new TSBCMSCertificateNeededEvent();
  protected TSBCMSCertificateTrustedEvent FOnIsCertificateTrusted=new TSBCMSCertificateTrustedEvent();
  protected TSBProgressEvent FOnProgress=new TSBProgressEvent();
  protected TSBCMSCRLNeededEvent FOnCRLNeeded=new TSBCMSCRLNeededEvent();
  protected TSBCMSOCSPResponseNeededEvent FOnOCSPResponseNeeded=new TSBCMSOCSPResponseNeededEvent();
  protected TSBCMSItemValidatedEvent FOnItemValidated=new TSBCMSItemValidatedEvent();
  
  /**
   * This is the low-level signer that holds the raw signed and unsigned attributes, the digest
   * algorithm, the issuer identifier and the encrypted digest. Every typed property below is
   * parsed from it or written back into it.
   */
  protected TElPKCS7Signer FPKCS7Signer;
  /**
   * This is what the signature covers: a signed (or signed-and-enveloped) message for a top-level
   * signer, a parent TElCMSSignature for a countersignature, or a TElCMSTimestamp. getMessage,
   * getSignedData, findSigningCertificate and the digest code all walk upward through it.
   */
  protected TObject FSubject;
  /**
   * Destroy frees FPKCS7Signer only when this is set. The three constructors that take a subject
   * set it to true.
   */
  protected boolean FDestroyPKCS7Signer;
  /**
   * Validation, addTimestamp and addValidationTimestamp proceed only when this state's ordinal is
   * 0. Countersigning checks the parent's state the same way.
   */
  protected TSBCMSSignatureState FState;
  /**
   * 32767 means no algorithm was chosen. signSubject and internalValidate then take the key
   * algorithm from the certificate.
   */
  protected int FPublicKeyAlgorithm;

  /**
   * The constructor default of OLE date 0 acts as "no fixed time": adjustAttributes then writes
   * the current UTC time, and internalValidate skips its check of the certificate's validity
   * period.
   */
  protected Date FSigningTime;
  /**
   * Raw OID bytes. When this is empty, the content-type attribute and the asynchronous PKCS#7
   * request fall back to the PKCS#7 data OID.
   */
  protected byte[] FContentType;

  /**
   * Typed signed attributes. adjustAttributes writes each one whose included flag is set, taking
   * the encoded value from getValue.
   */
  protected TElCMSSignaturePolicy FSignaturePolicy;
  protected TElCMSSigningCertificate FSigningCertificate;
  protected TElCMSContentHints FContentHints;

  /**
   * Written as an OCTET STRING signed attribute, and only when non-empty.
   */
  protected byte[] FContentIdentifier;
  protected TElCMSContentReference FContentReference;
  protected TElCMSCommitmentTypeIndication FCommitmentTypeIndication;
  protected TElCMSSignerLocation FSignerLocation;
  /**
   * Reference attributes are written by saveUnsignedAttributes only when they are marked included
   * and hold at least one entry.
   */
  protected TElCMSCertificateRefs FCertificateRefs;

  /**
   * Certificates carried in the certificate-values unsigned attribute. They are filled by
   * adjustSignerInfo or addCompleteValidationData, and findSigningCertificate searches them first.
   */
  protected TElCustomCertStorage FCertificateValues;
  protected TElCMSRevocationRefs FRevocationRefs;
  /**
   * Owned lists of TElCMSSignature and TElCMSTimestamp objects. The clear and remove methods free
   * each item before dropping it from its list.
   */
  protected ArrayList FCountersignatures;
  protected ArrayList FTimestamps;
  protected ArrayList FContentTimestamps;
  protected ArrayList FValidationTimestamps;
  /**
   * Attributes this class does not model, kept verbatim. adjustAttributes and
   * saveUnsignedAttributes copy them alongside the modelled attributes.
   */
  protected TElPKCS7Attributes FCustomSignedAttributes, FCustomUnsignedAttributes;
  protected TElCMSRevocationValues FRevocationValues;
  protected TElCMSSignerAttributes FSignerAttributes;
  protected TElCMSSignaturePolicyStore FSignaturePolicyStore;
  /**
   * Written as a UTF8String signed attribute when non-empty.
   */
  protected String FMimeType;
  /**
   * FUsePSS selects RSA-PSS when signing; internalValidate also sets it after checking a PSS
   * signature. FUseCachedDigests lets signing and validation reuse a content hash already stored
   * in the message for the same algorithm.
   */
  protected boolean FUsePSS, FUseCachedDigests;
  /**
   * Hash algorithm constant used for the certificate hash in the signing-certificate attribute.
   * addSigningCertificateAttribute also picks the attribute form from it.
   */
  protected int FFingerprintAlgorithm;
  /**
   * Certificate stores set only for the span of a validate call and set back afterwards.
   * Certificate lookups, responder searches and trust checks during validation read them.
   */
  protected TElCustomCertStorage FInternalCertStorage;
  protected TElCustomCertStorage FInternalTrustedCertStorage;
  /**
   * The message-digest value read back from the signed attributes by adjustSignerInfo, with its
   * ASN.1 header removed.
   */
  protected byte[] FMessageDigest;
	// when set, the existing unsigned attributes are kept and only archive timestamps are updated
  protected boolean FAuthenticodeMode, FLiberalMode, FPreserveUnsignedAttributes;
  /**
   * Outcome of the last validate call, mapped onto the advanced validity enumeration.
   */
  protected TSBCMSAdvancedSignatureValidity FLastValidationResult;

  /**
   * Bit set of SBCMS.cso* flags. It controls which attributes are written, how they are ordered,
   * and which inputs the timestamp imprints use.
   */
  protected int FSigningOptions;

  /**
   * Validation elements gathered by prepareValidator, plus the validity, reason and log of the
   * last external-validator run. They are exposed through the getLastValidator* getters.
   */
  protected TElCustomCertStorage FValCertificates;
  protected TElMemoryCRLStorage FValCRLs;
  protected ArrayList FValOCSPs;
  protected TSBCertificateValidity FValLastValidity;
  protected int FValLastReason;
  protected String FValLastLog;
  
  /**
   * Creates an unsigned signature for a new signer, with default options and SHA-256 as the digest
   * algorithm. It becomes signed only after sign, signRemote or a completed asynchronous signing.
   */
  public TElCMSSignature(TObject Subject)   {
    FPKCS7Signer = new TElPKCS7Signer();

    // Default digest algorithm of a new signer. setDigestAlgorithm can replace it before signing.
    FPKCS7Signer.setDigestAlgorithm (
        TByteArrayConst.assign(SBConstants.SB_OID_SHA256));
    FSubject = Subject;
    FDestroyPKCS7Signer = true;
    FState = TSBCMSSignatureState.cssUnsigned;
    // unknown public key type
    FPublicKeyAlgorithm = 32767;
    FSigningTime = SBDateUtils.dateTimeFromOADate(0);
    FContentType = SBUtils.emptyArray();
    FSignaturePolicy = new TElCMSSignaturePolicy();
    FSigningCertificate = new TElCMSSigningCertificate();
    FContentHints = new TElCMSContentHints();
    FContentIdentifier = SBUtils.emptyArray();
    FContentReference = new TElCMSContentReference();
    FCommitmentTypeIndication = new TElCMSCommitmentTypeIndication();
    FSignerLocation = new TElCMSSignerLocation();
    FCertificateRefs = new TElCMSCertificateRefs();
    FCertificateValues = new TElMemoryCertStorage(null);
    FRevocationRefs = new TElCMSRevocationRefs();
    FCountersignatures = new ArrayList();
    FTimestamps = new ArrayList();
    FContentTimestamps = new ArrayList();
    FValidationTimestamps = new ArrayList();
    FCustomSignedAttributes = new TElPKCS7Attributes();
    FCustomUnsignedAttributes = new TElPKCS7Attributes();
    FRevocationValues = new TElCMSRevocationValues();
    FSignerAttributes = new TElCMSSignerAttributes();
    FSignaturePolicyStore = new TElCMSSignaturePolicyStore();
    FMimeType = "";
    FUsePSS = false;
    FUseCachedDigests = false;
    // 28932 is the default fingerprint algorithm for the signing-certificate attribute.
    // addSigningCertificateAttribute treats any value other than 28929 as requiring a version 2 or
    // other-certificate form.
    FFingerprintAlgorithm = 28932;
    FInternalCertStorage = null;
    FInternalTrustedCertStorage = null;
    FMessageDigest = SBUtils.emptyArray();
    FAuthenticodeMode = false;
    // Liberal mode lets internalValidate retry verification over the attributes in their stored
    // order when the sorted order fails.
    FLiberalMode = true;
    FPreserveUnsignedAttributes = false;

    FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
    // Only this constructor adds csoForceSigningCertificateV2Usage and
    // csoCheckATSHashIndexElements. The constructors for existing signers start without them.
    FSigningOptions = SBCMS.csoInsertSigningTime | SBCMS.csoInsertMessageDigests | SBCMS.csoInsertContentType |
      SBCMS.csoIncludeCertToMessage | SBCMS.csoIncludeCertToAttributes | SBCMS.csoForceSigningCertificateV2Usage |
      SBCMS.csoCompareRDNAsStrings | SBCMS.csoCheckATSHashIndexElements;
    // Annex K archive timestamp v2 mode is added on top of the defaults in all three subject
    // constructors.
    FSigningOptions = SBCMS.csoAnnexKArchiveTimestampV2Mode | FSigningOptions;

    FValCertificates = new TElMemoryCertStorage();
    FValCRLs = new TElMemoryCRLStorage();
    FValOCSPs = new ArrayList();
    FValLastValidity = TSBCertificateValidity.cvOk;
    FValLastReason = 0;
    FValLastLog = "";

    // Parses whatever attributes the signer already holds into the typed properties. A fresh
    // signer has none, so here this mostly resets the lists.
    adjustSignerInfo();
  }
  
  /**
   * Wraps a signer info already read from a message. SignerEntity's fields are assigned into a new
   * signer owned by this object, and the state starts as signed.
   */
  public TElCMSSignature(TObject Subject, TElPKCS7Signer SignerEntity)   {
    FPKCS7Signer = new TElPKCS7Signer();
    
    FPKCS7Signer.assign(SignerEntity);
    FSubject = Subject;
    FDestroyPKCS7Signer = true;
    
    FState = TSBCMSSignatureState.cssSigned;
    FPublicKeyAlgorithm = 32767;
    FSigningTime = SBDateUtils.dateTimeFromOADate(0);
    FContentType = SBUtils.emptyArray();
    FSignaturePolicy = new TElCMSSignaturePolicy();
    FSigningCertificate = new TElCMSSigningCertificate();
    FContentHints = new TElCMSContentHints();
    FContentIdentifier = SBUtils.emptyArray();
    FContentReference = new TElCMSContentReference();
    FCommitmentTypeIndication = new TElCMSCommitmentTypeIndication();
    FSignerLocation = new TElCMSSignerLocation();
    FCertificateRefs = new TElCMSCertificateRefs();
    FCertificateValues = new TElMemoryCertStorage(null);
    FRevocationRefs = new TElCMSRevocationRefs();
    FCountersignatures = new ArrayList();
    FTimestamps = new ArrayList();
    FContentTimestamps = new ArrayList();
    FValidationTimestamps = new ArrayList();
    FCustomSignedAttributes = new TElPKCS7Attributes();
    FCustomUnsignedAttributes = new TElPKCS7Attributes();
    FRevocationValues = new TElCMSRevocationValues();
    FSignerAttributes = new TElCMSSignerAttributes();
    FSignaturePolicyStore = new TElCMSSignaturePolicyStore();
    FMessageDigest = SBUtils.emptyArray();
    FUsePSS = false;
    FUseCachedDigests = false;
    FAuthenticodeMode = false;
    FLiberalMode = true;
    FPreserveUnsignedAttributes = false;
    FFingerprintAlgorithm = 28932;
    FMimeType = "";

    FInternalCertStorage = null;
    FInternalTrustedCertStorage = null;

    FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
    FSigningOptions = SBCMS.csoInsertSigningTime | SBCMS.csoInsertMessageDigests | SBCMS.csoInsertContentType |
      SBCMS.csoIncludeCertToMessage | SBCMS.csoIncludeCertToAttributes | SBCMS.csoCompareRDNAsStrings;
    FSigningOptions = SBCMS.csoAnnexKArchiveTimestampV2Mode | FSigningOptions;

    // Unlike the first constructor, the key algorithm is derived from the existing signature
    // algorithm OID.
    FPublicKeyAlgorithm = SBConstants.getPKAlgorithmByOID(FPKCS7Signer.getDigestEncryptionAlgorithm());

    FValCertificates = new TElMemoryCertStorage();
    FValCRLs = new TElMemoryCRLStorage();
    FValOCSPs = new ArrayList();
    FValLastValidity = TSBCertificateValidity.cvOk;
    FValLastReason = 0;
    FValLastLog = "";

    adjustSignerInfo();
  }
  
  /**
   * Parses a DER-encoded countersignature taken from an unsigned attribute. Subject is the
   * signature being countersigned, and the new object starts in the signed state.
   */
  public TElCMSSignature(TObject Subject, byte[] Countersignature)   {
    FSigningTime = SBDateUtils.dateTimeFromOADate(0);
    FContentType = SBUtils.emptyArray();
    FSignaturePolicy = new TElCMSSignaturePolicy();
    FSigningCertificate = new TElCMSSigningCertificate();
    FContentHints = new TElCMSContentHints();
    FContentIdentifier = SBUtils.emptyArray();
    FContentReference = new TElCMSContentReference();
    FCommitmentTypeIndication = new TElCMSCommitmentTypeIndication();
    FSignerLocation = new TElCMSSignerLocation();
    FCertificateRefs = new TElCMSCertificateRefs();
    FCertificateValues = new TElMemoryCertStorage(null);
    FRevocationRefs = new TElCMSRevocationRefs();
    FCountersignatures = new ArrayList();
    FTimestamps = new ArrayList();
    FContentTimestamps = new ArrayList();
    FValidationTimestamps = new ArrayList();
    FCustomSignedAttributes = new TElPKCS7Attributes();
    FCustomUnsignedAttributes = new TElPKCS7Attributes();
    FRevocationValues = new TElCMSRevocationValues();
    FSignerAttributes = new TElCMSSignerAttributes();
    FSignaturePolicyStore = new TElCMSSignaturePolicyStore();
    FMessageDigest = SBUtils.emptyArray();
    FMimeType = "";
    FUsePSS = false;
    FUseCachedDigests = false;
    FAuthenticodeMode = false;
    FLiberalMode = true;
    FPreserveUnsignedAttributes = false;
    FPKCS7Signer = null;
    FInternalCertStorage = null;
    FInternalTrustedCertStorage = null;
    FFingerprintAlgorithm = 28932;

    FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
    FSigningOptions = SBCMS.csoInsertSigningTime | SBCMS.csoInsertMessageDigests | SBCMS.csoInsertContentType |
      SBCMS.csoIncludeCertToMessage | SBCMS.csoIncludeCertToAttributes | SBCMS.csoCompareRDNAsStrings;
    FSigningOptions = SBCMS.csoAnnexKArchiveTimestampV2Mode | FSigningOptions;

    // The tag is freed in finally, whether parsing succeeded or not.
    TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
    int ErrorCode;
    boolean Success;
    try
    {
      // the countersignature must be a single ASN.1 SEQUENCE
      if ((!(Tag.loadFromBuffer(Countersignature))) || (Tag.getCount() != (1)) ||
        (!(Tag.getField(0).checkType((byte)(48), true)))) {
        // -1 marks a structural failure so that code 9226 is chosen below. Any other non-zero
        // value comes from processSignerInfo and selects 9227.
        ErrorCode = -1;
        Success = false;
      } else {
        FPKCS7Signer = new TElPKCS7Signer();
        ErrorCode = SBPKCS7.processSignerInfo(Tag.getField(0), FPKCS7Signer);
        Success = ErrorCode == 0;
      }
    }  finally {
      Object[] tagRef = {Tag};
      SBUtils.freeAndNil(tagRef);
      Tag = (TElASN1ConstrainedTag) tagRef[0];
    }
    // On failure the signer is released before throwing, so no half-filled signer remains in this
    // object.
    if (!Success) {
      Object[] signerRef = {FPKCS7Signer};
      SBUtils.freeAndNil(signerRef);
      FPKCS7Signer = (TElPKCS7Signer) signerRef[0];
      // For example, a buffer holding two top-level elements fails the count check and raises
      // 9226. A single SEQUENCE that processSignerInfo rejects with code 5 raises 9227 carrying 5.
      throw new EElCMSError(ErrorCode != -1 ? 9227 : 9226, ErrorCode, "Invalid countersignature");
    }
    FDestroyPKCS7Signer = true;
    FState = TSBCMSSignatureState.cssSigned;
    FSubject = Subject;
    // The key algorithm follows the parsed signature algorithm OID, as in the constructor for an
    // existing signer.
    FPublicKeyAlgorithm = SBConstants.getPKAlgorithmByOID(FPKCS7Signer.getDigestEncryptionAlgorithm());

    FValCertificates = new TElMemoryCertStorage();
    FValCRLs = new TElMemoryCRLStorage();
    FValOCSPs = new ArrayList();
    FValLastValidity = TSBCertificateValidity.cvOk;
    FValLastReason = 0;
    FValLastLog = "";

    // Fills the typed properties, nested countersignatures and timestamps from the parsed
    // attributes.
    adjustSignerInfo();
  }

  /**
   * Re-targets this object at another subject and signer. Typed attributes, timestamps,
   * countersignatures and validation data are cleared, the signer is reset and reloaded from
   * SignerEntity, and adjustSignerInfo parses the result. Options, liberal mode and event handlers
   * are kept.
   */
  protected final void updateOwner(TObject Subject, TElPKCS7Signer SignerEntity) {
    //Reset signed attributes info
    FSignaturePolicy.clear();
    FSigningCertificate.clear();
    FCustomSignedAttributes.clear();
    FCustomUnsignedAttributes.clear();
    FContentHints.setIncluded(false);
    FContentReference.setIncluded(false);
    FCommitmentTypeIndication.clear();
    FSignerLocation.clear();
    FCertificateRefs.clear();
    FCertificateValues.clear();
    FRevocationRefs.clear();
    FRevocationValues.clear();
    FSignerAttributes.clear();
    FSignaturePolicyStore.clear();
    // Clearing validation timestamps also turns FPreserveUnsignedAttributes off. adjustSignerInfo
    // turns it back on if the new signer carries archive v2 or v3 timestamps.
    clearTimestamps();
    clearValidationTimestamps();
    clearCountersignatures();

    FValCertificates.clear();
    FValCRLs.clear();
    FValOCSPs.clear();

    // releaseArrays works through one-element holders so it can replace the references. The fields
    // are read back from the holders and then set to empty arrays below.
    byte[][] contentType = {FContentType};
    byte[][] contentIdentifier = {FContentIdentifier};
    byte[][] messageDigest = {FMessageDigest};
    SBUtils.releaseArrays(contentType, contentIdentifier, messageDigest);
    FContentType = contentType[0];
    FContentIdentifier = contentIdentifier[0];
    FMessageDigest = messageDigest[0];

    FMimeType = "";

    //Init the new signer
    FPKCS7Signer.reset();
    // The signer is reset before assigning, so no attributes from the previous signer survive the
    // switch.
    FPKCS7Signer.assign(SignerEntity);

    FSubject = Subject;
    FState = TSBCMSSignatureState.cssSigned;
    FPublicKeyAlgorithm = 32767;
    FSigningTime = SBDateUtils.dateTimeFromOADate(0);

    FContentType = SBUtils.emptyArray();
    FContentIdentifier = SBUtils.emptyArray();
    FMessageDigest = SBUtils.emptyArray();

    FUsePSS = false;
    FFingerprintAlgorithm = 28932;
    FInternalCertStorage = null;
    FInternalTrustedCertStorage = null;

    FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;

    // The key algorithm is reset to 32767 above and then derived from the new signer's signature
    // algorithm OID.
    FPublicKeyAlgorithm = SBConstants.getPKAlgorithmByOID(FPKCS7Signer.getDigestEncryptionAlgorithm());

    FValLastValidity = TSBCertificateValidity.cvOk;
    FValLastReason = 0;
    FValLastLog = "";

    adjustSignerInfo();
  }

  /**
   * Copies the settings and signer data from Source. Timestamps, countersignatures and typed
   * attributes are not copied as objects; adjustSignerInfo rebuilds them by parsing the copied
   * signer. Temporary certificate stores are not carried over.
   */
  public final void assign(TElCMSSignature Source) {
    FPKCS7Signer.assign(Source.FPKCS7Signer);
    FDestroyPKCS7Signer = Source.FDestroyPKCS7Signer;
    FState = Source.FState;
    FPublicKeyAlgorithm = Source.FPublicKeyAlgorithm;
    FSigningTime = Source.FSigningTime;
    FContentType = SBBufferUtils.cloneArray(Source.FContentType);

    clearCountersignatures();
    clearTimestamps();
    clearContentTimestamps();
    clearValidationTimestamps();
    // The custom lists are emptied because adjustSignerInfo only appends to them. Without this,
    // the attributes would appear twice.
    FCustomSignedAttributes.setCount(0);
    FCustomUnsignedAttributes.setCount(0);

    FMessageDigest = SBBufferUtils.cloneArray(Source.FMessageDigest);
    FUsePSS = Source.FUsePSS;
    FUseCachedDigests = Source.FUseCachedDigests;
    FAuthenticodeMode = Source.FAuthenticodeMode;
    FLiberalMode = Source.FLiberalMode;
    FPreserveUnsignedAttributes = Source.FPreserveUnsignedAttributes;

    FFingerprintAlgorithm = Source.FFingerprintAlgorithm;
    FInternalCertStorage = null;
    FInternalTrustedCertStorage = null;

    FLastValidationResult = Source.FLastValidationResult;
    FSigningOptions = Source.FSigningOptions;

    // Validation stores are emptied, but the last validator outcome and log are copied from
    // Source.
    FValCertificates.clear();
    FValCRLs.clear();
    FValOCSPs.clear();
    FValLastValidity = Source.FValLastValidity;
    FValLastReason = Source.FValLastReason;
    FValLastLog = Source.FValLastLog;

    FMimeType = Source.FMimeType;

    // Rebuilds countersignatures, timestamps and typed attributes from the copied signer.
    adjustSignerInfo();
  }

  /**
   * Frees every owned helper object and list. The signer is freed only when FDestroyPKCS7Signer is
   * set. Timestamps and countersignatures are freed item by item through the clear methods before
   * their lists are freed.
   */
  @Override
  public void Destroy() {
    Object[] ref;
    if (FDestroyPKCS7Signer) { ref = new Object[]{FPKCS7Signer}; SBUtils.freeAndNil(ref); FPKCS7Signer = (TElPKCS7Signer) ref[0]; }
    ref = new Object[]{FSignaturePolicy}; SBUtils.freeAndNil(ref); FSignaturePolicy = (TElCMSSignaturePolicy) ref[0];
    ref = new Object[]{FSigningCertificate}; SBUtils.freeAndNil(ref); FSigningCertificate = (TElCMSSigningCertificate) ref[0];
    ref = new Object[]{FCustomSignedAttributes}; SBUtils.freeAndNil(ref); FCustomSignedAttributes = (TElPKCS7Attributes) ref[0];
    ref = new Object[]{FCustomUnsignedAttributes}; SBUtils.freeAndNil(ref); FCustomUnsignedAttributes = (TElPKCS7Attributes) ref[0];
    ref = new Object[]{FContentHints}; SBUtils.freeAndNil(ref); FContentHints = (TElCMSContentHints) ref[0];
    ref = new Object[]{FContentReference}; SBUtils.freeAndNil(ref); FContentReference = (TElCMSContentReference) ref[0];
    ref = new Object[]{FCommitmentTypeIndication}; SBUtils.freeAndNil(ref); FCommitmentTypeIndication = (TElCMSCommitmentTypeIndication) ref[0];
    ref = new Object[]{FSignerLocation}; SBUtils.freeAndNil(ref); FSignerLocation = (TElCMSSignerLocation) ref[0];
    ref = new Object[]{FCertificateRefs}; SBUtils.freeAndNil(ref); FCertificateRefs = (TElCMSCertificateRefs) ref[0];
    ref = new Object[]{FCertificateValues}; SBUtils.freeAndNil(ref); FCertificateValues = (TElCustomCertStorage) ref[0];
    ref = new Object[]{FRevocationRefs}; SBUtils.freeAndNil(ref); FRevocationRefs = (TElCMSRevocationRefs) ref[0];
    ref = new Object[]{FRevocationValues}; SBUtils.freeAndNil(ref); FRevocationValues = (TElCMSRevocationValues) ref[0];
    ref = new Object[]{FSignerAttributes}; SBUtils.freeAndNil(ref); FSignerAttributes = (TElCMSSignerAttributes) ref[0];
    ref = new Object[]{FSignaturePolicyStore}; SBUtils.freeAndNil(ref); FSignaturePolicyStore = (TElCMSSignaturePolicyStore) ref[0];
    // Items are freed before their lists below, since freeing a list object does not free the
    // items it holds in this code.
    clearTimestamps();
    clearValidationTimestamps();
    clearCountersignatures();
    ref = new Object[]{FTimestamps}; SBUtils.freeAndNil(ref); FTimestamps = (ArrayList) ref[0];
    ref = new Object[]{FContentTimestamps}; SBUtils.freeAndNil(ref); FContentTimestamps = (ArrayList) ref[0];
    ref = new Object[]{FCountersignatures}; SBUtils.freeAndNil(ref); FCountersignatures = (ArrayList) ref[0];
    ref = new Object[]{FValidationTimestamps}; SBUtils.freeAndNil(ref); FValidationTimestamps = (ArrayList) ref[0];

    ref = new Object[]{FValCertificates}; SBUtils.freeAndNil(ref); FValCertificates = (TElCustomCertStorage) ref[0];
    ref = new Object[]{FValCRLs}; SBUtils.freeAndNil(ref); FValCRLs = (TElMemoryCRLStorage) ref[0];
    ref = new Object[]{FValOCSPs}; SBUtils.freeAndNil(ref); FValOCSPs = (ArrayList) ref[0];

    // The byte arrays are released through holders, as in updateOwner.
    byte[][] contentType = {FContentType};
    byte[][] contentIdentifier = {FContentIdentifier};
    byte[][] messageDigest = {FMessageDigest};
    SBUtils.releaseArrays(contentType, contentIdentifier, messageDigest);
    FContentType = contentType[0];
    FContentIdentifier = contentIdentifier[0];
    FMessageDigest = messageDigest[0];

    // Only non-owned references remain at this point. They are nulled without freeing, since this
    // object does not own the subject or the temporary stores.
    FPKCS7Signer = null;
    FSubject = null;
    FInternalCertStorage = null;
    FInternalTrustedCertStorage = null;
    super.Destroy();
  }

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Rebuilds the typed view from FPKCS7Signer. The unsigned attributes are read first
   * (countersignatures, signature timestamps, certificate and revocation references and values,
   * ES-C, cert/CRL and archive timestamps, and the policy store), then the signed ones. Attributes
   * that are not recognised or that fail to parse are appended verbatim to the matching custom
   * list. A parse error is swallowed unless SBBaseClasses.defaultExceptionHandler returns true, in
   * which case it is rethrown.
   */
  protected final void adjustSignerInfo() {
    try {
      byte[] tmp = SBUtils.emptyArray();
      int i = 0;
      // Unsigned-attribute objects are cleared before the first loop. The signed-attribute fields
      // are reset after it, just before the second loop.
      clearCountersignatures();
      clearTimestamps();
      FCertificateRefs.clear();
      FCertificateValues.clear();
      FSignaturePolicyStore.clear();
      FSignaturePolicyStore.setIncluded(false);
      clearValidationTimestamps();
      // For example, unsigned attributes [counterSignature with two values, unknown OID X] give
      // two entries in FCountersignatures and one custom unsigned attribute X holding all of X's
      // values.
      for (i = 0; i <= FPKCS7Signer.getUnauthenticatedAttributes().getCount() - 1; i++) {
        // attributes that are not recognized or fail to parse are kept as custom unsigned attributes
        boolean handled = true;
        if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_COUNTER_SIGNATURE)) {
          // multi-valued attributes count as handled once at least one value was parsed
          handled = false;
          for (int j = 0; j <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getCount() - 1; j++) {
            try {
              // Each value is cloned before parsing, so the child object works on its own buffer.
              tmp = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(j));
              TElCMSSignature sig = new TElCMSSignature(this, tmp);
              FCountersignatures.add_2(sig);
              handled = true;
            }
            catch (Exception ee) {
              // The default handler decides whether a failed value aborts the whole parse.
              // Otherwise the value is skipped, and if no value of the attribute parses, handled
              // stays false and the attribute goes to the custom list.
              if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                throw ee;
              }
            }
            // tmp is released after every value, so no value bytes are carried from one iteration
            // to the next.
            byte[][] r0 = new byte[1][];
            system.fpc_initialize_array_dynarr(r0, 0);
            r0[0] = tmp;
            SBUtils.releaseArray(r0);
            tmp = r0[0];
          }
        }
        else {
          if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_TIMESTAMP_TOKEN)) {
            handled = false;
            for (int j = 0; j <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getCount() - 1; j++) {
              try {
                tmp = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(j));
                TElCMSTimestamp ts = new TElCMSTimestamp(this, tmp);
                FTimestamps.add_2(ts);
                handled = true;
              }
              catch (Exception ee) {
                if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                  throw ee;
                }
              }
              byte[][] r1 = new byte[1][];
              system.fpc_initialize_array_dynarr(r1, 0);
              r1[0] = tmp;
              SBUtils.releaseArray(r1);
              tmp = r1[0];
            }
          }
          else {
            // Single-valued attributes: only value 0 is read. If that read fails, the whole
            // attribute goes to the custom list.
            if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_CERTIFICATE_REFS)) {
              try {
                tmp = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(0));
                FCertificateRefs.setValue(tmp);
                FCertificateRefs.setIncluded(true);
              }
              catch (Exception ee) {
                handled = false;
                if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                  throw ee;
                }
              }
              byte[][] r2 = new byte[1][];
              system.fpc_initialize_array_dynarr(r2, 0);
              r2[0] = tmp;
              SBUtils.releaseArray(r2);
              tmp = r2[0];
            }
            else {
              // The certificate-values attribute must hold exactly one constructed SEQUENCE
              // (0|32|16). A structure mismatch raises nothing: no certificate is added, but the
              // attribute still counts as handled.
              if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_CERTIFICATE_VALUES)) {
                try {
                  {
                    TElASN1ConstrainedTag cv = null;
                    tmp = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(0));
                    cv = TElASN1ConstrainedTag.createInstance();
                    try {
                      if (cv.loadFromBuffer(tmp) && cv.getCount() == 1 && cv.getField(0).checkType((byte)(0 | 32 | 16), true)) {
                        {
                          TElASN1ConstrainedTag cv2 = null;
                          cv2 = (TElASN1ConstrainedTag)(cv.getField(0));
                          // Each element of the SEQUENCE is re-encoded on its own and loaded as
                          // one certificate.
                          for (int a = 0; a <= cv2.getCount() - 1; a++) {
                            {
                              TElASN1CustomTag curr = null;
                              int l = 0;
                              curr = cv2.getField(a);
                              l = 0;
                              // the first call only reports the required size
                              byte[][] r3 = new byte[1][];
                              system.fpc_initialize_array_dynarr(r3, 0);
                              r3[0] = tmp;
                              int[] sizeHolder = new int[]{l};
                              curr.saveToBuffer(r3, sizeHolder);
                              tmp = r3[0];
                              l = sizeHolder[0];
                              tmp = (byte[]) system.fpc_setlength_dynarr_generic(tmp, new byte[l], false, true);
                              curr = cv2.getField(a);
                              byte[][] r4 = new byte[1][];
                              system.fpc_initialize_array_dynarr(r4, 0);
                              r4[0] = tmp;
                              sizeHolder = new int[]{l};
                              // Second pass: the element is written into the buffer sized by the
                              // first pass, and tmp is then trimmed to the written length.
                              curr.saveToBuffer(r4, sizeHolder);
                              tmp = r4[0];
                              l = sizeHolder[0];
                              tmp = (byte[]) system.fpc_setlength_dynarr_generic(tmp, new byte[l], false, true);
                              {
                                TElX509Certificate cert = new TElX509Certificate(null);
                                try {
                                  // A certificate that fails to load is skipped, and the other
                                  // elements are still tried. The local certificate object is
                                  // freed in finally after the add, whatever happened.
                                  cert.loadFromBuffer(tmp);
                                  FCertificateValues.add(cert, true);
                                }
                                catch (Exception ee) {
                                  if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                                    throw ee;
                                  }
                                }
                                finally {
                                  Object[] rfn0 = new Object[]{cert};
                                  SBUtils.freeAndNil(rfn0);
                                  cert = (TElX509Certificate)rfn0[0];
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                    finally {
                      Object[] rfn1 = new Object[]{cv};
                      SBUtils.freeAndNil(rfn1);
                      cv = (TElASN1ConstrainedTag)rfn1[0];
                    }
                  }
                }
                catch (Exception ee) {
                  handled = false;
                  if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                    throw ee;
                  }
                }
                byte[][] r5 = new byte[1][];
                system.fpc_initialize_array_dynarr(r5, 0);
                r5[0] = tmp;
                SBUtils.releaseArray(r5);
                tmp = r5[0];
              }
              else {
                // Revocation references, like certificate references, keep only value 0 and are
                // marked included so saveUnsignedAttributes writes them again.
                if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_REVOCATION_REFS)) {
                  try {
                    tmp = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(0));
                    FRevocationRefs.setValue(tmp);
                    FRevocationRefs.setIncluded(true);
                  }
                  catch (Exception ee) {
                    handled = false;
                    if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                      throw ee;
                    }
                  }
                  byte[][] r6 = new byte[1][];
                  system.fpc_initialize_array_dynarr(r6, 0);
                  r6[0] = tmp;
                  SBUtils.releaseArray(r6);
                  tmp = r6[0];
                }
                else {
                  if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_REVOCATION_VALUES)) {
                    try {
                      tmp = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(0));
                      FRevocationValues.setValue(tmp);
                      FRevocationValues.setIncluded(true);
                    }
                    catch (Exception ee) {
                      handled = false;
                      if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                        throw ee;
                      }
                    }
                    byte[][] r7 = new byte[1][];
                    system.fpc_initialize_array_dynarr(r7, 0);
                    r7[0] = tmp;
                    SBUtils.releaseArray(r7);
                    tmp = r7[0];
                  }
                  else {
                    // Each validation timestamp records its kind in FTimestampType.
                    // saveUnsignedAttributes and calculateValidationTimestampImprint use that kind
                    // to choose the OID and the hash input.
                    if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_ESCTIMESTAMP)) {
                      handled = false;
                      for (int j = 0; j <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getCount() - 1; j++) {
                        try {
                          tmp = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(j));
                          TElCMSTimestamp ts = new TElCMSTimestamp(this, tmp);
                          ts.FTimestampType = TSBCMSTimestampType.cvtESC;
                          FValidationTimestamps.add_2(ts);
                          handled = true;
                        }
                        catch (Exception ee) {
                          if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                            throw ee;
                          }
                        }
                        byte[][] r8 = new byte[1][];
                        system.fpc_initialize_array_dynarr(r8, 0);
                        r8[0] = tmp;
                        SBUtils.releaseArray(r8);
                        tmp = r8[0];
                      }
                    }
                    else {
                      if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_CERTCRLTIMESTAMP)) {
                        handled = false;
                        for (int j = 0; j <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getCount() - 1; j++) {
                          try {
                            tmp = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(j));
                            TElCMSTimestamp ts = new TElCMSTimestamp(this, tmp);
                            ts.FTimestampType = TSBCMSTimestampType.cvtCertsAndCRLs;
                            FValidationTimestamps.add_2(ts);
                            handled = true;
                          }
                          catch (Exception ee) {
                            if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                              throw ee;
                            }
                          }
                          byte[][] r9 = new byte[1][];
                          system.fpc_initialize_array_dynarr(r9, 0);
                          r9[0] = tmp;
                          SBUtils.releaseArray(r9);
                          tmp = r9[0];
                        }
                      }
                      else {
                        if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_ARCHIVETIMESTAMP)) {
                          handled = false;
                          for (int j = 0; j <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getCount() - 1; j++) {
                            try {
                              tmp = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(j));
                              TElCMSTimestamp ts = new TElCMSTimestamp(this, tmp);
                              ts.FTimestampType = TSBCMSTimestampType.cvtArchive;
                              FValidationTimestamps.add_2(ts);
                              handled = true;
                            }
                            catch (Exception ee) {
                              if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                                throw ee;
                              }
                            }
                            byte[][] r10 = new byte[1][];
                            system.fpc_initialize_array_dynarr(r10, 0);
                            r10[0] = tmp;
                            SBUtils.releaseArray(r10);
                            tmp = r10[0];
                          }
                        }
                        else {
                          // Reading an archive timestamp v2 turns on FPreserveUnsignedAttributes.
                          // beforeSave then keeps the unsigned attributes as read instead of
                          // rebuilding them from the typed properties.
                          if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_ARCHIVETIMESTAMP2)) {
                            handled = false;
                            for (int j = 0; j <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getCount() - 1; j++) {
                              try {
                                tmp = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(j));
                                TElCMSTimestamp ts = new TElCMSTimestamp(this, tmp);
                                ts.FTimestampType = TSBCMSTimestampType.cvtArchive2;
                                FValidationTimestamps.add_2(ts);
                                handled = true;
                                FPreserveUnsignedAttributes = true;
                              }
                              catch (Exception ee) {
                                if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                                  throw ee;
                                }
                              }
                              byte[][] r11 = new byte[1][];
                              system.fpc_initialize_array_dynarr(r11, 0);
                              r11[0] = tmp;
                              SBUtils.releaseArray(r11);
                              tmp = r11[0];
                            }
                          }
                          else {
                            // Archive v3 timestamps turn preservation on as well, in the same way
                            // as v2.
                            if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_ARCHIVETIMESTAMP3)) {
                              handled = false;
                              for (int j = 0; j <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getCount() - 1; j++) {
                                try {
                                  tmp = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(j));
                                  TElCMSTimestamp ts = new TElCMSTimestamp(this, tmp);
                                  ts.FTimestampType = TSBCMSTimestampType.cvtArchive3;
                                  FValidationTimestamps.add_2(ts);
                                  handled = true;
                                  FPreserveUnsignedAttributes = true;
                                }
                                catch (Exception ee) {
                                  if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                                    throw ee;
                                  }
                                }
                                byte[][] r12 = new byte[1][];
                                system.fpc_initialize_array_dynarr(r12, 0);
                                r12[0] = tmp;
                                SBUtils.releaseArray(r12);
                                tmp = r12[0];
                              }
                            }
                            else {
                              // The policy store keeps value 0 and is marked included.
                              // adjustAttributes is where it is written again.
                              if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_SIGNATURE_POLICY_STORE)) {
                                try {
                                  tmp = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(0));
                                  FSignaturePolicyStore.setValue(tmp);
                                  FSignaturePolicyStore.setIncluded(true);
                                }
                                catch (Exception ee) {
                                  handled = false;
                                  if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                                    throw ee;
                                  }
                                }
                                byte[][] r13 = new byte[1][];
                                system.fpc_initialize_array_dynarr(r13, 0);
                                r13[0] = tmp;
                                SBUtils.releaseArray(r13);
                                tmp = r13[0];
                              }
                              else {
                                // Any other OID is kept verbatim in the custom list.
                                handled = false;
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
          }
        }
        // The custom copy clones the OID and every value, so it does not share buffers with the
        // signer's attribute list.
        if (!handled) {
          FCustomUnsignedAttributes.setCount(FCustomUnsignedAttributes.getCount() + 1);
          FCustomUnsignedAttributes.setAttribute(FCustomUnsignedAttributes.getCount() - 1, SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i)));
          FCustomUnsignedAttributes.getValue(FCustomUnsignedAttributes.getCount() - 1).clear();
          for (int b = 0; b <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getCount() - 1; b++) {
            FCustomUnsignedAttributes.getValue(FCustomUnsignedAttributes.getCount() - 1).add(SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(b)));
          }
        }
      }
      // Signed-attribute fields are reset here, between the loops, so values from a previous parse
      // do not leak into this one.
      FSigningCertificate.clear();
      FSigningTime = SBDateUtils.dateTimeFromOADate(0);
      FContentType = SBUtils.emptyArray();
      FContentHints.setIncluded(false);
      FContentReference.setIncluded(false);
      FContentIdentifier = SBUtils.emptyArray();
      FCommitmentTypeIndication.clear();
      FSignerLocation.clear();
      FSignerAttributes.clear();
      FMessageDigest = SBUtils.emptyArray();
      clearContentTimestamps();
      // ASN.1 tag of the last value read, kept across attributes
      int t = 0;
      for (i = 0; i <= FPKCS7Signer.getAuthenticatedAttributes().getCount() - 1; i++) {
        boolean handled = true;
        // Only a value with tag 6 (OBJECT IDENTIFIER) is accepted. Any other tag keeps the
        // attribute in the custom list and leaves FContentType empty.
        if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_CONTENT_TYPE)) {
          try {
            tmp = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
            int[] r14 = new int[]{t};
            tmp = SBASN1Tree.asn1ReadSimpleValue(tmp, r14);
            t = r14[0];
            if (t != 6) {
              handled = false;
            }
            else {
              FContentType = SBBufferUtils.cloneArray(tmp);
            }
          }
          catch (Exception ee) {
            handled = false;
            if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
              throw ee;
            }
          }
          byte[][] r16 = new byte[1][];
          system.fpc_initialize_array_dynarr(r16, 0);
          r16[0] = tmp;
          SBUtils.releaseArray(r16);
          tmp = r16[0];
        }
        else {
          // Tag 23 is UTCTime and 24 is GeneralizedTime. Any other tag leaves FSigningTime at the
          // zero date, yet the attribute still counts as handled.
          if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_SIGNING_TIME)) {
            try {
              tmp = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
              int[] r17 = new int[]{t};
              tmp = SBASN1Tree.asn1ReadSimpleValue(tmp, r17);
              t = r17[0];
              switch (t) {
                case 23 : FSigningTime = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(tmp), false); break;
                case 24 : FSigningTime = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(tmp)); break;
              }
            }
            catch (Exception ee) {
              handled = false;
              if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                throw ee;
              }
            }
            byte[][] r18 = new byte[1][];
            system.fpc_initialize_array_dynarr(r18, 0);
            r18[0] = tmp;
            SBUtils.releaseArray(r18);
            tmp = r18[0];
          }
          else {
            // A failed parse clears the whole signing-certificate property, including any v1 or v2
            // attribute parsed into it earlier in this loop.
            if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_SIGNING_CERTIFICATE)) {
              try {
                tmp = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
                FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctESSSigningCertificate);
                FSigningCertificate.setValue(tmp);
              }
              catch (Exception ee) {
                handled = false;
                if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                  throw ee;
                }
              }
              if (!handled) {
                FSigningCertificate.clear();
              }
              else {
                FSigningCertificate.setIncluded(true);
                FSigningCertificate.setSigned(true);
              }
            }
            else {
              // The v2 form is handled like the v1 form; only the recorded type differs, and
              // adjustAttributes uses that type to choose the OID when writing.
              if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_SIGNING_CERTIFICATEV2)) {
                try {
                  tmp = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
                  FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctESSSigningCertificateV2);
                  FSigningCertificate.setValue(tmp);
                }
                catch (Exception ee) {
                  handled = false;
                  if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                    throw ee;
                  }
                }
                if (!handled) {
                  FSigningCertificate.clear();
                }
                else {
                  FSigningCertificate.setIncluded(true);
                  FSigningCertificate.setSigned(true);
                }
              }
              else {
                // Content hints, content reference, policy, signer location and signer attributes
                // follow one pattern: store value 0, then mark the property as included and
                // signed.
                if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_CONTENT_HINTS)) {
                  try {
                    tmp = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
                    FContentHints.setValue(tmp);
                    FContentHints.setIncluded(true);
                    FContentHints.setSigned(true);
                  }
                  catch (Exception ee) {
                    handled = false;
                    if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                      throw ee;
                    }
                  }
                }
                else {
                  // The value must be a UTF8String (tag 12). It is decoded into a Java string.
                  if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_MIME_TYPE)) {
                    try {
                      {
                        byte[] v = null;
                        v = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
                        int[] r19 = new int[]{t};
                        v = SBASN1Tree.asn1ReadSimpleValue(v, r19);
                        t = r19[0];
                        if (t != 12) {
                          handled = false;
                        }
                        else {
                          FMimeType = SBStrUtils.utf8ToStr(v);
                        }
                      }
                    }
                    catch (Exception ee) {
                      handled = false;
                      if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                        throw ee;
                      }
                    }
                  }
                  else {
                    // There is no try block here. A parse error leaves adjustSignerInfo through
                    // the outer handler, unlike the neighbouring attributes.
                    if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_CONTENT_IDENTIFIER)) {
                      {
                        byte[] v = null;
                        v = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
                        int[] r20 = new int[]{t};
                        v = SBASN1Tree.asn1ReadSimpleValue(v, r20);
                        t = r20[0];
                        // Tag 4 is OCTET STRING. Its content becomes the content identifier.
                        if (t != 4) {
                          handled = false;
                        }
                        else {
                          FContentIdentifier = SBBufferUtils.cloneArray(v);
                        }
                        byte[][] r21 = new byte[1][];
                        system.fpc_initialize_array_dynarr(r21, 0);
                        r21[0] = v;
                        SBUtils.releaseArray(r21);
                        v = r21[0];
                      }
                    }
                    else {
                      if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_CONTENT_REFERENCE)) {
                        try {
                          tmp = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
                          FContentReference.setValue(tmp);
                          FContentReference.setIncluded(true);
                          FContentReference.setSigned(true);
                        }
                        catch (Exception ee) {
                          handled = false;
                          if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                            throw ee;
                          }
                        }
                      }
                      else {
                        if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_SIGNATURE_POLICY)) {
                          try {
                            tmp = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
                            FSignaturePolicy.setValue(tmp);
                            FSignaturePolicy.setIncluded(true);
                            FSignaturePolicy.setSigned(true);
                          }
                          catch (Exception ee) {
                            handled = false;
                            if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                              throw ee;
                            }
                          }
                        }
                        else {
                          // Commitment type indication may have several values, so the whole value
                          // list is handed over.
                          if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_COMMITMENT_TYPE)) {
                            try {
                              FCommitmentTypeIndication.setValues(FPKCS7Signer.getAuthenticatedAttributes().getValue(i));
                              FCommitmentTypeIndication.setIncluded(true);
                              FCommitmentTypeIndication.setSigned(true);
                            }
                            catch (Exception ee) {
                              handled = false;
                              if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                                throw ee;
                              }
                            }
                          }
                          else {
                            if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_SIGNER_LOCATION)) {
                              try {
                                tmp = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
                                FSignerLocation.setValue(tmp);
                                FSignerLocation.setIncluded(true);
                                FSignerLocation.setSigned(true);
                              }
                              catch (Exception ee) {
                                handled = false;
                                if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                                  throw ee;
                                }
                              }
                            }
                            else {
                              // Both signer-attributes OIDs feed one property. Its version records
                              // which OID was seen, so adjustAttributes writes the same OID back.
                              if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_SIGNER_ATTRIBUTES) || SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_SIGNER_ATTRIBUTESV2)) {
                                try {
                                  if (!SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_SIGNER_ATTRIBUTESV2)) {
                                    FSignerAttributes.setVersion(TSBCMSSignerAttributesVersion.saVersion1);
                                  }
                                  else {
                                    FSignerAttributes.setVersion(TSBCMSSignerAttributesVersion.saVersion2);
                                  }
                                  tmp = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
                                  FSignerAttributes.setValue(tmp);
                                  FSignerAttributes.setIncluded(true);
                                  FSignerAttributes.setSigned(true);
                                }
                                catch (Exception ee) {
                                  handled = false;
                                  if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                                    throw ee;
                                  }
                                }
                              }
                              else {
                                // Content timestamps are parsed straight from the stored values
                                // and kept as cvtContent entries. adjustAttributes writes them
                                // back as signed attributes.
                                if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_CONTENT_TIMESTAMP)) {
                                  handled = false;
                                  for (int j = 0; j <= FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getCount() - 1; j++) {
                                    try {
                                      tmp = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(j);
                                      TElCMSTimestamp ts = new TElCMSTimestamp(this, tmp);
                                      ts.FTimestampType = TSBCMSTimestampType.cvtContent;
                                      FContentTimestamps.add_2(ts);
                                      handled = true;
                                    }
                                    catch (Exception ee) {
                                      if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                                        throw ee;
                                      }
                                    }
                                  }
                                }
                                else {
                                  if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_MESSAGE_DIGEST)) {
                                    try {
                                      tmp = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
                                      int[] r22 = new int[1];
                                      // unformatAttributeValue strips the ASN.1 header and reports
                                      // the tag in t. The digest bytes are stored as read.
                                      byte[] r23 = SBASN1Tree.unformatAttributeValue(tmp, r22);
                                      t = r22[0];
                                      FMessageDigest = r23;
                                    }
                                    catch (Exception ee) {
                                      if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                                        throw ee;
                                      }
                                    }
                                    // the message digest is also kept among the custom signed attributes
                                    handled = false;
                                  }
                                  else {
                                    handled = false;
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
              }
            }
          }
        }
        if (!handled) {
          FCustomSignedAttributes.setCount(FCustomSignedAttributes.getCount() + 1);
          FCustomSignedAttributes.setAttribute(FCustomSignedAttributes.getCount() - 1, SBBufferUtils.cloneArray(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i)));
          FCustomSignedAttributes.getValue(FCustomSignedAttributes.getCount() - 1).clear();
          for (int b = 0; b <= FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getCount() - 1; b++) {
            FCustomSignedAttributes.getValue(FCustomSignedAttributes.getCount() - 1).add(SBBufferUtils.cloneArray(FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(b)));
          }
        }
      }
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

	/**
	 * Adds an empty countersignature whose subject is this signature; it is signed later through
	 * its own sign call. The content-type attribute is switched off in its options. Returns the
	 * new index.
	 */
	public final int addCountersignature() {
		int result;
		TElCMSSignature Signature;
		Signature = new TElCMSSignature(this);
		Signature.setSigningOptions(Signature.getSigningOptions() &  ~ SBCMS.csoInsertContentType);
		result = FCountersignatures.add_2(Signature);
		return result;
	}

	/**
	 * Adds an existing DER countersignature. If the constructor rejects Data with EElCMSError,
	 * nothing is added.
	 */
	public final int addCountersignature(byte[]  Data) {
		int result;
		TElCMSSignature Signature;
		Signature = new TElCMSSignature(this, Data);
		result = FCountersignatures.add_2(Signature);
		return result;
	}

	/**
	 * Shared path of sign and signRemote. It checks for a private key in local mode and that a
	 * parent signature is signed, pushes the certificates into the message, rebuilds the
	 * signing-certificate and signed attributes, and signs through signSubject. Only after that is
	 * the state marked signed.
	 */
	protected final void internalSign(TElX509Certificate Certificate, TElCustomCertStorage Storage, boolean Remote, TSBCMSRemoteSignCallback SignCallback, boolean PreCalculatedAttributesOnly, TObject HashInfo) {
		byte[]  Digest = new byte[0];
		TSBCMSRemoteSignCallback SCB = new TSBCMSRemoteSignCallback();
		// The caller's callback is copied into a local one before use.
		SignCallback.fpcDeepCopy(SCB);
		// The tick counter runs unless the low 32 bits of SBUtils.getTimeLen() equal 1. The same
		// guard opens most public operations below.
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
			SBCMS.tickCounter();
		// Parameter checking
		if (!Remote && (Certificate == null || ! Certificate.getPrivateKeyExists()))
			throw new EElCMSError(9249, "Private key not found");
		// State checking
		if (FSubject instanceof TElCMSSignature && ((TElCMSSignature) FSubject).FState.fpcOrdinal() != 0)
			throw new EElCMSError(9251, "No signed data found");
		// Pushing certificates
		IElPKCS7SignedDataCommon sgnData = getSignedData();
		// Certificates are added to the message only when not yet present, so signing twice does
		// not duplicate them. Storage contributes its certificates the same way.
		if (!(sgnData == null)) {
			if ((getSigningOptions() & SBCMS.csoIncludeCertToMessage) == SBCMS.csoIncludeCertToMessage) 
				if (sgnData.getCertificates().indexOf(Certificate) < 0)
					sgnData.getCertificates().add(Certificate, true);
			// Pushing certificates from custom store
			if (!(Storage == null)) 
				for (int I = 0, stop = Storage.getCount() - 1; I <= stop; I++) 
					if (sgnData.getCertificates().indexOf(Storage.getCertificate(I)) < 0)
						sgnData.getCertificates().add(Storage.getCertificate(I), true);
		}
		// Adding signing-certificate attribute
		if (( getSigningOptions() & SBCMS.csoIncludeCertToAttributes) == SBCMS.csoIncludeCertToAttributes) {
			// Clearing first leaves exactly one certificate ID, the current one, because
			// addSigningCertificateAttribute appends.
			FSigningCertificate.clear();
			addSigningCertificateAttribute(Certificate);
		}
		// Adjusting attributes and signing the subject
		adjustAttributes();
		Digest = SBUtils.emptyArray();
		TElDCAsyncState[] State = new TElDCAsyncState[]{null};
		// The synchronous path passes Async false, so signSubject ignores Data and Operation.
		// Digest and State only fill the parameter slots.
		signSubject(Certificate, Remote, SCB, PreCalculatedAttributesOnly, HashInfo, false, null, Digest, State);
		// If signSubject throws, the state does not change.
		FState = TSBCMSSignatureState.cssSigned;
	}

	/**
	 * Signs locally with the certificate's private key. Storage may be null; it only contributes
	 * extra certificates to the message.
	 */
	public final void sign(TElX509Certificate Certificate, TElCustomCertStorage Storage) {
		TSBCMSRemoteSignCallback callback = new TSBCMSRemoteSignCallback();
		internalSign(Certificate, Storage, false, callback, false, null);
	}

	/**
	 * Remote signing over the digest of the signed attributes, with PreCalculatedAttributesOnly
	 * false.
	 */
	public final void signRemote(TElX509Certificate Certificate, TSBCMSRemoteSignCallback SignCallback, TObject HashInfo, TElCustomCertStorage Storage) {
		TSBCMSRemoteSignCallback SCB = new TSBCMSRemoteSignCallback();
		SignCallback.fpcDeepCopy(SCB);
		signRemote(Certificate, SCB, false, HashInfo, Storage);
	}

	/**
	 * With PreCalculatedAttributesOnly true, the callback receives the encoded signed attributes
	 * instead of their digest. signSubject rejects that mode when no signed attributes are
	 * produced.
	 */
	public final void signRemote(TElX509Certificate Certificate, TSBCMSRemoteSignCallback SignCallback, boolean PreCalculatedAttributesOnly, TObject HashInfo, TElCustomCertStorage Storage) {
		TSBCMSRemoteSignCallback SCB = new TSBCMSRemoteSignCallback();
		SignCallback.fpcDeepCopy(SCB);
		internalSign(Certificate, Storage, true, SCB, PreCalculatedAttributesOnly, HashInfo);
	}

	/**
	 * Packs Token and Data as SEQUENCE { OCTET STRING, OCTET STRING }, which decodeAsyncData
	 * reverses. For example, a 4-byte token and empty data give 30 08 04 04 followed by the token,
	 * then 04 00: 10 bytes in all.
	 */
	protected static byte[]  encodeAsyncData(Class<? extends TElCMSSignature> SignatureClass, byte[]  Token, byte[]  Data) {
		TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
		try {
		// SEQUENCE of two OCTET STRINGs: token and data
		Tag.setTagId((byte) 48);
		// addField(false) adds a primitive field, which is cast to a simple tag to hold the
		// octets.
		TElASN1SimpleTag STag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
		STag.setTagId((byte) 4);
		STag.setContent(SBBufferUtils.cloneArray(Token));
		STag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
		STag.setTagId((byte) 4);
		STag.setContent(SBBufferUtils.cloneArray(Data));
		// First pass obtains the required size, second pass writes the data
		byte[][] Buffer = new byte[][]{new byte[0]};
		int[] Size = {0};
		Tag.saveToBuffer(Buffer, 0, Size);
		Buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(Buffer[0], new byte[Size[0]], false, true);
		Tag.saveToBuffer(Buffer, 0, Size);
		// The buffer is trimmed to the size the second pass reported.
		return (byte[]) system.fpc_setlength_dynarr_generic(Buffer[0], new byte[Size[0]], false, true);
		}
		finally {
			Object[] os = {Tag};
			SBUtils.freeAndNil(os);
		}
	}

	/**
	 * Null or empty Data yields two empty outputs instead of an error. Otherwise the buffer must
	 * hold a SEQUENCE of exactly two OCTET STRINGs; if not, EElDCProcessingError is raised after
	 * the tag has been freed.
	 */
	protected static void decodeAsyncData(Class<? extends TElCMSSignature> SignatureClass, byte[]  Data, byte[][] Token, byte[][] DigestInfo) {
		if ((Data == null ? 0 : Data.length) <= 0) {
			Token[0] = new byte[0];
			DigestInfo[0] = new byte[0];
		}
		else {
			boolean Success;
			TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
			try {
			if (!Tag.loadFromBuffer(Data, 0, Data.length) || !Tag.getIsConstrained() 
					|| !Tag.getField(0).checkType((byte) 48, true) 
					|| ((TElASN1ConstrainedTag) Tag.getField(0)).getCount() != 2 
					|| !((TElASN1ConstrainedTag) Tag.getField(0)).getField(0).checkType((byte) 4, false) 
					|| !((TElASN1ConstrainedTag) Tag.getField(0)).getField(1).checkType((byte) 4, false)) 
				Success = false;
			else {
				// Both contents are cloned before the tag is freed in finally, so the outputs do
				// not depend on the tag.
				Token[0] = SBBufferUtils.cloneArray(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag.getField(0)).getField(0)).getContent());
				DigestInfo[0] = SBBufferUtils.cloneArray(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag.getField(0)).getField(1)).getContent());
				Success = true;
			}
			}
			finally {
				Object[] os = {Tag};
				SBUtils.freeAndNil(os);
			}
			if (!Success) 
				throw new EElDCProcessingError("Invalid async state parameters");
		}
	}

	/**
	 * Starts an asynchronous PKCS#1 signature with no DC parameters and an empty digest info.
	 * State receives the request to send.
	 */
	public final void initiateAsyncSign(TElX509Certificate Certificate, TElCustomCertStorage Storage, TElDCAsyncState[] State) {
		TElDCAsyncState[] AsyncState = new TElDCAsyncState[]{State[0]};
		initiateAsyncSignPKCS1(Certificate, Storage, null, SBUtils.emptyArray(), AsyncState);
		State[0] = AsyncState[0];
	}

	/**
	 * Prepares the attributes as internalSign does, but has signSubject build a PKCS#1 sign
	 * request instead of signing. With a null Certificate, no certificate is pushed and the
	 * signing-certificate attribute is left as it is.
	 */
	protected final void initiateAsyncSignPKCS1(TElX509Certificate Certificate, TElCustomCertStorage Storage, TElDCParameters Parameters, byte[]  DigestInfo, TElDCAsyncState[] State) {
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
			SBCMS.tickCounter();
		// A countersignature cannot be started while its parent is not in the signed state.
		if (FSubject instanceof TElCMSSignature && ((TElCMSSignature) FSubject).FState.fpcOrdinal() != 0) 
			throw new EElCMSError(9251, "No signed data found");
		IElPKCS7SignedDataCommon sgnData = getSignedData();
		if (!(sgnData == null) && !(Certificate == null)) {
			if ((getSigningOptions() & SBCMS.csoIncludeCertToMessage) == SBCMS.csoIncludeCertToMessage) 
				if (sgnData.getCertificates().indexOf(Certificate) < 0)
					sgnData.getCertificates().add(Certificate, true);
			if (!(Storage == null)) 
				for (int I = 0, stop = Storage.getCount() - 1; I <= stop; I++) 
					if (sgnData.getCertificates().indexOf(Storage.getCertificate(I)) < 0)
						sgnData.getCertificates().add(Storage.getCertificate(I), true);
		}
		if (!(Certificate == null)) 
			if ((getSigningOptions() & SBCMS.csoIncludeCertToAttributes) == SBCMS.csoIncludeCertToAttributes) {
				FSigningCertificate.clear();
				addSigningCertificateAttribute(Certificate);
			}
		adjustAttributes();
		TSBCMSRemoteSignCallback callback;
		callback = new TSBCMSRemoteSignCallback();
		// Async is true here, so signSubject packs DigestInfo into the request and appends the
		// async-ID attribute.
		signSubject(Certificate, false, callback, false, null, true, Parameters, DigestInfo, State);
		// The signature value is still missing, so the state stays unsigned until completion.
		FState = TSBCMSSignatureState.cssUnsigned;
	}

	public final void initiateAsyncSign(TElDCAsyncState[] State) {
		initiateAsyncSign(null, null, State);
	}

	/**
	 * Ordinal 0 selects the PKCS#1 path and ordinal 1 the PKCS#7 path. Any other method raises
	 * EElCMSError.
	 */
	public final void initiateAsyncSign(TSBDCAsyncSignMethod SigningMethod, TElDCAsyncState[] AsyncState) {
		switch (SigningMethod.fpcOrdinal()) {
			case 0:
				{
					initiateAsyncSignPKCS1(null, null, null, SBUtils.emptyArray(), AsyncState);
					break;
				}
			case 1:
				{
					initiateAsyncSignPKCS7(null, SBUtils.emptyArray(), AsyncState);
					break;
				}
			default:
				throw new EElCMSError("Unsupported async signing method");
		}
	}

	/**
	 * Parameters must be non-null here, because its async method picks the path.
	 */
	public final void initiateAsyncSign(TElX509Certificate Certificate, TElCustomCertStorage Storage, TElDCParameters Parameters, TElDCAsyncState[] AsyncState) {
		switch (Parameters.getAsyncSignMethod().fpcOrdinal()) {
			case 0:
				{
					initiateAsyncSignPKCS1(Certificate, Storage, Parameters, SBUtils.emptyArray(), AsyncState);
					break;
				}
			case 1:
				{
					initiateAsyncSignPKCS7(Parameters, SBUtils.emptyArray(), AsyncState);
					break;
				}
			default:
				throw new EElCMSError("Unsupported async signing method");
		}
	}

	public final void initiateAsyncSign(TElDCParameters Parameters, TElDCAsyncState[] AsyncState) {
		initiateAsyncSign(null, null, Parameters, AsyncState);
	}

	/**
	 * Has the remote side build the whole PKCS#7 signature. The content digest and flags derived
	 * from the current signing options go into a PKCS#7 sign request, and a freshly generated ID
	 * is packed into the request's additional data and appended as a custom unsigned attribute.
	 */
	protected final void initiateAsyncSignPKCS7(TElDCParameters Parameters, byte[]  DigestInfo, TElDCAsyncState[] State) {
		TSBString AlgorithmID;
		TElDCPKCS7SignParameters SParams = null ;
		AlgorithmID = new TSBString();
		byte[]  HashOnly = new byte[0];
		byte[]  Token = null ;
		int SVersion;
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
			SBCMS.tickCounter();
		if (FSubject instanceof TElCMSSignature && ((TElCMSSignature) FSubject).FState.fpcOrdinal() != 0) 
			throw new EElCMSError(9251, "No signed data found");
		adjustAttributes();
		// A countersignature sends the digest of the parent's encrypted digest, and a signed
		// message sends its content digest. For other subjects the hash stays empty.
		if (FSubject instanceof TElCMSSignature) {
			HashOnly = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), ((TElCMSSignature) FSubject).FPKCS7Signer.getEncryptedDigest());
			SVersion = 0;
		}
		else if (FSubject instanceof TElSignedCMSMessage) {
			// With cached digests, a hash already stored for this digest algorithm is reused. A
			// freshly computed hash is stored in the message for later calls.
			if (!FUseCachedDigests) 
				HashOnly = new byte[0];
			else {
				HashOnly = ((TElSignedCMSMessage) FSubject).FContentHash.getHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false));
			}
			if ((HashOnly == null ? 0 : HashOnly.length) == 0) {
				HashOnly = calculateDigest(((TElSignedCMSMessage) FSubject).FContent);
				if ((HashOnly == null ? 0 : HashOnly.length) > 0) {
					((TElSignedCMSMessage) FSubject).FContentHash.setHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false), HashOnly);
				}
			}
			// The signed-data version comes from the message. Countersignatures and other subjects
			// use 0.
			SVersion = ((TElSignedCMSMessage) FSubject).FContentVersion;
		}
		else 
			SVersion = 0;
		SParams = new TElDCPKCS7SignParameters();
		try {
		SParams.setIncludeCertsToSgnData((getSigningOptions() & SBCMS.csoIncludeCertToMessage) == SBCMS.csoIncludeCertToMessage);
		// Chain inclusion and ignoring timestamp failures are fixed to true, whatever the options
		// say.
		SParams.setIncludeCertChain(true);
		SParams.setInsertSigningCertificateAttr((getSigningOptions() & SBCMS.csoIncludeCertToAttributes) == SBCMS.csoIncludeCertToAttributes);
		SParams.setForceSigningCertificateV2Usage((getSigningOptions() & SBCMS.csoForceSigningCertificateV2Usage) == SBCMS.csoForceSigningCertificateV2Usage);
		SParams.setInsertMessageDigests((getSigningOptions() & SBCMS.csoInsertMessageDigests) == SBCMS.csoInsertMessageDigests);
		SParams.setIgnoreTimestampFailure(true);
		SParams.setInsertSigningTime((getSigningOptions() & SBCMS.csoInsertSigningTime) == SBCMS.csoInsertSigningTime);
		SParams.setInsertContentType((getSigningOptions() & SBCMS.csoInsertContentType) == SBCMS.csoInsertContentType);
		SParams.setUseGeneralizedTimeFormat((getSigningOptions() & SBCMS.csoUseGeneralizedTimeFormat) == SBCMS.csoUseGeneralizedTimeFormat);
		SParams.setSgnDataVersion(SVersion);
		SParams.setSigningTime(FSigningTime);
		// An empty FContentType falls back to the PKCS#7 data OID.
		if ((FContentType == null ? 0 : FContentType.length) <= 0) 
			SParams.setContentType(SBBufferUtils.cloneArray(SBPKCS7.SB_OID_PKCS7_DATA));
		else 
			SParams.setContentType(SBBufferUtils.cloneArray(FContentType));
		SParams.setTimestamp(false);
		SParams.setUseUndefSize(true);
		SParams.setUsePSS(getUsePSS());
		// The custom attributes are copied into the request before the async-ID attribute is
		// appended below, so the request does not carry that attribute.
		FCustomSignedAttributes.copy(SParams.getCustomSignedAttributes());
		FCustomUnsignedAttributes.copy(SParams.getCustomUnsignedAttributes());
		// Async data pairs a freshly generated ID with the caller's digest info
		Token = SBUtils.bytesOfString(SBUtils.generateGUID());
		State[0] = SBDCDef.defaultDCRequestFactory().createPKCS7SignRequest("MainOperation", HashOnly, SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false), 
				SParams, encodeAsyncData(this.getClass(), Token, DigestInfo), Parameters, AlgorithmID);
		}
		finally {
			Object[] os = {SParams};
			SBUtils.freeAndNil(os);
		}
		// AIndex is the old count, so the new attribute lands at the end of the custom list.
		int AIndex = FCustomUnsignedAttributes.getCount();
		FCustomUnsignedAttributes.setCount(AIndex + 1);
		FCustomUnsignedAttributes.setAttribute(AIndex, TByteArrayConst.assign(SBCMS.SB_OID_ELDOS_PKI_CMS_ASYNCID));
		// 19 is the ASN.1 PrintableString tag
		FCustomUnsignedAttributes.getValue(AIndex).add(SBASN1Tree.formatAttributeValue(19, Token));
		FState = TSBCMSSignatureState.cssUnsigned;
	}

	/**
	 * Shortcut without certificate or storage. The PKCS#7 path does not use them in any case.
	 */
	public final void initiateAsyncSign(TElDCParameters Parameters, TSBDCAsyncSignMethod SigningMethod, byte[]  DigestInfo, TElDCAsyncState[] State) {
		initiateAsyncSign(null, null, Parameters, SigningMethod, DigestInfo, State);
	}

	/**
	 * A non-null Parameters overrides SigningMethod. DigestInfo travels in the async data and is
	 * returned by extractAdditionalDataFromAsyncState.
	 */
	public final void initiateAsyncSign(TElX509Certificate Certificate, TElCustomCertStorage Storage, TElDCParameters Parameters, TSBDCAsyncSignMethod SigningMethod, byte[]  DigestInfo, TElDCAsyncState[] State) {
		if (!(Parameters == null)) 
			SigningMethod = Parameters.getAsyncSignMethod();
		switch (SigningMethod.fpcOrdinal()) {
			case 0:
				{
					initiateAsyncSignPKCS1(Certificate, Storage, Parameters, DigestInfo, State);
					break;
				}
			case 1:
				{
					initiateAsyncSignPKCS7(Parameters, DigestInfo, State);
					break;
				}
			default:
				throw new EElCMSError("Unsupported async signing method");
		}
	}

  /**
   * Class corresponding to a single signature of a CMS signed message.
   */
  public static final byte[] $calculateValidationTimestampImprint$2472$hashBuffer(CMSVars876 n, byte[] bufptr, int bufOffset, int buflen, int ftAlg) {
      // Hashes buflen bytes of bufptr, starting at bufOffset, with a new hash object of algorithm
      // ftAlg. The object is freed in finally.
      TElHashFunction f;
      f = new TElHashFunction(ftAlg, (TElCustomCryptoProvider) null);
      try {
        f.update(bufptr, bufOffset, buflen);
        return f.finish();
      } finally {
        f.Free();
      }
  }
  /**
   * Finishes an asynchronous signature from the reply state. For a PKCS#7 reply, the returned CMS
   * replaces the base message. For a PKCS#1 reply, the returned value becomes this signer's
   * encrypted digest once the token in the async data equals the stored async-ID. The returned
   * certificates then set the issuer fields and are added to the message.
   */
  public final void completeAsyncSign(TElDCAsyncState state) {
    byte[] asyncData = new byte[]{};

    byte[] signature;
    byte[] extraData;
    boolean sig;
    boolean cms;
    TElDCOperationResponseMessage msgObj;
    byte[] rdnCertValue;
    byte[] asyncId;
    int aix;
    int oix;
    TElMemoryCertStorage certs;
    TElX509Certificate pubCert;
    TElX509Certificate bufCert;
    TElSignedCMSMessage msg;
    signature = new byte[0];
    asyncId = new byte[0];
    rdnCertValue = new byte[0];
    extraData = new byte[0];
    try {
      sig = state.subtypePresent("pkcs1sig");
      cms = state.subtypePresent("pkcs7sig");
      // The state type must be "standard" and carry one of the two result subtypes; otherwise
      // 0x00020001 is raised.
      if((SBStrUtils.compareStr(SBStrUtils.lowerCase(state.getStateType()), "standard") != 0) || !sig && !cms)
        throw new EElCMSError(0x00020001, "Bad asynchronous state");
      msgObj = null;
      {
        int count = state.getMessages().getCount();
        // The first matching response wins: operation ordinal 1 for a PKCS#1 state and 2 for
        // PKCS#7. An error message met before it aborts with that message's text and code.
        for(int i = 0; i < count; i++) {
          if(state.getMessages().getMessage(i) instanceof TElDCOperationResponseMessage) {
            if(sig && (((TElDCOperationResponseMessage )state.getMessages().getMessage(i)).getOperation().fpcOrdinal() == 1) || cms && (((TElDCOperationResponseMessage )state.getMessages().getMessage(i)).getOperation().fpcOrdinal() == 2)) {
              msgObj = (TElDCOperationResponseMessage) state.getMessages().getMessage(i);
              break;
            }
          }

          else if(state.getMessages().getMessage(i) instanceof TElDCErrorMessage)
            throw new EElCMSError(0x00020003, ((TElDCErrorMessage )state.getMessages().getMessage(i)).getErrorMessage(), ((TElDCErrorMessage )state.getMessages().getMessage(i)).getCode());
        }
      }
      asyncData = SBDCDef.defaultDCRequestFactory().extractAdditionalData(state);
      {
        int asyncDataLen = asyncData!=null?asyncData.length:0;
        // Both a response and non-empty additional data are required.
        if((msgObj == null) || (asyncDataLen == 0))
          throw new EElCMSError(0x00020002, "Bad asynchronous data");
      }
      if((msgObj.getOriginalMessage() == null) || !(msgObj.getOriginalMessage() instanceof TElDCOperationRequestMessage))
        throw new EElCMSError(0x00020002, "Bad asynchronous data");
      {
        byte[][] signatureHolder = new byte[][]{signature};
        byte[][] extraDataHolder = new byte[][]{extraData};
        // The first decoded element, the token written at initiation, lands in the variable named
        // signature. The second, the caller's digest info, lands in extraData.
        decodeAsyncData(getClass(), asyncData, signatureHolder, extraDataHolder);
        signature = signatureHolder[0];
        extraData = extraDataHolder[0];
      }
      if(!sig) {
        if(!cms)
          return;
        {
          int loadResult = 0;
          TElPKCS7Message cmsMessage = new TElPKCS7Message();
          try {
            // A non-zero load result means the reply does not parse as CMS. The catch below frees
            // the message and rethrows.
            loadResult = cmsMessage.loadFromBuffer(msgObj.getOperationResult());
            if(loadResult != 0)
              throw new EElCMSError(0x00020002, "Bad asynchronous data");
            getMessage().switchBaseMessage(cmsMessage);

          } catch (Throwable e) {
            // the message is owned by the signed message once switched in, so it is freed only on failure
            {
              Object[] holder;
              holder = new Object[] {cmsMessage};
              SBUtils.freeAndNil(holder);
              cmsMessage = (TElPKCS7Message )holder[0];
            }
            throw e;
          }
        }
      }

      else {
        oix =  - 1;
        {
          // Finds the async-ID attribute among the signer's unsigned attributes. If it is absent,
          // asyncId stays empty and the check below fails.
          int last = FPKCS7Signer.getUnauthenticatedAttributes().getCount() - 1;
          for(int i = 0; i <= last; i++) {
            if(SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBCMS.SB_OID_ELDOS_PKI_CMS_ASYNCID)) {
              oix = i;
              asyncId = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(0));
              break;
            }
          }
        }
        asyncId = SBASN1Tree.unformatAttributeValue(asyncId, new int[1]);
        // The token must equal the stored ID byte for byte, which ties this reply to this
        // signature's initiation.
        if(((asyncId!=null?asyncId.length:0) == 0) || !SBBufferUtils.compareContent(signature, asyncId))
          throw new EElCMSError(0x00020002, "Bad asynchronous data");
        // The ID attribute is dropped from both the signer and the custom list, so the next save
        // does not write it.
        FPKCS7Signer.getUnauthenticatedAttributes().remove(oix);
        aix = -1;
        {
          int last = FCustomUnsignedAttributes.getCount() - 1;
          for(int i = 0; i <= last; i++) {
            if(SBBufferUtils.compareContent(FCustomUnsignedAttributes.getAttribute(i), SBCMS.SB_OID_ELDOS_PKI_CMS_ASYNCID)) {
              aix = i;
              break;
            }
          }

        }
        if(aix != -1)
          FCustomUnsignedAttributes.remove(aix);
        // The operation result is the raw signature value.
        FPKCS7Signer.setEncryptedDigest(msgObj.getOperationResult());
        certs = null;
        try {
          certs = new TElMemoryCertStorage(null);
          bufCert = null;
          try {
            bufCert = new TElX509Certificate(null);
            pubCert = null;
            try {
              {
                // The first entry tagged as the signing certificate is loaded into pubCert; later
                // ones are ignored. Other certificates are collected only with
                // csoIncludeCertToMessage, and without that option the loop stops right after the
                // signing certificate.
                for(int i = 0, last = msgObj.getKeysRDN().getCount() - 1; i <= last; i++) {
                  rdnCertValue = msgObj.getKeysRDN().getValue(i);
                  if((pubCert == null) && SBBufferUtils.compareContent(msgObj.getKeysRDN().getOID(i), SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE)) {
                    pubCert = new TElX509Certificate(null);
                    pubCert.loadFromBuffer(rdnCertValue);
                    if((getSigningOptions() & SBCMS.csoIncludeCertToMessage) != SBCMS.csoIncludeCertToMessage)
                      break;
                    certs.add(pubCert, false);
                  }

                  else if((getSigningOptions() & SBCMS.csoIncludeCertToMessage) == SBCMS.csoIncludeCertToMessage) {
                    if(SBBufferUtils.compareContent(msgObj.getKeysRDN().getOID(i), SBDCPKIConstants.SB_OID_DC_CERTIFICATE)) {
                      bufCert.loadFromBuffer(rdnCertValue);
                      certs.add(bufCert, false);
                    }
                  }
                }
              }
              // The issuer and serial number come from the returned signing certificate, or else
              // from the message's first certificate. With neither, 0x00002424 is raised.
              if(pubCert != null)
                adjustIssuerFields(pubCert);
              msg = getMessage();
              if(pubCert == null) {
                if(msg.getCertificates().getCount() > 0)
                  adjustIssuerFields(msg.getCertificates().getCertificate(0));
                else
                  throw new EElCMSError(0x00002424, "No signing certificate available");
              }
              {
                // Certificates are added to the message only when not already there.
                for(int i = 0, last = certs.getCount() - 1; i <= last; i++) {
                  if(msg.getCertificates().indexOf(certs.getCertificate(i)) < 0)
                    msg.getCertificates().add(certs.getCertificate(i), false);
                }
              }
            } finally {
              {
                Object[] holder;
                holder = new Object[] {bufCert};
                SBUtils.freeAndNil(holder);
                bufCert = (TElX509Certificate )holder[0];
              }
              if(pubCert != null) {
                {
                  Object[] holder;
                  holder = new Object[] {pubCert};
                  SBUtils.freeAndNil(holder);
                  pubCert = (TElX509Certificate )holder[0];
                }
              }
            }

          } finally {
            {
              Object[] holder;
              holder = new Object[] {certs};
              SBUtils.freeAndNil(holder);
              certs = (TElMemoryCertStorage )holder[0];
            }
          }

        } finally {
        }
      }
    } finally {
      // The working arrays are released on every exit path, including the early return above.
      byte[][] rdnCertValueHolder = new byte[][]{rdnCertValue};
      byte[][] signatureHolder = new byte[][]{signature};
      byte[][] asyncIdHolder = new byte[][]{asyncId};
      SBUtils.releaseArrays(rdnCertValueHolder, signatureHolder, asyncIdHolder);
      rdnCertValue = rdnCertValueHolder[0];
      signature = signatureHolder[0];
      asyncId = asyncIdHolder[0];
    }
  }
  // Hashes the DER encodings of the attribute's OID and of its value SET
  public static final void hashAttribute(CMSVars876 n, TElCMSProperty attr, byte[] attrOID, byte[] attrValue, String buggyOID, TElHashFunction f, boolean processBuggyOID) {
      TElASN1SimpleTag tag;
      byte[] buf = new byte[0];
      int bufLen;
      byte[][] bufHolder;
      int[] lenHolder;
      // When attr is given, its object ID and value are used and attrOID and attrValue are
      // ignored. The output goes to f, or to n.Func when f is null.
      tag = TElASN1SimpleTag.createInstance();
      try {
        // For example, a 3-byte OID encodes as 06 03 followed by those bytes, so 5 bytes are
        // hashed.
        if(attr == null)
          tag.setContent(attrOID);
        else tag.setContent(attr.getObjectID());
        tag.setTagId((byte)0x06);
        bufLen = 0;
        bufHolder = new byte[][]{buf};
        lenHolder = new int[]{bufLen};
        // Each encoding runs twice: the first call sizes the buffer and the second writes into it.
        tag.saveToBuffer(bufHolder, lenHolder);
        buf = bufHolder[0];
        bufLen = lenHolder[0];
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[bufLen], false, true);
        bufHolder = new byte[][]{buf};
        lenHolder = new int[]{bufLen};
        tag.saveToBuffer(bufHolder, lenHolder);
        buf = bufHolder[0];
        bufLen = lenHolder[0];
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[bufLen], false, true);
        if(f == null)
          n.Func.update(buf, 0, bufLen);
        else f.update(buf, 0, bufLen);
        if(attr == null) {
          tag.setContent(SBBufferUtils.cloneArray(attrValue));
        }

        else tag.setContent(attr.getValue());
        // The value bytes are wrapped as a SET (0x31), the DER form of an attribute's value set.
        tag.setTagId((byte)0x31);
        bufLen = 0;
        bufHolder = new byte[][]{buf};
        lenHolder = new int[]{bufLen};
        tag.saveToBuffer(bufHolder, lenHolder);
        buf = bufHolder[0];
        bufLen = lenHolder[0];
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[bufLen], false, true);
        bufHolder = new byte[][]{buf};
        lenHolder = new int[]{bufLen};
        tag.saveToBuffer(bufHolder, lenHolder);
        buf = bufHolder[0];
        bufLen = lenHolder[0];
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[bufLen], false, true);
        if(f == null)
          n.Func.update(buf, 0, bufLen);
        else f.update(buf, 0, bufLen);
        // The extra hash receives only the value content, without the SET header. This happens
        // only when both n.CalcBuggyValue and processBuggyOID hold.
        if (n.CalcBuggyValue && processBuggyOID)
            n.BuggyFunc.update(tag.getContent(), 0, tag.getContent()!=null?tag.getContent().length:0);
        
      } finally {
        {
          Object[] holder;
          holder = new Object[] {tag};
          SBUtils.freeAndNil(holder);
          tag = (TElASN1SimpleTag )holder[0];
        }
        byte[][] releaseHolder = new byte[][]{buf};
        SBUtils.releaseArray(releaseHolder);
        buf = releaseHolder[0];
      }
  }

  /**
   * Returns the caller's digest info packed at initiation, which is the second element of the
   * async data. Empty additional data gives an empty array.
   */
  public static byte[] extractAdditionalDataFromAsyncState(Class<? extends TElCMSSignature> signatureType, TElDCAsyncState asyncState) {
      byte[] keyID = new byte[] {};

      byte[] extraData = new byte[] {};
      byte[] ad = new byte[] {};
      byte[] result;
      ad = SBDCDef.defaultDCRequestFactory().extractAdditionalData(asyncState);
      byte[][] keyIDHolder = new byte[][]{keyID};
      byte[][] extraDataHolder = new byte[][]{extraData};
      decodeAsyncData(signatureType, ad, keyIDHolder, extraDataHolder);
      keyID = keyIDHolder[0];
      extraData = extraDataHolder[0];
      // The result is cloned before the decoded arrays are released.
      result = SBBufferUtils.cloneArray(extraData);
      SBUtils.releaseArray(new byte[][]{keyID});
      SBUtils.releaseArray(new byte[][]{ extraData });
      return result;
  }
  /**
   * Timestamps the signature value. The encrypted digest is hashed with the client's algorithm and
   * sent to the TSA, and a non-empty reply becomes a signature timestamp. Returns its index, or -1
   * when the reply holds no token.
   */
  public final int addTimestamp(TElCustomTSPClient client) {
    int Result;
    TElTSPReply reply;
    TElHashFunction hashFunc;
    byte[] digest;
    byte[] digestData;
    int errorCode;
    TElCMSTimestamp ts;
    reply = new TElTSPReply();
    digest = new byte[0];
    digestData = new byte[0];
    if((SBUtils.getTimeLen() & 0xffffffffL) != 1L)
      SBCMS.tickCounter();
    // Only a signature in state ordinal 0 can be timestamped; otherwise 0x2423 is raised.
    if(getState().fpcOrdinal() != 0)
      throw new EElCMSError(0x00002423, "No signed data found");
    try {
      hashFunc = new TElHashFunction(client.getHashAlgorithm(), (TElCustomCryptoProvider) null);
      try {
        // A clone of the encrypted digest is hashed and then released in finally.
        digestData = SBBufferUtils.cloneArray(FPKCS7Signer.getEncryptedDigest());
        hashFunc.update(digestData, 0, digestData !=null? digestData.length : 0);
        digest = hashFunc.finish();
      } finally {
        {
          Object[] holder;
          holder = new Object[] {hashFunc};
          SBUtils.freeAndNil(holder);
          hashFunc = (TElHashFunction )holder[0];
        }
      }
      // A non-zero client result raises 0x2431 carrying that code, and no timestamp is added.
      errorCode = client.timestamp(digest, reply);
      if(errorCode != 0)
        throw new EElCMSError(0x00002431, errorCode, "Failed to timestamp signature (error %d)", errorCode);
      if((reply.ReplyCMS!=null?reply.ReplyCMS.length:0) > 0) {
        ts = new TElCMSTimestamp(this, reply.ReplyCMS);
        Result = FTimestamps.add_2(ts);
      }
      else Result = -1;
    } finally {
      {
        byte[][] digestDataHolder = new byte[][]{digestData};
        SBUtils.releaseArray(digestDataHolder);
        digestData = digestDataHolder[0];
      }
      {
        byte[][] digestHolder = new byte[][]{digest};
        SBUtils.releaseArray(digestHolder);
        digest = digestHolder[0];
      }
    }
    return Result;
  }
  /**
   * Adds a timestamp token obtained elsewhere as a signature timestamp and returns its index.
   */
  public final int addTimestamp(byte[] tst) {
    int Result;
    TElCMSTimestamp ts;
    ts = new TElCMSTimestamp(this, tst);
    Result = FTimestamps.add_2(ts);
    return Result;
  }
  /**
   * Timestamps the message content rather than the signature. It walks FSubject up through parent
   * signatures to the signed message; a timestamp or any other subject ends the walk with "No
   * signed data found". The reply is stored as a content timestamp, which adjustAttributes writes
   * as a signed attribute. The signature state is not checked here.
   */
  public final int addContentTimestamp(TElCustomTSPClient client) {
    int Result;
    TObject p;
    TElTSPReply reply;
    TElHashFunction hashFunc;
    byte[] digest;
    int errorCode;
    TElCMSTimestamp ts;
    reply = new TElTSPReply();
    digest = new byte[0];
    if((SBUtils.getTimeLen() & 0xffffffffL) != 1L)
      SBCMS.tickCounter();
    try {
      p = FSubject;
      while(!(p instanceof TElSignedCMSMessage)) {
        if(p instanceof TElCMSSignature)
          p = ((TElCMSSignature )p).FSubject;
        else
          p = null;
        if(p == null)
          break;
      }
      if(p == null)
        throw new EElCMSError(0x00002423, "No signed data found");
      hashFunc = new TElHashFunction(client.getHashAlgorithm(), (TElCustomCryptoProvider) null);
      try {
        // csoUsePlainContentForTimestampHashes forces reading the content stream instead of
        // hashing the raw content bytes.
        addToDigest(hashFunc, ((TElSignedCMSMessage )p).FContent, (getSigningOptions() & SBCMS.csoUsePlainContentForTimestampHashes) == SBCMS.csoUsePlainContentForTimestampHashes);
        digest = hashFunc.finish();
      } finally {
        {
          Object[] holder;
          holder = new Object[] {hashFunc};
          SBUtils.freeAndNil(holder);
          hashFunc = (TElHashFunction )holder[0];
        }
      }
      errorCode = client.timestamp(digest, reply);
      if(errorCode != 0)
        throw new EElCMSError(0x00002431, errorCode, "Failed to timestamp signature (error %d)", errorCode);
      if((reply.ReplyCMS!=null?reply.ReplyCMS.length:0) > 0) {
        ts = new TElCMSTimestamp(this, reply.ReplyCMS);
        ts.FTimestampType = TSBCMSTimestampType.cvtContent;
        Result = FContentTimestamps.add_2(ts);
      }
      else Result = -1;
    } finally {
      {
        byte[][] digestHolder = new byte[][]{digest};
        SBUtils.releaseArray(digestHolder);
        digest = digestHolder[0];
      }
    }
    return Result;
  }
  /**
   * Adds a content timestamp token obtained elsewhere and returns its index.
   */
  public final int addContentTimestamp(byte[] tst) {
    int Result;
    TElCMSTimestamp ts;
    ts = new TElCMSTimestamp(this, tst);
    ts.FTimestampType = TSBCMSTimestampType.cvtContent;
    Result = FContentTimestamps.add_2(ts);
    return Result;
  }

	// Builds the ATS hash index: hash algorithm, certificate hashes,
	// revocation info hashes and unsigned attribute hashes.
	public static final byte[] prepareATSHashIndex(
			CMSVars876 NestedVars, TElSignedCMSMessage Message, TElPKCS7Signer Signer) {
		// The result is SEQUENCE { AlgorithmIdentifier, SEQUENCE of certificate hashes, SEQUENCE
		// of revocation hashes, SEQUENCE of attribute hashes }, with each hash an OCTET STRING.
		byte[] Result = new byte[0];
		TSBInteger ASize = new TSBInteger();
		byte[] ABytes = new byte[0];
		TElASN1ConstrainedTag Root = TElASN1ConstrainedTag.createInstance();
		try {
			Root.setTagId((byte) 48);
			SBPKCS7Utils
					.saveAlgorithmIdentifier(((TElASN1ConstrainedTag) Root.getField(Root.addField(true))),
							SBConstants
									.getOIDByAlgorithm(NestedVars.HashAlgorithm),
							SBUtils.emptyArray(), (byte) 0, true);
			TElASN1ConstrainedTag Certs = ((TElASN1ConstrainedTag) Root
					.getField(Root.addField(true)));
			Certs.setTagId((byte) 48);
			// stop is the last index, and the do-while loops run only when the list is non-empty.
			int stop = Message.getCertificates().getCount() - 1;
			if (stop >= 0) {
				int i = -1;
				do {
					i++;
					// the first call reports the required size, the second fills the resized buffer
					(TSBInteger.assign(0)).fpcDeepCopy(ASize);
					Message.getCertificates().getCertificate(i)
							.saveToBuffer(ABytes, ASize);
					ABytes = ((byte[]) system.fpc_setlength_dynarr_generic(
							ABytes,
							new byte[(TSBInteger.assign(ASize))],
							false, true));
					Message.getCertificates().getCertificate(i)
							.saveToBuffer(ABytes, ASize);
					ABytes = ((byte[]) system.fpc_setlength_dynarr_generic(
							ABytes,
							new byte[(TSBInteger.assign(ASize))],
							false, true));
					// Each certificate is hashed over its full encoding with the algorithm in
					// NestedVars.HashAlgorithm.
					byte[] Hash = ($calculateValidationTimestampImprint$2472$hashBuffer(
							NestedVars, ABytes, 0,
							(TSBInteger.assign(ASize)),
							NestedVars.HashAlgorithm));
					{
						byte[][] tempVar = new byte[1][];
						system.fpc_initialize_array_dynarr(tempVar, 0);
						tempVar[0] = ABytes;
						SBUtils.releaseArray(tempVar);
						ABytes = tempVar[0];
					}
					TElASN1SimpleTag Certificate = ((TElASN1SimpleTag) Certs
							.getField(Certs.addField(false)));
					Certificate.setTagId((byte) 4);
					Certificate.setContent(Hash);
					{
						byte[][] tempVar = new byte[1][];
						system.fpc_initialize_array_dynarr(tempVar, 0);
						tempVar[0] = Hash;
						SBUtils.releaseArray(tempVar);
						Hash = tempVar[0];
					}
				} while (!(stop == i));
			}
			// Certs is reused for the revocation list. CRL hashes and then OCSP hashes go into the
			// same SEQUENCE.
			Certs = ((TElASN1ConstrainedTag) Root.getField(Root.addField(true)));
			Certs.setTagId((byte) 48);
			stop = Message.getCRLs().getCount() - 1;
			if (stop >= 0) {
				int i = -1;
				do {
					i++;
					(TSBInteger.assign(0)).fpcDeepCopy(ASize);
					Message.getCRLs().getCRL(i).saveToBuffer(ABytes, ASize);
					ABytes = ((byte[]) system.fpc_setlength_dynarr_generic(
							ABytes,
							new byte[(TSBInteger.assign(ASize))],
							false, true));
					Message.getCRLs().getCRL(i).saveToBuffer(ABytes, ASize);
					ABytes = ((byte[]) system.fpc_setlength_dynarr_generic(
							ABytes,
							new byte[(TSBInteger.assign(ASize))],
							false, true));
					byte[] Hash = ($calculateValidationTimestampImprint$2472$hashBuffer(
							NestedVars, ABytes, 0,
							(TSBInteger.assign(ASize)),
							NestedVars.HashAlgorithm));
					{
						byte[][] tempVar = new byte[1][];
						system.fpc_initialize_array_dynarr(tempVar, 0);
						tempVar[0] = ABytes;
						SBUtils.releaseArray(tempVar);
						ABytes = tempVar[0];
					}
					TElASN1SimpleTag Certificate = ((TElASN1SimpleTag) Certs
							.getField(Certs.addField(false)));
					Certificate.setTagId((byte) 4);
					Certificate.setContent(Hash);
					{
						byte[][] tempVar2 = new byte[1][];
						system.fpc_initialize_array_dynarr(tempVar2, 0);
						tempVar2[0] = Hash;
						SBUtils.releaseArray(tempVar2);
						Hash = tempVar2[0];
					}
				} while (!(stop == i));
			}
			// OCSP responses are wrapped as [1] { OID, response } and hashed into the revocation info list
			TElASN1ConstrainedTag Ocsp = new TElASN1ConstrainedTag();
			try {
				Ocsp.setTagId((byte) 161);
				TElASN1SimpleTag OcspType = ((TElASN1SimpleTag) Ocsp
						.getField(Ocsp.addField(false)));
				OcspType.setTagId((byte) 6);
				OcspType.setContent(TByteArrayConst
						.assign(SBOCSPCommon.SB_OID_OCSP_RESPONSE));
				TElASN1SimpleTag OcspResponse = ((TElASN1SimpleTag) Ocsp
						.getField(Ocsp.addField(false)));
				// The response field has no header of its own, so the encoded OCSP response
				// follows the OID directly inside the [1] wrapper.
				OcspResponse.setWriteHeader(false);
				stop = Message.getOCSPResponses().getCount() - 1;
				if (stop >= 0) {
					int i = -1;
					do {
						i++;
						(TSBInteger.assign(0)).fpcDeepCopy(ASize);
						Message.getOCSPResponses().getResponse(i)
								.save(ABytes, 0, ASize);
						ABytes = ((byte[]) system.fpc_setlength_dynarr_generic(
								ABytes,
								new byte[(TSBInteger.assign(ASize))],
								false, true));
						Message.getOCSPResponses().getResponse(i)
								.save(ABytes, 0, ASize);
						ABytes = ((byte[]) system.fpc_setlength_dynarr_generic(
								ABytes,
								new byte[(TSBInteger.assign(ASize))],
								false, true));
						// One wrapper tag serves every response; only the content of its second
						// field changes.
						OcspResponse.setContent(ABytes);
						{
							byte[][] tempVar3 = new byte[1][];
							system.fpc_initialize_array_dynarr(tempVar3, 0);
							tempVar3[0] = ABytes;
							SBUtils.releaseArray(tempVar3);
							ABytes = tempVar3[0];
						}
						(TSBInteger.assign(0)).fpcDeepCopy(ASize);
						Ocsp.saveToBuffer(ABytes, ASize);
						ABytes = ((byte[]) system.fpc_setlength_dynarr_generic(
								ABytes, new byte[(TSBInteger.assign(ASize))],
								false, true));
						Ocsp.saveToBuffer(ABytes, ASize);
						ABytes = ((byte[]) system.fpc_setlength_dynarr_generic(
								ABytes, new byte[(TSBInteger.assign(ASize))],
								false, true));
						byte[] Hash = ($calculateValidationTimestampImprint$2472$hashBuffer(
								NestedVars, ABytes, 0,
								(TSBInteger.assign(ASize)),
								NestedVars.HashAlgorithm));
						{
							byte[][] tempVar3 = new byte[1][];
							system.fpc_initialize_array_dynarr(tempVar3, 0);
							tempVar3[0] = ABytes;
							SBUtils.releaseArray(tempVar3);
							ABytes = tempVar3[0];
						}
						TElASN1SimpleTag Certificate = ((TElASN1SimpleTag) Certs
								.getField(Certs.addField(false)));
						Certificate.setTagId((byte) 4);
						Certificate.setContent(Hash);
						{
							byte[][] tempVar4 = new byte[1][];
							system.fpc_initialize_array_dynarr(tempVar4, 0);
							tempVar4[0] = Hash;
							SBUtils.releaseArray(tempVar4);
							Hash = tempVar4[0];
						}
					} while (!(stop == i));
				}
			} finally {
				Object[] tempVar5 = { Ocsp };
				SBUtils.freeAndNil(tempVar5);
				Ocsp = (TElASN1ConstrainedTag) tempVar5[0];
			}
			TElASN1ConstrainedTag Attrs = ((TElASN1ConstrainedTag) Root
					.getField(Root.addField(true)));
			Attrs.setTagId((byte) 48);
			NestedVars.TmpAttrs = new TElPKCS7Attributes();
			try {
				// The hashed attributes are the ones a save would produce: rebuilt from the typed
				// properties, or the signer's existing attributes when FPreserveUnsignedAttributes
				// is set.
				if (!NestedVars.owner.FPreserveUnsignedAttributes) {
					NestedVars.owner.saveUnsignedAttributes(NestedVars.TmpAttrs);
				} else {
					NestedVars.owner.FPKCS7Signer.getUnauthenticatedAttributes()
							.copy(NestedVars.TmpAttrs);
				}
				// Raw sequences are recomputed so each hash covers the current DER of one whole
				// attribute.
				NestedVars.TmpAttrs.recalculateRawAttributeSequences();
				stop = NestedVars.TmpAttrs.getCount() - 1;
				if (stop >= 0) {
					int i = -1;
					do {
						i++;
						byte[] RawSequence = NestedVars.TmpAttrs.getRawAttributeSequence(i);
						byte[] Hash = ($calculateValidationTimestampImprint$2472$hashBuffer(
								NestedVars,
								RawSequence,
								0,
								(RawSequence != null ? RawSequence.length
										: 0),
								NestedVars.HashAlgorithm));
						TElASN1SimpleTag Attribute = ((TElASN1SimpleTag) Attrs
								.getField(Attrs.addField(false)));
						Attribute.setTagId((byte) 4);
						Attribute.setContent(Hash);
						{
							byte[][] tempVar6 = new byte[1][];
							system.fpc_initialize_array_dynarr(tempVar6, 0);
							tempVar6[0] = Hash;
							SBUtils.releaseArray(tempVar6);
							Hash = tempVar6[0];
						}
					} while (!(stop == i));
				}
			} finally {
				Object[] tempVar7 = { NestedVars.TmpAttrs };
				SBUtils.freeAndNil(tempVar7);
				NestedVars.TmpAttrs = (TElPKCS7Attributes) tempVar7[0];
			}
			(TSBInteger.assign(0)).fpcDeepCopy(ASize);
			Root.saveToBuffer(Result, ASize);
			Result = ((byte[]) system.fpc_setlength_dynarr_generic(Result,
					new byte[(TSBInteger.assign(ASize))], false, true));
			Root.saveToBuffer(Result, ASize);
			return ((byte[]) system.fpc_setlength_dynarr_generic(Result,
					new byte[(TSBInteger.assign(ASize))], false, true));
		} finally {
			Object[] tempVar8 = { Root };
			SBUtils.freeAndNil(tempVar8);
			Root = (TElASN1ConstrainedTag) tempVar8[0];
		}
	}

	// Checks that every hash listed in the ATS hash index matches a certificate,
	// revocation item or unsigned attribute of the message.
	public static final boolean checkATSHashIndex(
			CMSVars876 NestedVars, TElSignedCMSMessage Message, TElPKCS7Signer Signer,
			byte[] Index) {
		// Returns false at the first listed hash that matches no actual item; actual items missing
		// from the index do not matter. All hashes use the algorithm read from the index.
		boolean Result = false;
		TElATSHashIndexProcessor Processor;
		TElByteArrayList ActualHashes;
		int I;
		Processor = new TElATSHashIndexProcessor();
		ActualHashes = new TElByteArrayList();
		try {
			// A null Index is loaded as zero bytes.
			Processor.load(Index, 0, Index != null ? Index.length : 0);
			int stop = Message.getCertificates().getCount() - 1;
			if (stop >= 0) {
				I = -1;
				do {
					I++;
					ActualHashes
							.add(Message.getCertificates()
									.getCertificate(I)
									.getCertificateHash(
											Processor.getHashAlgorithm()));
				} while (!(stop == I));
			}
			stop = Processor.getCertHashesCount() - 1;
			if (stop >= 0) {
				I = -1;
				do {
					I++;
					if (ActualHashes.indexOf(Processor.getCertHash(I)) < 0) {
						Result = false;
						return Result;
					}
				} while (!(stop == I));
			}
			// ActualHashes is emptied between groups, so a certificate hash cannot satisfy a
			// revocation entry.
			ActualHashes.clear();
			stop = Message.getCRLs().getCount() - 1;
			if (stop >= 0) {
				I = -1;
				do {
					I++;
					ActualHashes.add(Message.getCRLs().getCRL(I)
							.getCRLHash(Processor.getHashAlgorithm()));
				} while (!(stop == I));
			}
			// CRL and OCSP hashes are pooled, matching prepareATSHashIndex, where both go into one
			// SEQUENCE.
			stop = Message.getOCSPResponses().getCount() - 1;
			if (stop >= 0) {
				I = -1;
				do {
					I++;
					ActualHashes.add(Message.getOCSPResponses()
							.getResponse(I)
							.getOCSPResponseHash(Processor.getHashAlgorithm()));
				} while (!(stop == I));
			}
			stop = Processor.getRevInfoHashesCount() - 1;
			if (stop >= 0) {
				I = -1;
				do {
					I++;
					if (ActualHashes.indexOf(Processor.getRevInfoHash(I)) < 0) {
						Result = false;
						return Result;
					}
				} while (!(stop == I));
			}
			ActualHashes.clear();
			NestedVars.TmpAttrs = new TElPKCS7Attributes();
			try {
				// Unlike prepareATSHashIndex, this takes the signer's unsigned attributes as they
				// stand.
				Signer.getUnauthenticatedAttributes().copy(NestedVars.TmpAttrs);
				NestedVars.TmpAttrs.recalculateRawAttributeSequences();
				stop = NestedVars.TmpAttrs.getCount() - 1;
				if (stop >= 0) {
					I = -1;
					do {
						I++;
						byte[] RawSequence = NestedVars.TmpAttrs.getRawAttributeSequence(I);
						byte[] LengthSequence = NestedVars.TmpAttrs.getRawAttributeSequence(I);
						ActualHashes
								.add($calculateValidationTimestampImprint$2472$hashBuffer(
										NestedVars,
										RawSequence,
										0,
										(LengthSequence != null ? LengthSequence.length : 0),
										Processor.getHashAlgorithm()));
					} while (!(stop == I));
				}
			} finally {
				Object[] tempVar = { NestedVars.TmpAttrs };
				SBUtils.freeAndNil(tempVar);
				NestedVars.TmpAttrs = (TElPKCS7Attributes) tempVar[0];
			}
			stop = Processor.getAttributeHashesCount() - 1;
			if (stop >= 0) {
				I = -1;
				do {
					I++;
					if (ActualHashes.indexOf(Processor.getAttributeHash(I)) < 0) {
						Result = false;
						return Result;
					}
				} while (!(stop == I));
			}
			Result = true;
			return Result;
		} finally {
			Object[] tempVar3 = { Processor };
			SBUtils.freeAndNil(tempVar3);
			Processor = (TElATSHashIndexProcessor) tempVar3[0];
			Object[] tempVar2 = { ActualHashes };
			SBUtils.freeAndNil(tempVar2);
			ActualHashes = (TElByteArrayList) tempVar2[0];
		}
	}

    /**
     * Computes the imprint for a validation timestamp of the given type: ES-C, cert/CRL, archive,
     * archive v2 or archive v3. With calcBuggyValue, buggyTSValue and plainTSValue receive
     * alternate digests built in parallel. A non-zero limitTime drops later signature timestamps,
     * tsIndex limits archive inputs, and atsHashIndex is either checked or, when empty, built for
     * v3.
     */
    protected final byte[] calculateValidationTimestampImprint(TSBCMSTimestampType type, int hashAlgorithm, int tsIndex, boolean calcBuggyValue, byte[][] buggyTSValue, byte[][] plainTSValue, Date limitTime, byte[][] atsHashIndex) {
        try
        {
        CMSVars876 state = new CMSVars876();
        byte[] envatt = new byte[0];
        TElHashFunction tmp = null;
        TObject subject;
        IElPKCS7SignedDataCommon sd;
        int i;
        int j;
        TElClientTSPInfo info;

        state.hiddenFunc = null;
        state.hiddenBuggyFunc = null;
        state.hiddenTmpAttrs = null;
        state.owner = this;
        state.HashAlgorithm = hashAlgorithm;
        state.CalcBuggyValue = calcBuggyValue;
        // plainTSValue is emptied first, so it stays empty for the types that never set tmp.
        plainTSValue[0] = SBUtils.emptyArray();
        state.Func = new TElHashFunction(state.HashAlgorithm, (TElCustomCryptoProvider)null);
        // Func yields the returned imprint, while BuggyFunc and tmp yield the alternates. All
        // three use the same algorithm.
        state.BuggyFunc = new TElHashFunction(state.HashAlgorithm, (TElCustomCryptoProvider)null);

        try
        {
            switch (type.fpcOrdinal())
            {
                case 1 : { // ES-C timestamp
                    // ES-C input starts with the signature value.
                    byte[] encryptedDigest = state.owner.FPKCS7Signer.getEncryptedDigest();
                    state.Func.update(encryptedDigest);
                    if (state.CalcBuggyValue)
                        state.BuggyFunc.update(encryptedDigest);

                    // signature timestamps and references go into a copy of the main hash
                    tmp = (TElHashFunction) state.Func.clone();

                    if (state.owner.getTimestampCount() > 0)
                    {
                        j = state.owner.getTimestampCount() - 1;
                        for(i = 0;
                    i <= j;
                    i++)
                        {
                            // A zero limitTime means no limit. For example, with timestamps at
                            // 10:00 and 12:00 and limitTime 11:00, only the first is hashed.
                            if ((limitTime.compareTo(SBDateUtils.dateTimeFromOADate(0.0)) == 0) ||    
                                (state.owner.getTimestamp(i).getInfo().getTime().compareTo(limitTime) <= 0))
                            {
                                byte[] tsToken = state.owner.getTimestamp(i).save();
                                hashAttribute(state, null, TByteArrayConst.assign(SBConstants.SB_OID_TIMESTAMP_TOKEN), tsToken, "01-signature-timestamp", tmp, true);
                            }
                        }
                    }
                   
                    // These writer settings change how FRevocationRefs encodes itself from now on,
                    // not only for this hash.
                    if ((state.owner.FSigningOptions & SBCMS.csoDigitPADSSCompatibility) == 
                        SBCMS.csoDigitPADSSCompatibility) {
                        state.owner.FRevocationRefs.setAddASN1ExplicitTagsForEmptyRecords(true);
                        state.owner.FRevocationRefs.setWriteMode(TSBCMSRevocationRefsWriteMode.rrwmWriteOCSPIfPresent);
                    }
                    
                    // tmp receives the references from the typed properties in a fixed order,
                    // using hashAttribute's full attribute encoding.
                    hashAttribute(state, state.owner.getCertificateRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), "02-certificate-references", tmp, true);
                    hashAttribute(state, state.owner.getRevocationRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), "03-revocation-references", tmp, true);
                    
                    state.TmpAttrs = new TElPKCS7Attributes();
                    try
                    {
                        // Func receives timestamps and references as a save would produce them, in
                        // sorted order, so the two hashes can differ in both order and encoding.
                        if (!state.owner.FPreserveUnsignedAttributes)
                            state.owner.saveUnsignedAttributes(state.TmpAttrs);
                        else
                            state.owner.FPKCS7Signer.getUnauthenticatedAttributes().copy(state.TmpAttrs);
                            
                        state.TmpAttrs.sortLexicographically();
                               
                        j = state.TmpAttrs.getCount() - 1;
                        for(i = 0;
                    i <= j;
                    i++)
                        {
                            if (SBBufferUtils.compareContent(state.TmpAttrs.getAttribute(i), SBConstants.SB_OID_TIMESTAMP_TOKEN))
                            {                        
                                info = new TElClientTSPInfo();
                                try
                                {
                                    if ((state.TmpAttrs.getValue(i).getCount() > 0))
                                        info.parseCMS(state.TmpAttrs.getValue(i).getItem(0), false);
                                        
                                    if ((limitTime.compareTo(SBDateUtils.dateTimeFromOADate(0.0)) == 0) ||
                                        (info.getTime().compareTo(limitTime) <= 0))
                                    {
                                        // Only values within limitTime are hashed, using the time
                                        // parsed from each token.
                                        hashAttribute(state, null, TByteArrayConst.assign(SBConstants.SB_OID_TIMESTAMP_TOKEN), state.TmpAttrs.getValue(i).getItem(0), "101-signature-timestamp", state.Func, false);                                            
                                    }
                                }
                                finally
                                {
                                    Object[] freedInfo = {info};
                                    SBUtils.freeAndNil(freedInfo);
                                    info = (TElClientTSPInfo) freedInfo[0];
                                }
                            }
                            else
                            {
                                if (SBBufferUtils.compareContent(state.TmpAttrs.getAttribute(i), SBConstants.SB_OID_CERTIFICATE_REFS))
                                {
                                    hashAttribute(state, null, TByteArrayConst.assign(SBConstants.SB_OID_CERTIFICATE_REFS), state.TmpAttrs.getValue(i).getItem(0), "xxx", state.Func, false);                                        
                                }
                                else
                                {
                                    if (SBBufferUtils.compareContent(state.TmpAttrs.getAttribute(i), SBConstants.SB_OID_REVOCATION_REFS))
                                    {
                                        hashAttribute(state, null, TByteArrayConst.assign(SBConstants.SB_OID_REVOCATION_REFS), state.TmpAttrs.getValue(i).getItem(0), "yyy", state.Func, false);                                            
                                    }
                                }
                            }
                        }
                    }
                    finally
                    {
                        Object[] freedAttrs = {state.TmpAttrs};
                        SBUtils.freeAndNil(freedAttrs);
                        state.TmpAttrs = (TElPKCS7Attributes) freedAttrs[0];
                    }
                    // the copy becomes the buggy hash, the former buggy hash gives the plain value
                    TElHashFunction buggyFunc = state.BuggyFunc;
                    state.BuggyFunc = tmp;
                    tmp = buggyFunc;
                    break;
                }
                // The cert/CRL input equals the ES-C input without the signature value and the
                // signature timestamps.
                case 2 : { // CertCRL timestamp
                    if ((state.owner.FSigningOptions & SBCMS.csoDigitPADSSCompatibility) == 
                        SBCMS.csoDigitPADSSCompatibility) {
                        state.owner.FRevocationRefs.setAddASN1ExplicitTagsForEmptyRecords(true);
                        state.owner.FRevocationRefs.setWriteMode(TSBCMSRevocationRefsWriteMode.rrwmWriteOCSPIfPresent);
                    }

                    // references go into a copy of the main hash
                    tmp = (TElHashFunction) state.Func.clone();

                    hashAttribute(state, state.owner.getCertificateRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), "", tmp, true);
                    hashAttribute(state, state.owner.getRevocationRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), "", tmp, true);

                    state.TmpAttrs = new TElPKCS7Attributes();
                    try
                    {
                        if (!state.owner.FPreserveUnsignedAttributes)
                            state.owner.saveUnsignedAttributes(state.TmpAttrs);
                        else
                            state.owner.FPKCS7Signer.getUnauthenticatedAttributes().copy(state.TmpAttrs);

                        state.TmpAttrs.sortLexicographically();

                        j = state.TmpAttrs.getCount() - 1;
                        for(i = 0;
                    i <= j;
                    i++)
                        {
                            if (SBBufferUtils.compareContent(state.TmpAttrs.getAttribute(i), SBConstants.SB_OID_CERTIFICATE_REFS))
                            {
                                hashAttribute(state, null, TByteArrayConst.assign(SBConstants.SB_OID_CERTIFICATE_REFS), state.TmpAttrs.getValue(i).getItem(0), "xxx", state.Func, false);
                            }
                            else
                            {
                                if (SBBufferUtils.compareContent(state.TmpAttrs.getAttribute(i), SBConstants.SB_OID_REVOCATION_REFS))
                                {
                                    hashAttribute(state, null, TByteArrayConst.assign(SBConstants.SB_OID_REVOCATION_REFS), state.TmpAttrs.getValue(i).getItem(0), "yyy", state.Func, false);
                                }
                            }
                        }
                    }
                    finally
                    {
                        Object[] freedAttrs = {state.TmpAttrs};
                        SBUtils.freeAndNil(freedAttrs);
                        state.TmpAttrs = (TElPKCS7Attributes) freedAttrs[0];
                    }
                    // the copy becomes the buggy hash, the former buggy hash gives the plain value
                    TElHashFunction buggyFunc = state.BuggyFunc;
                    state.BuggyFunc = tmp;
                    tmp = buggyFunc;
                    break;
                }
                // Archive input, all into Func (hashAttribute with a null f), and into BuggyFunc
                // for the raw-value variant. The order is: content, encoded signed attributes,
                // signature value, signature timestamps, references, certificate values,
                // revocation values, ES-C and cert/CRL timestamps, then the earlier archive
                // timestamps.
                case 3 : { // archive timestamp
                    subject = state.owner.FSubject;
                    // The walk climbs parent signatures until it reaches a message. A null subject
                    // ends it with 9251.
                    while (!(subject instanceof TElSignedCMSMessage) &&
                        !(subject instanceof TElSignedAndEnvelopedCMSMessage)) {
                        if (subject instanceof TElCMSSignature)
                            subject = ((TElCMSSignature)subject).FSubject;
                        if (subject == null)
                            break;
                    }
                    if (subject == null)
                        throw new EElCMSError(9251, "No signed data found");
                    // The content always comes first, with the stream read when
                    // csoUsePlainContentForTimestampHashes is set.
                    state.owner.addToDigest(state.Func, ((TElSignedCMSMessage)subject).FContent, (state.owner.getSigningOptions() & SBCMS.csoUsePlainContentForTimestampHashes) == SBCMS.csoUsePlainContentForTimestampHashes);
                    if (state.CalcBuggyValue)
                        state.owner.addToDigest(state.BuggyFunc, ((TElSignedCMSMessage)subject).FContent, (state.owner.getSigningOptions() & SBCMS.csoUsePlainContentForTimestampHashes) == SBCMS.csoUsePlainContentForTimestampHashes);
                    byte[] content = state.owner.FPKCS7Signer.getAuthenticatedAttributesPlain();
                    state.Func.update(content);
                    if (state.CalcBuggyValue)
                        state.BuggyFunc.update(content);
                     
                    byte[] encryptedDigest = state.owner.FPKCS7Signer.getEncryptedDigest();
                    state.Func.update(encryptedDigest);
                    if (state.CalcBuggyValue)
                        state.BuggyFunc.update(encryptedDigest);
                    
                    // The do-while starts i at -1, so it visits indexes 0 through j.
                    j = state.owner.getTimestampCount() - 1;
                    if (j >= 0) {
                        i = -1;
                        do
                        {
                            i++;
                            byte[] tsToken = state.owner.getTimestamp(i).save();
                            hashAttribute(state, null, TByteArrayConst.assign(SBConstants.SB_OID_TIMESTAMP_TOKEN), tsToken, "", null, true);
                        }
                        while (!(j <= i));
                    }
                    hashAttribute(state, state.owner.getCertificateRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), "", null, true);
                    if ((state.owner.FSigningOptions & SBCMS.csoDigitPADSSCompatibility) == 
                        SBCMS.csoDigitPADSSCompatibility) {
                        state.owner.FRevocationRefs.setAddASN1ExplicitTagsForEmptyRecords(true);
                        state.owner.FRevocationRefs.setWriteMode(TSBCMSRevocationRefsWriteMode.rrwmWriteOCSPIfPresent);
                    }
                    
                    hashAttribute(state, state.owner.getRevocationRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), "", null, true);
                    // Certificate values are encoded afresh from the current store, not taken from
                    // a stored attribute.
                    byte[] certValues = state.owner.saveCertValuesAttribute(state.owner.getCertificateValues());
                    hashAttribute(state, null, TByteArrayConst.assign(SBConstants.SB_OID_CERTIFICATE_VALUES), certValues, "", null, true);
                    
                    hashAttribute(state, state.owner.getRevocationValues(), SBUtils.emptyArray(), SBUtils.emptyArray(), "", null, true);
                    j = state.owner.getValidationTimestampCount() - 1;
                    if (j >= 0) {
                        i = -1;
                        do
                        {
                            i++;
                            if (state.owner.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 1) {
                                byte[] escTimestamp = state.owner.getValidationTimestamp(i).save();
                                hashAttribute(state, null, TByteArrayConst.assign(SBConstants.SB_OID_ESCTIMESTAMP), escTimestamp, "", null, true);
                            }
                        }
                        while (!(j <= i));
                    }
                    j = state.owner.getValidationTimestampCount() - 1;
                    if (j >= 0) {
                        i = -1;
                        do
                        {
                            i++;
                            if (state.owner.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 2) {
                                byte[] certCrlTimestamp = state.owner.getValidationTimestamp(i).save();
                                hashAttribute(state, null, TByteArrayConst.assign(SBConstants.SB_OID_CERTCRLTIMESTAMP), certCrlTimestamp, "", null, true);
                            }
                        }
                        while (!(j <= i));
                    }
                    j = state.owner.getValidationTimestampCount() - 1;
                    if (j >= 0) {
                        i = -1;
                        do
                        {
                            i++;
                            // With tsIndex set, only archive timestamps before that index count.
                            // For example, tsIndex 2 hashes at most indexes 0 and 1.
                            if ((tsIndex != -1) && (tsIndex <= i))
                                break;
                                
                            if (state.owner.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 3) {
                                byte[] archiveTimestamp = state.owner.getValidationTimestamp(i).save();
                                hashAttribute(state, null, TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP), archiveTimestamp, "", null, true);
                            }
                        }
                        while (!(j <= i));
                    }
                    break;
                }
                // Archive v2 input: optional enveloping prefix, content, optional postfix, encoded
                // certificates and CRLs, the signer's archival encoding, then the unsigned
                // attributes. Func gets them sorted, BuggyFunc gets the saved block with its first
                // byte set to 0xA1, and tmp, when created, gets them in stored order.
                case 4: { // archive timestamp v2
                    sd = state.owner.getSignedData();
                    if (sd == null)
                        throw new EElCMSError(9251, "No signed data found");
                    
                    subject = state.owner.FSubject;
                    while (!(subject instanceof TElSignedCMSMessage) &&
                        !(subject instanceof TElSignedAndEnvelopedCMSMessage)) {
                        if (subject instanceof TElCMSSignature)
                            subject = ((TElCMSSignature)subject).FSubject;
                        if (subject == null)
                            break;
                    }
                    if (subject == null)
                        throw new EElCMSError(9251, "No signed data found");
                    
                    // Unless csoSkipEnvContentInfoOnSigArchival is set, the content is framed by
                    // the enveloping bytes. The DER variant adds no separate postfix.
                    if ((state.owner.getSigningOptions() & SBCMS.csoSkipEnvContentInfoOnSigArchival) == 0) {
                        byte[] prefix;
                        if ((state.owner.getSigningOptions() & SBCMS.csoDEREncodeContentForATSv2) == SBCMS.csoDEREncodeContentForATSv2)
                            prefix = sd.getEnvelopedContentPrefixDER();
                        else
                            prefix = sd.getEnvelopedContentPrefix();
                        state.Func.update(prefix);
                        state.BuggyFunc.update(prefix);
                        byte[][] released = {prefix};
                        SBUtils.releaseArray(released);
                        // envatt keeps the released holder value and is reused below as the first
                        // buffer for sizing.
                        envatt = released[0];
                    }
                    
                    state.owner.addToDigest(state.Func, ((TElSignedCMSMessage)subject).FContent, false);
                    state.owner.addToDigest(state.BuggyFunc, ((TElSignedCMSMessage)subject).FContent, false);
                    if ((state.owner.getSigningOptions() & SBCMS.csoSkipEnvContentInfoOnSigArchival) == 0) {
                        if ((state.owner.getSigningOptions() & SBCMS.csoDEREncodeContentForATSv2) == 0) {
                            byte[] postfix = sd.getEnvelopedContentPostfix();
                            state.Func.update(postfix);
                            state.BuggyFunc.update(postfix);
                            byte[][] released = {postfix};
                            SBUtils.releaseArray(released);
                            envatt = released[0];
                        }
                    }

                    state.Func.update(sd.getEncodedCertificates());
                    state.BuggyFunc.update(sd.getEncodedCertificates());
                    state.Func.update(sd.getEncodedCRLs());
                    state.BuggyFunc.update(sd.getEncodedCRLs());
                    state.Func.update(state.owner.FPKCS7Signer.getArchivalEncodedValue());
                    state.BuggyFunc.update(state.owner.FPKCS7Signer.getArchivalEncodedValue());
                    state.TmpAttrs = new TElPKCS7Attributes();
                    try
                    {
                        state.owner.FPKCS7Signer.getUnauthenticatedAttributes().copy(state.TmpAttrs);
                        
                        if (tsIndex >= 0) {
                            // drop the v2/v3 archive timestamps that are not older than the given one
                            i = 0;
                            j = 0;
                            while (state.TmpAttrs.getCount() > i) {
                                if (SBBufferUtils.compareContent(state.TmpAttrs.getAttribute(i), SBConstants.SB_OID_ARCHIVETIMESTAMP2) ||
                                    SBBufferUtils.compareContent(state.TmpAttrs.getAttribute(i), SBConstants.SB_OID_ARCHIVETIMESTAMP3)) {
                                    // j counts the v2/v3 archive attributes seen so far, and the
                                    // loop finds the j-th v2/v3 validation timestamp (k counts
                                    // them). The attribute is removed unless that timestamp is
                                    // strictly earlier than timestamp tsIndex. For example, with
                                    // timestamps at 1:00 and 2:00 and tsIndex at the 2:00 one, the
                                    // first stays and the second is removed.
                                    boolean needToRemove = false;
                                    int last = state.owner.getValidationTimestampCount() - 1;
                                    int k = 0;
                                    for (int n = 0; n <= last; n++) {
                                        if ((state.owner.getValidationTimestamp(n).getTimestampType().fpcOrdinal() == 4) ||
                                            (state.owner.getValidationTimestamp(n).getTimestampType().fpcOrdinal() == 5)) {
                                            if (j == k) {
                                                if (SBDateUtils.dateTimeCompare(
                                                    state.owner.getValidationTimestamp(n).getInfo().getTime(),
                                                    state.owner.getValidationTimestamp(tsIndex).getInfo().getTime()) < 0)
                                                    break;
                                                needToRemove = true;
                                                break;
                                            }
                                            k++;
                                        }
                                    }
                                    if (!needToRemove)                                        
                                        i++;
                                    else state.TmpAttrs.remove(i);
                                    j++;
                                    tmp = null;
                                } else i++;
                            }                            
                        }
                                
                        if (state.CalcBuggyValue) {
                            // hash the saved unsigned attributes, tagged with 0xA1
                            int[] savedSize = new int[1];
                            int[] neededSize = {0};
                            // The first call sizes the block, and the second writes it at that
                            // size.
                            state.TmpAttrs.saveToBuffer(envatt, neededSize);
                            byte[] buffer = (byte[])system.fpc_setlength_dynarr_generic(envatt, new byte[neededSize[0]], false, true);
                            savedSize[0] = neededSize[0];
                            state.TmpAttrs.saveToBuffer(buffer, savedSize);
                            buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[savedSize[0]], false, true);
                            // The first byte, the tag of the encoded attribute block, is replaced
                            // with 0xA1 before hashing.
                            buffer[0] = (byte)0xa1;                                
                            state.BuggyFunc.update(buffer);
                        }
                            
                        if (state.CalcBuggyValue)
                            state.TmpAttrs.recalculateRawAttributeSequences();                        
                        
                        if (state.CalcBuggyValue) {
                            tmp = (TElHashFunction) state.Func.clone();

                            j = state.TmpAttrs.getCount() - 1;
                            if (j >= 0) {
                                i = -1;
                                do {
                                    i++;
                                    tmp.update(state.TmpAttrs.getRawAttributeSequence(i));
                                }
                                while (!(j <= i));
                            }
                        }
                        
                        // Sorting happens after the stored-order copy into tmp, so tmp and Func
                        // differ only in attribute order.
                        state.TmpAttrs.sortLexicographically();
                               
                        j = state.TmpAttrs.getCount() - 1;
                        if (j >= 0) {
                            i = -1;
                            do
                            {
                                i++;
                                state.Func.update(state.TmpAttrs.getRawAttributeSequence(i));                                    
                            }
                            while (!(j <= i));
                        }
                    }
                    finally
                    {
                        Object[] freedAttrs = {state.TmpAttrs};
                        SBUtils.freeAndNil(freedAttrs);
                        state.TmpAttrs = (TElPKCS7Attributes) freedAttrs[0];
                    }
                    break;
                }
                // Here the walk stops only at a TElSignedCMSMessage.
                case 5: { // archive timestamp v3
                    sd = state.owner.getSignedData();
                    if (sd == null)
                        throw new EElCMSError(9251, "No signed data found");
                    
                    subject = state.owner.FSubject;
                    while (!(subject instanceof TElSignedCMSMessage)) {
                        if (subject instanceof TElCMSSignature)
                            subject = ((TElCMSSignature)subject).FSubject;
                        if (subject == null)
                            break;
                    }
                    if (subject == null)
                        throw new EElCMSError(9251, "No signed data found");
                        
                    // content type, content hash, signer's archival value and the ATS hash index
                    byte[] ctype2 = SBASN1Tree.formatAttributeValue(6, sd.getContentType());
                    state.Func.update(ctype2);
                    
                    // The content is hashed separately, always from the stream, and only its
                    // digest enters Func.
                    TElHashFunction tmpHash = new TElHashFunction(state.HashAlgorithm, (TElCustomCryptoProvider)null);
                    byte[] contentHash;
                    try
                    {
                        state.owner.addToDigest(tmpHash, ((TElSignedCMSMessage)subject).FContent, true);
                        contentHash = tmpHash.finish();
                    }
                    finally
                    {
                        Object[] freedHash = {tmpHash};
                        SBUtils.freeAndNil(freedHash);
                        tmpHash = (TElHashFunction) freedHash[0];
                    }
                    state.Func.update(contentHash);
                    state.Func.update(state.owner.FPKCS7Signer.getArchivalEncodedValue());
                    
                    // A supplied index is checked only when csoCheckATSHashIndexElements is set;
                    // otherwise it is hashed as supplied.
                    if (((atsHashIndex[0] != null) ? atsHashIndex[0].length : 0) != 0)
                    {
                        if (((state.owner.getSigningOptions() & SBCMS.csoCheckATSHashIndexElements) == 
                            SBCMS.csoCheckATSHashIndexElements) &&                            
                            !checkATSHashIndex(state, (TElSignedCMSMessage)subject, state.owner.FPKCS7Signer, atsHashIndex[0]))
                        {
                            // the given hash index does not match, so random bytes are hashed in and the imprint cannot verify
                            byte[] randomValue = (byte[])system.fpc_setlength_dynarr_generic(contentHash, new byte[32], false, true);
                            SBRandom.sbRndGenerate(randomValue, 0, randomValue != null ? randomValue.length : 0);
                            state.Func.update(randomValue, 0, randomValue != null ? randomValue.length : 0);
                        }
                    }
                    else
                    {
                        // build the hash index from scratch
                        atsHashIndex[0] = prepareATSHashIndex(state, (TElSignedCMSMessage)subject, state.owner.FPKCS7Signer);
                    }
                    
                    // The index, given or built, is the last input. When built here, it is also
                    // returned through atsHashIndex so the caller can embed it.
                    state.Func.update(atsHashIndex[0]);
                    break;
                }
            }
            // Only Func's digest is returned. The alternates are finished only when CalcBuggyValue
            // is set, and plainTSValue only when tmp exists.
            byte[] result = state.Func.finish();
            if (state.CalcBuggyValue) {
                buggyTSValue[0] = state.BuggyFunc.finish();
                if (tmp != null)
                    plainTSValue[0] = tmp.finish();
            }
            return result;
        }
        finally
        {
            // All three hash objects are freed on every path, including the ones swapped between
            // BuggyFunc and tmp.
            Object[] freedFunc = {state.Func};
            SBUtils.freeAndNil(freedFunc);
            state.Func = (TElHashFunction) freedFunc[0];
            Object[] freedBuggyFunc = {state.BuggyFunc};
            SBUtils.freeAndNil(freedBuggyFunc);
            state.BuggyFunc = (TElHashFunction) freedBuggyFunc[0];
            Object[] freedTmp = {tmp};
            SBUtils.freeAndNil(freedTmp);
            tmp = (TElHashFunction) freedTmp[0];
        }
        }
        catch (Throwable e)
        {
            throw rethrow$(e);
        }
    }

	/**
	 * Requests a validation timestamp of the given type and stores it as new. For archive v2/v3,
	 * the signer and message encodings are brought up to date first so the imprint covers what
	 * will be saved. For v3, the token gets the ATS hash index added to its own signer. Returns
	 * the new index, or -1 when the reply is empty.
	 */
	public final int addValidationTimestamp(final TElCustomTSPClient client, final TSBCMSTimestampType type) {
		try {
			int result = -1;
			TElTSPReply reply = new TElTSPReply();
			byte[] sigDigest = new byte[0];
			byte[] sigAndCerts = new byte[0];
			byte[] prevSigDigest = new byte[0];
			byte[] encAdditionalTimestampInfo = new byte[0];
			if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
				SBCMS.tickCounter();
			}
			// The signature must be in state ordinal 0, and a type of ordinal 0 is rejected.
			if (getState().fpcOrdinal() != 0) {
				throw new EElCMSError(9251, "No signed data found");
			}
			if (type.fpcOrdinal() == 0) {
				throw new EElCMSError(9228, "Invalid timestamp type");
			}
			// Once a stored (not new) archive v2 timestamp exists, only v2 or v3 timestamps may be
			// added.
			if (type.fpcOrdinal() != 4 && type.fpcOrdinal() != 5) {
				for (int i = 0, last = getValidationTimestampCount() - 1; i <= last; i++) {
					if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 4 && !getValidationTimestamp(i).FNew) {
						throw new EElCMSError(9228, "Only validation timestamps of archival timestamp V2 type can be added to a signature that already contains archival timestamp(s) V2");
					}
				}
			}

			try {
				if (type.fpcOrdinal() == 4 || type.fpcOrdinal() == 5) {
					// beforeSave writes the unsigned attributes, recalculate refreshes the signer
					// encoding, and the message's beforeSave updates its parts. preSerialize then
					// learns whether the message is new and whether it has no archive v1/v2
					// timestamps yet.
					beforeSave();
					FPKCS7Signer.recalculate();
					getMessage().beforeSave();
					boolean messageIsNew = getMessage().FNew;
					boolean noArchiveTimestamps = true;
					for (int i = 0, last = getValidationTimestampCount() - 1; i <= last; i++) {
						if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 3 || getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 4) {
							noArchiveTimestamps = false;
							break;
						}
					}
					IElPKCS7SignedDataCommon signedData = getSignedData();
					if (signedData != null) {
						signedData.preSerialize(messageIsNew, noArchiveTimestamps);
					}
				}
				int hashAlgorithm = client.getHashAlgorithm();
				boolean typeInEnumSet = system.fpc_enumset_from_string(TSBCMSTimestampType.cvtGeneric, "\u6800").contains(type);
				final byte[][] sigDigestRef = {sigDigest};
				final byte[][] sigAndCertsRef = {sigAndCerts};
				Date imprintTime = SBDateUtils.dateTimeFromOADate(0.0);
				final byte[][] additionalInfoRef = {encAdditionalTimestampInfo};
				// prevSigDigest receives the main imprint, sigDigest the alternate, and
				// sigAndCerts the in-order alternate.
				prevSigDigest = calculateValidationTimestampImprint(type, hashAlgorithm, -1, typeInEnumSet, sigDigestRef, sigAndCertsRef, imprintTime, additionalInfoRef);
				sigDigest = sigDigestRef[0];
				sigAndCerts = sigAndCertsRef[0];
				encAdditionalTimestampInfo = additionalInfoRef[0];
				int typeIndex = type.fpcOrdinal();
				// Without Annex K v2 mode, ES-C, cert/CRL and archive v2 timestamps send the
				// alternate imprint instead.
				if ((typeIndex == 1 || typeIndex == 2 || typeIndex == 4) && (getSigningOptions() & SBCMS.csoAnnexKArchiveTimestampV2Mode) == 0) {
					prevSigDigest = SBBufferUtils.cloneArray(sigDigest);
				}
				// With csoIgnoreDERReqInArchiveTimestamps, archive v2 sends the in-order imprint.
				// This check runs last, so it wins over the one above.
				if (type.fpcOrdinal() == 4 && (getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) == SBCMS.csoIgnoreDERReqInArchiveTimestamps) {
					prevSigDigest = SBBufferUtils.cloneArray(sigAndCerts);
				}
				int timestampResult = client.timestamp(prevSigDigest, reply);
				if (timestampResult != 0) {
					throw new EElCMSError(9265, timestampResult, "Failed to timestamp signature (error %d)", timestampResult);
				}
				if ((reply.ReplyCMS != null ? reply.ReplyCMS.length : 0) <= 0) {
					return result;
				}
				if (type.fpcOrdinal() == 5) {
					TElPKCS7Message message = new TElPKCS7Message();
					try {
						int loadResult = message.loadFromBuffer(reply.ReplyCMS);
						if (loadResult != 0) {
							throw new EElCMSError(9229, loadResult, "Invalid timestamp");
						}
						byte[] atsHashIndexOID;
						// The hash index goes under the v2 attribute OID unless
						// csoUseATSHashIndexV1 is set.
						if ((getSigningOptions() & SBCMS.csoUseATSHashIndexV1) != SBCMS.csoUseATSHashIndexV1) {
							atsHashIndexOID = TByteArrayConst.assign(SBConstants.SB_OID_ATSHASHINDEXV2);
						}
						else
						{
							atsHashIndexOID = TByteArrayConst.assign(SBConstants.SB_OID_ATSHASHINDEX);
						}
						// The first signer of the token receives the index, whether the token is
						// signed data (ordinal 1) or signed-and-enveloped data (ordinal 3). Any
						// other token raises 9229.
						if (message.getContentType().fpcOrdinal() == 1 && message.getSignedData().getSignerCount() > 0) {
							int attrIndex = message.getSignedData().getSigner(0).getUnauthenticatedAttributes().getCount();
							message.getSignedData().getSigner(0).getUnauthenticatedAttributes().setCount(attrIndex + 1);
							message.getSignedData().getSigner(0).getUnauthenticatedAttributes().setAttribute(attrIndex, atsHashIndexOID);
							message.getSignedData().getSigner(0).getUnauthenticatedAttributes().getValue(attrIndex).add(encAdditionalTimestampInfo);
							// Query the required size first, then serialize into a buffer of that size
							final byte[][] sizeQueryRef = {reply.ReplyCMS};
							final int[] finalSize = new int[1];
							final int[] requiredSize = {0};
							message.saveToBuffer(sizeQueryRef, requiredSize);
							reply.ReplyCMS = sizeQueryRef[0];
							finalSize[0] = requiredSize[0];
							reply.ReplyCMS = (byte[]) system.fpc_setlength_dynarr_generic(reply.ReplyCMS, new byte[requiredSize[0]], false, true);
							final byte[][] replyRef = {reply.ReplyCMS};
							message.saveToBuffer(replyRef, finalSize);
							reply.ReplyCMS = replyRef[0];
							reply.ReplyCMS = (byte[]) system.fpc_setlength_dynarr_generic(reply.ReplyCMS, new byte[finalSize[0]], false, true);
						}
						else
						{
							if (message.getContentType().fpcOrdinal() == 3 && message.getSignedAndEnvelopedData().getSignerCount() > 0) {
								int attrIndex = message.getSignedAndEnvelopedData().getSigner(0).getUnauthenticatedAttributes().getCount();
								message.getSignedAndEnvelopedData().getSigner(0).getUnauthenticatedAttributes().setCount(attrIndex + 1);
								message.getSignedAndEnvelopedData().getSigner(0).getUnauthenticatedAttributes().setAttribute(attrIndex, atsHashIndexOID);
								message.getSignedAndEnvelopedData().getSigner(0).getUnauthenticatedAttributes().getValue(attrIndex).add(encAdditionalTimestampInfo);
								// Query the required size first, then serialize into a buffer of that size
								final byte[][] sizeQueryRef = {reply.ReplyCMS};
								final int[] finalSize = new int[1];
								final int[] requiredSize = {0};
								message.saveToBuffer(sizeQueryRef, requiredSize);
								reply.ReplyCMS = sizeQueryRef[0];
								finalSize[0] = requiredSize[0];
								reply.ReplyCMS = (byte[]) system.fpc_setlength_dynarr_generic(reply.ReplyCMS, new byte[requiredSize[0]], false, true);
								final byte[][] replyRef = {reply.ReplyCMS};
								message.saveToBuffer(replyRef, finalSize);
								reply.ReplyCMS = replyRef[0];
								reply.ReplyCMS = (byte[]) system.fpc_setlength_dynarr_generic(reply.ReplyCMS, new byte[finalSize[0]], false, true);
							}
							else
							{
								throw new EElCMSError(9229, "Invalid timestamp");
							}
						}
					} finally {
						final Object[] messageRef = {message};
						SBUtils.freeAndNil(messageRef);
						message = (TElPKCS7Message) messageRef[0];
					}
				}
				// FNew tells beforeSave to append this timestamp when unsigned attributes are
				// preserved.
				TElCMSTimestamp timestamp = new TElCMSTimestamp(this, reply.ReplyCMS);
				timestamp.FTimestampType = type;
				timestamp.FNew = true;
				result = FValidationTimestamps.add_2(timestamp);
			} finally {
				final byte[][] prevSigDigestRef = {prevSigDigest};
				SBUtils.releaseArray(prevSigDigestRef);
				prevSigDigest = prevSigDigestRef[0];
				final byte[][] sigDigestRef = {sigDigest};
				SBUtils.releaseArray(sigDigestRef);
				sigDigest = sigDigestRef[0];
				final byte[][] sigAndCertsRef = {sigAndCerts};
				SBUtils.releaseArray(sigAndCertsRef);
				sigAndCerts = sigAndCertsRef[0];
			}

			return result;
		} catch (final Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * The object is freed before it is removed from the list, so references held elsewhere no
	 * longer point to a live object.
	 */
	public final void removeCountersignature(final int idx) {
		((TElCMSSignature) FCountersignatures.getItem(idx)).Free();
		FCountersignatures.removeAt(idx);
	}

	public final void removeTimestamp(final int idx) {
		((TElCMSTimestamp) FTimestamps.getItem(idx)).Free();
		FTimestamps.removeAt(idx);
	}

	public final void removeContentTimestamp(final int idx) {
		((TElCMSTimestamp) FContentTimestamps.getItem(idx)).Free();
		FContentTimestamps.removeAt(idx);
	}

	/**
	 * Removing a timestamp parsed from the signature turns preservation off, so the next save
	 * rebuilds every unsigned attribute. Removing one that is still new keeps preserve mode.
	 */
	public final void removeValidationTimestamp(final int idx) {
		if (!((TElCMSTimestamp) FValidationTimestamps.getItem(idx)).FNew) {
			FPreserveUnsignedAttributes = false;
		}
		((TElCMSTimestamp) FValidationTimestamps.getItem(idx)).Free();
		FValidationTimestamps.removeAt(idx);
	}

	/**
	 * Each countersignature is freed before the list is emptied.
	 */
	public final void clearCountersignatures() {
		for (int i = 0, last = (FCountersignatures.getCount() - 1); (i <= last); i++) {
			((TElCMSSignature) FCountersignatures.getItem(i)).Free();
		}
		FCountersignatures.clear();
	}

	public final void clearTimestamps() {
		for (int i = 0, last = (FTimestamps.getCount() - 1); (i <= last); i++) {
			((TElCMSTimestamp) FTimestamps.getItem(i)).Free();
		}
		FTimestamps.clear();
	}

	public final void clearContentTimestamps() {
		for (int i = 0, last = (FContentTimestamps.getCount() - 1); (i <= last); i++) {
			((TElCMSTimestamp) FContentTimestamps.getItem(i)).Free();
		}
		FContentTimestamps.clear();
	}

	/**
	 * This also turns preservation off. adjustSignerInfo calls it before parsing and turns
	 * preservation on again when it meets an archive v2 or v3 timestamp.
	 */
	public final void clearValidationTimestamps() {
		FPreserveUnsignedAttributes = false;
		for (int i = 0, last = (FValidationTimestamps.getCount() - 1); (i <= last); i++) {
			((TElCMSTimestamp) FValidationTimestamps.getItem(i)).Free();
		}
		FValidationTimestamps.clear();
	}

	/**
	 * Checks only the cryptographic signature, using the FOnCertificateNeeded handler, with no
	 * chain or revocation checks. Result ordinals 0 to 3 map to valid, signature corrupted, signer
	 * not found and failure in FLastValidationResult.
	 */
	public final TSBCMSSignatureValidity validate() {
		TSBCMSSignatureValidity result;
		result = TSBCMSSignatureValidity.csvValid;
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
			SBCMS.tickCounter();
		}
		result = internalValidate(FOnCertificateNeeded);

		switch (result.fpcOrdinal()) {
		case 0:
			FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvValid;
			break;
		case 1:
			FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
			break;
		case 2:
			FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignerNotFound;
			break;
		case 3:
			FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvFailure;
			break;
		}
		return result;
	}

	// Strips a DER OCTET STRING header (tag 4, short length) when the length matches the content
	public static final byte[] decodeDigest(final CMSVars868 outerVars, final byte[] encodedDigest) {
		byte[] result;
		result = null;
		// For example, 04 20 followed by 32 bytes (34 in all) yields the 32 bytes. A 33-byte
		// buffer starting 04 20 is returned unchanged, as is anything shorter than 2 bytes.
		if (encodedDigest == null || encodedDigest.length < 2 || (encodedDigest[0] & 0xFF) != 4 || (encodedDigest[1] & 0xFF) + 2 != (encodedDigest != null ? encodedDigest.length : 0)) {
			result = SBBufferUtils.cloneArray(encodedDigest);
			return result;
		}
		result = SBBufferUtils.cloneArray(encodedDigest, 2, (encodedDigest != null ? encodedDigest.length : 0) - 2);
		return result;
	}

    /**
     * Verifies this signer. It computes the subject digest (the parent's signature value, the
     * timestamp's TSTInfo, or the message content) and compares it with the message-digest
     * attribute when signed attributes exist. It then verifies the signature over the digest of
     * the signed attributes in sorted order and, in liberal mode, in stored order. Outside state
     * ordinal 0 it returns csvGeneralFailure.
     */
    protected final TSBCMSSignatureValidity internalValidate(TSBCMSCertificateNeededEvent event0) {
        CMSVars868 nestedVars = new CMSVars868();
        TSBInteger hashAlgorithm = new TSBInteger();
        TSBInteger saltSize = new TSBInteger();
        TSBInteger mgfAlg = new TSBInteger();
        TSBInteger mgfHashAlg = new TSBInteger();
        TSBInteger trailer = new TSBInteger();
        TSBCMSCertificateNeededEvent event = new TSBCMSCertificateNeededEvent();
        event0.fpcDeepCopy(event);
        TSBCMSSignatureValidity result;
        byte[] digestValue = new byte[0];
        byte[] signatureValue = new byte[0];
        byte[] signedDigestValue = new byte[0];
        result = TSBCMSSignatureValidity.csvGeneralFailure;
        if (FState.fpcOrdinal() == 0) {
            TElX509Certificate cert = null;
            // At most one of these casts succeeds. With none, digestValue stays empty.
            TElCMSTimestamp timestamp = (TElCMSTimestamp)((FSubject instanceof TElCMSTimestamp) ? FSubject : null);
            TElCMSSignature signature = (TElCMSSignature)((FSubject instanceof TElCMSSignature) ? FSubject : null);
            TElSignedCMSMessage message = (TElSignedCMSMessage)((FSubject instanceof TElSignedCMSMessage) ? FSubject : null);
            try {
                if (signature != null) {
                    digestValue = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), (signature).FPKCS7Signer.getEncryptedDigest());
                } else if (timestamp != null) {
                    digestValue = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), (timestamp).FTSTInfo);
                } else if (message != null) {
                    byte[] cached_digest = !FUseCachedDigests ? new byte[0] : (message).FContentHash.getHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false));
                    if ((cached_digest != null ? cached_digest.length : 0) == 0) {
                        digestValue = calculateDigest((message).FContent);
                        if ((digestValue != null ? digestValue.length : 0) > 0) {
                            (message).FContentHash.setHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false), digestValue);
                        }
                    } else {
                        digestValue = cached_digest;
                    }
                }
                byte[] sortedDigestValue;
                if (FPKCS7Signer.getAuthenticatedAttributes().getCount() > 0) {
                    // If the message-digest attribute is missing, signedDigestValue stays empty,
                    // and the comparison fails unless the subject digest is also empty.
                    for (int i = 0, stop = FPKCS7Signer.getAuthenticatedAttributes().getCount() - 1; i <= stop; i++) {
                        if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_MESSAGE_DIGEST)) {
                            signedDigestValue = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getCount() <= 0 ? SBUtils.emptyArray() : SBBufferUtils.cloneArray((FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0)));
                            break;
                        }
                    }
                    // The attribute value still has its OCTET STRING header, which decodeDigest
                    // strips before the comparison.
                    if (!SBBufferUtils.compareContent(decodeDigest(nestedVars, signedDigestValue), digestValue)) {
                        result = TSBCMSSignatureValidity.csvInvalid;
                        return result;
                    }
                    // digests over the attributes as stored and in sorted order
                    signedDigestValue = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), FPKCS7Signer.getAuthenticatedAttributesPlain());
                    sortedDigestValue = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), FPKCS7Signer.getSortedAuthenticatedAttributesPlain());
                } else {
                    // Without signed attributes, the signature covers the content digest directly,
                    // so both variants are the same.
                    signedDigestValue = SBBufferUtils.cloneArray(digestValue);
                    sortedDigestValue = SBBufferUtils.cloneArray(digestValue);
                }
                // A missing certificate is reported as csvSignerNotFound rather than raised.
                cert = findSigningCertificate(event);
                if (cert == null) {
                    result = TSBCMSSignatureValidity.csvSignerNotFound;
                    return result;
                }
                TElPublicKeyCryptoFactory factory = new TElPublicKeyCryptoFactory(null);
                try {
                    TElPublicKeyCrypto pkc;
                    byte[] digestEncryptionAlgorithm = FPKCS7Signer.getDigestEncryptionAlgorithm();
                    // Without a signature algorithm OID, the key algorithm comes from
                    // FPublicKeyAlgorithm or the certificate. Otherwise the OID itself selects the
                    // crypto object.
                    if ((digestEncryptionAlgorithm != null ? digestEncryptionAlgorithm.length : 0) <= 0) {
                        int keyAlg = FPublicKeyAlgorithm;
                        // 32767: no algorithm set, use the certificate's one
                        if (keyAlg == 32767)
                            keyAlg = cert.getPublicKeyAlgorithm();

                        // a DSA key must use the signer's digest algorithm
                        if ((SBConstants.normalizeAlgorithmConstant(keyAlg) == 29698) && (((TElDSAKeyMaterial)cert.getKeyMaterial()).getHashAlgorithm() != SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm())))
                            throw new EElCMSError(9223, "Invalid hash algorithm");

                        // combine a plain key algorithm with the digest algorithm
                        if (keyAlg == 21)
                            keyAlg = SBConstants.getSigAlgorithmByHashAlgorithm(keyAlg, SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm()));

                        // createInstance returns null for an algorithm it cannot handle, which is
                        // reported as 9248.
                        pkc = factory.createInstance(keyAlg);
                        if (pkc == null)
                            throw new EElCMSError(9248, "Unsupported algorithm: %d", keyAlg);
                    } else {
                        pkc = factory.createInstance(FPKCS7Signer.getDigestEncryptionAlgorithm());
                        if (pkc == null)
                            throw new EElCMSError(9248, "Unsupported algorithm: %s", SBStrUtils.oidToStr(FPKCS7Signer.getDigestEncryptionAlgorithm()));
                    }

                    try {
                        pkc.setKeyMaterial(cert.getKeyMaterial());
                        // The input is already a digest, so the crypto object does not hash it
                        // again.
                        pkc.setInputIsHash(true);
                        pkc.setHashAlgorithm(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false));

                        // With getAuthenticodeMode, RSA verification uses the algorithm prefix
                        // only for a top-level signature, not for a countersignature.
                        if (pkc instanceof TElRSAPublicKeyCrypto && getAuthenticodeMode()) {
                            ((TElRSAPublicKeyCrypto)pkc).setUseAlgorithmPrefix(!(FSubject instanceof TElCMSSignature));
                        }
                        if (SBBufferUtils.compareContent(FPKCS7Signer.getDigestEncryptionAlgorithm(), SBConstants.SB_OID_RSASIGNATURE_RIPEMD160_ISO9796))
                            ((TElRSAPublicKeyCrypto)pkc).setUseAlgorithmPrefix(false);

                        // The PSS parameters are read into the key material. Parameters that
                        // cannot be read end validation with csvGeneralFailure. FUsePSS is set as
                        // a side effect.
                        if (pkc instanceof TElRSAPublicKeyCrypto && SBBufferUtils.compareContent(FPKCS7Signer.getDigestEncryptionAlgorithm(), SBConstants.SB_OID_RSAPSS)) {
                            TSBInteger.assign(0).fpcDeepCopy(hashAlgorithm);
                            TSBInteger.assign(0).fpcDeepCopy(saltSize);
                            TSBInteger.assign(0).fpcDeepCopy(mgfAlg);
                            TSBInteger.assign(0).fpcDeepCopy(mgfHashAlg);
                            TSBInteger.assign(0).fpcDeepCopy(trailer);
                            if (!TElRSAKeyMaterial.readPSSParams(TElRSAKeyMaterial.class, FPKCS7Signer.getDigestEncryptionAlgorithmParams(), 0, (FPKCS7Signer.getDigestEncryptionAlgorithmParams() != null) ? FPKCS7Signer.getDigestEncryptionAlgorithmParams().length : 0, hashAlgorithm, saltSize, mgfAlg, mgfHashAlg, trailer)) {
                                return result;
                            }

                            ((TElRSAKeyMaterial)pkc.getKeyMaterial()).setSaltSize(TSBInteger.assign(saltSize));
                            ((TElRSAKeyMaterial)pkc.getKeyMaterial()).setHashAlgorithm(TSBInteger.assign(hashAlgorithm));
                            ((TElRSAKeyMaterial)pkc.getKeyMaterial()).setTrailerField(TSBInteger.assign(trailer));
                            ((TElRSAKeyMaterial)pkc.getKeyMaterial()).setMGFAlgorithm(TSBInteger.assign(mgfAlg));
                            FUsePSS = true;
                        }

                        // FOnBeforeVerify may adjust the crypto object just before verification.
                        if (FOnBeforeVerify.method.code != null)
                            FOnBeforeVerify.invoke(this, pkc);

                        signatureValue = SBBufferUtils.cloneArray(FPKCS7Signer.getEncryptedDigest());
                        // verifyDetached ordinals 0 to 3 map one to one to valid, invalid, signer
                        // not found and general failure.
                        switch (pkc.verifyDetached(sortedDigestValue, 0, (sortedDigestValue != null) ? sortedDigestValue.length : 0, signatureValue, 0, (signatureValue != null) ? signatureValue.length : 0).fpcOrdinal()) {
                            case 0:
                                result = TSBCMSSignatureValidity.csvValid;
                                break;
                            case 1:
                                result = TSBCMSSignatureValidity.csvInvalid;
                                break;
                            case 2:
                                result = TSBCMSSignatureValidity.csvSignerNotFound;
                                break;
                            case 3:
                                result = TSBCMSSignatureValidity.csvGeneralFailure;
                                break;
                        }
                        // in liberal mode, retry with the digest over the attributes as stored
                        if ((result.fpcOrdinal() == 1) && FLiberalMode && !SBBufferUtils.compareContent(signedDigestValue, sortedDigestValue)) {
                            switch (pkc.verifyDetached(signedDigestValue, 0, (signedDigestValue != null) ? signedDigestValue.length : 0, signatureValue, 0, (signatureValue != null) ? signatureValue.length : 0).fpcOrdinal()) {
                                case 0:
                                    result = TSBCMSSignatureValidity.csvValid;
                                    break;
                                case 1:
                                    result = TSBCMSSignatureValidity.csvInvalid;
                                    break;
                                case 2:
                                    result = TSBCMSSignatureValidity.csvSignerNotFound;
                                    break;
                                case 3:
                                    result = TSBCMSSignatureValidity.csvGeneralFailure;
                                    break;
                            }
                        }
                    } finally {
                        Object[] tempObjects0 = { pkc };
                        SBUtils.freeAndNil(tempObjects0);
                        pkc = (TElPublicKeyCrypto)tempObjects0[0];
                    }
                } finally {
                    Object[] tempObjects1 = { factory };
                    SBUtils.freeAndNil(tempObjects1);
                    factory = (TElPublicKeyCryptoFactory)tempObjects1[0];
                }
            } finally {
                byte[][] digestRef = new byte[1][];
                digestRef[0] = digestValue;
                byte[][] signatureRef = new byte[1][];
                signatureRef[0] = signatureValue;
                byte[][] signedDigestRef = new byte[1][];
                signedDigestRef[0] = signedDigestValue;
                SBUtils.releaseArrays(digestRef, signatureRef, signedDigestRef);
                digestValue = digestRef[0];
                signatureValue = signatureRef[0];
                signedDigestValue = signedDigestRef[0];
            }
        }
        return result;
    }

    /**
     * Certificate lookup for nested items during validate. The temporary store is tried first,
     * then FOnCertificateNeeded. A certificate from the handler is added to the temporary store,
     * so later lookups find it without asking again.
     */
    protected final TElX509Certificate handleChildrenCertificateNeeded(TObject sender, TElCertificateLookup lookup) {
        TElX509Certificate result = null;
        int idx = FInternalCertStorage.findFirst(lookup);
        result = (idx < 0) ? null : FInternalCertStorage.getCertificate(idx);
        if (result == null) {
            TSBCMSCertificateNeededEvent event1 = FOnCertificateNeeded;
            if (event1.method.code != null)
                result = FOnCertificateNeeded.invoke(this, lookup);

            if (result != null && FInternalCertStorage != null && FInternalCertStorage.indexOf(result) < 0) {
                FInternalCertStorage.add(result, true);
            }
        }
        return result;
    }

    /**
     * Asks FOnIsCertificateTrusted, and remembers a positive answer in the temporary trusted store
     * so validateChain finds it there next time.
     */
    protected final void handleChildrenIsCertificateTrusted(TObject sender, TElX509Certificate certificate, TSBBoolean trusted) {
        TSBCMSCertificateTrustedEvent event = FOnIsCertificateTrusted;
        if (event.method.code != null) {
            FOnIsCertificateTrusted.invoke(this, certificate, trusted);
        }
        if (TSBBoolean.and(trusted, FInternalTrustedCertStorage.indexOf(certificate) < 0))
            FInternalTrustedCertStorage.add(certificate, true);
    }

    /**
     * Validates a CMS signature's certificates against CRLs and OCSP responses, using only this
     * object's stored revocation values plus CRL, OCSP and item-validated events raised through
     * CMSVars869 handlers.
     */
    protected final TElAbstractCRL handleChildrenCRLNeeded(  TObject sender,   TElCMSCRLValidatedID id,   TElX509Certificate certificate)
    {
        // Forwards to FOnCRLNeeded with this signature as sender. Without a handler the result is
        // null.
        TElAbstractCRL Result = null;
        if (FOnCRLNeeded.method.code != null)
            Result = FOnCRLNeeded.invoke(this, id, certificate);
        return Result;
    }

    protected final TElOCSPResponse handleChildrenOCSPResponseNeeded(  TObject sender,   TElCMSOCSPResponsesID id,   TElX509Certificate certificate)
    {
        // Forwards to FOnOCSPResponseNeeded with this signature as sender. Without a handler the
        // result is null.
        TElOCSPResponse Result = null;
        if (FOnOCSPResponseNeeded.method.code != null)
            Result = FOnOCSPResponseNeeded.invoke(this, id, certificate);
        return Result;
    }

    protected final void handleChildrenItemValidated(  TObject sender,   TSBCMSItemType itemType,    TObject item,   TSBBoolean valid)
    {
        // Reports a checked item to FOnItemValidated when a handler is set.
        if (FOnItemValidated.method.code != null)
            FOnItemValidated.invoke(this, itemType, item, valid);
    }

    public static final void doValidateItem(CMSVars869 vars,   TSBCMSItemType itemType,    TObject item,   TSBBoolean valid)
    {
        // Reports each checked item to the handler captured in vars. With no handler there is no
        // call.
        if (vars.ItemValidatedHandler.method.code != null)
            vars.ItemValidatedHandler.invoke(vars.self, itemType, item, valid);
    }

    public static final TElAbstractCRL findCRLByID(CMSVars869 vars,   TElCMSCRLValidatedID id, TElX509Certificate certificate)
    {
        TElAbstractCRL Result;
        int CrlCount;
        int i;

        // This signature's own revocation values are searched first. Only if none matches is the
        // handler asked, and a CRL from the handler is dropped unless it matches id.
        Result = null;
        for (i = 0, CrlCount = vars.self.getRevocationValues().getCRLCount(); i < CrlCount; i++)
        {
            if (id.crlMatches(vars.self.getRevocationValues().getCRL(i)))
            {
                Result = vars.self.getRevocationValues().getCRL(i);
                return Result;
            }
        }

        if (Result == null)
        {
            if (vars.CRLNeededHandler.method.code != null)
            {
                Result = vars.CRLNeededHandler.invoke(vars.self, id, certificate);
                if ((Result != null) && (!id.crlMatches(Result)))
                    Result = null;
            }
        }
        return Result;
    }

    public static final TElOCSPResponse findOCSPByID(CMSVars869 vars,   TElCMSOCSPResponsesID id, TElX509Certificate certificate)
    {
        TElOCSPResponse Result;
        int OcspCount;
        int i;

        // Same order as findCRLByID: stored responses first, then the handler, whose answer must
        // also match id.
        for (i = 0, OcspCount = vars.self.getRevocationValues().getOCSPResponseCount(); i < OcspCount; i++)
        {
            if (id.ocspResponseMatches(vars.self.getRevocationValues().getOCSPResponse(i)))
            {
                Result = vars.self.getRevocationValues().getOCSPResponse(i);
                return Result;
            }
        }

        Result = null;
        if (Result == null)
        {
            if (vars.OCSPResponseNeededHandler.method.code != null)
            {
                Result = vars.OCSPResponseNeededHandler.invoke(vars.self, id, certificate);
                if ((Result != null) && (!id.ocspResponseMatches(Result)))
                    Result = null;
            }
        }
        return Result;
    }

    public static final boolean checkCertAgainstCRL(CMSVars869 vars,   TElX509Certificate certificateIn,   TElX509Certificate certificate, TElAbstractCRL crl,
                    Date[] latestUpdateRef,   TSBBoolean valid)
    {
        boolean Result;
        TElRevocationItem item;
        TSBBoolean itemValid = new TSBBoolean();

        // certificateIn is the certificate checked, and certificate is its issuer as passed by
        // validateChain. The return value is true when the CRL is usable and does not list
        // certificateIn. valid is set when a listed revocation is at or before the reference time,
        // and latestUpdateRef moves to the CRL's thisUpdate.
        Result = false;
        TSBBoolean.assign(false).fpcDeepCopy(valid);

        TSBBoolean.assign(crl.validate(certificate) == 0).fpcDeepCopy(itemValid);
        // With option 4, a CRL counts only if its thisUpdate lies strictly inside the issuer's
        // validity period.
        if ((TSBBoolean.assign(itemValid)) && ((short)(vars.Options & 4) == 4))
            TSBBoolean.assign((crl.getThisUpdate().compareTo(certificate.getValidFrom()) > 0) && (crl.getThisUpdate().compareTo(certificate.getValidTo()) < 0)).fpcDeepCopy(itemValid);

        doValidateItem(vars, TSBCMSItemType.citCRL, crl, itemValid);

        if (TSBBoolean.assign(itemValid))
        {
            item = crl.getCertItem(certificateIn);
            // For example, with reference time T: a usable CRL not listing the certificate and
            // issued after T returns true and moves the reference to its thisUpdate. A CRL listing
            // the certificate as revoked before T sets valid and returns false.
            if (((crl.getThisUpdate().compareTo(latestUpdateRef[0]) <= 0) && ((short)(vars.Options & 4) != 0)) || (item != null))
            {
                if (item != null)
                {
                    TSBBoolean.assign(item.getRevocationDate().compareTo(latestUpdateRef[0]) <= 0).fpcDeepCopy(valid);
                    latestUpdateRef[0] = crl.getThisUpdate();
                    SBUtils.freeAndNil(new Object[] {item});
                }
            }
            else
            {
                latestUpdateRef[0] = crl.getThisUpdate();
                Result = true;
            }
        }

        return Result;
    }

    public static final boolean checkCertAgainstOCSPResponse(CMSVars869 vars,   TElX509Certificate certificateIn,   TElX509Certificate certificate, TElOCSPResponse response, int level,
                    Date[] latestUpdateRef,   TSBBoolean valid)
    {
        boolean Result;
        int i;
        TElCertificateLookup lookup = null;
        TSBCMSCertificateNeededEvent internalHandler = new TSBCMSCertificateNeededEvent();
        TElOCSPSingleResponse sresp = null;
        TElX509Certificate respcert = null;
        byte[] respCertHash = SBUtils.emptyArray();
        byte[] certHash = SBUtils.emptyArray();
        TSBBoolean itemValid = new TSBBoolean();

        // The return value means usable status information was found. valid is set only for a
        // revocation at or before the reference time.
        Result = false;
        TSBBoolean.assign(false).fpcDeepCopy(valid);

        // The response's own certificate handler is swapped for the chain handler during
        // validation and restored in finally.
        response.getOnCertificateNeeded().fpcDeepCopy(internalHandler);
        try
        {
            response.setOnCertificateNeeded(vars.CertNeededHandler);
            TSBBoolean.assign(response.validate().fpcOrdinal() == 0).fpcDeepCopy(itemValid);
            if ((TSBBoolean.assign(itemValid)) && ((short)(vars.Options & 4) == 4))
                TSBBoolean.assign((response.getProducedAt().compareTo(certificate.getValidFrom()) > 0) && (response.getProducedAt().compareTo(certificate.getValidTo()) < 0)).fpcDeepCopy(itemValid);
            doValidateItem(vars, TSBCMSItemType.citOCSPResponse, response, itemValid);

            if (TSBBoolean.assign(itemValid))
            {
                i = response.findResponse(certificateIn, certificate);
                if (i >= 0)
                {
                    sresp = response.getResponse(i);
                    // The test admits two cases. A good status (0) passes when the reference time
                    // lies inside thisUpdate..nextUpdate, is at or before thisUpdate, or option 4
                    // is off. A revoked status (1) passes at any revocation time.
                    if (((sresp.getCertStatus() == 0)
                            && ((((latestUpdateRef[0].compareTo(sresp.getThisUpdate()) > 0) && (sresp.getNextUpdate().compareTo(SBDateUtils.dateTimeFromOADate(0d)) != 0) && (latestUpdateRef[0].compareTo(sresp.getNextUpdate()) < 0))
                            || (latestUpdateRef[0].compareTo(sresp.getThisUpdate()) <= 0) || ((short)(vars.Options & 4) == 0)))) || ((sresp.getCertStatus() == 1) 
                            && (sresp.getRevocationTime().compareTo(latestUpdateRef[0]) > 0)) || ((sresp.getCertStatus() == 1) && (sresp.getRevocationTime().compareTo(latestUpdateRef[0]) <= 0)))
                    {
                        // find the responder certificate
                        lookup = new TElCertificateLookup(null);
                        try
                        {
                            // A criteria bit goes with each identifier: 0x800 with the key hash
                            // and 2 with the subject name. Both can be set.
                            lookup.setCriteria( 0);
                            lookup.setOptions((short) 2);

                            byte[] keyHash = response.getResponderID().getSHA1KeyHash();
                            if ((keyHash != null ? keyHash.length : 0) > 0)
                            {
                                lookup.setCriteria( lookup.getCriteria() | 0x800);
                                lookup.setPublicKeyHash(response.getResponderID().getSHA1KeyHash());
                                lookup.setPublicKeyHashAlgorithm(28929);
                            }

                            if (response.getResponderID().getName().getCount() >  0)
                            {
                                lookup.setCriteria(2 | lookup.getCriteria());
                                lookup.getSubjectRDN().assign(response.getResponderID().getName());
                            }

                            // The responder is looked for in the temporary store first, then among
                            // the certificates inside the response.
                            i = vars.self.FInternalCertStorage.findFirst(lookup);
                            if (i < 0)
                            {
                                i = response.getCertificates().findFirst(lookup);
                                if (i >= 0)
                                    respcert = response.getCertificates().getCertificate(i);
                            }
                            else
                                respcert = vars.self.FInternalCertStorage.getCertificate(i);
                        }
                        finally
                        {
                            SBUtils.freeAndNil(new Object[] {lookup});
                        }

                        if (respcert != null)
                        {
                            respCertHash = SBBufferUtils.digestToByteArray160(respcert.getHashSHA1());
                            certHash = SBBufferUtils.digestToByteArray160(certificate.getHashSHA1());
                            // The same size and SHA-1 hash mean the responder is the issuer
                            // itself, which is accepted at once. Any other responder has its own
                            // chain validated at producedAt.
                            if ((certificate.getCertificateSize() != respcert.getCertificateSize()) || (!SBBufferUtils.compareContent(respCertHash ,  certHash)))
                                Result = validateChain(vars, respcert, false, level, response.getProducedAt()).fpcOrdinal() == 0;
                            else
                                Result = true;

                            SBUtils.releaseArrays(new byte[][] {respCertHash}, new byte[][] {certHash});

                            // A revoked status confirmed by an accepted responder sets valid,
                            // which the caller reads as "revoked".
                            if ((Result) && (sresp.getCertStatus() == 1) && (sresp.getRevocationTime().compareTo(latestUpdateRef[0]) <= 0))
                            {
                                TSBBoolean.assign(true).fpcDeepCopy(valid);
                                Result = true;
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            response.setOnCertificateNeeded(internalHandler);
        }

        return Result;
    }

    /**
     * Delegates the chain to the external validator at the current time. prepareValidator has
     * already registered the message's certificates, CRLs and OCSP responses. The validity, reason
     * and log of the run are stored on the signature.
     */
    public static final TSBCMSAdvancedSignatureValidity validateChainWithValidator(CMSVars869 vars,   TElX509Certificate certificate)
    {
        TSBCMSAdvancedSignatureValidity Result;
        TElX509CertificateValidateResult res;
        int i;

        Result = TSBCMSAdvancedSignatureValidity.casvValid;
        TSBCertificateValidity valRes = TSBCertificateValidity.cvOk;
        res = new TElX509CertificateValidateResult();
        try
        {
            vars.Validator.validate(certificate, null, true, new Date(), res);
            valRes = res.Validity;
            i = res.Reason;
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {res});
        }

        // map the validator outcome and its reason flags to a signature validity
        switch (valRes.fpcOrdinal())
        {
            case 0:

                Result = TSBCMSAdvancedSignatureValidity.casvValid;
                break;

            case 1:

                Result = TSBCMSAdvancedSignatureValidity.casvUntrustedCA;
                break;

            case 2:
            case 4:

                // The first reason bit set, in this order, picks the result. For example, reason
                // 0x0A has bits 2 and 8, so the revocation test wins and casvCertificateRevoked is
                // returned.
                if ((i & 1) == 1)
                    Result = TSBCMSAdvancedSignatureValidity.casvCertificateCorrupted;
                else if ((i & 2) == 2)
                    Result = TSBCMSAdvancedSignatureValidity.casvCertificateRevoked;
                else if ((i & 8) == 8)
                    Result = TSBCMSAdvancedSignatureValidity.casvCertificateExpired;
                else if ((i & 0x10) == 0x10)
                    Result = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
                else if ((i & 0x20) == 0x20)
                    Result = TSBCMSAdvancedSignatureValidity.casvIncompleteChain;
                else if ((i & 0x40) == 0x40)
                    Result = TSBCMSAdvancedSignatureValidity.casvUntrustedCA;
                else if ((i & 0x80) == 0x80)
                    Result = TSBCMSAdvancedSignatureValidity.casvRevInfoNotFound;
                else if ((i & 0x400) == 0x400)
                    Result = TSBCMSAdvancedSignatureValidity.casvCertificateMalformed;
                else if ((i & 0x800) == 0x800)
                    Result = TSBCMSAdvancedSignatureValidity.casvCertificateRevoked;
                else if (valRes.fpcOrdinal() == 4)
                    Result = TSBCMSAdvancedSignatureValidity.casvIncompleteChain;
                else
                    Result = TSBCMSAdvancedSignatureValidity.casvUnknown;
                break;

            default:

                Result = TSBCMSAdvancedSignatureValidity.casvFailure;
                break;
        }

        vars.self.FValLastValidity = valRes;
        vars.self.FValLastReason = i;
        vars.self.FValLastLog = vars.Validator.getInternalLogger().getLog().getText();
        return Result;
    }

    /**
     * Walks from Cert up through issuers to a self-signed root, checking each level: loops, the
     * validity period (option 4), trust of intermediates (option 0x40), the issuer's signature,
     * and revocation (option 8) through the references at refIndex, stored values and handlers. A
     * failure ends the walk with that result. At the root, its self-signature and trust are
     * checked. With a validator set, everything is delegated instead.
     */
    public static final TSBCMSAdvancedSignatureValidity validateChain(CMSVars869 rec,
            TElX509Certificate Cert, boolean useEarliestTime, int refIndex, Date validationTime) {
        TSBBoolean trusted = new TSBBoolean();
        TSBBoolean itemValid = new TSBBoolean();
        TSBBoolean revoked = new TSBBoolean();
        TSBCMSAdvancedSignatureValidity result;
        if (rec.Validator == null) {
            result = TSBCMSAdvancedSignatureValidity.casvValid;
            Date validationDT;
            if (!useEarliestTime) {
                validationDT = validationTime;
            } else {
                // detect earliest trustworthy time
                Date earliest = SBDateUtils.dateTimeFromOADate(182623.0);
                // earliest starts at a fixed value and drops to the earliest signature timestamp
                // time. The signing time is used instead if it is earlier and option 0x20 is
                // clear.
                int lastTimestamp = rec.self.getTimestampCount() - 1;
                if (lastTimestamp >= 0) {
                    int step = -1;
                    do {
                        step++;
                        if (rec.self.getTimestamp(step).FInfo.getTime().compareTo(earliest) < 0) {
                            earliest = rec.self.getTimestamp(step).FInfo.getTime();
                        }
                    } while (lastTimestamp > step);
                }
                validationDT = (short) (rec.Options & 0x20) == 0 && rec.self.getSigningTime().compareTo(earliest) < 0
                        ? rec.self.getSigningTime() : earliest;
                // With the earliest-time search, refIndex restarts at 0 and advances by one per
                // level, so level n reads the n-th revocation reference.
                refIndex = 0;
            }
            ArrayList CertArray = new ArrayList();
            TElX509Certificate cR = Cert;
            boolean chainStopped;
            // chainWalk and checkLevel are labelled blocks. break checkLevel ends the walk with
            // result already set, continue moves on to the issuer, and chainStopped records which
            // way the loop ended.
            chainWalk: {
                try {
                    while (!cR.getSelfSigned()) {
                        checkLevel: {
                            // a certificate met twice means a loop in the chain
                            if (CertArray.indexOf(cR) >= 0) {
                                result = TSBCMSAdvancedSignatureValidity.casvFailure;
                                break checkLevel;
                            }
                            CertArray.add_2(cR);
                            if ((short) (rec.Options & 4) == 4 && (validationDT.compareTo(cR.getValidFrom()) < 0
                                    || validationDT.compareTo(cR.getValidTo()) > 0)) {
                                result = TSBCMSAdvancedSignatureValidity.casvCertificateExpired;
                                break checkLevel;
                            }
                            // The trusted store is consulted before the handler. A trusted level
                            // leaves result as casvValid.
                            if ((short) (rec.Options & 0x40) == 64) {
                                TSBBoolean.assign(false).fpcDeepCopy(trusted);
                                if (rec.self.FInternalTrustedCertStorage == null
                                        || rec.self.FInternalTrustedCertStorage.indexOf(cR) < 0) {
                                    if (rec.CertTrustHandler.method.code != null) {
                                        rec.CertTrustHandler.invoke(rec.self, cR, trusted);
                                    }
                                } else {
                                    TSBBoolean.assign(true).fpcDeepCopy(trusted);
                                }
                                // a trusted intermediate ends the chain as valid
                                if (TSBBoolean.assign(trusted)) {
                                    break checkLevel;
                                }
                            }
                            // The issuer comes from the temporary store first; otherwise the
                            // certificate handler is asked with a lookup by issuer name.
                            int issuerIndex = rec.self.FInternalCertStorage.getIssuerCertificate(cR);
                            TElX509Certificate issuer;
                            if (issuerIndex >= 0) {
                                issuer = rec.self.FInternalCertStorage.getCertificate(issuerIndex);
                            } else if (rec.CertNeededHandler.method.code == null) {
                                issuer = null;
                            } else {
                                TElCertificateLookup lookup = new TElCertificateLookup(null);
                                try {
                                    lookup.setOptions((short) 2);
                                    lookup.setCriteria(2);
                                    lookup.getSubjectRDN().assign(cR.getIssuerRDN());
                                    // look up by the authority key identifier too, when present
                                    if ((cR.getExtensions().getIncluded() & 1) == 1) {
                                        lookup.setCriteria(lookup.getCriteria() + 128);
                                        lookup.setSubjectKeyIdentifier(cR.getExtensions()
                                                .getAuthorityKeyIdentifier().getKeyIdentifier());
                                    }
                                    issuer = rec.CertNeededHandler.invoke(rec.self, lookup);
                                } finally {
                                    Object[] lookupRef = {lookup};
                                    SBUtils.freeAndNil(lookupRef);
                                }
                            }
                            if (issuer == null) {
                                result = TSBCMSAdvancedSignatureValidity.casvIncompleteChain;
                                break checkLevel;
                            }
                            TSBBoolean.assign(cR.validateWithCA(issuer)).fpcDeepCopy(itemValid);
                            doValidateItem(rec, TSBCMSItemType.citCertificate, cR, itemValid);
                            if (TSBBoolean.not(itemValid)) {
                                result = TSBCMSAdvancedSignatureValidity.casvCertificateCorrupted;
                                break checkLevel;
                            }
                            // Revocation checks run in this order: CRLs named by the reference, a
                            // handler CRL, OCSP responses named by the reference, then a handler
                            // response. They stop once information is found or revocation is seen.
                            // With no reference at refIndex, the handlers are not asked at all.
                            if ((short) (rec.Options & 8) == 8) {
                                TSBBoolean.assign(false).fpcDeepCopy(revoked);
                                boolean revInfoFound;
                                if (rec.self.getRevocationRefs().getRefCount() <= refIndex) {
                                    revInfoFound = false;
                                } else {
                                    int lastCRL = rec.self.getRevocationRefs().getRevocationRef(refIndex)
                                            .getCRLIDCount() - 1;
                                    revInfoFound = false;
                                    if (lastCRL >= 0) {
                                        int k = -1;
                                        do {
                                            k++;
                                            TElAbstractCRL crl = findCRLByID(rec,
                                                    rec.self.getRevocationRefs().getRevocationRef(refIndex).getCRLID(k),
                                                    cR);
                                            if (crl != null) {
                                                // Each check may move validationDT forward through
                                                // the one-element array, so later checks on this
                                                // level and on higher levels compare against the
                                                // newest update seen.
                                                Date[] dateRef = {validationDT};
                                                revInfoFound = checkCertAgainstCRL(rec, cR,
                                                        issuer, crl, dateRef, revoked);
                                                validationDT = dateRef[0];
                                            }
                                        } while (!TSBBoolean.or(revoked, revInfoFound) && lastCRL > k);
                                    }
                                    if (!revInfoFound && TSBBoolean.not(revoked)
                                            && rec.CRLNeededHandler.method.code != null) {
                                        TElAbstractCRL crl = rec.CRLNeededHandler.invoke(rec.self, null, cR);
                                        if (crl != null) {
                                            Date[] dateRef = {validationDT};
                                            boolean checked = checkCertAgainstCRL(rec, cR,
                                                    issuer, crl, dateRef, revoked);
                                            validationDT = dateRef[0];
                                            if (checked) {
                                                revInfoFound = true;
                                            }
                                        }
                                    }
                                    if (!revInfoFound && TSBBoolean.not(revoked)) {
                                        int lastOCSP = rec.self.getRevocationRefs().getRevocationRef(refIndex)
                                                .getOCSPIDCount() - 1;
                                        if (lastOCSP >= 0) {
                                            int k = -1;
                                            do {
                                                k++;
                                                TElOCSPResponse response = findOCSPByID(rec,
                                                        rec.self.getRevocationRefs().getRevocationRef(refIndex)
                                                                .getOCSPID(k),
                                                        cR);
                                                if (response != null) {
                                                    Date[] dateRef = {validationDT};
                                                    revInfoFound = checkCertAgainstOCSPResponse(rec,
                                                            cR, issuer, response, refIndex, dateRef, revoked);
                                                    validationDT = dateRef[0];
                                                }
                                                if (TSBBoolean.or(revInfoFound, revoked)) {
                                                    break;
                                                }
                                            } while (lastOCSP > k);
                                        }
                                        if (!revInfoFound && TSBBoolean.not(revoked)
                                                && rec.OCSPResponseNeededHandler.method.code != null) {
                                            TElOCSPResponse response = rec.OCSPResponseNeededHandler.invoke(rec.self,
                                                    null, cR);
                                            if (response != null) {
                                                Date[] dateRef = {validationDT};
                                                boolean checked = checkCertAgainstOCSPResponse(rec,
                                                        cR, issuer, response, refIndex, dateRef, revoked);
                                                validationDT = dateRef[0];
                                                if (checked) {
                                                    revInfoFound = true;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Finding neither usable information nor a revocation ends the
                                // walk with casvRevInfoNotFound.
                                if (!revInfoFound && TSBBoolean.not(revoked)) {
                                    result = TSBCMSAdvancedSignatureValidity.casvRevInfoNotFound;
                                    break checkLevel;
                                }
                                if (TSBBoolean.assign(revoked)) {
                                    result = TSBCMSAdvancedSignatureValidity.casvCertificateRevoked;
                                    break checkLevel;
                                }
                            }
                            if (useEarliestTime) {
                                refIndex++;
                            }
                            // The issuer becomes the certificate for the next level.
                            cR = issuer;
                            continue;
                        }
                        chainStopped = true;
                        break chainWalk;
                    }
                    chainStopped = false;
                } finally {
                    Object[] listRef = {CertArray};
                    SBUtils.freeAndNil(listRef);
                }
            }
            // the walk reached a self-signed root: check it and whether it is trusted
            if (!chainStopped && cR != null && cR.getSelfSigned()) {
                TSBBoolean.assign(cR.validate()).fpcDeepCopy(itemValid);
                doValidateItem(rec, TSBCMSItemType.citCertificate, cR, itemValid);
                if (!TSBBoolean.assign(itemValid)) {
                    result = TSBCMSAdvancedSignatureValidity.casvCertificateCorrupted;
                } else {
                    // Without option 0x40, any root with a valid self-signature counts as trusted.
                    if ((short) (rec.Options & 0x40) != 64) {
                        TSBBoolean.assign(true).fpcDeepCopy(trusted);
                    } else {
                        TSBBoolean.assign(false).fpcDeepCopy(trusted);
                        if (rec.self.FInternalTrustedCertStorage == null
                                || rec.self.FInternalTrustedCertStorage.indexOf(cR) < 0) {
                            if (rec.CertTrustHandler.method.code != null) {
                                rec.CertTrustHandler.invoke(rec.self, cR, trusted);
                            }
                        } else {
                            TSBBoolean.assign(true).fpcDeepCopy(trusted);
                        }
                    }
                    result = !TSBBoolean.assign(trusted) ? TSBCMSAdvancedSignatureValidity.casvUntrustedCA
                            : TSBCMSAdvancedSignatureValidity.casvValid;
                }
            }
        } else {
            result = validateChainWithValidator(rec, Cert);
        }
        return result;
    }

    /**
     * Core of validate(validator, options). It installs the given certificate stores (restored in
     * finally), runs the basic check, and finds the signer certificate in the store. Then the
     * options apply: 4 checks the signing time against the certificate's validity period, 2
     * validates the chain, 0x10 requires a signature timestamp, and 1 recurses into
     * countersignatures and timestamps. The first failure fixes the result.
     */
    protected final TSBCMSAdvancedSignatureValidity internalValidate(TElCustomCertStorage AExtCertStorage, TElCustomCertStorage ATrustedCerts, TSBCMSCertificateNeededEvent aHandleCertificateNeeded, TSBCMSCertificateTrustedEvent aHandleIsCertificateTrusted, TSBCMSCRLNeededEvent aHandleCRLNeeded, TSBCMSOCSPResponseNeededEvent aHandleOCSPResponseNeeded, TSBCMSItemValidatedEvent aHandleItemValidated, short Options, TElX509CertificateValidator aValidator)
    {
        CMSVars869 nested = new CMSVars869();
        TSBBoolean boolResult = new TSBBoolean();

        TSBCMSAdvancedSignatureValidity result = TSBCMSAdvancedSignatureValidity.casvValid;
        TElCustomCertStorage OldCertStorage;
        TElCustomCertStorage OldTrustedCertStorage;
        TElCertificateLookup lookup;
        int idx;
        nested.hiddenCert = null;
        TSBCMSSignatureValidity v = TSBCMSSignatureValidity.csvValid;
        aHandleIsCertificateTrusted.fpcDeepCopy(nested.CertTrustHandler);
        nested.Validator = aValidator;
        aHandleCertificateNeeded.fpcDeepCopy(nested.CertNeededHandler);
        nested.Options = Options;
        aHandleOCSPResponseNeeded.fpcDeepCopy(nested.OCSPResponseNeededHandler);
        aHandleCRLNeeded.fpcDeepCopy(nested.CRLNeededHandler);
        nested.self = this;
        aHandleItemValidated.fpcDeepCopy(nested.ItemValidatedHandler);
        TSBCMSAdvancedSignatureValidity result1 = TSBCMSAdvancedSignatureValidity.casvValid;
        OldCertStorage = nested.self.FInternalCertStorage;
        OldTrustedCertStorage = nested.self.FInternalTrustedCertStorage;
        nested.self.FInternalCertStorage = AExtCertStorage;
        nested.self.FInternalTrustedCertStorage = ATrustedCerts;
        try 
        {
            // Map the basic signature validity onto the advanced result
            switch (nested.self.internalValidate(nested.CertNeededHandler).fpcOrdinal())
            {
                case 0:
                    nested.self.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvValid;
                    break;
                case 1:
                    nested.self.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
                    break;
                case 2:
                    nested.self.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignerNotFound;
                    break;
                case 3:
                    nested.self.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvFailure;
                    break;
            }
            // Only a non-valid basic result replaces the initial casvValid.
            if (0 != nested.self.FLastValidationResult.fpcOrdinal()) result = nested.self.FLastValidationResult;
            lookup = new TElCertificateLookup(null);
            try 
            {
                lookup.setOptions((short)0x02);
                // The lookup uses the subject key identifier when the issuer type ordinal is
                // non-zero, and otherwise the issuer name and serial number.
                if (SBCMS.csoCompareRDNAsStrings == (nested.self.FSigningOptions&SBCMS.csoCompareRDNAsStrings)) lookup.setOptions((short)(lookup.getOptions()|0x0004));
                if (0 != nested.self.FPKCS7Signer.getIssuer().getIssuerType().fpcOrdinal())
                {
                    lookup.setCriteria(0x0080);
                    lookup.setSubjectKeyIdentifier(nested.self.FPKCS7Signer.getIssuer().getSubjectKeyIdentifier());
                }
                else
                {
                    lookup.setCriteria(0x0401);
                    lookup.getIssuerRDN().assign(nested.self.FPKCS7Signer.getIssuer().getIssuer());
                    lookup.setSerialNumber(nested.self.FPKCS7Signer.getIssuer().getSerialNumber());
                }
                idx = nested.self.FInternalCertStorage.findFirst(lookup);
            }
            finally
            {
                Object[] values = { lookup };
                SBUtils.freeAndNil(values);
                lookup = (TElCertificateLookup)values[(0)];
            }
            // A signer missing from this store gives casvSignerNotFound, even if the basic check
            // found the certificate through a handler.
            if (idx<0)
            {
                nested.self.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignerNotFound;
                result = nested.self.FLastValidationResult;
            }
            else
            {
                nested.Cert = nested.self.FInternalCertStorage.getCertificate(idx);
                double t = SBDateUtils.dateTimeToOADate(nested.self.getSigningTime());
                // A zero signing time skips the validity period check.
                if ((0 != t) && ((0x0004 == (nested.Options&0x0004)) && (0 == result.fpcOrdinal()))) if ((nested.self.getSigningTime().compareTo(nested.Cert.getValidFrom())<0) || (nested.self.getSigningTime().compareTo(nested.Cert.getValidTo())>0))
                {
                    nested.self.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvCertificateExpired;
                    result = nested.self.FLastValidationResult;
                }
                if ((0x0002 == (nested.Options&0x0002)) && (0 == result.fpcOrdinal()))
                {
                    // Chain validation starts at the signer with the earliest-time search on, so
                    // revocation references are read from index 0 upward.
                    nested.self.FLastValidationResult = validateChain(nested, nested.Cert, true, -1, SBDateUtils.dateTimeFromOADate(0.0));
                    result = nested.self.FLastValidationResult;
                }
            }
            if ((0x0010 == (nested.Options&0x0010)) && (0 == nested.self.getTimestampCount()))
            {
                nested.self.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvTimestampInfoNotFound;
                result = nested.self.FLastValidationResult;
            }
            if (0x0001 == (nested.Options&0x0001))
            {
                for (int i = 0, stop = nested.self.getCountersignatureCount() - 1; i <= stop; i++)
                {
                    TSBCMSAdvancedSignatureValidity cntrsignval = nested.self.getCountersignature(i).internalValidate(AExtCertStorage, ATrustedCerts, nested.CertNeededHandler, nested.CertTrustHandler, nested.CRLNeededHandler, nested.OCSPResponseNeededHandler, nested.ItemValidatedHandler, nested.Options, nested.Validator);
                    // Later problems still run their checks and callbacks, but they do not replace
                    // the first non-valid result.
                    if ((0 == result.fpcOrdinal()) && (0 != cntrsignval.fpcOrdinal()))
                    {
                        nested.self.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadCountersignature;
                        result = nested.self.FLastValidationResult;
                    }
                }
                for (int i1 = 0, stop1 = nested.self.getTimestampCount() - 1; i1 <= stop1; i1++)
                {
                    // Each timestamp is validated and reported, and then each of its own
                    // signatures is validated recursively with the same stores and options.
                    TSBBoolean.assign(nested.self.getTimestamp(i1).validate()).fpcDeepCopy(boolResult);
                    doValidateItem(nested, TSBCMSItemType.citTimestamp, nested.self.getTimestamp(i1), boolResult);
                    if ((0 == result.fpcOrdinal()) && TSBBoolean.not(boolResult))
                    {
                        nested.self.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadTimestamp;
                        result = nested.self.FLastValidationResult;
                    }
                    for (int j = 0, stop2 = nested.self.getTimestamp(i1).getSignatureCount() - 1; j <= stop2; j++)
                    {
                        TSBCMSAdvancedSignatureValidity tsignval = nested.self.getTimestamp(i1).getSignature(j).internalValidate(AExtCertStorage, ATrustedCerts, nested.CertNeededHandler, nested.CertTrustHandler, nested.CRLNeededHandler, nested.OCSPResponseNeededHandler, nested.ItemValidatedHandler, nested.Options, nested.Validator);
                        if ((0 == result.fpcOrdinal()) && (0 != tsignval.fpcOrdinal()))
                        {
                            nested.self.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadTimestamp;
                            result = nested.self.FLastValidationResult;
                        }
                    }
                }
                for (int i2 = 0, stop3 = nested.self.getValidationTimestampCount() - 1; i2 <= stop3; i2++)
                {
                    TSBBoolean.assign(nested.self.getValidationTimestamp(i2).validate()).fpcDeepCopy(boolResult);
                    doValidateItem(nested, TSBCMSItemType.citTimestamp, nested.self.getValidationTimestamp(i2), boolResult);
                    if ((0 == result.fpcOrdinal()) && TSBBoolean.not(boolResult))
                    {
                        nested.self.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadTimestamp;
                        result = nested.self.FLastValidationResult;
                    }
                    for (int j1 = 0, stop4 = nested.self.getValidationTimestamp(i2).getSignatureCount() - 1; j1 <= stop4; j1++)
                    {
                        TSBCMSAdvancedSignatureValidity tsignval = nested.self.getValidationTimestamp(i2).getSignature(j1).internalValidate(AExtCertStorage, ATrustedCerts, nested.CertNeededHandler, nested.CertTrustHandler, nested.CRLNeededHandler, nested.OCSPResponseNeededHandler, nested.ItemValidatedHandler, nested.Options, nested.Validator);
                        if ((0 == result.fpcOrdinal()) && (0 != tsignval.fpcOrdinal()))
                        {
                            nested.self.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadTimestamp;
                            result = nested.self.FLastValidationResult;
                        }
                    }
                }
            }
        }
        finally
        {
            // The previous stores are restored, so nested calls leave the parent's temporary
            // stores in place.
            nested.self.FInternalCertStorage = OldCertStorage;
            nested.self.FInternalTrustedCertStorage = OldTrustedCertStorage;
        }
        return result;
    }

    /**
     * Collects every certificate of the message into a temporary store, together with an empty
     * trusted store. Nested lookups go through the handleChildren* methods so the user's events
     * still apply. Both stores are freed and the fields nulled afterwards.
     */
    public final TSBCMSAdvancedSignatureValidity validate(TElX509CertificateValidator aValidator, short Options)
    {
        TSBCMSAdvancedSignatureValidity result = TSBCMSAdvancedSignatureValidity.casvValid;
        ((java.lang.Runnable)() -> { if ((SBUtils.getTimeLen() & 0xFFFFFFFFL) != 1) SBCMS.tickCounter(); }).run();
        TElSignedCMSMessage message = getMessage();
        if (null == message) throw new EElCMSError(9251, "No signed message found");
        TElMemoryCertStorage CMSMessageCertStore = new TElMemoryCertStorage(null);
        try
        {
            TElMemoryCertStorage CMSMessageTrustedStore = new TElMemoryCertStorage(null);
            try
            {
                FInternalCertStorage = CMSMessageCertStore;
                FInternalTrustedCertStorage = CMSMessageTrustedStore;
                message.extractAllCertificates(CMSMessageCertStore);
                // With a validator, the message's certificates, CRLs and OCSP responses are
                // registered with it first.
                if (null != aValidator) prepareValidator(message, aValidator, Options);
                return internalValidate(CMSMessageCertStore, CMSMessageTrustedStore, new TSBCMSCertificateNeededEvent(this, "handleChildrenCertificateNeeded", new Class[] {TObject.class, TElCertificateLookup.class}), new TSBCMSCertificateTrustedEvent(this, "handleChildrenIsCertificateTrusted", new Class[] {TObject.class, TElX509Certificate.class, TSBBoolean.class}), new TSBCMSCRLNeededEvent(this, "handleChildrenCRLNeeded", new Class[] {TObject.class, TElCMSCRLValidatedID.class, TElX509Certificate.class}), new TSBCMSOCSPResponseNeededEvent(this, "handleChildrenOCSPResponseNeeded", new Class[] {TObject.class, TElCMSOCSPResponsesID.class, TElX509Certificate.class}), new TSBCMSItemValidatedEvent(this, "handleChildrenItemValidated", new Class[] {TObject.class, TSBCMSItemType.class, TObject.class, TSBBoolean.class}), Options, aValidator);
            }
            finally
            {
                Object[] values = { CMSMessageTrustedStore };
                SBUtils.freeAndNil(values);
                CMSMessageTrustedStore = (TElMemoryCertStorage)values[(0)];
                FInternalTrustedCertStorage = null;
            }
        }
        finally
        {
            Object[] values = { CMSMessageCertStore };
            SBUtils.freeAndNil(values);
            CMSMessageCertStore = (TElMemoryCertStorage)values[(0)];
            FInternalCertStorage = null;
        }
    }

    /**
     * A null validator selects the built-in chain walk in validateChain.
     */
    public final TSBCMSAdvancedSignatureValidity validate(short Options)
    {
        TSBCMSAdvancedSignatureValidity result = TSBCMSAdvancedSignatureValidity.casvValid;
        result = validate(null, Options);
        return result;
    }

    /**
     * Gathers every certificate, CRL and OCSP response of the message and registers them with the
     * validator as known elements.
     */
    protected final void prepareValidator(TElSignedCMSMessage SignedMessage, TElX509CertificateValidator aValidator, short Options)
    {
        FValCertificates.clear();
        FValCRLs.clear();
        FValOCSPs.clear();
        SignedMessage.extractAllValidationElements(FValCertificates, FValCRLs, FValOCSPs);
        aValidator.addKnownCertificates(FValCertificates);
        aValidator.addKnownCRLs(FValCRLs);
        for (int i = 0, stop = FValOCSPs.getCount() - 1; i <= stop; i++) aValidator.addKnownOCSPResponses((TElOCSPResponse)FValOCSPs.getItem(i));
    }

    public final TElSignedCMSMessage getSignedCMSMessage()
    {
        TElSignedCMSMessage result = null;
        result = getMessage();
        return result;
    }

    /**
     * Brings the owning message's encoding up to date through its beforeSave.
     */
    public final void updateCMS()
    {
        getSignedCMSMessage().beforeSave();
    }

    public final TElCMSSignature getCountersignature(int Index)
    {
        TElCMSSignature result = null;
        result = (TElCMSSignature)FCountersignatures.getItem(Index);
        return result;
    }

    public final int getCountersignatureCount()
    {
        int result = 0;
        result = FCountersignatures.getCount();
        return result;
    }

    public final TElCMSTimestamp getTimestamp(int Index)
    {
        TElCMSTimestamp result = null;
        result = (TElCMSTimestamp)FTimestamps.getItem(Index);
        return result;
    }

    public final int getTimestampCount()
    {
        int result = 0;
        result = FTimestamps.getCount();
        return result;
    }

    public final TElCMSTimestamp getContentTimestamp(int Index)
    {
        TElCMSTimestamp result = null;
        result = (TElCMSTimestamp)FContentTimestamps.getItem(Index);
        return result;
    }

    public final int getContentTimestampCount()
    {
        int result = 0;
        result = FContentTimestamps.getCount();
        return result;
    }

    public final TElCMSTimestamp getValidationTimestamp(int Index)
    {
        TElCMSTimestamp result = null;
        result = (TElCMSTimestamp)FValidationTimestamps.getItem(Index);
        return result;
    }

    public final int getValidationTimestampCount()
    {
        int result = 0;
        result = FValidationTimestamps.getCount();
        return result;
    }

    public final TElPKCS7Issuer getSigner()
    {
        TElPKCS7Issuer result = null;
        result = FPKCS7Signer.getIssuer();
        return result;
    }

    /**
     * True when the signer holds at least one signed attribute.
     */
    public final boolean getSignedAttributesPresent()
    {
        boolean result = false;
        result = (FPKCS7Signer.getAuthenticatedAttributes().getCount()>0);
        return result;
    }

    public final void setContentType(byte[] newValue)
    {
        FContentType = SBBufferUtils.cloneArray(newValue);
    }

    public final void setContentIdentifier(byte[] newValue)
    {
        FContentIdentifier = SBBufferUtils.cloneArray(newValue);
    }

    public final byte[] getContent()
    {
        byte[] result = null;
        result = FPKCS7Signer.getContent();
        return result;
    }

    /**
     * Returns the hash constant for the signer's digest OID. A signature algorithm OID in that
     * slot is mapped to its hash instead.
     */
    public final int getDigestAlgorithm()
    {
        int result = 0;
        result = SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm());
        // 32767 marks an unknown algorithm; fall back to the signature algorithm's hash
        if (result == 32767)
        {
            result = SBConstants.getSigAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm());
            if (result != 32767) result = SBConstants.getHashAlgorithmBySigAlgorithm(result);
        }
        return result;
    }

    public final byte[] getEncryptedDigest()
    {
        byte[] result = null;
        result = FPKCS7Signer.getEncryptedDigest();
        return result;
    }

    /**
     * Stores the OID for the hash constant. At signing, adjustAlgorithmParams derives the
     * hash-specific signature OID from it.
     */
    public final void setDigestAlgorithm(int newValue)
    {
        FPKCS7Signer.setDigestAlgorithm(SBConstants.getOIDByHashAlgorithm(newValue));
    }

    public final int getSignatureAlgorithm()
    {
        int result = 0;
        result = SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestEncryptionAlgorithm(), false);
        return result;
    }

    /**
     * Hashes data in one call, reporting progress 0 and then the full length. A cancel signalled
     * through FOnProgress aborts before or after hashing. If the OID maps to neither a hash nor a
     * signature algorithm, the OID itself is given to TElHashFunction.
     */
    protected final byte[] calculateDigest(byte[] hashAlgorithm, byte[] data)
    {
        byte[] result;
        if (!(doProgress((data != null) ? data.length : 0,0)))  raiseCancelledByUserException();
        int ha = SBConstants.getHashAlgorithmByOID(hashAlgorithm);
        if (ha == 32767)
        {
            ha = SBConstants.getSigAlgorithmByOID(hashAlgorithm);
            if (ha != 32767)
                ha = SBConstants.getHashAlgorithmBySigAlgorithm(ha);
        }
        TElHashFunction hashObj;
        if (ha == 32767)
            hashObj = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider) null);
        else
            hashObj = new TElHashFunction(ha, (TElCustomCryptoProvider) null);
        try
        {
            hashObj.update(data, 0, (data != null) ? data.length : 0);
            result = hashObj.finish();
        }
        finally
        {Object[] holder = new Object[]{hashObj};
            SBUtils.freeAndNil(holder);
            hashObj = (TElHashFunction) holder[0];
        }
        if (!(doProgress((data != null) ? data.length : 0, (data != null) ? data.length : 0)))  raiseCancelledByUserException();
        return result;
    }

    /**
     * Computes the content digest. A known hash with the right algorithm is reused; otherwise the
     * content is read in chunks, with progress reported after each. Content that already is a hash
     * is returned as read.
     */
    protected final byte[] calculateDigest(TElCMSContent content)
    {
        byte[] result;
        if (!content.getContentIsHash())
        {
            int ha = SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm());
            if (ha == 32767)
            {
                ha = SBConstants.getSigAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm());
                if (ha != 32767)
                    ha = SBConstants.getHashAlgorithmBySigAlgorithm(ha);
            }
            for (int i = 0, stop0 = content.getKnownHashCount() - 1; i <= stop0; i++)
                if (content.getKnownHashes(i).getHashAlgorithm() == ha)
                    return SBBufferUtils.cloneArray(content.getKnownHashes(i).getHashValue());
            // The read buffer holds 65536 bytes.
            byte[] tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[65536], false, true);
            try
            {
                if (!(doProgress(content.getSize(),0)))  raiseCancelledByUserException();
                TElHashFunction hashObj;
                if (ha == 32767)
                    hashObj = new TElHashFunction(FPKCS7Signer.getDigestAlgorithm(), (TElCustomCryptoProvider) null);
                else
                    hashObj = new TElHashFunction(ha, (TElCustomCryptoProvider) null);
                try
                {
                    long rd;
                    long stp;
                    boolean headerSkipped = false;
                    rd = 0;
                    stp = 0;
                    while (content.getSize() > rd)
                    {
                        stp = content.read(tmpBuf, 0, (tmpBuf != null) ? tmpBuf.length : 0, rd);
                        if (!(FAuthenticodeMode) || headerSkipped)
                            hashObj.update(tmpBuf, 0, (int)stp);
                        else
                        {
                            // In Authenticode mode the ASN.1 tag and length header of the first chunk is not hashed
                            int start = 2;
                            if (stp >= 2)
                            {
                                // For example, first bytes 30 82 01 00 give length byte 0x82,
                                // meaning two length bytes, so hashing starts at offset 4. 30 45
                                // starts at offset 2, 30 80 also at 2, and a long form with more
                                // than 4 length bytes hashes from 0.
                                start = tmpBuf[1] & 255;
                                if (start > 128)
                                {
                                    start -= 128;
                                    start &= 255;
                                    if (start <= 4)
                                        start = start + 2;
                                    else
                                        start = 0;
                                }
                                else
                                    start = 2;
                            }
                            else
                                start = 0;
                            if (stp > start)
                                hashObj.update(tmpBuf, start, (int)(stp - start));
                            headerSkipped = true;
                        }
                        rd += stp;
                        if (!(doProgress(content.getSize(),rd)))  raiseCancelledByUserException();
                        // A zero-length read before the reported size is reached raises 9281
                        // instead of looping without progress.
                        if (stp == 0)
                            throw new EElCMSError(9281, "Unexpected end of data");
                    }
                    result = hashObj.finish();
                }
                finally
                {Object[] holder = new Object[]{hashObj};
                    SBUtils.freeAndNil(holder);
                    hashObj = (TElHashFunction) holder[0];
                }
                if (!(doProgress(content.getSize(),content.getSize())))  raiseCancelledByUserException();
            }
            finally
            {
                byte[][] holder = new byte[1][];
                system.fpc_initialize_array_dynarr(holder, 0);
                holder[0] = tmpBuf;
                SBUtils.releaseArray(holder);
                tmpBuf = holder[0];
            }
        }
        else
        {
            // Content that already is a hash is read whole in a single call.
            result = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[(int)content.getSize()], false, true);
            content.read(result, 0, (result != null) ? result.length : 0, 0);
        }
        return result;
    }

    /**
     * Feeds content into an existing hash object. The raw content bytes are used when present and
     * forceRead is false; otherwise the content stream is read in 65536-byte chunks.
     */
    protected final void addToDigest(TElHashFunction hashObj, TElCMSContent content, boolean forceRead)
    {
        byte[] temp = new byte[0];
        byte[] rawContent = content.getRawContent();
        if (((rawContent != null) ? rawContent.length : 0) > 0 && !forceRead)
            hashObj.update(rawContent, 0, (rawContent != null) ? rawContent.length : 0);
        else
            try
            {
                temp = (byte[]) system.fpc_setlength_dynarr_generic(temp, new byte[65536], false, true);
                long stp;
                long rd;
                rd = 0;
                stp = 0;
                while (content.getSize() > rd)
                {
                    stp = content.read(temp, 0, (temp != null) ? temp.length : 0, rd);
                    hashObj.update(temp, 0, (int)stp);
                    rd += stp;
                    if (stp == 0)
                        throw new EElCMSError(9281, "Unexpected end of data");
                }
            }
            finally
            {
                byte[][] holder = new byte[1][];
                system.fpc_initialize_array_dynarr(holder, 0);
                holder[0] = temp;
                SBUtils.releaseArray(holder);
                temp = holder[0];
            }
    }

    public static final byte[] encodeDigest(CMSVars850 vars, byte[] digest)
    {
        byte[] res;
        res = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[((digest != null) ? digest.length : 0) + 2], false, true);
        // ASN.1 OCTET STRING tag followed by a short-form length
        res[0] = 4;
        // For example, a 32-byte digest becomes 04 20 followed by the digest. This reverses
        // decodeDigest for digests shorter than 128 bytes.
        res[1] = (byte) (((digest != null) ? digest.length : 0) & 255);
        SBBufferUtils.sbMove(digest, 0, res, 2, (digest != null) ? digest.length : 0);
        return res;
    }

    public static final byte[] composeHashSpecificRSASignatureAlgorithm(CMSVars850 vars, int hashAlgorithm)
    {
        byte[] result;
        // Maps a hash constant to its RSA signature OID by the constant's offset from 28929. For
        // example, 28929+3 gives SB_OID_SHA256_RSAENCRYPTION. Unlisted offsets and values below
        // 28929 fall back to the plain RSA encryption OID.
        if (hashAlgorithm >= 28929)
        {
            switch (hashAlgorithm - 28929)
            {
                case 0:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_SHA1_RSAENCRYPTION);
                    break;
                }

                case 1:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_MD5_RSAENCRYPTION);
                    break;
                }

                case 2:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_MD2_RSAENCRYPTION);
                    break;
                }

                case 3:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_SHA256_RSAENCRYPTION);
                    break;
                }

                case 4:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_SHA384_RSAENCRYPTION);
                    break;
                }

                case 5:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_SHA512_RSAENCRYPTION);
                    break;
                }

                case 6:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_SHA224_RSAENCRYPTION);
                    break;
                }

                case 7:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_MD4_RSAENCRYPTION);
                    break;
                }

                case 8:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_RSASIGNATURE_RIPEMD160);
                    break;
                }

                case 14:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_SHA3_224_RSAENCRYPTION_INT);
                    break;
                }

                case 15:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_SHA3_384_RSAENCRYPTION_INT);
                    break;
                }

                case 16:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_SHA3_512_RSAENCRYPTION_INT);
                    break;
                }

                case 17:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_SHA3_256_RSAENCRYPTION_INT);
                    break;
                }

                case 18:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_BLAKE2S_128_RSAENCRYPTION_INT);
                    break;
                }

                case 19:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_BLAKE2S_160_RSAENCRYPTION_INT);
                    break;
                }

                case 20:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_BLAKE2S_224_RSAENCRYPTION_INT);
                    break;
                }

                case 21:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_BLAKE2S_256_RSAENCRYPTION_INT);
                    break;
                }

                case 22:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_BLAKE2B_160_RSAENCRYPTION_INT);
                    break;
                }

                case 23:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_BLAKE2B_256_RSAENCRYPTION_INT);
                    break;
                }

                case 24:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_BLAKE2B_384_RSAENCRYPTION_INT);
                    break;
                }

                case 25:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_BLAKE2B_512_RSAENCRYPTION_INT);
                    break;
                }

                default:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION);
                    break;
                }
            }
        }
        else
            result = TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION);
        return result;
    }

    /**
     * Runs after signing and records the signature algorithm OID and parameters in the signer,
     * then stores vars.EncDigest. RSA gets a hash-specific OID, the generic OID with
     * csoUseGenericSigAlgorithmOIDs, or the PSS OID with parameters. DSA and ECDSA get their OIDs.
     * The key constant decides only when no crypto object exists.
     */
    public static final void adjustAlgorithmParams(CMSVars850 vars)
    {
        // Parameters are emptied first, so a non-PSS signature never keeps earlier PSS parameters.
        vars.self.FPKCS7Signer.setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());
        int alg = SBConstants.normalizeAlgorithmConstant(vars.Alg);
        if ((vars.Crypto instanceof TElRSAPublicKeyCrypto) || (vars.Crypto == null) && (alg == 29697))
        {
            if (!vars.ForcePSS)
            {
                if ((vars.self.getSigningOptions() & SBCMS.csoUseGenericSigAlgorithmOIDs) != SBCMS.csoUseGenericSigAlgorithmOIDs)
                    vars.self.FPKCS7Signer.setDigestEncryptionAlgorithm(TElCMSSignature.composeHashSpecificRSASignatureAlgorithm(vars,vars.self.getDigestAlgorithm()));
                else
                    vars.self.FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
            }
            else
            {
                vars.self.FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAPSS));
                if (vars.Crypto == null)
                {
                    // Key format ordinal 2 supplies its own MGF and trailer values. Other formats
                    // use 513 and 1.
                    if (((TElRSAKeyMaterial) vars.Cert.getKeyMaterial()).getKeyFormat().fpcOrdinal() != 2)
                        vars.self.FPKCS7Signer.setDigestEncryptionAlgorithmParams(TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class, vars.self.getDigestAlgorithm(),((TElRSAKeyMaterial) vars.Cert.getKeyMaterial()).getSaltSize(),513,1));
                    else
                        vars.self.FPKCS7Signer.setDigestEncryptionAlgorithmParams(TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class, vars.self.getDigestAlgorithm(),((TElRSAKeyMaterial) vars.Cert.getKeyMaterial()).getSaltSize(),((TElRSAKeyMaterial) vars.Cert.getKeyMaterial()).getMGFAlgorithm(),((TElRSAKeyMaterial) vars.Cert.getKeyMaterial()).getTrailerField()));
                }
                else
                    vars.self.FPKCS7Signer.setDigestEncryptionAlgorithmParams(TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class, vars.self.getDigestAlgorithm(),((TElRSAPublicKeyCrypto) vars.Crypto).getSaltSize(),((TElRSAPublicKeyCrypto) vars.Crypto).getMGFAlgorithm(),((TElRSAPublicKeyCrypto) vars.Crypto).getTrailerField()));
            }
        }
        else
            if ((vars.Crypto instanceof TElDSAPublicKeyCrypto) || (vars.Crypto == null) && (alg == 29698))
                vars.self.FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_DSA));
            else
                if ((vars.Crypto instanceof TElECDSAPublicKeyCrypto) || (vars.Crypto == null) && ((alg == 29702) || (alg == 29701)))
                    vars.self.FPKCS7Signer.setDigestEncryptionAlgorithm(SBConstants.getOIDBySigAlgorithm(SBConstants.getSigAlgorithmByHashAlgorithm(21,SBConstants.getHashAlgorithmByOID(vars.self.FPKCS7Signer.getDigestAlgorithm()))));
        vars.self.FPKCS7Signer.setEncryptedDigest(vars.EncDigest);
    }

	/**
	 * Computes the digest to sign, then signs it with local crypto or the remote callback or, when
	 * Async, builds a PKCS#1 sign request. When signed attributes exist or csoInsertMessageDigests
	 * is set, the digest goes into the message-digest attribute and the digest of the encoded
	 * attributes is signed instead. The synchronous paths then set the issuer fields from Cert.
	 */
	protected final void signSubject(TElX509Certificate Cert, boolean Remote, TSBCMSRemoteSignCallback Callback, boolean SignAttrs, TObject State, boolean Async, TElDCParameters Params, byte[] Data, TElDCAsyncState[] Operation) {
		TSBString resultString = new TSBString();
		CMSVars850 vars = new CMSVars850();
		TSBCMSRemoteSignCallback CallbackCopy = new TSBCMSRemoteSignCallback();
		Callback.fpcDeepCopy(CallbackCopy);

		byte[] Digest = new byte[0];
		vars.hiddenEncDigest = new byte[0];
		byte[] AsyncID = new byte[0];
		vars.hiddenCrypto = null;
		vars.hiddenAlg = 0;
		vars.hiddenForcePSS = false;
		vars.Cert = Cert;
		vars.self = this;
		try {
			byte[] AsyncData;
			// A subject that is neither a signature nor a message leaves Digest empty.
			if (! ((vars.self.FSubject) instanceof TElCMSSignature)) {
				if (((vars.self.FSubject) instanceof TElSignedCMSMessage) || ((vars.self.FSubject) instanceof TElSignedAndEnvelopedCMSMessage)) {
					if (!vars.self.FUseCachedDigests) {
						Digest = new byte[0];
					} else {
						Digest = ((TElSignedCMSMessage)(vars.self.FSubject)).FContentHash.getHash(SBConstants.getAlgorithmByOID(vars.self.FPKCS7Signer.getDigestAlgorithm(), false));
					}

					if ((Digest != null? Digest.length : 0) == 0) {
						Digest = vars.self.calculateDigest(((TElSignedCMSMessage)(vars.self.FSubject)).FContent);
						if ((Digest != null? Digest.length : 0) > 0) {
							((TElSignedCMSMessage)(vars.self.FSubject)).FContentHash.setHash(SBConstants.getAlgorithmByOID(vars.self.FPKCS7Signer.getDigestAlgorithm(), false), Digest);
						}
					}
				}
			} else {
				Digest = vars.self.calculateDigest(vars.self.FPKCS7Signer.getDigestAlgorithm(), ((TElCMSSignature)(vars.self.FSubject)).FPKCS7Signer.getEncryptedDigest());
			}

			/* adding message digest to the list of signed attributes if necessary */
			if ((vars.self.FPKCS7Signer.getAuthenticatedAttributes().getCount() > 0) || ((vars.self.getSigningOptions() & SBCMS.csoInsertMessageDigests) == SBCMS.csoInsertMessageDigests)) {
				int index = -1;
				for (int last = vars.self.FPKCS7Signer.getAuthenticatedAttributes().getCount() - 1, i = 0; i <= last; i++) {
					if (SBBufferUtils.compareContent(vars.self.FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_MESSAGE_DIGEST)) {
						index = i;
						break;
					}
				}

				// A missing message-digest attribute gets a new empty slot at the end.
				if (index == -1) {
					index = vars.self.FPKCS7Signer.getAuthenticatedAttributes().getCount();
					vars.self.FPKCS7Signer.getAuthenticatedAttributes().setCount(index + 1);
				}

				// Imzager compatibility mode: the message digest takes the place of the
				// signing certificate attribute, the following attributes are shifted up
				if (((vars.self.getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) == SBCMS.csoImzagerMIMCompatibility)) 
				{
					int ind = -1;
					for (int last = vars.self.FPKCS7Signer.getAuthenticatedAttributes().getCount() - 1, i = 0; i <= last; i++) {
						if (SBBufferUtils.compareContent(vars.self.FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_SIGNING_CERTIFICATE)) {
							ind = i;
							break;
						}
					}

					// The entries from ind to index-1 move up one slot, overwriting the slot
					// reserved at index, and the digest is written at ind. For example, [time,
					// signingCert, type, slot] with ind 1 and index 3 becomes [time, digest,
					// signingCert, type].
					if (ind >= 0) {
						if (ind <= index - 1) {
							for (int first = ind + 1, i = index; i >= first; i--) {
								vars.self.FPKCS7Signer.getAuthenticatedAttributes().setAttribute(i, vars.self.FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i - 1));
								vars.self.FPKCS7Signer.getAuthenticatedAttributes().getValue(i).clear();
								vars.self.FPKCS7Signer.getAuthenticatedAttributes().getValue(i).addRange(vars.self.FPKCS7Signer.getAuthenticatedAttributes().getValue(i - 1));
							}
						}

						vars.self.FPKCS7Signer.getAuthenticatedAttributes().setAttribute(ind, TByteArrayConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST));
						vars.self.FPKCS7Signer.getAuthenticatedAttributes().getValue(ind).clear();
						vars.self.FPKCS7Signer.getAuthenticatedAttributes().getValue(ind).add(encodeDigest(vars,Digest));
					} else {
						vars.self.FPKCS7Signer.getAuthenticatedAttributes().setAttribute(index, TByteArrayConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST));
						vars.self.FPKCS7Signer.getAuthenticatedAttributes().getValue(index).clear();
						vars.self.FPKCS7Signer.getAuthenticatedAttributes().getValue(index).add(encodeDigest(vars,Digest));
					}
				} else {
					vars.self.FPKCS7Signer.getAuthenticatedAttributes().setAttribute(index, TByteArrayConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST));
					vars.self.FPKCS7Signer.getAuthenticatedAttributes().getValue(index).clear();
					vars.self.FPKCS7Signer.getAuthenticatedAttributes().getValue(index).add(encodeDigest(vars,Digest));
				}

				// Recalculation refreshes the encoded attributes, so the digest below covers the
				// updated set.
				vars.self.FPKCS7Signer.recalculateAuthenticatedAttributes(true);
				Digest = vars.self.calculateDigest(vars.self.FPKCS7Signer.getDigestAlgorithm(), vars.self.FPKCS7Signer.getAuthenticatedAttributesPlain());
			} else {
				// With neither signed attributes nor the digest option, there are no attributes to
				// hand to a remote signer that expects them.
				if (Remote && SignAttrs) {
					throw new EElCMSError(9291, "Unsupported signing mode");
				}
			}

			/* starting async operation if necessary */
			if (Async) {
				// The key algorithm is FPublicKeyAlgorithm, overridden by Params when Params names
				// one. If FPublicKeyAlgorithm is unset and a certificate exists, the certificate's
				// algorithm is used. Only 29697 is accepted afterwards.
				if (((vars.self.FPublicKeyAlgorithm != 32767) || (vars.Cert == null))) {
					if ((Params == null) || (Params.getPublicKeyAlgorithm() == 32767)) {
						vars.Alg = vars.self.FPublicKeyAlgorithm;
					} else {
						vars.Alg = Params.getPublicKeyAlgorithm();
					}
				} else {
					vars.Alg = vars.Cert.getPublicKeyAlgorithm();
				}

				vars.Alg = SBConstants.normalizeAlgorithmConstant(vars.Alg);
				if (vars.Alg != 29697) {
					throw new EElCMSError(9248, vars.Alg, "Unsupported algorithm: %d", vars.Alg);
				}

				// A fresh ID links this request to the later reply; completeAsyncSign compares it
				// with the token in the async data.
				AsyncID = SBUtils.bytesOfString(SBUtils.generateGUID());
				AsyncData = encodeAsyncData(vars.self.getClass(), AsyncID, Data);
				TElDCX509SignParameters SignParams = new TElDCX509SignParameters();
				try {
					/* adjust sign parameters */
					SignParams.setUsePSS(vars.self.FUsePSS);
					// Without a certificate holding RSA key material, PSS uses salt 20, MGF 513
					// and trailer 1.
					if (vars.self.FUsePSS) {
						if ((vars.Cert == null) || !(vars.Cert.getKeyMaterial() instanceof TElRSAKeyMaterial)) {
							SignParams.setSaltSize(20);
							SignParams.setMGFAlgorithm(513);
							SignParams.setTrailerField(1);
						} else {
							SignParams.setSaltSize(((TElRSAKeyMaterial)(vars.Cert.getKeyMaterial())).getSaltSize());
							if (((TElRSAKeyMaterial)(vars.Cert.getKeyMaterial())).getKeyFormat().fpcOrdinal() == 2) {
								SignParams.setMGFAlgorithm(((TElRSAKeyMaterial)(vars.Cert.getKeyMaterial())).getMGFAlgorithm());
								SignParams.setTrailerField(((TElRSAKeyMaterial)(vars.Cert.getKeyMaterial())).getTrailerField());
							} else {
								SignParams.setMGFAlgorithm(513);
								SignParams.setTrailerField(1);
							}
						}

						SignParams.setFixedPSSParams(true);
					}

					/* create the sign request for the asynchronous operation */
					Operation[0] = SBDCDef.defaultDCRequestFactory().createPKCS1SignRequest("MainOperation", SBBufferUtils.cloneArray(Digest, 0, Digest != null ? Digest.length : 0), SBConstants.getAlgorithmByOID(vars.self.FPKCS7Signer.getDigestAlgorithm(), false), SignParams, true, AsyncData, Params, resultString);
					// The signature algorithm is recorded now, since completeAsyncSign stores only
					// the signature value and the issuer fields.
					if (!vars.self.FUsePSS) {
						/* set signature algo params to PKCS7 signer */
						if (((vars.self.getSigningOptions() & SBCMS.csoUseGenericSigAlgorithmOIDs) == SBCMS.csoUseGenericSigAlgorithmOIDs)) {
							vars.self.FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
						} else {
							vars.self.FPKCS7Signer.setDigestEncryptionAlgorithm(composeHashSpecificRSASignatureAlgorithm(vars,vars.self.getDigestAlgorithm()));
						}
					} else {
						vars.self.FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAPSS));
						vars.self.FPKCS7Signer.setDigestEncryptionAlgorithmParams(TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class, vars.self.getDigestAlgorithm(), SignParams.getSaltSize(), SignParams.getMGFAlgorithm(), SignParams.getTrailerField()));
					}
				} finally {
					{
						Object[] rOut = {SignParams};
						SBUtils.freeAndNil(rOut);
						SignParams = (TElDCX509SignParameters)rOut[0];
					}
				}

				/* adding the async operation ID as an unsigned attribute */
				int index = vars.self.FCustomUnsignedAttributes.getCount();
				vars.self.FCustomUnsignedAttributes.setCount(index + 1);
				vars.self.FCustomUnsignedAttributes.setAttribute(index, TByteArrayConst.assign(SBCMS.SB_OID_ELDOS_PKI_CMS_ASYNCID));
				vars.self.FCustomUnsignedAttributes.getValue(index).add(SBASN1Tree.formatAttributeValue(19, AsyncID));
			} else {
				/* 
				calculating signature itself 
				determining algorithm to use in the operation 
				*/
				if (vars.self.FPublicKeyAlgorithm != 32767) {
					vars.Alg = vars.self.FPublicKeyAlgorithm;
				} else {
					vars.Alg = vars.Cert.getPublicKeyAlgorithm();
				}

				if ((SBConstants.normalizeAlgorithmConstant(vars.Alg) == 29698) && (((TElDSAKeyMaterial)(vars.Cert.getKeyMaterial())).getHashAlgorithm() != SBConstants.getHashAlgorithmByOID(vars.self.FPKCS7Signer.getDigestAlgorithm()))) {
					throw new EElCMSError(9223, "Invalid hash algorithm");
				}

				if (vars.Alg == 21) {
					vars.Alg = SBConstants.getSigAlgorithmByHashAlgorithm(vars.Alg, SBConstants.getHashAlgorithmByOID(vars.self.FPKCS7Signer.getDigestAlgorithm()));
				}

				/* now create signer */
				vars.Crypto = null;
				if (!Remote) {
					TElPublicKeyCryptoFactory Factory = new TElPublicKeyCryptoFactory(null);
					try {
						vars.Crypto = Factory.createInstance(vars.Alg);
						if (vars.Crypto == null) {
							throw new EElCMSError(9248, vars.Alg, "Unsupported algorithm: %d", vars.Alg);
						}

						try {
							// PSS applies only to an RSA crypto object with FUsePSS set. For other
							// keys FUsePSS has no effect here.
							if (!((vars.Crypto) instanceof TElRSAPublicKeyCrypto) || !vars.self.FUsePSS) {
								vars.ForcePSS = false;
							} else {
								vars.ForcePSS = true;
							}

							vars.Crypto.setKeyMaterial(vars.Cert.getKeyMaterial());
							vars.Crypto.setInputIsHash(true);
							vars.Crypto.setHashAlgorithm(SBConstants.getAlgorithmByOID(vars.self.FPKCS7Signer.getDigestAlgorithm(), false));
							if (vars.ForcePSS) {
								((TElRSAPublicKeyCrypto)(vars.Crypto)).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
								if (!(vars.Crypto.getKeyMaterial() instanceof TElRSAKeyMaterial) || (((TElRSAKeyMaterial)(vars.Crypto.getKeyMaterial())).getKeyFormat().fpcOrdinal() != 2)) {
									((TElRSAPublicKeyCrypto)(vars.Crypto)).setSaltSize(((TElRSAKeyMaterial)(vars.Crypto.getKeyMaterial())).getSaltSize());
									((TElRSAPublicKeyCrypto)(vars.Crypto)).setMGFAlgorithm(513);
									((TElRSAPublicKeyCrypto)(vars.Crypto)).setTrailerField(1);
								} else {
									((TElRSAPublicKeyCrypto)(vars.Crypto)).setSaltSize(((TElRSAKeyMaterial)(vars.Crypto.getKeyMaterial())).getSaltSize());
									((TElRSAPublicKeyCrypto)(vars.Crypto)).setMGFAlgorithm(((TElRSAKeyMaterial)(vars.Crypto.getKeyMaterial())).getMGFAlgorithm());
									((TElRSAPublicKeyCrypto)(vars.Crypto)).setTrailerField(((TElRSAKeyMaterial)(vars.Crypto.getKeyMaterial())).getTrailerField());
								}
							}

							// FOnBeforeSign may adjust the crypto object after the key and PSS
							// settings are applied.
							if (vars.self.FOnBeforeSign.method.code != null) {
								vars.self.FOnBeforeSign.invoke(vars.self, vars.Crypto);
							}

							/* get the signature on the hash of the input buffer to get the size of signature */
							int rLen = vars.Crypto.signDetached(Digest, 0, Digest != null ? Digest.length : 0, vars.EncDigest, 0, 0);
							vars.EncDigest = (byte[])system.fpc_setlength_dynarr_generic(vars.EncDigest, new byte[rLen], false, true);
							/* getting real signature */
							rLen = vars.Crypto.signDetached(Digest, 0, Digest != null ? Digest.length : 0, vars.EncDigest, 0, rLen);
							vars.EncDigest = (byte[])system.fpc_setlength_dynarr_generic(vars.EncDigest, new byte[rLen], false, true);
							/* adjust algorithm params after signing */
							adjustAlgorithmParams(vars);
						} finally {
							{
								Object[] rOut = {vars.Crypto};
								SBUtils.freeAndNil(rOut);
								vars.Crypto = (TElPublicKeyCrypto)rOut[0];
							}
						}
					} finally {
						{
							Object[] rOut = {Factory};
							SBUtils.freeAndNil(rOut);
							Factory = (TElPublicKeyCryptoFactory)rOut[0];
						}
					}
				} else {
					/* remote signing through the callback */
					vars.ForcePSS = vars.self.FUsePSS;
					byte[] tmp;
					if (!SignAttrs) {
						tmp = Digest;
					} else {
						tmp = vars.self.FPKCS7Signer.getAuthenticatedAttributesPlain();
					}

					boolean signed;
					if (CallbackCopy.method.code == null) {
						signed = false;
					} else {
						byte[][] encDigestRef = new byte[][] { vars.EncDigest };
						signed = CallbackCopy.invoke(vars.self, State, tmp, encDigestRef);
						vars.EncDigest = encDigestRef[0];
					}

					if (!signed) {
						throw new EElCMSError(9266, "Remote signing failed");
					}

					adjustAlgorithmParams(vars);
				}

				// The issuer name and serial number come from Cert, so the signature names the
				// certificate that was used.
				vars.self.adjustIssuerFields(vars.Cert);
			}

		} finally {
			{
				// The digest and signature buffers are released on every path. The signer keeps
				// the signature set in adjustAlgorithmParams.
				byte[][] digestRef = {Digest};
				byte[][] encDigestRef = {vars.EncDigest};
				SBUtils.releaseArrays(digestRef, encDigestRef);
				Digest = digestRef[0];
				vars.EncDigest = encDigestRef[0];
			}

			{
				byte[][] asyncIDRef = {AsyncID};
				SBUtils.releaseArray(asyncIDRef);
				AsyncID = asyncIDRef[0];
			}

		}
	}

	/**
	 * Appends one signed attribute with a single value at the end. vars.OldCount records its
	 * index.
	 */
	public static final void addAttribute(CMSVars851 vars, byte[] OID, byte[] Value) 
	{
		vars.OldCount = vars.self.FPKCS7Signer.getAuthenticatedAttributes().getCount();
		vars.self.FPKCS7Signer.getAuthenticatedAttributes().setCount(vars.OldCount + 1);
		vars.self.FPKCS7Signer.getAuthenticatedAttributes().setAttribute(vars.OldCount, OID);
		vars.self.FPKCS7Signer.getAuthenticatedAttributes().getValue(vars.OldCount).add(Value);
	}

	/**
	 * Same as addAttribute, but all of Values go under one OID.
	 */
	public static final void addAttributes(CMSVars851 vars, byte[] OID, TElByteArrayList Values) 
	{
		vars.OldCount = vars.self.FPKCS7Signer.getAuthenticatedAttributes().getCount();
		vars.self.FPKCS7Signer.getAuthenticatedAttributes().setCount(vars.OldCount + 1);
		vars.self.FPKCS7Signer.getAuthenticatedAttributes().setAttribute(vars.OldCount, OID);
		for (int last = Values.getCount() - 1, i = 0; i <= last; i++) {
			vars.self.FPKCS7Signer.getAuthenticatedAttributes().getValue(vars.OldCount).add(Values.getItem(i));
		}

	}

	/**
	 * Writes the content-type attribute, from FContentType or from the PKCS#7 data OID when that
	 * is empty, only when csoInsertContentType is set.
	 */
	public static final void addContentType(CMSVars851 vars) 
	{
		/* also insert content type */
		if (((vars.self.getSigningOptions() & SBCMS.csoInsertContentType) == SBCMS.csoInsertContentType)) {
			byte[] OID;
			if ((vars.self.FContentType != null? vars.self.FContentType.length : 0) <= 0) {
				OID = SBASN1.writeOID(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
			} else {
				OID = SBASN1.writeOID(vars.self.FContentType);
			}

			addAttribute(vars, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_TYPE), OID);
		}
	}

  /**
   * Rebuilds the signed attributes from scratch in a fixed order: content type (first or after the
   * signing time, depending on the compatibility option), signing time, signing certificate,
   * hints, MIME type, policy store, identifier, reference, policy, commitment, location, signer
   * attributes, content timestamps, and then the custom attributes. signSubject adds the message
   * digest afterwards.
   */
  protected final void adjustAttributes() 
  {
    CMSVars851 frame = new CMSVars851();
    int i;
    int j;
    int oldCount;
    byte[] value;
    TElByteArrayList values = null;
    byte[] encoded;
    Date date;
    int lastIndex;
    frame.self = this;
    // start from an empty set of authenticated attributes
    FPKCS7Signer.getAuthenticatedAttributes().setCount(0);
    
    // Imzager MIM compatibility puts the content type before the signing time
    if ((getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) == SBCMS.csoImzagerMIMCompatibility) 
    {      
      addContentType(frame);
    }
    
    // An empty FSigningTime means now. The chosen time is not stored back, so each signing writes
    // a fresh time.
    if ((getSigningOptions() & SBCMS.csoInsertSigningTime) == SBCMS.csoInsertSigningTime) 
    {      
      // add signing time
      if (!SBDateUtils.isEmptyDateTime(FSigningTime)) 
        date = FSigningTime;
      else 
        date = SBDateUtils.dateTimeUtcNow();
      // UTCTime only for dates from 1950 up to 2049, GeneralizedTime (tag 24) otherwise
      if (((getSigningOptions() & SBCMS.csoUseGeneralizedTimeFormat) != SBCMS.csoUseGeneralizedTimeFormat) && (date.compareTo(SBDateUtils.dateTimeFromOADate(18264.0)) >= 0) && (date.compareTo(SBDateUtils.dateTimeFromOADate(54789.0)) < 0)) 
        encoded = SBASN1.writeUTCTime(SBDateUtils.dateTimeToUTCTime(date, false));
      else 
        encoded = SBASN1.writePrimitive((byte) 24, SBUtils.bytesOfString(SBDateUtils.dateTimeToGeneralizedTime(date)));
      addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNING_TIME), encoded);
    }
    
    if ((getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) != SBCMS.csoImzagerMIMCompatibility) 
    {      
      addContentType(frame);
    }
    
    if (FSigningCertificate.getIncluded()) 
    {
      value = FSigningCertificate.getValue();
      // Signing-certificate type ordinal 0 writes the v1 OID and ordinal 2 the v2 OID. Any other
      // type adds nothing.
      switch (FSigningCertificate.getSigningCertificateType().fpcOrdinal()) 
      {
        case 0 :{
          addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNING_CERTIFICATE), value);
          break;
        }
        
        case 2 :{
          addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNING_CERTIFICATEV2), value);
          break;
        }
        
      }
    }
    
    if (FContentHints.getIncluded()) 
    {
      value = FContentHints.getValue();
      addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_HINTS), value);
    }
    
    if ((FMimeType != null ? FMimeType.length() : 0) > 0) 
    {      
      // MIME type as UTF8String (tag 12)
      encoded = SBASN1.writePrimitive((byte) 12, SBStrUtils.strToUTF8(FMimeType));
      addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_MIME_TYPE), encoded);
    }
    
    if (FSignaturePolicyStore.getIncluded()) 
    {      
      value = FSignaturePolicyStore.getValue();
      addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNATURE_POLICY_STORE), value);
    }
    
    if ((FContentIdentifier != null ? FContentIdentifier.length : 0) > 0) 
    {      
      addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_IDENTIFIER), SBASN1.writeOctetString(FContentIdentifier));
    }
    
    if (FContentReference.getIncluded()) 
    {      
      value = FContentReference.getValue();
      addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_REFERENCE), value);
    }
    
    if (FSignaturePolicy.getIncluded()) 
    {
      value = FSignaturePolicy.getValue();
      addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNATURE_POLICY), value);
    }
    
    if (FCommitmentTypeIndication.getIncluded()) 
    {
      values = new TElByteArrayList();
      try 
      {
        FCommitmentTypeIndication.getValues(values);
        addAttributes(frame, TByteArrayConst.assign(SBConstants.SB_OID_COMMITMENT_TYPE), values);
      }
      finally 
      {
        SBUtils.freeAndNil(new Object[] {values});
      }
    }
    
    if (FSignerLocation.getIncluded()) 
    {
      value = FSignerLocation.getValue();
      addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNER_LOCATION), value);
    }
    
    if (FSignerAttributes.getIncluded()) 
    {
      value = FSignerAttributes.getValue();
      // Version ordinal 1 writes the v2 OID; every other version writes the v1 OID.
      switch (FSignerAttributes.getVersion().fpcOrdinal()) 
      {
        default :{
          addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNER_ATTRIBUTES), value);
          break;
        }
        
        case 1 :{
          addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNER_ATTRIBUTESV2), value);
          break;
        }
        
      }
    }
    
    lastIndex = (getContentTimestampCount() - 1);
    for (i = 0; i <= lastIndex; i++) 
    {
      // Each content timestamp is refreshed with beforeSave before its encoding is taken.
      getContentTimestamp(i).beforeSave();
      value = getContentTimestamp(i).save();
      addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_TIMESTAMP), value);
    }
    
    
     // save number of the existing attributes
    oldCount = FPKCS7Signer.getAuthenticatedAttributes().getCount();
    // The custom attributes are appended after the modelled ones, each value added as held in the
    // custom list.
    FPKCS7Signer.getAuthenticatedAttributes().setCount(oldCount + FCustomSignedAttributes.getCount());
    
    for (i = 0; i <= FCustomSignedAttributes.getCount() - 1; i++) 
    {
      FPKCS7Signer.getAuthenticatedAttributes().setAttribute(oldCount + i, FCustomSignedAttributes.getAttribute(i));
      FPKCS7Signer.getAuthenticatedAttributes().getValue(oldCount + i).clear();
      for (j = 0; j <= FCustomSignedAttributes.getValue(i).getCount() - 1; j++) 
        FPKCS7Signer.getAuthenticatedAttributes().getValue(oldCount + i).add(FCustomSignedAttributes.getValue(i).getItem(j));
    }
    
     // recalculate authAttrs length, etc
    FPKCS7Signer.recalculateAuthenticatedAttributes(true);
    
     // initialize number of unauthenticated attributes in this signature
    oldCount = FPKCS7Signer.getUnauthenticatedAttributes().getCount();
  }

  /**
   * Copies the issuer RDN entry by entry (values, OIDs, tags and groups) together with the
   * original serial number encoding, so the signer identifies the certificate exactly as the
   * certificate encodes it.
   */
  protected final void adjustIssuerFields(TElX509Certificate certificate) 
  {
    int i;
    int lastIndex;
    // the signer is identified by issuer and serial number, version 1
    FPKCS7Signer.setVersion(1);
    FPKCS7Signer.getIssuer().setSerialNumber(SBX509.getOriginalSerialNumber(certificate));
    FPKCS7Signer.getIssuer().getIssuer().setCount(certificate.getIssuerRDN().getCount());
    lastIndex = (certificate.getIssuerRDN().getCount() - 1);
    for (i = 0; i <= lastIndex; i++) 
    {
      FPKCS7Signer.getIssuer().getIssuer().setValue(i, SBBufferUtils.cloneArray(certificate.getIssuerRDN().getValue(i)));
      FPKCS7Signer.getIssuer().getIssuer().setOID(i, SBBufferUtils.cloneArray(certificate.getIssuerRDN().getOID(i)));
      FPKCS7Signer.getIssuer().getIssuer().setTag(i, (byte)(certificate.getIssuerRDN().getTag(i) & (byte)(0xff)));
      FPKCS7Signer.getIssuer().getIssuer().setGroup(i, certificate.getIssuerRDN().getGroup(i));
    }
    
  }

  /**
   * Searches storage for the certificate named by this signer's identifier: by subject key
   * identifier when the issuer type ordinal is non-zero, and by issuer name and serial number
   * otherwise. Null storage or no match gives null.
   */
  public static final TElX509Certificate findCertInStorage(CMSVars931 frame, TElCustomCertStorage storage) 
  {
    TElX509Certificate result = null;
    if (storage != null) 
    {
      TElCertificateLookup lookupCriteria = new TElCertificateLookup(null);
      try 
      {
        lookupCriteria.setOptions((short) 2);
        if (SBCMS.csoCompareRDNAsStrings == (frame.self.FSigningOptions & SBCMS.csoCompareRDNAsStrings)) 
        {
          lookupCriteria.setOptions((short)(lookupCriteria.getOptions() | 4));
        }
        
        if (frame.self.FPKCS7Signer.getIssuer().getIssuerType().fpcOrdinal() != 0) 
        {
          lookupCriteria.setCriteria(128);
          lookupCriteria.setSubjectKeyIdentifier(frame.self.FPKCS7Signer.getIssuer().getSubjectKeyIdentifier());
        }
        else 
        {
          lookupCriteria.getIssuerRDN().assign(frame.self.FPKCS7Signer.getIssuer().getIssuer());
          lookupCriteria.setSerialNumber(frame.self.FPKCS7Signer.getIssuer().getSerialNumber());
          lookupCriteria.setCriteria(1025);
        }
        
        int index = storage.findFirst(lookupCriteria);
        if (index >= 0) 
          result = storage.getCertificate(index);
      }
      finally 
      {
        SBUtils.freeAndNil(new Object[] {lookupCriteria});
      }
    }
    
    return result;
  }

  /**
   * Searches up the subject chain: each signature's certificate values and then this object's
   * temporary store, each timestamp's certificates, and finally the message's certificates and its
   * certificate storage. A subject of any other kind stops the search. If nothing is found, the
   * handler is asked with the same lookup.
   */
  public final TElX509Certificate findSigningCertificate(TSBCMSCertificateNeededEvent handler) 
  {
    CMSVars931 frame = new CMSVars931();
    TSBCMSCertificateNeededEvent handlerCopy = new TSBCMSCertificateNeededEvent();
    handler.fpcDeepCopy(handlerCopy);
    TElX509Certificate result = null;
    TObject obj = null;
    frame.self = this;
    obj = frame.self;
    while (true)  {
      if (((obj instanceof TElCMSSignature))) 
      {
        TElCMSSignature tSig = null;
        tSig = ((TElCMSSignature)obj);
        result = findCertInStorage(frame, tSig.getCertificateValues());
        if (result == null) 
        {// if no matching certificate was found in the current certificate set, then check the internal one
          if (frame.self.FInternalCertStorage != null) 
          {
            result = findCertInStorage(frame, frame.self.FInternalCertStorage);
            if (result != null) 
            {
              break;
            }
            
          }
          
          // Nothing found at this level, so the search continues with the subject this signature
          // covers.
          obj = tSig.FSubject;
        }
        else 
        {
          break;
        }
        
      }
      else 
      if (((obj instanceof TElCMSTimestamp))) {
        TElCMSTimestamp tTst = null;
        tTst = ((TElCMSTimestamp)obj);
        result = findCertInStorage(frame, tTst.getCertificates());
        if (result == null) 
        {
          obj = tTst.FSubject;
        }
        else 
        {
          break;
        }
        
      }
      else 
      if (((obj instanceof TElSignedCMSMessage))) {
        TElSignedCMSMessage tMsg = null;
        tMsg = ((TElSignedCMSMessage)obj);
        result = findCertInStorage(frame, tMsg.getCertificates());
        if (result == null) 
        {
          result = findCertInStorage(frame, tMsg.getCertStorage());
        }
        
        break;
      }
      else 
      {
        break;
      }
      
    }
    
    if ((result == null) && (handlerCopy.method.code != null)) 
    {
      TElCertificateLookup lookupCriteria = new TElCertificateLookup(null);
      try 
      {
        // ask the handler for the signing certificate
        lookupCriteria.setOptions((short) 2);
        if (SBCMS.csoCompareRDNAsStrings == (frame.self.FSigningOptions & SBCMS.csoCompareRDNAsStrings)) 
        {
          lookupCriteria.setOptions((short)(lookupCriteria.getOptions() | 4));
        }
        
        if (frame.self.FPKCS7Signer.getIssuer().getIssuerType().fpcOrdinal() != 0) 
        {
          lookupCriteria.setCriteria(128);
          lookupCriteria.setSubjectKeyIdentifier(frame.self.FPKCS7Signer.getIssuer().getSubjectKeyIdentifier());
        }
        else 
        {
          lookupCriteria.setCriteria(1025);
          lookupCriteria.getIssuerRDN().assign(frame.self.FPKCS7Signer.getIssuer().getIssuer());
          lookupCriteria.setSerialNumber(frame.self.FPKCS7Signer.getIssuer().getSerialNumber());
        }
        
        result = handlerCopy.invoke(frame.self, lookupCriteria);
      }
      finally 
      {
        SBUtils.freeAndNil(new Object[] {lookupCriteria});
      }
    }
    
    return result;
  }

  /**
   * A variant without a handler: handleCertNeededEmpty always answers null, so only stored
   * certificates are searched.
   */
  public final TElX509Certificate findSigningCertificate() 
  {
    return findSigningCertificate(new TSBCMSCertificateNeededEvent(this, "handleCertNeededEmpty", new Class[]{TObject.class, TElCertificateLookup.class}));
  }

  /**
   * Climbs parent signatures to the root and returns the root message's signed-and-enveloped or
   * signed data. The result is null when the root is neither kind, for example a timestamp, or has
   * no underlying message.
   */
  protected final IElPKCS7SignedDataCommon getSignedData() 
  {
    IElPKCS7SignedDataCommon result = null;
    TObject Root = null;
    Root = FSubject;
    while (true)  {
      if (!((Root instanceof TElCMSSignature))) 
        break;
      Root = ((TElCMSSignature) Root).FSubject;
    }
    
    if (((Root instanceof TElSignedAndEnvelopedCMSMessage))) 
    {
      TElSignedAndEnvelopedCMSMessage msg = null;
      msg = ((TElSignedAndEnvelopedCMSMessage)Root);
      if (msg.FMessage != null) 
        result = msg.FMessage.getSignedAndEnvelopedData();
    }
    else 
    if (((Root instanceof TElSignedCMSMessage))) 
    {
      TElSignedCMSMessage msg = null;
      msg = ((TElSignedCMSMessage)Root);
      if (msg.FMessage != null) 
        result = msg.FMessage.getSignedData();
    }
    
    
    return result;
  }

  protected final TElSignedCMSMessage getMessage() 
  {
    TElSignedCMSMessage result = null;
    TObject Root = null;
    // walk up the chain of signatures and timestamps to the owning message
    result = null;
    // Unlike getSignedData, this also climbs through timestamps, and raises 9282 for any other
    // element, including a null subject.
    Root = FSubject;
    while (true)  {
      if ((Root instanceof TElCMSSignature)) 
      {
        Root = ((TElCMSSignature)Root).FSubject;
      }
      else 
      if (((Root instanceof TElSignedCMSMessage)) || ((Root instanceof TElSignedAndEnvelopedCMSMessage))) 
      {
        result = ((TElSignedCMSMessage)Root);
        break;
      }
      else 
      if (((Root instanceof TElCMSTimestamp))) 
      {
        Root = ((TElCMSTimestamp)Root).FSubject;
      }
      else 
      {
        throw new EElCMSError(9282, "Unknown element in signature chain");
      }
    }
    
    return result;
  }

	/**
	 * Writes the unsigned attributes into attributes in this order: custom, countersignatures,
	 * signature timestamps, certificate refs, revocation refs, certificate values, revocation
	 * values, ES-C and cert/CRL timestamps, and archive timestamps. It then sorts unless an option
	 * forbids sorting. Each child is refreshed with beforeSave before it is encoded.
	 */
	protected final void saveUnsignedAttributes(TElPKCS7Attributes attributes)
	{
		int r, i;
		int cnt;
		// attributes is overwritten from index 0, so its earlier content is replaced, starting
		// with the custom entries.
		attributes.setCount(FCustomUnsignedAttributes.getCount());
		r = FCustomUnsignedAttributes.getCount() - 1;
		if (r >= 0)
		{
			i = -1;
			do
			{
				i++;
				attributes.setAttribute(i, FCustomUnsignedAttributes.getAttribute(i));
				attributes.getValue(i).clear();
				for (int v = 0, stop = FCustomUnsignedAttributes.getValue(i).getCount() - 1; v <= stop; v++)
				{
					attributes.getValue(i).add(FCustomUnsignedAttributes.getValue(i).getItem(v));
				}
			} while (!(r == i));
		}
		cnt = attributes.getCount();
		r = getCountersignatureCount() - 1;
		if (r >= 0)
		{
			i = -1;
			do
			{
				i++;
				getCountersignature(i).beforeSave();
				byte[] buf = getCountersignature(i).save();
				attributes.setCount(cnt + 1);
				attributes.setAttribute(cnt, TByteArrayConst.assign(SBConstants.SB_OID_COUNTER_SIGNATURE));
				attributes.getValue(cnt).add(buf);
				cnt++;
			} while (!(r == i));
		}
		r = getTimestampCount() - 1;
		if (r >= 0)
		{
			i = -1;
			do
			{
				i++;
				getTimestamp(i).beforeSave();
				byte[] buf = getTimestamp(i).save();
				attributes.setCount(cnt + 1);
				attributes.setAttribute(cnt, TByteArrayConst.assign(SBConstants.SB_OID_TIMESTAMP_TOKEN));
				attributes.getValue(cnt).add(buf);
				cnt++;
			} while (!(r == i));
		}
		// References are written only when included and non-empty.
		if (FCertificateRefs.getIncluded() && FCertificateRefs.getCertIDCount() > 0)
		{
			byte[] buf = FCertificateRefs.getValue();
			attributes.setCount(cnt + 1);
			attributes.setAttribute(cnt, TByteArrayConst.assign(SBConstants.SB_OID_CERTIFICATE_REFS));
			attributes.getValue(cnt).add(buf);
			cnt++;
		}
		if (FRevocationRefs.getIncluded() && FRevocationRefs.getRefCount() > 0)
		{
			if (SBCMS.csoDigitPADSSCompatibility == (FSigningOptions & SBCMS.csoDigitPADSSCompatibility))
			{
				FRevocationRefs.setAddASN1ExplicitTagsForEmptyRecords(true);
				FRevocationRefs.setWriteMode(TSBCMSRevocationRefsWriteMode.rrwmWriteOCSPIfPresent);
			}
			byte[] buf = FRevocationRefs.getValue();
			attributes.setCount(cnt + 1);
			attributes.setAttribute(cnt, TByteArrayConst.assign(SBConstants.SB_OID_REVOCATION_REFS));
			attributes.getValue(cnt).add(buf);
			cnt++;
		}
		if (FCertificateValues.getCount() > 0)
		{
			byte[] buf = saveCertValuesAttribute(FCertificateValues);
			attributes.setCount(cnt + 1);
			attributes.setAttribute(cnt, TByteArrayConst.assign(SBConstants.SB_OID_CERTIFICATE_VALUES));
			attributes.getValue(cnt).add(buf);
			cnt++;
		}
		// Revocation values count as present if they hold a CRL, an OCSP response or other
		// revocation data.
		if (FRevocationValues.getIncluded() && (FRevocationValues.getCRLCount() > 0 || FRevocationValues.getOCSPResponseCount() > 0 || (FRevocationValues.FOtherRevType != null ? FRevocationValues.FOtherRevType.length : 0) > 0))
		{
			byte[] buf = FRevocationValues.getValue();
			attributes.setCount(cnt + 1);
			attributes.setAttribute(cnt, TByteArrayConst.assign(SBConstants.SB_OID_REVOCATION_VALUES));
			attributes.getValue(cnt).add(buf);
			cnt++;
		}
		r = getValidationTimestampCount() - 1;
		if (r >= 0)
		{
			i = -1;
			do
			{
				i++;
				int tsType = getValidationTimestamp(i).getTimestampType().fpcOrdinal();
				// ESC (1) and certificate/CRL (2) timestamps
				if (tsType == 1 || tsType == 2)
				{
					getValidationTimestamp(i).beforeSave();
					byte[] buf = getValidationTimestamp(i).save();
					attributes.setCount(cnt + 1);
					if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 1)
					{
						attributes.setAttribute(cnt, TByteArrayConst.assign(SBConstants.SB_OID_CERTCRLTIMESTAMP));
					}
					else
					{
						attributes.setAttribute(cnt, TByteArrayConst.assign(SBConstants.SB_OID_ESCTIMESTAMP));
					}
					attributes.getValue(cnt).add(buf);
					cnt++;
				}
			} while (!(r == i));
		}
		r = getValidationTimestampCount() - 1;
		if (r >= 0)
		{
			i = -1;
			do
			{
				i++;
				int tsType = getValidationTimestamp(i).getTimestampType().fpcOrdinal();
				// archive timestamps (3, 4 and 5)
				if (tsType >= 3 && tsType <= 5)
				{
					// When csoIgnoreDERReqInArchiveTimestamps is clear, everything written so far
					// is sorted before each archive timestamp. In the compatibility mode, which
					// skips the final sort, archive timestamps therefore follow the sorted block.
					if ((getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) == 0)
					{
						attributes.sortLexicographically();
					}
					getValidationTimestamp(i).beforeSave();
					byte[] buf = getValidationTimestamp(i).save();
					attributes.setCount(cnt + 1);
					if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 3)
					{
						if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 4)
						{
							attributes.setAttribute(cnt, TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP3));
						}
						else
						{
							attributes.setAttribute(cnt, TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP2));
						}
					}
					else
					{
						attributes.setAttribute(cnt, TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP));
					}
					attributes.getValue(cnt).add(buf);
					cnt++;
				}
			} while (!(r == i));
		}
		if ((getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) != SBCMS.csoImzagerMIMCompatibility && (getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) != SBCMS.csoIgnoreDERReqInArchiveTimestamps)
		{
			attributes.sortLexicographically();
		}
	}

	/**
	 * True for any OID of the seven timestamp attribute kinds, signed or unsigned.
	 */
	protected final boolean isTimestampAttribute(byte[] attrType)
	{
		boolean result;
		result = false;
		if (SBBufferUtils.compareContent(attrType, SBConstants.SB_OID_ARCHIVETIMESTAMP) || SBBufferUtils.compareContent(attrType, SBConstants.SB_OID_ARCHIVETIMESTAMP2) || SBBufferUtils.compareContent(attrType, SBConstants.SB_OID_ARCHIVETIMESTAMP3) || SBBufferUtils.compareContent(attrType, SBConstants.SB_OID_TIMESTAMP_TOKEN) || SBBufferUtils.compareContent(attrType, SBConstants.SB_OID_CONTENT_TIMESTAMP) || SBBufferUtils.compareContent(attrType, SBConstants.SB_OID_ESCTIMESTAMP) || SBBufferUtils.compareContent(attrType, SBConstants.SB_OID_CERTCRLTIMESTAMP))
		{
			result = true;
		}
		return result;
	}

	protected final boolean timestampsMatch(TElCMSTimestamp timestamp, byte[] attrType, TElClientTSPInfo info)
	{
		// Matches when attrType is empty or equals the OID for the timestamp's type, and the time
		// comparison on the parsed info holds.
		return ((attrType != null ? attrType.length : 0) <= 0 || SBBufferUtils.compareContent(attrType, SBCMS.getTimestampTypeOID(timestamp.getTimestampType()))) && info.getTime() == timestamp.getInfo().getTime();
	}

	/**
	 * Brings the signer's unsigned attributes up to date. Normally they are rebuilt with
	 * saveUnsignedAttributes. In preserve mode the existing attributes stay, and only new or
	 * updated archive v2/v3 timestamps are written: an updated one replaces the attribute whose
	 * token matches it, and a new one, or an updated one with no match, is appended.
	 */
	protected final void beforeSave()
	{
		int i, i0;
		TElClientTSPInfo info;
		boolean found, tsFound;
		if (!FPreserveUnsignedAttributes)
		{
			saveUnsignedAttributes(FPKCS7Signer.getUnauthenticatedAttributes());
		}
		else
		{
			if ((getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) != SBCMS.csoIgnoreDERReqInArchiveTimestamps)
			{
				FPKCS7Signer.getUnauthenticatedAttributes().sortLexicographically();
			}
			// i0 advances in step with i1, and both index the validation timestamps.
			i0 = -1;
			for (int i1 = 0, stop = getValidationTimestampCount() - 1; i1 <= stop; i1++)
			{
				i0++;
				if (getValidationTimestamp(i0).getTimestampType().fpcOrdinal() == 4 || getValidationTimestamp(i0).getTimestampType().fpcOrdinal() == 5)
				{
					if (getValidationTimestamp(i0).FNew || getValidationTimestamp(i0).FUpdated)
					{
						getValidationTimestamp(i0).beforeSave();
						byte[] buf = getValidationTimestamp(i0).save();
						if (getValidationTimestamp(i0).FUpdated)
						{
							found = false;
							for (int i2 = 0, stop1 = FPKCS7Signer.getUnauthenticatedAttributes().getCount() - 1; i2 <= stop1; i2++)
							{
								if (isTimestampAttribute(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i2)))
								{
									tsFound = false;
									try
									{
										info = new TElClientTSPInfo();
										try
										{
											info.parseCMS(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i2).getItem(0));
											if (timestampsMatch(getValidationTimestamp(i0), FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i2), info))
											{
												FPKCS7Signer.getUnauthenticatedAttributes().getValue(i2).clear();
												FPKCS7Signer.getUnauthenticatedAttributes().getValue(i2).add(buf);
												found = true;
												tsFound = true;
											}
										}
										finally
										{
											Object[] os = {info};
											SBUtils.freeAndNil(os);
											info = (TElClientTSPInfo)os[0];
										}
										if (tsFound)
										{
											break;
										}
									}
									catch (Throwable e)
									{
										// an attribute that cannot be parsed is skipped
									}
								}
							}
							if (!found)
							{
								getValidationTimestamp(i0).FNew = true;
							}
						}
						if (getValidationTimestamp(i0).FNew)
						{
							i = FPKCS7Signer.getUnauthenticatedAttributes().getCount();
							FPKCS7Signer.getUnauthenticatedAttributes().setCount(i + 1);
							if (getValidationTimestamp(i0).getTimestampType().fpcOrdinal() != 4)
							{
								FPKCS7Signer.getUnauthenticatedAttributes().setAttribute(i, TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP3));
							}
							else
							{
								FPKCS7Signer.getUnauthenticatedAttributes().setAttribute(i, TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP2));
							}
							FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).add(buf);
						}
						// The flags are cleared, so the next save does not write this timestamp
						// again.
						getValidationTimestamp(i0).FNew = false;
						getValidationTimestamp(i0).FUpdated = false;
					}
				}
			}
		}
		// In rebuild mode there is a final sort, with the same exceptions as in
		// saveUnsignedAttributes.
		if (!FPreserveUnsignedAttributes && (getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) != SBCMS.csoImzagerMIMCompatibility && (getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) != SBCMS.csoIgnoreDERReqInArchiveTimestamps)
		{
			FPKCS7Signer.getUnauthenticatedAttributes().sortLexicographically();
		}
	}

	/**
	 * Encodes the certificates of FCertificateValues as one SEQUENCE for the certificate-values
	 * attribute.
	 */
	protected final byte[] saveCertValuesAttribute(TElCustomCertStorage collection)
	{
		byte[] buf = new byte[0];
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			tag.setTagId((byte)0x30);
			for (int i = 0, stop = FCertificateValues.getCount() - 1; i <= stop; i++)
			{
				TElX509Certificate t = FCertificateValues.getCertificate(i);
				byte[][] _crt = {buf};
				int[] _lc = {0};
				// the first call only reports the required size
				t.saveToBuffer(_crt, _lc);
				_crt[0] = (byte[])system.fpc_setlength_dynarr_generic(_crt[0], new byte[_lc[0]], false, true);
				t = FCertificateValues.getCertificate(i);
				t.saveToBuffer(_crt, _lc);
				buf = (byte[])system.fpc_setlength_dynarr_generic(_crt[0], new byte[_lc[0]], false, true);
				TElASN1SimpleTag tmpElem = (TElASN1SimpleTag)tag.getField(tag.addField(false));
				// The certificate's DER already includes its own header, so the field is written
				// without another one.
				tmpElem.setWriteHeader(false);
				tmpElem.setContent(SBBufferUtils.cloneArray(buf));
			}
			byte[][] tmpResult = {buf};
			int[] _ltmp = {0};
			tag.saveToBuffer(tmpResult, _ltmp);
			tmpResult[0] = (byte[])system.fpc_setlength_dynarr_generic(tmpResult[0], new byte[_ltmp[0]], false, true);
			tag.saveToBuffer(tmpResult, _ltmp);
			return (byte[])system.fpc_setlength_dynarr_generic(tmpResult[0], new byte[_ltmp[0]], false, true);
		}
		finally
		{
			Object[] os = {tag};
			SBUtils.freeAndNil(os);
			tag = (TElASN1ConstrainedTag)os[0];
		}
	}

	/**
	 * Encodes the signer as a DER SignerInfo through SBPKCS7.saveSignerInfo.
	 * saveUnsignedAttributes calls beforeSave on a child before calling this, so its unsigned
	 * attributes are current.
	 */
	protected final byte[] save()
	{
		byte[] result = new byte[0];
		TElASN1ConstrainedTag signerInfo = TElASN1ConstrainedTag.createInstance();
		try
		{
			SBPKCS7.saveSignerInfo(signerInfo, FPKCS7Signer);
			byte[][] tmpResult = {result};
			int[] _ltmp = {0};
			signerInfo.saveToBuffer(tmpResult, _ltmp);
			tmpResult[0] = (byte[])system.fpc_setlength_dynarr_generic(tmpResult[0], new byte[_ltmp[0]], false, true);
			signerInfo.saveToBuffer(tmpResult, _ltmp);
			return (byte[])system.fpc_setlength_dynarr_generic(tmpResult[0], new byte[_ltmp[0]], false, true);
		}
		finally
		{
			Object[] os = {signerInfo};
			SBUtils.freeAndNil(os);
			signerInfo = (TElASN1ConstrainedTag)os[0];
		}
	}

	/**
	 * Adds a certificate ID for certificate to the signing-certificate property: the original
	 * serial number, a hash of the full encoding computed with FFingerprintAlgorithm, and the
	 * issuer name as a directory name.
	 */
	protected final void addSigningCertificateAttribute(TElX509Certificate certificate)
	{
		byte[] certValue = new byte[0];
		byte[] certHash = new byte[0];
		try
		{
			int i = FSigningCertificate.addCertID();
			TElCMSSignerIdentifier certID = FSigningCertificate.getCertID(i);
			certID.FSerialNumber = SBX509.getOriginalSerialNumber(certificate);
			certID.FHash.setHashAlgorithm(FFingerprintAlgorithm);
			// the version 1 ESSCertID is written only for this fingerprint algorithm
			if (FFingerprintAlgorithm != 28929)
			{
				// For example, with the default 28932 and the force-v2 option set by the first
				// constructor, an ESSCertIDV2 inside a SigningCertificateV2 is produced. Without
				// that option, the other-certificate form is chosen.
				if ((getSigningOptions() & SBCMS.csoForceSigningCertificateV2Usage) != SBCMS.csoForceSigningCertificateV2Usage)
				{
					certID.setSignerIdentifierType(TSBCMSSignerIdentifierType.sitOtherCertID);
					FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctOtherSigningCertificate);
				}
				else
				{
					certID.setSignerIdentifierType(TSBCMSSignerIdentifierType.sitESSCertIDV2);
					FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctESSSigningCertificateV2);
				}
			}
			else
			{
				certID.setSignerIdentifierType(TSBCMSSignerIdentifierType.sitESSCertID);
				FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctESSSigningCertificate);
			}
			byte[][] certBuf = {certValue};
			int[] certLen = {0};
			// the first call only reports the required size
			certificate.saveToBuffer(certBuf, certLen);
			certValue = (byte[])system.fpc_setlength_dynarr_generic(certBuf[0], new byte[certLen[0]], false, true);
			certBuf = new byte[][] {certValue};
			certificate.saveToBuffer(certBuf, certLen);
			certValue = (byte[])system.fpc_setlength_dynarr_generic(certBuf[0], new byte[certLen[0]], false, true);
			TElHashFunction hash = new TElHashFunction(certID.FHash.getHashAlgorithm(), (TElCustomCryptoProvider)null);
			try
			{
				hash.update(certValue, 0, certLen[0]);
				certHash = hash.finish();
			}
			finally
			{
				Object[] os = {hash};
				SBUtils.freeAndNil(os);
				hash = (TElHashFunction)os[0];
			}
			certID.FHash.FHashValue = SBBufferUtils.cloneArray(certHash);
			certID.FIssuer.add();
			certID.FIssuer.getName(0).setNameType(TSBGeneralName.gnDirectoryName);
			certID.FIssuer.getName(0).getDirectoryName().assign(certificate.getIssuerRDN());
			FSigningCertificate.setIncluded(true);
		}
		finally
		{
			byte[][] arr_certHash = {certHash};
			SBUtils.releaseArray(arr_certHash);
			certHash = arr_certHash[0];
			byte[][] arr_certValue = {certValue};
			SBUtils.releaseArray(arr_certValue);
			certValue = arr_certValue[0];
		}
	}

    /**
     * Builds complete validation data for the signer's chain. It finds the certificate whose
     * subject is the signer's issuer and walks up to a self-signed root, collecting per level the
     * CRLs with a matching issuer and the OCSP responses that have an entry for that certificate.
     * It then writes certificate refs, revocation refs and, unless OmitValues is set, the values.
     * It raises 9284 for an incomplete chain and 9283 for a loop.
     */
    public final void addCompleteValidationData(TElCustomCertStorage CertStorage, TElMemoryCRLStorage CRLStorage, ArrayList OCSPResponses, boolean OmitValues)
    {
        int i = 0;
        int iCert = 0;
        int j = 0;
        int idx = 0;
        ArrayList Certs = null;
        ArrayList CRLLists = null;
        ArrayList OCSPLists = null;
        ArrayList crls = null;
        ArrayList ocsps = null;
        TElCertificateLookup certLookup = null;
        ArrayList processedCerts = null;
        TElX509Certificate issuerCert = null;

    
        FRevocationRefs.clear();
        FRevocationValues.clear();
        FRevocationRefs.setIncluded(false);
        FRevocationValues.setIncluded(false);

        Certs = new ArrayList();
        CRLLists = new ArrayList();
        OCSPLists = new ArrayList();

        try
        {
            certLookup = new TElCertificateLookup(null);
            try
            {
                certLookup.setOptions((short) 2);
                // The start is matched by subject name only; the serial number is not compared.
                certLookup.getSubjectRDN().assign(getSigner().getIssuer());
                certLookup.setCriteria(2);
                iCert = CertStorage.findFirst(certLookup);
            }
            finally
            {
                Object[] tmpObject0 = new Object[1];
                tmpObject0[0] = certLookup;
                
                SBUtils.freeAndNil(tmpObject0);
                
                certLookup = (TElCertificateLookup)tmpObject0[0];
            }

            if (iCert < 0)
                throw new EElCMSError(9284, "Certificate chain is not complete");

            crls = new ArrayList();
            // idx counts up while i counts down, so each CRL is visited once, in order.
            idx = -1;
            for(i = CRLStorage.getCount()-(1);i>= 0;i--)
            {
                idx++;
                if (SBRDN.compareRDN(CRLStorage.getCRL(idx).getIssuer(), getSigner().getIssuer()))
                    crls.add_2(CRLStorage.getCRL(idx));

            }

            // Entry 0 of the CRL and OCSP lists belongs to the signer itself; chain levels follow
            // from index 1.
            CRLLists.add_2(crls);

            // add OCSPs
            ocsps = new ArrayList();
            idx = -1;
            for(i = OCSPResponses.getCount()-(1);i>= 0;i--)
            {
                idx++;
                // findResponse is given the signer identifier and the found certificate.
                if (((TElOCSPResponse)(OCSPResponses.getItem(idx))).findResponse(getSigner(), CertStorage.getCertificate(iCert)) >= 0)
                    ocsps.add_2(OCSPResponses.getItem(idx));

            }

            OCSPLists.add_2(ocsps);

            // Iterate the chain
            processedCerts = new ArrayList();
            try
            {
                while (iCert >= 0)
                {
                    if (processedCerts.indexOf(CertStorage.getCertificate(iCert)) >= 0)
                        throw new EElCMSError(9283, "Bad certificate chain");

                    Certs.add_2(CertStorage.getCertificate(iCert));
                    processedCerts.add_2(CertStorage.getCertificate(iCert));

                    // add CRLs
                    crls = new ArrayList();
                    idx = -1;
                    for(i = CRLStorage.getCount()-(1);i>= 0;i--)
                    {
                        idx++;
                        if (SBRDN.compareRDN(CRLStorage.getCRL(idx).getIssuer(), CertStorage.getCertificate(iCert).getIssuerRDN()))
                            crls.add_2(CRLStorage.getCRL(idx));

                    }

                    CRLLists.add_2(crls);

                    // find issuer
                    j = CertStorage.getIssuerCertificate(CertStorage.getCertificate(iCert));

                    if (j < 0)
                        issuerCert = null;
                    else
                        issuerCert = CertStorage.getCertificate(j);

                    // add OCSPs
                    ocsps = new ArrayList();
                    idx = -1;
                    for(i = OCSPResponses.getCount()-(1);i>= 0;i--)
                    {
                        idx++;
                        if (((TElOCSPResponse)(OCSPResponses.getItem(idx))).findResponse(CertStorage.getCertificate(iCert), issuerCert) >= 0)
                            ocsps.add_2(OCSPResponses.getItem(idx));

                    }

                    OCSPLists.add_2(ocsps);

                    // A self-signed certificate ends the walk. iCert still points at it, so the
                    // check below passes.
                    if (CertStorage.getCertificate(iCert).getSelfSigned())
                        break;

                    iCert = j;
                }
            }
            finally
            {
                Object[] tmpObject1 = new Object[1];
                tmpObject1[0] = processedCerts;
                
                SBUtils.freeAndNil(tmpObject1);
                
                processedCerts = (ArrayList)tmpObject1[0];
            }

            // Self-signed certificate not reached
            if (iCert < 0)
                throw new EElCMSError(9284, "Certificate chain is not complete");

            // All is set, now fill-in the data
            FCertificateRefs.setIncluded(true);
            FRevocationRefs.setIncluded(true);
            // There is one revocation ref for the signer, then one per chain certificate, so
            // revocation refs outnumber certificate refs by one. Certificate IDs use hash 28929.
            idx = FRevocationRefs.add();
            (FRevocationRefs.getRevocationRef(idx)).import_(((ArrayList)(CRLLists.getItem(0))), ((ArrayList)(OCSPLists.getItem(0))));
            for(i = 0;i<=Certs.getCount()-(1);i++)
            {
                idx = FCertificateRefs.add();
                (FCertificateRefs.getCertID(idx)).import_(((TElX509Certificate)(Certs.getItem(i))), 28929);
                idx = FRevocationRefs.add();
                (FRevocationRefs.getRevocationRef(idx)).import_(((ArrayList)(CRLLists.getItem(i+1))), ((ArrayList)(OCSPLists.getItem(i+1))));
            }

            if (!OmitValues)
            {
                FRevocationValues.setIncluded(true);
                for(iCert = 0;iCert<=Certs.getCount()-(1);iCert++)
                {
                    FCertificateValues.add((TElX509Certificate)(Certs.getItem(iCert)), true);
                    crls = (ArrayList)(CRLLists.getItem(iCert));
                    for(idx = 0;idx<=crls.getCount()-(1);idx++)
                    {
                        i = FRevocationValues.addCRL();
                        (FRevocationValues.getCRL(i)).assign(((TElAbstractCRL)(crls.getItem(idx))));
                    }

                    ocsps = (ArrayList)(OCSPLists.getItem(iCert));
                    for(idx = 0;idx<=ocsps.getCount()-(1);idx++)
                    {
                        i = FRevocationValues.addOCSPResponse();
                        (FRevocationValues.getOCSPResponse(i)).assign(((TElOCSPResponse)(ocsps.getItem(idx))));
                    }

                }

            }

        }
        finally
        {
            Object[] tmpObject2 = new Object[1];
            tmpObject2[0] = Certs;
            
            SBUtils.freeAndNil(tmpObject2);
            
            Certs = (ArrayList)tmpObject2[0];

            Object[] tmpObject3 = new Object[1];
            tmpObject3[0] = CRLLists;
            
            SBUtils.freeAndNil(tmpObject3);
            
            CRLLists = (ArrayList)tmpObject3[0];

            Object[] tmpObject4 = new Object[1];
            tmpObject4[0] = OCSPLists;
            
            SBUtils.freeAndNil(tmpObject4);
            
            OCSPLists = (ArrayList)tmpObject4[0];

        }


    }

    /**
     * Adds one level of validation data per call: a revocation ref built from the given stores
     * and, when certificate is given, a certificate ref. The first call, with no refs yet, must
     * pass a null certificate, which gives the same layout as addCompleteValidationData.
     */
    public final void addCompleteValidationDataItem(TElX509Certificate certificate, TElMemoryCRLStorage CRLStorage, ArrayList OCSPResponses, boolean OmitValues)
    {
        int i = 0;
        int idx = 0;

        
        FCertificateRefs.setIncluded(true);
        FRevocationRefs.setIncluded(true);
        FRevocationValues.setIncluded(!OmitValues);
        if ((FCertificateRefs.getCertIDCount() == 0) && (FRevocationRefs.getRefCount() == 0) && !(certificate == null))
            throw new EElCMSError(9224, "Empty certificate object is expected on the first call to this method");

        // The revocation ref is added on every call, including the first, which has no
        // certificate.
        idx = FRevocationRefs.add();
        (FRevocationRefs.getRevocationRef(idx)).import2(CRLStorage, OCSPResponses);
        if (!(certificate == null))
        {
            idx = FCertificateRefs.add();
            (FCertificateRefs.getCertID(idx)).import_(certificate, 28929);
        }

        if (!OmitValues)
        {
            FRevocationValues.setIncluded(true);
            if (!(certificate == null))
                FCertificateValues.add(certificate, true);

            for(idx = 0;idx<=CRLStorage.getCount()-(1);idx++)
            {
                i = FRevocationValues.addCRL();
                (FRevocationValues.getCRL(i)).assign(CRLStorage.getCRL(idx));
            }

            for(idx = 0;idx<=OCSPResponses.getCount()-(1);idx++)
            {
                i = FRevocationValues.addOCSPResponse();
                (FRevocationValues.getOCSPResponse(i)).assign(((TElOCSPResponse)(OCSPResponses.getItem(idx))));
            }

        }


    }

    /**
     * Reports progress through FOnProgress and returns false when the handler sets cancel. With no
     * handler it returns true.
     */
    protected final boolean doProgress(long progress, long max)
    {
        TSBBoolean cancel = new TSBBoolean();
        
        TSBBoolean.assign(false).fpcDeepCopy(cancel);
        if (FOnProgress.method.code != null)
            FOnProgress.invoke(this, progress, max, cancel);

        return TSBBoolean.not(cancel);
    }

    /**
     * Raised by the digest code when doProgress reports a cancel.
     */
    protected final void raiseCancelledByUserException() 
    {
        throw new EElCMSError("Cancelled by user");
    }

public static void fpc_init_typed_consts_helper() 
{

}

    public boolean getAuthenticodeMode() 
    {
        return  FAuthenticodeMode;
    }

    public TElCMSCertificateRefs getCertificateRefs() 
    {
        return  FCertificateRefs;
    }

    public TElCustomCertStorage getCertificateValues() 
    {
        return  FCertificateValues;
    }

    public TElCMSCommitmentTypeIndication getCommitmentTypeIndication() 
    {
        return  FCommitmentTypeIndication;
    }

    public TElCMSContentHints getContentHints() 
    {
        return  FContentHints;
    }

    public byte[] getContentIdentifier() 
    {
        return  FContentIdentifier;
    }

    public TElCMSContentReference getContentReference() 
    {
        return  FContentReference;
    }

    public byte[] getContentType() 
    {
        return  FContentType;
    }

    public TElPKCS7Attributes getCustomSignedAttributes() 
    {
        return  FCustomSignedAttributes;
    }

    public TElPKCS7Attributes getCustomUnsignedAttributes() 
    {
        return  FCustomUnsignedAttributes;
    }

    public int getFingerprintAlgorithm() 
    {
        return  FFingerprintAlgorithm;
    }

    public TSBCMSAdvancedSignatureValidity getLastValidationResult() 
    {
        return  FLastValidationResult;
    }

    public String getLastValidatorLog() 
    {
        return  FValLastLog;
    }

    public int getLastValidatorReason() 
    {
        return  FValLastReason;
    }

    public TSBCertificateValidity getLastValidatorValidity() 
    {
        return  FValLastValidity;
    }

    public boolean getLiberalMode() 
    {
        return  FLiberalMode;
    }

    public byte[] getMessageDigest() 
    {
        return  FMessageDigest;
    }

    public String getMimeType() 
    {
        return  FMimeType;
    }

    /**
     * Event getters return a copy of the stored handler, so changing the result does not rebind
     * the event; use the setter instead.
     */
    public TSBCMSBeforeSignEvent getOnBeforeSign() 
    {
        TSBCMSBeforeSignEvent result = new TSBCMSBeforeSignEvent();
        
        FOnBeforeSign.fpcDeepCopy(result);
        return result;
    }

    public TSBCMSBeforeVerifyEvent getOnBeforeVerify() 
    {
        TSBCMSBeforeVerifyEvent result = new TSBCMSBeforeVerifyEvent();
        
        FOnBeforeVerify.fpcDeepCopy(result);
        return result;
    }

    public TSBCMSCRLNeededEvent getOnCRLNeeded() 
    {
        TSBCMSCRLNeededEvent result = new TSBCMSCRLNeededEvent();
        
        FOnCRLNeeded.fpcDeepCopy(result);
        return result;
    }

    public TSBCMSCertificateNeededEvent getOnCertificateNeeded() 
    {
        TSBCMSCertificateNeededEvent result = new TSBCMSCertificateNeededEvent();
        
        FOnCertificateNeeded.fpcDeepCopy(result);
        return result;
    }

    public TSBCMSCertificateTrustedEvent getOnIsCertificateTrusted() 
    {
        TSBCMSCertificateTrustedEvent result = new TSBCMSCertificateTrustedEvent();
        
        FOnIsCertificateTrusted.fpcDeepCopy(result);
        return result;
    }

    public TSBCMSItemValidatedEvent getOnItemValidated() 
    {
        TSBCMSItemValidatedEvent result = new TSBCMSItemValidatedEvent();
        
        FOnItemValidated.fpcDeepCopy(result);
        return result;
    }

    public TSBCMSOCSPResponseNeededEvent getOnOCSPResponseNeeded() 
    {
        TSBCMSOCSPResponseNeededEvent result = new TSBCMSOCSPResponseNeededEvent();
        
        FOnOCSPResponseNeeded.fpcDeepCopy(result);
        return result;
    }

    public TSBProgressEvent getOnProgress() 
    {
        TSBProgressEvent result = new TSBProgressEvent();
        
        FOnProgress.fpcDeepCopy(result);
        return result;
    }

    public int getPublicKeyAlgorithm() 
    {
        return  FPublicKeyAlgorithm;
    }

    public TElCMSRevocationRefs getRevocationRefs() 
    {
        return  FRevocationRefs;
    }

    public TElCMSRevocationValues getRevocationValues() 
    {
        return  FRevocationValues;
    }

    public TElCMSSignaturePolicy getSignaturePolicy() 
    {
        return  FSignaturePolicy;
    }

    public TElCMSSignaturePolicyStore getSignaturePolicyStore() 
    {
        return  FSignaturePolicyStore;
    }

    public TElCMSSignerAttributes getSignerAttributes() 
    {
        return  FSignerAttributes;
    }

    public TElCMSSignerLocation getSignerLocation() 
    {
        return  FSignerLocation;
    }

    public TElCMSSigningCertificate getSigningCertificate() 
    {
        return  FSigningCertificate;
    }

    public int getSigningOptions() 
    {
        return  FSigningOptions;
    }

    public Date getSigningTime() 
    {
        return  FSigningTime;
    }

    public TSBCMSSignatureState getState() 
    {
        return  FState;
    }

    public boolean getUseCachedDigests() 
    {
        return  FUseCachedDigests;
    }

    public boolean getUsePSS() 
    {
        return  FUsePSS;
    }

    /**
     * A handler that never supplies a certificate, used by findSigningCertificate() so the search
     * relies on stored certificates only.
     */
    protected final TElX509Certificate handleCertNeededEmpty(TObject Sender, TElCertificateLookup lookup) 
    {
        return null;
    }

    public void setAuthenticodeMode(boolean newAuthenticodeMode) 
    {
        FAuthenticodeMode = newAuthenticodeMode;
    }

    /**
     * Replaces the held object. Destroy frees whatever object is held here at that time.
     */
    public void setCommitmentTypeIndication(TElCMSCommitmentTypeIndication newCommitmentTypeIndication) 
    {
        FCommitmentTypeIndication = newCommitmentTypeIndication;
    }

    public void setFingerprintAlgorithm(int newFingerprintAlgorithm) 
    {
        FFingerprintAlgorithm = newFingerprintAlgorithm;
    }

    public void setLastValidatorLog(String newLastValidatorLog) 
    {
        FValLastLog = newLastValidatorLog;
    }

    public void setLastValidatorReason(int newLastValidatorReason) 
    {
        FValLastReason = newLastValidatorReason;
    }

    public void setLastValidatorValidity(TSBCertificateValidity newLastValidatorValidity) 
    {
        FValLastValidity = newLastValidatorValidity;
    }

    public void setLiberalMode(boolean newLiberalMode) 
    {
        FLiberalMode = newLiberalMode;
    }

    public void setMimeType(String newMimeType) 
    {
        FMimeType = newMimeType;
    }

    /**
     * Setters copy the given handler into the stored slot, so later changes to the argument are
     * not seen.
     */
    public void setOnBeforeSign(TSBCMSBeforeSignEvent newOnBeforeSign) 
    {
        newOnBeforeSign.fpcDeepCopy(FOnBeforeSign);
    }

    public void setOnBeforeVerify(TSBCMSBeforeVerifyEvent newOnBeforeVerify) 
    {
        newOnBeforeVerify.fpcDeepCopy(FOnBeforeVerify);
    }

    public void setOnCRLNeeded(TSBCMSCRLNeededEvent newOnCRLNeeded) 
    {
        newOnCRLNeeded.fpcDeepCopy(FOnCRLNeeded);
    }

    public void setOnCertificateNeeded(TSBCMSCertificateNeededEvent newOnCertificateNeeded) 
    {
        newOnCertificateNeeded.fpcDeepCopy(FOnCertificateNeeded);
    }

    public void setOnIsCertificateTrusted(TSBCMSCertificateTrustedEvent newOnIsCertificateTrusted) 
    {
        newOnIsCertificateTrusted.fpcDeepCopy(FOnIsCertificateTrusted);
    }

    public void setOnItemValidated(TSBCMSItemValidatedEvent newOnItemValidated) 
    {
        newOnItemValidated.fpcDeepCopy(FOnItemValidated);
    }

    public void setOnOCSPResponseNeeded(TSBCMSOCSPResponseNeededEvent newOnOCSPResponseNeeded) 
    {
        newOnOCSPResponseNeeded.fpcDeepCopy(FOnOCSPResponseNeeded);
    }

    public void setOnProgress(TSBProgressEvent newOnProgress) 
    {
        newOnProgress.fpcDeepCopy(FOnProgress);
    }

    public void setPublicKeyAlgorithm(int newPublicKeyAlgorithm) 
    {
        FPublicKeyAlgorithm = newPublicKeyAlgorithm;
    }

    /**
     * Takes the whole bit set. To change one flag, combine with getSigningOptions, as
     * addCountersignature does.
     */
    public void setSigningOptions(int newSigningOptions) 
    {
        FSigningOptions = newSigningOptions;
    }

    /**
     * Keeping the constructor default makes adjustAttributes write the current time at each
     * signing.
     */
    public void setSigningTime(Date newSigningTime) 
    {
        FSigningTime = newSigningTime;
    }

    public void setUseCachedDigests(boolean newUseCachedDigests) 
    {
        FUseCachedDigests = newUseCachedDigests;
    }

    public void setUsePSS(boolean newUsePSS) 
    {
        FUsePSS = newUsePSS;
    }

// - Constructors ------------------------------------------------------------    
    public TElCMSSignature ()
    {
        // The event slots, already created by the field initialisers, are created again. All other
        // fields keep their Java defaults.
        FOnBeforeSign = new TSBCMSBeforeSignEvent();
        FOnBeforeVerify = new TSBCMSBeforeVerifyEvent();
        FOnCertificateNeeded = new TSBCMSCertificateNeededEvent();
        FOnIsCertificateTrusted = new TSBCMSCertificateTrustedEvent();
        FOnProgress = new TSBProgressEvent();
        FOnCRLNeeded = new TSBCMSCRLNeededEvent();
        FOnOCSPResponseNeeded = new TSBCMSOCSPResponseNeededEvent(); 
        FOnItemValidated = new TSBCMSItemValidatedEvent();
    }


	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
	{
		// The unchecked cast lets a checked exception leave methods that do not declare it. The
		// return type exists only so callers can write throw.
		throw (T) thrown;
	}
}
