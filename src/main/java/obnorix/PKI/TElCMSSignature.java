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

/**
 * One CMS signer entry: wraps a TElPKCS7Signer together with the parsed and to-be-written signed
 * and unsigned attributes, its countersignatures and timestamps, and the certificates, CRLs and
 * OCSP responses gathered during validation.
 */
public class TElCMSSignature extends TObject   {
  protected TSBCMSBeforeSignEvent FOnBeforeSign=new TSBCMSBeforeSignEvent();
  protected TSBCMSBeforeVerifyEvent FOnBeforeVerify=new TSBCMSBeforeVerifyEvent();
  protected TSBCMSCertificateNeededEvent FOnCertificateNeeded=new TSBCMSCertificateNeededEvent();
  protected TSBCMSCertificateTrustedEvent FOnIsCertificateTrusted=new TSBCMSCertificateTrustedEvent();
  protected TSBProgressEvent FOnProgress=new TSBProgressEvent();
  protected TSBCMSCRLNeededEvent FOnCRLNeeded=new TSBCMSCRLNeededEvent();
  protected TSBCMSOCSPResponseNeededEvent FOnOCSPResponseNeeded=new TSBCMSOCSPResponseNeededEvent();
  protected TSBCMSItemValidatedEvent FOnItemValidated=new TSBCMSItemValidatedEvent();
  
  protected TElPKCS7Signer FPKCS7Signer;
  protected TObject FSubject;
  protected boolean FDestroyPKCS7Signer;
  protected TSBCMSSignatureState FState;
  protected int FPublicKeyAlgorithm;

  protected Date FSigningTime;
  protected byte[] FContentType;

  protected TElCMSSignaturePolicy FSignaturePolicy;
  protected TElCMSSigningCertificate FSigningCertificate;
  protected TElCMSContentHints FContentHints;

  protected byte[] FContentIdentifier;
  protected TElCMSContentReference FContentReference;
  protected TElCMSCommitmentTypeIndication FCommitmentTypeIndication;
  protected TElCMSSignerLocation FSignerLocation;
  protected TElCMSCertificateRefs FCertificateRefs;

  protected TElCustomCertStorage FCertificateValues;
  protected TElCMSRevocationRefs FRevocationRefs;
  protected ArrayList FCountersignatures;
  protected ArrayList FTimestamps;
  protected ArrayList FContentTimestamps;
  protected ArrayList FValidationTimestamps;
  protected TElPKCS7Attributes FCustomSignedAttributes, FCustomUnsignedAttributes;
  protected TElCMSRevocationValues FRevocationValues;
  protected TElCMSSignerAttributes FSignerAttributes;
  protected TElCMSSignaturePolicyStore FSignaturePolicyStore;
  protected String FMimeType;
  protected boolean FUsePSS, FUseCachedDigests;
  protected int FFingerprintAlgorithm;
  protected TElCustomCertStorage FInternalCertStorage;
  protected TElCustomCertStorage FInternalTrustedCertStorage;
  protected byte[] FMessageDigest;
  protected boolean FAuthenticodeMode, FLiberalMode, FPreserveUnsignedAttributes;
  protected TSBCMSAdvancedSignatureValidity FLastValidationResult;

  protected int FSigningOptions;

  protected TElCustomCertStorage FValCertificates;
  protected TElMemoryCRLStorage FValCRLs;
  protected ArrayList FValOCSPs;
  protected TSBCertificateValidity FValLastValidity;
  protected int FValLastReason;
  protected String FValLastLog;
  
