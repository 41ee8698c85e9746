/*
 * Signs and checks Office Open XML packages with XML digital signatures, and leaves the
 * package-specific XML objects to subclasses. Callers first fill a list of signed parts (whole
 * parts or filtered relationship parts) and then call a sign overload. That overload creates a
 * signature part linked from the origin part, can add certificate parts, and hands off to
 * internalSign. internalSign builds the manifest object, writes the signature and marks the
 * handler calculated, after which signed-part edits are refused. Validation parses the signature
 * part through loadFromPart, rebuilds the part list from its manifest and runs internalValidate.
 * The async overloads wrap the same sign path between beginAsyncOperation and endAsyncOperation,
 * and completeAsyncSign finishes it later.
 */
package obnorix.Office;

import java.io.ByteArrayOutputStream;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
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
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBObject;
import obnorix.DC.TElDCParameters;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XMLSecurity.SBXMLSec;
import obnorix.XMLSecurity.TElXAdESProcessor;
import obnorix.XMLSecurity.TElXAdESSigner;
import obnorix.XMLSecurity.TElXAdESVerifier;
import obnorix.XMLSecurity.TElXMLC14NTransform;
import obnorix.XMLSecurity.TElXMLKeyInfoData;
import obnorix.XMLSecurity.TElXMLKeyInfoX509Data;
import obnorix.XMLSecurity.TElXMLManifest;
import obnorix.XMLSecurity.TElXMLObject;
import obnorix.XMLSecurity.TElXMLObjectList;
import obnorix.XMLSecurity.TElXMLProperties;
import obnorix.XMLSecurity.TElXMLProperty;
import obnorix.XMLSecurity.TElXMLReference;
import obnorix.XMLSecurity.TElXMLReferenceList;
import obnorix.XMLSecurity.TElXMLSignatureProperties;
import obnorix.XMLSecurity.TElXMLSigner;
import obnorix.XMLSecurity.TElXMLVerifier;

public abstract class TElOfficeOpenXMLBaseSignatureHandler extends TElOfficeOpenXMLCustomSignatureHandler
{
    /**
     * Event holders stay for the handler's whole life: the setters write into them and the getters
     * hand out filled copies. The do* methods fire an event only when its method code is non-null,
     * so an empty holder is a no-op.
     */
    protected TSBOfficeXMLPrepareSignatureEvent FOnPrepareSignature = new TSBOfficeXMLPrepareSignatureEvent();
	protected TSBOfficeXMLBeforeSignEvent FOnBeforeSign = new TSBOfficeXMLBeforeSignEvent();
    protected TSBOfficeXMLAfterSignEvent FOnAfterSign = new TSBOfficeXMLAfterSignEvent();

    /**
     * Owned list of TElOfficeOpenXMLSignedPart entries. deleteSignedPart and reset free them, and
     * Destroy frees the list. Most add paths refuse a URI that is already present, using
     * comparePartURI through getSignedPartByURI.
     */
    protected ArrayList FSignedParts /* of TElOfficeOpenXMLSignedPart */ = new ArrayList();
    /**
     * internalSign writes this into the idSignatureTime property, setting it to the current UTC
     * time when it is empty. loadFromPart fills it back from a loaded signature, and reset clears
     * it.
     */
    protected TElOfficeXMLSignatureTime FSignatureTime = new TElOfficeXMLSignatureTime();
    /**
     * Owned storage of candidate signer certificates. loadCertificates fills it from certificate
     * parts and from the signature's KeyInfo, validate() searches it before FCertStorage, reset
     * clears it and Destroy frees it.
     */
    protected TElCustomCertStorage FCertificates = new TElMemoryCertStorage(null);
	/**
	 * The value is copied into every signed part when that part is created, and into the XAdES
	 * settings and the package object reference. A change therefore reaches only parts added
	 * afterwards. reset puts it back to 1, and loadFromPart overwrites it from the loaded
	 * #idPackageObject reference.
	 */
	protected short FDigestMethod = 1;
    /**
     * Caller-supplied storage that is only searched last by validate(). The handler never frees
     * it, so it must outlive the validation calls.
     */
    protected TElCustomCertStorage FCertStorage;
    /**
     * Becomes the ID of the Signature element, and "#" plus it is the target of the signature time
     * property. loadFromPart replaces it with the ID found in a loaded signature.
     */
    protected String FSignatureId = "idSignature1";

    /**
     * When non-empty, createSignaturePart first tries a part of exactly this name beside the
     * origin part. It falls back to sigN.xml when that name is taken.
     */
    protected String FSignatureName;
    /**
     * Embedding mode used by the sign overloads without an explicit mode and by the one-argument
     * completeAsyncSign.
     */
    protected TSBOfficeOpenXMLEmbedCertificate FEmbedCertificateDefault = TSBOfficeOpenXMLEmbedCertificate.ecInSignature;
    /**
     * Parsed DOM of the signature part. loadFromPart creates it, updateSignature writes it back,
     * and completeAsyncSign needs it to be non-null.
     */
    protected TElXMLDOMDocument FSignatureDocument = null;
    /**
     * Created by loadFromPart. The validate overloads load the signature lazily when this field or
     * FSignatureDocument is null, and reset frees it.
     */
    protected TElXMLVerifier FVerifier = null;

    // Used in Validate
    protected TElX509Certificate FSignerCertificate = null;
    /**
     * Set only by the validate overloads, to the key data that produced an accepted status. Each
     * validate call first clears it.
     */
    protected TElXMLKeyInfoData FSignerKeyData = null;

    // If the signature part has XAdES object in it, this property references the corresponding processor.
    // If the signature part does not include the XAdES object (default),
    // this property is responsible for creating and managing the XAdES object.
    protected TElXAdESProcessor FXAdESProcessor = null;
    /**
     * Decides whether setXAdESProcessor, generateXAdES and reset free the current processor.
     * loadFromPart and generateXAdES set it to true because they create the processor themselves.
     */
    protected boolean FOwnXAdESProcessor = false;

    // Async op support
    protected boolean FAsyncMode = false;
    /**
     * FAsyncMode is true only between beginAsyncOperation and endAsyncOperation. While it is set,
     * sign accepts a null certificate and internalSign starts a deferred signature instead of
     * computing one.
     */
    protected TElDCAsyncState FAsyncState = null;
    /**
     * Parameters passed to the signer's initiateAsyncSign. endAsyncOperation and reset set this to
     * null again.
     */
    protected TElDCParameters FAsyncPars = null;
    /**
     * Caller-supplied hash, cloned by beginAsyncOperation and passed unchanged to
     * initiateAsyncSign. An empty array is used when no hash is given.
     */
    protected byte[] FAsyncData = SBUtils.emptyArray();


    public TElOfficeOpenXMLBaseSignatureHandler(TSBBaseObject owner)
    {
        super(owner);
    }

    public TElOfficeOpenXMLBaseSignatureHandler()
    {
        super();
    }

    @Override
    public void Destroy()
    {
        // reset runs first, while the fields below still exist, so it can free the signed parts,
        // the DOM, the verifier and an owned XAdES processor. Each freeAndNil call works on a
        // one-slot array whose slot is copied back, which leaves the field null. FCertStorage is
        // left alone because the caller owns it.
        reset();
        Object[] certificatesRef = { FCertificates };
        SBUtils.freeAndNil(certificatesRef);
        FCertificates = (TElCustomCertStorage) certificatesRef[0];
        Object[] signatureTimeRef = { FSignatureTime };
        SBUtils.freeAndNil(signatureTimeRef);
        FSignatureTime = (TElOfficeXMLSignatureTime) signatureTimeRef[0];
        Object[] signedPartsRef = { FSignedParts };
        SBUtils.freeAndNil(signedPartsRef);
        FSignedParts = (ArrayList) signedPartsRef[0];
        String[] signatureIdRef = { FSignatureId };
        SBUtils.releaseString(signatureIdRef);
        FSignatureId = signatureIdRef[0];
        String[] signatureNameRef = { FSignatureName };
        SBUtils.releaseString(signatureNameRef);
        FSignatureName = signatureNameRef[0];
        super.Destroy();
    }


    /// <summary>
    /// Occurs before signing takes place.
    /// </summary>

    public void setOnBeforeSign(TSBOfficeXMLBeforeSignEvent Value)
    {
        // Value's contents are written into the held holder rather than Value itself being kept,
        // as the matching getter shows. A null Value throws NullPointerException.
        Value.fpcDeepCopy(FOnBeforeSign);
    }

    public TSBOfficeXMLBeforeSignEvent getOnBeforeSign()
    {
        // A fresh holder is created and filled from the stored one. The caller receives that new
        // object, never the field itself.
        TSBOfficeXMLBeforeSignEvent result = new TSBOfficeXMLBeforeSignEvent();
        FOnBeforeSign.fpcDeepCopy(result);
        return result;
    }

    /// <summary>
    /// Occurs after the signer is set up and before the signature is generated.
    /// </summary>


    
    public TSBOfficeXMLPrepareSignatureEvent getOnPrepareSignature()
    {
        // Same pattern as getOnBeforeSign: a new holder is returned, filled from the stored
        // prepare-signature event.
        TSBOfficeXMLPrepareSignatureEvent result = new TSBOfficeXMLPrepareSignatureEvent();
        FOnPrepareSignature.fpcDeepCopy(result);
        return result;
    }

    public void setOnPrepareSignature(TSBOfficeXMLPrepareSignatureEvent Value)
    {
        // Writes into the stored holder. doPrepareSignature fires it after the signer has its
        // references and key data but before the signature is generated.
        Value.fpcDeepCopy(FOnPrepareSignature);
    }

    /// <summary>
    /// Occurs after the signing finishes.
    /// </summary>
    
    public void setOnAfterSign(TSBOfficeXMLAfterSignEvent Value)
    {
        // Writes into the stored holder. doAfterSign fires it after saving or starting the async
        // operation, and before the document is written into the signature part.
        Value.fpcDeepCopy(FOnAfterSign);
    }

    public TSBOfficeXMLAfterSignEvent getOnAfterSign()
    {
        // A new holder is filled from the stored after-sign event and returned.
        TSBOfficeXMLAfterSignEvent result = new TSBOfficeXMLAfterSignEvent();
        FOnAfterSign.fpcDeepCopy(result);
        return result;
    }

    /// <summary>
    /// Specifies whether the document was signed.
    /// </summary>
    
    
    public abstract boolean isDocumentSigned();

    /// <summary>
    /// Specifies whether the document core properties are signed.
    /// </summary>
    
    
    public abstract boolean isCorePropertiesSigned();

    /// <summary>
    /// The signature ID.
    /// </summary>
    
    public String getSignatureId()
    {
        return FSignatureId;
    }

    public void setSignatureId(String value)
    {
        // Unlike setDigestMethod there is no calculated-state guard. A change takes effect only on
        // the next internalSign, and loading a signature overwrites it.
        FSignatureId = value;
    }

    public TElOfficeXMLSignatureTime getSignatureTime()
    {
        // Returns the live object, so edits made before signing change the time that internalSign
        // writes. If its value is empty at signing, the current UTC time is used.
        return FSignatureTime;
    }

    /// <summary>
    /// The signature time.
    /// </summary>
    /// 
    /// <remarks>
    /// The component uses this property to add signature time property to the signature.
    /// </remarks>
    

    /// <summary>
    /// A collection of certificates used for validation.
    /// </summary>
    
    
    public TElCustomCertStorage getCertificates()
    {
        // Live storage that loadCertificates fills. Adding certificates here before validate()
        // adds them to the candidates tried.
        return FCertificates;
    }

