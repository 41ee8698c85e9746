/*
 * Parses and evaluates an XPath "or" expression. createNode scans the text left to right, tracking
 * quotes and bracket depth, and splits it at each top-level "or" keyword. Each piece goes to
 * TElAndExprNode.createNode and becomes a child of a new TElOrExprNode; when no "or" is found, the
 * single piece's node is returned unwrapped. If any piece fails to parse, createNode returns null.
 * getResBoolean walks the children in order, converts each child's result to a boolean by its
 * result kind, and sets the result true when any child is true.
 */
package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

/**
  * Implements "<i>OrExpr</i>" XPath grammar
  * alternative.
  */
public class TElOrExprNode extends TElXPathNode
{
    static {
        fpc_init_typed_consts_helper();
    }

    public TElOrExprNode(TElXPath parser)
    {
        super(parser);
        // Node type 9 is also one of the types getResBoolean evaluates through getResultBoolean,
        // so nested or-expressions take the boolean branch.
        m_iNodeType = 9;
    }

    public static TElXPathNode createNode(String xpath, TElXPath parser)
    {
        TElXPathNode result;
        TElXPathNode auxNode = null;
        // currPos and lastPos are 1-based positions, as SBXMLPath.xElCopy expects; lastPos marks
        // the start of the piece not yet split off.
        int currPos = 0;
        int lastPos = 0;
        // singleQPos and doubleQPos hold the position of an open quote, or -1 when outside a
        // literal. Inside a literal only the matching closing quote is looked for, so an "or"
        // inside a quoted string is never a split point.
        int singleQPos = -1;
        int doubleQPos = -1;
        // leftBrCount counts parenthesis depth and rightBrCount counts square-bracket depth; a
        // split is allowed only when both are zero.
        int leftBrCount = 0;
        int rightBrCount = 0;
        result = null;
        currPos = 1;
        lastPos = currPos;

        while (SBXMLPath.elLength(xpath) >= currPos) {
            if (singleQPos == -1) {
                if (doubleQPos == -1) {
                    // charAt is 0-based while currPos is 1-based, hence currPos - 1.
                    switch (xpath.charAt(currPos - 1)) {
                        case (char) 39: {
                            singleQPos = currPos;
                        }
                        break;
                        case (char) 34: {
                            doubleQPos = currPos;
                        }
                        break;
                        case (char) 40: {
                            leftBrCount++;
                        }
                        break;
                        case (char) 41: {
                            leftBrCount--;
                        }
                        break;
                        case (char) 91: {
                            rightBrCount++;
                        }
                        break;
                        case (char) 93: {
                            rightBrCount--;
                        }
                        break;
                        case (char) 111: {
                            // An 'o' starts the keyword only when the piece before it is long
                            // enough, at least two more characters follow, the next character is
                            // 'r', and the character before 'o' is a space or ')'. Because of
                            // this, a name such as "color" is not split.
                            if (((currPos - lastPos) + 1 > 2) && (SBXMLPath.elLength(xpath) - 2 > currPos) && (xpath.charAt(currPos) == (char) 114) && ((xpath.charAt(currPos - 2) == (char) 32) || (xpath.charAt(currPos - 2) == (char) 41))) {
                                // The character after "or" must be a space or '(', and the scan
                                // must be at top level of both bracket kinds.
                                if (((xpath.charAt(currPos + 1) == (char) 32) || (xpath.charAt(currPos + 1) == (char) 40)) && (leftBrCount == 0) && (0 == rightBrCount)) {
                                    // Example: for "a or b", 'o' is at position 3, so part is
                                    // copy(1, 2) = "a ", which is trimmed to "a"; afterwards
                                    // currPos and lastPos both become 5.
                                    String part = SBXMLPath.xElCopy(xpath, lastPos, currPos - lastPos);
                                    part = TElXPathNode.cutSpaceHead(TElXPathNode.cutSpaceTail(part));
                                    if (auxNode == null) {
                                        // The wrapper is created on the first split only, so an
                                        // expression without "or" yields the and-expression node
                                        // itself.
                                        auxNode = new TElOrExprNode(parser);
                                    }
                                    result = TElAndExprNode.createNode(part, parser);
                                    if (result != null) {
                                        auxNode.m_listChilds.add_2(result);
                                    } else {
                                        // A piece that does not parse discards the wrapper
                                        // together with every child collected so far.
                                        TElXPathNode.destroyNode(auxNode);
                                        return null;
                                    }
                                    // skip the "or" keyword
                                    currPos = currPos + 2;
                                    lastPos = currPos;
                                    // continue skips the increment at the bottom of the loop, so
                                    // currPos stays on the character right after "or".
                                    continue;
                                }
                            }
                        }
                    }
                } else if (xpath.charAt(currPos - 1) == (char) 34) {
                    doubleQPos = -1;
                }
            } else if (xpath.charAt(currPos - 1) == (char) 39) {
                singleQPos = -1;
            }
            currPos = currPos + 1;
        }
        // After the loop, currPos is length + 1, so this copies the tail from lastPos to the end.
        // For "a or b" that is copy(5, 2) = " b", which becomes "b"; only leading spaces are
        // removed here.
        String part = SBXMLPath.xElCopy(xpath, lastPos, currPos - lastPos);
        part = TElXPathNode.cutSpaceHead(part);
        result = TElAndExprNode.createNode(part, parser);
        if (result != null) {

            if (auxNode == null) {
                // No split happened, so the and-expression node is returned directly.
                auxNode = result;
            } else {
                auxNode.m_listChilds.add_2(result);
            }
            // The one-element array passes part by reference to SBUtils.releaseString.
            String[] ss = new String[1];
            system.fpc_initialize_array_unicodestring(ss, 0);
            ss[0] = part;
            SBUtils.releaseString(ss);
            part = ss[0];
            result = auxNode;
        } else {
            // If the last piece fails, the wrapper and earlier children are destroyed and null is
            // returned.
            TElXPathNode.destroyNode(auxNode);
        }
        return result;
    }

