/*
 * Models a SAML AssertionIDRequest, which is a protocol request carrying a list of AssertionIDRef
 * children. loadFromXML first lets the superclass read the common request content, then parses
 * each AssertionIDRef child in the SAML 2.0 assertion namespace and appends it to the list.
 * saveToXML builds the superclass element and appends one child element per reference, in list
 * order. The list owns its entries: cleanup frees each one and empties the list, and both clear
 * and Destroy call it.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLAssertionIDRequestElement extends TElSAMLRequestAbstractType
{
	/**
	 * Holds TElSAMLAssertionIDRefElement objects; cleanup frees them, so entries must not be
	 * shared with another owner.
	 */
	protected ArrayList FReferences = new ArrayList();

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Frees every reference in index order and then empties the list, so no freed object is left
	 * reachable through FReferences.
	 */
	private final void cleanup()
	{
		int i;
		{
			int stop = FReferences.getCount() - 1; 
			i = -1;
			// Pascal-style loop: stop is count - 1, so an empty list gives stop = -1 and the body
			// is skipped; with count 3, i takes the values 0, 1 and 2.
			if (stop >= 0) do 
			{
				i++;
				Object[] stub_1 = new Object[1];
				stub_1[0] = (TElSAMLAssertionIDRefElement)FReferences.getItem(i);
				SBUtils.freeAndNil(stub_1);
			}
			while (!(stop <= i));
		}
		FReferences.clear();
	}

	/**
	 * Returns null instead of throwing when the index is out of range; with 3 references, index 3
	 * or -1 both yield null.
	 */
	public final TElSAMLAssertionIDRefElement getReference(int index)
	{
		TElSAMLAssertionIDRefElement result;
		if ((0 <= index) && (FReferences.getCount() > index))
			result = (TElSAMLAssertionIDRefElement)FReferences.getItem(index);
		else 
			result = null;
		return result;
	}

	public final int getReferenceCount()
	{
		return FReferences.getCount();
	}

	/**
	 * Appends a new empty reference and returns the index that add_2 reports, which can be passed
	 * to getReference to fill the reference in.
	 */
	public final int addReference()
	{
		int result;
		result = FReferences.add_2(new TElSAMLAssertionIDRefElement());
		return result;
	}

	/**
	 * An out-of-range index is ignored without an error.
	 */
	public final void removeReference(int index)
	{
		if ((0 <= index) && (FReferences.getCount() > index))
			FReferences.removeAt(index);
	}

	public void loadFromXML(TElXMLDOMElement element)
	{
		// Runs first so the common request content is loaded before the references are appended.
		super.loadFromXML(element);
		int i;
		TElSAMLAssertionIDRefElement r;
		TElXMLNamespaceMap nsm;
		TElXMLNodeSet nl;
		nl = null;
		nsm = new TElXMLNamespaceMap();
		try
		{
			nsm.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
			// The "saml" prefix only resolves through nsm, which is why the map is built before
			// the query.
			nl = element.selectNodes("saml:AssertionIDRef", nsm);
			try
			{
				// A null node set is treated the same as no matching children.
				if (nl != null)
				{
					int stop = nl.getCount() - 1; 
					i = -1;
					if (stop >= 0) do 
					{
						i++;
						r = new TElSAMLAssertionIDRefElement();
						r.loadFromXML((TElXMLDOMElement)nl.getNode(i));
						FReferences.add_2(r);
					}
					while (!(stop <= i));
				}
			}
			finally
			{
				// Frees the node set even if a child fails to parse; the outer finally then frees
				// the namespace map.
				Object[] stub_1 = new Object[1];
				stub_1[0] = nl;
				SBUtils.freeAndNil(stub_1);
				nl = (TElXMLNodeSet)stub_1[0];
			}
		}
		finally
		{
			Object[] stub_2 = new Object[1];
			stub_2[0] = nsm;
			SBUtils.freeAndNil(stub_2);
			nsm = (TElXMLNamespaceMap)stub_2[0];
		}
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result;
		int i;
		TElXMLDOMElement refelem;
		refelem = null;
		// The reference elements are appended to the element built by the superclass, so they come
		// after its children.
		result = super.saveToXML(document, formatter);
		int stop = FReferences.getCount() - 1; 
		i = -1;
		if (stop >= 0) do 
		{
			i++;
			refelem = ((TElSAMLAssertionIDRefElement)FReferences.getItem(i)).saveToXML(document, formatter);
			result.appendChild(refelem);
		}
		while (!(stop <= i));
		// Called only after every reference is appended, so it receives the complete element.
		doAfterSave(document, result);
		// Trace output is written only when a dumper exists and its level is nonzero.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
		{
			String[] stub_1 = new String[1];
			stub_1[0] = "";
			system.fpc_unicodestr_concat(stub_1, "Result: ", result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLAssertionIDRequestElement", "SaveToXML", stub_1[0]);
		}
		return result;
	}

	public TElSAMLAssertionIDRequestElement()
	{
		super();
		FElementName = "AssertionIDRequest";
	}

	public void Destroy()
	{
		Object[] stub_1 = new Object[1];
		stub_1[0] = null;
		// The references are freed before the list that holds them, and super.Destroy runs last.
		cleanup();
		stub_1[0] = FReferences;
		SBUtils.freeAndNil(stub_1);
		FReferences = (ArrayList)stub_1[0];
		super.Destroy();
	}

	public void clear()
	{
		cleanup();
		super.clear();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
