/*
 * Collects shared constants and small static helpers for XPath-style work over the TElXMLDOMNode
 * tree. These cover message strings and numeric codes for axes, node tests, parse-node kinds and
 * operators. The string helpers wrap SBStrUtils and the runtime system class, and xGetNodeValue
 * reads a node's value. The class keeps no state, so the helpers can be called in any order.
 */
package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;

public final class SBXMLPath {
    final static String SXMLIncorrectValue = "Incorrect value";
    final static String SXMLInvalidNodeType = "Invalid node type";

    /**
     * Evaluates to 65536 + 3 = 65539. That lies outside the short range used by the other
     * node-test codes, so no ntNodeType value can equal it, which is why it is declared as an int.
     */
    final static int ntXPathCompoundText = 65536 + SBXMLPath.ntNodeTypeText;

    /**
     * Codes repeat across prefixes (aetAdd, atAncestor, eetEqual, metMul, ntNameTest, pntUnknown
     * and retLess are all 1), so a value has meaning only within its own prefix group and must not
     * be compared across groups.
     */
    public final static short aetAdd = 1;
    public final static short atAncestor = 1;
    public final static short atAncestor_or_self = 2;
    public final static short atAttribute = 3;
    public final static short atChild = 4;
    public final static short atDescendant = 5;
    public final static short atDescendant_or_self = 6;
    public final static short atFollowing = 7;
    public final static short atFollowing_sibling = 8;
    public final static short atNamespace = 9;
    public final static short atParent = 10;
    public final static short atPreceding = 11;
    public final static short atPreceding_sibling = 12;
    public final static short atSelf = 13;
    public final static short eetEqual = 1;
    public final static short eetUnequal = 2;
    public final static short metDiv = 2;
    public final static short metMod = 3;
    public final static short metMul = 1;
    public final static short ntNameTest = 1;
    public final static short ntNodeTypeComent = 2;
    public final static short ntNodeTypeNode = 5;
    public final static short ntNodeTypeProcessingInstruction = 4;
    public final static short ntNodeTypeText = 3;
    public final static short pntAbsoluteLocationPath = 5;
    public final static short pntAdditiveExpr = 13;
    public final static short pntAndExpr = 10;
    public final static short pntEqualityExpr = 11;
    public final static short pntFilterExpr = 4;
    public final static short pntFunctionCall = 20;
    public final static short pntLiteral = 18;
    public final static short pntMultiplicativeExpr = 14;
    public final static short pntNumber = 19;
    public final static short pntOrExpr = 9;
    public final static short pntPathExpr = 3;
    public final static short pntPredicate = 8;
    public final static short pntPrimaryExpr = 16;
    public final static short pntRelationalExpr = 12;
    public final static short pntRelativeLocationPath = 6;
    public final static short pntStep = 7;
    public final static short pntUnaryExpr = 15;
    public final static short pntUnionExpr = 2;
    public final static short pntUnknown = 1;
    public final static short pntVariableReference = 17;
    public final static short retAdvance = 2;
    public final static short retAdvanceOrEqual = 4;
    public final static short retLess = 1;
    public final static short retLessOrEqual = 3;
    public final static short retSub = 2;

    /**
     * The parameter order is the reverse of the call: the needle comes first here but second in
     * stringIndexOf. Callers must keep this order, or the search runs backwards.
     */
    static final int xElPos(String substring, String str) {
        return SBStrUtils.stringIndexOf(str, substring);
    }

    /**
     * Turns null into 0, so callers can treat a missing string as empty without checking for null
     * first.
     */
    static final int elLength(String el) {
        return el == null ? 0 : el.length();
    }

    /**
     * Both bounds go straight to SBStrUtils.stringSubstring, and the local variable only holds its
     * result.
     */
    static final String xElCopy(String el, int startInc, int endExc) {
        String res = SBStrUtils.stringSubstring(el, startInc, endExc);
        return res;
    }

    /**
     * Strings cannot change, so the edited copy is written back into el[0]. The one-element array
     * works as an in-out reference, and only slot 0 is read or replaced.
     */
    static final void xElSetChar(String[] el, int index, char c) {
        String s = el[0];
        el[0] = system.fpc_unicodestr_setchar(s, index, c);
    }

    /**
     * Passing a null node throws NullPointerException at getNodeType. The cast on the type-1
     * branch needs the node to be a TElXMLDOMElement, or it throws ClassCastException.
     */
    static final String xGetNodeValue(TElXMLDOMNode node) {

        // element nodes yield their text content, all others their node value
        if (node.getNodeType() != 1)
            return node.getNodeValue();
        else
            return SBXMLUtils.getTextFromXMLElement((TElXMLDOMElement) node);
    }

}
