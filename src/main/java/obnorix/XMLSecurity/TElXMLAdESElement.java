/*
 * Base class for XAdES XML elements. It holds a version, a local name and a namespace URI, and the
 * namespace is computed from the version and a vendor flag when the object is built. loadFromXML
 * checks an incoming element's name and namespace before keeping it, and saveToXML creates an
 * empty element with that namespace and name for subclasses to fill. Cloning works in two steps:
 * createInstance builds an object of the concrete type, then assign copies state into it. The base
 * createInstance throws, so every subclass that is cloned must override it.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public abstract class TElXMLAdESElement extends TElXMLCustomElement {
    protected short FVersion;
    protected String FName;
    protected String FNamespaceURI;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public void assign(TElXMLAdESElement Source)
    {
        // The base part copies only the name. The version and namespace of the target stay as its
        // constructor set them.
        FName = Source.FName;
    }

    public final TElXMLAdESElement clone_2()
    {
        TElXMLAdESElement Result;
        // The copy keeps this object's version. Its namespace comes from the new instance's
        // constructor, not from this object.
        Result = createInstance(FVersion);
        Result.assign(this);
        return Result;
    }

    public final TElXMLAdESElement clone(short Version)
    {
        TElXMLAdESElement Result;
        // Lets a copy be made under a different XAdES version. For example, clone(v2) on a v1
        // element gives a v2 object carrying the same name.
        Result = createInstance(Version);
        Result.assign(this);
        return Result;
    }

    public TElXMLAdESElement(short Version)
    {
        FVersion = Version;
        FName = SBXMLDefs.EmptyXMLString;
        // The namespace is derived here once and never recomputed. A later change of version would
        // need a new object.
        FNamespaceURI = SBXMLAdES.getXAdESNamespaceURI(FVersion, false);
    }

    public TElXMLAdESElement(short Version, String Name)
    {
        FVersion = Version;
        FName = Name;
        FNamespaceURI = SBXMLAdES.getXAdESNamespaceURI(Version, false);
    }

    public TElXMLAdESElement(short Version, String Name, boolean VendorSpecific)
    {
        FVersion = Version;
        FName = Name;
        FNamespaceURI = SBXMLAdES.getXAdESNamespaceURI(Version, VendorSpecific);
    }

    protected TElXMLAdESElement createInstance(short Version)
    {
        // Reached whenever clone or clone_2 is called on a subclass that does not override this
        // method.
        throw new EElXMLAdESError("Not implemented");
    }

    public static TElXMLAdESElement create__fpcvirtualclassmethod__(Class<? extends  TElXMLAdESElement> instanceClass, short Version, String Name, boolean VendorSpecific)
    {
        TElXMLAdESElement Result;
        // Yields null here. Concrete classes declare their own static method of this name to build
        // real instances.
        Result = null;
        return Result;
    }

    static private class CreateProc extends FpcBaseProcVarType
    {
        private CreateProc ()
        {
        }

        public CreateProc (Object aObject, String aPtr, Class[] aParamType)
        {
            super (aObject, aPtr, aParamType);
        }


        public CreateProc (TMethod aValue)
        {
            super (aValue);
        }


        public final TElXMLAdESElement invoke (short Version, String Name, boolean VendorSpecific)
        {
            return (TElXMLAdESElement)invokeObjectFunc(new Object[] {Version, Name, VendorSpecific});
        }
    }

    public static TElXMLAdESElement create(Class<? extends TElXMLAdESElement> instanceClass, short Version, String Name, boolean VendorSpecific)
    {
        CreateProc p;
        // dispatches to the class's create__fpcvirtualclassmethod__ looked up by name
        p = new CreateProc();
        new CreateProc(instanceClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Short.TYPE, String.class, Boolean.TYPE}).fpcDeepCopy(p);
        return p.invoke(Version, Name, VendorSpecific);
    }

    public void Destroy()
    {
        String[] aStr = new String[1];
        // Each string is passed through a one-slot array so releaseString can replace the
        // reference, and the result is written back to the field.
        system.fpc_initialize_array_unicodestring(aStr, 0);
        aStr[0] = FName;
        SBUtils.releaseString(aStr);
        FName = aStr[0];
        aStr = new String[1];
        system.fpc_initialize_array_unicodestring(aStr, 0);
        aStr[0] = FNamespaceURI;
        SBUtils.releaseString(aStr);
        FNamespaceURI = aStr[0];
        super.Destroy();
    }

    public void loadFromXML(TElXMLDOMElement Elem)
    {
        // Clearing comes first, so a rejected element leaves the object empty rather than holding
        // old content.
        clear();
        if(Elem == null)
            throw new EElXMLAdESError(725003, "No XML element available.");
        // The local name is compared case-insensitively, but the namespace must match exactly. For
        // example, "signingtime" matches FName "SigningTime" only if the namespace URI is
        // identical.
        if (!(Elem instanceof TElXMLDOMElement) || (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(Elem.getLocalName()), SBStrUtils.stringToLowerInvariant(FName)) != 0) || (system.fpc_unicodestr_compare_equal(Elem.getNamespaceURI(), FNamespaceURI) != 0))
            throw new EElXMLAdESError(725009, "Invalid XML element: expected %s:%s element", SBXMLAdES.getXAdESVersionedPrefix(FNamespaceURI), FName);
        // Keeps a reference to the caller's element, not a copy.
        FXMLElement = Elem;
    }

    public TElXMLDOMElement saveToXML(TElXMLDOMDocument Doc, TElXMLCustomFormatter Formatter)
    {
        TElXMLDOMElement Result;
        if(Doc == null)
            throw new EElXMLAdESError(725002, "No XML document available.");
        // The element is created with no children or attributes. Subclasses that override
        // saveToXML add their content after calling this.
        FXMLElement = Doc.createElementNS(FNamespaceURI, FName);
        Result = FXMLElement;
        return Result;
    }

    public abstract boolean isEmpty();

    public short getXAdESVersion()
    {
        short Result;
        Result = FVersion;
        return Result;
    }

    /**
     * Leaves the version at 0 and the name and namespace null. The other constructors are the ones
     * that set them.
     */
    public TElXMLAdESElement ()
    {
    }

}
