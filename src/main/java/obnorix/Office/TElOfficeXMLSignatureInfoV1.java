/*
 * Holds the SignatureInfoV1 signature details of the digsig namespace. It writes them into
 * XML-DSig objects and references when signing, and reads them back from a parsed object list.
 * Signing needs createObjects and createReferences to run with the same included flag and
 * signature type, because both build the same fixed IDs. When included, those IDs are
 * #idOfficeObject, plus #idValidSigLnImg and #idInvalidSigLnImg for type 2. checkReferences checks
 * a reference list for those same IDs, and loadFromObjectList finds objects by them. The nested
 * SignatureInfoV2 instance is owned here: clear resets it, assign copies its two addresses,
 * createObjects writes it beside the V1 element only when an address is set, and Destroy releases
 * it.
 */
package obnorix.Office;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XMLSecurity.TElXMLObject;
import obnorix.XMLSecurity.TElXMLObjectList;
import obnorix.XMLSecurity.TElXMLProperties;
import obnorix.XMLSecurity.TElXMLProperty;
import obnorix.XMLSecurity.TElXMLReference;
import obnorix.XMLSecurity.TElXMLReferenceList;
import obnorix.XMLSecurity.TElXMLSignatureProperties;

/**
 * Every field starts at the value that clear() resets it to, so a fresh instance and a cleared one
 * produce the same XML. Keep the initializers and clear() in step when adding a field, and add the
 * field to assign and Destroy as well.
 */
public class TElOfficeXMLSignatureInfoV1 extends TObject
{

    /**
     * Owned child for the SignatureInfoV2 block. It is created with this object, cleared in place
     * by clear() and released in Destroy(); getSignatureInfoV2 hands out this same instance.
     */
    TElOfficeXMLSignatureInfoV2 FSignatureInfoV2 = new TElOfficeXMLSignatureInfoV2();
    /**
     * Bundles the target document and the formatter, so addStringElement creates each element in
     * the right document and appends it through that formatter.
     */
    static class ObjectsContext
    {

        TElXMLCustomFormatter Formatter;
        TElXMLDOMDocument Document;
    }

    /**
     * Has no fields; loadFromObjectList creates one per call and passes it to the two element
     * reader helpers.
     */
    static class LoadContext
    {

    }

    /**
     * Master switch. While it is false, createObjects and createReferences add nothing and
     * checkReferences accepts any list. loadFromObjectList sets it only after every required
     * element has been read.
     */
    boolean FIncluded = false;
    String FWindowsVersion = SBXMLDefs.EmptyXMLString;
    String FOfficeVersion = SBXMLDefs.EmptyXMLString;
    String FApplicationVersion = SBXMLDefs.EmptyXMLString;
    String FSetupID = SBXMLDefs.EmptyXMLString;
    String FSignatureText = SBXMLDefs.EmptyXMLString;
    String FSignatureComments = SBXMLDefs.EmptyXMLString;
    /**
     * Defaults to the XML-DSig SHA-1 digest URI. Because the default is non-empty, createObjects
     * writes a ManifestHashAlgorithm element unless a caller sets this to null or empty.
     */
    String FManifestHashAlgorithm = "http://www.w3.org/2000/09/xmldsig#sha1";
    /**
     * Image bytes are kept as binary and turned into base64 only when written. The two SigLnImg
     * arrays are written as separate objects only for signature type 2.
     */
    byte /* TBytes */[] FSignatureImage = new byte /* TBytes */[0];
    byte /* TBytes */[] FValidSigLnImg = new byte /* TBytes */[0];
    byte /* TBytes */[] FInvalidSigLnImg = new byte /* TBytes */[0];
    int FSignatureProviderDetails = 9;
    String FSignatureProviderId = "{00000000-0000-0000-0000-000000000000}";
    String FSignatureProviderUrl = SBXMLDefs.EmptyXMLString;
    /**
     * Type 2 is the only value that changes behaviour here: it adds the two line image objects and
     * their references and makes checkReferences stricter. The default 1 does none of this.
     */
    int FSignatureType = 1;
    /**
     * Display metrics written as decimal text. The public setters reject negative values, but
     * loading stores whatever strToInt returns.
     */
    int FHorizontalResolution = 0;
    int FVerticalResolution = 0;
    int FColorDepth = 0;
    int FMonitors = 0;
    /**
     * Optional delegate fields. Each is written only when non-null and non-empty, and stays at the
     * empty default on load when its element is absent.
     */
    String FDelegateSuggestedSigner = SBXMLDefs.EmptyXMLString;
    String FDelegateSuggestedSigner2 = SBXMLDefs.EmptyXMLString;
    String FDelegateSuggestedSignerEmail = SBXMLDefs.EmptyXMLString;
    // ------------------------------- assign ---------------------------------
    public final void assign(TElOfficeXMLSignatureInfoV1 source)
    {
        // A null source is rejected before any field changes, so a failed call leaves this object
        // as it was.
        if (source == null)
            throw new EElOfficeXMLError(733237,"Invalid parameter");
        // FIncluded is copied too, so the target will then create or check objects exactly as the
        // source would.
        FIncluded = source.getIncluded();
        FApplicationVersion = source.getApplicationVersion();
        FColorDepth = source.getColorDepth();
        FDelegateSuggestedSigner = source.getDelegateSuggestedSigner();
        FDelegateSuggestedSigner2 = source.getDelegateSuggestedSigner2();
        FDelegateSuggestedSignerEmail = source.getDelegateSuggestedSignerEmail();
        FHorizontalResolution = source.getHorizontalResolution();
        FManifestHashAlgorithm = source.getManifestHashAlgorithm();
        FMonitors = source.getMonitors();
        FOfficeVersion = source.getOfficeVersion();
        FSetupID = source.getSetupID();
        FSignatureComments = source.getSignatureComments();
        // The three byte arrays are passed through cloneArray, while strings and ints are assigned
        // directly.
        FSignatureImage = SBBufferUtils.cloneArray(source.getSignatureImage());
        FSignatureProviderDetails = source.getSignatureProviderDetails();
        FSignatureProviderId = source.getSignatureProviderId();
        FSignatureProviderUrl = source.getSignatureProviderUrl();
        FSignatureText = source.getSignatureText();
        FSignatureType = source.getSignatureType();
        FVerticalResolution = source.getVerticalResolution();
        FWindowsVersion = source.getWindowsVersion();
        FInvalidSigLnImg = SBBufferUtils.cloneArray(source.getInvalidSignatureLnImage());
        FValidSigLnImg = SBBufferUtils.cloneArray(source.getValidSignatureLnImage());
        // Only the two address values of the nested V2 object are carried over; this object keeps
        // its own V2 instance rather than taking the source's.
        FSignatureInfoV2.setAddress1(source.getSignatureInfoV2().getAddress1());
        FSignatureInfoV2.setAddress2(source.getSignatureInfoV2().getAddress2());
    }

