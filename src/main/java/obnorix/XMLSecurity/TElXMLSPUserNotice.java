/*
 * Models a user notice made of an optional notice reference and an optional explicit text, stored
 * as an XAdES element named "SPUserNotice" by default. Loading looks for "NoticeRef" and
 * "ExplicitText" children in this element's namespace and reads each one only if found. Saving
 * writes NoticeRef only when it is not empty and ExplicitText only when the text has length, in
 * that order. The notice reference object is created by each versioned constructor and kept for
 * the whole lifetime: assign, clear and load change it in place, and Destroy frees it.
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

public class TElXMLSPUserNotice extends TElXMLAdESElement
{
    /**
     * Empty XML string after versioned construction or clear; only written out when non-empty.
     */
    protected String FExplicitText;

    /**
     * Set only by the versioned constructors; assign, clear and saveToXML use it without a null
     * check, so they need an instance built with a version.
     */
    protected TElXMLNoticeReference FNoticeRef;

    public TElXMLSPUserNotice()
    {
    }

    public void assign(TElXMLAdESElement element)
	{
        if (!(element instanceof TElXMLSPUserNotice))
            throw new EElXMLAdESError(726275, "Invalid type cast");
        super.assign(element);
        FExplicitText = ((TElXMLSPUserNotice)element).FExplicitText;
        // Copies the other notice reference's contents into this instance's own object, so the two
        // notices never share one reference object.
        FNoticeRef.assign(((TElXMLSPUserNotice)element).FNoticeRef);
    }

    public void clear()
	{
        super.clear();
        FExplicitText = SBXMLDefs.EmptyXMLString;
        FNoticeRef.clear();
    }

    public TElXMLSPUserNotice(short aVersion)
	{
        super(aVersion, "SPUserNotice", false);
        FExplicitText = SBXMLDefs.EmptyXMLString;
        // Built from FVersion, which is read only after super has run, so the child uses the
        // version stored by the base element.
        FNoticeRef = new TElXMLNoticeReference(FVersion);
    }

    public TElXMLSPUserNotice(short aVersion, String name)
	{
        super(aVersion, name, false);
        FExplicitText = SBXMLDefs.EmptyXMLString;
        FNoticeRef = new TElXMLNoticeReference(FVersion);
    }

    public TElXMLSPUserNotice(short aVersion, String name, boolean localized)
	{
        super(aVersion, name, localized);
        FExplicitText = SBXMLDefs.EmptyXMLString;
        FNoticeRef = new TElXMLNoticeReference(FVersion);
    }

    protected TElXMLAdESElement createInstance(short aVersion)
	{
        // Always uses the default name "SPUserNotice", whatever name this instance had.
        return new TElXMLSPUserNotice(aVersion);
    }

    public void Destroy()
	{
		// freeAndNil takes an array slot, so the reference goes through a one-element array and
		// the result is copied back; the string is then released the same way before the base
		// Destroy.
		Object[] localObject = { FNoticeRef };
        SBUtils.freeAndNil(localObject);
        FNoticeRef =(TElXMLNoticeReference)localObject[0];
        
		String[] localFExplicitText = new String[1];
        system.fpc_initialize_array_unicodestring(localFExplicitText, 0);
        localFExplicitText[0] = FExplicitText;
        SBUtils.releaseString(localFExplicitText);
        FExplicitText = localFExplicitText[0];
        super.Destroy();
    }

    public boolean isEmpty()
	{
        // Empty only when both parts are empty: the text has no length and the reference is null
        // or itself empty.
        return (FExplicitText == null ? 0 : FExplicitText.length()) == 0 &&  (FNoticeRef == null || FNoticeRef.isEmpty());
    }

    public void loadFromXML(TElXMLDOMElement element)
	{
        TElXMLDOMElement subElement;
        
		super.loadFromXML(element);
        // This method does not reset either part first, so a child that is missing leaves the
        // current value in place.
        subElement = SBXMLSec.findChildElementXAdES(element, "NoticeRef", FNamespaceURI);
        if (subElement != null)
            getNoticeRef().loadFromXML(subElement);
        subElement = SBXMLSec.findChildElementXAdES(element, "ExplicitText", FNamespaceURI);
        if (subElement != null)
        {
            // Text is taken strictly and trimmed, as SPURI does, before being stored.
            FExplicitText = SBXMLUtils.getStrictTextFromXMLElement(subElement);
            FExplicitText = SBStrUtils.stringTrim(FExplicitText);
        }
    }

    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
        TElXMLDOMElement element = super.saveToXML(document, formatter);
        // NoticeRef is appended before ExplicitText, so the written order does not depend on the
        // order in which the fields were set.
        if (!FNoticeRef.isEmpty())
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, FNoticeRef, document);
        if ((FExplicitText == null ? 0 : FExplicitText.length()) > 0)
            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, element, document.createElementNS(FNamespaceURI, "ExplicitText"), FExplicitText, (short) 0);
        return element;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    // Virtual class constructor: the target method is resolved by name on the given class
    public static TElXMLSPUserNotice create(Class<? extends TElXMLAdESElement> cls, short aVersion, String aName, boolean localized)
    {
        ClassMethodProcVar proc = new ClassMethodProcVar();
        ((FpcBaseProcVarType)(new ClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, short.class, String.class, boolean.class}))).fpcDeepCopy(proc);
        return proc.invoke(aVersion, aName, localized);
    }

    public static TElXMLSPUserNotice create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> cls, short aVersion, String aName, boolean localized)
    {
       // Ignores cls and always builds this class.
       return   new TElXMLSPUserNotice(aVersion, aName, localized);
    }
   
    public static void fpc_init_typed_consts_helper()
    {
    }

	public String getExplicitText()
	{
		return FExplicitText;
	}

	/**
	 * There is no setter; callers change the notice reference through the returned object, which
	 * stays owned by this notice.
	 */
	public TElXMLNoticeReference getNoticeRef()
	{
		return FNoticeRef;
	}

	public void setExplicitText(String value)
	{
		FExplicitText = value;
	}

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

        /**
         * Casts the proc var's returned object to TElXMLSPUserNotice.
         */
        public final TElXMLSPUserNotice invoke(short aVersion, String aName, boolean localized)
        {
            return (TElXMLSPUserNotice)(invokeObjectFunc(new Object[]{aVersion, aName, localized}));
        }
    }
}
