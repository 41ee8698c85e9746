package obnorix.XML;

import java.util.Collection;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;

/**
 *  TElXMLDOMNamedNodeMap class, represents a namespace-aware mapping from node names to nodes.
 *  In namespace-aware mode, the name is represented by namespace, prefix and local name.
 */
public class TElXMLDOMNamedNodeMap extends ArrayList
{

static
{
    fpc_init_typed_consts_helper();
}


public final TElXMLDOMNode getItem_2(int Index)
{
    return ((TElXMLDOMNode) (this.getItem(Index)));
}


public final void setItem(int Index, TElXMLDOMNode Value)
{
    this.setItem(Index, (Object) Value);
}


protected TElXMLDOMDocument fOwnerDocument;

protected TElXMLDOMNode fOwnerNode;

public final int getLength()
{
    return this.getCount();
}


protected TElXMLDOMNamedNodeMap(TElXMLDOMDocument AOwnerDocument, TElXMLDOMNode AOwnerNode)
{
    super();
    fOwnerDocument = AOwnerDocument;
    fOwnerNode = AOwnerNode;
}

/**
 * Clearing frees every node the map still holds and drops the owner links.
 */
public void finalize()
{
    this.clear();
    fOwnerDocument = null;
    fOwnerNode = null;
}

/**
 * The map owns its nodes. Each one is freed and its slot set to null before the base list is
 * emptied.
 */
public void clear()
{
    int i = 0;
    // The guard skips the do-while on an empty list, because that loop would otherwise run once
    // with index 0.
    if (this.getCount() - 1 >= 0)
    {
        i = -1;
        do
        {
            i++;
            this.getItem_2(i).Free();
            this.setItem(i, null);
        }
        while (this.getCount() - 1 > i);
    }
    super.clear();
}

/**
 *  Retrieves a node specified by name.
 */
public final TElXMLDOMNode getNamedItem(/*const*/ String Name)
{
    TElXMLDOMNode Result = null;
    int i = 0;
    Result = null;
    if (this.getCount() - 1 >= 0)
    {
        i = -1;
        do
        {
            i++;
            if (system.fpc_unicodestr_compare_equal(this.getItem_2(i).getNodeName(), Name) == 0)
            {
                Result = this.getItem_2(i);
                return Result;
            }
        }
        while (!(this.getCount() - 1 <= i));
    }

    return Result;
}


/**
 *  Adds a node using its nodeName attribute.
 */
public final TElXMLDOMNode setNamedItem(TElXMLDOMNode arg)
{
    TElXMLDOMNode Result = null;
    int i = 0;
    TElXMLDOMNode oldItem = null;
    TElXMLDOMAttr attr = null;
    // Nodes from another document are rejected before anything is changed.
    if (fOwnerDocument != arg.fOwnerDocument)
        throw new EXMLDOMWrongDocument(725049, "NamedNodeMap.SetNamedItem");
    if (arg.getNodeType() == 2)
    {
        attr = ((TElXMLDOMAttr) (arg));
        // An attribute can belong to only one map at a time. It is claimed here, before the name
        // search, so the claim holds whether the attribute replaces an old one or is appended.
        if (attr.fAttrOwner != null)
            throw new EXMLDOMInUseAttribute(725051, "NamedNodeMap.SetNamedItem");
        attr.fAttrOwner = this;
    }

    if (this.getCount() - 1 >= 0)
    {
        i = -1;
        do
        {
            i++;
            if (system.fpc_unicodestr_compare_equal(this.getItem_2(i).getNodeName(), arg.getNodeName()) == 0)
            {
                oldItem = this.getItem_2(i);
                this.setItem(i, arg);
                arg.fRelativeIndex = i;
                oldItem.fRelativeIndex = 0;
                Result = oldItem;
                return Result;
            }
        }
        while (!(this.getCount() - 1 <= i));
    }

    arg.fRelativeIndex = this.getCount();
    this.add_2(arg);
    Result = null;
    return Result;
}


/**
 *  Removes a node specified by name.
 */
public final TElXMLDOMNode removeNamedItem(/*const*/ String Name)
{
    TElXMLDOMNode Result = null;
    int i = 0;
    if (this.getCount() - 1 >= 0)
    {
        i = -1;
        do
        {
            i++;
            if (system.fpc_unicodestr_compare_equal(this.getItem_2(i).getNodeName(), Name) == 0)
            {
                Result = this.getItem_2(i);
                // The found node leaves the map, the nodes after it move down one index, and it
                // is returned with its index reset to 0 and its parent link cleared.
                this.removeAt(i);
                for (int j = i; j < this.getCount(); j++)
                    this.getItem_2(j).fRelativeIndex -= 1;
                Result.fRelativeIndex = 0;
                Result.fParentNode = null;
                return Result;
            }
        }
        while (!(this.getCount() - 1 <= i));
    }

    // Unlike the lookups, a missing name throws instead of returning null.
    throw new EXMLDOMNotFound(725011, "NamedNodeMap.RemoveNamedItem");
}


/**
 *  Retrieves a node specified by local name and namespace URI.
 */
public final TElXMLDOMNode getNamedItemNS(/*const*/ String NamespaceURI, /*const*/ String LocalName)
{
    TElXMLDOMNode Result = null;
    int i = 0;
    Result = null;
    if (this.getCount() - 1 >= 0)
    {
        i = -1;
        do
        {
            i++;
            // Both the namespace URI and the local name must match; the prefix is not compared.
            if (system.fpc_unicodestr_compare_equal(this.getItem_2(i).getNamespaceURI(), NamespaceURI) == 0 && system.fpc_unicodestr_compare_equal(this.getItem_2(i).getLocalName(), LocalName) == 0)
            {
                Result = this.getItem_2(i);
                return Result;
            }

        }
        while (!(this.getCount() - 1 <= i));
    }

    return Result;
}


/**
 *  Adds a node using its namespaceURI and localName; without a matching non-empty
 *  namespace URI the prefix has to match as well.
 */
public final TElXMLDOMNode setNamedItemNS(TElXMLDOMNode arg)
{
    TElXMLDOMNode Result = null;
    int i = 0;
    TElXMLDOMNode oldItem = null;
    TElXMLDOMAttr attr = null;
    // Nodes from another document are rejected before anything is changed.
    if (fOwnerDocument != arg.fOwnerDocument)
        throw new EXMLDOMWrongDocument(725049, "NamedNodeMap.SetNamedItemNS");

    if (arg.getNodeType() == 2)
    {
        attr = ((TElXMLDOMAttr) (arg));
        // An attribute can belong to only one map at a time. It is claimed here, before the name
        // search, so the claim holds whether the attribute replaces an old one or is appended.
        if (attr.fAttrOwner != null)
            throw new EXMLDOMInUseAttribute(725051, "NamedNodeMap.SetNamedItemNS");

        attr.fAttrOwner = this;
    }

    if (this.getCount() - 1 >= 0)
    {
        i = -1;
        do
        {
            i++;
            // The prefix is ignored only when both namespace URIs are equal and the new node's URI
            // is non-empty; otherwise the prefixes must match as well. For example, "a:x" and
            // "b:x" in the same non-empty namespace replace each other, but with no namespace they
            // are kept apart.
            if (!(system.fpc_unicodestr_compare_equal(this.getItem_2(i).getNamespaceURI(), arg.getNamespaceURI()) == 0 && arg.getNamespaceURI() != null && arg.getNamespaceURI().length() > 0))
            {
                if (system.fpc_unicodestr_compare_equal(this.getItem_2(i).getPrefix(), arg.getPrefix()) != 0)
                    continue;
            }

            if (system.fpc_unicodestr_compare_equal(this.getItem_2(i).getLocalName(), arg.getLocalName()) == 0)
            {
                oldItem = this.getItem_2(i);
                // The replacement takes the old node's slot, so the order of the other entries and
                // their indices stay unchanged.
                this.setItem(i, arg);
                arg.fRelativeIndex = i;
                // A node that leaves the map has its relative index reset to 0.
                oldItem.fRelativeIndex = 0;
                Result = oldItem;
                return Result;
            }

        }
        while (!(this.getCount() - 1 <= i));
    }

    // The index is the count before adding, which is the slot add_2 fills. With 3 items the new
    // node gets index 3.
    arg.fRelativeIndex = this.getCount();
    this.add_2(arg);
    Result = null;
    return Result;
}


/**
 *  Removes a node specified by local name and namespace URI.
 */
public final TElXMLDOMNode removeNamedItemNS(/*const*/ String NamespaceURI, /*const*/ String LocalName)
{
    TElXMLDOMNode Result = null;
    int i = 0;
    if (this.getCount() - 1 >= 0)
    {
        i = -1;
        do
        {
            i++;
            if (system.fpc_unicodestr_compare_equal(this.getItem_2(i).getNamespaceURI(), NamespaceURI) == 0 && system.fpc_unicodestr_compare_equal(this.getItem_2(i).getLocalName(), LocalName) == 0)
            {
                Result = this.getItem_2(i);
                // The found node leaves the map, the nodes after it move down one index, and it
                // is returned with its index reset to 0 and its parent link cleared.
                this.removeAt(i);
                for (int j = i; j < this.getCount(); j++)
                    this.getItem_2(j).fRelativeIndex -= 1;
                Result.fRelativeIndex = 0;
                Result.fParentNode = null;
                return Result;
            }

        }
        while (!(this.getCount() - 1 <= i));
    }

    // A missing node throws instead of returning null.
    throw new EXMLDOMNotFound(725011, "NamedNodeMap.RemoveNamedItemNS");
}


public TElXMLDOMNamedNodeMap()
{
    super();
}

public TElXMLDOMNamedNodeMap(int Capacity)
{
    super(Capacity);
}

public TElXMLDOMNamedNodeMap(Collection Collection)
{
    super(Collection);
}

public static void fpc_init_typed_consts_helper()
{
}

}
