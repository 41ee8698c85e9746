/*
 * Parses and evaluates XPath equality expressions built from "=" and "!=". createNode splits the
 * text at each "=" or "!=" that sits outside quotes, parentheses and brackets. It parses each
 * piece as a relational expression and stores the pieces in m_listChilds, alternating with Integer
 * operator codes. When no such sign is found, the relational node itself is returned instead of a
 * wrapper. getResBoolean evaluates the operands left to right and compares each adjacent pair by
 * the types the operands yield: node list, boolean, number or string. It frees each operand value
 * once it is no longer needed, and Destroy relies on the same alternating layout to free only the
 * child nodes.
 */
package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

/**
 * A chain of n operands is held as 2n - 1 entries: operand node, operator code, operand node, and
 * so on, with nodes at even indexes.
 */
public class TElEqualityExprNode extends TElXPathNode {

    /**
     * Creates an equality node bound to AXPath with no children; createNode fills m_listChilds
     * after construction.
     */
    public TElEqualityExprNode(TElXPath AXPath) {
        super(AXPath);
        m_iNodeType = 11;
    }

    @Override
    public void Destroy() {
        int i = 0;

        // child nodes sit at even positions, operator codes at odd ones
        while (m_listChilds.getCount() > i) {
            // Stepping by 2 touches only the node entries; the Integer operator codes at odd
            // indexes are not nodes and would fail the cast.
            destroyNode((TElXPathNode) (m_listChilds.getItem(i)));
            i = i + 2;
        }
        // Clearing drops the Integer codes along with the references to the nodes destroyed above
        // before the base class runs.
        m_listChilds.clear();

        super.Destroy();
    }

    /**
     * Returns null when any operand fails to parse, after destroying whatever wrapper was built,
     * so callers never get a partial tree. Example: "a != b = c" splits at positions 3-4 and 8,
     * giving children [a, 2, b, 1, c].
     */
    public static TElXPathNode createNode(String AExpression, TElXPath AXPath) {
        TElXPathNode Result = null;
        TElXPathNode tmpResult = null;

        String expToParse;
        String tmpString;

        char currentChar;

        // Split points are taken only while both depths are zero, so the "=" inside "f(a=b)" or
        // "x[@y=1]" stays within its operand.
        int braceCount = 0;
        int bracketCount = 0;

        // i is the 1-based scan position (hence charAt(i - 1)), and j is the 1-based start of the
        // operand being collected.
        int i = 1;
        int j = 1;

        // While either quote flag is set, only the matching closing quote is examined, so an "="
        // inside 'a=b' or "a=b" is not a split point.
        boolean insideStringQuot1 = false;
        boolean insideStringQuot2 = false;

        expToParse = AExpression;

        try {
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
                            case '[':
                                bracketCount++;
                                break;
                            case ']':
                                bracketCount--;
                                break;
                            case '=':
                                // "=" or "!=" at top level, but not "<=" or ">="
                                if (((i - j + 1 > 2) || ((i - j + 1 > 1) && (expToParse.charAt(i - 2) != '!'))) && (SBXMLPath.elLength(expToParse) > i)) {
                                    // The test above requires at least one operand character
                                    // before "=" (two if the "=" follows "!"), which also keeps
                                    // charAt(i - 2) at or after position j, and it rejects an "="
                                    // in last position. This test lets "<=" and ">=" pass through
                                    // to relational parsing.
                                    if (((expToParse.charAt(i - 2) == '!') || ((expToParse.charAt(i - 2) != '<') && (expToParse.charAt(i - 2) != '>'))) && (braceCount == 0) && (bracketCount == 0)) {
                                        if (expToParse.charAt(i - 2) != '!') {
                                            // For "=" the left operand is the i - j characters
                                            // before it; in the else branch one more character is
                                            // dropped so that "!" is not included in the operand.
                                            tmpString = SBXMLPath.xElCopy(expToParse, j, i - j);
                                        } else {
                                            tmpString = SBXMLPath.xElCopy(expToParse, j, i - 1 - j);
                                        }
                                        // Operands are trimmed on both sides because the spaces
                                        // around the operator belong to neither operand.
                                        tmpString = TElXPathNode.cutSpaceTail(tmpString);
                                        tmpString = TElXPathNode.cutSpaceHead(tmpString);

                                        if (Result == null) {
                                            Result = new TElEqualityExprNode(AXPath);
                                        }
                                        // Each operand is handed to relational parsing, which is
                                        // where "<", ">", "<=" and ">=" are handled.
                                        tmpResult = TElRelationalExprNode.createNode(tmpString, AXPath);
                                        if (tmpResult != null) {
                                            Result.m_listChilds.add_2(tmpResult);
                                            tmpResult = null;
                                            // operator code: 1 for "=", 2 for "!="
                                            if (expToParse.charAt(i - 2) != '!') {
                                                Result.m_listChilds.add_2(1);
                                            } else {
                                                Result.m_listChilds.add_2(2);
                                            }

                                            // The next operand starts just after the "=", skipping
                                            // the operator.
                                            j = i + 1;
                                        } else {
                                            // A failed operand discards the wrapper together with
                                            // every operand and code added to it so far.
                                            destroyNode(Result);

                                            Result = null;
                                            return null;
                                        }
                                    }
                                }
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

            // After the loop, i is one past the last character, so the count i - j reaches the end
            // of the text. For "a = b", j is 4 and i is 6, which gives " b" before the head trim.
            tmpString = TElXPathNode.cutSpaceHead(SBXMLPath.xElCopy(expToParse, j, i - j));
            tmpResult = TElRelationalExprNode.createNode(tmpString, AXPath);
            if (tmpResult != null) {
                // When at least one split occurred, the final operand is appended after the last
                // operator code, which completes the odd-length layout.
                if (Result != null) {
                    Result.m_listChilds.add_2(tmpResult);
                } else {
                    // With no split, the relational node stands alone and no equality node is
                    // created.
                    Result = tmpResult;
                }
                tmpResult = null;
            } else {
                // If the final operand fails, the wrapper is discarded in the same way as a failed
                // left operand.
                destroyNode(Result);

                Result = null;
                return null;
            }

        } finally {
            tmpString = "";
        }

        return (Result);
    }

