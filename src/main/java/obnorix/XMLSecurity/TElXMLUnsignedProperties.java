/*
 * Models an UnsignedProperties element that holds an optional Id, one lazily created unsigned
 * signature properties object and a list of unsigned data object properties. loadFromXML fills
 * these from a DOM element's Id attribute and its two child groups. saveToXML writes back only the
 * parts that have content, through the formatter's push, append and pop calls. clear empties the
 * element for reuse, while Destroy frees the owned children, and isEmpty is true only when all
 * three parts are empty.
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

public class TElXMLUnsignedProperties extends TElXMLAdESElement
{
    /**
     * An empty string means no Id; saveToXML writes the attribute only when its length is above
     * zero.
     */
    protected String FID;
    /**
     * Created by the versioned constructors; clear empties it and Destroy frees it.
     */
    protected TElXMLAnyTypeList FUnsignedDataObjectProperties;
    /**
     * Null until getUnsignedSignatureProperties or the setter fills it; clear and Destroy free it
     * and set it back to null.
     */
    protected TElXMLUnsignedSignatureProperties FUnsignedSignatureProperties;

    public String getID() { return FID; }

    public TElXMLAnyTypeList getUnsignedDataObjectProperties() {
        return FUnsignedDataObjectProperties;
    }

    public void setID(String value)
    {
        FID = value;
    }

    public void setUnsignedSignatureProperties(TElXMLUnsignedSignatureProperties value)
    {
        (FUnsignedSignatureProperties) = (value);
    }

    
    /**
     * Every call throws EElXMLAdESError, whatever the source.
     */
    @Override
    public void assign(TElXMLAdESElement source)
    {
        throw new EElXMLAdESError("Not implemented");
    }
    
    @Override
    public void clear()
    {
        // Base state is reset first, then the Id, the signature properties object and the list's
        // items; the list object itself survives, so later loads can add to it.
        super.clear();
        (FID) = SBXMLDefs.EmptyXMLString;
        Object[] tmpVar2;tmpVar2 = new Object[]{FUnsignedSignatureProperties};
        // freeAndNil works on an array slot so it can set the reference to null; the slot is then
        // read back into the field.
        SBUtils.freeAndNil(tmpVar2); (FUnsignedSignatureProperties) = (TElXMLUnsignedSignatureProperties)tmpVar2[0];
        (FUnsignedDataObjectProperties).clear();
    }
    
    public TElXMLUnsignedProperties(short Version)
    {
        super(Version, "UnsignedProperties", false);
        (FID) = SBXMLDefs.EmptyXMLString;
         (FUnsignedDataObjectProperties) = new TElXMLAnyTypeList();
         (FUnsignedSignatureProperties) = null;
    }
  
    public TElXMLUnsignedProperties(short Version, String formalName)
    {
        super(Version, formalName, false);
        (FID) = SBXMLDefs.EmptyXMLString;
         (FUnsignedDataObjectProperties) = new TElXMLAnyTypeList();
         (FUnsignedSignatureProperties) = null;
    }

    public TElXMLUnsignedProperties(short Version, String formalName, boolean dynamicAttrReserve)
    {
        super(Version, formalName, dynamicAttrReserve);
        (FID) = SBXMLDefs.EmptyXMLString;
         (FUnsignedDataObjectProperties) = new TElXMLAnyTypeList();
         (FUnsignedSignatureProperties) = null;
    }

    /**
     * Unlike the versioned constructors, this leaves the list null and the Id unset.
     */
    public TElXMLUnsignedProperties() {}
    
    @Override
    protected TElXMLAdESElement createInstance(short Version)
    {
        return new TElXMLUnsignedProperties(Version);
    }

    public static TElXMLUnsignedProperties create(Class<? extends TElXMLAdESElement> cls, short Version, String formalName, boolean dynamicAttrReserve)
    {
        // dispatches to the virtual constructor of the given class
        CreateProcVar proc = new CreateProcVar();
        new CreateProcVar(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, short.class, String.class, boolean.class}).fpcDeepCopy(proc);
        return proc.invoke(Version, formalName, dynamicAttrReserve);
    }

    public static TElXMLUnsignedProperties create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> cls, short Version, String formalName, boolean dynamicAttrReserve)
    {
        return new TElXMLUnsignedProperties(Version, formalName, dynamicAttrReserve);
    }

    /**
     * Children are freed before super.Destroy, and each freed reference is read back from its
     * array slot so the fields hold what freeAndNil left there.
     */
    @Override
    public void Destroy()
    {
        Object[] tmpVar4;
        tmpVar4 = new Object[]{FUnsignedSignatureProperties};
        SBUtils.freeAndNil(tmpVar4); (FUnsignedSignatureProperties) = (TElXMLUnsignedSignatureProperties)tmpVar4[0];
        Object[] tmpVar5;
        tmpVar5 = new Object[]{FUnsignedDataObjectProperties};
        SBUtils.freeAndNil(tmpVar5); (FUnsignedDataObjectProperties) = (TElXMLAnyTypeList)tmpVar5[0];
        String[] tmpVar6;
        tmpVar6 = new String[1];
        system.fpc_initialize_array_unicodestring(tmpVar6,0);
        tmpVar6[0] = FID;
        // The Id goes through releaseString in a one-element array, and whatever is left in the
        // slot is stored back in FID.
        SBUtils.releaseString(tmpVar6);
        FID = tmpVar6[0];
        super.Destroy();
    }

    /**
     * Lazy creation with this element's FVersion: after the first call the field is never null, so
     * saveToXML and isEmpty then take the object into account.
     */
    public final TElXMLUnsignedSignatureProperties getUnsignedSignatureProperties()
    {
        TElXMLUnsignedSignatureProperties result;
        if ( FUnsignedSignatureProperties == null)
            (FUnsignedSignatureProperties) = new TElXMLUnsignedSignatureProperties(FVersion);
        result = (FUnsignedSignatureProperties);
        return result;
    }

    @Override
    public boolean isEmpty()
    {
        boolean result;
        // Starts as false so each early return reports non-empty. For example, Id "", no signature
        // properties and a list count of 0 reach the end and give true, while Id "S1" returns
        // false at once.
        result = false;
        if ( (FID == null ? 0 : FID.length()) != 0)
            return result;
        if ( FUnsignedSignatureProperties != null && !(FUnsignedSignatureProperties).isEmpty())
            return result;
        if ( (FUnsignedDataObjectProperties).getCount() != 0)
            return result;
        result = true;
        return result;
    }

    @Override
    public void loadFromXML(TElXMLDOMElement input)
    {
        // Existing fields are not reset here, so loading into an element that already holds items
        // appends to its list.
        super.loadFromXML(input);
        FID = (input).getAttribStrings("Id");
        TElXMLDOMElement elem;
        // Children are looked up in this element's namespace; a missing group is skipped and
        // leaves its field as it was.
        elem = SBXMLSec.findChildElementXAdES(input, "UnsignedSignatureProperties", FNamespaceURI);
        if ( elem != null)
            (getUnsignedSignatureProperties()).loadFromXML(elem);
        elem = SBXMLSec.findChildElementXAdES(input, "UnsignedDataObjectProperties", FNamespaceURI);
        if ( elem != null)
        {
            TElXMLDOMNode child = elem.getFirstChild();
            while (child != null)
            {
                // Node type 1 is an element node. The local name is lowercased before comparing,
                // so any letter case of "UnsignedDataObjectProperty" matches, and other children
                // are skipped.
                if ( child.getNodeType() == 1 && (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(child.getLocalName()), "unsigneddataobjectproperty") == 0))
                {
                    TElXMLAnyType item = new TElXMLUnsignedDataObjectProperty(FVersion);
                    try
                    {
                        item.loadFromXML((TElXMLDOMElement)	child );
                        (FUnsignedDataObjectProperties).add(item);
                    }
                    catch (Throwable e)
                    {
                        // the list only owns items that loaded successfully
                        Object[] tmpVar9;
                        tmpVar9 = new Object[]{item};
                        SBUtils.freeAndNil(tmpVar9); item = (TElXMLUnsignedDataObjectProperty)(tmpVar9)[0];
                        // Items loaded before the failure stay in the list; only the failed one is
                        // freed before the error propagates.
                        throw e;
                    }
                }
                child = child.getNextSibling();
            }
        }
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument dom, TElXMLCustomFormatter formatter)
    {
        TElXMLDOMElement result;
        result = super.saveToXML(dom, formatter);
        if ( (FID == null ? 0 : FID.length()) > 0)
        {
            (result).setAttribStrings("Id", FID);
        }
        // forms 1 to 3 are written only when they have content
        if ( FUnsignedSignatureProperties != null && ((FUnsignedSignatureProperties).getXAdESForm() != 1
                && (FUnsignedSignatureProperties).getXAdESForm() != 2
                && (FUnsignedSignatureProperties).getXAdESForm() != 3 || !(FUnsignedSignatureProperties).isEmpty()))
        {
            // For example, a form-4 object is written even when empty, while an empty form-2
            // object is skipped, and a null field is never written.
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result,
                    FUnsignedSignatureProperties, dom);
        }
        // The wrapper UnsignedDataObjectProperties element is written only when the list has at
        // least one item.
        if ( (FUnsignedDataObjectProperties).getCount() > 0)
        {
            TElXMLDOMElement elem = dom.createElementNS(FNamespaceURI, "UnsignedDataObjectProperties");
            // Items are appended to elem between push(result) and pop, and elem itself is appended
            // to result only after pop.
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, result);
            int last = (FUnsignedDataObjectProperties).getCount() - 1;
            // Each item's FName is overwritten before appending, so every item is written as
            // "UnsignedDataObjectProperty" whatever name it had.
            for (int i = 0; i <= last; i++)
            {
                (FUnsignedDataObjectProperties).getItem(i).FName = "UnsignedDataObjectProperty";
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, elem,
                        (FUnsignedDataObjectProperties).getItem(i), dom);
            }
            TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, elem);
        }
        return result;
    }

    static { fpc_init_typed_consts_helper(); }
    public static void fpc_init_typed_consts_helper() {}

    /**
     * Proc-var used by create; invoke casts whatever the bound method returns to this class.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar() {}

        public CreateProcVar(Object target, String methodName, Class[] paramTypes)
        {
            super(target, methodName, paramTypes);
        }

        public CreateProcVar(TMethod method)
        {
            super(method);
        }

        public final TElXMLUnsignedProperties invoke(short Version, String formalName, boolean dynamicAttrReserve)
        {
            return (TElXMLUnsignedProperties) invokeObjectFunc(new Object[]{Version, formalName, dynamicAttrReserve});
        }
    }
}
