/*
 * Parses a unary minus. Text that starts with '-' has that one character and any following spaces
 * removed, and the rest is parsed as a union expression and wrapped in this node; any other text
 * goes straight to the union parser. getResNumber evaluates the single child as a number and
 * negates it by toggling that number's m_bIsNegatif flag.
 */
package obnorix.XML;

import obnorix.Base.ArrayList;

public class TElUnaryExprNode extends TElXPathNode
{
    static {
        fpc_init_typed_consts_helper();
    }

    public TElUnaryExprNode(TElXPath path)
    {
        super(path);
        m_iNodeType = 15;
    }

    public static TElXPathNode createNode(String xPathData, TElXPath path)
    {
        TElXPathNode childNode, result = null;

        // UnaryExpr ::= UnionExpr | '-' UnaryExpr
        if (SBXMLPath.elLength(xPathData) == 0)
            return result;

        if (xPathData.charAt(0) != 45)
            // UnaryExpr become UnionExpr.
            result = TElUnionExprNode.createNode(xPathData, path);
        else {
            // Only one leading '-' is stripped; the remainder, such as "-x" from "--x", goes to
            // the union parser and not back to this method.
            xPathData = SBXMLPath.xElCopy(xPathData, 2, SBXMLPath.elLength(xPathData) - 1);
            xPathData = cutSpaceHead(xPathData);
            childNode = TElUnionExprNode.createNode(xPathData, path);
            if (childNode != null) {
                result = new TElUnaryExprNode(path);
                result.m_listChilds.add_2(childNode);
            }

        }
        return result;
    }

    public final TElNumber getResNumber(TElXMLDOMNode xmlNode, ArrayList listNodes)
    {
        TElNumber numberResult;
        TElXPathNode childNode;

        if (m_listChilds.getCount() <= 0)
            numberResult = null;
        else {
            childNode = (TElXPathNode) m_listChilds.getItem(0);
            numberResult =
                    childNode.getResultNumber(xmlNode, listNodes);

            if (numberResult != null) {
                if (!numberResult.m_bIsNegatif)
                    numberResult.m_bIsNegatif = true;
                else
                    numberResult.m_bIsNegatif = false;
            }
        }
        return numberResult;
    }

    public TElUnaryExprNode() {}

    public static void fpc_init_typed_consts_helper() {}
}
