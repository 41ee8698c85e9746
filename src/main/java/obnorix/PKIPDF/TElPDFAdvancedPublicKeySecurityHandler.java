/*
 * Creates and checks PAdES-style CMS signatures and document timestamps for PDF files, and keeps
 * revocation data in the document security store (DSS). Signing runs from signHash or
 * initiateAsyncSign into internalSignHash. That method picks a certificate, may validate its chain
 * to fill FCollectedRevocationInfo, embeds revocation data in the single signature of FCMS, signs
 * or starts an asynchronous signature, and serializes the CMS; completeAsyncSign finishes such a
 * pre-signature. Loading maps the SubFilter in loadCustomSignatureProps and parses FSignature into
 * FCMS through loadCMS, after which validateHash checks digests, the CMS signature and optionally
 * the chain. updateSignature later appends any revocation data still missing to the DSS. Both
 * paths share FCMS, the custom and collected revocation containers and the PAdES option bits, all
 * set up in initialize.
 */
package obnorix.PKIPDF;

import java.util.Date;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.DC.TElDCParameters;
import obnorix.PDF.EElPDFSecurityHandlerError;
import obnorix.PDF.SBPDFCore;
import obnorix.PDF.TElPDFDictionary;
import obnorix.PDF.TElPDFIndirect;
import obnorix.PDF.TElPDFName;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PDF.TElPDFReal;
import obnorix.PDF.TElPDFSecurityHandler;
import obnorix.PDF.TSBPDFPublicKeySignatureType;
import obnorix.PKI.SBCMS;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TElSignedCMSMessage;
import org.freepascal.rtl.TObject;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBDumper;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.PDF.SBPDFSecurity;
import obnorix.PDF.TElPDFFile;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TElX509Certificate;
import obnorix.PKI.TSBCMSRemoteSignCallback;
import obnorix.Base.SBRDN;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TSBGeneralName;
import obnorix.PDF.EElPDFPublicKeySecurityHandlerError;
import obnorix.PKI.TElCMSSignerIdentifier;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.PDF.TElPDFObject;
import obnorix.PDF.TElPDFArray;
import obnorix.PDF.TElPDFStream;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import obnorix.Base.TElRSAKeyMaterial;

