/*
 * Presents the children or descendants of a root node as a list that is recomputed on every query,
 * with no caching. Nodes are kept if they pass the namespace and local-name filter, where "*"
 * matches anything, and, unless all nodes are allowed, only if they are elements (node type 1 in
 * DOM numbering). Shallow lists scan the root's direct children. Deep lists walk the subtree in
 * document order through static recursive helpers, which reach the list's settings through a small
 * context object. getFirstNode followed by repeated getNextNode calls walks the same sequence
 * without recursion. Destroy frees the root only when the list owns it.
 */
package obnorix.XML;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

public class TElXMLDOMNodeList extends TObject 
{
      protected TElXMLDOMNode fNode;
      protected String fNamespaceURI;
      /**
       * Local name to match, or "*" for any.
       */
      protected String fFilter; // local name
      /**
       * When false, filtering accepts every node without comparing strings.
       */
      protected boolean fFiltered; // filter is set (not *)
      protected boolean fAllNodes; // holds elements only or all nodes
      protected boolean fDeep; // returns deep structure
      protected boolean fOwnNode;



    /**
     * A node passes only when both its namespace and its local name match, each test being skipped
     * when its setting is "*". For example, namespace "*" with filter "item" accepts an element
     * named item in any namespace.
     */
    protected final boolean filtering(TElXMLDOMNode node)
    {
        boolean result;

        if (!fFiltered) 
        {
            result = true;
            return result;
        }

        result = (system.fpc_unicodestr_compare_equal(fNamespaceURI, "*") == 0 || system.fpc_unicodestr_compare_equal(node.getNamespaceURI(), fNamespaceURI) == 0) && (system.fpc_unicodestr_compare_equal(fFilter, "*") == 0 || system.fpc_unicodestr_compare_equal(fFilter, node.getLocalName()) == 0);

        return result;
    }

    /**
     * Unfiltered, shallow list of every child node.
     */
    public TElXMLDOMNodeList(TElXMLDOMNode aNode, 	boolean aOwnNode)
    {
        fNode = aNode;
        fNamespaceURI = "*";
        fFilter = "*";
        fFiltered = false;
        fAllNodes = true;
        fDeep = false;
        fOwnNode = aOwnNode;
    }

    public TElXMLDOMNodeList(TElXMLDOMNode aNode, 	String filter, 	boolean aOwnNode)
    {
        fNode = aNode;
        fNamespaceURI = "*";
        fFilter = filter;
        // A filter of "*" means no filtering at all; the namespace stays "*" in this form.
        if (system.fpc_unicodestr_compare_equal(filter, "*") == 0) 
            fFiltered = false;
        else
            fFiltered = true;
        fAllNodes = true;
        fDeep = false;
        fOwnNode = aOwnNode;
    }

    public TElXMLDOMNodeList(TElXMLDOMNode aNode, 	String filter, boolean allNodes, 	boolean deep, 	boolean aOwnNode)
    {
        fNode = aNode;
        fNamespaceURI = "*";
        fFilter = filter;
        fFiltered = system.fpc_unicodestr_compare_equal(filter, "*") != 0;
        fAllNodes = allNodes;
        fDeep = deep;
        fOwnNode = aOwnNode;
    }


    /**
     * Filtering is turned on if either the namespace or the name is not "*". For example, a
     * concrete namespace with filter "*" keeps every local name in that namespace.
     */
    public TElXMLDOMNodeList(TElXMLDOMNode aNode, 	String namespaceURI, 	String filter, 	boolean aOwnNode)
    {
        fNode = aNode;
        fNamespaceURI = namespaceURI;
        fFilter = filter;
        if (system.fpc_unicodestr_compare_equal(filter, "*") == 0 && system.fpc_unicodestr_compare_equal(fNamespaceURI, "*") == 0) 
            fFiltered = false;
        else
            fFiltered = true;
        fAllNodes = true;
        fDeep = false;
        fOwnNode = aOwnNode;
    }

    public TElXMLDOMNodeList(TElXMLDOMNode aNode, 	String namespaceURI, 	String filter, boolean allNodes, 	boolean deep, 	boolean aOwnNode)
    {
        fNode = aNode;
        fNamespaceURI = namespaceURI;
        fFilter = filter;
        fFiltered = system.fpc_unicodestr_compare_equal(filter, "*") != 0 || system.fpc_unicodestr_compare_equal(fNamespaceURI, "*") != 0;
        fAllNodes = allNodes;
        fDeep = deep;
        fOwnNode = aOwnNode;
    }

