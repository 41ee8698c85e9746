/*
 * Parses and evaluates XPath multiplicative expressions built from '*', "div" and "mod".
 * createNode scans the text left to right, skips quoted strings and anything inside parentheses or
 * brackets, splits at top-level operators and parses each operand as a unary expression. The child
 * list alternates operand nodes with Integer operator codes (1 multiply, 2 div, 3 mod), so "a * b
 * div c" becomes [a, 1, b, 2, c]. getResNumber turns each operand into a number and folds the
 * values left to right, stopping at the first NaN. Destroy relies on this alternation.
 */
package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

/**
 * Represents multiplicative XPath expression.
 */
public class TElMultiplicativeExprNode extends TElXPathNode
{
	static {
		fpc_init_typed_consts_helper();
	}

	public TElMultiplicativeExprNode()
	{
	}

	public TElMultiplicativeExprNode(TElXPath path)
	{
		super(path);
		m_iNodeType = 14;
	}

	public void Destroy()
	{
		int i;
		i = 0;
		while (m_listChilds.getCount() > i)
		{
			// The index steps by 2 because odd slots hold Integer operator codes, not nodes.
			destroyNode((TElXPathNode)(m_listChilds.getItem(i)));
			i += 2;
		}
		m_listChilds.clear();
		super.Destroy();
	}

