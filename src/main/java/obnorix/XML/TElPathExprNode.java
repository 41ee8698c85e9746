/*
 * Parses and evaluates XPath path expressions. createNode first tries the text as a location path.
 * If that fails, it parses a filter expression, which reports the unparsed remainder through an
 * out-parameter. When that remainder begins with '/', createNode builds a TElPathExprNode whose
 * child 0 is the filter and child 1 is a relative location path. getResList evaluates child 0 for
 * each context node separately, feeds each non-empty result to child 1, and gathers all resulting
 * nodes into one list.
 */
package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

/**
  * Implements "<i>PathExpr</i>" XPath grammar
  * alternative.
  */
public class TElPathExprNode extends TElXPathNode
{
    static {
        fpc_init_typed_consts_helper();
    }

    public TElPathExprNode(TElXPath parser)
    {
        super(parser);
        m_iNodeType = 3;
    }

    public static TElXPathNode createNode(String xpath, TElXPath parser)
    {
        TElXPathNode result;
        TElXPathNode auxNode = null;

        result = TElLocationPathNode.createNode(xpath, parser);
        if (result != null) {
            // The location path consumed the whole text, so xpath is cleared before it is released
            // at the end.
            xpath = "";
        } else {
            String[] sRoot = new String[1];
            system.fpc_initialize_array_unicodestring(sRoot, 0);
            // sRoot receives whatever text the filter expression leaves unparsed.
            sRoot[0] = SBXMLDefs.EmptyXMLString;
            result = TElFilterExprNode.createNode(xpath, sRoot, parser);
            xpath = sRoot[0];
            if (result == null) {
                return result;
            }
            // With nothing left over, the filter node itself is returned.
            if (SBXMLPath.elLength(xpath) != 0) {
                // text is left after the filter expression
                auxNode = result;
                // result is cleared here, so a remainder that does not start with '/', or a
                // relative path that fails to parse, yields null.
                result = null;
                if (xpath.charAt(0) == (char) 47) {
                    // A leftover of exactly "/" takes the single-slash branch, where the empty
                    // relative path is rejected.
                    if (SBXMLPath.elLength(xpath) > 1 && xpath.charAt(1) == (char) 47) {
                        // For "//", one slash is dropped and, for filter kinds other than function
                        // calls (type 20), "descendant-or-self::node()" goes before the "/rest"
                        // that is left; a function call takes "/rest", whose empty first step is
                        // the same descendant-or-self step. For a single "/", the slash is dropped.
                        if (auxNode.m_iNodeType == 20) {
                            xpath = SBXMLPath.xElCopy(xpath, 2, SBXMLPath.elLength(xpath) - 1);
                        } else {
                            // Example: a leftover of "//a" becomes "descendant-or-self::node()/a".
                            xpath = "descendant-or-self::node()" + SBXMLPath.xElCopy(xpath, 2, SBXMLPath.elLength(xpath) - 1);
                        }
                    } else {
                        // Example: a leftover of "/a" becomes "a".
                        xpath = SBXMLPath.xElCopy(xpath, 2, SBXMLPath.elLength(xpath) - 1);
                    }
                    TElXPathNode pathNode = new TElPathExprNode(parser);
                    pathNode.m_listChilds.add_2(auxNode);
                    TElXPathNode relativeNode = TElRelativeLocationPathNode.createNode(xpath, parser);
                    if (relativeNode != null) {
                        pathNode.m_listChilds.add_2(relativeNode);
                        result = pathNode;
                    } else {
                        // Destroying pathNode also discards the filter node already added as its
                        // child.
                        TElXPathNode.destroyNode(pathNode);
                    }
                }
            }
        }
        String[] ss = new String[1];
        system.fpc_initialize_array_unicodestring(ss, 0);
        ss[0] = xpath;
        SBUtils.releaseString(ss);
        return result;
    }

    public final ArrayList getResList(ArrayList contextNodes)
    {
        ArrayList result;
        ArrayList listAux1 = null;
        ArrayList listAux2 = null;
        result = new ArrayList();
        {
            // Each context node is handled separately, with its own one-element list.
            for (int i = 0, lastIndex = (contextNodes.getCount() - 1); i <= lastIndex; i++) {
                listAux1 = new ArrayList();
                try
                {
                    listAux1.add_2(contextNodes.getItem(i));
                    listAux2 = ((TElXPathNode)m_listChilds.getItem(0)).getResultList(listAux1);
                }
                finally
                {
                    Object[] os = {listAux1};
                    SBUtils.freeAndNil(os);
                    listAux1 = (ArrayList) os[0];
                }
                // A null from child 0 aborts evaluation for all context nodes: the partial result
                // is released, and the holder's content after freeAndNil is returned.
                if (listAux2 == null) {
                    Object[] os = {result};
                    SBUtils.freeAndNil(os);
                    return (ArrayList) os[0];
                }
                try
                {
                    // When child 0 yields no nodes, the copy loop runs zero times, so this context
                    // node contributes nothing.
                    if (listAux2.getCount() <= 0) {
                        for (int j = 0, lastItem = (listAux2.getCount() - 1); j <= lastItem; j++) {
                            result.add_2(listAux2.getItem(j));
                        }
                    } else {
                        // Child 1 receives the whole set from child 0 as its context list.
                        // listAux1 can be reused because its earlier list was freed above.
                        listAux1 = ((TElXPathNode)m_listChilds.getItem(1)).getResultList(listAux2);
                        // A null from child 1 also releases the partial result; the finally blocks
                        // still free listAux2.
                        if (listAux1 == null) {
                            Object[] os = {result};
                            SBUtils.freeAndNil(os);
                            return (ArrayList) os[0];
                        }
                        try
                        {
                            for (int j = 0, lastItem = (listAux1.getCount() - 1); j <= lastItem; j++) {
                                result.add_2(listAux1.getItem(j));
                            }
                        }
                        finally
                        {
                            Object[] os = {listAux1};
                            SBUtils.freeAndNil(os);
                            listAux1 = (ArrayList) os[0];
                        }
                    }
                }
                finally
                {
                    // listAux2 is freed on every path, including the early return above.
                    Object[] os = {listAux2};
                    SBUtils.freeAndNil(os);
                    listAux2 = (ArrayList) os[0];
                }
            }
        }
        return result;
    }
    public TElPathExprNode()
    {
        super();
    }

    static public void fpc_init_typed_consts_helper() {
    }
}