public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler
{
    /**
     * When true, internalSignHash signs through signRemote with remoteSignCallback. The
     * certificate index then comes from the remote signing parameters instead of a search for the
     * first certificate with a private key.
     */
    protected boolean FRemoteSigningMode;
    /**
     * Event holders are created here and never reassigned; the public getters copy out of them and
     * the setters copy into them, so the instances themselves are never null.
     */
    protected TSBPDFBeforeSignEvent FOnBeforeSign = new TSBPDFBeforeSignEvent();
    protected TSBPDFAfterSignEvent FOnAfterSign = new TSBPDFAfterSignEvent();
    protected TSBPDFCertValidatorPreparedEvent FOnCertValidatorPrepared = new TSBPDFCertValidatorPreparedEvent();
    protected TSBPDFCertValidatorFinishedEvent FOnCertValidatorFinished = new TSBPDFCertValidatorFinishedEvent();
    /**
     * Receives the raw hash and returns the signature bytes, both for the direct remote path in
     * signHash and for remoteSignCallback during signRemote.
     */
    protected TSBPDFRemoteSignEvent FOnRemoteSign = new TSBPDFRemoteSignEvent();
    /**
     * Ordinals 1 to 4 make saveCustomSignatureProps write ESIC and/or ADBE entries into the
     * catalog's Extensions dictionary; ordinal 0 writes none.
     */
    protected TSBPAdESExtensionIdentifierMode FExtensionIdentifierMode;
    /**
     * Copied into every certificate validator that collectSingleRevocationInfo creates.
     */
    protected boolean FOfflineMode;
    /**
     * Asynchronous signing state: initiateAsyncSign stores the method, the parameters and a copy
     * of the extra data before internalSignHash reads them, and FAsyncState receives the state
     * produced by signature 0.
     */
    protected TElDCAsyncState FAsyncState;
    protected TSBDCAsyncSignMethod FAsyncSignMethod;
    protected TElDCParameters FAsyncSignPars;
    protected byte[] FAsyncSignData;
    /**
     * Only takes effect together with auto-collection; then revocation data for timestamp signers
     * is also gathered, both for document timestamps and for timestamps added to a signature.
     */
    protected boolean FCollectRevInfoForTimestamps;

    /**
     * Only these five SubFilter strings are accepted; every other value returns false.
     */
    @Override
    protected boolean isSignatureFormatSupported(String signFormat)
    {
        return (system.fpc_unicodestr_compare_equal(signFormat, "adbe.pkcs7.detached") == 0) || (system.fpc_unicodestr_compare_equal(signFormat, "ETSI.CAdES.detached") == 0) || (system.fpc_unicodestr_compare_equal(signFormat, "ETSI.RFC3161") == 0) || (system.fpc_unicodestr_compare_equal(signFormat, "adbe.pkcs7.sha1") == 0) || (system.fpc_unicodestr_compare_equal(signFormat, "PBAD.PAdES") == 0);
    }

    /**
     * Returns the handler to its defaults so it can produce another signature. Unlike initialize,
     * it keeps the existing message, streams and containers and clears them.
     */
    @Override
    public void reset()
    {
        super.reset();
        // Signatures are cleared before createNew and one is added, so the message ends with
        // exactly one signature, which internalSignHash requires.
        FCMS.clearSignatures();
        FCMS.createNew(SBUtils.emptyArray(), 0, 0);
        FCMS.addSignature();
        FCMS.getSignature(0).setContentType(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
        // The signing-certificate and message-digest options are forced on and signing time off;
        // the OR and AND-NOT keep any other option bits already set.
        FCMS.getSignature(0).setSigningOptions(((FCMS.getSignature(0).getSigningOptions() | (SBCMS.csoIncludeCertToAttributes | SBCMS.csoInsertMessageDigests)) & ~SBCMS.csoInsertSigningTime));
        FCMS.getSignature(0).getSigningCertificate().setSigned(true);
        // Emptying both streams drops the previously loaded CMS blob and its detached data.
        FCMSStream.setLength(0L);
        FCMSDataStream.setLength(0L);
        FPAdESSignatureType = TSBPAdESSignatureType.pastEnhanced;
        FCustomRevocationInfo.clear();
        FCollectedRevocationInfo.clear();
        FDeepValidation = true;
        FAutoCollectRevocationInfo = true;
        FIgnoreChainValidationErrors = false;
        FForceCompleteChainValidation = false;
        FIncludeRevocationInfoToAdbeAttribute = true;
        FValidationMoment = SBDateUtils.dateTimeFromOADate(0.0);
        FCMSLoaded = false;
        FDocTimestamp.reset();
        FValidationDetails = TSBCMSAdvancedSignatureValidity.casvUnknown;
        FValidationMessage = "";
        FLegacyNonDetachedSig = false;
        FPAdESOptions = SBPAdES.poCompressDSS;
        FSignatureSizeEstimationStrategy = TSBPAdESSignatureSizeEstimationStrategy.psesSmart;
        FPredefinedSignatureSize = 0;
        FRemoteSigningMode = false;
        // The remote parameters are freed rather than cleared; getRemoteSigningParams creates
        // fresh ones on the next access.
        Object[] tempObj0_ = {FRemoteSigningParams};
        SBUtils.freeAndNil(tempObj0_);
        FRemoteSigningParams = (TElRemoteSigningParams) tempObj0_[0];
        FExtensionIdentifierMode = TSBPAdESExtensionIdentifierMode.peimNoExtensionIdentifier;
        FOfflineMode = false;
        FCollectRevInfoForTimestamps = false;
    }

    /**
     * Filled by loadTimestamp from a document-timestamp signature; validateHash compares its
     * hashed data with the document hash.
     */
    protected TElClientTSPInfo FDocTimestamp;
    /**
     * Revocation data supplied by the caller, next to the data gathered by chain validation below;
     * both are embedded when signing and are merged into the DSS through
     * pickMissingRevocationInfo.
     */
    protected TElPDFPublicKeyRevocationInfo FCustomRevocationInfo;
    protected TElPDFPublicKeyRevocationInfo FCollectedRevocationInfo;
    /**
     * Returned unchanged by getEstimatedSignatureSize when the estimation strategy has ordinal 3.
     */
    protected int FPredefinedSignatureSize;
    /**
     * Set for the adbe.pkcs7.sha1 SubFilter. The CMS then carries the signed content itself, and
     * validateHash compares that content with the given hash instead of checking the message
     * digest.
     */
    protected boolean FLegacyNonDetachedSig;
  // PAdES option flags (SBPAdES.po* constants)
    protected int FPAdESOptions;
    /**
     * Ordinal 3 uses FPredefinedSignatureSize, 1 and 2 compute an estimate (2 also requests a real
     * timestamp), and any other ordinal gives a fixed size. A non-zero ordinal also lets
     * internalSignHash collect revocation data again before signing.
     */
    protected TSBPAdESSignatureSizeEstimationStrategy FSignatureSizeEstimationStrategy;
    /**
     * Created on first use by getRemoteSigningParams; reset frees it and leaves null.
     */
    protected TElRemoteSigningParams FRemoteSigningParams;
    /**
     * When set and FCollectedRevocationInfo already holds data, for example from size estimation,
     * internalSignHash keeps that data instead of validating the chain again.
     */
    protected boolean FReuseCollectedRevocationInfo;
    /**
     * Ordinal 0 is the basic adbe.pkcs7 form, 1 the CAdES-based form and 2 a document timestamp,
     * matching the SubFilter that saveCustomSignatureProps writes for each.
     */
    protected TSBPAdESSignatureType FPAdESSignatureType;
    protected boolean FAutoCollectRevocationInfo;
    /**
     * Holds exactly one signature both when building a new signature and after parsing a loaded
     * one; most methods address signature 0 directly.
     */
    protected TElSignedCMSMessage FCMS;
    /**
     * Holds the detached data that loadCMS hands to FCMS next to the CMS blob in FCMSStream.
     */
    protected TElMemoryStream FCMSDataStream;
    /**
     * Set by loadCMS so that updateSignature parses FSignature only when it has not been parsed
     * yet.
     */
    protected boolean FCMSLoaded;
    protected TElMemoryStream FCMSStream;
    /**
     * When false, validateHash reports success right after the CMS signature check and skips chain
     * validation.
     */
    protected boolean FDeepValidation;
    /**
     * Passed unchanged to the validator's validate call in collectSingleRevocationInfo.
     */
    protected boolean FForceCompleteChainValidation;
    /**
     * When true, exceptions thrown by chain validation and non-OK validity results in
     * collectSingleRevocationInfo do not become errors.
     */
    protected boolean FIgnoreChainValidationErrors;
    /**
     * Adds revocation data to the adbe revocation-archival signed attribute for CAdES-based
     * signatures and reads it back during validation; it also affects the fixed and computed size
     * estimates.
     */
    protected boolean FIncludeRevocationInfoToAdbeAttribute;
    /**
     * Result of the last validateHash call; FValidationMessage keeps the text of a
     * chain-validation exception.
     */
    protected TSBCMSAdvancedSignatureValidity FValidationDetails;
    protected String FValidationMessage;
    /**
     * Validation time for certificate chains; while it equals the empty date,
     * collectSingleRevocationInfo uses the current UTC time.
     */
    protected Date FValidationMoment;

    /**
     * Creates the message, streams, revocation containers and timestamp info that finalizeHandler
     * later frees. It sets the same defaults reset restores, plus a PKCS#7 signature type,
     * detached mode and a default hash algorithm identifier.
     */
    @Override
    protected void initialize()
    {
        super.initialize();
        FPAdESSignatureType = TSBPAdESSignatureType.pastEnhanced;
        FCMSStream = new TElMemoryStream();
        FCMSDataStream = new TElMemoryStream();
        FCMS = new TElSignedCMSMessage();
        FCMS.createNew(SBUtils.emptyArray(), 0, 0);
        FCMS.addSignature();
        FCMS.getSignature(0).setContentType(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
        FCMS.getSignature(0).setSigningOptions(((FCMS.getSignature(0).getSigningOptions() | (SBCMS.csoIncludeCertToAttributes | SBCMS.csoInsertMessageDigests)) & ~SBCMS.csoInsertSigningTime));
        FCMS.getSignature(0).getSigningCertificate().setSigned(true);
        FCollectedRevocationInfo = new TElPDFPublicKeyRevocationInfo();
        FCustomRevocationInfo = new TElPDFPublicKeyRevocationInfo();
        FDeepValidation = true;
        FAutoCollectRevocationInfo = true;
        FIgnoreChainValidationErrors = false;
        FSignatureType = TSBPDFPublicKeySignatureType.pstPKCS7SHA1;
        FDetached = true;
        FHashAlgorithm = 28932;
        FForceCompleteChainValidation = false;
        FIncludeRevocationInfoToAdbeAttribute = true;
        FValidationMoment = SBDateUtils.emptyDateTime();
        FCMSLoaded = false;
        FDocTimestamp = new TElClientTSPInfo();
        FValidationDetails = TSBCMSAdvancedSignatureValidity.casvUnknown;
        FValidationMessage = SBStrUtils.EmptyString;
        FLegacyNonDetachedSig = false;
        FPAdESOptions = SBPAdES.poCompressDSS;
        FSignatureSizeEstimationStrategy = TSBPAdESSignatureSizeEstimationStrategy.psesSmart;
        FPredefinedSignatureSize = 0;
        FRemoteSigningMode = false;
        FRemoteSigningParams = null;
        FExtensionIdentifierMode = TSBPAdESExtensionIdentifierMode.peimNoExtensionIdentifier;
        FReuseCollectedRevocationInfo = false;
        FOfflineMode = false;
        FAsyncSignPars = null;
        FAsyncSignData = SBUtils.emptyArray();
        FCollectRevInfoForTimestamps = false;
    }

    /**
     * Frees every object created in initialize, plus the remote parameters created on demand,
     * before the base finalizer runs.
     */
    @Override
    protected void finalizeHandler()
    {
        Object[] tempObj0_ = {FCMS};
        SBUtils.freeAndNil(tempObj0_);
        FCMS = (TElSignedCMSMessage) tempObj0_[0];
        Object[] tempObj1_ = {FCMSStream};
        SBUtils.freeAndNil(tempObj1_);
        FCMSStream = (TElMemoryStream) tempObj1_[0];
        Object[] tempObj2_ = {FCMSDataStream};
        SBUtils.freeAndNil(tempObj2_);
        FCMSDataStream = (TElMemoryStream) tempObj2_[0];
        Object[] tempObj3_ = {FCustomRevocationInfo};
        SBUtils.freeAndNil(tempObj3_);
        FCustomRevocationInfo = (TElPDFPublicKeyRevocationInfo) tempObj3_[0];
        Object[] tempObj4_ = {FCollectedRevocationInfo};
        SBUtils.freeAndNil(tempObj4_);
        FCollectedRevocationInfo = (TElPDFPublicKeyRevocationInfo) tempObj4_[0];
        Object[] tempObj5_ = {FDocTimestamp};
        SBUtils.freeAndNil(tempObj5_);
        FDocTimestamp = (TElClientTSPInfo) tempObj5_[0];
        Object[] tempObj6_ = {FRemoteSigningParams};
        SBUtils.freeAndNil(tempObj6_);
        FRemoteSigningParams = (TElRemoteSigningParams) tempObj6_[0];
        String[] tempObj7_ = {FValidationMessage};
        SBUtils.releaseString(tempObj7_);
        FValidationMessage = tempObj7_[0];
        // FAsyncSignPars comes from the caller of initiateAsyncSign, so it is only dropped here,
        // not freed.
        FAsyncSignPars = null;
        byte[][] tempObj9_ = {FAsyncSignData};
        SBUtils.releaseArray(tempObj9_);
        FAsyncSignData = tempObj9_[0];
        super.finalizeHandler();
    }

    /**
     * Only ordinals 0 and 1 (basic and CAdES-based) report signer, e-mail and time through the
     * base class; a document timestamp gets empty strings and false.
     */
    @Override
    protected boolean getSignatureInfo(String[] signer, String[] emailAddress, String[] signingTime)
    {
        switch (getPAdESSignatureType().fpcOrdinal())
        {
            case 1 :
            case 0 : 
                return super.getSignatureInfo(signer, emailAddress, signingTime);
        }
        signer[0] = "";
        emailAddress[0] = "";
        signingTime[0] = "";
        return false;
    }

    /**
     * Maps the SubFilter read by the base class to the PAdES type and the legacy flag, then parses
     * the CMS. An unknown SubFilter raises error 721197 before loadCMS runs.
     */
    @Override
    protected void loadCustomSignatureProps(TElPDFDictionary sig, short filter)
    {
        super.loadCustomSignatureProps(sig, filter);
        if (SBStrUtils.compareStr(FSubfilter, "adbe.pkcs7.detached") == 0)
        {
            FPAdESSignatureType = TSBPAdESSignatureType.pastBasic;
            FLegacyNonDetachedSig = false;
        }
        else
        {
            if (SBStrUtils.compareStr(FSubfilter, "adbe.pkcs7.sha1") == 0)
            {
                FPAdESSignatureType = TSBPAdESSignatureType.pastBasic;
                FLegacyNonDetachedSig = true;
            }
            else
            {
                if (SBStrUtils.compareStr(FSubfilter, "ETSI.CAdES.detached") == 0 || SBStrUtils.compareStr(FSubfilter, "PBAD.PAdES") == 0)
                {
                    FPAdESSignatureType = TSBPAdESSignatureType.pastEnhanced;
                }
                else
                {
                    if (SBStrUtils.compareStr(FSubfilter, "ETSI.RFC3161") == 0)
                    {
                        FPAdESSignatureType = TSBPAdESSignatureType.pastDocumentTimestamp;
                        // The timestamp is parsed before loadCMS so that FHashAlgorithm already
                        // comes from the token; loadCMS leaves it alone for this type.
                        loadTimestamp();
                    }
                    else
                        throw new EElPDFAdvancedPublicKeySecurityHandlerError(721197, "Unsupported security handler subfilter (%s)", FSubfilter);
                }

            }

        }

        // No data is passed, so the CMS is opened without detached content here; validateHash
        // reloads it later with the hash.
        loadCMS(null, 0, 0);
    }

    // Adds (or updates) a developer extension entry in the catalog's Extensions dictionary;
    // an existing entry is left untouched when keepExisting is set.
    public static final void addExtension(SBPAdESNestedVars92 context, String name, String baseVersion, int extensionLevel, boolean keepExisting)
    {
        boolean added;
        added = false;
        // Example: with keepExisting true and an existing ADBE entry, nothing changes. With
        // keepExisting false the entry's BaseVersion and ExtensionLevel are updated in place, or
        // added when missing or of another object type.
        TElPDFDictionary extension = SBPDFCore.getDictionaryObjectFromDictionary(context.Exts, name, false);
        if ((extension == null) || !keepExisting)
        {
            if (extension == null)
            {
                // A new dictionary is filled first and attached to Extensions only at the end,
                // under the given name.
                extension = new TElPDFDictionary(context.self.FPDFFile);
                added = true;
                extension.setRender(true);
            }

            // The existing BaseVersion is renamed in place only when it is a name object;
            // otherwise a name entry is added.
            context.Obj = extension.getItemByName(SBUtils.bytesOfString("BaseVersion"));
            if ((context.Obj == null) || !(context.Obj instanceof TElPDFName))
            {
                SBPDFCore.addNameObjectToDictionary(extension, "BaseVersion", baseVersion);
            }
            else
                ((TElPDFName) context.Obj).setName(baseVersion);

            // ExtensionLevel is updated in place only when it is stored as a real object;
            // otherwise an integer entry is added.
            context.Obj = extension.getItemByName(SBUtils.bytesOfString("ExtensionLevel"));
            if ((context.Obj == null) || !(context.Obj instanceof TElPDFReal))
            {
                SBPDFCore.addIntObjectToDictionary(extension, "ExtensionLevel", extensionLevel);
            }
            else
                ((TElPDFReal) context.Obj).setIntValue(extensionLevel);

            // An existing entry is already in Extensions, so only a newly created one is added.
            if (added)
            {
                context.Exts.add(name, extension);
            }

        }

    }

    /**
     * Writes the SubFilter that matches FPAdESSignatureType, plus Type DocTimeStamp for document
     * timestamps. When an extension mode is set, it also registers developer extensions in the
     * document catalog.
     */
    @Override
    protected void saveCustomSignatureProps(TElPDFDictionary sig)
    {
        String filterName;
		SBPAdESNestedVars92 context = new SBPAdESNestedVars92();
		context.hiddenExts = null;
		context.hiddenObj = null;
		context.self = this;
        switch (context.self.FPAdESSignatureType.fpcOrdinal())
        {
            case 2 : 
                SBPDFCore.addNameObjectToDictionary(sig, "Type", "DocTimeStamp");
                filterName = "ETSI.RFC3161";
                break;
            case 1 : 
                // PBAD.PAdES is written only when the poCreatePBADCompatibleSignature bit is set;
                // otherwise the CAdES name is used.
                if (SBPAdES.poCreatePBADCompatibleSignature == (context.self.FPAdESOptions & SBPAdES.poCreatePBADCompatibleSignature))
                    filterName = "PBAD.PAdES";
                else
                    filterName = "ETSI.CAdES.detached";

                break;
            case 0 : 
                filterName = "adbe.pkcs7.detached";
                break;
            // An unexpected ordinal writes UNKNOWN, which isSignatureFormatSupported does not
            // accept when the file is read back.
            default:
                filterName = "UNKNOWN";
                break;
        }

        // The SubFilter is written before the catalog is touched, so it is in place even if the
        // extension handling below fails.
        SBPDFCore.addNameObjectToDictionary(sig, "SubFilter", filterName);
        String[] tempObj0_ = {filterName};
        SBUtils.releaseString(tempObj0_);
        filterName = tempObj0_[0];
        if (context.self.FExtensionIdentifierMode.fpcOrdinal() != 0)
        {
            TElPDFDictionary dict = context.self.getDocumentCatalog();

			// The Extensions dictionary is looked up in the catalog and created on first use.
			context.Exts = SBPDFCore.getDictionaryObjectFromDictionary(dict, "Extensions", false);
            if (context.Exts == null)
            {
                context.Exts = new TElPDFDictionary(context.self.FPDFFile);
                context.Exts.setRender(true);
                dict.add(SBUtils.bytesOfString("Extensions"), context.Exts);
                // The catalog changed, so its enclosing indirect object is marked for the
                // cross-reference update.
                if (dict.getParent() instanceof TElPDFIndirect)
                    ((TElPDFIndirect) dict.getParent()).xrefAdd();

            }

            // Mode 1 adds or updates ESIC at level 2, mode 2 updates ADBE at level 8, mode 3 adds
            // ADBE only when absent, and mode 4 combines ESIC with a kept ADBE entry.
            switch (context.self.FExtensionIdentifierMode.fpcOrdinal())
            {
                case 1 : 
                    addExtension(context, "ESIC", "1.7", 2, false);
                    break;
                case 2 : 
                    addExtension(context, "ADBE", "1.7", 8, false);
                    break;
                case 3 : 
                    addExtension(context, "ADBE", "1.7", 8, true);
                    break;
                case 4 : 
                    addExtension(context, "ESIC", "1.7", 2, false);
                    addExtension(context, "ADBE", "1.7", 8, true);
                    break;
            }

        }

    }

    /**
     * Stores the async method, the parameters and a copy of signData, runs internalSignHash in
     * async mode to build the pre-signature CMS, and returns it with the state left in
     * FAsyncState; completeAsyncSign finishes it later.
     */
    @Override
    protected byte[] initiateAsyncSign(byte[] preSignature, int offset, int length, TSBDCAsyncSignMethod signMethod, TElDCParameters signPars, byte[] signData, TElDCAsyncState[] state)
    {
		byte[] res = null;
		FAsyncSignMethod = signMethod;
        FAsyncSignPars = signPars;
        // The copy keeps later changes to the caller's array out of the pending signature.
        FAsyncSignData = SBBufferUtils.cloneArray(signData);
		byte[] tempVar[] = new byte[1][];
        tempVar[0] = internalSignHash(preSignature, offset, length, true);
        res = tempVar[0];
		// state is an output holder; only its first element is written.
		state[0] = FAsyncState;
        return res;
    }

    /**
     * Reopens the pre-signature built by initiateAsyncSign, completes signature 0 with the given
     * state, adds a timestamp if a TSP client is set, and returns the re-encoded CMS.
     */
    @Override
    protected byte[] completeAsyncSign(byte[] preSignature, TElDCAsyncState state)
    {
		byte[] res = new byte[] {};
		TElMemoryStream tmpStream = new TElMemoryStream();
		TElSignedCMSMessage cms = new TElSignedCMSMessage();

		try
		{
			// A null pre-signature is written as zero bytes.
			tmpStream.write(preSignature, 0, preSignature != null ? preSignature.length : 0);
			tmpStream.setPosition(0L);

			cms.open(tmpStream, null, 0L, 0L);
			// Only the first signature is completed; a message without any signature is rejected
			// with error 721409.
			if (cms.getSignatureCount() < 1)
			{
				throw new EElPDFSecurityHandlerError(721409, "Pre-signature is bad");
			}

			TElCMSSignature signature = cms.getSignature(0);
			signature.completeAsyncSign(state);
			// The timestamp is requested after completion, so it is taken over the finished
			// signature value.
			if (this.getTSPClient() != null)
			{
				signature.addTimestamp(this.getTSPClient());
			}

			TElMemoryStream cmsStream = new TElMemoryStream();
			try
			{
				cms.save(cmsStream);
				res = new byte[(int)SBStreams.streamSize(cmsStream)];
				cmsStream.setPosition(0L);
				cmsStream.read(res, 0, res != null ? res.length : 0);
			}
			finally
			{
				Object[] tempObj0_ = {cmsStream};
				SBUtils.freeAndNil(tempObj0_);
				cmsStream = (TElMemoryStream)tempObj0_[0];
			}
		}
		finally
		{
			// Both the parsed message and the input stream are freed even when opening or
			// completing throws.
			Object[] tempObj1_ = {cms};
			SBUtils.freeAndNil(tempObj1_);
			cms = (TElSignedCMSMessage)tempObj1_[0];
			Object[] tempObj2_ = {tmpStream};
			SBUtils.freeAndNil(tempObj2_);
			tmpStream = (TElMemoryStream)tempObj2_[0];
		}
		return res;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

	//--------------------------------------------------------------------------------
	// --- TElPDFAdvancedPublicKeySecurityHandler ---
	//--------------------------------------------------------------------------------
	@Override
	protected byte[] extractAsyncData(TElDCAsyncState aState) 
		{
			// Delegates to the CMS signature class to read the extra data that was stored in an
			// asynchronous state.
			return TElCMSSignature.extractAdditionalDataFromAsyncState(TElCMSSignature.class, aState);
		}

	/**
	 * After the base preparation, any signature type other than ordinal 1 is rejected before
	 * signing starts.
	 */
	@Override
	protected void preInitializeSigning(TElPDFFile aFile) 
		{
			super.preInitializeSigning(aFile);
			if (getSignatureType().fpcOrdinal() != 1)
				throw new EElPDFAdvancedPublicKeySecurityHandlerError(721412, "Bad signature type (only PKCS#7/CMS signatures are supported by this handler)");
		}

	/**
	 * Returns null when no document is attached.
	 */
	public final TElPDFPublicKeyRevocationInfo getDSSRevocationInfo()
	{
	    return (FDocument == null) ? null : FDocument.getDSSRevocationInfo();
	}

	/**
	 * Created on first use, so the certificate-index accessors below never see null.
	 */
	public final TElRemoteSigningParams getRemoteSigningParams()
	{
		if (FRemoteSigningParams == null)
			FRemoteSigningParams = new TElRemoteSigningParams();
		return FRemoteSigningParams;
	}

	public final int getRemoteSigningCertIndex()
	{
		return getRemoteSigningParams().getCertificateIndex();
	}
	public final void setRemoteSigningCertIndex(int Value)
	{
		getRemoteSigningParams().setCertificateIndex(Value);
	}

	protected final boolean remoteSignCallback(TObject aSender, TObject aCert, byte[] aHash, byte[][] aSignature)
	{
		// Passed to signRemote. When a handler is assigned, it writes the event's result into
		// aSignature[0]; otherwise the slot is left untouched. It returns true in both cases.
		if (FOnRemoteSign.method.code != null)
		{
			aSignature[0] = FOnRemoteSign.invoke(this, aHash);
		}
	
		return true;
	}

	/**
	 * Entry point for synchronous signing. After two license-package checks, the raw hash goes
	 * straight to OnRemoteSign (remote mode with parameters of signature type ordinal 1);
	 * otherwise internalSignHash builds the full CMS.
	 */
	@Override
	protected byte[] signHash(byte[] aHash, int aHashOffset, int aHashSize) 
	{
		byte[] result = SBUtils.emptyArray();
		
		SBUtils.checkLicenseKey();
		// Each check throws EElLicenseError only when a license key is set and the numbered
		// package is not part of it.
		if((SBUtils.swSLicenseKeySet() && (!SBUtils.swSPackageIncluded(5))))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested "+ "functionality. Please check if you have a license for the components that "
					+ "you are trying to use.");
		SBUtils.checkLicenseKey();
		if(SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested "
				+ "functionality. Please check if you have a license for the components "
				+ "that you are trying to use.");
		// In the direct remote path, no handler means an empty signature is returned instead of an
		// error.
		if (FRemoteSigningMode && (FRemoteSigningParams != null) && (FRemoteSigningParams.getSignatureType().fpcOrdinal()) == 1)
		{
			if (FOnRemoteSign.method.code != null)
			{
				// Only the slice from aHashOffset of aHashSize bytes is passed; for example,
				// offset 4 and size 32 give the handler a 32-byte array.
				byte[] buffer = SBBufferUtils.cloneArray(aHash, aHashOffset, aHashSize);

			    result = FOnRemoteSign.invoke(this, buffer);
				
				byte[][] bufferRef = new byte[1][];
				bufferRef[0] = buffer;
				// The local copy is released after the call; the handler's returned array is what
				// signHash returns.
				SBUtils.releaseArray(bufferRef);
				
			}
			else
				result = SBUtils.emptyArray();
		}
		else
			result = internalSignHash(aHash, aHashOffset, aHashSize, false);
		return result;
	}

	/**
	 * Copies the certificates and CRLs of revInfo into the message's containers and loads each
	 * OCSP response into the revocation-values attribute of signature 0. A null cms means the
	 * handler's own FCMS.
	 */
	public static final void addRevInfoToCMS(SBPAdESNestedVars93 svars, TElPDFPublicKeyRevocationInfo revInfo, TElSignedCMSMessage cms) 
    {
        byte[] buf = new byte[0];
        try
        {
            TElSignedCMSMessage sCms = cms;
    		if (sCms == null)
    			sCms = svars.self.FCMS;

        	// copy certificates, CRLs and OCSP responses into the CMS message
            for (int i = 0; i <= revInfo.getCertificates().getCount() - 1; i++)
                sCms.getCertificates().add(revInfo.getCertificates().getCertificate(i), false);

            for (int i = 0; i <= revInfo.getCRLCount() - 1; i++)
              sCms.getCRLs().add(revInfo.getCRL(i));

            // Revocation values are marked as included only when there is at least one OCSP
            // response to add.
            if (revInfo.getOCSPResponseCount() > 0)
            {
                sCms.getSignature(0).getRevocationValues().setIncluded(true);
                for (int i = 0; i <= revInfo.getOCSPResponseCount() - 1; i++)
                {
                    // Each response first gets a new slot; the returned index is then used to load
                    // the bytes into that slot.
                    int idx = sCms.getSignature(0).getRevocationValues().addOCSPResponse();

                    buf = revInfo.getOCSPResponse(i);

        			sCms.getSignature(0).getRevocationValues().getOCSPResponse(idx).load(buf, 0, buf != null ? buf.length : 0);
                }
            }
        }
        finally
        {
        	// The last response buffer is released even when a load throws.
        	byte[][] temp = new byte[1][];
        	temp[0] = buf;
        	SBUtils.releaseArray(temp);
        }
    }

	/**
	 * Re-encodes a stored OCSP response in full-response form for the adbe attribute. Any
	 * exception is logged at debug level when a dumper is active, and a copy of the input is
	 * returned instead, so one unreadable response does not stop the attribute.
	 */
	public static final byte[] convertToFullResponse(SBPAdESNestedVars93 svars, byte[] aBasicResponse)
	{
        TSBInteger size = new TSBInteger();

		byte[] result;
		
        // re-encode the basic response as a full OCSP response; on failure a copy of the input is returned
        try
        {
        	TElOCSPResponse response = new TElOCSPResponse();
        	try
			{
        		response.load(aBasicResponse, 0, aBasicResponse != null ? aBasicResponse.length : 0);
        		
        		byte[] buf = SBUtils.emptyArray();
        		TSBInteger.assign(0).fpcDeepCopy(size);
        		// The first saveFull, with an empty buffer, only reports the needed size. The
        		// buffer is resized and saved again, then trimmed; for example, a 1500-byte result
        		// gives size 1500 on the first call and fills a 1500-byte buffer on the second.
        		response.saveFull(buf, 0, size);
        		buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(size)], false, true);

				response.saveFull(buf, 0, size);
		        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(size)], false, true);
				result = buf;
        	}
			finally
			{
				Object[] responseRef = {response};
				SBUtils.freeAndNil(responseRef);
				response = (TElOCSPResponse) responseRef[0];
			}
        }
        catch (Exception ex) 
        {
        	if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        		SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, svars.self.getInternalObjectID(), "PKIPDF", "SBPAdES", "TElPDFAdvancedPublicKeySecurityHandler", "InternalSignHash", ex);
        	// Falls back to the unconverted bytes.
        	result = SBBufferUtils.cloneArray(aBasicResponse);
		}
		return result;
	}

	/**
	 * Encodes local and DSS revocation data as one ASN.1 SEQUENCE with optional [0] CRL, [1] OCSP
	 * and [2] other-info parts and appends it as a custom signed attribute of FCMS signature 0.
	 * Nothing is added when both sources are empty, and a part appears only when either source has
	 * entries of that kind.
	 */
	public static final void addRevInfoToAdbeRevInfoArchivalAttribute(SBPAdESNestedVars93 svars, TElPDFPublicKeyRevocationInfo aLocalRevInfo, TElPDFPublicKeyRevocationInfo aDSSRevInfo)
    {
		byte[] buffer = new byte[0];
        try       {
            if ((aLocalRevInfo.getCRLCount() > 0) || (aLocalRevInfo.getOCSPResponseCount() > 0) || (aLocalRevInfo.getOtherInfo().getCount() > 0) ||
            	(aDSSRevInfo.getCRLCount() > 0) || (aDSSRevInfo.getOCSPResponseCount() > 0) || (aDSSRevInfo.getOtherInfo().getCount() > 0))
            {
            	TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
                try
				{
				    tag.setTagId((byte)0x30); //SEQUENCE

				    if ((aLocalRevInfo.getCRLCount() > 0) || (aDSSRevInfo.getCRLCount() > 0)) {
		                // addField(true) creates a constructed child; the returned index is used
		                // to fetch and tag it.
		                TElASN1ConstrainedTag crlTag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
		                crlTag.setTagId((byte)0xA0); //0xA0 is CONTEXT SPECIFIC
		
		                TElASN1ConstrainedTag crlSubtag = (TElASN1ConstrainedTag) crlTag.getField(crlTag.addField(true));
		                crlSubtag.setTagId((byte)0x30);

        				for (int i = 0; i <= aLocalRevInfo.getCRLCount() - 1; i++)
		                {
   		                    TElAbstractCRL crl = aLocalRevInfo.getCRL(i);
		                    int[] size = {0};
		                    // The first save sizes the buffer and the second writes it; a non-zero
		                    // result skips that CRL. The saved bytes already form a complete
		                    // element, so the simple tag is told not to write its own header.
		                    crl.saveToBuffer(buffer, size);
		                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[size[0]], false, true);
		                    // a CRL that fails to save is skipped
		                    if (aLocalRevInfo.getCRL(i).saveToBuffer(buffer, size) != 0)
		                        continue;
		                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[size[0]], false, true);
		                    TElASN1SimpleTag crlDataTag = (TElASN1SimpleTag) crlSubtag.getField(crlSubtag.addField(false));
		                    crlDataTag.setWriteHeader(false);
		                    // A copy is stored because buffer is reused for the next CRL.
		                    crlDataTag.setContent(SBBufferUtils.cloneArray(buffer));
		                }
				        
				        // DSS CRLs follow the local ones in the same SEQUENCE; entries present in
				        // both sources are written twice.
				        for (int i = 0; i <= aDSSRevInfo.getCRLCount() - 1; i++)
		                {
		                    TElAbstractCRL crl = aDSSRevInfo.getCRL(i);
		                    int[] size = {0};
		                    crl.saveToBuffer(buffer, size);
		                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[size[0]], false, true);
		                    if (aDSSRevInfo.getCRL(i).saveToBuffer(buffer, size) != 0)
		                        continue;
		                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[size[0]], false, true);
		                    TElASN1SimpleTag crlDataTag = (TElASN1SimpleTag) crlSubtag.getField(crlSubtag.addField(false));
		                    crlDataTag.setWriteHeader(false);
		                    crlDataTag.setContent(SBBufferUtils.cloneArray(buffer));
		                }
				    }

				    if ((aLocalRevInfo.getOCSPResponseCount() > 0) || (aDSSRevInfo.getOCSPResponseCount() > 0))
                    {
                        TElASN1ConstrainedTag ocspTag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
		                ocspTag.setTagId((byte)0xA1); //0xA1 is CONTEXT SPECIFIC + 1

		                TElASN1ConstrainedTag ocspSubtag = (TElASN1ConstrainedTag) ocspTag.getField(ocspTag.addField(true));
		                ocspSubtag.setTagId((byte)0x30);

                        for (int i = 0; i <= aLocalRevInfo.getOCSPResponseCount() - 1; i++)
		                {
		                    TElASN1SimpleTag ocspDataTag = (TElASN1SimpleTag) ocspSubtag.getField(ocspSubtag.addField(false));
		                    ocspDataTag.setWriteHeader(false);
		                    // Each OCSP entry is written in full-response form, or as the raw
		                    // bytes when conversion fails.
		                    ocspDataTag.setContent(convertToFullResponse(svars, aLocalRevInfo.getOCSPResponse(i)));
		                }
                        for (int i = 0; i <= aDSSRevInfo.getOCSPResponseCount() - 1; i++)
		                {
		                    TElASN1SimpleTag ocspDataTag = (TElASN1SimpleTag) ocspSubtag.getField(ocspSubtag.addField(false));
		                    ocspDataTag.setWriteHeader(false);
		                    ocspDataTag.setContent(convertToFullResponse(svars, aDSSRevInfo.getOCSPResponse(i)));
		                }
                    }

				    if ((aLocalRevInfo.getOtherInfo().getCount() > 0) || (aDSSRevInfo.getOtherInfo().getCount() > 0))
                    {
                        TElASN1ConstrainedTag otherTag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
		                otherTag.setTagId((byte)0xA2); //0xA2 is CONTEXT SPECIFIC + 2

		                TElASN1ConstrainedTag otherSubtag = (TElASN1ConstrainedTag) otherTag.getField(otherTag.addField(true));
		                otherSubtag.setTagId((byte)0x30);

                        // Each other-info entry becomes a SEQUENCE of its OBJECT IDENTIFIER and an
                        // OCTET STRING value.
                        for (int i = 0; i <= aLocalRevInfo.getOtherInfo().getCount() - 1; i++)
		                {
                        	TElASN1ConstrainedTag otherInfoTag = (TElASN1ConstrainedTag) otherSubtag.getField(otherSubtag.addField(true));
                            otherInfoTag.setTagId((byte)0x30);
                            
		                    TElASN1SimpleTag otherOIDTag = (TElASN1SimpleTag) otherInfoTag.getField(otherInfoTag.addField(false));
		                    otherOIDTag.setTagId((byte)0x06); //OBJECT IDENTIFIER
		                    otherOIDTag.setContent(aLocalRevInfo.getOtherInfo().getOID(i));

		                    TElASN1SimpleTag otherValueTag = (TElASN1SimpleTag) otherInfoTag.getField(otherInfoTag.addField(false));
		                    otherValueTag.setTagId((byte)0x04); //OCTET STRING
		                    otherValueTag.setContent(aLocalRevInfo.getOtherInfo().getValue(i));
		                }
                        for (int i = 0; i <= aDSSRevInfo.getOtherInfo().getCount() - 1; i++)
		                {
                        	TElASN1ConstrainedTag otherInfoTag = (TElASN1ConstrainedTag) otherSubtag.getField(otherSubtag.addField(true));
                            otherInfoTag.setTagId((byte)0x30);
                            
		                    TElASN1SimpleTag otherOIDTag = (TElASN1SimpleTag) otherInfoTag.getField(otherInfoTag.addField(false));
		                    otherOIDTag.setTagId((byte)0x06);
		                    otherOIDTag.setContent(aDSSRevInfo.getOtherInfo().getOID(i));

		                    TElASN1SimpleTag otherValueTag = (TElASN1SimpleTag) otherInfoTag.getField(otherInfoTag.addField(false));
		                    otherValueTag.setTagId((byte)0x04);
		                    otherValueTag.setContent(aDSSRevInfo.getOtherInfo().getValue(i));
		                }                        
                    }

				    byte[][] temp = new byte[1][];
				    temp[0] = buffer;
				    int[] Size = {0};
					// The same two-pass sizing as for the CRLs: the first save reports Size, the
					// array is resized, and the second save fills it.
					tag.saveToBuffer(temp, Size);
					buffer = temp[0];
					buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[Size[0]], false, true);

		            temp[0] = buffer;
					tag.saveToBuffer(temp, Size);
					buffer = temp[0];
					buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[Size[0]], false, true);

					// The attribute is appended after the existing custom attributes; with 2
					// present, the count becomes 3 and index 2 gets the OID and the encoded value.
					int count = svars.self.FCMS.getSignature(0).getCustomSignedAttributes().getCount();
	                svars.self.FCMS.getSignature(0).getCustomSignedAttributes().setCount(count + 1);
        	        svars.self.FCMS.getSignature(0).getCustomSignedAttributes().setAttribute(count,
                    		TByteArrayConst.assign(SBPDFSecurity.SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL));
					svars.self.FCMS.getSignature(0).getCustomSignedAttributes().getValue(count).add(buffer);					
	            }
	            finally
				{
					Object[] tagRef = {tag};
					SBUtils.freeAndNil(tagRef);
					tag = (TElASN1ConstrainedTag) tagRef[0];
				}
	        }
        }
        finally
		{
			byte[][] temp = new byte[1][];
			temp[0] = buffer;
			SBUtils.releaseArray(temp);
		}		
    }

	/**
	 * Extends the public-key handler with PAdES options: revocation info collected or supplied for the
	 * CMS, a signature-size estimation strategy, and remote or asynchronous signing state kept between
	 * calls.
	 */
	// Signs the hash with the attached CMS (locally, remotely or by initiating an asynchronous
	// signature), or obtains a document timestamp over it, and returns the encoded CMS.
	protected final byte[] internalSignHash(byte[] hash, int hashOffset, int hashLength, boolean async)
	{
		try
		{
		byte[] _result;
		SBPAdESNestedVars93 nestedVars = new SBPAdESNestedVars93();
		TElTSPReply tsreply;


		// pos holds the TSP result code in the timestamp branch and the certificate index
		// otherwise, and is reused for the last timestamp's index after signing.
		int pos = 0;
		boolean certFound = false;
		byte[] timestamp = new byte[0];
		byte[] signature = new byte[0];
		TSBDCAsyncSignMethod 
			method = TSBDCAsyncSignMethod.asmPKCS1;

		nestedVars.self = this;

		_result = new byte[0];
		tsreply = new TElTSPReply();
		try
		{
			// document timestamp
			if (FPAdESSignatureType.fpcOrdinal() == 2)
			{
				// A document timestamp needs a TSP client, and the handler's hash algorithm is
				// passed to it before the request.
				if (FTSPClient == null)
					throw new EElPDFAdvancedPublicKeySecurityHandlerError(721205, "TSP client component not found");

				FTSPClient.setHashAlgorithm(FHashAlgorithm);

				// The hashLength bytes starting at hashOffset are copied as the timestamped
				// digest.
				timestamp = new byte[hashLength];

				SBBufferUtils.sbMove(hash, hashOffset, timestamp, 0, timestamp != null ? (timestamp.length) : 0);
				// A non-zero result aborts with error 721413, carrying the server's failure info
				// in the message.
				pos = FTSPClient.timestamp(timestamp, tsreply);
				int serverResult = tsreply.ServerResult;
				int failureInfo = tsreply.FailureInfo;
				signature = tsreply.ReplyCMS;

				if (pos != 0)
					throw new EElPDFAdvancedPublicKeySecurityHandlerError(721413, pos, "Timestamping failed (failure info is %d)", failureInfo);

				// Optionally parses the returned token, finds its signer, collects revocation data
				// for that certificate, and writes the enlarged token back into signature.
				if (getAutoCollectRevocationInfo() && FCollectRevInfoForTimestamps)
				{
					// collecting revocation info from the CMS if requested
					TElSignedCMSMessage tstampMsg = null;
					try
					{
						tstampMsg = new TElSignedCMSMessage();
					
						TElMemoryStream st = null;
						try
						{
							st = new TElMemoryStream();
							st.write(signature, 0, signature != null ? (signature.length) : 0);
							st.setPosition(0);
							tstampMsg.open(st, null, 0, 0);
							
							// A token without signatures or without a matching signer certificate
							// is returned unchanged, and nothing is collected.
							if (tstampMsg.getSignatureCount() <= 0)
								return SBBufferUtils.cloneArray(signature);
							
							TElX509Certificate signerCert = getSigningCertificate(tstampMsg.getSignature(0), tstampMsg.getCertificates());
						
							if (signerCert == null)
								return SBBufferUtils.cloneArray(signature);
						
							TElPDFPublicKeyRevocationInfo revInfo = null;
							try
							{
								revInfo = new TElPDFPublicKeyRevocationInfo();
							
								// FCMS is passed as the message, so the validator also learns what
								// the handler's own CMS, FRevocationInfo and the DSS already hold.
								collectSingleRevocationInfo(FCMS, signerCert, tstampMsg.getCertificates(), tstampMsg.getCRLs(), tstampMsg.getOCSPResponses(), revInfo);
							
								if (!revInfo.isEmpty())
								{
									// adding collected revocation info to the CMS
									addRevInfoToCMS(nestedVars, revInfo, tstampMsg);
								
									// saving CMS update with revocation info
									TElMemoryStream cmsStream = null;
									try
									{
										cmsStream = new TElMemoryStream();

										tstampMsg.save(cmsStream);
										signature = new byte[((int)SBStreams.streamSize(cmsStream))];
										cmsStream.setPosition(0);
										cmsStream.read(signature, 0, signature != null ? (signature.length) : 0);
									}
									finally { SBUtils.freeAndNil(new Object[]{cmsStream}); };

									// The result is copied into FCollectedRevocationInfo so
									// updateSignature can later put it into the DSS.
									FCollectedRevocationInfo.assign(revInfo, false);
								}
							}
							finally
							{
								SBUtils.freeAndNil(new Object[]{revInfo});
							}
						}
						catch (Throwable e)
						{
							// Collection errors are swallowed only when timestamp failures or
							// chain-validation errors are being ignored.
							if ((!getIgnoreTimestampFailure()) && (!getIgnoreChainValidationErrors()))
								throw e;
						}
						finally
						{
							SBUtils.freeAndNil(new Object[]{st});
						}
					}
					finally
					{
						SBUtils.freeAndNil(new Object[]{tstampMsg});
					}
				}

				_result = SBBufferUtils.cloneArray(signature);
			}
			else
			{
				// Local signing picks the first certificate that has a private key; for example,
				// with a CA certificate at index 0 and the signer's key at index 1, pos becomes 1.
				if (!async && !FRemoteSigningMode)
				{
					pos = -1;
					if (getCertStorage() != null)
					{
						for (int index = 0; index <= getCertStorage().getCount() - 1; index++)
						{
							if (getCertStorage().getCertificate(index).getPrivateKeyExists())
							{
								pos = index;
								break;
							}
						}
					}

					if (pos == -1)
						throw new EElPDFAdvancedPublicKeySecurityHandlerError(721201, "No signing certificate found");

					certFound = true;
				}
				else
				{
					// Remote or async signing takes the index from the remote parameters, or 0
					// when none exist; the index only has to fall inside the storage.
					if (FRemoteSigningParams == null)
						pos = 0;
					else
						pos = FRemoteSigningParams.getCertificateIndex();


					certFound = ((pos >= 0) && (getCertStorage() != null) && (getCertStorage().getCount() > pos));


					// A missing certificate is fatal only for synchronous remote signing; async
					// signing goes on without one.
					if (!async && FRemoteSigningMode && !certFound)
						throw new EElPDFAdvancedPublicKeySecurityHandlerError(721201, "No signing certificate found");

				}

				// Everything below addresses signature 0, so a message with more or fewer
				// signatures is rejected.
				if (FCMS.getSignatureCount() != 1)
					throw new EElPDFAdvancedPublicKeySecurityHandlerError(721411, "Exactly one signature is allowed");


				// Revocation data is rebuilt only for non-zero size strategies, and then only when
				// nothing was collected yet or reuse is off.
				if ((FSignatureSizeEstimationStrategy.fpcOrdinal() != 0) && (FCollectedRevocationInfo.isEmpty() || (!FReuseCollectedRevocationInfo)))
				{
					// cleaning previously collected revocation info
					FCollectedRevocationInfo.clear();

					// validating the signing chain and collecting its revocation info
					if (getAutoCollectRevocationInfo() && certFound)
						validateChainAndCollectRevocationInfo(getCertStorage().getCertificate(pos));
				}



				// CAdES-based signatures carry revocation data in the CMS and, if enabled, in the
				// adbe attribute too; basic signatures get the attribute only. Document timestamps
				// never reach this switch.
				switch (FPAdESSignatureType.fpcOrdinal())
				{
					case 1:
						// collected revocation info
						addRevInfoToCMS(nestedVars, FCollectedRevocationInfo, null);

						// custom supplied revocation info
						addRevInfoToCMS(nestedVars, FCustomRevocationInfo, null);

						if (FIncludeRevocationInfoToAdbeAttribute)
							// revocation info as an /Adbe.revInfo attribute
							addRevInfoToAdbeRevInfoArchivalAttribute(nestedVars, FCollectedRevocationInfo, FCustomRevocationInfo);
						break;
					case 0:
						// revocation info as an /Adbe.revInfo attribute only
						addRevInfoToAdbeRevInfoArchivalAttribute(nestedVars, FCollectedRevocationInfo, FCustomRevocationInfo);
						break;
				}

				// signing the data
				FCMS.getContent().init(hash, hashOffset, hashLength);


				FCMS.getContent().setContentIsHash(true);

				FCMS.setCertStorage(FCertStorage);
				FCMS.getSignature(0).setDigestAlgorithm(FHashAlgorithm);
				FCMS.getSignature(0).setUsePSS(FUsePSS);

				// With poUseSigningCertificateV2, use of the v2 signing-certificate attribute is
				// forced and its fingerprint algorithm is set to the same identifier that
				// initialize uses as the default hash.
				if (SBPAdES.poUseSigningCertificateV2 == (FPAdESOptions & SBPAdES.poUseSigningCertificateV2))
				{
					FCMS.getSignature(0).setSigningOptions(FCMS.getSignature(0).getSigningOptions() | SBCMS.csoForceSigningCertificateV2Usage);
					FCMS.getSignature(0).setFingerprintAlgorithm(28932);
				}

				// Detached mode keeps the hashed content out of the saved CMS.
				FCMS.setDetached(true);

				// Undefined-length BER encoding is used only when poUseUndefBEREncoding is set.
				FCMS.setUseUndefSize(SBPAdES.poUseUndefBEREncoding == (FPAdESOptions & SBPAdES.poUseUndefBEREncoding));


				// performing signing
				if (!async)
				{
					// OnBeforeSign and OnAfterSign bracket the signing call, so handlers can
					// adjust FCMS before signing and inspect it afterwards.
					doBeforeSign(FCMS);
					if (!FRemoteSigningMode)
						FCMS.getSignature(0).sign(getCertStorage().getCertificate(pos), getCertStorage());
					else
					{
						FCMS.getSignature(0).signRemote(getCertStorage().getCertificate(pos), new TSBCMSRemoteSignCallback(this, "remoteSignCallback", new Class[]{TObject.class, TObject.class, Class.forName("[B"), Class.forName("[[B")}), getRemoteSigningParams().getExternalHashCalculation(), this, getCertStorage());
					}
					doAfterSign(FCMS);

					// A signature timestamp is added after signing. If enabled, the last
					// timestamp's signer then gets its revocation data collected and written into
					// FCMS.
					if (FTSPClient != null)
					{
						// time-stamping the data
						try
						{
							FCMS.getSignature(0).addTimestamp(FTSPClient);
							if (getAutoCollectRevocationInfo() && FCollectRevInfoForTimestamps)
							{
								// The timestamp just added is the last one, so its index is the
								// count minus one.
								pos = FCMS.getSignature(0).getTimestampCount() - 1;
								TElX509Certificate signerCert = getSigningCertificate(FCMS.getSignature(0).getTimestamp(pos).getSignature(0), FCMS.getSignature(0).getTimestamp(pos).getCertificates());

								if (signerCert != null)
								{
									TElPDFPublicKeyRevocationInfo revInfo = null;
									try
									{
										revInfo = new TElPDFPublicKeyRevocationInfo();
										collectSingleRevocationInfo(FCMS, signerCert, FCMS.getSignature(0).getTimestamp(pos).getCertificates(), FCMS.getSignature(0).getTimestamp(pos).getCRLs(), FCMS.getSignature(0).getTimestamp(pos).getOCSPResponses(), revInfo);
										addRevInfoToCMS(nestedVars, revInfo, null);
										FCollectedRevocationInfo.assign(revInfo, false);
									}
									finally
									{
										SBUtils.freeAndNil(new Object[]{revInfo});
									}
								}
							}
						}
						catch (Exception e)
						{
							// Errors claimed by the default exception handler are always rethrown;
							// others are rethrown unless timestamp failures are ignored.
							if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
								throw e;
							if (!FIgnoreTimestampFailure)
								throw e;
						}
					}
				}
				else
				{
					// initiating asynchronous signing

					if (FAsyncSignPars != null)
						method = FAsyncSignPars.getAsyncSignMethod();
					else
						method = FAsyncSignMethod;
					// doBeforeSign runs before initiating. The method chosen above comes from the
					// async parameters when present, and from the stored method otherwise.
					doBeforeSign(FCMS);


					TElDCAsyncState[] states = {FAsyncState};
					// The overload with the certificate is used only when a certificate was found
					// and the method ordinal is 0; every other case uses the overload without it.
					if (!certFound || (method.fpcOrdinal() != 0))
						FCMS.getSignature(0).initiateAsyncSign(FAsyncSignPars, FAsyncSignMethod, FAsyncSignData, states);
					else
						FCMS.getSignature(0).initiateAsyncSign(getCertStorage().getCertificate(pos), getCertStorage(), FAsyncSignPars, method, FAsyncSignData, states);
					// The state is read back from the holder so initiateAsyncSign can return it.
					FAsyncState = states[0];

					doAfterSign(FCMS);
				}

				// serializing the resulting CMS
				TElMemoryStream s = new TElMemoryStream();
				try
				{
					// In async mode this serialized message is the pre-signature that
					// completeAsyncSign later reopens.
					FCMS.save(s);
					s.setPosition(0);
					_result = new byte[((int)SBStreams.streamSize(s))];
					s.read(_result, 0, _result != null ? (_result.length) : 0);
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{s});
				}
			}
		}
		finally
		{
			// Temporary buffers are released on every exit from the try block, including the early
			// returns.
			SBUtils.releaseArray(new byte[][]{timestamp});

			SBUtils.releaseArray(new byte[][]{signature});

			SBUtils.releaseString(new String[]{""});
		}

		return _result;
		}
		catch (Throwable thrown)
		{
			// Any Throwable, including the checked exceptions that Class.forName can raise, is
			// passed on unchanged.
			throw rethrow$(thrown);
		}
	}

  /**
   * Parses FSignature as a timestamp token. The outer ASN.1 element is loaded only to learn its
   * length, so bytes after the first element are dropped before parseCMS, and the token's hash
   * algorithm then becomes FHashAlgorithm.
   */
  protected final void loadTimestamp()
  {
    byte[] s = new byte[0];
    TElASN1ConstrainedTag tag = null;
    try
      {
        int tmp = 0;
        tag = TElASN1ConstrainedTag.createInstance();
        try
          {
            // -1 means no complete ASN.1 element could be read from the buffer.
            tmp = tag.loadFromBufferSingle(FSignature);
            if (tmp == -1)
              {
                throw new EElPDFAdvancedPublicKeySecurityHandlerError(
                    721199,
                    "Invalid PKCS#7 data");
              }
          }
        finally
          {
            Object[] tagRef = { tag };
            SBUtils.freeAndNil(tagRef);
            tag = (TElASN1ConstrainedTag)tagRef[0];
          }
          
        s = (byte[])system.fpc_setlength_dynarr_generic(s, 
          new byte[tmp], false, true
        );
        SBBufferUtils.sbMove(FSignature, 0, s, 0, tmp);
        // A non-zero parse result is passed on as the error code of exception 721414.
        tmp = FDocTimestamp.parseCMS(s);
        if (tmp != 0)
          {
            throw new EElPDFAdvancedPublicKeySecurityHandlerError(
                721414,
                tmp,
                "Invalid TSP data");
          }
          
        FHashAlgorithm = FDocTimestamp.getHashAlgorithm();
      }
    finally
      {
        byte[][] sRef = new byte[][] { s };
        SBUtils.releaseArray(sRef);
        s = sRef[0];
      }
  }

  public final static void writeContentToStream(SBPAdESNestedVars97 ctx, byte[] data, 
    int offset, int size, TElMemoryStream stream)
  {
    // Replaces the stream's contents with the slice and rewinds it, so FCMS reads from position 0.
    stream.setLength(0L);
    stream.write(data, offset, size);
    stream.setPosition(0L);
  }

  /**
   * Copies the first ASN.1 element of FSignature into FCMSStream, opens FCMS over it with or
   * without detached data, and takes the digest algorithm and certificates from the result.
   */
  protected final void loadCMS(byte[] data, int offset, int size)
  {
    try
      {
        SBPAdESNestedVars97 ctx = new SBPAdESNestedVars97();
        byte[] s = new byte[0];
        try
          {
            int tmp = 0;
            TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
            try
              {
                // As in loadTimestamp, only the length of the first element is used, so bytes
                // after it are not copied.
                tmp = tag.loadFromBufferSingle(FSignature);
                if (tmp == -1)
                  {
                    throw new EElPDFPublicKeySecurityHandlerError(
                        721415,
                        "Invalid CMS data");
                  }
                  
                s = (byte[])system.fpc_setlength_dynarr_generic(s, 
                  new byte[tmp], false, true
                );
                SBBufferUtils.sbMove(FSignature, 0, s, 0, tmp);
              }
            finally
              {
                Object[] tagRef = { tag };
                SBUtils.freeAndNil(tagRef);
                tag = (TElASN1ConstrainedTag)tagRef[0];
              }
              
            // Detached data is attached only when size is positive and the signature is neither a
            // document timestamp nor a legacy basic one; validateHash passes the document hash
            // here, while loadCustomSignatureProps passes none.
            writeContentToStream(ctx, s, 0, tmp, FCMSStream);
            // Signed data goes alongside the CMS blob only for detached signatures
            if ((size > 0) && !(FPAdESSignatureType.fpcOrdinal() == 2) && 
                !((FPAdESSignatureType.fpcOrdinal() == 0) && FLegacyNonDetachedSig))
              {
                writeContentToStream(ctx, data, offset, size, FCMSDataStream);
                FCMS.open(FCMSStream, FCMSDataStream, 0L, 0L);
                // The detached data is the hash itself, not the signed document bytes.
                FCMS.getContent().setContentIsHash(true);
              }
            else
              {
                FCMS.open(FCMSStream, null, 0L, 0L);
              }
              
            if (FCMS.getSignatureCount() < 1)
              {
                throw new EElPDFAdvancedPublicKeySecurityHandlerError(
                    721410,
                    "Signature not found");
              }
              
            // Document timestamps keep the algorithm set by loadTimestamp.
            if (FPAdESSignatureType.fpcOrdinal() != 2)
              {
                FHashAlgorithm = FCMS.getSignature(0).getDigestAlgorithm();
              }
              
            FCMSLoaded = true;
            // The message's certificates are copied into the handler's certificate list after a
            // successful load.
            FCMS.extractAllCertificates(FCertificates);
          }
        finally
          {
            byte[][] sRef = new byte[][] { s };
            SBUtils.releaseArray(sRef);
            s = sRef[0];
          }
      }
    catch (Throwable thrown)
      {
        throw rethrow$(thrown);
      }
  }

  public final static boolean checkSigningCertificate(SBPAdESNestedVars100 ctx)
  {
    // Checks the first cert ID of the signing-certificate attribute against the signer's
    // certificate. When the ID names an issuer, the serial and the directory name must match, and
    // the certificate's hash in the ID's algorithm must always equal the stored hash. A missing
    // certificate or cert ID returns false.
    byte[] hash = new byte[0];
    try
      {
        TElX509Certificate cert = ctx.owner.getSigningCertificate(ctx.owner.FCMS.getSignature(
            0), ctx.owner.FCMS.getCertificates());
        if ((cert == null) || (ctx.owner.FCMS.getSignature(0).getSigningCertificate().getCertIDCount() 
            <= 0))
          {
            return false;
          }
          
        TElCMSSignerIdentifier certID = ctx.owner.FCMS.getSignature(
            0).getSigningCertificate().getCertID(0);
        // Issuer and serial are compared only when the ID carries an issuer; otherwise the hash
        // alone decides.
        if (certID.getIssuer().getCount() > 0)
          {
            if (!(SBBufferUtils.compareContent(cert.getSerialNumber(), certID.getSerialNumber())))
              {
                return false;
              }
              
            // Only the first directory-name entry is compared; an issuer without one fails the
            // check.
            int tmp = certID.getIssuer().findNameByType(
                TSBGeneralName.gnDirectoryName, 0);
            if ((tmp < 0) || !(SBRDN.compareRDN(certID.getIssuer().getName(
                tmp).getDirectoryName(), cert.getIssuerRDN())))
              {
                return false;
              }
              
          }
          
        TElHashFunction hash1 = new TElHashFunction(certID.
            getHash().getHashAlgorithm(), (TElCustomCryptoProvider)(null));
        try
          {
            hash1.update(cert.getCertificateBinary(), 0, cert.getCertificateSize());
            hash = hash1.finish();
          }
        finally
          {
            Object[] hash1Ref = { hash1 };
            SBUtils.freeAndNil(hash1Ref);
            hash1 = (TElHashFunction)hash1Ref[0];
          }
          
        return SBBufferUtils.compareContent(certID.getHash().getHashValue(), 
          hash);
      }
    finally
      {
        byte[][] hashRef = new byte[][] { hash };
        SBUtils.releaseArray(hashRef);
        hash = hashRef[0];
      }
  }

  public final static void extractSigningCertsInfoAndTimestamps(SBPAdESNestedVars100 ctx)
  {
    // Rebuilds FCertIDs and FTimestamps from every signature of FCMS. A signer or timestamp that
    // fails to copy or parse is freed and skipped, unless the default exception handler asks for a
    // rethrow.
    ctx.owner.clearCertIDs();
    for (int i = 0, stop = ctx.owner.FCMS.getSignatureCount() - 1; i <= stop; i++)
      {
        TElPKCS7Issuer certID = new TElPKCS7Issuer();
        try
          {
            // When assign or add throws, the new object is freed in the catch instead of being
            // added.
            certID.assign(ctx.owner.FCMS.getSignature(i).getSigner());
            ctx.owner.FCertIDs.add_2(certID);
          }
        catch (java.lang.Exception e)
          {
            if (SBBaseClasses.defaultExceptionHandler(e, ctx.owner.getInternalObjectID()))
              {
                throw e;
              }
            Object[] certIDRef = { certID };
            SBUtils.freeAndNil(certIDRef);
            certID = (TElPKCS7Issuer)certIDRef[0];
          }
        // Each timestamp of each signature is parsed into its own info object; a parse failure
        // drops only that timestamp.
        for (int j = 0, stop1 = ctx.owner.FCMS.getSignature(i).getTimestampCount() 
            - 1; j <= stop1; j++)
          {
            TElClientTSPInfo ts1 = new TElClientTSPInfo();
            try
              {
                ts1.parseCMS(ctx.owner.FCMS.getSignature(i).getTimestamp(
                    j).getCMS(), false);
                ctx.owner.FTimestamps.add_2(ts1);
              }
            catch (java.lang.Exception e)
              {
                if (SBBaseClasses.defaultExceptionHandler(e, ctx.owner.getInternalObjectID()))
                  {
                    throw e;
                  }
                Object[] ts1Ref = { ts1 };
                SBUtils.freeAndNil(ts1Ref);
                ts1 = (TElClientTSPInfo)ts1Ref[0];
              }
          }
      }
  }

  public final static void extractRevocationInfoFromBasicSignature(SBPAdESNestedVars100 ctx)
  {
    byte[] rev = new byte[0];
    try
      {
        // Signed attributes are searched first. The first adbe revocation-archival attribute with
        // a value is decoded and the method returns, so a matching unsigned attribute is then
        // ignored.
        for (int i = 0, stop = ctx.Sig.getCustomSignedAttributes().getCount() - 1; i <= stop; i++)
          {
            if (SBBufferUtils.compareContent(ctx.Sig.getCustomSignedAttributes().getAttribute(
                i), SBPDFSecurity.SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL) && (ctx.Sig.getCustomSignedAttributes().getValue(
                i).getCount() > 0))
              {
                rev = ctx.Sig.getCustomSignedAttributes().getValue(i).getItem(0);
                ctx.owner.decodeRevocationInfo(rev);
                return;
              }
              
          }
        // Only reached when no signed attribute matched; without any match, FRevocationInfo stays
        // as it was.
        for (int i = 0, stop1 = ctx.Sig.getCustomUnsignedAttributes().getCount() 
            - 1; i <= stop1; i++)
          {
            if (SBBufferUtils.compareContent(ctx.Sig.getCustomUnsignedAttributes().getAttribute(
                i), SBPDFSecurity.SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL) && (ctx.Sig.getCustomUnsignedAttributes().
                getValue(i).getCount() > 0))
              {
                rev = ctx.Sig.getCustomUnsignedAttributes().getValue(i).getItem(
                    0);
                ctx.owner.decodeRevocationInfo(rev);
                return;
              }
              
          }
      }
    finally
      {
        byte[][] revRef = new byte[][] { rev };
        SBUtils.releaseArray(revRef);
        rev = revRef[0];
      }
  }

  public final static void extractRevocationInfoFromAdvancedSignature(SBPAdESNestedVars100 ctx)
  {
    try
      {
        byte[] ocsp = new byte[0];
        try
          {
            TSBInteger ocspLen = new TSBInteger();
            // Gathers certificates, CRLs and OCSP responses from the message containers and from
            // the revocation values of signature 0 into FRevocationInfo, appending without
            // removing duplicates.
            ctx.owner.FCMS.extractAllCertificates(ctx.owner.FRevocationInfo.getCertificates());
            for (int i = 0, stop = ctx.owner.FCMS.getCRLs().getCount() - 1; i <= stop; i++)
              {
                int tmp = ctx.owner.FRevocationInfo.addCRL();
                ctx.owner.FRevocationInfo.getCRL(tmp).assign(ctx.owner.FCMS.getCRLs().
                    getCRL(i));
              }
            for (int i = 0, stop1 = ctx.owner.FCMS.getOCSPResponses().getCount() 
                - 1; i <= stop1; i++)
              {
                // Size the buffer from the length reported by save, then save again
                TSBInteger.assign(0).fpcDeepCopy(ocspLen);
                ctx.owner.getCMS().getOCSPResponses().getResponse(i).save(ocsp, 0, 
                  ocspLen);
                ocsp = (byte[])system.fpc_setlength_dynarr_generic(ocsp, 
                  new byte[TSBInteger.assign(ocspLen)], false, true
                );
                ctx.owner.getCMS().getOCSPResponses().getResponse(i).save(ocsp, 0, 
                  ocspLen);
                ocsp = (byte[])system.fpc_setlength_dynarr_generic(ocsp, 
                  new byte[TSBInteger.assign(ocspLen)], false, true
                );
                int tmp = ctx.owner.FRevocationInfo.addOCSPResponse();
                ctx.owner.FRevocationInfo.setOCSPResponse(tmp, ocsp);
              }
            // Revocation values of signature 0 are appended after the message-level data.
            for (int i = 0, stop2 = ctx.owner.FCMS.getSignature(0).getRevocationValues().
                getCRLCount() - 1; i <= stop2; i++)
              {
                int tmp = ctx.owner.FRevocationInfo.addCRL();
                ctx.owner.FRevocationInfo.getCRL(tmp).assign(ctx.owner.FCMS.getSignature(
                    0).getRevocationValues().getCRL(i));
              }
            for (int i = 0, stop3 = ctx.owner.FCMS.getSignature(0).getRevocationValues().
                getOCSPResponseCount() - 1; i <= stop3; i++)
              {
                TSBInteger.assign(0).fpcDeepCopy(ocspLen);
                ctx.owner.getCMS().getSignature(0).getRevocationValues().getOCSPResponse(
                    i).save(ocsp, 0, ocspLen);
                ocsp = (byte[])system.fpc_setlength_dynarr_generic(ocsp, 
                  new byte[TSBInteger.assign(ocspLen)], false, true
                );
                ctx.owner.getCMS().getSignature(0).getRevocationValues().getOCSPResponse(
                    i).save(ocsp, 0, ocspLen);
                ocsp = (byte[])system.fpc_setlength_dynarr_generic(ocsp, 
                  new byte[TSBInteger.assign(ocspLen)], false, true
                );
                int tmp = ctx.owner.FRevocationInfo.addOCSPResponse();
                ctx.owner.FRevocationInfo.setOCSPResponse(tmp, ocsp);
              }
          }
        finally
          {
            byte[][] ocspRef = new byte[][] { ocsp };
            SBUtils.releaseArray(ocspRef);
            ocsp = ocspRef[0];
          }
      }
    catch (Throwable thrown)
      {
        throw rethrow$(thrown);
      }
  }

  @Override
  protected boolean validateHash(final byte[] hash, final int hashOffset, final int hashLength){
    try {
      // Loads the CMS with the given hash as detached data, gathers signer IDs, timestamps and
      // revocation info, checks the hash, validates the CMS signature and, with deep validation,
      // the chain. FValidationDetails and FValidationMessage are reset at the start and record the
      // outcome.
      final SBPAdESNestedVars100 validationState = new SBPAdESNestedVars100();
      byte[] allHashData = new byte[0];
      byte[] allData = new byte[0];
      validationState.hiddenSig = null;
      validationState.owner = this;
      SBUtils.checkLicenseKey();
      if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(5)) {
        throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      }
      SBUtils.checkLicenseKey();
      if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1)) {
        throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      }
      try {
        validationState.owner.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvUnknown;
        validationState.owner.FValidationMessage = "";
        allHashData = new byte[0];
        validationState.owner.loadCMS(hash, hashOffset, hashLength);
        extractSigningCertsInfoAndTimestamps(validationState);
        validationState.Sig = validationState.owner.FCMS.getSignature(0);
        validationState.owner.FRevocationInfo.clear();
        // Non-basic signatures read revocation data from the CMS, and also from the adbe attribute
        // when enabled; basic signatures read it from the attribute only.
        if (validationState.owner.FPAdESSignatureType.fpcOrdinal() != 0) {
          extractRevocationInfoFromAdvancedSignature(validationState);
          if (validationState.owner.FIncludeRevocationInfoToAdbeAttribute) {
            extractRevocationInfoFromBasicSignature(validationState);
          }

        } else {
          extractRevocationInfoFromBasicSignature(validationState);
        }
        // A document timestamp must have hashed data of exactly hashLength bytes that equal the
        // given hash byte for byte.
        if (validationState.owner.FPAdESSignatureType.fpcOrdinal() == 2) {
          allHashData = validationState.owner.FDocTimestamp.getHashedData();
          if ((allHashData == null ? 0 : allHashData.length) != hashLength || !SBBufferUtils.compareMem(allHashData, 0, hash, hashOffset, hashLength)) {
            validationState.owner.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
            return false;
          }

        } else {
          // For CAdES-based signatures, a mismatching signing-certificate attribute raises error
          // 721416 unless poTolerateMissingSigningCertificate is set.
          if (validationState.owner.FPAdESSignatureType.fpcOrdinal() == 1 && !checkSigningCertificate(validationState) && (validationState.owner.FPAdESOptions & SBPAdES.poTolerateMissingSigningCertificate) == 0) {
            throw new EElPDFAdvancedPublicKeySecurityHandlerError(721416, "Bad signing certificate attribute");
          }
          if (!validationState.owner.FLegacyNonDetachedSig) {
            // An empty message digest is not treated as a mismatch; only a present but different
            // digest marks the signature as corrupted.
            final byte[] messageDigest = validationState.Sig.getMessageDigest();
            if ((messageDigest == null ? 0 : messageDigest.length) > 0 && !SBBufferUtils.compareContent(validationState.Sig.getMessageDigest(), SBBufferUtils.cloneArray(hash, hashOffset, hashLength))) {
              validationState.owner.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
              return false;
            }

          } else {
            // legacy signatures embed the signed content, which must equal the given hash
            if (validationState.owner.FCMS.getContent().getSize() >= 2048L) {
              // Embedded content of 2048 bytes or more is rejected as corrupted without being
              // read.
              validationState.owner.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
              return false;
            }

            // The whole embedded content is read and must equal the hash slice exactly.
            allData = (byte[]) system.fpc_setlength_dynarr_generic(allData, new byte[(int) validationState.owner.FCMS.getContent().getSize()], false, true);
            validationState.owner.FCMS.getContent().read(allData, 0, allData == null ? 0 : allData.length, 0L);
            if (!SBBufferUtils.compareContent(allData, SBBufferUtils.cloneArray(hash, hashOffset, hashLength))) {
              validationState.owner.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
              return false;
            }

          }

        }

        // Validity ordinal 0 continues; 1, 2 and 3 map to corrupted, signer not found and failure,
        // and any other ordinal returns false with the details left unknown.
        final TSBCMSSignatureValidity cmsValidity = validationState.Sig.validate();
        // FUsePSS is updated to match the loaded signature.
        validationState.owner.FUsePSS = validationState.Sig.getUsePSS();
        switch (cmsValidity.fpcOrdinal()) {
          case 0:
          {
            break;
          }
          case 1:
          {
            validationState.owner.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
            return false;
          }
          case 2:
          {
            validationState.owner.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignerNotFound;
            return false;
          }
          case 3:
          {
            validationState.owner.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvFailure;
            return false;
          }
          default:
          {
            return false;
          }
        }

        // Without deep validation, a correct CMS signature is enough to report valid.
        if (!validationState.owner.FDeepValidation) {
          validationState.owner.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvValid;
          return true;
        }

        try {
          // A null certificate collects data for the CMS signer, its timestamps and its
          // countersignatures only. Any exception that the default handler does not claim becomes
          // a chain failure and stores its message.
          validationState.owner.validateChainAndCollectRevocationInfo(null);
          validationState.owner.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvValid;
          return true;
        } catch (Exception chainError) {
          if (SBBaseClasses.defaultExceptionHandler(chainError, validationState.owner.getInternalObjectID())) {
            throw chainError;
          }

          validationState.owner.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvChainValidationFailed;
          validationState.owner.FValidationMessage = chainError.getMessage();
          return false;
        }

      } finally {
        // Both buffers are released on every exit, including the early returns.
        byte[][] allHashData2 = new byte[1][];
        system.fpc_initialize_array_dynarr(allHashData2, 0);
        allHashData2[0] = allHashData;
        SBUtils.releaseArray(allHashData2);
        allHashData = allHashData2[0];
        byte[][] allData2 = new byte[1][];
        system.fpc_initialize_array_dynarr(allData2, 0);
        allData2[0] = allData;
        SBUtils.releaseArray(allData2);
        allData = allData2[0];
      }
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }

  }

  protected final void doBeforeSign(final TElSignedCMSMessage cms){
    // The event is raised only when a handler method is assigned.
    if (FOnBeforeSign.method.code != null) {
      FOnBeforeSign.invoke(this, cms);
    }

  }

  protected final void doAfterSign(final TElSignedCMSMessage cms){
    if (FOnAfterSign.method.code != null) {
      FOnAfterSign.invoke(this, cms);
    }

  }

  protected final void doCertValidatorPrepared(final TElX509CertificateValidator[] validator, final TElX509Certificate cert, final TSBBoolean nextcall){
    // nextcall starts true. When the event returns a different validator, the original is freed,
    // the returned one takes its place, and nextcall becomes false, which keeps
    // collectSingleRevocationInfo from freeing the replacement.
    TSBBoolean.assign(true).fpcDeepCopy(nextcall);
    TElX509CertificateValidator defaultResult = validator[0];
    if (FOnCertValidatorPrepared.method.code != null) {
      defaultResult = FOnCertValidatorPrepared.invoke(this, defaultResult, cert);
      if (validator[0] != defaultResult) {
        {
          Object[] os = {validator[0]};
          SBUtils.freeAndNil(os);
          validator[0] = (TElX509CertificateValidator) os[0];
        }
        validator[0] = defaultResult;
        TSBBoolean.assign(false).fpcDeepCopy(nextcall);
      }

    }

  }

  protected final void doCertValidatorFinished(final TElX509CertificateValidator validator, final TElX509Certificate cert, final TSBCertificateValidity validity, final int reason){
    // Reports the validator, certificate, validity and reason to the handler, if one is assigned.
    if (FOnCertValidatorFinished.method.code != null) {
      FOnCertValidatorFinished.invoke(this, validator, cert, validity, reason);
    }

  }

  protected final TElX509Certificate getSigningCertificate(final TElCMSSignature signature, final TElCustomCertStorage certStorage){
    TElCertificateLookup lookup = null;
    TElX509Certificate result = null;
    // Finds the first certificate in certStorage whose issuer and serial match the signer of
    // signature, or returns null when none matches. The lookup is freed whatever the result.
    lookup = new TElCertificateLookup(null);
    try {
      lookup.setCriteria(1025);
      lookup.getIssuerRDN().assign(signature.getSigner().getIssuer());
      lookup.setSerialNumber(SBBufferUtils.cloneArray(signature.getSigner().getSerialNumber()));
      lookup.setOptions((short) 3);
      final int idx = certStorage.findFirst(lookup);
      if (idx >= 0) {
        result = certStorage.getCertificate(idx);
      }

    } finally {
      Object[] lookup2 = {lookup};
      SBUtils.freeAndNil(lookup2);
      lookup = (TElCertificateLookup) lookup2[0];
    }

    return result;
  }

  @Override
  public TElX509Certificate getSignerCertificate(){
    // Returns null when FCMS has no signature or no certificate storage.
    TElX509Certificate result = null;
    final TElCustomCertStorage certStorage = FCMS.getCertificates();
    if (FCMS.getSignatureCount() > 0 && certStorage != null) {
      result = getSigningCertificate(FCMS.getSignature(0), certStorage);
    }

    return result;
  }

	protected final void collectSingleRevocationInfo(TElSignedCMSMessage message, TElX509Certificate cert, TElCustomCertStorage addStorage, TElCustomCRLStorage addCRLStorage, TElOCSPResponseStorage addOCSPStorage, TElPDFPublicKeyRevocationInfo savedRevInfo)
	{
		try
		{
			// Builds a validator that knows every certificate, CRL and OCSP response the handler
			// can reach: the message, FRevocationInfo, the DSS, the signing storage and the extra
			// storages. It validates cert and merges the items the validator used into
			// savedRevInfo, or into FCollectedRevocationInfo when that is null, skipping ones
			// already present.
			Object validator = null;
			int reason = 0;
			int i;
			byte[] Buffer = new byte[0];
			TSBBoolean ChainValid = new TSBBoolean();
			TSBInteger Size = new TSBInteger();
			TElMemoryCertStorage certStorage = null;
			TElMemoryCRLStorage crlStorage = null;
			TSBCertificateValidity validity = TSBCertificateValidity.cvOk;
			TElPDFPublicKeyRevocationInfo RevInfo = null;

			java.lang.Exception lastException = null;
			try
			{
				// validity starts as unvalidated, so the finished event reports that state when
				// validation throws.
				validity = TSBCertificateValidity.cvChainUnvalidated;
				TSBBoolean.assign(true).fpcDeepCopy(ChainValid);
				// RevInfo first holds the DSS data as input; after validation the same variable
				// points to the output container.
				RevInfo = this.getDSSRevocationInfo();

				validator = new TElX509CertificateValidator(null);
				certStorage = new TElMemoryCertStorage();
				crlStorage = new TElMemoryCRLStorage();

				try
				{
					//fill the validator with validation data
					((TElX509CertificateValidator) validator).setCheckCRL(true);
					((TElX509CertificateValidator) validator).setCheckOCSP(true);
					((TElX509CertificateValidator) validator).setOfflineMode(this.FOfflineMode);
					TElOCSPResponse response;
					// Message data, FRevocationInfo and DSS data are added only when a message is
					// given; the signing storage and the extra storages are added in either case.
					if (message != null)
					{
						message.extractAllCertificates(certStorage);
						((TElX509CertificateValidator) validator).addKnownCertificates(certStorage);
						((TElX509CertificateValidator) validator).addKnownCRLs(message.getCRLs());

						for (i = 0; i <= message.getSignature(0).getRevocationValues().getCRLCount() - 1; i++)
							crlStorage.add(message.getSignature(0).getRevocationValues().getCRL(i));

						for (i = 0; i <= this.FRevocationInfo.getCRLCount() - 1; i++)
							crlStorage.add(this.FRevocationInfo.getCRL(i));

						for (i = 0; i <= RevInfo.getCRLCount() - 1; i++)
							crlStorage.add(RevInfo.getCRL(i));
						((TElX509CertificateValidator) validator).addKnownCertificates(RevInfo.getCertificates());
						((TElX509CertificateValidator) validator).addKnownCRLs(crlStorage);

						for (i = 0; i <= message.getSignature(0).getRevocationValues().getOCSPResponseCount() - 1; i++)
							((TElX509CertificateValidator) validator).addKnownOCSPResponses(message.getSignature(0).getRevocationValues().getOCSPResponse(i));

						response = new TElOCSPResponse();
						try
						{
							// One response object is reloaded for each stored OCSP blob; a blob
							// that fails to load is skipped unless the default exception handler
							// claims the error.
							for (i = 0; i <= this.FRevocationInfo.getOCSPResponseCount() - 1; i++)
							{
								Buffer = this.FRevocationInfo.getOCSPResponse(i);
								try
								{
									response.load(Buffer, 0, ((Buffer != null) ? Buffer.length : 0));
									((TElX509CertificateValidator) validator).addKnownOCSPResponses(response);
								}
								catch (Exception exception1)
								{
									lastException = exception1;
									if (SBBaseClasses.defaultExceptionHandler(lastException, this.getInternalObjectID()))
									{
										throw lastException;
									}
								}
							}

							for (i = 0; i <= RevInfo.getOCSPResponseCount() - 1; i++)
							{
								Buffer = RevInfo.getOCSPResponse(i);
								try
								{
									response.load(Buffer, 0, ((Buffer != null) ? Buffer.length : 0));
									((TElX509CertificateValidator) validator).addKnownOCSPResponses(response);
								}
								catch (Exception exception2)
								{
									lastException = exception2;
									if (SBBaseClasses.defaultExceptionHandler(lastException, this.getInternalObjectID()))
									{
										throw lastException;
									}
								}
							}
						}
						finally
						{
							TElOCSPResponse[] tempResponse = new TElOCSPResponse[]{response};
							SBUtils.freeAndNil(tempResponse);
							response = tempResponse[0];
						}
					}
					if (this.getCertStorage() != null)
					{
						((TElX509CertificateValidator) validator).addKnownCertificates(this.getCertStorage());
					}
					if (addStorage != null)
					{
						((TElX509CertificateValidator) validator).addKnownCertificates(addStorage);
					}
					if (addCRLStorage != null)
					{
						((TElX509CertificateValidator) validator).addKnownCRLs(addCRLStorage);
					}
					if (addOCSPStorage != null)
					{
						for (i = 0; i <= addOCSPStorage.getCount() - 1; i++)
						{
							((TElX509CertificateValidator) validator).addKnownOCSPResponses(addOCSPStorage.getResponse(i));
						}
					}

					//call callbacks
					((TElX509CertificateValidator) validator).setPromoteLongOCSPResponses(true);
					// The prepared event may replace the validator, so the local reference is read
					// back from the holder.
					TElX509CertificateValidator[] tempValidator = new TElX509CertificateValidator[]{(TElX509CertificateValidator) validator};
					this.doCertValidatorPrepared(tempValidator, cert, ChainValid);
					validator = tempValidator[0];

					//validate
					try
					{
						((TElX509CertificateValidator) validator).setCacheValidationResults(false);
						// An empty validation moment means validating at the current UTC time.
						Date moment = (!SBDateUtils.dateTimeEquals(this.FValidationMoment, SBDateUtils.emptyDateTime())) ? this.FValidationMoment : SBDateUtils.utcNow();
						TElX509CertificateValidateResult result = new TElX509CertificateValidateResult();
						try
						{
							((TElX509CertificateValidator) validator).validate(cert, null, this.FForceCompleteChainValidation, moment, result);
							validity = result.Validity;
							reason = result.Reason;
						}
						finally
						{
							TElX509CertificateValidateResult[] tempResult = new TElX509CertificateValidateResult[]{result};
							SBUtils.freeAndNil(tempResult);
							result = tempResult[0];
						}
					}
					catch (Exception exception3)
					{
						lastException = exception3;
						if (SBBaseClasses.defaultExceptionHandler(lastException, this.getInternalObjectID()))
						{
							throw lastException;
						}
						// When chain errors are not ignored, a validation exception is rethrown;
						// otherwise validity keeps its earlier value.
						if (!this.FIgnoreChainValidationErrors)
						{
							throw lastException;
						}
					}
					// Any non-OK validity raises error 721417 unless chain errors are ignored.
					if (!this.FIgnoreChainValidationErrors && validity.fpcOrdinal() != 0)
					{
						throw new EElPDFAdvancedPublicKeySecurityHandlerError(721417, "Chain validation failed");
					}

					//update and save collected revocation info
					if (savedRevInfo != null)
						RevInfo = savedRevInfo;
					else
						RevInfo = this.FCollectedRevocationInfo;
					// Used certificates are merged after an indexOf check, CRLs after a sameCRL
					// check, and OCSP responses after an exact byte comparison of their full
					// encoding.
					for (i = 0; i <= ((TElX509CertificateValidator) validator).getUsedCertificates().getCount() - 1; i++)
					{
						if (RevInfo.getCertificates().indexOf(((TElX509CertificateValidator) validator).getUsedCertificates().getCertificate(i)) < 0)
						{
							RevInfo.getCertificates().add(((TElX509CertificateValidator) validator).getUsedCertificates().getCertificate(i), false);
						}
					}
					for (i = 0; i <= ((TElX509CertificateValidator) validator).getUsedCRLs().getCount() - 1; i++)
					{
						Boolean Found = false;
						int j;
						for (j = 0; j <= RevInfo.getCRLCount() - 1; j++)
						{
							if (RevInfo.getCRL(j).sameCRL(((TElX509CertificateValidator) validator).getUsedCRLs().getCRL(i), true))
							{
								Found = true;
								break;
							}
						}
						if (!Found)
							RevInfo.getCRL(RevInfo.addCRL()).assign(((TElX509CertificateValidator) validator).getUsedCRLs().getCRL(i));
					}
					for (i = 0; i <= ((TElX509CertificateValidator) validator).getUsedOCSPResponses().getCount() - 1; i++)
					{
						// the first call only reports the required size
						TSBInteger.assign(0).fpcDeepCopy(Size);
						((TElOCSPResponse) ((TElX509CertificateValidator) validator).getUsedOCSPResponses().getItem(i)).saveFull(Buffer, 0, Size);
						Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer, new byte[TSBInteger.assign(Size)], false, true);
						((TElOCSPResponse) ((TElX509CertificateValidator) validator).getUsedOCSPResponses().getItem(i)).saveFull(Buffer, 0, Size);
						Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer, new byte[TSBInteger.assign(Size)], false, true);

						Boolean Found = false;
						int j;
						for (j = 0; j <= RevInfo.getOCSPResponseCount() - 1; j++)
						{
							byte[] resp = RevInfo.getOCSPResponse(j);
							// A match needs both the same length and the same bytes.
							if (TSBInteger.equal(Size, ((resp != null) ? resp.length : 0)) && SBBufferUtils.compareMem(Buffer, 0, RevInfo.getOCSPResponse(j), 0, TSBInteger.assign(Size)))
							{
								Found = true;
								break;
							}
						}
						if (!Found)
						{
							RevInfo.setOCSPResponse(RevInfo.addOCSPResponse(), Buffer);
						}
					}
				}
				finally
				{
					TElMemoryCertStorage[] tempCertStorage = new TElMemoryCertStorage[]{certStorage};
					SBUtils.freeAndNil(tempCertStorage);
					certStorage = tempCertStorage[0];
					TElMemoryCRLStorage[] tempCrlStorage = new TElMemoryCRLStorage[]{crlStorage};
					SBUtils.freeAndNil(tempCrlStorage);
					crlStorage = tempCrlStorage[0];

					// The finished event fires even when validation threw.
					this.doCertValidatorFinished((TElX509CertificateValidator) validator, cert, validity, reason);

					// The validator is freed only while nextcall stayed true, meaning the prepared
					// event did not supply its own.
					if (TSBBoolean.assign(ChainValid))
					{
						TElX509CertificateValidator[] tempValidator1 = new TElX509CertificateValidator[]{(TElX509CertificateValidator) validator};
						SBUtils.freeAndNil(tempValidator1);
						validator = tempValidator1[0];
					}
				}
			}
			finally
			{
				byte[][] tempBuffer = new byte[][]{Buffer};
				SBUtils.releaseArray(tempBuffer);
				Buffer = tempBuffer[0];
			}
		}
		catch (java.lang.Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}

