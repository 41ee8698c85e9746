/*
 * Models the restrictions section of a WebDAV ACL: three flags and a required-principal kind that
 * may carry hrefs or properties. loadFromXML reads these from an "acl-restrictions" element, and
 * saveToXML writes them back as DAV: children of a caller-supplied element. The kind chosen on
 * load decides which collection is filled: FHrefs or FProperties. saveToXML reads only the
 * collection that matches the current kind. Destroy frees both collections.
 */
package obnorix.DAVCommon;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElWebDAVACLRestrictions extends TSBBaseObject
{
	/**
	 * Each flag is set on load exactly when its DAV: element is present, and saveToXML emits that
	 * element when the flag is true.
	 */
	boolean FGrantOnly;
	boolean FNoInvert;
	boolean FDenyBeforeGrant;
	TElStringList FHrefs = new TElStringList();
	TElWebDAVPropertyInfoList FProperties = new TElWebDAVPropertyInfoList();
	/**
	 * With wptNone, saveToXML writes no required-principal element.
	 */
	TSBPrincipalType FRequiredPrincipal = TSBPrincipalType.wptNone;
	
	@Override
	public void Destroy()
	{
		Object[] tempVar0 = new Object[1];
		tempVar0[0] = FProperties;
		SBUtils.freeAndNil(tempVar0);
		FProperties = (TElWebDAVPropertyInfoList)tempVar0[0];
		Object[] tempVar1 = new Object[1];
		tempVar1[0] = FHrefs;
		SBUtils.freeAndNil(tempVar1);
		FHrefs = (TElStringList)tempVar1[0];
		super.Destroy();
	}
	
	public final void loadFromXML(TElXMLDOMElement Element)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVCommon", "SBWebDAVCommon", "TElWebDAVACLRestrictions", "LoadFromXML", "Element: " + Element.getInnerXML());
		
		if (!SBStrUtils.stringEquals(Element.getLocalName(), "acl-restrictions"))
			throw new EElWebDAVError(178177, "Invalid XML structure");
		// Only the presence of the element matters; its content is not read.
		if (SBXMLUtils.findElementByName(Element, "grant-only", "DAV:") == null)
			FGrantOnly = false;
		else
			FGrantOnly = true;
		if (SBXMLUtils.findElementByName(Element, "no-invert", "DAV:") == null)
			FNoInvert = false;
		else
			FNoInvert = true;
		if (SBXMLUtils.findElementByName(Element, "deny-before-grant", "DAV:") == null)
			FDenyBeforeGrant = false;
		else
			FDenyBeforeGrant = true;
		// When this element is absent, FRequiredPrincipal, FHrefs and FProperties keep whatever
		// values they held before this call.
		TElXMLDOMElement InnerElement = SBXMLUtils.findElementByName(Element, "required-principal", "DAV:");
		if (InnerElement != null)
		{
			// Exactly one child element is expected; when singleChildElement returns null, the
			// structure error is raised.
			TElXMLDOMNode ChildNode = SBWebDAVCommon.singleChildElement(InnerElement);
			if (ChildNode == null || !SBStrUtils.stringEquals(Element.getNamespaceURI(), "DAV:"))
				throw new EElWebDAVError(178177, "Invalid XML structure");
			FRequiredPrincipal = TSBPrincipalType.wptNone;
			// Matching uses local names only. The four keyword names are tried first, and any
			// other child falls through to the href/property search below.
			if (SBStrUtils.stringEquals(ChildNode.getLocalName(), "all"))
				FRequiredPrincipal = TSBPrincipalType.wptAll;
			else
				if (SBStrUtils.stringEquals(ChildNode.getLocalName(), "authenticated"))
					FRequiredPrincipal = TSBPrincipalType.wptAuthenticated;
				else
					if (SBStrUtils.stringEquals(ChildNode.getLocalName(), "unauthenticated"))
						FRequiredPrincipal = TSBPrincipalType.wptUnauthenticated;
					else
						if (SBStrUtils.stringEquals(ChildNode.getLocalName(), "self"))
							FRequiredPrincipal = TSBPrincipalType.wptSelf;
						else
						{
							// Fallback path: DAV:href children are tried first, then DAV:property.
							// If neither is found, the kind stays wptNone.
							TElXMLNamespaceMap NSMap = new TElXMLNamespaceMap();
							TElXMLNodeSet Nodes = null;
							try
							{
								NSMap.addNamespace("D", "DAV:");
								Nodes = InnerElement.selectNodes("D:href", NSMap);
								if (Nodes.getCount() > 0)
								{
									// Previously stored hrefs are dropped, and the text of each
									// href is kept in document order.
									FRequiredPrincipal = TSBPrincipalType.wptHref;
									FHrefs.clear();
									int indvar2 = Nodes.getCount() - 1;
									if (indvar2 >= 0)
									{
										int i = -1;
										do
										{
											i++;
											FHrefs.add(((TElXMLDOMElement) Nodes.getNode(i)).getTextContent());
										}
										while (!(indvar2 <= i));
									}
								}
								// The property search runs only when no href was found.
								if (FRequiredPrincipal.fpcOrdinal() == TSBPrincipalType.wptNone.fpcOrdinal())
								{
									Nodes = InnerElement.selectNodes("D:property", NSMap);
									if (Nodes.getCount() > 0)
									{
										FRequiredPrincipal = TSBPrincipalType.wptProperty;
										FProperties.clear();
										int indvar3 = Nodes.getCount() - 1;
										if (indvar3 >= 0)
										{
											int i = -1;
											do
											{
												i++;
												// Only the namespace and local name of each
												// property's child element are kept; the value is
												// always stored as an empty string.
												TElXMLDOMNode PropNode = SBWebDAVCommon.singleChildElement(Nodes.getNode(i));
												// When the property element has no single child
												// element, the property element's own namespace and
												// local name are stored instead.
												if (PropNode == null)
													PropNode = Nodes.getNode(i);
												TElWebDAVPropertyInfo Prop = new TElWebDAVPropertyInfo(PropNode.getNamespaceURI(), PropNode.getLocalName(), "");
												FProperties.add(Prop);
											}
											while (!(indvar3 <= i));
										}
										// Example: a lone <D:property><D:owner/></D:property>
										// becomes wptPropertyOwner rather than wptProperty. With
										// two properties, or one in another namespace, the kind
										// stays wptProperty.
										if (Nodes.getCount() == 1 && SBStrUtils.stringEquals(FProperties.getItem(0).getNS(), "DAV:"))
										{
											if (SBStrUtils.stringEquals(FProperties.getItem(0).getName(), "group"))
												FRequiredPrincipal = TSBPrincipalType.wptPropertyGroup;
											else
												if (SBStrUtils.stringEquals(FProperties.getItem(0).getName(), "owner"))
													FRequiredPrincipal = TSBPrincipalType.wptPropertyOwner;
										}
									}
								}
							}
							finally
							{
								Object[] tempVar4 = new Object[1];
								tempVar4[0] = Nodes;
								SBUtils.freeAndNil(tempVar4);
								Nodes = (TElXMLNodeSet)tempVar4[0];
								Object[] tempVar5 = new Object[1];
								tempVar5[0] = NSMap;
								SBUtils.freeAndNil(tempVar5);
								NSMap = (TElXMLNamespaceMap)tempVar5[0];
							}
						}
		}
	}
	
	public final void saveToXML(TElXMLDOMElement Element)
	{
		// Children are appended in a fixed order: grant-only, no-invert, deny-before-grant, then
		// required-principal.
		TElXMLDOMDocument OwnerDoc = Element.getOwnerDocument();
		TElXMLDOMNode ChildElement = null;
		if (getGrantOnly())
		{
			ChildElement = OwnerDoc.createElementNS("DAV:", "grant-only");
			Element.appendChild(ChildElement);
		}
		if (getNoInvert())
		{
			ChildElement = OwnerDoc.createElementNS("DAV:", "no-invert");
			Element.appendChild(ChildElement);
		}
		if (getDenyBeforeGrant())
		{
			ChildElement = OwnerDoc.createElementNS("DAV:", "deny-before-grant");
			Element.appendChild(ChildElement);
		}
		if (getRequiredPrincipal().fpcOrdinal() != TSBPrincipalType.wptNone.fpcOrdinal())
		{
			ChildElement = OwnerDoc.createElementNS("DAV:", "required-principal");
			Element.appendChild(ChildElement);
		}
		// Branches are keyed on the enum ordinal and must follow TSBPrincipalType's declaration
		// order. Each non-empty branch writes into the required-principal element created just
		// above.
		switch (getRequiredPrincipal().fpcOrdinal())
		{
			case 0: 
				
				break;
			
			case 1: 
				ChildElement.appendChild(OwnerDoc.createElementNS("DAV:", "all"));
				break;
			
			case 2: 
				ChildElement.appendChild(OwnerDoc.createElementNS("DAV:", "authenticated"));
				break;
			
			case 3: 
				ChildElement.appendChild(OwnerDoc.createElementNS("DAV:", "unauthenticated"));
				break;
			
			case 4: 
				ChildElement.appendChild(OwnerDoc.createElementNS("DAV:", "self"));
				break;
			
			case 5: 
			{
				// One DAV:href is written per stored string, with the string as its text.
				int indvar7 = FHrefs.getCount() - 1;
				if (indvar7 >= 0)
				{
					int i = -1;
					do
					{
						i++;
						TElXMLDOMElement HrefElement = OwnerDoc.createElementNS("DAV:", "href");
						HrefElement.setTextContent(FHrefs.getString(i));
						ChildElement.appendChild(HrefElement);
					}
					while (!(indvar7 <= i));
				}				
				break;
			}
			
			case 6: 
			{
				// Each stored property gets its own DAV:property wrapper holding an empty element
				// with that namespace and name; no value is written.
				int indvar6 = getProperties().getCount() - 1;
				if (indvar6 >= 0)
				{
					int i = -1;
					do
					{
						i++;
						ChildElement.appendChild(OwnerDoc.createElementNS("DAV:", "property"))
						.appendChild(OwnerDoc.createElementNS(getProperties().getItem(i).getNS(), getProperties().getItem(i).getName()));
					}
					while (!(indvar6 <= i));
				}				
				break;
			}
			
			case 7: 
				// The fixed owner and group forms write a single property and ignore FProperties.
				ChildElement.appendChild(OwnerDoc.createElementNS("DAV:", "property")).appendChild(OwnerDoc.createElementNS("DAV:", "owner"));
				break;
			
			case 8: 
				ChildElement.appendChild(OwnerDoc.createElementNS("DAV:", "property")).appendChild(OwnerDoc.createElementNS("DAV:", "group"));
				break;
			
		}
		// Logged after writing, so the trace shows the resulting XML.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVCommon", "SBWebDAVCommon", "TElWebDAVACLRestrictions", "SaveToXML", "Element: " + Element.getInnerXML());
		
	}
	
	public TElWebDAVACLRestrictions()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public boolean getDenyBeforeGrant()
	{
		return FDenyBeforeGrant;
	}
	
	public boolean getGrantOnly()
	{
		return FGrantOnly;
	}
	
	/**
	 * Returns the live list, so changes made by the caller are what saveToXML later writes.
	 */
	public TElStringList getHrefs()
	{
		return FHrefs;
	}
	
	public boolean getNoInvert()
	{
		return FNoInvert;
	}
	
	public TElWebDAVPropertyInfoList getProperties()
	{
		return FProperties;
	}
	
	public TSBPrincipalType getRequiredPrincipal()
	{
		return FRequiredPrincipal;
	}
	
	public void setDenyBeforeGrant(boolean value)
	{
		FDenyBeforeGrant = value;
	}
	
	public void setGrantOnly(boolean value)
	{
		FGrantOnly = value;
	}
	
	public void setNoInvert(boolean value)
	{
		FNoInvert = value;
	}
	
	/**
	 * Only the kind changes; the caller must fill Hrefs or Properties to match it before saving.
	 */
	public void setRequiredPrincipal(TSBPrincipalType value)
	{
		FRequiredPrincipal = value;
	}
	
}
