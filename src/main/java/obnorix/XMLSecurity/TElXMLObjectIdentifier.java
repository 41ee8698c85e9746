/*
 * Models an XAdES ObjectIdentifier-shaped element: an identifier string with a qualifier code, an
 * optional description and a list of documentation reference strings. loadFromXML reads the
 * Identifier, Description and DocumentationReferences children in the element's namespace.
 * saveToXML writes the same children back, mapping the qualifier code to its attribute. Codes map
 * as follows: 1 means no Qualifier attribute, 2 means OIDAsURN and 3 means OIDAsURI. Any other
 * code is rejected when saving. The static create goes through a reflective proc var so the class
 * passed in picks the constructor.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLObjectIdentifier extends TElXMLAdESElement 
{
	protected String FIdentifier;

	/**
	 * Qualifier code: 1 for none, 2 for OIDAsURN, 3 for OIDAsURI; set on load and checked on save.
	 */
	protected short FIdentifierQualifier;

	protected String FDescription;

	/**
	 * Created in every constructor except the no-argument one; freed in Destroy.
	 */
	protected TElStringList FDocumentationReferences;

	@Override
	public void assign(TElXMLAdESElement source)
	{
		// Rejects a source of another type before the base class copies anything.
		if (!(source instanceof TElXMLObjectIdentifier))
			throw new EElXMLAdESError(726275, "Invalid type cast");
		super.assign(source);
		FIdentifier = ((TElXMLObjectIdentifier)source).FIdentifier;
		FIdentifierQualifier = ((TElXMLObjectIdentifier)source).FIdentifierQualifier;
		FDescription = ((TElXMLObjectIdentifier)source).FDescription;
		// The references are copied through their text, so the two elements keep separate lists.
		FDocumentationReferences.setText(((TElXMLObjectIdentifier)source).FDocumentationReferences.getText());
	}

	@Override
	public void clear()
	{
		super.clear();
		FIdentifier = SBXMLDefs.EmptyXMLString;
		FIdentifierQualifier = 1;
		FDescription = SBXMLDefs.EmptyXMLString;
		FDocumentationReferences.clear();
	}

	public TElXMLObjectIdentifier(short baseNamespace)
	{
		// Each of these constructors sets the same defaults: empty strings, qualifier 1 and an
		// empty reference list.
		super(baseNamespace, "ObjectIdentifier", false);
		FIdentifier = SBXMLDefs.EmptyXMLString;
		FIdentifierQualifier = 1;
		FDescription = SBXMLDefs.EmptyXMLString;
		FDocumentationReferences = new TElStringList();
	}

	public TElXMLObjectIdentifier(short baseNamespace, String localName)
	{
		super(baseNamespace, localName, false);
		FIdentifier = SBXMLDefs.EmptyXMLString;
		FIdentifierQualifier = 1;
		FDescription = SBXMLDefs.EmptyXMLString;
		FDocumentationReferences = new TElStringList();
	}

	public TElXMLObjectIdentifier(short baseNamespace, String localName, boolean inclusiveNamespacesOnly)
	{
		super(baseNamespace, localName, inclusiveNamespacesOnly);
		FIdentifier = SBXMLDefs.EmptyXMLString;
		FIdentifierQualifier = 1;
		FDescription = SBXMLDefs.EmptyXMLString;
		FDocumentationReferences = new TElStringList();
	}

	@Override
	protected TElXMLAdESElement createInstance(short baseNamespace)
	{
		TElXMLAdESElement result;
		result = new TElXMLObjectIdentifier(baseNamespace);
		return result;
	}

	@Override
	public void Destroy()
	{
		Object[] referencesHolder = {FDocumentationReferences};
		SBUtils.freeAndNil(referencesHolder);
		FDocumentationReferences = (TElStringList)referencesHolder[0];
		String[] identifierHolder = new String[1];
		system.fpc_initialize_array_unicodestring(identifierHolder, 0);
		identifierHolder[0] = FIdentifier;
		SBUtils.releaseString(identifierHolder);
		FIdentifier = identifierHolder[0];
		String[] descriptionHolder = new String[1];
		system.fpc_initialize_array_unicodestring(descriptionHolder, 0);
		descriptionHolder[0] = FDescription;
		SBUtils.releaseString(descriptionHolder);
		FDescription = descriptionHolder[0];
		super.Destroy();
	}

	@Override
	public boolean isEmpty()
	{
		boolean result;
		result = ((FIdentifier == null) ? 0 : FIdentifier.length()) == 0 && ((FDescription == null) ? 0 : FDescription.length()) == 0 && FDocumentationReferences.getCount() == 0;
		return result;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		String qualifier = "";
		TElXMLDOMNode doc_references;
		TElXMLDOMNode ref_node;
		// The base class handles the element itself; this method only reads the three child
		// elements.
		super.loadFromXML(element);
		try
		{
			ref_node = SBXMLSec.findChildElementXAdES(element, "Identifier", FNamespaceURI);
			if (ref_node != null)
			{
				FIdentifier = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)ref_node));
				// The qualifier is trimmed and lower-cased before matching. For example, "
				// OIDAsURN " becomes "oidasurn", which gives code 2.
				qualifier = SBStrUtils.stringToLowerInvariant(SBStrUtils.stringTrim(((TElXMLDOMElement)ref_node).getAttribStrings("Qualifier")));
				// A missing or blank attribute gives code 1, and any value other than the two
				// known ones throws 726276. If there is no Identifier child, the identifier and
				// its qualifier are left as they were.
				if (((qualifier == null) ? 0 : qualifier.length()) != 0)
					if (system.fpc_unicodestr_compare_equal(qualifier, "oidasurn") != 0)
						if (system.fpc_unicodestr_compare_equal(qualifier, "oidasuri") != 0)
							throw new EElXMLAdESError(726276, "Qualifier type not supported.");
						else
							FIdentifierQualifier = 3;
					else
						FIdentifierQualifier = 2;
				else
					FIdentifierQualifier = 1;
			}
			ref_node = SBXMLSec.findChildElementXAdES(element, "Description", FNamespaceURI);
			if (ref_node != null)
				FDescription = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)ref_node));
			doc_references = SBXMLSec.findChildElementXAdES(element, "DocumentationReferences", FNamespaceURI);
			if (doc_references != null)
			{
				ref_node = doc_references.getFirstChild();
				while (ref_node != null)
				{
					{
						// Only element children whose local name matches "DocumentationReference",
						// ignoring case, are read; other siblings are skipped. Each text is
						// trimmed before it is added.
						if (ref_node.getNodeType() == 1 && system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(ref_node.getLocalName()), "documentationreference") == 0)
							FDocumentationReferences.add(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)ref_node)));
					}
					ref_node = ref_node.getNextSibling();
				}
			}
		}
		finally
		{
			// Releases the temporary qualifier string even when parsing throws.
			String[] qualifierHolder = new String[1];
			system.fpc_initialize_array_unicodestring(qualifierHolder, 0);
			qualifierHolder[0] = qualifier;
			SBUtils.releaseString(qualifierHolder);
			qualifier = qualifierHolder[0];
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result;
		TElXMLDOMElement element;
		int i, stop__0;
		TElXMLDOMElement ref_node;
		element = super.saveToXML(document, formatter);
		result = element;
		ref_node = document.createElementNS(FNamespaceURI, "Identifier");
		// A code set through setIdentifierQualifier that is not 1, 2 or 3 makes the save throw
		// 726276.
		switch (FIdentifierQualifier)
		{
			case 1:
			{
				break;
			}
			case 2:
			{
				ref_node.setAttribStrings("Qualifier", "OIDAsURN");
				break;
			}
			case 3:
			{
				ref_node.setAttribStrings("Qualifier", "OIDAsURI");
				break;
			}
			default:
			{
				throw new EElXMLAdESError(726276, "Qualifier type not supported.");
			}
		}
		// The Identifier element is written even when FIdentifier is empty; Description is written
		// only when non-empty.
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter,element, ref_node, FIdentifier, (short)0);
		if (((FDescription == null) ? 0 : FDescription.length()) > 0)
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter,element, document.createElementNS(FNamespaceURI, "Description"), FDescription, (short)0);
		if (FDocumentationReferences.getCount() > 0)
		{
			// The container is filled with one DocumentationReference per string while the
			// formatter is pushed with the parent element. The container is appended to element
			// only after the pop.
			ref_node = document.createElementNS(FNamespaceURI, "DocumentationReferences");
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter,element);
			i = 0;
			stop__0 = FDocumentationReferences.getCount() - 1;
			if (stop__0 >= i)
			do
			{
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter,ref_node, document.createElementNS(FNamespaceURI, "DocumentationReference"), FDocumentationReferences.getString(i), (short)0);
				i++;
			} while (!(stop__0 < i));
			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter,element, ref_node);
		}
		return result;
	}

	public TElXMLObjectIdentifier()
	{
		super();
	}

	/**
	 * Binds a proc var to the method named create__fpcvirtualclassmethod__ on cls and invokes it,
	 * so the class passed in decides which constructor runs.
	 */
	public static TElXMLObjectIdentifier create(Class<? extends TElXMLAdESElement> cls, short baseNamespace, String localName, boolean inclusiveNamespacesOnly)
	{
		CreateProcVar proc = new CreateProcVar();
		new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class,short.class,String.class,boolean.class}).fpcDeepCopy(proc);
		return proc.invoke(baseNamespace, localName, inclusiveNamespacesOnly);
	}

	/**
	 * The target that create resolves reflectively.
	 */
	public static TElXMLObjectIdentifier create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> cls, short baseNamespace, String localName, boolean inclusiveNamespacesOnly)
	{
		return new TElXMLObjectIdentifier(baseNamespace, localName, inclusiveNamespacesOnly);
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
/* properties */

	public String getDescription()
	{
		return FDescription;
	}

	public TElStringList getDocumentationReferences()
	{
		return FDocumentationReferences;
	}

	public String getIdentifier()
	{
		return FIdentifier;
	}

	public short getIdentifierQualifier()
	{
		return FIdentifierQualifier;
	}

	public void setDescription(String value)
	{
		FDescription = value;
	}

	public void setIdentifier(String value)
	{
		FIdentifier = value;
	}

	public void setIdentifierQualifier(short value)
	{
		FIdentifierQualifier = value;
	}
/* helper used to support virtual constructors. */

	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar() {
			super();
		}
		public CreateProcVar(Object data, String methodName, Class[] args) {
			super(data, methodName, args);
		}
		public CreateProcVar(TMethod tm) {
			super(tm);
		}
		/**
		 * Boxes the three arguments and casts the untyped result to TElXMLObjectIdentifier.
		 */
		public final TElXMLObjectIdentifier invoke(short baseNamespace, String localName, boolean inclusiveNamespacesOnly)
		{
			return (TElXMLObjectIdentifier)this.invokeObjectFunc(new Object[] {baseNamespace, localName, inclusiveNamespacesOnly});
		}

	};
};
