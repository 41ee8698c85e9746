/*
 * Holds one node of a parsed XPath expression tree and evaluates it, with shared text-scanning
 * helpers, the core XPath functions and the axis walks that its subclasses use. Each node carries
 * an integer type code, and the result getters cast the node to the subclass that matches that
 * code. getResult is the general entry point: it picks the result kind from the code and routes to
 * getResultList, getResultBoolean, getResultNumber or getResultString. Those getters either call
 * the subclass's typed evaluator or call getResult and convert the value with number_func,
 * boolean_func or string_func, freeing the intermediate they consume. The axis_ methods append
 * nodes to a list the caller supplies, and processTextType puts compound text nodes into
 * FOwnedObjects, which Destroy frees together with the child nodes.
 */
package obnorix.XML;

import java.util.Collections;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;

public class TElXPathNode extends TObject {
    /**
     * The XPath object passed to the constructor; Destroy clears this reference but does not free
     * it.
     */
    protected TElXPath m_XPath;
    
    /**
     * Type code that every dispatch below switches on, and each code is cast to one subclass (for
     * example 3 to TElPathExprNode), so a subclass must set the code of its own class. The
     * constructor's default of 1 matches no branch: getResult throws for it and the typed getters
     * return a NaN value.
     */
    protected short m_iNodeType;
    /**
     * Child nodes owned by this node; Destroy frees each one through destroyNode before freeing
     * the list.
     */
    protected ArrayList m_listChilds;
    
    /**
     * Compound text nodes created by processTextType; they are inserted into callers' result lists
     * but freed only here in Destroy, so those lists must not be used after this node is
     * destroyed.
     */
    protected ArrayList FOwnedObjects;
    
