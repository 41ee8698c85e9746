/*
 * Holds the four address parts of a XAdES SignatureProductionPlace (city, state or province,
 * postal code, country name) as strings and moves them between three forms: XML child elements, a
 * distinguished-name string, and copies of another instance. loadFromXML and loadFromDNString only
 * overwrite fields whose source value is present, so calling clear() first gives a clean load.
 * saveToXML and saveToDNString skip null or empty fields and always emit the rest in the order
 * City, StateOrProvince, PostalCode, CountryName. Destroy releases the four strings before the
 * base class is destroyed.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBRDN;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/* *
 * Represents the xades:SignatureProductionPlace element for XAdES.
 *  *
 */
public class TElXMLSignatureProductionPlace extends TElXMLAdESElement  {
    /* *
     * Contains xades:City of the element.
     *  *
     */
    protected String FCity;
    /* *
     * Contains xades:StateOrProvince of the element.
     *  *
     */
    protected String FStateOrProvince;
    /* *
     * Contains xades:PostalCode of the element.
     *  *
     */
    protected String FPostalCode;
    /* *
     * Contains xades:CountryName of the element.
     *  *
     */
    protected String FCountryName;

    static {
        // The helper's body near the end of the class is empty, so this static block adds no
        // behaviour when the class loads.
        fpc_init_typed_consts_helper();
    }

    @Override
    public void assign(TElXMLAdESElement source) {
        // The type is checked before super.assign runs, so a wrong source type throws without
        // changing any state.
        if (!(source instanceof TElXMLSignatureProductionPlace))
            throw new EElXMLAdESError(726275, "Invalid type cast");
        super.assign(source);
        TElXMLSignatureProductionPlace src = (TElXMLSignatureProductionPlace)(source);
        FCity = src.FCity;
        FStateOrProvince = src.FStateOrProvince;
        FPostalCode = src.FPostalCode;
        FCountryName = src.FCountryName;
    }

    @Override
    public void clear() {
        // The base class is cleared first, then each field is reset to the empty XML string rather
        // than null.
        super.clear();
        FCity = SBXMLDefs.EmptyXMLString;
        FStateOrProvince = SBXMLDefs.EmptyXMLString;
        FPostalCode = SBXMLDefs.EmptyXMLString;
        FCountryName = SBXMLDefs.EmptyXMLString;
    }

    public TElXMLSignatureProductionPlace(short tagId) {
        super(tagId, "SignatureProductionPlace", false);
        FCity = SBXMLDefs.EmptyXMLString;
        FStateOrProvince = SBXMLDefs.EmptyXMLString;
        FPostalCode = SBXMLDefs.EmptyXMLString;
        FCountryName = SBXMLDefs.EmptyXMLString;
    }

    public TElXMLSignatureProductionPlace(short tagId, String tagName) {
        super(tagId, tagName, false);
        FCity = SBXMLDefs.EmptyXMLString;
        FStateOrProvince = SBXMLDefs.EmptyXMLString;
        FPostalCode = SBXMLDefs.EmptyXMLString;
        FCountryName = SBXMLDefs.EmptyXMLString;
    }

    public TElXMLSignatureProductionPlace(short tagId, String tagName, boolean misplaced) {
        super(tagId, tagName, misplaced);
        FCity = SBXMLDefs.EmptyXMLString;
        FStateOrProvince = SBXMLDefs.EmptyXMLString;
        FPostalCode = SBXMLDefs.EmptyXMLString;
        FCountryName = SBXMLDefs.EmptyXMLString;
    }

    /**
     * The no-argument constructor leaves all four fields null; isEmpty, saveToXML and
     * saveToDNString check for null before reading a length, so a null field counts as empty.
     */
    public TElXMLSignatureProductionPlace() {}

    @Override
    protected TElXMLAdESElement createInstance(short tag) {
        // Builds a fresh instance with the given tag and the default element name
        // "SignatureProductionPlace".
        return new TElXMLSignatureProductionPlace(tag);
    }

    /* *
     * Contains the xades:City value.
     *  *
     */
    public String getCity() {
        return FCity;
    }

    /**
     * No validation is done; null or empty values are accepted and are left out when saving.
     */
    public void setCity(String value) {
        FCity = value;
    }

    /* *
     * Contains the xades:StateOrProvince value.
     *  *
     */
    public String getStateOrProvince() {
        return FStateOrProvince;
    }

    public void setStateOrProvince(String value) {
        FStateOrProvince = value;
    }

    /* *
     * Contains the xades:PostalCode value.
     *  *
     */
    public String getPostalCode() {
        return FPostalCode;
    }

    public void setPostalCode(String value) {
        FPostalCode = value;
    }

    /* *
     * Contains the xades:CountryName value.
     *  *
     */
    public String getCountryName() {
        return FCountryName;
    }

