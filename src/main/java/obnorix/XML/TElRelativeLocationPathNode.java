/*
 * Parses and evaluates a relative location path, which is a chain of steps separated by '/'.
 * createNode splits the text at each '/' found outside quotes, parentheses and predicates, and
 * builds one TElStepNode per piece in order. It gives up when any step fails or when the path ends
 * in '/'. getResList feeds a node list through the steps in the same order, with each step's
 * output becoming the next step's input.
 */
package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElRelativeLocationPathNode extends TElXPathNode
{
    static {
        fpc_init_typed_consts_helper();
    }

    public TElRelativeLocationPathNode(TElXPath path)
    {
        super(path);
        m_iNodeType = 6;
    }

    public static TElXPathNode createNode (String xPathData, TElXPath path)
    {
        TElXPathNode result;
        TElXPathNode stepNode;
        String val;
        int iQPos, iSPos;
        int iPathDataLen, iPredicateLen;
        int iPos, iStartPos, iDataLen;

        // RelativePathExpr ::= Step | (Step '/' RelativePathExpr)
        xPathData = cutSpaceTail(xPathData);
        iQPos = -1;
        iSPos = -1;
        iPathDataLen = 0;
        iPredicateLen = 0;
        result = new TElRelativeLocationPathNode(path);

        iStartPos = 1;
        iDataLen = SBXMLPath.elLength(xPathData);

        for (iPos = 1; iPos <= iDataLen; iPos++) {
            if (iSPos == -1) {
                if (iQPos == -1) {
                    switch (xPathData.charAt(iPos - 1)) {
                    case 34: // "
                             iQPos = iPos; break;
                    case 39: // '
                             iSPos = iPos; break;
                    case 40: iPathDataLen++; break; // (
                    case 41: iPathDataLen--; break; // )
                    case 91: iPredicateLen++; break; // [
                    case 93: iPredicateLen--; break; // ]
                    case 47: // /
                        if (SBXMLPath.elLength(xPathData) == iPos)
                            // A trailing '/' is not allowed.
                        {
                            Object[] os = {result};
                            SBUtils.freeAndNil(os);
                            return (TElXPathNode) os[0];
                        }
                        // A '/' inside a predicate or a function's parentheses belongs to its
                        // step; "a[b/c]/d" splits only at position 7, into "a[b/c]" and "d".
                        if ((iPathDataLen == 0) && (iPredicateLen == 0)) {
                            val =
                                    SBXMLPath.xElCopy(xPathData, iStartPos,
                                                      iPos - iStartPos);
                            stepNode = TElStepNode.createNode(val, path);
                            if (stepNode == null) {
                                destroyNode(result);
                                return null;
                            }
                            iStartPos = iPos + 1;
                            result.m_listChilds.add_2(stepNode);
                        }
                    }
                } else if (xPathData.charAt(iPos - 1) == 34)
                    iQPos = -1;
            } else if (xPathData.charAt(iPos - 1) == 39) // 39 == "'"
                iSPos = -1;
        }

        // After the loop iPos is iDataLen + 1, so this takes the text after the last split; an
        // empty rest, as with empty input, makes the whole path yield null.
        val =
                SBXMLPath.xElCopy(xPathData, iStartPos,
                                  iPos - iStartPos);
        if (SBXMLPath.elLength(val) > 0)
            stepNode = TElStepNode.createNode(val, path);
        else
            stepNode = null;
        if (stepNode != null) {
            result.m_listChilds.add_2(stepNode);
            String[] ss = new String[1];
            system.fpc_initialize_array_unicodestring(ss, 0);
            ss[0] = val;
            SBUtils.releaseString(ss);
            return result;
        } else {
            destroyNode(result);
            return null;
        }
    }

    public final ArrayList getResList(ArrayList xmlNodes)
    {
        int iPos;
        ArrayList resList, resListTmp;

        // Create a result seed.
        resList = xmlNodes;

        // Each step maps the current list to a new one; with no steps, the input list itself is
        // returned.
        for (iPos = 0; m_listChilds.getCount() - 1 >= iPos; iPos++) {
            // Pass a previous result as input and get a next result.
            resListTmp =
                    ((TElStepNode) m_listChilds.getItem(iPos)).getResList(resList);
            // Dispose useless list object.
            if (xmlNodes != resList) {
                // Only lists made by earlier steps are freed; the caller's xmlNodes is never freed
                // here.
                Object[] os = {resList};
                SBUtils.freeAndNil(os);
                resList = (ArrayList) os[0];
            }
            resList = resListTmp;
            // A step that returns null ends the walk with null.
            if (resList == null) {
                resList = null;
                return resList;
            }
        }

        return resList;
    }

    public TElRelativeLocationPathNode() {}

    public static void fpc_init_typed_consts_helper() {}
}
