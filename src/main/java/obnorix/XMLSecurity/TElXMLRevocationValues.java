/*
 * Holds the revocation data of an XAdES-style element: three owned lists for CRL, OCSP and other
 * values, plus an optional Id string. loadFromXML reads the CRLValues, OCSPValues and OtherValues
 * children of an element into those lists. saveToXML writes each non-empty list back as one child
 * group under the element built by the base class. clear empties the lists and resets the Id,
 * isEmpty reports true only when all four are empty, and Destroy frees the lists. The create class
 * method chooses the concrete type through create__fpcvirtualclassmethod__.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLRevocationValues extends TElXMLAdESElement
{
    /**
     * Owned by this object, freed in Destroy and handed out without copying by getCRLValues.
     */
    protected TElXMLCRLValues FCRLValues;
    protected TElXMLOCSPValues FOCSPValues;
    protected TElXMLAnyTypeList FOtherValues;
    /**
     * Written as the Id attribute on save only when it is non-empty; a null value counts as empty
     * in both isEmpty and saveToXML.
     */
    protected String FID;
    /**
     * Typed wrapper that create uses to call a class method with the version, name and group flag
     * and cast the result to this type.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        
        public CreateProcVar()
        {
            super();
        }
        
        public CreateProcVar(Object Self, String Name, Class<?>[] Types)
        {
            super(Self, Name, Types);
        }
        
        public CreateProcVar(TMethod aMethod)
        {
            super(aMethod);
        }
        
        public final TElXMLRevocationValues invoke(short version, String name, boolean isValuesGroup)
        {
            return (TElXMLRevocationValues) invokeObjectFunc(new Object[] { version, name, isValuesGroup });
        }
        
    }
    
    @Override
    public void assign(TElXMLAdESElement Source)
    {
        // Copying from another element is not supported; every call throws.
        throw new EElXMLAdESError("Not implemented");
    }
    
    @Override
    public void clear()
    {
        super.clear();
        // The lists are emptied but kept, so the object stays usable after clear.
        FCRLValues.clear();
        FOCSPValues.clear();
        FOtherValues.clear();
        FID = SBXMLDefs.EmptyXMLString;
    }
    
    /**
     * Uses the element name "RevocationValues" and passes false for the values-group flag.
     */
    public TElXMLRevocationValues(short version)
    {
        super(version, "RevocationValues", false);
        FCRLValues = new TElXMLCRLValues();
        FOCSPValues = new TElXMLOCSPValues();
        FOtherValues = new TElXMLAnyTypeList();
        FID = SBXMLDefs.EmptyXMLString;
    }
    
    public TElXMLRevocationValues(short version, String name)
    {
        super(version, name, false);
        FCRLValues = new TElXMLCRLValues();
        FOCSPValues = new TElXMLOCSPValues();
        FOtherValues = new TElXMLAnyTypeList();
        FID = SBXMLDefs.EmptyXMLString;
    }
    
    public TElXMLRevocationValues(short version, String name, boolean isValuesGroup)
    {
        super(version, name, isValuesGroup);
        FCRLValues = new TElXMLCRLValues();
        FOCSPValues = new TElXMLOCSPValues();
        FOtherValues = new TElXMLAnyTypeList();
        FID = SBXMLDefs.EmptyXMLString;
    }
    
    /**
     * The new instance always gets the default name "RevocationValues", whatever name this
     * instance was built with.
     */
    @Override
    protected TElXMLAdESElement createInstance(short version)
    {
        TElXMLAdESElement Result;
        Result = new TElXMLRevocationValues(version);
        return Result;
    }
    
    @Override
    public void Destroy()
    {
        // Each list is freed through a one-slot holder so that freeAndNil can write null back into
        // the field.
        Object[] crlHolder = { FCRLValues };
        SBUtils.freeAndNil(crlHolder);
        FCRLValues = (TElXMLCRLValues) crlHolder[0];
        Object[] ocspHolder = { FOCSPValues };
        SBUtils.freeAndNil(ocspHolder);
        FOCSPValues = (TElXMLOCSPValues) ocspHolder[0];
        Object[] otherHolder = { FOtherValues };
        SBUtils.freeAndNil(otherHolder);
        FOtherValues = (TElXMLAnyTypeList) otherHolder[0];
        // The Id string goes through the same holder pattern so that releaseString can reset the
        // field.
        String[] idHolder = new String[1];
        system.fpc_initialize_array_unicodestring(idHolder, 0);
        idHolder[0] = FID;
        SBUtils.releaseString(idHolder);
        FID = idHolder[0];
        super.Destroy();
    }
    
    @Override
    public boolean isEmpty()
    {
        boolean Result;
        // A null Id counts as length 0, so an object that holds only one OCSP value is not empty.
        Result = (FID == null ? 0 : FID.length()) == 0 && 
                FCRLValues.getCount() == 0 && 
                FOCSPValues.getCount() == 0 && 
                FOtherValues.getCount() == 0;
        return Result;
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement Element)
    {
        TElXMLDOMNode N;
        TElXMLDOMNode CN;
        TElXMLEncapsulatedPKIData V;
        TElXMLAnyType T;
        super.loadFromXML(Element);
        // The Id is read first. The three groups are then looked up by name in this element's
        // namespace, and a missing group leaves its list unchanged.
        FID = Element.getAttribStrings("Id");
        N = SBXMLSec.findChildElementXAdES(Element, "CRLValues", FNamespaceURI);
        if (N != null) {
            for (CN = N.getFirstChild(); CN != null; CN = CN.getNextSibling()) {
                // Node type 1 is an element node. Local names are lowercased before the compare,
                // so "CRLValue", "crlvalue" and "CRLVALUE" all match. Such children load as
                // generic PKI data named "CRLValue".
                if (CN.getNodeType() == 1 && system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(CN.getLocalName()), "crlvalue") == 0) {
                    V = new TElXMLEncapsulatedPKIData(FVersion, "CRLValue");
                    try {
                        V.loadFromXML(((TElXMLDOMElement) CN));
                        FCRLValues.add(V);
                    }
                     catch (Throwable e) {
                        // A value that fails to load is freed and the error is rethrown; values
                        // added before it stay in the list.
                        Object[] valueHolder = { V };
                        SBUtils.freeAndNil(valueHolder);
                        V = (TElXMLEncapsulatedPKIData) valueHolder[0];
                        throw e;
                    }
                } else {
                    // The encapsulated form loads into its own subclass, so children of both
                    // spellings end up in the same CRL list.
                    if (CN.getNodeType() == 1 && system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(CN.getLocalName()), "encapsulatedcrlvalue") == 0) {
                        V = new TElXMLEncapsulatedCRLValue(FVersion);
                        try {
                            V.loadFromXML(((TElXMLDOMElement) CN));
                            FCRLValues.add(V);
                        }
                         catch (Throwable e) {
                            Object[] valueHolder = { V };
                            SBUtils.freeAndNil(valueHolder);
                            V = (TElXMLEncapsulatedPKIData) valueHolder[0];
                            throw e;
                        }
                    }
                }
            }
        }
        N = SBXMLSec.findChildElementXAdES(Element, "OCSPValues", FNamespaceURI);
        if (N != null) {
            for (CN = N.getFirstChild(); CN != null; CN = CN.getNextSibling()) {
                // Matching works as for CRL values: "OCSPValue" children become generic PKI data,
                // and "EncapsulatedOCSPValue" children become the encapsulated subclass.
                if (CN.getNodeType() == 1 && system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(CN.getLocalName()), "ocspvalue") == 0) {
                    V = new TElXMLEncapsulatedPKIData(FVersion, "OCSPValue");
                    try {
                        V.loadFromXML(((TElXMLDOMElement) CN));
                        FOCSPValues.add(V);
                    }
                     catch (Throwable e) {
                        Object[] valueHolder = { V };
                        SBUtils.freeAndNil(valueHolder);
                        V = (TElXMLEncapsulatedPKIData) valueHolder[0];
                        throw e;
                    }
                } else {
                    if (CN.getNodeType() == 1 && system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(CN.getLocalName()), "encapsulatedocspvalue") == 0) {
                        V = new TElXMLEncapsulatedOCSPValue(FVersion);
                        try {
                            V.loadFromXML(((TElXMLDOMElement) CN));
                            FOCSPValues.add(V);
                        }
                         catch (Throwable e) {
                            Object[] valueHolder = { V };
                            SBUtils.freeAndNil(valueHolder);
                            V = (TElXMLEncapsulatedPKIData) valueHolder[0];
                            throw e;
                        }
                    }
                }
            }
        }
        N = SBXMLSec.findChildElementXAdES(Element, "OtherValues", FNamespaceURI);
        if (N != null) {
            for (CN = N.getFirstChild(); CN != null; CN = CN.getNextSibling()) {
                // Only "OtherValue" children are read; other element names inside OtherValues are
                // ignored.
                if (CN.getNodeType() == 1 && system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(CN.getLocalName()), "othervalue") == 0) {
                    T = new TElXMLAnyType(FVersion, "OtherValue");
                    try {
                        T.loadFromXML(((TElXMLDOMElement) CN));
                        FOtherValues.add(T);
                    }
                     catch (Throwable e) {
                        Object[] typeHolder = { T };
                        SBUtils.freeAndNil(typeHolder);
                        T = (TElXMLAnyType) typeHolder[0];
                        throw e;
                    }
                }
            }
        }
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter F)
    {
        TElXMLDOMElement Result;
        TElXMLDOMElement CRLValues;
        TElXMLDOMElement OCSPValues;
        TElXMLDOMElement OtherValuesEl;
        int i;
        
        Result = super.saveToXML(Document, F);
        if ((FID == null ? 0 : FID.length()) > 0) {
            Result.setAttribStrings("Id", FID);
        }
        // An empty list writes no group element at all.
        if (FCRLValues.getCount() > 0) {
            CRLValues = Document.createElementNS(FNamespaceURI, "CRLValues");
            // The formatter is pushed with the result element while the group's children are
            // appended. It is popped before the group itself is attached to the result.
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, F, Result);
            for (i = 0; i <= FCRLValues.getCount() - 1; i++) {
                // Each item's name is overwritten before it is written. A value loaded as
                // "CRLValue" is therefore saved as "EncapsulatedCRLValue" and keeps that new name
                // afterwards.
                FCRLValues.getPKIData(i).FName = "EncapsulatedCRLValue";
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, F, CRLValues, FCRLValues.getPKIData(i), Document);
            }
            TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, F);
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, F, Result, CRLValues);
        }
        if (FOCSPValues.getCount() > 0) {
            OCSPValues = Document.createElementNS(FNamespaceURI, "OCSPValues");
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, F, Result);
            for (i = 0; i <= FOCSPValues.getCount() - 1; i++) {
                FOCSPValues.getPKIData(i).FName = "EncapsulatedOCSPValue";
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, F, OCSPValues, FOCSPValues.getPKIData(i), Document);
            }
            TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, F);
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, F, Result, OCSPValues);
        }
        if (FOtherValues.getCount() > 0) {
            OtherValuesEl = Document.createElementNS(FNamespaceURI, "OtherValues");
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, F, Result);
            for (i = 0; i <= FOtherValues.getCount() - 1; i++) {
                // Every other value is renamed "OtherValue" before it is appended.
                FOtherValues.getItem(i).FName = "OtherValue";
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, F, OtherValuesEl, FOtherValues.getItem(i), Document);
            }
            TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, F);
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, F, Result, OtherValuesEl);
        }
        return Result;
    }
    
    /**
     * Creates no lists, so the three list fields and FID stay null.
     */
    public TElXMLRevocationValues()
    {
    }
    
    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElXMLRevocationValues create(final Class<? extends TElXMLAdESElement> self, short version, String name, boolean isValuesGroup)
    {
        // The proc var is bound by name and parameter types to create__fpcvirtualclassmethod__ on
        // self, copied into procVar and then invoked, so the class passed in decides which method
        // builds the object.
        final CreateProcVar procVar = new CreateProcVar();
        final FpcBaseProcVarType classMethod = new CreateProcVar(self, "create__fpcvirtualclassmethod__",
                new Class[] { Class.class, short.class, String.class, boolean.class });
        classMethod.fpcDeepCopy(procVar);
        return procVar.invoke(version, name, isValuesGroup);
    }
    
    /**
     * Base implementation that builds this class with the given version, name and group flag.
     */
    public static TElXMLRevocationValues create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> self, short version, String name, boolean isValuesGroup)
    {
        return new TElXMLRevocationValues(version, name, isValuesGroup);
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    /**
     * Returns the live list, not a copy, so changes made to it change this object.
     */
    public TElXMLCRLValues getCRLValues()
    {
        return FCRLValues;
    }
    
    public String getID()
    {
        return FID;
    }
    
    public TElXMLOCSPValues getOCSPValues()
    {
        return FOCSPValues;
    }
    
    public TElXMLAnyTypeList getOtherValues()
    {
        return FOtherValues;
    }
    
    /**
     * The value is not checked; it is written as the Id attribute on the next saveToXML if it is
     * non-empty.
     */
    public void setID(String value)
    {
        FID = value;
    }
    
}
