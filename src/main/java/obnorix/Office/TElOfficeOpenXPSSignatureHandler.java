/*
 * Builds and checks the set of parts that an XPS package signature must cover. addDocument walks
 * the package from its root relationships to the fixed document sequence, then to each fixed
 * document and each fixed page, gathering part URIs and relationship items that list the
 * relationship types to sign, and stores them in the shared FSignedParts collection.
 * isDocumentSigned repeats the same walk and compares its result with FSignedParts. Other methods
 * add or test the core-properties and signature-origin relationships, and tie the handler to an
 * XPS signature definition through FSignatureId, FSignatureName and FSignatureView.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XMLSecurity.TElXMLObjectList;
import obnorix.XMLSecurity.TElXMLReferenceList;

/**
 * XPS handler: its mutating methods need an attached package (FPackage) and fail once
 * getIsCalculated reports the signature as calculated.
 */
public class TElOfficeOpenXPSSignatureHandler extends TElOfficeOpenXMLBaseSignatureHandler
{
    /**
     * Adds the core-properties part when the package has one, and always adds the package-level
     * relationship of that type, so isCorePropertiesSigned later finds the source type even when
     * no core-properties part exists.
     */
    public void addCoreProperties()
    {
        TElOfficePackagePart LPart;
        // The calculated check comes first, so an already signed handler reports that error even
        // when it is also detached.
        if (getIsCalculated())
            throw new EElOfficeSecurityError(733490, "Cannot modify signed parts (signature already calculated)");
        else if (FPackage == null)
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
        else
        {
            LPart = FPackage.getPackageRelatedPartByType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties");
            if (LPart != null)
                addPart(LPart);
            // Add the relationship from the package itself
            addPartRelationshipSourceType("/", "http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties");
        }
    }
    
    /**
     * Collects every part reachable from the fixed representation and moves the collected
     * relationship items into FSignedParts, where they stay for the handler to use.
     */
    public void addDocument()
    {
        TElStringList LParts;
        ArrayList LRels;
        int I;

        if (getIsCalculated())
            throw new EElOfficeSecurityError(733490, "Cannot modify signed parts (signature already calculated)");
        else if (FPackage == null)
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
        else
        {
            LParts = new TElStringList();
            LRels = new ArrayList();
            try
            {
                // Fills LParts with part URIs and LRels with new relationship items that this
                // method owns until they are handed over below.
                collectXPSDocumentParts(LParts, LRels);
                for (I = 0; I <= LParts.getCount() - 1; I++)
                    addPart(LParts.getString(I));
                for (I = 0; I <= LRels.getCount() - 1; I++)
                {
                    ((TElOfficeOpenXMLSignedRelationshipPart) LRels.getItem(I)).FHandler = this;
                    FSignedParts.add_2(LRels.getItem(I));
                }

                // Emptying LRels hands the items over to FSignedParts, so the finally loop below
                // frees none of them; if collection throws before this line, the finally loop
                // frees the items left in LRels.
                LRels.clear();
            }
            finally
            {
                // Frees each relationship item still held, and clears its slot, before the list
                // and the string list are released.
                for (I = 0; I <= LRels.getCount() - 1; I++)
                {
                    ((TElOfficeOpenXMLSignedRelationshipPart) LRels.getItem(I)).Free();
                    LRels.setItem(I, null);
                }
                SBUtils.freeAndNil(new Object[]{LRels});
                SBUtils.freeAndNil(new Object[]{LParts});
            }
        }
    }

    /**
     * Signs the relationship from the signature origin part to its signature parts; this needs
     * FOriginPart to be set, otherwise it throws a not-found error.
     */
    public final void addSignatureOrigin()
    {
        if (getIsCalculated())
            throw new EElOfficeSecurityError(733490, "Cannot modify signed parts (signature already calculated)");
        else if (FPackage == null)
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
        else if (FOriginPart == null)
            throw new EElOfficeSecurityError(733231, "Digital Signature Origin part not found");
        else
            // Add the relationship from the signature origin part to the signature part
            addPartRelationshipSourceType(FOriginPart.getURI(), "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/signature");
    }
    
