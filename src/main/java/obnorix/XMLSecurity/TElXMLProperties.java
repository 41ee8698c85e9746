/*
 * Models a Properties container element. Its element names are built from FNamePrefix, and its
 * namespace and prefix come from FNamespaceURI and FPrefix. It owns a list of TElXMLProperty
 * objects, which add, insert, delete and clear manage, freeing the ones they remove. loadFromXML
 * rebuilds the list from the element's Property children and keeps a reference to each child node.
 * saveToXML writes a new element with one Property child per entry, copying each stored node's
 * children into the target document.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 *
 *  The class for the XML Properties element.
 */
public class TElXMLProperties extends TElXMLCustomElement
{
	/**
	 * Optional Id attribute; a null or empty value counts as absent both in isEmpty and when
	 * saving.
	 */
	protected String FID;
	/**
	 * Prepended to the fixed names; with FNamePrefix "Signature" the names become
	 * "SignatureProperties" and "SignatureProperty".
	 */
	protected String FNamePrefix;
	protected String FNamespaceURI;
	protected String FPrefix;
	/**
	 * Owns its TElXMLProperty items: clearProperties and delete call Free on them.
	 */
	protected ArrayList FProperties = new ArrayList();
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public final int add(TElXMLProperty property)
	{
		int result = 0;
		
        // Returns -1 for a null property without touching the list; otherwise returns whatever
        // add_2 reports for the appended item.
        result = -1;
        if (property == null)
        	return result;

        result = FProperties.add_2(property);
        
		return result;
	}
	
	@Override
	public void clear()
	{
		clearProperties();
		
		FID = SBXMLDefs.EmptyXMLString;
	}
	
	protected final void clearProperties()
	{
		int I = 0;
		
		// Each item is freed and its slot set to null before the list is emptied, so the list
		// never holds a freed object between the two steps.
		for (I = 0; I <= FProperties.getCount() - 1; I++)
		{
			((TElXMLProperty)FProperties.getItem(I)).Free();
			FProperties.setItem(I, null);
		}
		FProperties.clear();
	}
	
	@Override
	public void Destroy()
	{
		// The properties are freed first, while the list still exists, and only then is the list
		// itself freed.
		clearProperties();
		Object[] tmpObjArray = new Object[1];
		tmpObjArray[0] = FProperties;
		SBUtils.freeAndNil(tmpObjArray);
		FProperties = (ArrayList)tmpObjArray[0];
		String[] tmpStr = new String[1];
		system.fpc_initialize_array_unicodestring(tmpStr, 0);
		tmpStr[0] = FID;
		SBUtils.releaseString(tmpStr);
		FID = tmpStr[0];
		system.fpc_initialize_array_unicodestring(tmpStr, 0);
		tmpStr[0] = FNamePrefix;
		SBUtils.releaseString(tmpStr);
		FNamePrefix = tmpStr[0];
		system.fpc_initialize_array_unicodestring(tmpStr, 0);
		tmpStr[0] = FNamespaceURI;
		SBUtils.releaseString(tmpStr);
		FNamespaceURI = tmpStr[0];
		system.fpc_initialize_array_unicodestring(tmpStr, 0);
		tmpStr[0] = FPrefix;
		SBUtils.releaseString(tmpStr);
		FPrefix = tmpStr[0];
		super.Destroy();
	}
	
	public final void delete(int index)
	{
		// Valid indexes run from 0 to getCount()-1; with 3 items, index 3 or -1 throws 724995.
		if ((index < 0) || (getCount() <= index))
			throw new EElXMLError(724995, "Index out of bounds (%d).", index);
		
		((TElXMLProperty)FProperties.getItem(index)).Free();
		FProperties.removeAt(index);
	}
	
	public final int getCount() {
		return FProperties.getCount();
	}
	
	public final TElXMLProperty getProperty(int index)
	{
		TElXMLProperty result = null;
		
		if ((index < 0) || (getCount() <= index))
			throw new EElXMLError(724995, "Index out of bounds (%d).", index);
				
		result = (TElXMLProperty)FProperties.getItem(index);
		
		return result;
	}
	
	public final void insert(int index, TElXMLProperty property)
	{
        // A null property is silently ignored, and unlike add this method reports no index.
        if (property != null)
            FProperties.insert(index, property);
	}
	