    /**
     * Counts matching nodes in pre-order and recurses into every element child, whether or not
     * that element matched. Only elements are descended into. For example, with all nodes allowed
     * and no filter, one element child holding two text nodes gives 1 + 2 = 3.
     */
    public static final int countChildren(LengthContext o, TElXMLDOMNode at)
    {
        int result;

        result = 0;
        
        TElXMLDOMNode tempNode;
        tempNode = at.getFirstChild();
        while (tempNode != null) 
        {
            if ((o.owner.fAllNodes || tempNode.getNodeType() == 1) && o.owner.filtering(tempNode)) 
                result++;

            if (tempNode.getNodeType() == 1) 
                result = result + countChildren(o, tempNode);
            tempNode = tempNode.getNextSibling();
        }

        
        return result;
    }

    /**
     * Shallow lists count matching direct children, and deep lists delegate to countChildren. The
     * context object exists only so that the static helper can reach this list's flags.
     */
    public final int getLength()
    {

        LengthContext o = new LengthContext();
        o.owner = this;
        {
            int result;

            result = 0;

            if (!o.owner.fDeep) 
            {
                TElXMLDOMNode tempNode;
                tempNode = o.owner.fNode.getFirstChild();
                while (tempNode != null) 
                {
                    if ((o.owner.fAllNodes || tempNode.getNodeType() == 1) && o.owner.filtering(tempNode)) 
                        result++;

                    tempNode = tempNode.getNextSibling();
                }

                return result;
            }

            result = countChildren(o, o.owner.fNode);
            return result;
        }
    }



    /**
     * The shared o.index counts down across the whole recursion, and the node found when it
     * reaches zero is returned. A node is tested before its descendants, which keeps document
     * order.
     */
    public static final TElXMLDOMNode findItemInChildren(ItemContext o, TElXMLDOMNode at)
    {
        TElXMLDOMNode result;
        result = null;

        TElXMLDOMNode tempNode;
        tempNode = at.getFirstChild();
        while (tempNode != null) 
        {
            if ((o.owner.fAllNodes || tempNode.getNodeType() == 1) && o.owner.filtering(tempNode)) 
            {
                // Matches that come before the target use up the index. For example, index 1 skips
                // the first match and returns the second.
                if (o.index == 0) 
                {
                    result = tempNode;
                    break;
                }
                else
                    o.index = o.index - 1;
            }

            if (tempNode.getNodeType() == 1) 
            {
                // The recursion keeps decrementing the same counter, so matches deep inside
                // earlier siblings are counted before later siblings are.
                result = findItemInChildren(o, tempNode);

                if (result != null) 
                    break; 
            }
            tempNode = tempNode.getNextSibling();
        }

        
        return result;
    }


	/**
	 * Returns null when the index is past the last match. A negative index is decremented away
	 * from zero, so it never matches and also returns null.
	 */
	public final TElXMLDOMNode getItem(int aIndex)
    {

        ItemContext o = new ItemContext();
        o.index = aIndex;
        o.owner = this;
        {
                TElXMLDOMNode result;
                result = null;

                 if (!o.owner.fDeep) 
                 {
                     TElXMLDOMNode tempNode;
                     tempNode = o.owner.fNode.getFirstChild();
                     while (tempNode != null) 
                     {
                         if ((o.owner.fAllNodes || tempNode.getNodeType() == 1) && o.owner.filtering(tempNode)) 
                         {
                             if (o.index == 0) 
                             {
                                 result = tempNode;
                                 break;
                             }
                             else
                                o.index = o.index - 1;
                         }
                         tempNode = tempNode.getNextSibling();
                     }

                     return result;
                }

                result = findItemInChildren(o, o.owner.fNode);

                return result;
        }
    }


    /**
     * Recurses only into elements that did not match themselves, because a match ends the search
     * at once.
     */
    public static final TElXMLDOMNode findFirstNodeInChildren(FirstNodeContext o, TElXMLDOMNode at)
    {
        TElXMLDOMNode result;
        result = null;

        TElXMLDOMNode tempNode;
        tempNode = at.getFirstChild();
        while (tempNode != null) 
        {
            if ((o.owner.fAllNodes || tempNode.getNodeType() == 1) && o.owner.filtering(tempNode)) 
            {
                result = tempNode;
                break;
            }
            else
            {
                if (tempNode.getNodeType() == 1) 
                {
                    result = findFirstNodeInChildren(o, tempNode);
                    if (result != null) 
                        break;
                }
            }
            tempNode = tempNode.getNextSibling();
        }

        return result;
    }


