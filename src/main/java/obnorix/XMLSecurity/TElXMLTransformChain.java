/*
 * Keeps an ordered, owning list of transforms and runs them as one pipeline over bytes, a node or
 * a node list. loadFromXML and saveToXML map the list to and from a Transforms element, picking
 * each transform class from its Algorithm URI. Before a run, optimizeTransformChain builds a
 * temporary chain of clones in which adjacent transforms are merged where they agree and
 * canonicalisation steps next to commutative ones are gathered into one. transformData then feeds
 * each step's output, chosen by its result code, into the next, and finally serialises any node
 * output to bytes.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

public class TElXMLTransformChain extends TElXMLCustomElement
{
    protected String FNamespaceURI;
    /**
     * Owns its items: each one is freed when removed through clear or delete.
     */
    protected ArrayList FTransforms;

    /**
     * Null is ignored and reported as -1; otherwise returns the new item's index.
     */
    public final int add(TElXMLTransform transform)
	{
        int result;
        if (transform == null) 
		{
            return -1;
        }
        result = FTransforms.add_2(transform);
        return result;
    }


    /**
     * Appends a new transform, owned by the chain, and returns its index.
     */
    public final int addCanonicalizationTransform(short transformOptions)
	{
        int result;
        result = FTransforms.add_2(new TElXMLC14NTransform(transformOptions));
        return result;
    }


    public final int addEnvelopedSignatureTransform()
	{
        int result;
        result = FTransforms.add_2(new TElXMLEnvelopedSignatureTransform());
        return result;
    }

    /**
     * Frees every transform and nulls its slot before emptying the list.
     */
    @Override
    public void clear()
	{
        int i;
        int tmp0;
        int tmp1;
        super.clear();
        tmp0 = FTransforms.getCount() - 1;
        tmp1 = tmp0;
        if (tmp1 >= 0) 
		{
            i = -1;
            do 
			{
                i++;
                ((TElXMLTransform)FTransforms.getItem(i)).Free();
                FTransforms.setItem(i, null);
            }
			while (!(i == tmp1));
        }
        FTransforms.clear();
    }

	
    /**
     * Builds a new chain with the given namespace from clone_2 copies; add drops null clones, so
     * three transforms with one null clone give a two-item chain.
     */
    public final TElXMLTransformChain cloneTransforms(final String namespaceURI)
	{
        TElXMLTransformChain result;
        int i;
        int tmp0;
        int tmp1;
        result = new TElXMLTransformChain("");
        result.FNamespaceURI = namespaceURI;
        tmp0 = FTransforms.getCount() - 1;
        tmp1 = tmp0;
        if (tmp1 >= 0) 
		{
            i = -1;
            do 
			{
                i++;
                result.add(((TElXMLTransform)FTransforms.getItem(i)).clone_2());
            }
			while (!(i == tmp1));
        }
        return result;
    }


    public TElXMLTransformChain(String namespaceURI)
	{
        super();
        FNamespaceURI = namespaceURI;
        FTransforms = new ArrayList();
    }


    /**
     * Bounds-checked; the transform is freed before its slot is removed.
     */
    public final void delete(int index)
	{
        if ((index < 0) || (getCount() <= index)) 
		{
            throw new EElXMLTransformError(724995, "Index out of bounds (%d).", index);
        }
        ((TElXMLTransform)FTransforms.getItem(index)).Free();
        FTransforms.removeAt(index);
    }

    @Override
    public void Destroy()
	{
        // The list is captured before clear, so freeAndNil receives the same list once its items
        // have been freed.
        Object[] tmpArray0 = {FTransforms};
        clear();
        SBUtils.freeAndNil(tmpArray0);
        FTransforms = (ArrayList)tmpArray0[0];
		String[] tmpArray2 = new String[1];
        system.fpc_initialize_array_unicodestring(tmpArray2, 0);
        tmpArray2[0] = FNamespaceURI;
        SBUtils.releaseString(tmpArray2);
        FNamespaceURI = tmpArray2[0];
        super.Destroy();
    }


    public final int getCount()
	{
        return FTransforms.getCount();
    }


    public final TElXMLTransform getTransform(int index)
	{
        if ((index < 0) || (getCount() <= index))
		{
            throw new EElXMLTransformError(724995, "Index out of bounds (%d).", index);
        }
        return (TElXMLTransform)FTransforms.getItem(index);
    }


    public final int indexOf(TElXMLTransform transform)
	{
        return FTransforms.indexOf(transform);
    }

    /**
     * Null is ignored; the index is passed on without the range check that delete and getTransform
     * make.
     */
    public final void insert(int index, TElXMLTransform transform)
	{
        if (transform != null) 
		{
            FTransforms.insert(index, transform);
        }
    }

    public final boolean isEmpty()
	{
        return FTransforms.getCount() == 0;
    }

    /**
     * Accepts only an element whose local name is Transforms, and appends one transform for each
     * Transform child after any transforms already held.
     */
    @Override
    public void loadFromXML(TElXMLDOMElement element)
	{
        int translate_1;
        TElXMLDOMNode node;
        TElXMLDOMElement de;
        TElXMLTransform transform;
        Class transform_class;
        if (element == null) 
		{
            throw new EElXMLTransformError(725003, "No XML element available.");
        }
        translate_1 = system.fpc_unicodestr_compare_equal (element.getLocalName(), "Transforms");
        if (translate_1 != 0) 
		{
            throw new EElXMLTransformError(725009, "Invalid XML element.");
        }
        FXMLElement = element;
        node = element.getFirstChild();
        while (node != null)
		{
            transform_class = null;
            // DOM node types: 1 is element, 3 text and 8 comment; text and comment children are
            // passed over, and any other child throws 725009.
            if ((node.getNodeType() == 1) && (system.fpc_unicodestr_compare_equal (node.getLocalName(), "Transform") == 0)) 
			{
                de = (TElXMLDOMElement)(node);
                transform_class = SBXMLTransform.findTransformClass(de.getAttribStrings("Algorithm"));
                // An unknown Algorithm URI yields TElXMLUnsupportedTransform instead of failing.
                if (transform_class == null)
				{
                    transform = new TElXMLUnsupportedTransform();
                }
                else
				{
                    transform = TElXMLTransform.create(transform_class);
                }
                // Added before loading, so the chain owns the transform even if its loadFromXML
                // throws.
                add(transform);
                transform.loadFromXML(de);
            }
            else if ((node.getNodeType() != 3) && (node.getNodeType() != 8))
			{
                throw new EElXMLTransformError(725009, "Invalid XML element.");
            }
            node = node.getNextSibling();
        }
    }

    /**
     * Appends transform to chain as a clone, merging it with the last item where possible; null
     * transforms add nothing. Without tpConcatenate, or on an empty chain, a plain clone is
     * appended. Otherwise the last item may absorb transform, and nothing is added. Failing that,
     * a clone tries to absorb the last item and, if it can, replaces and frees it; if not, the
     * clone is appended.
     */
    public static void addOptimizedTransform(final OptimizeContext context, final TElXMLTransformChain chain, TElXMLTransform transform)
	{
        int idx;
        TElXMLTransform transform_clone;
        TElXMLTransform transform_prev;
        if (transform instanceof TElXMLNullTransform) 
		{
            return;
        }
        idx = chain.getCount();
		
		if (!transform.FTransformProperties.contains(TransformProperty.tpConcatenate) || (idx <= 0))
		{
            chain.add(transform.clone_2());
        }
		else
		{
            if (((TElXMLTransform)chain.FTransforms.getItem(idx - 1)).concatTransforms(transform, false))
			{
            }
			else
			{
                transform_clone = transform.clone_2();
                if (transform_clone.concatTransforms((TElXMLTransform)(chain.FTransforms.getItem(idx - 1)), true))
				{
                    transform_prev = (TElXMLTransform)(chain.FTransforms.getItem(idx - 1));
                    chain.FTransforms.setItem(idx - 1, transform_clone);
                    Object[] tmpArray2 = {transform_prev};
                    SBUtils.freeAndNil(tmpArray2);
                    transform_prev = (TElXMLTransform)tmpArray2[0];
                }
				else
				{
                    chain.add(transform_clone);
                }
            }
        }
    }

	
    /**
     * Returns a new chain of clones that the caller owns and frees; this chain is left unchanged.
     * Transforms flagged tpC14NCommutative are held back until an unflagged transform, or the last
     * transform, is reached. The held range ii..tmp2 is then emitted, with each
     * TElXMLC14NTransform in it offered to one fresh canonicalisation transform. Example: of four
     * transforms, 0 and 1 are flagged and 2 is not, so at i=2 tmp2=1, items 0..1 are emitted, then
     * item 2, and ii becomes 3.
     */
    protected final TElXMLTransformChain optimizeTransformChain()
	{
        final OptimizeContext context = new OptimizeContext();
        TElXMLTransformChain result;
        int i;
        int ii;
        TElXMLTransform transform;
        TElXMLC14NTransform c14n_transform;
        boolean added;
        int tmp0;
        int tmp1;
        int tmp2;
        result = new TElXMLTransformChain("");
        tmp0 = FTransforms.getCount() - 1;
        tmp1 = tmp0;
        if (tmp1 >= 0) 
		{
            i = -1;
            ii = 0;
            do 
			{
                i++;
                // A flagged transform that is not the last is skipped here and emitted later as
                // part of a range.
                if ((((TElXMLTransform)FTransforms.getItem(i)).FTransformProperties.contains(TransformProperty.tpC14NCommutative)) && (FTransforms.getCount() - 1 > i))
				{
                }
				else
				{
                    c14n_transform = new TElXMLC14NTransform();
                    // A flagged last transform is included in the range itself; an unflagged one
                    // is added after the range.
                    if (!(((TElXMLTransform)FTransforms.getItem(i)).FTransformProperties.contains(TransformProperty.tpC14NCommutative))) 
					{
                        tmp2 = i - 1;
                    }
					else
					{
                        tmp2 = i;
                    }
                    // Empty range, e.g. when the first transform is unflagged: tmp2=-1 and ii=0,
                    // so nothing is emitted.
                    if (tmp2 < ii)
					{
                        added = false;
                    }
					else
					{
                        // The decrement offsets the increment at the top of the do-while, so the
                        // first pass reads index ii.
                        ii--;
                        added = false;
                        do 
						{
                            ii++;
                            transform = (TElXMLTransform)(FTransforms.getItem(ii));
                            if (!(transform instanceof TElXMLC14NTransform)) 
							{
                                TElXMLTransformChain.addOptimizedTransform(context, result, transform);
                            }
							else
							{
                                // A canonicalisation step that the combined one cannot absorb is
                                // kept as its own clone, in order.
                                if (!c14n_transform.concatTransforms(transform, false))
								{
                                    result.add(transform.clone_2());
                                }
								else
								{
                                    added = true;
                                }
                            }
                        }
						while (!(ii == tmp2));
                    }
                    // The combined canonicalisation is added after the range only if it absorbed
                    // something; otherwise it is freed.
                    if (!added)
					{
                        Object[] tmpArray5 = {c14n_transform};
                        SBUtils.freeAndNil(tmpArray5);
                        c14n_transform = (TElXMLC14NTransform)tmpArray5[0];
                    }
					else
					{
                        result.add(c14n_transform);
                    }
                    if (!(((TElXMLTransform)FTransforms.getItem(i)).FTransformProperties.contains(TransformProperty.tpC14NCommutative))) 
					{
                        TElXMLTransformChain.addOptimizedTransform(context, result, (TElXMLTransform)(FTransforms.getItem(i)));
                    }
                    // The next range starts just after the current index.
                    ii = i + 1;
                }
            }
			while (!(i == tmp1));
        }

        return result;
    }


    /**
     * Uses the XML Signature namespace when FNamespaceURI is null or empty, then appends each
     * transform's element through the formatter in chain order.
     */
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
        TElXMLDOMElement result;
        int i;
        int tmp0;
        int tmp1;
        if (document == null)
		{
            throw new EElXMLTransformError(725002, "No XML document available.");
        }
        if ((FNamespaceURI == null ? 0 : FNamespaceURI.length()) <= 0)
		{
            result = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Transforms");
        }
		else
		{
            result = document.createElementNS(FNamespaceURI, "Transforms");
        }
        FXMLElement = result;
        tmp0 = getCount() - 1;
        tmp1 = tmp0;
        if (tmp1 >= 0) 
		{
            i = -1;
            do 
			{
                i++;
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, getTransform(i), document);
            }
			while (!(i == tmp1));
        }
        return result;
    }

	
    /**
     * Runs the optimised copy of the chain. Each step takes the pending input in the order node
     * list, single node, then bytes, and clears that input; its result code then picks the next
     * input: 1 is bytes, 2 a node with its reference node, 4 a node list with its reference nodes.
     * Example: a node input and two steps returning 4 and then 1 ends with the second step's
     * bytes. Any node or list still pending at the end is serialised with outputType.
     */
    protected final byte[] transformData(byte[] dataToTransform, TElXMLDOMNode nodeToTransform, TElXMLDOMNodeList nodesToTransform, TElXMLDOMNode referenceNode, TElXMLDOMNode[] referenceNodes, short outputType)
	{
        byte[] result;
        short transform_res;
        TElXMLTransformChain transform_list;
        int i;
        int tmp0;
        int tmp1;
        TElXMLDOMNode node;
        TElXMLTransform transform;
        TElXMLXPathFilter2Transform f2Transform;
        TElXMLDOMNode[] nodes;
        TElXMLDOMNodeList nodeList;
        result = dataToTransform;
        // Null or empty input becomes a zero-length array, so the length checks below need no null
        // test.
        if ((dataToTransform != null ? dataToTransform.length : 0) <= 0)
		{
            result = new byte[0];
        }
        transform_list = optimizeTransformChain();
		try
		{
			tmp0 = transform_list.getCount() - 1;
			tmp1 = tmp0;
			if (tmp1 >= 0)
			{
				i = -1;
				node = nodeToTransform;
				nodeList = nodesToTransform;
				nodes = referenceNodes;
				transform_res = 1;
				do
				{
					i++;
					transform = transform_list.getTransform(i);
					
					f2Transform = null;
					if (transform instanceof TElXMLXPathFilter2Transform)
						f2Transform = (TElXMLXPathFilter2Transform)transform;
						
					// An XPath Filter 2.0 step whose expression uses here() is refused at any
					// position after the first, with error 725510.
					if ((f2Transform != null) && (i > 0) && f2Transform.expressionHasHereFunction())
					{
						throw new EElXMLTransformError(725510, "XPath Filter 2.0 transform that contains expression with here() function should be a first transform in the transform chain (not supported)");
					}
					
					if (nodeList != null)
					{
						transform_res = transform.transformData(nodeList, nodes);
						nodeList = null;
					}
					else if (node != null)
					{
						transform_res = transform.transformData(node, referenceNode);
						node = null;
					}
					else if ((result != null ? result.length : 0) <= 0)
					{
						if (transform_res == 4)
						{
							transform_res = transform.transformData(nodeList, nodes);
						}
						else if (transform_res == 2)
						{
							transform_res = transform.transformData(node, referenceNode);
						}
						else
						{
							transform_res = transform.transformData(result);
						}
					}
					else
					{
						transform_res = transform.transformData(result);
						// The byte input is used up, so a step that returns 2 or 4 leaves no old
						// bytes behind.
						result = new byte[0];
					}
					if (transform_res == 1)
					{
						result = transform.getTransformedData();
					}
					else if (transform_res == 4)
					{
						nodeList = transform.getTransformedNodes();
						nodes = transform.getReferenceNodes();
					}
					else if (transform_res == 2)
					{
						node = transform.getTransformedNode();
						referenceNode = transform.getReferenceNode();
					}
				}
				while (!(i == tmp1));
			}
			else
			{
				// With no steps, the inputs go straight to the serialisation below.
				node = nodeToTransform;
				nodeList = nodesToTransform;
				nodes = referenceNodes;
			}
			// A pending node list takes precedence over a single node; byte output is returned
			// unchanged.
			if (nodeList != null)
			{
				result = SBXMLTransform.transformNodesToData(nodeList, nodes, outputType, "");
			}
			else if (node != null)
			{
				result = SBXMLTransform.transformNodeToData(node, referenceNode, outputType);
			}
		}
		finally
		{
			// The optimised copy is freed even when a step throws.
			Object[] tmpArray12 = {transform_list};
			SBUtils.freeAndNil(tmpArray12);
			transform_list = (TElXMLTransformChain)tmpArray12[0];
		}
        return result;
    }


    public final byte[] transformData(byte[] dataToTransform, short outputType)
	{
        byte[] result;
        result = transformData(dataToTransform, null, null, null, null, outputType);
        return result;
    }


    /**
     * The node and node-list wrappers pass an empty byte array, so the run starts on the node
     * path.
     */
    public final byte[] transformData(TElXMLDOMNode nodeToTransform, short outputType)
	{
        byte[] result;
        result = transformData(SBUtils.emptyArray(), nodeToTransform, null, null, null, outputType);
        return result;
    }


    public final byte[] transformData(TElXMLDOMNode nodeToTransform, TElXMLDOMNode referenceNode, short outputType)
	{
        byte[] result;
        result = transformData(SBUtils.emptyArray(), nodeToTransform, null, referenceNode, null, outputType);
        return result;
    }


    public final byte[] transformData(TElXMLDOMNodeList nodesToTransform, short outputType)
	{
        byte[] result;
        result = transformData(SBUtils.emptyArray(), null, nodesToTransform, null, null, outputType);
        return result;
    }


    public final byte[] transformData(TElXMLDOMNodeList nodesToTransform, TElXMLDOMNode[] referenceNodes, short outputType)
	{
        byte[] result;
        result = transformData(SBUtils.emptyArray(), null, nodesToTransform, null, referenceNodes, outputType);
        return result;
    }

    /**
     * Runs SBXMLTransform.initialize() when this class is initialised, before any loadFromXML here
     * calls findTransformClass.
     */
    static
    {
        fpc_init_typed_consts_helper();
        SBXMLTransform.initialize();
    }

	/**
	 * Leaves FTransforms null; only the namespace constructor creates the list.
	 */
	public TElXMLTransformChain()
	{
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
}
