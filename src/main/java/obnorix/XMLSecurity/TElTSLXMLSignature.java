/*
 * Builds, reloads and checks an enveloped XML signature over a trust service status list's XML
 * document. Each sign overload wraps its key material in key info data and hands it to
 * internalSign, which configures a TElXMLSigner with one reference to the document root, fires the
 * prepare, before-sign and after-sign events, saves the signature, then reloads it through
 * loadFromXML into a fresh verifier. Validation walks candidate keys (the first chain's
 * certificate, the other stored certificates, then non-X509 key info items) through
 * internalValidate until one yields a status whose ordinal isn't 2. The initiateAsyncSign
 * overloads turn on async mode around a sign call and return the state that internalSign stored;
 * completeAsyncSign finishes that signature later. FCalculated blocks signing and digest changes
 * once a signature exists, until reset clears it.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBObject;
import obnorix.DC.TElDCParameters;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Holds one signature at a time: either produced by a sign call or loaded from an existing
 * element, and in both cases ending with a loaded verifier and a filled certificate store.
 */
public class TElTSLXMLSignature extends TObject {
  /**
   * The getters hand out deep copies and the setters copy into these fields, so a caller changing
   * its own event object later does not alter the stored handler.
   */
  protected TSBTSLPrepareSignatureEvent FOnPrepareSignature = new TSBTSLPrepareSignatureEvent();
  protected TSBTSLBeforeSignEvent FOnBeforeSign = new TSBTSLBeforeSignEvent();
  protected TSBTSLAfterSignEvent FOnAfterSign = new TSBTSLAfterSignEvent();

  /**
   * Must be set before signing: every sign path reads its crypto provider manager and its
   * document. loadFromXML sets it and reset clears it.
   */
  protected TElTrustServiceStatusList FTSL = null;
  protected TElXMLDOMElement FSignatureElement = null;
  /**
   * Set to true by loadFromXML, which every successful sign also ends in. While true, sign and
   * setDigestMethod throw, and validate requires it.
   */
  protected boolean FCalculated = false;
  /**
   * Filled only by loadCertificates from the loaded signature's X509 key info. reset clears it and
   * Destroy frees it.
   */
  protected TElCustomCertStorage FCertificates = new TElMemoryCertStorage(null);
  /**
   * The default 3 is restored by reset. When a signature is loaded, it is overwritten with the
   * digest method of the first reference.
   */
  protected short FDigestMethod = 3;
  protected TElXMLVerifier FVerifier = null;
  protected TElX509Certificate FSignerCertificate = null;
  protected TElXMLKeyInfoData FSignerKeyData = null;

  protected TElXAdESProcessor FXAdESProcessor = null;
  /**
   * Decides whether reset and generateXAdES free the processor or only drop the reference;
   * loadFromXML always sets it to true for the verifier it creates.
   */
  protected boolean FOwnXAdESProcessor;

  /**
   * The async fields are set by beginAsyncOperation and read by internalSign, which chooses the
   * async generate and initiate calls while FAsyncMode is true.
   */
  protected boolean FAsyncMode = false;
  protected TElDCAsyncState FAsyncState = null;
  protected TElDCParameters FAsyncPars = null;
  protected byte/*P:TBytes*/[] FAsyncData = SBUtils.emptyArray();

  public TElCustomCertStorage getCertificates() {
    return FCertificates;
  }

  public short getDigestMethod() {
    return FDigestMethod;
  }

  public boolean getIsCalculated() {
    return FCalculated;
  }

  public TSBTSLAfterSignEvent getOnAfterSign() {
    TSBTSLAfterSignEvent result = new TSBTSLAfterSignEvent();
    FOnAfterSign.fpcDeepCopy(result);
    return result;
  }

  public void setOnAfterSign(TSBTSLAfterSignEvent event) {
    event.fpcDeepCopy(FOnAfterSign);
  }

  public TSBTSLBeforeSignEvent getOnBeforeSign() {
    TSBTSLBeforeSignEvent result = new TSBTSLBeforeSignEvent();
    FOnBeforeSign.fpcDeepCopy(result);
    return result;
  }

  public void setOnBeforeSign(TSBTSLBeforeSignEvent event) {
    event.fpcDeepCopy(FOnBeforeSign);
  }

  public TSBTSLPrepareSignatureEvent getOnPrepareSignature() {
    TSBTSLPrepareSignatureEvent result = new TSBTSLPrepareSignatureEvent();
    FOnPrepareSignature.fpcDeepCopy(result);
    return result;
  }

  public void setOnPrepareSignature(TSBTSLPrepareSignatureEvent event) {
    event.fpcDeepCopy(FOnPrepareSignature);
  }

  public boolean getOwnXAdESProcessor() {
    return FOwnXAdESProcessor;
  }