    /**
     * Definitions that are not XPS signature definitions go to the base class; for an XPS
     * definition, the spot ID and spot GUID set the signature id and name.
     */
    protected void attachToSignatureView(TElOfficeOpenXMLSignatureView Value)
    {
        String[] Temp2 = new String[1];
        if (!(Value instanceof TElOfficeOpenXPSSignatureDefinition))
            super.attachToSignatureView(Value);
        else
        {
            // The spot ID is encoded as an XML name; isAttachedToSignatureView decodes it again to
            // match the definition.
            FSignatureId = SBOfficeXMLCore.encodeXMLNameSimple(((TElOfficeOpenXPSSignatureDefinition) Value).getSpotID());
            try
            {
                Temp2[0] = FSignatureName;
                // The GUID bytes are turned into text, lowercased and joined with .sig; the
                // one-element array carries the string result back into FSignatureName.
                system.fpc_unicodestr_concat(Temp2, SBStrUtils.stringToLowerInvariant(SBBufferUtils.binaryToString(SBUtils.guidToByteArray(((TElOfficeOpenXPSSignatureDefinition)Value).
                    getSpotIdGUID()))), ".sig");
                FSignatureName = Temp2[0];
            }
            catch (Exception E)
            {
                // The default handler decides whether the failure is rethrown; if it is not, the
                // signature name is left empty.
                if (SBBaseClasses.defaultExceptionHandler(E,getInternalObjectID()))
                    throw E;
                else
                    FSignatureName = "";
            }
            // The view is recorded even when building the name failed and the exception was
            // swallowed.
            FSignatureView = Value;
        }
    }
    
    /**
     * Adds one fixed page, its thumbnail and its required-resource and storyfragments targets to
     * Parts, and records in Items which relationship types of the page must be signed; it does
     * nothing when AURI names no part in the package.
     */
    final void collectFixedDocumentPagesParts(String AURI, TElStringList Parts, ArrayList Items)
    {
        TElOfficePackagePart LFixedPage;
        TElOfficeOpenXMLSignedRelationshipPart LRelsItem;
        TElOfficePackagePart LPart;
        int I;
        String LSourcePath;
        String[] Temp10 = new String[1];

        LFixedPage = FPackage.getPart(AURI);
        if (LFixedPage != null)
        {
            // The indexOf guard keeps each URI at most once in Parts; the same check is used for
            // the thumbnail and the resource targets.
            if (Parts.indexOf(AURI) < 0)
                Parts.add(AURI);
            LRelsItem = null;
            // Reuses the first item in Items whose URI compares equal to AURI, so repeated visits
            // add source types to one item instead of creating another.
            for (I = 0; I <= Items.getCount() - 1; I++)
                if (SBOfficeXMLCore.comparePartURI(((TElOfficeOpenXMLSignedRelationshipPart) Items.getItem(I)).getURI(), AURI) == 0)
                {
                    LRelsItem = (TElOfficeOpenXMLSignedRelationshipPart) Items.getItem(I);
                    break;
                }
            if (LRelsItem == null)
            {
                // A new item is named by the page's relationship part URI, has the page URI as its
                // source, and takes the handler's digest method.
                LRelsItem = new  TElOfficeOpenXMLSignedRelationshipPart(null, SBOfficeXMLCore.getRelationshipURI(LFixedPage.getURI()),
                    "application/vnd.openxmlformats-package.relationships+xml", LFixedPage.getURI());
                LRelsItem.FDigestMethod = FDigestMethod;
                Items.add_2(LRelsItem);
            }
            LRelsItem.addSourceType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail");
            LRelsItem.addSourceType("http://schemas.microsoft.com/xps/2005/06/storyfragments");
            LRelsItem.addSourceType("http://schemas.microsoft.com/xps/2005/06/required-resource");
            // Add the page thumbnail, if any
            LPart = FPackage.getRelatedPartByType(LFixedPage, "http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail");
            if ((LPart != null) && (Parts.indexOf(LPart.getURI()) < 0))
                Parts.add(LPart.getURI());
            // Add the optional resources and fragments to the list of signed parts
            LSourcePath = "";
            // Only required-resource and storyfragments relationships are followed; each target is
            // converted from IRI to URI, resolved against the page's path, and added only if that
            // part exists, so dangling targets are skipped without error.
            for (I = 0; I <= LFixedPage.getRelationships().getCount() - 1; I++)
                if ((system.fpc_unicodestr_compare_equal(LFixedPage.getRelationships().getRelationship(I).getRelationshipType(), "http://schemas.microsoft.com/xps/2005/06/required-resource") == 0) || (system.fpc_unicodestr_compare_equal(LFixedPage.getRelationships().getRelationship(I).getRelationshipType(), "http://schemas.microsoft.com/xps/2005/06/storyfragments") == 0))
                {
                    LSourcePath = SBOfficeXMLCore.resolveRelativePartURI(SBOfficeXMLCore.getPartURIPath(LFixedPage.getURI()), SBOfficeXMLCore.convertPartIRIToURI(LFixedPage.getRelationships().getRelationship(I).getTarget()));
                    if ((FPackage.getPart(LSourcePath) != null) && (Parts.indexOf(LSourcePath) < 0))
                        Parts.add(LSourcePath);
                }
            // The one-element array passes LSourcePath to releaseString, and the possibly changed
            // value is read back.
            Temp10[0] = LSourcePath;
            SBUtils.releaseString(Temp10);
            LSourcePath = Temp10[0];
        }
    }
    