/* Collects revocation info for the given certificate, the signer of the first signature,
   the signers of its timestamps and the signers of its countersignatures. */
protected final void validateChainAndCollectRevocationInfo(TElX509Certificate cert)
{
TElX509Certificate signingCert;
int i1;
int i2;
// Clears earlier results, so the collected data reflects only this run; every
// collectSingleRevocationInfo call below adds to FCollectedRevocationInfo.
FCollectedRevocationInfo.clear();
if (FCMS.getSignatureCount() >= 1)
{
// The given certificate is validated first and then the CMS signer, which may be the same
// certificate; duplicate checks during merging keep the results unique.
if (cert != null)
collectSingleRevocationInfo(FCMS, cert, null, null, null, null);
signingCert = getSigningCertificate(FCMS.getSignature(0), FCMS.getCertificates());
if (signingCert != null)
collectSingleRevocationInfo(FCMS, signingCert, null, null, null, null);
i1 = -1;
i2 = FCMS.getSignature(0).getTimestampCount() - 1;
if (i2 >= 0)
{
// Runs over timestamps 0 to count minus one; the i2 >= 0 guard keeps an empty list from running
// the body, and timestamps without a signature are skipped.
do {
i1++;
if (FCMS.getSignature(0).getTimestamp(i1).getSignatureCount() > 0)
{
signingCert = getSigningCertificate(FCMS.getSignature(0).getTimestamp(i1).getSignature(0), FCMS.getSignature(0).getTimestamp(i1).getCertificates());
if (signingCert != null)
collectSingleRevocationInfo(FCMS, signingCert, null, null, null, null);
}
} while (!(i2 <= i1));
}
i1 = -1;
i2 = FCMS.getSignature(0).getCountersignatureCount() - 1;
if (i2 >= 0)
{
do {
i1++;
// Countersigner certificates are looked up in the main message's certificates.
signingCert = getSigningCertificate(FCMS.getSignature(0).getCountersignature(i1), FCMS.getCertificates());
if (signingCert != null)
collectSingleRevocationInfo(FCMS, signingCert, null, null, null, null);
} while (!(i2 <= i1));
}
}
}
/* Walks up the parent chain and marks the nearest indirect object for the xref table. */
public static final void updateUpperIndirect(SBPAdESNestedVars106 ctx, TElPDFObject obj)
{
TElPDFIndirect indirectObject;
// Marks only the nearest indirect ancestor, which is enough for the changed object to be written
// again.
while (obj != null)
{
if (obj instanceof TElPDFIndirect)
{
indirectObject = (TElPDFIndirect)obj;
indirectObject.xrefAdd();
break;
}
// A self-parent ends the walk, so a root that points to itself does not loop forever.
if (obj.getParent() == obj)
break;
obj = obj.getParent();
}
}
/* Returns the uppercase hex hash of the signature value. */
public static final String getSignatureVRIKey(SBPAdESNestedVars106 ctx)
{
String result;
byte[] hash;
TElHashFunction hashFunc;
result = "";
hash = new byte[0];
// The key is a digest of FSignature, so it stays the same for one signature value and differs
// between signatures.
hashFunc = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
try
{
hashFunc.update(ctx.owner.FSignature, 0, (ctx.owner.FSignature != null) ? ctx.owner.FSignature.length : 0);
hash = hashFunc.finish();
result = SBStrUtils.stringToUpperInvariant(SBBufferUtils.binaryToString(hash));
return result;
}
finally
{
{Object[] tempVar0 = {hashFunc};
SBUtils.freeAndNil(tempVar0);
hashFunc = ((TElHashFunction)tempVar0[0]);}
{byte[][] tempVar0 = new byte[][]{hash};
SBUtils.releaseArray(tempVar0);
hash = tempVar0[0];}
}
}

  /**
   * Appends the certificates, CRLs and OCSP responses of RevocationInfo to the document
   * security store. When poCreateVRIDictionaries is set, the items also present in VRIInfo
   * are referenced from the signature's VRI entry as well.
   * Returns false if RevocationInfo holds nothing to append.
   */
  protected final boolean appendRevocationInfoToDSS(TElPDFPublicKeyRevocationInfo RevocationInfo, TElPDFPublicKeyRevocationInfo VRIInfo)
  {
    try
    {
      boolean result;
      TElPDFDictionary DocCat = null;
      TElPDFDictionary DSS = null;
      TElPDFDictionary VRIDict = null;
      TElPDFDictionary SigEntry = null;
      TElPDFArray CertList = null;
      TElPDFArray CRLList = null;
      TElPDFArray OCSPList = null;
      TElPDFArray VRICert = null;
      TElPDFArray VRICRL = null;
      TElPDFArray VRIOCSP = null;
      boolean NewDSS = false;
      boolean NewVRI = false;
      boolean NewCert = false;
      boolean NewCRL = false;
      boolean NewOCSP = false;
      boolean NewISOCert = false;
      boolean NewISOCRL = false;
      boolean NewISOOCSP = false;
      boolean DSSChanged = false;
      int ObjNum = 0;
      int GenNum = 0;
      int Sz = 0;
      TElOCSPResponse OCSP = null;
      
      // ObjNum and GenNum are reused for every indirect object created below; each creation
      // overwrites them.
      SBPAdESNestedVars106 state = new SBPAdESNestedVars106();
      TSBInteger OCSPSz = new TSBInteger();
      byte[] Buf = new byte[0];
      String SigKey = "";
      byte[] OCSPResp = new byte[0];
      state.owner = this;
      
      // Service params
      boolean CreateVRI = ((FPAdESOptions & SBPAdES.poCreateVRIDictionaries) == SBPAdES.poCreateVRIDictionaries);
      
      try
      {
        // if there's no info to append, do nothing and return false
        if ((RevocationInfo.getCertificates().getCount() <= 0) && ((RevocationInfo.getCRLCount() <= 0) && (RevocationInfo.getOCSPResponseCount() <= 0)))
        {
          result = false;
          return result;
        }
        // access document catalog...
        DocCat = state.owner.getDocumentCatalog();
        // find or create the DSS structure
        DSS = SBPDFCore.getDictionaryObjectFromDictionary(DocCat, "DSS", false);
        if (DSS == null)
        {
          // not found in the document catalogue; create a new one
          DSS = new TElPDFDictionary(state.owner.FPDFFile);
          DSS.setRender(true);
          
          int[] ObjNumTmp = {ObjNum};
          int[] GenNumTmp = {GenNum};
          
          // The new DSS becomes its own indirect object and is referenced from the catalog.
          state.owner.createIndirectObject(DSS, ObjNumTmp, GenNumTmp);
          ObjNum = ObjNumTmp[0]; GenNum = GenNumTmp[0];
          DocCat.add(SBUtils.bytesOfString("DSS"), state.owner.createReference(ObjNum, GenNum));
          
          if (DocCat.getParent() instanceof TElPDFIndirect)
          {
            TElPDFIndirect d = (TElPDFIndirect)DocCat.getParent();
            d.xrefAdd();
          }
          
          // ... and mark it as created for further xref processing
          NewDSS = true;
        }
        
        // if the corresponding option is set, find or create the signature's VRI entry
        if (CreateVRI)
        {
          // try to find existing VRI dictionary in DSS
          VRIDict = SBPDFCore.getDictionaryObjectFromDictionary(DSS, "VRI", false);
          if (VRIDict == null)
          {
            // not found in DSS; create a new one
            VRIDict = new TElPDFDictionary(state.owner.FPDFFile);
            VRIDict.setRender(true);
            
            int[] ObjNumTmp = {ObjNum};
            int[] GenNumTmp = {GenNum};
            state.owner.createIndirectObject(VRIDict, ObjNumTmp, GenNumTmp);
            ObjNum = ObjNumTmp[0]; GenNum = GenNumTmp[0];
            DSS.add(SBUtils.bytesOfString("VRI"), state.owner.createReference(ObjNum, GenNum));
            
            if (DSS.getParent() instanceof TElPDFIndirect) 
            {
              ((TElPDFIndirect)DSS.getParent()).xrefAdd();
            }
            NewVRI = true;
          }
          // get the VRI entry identifier
          SigKey = getSignatureVRIKey(state);
          // try to find existing matching VRI entry
          SigEntry = SBPDFCore.getDictionaryObjectFromDictionary(VRIDict, SigKey, false);
          if (SigEntry == null)
          {
            // new VRI entry; create it
            SigEntry = new TElPDFDictionary(state.owner.FPDFFile);
            SigEntry.setRender(true);
            VRIDict.add(SBUtils.bytesOfString(SigKey), SigEntry);
            // A newly created VRI dictionary is already being written, so only an existing one
            // needs marking.
            if ((VRIDict.getParent() instanceof TElPDFIndirect) && !NewVRI)
            {
              ((TElPDFIndirect)VRIDict.getParent()).xrefAdd();
            }
          }
          // find or create the entry's arrays; drop the ones VRIInfo has nothing for
          if ((VRIInfo.getCertificates().getCount() > 0))
          {
            VRICert = SBPDFCore.getArrayObjectFromDictionary(SigEntry, "Cert", false);
            if (VRICert == null)
            {
              VRICert = new TElPDFArray(state.owner.FPDFFile);
              VRICert.setRender(true);
              SigEntry.add(SBUtils.bytesOfString("Cert"), VRICert);
              if (SigEntry.getParent() instanceof TElPDFIndirect)
                ((TElPDFIndirect)SigEntry.getParent()).xrefAdd();
              NewISOCert = true;
            }
          }
          else
            SigEntry.removeItemByName("Cert");
          if ((VRIInfo.getCRLCount() > 0))
          {
            VRICRL = SBPDFCore.getArrayObjectFromDictionary(SigEntry, "CRL", false);
            if (VRICRL == null)
            {
              VRICRL = new TElPDFArray(state.owner.FPDFFile);
              VRICRL.setRender(true);
              SigEntry.add(SBUtils.bytesOfString("CRL"), VRICRL);
              if (SigEntry.getParent() instanceof TElPDFIndirect)
                ((TElPDFIndirect)SigEntry.getParent()).xrefAdd();
              NewISOCRL = true;
            }
          }
          else
            SigEntry.removeItemByName("CRL");
          if ((VRIInfo.getOCSPResponseCount() > 0))
          {
            VRIOCSP = SBPDFCore.getArrayObjectFromDictionary(SigEntry, "OCSP", false);
            if (VRIOCSP == null)
            {
              VRIOCSP = new TElPDFArray(state.owner.FPDFFile);
              VRIOCSP.setRender(true);
              SigEntry.add(SBUtils.bytesOfString("OCSP"), VRIOCSP);
              if (SigEntry.getParent() instanceof TElPDFIndirect)
                ((TElPDFIndirect)SigEntry.getParent()).xrefAdd();
              NewISOOCSP = true;
            }
          }
          else
            SigEntry.removeItemByName("OCSP");
        }
        
        // store certificates, OCSP responses and CRLs
        if ((RevocationInfo.getCertificates().getCount() > 0))
        {
          // Certs is created when missing; DSSChanged then asks for the existing DSS to be written
          // again at the end.
          CertList = SBPDFCore.getArrayObjectFromDictionary(DSS, "Certs", false);
          if (CertList == null)
          {
            CertList = new TElPDFArray(state.owner.FPDFFile);
            CertList.setRender(true);
            DSS.add(SBUtils.bytesOfString("Certs"), CertList);
            DSSChanged = true;
            NewCert = true;
          }
          boolean CertAdded = false;
          boolean VRICertAdded = false;
          
          int Counter = RevocationInfo.getCertificates().getCount() - 1;
          for (int i = 0; i <= Counter; i++)
          {
            // Each certificate becomes its own stream object, compressed when poCompressDSS is
            // set, and is referenced from Certs.
            TElPDFStream Indirect = SBPDFCore.createStream(state.owner.FPDFFile);
            Indirect.getDict().setRender(true);
            // the first call reports the needed size, the second one writes the data
            byte[][] BufTmp = {Buf};
            int[] SzTmp = {0};
            RevocationInfo.getCertificates().getCertificate(i).saveToBuffer(BufTmp, SzTmp);
            Buf = BufTmp[0];
            Sz = SzTmp[0];
            Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Sz], false, true);
            BufTmp = new byte[][] {Buf};
            SzTmp = new int[] {Sz};
            RevocationInfo.getCertificates().getCertificate(i).saveToBuffer(BufTmp, SzTmp);
            Buf = BufTmp[0];
            Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[SzTmp[0]], false, true);
            Indirect.setStream(Buf);
            if ((FPAdESOptions & SBPAdES.poCompressDSS) == SBPAdES.poCompressDSS)
              SBPDFCore.compressStream(Indirect, false);
            int[] ObjNumTmp = {ObjNum};
            int[] GenNumTmp = {GenNum};
            state.owner.createIndirectObject(Indirect, ObjNumTmp, GenNumTmp);
            ObjNum = ObjNumTmp[0]; GenNum = GenNumTmp[0];
            CertList.add(state.owner.createReference(ObjNum, GenNum));
            // if the certificate belongs to the signature's VRI entry, reference it there too
            if (CreateVRI && ((VRIInfo.getCertificates().indexOf(RevocationInfo.getCertificates().getCertificate(i)) >= 0)))
            {
              VRICert.add(state.owner.createReference(ObjNum, GenNum));
              VRICertAdded = true;
            }
            CertAdded = true;
          }

          // save the changed arrays that existed before
          if (!NewCert && CertAdded)
            updateUpperIndirect(state, CertList);
          if (CreateVRI && !NewISOCert && VRICertAdded)
            updateUpperIndirect(state, VRICert);
        }
        if ((RevocationInfo.getOCSPResponseCount() > 0))
        {
          OCSPList = SBPDFCore.getArrayObjectFromDictionary(DSS, "OCSPs", false);
          if (OCSPList == null)
          {
            OCSPList = new TElPDFArray(state.owner.FPDFFile);
            OCSPList.setRender(true);
            DSS.add(SBUtils.bytesOfString("OCSPs"), OCSPList);
            NewOCSP = true;
            DSSChanged = true;
          }
          boolean OCSPAdded = false;
          boolean VRIOCSPAdded = false;
          
          int Counter4 = RevocationInfo.getOCSPResponseCount() - 1;
          for (int i = 0; i <= Counter4; i++)
          {
            try
            {
              // normalize the OCSP response by loading and saving it again...
              OCSP = new TElOCSPResponse();
              try
              {
                byte[] Src = RevocationInfo.getOCSPResponse(i);
                byte[] SrcForLength = RevocationInfo.getOCSPResponse(i);
                OCSP.load(Src, 0, SrcForLength != null ? SrcForLength.length : 0);
                TSBInteger.assign(0).fpcDeepCopy(OCSPSz);
                // The same sizing pattern as elsewhere: the first save reports OCSPSz, the array
                // is resized, and the second save fills it.
                OCSP.save(OCSPResp, 0, OCSPSz);
                OCSPResp = (byte[]) system.fpc_setlength_dynarr_generic(OCSPResp, new byte[TSBInteger.assign(OCSPSz)], false, true);
                OCSP.save(OCSPResp, 0, OCSPSz);
                OCSPResp = (byte[]) system.fpc_setlength_dynarr_generic(OCSPResp, new byte[TSBInteger.assign(OCSPSz)], false, true);
              }
              finally
              {
                Object[] OCSPRef = {OCSP};
                SBUtils.freeAndNil(OCSPRef);
                OCSP = (TElOCSPResponse)OCSPRef[0];
              }
            }
            catch (Exception E)
            {
              // ... or store it as is if that fails
              if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
              {
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, state.owner.getInternalObjectID(), "PKIPDF", "SBPAdES", "TElPDFAdvancedPublicKeySecurityHandler", "AppendRevocationInfoToDSS", E);
              }
              OCSPResp = SBBufferUtils.cloneArray(RevocationInfo.getOCSPResponse(i));
            }
            TElPDFStream Indirect = SBPDFCore.createStream(state.owner.FPDFFile);
            Indirect.getDict().setRender(true);
            Indirect.setStream(OCSPResp);
            if ((FPAdESOptions & SBPAdES.poCompressDSS) == SBPAdES.poCompressDSS)
              SBPDFCore.compressStream(Indirect, false);
            int[] ObjNumTmp = {ObjNum};
            int[] GenNumTmp = {GenNum};
            state.owner.createIndirectObject(Indirect, ObjNumTmp, GenNumTmp);
            ObjNum = ObjNumTmp[0]; GenNum = GenNumTmp[0];
            OCSPList.add(state.owner.createReference(ObjNum, GenNum));
            // if the OCSP response belongs to the signature's VRI entry, reference it there too
            if (CreateVRI)
            {
              int Counter6 = VRIInfo.getOCSPResponseCount() - 1;
              for (int j = 0; j <= Counter6; j++)
              {
                // VRI membership for OCSP compares VRIInfo's bytes with the original response, not
                // with the re-encoded one.
                if (SBBufferUtils.compareMem(VRIInfo.getOCSPResponse(j), RevocationInfo.getOCSPResponse(i)))
                {
                  VRIOCSP.add(state.owner.createReference(ObjNum, GenNum));
                  VRIOCSPAdded = true;
                  break;
                }
              }
            }
            OCSPAdded = true;
          }
          
          if (!NewOCSP && OCSPAdded)
            updateUpperIndirect(state, OCSPList);
          if (CreateVRI && !NewISOOCSP && VRIOCSPAdded)
            updateUpperIndirect(state, VRIOCSP);
        }
        if ((RevocationInfo.getCRLCount() > 0))
        {
          CRLList = SBPDFCore.getArrayObjectFromDictionary(DSS, "CRLs", false);
          if (CRLList == null)
          {
            CRLList = new TElPDFArray(state.owner.FPDFFile);
            CRLList.setRender(true);
            DSS.add(SBUtils.bytesOfString("CRLs"), CRLList);
            NewCRL = true;
            DSSChanged = true;
          }
          boolean CRLAdded = false;
          boolean VRICRLAdded = false;
          
          int Counter2 = RevocationInfo.getCRLCount() - 1;
          for (int i = 0; i <= Counter2; i++)
          {
            TElPDFStream Indirect = SBPDFCore.createStream(state.owner.FPDFFile);
            Indirect.getDict().setRender(true);
            // the first call reports the needed size, the second one writes the data
            int[] SzTmp = {0};
            RevocationInfo.getCRL(i).saveToBuffer(Buf, SzTmp);
            Sz = SzTmp[0];
            Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Sz], false, true);
            SzTmp = new int[] {Sz};
            RevocationInfo.getCRL(i).saveToBuffer(Buf, SzTmp);
            Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[SzTmp[0]], false, true);
            Indirect.setStream(Buf);
            if ((FPAdESOptions & SBPAdES.poCompressDSS) == SBPAdES.poCompressDSS)
              SBPDFCore.compressStream(Indirect, false);
            int[] ObjNumTmp = {ObjNum};
            int[] GenNumTmp = {GenNum};
            state.owner.createIndirectObject(Indirect, ObjNumTmp, GenNumTmp);
            ObjNum = ObjNumTmp[0]; GenNum = GenNumTmp[0];
            CRLList.add(state.owner.createReference(ObjNum, GenNum));
            // if the CRL belongs to the signature's VRI entry, reference it there too
            if (CreateVRI)
            {
              int Counter3 = VRIInfo.getCRLCount() - 1;
              for (int j = 0; j <= Counter3; j++)
              {
                // VRI membership for CRLs uses sameCRL rather than byte comparison.
                if (VRIInfo.getCRL(j).sameCRL(RevocationInfo.getCRL(i), true))
                {
                  VRICRL.add(state.owner.createReference(ObjNum, GenNum));
                  VRICRLAdded = true;
                  break;
                }
              }
            }
            CRLAdded = true;
          }
          
          if (!NewCRL && CRLAdded)
            updateUpperIndirect(state, CRLList);
          if (CreateVRI && !NewISOCRL && VRICRLAdded)
            updateUpperIndirect(state, VRICRL);
        }
        // store the updated DSS structure, unless it was created above
        if (!NewDSS && DSSChanged && (DSS.getParent() instanceof TElPDFIndirect))
        {
          ((TElPDFIndirect)DSS.getParent()).xrefAdd();
        }
        result = true;
      }
      finally
      {
        SBUtils.releaseArray(new byte[][] {Buf});
        SBUtils.releaseString(new String[] {SigKey});
      }
      return result;
    }
    catch (Throwable e)
    {
      throw rethrow$(e);
    }
  }

  protected final void pickMissingRevocationInfo(TElPDFPublicKeyRevocationInfo storage) {
    // Fills storage with the items the DSS still needs. Collected items are taken when absent from
    // the DSS (and, for certificates, from the CMS), or all of them with poIncludeAllRevInfoToDSS;
    // custom items are taken when absent from both the DSS and storage.
    TElPDFPublicKeyRevocationInfo dssinfo = getDSSRevocationInfo();
    storage.clear();
    boolean includeall = (getPAdESOptions() & SBPAdES.poIncludeAllRevInfoToDSS) == SBPAdES.poIncludeAllRevInfoToDSS;
    int tmp1 = FCollectedRevocationInfo.getCertificates().getCount() - 1;
    if (tmp1 >= 0) {
      int i = -1;
      do {
        i++;
        // Example: a collected intermediate certificate already embedded in the CMS is skipped
        // unless includeall is set.
        if (((FCMS.getCertificates().indexOf(FCollectedRevocationInfo.getCertificates().getCertificate(i)) < 0) && (dssinfo.getCertificates().indexOf(FCollectedRevocationInfo.getCertificates().getCertificate(i)) < 0)) || includeall) {
          storage.getCertificates().add(FCollectedRevocationInfo.getCertificates().getCertificate(i), true);
        }
      } while (tmp1 > i);
    }
    int tmp2 = FCustomRevocationInfo.getCertificates().getCount() - 1;
    if (tmp2 >= 0) {
      int i = -1;
      do {
        i++;
        // includeall does not apply to custom items; they are always checked against the DSS and
        // storage.
        if ((dssinfo.getCertificates().indexOf(FCustomRevocationInfo.getCertificates().getCertificate(i)) < 0) && (storage.getCertificates().indexOf(FCustomRevocationInfo.getCertificates().getCertificate(i)) < 0)) {
          storage.getCertificates().add(FCustomRevocationInfo.getCertificates().getCertificate(i), true);
        }
      } while (tmp2 > i);
    }
    int tmp3 = FCollectedRevocationInfo.getOCSPResponseCount() - 1;
    if (tmp3 >= 0) {
      int i = -1;
      do {
        i++;
        // Collected OCSP responses are not checked against storage, since storage started empty
        // and the collected list is merged without duplicates.
        if (!dssinfo.containsOCSPResponse(FCollectedRevocationInfo.getOCSPResponse(i)) || includeall) {
          storage.setOCSPResponse(storage.addOCSPResponse(), FCollectedRevocationInfo.getOCSPResponse(i));
        }
      } while (tmp3 > i);
    }
    int tmp4 = FCustomRevocationInfo.getOCSPResponseCount() - 1;
    if (tmp4 >= 0) {
      int i = -1;
      do {
        i++;
        if (!dssinfo.containsOCSPResponse(FCustomRevocationInfo.getOCSPResponse(i)) && !storage.containsOCSPResponse(FCustomRevocationInfo.getOCSPResponse(i))) {
          storage.setOCSPResponse(storage.addOCSPResponse(), FCustomRevocationInfo.getOCSPResponse(i));
        }
      } while (tmp4 > i);
    }
    int tmp5 = FCollectedRevocationInfo.getCRLCount() - 1;
    if (tmp5 >= 0) {
      int i = -1;
      do {
        i++;
        if (!dssinfo.containsCRL(FCollectedRevocationInfo.getCRL(i)) || includeall) {
          storage.getCRL(storage.addCRL()).assign(FCollectedRevocationInfo.getCRL(i));
        }
      } while (tmp5 > i);
    }
    int tmp6 = FCustomRevocationInfo.getCRLCount() - 1;
    if (tmp6 >= 0) {
      int i = -1;
      do {
        i++;
        if (!dssinfo.containsCRL(FCustomRevocationInfo.getCRL(i)) && !storage.containsCRL(FCustomRevocationInfo.getCRL(i))) {
          storage.getCRL(storage.addCRL()).assign(FCustomRevocationInfo.getCRL(i));
        }
      } while (tmp6 > i);
    }
  }

  @Override
  protected byte [] updateSignature(TSBBoolean addedNewItems, TSBBoolean addedSignRev) {
    // Always returns an empty array; the work is done on the DSS. addedNewItems stays false, and
    // addedSignRev becomes true only when something was appended.
    byte [] result = new byte[0];
    // FPDFFile is refreshed from the document because the DSS objects created later belong to that
    // file.
    FPDFFile = FDocument.getPDFFile();
    TSBBoolean.assign(false).fpcDeepCopy(addedNewItems);
    TSBBoolean.assign(false).fpcDeepCopy(addedSignRev);
    if (!FCMSLoaded) {
      loadCMS(null, 0,0);
    }
    // The DSS is reloaded before collection, so validation sees the current store and
    // pickMissingRevocationInfo compares against it.
    FDocument.reloadRevocationInfoFromDSS();
    if (FAutoCollectRevocationInfo) {
      validateChainAndCollectRevocationInfo(null);
    }
    TElPDFPublicKeyRevocationInfo missing = new TElPDFPublicKeyRevocationInfo();
    try {
      pickMissingRevocationInfo(missing);
      // FCollectedRevocationInfo serves as the VRI set, so only collected items are referenced
      // from the signature's VRI entry.
      if (appendRevocationInfoToDSS(missing, FCollectedRevocationInfo)) {
        TSBBoolean.assign(true).fpcDeepCopy(addedSignRev);
      }
    } finally {
      Object[] missingRef = {missing};
      SBUtils.freeAndNil(missingRef);
      missing = (TElPDFPublicKeyRevocationInfo) missingRef[0];
    }
    return result;
  }

  public static final int getRevInfoSize(SignatureSizeContext ctx, TElPDFPublicKeyRevocationInfo data, boolean dss, boolean addlOverhead) {
    // Estimates the bytes revocation data adds: mul is 1 with addlOverhead plus 1 for dss, each
    // item costs its size plus 32 times mul, and OCSP adds 48 once for the DSS. Example: both
    // flags and one 1000-byte certificate give 128 + (1000 + 32) * 2 = 2192; with neither flag the
    // result is 0.
    int result = 0;
    int mul = 0;
    if (!addlOverhead) {
      result = 0;
      mul = 0;
    } else {
      result = 128;
      mul = 1;
    }
    if (dss) {
      mul++;
    }
    int tmp1 = data.getCertificates().getCount() - 1;
    if (tmp1 >= 0) {
      int i = -1;
      do {
        i++;
        result = result + (data.getCertificates().getCertificate(i).getCertificateSize() + 32) * mul;
      } while (tmp1 > i);
    }
    int tmp2 = data.getCRLCount() - 1;
    if (tmp2 >= 0) {
      int i = -1;
      do {
        i++;
        result = result + (data.getCRL(i).getCRLSize() + 32) * mul;
      } while (tmp2 > i);
    }
    if (data.getOCSPResponseCount() > 0) {
      if (dss) {
        result = result + 48;
      }
      int tmp3 = data.getOCSPResponseCount() - 1;
      if (tmp3 >= 0) {
        int i = -1;
        do {
          i++;
          byte [] ocsp = data.getOCSPResponse(i);
          result = result + ((( ocsp != null) ? ocsp.length : 0) + 32) * mul;
        } while (tmp3 > i);
      }
    }
    // Other-info entries are counted once, without mul, and only with addlOverhead.
    if (addlOverhead && (data.getOtherInfo().getCount() > 0)) {
      int tmp4 = data.getOtherInfo().getCount() - 1;
      if (tmp4 >= 0) {
        int i = -1;
        do {
          i++;
          byte [] infoval = data.getOtherInfo().getValue(i);
          byte [] infooid = data.getOtherInfo().getOID(i);
          result = result + ((( infoval != null) ? infoval.length : 0) + (( infooid != null) ? infooid.length : 0) + 32);
        } while (tmp4 > i);
      }
    }
    return result;
  }

  public static final int getCertStorageCertsSize(SignatureSizeContext ctx, TElPDFPublicKeyRevocationInfo dssinfo, TElPDFPublicKeyRevocationInfo custinfo) {
    // Adds size plus 32 for each storage certificate not already in either revocation container;
    // returns 0 without a storage.
    int result = 0;
    if (ctx.handler.getCertStorage() == null) {
      return result;
    }
    int tmp1 = ctx.handler.getCertStorage().getCount() - 1;
    if (tmp1 >= 0) {
      int i = -1;
      do {
        i++;
        if ((dssinfo.getCertificates().indexOf(ctx.handler.getCertStorage().getCertificate(i)) < 0) && (custinfo.getCertificates().indexOf(ctx.handler.getCertStorage().getCertificate(i)) < 0)) {
          result = result + (ctx.handler.getCertStorage().getCertificate(i).getCertificateSize() + 32);
        }
      } while (tmp1 > i);
    }
    return result;
  }

  @Override
  protected int getEstimatedSignatureSize(boolean isPreview) {
    // Returns the byte count to reserve for the signature. Ordinal 3 returns the predefined size,
    // ordinals 1 and 2 sum estimates for the certificate, revocation data and timestamp, and every
    // other ordinal gives 32764, or 16384 without the adbe attribute.
    int result = 0;
    SignatureSizeContext ctx = new SignatureSizeContext();
    TElTSPReply reply = new TElTSPReply();
    byte [] hash = new byte[0];
    byte [] reps = new byte[0];
    ctx.handler = this;
    switch (ctx.handler.FSignatureSizeEstimationStrategy.fpcOrdinal()) {
      default : 
      {
        result = 32764;
      }
      break;
      case 3 : 
      {
        result = ctx.handler.FPredefinedSignatureSize;
        return result;
      }
      
    }
    // Example: strategy 0 with the adbe attribute disabled returns 16384.
    if ((ctx.handler.FSignatureSizeEstimationStrategy.fpcOrdinal() != 1) && (ctx.handler.FSignatureSizeEstimationStrategy.fpcOrdinal() != 2)) {
      if (!ctx.handler.FIncludeRevocationInfoToAdbeAttribute) {
        result = 16384;
      }
      return result;
    }
    result = 0;
    // Document timestamps take 8192, or 20480 when timestamp revocation data is collected.
    if (ctx.handler.FPAdESSignatureType.fpcOrdinal() == 2) {
      if (!ctx.handler.FCollectRevInfoForTimestamps) {
        result = 8192;
      } else {
        result = 20480;
      }
      return result;
    }
    int idx = -1;
    // Preview and remote mode take the index from the remote parameters and need no private key;
    // otherwise the first certificate with a private key is used, as in internalSignHash.
    if (isPreview || ctx.handler.FRemoteSigningMode) {
      idx = 0;
      if (ctx.handler.FRemoteSigningParams != null) {
        idx = ctx.handler.FRemoteSigningParams.getCertificateIndex();
      }
      if (idx < 0 || ctx.handler.getCertStorage() == null || ctx.handler.getCertStorage().getCount() <=idx) {
        idx = -1;
      }
    } else {
      if (ctx.handler.getCertStorage() != null) {
        int tmp1 = ctx.handler.getCertStorage().getCount() - 1;
        if (tmp1 >= 0) {
          int i = -1;
          do {
            i++;
            if (ctx.handler.getCertStorage().getCertificate(i).getPrivateKeyExists()) {
              idx = i;
              break;
            }
          } while (tmp1 > i);
        }
      }
    }
    if (idx != -1) {
      ctx.handler.FCollectedRevocationInfo.clear();
      if (ctx.handler.getAutoCollectRevocationInfo()) {
        // This fills FCollectedRevocationInfo, which internalSignHash may keep when reuse is
        // enabled.
        ctx.handler.validateChainAndCollectRevocationInfo(ctx.handler.getCertStorage().getCertificate(idx));
      }
      // 192 is a fixed base. CAdES-based signatures count revocation data for the DSS and, if
      // enabled, the attribute; basic signatures count it for the attribute only.
      result = result + 192;
      if (ctx.handler.FPAdESSignatureType.fpcOrdinal() == 1) {
        result = result + getRevInfoSize(ctx, ctx.handler.FCollectedRevocationInfo, true, ctx.handler.FIncludeRevocationInfoToAdbeAttribute) + getRevInfoSize(ctx, ctx.handler.FCustomRevocationInfo, true, ctx.handler.FIncludeRevocationInfoToAdbeAttribute);
      }  
      else if (ctx.handler.FPAdESSignatureType.fpcOrdinal() == 0) {
        result = result + getRevInfoSize(ctx, ctx.handler.FCollectedRevocationInfo, false, true) + getRevInfoSize(ctx, ctx.handler.FCustomRevocationInfo, false, true);
      }
      result = result + getCertStorageCertsSize(ctx, ctx.handler.FCollectedRevocationInfo, ctx.handler.FCustomRevocationInfo) + 64;
      int issuerSize = 0;
      {
        int tmp2 = ctx.handler.getCertStorage().getCertificate(idx).getIssuerRDN().getCount() - 1;
        int i = -1;
        if (tmp2 >= 0) {
          do {
            i++;
            byte [] valIss = ctx.handler.getCertStorage().getCertificate(idx).getIssuerRDN().getValue(i);
            byte [] oidIss = ctx.handler.getCertStorage().getCertificate(idx).getIssuerRDN().getOID(i);
            issuerSize = issuerSize + ((( valIss != null) ? valIss.length : 0) + (( oidIss != null) ? oidIss.length : 0) + 24);
          } while (tmp2 > i);
        }
      }
      result = result + issuerSize;
      {
        byte [] snum = ctx.handler.getCertStorage().getCertificate(idx).getSerialNumber();
        result = result + (((( snum != null) ? snum.length : 0) + 16));
      }
      // Non-RSA keys add a flat 3072; RSA keys add the key size in bytes plus 40, so a 2048-bit
      // key adds 256 + 16 + 24 = 296.
      if (!(ctx.handler.getCertStorage().getCertificate(idx).getKeyMaterial() instanceof TElRSAKeyMaterial)) {
        result = result + 3072;
      } else {
        result = result + ((ctx.handler.getCertStorage().getCertificate(idx).getPublicKeySize() >>> 3) + 16) + 24;
      }
      {
        // the issuer name size is counted a second time, together with a fixed overhead
        result = result + issuerSize + 420;
      }
      if (ctx.handler.FTSPClient != null) {
        // Strategy 2 requests a real timestamp over a new array of the digest's length and adds
        // the reply's length; otherwise, or when the request fails, 8192 is added.
        if (ctx.handler.FSignatureSizeEstimationStrategy.fpcOrdinal() != 2) {
          result = result + 8192;
        } else {
          ctx.handler.FTSPClient.setHashAlgorithm(ctx.handler.FHashAlgorithm);
          hash = (byte [])system.fpc_setlength_dynarr_generic(hash, new byte[SBUtils.getDigestSizeBits(ctx.handler.FHashAlgorithm) >>> 3], false, true);
          try {
            int tmp3 = ctx.handler.FTSPClient.timestamp(hash, reply);
            int tmp4 = reply.ServerResult;
            int tmp5 = reply.FailureInfo;
            reps = reply.ReplyCMS;
            if (tmp3 != 0) {
              result = result + 8192;
            } else {
              result = result + ((( reps != null) ? reps.length : 0));
            }
          } finally {
            byte [][] tempHash = new byte[][]{hash};
            system.fpc_initialize_array_dynarr(tempHash, 0);
            tempHash[0] = hash;
            SBUtils.releaseArray(tempHash);
            hash = tempHash[0];
            byte [][] tempReps = new byte[][]{reps};
            system.fpc_initialize_array_dynarr(tempReps, 0);
            tempReps[0] = reps;
            SBUtils.releaseArray(tempReps);
            reps = tempReps[0];
          }
        }
        if (ctx.handler.FCollectRevInfoForTimestamps) {
          result = result + 16384;
        }
        // The 32764 cap is applied only when a TSP client is set.
        if (result > 32764) {
          result = 32764;
        }
      }
    } else if (isPreview || ctx.handler.FRemoteSigningMode) {
      // Without a usable certificate, preview and remote mode fall back to fixed sizes, while
      // local signing fails with error 721201.
      if (!ctx.handler.FIncludeRevocationInfoToAdbeAttribute) {
        result = 16384;
      } else {
        result = 32764;
      }
    } else {
      throw new EElPDFAdvancedPublicKeySecurityHandlerError(721201, "No signing certificate found");
    }
    return result;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  private static final class CreateProcVarType extends FpcBaseProcVarType {
    
    
    public CreateProcVarType(){}
    public CreateProcVarType(Object aSelf, String aMethodName, Class<?>[] argTypes){
      super(aSelf, aMethodName, argTypes);
    }
    
    public CreateProcVarType(TMethod tm){
      super(tm);
    }
    
    public final TElPDFAdvancedPublicKeySecurityHandler invoke(){
      return (TElPDFAdvancedPublicKeySecurityHandler)invokeObjectFunc(new Object[0]);
    }
    
  }

  /**
   * Ignores cls and always constructs this class.
   */
  public static TElPDFAdvancedPublicKeySecurityHandler create__fpcvirtualclassmethod__(Class<? extends TElPDFSecurityHandler> cls){
    TElPDFAdvancedPublicKeySecurityHandler result = new TElPDFAdvancedPublicKeySecurityHandler();
    return result;
  }

  public static TElPDFAdvancedPublicKeySecurityHandler create(Class<? extends TElPDFSecurityHandler> cls){
    // Binds a procedure variable to cls and the factory method's name and returns the result of
    // invoking it.
    CreateProcVarType tmt = new CreateProcVarType();
    new CreateProcVarType(cls,"create__fpcvirtualclassmethod__",new Class[]{Class.class}).fpcDeepCopy(tmt);
    return tmt.invoke();
  }

  public boolean getAutoCollectRevocationInfo()
  {
    return FAutoCollectRevocationInfo;
  }

  public TElSignedCMSMessage getCMS()
  {
    return FCMS;
  }

  public boolean getCollectRevInfoForTimestamps()
  {
    return FCollectRevInfoForTimestamps;
  }

  public TElPDFPublicKeyRevocationInfo getCustomRevocationInfo()
  {
    return FCustomRevocationInfo;
  }

  public boolean getDeepValidation()
  {
    return FDeepValidation;
  }

  @Override
  public String getDescription()
  {
    return "PAdES signature handler";
  }

  public TElClientTSPInfo getDocumentTimestamp()
  {
    return FDocTimestamp;
  }

  public TSBPAdESExtensionIdentifierMode getExtensionIdentifierMode()
  {
    TSBPAdESExtensionIdentifierMode peimNoExtensionIdentifier = TSBPAdESExtensionIdentifierMode.peimNoExtensionIdentifier;
    return FExtensionIdentifierMode;
  }

  public boolean getForceCompleteChainValidation()
  {
    return FForceCompleteChainValidation;
  }

  public boolean getIgnoreChainValidationErrors()
  {
    return FIgnoreChainValidationErrors;
  }

  public boolean getIncludeRevocationInfoToAdbeAttribute()
  {
    return FIncludeRevocationInfoToAdbeAttribute;
  }

  @Override
  public String getName()
  {
    return "EldoS.ObnoRix.PAdES";
  }

  public boolean getOfflineMode()
  {
    return FOfflineMode;
  }

  public TSBPDFAfterSignEvent getOnAfterSign()
  {
    TSBPDFAfterSignEvent result = new TSBPDFAfterSignEvent(); 
    FOnAfterSign.fpcDeepCopy(result);
    return result;
  }

  public TSBPDFBeforeSignEvent getOnBeforeSign()
  {
    TSBPDFBeforeSignEvent result = new TSBPDFBeforeSignEvent(); 
    FOnBeforeSign.fpcDeepCopy(result);
    return result;
  }

  // Event getters return a copy of the stored handler
  public TSBPDFCertValidatorFinishedEvent getOnCertValidatorFinished()
  {
	TSBPDFCertValidatorFinishedEvent result = new TSBPDFCertValidatorFinishedEvent();
    FOnCertValidatorFinished.fpcDeepCopy(result);
    return result;
  }

  public TSBPDFCertValidatorPreparedEvent getOnCertValidatorPrepared()
  {
	TSBPDFCertValidatorPreparedEvent result = new TSBPDFCertValidatorPreparedEvent();
    FOnCertValidatorPrepared.fpcDeepCopy(result);
    return result;
  }

  public TSBPDFRemoteSignEvent getOnRemoteSign()
  {
	TSBPDFRemoteSignEvent result = new TSBPDFRemoteSignEvent();
    FOnRemoteSign.fpcDeepCopy(result);
    return result;
  }

  public int getPAdESOptions()
  {
    return FPAdESOptions;
  }

  public TSBPAdESSignatureType getPAdESSignatureType()
  {
    TSBPAdESSignatureType result = TSBPAdESSignatureType.pastBasic;
    result = FPAdESSignatureType;
    return result;
  }

  public int getPredefinedSignatureSize()
  {
    return FPredefinedSignatureSize;
  }

  public boolean getRemoteSigningMode()
  {
    return FRemoteSigningMode;
  }

  public boolean getReuseCollectedRevocationInfo()
  {
    return FReuseCollectedRevocationInfo;
  }

  public TSBPAdESSignatureSizeEstimationStrategy getSignatureSizeEstimationStrategy()
  {
    TSBPAdESSignatureSizeEstimationStrategy result = TSBPAdESSignatureSizeEstimationStrategy.psesBasic;
    result = FSignatureSizeEstimationStrategy;
    return result;
  }

  public TSBCMSAdvancedSignatureValidity getValidationDetails()
  {
    TSBCMSAdvancedSignatureValidity result = TSBCMSAdvancedSignatureValidity.casvValid;
    result = FValidationDetails;
    return result;
  }

  public String getValidationMessage()
  {
    return FValidationMessage;
  }

  public Date getValidationMoment()
  {
    return FValidationMoment;
  }

  public void setAutoCollectRevocationInfo(boolean Value)
  {
    FAutoCollectRevocationInfo = Value;
  }

  public void setCollectRevInfoForTimestamps(boolean Value)
  {
    FCollectRevInfoForTimestamps = Value;
  }

  public void setDeepValidation(boolean Value)
  {
    FDeepValidation = Value;
  }

  public void setExtensionIdentifierMode(TSBPAdESExtensionIdentifierMode Value)
  {
    FExtensionIdentifierMode = Value;
  }

  public void setForceCompleteChainValidation(boolean Value)
  {
    FForceCompleteChainValidation = Value;
  }

  public void setIgnoreChainValidationErrors(boolean Value)
  {
    FIgnoreChainValidationErrors = Value;
  }

  public void setIncludeRevocationInfoToAdbeAttribute(boolean Value)
  {
    FIncludeRevocationInfoToAdbeAttribute = Value;
  }

  public void setOfflineMode(boolean Value)
  {
    FOfflineMode = Value;
  }

  // Event setters copy the given handler into the stored one
  public void setOnAfterSign(TSBPDFAfterSignEvent Value)
  {
    Value.fpcDeepCopy(FOnAfterSign);
  }

  public void setOnBeforeSign(TSBPDFBeforeSignEvent Value)
  {
    Value.fpcDeepCopy(FOnBeforeSign);
  }

  public void setOnCertValidatorFinished(TSBPDFCertValidatorFinishedEvent Value)
  {
    Value.fpcDeepCopy(FOnCertValidatorFinished);
  }

  public void setOnCertValidatorPrepared(TSBPDFCertValidatorPreparedEvent Value)
  {
    Value.fpcDeepCopy(FOnCertValidatorPrepared);
  }

  public void setOnRemoteSign(TSBPDFRemoteSignEvent Value)
  {
    Value.fpcDeepCopy(FOnRemoteSign);
  }

  public void setPAdESOptions(int Value)
  {
    FPAdESOptions = Value;
  }

  public void setPAdESSignatureType(TSBPAdESSignatureType Value)
  {
    FPAdESSignatureType = Value;
  }

  public void setPredefinedSignatureSize(int Value)
  {
    FPredefinedSignatureSize = Value;
  }

  public void setRemoteSigningMode(boolean Value)
  // Enables or disables the remote signing mode.
  {
    FRemoteSigningMode = Value;
  }

  public void setReuseCollectedRevocationInfo(boolean Value)
  {
    FReuseCollectedRevocationInfo = Value;
  }

  public void setSignatureSizeEstimationStrategy(TSBPAdESSignatureSizeEstimationStrategy Value)
  {
    FSignatureSizeEstimationStrategy = Value;
  }

  public void setValidationMoment(Date Value)
  {
    FValidationMoment = Value;
  }

  // Rethrows any throwable without declaring it as checked
  private static <T extends Throwable> RuntimeException rethrow$(Throwable e) throws T
  {
    // The cast to T is unchecked and erased, so the original throwable leaves unchanged; callers
    // write throw rethrow$(e) only to satisfy flow analysis.
    throw (T) e;
  }

  // Procedure variable wrapper whose invocation yields a handler instance
  private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType
  {
    public VirtualClassMethodProcVar()
    {
    }
    public VirtualClassMethodProcVar(final Object self, final String name, final Class[] params)
    {
      super(self, name, params);
    }
    public VirtualClassMethodProcVar(final TMethod method)
    {
      super(method);
    }
    public final TElPDFAdvancedPublicKeySecurityHandler invoke()
    {
      return (TElPDFAdvancedPublicKeySecurityHandler)invokeObjectFunc(new Object[]{});
    }
  }
} // class TElPDFAdvancedPublicKeySecurityHandler
