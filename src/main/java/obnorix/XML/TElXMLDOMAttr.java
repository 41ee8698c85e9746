/*
 * Represents an XML attribute whose value is stored as a chain of child nodes (text and entity
 * references) rather than as a single string. Parsing reads the name, '=', an opening quote, and
 * then text and entity-reference children until the matching quote. It records the stream position
 * and length so the children can later be reloaded from the stream. getNodeValue flattens the
 * children back into a string and expands known entities. setNodeValue replaces them with one text
 * node and marks the attribute as specified, which changes how internalSaveToStream writes the
 * children.
 */
package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElXMLDOMAttr extends TElXMLDOMNode
{
    /**
     * Attribute map this attribute belongs to; its owner node gives getOwnerElement its result.
     * Destroy clears it and cloneNode does not copy it.
     */
    protected TElXMLDOMNamedNodeMap fAttrOwner;
    /**
     * Local part of the name. It is empty for a bare xmlns attribute, whose whole name is kept in
     * fPrefix.
     */
    protected String fNodeName;
    protected String fPrefix;
    protected String fNamespaceURI;
    /**
     * Quote character read from the source, reused on save for formats 0 and 5.
     */
    protected char fQuote;
    /**
     * Set by setNodeValue. When true, formats 0 and 5 save the children with format 2 instead.
     */
    protected boolean fSpecified;
    /**
     * Ends of the child chain, kept in this class and reset by clearChilds.
     */
    protected TElXMLDOMNode fFirstChild;
    protected TElXMLDOMNode fLastChild;
    /**
     * Created on first use by getChildNodes and freed in Destroy.
     */
    protected TElXMLDOMNodeList fChildNodes;

    public final String getValue()
    {
        return getNodeValue();
    }

    public final void setValue(String value)
    {
        setNodeValue(value);
    }

    /**
     * Strings start empty and the quote starts as a double quote. The public no-arg constructor
     * below skips this and leaves the strings null, which internalSaveToStream tolerates by
     * null-checking their lengths.
     */
    protected TElXMLDOMAttr(TElXMLDOMDocument ownerDoc)
    {
        super(ownerDoc);
        fNamespaceURI = SBXMLDefs.EmptyXMLString;
        fQuote = '\"';
        fSpecified = false;
        fFirstChild = null;
        fLastChild = null;
        fChildNodes = null;
        fNodeName = SBXMLDefs.EmptyXMLString;
        fPrefix = SBXMLDefs.EmptyXMLString;
    }

    public TElXMLDOMAttr() {
    }

    /**
     * Joins prefix and local name with a colon, e.g. prefix "ds" and name "Id" give "ds:Id". With
     * an empty prefix the local name alone is returned.
     */
    public String getNodeName() {
        String result;

        if (!SBStrUtils.stringIsEmpty(fPrefix)) {
            String[] str = new String[1];
            str[0] = "";
            String[] parts = new String[3];
            parts[0] = fPrefix;
            parts[1] = ":";
            parts[2] = fNodeName;
            system.fpc_unicodestr_concat_multi(str, parts);
            result = str[0];
        }
        else
        {
            result = fNodeName;
        }
        return result;
    }

    /**
     * Walks the children in order and appends text values unchanged. Entity references (type 5)
     * are expanded: the five predefined names map to their characters, and a name that parses as a
     * non-negative integer goes through charRefToStr. Any other name is put back as "&name;".
     * Example: children "a", entity "amp", "b", entity "nbsp" give "a&b&nbsp;".
     */
    public String getNodeValue() {
        String str = "";
        String[] entityName = new String[1];
        entityName[0] = "";
        TElXMLDOMNode curNode = fFirstChild;
        try {
            if (curNode == null) {
                return str;
            }
            while (curNode != null) {
                // 5 = entity reference node
                if (curNode.getNodeType() != 5) {
                    String[] strArr = new String[1];
                    strArr[0] = str;
                    system.fpc_unicodestr_concat(strArr, str, curNode.getNodeValue());
                    str = strArr[0];
                }
                else
                {
                    entityName[0] = curNode.getNodeValue();
                    if (system.fpc_unicodestr_compare_equal(entityName[0], "apos") == 0) {
                        entityName[0] = "\'";
                    }
                    else
                    {
                        if (system.fpc_unicodestr_compare_equal(entityName[0], "amp") == 0) {
                            entityName[0] = "&";
                        }
                        else
                        {
                            if (system.fpc_unicodestr_compare_equal(entityName[0], "lt") == 0) {
                                entityName[0] = "<";
                            }
                            else
                            {
                                if (system.fpc_unicodestr_compare_equal(entityName[0], "gt") == 0) {
                                    entityName[0] = ">";
                                }
                                else
                                {
                                    if (system.fpc_unicodestr_compare_equal(entityName[0], "quot") == 0) {
                                        entityName[0] = "\"";
                                    }
                                    else
                                    {
                                        // strToIntDef returns -1 for a non-numeric name. So
                                        // unknown names, and also negative numbers such as "-3",
                                        // are kept as literal references like "&-3;".
                                        if (SBStrUtils.strToIntDef(entityName[0], -1) < 0) /* invalid entity reference */
                                        {
                                            String[] entityArr = new String[1];
                                            entityArr[0] = entityName[0];
                                            String[] parts = new String[3];
                                            parts[0] = "&";
                                            parts[1] = entityName[0];
                                            parts[2] = ";";
                                            system.fpc_unicodestr_concat_multi(entityArr, parts);
                                            entityName[0] = entityArr[0];
                                        }
                                        else
                                        entityName[0] = SBXMLUtils.charRefToStr(SBStrUtils.strToInt(entityName[0]));
                                    }
                                }

                            }

                        }

                    }

                    String[] strArr2 = new String[1];
                    strArr2[0] = str;
                    system.fpc_unicodestr_concat(strArr2, str, entityName[0]);
                    str = strArr2[0];
                }

                curNode = curNode.getNextSibling();
            }
        }
        finally {
            SBUtils.releaseString(entityName);
        }
        return str;
    }

    /**
     * The whole value becomes one raw text child; it is not split into entity references, even if
     * it contains '&'.
     */
    public void setNodeValue(String aOption) {
        TElXMLDOMText txtNode;

        fSpecified = true;
        txtNode = new TElXMLDOMText(fOwnerDocument);
        txtNode.fNodeValue = aOption;
        // All existing children, such as parsed entity references, are replaced by the text.
        clearChilds();
        appendChild(txtNode);
    }

    /**
     * Returns null when the attribute belongs to no map, or when the map's owner node is not an
     * element (type 1).
     */
    public final TElXMLDOMElement getOwnerElement() {
        TElXMLDOMElement result = null;
        TElXMLDOMNode node = null;

        if (fAttrOwner != null) {
            node = fAttrOwner.fOwnerNode;
            // 1 = element node
            if (node.getNodeType() == 1) {
                result = (TElXMLDOMElement)node;
            }
        }
        return result;
    }

    public char getQuote() {
        return fQuote;
    }

    public void setQuote(char newQuote) {
        fQuote = newQuote;
    }

    /**
     * The base clear runs first. The local chain ends are then reset, so getFirstChild and
     * getLastChild no longer point at removed nodes.
     */
    protected void clearChilds() {
        super.clearChilds();
        fFirstChild = null;
        fLastChild = null;
    }

    public TElXMLDOMNode getFirstChild() {
        return fFirstChild;
    }

    public TElXMLDOMNode getLastChild() {
        return fLastChild;
    }

    protected void setFirstChild(TElXMLDOMNode fChild) {
        fFirstChild = fChild;
    }

    protected void setLastChild(TElXMLDOMNode lChild) {
        fLastChild = lChild;
    }

    public TElXMLDOMNodeList getChildNodes() {
        if (fChildNodes == null) {
            fChildNodes = new TElXMLDOMNodeList(this, "*", false);
        }
        return fChildNodes;
    }

    public String getLocalName() {
        return fNodeName;
    }

    public String getNamespaceURI() {
        return fNamespaceURI;
    }

    /**
     * 2 is the attribute node type, in the same numbering as the codes 1 and 5 used above.
     */
    public int getNodeType() {
        return 2;
    }

    public String getPrefix() {
        return fPrefix;
    }

    /**
     * Each string passes through releaseString via a one-element array, so the field takes
     * whatever that call leaves in it. The base Destroy runs last.
     */
    public void Destroy() {
        if (fChildNodes != null) {
            Object[] childNodesRef = {fChildNodes};
            SBUtils.freeAndNil(childNodesRef);
            fChildNodes = (TElXMLDOMNodeList)childNodesRef[0];
        }
        fAttrOwner = null;
        String[] namespaceRef = {fNamespaceURI};
        SBUtils.releaseString(namespaceRef);
        fNamespaceURI = namespaceRef[0];
        String[] prefixRef = {fPrefix};
        SBUtils.releaseString(prefixRef);
        fPrefix = prefixRef[0];
        String[] nodeNameRef = {fNodeName};
        SBUtils.releaseString(nodeNameRef);
        fNodeName = nodeNameRef[0];
        super.Destroy();
    }

    /**
     * Copies the name parts, quote and specified flag; children are copied only for a deep clone.
     * The copy starts with no attribute map, so its getOwnerElement returns null.
     */
    public TElXMLDOMNode cloneNode(boolean bDeep, TElXMLDOMDocument ownerDoc) {
        TElXMLDOMNode copy;
        TElXMLDOMAttr attr;

        copy = new TElXMLDOMAttr(ownerDoc);
        attr = (TElXMLDOMAttr)copy;
        attr.fPrefix = fPrefix;
        attr.fNodeName = fNodeName;
        attr.fNamespaceURI = fNamespaceURI;
        attr.fQuote = fQuote;
        attr.fSpecified = fSpecified;
        if (bDeep) {
            cloneChildren(attr, ownerDoc);
        }
        return copy;
    }

    /**
     * On a first pass the start position comes from the parser. In reload mode the parser is moved
     * back to the saved start and advanced one character before the name is read again. Returns
     * false when no name token is found.
     */
    protected boolean parseFromStream(short flags, boolean reloadMode) {
        boolean result = false;
        String pQName;

        pQName = "";
        if (!reloadMode) {
            fPosInStream = (int)parser().getLastPos();
        }
        else
        {
            parser().setSPos(fPosInStream);
            parser().nextChar();
        }
        String[] pQNameArr = new String[1];
        try {
            pQNameArr[0] = "";
            if (!parser().getNMtok(pQNameArr)) {
                return result;
            }
            pQName = pQNameArr[0];
            // A bare "xmlns" is kept whole in fPrefix with an empty local name. Any other name is
            // split into prefix and local name by the core helpers.
            if (system.fpc_unicodestr_compare_equal(pQName, "xmlns") != 0) {
                fPrefix = SBXMLCore.xmlGetPrefix(pQName);
                fNodeName = SBXMLCore.xmlGetLocalName(pQName);
            }
            else
            {
                fPrefix = pQName;
                fNodeName = "";
            }
            parser().skipBlank();
            if (!parser().checkFor("=", false)) {
                parser().raiseExc("TElXMLDOMAttr: missing '='");
            }
            parser().skipBlank();
            if (parser().getLast() != '\'' && parser().getLast() != '\"') {
                parser().raiseExc("TElXMLDOMAttr: quotes expected");
            }
            // The opening quote is remembered so that only the same character ends the value; the
            // other kind of quote may appear inside it.
            fQuote = parser().getLast();
            parser().nextChar();
            if (!reloadMode) {
                // Each pass checks for end of input and for the closing quote, then creates one
                // child: an entity reference when '&' follows, otherwise a text node loaded with
                // all its data. If a child fails to parse, the loop stops without raising anything
                // here.
                for (;;) {
                    if (parser().seof()) {
                        parser().raiseExc("TElXMLDOMAttr: premature end of stream");
                    }
                    if (parser().checkFor(system.fpc_uchar_to_unicodestr(fQuote), false)) {
                        break;
                    }
                    if (parser().checkFor("&", true)) {
                        TElXMLDOMNode entityNode = fOwnerDocument.createEntityReference(" ");
                        appendChild(entityNode);
                        if (!entityNode.safeParseFromStream(flags, false)) {
                            break;
                        }
                    }
                    else
                    {
                        TElXMLDOMNode textNode = fOwnerDocument.createTextNode("");
                        appendChild(textNode);
                        if (!textNode.safeParseFromStream(SBXMLCore.LoadAllData, false)) {
                            break;
                        }
                    }

                }
            }
            else
            {
                // On reload the children are refreshed through reloadChildrenFromStream instead of
                // being created again.
                reloadChildrenFromStream(flags);
            }
            parser().skipBlank();
            // The length covers the name, the quoted value and any trailing blanks, up to the
            // current parser position.
            fLenInStream = (int)(parser().getLastPos() - fPosInStream);
            result = true;
        }
        finally {
            SBUtils.releaseString(pQNameArr);
        }
        return result;
    }

    /**
     * Writes prefix:name when both parts exist, otherwise whichever part is non-empty, so a bare
     * xmlns attribute is written as just "xmlns".
     */
    protected void internalSaveToStream(short saveFormat) {
        TElXMLDOMNode childNode;

        if ((fNodeName == null ? 0 : fNodeName.length()) > 0 && (fPrefix == null ? 0 : fPrefix.length()) > 0)
        {
            parser().write(fPrefix);
            parser().write(':');
            parser().write(fNodeName);
        }
        else
        {
            if ((fPrefix == null ? 0 : fPrefix.length()) > 0) {
                parser().write(fPrefix);
            }
            if ((fNodeName == null ? 0 : fNodeName.length()) > 0) {
                parser().write(fNodeName);
            }
        }
        // formats 0 and 5 keep the original quote character
        if (saveFormat == 0 || saveFormat == 5) {
            parser().write('=');
            parser().write(fQuote);
        }
        else
        {
            parser().write("=\"");
        }
        childNode = fFirstChild;
        while (childNode != null) {
            // A specified attribute under format 0 or 5 has its children saved with format 2. In
            // every other case the children get the caller's format.
            if (!fSpecified || (saveFormat != 0 && saveFormat != 5)) {
                childNode.safeSaveToStream(saveFormat);
            }
            else
            {
                childNode.safeSaveToStream((short) 2);
            }
            childNode = childNode.getNextSibling();
        }
        // The closing quote matches the opening one chosen above.
        if (saveFormat == 0 || saveFormat == 5) {
            parser().write(fQuote);
        }
        else
        {
            parser().write('\"');
        }
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
