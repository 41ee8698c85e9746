/*
 * Builds and evaluates one location step of an XPath expression. createNode parses a step string
 * into an axis code, a node-test kind and name parts, and hands any bracketed predicate text to
 * TElPredicateNode.createNode, storing the resulting node as the step's child; on a syntax error
 * the partly built step is released instead of returned. getResList takes a list of context nodes,
 * runs the axis method picked by m_nAxis for each one to collect candidates into a scratch list,
 * filters them by the node test, passes the survivors through the predicate child when there is
 * one, and appends what remains to the output list. The codes and name strings set by createNode
 * are the only state the two methods share.
 */
package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

/**
 * A step node gets node type 7; createNode puts its predicate node, when there is one, into
 * m_listChilds, and getResList reads only index 0 of that list.
 */
public class TElStepNode extends TElXPathNode
{

    /**
     * Returns a new step for sExpr or, for a rejected expression, no step. The text is read as an
     * optional "axis::" or "@" part, then a node test, then everything from the first '[' on as
     * the predicate.
     */
    public static TElXPathNode createNode(
            String sExpr,
            TElXPath aXPath)
    {
        TElXPathNode result;
        TElStepNode Step;
        String Axis;
        String NodeTestStr;
        String NodeTestPrefix;
        String PredicateStr;
        String s;
        String sLiteral;
        int i;

        Axis = "";
        NodeTestStr = "";
        NodeTestPrefix = "";
        PredicateStr = "";
        s = "";
        sLiteral = "";
        result = null;

        Step = null;

        try {
            // Both ends are trimmed first so that " . " or " .. " still match the shortcuts below
            // and the scans start on a real character.
            PredicateStr = cutSpaceTail (cutSpaceHead(sExpr));

            // "." becomes the self axis with the node() test and no predicate.
            if (system.fpc_unicodestr_compare_equal(PredicateStr, ".") == 0) {
                Step = new TElStepNode (aXPath);
                Step.m_nAxis = 13;
                Step.m_nNodeTestType = 5;
                Step.m_sNodeTestNamePrefix = "";
                Step.m_sNodeTestNameLocalName = "";
                result = Step;
                return result;
            } else if (system.fpc_unicodestr_compare_equal(PredicateStr, "..") == 0) {
                Step = new TElStepNode (aXPath);
                Step.m_nAxis = 10;
                Step.m_nNodeTestType = 5;
                Step.m_sNodeTestNamePrefix = "";
                Step.m_sNodeTestNameLocalName = "";
                result = Step;
                return result;
            }

            // An empty or null string after trimming gives the descendant-or-self axis with the
            // node() test.
            if ((PredicateStr == null ? 0 : PredicateStr.length()) == 0) {
                Step = new TElStepNode (aXPath);
                Step.m_nAxis = 6;
                Step.m_nNodeTestType = 5;
                Step.m_sNodeTestNamePrefix = "";
                Step.m_sNodeTestNameLocalName = "";
                result = Step;
                return result;
            }

            //find axis
            i = 1;
            // Positions are 1-based, so charAt(i - 1) is the character at i. The scan stops at the
            // first "::", at a single ':' (a prefix separator, not an axis), at '[' or at the last
            // character; only the "::" case sets Axis, every other stop leaves it empty.
            while (i <= SBXMLPath.elLength(PredicateStr)) {
                if (PredicateStr.charAt(i - 1) == (char) 0x3A) {
                    if (SBXMLPath.elLength(PredicateStr) > i) {
                        if (PredicateStr.charAt(i) == (char) 0x3A) {
                            // For "child::foo[1]" (length 13) the "::" is found at i = 6: Axis =
                            // copy(1, 5) = "child" and the rest is copy(8, 13 - 7 = 6) = "foo[1]".
                            Axis = cutSpaceTail (SBXMLPath.xElCopy(PredicateStr, 1, i - 1));
                            PredicateStr = cutSpaceHead (SBXMLPath.xElCopy(PredicateStr, i + 2,
                                    SBXMLPath.elLength(PredicateStr) - (i + 1)));
                            break;
                        } else {
                            Axis = s;
                            break;
                        }
                    } else {
                        Axis = s;
                        break;
                    }
                }
                // Stopping at '[' keeps a "::" inside a predicate from being taken as the axis:
                // for "a[b::c]" the scan stops at i = 2 with no axis.
                if ((PredicateStr.charAt(i - 1) == (char) 0x5B) || (SBXMLPath.elLength(PredicateStr) <= i)) {
                    Axis = s;
                    break;
                }
                i++;
            }

            Step = new TElStepNode (aXPath);

            // A named axis must be one of the thirteen names below; any other name, such as
            // "sibling", rejects the whole step.
            if (SBXMLPath.elLength(Axis) > 0) {
                if (system.fpc_unicodestr_compare_equal(Axis, "child") == 0)
                    Step.m_nAxis = 4;
                else if (system.fpc_unicodestr_compare_equal(Axis, "descendant") == 0)
                    Step.m_nAxis = 5;
                else if (system.fpc_unicodestr_compare_equal(Axis, "parent") == 0)
                    Step.m_nAxis = 10;
                else if (system.fpc_unicodestr_compare_equal(Axis, "ancestor") == 0)
                    Step.m_nAxis = 1;
                else if (system.fpc_unicodestr_compare_equal(Axis, "following-sibling") == 0)
                    Step.m_nAxis = 8;
                else if (system.fpc_unicodestr_compare_equal(Axis, "preceding-sibling") == 0)
                    Step.m_nAxis = 12;
                else if (system.fpc_unicodestr_compare_equal(Axis, "following") == 0)
                    Step.m_nAxis = 7;
                else if (system.fpc_unicodestr_compare_equal(Axis, "preceding") == 0)
                    Step.m_nAxis = 11;
                else if (system.fpc_unicodestr_compare_equal(Axis, "attribute") == 0)
                    Step.m_nAxis = 3;
                else if (system.fpc_unicodestr_compare_equal(Axis, "namespace") == 0)
                    Step.m_nAxis = 9;
                else if (system.fpc_unicodestr_compare_equal(Axis, "self") == 0)
                    Step.m_nAxis = 13;
                else if (system.fpc_unicodestr_compare_equal(Axis, "descendant-or-self") == 0)
                    Step.m_nAxis = 6;
                else if (system.fpc_unicodestr_compare_equal(Axis, "ancestor-or-self") == 0)
                    Step.m_nAxis = 2;
                else {
                    // The step is released through freeAndNil on an array slot, and Step and the
                    // result take whatever that call leaves in the slot.
                    Object[] tempVar = new Object[] {Step};
                    SBUtils.freeAndNil(tempVar);
                    Step = (TElStepNode) tempVar[0];
                    result = Step;
                    return result;
                };
            } else {
                // Without an explicit axis, a leading '@' is the attribute abbreviation and
                // anything else means the child axis.
                if (PredicateStr.charAt(0) != (char) 0x40) {
                    Step.m_nAxis = 4;
                } else {
                    Step.m_nAxis = 3;
                    // The '@' and any spaces after it are dropped, so "@ id" leaves "id" as the
                    // node test.
                    PredicateStr = cutSpaceHead (SBXMLPath.xElCopy(PredicateStr, 2,
                            SBXMLPath.elLength(PredicateStr) - 1));
                }
            }

            //find NodeTest
            //seek predicate start
            i = 1;
            // The node test ends at the first '['; the predicate text keeps the '[' itself. For
            // "foo[1]" the bracket is at i = 4, giving "foo" and copy(4, 6 - 3 = 3) = "[1]".
            while (i <= SBXMLPath.elLength(PredicateStr)) {
                if (PredicateStr.charAt(i - 1) == (char) 0x5B) {
                    NodeTestStr = cutSpaceTail (SBXMLPath.xElCopy(PredicateStr, 1, i - 1));
                    PredicateStr = SBXMLPath.xElCopy(PredicateStr, i,
                            SBXMLPath.elLength(PredicateStr) - (i - 1));
                    break;
                };
                // Reaching the last character with no '[' means there is no predicate; the empty
                // NodeTestStr makes the next block take the whole string.
                if (SBXMLPath.elLength(PredicateStr) <= i) {
                    NodeTestStr = s;
                    break;
                };
                i++;
            }
            // Moves the whole remaining text into the node test and clears the predicate when no
            // split was made.
            if (SBXMLPath.elLength(NodeTestStr) == 0) {
                NodeTestStr = PredicateStr;
                PredicateStr = s;
            };

            // A bare "*" matches any name, with no namespace prefix.
            if (system.fpc_unicodestr_compare_equal(NodeTestStr, "*") == 0) {
                Step.m_nNodeTestType = 1;
                Step.m_sNodeTestNamePrefix = "";
                Step.m_sNodeTestNameLocalName = "*";
            } else {
                // getNCName returns the name and hands back the rest of the string
                String[] tempStr = new String[] {""};
                // What follows the leading name, after trimming, picks the form: nothing for a
                // plain name, '(' for a kind test, ':' for a prefixed name.
                NodeTestPrefix = getNCName(NodeTestStr, tempStr);
                NodeTestStr = cutSpaceHead(tempStr[0]);
                // The result is still null here, so a node test that does not start with a name
                // returns null.
                if (SBXMLPath.elLength(NodeTestPrefix) == 0) {
                    TElXPathNode tempVar2 = Step;
                    TElXPathNode.destroyNode (tempVar2);
                    Step = (TElStepNode) tempVar2;
                    return result;
                };
                // A plain name such as "foo" is a name test with an empty prefix.
                if (SBXMLPath.elLength(NodeTestStr) == 0) {
                    Step.m_nNodeTestType = 1;
                    Step.m_sNodeTestNamePrefix = "";
                    Step.m_sNodeTestNameLocalName = NodeTestPrefix;
                } else {
                    // A kind test needs the text to end with ')'.
                    if (NodeTestStr.charAt(0) == (char) 0x28) {
                        if (NodeTestStr.charAt(SBXMLPath.elLength(NodeTestStr) - 1) == (char) 0x29) {
                            // Empty brackets, as in "text()", have length 2; "text( )" passes
                            // through the whitespace check on the text between the brackets.
                            if ((SBXMLPath.elLength(NodeTestStr) == 2) ||
                                    isSpace(SBXMLPath.xElCopy(NodeTestStr, 2,
                                            SBXMLPath.elLength(NodeTestStr) - 2))) {
                                if (system.fpc_unicodestr_compare_equal(NodeTestPrefix, "text") == 0) {
                                    Step.m_nNodeTestType = 3;
                                    Step.m_sNodeTestNamePrefix = "";
                                    Step.m_sNodeTestNameLocalName = "";
                                } else if (system.fpc_unicodestr_compare_equal(NodeTestPrefix, "comment") == 0) {
                                    Step.m_nNodeTestType = 2;
                                    Step.m_sNodeTestNamePrefix = "";
                                    Step.m_sNodeTestNameLocalName = "";
                                } else if (system.fpc_unicodestr_compare_equal(NodeTestPrefix, "node") == 0) {
                                    Step.m_nNodeTestType = 5;
                                    Step.m_sNodeTestNamePrefix = "";
                                    Step.m_sNodeTestNameLocalName = "";
                                } else if (system.fpc_unicodestr_compare_equal(NodeTestPrefix, "processing-instruction") == 0) {
                                    Step.m_nNodeTestType = 4;
                                    Step.m_sNodeTestNamePrefix = "";
                                    Step.m_sNodeTestNameLocalName = "";
                                } else {
                                    // Any other name with empty brackets, for example "foo()", is
                                    // rejected.
                                    TElXPathNode tempVar2 = Step;
                                    TElXPathNode.destroyNode (tempVar2);
                                    Step = (TElStepNode) tempVar2;
                                    return result;
                                }
                            } else if (system.fpc_unicodestr_compare_equal(NodeTestPrefix, "processing-instruction") == 0) {
                                // Drops the '(' but keeps the ')': "('x')" becomes "'x')".
                                NodeTestStr = SBXMLPath.xElCopy(NodeTestStr, 2, SBXMLPath.elLength(NodeTestStr) - 1);
                                String[] tempStr2 = new String[] {NodeTestStr};
                                String[] tempStr3 = new String[] {""};
                                // getLiteral reads a quoted literal from the front, returning the
                                // literal and the text after it through the arrays; the step is
                                // accepted only for a non-empty literal followed by exactly ")".
                                boolean isLiteral = getLiteral(NodeTestStr, tempStr2, tempStr3);
                                NodeTestStr = tempStr2[0];
                                sLiteral = tempStr3[0];
                                if (isLiteral) {
                                    if ((SBXMLPath.elLength(sLiteral) > 0) &&
                                            (system.fpc_unicodestr_compare_equal(NodeTestStr, ")") == 0)) {
                                        Step.m_nNodeTestType = 4;
                                        // The literal is kept in the prefix field, and the local
                                        // name gets s, which is still empty on this path.
                                        Step.m_sNodeTestNamePrefix = sLiteral;
                                        Step.m_sNodeTestNameLocalName = s;
                                    } else {
                                        TElXPathNode tempVar2 = Step;
                                        TElXPathNode.destroyNode (tempVar2);
                                        Step = (TElStepNode) tempVar2;
                                        return result;
                                    }
                                } else {
                                    TElXPathNode tempVar2 = Step;
                                    TElXPathNode.destroyNode (tempVar2);
                                    Step = (TElStepNode) tempVar2;
                                    return result;
                                }
                            } else {
                                TElXPathNode tempVar2 = Step;
                                TElXPathNode.destroyNode (tempVar2);
                                Step = (TElStepNode) tempVar2;
                                return result;
                            }
                        }
                        // without a closing parenthesis the default node test is kept
                    } else {
                        // After a name only '(' or ':' may follow, so "foo bar" is rejected.
                        if (NodeTestStr.charAt(0) != (char) 0x3A) {
                            TElXPathNode tempVar2 = Step;
                            TElXPathNode.destroyNode (tempVar2);
                            Step = (TElStepNode) tempVar2;
                            return result;
                        } else {
                            // "p:*" matches any local name in the namespace bound to p.
                            if (system.fpc_unicodestr_compare_equal(NodeTestStr, ":*") == 0) {
                                Step.m_nNodeTestType = 1;
                                Step.m_sNodeTestNamePrefix = NodeTestPrefix;
                                Step.m_sNodeTestNameLocalName = "*";
                            } else {
                                // Drops the ':' so that for "p:foo" the text ":foo" leaves "foo"
                                // to be read as the local name.
                                s = SBXMLPath.xElCopy(NodeTestStr, 2, SBXMLPath.elLength(NodeTestStr) - 1);

                                String[] tempStr2 = new String[] {NodeTestStr};
                                s = getNCName(s, tempStr2);
                                NodeTestStr = tempStr2[0];
                                // The prefixed form needs a non-empty local name after the ':'.
                                if (SBXMLPath.elLength(s) > 0) {
                                    Step.m_nNodeTestType = 1;
                                    Step.m_sNodeTestNamePrefix = NodeTestPrefix;
                                    Step.m_sNodeTestNameLocalName = s;
                                } else {
                                    TElXPathNode tempVar2 = Step;
                                    TElXPathNode.destroyNode (tempVar2);
                                    Step = (TElStepNode) tempVar2;
                                    return result;
                                }
                            }
                        }
                    }
                }
            }
            //find predicates
            if (SBXMLPath.elLength(PredicateStr) > 0) {
                // The predicate text still starts with '['; parsing it is left to
                // TElPredicateNode, and a null from it rejects the step.
                result = TElPredicateNode.createNode(PredicateStr, aXPath);
                if (result == null) {
                    TElXPathNode tempVar2 = Step;
                    TElXPathNode.destroyNode (tempVar2);
                    Step = (TElStepNode) tempVar2;
                    return result;
                }
                // Stored as the step's child, where getResList picks it up at index 0.
                Step.m_listChilds.add_2(result);
            };

            // Only reached when every part parsed; the predicate node, if any, is now owned by the
            // step.
            result = Step;
            return result;
        } finally  {
            // Running in finally, these releases happen on every return path, including the early
            // rejections.
            SBUtils.releaseString(new String[] {PredicateStr});
            SBUtils.releaseString(new String[] {Axis});
            SBUtils.releaseString(new String[] {NodeTestStr});
            SBUtils.releaseString(new String[] {sLiteral});
            SBUtils.releaseString(new String[] {NodeTestPrefix});
            SBUtils.releaseString(new String[] {s});
        }
    }