    /// <summary>
    /// Specifies the certificate storage to use for certificate search.
    /// </summary>
    
    public TElCustomCertStorage getCertStorage()
    {
        return FCertStorage;
    }

    public void setCertStorage(TElCustomCertStorage value)
    {
        // Only the reference is stored. Destroy and reset do not free it.
        FCertStorage = value;
    }

    /// <summary>
    /// Specifies the digest method used to generate signature.
    /// </summary>


    
    public short getDigestMethod()
    {
        return FDigestMethod;
    }

    public final void setDigestMethod(short value)
    {
        // Once a signature is calculated, the digest method is frozen. Before that, a new value
        // reaches only parts added afterwards, because each add method copies FDigestMethod into
        // the part it creates.
        if (getIsCalculated())
            throw new EElOfficeSecurityError(733464, "Cannot modify signature properties (signature already calculated)");

      FDigestMethod = value;
    }

    public TElXMLVerifier getVerifier()
    {
        // Null until loadFromPart has run. reset frees it, so the reference must not be kept
        // across a reset.
        return FVerifier;
    }

	/// <summary>
    /// The reference to the Verifier object.
    /// </summary>
    /// 
    /// <remarks>
    /// This property references the %TElXMLVerifier object after the signature is loaded from its part. 
    /// <important>Do not release this property.</important>
    /// </remarks>

    public TElXAdESProcessor getXAdESProcessor()
    {
        return FXAdESProcessor;
    }

    /// <summary>
    /// The underlying XAdES processor object.
    /// </summary>
    /// 
    /// <remarks>
    /// If the %TElOfficeOpenXMLBaseSignatureHandler.OwnXAdESProcessor property is <b>true</b>, the processor is freed 
    /// when it is replaced or when the handler is reset.
    /// If the signature does not need to have the XAdES qualifying object, leave this property to <b>null</b>.
    /// </remarks>
    
    
    public final void setXAdESProcessor(TElXAdESProcessor value)
    {
        // Nothing happens when the same processor is set again. Otherwise the old one is freed
        // only if it was owned. The ownership flag is not changed, so a new value set while the
        // flag is true is owned and freed later too.
        TElXAdESProcessor oldProcessor = FXAdESProcessor;
        if (oldProcessor != value)
        {
            if (FOwnXAdESProcessor)
            {
                Object[] processorRef = { oldProcessor };
                SBUtils.freeAndNil(processorRef);
                FXAdESProcessor = (TElXAdESProcessor) processorRef[0];
            }
            FXAdESProcessor = value;
        }
    }

    public boolean getOwnXAdESProcessor()
    {
        return FOwnXAdESProcessor;
    }

    public void setOwnXAdESProcessor(boolean value)
    {
        // Must be set together with setXAdESProcessor, because that setter and reset read this
        // flag to decide whether to free the processor.
        FOwnXAdESProcessor = value;
    }

    /// <summary>
    /// The reference to the X.509 certificate that was used to sign or validate the document.
    /// </summary>
    /// 
    /// <remarks>
    /// The component sets this property when it detects the certificate that is associated with the public key 
    /// used to perform the digital signature.
    /// 
    /// <important>Do not release the certificate pointed to by this property.</important>
    /// </remarks>
    
    public TElX509Certificate getSignerCertificate()
    {
        // Set only after a validate call whose status is not ordinal 3. Every validate call first
        // resets it to null.
        return FSignerCertificate;
    }

    /// <summary>
    /// The reference to the XML key data that was used to sign or validate the document.
    /// </summary>
    /// 
    /// <remarks>
    /// The component sets this property when it detects the public key information that is used to perform the digital signature.
    /// If the key information can be found in the X.509 certificate, it is reported through the %TElOfficeOpenXMLBaseSignatureHandler.getSignerCertificate property.
    /// 
    /// <important>Do not release the certificate pointed to by this property.</important>
    /// </remarks>
    
    
    public TElXMLKeyInfoData getSignerKeyData()
    {
        // Filled by validate(keyData) with the caller's object, or by validate() with a KeyInfo
        // entry of the loaded signature that was not X.509.
        return FSignerKeyData;
    }




    /**
     * Guarded dispatch: the event runs only when a method is bound. It receives this handler and
     * the signer that has just saved or started the signature.
     */
    protected void doAfterSign(TElXMLSigner sigProcessor)
    {
        if (FOnAfterSign.method.code != null)
            FOnAfterSign.invoke(this, sigProcessor);

    }

    /**
     * internalSign calls this after the manifest, the signature properties and the custom objects
     * have been added, and just before save or initiateAsyncSign.
     */
    protected void doBeforeSign(TElXMLSigner sigProcessor)
    {
        if (FOnBeforeSign.method.code != null)
            FOnBeforeSign.invoke(this, sigProcessor);

    }

    /**
     * internalSign calls this after the package object reference, the custom references, the key
     * data and the include-key flag are set on the signer, and before generateSignature.
     */
    protected void doPrepareSignature(TElXMLSigner sigProcessor)
    {
        if (FOnPrepareSignature.method.code != null)
            FOnPrepareSignature.invoke(this, sigProcessor);
    }

	/// <summary>
    /// Generate a XAdES signature to be included into the signature.
    /// </summary>
    /// 
    /// <param name="SignatureType">Type of the XAdES signature to generate.</param>
    /// <param name="Signer">The signer certificate of the XAdES signature.</param>
    /// 
    /// <remarks>
    /// Use this method to populate the XAdES properties which are included into the XAdES qualifying properties object.
    /// </remarks>
    
    public final void generateXAdES(short SignatureType, TElX509Certificate Signer)
    {
        // A previous processor is freed only when it was owned. An unowned one is simply dropped.
        // The new TElXAdESSigner is owned from here on, so reset or the next generateXAdES frees
        // it. internalSign picks it up because it is a TElXAdESSigner, and internalSign calls
        // generate() again only while its qualifying properties are null.
        if (FOwnXAdESProcessor)
        {
            Object[] processorRef = { FXAdESProcessor };
            SBUtils.freeAndNil(processorRef);
            FXAdESProcessor = (TElXAdESProcessor) processorRef[0];
        }
        FOwnXAdESProcessor = true;
        TElXAdESSigner procSignature = new TElXAdESSigner(null);
        FXAdESProcessor = procSignature;
        procSignature.setXAdESVersion((short) 3);
        procSignature.setIgnoreTimestampFailure(false);
        // Both XAdES digest settings follow the handler's current digest method. setDigestMethod
        // must therefore be called before generateXAdES for the two to match.
        procSignature.setSignedPropertiesReferenceDigestMethod(FDigestMethod);
        procSignature.setSigningCertificatesDigestMethod(FDigestMethod);
        if (Signer != null)
        {
            // The processor owns this new storage, so the handler does not free it. The signer
            // certificate is added to it without being passed as owned.
            procSignature.setSigningCertificates(new TElMemoryCertStorage(null));
            procSignature.setOwnSigningCertificates(true);
            procSignature.getSigningCertificates().add(Signer, false);
        }

        // The signing time is set before generate runs, and it is taken from the clock here rather
        // than from FSignatureTime.
        procSignature.setSigningTime(SBDateUtils.utcNow());

        procSignature.generate(SignatureType);
    }
	/// <summary>
    /// Generate a XAdES signature to be included into the signature.
    /// </summary>
    /// 
    /// <param name="SignatureType">Type of the XAdES signature to generate.</param>
    /// <param name="Signer">The signer certificate of the XAdES signature.</param>
    /// <param name="TSPClient">The TSP client (time stamp client) to use to make
    /// signature timestamps.</param>
    /// <remarks>
    /// Use this method to populate the XAdES properties which are included into the XAdES qualifying properties object.
    /// </remarks>
    public final void generateXAdES(short SignatureType, TElX509Certificate Signer, TElCustomTSPClient TSPClient)
    {
        // The TSP client is attached after generate has returned. The cast holds because the
        // previous line has just stored a TElXAdESSigner in FXAdESProcessor.
        generateXAdES(SignatureType, Signer);
        ((TElXAdESSigner)FXAdESProcessor).setTSPClient(TSPClient);
    }

    /// <summary>
    /// Returns a signed part at a specified (zero-based) index.
    /// </summary>
    
    
    public final TElOfficeOpenXMLSignedPart getSignedPart(int index)
    {
        // Valid indices run from 0 to count-1. With three parts, index 3 or -1 throws
        // EElOfficeSecurityError with the index in its message.
        if ((index < 0) || ((FSignedParts.getCount()) <= index))
            throw new EElOfficeSecurityError(733187, "Index out of bounds (%d)", index);
        return (TElOfficeOpenXMLSignedPart) FSignedParts.getItem(index);
    }

    /// <summary>
    /// Returns the number of signed parts.
    /// </summary>
    public final int getSignedPartCount()
    {
        // Counts every entry, including relationship parts added by addPartRelationships,
        // addPartRelationshipSourceType and addCounterSignature.
        return FSignedParts.getCount();
    }

    /// <summary>
    /// Returns a signed part with a specified URI.
    /// </summary>

    
    public final TElOfficeOpenXMLSignedPart getSignedPartByURI(String partURI)
    {
        // Linear scan that returns the first entry whose URI comparePartURI matches. An empty list
        // or no match returns null.
        TElOfficeOpenXMLSignedPart result = null;
        for (int i = 0; i <= FSignedParts.getCount() - 1; i++)
            if (SBOfficeXMLCore.comparePartURI(((TElOfficeOpenXMLSignedPart)FSignedParts.getItem(i)).getURI(), partURI) == 0)
                return (TElOfficeOpenXMLSignedPart)FSignedParts.getItem(i);
        return result;
    }

    /// <summary>
    /// Returns a signed relationship part with a specified signed part name.
    /// </summary>
    
    
    public final TElOfficeOpenXMLSignedRelationshipPart getSignedRelationshipPartByPartURI(String partURI)
    {

        // Only relationship entries are considered, and they are matched on the part whose
        // relationships they sign (getPartURI), not on their own .rels URI. No match returns null.
        TElOfficeOpenXMLSignedRelationshipPart result = null;
        for (int i = 0; i <= FSignedParts.getCount() - 1; i++)
            if (((TElOfficeOpenXMLSignedPart)FSignedParts.getItem(i)) instanceof TElOfficeOpenXMLSignedRelationshipPart)
            {
                if (SBOfficeXMLCore.comparePartURI(((TElOfficeOpenXMLSignedRelationshipPart)FSignedParts.getItem(i)).getPartURI(), partURI) == 0)
                    return ((TElOfficeOpenXMLSignedRelationshipPart)FSignedParts.getItem(i));
            }
        return result;
    }

    /// <summary>
    /// Removes a signed part at a specified (zero-based) index.
    /// </summary>
    
    
    public final void deleteSignedPart(int index)
    {
        // The part is freed before its slot is removed. Any reference obtained earlier from
        // getSignedPart is unusable afterwards. An index out of range is not checked here and
        // fails in getItem.
        if (getIsCalculated())
            throw new EElOfficeSecurityError(733490, "Cannot modify signed parts (signature already calculated)");
        ((TElOfficeOpenXMLSignedPart)FSignedParts.getItem(index)).Free();
        FSignedParts.removeAt(index);
    }