    /**
     * Returns a new TElBoolean that is true only while each adjacent comparison holds; it stops at
     * the first comparison that fails. Example: [1, 1, 1, 1, 2] (operands 1, 1, 2 with "=" codes)
     * gives true for 1 = 1, then shifts and gets false for 1 = 2, so the result is false.
     * m_listChilds must have at least one entry, because index 0 is read before the loop.
     */
    public final TElBoolean getResBoolean(TElXMLDOMNode ANode, ArrayList AResList) {
        int i = 0;
        TElBoolean Result = null;
        ArrayList tmpResultList = null;
        ArrayList prevTmpResultList = null;
        TElBoolean tmpResultBool = null;
        TElBoolean tmpResultBool1 = null;
        TElNumber tmpResultNumber = null;
        TElNumber tmpResultNumber1 = null;
        TElString tmpResultString = null;
        TElString tmpResultString1 = null;
        // Starting at true lets the loop condition admit the first comparison, and a node with a
        // single operand returns true.
        Result = new TElBoolean();
        Result.m_bValue = true;
        Result.m_bIsNaN = false;

        TElXPathNode currentNode = (TElXPathNode) m_listChilds.getItem(i);
        int resultType = 0;
        int prevResultType;

        // These single-element arrays act as out parameters for getResult: the type code, then the
        // node list, boolean, number and string slots.
        int[] rt = {0};
        ArrayList[] rt2 = {null};
        TElBoolean[] rt3 = {null};
        TElNumber[] rt4 = {null};
        TElString[] rt5 = {null};
        // Per the switches below, the type code selects which slot holds the value: 0 is a node
        // list, 1 a boolean, 2 a number and 3 a string.
        currentNode.getResult(ANode, AResList, rt, rt2, rt3, rt4, rt5);
        prevResultType = rt[0];
        prevTmpResultList = rt2[0];
        tmpResultBool = rt3[0];
        tmpResultNumber = rt4[0];
        tmpResultString = rt5[0];

        // left operand: prevResultType, prevTmpResultList, tmpResultBool, tmpResultNumber, tmpResultString
        // right operand: resultType, tmpResultList, tmpResultBool1, tmpResultNumber1, tmpResultString1
        i = 1;
        // i indexes an operator code, and its right operand sits at i + 1, so i may go no higher
        // than count - 2. A false result also ends the loop.
        while ((m_listChilds.getCount() - 2 >= i) && Result.m_bValue) {
            currentNode = (TElXPathNode) m_listChilds.getItem(i + 1);
            // A node list compares equal when one node matches; for "!=" (negated below) the scans
            // therefore run until one node differs.
            boolean neq = ((Integer) m_listChilds.getItem(i)).intValue() == 2;

            // The right operand's slots are passed in as seeds, and whatever getResult leaves is
            // copied back into them.
            rt[0] = resultType;
            rt2[0] = tmpResultList;
            rt3[0] = tmpResultBool1;
            rt4[0] = tmpResultNumber1;
            rt5[0] = tmpResultString1;
            currentNode.getResult(ANode, AResList, rt, rt2, rt3, rt4, rt5);
            resultType = rt[0];
            tmpResultList = rt2[0];
            tmpResultBool1 = rt3[0];
            tmpResultNumber1 = rt4[0];
            tmpResultString1 = rt5[0];

            // Each type pair below either sets the result or leaves this false default, for
            // example when a node list is empty.
            Result.m_bValue = false;

            // If either side is a boolean, the comparison is done as booleans. Otherwise, if
            // either side is a number, it is done as numbers, and otherwise as strings. A node
            // list is compared node by node after each node is converted to the other side's type.
            switch (resultType) {
                case 0:
                    switch (prevResultType) {
                        case 0:
                            // Two node lists are unequal if either is empty, as the loops below
                            // then leave the default. The loops stop at the first pair of node
                            // values that decides the result.
                            for (int j = 0; j <= prevTmpResultList.getCount() - 1; j = j + 1) {
                                for (int k = 0; k <= tmpResultList.getCount() - 1; k = k + 1) {
                                    if (system.fpc_unicodestr_compare_equal(SBXMLPath.xGetNodeValue(((TElXMLDOMNode) (prevTmpResultList.getItem(j)))), SBXMLPath.xGetNodeValue(((TElXMLDOMNode) (tmpResultList.getItem(k))))) == 0) {
                                        Result.m_bValue = true;
                                    } else {
                                        Result.m_bValue = false;
                                    }
                                    if (Result.m_bValue != neq) {
                                        break;
                                    }
                                }
                                if (Result.m_bValue != neq) {
                                    break;
                                }
                            }
                            break;
                        // An empty list counts as equal to a false or NaN boolean. Each node's
                        // boolean is compared in turn, and the loop stops at the first mismatch
                        // whatever the operator, so the result is true only when every node
                        // matches.
                        case 1:
                            if (tmpResultList.getCount() == 0) {
                                if ((tmpResultBool.isNaN()) || (!tmpResultBool.getValue())) {
                                    Result.m_bValue = true;
                                }
                            }

                            for (int j = 0; j <= tmpResultList.getCount() - 1; j = j + 1) {
                                TElXMLDOMNode tmpxmlnode = (TElXMLDOMNode) tmpResultList.getItem(j);
                                tmpResultBool1 = boolean_func(tmpxmlnode);
                                if ((tmpResultBool1.isNaN()) || (tmpResultBool.isNaN())) {
                                    Result.m_bValue = false;
                                } else {
                                    if (tmpResultBool1.getValue() == tmpResultBool.getValue()) {
                                        Result.m_bValue = true;
                                    } else {
                                        Result.m_bValue = false;
                                    }
                                }
                                // The per-node boolean made by boolean_func is freed before the
                                // next node is converted.
                                Object[] o = {tmpResultBool1};
                                SBUtils.freeAndNil(o);
                                tmpResultBool1 = (TElBoolean) o[0];
                                if (!Result.m_bValue) {
                                    break;
                                }
                            }
                            break;
                        // An empty list equals a number that is NaN or 0.0. Inside the loop, NaN
                        // on either side never compares equal.
                        case 2:
                            if (tmpResultList.getCount() == 0) {
                                if ((tmpResultNumber.isNaN()) || (tmpResultNumber.getReal() == 0.0)) {
                                    Result.m_bValue = true;
                                }
                            }

                            for (int j = 0; j <= tmpResultList.getCount() - 1; j = j + 1) {
                                TElXMLDOMNode tmpxmlnode = (TElXMLDOMNode) tmpResultList.getItem(j);
                                tmpResultNumber1 = number_func(tmpxmlnode);
                                if ((tmpResultNumber1.isNaN()) || (tmpResultNumber.isNaN())) {
                                    Result.m_bValue = false;
                                } else {
                                    if (tmpResultNumber1.getReal() == tmpResultNumber.getReal()) {
                                        Result.m_bValue = true;
                                    } else {
                                        Result.m_bValue = false;
                                    }
                                }
                                Object[] o = {tmpResultNumber1};
                                SBUtils.freeAndNil(o);
                                tmpResultNumber1 = (TElNumber) o[0];
                                if (Result.m_bValue != neq) {
                                    break;
                                }
                            }
                            break;
                        // An empty list counts as equal to a NaN, null or zero-length string.
                        case 3:
                            if (tmpResultList.getCount() == 0) {
                                if ((tmpResultString.isNaN()) || (tmpResultString.getValue() == null) || (tmpResultString.getValue().length() == 0)) {
                                    Result.m_bValue = true;
                                }
                            }

                            for (int j = 0; j <= tmpResultList.getCount() - 1; j = j + 1) {
                                TElXMLDOMNode tmpxmlnode = (TElXMLDOMNode) tmpResultList.getItem(j);
                                tmpResultString1 = string_func(tmpxmlnode);
                                // Two strings match only when neither is NaN and
                                // fpc_unicodestr_compare_equal returns 0.
                                if (!tmpResultString.isNaN() && !tmpResultString1.isNaN() && system.fpc_unicodestr_compare_equal(tmpResultString.getValue(), tmpResultString1.getValue()) == 0) {
                                    Result.m_bValue = true;
                                } else {
                                    Result.m_bValue = false;
                                }
                                Object[] o = {tmpResultString1};
                                SBUtils.freeAndNil(o);
                                tmpResultString1 = (TElString) o[0];
                                if (Result.m_bValue != neq) {
                                    break;
                                }
                            }
                            break;
                    }
                    break;
                // With a boolean on the right, every left type is compared as a boolean.
                case 1:
                    switch (prevResultType) {
                        // This branch mirrors the list-versus-boolean branch with the sides
                        // swapped, including the early stop on the first mismatch.
                        case 0:
                            if (prevTmpResultList.getCount() == 0) {
                                if ((tmpResultBool1.isNaN()) || (!tmpResultBool1.getValue())) {
                                    Result.m_bValue = true;
                                }
                            }

                            for (int j = 0; j <= prevTmpResultList.getCount() - 1; j = j + 1) {
                                TElXMLDOMNode tmpxmlnode = (TElXMLDOMNode) prevTmpResultList.getItem(j);
                                tmpResultBool = boolean_func(tmpxmlnode);
                                if ((tmpResultBool1.isNaN()) || (tmpResultBool.isNaN())) {
                                    Result.m_bValue = false;
                                } else {
                                    if (tmpResultBool1.getValue() == tmpResultBool.getValue()) {
                                        Result.m_bValue = true;
                                    } else {
                                        Result.m_bValue = false;
                                    }
                                }
                                Object[] o = {tmpResultBool};
                                SBUtils.freeAndNil(o);
                                tmpResultBool = (TElBoolean) o[0];
                                if (!Result.m_bValue) {
                                    break;
                                }
                            }
                            break;
                        case 1:
                            // Two booleans are compared directly; NaN on either side gives false,
                            // so "!=" yields true.
                            if ((tmpResultBool.isNaN()) || (tmpResultBool1.isNaN())) {
                                Result.m_bValue = false;
                            } else {
                                if (tmpResultBool.getValue() == tmpResultBool1.getValue()) {
                                    Result.m_bValue = true;
                                } else {
                                    Result.m_bValue = false;
                                }
                            }
                            break;
                        case 2:
                        case 3: {
                            if (prevResultType == 2) {
                                // The number or string on the left is converted into a temporary
                                // boolean that is not the left operand's own value.
                                tmpResultBool = boolean_func(tmpResultNumber);
                            } else {
                                tmpResultBool = boolean_func(tmpResultString);
                            }

                            if ((tmpResultBool1.isNaN()) || (tmpResultBool.isNaN())) {
                                Result.m_bValue = false;
                            } else {
                                if (tmpResultBool1.getValue() == tmpResultBool.getValue()) {
                                    Result.m_bValue = true;
                                } else {
                                    Result.m_bValue = false;
                                }
                            }
                            if ((prevResultType == 2) || (prevResultType == 3)) {
                                Object[] o = {tmpResultBool};
                                SBUtils.freeAndNil(o);
                                tmpResultBool = (TElBoolean) o[0];
                            }
                            break;
                        }
                    }
                    break;
                case 2:
                    switch (prevResultType) {
                        case 0:
                            if (prevTmpResultList.getCount() == 0) {
                                if ((tmpResultNumber1.isNaN()) || (tmpResultNumber1.getReal() == 0.0)) {
                                    Result.m_bValue = true;
                                }
                            }

                            for (int j = 0; j <= prevTmpResultList.getCount() - 1; j = j + 1) {
                                TElXMLDOMNode tmpxmlnode = (TElXMLDOMNode) prevTmpResultList.getItem(j);
                                tmpResultNumber = number_func(tmpxmlnode);
                                if ((tmpResultNumber1.isNaN()) || (tmpResultNumber.isNaN())) {
                                    Result.m_bValue = false;
                                } else {
                                    if (tmpResultNumber1.getReal() == tmpResultNumber.getReal()) {
                                        Result.m_bValue = true;
                                    } else {
                                        Result.m_bValue = false;
                                    }
                                }
                                Object[] o = {tmpResultNumber};
                                SBUtils.freeAndNil(o);
                                tmpResultNumber = (TElNumber) o[0];
                                if (Result.m_bValue != neq) {
                                    break;
                                }
                            }
                            break;
                        case 1: {
                            // A boolean on the left takes precedence, so the right number is
                            // converted to a temporary boolean that is freed after the comparison.
                            tmpResultBool1 = boolean_func(tmpResultNumber1);

                            if ((tmpResultBool1.isNaN()) || (tmpResultBool.isNaN())) {
                                Result.m_bValue = false;
                            } else {
                                if (tmpResultBool1.getValue() == tmpResultBool.getValue()) {
                                    Result.m_bValue = true;
                                } else {
                                    Result.m_bValue = false;
                                }
                            }

                            Object[] o = {tmpResultBool1};
                            SBUtils.freeAndNil(o);
                            tmpResultBool1 = (TElBoolean) o[0];
                            break;
                        }
                        case 2:
                        case 3: {
                            // A string on the left is converted to a temporary number; a number on
                            // the left is compared as it is.
                            if (prevResultType == 3) {
                                tmpResultNumber = number_func(tmpResultString);

                                if ((tmpResultNumber1.isNaN()) || (tmpResultNumber.isNaN())) {
                                    Result.m_bValue = false;
                                } else {
                                    if (tmpResultNumber1.getReal() == tmpResultNumber.getReal()) {
                                        Result.m_bValue = true;
                                    } else {
                                        Result.m_bValue = false;
                                    }
                                }
                                Object[] o2 = {tmpResultNumber};
                                SBUtils.freeAndNil(o2);
                                tmpResultNumber = (TElNumber) o2[0];
                            } else {
                                if ((tmpResultNumber1.isNaN()) || (tmpResultNumber.isNaN())) {
                                    Result.m_bValue = false;
                                } else {
                                    if (tmpResultNumber1.getReal() == tmpResultNumber.getReal()) {
                                        Result.m_bValue = true;
                                    } else {
                                        Result.m_bValue = false;
                                    }
                                }
                            }
                            break;
                        }
                    }
                    break;
                case 3:
                    switch (prevResultType) {
                        // This branch mirrors the list-versus-string branch, with each node
                        // converted by string_func and freed after its comparison.
                        case 0:
                            if (prevTmpResultList.getCount() == 0) {
                                if ((tmpResultString1.isNaN()) || (tmpResultString1.getValue() == null) || (tmpResultString1.getValue().length() == 0)) {
                                    Result.m_bValue = true;
                                }
                            }

                            for (int j = 0; j <= prevTmpResultList.getCount() - 1; j = j + 1) {
                                TElXMLDOMNode tmpxmlnode = (TElXMLDOMNode) prevTmpResultList.getItem(j);
                                tmpResultString = string_func(tmpxmlnode);
                                if (!tmpResultString.isNaN() && !tmpResultString1.isNaN() && system.fpc_unicodestr_compare_equal(tmpResultString.getValue(), tmpResultString1.getValue()) == 0) {
                                    Result.m_bValue = true;
                                } else {
                                    Result.m_bValue = false;
                                }
                                Object[] o = {tmpResultString};
                                SBUtils.freeAndNil(o);
                                tmpResultString = (TElString) o[0];
                                if (Result.m_bValue != neq) {
                                    break;
                                }
                            }
                            break;
                        case 1:
                        case 2: {
                            // A boolean on the left converts the right string to a boolean; a
                            // number on the left converts it to a number. Each converted copy is
                            // freed right after use.
                            if (prevResultType == 1) {
                                tmpResultBool1 = boolean_func(tmpResultString1);

                                if ((tmpResultBool1.isNaN()) || (tmpResultBool.isNaN())) {
                                    Result.m_bValue = false;
                                } else {
                                    if (tmpResultBool1.getValue() == tmpResultBool.getValue()) {
                                        Result.m_bValue = true;
                                    } else {
                                        Result.m_bValue = false;
                                    }
                                }
                                Object[] o = {tmpResultBool1};
                                SBUtils.freeAndNil(o);
                                tmpResultBool1 = (TElBoolean) o[0];
                            } else {
                                tmpResultNumber1 = number_func(tmpResultString1);
                                if ((tmpResultNumber1.isNaN()) || (tmpResultNumber.isNaN())) {
                                    Result.m_bValue = false;
                                } else {
                                    if (tmpResultNumber1.getReal() == tmpResultNumber.getReal()) {
                                        Result.m_bValue = true;
                                    } else {
                                        Result.m_bValue = false;
                                    }
                                }
                                Object[] o = {tmpResultNumber1};
                                SBUtils.freeAndNil(o);
                                tmpResultNumber1 = (TElNumber) o[0];
                            }
                            break;
                        }
                        case 3:
                            if (!tmpResultString.isNaN() && !tmpResultString1.isNaN() && system.fpc_unicodestr_compare_equal(tmpResultString.getValue(), tmpResultString1.getValue()) == 0) {
                                Result.m_bValue = true;
                            } else {
                                Result.m_bValue = false;
                            }

                            break;
                    }
                    break;
            }

            // operator code 2 stands for "!="
            if (neq) {
                // Example: "1 != 2" compares numbers, gets false, and is flipped here to true.
                if (!Result.m_bValue) {
                    Result.m_bValue = true;
                } else {
                    Result.m_bValue = false;
                }
            }

            // The left operand's value is freed now: after a true comparison the right operand
            // takes its place, and after a false one the loop ends.
            switch (prevResultType) {
                case 0: {
                    Object[] o = {prevTmpResultList};
                    SBUtils.freeAndNil(o);
                    prevTmpResultList = (ArrayList) o[0];
                    break;
                }
                case 1: {
                    Object[] o = {tmpResultBool};
                    SBUtils.freeAndNil(o);
                    tmpResultBool = (TElBoolean) o[0];
                    break;
                }
                case 2: {
                    Object[] o = {tmpResultNumber};
                    SBUtils.freeAndNil(o);
                    tmpResultNumber = (TElNumber) o[0];
                    break;
                }
                case 3: {
                    Object[] o = {tmpResultString};
                    SBUtils.freeAndNil(o);
                    tmpResultString = (TElString) o[0];
                    break;
                }
            }

            if (Result.m_bValue) {
                // the right operand becomes the left one of the next comparison
                i = i + 2;
                prevResultType = resultType;
                prevTmpResultList = tmpResultList;
                tmpResultBool = tmpResultBool1;
                tmpResultNumber = tmpResultNumber1;
                tmpResultString = tmpResultString1;
            } else {
                // A false comparison frees the right operand as well and leaves the loop with the
                // result false.
                switch (resultType) {
                    case 0: {
                        Object[] o = {tmpResultList};
                        SBUtils.freeAndNil(o);
                        tmpResultList = (ArrayList) o[0];
                        break;
                    }
                    case 1: {
                        Object[] o = {tmpResultBool1};
                        SBUtils.freeAndNil(o);
                        tmpResultBool1 = (TElBoolean) o[0];
                        break;
                    }
                    case 2: {
                        Object[] o = {tmpResultNumber1};
                        SBUtils.freeAndNil(o);
                        tmpResultNumber1 = (TElNumber) o[0];
                        break;
                    }
                    case 3: {
                        Object[] o = {tmpResultString1};
                        SBUtils.freeAndNil(o);
                        tmpResultString1 = (TElString) o[0];
                        break;
                    }
                }
                break;
            }
        }

        // Whatever the left slots still hold is released here. After every comparison has held,
        // that is the last operand's value.
        Object[] o = {prevTmpResultList};
        SBUtils.freeAndNil(o);
        prevTmpResultList = (ArrayList) o[0];
        Object[] o1 = {tmpResultBool};
        SBUtils.freeAndNil(o1);
        tmpResultBool = (TElBoolean) o1[0];
        Object[] o2 = {tmpResultNumber};
        SBUtils.freeAndNil(o2);
        tmpResultNumber = (TElNumber) o2[0];
        Object[] o3 = {tmpResultString};
        SBUtils.freeAndNil(o3);
        tmpResultString = (TElString) o3[0];

        return Result;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public TElEqualityExprNode() {
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
