/*
 * Represents a DOM text node (type 3) whose content may be loaded lazily, and provides splitText
 * for dividing it into two sibling nodes. Cloning loads the data if needed and restores the
 * unloaded state afterwards.
 */
package obnorix.XML;

import obnorix.Base.SBStrUtils;

public class TElXMLDOMText extends TElXMLDOMCharacterData
{


    public TElXMLDOMText()
    {
    }

	protected TElXMLDOMText(TElXMLDOMDocument document)
    {
        super(document);

    }


	@Override
	public TElXMLDOMNode cloneNode  (boolean deep, TElXMLDOMDocument document)
    {

        TElXMLDOMNode result;
        boolean reloadOnce = false;
        
        if (!fLoaded)
        {
            // Records that the data was loaded here, so that the node can be returned to its
            // unloaded state after copying.
            reloadOnce = true;
            reloadData(SBXMLCore.LoadAllData);
        }
        
        // The clone belongs to the given document, and deep is irrelevant because text nodes hold
        // no children.
        TElXMLDOMText nt = new TElXMLDOMText(document);

        nt.fNodeValue = fNodeValue;
        result = nt;
        // data was loaded only for cloning, so unload it again
        if (reloadOnce)
        {
            fNodeValue = "";
            fLoaded = false;

        }

        return result;
    }

	@Override
	protected short getDelayLoadModeType()
    {
        short result;
        result = 4;

        return result;
    }

	@Override
	public int getNodeType()
    {
        int result;
        result = 3;

        return result;
    }

	@Override
	public String getLocalName()
    {
        String result;
        result = "#text";

        return result;
    }

	/**
	 * Keeps the first offset characters and moves the rest into a new node in the same document,
	 * placed right after this one when it has a parent. For example, "hello" with offset 2 keeps
	 * "he" and returns "llo". An offset equal to the length gives an empty new node.
	 */
	public final TElXMLDOMText splitText(int offset)
    {
        TElXMLDOMText result;
        result = null;

        if (getLength() < offset) 
        {

           throw new EXMLDOMIndexSize(725054, "Text.SplitText");
        }

        result = new TElXMLDOMText(fOwnerDocument);

        // Offsets here are treated as 1-based by stringSubstring, hence offset + 1.
        result.fNodeValue = SBStrUtils.stringSubstring(fNodeValue, (offset + 1), getLength());

        // Runs after the tail has been copied, because truncating first would lose the tail and
        // change getLength.
        fNodeValue = SBStrUtils.stringSubstring(fNodeValue, 1, offset);

        if (fParentNode != null) 
            fParentNode.insertBefore(result, fNextSibling);

        return result;
    }

      static 
      {
          fpc_init_typed_consts_helper();
      }

      public static void fpc_init_typed_consts_helper()
      {
      }
}