    /**
     * A new step defaults to the self axis with the node() test and empty names, the same values
     * the "." shortcut sets.
     */
    public TElStepNode(TElXPath aXPath) {
        super(aXPath);
        m_iNodeType = 7;
        m_nAxis = 13;
        m_nNodeTestType = 5;
        m_sNodeTestNamePrefix = SBXMLDefs.EmptyXMLString;
        m_sNodeTestNameLocalName = SBXMLDefs.EmptyXMLString;
    }

    /**
     * Returns a new list the caller owns. Candidates are gathered, filtered and passed through the
     * predicate one context node at a time, so a predicate only sees the nodes reached from a
     * single input node. The same node can be appended once per input node that reaches it; no
     * check for repeats is made here.
     */
    public final ArrayList getResList(ArrayList aInList) {
        ArrayList resList;
        AxisProcVar AxisProc;
        int i;
        ArrayList testedList;
        ArrayList predicateResList;

        resList = new ArrayList();
        AxisProc = new AxisProcVar();

        // Each axis code maps to a method of this class looked up by name with a (TElXMLDOMNode,
        // ArrayList) signature; that method receives testedList and adds its candidates to it.
        switch (m_nAxis) {
            case 1:
                AxisProc = new AxisProcVar (this, "axis_ancestor", new Class[] {TElXMLDOMNode.class, ArrayList.class});
                break;
            case 11:
                AxisProc = new AxisProcVar (this, "axis_preceding", new Class[] {TElXMLDOMNode.class, ArrayList.class});
                break;
            case 10:
                AxisProc = new AxisProcVar (this, "axis_parent", new Class[] {TElXMLDOMNode.class, ArrayList.class});
                break;
            case 9:
                AxisProc = new AxisProcVar (this, "axis_namespace", new Class[] {TElXMLDOMNode.class, ArrayList.class});
                break;
            case 8:
                AxisProc = new AxisProcVar (this, "axis_following_sibling", new Class[] {TElXMLDOMNode.class, ArrayList.class});
                break;
            case 7:
                AxisProc = new AxisProcVar (this, "axis_following", new Class[] {TElXMLDOMNode.class, ArrayList.class});
                break;
            case 6:
                AxisProc = new AxisProcVar (this, "axis_descendant_or_self", new Class[] {TElXMLDOMNode.class, ArrayList.class});
                break;
            case 5:
                AxisProc = new AxisProcVar (this, "axis_descendant", new Class[] {TElXMLDOMNode.class, ArrayList.class});
                break;
            case 4:
                AxisProc = new AxisProcVar (this, "axis_child", new Class[] {TElXMLDOMNode.class, ArrayList.class});
                break;
            case 3:
                AxisProc = new AxisProcVar (this, "axis_attribute", new Class[] {TElXMLDOMNode.class, ArrayList.class});
                break;
            case 2:
                AxisProc = new AxisProcVar (this, "axis_ancestor_or_self", new Class[] {TElXMLDOMNode.class, ArrayList.class});
                break;
            case 12:
                AxisProc = new AxisProcVar (this, "axis_preceding_sibling", new Class[] {TElXMLDOMNode.class, ArrayList.class});
                break;
            case 13:
                AxisProc = new AxisProcVar (this, "axis_self", new Class[] {TElXMLDOMNode.class, ArrayList.class});
                break;
        }

        // Codes outside 1 to 13 keep the default AxisProcVar; evaluation runs only when
        // method.code is set, and otherwise the empty resList is returned.
        if (AxisProc.method.code != null) {

            testedList = new ArrayList();
            try  {
                for (i = 0; i <= aInList.getCount() - 1; i++) {
                    // testedList is empty here, since it is cleared after each context node, so it
                    // holds only the candidates of this node.
                    AxisProc.invoke((TElXMLDOMNode)aInList.getItem(i), testedList);

                    switch (m_nNodeTestType) {
                        case 1:
                            // The outer test separates the four name-test forms: "p:name", "p:*"
                            // and "name" go through the branches below, while a bare "*" goes to
                            // the else branch.
                            if (SBXMLPath.elLength(m_sNodeTestNamePrefix) != 0 || system.fpc_unicodestr_compare_equal(m_sNodeTestNameLocalName, "*") != 0) {
                                if (SBXMLPath.elLength(m_sNodeTestNamePrefix) != 0) {
                                    if (system.fpc_unicodestr_compare_equal(m_sNodeTestNameLocalName, "*") != 0) {
                                        // The index moves on only when an item is kept, because
                                        // removeAt shifts the later items down: removing b from
                                        // [a, b, c] at index 1 puts c at index 1 to be checked
                                        // next.
                                        int _i = 0;
                                        while (testedList.getCount() > _i) {
                                            // The prefix is resolved through findNamespace for
                                            // each candidate node, and both the namespace URI and
                                            // the local name must match.
                                            if ((system.fpc_unicodestr_compare_equal(((TElXMLDOMNode)testedList.getItem(_i)).getNamespaceURI(), m_XPath.findNamespace(m_sNodeTestNamePrefix, (TElXMLDOMNode) testedList.getItem(_i))) == 0) && system.fpc_unicodestr_compare_equal(((TElXMLDOMNode)testedList.getItem(_i)).getLocalName(), m_sNodeTestNameLocalName) == 0) {
                                                _i++;
                                            } else {
                                                testedList.removeAt(_i);
                                            }
                                        }
                                    } else {
                                        int _i = 0;
                                        while (testedList.getCount() > _i) {
                                            if (system.fpc_unicodestr_compare_equal(((TElXMLDOMNode)testedList.getItem(_i)).getNamespaceURI(), m_XPath.findNamespace(m_sNodeTestNamePrefix, (TElXMLDOMNode) testedList.getItem(_i))) == 0) {
                                                _i++;
                                            } else {
                                                testedList.removeAt(_i);
                                            }
                                        }
                                        // "p:*" keeps only items of type 1 after the namespace
                                        // filter, except on the attribute and namespace axes.
                                        if ((m_nAxis != 3) && (m_nAxis != 9)) {
                                            processType(1, testedList);
                                        }
                                    }
                                } else {
                                    int _i = 0;
                                    while (testedList.getCount() > _i) {
                                        // An unprefixed name is compared against the namespace
                                        // findNamespace gives for an empty prefix with no node
                                        // passed.
                                        if ((system.fpc_unicodestr_compare_equal(((TElXMLDOMNode)testedList.getItem(_i)).getNamespaceURI(), m_XPath.findNamespace("")) == 0) && (system.fpc_unicodestr_compare_equal(((TElXMLDOMNode)testedList.getItem(_i)).getLocalName(), m_sNodeTestNameLocalName) == 0)) {
                                            _i++;
                                        } else {
                                            testedList.removeAt(_i);
                                        }
                                    }
                                }
                            } else {
                                // A bare "*" keeps everything on the attribute and namespace axes
                                // and filters by processType(1) on every other axis.
                                if (system.fpc_unicodestr_compare_equal(m_sNodeTestNameLocalName, "*") == 0) {
                                    if ((m_nAxis != 3) && (m_nAxis != 9)) {
                                        processType(1, testedList);
                                    }
                                }
                            }
                            break;
                        case 4:
                            // processing-instruction() filters through processType with 7, whether
                            // or not a literal was given; the literal stored in the prefix field
                            // is not read here.
                            processType(7, testedList);
                            break;
                        case 3:
                            // text() has its own filter, processTextType, instead of processType.
                            processTextType(testedList);
                            break;
                        case 2:
                            processType(8, testedList);
                            break;
                        // node() applies no filter, so every candidate of the axis is kept.
                        case 5:
                            break;
                    }

                    // An empty candidate list skips the predicate and adds nothing.
                    if (testedList.getCount() > 0)
                        if (this.m_listChilds.getCount() > 0) {
                            // The predicate node returns a new list built from testedList, which
                            // is then cleared for the next context node.
                            predicateResList = ((TElPredicateNode)(this).m_listChilds.getItem(0)).getResList(testedList);
                            testedList.clear();
                            // A null from the predicate frees resList and stops the loop, so the
                            // method returns whatever freeAndNil leaves in resList.
                            if (predicateResList == null) {
                                Object[] tempVar = new Object[] {resList};
                                SBUtils.freeAndNil(tempVar);
                                resList = (ArrayList) tempVar[0];
                                break;
                            }
                            // The predicate results are copied into resList, and the list the
                            // predicate returned is freed here, so this method owns it.
                            for (int _i = 0; _i <= predicateResList.getCount()-1 ; _i++)
                                resList.add_2(predicateResList.getItem(_i));
                            Object[] tempVar2 = new Object[] {predicateResList};
                            SBUtils.freeAndNil(tempVar2);
                            predicateResList = (ArrayList) tempVar2[0];
                        } else {
                            // Without a predicate all filtered candidates are copied and the
                            // scratch list is cleared for the next context node.
                            for (int _i = 0; _i <= testedList.getCount() - 1; _i++)
                                resList.add_2(testedList.getItem(_i));
                            testedList.clear();
                        }
                }
            } finally {
                // The scratch list is freed in finally, so it is released even when an axis method
                // or a filter throws.
                Object[] tempVar3 = new Object[] {testedList};
                SBUtils.freeAndNil(tempVar3);
                testedList = (ArrayList) tempVar3[0];
            }
        }

        return resList;
    }