	public final boolean isEmpty()
	{
		boolean result = false;
		
		// True only when there is no Id and no property; for example, Id "" with 0 items gives
		// true.
		result = ((FID != null ? FID.length() : 0) == 0) && (FProperties.getCount() == 0);
		return result;
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement value)
	{
		// Runs before any check, so the earlier properties and Id are discarded even if validation
		// then throws.
		clear();
		TElXMLDOMNode Node = null;
		
		if (value == null) 
		{
			throw new EElXMLError(725003, "No XML element available.");
		}
		
		String[] tmpStr = new String[1];
		system.fpc_initialize_array_unicodestring(tmpStr, 0);
		tmpStr[0] = "";
		system.fpc_unicodestr_concat(tmpStr, FNamePrefix, "Properties");
		// Expects the local name FNamePrefix + "Properties", together with either a matching
		// namespace URI or a matching prefix.
		if ((system.fpc_unicodestr_compare_equal(value.getLocalName(), tmpStr[0]) != 0) || ((system.fpc_unicodestr_compare_equal(
				value.getNamespaceURI(),
				FNamespaceURI) != 0) && (system.fpc_unicodestr_compare_equal(value.getPrefix(),
						FPrefix) != 0))) 
		{
			throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", FPrefix, tmpStr[0]);
		}
		
		FXMLElement = value;
		
		FID = value.getAttribStrings("Id");
		
		Node = value.getFirstChild();
		
		while (Node != null)
		{
			// An element child is a property candidate when its namespace URI or its prefix
			// matches. Any other element, and any node that is neither text (type 3) nor a comment
			// (type 8), throws 725008.
			if (!(((Node.getNodeType() == 1) && ((system.fpc_unicodestr_compare_equal(Node.getNamespaceURI(),
					FNamespaceURI) == 0) || (system.fpc_unicodestr_compare_equal(Node.getPrefix(),
							FPrefix) == 0)))))
			{
				// only text and comment nodes may appear besides property elements
				if (!((Node.getNodeType() == 3) || (Node.getNodeType() == 8)))
				{
					throw new EElXMLError(725008, "Invalid XML node.");
				}

				Node = Node.getNextSibling();
			} else {
				String[] tmpPropStr = new String[1];
				system.fpc_initialize_array_unicodestring(tmpPropStr, 0);
				tmpPropStr[0] = "";
				system.fpc_unicodestr_concat(tmpPropStr, FNamePrefix, "Property");
				// A candidate must have the local name FNamePrefix + "Property", or loading stops
				// with 725009.
				if (system.fpc_unicodestr_compare_equal(Node.getLocalName(), tmpPropStr[0]) != 0) 
				{
					throw new EElXMLError(725009, "Invalid XML element.");
				}
				
				TElXMLProperty Prop = new TElXMLProperty();
				
				Prop.setID(((TElXMLDOMElement)Node).getAttribStrings("Id"));
				
				Prop.setTarget(((TElXMLDOMElement)Node).getAttribStrings("Target"));
				
				// The property only references the DOM node; FOwnPropertyNode stays false, so
				// freeing the property leaves the node alone.
				Prop.setPropertyNode((TElXMLDOMElement)Node);
								
				add(Prop);
								
				Node = Node.getNextSibling();
			}
		}		
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		int I = 0;
		TElXMLDOMElement Node = null;
		TElXMLDOMElement SubNode = null;
		
		String[] tmpStr = new String[1];
		system.fpc_initialize_array_unicodestring(tmpStr, 0);
		tmpStr[0] = "";
		system.fpc_unicodestr_concat(tmpStr, FNamePrefix, "Properties");
		Node = document.createElementNS(FNamespaceURI, tmpStr[0]);
		// FXMLElement now points at the newly built element instead of any element loaded earlier.
		FXMLElement = Node;
				
		if ((FID != null ? FID.length() : 0) > 0)
		{
			Node.setAttribStrings("Id", FID);
		}

		for (I = 0; I <= FProperties.getCount() - 1; I++)
		{
			system.fpc_initialize_array_unicodestring(tmpStr, 0);
			tmpStr[0] = "";
			system.fpc_unicodestr_concat(tmpStr, FNamePrefix, "Property");
			SubNode = document.createElementNS(FNamespaceURI, tmpStr[0]);
			
			if ((((TElXMLProperty)FProperties.getItem(I)).getID() != null ? ((TElXMLProperty)FProperties.getItem(I)).getID().length() : 0) > 0) 
			{
				SubNode.setAttribStrings("Id", ((TElXMLProperty)FProperties.getItem(I)).getID());
			}
			
			// Target is written for every item even when empty, while Id is written only when
			// non-empty.
			SubNode.setAttribStrings("Target", ((TElXMLProperty)FProperties.getItem(I)).getTarget());
			
			if (((TElXMLProperty)FProperties.getItem(I)).getPropertyNode() != null)
			{
				// Children are deep-cloned into the target document, so the stored node and the
				// tree it came from stay unchanged.
				for (TElXMLDOMNode node = ((TElXMLProperty)FProperties.getItem(I)).getPropertyNode().getFirstChild(); node != null; node = node.getNextSibling())
				{
					SubNode.appendChild(node.cloneNode(true, document));
				}
			}
						
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, Node, SubNode);
		}
		
		return Node;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public String getID() {
		return FID;
	}
	
	public void setID(String value) {
		FID = value;
	}
}
