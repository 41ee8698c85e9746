/*
 * Keeps an ordered list of XML DOM nodes that it may own. When ownership is on, clear, delete and
 * Destroy free each node they drop, while add, insert and the lookups only store or compare
 * references. The list-copying constructor fills the set with deep clones and turns ownership on,
 * so those copies are freed with the set.
 */
package obnorix.XML;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElXMLNodeSet extends TObject
{
protected ArrayList FNodes;
    protected boolean FOwnNodes;
    public final int add(TElXMLDOMNode node)
    {
        int result = 0;
        // A null node is skipped and reported as -1 instead of an index.
        if (node != null) result = FNodes.add_2(node); else result = -1;
        return result;
    }

    public final void clear()
    {
        int i = 0;
        int t0 = FNodes.getCount() - 1;
        if (t0 >= 0)
        {
        	i = -1;
        	do
        	{
        		i++;
            // The node is freed before its slot is nulled, so the list never holds a freed node;
            // with ownership off, the caller keeps the nodes.
            if (FOwnNodes) ((TElXMLDOMNode)(FNodes.getItem(i))).Free();
            FNodes.setItem(i, null);
        	}
        	while (!(t0 <= i));
        }
        FNodes.clear();
    }

    public boolean getOwnNodes() {
		return FOwnNodes;
	}

	public void setOwnNodes(boolean ownNodes) {
		FOwnNodes = ownNodes;
	}

    	public TElXMLNodeSet(boolean ownNodes)
		{
			FNodes = new ArrayList ();
			FOwnNodes = ownNodes;
		}
	
	    public TElXMLNodeSet(TElXMLDOMNodeList nodes)
			{
			    
			
			FNodes = new ArrayList ();
			// The clones made below belong to this set, so ownership is forced on.
			FOwnNodes = true;
			TElXMLDOMNode node = null;
			node = nodes.getFirstNode();
		    while (node != null)
		    {
		        add(node.cloneNode(true));
		        node = nodes.getNextNode(node);
		    }
			}
	
	
	        public void Destroy()
			{
				clear();
				// The reference is passed in a one-element array and read back afterwards, so
				// FNodes takes whatever value freeAndNil leaves there.
				Object[] nodesRef = {FNodes};
				SBUtils.freeAndNil(nodesRef);
				FNodes = (ArrayList) nodesRef[0];
				super.Destroy();
			}
	
    public final void delete(int index)
    {
        // Valid indices run from 0 to count-1; for example, index 3 on a set of three nodes
        // throws.
        if ((index < 0) || (FNodes.getCount() <= index))
            throw new EElXMLError(724995, "Index out of bounds (%d).", index);
        if (FOwnNodes)
            ((TElXMLDOMNode)(FNodes.getItem(index))).Free();
        FNodes.removeAt(index);
    }

    public final int getCount()
    {
        return FNodes.getCount();
    }

    public final TElXMLDOMNode getNode(int index)
    {
        if ((index < 0) || (FNodes.getCount() <= index))
            throw new EElXMLError(724995, "Index out of bounds (%d).", index);
        else
            return (TElXMLDOMNode)(FNodes.getItem(index));
    }

    public final boolean hasNode(TElXMLDOMNode node)
    {
        int i = 0;
        int t0 = FNodes.getCount() - 1;
        if (t0 >= 0)
        {
        	i = -1;
        	do
        	{
        		i++;
            // Nodes match by identity, not by content, so a clone of a stored node is not found.
            if (FNodes.getItem(i) == node)
            {
                return true;
            }
        	}
        	while (!(t0 <= i));
        }
        return false;
    }

    public final int indexOf(TElXMLDOMNode node)
    {
        int i = 0;
        int t0 = FNodes.getCount() - 1;
        if (t0 >= 0)
        {
        	i = -1;
        	do
        	{
        		i++;
            if (FNodes.getItem(i) == node)
            {
                return i;
            }
        	}
        	while (!(t0 <= i));
        }
        return -1;
    }

    public final void insert(int index, TElXMLDOMNode node)
    {
        // Unlike add, this does not filter out null and does no range check of its own.
        FNodes.insert(index, node);
    }

    public TElXMLNodeSet() {}

    public static void fpc_init_typed_consts_helper() {}

	static 
		{
			fpc_init_typed_consts_helper();
		}

}
