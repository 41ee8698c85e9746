/*
 * Implements an XPath Filter 2.0 transform. It keeps an ordered list of filter items, each holding
 * an XPath expression, a filter kind and its own namespace map; loadFromXML maps the kinds
 * intersect, subtract and anything else to the codes 1, 2 and 4, and saveToXML writes 4 back as
 * union. loadFromXML also gathers xmlns prefixes from the transform element and its ancestors into
 * a shared parent map. Each transformData overload seeds a selected node set and calls
 * internalTransformData, which applies the items in list order to a selected set and an expanded
 * set. It then drops document, doctype and placeholder nodes, and convertNodesToListInternal
 * clones the survivors into FTransformedNodes with matching FReferenceNodes. handleCustomFunction
 * answers here() from FCurrentItem, which is set only while one item's XPath is being selected.
 */
package obnorix.XMLSecurity;

import java.util.EnumSet;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMDocumentType;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;
import obnorix.XML.TSBXPathCustomFunctionEvent;

/**
 * Node sets follow one model. A selected node that is not in the expanded set stands for its whole
 * subtree. An expanded node stands only for itself, and its attributes and children are listed as
 * separate entries.
 */
public class TElXMLXPathFilter2Transform extends TElXMLTransform
{
	/**
	 * Set just before and cleared just after each item's selectNodes call in
	 * internalTransformData, so handleCustomFunction can reach the item's element.
	 */
	protected TElXMLXPathFilterItem FCurrentItem;
	/**
	 * Owned TElXMLXPathFilterItem objects, applied in index order; clear and delete free them.
	 */
	protected ArrayList FItems;
	/**
	 * Prefixed namespace bindings from the transform element and its ancestors. Evaluation merges
	 * them after the item's own map.
	 */
	protected TElXMLNamespaceMap FParentNamespaceMap;
	
	/**
	 * Returns the list index reported by add_2, or -1 when AItem is null, in which case nothing is
	 * stored.
	 */
	public final int add(TElXMLXPathFilterItem AItem)
	{
		int result;
		if (AItem == null)
		{
			result = -1;
		}
		else
		{
			result = this.FItems.add_2(AItem);
		}
		return result;
	}
	
	/**
	 * Frees every item and nils its slot before emptying the list. The parent map is then replaced
	 * by a fresh empty one, not left nil, because loadFromXML and internalTransformData use it
	 * without a null check.
	 */
	@Override
	public void clear()
	{
		super.clear();
		// tmp1 is the last index; the do-while visits 0..tmp1 and is skipped entirely for an empty
		// list. The same loop shape recurs below.
		int tmp1 = this.FItems.getCount() - 1;
		if (tmp1 >= 0)
		{
			int i = -1;
			do
			{
				i++;
				((TElXMLXPathFilterItem) this.FItems.getItem(i)).Free();
				this.FItems.setItem(i, null);
			}
			while (!(tmp1 <= i));
		}
		this.FItems.clear();
		// freeAndNil takes a one-element array so it can nil the reference, and the value is read
		// back from the array.
		TElXMLNamespaceMap[] stackvar0 = new TElXMLNamespaceMap[1];
		stackvar0[0] = this.FParentNamespaceMap;
		SBUtils.freeAndNil(stackvar0);
		this.FParentNamespaceMap = stackvar0[0];
		this.FParentNamespaceMap = new TElXMLNamespaceMap();
	}
	
	/**
	 * The copy gets the same element and algorithm URI, one clone_2 result per item in the same
	 * order, and every prefix/URI pair of the parent map.
	 */
	@Override
	protected TElXMLTransform clone_2()
	{
		TElXMLXPathFilter2Transform result = new TElXMLXPathFilter2Transform();
		result.setXMLElement(this.FXMLElement);
		result.FTransformAlgorithmURI = this.FTransformAlgorithmURI;
		int tmp1 = this.FItems.getCount() - 1;
		if (tmp1 >= 0)
		{
			int i = -1;
			do
			{
				i++;
				result.FItems.add_2(((TElXMLXPathFilterItem) this.FItems.getItem(i)).clone_2());
			}
			while (!(tmp1 <= i));
		}
		int tmp2 = this.FParentNamespaceMap.getCount() - 1;
		if (tmp2 >= 0)
		{
			int i = -1;
			do
			{
				i++;
				result.FParentNamespaceMap.addNamespace(this.FParentNamespaceMap.getPrefix(i), this.FParentNamespaceMap.getURI(i));
			}
			while (!(tmp2 <= i));
		}
		return result;
	}
	
	/**
	 * Builds a subtract item (code 2) whose XPath, with dsig bound to the XML signature namespace,
	 * selects the nearest Signature ancestor of the here() node. The item's element is the
	 * enveloped transform's element, so here() resolves against it. An AIndex at or past the count
	 * appends; otherwise the item is inserted at AIndex.
	 */
	public static final void insertEnvelopedSignatureTransformItem(final $SBXMLTransform$$_fpc_nestedvars$289 nestedVars, int AIndex, TElXMLDOMElement AElement)
	{
		TElXMLXPathFilterItem LItem = new TElXMLXPathFilterItem();
		LItem.setXPath("here()/ancestor::dsig:Signature[1]");
		LItem.setFilter((short) 2);
		LItem.getNamespaceMap().addNamespace("dsig", "http://www.w3.org/2000/09/xmldsig#");
		LItem.setXMLElement(AElement);
		if (nestedVars.$self.FItems.getCount() <= AIndex)
		{
			nestedVars.$self.FItems.add_2(LItem);
		}
		else
		{
			nestedVars.$self.FItems.insert(AIndex, LItem);
		}
	}
	
