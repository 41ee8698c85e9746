/*
 * Converts a tree of TElDCNode to XML and back. encode creates a root element named after the
 * node. saveNode then recursively writes either a text value or child elements, and writes each
 * param string as an attribute. decode parses the stream as UTF-8, and loadNode rebuilds names,
 * params, values and children from the document element.
 */
package obnorix.DC;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCEncoding;
import obnorix.Base.TElDCNode;
import obnorix.Base.TElStream;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMText;

public class TElDCXMLEncoding extends TElDCEncoding 
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public String getDescription()
	{
		return "XML DC encoding";
	}

	@Override
	public String getName()
	{
		return "XML";
	}

	@Override
	public void encode(TElDCNode Node, TElStream Stream)
	{
		TElXMLDOMDocument Doc;
		TElXMLDOMElement e;

		Doc = new TElXMLDOMDocument();
		try
		{
			// With the BOM disabled, the stream starts directly with the XML text.
			Doc.setWriteBOM(false);
			e = Doc.createElement(Node.getName());
			Doc.appendChild(e);
			saveNode(Doc, e, Node);
			Doc.saveToStream(Stream);
		}
		finally {
			SBUtils.freeAndNil(new Object[] {Doc});
		};
	}

	@Override
	public void decode(TElDCNode Node, TElStream Stream, int Flags)
	{
		TElXMLDOMDocument Doc;

		Doc = new TElXMLDOMDocument();
		try
		{
			// Node is filled from the document element without being cleared first: params are
			// appended and children are added after any existing ones.
			Doc.loadFromStream(Stream, false, (short) 4, "utf-8", false);
			loadNode(Doc, Doc.getDocumentElement(), Node);
		}
		finally {
			SBUtils.freeAndNil(new Object[] {Doc});
		};
	}

	protected final void saveNode(TElXMLDOMDocument Doc, TElXMLDOMElement OutNode, TElDCNode Node)
	{
		TElXMLDOMElement e;
		int i;
		String s;

		// A node gets a text child when its value is non-empty or it has no children; a leaf with
		// an empty value gets empty text. Child elements are written only for a node with an empty
		// value and at least one child.
		if ((Node.getValue() == null ? 0 : Node.getValue().length()) > 0 || Node.getNodeCount() == 0)
		{
			OutNode.appendChild(Doc.createTextNode(Node.getValue()));
		}
		else
		{
			for (i = 0; i <= Node.getNodeCount() - 1; i++)
			{
				e = Doc.createElement(Node.getNode(i).getName());
				OutNode.appendChild(e);
				saveNode(Doc, e, Node.getNode(i));
			}
		};

		// Each param string is split by stringSplitPV into an attribute name and value on the
		// element.
		for (i = 0; i <= Node.getParams().getCount() - 1; i++)
		{
			s = Node.getParams().getString(i);
			String[] attrName = new String[1];
			system.fpc_initialize_array_unicodestring(attrName, 0);
			String[] attrValue = new String[1];
			system.fpc_initialize_array_unicodestring(attrValue, 0);
			SBStrUtils.stringSplitPV(s, attrName, attrValue);
			OutNode.setAttribStrings(attrName[0], attrValue[0]);
		}
	}

	protected final void loadNode(TElXMLDOMDocument Doc, TElXMLDOMElement InNode, TElDCNode Node)
	{
		TElDCNode Tmp;
		int i;
		String s;

		// Uses the local name, so any namespace prefix is not kept in the node name.
		Node.setName(InNode.getLocalName());
		for (i = 0; i <= InNode.getAttributes().getCount() - 1; i++)
		{
			// Each attribute is stored back as a "name=value" param string.
			s = InNode.getAttributes().getItem_2(i).getLocalName() + "=" + 
					InNode.getAttributes().getItem_2(i).getNodeValue();
			Node.getParams().add(s);
		};

		if (InNode.getChildNodes() != null)
		{
			for (i = 0; i <= InNode.getChildNodes().getLength() - 1; i++)
			{
				// Every text child overwrites the value, so only the last one remains. Element
				// children become new child nodes, and other node kinds are skipped.
				if (InNode.getChildNodes().getItem(i) instanceof TElXMLDOMText)
				{
					Node.setValue(((TElXMLDOMText)InNode.getChildNodes().getItem(i)).getData());
				}
				else
				{
					if (InNode.getChildNodes().getItem(i) instanceof TElXMLDOMElement)
					{
						// addNode returns the index of the new child, which is used to fetch it
						// and fill it recursively.
						Tmp = Node.getNode(Node.addNode());
						loadNode(Doc, (TElXMLDOMElement)InNode.getChildNodes().getItem(i), Tmp);
					}	;
				}
			}
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