    /**
     * Adds one fixed document, its thumbnail, signature-definitions and documentstructure parts to
     * Parts, records four signed relationship types for it in Items, then parses its XML and
     * descends into every page it lists.
     */
    final void collectFixedDocumentParts(String AURI, TElStringList Parts, ArrayList Items)
    {
        TElOfficePackagePart LFixedDocument;
        TElOfficeOpenXMLSignedRelationshipPart LRelsItem;
        int I;
        TElOfficePackagePart LPart;
        TElStream LStream;
        TElXMLDOMDocument LXMLDocument;
        TElOfficeXMLFixedDocument LFixedDocumentData;
        String LSourcePath;
        String[] Temp10 = new String[1];

        LSourcePath = "";
        LFixedDocument = FPackage.getPart(AURI);
        if (LFixedDocument != null)
        {
            // The indexOf guard keeps the document URI at most once in Parts.
            if (Parts.indexOf(AURI) < 0)
                Parts.add(AURI);
            LRelsItem = null;
            // Like the page variant, it reuses an item whose URI equals AURI before creating a new
            // one.
            for (I = 0; I <= Items.getCount() - 1; I++)
                if (SBOfficeXMLCore.comparePartURI(((TElOfficeOpenXMLSignedRelationshipPart) Items.getItem(I)).getURI(), AURI) == 0)
                {
                    LRelsItem = (TElOfficeOpenXMLSignedRelationshipPart) Items.getItem(I);
                    break;
                }
            if (LRelsItem == null)
            {
                LRelsItem = new TElOfficeOpenXMLSignedRelationshipPart(null, SBOfficeXMLCore.getRelationshipURI(LFixedDocument.getURI()),
                    "application/vnd.openxmlformats-package.relationships+xml", LFixedDocument.getURI());
                LRelsItem.FDigestMethod = FDigestMethod;
                Items.add_2(LRelsItem);
            }
            // These are the document relationship types that must be covered by the signature;
            // other relationship types of the document are not recorded.
            LRelsItem.addSourceType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail");
            LRelsItem.addSourceType("http://schemas.microsoft.com/xps/2005/06/signature-definitions");
            LRelsItem.addSourceType("http://schemas.microsoft.com/xps/2005/06/restricted-font");
            LRelsItem.addSourceType("http://schemas.microsoft.com/xps/2005/06/documentstructure");
            // Add the thumbnail, if any
            LPart = FPackage.getRelatedPartByType(LFixedDocument, "http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail");
            if ((LPart != null) && (Parts.indexOf(LPart.getURI()) < 0))
                Parts.add(LPart.getURI());
            // Add signature definitions
            LPart = FPackage.getRelatedPartByType(LFixedDocument, "http://schemas.microsoft.com/xps/2005/06/signature-definitions");
            if ((LPart != null) && (Parts.indexOf(LPart.getURI()) < 0))
                Parts.add(LPart.getURI());
            // Add the document structure
            LPart = FPackage.getRelatedPartByType(LFixedDocument, "http://schemas.microsoft.com/xps/2005/06/documentstructure");
            if ((LPart != null) && (Parts.indexOf(LPart.getURI()) < 0))
                Parts.add(LPart.getURI());

            // Add the contained pages to the list of signed parts
            LStream = LFixedDocument.getStream();
            try
            {
                // Rewinds the stream before parsing, because it may already have been read and the
                // XML loader starts at the current position.
                LStream.setPosition(0);
                LXMLDocument = new TElXMLDOMDocument();
                try
                {
                    LFixedDocumentData = new TElOfficeXMLFixedDocument();
                    try
                    {
                        LXMLDocument.loadFromStream(LStream);
                        LFixedDocumentData.loadFromXML(LXMLDocument.getDocumentElement());
                        // Each page content's source is resolved against the fixed document's
                        // path, and the page is then collected with the same Parts and Items.
                        for (I = 0; I <= LFixedDocumentData.getCount() - 1; I++)
                        {
                            LSourcePath = SBOfficeXMLCore.resolveRelativePartURI(SBOfficeXMLCore.getPartURIPath(LFixedDocument.getURI()), SBOfficeXMLCore.convertPartIRIToURI(LFixedDocumentData.getPageContent(I).getSource()));
                            collectFixedDocumentPagesParts(LSourcePath, Parts, Items);
                        }
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[]{LFixedDocumentData});
                    }
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[]{LXMLDocument});
                }
            }
            finally
            {
                // The part stream is closed even when parsing or page collection throws, after the
                // XML objects have been freed by the inner finally blocks.
                LFixedDocument.closeStream();
                Temp10[0] = LSourcePath;
                SBUtils.releaseString(Temp10);
                LSourcePath = Temp10[0];
            }
        }
    }
    
    /**
     * Starts the walk at the package root: it adds the package thumbnail, a relationship item for
     * /_rels/.rels with thumbnail and fixedrepresentation source types, and, when the package has
     * a fixed representation part, that part, its thumbnail and its own relationship item before
     * it descends into each referenced fixed document.
     */
    final void collectXPSDocumentParts(TElStringList Parts, ArrayList Items)
    {
        TElStream LStream;
        TElXMLDOMDocument LXMLDocument;
        TElOfficeXMLFixedDocumentSequence LFixedDocumentSequence;
        TElOfficeOpenXMLSignedRelationshipPart LRelsItem;
        TElOfficePackagePart LPart;
        TElOfficePackagePart LThumbnailPart;
        int I;
        String LSourcePath;
        String[] Temp10 = new String[1];

        LSourcePath = "";
        // Fails before anything is added to Parts or Items.
        if (FPackage == null)
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
        // Add the document thumbnail, if any
        LPart = FPackage.getPackageRelatedPartByType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail");
        if (LPart != null)
            Parts.add(LPart.getURI());
        // Add the package relationships
        LRelsItem = new TElOfficeOpenXMLSignedRelationshipPart(null, "/_rels/.rels",
            "application/vnd.openxmlformats-package.relationships+xml", "/");
        LRelsItem.FDigestMethod = FDigestMethod;
        LRelsItem.addSourceType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail");
        LRelsItem.addSourceType("http://schemas.microsoft.com/xps/2005/06/fixedrepresentation");
        Items.add_2(LRelsItem);
        LPart = FPackage.getPackageRelatedPartByType("http://schemas.microsoft.com/xps/2005/06/fixedrepresentation");
        // Without a fixed representation part, only the package thumbnail and the root
        // relationship item are collected.
        if (LPart != null)
        {
            Parts.add(LPart.getURI());
            // Add the thumbnail, if any
            LThumbnailPart = FPackage.getRelatedPartByType(LPart, "http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail");
            if ((LThumbnailPart != null) && (Parts.indexOf(LThumbnailPart.getURI()) < 0))
                Parts.add(LThumbnailPart.getURI());
            // The sequence's relationship item lists only the thumbnail type, so only that
            // relationship of the sequence is required to be signed.
            LRelsItem = new TElOfficeOpenXMLSignedRelationshipPart(null, SBOfficeXMLCore.getRelationshipURI(LPart.getURI()),
                "application/vnd.openxmlformats-package.relationships+xml", LPart.getURI());
            LRelsItem.FDigestMethod = FDigestMethod;
            LRelsItem.addSourceType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail");
            Items.add_2(LRelsItem);
            // Collect the items from the sequence
            LStream = LPart.getStream();
            try
            {
                // Rewinds the sequence stream before it is parsed, as the document walk does.
                LStream.setPosition(0);
                LXMLDocument = new TElXMLDOMDocument();
                try
                {
                    LFixedDocumentSequence = new TElOfficeXMLFixedDocumentSequence();
                    try
                    {
                        LXMLDocument.loadFromStream(LStream);
                        LFixedDocumentSequence.loadFromXML(LXMLDocument.getDocumentElement());
                        // Each document reference is converted from IRI to URI and resolved
                        // against the sequence part's path before its fixed document is collected.
                        for (I = 0; I <= LFixedDocumentSequence.getCount() - 1; I++)
                        {
                            LSourcePath = SBOfficeXMLCore.resolveRelativePartURI(SBOfficeXMLCore.getPartURIPath(LPart.getURI()), SBOfficeXMLCore.convertPartIRIToURI(LFixedDocumentSequence.getDocumentReference(I)));
                            collectFixedDocumentParts(LSourcePath, Parts, Items);
                        }
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[]{LFixedDocumentSequence});
                    }
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[]{LXMLDocument});
                }
            }
            finally
            {
                // Closes the sequence stream on every exit path.
                LPart.closeStream();
                Temp10[0] = LSourcePath;
                SBUtils.releaseString(Temp10);
                LSourcePath = Temp10[0];
            }
        }
    }
    
    /**
     * Both constructors set the default certificate embedding to the separate certificate part.
     */
    public TElOfficeOpenXPSSignatureHandler(TSBBaseObject AOwner)
    {
        super(AOwner);
        FEmbedCertificateDefault = TSBOfficeOpenXMLEmbedCertificate.ecInCertificatePart;
    }
    
    public TElOfficeOpenXPSSignatureHandler()
    {
        super();
        FEmbedCertificateDefault = TSBOfficeOpenXMLEmbedCertificate.ecInCertificatePart;
    }
    
    /**
     * For an XPS definition the signature id returns to idSignature1 and the view is cleared;
     * FSignatureName is left as set by attachToSignatureView.
     */
    protected void detachFromSignatureView(TElOfficeOpenXMLSignatureView Value)
    {
        if (!(Value instanceof TElOfficeOpenXPSSignatureDefinition))
            super.detachFromSignatureView(Value);
        else
        {
            FSignatureId = "idSignature1";
            FSignatureView = null;
        }
    }

    /**
     * Returns null when no view is attached or the view is not an XPS signature definition, since
     * instanceof is false for null.
     */
    public final TElOfficeOpenXPSSignatureDefinition getSignatureDefinition()
    {
        TElOfficeOpenXPSSignatureDefinition result = null;
        if (!(FSignatureView instanceof TElOfficeOpenXPSSignatureDefinition))
            result = null;
        else
            result = (TElOfficeOpenXPSSignatureDefinition)FSignatureView;
        return result;
    }
    
    /**
     * Matches only when the decoded FSignatureId equals the definition's spot ID, which reverses
     * the encoding done in attachToSignatureView.
     */
    protected boolean isAttachedToSignatureView(TElOfficeOpenXMLSignatureView Value)
    {
        return (Value instanceof TElOfficeOpenXPSSignatureDefinition) && (system.fpc_unicodestr_compare_equal(SBOfficeXMLCore.decodeXMLName(FSignatureId),((TElOfficeOpenXPSSignatureDefinition)Value).getSpotID()) == 0);
    }
    
    /**
     * Accepted only for the signature relationship type, and only when the format ordinal is 3;
     * any other format or type is refused.
     */
    protected boolean isSignatureTypeSupported(String AType, TSBOfficeDocumentFormat ADocumentType)
    {
        return (ADocumentType.fpcOrdinal() == 3) && (system.fpc_unicodestr_compare_equal(AType, "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/signature") == 0);
    }
    
    /**
     * True only when the signed root relationship item (source "/") lists the core-properties
     * type, and then either no core-properties part exists or that part is signed.
     */
    public boolean isCorePropertiesSigned()
    {
        boolean result = false;
        TElOfficeOpenXMLSignedRelationshipPart LRelsItem;
        TElOfficePackagePart LPart;

        result = false;
        if (FPackage == null)
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");

        LRelsItem = getSignedRelationshipPartByPartURI("/");
        // Without a signed root relationship item the properties count as unsigned, whether or not
        // the part exists.
        if (LRelsItem == null)
        {
            result = false;
            return result;
        }

        result = LRelsItem.hasSourceType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties");
        if (!result)
        {
            result = false;
            return result;
        }

        LPart = FPackage.getPackageRelatedPartByType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties");
        if (LPart != null)
            result = isPartSigned(LPart);
        else
            result = true;
        return result;
    }
    
    /**
     * Lists the content types that may stay unsigned without failing isDocumentSigned; the match
     * is an exact string comparison against five types.
     */
    public static final boolean isOptionalContentType(OfficeSecurityNestedVars833 ANestedVars, String AContentType)
    {
        boolean result = false;
        result = (system.fpc_unicodestr_compare_equal(AContentType, "application/vnd.ms-printing.printticket+xml") == 0) || (system.fpc_unicodestr_compare_equal(AContentType, "application/vnd.ms-package.xps-discard-control+xml") == 0) || (system.fpc_unicodestr_compare_equal(AContentType, "application/vnd.openxmlformats-package.core-properties+xml") == 0) || (system.fpc_unicodestr_compare_equal(AContentType, "application/vnd.openxmlformats-package.digital-signature-origin") == 0) || (system.fpc_unicodestr_compare_equal(AContentType, "application/vnd.openxmlformats-package.digital-signature-certificate") == 0);
        return result;
    }
    
    /**
     * Rebuilds the expected parts and relationship items with the same walk as addDocument,
     * compares them with FSignedParts, and frees the temporary items on every exit path.
     */
    public boolean isDocumentSigned()
    {
        boolean result = false;
        OfficeSecurityNestedVars833 LNestedVars = new OfficeSecurityNestedVars833();
        TElStringList LParts;
        ArrayList LRels;
        int I;
        TElOfficePackagePart LPart;
        TElOfficeOpenXMLSignedPart LSignedPart;
        TElOfficeOpenXMLSignedRelationshipPart LCurrentRelsPart;
        TElOfficeOpenXMLSignedRelationshipPart LOtherRelsPart;
        int J;

        result = false;
        if (FPackage == null)
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
        LParts = new TElStringList();
        LRels = new ArrayList();
        try
        {
            collectXPSDocumentParts(LParts, LRels);
            // Check all parts
            for (I = 0; I <= LParts.getCount() - 1; I++)
                if (getSignedPartByURI(LParts.getString(I)) == null)
                {
                    // A collected part that is unsigned fails the check unless it exists and has
                    // an optional content type; a missing part always fails.
                    LPart = FPackage.getPart(LParts.getString(I));
                    if ((LPart == null) || !isOptionalContentType(LNestedVars, LPart.getContentType()))
                    {
                        result = false;
                        return result;
                    }
                }
            // Check all signed parts
            for (I = 0; I <= FSignedParts.getCount() - 1; I++)
            {
                // A signed non-relationship part that the walk did not reach must also be present
                // and optional; for example, a signed print ticket outside the walk passes, while
                // a signed image outside it fails.
                LSignedPart = (TElOfficeOpenXMLSignedPart) FSignedParts.getItem(I);
                if (!LSignedPart.getIsRelationshipPart() && (LParts.indexOf(LSignedPart.getURI()) < 0))
                {
                    LPart = FPackage.getPart(LSignedPart.getURI());
                    if ((LPart == null) || !isOptionalContentType(LNestedVars, LPart.getContentType()))
                    {
                        result = false;
                        return result;
                    }
                }
            }
            // Check the relationship parts
            for (I = 0; I <= LRels.getCount() - 1; I++)
            {
                // Find the corresponding item in signed parts
                LCurrentRelsPart = (TElOfficeOpenXMLSignedRelationshipPart) LRels.getItem(I);
                // Each collected relationship item needs a signed relationship part with the same
                // URI.
                LSignedPart = getSignedPartByURI(LCurrentRelsPart.getURI());
                if ((LSignedPart == null) || !LSignedPart.getIsRelationshipPart())
                {
                    result = false;
                    return result;
                }
                LOtherRelsPart = (TElOfficeOpenXMLSignedRelationshipPart) LSignedPart;
                // Every expected source type must appear in the signed item; for example, if the
                // page item expects three types and the signed item lists only two of them, the
                // result is false.
                for (J = 0; J <= LCurrentRelsPart.getSourceTypeCount() - 1; J++)
                    if (LOtherRelsPart.FSourceTypes.indexOf(LCurrentRelsPart.getSourceType(J)) < 0)
                    {
                        result = false;
                        return result;
                    }
            }
            // Reached only when all three loops pass.
            result = true;
        }
        finally
        {
            // The collected items never join FSignedParts here, so each one is freed before the
            // lists are.
            for (I = 0; I <= LRels.getCount() - 1; I++)
            {
                ((TElOfficeOpenXMLSignedRelationshipPart) LRels.getItem(I)).Free();
                LRels.setItem(I, null);
            }
            SBUtils.freeAndNil(new Object[]{LRels});
            SBUtils.freeAndNil(new Object[]{LParts});
        }
        return result;
    }
    
    /**
     * True only when FSignedParts holds a relationship item for the origin part that lists the
     * signature relationship type; it throws when no package or origin part is set.
     */
    public final boolean isSignatureOriginSigned()
    {
        boolean result = false;
        TElOfficeOpenXMLSignedRelationshipPart LSignatureOriginRelsPart;

        result = false;
        if (FPackage == null)
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
        else if (FOriginPart == null)
            throw new EElOfficeSecurityError(733231, "Digital Signature Origin part not found");
        else
        {
            // Look for a digital signature origin relationships item in the signed parts collection
            LSignatureOriginRelsPart = getSignedRelationshipPartByPartURI(FOriginPart.getURI());
            if (LSignatureOriginRelsPart == null)
            {
                result = false;
                return result;
            }
            // Find out whether the required information has been signed
            result = LSignatureOriginRelsPart.hasSourceType("http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/signature");
        }
        return result;
    }
    
    /**
     * Class-level factory: it builds a method bound to AClass's create__fpcvirtualclassmethod__,
     * copies it into LMethod and invokes it with no arguments; the result is cast to this handler
     * type.
     */
    public static TElOfficeOpenXPSSignatureHandler create(Class<? extends TElOfficeCustomSecurityHandler> AClass)
    {
        VirtualClassMethod LMethod = new VirtualClassMethod();
        // Dispatches to create__fpcvirtualclassmethod__ of the given class
        FpcBaseProcVarType LBoundMethod = new VirtualClassMethod(AClass, "create__fpcvirtualclassmethod__",
            new Class[]{Class.class});
        LBoundMethod.fpcDeepCopy(LMethod);
        return LMethod.invoke();
    }
    
    /**
     * Creates a handler through the parameterless constructor; AClass is not used here.
     */
    public static TElOfficeOpenXPSSignatureHandler create__fpcvirtualclassmethod__(Class<? extends TElOfficeCustomSecurityHandler> AClass)
    {
        return new TElOfficeOpenXPSSignatureHandler();
    }
    
    /**
     * Empty, so the static initializer that calls it sets no constants.
     */
    public static void fpc_init_typed_consts_helper()
    {
        ;
    }
    
    /**
     * Accepts any reference list without checking it.
     */
    protected boolean checkCustomReferences(TElXMLReferenceList AReferences)
    {
        return true;
    }
    
    /**
     * Adds no custom objects to the signature.
     */
    protected void createCustomObjects(TElXMLObjectList AObjects, String ASignatureType, TElXMLDOMDocument ASignatureElement, TElXMLCustomFormatter ASignatureFormatter)
    {
    }
    
    /**
     * Adds no custom references beyond those recorded in FSignedParts.
     */
    protected void createCustomReferences(TElXMLReferenceList AReferences)
    {
    }
    
    /**
     * Fixed display name of this handler type.
     */
    public String getName()
    {
        String result = "";
        result = "Open XPS Digital Signature";
        return result;
    }
    
    /**
     * Reads no custom objects back from a loaded signature.
     */
    protected void loadCustomObjects(TElXMLObjectList AObjects)
    {
    }
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Procedure-variable wrapper used by create: invoke calls the bound method with no arguments
     * and casts the result to this handler type.
     */
    private static final class VirtualClassMethod extends FpcBaseProcVarType
    {
        public VirtualClassMethod()
        {
        }

        public VirtualClassMethod(Object AObject, String AMethodName, Class[] AParamTypes)
        {
            super(AObject, AMethodName, AParamTypes);
        }

        public VirtualClassMethod(TMethod AMethod)
        {
            super(AMethod);
        }

        public final TElOfficeOpenXPSSignatureHandler invoke()
        {
            return (TElOfficeOpenXPSSignatureHandler) invokeObjectFunc(new Object[0]);
        }
    }
    
}
