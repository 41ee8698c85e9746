/*
 * Holds the V2 signer-role part of an XAdES signature as three lists: claimed roles, V2 certified
 * roles and signed assertions. loadFromXML looks for the ClaimedRoles, CertifiedRolesV2 and
 * SignedAssertions containers under an element and parses each matching child into the list for
 * that container. saveToXML writes each non-empty list back under its container after renaming its
 * items to fixed element names. assign, clear, isEmpty and Destroy touch all three lists, and
 * create builds instances through a class method looked up by name.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSignerRoleV2 extends TElXMLAdESElement 
{
	/**
	 * All three lists are created in the three-argument constructor; the parameterless constructor
	 * leaves them null.
	 */
	protected TElXMLClaimedRolesList FClaimedRoles;
	protected TElXMLCertifiedRolesListV2 FCertifiedRolesV2;
	protected TElXMLSignedAssertionsList FSignedAssertions;

	@Override
	public void assign(TElXMLAdESElement source) 
	{
		// A null source also fails the instanceof test and raises code 726275 before anything is
		// copied.
		if (!(source instanceof TElXMLSignerRoleV2)) 
			throw new EElXMLAdESError(726275, "Invalid type cast");
		super.assign(source);
	    // Each list receives this object's FVersion, not the source's, after the inherited state
	    // is copied.
	    FClaimedRoles.assign(((TElXMLSignerRoleV2)source).FClaimedRoles, FVersion);
	    FCertifiedRolesV2.assign(((TElXMLSignerRoleV2)source).FCertifiedRolesV2, FVersion);
	    FSignedAssertions.assign(((TElXMLSignerRoleV2)source).FSignedAssertions, FVersion);
	}
	
	@Override
	public void clear() 
	{
		super.clear();
		FClaimedRoles.clear();
		FCertifiedRolesV2.clear();
		FSignedAssertions.clear();
	}

	public TElXMLSignerRoleV2(short SignatureVersion) 
	{
		// Chains to local name "SignerRoleV2" and flag false.
		this(SignatureVersion, "SignerRoleV2");
	}
	
	public TElXMLSignerRoleV2(short SignatureVersion, String LocalName) 
	{
		this(SignatureVersion, LocalName, false);
	}
	
	public TElXMLSignerRoleV2(short SignatureVersion, String LocalName, boolean flag) 
	{
		super(SignatureVersion, LocalName, flag);
		FClaimedRoles = new TElXMLClaimedRolesList();
		FCertifiedRolesV2 = new TElXMLCertifiedRolesListV2();
		FSignedAssertions = new TElXMLSignedAssertionsList();
	}

	@Override
	protected TElXMLAdESElement createInstance(short SignatureVersion) 
	{
		return new TElXMLSignerRoleV2(SignatureVersion);
	}

	@Override
	public void Destroy() 
	{
		// Each list goes through a one-element holder so freeAndNil can replace the reference, and
		// the field is set from the slot afterwards; super.Destroy runs only after all three
		// lists.
		Object[] holder = {FClaimedRoles};
		SBUtils.freeAndNil(holder);
		FClaimedRoles = (TElXMLClaimedRolesList)holder[0];
		Object[] holder1 = {FCertifiedRolesV2};
		SBUtils.freeAndNil(holder1);
		FCertifiedRolesV2 = (TElXMLCertifiedRolesListV2)holder1[0];
		Object[] holder2 = {FSignedAssertions};
		SBUtils.freeAndNil(holder2);
		FSignedAssertions = (TElXMLSignedAssertionsList)holder2[0];
		super.Destroy();
	}

	@Override
	public boolean isEmpty() 
	{
		// True only when all three lists have zero items; one signed assertion alone makes it
		// non-empty.
		return (FClaimedRoles.getCount() == 0) && (FCertifiedRolesV2.getCount() == 0) && (FSignedAssertions.getCount() == 0);
	}

	@Override
	public void loadFromXML(TElXMLDOMElement Element) 
	{
		super.loadFromXML(Element);
		
		TElXMLDOMNode RolesNode = SBXMLSec.findChildElementXAdES(Element, "ClaimedRoles", FNamespaceURI);
		
		if (RolesNode != null) 
		{
			// Unlike the non-V2 signer role, names here are compared case-sensitively: only
			// element children named exactly "ClaimedRole" are parsed, so "claimedrole" is
			// skipped, along with text and comment nodes.
			TElXMLDOMNode roleNode = RolesNode.getFirstChild();
			while (roleNode != null) 
			{
				// node type 1 is an element node
				if ((roleNode.getNodeType() == 1) && (system.fpc_unicodestr_compare_equal(roleNode.getLocalName(), "ClaimedRole") == 0)) 
				{
					TElXMLAnyType clmRole = new TElXMLClaimedRole(FVersion);
					
					// On a parse failure the partly built role is freed and the exception
					// rethrown; items added before it stay in the list.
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
	
		// The container is CertifiedRolesV2, but the children it accepts are named CertifiedRole
		// and are parsed as TElXMLCertifiedRoleV2.
		RolesNode = SBXMLSec.findChildElementXAdES(Element, "CertifiedRolesV2", FNamespaceURI);
		
		if (RolesNode != null) 
		{
			TElXMLDOMNode roleNode = RolesNode.getFirstChild();
			while (roleNode != null) 
			{
				if ((roleNode.getNodeType() == 1) && (system.fpc_unicodestr_compare_equal(roleNode.getLocalName(), "CertifiedRole") == 0)) 
				{
					TElXMLCertifiedRoleV2 encRole = new TElXMLCertifiedRoleV2(FVersion);
					
					// Same cleanup as for claimed roles: free the failed item, rethrow, keep
					// earlier items.
					try 
					{
						encRole.loadFromXML((TElXMLDOMElement)roleNode);
						FCertifiedRolesV2.add(encRole);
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
		
	    RolesNode = SBXMLSec.findChildElementXAdES(Element, "SignedAssertions", FNamespaceURI);
		if (RolesNode != null) 
		{
			TElXMLDOMNode roleNode = RolesNode.getFirstChild();
			while (roleNode != null) 
			{
				// Only element children named exactly "SignedAssertion" are parsed into
				// TElXMLSignedAssertion objects.
				if ((roleNode.getNodeType() == 1) && (system.fpc_unicodestr_compare_equal(roleNode.getLocalName(), "SignedAssertion") == 0)) 
				{
					TElXMLAnyType asNode = new TElXMLSignedAssertion(FVersion);
					
					// The failing assertion is freed before the exception propagates.
					try 
					{
						asNode.loadFromXML((TElXMLDOMElement)roleNode);
						FSignedAssertions.add(asNode);
					}
					catch (Throwable e) 
					{
						Object[] holder = {asNode};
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
		int i;
	
		// Empty lists produce no container element, so an all-empty object saves only what the
		// base class writes.
		if (FClaimedRoles.getCount() > 0) 
		{
			TElXMLDOMElement roles = Document.createElementNS(FNamespaceURI, "ClaimedRoles");
			// The push with the parent element comes before the children are appended into roles,
			// and the pop comes before roles is attached, keeping the formatter stack balanced for
			// each of the three blocks.
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, fmt, element);
	
			for (i = 0; i <= (FClaimedRoles.getCount() - 1); i++) 
			{
				// Overwrites each item's FName so it is written as ClaimedRole; with 2 items the
				// loop runs i = 0 and 1.
				FClaimedRoles.getItem(i).FName = "ClaimedRole";
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, fmt, roles, FClaimedRoles.getItem(i), Document);	
			}
	
			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, fmt);
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, fmt, element, roles);
		}
	
		if (FCertifiedRolesV2.getCount() > 0) 
		{
			TElXMLDOMElement roles = Document.createElementNS(FNamespaceURI, "CertifiedRolesV2");
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, fmt, element);
	
			for (i = 0; i <= (FCertifiedRolesV2.getCount() -1); i++) 
			{
				// Items in CertifiedRolesV2 are written under the element name CertifiedRole,
				// mirroring what loadFromXML accepts.
				FCertifiedRolesV2.getCertifiedRole(i).FName = "CertifiedRole";
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, fmt, roles, FCertifiedRolesV2.getCertifiedRole(i), Document);	
			}
	
			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, fmt);
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, fmt, element, roles);
		}
	
		if (FSignedAssertions.getCount() > 0) 
		{
			TElXMLDOMElement roles = Document.createElementNS(FNamespaceURI, "SignedAssertions");
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, fmt, element);
	
			for (i = 0; i <= (FSignedAssertions.getCount() - 1); i++) 
			{
				// Each assertion is renamed SignedAssertion before it is appended.
				FSignedAssertions.getItem(i).FName = "SignedAssertion";
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, fmt, roles, FSignedAssertions.getItem(i), Document);
			}
	
			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, fmt);	
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, fmt, element, roles);
		}
	
		return element;
	}
	

	// dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElXMLSignerRoleV2 create(Class<? extends TElXMLAdESElement> cls, short SignatureVersion, String LocalName, boolean flag)
	{
		// Binds a proc-var to the method named create__fpcvirtualclassmethod__ on cls, copies it
		// into procVar with fpcDeepCopy, and calls it with the version, local name and flag.
		VirtualCreateProcVar procVar = new VirtualCreateProcVar();
		FpcBaseProcVarType target = new VirtualCreateProcVar(cls, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class, short.class, String.class, boolean.class});
		target.fpcDeepCopy(procVar);
		return procVar.invoke(SignatureVersion, LocalName, flag);
	}
	/**
	 * createType is unused; this always returns a new TElXMLSignerRoleV2.
	 */
	public static TElXMLSignerRoleV2 create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> createType, short SignatureVersion, String LocalName, boolean flag){ return new TElXMLSignerRoleV2(SignatureVersion, LocalName, flag);};


	static 
	{
		fpc_init_typed_consts_helper();
	}
	/**
	 * Builds no lists, so every list field stays null.
	 */
	public TElXMLSignerRoleV2() {}
	

	public static void fpc_init_typed_consts_helper() 
	{

	}


	public TElXMLCertifiedRolesListV2 getCertifiedRolesV2() 
	{
		return FCertifiedRolesV2;
	}

	public TElXMLClaimedRolesList getClaimedRoles() 
	{
		return FClaimedRoles;
	}

	/**
	 * Returns the list held by this object, not a copy, so items added to it are saved by
	 * saveToXML.
	 */
	public TElXMLSignedAssertionsList getSignedAssertions() 
	{
		return FSignedAssertions;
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

		public final TElXMLSignerRoleV2 invoke(short SignatureVersion, String LocalName, boolean flag) 
		{
			return (TElXMLSignerRoleV2)invokeObjectFunc(new Object[]{SignatureVersion, LocalName, flag});
		}
	}
}
