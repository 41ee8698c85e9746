/*
 * Signs PDF documents, adds attachments, extends existing signatures with revocation data and
 * timestamps, and runs two-step remote signing on top of PdfSignatureValidator. One-shot calls
 * open the input, load and optionally validate existing signatures, configure a PAdES security
 * handler from fields and settings, and end in startAsyncSign, which either closes the document or
 * starts an asynchronous operation whose state is returned as text. beginEdit, signCurrent and
 * endEdit split that path so attachments can be added between the steps. Settings travel as string
 * keys through applySetting and readSetting, and library callbacks reach the owner's
 * PdfEventListener when the owner implements one.
 */
package app.signing;

import java.io.InputStream;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElFileTSPClient;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBRemoteSignatureType;
import obnorix.Base.TSBString;
import obnorix.Base.TSBTimestampNeededEvent;
import obnorix.DC.SBDCJSONEnc;
import obnorix.DC.SBDCXMLEnc;
import obnorix.DC.TElDCClientPSKRequestSignatureHandler;
import obnorix.DC.TElDCParameters;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPClient.TElHTTPTSPClient;
import obnorix.PDF.TElPDFCIDFont;
import obnorix.PDF.TElPDFCIDFontDescriptor;
import obnorix.PDF.TElPDFCIDSystemInfo;
import obnorix.PDF.TElPDFCompositeFont;
import obnorix.PDF.TElPDFDocument;
import obnorix.PDF.TElPDFFileAttachment;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PDF.TElPDFSecurityHandler;
import obnorix.PDF.TElPDFSignature;
import obnorix.PDF.TElPDFSignatureWidgetProps;
import obnorix.PDF.TSBPDFCreateTemporaryStreamEvent;
import obnorix.PDF.TSBPDFDecryptionInfoNeededEvent;
import obnorix.PDF.TSBPDFPrepareSignatureWidgetEvent;
import obnorix.PDF.TSBPDFWidgetPositionAnchor;
import obnorix.PKI.TElSignedCMSMessage;
import obnorix.PKI.TSBSigPolicyQualifierType;
import obnorix.PKIPDF.SBPAdES;
import obnorix.PKIPDF.TElPDFAdvancedPublicKeySecurityHandler;
import obnorix.PKIPDF.TSBPAdESExtensionIdentifierMode;
import obnorix.PKIPDF.TSBPAdESSignatureSizeEstimationStrategy;
import obnorix.PKIPDF.TSBPAdESSignatureType;
import obnorix.PKIPDF.TSBPDFBeforeSignEvent;
import obnorix.PKIPDF.TSBPDFCertValidatorFinishedEvent;
import obnorix.PKIPDF.TSBPDFCertValidatorPreparedEvent;
import obnorix.PKIPDF.TSBPDFRemoteSignEvent;

/**
 * Implements the library's six callback interfaces so that the instance itself can be passed to
 * each TSBTimestampNeededEvent, TSBPDFBeforeSignEvent and similar wrapper it registers. The
 * callback methods at the end of the class are therefore invoked by the PDF and timestamp code
 * during open, sign and update, not by users of this class.
 */
