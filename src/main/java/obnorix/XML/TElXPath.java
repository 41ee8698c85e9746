package obnorix.XML;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;

/**
 * Evaluates an XPath query string against a context node and adds the matching nodes to a node
 * set. processQuery first stores the namespace map and variable map in fields. It then normalizes
 * whitespace and builds a query tree, passing itself in so lookups can use those fields. Next it
 * evaluates the tree on a one-node context list and copies the results out. The temporary result
 * list and the tree are destroyed at the end, but the two map fields stay set until another query
 * or Destroy.
 */
public class TElXPath extends TObject
{
	protected TSBXPathCustomFunctionEvent FOnCustomFunction = new TSBXPathCustomFunctionEvent();
	protected TElXMLNamespaceMap m_NSList;
	/**
	 * Set by each processQuery call. getVariableValue reads it.
	 */
	protected TElXMLVarMap m_VarMap;

	static
	{
		initTypedConsts();
	}

	public static void initTypedConsts()
	{
	}

	/**
	 * Only drops the references. The maps belong to the caller and are not freed here.
	 */
	public void Destroy()
	{
		this.m_NSList = null;
		this.m_VarMap = null;
		super.Destroy();
	}

	/**
	 * A query that fails to parse, when the exception handler does not rethrow, gives a null tree
	 * and adds nothing. Nodes with type code 65539 are cast to TElXPathCompoundTextNode and
	 * expanded through appendTo; all other nodes are added as they are. The result list is freed
	 * after copying, and the tree after that.
	 */
	public final void processQuery(String query, TElXMLNodeSet nodeSet, TElXMLDOMNode contextNode, TElXMLNamespaceMap namespaceList, TElXMLVarMap variables)
	{
		{
			TElXPathNode queryTree;
			ArrayList item2;

			ArrayList temp = null;

			this.m_NSList = namespaceList;
			this.m_VarMap = variables;
			queryTree = this.syntacticAnalyser(query);
			if (queryTree == null)
			{
				item2 = null;
			}
			else
			{
				item2 = this.lexicalAnalyser(queryTree, contextNode);
			}

			{
				temp = item2;
				if (temp != null)
				{
					final int to__1 = temp.getCount() - 1;
					int i;
					TElXMLDOMNode node;

					if (to__1 >= 0)
					{
						i = 0;
						do
						{
							final int i__0 = i;

							{
								node = (TElXMLDOMNode)(TObject)temp.getItem(i);
								if (node.getNodeType() != 65539)
								{
									nodeSet.add(node);
								}
								else
								{
									((TElXPathCompoundTextNode)node).appendTo(nodeSet);
								}
							}
							i = i__0 + 1;
						}
						while (to__1 >= i);
					}

					Object[] objArr1 = null;
					objArr1 = new Object[] { (Object)temp };
					SBUtils.freeAndNil(objArr1);
					temp = (ArrayList)objArr1[0];
				}
			}

			TElXPathNode.destroyNode(queryTree);
		}
	}