  public void setOwnXAdESProcessor(boolean value) {
    FOwnXAdESProcessor = value;
  }

  public TElX509Certificate getSignerCertificate() {
    return FSignerCertificate;
  }

  public TElXMLKeyInfoData getSignerKeyData() {
    return FSignerKeyData;
  }

  public TElXMLVerifier getVerifier() {
    return FVerifier;
  }

  public TElXAdESProcessor getXAdESProcessor() {
    return FXAdESProcessor;
  }

  public void setXAdESProcessor(TElXAdESProcessor value) {
    FXAdESProcessor = value;
  }

  /**
   * Each event is raised only when a handler method has been assigned; otherwise the signer goes
   * on unchanged.
   */
  protected final void doAfterSign(TElXMLSigner Signer) {
    if (FOnAfterSign.method.code != null)
      FOnAfterSign.invoke(this, Signer);
  }

  protected final void doBeforeSign(TElXMLSigner Signer) {
    if (FOnBeforeSign.method.code != null)
      FOnBeforeSign.invoke(this, Signer);
  }

  protected final void doPrepareSignature(TElXMLSigner Signer) {
    if (FOnPrepareSignature.method.code != null)
      FOnPrepareSignature.invoke(this, Signer);
  }

  /**
   * Replaces any owned processor with a new XAdES signer whose digest settings copy FDigestMethod
   * at this moment, so setDigestMethod must come first to affect them. It adds one data object
   * format referring to "#idReference". internalSign later takes the ID extracted from the first
   * format's reference and gives it to the document reference, which links the two.
   */
  public final void generateXAdES(short SignatureAlgorithm, TElX509Certificate SigningCertificate) {
    if (FOwnXAdESProcessor) {
      Object[] holder = new Object[] { FXAdESProcessor };
      SBUtils.freeAndNil(holder);
      FXAdESProcessor = (TElXAdESProcessor)holder[0];
    }
    // From here on the signer created below is owned, so the next reset or generateXAdES frees it.
    FOwnXAdESProcessor = true;
    FXAdESProcessor = new TElXAdESSigner(null);

    ((TElXAdESSigner) FXAdESProcessor).setXAdESVersion((short) 3);
    ((TElXAdESSigner) FXAdESProcessor).setIgnoreTimestampFailure(false);
    ((TElXAdESSigner) FXAdESProcessor).setSignedPropertiesReferenceDigestMethod(FDigestMethod);
    ((TElXAdESSigner) FXAdESProcessor).setSigningCertificatesDigestMethod(FDigestMethod);

    // With a null certificate, no signing certificate list is set on the processor.
    if (SigningCertificate != null) {
      ((TElXAdESSigner) FXAdESProcessor).setSigningCertificates(new TElMemoryCertStorage(null));
      ((TElXAdESSigner) FXAdESProcessor).setOwnSigningCertificates(true);
      ((TElXAdESSigner) FXAdESProcessor).getSigningCertificates().add(SigningCertificate, false);
    }

    ((TElXAdESSigner) FXAdESProcessor).setSigningTime(SBDateUtils.utcNow());

    ((TElXAdESSigner) FXAdESProcessor).generate(SignatureAlgorithm);

    // Created after generate so that the qualifying properties the format is added to already
    // exist.
    TElXMLDataObjectFormat objFormat = new TElXMLDataObjectFormat(((TElXAdESSigner) FXAdESProcessor).getXAdESVersion());
    objFormat.setMimeType("text/xml");
    objFormat.setObjectReference("#idReference");
    ((TElXAdESSigner) FXAdESProcessor).getQualifyingProperties().getSignedProperties().getSignedDataObjectProperties().getDataObjectFormats().add(objFormat);
  }

  /**
   * Calls the base overload first so the TSP client is attached to the newly built processor and
   * not to the one it replaces.
   */
  public final void generateXAdES(short SignatureAlgorithm, TElX509Certificate SigningCertificate, TElCustomTSPClient AsyncTSPClient) {
    generateXAdES(SignatureAlgorithm, SigningCertificate);
    ((TElXAdESSigner) FXAdESProcessor).setTSPClient(AsyncTSPClient);
  }

  /**
   * The data is cloned, so later changes to the caller's array do not reach the signer. The state
   * stays null until internalSign stores the one returned by the signer.
   */
  protected final void beginAsyncOperation(TElDCParameters Parameters, byte/*P:TBytes*/[] Data) {
    FAsyncMode = true;
    FAsyncPars = Parameters;
    FAsyncState = null;
    FAsyncData = SBBufferUtils.cloneArray(Data);
  }