public class PdfSigner extends PdfSignatureValidator implements TSBTimestampNeededEvent.Callback, TSBPDFPrepareSignatureWidgetEvent.Callback,
        TSBPDFBeforeSignEvent.Callback, TSBPDFCertValidatorFinishedEvent.Callback, TSBPDFCertValidatorPreparedEvent.Callback,
        TSBPDFRemoteSignEvent.Callback {
  /**
   * Null when the owner does not implement PdfEventListener. Every report, confirm and callback
   * method checks it first, so events are then dropped and any out-parameters keep the defaults
   * the method filled in.
   */
  protected PdfEventListener listener;
  /**
   * Holds appearance, digest and policy values used while signing. Its authorLabel, validity and
   * chainStatus fields are reset in openDocument and filled by
   * tsbpdfCertValidatorFinishedEventCallback with the most recent chain validation outcome.
   */
  protected PdfSignatureSettings params;
  /**
   * Widget placement and text settings. Its anchor, backgroundPosition and offsets are copied onto
   * each signature in configureWidget, and its signature field is what addCustomText and
   * addCustomTextLine modify.
   */
  protected SignatureWidget layout;
  protected TElHTTPTSPClient tspHttpClient;
  protected TElHTTPSClient httpsClient;
  protected TElFileTSPClient fileTspClient;
  /**
   * Private copy made by setSigningCertificate. Null means there is no signer: signAndExport then
   * saves without signing, and signCurrent rejects the call unless the signing level or settings
   * exempt it.
   */
  protected CertificateWrapper signingCert;
  /**
   * Internal list that certificateChain normally points to. setCertificateChain copies into it,
   * and a null argument leaves certificateChain null, so no chain certificates are added to
   * signingCerts.
   */
  protected CertificateWrapperList defaultCertificates;
  protected CertificateWrapperList certificateChain;
  /**
   * Rebuilt before every signing: it is cleared, then filled with the signing certificate first
   * and the chain after it, so index 0 is the signing certificate whenever one is set.
   * resetCertificates clears it again after each operation.
   */
  protected TElMemoryCertStorage signingCerts;
  protected String tspUrl;
  protected boolean includeRevInfo;
  protected boolean deepValidation;
  protected boolean autoCollectRevInfo;
  protected boolean revInfoToAdbe;
  protected String profile;
  protected String schemeParams;
  protected boolean validateExisting;
  protected TSBPAdESSignatureSizeEstimationStrategy sizeStrategy;
  protected int predefinedSize;
  protected int extraSpace;
  protected boolean ignoreTimestampFailure;
  protected boolean usePss;
  protected boolean offlineMode;
  /**
   * Index of an existing empty signature field to sign, or -1 to append a new field. A match on
   * emptyFieldName overwrites it, and that value stays for later signings until setSignatureIndex
   * changes it.
   */
  protected int signatureIndex;
  protected String emptyFieldName;
  protected String policyUri;
  protected String policyOrgName;
  protected int[] policyNumbers;
  protected String policyText;
  protected String commitments;
  /**
   * Parameters for remote and asynchronous signing. getState picks the method (0 for PKCS#1, 1 for
   * PKCS#7/CMS). getFlags values 3 and 4 wrap external sign requests, and the value 4 also
   * switches the async state text to JSON. getLabel serves as the document ID.
   */
  protected FileEntry asyncParams;
  /**
   * The value -1 marks the colour and its X and Y coordinates as unset. applySetting keeps X and Y
   * either both -1 or both non-negative; see the TransparentColorX case there.
   */
  protected int transparentColor;
  protected int transparentColorX;
  protected int transparentColorY;
  protected int transparentColorDelta;
  /**
   * The value 2 switches signature text objects to hex encoding through setUseHexEncoding; any
   * other value leaves hex encoding off.
   */
  protected int textObjEncoding;
  protected String fontDir;
  protected String fontName;
  protected boolean collectRevInfoForTimestamps;
  /**
   * Bit flag sets that OptionsCodec parses from text and formats back. On every sign or update
   * path, assemblyOptions goes to the document, signatureOptions to the signature entry, and
   * padesOptions to the security handler.
   */
  protected int assemblyOptions;
  protected int signatureOptions;
  protected int padesOptions;
  protected TSBPAdESExtensionIdentifierMode extensionIdentifierMode;
  protected boolean useLegacyVisualStyle;
  protected boolean autoRotateSignature;
  /**
   * Hex text of a timestamp response supplied by the listener. It is cleared at the start of each
   * timestamp request, so a reply to an earlier request is never reused.
   */
  protected String timestampResponse;
  /**
   * Whether the widget being prepared is the last one. tsbpdfPrepareSignatureWidgetEventCallback
   * sets it from the library, and whatever value it holds after the SignatureWidgetPrepare
   * notification is handed back to the library.
   */
  protected boolean lastSignatureWidget;
  /**
   * Compared with "TimestampOnly" in updateSignature; any other value performs a full signature
   * update.
   */
  protected String updateKind;
  protected String tspHashAlgorithm;
  protected String tspReqPolicy;
  /**
   * Handler created by signCurrent for the current edit session. While it is non-null, a second
   * signCurrent is refused; endEdit releases it and sets it back to null.
   */
  protected TElPDFAdvancedPublicKeySecurityHandler signingHandler;

  public PdfSigner(Object owner, Object settings) {
    super(owner, settings);
    // Only an owner implementing PdfEventListener receives events; any other owner leaves listener
    // null.
    if (owner instanceof PdfEventListener) {
      this.listener = (PdfEventListener) (owner);
    }
    AttributeCodec.init();
    this.params = new PdfSignatureSettings();
    this.layout = new SignatureWidget();
    // Points the layout at the signature settings taken from params. addCustomText and
    // addCustomTextLine work through this reference, while applySetting's CustomText keys go
    // through params.getSignature().
    this.layout.signature = params.getSignature();
    this.layout.addObserver(new ForwardingReceiver(this));
    this.tspHttpClient = new TElHTTPTSPClient();
    this.httpsClient = new TElHTTPSClient();
    // The HTTPS client is bound to validationContext and then set as the transport of the network
    // timestamp client, so timestamp requests travel over the same client and its settings.
    this.httpsClient.setAutoValidateCertificates(true);
    this.validationContext.bindClient(this.httpsClient);
    this.tspHttpClient.setHTTPClient(this.httpsClient);
    // Both timestamp clients start with the same fixed library hash code, because the file client
    // copies it here. configureTspClient later replaces it per signing with the digest named by
    // tspHashAlgorithm or by params.
    this.tspHttpClient.setHashAlgorithm(28932);
    this.fileTspClient = new TElFileTSPClient(null);
    this.fileTspClient.setHashAlgorithm(this.tspHttpClient.getHashAlgorithm());
    this.fileTspClient.setOnTimestampNeeded(new TSBTimestampNeededEvent(this));
    this.signingCert = null;
    this.defaultCertificates = new CertificateWrapperList();
    // certificateChain starts as an alias of defaultCertificates, and setCertificateChain relies
    // on this in its identity checks.
    this.certificateChain = defaultCertificates;
    this.signingCerts = new TElMemoryCertStorage(null);
    this.tspUrl = "";
    this.includeRevInfo = false;
    this.deepValidation = true;
    this.autoCollectRevInfo = true;
    this.revInfoToAdbe = true;
    this.profile = "";
    this.schemeParams = "";
    this.validateExisting = false;
    this.sizeStrategy = TSBPAdESSignatureSizeEstimationStrategy.psesSmart;
    this.predefinedSize = 0;
    this.extraSpace = 0;
    this.ignoreTimestampFailure = false;
    this.usePss = false;
    this.offlineMode = false;
    // The value -1 means a new signature field is appended rather than an existing empty field
    // being reused.
    this.signatureIndex = -1;
    this.emptyFieldName = "";
    this.policyUri = "";
    this.policyOrgName = "";
    this.policyNumbers = new int[0];
    this.policyText = "";
    this.commitments = "";
    this.asyncParams = new FileEntry();
    this.transparentColor = -1;
    this.transparentColorX = -1;
    this.transparentColorY = -1;
    this.transparentColorDelta = 0;
    this.textObjEncoding = 0;
    this.fontDir = "";
    this.fontName = "";
    this.collectRevInfoForTimestamps = false;
    this.assemblyOptions = 1;
    this.signatureOptions = 0;
    // PAdES options start with DSS compression and the signing-certificate-v2 attribute enabled.
    // The PAdESOptions setting replaces the whole set rather than adding to it.
    this.padesOptions = SBPAdES.poCompressDSS | SBPAdES.poUseSigningCertificateV2;
    this.extensionIdentifierMode = TSBPAdESExtensionIdentifierMode.peimNoExtensionIdentifier;
    this.useLegacyVisualStyle = false;
    this.autoRotateSignature = true;
    this.timestampResponse = "";
    this.lastSignatureWidget = true;
    this.updateKind = "default";
    this.tspHashAlgorithm = "";
    this.tspReqPolicy = "";
    this.signingHandler = null;
    Registry.getInstance().initialize();
    SBPAdES.initialize();
  }

  /**
   * Opens the input streams and loads them into a new TElPDFDocument, after resetting the
   * per-document validation results held in params and validationContext. It expects no document
   * to be open, since the field is overwritten. On any load failure, the partly opened document
   * and its streams are released and the error is rethrown with a load message.
   */
  protected void openDocument() {
    openStreams();
    this.processed = false;
    this.params.authorLabel = "";
    this.params.validity = TSBCertificateValidity.cvChainUnvalidated;
    this.params.chainStatus = 0;
    validationContext.reset();
    document = new TElPDFDocument();
    try {
      // Event handlers are attached before open() so that any of them raised while the file is
      // loading reach this instance. The document and its underlying file object each get their
      // own temporary-stream handler.
      document.setDecryptionMode((short) (2));
      document.setOwnActivatedSecurityHandlers(true);
      document.setAdobe8Compatibility(false);
      document.setOnDecryptionInfoNeeded(new TSBPDFDecryptionInfoNeededEvent(this));
      document.setOnCreateTemporaryStream(new TSBPDFCreateTemporaryStreamEvent(this));
      document.getPDFFile().setOnCreateTemporaryStream(new TSBPDFCreateTemporaryStreamEvent(this));
      document.setOnPrepareSignatureWidget(new TSBPDFPrepareSignatureWidgetEvent(this));
      // Intercept hooks run just before and just after loading, and each receives the document
      // object itself.
      fireIntercept(0, "PDFSigner.BeforeOpenDocument.PDFDocument", document);
      document.open(stream);
      fireIntercept(0, "PDFSigner.AfterOpenDocument.PDFDocument", document);
    } catch (Exception ex) {
      // Releases the document and streams without saving, then rethrows the failure wrapped with a
      // load-failure message.
      releaseOpenedDocument();
      StreamUtils.throwWithMessage(ex, "Failed to load the file");
    }
  }

  /**
   * Called at the end of every one-shot signing and every edit session, so certificates and
   * validation state do not carry over into the next document.
   */
  protected void resetCertificates() {
    signingCerts.clear();
    validationContext.reset();
  }

  /**
   * Resets the layout; the widget-prepare callback calls this when the pre-render listener asks
   * for redrawing.
   */
  protected void refreshWidgets() {
    layout.reset();
  }

  /**
   * Returns tspHashAlgorithm when it is non-empty, and otherwise the signature digest algorithm
   * from params. For example, an empty setting with a params digest of SHA256 yields SHA256.
   */
  protected String getTspHashAlgorithm() {
    String hashAlgorithm = tspHashAlgorithm;
    int hashAlgorithmSize = hashAlgorithm != null ? hashAlgorithm.length() : 0;
    return hashAlgorithmSize > 0 ? tspHashAlgorithm : params.getDigestAlgorithm();
  }

  public CertificateWrapper getSigningCertificate() {
    return signingCert;
  }

  public CertificateWrapperList getCertificateChain() {
    return certificateChain;
  }

  public String getTspUrl() {
    return tspUrl;
  }

  public PdfSignatureSettings getSignatureParams() {
    return params;
  }

  public SignatureWidget getWidgetLayout() {
    return layout;
  }

  public boolean isOfflineMode() {
    return offlineMode;
  }

  public int getSignatureIndex() {
    return signatureIndex;
  }

  /**
   * Validation-related properties live in validationContext rather than in fields of this class,
   * so these getters and the matching setters pass straight through to it.
   */
  public int getRevocationCheck() {
    return validationContext.getRevocationCheck();
  }

  public boolean isIgnoreChainValidationErrors() {
    return validationContext.isLenientMode();
  }

  public CertificateWrapperList getTrustedCertificates() {
    return validationContext.getCertificates();
  }

  public CertificateWrapperList getKnownCertificates() {
    return validationContext.getKnownCertificates();
  }

  public CertificateWrapperList getBlockedCertificates() {
    return validationContext.getBlockedCertificates();
  }

  public CrlList getCrlList() {
    return validationContext.getCrlList();
  }

  public OcspResponseList getOcspList() {
    return validationContext.getOcspResponses();
  }

  /**
   * Maps the strategy enum to its setting number: basic is 0, smart is 1, smart with a trial
   * timestamp is 2, and predefined size is 3. A null strategy also reads as 0.
   * setSizeEstimationMode performs the reverse mapping for 0 to 3.
   */
  public int getSizeEstimationMode() {
    int mode;
    if (sizeStrategy == null || sizeStrategy == TSBPAdESSignatureSizeEstimationStrategy.psesBasic) {
      mode = 0;
    } else if (sizeStrategy == TSBPAdESSignatureSizeEstimationStrategy.psesSmart) {
      mode = 1;
    } else if (sizeStrategy == TSBPAdESSignatureSizeEstimationStrategy.psesSmartAndTrialTimestamp) {
      mode = 2;
    } else if (sizeStrategy == TSBPAdESSignatureSizeEstimationStrategy.psesPredefinedSize) {
      mode = 3;
    } else {
      mode = 0;
    }
    return mode;
  }

  public FileEntry getAsyncParams() {
    return asyncParams;
  }

  /**
   * Adds a custom text entry at x, y and returns its index. The font argument holds either one
   * size or two sizes separated by the first space: "8 10" gives 8 for X and 10 for Y, while "9"
   * uses the single-size add overload.
   */
  public int addCustomText(String text, int x, int y, String font) {
    int index;
    double fontX;
    double fontY;
    int pos;
    pos = CoreUtils.indexOf(font, " ");
    // indexOf reports positions relative to CoreUtils.baseIndex(), so a result below that base
    // means no space was found.
    if (pos >= CoreUtils.baseIndex()) {
      // The text before the space is the X size and the text after it is the Y size; each part is
      // trimmed before parsing.
      fontX = CoreUtils.parseDouble(CoreUtils.trimString(CoreUtils.substring(font, CoreUtils.baseIndex(), pos - CoreUtils.baseIndex())));
      fontY = CoreUtils.parseDouble(CoreUtils.trimString(CoreUtils.substringFrom(font, pos + 1)));
      index = layout.signature.getWidgetProps().getCustomText().add(text, x, y, fontX, fontY);
    } else {
      index = layout.signature.getWidgetProps().getCustomText().add(text, x, y, CoreUtils.parseDouble(font));
    }
    return index;
  }

  /**
   * Finishes the open document in one of two ways and always releases it. If async is off or sign
   * is false, the document is closed with the sign flag. Otherwise a remote asynchronous signing
   * operation is started from asyncParams and its state is returned. Either way, the document,
   * certificate storage and temporary files are released, and finishStream receives the sign flag,
   * which an exception sets to false before the failure is rethrown.
   */
  protected TElDCAsyncState startAsyncSign(boolean sign, boolean async) {
    TElDCAsyncState state = null;
    Throwable error = null;
    TElDCClientPSKRequestSignatureHandler handler;
    TSBDCAsyncSignMethod method;
    TElDCParameters dc;
    try {
      try {
        // Synchronous path: close receives the sign flag directly, and no async state is produced.
        if (!async || !sign) {
          document.close(sign);
          state = null;
        } else {
          // getState selects the async method: 0 gives PKCS#1, 1 gives PKCS#7, and any other value
          // is rejected through throwIntError.
          method = TSBDCAsyncSignMethod.asmPKCS1;
          if (asyncParams.getState() == 1) {
            method = TSBDCAsyncSignMethod.asmPKCS7;
          } else if (asyncParams.getState() == 0) {
            method = TSBDCAsyncSignMethod.asmPKCS1;
          } else {
            CoreUtils.throwIntError(1048578, "Unsupported async sign method");
          }
          // The request handler authenticates with a key ID taken from asyncParams.getName and a
          // secret taken from asyncParams.getPath.
          handler = new TElDCClientPSKRequestSignatureHandler();
          dc = new TElDCParameters();
          Throwable initError = null;
          try {
            handler.setKeyID(asyncParams.getName());
            handler.setKeySecret(asyncParams.getPath());
            {
              // A non-empty tag is added as a UTF-8 "neocps" parameter; an empty or null tag adds
              // nothing.
              String tag = asyncParams.tag;
              int tagSize = tag != null ? tag.length() : 0;
              if (tagSize > 0) {
                dc.getParameters().add(SBStrUtils.strToUTF8("neocps"), SBStrUtils.strToUTF8(asyncParams.tag), (byte) (0));
              }
            }
            // The request asks for the full certificate chain and uses authenticated requests. The
            // hash and public key algorithms come from asyncParams.code and asyncParams.size, and
            // getLabel becomes the document ID.
            dc.setAsyncSignMethod(method);
            dc.setRequestedCertificates(TSBDCRequestedCertificatesOption.rcoChain);
            dc.getSecurityParameters().setSignatureHandler(handler);
            dc.getSecurityParameters().setUseAuthenticatedRequests(true);
            dc.getSecurityParameters().setHashAlgorithm(asyncParams.code);
            dc.setPublicKeyAlgorithm(asyncParams.size);
            dc.setDocumentID(asyncParams.getLabel());
            // initiateAsyncOperation returns the state that signAndExport serializes; the text
            // from getOwner is passed UTF-8 encoded.
            state = document.initiateAsyncOperation(dc, SBStrUtils.strToUTF8(asyncParams.getOwner()));
          } catch (Throwable ex) {
            initError = ex;
            state = null;
          }
          CoreUtils.ignore(dc);
          CoreUtils.ignore(handler);
          if (initError != null) {
            throw initError;
          }
        }
      } catch (Exception ex) {
        // Clearing sign makes finishStream below discard the output. throwWithMessage then raises
        // the failure with a signing message, which the outer catch stores in error.
        sign = false;
        StreamUtils.throwWithMessage(ex, "Failed to sign the file");
      }
    } catch (Throwable ex) {
      error = ex;
    }
    // This cleanup runs on success and on failure alike. The document reference is dropped before
    // finishStream, so no later call sees the closed document.
    CoreUtils.ignore(document);
    document = null;
    finishStream(sign);
    CoreUtils.ignore(certStorage);
    certStorage = null;
    deleteTempFiles();
    if (error != null) {
      // rethrow keeps the original throwable type; the state is returned only when nothing failed.
      throw rethrow(error);
    }
    return state;
  }

  /**
   * These overrides forward validator notifications to the listener under its own event names, for
   * example reportStatus goes to fireChainValidated. With no listener they do nothing.
   */
  @Override
  protected void reportStatus(int index, String subjectRDN, int validationResult, int validationDetails) {
    if (listener != null) {
      listener.fireChainValidated(index, subjectRDN, validationResult, validationDetails);
    }
  }

  @Override
  protected void reportMessage(int kind, String certRDN, String caCertRDN) {
    if (listener != null) {
      listener.fireChainElementNeeded(kind, certRDN, caCertRDN);
    }
  }

  /**
   * The single-element arrays passed through here and in the confirm methods let the listener hand
   * a value back to the caller.
   */
  @Override
  protected void reportChainInfo(int kind, String certRDN, String caCertRDN, String location, int[] action) {
    if (listener != null) {
      listener.fireChainElementDownload(kind, certRDN, caCertRDN, location, action);
    }
  }

  @Override
  protected void reportSignerInfo(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult) {
    if (listener != null) {
      listener.fireSignatureValidated(index, issuerRDN, serialNumber, subjectKeyID, validationResult);
    }
  }

  /**
   * Despite its name, this forwards to the listener's fireTimestampValidated event, including the
   * chain result and details.
   */
  @Override
  protected void reportSignatureDetails(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails) {
    if (listener != null) {
      listener.fireTimestampValidated(index, issuerRDN, serialNumber, subjectKeyID, time, validationResult, chainValidationResult, chainValidationDetails);
    }
  }

  @Override
  protected void confirmSignature(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain) {
    if (listener != null) {
      listener.fireSignatureFound(index, issuerRDN, serialNumber, subjectKeyID, certFound, validateSignature, validateChain);
    }
  }

  /**
   * Sets the PAdES signature type on the handler from the numeric level. Levels 1 to 3 all produce
   * an enhanced signature and register the BeforeSign hook that adds policy and commitment
   * attributes; they differ only in their preconditions. Level 4 makes a document timestamp with
   * no hook, and any other number, including 0, makes a basic signature.
   */
  protected void applyAdesLevel(int level, TElPDFAdvancedPublicKeySecurityHandler handler) {
    switch (level) {
      case 1:
        handler.setPAdESSignatureType(TSBPAdESSignatureType.pastEnhanced);
        handler.setOnBeforeSign(new TSBPDFBeforeSignEvent(this));
        break;
      case 2: {
        int len;
        // Level 2 requires a non-empty policy id, policy name and digest value from params; the
        // first missing one is reported through throwIntError.
        len = params.getPolicyId() != null ? params.getPolicyId().length() : 0;
        if (len == 0) {
          CoreUtils.throwIntError(1048578, "PolicyID is required to create an EPES signature");
        }
        len = params.getPolicyName() != null ? params.getPolicyName().length() : 0;
        if (len == 0) {
          CoreUtils.throwIntError(1048578, "PolicyHashAlgorithm is required to create an EPES signature");
        }
        len = params.getDigestValue() != null ? params.getDigestValue().length() : 0;
        if (len == 0) {
          CoreUtils.throwIntError(1048578, "PolicyHash is required to create an EPES signature");
        }
        handler.setPAdESSignatureType(TSBPAdESSignatureType.pastEnhanced);
        handler.setOnBeforeSign(new TSBPDFBeforeSignEvent(this));
        break;
      }
      case 3:
        // Level 3 needs deep validation and a timestamp server. signAndExport and signCurrent also
        // force complete chain validation for this level.
        if (!deepValidation) {
          CoreUtils.throwIntError(1048578, "DeepValidation must be switched on when creating LTV signatures");
        }
        if (CoreUtils.isNullOrEmpty(tspUrl)) {
          CoreUtils.throwIntError(1048578, "No timestamp server specified");
        }
        handler.setPAdESSignatureType(TSBPAdESSignatureType.pastEnhanced);
        handler.setOnBeforeSign(new TSBPDFBeforeSignEvent(this));
        break;
      case 4:
        // A document timestamp needs a timestamp server but no signing certificate, which is why
        // the sign paths skip the private key check for level 4.
        if (CoreUtils.isNullOrEmpty(tspUrl)) {
          CoreUtils.throwIntError(1048578, "No timestamp server specified");
        }
        handler.setPAdESSignatureType(TSBPAdESSignatureType.pastDocumentTimestamp);
        break;
      default:
        handler.setPAdESSignatureType(TSBPAdESSignatureType.pastBasic);
    }
  }

  public void setCrlList(CrlList value) {
    validationContext.setCrlList(value);
  }

  /**
   * Passing the current chain or the internal list does nothing, so a list obtained from
   * getCertificateChain can be passed back without being copied onto itself. A non-null list is
   * copied into defaultCertificates. A null list clears it and leaves certificateChain null until
   * a non-null list is set again.
   */
  public void setCertificateChain(CertificateWrapperList certificates) {
    if (certificates == certificateChain || certificates == defaultCertificates) {
      return;
    }
    if (certificates != null) {
      defaultCertificates.copyFrom(certificates);
      certificateChain = defaultCertificates;
    } else {
      defaultCertificates.clear();
      certificateChain = null;
    }
  }

  public void setOcspList(OcspResponseList value) {
    validationContext.setOcspResponses(value);
  }

  /**
   * Adds the stream as an embedded file of the open document, for example after beginEdit. The
   * content is buffered in memory when tempPath is empty and in a temporary file otherwise.
   * Setting processed matters because signAndExport reads that flag to decide whether to save when
   * there is no signing certificate.
   */
  public void attachStream(InputStream stream, String filename, String modDate, String subject, String mimeType, String creationDate, String description) {
    int index;
    TElStream fileStream;
    Throwable error = null;
    if (!(document != null)) {
      CoreUtils.throwIntError(1048579, "The document is not opened");
    }
    // The attachment slot is created before the stream is wrapped, so index is valid for init,
    // fillAttachment and the hook.
    index = document.addAttachedFile();
    if (CoreUtils.isNullOrEmpty(tempPath)) {
      fileStream = new TElMemoryStream(stream);
    } else {
      fileStream = new TElTempFileStream(tempPath, stream);
    }

    try {
      document.getAttachedFile(index).init(fileStream);
    } catch (Throwable ex) {
      error = ex;
    }
    // The buffer is closed before any rethrow, so a failed init does not leave the memory stream
    // or temporary file open.
    fileStream.close();
    if (error != null) {
      throw rethrow(error);
    }
    fillAttachment(document.getAttachedFile(index), filename, modDate, subject, mimeType, creationDate, description);
    onAttachmentAdded(document.getAttachedFile(index));
    processed = true;
  }

  /**
   * Hook run after each attachment is filled in. It is empty here; an override in a subclass runs
   * for attachStream, attachFile, attachBytes and notifyAttached.
   */
  protected void onAttachmentAdded(Object attachment) {
    // No operation.
  }

  /**
   * Applies one named setting, comparing keys with equalsIgnoreCaseNullable. Keys known to
   * validationContext are checked first, so they win over any same-named key below, and unmatched
   * keys go to the superclass. Most booleans and integers go through validate methods, while
   * UsePSS, PolicyUNNumbers, CustomText values and the transparency keys use parse methods with
   * defaults such as false, -1 or 0.
   */
  @Override
  protected void applySetting(String key, String value) {
    if (validationContext.isKnownProperty(key)) {
      validationContext.setConfigProperty(key, value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "IgnoreChainValidationErrors")) {
      validationContext.setLenientMode(PropertyCodec.instance.validateBoolean(value));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "IncludeKnownRevocationInfoToSignature") || CoreUtils.equalsIgnoreCaseNullable(key, "IncludeKnownRevInfoToSignature") || CoreUtils.equalsIgnoreCaseNullable(key, "IncludeRevocationInfo")) {
      includeRevInfo = PropertyCodec.instance.validateBoolean(value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "DeepValidation")) {
      deepValidation = PropertyCodec.instance.validateBoolean(value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "AutoCollectRevocationInfo")) {
      autoCollectRevInfo = PropertyCodec.instance.validateBoolean(value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "IncludeRevocationInfoToAdbeAttribute")) {
      revInfoToAdbe = PropertyCodec.instance.validateBoolean(value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureSizeEstimationStrategy")) {
      // Goes through setSizeEstimationMode, so only 0 to 3 are accepted. For example, 3 selects
      // the predefined size taken from PredefinedSignatureSize.
      setSizeEstimationMode(PropertyCodec.instance.validateInt(value));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "PredefinedSignatureSize")) {
      predefinedSize = PropertyCodec.instance.validateInt(value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "ExtraSpace")) {
      extraSpace = PropertyCodec.instance.validateInt(value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "IgnoreTimestampFailure")) {
      ignoreTimestampFailure = PropertyCodec.instance.validateBoolean(value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "UsePSS")) {
      usePss = PropertyCodec.instance.parseBoolean(value, false);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "EmptyFullFieldName")) {
      emptyFieldName = PropertyCodec.instance.asText(value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "PolicyURI")) {
      policyUri = PropertyCodec.instance.asText(value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "PolicyUNOrganization")) {
      policyOrgName = PropertyCodec.instance.asText(value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "PolicyUNNumbers")) {
      policyNumbers = PropertyCodec.instance.parseIntArray(value, new int[0]);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "PolicyExplicitText")) {
      policyText = PropertyCodec.instance.asText(value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "Commitments")) {
      commitments = PropertyCodec.instance.asText(value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "CustomTextCount")) {
      int count;
      count = PropertyCodec.instance.parseInt(value, 0);
      while (count > params.getSignature().getWidgetProps().getCustomText().getCount()) {
        params.getSignature().getWidgetProps().getCustomText().add("", 1.0, 1.0, 7.0);
      }
      while (count < params.getSignature().getWidgetProps().getCustomText().getCount()) {
        params.getSignature().getWidgetProps().getCustomText().delete(params.getSignature().getWidgetProps().getCustomText().getCount() - 1);
      }
    } else if (SBStrUtils.stringStartsWith(key, "CustomText", true)) {
      String keySuffix;
      keySuffix = SBStrUtils.stringRemove(key, 1, 10);
      TSBString property = new TSBString();
      TSBInteger itemIndex = new TSBInteger();
      AttributeCodec.parseCustomTextKey(keySuffix, params.getSignature().getWidgetProps().getCustomText().getCount(), itemIndex, property);
      if (CoreUtils.isNullOrEmpty(property.value) || CoreUtils.equalsIgnoreCaseNullable(property.value, "Text")) {
        params.getSignature().getWidgetProps().getCustomText().getTextData(itemIndex.value).setText(PropertyCodec.instance.asText(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(property.value, "FontSizeX") || CoreUtils.equalsIgnoreCaseNullable(property.value, "FontX")) {
        params.getSignature().getWidgetProps().getCustomText().getTextData(itemIndex.value).setFontSizeX(PropertyCodec.instance.parseDouble(value, 0.0));
      } else if (CoreUtils.equalsIgnoreCaseNullable(property.value, "FontSizeY") || CoreUtils.equalsIgnoreCaseNullable(property.value, "FontY")) {
        params.getSignature().getWidgetProps().getCustomText().getTextData(itemIndex.value).setFontSizeY(PropertyCodec.instance.parseDouble(value, 0.0));
      } else if (CoreUtils.equalsIgnoreCaseNullable(property.value, "X")) {
        params.getSignature().getWidgetProps().getCustomText().getTextData(itemIndex.value).setX(PropertyCodec.instance.parseDouble(value, 0.0));
      } else if (CoreUtils.equalsIgnoreCaseNullable(property.value, "Y")) {
        params.getSignature().getWidgetProps().getCustomText().getTextData(itemIndex.value).setY(PropertyCodec.instance.parseDouble(value, 0.0));
      } else if (CoreUtils.equalsIgnoreCaseNullable(property.value, "FontResourceName") || CoreUtils.equalsIgnoreCaseNullable(property.value, "ResourceName")) {
        params.getSignature().getWidgetProps().getCustomText().getTextData(itemIndex.value).setFontResourceName(PropertyCodec.instance.asText(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(property.value, "CustomData") || CoreUtils.equalsIgnoreCaseNullable(property.value, "Data")) {
        params.getSignature().getWidgetProps().getCustomText().getTextData(itemIndex.value).setCustomData(PropertyCodec.instance.asText(value));
      } else {
        CoreUtils.throwIntError(1048580, "Invalid property name");
      }
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "TransparentColor")) {
      transparentColor = PropertyCodec.instance.parseInt(value, -1);
      if (transparentColor == -1) {
        return;
      }
      transparentColorX = -1;
      transparentColorY = -1;
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "TransparentColorX")) {
      transparentColorX = PropertyCodec.instance.parseInt(value, -1);
      if (transparentColorX > -1) {
        if (transparentColorY == -1) {
          transparentColorY = 0;
        }
        return;
      }
      transparentColorX = -1;
      transparentColorY = -1;
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "TransparentColorY")) {
      transparentColorY = PropertyCodec.instance.parseInt(value, -1);
      if (transparentColorY > -1) {
        if (transparentColorX == -1) {
          transparentColorX = 0;
        }
        return;
      }
      transparentColorX = -1;
      transparentColorY = -1;
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "TransparentColorDelta")) {
      // Negative deltas are clamped to 0.
      transparentColorDelta = PropertyCodec.instance.parseInt(value, 0);
      if (transparentColorDelta < 0) {
        transparentColorDelta = 0;
      }
      return;
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "TitleFontSize")) {
      layout.setTitleFontSize(PropertyCodec.instance.asText(value));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "SectionTextFontSize")) {
      layout.setSectionTextFontSize(PropertyCodec.instance.asText(value));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "SectionTitleFontSize")) {
      layout.setSectionTitleFontSize(PropertyCodec.instance.asText(value));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "DateFontSize")) {
      layout.setTimestampFontSize(PropertyCodec.instance.asText(value));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "BackgroundImageColorSpace")) {
      layout.signature.getWidgetProps().getBackground().setColorSpaceType(OptionsCodec.parseColorSpaceType(PropertyCodec.instance.asText(value)));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "BackgroundImageBitsPerComponent")) {
      layout.signature.getWidgetProps().getBackground().setBitsPerComponent(PropertyCodec.instance.validateInt(value));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "BackgroundImageInterpolate")) {
      layout.signature.getWidgetProps().getBackground().setInterpolate(PropertyCodec.instance.validateBoolean(value));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "BackgroundMaskImageColorSpace")) {
      layout.signature.getWidgetProps().getBackground().getMaskImage().setColorSpaceType(OptionsCodec.parseColorSpaceType(PropertyCodec.instance.asText(value)));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "BackgroundMaskImageBitsPerComponent")) {
      layout.signature.getWidgetProps().getBackground().getMaskImage().setBitsPerComponent(PropertyCodec.instance.validateInt(value));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "BackgroundMaskImageInterpolate")) {
      layout.signature.getWidgetProps().getBackground().getMaskImage().setInterpolate(PropertyCodec.instance.validateBoolean(value));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "TextObjEncoding")) {
      textObjEncoding = PropertyCodec.instance.validateInt(value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "FontDir")) {
      fontDir = PropertyCodec.instance.asText(value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "FontName")) {
      fontName = PropertyCodec.instance.asText(value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "CollectRevInfoForTimestamps")) {
      collectRevInfoForTimestamps = PropertyCodec.instance.validateBoolean(value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "AssemblyOptions")) {
      // Flag sets are parsed from text by OptionsCodec and replace the stored value entirely;
      // readSetting formats them back the same way.
      assemblyOptions = OptionsCodec.parseAcroFormFlags(PropertyCodec.instance.asText(value));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureOptions")) {
      signatureOptions = OptionsCodec.parseSignatureFlags(PropertyCodec.instance.asText(value));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "PAdESOptions")) {
      padesOptions = OptionsCodec.parsePAdESFlags(PropertyCodec.instance.asText(value));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "ExtensionIdentifierMode")) {
      extensionIdentifierMode = OptionsCodec.parseExtensionIdentifierMode(PropertyCodec.instance.asText(value));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "UseLegacyVisualStyle")) {
      useLegacyVisualStyle = PropertyCodec.instance.validateBoolean(value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "AutoRotateSignature")) {
      autoRotateSignature = PropertyCodec.instance.validateBoolean(value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "BackgroundPosition")) {
      layout.setBackgroundPosition(PropertyCodec.instance.asText(value));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "SchemeParams")) {
      schemeParams = PropertyCodec.instance.asText(value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "AsyncDocumentID")) {
      // AsyncDocumentID is stored as the asyncParams label, which completeAsyncSign and
      // extractAsyncData also use to locate the async state.
      asyncParams.setLabel(PropertyCodec.instance.asText(value));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "TimestampResponse")) {
      // A value stored here during the TimestampRequest notification becomes the timestamp
      // response without the separate request event being raised.
      timestampResponse = PropertyCodec.instance.asText(value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "LastSignatureWidget")) {
      lastSignatureWidget = PropertyCodec.instance.validateBoolean(value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "UpdateKind")) {
      updateKind = PropertyCodec.instance.asText(value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "TspHashAlgorithm")) {
      tspHashAlgorithm = PropertyCodec.instance.asText(value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "TspReqPolicy")) {
      tspReqPolicy = PropertyCodec.instance.asText(value);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "Locked")) {
      layout.setLocked(PropertyCodec.instance.validateBoolean(value));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "LockedContents")) {
      layout.setLockedContents(PropertyCodec.instance.validateBoolean(value));
    } else {
      super.applySetting(key, value);
    }
  }

  /**
   * Works like attachStream but reads the content from the named file. Slot creation, init and the
   * metadata steps share one try, so any failure still releases the file stream before rethrowing,
   * and processed is set only on success.
   */
  public void attachFile(String fileName, String filename, String modDate, String subject, String mimeType, String creationDate, String description) {
    TElStream fileStream;
    Throwable error = null;
    int index;
    if (!(document != null)) {
      CoreUtils.throwIntError(1048579, "The document is not opened");
    }
    fileStream = StreamUtils.openStreamRead(fileName);

    try {
      index = document.addAttachedFile();
      document.getAttachedFile(index).init(fileStream);
      fillAttachment(document.getAttachedFile(index), filename, modDate, subject, mimeType, creationDate, description);
      onAttachmentAdded(document.getAttachedFile(index));
    } catch (Throwable ex) {
      error = ex;
    }
    CoreUtils.ignore(fileStream);
    if (error != null) {
      throw rethrow(error);
    }
    processed = true;
  }

  /**
   * The TLS overrides forward to the listener's TLS events; their boolean arrays carry the
   * listener's abort or accept answer back.
   */
  @Override
  protected void reportStringBytesEvent(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
    if (listener != null) {
      listener.fireTLSEstablished(host, version, ciphersuite, connectionId, abort);
    }
  }

  @Override
  protected void reportStringIntsEvent(String eventKind, String certRDN, String caCertRDN, int[] action) {
    if (listener != null) {
      listener.fireChainValidationProgress(eventKind, certRDN, caCertRDN, action);
    }
  }

  /**
   * Builds a composite font from a TrueType file and registers it with the widget, together with
   * its descendant CID font, system info and descriptor. The directory gets a trailing separator
   * when it lacks one, and an empty or null directory makes the file paths relative. The .ttf file
   * is always read; the metrics then depend on whether a companion .ufm file exists or the name is
   * FreeSerif.
   */
  protected void addFontResources(String fontPath, String font, TElPDFSignatureWidgetProps widget) {
    TElPDFCompositeFont compositeFont = new TElPDFCompositeFont();
    TElPDFCIDFont cidFont = new TElPDFCIDFont();
    TElPDFCIDSystemInfo cid = new TElPDFCIDSystemInfo();
    TElPDFCIDFontDescriptor fontDescriptor = new TElPDFCIDFontDescriptor();
    if ((fontPath != null ? fontPath.length() : 0) > 0) {
      if (!SBStrUtils.stringEndsWith(fontPath, Character.toString(SBStrUtils.getPathSeparator()))) {
        fontPath = fontPath + Character.toString(SBStrUtils.getPathSeparator());
      }
    } else {
      fontPath = "";
    }
    fontDescriptor.setFontFile2(StreamUtils.readFileBytes(fontPath + font + ".ttf"));
    // When a .ufm file exists, the descriptor gets flag 32, a missing width of 600 if none is set,
    // and a newly allocated 131072-byte array as the CID-to-GID map.
    if (CoreUtils.isRegularFile(fontPath + font + ".ufm")) {
      byte[] cidToGid = new byte[131072];
      fontDescriptor.setFlags(32);
      if (fontDescriptor.getMissingWidth() == 0) {
        fontDescriptor.setMissingWidth(600);
      }
      cidFont.setCIDToGIDMapData(cidToGid);
    } else if (font != null && font.equals("FreeSerif")) {
      fontDescriptor.setFontName(font);
      fontDescriptor.setAscent(1166);
      fontDescriptor.setDescent(-446);
      fontDescriptor.setCapHeight(1166);
      fontDescriptor.setFlags(32);
      fontDescriptor.setFontBBoxX1(-672);
      fontDescriptor.setFontBBoxY1(-446);
      fontDescriptor.setFontBBoxX2(1588);
      fontDescriptor.setFontBBoxY2(1166);
      fontDescriptor.setItalicAngle(0.0);
      fontDescriptor.setStemV(70);
      fontDescriptor.setMissingWidth(700);
      cidFont.setDW(700);
      cidFont.setCIDToGIDMapData(StreamUtils.readFileBytes(fontPath + font + ".ctg"));
    }
    compositeFont.setBaseFont(fontDescriptor.getFontName());
    compositeFont.setEncoding("Identity-H");
    compositeFont.setResourceName("T1_0");
    // The font parameter is reused here to hold the ToUnicode CMap text, so the font name is no
    // longer available after this line. The CMap maps every two-byte code from 0000 to FFFF to the
    // same Unicode value, in line with the Identity-H encoding set above.
    font = "%!PS-Adobe-3.0 Resource-CMap\r\n%%BeginResource: CMap " + ((font == null || font.equals(null)) ? "" : font) + "-Map-Name\r\n%%Title: (" + ((font == null || font.equals(null)) ? "" : font) + "-Map-Name Adobe UCS 0)\r\n%%Version: 1\r\n/CIDInit /ProcSet findresource begin\r\n12 dict begin\r\nbegincmap\r\n/CIDSystemInfo 3 dict dup begin\r\n/Registry (Adobe) def\r\n/Ordering (UCS) def\r\n/Supplement 0 def\r\nend def\r\n/CMapName /" + ((font == null || font.equals(null)) ? "" : font) + "-Map-Name def\r\n/CMapVersion 1 def\r\n/CMapType 0 def\r\n/WMode 0 def\r\n1 begincodespacerange\r\n<0000> <FFFF>\r\nendcodespacerange\r\n1 beginbfrange\r\n<0000> <FFFF> <0000>\r\nendbfrange\r\nendcmap\r\nCMapName currentdict /CMap defineresource pop\r\nend\r\nend\r\n%%EndResource\r\n%%EOF";
    compositeFont.setToUnicode(SBUtils.bytesOfString(font));
    compositeFont.setDescendantFonts(cidFont);
    cid.setRegistry("Adobe");
    cid.setOrdering("UCS");
    cidFont.setSubtype("CIDFontType2");
    cidFont.setBaseFont(fontDescriptor.getFontName());
    cidFont.setCIDSystemInfo(cid);
    cidFont.setFontDescriptor(fontDescriptor);
    // All four objects are registered with the widget: the composite font and the CID font as
    // fonts, and the system info and descriptor as font objects.
    widget.addFont(compositeFont);
    widget.addFont(cidFont);
    widget.addFontObject(cid);
    widget.addFontObject(fontDescriptor);
  }

  @Override
  protected void confirmStringEvent(String serverHost, String serverIP, boolean[] accept) {
    if (listener != null) {
      listener.fireTLSCertValidate(serverHost, serverIP, accept);
    }
  }

  @Override
  protected void confirmPromptEvent(String host, boolean[] abort) {
    if (listener != null) {
      listener.fireTLSHandshake(host, abort);
    }
  }

  /**
   * Sets the timestamp hash from tspHashAlgorithm, or from the params digest when that is empty,
   * using the same fallback as getTspHashAlgorithm. A non-empty tspReqPolicy is converted to an
   * OID and set as the request policy; an empty one leaves the client's existing policy as it was.
   */
  protected void configureTspClient(TElCustomTSPClient tsp) {
    String hashAlgorithm = tspHashAlgorithm;
    int hashAlgorithmSize = hashAlgorithm != null ? hashAlgorithm.length() : 0;
    String algName = hashAlgorithmSize == 0 ? params.getDigestAlgorithm() : tspHashAlgorithm;
    tsp.setHashAlgorithm(HashAlgorithms.digestAlgorithmCode(algName));
    if ((tspReqPolicy != null ? tspReqPolicy.length() : 0) > 0) {
      tsp.setReqPolicy(SBStrUtils.strToOID(tspReqPolicy));
    }
  }

  protected void fillAttachment(TElPDFFileAttachment attach, String filename, String modDate, String subject, String mimeType, String creationDate, String description) {
    attach.setObjectName(filename);
    attach.setFilename(modDate);
    attach.setUnicodeFilename(modDate);
    attach.setDescription(subject);
    attach.setSubType(mimeType);
    attach.setCreationDate(CoreUtils.parseDate(creationDate));
    attach.setModificationDate(CoreUtils.parseDate(description));
  }

  /**
   * Copies params and layout settings onto a signature's widget. params.applyToSignature is told
   * whether the layout anchor is the default, and then size, style, rotation, anchor and
   * background placement are set. A non-empty fontName loads font resources from fontDir, first
   * raising the document version to 160 when it is 120 or lower. This runs when a signature is
   * created and again from the widget-prepare callback.
   */
  protected void configureWidget(TElPDFSignature signature) {
    params.applyToSignature(signature, document, layout.anchor == TSBPDFWidgetPositionAnchor.ppaDefault, layout);
    signature.getWidgetProps().setUseExistingSize(true);
    signature.getWidgetProps().setUseLegacyVisualStyle(useLegacyVisualStyle);
    signature.getWidgetProps().setAutoRotate(autoRotateSignature);
    signature.getWidgetProps().setPositionAnchor(layout.anchor);
    signature.getWidgetProps().setBackgroundPosition(layout.backgroundPosition);
    signature.getWidgetProps().setBackgroundOffsetX(layout.offsetX);
    signature.getWidgetProps().setBackgroundOffsetY(layout.offsetY);
    {
      String fontName = this.fontName;
      int fontNameSize = fontName != null ? fontName.length() : 0;
      if (fontNameSize > 0) {
        if (document.getDocumentVersion() <= 120) {
          document.setDocumentVersion(160);
        }
        addFontResources(fontDir, fontName, signature.getWidgetProps());
      }
    }
  }

  /**
   * Adjusts the handler for the named profile; the sign paths call it last, so its choices win.
   * The Baseline-B/T and BR.AD_RB/RT profiles turn automatic revocation collection off. Everything
   * else applies only to a basic signature: the listed profiles upgrade it to enhanced with the
   * BeforeSign hook, timestamped profiles without tspUrl get a fixed public server, and BR.AD_RA
   * profiles force complete chain validation. For example, PAdES.BASELINE-T at level 0 with no
   * tspUrl ends up enhanced and timestamped by that server.
   */
  protected void applyProfile(TElPDFAdvancedPublicKeySecurityHandler handler, TElPDFSignature sig) {
    if (CoreUtils.isNullOrEmpty(profile)) {
      return;
    }
    if (SBStrUtils.stringEquals(profile, "PAdES.BASELINE-B", true) || SBStrUtils.stringEquals(profile, "PAdES.BASELINE-T", true) || SBStrUtils.stringEquals(profile, "BR.AD_RB_v1_0", true) || SBStrUtils.stringEquals(profile, "BR.AD_RB_v1_1", true) || SBStrUtils.stringEquals(profile, "BR.AD_RT_v1_0", true) || SBStrUtils.stringEquals(profile, "BR.AD_RT_v1_1", true)) {
      handler.setAutoCollectRevocationInfo(false);
    }
    if (handler.getPAdESSignatureType() == TSBPAdESSignatureType.pastBasic) {
      if (SBStrUtils.stringEquals(profile, "PAdES.BASELINE-B", true) || SBStrUtils.stringEquals(profile, "PAdES.BASELINE-T", true) || SBStrUtils.stringEquals(profile, "BR.AD_RB_v1_0", true) || SBStrUtils.stringEquals(profile, "BR.AD_RB_v1_1", true) || SBStrUtils.stringEquals(profile, "BR.AD_RT_v1_0", true) || SBStrUtils.stringEquals(profile, "BR.AD_RT_v1_1", true) || SBStrUtils.stringEquals(profile, "BR.AD_RC_v1_1", true) || SBStrUtils.stringEquals(profile, "BR.AD_RC_v1_2", true) || SBStrUtils.stringEquals(profile, "BR.AD_RA_v1_1", true) || SBStrUtils.stringEquals(profile, "BR.AD_RA_v1_2", true)) {
        handler.setPAdESSignatureType(TSBPAdESSignatureType.pastEnhanced);
        handler.setOnBeforeSign(new TSBPDFBeforeSignEvent(this));
      }
      if (CoreUtils.isNullOrEmpty(tspUrl) && (SBStrUtils.stringEquals(profile, "PAdES.BASELINE-T", true) || SBStrUtils.stringEquals(profile, "BR.AD_RT_v1_0", true) || SBStrUtils.stringEquals(profile, "BR.AD_RT_v1_1", true) || SBStrUtils.stringEquals(profile, "BR.AD_RC_v1_1", true) || SBStrUtils.stringEquals(profile, "BR.AD_RC_v1_2", true) || SBStrUtils.stringEquals(profile, "BR.AD_RA_v1_1", true) || SBStrUtils.stringEquals(profile, "BR.AD_RA_v1_2", true))) {
        // The fixed server URL is used with the params digest rather than tspHashAlgorithm.
        // validationContext is then reset and rebound to httpsClient, as on the normal http path.
        tspHttpClient.setURL("https://freetsa.org/tsr");
        tspHttpClient.setHashAlgorithm(HashAlgorithms.digestAlgorithmCode(params.getDigestAlgorithm()));
        handler.setTSPClient(tspHttpClient);
        validationContext.getValidationState().reset();
        validationContext.configureHttpClient(httpsClient);
        validationContext.bindClient(httpsClient);
      }
      if (SBStrUtils.stringEquals(profile, "BR.AD_RA_v1_1", true) || SBStrUtils.stringEquals(profile, "BR.AD_RA_v1_2", true)) {
        handler.setForceCompleteChainValidation(true);
      }
    }
  }

  /**
   * Loads the certificate stores and registers the validator callbacks; every signing and update
   * path calls this. In remote mode it also registers the sign callback, and the signature type
   * comes from asyncParams.getState: 1 gives CMS, 0 gives PKCS#1, and other values are rejected.
   * isReadOnly sets external hash calculation, which signExternally reports as InputIsHash=0.
   */
  protected void prepareHandler(TElPDFAdvancedPublicKeySecurityHandler handler, boolean remoteSigning) {
    validationContext.loadStores();
    handler.setOnCertValidatorPrepared(new TSBPDFCertValidatorPreparedEvent(this));
    handler.setOnCertValidatorFinished(new TSBPDFCertValidatorFinishedEvent(this));
    handler.setReuseCollectedRevocationInfo(true);
    if (remoteSigning) {
      handler.setOnRemoteSign(new TSBPDFRemoteSignEvent(this));
      handler.setRemoteSigningMode(true);
      if (getAsyncParams().getState() == 1) {
        handler.getRemoteSigningParams().setSignatureType(TSBRemoteSignatureType.rstCMS);
      } else if (getAsyncParams().getState() != 0) {
        CoreUtils.throwIntError(1048578, "Unsupported async sign method");
      } else {
        handler.getRemoteSigningParams().setSignatureType(TSBRemoteSignatureType.rstPKCS1);
      }
      handler.getRemoteSigningParams().setExternalHashCalculation(asyncParams.isReadOnly());
    }
  }

  @Override
  protected void confirmPublicKeyRecipient(boolean certUsed, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean needCredential, boolean[] skipThis) {
    if (listener != null) {
      listener.fireEncrypted(certUsed, issuerRDN, serialNumber, subjectKeyID, needCredential, skipThis);
    }
  }

  /**
   * Adds an attachment from a byte array; for a null array the length argument passed to initBytes
   * is 0.
   */
  public void attachBytes(byte[] data, String filename, String subject, String contentType, String description, String encoding, String modDate) {
    int index;
    if (!(document != null)) {
      CoreUtils.throwIntError(1048579, "The document is not opened");
    }
    index = document.addAttachedFile();
    document.getAttachedFile(index).initBytes(data, 0, data != null ? data.length : 0);
    fillAttachment(document.getAttachedFile(index), filename, subject, contentType, description, encoding, modDate);
    onAttachmentAdded(document.getAttachedFile(index));
    processed = true;
  }

  /**
   * Forwards the document-loaded event, through which the listener can answer in result.
   */
  @Override
  protected void process(boolean[] result) {
    if (listener != null) {
      listener.fireDocumentLoaded(result);
    }
  }

  /**
   * Asks the listener to sign data for a remote-signing handler and returns the decoded signature,
   * or an empty array when there is no listener or anything throws. The listener receives the hash
   * algorithm name, a parameter tail and the data as hex. When getFlags is 3 or 4, the hex is
   * first wrapped by createSignRequest and the answer is unwrapped by extractSignature. Example: a
   * PKCS#1 handler without PSS and without external hashing sends the tail
   * "InputIsHash=1;Scheme=PKCS1".
   */
  protected byte[] signExternally(TElPDFAdvancedPublicKeySecurityHandler security, byte[] bytes) {
    String message;
    String algorithm;
    String tail;
    String[] response;
    String pssParams;
    if (!(listener != null)) {
      return CoreUtils.emptyBytes();
    }

    try {
      algorithm = "";
      tail = "";
      if (security != null) {
        algorithm = HashAlgorithms.hashAlgorithmName(security.getHashAlgorithm());
        if (security.getRemoteSigningParams().getExternalHashCalculation()) {
          tail = "InputIsHash=0";
        } else {
          tail = "InputIsHash=1";
        }
        if (security.getRemoteSigningParams().getSignatureType() == TSBRemoteSignatureType.rstPKCS1) {
          if (security.getUsePSS()) {
            tail = tail + ";Scheme=PSS";
            int j;
            TElX509Certificate cert;
            j = 0;
            // The certificate used for PSS parameters is the one at the remote certificate index,
            // with 0 used for zero or negative indexes. It stays null when the storage is missing
            // or too short, for example index 2 when only two certificates are stored.
            if (security.getRemoteSigningParams().getCertificateIndex() > 0) {
              j = security.getRemoteSigningParams().getCertificateIndex();
            }
            cert = null;
            if (!(j < 0) && !(security.getCertStorage() == null) && security.getCertStorage().getCount() > j) {
              cert = security.getCertStorage().getCertificate(j);
            }
            pssParams = HashAlgorithms.rsaPssParamsOfCert(cert);
            if (tail != null) {
              if (pssParams != null) {
                tail = tail + pssParams;
              }
            } else {
              tail = pssParams;
            }
          } else {
            tail = tail + ";Scheme=PKCS1";
          }
        }
      }
      message = CoreUtils.bytesToHex(bytes, 0, bytes != null ? bytes.length : 0);
      if (asyncParams.getFlags() == 3 || asyncParams.getFlags() == 4) {
        message = HashAlgorithms.createSignRequest(asyncParams, "", algorithm, tail, message);
      }
      response = CoreUtils.singletonStringArray("");
      listener.fireExternalSign("", algorithm, tail, message, response);
      message = CoreUtils.unpackString(response);
      if (asyncParams.getFlags() == 3 || asyncParams.getFlags() == 4) {
        message = HashAlgorithms.extractSignature(asyncParams, message);
      }
      return CoreUtils.hexToBytes(message);
    } catch (Throwable ex) {
      return CoreUtils.emptyBytes();
    }
  }

  public AuthSettings getProxy() {
    return validationContext.getProxySettings();
  }

  public ConnectionOptions getSocketSettings() {
    return validationContext.getSocketSettings();
  }

  public SslSettings getTLSSettings() {
    return validationContext.getTLSSettings();
  }

  public CertificateWrapperList getTLSClientChain() {
    return validationContext.getCertChain();
  }

  public CertificateWrapperList getTLSServerChain() {
    return validationContext.getValidatedCerts();
  }

  public String getProfile() {
    return profile;
  }

  public boolean isAutoValidate() {
    return validateExisting;
  }

  /**
   * Outside edit mode, this opens, signs and saves in one call. Inside edit mode it only prepares
   * the signature, which endEdit later saves.
   */
  public void signNow() {
    if (opened) {
      signCurrent(false);
    } else {
      signAndExport(false, false);
    }
  }

  /**
   * Like signNow, but with remote signing: prepareHandler turns on remote mode, and the handler
   * then obtains the signature through signExternally.
   */
  public void signDeferred() {
    if (opened) {
      signCurrent(true);
    } else {
      signAndExport(true, false);
    }
  }

  /**
   * Starts asynchronous signing and returns the serialized async state: JSON when
   * asyncParams.getFlags is 4, XML otherwise.
   */
  public String signToString() {
    return signAndExport(false, true);
  }

  /**
   * Opens the document and keeps it open for signCurrent, attachments and endEdit. It runs the
   * same loading steps in the same order as signAndExport, and existing signatures are validated
   * only when auto-validation is on and at least one was found. On failure the document is
   * released and opened stays false, so beginEdit can be called again.
   */
  public void beginEdit() {
    if (opened) {
      CoreUtils.throwIntError(1048579, "The component is already in edit mode");
    }
    try {
      outputBytes = CoreUtils.emptyBytes();
      openDocument();
      prepareDecryption();
      refreshState();
      loadSignatures();
      if (validateExisting && signatureResults.count() > 0) {
        validateAllSignatures();
      }
      notifyDocumentLoaded();
      opened = true;
    } catch (XmlSecurityException sc) {
      releaseOpenedDocument();
      throw sc;
    } catch (Exception ex) {
      releaseOpenedDocument();
      StreamUtils.throwWithMessage(ex, "Operation failed");
    }
  }

  /**
   * Mirrors applySetting: each key returns its current value formatted as text. validationContext
   * properties are again checked first, and unknown keys go to the superclass.
   */
  @Override
  protected String readSetting(String key) {
    if (validationContext.isKnownProperty(key)) {
      return validationContext.getConfigProperty(key);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "IgnoreChainValidationErrors")) {
      return PropertyCodec.instance.formatBoolean(validationContext.isLenientMode());
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "IncludeKnownRevocationInfoToSignature") || CoreUtils.equalsIgnoreCaseNullable(key, "IncludeKnownRevInfoToSignature") || CoreUtils.equalsIgnoreCaseNullable(key, "IncludeRevocationInfo")) {
      return PropertyCodec.instance.formatBoolean(includeRevInfo);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "DeepValidation")) {
      return PropertyCodec.instance.formatBoolean(deepValidation);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "AutoCollectRevocationInfo")) {
      return PropertyCodec.instance.formatBoolean(autoCollectRevInfo);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "IncludeRevocationInfoToAdbeAttribute")) {
      return PropertyCodec.instance.formatBoolean(revInfoToAdbe);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureSizeEstimationStrategy")) {
      // Reported as the number 0 to 3 from getSizeEstimationMode, which is the form applySetting
      // accepts.
      return PropertyCodec.instance.formatLong(getSizeEstimationMode());
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "PredefinedSignatureSize")) {
      return PropertyCodec.instance.formatLong(predefinedSize);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "ExtraSpace")) {
      return PropertyCodec.instance.formatLong(extraSpace);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "IgnoreTimestampFailure")) {
      return PropertyCodec.instance.formatBoolean(ignoreTimestampFailure);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "UsePSS")) {
      return PropertyCodec.instance.formatBoolean(usePss);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "EmptyFullFieldName")) {
      return PropertyCodec.instance.asIs(emptyFieldName);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "PolicyURI")) {
      return PropertyCodec.instance.asIs(policyUri);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "PolicyUNOrganization")) {
      return PropertyCodec.instance.asIs(policyOrgName);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "PolicyUNNumbers")) {
      return PropertyCodec.instance.formatIntArray(policyNumbers);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "PolicyExplicitText")) {
      return PropertyCodec.instance.asIs(policyText);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "Commitments")) {
      return PropertyCodec.instance.asIs(commitments);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "CustomTextCount")) {
      return PropertyCodec.instance.formatLong(params.getSignature().getWidgetProps().getCustomText().getCount());
    } else if (SBStrUtils.stringStartsWith(key, "CustomText", true)) {
      String keySuffix;
      keySuffix = SBStrUtils.stringRemove(key, 1, 10);
      TSBString property = new TSBString();
      TSBInteger itemIndex = new TSBInteger();
      AttributeCodec.parseCustomTextKey(keySuffix, params.getSignature().getWidgetProps().getCustomText().getCount(), itemIndex, property);
      if (CoreUtils.isNullOrEmpty(property.value) || CoreUtils.equalsIgnoreCaseNullable(property.value, "Text")) {
        return PropertyCodec.instance.asIs(params.getSignature().getWidgetProps().getCustomText().getTextData(itemIndex.value).getText());
      } else if (CoreUtils.equalsIgnoreCaseNullable(property.value, "FontSizeX") || CoreUtils.equalsIgnoreCaseNullable(property.value, "FontX")) {
        return PropertyCodec.instance.formatDouble(params.getSignature().getWidgetProps().getCustomText().getTextData(itemIndex.value).getFontSizeX());
      } else if (CoreUtils.equalsIgnoreCaseNullable(property.value, "FontSizeY") || CoreUtils.equalsIgnoreCaseNullable(property.value, "FontY")) {
        return PropertyCodec.instance.formatDouble(params.getSignature().getWidgetProps().getCustomText().getTextData(itemIndex.value).getFontSizeY());
      } else if (CoreUtils.equalsIgnoreCaseNullable(property.value, "X")) {
        return PropertyCodec.instance.formatDouble(params.getSignature().getWidgetProps().getCustomText().getTextData(itemIndex.value).getX());
      } else if (CoreUtils.equalsIgnoreCaseNullable(property.value, "Y")) {
        return PropertyCodec.instance.formatDouble(params.getSignature().getWidgetProps().getCustomText().getTextData(itemIndex.value).getY());
      } else if (CoreUtils.equalsIgnoreCaseNullable(property.value, "FontResourceName") || CoreUtils.equalsIgnoreCaseNullable(property.value, "ResourceName")) {
        return PropertyCodec.instance.asIs(params.getSignature().getWidgetProps().getCustomText().getTextData(itemIndex.value).getFontResourceName());
      } else if (CoreUtils.equalsIgnoreCaseNullable(property.value, "CustomData") || CoreUtils.equalsIgnoreCaseNullable(property.value, "Data")) {
        return PropertyCodec.instance.asIs(params.getSignature().getWidgetProps().getCustomText().getTextData(itemIndex.value).getCustomData());
      } else {
        CoreUtils.throwIntError(1048580, "Invalid property name");
        // The return only satisfies the compiler, which does not know that throwIntError ends the
        // method.
        return null;
      }
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "TransparentColor")) {
      return PropertyCodec.instance.formatLong(transparentColor);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "TransparentColorX")) {
      return PropertyCodec.instance.formatLong(transparentColorX);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "TransparentColorY")) {
      return PropertyCodec.instance.formatLong(transparentColorY);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "TransparentColorDelta")) {
      return PropertyCodec.instance.formatLong(transparentColorDelta);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "TitleFontSize")) {
      return PropertyCodec.instance.asIs(layout.getTitleFontSize());
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "SectionTextFontSize")) {
      return PropertyCodec.instance.asIs(layout.getSectionTextFontSize());
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "SectionTitleFontSize")) {
      return PropertyCodec.instance.asIs(layout.getSectionTitleFontSize());
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "DateFontSize")) {
      return PropertyCodec.instance.asIs(layout.getTimestampFontSize());
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "BackgroundImageColorSpace")) {
      return PropertyCodec.instance.asIs(OptionsCodec.colorSpaceToString(layout.signature.getWidgetProps().getBackground().getColorSpaceType()));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "BackgroundImageBitsPerComponent")) {
      return PropertyCodec.instance.formatLong(layout.signature.getWidgetProps().getBackground().getBitsPerComponent());
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "BackgroundImageInterpolate")) {
      return PropertyCodec.instance.formatBoolean(layout.signature.getWidgetProps().getBackground().getInterpolate());
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "BackgroundMaskImageColorSpace")) {
      return PropertyCodec.instance.asIs(OptionsCodec.colorSpaceToString(layout.signature.getWidgetProps().getBackground().getMaskImage().getColorSpaceType()));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "BackgroundMaskImageBitsPerComponent")) {
      return PropertyCodec.instance.formatLong(layout.signature.getWidgetProps().getBackground().getMaskImage().getBitsPerComponent());
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "BackgroundMaskImageInterpolate")) {
      return PropertyCodec.instance.formatBoolean(layout.signature.getWidgetProps().getBackground().getMaskImage().getInterpolate());
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "TextObjEncoding")) {
      return PropertyCodec.instance.formatLong(textObjEncoding);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "FontDir")) {
      return PropertyCodec.instance.asIs(fontDir);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "FontName")) {
      return PropertyCodec.instance.asIs(fontName);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "CollectRevInfoForTimestamps")) {
      return PropertyCodec.instance.formatBoolean(collectRevInfoForTimestamps);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "AssemblyOptions")) {
      return PropertyCodec.instance.asIs(OptionsCodec.formatAcroFormFlags(assemblyOptions));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureOptions")) {
      return PropertyCodec.instance.asIs(OptionsCodec.formatSignatureFlags(signatureOptions));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "PAdESOptions")) {
      return PropertyCodec.instance.asIs(OptionsCodec.formatPAdESFlags(padesOptions));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "ExtensionIdentifierMode")) {
      return PropertyCodec.instance.asIs(OptionsCodec.extensionIdentifierModeToString(extensionIdentifierMode));
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "UseLegacyVisualStyle")) {
      return PropertyCodec.instance.formatBoolean(useLegacyVisualStyle);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "AutoRotateSignature")) {
      return PropertyCodec.instance.formatBoolean(autoRotateSignature);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "BackgroundPosition")) {
      return PropertyCodec.instance.asIs(layout.getBackgroundPositionText());
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "SchemeParams")) {
      return PropertyCodec.instance.asIs(schemeParams);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "AsyncDocumentID")) {
      return PropertyCodec.instance.asIs(asyncParams.getLabel());
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "TimestampResponse")) {
      return PropertyCodec.instance.asIs(timestampResponse);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "LastSignatureWidget")) {
      return PropertyCodec.instance.formatBoolean(lastSignatureWidget);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "UpdateKind")) {
      return PropertyCodec.instance.asIs(updateKind);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "Locked")) {
      return PropertyCodec.instance.formatBoolean(layout.getLocked());
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "LockedContents")) {
      return PropertyCodec.instance.formatBoolean(layout.getLockedContents());
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "TspHashAlgorithm")) {
      return PropertyCodec.instance.asIs(tspHashAlgorithm);
    } else if (CoreUtils.equalsIgnoreCaseNullable(key, "TspReqPolicy")) {
      return PropertyCodec.instance.asIs(tspReqPolicy);
    } else {
      return super.readSetting(key);
    }
  }

  /**
   * One-shot signing used outside edit mode. It opens and loads the document, decides whether
   * there is a signer, and builds and configures a new security handler and signature entry. It
   * then runs the BeforeSign intercepts and hands over to startAsyncSign; with useAsync the
   * serialized async state is returned, otherwise an empty string. Certificates and validation
   * state are reset on every exit.
   */
  protected String signAndExport(boolean deferred, boolean useAsync) {
    TElPDFAdvancedPublicKeySecurityHandler security;
    Throwable error = null;
    TElMemoryStream output;
    TElDCAsyncState state;
    TElPDFSignature sigEntry = null;
    boolean signNeeded;
    String result = null;

    try {
      outputBytes = CoreUtils.emptyBytes();
      // Opening has its own try before the handler exists, because openDocument already releases
      // its own resources on failure and nothing else needs releasing here.
      openDocument();
    } catch (XmlSecurityException sc) {
      throw sc;
    } catch (Exception ex) {
      StreamUtils.throwWithMessage(ex, "Operation failed");
      return null;
    }
    try {
      security = new TElPDFAdvancedPublicKeySecurityHandler();
      try {
        prepareDecryption();
        refreshState();
        loadSignatures();
        if (validateExisting && signatureResults.count() > 0) {
          validateAllSignatures();
        }
        notifyDocumentLoaded();
        signNeeded = true;
        // Without a signing certificate the document is only saved, not signed
        boolean noSigner;
        int fieldIndex;
        // Deferred, async, document-timestamp (level 4) and empty-field signing need no local
        // private key. Otherwise a missing certificate means the document is saved without
        // signing, while a certificate lacking its private key is rejected.
        if (deferred || useAsync || (params.getSignatureLevel() == 4) || params.isEmptyField()) {
          noSigner = false;
        } else {
          CertificateWrapper cert = signingCert;
          noSigner = cert == null;
          if (cert != null) {
            if (!cert.getCertificate().getPrivateKeyExists()) {
              CoreUtils.throwIntError(1048581, "The certificate does not have an associated private key");
            }
          }
        }
        // Remote and async signing cannot produce a document timestamp.
        if (deferred || useAsync) {
          if (params.getSignatureLevel() == 4) {
            CoreUtils.throwIntError(26214410, "The signature type is not supported with DC");
          }
        }
        if (!noSigner) {
          prepareHandler(security, deferred);
          // An exact, case-sensitive String.equals match of emptyFieldName against the existing
          // empty fields picks that field. Without a match, signatureIndex keeps its previous
          // value.
          if (!CoreUtils.isNullOrEmpty(emptyFieldName)) {
            int empty = document.getEmptySignatureFieldCount();
            fieldIndex = 0;
            while (fieldIndex <= empty - 1) {
              String fieldName = document.getEmptySignatureField(fieldIndex).getFullFieldName();
              if (fieldName != null && fieldName.equals(emptyFieldName)) {
                signatureIndex = fieldIndex;
                break;
              }
              fieldIndex = fieldIndex + 1;
            }
          }
          // A negative index appends a new signature field; otherwise the chosen empty field is
          // reused.
          if (signatureIndex < 0) {
            fieldIndex = document.addSignature();
          } else {
            fieldIndex = document.addSignature(signatureIndex);
          }
          sigEntry = document.getSignatureEntry(fieldIndex);
          sigEntry.setHandler(security);
          configureWidget(sigEntry);
          document.setAssemblyOptions(assemblyOptions);
          security.setPAdESOptions(padesOptions);
          security.setExtensionIdentifierMode(extensionIdentifierMode);
          sigEntry.setOptions(signatureOptions);
          sigEntry.setUseHexEncoding(textObjEncoding == 2);
          // The handler's custom name falls back to a fixed filter name unless params supplies a
          // signer name.
          String customName = "Adobe.PPKLite";
          if ((params.getSignerName() != null ? params.getSignerName().length() : 0) > 0) {
            customName = params.getSignerName();
          }
          security.setCustomName(customName);
          security.setOfflineMode(offlineMode);
          security.setHashAlgorithm(HashAlgorithms.digestAlgorithmCode(params.getDigestAlgorithm()));
          security.setUsePSS(usePss);
          // The store is rebuilt here so that index 0 is the signing certificate, which the PSS
          // step below reads.
          signingCerts.clear();
          if (signingCert != null) {
            signingCerts.add(signingCert.getCertificate(), true);
          }
          if (certificateChain != null) {
            PgpStorageUtils.loadCertList(certificateChain, signingCerts, false);
          }
          security.setCertStorage(signingCerts);
          // With PSS on, scheme parameters built from SchemeParams and the params digest are
          // applied to the first stored certificate. With an empty store nothing is applied.
          if (usePss) {
            if (signingCerts.getCount() > 0) {
              HashAlgorithms.applyCertRsaPssParams(signingCerts.getCertificate(0), schemeParams, params.getDigestAlgorithm());
            }
          }
          applyAdesLevel(params.getSignatureLevel(), security);
          if (!CoreUtils.isNullOrEmpty(tspUrl)) {
            if (SBStrUtils.stringStartsWith(tspUrl, "http://", true) || SBStrUtils.stringStartsWith(tspUrl, "https://", true)) {
              tspHttpClient.setURL(tspUrl);
              configureTspClient(tspHttpClient);
              security.setTSPClient(tspHttpClient);
              validationContext.getValidationState().reset();
              validationContext.configureHttpClient(httpsClient);
              validationContext.bindClient(httpsClient);
            } else if (SBStrUtils.stringStartsWith(tspUrl, "virtual://", true)) {
              configureTspClient(fileTspClient);
              HashAlgorithms.configureTspClient(fileTspClient, tspUrl, getTspHashAlgorithm());
              security.setTSPClient(fileTspClient);
            } else {
              CoreUtils.throwIntError(1048584, "Unsupported timestamp type");
            }
          } else {
            security.setTSPClient(null);
          }
          // Known certificates, CRLs and OCSP responses are copied into the signature only when
          // IncludeRevocationInfo is on.
          if (includeRevInfo) {
            fillRevocationInfo(security.getCustomRevocationInfo());
          }
          security.setIncludeRevocationInfoToAdbeAttribute(revInfoToAdbe);
          security.setAutoCollectRevocationInfo(autoCollectRevInfo);
          security.setIgnoreChainValidationErrors(validationContext.isLenientMode());
          security.setDeepValidation(deepValidation);
          // Level 3 always forces complete chain validation; other levels follow
          // validationContext.
          if (params.getSignatureLevel() == 3) {
            security.setForceCompleteChainValidation(true);
          } else {
            security.setForceCompleteChainValidation(validationContext.isForceCompleteChainValidation());
          }
          security.setSignatureSizeEstimationStrategy(sizeStrategy);
          security.setPredefinedSignatureSize(predefinedSize);
          sigEntry.setExtraSpace(extraSpace);
          security.setIgnoreTimestampFailure(ignoreTimestampFailure);
          security.setCollectRevInfoForTimestamps(collectRevInfoForTimestamps);
          // Profile handling comes last so it can override the revocation collection, signature
          // type and timestamp client set above.
          applyProfile(security, sigEntry);
        } else {
          // With no signer, the document is written only if processed records an earlier change,
          // and sigEntry stays null for the intercepts.
          signNeeded = processed;
          sigEntry = null;
        }
      } catch (Exception ex) {
        // A setup failure cancels signing, so startAsyncSign closes the document without saving;
        // the wrapped error is kept and rethrown after cleanup.
        signNeeded = false;
        try {
          StreamUtils.throwWithMessage(ex, "Failed to sign the file");
        } catch (Throwable setupError) {
          error = setupError;
        }
      } catch (Throwable ex) {
        signNeeded = false;
        error = ex;
      }
      // The intercepts see the configured signature, handler and document just before closing.
      // They are skipped when signing was cancelled.
      if (signNeeded) {
        fireIntercept(0, "PDFSigner.BeforeSign.PdfSignature", sigEntry);
        fireIntercept(0, "PDFSigner.BeforeSign.SecurityHandler", security);
        fireIntercept(0, "PDFSigner.BeforeSign.PDFDocument", document);
      }
      // Runs even after a setup failure, so the document and streams are always released.
      state = startAsyncSign(signNeeded, useAsync);
      CoreUtils.ignore(security);
      if (state == null) {
        result = "";
      } else {
        output = new TElMemoryStream();
        Throwable saveError = null;
        try {
          // The async state is written as JSON when asyncParams.getFlags is 4 and as XML
          // otherwise, then returned as UTF-8 text.
          state.saveToStream(output, asyncParams.getFlags() == 4 ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding());
          result = SBStrUtils.utf8ToStr(SBStreams.streamReadAll(output));
        } catch (Throwable ex) {
          saveError = ex;
          result = null;
        }
        CoreUtils.ignore(output);
        if (saveError != null) {
          throw saveError;
        }
        CoreUtils.ignore(state);
      }
    } catch (Throwable ex) {
      error = ex;
      result = null;
    }
    // resetCertificates runs before any rethrow, so certificate and validation state are cleared
    // on both success and failure.
    try {
      resetCertificates();
      if (error != null) {
        throw rethrow(error);
      }
      return result;
    } catch (XmlSecurityException sc) {
      throw sc;
    } catch (Exception ex) {
      StreamUtils.throwWithMessage(ex, "Operation failed");
      return result;
    }
  }

  /**
   * Setting -1 returns to appending a new field. The empty-field lookup during signing can
   * overwrite this value.
   */
  public void setSignatureIndex(int index) {
    signatureIndex = index;
  }

  @Override
  protected void reportError(int errorCode, String description) {
    if (listener != null) {
      listener.fireError(errorCode, description);
    }
  }

  @Override
  protected void confirmSignerRecipient(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain) {
    if (listener != null) {
      listener.fireTimestampFound(index, issuerRDN, serialNumber, subjectKeyID, certFound, validateTimestamp, validateChain);
    }
  }

  /**
   * Releases the previous certificate, then stores a new wrapper into which the given certificate
   * is cloned, so the field never holds the caller's wrapper object. A null argument just clears
   * the signer.
   */
  public void setSigningCertificate(CertificateWrapper value) {
    CoreUtils.ignore(signingCert);
    signingCert = null;
    if (!(value != null))
      return;
    signingCert = new CertificateWrapper();
    value.getCertificate().clone(signingCert.getCertificate(), true);
  }

  public void setTrustedCertificates(CertificateWrapperList value) {
    validationContext.setCertificates(value);
  }

  /**
   * Package-level entry point for running the attachment hook from outside the class.
   */
  void notifyAttached(Object attachment) {
    onAttachmentAdded(attachment);
  }

  @Override
  protected void onPropertySet(String name, String value) {
    if (listener != null) {
      listener.fireNotification(name, value);
    }
  }

  /**
   * Replaces the handler's custom revocation data with everything validationContext knows: the
   * known certificates, then each CRL, then each OCSP response saved in basic form. Empty lists
   * add nothing, because each loop runs only when its count is at least one.
   */
  protected void fillRevocationInfo(TElPDFPublicKeyRevocationInfo revInfo) {
    CertificateWrapperList revCerts = null;
    revInfo.clear();
    revCerts = validationContext.getKnownCertificates();
    PgpStorageUtils.loadCertListChecked(revCerts, revInfo.getCertificates(), false, true);
    {
      int crlCount = validationContext.getCrlList().count();
      if (crlCount - 1 >= 0) {
        for (int i = 0; i <= crlCount - 1; ++i) {
          revInfo.getCRL(revInfo.addCRL()).assign(validationContext.getCrlList().getCrlAt(i).getCrl());
        }
      }
    }
    {
      int ocspCount = validationContext.getOcspResponses().count();
      if (ocspCount - 1 >= 0) {
        for (int i = 0; i <= ocspCount - 1; ++i) {
          revInfo.setOCSPResponse(revInfo.addOCSPResponse(), validationContext.getOcspResponses().getResponse(i).getResponse().saveBasic());
        }
      }
    }
  }

  /**
   * Sets a fixed signature policy in the CMS message for eight BR.AD_R profiles, through a
   * SignaturePolicyBuilder bound to the message and to this instance. Each profile name selects
   * three constant strings that are passed to setPolicy. An empty profile, or any other name
   * including unlisted BR.AD_R names, adds no policy. It runs from the BeforeSign callback only
   * when params has no policy id.
   */
  protected void applyBrazilProfile(TElSignedCMSMessage cms) {
    String policyId;
    String policyHash;
    String policyHashAlgorithm;
    SignaturePolicyBuilder builder = new SignaturePolicyBuilder();
    builder.message = cms;
    builder.settings = this;
    if (CoreUtils.isNullOrEmpty(profile)) {
      return;
    }
    if (SBStrUtils.stringStartsWith(profile, "BR.AD_R", true)) {
      if (SBStrUtils.stringEquals(profile, "BR.AD_RB_v1_0", true)) {
        policyId = "http://politicas.icpbrasil.gov.br/PA_PAdES_AD_RB_v1_0.der";
        policyHash = "501D69B4B71FC6E57323C2C74131A9C8C62409BE378BA788DC288555611B9E58";
        policyHashAlgorithm = "2.16.76.1.7.1.11.1";
      } else if (SBStrUtils.stringEquals(profile, "BR.AD_RB_v1_1", true)) {
        policyId = "http://politicas.icpbrasil.gov.br/PA_PAdES_AD_RB_v1_1.der";
        policyHash = "44FC5816EB2D705D8C8F022A7F93B3FB49EDFAE1A7B9149EF6FAB833E9BB63F8";
        policyHashAlgorithm = "2.16.76.1.7.1.11.1.1";
      } else if (SBStrUtils.stringEquals(profile, "BR.AD_RT_v1_0", true)) {
        policyId = "http://politicas.icpbrasil.gov.br/PA_PAdES_AD_RT_v1_0.der";
        policyHash = "CEFBBA0147077BD216EB04D2B25C56C3D4AC60DBBE08CDD697D2DCD0029B56E8";
        policyHashAlgorithm = "2.16.76.1.7.1.12.1";
      } else if (SBStrUtils.stringEquals(profile, "BR.AD_RT_v1_1", true)) {
        policyId = "http://politicas.icpbrasil.gov.br/PA_PAdES_AD_RT_v1_1.der";
        policyHash = "FA1D44E76AD91E2F6CD471B6987E9C0F1C70D4B70DA0956E7BECF4DC792C0C1F";
        policyHashAlgorithm = "2.16.76.1.7.1.12.1.1";
      } else if (SBStrUtils.stringEquals(profile, "BR.AD_RC_v1_1", true)) {
        policyId = "http://politicas.icpbrasil.gov.br/PA_PAdES_AD_RC_v1_1.der";
        policyHash = "3FE5E1EEEA9F6723568DC9E2C313C0E19C817FAA923AB29B52EA76D1FB53027C";
        policyHashAlgorithm = "2.16.76.1.7.1.13.1.1";
      } else if (SBStrUtils.stringEquals(profile, "BR.AD_RC_v1_2", true)) {
        policyId = "http://politicas.icpbrasil.gov.br/PA_PAdES_AD_RC_v1_2.der";
        policyHash = "9F743696B821E535252C17DF754CD9379FD2D3B6870179248C64A5C80604399D";
        policyHashAlgorithm = "2.16.76.1.7.1.13.1.2";
      } else if (SBStrUtils.stringEquals(profile, "BR.AD_RA_v1_1", true)) {
        policyId = "http://politicas.icpbrasil.gov.br/PA_PAdES_AD_RA_v1_1.der";
        policyHash = "2AC50C5BE4CCDDE5C240A4A304F7021642841642AA0ED8B403E6C518DD9D81B6";
        policyHashAlgorithm = "2.16.76.1.7.1.14.1.1";
      } else if (SBStrUtils.stringEquals(profile, "BR.AD_RA_v1_2", true)) {
        policyId = "http://politicas.icpbrasil.gov.br/PA_PAdES_AD_RA_v1_2.der";
        policyHash = "1F1B8E74BE9626BC1702D40CE1C126EB1C9CAF7BADE6B1FD779C8F60E733DD7C";
        policyHashAlgorithm = "2.16.76.1.7.1.14.1.2";
      } else {
        return;
      }
      builder.setPolicy(policyHashAlgorithm, policyId, policyHash);
    }
  }

  /**
   * Prepares a signature on the document opened by beginEdit without saving it; endEdit writes it.
   * Only one signature per edit session is allowed, which signingHandler tracks. Unlike
   * signAndExport, a missing signing certificate is an error here rather than a plain save.
   * Otherwise the configuration steps match signAndExport one to one, and processed is set once
   * the handler is in place.
   */
  protected void signCurrent(boolean deferred) {
    TElPDFSignature sigEntry;
    if (signingHandler != null) {
      CoreUtils.throwIntError(26214407, "The document has already been signed once during this session");
    }

    try {
      if (!deferred && (params.getSignatureLevel() != 4) && !params.isEmptyField()) {
        if (signingCert == null) {
          CoreUtils.throwIntError(1048578, "No signing certificate is provided");
        }
        if (!signingCert.getCertificate().getPrivateKeyExists()) {
          CoreUtils.throwIntError(1048581, "The certificate does not have an associated private key");
        }
      }
      if (deferred) {
        if (params.getSignatureLevel() == 4) {
          CoreUtils.throwIntError(26214410, "The signature type is not supported with DC");
        }
      }
      // signingHandler is assigned before configuration, so a failure later in this method still
      // blocks another signCurrent until endEdit clears it.
      signingHandler = new TElPDFAdvancedPublicKeySecurityHandler();
      prepareHandler(signingHandler, deferred);
      if (!CoreUtils.isNullOrEmpty(emptyFieldName)) {
        int empty = document.getEmptySignatureFieldCount();
        for (int i = 0; i <= empty - 1; ++i) {
          String fieldName = document.getEmptySignatureField(i).getFullFieldName();
          if (fieldName != null && fieldName.equals(emptyFieldName)) {
            signatureIndex = i;
            break;
          }
        }
      }
      int index;
      if (signatureIndex < 0) {
        index = document.addSignature();
      } else {
        index = document.addSignature(signatureIndex);
      }
      sigEntry = document.getSignatureEntry(index);
      sigEntry.setHandler(signingHandler);
      configureWidget(sigEntry);
      document.setAssemblyOptions(assemblyOptions);
      signingHandler.setPAdESOptions(padesOptions);
      signingHandler.setExtensionIdentifierMode(extensionIdentifierMode);
      sigEntry.setOptions(signatureOptions);
      sigEntry.setUseHexEncoding(textObjEncoding == 2);
      String customName = "Adobe.PPKLite";
      if (((params.getSignerName() != null ? params.getSignerName().length() : 0)) > 0) {
        customName = params.getSignerName();
      }
      signingHandler.setCustomName(customName);
      signingHandler.setOfflineMode(offlineMode);
      signingHandler.setHashAlgorithm(HashAlgorithms.digestAlgorithmCode(params.getDigestAlgorithm()));
      signingHandler.setUsePSS(usePss);
      signingCerts.clear();
      if (signingCert != null) {
        signingCerts.add(signingCert.getCertificate(), true);
      }
      if (certificateChain != null) {
        PgpStorageUtils.loadCertList(certificateChain, signingCerts, false);
      }
      signingHandler.setCertStorage(signingCerts);
      if (usePss) {
        if (signingCerts.getCount() > 0) {
          HashAlgorithms.applyCertRsaPssParams(signingCerts.getCertificate(0), schemeParams, params.getDigestAlgorithm());
        }
      }
      applyAdesLevel(params.getSignatureLevel(), signingHandler);
      if (!CoreUtils.isNullOrEmpty(tspUrl)) {
        if (SBStrUtils.stringStartsWith(tspUrl, "http://", true) || SBStrUtils.stringStartsWith(tspUrl, "https://", true)) {
          tspHttpClient.setURL(tspUrl);
          configureTspClient(tspHttpClient);
          signingHandler.setTSPClient(tspHttpClient);
          validationContext.getValidationState().reset();
          validationContext.configureHttpClient(httpsClient);
          validationContext.bindClient(httpsClient);
        } else if (SBStrUtils.stringStartsWith(tspUrl, "virtual://", true)) {
          configureTspClient(fileTspClient);
          HashAlgorithms.configureTspClient(fileTspClient, tspUrl, getTspHashAlgorithm());
          signingHandler.setTSPClient(fileTspClient);
        } else {
          CoreUtils.throwIntError(1048584, "Unsupported timestamp type");
        }
      } else {
        signingHandler.setTSPClient(null);
      }
      if (includeRevInfo) {
        fillRevocationInfo(signingHandler.getCustomRevocationInfo());
      }
      signingHandler.setIncludeRevocationInfoToAdbeAttribute(revInfoToAdbe);
      signingHandler.setAutoCollectRevocationInfo(autoCollectRevInfo);
      signingHandler.setIgnoreChainValidationErrors(validationContext.isLenientMode());
      signingHandler.setDeepValidation(deepValidation);
      if (params.getSignatureLevel() == 3) {
        signingHandler.setForceCompleteChainValidation(true);
      } else {
        signingHandler.setForceCompleteChainValidation(validationContext.isForceCompleteChainValidation());
      }
      signingHandler.setSignatureSizeEstimationStrategy(sizeStrategy);
      signingHandler.setPredefinedSignatureSize(predefinedSize);
      sigEntry.setExtraSpace(extraSpace);
      signingHandler.setIgnoreTimestampFailure(ignoreTimestampFailure);
      signingHandler.setCollectRevInfoForTimestamps(collectRevInfoForTimestamps);
      applyProfile(signingHandler, sigEntry);
      processed = true;
    } catch (XmlSecurityException sc) {
      throw sc;
    } catch (Exception ex) {
      StreamUtils.throwWithMessage(ex, "Operation failed");
    }
  }

  public void setKnownCertificates(CertificateWrapperList value) {
    validationContext.setKnownCertificates(value);
  }

  public void setRevocationCheck(int value) {
    validationContext.setRevocationCheck(value);
  }

  /**
   * After the listener is told a client certificate is needed, every certificate in the TLS client
   * chain, read after the event, is added to the chain builder's retrieved certificates.
   */
  @Override
  protected void reportPasswordEvent(String host, String caNames) {
    if (listener != null) {
      listener.fireTLSCertNeeded(host, caNames);
    }
    {
      int certCount = validationContext.getCertChain().count();
      if (certCount - 1 >= 0) {
        for (int i = 0; i <= certCount - 1; ++i) {
          validationContext.getChainBuilder().getRetrievedCertificates().add(validationContext.getCertChain().getEntry(i).getCertificate(), true);
        }
      }
    }
  }

  public void setOfflineMode(boolean value) {
    offlineMode = value;
  }

  /**
   * Accepts 0 to 3 as the reverse of getSizeEstimationMode. Any other number is rejected and
   * leaves the strategy unchanged.
   */
  public void setSizeEstimationMode(int value) {
    switch (value) {
      case 0:
        sizeStrategy = TSBPAdESSignatureSizeEstimationStrategy.psesBasic;
        break;
      case 1:
        sizeStrategy = TSBPAdESSignatureSizeEstimationStrategy.psesSmart;
        break;
      case 2:
        sizeStrategy = TSBPAdESSignatureSizeEstimationStrategy.psesSmartAndTrialTimestamp;
        break;
      case 3:
        sizeStrategy = TSBPAdESSignatureSizeEstimationStrategy.psesPredefinedSize;
        break;
      default:
        CoreUtils.throwIntError(1048580, "Unsupported signature size estimation strategy");
        break;
    }
  }

  public void setBlockedCertificates(CertificateWrapperList value) {
    validationContext.setBlockedCertificates(value);
  }

  public void setIgnoreChainValidationErrors(boolean value) {
    validationContext.setLenientMode(value);
  }

  /**
   * Reopens the input, extends an existing signature and saves. A negative index means the last
   * signature; with three signatures, -1 becomes 2. Only advanced public key signatures can be
   * updated. With updateKind TimestampOnly the signature gets a timestamp. Otherwise it is updated
   * and, when a timestamp server is known, a document timestamp signature is appended using the
   * same handler object. Any failure skips saving and is rethrown after the document is released.
   */
  public void updateSignature(int index) {
    boolean saveData;
    Throwable error;
    outputBytes = CoreUtils.emptyBytes();
    // openDocument is outside the try because a load failure is already cleaned up there and must
    // not reach startAsyncSign.
    openDocument();
    try {
      prepareDecryption();
      refreshState();
      loadSignatures();
      notifyDocumentLoaded();
      saveData = true;
      if (index < 0) {
        index = document.getSignatureCount() - 1;
      }
      // With no signatures, -1 stays -1 after the adjustment above and is rejected here.
      if (document.getSignatureCount() <= index || index < 0) {
        CoreUtils.throwIntError(1048577, "Index out of bounds");
      }
      TElPDFSignature sigEntry = document.getSignatureEntry(index);
      if (!(sigEntry.getHandler() instanceof TElPDFAdvancedPublicKeySecurityHandler)) {
        CoreUtils.throwIntError(26214409, "Cannot update this type of signature");
      }
      TElPDFSecurityHandler handler = sigEntry.getHandler();
      TElPDFAdvancedPublicKeySecurityHandler security;
      if (!(handler instanceof TElPDFAdvancedPublicKeySecurityHandler)) {
        security = null;
      } else {
        security = (TElPDFAdvancedPublicKeySecurityHandler) handler;
      }
      prepareHandler(security, false);
      security.setAutoCollectRevocationInfo(autoCollectRevInfo);
      security.setIgnoreChainValidationErrors(validationContext.isLenientMode());
      security.setCollectRevInfoForTimestamps(collectRevInfoForTimestamps);
      // The LT and LTA update profiles always collect revocation information, overriding
      // AutoCollectRevocationInfo.
      if (SBStrUtils.stringEquals(profile, "PAdES.BASELINE-LT.Update", true) || SBStrUtils.stringEquals(profile, "PAdES.BASELINE-LTA.Update", true)) {
        security.setAutoCollectRevocationInfo(true);
      }
      if (includeRevInfo) {
        fillRevocationInfo(security.getCustomRevocationInfo());
      }
      if (SBStrUtils.stringEquals(updateKind, "TimestampOnly", true)) {
        String url = tspUrl;
        // The LTA update profile falls back to the fixed public server when no URL is set. Under
        // any other profile, a timestamp-only update without a URL is rejected.
        if (CoreUtils.isNullOrEmpty(url) && SBStrUtils.stringEquals(profile, "PAdES.BASELINE-LTA.Update", true)) {
          url = "https://freetsa.org/tsr";
        }
        if (CoreUtils.isNullOrEmpty(url)) {
          CoreUtils.throwIntError(26214411, "No timestamp server specified");
        }
        TElPDFSecurityHandler existingHandler = sigEntry.getHandler();
        // A signature that already carries a timestamp is not timestamped again.
        if ((!(existingHandler instanceof TElPDFAdvancedPublicKeySecurityHandler) ? null : (TElPDFAdvancedPublicKeySecurityHandler) existingHandler).getTimestampCount() > 0) {
          CoreUtils.throwIntError(26214409, "Cannot update this type of signature");
        }
        if (SBStrUtils.stringStartsWith(url, "http://", true) || SBStrUtils.stringStartsWith(url, "https://", true)) {
          tspHttpClient.setURL(url);
          configureTspClient(tspHttpClient);
          security.setTSPClient(tspHttpClient);
          tspHttpClient.setHashAlgorithm(HashAlgorithms.digestAlgorithmCode(getTspHashAlgorithm()));
          validationContext.getValidationState().reset();
          validationContext.configureHttpClient(httpsClient);
        } else if (SBStrUtils.stringStartsWith(url, "virtual://", true)) {
          configureTspClient(fileTspClient);
          HashAlgorithms.configureTspClient(fileTspClient, url, getTspHashAlgorithm());
          security.setTSPClient(fileTspClient);
        } else {
          CoreUtils.throwIntError(1048584, "Unsupported timestamp type");
        }
        document.setAssemblyOptions(assemblyOptions);
        security.setPAdESOptions(padesOptions);
        security.setExtensionIdentifierMode(extensionIdentifierMode);
        sigEntry.setOptions(signatureOptions);
        sigEntry.setUseHexEncoding(textObjEncoding == 2);
        if ((params.getSignerName() != null ? params.getSignerName().length() : 0) > 0) {
          security.setCustomName(params.getSignerName());
        } else {
          security.setCustomName("Adobe.PPKLite");
        }
        security.setOfflineMode(offlineMode);
        security.setHashAlgorithm(HashAlgorithms.digestAlgorithmCode(params.getDigestAlgorithm()));
        security.setIncludeRevocationInfoToAdbeAttribute(revInfoToAdbe);
        security.setDeepValidation(deepValidation);
        security.setForceCompleteChainValidation(validationContext.isForceCompleteChainValidation());
        security.setSignatureSizeEstimationStrategy(sizeStrategy);
        security.setPredefinedSignatureSize(predefinedSize);
        security.setIgnoreTimestampFailure(ignoreTimestampFailure);
        try {
          fireIntercept(0, "PDFSigner.BeforeUpdate.PdfSignature", sigEntry);
          fireIntercept(0, "PDFSigner.BeforeUpdate.SecurityHandler", security);
          // timestamp() adds the timestamp to the existing signature entry; failures are rewrapped
          // with the signing message.
          sigEntry.timestamp();
        } catch (Exception ex) {
          StreamUtils.throwWithMessage(ex, "Failed to sign the file");
        }
      } else {
        try {
          fireIntercept(0, "PDFSigner.BeforeUpdate.PdfSignature", sigEntry);
          fireIntercept(0, "PDFSigner.BeforeUpdate.SecurityHandler", security);
          // update() runs before the optional document timestamp below is added.
          sigEntry.update();
        } catch (Exception ex) {
          StreamUtils.throwWithMessage(ex, "Failed to sign the file");
        }
        String url = tspUrl;
        if (CoreUtils.isNullOrEmpty(url) && SBStrUtils.stringEquals(profile, "PAdES.BASELINE-LTA.Update", true)) {
          url = "https://freetsa.org/tsr";
        }
        // A document timestamp is appended after the update when a server is known
        if (!CoreUtils.isNullOrEmpty(url)) {
          // The document timestamp goes on a newly added signature entry and reuses the same
          // handler object, switched to the document timestamp type. sigEntry now points at that
          // new entry.
          int newIndex = document.addSignature();
          sigEntry = document.getSignatureEntry(newIndex);
          security.setPAdESSignatureType(TSBPAdESSignatureType.pastDocumentTimestamp);
          sigEntry.setHandler(security);
          if (SBStrUtils.stringStartsWith(url, "http://", true) || SBStrUtils.stringStartsWith(url, "https://", true)) {
            tspHttpClient.setURL(url);
            configureTspClient(tspHttpClient);
            security.setTSPClient(tspHttpClient);
            tspHttpClient.setHashAlgorithm(HashAlgorithms.digestAlgorithmCode(getTspHashAlgorithm()));
            validationContext.getValidationState().reset();
            validationContext.configureHttpClient(httpsClient);
          } else if (SBStrUtils.stringStartsWith(url, "virtual://", true)) {
            configureTspClient(fileTspClient);
            HashAlgorithms.configureTspClient(fileTspClient, url, getTspHashAlgorithm());
            security.setTSPClient(fileTspClient);
          } else {
            CoreUtils.throwIntError(1048584, "Unsupported timestamp type");
          }
          configureWidget(sigEntry);
          document.setAssemblyOptions(assemblyOptions);
          security.setPAdESOptions(padesOptions);
          security.setExtensionIdentifierMode(extensionIdentifierMode);
          sigEntry.setOptions(signatureOptions);
          sigEntry.setUseHexEncoding(textObjEncoding == 2);
          if ((params.getSignerName() != null ? params.getSignerName().length() : 0) > 0) {
            security.setCustomName(params.getSignerName());
          } else {
            security.setCustomName("Adobe.PPKLite");
          }
          security.setOfflineMode(offlineMode);
          security.setHashAlgorithm(HashAlgorithms.digestAlgorithmCode(params.getDigestAlgorithm()));
          security.setIncludeRevocationInfoToAdbeAttribute(revInfoToAdbe);
          security.setDeepValidation(deepValidation);
          security.setForceCompleteChainValidation(validationContext.isForceCompleteChainValidation());
          security.setSignatureSizeEstimationStrategy(sizeStrategy);
          security.setPredefinedSignatureSize(predefinedSize);
          sigEntry.setExtraSpace(extraSpace);
          security.setIgnoreTimestampFailure(ignoreTimestampFailure);
        }
        // The signing time is set on whichever entry sigEntry holds: the new timestamp entry when
        // one was added, otherwise the updated signature.
        sigEntry.setSigningTime(SBDateUtils.dateTimeUtcNow());
      }
      fireIntercept(0, "PDFSigner.BeforeSaveDocument.PdfSignature", sigEntry);
      fireIntercept(0, "PDFSigner.BeforeSaveDocument.SecurityHandler", security);
      fireIntercept(0, "PDFSigner.BeforeSaveDocument.PDFDocument", document);
      error = null;
    } catch (Throwable ex) {
      error = ex;
      saveData = false;
    }
    // The document is saved only when every step succeeded; otherwise it is closed without saving
    // and the error is then rethrown.
    startAsyncSign(saveData, false);
    if (error != null) {
      throw rethrow(error);
    }
  }

  public void setTLSClientChain(CertificateWrapperList value) {
    validationContext.setCertChain(value);
  }

  @Override
  protected void reportFatal(String host) {
    if (listener != null) {
      listener.fireTLSShutdown(host);
    }
  }

  /**
   * Enables validation of already present signatures while loading in beginEdit and signAndExport;
   * updateSignature does not validate them.
   */
  public void setAutoValidate(boolean value) {
    validateExisting = value;
  }

  /**
   * Every call goes to throwNotImplemented; the return value exists only to match the method's
   * signature.
   */
  public int notSupported(String str1, String str2) {
    CoreUtils.throwNotImplemented();
    return 0;
  }

  /**
   * Validates one previously loaded signature with a fresh certificate validator wired to the
   * chain builder. The index must lie within signatureResults, and a non-zero signature result
   * clears the validating flag. Even when validation throws, the chain builder is reattached to
   * its default validator and the temporary validator is released.
   */
  public void validateSignature(int index) {
    Throwable error = null;
    if (!(document != null)) {
      CoreUtils.throwIntError(1048579, "The document is not opened");
    }
    if (index < 0 || index >= signatureResults.count()) {
      CoreUtils.throwIntError(1048577, "Index out of bounds");
    }
    validator = new TElX509CertificateValidator();

    try {
      validationContext.getChainBuilder().attachToValidator(validator);
      validateSignature(index, validator);
      if (signatureResults.getPageBoxSettings(index).getSignatureValidationResult() != 0) {
        validating = false;
      }
    } catch (Throwable ex) {
      error = ex;
    }
    validationContext.getChainBuilder().attachDefaultValidator(validator);
    CoreUtils.ignore(validator);
    validator = null;
    if (error != null) {
      throw rethrow(error);
    }
  }

  /**
   * Closes the document opened by beginEdit and leaves edit mode. The argument is passed to
   * startAsyncSign as its sign flag, which reaches document.close and finishStream. signingHandler
   * is released, and the edit state and certificates are reset, before any error is rethrown, so
   * beginEdit can start a new session after a failure.
   */
  public void endEdit(boolean deferred) {
    Throwable error = null;
    Throwable signError;
    if (!(document != null)) {
      CoreUtils.throwIntError(1048579, "The document is not opened");
    }
    if (!opened) {
      CoreUtils.throwIntError(1048579, "The component is not in edit mode");
    }

    try {
      outputBytes = CoreUtils.emptyBytes();
      try {
        startAsyncSign(deferred, false);
        signError = null;
      } catch (Throwable ex) {
        signError = ex;
      }
      try {
        if (signingHandler != null) {
          CoreUtils.ignore(signingHandler);
        }
        signingHandler = null;
        if (signError != null) {
          throw signError;
        }
      } catch (Throwable ex) {
        error = ex;
      }
      opened = false;
      resetCertificates();
      if (error != null) {
        throw rethrow(error);
      }
    } catch (XmlSecurityException sc) {
      throw sc;
    } catch (Exception ex) {
      StreamUtils.throwWithMessage(ex, "Operation failed");
    }
  }

  public void setTspUrl(String value) {
    tspUrl = value;
  }

  /**
   * The profile name is compared against fixed names in applyProfile, updateSignature and
   * applyBrazilProfile; names that match none of them change nothing.
   */
  public void setProfile(String value) {
    profile = value;
  }

  /**
   * Second half of the asynchronous path started by signToString. The state is located in
   * asyncData by the document label, parsed as JSON when getFlags is 4, and applied to the input
   * stream through completeAsyncOperation with a fresh handler that only has its timestamp client
   * configured. The output is kept only when completion succeeds; the document, state and handler
   * are released either way.
   */
  public void completeAsyncSign(String asyncData) {
    TElDCAsyncState state;
    TElPDFPublicKeySecurityHandler security;
    Throwable error = null;
    boolean saveData;
    outputBytes = CoreUtils.emptyBytes();
    validationContext.reset();
    saveData = false;
    state = AsyncStateDocs.findAsyncState(asyncData, asyncParams.getLabel(), asyncParams.getFlags() == 4);
    openStreams();
    document = new TElPDFDocument();
    security = new TElPDFAdvancedPublicKeySecurityHandler();

    try {
      try {
        if (!CoreUtils.isNullOrEmpty(tspUrl)) {
          if (SBStrUtils.stringStartsWith(tspUrl, "http://", true) || SBStrUtils.stringStartsWith(tspUrl, "https://", true)) {
            tspHttpClient.setURL(tspUrl);
            configureTspClient(tspHttpClient);
            security.setTSPClient(tspHttpClient);
            // Unlike the signing paths, validationContext is only rebound to httpsClient here, not
            // reset.
            validationContext.bindClient(httpsClient);
          } else if (SBStrUtils.stringStartsWith(tspUrl, "virtual://", true)) {
            configureTspClient(fileTspClient);
            HashAlgorithms.configureTspClient(fileTspClient, tspUrl, getTspHashAlgorithm());
            security.setTSPClient(fileTspClient);
          } else {
            CoreUtils.throwIntError(1048584, "Unsupported timestamp type");
          }
        } else {
          security.setTSPClient(null);
        }
        fireIntercept(0, "PDFSigner.BeforeCompleteAsync.SecurityHandler", security);
        fireIntercept(0, "PDFSigner.BeforeCompleteAsync.PDFDocument", document);
        document.completeAsyncOperation(stream, state, security);
        saveData = true;
      } catch (Exception ex) {
        StreamUtils.throwWithMessage(ex, "Failed to sign the file");
      }
    } catch (Throwable ex) {
      error = ex;
    }
    CoreUtils.ignore(security);
    CoreUtils.ignore(state);
    CoreUtils.ignore(document);
    document = null;
    finishStream(saveData);
    if (error != null) {
      throw rethrow(error);
    }
  }

  /**
   * Reads the additional data carried in an async state text, located the same way as in
   * completeAsyncSign, and returns it as UTF-8 text. No document or stream is opened. The
   * temporary handler and the state are released before any error is rethrown.
   */
  public String extractAsyncData(String data) {
    TElDCAsyncState state;
    byte[] addData;
    TElPDFAdvancedPublicKeySecurityHandler security;
    Throwable error = null;
    Throwable extractError;
    String result = null;
    state = AsyncStateDocs.findAsyncState(data, asyncParams.getLabel(), asyncParams.getFlags() == 4);

    try {
      fireIntercept(0, "PDFSigner.BeforeExtractAsyncData.AsyncState", state);
      security = new TElPDFAdvancedPublicKeySecurityHandler();
      try {
        fireIntercept(0, "PDFSigner.BeforeExtractAsyncData.Handler", security);
        addData = TElPDFDocument.extractAdditionalDataFromAsyncState(security, state);
        extractError = null;
      } catch (Throwable ex) {
        extractError = ex;
        addData = null;
      }
      CoreUtils.ignore(security);
      if (extractError != null) {
        throw extractError;
      }
      result = SBStrUtils.utf8ToStr(addData);
    } catch (Throwable ex) {
      error = ex;
    }
    CoreUtils.ignore(state);
    if (error != null) {
      throw rethrow(error);
    }
    return result;
  }

  /**
   * Appends an empty custom text entry whose custom data is the given value followed by CRLF, and
   * returns its index. The value must not be null, since concat is called on it.
   */
  public int addCustomTextLine(String value) {
    int index;
    index = layout.signature.getWidgetProps().getCustomText().add();
    layout.signature.getWidgetProps().getCustomText().getTextData(index).setCustomData(value.concat("\r\n"));
    return index;
  }

  @Override
  public final void tsbTimestampNeededEventCallback(TObject sender, TElStream tspRequest, TElStream tspResponse, TSBBoolean handled) {
    handled.value = false;
    // The request size is narrowed to int, so the whole request is read into a single int-sized
    // buffer.
    int size = (int) (tspRequest.getSize());
    byte[] buf = new byte[size];
    tspRequest.setPosition(0L);
    tspRequest.read(buf, 0, size);
    String request = CoreUtils.bytesToHex(buf, 0, size);
    timestampResponse = "";
    if (listener != null) {
      listener.fireNotification("TimestampRequest", request);
      if ((timestampResponse != null ? timestampResponse.length() : 0) == 0) {
        String[] response = CoreUtils.singletonStringArray("");
        boolean[] requestHandled = CoreUtils.singletonBooleanArray(true);
        listener.fireTimestampRequest(tspUrl, request, response, requestHandled);
        timestampResponse = CoreUtils.unpackString(response);
      }
    }
    if ((timestampResponse != null ? timestampResponse.length() : 0) > 0) {
      // Decoding or writing errors are swallowed and leave handled false.
      try {
        byte[] responseBytes = CoreUtils.hexToBytes(timestampResponse);
        tspResponse.write(responseBytes, 0, responseBytes != null ? responseBytes.length : 0);
        handled.value = true;
      } catch (Throwable ex) {
        // suppress
      }
    }
  }

  /**
   * Adds signed CMS attributes just before signing; applyAdesLevel and applyProfile register it
   * for enhanced signatures. An explicit params policy id produces a signed, included signature
   * policy with the hash algorithm from getPolicyName, the hex digest value, and optional URI and
   * user-notice qualifiers. Without a policy id, the BR.AD_R profile policy is tried instead.
   * Commitments are handled independently of the policy.
   */
  @Override
  public final void tsbpdfBeforeSignEventCallback(TObject sender, TElSignedCMSMessage cms) {
    if ((params.getPolicyId() != null ? params.getPolicyId().length() : 0) > 0) {
      cms.getSignature(0).getSignaturePolicy().setIncluded(true);
      cms.getSignature(0).getSignaturePolicy().setSigned(true);
      cms.getSignature(0).getSignaturePolicy().setPolicyIdentifier(SBStrUtils.strToOID(params.getPolicyId()));
      cms.getSignature(0).getSignaturePolicy().getPolicyHash().setHashAlgorithm(HashAlgorithms.digestAlgorithmCode(params.getPolicyName()));
      cms.getSignature(0).getSignaturePolicy().getPolicyHash().setHashValue(CoreUtils.hexToBytes(params.getDigestValue()));
      if ((policyUri != null ? policyUri.length() : 0) > 0) {
        int index = cms.getSignature(0).getSignaturePolicy().addQualifier();
        cms.getSignature(0).getSignaturePolicy().getQualifier(index).setQualifierType(TSBSigPolicyQualifierType.spqtURI);
        cms.getSignature(0).getSignaturePolicy().getQualifier(index).setURI(policyUri);
      }
      // A user notice is added when either the organization or the explicit text is set. The
      // PolicyUNNumbers values are added to it in order; none are added when there is no notice.
      if ((policyOrgName != null ? policyOrgName.length() : 0) > 0 || (policyText != null ? policyText.length() : 0) > 0) {
        int noticeIndex = cms.getSignature(0).getSignaturePolicy().addQualifier();
        cms.getSignature(0).getSignaturePolicy().getQualifier(noticeIndex).setQualifierType(TSBSigPolicyQualifierType.spqtUserNotice);
        cms.getSignature(0).getSignaturePolicy().getQualifier(noticeIndex).setExplicitText(policyText);
        cms.getSignature(0).getSignaturePolicy().getQualifier(noticeIndex).setOrganization(policyOrgName);
        {
          int numberCount = policyNumbers != null ? policyNumbers.length : 0;
          if (numberCount - 1 >= 0) {
            for (int i = 0; i <= numberCount - 1; ++i) {
              int numberIndex = cms.getSignature(0).getSignaturePolicy().getQualifier(noticeIndex).addNoticeNumber();
              cms.getSignature(0).getSignaturePolicy().getQualifier(noticeIndex).setNoticeNumber(numberIndex, policyNumbers[i]);
            }
          }
        }
      }
    } else {
      applyBrazilProfile(cms);
    }
    if ((commitments != null ? commitments.length() : 0) > 0) {
      cms.getSignature(0).getCommitmentTypeIndication().setIncluded(true);
      cms.getSignature(0).getCommitmentTypeIndication().setSigned(true);
      {
        // Commitments are comma separated. The six known names set their flags, and every other
        // item is parsed as an OID, so "ProofOfOrigin,1.2.3" sets proof of origin and adds 1.2.3
        // as a custom identifier.
        String[] commitmentList = SBStrUtils.stringSplit(commitments, ',', true);
        {
          int commitmentCount = commitmentList != null ? commitmentList.length : 0;
          if (commitmentCount - 1 >= 0) {
            for (int i = 0; i <= commitmentCount - 1; ++i) {
              if (SBStrUtils.stringEquals(commitmentList[i], "ProofOfOrigin")) {
                cms.getSignature(0).getCommitmentTypeIndication().setProofOfOrigin(true);
              } else if (SBStrUtils.stringEquals(commitmentList[i], "ProofOfReceipt")) {
                cms.getSignature(0).getCommitmentTypeIndication().setProofOfReceipt(true);
              } else if (SBStrUtils.stringEquals(commitmentList[i], "ProofOfDelivery")) {
                cms.getSignature(0).getCommitmentTypeIndication().setProofOfDelivery(true);
              } else if (SBStrUtils.stringEquals(commitmentList[i], "ProofOfSender")) {
                cms.getSignature(0).getCommitmentTypeIndication().setProofOfSender(true);
              } else if (SBStrUtils.stringEquals(commitmentList[i], "ProofOfApproval")) {
                cms.getSignature(0).getCommitmentTypeIndication().setProofOfApproval(true);
              } else if (SBStrUtils.stringEquals(commitmentList[i], "ProofOfCreation")) {
                cms.getSignature(0).getCommitmentTypeIndication().setProofOfCreation(true);
              } else {
                cms.getSignature(0).getCommitmentTypeIndication().getCustomIdentifiers().add(SBStrUtils.strToOID(commitmentList[i]));
              }
            }
          }
        }
      }
    }

  }

  /**
   * Appends the validator's log to params.authorLabel, treating a null side as empty, and stores
   * the validity and chain status of the last validated chain; openDocument resets these for each
   * document. Reattaching the default validator pairs with attachToValidator in the prepared
   * callback.
   */
  @Override
  public final void tsbpdfCertValidatorFinishedEventCallback(TObject sender, TElX509CertificateValidator certValidator, TElX509Certificate certificate, TSBCertificateValidity validity, int chainStatus) {
    fireIntercept(0, "PDFSigner.BeforCertValidatorFinished.CertValidator", certValidator);
    fireIntercept(0, "PDFSigner.BeforCertValidatorFinished.Certificate", certificate);
    String log = params.authorLabel;
    String text = certValidator.getInternalLogger().getLog().getText();
    if (log == null) {
      log = text;
    } else if (text != null) {
      log = log.concat(text);
    }
    params.authorLabel = log;
    params.validity = validity;
    params.chainStatus = chainStatus;
    validationContext.getChainBuilder().attachDefaultValidator(certValidator);
  }

  /**
   * Applies the context's validation settings to the library's validator and attaches the chain
   * builder before the intercepts run; the same validator is returned for the library to use.
   */
  @Override
  public final TElX509CertificateValidator tsbpdfCertValidatorPreparedEventCallback(TObject sender, TElX509CertificateValidator certValidator, TElX509Certificate certificate) {
    validationContext.configureValidator(certValidator);
    validationContext.getChainBuilder().attachToValidator(certValidator);
    fireIntercept(0, "PDFSigner.AfterCertValidatorPrepared.CertValidator", certValidator);
    fireIntercept(0, "PDFSigner.AfterCertValidatorPrepared.Certificate", certificate);
    return certValidator;
  }

  /**
   * Called by the library for each signature widget it prepares. It records the signature name,
   * then lets the listener change two choices. The SignatureWidgetPrepare notification may change
   * lastSignatureWidget, which is handed back as last. The pre-render event then receives visible
   * as the inverse of last, so a listener that sets visible true makes last false. configureWidget
   * then reapplies the settings, and the draw answer decides whether the layout is reset.
   */
  @Override
  public final void tsbpdfPrepareSignatureWidgetEventCallback(TObject sender, TElPDFSignature sig, TSBBoolean last) {
    boolean suffix;
    params.setSignatureName(sig.getSignatureName());
    lastSignatureWidget = last.value;
    if (listener != null) {
      listener.fireNotification("SignatureWidgetPrepare", "");
    }
    last.value = lastSignatureWidget;
    if (listener != null) {
      boolean[] draw = CoreUtils.singletonBooleanArray(false);
      boolean[] visible = CoreUtils.singletonBooleanArray(!(last.value));
      listener.firePreRenderWidget(visible, draw);
      last.value = !(CoreUtils.unpackBoolean(visible));
      suffix = CoreUtils.unpackBoolean(draw);
    } else {
      suffix = false;
    }
    configureWidget(sig);
    fireIntercept(0, "PDFSigner.SignatureWidgetPrepare.PdfSignature", sig);
    if (suffix) {
      refreshWidgets();
    }
  }

  /**
   * Active only in remote signing mode, which prepareHandler sets up. A sender that is not an
   * advanced handler results in null being passed, and signExternally then sends an empty
   * algorithm and tail.
   */
  @Override
  public final byte[] tsbpdfRemoteSignEventCallback(TObject sender, byte[] data) {
    TElPDFAdvancedPublicKeySecurityHandler security = null;
    if (sender instanceof TElPDFAdvancedPublicKeySecurityHandler) {
      security = (TElPDFAdvancedPublicKeySecurityHandler) sender;
    }
    return signExternally(security, data);
  }

  // Releases a document left open by a failed openDocument or beginEdit, without saving.
  private void releaseOpenedDocument() {
    if (document != null) {
      CoreUtils.ignore(document);
      document = null;
      finishStream(false);
      CoreUtils.ignore(certStorage);
      certStorage = null;
    }
  }

  // Rethrows any throwable unchanged without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The unchecked cast to T lets checked throwables escape without a throws clause, and the
    // RuntimeException return type lets callers write throw rethrow(e) so the compiler treats the
    // path as ending there.
    throw (T) thrown;
  }

  /**
   * Shared converter between setting text and typed values, used through instance by applySetting
   * and readSetting. The protected constructor limits creation to subclasses and this package.
   */
  public static class PropertyCodec extends Settings {
    public static final PropertyCodec instance = new PropertyCodec();

    protected PropertyCodec() {
    }
  }
}