    @Override
    public void Destroy() {
        String[] tempStr = new String[] {m_sNodeTestNamePrefix};
        SBUtils.releaseString(tempStr);
        m_sNodeTestNamePrefix = tempStr[0];
        String[] tempStr2 = new String[] {m_sNodeTestNameLocalName};
        SBUtils.releaseString(tempStr2);
        m_sNodeTestNameLocalName = tempStr2[0];
        super.Destroy();
    }

    // 1 ancestor, 2 ancestor-or-self, 3 attribute, 4 child, 5 descendant,
    // 6 descendant-or-self, 7 following, 8 following-sibling, 9 namespace,
    // 10 parent, 11 preceding, 12 preceding-sibling, 13 self
    short m_nAxis;

    // 1 name test, 2 comment(), 3 text(), 4 processing-instruction(), 5 node()
    short m_nNodeTestType;

    /**
     * Holds the namespace prefix of a name test, or the literal of processing-instruction('x');
     * empty for kind tests and unprefixed names.
     */
    String m_sNodeTestNamePrefix;

    /**
     * Holds the local name of a name test or "*"; empty for kind tests, including
     * processing-instruction with a literal.
     */
    String m_sNodeTestNameLocalName;

    /**
     * Unlike the constructor taking aXPath, this one sets no axis, node test or names, so those
     * fields keep Java's defaults of 0 and null.
     */
    public TElStepNode() {
    }

    static {
        // Runs when the class loads; the helper it calls has an empty body, so no constants are
        // set here.
        fpc_init_typed_consts_helper();
    }

    /**
     * Empty body: calling it has no effect.
     */
    public static void fpc_init_typed_consts_helper() {
    }

}
