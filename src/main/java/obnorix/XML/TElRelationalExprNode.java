/*
 * Parses and evaluates an XPath relational expression, which is additive operands joined by '<',
 * '>', '<=' or '>='. createNode splits the text at each such operator found outside quotes,
 * parentheses and predicates, and passes every operand to TElAdditiveExprNode.createNode. It
 * stores the children as operand, operator code, operand and so on, using code 1 for '<', 2 for
 * '>', 3 for '<=' and 4 for '>='. When no operator is found it returns the lone additive node
 * itself, so a node returned by createNode always holds at least two operands. getResBoolean and
 * Destroy both rely on this alternating layout.
 */
package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElRelationalExprNode extends TElXPathNode // RelationalExpr
{
    static {
        fpc_init_typed_consts_helper();
    }

    public TElRelationalExprNode(TElXPath path)
    {
        super(path);
        m_iNodeType = 12;
    }

    @Override
    public void Destroy()
    {
        // Children are stored as node, operator, node, ...; only the nodes are destroyed.
        for (int i = 0; m_listChilds.getCount() > i; i++) {

            TElXPathNode obj = (TElXPathNode) m_listChilds.getItem(i);
            i++;
            TElXPathNode.destroyNode(obj);
        }
        // Clearing also drops the boxed operator codes, which need no destroying, before the base
        // class runs.
        m_listChilds.clear();
        super.Destroy();
    }

    public static TElXPathNode createNode(String xPathData, TElXPath path)
    {
        int iPos, iStartPos, iDataLen;
        // Each is -1 outside a literal of its quote kind, and otherwise holds the position of the
        // opening quote.
        int iQPos = -1, iSPos = -1;
        // Nesting depths of parentheses and square brackets; an operator counts only when both are
        // zero, so a '<' inside a predicate or a function call stays part of its operand.
        int iPathDataLen = 0, iPredicateLen = 0;
        TElXPathNode node = null;
        String strChildNodes;
        TElXPathNode childNode;

        iDataLen = SBXMLPath.elLength(xPathData);
        // Positions are 1-based, as xElCopy takes them; iStartPos marks where the current
        // operand's text begins.
        iStartPos = 1;

        for (iPos = 1; iPos <= iDataLen; iPos++) {
            // Inside a literal only its closing quote is looked for, so operators and brackets
            // within string literals are ignored.
            if (iSPos == -1) {
                if (iQPos == -1) {
                    switch (xPathData.charAt(iPos - 1)) {
                        case 34: // "
                             iQPos = iPos; break;
                        case 39: // '
                             iSPos = iPos; break;
                        case 40: iPathDataLen++; break; // (
                        case 41: iPathDataLen--; break; // )
                        case 91: iPredicateLen++; break; // [
                        case 93: iPredicateLen--; break; // ]
                        case 60: // <
                        case 62: // >
                            // The operator is accepted only if at least one character of the
                            // current operand comes before it, and it is not the last character,
                            // and it is not next to last with '=' after it. So a leading '<', or a
                            // trailing '<' or '<=', stays in the operand text.
                            if ((iPos - iStartPos + 1 > 1) &&
                                    ((iDataLen - 1 > iPos) ||
                                     ((iDataLen > iPos) &&
                                      (xPathData.charAt(iPos) != 61))) &&
                                    iPathDataLen == 0 && iPredicateLen == 0) {
                                // The left operand is the text from iStartPos up to the operator,
                                // trimmed at both ends; for "a < b" at the '<' in position 3 this
                                // copies the two characters "a " from position 1 and trims them to
                                // "a".
                                strChildNodes =
                                    cutSpaceHead(cutSpaceTail(
                                            SBXMLPath.xElCopy(xPathData,
                                                              iStartPos,
                                                              iPos - iStartPos)));
                                // The relational node is made only at the first accepted operator,
                                // so a plain additive expression gets no wrapper.
                                if (node == null)
                                    node = new TElRelationalExprNode(path);

                                childNode =
                                        TElAdditiveExprNode.createNode(strChildNodes,
                                                                       path);
                                if (childNode != null) {
                                    node.m_listChilds.add_2(childNode);

                                    // charAt(iPos) is the character just after the operator,
                                    // because charAt is 0-based, and charAt(iPos - 1) is the
                                    // operator itself.
                                    if (xPathData.charAt(iPos) != 61)
                                        if (xPathData.charAt(iPos - 1) != 62)
                                            // '<'
                                            node.m_listChilds.add_2(1);
                                        else
                                            // '>'
                                            node.m_listChilds.add_2(2);
                                    else {
                                        if (xPathData.charAt(iPos - 1) != 62)
                                            // '<='
                                            node.m_listChilds.add_2(3);
                                        else
                                            // '>='
                                            node.m_listChilds.add_2(4);
                                        // Steps over the '=' of '<=' or '>=' so that the next
                                        // operand starts after it.
                                        iPos++;
                                    }
                                    iStartPos = iPos + 1;
                                    if (iPos + 1 < iDataLen &&
                                            xPathData.charAt(iPos + 1) == 61)
                                        iStartPos++;
                                    // The loop increment resumes the scan at iStartPos.
                                    iPos = iStartPos - 1;
                                } else {
                                    // A failed operand discards all that was built so far, and the
                                    // whole expression yields null.
                                    destroyNode(node);
                                    return null;
                                }
                            }
                    }
                } else if (xPathData.charAt(iPos - 1) == 34)
                    iQPos = -1;
            } else if (xPathData.charAt(iPos - 1) == 39) // 39 == "'"
                iSPos = -1;
        }
        // After the loop iPos is iDataLen + 1, so this copies everything from iStartPos to the
        // end; continuing "a < b", it copies " b" from position 4 and trims only the head, giving
        // "b".
        strChildNodes =
                cutSpaceHead(SBXMLPath.xElCopy(xPathData, iStartPos,
                                               iPos - iStartPos));
        childNode = TElAdditiveExprNode.createNode(strChildNodes, path);
        if (childNode != null) {
            // With no operator found, node is null and the additive node is returned as it is;
            // otherwise the last operand closes the alternating list and the relational node is
            // returned in its place.
            if (node != null) {
                node.m_listChilds.add_2(childNode);
                childNode = node;
            }
            String[] ss = new String[1];
            system.fpc_initialize_array_unicodestring(ss, 0);
            ss[0] = strChildNodes;
            SBUtils.releaseString(ss);
            return childNode;
        } else {
            destroyNode(node);
            return null;
        }
    }

    // Result types: 0 - node list, 1 - boolean, 2 - number, 3 - string.
    public final TElBoolean getResBoolean(TElXMLDOMNode xmlNode, ArrayList listNodes)
    {
        // Evaluates the chain left to right: each pass compares the current left value with the
        // next operand, using the operator between them, and that operand then becomes the left
        // value. The result stays true only while every comparison holds, so "1 < 2 < 3" checks
        // 1<2 and then 2<3 and yields true, while "1 < 3 < 2" stops false at the second pair.
        TElBoolean boolVal, boolVal1 = null, boolResult;
        TElNumber numberVal, numberVal1 = null;
        TElString strVal, strVal1 = null;
        ArrayList resList, resList1 = null;
        TElXPathNode childNode;
        int iType, iTypeNext = 0;
        int iPos;

        // Set a default result.
        boolResult = new TElBoolean();
        // Starting true matters: when a node list is empty no comparison runs for it, and the
        // result keeps its true value.
        boolResult.m_bValue = true;
        boolResult.m_bIsNaN = false;

        // Create a result of the first child.
        childNode = (TElXPathNode) m_listChilds.getItem(0);
        // One-element arrays act as out parameters; getResult fills in the type code and the value
        // for that type.
        int[] typeRef = {0};
        ArrayList[] listRef = {null};
        TElBoolean[] boolRef = {null};
        TElNumber[] numberRef = {null};
        TElString[] strRef = {null};
        childNode.getResult(xmlNode, listNodes, typeRef, listRef, boolRef,
                            numberRef, strRef);
        iType = typeRef[0];
        resList = listRef[0];
        boolVal = boolRef[0];
        numberVal = numberRef[0];
        strVal = strRef[0];

        // Check the result of a first child and compare with every next.
        for (iPos = 1; m_listChilds.getCount() - 2 >= iPos; iPos += 2) {
            // Create a result of the next child; the operator is stored at iPos.
            childNode = (TElXPathNode) m_listChilds.getItem(iPos + 1);
            int[] typeNextRef = {iTypeNext};
            ArrayList[] listNextRef = {resList1};
            TElBoolean[] boolNextRef = {boolVal1};
            TElNumber[] numberNextRef = {numberVal1};
            TElString[] strNextRef = {strVal1};
            childNode.getResult(xmlNode, listNodes, typeNextRef, listNextRef,
                                boolNextRef, numberNextRef, strNextRef);
            iTypeNext = typeNextRef[0];
            resList1 = listNextRef[0];
            boolVal1 = boolNextRef[0];
            numberVal1 = numberNextRef[0];
            strVal1 = strNextRef[0];

            // Every comparison is numeric: boolean and string values go through number_func, and
            // the nodes of a node list are converted one at a time.
            if (iType != 0) {
                // Convert the first value to a number.
                if (iType == 1)
                    numberVal = number_func(boolVal);
                else if (iType == 3)
                    numberVal = number_func(strVal);
                if (iTypeNext != 0) {
                    // value with value
                    if (iTypeNext == 1)
                        numberVal1 = number_func(boolVal1);
                    else if (iTypeNext == 3)
                        numberVal1 = number_func(strVal1);
                    // A NaN on either side makes the whole expression false, and this break leaves
                    // the outer loop at once, not just the current comparison.
                    if ((numberVal.isNaN()) || (numberVal1.isNaN())) {
                        if (iTypeNext == 1 || iTypeNext == 3) {
                            Object[] os = {numberVal1};
                            SBUtils.freeAndNil(os);
                            numberVal1 = (TElNumber) os[0];
                        }
                        boolResult.m_bValue = false;
                        break;
                    }
                    // numberVal is the left side and numberVal1 the right: code 1 gives left <
                    // right, 3 gives left <= right, 2 gives left > right and 4 gives left >=
                    // right. With left 2 and right 5, code 1 finds 5 <= 2 false and so sets true.
                    switch ((short) ((Integer) m_listChilds.getItem(iPos)).intValue()) {
                    case 1:
                        if (numberVal1.getReal() <= numberVal.getReal())
                            boolResult.m_bValue = false;
                        else
                            boolResult.m_bValue = true;
                        break;
                    case 3:
                        if (numberVal1.getReal() < numberVal.getReal())
                            boolResult.m_bValue = false;
                        else
                            boolResult.m_bValue = true;
                        break;
                    case 2:
                        if (numberVal1.getReal() >= numberVal.getReal())
                            boolResult.m_bValue = false;
                        else
                            boolResult.m_bValue = true;
                        break;
                    case 4:
                        if (numberVal1.getReal() > numberVal.getReal())
                            boolResult.m_bValue = false;
                        else
                            boolResult.m_bValue = true;
                        break;
                    }
                    // Only numbers made by number_func are freed here; a number that came from
                    // getResult is kept, because it becomes the left value of the next pass.
                    if (iTypeNext == 1 || iTypeNext == 3) {
                        Object[] os = {numberVal1};
                        SBUtils.freeAndNil(os);
                        numberVal1 = (TElNumber) os[0];
                    }
                } else {
                    // value with resList1
                    for (int j = 0; resList1.getCount() > j; j++) {
                        // The left value must hold against every node in the list; the scan stops
                        // at the first failing or NaN node.
                        numberVal1 = number_func((TElXMLDOMNode)
                                                     resList1.getItem(j));
                        // This break leaves only the node loop; the false result is what ends the
                        // outer loop further down.
                        if ((numberVal.isNaN()) || (numberVal1.isNaN())) {
                            Object[] os = {numberVal1};
                            SBUtils.freeAndNil(os);
                            numberVal1 = (TElNumber) os[0];
                            boolResult.m_bValue = false;
                            break;
                        }
                        switch ((short) ((Integer) m_listChilds.getItem(iPos)).intValue()) {
                        case 1:
                            if (numberVal1.getReal() <= numberVal.getReal())
                                boolResult.m_bValue = false;
                            else
                                boolResult.m_bValue = true;
                            break;
                        case 3:
                            if (numberVal1.getReal() < numberVal.getReal())
                                boolResult.m_bValue = false;
                            else
                                boolResult.m_bValue = true;
                            break;
                        case 2:
                            if (numberVal1.getReal() >= numberVal.getReal())
                                boolResult.m_bValue = false;
                            else
                                boolResult.m_bValue = true;
                            break;
                        case 4:
                            if (numberVal1.getReal() > numberVal.getReal())
                                boolResult.m_bValue = false;
                            else
                                boolResult.m_bValue = true;
                            break;
                        }
                        Object[] os = {numberVal1};
                        SBUtils.freeAndNil(os);
                        numberVal1 = (TElNumber) os[0];
                        if (!boolResult.m_bValue)
                            break;
                    }
                }
                // The converted left number is freed, so a boolean or string left value is
                // converted afresh on each pass.
                if (iType == 1 || iType == 3) {
                    Object[] os = {numberVal};
                    SBUtils.freeAndNil(os);
                    numberVal = (TElNumber) os[0];
                }
            } else if (iTypeNext != 0) {
                // resList with value
                if (iTypeNext == 1)
                    numberVal1 = number_func(boolVal1);
                else if (iTypeNext == 3)
                    numberVal1 = number_func(strVal1);
                // Every node of the left list must satisfy the operator against the single right
                // value; the first NaN or failing node ends the scan with false.
                for (int j = 0; resList.getCount() > j; j++) {
                    numberVal = number_func((TElXMLDOMNode)
                                                resList.getItem(j));
                    if ((numberVal.isNaN()) || (numberVal1.isNaN())) {
                        Object[] os = {numberVal};
                        SBUtils.freeAndNil(os);
                        numberVal = (TElNumber) os[0];
                        boolResult.m_bValue = false;
                        break;
                    }
                    switch ((short) ((Integer) m_listChilds.getItem(iPos)).intValue()) {
                    case 1:
                        if (numberVal1.getReal() <= numberVal.getReal())
                            boolResult.m_bValue = false;
                        else
                            boolResult.m_bValue = true;
                        break;
                    case 3:
                        if (numberVal1.getReal() < numberVal.getReal())
                            boolResult.m_bValue = false;
                        else
                            boolResult.m_bValue = true;
                        break;
                    case 2:
                        if (numberVal1.getReal() >= numberVal.getReal())
                            boolResult.m_bValue = false;
                        else
                            boolResult.m_bValue = true;
                        break;
                    case 4:
                        if (numberVal1.getReal() > numberVal.getReal())
                            boolResult.m_bValue = false;
                        else
                            boolResult.m_bValue = true;
                        break;
                    }
                    Object[] os = {numberVal};
                    SBUtils.freeAndNil(os);
                    numberVal = (TElNumber) os[0];
                    if (!boolResult.m_bValue)
                        break;
                }
                if (iTypeNext == 1 || iTypeNext == 3) {
                    Object[] os = {numberVal1};
                    SBUtils.freeAndNil(os);
                    numberVal1 = (TElNumber) os[0];
                }
            } else {
                // resList with resList1
                for (int i = 0; resList.getCount() > i; i++) {
                    // Every pair of a left node and a right node must satisfy the operator; both
                    // numbers are made for each pair and freed after it, and the first failing
                    // pair stops both loops.
                    for (int j = 0; resList1.getCount() > j; j++) {
                        numberVal = number_func((TElXMLDOMNode)
                                                    resList.getItem(i));
                        numberVal1 = number_func((TElXMLDOMNode)
                                                     resList1.getItem(j));
                        if ((numberVal.isNaN()) || (numberVal1.isNaN())) {
                            Object[] os = {numberVal};
                            SBUtils.freeAndNil(os);
                            numberVal = (TElNumber) os[0];
                            Object[] os1 = {numberVal1};
                            SBUtils.freeAndNil(os1);
                            numberVal1 = (TElNumber) os1[0];
                            boolResult.m_bValue = false;
                            break;
                        }
                        switch ((short) ((Integer) m_listChilds.getItem(iPos)).intValue()) {
                        case 1:
                            if (numberVal1.getReal() <=
                                numberVal.getReal())
                                boolResult.m_bValue = false;
                            else
                                boolResult.m_bValue = true;
                            break;
                        case 3:
                            if (numberVal1.getReal() <
                                numberVal.getReal())
                                boolResult.m_bValue = false;
                            else
                                boolResult.m_bValue = true;
                            break;
                        case 2:
                            if (numberVal1.getReal() >=
                                numberVal.getReal())
                                boolResult.m_bValue = false;
                            else
                                boolResult.m_bValue = true;
                            break;
                        case 4:
                            if (numberVal1.getReal() >
                                numberVal.getReal())
                                boolResult.m_bValue = false;
                            else
                                boolResult.m_bValue = true;
                            break;
                        }
                        Object[] os = {numberVal};
                        SBUtils.freeAndNil(os);
                        numberVal = (TElNumber) os[0];
                        Object[] os1 = {numberVal1};
                        SBUtils.freeAndNil(os1);
                        numberVal1 = (TElNumber) os1[0];
                        if (!boolResult.m_bValue)
                            break;
                    }
                    if (!boolResult.m_bValue)
                        break;
                }
            }
            // The left value of this pass is freed by its type; a number converted from a boolean
            // or string was already freed above, so iType 2 frees only a number that came from
            // getResult.
            if (iType == 2) {
                Object[] os = {numberVal};
                SBUtils.freeAndNil(os);
                numberVal = (TElNumber) os[0];
            } else if (iType == 0) {
                Object[] os = {resList};
                SBUtils.freeAndNil(os);
                resList = (ArrayList) os[0];
            } else if (iType == 1) {
                Object[] os = {boolVal};
                SBUtils.freeAndNil(os);
                boolVal = (TElBoolean) os[0];
            } else if (iType == 3) {
                Object[] os = {strVal};
                SBUtils.freeAndNil(os);
                strVal = (TElString) os[0];
            }
            // After a failed comparison the next operand's value is freed as well and evaluation
            // ends; otherwise that value lives on as the next left value.
            if (!boolResult.m_bValue) {
                if (iTypeNext == 0) {
                    Object[] os = {resList1};
                    SBUtils.freeAndNil(os);
                } else if (iTypeNext == 1) {
                    Object[] os = {boolVal1};
                    SBUtils.freeAndNil(os);
                } else if (iTypeNext == 2) {
                    Object[] os = {numberVal1};
                    SBUtils.freeAndNil(os);
                } else if (iTypeNext == 3) {
                    Object[] os = {strVal1};
                    SBUtils.freeAndNil(os);
                }
                break;
            }
            // The next value becomes the first value of the following comparison.
            iType = iTypeNext;
            boolVal = boolVal1;
            numberVal = numberVal1;
            strVal = strVal1;
            resList = resList1;
        }
        // Frees whichever left values remain when the loop ends, whether it ran out of operands or
        // stopped early.
        Object[] os = {resList};
        SBUtils.freeAndNil(os);
        Object[] os1 = {boolVal};
        SBUtils.freeAndNil(os1);
        Object[] os2 = {numberVal};
        SBUtils.freeAndNil(os2);
        Object[] os3 = {strVal};
        SBUtils.freeAndNil(os3);
        return boolResult;
    }

    public TElRelationalExprNode() {}

    public static void fpc_init_typed_consts_helper() {}
}