    // ------------------------------- clear ----------------------------------
    public final void clear()
    {
        // Puts every field back to its initializer value, including the SHA-1 manifest URI and
        // signature type 1. loadFromObjectList relies on this to start from a known state before
        // reading.
        FIncluded = false;
        FApplicationVersion = SBXMLDefs.EmptyXMLString;
        FColorDepth = 0;
        FDelegateSuggestedSigner = SBXMLDefs.EmptyXMLString;
        FDelegateSuggestedSigner2 = SBXMLDefs.EmptyXMLString;
        FDelegateSuggestedSignerEmail = SBXMLDefs.EmptyXMLString;
        FHorizontalResolution = 0;
        FManifestHashAlgorithm = "http://www.w3.org/2000/09/xmldsig#sha1";
        FMonitors = 0;
        FOfficeVersion = SBXMLDefs.EmptyXMLString;
        FSetupID = SBXMLDefs.EmptyXMLString;
        FSignatureComments = SBXMLDefs.EmptyXMLString;
        FSignatureImage = new byte[0];
        FSignatureProviderDetails = 9;
        FSignatureProviderId = "{00000000-0000-0000-0000-000000000000}";
        FSignatureProviderUrl = SBXMLDefs.EmptyXMLString;
        FSignatureText = SBXMLDefs.EmptyXMLString;
        FSignatureType = 1;
        FVerticalResolution = 0;
        FWindowsVersion = SBXMLDefs.EmptyXMLString;
        FInvalidSigLnImg = new byte[0];
        FValidSigLnImg = new byte[0];
        // The nested V2 object is cleared in place, not replaced, so a reference obtained earlier
        // from getSignatureInfoV2 still points at the live instance.
        FSignatureInfoV2.clear();
    }

