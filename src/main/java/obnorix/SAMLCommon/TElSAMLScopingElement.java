/*
 * Models a SAML 2.0 protocol Scoping element: an optional ProxyCount attribute, an optional
 * IDPList child and any number of RequesterID strings. loadFromXML checks the element name, clears
 * the previous state, then reads the attribute and the children. saveToXML rebuilds the element
 * from the fields. A ProxyCount of -1 means the attribute is absent; the constructor and cleanup
 * set this value.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLScopingElement extends TElSAMLElement
{
	protected TElSAMLIDPListElement FIDPList;

	protected TElStringList FRequesterIDs;

	/**
	 * setProxyCount accepts only zero and above, so -1 returns only through clear or cleanup.
	 */
	protected int FProxyCount;

	public TElSAMLScopingElement()
	{
		FRequesterIDs = new TElStringList();
		FProxyCount = -1;
	}

	public void Destroy()
	{
		cleanup();
		Object[] temp = new Object[] {FRequesterIDs};
		SBUtils.freeAndNil(temp);
		FRequesterIDs = ((TElStringList)temp [0]);
		super.Destroy();
	}

	public final void setProxyCount(int v)
	{
		// Values read from XML pass through here too, so ProxyCount="-2" makes the load fail.
		if (v < 0)
			throw new EElSAMLError("Invalid attribute value");
		FProxyCount  =
				v;
	}

	private void cleanup()
	{
		// Whatever IDP list is held, including one given through setIDPList, is freed here.
		Object[] temp = new Object[] {FIDPList};
		SBUtils.freeAndNil(temp);
		FIDPList = ((TElSAMLIDPListElement)temp [0]);
		FRequesterIDs.clear();
		FProxyCount = -1;
	}

	public void clear()
	{
		cleanup();
		super.clear();
	}

	public void loadFromXML(TElXMLDOMElement elem)
	{
		// Tracing runs before the null check and is skipped when elem is null.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (elem != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,  "", "SAMLCommon","SBXMLSAMLProtocol", "TElSAMLScopingElement", "LoadFromXML", "Element: " + elem.getInnerXML());
		if (elem == null)
			throw new EElSAMLError(725003, "No XML element available.");
		// Only the local name is compared, so a Scoping element in any namespace is accepted.
		if (system.fpc_unicodestr_compare_equal(elem.getLocalName(), "Scoping") != 0)
			throw new EElSAMLError(725009, "Invalid XML element.");
		// Clearing first keeps a second load from adding RequesterIDs to the old ones or keeping a
		// stale IDP list or ProxyCount.
		clear();
		FXMLElement = elem;
		// If the attribute is absent, the field keeps the -1 set by clear.
		TElXMLDOMNode proxyCount = elem.getAttributes().getNamedItem("ProxyCount");
		if (proxyCount != null)
			setProxyCount(SBStrUtils.strToInt(((TElXMLDOMAttr)(proxyCount)).getValue()));
		// The IDPList child is matched by name and the 2.0 protocol namespace; if there is none,
		// FIDPList stays null.
		TElXMLDOMElement e = SBXMLSAMLCore.samlFindChildElement(elem, "IDPList", "urn:oasis:names:tc:SAML:2.0:protocol");
		if (e != null)
		{
			FIDPList = new TElSAMLIDPListElement();
			FIDPList.loadFromXML(e);
		}
		TElXMLNamespaceMap nsmap = new TElXMLNamespaceMap();
		try
		{
			TElXMLNodeSet nodes = null;
			try
			{
				int i;
				nsmap.addNamespace("samlp", "urn:oasis:names:tc:SAML:2.0:protocol");
				// Each RequesterID child adds its text, in document order.
				nodes = elem.selectNodes("samlp:RequesterID", nsmap);
				if (nodes != null)
					for (i = 0; i <= (nodes.getCount() - 1); ++i)
						FRequesterIDs.add(((TElXMLDOMElement)(nodes.getNode(i))).getTextContent());
			}
			finally
			{
				Object[] temp1 = new Object[] {nodes};
				SBUtils.freeAndNil(temp1);
				nodes = ((TElXMLNodeSet)temp1 [0]);
			}
		}
		finally
		{
			Object[] temp2 = new Object[] {nsmap};
			SBUtils.freeAndNil(temp2);
			nsmap = ((TElXMLNamespaceMap)temp2 [0]);
		}
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter fmt)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (doc != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,  "", "SAMLCommon","SBXMLSAMLProtocol", "TElSAMLScopingElement", "SaveToXML", "Document: " + doc.getInnerXML());
		TElXMLDOMElement result = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:protocol", "Scoping");
		// For example, ProxyCount 0 writes ProxyCount="0", while -1 writes no attribute.
		if (FProxyCount != -1)
			result.setAttribute("ProxyCount", SBStrUtils.intToStr(FProxyCount));
		// IDPList is written before the RequesterID children, the order the SAML schema sets for
		// Scoping.
		if (FIDPList != null)
			result.appendChild(FIDPList.saveToXML(doc, fmt));
		int i = 0;
		// The count check keeps the do-while from reading entry 0 of an empty list.
		if ((FRequesterIDs.getCount() - 1) >= 0)
			do
			{
				TElXMLDOMElement elem = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:protocol", "RequesterID");
				elem.setTextContent(FRequesterIDs.getString(i));
				result.appendChild(elem);
				i = i + 1;
			}
			while (!(i >= FRequesterIDs.getCount()));
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,  "", "SAMLCommon","SBXMLSAMLProtocol", "TElSAMLScopingElement", "SaveToXML", "Result: " + result.getInnerXML());
		return result;
	}

	
	public TElSAMLIDPListElement getIDPList()
	{
		return FIDPList;
	}

	
	public int getProxyCount()
	{
		return FProxyCount;
	}

	
	public TElStringList getRequesterIDs()
	{
		return FRequesterIDs;
	}

	
	/**
	 * Stores the reference as given; the next clear or Destroy frees whichever list is held then.
	 */
	public void setIDPList(TElSAMLIDPListElement Value)
	{
		FIDPList  =
				Value;
	}


	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