  /**
   * Creates an empty, unsigned signature whose signer digest defaults to SHA-256.
   */
  public TElCMSSignature(TObject Subject)   {
    FPKCS7Signer = new TElPKCS7Signer();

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
    FFingerprintAlgorithm = 28932;
    FInternalCertStorage = null;
    FInternalTrustedCertStorage = null;
    FMessageDigest = SBUtils.emptyArray();
    FAuthenticodeMode = false;
    FLiberalMode = true;
    FPreserveUnsignedAttributes = false;

    FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
    // Default options for a new signature: signing time, message digest and content type
    // attributes, and the signer certificate placed both in the message and in the attributes.
    FSigningOptions = SBCMS.csoInsertSigningTime | SBCMS.csoInsertMessageDigests | SBCMS.csoInsertContentType |
      SBCMS.csoIncludeCertToMessage | SBCMS.csoIncludeCertToAttributes | SBCMS.csoForceSigningCertificateV2Usage |
      SBCMS.csoCompareRDNAsStrings | SBCMS.csoCheckATSHashIndexElements;
    // Annex K archive timestamp v2 mode is added on top of every default set, in all three
    // constructors.
    FSigningOptions = SBCMS.csoAnnexKArchiveTimestampV2Mode | FSigningOptions;

    FValCertificates = new TElMemoryCertStorage();
    FValCRLs = new TElMemoryCRLStorage();
    FValOCSPs = new ArrayList();
    FValLastValidity = TSBCertificateValidity.cvOk;
    FValLastReason = 0;
    FValLastLog = "";

    adjustSignerInfo();
  }
  