	/**
	 * Outside quotes, tab, CR and LF are each replaced by a space before parsing. A quote opens a
	 * quoted region that ends only at the same quote kind, so a double quote inside single quotes
	 * is ignored. Parse exceptions go to defaultExceptionHandler: it either rethrows or the method
	 * returns null.
	 */
	protected final TElXPathNode syntacticAnalyser(String query)
	{
		TElXPathNode result = null;
		int i;

		{
			final int to__3 = obnorix.XML.SBXMLPath.elLength(query);

			if (to__3 >= 1)
			{
				i = 0;

				int sQuotePos;
				int dQuotePos;
				sQuotePos = -1;
				dQuotePos = -1;

				do
				{
					final int i__2 = i;

					{
						if (sQuotePos == -1)
						{
							if (dQuotePos == -1)
							{
								if (query.charAt(i) == '\'')
								{
									sQuotePos = i + 1;
								}
								else if (query.charAt(i) == '"')
								{
									dQuotePos = i + 1;
								}
								else if ((query.charAt(i) == 9) || (query.charAt(i) == 13)
									|| (query.charAt(i) == 10))
								{
									{
										final String[] value__4 = new String[1];

										system.fpc_initialize_array_unicodestring(value__4, 0);
										value__4[0] = query;
										// The quote positions above are stored as i + 1, and the
										// replacement index is i + 1 in the same way.
										obnorix.XML.SBXMLPath.xElSetChar(value__4, i + 1, (char)32);
										query = value__4[0];
									}
								}
							}
							else if (query.charAt(i) == '"')
							{
								dQuotePos = -1;
							}
						}
						else if (query.charAt(i) == '\'')
						{
							sQuotePos = -1;
						}
					}
					i = i__2 + 1;
				}
				while (to__3 > i);
			}
		}

		try
		{
			result = TElUnionExprNode.createNode(query, this);
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, ""))
			{
				throw e;
			}
			result = null;
		}
		return result;
	}

	protected final String findNamespace(String prefix)
	{
		if (this.m_NSList == null)
		{
			return "";
		}
		return this.m_NSList.findNamespace(prefix);
	}

	protected final TObject getVariableValue(String name)
	{
		if (this.m_VarMap == null)
		{
			return (TObject)null;
		}
		return this.m_VarMap.getValue(name);
	}

	/**
	 * If the namespace map is missing or gives an empty result and the context is an element, the
	 * element's xmlns:prefix declarations are searched. The first attribute with prefix "xmlns"
	 * and a local name equal to the prefix supplies the value.
	 */
	protected final String findNamespace(String prefix, TElXMLDOMNode contextNode)
	{
		String ns;
		final int from__3;

		if (this.m_NSList == null)
		{
			ns = "";
		}
		else
		{
			ns = this.m_NSList.findNamespace(prefix);
		}

		{
			if (((ns == null ? 0 : ns.length()) == 0)
				&& (contextNode != null) && (contextNode.getNodeType() == 1))
			{
				final TElXMLDOMElement el = (TElXMLDOMElement)contextNode;

				{
					from__3 = el.getAttributes().getCount() - 1;
					int i;

					if (from__3 >= 0)
					{
						i = 0;
						do
						{
							final int i__4 = i;

							{
								if (system.fpc_unicodestr_compare_equal(el.getAttributes().getItem_2(i).getPrefix(), "xmlns") == 0)
								{
									if (system.fpc_unicodestr_compare_equal(el.getAttributes().getItem_2(i).getLocalName(), prefix) == 0)
									{
										ns = el.getAttributes().getItem_2(i).getNodeValue();
										break;
									}
								}
							}
							i = i__4 + 1;
						}
						while (from__3 >= i);
					}
				}
			}
			return ns;
		}
	}

	/**
	 * The context node is wrapped in a new one-element list. That list is always freed in finally,
	 * while the returned list belongs to the caller.
	 */
	protected final ArrayList lexicalAnalyser(TElXPathNode queryTree, TElXMLDOMNode contextNode)
	{
		final ArrayList contextNodes = new ArrayList();
		final ArrayList nodes;

		try
		{
			contextNodes.add_2(contextNode);

			nodes = queryTree.getResultList(contextNodes);
			return nodes;
		}
		finally
		{
			Object[] objArr1 = null;
			objArr1 = new Object[] { (Object)contextNodes };
			SBUtils.freeAndNil(objArr1);
		}
	}

	/**
	 * Returns a deep copy, so changing the result does not affect the stored handler.
	 */
	public TSBXPathCustomFunctionEvent getOnCustomFunction()
	{
		TSBXPathCustomFunctionEvent result = new TSBXPathCustomFunctionEvent();
		this.FOnCustomFunction.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Copies into the existing field instead of keeping the argument. A null argument throws
	 * NullPointerException.
	 */
	public void setOnCustomFunction(TSBXPathCustomFunctionEvent newOnCustomFunction)
	{
		newOnCustomFunction.fpcDeepCopy(this.FOnCustomFunction);
	}
}
