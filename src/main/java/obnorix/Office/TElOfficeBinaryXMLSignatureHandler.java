/*
 * Signs and verifies XML digital signatures over binary compound-file Office documents. Signing
 * collects every non-excluded stream as a signed entry, digests it, builds a signature whose
 * package Object holds a Manifest of those digests plus a signing-time property, and writes it as
 * a new stream under _xmlsignatures. Loading parses such a stream into a verifier and rebuilds the
 * entry list; validate then tries candidate keys and re-digests the streams to give each entry a
 * status. Async signing runs the same sign path in request mode, and completeAsyncSign finishes,
 * rewrites and reloads the stored signature.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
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
import obnorix.XML.TElXMLCodec;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLUTF8Codec;
import obnorix.XMLSecurity.SBXMLSec;
import obnorix.XMLSecurity.TElXAdESProcessor;
import obnorix.XMLSecurity.TElXAdESSigner;
import obnorix.XMLSecurity.TElXAdESVerifier;
import obnorix.XMLSecurity.TElXMLKeyInfoData;
import obnorix.XMLSecurity.TElXMLKeyInfoX509Data;
import obnorix.XMLSecurity.TElXMLManifest;
import obnorix.XMLSecurity.TElXMLObject;
import obnorix.XMLSecurity.TElXMLProperties;
import obnorix.XMLSecurity.TElXMLProperty;
import obnorix.XMLSecurity.TElXMLReference;
import obnorix.XMLSecurity.TElXMLSignatureProperties;
import obnorix.XMLSecurity.TElXMLSigner;
import obnorix.XMLSecurity.TElXMLVerifier;

/**
 * One instance holds one signature: sign builds it while getIsCalculated is false, and every
 * validate overload refuses to run until it is true. The storage, signature stream entry and
 * calculated flag used throughout come from the base handler.
 */
