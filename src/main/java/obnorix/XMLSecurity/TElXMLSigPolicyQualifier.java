/*
 * Models a signature policy qualifier whose content is either an SPURI, an SPUserNotice, or
 * arbitrary content handled by the TElXMLAnyType base. FQualifierType picks the case: 1 for the
 * URI, 2 for the user notice, anything else for the base content; isEmpty and saveToXML both
 * switch on it. Both child objects are created by every versioned constructor and kept until
 * Destroy. assign, clear and loadFromXML refill the existing children rather than replacing them.
 * loadFromXML sets the type only when the qualifier holds exactly one element child.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSigPolicyQualifier extends TElXMLAnyType
{
    /**
     * 1 selects FSigPolicyURI, 2 selects FSigPolicyUserNotice; 0 and any other value fall back to
     * the base any-type behaviour.
     */
    protected int FQualifierType;

    protected TElXMLSPURI FSigPolicyURI;

    protected TElXMLSPUserNotice FSigPolicyUserNotice;

    public TElXMLSigPolicyQualifier()
    {
    }

    public void assign(TElXMLAdESElement element)
	{
        if (!(element instanceof TElXMLSigPolicyQualifier))
            throw new EElXMLAdESError(726275, "Invalid type cast");
        super.assign(element);
        // The type and both children are copied, including the child that the type does not
        // select.
        FQualifierType = ((TElXMLSigPolicyQualifier)element).FQualifierType;
        FSigPolicyURI.assign(((TElXMLSigPolicyQualifier)element).FSigPolicyURI);
        FSigPolicyUserNotice.assign(((TElXMLSigPolicyQualifier)element).FSigPolicyUserNotice);
    }

    public void clear()
	{
        super.clear();
        // Returns to the any-type case; both children are cleared but kept, so they can be reused
        // after a later load.
        FQualifierType = 0;
        FSigPolicyURI.clear();
        FSigPolicyUserNotice.clear();
    }

    public TElXMLSigPolicyQualifier(short aVersion)
	{
        super(aVersion, "SigPolicyQualifier", false);
        FQualifierType = 0;
        FSigPolicyURI = new TElXMLSPURI(aVersion);
        // The children get their default names "SPURI" and "SPUserNotice", which match the child
        // names loadFromXML searches for.
        FSigPolicyUserNotice =new TElXMLSPUserNotice(aVersion);
    }

    public TElXMLSigPolicyQualifier(short aVersion, String name)
	{
        super(aVersion, name, false);
        FQualifierType = 0;
        FSigPolicyURI = new TElXMLSPURI(aVersion);
        FSigPolicyUserNotice = new TElXMLSPUserNotice(aVersion);
    }

    public TElXMLSigPolicyQualifier(short aVersion, String name, boolean localized)
	{
        super(aVersion, name, localized);
        FQualifierType = 0;
        FSigPolicyURI = new TElXMLSPURI(aVersion);
        FSigPolicyUserNotice = new TElXMLSPUserNotice(aVersion);
    }

    protected TElXMLAdESElement createInstance(short aVersion)
	{
        return new TElXMLSigPolicyQualifier(aVersion);
    }

    public void Destroy()
	{
		// Each child is freed through a one-element array so freeAndNil can clear the slot, and
		// the result is written back into the field.
		Object[] localObject1 = { FSigPolicyURI };
        SBUtils.freeAndNil(localObject1);
        FSigPolicyURI = (TElXMLSPURI)localObject1[0];
        Object[] localObject2 = { FSigPolicyUserNotice };
        SBUtils.freeAndNil(localObject2);
        FSigPolicyUserNotice = (TElXMLSPUserNotice)localObject2[0];
        super.Destroy();
    }

    public boolean isEmpty()
	{
        // Only the selected child is checked, so with type 1 a filled user notice still counts as
        // empty.
        switch (FQualifierType)
        {
            case 2: 
                return FSigPolicyUserNotice.isEmpty();            
            case 1: 
                return FSigPolicyURI.isEmpty();            
            default: 
                return super.isEmpty();            
        }
    }

    public void loadFromXML(TElXMLDOMElement element)
	{
        TElXMLDOMElement localScan;
        TElXMLDOMNode curNode;
        int cnt;
        
		super.loadFromXML(element);
        // Reset here so a reused object does not keep the case from an earlier load.
        FQualifierType = 0;
        localScan = SBXMLSec.findChildElementXAdES(element, "SPURI", FNamespaceURI);
        if (localScan != null)
        {
            FSigPolicyURI.loadFromXML(localScan);
            FQualifierType = 1;
        }
        localScan = SBXMLSec.findChildElementXAdES(element, "SPUserNotice", FNamespaceURI);
        if (localScan != null)
        {
            FSigPolicyUserNotice.loadFromXML(localScan);
            // Checked after SPURI, so type 2 wins when both are found; the element count below
            // then decides whether either case stands.
            FQualifierType = 2;
        }
        // Counts only element nodes (DOM node type 1), so whitespace text and comments are
        // ignored. For example, a lone SPURI child gives cnt 1 and type 1 stands; SPURI plus
        // another element gives cnt 2 and type 0. A child that was read stays loaded even when the
        // type is reset.
        if (FQualifierType != 0)
        {
            curNode =   element.getFirstChild();
            cnt = 0;
            while (curNode != null)
            {
                if (curNode.getNodeType() == 1)
                    cnt++;
                curNode =   curNode.getNextSibling();
            }
            if (cnt != 1)
                FQualifierType = 0;
        }
    }

    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
        TElXMLDOMElement result;
        
		// The typed cases build the element with parentSaveToXML and append only the selected
		// child; every other value uses the base any-type output.
		switch (FQualifierType)
        {
            case 1: 
                result = parentSaveToXML(document, formatter);
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FSigPolicyURI, document);
                break;            
            case 2: 
                result = parentSaveToXML(document, formatter);
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FSigPolicyUserNotice, document);
                break;            
            default: 
                result = super.saveToXML(document, formatter);
                break;            
        }
        return result;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    // Virtual class constructor: the target method is resolved by name on the given class
    public static TElXMLSigPolicyQualifier create(Class<? extends TElXMLAdESElement> cls, short aVersion, String aName, boolean localized)
    {
        ClassMethodProcVar proc = new ClassMethodProcVar();
        ((FpcBaseProcVarType)(new ClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, short.class, String.class, boolean.class}))).fpcDeepCopy(proc);
        return proc.invoke(aVersion, aName, localized);
    }
    public static TElXMLSigPolicyQualifier create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> cls, short aVersion, String aName, boolean localized)
    {
        // Ignores cls and always builds this class with the given name and localized flag.
        return new TElXMLSigPolicyQualifier(aVersion, aName, localized);
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }

	public int getQualifierType()
	{
		return FQualifierType;
	}

	public TElXMLSPURI getSigPolicyURI()
	{
		return FSigPolicyURI;
	}

	public TElXMLSPUserNotice getSigPolicyUserNotice()
	{
		return FSigPolicyUserNotice;
	}

	/**
	 * Any int is accepted; values other than 1 and 2 act like 0 in isEmpty and saveToXML.
	 */
	public void setQualifierType(int value)
	{
		FQualifierType = value;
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
         * Casts the proc var's returned object to TElXMLSigPolicyQualifier.
         */
        public final TElXMLSigPolicyQualifier invoke(short aVersion, String aName, boolean localized)
        {
            return (TElXMLSigPolicyQualifier)(invokeObjectFunc(new Object[]{aVersion, aName, localized}));
        }
    }
}