	/**
	 * Parses the expression text into a multiplicative expression node; returns null if it cannot be parsed.
	 */
	public static TElXPathNode createNode(String sText, TElXPath path)
	{
		TElXPathNode Result;
		TElMultiplicativeExprNode node;
		int iDoubleQuotePos;
		int iSingleQuotePos;
		int iBracketCount;
		int iBraceCount;
		int iBlockBegin;
		int i;
		TElXPathNode child;
		String sChild;
		Result = null;
		node = null;
		// i and iBlockBegin are 1-based positions, so sText.charAt(i - 1) reads the i-th
		// character.
		iBlockBegin = 1;
		iDoubleQuotePos = -1;
		iSingleQuotePos = -1;
		iBraceCount = 0;
		iBracketCount = 0;
		i = 1;
		while (SBXMLPath.elLength(sText) >= i)
		{
			// Inside a quoted string only the matching closing quote matters, so operator
			// characters in strings are ignored.
			if (iSingleQuotePos != -1)
			{
				if (sText.charAt(i - 1) == '\'')
				{
					iSingleQuotePos = -1;
				}
				i++;
				continue;
			}
			if (iDoubleQuotePos != -1)
			{
				if (sText.charAt(i - 1) == '"')
				{
					iDoubleQuotePos = -1;
				}
				i++;
				continue;
			}
			switch (sText.charAt(i - 1))
			{
				case '"' :
				{
					iDoubleQuotePos = i;
					break;
				} 
				case '\'' :
				{
					iSingleQuotePos = i;
					break;
				} 
				case '(' :
				{
					iBraceCount++;
					break;
				} 
				case ')' :
				{
					iBraceCount--;
					break;
				} 
				case '[' :
				{
					iBracketCount++;
					break;
				} 
				case ']' :
				{
					iBracketCount--;
					break;
				} 
				case '*' :
				case 'd' :
				case 'm' :
				{
					// Operators count only at nesting depth zero; a '*' or "div" inside
					// parentheses or a predicate belongs to a nested expression.
					if (iBraceCount == 0 && iBracketCount == 0)
					{
						// A '*' skips the word check only when the current block already has text
						// before it and the '*' is not the last character. In every other case the
						// text must form the word "div" or "mod".
						if (sText.charAt(i - 1) != '*' || i - iBlockBegin + 1 <= 1 || SBXMLPath.elLength(sText) <= i)
						{
							// "mod" and "div" must be separate words
							if (i - iBlockBegin + 1 <= 2 || (sText.charAt(i - 2) != ' ' && sText.charAt(i - 2) != ')') || SBXMLPath.elLength(sText) - 3 <= i)
							{
								break;
							}
							// The word must be exactly "mod" or "div", followed by a space or '('.
							// For "5 mod 2", i is 3: charAt(1) is a space, charAt(2..4) spell
							// "mod" and charAt(5) is a space.
							if ((sText.charAt(i + 2) != ' ' && sText.charAt(i + 2) != '(') || !(sText.charAt(i - 1) == 'm' && sText.charAt(i) == 'o' && sText.charAt(i + 1) == 'd' || sText.charAt(i - 1) == 'd' && sText.charAt(i) == 'i' && sText.charAt(i + 1) == 'v'))
							{
								break;
							}
						}
						// The operand runs from the block start up to the operator character and
						// is then trimmed.
						sChild = SBXMLPath.xElCopy(sText, iBlockBegin, i - iBlockBegin);
						sChild = cutSpaceHead(cutSpaceTail(sChild));
						if (sText.charAt(i - 1) == '*')
						{
							// a '*' here is a name wildcard, not a multiplication
							if (SBXMLPath.elLength(sChild) == 0 || sChild.charAt(SBXMLPath.elLength(sChild) - 1) == '@' || sChild.charAt(SBXMLPath.elLength(sChild) - 1) == '(' || sChild.charAt(SBXMLPath.elLength(sChild) - 1) == '[' || sChild.charAt(SBXMLPath.elLength(sChild) - 1) == '/')
							{
								break;
							}
							// A '*' after "::" is an axis wildcard such as child::*, not an
							// operator.
							if (SBXMLPath.elLength(sChild) > 1 && sChild.charAt(SBXMLPath.elLength(sChild) - 1) == ':' && sChild.charAt(SBXMLPath.elLength(sChild) - 2) == ':')
							{
								break;
							}
						}
						if (node == null)
						{
							node = new TElMultiplicativeExprNode(path);
						}
						// If any operand fails to parse, the partly built node is destroyed and
						// null is returned.
						child = TElUnaryExprNode.createNode(sChild, path);
						if (child != null)
						{
							node.m_listChilds.add_2(child);
							if (sText.charAt(i - 1) != '*')
							{
								if (sText.charAt(i - 1) != 'd')
								{
									node.m_listChilds.add_2(3);
								}
								else
								{
									node.m_listChilds.add_2(2);
								}
							}
							else
							{
								node.m_listChilds.add_2(1);
							}
							if (sText.charAt(i - 1) != '*')
							{
								// Skips past the operator, 3 characters for div or mod and 1 for
								// '*', so the next operand starts right after it.
								i += 3;
							}
							else
							{
								i++;
							}
							iBlockBegin = i;
							i = iBlockBegin;
							continue;
						}
						destroyNode(node);
						return Result;
					}
					break;
				} 
			}
			i++;
		}
		// The text after the last operator, or the whole text when there was none, becomes the
		// final operand. With no operator the unary node is returned unwrapped.
		sChild = cutSpaceHead(SBXMLPath.xElCopy(sText, iBlockBegin, i - iBlockBegin));
		child = TElUnaryExprNode.createNode(sChild, path);
		if (child != null)
		{
			if (node != null)
			{
				node.m_listChilds.add_2(child);
				child = node;
			}
			{
				String [] tempDeref_sChild;
				tempDeref_sChild = new String [1];
				system.fpc_initialize_array_unicodestring(tempDeref_sChild, 0);
				tempDeref_sChild[0] = sChild;
				SBUtils.releaseString(tempDeref_sChild);
				sChild = tempDeref_sChild[0];
			}
			Result = child;
		}
		else
		{
			destroyNode(node);
		}
		return Result;
	}