    public void setCountryName(String value) {
        FCountryName = value;
    }

    @Override
    public void Destroy() {
        // Each field is passed to releaseString in a one-element array so the helper can replace
        // the reference, and the result is written back to the field; super.Destroy runs only
        // after all four are released.
        String[] tmpHlpStr = new String[1];
        tmpHlpStr[0] = FCity;
        SBUtils.releaseString(tmpHlpStr);
        FCity = tmpHlpStr[0];
        String[] tmpHlpStr_1 = new String[1];
        tmpHlpStr_1[0] = FStateOrProvince;
        SBUtils.releaseString(tmpHlpStr_1);
        FStateOrProvince = tmpHlpStr_1[0];
        String[] tmpHlpStr_2 = new String[1];
        tmpHlpStr_2[0] = FPostalCode;
        SBUtils.releaseString(tmpHlpStr_2);
        FPostalCode = tmpHlpStr_2[0];
        String[] tmpHlpStr_3 = new String[1];
        tmpHlpStr_3[0] = FCountryName;
        SBUtils.releaseString(tmpHlpStr_3);
        FCountryName = tmpHlpStr_3[0];
        super.Destroy();
    }

    /* *
     * Checks whether the element is empty (i.e. does not have any child elements or values).
     *  *
     * @return True if the element is empty; false otherwise.
     */
    @Override
    public boolean isEmpty() {
        // Returns true only when every field is null or of zero length; for example, a CountryName
        // of "X" with the other three empty gives false.
        return ((FCity == null ? 0 : FCity.length()) == 0 && (FStateOrProvince == null ? 0 : FStateOrProvince.length()) == 0 && (FPostalCode == null ? 0 : FPostalCode.length()) == 0 && (FCountryName == null ? 0 : FCountryName.length()) == 0);
    }