  /**
   * Async mode is left and the parameters are cleared, and the state produced by the sign call is
   * returned.
   */
  protected final TElDCAsyncState endAsyncOperation() {
    // This does not reset FAsyncData, so the cloned bytes stay until the next begin or reset.
    FAsyncMode = false;
    FAsyncPars = null;
    return FAsyncState;
  }

  /**
   * Each initiateAsyncSign overload follows the same pattern: enter async mode, run a sign
   * overload, and on any throwable leave async mode before rethrowing, so the object never stays
   * in async mode after a failure. Passing a null certificate is allowed here only because sign
   * accepts null while FAsyncMode is true.
   */
  public final TElDCAsyncState initiateAsyncSign() {
    beginAsyncOperation(null, SBUtils.emptyArray());
    try {
      sign((TElX509Certificate)null);
    }
    catch (Throwable E) {
      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  public final TElDCAsyncState initiateAsyncSign(TElX509Certificate Certificate) {
    beginAsyncOperation(null, SBUtils.emptyArray());
    try {
      sign(Certificate);
    }
    catch (Throwable E) {
      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage CertStorage) {
    beginAsyncOperation(null, SBUtils.emptyArray());
    try {
      sign(CertStorage);
    }
    catch (Throwable E) {
      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData KeyData, short SignatureMethod, boolean IncludeChain) {
    beginAsyncOperation(null, SBUtils.emptyArray());
    try {
      sign(KeyData, SignatureMethod, IncludeChain);
    }
    catch (Throwable E) {
      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  /**
   * The parameters reach the signer through FAsyncPars when internalSign calls its
   * initiateAsyncSign.
   */
  public final TElDCAsyncState initiateAsyncSign(TElDCParameters Parameters) {
    beginAsyncOperation(Parameters, SBUtils.emptyArray());
    try {
      sign((TElX509Certificate)null);
    }
    catch (Throwable E) {
      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  public final TElDCAsyncState initiateAsyncSign(TElDCParameters Parameters, TElCustomCertStorage CertStorage) {
    beginAsyncOperation(Parameters, SBUtils.emptyArray());
    try {
      sign(CertStorage);
    }
    catch (Throwable E) {
      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  public final TElDCAsyncState initiateAsyncSign(TElDCParameters Parameters, TElXMLKeyInfoData KeyData, short SignatureMethod, boolean IncludeChain) {
    beginAsyncOperation(Parameters, SBUtils.emptyArray());
    try {
      sign(KeyData, SignatureMethod, IncludeChain);
    }
    catch (Throwable E) {
      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  /**
   * The overloads taking PreviousAsyncData pass those bytes on as FAsyncData to the signer's
   * initiate call.
   */
  public final TElDCAsyncState initiateAsyncSign(byte/*P:TBytes*/[] PreviousAsyncData) {
    beginAsyncOperation(null, PreviousAsyncData);
    try {
      sign((TElX509Certificate)null);
    }
    catch (Throwable E) {
      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  public final TElDCAsyncState initiateAsyncSign(TElX509Certificate Certificate, byte/*P:TBytes*/[] PreviousAsyncData) {
    beginAsyncOperation(null, PreviousAsyncData);
    try {
      sign(Certificate);
    }
    catch (Throwable E) {
      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage CertStorage, byte/*P:TBytes*/[] PreviousAsyncData) {
    beginAsyncOperation(null, PreviousAsyncData);
    try {
      sign(CertStorage);
    }
    catch (Throwable E) {
      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData KeyData, short SignatureMethod, boolean IncludeChain, byte/*P:TBytes*/[] PreviousAsyncData) {
    beginAsyncOperation(null, PreviousAsyncData);
    try {
      sign(KeyData, SignatureMethod, IncludeChain);
    }
    catch (Throwable E) {
      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  public final TElDCAsyncState initiateAsyncSign(TElDCParameters Parameters, byte/*P:TBytes*/[] PreviousAsyncData) {
    beginAsyncOperation(Parameters, PreviousAsyncData);
    try {
      sign((TElX509Certificate)null);
    }
    catch (Throwable E) {
      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  public final TElDCAsyncState initiateAsyncSign(TElDCParameters Parameters, TElCustomCertStorage CertStorage, byte/*P:TBytes*/[] PreviousAsyncData) {
    beginAsyncOperation(Parameters, PreviousAsyncData);
    try {
      sign(CertStorage);
    }
    catch (Throwable E) {
      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  public final TElDCAsyncState initiateAsyncSign(TElDCParameters Parameters, TElXMLKeyInfoData KeyData, short SignatureMethod, boolean IncludeChain, byte/*P:TBytes*/[] PreviousAsyncData) {
    beginAsyncOperation(Parameters, PreviousAsyncData);
    try {
      sign(KeyData, SignatureMethod, IncludeChain);
    }
    catch (Throwable E) {
      endAsyncOperation();
      throw E;
    }
    return endAsyncOperation();
  }

  /**
   * Takes the certificate carried in the state, completes with it included in the key info, and
   * frees the extracted certificate in every case. If the extraction yields null, the
   * three-argument overload completes without key data.
   */
  public final void completeAsyncSign(TElDCAsyncState AsyncState) {
    TElX509Certificate xCert = SBTrustedList.extractCertificateFromAsyncState(AsyncState);
    try {
      completeAsyncSign(AsyncState, xCert, true);
    }
    finally {
    Object[] holder = new Object[] { xCert };
    SBUtils.freeAndNil(holder);
    xCert = (TElX509Certificate)holder[0];
    }
  }

  /**
   * Completes into FTSL.FXMLDocument with a new signer. Because loadFromXML swaps the processor
   * for a XAdES verifier, a XAdES signer is attached only if one was set after the last reload.
   * The final reload rebuilds the verifier and certificates from FSignatureElement, which the
   * earlier initiate call on this object stored.
   */
  public final void completeAsyncSign(TElDCAsyncState AsyncState, TElX509Certificate Certificate, boolean IncludeCertificate) {
    TElXMLSigner Signer = new TElXMLSigner(null);
    try {
      Signer.setCryptoProviderManager(FTSL.getCryptoProviderManager());

      if (FXAdESProcessor instanceof TElXAdESSigner)
        Signer.setXAdESProcessor(((TElXAdESSigner) FXAdESProcessor));

      // Key info is added only when a certificate is present and inclusion is requested; otherwise
      // the state is completed as it is.
      if ((Certificate == null) || (!IncludeCertificate))
        Signer.completeAsyncSign(FTSL.FXMLDocument, AsyncState);
      else {
        // The same X509 key info settings as the certificate sign path, so a completed signature
        // carries the certificate in the same form as a synchronous one.
        TElXMLKeyInfoX509Data KeyInfoX509Data = new TElXMLKeyInfoX509Data(false, FTSL.getCryptoProviderManager(), null);
        try {
          KeyInfoX509Data.setCertificate(Certificate);
          KeyInfoX509Data.setIncludeDataParams((short) 8);
          KeyInfoX509Data.setIncludeKeyValue(true);
          Signer.setKeyData(KeyInfoX509Data);
          Signer.setIncludeKey(true);
          Signer.completeAsyncSign(FTSL.FXMLDocument, AsyncState);
        }
        finally {
        Object[] holder = new Object[] { KeyInfoX509Data };
        SBUtils.freeAndNil(holder);
        KeyInfoX509Data = (TElXMLKeyInfoX509Data)holder[0];
        }
      }

      reloadSignature();
    }
    finally {
    Object[] holder = new Object[] { Signer };
    SBUtils.freeAndNil(holder);
    Signer = (TElXMLSigner)holder[0];
    }
  }

  /**
   * Shared by every sign overload and the async path. The order of events matters: prepare runs
   * before generation so handlers can still change the signer's settings, before-sign runs after
   * generation but before the signature is saved, and after-sign runs once the signature element
   * exists.
   */
  protected final void internalSign(TElXMLKeyInfoData KeyData, short SigMethod, boolean AddKeyInfo) {
    // A holder passed to the signer's async initiate call, which gives back the signature node in
    // its value.
    TSBObject SignatureElement = new TSBObject();
    if (getIsCalculated())
      throw new EElTSLSecurityError(741654, "Cannot sign (signature already calculated)");

    // When the list has no DOM yet, it is first serialized so the reference below has a root
    // element to point at.
    if (FTSL.FXMLDocument == null)
      FTSL.internalSaveToXML();

    TElXMLSigner Signer = new TElXMLSigner(null);
    try {
      Signer.setCryptoProviderManager(FTSL.getCryptoProviderManager());

      if (FXAdESProcessor instanceof TElXAdESSigner) {
        Signer.setXAdESProcessor(((TElXAdESSigner) FXAdESProcessor));

        // A XAdES signer attached without an earlier generateXAdES call has no qualifying
        // properties yet, so they are generated here with default settings.
        if (Signer.getXAdESProcessor().getQualifyingProperties() == null)
          Signer.getXAdESProcessor().generate();
      }

      // Fixed signature type and canonicalization values; only the signature method varies with
      // the caller.
      Signer.setSignatureType((short) 4);
      Signer.setCanonicalizationMethod((short) 1);
      Signer.setSignatureMethod(SigMethod);

      // The reference gets an ID only when a data object format exists and its object reference
      // yields one. With "#idReference" from generateXAdES, the reference receives the ID
      // extracted from that URI.
      TElXMLReference Reference = new TElXMLReference();
      if (FXAdESProcessor instanceof TElXAdESSigner) {
        if (((TElXAdESSigner) FXAdESProcessor).getQualifyingProperties().getSignedProperties().getSignedDataObjectProperties().getDataObjectFormats().getCount() > 0) {
          String URI = ((TElXAdESSigner) FXAdESProcessor).getQualifyingProperties().getSignedProperties().getSignedDataObjectProperties().getDataObjectFormats().getDataObjectFormat(0).getObjectReference();
          String[] ID = new String[1];
          system.fpc_initialize_array_unicodestring(ID, 0);
          if (SBXMLUtils.extractIdFromLocalURI(URI, ID))
            Reference.setID(ID[0]);
        }

      }

      // An empty URI with the root as its URI node plus the enveloped transform digests the whole
      // document while leaving out the signature placed inside it.
      Reference.setDigestMethod(FDigestMethod);
      Reference.getTransformChain().addEnvelopedSignatureTransform();

      Reference.setURI("");
      Reference.setURINode(FTSL.FXMLDocument.getDocumentElement());

      Signer.getReferences().add(Reference);

      Signer.setIncludeKey(AddKeyInfo);
      Signer.setKeyData(KeyData);

      // Formatting callbacks are bound by method name and parameter types to handleFormatElement
      // and handleFormatText on the list object, so those methods must keep exactly these
      // signatures.
      Signer.setOnFormatElement(new TSBXMLFormatElementEvent(FTSL, "handleFormatElement", new Class[] { TObject.class, TElXMLDOMElement.class, Integer.TYPE, String.class, TElXMLFormatElementParams.class }));
      Signer.setOnFormatText(new TSBXMLFormatTextEvent(FTSL, "handleFormatText", new Class[] { TObject.class, String.class, Short.TYPE, Integer.TYPE, String.class }));

      doPrepareSignature(Signer);

      if (!FAsyncMode)
        Signer.generateSignature();
      else
        Signer.generateSignatureAsync();

      doBeforeSign(Signer);

      // In sync mode the signature is inserted into the root element, and the returned element
      // becomes the one that is later reloaded.
      if (!FAsyncMode)
        FSignatureElement = Signer.saveEnveloped(FTSL.FXMLDocument.getDocumentElement());
      else {
        // The holder starts out pointing at the document, and after the initiate call its value is
        // read back as the signature element.
        TSBObject.assign((Object) FTSL.FXMLDocument).fpcDeepCopy(SignatureElement);
        FAsyncState = Signer.initiateAsyncSign(FAsyncPars, SignatureElement, FAsyncData);
        FSignatureElement = ((TElXMLDOMElement) ((TElXMLDOMNode) SignatureElement.value));
      }

      doAfterSign(Signer);

      // Set before reloading; loadFromXML sets it again after its reset has cleared it.
      FCalculated = true;

      // reloadSignature goes through reset, which clears the async mode and state. Both are saved
      // and restored so that endAsyncOperation can still return the state from this call.
      TElDCAsyncState asyncState = FAsyncState;
      boolean asyncMode = FAsyncMode;
      reloadSignature();
      FAsyncMode = asyncMode;
      FAsyncState = asyncState;
    }
    finally {
    Object[] holder = new Object[] { Signer };
    SBUtils.freeAndNil(holder);
    Signer = (TElXMLSigner)holder[0];
    }
  }

  /**
   * A failed signature check maps to "no certificate" when the verifier reports that it needs key
   * data, and to "invalid signature" otherwise. After a passing check, every reference is still
   * validated with no early exit. Any digest failure, or no reference matching "#" plus the TSL
   * id, gives an invalid reference digest. For example, with id "tsl1" and URIs "" and "#x", the
   * empty one becomes "#tsl1" and matches, while "#x" counts only through its digest. With zero
   * references, foundRef stays false.
   */
  protected final TSBTSLXMLSignatureValidationStatus internalValidate() {
    TSBTSLXMLSignatureValidationStatus result = TSBTSLXMLSignatureValidationStatus.txvsUnknown;

    if (!FVerifier.validateSignature()) {
      if (!FVerifier.getKeyDataNeeded())
        result = TSBTSLXMLSignatureValidationStatus.txvsInvalidSignature;
      else
        result = TSBTSLXMLSignatureValidationStatus.txvsNoCertificate;
    }
    else {
      result = TSBTSLXMLSignatureValidationStatus.txvsValid;

      // Additionally check, if the reference is made to the document.
      boolean foundRef = false;
      for (int i = 0, _ref = FVerifier.getReferences().getCount() - 1; i <= _ref; i++) {
        String referenceUri = FVerifier.getReferences().getReference(i).getURI();
        if ((referenceUri == null ? 0 : referenceUri.length()) == 0)
          referenceUri = "#" + FTSL.getTSLId();
        if (referenceUri.equals(("" + "#" + (FTSL.getTSLId()) + "")))
          foundRef = true;

        if (!FVerifier.validateReference(FVerifier.getReferences().getReference(i)))
          result = TSBTSLXMLSignatureValidationStatus.txvsInvalidReferenceDigest;
      }
      if (!foundRef)
        result = TSBTSLXMLSignatureValidationStatus.txvsInvalidReferenceDigest;
    }
    return result;
  }

  /**
   * Gathers every certificate from each X509 key info item, both the single certificate and any
   * attached storage, so validate has candidates to try.
   */
  protected final void loadCertificates() {
    for (int i = 0, _ref = FVerifier.getSignature().getKeyInfo().getCount() - 1; i <= _ref; i++) {
      if (FVerifier.getSignature().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data) {
        TElXMLKeyInfoX509Data cData = ((TElXMLKeyInfoX509Data) FVerifier.getSignature().getKeyInfo().getItem(i));

        if (cData.getCertificate() != null)
          FCertificates.add(cData.getCertificate(), true);

        if (cData.getCertStorage() != null)
          cData.getCertStorage().exportTo(FCertificates);
      }
    }
  }

  /**
   * Starts with reset, so the certificate store and verifier hold only this element's data.
   * Although reset clears the fields, the arguments keep their values, which is how
   * reloadSignature can pass the current ones. The owned processor is always replaced with a new
   * XAdES verifier and attached before load, so XAdES properties are parsed with the signature.
   */
  protected final void loadFromXML(TElXMLDOMElement Element, TElTrustServiceStatusList List) {
    reset();

    FTSL = List;
    FSignatureElement = Element;
    FCalculated = true;

    FVerifier = new TElXMLVerifier(null);

    FOwnXAdESProcessor = true;
    FXAdESProcessor = new TElXAdESVerifier(null);

    FVerifier.setXAdESProcessor(((TElXAdESVerifier) FXAdESProcessor));
    FVerifier.load(FSignatureElement);

    // The crypto provider manager is set after load, so it applies to the validation calls that
    // follow.
    FVerifier.setCryptoProviderManager(FTSL.getCryptoProviderManager());

    if (FVerifier.getReferences().getCount() > 0)
      FDigestMethod = FVerifier.getReferences().getReference(0).getDigestMethod();

    loadCertificates();
  }

  /**
   * The fields are read as arguments before loadFromXML's reset clears them, so the current
   * element and list survive the reload.
   */
  protected final void reloadSignature() {
    loadFromXML(FSignatureElement, FTSL);
  }

  /**
   * The ownership flag itself is left unchanged. An owned processor is freed, and one owned
   * elsewhere is only forgotten.
   */
  public final void reset() {
    FSignatureElement = null;
    FTSL = null;
    FCalculated = false;

    FCertificates.clear();

    FSignerCertificate = null;
    FSignerKeyData = null;
    FDigestMethod = 3;

    Object[] holder = new Object[] { FVerifier };
    SBUtils.freeAndNil(holder);
    FVerifier = (TElXMLVerifier)holder[0];

    FAsyncMode = false;
    FAsyncState = null;
    FAsyncPars = null;
    FAsyncData = SBUtils.emptyArray();

    // If FXAdESProcessor is not owned by us, only drop the reference.
    if (!FOwnXAdESProcessor)
      FXAdESProcessor = null;
    else {
      Object[] processorHolder = new Object[] { FXAdESProcessor };
      SBUtils.freeAndNil(processorHolder);
      FXAdESProcessor = (TElXAdESProcessor)processorHolder[0];
    }
  }

  /**
   * reset runs first because it clears the certificate store that is freed next.
   */
  @Override
  public void Destroy() {
    reset();
    Object[] holder = new Object[] { FCertificates };
    SBUtils.freeAndNil(holder);
    FCertificates = (TElCustomCertStorage)holder[0];
    super.Destroy();
  }

  /**
   * Rejected once a signature exists, because that signature's reference already carries the
   * previous digest method.
   */
  public final void setDigestMethod(short Value) {
    if (getIsCalculated())
      throw new EElTSLSecurityError(741654, "Cannot sign (signature already calculated)");

    FDigestMethod = Value;
  }

  /**
   * A null certificate is accepted only in async mode. There internalSign receives no key data and
   * the signature method value 3. Otherwise the method comes from the certificate's public key
   * algorithm combined with FDigestMethod. The key info object is freed after internalSign, whose
   * reload has already happened by then.
   */
  public final void sign(TElX509Certificate Certificate) {
    if (getIsCalculated())
      throw new EElTSLSecurityError(741654, "Cannot sign (signature already calculated)");

    if ((Certificate == null) && (!FAsyncMode))
      throw new EElTSLSecurityError(741647, "No certificate");

    if (Certificate == null)
      internalSign(null, (short) 3, true);
    else {
      TElXMLKeyInfoX509Data KeyData = new TElXMLKeyInfoX509Data(false, FTSL.getCryptoProviderManager(), null);
      try {
        KeyData.setCertificate(Certificate);
        KeyData.setIncludeDataParams((short) 8);
        KeyData.setIncludeKeyValue(true);

        internalSign(KeyData, SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(Certificate.getPublicKeyAlgorithm(), FDigestMethod, false), true);
      }
      finally {
      Object[] holder = new Object[] { KeyData };
      SBUtils.freeAndNil(holder);
      KeyData = (TElXMLKeyInfoX509Data)holder[0];
      }
    }
  }

  /**
   * All certificates in the storage go into the key info, but only the first one chooses the
   * signature method. An empty storage throws inside the try, so the key info is still freed. The
   * return inside the try also runs the finally.
   */
  public final void sign(TElCustomCertStorage CertStorage) {
    if (getIsCalculated())
      throw new EElTSLSecurityError(741654, "Cannot sign (signature already calculated)");

    if (CertStorage == null)
      throw new EElTSLSecurityError(741647, "No certificate");

    TElXMLKeyInfoX509Data KeyData = new TElXMLKeyInfoX509Data(false, FTSL.getCryptoProviderManager(), null);
    try {
      KeyData.setCertStorage(CertStorage);
      KeyData.setIncludeDataParams((short) 8);
      KeyData.setIncludeKeyValue(true);

      if (CertStorage.getCount() > 0) {
        TElX509Certificate cert = CertStorage.getCertificate(0);
        internalSign(KeyData, SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(cert.getPublicKeyAlgorithm(), FDigestMethod, false), true);
        return;
      }
      throw new EElTSLSecurityError(741647, "No certificate");
    }
    finally {
    Object[] holder = new Object[] { KeyData };
    SBUtils.freeAndNil(holder);
    KeyData = (TElXMLKeyInfoX509Data)holder[0];
    }
  }

  /**
   * The signature method and key info flag are used as given. The key data stays the caller's and
   * is not freed here.
   */
  public final void sign(TElXMLKeyInfoData KeyData, short SignatureMethod, boolean AddKeyInfo) {
    if (getIsCalculated())
      throw new EElTSLSecurityError(741654, "Cannot sign (signature already calculated)");

    if (KeyData == null)
      throw new EElTSLSecurityError(741646, "No key data");

    internalSign(KeyData, SignatureMethod, AddKeyInfo);
  }

  /**
   * Clears the signer outputs first, so a failed call leaves them null. A reload failure is either
   * rethrown or turned into "invalid signature", depending on the default exception handler. The
   * certificate at the first chain's index is tried first, then the other stored certificates,
   * then the signature's non-X509 key info items. The first result whose ordinal isn't 2 is
   * returned, and the matching certificate or key data is recorded.
   */
  public final TSBTSLXMLSignatureValidationStatus validate() {
    TSBTSLXMLSignatureValidationStatus result = TSBTSLXMLSignatureValidationStatus.txvsUnknown;

    FSignerCertificate = null;
    FSignerKeyData = null;

    if (!getIsCalculated())
      throw new EElTSLSecurityError(741655, "Cannot validate (signature is not calculated)");

    // If the verifier hasn't been loaded, load it from XML.
    if ((FVerifier == null) || (FSignatureElement == null)) {
      try {
        reloadSignature();
      }
              catch (Exception Ex) {
                if (SBBaseClasses.defaultExceptionHandler(Ex, "")) {
                  throw Ex;
                }
                else {
                  result = TSBTSLXMLSignatureValidationStatus.txvsInvalidSignature;
                  return result;
                }
      }
    }
    // The result returned when there are no candidate certificates or key info items at all;
    // otherwise it ends as the last attempt's result.
    result = TSBTSLXMLSignatureValidationStatus.txvsNoCertificate;

    // Try all certificates first.
    TElXMLKeyInfoX509Data KeyData = new TElXMLKeyInfoX509Data(false, FTSL.getCryptoProviderManager(), null);
    FVerifier.setKeyData(KeyData);
    try {
      TElX509Certificate skipCert = null;
      if (FCertificates.getChainCount() > 0) {
        skipCert = FCertificates.getCertificate(FCertificates.getChain(0));
        KeyData.setCertificate(skipCert);
        result = internalValidate();

        // Returning from inside the try still runs the finally, so the temporary key info is freed
        // and detached from the verifier.
        if (result.fpcOrdinal() != 2) {
          FSignerCertificate = skipCert;
          return result;
        }
      }

      for (int i = 0, _ref = FCertificates.getCount() - 1; i <= _ref; i++) {
        // Compared by reference, so the chain certificate already tried above is not validated
        // twice.
        if (FCertificates.getCertificate(i) == skipCert)
          continue;

        KeyData.setCertificate(FCertificates.getCertificate(i));
        result = internalValidate();
        if (result.fpcOrdinal() != 2) {
          FSignerCertificate = FCertificates.getCertificate(i);
          return result;
        }
      }
    }
    finally {
    Object[] holder = new Object[] { KeyData };
    SBUtils.freeAndNil(holder);
    KeyData = (TElXMLKeyInfoX509Data)holder[0];
    FVerifier.setKeyData(null);
    }

    // No certificate matched; try the other key info items of the signature.
    for (int i = 0, _ref = FVerifier.getSignature().getKeyInfo().getCount() - 1; i <= _ref; i++) {
      // X509 items are skipped because their certificates were already tried through
      // FCertificates.
      if ((FVerifier.getSignature().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoData) && (!(FVerifier.getSignature().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data))) {
        FVerifier.setKeyData(((TElXMLKeyInfoData) FVerifier.getSignature().getKeyInfo().getItem(i)));
        result = internalValidate();
        FVerifier.setKeyData(null);

        if (result.fpcOrdinal() != 2) {
          FSignerKeyData = ((TElXMLKeyInfoData) FVerifier.getSignature().getKeyInfo().getItem(i));
          return result;
        }
      }
    }

    return result;
  }

  /**
   * Checks against the given certificate only, recording it as the signer when the result's
   * ordinal isn't 2. The same preconditions and reload handling apply as in the parameterless
   * overload, and the null check comes before the calculated check.
   */
  public final TSBTSLXMLSignatureValidationStatus validate(TElX509Certificate Certificate) {
    TSBTSLXMLSignatureValidationStatus result = TSBTSLXMLSignatureValidationStatus.txvsUnknown;

    FSignerCertificate = null;
    FSignerKeyData = null;

    if (Certificate == null)
      throw new EElTSLSecurityError(741647, "No certificate");

    if (!getIsCalculated())
      throw new EElTSLSecurityError(741655, "Cannot validate (signature is not calculated)");

    // If the verifier hasn't been loaded, load it from XML.
    if ((FVerifier == null) || (FSignatureElement == null)) {
      try {
        reloadSignature();
      }
              catch (Exception Ex) {
                if (SBBaseClasses.defaultExceptionHandler(Ex, "")) {
                  throw Ex;
                }
                else {
                  result = TSBTSLXMLSignatureValidationStatus.txvsInvalidSignature;
                  return result;
                }
      }
    }
    TElXMLKeyInfoX509Data KeyData = new TElXMLKeyInfoX509Data(false, FTSL.getCryptoProviderManager(), null);

    KeyData.setCertificate(Certificate);
    FVerifier.setKeyData(KeyData);
    try {
      result = internalValidate();
    }
    finally {
    Object[] holder = new Object[] { KeyData };
    SBUtils.freeAndNil(holder);
    KeyData = (TElXMLKeyInfoX509Data)holder[0];
    }

    if (result.fpcOrdinal() != 2)
      FSignerCertificate = Certificate;

    return result;
  }

  /**
   * The caller's key data is used directly, stays attached to the verifier afterwards, and is
   * recorded as the signer key data when the result's ordinal isn't 2.
   */
  public final TSBTSLXMLSignatureValidationStatus validate(TElXMLKeyInfoData KeyData) {
    TSBTSLXMLSignatureValidationStatus result = TSBTSLXMLSignatureValidationStatus.txvsUnknown;

    FSignerCertificate = null;
    FSignerKeyData = null;

    if (KeyData == null)
      throw new EElTSLSecurityError(741646, "No key data");

    if (!getIsCalculated())
      throw new EElTSLSecurityError(741655, "Cannot validate (signature is not calculated)");

    // If the verifier hasn't been loaded, load it from XML.
    if ((FVerifier == null) || (FSignatureElement == null)) {
      try {
        reloadSignature();
      }
              catch (Exception Ex) {
                if (SBBaseClasses.defaultExceptionHandler(Ex, "")) {
                  throw Ex;
                }
                else {
                  result = TSBTSLXMLSignatureValidationStatus.txvsInvalidSignature;
                  return result;
                }
      }
    }
    FVerifier.setKeyData(KeyData);
    result = internalValidate();

    if (result.fpcOrdinal() != 2)
      FSignerKeyData = KeyData;

    return result;
  }

  static {
    // Runs the empty typed-constant initializer when the class is loaded.
    fpc_init_typed_consts_helper();
  }

  /**
   * Has no body, so class loading sets up nothing beyond the field defaults.
   */
  public static void fpc_init_typed_consts_helper() {
  }
}
