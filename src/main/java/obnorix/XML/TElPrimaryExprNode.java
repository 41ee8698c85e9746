/*
 * Parses a PrimaryExpr by trying alternatives in a fixed order on the trimmed text: variable
 * reference, parenthesized expression, literal, number, then function call. The first parser that
 * returns a node wins. Empty or all-space input yields null.
 */
package obnorix.XML;

/**
 * Declaration PrimaryExpr -> VariableReference | ElOrExpr | Literal | Number | FunctionCall
 *
 */
public class TElPrimaryExprNode extends TElXPathNode
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static TElXPathNode createNode(String sExpr, TElXPath aParentPath)
	{
		// if (expr empty) return NULL
		if (SBXMLPath.elLength(sExpr) == 0)
			return null;
		
		// check first VariableReference:
		String sPom = TElXPathNode.cutSpaceHead(TElXPathNode.cutSpaceTail(sExpr));
		if (SBXMLPath.elLength(sPom) == 0)
			return null;
		TElXPathNode result = TElVariableReferenceNode.createNode(sPom, aParentPath);
		if (result != null)
			return result;
		
		// check next ElOrExpr:
		if ((sPom.charAt(0) == 40) && (sPom.charAt(SBXMLPath.elLength(sPom) - 1) == 41))
		{
			result = TElOrExprNode.createNode(TElXPathNode.cutSpaceHead(TElXPathNode.cutSpaceTail(SBXMLPath.xElCopy(sPom, 2, SBXMLPath.elLength(sPom) - 2))),	aParentPath);
		}
		else
		{
			// check Literal:
        	result = TElLiteralNode.createNode(sPom, aParentPath);
        	if (result != null)
          		return result;

        	// check Number:
        	result = TElNumberNode.createNode(sPom, aParentPath);
          	if (result != null)
        		return result;

        	// check FunctionCall:
        	result = TElFunctionCallNode.createNode(sPom, aParentPath);
		}
        return result;

	}

	public TElPrimaryExprNode()
	{
		super();
	}
	
	public TElPrimaryExprNode(TElXPath aOwner)
	{
		super(aOwner);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