    public final TElXMLDOMNode getFirstNode()
    {
        FirstNodeContext o = new FirstNodeContext();
        o.owner = this;
        {
                TElXMLDOMNode result;
                result = null;

                if (!o.owner.fDeep) 
                {
                    TElXMLDOMNode tempNode;
                    tempNode = o.owner.fNode.getFirstChild();
                    while (tempNode != null) 
                    {
                        if ((o.owner.fAllNodes || tempNode.getNodeType() == 1) && o.owner.filtering(tempNode)) 
                        {
                            result = tempNode;
                            break;
                        }
                        tempNode = tempNode.getNextSibling();
                    }


                    return result;
                }

                result = findFirstNodeInChildren(o, o.owner.fNode);
                return result;
        }
    }

    /**
     * Returns the match that follows aNode in the list's order, or null. In deep mode it steps to
     * the pre-order successor: down into an element's first child, otherwise up the ancestors
     * until one has a next sibling. Climbing back to the root or off the top of the tree ends the
     * walk.
     */
    public final TElXMLDOMNode getNextNode(TElXMLDOMNode aNode)
    {
        TElXMLDOMNode result;
        result = null;
        
        if (aNode == null)
            return result;
        
        if (!fDeep)
        {
            TElXMLDOMNode tempNode;
            tempNode = aNode.getNextSibling();
            while (tempNode != null)
            {                
                if ((fAllNodes || tempNode.getNodeType() == 1) && filtering(tempNode))
                {
                    result = tempNode;
                    break;
                }
                tempNode = tempNode.getNextSibling();
            }
        }
        else
        {

            if (aNode.getNodeType() == 1 && aNode.getFirstChild() != null)
                aNode = aNode.getFirstChild();
            else
            {
                while (aNode.getNextSibling() == null) 
                {
                    aNode = aNode.getParentNode();
                    // Reaching fNode means the subtree is exhausted; its own siblings are outside
                    // the list.
                    if (aNode == null || aNode == fNode)
                        return result;
                }
                aNode = aNode.getNextSibling(); 
            }

            // Each visited node is tested, and a node that fails is passed over with the same
            // pre-order step used above.
            while (aNode != null)
            {
                if ((fAllNodes || aNode.getNodeType() == 1) && filtering(aNode))
                {
                    result = aNode;
                    break;
                }
                else
                {
                    if (aNode.getNodeType() == 1 && aNode.getFirstChild() != null)
                        aNode = aNode.getFirstChild();
                    else
                    {
                        while (aNode.getNextSibling() == null) 
                        {
                            aNode = aNode.getParentNode();
                            if (aNode == null || aNode == fNode)
                                return result;
                        }
                        aNode = aNode.getNextSibling();   
                    }
                    continue;
                }
            }
        }
        return result;
    } 

	/**
	 * Nodes the list does not own are only dropped, while owned ones are freed. Each field goes
	 * into a one-element holder so that the helper can replace the reference, and it is read back
	 * afterwards.
	 */
	@Override
	public void Destroy()
    {
        if (!fOwnNode) 
            fNode = null;
        else
        {
            Object[] fNodeHolder = new Object[1];
            fNodeHolder[0] = fNode;
            SBUtils.freeAndNil(fNodeHolder);
            fNode = (TElXMLDOMNode)(fNodeHolder[0]);
        }

        String[] fFilterHolder = new String[1];
        system.fpc_initialize_array_unicodestring(fFilterHolder, 0);
        fFilterHolder[0] = fFilter;
        SBUtils.releaseString(fFilterHolder); fFilter = fFilterHolder[0];

        String[] fNamespaceURIHolder = new String[1];
        system.fpc_initialize_array_unicodestring(fNamespaceURIHolder, 0);
        fNamespaceURIHolder[0] = fNamespaceURI;
        SBUtils.releaseString(fNamespaceURIHolder); fNamespaceURI = fNamespaceURIHolder[0];

        super.Destroy();
    }



    static 
    {
        fpc_init_typed_consts_helper();
    }

   
    public TElXMLDOMNodeList()
    {
    }
      

    public static void fpc_init_typed_consts_helper()
    {
    }
}
