/*
 * Parses and evaluates XPath additive expressions. createNode scans the text once, tracking
 * quotes, parentheses and brackets, and splits it at top-level '+' and '-' into operands built by
 * TElMultiplicativeExprNode. The children list alternates operand, Integer operator code, operand,
 * so operand nodes sit at even indices. getResNumber evaluates the first operand, converts
 * node-list, boolean or string values with number_func, and then folds in each later operand,
 * stopping once the result is NaN.
 */
package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElAdditiveExprNode extends TElXPathNode {
	@Override
	public void Destroy() {
		int i = 0;
		// Only even indices hold nodes. The odd indices hold operator codes and are skipped.
		for (i = 0; i <= m_listChilds.getCount() - 1; i += 2) {
			TElXPathNode.destroyNode(((TElXPathNode) (m_listChilds.getItem(i))));
		}
		m_listChilds.clear();
		super.Destroy();
	}

	public static TElXPathNode createNode(String sStep, TElXPath Xpath) {
		TElXPathNode result = null;
		TElAdditiveExprNode findNode = null;
		int i = 0, ps = 0, iConParen = 0, iConBrack = 0, iConQuot = 0, iConApos = 0;
		String sSubStep;
		TElXPathNode iNode = null;
		findNode = null;
		// ps walks 1-based positions, and i marks where the current operand starts. A value of -1
		// in a quote tracker means the scan is not inside that kind of quote.
		ps = 1;
		i = 1;
		iConApos = -1;
		iConQuot = -1;
		iConParen = 0;
		iConBrack = 0;
		while (SBXMLPath.elLength(sStep) >= ps) {
			// Inside a quoted literal only the matching closing quote is looked for, so '+' or '-'
			// inside a string never splits the expression.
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

				case (0x2b):
				case (0x2d):
					// An operator splits the text only at nesting depth zero, with at least one
					// character of the current span before it, and never as the last character. A
					// '-' also needs a space or ')' just before it, so "a - b" splits but "a-b"
					// stays one operand.
					if ((ps - i) + 1 > 1 && SBXMLPath.elLength(sStep) > ps && ((iConParen == 0) && (iConBrack == 0))
							&& ((sStep.charAt(ps - 1) != (char) (0x2d))
									|| (sStep.charAt(ps - 2) == (char) (0x20)) || (sStep.charAt(ps - 2) == (char) (0x29)))) {
						sSubStep = TElXPathNode.cutSpaceHead(TElXPathNode.cutSpaceTail(SBXMLPath.xElCopy(sStep, i, ps - i)));
						// A '-' preceded only by whitespace in its span is a unary minus and stays
						// in the operand. For example, in "1 + -2" the span before '-' is " ",
						// which trims to empty, so "-2" is one operand.
						if (!(((sStep.charAt(ps - 1) == (char) (0x2d)) && SBXMLPath.elLength(sSubStep) == 0))) {
							if (findNode == null) {
								findNode = new TElAdditiveExprNode(Xpath);
							}
							// If any operand fails to parse, the partly built node is destroyed
							// and the whole parse returns null.
							iNode = TElMultiplicativeExprNode.createNode(sSubStep, Xpath);
							if (iNode == null) {
								TElXPathNode.destroyNode(findNode);
								result = null;
								return result;
							}
							findNode.m_listChilds.add_2(iNode);
							// operator code: 1 = addition, 2 = subtraction
							if (sStep.charAt(ps - 1) != (char) (0x2b)) {
								findNode.m_listChilds.add_2(2);
							} else {
								findNode.m_listChilds.add_2(1);
							}
							// Scanning resumes just after the operator, and continue skips the
							// ps++ below.
							i = ps + 1;
							ps = i;
							continue;
						}
					}
					break;
				}
			}
			ps++;
		}
		// The text after the last operator, or the whole text when no operator was found, becomes
		// the final operand. For example, "1 + 2 - 3" gives the children [1, code 1, 2, code 2,
		// 3].
		sSubStep = TElXPathNode.cutSpaceHead(SBXMLPath.xElCopy(sStep, i, ps - i));
		iNode = TElMultiplicativeExprNode.createNode(sSubStep, Xpath);
		if (iNode != null) {
			// With no operator found, the operand node is returned itself, so no additive node
			// enters the tree.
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

	public final TElNumber getResNumber(TElXMLDOMNode node, ArrayList arNode) {
		TElNumber result = null;
		int i = 0, nType = 0;
		TElXPathNode eNode = null;
		TElNumber nRes = null;
		ArrayList arRes = null;
		TElBoolean bolRes = null;
		TElString strRes = null;
		// The accumulator starts as a non-NaN number and takes the first operand's value below.
		result = new TElNumber();
		result.m_bIsNaN = false;
		eNode = ((TElXPathNode) (m_listChilds.getItem(0)));
		nType = 0;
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
			// getResult reports the value's kind through x. A number (type 2) is used as returned
			// in nRes, and the other kinds are converted by the switch below.
			eNode.getResult(node, arNode, x, y, z, a, b);
			nType = x[0];
			arRes = y[0];
			bolRes = z[0];
			nRes = a[0];
			strRes = b[0];
		}
		// result types: 0 = node list, 1 = boolean, 3 = string
		switch (nType) {
		case 0:
			nRes = number_func(arRes);
			break;

		case 1:
			nRes = number_func(bolRes);
			break;

		case 3:
			nRes = number_func(strRes);
			break;
		}
		// A NaN first operand makes the whole expression NaN and returns at once, so later
		// operands are never evaluated.
		if (!nRes.isNaN()) {
			result.setReal(nRes.getReal());
		} else {
			result.m_bIsNaN = true;
			{
				Object[] x = new Object[1];
				x[0] = arRes;
				SBUtils.freeAndNil(x);
				arRes = ((ArrayList) x[0]);
			}
			{
				Object[] x = new Object[1];
				x[0] = bolRes;
				SBUtils.freeAndNil(x);
				bolRes = ((TElBoolean) x[0]);
			}
			{
				Object[] x = new Object[1];
				x[0] = nRes;
				SBUtils.freeAndNil(x);
				nRes = ((TElNumber) x[0]);
			}
			{
				Object[] x = new Object[1];
				x[0] = strRes;
				SBUtils.freeAndNil(x);
				strRes = ((TElString) x[0]);
			}
			return result;
		}
		{
			Object[] x = new Object[1];
			x[0] = arRes;
			SBUtils.freeAndNil(x);
			arRes = ((ArrayList) x[0]);
		}
		{
			Object[] x = new Object[1];
			x[0] = bolRes;
			SBUtils.freeAndNil(x);
			bolRes = ((TElBoolean) x[0]);
		}
		{
			Object[] x = new Object[1];
			x[0] = nRes;
			SBUtils.freeAndNil(x);
			nRes = ((TElNumber) x[0]);
		}
		{
			Object[] x = new Object[1];
			x[0] = strRes;
			SBUtils.freeAndNil(x);
			strRes = ((TElString) x[0]);
		}
		// Index i holds the operator and i+1 holds its right operand. For example, the children
		// [A, 1, B, 2, C] visit i=1 (adds B) and then i=3 (subtracts C).
		for (i = 1; i <= m_listChilds.getCount() - 2; i += 2) {
			eNode = ((TElXPathNode) (m_listChilds.getItem(i + 1)));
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
				eNode.getResult(node, arNode, x, y, z, a, b);
				nType = x[0];
				arRes = y[0];
				bolRes = z[0];
				nRes = a[0];
				strRes = b[0];
			}
			switch (nType) {
			case 0:
				nRes = number_func(arRes);
				break;

			case 1:
				nRes = number_func(bolRes);
				break;

			case 3:
				nRes = number_func(strRes);
				break;
			}
			if (!nRes.isNaN()) {
				// operator code: 1 = addition, 2 = subtraction
				switch (((Integer) (m_listChilds.getItem(i))).shortValue()) {
				case 1:
					result.setReal(result.getReal() + nRes.getReal());
					break;

				case 2:
					result.setReal(result.getReal() - nRes.getReal());
					break;

				// An operator code other than 1 or 2 makes the result NaN.
				default:
					result.m_bIsNaN = true;
					break;
				}
			} else {
				result.m_bIsNaN = true;
			}
			{
				// All four temporaries are freed each round, before the next getResult call
				// refills them.
				Object[] x = new Object[1];
				x[0] = arRes;
				SBUtils.freeAndNil(x);
				arRes = ((ArrayList) x[0]);
			}
			{
				Object[] x = new Object[1];
				x[0] = bolRes;
				SBUtils.freeAndNil(x);
				bolRes = ((TElBoolean) x[0]);
			}
			{
				Object[] x = new Object[1];
				x[0] = nRes;
				SBUtils.freeAndNil(x);
				nRes = ((TElNumber) x[0]);
			}
			{
				Object[] x = new Object[1];
				x[0] = strRes;
				SBUtils.freeAndNil(x);
				strRes = ((TElString) x[0]);
			}
			// The loop stops at the first NaN, and the remaining operands are not evaluated.
			if (result.isNaN()) {
				break;
			}
		}
		return result;
	}

	public TElAdditiveExprNode(TElXPath xpath) {
		super(xpath);
		// TElAndExprNode treats type code 13 as a numeric expression.
		m_iNodeType = 13;
	}

	public TElAdditiveExprNode() {
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