	/**
	 * Merges only an enveloped signature transform, and only when some item's XPath contains
	 * here(). AInvert puts the new item first, otherwise it goes last; in every other case it
	 * returns false and the list is unchanged.
	 */
	@Override
	protected boolean concatTransforms(TElXMLTransform ATransform, boolean AInvert)
	{
		$SBXMLTransform$$_fpc_nestedvars$289 nestedVars = new $SBXMLTransform$$_fpc_nestedvars$289();
		nestedVars.$self = this;
		boolean result = false;
		if (ATransform instanceof TElXMLEnvelopedSignatureTransform && this.expressionHasHereFunction())
		{
			if (!AInvert)
			{
				insertEnvelopedSignatureTransformItem(nestedVars, this.FItems.getCount(), ATransform.getXMLElement());
			}
			else
			{
				insertEnvelopedSignatureTransformItem(nestedVars, 0, ATransform.getXMLElement());
			}
			result = true;
		}
		return result;
	}
	
	/**
	 * Marks the transform with every property from tpConcatenate through tpC14NCommutative. It
	 * creates the item list and parent map that all other methods use without null checks.
	 */
	public TElXMLXPathFilter2Transform()
	{
		system.fpc_enumset_copy(EnumSet.range(TransformProperty.tpConcatenate, TransformProperty.tpC14NCommutative), this.FTransformProperties);
		this.FItems = new ArrayList();
		this.FParentNamespaceMap = new TElXMLNamespaceMap();
	}
	
	/**
	 * clear must run first so the items are freed while FItems still exists; then the list and the
	 * parent map are freed and nilled.
	 */
	@Override
	public void Destroy()
	{
		this.clear();
		ArrayList[] stackvar0 = new ArrayList[1];
		stackvar0[0] = this.FItems;
		SBUtils.freeAndNil(stackvar0);
		this.FItems = stackvar0[0];
		TElXMLNamespaceMap[] stackvar1 = new TElXMLNamespaceMap[1];
		stackvar1[0] = this.FParentNamespaceMap;
		SBUtils.freeAndNil(stackvar1);
		this.FParentNamespaceMap = stackvar1[0];
		super.Destroy();
	}
	
	/**
	 * Indexes outside 0..count-1 raise an error. The item is freed before its slot is removed, so
	 * a reference kept from getFilter must not be used afterwards.
	 */
	public final void delete(int AIndex)
	{
		if ((AIndex < 0) || (this.getCount() <= AIndex))
		{
			throw new EElXMLTransformError(724995, "Index out of bounds (%d).", AIndex);
		}
		((TElXMLXPathFilterItem) this.FItems.getItem(AIndex)).Free();
		this.FItems.removeAt(AIndex);
	}
	
	// Resolves the XPath here() function to the element of the item being evaluated
	protected final void handleCustomFunction(TObject ASender, String AName, ArrayList[] AParamValues)
	{
		// Names other than here are ignored and AParamValues is left as passed.
		if (system.fpc_unicodestr_compare_equal(AName, "here") == 0)
		{
			// loadFromXML, saveToXML and insertEnvelopedSignatureTransformItem each assign an
			// element to the items they handle. An item with no element makes here() raise this
			// error.
			if ((this.FCurrentItem == null) || (this.FCurrentItem.getXMLElement() == null))
			{
				throw new EElXMLTransformError(725513, "Context required for here() function (XPath Filter 2.0 transform is not saved).");
			}
			// The answer is a new one-element list holding the item's XML element, placed in the
			// first slot of AParamValues.
			AParamValues[0] = new ArrayList();
			AParamValues[0].add_2(this.FCurrentItem.getXMLElement());
		}
	}
	
	/**
	 * A plain substring test on each XPath, so any expression text containing here() counts. It
	 * returns true at the first match and false for an empty list.
	 */
	protected final boolean expressionHasHereFunction()
	{
		boolean result;
		int tmp1 = this.FItems.getCount() - 1;
		if (tmp1 >= 0)
		{
			int i = -1;
			do
			{
				i++;
				if (SBStrUtils.stringIndexOf(((TElXMLXPathFilterItem) this.FItems.getItem(i)).getXPath(), "here()") >= 1)
				{
					result = true;
					return result;
				}
			}
			while (!(tmp1 <= i));
		}
		result = false;
		return result;
	}
	
	public final int getCount()
	{
		return FItems.getCount();
	}
	
	/**
	 * Same bounds check as delete. It returns the stored item itself, so changes made through it
	 * affect this transform.
	 */
	public final TElXMLXPathFilterItem getFilter(int AIndex)
	{
		if ((AIndex < 0) || (this.getCount() <= AIndex))
		{
			throw new EElXMLTransformError(724995, "Index out of bounds (%d).", AIndex);
		}
		return (TElXMLXPathFilterItem) this.FItems.getItem(AIndex);
	}
	
	public static String getDefaultTransformAlgorithmURI(Class<? extends TElXMLTransform> AClass)
	{
		return TElXMLTransform.getDefaultTransformAlgorithmURI(AClass);
	}
	
