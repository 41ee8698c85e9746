/*
 * Models a WS-Security SecurityTokenReference as key-info data that records which of three ways of
 * pointing at a token is in use: a Reference child, a KeyIdentifier child or an Embedded element,
 * selected by a numeric reference type. loadFromXML first resets everything through clear, checks
 * the element's name and namespace, reads the Id, TokenType and Usage attributes, then takes the
 * first recognized WSSE child and stops. saveToXML rebuilds the element from the same fields,
 * writing only non-empty attributes and the one child chosen by the reference type. The ownership
 * flags decide whether clear and Destroy free the embedded node or only drop it.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLWSSESecurityTokenReference extends TElXMLKeyInfoData
{
	/**
	 * Helper objects created by the two main constructors and reused across loads; clear empties
	 * them rather than replacing them, and only Destroy frees them.
	 */
	protected TElXMLWSSEReference FReference;	
	protected TElXMLWSSEKeyIdentifier FKeyIdentifier;
	protected TElXMLDOMNode FEmbeddedNode;
	/**
	 * True only after loadFromXML has stored its own deep clone; setEmbeddedNode and clear set it
	 * back to false.
	 */
	private boolean FOwnEmbeddedNode;

	protected String FID;	
	protected String FTokenType;	
	protected String FUsage;	
	/**
	 * Stays 0 when no Reference, KeyIdentifier or Embedded child was found, in which case
	 * saveToXML writes no child element.
	 */
	protected short FReferenceType;
	
	/**
	 * Returns the object to its freshly constructed state without discarding the Reference and
	 * KeyIdentifier helpers, so getters keep returning the same instances.
	 */
	public final void clear()
	{
		FReference.clear();
		FKeyIdentifier.clear();
		
		// The embedded node is freed only when this object owns its resources or made the copy
		// itself. Otherwise it belongs to the caller and is only detached.
		if (!FOwnResources && !FOwnEmbeddedNode)
		{
			FEmbeddedNode = null;
		}
		else
		{
			// freeAndNil takes a one-element array so it can null the slot; reading the slot back
			// stores that result in the field.
			Object[] embeddedHolder = { FEmbeddedNode };
			SBUtils.freeAndNil(embeddedHolder);
			FEmbeddedNode = (TElXMLDOMNode)embeddedHolder[0];
		}
		// Reset so that a node supplied later is not freed as if this object had cloned it.
		FOwnEmbeddedNode = false;

		FID = SBXMLDefs.EmptyXMLString;
		FTokenType = SBXMLDefs.EmptyXMLString;
		FUsage = SBXMLDefs.EmptyXMLString;
		FReferenceType = 0;
	}
	
	public TElXMLWSSESecurityTokenReference(boolean ownResources)
	{
		super(ownResources);
		FReference = new TElXMLWSSEReference();
		FKeyIdentifier = new TElXMLWSSEKeyIdentifier();
		FEmbeddedNode = null;
		FID = SBXMLDefs.EmptyXMLString;
		FTokenType = SBXMLDefs.EmptyXMLString;
		FUsage = SBXMLDefs.EmptyXMLString;
		FReferenceType = 0;
	}

	public TElXMLWSSESecurityTokenReference(boolean ownResources, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		super(ownResources, manager, provider);
		FReference = new TElXMLWSSEReference();
		FKeyIdentifier = new TElXMLWSSEKeyIdentifier();
		FEmbeddedNode = null;
		FID = SBXMLDefs.EmptyXMLString;
		FTokenType = SBXMLDefs.EmptyXMLString;
		FUsage = SBXMLDefs.EmptyXMLString;
		FReferenceType = 0;
	}

	/**
	 * Frees the two helper objects, applies the same embedded-node ownership rule as clear,
	 * releases the strings, and only then lets the base class finish.
	 */
	public void Destroy()
	{
		Object[] referenceHolder = { FReference };
		SBUtils.freeAndNil(referenceHolder);
		FReference = (TElXMLWSSEReference)referenceHolder[0];
		Object[] keyIdentifierHolder = { FKeyIdentifier };
		SBUtils.freeAndNil(keyIdentifierHolder);
		FKeyIdentifier = (TElXMLWSSEKeyIdentifier)keyIdentifierHolder[0];
		
		if (!FOwnResources && !FOwnEmbeddedNode)
		{
			FEmbeddedNode = null;
		}
		else
		{
			Object[] embeddedHolder = { FEmbeddedNode };
			SBUtils.freeAndNil(embeddedHolder);
			FEmbeddedNode = (TElXMLDOMNode)embeddedHolder[0];
		}

		// Each string field passes through releaseString inside a one-element array, and the field
		// takes whatever value is left in the slot.
		String[] S_local_FID = new String[1];
		system.fpc_initialize_array_unicodestring(S_local_FID, 0);
		S_local_FID[0] = FID;
		SBUtils.releaseString(S_local_FID);
		FID = S_local_FID[0];
		String[] S_local_FTokenType = new String[1];
		system.fpc_initialize_array_unicodestring(S_local_FTokenType, 0);
		S_local_FTokenType[0] = FTokenType;
		SBUtils.releaseString(S_local_FTokenType);
		FTokenType = S_local_FTokenType[0];
		String[] S_local_FUsage = new String[1];
		system.fpc_initialize_array_unicodestring(S_local_FUsage, 0);
		S_local_FUsage[0] = FUsage;
		SBUtils.releaseString(S_local_FUsage);
		FUsage = S_local_FUsage[0];

		super.Destroy();
	}


	public void loadFromXML(TElXMLDOMNode node)
	{
		// Runs before any check, so a null or wrong node still leaves the object empty rather than
		// holding data from an earlier load.
		clear();

		if (node == null)
		{
			throw new EElXMLWSSError(725003, "No XML element available.");
		}

		if (!((node instanceof TElXMLDOMElement) && 
				(system.fpc_unicodestr_compare_equal(node.getLocalName(), "SecurityTokenReference") == 0) && 
				(system.fpc_unicodestr_compare_equal(node.getNamespaceURI(), "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd") == 0)))
		{
			throw new EElXMLWSSError(725009, "Invalid XML element.");
		}

		// The check above guarantees an element here, so the cast never yields null.
		TElXMLDOMElement element = (TElXMLDOMElement)((node instanceof TElXMLDOMElement) ? node : null);
		FID = SBXMLWSSCore.wsuGetElementId(element);
		FTokenType = element.getAttribStrings("TokenType");
		FUsage = element.getAttribStrings("Usage");

		// Scans direct children in document order and keeps only the first match; for children
		// [text, KeyIdentifier, Reference] the result is type 2 and the Reference is ignored.
		TElXMLDOMNode child = node.getFirstChild();

		while (child != null)
		{
			// only WSSE elements (node type 1) are considered
			if ((child.getNodeType() != 1) || (system.fpc_unicodestr_compare_equal(child.getNamespaceURI(), "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd") != 0))
			{
				child = child.getNextSibling();

				continue;
			}

			if (system.fpc_unicodestr_compare_equal(child.getLocalName(), "Reference") == 0)
			{
				FReference.loadFromXML(((child instanceof TElXMLDOMElement) ? (TElXMLDOMElement)child : null));
				FReferenceType = 1;

				return;
			}
			else
			{
				if (system.fpc_unicodestr_compare_equal(child.getLocalName(), "KeyIdentifier") == 0)
				{
					FKeyIdentifier.loadFromXML(((child instanceof TElXMLDOMElement) ? (TElXMLDOMElement)child : null));
					FReferenceType = 2;

					return;
				}
				else
				{
					if (system.fpc_unicodestr_compare_equal(child.getLocalName(), "Embedded") == 0)
					{
						// A deep clone keeps the stored node independent of the source document,
						// which is why the object marks itself as owner.
						FEmbeddedNode = child.cloneNode(true);
						FOwnEmbeddedNode = true;
						FReferenceType = 3;

						return;
					}
				}
			}

			child = child.getNextSibling();
		}
	}

	public TElXMLDOMNode saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		if (document == null)
		{
			throw new EElXMLWSSError(725002, "No XML document available.");
		}

		TElXMLDOMElement result = document.createElementNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "SecurityTokenReference");
		// A null field and an empty string are treated alike: neither writes the attribute.
		if (((FID == null) ? 0 : FID.length()) > 0)
		{
			SBXMLWSSCore.wsuSetElementId(((result instanceof TElXMLDOMElement) ? result : null), FID);
		}

		if (((FTokenType == null) ? 0 : FTokenType.length()) > 0)
		{
			result.setAttribStrings("TokenType", FTokenType);
		}

		if (((FUsage == null) ? 0 : FUsage.length()) > 0)
		{
			result.setAttribStrings("Usage", FUsage);
		}

		// 1 = Reference, 2 = KeyIdentifier, 3 = Embedded
		switch (FReferenceType)
		{
			case 1:
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, ((result instanceof TElXMLDOMElement) ? result : null), FReference, document);
				break;

			case 2:
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, ((result instanceof TElXMLDOMElement) ? result : null), FKeyIdentifier, document);
				break;

			// The stored node is the Embedded element itself, so only its children are copied into
			// a newly created Embedded wrapper; with no stored node an empty Embedded element is
			// still written.
			case 3:
				TElXMLDOMNode child;
				child = document.createElementNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Embedded");
				if (FEmbeddedNode != null)
				{
					TElXMLDOMNode embedded;
					embedded = FEmbeddedNode.getFirstChild();
					while (embedded != null)
					{
						child.appendChild(embedded.cloneNode(true, document));
						embedded = embedded.getNextSibling();
					}
				}
				// Any other reference type value falls through the switch and leaves the result
				// without a child.
				result.appendChild(child);

				break;
		}

		return result;
	}

	public TElXMLWSSESecurityTokenReference()
	{
		super();
	}
	
    static {
        fpc_init_typed_consts_helper();
    } 
    
    public static void fpc_init_typed_consts_helper() {
    }
    
	/**
	 * Looks up the static method named create__fpcvirtualclassmethod__ with the listed parameter
	 * types on cls__ and calls it through a procedural-variable wrapper, so the factory that runs
	 * is picked by the class passed in.
	 */
	public static TElXMLWSSESecurityTokenReference create(Class<? extends TElXMLKeyInfoData> cls__, boolean ownResources)
    {
		CreateWithOwnershipProc proc = new CreateWithOwnershipProc();
		new CreateWithOwnershipProc(cls__, "create__fpcvirtualclassmethod__", new Class[] { Class.class, boolean.class }).fpcDeepCopy(proc);
		return proc.invoke(ownResources);
    }
	
	public static TElXMLWSSESecurityTokenReference create__fpcvirtualclassmethod__(Class<? extends TElXMLKeyInfoData> cls__, boolean ownResources)
    {
		return new TElXMLWSSESecurityTokenReference(ownResources);
    }

	/**
	 * Same lookup as the other create, but the parameter list also includes the crypto provider
	 * manager and provider.
	 */
	public static TElXMLWSSESecurityTokenReference create(Class<? extends TElXMLKeyInfoData> cls__, boolean ownResources, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
		CreateWithProviderProc proc = new CreateWithProviderProc();
		new CreateWithProviderProc(cls__, "create__fpcvirtualclassmethod__", new Class[] { Class.class, boolean.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(proc);
		return proc.invoke(ownResources, manager, provider);
	}
	
	public static TElXMLWSSESecurityTokenReference create__fpcvirtualclassmethod__(Class<? extends TElXMLKeyInfoData> cls__, boolean ownResources, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
		return new TElXMLWSSESecurityTokenReference(ownResources, manager, provider);
    }
	
	/**
	 * Wrapper used only by create; invoke boxes the arguments into an Object array and casts the
	 * returned object.
	 */
	private static final class CreateWithOwnershipProc extends FpcBaseProcVarType
	{
		public CreateWithOwnershipProc()
		{
			super();
		}
		
		public CreateWithOwnershipProc(Object self, String methodName, Class<?>[] paramTypes)
		{
			super(self, methodName, paramTypes);
		}
		
		public CreateWithOwnershipProc(TMethod method)
		{
			super(method);
		}
		
		public final TElXMLWSSESecurityTokenReference invoke(boolean ownResources)
		{
			return (TElXMLWSSESecurityTokenReference)invokeObjectFunc(new Object[] { ownResources });
		}	
	}	
	
	private static final class CreateWithProviderProc extends FpcBaseProcVarType
	{
		public CreateWithProviderProc()
		{
			super();
		}
		
		public CreateWithProviderProc(Object self, String methodName, Class<?>[] paramTypes)
		{
			super(self, methodName, paramTypes);
		}
		
		public CreateWithProviderProc(TMethod method)
		{
			super(method);
		}
		
		public final TElXMLWSSESecurityTokenReference invoke(boolean ownResources, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
		{
			return (TElXMLWSSESecurityTokenReference)invokeObjectFunc(new Object[] { ownResources, manager, provider });
		}		
	};	

	public TElXMLDOMNode getEmbeddedNode()
	{
		return FEmbeddedNode;
	}

	public String getID()
	{
		return FID;
	}

	public TElXMLWSSEKeyIdentifier getKeyIdentifier()
	{
		return FKeyIdentifier;
	}

	public TElXMLWSSEReference getReference()
	{
		return FReference;
	}

	public short getReferenceType()
	{
		return FReferenceType;
	}

	public String getTokenType()
	{
		return FTokenType;
	}

	public String getUsage()
	{
		return FUsage;
	}

	/**
	 * Marks the node as not cloned here, so clear and Destroy free it only when the object owns
	 * its resources.
	 */
	public void setEmbeddedNode(TElXMLDOMNode value)
	{
		FEmbeddedNode = value;
		FOwnEmbeddedNode = false;
	}

	public void setID(String value)
	{
		FID = value;
	}
	
	/**
	 * Chooses what saveToXML writes: 1 the Reference helper, 2 the KeyIdentifier helper, 3 an
	 * Embedded element.
	 */
	public void setReferenceType(short value)
	{
		FReferenceType = value;
	}
	
	public void setTokenType(String value)
	{
		FTokenType = value;
	}
	
	public void setUsage(String value)
	{
		FUsage = value;
	}
		
	
		
}