    // ------------------------------ destructor ------------------------------
    @Override
    public void Destroy()
    {
        // Each field is wrapped in a one-element array so that the helper can replace the
        // reference, and the result is then written back to the field. The nested V2 object is
        // handled first and super.Destroy() runs last, after every field has been processed.
        Object[] signatureInfoV2 = {FSignatureInfoV2};
        SBUtils.freeAndNil(signatureInfoV2);
        FSignatureInfoV2 = (TElOfficeXMLSignatureInfoV2) signatureInfoV2[0];
        byte[][] signatureImage = {FSignatureImage};
        SBUtils.releaseArray(signatureImage);
        FSignatureImage = signatureImage[0];
        byte[][] invalidSigLnImg = {FInvalidSigLnImg};
        SBUtils.releaseArray(invalidSigLnImg);
        FInvalidSigLnImg = invalidSigLnImg[0];
        byte[][] validSigLnImg = {FValidSigLnImg};
        SBUtils.releaseArray(validSigLnImg);
        FValidSigLnImg = validSigLnImg[0];
        // The string fields go through the same wrap, release and write-back pattern, one field at
        // a time.
        String[] applicationVersion = {FApplicationVersion};
        SBUtils.releaseString(applicationVersion);
        FApplicationVersion = applicationVersion[0];
        String[] delegateSuggestedSigner = {FDelegateSuggestedSigner};
        SBUtils.releaseString(delegateSuggestedSigner);
        FDelegateSuggestedSigner = delegateSuggestedSigner[0];
        String[] delegateSuggestedSigner2 = {FDelegateSuggestedSigner2};
        SBUtils.releaseString(delegateSuggestedSigner2);
        FDelegateSuggestedSigner2 = delegateSuggestedSigner2[0];
        String[] delegateSuggestedSignerEmail = {FDelegateSuggestedSignerEmail};
        SBUtils.releaseString(delegateSuggestedSignerEmail);
        FDelegateSuggestedSignerEmail = delegateSuggestedSignerEmail[0];
        String[] manifestHashAlgorithm = {FManifestHashAlgorithm};
        SBUtils.releaseString(manifestHashAlgorithm);
        FManifestHashAlgorithm = manifestHashAlgorithm[0];
        String[] officeVersion = {FOfficeVersion};
        SBUtils.releaseString(officeVersion);
        FOfficeVersion = officeVersion[0];
        String[] setupID = {FSetupID};
        SBUtils.releaseString(setupID);
        FSetupID = setupID[0];
        String[] signatureComments = {FSignatureComments};
        SBUtils.releaseString(signatureComments);
        FSignatureComments = signatureComments[0];
        String[] signatureProviderId = {FSignatureProviderId};
        SBUtils.releaseString(signatureProviderId);
        FSignatureProviderId = signatureProviderId[0];
        String[] signatureProviderUrl = {FSignatureProviderUrl};
        SBUtils.releaseString(signatureProviderUrl);
        FSignatureProviderUrl = signatureProviderUrl[0];
        String[] signatureText = {FSignatureText};
        SBUtils.releaseString(signatureText);
        FSignatureText = signatureText[0];
        String[] windowsVersion = {FWindowsVersion};
        SBUtils.releaseString(windowsVersion);
        FWindowsVersion = windowsVersion[0];
        super.Destroy();
    }

    // ---------------------------- checkReferences ---------------------------
    public final boolean checkReferences(TElXMLReferenceList references)
    {
        // Starts as true, so when the V1 info is not included any list, even an empty one, is
        // accepted without inspection.
        boolean result = true;
        if (FIncluded)
        {
            // Bit 1 marks #idOfficeObject, bit 2 marks #idValidSigLnImg and bit 4 marks
            // #idInvalidSigLnImg. A repeated URI only sets the same bit again, and any other URI
            // is ignored.
            int flags = 0;
            for (int i = 0, stop = references.getCount() - 1; i <= stop; i++)
            {
                // A zero result from the compare counts as a URI match; the else-if chain lets
                // each reference set at most one bit.
                if (system.fpc_unicodestr_compare_equal(references.getReference(i).getURI(), "#idOfficeObject") == 0)
                    flags |= 1;
                else if (system.fpc_unicodestr_compare_equal(references.getReference(i).getURI(), "#idValidSigLnImg") == 0)
                    flags |= 2;
                else if (system.fpc_unicodestr_compare_equal(references.getReference(i).getURI(), "#idInvalidSigLnImg") == 0)
                    flags |= 4;
            }
            // commitment signatures (type 2) also need references to both signature line images
            result = (getSignatureType() == 2) ? (flags & 7) == 7 : (flags & 1) == 1;
        }
        // Example: URIs #idOfficeObject and #idValidSigLnImg give flags 3. Type 1 needs only bit 1
        // and returns true; type 2 needs 7 and returns false. An empty list with the info included
        // gives flags 0 and returns false.
        return result;
    }

