/*
 * Parses and evaluates XPath "and" expressions. createNode splits the text at top-level "and"
 * keywords, outside quotes, parentheses and brackets, into operands built by TElEqualityExprNode.
 * A lone operand is returned without a wrapper. getResBoolean evaluates each child by its node
 * type code and reduces the value to a truth value: a non-empty node list, a true boolean, a
 * non-empty string or a non-zero number. A missing or NaN value marks the result NaN.
 */
package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElAndExprNode extends TElXPathNode {
	public final TElBoolean getResBoolean(TElXMLDOMNode node, ArrayList arNode) {
		TElBoolean result = null;
		int i = 0, nType = 0;
		ArrayList arRes = null;
		ArrayList arCtx = null;
		TElBoolean bolRes = null;
		TElString strRes = null;
		TElNumber nRes = null;
		result = new TElBoolean();
		// The result starts true and is only ever cleared, so it stays true exactly when every
		// operand is truthy.
		result.m_bValue = true;
		result.m_bIsNaN = false;
		for (i = 0; i <= m_listChilds.getCount() - 1; i++) {
			// The outputs are reset each round so that a value from an earlier child cannot leak
			// into this one.
			arRes = null;
			bolRes = null;
			nRes = null;
			strRes = null;
			// The child is dispatched on its type code. Codes 20, 18 and 17 are cast to the
			// function-call, literal and variable-reference node classes.
			switch (((TElXPathNode) (m_listChilds.getItem(i))).m_iNodeType) {
			case 20:
				TElFunctionCallNode efNode = ((TElFunctionCallNode) (m_listChilds.getItem(i)));
				{
					int[] x = new int[1];
					x[0] = nType;
					ArrayList[] y = new ArrayList[1];
					y[0] = arRes;
					TElBoolean[] z = new TElBoolean[1];
					z[0] = bolRes;
					TElNumber[] a = new TElNumber[1];
					a[0] = nRes;
					TElString[] b = new TElString[1];
					b[0] = strRes;
					efNode.getResult(node, arNode, x, y, z, a, b);
					nType = x[0];
					arRes = y[0];
					bolRes = z[0];
					nRes = a[0];
					strRes = b[0];
				}
				break;
			case 18:
				TElLiteralNode elNode = ((TElLiteralNode) (m_listChilds.getItem(i)));
				nType = 3;
				strRes = elNode.getResultString(node, arNode);
				break;
			case 17:
				TElVariableReferenceNode evNode = ((TElVariableReferenceNode) (m_listChilds.getItem(i)));
				{
					int[] x = new int[1];
					x[0] = nType;
					ArrayList[] y = new ArrayList[1];
					y[0] = arRes;
					TElBoolean[] z = new TElBoolean[1];
					z[0] = bolRes;
					TElNumber[] a = new TElNumber[1];
					a[0] = nRes;
					TElString[] b = new TElString[1];
					b[0] = strRes;
					evNode.getResult(node, arNode, x, y, z, a, b);
					nType = x[0];
					arRes = y[0];
					bolRes = z[0];
					nRes = a[0];
					strRes = b[0];
				}
				break;
			// boolean-valued expressions
			case 9:
			case 10:
			case 11:
			case 12:
				bolRes = ((TElXPathNode) (m_listChilds.getItem(i))).getResultBoolean(node, arNode);
				nType = 1;
				break;
			// numeric expressions, evaluated with the current node as context
			case 13:
			case 14:
			case 15:
			case 19:
				// Numeric and node-set children get a fresh one-element context list holding only
				// the current node, not arNode, and that list is freed right after use.
				arCtx = new ArrayList();
				arCtx.add_2(node);
				nRes = ((TElXPathNode) (m_listChilds.getItem(i))).getResultNumber(node, arCtx);
				{
					Object[] x = new Object[1];
					x[0] = arCtx;
					SBUtils.freeAndNil(x);
					arCtx = ((ArrayList) x[0]);
				}
				nType = 2;
				break;
			// node-set expressions, evaluated with the current node as context
			case 2:
			case 4:
			case 5:
			case 6:
				arCtx = new ArrayList();
				arCtx.add_2(node);
				arRes = ((TElXPathNode) (m_listChilds.getItem(i))).getResultList(arCtx);
				{
					Object[] x = new Object[1];
					x[0] = arCtx;
					SBUtils.freeAndNil(x);
					arCtx = ((ArrayList) x[0]);
				}
				nType = 0;
				break;
			default:
				// An unlisted child type aborts the evaluation with an exception instead of
				// counting as false.
				throw new EElXMLPathError(725082, "Invalid node type");
			}
			// result types: 0 = node list, 1 = boolean, 2 = number, 3 = string
			switch (nType) {
			case 0:
				// A null node list makes the result NaN, whereas an empty list only makes it
				// false.
				if (arRes != null) {
					if ((arRes.getCount() == 0)) {
						result.m_bValue = false;
					}
				} else {
					result.m_bIsNaN = true;
				}
				{
					Object[] x = new Object[1];
					x[0] = arRes;
					SBUtils.freeAndNil(x);
					arRes = ((ArrayList) x[0]);
				}
				break;
			case 1:
				if (bolRes != null) {
					if (!bolRes.isNaN()) {
						if (!bolRes.getValue()) {
							result.m_bValue = false;
						}
					} else {
						result.m_bIsNaN = true;
					}
				} else {
					result.m_bIsNaN = true;
				}
				{
					Object[] x = new Object[1];
					x[0] = bolRes;
					SBUtils.freeAndNil(x);
					bolRes = ((TElBoolean) (x[0]));
				}
				break;
			case 3:
				if (strRes != null) {
					if (!strRes.isNaN()) {
						// An empty string counts as false.
						if ((SBXMLPath.elLength(strRes.getValue()) == 0)) {
							result.m_bValue = false;
						}
					} else {
						result.m_bIsNaN = true;
					}
				} else {
					result.m_bIsNaN = true;
				}
				{
					Object[] x = new Object[1];
					x[0] = strRes;
					SBUtils.freeAndNil(x);
					strRes = ((TElString) (x[0]));
				}
				break;
			case 2:
				if (nRes != null) {
					if (!nRes.isNaN()) {
						// Only exactly zero counts as false, so 0.5 counts as true.
						if ((nRes.getReal() == 0)) {
							result.m_bValue = false;
						}
					} else {
						result.m_bIsNaN = true;
					}
				} else {
					result.m_bIsNaN = true;
				}
				{
					Object[] x = new Object[1];
					x[0] = nRes;
					SBUtils.freeAndNil(x);
					nRes = ((TElNumber) (x[0]));
				}
				break;
			}
			// Only NaN ends the loop early. A false operand does not, so later operands are still
			// evaluated.
			if (result.isNaN()) {
				break;
			}
		}
		return result;
	}

	public static TElXPathNode createNode(String sStep, TElXPath xpath) {
		TElXPathNode result = null;
		TElAndExprNode findNode = null;
		int i = 0, ps = 0, iConParen = 0, iConBrack = 0, iConQuot = 0, iConApos = 0;
		String sSubStep;
		TElXPathNode iNode = null;
		findNode = null;
		ps = 1;
		i = 1;
		iConApos = -1;
		iConQuot = -1;
		iConParen = 0;
		iConBrack = 0;
		while (SBXMLPath.elLength(sStep) >= ps) {
			if (iConApos != -1) {
				if (sStep.charAt(ps - 1) == (char) (0x27)) {
					iConApos = -1;
				}
			} else if (iConQuot != -1) {
				if (sStep.charAt(ps - 1) == (char) (0x22)) {
					iConQuot = -1;
				}
			} else {
				switch (sStep.charAt(ps - 1)) {
				case (0x27):
					iConApos = ps;
					break;
				case (0x22):
					iConQuot = ps;
					break;
				case (0x28):
					iConParen++;
					break;

				case (0x29):
					iConParen--;
					break;

				case (0x5b):
					iConBrack++;
					break;

				case (0x5d):
					iConBrack--;
					break;

				case (0x61):
					// This test matches the keyword "and": an 'a' followed by 'n' and 'd', with a
					// space or ')' before it and a space or '(' after it. The span must already
					// hold at least two characters and the text must continue past the keyword.
					// Because the character before must be a space or ')', a word such as "band"
					// never matches.
					if (((ps - i) + 1 > 2 && SBXMLPath.elLength(sStep) - 2 > ps)
							&& ((sStep.charAt(ps) == (char) (0x6e)) && (sStep.charAt(ps + 1) == (char) (0x64)))
							&& ((sStep.charAt(ps - 2) == (char) (0x20)) || (sStep.charAt(ps - 2) == (char) (0x29)))
							&& ((sStep.charAt(ps + 2) == (char) (0x20)) || (sStep.charAt(ps + 2) == (char) (0x28)))) {
						// Only an "and" at nesting depth zero splits the text, so "f(a and b)"
						// stays a single operand.
						if ((iConParen == 0) && (iConBrack == 0)) {
							sSubStep = TElXPathNode.cutSpaceHead(TElXPathNode.cutSpaceTail(SBXMLPath.xElCopy(sStep, i,
									ps - i)));
							if (findNode == null) {
								findNode = new TElAndExprNode(xpath);
							}
							iNode = TElEqualityExprNode.createNode(sSubStep, xpath);
							if (iNode == null) {
								TElXPathNode.destroyNode(findNode);
								result = null;
								return result;
							} else {
								findNode.m_listChilds.add_2(iNode);
							}
							// Skips the three letters of "and". For example, in "x and y" the 'a'
							// is at position 3, the span "x " trims to "x", and scanning resumes
							// at position 6.
							i = ps + 3;
							ps = i;
							continue;
						}
					}
					break;
				}
			}
			ps++;
		}
		// The text after the last "and", or the whole text when none was found, becomes the final
		// operand. For example, " y" trims to "y".
		sSubStep = TElXPathNode.cutSpaceHead(SBXMLPath.xElCopy(sStep, i, ps - i));
		iNode = TElEqualityExprNode.createNode(sSubStep, xpath);
		if (iNode != null) {
			// With no "and" found, the equality-level node is returned itself.
			if (findNode == null) {
				result = iNode;
			} else {
				findNode.m_listChilds.add_2(iNode);
				result = findNode;
			}
			{
				String[] t = new String[1];
				int o;
				for (o = 0; o < 1; o++) {
					system.fpc_initialize_array_unicodestring(t, 0);
				}
				t[0] = sSubStep;
				SBUtils.releaseString(t);
				sSubStep = t[0];
			}
		} else {
			TElXPathNode.destroyNode(findNode);
			result = null;
		}
		return result;
	}

	public TElAndExprNode(TElXPath xpath) {
		super(xpath);
		// Type code 10 falls in the boolean group of getResBoolean, so a nested "and" node is
		// evaluated through getResultBoolean.
		m_iNodeType = 10;
	}

	public TElAndExprNode() {
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