    @Override
    public void loadFromXML(TElXMLDOMElement root) {
        // The base class reads its own data first; then each child is looked up by local name in
        // this element's namespace, so the order of the children in the input does not matter.
        super.loadFromXML(root);
        TElXMLDOMElement element = SBXMLSec.findChildElementXAdES(root, "City", FNamespaceURI);
        // Text is trimmed, so " Paris " is stored as "Paris"; when a child is absent the field
        // keeps its earlier value.
        if (element != null)
            FCity = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(element));
        element = SBXMLSec.findChildElementXAdES(root, "StateOrProvince", FNamespaceURI);
        if (element != null)
            FStateOrProvince = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(element));
        element = SBXMLSec.findChildElementXAdES(root, "PostalCode", FNamespaceURI);
        if (element != null)
            FPostalCode = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(element));
        element = SBXMLSec.findChildElementXAdES(root, "CountryName", FNamespaceURI);
        if (element != null)
            FCountryName = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(element));
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument ownerDocument, TElXMLCustomFormatter formatter) {
        // The base class builds the element, and children are appended in a fixed order; a field
        // that is null or empty produces no child, so an instance for which isEmpty is true is
        // saved with none of these four children.
        TElXMLDOMElement result = super.saveToXML(ownerDocument, formatter);
        if ((FCity == null ? 0 : FCity.length()) > 0)
            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, ownerDocument.createElementNS(FNamespaceURI, "City"), FCity, (short)0);
        if ((FStateOrProvince == null ? 0 : FStateOrProvince.length()) > 0)
            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, ownerDocument.createElementNS(FNamespaceURI, "StateOrProvince"), FStateOrProvince, (short)0);
        if ((FPostalCode == null ? 0 : FPostalCode.length()) > 0)
            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, ownerDocument.createElementNS(FNamespaceURI, "PostalCode"), FPostalCode, (short)0);
        if ((FCountryName == null ? 0 : FCountryName.length()) > 0)
            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, ownerDocument.createElementNS(FNamespaceURI, "CountryName"), FCountryName, (short)0);
        return result;
    }

    public final void loadFromDNString(String baseDN) {
        // The mapper parses the DN text into RDN attributes, and each attribute is then matched
        // against the four known OIDs.
        TElXMLDescriptorMap mapper = SBXMLAdES.createProductionPlaceRDNMapper();
        TElRelativeDistinguishedName rdn = new TElRelativeDistinguishedName();
        try {
            mapper.loadFromDNString(rdn, baseDN);
            // Attributes with any other OID are ignored; if an OID appears more than once, the
            // last value wins; fields whose OID is missing keep their earlier values.
            for (int i = 0, stop = rdn.getCount() - 1; i <= stop; i++) {
                if (SBBufferUtils.compareContent(rdn.getOID(i), SBXMLAdES.SB_INTERNAL_OID_CITY_NAME))
                    FCity = SBRDN.getRDNStringValue(rdn, i);
                else
                    if (SBBufferUtils.compareContent(rdn.getOID(i), SBConstants.SB_CERT_OID_STATE_OR_PROVINCE))
                        FStateOrProvince = SBRDN.getRDNStringValue(rdn, i);
                    else
                        if (SBBufferUtils.compareContent(rdn.getOID(i), SBConstants.SB_CERT_OID_POSTAL_CODE))
                            FPostalCode = SBRDN.getRDNStringValue(rdn, i);
                        else
                            if (SBBufferUtils.compareContent(rdn.getOID(i), SBConstants.SB_CERT_OID_COUNTRY))
                                FCountryName = SBRDN.getRDNStringValue(rdn, i);
            }
        }finally {
            // Both helper objects are freed in the finally block, so they are released even when
            // parsing throws.
            Object[] tmpHlpObj = {mapper};
            mapper = null;
            SBUtils.freeAndNil(tmpHlpObj);
            Object[] tmpHlpObj_1 = {rdn};
            rdn = null;
            SBUtils.freeAndNil(tmpHlpObj_1);
        }
    }

    public final String saveToDNString() {
        // Null or empty fields are left out, so saving an empty instance produces a DN built from
        // an empty RDN.
        TElXMLDescriptorMap mapper = SBXMLAdES.createProductionPlaceRDNMapper();
        TElRelativeDistinguishedName rdn = new TElRelativeDistinguishedName();
        try {
            // tag 12 is the ASN.1 UTF8String type
            if ((FCity == null ? 0 : FCity.length()) > 0)
                rdn.add(TByteArrayConst.assign(SBXMLAdES.SB_INTERNAL_OID_CITY_NAME), SBStrUtils.strToUTF8(FCity), (byte)12);
            if ((FStateOrProvince == null ? 0 : FStateOrProvince.length()) > 0)
                rdn.add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE), SBStrUtils.strToUTF8(FStateOrProvince), (byte)12);
            if ((FPostalCode == null ? 0 : FPostalCode.length()) > 0)
                rdn.add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_POSTAL_CODE), SBStrUtils.strToUTF8(FPostalCode), (byte)12);
            if ((FCountryName == null ? 0 : FCountryName.length()) > 0)
                rdn.add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COUNTRY), SBStrUtils.strToUTF8(FCountryName), (byte)12);
            // The result is computed before the finally block frees the mapper and RDN, so the
            // returned string does not depend on either object.
            return mapper.saveToDNString(rdn);
        }finally {
            Object[] tmpHlpObj = {mapper};
            mapper = null;
            SBUtils.freeAndNil(tmpHlpObj);
            Object[] tmpHlpObj_1 = {rdn};
            rdn = null;
            SBUtils.freeAndNil(tmpHlpObj_1);
        }
    }

    /* *
     * Creates an instance through the virtual class constructor of the given class.
     *  *
     */
    public static TElXMLSignatureProductionPlace create(Class<? extends TElXMLAdESElement> cls, short tagId,
            String tagName, boolean misplaced) {
        // resolves create__fpcvirtualclassmethod__ on the given class by name
        VirtualCreateMethod method = new VirtualCreateMethod();
        // The method named "create__fpcvirtualclassmethod__" is looked up on cls with the listed
        // parameter types, copied into method, and then invoked with the three arguments.
        FpcBaseProcVarType resolved = new VirtualCreateMethod(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, short.class, String.class, boolean.class});
        resolved.fpcDeepCopy(method);
        return method.invoke(tagId, tagName, misplaced);
    }

    public static TElXMLSignatureProductionPlace create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> cls,
            short tagId, String tagName, boolean misplaced) {
        // The cls argument is not read; this class always builds a TElXMLSignatureProductionPlace.
        return new TElXMLSignatureProductionPlace(tagId, tagName, misplaced);
    }

    /**
     * Has an empty body; the static block calls it on class load.
     */
    public static void fpc_init_typed_consts_helper() {}

    /**
     * Wraps a method reference so that create can call it with typed arguments and receive a typed
     * result.
     */
    private static final class VirtualCreateMethod extends FpcBaseProcVarType {
        public VirtualCreateMethod() {}

        public VirtualCreateMethod(Object target, String methodName, Class[] paramTypes) {
            super(target, methodName, paramTypes);
        }

        public VirtualCreateMethod(TMethod method) {
            super(method);
        }

        public final TElXMLSignatureProductionPlace invoke(short tagId, String tagName, boolean misplaced) {
            // The arguments are boxed into an Object array in declaration order, and the result is
            // cast, so a target that returns another type fails here with ClassCastException.
            return (TElXMLSignatureProductionPlace) invokeObjectFunc(new Object[]{tagId, tagName, misplaced});
        }
    }
}
