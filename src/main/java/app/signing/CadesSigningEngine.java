/*
 * Runs CMS/CAdES signing jobs: signing, countersigning, upgrading, timestamping, archiving, and a
 * two-step asynchronous sign. Most public entry points lead to a worker with the same shape. The
 * worker checks the input and output settings, opens the input from a file, stream or byte array,
 * and creates or opens a signed CMS message. It then configures a CAdES signature processor
 * through configureProcessor, runs one library operation, and saves the message to a file, the
 * caller's stream, or signedData. Every worker reads the fields set by the setters and by
 * applySetting, so they must be set before the operation is called. Library callbacks come back
 * into this object and are relayed to the owner when it implements ChainValidationListener.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElFileTSPClient;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBRemoteSignatureType;
import obnorix.Base.TSBTimestampNeededEvent;
import obnorix.DC.SBDCJSONEnc;
import obnorix.DC.SBDCXMLEnc;
import obnorix.DC.TElDCClientPSKRequestSignatureHandler;
import obnorix.DC.TElDCParameters;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPClient.TElHTTPTSPClient;
import obnorix.PKI.SBCMS;
import obnorix.PKI.TElCAdESSignatureProcessor;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TElSignedCMSMessage;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.PKI.TSBCAdESBeforeAddValidationTimestampEvent;
import obnorix.PKI.TSBCAdESBeforeSignEvent;
import obnorix.PKI.TSBCAdESCertValidatorFinishedEvent;
import obnorix.PKI.TSBCAdESCertValidatorPreparedEvent;
import obnorix.PKI.TSBCAdESRemoteSignEvent;
import obnorix.PKI.TSBCMSTimestampType;

// CAdES signature creation, upgrade, timestamping and asynchronous signing on top of ObnoRix

public class CadesSigningEngine extends CadesSigner implements TSBTimestampNeededEvent.Callback, TSBCAdESRemoteSignEvent.Callback {
  /**
   * Singleton whose inherited conversion helpers (asText, parseIntArray, parseBoolean, asIs,
   * formatBoolean, formatIntArray) turn setting strings into field values and back in applySetting
   * and readSetting. Because the constructor is protected, code outside the package and outside
   * subclasses can only use the shared instance.
   */
  public static class SettingsCodec extends CadesSigner.DefaultOptions {
    public static final SettingsCodec instance = new SettingsCodec();

    protected SettingsCodec() {
    }
  }

  /**
   * Signed output kept in memory. It is filled only when neither outputFile nor outputStream is
   * set. signWithLevel, createSignature and both pre-sign methods reset it to empty before reading
   * input; the completion methods only overwrite it.
   */
  protected byte[] signedData;
  /**
   * Detached content held as bytes. It is used only when detachedFile is empty and detachedStream
   * is null, and an empty array counts as no detached content at all.
   */
  protected byte[] detachedData;
  /**
   * Hex-encoded timestamp response. The timestamp-needed callback clears it at the start of each
   * request. A handler can then fill it through the TimestampResponse setting, or the
   * TimestampRequest event fills it.
   */
  protected String timestampResponse;
  /**
   * Third input source. The workers use it only when inputFile is empty and inputStream is null,
   * and an empty or null array counts as no input.
   */
  protected byte[] inputData;
  /**
   * Owner cast to the listener type, or null when the owner does not implement it. Every report
   * method checks for null, so events are silently dropped without a listener.
   */
  protected ChainValidationListener events;
  /**
   * Extra attributes are copied into the selected signature's custom signed and unsigned attribute
   * lists by fillAttributeList. This happens before each create, upgrade or pre-sign operation.
   */
  protected SshKeyBlobList signedAttributes;
  protected SshKeyBlobList unsignedAttributes;
  /**
   * Each data role takes a file name or a stream, and input and detached content also take a byte
   * array. A non-empty file name always takes precedence. Input and output both reject a file name
   * and a stream set together.
   */
  protected String inputFile;
  protected String outputFile;
  protected String detachedFile;
  protected InputStream inputStream;
  protected OutputStream outputStream;
  protected InputStream detachedStream;
  /**
   * When non-empty, caller streams are wrapped in temporary-file streams under this path instead
   * of memory streams, for input, detached content and output alike.
   */
  protected String tempPath;
  /**
   * Owned wrapper built by setSigningCertificate; createSignature requires it, while the pre-sign
   * methods pass it on even when it is null.
   */
  protected CertificateWrapper signingCertificate;
  /**
   * certStore is the list this object owns. certificates either aliases certStore or is null after
   * setCertificates(null). configureProcessor loads certStore into the base class's certStorage
   * before every operation.
   */
  protected CertificateWrapperList certStore;
  protected CertificateWrapperList certificates;
  /**
   * Digest name, SHA256 by default. It is converted by HashAlgorithms.digestAlgorithmCode for the
   * signature, and it is also the fallback TSP hash when tspHashAlgorithm is empty.
   */
  protected String hashAlgorithm;
  /**
   * An empty date works as the unset marker. The workers pass it to the signature as is, but
   * onBeforeSign only overrides the signing time when this value is not empty.
   */
  protected Date signingTime;
  protected String timestampUrl;
  /**
   * Index into the top-level signatures. It is used by upgrades, timestamps, countersignatures and
   * completeAsync, and each use checks it against zero and the message's signature count.
   */
  protected int signatureIndex;
  /**
   * One HTTPS client is shared by the engine and the HTTP TSP client. The file-based TSP client
   * instead raises the timestamp-needed event that this class handles, and createTimestampClient
   * chooses between the two.
   */
  protected TElHTTPSClient httpClient;
  protected TElHTTPTSPClient tspClient;
  protected TElFileTSPClient fileTspClient;
  /**
   * Policy values are used only by the EPES create paths, synchronous and asynchronous. The hash
   * is kept as bytes and exposed as hex through getPolicyHashText.
   */
  protected String policyOid;
  protected byte[] policyHash;
  protected String policyHashAlgorithm;
  protected String policyId;
  protected String policyOrganization;
  protected int[] policyNumbers;
  protected String policyExplicitText;
  /**
   * Bundle of asynchronous parameters. label is the document ID and the lookup key for the
   * returned state, and state picks the method (0 PKCS1, 1 CMS). flags 3 and 4 change request and
   * state encoding. name and path become the key ID and secret, and isReadOnly turns on external
   * hash calculation.
   */
  protected FileEntry asyncSettings;
  /**
   * Only the exact profile "ECDSS" has an effect, through setSigningOptions.
   */
  protected String signatureProfile;
  /**
   * Passed with the certificate to HashAlgorithms.applyCertRsaPssParams when usePss is set during
   * createSignature.
   */
  protected String schemeParams;
  /**
   * OID string for the content-type attribute; empty produces an empty byte array rather than an
   * OID.
   */
  protected String contentType;
  protected boolean usePss;
  /**
   * Applied through setContentIsHash only when createSignature builds a new enveloping or detached
   * message.
   */
  protected boolean inputIsHash;
  /**
   * The HTTPS client must exist before the engine binds it and before the HTTP TSP client takes
   * it, so that both use one connection setup. The engine and chain-validation listeners route
   * library events back to this instance.
   */
  public CadesSigningEngine(final Object owner, final Object target) {
    super(owner, target);
    if (owner instanceof ChainValidationListener) {
      this.events = (ChainValidationListener) owner;
    }
    this.signedAttributes = new SshKeyBlobList();
    this.unsignedAttributes = new SshKeyBlobList();
    this.inputFile = "";
    this.outputFile = "";
    this.detachedFile = "";
    this.inputStream = null;
    this.outputStream = null;
    this.detachedStream = null;
    this.tempPath = "";
    this.signingCertificate = null;
    this.certStore = new CertificateWrapperList();
    // certificates starts as an alias of the owned store, so getCertificates returns certStore
    // until setCertificates(null) is called.
    this.certificates = this.certStore;
    this.hashAlgorithm = "SHA256";
    // An empty date, not the current time, so no signing time is forced until setSigningTime is
    // called.
    this.signingTime = SBDateUtils.emptyDateTime();
    this.timestampUrl = "";
    this.signatureIndex = 0;
    this.httpClient = new TElHTTPSClient();
    // Certificate validation of TLS servers is left to the HTTPS client, and the cookie manager
    // from the base class is attached at once; createTimestampClient attaches it again before each
    // timestamp request.
    this.httpClient.setAutoValidateCertificates(true);
    this.applyCookieManager(this.httpClient);
    // Each forwarder holds this instance as its target, so engine and chain-validation events
    // reach the report methods and the listener.
    this.engine.addListener(new CdPairBoolForwarder(this));
    this.engine.addListener(new CdBoolForwarder(this));
    this.engine.addListener(new CdBytesForwarder(this));
    this.engine.addListener(new CdStringForwarder(this));
    this.engine.addListener(new CdPairForwarder(this));
    this.engine.getChainValidation().addListener(new CdIntPairForwarder(this));
    this.engine.getChainValidation().addListener(new CdIntArrayForwarder(this));
    this.engine.getChainValidation().addListener(new IntArrayEventAdapter(this));
    this.engine.getChainValidation().addListener(new IntStringEventAdapter(this));
    this.engine.getChainValidation().addListener(new BoolArrayEventAdapter(this));
    this.engine.getChainValidation().addListener(new BinaryEventAdapter(this));
    this.engine.getChainValidation().addListener(new StringEventAdapter(this));
    this.engine.getChainValidation().addListener(new StringPairEventAdapter(this));
    this.engine.bindClient(this.httpClient);
    this.tspClient = new TElHTTPTSPClient();
    this.tspClient.setHTTPClient(this.httpClient);
    // File TSP client created without an owner. Its timestamp-needed event calls
    // tsbTimestampNeededEventCallback on this instance, which gets the response from the listener.
    this.fileTspClient = new TElFileTSPClient(null);
    this.fileTspClient.setOnTimestampNeeded(new TSBTimestampNeededEvent(this));
    this.policyOid = "";
    this.policyHash = CoreUtils.emptyBytes();
    this.policyHashAlgorithm = "SHA256";
    this.policyId = "";
    this.policyOrganization = "";
    this.policyNumbers = new int[0];
    this.policyExplicitText = "";
    this.contentType = "";
    this.asyncSettings = new FileEntry();
    this.signatureProfile = "";
    this.schemeParams = "";
    this.usePss = false;
    this.inputIsHash = false;
  }
  
  /**
   * Reports whether any custom unsigned attribute of the signature equals the async-ID OID. It
   * returns on the first match, and the count guard handles zero attributes. For example, with
   * three attributes and a match at index 1, it returns true after two comparisons; with none it
   * returns false.
   */
  static boolean hasAsyncId(final TElCMSSignature signature) {
    final int nCount;
    nCount = signature.getCustomUnsignedAttributes().getCount();
    if (nCount - 1 >= 0) {
      for (int i = 0; ; ++i) {
        if (SBBufferUtils.compareContent(signature.getCustomUnsignedAttributes().getAttribute(i), SBCMS.SB_OID_ELDOS_PKI_CMS_ASYNCID)) {
          return true;
        }
        if (i == nCount - 1) {
          break;
        }
      }
    }
    
    return false;
  }
  
  public InputStream getInputStream() {
    return this.inputStream;
  }
  
  public OutputStream getOutputStream() {
    return this.outputStream;
  }
  
  public InputStream getDetachedStream() {
    return this.detachedStream;
  }
  
  public byte[] getInputData() {
    return this.inputData;
  }
  
  public byte[] getOutputData() {
    return this.signedData;
  }
  
  public byte[] getDetachedData() {
    return this.detachedData;
  }
  
  public SshKeyBlobList getSignedAttributes() {
    return this.signedAttributes;
  }
  
  public SshKeyBlobList getUnsignedAttributes() {
    return this.unsignedAttributes;
  }
  
  public String getPolicyOid() {
    return this.policyOid;
  }
  
  /**
   * Hex text of the policy hash; a null hash is treated as length zero, so it yields the hex of
   * nothing rather than failing.
   */
  public String getPolicyHashText() {
    final int nCount;
    nCount = ((null == this.policyHash) ? 0 : this.policyHash.length);
    return CoreUtils.bytesToHex(this.policyHash, 0, nCount);
  }
  
  public String getPolicyHashAlgorithm() {
    return this.policyHashAlgorithm;
  }
  
  public String getPolicyId() {
    return this.policyId;
  }
  
  public boolean isInputIsHash() {
    return this.inputIsHash;
  }
  
  public FileEntry getAsyncSettings() {
    return this.asyncSettings;
  }
  
  /**
   * Error reports go only to the listener; without one they are dropped.
   */
  protected void reportError(final int errorCode, final String description) {
    if (null != this.events) {
      this.events.fireError(errorCode, description);
    }
  }
  
  protected void reportChainElementNeeded(final int kind, final String certRDN, final String caCertRDN) {
    if (null != this.events) {
      this.events.fireChainElementNeeded(kind, certRDN, caCertRDN);
    }
  }
  
  protected void reportChainElementDownload(final int kind, final String certRDN, final String caCertRDN, final String location, final int[] action) {
    if (null != this.events) {
      this.events.fireChainElementDownload(kind, certRDN, caCertRDN, location, action);
    }
  }
  
  /**
   * Changes an existing signature in place. The action picks an upgrade to signatureLevel, an
   * archive timestamp, or one timestamp of timestampType. The signature chosen by signatureIndex
   * is processed, and the whole message is saved to the output. All checks run before any stream
   * is opened. For example, upgradeTo(2) with no timestamp URL passes the URL check, because level
   * 2 is not in that list, and then fails as a level that cannot be upgraded to.
   */
  protected void signWithLevel(final UpgradeAction action, final int signatureLevel, final int timestampType) {
    TElSignedCMSMessage message;
    TElStream strm;
    TElStream detachedContent;
    TElCMSSignature signature;
    TElCAdESSignatureProcessor processor;
    TElCustomTSPClient tspClient;
    TElStream outputStream;
    
    strm = null;
    detachedContent = null;
    try {
      // Missing input throws; an empty inputData array counts as missing, the same as null.
      if (CoreUtils.isNullOrEmpty(this.inputFile) && (null == this.inputStream) && (0 == ((null == this.inputData) ? 0 : this.inputData.length))) {
        CoreUtils.throwIntError(0x100002, "Neither input filename nor an input stream have been provided");
      }
      
      // inputData is not part of this check. When inputFile is also set, the file wins in the
      // stream selection below and inputData is ignored.
      if ((!CoreUtils.isNullOrEmpty(this.inputFile)) && (null != this.inputStream)) {
        CoreUtils.throwIntError(0x100002, "Either input filename or input stream should be specified, but not both");
      }
      
      if ((!CoreUtils.isNullOrEmpty(this.inputFile)) && (!SBUtils.fileExists(this.inputFile))) {
        CoreUtils.throwIntError(0x1B00001, "The input file does not exist");
      }
      
      if ((!CoreUtils.isNullOrEmpty(this.outputFile)) && (null != this.outputStream)) {
        CoreUtils.throwIntError(0x100002, "Either output filename or output stream should be specified, but not both");
      }
      
      // Without a timestamp URL, every upgrade level accepted below is rejected, and so are
      // timestamp and both archive actions, since each of them needs a TSP client.
      if (CoreUtils.isNullOrEmpty(this.timestampUrl)) {
        if ((action == UpgradeAction.cuaUpgrade) && ((0 != (3 == signatureLevel ? 1 : 0)) || (4 == signatureLevel) || (5 == signatureLevel) || (6 == signatureLevel) || (7 == signatureLevel) || (8 == signatureLevel) || (10 == signatureLevel) || (11 == signatureLevel) || (12 == signatureLevel) || (15 == signatureLevel) || (16 == signatureLevel) || (17 == signatureLevel) || (18 == signatureLevel) || (19 == signatureLevel) || (20 == signatureLevel) || (21 == signatureLevel) || (22 == signatureLevel))) {
          CoreUtils.throwIntError(0x100002, "No timestamp server specified");
        }
        
        if (((0 != (action == UpgradeAction.cuaTimestamp ? 1 : 0)) || (0 != (action == UpgradeAction.cuaArchiveBaseline ? 1 : 0))) || (0 != (action == UpgradeAction.cuaArchiveExtended ? 1 : 0))) {
          CoreUtils.throwIntError(0x100002, "No timestamp server specified");
        }
      }
      
      if (action == UpgradeAction.cuaUpgrade) {
        // The same set of levels appears in the URL check above, so with a URL set only these
        // levels reach the dispatch switch.
        if (!((3 == signatureLevel) || (4 == signatureLevel) || (5 == signatureLevel) || (6 == signatureLevel) || (7 == signatureLevel) || (8 == signatureLevel) || (12 == signatureLevel) || (21 == signatureLevel) || (22 == signatureLevel) || (10 == signatureLevel) || (11 == signatureLevel) || (15 == signatureLevel) || (16 == signatureLevel) || (17 == signatureLevel) || (18 == signatureLevel) || (19 == signatureLevel) || (20 == signatureLevel))) {
          CoreUtils.throwIntError(0x1B00010, "Cannot upgrade to the specified signature level");
        }
      }
      
      // Cleared before input is opened, so a failed run leaves empty output rather than the
      // previous result.
      this.signedData = CoreUtils.emptyBytes();
      // Input precedence: the file, then inputData when there is no stream, then the caller's
      // stream wrapped in memory or a temp file depending on tempPath.
      if (!CoreUtils.isNullOrEmpty(this.inputFile)) {
        strm = StreamUtils.openStreamRead(this.inputFile);
      }
      else {
        if (null == this.inputStream) {
          strm = StreamUtils.toMemoryStream(this.inputData);
        }
        else if (CoreUtils.isNullOrEmpty(this.tempPath)) {
          strm = new TElMemoryStream(this.inputStream);
        }
        else {
          strm = new TElTempFileStream(this.tempPath, this.inputStream);
        }
        
      }
      
      message = new TElSignedCMSMessage();
      try {
        // useUndefSize comes from the base class and controls how the saved message encodes
        // lengths.
        message.setUseUndefSize(this.useUndefSize);
        // Intercept hooks receive the live message object, so a handler can change it before it is
        // opened.
        this.fireIntercept(0, "CAdESSigner.BeforeOpenCMSMessage.SignedCMSMessage", message);
        // Detached content follows the same precedence as input: file, then non-empty bytes when
        // there is no stream, then the stream wrapped per tempPath; otherwise null.
        if (!CoreUtils.isNullOrEmpty(this.detachedFile)) {
          detachedContent = StreamUtils.openStreamRead(this.detachedFile);
        }
        else if (null == this.detachedStream) {
          detachedContent = (null != this.detachedData) && ((0 != ((null == this.detachedData) ? 0 : this.detachedData.length))) ? StreamUtils.toMemoryStream(this.detachedData) : null;
        }
        else if (null != this.detachedStream) {
          if (CoreUtils.isNullOrEmpty(this.tempPath)) {
            detachedContent = new TElMemoryStream(this.detachedStream);
          }
          else {
            detachedContent = new TElTempFileStream(this.tempPath, this.detachedStream);
          }
          
        }
        
        message.open(strm, detachedContent, 0L, 0L);
        // Checked after open, because the signature count is known only once the message is
        // parsed. A negative index or one equal to the count both throw.
        if (this.signatureIndex < 0 || this.signatureIndex >= message.getSignatureCount()) {
          CoreUtils.throwIntError(0x1B0000E, "Signature index is out of bounds");
        }
        
        signature = message.getSignature(this.signatureIndex);
        processor = new TElCAdESSignatureProcessor(signature);
        try {
          // The second argument false keeps the processor out of remote-signing mode, since
          // upgrades add material to a signature that already exists.
          this.configureProcessor(processor, false);
          // Digest, signing time and custom attributes are written to the existing signature
          // before the upgrade runs, so any attributes the upgrade adds follow these settings.
          signature.setDigestAlgorithm(HashAlgorithms.digestAlgorithmCode(this.hashAlgorithm));
          signature.setSigningTime(this.signingTime);
          this.fillAttributeList(this.signedAttributes, signature.getCustomSignedAttributes(), true);
          this.fillAttributeList(this.unsignedAttributes, signature.getCustomUnsignedAttributes(), true);
          // The TSP client is built once and handed to every upgrade method, and methods that take
          // two client arguments get the same instance twice.
          tspClient = (CoreUtils.isNullOrEmpty(this.timestampUrl)) ? (TElCustomTSPClient)null : this.createTimestampClient(this.timestampUrl);
          this.fireIntercept(0, "CAdESSigner.BeforeUpdate.SignatureProcessor", processor);
          this.fireIntercept(0, "CAdESSigner.BeforeUpdate.CMSSignature", signature);
          // upgrade to the desired level
          try {
            if (action == UpgradeAction.cuaUpgrade) {
              // Several levels share one upgrade method. For example, levels 3, 10 and 15 all call
              // upgradeToT, while 11 and 12 have their own baseline methods.
              switch (signatureLevel) {
                case 3:
                case 10:
                case 15:
                  processor.upgradeToT(tspClient);
                  break;
                case 4:
                case 16:
                  // The C upgrade gets the negated suppressValuesInC flag, so setting suppression
                  // to true tells the processor not to include values.
                  processor.upgradeToC(tspClient, !this.suppressValuesInC);
                  break;
                case 5:
                case 17:
                  processor.upgradeToXType1(tspClient, tspClient);
                  break;
                case 6:
                case 18:
                  processor.upgradeToXType2(tspClient, tspClient);
                  break;
                case 7:
                case 19:
                  processor.upgradeToXLType1(tspClient, tspClient);
                  break;
                case 8:
                case 20:
                  processor.upgradeToXLType2(tspClient, tspClient);
                  break;
                case 11:
                  processor.upgradeToBaselineLT(tspClient);
                  break;
                case 12:
                  processor.upgradeToBaselineLTA(tspClient, tspClient);
                  break;
                case 21:
                  processor.upgradeToExtendedA(tspClient, tspClient);
                  break;
                case 22:
                  processor.upgradeToA(tspClient);
                  break;
                default:
                  CoreUtils.throwIntError(0x100001, "Unsupported signature level");
                  break;
              }
              
            }
            else if (action == UpgradeAction.cuaArchiveBaseline) {
              processor.archiveBaseline(tspClient);
            }
            else if (action == UpgradeAction.cuaArchiveExtended) {
              processor.archiveExtended(tspClient);
            }
            else if (action == UpgradeAction.cuaTimestamp) {
              int tsResult;
              // timestampType selects which timestamp is added. For example, timestampAt(5) calls
              // addContentTimestamp, and types 4, 6, 7, 8 and 9 each add a validation timestamp of
              // a different kind. Types outside 3 to 9 throw.
              switch (timestampType) {
                case 3:
                  tsResult = signature.addTimestamp(tspClient);
                  break;
                case 4:
                  tsResult = signature.addValidationTimestamp(tspClient, TSBCMSTimestampType.cvtESC);
                  break;
                case 5:
                  tsResult = signature.addContentTimestamp(tspClient);
                  break;
                case 6:
                  tsResult = signature.addValidationTimestamp(tspClient, TSBCMSTimestampType.cvtCertsAndCRLs);
                  break;
                case 7:
                  tsResult = signature.addValidationTimestamp(tspClient, TSBCMSTimestampType.cvtArchive);
                  break;
                case 8:
                  tsResult = signature.addValidationTimestamp(tspClient, TSBCMSTimestampType.cvtArchive2);
                  break;
                case 9:
                  tsResult = signature.addValidationTimestamp(tspClient, TSBCMSTimestampType.cvtArchive3);
                  break;
                default:
                  CoreUtils.throwIntError(0x100001, "Unsupported timestamp type");
                  tsResult = -1;
                  break;
              }

              // A negative result from the add call counts as failure and is turned into the
              // signer's timestamping error.
              if (tsResult < 0) {
                CoreUtils.throwIntError(0x1B00003, "Timestamping failed");
              }
              
            }
            
          }
          catch (final XmlSecurityException ex) {
            // the signer's own errors pass through unchanged
            throw ex;
          }
          catch (final Exception ex) {
            // Signer exceptions were rethrown unchanged just above; every other exception from the
            // library operation is passed to StreamUtils.handleException.
            StreamUtils.handleException(ex);
          }
        }
        finally {
          CoreUtils.ignore(processor);
        }
        
        // Output precedence: the file, then a memory stream collecting into signedData when there
        // is no caller stream, then the caller's stream wrapped per tempPath.
        if (!CoreUtils.isNullOrEmpty(this.outputFile)) {
          outputStream = StreamUtils.openStreamWrite(this.outputFile);
        }
        else {
          if (null == this.outputStream) {
            outputStream = new TElMemoryStream();
          }
          else if (CoreUtils.isNullOrEmpty(this.tempPath)) {
            // The two-argument form wraps the caller's output stream, so the saved bytes go to
            // that stream instead of being kept here.
            outputStream = new TElMemoryStream(null, this.outputStream);
          }
          else {
            outputStream = new TElTempFileStream(this.tempPath, this.outputStream);
          }
          
        }
        
        try {
          this.fireIntercept(0, "CAdESSigner.BeforeSaveCMSMessage.SignedCMSMessage", message);
          message.save(outputStream);
        }
        finally {
          // Runs inside finally, so signedData is read back even when save throws. Only the pure
          // in-memory case, with no file and no caller stream, fills it.
          if (CoreUtils.isNullOrEmpty(this.outputFile) && (null == this.outputStream)) {
            this.signedData = StreamUtils.readAllBytes(outputStream);
          }
          
          if (null != outputStream) {
            outputStream.close();
            CoreUtils.ignore(outputStream);
          }
        }
      }
      finally {
        CoreUtils.ignore(message);
      }
    }
    finally {
      // Both streams start as null, so a check that throws before they are opened skips closing
      // them.
      if (null != strm) {
        strm.close();
        CoreUtils.ignore(strm);
      }
      
      if (null != detachedContent) {
        detachedContent.close();
        CoreUtils.ignore(detachedContent);
      }
      
    }
  }
  
  /**
   * Replaces any held certificate. A non-null value produces a new wrapper whose certificate is
   * filled by clone on the caller's certificate, so this object keeps its own wrapper. Null leaves
   * no certificate, which makes createSignature throw.
   */
  public void setSigningCertificate(final CertificateWrapper value) {
    CoreUtils.ignore(this.signingCertificate);
    this.signingCertificate = null;
    if (null != value) {
      this.signingCertificate = new CertificateWrapper();
      value.getCertificate().clone(this.signingCertificate.getCertificate(), true);
    }
    
  }
  
  /**
   * Builds a new signature. Enveloping and detached types create a new message from the input
   * data. The other types open an existing signed message and add either a countersignature under
   * signatureIndex or another top-level signature. signatureLevel picks the create method, and
   * async switches the processor to remote signing, where the hash is signed through remoteSign.
   */
  protected void createSignature(final CmsSignatureType signatureType, final int signatureLevel, final boolean async) {
    TElSignedCMSMessage message;
    TElStream strm;
    TElStream outputStrm;
    TElStream detachedContent;
    TElCMSSignature signature;
    TElCAdESSignatureProcessor processor;
    TElCustomTSPClient timestampClient;
    
    strm = null;
    detachedContent = null;
    try {
      if (CoreUtils.isNullOrEmpty(this.inputFile) && (null == this.inputStream) && (0 == ((null == this.inputData) ? 0 : this.inputData.length))) {
        CoreUtils.throwIntError(0x100002, "Neither input filename nor an input stream have been provided");
      }
      
      if ((!CoreUtils.isNullOrEmpty(this.inputFile)) && (null != this.inputStream)) {
        CoreUtils.throwIntError(0x100002, "Either input filename or input stream should be specified, but not both");
      }
      
      if ((!CoreUtils.isNullOrEmpty(this.inputFile)) && (!SBUtils.fileExists(this.inputFile))) {
        CoreUtils.throwIntError(0x1B00001, "The input file does not exist");
      }
      
      if ((!CoreUtils.isNullOrEmpty(this.outputFile)) && (null != this.outputStream)) {
        CoreUtils.throwIntError(0x100002, "Either output filename or output stream should be specified, but not both");
      }
      
      // A certificate is required even when signing asynchronously, because the create methods
      // take it to build the signed attributes.
      if (null == this.signingCertificate) {
        CoreUtils.throwIntError(0x100002, "No signing certificate is provided");
      }
      
      // The private-key check is skipped for async, because the signature value is then produced
      // remotely through the remote-sign callback.
      if (!async) {
        if (!this.signingCertificate.getCertificate().getPrivateKeyExists()) {
          CoreUtils.throwIntError(0x100005, "The certificate does not have an associated private key");
        }
        
      }
      
      // Plain countersignatures are exempt from the URL requirement, while added serial signatures
      // are checked like new ones.
      if (CoreUtils.isNullOrEmpty(this.timestampUrl)) {
        if ((signatureType != CmsSignatureType.csaCountersign) && ((0 != (3 == signatureLevel ? 1 : 0)) || (4 == signatureLevel) || (5 == signatureLevel) || (6 == signatureLevel) || (7 == signatureLevel) || (8 == signatureLevel) || (10 == signatureLevel) || (11 == signatureLevel) || (12 == signatureLevel) || (15 == signatureLevel) || (16 == signatureLevel) || (17 == signatureLevel) || (18 == signatureLevel) || (19 == signatureLevel) || (20 == signatureLevel) || (22 == signatureLevel) || (21 == signatureLevel))) {
          CoreUtils.throwIntError(0x100002, "No timestamp server specified");
        }
        
      }
      
      this.signedData = CoreUtils.emptyBytes();
      if (!CoreUtils.isNullOrEmpty(this.inputFile)) {
        strm = StreamUtils.openStreamRead(this.inputFile);
      }
      else {
        if (null == this.inputStream) {
          strm = StreamUtils.toMemoryStream(this.inputData);
        }
        else if (CoreUtils.isNullOrEmpty(this.tempPath)) {
          strm = new TElMemoryStream(this.inputStream);
        }
        else {
          strm = new TElTempFileStream(this.tempPath, this.inputStream);
        }
        
      }
      
      message = new TElSignedCMSMessage();
      try {
        message.setUseUndefSize(this.useUndefSize);
        this.fireIntercept(0, "CAdESSigner.BeforeCreateSignature.SignedCMSMessage", message);
        // For these two types the input is the content to sign; createNew covers the stream from
        // offset zero to its full size.
        if ((signatureType == CmsSignatureType.csaSignEnveloping) || (signatureType == CmsSignatureType.csaSignDetached)) {
          message.createNew(strm, 0L, strm.getSize());
          message.getContent().setContentIsHash(this.inputIsHash);
          // A detached signature leaves the content out of the saved message, and the caller must
          // keep it.
          message.setDetached(signatureType == CmsSignatureType.csaSignDetached);
          signature = message.getSignature(message.addSignature());
        }
        else {
          // For countersign and serial types the input must already be a signed message, and
          // detached content supplies its external data if there is any.
          if (!CoreUtils.isNullOrEmpty(this.detachedFile)) {
            detachedContent = StreamUtils.openStreamRead(this.detachedFile);
          }
          else if (null == this.detachedStream) {
            detachedContent = (null != this.detachedData) && ((0 != ((null == this.detachedData) ? 0 : this.detachedData.length))) ? StreamUtils.toMemoryStream(this.detachedData) : null;
          }
          else if (null != this.detachedStream) {
            if (CoreUtils.isNullOrEmpty(this.tempPath)) {
              detachedContent = new TElMemoryStream(this.detachedStream);
            }
            else {
              detachedContent = new TElTempFileStream(this.tempPath, this.detachedStream);
            }
            
          }
          
          message.open(strm, detachedContent, 0L, 0L);
          // The detached flag follows whether any detached content was found, so the saved message
          // keeps the same form it had on input.
          message.setDetached(null != detachedContent);
          if (signatureType == CmsSignatureType.csaCountersign) {
            if (this.signatureIndex < 0 || this.signatureIndex >= message.getSignatureCount()) {
              CoreUtils.throwIntError(0x1B0000E, "Signature index is out of bounds");
            }
            
            final int nIdx;
            // The countersignature is added under the selected top-level signature, and the new
            // one is then fetched by the index returned from addCountersignature.
            nIdx = message.getSignature(this.signatureIndex).addCountersignature();
            signature = message.getSignature(this.signatureIndex).getCountersignature(nIdx);
          }
          else {
            // A serial signature is another top-level signature on the same content, so
            // signatureIndex is not used on this path.
            signature = message.getSignature(message.addSignature());
          }
          
        }
        
        processor = new TElCAdESSignatureProcessor(signature);
        try {
          // Configures trust, callbacks and, when async is set, remote signing; this must happen
          // before the create call below, because the processor reads these settings while
          // signing.
          this.configureProcessor(processor, async);
          signature.setDigestAlgorithm(HashAlgorithms.digestAlgorithmCode(this.hashAlgorithm));
          signature.setSigningTime(this.signingTime);
          this.fillAttributeList(this.signedAttributes, signature.getCustomSignedAttributes(), true);
          this.fillAttributeList(this.unsignedAttributes, signature.getCustomUnsignedAttributes(), true);
          // RSA-PSS parameters go onto the signing certificate from schemeParams and hashAlgorithm
          // before the create call, and onBeforeSign then sets the PSS flag on the signature.
          if ((this.usePss) && (null != this.signingCertificate.getCertificate())) {
            HashAlgorithms.applyCertRsaPssParams(this.signingCertificate.getCertificate(), this.schemeParams, this.hashAlgorithm);
          }
          
          timestampClient = (CoreUtils.isNullOrEmpty(this.timestampUrl)) ? (TElCustomTSPClient)null : this.createTimestampClient(this.timestampUrl);
          this.fireIntercept(0, "CAdESSigner.BeforeSign.SignatureProcessor", processor);
          this.fireIntercept(0, "CAdESSigner.BeforeSign.CMSSignature", signature);
          final byte[] contentTypeBytes;
          // Empty strings become empty arrays rather than parsed OIDs, so the create methods get
          // no content type or policy.
          contentTypeBytes = (CoreUtils.isNullOrEmpty(this.contentType)) ? SBUtils.emptyArray() : SBStrUtils.strToOID(this.contentType);
          final byte[] policyOidBytes;
          policyOidBytes = (CoreUtils.isNullOrEmpty(this.policyOid)) ? SBUtils.emptyArray() : SBStrUtils.strToOID(this.policyOid);
          // Levels 1 to 21 map one-to-one to create methods. For example, 9 calls createBaselineB
          // and 14 calls createExtendedEPES with the policy fields. Levels 12 and 21 take no
          // content type, and 12 also takes no certificate store. Any other level throws.
          switch (signatureLevel) {
            case 1:
              processor.createBES(this.signingCertificate.getCertificate(), this.certStorage, contentTypeBytes);
              break;
            case 2:
              processor.createEPES(this.signingCertificate.getCertificate(), this.certStorage, contentTypeBytes, policyOidBytes, HashAlgorithms.digestAlgorithmCode(this.policyHashAlgorithm), this.policyHash, this.policyId, this.policyOrganization, this.policyNumbers, this.policyExplicitText);
              break;
            case 3:
              processor.createT(this.signingCertificate.getCertificate(), this.certStorage, contentTypeBytes, timestampClient);
              break;
            case 4:
              processor.createC(this.signingCertificate.getCertificate(), this.certStorage, contentTypeBytes, timestampClient, !this.suppressValuesInC);
              break;
            case 5:
              processor.createXType1(this.signingCertificate.getCertificate(), this.certStorage, contentTypeBytes, timestampClient, timestampClient);
              break;
            case 6:
              processor.createXType2(this.signingCertificate.getCertificate(), this.certStorage, contentTypeBytes, timestampClient, timestampClient);
              break;
            case 7:
              processor.createXLType1(this.signingCertificate.getCertificate(), this.certStorage, contentTypeBytes, timestampClient, timestampClient);
              break;
            case 8:
              processor.createXLType2(this.signingCertificate.getCertificate(), this.certStorage, contentTypeBytes, timestampClient, timestampClient);
              break;
            case 9:
              processor.createBaselineB(this.signingCertificate.getCertificate(), this.certStorage, contentTypeBytes);
              break;
            case 10:
              processor.createBaselineT(this.signingCertificate.getCertificate(), this.certStorage, contentTypeBytes, timestampClient);
              break;
            case 11:
              processor.createBaselineLT(this.signingCertificate.getCertificate(), this.certStorage, contentTypeBytes, timestampClient);
              break;
            case 12:
              processor.createBaselineLTA(this.signingCertificate.getCertificate(), timestampClient, timestampClient);
              break;
            case 13:
              processor.createExtendedBES(this.signingCertificate.getCertificate(), this.certStorage, contentTypeBytes);
              break;
            case 14:
              processor.createExtendedEPES(this.signingCertificate.getCertificate(), this.certStorage, contentTypeBytes, policyOidBytes, HashAlgorithms.digestAlgorithmCode(this.policyHashAlgorithm), this.policyHash, this.policyId, this.policyOrganization, this.policyNumbers, this.policyExplicitText);
              break;
            case 15:
              processor.createExtendedT(this.signingCertificate.getCertificate(), this.certStorage, contentTypeBytes, timestampClient);
              break;
            case 16:
              processor.createExtendedC(this.signingCertificate.getCertificate(), this.certStorage, contentTypeBytes, timestampClient, !this.suppressValuesInC);
              break;
            case 17:
              processor.createExtendedXType1(this.signingCertificate.getCertificate(), this.certStorage, contentTypeBytes, timestampClient, timestampClient);
              break;
            case 18:
              processor.createExtendedXType2(this.signingCertificate.getCertificate(), this.certStorage, contentTypeBytes, timestampClient, timestampClient);
              break;
            case 19:
              processor.createExtendedXLType1(this.signingCertificate.getCertificate(), this.certStorage, contentTypeBytes, timestampClient, timestampClient);
              break;
            case 20:
              processor.createExtendedXLType2(this.signingCertificate.getCertificate(), this.certStorage, contentTypeBytes, timestampClient, timestampClient);
              break;
            case 21:
              processor.createExtendedA(this.signingCertificate.getCertificate(), this.certStorage, timestampClient, timestampClient);
              break;
            default:
              CoreUtils.throwIntError(0x1B0000F, "Unsupported signature level");
              break;
          }
          
        }
        finally {
          CoreUtils.ignore(processor);
        }
        
        if (!CoreUtils.isNullOrEmpty(this.outputFile)) {
          outputStrm = StreamUtils.openStreamWrite(this.outputFile);
        }
        else {
          if (null == this.outputStream) {
            outputStrm = new TElMemoryStream();
          }
          else if (CoreUtils.isNullOrEmpty(this.tempPath)) {
            outputStrm = new TElMemoryStream(null, this.outputStream);
          }
          else {
            outputStrm = new TElTempFileStream(this.tempPath, this.outputStream);
          }
          
        }
        
        try {
          this.fireIntercept(0, "CAdESSigner.BeforeSaveCMSMessage.SignedCMSMessage", message);
          message.save(outputStrm);
        }
        finally {
          if (CoreUtils.isNullOrEmpty(this.outputFile) && (null == this.outputStream)) {
            this.signedData = StreamUtils.readAllBytes(outputStrm);
          }
          
          if (null != outputStrm) {
            outputStrm.close();
            CoreUtils.ignore(outputStrm);
          }
        }
      }
      finally {
        CoreUtils.ignore(message);
      }
    }
    finally {
      if (null != strm) {
        strm.close();
        CoreUtils.ignore(strm);
      }
      
      if (null != detachedContent) {
        detachedContent.close();
        CoreUtils.ignore(detachedContent);
      }
      
    }
  }
  
  public void setInputStream(final InputStream value) {
    this.inputStream = value;
  }
  
  public void setOutputStream(final OutputStream value) {
    this.outputStream = value;
  }
  
  /**
   * TLS shutdown reports go only to the listener when one is present.
   */
  @Override
  protected void reportTLSShutdown(final String host) {
    if (null != this.events) {
      this.events.fireTLSShutdown(host);
    }
  }
  
  /**
   * Setting names match without regard to case. Names not handled here go to the base class, so
   * these names take precedence over any base setting with the same name.
   */
  @Override
  protected void applySetting(final String name, final String value) {
    if (CoreUtils.equalsIgnoreCaseNullable(name, "ContentType")) {
      this.contentType = CadesSigningEngine.SettingsCodec.instance.asText(value);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "PolicyUNOrganization")) {
      this.policyOrganization = CadesSigningEngine.SettingsCodec.instance.asText(value);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "PolicyUNNumbers")) {
      // Parsed with an empty array as the fallback; the result feeds the policy numbers of the
      // EPES create paths.
      this.policyNumbers = CadesSigningEngine.SettingsCodec.instance.parseIntArray(value, new int[0]);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "PolicyExplicitText")) {
      this.policyExplicitText = CadesSigningEngine.SettingsCodec.instance.asText(value);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
      this.tempPath = CadesSigningEngine.SettingsCodec.instance.asText(value);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "UsePSS")) {
      // Parsed with false as the fallback; the value reaches the signature through onBeforeSign
      // and the certificate through applyCertRsaPssParams.
      this.usePss = CadesSigningEngine.SettingsCodec.instance.parseBoolean(value, false);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "SchemeParams")) {
      this.schemeParams = CadesSigningEngine.SettingsCodec.instance.asText(value);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "AsyncDocumentID")) {
      // Stored as the label of the async settings. The pre-sign methods later send it as the
      // document ID, and the completion methods use it to look up the returned state.
      this.asyncSettings.setLabel(CadesSigningEngine.SettingsCodec.instance.asText(value));
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "InputIsHash")) {
      this.inputIsHash = CadesSigningEngine.SettingsCodec.instance.parseBoolean(value, false);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "TimestampResponse")) {
      // Lets a notification handler answer a pending timestamp request. The callback checks this
      // value right after firing its notification.
      this.timestampResponse = CadesSigningEngine.SettingsCodec.instance.asText(value);
    }
    else {
      super.applySetting(name, value);
    }
    
  }
  
  @Override
  protected void reportTLSEstablished(final String host, final String version, final String ciphersuite, final byte[] connectionId, final boolean[] abort) {
    if (null != this.events) {
      this.events.fireTLSEstablished(host, version, ciphersuite, connectionId, abort);
    }
  }
  
  protected void reportChainValidationProgress(final String eventKind, final String certRDN, final String caCertRDN, final int[] action) {
    if (null != this.events) {
      this.events.fireChainValidationProgress(eventKind, certRDN, caCertRDN, action);
    }
  }
  
  protected void reportTLSCertValidate(final String serverHost, final String serverIP, final boolean[] accept) {
    if (null != this.events) {
      this.events.fireTLSCertValidate(serverHost, serverIP, accept);
    }
  }
  
  @Override
  protected void reportTLSHandshake(final String host, final boolean[] abort) {
    if (null != this.events) {
      this.events.fireTLSHandshake(host, abort);
    }
  }
  
  /**
   * Called by the processor just before signing. The base hook runs first; a null signature then
   * stops further changes. A non-empty signing time is applied again, then the CMS options, then
   * the profile change, so the ECDSS adjustment is applied after the general options.
   */
  @Override
  protected void onBeforeSign(final TElCAdESSignatureProcessor sender, final TElCMSSignature signature, final TElX509Certificate certificate, final TElCustomCertStorage certStorage) {
    super.onBeforeSign(sender, signature, certificate, certStorage);
    if (null == signature) {
      return;
    }
    
    if (false == SBDateUtils.isEmptyDateTime(this.signingTime)) {
      signature.setSigningTime(this.signingTime);
    }
    
    this.applyCmsOptions(signature);
    this.setSigningOptions(signature);
    signature.setUsePSS(this.usePss);
  }
  
  /**
   * Validation timestamps get the same CMS options as the signature, so timestamps added during
   * upgrades are encoded the same way.
   */
  @Override
  protected void onBeforeAddValidationTimestamp(final TElCAdESSignatureProcessor sender, final TElCMSSignature signature, final TSBCMSTimestampType type, final TElCustomTSPClient tspClient) {
    super.onBeforeAddValidationTimestamp(sender, signature, type, tspClient);
    if (null != signature) {
      this.applyCmsOptions(signature);
    }
    
  }

  /**
   * Copies validation policy from the engine and the base fields, reloads certificates, and
   * attaches this object as the handler for every processor callback. The engine's stores are
   * cleared first, certStore is loaded into certStorage, and loadStores then refills them. When
   * async is set, the remote-signing type comes from the async state and signing runs through the
   * remote-sign callback.
   */
  protected void configureProcessor(
    final TElCAdESSignatureProcessor processor,
    final boolean async
  ) {
    processor.setForceCompleteChainValidation(this.engine.isForceCompleteChainValidation());
    processor.setIgnoreChainValidationErrors(this.engine.isLenientMode());
    processor.setDeepTimestampValidation(this.deepTimestampValidation);
    processor.setDeepCountersignatureValidation(this.deepCountersignatureValidation);
    processor.setAllowPartialValidationInfo(this.allowPartialValidation);
    processor.setSkipValidationTimestampedSignatures(this.skipTimestampedSignatures);
    processor.setReportInvalidTimestamps(this.reportInvalidTimestamps);
    processor.setAddReferenceToSigningCert(this.addSigningCertReference);
    processor.setAddReferencesToIrrevocableCerts(this.addIrrevocableCertReferences);
    processor.setAddReferencesToAllUsedCertsAndRevInfo(this.addAllUsedCertsAndRevInfo);
    processor.setUseArchivalTimestampV3(this.useArchivalTimestampV3);
    processor.setPerformRevocationCheck(0 != this.engine.getRevocationCheck());
    processor.setOfflineMode(this.engine.isOfflineMode());
    processor.setGracePeriod(this.engine.getGracePeriod());
    // The engine's stores are emptied here and refilled from its lists by loadStores below.
    this.engine.clearStores();
    // certStore is copied into the base class's certStorage, which every create method then
    // receives as its certificate store.
    PgpStorageUtils.loadCertList(this.certStore, this.certStorage, true);
    processor.setTrustedCertificates(this.engine.getCertificateStore());
    processor.setOnCertValidatorPrepared(new TSBCAdESCertValidatorPreparedEvent(this));
    processor.setOnCertValidatorFinished(new TSBCAdESCertValidatorFinishedEvent(this));
    processor.setOnBeforeSign(new TSBCAdESBeforeSignEvent(this));
    processor.setOnBeforeAddValidationTimestamp(new TSBCAdESBeforeAddValidationTimestampEvent(this));
    if (async) {
      // The async state picks the remote signature type. For example, state 1 asks for a full CMS
      // signature, state 0 for a PKCS1 signature value, and state 2 throws.
      if (this.getAsyncSettings().getState() == 1) {
        processor.getRemoteSigningParams().setSignatureType(TSBRemoteSignatureType.rstCMS);
      } else if (this.getAsyncSettings().getState() != 0) {
        CoreUtils.throwIntError(0x100002, "Unsupported async sign method");
      } else {
        processor.getRemoteSigningParams().setSignatureType(TSBRemoteSignatureType.rstPKCS1);
      }

      // With external hash calculation on, remoteSign tells the listener that the data is not yet
      // hashed.
      processor.getRemoteSigningParams().setExternalHashCalculation(this.asyncSettings.isReadOnly());
      processor.setOnRemoteSign(new TSBCAdESRemoteSignEvent(this));
      processor.setRemoteSigningMode(true);
    }

    // Runs after the callbacks are attached and the certificate list is loaded. The reset then
    // clears the engine's earlier results, so the new run starts without stale chain status.
    this.engine.loadStores();
    // The engine's result fields (chain status text, depth, index) are cleared after its stores
    // are loaded.
    this.engine.reset();
  }

  /**
   * A setter bound to this configuration and the signature applies each listed option flag in
   * turn. The list limits which CMS options this configuration can change, and a null signature
   * returns without changes.
   */
  protected void applyCmsOptions(
    final TElCMSSignature signature
  ) {
    final SigningOptionsSetter setter;
    setter = new SigningOptionsSetter();
    setter.config = this;
    setter.signature = signature;
    if (null == setter.signature) {
      return;
    }

    setter.applySigningOption(SBCMS.csoInsertMessageDigests);
    setter.applySigningOption(SBCMS.csoInsertSigningTime);
    setter.applySigningOption(SBCMS.csoInsertContentType);
    setter.applySigningOption(SBCMS.csoUseGeneralizedTimeFormat);
    setter.applySigningOption(SBCMS.csoIncludeCertToMessage);
    setter.applySigningOption(SBCMS.csoIncludeCertToAttributes);
    setter.applySigningOption(SBCMS.csoImzagerMIMCompatibility);
    setter.applySigningOption(SBCMS.csoForceSigningCertificateV2Usage);
    setter.applySigningOption(SBCMS.csoAnnexKArchiveTimestampV2Mode);
    setter.applySigningOption(SBCMS.csoDigitPADSSCompatibility);
    setter.applySigningOption(SBCMS.csoCompareRDNAsStrings);
    setter.applySigningOption(SBCMS.csoIgnoreDERReqInArchiveTimestamps);
    setter.applySigningOption(SBCMS.csoSkipEnvContentInfoOnSigArchival);
    setter.applySigningOption(SBCMS.csoUseGenericSigAlgorithmOIDs);
    setter.applySigningOption(SBCMS.csoUsePlainContentForTimestampHashes);
    setter.applySigningOption(SBCMS.csoUseATSHashIndexV1);
    setter.applySigningOption(SBCMS.csoCheckATSHashIndexElements);
    setter.applySigningOption(SBCMS.csoDEREncodeContentForATSv2);
  }

  public void setInputData(
    final byte[] value
  ) {
    this.inputData = CoreUtils.copyOfBytes(value);
  }

  /**
   * Signs a hash through the listener's ExternalSign event. With no listener it returns empty
   * bytes. The hash goes out as hex, or wrapped in a service request when flags are 3 or 4. The
   * hex reply is decoded, after the signature is taken out of the service response for flags 3 and
   * 4. Any failure yields empty bytes.
   */
  protected byte[] remoteSign(
    final TElCAdESSignatureProcessor sender,
    final byte[] hash
  ) {
    byte[] result;

    result = CoreUtils.emptyBytes();
    if (false == (null != this.events)) {
      return result;
    }

    try {
      String hashAlg;
      String hashPar;
      String tbs;
      String[] sig;

      hashAlg = "";
      hashPar = "";
      // Without a processor sender, hashAlg and hashPar stay empty, and the listener gets only the
      // hex data.
      if (null != sender) {
        hashAlg = this.hashAlgorithm;
        // The marker reverses the flag. For example, external hash calculation off with no PSS
        // gives "InputIsHash=1;Scheme=PKCS1", meaning the data sent is already a hash.
        if (sender.getRemoteSigningParams().getExternalHashCalculation()) {
          hashPar = "InputIsHash=0";
        } else {
          hashPar = "InputIsHash=1";
        }

        // For PSS, the certificate's RSA-PSS parameter text is appended after the scheme marker
        // when it is not null.
        if (sender.getSignature().getUsePSS()) {
          hashPar = hashPar + ";Scheme=PSS";
          final String rsaPss = HashAlgorithms.rsaPssParamsOfCert(this.signingCertificate.getCertificate());
          if (null == hashPar) {
            hashPar = rsaPss;
          } else if (null != rsaPss) {
            hashPar += rsaPss;
          }

        } else {
          hashPar = hashPar + ";Scheme=PKCS1";
        }

      }

      // flag values 3 and 4 use a service-specific request and response format
      if ((this.asyncSettings.getFlags() == 3)
        || (this.asyncSettings.getFlags() == 4)) {
        tbs = HashAlgorithms.createSignRequest(
          this.asyncSettings,
          "",
          hashAlg,
          hashPar,
          CoreUtils.bytesToHex(hash, 0, (null == hash) ? 0 : hash.length)
        );
      } else {
        tbs = CoreUtils.bytesToHex(hash, 0, (null == hash) ? 0 : hash.length);
      }

      // A one-element array works as the out parameter through which the listener returns the hex
      // signature.
      sig = CoreUtils.singletonStringArray("");
      this.events.fireExternalSign("", hashAlg, hashPar, tbs, sig);
      result = CoreUtils.hexToBytes(
        ((this.asyncSettings.getFlags() == 3)
          || (this.asyncSettings.getFlags() == 4))
          ? HashAlgorithms.extractSignature(
            this.asyncSettings,
            CoreUtils.unpackString(sig))
          : CoreUtils.unpackString(sig));
    } catch (final Throwable t) {
      // Any exception or error, including a bad hex reply, becomes an empty signature value
      // instead of reaching the processor.
      result = CoreUtils.emptyBytes();
    }

    return result;
  }

  /**
   * Reads back the same names that applySetting accepts, with matching formatting. Booleans and
   * integer arrays go through the codec, and any other name goes to the base class.
   */
  @Override
  protected String readSetting(final String name) {
    if (CoreUtils.equalsIgnoreCaseNullable(name, "ContentType")) {
      return CadesSigningEngine.SettingsCodec.instance.asIs(this.contentType);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "PolicyUNOrganization")) {
      return CadesSigningEngine.SettingsCodec.instance.asIs(this.policyOrganization);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "PolicyUNNumbers")) {
      return CadesSigningEngine.SettingsCodec.instance.formatIntArray(this.policyNumbers);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "PolicyExplicitText")) {
      return CadesSigningEngine.SettingsCodec.instance.asIs(this.policyExplicitText);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
      return CadesSigningEngine.SettingsCodec.instance.asIs(this.tempPath);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "UsePSS")) {
      return CadesSigningEngine.SettingsCodec.instance.formatBoolean(this.usePss);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "SchemeParams")) {
      return CadesSigningEngine.SettingsCodec.instance.asIs(this.schemeParams);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "AsyncDocumentID")) {
      return CadesSigningEngine.SettingsCodec.instance.asIs(this.asyncSettings.getLabel());
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "InputIsHash")) {
      return CadesSigningEngine.SettingsCodec.instance.formatBoolean(this.inputIsHash);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(name, "TimestampResponse")) {
      return CadesSigningEngine.SettingsCodec.instance.asIs(this.timestampResponse);
    }
    else {
      return super.readSetting(name);
    }
    
  }
  
  /**
   * Package-level relay into the protected hook, so a subclass override of reportError also
   * changes what this relay does.
   */
  void forwardError(final int errorCode, final String description) {
    this.reportError(errorCode, description);
  }
  
  void forwardChainElementNeeded(final int kind, final String certRDN, final String caCertRDN) {
    this.reportChainElementNeeded(kind, certRDN, caCertRDN);
  }
  
  void forwardChainElementDownload(final int kind, final String certRDN, final String caCertRDN, final String location, final int[] action) {
    this.reportChainElementDownload(kind, certRDN, caCertRDN, location, action);
  }
  
  /**
   * Synchronous signing of new content. detached chooses a detached or an enveloping message, and
   * the certificate must have a private key.
   */
  public void signAtLevel(final int signatureLevel, final boolean detached) {
    this.createSignature(detached ? CmsSignatureType.csaSignDetached : CmsSignatureType.csaSignEnveloping, signatureLevel, false);
  }
  
  public void setDetachedStream(final InputStream value) {
    this.detachedStream = value;
  }
  
  /**
   * Fires TLSCertNeeded, then copies every engine certificate into the chain validator's
   * known certificates so later validation can use them.
   */
  @Override
  protected void reportTLSCertNeeded(final String host, final String caNames) {
    int nCount;
    
    if (null != this.events) {
      this.events.fireTLSCertNeeded(host, caNames);
    }
    
    // Every certificate in the engine's chain list is added, whether or not the listener supplied
    // a new one; a zero count skips the loop.
    nCount = this.engine.getCertChain().count();
    if (nCount - 1 >= 0) {
      for (int i = 0; ; ++i) {
        this.engine.getChainValidation().getRetrievedCertificates().add(this.engine.getCertChain().getEntry(i).getCertificate(), true);
        if (i == nCount - 1) {
          break;
        }
      }
    }
    
  }
  
  void forwardTLSEstablished(final String host, final String version, final String ciphersuite, final byte[] connectionId, final boolean[] abort) {
    this.reportTLSEstablished(host, version, ciphersuite, connectionId, abort);
  }
  
  void forwardChainValidationProgress(final String eventKind, final String certRDN, final String caCertRDN, final int[] action) {
    this.reportChainValidationProgress(eventKind, certRDN, caCertRDN, action);
  }
  
  void forwardTLSCertValidate(final String serverHost, final String serverIP, final boolean[] accept) {
    this.reportTLSCertValidate(serverHost, serverIP, accept);
  }
  
  void forwardTLSHandshake(final String host, final boolean[] abort) {
    this.reportTLSHandshake(host, abort);
  }
  
  /**
   * Clears only the generalized-time bit when the profile is exactly "ECDSS". For example, if the
   * options hold that bit and the signing-time bit, only the signing-time bit remains; other
   * profiles leave the options unchanged.
   */
  protected void setSigningOptions(final TElCMSSignature signature) {
    if (SBStrUtils.stringEquals(this.signatureProfile, "ECDSS")) {
      signature.setSigningOptions(signature.getSigningOptions() & ~SBCMS.csoUseGeneralizedTimeFormat);
    }
    
  }
  
  public void setDetachedData(final byte[] value) {
    this.detachedData = CoreUtils.copyOfBytes(value);
  }
  
  /**
   * No range check here. Each operation that uses the index checks it after opening the message.
   */
  public void setSignatureIndex(final int value) {
    this.signatureIndex = value;
  }
  
  /**
   * Like signAtLevel, but no private key is needed. The processor runs in remote mode, and the
   * hash is signed during this call through the remote-sign callback and the ExternalSign event.
   */
  public void signAtLevelAsync(final int nLevel, final boolean detached) {
    this.createSignature(detached ? CmsSignatureType.csaSignDetached : CmsSignatureType.csaSignEnveloping, nLevel, true);
  }
  
  void forwardTLSCertNeeded(final String host, final String caNames) {
    this.reportTLSCertNeeded(host, caNames);
  }
  
  void relayTLSEstablished(final String host, final String version, final String ciphersuite, final byte[] connectionId, final boolean[] abort) {
    this.reportTLSEstablished(host, version, ciphersuite, connectionId, abort);
  }
  
  void relayTLSHandshake(final String host, final boolean[] abort) {
    this.reportTLSHandshake(host, abort);
  }
  
  public void setInputIsHash(final boolean value) {
    this.inputIsHash = value;
  }
  
  /**
   * First step of asynchronous signing. It creates a new message with a pending signature and
   * saves it to the output, then returns the async state as text for the signing service. Only
   * levels 1, 2, 9, 13 and 14 are allowed, and a timestamp URL is rejected. The caller later
   * passes the service's answer to completeAsync together with the saved message.
   */
  public String preSign(final int nLevel, final boolean detached) {
    TElSignedCMSMessage message;
    TElStream strm;
    TElStream outputStrm;
    TElCMSSignature signature;
    TElCAdESSignatureProcessor processor;
    byte[] policyOidBytes;
    byte[] contentTypeBytes;
    TElDCClientPSKRequestSignatureHandler signHandler;
    TElDCParameters signParams;
    TSBDCAsyncSignMethod method;
    TElX509CertificateEx signingCert;
    String result;
    TElDCAsyncState state;
    TElMemoryStream stateStream;
    
    result = null;
    strm = null;
    try {
      if (CoreUtils.isNullOrEmpty(this.inputFile) && (null == this.inputStream) && (0 == ((null == this.inputData) ? 0 : this.inputData.length))) {
        CoreUtils.throwIntError(0x100002, "Neither input filename nor an input stream have been provided");
      }
      
      if ((!CoreUtils.isNullOrEmpty(this.inputFile)) && (null != this.inputStream)) {
        CoreUtils.throwIntError(0x100002, "Either input filename or input stream should be specified, but not both");
      }
      
      if ((!CoreUtils.isNullOrEmpty(this.inputFile)) && (!SBUtils.fileExists(this.inputFile))) {
        CoreUtils.throwIntError(0x1B00001, "The input file does not exist");
      }
      
      if ((!CoreUtils.isNullOrEmpty(this.outputFile)) && (null != this.outputStream)) {
        CoreUtils.throwIntError(0x100002, "Either output filename or output stream should be specified, but not both");
      }
      
      if (!CoreUtils.isNullOrEmpty(this.timestampUrl)) {
        throw new XmlSecurityException(0x1B00012, "Asynchronous signing cannot apply timestamping on the pre-signing stage.");
      }
      
      if (!((1 == nLevel) || (2 == nLevel) || (9 == nLevel) || (13 == nLevel) || (14 == nLevel))) {
        CoreUtils.throwIntError(0x1B00011, "Asynchronous pre-signing can only produce BES and EPES signatures");
      }
      
      // The default is replaced by the async state. For example, state 1 selects the PKCS7 method,
      // state 0 PKCS1, and any other state throws.
      method = TSBDCAsyncSignMethod.asmPKCS1;
      if (this.asyncSettings.getState() == 1) {
        method = TSBDCAsyncSignMethod.asmPKCS7;
      }
      else if (this.asyncSettings.getState() == 0) {
        method = TSBDCAsyncSignMethod.asmPKCS1;
      }
      else {
        CoreUtils.throwIntError(0x100002, "Unsupported async sign method");
      }
      
      this.signedData = CoreUtils.emptyBytes();
      if (!CoreUtils.isNullOrEmpty(this.inputFile)) {
        strm = StreamUtils.openStreamRead(this.inputFile);
      }
      else {
        if (null == this.inputStream) {
          strm = StreamUtils.toMemoryStream(this.inputData);
        }
        else if (CoreUtils.isNullOrEmpty(this.tempPath)) {
          strm = new TElMemoryStream(this.inputStream);
        }
        else {
          strm = new TElTempFileStream(this.tempPath, this.inputStream);
        }
        
      }
      
      message = new TElSignedCMSMessage();
      try {
        message.setUseUndefSize(this.useUndefSize);
        this.fireIntercept(0, "CAdESSigner.BeforeCreateSignature.SignedCMSMessage", message);
        message.createNew(strm, 0L, strm.getSize());
        message.setDetached(detached);
        signature = message.getSignature(message.addSignature());
        processor = new TElCAdESSignatureProcessor(signature);
        try {
          // Configured without remote mode, because the async create methods below take over the
          // signing request through the parameter object.
          this.configureProcessor(processor, false);
          signature.setDigestAlgorithm(HashAlgorithms.digestAlgorithmCode(this.hashAlgorithm));
          signature.setSigningTime(this.signingTime);
          this.fillAttributeList(this.signedAttributes, signature.getCustomSignedAttributes(), true);
          this.fillAttributeList(this.unsignedAttributes, signature.getCustomUnsignedAttributes(), true);
          this.fireIntercept(0, "CAdESSigner.BeforePreSign.SignatureProcessor", processor);
          this.fireIntercept(0, "CAdESSigner.BeforePreSign.CMSSignature", signature);
          contentTypeBytes = (CoreUtils.isNullOrEmpty(this.contentType)) ? SBUtils.emptyArray() : SBStrUtils.strToOID(this.contentType);
          policyOidBytes = (CoreUtils.isNullOrEmpty(this.policyOid)) ? SBUtils.emptyArray() : SBStrUtils.strToOID(this.policyOid);
          signHandler = new TElDCClientPSKRequestSignatureHandler();
          signParams = new TElDCParameters();
          try {
            // The tag is added as the "neocps" parameter only when it is non-empty.
            if (((null == this.asyncSettings.tag) ? 0 : this.asyncSettings.tag.length()) > 0) {
              signParams.getParameters().add(SBStrUtils.strToUTF8("neocps"), SBStrUtils.strToUTF8(this.asyncSettings.tag), (byte) 0);
            }
            
            // Key ID and secret for the authenticated request come from the name and path of the
            // async settings.
            signHandler.setKeyID(this.asyncSettings.getName());
            signHandler.setKeySecret(this.asyncSettings.getPath());
            signParams.setAsyncSignMethod(method);
            signParams.setRequestedCertificates(TSBDCRequestedCertificatesOption.rcoChain);
            signParams.getSecurityParameters().setSignatureHandler(signHandler);
            signParams.getSecurityParameters().setUseAuthenticatedRequests(true);
            signParams.getSecurityParameters().setHashAlgorithm(this.asyncSettings.code);
            signParams.setPublicKeyAlgorithm(this.asyncSettings.size);
            signParams.setDocumentID(this.asyncSettings.getLabel());
            // A missing certificate is not an error here. Null is passed on, and the chain is
            // requested from the service.
            signingCert = (null != this.signingCertificate) ? this.signingCertificate.getCertificate() : null;
            switch (nLevel) {
              case 1:
                state = processor.createBESAsync(signingCert, this.certStorage, contentTypeBytes, signParams, SBStrUtils.strToUTF8(this.asyncSettings.getOwner()));
                break;
              case 2:
                state = processor.createEPESAsync(signingCert, this.certStorage, policyOidBytes, HashAlgorithms.digestAlgorithmCode(this.policyHashAlgorithm), this.policyHash, this.policyId, this.policyOrganization, this.policyNumbers, this.policyExplicitText, contentTypeBytes, signParams, SBStrUtils.strToUTF8(this.asyncSettings.getOwner()));
                break;
              case 9:
                state = processor.createBaselineBAsync(signingCert, this.certStorage, contentTypeBytes, signParams, SBStrUtils.strToUTF8(this.asyncSettings.getOwner()));
                break;
              case 13:
                state = processor.createExtendedBESAsync(signingCert, this.certStorage, contentTypeBytes, signParams, SBStrUtils.strToUTF8(this.asyncSettings.getOwner()));
                break;
              case 14:
                state = processor.createExtendedEPESAsync(signingCert, this.certStorage, policyOidBytes, HashAlgorithms.digestAlgorithmCode(this.policyHashAlgorithm), this.policyHash, this.policyId, this.policyOrganization, this.policyNumbers, this.policyExplicitText, contentTypeBytes, signParams, SBStrUtils.strToUTF8(this.asyncSettings.getOwner()));
                break;
              default:
                CoreUtils.throwIntError(0x1B0000F, "Unsupported signature level");
                // state must be assigned on this path under Java's definite-assignment rule,
                // because throwIntError is an ordinary method call.
                state = null;
                break;
            }
            
          }
          finally {
            CoreUtils.ignore(signParams);
            CoreUtils.ignore(signHandler);
          }
          
          stateStream = new TElMemoryStream();
          try {
            // flag value 4 selects JSON encoding of the async state
            state.saveToStream(stateStream, (this.asyncSettings.getFlags() == 4) ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding());
            result = SBStrUtils.utf8ToStr(SBStreams.streamReadAll(stateStream));
          }
          finally {
            CoreUtils.ignore(stateStream);
          }
          
          CoreUtils.ignore(state);
        }
        finally {
          CoreUtils.ignore(processor);
        }
        
        // The message saved here holds the pending signature; the same input must be given again
        // when completing.
        if (!CoreUtils.isNullOrEmpty(this.outputFile)) {
          outputStrm = StreamUtils.openStreamWrite(this.outputFile);
        }
        else {
          if (null == this.outputStream) {
            outputStrm = new TElMemoryStream();
          }
          else if (CoreUtils.isNullOrEmpty(this.tempPath)) {
            outputStrm = new TElMemoryStream(null, this.outputStream);
          }
          else {
            outputStrm = new TElTempFileStream(this.tempPath, this.outputStream);
          }
          
        }
        
        try {
          this.fireIntercept(0, "CAdESSigner.BeforeSaveCMSMessage.SignedCMSMessage", message);
          message.save(outputStrm);
        }
        finally {
          if (CoreUtils.isNullOrEmpty(this.outputFile) && (null == this.outputStream)) {
            this.signedData = StreamUtils.readAllBytes(outputStrm);
          }
          
          if (null != outputStrm) {
            outputStrm.close();
            CoreUtils.ignore(outputStrm);
          }
        }
      }
      finally {
        CoreUtils.ignore(message);
      }
    }
    finally {
      if (null != strm) {
        strm.close();
        CoreUtils.ignore(strm);
      }
      
    }
    
    return result;
  }
  
  protected TElCustomTSPClient createTimestampClient(final String url) {
    TElCustomTSPClient client;
    
    client = null;
    if (SBStrUtils.stringStartsWith(url, "http://", true) || SBStrUtils.stringStartsWith(this.timestampUrl, "https://", true)) {
      this.tspClient.setURL(url);
      // The TSP hash falls back to the signing hash. For example, an empty tspHashAlgorithm with
      // hashAlgorithm "SHA256" requests a SHA256 imprint.
      this.tspClient.setHashAlgorithm(HashAlgorithms.digestAlgorithmCode(((((null == this.tspHashAlgorithm) ? 0 : this.tspHashAlgorithm.length())) > 0) ? this.tspHashAlgorithm : this.hashAlgorithm));
      if (((null == this.tspReqPolicy) ? 0 : this.tspReqPolicy.length()) > 0) {
        this.tspClient.setReqPolicy(SBStrUtils.strToOID(this.tspReqPolicy));
      }
      
      // The engine's current HTTP settings and the cookie manager are applied to the shared client
      // on every call, so changes made between operations take effect.
      this.engine.configureHttpClient(this.httpClient);
      this.applyCookieManager(this.httpClient);
      client = this.tspClient;
    }
    else if (SBStrUtils.stringStartsWith(url, "virtual://", true)) {
      if (((null == this.tspReqPolicy) ? 0 : this.tspReqPolicy.length()) > 0) {
        this.fileTspClient.setReqPolicy(SBStrUtils.strToOID(this.tspReqPolicy));
      }
      
      HashAlgorithms.configureTspClient(this.fileTspClient, url, ((((null == this.tspHashAlgorithm) ? 0 : this.tspHashAlgorithm.length())) > 0) ? this.tspHashAlgorithm : this.hashAlgorithm);
      client = this.fileTspClient;
    }
    else {
      CoreUtils.throwIntError(0x100008, "Unsupported timestamp type");
    }
    
    return client;
  }
  
  /**
   * Adds one timestamp of type 3 to 9 to the signature at signatureIndex; a timestamp URL is
   * required.
   */
  public void timestampAt(final int timestampType) {
    this.signWithLevel(UpgradeAction.cuaTimestamp, 0, timestampType);
  }
  
  void relayTLSCertNeeded(final String host, final String caNames) {
    this.reportTLSCertNeeded(host, caNames);
  }
  
  /**
   * baseline chooses the baseline or the extended archival path; a timestamp URL is required for
   * both.
   */
  public void archiveAt(final boolean baseline) {
    this.signWithLevel(baseline ? UpgradeAction.cuaArchiveBaseline : UpgradeAction.cuaArchiveExtended, 0, 0);
  }
  
  /**
   * Upgrades the signature at signatureIndex in place. Only the levels accepted in signWithLevel
   * pass, and each of them needs a timestamp URL.
   */
  public void upgradeTo(final int signatureLevel) {
    this.signWithLevel(UpgradeAction.cuaUpgrade, signatureLevel, 0);
  }
  
  /**
   * serial adds another top-level signature to an existing message. Otherwise a countersignature
   * is added under the signature at signatureIndex.
   */
  public void countersignAt(final int signatureLevel, final boolean serial) {
    this.createSignature(serial ? CmsSignatureType.csaAddSerialSignature : CmsSignatureType.csaCountersign, signatureLevel, false);
  }
  
  /**
   * Passing the current reference does nothing. Any other list has its contents copied into the
   * owned store, and certificates then points at that store rather than the argument. Null clears
   * the store and makes certificates null, but certStore stays in place for configureProcessor.
   */
  public void setCertificates(final CertificateWrapperList value) {
    CertificateWrapperList newValue;
    
    if (value != this.certificates) {
      newValue = value;
      if (null != newValue) {
        this.certStore.copyFrom(newValue);
        newValue = this.certStore;
      }
      else {
        this.certStore.clear();
        newValue = null;
      }
      
      this.certificates = newValue;
    }
    
  }
  
  public void setSignatureProfile(final String value) {
    this.signatureProfile = value;
  }
  
  public void setHashAlgorithm(final String value) {
    this.hashAlgorithm = value;
  }
  
  /**
   * Asynchronous form of countersignAt, signed through the remote-sign callback during the call
   * rather than in two steps.
   */
  public void countersignAtAsync(final int nLevel, final boolean serial) {
    this.createSignature(serial ? CmsSignatureType.csaAddSerialSignature : CmsSignatureType.csaCountersign, nLevel, true);
  }
  
  /**
   * Pre-sign step for countersignatures. It opens an existing message and adds either a serial
   * top-level signature or a countersignature under signatureIndex. It then saves the message and
   * returns the async state text. Unlike preSign, only the PKCS1 method is accepted, and no
   * intercept hooks are fired.
   */
  public String preSignCountersign(final int nLevel, final boolean serial) {
    TElSignedCMSMessage message;
    TElStream strm;
    TElStream detachedContent;
    TElStream outputStrm;
    TElCMSSignature signature;
    TElCAdESSignatureProcessor processor;
    byte[] policyOidBytes;
    byte[] contentTypeBytes;
    TElDCClientPSKRequestSignatureHandler signHandler;
    TElDCParameters signParams;
    TSBDCAsyncSignMethod method;
    TElX509CertificateEx signingCert;
    String result;
    TElDCAsyncState state;
    TElMemoryStream stateStream;
    
    result = null;
    strm = null;
    detachedContent = null;
    try {
      if (CoreUtils.isNullOrEmpty(this.inputFile) && (null == this.inputStream) && (0 == ((null == this.inputData) ? 0 : this.inputData.length))) {
        CoreUtils.throwIntError(0x100002, "Neither input filename nor an input stream have been provided");
      }
      
      if ((!CoreUtils.isNullOrEmpty(this.inputFile)) && (null != this.inputStream)) {
        CoreUtils.throwIntError(0x100002, "Either input filename or input stream should be specified, but not both");
      }
      
      if ((!CoreUtils.isNullOrEmpty(this.inputFile)) && (!SBUtils.fileExists(this.inputFile))) {
        CoreUtils.throwIntError(0x1B00001, "The input file does not exist");
      }
      
      if ((!CoreUtils.isNullOrEmpty(this.outputFile)) && (null != this.outputStream)) {
        CoreUtils.throwIntError(0x100002, "Either output filename or output stream should be specified, but not both");
      }
      
      if (!CoreUtils.isNullOrEmpty(this.timestampUrl)) {
        throw new XmlSecurityException(0x1B00012, "Asynchronous signing cannot apply timestamping on the pre-signing stage.");
      }
      
      if (!((1 == nLevel) || (2 == nLevel) || (9 == nLevel) || (13 == nLevel) || (14 == nLevel))) {
        CoreUtils.throwIntError(0x1B00011, "Asynchronous pre-signing can only produce BES and EPES signatures");
      }
      
      method = TSBDCAsyncSignMethod.asmPKCS1;
      // State 1 is rejected here, although preSign accepts it. Only state 0 passes.
      if (this.asyncSettings.getState() == 0) {
        method = TSBDCAsyncSignMethod.asmPKCS1;
      }
      else {
        CoreUtils.throwIntError(0x100002, "Unsupported async sign method");
      }
      
      this.signedData = CoreUtils.emptyBytes();
      if (!CoreUtils.isNullOrEmpty(this.inputFile)) {
        strm = StreamUtils.openStreamRead(this.inputFile);
      }
      else {
        if (null == this.inputStream) {
          strm = StreamUtils.toMemoryStream(this.inputData);
        }
        else if (CoreUtils.isNullOrEmpty(this.tempPath)) {
          strm = new TElMemoryStream(this.inputStream);
        }
        else {
          strm = new TElTempFileStream(this.tempPath, this.inputStream);
        }
        
      }
      
      // Detached content is loaded only for serial signatures; for a countersignature the message
      // is opened without it.
      if (serial) {
        if (!CoreUtils.isNullOrEmpty(this.detachedFile)) {
          detachedContent = StreamUtils.openStreamRead(this.detachedFile);
        }
        else if (null == this.detachedStream) {
          detachedContent = (null != this.detachedData) && ((0 != ((null == this.detachedData) ? 0 : this.detachedData.length))) ? StreamUtils.toMemoryStream(this.detachedData) : null;
        }
        else if (null != this.detachedStream) {
          if (CoreUtils.isNullOrEmpty(this.tempPath)) {
            detachedContent = new TElMemoryStream(this.detachedStream);
          }
          else {
            detachedContent = new TElTempFileStream(this.tempPath, this.detachedStream);
          }
          
        }
        
      }
      
      message = new TElSignedCMSMessage();
      try {
        message.setUseUndefSize(this.useUndefSize);
        message.open(strm, detachedContent, 0L, 0L);
        if (serial) {
          signature = message.getSignature(message.addSignature());
        }
        else {
          if (this.signatureIndex < 0 || this.signatureIndex >= message.getSignatureCount()) {
            CoreUtils.throwIntError(0x1B0000E, "Signature index is out of bounds");
          }
          
          final int nIdx;
          nIdx = message.getSignature(this.signatureIndex).addCountersignature();
          signature = message.getSignature(this.signatureIndex).getCountersignature(nIdx);
        }
        
        processor = new TElCAdESSignatureProcessor(signature);
        try {
          this.configureProcessor(processor, false);
          signature.setDigestAlgorithm(HashAlgorithms.digestAlgorithmCode(this.hashAlgorithm));
          signature.setSigningTime(this.signingTime);
          this.fillAttributeList(this.signedAttributes, signature.getCustomSignedAttributes(), true);
          this.fillAttributeList(this.unsignedAttributes, signature.getCustomUnsignedAttributes(), true);
          contentTypeBytes = (CoreUtils.isNullOrEmpty(this.contentType)) ? SBUtils.emptyArray() : SBStrUtils.strToOID(this.contentType);
          policyOidBytes = (CoreUtils.isNullOrEmpty(this.policyOid)) ? SBUtils.emptyArray() : SBStrUtils.strToOID(this.policyOid);
          signHandler = new TElDCClientPSKRequestSignatureHandler();
          signParams = new TElDCParameters();
          try {
            if (((null == this.asyncSettings.tag) ? 0 : this.asyncSettings.tag.length()) > 0) {
              signParams.getParameters().add(SBStrUtils.strToUTF8("neocps"), SBStrUtils.strToUTF8(this.asyncSettings.tag), (byte) 0);
            }
            
            signHandler.setKeyID(this.asyncSettings.getName());
            signHandler.setKeySecret(this.asyncSettings.getPath());
            signParams.setAsyncSignMethod(method);
            signParams.setRequestedCertificates(TSBDCRequestedCertificatesOption.rcoChain);
            signParams.getSecurityParameters().setSignatureHandler(signHandler);
            signParams.getSecurityParameters().setUseAuthenticatedRequests(true);
            signParams.getSecurityParameters().setHashAlgorithm(this.asyncSettings.code);
            signParams.setPublicKeyAlgorithm(this.asyncSettings.size);
            signParams.setDocumentID(this.asyncSettings.getLabel());
            signingCert = (null != this.signingCertificate) ? this.signingCertificate.getCertificate() : null;
            switch (nLevel) {
              case 1:
                state = processor.createBESAsync(signingCert, this.certStorage, contentTypeBytes, signParams, SBStrUtils.strToUTF8(this.asyncSettings.getOwner()));
                break;
              case 2:
                state = processor.createEPESAsync(signingCert, this.certStorage, policyOidBytes, HashAlgorithms.digestAlgorithmCode(this.policyHashAlgorithm), this.policyHash, this.policyId, this.policyOrganization, this.policyNumbers, this.policyExplicitText, contentTypeBytes, signParams, SBStrUtils.strToUTF8(this.asyncSettings.getOwner()));
                break;
              case 9:
                state = processor.createBaselineBAsync(signingCert, this.certStorage, contentTypeBytes, signParams, SBStrUtils.strToUTF8(this.asyncSettings.getOwner()));
                break;
              case 13:
                state = processor.createExtendedBESAsync(signingCert, this.certStorage, contentTypeBytes, signParams, SBStrUtils.strToUTF8(this.asyncSettings.getOwner()));
                break;
              case 14:
                state = processor.createExtendedEPESAsync(signingCert, this.certStorage, policyOidBytes, HashAlgorithms.digestAlgorithmCode(this.policyHashAlgorithm), this.policyHash, this.policyId, this.policyOrganization, this.policyNumbers, this.policyExplicitText, contentTypeBytes, signParams, SBStrUtils.strToUTF8(this.asyncSettings.getOwner()));
                break;
              default:
                CoreUtils.throwIntError(0x1B0000F, "Unsupported signature level");
                state = null;
                break;
            }
            
          }
          finally {
            CoreUtils.ignore(signParams);
            CoreUtils.ignore(signHandler);
          }
          
          stateStream = new TElMemoryStream();
          try {
            state.saveToStream(stateStream, (this.asyncSettings.getFlags() == 4) ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding());
            result = SBStrUtils.utf8ToStr(SBStreams.streamReadAll(stateStream));
          }
          finally {
            CoreUtils.ignore(stateStream);
          }
          
          CoreUtils.ignore(state);
        }
        finally {
          CoreUtils.ignore(processor);
        }
        
        if (!CoreUtils.isNullOrEmpty(this.outputFile)) {
          outputStrm = StreamUtils.openStreamWrite(this.outputFile);
        }
        else {
          if (null == this.outputStream) {
            outputStrm = new TElMemoryStream();
          }
          else if (CoreUtils.isNullOrEmpty(this.tempPath)) {
            outputStrm = new TElMemoryStream(null, this.outputStream);
          }
          else {
            outputStrm = new TElTempFileStream(this.tempPath, this.outputStream);
          }
          
        }
        
        try {
          message.save(outputStrm);
        }
        finally {
          if (CoreUtils.isNullOrEmpty(this.outputFile) && (null == this.outputStream)) {
            this.signedData = StreamUtils.readAllBytes(outputStrm);
          }
          
          if (null != outputStrm) {
            outputStrm.close();
            CoreUtils.ignore(outputStrm);
          }
        }
      }
      finally {
        CoreUtils.ignore(message);
      }
    }
    finally {
      if (null != strm) {
        strm.close();
        CoreUtils.ignore(strm);
      }
      
      if (null != detachedContent) {
        detachedContent.close();
        CoreUtils.ignore(detachedContent);
      }
      
    }
    
    return result;
  }
  
  public void setSigningTime(final String value) {
    // Parsed from text; the result becomes the empty marker or a real date, and getSigningTimeText
    // formats it back.
    this.signingTime = CoreUtils.parseDate(value);
  }
  
  public void setTimestampUrl(final String value) {
    this.timestampUrl = value;
  }
  
  public void setInputFile(final String value) {
    this.inputFile = value;
  }
  
  public void setOutputFile(final String value) {
    this.outputFile = value;
  }
  
  public void setDetachedFile(final String value) {
    this.detachedFile = value;
  }
  
  public void setPolicyOid(final String value) {
    this.policyOid = value;
  }
  
  public void setPolicyHash(final String value) {
    // Hex text is decoded into bytes for the EPES policy hash, and getPolicyHashText turns it back
    // into hex.
    this.policyHash = CoreUtils.hexToBytes(value);
  }
  
  public void setPolicyHashAlgorithm(final String value) {
    this.policyHashAlgorithm = value;
  }
  
  public void setPolicyId(final String value) {
    this.policyId = value;
  }
  
  /**
   * Second step for a preSign result. It reopens that saved message without detached content and
   * takes the signature at signatureIndex. It finds the state in result by the document label,
   * reading JSON when flags are 4. It finishes the signature and saves. signedData is not cleared
   * first, but it is overwritten when output goes to memory.
   */
  public void completeAsync(final String result) {
    TElSignedCMSMessage message;
    TElStream strm;
    TElStream outputStrm;
    TElCMSSignature signature;
    TElDCAsyncState state;
    
    strm = null;
    try {
      if (CoreUtils.isNullOrEmpty(this.inputFile) && (null == this.inputStream) && (0 == ((null == this.inputData) ? 0 : this.inputData.length))) {
        CoreUtils.throwIntError(0x100002, "Neither input filename nor an input stream have been provided");
      }
      
      if ((!CoreUtils.isNullOrEmpty(this.inputFile)) && (null != this.inputStream)) {
        CoreUtils.throwIntError(0x100002, "Either input filename or input stream should be specified, but not both");
      }
      
      if ((!CoreUtils.isNullOrEmpty(this.inputFile)) && (!SBUtils.fileExists(this.inputFile))) {
        CoreUtils.throwIntError(0x1B00001, "The input file does not exist");
      }
      
      if ((!CoreUtils.isNullOrEmpty(this.outputFile)) && (null != this.outputStream)) {
        CoreUtils.throwIntError(0x100002, "Either output filename or output stream should be specified, but not both");
      }
      
      // Timestamping is rejected at completion as well, so a timestamp can only be added
      // afterwards with timestampAt or upgradeTo.
      if (!CoreUtils.isNullOrEmpty(this.timestampUrl)) {
        throw new XmlSecurityException(0x1B00012, "Asynchronous signing cannot apply timestamping on the completion stage.");
      }
      
      if (!CoreUtils.isNullOrEmpty(this.inputFile)) {
        strm = StreamUtils.openStreamRead(this.inputFile);
      }
      else {
        if (null == this.inputStream) {
          strm = StreamUtils.toMemoryStream(this.inputData);
        }
        else if (CoreUtils.isNullOrEmpty(this.tempPath)) {
          strm = new TElMemoryStream(this.inputStream);
        }
        else {
          strm = new TElTempFileStream(this.tempPath, this.inputStream);
        }
        
      }
      
      message = new TElSignedCMSMessage();
      try {
        message.setUseUndefSize(this.useUndefSize);
        this.fireIntercept(0, "CAdESSigner.BeforeOpen.SignedCMSMessage", message);
        message.open(strm, null, 0L, 0L);
        if (this.signatureIndex < 0 || this.signatureIndex >= message.getSignatureCount()) {
          CoreUtils.throwIntError(0x1B0000E, "Signature index is out of bounds");
        }
        
        signature = message.getSignature(this.signatureIndex);
        // The lookup uses the same label and the same flag-4 encoding choice as the pre-sign step,
        // so both must be unchanged between the two calls.
        state = AsyncStateDocs.findAsyncState(
          result,
          this.asyncSettings.getLabel(),
          this.asyncSettings.getFlags() == 4
        );
        try {
          this.fireIntercept(0, "CAdESSigner.BeforeCompleteSign.SignedCMSMessage", message);
          signature.completeAsyncSign(state);
          this.fireIntercept(0, "CAdESSigner.AfterCompleteSign.SignedCMSMessage", message);
        }
        finally {
          CoreUtils.ignore(state);
        }
        
        if (!CoreUtils.isNullOrEmpty(this.outputFile)) {
          outputStrm = StreamUtils.openStreamWrite(this.outputFile);
        }
        else {
          if (null == this.outputStream) {
            outputStrm = new TElMemoryStream();
          }
          else if (CoreUtils.isNullOrEmpty(this.tempPath)) {
            outputStrm = new TElMemoryStream(null, this.outputStream);
          }
          else {
            outputStrm = new TElTempFileStream(this.tempPath, this.outputStream);
          }
          
        }
        
        try {
          this.fireIntercept(0, "CAdESSigner.BeforeSaveCMSMessage.SignedCMSMessage", message);
          message.save(outputStrm);
        }
        finally {
          if (CoreUtils.isNullOrEmpty(this.outputFile) && (null == this.outputStream)) {
            this.signedData = StreamUtils.readAllBytes(outputStrm);
          }
          
          if (null != outputStrm) {
            outputStrm.close();
            CoreUtils.ignore(outputStrm);
          }
        }
      }
      finally {
        CoreUtils.ignore(message);
      }
    }
    finally {
      if (null != strm) {
        strm.close();
        CoreUtils.ignore(strm);
      }
      
    }
    
  }
  
  public String getSignatureProfile() {
    return this.signatureProfile;
  }
  
  /**
   * Parses the service's answer in the same way as completion and returns the additional data
   * carried in the state as UTF-8 text, without opening any message.
   */
  public String extractAsyncData(final String result) {
    TElDCAsyncState state;
    
    state = AsyncStateDocs.findAsyncState(
      result,
      this.asyncSettings.getLabel(),
      this.asyncSettings.getFlags() == 4
    );
    try {
      this.fireIntercept(0, "CAdESSigner.BeforeExtractAsyncData.AsyncState", state);
      return SBStrUtils.utf8ToStr(TElCMSSignature.extractAdditionalDataFromAsyncState(TElCMSSignature.class, state));
    }
    finally {
      CoreUtils.ignore(state);
    }
    
  }
  
  public CertificateWrapper getSigningCertificate() {
    return this.signingCertificate;
  }
  
  /**
   * Completes a preSignCountersign result without using signatureIndex. The pending signature is
   * found by its async-ID attribute. Each top-level signature is checked first, then its direct
   * countersignatures, and the search stops at the first match.
   */
  public void completeCountersignAsync(final String result) {
    TElSignedCMSMessage message;
    TElStream strm;
    TElStream outputStrm;
    TElCMSSignature signature;
    TElDCAsyncState state;
    
    strm = null;
    try {
      if (CoreUtils.isNullOrEmpty(this.inputFile) && (null == this.inputStream) && (0 == ((null == this.inputData) ? 0 : this.inputData.length))) {
        CoreUtils.throwIntError(0x100002, "Neither input filename nor an input stream have been provided");
      }
      
      if ((!CoreUtils.isNullOrEmpty(this.inputFile)) && (null != this.inputStream)) {
        CoreUtils.throwIntError(0x100002, "Either input filename or input stream should be specified, but not both");
      }
      
      if ((!CoreUtils.isNullOrEmpty(this.inputFile)) && (!SBUtils.fileExists(this.inputFile))) {
        CoreUtils.throwIntError(0x1B00001, "The input file does not exist");
      }
      
      if ((!CoreUtils.isNullOrEmpty(this.outputFile)) && (null != this.outputStream)) {
        CoreUtils.throwIntError(0x100002, "Either output filename or output stream should be specified, but not both");
      }
      
      if (!CoreUtils.isNullOrEmpty(this.timestampUrl)) {
        throw new XmlSecurityException(0x1B00012, "Asynchronous signing cannot apply timestamping on the completion stage.");
      }
      
      if (!CoreUtils.isNullOrEmpty(this.inputFile)) {
        strm = StreamUtils.openStreamRead(this.inputFile);
      }
      else {
        if (null == this.inputStream) {
          strm = StreamUtils.toMemoryStream(this.inputData);
        }
        else if (CoreUtils.isNullOrEmpty(this.tempPath)) {
          strm = new TElMemoryStream(this.inputStream);
        }
        else {
          strm = new TElTempFileStream(this.tempPath, this.inputStream);
        }
        
      }
      
      message = new TElSignedCMSMessage();
      try {
        message.setUseUndefSize(this.useUndefSize);
        message.open(strm, null, 0L, 0L);
        signature = null;
        {
          int nCount;
          
          nCount = message.getSignatureCount();
          if (nCount - 1 >= 0) {
            for (int i = 0; ; ++i) {
              // the pending signature is marked with the async id attribute
              if (hasAsyncId(message.getSignature(i))) {
                signature = message.getSignature(i);
              } else {
                int nJ;
                
                nJ = message.getSignature(i).getCountersignatureCount();
                if (nJ - 1 >= 0) {
                  for (int j = 0; ; ++j) {
                    if (hasAsyncId(message.getSignature(i).getCountersignature(j))) {
                      signature = message.getSignature(i).getCountersignature(j);
                      break;
                    }
                    
                    if (j == nJ - 1) {
                      break;
                    }
                  }
                }
                
              }
              
              if (null != signature) {
                break;
              }
              
              if (i == nCount - 1) {
                break;
              }
            }
          }
          
        }
        // No marked signature at any searched level ends the operation before the state is parsed.
        if (null == signature) {
          CoreUtils.throwIntError(0x1B00025, "Signature index is out of bounds");
        }
        
        // find the async state
        state = AsyncStateDocs.findAsyncState(
          result,
          this.asyncSettings.getLabel(),
          this.asyncSettings.getFlags() == 4
        );
        try {
          signature.completeAsyncSign(state);
        }
        finally {
          CoreUtils.ignore(state);
        }
        
        if (!CoreUtils.isNullOrEmpty(this.outputFile)) {
          outputStrm = StreamUtils.openStreamWrite(this.outputFile);
        }
        else {
          if (null == this.outputStream) {
            outputStrm = new TElMemoryStream();
          }
          else if (CoreUtils.isNullOrEmpty(this.tempPath)) {
            outputStrm = new TElMemoryStream(null, this.outputStream);
          }
          else {
            outputStrm = new TElTempFileStream(this.tempPath, this.outputStream);
          }
          
        }
        
        try {
          message.save(outputStrm);
        }
        finally {
          if (CoreUtils.isNullOrEmpty(this.outputFile) && (null == this.outputStream)) {
            this.signedData = StreamUtils.readAllBytes(outputStrm);
          }
          
          if (null != outputStrm) {
            outputStrm.close();
            CoreUtils.ignore(outputStrm);
          }
        }
      }
      finally {
        CoreUtils.ignore(message);
      }
    }
    finally {
      if (null != strm) {
        strm.close();
        CoreUtils.ignore(strm);
      }
      
    }
    
  }
  
  public CertificateWrapperList getCertificates() {
    return this.certificates;
  }
  
  void reportTLSShutdownRelay(final String host) {
    this.reportTLSShutdown(host);
  }
  
  public String getHashAlgorithm() {
    return this.hashAlgorithm;
  }
  
  void reportTLSShutdownAlt(final String host) {
    this.reportTLSShutdown(host);
  }
  
  @Override
  public final void tsbTimestampNeededEventCallback(TObject sender, TElStream request, TElStream response, TSBBoolean handled) {
    int nLen;
    byte[] req;
    String tbs;
    String[] encodedResponse;
    
    // Starts as unhandled, so any path that produces no response leaves the TSP client without an
    // answer.
    handled.value = false;
    nLen = (int) (request.getSize());
    req = new byte[nLen];
    // The request is read from position zero, because the stream may already be positioned at its
    // end; three bytes become six hex digits.
    request.setPosition(0L);
    request.read(req, 0, nLen);
    tbs = CoreUtils.bytesToHex(req, 0, nLen);
    // Cleared before the notification, so a response left over from an earlier request cannot
    // answer this one.
    this.timestampResponse = "";
    if (null != this.events) {
      // a notification handler may supply the response through the TimestampResponse setting
      this.events.fireNotification("TimestampRequest", tbs);
      if ((((null == this.timestampResponse) ? 0 : this.timestampResponse.length())) == 0) {
        encodedResponse = CoreUtils.singletonStringArray("");
        this.events.fireTimestampRequest(this.timestampUrl, tbs, encodedResponse, CoreUtils.singletonBooleanArray(true));
        this.timestampResponse = CoreUtils.unpackString(encodedResponse);
      }
    }

    // Without a listener the response stays empty, and the request remains unhandled.
    if (((((null == this.timestampResponse) ? 0 : this.timestampResponse.length())) > 0)) {
      try {
        byte [] rsp = CoreUtils.hexToBytes(this.timestampResponse);
        response.write(rsp, 0, (null == rsp) ? 0 : rsp.length);
        handled.value = true;
      } catch (final Throwable e) {
        // a malformed response leaves the request unhandled
      }
      
    }
    
  }
  
  @Override
  public final byte[] tsbcAdESRemoteSignEventCallback(TObject sender, byte[] hash) {
    // A sender that is not a signature processor is passed as null, so remoteSign sends empty
    // algorithm and parameter strings.
    return this.remoteSign((sender instanceof TElCAdESSignatureProcessor) ? (TElCAdESSignatureProcessor) sender : null, hash);
  }
  
  public String getSigningTimeText() {
    return CoreUtils.dateToString(this.signingTime);
  }
  
  public String getTimestampUrl() {
    return this.timestampUrl;
  }
  
  public int getSignatureIndex() {
    return this.signatureIndex;
  }
  
  public String getInputFile() {
    return this.inputFile;
  }
  
  public String getOutputFile() {
    return this.outputFile;
  }
  
  public String getDetachedFile() {
    return this.detachedFile;
  }
}