    /**
     * The list takes ownership: the part is freed later by deleteSignedPart or reset. Null parts
     * and URIs already present are rejected before the insert.
     */
    public final void insertSignedPart(int index, TElOfficeOpenXMLSignedPart part)
    {
        if (getIsCalculated())
            throw new EElOfficeSecurityError(733490, "Cannot modify signed parts (signature already calculated)");

        if (part == null)
            throw new EElOfficeSecurityError(733485, "No signed part available");
        if (getSignedPartByURI(part.getURI()) != null)
            throw new EElOfficeSecurityError(733493, "Signed part already exists");
        FSignedParts.insert(index, part);
    }

    /// <summary>
    /// Adds a signed part to a package.
    /// </summary>
    
    
    public final int addSignedPart(TElOfficeOpenXMLSignedPart part)
    {
        // Same checks as insertSignedPart. The result is the position add_2 reports for the
        // appended entry.
        if (getIsCalculated())
            throw new EElOfficeSecurityError(733490, "Cannot modify signed parts (signature already calculated)");

        if (part == null)
            throw new EElOfficeSecurityError(733485, "No signed part available");
        if (getSignedPartByURI(part.getURI()) != null)
            throw new EElOfficeSecurityError(733493, "Signed part already exists");
        return FSignedParts.add_2(part);
    }

    /// <summary>
    /// Checks whether the specified part is signed.
    /// </summary>
    
    
    
    public final boolean isPartSigned(TElOfficePackagePart part)
    {
        // Null yields false. Otherwise the part counts as signed when an entry with its URI
        // exists.
        return (part != null) && (getSignedPartByURI(part.getURI()) != null);
    }

    /// <summary>
    /// Checks whether the part with a specified name is signed.
    /// </summary>
    
    
    public final boolean isPartSigned(String partURI)
    {
        // Same lookup by URI, for callers that hold only the part name.
        return getSignedPartByURI(partURI) != null;
    }

    /// <summary>
    /// Adds a signature part, and its certificate relationships, to the signed parts.
    /// </summary>

    public final void addCounterSignature(TElOfficePackagePart part)
    {
        // Accepts only a part with the signature content type. addPart then signs it, which throws
        // if it is already signed. Its relationships are then scanned for certificate
        // relationships only.
        if (getIsCalculated())
            throw new EElOfficeSecurityError(733490, "Cannot modify signed parts (signature already calculated)");
        if (FPackage == null)
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
        if (part == null)
            throw new EElOfficeSecurityError(733483, "No package part available");
        if (system.fpc_unicodestr_compare_equal(part.getContentType(),
            "application/vnd.openxmlformats-package.digital-signature-xmlsignature+xml") != 0)
            throw new EElOfficeSecurityError(733479, "Invalid package part content type");

        addPart(part);

        // Example: a signature part with two relationships, one of the certificate type, yields a
        // relationship entry with one source ID. If neither relationship is of that type, the
        // entry is discarded and nothing extra is signed.
        if (part.getRelationships().getCount() > 0)
        {
            // The entry's URI is the relationship URI derived from the signature part. The entry
            // records the signature part URI as its source.
            TElOfficeOpenXMLSignedRelationshipPart parr = new TElOfficeOpenXMLSignedRelationshipPart(this,
                SBOfficeXMLCore.getRelationshipURI(part.getURI()),
                "application/vnd.openxmlformats-package.relationships+xml", part.getURI());
            parr.FDigestMethod = FDigestMethod;

            for (int i = 0; i <= part.getRelationships().getCount() - 1; i++)
                if (system.fpc_unicodestr_compare_equal(part.getRelationships().getRelationship(i).getRelationshipType(),
                    "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/certificate") == 0)
                    parr.addSourceId(part.getRelationships().getRelationship(i).getID());

            // Only keep the relationship part if it references any certificate
            if (parr.getSourceIdCount() <= 0)
            {
                // This entry was never added to FSignedParts, so freeing it here leaves no
                // reference behind in the list.
                Object[] parrRef = { parr };
                SBUtils.freeAndNil(parrRef);
            }
            else
                FSignedParts.add_2(parr);
        }
    }

    /// <summary>
    /// Adds a part to the signed parts.
    /// </summary>
    
    
    public final int addPart(TElOfficePackagePart part)
    {
        // Wraps the package part into a new signed part holding only its URI and content type. The
        // handler's current digest method is stamped on it before the append.
        if (getIsCalculated())
            throw new EElOfficeSecurityError(733490, "Cannot modify signed parts (signature already calculated)");

        if (part == null)
        {
            throw new EElOfficeSecurityError(733483, "No package part available");
        }
        if (getSignedPartByURI(part.getURI()) != null)
            throw new EElOfficeSecurityError(733493, "Signed part already exists");

        TElOfficeOpenXMLSignedPart sp = new TElOfficeOpenXMLSignedPart(this, part.getURI(), part.getContentType());
        sp.FDigestMethod = FDigestMethod;
        return FSignedParts.add_2(sp);
    }

    /// <summary>
    /// Adds a part to the signed parts.
    /// </summary>
    
    public final int addPart(String partURI)
    {
        // Resolves the URI through the attached package, so a name absent from the package throws
        // before the part overload is reached.
        if (FPackage == null)
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
        TElOfficePackagePart part = FPackage.getPart(partURI);
        if (part == null)
            throw new EElOfficeSecurityError(733483, "No package part available");
        return addPart(part);
    }

    /// <summary>
    /// Adds all relationships of a part to a package signature.
    /// </summary>
    
    
    public final int addPartRelationships(TElOfficePackagePart part)
    {
        // Signs every relationship of the part by adding each relationship ID as a source ID. A
        // part without relationships is an error, as is a .rels part that is already in the list.
        if (getIsCalculated())
            throw new EElOfficeSecurityError(733490, "Cannot modify signed parts (signature already calculated)");

        int i = 0;
        if (part == null)
        {
            throw new EElOfficeSecurityError(733483, "No package part available");
        }
        if (part.getRelationships().getCount() == 0)
        {
            throw new EElOfficeSecurityError(733484, "No relationsips");
        }

        String relPartURI = SBOfficeXMLCore.getRelationshipURI(part.getURI());
        if (getSignedPartByURI(relPartURI) != null)
            throw new EElOfficeSecurityError(733492, "Signed relationship part already exists");

        TElOfficeOpenXMLSignedRelationshipPart parr = new TElOfficeOpenXMLSignedRelationshipPart(this, relPartURI, 
            "application/vnd.openxmlformats-package.relationships+xml", part.getURI());
        parr.FDigestMethod = FDigestMethod;

        // The entry is appended before its source IDs are added, so the returned index is fixed
        // even while the IDs are still being filled.
        int result = FSignedParts.add_2(parr);
        for (i = 0; i <= part.getRelationships().getCount() - 1; i++)
            parr.addSourceId(part.getRelationships().getRelationship(i).getID());
        String[] relPartURIRef = { relPartURI };
        SBUtils.releaseString(relPartURIRef);
        return result;
    }

    /// <summary>
    /// Signs part relationships of a specified part type.
    /// </summary>
    
    
    public final void addPartRelationshipSourceType(String partURI, String sourceType)
    {
        // Selects relationships by type rather than by ID. An existing relationship entry for the
        // same source part is reused, so repeated calls add types to a single entry.
        if (getIsCalculated())
            throw new EElOfficeSecurityError(733490, "Cannot modify signed parts (signature already calculated)");

        TElOfficeOpenXMLSignedRelationshipPart parr = null;
        // A null URI and an empty URI are both treated as missing.
        if ((partURI == null ? 0 : partURI.length()) == 0)
        {
            throw new EElOfficeSecurityError(733483, "No package part available");
        }

        parr = getSignedRelationshipPartByPartURI(partURI);
        if (parr == null)
        {
            parr = new TElOfficeOpenXMLSignedRelationshipPart(this, 
                SBOfficeXMLCore.getRelationshipURI(partURI), "application/vnd.openxmlformats-package.relationships+xml", partURI);

            parr.FDigestMethod = FDigestMethod;

            FSignedParts.add_2(parr);
        }
        parr.addSourceType(sourceType);
    }

    /// <summary>
    /// Initiates signing an open package.
    /// </summary>
    