	/**
	 * Returns the default version string that SBXMLDefs defines for xmlXPathFilter2.
	 */
	public static String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> AClass)
	{
		return SBXMLDefs.xmlXPathFilter2.getDefaultVersion();
	}
	
	public static boolean isTransformAlgorithmSupported(Class<? extends TElXMLTransform> AClass, String ATransformAlgorithmURI)
	{
		return TElXMLTransform.isTransformAlgorithmSupported(AClass, ATransformAlgorithmURI);
	}
	
	/**
	 * True when ATransformAlgorithmURI matches xmlXPathFilter2 by isEqual.
	 */
	public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> AClass, String ATransformAlgorithmURI)
	{
		return SBXMLDefs.xmlXPathFilter2.isEqual(ATransformAlgorithmURI);
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement AElement)
	{
		TElXMLDOMNode LNode = AElement;
		String LFilter = "";
		String LPrefix = "";
		String LURI = "";
		// Base loading runs first. Then pass one turns direct child XPath elements into items, and
		// pass two collects ancestor namespace bindings.
		super.loadFromXML(AElement);
		try
		{
			LNode = AElement.getFirstChild();
			while (LNode != null)
			{
				// Accepts element nodes (type 1) whose local name is XPath in either filter-2
				// namespace or the xmldsig namespace. Other children are skipped.
				if ((LNode.getNodeType() == 1) && system.fpc_unicodestr_compare_equal(LNode.getLocalName(), "XPath") == 0 && ((system.fpc_unicodestr_compare_equal(LNode.getNamespaceURI(), "http://www.w3.org/2002/06/xmldsig-filter2") == 0) || (system.fpc_unicodestr_compare_equal(LNode.getNamespaceURI(), "http://www.w3.org/2002/04/xmldsig-filter2") == 0) || (system.fpc_unicodestr_compare_equal(LNode.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") == 0)))
				{
					TElXMLDOMElement LXPathElement = (TElXMLDOMElement) LNode;
					TElXMLXPathFilterItem LItem = new TElXMLXPathFilterItem();
					LItem.setXMLElement(LXPathElement);
					// The expression is the element's strict text with surrounding whitespace
					// trimmed.
					LItem.setXPath(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(LXPathElement)));
					LFilter = LXPathElement.getAttribStrings("Filter");
					// The Filter value is trimmed and lower-cased before matching, so " Intersect
					// " gives 1 and "SUBTRACT" gives 2. Any other value, an empty one included,
					// gives 4.
					LFilter = SBStrUtils.stringToLowerInvariant(SBStrUtils.stringTrim(LFilter));
					switch(system.fpc_unicodestr_compare_equal(LFilter, "intersect"))
					{
						case 0:
							LItem.setFilter((short) 1);
							break;
						default:
							switch(system.fpc_unicodestr_compare_equal(LFilter, "subtract"))
							{
								case 0:
									LItem.setFilter((short) 2);
									break;
								default:
									LItem.setFilter((short) 4);
									break;
							
							}
							break;
					
					}
					// Only namespace declarations written on the XPath element itself go into the
					// item's own map.
					int tmp3 = LXPathElement.getAttributes().getCount() - 1;
					if (tmp3 >= 0)
					{
						int i = -1;
						do
						{
							i++;
							if (system.fpc_unicodestr_compare_equal(LXPathElement.getAttributes().getItem_2(i).getPrefix(), "xmlns") == 0)
							{
								LPrefix = LXPathElement.getAttributes().getItem_2(i).getLocalName();
								LURI = LXPathElement.getAttributes().getItem_2(i).getNodeValue();
								// When the declaration's local name is empty, the element's own
								// prefix and namespace URI replace it. If that prefix is also
								// empty, nothing is added.
								if ((LPrefix == null ? 0 : LPrefix.length()) == 0)
								{
									LPrefix = LXPathElement.getPrefix();
									LURI = LXPathElement.getNamespaceURI();
								}
								if ((LPrefix == null ? 0 : LPrefix.length()) > 0)
								{
									LItem.getNamespaceMap().addNamespace(LPrefix, LURI);
								}
							}
						}
						while (!(tmp3 <= i));
					}
					// Items are appended after any already in FItems.
					this.FItems.add_2(LItem);
				}
				LNode = LNode.getNextSibling();
			}
			// Walks from AElement up through every ancestor until getParentNode returns null. A
			// prefix already in the map keeps its value, so the binding closest to AElement wins:
			// if Transform binds p to A and its parent binds p to B, p maps to A.
			LNode = AElement;
			while (LNode != null)
			{
				if (LNode.getNodeType() == 1)
				{
					TElXMLDOMElement LE = (TElXMLDOMElement) LNode;
					int tmp5 = LE.getAttributes().getCount() - 1;
					if (tmp5 >= 0)
					{
						int i = -1;
						do
						{
							i++;
							if (system.fpc_unicodestr_compare_equal(LE.getAttributes().getItem_2(i).getPrefix(), "xmlns") == 0)
							{
								LPrefix = LE.getAttributes().getItem_2(i).getLocalName();
								LURI = LE.getAttributes().getItem_2(i).getNodeValue();
								if ((LPrefix == null ? 0 : LPrefix.length()) > 0)
								{
									String LExisting = this.FParentNamespaceMap.findNamespace(LPrefix);
									if ((LExisting == null ? 0 : LExisting.length()) == 0)
									{
										this.FParentNamespaceMap.addNamespace(LPrefix, LURI);
									}
								}
							}
						}
						while (!(tmp5 <= i));
					}
				}
				LNode = LNode.getParentNode();
			}
		}
		finally
		{
			// The releaseString calls run whether or not parsing threw.
			String[] stackvar0 = new String[1];
			stackvar0[0] = LFilter;
			SBUtils.releaseString(stackvar0);
			String[] stackvar1 = new String[1];
			stackvar1[0] = LPrefix;
			SBUtils.releaseString(stackvar1);
			String[] stackvar2 = new String[1];
			stackvar2[0] = LURI;
			SBUtils.releaseString(stackvar2);
		}
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter)
	{
		TElXMLDOMElement result = null;
		String LPrefix;
		String LFilter = LFilter = "";
		LPrefix = LPrefix = "";
		// The base element is built first and becomes the parent of every XPath element added
		// below.
		result = super.saveToXML(ADocument, AFormatter);
		try
		{
			int tmp1 = this.FItems.getCount() - 1;
			if (tmp1 >= 0)
			{
				int i = -1;
				do
				{
					i++;
					TElXMLXPathFilterItem LItem = (TElXMLXPathFilterItem) this.FItems.getItem(i);
					// Every item is written in the 2002/06 filter-2 namespace, whichever accepted
					// namespace it was loaded from.
					TElXMLDOMElement LXPathElement = ADocument.createElementNS("http://www.w3.org/2002/06/xmldsig-filter2", "XPath");
					// The item's element is repointed to the new element, so a later here()
					// resolves inside the saved tree, not the tree it was loaded from.
					LItem.setXMLElement(LXPathElement);
					// 2 writes subtract and 1 writes intersect; any other code, 4 included, writes
					// union.
					switch(LItem.getFilter())
					{
						case 2:
							LFilter = "subtract";
							break;
						case 1:
							LFilter = "intersect";
							break;
						default:
							LFilter = "union";
							break;
					
					}
					LXPathElement.setAttribStrings("Filter", LFilter);
					int tmp3 = LItem.getNamespaceMap().getCount() - 1;
					if (tmp3 >= 0)
					{
						int j = -1;
						do
						{
							j++;
							LPrefix = LItem.getNamespaceMap().getPrefix(j);
							// Empty prefixes and the xml prefix are skipped. Each other entry
							// becomes an xmlns:prefix attribute set with an empty namespace URI.
							if (((LPrefix == null ? 0 : LPrefix.length()) > 0) && (system.fpc_unicodestr_compare_equal(LPrefix, "xml") != 0))
							{
								String[] stackvar0 = new String[1];
								stackvar0[0] = "";
								system.fpc_unicodestr_concat(stackvar0, "xmlns:", LPrefix);
								LXPathElement.setAttributeNS("", stackvar0[0], LItem.getNamespaceMap().getURI(j));
							}
						}
						while (!(tmp3 <= j));
					}
					// The formatter attaches the XPath element under result with the expression as
					// its text.
					TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, result, LXPathElement, LItem.getXPath(), (short) 0);
				}
				while (!(tmp1 <= i));
			}
		}
		finally
		{
			String[] stackvar1 = new String[1];
			stackvar1[0] = LFilter;
			SBUtils.releaseString(stackvar1);
			String[] stackvar2 = new String[1];
			stackvar2[0] = LPrefix;
			SBUtils.releaseString(stackvar2);
		}
		return result;
	}
	
	@Override
	public short transformData(byte[] AData)
	{
		short result = 0;
		// Any earlier output is cleared, and the previously loaded document is freed before AData
		// is parsed.
		this.clearData();
		try
		{
			TElXMLDOMDocument[] stackvar0 = new TElXMLDOMDocument[1];
			stackvar0[0] = this.FLoadedDocument;
			SBUtils.freeAndNil(stackvar0);
			this.FLoadedDocument = stackvar0[0];
			this.FLoadedDocument = SBXMLTransform.loadDocumentFromData(AData);
			// The parsed root is evaluated as the single seed, with no explicit start node.
			result = this.transformData(this.FLoadedDocument.getDocumentElement(), null);
		}
		catch (Exception e)
		{
			// If defaultExceptionHandler returns false, the failure is wrapped in a transform
			// error carrying the original message; otherwise the original exception is rethrown.
			if (!SBBaseClasses.defaultExceptionHandler(e, ""))
			{
				throw new EElXMLTransformError(725514, "Cann't apply {0} transform to binary data. ({1})", "XPath Filter2", e.getMessage());
			}
			else
			{
				throw e;
			}
		}
		return result;
	}
	
	/**
	 * Replaces a selected node's implied subtree with explicit entries placed right after it. For
	 * an element E at index 3 with attributes a and b and children c1 and c2, the set gains a and
	 * b at 4 and 5, then c1 and c2 at 6 and 7.
	 */
	public static final void expandNode(final $SBXMLTransform$$_fpc_nestedvars$283 nestedVars, TElXMLDOMNode ANode, boolean AExpandChildren)
	{
		int i = -1;
		if ((ANode.getNodeType() == 1) && (ANode.getAttributes() != null) && (ANode.getAttributes().getCount() > 0))
		{
			i = nestedVars.SelectedNodes.indexOf(ANode);
			// The node is marked expanded once; clearing the flag stops the child branch below
			// from adding it to ExpandedNodes again.
			if (AExpandChildren)
			{
				nestedVars.ExpandedNodes.add(ANode);
				AExpandChildren = false;
			}
			int tmp1 = ANode.getAttributes().getCount() - 1;
			if (tmp1 >= 0)
			{
				int j = -1;
				do
				{
					j++;
					i++;
					nestedVars.SelectedNodes.insert(i, ANode.getAttributes().getItem_2(j));
				}
				while (!(tmp1 <= j));
			}
		}
		// Reached with i < 0 when there were no attributes, so the node's own index is looked up
		// here before the children are inserted.
		if ((ANode.getFirstChild() != null) && (i < 0))
		{
			i = nestedVars.SelectedNodes.indexOf(ANode);
			if (AExpandChildren)
			{
				nestedVars.ExpandedNodes.add(ANode);
			}
		}
		TElXMLDOMNode LN = ANode.getFirstChild();
		while (LN != null)
		{
			i++;
			nestedVars.SelectedNodes.insert(i, LN);
			LN = LN.getNextSibling();
		}
	}
	
	/**
	 * Called after an expanded node is removed. It deletes that node's listed attributes and
	 * children from both sets, recursing into those that were themselves expanded, so no
	 * descendant entry of the removed node survives.
	 */
	public static final void deleteExpandedNodes(final $SBXMLTransform$$_fpc_nestedvars$283 nestedVars, TElXMLDOMNode RS1)
	{
		int i;
		int Idx;
		if ((RS1.getNodeType() == 1) && (RS1.getAttributes() != null) && (RS1.getAttributes().getCount() > 0))
		{
			int tmp1 = RS1.getAttributes().getCount() - 1;
			if (tmp1 >= 0)
			{
				i = -1;
				do
				{
					i++;
					Idx = nestedVars.SelectedNodes.indexOf(RS1.getAttributes().getItem_2(i));
					if (Idx >= 0)
					{
						nestedVars.SelectedNodes.delete(Idx);
					}
					Idx = nestedVars.ExpandedNodes.indexOf(RS1.getAttributes().getItem_2(i));
					if (Idx >= 0)
					{
						nestedVars.ExpandedNodes.delete(Idx);
						deleteExpandedNodes(nestedVars, RS1.getAttributes().getItem_2(i));
					}
				}
				while (!(tmp1 <= i));
			}
		}
		TElXMLDOMNode LN = RS1.getFirstChild();
		while (LN != null)
		{
			Idx = nestedVars.SelectedNodes.indexOf(LN);
			if (Idx >= 0)
			{
				nestedVars.SelectedNodes.delete(Idx);
			}
			Idx = nestedVars.ExpandedNodes.indexOf(LN);
			if (Idx >= 0)
			{
				nestedVars.ExpandedNodes.delete(Idx);
				deleteExpandedNodes(nestedVars, LN);
			}
			LN = LN.getNextSibling();
		}
	}
	
	/**
	 * Finds the nearest ancestor-or-self of ANode that is selected. It returns true when that node
	 * is not expanded, because it then already covers ANode's subtree. It returns false when that
	 * node is expanded or none is selected.
	 */
	public static final boolean checkParent(final $SBXMLTransform$$_fpc_nestedvars$283 nestedVars, TElXMLDOMNode ANode)
	{
		boolean result = false;
		if (ANode != null)
		{
			if (!nestedVars.SelectedNodes.hasNode(ANode))
			{
				result = checkParent(nestedVars, ANode.getParentNode());
			}
			else
			{
				result = !nestedVars.ExpandedNodes.hasNode(ANode);
			}
		}
		else
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * True when ANode or any of its ancestors is in ASet; the intersect step uses this to keep
	 * nodes that lie under an XPath result node.
	 */
	public static final boolean checkParentInSet(final $SBXMLTransform$$_fpc_nestedvars$283 nestedVars, TElXMLNodeSet ASet, TElXMLDOMNode ANode)
	{
		boolean result = false;
		if (ANode != null)
		{
			if (!ASet.hasNode(ANode))
			{
				result = checkParentInSet(nestedVars, ASet, ANode.getParentNode());
			}
			else
			{
				result = true;
			}
		}
		else
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * Makes ANode an explicit, expanded entry. An unselected ANode first has its ancestor chain
	 * expanded so that it becomes listed, and it fails with false when no ancestor is selected. It
	 * returns true only when it expanded ANode on this call.
	 */
	public static final boolean checkAndExpandParent(final $SBXMLTransform$$_fpc_nestedvars$283 nestedVars, TElXMLDOMNode ANode)
	{
		boolean result = false;
		if (ANode != null)
		{
			if (!nestedVars.SelectedNodes.hasNode(ANode))
			{
				if (!checkAndExpandParent(nestedVars, ANode.getParentNode()))
				{
					result = false;
					return result;
				}
			}
			if (!nestedVars.ExpandedNodes.hasNode(ANode))
			{
				expandNode(nestedVars, ANode, true);
				result = true;
			}
		}
		else
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * Gives the index after which a union-added node belongs: that of its nearest earlier sibling
	 * in SelectedNodes, else the same search from its parent, else -1 at the top. For example, if
	 * no earlier sibling is selected but the parent's earlier sibling P sits at 5, the node goes
	 * to 6.
	 */
	public static final int getPreviousNodeIndex(final $SBXMLTransform$$_fpc_nestedvars$283 nestedVars, TElXMLDOMNode ANode)
	{
		int result = 0;
		if (ANode != null)
		{
			TElXMLDOMNode LNode = ANode;
			while (LNode.getPreviousSibling() != null)
			{
				result = nestedVars.SelectedNodes.indexOf(LNode.getPreviousSibling());
				if (result >= 0)
				{
					return result;
				}
				LNode = LNode.getPreviousSibling();
			}
			result = getPreviousNodeIndex(nestedVars, ANode.getParentNode());
		}
		else
		{
			result = -1;
		}
		return result;
	}
	
	protected final void internalTransformData(TElXMLDOMNode ADocument, TElXMLNodeSet ASelectedNodes, TElXMLNodeSet AExpandedNodes)
	{
		try
		{
			// The nested-variable holder shares the two sets with the static helpers above, which
			// all change them in place.
			final $SBXMLTransform$$_fpc_nestedvars$283 nestedVars = new $SBXMLTransform$$_fpc_nestedvars$283();
			TElXMLXPathFilterItem LItem = null;
			TElXMLNodeSet LNodes = null;
			TElXMLNamespaceMap LNamespaces = null;
			int i = 0;
			nestedVars.ExpandedNodes = AExpandedNodes;
			nestedVars.SelectedNodes = ASelectedNodes;
			int tmp1 = this.FItems.getCount() - 1;
			if (tmp1 >= 0)
			{
				int k = -1;
				do
				{
					k++;
					LItem = (TElXMLXPathFilterItem) this.FItems.getItem(k);
					this.FCurrentItem = LItem;
					LNamespaces = new TElXMLNamespaceMap();
					try
					{
						// The item's own bindings are merged first, then the parent bindings.
						LNamespaces.add(LItem.getNamespaceMap(), true);
						LNamespaces.add(this.FParentNamespaceMap, false);
						// The array class is looked up by name so the event can bind
						// handleCustomFunction by its exact parameter types; a lookup failure
						// leaves through the outer catch.
						LNodes = SBXMLTransform.selectNodes(ADocument, LItem.getXPath(), LNamespaces, new TSBXPathCustomFunctionEvent(this, "handleCustomFunction", new Class[] {TObject.class, String.class, Class.forName("[Lobnorix.Base.ArrayList;")}));
					}
					finally
					{
						TElXMLNamespaceMap[] stackvar0 = new TElXMLNamespaceMap[1];
						stackvar0[0] = LNamespaces;
						SBUtils.freeAndNil(stackvar0);
						LNamespaces = stackvar0[0];
					}
					// Cleared after the map is freed, so here() works only during this selection.
					this.FCurrentItem = null;
					if (LNodes != null)
					{
						try
						{
							switch(LItem.getFilter())
							{
								// Subtract: each result node is removed together with its listed
								// descendants.
								case 2:
									int tmp3 = LNodes.getCount() - 1;
									if (tmp3 >= 0)
									{
										i = -1;
										do
										{
											i++;
											int Idx = nestedVars.SelectedNodes.indexOf(LNodes.getNode(i));
											// When indexOf gives 0 or less, ancestors are expanded
											// to expose the node. Example: with only document D
											// selected and a Signature S under root R as the
											// result, D and then R are expanded, S gets an index
											// and is deleted.
											if (Idx <= 0)
											{
												if (checkAndExpandParent(nestedVars, LNodes.getNode(i).getParentNode()))
												{
													Idx = nestedVars.SelectedNodes.indexOf(LNodes.getNode(i));
												}
											}
											// A node that is still not found, because no selected
											// ancestor covers it, is left alone.
											if (Idx >= 0)
											{
												nestedVars.SelectedNodes.delete(Idx);
												Idx = nestedVars.ExpandedNodes.indexOf(LNodes.getNode(i));
												if (Idx >= 0)
												{
													nestedVars.ExpandedNodes.delete(Idx);
													deleteExpandedNodes(nestedVars, LNodes.getNode(i));
												}
											}
										}
										while (!(tmp3 <= i));
									}
									break;
								// Intersect: an entry that is neither in the result nor under a
								// result node is dropped. If it was not expanded it is expanded
								// first, so its attributes and children are listed after it. j
								// stays the same, so those entries are tested next in the same
								// pass.
								case 1:
								{
									int j = 0;
									while (nestedVars.SelectedNodes.getCount() > j)
									{
										if (!LNodes.hasNode(nestedVars.SelectedNodes.getNode(j)) && !checkParentInSet(nestedVars, LNodes, nestedVars.SelectedNodes.getNode(j).getParentNode()))
										{
											int Idx = nestedVars.ExpandedNodes.indexOf(nestedVars.SelectedNodes.getNode(j));
											if (Idx < 0)
											{
												expandNode(nestedVars, nestedVars.SelectedNodes.getNode(j), false);
											}
											else
											{
												// If the entry was expanded, its children are
												// already listed, so only its mark is removed.
												nestedVars.ExpandedNodes.delete(Idx);
											}
											nestedVars.SelectedNodes.delete(j);
										}
										else
										{
											j++;
										}
									}
								}
								break;
								// Union: a result node is added only if it is not selected and not
								// covered by an unexpanded selected ancestor. It is inserted after
								// getPreviousNodeIndex to keep document order.
								case 4:
									int tmp5 = LNodes.getCount() - 1;
									if (tmp5 >= 0)
									{
										i = -1;
										do
										{
											i++;
											if (!nestedVars.SelectedNodes.hasNode(LNodes.getNode(i)) && !checkParent(nestedVars, LNodes.getNode(i).getParentNode()))
											{
												nestedVars.SelectedNodes.insert(getPreviousNodeIndex(nestedVars, LNodes.getNode(i)) + 1, LNodes.getNode(i));
											}
										}
										while (!(tmp5 <= i));
									}
									break;
							
							}
						}
						finally
						{
							TElXMLNodeSet[] stackvar1 = new TElXMLNodeSet[1];
							stackvar1[0] = LNodes;
							SBUtils.freeAndNil(stackvar1);
							LNodes = stackvar1[0];
						}
					}
					else
					{
						// When selectNodes returns null, only intersect changes the sets, by
						// emptying both; subtract and union leave them as they are.
						switch(LItem.getFilter())
						{
							case 1:
								nestedVars.SelectedNodes.clear();
								nestedVars.ExpandedNodes.clear();
								break;
						
						}
					}
				}
				while (!(tmp1 <= k));
			}
		}
		catch (Throwable thrown)
		{
			// rethrow lets checked exceptions, such as the class lookup failure, pass out
			// unchanged.
			throw rethrow(thrown);
		}
	}
	
	/**
	 * Expanded nodes are cloned shallowly, and only their children that are in Nodes are appended,
	 * recursively. Unexpanded nodes are cloned deeply, which carries their whole implied subtree.
	 */
	public static final TElXMLDOMNode addNodes(final $SBXMLTransform$$_fpc_nestedvars$284 nestedVars, TElXMLDOMNode ANode)
	{
		TElXMLDOMNode result = null;
		if (nestedVars.ExpandedNodes.hasNode(ANode))
		{
			result = ANode.cloneNode(false);
			TElXMLDOMNode LN = ANode.getFirstChild();
			while (LN != null)
			{
				if (nestedVars.Nodes.hasNode(LN))
				{
					result.appendChild(addNodes(nestedVars, LN), true);
				}
				LN = LN.getNextSibling();
			}
		}
		else
		{
			result = ANode.cloneNode(true);
		}
		return result;
	}
	
	protected final void convertNodesToListInternal(TElXMLNodeSet ANodes, TElXMLNodeSet AExpandedNodes, TElXMLDOMNode[] AStartNodes, TElXMLDOMNodeList[] ANodeList, TElXMLDOMNode[][] AReferenceNodes)
	{
		int ReferencesCount = 0;
		final $SBXMLTransform$$_fpc_nestedvars$284 nestedVars = new $SBXMLTransform$$_fpc_nestedvars$284();
		nestedVars.Nodes = ANodes;
		nestedVars.ExpandedNodes = AExpandedNodes;
		// With a null or empty node set, neither output array is touched.
		if ((nestedVars.Nodes != null) && (nestedVars.Nodes.getCount() > 0))
		{
			if (AReferenceNodes[0] != null)
			{
				ReferencesCount = AReferenceNodes[0].length;
			}
			else
			{
				ReferencesCount = 0;
			}
			// The reference array is grown by Nodes.count and later trimmed to the entries
			// actually filled. For example, 3 existing references and 5 nodes of which 2 are
			// top-level grow it to 8 and trim it to 5.
			AReferenceNodes[0] = (TElXMLDOMNode[]) system.fpc_setlength_dynarr_generic(AReferenceNodes[0], new TElXMLDOMNode[ReferencesCount + nestedVars.Nodes.getCount()], false, true);
			TElXMLDOMNode DefaultParent = null;
			if (ANodeList[0] == null)
			{
				// A new list hangs its clones under a placeholder element named " " in the first
				// node's document. The transformData overloads strip elements with that name from
				// the selection.
				DefaultParent = nestedVars.Nodes.getNode(0).getOwnerDocument().createElement(" ");
				ANodeList[0] = new TElXMLDOMNodeList(DefaultParent, true);
			}
			else
			{
				// An existing list keeps using the parent of its first node as the container.
				DefaultParent = ANodeList[0].getFirstNode().getParentNode();
			}
			int tmp1 = nestedVars.Nodes.getCount() - 1;
			if (tmp1 >= 0)
			{
				int i = -1;
				do
				{
					i++;
					TElXMLDOMNode LNode = nestedVars.Nodes.getNode(i);
					// Only top-level entries are emitted: non-attributes whose parent is not in
					// Nodes. Their selected descendants come along through addNodes.
					if ((!(LNode instanceof TElXMLDOMAttr)) && !nestedVars.Nodes.hasNode(LNode.getParentNode()))
					{
						if ((AStartNodes != null ? AStartNodes.length : 0) == 0)
						{
							AReferenceNodes[0][ReferencesCount] = LNode.getParentNode();
						}
						else
						{
							// AStartNodes is indexed by the node's position in Nodes, so a
							// non-empty array must have at least Nodes.count entries. The
							// transformData overloads build it with exactly that length.
							AReferenceNodes[0][ReferencesCount] = AStartNodes[i];
						}
						ReferencesCount++;
						DefaultParent.appendChild(addNodes(nestedVars, LNode));
					}
				}
				while (!(tmp1 <= i));
			}
			AReferenceNodes[0] = (TElXMLDOMNode[]) system.fpc_setlength_dynarr_generic(AReferenceNodes[0], new TElXMLDOMNode[ReferencesCount], false, true);
		}
	}
	
	@Override
	public short transformData(TElXMLDOMNode ADocument, TElXMLDOMNode AStartNode)
	{
		short result = 0;
		TElXMLNodeSet LSelectedNodes = null;
		TElXMLNodeSet LExpandedNodes = null;
		TElXMLDOMNode[] LStartNodes = new TElXMLDOMNode[0];
		this.clearData();
		if (ADocument != null)
		{
			// The root passed in is the only seed and is not expanded, so it stands for its whole
			// subtree until an item splits it.
			LSelectedNodes = new TElXMLNodeSet(false);
			LExpandedNodes = new TElXMLNodeSet(false);
			try
			{
				LSelectedNodes.add(ADocument);
				this.internalTransformData(ADocument.getOwnerDocument(), LSelectedNodes, LExpandedNodes);
				// The walk runs backwards, so each delete shifts only indexes that have already
				// been visited.
				int tmp1 = LSelectedNodes.getCount();
				if (tmp1 - 1 >= 0)
				{
					do
					{
						tmp1--;
						if ((LSelectedNodes.getNode(tmp1) instanceof TElXMLDOMDocument) || (LSelectedNodes.getNode(tmp1) instanceof TElXMLDOMDocumentType) || (LSelectedNodes.getNode(tmp1) instanceof TElXMLDOMElement && system.fpc_unicodestr_compare_equal(LSelectedNodes.getNode(tmp1).getNodeName(), " ") == 0))
						{
							LSelectedNodes.delete(tmp1);
						}
					}
					while (!(tmp1 <= 0));
				}
				LStartNodes = (TElXMLDOMNode[]) system.fpc_setlength_dynarr_generic(LStartNodes, new TElXMLDOMNode[LSelectedNodes.getCount()], false, true);
				int tmp2 = LSelectedNodes.getCount() - 1;
				if (tmp2 >= 0)
				{
					int i = -1;
					do
					{
						i++;
						// The seed node takes AStartNode when one is given; every other surviving
						// node is referenced by its parent.
						if ((LSelectedNodes.getNode(i) != ADocument) || (AStartNode == null))
						{
							LStartNodes[i] = LSelectedNodes.getNode(i).getParentNode();
						}
						else
						{
							LStartNodes[i] = AStartNode;
						}
					}
					while (!(tmp2 <= i));
				}
				TElXMLDOMNode[][] tempArray1 = new TElXMLDOMNode[1][];
				tempArray1[0] = this.FReferenceNodes;
				TElXMLDOMNodeList[] stackvar1 = new TElXMLDOMNodeList[1];
				stackvar1[0] = this.FTransformedNodes;
				this.convertNodesToListInternal(LSelectedNodes, LExpandedNodes, LStartNodes, stackvar1, tempArray1);
				this.FTransformedNodes = stackvar1[0];
				this.FReferenceNodes = tempArray1[0];
			}
			finally
			{
				TElXMLNodeSet[] stackvar2 = new TElXMLNodeSet[1];
				stackvar2[0] = LSelectedNodes;
				SBUtils.freeAndNil(stackvar2);
				LSelectedNodes = stackvar2[0];
				TElXMLNodeSet[] stackvar3 = new TElXMLNodeSet[1];
				stackvar3[0] = LExpandedNodes;
				SBUtils.freeAndNil(stackvar3);
				LExpandedNodes = stackvar3[0];
			}
		}
		// The same code is returned even when ADocument is null and only clearData ran.
		result = (byte) 4;
		return result;
	}
	
	@Override
	public short transformData(TElXMLDOMNodeList ANodeList, TElXMLDOMNode[] AStartNodes)
	{
		short result = 0;
		TElXMLNodeSet LSelectedNodes = null;
		TElXMLNodeSet LExpandedNodes = null;
		TElXMLDOMNode[] LStartNodes = new TElXMLDOMNode[0];
		this.clearData();
		// A null or empty list skips evaluation but still clears earlier output.
		if ((ANodeList != null) && (ANodeList.getFirstNode() != null))
		{
			LSelectedNodes = new TElXMLNodeSet(false);
			LExpandedNodes = new TElXMLNodeSet(false);
			try
			{
				TElXMLDOMNode LNode = ANodeList.getFirstNode();
				while (LNode != null)
				{
					LSelectedNodes.add(LNode);
					LNode = ANodeList.getNextNode(LNode);
				}
				// The owner document of the list's first item is used for evaluation, so all nodes
				// are assumed to share it.
				this.internalTransformData(ANodeList.getItem(0).getOwnerDocument(), LSelectedNodes, LExpandedNodes);
				int tmp1 = LSelectedNodes.getCount();
				if (tmp1 - 1 >= 0)
				{
					do
					{
						tmp1--;
						if ((LSelectedNodes.getNode(tmp1) instanceof TElXMLDOMDocument) || (LSelectedNodes.getNode(tmp1) instanceof TElXMLDOMDocumentType) || (LSelectedNodes.getNode(tmp1) instanceof TElXMLDOMElement && system.fpc_unicodestr_compare_equal(LSelectedNodes.getNode(tmp1).getNodeName(), " ") == 0))
						{
							LSelectedNodes.delete(tmp1);
						}
					}
					while (!(tmp1 <= 0));
				}
				LStartNodes = (TElXMLDOMNode[]) system.fpc_setlength_dynarr_generic(LStartNodes, new TElXMLDOMNode[LSelectedNodes.getCount()], false, true);
				int tmp2 = LSelectedNodes.getCount() - 1;
				if (tmp2 >= 0)
				{
					int i = -1;
					do
					{
						i++;
						LNode = LSelectedNodes.getNode(i);
						// Linear search for the node's position j in the input list; j becomes -1
						// for nodes the items added.
						TElXMLDOMNode LStartNode = ANodeList.getFirstNode();
						int j = 0;
						while (true)
						{
							if (LStartNode == null)
							{
								j =  -1;
								break;
							}
							if (LNode == LStartNode)
							{
								break;
							}
							LStartNode = ANodeList.getNextNode(LStartNode);
							j++;
						}
						// A node from the input takes AStartNodes[j] when that array is non-empty.
						// For input [A, B, C] with start nodes [s0, s1, s2], C maps to s2, while a
						// union-added node maps to its parent.
						if ((j < 0) || ((AStartNodes != null ? AStartNodes.length : 0) == 0))
						{
							LStartNodes[i] = LNode.getParentNode();
						}
						else
						{
							LStartNodes[i] = AStartNodes[j];
						}
					}
					while (!(tmp2 <= i));
				}
				TElXMLDOMNode[][] tempArray1 = new TElXMLDOMNode[1][];
				tempArray1[0] = this.FReferenceNodes;
				TElXMLDOMNodeList[] stackvar1 = new TElXMLDOMNodeList[1];
				stackvar1[0] = this.FTransformedNodes;
				this.convertNodesToListInternal(LSelectedNodes, LExpandedNodes, LStartNodes, stackvar1, tempArray1);
				this.FTransformedNodes = stackvar1[0];
				this.FReferenceNodes = tempArray1[0];
			}
			finally
			{
				TElXMLNodeSet[] stackvar2 = new TElXMLNodeSet[1];
				stackvar2[0] = LSelectedNodes;
				SBUtils.freeAndNil(stackvar2);
				LSelectedNodes = stackvar2[0];
				TElXMLNodeSet[] stackvar3 = new TElXMLNodeSet[1];
				stackvar3[0] = LExpandedNodes;
				SBUtils.freeAndNil(stackvar3);
				LExpandedNodes = stackvar3[0];
			}
		}
		result = (byte) 4;
		return result;
	}
	
	// Dispatches to the virtual class constructor of the given class
	public static TElXMLXPathFilter2Transform create(Class<? extends TElXMLTransform> AClass)
	{
		VirtualClassMethodPointer p = new VirtualClassMethodPointer();
		new VirtualClassMethodPointer(AClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(p);
		return p.invoke();
	}
	
	/**
	 * Returns a new instance built by the plain constructor.
	 */
	public static TElXMLXPathFilter2Transform create__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> AClass)
	{
		return new TElXMLXPathFilter2Transform();
	}
	
	/**
	 * Throws its argument unchanged; the generic cast lets checked exceptions leave methods that
	 * do not declare them, and the declared return value is never produced.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
	/**
	 * Typed wrapper over a method pointer whose invoke calls the bound function with no arguments
	 * and casts the result to this transform class.
	 */
	private static final class VirtualClassMethodPointer extends FpcBaseProcVarType
	{
		public VirtualClassMethodPointer() {}
		
		public VirtualClassMethodPointer(Object value, String methodName, Class[] argClasses)
		{
			super(value, methodName, argClasses);
		}
		
		public VirtualClassMethodPointer(TMethod value)
		{
			super(value);
		}
		
		public final TElXMLXPathFilter2Transform invoke()
		{
			return (TElXMLXPathFilter2Transform) invokeObjectFunc(new Object[0]);
		}
	};
	
	/**
	 * Runs the helper once when the class is loaded; the helper's body is empty.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
