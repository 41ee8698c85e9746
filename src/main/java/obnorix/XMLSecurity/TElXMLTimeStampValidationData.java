/*
 * Models an element that holds an optional Id and URI attribute plus optional certificate-values
 * and revocation-values children, and moves that state between a DOM element and these fields.
 * loadFromXML reads both attributes, then looks up each child in the v1.3.2 namespace and creates
 * the child object through its getter only when that node exists. saveToXML writes back only
 * non-empty attributes and non-empty children, so an empty part read in is dropped on the next
 * save. isEmpty, clear and Destroy all treat a null child the same as an empty one. The static
 * create finds the construction method reflectively on the supplied class.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLTimeStampValidationData extends TElXMLAdESElement
{
    /**
     * Set to the empty XML string by construction and clear, but setID can store null; isEmpty and
     * saveToXML count null as empty.
     */
    protected String FID;
    protected String FURI;
    /**
     * The two children are created on demand by the getters and owned by this element: clear and
     * Destroy free them and set them back to null.
     */
    protected TElXMLCertificateValues FCertificateValues;
    protected TElXMLRevocationValues FRevocationValues;
    
    @Override
    public void assign(TElXMLAdESElement Source)
    {
        throw new EElXMLAdESError("Not implemented");
    }
    
    @Override
    public void clear()
    {
        // The base state is reset first, then this element's own attributes and children.
        super.clear();
        
        {
            FID = SBXMLDefs.EmptyXMLString;
        }
        
        {
            FURI = SBXMLDefs.EmptyXMLString;
        }
        
        {
            // freeAndNil gets a one-slot array so it can null the slot; copying the slot back puts
            // that null into the field, so the next getter call builds a new child.
            Object[] TempObj = { FCertificateValues };
            SBUtils.freeAndNil(TempObj);
            FCertificateValues = (TElXMLCertificateValues) TempObj[0];
        }
        
        {
            Object[] TempObj = { FRevocationValues };
            SBUtils.freeAndNil(TempObj);
            FRevocationValues = (TElXMLRevocationValues) TempObj[0];
        }
        
    }
    
    /**
     * Uses the local name "TimeStampValidationData" and marks the element as must-include;
     * children stay null until a getter or load asks for them.
     */
    public TElXMLTimeStampValidationData(short Version)
    {
        super(Version, "TimeStampValidationData", true);
        
        FID = SBXMLDefs.EmptyXMLString;
        
        FURI = SBXMLDefs.EmptyXMLString;
        
        FCertificateValues = null;
        FRevocationValues = null;
    }
    
    public TElXMLTimeStampValidationData(short Version, String LocalName)
    {
        super(Version, LocalName, true);
        
        FID = SBXMLDefs.EmptyXMLString;
        
        FURI = SBXMLDefs.EmptyXMLString;
        
        FCertificateValues = null;
        FRevocationValues = null;
    }
    
    public TElXMLTimeStampValidationData(short Version, String LocalName, boolean MustInclude)
    {
        // The base constructor sets FVersion, which the getters later pass to any child they
        // create.
        super(Version, LocalName, MustInclude);
        
        FID = SBXMLDefs.EmptyXMLString;
        
        FURI = SBXMLDefs.EmptyXMLString;
        
        FCertificateValues = null;
        FRevocationValues = null;
    }
    
    @Override
    protected TElXMLAdESElement createInstance(short Version)
    {
        // Goes through the one-argument constructor, so the new instance has the default local
        // name and must-include set, whatever this instance uses.
        return new TElXMLTimeStampValidationData(Version);
    }
    
    @Override
    public void Destroy()
    {
        {
            Object[] TempObj = { FCertificateValues };
            SBUtils.freeAndNil(TempObj);
            FCertificateValues = (TElXMLCertificateValues) TempObj[0];
        }
        
        {
            Object[] TempObj = { FRevocationValues };
            SBUtils.freeAndNil(TempObj);
            FRevocationValues = (TElXMLRevocationValues) TempObj[0];
        }
        {
            // Each string field passes through a one-slot array so releaseString can replace it,
            // and the result is written back before the base is destroyed.
            String[] tempVar = new String[1];
            system.fpc_initialize_array_unicodestring(tempVar,0);
            tempVar[0] = FID;
            SBUtils.releaseString(tempVar);
            FID = tempVar[0];
        }
        {
            String[] tempVar = new String[1];
            system.fpc_initialize_array_unicodestring(tempVar,0);
            tempVar[0] = FURI;
            SBUtils.releaseString(tempVar);
            FURI = tempVar[0];
        }
        super.Destroy();
    }
    
    public final TElXMLCertificateValues getCertificateValues()
    {
        // On the first call with a null field, builds a child with this element's version and
        // stores it, so edits to the returned object persist and saveToXML sees them.
        if (FCertificateValues == null)
        {
            FCertificateValues = new TElXMLCertificateValues(FVersion);
        }
        
        return FCertificateValues;
    }
    
    public final TElXMLRevocationValues getRevocationValues()
    {
        if (FRevocationValues == null)
        {
            FRevocationValues = new TElXMLRevocationValues(FVersion);
        }
        
        return FRevocationValues;
    }
    
    @Override
    public boolean isEmpty()
    {
        // True only when both strings are null or zero-length and each child is absent or itself
        // empty; for example, an Id of "a" alone makes the element non-empty.
        boolean Result = false;
        Result =
                 (((FID==null)?0:FID.length()) == 0) &&
                 (((FURI==null)?0:FURI.length()) == 0) &&
                 ((FCertificateValues == null) || (FCertificateValues.isEmpty())) &&
                 ((FRevocationValues == null) || (FRevocationValues.isEmpty()));
        return Result;
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement ParentNode)
    {
        // The base loads its own state before this element reads its attributes and children.
        super.loadFromXML(ParentNode);
        
        {
            FID = ParentNode.getAttribStrings("Id");
        }
        
        {
            FURI = ParentNode.getAttribStrings("URI");
        }
        
        TElXMLDOMElement Node = null;
        // The search uses the fixed v1.3.2 namespace, not the element's own. A missing child
        // leaves the current field as it is, so loading into an object that was not cleared can
        // keep old children.
        Node = SBXMLSec.findChildElementXAdES(ParentNode, "CertificateValues" , "http://uri.etsi.org/01903/v1.3.2#");
        if (Node != null)
        {
            getCertificateValues().loadFromXML(Node);
        }
        
        Node = SBXMLSec.findChildElementXAdES(ParentNode, "RevocationValues" , "http://uri.etsi.org/01903/v1.3.2#");
        if (Node != null)
        {
            getRevocationValues().loadFromXML(Node);
        }
        
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument ParentDocument, TElXMLCustomFormatter Formatter)
    {
        // The base creates the element. Attributes and children are then added in a fixed order:
        // Id, URI, certificate values, revocation values.
        TElXMLDOMElement result = super.saveToXML(ParentDocument, Formatter);
        
        if (((FID==null)?0:FID.length()) > 0)
        {
            result.setAttribStrings("Id", FID);
        }
        
        if (((FURI==null)?0:FURI.length()) > 0)
        {
            result.setAttribStrings("URI", FURI);
        }
        
        // An absent or empty child is left out entirely, so no empty element is written.
        if ((FCertificateValues != null) && (!FCertificateValues.isEmpty()))
        {
            TElXMLCustomFormatter.<TElXMLCertificateValues>appendElement(TElXMLCustomFormatter.class, Formatter, result, FCertificateValues, ParentDocument);
        }
        
        if ((FRevocationValues != null) && (!FRevocationValues.isEmpty()))
        {
            TElXMLCustomFormatter.<TElXMLRevocationValues>appendElement(TElXMLCustomFormatter.class, Formatter, result, FRevocationValues, ParentDocument);
        }
        
        return result;
    }
    
    public static TElXMLTimeStampValidationData create(Class<? extends TElXMLAdESElement> cls, short Version, String LocalName, boolean MustInclude)
    {
        // Dispatches to the create__fpcvirtualclassmethod__ of the given class
        VirtualCreate Method = new VirtualCreate();
        // The method is looked up by name and the four parameter types on cls. Its binding is
        // copied into Method, whose invoke casts the returned object to this type.
        FpcBaseProcVarType Lookup = new VirtualCreate(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, short.class, String.class, boolean.class });
        Lookup.fpcDeepCopy(Method);
        return Method.invoke(Version, LocalName, MustInclude);
    }
    
    public static TElXMLTimeStampValidationData create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> cls, short Version, String LocalName, boolean MustInclude)
    {
        // cls is not used here; this always builds this class with the given version, local name
        // and must-include flag.
        return new TElXMLTimeStampValidationData(Version, LocalName, MustInclude);
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    public String getID()
    {
        return FID;
    }
    
    public String getURI()
    {
        return FURI;
    }
    
    /**
     * The previous child is not freed here; whatever object is stored becomes the one that clear
     * and Destroy later free.
     */
    public void setCertificateValues(TElXMLCertificateValues newFCertificateValues)
    {
        FCertificateValues = newFCertificateValues;
    }
    
    public void setID(String newFID)
    {
        FID = newFID;
    }
    
    public void setRevocationValues(TElXMLRevocationValues newFRevocationValues)
    {
        FRevocationValues = newFRevocationValues;
    }
    
    public void setURI(String newFURI)
    {
        FURI = newFURI;
    }
    
    /**
     * Typed wrapper over the procedure-variable base, so the reflectively found method can be
     * called with typed arguments and its result cast back.
     */
    private static final class VirtualCreate extends FpcBaseProcVarType {
        public VirtualCreate()
        { }
        
        public VirtualCreate(Object Target, String MethodName, Class[] ParamTypes)
        {
            super(Target, MethodName, ParamTypes);
        }
        
        public VirtualCreate(TMethod Method)
        {
            super(Method);
        }
        
        public final TElXMLTimeStampValidationData invoke(short Version,  String LocalName,  boolean MustInclude )
        {
            return (TElXMLTimeStampValidationData) invokeObjectFunc(new Object[] { Version, LocalName, MustInclude });
        }
    }
    
    /**
     * Calls no version-taking base constructor and leaves every field null; the null checks in
     * isEmpty and saveToXML still handle that state.
     */
    public TElXMLTimeStampValidationData ()
    { }
};