    public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate, 
        TSBOfficeOpenXMLEmbedCertificate embedCertificate, byte[] hashValue)
    {
        // beginAsyncOperation switches sign into async mode and clones the hash. endAsyncOperation
        // runs on failure too, so the handler never stays in async mode. The original exception is
        // then rethrown unchanged.
        beginAsyncOperation(null, hashValue);

        try
        {
            // The certificate may be null in async mode. sign then skips certificate parts and key
            // info, and internalSign is called with key data null.
            sign(certificate, embedCertificate);
        }
        catch (Throwable E)
        {
            endAsyncOperation();
            throw E;
        }

        // Returns the state that internalSign stored from the signer's initiateAsyncSign. It stays
        // null when no state was produced.
        TElDCAsyncState result = endAsyncOperation();
        return result;
    }

    /// <summary>
    /// Initiates signing an open package.
    /// </summary>
    
    public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate, TSBOfficeOpenXMLEmbedCertificate embedCertificate)
    {
        // Same flow with an empty hash array in place of a caller hash.
        beginAsyncOperation(null, SBUtils.emptyArray());

        try
        {
            sign(certificate, embedCertificate);
        }
        catch (Throwable E)
        {
            endAsyncOperation();
            throw E;
        }
        TElDCAsyncState result = endAsyncOperation();
        return result;
    }

    /// <summary>
    /// Initiates signing an open package.
    /// </summary>
    
    public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate, byte[] hashValue)
    {
        // Uses the default embedding mode through sign(certificate), with the caller's hash.
        beginAsyncOperation(null, hashValue);

        try
        {
            // Goes through sign(certificate), so FEmbedCertificateDefault decides whether a
            // certificate part is written.
            sign(certificate);
        }
        catch (Throwable E)
        {
            endAsyncOperation();
            throw E;
        }
        TElDCAsyncState result = endAsyncOperation();
        return result;
    }

    /// <summary>
    /// Initiates signing an open package.
    /// </summary>
    
    public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate)
    {
        // Default embedding mode and an empty hash. This is the plainest certificate-based async
        // start.
        beginAsyncOperation(null, SBUtils.emptyArray());

        try
        {
            sign(certificate);
        }
        catch (Throwable E)
        {
            endAsyncOperation();
            throw E;
        }
        TElDCAsyncState result = endAsyncOperation();
        return result;
    }

    /// <summary>
    /// Initiates signing an open package.
    /// </summary>
    
    public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage storage, 
        TSBOfficeOpenXMLEmbedCertificate embedCertificate, byte[] hashValue)
    {
        // Storage-based async start. sign(storage) needs a non-empty storage, and it writes one
        // certificate part per entry for the embedding ordinals 1 and 2.
        beginAsyncOperation(null, hashValue);

        try
        {
            sign(storage, embedCertificate);
        }
        catch (Throwable E)
        {
            endAsyncOperation();
            throw E;
        }
        TElDCAsyncState result = endAsyncOperation();
        return result;
    }

    /// <summary>
    /// Initiates signing an open package.
    /// </summary>
    
    public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage storage, byte[] hashValue)
    {
        // Storage and hash with the default embedding mode.
        beginAsyncOperation(null, hashValue);

        try
        {
            sign(storage);
        }
        catch (Throwable E)
        {
            endAsyncOperation();
            throw E;
        }
        TElDCAsyncState result = endAsyncOperation();
        return result;
    }

    /// <summary>
    /// Initiates signing an open package.
    /// </summary>
    
    public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage storage, TSBOfficeOpenXMLEmbedCertificate embedCertificate)
    {
        // Storage and explicit mode with an empty hash.
        beginAsyncOperation(null, SBUtils.emptyArray());

        try
        {
            sign(storage, embedCertificate);
        }
        catch (Throwable E)
        {
            endAsyncOperation();
            throw E;
        }
        TElDCAsyncState result = endAsyncOperation();
        return result;
    }

    /// <summary>
    /// Initiates signing an open package.
    /// </summary>
    
    public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage storage)
    {
        // Storage only, with the default embedding mode and an empty hash.
        beginAsyncOperation(null, SBUtils.emptyArray());

        try
        {
            sign(storage);
        }
        catch (Throwable E)
        {
            endAsyncOperation();
            throw E;
        }
        TElDCAsyncState result = endAsyncOperation();
        return result;
    }

    /// <summary>
    /// Initiates signing an open package.
    /// </summary>
    
    public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData keyData, 
        short signatureMethod, boolean includeKey, byte[] hashValue)
    {
        // Key-data async start. The caller chooses the signature method and whether the key is
        // embedded, and no certificate parts are made.
        beginAsyncOperation(null, hashValue);

        try
        {
            sign(keyData, signatureMethod, includeKey);
        }
        catch (Throwable E)
        {
            endAsyncOperation();
            throw E;
        }
        TElDCAsyncState result = endAsyncOperation();
        return result;
    }

    /// <summary>
    /// Initiates signing an open package.
    /// </summary>
    
    public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData keyData, short signatureMethod, boolean includeKey)
    {
        // Key-data async start without a hash.
        beginAsyncOperation(null, SBUtils.emptyArray());

        try
        {
            sign(keyData, signatureMethod, includeKey);
        }
        catch (Throwable E)
        {
            endAsyncOperation();
            throw E;
        }
        TElDCAsyncState result = endAsyncOperation();
        return result;
    }

    /**
     * Also passes DC parameters, which beginAsyncOperation stores for internalSign to give to the
     * signer's initiateAsyncSign.
     */
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TElX509Certificate certificate, 
        TSBOfficeOpenXMLEmbedCertificate embedCertificate, byte[] hashValue)
    {
        beginAsyncOperation(parameters, hashValue);
        try
        {
            sign(certificate, embedCertificate);
        }
        catch (Throwable E)
        {
            endAsyncOperation();
            throw E;
        }

        TElDCAsyncState result = endAsyncOperation();
        return result;
    }

    /// <summary>
    /// Initiates signing an open package.
    /// </summary>
    
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TElX509Certificate certificate, 
        TSBOfficeOpenXMLEmbedCertificate embedCertificate)
    {
        // Parameters, certificate and embedding mode, with an empty hash.
        beginAsyncOperation(parameters, SBUtils.emptyArray());

        try
        {
            sign(certificate, embedCertificate);
        }
        catch (Throwable E)
        {
            endAsyncOperation();
            throw E;
        }
        TElDCAsyncState result = endAsyncOperation();
        return result;
    }

    /// <summary>
    /// Initiates signing an open package.
    /// </summary>
    
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, byte[] hashValue)
    {
        // The cast selects the certificate overload of sign. Its null certificate is accepted only
        // because async mode is already on.
        beginAsyncOperation(parameters, hashValue);

        try
        {
            sign((TElX509Certificate) null);
        }
        catch (Throwable E)
        {
            endAsyncOperation();
            throw E;
        }
        TElDCAsyncState result = endAsyncOperation();
        return result;
    }

    /// <summary>
    /// Initiates signing an open package.
    /// </summary>
    
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters)
    {

        // Parameters only: no certificate and an empty hash.
        beginAsyncOperation(parameters, SBUtils.emptyArray());

        try
        {
            sign((TElX509Certificate) null);
        }
        catch (Throwable E)
        {
            endAsyncOperation();
            throw E;
        }
        TElDCAsyncState result = endAsyncOperation();
        return result;
    }

    /// <summary>
    /// Initiates signing an open package.
    /// </summary>
    
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TElCustomCertStorage storage,
        TSBOfficeOpenXMLEmbedCertificate embedCertificate, byte[] hashValue)
    {
        // Parameters, storage and embedding mode, with a caller hash.
        beginAsyncOperation(parameters, hashValue);

        try
        {
            sign(storage, embedCertificate);
        }
        catch (Throwable E)
        {
            endAsyncOperation();
            throw E;
        }
        TElDCAsyncState result = endAsyncOperation();
        return result;
    }

    /// <summary>
    /// Initiates signing an open package.
    /// </summary>
    
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TElCustomCertStorage storage, 
        TSBOfficeOpenXMLEmbedCertificate embedCertificate)
    {
        // Parameters, storage and embedding mode, with an empty hash.
        beginAsyncOperation(parameters, SBUtils.emptyArray());

        try
        {
            sign(storage, embedCertificate);
        }
        catch (Throwable E)
        {
            endAsyncOperation();
            throw E;
        }
        TElDCAsyncState result = endAsyncOperation();
        return result;
    }

    /// <summary>
    /// Initiates signing an open package.
    /// </summary>
    
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TElXMLKeyInfoData keyData, 
        short signatureMethod, boolean includeKey, byte[] hashValue)
    {
        // Parameters with key data and a caller hash.
        beginAsyncOperation(parameters, hashValue);

        try
        {
            sign(keyData, signatureMethod, includeKey);
        }
        catch (Throwable E)
        {
            endAsyncOperation();
            throw E;
        }
        TElDCAsyncState result = endAsyncOperation();
        return result;
    }

    /**
     * Parameters with key data and an empty hash.
     */
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TElXMLKeyInfoData keyData,
        short signatureMethod, boolean includeKey)
    {
        beginAsyncOperation(parameters, SBUtils.emptyArray());

        try
        {
            sign(keyData, signatureMethod, includeKey);
        }
        catch (Throwable E)
        {
            endAsyncOperation();
            throw E;
        }
        TElDCAsyncState result = endAsyncOperation();
        return result;
    }

    /**
     * No parameters and no certificate; only the caller's hash reaches the signer.
     */
    public final TElDCAsyncState initiateAsyncSign(byte[] hashValue)
    {
        beginAsyncOperation(null, hashValue);

        try
        {
            sign((TElX509Certificate) null);
        }
        catch (Throwable E)
        {
            endAsyncOperation();
            throw E;
        }
        TElDCAsyncState result = endAsyncOperation();
        return result;
    }

    /**
     * No inputs at all. Signing runs with a null certificate, null parameters and an empty hash.
     */
    public final TElDCAsyncState initiateAsyncSign()
    {
        beginAsyncOperation(null, SBUtils.emptyArray());

        try
        {
            sign((TElX509Certificate) null);
        }
        catch (Throwable E)
        {
            endAsyncOperation();
            throw E;
        }
        TElDCAsyncState result = endAsyncOperation();
        return result;
    }








    /// <summary>
    /// Signs an open package.
    /// </summary>
    /// 
    /// <param name="Certificate">The signer's X.509 certificate.</param>
    /// 
    /// <remarks>
    /// Call this method to add a new digital signature to an open package.
    /// </remarks>
    
    public final void sign(TElX509Certificate certificate)
    {
        // Same as the two-argument overload with FEmbedCertificateDefault.
        sign(certificate, FEmbedCertificateDefault);
    }

    /// <summary>
    /// Validates a signature with a specified certificate.
    /// </summary>
    /// 
    /// <param name="Certificate">An X.509 certificate.</param>
    /// 
    /// <returns>A signature status of a digital signature.</returns>
    
    public final TSBOfficeOpenXMLSignatureValidationStatus validate(TElX509Certificate Certificate)
    {
        // The license check comes before any state change, so a license error leaves the previous
        // signer outputs in place.
        TSBOfficeOpenXMLSignatureValidationStatus result = TSBOfficeOpenXMLSignatureValidationStatus.svsUnknown;

        SBUtils.checkLicenseKey();

        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

        // Signer outputs are cleared before the precondition checks, so any failing call reports
        // no signer.
        FSignerCertificate = null;
        FSignerKeyData = null;

        if (FPackage == null)
        {
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
        }

        if (Certificate == null)
        {
            throw new EElOfficeSecurityError(733471, "No certificate");
        }

        if (!getIsCalculated())
            throw new EElOfficeSecurityError(733475, "Cannot validate (signature is not calculated)");

        // The signature is loaded lazily. A load failure that defaultExceptionHandler does not ask
        // to rethrow is reported as svsInvalidSignature, not as an exception.
        if ((FVerifier == null) || (FSignatureDocument == null))
            try
            {
                loadFromPart(FSignaturePart);
            }
            catch (Exception E)
            {
                if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                    throw E;
                return TSBOfficeOpenXMLSignatureValidationStatus.svsInvalidSignature;
            }

        // The certificate is wrapped in temporary X.509 key info, and only that wrapper is freed
        // in the finally block. The caller's certificate is kept as FSignerCertificate when the
        // status is not ordinal 3.
        TElXMLKeyInfoX509Data kdata = new TElXMLKeyInfoX509Data(false, getCryptoProviderManager(), null);
        kdata.setCertificate(Certificate);
        FVerifier.setKeyData(kdata);

        try
        {
            result = internalValidate();
        }
        finally
        {
            Object[] kdataRef = { kdata };
            SBUtils.freeAndNil(kdataRef);
        }

        if (result.fpcOrdinal() != 3)
            FSignerCertificate = Certificate;

        return result;
    }

     
    /**
     * Checks run in this order: not yet calculated, package attached, at least one signed part,
     * and a certificate unless in async mode. The signature part is created next, and every
     * failure after that point goes through the rollback in the catch block.
     */
    public final void sign(TElX509Certificate certificate, TSBOfficeOpenXMLEmbedCertificate embedCertificate)
    {
        TSBBoolean certificatePartCreated = new TSBBoolean();

        if (getIsCalculated())
            throw new EElOfficeSecurityError(733473, "Cannot sign (signature already calculated)");
        if (FPackage == null)
        {
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
        }

        if (FSignedParts.getCount() == 0)
            throw new EElOfficeSecurityError(733476, "Nothing to sign");

        if ((certificate == null) && !FAsyncMode)
            throw new EElOfficeSecurityError(733471, "No certificate");

        boolean createdSignature = false;

        // The flag starts false, so the rollback deletes a certificate part only when
        // createCertificatePart really created one.
        TSBBoolean.assign(false).fpcDeepCopy(certificatePartCreated);

        createSignaturePart();
        TElOfficePackagePart certificatePart = null;
        try
        {
            
            // When the certificate is null (async mode), internalSign gets null key data with
            // signature method (short) 2. The key is included unless the embedding ordinal is 3.
            certificatePart = null;

            // Certificate parts are written only for embedding ordinals 1 and 2, and only when a
            // certificate is present.
            if ((certificate != null) && ((embedCertificate.fpcOrdinal() == 1) || (embedCertificate.fpcOrdinal() == 2)))
            {
                certificatePart = createCertificatePart(certificate, certificatePartCreated);

                // The signature part gets a certificate relationship whose target is the
                // certificate part's URI relative to the signature part's folder.
                FSignaturePart.getRelationships().add(
                    SBOfficeXMLCore.generateUniqueIdForRelationship(FSignaturePart.getRelationships()), 
                    SBOfficeXMLCore.getRelativePartURI(certificatePart.getURI(), 
                    SBOfficeXMLCore.getPartURIPath(FSignaturePart.getURI())), 
                    "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/certificate");

                // Ordinal 2 also signs the certificate part, plus every certificate-type
                // relationship of the signature part. This must happen before internalSign builds
                // the manifest.
                if (embedCertificate.fpcOrdinal() == 2)
                {
                  addPart(certificatePart);
                  addPartRelationshipSourceType(FSignaturePart.getURI(), "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/certificate");
                }
            }

            // Certificate = nil in async. mode
            if (certificate == null)
                internalSign(null, (short) 2, embedCertificate.fpcOrdinal() != 3);
            else
            {
                // The key info carries the certificate. The signature method comes from the
                // certificate's public key algorithm and FDigestMethod, and the key info is
                // embedded only for embedding ordinal 0.
                TElXMLKeyInfoX509Data kinfo = new TElXMLKeyInfoX509Data(false, FCryptoProviderManager, null);

                try
                {
                    kinfo.setCertificate(certificate);
                    kinfo.setIncludeDataParams((short) 8);
                    kinfo.setIncludeKeyValue(true);
                    internalSign(kinfo, 
                        SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(certificate.getPublicKeyAlgorithm(), 
                        FDigestMethod, false), embedCertificate.fpcOrdinal() == 0);
                }
                finally
                {
                    Object[] kinfoRef = { kinfo };
                    SBUtils.freeAndNil(kinfoRef);
                }
            }
            return;
        }
        catch (Exception E)
        {
            // When defaultExceptionHandler returns true, the exception propagates with no
            // rollback. Otherwise the origin part's last relationship is removed, which is the one
            // createSignaturePart added. The signature part is deleted and FSignaturePart is set
            // to null.
            if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                throw E;

            // Remove the signature from the origin part
            FOriginPart.getRelationships().delete(FOriginPart.getRelationships().getCount() - 1);

            FPackage.deletePart(FSignaturePart.getURI());
            FSignaturePart = null;

            // A certificate part is deleted only when one exists and the flag says it was created
            // in this call. A reused part is kept.
            if (TSBBoolean.and(certificatePart != null ? true : createdSignature, certificatePartCreated))
            {
                FPackage.deletePart(certificatePart.getURI());
            }
            throw E;
        }
    }

    /**
     * Uses FEmbedCertificateDefault with the storage.
     */
    public final void sign(TElCustomCertStorage certStorage)
    {
        sign(certStorage, FEmbedCertificateDefault);
    }



    /**
     * Like the certificate overload, but one certificate part and one relationship are created for
     * each storage entry. certParts records only newly created parts, so the rollback deletes
     * exactly those.
     */
    public final void sign(TElCustomCertStorage certStorage, 
        TSBOfficeOpenXMLEmbedCertificate embedCertificate)
    {
        TSBBoolean certificatePartCreated = new TSBBoolean();
        

        if (getIsCalculated())
            throw new EElOfficeSecurityError(733473, "Cannot sign (signature already calculated)");
        if (FPackage == null)
        {
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
        }

        if (FSignedParts.getCount() == 0)
            throw new EElOfficeSecurityError(733476, "Nothing to sign");

        if (certStorage == null)
            throw new EElOfficeSecurityError(733471, "No certificate");
        ArrayList certParts /* of TElOfficePackagePart */ = new ArrayList();

        createSignaturePart();
        try
        {    
            if ((embedCertificate.fpcOrdinal() == 1) || (embedCertificate.fpcOrdinal() == 2))
            {
                for (int i = 0; i <= certStorage.getCount() - 1; i++)
                {
                    // The flag is reset for each certificate, because createCertificatePart may
                    // reuse an existing part for one entry and create a new one for the next.
                    TSBBoolean.assign(false).fpcDeepCopy(certificatePartCreated);
                    TElOfficePackagePart certificatePart = createCertificatePart(certStorage.getCertificate(i), certificatePartCreated);
                    if (TSBBoolean.assign(certificatePartCreated))
                        certParts.add_2(certificatePart);

                    FSignaturePart.getRelationships().add(
                        SBOfficeXMLCore.generateUniqueIdForRelationship(FSignaturePart.getRelationships()), 
                        SBOfficeXMLCore.getRelativePartURI(certificatePart.getURI(), 
                        SBOfficeXMLCore.getPartURIPath(FSignaturePart.getURI())), 
                        "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/certificate");

                    if (embedCertificate.fpcOrdinal() == 2)
                        addPart(certificatePart);
                }

                // The certificate relationship type is added once, after the loop, because a
                // single relationship entry covers every certificate relationship of the signature
                // part.
                if (embedCertificate.fpcOrdinal() == 2)
                    addPartRelationshipSourceType(FSignaturePart.getURI(), "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/certificate");
            }

            TElXMLKeyInfoX509Data kinfo = new TElXMLKeyInfoX509Data(false, FCryptoProviderManager, null);

            try
            {
                kinfo.setCertStorage(certStorage);
                kinfo.setIncludeDataParams((short) 8);
                kinfo.setIncludeKeyValue(true);
                // An empty storage is caught only here, after the signature part was made. The
                // throw therefore goes through the rollback.
                if (certStorage.getCount() <= 0)
                {
                    throw new EElOfficeSecurityError(733471, "No certificate");
                }
                // The signature method comes from the first certificate's key algorithm. The whole
                // storage goes into the key info.
                internalSign(kinfo, SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(certStorage.getCertificate(0).getPublicKeyAlgorithm(),
                    FDigestMethod, false), embedCertificate.fpcOrdinal() == 0);
            }
            finally
            {
                Object[] kinfoRef = { kinfo };
                SBUtils.freeAndNil(kinfoRef);
            }
        }
        catch (Exception E)
        {
            if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                throw E;

            // Remove the signature from the origin part
            FOriginPart.getRelationships().delete(FOriginPart.getRelationships().getCount() - 1);
            
            FPackage.deletePart(FSignaturePart.getURI());
            FSignaturePart = null;
            // Only the certificate parts created in this call are deleted. Parts reused because
            // their stored content matched stay in the package.
            for (int i = 0; i <= certParts.getCount() - 1; i++)
                FPackage.deletePart(((TElOfficePackagePart)certParts.getItem(i)).getURI());

            // certParts is freed on both the failure path and the success path.
            Object[] certPartsRef = { certParts };
            SBUtils.freeAndNil(certPartsRef);
            throw E;
        }
        Object[] certPartsRef = { certParts };
        SBUtils.freeAndNil(certPartsRef);
    }

    /**
     * The caller supplies key data and the signature method directly, and no certificate parts are
     * created. The rollback removes the origin relationship and deletes the signature part.
     */
    public final void sign(TElXMLKeyInfoData keyData, short signatureMethod, boolean embedKeyData)
    {
        if (getIsCalculated())
            throw new EElOfficeSecurityError(733473, "Cannot sign (signature already calculated)");
        if (FPackage == null)
        {
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
        }

        if (FSignedParts.getCount() == 0)
            throw new EElOfficeSecurityError(733476, "Nothing to sign");

        if (keyData == null)
            throw new EElOfficeSecurityError(733472, "No key data");

        createSignaturePart();
        try
        {
            internalSign(keyData, signatureMethod, embedKeyData);
        }
        catch (Exception E)
        {
            if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                throw E;

            // Remove the signature from the origin part
            FOriginPart.getRelationships().delete(
                FOriginPart.getRelationships().getCount() - 1);

            FPackage.deletePart(FSignaturePart.getURI());
            throw E;
        }
    }
    /**
     * Same flow as validate(Certificate), but the caller's key data goes to the verifier as is and
     * is not freed here. It becomes FSignerKeyData when the status is not ordinal 3.
     */
    public final TSBOfficeOpenXMLSignatureValidationStatus validate(TElXMLKeyInfoData keyData)
    {
        TSBOfficeOpenXMLSignatureValidationStatus result = TSBOfficeOpenXMLSignatureValidationStatus.svsUnknown;

        SBUtils.checkLicenseKey();

        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

        FSignerCertificate = null;
        FSignerKeyData = null;

        if (FPackage == null)
        {
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
        }
        if (keyData == null)
            throw new EElOfficeSecurityError(733472, "No key data");

        if (!getIsCalculated())
            throw new EElOfficeSecurityError(733475, "Cannot validate (signature is not calculated)");

        if ((FVerifier == null) || (FSignatureDocument == null))
            try
            {
                loadFromPart(FSignaturePart);
            }
            catch (Exception E)
            {
                if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                    throw E;
                return TSBOfficeOpenXMLSignatureValidationStatus.svsInvalidSignature;
            }

        FVerifier.setKeyData(keyData);
        result = internalValidate();
        if (result.fpcOrdinal() != 3)
            FSignerKeyData = keyData;
        return result;
    }


    /**
     * Rewrites the signature part from FSignatureDocument. Writing starts at position 0, and the
     * length is then cut to the end of the write. Example: a 5000-byte part rewritten with 4800
     * bytes ends at length 4800, with no stale tail.
     */
    public final void updateSignature()
    {
        TElStream signatureStream = null;
        if (FPackage == null)
        {
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
        }
        if (!getIsCalculated())
            throw new EElOfficeSecurityError(733475, "Cannot validate (signature is not calculated)");
        signatureStream = FSignaturePart.getStream(false);
        try
        {
            signatureStream.setPosition(0L);
            FSignatureDocument.saveToStream(signatureStream);
            signatureStream.setLength(
                signatureStream.getPosition());
        }
        finally
        {
            FSignaturePart.closeStream();
        }
    }

    /**
     * Tries candidate keys in turn and stops at the first status that is not ordinal 3. The order
     * is: the certificate of chain 0 in FCertificates, the other FCertificates entries,
     * FCertStorage, and then the signature's own non-X.509 KeyInfo entries.
     */
    public final TSBOfficeOpenXMLSignatureValidationStatus validate()
    {
        TSBOfficeOpenXMLSignatureValidationStatus result = TSBOfficeOpenXMLSignatureValidationStatus.svsUnknown;

        SBUtils.checkLicenseKey();

        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

        FSignerCertificate = null;
        FSignerKeyData = null;

        if (FPackage == null)
        {
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
        }

        if (!getIsCalculated())
            throw new EElOfficeSecurityError(733475, "Cannot validate (signature is not calculated)");

        if ((FVerifier == null) || (FSignatureDocument == null))
            try
            {
                loadFromPart(FSignaturePart);
            }
            catch (Exception E)
            {
                if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                    throw E;
                return TSBOfficeOpenXMLSignatureValidationStatus.svsInvalidSignature;
            }

        // This is the answer when no candidate exists at all. Otherwise the status of the last
        // attempt is returned.
        result = TSBOfficeOpenXMLSignatureValidationStatus.svsNoCertificate;
        TElX509Certificate foundCert = null;
        TElXMLKeyInfoX509Data kinfo = new TElXMLKeyInfoX509Data(false, getCryptoProviderManager(), null);
        FVerifier.setKeyData(kinfo);

        try
        {
            if (FCertificates.getChainCount() > 0)
            {
                // The certificate from chain 0 is tried first and remembered in foundCert, so the
                // loops below skip it.
                foundCert = FCertificates.getCertificate(FCertificates.getChain(0));
                kinfo.setCertificate(foundCert);
                result = internalValidate();
                if (result.fpcOrdinal() != 3)
                {
                    FSignerCertificate = foundCert;
                    return result;
                }
            }

            for (int i = 0; i <= FCertificates.getCount() - 1; i++)
            {
                if (FCertificates.getCertificate(i) != foundCert)
                {
                    kinfo.setCertificate(FCertificates.getCertificate(i));
                    result = internalValidate();
                    if (result.fpcOrdinal() != 3)
                    {
                        FSignerCertificate = FCertificates.getCertificate(i);
                        return result;
                    }
                }
            }

            // FCertStorage is searched only when set, and entries equal to foundCert are skipped
            // here too.
            if (FCertStorage != null)
            {
                for (int i = 0; i <= FCertStorage.getCount() - 1; i++)
                {
                    if (FCertStorage.getCertificate(i) != foundCert)
                    {
                        kinfo.setCertificate(FCertStorage.getCertificate(i));
                        result = internalValidate();
                        if (result.fpcOrdinal() != 3)
                        {
                            FSignerCertificate = FCertStorage.getCertificate(i);
                            return result;
                        }
                    }
                }
            }
        }
        finally
        {
            // Runs on the early returns too. The temporary key info is freed and detached from the
            // verifier before any further use.
            Object[] kinfoRef = { kinfo };
            SBUtils.freeAndNil(kinfoRef);
            FVerifier.setKeyData(null);
        }

        // Only KeyInfo items that are key data but not X.509 data are tried here, because
        // certificates were covered above. The verifier's key data is cleared after each attempt.
        for (int i = 0; i <= FVerifier.getSignature().getKeyInfo().getCount() - 1; i++)
            if ((FVerifier.getSignature().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoData) && !
                (FVerifier.getSignature().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data))
            {
                FVerifier.setKeyData((TElXMLKeyInfoData)FVerifier.getSignature().getKeyInfo().getItem(i));

                result = internalValidate();

                FVerifier.setKeyData(null);

                if (result.fpcOrdinal() != 3)
                {
                    FSignerKeyData = (TElXMLKeyInfoData)FVerifier.getSignature().getKeyInfo().getItem(i);
                    return result;
                }
            }

        return result;
    }

    @Override
    public void completeAsyncSign(TElDCAsyncState asyncState)
    {
        // The certificate is extracted from the async state and freed after the call. It is used
        // only while signing completes.
        TElX509Certificate signingX509Certificate = SBOfficeSecurity.extractCertificateFromAsyncState(asyncState);

        try
        {
            completeAsyncSign(asyncState, signingX509Certificate, FEmbedCertificateDefault);
        }
        finally
        {
            Object[] certificateRef = { signingX509Certificate };
            SBUtils.freeAndNil(certificateRef);
        }
    }

    /**
     * Finishes a signature started by initiateAsyncSign, using the state the external signer
     * returned. It works on FSignatureDocument, which must already be loaded.
     */
    public final void completeAsyncSign(TElDCAsyncState asyncState, TElX509Certificate certificate, 
        TSBOfficeOpenXMLEmbedCertificate embedCertificate)
    {
        TSBBoolean certificatePartCreated = new TSBBoolean();
        

        if (FSignatureDocument == null)
            throw new EElOfficeSecurityError(733510, "Cannot complete async sign (no signature)");

        // Without a certificate, the embedding mode is forced to ecNone, so no certificate part or
        // key info is added.
        if (certificate == null)
            embedCertificate = TSBOfficeOpenXMLEmbedCertificate.ecNone;

        // Embedding ordinal 2 would add a signed part, which the finished manifest cannot include
        // at this stage, so it is rejected.
        if (embedCertificate.fpcOrdinal() == 2)
            throw new EElOfficeSecurityError(733495, "Cannot embed certificate into a signed part after signing");

        TElOfficePackagePart certificatePart = null;
        // For ordinal 1 the certificate part is created, and the signature part gets a certificate
        // relationship to it.
        if (embedCertificate.fpcOrdinal() == 1)
        {
            TSBBoolean.assign(false).fpcDeepCopy(certificatePartCreated);
            
            certificatePart = createCertificatePart(certificate, certificatePartCreated);

            FSignaturePart.getRelationships().add(
                SBOfficeXMLCore.generateUniqueIdForRelationship(FSignaturePart.getRelationships()), 
                SBOfficeXMLCore.getRelativePartURI(certificatePart.getURI(), SBOfficeXMLCore.getPartURIPath(FSignaturePart.getURI())), 
                "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/certificate");
            if (embedCertificate.fpcOrdinal() == 2)
            {
                addPart(certificatePart);
                addPartRelationshipSourceType(FSignaturePart.getURI(), "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/certificate");
            }
        }

        TElXMLSigner signer = new TElXMLSigner(null);
        try
        {
            signer.setCryptoProviderManager(getCryptoProviderManager());
            // The XAdES processor is attached only when it is a signer; a verifier left by
            // loadFromPart is ignored.
            if (FXAdESProcessor instanceof TElXAdESSigner)
                signer.setXAdESProcessor((TElXAdESSigner)FXAdESProcessor);
            // Key info with the key included is set only for embedding ordinal 0 with a
            // certificate. Every other case completes with the state alone.
            if ((certificate == null) || (embedCertificate.fpcOrdinal() != 0))
                signer.completeAsyncSign(FSignatureDocument, asyncState);
            else
            {
                TElXMLKeyInfoX509Data kinfo = new TElXMLKeyInfoX509Data(false, FCryptoProviderManager, null);
                try
                {
                    kinfo.setCertificate(certificate);
                    kinfo.setIncludeDataParams((short)8);
                    kinfo.setIncludeKeyValue(true);
                    signer.setKeyData(kinfo);
                    signer.setIncludeKey(true);
                    signer.completeAsyncSign(FSignatureDocument, asyncState);
                }
                finally
                {
                    Object[] kinfoRef = { kinfo };
                    SBUtils.freeAndNil(kinfoRef);
                }
            }
            // The completed DOM is written back into the part. The part is then reloaded so that
            // the verifier, the signed parts and the certificates reflect the finished signature.
            updateSignature();
            loadFromPart(FSignaturePart);
        }
        finally
        {
            Object[] signerRef = { signer };
            SBUtils.freeAndNil(signerRef);
        }
    }




    /**
     * FAsyncState is set to null so a failed sign returns no state from an earlier run. The hash
     * is cloned before it is stored.
     */
    protected final void beginAsyncOperation(TElDCParameters parameters, byte[] hash)
    {
        FAsyncMode = true;
        FAsyncPars = parameters;
        FAsyncState = null;
        FAsyncData = SBBufferUtils.cloneArray(hash);
    }

    /**
     * The parameters are cleared and request mode is left, and the state produced by internalSign
     * is returned.
     */
    protected final TElDCAsyncState endAsyncOperation()
    {
        // FAsyncData and FAsyncState are kept here. reset and the next beginAsyncOperation clear
        // them.
        FAsyncMode = false;
        FAsyncPars = null;

        return FAsyncState;
    }


    /**
     * Returns a certificate part for the certificate, next to the origin part. partCreated ends
     * false only when an identical stored certificate is reused. A new part gets the certificate
     * content type, and a failed write deletes it again.
     */
    protected final TElOfficePackagePart createCertificatePart(TElX509Certificate certificate, TSBBoolean partCreated)
    {
        try
        {
            byte[] certData = new byte[0];
            String partURI = "";
            
            TElOfficePackagePart result = null;

            try
            {
                int i = 1;
                // The flag defaults to true, so every path except the content match reports a new
                // part.
                TSBBoolean.assign(true).fpcDeepCopy(partCreated);
                int ownBufferSize = certificate.getSerialNumber() == null ? 0 : certificate.getSerialNumber().length;

                // A certificate with a serial number first tries a part named from binaryToString
                // of that serial with a .cer extension. A certificate without one goes straight to
                // the numbered names.
                if (ownBufferSize > 0)
                {
                    partURI = SBOfficeXMLCore.getPartURIPath(FOriginPart.getURI()) + "/" + SBBufferUtils.binaryToString(certificate.getSerialNumber()) + ".cer";
                    result = FPackage.getPart(partURI);
                    if (result != null)
                    {
                        TElStream certStream = result.getStream();
                        try
                        {
                            // The stored bytes are compared only when the sizes match and the
                            // stream is at most 32768 bytes. A size mismatch keeps the flag true
                            // and leads to a new numbered part.
                            if ((certificate.getCertificateSize() == SBStreams.streamSize(certStream)) && // a quick size check before loading the stored certificate
                                (SBStreams.streamSize(certStream) <= 32768L))
                            {
                                certData = (byte[]) system.fpc_setlength_dynarr_generic(certData, new byte[(int) SBStreams.streamSize(certStream)], false, true);
                                certStream.setPosition(0L);
                                certStream.read(certData, 0, (certData == null ) ? 0 : certData.length);
                                byte []certBinary = certificate.getCertificateBinary();
                                // Equal content sets the flag false and the existing part is
                                // returned. Different content clears partURI so a numbered name is
                                // chosen.
                                TSBBoolean.assign(!SBBufferUtils.compareMem(certData, certBinary)).fpcDeepCopy(partCreated);
                            }
                        }
                        finally
                        {
                            result.closeStream();
                        }
                        // The stored certificate is the same one, so the existing part is reused
                        if (TSBBoolean.not(partCreated))
                            return result;
                        partURI = "";
                    }
                }

                // Picks the first free numbered name. Example: with cert1.cer and cert2.cer
                // present in the folder, i reaches 3 and cert3.cer is used.
                if ((partURI == null ? 0 : partURI.length()) == 0)
                {
                    partURI = SBOfficeXMLCore.getPartURIPath(FOriginPart.getURI());
                    do
                    {
                        if (FPackage.getPart(partURI + "/cert" + SBStrUtils.intToStr(i) + ".cer") == null)
                            break;
                        i++;
                    } while (true);

                    partURI = partURI + "/cert" + SBStrUtils.intToStr(i) + ".cer";
                }

                result = getPackage().createPart(partURI, 
                    "application/vnd.openxmlformats-package.digital-signature-certificate", 65536L);
                try
                {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    certificate.saveToStream(stream);
                    // Writes exactly the number of bytes the output stream collected, after
                    // converting its array with jByteArrayToByteArray.
                    result.getStream(false).write(SBUtils.jByteArrayToByteArray(stream.toByteArray()), 0, stream.size());
                    result.closeStream();
                }
                catch (Throwable E)
                {
                    // A failed write deletes the half-made part before the error propagates, so no
                    // empty certificate part remains.
                    getPackage().deletePart(partURI);
                    throw E;
                }
            }
            finally
            {
                byte[][] certDataRef = { certData };
                SBUtils.releaseArray(certDataRef);
                String[] partURIRef = { partURI };
                SBUtils.releaseString(partURIRef);
            }
            return result;
        }
        catch (Throwable undeclared)
        {
            // Any Throwable, checked ones included, is passed on through rethrow without being
            // wrapped.
            throw rethrow(undeclared);
        }
    }


    /**
     * Creates the signature part next to the origin part, then links it from the origin part with
     * a signature relationship. The sign rollbacks rely on that relationship being the origin
     * part's last.
     */
    protected final void createSignaturePart()
    {
        String partURI = SBOfficeXMLCore.getPartURIPath(FOriginPart.getURI());

        int i = 1;
        // A non-empty FSignatureName is used as is when free. Otherwise the first free sigN.xml is
        // taken. Example: with sig1.xml present, sig2.xml is created.
        if ((FSignatureName == null ? 0 : FSignatureName.length()) != 0)
        {
            if (FPackage.getPart(partURI + '/' + FSignatureName) == null)
            {
                FSignaturePart = getPackage().createPart(
                    partURI + '/' + FSignatureName, 
                    "application/vnd.openxmlformats-package.digital-signature-xmlsignature+xml", 65536L);
            }
            else
            {
                do
                {
                    if (FPackage.getPart(partURI + "/sig" + SBStrUtils.intToStr(i) + ".xml") == null)
                        break;
                    i++;
                } while (true);

                FSignaturePart = getPackage().createPart(partURI + "/sig" + SBStrUtils.intToStr(i) + ".xml", 
                    "application/vnd.openxmlformats-package.digital-signature-xmlsignature+xml", 65536L);
            }
        }
        else
        {
            do
            {
                if (FPackage.getPart(partURI + "/sig" + SBStrUtils.intToStr(i) + ".xml") == null)
                    break;
                i++;
            } while (true);
            FSignaturePart = getPackage().createPart(partURI + "/sig" + SBStrUtils.intToStr(i) + ".xml", 
                "application/vnd.openxmlformats-package.digital-signature-xmlsignature+xml", 65536L);
        }

        FOriginPart.getRelationships().add(
            SBOfficeXMLCore.generateUniqueIdForRelationship(FOriginPart.getRelationships()), 
            SBOfficeXMLCore.getRelativePartURI(FSignaturePart.getURI(), 
            SBOfficeXMLCore.getPartURIPath(FOriginPart.getURI())), 
            "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/signature");

        String[] partURIRef = { partURI };
        SBUtils.releaseString(partURIRef);
    }


    protected final void loadCertificates()
    {
        byte [] bytes = new byte[0];
        TElX509Certificate certificate = null;
        try
        {
            // Only certificate-type relationships of the signature part are followed. Targets are
            // resolved against the signature part's folder.
            for (int i = 0; i <= FSignaturePart.getRelationships().getCount() - 1; i++)
            {
                if (system.fpc_unicodestr_compare_equal(FSignaturePart.getRelationships().getRelationship(i).getRelationshipType(), 
                    "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/certificate") == 0)
                {
                    String partURI = SBOfficeXMLCore.resolveRelativePartURI(SBOfficeXMLCore.getPartURIPath(FSignaturePart.getURI()), 
                        FSignaturePart.getRelationships().getRelationship(i).getTarget());
                    // Missing targets and targets with another content type are skipped without
                    // error.
                    TElOfficePackagePart part = FPackage.getPart(partURI);
                    if (part != null)
                        if (system.fpc_unicodestr_compare_equal(part.getContentType(), 
                            "application/vnd.openxmlformats-package.digital-signature-certificate") == 0)
                        {
                            certificate = new TElX509Certificate(null);
                            try
                            {
                                // The whole stream is read into a buffer sized to it, and the
                                // certificate is parsed from that buffer.
                                bytes = (byte[])system.fpc_setlength_dynarr_generic(bytes, new byte[(int) part.getStream().getSize()], false, true);
                                part.getStream().read(bytes, 0, (bytes == null ) ? 0 : bytes.length);
                                certificate.loadFromBuffer(bytes, 0, (bytes == null ) ? 0 : bytes.length);
                                part.closeStream();
                                FCertificates.add(certificate, true);
                            }
                            finally
                            {
                                // The local certificate is freed after each add, whatever the add
                                // did with it, and the field is set back to null.
                                Object[] certificateRef = { certificate };
                                SBUtils.freeAndNil(certificateRef);
                                certificate = (TElX509Certificate) certificateRef[0];
                            }
                        }
                }
            }
        }
        finally
        {
            byte[][] bytesRef = { bytes };
            SBUtils.releaseArray(bytesRef);
        }
        // Certificates embedded in the signature's KeyInfo are added as well, so FVerifier must be
        // loaded before this call.
        FVerifier.getSignature().getKeyInfo().extractAllCertificates(FCertificates);
    }

    /**
     * Parses the signature part and rebuilds the handler's view of it. That covers the DOM, the
     * verifier with an owned XAdES verifier, the digest method, the signed parts, the signature ID
     * and time, the custom objects and the certificates.
     */
    @Override
    protected void loadFromPart(TElOfficePackagePart part)
    {
        TElOfficeOpenXMLSignedPart sp = null;
        TElXMLObject packageObject = null;
        String signedPartContentType = "";
        String signedPartURI = "";
        TElXMLReferenceList referenceList = null;
        TElXMLProperties properties = null;
        super.loadFromPart(part);
        TElStream signatureStream = part.getStream();
        try
        {
            // Reading starts at position 0 whatever the previous position was, and the stream is
            // closed in the finally block.
            signatureStream.setPosition(0L);

            FSignatureDocument = new TElXMLDOMDocument();
            FSignatureDocument.loadFromStream(signatureStream);

            FVerifier = new TElXMLVerifier(null);

            // The handler now owns a new XAdES verifier and sets it as the verifier's processor
            // before loading.
            FOwnXAdESProcessor = true;
            TElXAdESVerifier vrf = new TElXAdESVerifier(null);
            FXAdESProcessor = vrf;

            FVerifier.setXAdESProcessor(vrf);
            FVerifier.load(FSignatureDocument.getDocumentElement());
        }
        finally
        {
            part.closeStream();
        }

        FVerifier.setCryptoProviderManager(getCryptoProviderManager());

        // The first reference with URI #idPackageObject supplies FDigestMethod. Without such a
        // reference the current value stays.
        for (int i = 0; i <= FVerifier.getReferences().getCount() - 1; i++)
            if (system.fpc_unicodestr_compare_equal(FVerifier.getReferences().getReference(i).getURI(), "#idPackageObject") == 0)
            {
                FDigestMethod = FVerifier.getReferences().getReference(i).getDigestMethod();
                break;
            }

        for (int i = 0; i <= FVerifier.getSignature().getObjects().getCount() - 1; i++)
            if (system.fpc_unicodestr_compare_equal(FVerifier.getSignature().getObjects().getObject(i).getID(), "idPackageObject") == 0)
            {
                packageObject = FVerifier.getSignature().getObjects().getObject(i);
                break;
            }
        // A signature without an Object whose ID is idPackageObject is rejected.
        if (packageObject == null)
        {
            throw new EElOfficeSecurityError(733477, "The package-specific Object element not found");
        }

        // The object must hold exactly two data items: a manifest and signature properties, in
        // either order. Any other combination throws.
        if (packageObject.getDataList().getCount() != 2)
        {
            throw new EElOfficeSecurityError(733478, "Invalid package-specific Object element");
        }

        if (packageObject.getDataList().getItem(0) instanceof TElXMLManifest && 
            packageObject.getDataList().getItem(1) instanceof TElXMLSignatureProperties)
        {
            referenceList = (TElXMLManifest)packageObject.getDataList().getItem(0);
            properties = (TElXMLSignatureProperties)packageObject.getDataList().getItem(1);
        }
        else
            if (packageObject.getDataList().getItem(1) instanceof TElXMLManifest && 
                packageObject.getDataList().getItem(0) instanceof TElXMLSignatureProperties)
            {
                referenceList = (TElXMLManifest)packageObject.getDataList().getItem(1);
                properties = (TElXMLSignatureProperties)packageObject.getDataList().getItem(0);
            }
            else
            {
                throw new EElOfficeSecurityError(733478, "Invalid package-specific Object element");
            }

        for (int i = 0; i <= referenceList.getCount() - 1; i++)
        {
            TElXMLReference reference = referenceList.getReference(i);

            // Example: a reference to /word/document.xml?ContentType=X gives content type X and,
            // once the query is removed, /word/document.xml. That is then resolved against the
            // signature part's folder.
            signedPartURI = SBOfficeXMLCore.convertPartIRIToURI(reference.getURI());


            signedPartContentType = SBOfficeXMLCore.getValueFromQueryComponent(SBOfficeXMLCore.getPartURIQueryComponent(signedPartURI), 
                "ContentType");
            signedPartURI = SBOfficeXMLCore.resolveRelativePartURI(SBOfficeXMLCore.getPartURIPath(part.getURI()), 
                SBOfficeXMLCore.removePartURIQueryComponent(signedPartURI));



            // Allowed transform chains are none, a single C14N or relationship transform, or a
            // relationship transform followed by C14N. Longer or other chains throw.
            if ((reference.getTransformChain().getCount() == 1) && !
                (reference.getTransformChain().getTransform(0) instanceof TElXMLC14NTransform) && !
                (reference.getTransformChain().getTransform(0) instanceof TElOfficeOpenXMLRelationshipTransform) || 
                (reference.getTransformChain().getCount() == 2) && (!(reference.getTransformChain().getTransform(1) instanceof TElXMLC14NTransform) || !
                (reference.getTransformChain().getTransform(0) instanceof TElOfficeOpenXMLRelationshipTransform)) || (reference.getTransformChain().getCount() > 2))
                throw new EElOfficeSecurityError(733480, "Invalid transform in package-specific Manifest element");

            // Relationship content yields a relationship signed part, and any other content type a
            // plain one.
            if (system.fpc_unicodestr_compare_equal(signedPartContentType, 
                "application/vnd.openxmlformats-package.relationships+xml") != 0)
                sp = new TElOfficeOpenXMLSignedPart(this);
            else
                sp = new TElOfficeOpenXMLSignedRelationshipPart(this);
            try
            {
                sp.loadFromReference(reference, signedPartURI, signedPartContentType);
                FSignedParts.add_2(sp);
            }
            catch (Throwable E)
            {
                // A part whose reference fails to load is freed before the exception continues.
                // Parts loaded earlier stay in the list.
                Object[] spRef = { sp };
                SBUtils.freeAndNil(spRef);
                throw E;
            }
        }

        FSignatureId = FVerifier.getSignature().getID();
        for (int i = 0; i <= properties.getCount() - 1; i++)
            if (system.fpc_unicodestr_compare_equal(properties.getProperty(i).getID(), "idSignatureTime") == 0)
            {
                // Only an idSignatureTime property with an empty target, or one targeting "#" plus
                // the signature ID, fills FSignatureTime, and only if it has a SignatureTime
                // child.
                if (((properties.getProperty(i).getTarget() == null) ? 0 : properties.getProperty(i).getTarget().length()) == 0 || 
                    (system.fpc_unicodestr_compare_equal(properties.getProperty(i).getTarget(), "#" + FVerifier.getSignature().getID()) == 0))
                {
                    TElXMLDOMElement signatureTimeElement = SBXMLUtils.findChildElement(
                        properties.getProperty(i).getPropertyNode(), "SignatureTime", 
                        "http://schemas.openxmlformats.org/package/2006/digital-signature", "");
                    if (signatureTimeElement != null)
                        FSignatureTime.loadFromXML(signatureTimeElement);
                }
            }

        // Subclass objects are loaded before the certificates. loadCertificates needs the verifier
        // that is ready at this point.
        loadCustomObjects(FVerifier.getSignature().getObjects());
        loadCertificates();
        String[] signedPartURIRef = { signedPartURI };
        SBUtils.releaseString(signedPartURIRef);
        String[] signedPartContentTypeRef = { signedPartContentType };
        SBUtils.releaseString(signedPartContentTypeRef);
    }

    @Override
    public void reset()
    {
        // Slots are set to null after each free, so the list never holds freed parts, even
        // briefly, before it is cleared.
        super.reset();
        for (int i = 0; i <= FSignedParts.getCount() - 1; i++)
        {
            ((TElOfficeOpenXMLSignedPart)FSignedParts.getItem(i)).Free();
            FSignedParts.setItem(i, null);
        }

        FSignedParts.clear();

        Object[] signatureDocumentRef = { FSignatureDocument };
        SBUtils.freeAndNil(signatureDocumentRef);
        FSignatureDocument = (TElXMLDOMDocument) signatureDocumentRef[0];
        Object[] verifierRef = { FVerifier };
        SBUtils.freeAndNil(verifierRef);
        FVerifier = (TElXMLVerifier) verifierRef[0];
        FSignatureTime.clear();
        FCertificates.clear();
        FSignerCertificate = null;
        FSignerKeyData = null;
        // Everything a load or a sign produced is cleared, and the digest method returns to 1.
        // FCertStorage and the events are kept.
        FDigestMethod = 1;

        FAsyncMode = false;
        FAsyncState = null;
        FAsyncPars = null;
        FAsyncData = SBUtils.emptyArray();

        // An unowned processor is only dropped; an owned one is freed. The ownership flag itself
        // keeps its value.
        if (!FOwnXAdESProcessor)
            FXAdESProcessor = null;
        else
        {
            Object[] processorRef = { FXAdESProcessor };
            SBUtils.freeAndNil(processorRef);
            FXAdESProcessor = (TElXAdESProcessor) processorRef[0];
        }
    }



    /**
     * Builds and signs the XML signature for all signed parts and writes it into FSignaturePart.
     * FCalculated is set only when every step returned without an exception.
     */
    protected final void internalSign(TElXMLKeyInfoData keyData, short signatureMethod, boolean embedKeyData)
    {
        TElXMLDOMDocument document = null;
        TSBObject documentObject = new TSBObject();

        // This runs before any manifest reference or digest is built.
        FPackage.flushCoreProperties();

        // A null or empty signature time becomes the current UTC time. A time set by the caller is
        // kept.
        if (FSignatureTime.getValue() == null || (FSignatureTime.getValue().length() == 0))
        {
            FSignatureTime.setValueUTC(SBDateUtils.utcNow());
        }

        document = new TElXMLDOMDocument();
        TElXMLSigner sigProcessor = new TElXMLSigner(null);

        try
        {
            sigProcessor.setCryptoProviderManager(getCryptoProviderManager());

            // Only a XAdES signer is attached. Its properties are generated here when
            // generateXAdES did not create them.
            if (FXAdESProcessor instanceof TElXAdESSigner)
            {
                sigProcessor.setXAdESProcessor((TElXAdESSigner) FXAdESProcessor);
                if (sigProcessor.getXAdESProcessor().getQualifyingProperties() == null)
                    sigProcessor.getXAdESProcessor().generate();
            }

            sigProcessor.setSignatureType((short) 4);
            sigProcessor.setCanonicalizationMethod((short) 1);
            sigProcessor.setSignatureMethod(signatureMethod);




            // The first reference points at the package object. Subclass references follow it
            // through createCustomReferences.
            TElXMLReference reference = new TElXMLReference();
            reference.setURI("#idPackageObject");
            reference.setRefType("http://www.w3.org/2000/09/xmldsig#Object");
            reference.setDigestMethod(FDigestMethod);

            sigProcessor.getReferences().add(reference);
            createCustomReferences(sigProcessor.getReferences());

            sigProcessor.setIncludeKey(embedKeyData);
            sigProcessor.setKeyData(keyData);
            doPrepareSignature(sigProcessor);


            // Async mode prepares the signature without a key. The signing value is supplied later
            // by initiateAsyncSign and completeAsyncSign.
            if (!FAsyncMode)
                sigProcessor.generateSignature();
            else
                sigProcessor.generateSignatureAsync();

            // The ID is set after generation, and the signature time property below targets it.
            sigProcessor.getSignature().setID(FSignatureId);


            TElXMLReferenceList refList = null;
            TElXMLManifest manifest;
            TElXMLObject obj = new TElXMLObject();
            sigProcessor.getSignature().getObjects().add(obj);
            obj.setID("idPackageObject");

            manifest = new TElXMLManifest();
            refList = manifest;

            obj.getDataList().add_2(manifest);

            TElXMLReference r = null;

            // One manifest reference per signed part, in list order. A digest is computed only
            // when the reference came back without one.
            for (int i = 0; i <= FSignedParts.getCount() - 1; i++)
            {
                r = ((TElOfficeOpenXMLSignedPart)FSignedParts.getItem(i)).createReference();
                if ((r.getDigestValue() == null ? 0 : r.getDigestValue().length) == 0)
                    ((TElOfficeOpenXMLSignedPart)FSignedParts.getItem(i)).calculateDigest(r);

                refList.add(r);
            }

            TElXMLSignatureProperties sigProperties = null;
            TElXMLProperty property;
            property = new TElXMLProperty();
            // The property node is a "dummy" wrapper owned by the property. It holds the
            // SignatureTime XML created in the signature document.
            property.setID("idSignatureTime");
            property.setTarget("#" + sigProcessor.getSignature().getID());
            property.setPropertyNode(document.createElement("dummy"));
            property.setOwnPropertyNode(true);
            property.getPropertyNode().appendChild(FSignatureTime.saveToXML(document));



            sigProperties = new TElXMLSignatureProperties();
            sigProperties.add(property);




            obj.getDataList().add_2(sigProperties);

            // Subclass objects get the "#" + ID target and the document. The formatter argument is
            // null.
            createCustomObjects(sigProcessor.getSignature().getObjects(), property.getTarget(), document, null);
            doBeforeSign(sigProcessor);

            // The package object is in place before save or initiateAsyncSign, which produce the
            // document contents.
            if (!FAsyncMode)
            {
                documentObject.value = document;
                sigProcessor.save(documentObject);
            }
            else
            {
                documentObject.value = document;
                FAsyncState = sigProcessor.initiateAsyncSign(FAsyncPars, documentObject, FAsyncData);
            }

            doAfterSign(sigProcessor);
            // The signature part is written after OnAfterSign, so changes the event makes to the
            // document reach the part.
            TElStream signatureStream = FSignaturePart.getStream(false);
            document.saveToStream(signatureStream);
            FSignaturePart.closeStream();
        }
        finally
        {
            // The signer and the DOM are local and freed here, whatever the outcome.
            // FSignatureDocument is not set by signing.
            Object[] sigProcessorRef = { sigProcessor };
            SBUtils.freeAndNil(sigProcessorRef);
            Object[] documentRef = { document };
            SBUtils.freeAndNil(documentRef);
        }
        FCalculated = true;
    }


    protected final TSBOfficeOpenXMLSignatureValidationStatus internalValidate()
    {
        TSBOfficeOpenXMLSignatureValidationStatus result = TSBOfficeOpenXMLSignatureValidationStatus.svsUnknown;
        
        // A failed signature value maps to svsNoCertificate when the verifier still needs key
        // data, and to svsInvalidSignature otherwise.
        if (!FVerifier.validateSignature())
        {
            
            if (!FVerifier.getKeyDataNeeded())
                result = TSBOfficeOpenXMLSignatureValidationStatus.svsInvalidSignature;
            else
                result = TSBOfficeOpenXMLSignatureValidationStatus.svsNoCertificate;
        }
        else
        {
            boolean packageObjectFound = false;
            result = TSBOfficeOpenXMLSignatureValidationStatus.svsValid;

            // Every reference is checked. A bad package object reference ends the scan with its
            // own status, while other bad references set svsInvalidReferenceDigest and the scan
            // goes on.
            for (int i = 0; i <= FVerifier.getReferences().getCount() - 1; i++)
            {
                if (system.fpc_unicodestr_compare_equal(FVerifier.getReferences().getReference(i).getURI(),
                    "#idPackageObject") == 0)
                    packageObjectFound = true;

                if (!FVerifier.validateReference(FVerifier.getReferences().getReference(i)))
                    if (system.fpc_unicodestr_compare_equal(FVerifier.getReferences().getReference(i).getURI(), "#idPackageObject") == 0)
                    {
                        result = TSBOfficeOpenXMLSignatureValidationStatus.svsInvalidPackageObjectReferenceDigest;
                        break;
                    }
                    else
                        result = TSBOfficeOpenXMLSignatureValidationStatus.svsInvalidReferenceDigest;
            }

            // Subclass references are checked only while the status still has ordinal 1.
            if ((result.fpcOrdinal() == 1) && !checkCustomReferences(FVerifier.getReferences()))
                result = TSBOfficeOpenXMLSignatureValidationStatus.svsInvalidApplicationObjectReferenceDigest;
            // A signature with no #idPackageObject reference is reported as a bad package object
            // reference, whatever else passed.
            if (!packageObjectFound)
                result = TSBOfficeOpenXMLSignatureValidationStatus.svsInvalidPackageObjectReferenceDigest;
        }

        // For ordinals 1, 7 and 4 every part is validated, so each records its status. Only
        // ordinal 1 is lowered to svsValidButNotParts. For any other status, every part is marked
        // pvsInvalidSignature.
        if ((result.fpcOrdinal() == 1) || (result.fpcOrdinal() == 7) || (result.fpcOrdinal() == 4))
            for (int i = 0; i <= FSignedParts.getCount() - 1; i++)
            {
                if (((TElOfficeOpenXMLSignedPart)FSignedParts.getItem(i)).validate().fpcOrdinal() != 1)
                    if (result.fpcOrdinal() == 1)
                        result = TSBOfficeOpenXMLSignatureValidationStatus.svsValidButNotParts;
            }
        else
        {
            for (int i = 0; i <= FSignedParts.getCount() - 1; i++)
                ((TElOfficeOpenXMLSignedPart)FSignedParts.getItem(i)).FValidationStatus = 
                    TSBOfficeOpenXMLPartValidationStatus.pvsInvalidSignature;
        }
        return result;
    }


    /**
     * loadFromPart calls this with the loaded signature's objects before loading certificates.
     */
    protected abstract void loadCustomObjects(TElXMLObjectList signatureObjects);

    /**
     * internalValidate calls this only while the status is still ordinal 1; false yields
     * svsInvalidApplicationObjectReferenceDigest.
     */
    protected abstract boolean checkCustomReferences(TElXMLReferenceList referenceList);

    /**
     * internalSign calls this right after adding the package object reference.
     */
    protected abstract void createCustomReferences(TElXMLReferenceList referenceList);

    /**
     * internalSign calls this after adding the package object, with the signature time target, the
     * signature document and a null formatter.
     */
    protected abstract void createCustomObjects(TElXMLObjectList signatureObjects, 
        String signedPropertiesReference, TElXMLDOMDocument signatureDocument, TElXMLCustomFormatter formatter);

    public abstract void addCoreProperties();

    public abstract void addDocument();

    public static TElOfficeOpenXMLBaseSignatureHandler create(Class<? extends TElOfficeCustomSecurityHandler> handlerClass)
    {
        // Dispatches to the class method of the given handler class
        CreateProcVar createProc = new CreateProcVar();
        // Packs handlerClass, the method name and a one-entry Class parameter list into a
        // procedure variable. That variable is copied into createProc, whose invoke result is
        // returned cast to this type.
        new CreateProcVar(handlerClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(createProc);
        return createProc.invoke();
    }

    public static TElOfficeOpenXMLBaseSignatureHandler create__fpcvirtualclassmethod__(Class<? extends TElOfficeCustomSecurityHandler> handlerClass)
    {
        // This class's own version returns null, so a call that lands here yields no handler.
        return null;
    }

    public static void fpc_init_typed_consts_helper() {}

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable Value) throws T
    {
        throw (T) Value;
    }


    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * A typed procedure variable whose invoke calls invokeObjectFunc with no arguments and casts
     * the result to the handler type.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar() {}

        public CreateProcVar(Object target, String methodName, Class[] parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        public CreateProcVar(TMethod method)
        {
            super(method);
        }

        public final TElOfficeOpenXMLBaseSignatureHandler invoke()
        {
            return (TElOfficeOpenXMLBaseSignatureHandler) invokeObjectFunc(new Object[0]);
        }
    }

}
