/*
 * Opens ASiC containers from a file name, a byte array or a stream, lists their archive entries
 * and signatures, validates CAdES, XAdES and timestamp signatures, extracts entries and writes
 * containers back out. A typical session starts with beginEdit, which opens the input, loads
 * entries, rebuilds the signature list and optionally validates it. It ends with sign, which
 * optionally compresses the container and then closes it. Signatures are addressed by one flat
 * index, in container order, in which every CAdES or XAdES entry and every standalone timestamp
 * takes one slot. The container field marks an open session, and idle gates the zip extraction
 * callbacks.
 */
package app.signing;

import org.freepascal.rtl.TObject;

import obnorix.ASiC.SBASiCContainer;
import obnorix.ASiC.TElASiCCAdESSignature;
import obnorix.ASiC.TElASiCCAdESSignatureEntry;
import obnorix.ASiC.TElASiCContainer;
import obnorix.ASiC.TElASiCSignature;
import obnorix.ASiC.TElASiCTimestamp;
import obnorix.ASiC.TElASiCXAdESSignature;
import obnorix.ASiC.TElASiCXAdESSignatureEntry;
import obnorix.ASiC.TSBASiCSignatureForm;
import obnorix.ASiC.TSBASiCSignatureValidity;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBPKCS7IssuerType;
import obnorix.PKI.TElCAdESSignatureProcessor;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TSBCAdESCertValidatorFinishedEvent;
import obnorix.PKI.TSBCAdESCertValidatorPreparedEvent;
import obnorix.PKI.TSBSigPolicyQualifierType;
import obnorix.XMLSecurity.TElXAdESVerifier;
import obnorix.XMLSecurity.TElXMLKeyInfoX509Data;
import obnorix.XMLSecurity.TElXMLVerifier;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;
import obnorix.ZIP.TSBZipExtractionFinishedEvent;
import obnorix.ZIP.TSBZipExtractionStartEvent;

/**
 * Shared base implementation for ASiC signature generation and inspection.
 */
