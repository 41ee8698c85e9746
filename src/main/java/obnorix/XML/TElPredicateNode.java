/*
 * Parses and evaluates XPath predicate lists. createNode splits a run of bracketed predicates,
 * ignoring brackets inside quoted text, and turns each body into a child expression node.
 * getResList applies those children in order, and each child filters the node list the previous
 * one kept. For each node, the child's node type decides the test: whether a node set is
 * non-empty, a boolean value, the node value equalling a literal, or a number matching the node's
 * 1-based position.
 */
package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElPredicateNode extends TElXPathNode 
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static TElXPathNode createNode(String sExpr, TElXPath aParentPath)
	{
		TElXPathNode result = null;
		// Anything shorter than two characters or not starting with '[' is not a predicate list.
		if ((SBXMLPath.elLength(sExpr) < 2) || (sExpr.charAt(0) != 91))
				return null;
		String sPom2 = "";
		int iLen = SBXMLPath.elLength(sExpr);
		// 1-based position where the next predicate starts
		int iStart = 1;
		// These hold the position of an open quote, or -1 when none is open. While a quote is
		// open, only its matching quote is examined, so brackets inside string literals do not
		// change the depth.
		int singleQuoted = -1;
		int doubleQuoted = -1;
		// Bracket nesting depth. A predicate ends only when a ']' brings the depth back to zero,
		// so nested predicates stay inside their parent's body.
		int iChilds = 0;
		for (int i = 1; i <= iLen; i++)
		{
			if (singleQuoted != -1)
			{
				if (sExpr.charAt(i - 1) == 39)
					singleQuoted = -1;
			}
			else
			{
				if (doubleQuoted != -1)
				{
					if (sExpr.charAt(i - 1) == 34)
						doubleQuoted = -1;
				}
				else
				{
					switch (sExpr.charAt(i - 1))
					{
						case 34:
							doubleQuoted = i;
							break;

						case 39:
							singleQuoted = i;
							break;

						case 91:
							++iChilds;
							break;

						case 93:
							--iChilds;
							if (iChilds == 0)
							{
								// iStart points at the '[' that opened this predicate; skipping it
								// and copying i - iStart characters drops both brackets, e.g. "[1]"
								// with i = 3 copies just "1".
								iStart = iStart + 1;
								sPom2 = TElXPathNode.cutSpaceTail(TElXPathNode.cutSpaceHead(SBXMLPath.xElCopy(sExpr, iStart, i - iStart)));
								final TElXPathNode aNode = TElOrExprNode.createNode(sPom2, aParentPath);
								// One unparsable body rejects the whole predicate list and
								// discards the children already built.
								if (aNode == null)
								{
									TElXPathNode.destroyNode(result);
									return null;
								}
								if (result == null)
									result = new TElPredicateNode(aParentPath);
								result.m_listChilds.add_2(aNode);
								// The next predicate is expected to begin right after this ']'.
								iStart = i + 1;
							}
							break;
						default:break;
					}
				}
			}
		}
		// For "[1][2]", iStart moves from 1 to 4 and then to 7, which equals the length 6 plus
		// one. An unclosed bracket or trailing text leaves iStart short of that, so the list is
		// rejected.
		if (SBXMLPath.elLength(sExpr) + 1 != iStart)
		{
			TElXPathNode.destroyNode(result);
			result = null;
		}
		return result;
	}

	public final ArrayList getResList(ArrayList aContext)
	{
		// With no children, the context list itself is returned unchanged.
		ArrayList result = aContext;
		TElBoolean aResultBool = null;
		TElNumber aResultNumber = null;
		TElString aResultString = null;
		ArrayList pResultNodeSet = null;
		int iResultType = 0;
		
		// each child filters the node list produced by the previous one
		ArrayList pPom = aContext;  
		
		for (int i = 0; i < m_listChilds.getCount(); i ++) 
		{
			if (aContext != pPom)
			{
				Object[] tmp_160 = new Object[] {pPom};
				SBUtils.freeAndNil(tmp_160);
			}
			
			// Each child gets a fresh list. At the end of the pass it becomes pPom, the input of
			// the next child.
			result = new ArrayList();
			
			for (int j = 0; j < pPom.getCount(); j++)
			{
				short iNodeType = ((TElXPathNode) (m_listChilds.getItem(i))).m_iNodeType;
				switch (iNodeType) 
				{  
					// These children return node lists. A node is kept when evaluating the child
					// with that node as the sole context yields at least one node.
					case 2: case 3: case 4: case 5: case 6:
					{
						// create new context node list, that contains only actually examined node:
						ArrayList pNewCtxList = new ArrayList();
						pNewCtxList.add_2(pPom.getItem(j));
						ArrayList asFW = ((TElXPathNode) (m_listChilds.getItem(i))).getResultList(pNewCtxList);
						
						if (asFW != null && asFW.getCount() > 0)
							result.add_2(pPom.getItem(j));
						Object[] tmp_161 = new Object[] {asFW};
						SBUtils.freeAndNil(tmp_161);
						asFW = (ArrayList) tmp_161[0];
						Object[] tmp_162 = new Object[] {pNewCtxList}; 
						SBUtils.freeAndNil(tmp_162);
						pNewCtxList = (ArrayList) tmp_162[0];
					}
					break;

					case 9: case 10: case 11: case 12:
					{
						// evaluate subnode and interpret result as a bool
						TElBoolean aBool = ((TElXPathNode) (m_listChilds.getItem(i))).getResultBoolean((TElXMLDOMNode) pPom.getItem(j), pPom);
						// Null and NaN booleans count as false, so the node is dropped.
						if (aBool != null && !aBool.isNaN() && aBool.getValue())
							result.add_2(pPom.getItem(j));
						Object[] tmp_163 = new Object[] {aBool};
						SBUtils.freeAndNil(tmp_163);
						aBool = (TElBoolean) tmp_163[0];
					}
					break;
					
					case 18: // TElLiteralNode
					{
						// Keeps the node only when its string value exactly equals the literal
						// text.
						if ((system.fpc_unicodestr_compare_equal(SBXMLPath.xGetNodeValue((TElXMLDOMNode) (pPom.getItem(j))), ((TElLiteralNode) m_listChilds.getItem(i)).sLiteral) == 0))
							result.add_2(pPom.getItem(j));
						break;
					}

					case 13: case 14: case 15: case 19:
					{
						// number: keep the node at that (1-based) position
						TElNumber aNumber = ((TElXPathNode) (m_listChilds.getItem(i))).getResultNumber((TElXMLDOMNode) pPom.getItem(j), pPom);
						// With three nodes and a child evaluating to 2, only j = 1 passes, so the
						// second node is kept. Non-integers, NaN and values outside 1..count keep
						// nothing.
						if (aNumber != null && !aNumber.m_bIsNaN && aNumber.isInteger()
								&& ((aNumber.getInteger() - 1) < pPom.getCount()) && ((aNumber.getInteger() - 1) >= 0)
								&& (j == (aNumber.getInteger() - 1)))
							result.add_2(pPom.getItem(aNumber.getInteger() - 1));  // add [i] node
						Object[] tmp_164 = new Object[] {aNumber};
						SBUtils.freeAndNil(tmp_164);
						aNumber = (TElNumber) tmp_164[0];
						break;
					}
				
					case 17: case 20: // TElVariableReferenceNode, TElFunctionCallNode
					{
						// One-element arrays act as out parameters. getResult fills them, and
						// iResultType says which one holds the value.
						int[] aResultType = new int [] {iResultType};
						ArrayList[] aResultNodeSet = new ArrayList [] {pResultNodeSet};
						TElBoolean[] aResultBools = new TElBoolean [] {aResultBool};
						TElNumber[] aResultNumbers = new TElNumber [] {aResultNumber};
						TElString[] aResultStrings = new TElString [] {aResultString};
						if (((TElXPathNode) (m_listChilds.getItem(i))).m_iNodeType != 20)
						{
							((TElVariableReferenceNode) (m_listChilds.getItem(i))).getResult((TElXMLDOMNode ) (pPom.getItem(j)), pPom, 
									aResultType, 
									aResultNodeSet, 
									aResultBools,
									aResultNumbers, 
									aResultStrings);
						}
						else
						{
							((TElFunctionCallNode) (m_listChilds.getItem(i))).getResult((TElXMLDOMNode ) (pPom.getItem(j)), pPom, 
									aResultType, 
									aResultNodeSet, 
									aResultBools,
									aResultNumbers, 
									aResultStrings);
						}
						iResultType = aResultType[0];
						pResultNodeSet = aResultNodeSet[0];
						aResultBool = aResultBools[0];
						aResultNumber = aResultNumbers[0];
						aResultString = aResultStrings[0];
						
						// A result type outside 0 to 3 keeps no node for this position.
						switch (iResultType)
						{
							case 0:
							{
								// node set:
								// result = TRUE if there exists at least one member
								if (pResultNodeSet != null && pResultNodeSet.getCount() > 0)
									result.add_2(pPom.getItem(j));
								if (pResultNodeSet != null)
								{
									Object[] tmp_166 = new Object[] {pResultNodeSet};
									SBUtils.freeAndNil(tmp_166);
									pResultNodeSet = (ArrayList) tmp_166[0];
								}
								break;
							}				
							case 1:
							{
								// boolean value:
								if (aResultBool != null && !aResultBool.isNaN() && aResultBool.getValue())
									result.add_2(pPom.getItem(j));
								Object[] tmp_167 = new Object[] {aResultBool};
								SBUtils.freeAndNil(tmp_167);
								aResultBool  = (TElBoolean) tmp_167[0];
								break;
							}
				
							case 2:
							{
								// number:
								if (aResultNumber != null && !aResultNumber.m_bIsNaN && (aResultNumber.isInteger()) && ((aResultNumber.getInteger()-1) < pPom.getCount()) && ((aResultNumber.getInteger()-1) >= 0) )
									if (j == (aResultNumber.getInteger()-1))
										result.add_2(pPom.getItem(aResultNumber.getInteger()-1));  // add [i] node
								Object[] tmp_168 = new Object[] {aResultNumber};
								SBUtils.freeAndNil(tmp_168);
								aResultNumber = (TElNumber) tmp_168[0];
								break;
							}
				
							case 3:
							{
								// string value:
								if (!aResultString.isNaN() && system.fpc_unicodestr_compare_equal(SBXMLPath.xGetNodeValue((TElXMLDOMNode) (pPom.getItem(j))), aResultString.getValue()) == 0)
								{
									result.add_2(pPom.getItem(j));
								}
								Object[] tmp_169 = new Object[] {aResultString};
								SBUtils.freeAndNil(tmp_169);
								aResultString = (TElString) tmp_169[0];
								break;
							}
						}
						
						break;
					}

					default:
						// Any other child type cannot be evaluated as a predicate, so evaluation
						// stops with an error.
						throw new EElXMLPathError(725082, "Invalid node type");
				}
				
			}
			
			// With [a][1], the first child keeps the nodes that pass a. The number child then
			// picks position 1 among those survivors, not among the original context.
			pPom = result;
		}
		
		return result;
	}
	
	public TElPredicateNode()
	{
		super();
	}
	
	public TElPredicateNode(TElXPath aOwner)
	{
		super(aOwner);
		this.m_iNodeType = 8;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
