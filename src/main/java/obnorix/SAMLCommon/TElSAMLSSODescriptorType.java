/*
 * Holds the SSO-specific part of a SAML metadata role descriptor: three lists of service endpoint
 * elements and a list of NameID format strings. It extends the base role descriptor. loadFromXML
 * lets the base class parse first, then collects ArtifactResolutionService, SingleLogoutService,
 * ManageNameIDService and NameIDFormat children. saveToXML appends the same children, in that
 * order, after the base element's content. clear and Destroy both empty the lists through cleanup;
 * Destroy also frees the list objects.
 */
package obnorix.SAMLCommon;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLSSODescriptorType extends TElSAMLRoleDescriptorElement
{
	/**
	 * The getters return these live lists, so callers add or remove entries directly; cleanup
	 * hands the entries to SBXMLSAMLCore.freeList.
	 */
	protected ArrayList FArtifactResolutionServices;
	protected ArrayList FSingleLogoutServices;
	protected ArrayList FManageNameIDServices;

	protected TElStringList FNameIDFormats;

	/**
	 * Defaults to true, in which case saveToXML renumbers artifact resolution services that lack
	 * an explicit index.
	 */
	protected boolean FAutoAssignIndexes;

	public TElSAMLSSODescriptorType()
	{
		FArtifactResolutionServices = new ArrayList();
		FSingleLogoutServices = new ArrayList();
		FManageNameIDServices = new ArrayList();
		FNameIDFormats = new TElStringList();
		FAutoAssignIndexes = true;
	}

	public void Destroy()
	{
		// cleanup runs before the lists themselves go to freeAndNil.
		cleanup();
		// The one-element array carries the field into freeAndNil, and whatever reference it
		// leaves there is written back.
		Object[] temp = new Object[] {FArtifactResolutionServices};
		SBUtils.freeAndNil(temp);
		FArtifactResolutionServices = ((ArrayList)temp [0]);
		Object[] temp1 = new Object[] {FSingleLogoutServices};
		SBUtils.freeAndNil(temp1);
		FSingleLogoutServices = ((ArrayList)temp1 [0]);
		Object[] temp2 = new Object[] {FManageNameIDServices};
		SBUtils.freeAndNil(temp2);
		FManageNameIDServices = ((ArrayList)temp2 [0]);
		Object[] temp3 = new Object[] {FNameIDFormats};
		SBUtils.freeAndNil(temp3);
		FNameIDFormats = ((TElStringList)temp3 [0]);
		super.Destroy();
	}

	private void cleanup()
	{
		SBXMLSAMLCore.freeList(FArtifactResolutionServices);
		SBXMLSAMLCore.freeList(FSingleLogoutServices);
		SBXMLSAMLCore.freeList(FManageNameIDServices);
		FNameIDFormats.clear();
	}

	/**
	 * Empties the lists but keeps the list objects, so the instance can be loaded again.
	 */
	public void clear()
	{
		cleanup();
		super.clear();
	}

	public void loadFromXML(TElXMLDOMElement elem)
	{
		super.loadFromXML(elem);
		int nsLen = (((elem.getNamespaceURI())) == null ? 0 : (elem.getNamespaceURI()).length());
		// Children are looked up in the 2.0 metadata namespace unless the element itself is in the
		// 2.0 or 1.1 metadata namespace. For example, a 1.1 element makes md resolve to 1.1, while
		// an element with no namespace falls back to 2.0.
		String ns = "urn:oasis:names:tc:SAML:2.0:metadata";
		if ((nsLen != 0) && (SBStrUtils.stringEquals((elem.getNamespaceURI()), ("urn:oasis:names:tc:SAML:2.0:metadata")) || SBStrUtils.stringEquals((elem.getNamespaceURI()), ("urn:oasis:names:tc:SAML:1.1:metadata"))))
			ns = elem.getNamespaceURI();
		// Each child kind gets a fresh namespace map and node set, and both are freed in finally
		// blocks even if a child fails to parse.
		TElXMLNamespaceMap nsmap = new TElXMLNamespaceMap();
		try
		{
			TElXMLNodeSet nodes = null;
			try
			{
				int i;
				nsmap.addNamespace("md", ns);
				nodes = elem.selectNodes("md:ArtifactResolutionService", nsmap);
				if (nodes != null)
					for (i = 0; i <= (nodes.getCount() - 1); ++i)
					{
						TElSAMLElement e = new TElSAMLArtifactResolutionServiceElement();
						// Each child is parsed by its own element class before it is added. If
						// that parse throws, the child is not added, but earlier children stay in
						// the list.
						e.loadFromXML((TElXMLDOMElement)(nodes.getNode(i)));
						FArtifactResolutionServices.add_2(e);
					}
			}
			finally
			{
				Object[] temp = new Object[] {nodes};
				SBUtils.freeAndNil(temp);
				nodes = ((TElXMLNodeSet)temp [0]);
			}
		}
		finally
		{
			Object[] temp1 = new Object[] {nsmap};
			SBUtils.freeAndNil(temp1);
			nsmap = ((TElXMLNamespaceMap)temp1 [0]);
		}
		nsmap = new TElXMLNamespaceMap();
		try
		{
			TElXMLNodeSet nodes = null;
			try
			{
				int i;
				nsmap.addNamespace("md", ns);
				nodes = elem.selectNodes("md:SingleLogoutService", nsmap);
				if (nodes != null)
					for (i = 0; i <= (nodes.getCount() - 1); ++i)
					{
						TElSAMLElement e = new TElSAMLSingleLogoutServiceElement();
						e.loadFromXML((TElXMLDOMElement)(nodes.getNode(i)));
						FSingleLogoutServices.add_2(e);
					}
			}
			finally
			{
				Object[] temp2 = new Object[] {nodes};
				SBUtils.freeAndNil(temp2);
				nodes = ((TElXMLNodeSet)temp2 [0]);
			}
		}
		finally
		{
			Object[] temp3 = new Object[] {nsmap};
			SBUtils.freeAndNil(temp3);
			nsmap = ((TElXMLNamespaceMap)temp3 [0]);
		}
		nsmap = new TElXMLNamespaceMap();
		try
		{
			TElXMLNodeSet nodes = null;
			try
			{
				int i;
				nsmap.addNamespace("md", ns);
				nodes = elem.selectNodes("md:ManageNameIDService", nsmap);
				if (nodes != null)
					for (i = 0; i <= (nodes.getCount() - 1); ++i)
					{
						TElSAMLElement e = new TElSAMLManageNameIDServiceElement();
						e.loadFromXML((TElXMLDOMElement)(nodes.getNode(i)));
						FManageNameIDServices.add_2(e);
					}
			}
			finally
			{
				Object[] temp4 = new Object[] {nodes};
				SBUtils.freeAndNil(temp4);
				nodes = ((TElXMLNodeSet)temp4 [0]);
			}
		}
		finally
		{
			Object[] temp5 = new Object[] {nsmap};
			SBUtils.freeAndNil(temp5);
			nsmap = ((TElXMLNamespaceMap)temp5 [0]);
		}
		nsmap = new TElXMLNamespaceMap();
		try
		{
			TElXMLNodeSet nodes = null;
			try
			{
				int i;
				nsmap.addNamespace("md", ns);
				// NameIDFormat children are kept only as their text content.
				nodes = elem.selectNodes("md:NameIDFormat", nsmap);
				if (nodes != null)
					for (i = 0; i <= (nodes.getCount() - 1); ++i)
						FNameIDFormats.add(((TElXMLDOMElement)(nodes.getNode(i))).getTextContent());
			}
			finally
			{
				Object[] temp6 = new Object[] {nodes};
				SBUtils.freeAndNil(temp6);
				nodes = ((TElXMLNodeSet)temp6 [0]);
			}
		}
		finally
		{
			Object[] temp7 = new Object[] {nsmap};
			SBUtils.freeAndNil(temp7);
			nsmap = ((TElXMLNamespaceMap)temp7 [0]);
		}
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter fmt)
	{
		TElXMLDOMElement result = null;

		TElXMLDOMElement e;
		{
		    result = super.saveToXML(doc, fmt);
		    int i = 0;
		    // Only artifact resolution services are renumbered. For example, with three services
		    // where the second has an explicit index, the first gets 1, the third gets 3 and the
		    // second keeps its own value.
		    if ((FArtifactResolutionServices.getCount() - 1) >= 0)
		        for (i = 0; i <= (FArtifactResolutionServices.getCount() - 1); i++)
		        {
		            // services without an explicit index are numbered from 1 in list order
		            if (FAutoAssignIndexes && !(((TElSAMLArtifactResolutionServiceElement)(FArtifactResolutionServices.getItem(i))).getExplicitIndex()))
		                (((TElSAMLArtifactResolutionServiceElement)(FArtifactResolutionServices.getItem(i)))).set_Index(i + 1);
		            // Children receive only the document; fmt is not passed on to them.
		            e = ((TElSAMLElement)(FArtifactResolutionServices.getItem(i))).saveToXML(doc);
		            result.appendChild(e);
		        }
		    i = 0;
		    if ((FSingleLogoutServices.getCount() - 1) >= 0)
		        for (i = 0; i <= (FSingleLogoutServices.getCount() - 1); i++)
		        {
		            e = ((TElSAMLElement)(FSingleLogoutServices.getItem(i))).saveToXML(doc);
		            result.appendChild(e);
		        }
		    i = 0;
		    if ((FManageNameIDServices.getCount() - 1) >= 0)
		        for (i = 0; i <= (FManageNameIDServices.getCount() - 1); i++)
		        {
		            e = ((TElSAMLElement)(FManageNameIDServices.getItem(i))).saveToXML(doc);
		            result.appendChild(e);
		        }
		    i = 0;
		    // The count check keeps the do-while from reading entry 0 of an empty list.
		    if ((FNameIDFormats.getCount() - 1) >= 0)
		        do
		        {
		            // Always created in the 2.0 metadata namespace, whatever namespace the
		            // descriptor was loaded from.
		            e = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:metadata", "NameIDFormat");
		            e.setTextContent(FNameIDFormats.getString(i));
		            result.appendChild(e);
		            i = i + 1;
		        }
		        while (!(i >= FNameIDFormats.getCount()));
		}
		// getInnerXML serialization runs only when a dumper is installed with a nonzero level.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,  "", "SAMLCommon","SBXMLSAMLMetadata", "TElSAMLSSODescriptorType", "SaveToXML", "Result: " + result.getInnerXML());
		return result;
	}

	
	public ArrayList getArtifactResolutionServices()
	{
		return FArtifactResolutionServices;
	}

	
	public boolean getAutoAssignIndexes()
	{
		return FAutoAssignIndexes;
	}

	
	public ArrayList getManageNameIDService()
	{
		return FManageNameIDServices;
	}

	
	public TElStringList getNameIDFormats()
	{
		return FNameIDFormats;
	}

	
	public ArrayList getSingleLogoutServices()
	{
		return FSingleLogoutServices;
	}

	
	/**
	 * Takes effect at the next saveToXML; indexes already assigned stay as they are.
	 */
	public void setAutoAssignIndexes(boolean Value)
	{
		FAutoAssignIndexes  =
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
