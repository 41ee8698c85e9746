/*
 * Groups DOM nodes that share a parent into one character-data node, whose value is their joined
 * text, and can pass the grouped nodes back into a result node set. canAdd accepts a node only if
 * its parent matches that of each node already held. add does not check this itself, so the rule
 * holds only where canAdd is consulted first. getNodeValue walks the group in insertion order.
 * Cloning and setting the value both throw, so the node can only be read.
 */
package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElNotImplementedError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

class TElXPathCompoundTextNode extends TElXMLDOMCharacterData {
    /**
     * Grouped nodes in insertion order; appendTo and getNodeValue both follow this order.
     */
    protected ArrayList FNodes;

    public TElXPathCompoundTextNode() {
        // Created with no owning document; only the node list is set up here.
        super((TElXMLDOMDocument) null);
        FNodes = new ArrayList();
    }

    @Override
    public void Destroy() {
        {
            // The field goes through a one-slot array so that freeAndNil's result can be written
            // back into it.
            Object[] __ref1 = {FNodes};
            SBUtils.freeAndNil(__ref1);
            FNodes = (ArrayList) __ref1[0];
        }

        super.Destroy();
    }

    public final void add(TElXMLDOMNode Node) {
        FNodes.add_2(Node);
    }

    public final void appendTo(TElXMLNodeSet ResultNodeset) {
        int i = 0;

        // Each grouped node is added to the set on its own, rather than this compound node.
        for (i = 0; i <= FNodes.getCount() - 1; ++i) {
            ResultNodeset.add((TElXMLDOMNode) FNodes.getItem(i));
        }
    }

    public final boolean canAdd(TElXMLDOMNode Node) {
        boolean result = false;
        int i = 0;
        TElXMLDOMNode iNode = null;
        result = true;

        // An empty group accepts any node, so the first node added sets the parent that later
        // nodes must share.
        if (FNodes.getCount() == 0) {
            return result;
        }

        // Parents are compared by reference, so a node with a null parent matches only nodes whose
        // parent is also null.
        for (i = 0; i <= FNodes.getCount() - 1; ++i) {
            iNode = (TElXMLDOMNode) FNodes.getItem(i);

            if (Node.getParentNode() != iNode.getParentNode()) {
                result = false;
                break;
            }
        }

        return result;
    }

    @Override
    public TElXMLDOMNode cloneNode(boolean deep, TElXMLDOMDocument ParentDocument) {
        throw new EElNotImplementedError("CloneNode method is not implemented");
    }

    @Override
    protected short getDelayLoadModeType() {
        return 4;
    }

    @Override
    public String getLocalName() {
        return "#xpath-compound-text";
    }

    @Override
    public int getNodeType() {
        return 65539;
    }

    @Override
    public String getNodeValue() {
        String result = "";
        int i = 0;
        TElXMLDOMNode iNode = null;
        String LastEntity = "";
        TElXMLDOMCharacterData iNodeCData = null;

        // The result starts from the library's empty XML string, and each node's text is appended
        // in turn.
        result = SBXMLDefs.EmptyXMLString;

        for (i = 0; i <= FNodes.getCount() - 1; ++i) {
            iNode = (TElXMLDOMNode) FNodes.getItem(i);

            switch (iNode.getNodeType()) {
                // character data nodes
                case 3:
                case 4:

                    iNodeCData = (TElXMLDOMCharacterData) iNode;

                    // Content that is not loaded yet is reloaded before getData is read, so the
                    // joined text does not miss it.
                    if (!iNodeCData.getLoaded()) {
                        iNodeCData.reloadData((short) 4);
                    }

                    result = result + iNodeCData.getData();
                    break;

                // entity references
                case 5:

                    // For an entity reference, the node value is taken as the entity name and
                    // replaced by text below.
                    LastEntity = iNode.getNodeValue();

                    // The five predefined XML entities become their characters; for example, a
                    // text "a", then entity "amp", then text "b" gives "a&b".
                    if ("apos".equals(LastEntity)) {
                        LastEntity = "'";
                    } else if ("amp".equals(LastEntity)) {
                        LastEntity = "&";
                    } else if ("lt".equals(LastEntity)) {
                        LastEntity = "<";
                    } else if ("gt".equals(LastEntity)) {
                        LastEntity = ">";
                    } else if ("quot".equals(LastEntity)) {
                        LastEntity = "\"";
                    } else {
                        // A name that is not a non-negative integer is written back as an entity
                        // reference, e.g. "nbsp" becomes "&nbsp;".
                        if (SBStrUtils.strToIntDef(LastEntity, -1) < 0) {

                            LastEntity = "&" + LastEntity + ";";
                        } else {
                            // A numeric name becomes that single character, e.g. "65" gives "A".
                            LastEntity = SBXMLUtils.charRefToStr(SBStrUtils.strToInt(LastEntity));
                        }
                    }

                    result = result + LastEntity;
                    break;

                default:
                    // Any other node type contributes its own node value unchanged.
                    result = result + iNode.getNodeValue();
                    break;
            }
        }

        return result;
    }

    @Override
    public void setNodeValue(String _NodeValue) {
        throw new EElNotImplementedError("NodeValue setter is not implemented");
    }

    protected TElXPathCompoundTextNode(TElXMLDOMDocument ParentDocument) {
        super(ParentDocument);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
