/*
 * Holds the signer-role part of an XAdES signature as two lists, claimed roles and certified
 * roles, and moves it to and from XML. loadFromXML looks for ClaimedRoles and CertifiedRoles
 * containers under an element and appends one parsed object for each matching child. saveToXML
 * writes each non-empty list back under its container, renaming every item to a fixed element name
 * first. assign, clear and Destroy act on both lists as well as the inherited state, and create
 * builds instances through a class method looked up by name.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSignerRole extends TElXMLAdESElement 
{
	/**
	 * Both lists are created in the three-argument constructor; the parameterless constructor
	 * leaves them null.
	 */
	protected TElXMLClaimedRolesList FClaimedRoles;
	protected TElXMLCertifiedRolesList FCertifiedRoles;

	@Override
	public void assign(TElXMLAdESElement source) 
	{
		// instanceof is false for null, so a null source is also rejected with code 726275 before
		// any state is copied.
		if (!(source instanceof TElXMLSignerRole)) 
			throw new EElXMLAdESError(726275, "Invalid type cast");
		super.assign(source);
		// Passes this object's FVersion, not the source's, along with each list.
		FClaimedRoles.assign(((TElXMLSignerRole)source).FClaimedRoles, FVersion);
		FCertifiedRoles.assign(((TElXMLSignerRole)source).FCertifiedRoles, FVersion);
	}
	
	@Override
	public void clear() 
	{
		super.clear();
		FClaimedRoles.clear();
		FCertifiedRoles.clear();
	}

	/**
	 * Chains to local name "SignerRole" and flag false.
	 */
	public TElXMLSignerRole(short SignatureVersion) 
	{
		this(SignatureVersion, "SignerRole");
	}
	
	public TElXMLSignerRole(short SignatureVersion, String LocalName) 
	{
		this(SignatureVersion, LocalName, false);
	}
	
	public TElXMLSignerRole(short SignatureVersion, String LocalName, boolean flag) 
	{
		super(SignatureVersion, LocalName, flag);
		FClaimedRoles = new TElXMLClaimedRolesList();
		FCertifiedRoles = new TElXMLCertifiedRolesList();
	}

	@Override
	protected TElXMLAdESElement createInstance(short SignatureVersion) 
	{
		return new TElXMLSignerRole(SignatureVersion);
	}

	@Override
	public void Destroy() 
	{
		// freeAndNil gets a one-element array so it can replace the reference, and the slot is
		// read back so the field holds whatever the call left there; inherited teardown runs only
		// after both lists.
		Object[] holder = {FClaimedRoles};
		SBUtils.freeAndNil(holder);
		FClaimedRoles = (TElXMLClaimedRolesList)holder[0];
		Object[] holder1 = {FCertifiedRoles};
		SBUtils.freeAndNil(holder1);
		FCertifiedRoles = (TElXMLCertifiedRolesList)holder1[0];
		super.Destroy();
	}

	@Override
	public boolean isEmpty() 
	{
		// True only when both lists have zero items; inherited fields are not consulted.
		return (FClaimedRoles.getCount() == 0) && (FCertifiedRoles.getCount() == 0);
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement Element) 
	{
		super.loadFromXML(Element);
		
		TElXMLDOMNode RolesNode = SBXMLSec.findChildElementXAdES(Element, "ClaimedRoles", FNamespaceURI);
		
		if (RolesNode != null) 
		{
			// Only element children whose local name, lowercased invariantly, equals "claimedrole"
			// are parsed, so "ClaimedRole" and "CLAIMEDROLE" both match, while text, comments and
			// other elements are skipped.
			TElXMLDOMNode roleNode = RolesNode.getFirstChild();
			while (roleNode != null) 
			{
				// node type 1 is an element node
				if ((roleNode.getNodeType() == 1) && 
					(system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(roleNode.getLocalName()), "claimedrole") == 0)) 
				{
					TElXMLAnyType clmRole = new TElXMLClaimedRole(FVersion);
			
					// If parsing fails, the half-built role is freed and the exception rethrown;
					// roles added earlier in the loop stay in the list.
					try 
					{
						clmRole.loadFromXML((TElXMLDOMElement)roleNode);
						FClaimedRoles.add(clmRole);
					}
					catch (Throwable e) 
					{
						Object[] holder = {clmRole};
						SBUtils.freeAndNil(holder);
						throw e;
					}
				}
				
				roleNode = roleNode.getNextSibling();
			}		
		}
	
		RolesNode = SBXMLSec.findChildElementXAdES(Element, "CertifiedRoles", FNamespaceURI);
    	if (RolesNode != null) 
    	{
    		TElXMLDOMNode roleNode = RolesNode.getFirstChild();
    		while (roleNode != null) 
    		{
    			// Same case-insensitive filter as for claimed roles, here against "certifiedrole".
    			if ((roleNode.getNodeType() == 1) && 
    				(system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(roleNode.getLocalName()), "certifiedrole") == 0)) 
    			{
    				TElXMLEncapsulatedPKIData encRole = new TElXMLCertifiedRole(FVersion);
    				
    				try 
    				{
    					encRole.loadFromXML((TElXMLDOMElement)roleNode);
    					FCertifiedRoles.add(encRole);
    				}
    				catch (Throwable e) 
    				{
    					Object[] holder = {encRole};
    					SBUtils.freeAndNil(holder);
    					throw e;
    				}
    			}
    			
    			roleNode = roleNode.getNextSibling();
    		}
    	}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter fmt) 
	{
		TElXMLDOMElement element = super.saveToXML(Document, fmt);

		// A list with zero items writes no container element at all.
		if (FClaimedRoles.getCount() > 0) 
		{
			TElXMLDOMElement roles = Document.createElementNS(FNamespaceURI, "ClaimedRoles");
			// The formatter is pushed with the parent before children go into roles, and popped
			// before roles is appended to element, so each push has one pop.
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, fmt, element);
		
			for (int i = 0; i <= (FClaimedRoles.getCount() - 1); i++) 
			{
				// Each item's FName is overwritten, so it is saved as ClaimedRole whatever name it
				// carried; with 3 items the loop runs i = 0, 1, 2.
				FClaimedRoles.getItem(i).FName = "ClaimedRole";
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, fmt, roles, FClaimedRoles.getItem(i), Document);
			}
		
			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, fmt);
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, fmt, element, roles);
		}
			
		if (FCertifiedRoles.getCount() > 0) 
		{
			TElXMLDOMElement roles = Document.createElementNS(FNamespaceURI, "CertifiedRoles");
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, fmt, element);
				
			for (int i = 0; i <= (FCertifiedRoles.getCount() - 1); i++) 
			{
				// Certified roles are likewise renamed to CertifiedRole before they are appended.
				FCertifiedRoles.getPKIData(i).FName = "CertifiedRole";
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, fmt, roles, FCertifiedRoles.getPKIData(i), Document);
			}
				
			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, fmt);
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, fmt, element, roles);
		}

		return element;
	}
	

	// dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElXMLSignerRole create(Class<? extends TElXMLAdESElement> cls, short SignatureVersion, String LocalName, boolean flag)
	{
		// Binds a proc-var to the method named create__fpcvirtualclassmethod__ on cls, copies it
		// into procVar with fpcDeepCopy, and invokes that with the three arguments.
		VirtualCreateProcVar procVar = new VirtualCreateProcVar();
		FpcBaseProcVarType target = new VirtualCreateProcVar(cls, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class, short.class, String.class, boolean.class});
		target.fpcDeepCopy(procVar);
		return procVar.invoke(SignatureVersion, LocalName, flag);
	}
	/**
	 * Ignores createType and always builds a TElXMLSignerRole.
	 */
	public static TElXMLSignerRole create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> createType, short SignatureVersion, String LocalName, boolean flag){ return new TElXMLSignerRole(SignatureVersion, LocalName, flag);};


	static 
	{
		fpc_init_typed_consts_helper();
	}
	/**
	 * Creates no role lists, so the list fields stay null.
	 */
	public TElXMLSignerRole() {}
	
	public static void fpc_init_typed_consts_helper() 
	{

	}


	/**
	 * Returns the live list, not a copy, so changes made through it show up in saveToXML and
	 * isEmpty.
	 */
	public TElXMLCertifiedRolesList getCertifiedRoles() 
	{
		return FCertifiedRoles;
	}

	public TElXMLClaimedRolesList getClaimedRoles() 
	{
		return FClaimedRoles;
	}

	private static final class VirtualCreateProcVar extends FpcBaseProcVarType 
	{
		public VirtualCreateProcVar() {}

		public VirtualCreateProcVar(Object target, String methodName, Class[] paramTypes) 
		{
			super(target, methodName, paramTypes);
		}

		public VirtualCreateProcVar(TMethod method) 
		{
			super(method);
		}

		public final TElXMLSignerRole invoke(short SignatureVersion, String LocalName, boolean flag) 
		{
			return (TElXMLSignerRole)invokeObjectFunc(new Object[]{SignatureVersion, LocalName, flag});
		}
	}
}