public class TElOfficeBinaryXMLSignatureHandler extends TElOfficeBinaryCustomSignatureHandler {
   /**
    * Method-reference wrapper used by create to call a static factory by name on a given class and
    * cast what it returns to this handler type.
    */
   private static final class VirtualCreateProcVar extends FpcBaseProcVarType {
      public VirtualCreateProcVar() {}
      public VirtualCreateProcVar(Object aobj, String amethname, Class[] aparamtypes) {
         super(aobj, amethname, aparamtypes);
      }
      public VirtualCreateProcVar(TMethod m) {
         super(m);
      }
      /**
       * Runs the wrapped method with an empty argument array and casts the result to this handler
       * type.
       */
      public final TElOfficeBinaryXMLSignatureHandler invoke() {
         return (TElOfficeBinaryXMLSignatureHandler) invokeObjectFunc(new Object[] {  });
      }
   }
   /**
    * Optional extra certificates that the no-argument validate tries after those found in the
    * signature; the handler neither copies nor frees this storage.
    */
   protected TElCustomCertStorage FCertStorage;
   /**
    * Hooks stored as method references; each do* helper calls its hook only when a method is
    * assigned.
    */
   protected TSBOfficeXMLPrepareSignatureEvent FOnPrepareSignature = new TSBOfficeXMLPrepareSignatureEvent();
   protected TSBOfficeXMLBeforeSignEvent FOnBeforeSign = new TSBOfficeXMLBeforeSignEvent();
   protected TSBOfficeXMLAfterSignEvent FOnAfterSign = new TSBOfficeXMLAfterSignEvent();
   /**
    * Signing time written into the idSignatureTime property; internalSign fills it with the
    * current UTC time only when it is empty, and loadFromStream reads it back from a stored
    * signature.
    */
   protected TElOfficeXMLSignatureTime FSignatureTime = new TElOfficeXMLSignatureTime();
   protected TElOfficeXMLSignatureInfoV1 FSignatureInfoV1 = new TElOfficeXMLSignatureInfoV1();
   /**
    * Certificates extracted from the loaded signature's KeyInfo; owned here, cleared by reset and
    * freed in Destroy.
    */
   protected TElCustomCertStorage FCertificates = new TElMemoryCertStorage(null);
   /**
    * Signed entries in manifest order, each with a path, digest method and digest; the items are
    * owned and freed by reset and prepareForSigning.
    */
   protected ArrayList FSignedEntries = new ArrayList();
   /**
    * Digest method for new references and entries; reset restores it to 1, and loadFromStream
    * replaces it with the method of the #idPackageObject reference when one exists.
    */
   protected short FDigestMethod = 1;
   /**
    * Parsed stored signature; internalSign writes through a temporary document instead, so
    * completeAsyncSign reloads this one from the stream when it is null.
    */
   protected TElXMLDOMDocument FSignatureDocument = null;
   protected TElXMLVerifier FVerifier = null;
   /**
    * Outcome of the last validate call: the certificate or the key data that produced a status
    * other than ordinal 3; both are cleared at the start of each validate.
    */
   protected TElX509Certificate FSignerCertificate = null;
   protected TElXMLKeyInfoData FSignerKeyData = null;
   /**
    * XAdES processor used while signing or verifying; FOwnXAdESProcessor decides whether reset,
    * generateXAdES and setXAdESProcessor free it.
    */
   protected TElXAdESProcessor FXAdESProcessor = null;
   protected boolean FOwnXAdESProcessor = false;
   /**
    * Async request state: FAsyncMode makes internalSign start an async signature, FAsyncPars and
    * FAsyncData are handed to the signer's initiateAsyncSign, and FAsyncState keeps the state it
    * returns until reset.
    */
   protected boolean FAsyncMode = false;
   protected TElDCAsyncState FAsyncState = null;
   protected TElDCParameters FAsyncPars = null;
   protected byte[] FAsyncData = SBUtils.emptyArray();
   static 
   {
      TElOfficeBinaryXMLSignatureHandler.fpc_init_typed_consts_helper();
   }
   /**
    * Digests one entry's stream with the given method and closes the stream even if digesting
    * throws. The path picks the routine, so identical bytes under different paths can digest
    * differently: "/Current User" uses the special routine only when the root also holds a
    * "PowerPoint Document" stream, and otherwise falls back to the generic stream digest.
    */
   protected final byte[] calculateEntryDigest(TElCompoundFileStreamEntry entry, String entryPath, short digestMethod)
   {
      byte[] digest = SBUtils.emptyArray();
      TElCompoundFileVirtualStream stream = entry.getStream();
      try
      {
         // Rewinding makes the digest start at the first byte whatever position an earlier reader
         // left the stream at.
         stream.setPosition(0);
         // The Workbook stream and PowerPoint's Current User stream are digested in a format-specific way
         if (system.fpc_unicodestr_compare_equal(entryPath, "/Workbook")!=0)
         {
            if (system.fpc_unicodestr_compare_equal(entryPath, "/Current User")==0 && FStorage.getRootEntry().streamExists("PowerPoint Document"))
               digest = SBOfficeSecurity.calculateDigestForPowerPointCurrentUserStream(stream,digestMethod,FCryptoProviderManager,null);
            else
               digest = SBXMLSec.calculateDigestStream(stream,0,digestMethod,FCryptoProviderManager,null);
         }
         else
            digest = SBOfficeSecurity.calculateDigestForWorkbookStream(stream,digestMethod,FCryptoProviderManager,null);
      }
      finally
 {
         stream.close();
      }
      return digest;
   }
   /**
    * Finishes an async signature with the certificate carried inside the state, asking for key
    * info to be included. When the state yields no certificate, the three-argument overload takes
    * its keyless branch; the extracted certificate is freed once completion returns or fails.
    */
   @Override
   public void completeAsyncSign(TElDCAsyncState state)
   {
      TElX509Certificate cert = SBOfficeSecurity.extractCertificateFromAsyncState(state);
      try
      {
         completeAsyncSign(state,cert,true);
      }
      finally
 {
         {
            Object[] holder = { cert };
            SBUtils.freeAndNil(holder);
            cert = (TElX509Certificate) holder[0];
         }
      }
   }
   /**
    * Applies the async result to the signature document, then writes it back to the signature
    * stream and parses it again, so the verifier, entries and time match the final signature. With
    * a null certificate or includeKey false the key info is left as the signer has it; otherwise
    * an X.509 key info holding the certificate and its key value is attached first.
    */
   public final void completeAsyncSign(TElDCAsyncState state, TElX509Certificate certificate, boolean includeKey)
   {
      // internalSign keeps no document in memory, so a completion right after signing reads back
      // the stream it wrote; reloadSignature throws when no signature stream is attached.
      if (FSignatureDocument == null)
         reloadSignature();
      TElXMLSigner signer = new TElXMLSigner(null);
      try
      {
         signer.setCryptoProviderManager(getCryptoProviderManager());
         // Only a signing-side XAdES processor is passed on; a verifier-side one set by
         // loadFromStream is not used here.
         if (FXAdESProcessor instanceof TElXAdESSigner)
            signer.setXAdESProcessor((TElXAdESSigner) FXAdESProcessor);
         if (certificate == null || !includeKey)
            signer.completeAsyncSign(FSignatureDocument,state);
         else
         {
            TElXMLKeyInfoX509Data x509Data = new TElXMLKeyInfoX509Data(false,FCryptoProviderManager,null);
            try
            {
               x509Data.setCertificate(certificate);
               // Same key-info settings as sign(certificate, includeKey), so the async and
               // synchronous paths emit matching KeyInfo.
               x509Data.setIncludeDataParams((short) 8);
               x509Data.setIncludeKeyValue(true);
               signer.setKeyData(x509Data);
               signer.setIncludeKey(true);
               signer.completeAsyncSign(FSignatureDocument,state);
            }
            finally
 {
               {
                  Object[] holder = { x509Data };
                  SBUtils.freeAndNil(holder);
                  x509Data = (TElXMLKeyInfoX509Data) holder[0];
               }
            }
         }
         // The updated document is stored first and only then re-parsed from the stream, so the
         // in-memory objects reflect the stored bytes.
         updateSignature();
         reloadSignature();
      }
      finally
 {
         {
            Object[] holder = { signer };
            SBUtils.freeAndNil(holder);
            signer = (TElXMLSigner) holder[0];
         }
      }
   }
   public TElOfficeBinaryXMLSignatureHandler(TSBBaseObject AOwner)
   {
      super(AOwner);
   }
   public TElOfficeBinaryXMLSignatureHandler()
   {
      super();
   }
   @Override
   public void Destroy()
   {
      reset();
      {
         Object[] holder = { FSignedEntries };
         SBUtils.freeAndNil(holder);
         FSignedEntries = (ArrayList) holder[0];
      }
      {
         Object[] holder = { FCertificates };
         SBUtils.freeAndNil(holder);
         FCertificates = (TElCustomCertStorage) holder[0];
      }
      {
         Object[] holder = { FSignatureInfoV1 };
         SBUtils.freeAndNil(holder);
         FSignatureInfoV1 = (TElOfficeXMLSignatureInfoV1) holder[0];
      }
      {
         Object[] holder = { FSignatureTime };
         SBUtils.freeAndNil(holder);
         FSignatureTime = (TElOfficeXMLSignatureTime) holder[0];
      }
      super.Destroy();
   }
   /**
    * Hooks run in this order during internalSign: prepare before the signature value is generated,
    * before-sign after the package objects are built, and after-sign once the document is saved or
    * the async request is started.
    */
   protected void doAfterSign(TElXMLSigner signer)
   {
      if (FOnAfterSign.method.code != null)
         FOnAfterSign.invoke(this,signer);
   }
   /**
    * Called after the manifest, time property and info objects exist, before anything is saved.
    */
   protected void doBeforeSign(TElXMLSigner signer)
   {
      if (FOnBeforeSign.method.code != null)
         FOnBeforeSign.invoke(this,signer);
   }
   /**
    * Called once references, key data and methods are set, so a handler can still change them
    * before generation.
    */
   protected void doPrepareSignature(TElXMLSigner signer)
   {
      if (FOnPrepareSignature.method.code != null)
         FOnPrepareSignature.invoke(this,signer);
   }
   /**
    * Replaces the XAdES processor with a new signer owned by this handler and generates its
    * qualifying properties for the given type right away, stamped with the current UTC time. Both
    * digest settings are copied from FDigestMethod at call time, so setDigestMethod has to come
    * first for them to match. A non-null certificate is put into a fresh memory storage that the
    * XAdES signer owns.
    */
   public final void generateXAdES(short signatureType, TElX509Certificate certificate)
   {
      // An owned processor is freed before being replaced; one supplied by the caller is only
      // dropped.
      if (FOwnXAdESProcessor)
      {
         {
            Object[] holder = { FXAdESProcessor };
            SBUtils.freeAndNil(holder);
            FXAdESProcessor = (TElXAdESProcessor) holder[0];
         }
      }
      FOwnXAdESProcessor = true;
      TElXAdESSigner xAdESSigner = new TElXAdESSigner(null);
      FXAdESProcessor = xAdESSigner;
      xAdESSigner.setXAdESVersion((short) 3);
      xAdESSigner.setIgnoreTimestampFailure(false);
      xAdESSigner.setSignedPropertiesReferenceDigestMethod(FDigestMethod);
      xAdESSigner.setSigningCertificatesDigestMethod(FDigestMethod);
      if (certificate != null)
      {
         xAdESSigner.setSigningCertificates(new TElMemoryCertStorage(null));
         xAdESSigner.setOwnSigningCertificates(true);
         xAdESSigner.getSigningCertificates().add(certificate,false);
      }
      xAdESSigner.setSigningTime(SBDateUtils.utcNow());
      xAdESSigner.generate(signatureType);
   }
   /**
    * The timestamp client is attached after generation; the cast holds because the first overload
    * has just stored a TElXAdESSigner.
    */
   public final void generateXAdES(short signatureType, TElX509Certificate certificate, TElCustomTSPClient timeStampClient)
   {
      generateXAdES(signatureType,certificate);
      ((TElXAdESSigner) FXAdESProcessor).setTSPClient(timeStampClient);
   }
   /**
    * Index is zero-based; anything outside 0 to count - 1 raises an office security error instead
    * of reaching the list.
    */
   public final TElOfficeBinarySignedEntry getSignedEntry(int index)
   {
      if (index < 0 || FSignedEntries.getCount() <= index)
         throw new EElOfficeSecurityError(733187,"Index out of bounds (%d)",index);
      return (TElOfficeBinarySignedEntry) FSignedEntries.getItem(index);
   }
   public final int getSignedEntryCount()
   {
      return FSignedEntries.getCount();
   }
   /**
    * Second-version info lives inside the first-version object; this only forwards to it.
    */
   public final TElOfficeXMLSignatureInfoV2 getSignatureInfoV2()
   {
      return FSignatureInfoV1.getSignatureInfoV2();
   }
   /**
    * Resolves a path separated by slashes or backslashes from the root storage to a stream entry,
    * entering one sub-storage per segment and skipping a leading separator. Positions are counted
    * from 1: startIndex starts at 1 and characters are read at nextIndex - 1. Returns null for an
    * empty or null path, or when a sub-storage along the way is missing and the loop ends.
    */
   protected final TElCompoundFileStreamEntry getStreamEntry(String path)
   {
      TElCompoundFileStreamEntry result = null;
      int startIndex = 1;
      String name = "";
      if ((path == null ? 0 : path.length())==0)
         return result;
      TElCompoundFileStorageEntry storage = FStorage.getRootEntry();
      if (path.charAt(0) == '/' || path.charAt(0) == '\\')
         startIndex = 2;
      // Example "/A/B": startIndex is 2; the scan stops at nextIndex 3 on the slash, so "A" is
      // opened as a sub-storage and startIndex becomes 4; the next scan reaches the end at 4, so
      // "B" is looked up as a stream.
      while (((path == null ? 0 : path.length()) >= startIndex) && storage != null)
      {
         int nextIndex = startIndex;
         while (((path == null ? 0 : path.length()) > nextIndex) && !((path.charAt(nextIndex - 1) == '/') || (path.charAt(nextIndex - 1) == '\\')))
            nextIndex++;
         // Reaching the end of the path means the current segment is the last one, and it is
         // resolved as a stream rather than a storage.
         if ((path == null ? 0 : path.length()) <= nextIndex)
         {
            name = SBStrUtils.stringSubstring(path,startIndex);
            result = storage.getStream(name);
            return result;
         }
         else
         {
            name = SBStrUtils.stringSubstring(path,startIndex,nextIndex-startIndex);
            storage = storage.getSubStorage(name);
            startIndex = nextIndex + 1;
         }
      }
      return result;
   }
   /**
    * Enters async request mode for the sign call that follows: clears any earlier state and keeps
    * params, which may be null, and the nonce obtained through cloneArray for internalSign to pass
    * to the signer.
    */
   protected final void beginAsyncOperation(TElDCParameters params, byte[] nonce)
   {
      FAsyncMode = true;
      FAsyncPars = params;
      FAsyncState = null;
      FAsyncData = SBBufferUtils.cloneArray(nonce);
   }
   /**
    * Every initiateAsyncSign overload has this shape: enter request mode, run the matching sign
    * overload, and on any failure leave request mode before rethrowing, so the handler is not
    * stuck in async mode. This form passes no certificate, which sign accepts only because async
    * mode is on; the returned state is what internalSign recorded.
    */
   public final TElDCAsyncState initiateAsyncSign()
   {
      beginAsyncOperation(null,SBUtils.emptyArray());
      try
      {
         sign((TElX509Certificate) null);
      }
      catch (Throwable e)
      {
         endAsyncOperation();
         throw e;
      }
      return endAsyncOperation();
   }
   /**
    * Async form of sign(certificate), which always asks for the key to be included.
    */
   public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate)
   {
      beginAsyncOperation(null,SBUtils.emptyArray());
      try
      {
         sign(certificate);
      }
      catch (Throwable e)
      {
         endAsyncOperation();
         throw e;
      }
      return endAsyncOperation();
   }
   /**
    * Passes includeKey through to sign unchanged.
    */
   public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate, boolean includeKey)
   {
      beginAsyncOperation(null,SBUtils.emptyArray());
      try
      {
         sign(certificate,includeKey);
      }
      catch (Throwable e)
      {
         endAsyncOperation();
         throw e;
      }
      return endAsyncOperation();
   }
   /**
    * sign(certStorage) always includes the key and throws before signing starts if the storage is
    * null or holds no certificate.
    */
   public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage certStorage)
   {
      beginAsyncOperation(null,SBUtils.emptyArray());
      try
      {
         sign(certStorage);
      }
      catch (Throwable e)
      {
         endAsyncOperation();
         throw e;
      }
      return endAsyncOperation();
   }
   /**
    * Key data must be non-null; sign checks that even in async mode.
    */
   public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData keyData, short signatureMethod, boolean includeKey)
   {
      beginAsyncOperation(null,SBUtils.emptyArray());
      try
      {
         sign(keyData,signatureMethod,includeKey);
      }
      catch (Throwable e)
      {
         endAsyncOperation();
         throw e;
      }
      return endAsyncOperation();
   }
   /**
    * Like the no-argument form, but params reach the signer's initiateAsyncSign through
    * FAsyncPars.
    */
   public final TElDCAsyncState initiateAsyncSign(TElDCParameters params)
   {
      beginAsyncOperation(params,SBUtils.emptyArray());
      try
      {
         sign((TElX509Certificate) null);
      }
      catch (Throwable e)
      {
         endAsyncOperation();
         throw e;
      }
      return endAsyncOperation();
   }
   /**
    * Combines request parameters with an optional certificate; a null certificate is allowed in
    * this mode.
    */
   public final TElDCAsyncState initiateAsyncSign(TElDCParameters params, TElX509Certificate certificate, boolean includeKey)
   {
      beginAsyncOperation(params,SBUtils.emptyArray());
      try
      {
         sign(certificate,includeKey);
      }
      catch (Throwable e)
      {
         endAsyncOperation();
         throw e;
      }
      return endAsyncOperation();
   }
   /**
    * Request parameters plus a storage; the first certificate in the storage chooses the signature
    * method.
    */
   public final TElDCAsyncState initiateAsyncSign(TElDCParameters params, TElCustomCertStorage certStorage)
   {
      beginAsyncOperation(params,SBUtils.emptyArray());
      try
      {
         sign(certStorage);
      }
      catch (Throwable e)
      {
         endAsyncOperation();
         throw e;
      }
      return endAsyncOperation();
   }
   /**
    * Request parameters plus caller-built key data and signature method, used as given.
    */
   public final TElDCAsyncState initiateAsyncSign(TElDCParameters params, TElXMLKeyInfoData keyData, short signatureMethod, boolean includeKey)
   {
      beginAsyncOperation(params,SBUtils.emptyArray());
      try
      {
         sign(keyData,signatureMethod,includeKey);
      }
      catch (Throwable e)
      {
         endAsyncOperation();
         throw e;
      }
      return endAsyncOperation();
   }
   /**
    * Nonce forms store the array through cloneArray in beginAsyncOperation and hand it to the
    * signer as the async data.
    */
   public final TElDCAsyncState initiateAsyncSign(byte[] nonce)
   {
      beginAsyncOperation(null,nonce);
      try
      {
         sign((TElX509Certificate) null);
      }
      catch (Throwable e)
      {
         endAsyncOperation();
         throw e;
      }
      return endAsyncOperation();
   }
   /**
    * Nonce form of the certificate overload; the key is always included.
    */
   public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate, byte[] nonce)
   {
      beginAsyncOperation(null,nonce);
      try
      {
         sign(certificate);
      }
      catch (Throwable e)
      {
         endAsyncOperation();
         throw e;
      }
      return endAsyncOperation();
   }
   /**
    * Nonce form with the includeKey choice passed through.
    */
   public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate, boolean includeKey, byte[] nonce)
   {
      beginAsyncOperation(null,nonce);
      try
      {
         sign(certificate,includeKey);
      }
      catch (Throwable e)
      {
         endAsyncOperation();
         throw e;
      }
      return endAsyncOperation();
   }
   /**
    * Nonce form for a certificate storage; null or empty storage still throws.
    */
   public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage certStorage, byte[] nonce)
   {
      beginAsyncOperation(null,nonce);
      try
      {
         sign(certStorage);
      }
      catch (Throwable e)
      {
         endAsyncOperation();
         throw e;
      }
      return endAsyncOperation();
   }
   /**
    * Nonce form for caller-built key data.
    */
   public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData keyData, short signatureMethod, boolean includeKey, byte[] nonce)
   {
      beginAsyncOperation(null,nonce);
      try
      {
         sign(keyData,signatureMethod,includeKey);
      }
      catch (Throwable e)
      {
         endAsyncOperation();
         throw e;
      }
      return endAsyncOperation();
   }
   /**
    * Nonce plus request parameters, without a certificate.
    */
   public final TElDCAsyncState initiateAsyncSign(TElDCParameters params, byte[] nonce)
   {
      beginAsyncOperation(params,nonce);
      try
      {
         sign((TElX509Certificate) null);
      }
      catch (Throwable e)
      {
         endAsyncOperation();
         throw e;
      }
      return endAsyncOperation();
   }
   /**
    * Nonce, request parameters and an optional certificate with the includeKey choice.
    */
   public final TElDCAsyncState initiateAsyncSign(TElDCParameters params, TElX509Certificate certificate, boolean includeKey, byte[] nonce)
   {
      beginAsyncOperation(params,nonce);
      try
      {
         sign(certificate,includeKey);
      }
      catch (Throwable e)
      {
         endAsyncOperation();
         throw e;
      }
      return endAsyncOperation();
   }
   /**
    * Nonce, request parameters and a certificate storage.
    */
   public final TElDCAsyncState initiateAsyncSign(TElDCParameters params, TElCustomCertStorage certStorage, byte[] nonce)
   {
      beginAsyncOperation(params,nonce);
      try
      {
         sign(certStorage);
      }
      catch (Throwable e)
      {
         endAsyncOperation();
         throw e;
      }
      return endAsyncOperation();
   }
   /**
    * Nonce, request parameters and caller-built key data with its signature method.
    */
   public final TElDCAsyncState initiateAsyncSign(TElDCParameters params, TElXMLKeyInfoData keyData, short signatureMethod, boolean includeKey, byte[] nonce)
   {
      beginAsyncOperation(params,nonce);
      try
      {
         sign(keyData,signatureMethod,includeKey);
      }
      catch (Throwable e)
      {
         endAsyncOperation();
         throw e;
      }
      return endAsyncOperation();
   }
   /**
    * Picks a stream name inside the signature storage by taking the greatest existing stream name
    * under compareDirectoryEntryNames and bumping its last character; sub-storages are ignored.
    * With no streams, the name is the number from sbRndGenerate(10000), read as unsigned, followed
    * by "0", so 42 gives "420".
    */
   protected final String generateSignatureName(TElCompoundFileStorageEntry storage)
   {
      String result = null;
      String maxName = "";
      TElCompoundFileCustomEntry entry = storage.getFirstChild();
      while (entry != null)
      {
         if (entry instanceof TElCompoundFileStreamEntry && SBCompoundFile.compareDirectoryEntryNames(maxName,entry.getName())<0)
            maxName = entry.getName();
         entry = storage.getNextEntry(entry);
      }
      if ((maxName == null ? 0 : maxName.length())==0)
      {
         String concatResult[] = new String[1];
         system.fpc_initialize_array_unicodestring(concatResult,0);
         concatResult[0] = maxName;
         system.fpc_unicodestr_concat(concatResult,SBStrUtils.intToStr(SBRandom.sbRndGenerate(10000) & 0xffffffffL),"0");
         result = concatResult[0];
      }
      else
      {
         // lastDigit is the last character's code plus one, and 49 to 57 are the codes of '1' to
         // '9'. Example: "4205" becomes "4206" and "4200" becomes "4201", but "4209" (next code
         // 58) or a name ending in a letter gets "0" appended instead, so "4209" gives "42090".
         int lastDigit = maxName.charAt(maxName.length() - 1) + 1;
         if (!(lastDigit < 49 || lastDigit > 57))
            result = system.fpc_unicodestr_setchar(maxName,maxName.length(),(char) (lastDigit));
         else
         {
            String concatResult[] = new String[1];
            system.fpc_initialize_array_unicodestring(concatResult,0);
            concatResult[0] = maxName;
            system.fpc_unicodestr_concat(concatResult,maxName,"0");
            result = concatResult[0];
         }
      }
      return result;
   }
   /**
    * Builds the complete signature for the collected entries and stores it as a new stream; every
    * sign overload ends here. If nothing was collected yet it collects entries now and fails when
    * the document has none. Shared workbooks are refused. An exception leaves FCalculated
    * unchanged, because it is set only after the signature has been written.
    */
   protected final void internalSign(TElXMLKeyInfoData keyData, short signatureMethod, boolean includeKey)
   {
      TElXMLSigner signer = null;
      TElXMLDOMDocument signatureDocument = null;
      TSBObject documentContainer = new TSBObject();
      if (FSignedEntries.getCount() == 0)
      {
         prepareForSigning();
         if (FSignedEntries.getCount() == 0)
            throw new EElOfficeSecurityError(733476,"Nothing to sign");
      }
      if (SBOffice.isSharedWorkbook(FStorage))
         throw new EElOfficeSecurityError(733208,"Cannot sign shared workbook");
      String signatureTimeValue = FSignatureTime.getValue();
      // A time already set, for example by the caller before signing, is kept; only an empty value
      // is replaced with the current UTC time.
      if ((signatureTimeValue == null ? 0 : signatureTimeValue.length())==0)
         FSignatureTime.setValueUTC(SBDateUtils.utcNow());
      signatureDocument = new TElXMLDOMDocument();
      signer = new TElXMLSigner(null);
      try
      {
         signer.setCryptoProviderManager(getCryptoProviderManager());
         // With a XAdES signer attached, its qualifying properties are generated here when
         // generateXAdES was not called beforehand.
         if (FXAdESProcessor instanceof TElXAdESSigner)
         {
            signer.setXAdESProcessor((TElXAdESSigner) FXAdESProcessor);
            if (signer.getXAdESProcessor().getQualifyingProperties() == null)
               signer.getXAdESProcessor().generate();
         }
         signer.setSignatureType((short) 4);
         signer.setCanonicalizationMethod((short) 1);
         signer.setSignatureMethod(signatureMethod);
         // The first reference points by ID at the package Object built below, so the manifest and
         // the signing-time property fall under the signature.
         TElXMLReference reference = new TElXMLReference();
         reference.setURI("#idPackageObject");
         reference.setRefType("http://www.w3.org/2000/09/xmldsig#Object");
         reference.setDigestMethod(FDigestMethod);
         signer.getReferences().add(reference);
         // Adds the references for the signature info objects that createObjects appends further
         // down.
         FSignatureInfoV1.createReferences(signer.getReferences(),FDigestMethod);
         signer.setIncludeKey(includeKey);
         signer.setKeyData(keyData);
         doPrepareSignature(signer);
         // In async mode the asynchronous generation call is used instead, matching the
         // initiateAsyncSign call made later in this method.
         if (!FAsyncMode)
            signer.generateSignature();
         else
            signer.generateSignatureAsync();
         // The signature ID must be set before the time property, because the property's target is
         // built from it.
         signer.getSignature().setID("idPackageSignature");
         TElXMLObject obj = new TElXMLObject();
         signer.getSignature().getObjects().add(obj);
         obj.setID("idPackageObject");
         TElXMLManifest manifest = new TElXMLManifest();
         obj.getDataList().add_2(manifest);
         // Entries that already carry a digest keep it; the rest are digested now by resolving
         // their path with getStreamEntry. Each entry then adds its own reference to the manifest,
         // in list order.
         int lastIndex = FSignedEntries.getCount() - 1;
         int i = -1;
         if (lastIndex>=0)
            do
            {
               i = i+1;
               byte[] digestValue = ((TElOfficeBinarySignedEntry) FSignedEntries.getItem(i)).getDigestValue();
               if ((digestValue == null ? 0 : digestValue.length) == 0)
                  ((TElOfficeBinarySignedEntry) FSignedEntries.getItem(i)).setDigestValue(calculateEntryDigest(getStreamEntry(((TElOfficeBinarySignedEntry) FSignedEntries.getItem(i)).getPath()),((TElOfficeBinarySignedEntry) FSignedEntries.getItem(i)).getPath(),((TElOfficeBinarySignedEntry) FSignedEntries.getItem(i)).getDigestMethod()));
               manifest.add(((TElOfficeBinarySignedEntry) FSignedEntries.getItem(i)).createReference());
            }
            while (!(lastIndex <= i));
         TElXMLProperty property = new TElXMLProperty();
         property.setID("idSignatureTime");
         String target[] = new String[1];
         system.fpc_initialize_array_unicodestring(target,0);
         target[0] = "";
         // Target becomes "#" plus the signature ID, here "#idPackageSignature".
         system.fpc_unicodestr_concat(target,"#",signer.getSignature().getID());
         property.setTarget(target[0]);
         // The time element sits inside a placeholder element that the property is marked as
         // owning.
         property.setPropertyNode(signatureDocument.createElement("dummy"));
         property.setOwnPropertyNode(true);
         property.getPropertyNode().appendChild(FSignatureTime.saveToXML(signatureDocument));
         TElXMLSignatureProperties props = new TElXMLSignatureProperties();
         props.add(property);
         obj.getDataList().add_2(props);
         // Application-specific objects are appended after the package Object, with the same
         // "#idPackageSignature" target.
         FSignatureInfoV1.createObjects(signer.getSignature().getObjects(),property.getTarget(),signatureDocument,null);
         doBeforeSign(signer);
         // Both branches wrap the temporary document in a container: the synchronous path saves
         // the finished signature into it, while the async path hands it to initiateAsyncSign with
         // the stored parameters and nonce and keeps the returned state for endAsyncOperation.
         if (!FAsyncMode)
         {
            TSBObject.assign((Object) signatureDocument).fpcDeepCopy(documentContainer);
            signer.save(documentContainer);
         }
         else
         {
            TSBObject.assign((Object) signatureDocument).fpcDeepCopy(documentContainer);
            FAsyncState = signer.initiateAsyncSign(FAsyncPars,documentContainer,FAsyncData);
         }
         doAfterSign(signer);
         // The signature storage is created on first use; each signature then gets its own stream
         // named by generateSignatureName.
         if (!FStorage.getRootEntry().subStorageExists("_xmlsignatures"))
            FStorage.getRootEntry().createSubStorage("_xmlsignatures");
         TElCompoundFileStorageEntry xmlSignatures = FStorage.getRootEntry().getSubStorage("_xmlsignatures");
         String streamName = null;
         streamName = generateSignatureName(xmlSignatures);
         // FSignatureStreamEntry now points at the new stream, which updateSignature and
         // reloadSignature later rewrite and reread.
         FSignatureStreamEntry = xmlSignatures.createStream(streamName);
         String streamNameHolder[] = new String[1];
         system.fpc_initialize_array_unicodestring(streamNameHolder,0);
         streamNameHolder[0] = streamName;
         SBUtils.releaseString(streamNameHolder);
         TElCompoundFileVirtualStream stream = FSignatureStreamEntry.getStream();
         try
         {
            stream.setPosition(0);
            TElXMLCodec codec = new TElXMLUTF8Codec();
            try
            {
               // Written as UTF-8 without a byte-order mark, the same encoding updateSignature
               // uses.
               codec.setWriteBOM(false);
               signatureDocument.saveToStream((TElStream) stream,(short) 0,codec);
            }
            finally
 {
               {
                  Object[] holder = { codec };
                  SBUtils.freeAndNil(holder);
                  codec = (TElXMLCodec) holder[0];
               }
            }
         }
         finally
 {
            stream.close();
         }
      }
      finally
 {
         {
            Object[] holder = { signer };
            SBUtils.freeAndNil(holder);
            signer = (TElXMLSigner) holder[0];
         }
         {
            Object[] holder = { signatureDocument };
            SBUtils.freeAndNil(holder);
            signatureDocument = (TElXMLDOMDocument) holder[0];
         }
      }
      FCalculated = true;
   }
   /**
    * Computes one status for the key data currently set on the verifier and, as a side effect,
    * sets every entry's status. References are checked in list order: a failed #idPackageObject
    * reference stops the loop and decides the status, while any other failure gives the generic
    * reference status and lets the loop go on, so a later package failure can still override it.
    */
   protected final TSBOfficeBinarySignatureValidationStatus internalValidate()
   {
      TSBOfficeBinarySignatureValidationStatus result = TSBOfficeBinarySignatureValidationStatus.bsvsUnknown;
      boolean containsPackageObjectRef = false;
      if (FVerifier.validateSignature())
      {
         result = TSBOfficeBinarySignatureValidationStatus.bsvsValid;
         int lastIndex = FVerifier.getReferences().getCount() - 1;
         int i = -1;
         if (lastIndex>=0)
            do
            {
               i = i+1;
               if (system.fpc_unicodestr_compare_equal(FVerifier.getReferences().getReference(i).getURI(),"#idPackageObject")==0)
                  containsPackageObjectRef = true;
               if (!FVerifier.validateReference(FVerifier.getReferences().getReference(i)))
               {
                  if (system.fpc_unicodestr_compare_equal(FVerifier.getReferences().getReference(i).getURI(),"#idPackageObject")==0)
                  {
                     result = TSBOfficeBinarySignatureValidationStatus.bsvsInvalidPackageObjectReferenceDigest;
                     break;
                  }
                  result = TSBOfficeBinarySignatureValidationStatus.bsvsInvalidReferenceDigest;
               }
            }
            while (!(lastIndex <= i));
         // Application references are checked only while the status is still ordinal 1; a missing
         // package reference then overrides any status, even a reference failure found above.
         if (result.fpcOrdinal() == 1 && !FSignatureInfoV1.checkReferences(FVerifier.getReferences()))
            result = TSBOfficeBinarySignatureValidationStatus.bsvsInvalidApplicationObjectReferenceDigest;
         if (!containsPackageObjectRef)
            result = TSBOfficeBinarySignatureValidationStatus.bsvsInvalidPackageObjectReferenceDigest;
      }
      else
      {
         // When the signature check fails, the verifier's key-data-needed flag separates a missing
         // key from a bad signature value.
         if (!FVerifier.getKeyDataNeeded())
            result = TSBOfficeBinarySignatureValidationStatus.bsvsInvalidSignature;
         else
            result = TSBOfficeBinarySignatureValidationStatus.bsvsNoCertificate;
      }
      // For statuses other than ordinals 1, 7 and 4 the streams are not digested and every entry
      // is marked as having an invalid signature. For those three the streams are re-digested, and
      // only ordinal 1 is lowered when some entry fails.
      if (result.fpcOrdinal() != 1 && result.fpcOrdinal() != 7 && result.fpcOrdinal() != 4)
      {
         int lastIndex = FSignedEntries.getCount() - 1;
         int i = -1;
         if (lastIndex>=0)
            do
            {
               i = i+1;
               ((TElOfficeBinarySignedEntry) FSignedEntries.getItem(i)).FValidationStatus = TSBOfficeBinaryEntryValidationStatus.bevsInvalidSignature;
            }
            while (!(lastIndex <= i));
      }
      else
      {
         if (!internalValidateEntries() && result.fpcOrdinal() == 1)
            result = TSBOfficeBinarySignatureValidationStatus.bsvsValidButNotEntries;
      }
      return result;
   }
   /**
    * Compares one document stream with the first signed entry whose path equals streamPath plus
    * the stream name, e.g. "/S/" and "X" match "/S/X". Returns true only when that entry has a
    * stored digest equal to a fresh digest of the stream. A stream with no matching entry returns
    * false, so any unlisted stream fails the whole walk.
    */
   public static final boolean validateStream(OfficeSecurityNestedVars424 $parent, TElCompoundFileStreamEntry entry, String streamPath)
   {
      boolean result = false;
      byte[] digest = new byte[0];
      int idx = -1;
      int lastIndex = $parent.$self.FSignedEntries.getCount() - 1;
      int i = -1;
      if (lastIndex>=0)
         do
         {
            i = i+1;
            String fullPath[] = new String[1];
            system.fpc_initialize_array_unicodestring(fullPath,0);
            fullPath[0] = "";
            system.fpc_unicodestr_concat(fullPath,streamPath,entry.getName());
            if (SBCompoundFile.compareDirectoryEntryNames(((TElOfficeBinarySignedEntry) $parent.$self.FSignedEntries.getItem(i)).getPath(),fullPath[0])==0)
            {
               idx = i;
               break;
            }
         }
         while (!(lastIndex <= i));
      if (idx >= 0)
      {
         TElOfficeBinarySignedEntry signedEntry = (TElOfficeBinarySignedEntry) $parent.$self.FSignedEntries.getItem(idx);
         byte[] digestValue = signedEntry.getDigestValue();
         if ((digestValue == null ? 0 : digestValue.length) != 0)
         {
            // The stored entry's path and digest method are used, so the same format-specific
            // routine as at signing time is chosen.
            digest = $parent.$self.calculateEntryDigest(entry,signedEntry.getPath(),signedEntry.getDigestMethod());
            if (SBBufferUtils.compareMem(digest,signedEntry.getDigestValue()))
            {
               result = true;
               signedEntry.FValidationStatus = TSBOfficeBinaryEntryValidationStatus.bevsValid;
            }
            else
               signedEntry.FValidationStatus = TSBOfficeBinaryEntryValidationStatus.bevsInvalidDigest;
         }
         else
            signedEntry.FValidationStatus = TSBOfficeBinaryEntryValidationStatus.bevsEntryNotSigned;
      }
      else
      {
         TElOfficeBinarySignedEntry signedEntry = new TElOfficeBinarySignedEntry($parent.$self);
         String entryPath[] = new String[1];
         system.fpc_initialize_array_unicodestring(entryPath,0);
         entryPath[0] = signedEntry.FPath;
         system.fpc_unicodestr_concat(entryPath,streamPath,entry.getName());
         signedEntry.FPath = entryPath[0];
         signedEntry.FValidationStatus = TSBOfficeBinaryEntryValidationStatus.bevsEntryNotSigned;
      }
      byte[][] digestHolder = new byte[1][];
      system.fpc_initialize_array_dynarr(digestHolder,0);
      digestHolder[0] = digest;
      SBUtils.releaseArray(digestHolder);
      return result;
   }
   /**
    * Recursively checks every child of a storage, building sub-storage paths as storagePath + name
    * + "/". Each check is placed before && result, so every child is still visited and gets a
    * status after an earlier failure. Siblings are stepped through the root entry's getNextEntry.
    */
   public static final boolean validateSubStorage(OfficeSecurityNestedVars424 $parent, TElCompoundFileStorageEntry storage, String storagePath)
   {
      boolean result = true;
      TElCompoundFileCustomEntry entry = storage.getFirstChild();
      while (entry != null)
      {
         if (!(entry instanceof TElCompoundFileStreamEntry))
         {
            String subPath[] = new String[1];
            system.fpc_initialize_array_unicodestring(subPath,0);
            subPath[0] = "";
            String pathParts[] = new String[3];
            system.fpc_initialize_array_unicodestring(pathParts,0);
            pathParts[0] = storagePath;
            pathParts[1] = entry.getName();
            pathParts[2] = "/";
            system.fpc_unicodestr_concat_multi(subPath,pathParts);
            result = (validateSubStorage($parent,(TElCompoundFileStorageEntry) entry,subPath[0]) && result);
         }
         else
            result = (validateStream($parent,(TElCompoundFileStreamEntry) entry,storagePath) && result);
         entry = $parent.$self.FStorage.getRootEntry().getNextEntry(entry);
      }
      return result;
   }
   /**
    * Every entry starts as missing, so one whose stream is never reached keeps that status. The
    * root's children are walked, skipping names from the exclusion lists (separate lists for
    * streams and storages); the result is true only when every visited stream matched its entry.
    */
   protected final boolean internalValidateEntries()
   {
      OfficeSecurityNestedVars424 $parent = new OfficeSecurityNestedVars424();
      $parent.$self = this;
      boolean result = true;
      int lastIndex = FSignedEntries.getCount() - 1;
      int i = -1;
      if (lastIndex>=0)
         do
         {
            i = i+1;
            ((TElOfficeBinarySignedEntry) FSignedEntries.getItem(i)).FValidationStatus = TSBOfficeBinaryEntryValidationStatus.bevsEntryIsMissing;
         }
         while (!(lastIndex <= i));
      TElCompoundFileCustomEntry entry = FStorage.getRootEntry().getFirstChild();
      while (entry != null)
      {
         boolean skip = false;
         if (!(entry instanceof TElCompoundFileStorageEntry))
         {
            int j = -1;
            // j runs from 0 to 3, so the first four names of the list are compared; a match stops
            // the scan early.
            do
            {
               j = j+1;
               if (SBCompoundFile.compareDirectoryEntryNames(SBOfficeSecurity.EXCLUDE_XML_DSIG_STREAM_ENTRIES[j],entry.getName())==0)
               {
                  skip = true;
                  break;
               }
            }
            while (!((skip || j >= 3)));
         }
         else
         {
            int j = -1;
            do
            {
               j = j+1;
               if (SBCompoundFile.compareDirectoryEntryNames(SBOfficeSecurity.EXCLUDE_XML_DSIG_STORAGE_ENTRIES[j],entry.getName())==0)
               {
                  skip = true;
                  break;
               }
            }
            while (!((skip || j >= 3)));
         }
         if (!skip)
         {
            if (!(entry instanceof TElCompoundFileStorageEntry))
               result = (validateStream($parent,(TElCompoundFileStreamEntry) entry,"/") && result);
            else
            {
               String subPath[] = new String[1];
               system.fpc_initialize_array_unicodestring(subPath,0);
               subPath[0] = "";
               String pathParts[] = new String[3];
               system.fpc_initialize_array_unicodestring(pathParts,0);
               pathParts[0] = "/";
               pathParts[1] = entry.getName();
               pathParts[2] = "/";
               system.fpc_unicodestr_concat_multi(subPath,pathParts);
               result = (validateSubStorage($parent,(TElCompoundFileStorageEntry) entry,subPath[0]) && result);
            }
         }
         entry = FStorage.getRootEntry().getNextEntry(entry);
      }
      return result;
   }
   @Override
   protected boolean isSignatureTypeSupported(String signatureNamespace, TSBOfficeDocumentFormat documentFormat)
   {
      // Returns true only for the document format with ordinal 1 together with that exact
      // namespace string; every other pair gives false.
      return documentFormat.fpcOrdinal() == 1 && system.fpc_unicodestr_compare_equal(signatureNamespace,"urn:schemas-eldos-com:xmlsignatures")==0;
   }
   protected final void loadCertificates()
   {
      // Found certificates go into FCertificates, which the no-argument validate searches first.
      FVerifier.getSignature().getKeyInfo().extractAllCertificates(FCertificates);
   }
   /**
    * Parses a stored signature and rebuilds the state validation needs. The package Object must
    * hold exactly a Manifest and a SignatureProperties, in either order, and manifest references
    * may carry no transforms; anything else raises an office security error. Signed entries are
    * appended from the manifest, the signing time is read from a matching property, and signature
    * info and certificates are loaded last.
    */
   @Override
   protected void loadFromStream(TElStream stream, TElCompoundFileStreamEntry entry)
   {
      super.loadFromStream(stream,entry);
      TElXMLObject obj = null;
      FSignatureDocument = new TElXMLDOMDocument();
      FSignatureDocument.loadFromStream(stream);
      FVerifier = new TElXMLVerifier(null);
      // The verifier gets a new XAdES verifier owned by this handler, so reset frees it.
      FOwnXAdESProcessor = true;
      TElXAdESVerifier xAdESVerifier = new TElXAdESVerifier(null);
      FXAdESProcessor = xAdESVerifier;
      FVerifier.setXAdESProcessor(xAdESVerifier);
      FVerifier.load(FSignatureDocument.getDocumentElement());
      FVerifier.setCryptoProviderManager(getCryptoProviderManager());
      // The package reference's digest method becomes FDigestMethod; without such a reference the
      // current value stays.
      int lastIndex = FVerifier.getReferences().getCount() - 1;
      int i = -1;
      if (lastIndex>=0)
         do
         {
            i = i+1;
            if (system.fpc_unicodestr_compare_equal(FVerifier.getReferences().getReference(i).getURI(),"#idPackageObject")==0)
            {
               FDigestMethod = FVerifier.getReferences().getReference(i).getDigestMethod();
               break;
            }
         }
         while (!(lastIndex <= i));
      lastIndex = FVerifier.getSignature().getObjects().getCount() - 1;
      i = -1;
      if (lastIndex>=0)
         do
         {
            i = i+1;
            if (system.fpc_unicodestr_compare_equal(FVerifier.getSignature().getObjects().getObject(i).getID(),"idPackageObject")==0)
            {
               obj = FVerifier.getSignature().getObjects().getObject(i);
               break;
            }
         }
         while (!(lastIndex <= i));
      if (obj == null)
         throw new EElOfficeSecurityError(733477,"The package-specific Object element not found");
      if (obj.getDataList().getCount() != 2)
         throw new EElOfficeSecurityError(733478,"Invalid package-specific Object element");
      TElXMLManifest manifest = null;
      TElXMLProperties props = null;
      if (obj.getDataList().getItem(0) instanceof TElXMLManifest && obj.getDataList().getItem(1) instanceof TElXMLSignatureProperties)
      {
         manifest = (TElXMLManifest) obj.getDataList().getItem(0);
         props = (TElXMLProperties) obj.getDataList().getItem(1);
      }
      else if (obj.getDataList().getItem(1) instanceof TElXMLManifest && obj.getDataList().getItem(0) instanceof TElXMLSignatureProperties)
      {
         manifest = (TElXMLManifest) obj.getDataList().getItem(1);
         props = (TElXMLProperties) obj.getDataList().getItem(0);
      }
      else
         throw new EElOfficeSecurityError(733478,"Invalid package-specific Object element");
      lastIndex = manifest.getCount() - 1;
      i = -1;
      if (lastIndex>=0)
         do
         {
            i = i+1;
            TElXMLReference reference = manifest.getReference(i);
            // Each manifest reference becomes one signed entry; an entry that fails to load is
            // freed before the error propagates, so the list holds only fully loaded entries.
            if (reference.getTransformChain().getCount() > 0)
               throw new EElOfficeSecurityError(733480,"Invalid transform in package-specific Manifest element");
            TElOfficeBinarySignedEntry signedEntry = new TElOfficeBinarySignedEntry(this);
            try
            {
               signedEntry.loadFromReference(reference);
               FSignedEntries.add_2(signedEntry);
            }
            catch (Throwable e)
            {
               {
                  Object[] holder = { signedEntry };
                  SBUtils.freeAndNil(holder);
                  signedEntry = (TElOfficeBinarySignedEntry) holder[0];
               }
               throw e;
            }
         }
         while (!(lastIndex <= i));
      lastIndex = props.getCount() - 1;
      i = -1;
      if (lastIndex>=0)
         do
         {
            i = i+1;
            if (system.fpc_unicodestr_compare_equal(props.getProperty(i).getID(),"idSignatureTime")==0)
            {
               String target = props.getProperty(i).getTarget();
               String expectedTarget[] = new String[1];
               system.fpc_initialize_array_unicodestring(expectedTarget,0);
               expectedTarget[0] = "";
               system.fpc_unicodestr_concat(expectedTarget,"#",FVerifier.getSignature().getID());
               // The time property counts only when its target is empty or equals "#" plus the
               // signature ID, e.g. "#idPackageSignature"; otherwise the stored time is left as it
               // was.
               if ((target == null ? 0 : target.length())==0 || system.fpc_unicodestr_compare_equal(target,expectedTarget[0])==0)
               {
                  // The SignatureTime element is looked for in the package digital-signature
                  // namespace; a property without it leaves the time unchanged.
                  TElXMLDOMElement signatureTimeElement = SBXMLUtils.findChildElement(props.getProperty(i).getPropertyNode(),"SignatureTime","http://schemas.openxmlformats.org/package/2006/digital-signature","");
                  if (signatureTimeElement != null)
                     FSignatureTime.loadFromXML(signatureTimeElement);
               }
            }
         }
         while (!(lastIndex <= i));
      FSignatureInfoV1.loadFromObjectList(FVerifier.getSignature().getObjects());
      loadCertificates();
   }
   /**
    * Adds one entry for a stream with path entryPath + name, e.g. "/" and "X" give "/X". The
    * digest stays empty so internalSign computes it, and the digest method is copied now, so a
    * later setDigestMethod does not change entries already added.
    */
   public static final void addStreamEntry(OfficeSecurityNestedVars434 $parent, TElCompoundFileStreamEntry entry, String entryPath)
   {
      TElOfficeBinarySignedEntry signedEntry = new TElOfficeBinarySignedEntry($parent.$self);
      String fullPath[] = new String[1];
      system.fpc_initialize_array_unicodestring(fullPath,0);
      fullPath[0] = signedEntry.FPath;
      system.fpc_unicodestr_concat(fullPath,entryPath,entry.getName());
      signedEntry.FPath = fullPath[0];
      signedEntry.FContentType = "application/octet-stream";
      signedEntry.FDigestMethod = $parent.$self.FDigestMethod;
      $parent.$self.FSignedEntries.add_2(signedEntry);
   }
   /**
    * Recursively adds every stream below a storage; sub-storage paths end in "/" so names join
    * directly, e.g. "/S/" and "X" give "/S/X". The exclusion lists apply only to the root's
    * children, not inside sub-storages.
    */
   public static final boolean addSubStorageEntry(OfficeSecurityNestedVars434 $parent, TElCompoundFileStorageEntry storage, String storagePath)
   {
      boolean result = true;
      TElCompoundFileCustomEntry entry = storage.getFirstChild();
      while (entry != null)
      {
         if (!(entry instanceof TElCompoundFileStreamEntry))
         {
            String subPath[] = new String[1];
            system.fpc_initialize_array_unicodestring(subPath,0);
            subPath[0] = "";
            String pathParts[] = new String[3];
            system.fpc_initialize_array_unicodestring(pathParts,0);
            pathParts[0] = storagePath;
            pathParts[1] = entry.getName();
            pathParts[2] = "/";
            system.fpc_unicodestr_concat_multi(subPath,pathParts);
            result = (addSubStorageEntry($parent,(TElCompoundFileStorageEntry) entry,subPath[0]) && result);
         }
         else
            addStreamEntry($parent,(TElCompoundFileStreamEntry) entry,storagePath);
         entry = $parent.$self.FStorage.getRootEntry().getNextEntry(entry);
      }
      return result;
   }
   /**
    * Rebuilds the signed-entry list from the document's current contents, freeing any previous
    * entries; refused once a signature is calculated or when no storage is attached. internalSign
    * calls it only when the list is empty, so calling it first lets the caller inspect the entries
    * through getSignedEntry before signing.
    */
   public final void prepareForSigning()
   {
      OfficeSecurityNestedVars434 $parent = new OfficeSecurityNestedVars434();
      $parent.$self = this;
      if (getIsCalculated())
         throw new EElOfficeSecurityError(733473,"Cannot sign (signature already calculated)");
      if (FStorage == null)
         throw new EElOfficeSecurityError(733205,"The signature handler is not attached to a document");
      int lastIndex = FSignedEntries.getCount() - 1;
      int i = -1;
      if (lastIndex>=0)
         do
         {
            i = i+1;
            ((TElOfficeBinarySignedEntry) FSignedEntries.getItem(i)).Free();
            // Each slot is nulled after Free so the list never refers to a freed entry before it
            // is cleared.
            FSignedEntries.setItem(i,null);
         }
         while (!(lastIndex <= i));
      FSignedEntries.clear();
      TElCompoundFileCustomEntry entry = FStorage.getRootEntry().getFirstChild();
      while (entry != null)
      {
         boolean skip = false;
         if (!(entry instanceof TElCompoundFileStorageEntry))
         {
            int j = -1;
            do
            {
               j = j+1;
               if (SBCompoundFile.compareDirectoryEntryNames(SBOfficeSecurity.EXCLUDE_XML_DSIG_STREAM_ENTRIES[j],entry.getName())==0)
               {
                  skip = true;
                  break;
               }
            }
            while (!((skip || j >= 3)));
         }
         else
         {
            int j = -1;
            do
            {
               j = j+1;
               if (SBCompoundFile.compareDirectoryEntryNames(SBOfficeSecurity.EXCLUDE_XML_DSIG_STORAGE_ENTRIES[j],entry.getName())==0)
               {
                  skip = true;
                  break;
               }
            }
            while (!((skip || j >= 3)));
         }
         if (!skip)
         {
            if (!(entry instanceof TElCompoundFileStorageEntry))
               addStreamEntry($parent,(TElCompoundFileStreamEntry) entry,"/");
            else
            {
               String subPath[] = new String[1];
               system.fpc_initialize_array_unicodestring(subPath,0);
               subPath[0] = "";
               String pathParts[] = new String[3];
               system.fpc_initialize_array_unicodestring(pathParts,0);
               pathParts[0] = "/";
               pathParts[1] = entry.getName();
               pathParts[2] = "/";
               system.fpc_unicodestr_concat_multi(subPath,pathParts);
               addSubStorageEntry($parent,(TElCompoundFileStorageEntry) entry,subPath[0]);
            }
         }
         entry = FStorage.getRootEntry().getNextEntry(entry);
      }
   }
   /**
    * Re-parses the stored signature stream from its start through loadFromStream, closing the
    * stream afterwards; throws when no signature stream is attached.
    */
   protected final void reloadSignature()
   {
      if (FSignatureStreamEntry == null)
         throw new EElOfficeSecurityError(733205,"The signature handler is not attached to a document");
      TElCompoundFileVirtualStream stream = FSignatureStreamEntry.getStream();
      try
      {
         stream.setPosition(0);
         loadFromStream((TElStream) stream,FSignatureStreamEntry);
      }
      finally
 {
         stream.close();
      }
   }
   @Override
   public void reset()
   {
      super.reset();
      int lastIndex = FSignedEntries.getCount() - 1;
      int i = -1;
      if (lastIndex>=0)
         do
         {
            i = i+1;
            ((TElOfficeBinarySignedEntry) FSignedEntries.getItem(i)).Free();
            FSignedEntries.setItem(i,null);
         }
         while (!(lastIndex <= i));
      FSignedEntries.clear();
      {
         Object[] holder = { FSignatureDocument };
         SBUtils.freeAndNil(holder);
         FSignatureDocument = (TElXMLDOMDocument) holder[0];
      }
      {
         Object[] holder = { FVerifier };
         SBUtils.freeAndNil(holder);
         FVerifier = (TElXMLVerifier) holder[0];
      }
      FSignatureTime.clear();
      FSignatureInfoV1.clear();
      FCertificates.clear();
      FSignerCertificate = null;
      FSignerKeyData = null;
      FDigestMethod = 1;
      FAsyncMode = false;
      FAsyncState = null;
      FAsyncPars = null;
      FAsyncData = SBUtils.emptyArray();
      if (!FOwnXAdESProcessor)
         FXAdESProcessor = null;
      else
      {
         {
            Object[] holder = { FXAdESProcessor };
            SBUtils.freeAndNil(holder);
            FXAdESProcessor = (TElXAdESProcessor) holder[0];
         }
      }
   }
   /**
    * Allowed only before the signature is calculated. Entries already collected keep their own
    * method, so this belongs before prepareForSigning and generateXAdES.
    */
   public final void setDigestMethod(short value)
   {
      if (getIsCalculated())
         throw new EElOfficeSecurityError(733464,"Cannot modify signature properties (signature already calculated)");
      else
         FDigestMethod = value;
   }
   /**
    * The old processor is freed only when owned. The ownership flag is left unchanged and from
    * then on applies to the new value, so while it is true, reset or generateXAdES will free the
    * new processor.
    */
   public final void setXAdESProcessor(TElXAdESProcessor value)
   {
      if (FXAdESProcessor != value)
      {
         if (FOwnXAdESProcessor)
         {
            {
               Object[] holder = { FXAdESProcessor };
               SBUtils.freeAndNil(holder);
               FXAdESProcessor = (TElXAdESProcessor) holder[0];
            }
         }
         FXAdESProcessor = value;
      }
   }
   /**
    * Key info is included by default.
    */
   public final void sign(TElX509Certificate certificate)
   {
      sign(certificate,true);
   }
   /**
    * A null certificate passes only in async mode; then no key data is given and signature method
    * 2 is used as it stands. Otherwise the signature method is chosen from the certificate's
    * public-key algorithm together with FDigestMethod.
    */
   public final void sign(TElX509Certificate certificate, boolean includeKey)
   {
      if (getIsCalculated())
         throw new EElOfficeSecurityError(733473,"Cannot sign (signature already calculated)");
      if (FStorage == null)
         throw new EElOfficeSecurityError(733205,"The signature handler is not attached to a document");
      if (certificate == null && !FAsyncMode)
         throw new EElOfficeSecurityError(733471,"No certificate");
      if (certificate == null)
         internalSign(null,(short) 2,includeKey);
      else
      {
         TElXMLKeyInfoX509Data x509Data = new TElXMLKeyInfoX509Data(false,FCryptoProviderManager,null);
         try
         {
            x509Data.setCertificate(certificate);
            x509Data.setIncludeDataParams((short) 8);
            x509Data.setIncludeKeyValue(true);
            // The key-info object lives only for this call, as internalSign has finished with its
            // signer before the finally frees it.
            internalSign(x509Data,SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(certificate.getPublicKeyAlgorithm(),FDigestMethod,false),includeKey);
         }
         finally
 {
            {
               Object[] holder = { x509Data };
               SBUtils.freeAndNil(holder);
               x509Data = (TElXMLKeyInfoX509Data) holder[0];
            }
         }
      }
   }
   /**
    * Signs with the certificates of a storage; the first certificate chooses the signature method
    * and the key is always included. A null or empty storage raises the no-certificate error.
    */
   public final void sign(TElCustomCertStorage certStorage)
   {
      if (getIsCalculated())
         throw new EElOfficeSecurityError(733473,"Cannot sign (signature already calculated)");
      if (FStorage == null)
         throw new EElOfficeSecurityError(733205,"The signature handler is not attached to a document");
      if (certStorage == null)
         throw new EElOfficeSecurityError(733471,"No certificate");
      TElXMLKeyInfoX509Data x509Data = new TElXMLKeyInfoX509Data(false,FCryptoProviderManager,null);
      try
      {
         x509Data.setCertStorage(certStorage);
         x509Data.setIncludeDataParams((short) 8);
         x509Data.setIncludeKeyValue(true);
         if (certStorage.getCount() <= 0)
            throw new EElOfficeSecurityError(733471,"No certificate");
         internalSign(x509Data,SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(certStorage.getCertificate(0).getPublicKeyAlgorithm(),FDigestMethod,false),true);
      }
      finally
 {
         {
            Object[] holder = { x509Data };
            SBUtils.freeAndNil(holder);
            x509Data = (TElXMLKeyInfoX509Data) holder[0];
         }
      }
   }
   /**
    * Uses caller-built key data and signature method as given; no method is derived from a
    * certificate here.
    */
   public final void sign(TElXMLKeyInfoData keyData, short signatureMethod, boolean includeKey)
   {
      if (getIsCalculated())
         throw new EElOfficeSecurityError(733473,"Cannot sign (signature already calculated)");
      if (FStorage == null)
         throw new EElOfficeSecurityError(733205,"The signature handler is not attached to a document");
      if (keyData == null)
         throw new EElOfficeSecurityError(733472,"No key data");
      internalSign(keyData,signatureMethod,includeKey);
   }
   /**
    * Rewrites the signature stream from FSignatureDocument and truncates it at the end of what was
    * written, so bytes from a longer previous version do not remain. Needs an attached storage and
    * a calculated signature.
    */
   public final void updateSignature()
   {
      if (FStorage == null)
         throw new EElOfficeSecurityError(733205,"The signature handler is not attached to a document");
      if (!getIsCalculated())
         throw new EElOfficeSecurityError(733475,"Cannot validate (signature is not calculated)");
      TElCompoundFileVirtualStream stream = FSignatureStreamEntry.getStream();
      try
      {
         stream.setPosition(0);
         TElXMLCodec codec = new TElXMLUTF8Codec();
         try
         {
            codec.setWriteBOM(false);
            FSignatureDocument.saveToStream((TElStream) stream,(short) 0,codec);
         }
         finally
 {
            {
               Object[] holder = { codec };
               SBUtils.freeAndNil(holder);
               codec = (TElXMLCodec) holder[0];
            }
         }
         stream.setLength(stream.getPosition());
      }
      finally
 {
         stream.close();
      }
   }
   /**
    * Finds a key that verifies the loaded signature, trying in order the first certificate of the
    * first chain in FCertificates, every other certificate there, every certificate in
    * FCertStorage, and finally each non-X.509 key info item in the signature. The first candidate
    * whose status is not ordinal 3 stops the search and is recorded as signer certificate or key
    * data. With no candidates at all, bsvsNoCertificate is returned.
    */
   public final TSBOfficeBinarySignatureValidationStatus validate()
   {
      TSBOfficeBinarySignatureValidationStatus result = TSBOfficeBinarySignatureValidationStatus.bsvsUnknown;
      SBUtils.checkLicenseKey();
      // A license key that is set but lacks the package checked here stops the call; with no key
      // set this check passes.
      if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21))
         throw new EElLicenseError("Your ObnoRix license key doesn\'t enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      FSignerCertificate = null;
      FSignerKeyData = null;
      if (FStorage == null)
         throw new EElOfficeSecurityError(733205,"The signature handler is not attached to a document");
      if (!getIsCalculated())
         throw new EElOfficeSecurityError(733475,"Cannot validate (signature is not calculated)");
      // Document and verifier are reloaded on demand, e.g. after reset; a load failure returns the
      // invalid-signature status unless the default handler asks for the exception to be rethrown.
      if (FVerifier == null || FSignatureDocument == null)
      {
         try
 {
            reloadSignature();
         }
         catch (Exception e)
 {
            if (SBBaseClasses.defaultExceptionHandler(e,getInternalObjectID()))
               throw e;
            return TSBOfficeBinarySignatureValidationStatus.bsvsInvalidSignature;
         }
      }
      result = TSBOfficeBinarySignatureValidationStatus.bsvsNoCertificate;
      TElXMLKeyInfoX509Data x509Data = new TElXMLKeyInfoX509Data(false,getCryptoProviderManager(),null);
      int i = -1;
      int stage = 0;
      FVerifier.setKeyData(x509Data);
      try
      {
         search:
         {
            TElX509Certificate chainCertificate = null;
            // The chain's first certificate is tried first and then skipped in both loops, so it
            // is not verified twice.
            if (FCertificates.getChainCount() > 0)
            {
               chainCertificate = FCertificates.getCertificate(FCertificates.getChain(0));
               x509Data.setCertificate(chainCertificate);
               result = internalValidate();
               if (result.fpcOrdinal() != 3)
               {
                  FSignerCertificate = chainCertificate;
                  stage = 1;
                  // break search leaves all three loops at once; stage 1 tells the code after the
                  // finally that a certificate matched.
                  break search;
               }
            }
            int lastCertIndex = FCertificates.getCount() - 1;
            int j = -1;
            if (lastCertIndex>=0)
               do
               {
                  j = j+1;
                  if (FCertificates.getCertificate(j) != chainCertificate)
                  {
                     x509Data.setCertificate(FCertificates.getCertificate(j));
                     result = internalValidate();
                     if (result.fpcOrdinal() != 3)
                     {
                        FSignerCertificate = FCertificates.getCertificate(j);
                        stage = 1;
                        break search;
                     }
                  }
               }
               while (!(lastCertIndex <= j));
            if (FCertStorage != null)
            {
               int lastStorageIndex = FCertStorage.getCount() - 1;
               int k = -1;
               if (lastStorageIndex>=0)
                  do
                  {
                     k = k+1;
                     if (FCertStorage.getCertificate(k) != chainCertificate)
                     {
                        x509Data.setCertificate(FCertStorage.getCertificate(k));
                        result = internalValidate();
                        if (result.fpcOrdinal() != 3)
                        {
                           FSignerCertificate = FCertStorage.getCertificate(k);
                           stage = 1;
                           break search;
                        }
                     }
                  }
                  while (!(lastStorageIndex <= k));
            }
         }
      }
      finally
 {
         {
            Object[] holder = { x509Data };
            SBUtils.freeAndNil(holder);
            x509Data = (TElXMLKeyInfoX509Data) holder[0];
         }
         // The temporary key data is detached from the verifier right after it is freed, on every
         // path.
         FVerifier.setKeyData(null);
      }
      if (stage == 0)
      {
         int lastKeyInfoIndex = FVerifier.getSignature().getKeyInfo().getCount() - 1;
         i = -1;
         if (lastKeyInfoIndex>=0)
         {
            do
            {
               i = i+1;
               // Only key info items that are key data but not X.509 data are tried, since
               // certificates were covered above; each is detached again after its attempt.
               if (FVerifier.getSignature().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoData && !(FVerifier.getSignature().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data))
               {
                  FVerifier.setKeyData((TElXMLKeyInfoData) FVerifier.getSignature().getKeyInfo().getItem(i));
                  result = internalValidate();
                  FVerifier.setKeyData(null);
                  if (result.fpcOrdinal() != 3)
                  {
                     FSignerKeyData = (TElXMLKeyInfoData) FVerifier.getSignature().getKeyInfo().getItem(i);
                     return result;
                  }
               }
            }
            while (!(lastKeyInfoIndex <= i));
         }
      }
      return result;
   }
   /**
    * Checks the signature against one given certificate, which is recorded as signer certificate
    * unless the status has ordinal 3.
    */
   public final TSBOfficeBinarySignatureValidationStatus validate(TElX509Certificate certificate)
   {
      TSBOfficeBinarySignatureValidationStatus result = TSBOfficeBinarySignatureValidationStatus.bsvsUnknown;
      SBUtils.checkLicenseKey();
      if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21))
         throw new EElLicenseError("Your ObnoRix license key doesn\'t enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      FSignerCertificate = null;
      FSignerKeyData = null;
      if (FStorage == null)
         throw new EElOfficeSecurityError(733205,"The signature handler is not attached to a document");
      if (certificate == null)
         throw new EElOfficeSecurityError(733471,"No certificate");
      if (!getIsCalculated())
         throw new EElOfficeSecurityError(733475,"Cannot validate (signature is not calculated)");
      if (FVerifier == null || FSignatureDocument == null)
      {
         try
 {
            reloadSignature();
         }
         catch (Exception e)
 {
            if (SBBaseClasses.defaultExceptionHandler(e,getInternalObjectID()))
               throw e;
            return TSBOfficeBinarySignatureValidationStatus.bsvsInvalidSignature;
         }
      }
      TElXMLKeyInfoX509Data x509Data = new TElXMLKeyInfoX509Data(false,getCryptoProviderManager(),null);
      x509Data.setCertificate(certificate);
      FVerifier.setKeyData(x509Data);
      try
      {
         result = internalValidate();
      }
      finally
 {
         {
            Object[] holder = { x509Data };
            SBUtils.freeAndNil(holder);
            x509Data = (TElXMLKeyInfoX509Data) holder[0];
         }
      }
      if (result.fpcOrdinal() != 3)
         FSignerCertificate = certificate;
      return result;
   }
   /**
    * Verifies with caller-supplied key data, which stays set on the verifier after the call, and
    * records it as signer key data unless the status has ordinal 3.
    */
   public final TSBOfficeBinarySignatureValidationStatus validate(TElXMLKeyInfoData keyData)
   {
      TSBOfficeBinarySignatureValidationStatus result = TSBOfficeBinarySignatureValidationStatus.bsvsUnknown;
      SBUtils.checkLicenseKey();
      if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21))
         throw new EElLicenseError("Your ObnoRix license key doesn\'t enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      FSignerCertificate = null;
      FSignerKeyData = null;
      if (FStorage == null)
         throw new EElOfficeSecurityError(733205,"The signature handler is not attached to a document");
      if (keyData == null)
         throw new EElOfficeSecurityError(733472,"No key data");
      if (!getIsCalculated())
         throw new EElOfficeSecurityError(733475,"Cannot validate (signature is not calculated)");
      if (FVerifier == null || FSignatureDocument == null)
      {
         try
 {
            reloadSignature();
         }
         catch (Exception e)
 {
            if (SBBaseClasses.defaultExceptionHandler(e,getInternalObjectID()))
               throw e;
            return TSBOfficeBinarySignatureValidationStatus.bsvsInvalidSignature;
         }
      }
      FVerifier.setKeyData(keyData);
      result = internalValidate();
      if (result.fpcOrdinal() != 3)
         FSignerKeyData = keyData;
      return result;
   }
   /**
    * Creates a handler for the given class by calling its static create__fpcvirtualclassmethod__
    * through VirtualCreateProcVar, so a class that declares its own method of that name yields its
    * own instance; the one here returns a plain handler.
    */
   public static TElOfficeBinaryXMLSignatureHandler create(Class<? extends TElOfficeCustomSecurityHandler> objClass)
   {
      VirtualCreateProcVar virtualCreateProcVar = new VirtualCreateProcVar(objClass,"create__fpcvirtualclassmethod__",new Class[] { Class.class });
      return virtualCreateProcVar.invoke();
   }
   public static TElOfficeBinaryXMLSignatureHandler create__fpcvirtualclassmethod__(Class<? extends TElOfficeCustomSecurityHandler> objClass)
   {
      return new TElOfficeBinaryXMLSignatureHandler();
   }
   public static void fpc_init_typed_consts_helper()
   {
   }
   /**
    * The parameters are cleared and request mode is left. The state stays until reset(), so
    * completeAsyncSign can run afterwards.
    */
   protected final TElDCAsyncState endAsyncOperation()
   {
      FAsyncMode = false;
      // FAsyncData is kept here; reset clears it.
      FAsyncPars = null;
      return FAsyncState;
   }
   public TElCustomCertStorage getCertStorage()
   {
      return FCertStorage;
   }
   public TElCustomCertStorage getCertificates()
   {
      return FCertificates;
   }
   public short getDigestMethod()
   {
      return FDigestMethod;
   }
   @Override
   public String getName()
   {
      return "Binary XML Digital Signature";
   }
   /**
    * Returns a separate event object filled from the stored one by fpcDeepCopy; the matching
    * setter fills the stored object from its argument the same way.
    */
   public TSBOfficeXMLAfterSignEvent getOnAfterSign()
   {
      TSBOfficeXMLAfterSignEvent Temp = new TSBOfficeXMLAfterSignEvent();
      FOnAfterSign.fpcDeepCopy(Temp);
      return Temp;
   }
   public TSBOfficeXMLBeforeSignEvent getOnBeforeSign()
   {
      TSBOfficeXMLBeforeSignEvent Temp = new TSBOfficeXMLBeforeSignEvent();
      FOnBeforeSign.fpcDeepCopy(Temp);
      return Temp;
   }
   public TSBOfficeXMLPrepareSignatureEvent getOnPrepareSignature()
   {
      TSBOfficeXMLPrepareSignatureEvent Temp = new TSBOfficeXMLPrepareSignatureEvent();
      FOnPrepareSignature.fpcDeepCopy(Temp);
      return Temp;
   }
   public boolean getOwnXAdESProcessor()
   {
      return FOwnXAdESProcessor;
   }
   public TElOfficeXMLSignatureInfoV1 getSignatureInfoV1()
   {
      return FSignatureInfoV1;
   }
   public TElOfficeXMLSignatureTime getSignatureTime()
   {
      return FSignatureTime;
   }
   /**
    * Set by validate when a certificate gives a status other than ordinal 3; null before that and
    * after reset.
    */
   public TElX509Certificate getSignerCertificate()
   {
      return FSignerCertificate;
   }
   public TElXMLKeyInfoData getSignerKeyData()
   {
      return FSignerKeyData;
   }
   public TElXMLVerifier getVerifier()
   {
      return FVerifier;
   }
   public TElXAdESProcessor getXAdESProcessor()
   {
      return FXAdESProcessor;
   }
   /**
    * Extra certificates for the no-argument validate; the handler neither copies nor frees this
    * storage.
    */
   public void setCertStorage(TElCustomCertStorage value)
   {
      FCertStorage = value;
   }
   public void setOnAfterSign(TSBOfficeXMLAfterSignEvent value)
   {
      value.fpcDeepCopy(FOnAfterSign);
   }
   public void setOnBeforeSign(TSBOfficeXMLBeforeSignEvent value)
   {
      value.fpcDeepCopy(FOnBeforeSign);
   }
   public void setOnPrepareSignature(TSBOfficeXMLPrepareSignatureEvent value)
   {
      value.fpcDeepCopy(FOnPrepareSignature);
   }
   /**
    * Decides whether reset, generateXAdES and setXAdESProcessor free the current processor;
    * generateXAdES and loadFromStream set it to true.
    */
   public void setOwnXAdESProcessor(boolean value)
   {
      FOwnXAdESProcessor = value;
   }
}
