/*
 * Orders DOM nodes by document position. compare builds each node's ancestor chain from the top
 * down, with an attribute stepping to its owner element. It then skips the shared prefix and
 * decides at the first entry that differs. An ancestor sorts before its descendants, an attribute
 * sorts before a non-attribute sibling, and otherwise the lower relative index comes first.
 */
package obnorix.XML;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

class TNodesSortFunc extends TObject implements Comparator {
    @Override
    public final int compare(Object p1, Object p2) {
        int result = 0;
        TElXMLDOMNode Node1 = null;
        TElXMLDOMNode Node2 = null;
        ArrayList Parents1 = null;
        ArrayList Parents2 = null;
        int i = 0;
        Node1 = (TElXMLDOMNode) p1;
        Node2 = (TElXMLDOMNode) p2;

        result = 0;

        // The same reference compares equal without any chains being built.
        if (Node1 == Node2) {
            return result;
        }

        Parents1 = new ArrayList();

        try {
            // node type 2 is an attribute, whose parent is its owner element
            while (Node1 != null) {
                Parents1.insert(0, Node1);

                if (Node1.getNodeType() == 2) {
                    Node1 = ((TElXMLDOMAttr) Node1).getOwnerElement();
                } else if (Node1.getParentNode() != Node1) {
                    Node1 = Node1.getParentNode();
                } else {
                    Node1 = null;
                }
            }

            Parents2 = new ArrayList();

            try {
                while (Node2 != null) {
                    Parents2.insert(0, Node2);

                    if (Node2.getNodeType() == 2) {
                        Node2 = ((TElXMLDOMAttr) Node2).getOwnerElement();
                    } else if (Node2.getParentNode() != Node2) {
                        Node2 = Node2.getParentNode();
                    } else {
                        Node2 = null;
                    }
                }

                i = 0;

                // i ends as the length of the shared prefix; for example, chains [D, E, A] and [D,
                // E, B] stop at i = 2.
                while ((i < Parents1.getCount()) && (i < Parents2.getCount())
                        && (Parents1.getItem(i) == Parents2.getItem(i))) {
                    ++i;
                }

                // Every branch below overwrites this value.
                result = -1;

                // With no common top node, the nodes come from separate trees, so only whether
                // each top node is an attribute orders them; otherwise they are equal.
                if (i == 0) {
                    if (((TElXMLDOMNode) Parents1.getItem(0)).getNodeType() == 2
                            && ((TElXMLDOMNode) Parents2.getItem(0)).getNodeType() != 2) {
                        result = -1;
                    } else if (((TElXMLDOMNode) Parents2.getItem(0)).getNodeType() == 2
                            && ((TElXMLDOMNode) Parents1.getItem(0)).getNodeType() != 2) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                } else if (Parents1.getCount() == i) {
                    result = -1;
                } else if (Parents2.getCount() == i) {
                    result = 1;
                } else if ((((TElXMLDOMNode) Parents1.getItem(i)).getNodeType() == 2)
                        && (((TElXMLDOMNode) Parents2.getItem(i)).getNodeType() != 2)) {
                    result = -1;
                } else if ((((TElXMLDOMNode) Parents1.getItem(i)).getNodeType() != 2)
                        && (((TElXMLDOMNode) Parents2.getItem(i)).getNodeType() == 2)) {
                    result = 1;
                } else if ((((TElXMLDOMNode) Parents1.getItem(i)).getNodeType() == 2)
                        && (((TElXMLDOMNode) Parents2.getItem(i)).getNodeType() == 2)) {
                    // Two attributes are ordered by relative index, lowest first; for example,
                    // indexes 1 and 3 give -1 for the first node.
                    if (((TElXMLDOMNode) Parents2.getItem(i)).getRelativeIndex() > ((TElXMLDOMNode) Parents1
                            .getItem(i)).getRelativeIndex()) {
                        result = -1;
                    } else if (((TElXMLDOMNode) Parents2.getItem(i)).getRelativeIndex() < ((TElXMLDOMNode) Parents1
                            .getItem(i)).getRelativeIndex()) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                } else if (((TElXMLDOMNode) Parents2.getItem(i)).getRelativeIndex() > ((TElXMLDOMNode) Parents1
                        .getItem(i)).getRelativeIndex()) {
                    result = -1;
                } else if (((TElXMLDOMNode) Parents2.getItem(i)).getRelativeIndex() < ((TElXMLDOMNode) Parents1
                        .getItem(i)).getRelativeIndex()) {
                    result = 1;
                } else {
                    result = 0;
                }
            } finally {
                Parents1.clear();
                {
                    Object[] __ref1 = {Parents1};
                    SBUtils.freeAndNil(__ref1);
                    Parents1 = (ArrayList) __ref1[0];
                }
            }
        } finally {
            Parents2.clear();
            {
                Object[] __ref1 = {Parents2};
                SBUtils.freeAndNil(__ref1);
                Parents2 = (ArrayList) __ref1[0];
            }
        }

        return result;
    }

    public TNodesSortFunc() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
