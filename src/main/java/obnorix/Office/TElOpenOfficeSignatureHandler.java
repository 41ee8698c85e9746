/*
 * Builds and checks OpenDocument package signatures. A list of signed entries (package parts)
 * becomes a document-signatures XML file under META-INF, and a loaded signature is matched against
 * candidate keys. Signing goes from a sign overload into internalSign. It assembles an XML signer
 * with one reference per entry plus one to a signing-time property, writes the result into the
 * package and sets FCalculated; the entry-modifying methods refuse to run once getIsCalculated
 * reports true. Loading goes through loadFromXML, which builds FVerifier, rebuilds the entry list
 * from the references and reads the signing time and embedded certificates; validate then tries
 * keys until one passes. handleResolveReference serves both signer and verifier, turning '#id'
 * references into DOM elements and other URIs into package stream contents.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBObject;
import obnorix.DC.TElDCParameters;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TSBXMLDateTimeFormat;
import obnorix.XMLSecurity.SBXMLSec;
import obnorix.XMLSecurity.TElXAdESProcessor;
import obnorix.XMLSecurity.TElXAdESSigner;
import obnorix.XMLSecurity.TElXAdESVerifier;
import obnorix.XMLSecurity.TElXMLKeyInfoData;
import obnorix.XMLSecurity.TElXMLKeyInfoX509Data;
import obnorix.XMLSecurity.TElXMLObject;
import obnorix.XMLSecurity.TElXMLProperties;
import obnorix.XMLSecurity.TElXMLProperty;
import obnorix.XMLSecurity.TElXMLReference;
import obnorix.XMLSecurity.TElXMLSignatureProperties;
import obnorix.XMLSecurity.TElXMLSigner;
import obnorix.XMLSecurity.TElXMLVerifier;
import obnorix.XMLSecurity.TSBXMLResolveReferenceEvent;

public class TElOpenOfficeSignatureHandler extends TElOpenOfficeCustomSignatureHandler {
   /**
    * Caller-supplied certificates, tried by the parameterless validate after the embedded ones;
    * only a reference is kept and this class never frees it.
    */
   TElCustomCertStorage FCertStorage;
   /**
    * Event handlers are held by value: the setters copy into these objects, the getters return
    * copies, and each do* method fires its event only when the method code is set.
    */
   TSBOfficeXMLPrepareSignatureEvent FOnPrepareSignature = new TSBOfficeXMLPrepareSignatureEvent();
   TSBOfficeXMLBeforeSignEvent FOnBeforeSign = new TSBOfficeXMLBeforeSignEvent();
   TSBOfficeXMLAfterSignEvent FOnAfterSign = new TSBOfficeXMLAfterSignEvent();
   /**
    * Owned list of TElOpenOfficeSignedEntry objects; reset and deleteSignedEntry free the entries
    * themselves, and every add or insert rejects a path already present.
    */
   ArrayList FSignedEntries = new ArrayList();
   /**
    * Signing time written as a dc:date inside the signature; internalSign fills it with the
    * current UTC time only when its value is empty, and loadFromXML reads it back.
    */
   TElOfficeXMLDCDate FSignatureTime;
   /**
    * Certificates copied from the loaded signature's KeyInfo by loadCertificates; owned here,
    * cleared by reset and freed in Destroy.
    */
   TElCustomCertStorage FCertificates;
   /**
    * Digest algorithm code given to new path entries, the time reference and XAdES; loadFromXML
    * replaces it with the digest of the reference that points at the time property.
    */
   short FDigestMethod;
   /**
    * ID written on the Signature element; starts as idSignature- plus a random number and is
    * overwritten from a loaded signature.
    */
   String FSignatureId;
   /**
    * ID of the property that holds the signing time, known only after loading; when non-empty,
    * internalValidate requires a reference to it.
    */
   String FSignatureTimeId;
   /**
    * Created by loadFromXML; the validate methods reload the signature when this is null.
    */
   TElXMLVerifier FVerifier;
   /**
    * Result of the last validate call: the certificate or the key data that passed; both are
    * cleared at the start of every validate.
    */
   TElX509Certificate FSignerCertificate;
   TElXMLKeyInfoData FSignerKeyData;
   /**
    * Asynchronous-signing state: set by beginAsyncOperation, read by internalSign to choose the
    * async signer calls, and returned by endAsyncOperation.
    */
   boolean FAsyncMode;
   TElDCAsyncState FAsyncState;
   TElDCParameters FAsyncPars;
   byte[] FAsyncData;
   /**
    * XAdES processor handed to signers and verifiers; FOwnXAdESProcessor says whether reset,
    * generateXAdES and setXAdESProcessor free it.
    */
   TElXAdESProcessor FXAdESProcessor;
   boolean FOwnXAdESProcessor;

   static {
      fpc_init_typed_consts_helper();
   }

   /**
    * Fills the entry list with the manifest, the mimetype and every file the manifest lists, each
    * converted to URI form and resolved against '/'. Because addSignedEntry throws on duplicates,
    * calling this twice, or after adding one of these paths by hand, fails with 'Signed entry
    * already exists'. The entries added before the failure stay in the list.
    */
   public final void addDocument() {
      if (this.getIsCalculated()) {
         throw new EElOfficeSecurityError(733491, "Cannot modify signed entries (signature already calculated)");
      } else if (FPackage == null) {
         throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
      } else {
         // Added before the manifest walk, so on an empty list they take indexes 0 and 1.
         this.addSignedEntry("/META-INF/manifest.xml");
         this.addSignedEntry("/mimetype");
         // last is -1 for an empty manifest, which skips the walk; otherwise the do-while visits
         // indexes 0 through last.
         int last = FPackage.getManifest().getCount() - 1;
         String fullPath;
         if (last >= 0) {
            int index = -1;

            do {
               ++index;
               // With manifest paths '/', 'content.xml', 'Pictures/' and
               // 'META-INF/documentsignatures.xml', only content.xml passes the filter below.
               fullPath = FPackage.getManifest().getFileEntry(index).getFullPath();
               // folders, the mimetype, the manifest and existing signatures are not signed here
               if (system.fpc_unicodestr_compare_equal(fullPath, "/") != 0
                  && system.fpc_unicodestr_compare_equal(fullPath, "mimetype") != 0
                  && system.fpc_unicodestr_compare_equal(fullPath, "META-INF/manifest.xml") != 0
                  && !SBStrUtils.stringStartsWith(fullPath, "META-INF/documentsignatures")
                  && (fullPath == null ? 0 : fullPath.length()) > 0
                  && fullPath.charAt((fullPath == null ? 0 : fullPath.length()) - 1) != '/') {
                  this.addSignedEntry(SBOfficeXMLCore.resolveRelativePartURI("/", SBOfficeXMLCore.convertPartIRIToURI(fullPath)));
               }
            } while(last > index);
         } else {
            fullPath = "";
         }

         // Releases the last path read; the one-element array acts as the by-reference argument of
         // releaseString.
         String[] pathHolder = new String[1];
         system.fpc_initialize_array_unicodestring(pathHolder, 0);
         pathHolder[0] = fullPath;
         SBUtils.releaseString(pathHolder);
         fullPath = pathHolder[0];
      }
   }

   /**
    * Adds a caller-built entry at the end and returns its list index from add_2. Paths are
    * compared with comparePartURI, so an entry matching an existing path under that comparison is
    * rejected. The entry keeps whatever digest method it already has.
    */
   public final int addSignedEntry(TElOpenOfficeSignedEntry entry) {
      if (this.getIsCalculated()) {
         throw new EElOfficeSecurityError(733491, "Cannot modify signed entries (signature already calculated)");
      } else if (entry == null) {
         throw new EElOfficeSecurityError(733486, "No signed entry available");
      } else if (this.getSignedEntryByPath(entry.getPath()) != null) {
         throw new EElOfficeSecurityError(733494, "Signed entry already exists");
      } else {
         return FSignedEntries.add_2(entry);
      }
   }

   /**
    * Creates an entry for a path. The entry copies the current FDigestMethod now, so a later
    * setDigestMethod leaves entries already added unchanged.
    */
   public final int addSignedEntry(String path) {
      if (this.getIsCalculated()) {
         throw new EElOfficeSecurityError(733491, "Cannot modify signed entries (signature already calculated)");
      } else if (this.getSignedEntryByPath(path) != null) {
         throw new EElOfficeSecurityError(733494, "Signed entry already exists");
      } else {
         TElOpenOfficeSignedEntry entry = new TElOpenOfficeSignedEntry(this, path);
         entry.FDigestMethod = FDigestMethod;
         return FSignedEntries.add_2(entry);
      }
   }

   /**
    * Finishes an asynchronous signature using the certificate carried in the state and embeds it
    * in KeyInfo; the extracted certificate belongs to this call and is freed in the finally block.
    */
   @Override
   public void completeAsyncSign(TElDCAsyncState state) {
      TElX509Certificate certificate = SBOfficeSecurity.extractCertificateFromAsyncState(state);

      try {
         this.completeAsyncSign(state, certificate, true);
      } finally {
         Object[] holder = new Object[]{certificate};
         SBUtils.freeAndNil(holder);
         certificate = (TElX509Certificate)holder[0];
      }
   }

   /**
    * Completes a signature started by initiateAsyncSign, working on the FXMLDocument that
    * internalSign left in place, so it has to run on the same handler. With a certificate and
    * includeCertificate true, a key-info block carrying the certificate and its key value is
    * added; otherwise the signer completes without key data. The finished document is then written
    * over the signature part and parsed again.
    */
   public final void completeAsyncSign(TElDCAsyncState state, TElX509Certificate certificate, boolean includeCertificate) {
      if (FXMLDocument == null) {
         throw new EElOfficeSecurityError(733510, "Cannot complete async sign (no signature)");
      } else {
         TElXMLSigner signer = new TElXMLSigner(null);

         try {
            signer.setCryptoProviderManager(this.getCryptoProviderManager());
            // The processor is passed on only when it is a XAdES signer; a verifier left by
            // loadFromXML is not used here.
            TElXAdESProcessor processor = FXAdESProcessor;
            if (processor instanceof TElXAdESSigner) {
               signer.setXAdESProcessor((TElXAdESSigner)processor);
            }

            if (certificate != null && includeCertificate) {
               TElXMLKeyInfoX509Data keyData = new TElXMLKeyInfoX509Data(false, FCryptoProviderManager, null);

               try {
                  keyData.setCertificate(certificate);
                  keyData.setIncludeDataParams((short)8);
                  keyData.setIncludeKeyValue(true);
                  signer.setKeyData(keyData);
                  signer.setIncludeKey(true);
                  signer.completeAsyncSign(FXMLDocument, state);
               } finally {
                  Object[] holder = new Object[]{keyData};
                  SBUtils.freeAndNil(holder);
                  keyData = (TElXMLKeyInfoX509Data)holder[0];
               }
            } else {
               signer.completeAsyncSign(FXMLDocument, state);
            }

            // Writes the completed document back to FSignaturePath, then rebuilds the verifier
            // state from FXMLElement so validate can run without another load.
            this.updateSignature();
            this.reloadSignature();
         } finally {
            Object[] holder = new Object[]{signer};
            SBUtils.freeAndNil(holder);
            signer = (TElXMLSigner)holder[0];
         }
      }
   }

   /**
    * Both constructors set the same defaults: a signing time formatted with seconds and no time
    * zone, an empty owned memory certificate storage, digest code 1, a random signature ID, and no
    * verifier, async state or XAdES processor.
    */
   public TElOpenOfficeSignatureHandler(TSBBaseObject owner) {
      super(owner);
      FSignatureTime = new TElOfficeXMLDCDate();
      FSignatureTime.setDateTimeFormat(TSBXMLDateTimeFormat.xdfDateTimeWithSeconds);
      FSignatureTime.setIncludeTimeZone(false);
      FCertificates = new TElMemoryCertStorage(null);
      FDigestMethod = 1;
      String[] idHolder = new String[1];
      system.fpc_initialize_array_unicodestring(idHolder, 0);
      idHolder[0] = FSignatureId;
      // Masking with 4294967295 keeps the low 32 bits as a non-negative long, so the ID never
      // carries a minus sign; a draw of 123456 gives idSignature-123456.
      system.fpc_unicodestr_concat(idHolder, "idSignature-", SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 4294967295L));
      FSignatureId = idHolder[0];
      FSignatureTimeId = "";
      FVerifier = null;
      FSignerCertificate = null;
      FSignerKeyData = null;
      FAsyncMode = false;
      FAsyncState = null;
      FAsyncPars = null;
      FAsyncData = SBUtils.emptyArray();
      FXAdESProcessor = null;
      FOwnXAdESProcessor = false;
   }

   /**
    * Same defaults as the owner constructor; create__fpcvirtualclassmethod__ uses this one.
    */
   public TElOpenOfficeSignatureHandler() {
      FSignatureTime = new TElOfficeXMLDCDate();
      FSignatureTime.setDateTimeFormat(TSBXMLDateTimeFormat.xdfDateTimeWithSeconds);
      FSignatureTime.setIncludeTimeZone(false);
      FCertificates = new TElMemoryCertStorage(null);
      FDigestMethod = 1;
      String[] idHolder = new String[1];
      system.fpc_initialize_array_unicodestring(idHolder, 0);
      idHolder[0] = FSignatureId;
      system.fpc_unicodestr_concat(idHolder, "idSignature-", SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 4294967295L));
      FSignatureId = idHolder[0];
      FSignatureTimeId = "";
      FVerifier = null;
      FSignerCertificate = null;
      FSignerKeyData = null;
      FAsyncMode = false;
      FAsyncState = null;
      FAsyncPars = null;
      FAsyncData = SBUtils.emptyArray();
      FXAdESProcessor = null;
      FOwnXAdESProcessor = false;
   }

   public final void deleteSignedEntry(int index) {
      if (this.getIsCalculated()) {
         throw new EElOfficeSecurityError(733491, "Cannot modify signed entries (signature already calculated)");
      } else {
         ((TElOpenOfficeSignedEntry)FSignedEntries.getItem(index)).Free();
         // The entry is freed before it is removed, so the list never holds a freed object.
         FSignedEntries.removeAt(index);
      }
   }

   @Override
   public void Destroy() {
      // reset runs first because it frees the entries, the verifier and an owned XAdES processor
      // and clears FCertificates and FSignatureTime, which are freed only afterwards;
      // super.Destroy comes last.
      this.reset();
      Object[] holder = new Object[]{FCertificates};
      SBUtils.freeAndNil(holder);
      FCertificates = (TElCustomCertStorage)holder[0];
      holder = new Object[]{FSignatureTime};
      SBUtils.freeAndNil(holder);
      FSignatureTime = (TElOfficeXMLDCDate)holder[0];
      holder = new Object[]{FSignedEntries};
      SBUtils.freeAndNil(holder);
      FSignedEntries = (ArrayList)holder[0];
      String[] stringHolder = new String[1];
      system.fpc_initialize_array_unicodestring(stringHolder, 0);
      stringHolder[0] = FSignatureId;
      SBUtils.releaseString(stringHolder);
      FSignatureId = stringHolder[0];
      stringHolder = new String[1];
      system.fpc_initialize_array_unicodestring(stringHolder, 0);
      stringHolder[0] = FSignatureTimeId;
      SBUtils.releaseString(stringHolder);
      FSignatureTimeId = stringHolder[0];
      super.Destroy();
   }

   /**
    * Fired after the signer has saved the Signature (or started async signing) and before
    * FXMLElement is taken from the signer and the document is written to the package.
    */
   protected void doAfterSign(TElXMLSigner signer) {
      FpcBaseProcVarType handler = FOnAfterSign;
      if (handler.method.code != null) {
         FOnAfterSign.invoke(this, signer);
      }
   }

   /**
    * Fired once the signing-time object is attached and before the signature is saved, so handlers
    * see the Signature with its time object in place.
    */
   protected void doBeforeSign(TElXMLSigner signer) {
      FpcBaseProcVarType handler = FOnBeforeSign;
      if (handler.method.code != null) {
         FOnBeforeSign.invoke(this, signer);
      }
   }

   /**
    * Fired after the references, key data and signature method are set and before the signature
    * value is generated.
    */
   protected void doPrepareSignature(TElXMLSigner signer) {
      FpcBaseProcVarType handler = FOnPrepareSignature;
      if (handler.method.code != null) {
         FOnPrepareSignature.invoke(this, signer);
      }
   }

   /**
    * Replaces the XAdES processor with a new owned XAdES signer. It uses this handler's digest
    * method for both the signed-properties reference and the signing-certificate digests, a
    * signing time of now in UTC, and, when a certificate is given, that certificate in a storage
    * the signer owns. The digest code is copied now, so call setDigestMethod first. internalSign
    * later passes this signer on and calls generate() again only when it has no qualifying
    * properties.
    */
   public final void generateXAdES(short form, TElX509Certificate certificate) {
      // A previous processor is freed only when owned; one that is not owned is just dropped.
      if (FOwnXAdESProcessor) {
         Object[] holder = new Object[]{FXAdESProcessor};
         SBUtils.freeAndNil(holder);
         FXAdESProcessor = (TElXAdESProcessor)holder[0];
      }

      FOwnXAdESProcessor = true;
      TElXAdESSigner signer = new TElXAdESSigner(null);
      FXAdESProcessor = signer;
      signer.setXAdESVersion((short)3);
      signer.setIgnoreTimestampFailure(false);
      signer.setSignedPropertiesReferenceDigestMethod(FDigestMethod);
      signer.setSigningCertificatesDigestMethod(FDigestMethod);
      if (certificate != null) {
         signer.setSigningCertificates(new TElMemoryCertStorage(null));
         signer.setOwnSigningCertificates(true);
         signer.getSigningCertificates().add(certificate, false);
      }

      signer.setSigningTime(SBDateUtils.utcNow());
      signer.generate(form);
   }

   /**
    * The TSP client is set after generation; the cast holds because the two-argument overload
    * always leaves a TElXAdESSigner in FXAdESProcessor.
    */
   public final void generateXAdES(short form, TElX509Certificate certificate, TElCustomTSPClient client) {
      this.generateXAdES(form, certificate);
      ((TElXAdESSigner)FXAdESProcessor).setTSPClient(client);
   }

   /**
    * Valid indexes are 0 to count-1; anything else, including any index on an empty list, throws
    * with the index in the message.
    */
   public final TElOpenOfficeSignedEntry getSignedEntry(int index) {
      if (index >= 0 && FSignedEntries.getCount() > index) {
         return (TElOpenOfficeSignedEntry)FSignedEntries.getItem(index);
      } else {
         throw new EElOfficeSecurityError(733187, "Index out of bounds (%d)", index);
      }
   }

   /**
    * Linear search in list order using comparePartURI; returns the first match, or null when none
    * matches or the list is empty.
    */
   public final TElOpenOfficeSignedEntry getSignedEntryByPath(String path) {
      int last = FSignedEntries.getCount() - 1;
      if (last >= 0) {
         int index = -1;

         do {
            ++index;
            if (SBOfficeXMLCore.comparePartURI(((TElOpenOfficeSignedEntry)FSignedEntries.getItem(index)).getPath(), path) == 0) {
               return (TElOpenOfficeSignedEntry)FSignedEntries.getItem(index);
            }
         } while(last > index);
      }

      return null;
   }

   public final int getSignedEntryCount() {
      return FSignedEntries.getCount();
   }

   /**
    * Resolves a reference URI for the signer or verifier. An empty URI selects the owner
    * document's root element and '#id' selects the element with that ID; both apply only when
    * FXMLElement is set, and otherwise the reference is left untouched. Any other URI names a
    * package part, which is read in full into the reference data and closed even if reading fails.
    * A missing part throws 'Package entry not found' with the resolved URI.
    */
   final void handleResolveReference(TObject sender, String uri, TElXMLReference reference) {
      if ((reference.getURI() == null ? 0 : reference.getURI().length()) <= 0 || reference.getURI().charAt(0) == '#') {
         if (FXMLElement != null) {
            if ((reference.getURI() == null ? 0 : reference.getURI().length()) != 0) {
               String localURI = reference.getURI();
               String[] idHolder = new String[1];
               system.fpc_initialize_array_unicodestring(idHolder, 0);
               // extractIdFromLocalURI returns the ID through idHolder; a failed extraction or an
               // empty ID leaves the URI node unset.
               boolean extracted = SBXMLUtils.extractIdFromLocalURI(localURI, idHolder);
               String id = idHolder[0];
               if (extracted && (id == null ? 0 : id.length()) > 0) {
                  reference.setURINode(SBXMLUtils.findElementById(FXMLElement.getOwnerDocument().getDocumentElement(), id));
               }

               String[] releaseHolder = new String[]{id};
               SBUtils.releaseString(releaseHolder);
               id = releaseHolder[0];
            } else {
               reference.setURINode(FXMLElement.getOwnerDocument().getDocumentElement());
            }
         }
      } else {
         // The part URI is made absolute against the root, then turned back to IRI form for
         // getStream.
         String partURI = SBOfficeXMLCore.resolveRelativePartURI("/", SBOfficeXMLCore.convertPartIRIToURI(reference.getURI()));
         TElStream stream = this.getPackage().getStream(SBOfficeXMLCore.convertPartURIToIRI(partURI), true);
         if (stream == null) {
            throw new EElOfficeSecurityError(733489, "Package entry not found (%s)", partURI);
         }

         try {
            reference.setURIData(SBStreams.streamReadAll(stream));
         } finally {
            this.getPackage().closeStream(stream);
         }
      }
   }

   /**
    * Puts the handler into async mode, so internalSign calls generateSignatureAsync and the
    * signer's initiateAsyncSign instead of generating and saving. The data is cloned, so later
    * changes to the caller's array do not reach the request. FAsyncState is cleared so the
    * returned state can only come from this run.
    */
   final void beginAsyncOperation(TElDCParameters parameters, byte[] asyncData) {
      FAsyncMode = true;
      FAsyncPars = parameters;
      FAsyncState = null;
      FAsyncData = SBBufferUtils.cloneArray(asyncData);
   }

   /**
    * Every initiateAsyncSign overload follows this pattern: begin async mode with optional
    * parameters and data, run the matching sign overload, and return the state internalSign
    * stored. If signing throws, endAsyncOperation still runs, so async mode is off before the
    * exception propagates. This overload has no certificate, which sign accepts only in async
    * mode.
    */
   public final TElDCAsyncState initiateAsyncSign() {
      byte[] asyncData = SBUtils.emptyArray();
      this.beginAsyncOperation(null, asyncData);

      TElDCAsyncState state;
      try {
         this.sign((TElX509Certificate)null);
      } catch (Throwable e) {
         this.endAsyncOperation();
         throw e;
      }

      state = this.endAsyncOperation();
      return state;
   }

   /**
    * The certificate goes into KeyInfo, and its public key algorithm picks the signature method.
    */
   public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate) {
      byte[] asyncData = SBUtils.emptyArray();
      this.beginAsyncOperation(null, asyncData);

      TElDCAsyncState state;
      try {
         this.sign(certificate);
      } catch (Throwable e) {
         this.endAsyncOperation();
         throw e;
      }

      state = this.endAsyncOperation();
      return state;
   }

   /**
    * The storage's first certificate picks the signature method; an empty storage throws 'No
    * certificate' after async mode is set, and the catch clears it again.
    */
   public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage storage) {
      byte[] asyncData = SBUtils.emptyArray();
      this.beginAsyncOperation(null, asyncData);

      TElDCAsyncState state;
      try {
         this.sign(storage);
      } catch (Throwable e) {
         this.endAsyncOperation();
         throw e;
      }

      state = this.endAsyncOperation();
      return state;
   }

   /**
    * Key data, signature method and includeKey come straight from the caller; sign throws on null
    * key data.
    */
   public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData keyData, short signatureMethod, boolean includeKey) {
      byte[] asyncData = SBUtils.emptyArray();
      this.beginAsyncOperation(null, asyncData);

      TElDCAsyncState state;
      try {
         this.sign(keyData, signatureMethod, includeKey);
      } catch (Throwable e) {
         this.endAsyncOperation();
         throw e;
      }

      state = this.endAsyncOperation();
      return state;
   }

   /**
    * The parameters are held only for this call and passed to the signer's initiateAsyncSign;
    * endAsyncOperation drops them again.
    */
   public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters) {
      byte[] asyncData = SBUtils.emptyArray();
      this.beginAsyncOperation(parameters, asyncData);

      TElDCAsyncState state;
      try {
         this.sign((TElX509Certificate)null);
      } catch (Throwable e) {
         this.endAsyncOperation();
         throw e;
      }

      state = this.endAsyncOperation();
      return state;
   }

   public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TElX509Certificate certificate) {
      byte[] asyncData = SBUtils.emptyArray();
      this.beginAsyncOperation(parameters, asyncData);

      TElDCAsyncState state;
      try {
         this.sign(certificate);
      } catch (Throwable e) {
         this.endAsyncOperation();
         throw e;
      }

      state = this.endAsyncOperation();
      return state;
   }

   public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TElCustomCertStorage storage) {
      byte[] asyncData = SBUtils.emptyArray();
      this.beginAsyncOperation(parameters, asyncData);

      TElDCAsyncState state;
      try {
         this.sign(storage);
      } catch (Throwable e) {
         this.endAsyncOperation();
         throw e;
      }

      state = this.endAsyncOperation();
      return state;
   }

   public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TElXMLKeyInfoData keyData, short signatureMethod, boolean includeKey) {
      byte[] asyncData = SBUtils.emptyArray();
      this.beginAsyncOperation(parameters, asyncData);

      TElDCAsyncState state;
      try {
         this.sign(keyData, signatureMethod, includeKey);
      } catch (Throwable e) {
         this.endAsyncOperation();
         throw e;
      }

      state = this.endAsyncOperation();
      return state;
   }

   /**
    * Overloads taking asyncData send a copy of it with the request; the others send an empty
    * array.
    */
   public final TElDCAsyncState initiateAsyncSign(byte[] asyncData) {
      this.beginAsyncOperation(null, asyncData);

      TElDCAsyncState state;
      try {
         this.sign((TElX509Certificate)null);
      } catch (Throwable e) {
         this.endAsyncOperation();
         throw e;
      }

      state = this.endAsyncOperation();
      return state;
   }

   /**
    * Certificate variant with caller data; signing follows sign(TElX509Certificate).
    */
   public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate, byte[] asyncData) {
      this.beginAsyncOperation(null, asyncData);

      TElDCAsyncState state;
      try {
         this.sign(certificate);
      } catch (Throwable e) {
         this.endAsyncOperation();
         throw e;
      }

      state = this.endAsyncOperation();
      return state;
   }

   /**
    * Storage variant with caller data; an empty storage fails as in sign(TElCustomCertStorage).
    */
   public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage storage, byte[] asyncData) {
      this.beginAsyncOperation(null, asyncData);

      TElDCAsyncState state;
      try {
         this.sign(storage);
      } catch (Throwable e) {
         this.endAsyncOperation();
         throw e;
      }

      state = this.endAsyncOperation();
      return state;
   }

   public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData keyData, short signatureMethod, boolean includeKey, byte[] asyncData) {
      this.beginAsyncOperation(null, asyncData);

      TElDCAsyncState state;
      try {
         this.sign(keyData, signatureMethod, includeKey);
      } catch (Throwable e) {
         this.endAsyncOperation();
         throw e;
      }

      state = this.endAsyncOperation();
      return state;
   }

   /**
    * Parameters and caller data with no certificate, so no key data is put into the signature.
    */
   public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, byte[] asyncData) {
      this.beginAsyncOperation(parameters, asyncData);

      TElDCAsyncState state;
      try {
         this.sign((TElX509Certificate)null);
      } catch (Throwable e) {
         this.endAsyncOperation();
         throw e;
      }

      state = this.endAsyncOperation();
      return state;
   }

   public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TElX509Certificate certificate, byte[] asyncData) {
      this.beginAsyncOperation(parameters, asyncData);

      TElDCAsyncState state;
      try {
         this.sign(certificate);
      } catch (Throwable e) {
         this.endAsyncOperation();
         throw e;
      }

      state = this.endAsyncOperation();
      return state;
   }

   public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TElCustomCertStorage storage, byte[] asyncData) {
      this.beginAsyncOperation(parameters, asyncData);

      TElDCAsyncState state;
      try {
         this.sign(storage);
      } catch (Throwable e) {
         this.endAsyncOperation();
         throw e;
      }

      state = this.endAsyncOperation();
      return state;
   }

   /**
    * Fullest form: parameters, explicit key data, signature method, includeKey and caller data.
    */
   public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TElXMLKeyInfoData keyData, short signatureMethod, boolean includeKey, byte[] asyncData) {
      this.beginAsyncOperation(parameters, asyncData);

      TElDCAsyncState state;
      try {
         this.sign(keyData, signatureMethod, includeKey);
      } catch (Throwable e) {
         this.endAsyncOperation();
         throw e;
      }

      state = this.endAsyncOperation();
      return state;
   }

   /**
    * Runs the same checks as addSignedEntry(entry) but places the entry at index; the entry keeps
    * its own digest method, whereas the path overload of addSignedEntry copies FDigestMethod.
    */
   public final void insertSignedEntry(int index, TElOpenOfficeSignedEntry entry) {
      if (this.getIsCalculated()) {
         throw new EElOfficeSecurityError(733491, "Cannot modify signed entries (signature already calculated)");
      } else if (entry == null) {
         throw new EElOfficeSecurityError(733486, "No signed entry available");
      } else if (this.getSignedEntryByPath(entry.getPath()) != null) {
         throw new EElOfficeSecurityError(733494, "Signed entry already exists");
      } else {
         FSignedEntries.insert(index, entry);
      }
   }

   /**
    * Shared signing path for all sign overloads. It ensures a signing time, creates or reuses the
    * signature document and its package path, and builds a signer with one reference per signed
    * entry plus one to the time property. It then generates the signature or starts async signing,
    * attaches the time object, saves the Signature and writes the document to FSignaturePath.
    * FCalculated is set only after all of this succeeds, so a failure leaves the handler unsigned;
    * the signer is freed either way.
    */
   final void internalSign(TElXMLKeyInfoData keyData, short signatureMethod, boolean includeKey) {
      TSBObject node = new TSBObject();
      String name = "";
      // Flushed first so the manifest part reflects the current file list before the signed
      // entries, including /META-INF/manifest.xml, are digested.
      FPackage.flushManifest();
      String timeValue = FSignatureTime.getValue();
      // A time the caller already set is kept; only an empty value becomes now in UTC.
      if ((timeValue == null ? 0 : timeValue.length()) == 0) {
         FSignatureTime.setValueUTC(SBDateUtils.utcNow());
      }

      // An existing document is reused with FSignaturePath unchanged; otherwise a fresh
      // document-signatures root is created and marked as owned.
      if (FXMLDocument != null) {
         name = "";
      } else {
         FXMLDocument = new TElXMLDOMDocument();
         FOwnXMLDocument = true;
         FXMLDocument.appendChild(
            FXMLDocument.createElementNS("urn:oasis:names:tc:opendocument:xmlns:digitalsignature:1.0", "document-signatures")
         );
         TElOpenOfficePackage officePackage = FPackage;
         String[] pathHolder = new String[1];
         system.fpc_initialize_array_unicodestring(pathHolder, 0);
         pathHolder[0] = "";
         name = "META-INF/documentsignatures";
         system.fpc_unicodestr_concat(pathHolder, "META-INF/documentsignatures", ".xml");
         // pick the first free signature file name
         if (officePackage.streamExists(pathHolder[0])) {
            int number = 1;

            while (true) {
               TElOpenOfficePackage currentPackage = FPackage;
               String[] candidateHolder = new String[1];
               system.fpc_initialize_array_unicodestring(candidateHolder, 0);
               candidateHolder[0] = "";
               String[] parts = new String[3];
               system.fpc_initialize_array_unicodestring(parts, 0);
               parts[0] = "META-INF/documentsignatures";
               parts[1] = SBStrUtils.intToStr(number);
               parts[2] = ".xml";
               system.fpc_unicodestr_concat_multi(candidateHolder, parts);
               if (!currentPackage.streamExists(candidateHolder[0])) {
                  String[] nameHolder = new String[1];
                  system.fpc_initialize_array_unicodestring(nameHolder, 0);
                  nameHolder[0] = "META-INF/documentsignatures";
                  system.fpc_unicodestr_concat(nameHolder, "META-INF/documentsignatures", SBStrUtils.intToStr(number));
                  name = nameHolder[0];
                  break;
               }

               ++number;
            }
         }

         // name is still the path without .xml here, so .xml is appended exactly once to form
         // FSignaturePath.
         String[] signaturePathHolder = new String[1];
         system.fpc_initialize_array_unicodestring(signaturePathHolder, 0);
         signaturePathHolder[0] = FSignaturePath;
         system.fpc_unicodestr_concat(signaturePathHolder, name, ".xml");
         FSignaturePath = signaturePathHolder[0];
      }

      TElXMLSigner signer = new TElXMLSigner(null);

      try {
         signer.setCryptoProviderManager(this.getCryptoProviderManager());
         // The resolver is bound by method name and parameter types, so these must stay in step
         // with handleResolveReference.
         TSBXMLResolveReferenceEvent resolveEvent = new TSBXMLResolveReferenceEvent(this, "handleResolveReference", new Class<?>[]{TObject.class, String.class, TElXMLReference.class});
         signer.setOnResolveReference(resolveEvent);
         TElXAdESProcessor processor = FXAdESProcessor;
         // A XAdES signer set by generateXAdES is reused; generate() runs here only if it has no
         // qualifying properties yet.
         if (processor instanceof TElXAdESSigner) {
            signer.setXAdESProcessor((TElXAdESSigner)processor);
            if (signer.getXAdESProcessor().getQualifyingProperties() == null) {
               signer.getXAdESProcessor().generate();
            }
         }

         signer.setSignatureType((short)4);
         signer.setCanonicalizationMethod((short)1);
         signer.setSignatureMethod(signatureMethod);
         int last = FSignedEntries.getCount() - 1;
         if (last >= 0) {
            int index = -1;

            do {
               ++index;
               // Each entry builds its own reference, and a digest is computed only when that
               // reference has none, so a reference that already carries a digest value is signed
               // as is.
               TElXMLReference entryReference = ((TElOpenOfficeSignedEntry)FSignedEntries.getItem(index)).createReference();
               byte[] digestValue = entryReference.getDigestValue();
               if ((digestValue == null ? 0 : digestValue.length) == 0) {
                  ((TElOpenOfficeSignedEntry)FSignedEntries.getItem(index)).calculateDigest(entryReference);
               }

               signer.getReferences().add(entryReference);
            } while(last > index);
         }

         String[] timeIdHolder = new String[1];
         system.fpc_initialize_array_unicodestring(timeIdHolder, 0);
         timeIdHolder[0] = name;
         // name now becomes the time-property ID, idSignatureTime- plus a random non-negative
         // number. The same value forms both the reference URI '#'+name and the property ID, which
         // ties the two together.
         system.fpc_unicodestr_concat(timeIdHolder, "idSignatureTime-", SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 4294967295L));
         name = timeIdHolder[0];
         TElXMLReference timeReference = new TElXMLReference();
         String[] uriHolder = new String[1];
         system.fpc_initialize_array_unicodestring(uriHolder, 0);
         uriHolder[0] = "";
         system.fpc_unicodestr_concat(uriHolder, "#", name);
         timeReference.setURI(uriHolder[0]);
         // Typed as an XML-DSig Object reference and digested with FDigestMethod; loadFromXML
         // later reads this digest back into FDigestMethod.
         timeReference.setRefType("http://www.w3.org/2000/09/xmldsig#Object");
         timeReference.setDigestMethod(FDigestMethod);
         signer.getReferences().add(timeReference);
         signer.setIncludeKey(includeKey);
         signer.setKeyData(keyData);
         this.doPrepareSignature(signer);
         // In async mode no signature value is computed here; the signer's initiateAsyncSign below
         // produces the state used by completeAsyncSign.
         if (!FAsyncMode) {
            signer.generateSignature();
         } else {
            signer.generateSignatureAsync();
         }

         // The ID is set before the property target below, which reads it back as '#'+ID.
         signer.getSignature().setSignaturePrefix("#default");
         signer.getSignature().setID(FSignatureId);
         TElXMLObject xmlObject = new TElXMLObject();
         signer.getSignature().getObjects().add(xmlObject);
         TElXMLProperty property = new TElXMLProperty();
         property.setID(name);
         String[] targetHolder = new String[1];
         system.fpc_initialize_array_unicodestring(targetHolder, 0);
         targetHolder[0] = "";
         system.fpc_unicodestr_concat(targetHolder, "#", signer.getSignature().getID());
         property.setTarget(targetHolder[0]);
         // The dc:date element hangs under a placeholder element owned by the property;
         // loadFromXML finds it again with findChildElement on the property node.
         property.setPropertyNode(FXMLDocument.createElement("dummy"));
         property.setOwnPropertyNode(true);
         TElXMLDOMElement dateElement = FSignatureTime.saveToXML(FXMLDocument);
         SBXMLUtils.addPrefixes(dateElement, "dc", "http://purl.org/dc/elements/1.1/");
         property.getPropertyNode().appendChild(dateElement);
         TElXMLProperties properties = new TElXMLSignatureProperties();
         properties.add(property);
         xmlObject.getDataList().add_2(properties);
         this.doBeforeSign(signer);
         TElXMLDOMElement documentElement = FXMLDocument.getDocumentElement();
         if (!FAsyncMode) {
            // node is filled from the document element and handed to the signer, which saves the
            // Signature under it.
            TSBObject.assign((Object)documentElement).fpcDeepCopy(node);
            signer.save(node);
            TElXMLDOMNode savedNode = (TElXMLDOMNode)node.value;
         } else {
            TSBObject.assign((Object)documentElement).fpcDeepCopy(node);
            FAsyncState = signer.initiateAsyncSign(FAsyncPars, node, FAsyncData);
            TElXMLDOMNode savedNode = (TElXMLDOMNode)node.value;
         }

         this.doAfterSign(signer);
         // FXMLElement is taken from the signer only after the save, and reloadSignature and
         // handleResolveReference work from it.
         FXMLElement = signer.getSignature().getXMLElement();
         TElStream stream = null;
         // Creates the signature part when missing; otherwise it opens the existing stream.
         stream = !FPackage.streamExists(FSignaturePath)
            ? FPackage.createStream(FSignaturePath, 65536L)
            : FPackage.getStream(FSignaturePath, false);

         try {
            FXMLDocument.saveToStream(stream);
         } finally {
            FPackage.closeStream(stream);
         }
      } finally {
         // The signer is freed on every path, including failures.
         Object[] holder = new Object[]{signer};
         SBUtils.freeAndNil(holder);
         signer = (TElXMLSigner)holder[0];
         String[] nameHolder = new String[1];
         system.fpc_initialize_array_unicodestring(nameHolder, 0);
         nameHolder[0] = name;
         SBUtils.releaseString(nameHolder);
         name = nameHolder[0];
      }

      FCalculated = true;
   }

   /**
    * Checks the signature value with FVerifier's current key data, then each local reference, then
    * the package entries. A failed value gives osvsNoCertificate when the verifier reports that
    * key data is needed, and osvsInvalidSignature otherwise. After a good value, each reference
    * that is empty or starts with '#' is resolved and checked. A failing digest, or a missing
    * reference to a known FSignatureTimeId, yields osvsInvalidReferenceDigest.
    */
   final TSBOpenOfficeSignatureValidationStatus internalValidate() {
      TSBOpenOfficeSignatureValidationStatus status = TSBOpenOfficeSignatureValidationStatus.osvsUnknown;
      if (!FVerifier.validateSignature()) {
         if (!FVerifier.getKeyDataNeeded()) {
            status = TSBOpenOfficeSignatureValidationStatus.osvsInvalidSignature;
         } else {
            status = TSBOpenOfficeSignatureValidationStatus.osvsNoCertificate;
         }
      } else {
         status = TSBOpenOfficeSignatureValidationStatus.osvsValid;
         boolean timeReferenced = false;
         int last = FVerifier.getReferences().getCount() - 1;
         if (last >= 0) {
            int index = -1;

            do {
               ++index;
               TElXMLReference reference = FVerifier.getReferences().getReference(index);
               // package entries are checked per signed entry, only local references are checked here
               if ((reference.getURI() == null ? 0 : reference.getURI().length()) != 0
                  && ((reference.getURI() == null ? 0 : reference.getURI().length()) <= 0 || reference.getURI().charAt(0) != '#')) {
                  // continue jumps to the loop condition, so the index still advances.
                  continue;
               }

               if ((reference.getURI() == null ? 0 : reference.getURI().length()) != 0) {
                  String referenceURI = reference.getURI();
                  String[] expectedHolder = new String[1];
                  system.fpc_initialize_array_unicodestring(expectedHolder, 0);
                  expectedHolder[0] = "";
                  system.fpc_unicodestr_concat(expectedHolder, "#", FSignatureTimeId);
                  // Only an exact match counts: FSignatureTimeId idSignatureTime-42 requires a
                  // reference '#idSignatureTime-42'.
                  if (system.fpc_unicodestr_compare_equal(referenceURI, expectedHolder[0]) == 0) {
                     timeReferenced = true;
                  }

                  String localURI = reference.getURI();
                  String[] idHolder = new String[1];
                  system.fpc_initialize_array_unicodestring(idHolder, 0);
                  boolean extracted = SBXMLUtils.extractIdFromLocalURI(localURI, idHolder);
                  String id = idHolder[0];
                  if (extracted && (id == null ? 0 : id.length()) > 0) {
                     reference.setURINode(SBXMLUtils.findElementById(FXMLElement.getOwnerDocument().getDocumentElement(), id));
                  }

                  String[] releaseHolder = new String[]{id};
                  SBUtils.releaseString(releaseHolder);
                  id = releaseHolder[0];
               } else {
                  reference.setURINode(FXMLElement.getOwnerDocument().getDocumentElement());
               }

               if (!FVerifier.validateReference(reference)) {
                  status = TSBOpenOfficeSignatureValidationStatus.osvsInvalidReferenceDigest;
               }
            } while(last > index);
         }

         // With no time ID loaded, nothing is required here, so a signature without a time
         // property can still pass this check.
         if (!timeReferenced && (FSignatureTimeId == null ? 0 : FSignatureTimeId.length()) > 0) {
            status = TSBOpenOfficeSignatureValidationStatus.osvsInvalidReferenceDigest;
         }
      }

      // For statuses with ordinal 1, 5 or 4, every entry runs its own validate. If any result does
      // not have ordinal 1 while the overall status does, the overall status becomes
      // osvsValidButNotEntries. For every other status, no entry is checked and each is marked
      // oevsInvalidSignature.
      int entryIndex = -1;
      if (status.fpcOrdinal() == 1 || status.fpcOrdinal() == 5 || status.fpcOrdinal() == 4) {
         int lastEntry = FSignedEntries.getCount() - 1;
         if (lastEntry >= 0) {
            do {
               ++entryIndex;
               if (((TElOpenOfficeSignedEntry)FSignedEntries.getItem(entryIndex)).validate().fpcOrdinal() != 1 && status.fpcOrdinal() == 1) {
                  status = TSBOpenOfficeSignatureValidationStatus.osvsValidButNotEntries;
               }
            } while(lastEntry > entryIndex);
         }
      } else {
         int lastEntry = FSignedEntries.getCount() - 1;
         if (lastEntry >= 0) {
            do {
               ++entryIndex;
               ((TElOpenOfficeSignedEntry)FSignedEntries.getItem(entryIndex)).FValidationStatus = TSBOpenOfficeEntryValidationStatus.oevsInvalidSignature;
            } while(lastEntry > entryIndex);
         }
      }

      return status;
   }

   /**
    * Answers whether the signed entries match the package: every non-folder manifest path needs a
    * matching entry, and the manifest and mimetype entries must exist. Every other entry must name
    * a file the manifest lists. Returns false at the first gap.
    */
   public final boolean isDocumentSigned() {
      String path = "";
      if (FPackage == null) {
         throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
      }

      String fullPath = "";
      try {
         int last = FPackage.getManifest().getCount() - 1;
         int entryIndex = -1;
         fullPath = "";
         if (last >= 0) {
            int index = -1;

            do {
               ++index;
               fullPath = FPackage.getManifest().getFileEntry(index).getFullPath();
               if (system.fpc_unicodestr_compare_equal(fullPath, "/") != 0 && (fullPath == null ? 0 : fullPath.length()) > 0
                  && fullPath.charAt((fullPath == null ? 0 : fullPath.length()) - 1) != '/'
                  && this.getSignedEntryByPath(SBOfficeXMLCore.resolveRelativePartURI("/", SBOfficeXMLCore.convertPartIRIToURI(fullPath))) == null) {
                  return false;
               }
            } while(last > index);
         }

         if (this.getSignedEntryByPath("/META-INF/manifest.xml") != null && this.getSignedEntryByPath("/mimetype") != null) {
            int lastEntry = FSignedEntries.getCount() - 1;
            if (lastEntry >= 0) {
               do {
                  ++entryIndex;
                  path = this.getSignedEntry(entryIndex).getPath();
                  // The two fixed entries need no manifest row; the other paths are turned back to
                  // IRI form for the lookup.
                  if (system.fpc_unicodestr_compare_equal(path, "/META-INF/manifest.xml") != 0
                     && system.fpc_unicodestr_compare_equal(path, "/mimetype") != 0
                     && FPackage.getManifest().getFileEntryByFullPath(SBOfficeXMLCore.convertPartURIToIRI(path)) == null) {
                     return false;
                  }
               } while(lastEntry > entryIndex);
            }

            return true;
         }

         return false;
      } finally {
         // Releases the loop strings on every return path.
         String[] pathHolder = new String[1];
         system.fpc_initialize_array_unicodestring(pathHolder, 0);
         pathHolder[0] = path;
         SBUtils.releaseString(pathHolder);
         path = pathHolder[0];
         String[] fullPathHolder = new String[1];
         system.fpc_initialize_array_unicodestring(fullPathHolder, 0);
         fullPathHolder[0] = fullPath;
         SBUtils.releaseString(fullPathHolder);
         fullPath = fullPathHolder[0];
      }
   }

   /**
    * Accepts only the OpenDocument digital-signature namespace as the signature type, and only for
    * the document format with ordinal 4.
    */
   @Override
   protected boolean isSignatureTypeSupported(String signatureType, TSBOfficeDocumentFormat format) {
      return format.fpcOrdinal() == 4 && system.fpc_unicodestr_compare_equal(signatureType, "urn:oasis:names:tc:opendocument:xmlns:digitalsignature:1.0") == 0;
   }

   /**
    * Needs FVerifier to be loaded; adds every certificate from the signature's KeyInfo to
    * FCertificates.
    */
   final void loadCertificates() {
      FVerifier.getSignature().getKeyInfo().extractAllCertificates(FCertificates);
   }

   /**
    * Parses an existing Signature element into this handler. After the base load, it creates
    * FVerifier bound to handleResolveReference with a new owned XAdES verifier and loads the
    * element. It then finds the first signature property in any Object, takes FDigestMethod from
    * the reference to it, and turns every non-local reference into a signed entry. Finally it
    * reads FSignatureId, the signing time and the embedded certificates.
    */
   @Override
   protected void loadFromXML(TElXMLDOMElement element, TElOpenOfficePackage officePackage, String path) {
      super.loadFromXML(element, officePackage, path);
      TElXMLProperty property = null;
      String propertyId = null;
      FVerifier = new TElXMLVerifier(null);
      FVerifier.setCryptoProviderManager(this.getCryptoProviderManager());
      TSBXMLResolveReferenceEvent resolveEvent = new TSBXMLResolveReferenceEvent(this, "handleResolveReference", new Class<?>[]{TObject.class, String.class, TElXMLReference.class});
      FVerifier.setOnResolveReference(resolveEvent);
      FOwnXAdESProcessor = true;
      TElXAdESVerifier xadesVerifier = new TElXAdESVerifier(null);
      FXAdESProcessor = xadesVerifier;
      FVerifier.setXAdESProcessor(xadesVerifier);
      FVerifier.load(element);
      int lastObject = FVerifier.getSignature().getObjects().getCount() - 1;
      int referenceIndex = -1;
      // the first signature property holds the signing time
      if (lastObject >= 0) {
         int objectIndex = -1;

         do {
            ++objectIndex;
            int lastData = FVerifier.getSignature().getObjects().getObject(objectIndex).getDataList().getCount() - 1;
            if (lastData >= 0) {
               int dataIndex = -1;

               do {
                  ++dataIndex;
                  if (FVerifier.getSignature().getObjects().getObject(objectIndex).getDataList().getItem(dataIndex) instanceof TElXMLSignatureProperties) {
                     TElXMLSignatureProperties properties = (TElXMLSignatureProperties)FVerifier.getSignature().getObjects().getObject(objectIndex).getDataList().getItem(dataIndex);
                     if (properties.getCount() > 0) {
                        property = properties.getProperty(0);
                        // break leaves only the inner loop; the outer loop then stops because
                        // property is set.
                        break;
                     }
                  }
               } while(lastData > dataIndex);
            }
         } while(property == null && lastObject > objectIndex);
      }

      // Without a property, propertyId stays empty and FDigestMethod keeps its current value.
      if (property == null) {
         propertyId = "";
      } else {
         propertyId = property.getID();
         int lastReference = FVerifier.getReferences().getCount() - 1;
         if (lastReference >= 0) {
            int index = -1;

            do {
               ++index;
               String referenceURI = FVerifier.getReferences().getReference(index).getURI();
               String[] expectedHolder = new String[1];
               system.fpc_initialize_array_unicodestring(expectedHolder, 0);
               expectedHolder[0] = "";
               system.fpc_unicodestr_concat(expectedHolder, "#", propertyId);
               if (system.fpc_unicodestr_compare_equal(referenceURI, expectedHolder[0]) == 0) {
                  // The first matching reference wins: a property idSignatureTime-7 referenced as
                  // '#idSignatureTime-7' with digest code d sets FDigestMethod to d.
                  FDigestMethod = FVerifier.getReferences().getReference(index).getDigestMethod();
                  break;
               }
            } while(lastReference > index);
         }
      }

      int lastReference = FVerifier.getReferences().getCount() - 1;
      String partURI = "";
      if (lastReference >= 0) {
         do {
            ++referenceIndex;
            TElXMLReference reference = FVerifier.getReferences().getReference(referenceIndex);
            // Only non-empty URIs not starting with '#' become entries, the same split
            // handleResolveReference uses for its package branch.
            if ((reference.getURI() == null ? 0 : reference.getURI().length()) > 0 && reference.getURI().charAt(0) != '#') {
               partURI = SBOfficeXMLCore.resolveRelativePartURI("/", SBOfficeXMLCore.convertPartIRIToURI(reference.getURI()));
               TElOpenOfficeSignedEntry entry = new TElOpenOfficeSignedEntry(this);

               try {
                  // If loading the reference fails, the entry is freed before rethrowing, so it
                  // never enters the list.
                  entry.loadFromReference(reference, partURI);
                  FSignedEntries.add_2(entry);
               } catch (Throwable e) {
                  Object[] holder = new Object[]{entry};
                  SBUtils.freeAndNil(holder);
                  entry = (TElOpenOfficeSignedEntry)holder[0];
                  throw e;
               }
            }
         } while(lastReference > referenceIndex);
      }

      FSignatureId = FVerifier.getSignature().getID();
      if (property != null) {
         String[] targetHolder = new String[1];
         system.fpc_initialize_array_unicodestring(targetHolder, 0);
         targetHolder[0] = "";
         system.fpc_unicodestr_concat(targetHolder, "#", FSignatureId);
         // The time is adopted when the property's target is empty or equals '#'+signature ID, for
         // example target '#idSignature-5' for ID idSignature-5; otherwise FSignatureTimeId and
         // the time stay as they were.
         if ((property.getTarget() == null ? 0 : property.getTarget().length()) == 0 || system.fpc_unicodestr_compare_equal(property.getTarget(), targetHolder[0]) == 0) {
            FSignatureTimeId = property.getID();
            TElXMLDOMElement dateElement = SBXMLUtils.findChildElement(property.getPropertyNode(), "date", "http://purl.org/dc/elements/1.1/", "dc");
            if (dateElement != null) {
               FSignatureTime.loadFromXML(dateElement);
            }
         }
      }

      // Runs last so the verifier is fully loaded before its KeyInfo is read.
      this.loadCertificates();
      String[] releaseHolder = new String[1];
      system.fpc_initialize_array_unicodestring(releaseHolder, 0);
      releaseHolder[0] = partURI;
      SBUtils.releaseString(releaseHolder);
      partURI = releaseHolder[0];
      releaseHolder = new String[1];
      system.fpc_initialize_array_unicodestring(releaseHolder, 0);
      releaseHolder[0] = propertyId;
      SBUtils.releaseString(releaseHolder);
      propertyId = releaseHolder[0];
   }

   /**
    * Reparses FXMLElement and restores FOwnXMLDocument afterwards, so the handler keeps its
    * previous ownership of FXMLDocument whatever the load does to that flag.
    */
   final void reloadSignature() {
      boolean ownXMLDocument = FOwnXMLDocument;

      try {
         this.loadFromXML(FXMLElement, FPackage, FSignaturePath);
      } finally {
         FOwnXMLDocument = ownXMLDocument;
      }
   }

   /**
    * Returns the handler to an unsigned state after the base reset. Entries are freed and the list
    * emptied, the verifier is freed, the time and certificates are cleared, signer results and
    * async state are dropped, and FDigestMethod and FSignatureTimeId go back to their defaults.
    * The XAdES processor is freed only when owned. FSignatureId keeps its value.
    */
   @Override
   public void reset() {
      super.reset();
      int last = FSignedEntries.getCount() - 1;
      if (last >= 0) {
         int index = -1;

         do {
            ++index;
            ((TElOpenOfficeSignedEntry)FSignedEntries.getItem(index)).Free();
            // Each slot is nulled after its entry is freed, before clear() empties the list.
            FSignedEntries.setItem(index, null);
         } while(last > index);
      }

      FSignedEntries.clear();
      Object[] verifierHolder = new Object[]{FVerifier};
      SBUtils.freeAndNil(verifierHolder);
      FVerifier = (TElXMLVerifier)verifierHolder[0];
      FSignatureTime.clear();
      FCertificates.clear();
      FSignerCertificate = null;
      FSignerKeyData = null;
      FDigestMethod = 1;
      FSignatureTimeId = "";
      FAsyncMode = false;
      FAsyncState = null;
      FAsyncPars = null;
      FAsyncData = SBUtils.emptyArray();
      if (!FOwnXAdESProcessor) {
         FXAdESProcessor = null;
      } else {
         Object[] processorHolder = new Object[]{FXAdESProcessor};
         SBUtils.freeAndNil(processorHolder);
         FXAdESProcessor = (TElXAdESProcessor)processorHolder[0];
      }
   }

   /**
    * Affects entries added by path later, the time reference and later generateXAdES calls;
    * entries already in the list keep their own digest method.
    */
   public final void setDigestMethod(short digestMethod) {
      if (this.getIsCalculated()) {
         throw new EElOfficeSecurityError(733464, "Cannot modify signature properties (signature already calculated)");
      } else {
         FDigestMethod = digestMethod;
      }
   }

   /**
    * Assigning the same processor does nothing. An owned previous processor is freed, but
    * FOwnXAdESProcessor keeps its value, so a caller passing its own processor sets ownership with
    * setOwnXAdESProcessor.
    */
   public final void setXAdESProcessor(TElXAdESProcessor processor) {
      if (FXAdESProcessor != processor) {
         if (FOwnXAdESProcessor) {
            Object[] holder = new Object[]{FXAdESProcessor};
            SBUtils.freeAndNil(holder);
            FXAdESProcessor = (TElXAdESProcessor)holder[0];
         }

         FXAdESProcessor = processor;
      }
   }

   /**
    * Checks, in order, that the handler is not yet calculated, is attached to a package, has at
    * least one entry, and has a certificate unless in async mode. A certificate goes into a
    * temporary X.509 key-info block without key value, which is freed after internalSign. The
    * signature method is chosen from the certificate's public key algorithm and FDigestMethod.
    */
   public final void sign(TElX509Certificate certificate) {
      if (this.getIsCalculated()) {
         throw new EElOfficeSecurityError(733473, "Cannot sign (signature already calculated)");
      } else if (FPackage == null) {
         throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
      } else if (FSignedEntries.getCount() == 0) {
         throw new EElOfficeSecurityError(733476, "Nothing to sign");
      } else if (certificate == null && !FAsyncMode) {
         throw new EElOfficeSecurityError(733471, "No certificate");
      } else if (certificate == null) {
         // Async without a certificate: no key data is passed and the signature method code 2 is
         // fixed.
         this.internalSign(null, (short)2, true);
      } else {
         TElXMLKeyInfoX509Data keyData = new TElXMLKeyInfoX509Data(false, FCryptoProviderManager, null);

         try {
            keyData.setCertificate(certificate);
            keyData.setIncludeDataParams((short)8);
            keyData.setIncludeKeyValue(false);
            short signatureMethod = SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(certificate.getPublicKeyAlgorithm(), FDigestMethod, false);
            this.internalSign(keyData, signatureMethod, true);
         } finally {
            Object[] holder = new Object[]{keyData};
            SBUtils.freeAndNil(holder);
            keyData = (TElXMLKeyInfoX509Data)holder[0];
         }
      }
   }

   /**
    * Works like sign(certificate), but the key-info block references the whole storage and the
    * first certificate decides the signature method; an empty storage throws 'No certificate'.
    */
   public final void sign(TElCustomCertStorage storage) {
      if (this.getIsCalculated()) {
         throw new EElOfficeSecurityError(733473, "Cannot sign (signature already calculated)");
      } else if (FPackage == null) {
         throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
      } else if (FSignedEntries.getCount() == 0) {
         throw new EElOfficeSecurityError(733476, "Nothing to sign");
      } else if (storage == null) {
         throw new EElOfficeSecurityError(733471, "No certificate");
      } else {
         TElXMLKeyInfoX509Data keyData = new TElXMLKeyInfoX509Data(false, FCryptoProviderManager, null);

         try {
            keyData.setCertStorage(storage);
            keyData.setIncludeDataParams((short)8);
            keyData.setIncludeKeyValue(false);
            if (storage.getCount() <= 0) {
               throw new EElOfficeSecurityError(733471, "No certificate");
            }

            short signatureMethod = SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(storage.getCertificate(0).getPublicKeyAlgorithm(), FDigestMethod, false);
            this.internalSign(keyData, signatureMethod, true);
         } finally {
            Object[] holder = new Object[]{keyData};
            SBUtils.freeAndNil(holder);
            keyData = (TElXMLKeyInfoX509Data)holder[0];
         }
      }
   }

   /**
    * Passes caller-owned key data, signature method and includeKey straight to internalSign;
    * nothing is freed here.
    */
   public final void sign(TElXMLKeyInfoData keyData, short signatureMethod, boolean includeKey) {
      if (this.getIsCalculated()) {
         throw new EElOfficeSecurityError(733473, "Cannot sign (signature already calculated)");
      } else if (FPackage == null) {
         throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
      } else if (FSignedEntries.getCount() == 0) {
         throw new EElOfficeSecurityError(733476, "Nothing to sign");
      } else if (keyData == null) {
         throw new EElOfficeSecurityError(733472, "No key data");
      } else {
         this.internalSign(keyData, signatureMethod, includeKey);
      }
   }

   /**
    * Rewrites the signature part from FXMLDocument. Writing from position 0 and then setting the
    * length to the end position drops leftover bytes: a 5000-byte old file rewritten with 4800
    * bytes ends at 4800.
    */
   public final void updateSignature() {
      if (FPackage == null) {
         throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
      } else if (!this.getIsCalculated()) {
         throw new EElOfficeSecurityError(733475, "Cannot validate (signature is not calculated)");
      } else {
         TElStream stream = FPackage.getStream(FSignaturePath, false);

         try {
            stream.setPosition(0L);
            FXMLDocument.saveToStream(stream);
            stream.setLength(stream.getPosition());
         } finally {
            FPackage.closeStream(stream);
         }
      }
   }

   /**
    * Finds a key that verifies the loaded signature. After the license check it resets the signer
    * results and reloads the signature if no verifier exists; a load error either rethrows, as
    * defaultExceptionHandler decides, or gives osvsInvalidSignature. Candidates are tried in
    * order: the certificate FCertificates.getChain(0) points to, the other certificates in
    * FCertificates, then FCertStorage without the chain certificate. The first whose status lacks
    * ordinal 3 goes into FSignerCertificate and its status is returned.
    */
   public final TSBOpenOfficeSignatureValidationStatus validate() {
      TSBOpenOfficeSignatureValidationStatus status = TSBOpenOfficeSignatureValidationStatus.osvsUnknown;
      SBUtils.checkLicenseKey();
      // Throws only when a license key is set and the check for package 21 fails.
      if (!(!SBUtils.swSLicenseKeySet() | SBUtils.swSPackageIncluded(21))) {
         throw new EElLicenseError(
            "Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use."
         );
      } else {
         FSignerCertificate = null;
         FSignerKeyData = null;
         if (FPackage == null) {
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
         } else if (!this.getIsCalculated()) {
            throw new EElOfficeSecurityError(733475, "Cannot validate (signature is not calculated)");
         } else {
            if (FVerifier == null) {
               try {
                  this.reloadSignature();
               } catch (Exception e) {
                  if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())) {
                     throw e;
                  }

                  return TSBOpenOfficeSignatureValidationStatus.osvsInvalidSignature;
               }
            }

            // This status is returned when no candidate exists at all.
            status = TSBOpenOfficeSignatureValidationStatus.osvsNoCertificate;
            TElXMLKeyInfoX509Data keyData = new TElXMLKeyInfoX509Data(false, this.getCryptoProviderManager(), null);
            FVerifier.setKeyData(keyData);
            int outcome;

            try {
               byte result;
               // try the chain certificate first, then the embedded certificates, then the user storage
               found: {
                  int chainCount = FCertificates.getChainCount();
                  TElX509Certificate chainCertificate;
                  if (chainCount <= 0) {
                     chainCertificate = null;
                  } else {
                     TElCustomCertStorage certificates = FCertificates;
                     // break found skips the remaining candidates; result 2 marks a certificate
                     // that passed and 0 marks that none did.
                     chainCertificate = certificates.getCertificate(certificates.getChain(0));
                     keyData.setCertificate(chainCertificate);
                     status = this.internalValidate();
                     if (status.fpcOrdinal() != 3) {
                        FSignerCertificate = chainCertificate;
                        result = 2;
                        break found;
                     }
                  }

                  int lastCertificate = FCertificates.getCount() - 1;
                  if (lastCertificate >= 0) {
                     int index = -1;

                     do {
                        ++index;
                        if (FCertificates.getCertificate(index) != chainCertificate) {
                           keyData.setCertificate(FCertificates.getCertificate(index));
                           status = this.internalValidate();
                           if (status.fpcOrdinal() != 3) {
                              FSignerCertificate = FCertificates.getCertificate(index);
                              result = 2;
                              break found;
                           }
                        }
                     } while(lastCertificate > index);
                  }

                  if (FCertStorage != null) {
                     int lastStored = FCertStorage.getCount() - 1;
                     if (lastStored >= 0) {
                        int index = -1;

                        do {
                           ++index;
                           if (FCertStorage.getCertificate(index) != chainCertificate) {
                              keyData.setCertificate(FCertStorage.getCertificate(index));
                              status = this.internalValidate();
                              if (status.fpcOrdinal() != 3) {
                                 FSignerCertificate = FCertStorage.getCertificate(index);
                                 result = 2;
                                 break found;
                              }
                           }
                        } while(lastStored > index);
                     }
                  }

                  result = 0;
               }

               outcome = result;
            } finally {
               // The temporary key-info block is freed and detached from the verifier before any
               // key data from the signature is tried.
               Object[] holder = new Object[]{keyData};
               SBUtils.freeAndNil(holder);
               keyData = (TElXMLKeyInfoX509Data)holder[0];
               FVerifier.setKeyData(null);
            }

            // no certificate matched: try the non-certificate key data of the signature
            if (outcome == 0) {
               int lastKeyInfo = FVerifier.getSignature().getKeyInfo().getCount() - 1;
               if (lastKeyInfo >= 0) {
                  int index = -1;

                  do {
                     ++index;
                     // X.509 items are skipped here because loadCertificates already copied their
                     // certificates into FCertificates, which were tried above.
                     if (FVerifier.getSignature().getKeyInfo().getItem(index) instanceof TElXMLKeyInfoData
                        && !(FVerifier.getSignature().getKeyInfo().getItem(index) instanceof TElXMLKeyInfoX509Data)) {
                        FVerifier.setKeyData((TElXMLKeyInfoData)FVerifier.getSignature().getKeyInfo().getItem(index));
                        status = this.internalValidate();
                        // Key data is detached right after each attempt because these items belong
                        // to the signature.
                        FVerifier.setKeyData(null);
                        if (status.fpcOrdinal() != 3) {
                           FSignerKeyData = (TElXMLKeyInfoData)FVerifier.getSignature().getKeyInfo().getItem(index);
                           return status;
                        }
                     }
                  } while(lastKeyInfo > index);
               }
            }

            return status;
         }
      }
   }

   /**
    * Checks one given certificate; a null certificate throws before the calculated check. The
    * wrapper key-info block is freed after internalValidate, but the certificate is not.
    * FSignerCertificate is set unless the status has ordinal 3.
    */
   public final TSBOpenOfficeSignatureValidationStatus validate(TElX509Certificate certificate) {
      TSBOpenOfficeSignatureValidationStatus status = TSBOpenOfficeSignatureValidationStatus.osvsUnknown;
      SBUtils.checkLicenseKey();
      if (!(!SBUtils.swSLicenseKeySet() | SBUtils.swSPackageIncluded(21))) {
         throw new EElLicenseError(
            "Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use."
         );
      } else {
         FSignerCertificate = null;
         FSignerKeyData = null;
         if (FPackage == null) {
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
         } else if (certificate == null) {
            throw new EElOfficeSecurityError(733471, "No certificate");
         } else if (!this.getIsCalculated()) {
            throw new EElOfficeSecurityError(733475, "Cannot validate (signature is not calculated)");
         } else {
            if (FVerifier == null) {
               try {
                  this.reloadSignature();
               } catch (Exception e) {
                  if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())) {
                     throw e;
                  }

                  return TSBOpenOfficeSignatureValidationStatus.osvsInvalidSignature;
               }
            }

            TElXMLKeyInfoX509Data keyData = new TElXMLKeyInfoX509Data(false, this.getCryptoProviderManager(), null);
            keyData.setCertificate(certificate);
            FVerifier.setKeyData(keyData);

            try {
               status = this.internalValidate();
            } finally {
               Object[] holder = new Object[]{keyData};
               SBUtils.freeAndNil(holder);
               keyData = (TElXMLKeyInfoX509Data)holder[0];
            }

            if (status.fpcOrdinal() != 3) {
               FSignerCertificate = certificate;
            }

            return status;
         }
      }
   }

   /**
    * Uses the caller's key data directly without wrapping or freeing it; FSignerKeyData records it
    * unless the status has ordinal 3.
    */
   public final TSBOpenOfficeSignatureValidationStatus validate(TElXMLKeyInfoData keyData) {
      TSBOpenOfficeSignatureValidationStatus status = TSBOpenOfficeSignatureValidationStatus.osvsUnknown;
      SBUtils.checkLicenseKey();
      if (!(!SBUtils.swSLicenseKeySet() | SBUtils.swSPackageIncluded(21))) {
         throw new EElLicenseError(
            "Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use."
         );
      } else {
         FSignerCertificate = null;
         FSignerKeyData = null;
         if (FPackage == null) {
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
         } else if (keyData == null) {
            throw new EElOfficeSecurityError(733472, "No key data");
         } else if (!this.getIsCalculated()) {
            throw new EElOfficeSecurityError(733475, "Cannot validate (signature is not calculated)");
         } else {
            if (FVerifier == null) {
               try {
                  this.reloadSignature();
               } catch (Exception e) {
                  if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())) {
                     throw e;
                  }

                  return TSBOpenOfficeSignatureValidationStatus.osvsInvalidSignature;
               }
            }

            FVerifier.setKeyData(keyData);
            status = this.internalValidate();
            if (status.fpcOrdinal() != 3) {
               FSignerKeyData = keyData;
            }

            return status;
         }
      }
   }

   /**
    * Builds a procedure-variable object bound to handlerClass and create__fpcvirtualclassmethod__,
    * copies it into factory, and invokes it with no arguments to obtain the handler.
    */
   public static TElOpenOfficeSignatureHandler create(Class<? extends TElOfficeCustomSecurityHandler> handlerClass) {
      Object factory = new __fpc_virtualclassmethod_pv_t1009();
      FpcBaseProcVarType source = (FpcBaseProcVarType)(new __fpc_virtualclassmethod_pv_t1009(handlerClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}));
      ((FpcBaseProcVarType)factory).fpcDeepCopy(source);
      return ((__fpc_virtualclassmethod_pv_t1009)factory).invoke();
   }

   /**
    * Ignores handlerClass and returns a handler made by the no-owner constructor.
    */
   public static TElOpenOfficeSignatureHandler create__fpcvirtualclassmethod__(Class<? extends TElOfficeCustomSecurityHandler> handlerClass) {
      return new TElOpenOfficeSignatureHandler();
   }

   /**
    * Empty; the static initializer calls it.
    */
   public static void fpc_init_typed_consts_helper() {
   }

   final TElDCAsyncState endAsyncOperation() {
      // Request mode is left; FAsyncState is left unchanged here, only reset() clears it.
      FAsyncMode = false;
      FAsyncPars = null;
      return FAsyncState;
   }

   public TElCustomCertStorage getCertStorage() {
      return FCertStorage;
   }

   public TElCustomCertStorage getCertificates() {
      return FCertificates;
   }

   public short getDigestMethod() {
      return FDigestMethod;
   }

   /**
    * Fixed display name of this handler type.
    */
   @Override
   public String getName() {
      return "Open Document Signature";
   }

   /**
    * Returns a copy, so changing the returned event leaves the handler's own unchanged.
    */
   public TSBOfficeXMLAfterSignEvent getOnAfterSign() {
      TSBOfficeXMLAfterSignEvent event = new TSBOfficeXMLAfterSignEvent();
      FOnAfterSign.fpcDeepCopy(event);
      return event;
   }

   public TSBOfficeXMLBeforeSignEvent getOnBeforeSign() {
      TSBOfficeXMLBeforeSignEvent event = new TSBOfficeXMLBeforeSignEvent();
      FOnBeforeSign.fpcDeepCopy(event);
      return event;
   }

   public TSBOfficeXMLPrepareSignatureEvent getOnPrepareSignature() {
      TSBOfficeXMLPrepareSignatureEvent event = new TSBOfficeXMLPrepareSignatureEvent();
      FOnPrepareSignature.fpcDeepCopy(event);
      return event;
   }

   public boolean getOwnXAdESProcessor() {
      return FOwnXAdESProcessor;
   }

   public String getSignatureId() {
      return FSignatureId;
   }

   public TElOfficeXMLDCDate getSignatureTime() {
      return FSignatureTime;
   }

   /**
    * Set only by the validate methods and cleared at the start of each.
    */
   public TElX509Certificate getSignerCertificate() {
      return FSignerCertificate;
   }

   public TElXMLKeyInfoData getSignerKeyData() {
      return FSignerKeyData;
   }

   /**
    * Null until loadFromXML has run; reset frees it.
    */
   public TElXMLVerifier getVerifier() {
      return FVerifier;
   }

   public TElXAdESProcessor getXAdESProcessor() {
      return FXAdESProcessor;
   }

   public void setCertStorage(TElCustomCertStorage storage) {
      FCertStorage = storage;
   }

   /**
    * Copies the given event into the field; a null argument fails on the copy call.
    */
   public void setOnAfterSign(TSBOfficeXMLAfterSignEvent event) {
      event.fpcDeepCopy(FOnAfterSign);
   }

   public void setOnBeforeSign(TSBOfficeXMLBeforeSignEvent event) {
      event.fpcDeepCopy(FOnBeforeSign);
   }

   public void setOnPrepareSignature(TSBOfficeXMLPrepareSignatureEvent event) {
      event.fpcDeepCopy(FOnPrepareSignature);
   }

   /**
    * Decides whether reset, generateXAdES and setXAdESProcessor free the current processor.
    */
   public void setOwnXAdESProcessor(boolean ownXAdESProcessor) {
      FOwnXAdESProcessor = ownXAdESProcessor;
   }

   /**
    * Becomes the Signature ID at the next internalSign; loadFromXML overwrites it.
    */
   public void setSignatureId(String signatureId) {
      FSignatureId = signatureId;
   }

   /**
    * Procedure-variable type used only by create; invoke calls the bound method with no arguments
    * and casts the result to the handler type.
    */
   private static final class __fpc_virtualclassmethod_pv_t1009 extends FpcBaseProcVarType {
      public __fpc_virtualclassmethod_pv_t1009() {
      }

      public __fpc_virtualclassmethod_pv_t1009(Object target, String methodName, Class<?>[] parameterTypes) {
         super(target, methodName, parameterTypes);
      }

      public __fpc_virtualclassmethod_pv_t1009(TMethod method) {
         super(method);
      }

      public final TElOpenOfficeSignatureHandler invoke() {
         return (TElOpenOfficeSignatureHandler)this.invokeObjectFunc(new Object[0]);
      }
   }
}