    public final TElBoolean getResBoolean(TElXMLDOMNode contextNode, ArrayList contextList)
    {
        TElBoolean result;
        ArrayList auxList = null;
        TElString auxStr = null;
        TElBoolean auxBool = null;
        TElNumber auxNumber = null;
        int auxResultType = 0;
        int currPos = 0;
        result = new TElBoolean();
        {
            // The result starts false and not NaN. A child can only turn m_bValue to true, so the
            // result is the logical or of all evaluated children.
            result.m_bValue = false;
            result.m_bIsNaN = false;
            currPos = 0;
            for (int i = 0, lastIndex = (m_listChilds.getCount() - 1); i <= lastIndex; i++) {
                currPos = currPos + 1;
                // Once a child marks the result NaN, the loop stops and the remaining children are
                // not evaluated.
                if (!result.isNaN()) {
                    // The child's node type picks how it is evaluated and which aux variable holds
                    // its value. auxResultType records the kind: 0 node list, 1 boolean, 2 number,
                    // 3 string.
                    switch (((TElXPathNode)m_listChilds.getItem(i)).m_iNodeType) {
                        case 2: {
                        }
                        case 4: {
                        }
                        case 5: {
                        }
                        case 6: {
                            // These types produce node sets. The context node is wrapped in a
                            // one-element list, which is freed even when evaluation throws.
                            ArrayList nodeList = new ArrayList();
                            try
                            {
                                nodeList.add_2(contextNode);
                                auxList = ((TElXPathNode)m_listChilds.getItem(i)).getResultList(nodeList);
                            }
                            finally
                            {
                                SBUtils.freeAndNil(new Object[] {nodeList});
                            }
                            auxResultType = 0;
                        }
                        break;
                        case 9: {
                        }
                        case 10: {
                        }
                        case 11: {
                        }
                        case 12: {
                            // Boolean-producing types, including nested or-expressions of type 9,
                            // return their value directly.
                            auxBool = ((TElXPathNode)m_listChilds.getItem(i)).getResultBoolean(contextNode, contextList);
                            auxResultType = 1;
                        }
                        break;
                        case 13: {
                        }
                        case 14: {
                        }
                        case 15: {
                        }
                        case 19: {
                            // For numbers, the context node is wrapped in a one-element list that
                            // is passed in place of contextList.
                            ArrayList nodeList = new ArrayList();
                            nodeList.add_2(contextNode);
                            auxNumber = ((TElXPathNode)m_listChilds.getItem(i)).getResultNumber(contextNode, nodeList);
                            SBUtils.freeAndNil(new Object[] {nodeList});
                            auxResultType = 2;
                        }
                        break;
                        case 17: {
                            // Single-element arrays act as out parameters: the callee sets the
                            // kind and fills the matching slot.
                            int[] resultTypeRef = {auxResultType};
                            ArrayList[] listRef = {null};
                            TElBoolean[] boolRef = {null};
                            TElNumber[] numberRef = {null};
                            TElString[] strRef = {null};
                            ((TElVariableReferenceNode)m_listChilds.getItem(i)).getResult(contextNode, contextList, resultTypeRef, listRef, boolRef, numberRef, strRef);
                            auxResultType = resultTypeRef[0];
                            auxList = listRef[0];
                            auxBool = boolRef[0];
                            auxNumber = numberRef[0];
                            auxStr = strRef[0];
                        }
                        break;
                        case 18: {
                            auxStr = ((TElLiteralNode)m_listChilds.getItem(i)).getResultString(contextNode, contextList);
                            auxResultType = 3;
                        }
                        break;
                        case 20: {
                            int[] resultTypeRef = {auxResultType};
                            ArrayList[] listRef = {null};
                            TElBoolean[] boolRef = {null};
                            TElNumber[] numberRef = {null};
                            TElString[] strRef = {null};
                            ((TElFunctionCallNode)m_listChilds.getItem(i)).getResult(contextNode, contextList, resultTypeRef, listRef, boolRef, numberRef, strRef);
                            auxResultType = resultTypeRef[0];
                            auxList = listRef[0];
                            auxBool = boolRef[0];
                            auxNumber = numberRef[0];
                            auxStr = strRef[0];
                        }
                        break;
                        default: {
                            // Any other child type is rejected with an exception.
                            throw new EElXMLPathError(725082, "Invalid node type");
                        }
                    }
                    // enumerate return value
                    if (auxResultType >= 0) {
                        switch (auxResultType) {
                            case 0: {
                                // A null list marks NaN. A non-empty list counts as true; an empty
                                // list leaves the value unchanged.
                                if (auxList == null) {
                                    result.m_bIsNaN = true;
                                } else {
                                    if (auxList.getCount() > 0) {
                                        result.m_bValue = true;
                                    }
                                }
                                // Each aux value is freed after it is read; the holder array lets
                                // freeAndNil reset the variable.
                                Object[] os = {auxList};
                                SBUtils.freeAndNil(os);
                                auxList = (ArrayList) os[0];
                            }
                            break;
                            case 1: {
                                if ((auxBool == null) || auxBool.isNaN()) {
                                    result.m_bIsNaN = true;
                                } else {
                                    if (auxBool.getValue()) {
                                        result.m_bValue = true;
                                    }
                                }
                                Object[] os = {auxBool};
                                SBUtils.freeAndNil(os);
                                auxBool = (TElBoolean) os[0];
                            }
                            break;
                            case 2: {
                                if ((auxNumber == null) || auxNumber.m_bIsNaN) {
                                    result.m_bIsNaN = true;
                                } else {
                                    // Numbers count as true when non-zero, so 0 leaves the value
                                    // unchanged.
                                    if (auxNumber.getReal() != 0) {
                                        result.m_bValue = true;
                                    }
                                }
                                Object[] os = {auxNumber};
                                SBUtils.freeAndNil(os);
                                auxNumber = (TElNumber) os[0];
                            }
                            break;
                            case 3: {
                                if ((auxStr == null) || auxStr.m_bIsNaN) {
                                    result.m_bIsNaN = false;
                                }
                                else {
                                    // Strings count as true when non-empty.
                                    if (SBXMLPath.elLength(auxStr.getValue()) > 0) {
                                        result.m_bValue = true;
                                    }
                                }
                                Object[] os = {auxStr};
                                SBUtils.freeAndNil(os);
                                auxStr = (TElString) os[0];
                            }
                            break;
                        }
                    }
                } else {
                    break;
                }
                // currPos equals the number of children processed, so the loop ends once it
                // reaches the count.
                if (m_listChilds.getCount() <= currPos) {
                    break;
                }
            }
        }
        return result;
    }
    public TElOrExprNode()
    {
        super();
    }

    static public void fpc_init_typed_consts_helper() {
    }
}
