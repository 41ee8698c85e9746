/*
 * Parses and evaluates an XPath filter expression: a primary expression followed by bracketed
 * predicates, ending at the first top-level "/". createNode splits the text into a primary part, a
 * predicate part and a remainder, which it hands back through ARest[0]. It returns the primary
 * node alone when there is no predicate, and otherwise a filter node with the primary at child
 * index 0 and the predicate at index 1. getResList runs the primary on each context item
 * separately, passes that item's nodes through the predicate, and gathers all survivors in one
 * list.
 */
package obnorix.XML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElFilterExprNode extends TElXPathNode {

    public TElFilterExprNode(TElXPath AXPath) {
        super(AXPath);
        m_iNodeType = 4;
    }

    /**
     * ARest[0] receives the text from the first top-level "/" onward. Example: "f(x)[1]/b" gives
     * the primary "f(x)", the predicate "[1]" and the rest "/b".
     */
    public static TElXPathNode createNode(String AExpression, String[] ARest, TElXPath AXPath) {
        TElXPathNode Result = null;
        TElXPathNode tmpResult = null;

        String primaryExpr;
        String predicateExpr;
        String expToParse;
        expToParse = AExpression;

        char currentChar;

        int braceCount = 0;
        int bracketCount = 0;

        int i = 1;

        boolean insideStringQuot1 = false;
        boolean insideStringQuot2 = false;

        predicateExpr = "";
        primaryExpr = "";
        try {
            // The label lets a top-level "/" leave the whole scan from inside the switch, with i
            // left on the "/".
            parseLoop:
            while (SBXMLPath.elLength(expToParse) >= i) {
                currentChar = expToParse.charAt(i - 1);
                if (!insideStringQuot1) {
                    if (!insideStringQuot2) {
                        switch (currentChar) {
                            case '(':
                                braceCount++;
                                break;
                            case ')':
                                braceCount--;
                                break;
                            case '/':
                                // a top-level path separator ends the filter expression
                                if ((braceCount == 0) && (bracketCount == 0)) {
                                    break parseLoop;
                                }
                                break;
                            case '[':
                                bracketCount++;
                                // The text before each top-level "[" is recorded, so with several
                                // predicates the last one wins: "a[1][2]" yields the primary
                                // "a[1]" and the predicate "[2]".
                                if ((braceCount == 0) && (bracketCount == 1)) {
                                    primaryExpr = TElXPathNode.cutSpaceTail(SBXMLPath.xElCopy(expToParse, 1, (i - 1)));
                                }
                                break;
                            case ']':
                                bracketCount--;
                                break;
                            case '\"':
                                insideStringQuot1 = true;
                                break;
                            case '\'':
                                insideStringQuot2 = true;
                                break;
                        }
                    } else {
                        switch (expToParse.charAt(i - 1)) {
                            case '\'':
                                insideStringQuot2 = false;
                                break;
                        }
                    }
                } else {
                    switch (expToParse.charAt(i - 1)) {
                        case '\"':
                            insideStringQuot1 = false;
                            break;
                    }
                }
                i++;
            }

            // Unbalanced parentheses or brackets make the method return null with an empty rest.
            if ((braceCount == 0) && (bracketCount == 0)) {
                // Since i rests on the "/" or one past the end, the rest either starts with "/" or
                // is empty.
                ARest[0] = SBXMLPath.xElCopy(expToParse, i, SBXMLPath.elLength(expToParse) - (i - 1));
                if (SBXMLPath.elLength(primaryExpr) != 0) {
                    // primaryExpr was trimmed only at its tail, so its length still marks where
                    // the predicate text begins, and the head trim removes the spaces that were
                    // cut from primaryExpr.
                    predicateExpr = TElXPathNode.cutSpaceHead(TElXPathNode.cutSpaceTail(SBXMLPath.xElCopy(expToParse, SBXMLPath.elLength(primaryExpr) + 1, (i - 1) - SBXMLPath.elLength(primaryExpr))));
                } else {
                    primaryExpr = TElXPathNode.cutSpaceHead(TElXPathNode.cutSpaceTail(SBXMLPath.xElCopy(expToParse, 1, i - 1)));
                    predicateExpr = "";
                }

                tmpResult = TElPrimaryExprNode.createNode(primaryExpr, AXPath);
                if (tmpResult != null) {
                    if (SBXMLPath.elLength(predicateExpr) != 0) {
                        Result = new TElFilterExprNode(AXPath);
                        Result.m_listChilds.add_2(tmpResult);

                        if (SBXMLPath.elLength(predicateExpr) > 0) {
                            tmpResult = TElPredicateNode.createNode(predicateExpr, AXPath);
                            if (tmpResult != null) {
                                Result.m_listChilds.add_2(tmpResult);
                                tmpResult = null;
                            } else {
                                // A failed predicate destroys the wrapper, primary included, and
                                // returns null while ARest keeps the remainder.
                                destroyNode(Result);
                                Result = null;
                            }
                        }
                    } else {
                        Result = tmpResult;
                    }
                } else {
                    // A failed primary clears the rest as well as returning null.
                    ARest[0] = "";
                }
            } else {
                ARest[0] = "";
            }

        } finally {
            primaryExpr = "";
            predicateExpr = "";
        }

        return Result;
    }

    /**
     * Reads children 0 and 1, so it applies only to the two-child node built by createNode.
     * Results are appended in input order and duplicates are kept.
     */
    public final ArrayList getResList(ArrayList AResList) {
        ArrayList tmpResultList = null;
        ArrayList tmpPredicateList = null;
        ArrayList tmpList = null;
        ArrayList Result = new ArrayList();

        for (int i = 0; i <= AResList.getCount() - 1; i = i + 1) {
            tmpList = new ArrayList();
            try {
                tmpList.add_2(AResList.getItem(i));
                // Wrapping one item in its own list means the predicate later sees only the nodes
                // produced from that single context item.
                tmpResultList = ((TElXPathNode) m_listChilds.getItem(0)).getResultList(tmpList);
            } finally {
                Object[] o = {tmpList};
                SBUtils.freeAndNil(o);
                tmpList = (ArrayList) o[0];
            }

            // A null from the primary discards everything collected so far.
            if (tmpResultList == null) {
                Object[] o = {Result};
                SBUtils.freeAndNil(o);
                Result = (ArrayList) o[0];
                return Result;
            }

            try {
                if (tmpResultList.getCount() > 0) {
                    // A null from the predicate aborts the whole evaluation in the same way.
                    tmpPredicateList = ((TElXPathNode) m_listChilds.getItem(1)).getResultList(tmpResultList);
                    if (tmpPredicateList == null) {
                        Object[] o2 = {Result};
                        SBUtils.freeAndNil(o2);
                        Result = (ArrayList) o2[0];
                        return Result;
                    }

                    try {
                        for (int j = 0; j <= tmpPredicateList.getCount() - 1; j = j + 1) {
                            Result.add_2(tmpPredicateList.getItem(j));
                        }
                    } finally {
                        Object[] o2 = {tmpPredicateList};
                        SBUtils.freeAndNil(o2);
                        tmpPredicateList = (ArrayList) o2[0];
                    }
                } else {
                    for (int j = 0; j <= tmpResultList.getCount() - 1; j = j + 1) {
                        Result.add_2(tmpResultList.getItem(j));
                    }
                }
            } finally {
                // The primary's list is freed on every path once its items have been copied or
                // filtered.
                Object[] o2 = {tmpResultList};
                SBUtils.freeAndNil(o2);
                tmpResultList = (ArrayList) o2[0];
            }
        }

        return Result;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public TElFilterExprNode() {
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
