/*
 * Represents an XPath string literal as a node of type 18. createNode trims the text, extracts a
 * quoted literal with getLiteral, and builds a node only when the literal covers the whole text.
 * In every other case it returns null, so the caller can try another kind of node.
 */
package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

public class TElLiteralNode extends TElXPathNode
{
	String sLiteral;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElLiteralNode()
	{
	}

	public TElLiteralNode(TElXPath path)
	{
		super(path);
		m_iNodeType = 18;
		// Starts empty, and createNode fills it with the extracted literal.
		sLiteral = SBXMLDefs.EmptyXMLString;
	}

	public void Destroy()
	{
		String [] tempString;
		tempString = new String [1];
		system.fpc_initialize_array_unicodestring(tempString, 0);
		tempString[0] = sLiteral;
		SBUtils.releaseString(tempString);
		sLiteral = tempString[0];
		super.Destroy();
	}

	public static TElXPathNode createNode(String sText, TElXPath path)
	{
		TElXPathNode Result;
		String sLiteral;
		TElLiteralNode node;
		boolean isLiteral;
		// Both ends are trimmed so surrounding whitespace does not count as leftover text below.
		sText = cutSpaceHead(cutSpaceTail(sText));
		{
			String [] tempString_sText;
			tempString_sText = new String [1];
			system.fpc_initialize_array_unicodestring(tempString_sText, 0);
			tempString_sText[0] = sText;
			String [] tempString_sLiteral;
			tempString_sLiteral = new String [1];
			system.fpc_initialize_array_unicodestring(tempString_sLiteral, 0);
			tempString_sLiteral[0] = "";
			// getLiteral hands back the text left after the literal in tempString_sText and the
			// literal itself in tempString_sLiteral.
			isLiteral = getLiteral(sText, tempString_sText, tempString_sLiteral);
			sText = tempString_sText[0];
			sLiteral = tempString_sLiteral[0];
			// Leftover text after the literal, such as a trailing operator, means the expression
			// is more than a literal, so null is returned.
			if (isLiteral != false && SBXMLPath.elLength(sText) == 0)
			{
				node = new TElLiteralNode(path);
				node.sLiteral = sLiteral;
				{
					String [] tempDeref_sLiteral;
					tempDeref_sLiteral = new String [1];
					system.fpc_initialize_array_unicodestring(tempDeref_sLiteral, 0);
					tempDeref_sLiteral[0] = sLiteral;
					// The node already holds its own reference, so only the local copy is
					// released.
					SBUtils.releaseString(tempDeref_sLiteral);
					sLiteral = tempDeref_sLiteral[0];
				}
				Result = node;
			}
			else
			{
				Result = null;
			}
		}
		return Result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