public class BaseVerifier extends XadesSigningEngine
    implements TSBCAdESCertValidatorFinishedEvent.Callback,
               TSBCAdESCertValidatorPreparedEvent.Callback,
               TSBZipExtractionFinishedEvent.Callback,
               TSBZipExtractionStartEvent.Callback {

  /**
   * Codec for the component's settings.
   */
  public static class Descriptor extends XadesSigningEngine.SettingsCodec {

    /**
     * Single shared codec. applySetting and readSetting use it to convert the UseUTF8Filenames
     * value between text and boolean.
     */
    public static final Descriptor instance = new Descriptor();

    protected Descriptor() {

    }
  }

  /**
   * Non-null only while a document is open. openContainer and openDocument set it, and
   * closeDocument releases it and resets it to null. extractEntry, validateSignature,
   * extractSignedFiles and sign throw an error while it is null.
   */
  protected TElASiCContainer container = null;

  protected TElDiskFileSystemAdapter fileSystemAdapter = new TElDiskFileSystemAdapter();

  /**
   * Target directory passed to container.extract by extractEntry and extractSignedFiles. It starts
   * empty.
   */
  protected String extractPath = "";

  /**
   * Read only when openDocument creates a new container from scratch, where it chooses between the
   * extended and the simple signature form.
   */
  protected boolean extendedForm = false;

  /**
   * Set by beginEdit only after every loading step succeeds, and cleared by sign even when closing
   * fails. sign refuses to run while it is false, and beginEdit refuses while it is true.
   */
  protected boolean editMode = false;

  /**
   * False only while extractEntry or extractSignedFiles is running; both restore it in finally
   * blocks. While it is true the start callback returns at once and the finished callback only
   * empties outputData.
   */
  protected boolean idle = true;

  /**
   * Passed to compressContainer when sign writes out the open container.
   */
  protected boolean updateMode = false;

  protected TElMemoryStream buffer = new TElMemoryStream();

  /**
   * Stream returned by openInput when the input is a byte array or a stream; it stays null for
   * file input. closeDocument closes and releases it only when no input file name is set.
   */
  protected TElStream containerStream = null;

  /**
   * Set per entry by the extraction-start callback. It tells the extraction-finished callback to
   * copy the extracted bytes into outputData.
   */
  protected boolean extractToMemory = false;

  /**
   * Copied into each new container by newContainer and exposed as the UseUTF8Filenames setting.
   * Defaults to true.
   */
  protected boolean useUtf8Filenames = true;

  /**
   * Returns the validating flag rather than inspecting the list. validateSignatures sets the flag
   * true and clears it when any item's validation mode is non-zero, and refreshSignatures clears
   * it. It is therefore true after validating an empty list, and false after a refresh until
   * validation runs again.
   */
  public boolean getAllSignaturesValid() {
    return validating;
  }

  public boolean getAutoValidateSignatures() {
    // beginEdit reads this and validates right after loading only when it is set and at least one
    // signature was found.
    return autoValidate;
  }

  public boolean isAutoValidateSignatures() {
    return autoValidate;
  }

  public void setAutoValidateSignatures(boolean value) {
    autoValidate = value;
  }

  /**
   * Created in the constructor as owning its ArchiveEntry objects. loadEntries and closeDocument
   * clear it.
   */
  protected EntryList fileList;

  public BaseVerifier(Object owner, Object target) {
    super(owner, target);
    // The list is built here, not at its declaration, and marked as owning the entries added by
    // loadDirectoryEntries.
    fileList = new EntryList();
    fileList.setOwnsObjects(true);
  }

  /**
   * Refreshes list of signatures.
   */
  final void refreshSignaturesB() {
    // Same effect as refreshSignatures: every derived list is cleared and rebuilt from the open
    // container, so container must not be null.
    refreshSignatures();
  }

  /**
   * Verifies all signatures.
   */
  final void validateSignaturesB() {
    // Runs validateSignatures, which needs signatureList to have been built from the same
    // container first.
    validateSignatures();
  }

  /**
   * Fires the ContainerLoaded event.
   */
  final void notifyLoadedB() {
    notifyContainerLoaded();
  }

  /**
   * Opens the container.
   */
  final void openContainerB() {
    // Fails with an error when a container is already open, because openContainer checks for that
    // before creating one.
    openContainer();
  }

  /**
   * Loads list of entries.
   */
  final void loadEntriesB() {
    // Replaces fileList with the entries of the open container's directory tree.
    loadEntries();
  }

  /**
   * Refreshes list of signatures.
   */
  final void refreshSignaturesC() {
    refreshSignatures();
  }

  /**
   * Verifies all signatures.
   */
  final void validateSignaturesC() {
    validateSignatures();
  }

  /**
   * Fires the ContainerLoaded event.
   */
  final void notifyLoadedC() {
    notifyContainerLoaded();
  }

  /**
   * Opens the container.
   */
  final void openContainerC() {
    openContainer();
  }

  /**
   * Loads list of entries.
   */
  final void loadEntriesC() {
    loadEntries();
  }

  /**
   * Refreshes list of signatures.
   */
  final void refreshSignaturesD() {
    refreshSignatures();
  }

  /**
   * Verifies all signatures.
   */
  final void validateSignaturesD() {
    validateSignatures();
  }

  /**
   * Fires the ContainerLoaded event.
   */
  final void notifyLoadedD() {
    notifyContainerLoaded();
  }

  /**
   * Verifies all signatures.
   */
  final void validateSignaturesE() {
    validateSignatures();
  }


  /**
   * Opens the container.
   */
  final void openContainerD() {
    openContainer();
  }

  /**
   * Loads list of entries.
   */
  final void loadEntriesD() {
    loadEntries();
  }

  /**
   * Refreshes list of signatures.
   */
  final void refreshSignaturesE() {
    refreshSignatures();
  }

  /**
   * Fires the ContainerLoaded event.
   */
  final void notifyLoadedE() {
    notifyContainerLoaded();
  }

  /**
   * Verifies all signatures.
   */
  final void validateSignaturesF()
  {
    validateSignatures();
  }

  /**
   * Finalizes the current operation.
   */
  final void finishOperationB()
  {
    finishOperation();
  }

  /**
   * Opens the container.
   */
  final void openContainerE() {
    openContainer();
  }

  /**
   * Loads list of entries.
   */
  final void loadEntriesE() {
    loadEntries();
  }

  /**
   * Refreshes list of signatures.
   */
  final void refreshSignaturesF() {
    refreshSignatures();
  }

  /**
   * Verifies all signatures.
   */
  final void validateSignaturesG()
  {
    validateSignatures();
  }

  /**
   * Fires the ContainerLoaded event.
   */
  final void notifyLoadedF() {
    notifyContainerLoaded();
  }

  /**
   * Finalizes the current operation.
   */
  final void finishOperationC()
  {
    finishOperation();
  }

  /**
   * Converts an ASiC validity code into the numeric form.
   */
  protected int asicValidityCode(TSBASiCSignatureValidity validity) {
    // Starts at 1, the value kept for null and for any validity not listed below. A valid
    // signature and hash gives 0, while an invalid signature, an invalid hash or a valid signature
    // alone gives 2. For example, asvInvalidHash yields 2 and a null validity yields 1.
    int result = 1;
    if (validity != null) {
      if (validity == TSBASiCSignatureValidity.asvValidSignatureAndHash) {
        result = 0;
      } else if (validity == TSBASiCSignatureValidity.asvInvalidSignature || validity == TSBASiCSignatureValidity.asvInvalidHash || validity == TSBASiCSignatureValidity.asvValidSignature) {
        result = 2;
      }
    }
    return result;
  }


  /**
   * Converts a CMS validity code into the numeric form.
   */
  protected int cmsValidityCode(TSBCMSSignatureValidity validity) {
    // Starts at 4, which is kept for null and for every value other than the three mapped ones.
    // csvValid gives 0, csvInvalid gives 2 and csvSignerNotFound gives 3. processCAdESEntry stores
    // the result as the entry's validation mode.
    int result;
    result = 4;
    if (validity != null) {
      if (validity == TSBCMSSignatureValidity.csvValid) {
        result = 0;
      } else {
        if (validity == TSBCMSSignatureValidity.csvInvalid) {
          result = 2;
        } else if (validity == TSBCMSSignatureValidity.csvSignerNotFound) {
          result = 3;
        } else {
          TSBCMSSignatureValidity csvGeneralFailure = TSBCMSSignatureValidity.csvGeneralFailure;
        }
      }
    }
    return result;
  }

  /**
   * Creates a container and configures it.
   */
  protected TElASiCContainer newContainer() {
    // The container is created without an owner and takes the current useUtf8Filenames value
    // before anything is opened. A change to the setting therefore affects only containers created
    // afterwards.
    TElASiCContainer result = new TElASiCContainer(null);
    result.setUseUTF8Filenames(this.useUtf8Filenames);
    loadChainStorages();
    return result;
  }

  /**
   * Opens the container from the configured input.
   */
  protected TElStream openInput(TElASiCContainer container) {
    // Stays null for file input, because the container then opens the file by name. For byte or
    // stream input it is the stream the container reads, which callers keep in containerStream.
    TElStream result = null;
    // Input checks run before any stream is created. Having no input at all is an error. A file
    // name together with a stream is an error. A missing input file is an error, and so is an
    // output file that already exists, unless it is the input file, which is rewritten in place.
    if (CoreUtils.isEmpty(inputFileName) && (inputStream == null) && (inputData == null || inputData.length == 0)) {
      CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
    }
    if ((!SBStrUtils.stringIsEmpty(inputFileName)) && (inputStream != null)) {
      CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
    }
    if (!SBStrUtils.stringIsEmpty(inputFileName) && (!SBUtils.fileExists(inputFileName))) {
      CoreUtils.throwIntError(16777221, "The input file does not exist");
    }
    if (!SBStrUtils.stringIsEmpty(outputFileName) && outputStream != null) {
      CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both");
    }
    if (!SBStrUtils.stringIsEmpty(outputFileName) && SBUtils.fileExists(outputFileName) && !SBStrUtils.stringEquals(inputFileName, outputFileName)) {
      CoreUtils.throwIntError(16777222, "The output file with this name already exists");
    }
    // outputData is emptied before opening, so no bytes from an earlier operation survive into a
    // new one.
    outputData = CoreUtils.resizeBytes(outputData, 0);
    try {
      if (SBStrUtils.stringIsEmpty(inputFileName)) {

        // With no file name, a non-empty inputData takes priority over inputStream, and the bytes
        // are copied into a fresh memory stream.
        if ((this.inputData != null ? this.inputData.length : 0) > 0) {
          result = new TElMemoryStream();

          result.write(this.inputData, 0, (this.inputData != null) ? this.inputData.length : 0);
          // The write leaves the position at the end, so the stream is rewound to 0 before the
          // container parses it.
          result.setPosition(0);
          container.open(result);
        } else {
          // Without a temp path, inputStream is wrapped in a memory stream. With one, a temporary
          // file stream under tempPath wraps it instead.
          if (SBStrUtils.stringIsEmpty(tempPath)) {
            result = new TElMemoryStream(inputStream);
          } else {
            result = new TElTempFileStream(tempPath, inputStream);
          }
          container.open(result);
        }

      } else {
        // The second argument is false only when input and output name the same file, the case
        // that compressContainer later handles by compressing in place.
        container.open(inputFileName, !SBStrUtils.stringEquals(inputFileName, outputFileName));
      }
    } catch (Exception e) {
      // Any exception raised while opening is rethrown through throwWithMessage with a
      // container-load message.
      StreamUtils.throwWithMessage(e, "Failed to load the ASiC container");
    }

    return result;
  }


  /**
   * Based on the issuer information provided, finds a relevant certificate.
   */
  protected TElX509Certificate findIssuerCertificate(TElPKCS7Issuer issuer) {
    // The search looks in certIndex first and only then in timestampCertificates. The first match wins. If
    // nothing matches, the result is null; no error is raised.
    TElX509Certificate result = null;

    Throwable exception = null;
    // The lookup object is released after the search whether or not the search fails. A caught
    // exception is rethrown only after that release.
    TElCertificateLookup lookup = new TElCertificateLookup(null);
    try {
      // Issuer-and-serial identifiers match on serial number plus issuer name. Every other issuer
      // type matches on the subject key identifier alone.
      if (issuer.getIssuerType() == TSBPKCS7IssuerType.itIssuerAndSerialNumber) {
        lookup.setSerialNumber(issuer.getSerialNumber());
        lookup.getIssuerRDN().assign(issuer.getIssuer());
        lookup.setCriteria(1025);
      } else {
        lookup.setSubjectKeyIdentifier(issuer.getSubjectKeyIdentifier());
        lookup.setCriteria(128);
      }
      int certCount = certIndex.count();
      // Linear scan of certIndex from position 0, so the lowest matching position is returned.
      for (int index = 0; index <= certCount - 1; ++index) {
        if (lookup.certMatches(certIndex.getEntry(index).getCertificate())) {
          result = certIndex.getEntry(index).getCertificate();
          break;
        }
      }
      if (result == null && (timestampCertificates != null)) {
        // timestampCertificates is looked up by the issuer object itself, not by its fields.
        int idx = timestampCertificates.findIssuer(issuer);
        if (idx >= 0) {
          result = timestampCertificates.getEntry(idx).getCertificate();
        }
      }
    } catch (Throwable e) {
      exception = e;
    }
    CoreUtils.ignore(lookup);
    if (exception != null) {
      throw sneakyThrow(exception);
    }
    return result;
  }

  /**
   * Verifies the signature at the provided index.
   */
  protected void validateSignatureAt(int index) {
    // The index is checked against signatureList, which refreshSignatures fills with one item per
    // flat slot. The list must therefore be rebuilt after the container changes.
    if (index < 0 || index >= this.signatureList.count()) {
      CoreUtils.throwIndexError(index, "Index out of bounds");
    }
    // Walks the container signatures while counting flat slots. Example: a CAdES signature with
    // two entries takes slots 0 and 1, a timestamp takes slot 2, and a one-entry XAdES signature
    // takes slot 3. Index 3 validates that XAdES signature as a whole and then processes its entry
    // 0.
    int count = this.container.getASiCSignatureCount();
    int counter = 0;
    boolean primaryFound = false;
    for (int i = 0; i <= count - 1; ++i) {
      TElASiCCAdESSignature cadES = null;
      TElASiCXAdESSignature xadES = null;
      TElASiCSignature item = this.container.getASiCSignatures(i);
      if (item instanceof TElASiCCAdESSignature) {
        cadES = (TElASiCCAdESSignature)item;
        int entryCount = cadES.getSignatureEntryCount();
        for (int entry = 0; entry <= entryCount - 1; ++entry) {
          if (counter == index) {
            try {
              // Container-level validation failures are swallowed, so the entry is still processed
              // and its own outcome is recorded and reported.
              this.container.validate(cadES);
            } catch (Throwable ignored) {
            }
            // The list item at the same flat position is passed in as the object that collects
            // this entry's results.
            this.processCAdESEntry(counter, ((ItemList) this.signatureList).itemAt(counter), cadES.getSignatureEntries(entry));
            primaryFound = true;
            break;
          }
          ++counter;
        }
      } else if (item instanceof TElASiCXAdESSignature) {
        xadES = (TElASiCXAdESSignature)item;
        int entryCount = xadES.getSignatureEntryCount();
        for (int entry = 0; entry <= entryCount - 1; ++entry) {
          if (counter == index) {
            try {
              this.container.validate(xadES);
            } catch (Throwable ignored) {
            }
            this.processXAdESEntry(counter, ((ItemList) this.signatureList).itemAt(counter), xadES.getSignatureEntries(entry));
            primaryFound = true;
            break;
          }
          ++counter;
        }
      } else if (item instanceof TElASiCTimestamp) {
        if (counter == index) {
          this.processTimestamp(counter, ((ItemList) this.signatureList).itemAt(counter), item instanceof TElASiCTimestamp ? (TElASiCTimestamp)item : (TElASiCTimestamp)null);
          primaryFound = true;
          break;
        }
        ++counter;
      }
      // primaryFound carries the inner break out to the outer loop, so no later signature is
      // visited.
      if (primaryFound) {
        break;
      }
    }
  }


  /**
   * Process an individual entry in the CAdES container.
   */
  protected void processCAdESEntry(int entryNo, SignatureSettings settings, TElASiCCAdESSignatureEntry entry) {
    // A TimestampVerifier is bound to this component and to the entry's settings item. It checks
    // the signature's timestamps at the end of the method.
    TimestampVerifier verifier = new TimestampVerifier();
    verifier.host = this;
    verifier.state = settings;
    // validatorSettingsItem must point at this entry's item before validation starts, because
    // finishValidator, reached through the certificate validator callback, writes its results
    // there.
    this.validatorSettingsItem = verifier.state;
    // Earlier results are cleared so that a repeated validation does not keep stale values.
    verifier.state.resetValidity();
    loadChainStorages();
    TElCMSSignature signature = entry.getSignature();
    // The processor wraps the CMS signature for level detection and chain validation. It is
    // released after the body, and any exception is rethrown only after that release.
    TElCAdESSignatureProcessor signatureProcessor = new TElCAdESSignatureProcessor(signature);
    Throwable exception = null;
    try {
      signatureProcessor.setTrustedCertificates(this.trustedCertStorage);

      // A null result is not an error here; it selects the signer-not-found branch further down.
      TElX509Certificate cert = findIssuerCertificate(signature.getSigner());

      verifier.state.digestAlgorithm = HashAlgorithms.hashAlgorithmName(signature.getDigestAlgorithm());

      verifier.state.contentType = SBStrUtils.oidToStr(signature.getContentType());

      verifier.state.hasTimestamps = (signature.getTimestampCount() > 0);

      verifier.state.signingTime = signature.getSigningTime();

      verifier.state.signingDate = CoreUtils.defaultDate();

      // Policy fields are filled only when the signature includes a policy; otherwise they keep
      // their reset values.
      if (signature.getSignaturePolicy().getIncluded()) {
        verifier.state.sigPolicyId = SBStrUtils.oidToStr(signature.getSignaturePolicy().getPolicyIdentifier());

        verifier.state.sigPolicyHash = signature.getSignaturePolicy().getPolicyHash().getHashValue();

        verifier.state.sigPolicyHashAlgorithm = HashAlgorithms.hashAlgorithmName(signature.getSignaturePolicy().getPolicyHash().getHashAlgorithm());

        int qualCount = signature.getSignaturePolicy().getQualifierCount();
        // Each URI qualifier overwrites sigPolicyUri, and each user-notice qualifier overwrites
        // the notice fields. With several qualifiers of one type, the last one wins.
        for (int i = 0; i <= qualCount - 1; ++i) {
          if (signature.getSignaturePolicy().getQualifier(i).getQualifierType() == TSBSigPolicyQualifierType.spqtURI) {
            verifier.state.sigPolicyUri = signature.getSignaturePolicy().getQualifier(i).getURI();
          } else {
            if (signature.getSignaturePolicy().getQualifier(i).getQualifierType() == TSBSigPolicyQualifierType.spqtUserNotice) {
              // The notice number array is resized to this qualifier's count and filled in order,
              // so a qualifier with no numbers leaves it empty.
              verifier.state.sigPolicyNoticeNumbers = CoreUtils.resizeInts(verifier.state.sigPolicyNoticeNumbers, signature.getSignaturePolicy().getQualifier(i).getNoticeNumberCount());
              int numberCount = signature.getSignaturePolicy().getQualifier(i).getNoticeNumberCount();
              for (int j = 0; j <= numberCount - 1; ++j) {
                verifier.state.sigPolicyNoticeNumbers[j] = signature.getSignaturePolicy().getQualifier(i).getNoticeNumber(j);
              }
              verifier.state.sigPolicyNoticeOrganization = signature.getSignaturePolicy().getQualifier(i).getOrganization();
              verifier.state.sigPolicyExplicitText = signature.getSignaturePolicy().getQualifier(i).getExplicitText();
            }
          }
        }
      }

      // The form checks run from the most complete forms down, and the first one that holds sets
      // the level. A signature that satisfies several forms gets the code of the earliest check,
      // and 0 when none hold.
      if (signatureProcessor.isBaselineLTA(false)) {
        verifier.state.level = 12;
      } else if (signatureProcessor.isExtendedA(false)) {
        verifier.state.level = 21;
      } else if (signatureProcessor.isBaselineLT(false)) {
        verifier.state.level = 11;
      } else if (signatureProcessor.isExtendedXLType2(false)) {
        verifier.state.level = 20;
      } else if (signatureProcessor.isExtendedXLType1(false)) {
        verifier.state.level = 19;
      } else if (signatureProcessor.isXLType2(false)) {
        verifier.state.level = 8;
      } else if (signatureProcessor.isXLType1(false)) {
        verifier.state.level = 7;
      } else if (signatureProcessor.isExtendedXType2(false)) {
        verifier.state.level = 18;
      } else if (signatureProcessor.isExtendedXType1(false)) {
        verifier.state.level = 17;
      } else if (signatureProcessor.isXType2(false)) {
        verifier.state.level = 6;
      } else if (signatureProcessor.isXType1(false)) {
        verifier.state.level = 5;
      } else if (signatureProcessor.isExtendedC(false)) {
        verifier.state.level = 16;
      } else if (signatureProcessor.isC(false)) {
        verifier.state.level = 4;
      } else if (signatureProcessor.isBaselineT()) {
        verifier.state.level = 10;
      } else if (signatureProcessor.isExtendedT()) {
        verifier.state.level = 15;
      } else if (signatureProcessor.isT()) {
        verifier.state.level = 3;
      } else if (signatureProcessor.isExtendedEPES()) {
        verifier.state.level = 14;
      } else if (signatureProcessor.isEPES()) {
        verifier.state.level = 2;
      } else if (signatureProcessor.isBaselineB()) {
        verifier.state.level = 9;
      } else if (signatureProcessor.isExtendedBES()) {
        verifier.state.level = 13;
      } else if (signatureProcessor.isBES()) {
        verifier.state.level = 1;
      } else {
        verifier.state.level = 0;
      }

      // Single-element arrays act as out-parameters. The SignatureFound handler may clear
      // canContinue so that neither validation branch runs, or clear deferred so that chain
      // validation is skipped. Both start true.
      boolean[] canContinueRef = CoreUtils.packBoolean(true);
      boolean[] deferredRef = CoreUtils.packBoolean(true);
      reportSignatureFound(entryNo, verifier.state.getIssuerRDN(), verifier.state.getSerialNumber(), verifier.state.getSubjectKeyID(), cert != null, canContinueRef, deferredRef);
      boolean canContinue = CoreUtils.unpackBoolean(canContinueRef);
      boolean deferred = CoreUtils.unpackBoolean(deferredRef);
      // Cryptographic validation runs only with a known signer certificate. Without one, and when
      // the handler allows continuing, the mode is set to 3 and reported without any check.
      if (cert != null && canContinue) {
        String eventName = this.eventPrefix;
        // Interception points give external code the signature and the processor before
        // validation. A null eventPrefix yields event names that start with a dot.
        fireIntercept(0, eventName != null ? eventName + ".BeforeSignatureValidate.CMSSignature" : ".BeforeSignatureValidate.CMSSignature", signature);
        eventName = this.eventPrefix;
        fireIntercept(0, eventName != null ? eventName + ".BeforeSignatureValidate.SignatureProcessor" : ".BeforeSignatureValidate.SignatureProcessor", signatureProcessor);

        // The CMS result is converted by cmsValidityCode, so for example csvInvalid stores 2.
        verifier.state.validationMode = cmsValidityCode(signature.validate());

        reportSignatureValidated(entryNo, verifier.state.getIssuerRDN(), verifier.state.getSerialNumber(), verifier.state.getSubjectKeyID(), verifier.state.validationMode);

        // For chain validation the processor is configured from the component settings and fed the
        // certificates, CRLs and OCSP responses gathered by refreshSignatures. It is also wired to
        // prepareValidator and finishValidator through the two callbacks.
        if (deferred) {
          signatureProcessor.setForceCompleteChainValidation(this.ignoreChainValidationErrors);
          signatureProcessor.setIgnoreChainValidationErrors(this.ignoreChainIssues);
          signatureProcessor.setPerformRevocationCheck(this.getValidationMode() != 0);
          signatureProcessor.setOfflineMode(this.isForceCompleteChainValidation());
          signatureProcessor.setGracePeriod(this.gracePeriod);

          // A non-empty signingTime fixes the validation moment; otherwise the processor keeps its
          // own default.
          if (!SBDateUtils.isEmptyDateTime(this.signingTime)) {
            signatureProcessor.setValidationMoment(this.signingTime);
          }

          loadChainStorages();
          PgpStorageUtils.loadCertList(certIndex, timestampCertStorage, false);
          PgpStorageUtils.loadCrlList(crlList, crlStorage, false);
          PgpStorageUtils.loadOcspList(ocspList, ocspStorage, false);

          signatureProcessor.setTrustedCertificates(this.trustedCertStorage);

          signatureProcessor.setOnCertValidatorPrepared(new TSBCAdESCertValidatorPreparedEvent(this));

          signatureProcessor.setOnCertValidatorFinished(new TSBCAdESCertValidatorFinishedEvent(this));

          eventName = this.eventPrefix;
          fireIntercept(0, eventName != null ? eventName + ".BeforeChainValidate.CMSSignature" : ".BeforeChainValidate.CMSSignature", signature);
          eventName = this.eventPrefix;
          fireIntercept(0, eventName != null ? eventName + ".BeforeChainValidate.SignatureProcessor" : ".BeforeChainValidate.SignatureProcessor", signatureProcessor);

          signatureProcessor.validate();

          // The validity and timeUnit read here are the values finishValidator wrote during
          // processor validation.
          reportChainValidated(entryNo, (cert != null) ? cert.getSubjectRDN().saveToDNString() : "", verifier.state.getValidity(), verifier.state.getTimeUnit());
        }
      } else if (cert == null && canContinue) {
        verifier.state.validationMode = 3;
        reportSignatureValidated(entryNo, verifier.state.getIssuerRDN(), verifier.state.getSerialNumber(), verifier.state.getSubjectKeyID(), verifier.state.validationMode);
      }

      // Timestamps are verified whatever happened above, including when the handler stopped
      // validation. Signature timestamps come first, then content timestamps, then validation
      // timestamps, each kind with its own type code. The guards skip a loop when its count is
      // zero.
      int timestampCount = signature.getTimestampCount();
      int timeIdx = 0;
      if (timestampCount - 1 >= 0) {
        do {
          verifier.verify(signature.getTimestamp(timeIdx), 12);
        } while (++timeIdx != timestampCount);
      }
      timestampCount = signature.getContentTimestampCount();
      timeIdx = 0;
      if (timestampCount - 1 >= 0) {
        do {
          verifier.verify(signature.getContentTimestamp(timeIdx), 5);
        } while (++timeIdx != timestampCount);
      }
      timestampCount = signature.getValidationTimestampCount();
      timeIdx = 0;
      if (timestampCount - 1 >= 0) {
        do {
          verifier.verify(signature.getValidationTimestamp(timeIdx), 0);
        } while (++timeIdx != timestampCount);
      }
    } catch (Throwable e) {
      exception = e;
    }
    CoreUtils.ignore(signatureProcessor);
    if (exception != null) {
      throw sneakyThrow(exception);
    }
  }


  /**
   * Process an individual timestamp in the signed container.
   */
  protected void processTimestamp(int index, SignatureSettings signatureItem, TElASiCTimestamp timestampToken) {
    // As in the CAdES path, the settings item is made current before any validation, so the
    // validator callbacks write into it.
    this.validatorSettingsItem = signatureItem;
    signatureItem.resetValidity();
    loadChainStorages();

    // A standalone timestamp is given level 1 and the digest algorithm of its TSP info.
    signatureItem.level = 1;

    signatureItem.digestAlgorithm = HashAlgorithms.hashAlgorithmName(timestampToken.getTSPInfo().getHashAlgorithm());

    // A null certificate is reported as not found but does not stop validation of the token
    // itself.
    TElX509Certificate cert = findIssuerCertificate(timestampToken.getTSPInfo().getSignerID());

    boolean[] canContinueRef = CoreUtils.packBoolean(true);
    boolean[] deferredRef = CoreUtils.packBoolean(true);
    reportSignatureFound(index, timestampToken.getTSPInfo().getSignerIssuerRDN(), timestampToken.getTSPInfo().getSignerSerialNumber(), timestampToken.getTSPInfo().getSignerSubjectKeyIdentifier(), cert != null, canContinueRef, deferredRef);
    boolean canContinue = CoreUtils.unpackBoolean(canContinueRef);
    boolean deferred = CoreUtils.unpackBoolean(deferredRef);

    // Token validation failures do not propagate. Any throwable yields mode 4, while a normal
    // result goes through asicValidityCode.
    if (canContinue) {
      try {
        signatureItem.validationMode = this.asicValidityCode(this.container.validate(timestampToken));
      } catch (Throwable ignored) {
        signatureItem.validationMode = 4;
      }
      reportSignatureValidated(index, timestampToken.getTSPInfo().getSignerIssuerRDN(), timestampToken.getTSPInfo().getSignerSerialNumber(), timestampToken.getTSPInfo().getSignerSubjectKeyIdentifier(), signatureItem.validationMode);
    }

    // Chain validation uses a separate validator that is configured and attached to the shared
    // certificateValidator. The validator is reattached to the default afterwards, also when
    // validation throws.
    if (deferred) {
      TElX509CertificateValidator validator = new TElX509CertificateValidator();
      Throwable exception = null;
      try {
        loadChainStorages();
        configureValidator(validator);
        this.certificateValidator.attachToValidator(validator);

        validator.setLookupCRLByNameIfDPNotPresent(true);

        // The token's embedded certificates are registered with the validator so that the chain
        // can be built from them.
        validator.addKnownCertificates(timestampToken.getTSPInfo().getCertificates());

        TElX509CertificateValidateResult result = new TElX509CertificateValidateResult();

        Throwable validationException = null;
        try {
          this.fireIntercept(0, this.eventPrefix != null ? this.eventPrefix + ".BeforeValidateTimestamp.Validator" : ".BeforeValidateTimestamp.Validator", validator);

          // When no signer certificate was found earlier, it is looked up in timestampCertStorage,
          // provided timestampCertificates is non-null. If it is still missing, no validate call
          // is made and the untouched result object is read.
          if (cert != null) {
            validator.validate(cert, null, this.forceCompleteChainValidation, timestampToken.getTSPInfo().getTime(), result);
          } else if (timestampCertificates != null) {
            cert = timestampToken.getTSPInfo().getSignerCertificate(timestampCertStorage);

            if (cert != null) {
              validator.validate(cert, null, this.forceCompleteChainValidation, timestampToken.getTSPInfo().getTime(), result);
            }
          }

          // Validity, reason and the validator's log text are copied into the item from the result
          // and the validator.
          signatureItem.validity = HashAlgorithms.certValidityCode(result.Validity);
          signatureItem.timeUnit = HashAlgorithms.certReasonCode(result.Reason);
          signatureItem.policyName = validator.getInternalLogger().getLog().getText();
        } catch (Throwable e) {
          validationException = e;
        }
        {
          // The result object is released before any validation exception is passed to the outer
          // handler.
          CoreUtils.ignore(result);
          if (validationException != null) {
            throw sneakyThrow(validationException);
          }
        }
      } catch (Throwable e) {
        exception = e;
      }
      {
        this.certificateValidator.attachDefaultValidator(validator);
        CoreUtils.ignore(validator);
        if (exception != null) {
          throw sneakyThrow(exception);
        }
      }
      reportChainValidated(index, (cert != null) ? cert.getSubjectRDN().saveToDNString() : "", signatureItem.getValidity(), signatureItem.getTimeUnit());
    } else {
      // When the handler turns off chain validation, validity is set to 3 and no ChainValidated
      // notification is sent.
      signatureItem.validity = 3;
    }

  }

  /**
   * Process an individual entry in the signed container.
   */
  protected void processXAdESEntry(int entryNo, SignatureSettings settings, TElASiCXAdESSignatureEntry entry) {
    TElX509Certificate cert = null;
    TElXMLKeyInfoX509Data x509Data = null;

    this.validatorSettingsItem = settings;
    settings.resetValidity();
    // The entry's XAdES processor is cast to TElXAdESVerifier, and its callbacks are configured
    // before anything reads from it.
    TElXAdESVerifier verifier = (TElXAdESVerifier)entry.getXAdESProcessor();
    this.configureCallbacks(verifier);

    loadChainStorages();
    // The level comes from the processor's XAdES form, converted by versionToCode.
    settings.level = ProtocolFlags.versionToCode((short)verifier.getXAdESForm());

    settings.digestAlgorithm = HashAlgorithms.hashAlgorithmName(entry.getHashAlgorithm());

    String eventName = this.eventPrefix;
    this.fireIntercept(0, eventName != null ? eventName + ".BeforeValidateSignature.XMLVerifier" : ".BeforeValidateSignature.XMLVerifier", entry.getVerifier());
    eventName = this.eventPrefix;
    this.fireIntercept(0, eventName != null ? eventName + ".BeforeValidateSignature.XAdESVerifier" : ".BeforeValidateSignature.XAdESVerifier", verifier);

    // The signer certificate comes from the first X509Data key info item that yields one. That is
    // its own certificate, or else the certificate its storage's first chain points to, or else
    // the storage's first certificate. X509Data items with nothing usable are passed over, and
    // x509Data keeps the last item examined.
    int itemIdx = 0;
    int infoCount = entry.getVerifier().getSignature().getKeyInfo().getCount();
    for (int i = 0; i <= infoCount - 1; ++i) {
      if (entry.getVerifier().getSignature().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data) {
        x509Data = entry.getVerifier().getSignature().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data ? (TElXMLKeyInfoX509Data)entry.getVerifier().getSignature().getKeyInfo().getItem(i) : (TElXMLKeyInfoX509Data)null;
        if (x509Data.getCertificate() != null) {
          cert = x509Data.getCertificate();
        } else if (x509Data.getCertStorage() != null && x509Data.getCertStorage().getCount() > 0) {
          if (x509Data.getCertStorage().getChainCount() > 0) {
            cert = x509Data.getCertStorage().getCertificate(x509Data.getCertStorage().getChain(0));
          } else {
            cert = x509Data.getCertStorage().getCertificate(0);
          }
        }

        // signerIndex and signerName are set only if the certificate is already in certIndex.
        // Otherwise they keep their reset values.
        if (cert != null) {
          // signatureCount receives the certificate's position in certIndex, the same value
          // refreshSignatures stores for this entry.
          itemIdx = certIndex.count();
          for (int j = 0; j <= itemIdx - 1; ++j) {
            if (certIndex.getEntry(j).getCertificate().sameCertificate(cert)) {
              settings.signatureCount = j;
              settings.signerName = cert.getSubjectRDN().saveToDNString();
              break;
            }
          }
          // The outer loop stops at the first X509Data that produced a certificate, whether or not
          // that certificate was found in certIndex.
          break;
        }
      }
    }
    this.fillSignerInfo(settings, cert);
    boolean[] canContinueRef = CoreUtils.packBoolean(true);
    boolean[] deferredRef = CoreUtils.packBoolean(true);
    reportSignatureFound(entryNo, settings.getIssuerRDN(), settings.getSerialNumber(), settings.getSubjectKeyID(), cert != null, canContinueRef, deferredRef);
    boolean canContinue = CoreUtils.unpackBoolean(canContinueRef);
    boolean deferred = CoreUtils.unpackBoolean(deferredRef);
    // If the handler stops processing, the mode is 1 with a certificate and 3 without. The method
    // then returns without a SignatureValidated notification and without chain validation.
    if (!canContinue) {
      if (cert != null) {
        settings.validationMode = 1;
      } else {
        settings.validationMode = 3;
      }
      return;
    }
    // The validity stored on the entry by container validation is converted here. Only mode 0
    // leads to the further checks below.
    settings.validationMode = asicValidityCode(entry.getValidity());

    if (verifier != null) {
      eventName = this.eventPrefix;
      this.fireIntercept(0, eventName != null ? eventName + ".AfterPrepareVerifier.XAdESVerifier" : ".AfterPrepareVerifier.XAdESVerifier", verifier);
      // For a valid entry the processor results are copied. For XAdES, a preliminary
      // verifySignature call with both flags false can downgrade the mode to 2.
      if (settings.validationMode == 0) {
        this.copyVerifierResult(verifier, settings);
        if (settings.getXAdES()) {
          if (!verifySignature(verifier, entryNo, settings, false, false)) {
            settings.validationMode = 2;
          }
        }
      }
    } else {
      this.copyVerifierResult(verifier, settings);
    }

    reportSignatureValidated(entryNo, settings.getIssuerRDN(), settings.getSerialNumber(), settings.getSubjectKeyID(), settings.validationMode);

    // A non-zero mode ends processing after the SignatureValidated notification, so neither chain
    // nor XAdES verification runs.
    if (settings.validationMode != 0) {
      return;
    }

    // XAdES entries go through a full verifySignature call that receives deferred. Plain XML
    // signatures validate the certificate only when deferred is set, using the key info storage
    // when an X509Data item was seen.
    if (settings.getXAdES()) {
      eventName = this.eventPrefix;
      this.fireIntercept(0, eventName != null ? eventName + ".BeforeVerifyXAdES.XAdESVerifier" : ".BeforeVerifyXAdES.XAdESVerifier", verifier);

      loadChainStorages();
      Throwable exception = null;
      try {
        verifySignature(verifier, entryNo, settings, deferred, true);
      } catch (Throwable e) {
        exception = e;
      }
      {
        // clearStorages runs after verification whether or not it throws, and only then is the
        // exception rethrown.
        clearStorages();
        if (exception != null) {
          throw sneakyThrow(exception);
        }
      }
    } else {
      if (deferred) {

        loadChainStorages();
        Throwable exception = null;
        try {
          if (x509Data != null) {
            validateCertificate(entryNo, settings, cert, x509Data.getCertStorage());
          } else {
            validateCertificate(entryNo, settings, cert, null);
          }
        } catch (Throwable e) {
          exception = e;
        }
        {
          clearStorages();
          if (exception != null) {
            throw sneakyThrow(exception);
          }
        }
      }
    }
  }


  /**
   * Sets the path for the extracted files.
   */
  public void setExtractPath(String path) {
    this.extractPath = path;
  }

  /**
   * Sends notification on the file extraction start.
   */
  protected void fireFileExtractionStart(String name, long size, String modified, boolean[] canContinue, String[] path) {
    // The arrays are out-parameters: the listener can clear canContinue or replace the extraction
    // path, and the start callback reads both afterwards.
    if (this.eventSink != null) {
      (this.eventSink instanceof ContainerEventListener ? (ContainerEventListener)this.eventSink : null).fireFileExtractionStart(name, size, modified, canContinue, path);
    }
  }

  /**
   * Applies a configuration setting.
   */
  @Override
  protected void applySetting(String name, String value) {
    // The name comparison ignores case, and the value is parsed by the shared codec. Every other
    // setting is passed to the base class.
    if (CoreUtils.equalsIgnoreCaseNullable(name, "UseUTF8Filenames")) {
      useUtf8Filenames = Descriptor.instance.toBoolean(value);
    } else {
      super.applySetting(name, value);
    }
  }

  /**
   * Compresses ASiC container.
   */
  protected void compressContainer(TElASiCContainer container, boolean updateMode) {
    try {
      // The update mode is applied to the container before compression, whichever target is used
      // below.
      container.setUpdateMode(updateMode);

      // There are three targets. With no output name and no stream, the bytes go to outputData.
      // With only a stream, they go to that stream, optionally through a temporary file. With a
      // name, they go to a file, which is rewritten in place when it is the same as the input.
      if (SBStrUtils.stringIsEmpty(this.outputFileName)) {
        if (this.outputStream == null) {
          TElMemoryStream mem = new TElMemoryStream();
          {
            Throwable compressException = null;
            try {
              // Compressing into a memory stream lets outputData receive the whole archive. The
              // stream is released even when compression fails.
              container.compress(mem);

              outputData = StreamUtils.readAllBytes(mem);
            } catch (Throwable e) {
              compressException = e;
            }
            {
              CoreUtils.ignore(mem);
              if (compressException != null) {
                throw sneakyThrow(compressException);
              }
            }
          }
        } else {
          TElStream oStream;
          if (SBStrUtils.stringIsEmpty(tempPath)) {
            // The output stream is wrapped in a memory stream or a temporary file stream,
            // depending on tempPath. The wrapper is closed and released in all cases before any
            // compression error is rethrown.
            oStream = new TElMemoryStream(null, this.outputStream);
          } else {
            oStream = new TElTempFileStream(tempPath, this.outputStream);
          }
          {
            Throwable compressException = null;
            try {
              container.compress(oStream);
            } catch (Throwable e) {
              compressException = e;
            }
            {
              oStream.close();
              CoreUtils.ignore(oStream);
              if (compressException != null) {
                throw sneakyThrow(compressException);
              }
            }
          }
        }
      } else {
        // Same input and output names compress in place, matching the flag openInput passed when
        // it opened the file.
        if (SBStrUtils.stringEquals(this.inputFileName, this.outputFileName)) {
          container.compress();
        } else {
          container.compress(this.outputFileName);
        }
      }
    } catch (Exception e) {
      // Failures are rethrown through throwWithMessage with a compression message.
      StreamUtils.throwWithMessage(e, "Failed to compress the ASiC container");
    }

  }

  /**
   * Add timestamp from the signed data block.
   */
  void addTimestampInfo(TElClientTSPInfo info, int timestampType, int signatureIndex, SignatureSettings sigItem, TElMemoryCertStorage certStorage) {
    // Each TSP token becomes a TspTokenInfo that is appended to timestampInfoList and tagged with
    // signatureIndex, the flat slot of its signature. removeSignature later drops or shifts these
    // tags.
    TspTokenInfo tspItem = new TspTokenInfo();
    tspItem.loadFromInfo(info);

    tspItem.setTimestampType(timestampType);

    // The signer certificate is looked for in the supplied storage first. The issuer lookup is the
    // fallback, and a certificate found that way is added to certIndex.
    TElX509Certificate cert = info.getSignerCertificate(certStorage);

    if (cert == null) {
      cert = findIssuerCertificate(info.getSignerID());
      if (cert != null) {
        PgpStorageUtils.addCertToList(cert, certIndex, false);
      }
    }

    if (cert != null) {
      // matchIndex records where findCertificateIndex places the signer, and tsaUri is set to the
      // signer's subject distinguished name.
      tspItem.setMatchIndex(findCertificateIndex(cert));

      tspItem.setTsaUri(cert.getSubjectRDN().saveToDNString());
    }

    // The token's own certificates are also merged into certIndex.
    PgpStorageUtils.saveCertList(info.getCertificates(), certIndex, false);

    tspItem.setLookupIndex(signatureIndex);
    timestampInfoList.add(tspItem);


    // Marks the owning item as timestamped once it has at least one recorded token.
    sigItem.hasTimestamps = true;
  }

  /**
   * Pre-configures a validator prior to the verification.
   */
  protected void prepareValidator(TElX509CertificateValidator validator, TElX509Certificate cert) {
    // Used as the CAdES processor's prepared callback. It applies the component's validator
    // configuration and attaches the shared certificateValidator.
    configureValidator(validator);
    this.certificateValidator.attachToValidator(validator);
  }


  /**
   * Performs final verification steps.
   */
  protected void finishValidator(TElX509CertificateValidator validator, TElX509Certificate cert, TSBCertificateValidity validity, int reason) {
    // Used as the finished callback. It stores the validator log, validity and reason in
    // validatorSettingsItem, which must already point at the current item, then reattaches the
    // default validator.
    this.validatorSettingsItem.setValidity(validator.getInternalLogger().getLog().getText(), validity, reason);
    this.certificateValidator.attachDefaultValidator(validator);
  }


  /**
   * Loads archive entries recursively.
   */
  protected void loadDirectoryEntries(TElZipArchiveDirectoryEntry dir) {
    // Depth-first walk in which each child is appended before its own children are loaded, so
    // fileList lists a directory before its contents. Example: a directory a/ holding b.txt yields
    // a/ first and then a/b.txt.
    int count = dir.getEntriesCount();
    int pos = 0;

    if (count - 1 >= 0) {
      do {
        ArchiveEntry entry = new ArchiveEntry();
        {
          Throwable exception = null;
          try {
            entry.loadFromEntry(dir.getEntry(pos));
            // Every entry, file or directory alike, is tagged with entry type 1.
            entry.setEntryType(1);

            this.fileList.add(entry);
          } catch (Throwable e) {
            exception = e;
          }
          {
            // An entry that failed to load or to be added is released before the exception is
            // rethrown.
            if (exception != null) {
              CoreUtils.ignore(entry);
              throw sneakyThrow(exception);
            }
          }
        }

        if (dir.getEntry(pos).getIsDirectory()) {
          this.loadDirectoryEntries(dir.getEntry(pos));
        }
      } while (++pos != count);
    }
  }

  /**
   * Opens container given the already defined input file name or the input stream.
   */
  protected void openDocument(boolean force) {
    // Unlike openContainer, this path can create a new container when no input is given.
    if (this.container != null) {
      CoreUtils.throwIntError(1048579, "The document is already opened");
    }

    container = newContainer();

    // no input given: create a new container from scratch
    if ((SBStrUtils.stringIsEmpty(inputFileName)) && (inputStream == null) && (inputData == null || inputData.length == 0)) {
      container.createContainer();

      // A new container takes the form chosen by extendedForm. Choosing the simple form while
      // force is set raises an error.
      if (this.extendedForm) {
        container.setSignatureForm(TSBASiCSignatureForm.asfExtended);
      } else {
        container.setSignatureForm(TSBASiCSignatureForm.asfSimple);
        if (force) {
          CoreUtils.throwIntError(1048578, "ASiC-S can only be used with a single input document");
        }
      }
      return;
    }

    // otherwise open the container
    containerStream = openInput(container);

    // Is the component trying to process a simple container with many files?
    if (container.getSignatureForm() == TSBASiCSignatureForm.asfSimple && force) {
      CoreUtils.throwIntError(1048578, "ASiC-S can only be used with a single input document");
    }
  }

  /**
   * Fires the ContainerLoaded event.
   */
  protected void fireContainerLoaded(boolean[] closeWhenError) {
    // The flag starts false; notifyContainerLoaded cancels with an error when the listener sets it
    // true.
    if (this.eventSink != null) {
      (this.eventSink instanceof ContainerEventListener ? (ContainerEventListener)this.eventSink : null).fireContainerLoaded(closeWhenError);
    }
  }

  /**
   * Extracts entry given its name.
   */
  public void extractEntry(String name) {
    if (!(this.container != null)) {
      CoreUtils.throwIntError(1048579, "The document is not opened");
    }
    try {
      // idle is lowered so the extraction callbacks act on this extraction. It is restored in
      // finally, even when the entry is missing or extraction fails.
      this.idle = false;
      {
        try {
          // The entry is looked up by its full path in the archive. A missing entry and a
          // directory both raise the same error code, with different messages.
          TElZipArchiveDirectoryEntry entry = container.getDirectory().entryWithPath(name);

          if (entry != null) {
            if (!entry.getIsDirectory()) {
              container.extract(entry, this.extractPath);
            } else {
              CoreUtils.throwIntError(1048583, "The archive entry is a directory");
            }
          } else {
            CoreUtils.throwIntError(1048583, "The specified file was not found in archive");
          }
        } finally {
          this.idle = true;
        }
      }
    } catch (XmlSecurityException e) {
      // XmlSecurityException passes through unchanged; any other exception is rewrapped with a
      // generic message.
      throw e;
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
    }
  }

  /**
   * Converts a CMS validity code to its numeric form.
   */
  final int toCmsCode(TSBCMSSignatureValidity validity) {
    // Same mapping as cmsValidityCode, so a null validity gives 4.
    return cmsValidityCode(validity);
  }

  /**
   * Returns the current value of a configuration setting.
   */
  @Override
  protected String readSetting(String name) {
    return CoreUtils.equalsIgnoreCaseNullable(name, "UseUTF8Filenames") ? Descriptor.instance.format(this.useUtf8Filenames) : super.readSetting(name);
  }

  /**
   * Finds a certificate based on the provided issuer.
   */
  final TElX509Certificate findCertificate(TElPKCS7Issuer issuer) {
    // Same search as findIssuerCertificate: certIndex first, then timestampCertificates, with null
    // when nothing matches.
    return findIssuerCertificate(issuer);
  }

  /**
   * Invoked upon close.
   */
  protected void onClose() {
  }

  /**
   * Removes the ASiC signature at the specified index.
   */
  protected void removeSignature(int signatureIndex) {
    if (signatureIndex < 0 || signatureIndex >= this.signatureList.count()) {
      CoreUtils.throwIndexError(signatureIndex, "Index out of bounds");
    }

    // The loop finds the container signature that owns the flat index. It records startIndex, the
    // signature's first flat slot, and entryCount, its number of slots. Example: CAdES with two
    // entries (0, 1), a timestamp (2) and XAdES with three entries (3, 4, 5). Index 4 finds the
    // XAdES signature with startIndex 3 and entryCount 3.
    TElASiCSignature signature = null;
    int count = container.getASiCSignatureCount();
    boolean found = false;
    int index = 0;
    int flatIndex = 0;
    int entryCount = 0;
    int startIndex = 0;
    for (index = 0; index <= count - 1; ++index) {
      TElASiCCAdESSignature cadES = null;
      TElASiCXAdESSignature xadES = null;

      signature = container.getASiCSignatures(index);


      if (signature instanceof TElASiCCAdESSignature) {
        cadES = signature instanceof TElASiCCAdESSignature ? (TElASiCCAdESSignature)signature : (TElASiCCAdESSignature)null;
        entryCount = cadES.getSignatureEntryCount();
        for (int entry = 0; entry <= entryCount - 1; ++entry) {
          if (entry == 0) {
            startIndex = flatIndex;
          }
          if (flatIndex == signatureIndex) {
            entryCount = cadES.getSignatureEntryCount();
            found = true;
            break;
          } else {
            ++flatIndex;
          }
        }
      } else if (signature instanceof TElASiCXAdESSignature) {
        xadES = signature instanceof TElASiCXAdESSignature ? (TElASiCXAdESSignature)signature : (TElASiCXAdESSignature)null;
        entryCount = xadES.getSignatureEntryCount();
        for (int entry = 0; entry <= entryCount - 1; ++entry) {
          if (entry == 0) {
            startIndex = flatIndex;
          }
          if (flatIndex == signatureIndex) {
            entryCount = xadES.getSignatureEntryCount();
            found = true;
            break;
          } else {
            ++flatIndex;
          }
        }
      } else if (signature instanceof TElASiCTimestamp) {
        if (flatIndex == signatureIndex) {
          found = true;
          entryCount = 1;
          startIndex = flatIndex;
          break;
        } else {
          startIndex = flatIndex;
          ++flatIndex;
        }
      }

      if (found) {
        break;
      }
    }

    // The whole container signature is deleted, together with its manifest when it has one, even
    // when the index named a single entry.
    if (found) {
      if (signature.getManifest() != null) {
        container.deleteManifest(signature.getManifest(), false);
      }

      container.deleteSignature(signature);
      // Removing at startIndex repeatedly drops all of the signature's slots, because each removal
      // shifts the rest down. In the example, slots 3, 4 and 5 go.
      int pos = 0;
      if (entryCount - 1 >= 0) {
        do {
          this.signatureList.removeAndRelease(startIndex);
        } while (++pos != entryCount);
      }

      // Timestamp infos tagged with the removed slots are dropped, and those after them shift down
      // by entryCount, so in the example tag 6 becomes 3. pos advances only when nothing was
      // removed at it.
      pos = 0;
      while (pos < timestampInfoList.count()) {
        int lookupIndex = timestampInfoList.getItem(pos).getLookupIndex();

        if (lookupIndex >= startIndex && lookupIndex < startIndex + entryCount) {
          timestampInfoList.removeAndRelease(pos);
        } else {
          if (lookupIndex >= startIndex + entryCount) {
            timestampInfoList.getItem(pos).setLookupIndex(lookupIndex - entryCount);
          }
          ++pos;
        }
      }
    } else {
      // Not finding the slot means signatureList and the container disagree, which is reported as
      // an error.
      CoreUtils.throwIntError(1048579, "Inconsistent state");
    }
  }

  /**
   * Compresses the given container to the configured output.
   */
  final void compressTo(TElASiCContainer otherContainer, boolean updateMode) {
    // Writes the given container, not necessarily the open one, to the configured output target.
    compressContainer(otherContainer, updateMode);
  }

  /**
   * Closes the opened container and releases its input stream.
   */
  protected void closeDocument(boolean save) {
    // Only byte or stream input owns containerStream; file input leaves it null.
    if (SBStrUtils.stringIsEmpty(inputFileName)) {
      if (this.containerStream != null) {
        this.containerStream.close();
        CoreUtils.ignore(this.containerStream);
        this.containerStream = null;
      }
    }
    // Entries are cleared, the container is closed and the onClose hook is called. Only then is
    // the container released and set to null, which allows a new document to be opened.
    this.fileList.clear();

    this.container.close();

    this.onClose();

    CoreUtils.ignore(this.container);
    this.container = null;
  }

  /**
   * Creates a new container and opens it with the provided input and output streams.
   */
  protected void openContainer() {
    // Raises an error while a document is open. Unlike openDocument there is no create-new path,
    // so openInput fails when no input is set.
    if (this.container != null) {
      CoreUtils.throwIntError(1048579, "The document is already opened");
    }
    this.container = newContainer();
    this.containerStream = openInput(this.container);
  }


  /**
   * Verifies signature at the provided index.
   */
  public void validateSignature(int index) {
    if (!(container != null)) {
      CoreUtils.throwIntError(1048579, "The document is not opened");
    }
    try {
      // Validation runs on the single slot only; other items in signatureList and the validating
      // flag are left as they are.
      this.validateSignatureAt(index);
    } catch (XmlSecurityException e) {
      throw e;
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
    }
  }

  /**
   * Compresses the given container to the configured output.
   */
  final void saveContainer(TElASiCContainer otherContainer, boolean updateMode) {
    compressContainer(otherContainer, updateMode);
  }

  /**
   * Configures whether ASiC-E format should be used.
   */
  public void setExtendedForm(boolean value) {
    this.extendedForm = value;
  }

  /**
   * Loads list of entries.
   */
  protected void loadEntries() {
    this.fileList.clear();

    loadDirectoryEntries(container.getDirectory());
  }

  /**
   * For a given signature, extract the files signed with this signature only.
   */
  public void extractSignedFiles(int index) {
    if (!(container != null)) {
      CoreUtils.throwIntError(1048579, "The document is not opened");
    }

    if (index < 0 || index >= this.signatureList.count()) {
      CoreUtils.throwIndexError(index, "Index out of bounds");
    }

    try {
      // The item is fetched before idle is lowered, so an error here leaves idle unchanged.
      SignatureSettings signature = this.getAsicSignatureList().getItem(index);

      this.idle = false;
      {
        try {
          // Only the direct entries of the archive's root directory are scanned. Directories and
          // the mimetype entry are skipped, and a file is extracted when its name appears in the
          // item's fileNames.
          int count = container.getDirectory().getEntriesCount();
          int entryIdx = 0;

          if (count - 1 >= 0) {
            do {
              TElZipArchiveDirectoryEntry dirEntry = container.getDirectory().getEntry(entryIdx);

              if (!dirEntry.getIsDirectory()) {
                if (!SBStrUtils.stringEquals(dirEntry.getFileName(), SBASiCContainer.ASiCMimeTypeEntry)) {
                  if (signature.fileNames.indexOf(dirEntry.getFileName()) >= 0) {
                    container.extract(dirEntry, this.extractPath);
                  }
                }
              }
            } while (++entryIdx != count);
          }
        } finally {
          this.idle = true;
        }
      }
    } catch (XmlSecurityException e) {
      throw e;
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
    }
  }

  /**
   * Compresses the given container to the configured output.
   */
  final void saveContainerCopy(TElASiCContainer otherContainer, boolean updateMode) {
    compressContainer(otherContainer, updateMode);
  }

  /**
   * Optionally stores the container in progress and closes the session.
   */
  public void sign(boolean force) {
    if (!(container != null)) {
      CoreUtils.throwIntError(1048579, "The document is not opened");
    }

    if (!this.editMode) {
      CoreUtils.throwIntError(1048579, "The component is not in edit mode");
    }

    try {
      // outputData is emptied first, so it holds only what compression writes here, or stays empty
      // when force is false.
      outputData = CoreUtils.emptyBytes();

      if (force) {
        String eventName = this.eventPrefix;
        fireIntercept(0, eventName != null ? eventName + ".BeforeSign.ASiCContainer" : ".BeforeSign.ASiCContainer", container);

        // Compression runs only with force, and before closing, while the container is still open.
        compressContainer(container, this.updateMode);
      }
      {
        Throwable closeException = null;
        try {
          closeDocument(force);
        } catch (Throwable e) {
          closeException = e;
        }
        {
          // Edit mode is left and the storages are cleared even when closing throws; the close
          // error is rethrown afterwards.
          this.editMode = false;
          finishOperation();
          if (closeException != null) {
            throw sneakyThrow(closeException);
          }
        }
      }
    } catch (XmlSecurityException e) {
      throw e;
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
    }
  }


  /**
   * Refreshes list of signatures.
   */
  protected void refreshSignatures() {
    // Every derived list is cleared and the validator target is reset to the component's own item,
    // so nothing from an earlier document survives.
    this.certIndex.clear();
    this.crlList.clear();
    this.ocspList.clear();
    this.signatureList.clear();
    this.validatorSettingsItem = this.signatureItem;

    this.timestampInfoList.clear();

    String signedFile = "";
    // For a simple-form container, the name of the single signed entry is passed to every loader
    // below.
    if ((container.getSignatureForm() == TSBASiCSignatureForm.asfSimple) && (container.aSiCSSignedEntry() != null)) {
      signedFile = container.aSiCSSignedEntry().getFileName();
    }

    // These temporary storages collect validation data from all signatures and are released at the
    // end, also on failure.
    TElMemoryCertStorage certs = new TElMemoryCertStorage(null);
    TElMemoryCRLStorage crls = new TElMemoryCRLStorage(null);
    TElOCSPResponseStorage ocsps = new TElOCSPResponseStorage();
    Throwable exception = null;
    try {
      int count = this.container.getASiCSignatureCount();
      int counter = 0;

      // The first pass gathers validation data from every signature. After purify, it fills
      // certIndex, so signer lookups in the second pass can find certificates that are embedded in
      // other signatures.
      if (count - 1 >= 0) {
        do {
          this.container.getASiCSignatures(counter).extractAllValidationElements(certs, crls, ocsps);
        } while (++counter != count);
      }

      // The storages are purified, then copied into certIndex, crlList and ocspList.
      certs.purify();
      crls.purify();
      ocsps.purify();

      PgpStorageUtils.saveCertList(certs, certIndex, true);
      PgpStorageUtils.saveCrlList(crls, crlList, true, false);
      PgpStorageUtils.saveOcspList(ocsps, ocspList, true, false);

      int sigCount = this.container.getASiCSignatureCount();
      int k = 0;
      // count is reused as the signature index for the second pass. k counts flat slots in the
      // same order that validateSignatureAt and removeSignature use.
      count = 0;

      if (sigCount - 1 >= 0) {
        do {
          TElASiCSignature signature = this.container.getASiCSignatures(count);

          if (signature instanceof TElASiCCAdESSignature) {
            TElASiCCAdESSignature cadES = signature instanceof TElASiCCAdESSignature ? (TElASiCCAdESSignature)signature : (TElASiCCAdESSignature)null;
            int entryCount = cadES.getSignatureEntryCount();
            for (int entryIdx = 0; entryIdx <= entryCount - 1; ++entryIdx) {
              SignatureSettings sigItem = new SignatureSettings();
              try {
                sigItem.loadFromCAdES(cadES, cadES.getSignatureEntries(entryIdx), signedFile);
              } catch (Throwable e) {
                CoreUtils.ignore(sigItem);
                throw sneakyThrow(e);
              }

              // The signer comes from the CMS signature itself, with the issuer lookup as
              // fallback. A certificate found by the lookup is added to certIndex so that the
              // position search below finds it.
              TElX509Certificate cert = cadES.getSignatureEntries(entryIdx).getSignature().findSigningCertificate();
              if (cert == null) {
                cert = findIssuerCertificate(cadES.getSignatureEntries(entryIdx).getSignature().getSigner());
                if (cert != null) {
                  PgpStorageUtils.addCertToList(cert, certIndex, false);
                }
              }
              if (cert != null) {
                int idx = certIndex.count();
                for (int i = 0; i <= idx - 1; ++i) {
                  if (certIndex.getEntry(i).getCertificate().sameCertificate(cert)) {
                    sigItem.signatureCount = i;
                    sigItem.signerName = cert.getSubjectRDN().saveToDNString();
                    break;
                  }
                }
              }

              // Signature timestamps, content timestamps and validation timestamps are recorded in
              // that order, all tagged with slot k. Validation timestamps take their type code
              // from timestampTypeCode.
              int timestampCount = cadES.getSignatureEntries(entryIdx).getSignature().getTimestampCount();
              int timeIdx = 0;
              if (timestampCount - 1 >= 0) {
                do {
                  this.addTimestampInfo(cadES.getSignatureEntries(entryIdx).getSignature().getTimestamp(timeIdx).getInfo(), 12, k, sigItem, certs);
                } while (++timeIdx != timestampCount);
              }
              timestampCount = cadES.getSignatureEntries(entryIdx).getSignature().getContentTimestampCount();
              timeIdx = 0;
              if (timestampCount - 1 >= 0) {
                do {
                  this.addTimestampInfo(cadES.getSignatureEntries(entryIdx).getSignature().getContentTimestamp(timeIdx).getInfo(), 5, k, sigItem, certs);
                } while (++timeIdx != timestampCount);
              }
              timestampCount = cadES.getSignatureEntries(entryIdx).getSignature().getValidationTimestampCount();
              timeIdx = 0;
              if (timestampCount - 1 >= 0) {
                do {
                  this.addTimestampInfo(cadES.getSignatureEntries(entryIdx).getSignature().getValidationTimestamp(timeIdx).getInfo(), HashAlgorithms.timestampTypeCode(cadES.getSignatureEntries(entryIdx).getSignature().getValidationTimestamp(timeIdx).getTimestampType()), k, sigItem, certs);
                } while (++timeIdx != timestampCount);
              }

              this.signatureList.add(sigItem);
              ++k;
            }
          } else if (signature instanceof TElASiCXAdESSignature) {
            TElASiCXAdESSignature xadES = signature instanceof TElASiCXAdESSignature ? (TElASiCXAdESSignature)signature : (TElASiCXAdESSignature)null;

            int entryCount = xadES.getSignatureEntryCount();
            int entryIdx = 0;

            if (entryCount - 1 >= 0) {
              do {
                TElXMLVerifier verifier;

                SignatureSettings sigItem = new SignatureSettings();
                try {

                  // The XML verifier result is copied first, then the XAdES processor result and
                  // its timestamps, and loadFromXAdES runs last on the same item.
                  verifier = xadES.getSignatureEntries(entryIdx).getVerifier();

                  if (verifier != null) {
                    this.copyXmlVerifierResult(verifier, sigItem);
                  }

                  TElXAdESVerifier xadesP = (TElXAdESVerifier)xadES.getSignatureEntries(entryIdx).getXAdESProcessor();
                  if (xadesP != null) {
                    this.configureCallbacks(xadesP);

                    this.copyVerifierResult(xadesP, sigItem);

                    reportTimestamps(k, xadesP);
                  }

                  sigItem.loadFromXAdES(xadES, xadES.getSignatureEntries(entryIdx), signedFile);
                } catch (Throwable e) {
                  CoreUtils.ignore(sigItem);
                  throw sneakyThrow(e);
                }

                TElX509Certificate cert = xadES.getSignatureEntries(entryIdx).getSigningCertificate();
                if (cert != null) {
                  int idx = certIndex.count();
                  for (int i = 0; i <= idx - 1; ++i) {
                    if (certIndex.getEntry(i).getCertificate().sameCertificate(cert)) {
                      sigItem.signatureCount = i;
                      sigItem.signerName = cert.getSubjectRDN().saveToDNString();
                      break;
                    }
                  }
                }

                this.signatureList.add(sigItem);

                ++k;
              } while (++entryIdx != entryCount);
            }
          } else if (signature instanceof TElASiCTimestamp) {

            SignatureSettings sigItem = new SignatureSettings();
            try {
              sigItem.loadFromTimestamp(signature instanceof TElASiCTimestamp ? (TElASiCTimestamp)signature : (TElASiCTimestamp)null, signedFile);
            } catch (Throwable e) {
              CoreUtils.ignore(sigItem);
              throw sneakyThrow(e);
            }
            // A timestamp's signer is taken from its TSP info, and its position comes from the
            // same certIndex search.
            TElX509Certificate cert = signature instanceof TElASiCTimestamp ? ((TElASiCTimestamp)signature).getTSPInfo().getSignerCertificate() : (TElX509Certificate)null;
            if (cert != null) {
              int idx = certIndex.count();
              for (int i = 0; i <= idx - 1; ++i) {
                if (certIndex.getEntry(i).getCertificate().sameCertificate(cert)) {
                  sigItem.signatureCount = i;
                  sigItem.signerName = cert.getSubjectRDN().saveToDNString();
                  break;
                }
              }
            }

            this.signatureList.add(sigItem);

            ++k;
          }
        } while (++count != sigCount);
      }
    } catch (Throwable e) {
      exception = e;
    }
    {
      CoreUtils.ignore(certs);
      CoreUtils.ignore(crls);
      CoreUtils.ignore(ocsps);
      if (exception != null) {
        throw sneakyThrow(exception);
      }
    }
    // Clears the all-valid flag, so getAllSignaturesValid reports false until validateSignatures
    // runs.
    this.validating = false;
  }

  /**
   * Removes the signature at the specified index.
   */
  final void deleteSignature(int index) {
    removeSignature(index);
  }

  /**
   * Compresses the given container to the configured output.
   */
  final void saveContainerTo(TElASiCContainer otherContainer, boolean updateMode) {
    compressContainer(otherContainer, updateMode);
  }

  /**
   * Closes the opened container.
   */
  final void closeDocumentNow(boolean save) {
    closeDocument(save);
  }

  /**
   * Verifies all signatures in the container in progress.
   */
  protected void validateSignatures() {
    // The flag starts true and is cleared below when any item ends with a non-zero mode.
    this.validating = true;
    Throwable exception = null;
    try {
      // The list item for each slot is picked by the running counter, so signatureList must have
      // been built by refreshSignatures from this same container.
      int count = container.getASiCSignatureCount();
      int counter = 0;
      int sigIdx = 0;
      if (count - 1 >= 0) {
        do {
          TElASiCSignature signature = this.container.getASiCSignatures(sigIdx);

          if (signature instanceof TElASiCCAdESSignature) {
            TElASiCCAdESSignature cadES = signature instanceof TElASiCCAdESSignature ? (TElASiCCAdESSignature)signature : (TElASiCCAdESSignature)null;
            try {
              // Container validation errors are ignored, so each entry is still processed.
              this.container.validate(cadES);
            } catch (Throwable ignored) {
            }
            int entryCount = cadES.getSignatureEntryCount();
            int entryCounter = 0;
            if (entryCount - 1 >= 0) {
              do {
                this.processCAdESEntry(counter, ((ItemList) this.signatureList).itemAt(counter), cadES.getSignatureEntries(entryCounter));
                ++counter;
              } while (++entryCounter != entryCount);
            }
          } else if (signature instanceof TElASiCXAdESSignature) {
            TElASiCXAdESSignature xadES = signature instanceof TElASiCXAdESSignature ? (TElASiCXAdESSignature)signature : (TElASiCXAdESSignature)null;
            try {
              this.container.validate(xadES);
            } catch (Throwable ignored) {
            }
            int entryCount = xadES.getSignatureEntryCount();
            int entryCounter = 0;

            if (entryCount - 1 >= 0) {
              do {
                this.processXAdESEntry(counter, ((ItemList) this.signatureList).itemAt(counter), xadES.getSignatureEntries(entryCounter));
                ++counter;
              } while (++entryCounter != entryCount);
            }
          } else if (signature instanceof TElASiCTimestamp) {
            this.processTimestamp(counter, ((ItemList) this.signatureList).itemAt(counter), signature instanceof TElASiCTimestamp ? (TElASiCTimestamp)signature : (TElASiCTimestamp)null);
            ++counter;
          }
        } while (++sigIdx != count);
      }
    } catch (Throwable e) {
      exception = e;
    }
    {
      // validatorSettingsItem is set back to the component's own item, even when processing
      // throws.
      this.validatorSettingsItem = this.signatureItem;
      if (exception != null) {
        throw sneakyThrow(exception);
      }
    }
    // Example: modes 0, 2 and 0 leave the flag false, while all zeros keep it true.
    int itemCount = this.signatureList.count();
    int pos = 0;
    if (itemCount - 1 >= 0) {
      do {
        if (this.signatureList.getSignatureConfig(pos).getValidationMode() != 0) {
          this.validating = false;
        }
      } while (++pos != itemCount);
    }
  }

  /**
   * Removes signature by index.
   */
  final void removeSignatureIndex(int index) {
    removeSignature(index);
  }

  /**
   * Compresses the given container to the configured output.
   */
  final void storeContainer(TElASiCContainer otherContainer, boolean updateMode) {
    compressContainer(otherContainer, updateMode);
  }

  /**
   * Closes the opened container.
   */
  final void closeAll(boolean save) {
    closeDocument(save);
  }

  /**
   * Finalizes the current operation.
   */
  protected void finishOperation() {
    // Clears the chain storages; sign calls it after closing the document.
    clearStorages();
  }

  /**
   * Compresses the given container to the configured output.
   */
  final void writeContainer(TElASiCContainer otherContainer, boolean updateMode) {
    compressContainer(otherContainer, updateMode);
  }

  /**
   * Closes the opened container.
   */
  final void closeContainer(boolean save) {
    closeDocument(save);
  }

  /**
   * Fires the ContainerLoaded event.
   */
  protected void notifyContainerLoaded() {
    // A ContainerLoaded notification goes out first, then the listener event. A listener that sets
    // closeWhenError cancels with an error, which in beginEdit closes the document.
    reportNotification("ContainerLoaded", "");

    boolean[] closeWhenError = CoreUtils.packBoolean(false);
    fireContainerLoaded(closeWhenError);
    if (CoreUtils.unpackBoolean(closeWhenError)) {
      CoreUtils.throwIntError(1048582, "Cancelled by the user");
    }
  }


  /**
   * Closes the opened container.
   */
  final void closeSession(boolean save) {
    closeDocument(save);
  }

  /**
   * Creates and returns SignatureConfigList instance.
   */
  @Override
  protected SignatureConfigList createConfigRoot() {
    // The signature list is an ItemList, which getAsicSignatureList and the ItemList casts in this
    // class rely on.
    return new ItemList();
  }

  /**
   * Closes the opened container.
   */
  final void shutdown(boolean save) {
    closeDocument(save);
  }

  /**
   * Returns the path where the files will be extracted.
   */
  public String getExtractPath() {
    return extractPath;
  }

  /**
   * Closes the opened container.
   */
  final void release(boolean save) {
    closeDocument(save);
  }

  /**
   * Closes the opened container.
   */
  final void disposeDocument(boolean save) {
    closeDocument(save);
  }

  /**
   * Returns whether ASiC-E form is used.
   */
  public boolean isExtendedForm() {
    return extendedForm;
  }


  /**
   * List of files (entries) attached to the ASiC container.
   */
  public EntryList getFileList() {
    return fileList;
  }

  /**
   * List of signatures present in the ASiC container.
   */
  public ItemList getAsicSignatureList() {
    return (ItemList)signatureList;
  }


  /**
   * Opens the container and enters edit mode.
   */
  public void beginEdit() {
    if (this.editMode) {
      CoreUtils.throwIntError(1048579, "The component is already in edit mode");
    }
    try {
      try {
        outputData = CoreUtils.emptyBytes();

        // The steps run in this order because each depends on the one before it. The container
        // must be open to load entries, and signatures must be listed before they are validated.
        // editMode is set only after every step succeeds.
        openContainer();

        loadEntries();

        refreshSignatures();

        if (this.autoValidate && signatureList.count() > 0) {
          validateSignatures();
        }

        notifyContainerLoaded();

        this.editMode = true;
      } catch (Exception e) {
        // Any failure closes the partly opened document before the exception is rethrown.
        closeDocument(false);
        throw e;
      }
    } catch (XmlSecurityException e) {
      throw e;
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
    }
  }

  /**
   * Opens the container.
   */
  final void reopenContainer() {
    openContainer();
  }

  /**
   * Re-acquires files (entries) attached to the ASiC container.
   */
  final void reloadEntries() {
    loadEntries();
  }

  /**
   * Refreshes list of signatures.
   */
  final void rebuildSignatures() {
    refreshSignatures();
  }

  /**
   * Verifies all signatures.
   */
  final void revalidateSignatures() {
    validateSignatures();
  }

  /**
   * Fires the ContainerLoaded event.
   */
  final void notifyLoadedAgain() {
    notifyContainerLoaded();
  }

  /**
   * Opens the container.
   */
  final void openContainerAgain() {
    openContainer();
  }

  /**
   * Loads list of entries.
   */
  final void loadEntriesAgain() {
    loadEntries();
  }

  /**
   * Refreshes list of signatures.
   */
  final void refreshSignaturesAgain() {
    refreshSignatures();
  }

  /**
   * Verifies all signatures.
   */
  final void validateSignaturesAgain() {
    validateSignatures();
  }

  /**
   * Fires the ContainerLoaded event.
   */
  final void notifyLoadedThird() {
    notifyContainerLoaded();
  }

  /**
   * Opens the container.
   */
  final void openContainerThird() {
    openContainer();
  }

  /**
   * Loads list of entries.
   */
  final void loadEntriesThird() {
    loadEntries();
  }

  /**
   * Runs when the container finishes extracting an entry. outputData is emptied on every call, so
   * after several extractions it holds only the last in-memory entry. While not idle and with
   * extractToMemory set, the extraction stream is read from position 0 into outputData. The stream
   * is then closed and released.
   */
  @Override
  public final void tsbZipExtractionFinishedEventCallback(TObject sender, TElZipArchiveDirectoryEntry entry) {
    Throwable exception = null;
    try {
      outputData = CoreUtils.resizeBytes(outputData, 0);

        if (!this.idle) {
          if ((entry.getExtractionStream() instanceof TElStream)) {
              TElStream oStream = null;

              Throwable extractException = null;
              try {
                oStream = entry.getExtractionStream();

                if (this.extractToMemory) {
                  this.outputData = CoreUtils.resizeBytes(this.outputData, (int)oStream.getLength());
                  oStream.setPosition(0);

                  oStream.read(this.outputData, 0, (this.outputData != null) ? this.outputData.length : 0);
                }
                oStream.close();
            } catch (Throwable e) {
              extractException = e;
            }
            {
              CoreUtils.ignore(oStream);
              if (extractException != null) {
                throw sneakyThrow(extractException);
              }
            }

        }
      }
    } catch (Throwable e) {
      exception = e;
    }
    {
      if (exception != null) {
        throw sneakyThrow(exception);
      }
    }
  }

  /**
   * Runs before each entry is extracted. skip.value starts true and is set false only when the
   * listener clears canContinue; while idle nothing else happens. A non-empty path from the
   * listener redirects the entry there. Otherwise the entry goes to a wrapper around outputStream,
   * or to a memory stream flagged for copying into outputData.
   */
  @Override
  public final void tsbZipExtractionStartEventCallback(TObject sender, TElZipArchiveDirectoryEntry entry, TSBBoolean skip){
    skip.value = true;
    if (this.idle) return;

    // The flag is reset for each entry, so only entries sent to a plain memory stream are copied
    // by the finished callback.
    this.extractToMemory = false;

    String[] path = CoreUtils.packString(entry.getExtractionPath());
    boolean[] canContinue = CoreUtils.packBoolean(true);
    this.fireFileExtractionStart(entry.getFileName(), entry.getFileSize(), CoreUtils.dateToString(entry.getFileDateModified()), canContinue, path);
    String fileName = CoreUtils.unpackString(path);

    if (CoreUtils.unpackBoolean(canContinue)) {
      if (!SBStrUtils.stringIsEmpty(fileName)) {
        entry.setExtractionPath(fileName);
      } else {
        if (this.outputStream != null) {
          if (SBStrUtils.stringIsEmpty(tempPath)) {
            entry.setExtractionStream(new TElMemoryStream(null, this.outputStream));
          } else {
            entry.setExtractionStream(new TElTempFileStream(tempPath, this.outputStream));
          }
        } else {
          entry.setExtractionStream(new TElMemoryStream());
          this.extractToMemory = true;
        }
      }
    } else {
      skip.value = false;
    }

  }

  /**
   * Passes the CAdES processor's finished event on to finishValidator.
   */
  @Override
  public final void tsbcAdESCertValidatorFinishedEventCallback(TObject sender, TElX509CertificateValidator validator, TElX509Certificate cert, TSBCertificateValidity validity, int reason){
    this.finishValidator(validator, cert, validity, reason);

  }

  /**
   * Passes the prepared event on to prepareValidator and returns the same validator instance.
   */
  @Override
  public final TElX509CertificateValidator tsbcAdESCertValidatorPreparedEventCallback(TObject sender, TElX509CertificateValidator validator, TElX509Certificate certificate){
    this.prepareValidator(validator, certificate);

    return validator;
  }

  /**
   * Rethrows the given throwable unchanged without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original throwable, checked or not, is thrown as
    // it is. The declared RuntimeException return type lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
