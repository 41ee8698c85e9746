/*
 * Evaluates an XPath absolute location path. createNode parses the text after the leading slash as
 * a relative path and then moves that path's step children into a new node of this type.
 * getResList climbs from the first context node to the document root and passes the node list
 * through each step in order. It frees each intermediate list once the next one exists.
 */
package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElAbsoluteLocationPathNode extends TElXPathNode {
	public final ArrayList getResList(ArrayList arNode) {
		ArrayList result = null;
		int i = 0;
		TElXMLDOMNode node = null;
		ArrayList arStep = null;
		ArrayList arNext = null;
		// An empty context list yields null rather than an empty list.
		if (arNode.getCount() == 0) {
			result = null;
			return result;
		}
		arStep = new ArrayList();
		node = ((TElXMLDOMNode) (arNode.getItem(0)));
		// evaluation starts at the document root
		while (node.getParentNode() != null) {
			node = node.getParentNode();
		}
		arStep.add_2(node);
		// Each step consumes the previous list, which is freed once the next list is built. A null
		// from any step stops evaluation and is returned as the result.
		for (i = 0; i <= m_listChilds.getCount() - 1; i++) {
			arNext = ((TElStepNode) (m_listChilds.getItem(i))).getResList(arStep);
			Object[] x = new Object[1];
			x[0] = arStep;
			SBUtils.freeAndNil(x);
			arStep = arNext;
			if (arStep == null) {
				result = arStep;
				return result;
			}
		}
		result = arStep;
		return result;
	}

	public static TElXPathNode createNode(String sStep, TElXPath xpath) {
		TElXPathNode result = null;
		TElXPathNode node = null;
		TElXPathNode findNode = null;
		TElAbsoluteLocationPathNode locNode = null;
		int i = 0;
		String sTrim = "", s = "";
		sTrim = TElXPathNode.cutSpaceHead(sStep);
		// A '/' as the second character marks the "//" abbreviation. For example, "//a" becomes
		// "descendant-or-self::node()" followed by "/a", giving "descendant-or-self::node()/a".
		if (SBXMLPath.elLength(sTrim) > 1 && sTrim.charAt(1) == (char) (0x2f)) {
			String[] t = new String[1];
			system.fpc_initialize_array_unicodestring(t, 0);
			t[0] = sTrim;
			system.fpc_unicodestr_concat(t, "descendant-or-self::node()",
					SBXMLPath.xElCopy(sTrim, 2, SBXMLPath.elLength(sTrim) - 1));
			s = t[0];
		} else {
			// Drops the single leading '/', so "/a/b" becomes "a/b".
			s = SBXMLPath.xElCopy(sTrim, 2, SBXMLPath.elLength(sTrim) - 1);
		}
		// A bare "/" leaves nothing to parse, so it is parsed as ".", which selects the root
		// itself.
		if (!((s != null ? s.length() : 0) == 0)) {
			node = TElRelativeLocationPathNode.createNode(s, xpath);
		} else {
			node = TElRelativeLocationPathNode.createNode(".", xpath);
		}
		if (node != null) {
			locNode = new TElAbsoluteLocationPathNode(xpath);
			findNode = node;
			// The steps are moved, not copied. The temporary node's list is cleared before that
			// node is destroyed, so destroying it does not take the moved steps with it.
			for (i = 0; i <= findNode.m_listChilds.getCount() - 1; i++) {
				locNode.m_listChilds.add_2(findNode.m_listChilds.getItem(i));
			}
			findNode.m_listChilds.clear();
			TElXPathNode.destroyNode(node);
			result = locNode;
		}
		return result;
	}

	public TElAbsoluteLocationPathNode(TElXPath xpath) {
		super(xpath);
		// TElAndExprNode treats type code 5 as a node-set expression.
		m_iNodeType = 5;
	}

	public TElAbsoluteLocationPathNode() {
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
