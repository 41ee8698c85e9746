/*
 * Parses an XPath union expression by splitting the text on '|' characters that lie outside
 * quotes, parentheses and square brackets, and builds a path-expression node for each part. When
 * no separator is found, createNode returns the single path node itself, so a union node is only
 * returned once a separator was found and both sides parsed. If any part fails to parse, or the
 * last part is empty, everything built so far is destroyed and null is returned. getResList
 * evaluates every child against the same context node, concatenates their lists, sorts the merged
 * list and removes repeated nodes.
 */
package obnorix.XML;

import java.util.Collections;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElUnionExprNode extends TElXPathNode {
    public static TElXPathNode createNode(String Path, TElXPath path) {
        TElXPathNode result = null;
        boolean Quot = false;
        boolean DoubleQuot = false;
        TElXPathNode Right = null;
        String S = "";
        int a = 0;
        int c = 0;
        int bBrackets = 0;
        int b = 0;
        // 1-based start of the current '|' separated part
        int bSep = 1;
        // Trimming first makes the final-character check below compare against the trimmed length,
        // so "a | b " is handled as "a | b".
        Path = cutSpaceHead(cutSpaceTail(Path));
        c = SBXMLPath.elLength(Path);
        int count = c;
        // split on '|' that is outside of quotes, brackets and predicates
        for (int ii = 1; ii <= count; ii++) {
            S = "";
            // Outside quotes every character is classified, but inside a quote only the matching
            // closing quote is looked for, so "'a|b'" stays one part.
            if ((Quot == false) && (DoubleQuot == false)) {
                if (Path.charAt(ii - 1) == '\'') {
                    Quot = true;
                } else if (Path.charAt(ii - 1) == '\"') {
                    DoubleQuot = true;
                } else if (Path.charAt(ii - 1) == '|') {
                    // A '|' as the very last character leaves an empty right operand, so parsing
                    // fails at once, whatever the bracket depth.
                    if (SBXMLPath.elLength(Path) == ii) {
                        result = null;
                        return result;
                    }
                    // bBrackets counts '(' nesting and b counts '[' nesting, and only a '|' at
                    // depth zero in both splits. For example, "a[b|c]|d" gives "a[b|c]" and "d".
                    if ((bBrackets == 0) && (b == 0)) {
                        S = SBXMLPath.xElCopy(Path, bSep, ii - bSep);
                        S = cutSpaceHead(cutSpaceTail(S));
                        Right = TElPathExprNode.createNode(S, path);
                        bSep = ii + 1;
                        if (Right == null) {
                            // The partial union, which may still be null, is destroyed so that
                            // children already added are released before failing.
                            destroyNode(result);
                            result = null;
                            return result;
                        }
                        if (result == null) {
                            result = new TElUnionExprNode(path);
                        }
                        ((TElUnionExprNode) result).m_listChilds.add_2(Right);
                    }
                } else if (Path.charAt(ii - 1) == '(') {
                    bBrackets++;
                } else if (Path.charAt(ii - 1) == ')') {
                    bBrackets--;
                } else if (Path.charAt(ii - 1) == '[') {
                    b++;
                } else if (Path.charAt(ii - 1) == ']') {
                    b--;
                }
            } else if (Quot == true) {
                if (Path.charAt(ii - 1) == '\'') {
                    Quot = false;
                }
            } else if (DoubleQuot == true) {
                if (Path.charAt(ii - 1) == '\"') {
                    DoubleQuot = false;
                }
            }
        }
        // bSep now marks the 1-based start of the last part. For "a|b" (length 3), bSep is 3, so a
        // is 1 and only "b" is copied.
        a = SBXMLPath.elLength(Path) - bSep + 1;
        S = SBXMLPath.xElCopy(Path, bSep, a);
        S = cutSpaceHead(cutSpaceTail(S));
        if (SBXMLPath.elLength(S) == 0) {
            destroyNode(result);
            return null;
        }
        // The last part is copied again from the same offsets. With no separator, bSep is still 1
        // and the whole path is taken.
        a = bSep;
        bSep = SBXMLPath.elLength(Path) - a + 1;
        S = SBXMLPath.xElCopy(Path, a, bSep);
        S = cutSpaceHead(cutSpaceTail(S));
        Right = TElPathExprNode.createNode(S, path);
        if (result == null) {
            return Right;
        }
        if (Right != null) {
            ((TElUnionExprNode) result).m_listChilds.add_2(Right);
            return result;
        }
        destroyNode(result);
        return null;
    }

    public TElUnionExprNode(TElXPath AXPath) {
        super(AXPath);
        m_iNodeType = 2;
    }

    /**
     * Children are evaluated in order against node. If any child yields a null list, the partly
     * merged list is freed and the slot cleared by freeAndNil is returned.
     */
    public final ArrayList getResList(ArrayList node) {
        ArrayList result = null;
        ArrayList localList = null;
        int j = 0;
        int i = 0;
        int iLen = 0;
        int jLen = 0;
        result = new ArrayList();
        iLen = (m_listChilds.getCount() - 1);
        int count = iLen;

        for (int i1 = 0; i1 <= count; i1++) {
            i = i1;
            localList = ((TElXPathNode) (m_listChilds.getItem(i))).getResultList(node);
            if (localList == null) {
                Object[] freed = new Object[]{result};
                SBUtils.freeAndNil(freed);
                return (ArrayList) freed[0];
            }
            try {
                jLen = localList.getCount() - 1;
                int count1 = jLen;
                for (int j1 = 0; j1 <= count1; j1++) {
                    j = j1;
                    result.add_2(localList.getItem(j));
                }
            } finally {
                // Each child's list object is freed once its items have been copied; the copied
                // items stay referenced from result.
                SBUtils.freeAndNil(new Object[]{localList});
            }
        }
        // Duplicate removal below compares by reference and only against the last kept item, so it
        // removes repeats only where this sort places identical nodes side by side.
        Collections.sort(result, (new TNodesSortFunc()));
        // drop adjacent duplicates of the sorted list
        Object n = null;
        i = 0;
        // i advances only past an item that differs from the last kept one. After a removal, the
        // next item shifts into index i and is checked against the same n. Because n starts as
        // null, a null first item would be removed.
        while (result.getCount() > i) {
            if (result.getItem(i) != n) {
                n = result.getItem(i);
                i++;
            } else {
                result.removeAt(i);
            }
        }
        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElUnionExprNode() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
