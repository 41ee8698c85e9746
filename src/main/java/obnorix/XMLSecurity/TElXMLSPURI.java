/*
 * Holds one URI string as an XAdES element, named "SPURI" unless another name is given, and
 * carries it as the element's text content. loadFromXML lets the base class read the element, then
 * replaces FURI with the element's strict text after stringTrim. saveToXML lets the base class
 * build the element and then appends FURI as its text. assign, clear and isEmpty act on that one
 * string on top of the base state. The static create builds an instance through a class-supplied
 * factory method instead of calling a constructor directly.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSPURI extends TElXMLAdESElement
{
    /**
     * Java's default of null remains after the no-argument constructor; the versioned constructors
     * and clear set the empty XML string instead, and isEmpty treats both the same.
     */
    protected String FURI;

    public TElXMLSPURI()
    {
    }

    public void assign(TElXMLAdESElement element)
	{
        // The check runs before super.assign, so a rejected element leaves this object untouched;
        // subclasses of TElXMLSPURI pass it.
        if (!(element instanceof TElXMLSPURI))
            throw new EElXMLAdESError(726275, "Invalid type cast");
        super.assign(element);
        FURI = ((TElXMLSPURI)element).FURI;
    }

    public void clear()
	{
        super.clear();
        FURI = SBXMLDefs.EmptyXMLString;
    }

    public TElXMLSPURI(short aVersion)
	{
        super(aVersion, "SPURI", false);
        FURI = SBXMLDefs.EmptyXMLString;
    }

    public TElXMLSPURI(short aVersion, String name)
	{
        super(aVersion, name, false);
        FURI = SBXMLDefs.EmptyXMLString;
    }

    public TElXMLSPURI(short aVersion, String name, boolean localized)
	{
        super(aVersion, name, localized);
        FURI = SBXMLDefs.EmptyXMLString;
    }

    /**
     * Always builds a plain instance with the default name "SPURI", whatever name this instance
     * was built with.
     */
    protected TElXMLAdESElement createInstance(short aVersion)
	{
        return new TElXMLSPURI(aVersion);
    }

    public void Destroy()
	{
        // releaseString works on an array slot, so the field is passed through a one-element array
        // and read back afterwards; this must finish before the base Destroy runs.
        String[] localFURI = new String[1];
        system.fpc_initialize_array_unicodestring(localFURI, 0);
        localFURI[0] = FURI;
        SBUtils.releaseString(localFURI);
        FURI = localFURI[0];
        super.Destroy();
    }

    public boolean isEmpty()
	{
        // Null and "" both count as empty, so an instance from the no-argument constructor reports
        // true.
        return (FURI == null ? 0 : FURI.length()) == 0;
    }

    public void loadFromXML(TElXMLDOMElement element)
	{
        super.loadFromXML(element);
        FURI = SBXMLUtils.getStrictTextFromXMLElement(element);
        // Stored as given by stringTrim, so a later saveToXML writes the trimmed value and not the
        // original text.
        FURI = SBStrUtils.stringTrim(FURI);
    }

    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
        TElXMLDOMElement element = super.saveToXML(document, formatter);
        // The text is appended even when FURI is empty; callers that want to skip empty URIs must
        // check isEmpty first.
        TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, formatter, element, FURI, (short) 0);
        return element;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    // Virtual class constructor: the target method is resolved by name on the given class
    public static TElXMLSPURI create(Class<? extends TElXMLAdESElement> cls, short aVersion, String aName, boolean localized)
    {
        ClassMethodProcVar proc = new ClassMethodProcVar();
        ((FpcBaseProcVarType)(new ClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, short.class, String.class, boolean.class}))).fpcDeepCopy(proc);
        // The call goes to whatever create__fpcvirtualclassmethod__ the resolved proc var points
        // at, and its result is cast to TElXMLSPURI.
        return proc.invoke(aVersion, aName, localized);
    }

    /**
     * Ignores cls and always builds this class with the given name and localized flag.
     */
    public static TElXMLSPURI create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> cls, short aVersion, String aName, boolean localized)
    {
        return   new TElXMLSPURI(aVersion, aName, localized);
    }

    
	public static void fpc_init_typed_consts_helper()
    {
    }

	public String getURI()
	{
		return FURI;
	}

	public void setURI(String value)
	{
		FURI = value;
	}

    /**
     * Typed wrapper around the base proc-var call, casting the returned object to TElXMLSPURI.
     */
    private static final class ClassMethodProcVar extends FpcBaseProcVarType
    {
        public ClassMethodProcVar()
        {
        }

        public ClassMethodProcVar(Object target, String methodHost, Class[] methodArgs)
        {
            super(target, methodHost, methodArgs);
        }

        public ClassMethodProcVar(TMethod m)
        {
            super(m);
        }

        public final TElXMLSPURI invoke(short aVersion, String aName, boolean localized)
        {
            return (TElXMLSPURI)(invokeObjectFunc(new Object[]{aVersion, aName, localized}));
        }
    }
}
