/*
 * Routes parsing of an XPath location path after trimming: text starting with '/' goes to the
 * absolute-path parser, other text goes to the relative-path parser, and empty text yields null.
 */
package obnorix.XML;

public class TElLocationPathNode extends TElXPathNode
{
	static {
		fpc_init_typed_consts_helper();
	}

	public TElLocationPathNode()
	{
	}

	public TElLocationPathNode(TElXPath path)
	{
		super(path);
	}

	public static TElXPathNode createNode(String sText, TElXPath path)
	{
		TElXPathNode Result;
		sText = cutSpaceTail(cutSpaceHead(sText));
		if (SBXMLPath.elLength(sText) != 0)
		{
			if (sText.charAt(0) != '/')
			{
				Result = TElRelativeLocationPathNode.createNode(sText, path);
			}
			else
			{
				Result = TElAbsoluteLocationPathNode.createNode(sText, path);
			}
		}
		else
		{
			Result = null;
		}
		return Result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