    // ---------------------------- addStringElement --------------------------
    public static final void addStringElement(ObjectsContext context, TElXMLDOMElement digsigRoot, String name, String value)
    {
        // The element is created in the digsig namespace and appended with its text by the
        // formatter. The value is passed through as given, so callers turn numbers and bytes into
        // text first.
        TElXMLDOMElement elem = context.Document.createElementNS("http://schemas.microsoft.com/office/2006/digsig", name);
        TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class,context.Formatter, digsigRoot, elem, value, (short) 0);
    }

    // ------------------------------ createObjects ---------------------------
    public final void createObjects(TElXMLObjectList objects, String targetIDOfficeSignatureLine, TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
    {
        // The context lives only for this call; addStringElement takes the document and the
        // formatter from it.
        ObjectsContext context = new ObjectsContext();
        context.Formatter = formatter;
        context.Document = document;
        if (getIncluded())
        {
            // This ID has to match the URI that createReferences and checkReferences use and the
            // ID that loadFromObjectList searches for.
            TElXMLObject object = new TElXMLObject();
            object.setID("idOfficeObject");
            objects.add(object);
            // --
            TElXMLProperty property = new TElXMLProperty();
            property.setID("idOfficeV1Details");
            property.setTarget(targetIDOfficeSignatureLine);
            // A placeholder element created here becomes the property node. The SignatureInfoV1
            // element, and the V2 element if one is written, become its children, which is where
            // loadFromObjectList looks for them.
            property.setPropertyNode(context.Document.createElement("dummy"));
            property.setOwnPropertyNode(true);
            TElXMLProperties properties = new TElXMLSignatureProperties();
            properties.add(property);
            // Adding the properties container to the object's data list places the V1 property
            // inside the idOfficeObject object.
            object.getDataList().add_2(properties);
            // --
            TElXMLDOMElement digsigRootElement = context.Document.createElementNS("http://schemas.microsoft.com/office/2006/digsig", "SignatureInfoV1");
            property.getPropertyNode().appendChild(digsigRootElement);
            // The required elements are written in this fixed order, one per field, with integers
            // as decimal text and the signature image as base64. loadFromObjectList finds each
            // child by name, so the order does not matter when reading back.
            addStringElement(context, digsigRootElement, "ApplicationVersion", FApplicationVersion);
            addStringElement(context, digsigRootElement, "ColorDepth", SBStrUtils.intToStr(FColorDepth));
            addStringElement(context, digsigRootElement, "HorizontalResolution", SBStrUtils.intToStr(FHorizontalResolution));
            addStringElement(context, digsigRootElement, "Monitors", SBStrUtils.intToStr(FMonitors));
            addStringElement(context, digsigRootElement, "OfficeVersion", FOfficeVersion);
            addStringElement(context, digsigRootElement, "SetupID", FSetupID);
            addStringElement(context, digsigRootElement, "SignatureComments", FSignatureComments);
            addStringElement(context, digsigRootElement, "SignatureImage", SBXMLUtils.convertToBase64String(FSignatureImage));
            addStringElement(context, digsigRootElement, "SignatureProviderDetails", SBStrUtils.intToStr(FSignatureProviderDetails));
            addStringElement(context, digsigRootElement, "SignatureProviderId", FSignatureProviderId);
            addStringElement(context, digsigRootElement, "SignatureProviderUrl", FSignatureProviderUrl);
            addStringElement(context, digsigRootElement, "SignatureText", FSignatureText);
            addStringElement(context, digsigRootElement, "SignatureType", SBStrUtils.intToStr(FSignatureType));
            addStringElement(context, digsigRootElement, "VerticalResolution", SBStrUtils.intToStr(FVerticalResolution));
            addStringElement(context, digsigRootElement, "WindowsVersion", FWindowsVersion);
            // optional elements
            if ((FDelegateSuggestedSigner != null) && (FDelegateSuggestedSigner.length() > 0))
                addStringElement(context, digsigRootElement, "DelegateSuggestedSigner", FDelegateSuggestedSigner);
            // Like the first delegate field, a null or empty value writes no element, which on
            // load leaves the field at its empty default.
            if ((FDelegateSuggestedSigner2 != null) && (FDelegateSuggestedSigner2.length() > 0))
                addStringElement(context, digsigRootElement, "DelegateSuggestedSigner2", FDelegateSuggestedSigner2);
            if ((FDelegateSuggestedSignerEmail != null) && (FDelegateSuggestedSignerEmail.length() > 0))
                addStringElement(context, digsigRootElement, "DelegateSuggestedSignerEmail", FDelegateSuggestedSignerEmail);
            // Skipped only when null or empty; with the default SHA-1 URI in place the element is
            // written.
            if ((FManifestHashAlgorithm != null) && (FManifestHashAlgorithm.length() > 0))
                addStringElement(context, digsigRootElement, "ManifestHashAlgorithm", FManifestHashAlgorithm);
            // --
            // commitment signatures carry the signature line images as separate objects
            if (FSignatureType == 2)
            {
                // Each image becomes its own object whose data is one base64 text node. The IDs
                // match the two extra references that createReferences adds for type 2.
                TElXMLObject object1 = new TElXMLObject();
                object1.setID("idValidSigLnImg");
                objects.add(object1);
                object1.getDataList().add_2(context.Document.createTextNode(SBXMLUtils.convertToBase64String(FValidSigLnImg)));
                // --
                object1 = new TElXMLObject();
                object1.setID("idInvalidSigLnImg");
                objects.add(object1);
                object1.getDataList().add_2(context.Document.createTextNode(SBXMLUtils.convertToBase64String(FInvalidSigLnImg)));
            }
            // -- SignatureInfoV2
            if (// only if filled
            (!SBStrUtils.stringIsEmpty(FSignatureInfoV2.getAddress1())) || (!SBStrUtils.stringIsEmpty(FSignatureInfoV2.getAddress2())))
                property.getPropertyNode().appendChild(FSignatureInfoV2.saveToXML(context.Document));
        }
    }

    // --------------------------- createReferences ---------------------------
    public final void createReferences(TElXMLReferenceList references, short digestMethod)
    {
        // Must run with the same included flag and signature type as createObjects; otherwise the
        // references name objects that were never created, or miss ones that were.
        if (getIncluded())
        {
            // Every reference uses the caller's digest method and the XML-DSig Object type URI;
            // the base reference to #idOfficeObject is added for every signature type.
            TElXMLReference reference = new TElXMLReference();
            reference.setURI("#idOfficeObject");
            reference.setRefType("http://www.w3.org/2000/09/xmldsig#Object");
            reference.setDigestMethod(digestMethod);
            references.add(reference);
            if (getSignatureType() == 2)
            {
                // add references to the objects in case of commitment signatures
                reference = new TElXMLReference();
                reference.setURI("#idValidSigLnImg");
                reference.setRefType("http://www.w3.org/2000/09/xmldsig#Object");
                reference.setDigestMethod(digestMethod);
                references.add(reference);
                // --
                reference = new TElXMLReference();
                reference.setURI("#idInvalidSigLnImg");
                reference.setRefType("http://www.w3.org/2000/09/xmldsig#Object");
                reference.setDigestMethod(digestMethod);
                references.add(reference);
            }
        }
    }

    // ---------------------------- getAndFindStringElement -------------------
    public static final void getAndFindStringElement(LoadContext context, TElXMLDOMElement parent, String name, String[] output, boolean required)
    {
        // Looks up the named child in the digsig namespace. When an optional element is absent,
        // output[0] is left untouched, so the value the caller put there survives. For example, a
        // missing DelegateSuggestedSigner keeps the empty string that clear() set.
        TElXMLDOMElement elem = SBXMLUtils.findChildElement(parent, name, "http://schemas.microsoft.com/office/2006/digsig", "");
        if (elem == null)
        {
            // A missing required element throws at once; fields read before it keep their new
            // values.
            if (required)
                throw new EElOfficeXMLError(734214,"Required element is missing (in SignatureInfoV1 element)");
        }
        else
            output[0] = SBXMLUtils.getStrictTextFromXMLElement(elem);
    }

    // ---------------------------- getAndFindIntegerElement ------------------
    public static final void getAndFindIntegerElement(LoadContext context, TElXMLDOMElement parent, String name, int[] output, boolean required)
    {
        // Same lookup as the string reader, but the text is trimmed before conversion, so " 96 "
        // yields 96.
        TElXMLDOMElement elem = SBXMLUtils.findChildElement(parent, name, "http://schemas.microsoft.com/office/2006/digsig", "");
        if (elem == null)
        {
            if (required)
                throw new EElOfficeXMLError(734214,"Required element is missing (in SignatureInfoV1 element)");
        }
        else
            output[0] = SBStrUtils.strToInt(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(elem)));
    }

    // ------------------------------ loadFromObjectLiset ---------------------
    public final void loadFromObjectList(TElXMLObjectList objects)
    {
        LoadContext context = new LoadContext();
        // Resets first, so anything not found in the list reads back as the initial values, and
        // FIncluded stays false unless a complete V1 block is found.
        clear();
        TElXMLObject specificObjectV1Present = null;
        TElXMLCustomElement validSigLnImg = null;
        TElXMLCustomElement invalidSigLnImg = null;
        if (objects != null)
        {
            // One pass sorts objects by ID; when IDs repeat, the last matching object in the list
            // wins. A null list leaves the cleared state.
            for (int i = 0, stop = objects.getCount() - 1; i <= stop; i++)
            {
                if (system.fpc_unicodestr_compare_equal(objects.getObject(i).getID(), "idOfficeObject") == 0)
                    specificObjectV1Present = objects.getObject(i);
                else if (system.fpc_unicodestr_compare_equal(objects.getObject(i).getID(), "idValidSigLnImg") == 0)
                    validSigLnImg = objects.getObject(i);
                else if (system.fpc_unicodestr_compare_equal(objects.getObject(i).getID(), "idInvalidSigLnImg") == 0)
                    invalidSigLnImg = objects.getObject(i);
            }
            if (specificObjectV1Present != null)
            {
                TElXMLProperties item = null;
                TElXMLDOMElement v1details = null;
                TElXMLDOMElement v2details = null;
                // Scans the data list for signature property containers and stops at the first
                // property whose node has a SignatureInfoV1 child. The V2 element is taken only
                // from that same property node.
                for (int i = 0, stop = specificObjectV1Present.getDataList().getCount() - 1; i <= stop; i++)
                    if (specificObjectV1Present.getDataList().getItem(i) instanceof TElXMLSignatureProperties)
                    {
                        item = (TElXMLSignatureProperties) specificObjectV1Present.getDataList().getItem(i);
                        for (int j = 0, stop1 = (item).getCount() - 1; j <= stop1; j++)
                        {
                            v1details = SBXMLUtils.findChildElement((item).getProperty(j).getPropertyNode(), "SignatureInfoV1", "http://schemas.microsoft.com/office/2006/digsig", "");
                            if (v1details != null)
                            {
                                v2details = SBXMLUtils.findChildElement((item).getProperty(j).getPropertyNode(), "SignatureInfoV2", "http://schemas.microsoft.com/office/2006/digsig", "");
                                break;
                            }
                        }
                        if (v1details != null)
                            break;
                    }
                // --
                if (v1details != null)
                {
                    if ((system.fpc_unicodestr_compare_equal(v1details.getLocalName(), "SignatureInfoV1") != 0) || (system.fpc_unicodestr_compare_equal(v1details.getNamespaceURI(), "http://schemas.microsoft.com/office/2006/digsig") != 0))
                        throw new EElOfficeXMLParseError(734210,"Invalid XML element");
                    // -- all individual elements will be extracted here
                    String[] ApplicationVersion = new String[]{FApplicationVersion};
                    // Each field is wrapped in a one-element array filled with its current value,
                    // read, then copied back. All elements from here to WindowsVersion are
                    // required, so the first missing one throws and the fields after it keep their
                    // cleared defaults. These reads bypass the setters, so the length and sign
                    // limits are not applied to loaded values.
                    getAndFindStringElement(context, v1details, "ApplicationVersion", ApplicationVersion, true);
                    FApplicationVersion = ApplicationVersion[0];
                    int[] ColorDepth = new int[]{FColorDepth};
                    getAndFindIntegerElement(context, v1details, "ColorDepth", ColorDepth, true);
                    FColorDepth = ColorDepth[0];
                    int[] HorizontalResolution = new int[]{FHorizontalResolution};
                    getAndFindIntegerElement(context, v1details, "HorizontalResolution", HorizontalResolution, true);
                    FHorizontalResolution = HorizontalResolution[0];
                    int[] Monitors = new int[]{FMonitors};
                    getAndFindIntegerElement(context, v1details, "Monitors", Monitors, true);
                    FMonitors = Monitors[0];
                    String[] OfficeVersion = new String[]{FOfficeVersion};
                    getAndFindStringElement(context, v1details, "OfficeVersion", OfficeVersion, true);
                    FOfficeVersion = OfficeVersion[0];
                    String[] SetupID = new String[]{FSetupID};
                    getAndFindStringElement(context, v1details, "SetupID", SetupID, true);
                    FSetupID = SetupID[0];
                    String[] SignatureComments = new String[]{FSignatureComments};
                    getAndFindStringElement(context, v1details, "SignatureComments", SignatureComments, true);
                    FSignatureComments = SignatureComments[0];
                    // The image is read here directly rather than through the string helper
                    // because its text has to be base64-decoded into bytes.
                    TElXMLDOMElement elem = SBXMLUtils.findChildElement(v1details, "SignatureImage", "http://schemas.microsoft.com/office/2006/digsig", "");
                    if (elem == null)
                        throw new EElOfficeXMLError(734214,"Required element is missing (in SignatureInfoV1 element)");
                    FSignatureImage = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(elem));
                    int[] SignatureProviderDetails = new int[]{FSignatureProviderDetails};
                    getAndFindIntegerElement(context, v1details, "SignatureProviderDetails", SignatureProviderDetails, true);
                    FSignatureProviderDetails = SignatureProviderDetails[0];
                    String[] SignatureProviderId = new String[]{FSignatureProviderId};
                    getAndFindStringElement(context, v1details, "SignatureProviderId", SignatureProviderId, true);
                    FSignatureProviderId = SignatureProviderId[0];
                    String[] SignatureProviderUrl = new String[]{FSignatureProviderUrl};
                    getAndFindStringElement(context, v1details, "SignatureProviderUrl", SignatureProviderUrl, true);
                    FSignatureProviderUrl = SignatureProviderUrl[0];
                    String[] SignatureText = new String[]{FSignatureText};
                    getAndFindStringElement(context, v1details, "SignatureText", SignatureText, true);
                    FSignatureText = SignatureText[0];
                    int[] SignatureType = new int[]{FSignatureType};
                    getAndFindIntegerElement(context, v1details, "SignatureType", SignatureType, true);
                    FSignatureType = SignatureType[0];
                    int[] VerticalResolution = new int[]{FVerticalResolution};
                    getAndFindIntegerElement(context, v1details, "VerticalResolution", VerticalResolution, true);
                    FVerticalResolution = VerticalResolution[0];
                    String[] WindowsVersion = new String[]{FWindowsVersion};
                    getAndFindStringElement(context, v1details, "WindowsVersion", WindowsVersion, true);
                    FWindowsVersion = WindowsVersion[0];
                    // optional elements
                    String[] DelegateSuggestedSigner = new String[]{FDelegateSuggestedSigner};
                    // Optional elements: when one is absent the cleared default stays, which for
                    // ManifestHashAlgorithm is the SHA-1 URI.
                    getAndFindStringElement(context, v1details, "DelegateSuggestedSigner", DelegateSuggestedSigner, false);
                    FDelegateSuggestedSigner = DelegateSuggestedSigner[0];
                    String[] DelegateSuggestedSigner2 = new String[]{FDelegateSuggestedSigner2};
                    getAndFindStringElement(context, v1details, "DelegateSuggestedSigner2", DelegateSuggestedSigner2, false);
                    FDelegateSuggestedSigner2 = DelegateSuggestedSigner2[0];
                    String[] DelegateSuggestedSignerEmail = new String[]{FDelegateSuggestedSignerEmail};
                    getAndFindStringElement(context, v1details, "DelegateSuggestedSignerEmail", DelegateSuggestedSignerEmail, false);
                    FDelegateSuggestedSignerEmail = DelegateSuggestedSignerEmail[0];
                    String[] ManifestHashAlgorithm = new String[]{FManifestHashAlgorithm};
                    getAndFindStringElement(context, v1details, "ManifestHashAlgorithm", ManifestHashAlgorithm, false);
                    FManifestHashAlgorithm = ManifestHashAlgorithm[0];
                    // -- SignatureInfoV1
                    FIncluded = true;
                    // FIncluded was set just above, after every required read succeeded, so an
                    // earlier throw leaves the object not included. The line images are decoded
                    // whenever their objects exist, whatever signature type was loaded.
                    if (validSigLnImg != null)
                        FValidSigLnImg = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(validSigLnImg.getXMLElement()));
                    if (invalidSigLnImg != null)
                        FInvalidSigLnImg = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(invalidSigLnImg.getXMLElement()));
                    // -- SignatureInfoV2
                    if (v2details != null)
                        FSignatureInfoV2.loadFromXML(v2details);
                }
            }
        }
    }

    // ----------------------------- Property accessor setters ---------------
    public final void setApplicationVersion(String value)
    {
        // Null is accepted; a string longer than 64 characters throws before the field changes.
        if ((value != null) && (value.length() > 64))
            throw new EElOfficeXMLError(734216,"Version string is too long");
        FApplicationVersion = value;
    }

    public final void setColorDepth(int value)
    {
        // Zero is accepted; only negative values throw.
        if (value < 0)
            throw new EElOfficeXMLError(734215,"A positive integer is expected");
        FColorDepth = value;
    }

    public final void setHorizontalResolution(int value)
    {
        if (value < 0)
            throw new EElOfficeXMLError(734215,"A positive integer is expected");
        FHorizontalResolution = value;
    }

    public final void setMonitors(int value)
    {
        if (value < 0)
            throw new EElOfficeXMLError(734215,"A positive integer is expected");
        FMonitors = value;
    }

    /**
     * Same 64-character limit as the application version, with null also accepted.
     */
    public final void setOfficeVersion(String value)
    {
        if ((value != null) && (value.length() > 64))
            throw new EElOfficeXMLError(734216,"Version string is too long");
        FOfficeVersion = value;
    }

    public final void setSignatureComments(String value)
    {
        if (value != null)
        {
            // The limit is 255 characters; null passes the check and is stored.
            if (value.length() > 255)
                throw new EElOfficeXMLError(734217,"Signature comments string is too long");
        }
        FSignatureComments = value;
    }

    public final void setSignatureProviderUrl(String value)
    {
        if (value != null)
        {
            // The limit is 2083 characters; null passes the check and is stored.
            if (value.length() > 2083)
                throw new EElOfficeXMLError(734218,"Signature provider url string is too long");
        }
        FSignatureProviderUrl = value;
    }

    public final void setSignatureText(String value)
    {
        // The limit is 100 characters; null passes and is stored.
        if ((value != null) && (value.length() > 100))
            throw new EElOfficeXMLError(734219,"Signature text string is too long");
        FSignatureText = value;
    }

    public final void setVerticalResolution(int value)
    {
        if (value < 0)
            throw new EElOfficeXMLError(734215,"A positive integer is expected");
        FVerticalResolution = value;
    }

    public final void setSignatureImage(byte[] value)
    {
        // The value is passed through cloneArray here, whereas getSignatureImage returns the
        // stored array itself.
        FSignatureImage = SBBufferUtils.cloneArray(value);
    }

    /**
     * Package-private; the public route in is setValidSignatureLnImage.
     */
    final void setValidSigLnImg(byte[] value)
    {
        FValidSigLnImg = SBBufferUtils.cloneArray(value);
    }

    final void setInvalidSigLnImg(byte[] value)
    {
        FInvalidSigLnImg = SBBufferUtils.cloneArray(value);
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public String getApplicationVersion()
    {
        return FApplicationVersion;
    }

    /**
     * No length check here, unlike the version, comment, url and text setters.
     */
    public void setDelegateSuggestedSigner2(String value)
    {
        FDelegateSuggestedSigner2 = value;
    }

    public void setDelegateSuggestedSignerEmail(String value)
    {
        FDelegateSuggestedSignerEmail = value;
    }

    public int getColorDepth()
    {
        return FColorDepth;
    }

    public String getDelegateSuggestedSigner()
    {
        return FDelegateSuggestedSigner;
    }

    public String getDelegateSuggestedSigner2()
    {
        return FDelegateSuggestedSigner2;
    }

    public String getDelegateSuggestedSignerEmail()
    {
        return FDelegateSuggestedSignerEmail;
    }

    public void setDelegateSuggestedSigner(String value)
    {
        FDelegateSuggestedSigner = value;
    }

    public int getHorizontalResolution()
    {
        return FHorizontalResolution;
    }

    public boolean getIncluded()
    {
        return FIncluded;
    }

    /**
     * Turns the create and check methods on or off without touching any stored values.
     */
    public void setIncluded(boolean value)
    {
        FIncluded = value;
    }

    public String getManifestHashAlgorithm()
    {
        return FManifestHashAlgorithm;
    }

    /**
     * Setting null or empty makes createObjects skip the ManifestHashAlgorithm element.
     */
    public void setManifestHashAlgorithm(String value)
    {
        FManifestHashAlgorithm = value;
    }

    public int getMonitors()
    {
        return FMonitors;
    }

    public String getOfficeVersion()
    {
        return FOfficeVersion;
    }

    public String getSetupID()
    {
        return FSetupID;
    }

    public void setSetupID(String value)
    {
        FSetupID = value;
    }

    public String getSignatureComments()
    {
        return FSignatureComments;
    }

    /**
     * Returns the stored array itself, so changes to it alter what createObjects will encode.
     */
    public byte[] getSignatureImage()
    {
        return FSignatureImage;
    }

    public int getSignatureProviderDetails()
    {
        return FSignatureProviderDetails;
    }

    public void setSignatureProviderDetails(int value)
    {
        FSignatureProviderDetails = value;
    }

    public String getSignatureProviderId()
    {
        return FSignatureProviderId;
    }

    public void setSignatureProviderId(String value)
    {
        FSignatureProviderId = value;
    }

    public String getSignatureProviderUrl()
    {
        return FSignatureProviderUrl;
    }

    public String getSignatureText()
    {
        return FSignatureText;
    }

    public int getSignatureType()
    {
        return FSignatureType;
    }

    /**
     * No range check; only the value 2 changes what createObjects, createReferences and
     * checkReferences do.
     */
    public void setSignatureType(int value)
    {
        FSignatureType = value;
    }

    public int getVerticalResolution()
    {
        return FVerticalResolution;
    }

    public String getWindowsVersion()
    {
        return FWindowsVersion;
    }

    public void setWindowsVersion(String value)
    {
        FWindowsVersion = value;
    }

    public byte[] getValidSignatureLnImage()
    {
        return FValidSigLnImg;
    }

    public byte[] getInvalidSignatureLnImage()
    {
        return FInvalidSigLnImg;
    }

    /**
     * Public wrapper over the package-private setter, which passes the value through cloneArray.
     */
    public final void setValidSignatureLnImage(byte[] value)
    {
        setValidSigLnImg(value);
    }

    public final void setInvalidSignatureLnImage(byte[] value)
    {
        setInvalidSigLnImg(value);
    }

    /**
     * Returns the owned instance; address changes made through it are what createObjects writes.
     */
    public TElOfficeXMLSignatureInfoV2 getSignatureInfoV2()
    {
        return FSignatureInfoV2;
    }
}
