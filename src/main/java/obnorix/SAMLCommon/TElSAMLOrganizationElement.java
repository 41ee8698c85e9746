/*
 * Models the SAML 2.0 metadata Organization element as four owned lists: extension elements,
 * OrganizationName, OrganizationDisplayName and OrganizationURL children. loadFromXML checks the
 * element name, calls clear() and then fills each list from the matching children. It fails with
 * error 725009 if any of the three name or URL lists ends up empty. saveToXML writes Extensions
 * and then the three lists in that order, and it enforces the same non-empty rule. clear() and
 * Destroy both empty the lists through cleanup(); Destroy then also frees the lists themselves.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLOrganizationElement extends TElSAMLElement 
{
	/**
	 * Holds extension children as generic TElSAMLElement objects; only children from a namespace
	 * other than the metadata namespace are stored.
	 */
	protected ArrayList FExtensions;
	/**
	 * Each of these lists must hold at least one item for loadFromXML and saveToXML to succeed.
	 */
	protected ArrayList FOrganizationNames;
	protected ArrayList FOrganizationDisplayNames;
	protected ArrayList FOrganizationURLs;

	public TElSAMLOrganizationElement() 
	{
		super();
		FExtensions = new ArrayList();
		FOrganizationNames = new ArrayList();
		FOrganizationDisplayNames = new ArrayList();
		FOrganizationURLs = new ArrayList();
	}

	@Override
	public void Destroy()/*override*/
	{
		// Contained elements are freed first, then each list; the one-slot array lets freeAndNil
		// replace the reference, and the slot is copied back to the field, so the getters return
		// that value afterwards.
		cleanup();

		Object[] fExtensionsTempObj;
		fExtensionsTempObj = new Object[] { FExtensions };
		SBUtils.freeAndNil(fExtensionsTempObj);
		FExtensions = (ArrayList)fExtensionsTempObj[0];

		Object[] fOrganizationNamesTempObj;
		fOrganizationNamesTempObj = new Object[] { FOrganizationNames };
		SBUtils.freeAndNil(fOrganizationNamesTempObj);
		FOrganizationNames = (ArrayList)fOrganizationNamesTempObj[0];

		Object[] fOrganizationDisplayNamesTempObj;
		fOrganizationDisplayNamesTempObj = new Object[] { FOrganizationDisplayNames };
		SBUtils.freeAndNil(fOrganizationDisplayNamesTempObj);
		FOrganizationDisplayNames = (ArrayList)fOrganizationDisplayNamesTempObj[0];

		Object[] fOrganizationURLsTempObj;
		fOrganizationURLsTempObj = new Object[] { FOrganizationURLs };
		SBUtils.freeAndNil(fOrganizationURLsTempObj);
		FOrganizationURLs = (ArrayList)fOrganizationURLsTempObj[0];

		super.Destroy();
	}

	/**
	 * loadFromXML calls clear() and then adds to these same lists, so freeList must leave the list
	 * objects usable.
	 */
	private final void cleanup()
	{
		SBXMLSAMLCore.freeList(FExtensions);
		SBXMLSAMLCore.freeList(FOrganizationNames);
		SBXMLSAMLCore.freeList(FOrganizationDisplayNames);
		SBXMLSAMLCore.freeList(FOrganizationURLs);

	}

	@Override
	public void clear()/*override*/
	{
		// The element lists are emptied before the inherited clear() resets the base state.
		cleanup();

		super.clear();
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element)/*override*/
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null)
		{
			TElDumper dumper = SBDumper.Dumper;
			TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
			String[] text = new String[1];
			system.fpc_initialize_array_unicodestring(text, 0);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Element: ", element.getInnerXML());
			dumper.writeString(ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLOrganizationElement", "LoadFromXML", text[0]);
		}

		TElXMLDOMNode curNode = null;
		TElXMLNodeSet nlist = null;
		TElXMLNamespaceMap nsmap = null;
		int i = 0;
		TElSAMLElement curEl = null;
		// The null check comes first, so getLocalName is never called on null.
		if (element == null)
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}
		else if (system.fpc_unicodestr_compare_equal(element.getLocalName(), "Organization") != 0)
		{
			throw new EElSAMLError(725009, "Invalid XML element. (Organization tag expected)");
		}

		// Reset happens only after validation, so a wrongly named element leaves the previously
		// loaded content untouched.
		clear();
		FXMLElement = element;

		// Only a direct Extensions child in the metadata namespace is used; if there is none,
		// FExtensions stays empty.
		curNode = SBXMLSAMLCore.samlFindChildElement(element, "Extensions", "urn:oasis:names:tc:SAML:2.0:metadata");
		if (curNode != null)
		{
			TElXMLDOMNode curNode2 = curNode.getFirstChild();
			while (curNode2 != null)
			{
				// Text and other non-element nodes are skipped, and so are elements in the
				// metadata namespace itself; a custom-namespace element inside Extensions is kept,
				// while an md:Foo inside it is dropped.
				if (curNode2 instanceof TElXMLDOMElement)
				{
					if (system.fpc_unicodestr_compare_equal(curNode2.getNamespaceURI(), "urn:oasis:names:tc:SAML:2.0:metadata") != 0)
					{
						curEl = new TElSAMLElement();
						curEl.loadFromXML((TElXMLDOMElement)curNode2);

						FExtensions.add_2(curEl);
					}
				}

				curNode2 = curNode2.getNextSibling();
			}
		}

		nsmap = new TElXMLNamespaceMap();
		nlist = null;
		try
		{
			// The prefix md is bound to the metadata namespace so that the relative path selects
			// the OrganizationName children of this element.
			nsmap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			nlist = element.selectNodes("md:OrganizationName", nsmap);
			if (nlist != null)
			{
				// The loop bound is inclusive: a count of 3 gives i = 0, 1, 2, and a count of 0
				// runs no iteration.
				for (i = 0; i <= nlist.getCount() - 1; i++)
				{
					curEl = new TElSAMLOrganizationNameElement();
					curEl.loadFromXML((TElXMLDOMElement)nlist.getNode(i));

					FOrganizationNames.add_2(curEl);
				}
			}

		}
		finally
		{
			// The node set and the namespace map are released even when a child load throws.
			Object[] nlistTempObj;
			nlistTempObj = new Object[] { nlist };
			SBUtils.freeAndNil(nlistTempObj);
			nlist = (TElXMLNodeSet)nlistTempObj[0];

			Object[] nsmapTempObj;
			nsmapTempObj = new Object[] { nsmap };
			SBUtils.freeAndNil(nsmapTempObj);
			nsmap = (TElXMLNamespaceMap)nsmapTempObj[0];

		}

		// This check runs after the finally block, so resources are already released; on failure,
		// FXMLElement and any lists already filled keep their partial content.
		if (FOrganizationNames.getCount() < 1)
			throw new EElSAMLError(725009, "Invalid XML element. (OrganizationNames is empty)");

		// A new namespace map is needed because the previous one was freed in the finally block
		// above.
		nsmap = new TElXMLNamespaceMap();
		try
		{
			nsmap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			nlist = element.selectNodes("md:OrganizationDisplayName", nsmap);
			if (nlist != null)
			{
				for (i = 0; i <= nlist.getCount() - 1; i++)
				{
					curEl = new TElSAMLOrganizationDisplayNameElement();
					curEl.loadFromXML((TElXMLDOMElement)nlist.getNode(i));

					FOrganizationDisplayNames.add_2(curEl);
				}
			}

		}
		finally
		{
			Object[] nlistTempObj;
			nlistTempObj = new Object[] { nlist };
			SBUtils.freeAndNil(nlistTempObj);
			nlist = (TElXMLNodeSet)nlistTempObj[0];

			Object[] nsmapTempObj;
			nsmapTempObj = new Object[] { nsmap };
			SBUtils.freeAndNil(nsmapTempObj);
			nsmap = (TElXMLNamespaceMap)nsmapTempObj[0];

		}

		if (FOrganizationDisplayNames.getCount() < 1)
			throw new EElSAMLError(725009, "Invalid XML element. (OrganizationDisplayNames is empty)");

		// The same pattern is repeated for OrganizationURL children, again with a fresh namespace
		// map.
		nsmap = new TElXMLNamespaceMap();
		try
		{
			nsmap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			nlist = element.selectNodes("md:OrganizationURL", nsmap);
			if (nlist != null)
			{
				for (i = 0; i <= nlist.getCount() - 1; i++)
				{
					curEl = new TElSAMLOrganizationURLElement();
					curEl.loadFromXML((TElXMLDOMElement)nlist.getNode(i));

					FOrganizationURLs.add_2(curEl);
				}
			}

		}
		finally
		{
			Object[] nlistTempObj;
			nlistTempObj = new Object[] { nlist };
			SBUtils.freeAndNil(nlistTempObj);
			nlist = (TElXMLNodeSet)nlistTempObj[0];

			Object[] nsmapTempObj;
			nsmapTempObj = new Object[] { nsmap };
			SBUtils.freeAndNil(nsmapTempObj);
			nsmap = (TElXMLNamespaceMap)nsmapTempObj[0];

		}

		// Because of the check order, a missing name is reported before a missing display name or
		// URL.
		if (FOrganizationURLs.getCount() < 1)
			throw new EElSAMLError(725009, "Invalid XML element. (OrganizationURLs is empty)");

	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)/*override*/
	{
		TElXMLDOMElement Result = null;
		TElXMLDOMNode extNode = null;
		int i = 0;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && document != null)
		{
			TElDumper dumper = SBDumper.Dumper;
			TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
			String[] text = new String[1];
			system.fpc_initialize_array_unicodestring(text, 0);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Document: ", document.getInnerXML());
			dumper.writeString(ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLOrganizationElement", "SaveToXML", text[0]);
		}

		Result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:metadata", "Organization");

		// The Extensions wrapper is created only when there are extensions, so an empty list
		// produces no empty Extensions element.
		if (FExtensions.getCount() > 0)
		{
			extNode = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:metadata", "Extensions");
			Result.appendChild(extNode);

			for (i = 0; i <= FExtensions.getCount() - 1; i++)
				extNode.appendChild(((TElSAMLElement)(FExtensions.getItem(i))).saveToXML(document));
		}

		// Validation happens while building; if it fails, Result already has earlier children
		// appended but is not returned, because the exception propagates.
		if (FOrganizationNames.getCount() < 1)
		{
			throw new EElSAMLError(725009, "Invalid XML element. (OrganizationNames)");
		}
		// Children are appended in list order, so the output order is Extensions, names, display
		// names, then URLs.
		for (i = 0; i <= FOrganizationNames.getCount() - 1; i++)
		{
			Result.appendChild(((TElSAMLElement)(FOrganizationNames.getItem(i))).saveToXML(document));
		}

		if (FOrganizationDisplayNames.getCount() < 1)
		{
			throw new EElSAMLError(725009, "Invalid XML element. (OrganizationDisplayNames)");
		}
		for (i = 0; i <= FOrganizationDisplayNames.getCount() - 1; i++)
		{
			Result.appendChild(((TElSAMLElement)(FOrganizationDisplayNames.getItem(i))).saveToXML(document));
		}


		if (FOrganizationURLs.getCount() < 1)
		{
			throw new EElSAMLError(725009, "Invalid XML element. (OrganizationURLs)");
		}
		for (i = 0; i <= FOrganizationURLs.getCount() - 1; i++)
		{
			Result.appendChild(((TElSAMLElement)(FOrganizationURLs.getItem(i))).saveToXML(document));
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Result != null)
		{
			TElDumper dumper = SBDumper.Dumper;
			TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
			String[] text = new String[1];
			system.fpc_initialize_array_unicodestring(text, 0);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Result: ", Result.getInnerXML());
			dumper.writeString(ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLOrganizationElement", "SaveToXML", text[0]);
		}
		return Result;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {}
	/**
	 * The getters return the live lists, so items that callers add or remove change what saveToXML
	 * writes.
	 */
	public ArrayList getExtensions() {
		return FExtensions;
	}

	public ArrayList getOrganizationDisplayNames() {
		return FOrganizationDisplayNames;
	}

	public ArrayList getOrganizationNames() {
		return FOrganizationNames;
	}

	public ArrayList getOrganizationURLs() {
		return FOrganizationURLs;
	}
}
