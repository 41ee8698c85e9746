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
import obnorix.PDF.TSBPDFPublicKeySignatureType;
import obnorix.PKI.SBCMS;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TElSignedCMSMessage;

/**
 * PDF public-key signature handler that keeps one CMS signed message with a single signer slot and
 * maps the PAdES signature type onto the SubFilter value written into or read from the signature
 * dictionary.
 */
public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler
{
    protected boolean FRemoteSigningMode;
    protected TSBPDFBeforeSignEvent FOnBeforeSign = new TSBPDFBeforeSignEvent();
    protected TSBPDFAfterSignEvent FOnAfterSign = new TSBPDFAfterSignEvent();
    protected TSBPDFCertValidatorPreparedEvent FOnCertValidatorPrepared = new TSBPDFCertValidatorPreparedEvent();
    protected TSBPDFCertValidatorFinishedEvent FOnCertValidatorFinished = new TSBPDFCertValidatorFinishedEvent();
    protected TSBPDFRemoteSignEvent FOnRemoteSign = new TSBPDFRemoteSignEvent();
    protected TSBPAdESExtensionIdentifierMode FExtensionIdentifierMode;
    protected boolean FOfflineMode;
    protected TElDCAsyncState FAsyncState;
    protected TSBDCAsyncSignMethod FAsyncSignMethod;
    protected TElDCParameters FAsyncSignPars;
    protected byte[] FAsyncSignData;
    protected boolean FCollectRevInfoForTimestamps;

    @Override
    protected boolean isSignatureFormatSupported(String signFormat)
    {
        // Only these five SubFilter values are accepted; the comparison is an exact string match,
        // so a value differing in case is rejected.
        return (system.fpc_unicodestr_compare_equal(signFormat, "adbe.pkcs7.detached") == 0) || (system.fpc_unicodestr_compare_equal(signFormat, "ETSI.CAdES.detached") == 0) || (system.fpc_unicodestr_compare_equal(signFormat, "ETSI.RFC3161") == 0) || (system.fpc_unicodestr_compare_equal(signFormat, "adbe.pkcs7.sha1") == 0) || (system.fpc_unicodestr_compare_equal(signFormat, "PBAD.PAdES") == 0);
    }

    @Override
    public void reset()
    {
        super.reset();
        // The CMS is rebuilt rather than cleared in place so that signature slot 0 always exists;
        // the code below reads slot 0 and would fail if it were missing.
        FCMS.clearSignatures();
        FCMS.createNew(SBUtils.emptyArray(), 0, 0);
        FCMS.addSignature();
        FCMS.getSignature(0).setContentType(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
        // The certificate and message digest go into signed attributes, and the signing-time
        // attribute is stripped.
        FCMS.getSignature(0).setSigningOptions(((FCMS.getSignature(0).getSigningOptions() | (SBCMS.csoIncludeCertToAttributes | SBCMS.csoInsertMessageDigests)) & ~SBCMS.csoInsertSigningTime));
        FCMS.getSignature(0).getSigningCertificate().setSigned(true);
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
        // This gives the OLE date for zero, whereas initialize uses emptyDateTime; the two paths
        // do not necessarily produce the same empty moment.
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
        // Remote signing parameters are released on reset and left null until set again.
        Object[] tempObj0_ = {FRemoteSigningParams};
        SBUtils.freeAndNil(tempObj0_);
        FRemoteSigningParams = (TElRemoteSigningParams) tempObj0_[0];
        FExtensionIdentifierMode = TSBPAdESExtensionIdentifierMode.peimNoExtensionIdentifier;
        FOfflineMode = false;
        FCollectRevInfoForTimestamps = false;
    }

    protected TElClientTSPInfo FDocTimestamp;
    protected TElPDFPublicKeyRevocationInfo FCustomRevocationInfo;
    protected TElPDFPublicKeyRevocationInfo FCollectedRevocationInfo;
    protected int FPredefinedSignatureSize;
    protected boolean FLegacyNonDetachedSig;
    protected int FPAdESOptions;
    protected TSBPAdESSignatureSizeEstimationStrategy FSignatureSizeEstimationStrategy;
    protected TElRemoteSigningParams FRemoteSigningParams;
    protected boolean FReuseCollectedRevocationInfo;
    protected TSBPAdESSignatureType FPAdESSignatureType;
    protected boolean FAutoCollectRevocationInfo;
    protected TElSignedCMSMessage FCMS;
    protected TElMemoryStream FCMSDataStream;
    protected boolean FCMSLoaded;
    protected TElMemoryStream FCMSStream;
    protected boolean FDeepValidation;
    protected boolean FForceCompleteChainValidation;
    protected boolean FIgnoreChainValidationErrors;
    protected boolean FIncludeRevocationInfoToAdbeAttribute;
    protected TSBCMSAdvancedSignatureValidity FValidationDetails;
    protected String FValidationMessage;
    protected Date FValidationMoment;

    @Override
    protected void initialize()
    {
        super.initialize();
        FPAdESSignatureType = TSBPAdESSignatureType.pastEnhanced;
        FCMSStream = new TElMemoryStream();
        FCMSDataStream = new TElMemoryStream();
        FCMS = new TElSignedCMSMessage();
        // The same single-signer setup as in reset, so a new handler and a reset handler start
        // with an identical CMS layout.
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
        // The hash algorithm is kept as its library numeric constant and is not changed here.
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

    @Override
    protected void finalizeHandler()
    {
        // Each owned object is freed through a one-element array so that freeAndNil can also null
        // the field; after this method every field is null or empty.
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
        FAsyncSignPars = null;
        byte[][] tempObj9_ = {FAsyncSignData};
        SBUtils.releaseArray(tempObj9_);
        FAsyncSignData = tempObj9_[0];
        // The base class finalizes last, after this class has dropped its own resources.
        super.finalizeHandler();
    }

    @Override
    protected boolean getSignatureInfo(String[] signer, String[] emailAddress, String[] signingTime)
    {
        // Ordinals 0 and 1 are the basic and enhanced types, which carry a signer and time the
        // base class can read; any other type, such as a document timestamp, reports empty strings
        // and false.
        switch ((int) getPAdESSignatureType().fpcOrdinal())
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

    @Override
    protected void loadCustomSignatureProps(TElPDFDictionary sig, short filter)
    {
        super.loadCustomSignatureProps(sig, filter);
        // The loaded SubFilter decides the PAdES type. adbe.pkcs7.sha1 is basic but marked as a
        // legacy non-detached signature, and a SubFilter not listed here raises an error before
        // any CMS is loaded.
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
                        // A document timestamp also loads its timestamp token before the CMS is
                        // parsed.
                        loadTimestamp();
                    }
                    else
                        throw new EElPDFAdvancedPublicKeySecurityHandlerError(721197, "Unsupported security handler subfilter (%s)", FSubfilter);
                }

            }

        }

        // The CMS is loaded for every accepted SubFilter, including document timestamps.
        loadCMS(null, 0, 0);
    }

    // Adds (or updates) a developer extension entry in the catalog's Extensions dictionary;
    // an existing entry is left untouched when keepExisting is set.
    public static final void addExtension(SaveSignaturePropsContext context, String name, String baseVersion, int extensionLevel, boolean keepExisting)
    {
        boolean added;
        added = false;
        TElPDFDictionary extension = SBPDFCore.getDictionaryObjectFromDictionary(context.Exts, name, false);
        // A new dictionary is created only when the entry is absent. With keepExisting set, an
        // existing entry is not touched at all, not even its version fields.
        if ((extension == null) || !keepExisting)
        {
            if (extension == null)
            {
                extension = new TElPDFDictionary(context.self.FPDFFile);
                added = true;
                extension.setRender(true);
            }

            context.Obj = extension.getItemByName(SBUtils.bytesOfString("BaseVersion"));
            // A present value of the wrong PDF type is replaced by adding a new entry rather than
            // being cast.
            if ((context.Obj == null) || !(context.Obj instanceof TElPDFName))
            {
                SBPDFCore.addNameObjectToDictionary(extension, "BaseVersion", baseVersion);
            }
            else
                ((TElPDFName) context.Obj).setName(baseVersion);

            context.Obj = extension.getItemByName(SBUtils.bytesOfString("ExtensionLevel"));
            if ((context.Obj == null) || !(context.Obj instanceof TElPDFReal))
            {
                SBPDFCore.addIntObjectToDictionary(extension, "ExtensionLevel", extensionLevel);
            }
            else
                ((TElPDFReal) context.Obj).setIntValue(extensionLevel);

            // Only a newly created dictionary is attached, because an existing one is already
            // referenced from Exts.
            if (added)
            {
                context.Exts.add(name, extension);
            }

        }

    }

    @Override
    protected void saveCustomSignatureProps(TElPDFDictionary sig)
    {
        String filterName;
		SaveSignaturePropsContext context = new SaveSignaturePropsContext();
		context.hiddenExts = null;
		context.hiddenObj = null;
		context.self = this;
        // Ordinals: 2 is a document timestamp, 1 is enhanced, and 0 is basic. Enhanced writes
        // PBAD.PAdES only when the poCreatePBADCompatibleSignature bit is set in the options.
        switch ((int) context.self.FPAdESSignatureType.fpcOrdinal())
        {
            case 2 : 
                SBPDFCore.addNameObjectToDictionary(sig, "Type", "DocTimeStamp");
                filterName = "ETSI.RFC3161";
                break;
            case 1 : 
                if (SBPAdES.poCreatePBADCompatibleSignature == (context.self.FPAdESOptions & SBPAdES.poCreatePBADCompatibleSignature))
                    filterName = "PBAD.PAdES";
                else
                    filterName = "ETSI.CAdES.detached";

                break;
            case 0 : 
                filterName = "adbe.pkcs7.detached";
                break;
            default:
                // Any other type writes a SubFilter that isSignatureFormatSupported rejects when
                // the document is read back.
                filterName = "UNKNOWN";
                break;
        }

        SBPDFCore.addNameObjectToDictionary(sig, "SubFilter", filterName);
        String[] tempObj0_ = {filterName};
        SBUtils.releaseString(tempObj0_);
        filterName = tempObj0_[0];
        // Mode 0 leaves the catalog alone, so no Extensions dictionary is created.
        if (context.self.FExtensionIdentifierMode.fpcOrdinal() != 0)
        {
            TElPDFDictionary dict = context.self.getDocumentCatalog();

			context.Exts = SBPDFCore.getDictionaryObjectFromDictionary(dict, "Extensions", false);
            if (context.Exts == null)
            {
                context.Exts = new TElPDFDictionary(context.self.FPDFFile);
                context.Exts.setRender(true);
                dict.add(SBUtils.bytesOfString("Extensions"), context.Exts);
                // When the catalog lives in an indirect object, that object is registered with the
                // cross-reference table so the new Extensions entry is saved.
                if (dict.getParent() instanceof TElPDFIndirect)
                    ((TElPDFIndirect) dict.getParent()).xrefAdd();

            }

            switch ((int) context.self.FExtensionIdentifierMode.fpcOrdinal())
            {
                case 1 : 
                    addExtension(context, "ESIC", "1.7", 2, false);
                    break;
                case 2 : 
                    addExtension(context, "ADBE", "1.7", 8, false);
                    break;
                // Mode 3 keeps an existing ADBE entry. Mode 4 always writes ESIC but keeps an
                // existing ADBE entry. Modes 1 and 2 overwrite their entry.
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

    @Override
    protected byte[] initiateAsyncSign(byte[] preSignature, int offset, int length, TSBDCAsyncSignMethod signMethod, TElDCParameters signPars, byte[] signData, TElDCAsyncState[] state)
    {
		byte[] res = null;
		FAsyncSignMethod = signMethod;
        FAsyncSignPars = signPars;
        // The sign data is copied so that later changes by the caller do not affect completion.
        FAsyncSignData = SBBufferUtils.cloneArray(signData);
		byte[] tempVar[] = new byte[1][];
        // The final argument true runs the hash-signing step in async mode, which is expected to
        // fill FAsyncState returned to the caller.
        tempVar[0] = internalSignHash(preSignature, offset, length, true);
        res = tempVar[0];
		state[0] = FAsyncState;
        return res;
    }

    @Override
    protected byte[] completeAsyncSign(byte[] preSignature, TElDCAsyncState state)
    {
		byte[] res = new byte[] {};
		TElMemoryStream tmpStream = new TElMemoryStream();
		TElSignedCMSMessage cms = new TElSignedCMSMessage();

		try
		{
			tmpStream.write(preSignature, 0, preSignature != null ? preSignature.length : 0);
			tmpStream.setPosition(0L);

			cms.open(tmpStream, null, 0L, 0L);
			// The pre-signature must parse to a CMS with at least one signer; only signer 0 is
			// completed.
			if (cms.getSignatureCount() < 1)
			{
				throw new EElPDFSecurityHandlerError(721409, "Pre-signature is bad");
			}

			TElCMSSignature signature = cms.getSignature(0);
			signature.completeAsyncSign(state);
			// The timestamp is added after the async signature value is in place, since it covers
			// that value.
			if (this.getTSPClient() != null)
			{
				signature.addTimestamp(this.getTSPClient());
			}

			TElMemoryStream cmsStream = new TElMemoryStream();
			try
			{
				cms.save(cmsStream);
				// The stream size is cast to int, so a CMS over 2 GB would not fit into the byte
				// array.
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
} // class TElPDFAdvancedPublicKeySecurityHandler
