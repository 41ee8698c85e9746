/*
 * Parses an XPath variable reference of the form $name or $prefix:name into a node holding the two
 * name parts. On evaluation, the node joins the parts back into one name and looks it up through
 * the owning TElXPath. The value found is copied into one of four typed outputs, with a type code
 * saying which output is filled. createNode returns null for text that does not start with '$' or
 * whose name parts do not parse.
 */
package obnorix.XML;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElVariableReferenceNode extends TElXPathNode {
    /**
     * Empty for an unprefixed name, and in that case LocalPart holds the whole name.
     */
    String Prefix;
    String LocalPart;

    public TElVariableReferenceNode(TElXPath AXPath) {
        super(AXPath);
        m_iNodeType = 17;
        // Both names start empty and are filled only by createNode.
        Prefix = SBXMLDefs.EmptyXMLString;
        LocalPart = SBXMLDefs.EmptyXMLString;
    }

    @Override
    public void Destroy() {
        // releaseString takes a one-element array so that whatever it does to the reference can be
        // written back into the field.
        String[] prefixRef = new String[]{Prefix};
        SBUtils.releaseString(prefixRef);
        Prefix = prefixRef[0];
        String[] localPartRef = new String[]{LocalPart};
        SBUtils.releaseString(localPartRef);
        LocalPart = localPartRef[0];
        super.Destroy();
    }

    public static TElXPathNode createNode(String varName,
                                          TElXPath path) {
        TElXPathNode result = null;
        String preffix = "";
        if (SBXMLPath.elLength(varName) == 0)
            return result;
        // The empty check comes first so that charAt(0) cannot run past the end of an empty
        // string.
        if (varName.charAt(0) != '$')
            return result;
        // receives the text left after the parsed name
        String[] rest = new String[]{varName};
        // The text after '$' is parsed as an NCName, and the remainder lands in rest[0]. For
        // example, "$ns:v" gives "ns" with rest ":v".
        preffix = TElXPathNode.getNCName(SBXMLPath.xElCopy(varName, 1 + 1, SBXMLPath.elLength(varName) - 1), rest);
        if (SBXMLPath.elLength(preffix) == 0)
            return result;
        String localPart = "";
        // A non-empty remainder must start with ':' and be followed by a non-empty NCName.
        // Otherwise, for example with "$a)", null is returned.
        if (SBXMLPath.elLength(rest[0]) > 0)
            if (rest[0].charAt(0) != ':')
                return result;
            else {
                localPart = SBXMLPath.xElCopy(rest[0], 1 + 1, SBXMLPath.elLength(rest[0]) - 1);
                String[] localRest = new String[]{rest[0]};
                localPart = TElXPathNode.getNCName(localPart, localRest);
                if (SBXMLPath.elLength(localPart) == 0)
                    return result;
                TElVariableReferenceNode vrn = new TElVariableReferenceNode(path);
                result = vrn;
                vrn.Prefix = preffix;
                vrn.LocalPart = localPart;
            }
        else {
            // For a name without ':' Prefix is left empty and the parsed name becomes LocalPart,
            // so the looked-up name is the plain name.
            TElVariableReferenceNode vrn = new TElVariableReferenceNode(path);
            result = vrn;
            vrn.Prefix = "";
            vrn.LocalPart = preffix;
        }
        SBUtils.releaseString(new String[]{preffix});
        SBUtils.releaseString(new String[]{localPart});
        return result;
    }

    public final void getResultLocal(TElXMLDOMNode node,
                                     ArrayList list,
                                     int[] T,
                                     ArrayList[] resultNS,
                                     TElBoolean[]
                                             ResultBool,
                                     TElNumber[] ResultNumber
            , TElString[] ResultStr
    ) {
        // Rebuilds the lookup name: prefix "ns" and local "v" give "ns:v", while an empty prefix
        // gives just "v".
        String strFullLocalName = (SBXMLPath.elLength(Prefix) > 0) ? Prefix + ":" : "";
        strFullLocalName = strFullLocalName + LocalPart;

        TObject res = m_XPath.getVariableValue(strFullLocalName);
        // Outputs are reset before the lookup, so an unknown variable, or a value of any other
        // class, leaves type -1 and all four results null.
        T[0] = -1;
        resultNS[0] = null;
        ResultBool[0] = null;
        ResultNumber[0] = null;
        ResultStr[0] = null;
        if (res != null) {
            // Type codes are 0 for node set, 1 for boolean, 2 for number and 3 for string. Each
            // branch builds a new result object and copies the fields into it. The node-set list
            // is new but holds the same node references as the stored set.
            if (res instanceof TElXMLNodeSet) {
                T[0] = 0;
                resultNS[0] = new ArrayList();
                TElXMLNodeSet ns = (TElXMLNodeSet) res;
                int iLen = (ns.getCount() - 1);
                int count = iLen;
                for (int i = 0; i <= count; i++)
                    resultNS[0].add_2(ns.getNode(i));
            } else if (res instanceof TElBoolean) {
                T[0] = 1;
                ResultBool[0] = new TElBoolean();
                TElBoolean boolValue = (TElBoolean) res;
                ResultBool[0].m_bValue = boolValue.m_bValue;
                ResultBool[0].m_bIsNaN = boolValue.m_bIsNaN;
            } else if (res instanceof TElNumber) {
                T[0] = 2;
                ResultNumber[0] = new TElNumber();
                TElNumber number = (TElNumber) res;
                ResultNumber[0].m_sInt = number.m_sInt;
                ResultNumber[0].m_sFraction = number.m_sFraction;
                ResultNumber[0].m_bIsNaN = number.m_bIsNaN;
                ResultNumber[0].m_bIsNegatif = number.m_bIsNegatif;
            } else if (res instanceof TElString) {
                T[0] = 3;
                ResultStr[0] = new TElString();
                TElString strValue = (TElString) res;
                ResultStr[0].m_sValue = strValue.m_sValue;
                ResultStr[0].m_bIsNaN = strValue.m_bIsNaN;
            }
            SBUtils.releaseString(new String[]{strFullLocalName});
        }
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElVariableReferenceNode() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
