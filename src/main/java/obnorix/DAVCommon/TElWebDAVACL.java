/*
 * Holds an ordered list of WebDAV access control entries and converts it to and from XML.
 * loadFromXML accepts only an element whose local name is "acl", parses each DAV:ace child into a
 * new entry and appends it. saveToXML writes one DAV:ace child per entry, in list order. Destroy
 * frees every entry before freeing the list, so entries given to add are freed with the ACL.
 */
package obnorix.DAVCommon;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElWebDAVACL extends TSBBaseObject
{
	/**
	 * Untyped backing list of TElWebDAVACE objects, so every read casts back to TElWebDAVACE.
	 */
	ArrayList FList = new ArrayList();
	
	@Override
	public void Destroy()
	{
		// The loop visits indexes 0 to count-1. With an empty list indvar0 is -1 and the body is
		// skipped.
		int indvar0 = FList.getCount() - 1;
		if (indvar0 >= 0)
		{
			int i = -1;
			do
			{
				i++;
				((TElWebDAVACE)FList.getItem(i)).Free();
			}
			while (!(indvar0 <= i));
		}
		// freeAndNil receives a one-element array so it can clear the reference, and the result is
		// copied back into FList.
		Object[] tempVar1 = new Object[1];
		tempVar1[0] = FList;
		SBUtils.freeAndNil(tempVar1);
		FList = (ArrayList)tempVar1[0];
		super.Destroy();
	}
	
	public final TElWebDAVACE getACE(int index)
	{
		return (TElWebDAVACE) FList.getItem(index);
	}
	
	public final int getCount()
	{
		return FList.getCount();
	}
	
	public final int add(TElWebDAVACE oACE)
	{
		return FList.add_2(oACE);
	}
	
	public final void remove(int index)
	{
		FList.removeAt(index);
	}
	
	public final void loadFromXML(TElXMLDOMElement Element)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVCommon", "SBWebDAVCommon", "TElWebDAVACL", "LoadFromXML", "Element: " + Element.getInnerXML());
		
		// Only the local name is compared, so an "acl" element in any namespace passes this check.
		if (!SBStrUtils.stringEquals(Element.getLocalName(), "acl"))
			throw new EElWebDAVError(178177, "Invalid XML structure");
		TElXMLNamespaceMap NSMap = new TElXMLNamespaceMap();
		TElXMLNodeSet Nodes = null;
		try
		{
			NSMap.addNamespace("D", "DAV:");
			// The D prefix registered just above maps to "DAV:", so ace elements in other
			// namespaces are not selected.
			Nodes = Element.selectNodes("D:ace", NSMap);
			int indvar2 = Nodes.getCount() - 1;
			if (indvar2 >= 0)
			{
				int i = -1;
				do
				{
					i++;
					TElWebDAVACE Ace = new TElWebDAVACE();
					// If one entry fails to parse, only that entry is freed and the error is
					// rethrown. Entries appended on earlier passes stay in the list.
					try
					{
						Ace.loadFromXML((TElXMLDOMElement) Nodes.getNode(i));
					}
					catch (java.lang.Throwable catchVar3)
					{
						Object[] tempVar4 = new Object[1];
						tempVar4[0] = Ace;
						SBUtils.freeAndNil(tempVar4);
						Ace = (TElWebDAVACE)tempVar4[0];
						throw catchVar3;
					}
					FList.add_2(Ace);
				}
				while (!(indvar2 <= i));
			}
		}
		finally
		{
			// Runs on both success and failure, releasing the node set and namespace map used for
			// the query.
			Object[] tempVar5 = new Object[1];
			tempVar5[0] = Nodes;
			SBUtils.freeAndNil(tempVar5);
			Nodes = (TElXMLNodeSet)tempVar5[0];
			Object[] tempVar6 = new Object[1];
			tempVar6[0] = NSMap;
			SBUtils.freeAndNil(tempVar6);
			NSMap = (TElXMLNamespaceMap)tempVar6[0];
		}
	}
	
	/**
	 * Appends to Element without clearing it and writes no acl wrapper, so the caller supplies the
	 * enclosing element.
	 */
	public final void saveToXML(TElXMLDOMElement Element)
	{
		int indvar7 = FList.getCount() - 1;
		if (indvar7 >= 0)
		{
			int i = -1;
			do
			{
				i++;
				TElXMLDOMElement AceElement = Element.getOwnerDocument().createElementNS("DAV:",
					"ace");
				// The ace element is attached to the tree before the entry writes its own content
				// into it.
				Element.appendChild(AceElement);
				((TElWebDAVACE)FList.getItem(i)).saveToXML(AceElement);
			}
			while (!(indvar7 <= i));
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVCommon", "SBWebDAVCommon", "TElWebDAVACL", "SaveToXML", "Element: " + Element.getInnerXML());
		
	}
	
	
	public TElWebDAVACL()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