	public final TElNumber getResNumber(TElXMLDOMNode currentnode, ArrayList varlist)
	{
		TElNumber Result;
		TElXPathNode child;
		int i;
		int iType;
		TElNumber res;
		ArrayList asCol;
		TElBoolean bool;
		TElNumber num;
		TElString str;
		res = new TElNumber();
		res.m_bIsNaN = false;
		child = (TElXPathNode)(m_listChilds.getItem(0));
		{
			int [] tempType = new int [] {0};
			ArrayList [] tempList = new ArrayList [] {null};
			TElBoolean [] tempBoolean = new TElBoolean [] {null};
			TElNumber [] tempNumber = new TElNumber [] {null};
			TElString [] tempStr = new TElString [] {null};
			child.getResult(currentnode, varlist, tempType, tempList, tempBoolean, tempNumber, tempStr);
			iType = tempType[0];
			asCol = tempList[0];
			bool = tempBoolean[0];
			num = tempNumber[0];
			str = tempStr[0];
		}
		// Node sets (0), booleans (1) and strings (3) go through number_func; any other type keeps
		// the number returned by getResult.
		switch (iType)
		{
			case 0 :
			{
				num = number_func(asCol);
				break;
			} 
			case 1 :
			{
				num = number_func(bool);
				break;
			} 
			case 3 :
			{
				num = number_func(str);
				break;
			} 
		}
		if (!num.isNaN())
		{
			res.setReal(num.getReal());
		}
		else
		{
			res.m_bIsNaN = true;
		}
		// All four result holders are released after each operand so the next getResult call
		// starts from cleared values.
		Object [] tempObject;
		Object [] tempObject2;
		Object [] tempObject3;
		Object [] tempObject4;
		tempObject = new Object [] {asCol};
		SBUtils.freeAndNil(tempObject);
		asCol = (ArrayList)(tempObject[0]);
		tempObject2 = new Object [] {bool};
		SBUtils.freeAndNil(tempObject2);
		bool = (TElBoolean)(tempObject2[0]);
		tempObject3 = new Object [] {num};
		SBUtils.freeAndNil(tempObject3);
		num = (TElNumber)(tempObject3[0]);
		tempObject4 = new Object [] {str};
		SBUtils.freeAndNil(tempObject4);
		str = (TElString)(tempObject4[0]);
		if (res.isNaN())
		{
			Result = res;
			return Result;
		}
		i = 1;
		while (m_listChilds.getCount() - 2 >= i)
		{
			// i points at an operator code, and the operand that follows it is at i + 1.
			child = (TElXPathNode)(m_listChilds.getItem(i + 1));
			{
				int [] tempType = new int [] {iType};
				ArrayList [] tempList = new ArrayList [] {asCol};
				TElBoolean [] tempBoolean = new TElBoolean [] {bool};
				TElNumber [] tempNumber = new TElNumber [] {num};
				TElString [] tempStr = new TElString [] {str};
				child.getResult(currentnode, varlist, tempType, tempList, tempBoolean, tempNumber, tempStr);
				iType = tempType[0];
				asCol = tempList[0];
				bool = tempBoolean[0];
				num = tempNumber[0];
				str = tempStr[0];
			}
			switch (iType)
			{
				case 0 :
				{
					num = number_func(asCol);
					break;
				} 
				case 1 :
				{
					num = number_func(bool);
					break;
				} 
				case 3 :
				{
					num = number_func(str);
					break;
				} 
			}
			Object [] tempObject5;
			Object [] tempObject6;
			Object [] tempObject7;
			Object [] tempObject8;
			if (!num.isNaN())
			{
				switch ((short)((Integer)(m_listChilds.getItem(i))).intValue())
				{
					case 1 :
					{
						res.setReal(res.getReal() * num.getReal());
						break;
					} 
					case 2 :
					{
						// Division by zero produces NaN rather than infinity.
						if (num.getReal() != 0)
						{
							res.setReal(res.getReal() / num.getReal());
						}
						else
						{
							res.m_bIsNaN = true;
						}
						break;
					} 
					case 3 :
					{
						// mod works on integer parts: 7.5 mod 2 gives 7 % 2 = 1, and a divisor
						// such as 0.5, whose integer part is 0, gives NaN.
						if (num.getReal() != 0 && num.getInteger() != 0)
						{
							res.setReal(res.getInteger() % num.getInteger());
						}
						else
						{
							res.m_bIsNaN = true;
						}
						break;
					} 
					default :
					{
						// An unknown operator code also makes the result NaN.
						res.m_bIsNaN = true;
						break;
					} 
				}
			}
			else
			{
				res.m_bIsNaN = true;
			}
			tempObject5 = new Object [] {asCol};
			SBUtils.freeAndNil(tempObject5);
			asCol = (ArrayList)(tempObject5[0]);
			tempObject6 = new Object [] {bool};
			SBUtils.freeAndNil(tempObject6);
			bool = (TElBoolean)(tempObject6[0]);
			tempObject7 = new Object [] {num};
			SBUtils.freeAndNil(tempObject7);
			num = (TElNumber)(tempObject7[0]);
			tempObject8 = new Object [] {str};
			SBUtils.freeAndNil(tempObject8);
			str = (TElString)(tempObject8[0]);
			if (res.isNaN())
			{
				break;
			}
			i += 2;
		}
		Result = res;
		return Result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