    /**
     * Sets up a node with the default type code and two empty lists, keeping a reference to the
     * given XPath object.
     */
    public TElXPathNode(TElXPath xpath) {
        super();
        m_XPath = xpath;
        m_iNodeType = 1;
        m_listChilds = new ArrayList();
        FOwnedObjects = new ArrayList();
    }
    @Override
    public void Destroy() {
        // Frees the children first, then the child list, then each owned object (cast to
        // TElXMLDOMNode), then the owned list, and finally runs the inherited destructor.
        int I = 0;
        while (m_listChilds.getCount() > I) {
            TElXPathNode.destroyNode((TElXPathNode) m_listChilds.getItem(I));
            I += 1;
        }
        // freeAndNil takes a one-element array so it can overwrite the reference it frees; reading
        // slot 0 back gives the field the value the helper left there.
        Object[] freedChilds = {m_listChilds};
        SBUtils.freeAndNil(freedChilds);
        m_listChilds = (ArrayList) freedChilds[0];
        int I1 = 0;
        while (FOwnedObjects.getCount() > I1) {
            ((TElXMLDOMNode) FOwnedObjects.getItem(I1)).Free();
            I1 += 1;
        }
        Object[] freedOwned = {FOwnedObjects};
        SBUtils.freeAndNil(freedOwned);
        FOwnedObjects = (ArrayList) freedOwned[0];
        m_XPath = null;
        super.Destroy();
    }
    /**
     * Accepts null and then does nothing; the temporary array is discarded, so the caller's own
     * reference to the node is not cleared.
     */
    public static void destroyNode(TElXPathNode node) {
        if (node != null) {
            SBUtils.freeAndNil(new Object[]{node});
        }
    }
    /**
     * Reads a quoted literal from the start of ExprString after skipping leading whitespace. A
     * single or double quote opens it, and the next matching quote closes it. On success
     * Literal[0] gets the text between the quotes, NewStr[0] the rest with leading whitespace
     * removed, and the result is true. Example: "  'ab' = x" becomes "'ab' = x", the closing quote
     * is found at index 3, so Literal is "ab" and NewStr is "= x". Literal[0] is always reset to
     * "", and NewStr[0] is left untouched when no literal is found.
     */
    protected static boolean getLiteral(String ExprString, String[] NewStr, String[] Literal) {
        boolean result = false;
        char delimiter = (char)0 ;
        result = false;
        String tmp = cutSpaceHead(ExprString);
        Literal[0] = "";
        // At least two characters are needed, one opening and one closing quote.
        if (SBXMLPath.elLength(tmp) >= 2) {
            if (tmp.charAt(0) == (char) 39) {
                delimiter = (char) 39;

            } else  if (tmp.charAt(0) == (char)34) {
                delimiter = (char)34;

            }  else {
                delimiter = (char)0 ;

            }
            // A first character other than a quote leaves delimiter at zero and the result false.
            if (delimiter != (char)0 ) {
                int i = SBXMLPath.elLength(tmp);
                if (i >= 2) {
                    int index = 1;
                    // Scans from the second character (index 1) to the last one; an unterminated
                    // literal ends the loop without setting the result.
                    while (true) {
                        if (tmp.charAt(index) == delimiter) {
                            // The copy positions are 1-based, so position 2 skips the opening
                            // quote and index - 1 is the count of characters before the closing
                            // quote.
                            Literal[0] = SBXMLPath.xElCopy(tmp, 2, index - 1); result = true;
                            // Starting at 3 + literal length skips the opening quote, the literal
                            // and the closing quote.
                            NewStr[0] = cutSpaceHead(SBXMLPath.xElCopy(tmp, 3 + SBXMLPath.elLength(Literal[0]), SBXMLPath.elLength(tmp) - SBXMLPath.elLength(Literal[0]) + 2));
                            break;
                        }
                        if (i <= index + 1) break;
                        index += 1;
                    }
                }
            }
        }
        return result;
    }
    /**
     * Reads a name from the very start of ExprString (no whitespace is skipped). The first
     * character must be a letter or an underscore, and later ones may also be digits, '.', '-',
     * combining or extender characters. The colon is not allowed, so "ns:foo" yields "ns" with
     * NewStr ":foo". If the first character cannot start a name, the result is "" and NewStr gets
     * the whole input. If the input is empty, NewStr is left untouched.
     */
    protected static String getNCName(String ExprString, String[] NewStr) {
        String result = "";
        if (SBXMLPath.elLength(ExprString) == 0) {
            result = "";
        }  else {
            if (isLetter(ExprString.charAt(0)) || ExprString.charAt(0) == (char) 95) {
                String[] head = new String[1];
                system.fpc_initialize_array_unicodestring(head,0); head[0] = "";
                // The concat helper writes its output into head[0], which then becomes the start
                // of the name.
                system.fpc_unicodestr_concat(head, "", system.fpc_uchar_to_unicodestr(ExprString.charAt(0)));
                result = head[0];
                int i = SBXMLPath.elLength(ExprString);
                if (i >= 2) {
                    int i1 = 1;
                    while (true) {
                        // The first character that fails every class test ends the name.
                        if (isLetter(ExprString.charAt(i1)) || isDigit(ExprString.charAt(i1)) || ExprString.charAt(i1) == (char)46 || ExprString.charAt(i1) == (char)45 || ExprString.charAt(i1) == (char) 95 || isCombiningChar(ExprString.charAt(i1)) || isExtender(ExprString.charAt(i1))) {
                            String[] buffer = new String[1];
                            system.fpc_initialize_array_unicodestring(buffer,0); buffer[0] = result;
                            system.fpc_unicodestr_concat(buffer, result, system.fpc_uchar_to_unicodestr(ExprString.charAt(i1)));
                            result = buffer[0];
                        }
                         else {
                            break;
                        }
                        // Stops after the last character; for a one-character input this block is
                        // skipped and the name is that character.
                        if (i <= i1 + 1) break;
                        i1 += 1;
                    }
                }
                // NewStr gets everything after the name, without any whitespace trimming.
                NewStr[0] = SBXMLPath.xElCopy(ExprString, 1 + SBXMLPath.elLength(result), SBXMLPath.elLength(ExprString) - SBXMLPath.elLength(result));
            } else {
                NewStr[0] = ExprString;
            }
            
        }
        return result;
    }
    /**
     * Returns the suffix that starts at the first character isWhitespaceChar rejects; an empty or
     * all-whitespace input gives "". Example: "  a b" finds 'a' at index 2 and copies from 1-based
     * position 3, giving "a b".
     */
    protected static String cutSpaceHead(String str) {
        String result = "";
        if (SBXMLPath.elLength(str) == 0) {
            result = "";
        }  else {
            int i = SBXMLPath.elLength(str);
            if (i >= 1) {
                int i1 = 0;
                while (true) {
                    if (isWhitespaceChar(str.charAt(i1))) {
                        
                    }  else {
                        // i1 is a 0-based index, hence the + 1 for the 1-based copy start.
                        result = SBXMLPath.xElCopy(str, i1 + 1, SBXMLPath.elLength(str) - i1);
                        break;
                    }
                    if (i <= i1 + 1) break;
                    i1 += 1;
                }
            }
        }
        return result;
    }
    /**
     * Returns the prefix that ends at the last non-whitespace character; an empty or
     * all-whitespace input gives "". Here i1 is the 1-based position being tested, so the
     * character read is at i1 - 1. Example: for "ab  " positions 4 and 3 are blanks, position 2 is
     * 'b', and copying two characters gives "ab".
     */
    protected static String cutSpaceTail(String str) {
        String result = "";
        if (SBXMLPath.elLength(str) == 0) {
            result = "";
        }  else {
            int i = SBXMLPath.elLength(str);
            if (i >= 1) {
                int i1 = i + 1;
                do {
                    i1 -= 1;
                    if (isWhitespaceChar(str.charAt(i1 - 1))) {
                        
                    }  else {
                        result = SBXMLPath.xElCopy(str, 1, i1);
                        break;
                    }
                } while (!(i1 <= 1));
            }
            
        }
        return result;
    }
    /**
     * True for an empty string and for a string made only of the space character (32). Unlike
     * isWhitespaceChar it accepts no other blank characters.
     */
    protected static boolean isSpace(String str) {
        boolean result = false;
        result = true;
        int i = SBXMLPath.elLength(str);
        if (i >= 1) {
            int i1 = 0;
            while (true) {
                if (str.charAt(i1) == (char)32 ) {
                    result = true;
                }  else {
                    result = false;
                    break;
                }
                if (i <= i1 + 1) break;
                i1 += 1;
            }
        }
        return result;
    }
    /**
     * The character-class helpers below delegate to SBXMLCore; isLetter accepts either a base
     * character or an ideographic one.
     */
    protected static boolean isWhitespaceChar(char c) {
        boolean result = false;
        result = SBXMLCore.isXMLblank(c);
        return result;
    }
    protected static boolean isLetter(char c) {
        boolean result = false;
        result = isBaseChar(c) || isIdeographic(c);
        return result;
    }
    protected static boolean isBaseChar(char c) {
        boolean result = false;
        result = SBXMLCore.isXMLBaseChar(c);
        return result;
    }
    protected static boolean isIdeographic(char c) {
        boolean result = false;
        result = SBXMLCore.isXMLIdeographic(c);
        return result;
    }
    protected static boolean isDigit(char c) {
        boolean result = false;
        result = SBXMLCore.isXMLDigit(c);
        return result;
    }
    protected static boolean isCombiningChar(char c) {
        boolean result = false;
        result = SBXMLCore.isXMLCombining(c);
        return result;
    }
    protected static boolean isExtender(char c) {
        boolean result = false;
        result = SBXMLCore.isXMLExtender(c);
        return result;
    }
    /**
     * Evaluates the node-producing kinds: codes 2 to 6 and 8 call the matching subclass's
     * getResList, and code 20 runs the function call and keeps only its node set. Any other code
     * returns null. For code 20 the first entry of contextNodes serves as the context node, so the
     * list must not be empty.
     */
    public final ArrayList getResultList(ArrayList contextNodes) {
        ArrayList result = null;
        if (m_iNodeType == 2) {
            result = ((TElUnionExprNode) (this)).getResList(contextNodes);
        }  else if (m_iNodeType == 3) {
            result = ((TElPathExprNode) (this)).getResList(contextNodes);
        }  else if (m_iNodeType == 4) {
            result = ((TElFilterExprNode) (this)).getResList(contextNodes);
        }  else if (m_iNodeType == 5) {
            result = ((TElAbsoluteLocationPathNode) (this)).getResList(contextNodes);
        }  else if (m_iNodeType == 6) {
            result = ((TElRelativeLocationPathNode) (this)).getResList(contextNodes);
        }  else if (m_iNodeType == 8) {
            result = ((TElPredicateNode) (this)).getResList(contextNodes);
        }  else if (m_iNodeType == 20) {
            TElBoolean b = null;
            TElNumber n = null;
            TElString s = null;
            // The finally block frees any boolean, number or string the function produced, even if
            // it throws, because only the node set is returned.
            try {
                int[] xType = new int[1];
                ArrayList[] nodeSet = new ArrayList[1];
                TElBoolean[] bs = new TElBoolean[1];
                TElNumber[] ns = new TElNumber[1];
                TElString[] ss = new TElString[1];
                ((TElFunctionCallNode) (this)).getResult((TElXMLDOMNode) contextNodes.getItem(0), contextNodes, xType, nodeSet, bs, ns, ss);
                result = nodeSet[0];
                b = bs[0];
                n = ns[0];
                s = ss[0];
            }
            finally {
                SBUtils.freeAndNil(new Object[]{b});
                SBUtils.freeAndNil(new Object[]{n});
                SBUtils.freeAndNil(new Object[]{s});
            }
        }
        return result;
    }
    /**
     * Codes 13 to 15 use the arithmetic subclasses and 19 returns the number node's value.
     * Node-set, boolean, literal and function codes are evaluated through getResult and converted.
     * All other codes, including 17, return a new NaN number. The caller owns the returned object.
     */
    public final TElNumber getResultNumber(TElXMLDOMNode contextNode, ArrayList contextNodes) {
        TElNumber result = null;
        if (m_iNodeType == 13) {
            result = ((TElAdditiveExprNode) (this)).getResNumber(contextNode, contextNodes);
        }  else if (m_iNodeType == 14) {
            result = ((TElMultiplicativeExprNode) (this)).getResNumber(contextNode, contextNodes);
        }  else if (m_iNodeType == 15) {
            result = ((TElUnaryExprNode) (this)).getResNumber(contextNode, contextNodes);
        }  else if (m_iNodeType == 19) {
            result = ((TElNumberNode) (this)).getResNumber();
        }  else if ((m_iNodeType >= 2 && m_iNodeType <= 6) || (m_iNodeType >= 8 && m_iNodeType <= 12) || m_iNodeType == 18 || m_iNodeType == 20) {
            int[] xType = new int[1];
            ArrayList[] nodeSet = new ArrayList[1];
            TElBoolean[] b = new TElBoolean[1];
            TElNumber[] n = new TElNumber[1];
            TElString[] s = new TElString[1];
            // Types 13 to 15 and 19 are routed back here directly without reaching this branch, so
            // this getResult call cannot recurse into it.
            getResult(contextNode, contextNodes, xType, nodeSet, b, n, s);
            // The number slot is taken first, so a result of kind 2 passes through unchanged.
            result = n[0];
            // Each case converts with number_func and frees the value it consumed. For example, a
            // boolean true becomes a number with integer part "1".
            switch (xType[0]) {
                case 1:
                    if (b[0] == null) {
                        result = new TElNumber();
                        result.m_bIsNaN = true;
                    }  else {
                        result = number_func(b[0]);
                        SBUtils.freeAndNil(new Object[]{b[0]});
                    }
                    break;
                case 0:
                    if (nodeSet[0] == null) {
                        result = new TElNumber();
                        result.m_bIsNaN = true;
                    }  else {
                        result = number_func(nodeSet[0]);
                        SBUtils.freeAndNil(new Object[]{nodeSet[0]});
                    }
                    break;
                case 3:
                    if (s[0] == null) {
                        result = new TElNumber();
                        result.m_bIsNaN = true;
                    }  else {
                        result = number_func(s[0]);
                        SBUtils.freeAndNil(new Object[]{s[0]});
                    }
                    break;
            }
            // A kind with no matching case, or a number slot left null, ends as a new NaN number,
            // so the method never returns null.
            if (result == null) {
                result = new TElNumber();
                result.m_bIsNaN = true;
            }
        }  else {
            result = new TElNumber();
            result.m_bIsNaN = true;
        }
        return result;
    }
    /**
     * Codes 9 to 12 use the logical and comparison subclasses. Node-set, predicate, arithmetic,
     * literal, number and function codes are evaluated through getResult and converted with
     * boolean_func. Every other code returns a new NaN boolean.
     */
    public final TElBoolean getResultBoolean(TElXMLDOMNode contextNode, ArrayList contextNodes) {
        TElBoolean result = null;
        if (m_iNodeType == 9) {
            result = ((TElOrExprNode) (this)).getResBoolean(contextNode, contextNodes);
        }  else if (m_iNodeType == 10) {
            result = ((TElAndExprNode) (this)).getResBoolean(contextNode, contextNodes);
        }  else if (m_iNodeType == 11) {
            result = ((TElEqualityExprNode) (this)).getResBoolean(contextNode, contextNodes);
        }  else if (m_iNodeType == 12) {
            result = ((TElRelationalExprNode) (this)).getResBoolean(contextNode, contextNodes);
        }  else if ((m_iNodeType >= 2 && m_iNodeType <= 6) || m_iNodeType == 8 || (m_iNodeType >= 13 && m_iNodeType <= 15) || (m_iNodeType >= 18 && m_iNodeType <= 20)) {
            int[] xType = new int[1];
            ArrayList[] nodeSet = new ArrayList[1];
            TElBoolean[] b = new TElBoolean[1];
            TElNumber[] n = new TElNumber[1];
            TElString[] s = new TElString[1];
            getResult(contextNode, contextNodes, xType, nodeSet, b, n, s);
            // A value of boolean kind passes through unchanged; the other kinds are converted and
            // their source is freed.
            result = b[0];
            switch (xType[0]) {
                case 2:
                    if (n[0] == null) {
                        result = new TElBoolean();
                        result.m_bIsNaN = true;
                    }  else {
                        result = boolean_func(n[0]);
                        SBUtils.freeAndNil(new Object[]{n[0]});
                    }
                    break;
                case 0:
                    if (nodeSet[0] == null) {
                        result = new TElBoolean();
                        result.m_bIsNaN = true;
                    }  else {
                        result = boolean_func(nodeSet[0]);
                        SBUtils.freeAndNil(new Object[]{nodeSet[0]});
                    }
                    break;
                case 3:
                    if (s[0] == null) {
                        result = new TElBoolean();
                        result.m_bIsNaN = true;
                    }  else {
                        result = boolean_func(s[0]);
                        SBUtils.freeAndNil(new Object[]{s[0]});
                    }
                    break;
            }
            // Guarantees a non-null result even when the evaluated node reported no usable kind.
            if (result == null) {
                result = new TElBoolean();
                result.m_bIsNaN = true;
            }
        }  else {
            result = new TElBoolean();
            result.m_bIsNaN = true;
        }
        return result;
    }
    /**
     * A literal node (code 18) returns a new string that holds its text. Codes 2 to 6, 8 to 15, 19
     * and 20 are evaluated through getResult and converted with string_func, and any other code
     * gives a NaN string.
     */
    public final TElString getResultString(TElXMLDOMNode contextNode, ArrayList contextNodes) {
        TElString result = null;
        if (m_iNodeType == 18) {
            result = new TElString();
            result.m_bIsNaN = false;
            result.m_sValue = ((TElLiteralNode) (this)).sLiteral;
        }  else if ((m_iNodeType >= 2 && m_iNodeType <= 6) || (m_iNodeType >= 8 && m_iNodeType <= 15) || m_iNodeType == 19 || m_iNodeType == 20) {
            int[] xType = new int[1];
            ArrayList[] nodeSet = new ArrayList[1];
            TElBoolean[] b = new TElBoolean[1];
            TElNumber[] n = new TElNumber[1];
            TElString[] s = new TElString[1];
            getResult(contextNode, contextNodes, xType, nodeSet, b, n, s);
            // A value of string kind passes through unchanged. For a boolean, the text comes from
            // SBConstants.BooleanStrings. For a number, it is built from the sign and digit
            // fields.
            result = s[0];
            switch (xType[0]) {
                case 1:
                    if (b[0] == null) {
                        result = new TElString();
                        result.m_bIsNaN = true;
                    }  else {
                        result = string_func(b[0]);
                        SBUtils.freeAndNil(new Object[]{b[0]});
                    }
                    break;
                case 2:
                    if (n[0] == null) {
                        result = new TElString();
                        result.m_bIsNaN = true;
                    }  else {
                        result = string_func(n[0]);
                        SBUtils.freeAndNil(new Object[]{n[0]});
                    }
                    break;
                case 0:
                    if (nodeSet[0] == null) {
                        result = new TElString();
                        result.m_bIsNaN = true;
                    }  else {
                        result = string_func(nodeSet[0]);
                        SBUtils.freeAndNil(new Object[]{nodeSet[0]});
                    }
                    break;
            }
            if (result == null) {
                result = new TElString();
                result.m_bIsNaN = true;
            }
        }  else {
            result = new TElString();
            result.m_bIsNaN = true;
        }
        return result;
    }
    // xType: 0 = node-set, 1 = boolean, 2 = number, 3 = string
    public final void getResult(TElXMLDOMNode contextNode, ArrayList contextNodes, int[] xType, ArrayList[] nodeSet, TElBoolean[] b, TElNumber[] n, TElString[] s) {
        nodeSet[0] = null;
        b[0] = null;
        n[0] = null;
        s[0] = null;
        xType[0] = -1;
        if (m_iNodeType >= 2 && m_iNodeType <= 6) {
            xType[0] = 0;
            // Node-set kinds are evaluated against a fresh one-element list that holds only
            // contextNode, not the caller's contextNodes. That list is freed once the result is
            // built.
            ArrayList cons = new ArrayList();
            cons.add_2(contextNode);
            nodeSet[0] = getResultList(cons);
            SBUtils.freeAndNil(new Object[]{cons});
        }  else if (m_iNodeType >= 9 && m_iNodeType <= 12) {
            xType[0] = 1;
            b[0] = getResultBoolean(contextNode, contextNodes);
        }  else if ((m_iNodeType >= 13 && m_iNodeType <= 15) || m_iNodeType == 19) {
            xType[0] = 2;
            n[0] = getResultNumber(contextNode, contextNodes);
        }  else if (m_iNodeType == 17) {
            // Variable references fill local one-element arrays, and their contents are then
            // copied into the caller's slots.
            int[] localType = {-1};
            ArrayList[] localNodeSet = {nodeSet[0]};
            TElBoolean[] localBoolean = {b[0]};
            TElNumber[] localNumber = {n[0]};
            TElString[] localString = {s[0]};
            ((TElVariableReferenceNode) (this)).getResultLocal(contextNode, contextNodes, localType, localNodeSet, localBoolean, localNumber, localString);
            xType[0] = localType[0];
            nodeSet[0] = localNodeSet[0];
            b[0] = localBoolean[0];
            n[0] = localNumber[0];
            s[0] = localString[0];
        }  else if (m_iNodeType == 18) {
            // A literal always reports string kind; getResultString reads the literal text and
            // does not use the list argument for this code.
            xType[0] = 3;
            s[0] = getResultString(contextNode, nodeSet[0]);
        }  else if (m_iNodeType == 20) {
            // Function calls choose their own result kind, which is copied out the same way as for
            // variable references.
            int[] localType = {-1};
            ArrayList[] localNodeSet = {nodeSet[0]};
            TElBoolean[] localBoolean = {b[0]};
            TElNumber[] localNumber = {n[0]};
            TElString[] localString = {s[0]};
            ((TElFunctionCallNode) (this)).getResultLocal(contextNode, contextNodes, localType, localNodeSet, localBoolean, localNumber, localString);
            xType[0] = localType[0];
            nodeSet[0] = localNodeSet[0];
            b[0] = localBoolean[0];
            n[0] = localNumber[0];
            s[0] = localString[0];
        }  else {
            throw new EElXMLPathError(725082, "Invalid node type");
        }
    }
    /**
     * Returns the size of the context list as a number, for example 3 for three context nodes; a
     * null list gives NaN.
     */
    protected final TElNumber last_func(ArrayList contextNodes) {
        TElNumber result = null;
        result = new TElNumber();
        if (contextNodes == null) {
            result.m_bIsNaN = true;
        }  else {
            result.m_bIsNaN = false;
            result.setReal(contextNodes.getCount());
        }
        return result;
    }
    /**
     * Finds contextNode in the list by reference and returns its 1-based position, for example 3
     * when it is the third entry. It stays NaN when the list is null or the node is absent.
     */
    protected final TElNumber position_func(TElXMLDOMNode contextNode, ArrayList contextNodes) {
        TElNumber result = null;
        result = new TElNumber();
        result.m_bIsNaN = true;
        if (contextNodes != null) {
            int k = 0;
            while (contextNodes.getCount() > k) {
                if (contextNodes.getItem(k) == contextNode) {
                    result.setReal(k + 1);
                    result.m_bIsNaN = false;
                    break;
                }
                k += 1;
            }
        }
        return result;
    }
    /**
     * Returns the number of entries in the list; a null list gives NaN.
     */
    protected final TElNumber count_func(ArrayList contextNodes) {
        TElNumber result = null;
        result = new TElNumber();
        result.m_bIsNaN = true;
        if (contextNodes != null) {
            if (contextNodes == null) {
                result.m_bIsNaN = true;
            }  else {
                result.m_bIsNaN = false;
                result.setReal(contextNodes.getCount());
            }
        }
        return result;
    }
    /**
     * Converts the number to its string form, looks that up as an ID, then frees the temporary
     * string.
     */
    protected final ArrayList id_func(TElXMLDOMNode contextNode, TElNumber n) {
        ArrayList result = null;
        TElString s = null;
        s = string_func(n);
        if (s == null) {
            result = null;
        }  else {
            result = id_func(contextNode, s);
            SBUtils.freeAndNil(new Object[]{s});
        }
        return result;
    }
    /**
     * Converts the boolean to its string form, looks that up as an ID, then frees the temporary
     * string.
     */
    protected final ArrayList id_func(TElXMLDOMNode contextNode, TElBoolean b) {
        ArrayList result = null;
        TElString s = null;
        s = string_func(b);
        if (s == null) {
            result = null;
        }  else {
            result = id_func(contextNode, s);
            SBUtils.freeAndNil(new Object[]{s});
        }
        return result;
    }
    /**
     * Collects the whole document of contextNode in document order and keeps each node that has an
     * attribute named id, Id or ID whose value equals s exactly. The whole value is compared, so
     * "a b" is not split into two IDs. A node is added at most once, because the attribute scan
     * stops at its first match. The caller owns the new list.
     */
    protected final ArrayList id_func(TElXMLDOMNode contextNode, TElString s) {
        ArrayList result = null;
        result = new ArrayList();
        ArrayList subNodes = new ArrayList();
        // Starting from the owner document covers every node, so the search does not depend on
        // where contextNode sits.
        axis_descendant_or_self(contextNode.getOwnerDocument(), subNodes);
        int i = 0;
        while (subNodes.getCount() > i) {
            int k = 0;
            // Nodes without an attribute map are skipped.
            if (((TElXMLDOMNode) subNodes.getItem(i)).getAttributes() == null) {
                i += 1;
                continue;
            }
            while (((TElXMLDOMNode) subNodes.getItem(i)).getAttributes().getLength() > k) {
                TElXMLDOMNode attr = ((TElXMLDOMNode) subNodes.getItem(i)).getAttributes().getItem_2(k);
                if (system.fpc_unicodestr_compare_equal(attr.getNodeName(), "id") == 0 || system.fpc_unicodestr_compare_equal(attr.getNodeName(), "Id") == 0 || system.fpc_unicodestr_compare_equal(attr.getNodeName(), "ID") == 0) {
                    if (system.fpc_unicodestr_compare_equal(attr.getNodeValue(), s.getValue()) == 0) {
                        result.add_2(subNodes.getItem(i));
                        break;
                    }
                    
                }
                
                k += 1;
            }
            i += 1;
        }
        SBUtils.freeAndNil(new Object[]{subNodes});
        return result;
    }
    /**
     * Uses the string value of each context node as an ID, appends every match to one list, and
     * sorts it with TNodesSortFunc. Duplicates from different IDs are kept. Each per-node list is
     * freed after its entries are copied.
     */
    protected final ArrayList id_func(TElXMLDOMNode contextNode, ArrayList contextNodes) {
        ArrayList result = null;
        result = new ArrayList();
        ArrayList l = null;
        int i = 0;
        while (contextNodes.getCount() > i) {
            l = id_func(contextNode, (TElXMLDOMNode)(contextNodes.getItem(i)));
            if (l == null) {
                Object[] freedResult = {result};
                SBUtils.freeAndNil(freedResult);
                return (ArrayList) freedResult[0];
            }  else {
                int k = 0;
                while (l.getCount() > k) {
                    result.add_2(l.getItem(k));
                    k += 1;
                }
            }
            SBUtils.freeAndNil(new Object[]{l});
            i += 1;
        }
        Collections.sort(result, new TNodesSortFunc());
        return result;
    }
    /**
     * Looks up the string value of the given node as an ID, then frees the temporary string.
     */
    protected final ArrayList id_func(TElXMLDOMNode contextNode, TElXMLDOMNode object) {
        ArrayList result = null;
        TElString s = null;
        s = string_func(object);
        if (s == null) {
            result = null;
        }  else {
            result = id_func(contextNode, s);
            SBUtils.freeAndNil(new Object[]{s});
        }
        return result;
    }
    /**
     * Uses the first node of stream when there is one, otherwise the context node; the result is
     * never NaN. name_func and namespace_uri_func follow the same rule for node name and namespace
     * URI.
     */
    protected final TElString local_name_func(TElXMLDOMNode contextNode, ArrayList stream) {
        TElString result = null;
        result = new TElString();
        result.m_bIsNaN = false;
        if (stream.getCount() <= 0) {
            result.m_sValue = contextNode.getLocalName();
        }  else {
            result.m_sValue = ((TElXMLDOMNode) stream.getItem(0)).getLocalName();
        }
        return result;
    }
    protected final TElString namespace_uri_func(TElXMLDOMNode contextNode, ArrayList stream) {
        TElString result = null;
        result = new TElString();
        result.m_bIsNaN = false;
        if (stream.getCount() <= 0) {
            result.m_sValue = contextNode.getNamespaceURI();
        }  else {
            result.m_sValue = ((TElXMLDOMNode) stream.getItem(0)).getNamespaceURI();
        }
        return result;
    }
    protected final TElString name_func(TElXMLDOMNode contextNode, ArrayList stream) {
        TElString result = null;
        result = new TElString();
        result.m_bIsNaN = false;
        if (stream.getCount() <= 0) {
            result.m_sValue = contextNode.getNodeName();
        }  else {
            result.m_sValue = ((TElXMLDOMNode) stream.getItem(0)).getNodeName();
        }
        return result;
    }
    /**
     * Builds text from the sign flag and the integer and fraction digit strings held by TElNumber.
     * A zero value gives "0" whatever the sign, and an empty integer part gives "0". Example:
     * negative with m_sInt "3" and m_sFraction "25" gives "-3.25". A NaN argument gives a NaN
     * string without setting a value.
     */
    protected final TElString string_func(TElNumber arg) {
        TElString result = null;
        result = new TElString();
        result.m_bIsNaN = arg.isNaN();
        if (!result.m_bIsNaN) {
            if (arg.getReal() == 0.0) {
                result.m_sValue = "0";
            }  else {
                if (arg.m_bIsNegatif) {
                    result.m_sValue = "-";
                }
                if (SBXMLPath.elLength(arg.m_sInt) != 0) {
                    String[] buffer = new String[1];
                    system.fpc_initialize_array_unicodestring(buffer,0); buffer[0] = result.m_sValue;
                    system.fpc_unicodestr_concat(buffer, result.m_sValue, arg.m_sInt);
                    result.m_sValue = buffer[0];
                }  else {
                    String[] buffer = new String[1];
                    system.fpc_initialize_array_unicodestring(buffer,0); buffer[0] = result.m_sValue;
                    system.fpc_unicodestr_concat(buffer, result.m_sValue, "0");
                    result.m_sValue = buffer[0];
                }
                if (SBXMLPath.elLength(arg.m_sFraction) != 0) {
                    String[] buffer = new String[1];
                    system.fpc_initialize_array_unicodestring(buffer,0); buffer[0] = result.m_sValue;
                    String[] parts = new String[3];
                    system.fpc_initialize_array_unicodestring(parts,0);
                    parts[0] = result.m_sValue;
                    parts[1] = ".";
                    parts[2] = arg.m_sFraction;
                    system.fpc_unicodestr_concat_multi(buffer, parts);
                    result.m_sValue = buffer[0];
                }
                
            }
            
        }
        return result;
    }
    protected final TElString string_func(TElBoolean arg) {
        TElString result = null;
        result = new TElString();
        // The boolean value picks index 1 or 0 of BooleanStrings; the NaN flag is copied from the
        // argument.
        result.m_sValue = SBConstants.BooleanStrings[arg.getValue() ? 1 : 0];
        result.m_bIsNaN = arg.isNaN();
        return result;
    }
    /**
     * The text is the node value from xGetNodeValue, and the result is never NaN.
     */
    protected final TElString string_func(TElXMLDOMNode node) {
        TElString result = null;
        result = new TElString();
        result.m_sValue = SBXMLPath.xGetNodeValue(node);
        result.m_bIsNaN = false;
        return result;
    }
    protected final TElString string_func(ArrayList stream) {
        TElString result = null;
        result = new TElString();
        if (stream.getCount() <= 0) {
            result.m_sValue = "false";
        }  else {
            boolean isEmpty = SBXMLPath.elLength(SBXMLPath.xGetNodeValue(((TElXMLDOMNode) stream.getItem(0))))==0;
            if (isEmpty) {
                result.m_sValue = SBConstants.BooleanStrings[0];
            }  else {
                result.m_sValue = SBConstants.BooleanStrings[1];
            }
            
        }
        result.m_bIsNaN = false;
        return result;
    }
    /**
     * Every entry of args must be a TElString. The texts are joined in order, for example "a" and
     * "b" give "ab". The first NaN entry marks the result NaN and stops the loop, keeping the text
     * joined so far.
     */
    protected final TElString concat_func(ArrayList args) {
        TElString result = null;
        result = new TElString();
        result.m_bIsNaN = false;
        int i = 0;
        while (args.getCount() > i) {
            if (((TElString) args.getItem(i)).isNaN()) {
                result.m_bIsNaN = true;
                break;
            }
            String[] buffer = new String[1];
            system.fpc_initialize_array_unicodestring(buffer,0); buffer[0] = result.m_sValue;
            system.fpc_unicodestr_concat(buffer, result.m_sValue, ((TElString) args.getItem(i)).m_sValue);
            result.m_sValue = buffer[0];
            i += 1;
        }
        return result;
    }
    /**
     * Copies as many leading characters of a as b has and compares them with b. For example, a
     * "abc" and b "ab" copy "ab", so the result is true. If either argument is NaN the result is
     * false and is not marked NaN.
     */
    protected final TElBoolean starts_with_func(TElString a, TElString b) {
        TElBoolean result = null;
        result = new TElBoolean();
        result.m_bIsNaN = false;
        result.m_bValue = false;
        if ((a.isNaN())||(b.isNaN())) {
            
        }  else {
            boolean differs = system.fpc_unicodestr_compare_equal(SBXMLPath.xElCopy(a.m_sValue, 1, SBXMLPath.elLength(b.m_sValue)), b.m_sValue)!=0;
            if (differs) {
                result.m_bValue = false;
            }  else {
                result.m_bValue = true;
            }
            
        }
        return result;
    }
    /**
     * xElPos is called with b first and a second, and any position of 1 or more counts as found. A
     * NaN argument gives false, not NaN.
     */
    protected final TElBoolean contains_func(TElString a, TElString b) {
        TElBoolean result = null;
        result = new TElBoolean();
        result.m_bIsNaN = false;
        result.m_bValue = false;
        if ((a.isNaN())||(b.isNaN())) {
            
        }  else {
            boolean notFound = SBXMLPath.xElPos(b.getValue(), a.getValue()) < 1;
            if (notFound) {
                result.m_bValue = false;
            }  else {
                result.m_bValue = true;
            }
            
        }
        return result;
    }
    /**
     * Returns the characters of a before the first occurrence of b. Example: a "1999/04/01" and b
     * "/" give F = 5, and copying 4 characters gives "1999". If b is not found, or either argument
     * is NaN, the new string keeps its initial value.
     */
    protected final TElString substring_before_func(TElString a, TElString b) {
        TElString result = null;
        result = new TElString();
        result.m_bIsNaN = false;
        if ((a.isNaN())||(b.isNaN())) {
            
        }  else {
            int F = SBXMLPath.xElPos(b.getValue(), a.getValue());
            if (F >= 1) {
                result.m_sValue = SBXMLPath.xElCopy(a.getValue(), 1, F - 1);
            }
            
        }
        return result;
    }
    /**
     * Returns the characters of a after the first occurrence of b. Example: a "1999/04/01" and b
     * "/" give F = 5, so the copy starts at 6 and takes 10 - 6 + 1 = 5 characters, giving "04/01".
     */
    protected final TElString substring_after_func(TElString a, TElString b) {
        TElString result = null;
        result = new TElString();
        result.m_bIsNaN = false;
        if ((a.isNaN())||(b.isNaN())) {
            
        }  else {
            int F = SBXMLPath.xElPos(b.getValue(), a.getValue());
            if (F >= 1) {
                result.m_sValue = SBXMLPath.xElCopy(a.getValue(), F + SBXMLPath.elLength(b.getValue()), SBXMLPath.elLength(a.getValue()) - (F + SBXMLPath.elLength(b.getValue())) + 1);
            }
            
        }
        return result;
    }
    /**
     * Rounds start and length with round_func and uses the rounded start directly as the 1-based
     * copy position. With no length, or a NaN length, the copy runs to the end. Example: "12345"
     * with start 1.5 rounds to 2 and copies 5 - 1 = 4 characters, "2345"; adding length 3 gives
     * "234". A NaN string or start leaves the initial value. The rounded temporaries are freed.
     */
    protected final TElString substring_func(TElString a, TElNumber start, TElNumber length) {
        TElString result = null;
        result = new TElString();
        result.m_bIsNaN = false;
        if ((a.isNaN())||(start.isNaN())) {
            
        }  else {
            TElNumber startRound = round_func(start);
            TElNumber lengthRound = length == null ? null : round_func(length);
            if (lengthRound == null || lengthRound.isNaN()) {
                result.m_sValue = SBXMLPath.xElCopy(a.m_sValue, startRound.getInteger(), SBXMLPath.elLength(a.m_sValue) - (startRound.getInteger() - 1));
            }  else {
                result.m_sValue = SBXMLPath.xElCopy(a.m_sValue, startRound.getInteger(), lengthRound.getInteger());
            }
            SBUtils.freeAndNil(new Object[]{startRound});
            SBUtils.freeAndNil(new Object[]{lengthRound});
        }
        return result;
    }
    /**
     * A missing or NaN argument measures the value of the context node instead.
     */
    protected final TElNumber string_length_func(TElXMLDOMNode contextNode, TElString arg) {
        TElNumber result = null;
        result = new TElNumber();
        result.m_bIsNaN = false;
        if (arg == null || arg.m_bIsNaN) {
            result.setReal(SBXMLPath.elLength(SBXMLPath.xGetNodeValue(contextNode)));
        }  else {
            result.setReal(SBXMLPath.elLength(arg.m_sValue));
        }
        return result;
    }
    /**
     * Trims both ends, then replaces each run of whitespace with one space character (32).
     * Example: "  a \t b " becomes "a b". A missing or NaN argument uses the context node's value.
     * The trimmed temporary is released after use.
     */
    protected final TElString normalize_space_func(TElXMLDOMNode contextNode, TElString s) {
        TElString result = null;
        result = new TElString();
        result.m_bIsNaN = false;
        String res = null;
        if (s == null || s.m_bIsNaN) {
            res = cutSpaceHead(cutSpaceTail(SBXMLPath.xGetNodeValue(contextNode)));
        }  else {
            res = cutSpaceHead(cutSpaceTail(s.m_sValue));
        }
        StringBuilder sb = new StringBuilder();
        boolean passed = false;
        int i = 0;
        int len = SBXMLPath.elLength(res);
        if (len >= 1) {
            do {
                if (isWhitespaceChar(res.charAt(i))) {
                    if (!passed) {
                        passed = true;
                        sb.append((char) 32);
                    }
                    
                }  else {
                    passed = false;
                    sb.append(res.charAt(i));
                }
                i += 1;
            } while (!(len <= i));
        }
        result.m_sValue = sb.toString();
        String[] released = new String[1];
        system.fpc_initialize_array_unicodestring(released,0); released[0] = res;
        SBUtils.releaseString(released); res = released[0];
        return result;
    }
    /**
     * For each character of s, finds its first position k in f. If t has a character at k, that
     * character is appended; if f has the character but t is shorter, it is dropped; if f lacks
     * it, it is copied unchanged. Example: s "bar", f "abc", t "AB" gives "BAr". When f repeats a
     * character, its first position wins. None of the three arguments may be null.
     */
    protected final TElString translate_func(TElString s, TElString f, TElString t) {
        TElString result = null;
        result = new TElString();
        result.m_bIsNaN = false;
        int i = 0;
        int si = SBXMLPath.elLength(s.m_sValue);
        if (si >= 1) {
            while (true) {
                boolean isFound = false;
                int k = 0;
                int sk = SBXMLPath.elLength(f.m_sValue);
                if (sk >= 1) {
                    while (true) {
                        if (f.m_sValue.charAt(k) == s.m_sValue.charAt(i)) {
                            isFound = true;
                            if (SBXMLPath.elLength(t.m_sValue) >= k + 1) {
                                String[] buffer = new String[1];
                                system.fpc_initialize_array_unicodestring(buffer,0); buffer[0] = result.m_sValue;
                                system.fpc_unicodestr_concat(buffer, result.m_sValue, system.fpc_uchar_to_unicodestr(t.m_sValue.charAt(k)));
                                result.m_sValue = buffer[0];
                            }
                            break;
                        }
                        if (sk <= k + 1) break;
                        k += 1;
                    }
                }
                if (isFound) {
                    
                }  else {
                    String[] buffer = new String[1];
                    system.fpc_initialize_array_unicodestring(buffer,0); buffer[0] = result.m_sValue;
                    system.fpc_unicodestr_concat(buffer, result.m_sValue, system.fpc_uchar_to_unicodestr(s.m_sValue.charAt(i)));
                    result.m_sValue = buffer[0];
                }
                if (si <= i + 1) break;
                i += 1;
            }
        }
        return result;
    }
    /**
     * A nonzero value gives true, and the NaN flag is copied from the argument.
     */
    protected final TElBoolean boolean_func(TElNumber arg) {
        TElBoolean result = null;
        result = new TElBoolean();
        result.m_bValue = arg.getReal() != 0.0;
        result.m_bIsNaN = arg.isNaN();
        return result;
    }
    /**
     * A non-empty string gives true, and the NaN flag is copied from the argument.
     */
    protected final TElBoolean boolean_func(TElString arg) {
        TElBoolean result = null;
        result = new TElBoolean();
        result.m_bValue = SBXMLPath.elLength(arg.getValue()) > 0;
        result.m_bIsNaN = arg.isNaN();
        return result;
    }
    /**
     * A node whose value is non-empty gives true; the result is never NaN.
     */
    protected final TElBoolean boolean_func(TElXMLDOMNode node) {
        TElBoolean result = null;
        result = new TElBoolean();
        if (SBXMLPath.elLength(SBXMLPath.xGetNodeValue(node)) <= 0) {
            result.m_bValue = false;
        }  else {
            result.m_bValue = true;
        }
        result.m_bIsNaN = false;
        return result;
    }
    /**
     * A non-empty list gives true; the result is never NaN.
     */
    protected final TElBoolean boolean_func(ArrayList stream) {
        TElBoolean result = null;
        result = new TElBoolean();
        if (stream.getCount() == 0) {
            result.m_bValue = false;
        }  else {
            result.m_bValue = true;
        }
        result.m_bIsNaN = false;
        return result;
    }
    protected final TElBoolean true_func() {
        TElBoolean result = null;
        result = new TElBoolean();
        result.m_bValue = true;
        result.m_bIsNaN = false;
        return result;
    }
    protected final TElBoolean false_func() {
        TElBoolean result = null;
        result = new TElBoolean();
        result.m_bValue = false;
        result.m_bIsNaN = false;
        return result;
    }
    /**
     * Checks for an attribute named exactly xml:lang, first on the context node and then on its
     * parent only. The first one found decides, by exact equality with s, so xml:lang="en-US" does
     * not match "en". With no such attribute the result is false.
     */
    protected final TElBoolean lang_func(TElXMLDOMNode contextNode, TElString s) {
        TElBoolean result = null;
        result = new TElBoolean();
        result.m_bIsNaN = false;
        result.m_bValue = false;
        int i = 0;
        if (contextNode.getAttributes() != null) {
            while (contextNode.getAttributes().getLength() > i) {
                if (system.fpc_unicodestr_compare_equal(contextNode.getAttributes().getItem_2(i).getNodeName(), "xml:lang") == 0) {
                    boolean differs = system.fpc_unicodestr_compare_equal(contextNode.getAttributes().getItem_2(i).getNodeValue(), s.getValue())!=0;
                    if (differs) {
                        result.m_bValue = false;
                    }  else {
                        result.m_bValue = true;
                    }
                    return result;
                }
                
                i += 1;
            }
        }
        int i1 = 0;
        if (contextNode.getParentNode() != null && contextNode.getParentNode().getAttributes() != null) {
            while (contextNode.getParentNode().getAttributes().getLength() > i1) {
                if (system.fpc_unicodestr_compare_equal(contextNode.getParentNode().getAttributes().getItem_2(i1).getNodeName(), "xml:lang") == 0) {
                    boolean differs = system.fpc_unicodestr_compare_equal(contextNode.getParentNode().getAttributes().getItem_2(i1).getNodeValue(), s.getValue())!=0;
                    if (differs) {
                        result.m_bValue = false;
                    }  else {
                        result.m_bValue = true;
                    }
                    return result;
                }
                
                i1 += 1;
            }
        }
        
        return result;
    }
    /**
     * Gives the integer part "1" for true and "0" for false with an empty fraction; the NaN flag
     * is copied.
     */
    protected final TElNumber number_func(TElBoolean arg) {
        TElNumber result = null;
        result = new TElNumber();
        result.m_sFraction = "";
        if (!arg.getValue()) {
            result.m_sInt = "0";
        }  else {
            result.m_sInt = "1";
        }
        result.m_bIsNaN = arg.isNaN();
        return result;
    }
    /**
     * Trims the string, and an empty string gives 0. A leading '-' sets the negative flag and is
     * removed. The rest is parsed with TElNumberNode.createNode, and a null node means NaN.
     * Example: " -2.5 " becomes "-2.5", the flag is set, and "2.5" supplies the digit parts. A NaN
     * argument gives NaN without parsing.
     */
    protected final TElNumber number_func(TElString arg) {
        TElNumber result = null;
        result = new TElNumber();
        result.m_bIsNaN = arg.m_bIsNaN;
        if (!result.m_bIsNaN) {
            String value = cutSpaceTail(cutSpaceHead(arg.getValue()));
            if ((value == null ? 0 : value.length()) == 0) {
                result.m_sInt = "0";
            }  else {
                if (value.charAt(0) == (char)45 ) {
                    result.m_bIsNegatif = true;
                    value = SBXMLPath.xElCopy(value, 2, SBXMLPath.elLength(value) - 1);
                }
                
                // Only the integer and fraction strings are copied; the temporary number node is
                // freed right after.
                final TElXPathNode tmpNode = TElNumberNode.createNode(value, null);
                if (tmpNode != null) {
                    result.m_sInt = ((TElNumberNode) tmpNode).Number.m_sInt;
                    result.m_sFraction = ((TElNumberNode) tmpNode).Number.m_sFraction;
                    SBUtils.freeAndNil(new Object[]{tmpNode});
                }  else {
                    result.m_bIsNaN = true;
                }
                
                String[] released = new String[1];
                system.fpc_initialize_array_unicodestring(released,0); released[0] = value;
                SBUtils.releaseString(released); value = released[0];
            }
            
        }
        return result;
    }
    /**
     * A node is converted through its string value, and the temporary string is freed after
     * parsing.
     */
    protected final TElNumber number_func(TElXMLDOMNode arg) {
        TElString tmp = null;
        TElNumber result = null;
        tmp = string_func(arg);
        result = number_func(tmp);
        SBUtils.freeAndNil(new Object[]{tmp});
        return result;
    }
    protected final TElNumber number_func(ArrayList arg) {
        TElString tmp = null;
        TElNumber result = null;
        tmp = string_func(arg);
        result = number_func(tmp);
        SBUtils.freeAndNil(new Object[]{tmp});
        return result;
    }
    /**
     * Adds the numeric value of each node's string value, for example "1" and "2.5" give 3.5, and
     * an empty list gives 0. The first node that does not parse makes the whole sum NaN and stops
     * the loop.
     */
    protected final TElNumber sum_func(ArrayList cons) {
        TElNumber component = null;
        TElNumber result = null;
        result = new TElNumber();
        result.m_bIsNaN = false;
        result.setReal(0.0);
        int i = 0;
        while (cons.getCount() > i) {
            component = number_func((TElXMLDOMNode) cons.getItem(i));
            if (component.m_bIsNaN) {
                result.m_bIsNaN = true;
                SBUtils.freeAndNil(new Object[]{component});
                break;
            }
            result.setReal(component.getReal() + result.getReal());
            SBUtils.freeAndNil(new Object[]{component});
            i += 1;
        }
        return result;
    }
    /**
     * Integer values are returned as they are. For a non-integer, a positive value takes
     * getInteger and a negative one takes getInteger minus one. A NaN argument gives NaN.
     */
    protected final TElNumber floor_func(TElNumber arg) {
        TElNumber result = null;
        result = new TElNumber();
        result.m_bIsNaN = arg.m_bIsNaN;
        if (!result.m_bIsNaN) {
            if (!arg.isInteger()) {
                if (!arg.m_bIsNegatif) {
                    result.setReal(arg.getInteger());
                }  else {
                    result.setReal(arg.getInteger() - 1);
                }
            }  else {
                result.setReal(arg.getReal());
            }
            
        }
        return result;
    }
    /**
     * Integer values are returned as they are. For a non-integer, a positive value takes
     * getInteger plus one and a negative one takes getInteger. A NaN argument gives NaN.
     */
    protected final TElNumber ceiling_func(TElNumber arg) {
        TElNumber result = null;
        result = new TElNumber();
        result.m_bIsNaN = arg.m_bIsNaN;
        if (!result.m_bIsNaN) {
            if (!arg.isInteger()) {
                if (!arg.m_bIsNegatif) {
                    result.setReal(arg.getInteger() + 1);
                }  else {
                    result.setReal(arg.getInteger());
                }
            }  else {
                result.setReal(arg.getReal());
            }
            
        }
        return result;
    }
    /**
     * If getInteger gives 2 for 2.5, then 2 + 0.5 <= 2.5 and the result is 3. If it gives -2 for
     * -2.5, then -2.5 > -2.5 is false and the result is -2, so halves round upward on both sides
     * of zero.
     */
    protected final TElNumber round_func(TElNumber arg) {
        TElNumber result = null;
        result = new TElNumber();
        result.m_bIsNaN = arg.m_bIsNaN;
        if (!result.m_bIsNaN) {
            if (!arg.m_bIsNegatif) {
                if (arg.getInteger()+0.5F <=arg.getReal()) {
                    result.setReal(arg.getInteger() + 1);
                }  else {
                    result.setReal(arg.getInteger());
                }
            }  else {
                if (arg.getInteger()-0.5F >arg.getReal()) {
                    result.setReal(arg.getInteger() - 1);
                }  else {
                    result.setReal(arg.getInteger());
                }
            }
            
        }
        return result;
    }
    /**
     * Adds the ancestors from nearest to farthest, not the node itself. An attribute (type 2)
     * starts from its owner element, which the axis includes. A node that is its own parent is
     * treated as a root.
     */
    protected final void axis_ancestor(TElXMLDOMNode contextNode, ArrayList result) {
        if (contextNode == null) {
            
        }  else {
            if (contextNode.getNodeType() == 2) {
                axis_ancestor_or_self(((TElXMLDOMAttr) contextNode).getOwnerElement(), result);
            }  else {
                if (contextNode.getParentNode() != contextNode) {
                    axis_ancestor_or_self(contextNode.getParentNode(), result);
                }
                
            }
            
        }
        
    }
    /**
     * Adds the node itself, then climbs through parents, or from an attribute to its owner
     * element. The climb ends at a null parent or a node that is its own parent.
     */
    protected final void axis_ancestor_or_self(TElXMLDOMNode contextNode, ArrayList result) {
        if (contextNode == null) {
            
        }  else {
            result.add_2(contextNode);
            if (contextNode.getNodeType() != 2) {
                if ((contextNode.getParentNode() != contextNode) && (contextNode.getParentNode() != null)) {
                    axis_ancestor_or_self(contextNode.getParentNode(), result);
                }
                
            }  else {
                axis_ancestor_or_self(((TElXMLDOMAttr) contextNode).getOwnerElement(), result);
            }
            
        }
        
    }
    /**
     * Adds the node's attributes in map order, skipping each one whose prefix is xmlns. A null
     * node or a node without an attribute map adds nothing.
     */
    protected final void axis_attribute(TElXMLDOMNode node, ArrayList result) {
        if (node == null || node.getAttributes() == null) {
            
        }  else {
            int i = 0;
            while (node.getAttributes().getLength() > i) {
                final boolean isNamespace = system.fpc_unicodestr_compare_equal(node.getAttributes().getItem_2(i).getPrefix(), "xmlns") == 0;
                if (!isNamespace) {
                    result.add_2(node.getAttributes().getItem_2(i));
                }
                
                i += 1;
            }
        }
        
    }
    /**
     * Appends the direct children from the first child through the next-sibling links.
     */
    protected final void axis_child(TElXMLDOMNode contextNode, ArrayList result) {
        if (contextNode == null) {
            
        }  else {
            TElXMLDOMNode node = contextNode.getFirstChild();
            while (node != null) {
                result.add_2(node);
                node = node.getNextSibling();
            }
        }
        
    }
    /**
     * Adds every descendant in document order, leaving out the node itself.
     */
    protected final void axis_descendant(TElXMLDOMNode contextNode, ArrayList result) {
        if (contextNode == null) {
            
        }  else {
            TElXMLDOMNode node = contextNode.getFirstChild();
            while (node != null) {
                axis_descendant_or_self(node, result);
                node = node.getNextSibling();
            }
        }
        
    }
    /**
     * Preorder walk: the node first, then each child's subtree in turn, so recursion depth equals
     * tree depth.
     */
    protected final void axis_descendant_or_self(TElXMLDOMNode contextNode, ArrayList result) {
        if (contextNode == null) {
            
        }  else {
            result.add_2(contextNode);
            TElXMLDOMNode node = contextNode.getFirstChild();
            while (node != null) {
                axis_descendant_or_self(node, result);
                node = node.getNextSibling();
            }
        }
        
    }
    /**
     * Builds the path from the root to contextNode with the root at index 0. From the context node
     * upward, it adds the full subtree of each later sibling. Nearer levels are handled first,
     * which keeps the result in document order. Index 0 is never visited, so siblings of the root
     * are not considered.
     */
    protected final void axis_following(TElXMLDOMNode contextNode, ArrayList result) {
        TElXMLDOMNode node = null;
        TElXMLDOMNode parent = contextNode.getParentNode();
        ArrayList ancestors = new ArrayList();
        // The context node sits at the end of the path, and each parent is inserted in front of
        // it.
        ancestors.insert(0, contextNode);
        while (parent != null) {
            ancestors.insert(0, parent);
            if (parent.getParentNode() != parent) {
                parent = parent.getParentNode();
            }  else {
                parent = null;
            }
        }
        int i = ancestors.getCount() - 1;
        if (i >= 1) {
            do {
                node = ((TElXMLDOMNode) ancestors.getItem(i)).getNextSibling();
                while (node != null) {
                    axis_descendant_or_self(node, result);
                    node = node.getNextSibling();
                }
                i -= 1;
            } while (!(i <= 0));
        }
        SBUtils.freeAndNil(new Object[]{ancestors});
    }
    /**
     * Adds following siblings from nearest to farthest.
     */
    protected final void axis_following_sibling(TElXMLDOMNode contextNode, ArrayList result) {
        while (contextNode.getNextSibling() != null) {
            contextNode = contextNode.getNextSibling();
            result.add_2(contextNode);
        }
        
    }
    /**
     * Climbs from contextNode through its parents and collects attributes whose prefix is xmlns or
     * that are an unprefixed xmlns. An attribute with the same prefix and local name as one
     * already collected is skipped, so the nearest declaration of each name shadows outer ones.
     * The owner document's xml namespace node is then appended.
     */
    protected final void axis_namespace(TElXMLDOMNode contextNode, ArrayList result) {
        TElXMLDOMNode node = contextNode;
        while (node != null) {
            if (node.getAttributes() != null) {
                int i = 0;
                while (node.getAttributes().getLength() > i) {
                    if (system.fpc_unicodestr_compare_equal(node.getAttributes().getItem_2(i).getPrefix(), "xmlns") == 0 || ((node.getAttributes().getItem_2(i).getPrefix() == null ? 0 : node.getAttributes().getItem_2(i).getPrefix().length()) == 0 && system.fpc_unicodestr_compare_equal(node.getAttributes().getItem_2(i).getLocalName(), "xmlns") == 0)) {
                        {
                            boolean found = false;
                            int j = 0;
                            while (result.getCount() > j) {
                                if (system.fpc_unicodestr_compare_equal(node.getAttributes().getItem_2(i).getPrefix(), ((TElXMLDOMNode) result.getItem(j)).getPrefix()) == 0 && system.fpc_unicodestr_compare_equal(node.getAttributes().getItem_2(i).getLocalName(), ((TElXMLDOMNode) result.getItem(j)).getLocalName()) == 0) {
                                    found = true;
                                    break;
                                }
                                j += 1;
                            }
                            if (!found) {
                                result.add_2(node.getAttributes().getItem_2(i));
                            }
                            
                        }
                        
                    }
                    
                    i += 1;
                }
            }
            if (node.getParentNode()!=node) {
                node = node.getParentNode();
            }  else {
                node = null;
            }
        }
        int j = 0;
        while (result.getCount() > j) {
            if (system.fpc_unicodestr_compare_equal(((TElXMLDOMNode) result.getItem(j)).getPrefix(), "xmlns") == 0) {
                String localName = ((TElXMLDOMNode) result.getItem(j)).getLocalName();
                if ((localName == null ? 0 : localName.length()) == 0) {
                    break;
                }
            }
            j += 1;
        }
        // the xml namespace node is always added
        result.add_2(contextNode.getOwnerDocument().getXmlNS());
    }
    /**
     * Walks t's subtree depth first and adds each element that is in scope of the namespace node
     * ns. A subtree is cut off at any node that declares the same prefix and local name on an
     * owner other than ns's.
     */
    protected final void selectNSParentsStartFrom(TElXMLDOMNode ns, TElXMLDOMNode t, ArrayList result) {
        if (t.getAttributes() != null) {
            int i = 0;
            while (t.getAttributes().getLength() > i) {
                if (system.fpc_unicodestr_compare_equal(t.getAttributes().getItem_2(i).getPrefix(), ns.getPrefix()) == 0 && system.fpc_unicodestr_compare_equal(t.getAttributes().getItem_2(i).getLocalName(), ns.getLocalName()) == 0) {
                    if (((TElXMLDOMAttr) ns).getOwnerElement() != t) {
                        return;
                    }
                    
                }
                
                i += 1;
            }
        }
        
        result.add_2(t);
        TElXMLDOMNode ch = t.getFirstChild();
        while (ch != null) {
            selectNSParentsStartFrom(ns, ch, result);
            ch = ch.getNextSibling();
        }
        
    }
    /**
     * A non-attribute node yields its parent, if any. For an attribute, only a namespace
     * declaration yields results: every node in its scope, starting from its owner element, or
     * from the document when it has no owner. An ordinary attribute yields nothing.
     */
    protected final void axis_parent(TElXMLDOMNode contextNode, ArrayList result) {
        if (contextNode.getNodeType() != 2) {
            if (contextNode.getParentNode() != null) {
                result.add_2(contextNode.getParentNode());
            }
            
        }  else {
            boolean isNamespace = system.fpc_unicodestr_compare_equal(contextNode.getPrefix(), "xmlns") == 0 || ((contextNode.getPrefix() == null ? 0 : contextNode.getPrefix().length()) == 0 && system.fpc_unicodestr_compare_equal(contextNode.getLocalName(), "xmlns") == 0);
            if (isNamespace) {
                if (((TElXMLDOMAttr) contextNode).getOwnerElement() == null) {
                    selectNSParentsStartFrom(contextNode, contextNode.getOwnerDocument(), result);
                }  else {
                    selectNSParentsStartFrom(contextNode, ((TElXMLDOMAttr) contextNode).getOwnerElement(), result);
                }
            }
            
        }
        
    }
    /**
     * Builds the root-to-node path as axis_following does. At each level it adds the subtrees of
     * the children that come before the next path entry. Ancestors themselves are left out and the
     * result is in document order. Example: root r with children a and b, context inside b: a's
     * subtree is added, then b's children that come before the path.
     */
    protected final void axis_preceding(TElXMLDOMNode contextNode, ArrayList result) {
        TElXMLDOMNode node = null;
        TElXMLDOMNode parent = contextNode.getParentNode();
        ArrayList ancestors = new ArrayList();
        ancestors.insert(0, contextNode);
        while (parent != null) {
            ancestors.insert(0, parent);
            if (parent.getParentNode() != parent) {
                parent = parent.getParentNode();
            }  else {
                parent = null;
            }
        }
        int last = ancestors.getCount() - 2;
        int i = 0;
        while (i <= last) {
            node = ((TElXMLDOMNode) ancestors.getItem(i)).getFirstChild();
            // Stops at the child that continues the path, so that child's subtree and everything
            // after it are not included.
            while ((node != null) && (ancestors.getItem(i + 1) != node)) {
                axis_descendant_or_self(node, result);
                node = node.getNextSibling();
            }
            i += 1;
        }
        SBUtils.freeAndNil(new Object[]{ancestors});
    }
    /**
     * Adds preceding siblings from nearest to farthest, which is reverse document order.
     */
    protected final void axis_preceding_sibling(TElXMLDOMNode contextNode, ArrayList result) {
        while (contextNode.getPreviousSibling() != null) {
            contextNode = contextNode.getPreviousSibling();
            result.add_2(contextNode);
        }
        
    }
    /**
     * Adds the node itself unless it is null.
     */
    protected final void axis_self(TElXMLDOMNode contextNode, ArrayList result) {
        if (contextNode != null) {
            result.add_2(contextNode);
        }
        
    }
    /**
     * Removes in place every node whose type differs from aType. The index advances only when a
     * node is kept, because removeAt shifts later entries down. Example: types [1, 3, 1] with
     * aType 1 leave [1, 1].
     */
    protected final void processType(int aType, ArrayList asNodes) {
        int i = 0;
        while (asNodes.getCount() > i) {
            if (((TElXMLDOMNode) asNodes.getItem(i)).getNodeType() != aType) {
                asNodes.removeAt(i);
            }  else {
                
                i += 1;
            }
        }
        
    }
    /**
     * Rewrites the list in place. Nodes of type 65539 are kept. Each run of type 3, 4 or 5 nodes
     * is removed and replaced by TElXPathCompoundTextNode entries. Nodes of any other type are
     * removed. Example: [t1, t2, e] with e of type 1 becomes [compound(t1, t2)].
     */
    protected final void processTextType(ArrayList asNodes) {
        int i = 0;
        TElXPathCompoundTextNode cNode = null;
        while (asNodes.getCount() > i) {
            TElXMLDOMNode node = ((TElXMLDOMNode) asNodes.getItem(i));
            if (node.getNodeType() == 65539) {
                i += 1;
                continue;
            }  else if ((node.getNodeType() == 3) || (node.getNodeType() == 4) || (node.getNodeType() == 5)) {
                if (cNode == null) {
                    cNode = new TElXPathCompoundTextNode();
                    // Each compound node is recorded in FOwnedObjects, so this node frees it in
                    // Destroy.
                    FOwnedObjects.add_2(cNode);
                }
                
                // When the current compound node refuses the next text node, it is inserted before
                // that node and a new compound node starts the next run.
                if (!cNode.canAdd(node)) {
                    asNodes.insert(i, cNode);
                    i += 1;
                    cNode = new TElXPathCompoundTextNode();
                    FOwnedObjects.add_2(cNode);
                }
                
                cNode.add(node);
            }  else if (cNode != null) {
                // A non-text node closes the current run, which is inserted at its place; the
                // following removeAt then removes the non-text node itself.
                asNodes.insert(i, cNode);
                i += 1;
                cNode = null;
            }
            
            // Every path that reaches here removes the entry now at i; the removal shifts the list
            // instead of advancing the index.
            asNodes.removeAt(i);
        }
        // A run still open at the end of the list is appended there.
        if (cNode != null) {
            asNodes.add_2(cNode);
        }
        
    }

    /**
     * Leaves every field at its default, without the lists the other constructor creates.
     */
    public TElXPathNode () {}
    public static void fpc_init_typed_consts_helper() 
    {
    }
    /**
     * Runs the empty typed-constant helper once, when the class is loaded.
     */
    static 
    {
        fpc_init_typed_consts_helper();
    }
}