  /**
   * Wraps an existing signer entry, so the state starts as signed. The entry is copied into a
   * signer owned by this object rather than kept, so the caller keeps ownership of SignerEntity.
   */
  public TElCMSSignature(TObject Subject, TElPKCS7Signer SignerEntity)   {
    FPKCS7Signer = new TElPKCS7Signer();
    
    FPKCS7Signer.assign(SignerEntity);
    FSubject = Subject;
    FDestroyPKCS7Signer = true;
    
    // The public key algorithm is first set to the unknown marker and then replaced from the
    // signer's digest encryption OID, once that signer has been assigned.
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
    // Unlike the unsigned constructor, the defaults here omit forcing signing certificate v2 and
    // checking ATS hash index elements; they only matter when this object creates a new signature.
    FSigningOptions = SBCMS.csoInsertSigningTime | SBCMS.csoInsertMessageDigests | SBCMS.csoInsertContentType |
      SBCMS.csoIncludeCertToMessage | SBCMS.csoIncludeCertToAttributes | SBCMS.csoCompareRDNAsStrings;
    FSigningOptions = SBCMS.csoAnnexKArchiveTimestampV2Mode | FSigningOptions;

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
   * Builds a signature from an encoded countersignature. The buffer must hold exactly one
   * top-level ASN.1 element of type SEQUENCE (tag 48); anything else, including trailing data, is
   * rejected with EElCMSError.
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

    TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
    int ErrorCode;
    boolean Success;
    // The tag is released in the finally block whether parsing succeeds or not; only after that is
    // the outcome checked, so a failure never leaks the tag.
    try
    {
      // the countersignature must be a single ASN.1 SEQUENCE
      if ((!(Tag.loadFromBuffer(Countersignature))) || (Tag.getCount() != (1)) ||
        (!(Tag.getField(0).checkType((byte)(48), true)))) {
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
    // On failure the partially filled signer is released before throwing, because the constructor
    // never completes and nothing else would own it. The error code 9226 means the buffer was not
    // a single SEQUENCE (ErrorCode stays -1); 9227 means the SEQUENCE was found but
    // processSignerInfo rejected it, and its own code is passed along.
    if (!Success) {
      Object[] signerRef = {FPKCS7Signer};
      SBUtils.freeAndNil(signerRef);
      FPKCS7Signer = (TElPKCS7Signer) signerRef[0];
      throw new EElCMSError(ErrorCode != -1 ? 9227 : 9226, ErrorCode, "Invalid countersignature");
    }
    // State, subject and the validation stores are set only after parsing succeeded, so a thrown
    // constructor leaves no half-initialised validation state behind.
    FDestroyPKCS7Signer = true;
    FState = TSBCMSSignatureState.cssSigned;
    FSubject = Subject;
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
   * Reuses this object for another signer entry. Every attribute collection and validation store
   * is emptied first, so nothing from the previous signer survives. The signer is reset before
   * assign so fields the new entry lacks do not keep old values. The signing options, liberal mode
   * and Authenticode mode are kept as they were.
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
    clearTimestamps();
    clearValidationTimestamps();
    clearCountersignatures();

    FValCertificates.clear();
    FValCRLs.clear();
    FValOCSPs.clear();

    byte[][] contentType = {FContentType};
    byte[][] contentIdentifier = {FContentIdentifier};
    byte[][] messageDigest = {FMessageDigest};
    // The old buffers are released before empty arrays replace them.
    SBUtils.releaseArrays(contentType, contentIdentifier, messageDigest);
    FContentType = contentType[0];
    FContentIdentifier = contentIdentifier[0];
    FMessageDigest = messageDigest[0];

    FMimeType = "";

    //Init the new signer
    FPKCS7Signer.reset();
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

    FPublicKeyAlgorithm = SBConstants.getPKAlgorithmByOID(FPKCS7Signer.getDigestEncryptionAlgorithm());

    FValLastValidity = TSBCertificateValidity.cvOk;
    FValLastReason = 0;
    FValLastLog = "";

    adjustSignerInfo();
  }

  /**
   * Copies scalar settings and the signer entry from Source. The countersignature, timestamp and
   * custom attribute lists are emptied, not copied, and so are the validation stores; only the
   * last validity, reason and log are carried over. adjustSignerInfo then rebuilds what is derived
   * from the copied signer.
   */
  public final void assign(TElCMSSignature Source) {
    FPKCS7Signer.assign(Source.FPKCS7Signer);
    // Only the ownership flag is copied; the signer object itself stays this instance's own and is
    // filled by assign above.
    FDestroyPKCS7Signer = Source.FDestroyPKCS7Signer;
    FState = Source.FState;
    FPublicKeyAlgorithm = Source.FPublicKeyAlgorithm;
    FSigningTime = Source.FSigningTime;
    FContentType = SBBufferUtils.cloneArray(Source.FContentType);

    clearCountersignatures();
    clearTimestamps();
    clearContentTimestamps();
    clearValidationTimestamps();
    FCustomSignedAttributes.setCount(0);
    FCustomUnsignedAttributes.setCount(0);

    FMessageDigest = SBBufferUtils.cloneArray(Source.FMessageDigest);
    FUsePSS = Source.FUsePSS;
    FUseCachedDigests = Source.FUseCachedDigests;
    FAuthenticodeMode = Source.FAuthenticodeMode;
    FLiberalMode = Source.FLiberalMode;
    FPreserveUnsignedAttributes = Source.FPreserveUnsignedAttributes;

    FFingerprintAlgorithm = Source.FFingerprintAlgorithm;
    // Internal storages are not shared with Source, so they are left unset here.
    FInternalCertStorage = null;
    FInternalTrustedCertStorage = null;

    FLastValidationResult = Source.FLastValidationResult;
    FSigningOptions = Source.FSigningOptions;

    FValCertificates.clear();
    FValCRLs.clear();
    FValOCSPs.clear();
    FValLastValidity = Source.FValLastValidity;
    FValLastReason = Source.FValLastReason;
    FValLastLog = Source.FValLastLog;

    FMimeType = Source.FMimeType;

    adjustSignerInfo();
  }

  /**
   * Frees the signer only when this object owns it, as FDestroyPKCS7Signer says, then every owned
   * collection.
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
    // Each list is cleared before it is freed so the elements it holds are released too.
    // FContentTimestamps is freed without clearing here.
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

    byte[][] contentType = {FContentType};
    byte[][] contentIdentifier = {FContentIdentifier};
    byte[][] messageDigest = {FMessageDigest};
    SBUtils.releaseArrays(contentType, contentIdentifier, messageDigest);
    FContentType = contentType[0];
    FContentIdentifier = contentIdentifier[0];
    FMessageDigest = messageDigest[0];

    // The signer reference is dropped even when it was not owned, so no later call reaches an
    // object another owner may free.
    FPKCS7Signer = null;
    FSubject = null;
    FInternalCertStorage = null;
    FInternalTrustedCertStorage = null;
    super.Destroy();
  }

  static {
    fpc_init_typed_consts_helper();
  }

}
