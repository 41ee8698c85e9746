/*
 * Implements an XML element node in a DOM tree. It stores the element's local name, prefix and
 * namespace, a map of attribute nodes and the two ends of its child chain, and gives DOM-style
 * attribute access either by qualified name or by namespace and local name. Parsing runs through
 * parseFromStream and parseInnerXMLFromStream, which read from the owner document's shared parser
 * and build child nodes in document order. Serialization runs through internalSaveToStream, which
 * writes to that parser's output codec and, unless the element is marked for exclusive output,
 * first adds missing namespace declarations to the node it writes. The getOuterXMLCanonical
 * overloads clone the element, adjust namespace declarations, inherited xml:* attributes and
 * prefixes on the clone through the static helpers and updatePrefix, and save it into a temporary
 * string codec.
 */
package obnorix.XML;

import java.util.Collections;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

//
//  Represents an element
//
public class TElXMLDOMElement extends TElXMLDOMNode
{
    /**
     * Holds the local name once parsing or cloning is done. While parseFromStream reads the
     * children, it still holds the full qualified name from the start tag, and the closing-tag
     * check in parseInnerXMLFromStream compares against that.
     */
    protected String fNodeName;

    /**
     * Prefix of the element, empty when it has none. getNodeName joins it with fNodeName, and
     * updatePrefix may swap it for another prefix that is bound to the same namespace.
     */
    protected String fPrefix;

    /**
     * Namespace of the element. parseFromStream resolves it from fPrefix through getCurrentNSURI,
     * and setAttributeNS adopts the value of a default declaration when this is still empty.
     */
    protected String fNamespaceURI;

    /**
     * Attribute nodes of this element, created in the constructor and freed in Destroy. The set
     * and remove methods here renumber each attribute's fRelativeIndex so it matches its position
     * in this map, and any code that adds or removes entries must do the same.
     */
    protected TElXMLDOMNamedNodeMap fAttributes;

    /**
     * When true, updatePrefix returns at once. The canonical paths set it while they add several
     * declarations and clear it before one final updatePrefix call, so prefixes are resolved once,
     * after all declarations are in place.
     */
    protected boolean fDisablePrefixUpdate;

    /**
     * Set by setNS on the clone used for exclusive output. When true, internalSaveToStream and
     * getOuterXMLCanonical add no missing declarations, getOuterXMLCanonical takes its exclusive
     * branch for modes other than 0 and 5, and checkParentNamespace stops treating an empty
     * declaration as redundant.
     */
    protected boolean fExclCanon;

    /**
     * Ends of the child chain. Children are reached from fFirstChild through getNextSibling, and
     * clearChilds, setInnerXML and the two setters keep both ends in step.
     */
    protected TElXMLDOMNode fFirstChild;

    protected TElXMLDOMNode fLastChild;

    /**
     * Child list created by the first getChildNodes call and reused afterwards. It stays null
     * until then, which Destroy checks before freeing it.
     */
    protected TElXMLDOMNodeList fChildNodes;

    /**
     * Returns the qualified name. With prefix "ds" and local name "Signature" the result is
     * "ds:Signature"; with an empty prefix it is the local name alone.
     */
    @Override
    public String getNodeName() {
        String result;
        if (!SBStrUtils.stringIsEmpty(fPrefix)) {
            String[] string_ptr = new String[1];
            system.fpc_initialize_array_unicodestring(string_ptr, 0);
            string_ptr[0] = "";
            String[] parts = new String[3];
            system.fpc_initialize_array_unicodestring(parts, 0);
            parts[0] = fPrefix;
            parts[1] = ":";
            parts[2] = fNodeName;
            system.fpc_unicodestr_concat_multi(string_ptr, parts);
            result = string_ptr[0];
        } else {
            result = fNodeName;
        }
        return result;
    }

    /**
     * After the base class clears the children, both cached ends are reset, so getFirstChild and
     * getLastChild do not return nodes that were removed.
     */
    @Override
    protected void clearChilds() {
        super.clearChilds();
        fFirstChild = null;
        fLastChild = null;
    }

    /**
     * Builds the list lazily with the "*" filter and caches it in fChildNodes, so repeated calls
     * return the same list object.
     */
    @Override
    public TElXMLDOMNodeList getChildNodes() {
        if (fChildNodes == null) {
            fChildNodes = new TElXMLDOMNodeList(this, "*", false);
        }
        return fChildNodes;
    }

    /**
     * Creates an empty element owned by aowner, with empty name strings and its own attribute map.
     * The child list stays null until getChildNodes needs it.
     */
    protected TElXMLDOMElement(TElXMLDOMDocument aowner) {
        super(aowner);
        {
            fNodeName = SBXMLDefs.EmptyXMLString;
        }
        {
            fPrefix = SBXMLDefs.EmptyXMLString;
        }
        {
            fNamespaceURI = SBXMLDefs.EmptyXMLString;
        }
        fAttributes = new TElXMLDOMNamedNodeMap(aowner, this);
        fDisablePrefixUpdate = false;
        fExclCanon = false;
        fFirstChild = null;
        fLastChild = null;
        fChildNodes = null;
    }

    /**
     * Frees the cached child list and the attribute map, releases the name strings, and calls the
     * base Destroy only at the end, after this element's own members have been released.
     */
    @Override
    public void Destroy() {
        if (fChildNodes != null) {
            // The one-slot holder lets freeAndNil free the object and write back the cleared
            // reference, which is then stored in the field. The same pattern appears wherever
            // objects are freed below.
            Object[] holder = { fChildNodes };
            SBUtils.freeAndNil(holder);
            fChildNodes = ((TElXMLDOMNodeList) (holder[0]));
        }
        {
            Object[] holder = { fAttributes };
            SBUtils.freeAndNil(holder);
            fAttributes = ((TElXMLDOMNamedNodeMap) (holder[0]));
        }
        {
            String[] string_ptr = new String[1];
            system.fpc_initialize_array_unicodestring(string_ptr, 0);
            string_ptr[0] = fNamespaceURI;
            SBUtils.releaseString(string_ptr);
            fNamespaceURI = string_ptr[0];
        }
        {
            String[] string_ptr = new String[1];
            system.fpc_initialize_array_unicodestring(string_ptr, 0);
            string_ptr[0] = fPrefix;
            SBUtils.releaseString(string_ptr);
            fPrefix = string_ptr[0];
        }
        {
            String[] string_ptr = new String[1];
            system.fpc_initialize_array_unicodestring(string_ptr, 0);
            string_ptr[0] = fNodeName;
            SBUtils.releaseString(string_ptr);
            fNodeName = string_ptr[0];
        }
        super.Destroy();
    }

    /**
     * Builds a new element in fordoc with the same prefix, namespace and local name. Every
     * non-null attribute is cloned deeply into fordoc whatever deep says; children are copied
     * through cloneChildren only when deep is true.
     */
    @Override
    public TElXMLDOMNode cloneNode(boolean deep, TElXMLDOMDocument fordoc) {
        TElXMLDOMElement result = new TElXMLDOMElement(fordoc);
        {
            result.fPrefix = fPrefix;
        }
        result.fNamespaceURI = fNamespaceURI;
        result.fNodeName = fNodeName;
        {
            // The loop runs from index 0 to last inclusive and is skipped when the map is empty.
            // The other attribute loops in this class follow the same pattern.
            int last = ((fAttributes.getCount()) - 1);
            if ((last >= 0)) {
                int i = (-1);
                do {
                    i += 1;
                    TElXMLDOMNode source = fAttributes.getItem_2(i);
                    TElXMLDOMNode temp = source;
                    if ((temp != null)) {
                        result.fAttributes.add_2(temp.cloneNode(true, fordoc));
                    }
                } while (!((last <= i)));
            }
        }
        if (deep) {
            cloneChildren(result, fordoc);
        }
        return result;
    }

    //
    //  Returns the specified attribute
    //
    public final String getAttribute(String name) {
        {
            // Compares the full node name, so "a:x" matches only an attribute stored under that
            // qualified name, never by local name. The first match wins. A missing attribute
            // yields the same empty string as an empty value, so use hasAttribute to tell them
            // apart.
            int last = ((fAttributes.getCount()) - 1);
            if ((last >= 0)) {
                int i = (-1);
                do {
                    i += 1;
                    if ((system.fpc_unicodestr_compare_equal(fAttributes.getItem_2(i).getNodeName(), name) == 0)) {
                        return fAttributes.getItem_2(i).getNodeValue();
                    }
                } while (!((last <= i)));
            }
        }
        return "";
    }

    //
    //  Adds a new attribute. If an attribute with that name is already present in the element, its value is changed to be that of the value parameter.
    // 
    public final void setAttribute(String name, String value) {
        // A bare xmlns name goes straight to setAttributeNS with an empty namespace, where it is
        // matched under the name xmlns: like the default declaration.
        if ((system.fpc_unicodestr_compare_equal(name, "xmlns") != 0)) {
            String temp = SBXMLCore.xmlGetPrefix(name);
            // Unprefixed name: an existing attribute with no namespace and the same name only has
            // its value replaced. An attribute with the same name but a namespace does not count
            // as a match.
            if (((((temp == null) ? 0 : temp.length())) <= 0)) {
                {
                    int last = ((fAttributes.getCount()) - 1);
                    if ((last >= 0)) {
                        int i = (-1);
                        do {
                            i += 1;
                            TElXMLDOMAttr att = ((TElXMLDOMAttr) fAttributes.getItem_2(i));
                            if (((((att.getNamespaceURI() == null) ? 0 : att.getNamespaceURI().length())) == 0) && (system.fpc_unicodestr_compare_equal(att.getNodeName(), name) == 0)) {
                                att.setNodeValue(value);
                                return;
                            }
                        } while (!((last <= i)));
                    }
                }
                // Otherwise a new attribute is appended at the end. Its fRelativeIndex is set to
                // the count before add_2, so with three attributes present it becomes 3, its index
                // after the append.
                TElXMLDOMAttr result = new TElXMLDOMAttr(fOwnerDocument);
                result.fNodeName = name;
                // The empty-name check runs after the node is built but before add_2, so the
                // exception leaves fAttributes unchanged.
                if (((((result.fNodeName == null) ? 0 : result.fNodeName.length())) == 0)) {
                    throw new EXMLDOMSyntax(725045, "SetAttribute w/ empty name");
                }
                result.setNodeValue(value);
                result.fRelativeIndex = fAttributes.getCount();
                fAttributes.add_2(result);
            } else {
                // Prefixed name: the prefix is resolved against declarations on this element and
                // its element ancestors, and the pair is passed to setAttributeNS, which also
                // re-resolves prefixes. An unbound prefix other than xml gives an empty namespace.
                String anamespace = getCurrentNSURI(temp);
                try {
                    setAttributeNS(anamespace, name, value);
                } finally {
                    {
                        // These releases sit in a finally block, so they run even when
                        // setAttributeNS throws.
                        String[] string_ptr = new String[1];
                        system.fpc_initialize_array_unicodestring(string_ptr, 0);
                        string_ptr[0] = temp;
                        SBUtils.releaseString(string_ptr);
                        temp = string_ptr[0];
                    }
                    {
                        String[] string_ptr = new String[1];
                        system.fpc_initialize_array_unicodestring(string_ptr, 0);
                        string_ptr[0] = anamespace;
                        SBUtils.releaseString(string_ptr);
                        anamespace = string_ptr[0];
                    }
                }
            }
        } else {
            setAttributeNS("", name, value);
        }
    }

    //
    //  Removes the specified attribute from the element.
    //
    public final void removeAttribute(String name) {
        // A bare xmlns is looked up as xmlns:, the name under which setAttributeNS matches the
        // default declaration.
        if ((system.fpc_unicodestr_compare_equal(name, "xmlns") == 0)) {
            name = "xmlns:";
        }
        {
            int last = ((fAttributes.getCount()) - 1);
            if ((last >= 0)) {
                int i = (-1);
                do {
                    i += 1;
                    // Only the first attribute with this node name is removed. Every attribute
                    // after it has its fRelativeIndex lowered by one. Example: removing index 1 of
                    // four attributes moves old indices 2 and 3 to positions 1 and 2, with
                    // fRelativeIndex 1 and 2.
                    if ((system.fpc_unicodestr_compare_equal(fAttributes.getItem_2(i).getNodeName(), name) == 0)) {
                        // The node is freed here and not returned, so a reference obtained
                        // earlier, for example from getAttributeNode, must not be used afterwards.
                        fAttributes.getItem_2(i).Free();
                        fAttributes.removeAt(i);
                        {
                            int lastShifted = ((fAttributes.getCount()) - 1);
                            // The renumbering loop is skipped when the removed attribute was the
                            // last one, since nothing shifted.
                            if ((lastShifted >= i)) {
                                int j = (i - 1);
                                do {
                                    j += 1;
                                    fAttributes.getItem_2(j).fRelativeIndex -= 1;
                                } while (!((lastShifted <= j)));
                            }
                        }
                        return;
                    }
                } while (!((last <= i)));
            }
        }
    }

    //
    //  Returns the specified attribute as a node.
    //
    public final TElXMLDOMAttr getAttributeNode(String name) {
        {
            // Uses the same qualified-name match as getAttribute but returns the stored node
            // itself, or null when absent. hasAttribute and getCurrentNSURI depend on that null
            // result.
            int last = ((fAttributes.getCount()) - 1);
            if ((last >= 0)) {
                int i = (-1);
                do {
                    i += 1;
                    if ((system.fpc_unicodestr_compare_equal(fAttributes.getItem_2(i).getNodeName(), name) == 0)) {
                        return ((TElXMLDOMAttr) fAttributes.getItem_2(i));
                    }
                } while (!((last <= i)));
            }
        }
        return null;
    }

    //
    //  Adds a new attribute node. If an attribute with that name is already present in the element, it is replaced by the new one
    //
    public final TElXMLDOMAttr setAttributeNode(TElXMLDOMAttr newattr) {
        {
            // Matches by qualified name. On a match, newattr takes the stored node's slot and
            // index, and the old node is returned with fRelativeIndex 0. Otherwise newattr is
            // appended with fRelativeIndex equal to the old count, and null is returned.
            int last = ((fAttributes.getCount()) - 1);
            if ((last >= 0)) {
                int i = (-1);
                do {
                    i += 1;
                    if ((system.fpc_unicodestr_compare_equal(fAttributes.getItem_2(i).getNodeName(), newattr.getNodeName()) == 0)) {
                        TElXMLDOMAttr result = ((TElXMLDOMAttr) fAttributes.getItem_2(i));
                        fAttributes.setItem(i, newattr);
                        newattr.fRelativeIndex = i;
                        result.fRelativeIndex = 0;
                        return result;
                    }
                } while (!((last <= i)));
            }
        }
        newattr.fRelativeIndex = fAttributes.getCount();
        fAttributes.add_2(newattr);
        return null;
    }

    //
    //  Removes the specified attribute.
    //
    public final TElXMLDOMAttr removeAttributeNode(TElXMLDOMAttr oldattr) {
        {
            // Matches by identity, not by name, so a different node with an equal name is not
            // removed. The node is taken out without being freed, later attributes are renumbered,
            // and it is returned with fRelativeIndex 0. Null means oldattr was not in this
            // element.
            int last = ((fAttributes.getCount()) - 1);
            if ((last >= 0)) {
                int i = (-1);
                do {
                    i += 1;
                    TElXMLDOMNode vattr = fAttributes.getItem_2(i);
                    if ((oldattr == vattr)) {
                        fAttributes.removeAt(i);
                        {
                            int lastShifted = ((fAttributes.getCount()) - 1);
                            if ((lastShifted >= i)) {
                                int j = (i - 1);
                                do {
                                    j += 1;
                                    fAttributes.getItem_2(j).fRelativeIndex -= 1;
                                } while (!((lastShifted <= j)));
                            }
                        }
                        oldattr.fRelativeIndex = 0;
                        return ((TElXMLDOMAttr) vattr);
                    }
                } while (!((last <= i)));
            }
        }
        return null;
    }

    //
    //  Returns a node list of all descendant elements with a given tag name, in the order in which they would be encountered in a preorder traversal of the element tree
    //
    public final TElXMLDOMNodeList getElementsByTagName(String tagname) {
        // Passes false for the remaining list options. The overload below differs only in letting
        // the caller choose case sensitivity.
        return new TElXMLDOMNodeList(this, tagname, false, false, false);
    }

    //
    //  Returns a node list of all descendant elements with a given tag name, in the order in which they would be encountered in a preorder traversal of the element tree
    //
    public final TElXMLDOMNodeList getElementsByTagName(String tagname, boolean casesensitive) {
        return new TElXMLDOMNodeList(this, tagname, false, casesensitive, false);
    }

    /**
     * True when at least one attribute is stored. Namespace declarations live in the same map, so
     * an element carrying only xmlns attributes also counts.
     */
    @Override
    public boolean hasAttributes() {
        return (fAttributes.getCount()) > 0;
    }

    //
    //  Returns the specified attribute
    //
    public final String getAttributeNS(String namespaceuri, String localname) {
        {
            // Matches namespace and local name together, so the prefix in the document does not
            // matter. With xmlns:a="urn:x", a:id is found as ("urn:x", "id"). As with
            // getAttribute, absence and an empty value both return an empty string.
            int last = ((fAttributes.getCount()) - 1);
            if ((last >= 0)) {
                int i = (-1);
                do {
                    i += 1;
                    if ((system.fpc_unicodestr_compare_equal(fAttributes.getItem_2(i).getNamespaceURI(), namespaceuri) == 0) && (system.fpc_unicodestr_compare_equal(fAttributes.getItem_2(i).getLocalName(), localname) == 0)) {
                        return fAttributes.getItem_2(i).getNodeValue();
                    }
                } while (!((last <= i)));
            }
        }
        return "";
    }

    //
    //  Adds a new attribute. If an attribute with that name is already present in the element, its value is changed to be that of the value parameter
    //
    public final void setAttributeNS(String namespaceuri, String qualifiedname, String value) {
        // The match below compares the full node name with matchname, not the local name. A bare
        // xmlns is matched as xmlns:, the name used for the default declaration elsewhere in this
        // class.
        String matchname = (system.fpc_unicodestr_compare_equal(qualifiedname, "xmlns") == 0) ? "xmlns:" : qualifiedname;
        {
            int last = ((fAttributes.getCount()) - 1);
            if ((last >= 0)) {
                int i = (-1);
                do {
                    i += 1;
                    TElXMLDOMAttr att = ((TElXMLDOMAttr) fAttributes.getItem_2(i));
                    // On a match only the value changes. If the attribute is the default
                    // declaration (prefix xmlns, empty local name), the element's namespace takes
                    // the new value. updatePrefix then re-resolves this element, its attributes
                    // and its descendants.
                    if ((system.fpc_unicodestr_compare_equal(att.getNamespaceURI(), namespaceuri) == 0) && (system.fpc_unicodestr_compare_equal(att.getNodeName(), matchname) == 0)) {
                        att.setNodeValue(value);
                        if ((system.fpc_unicodestr_compare_equal(att.getPrefix(), "xmlns") == 0) && (((((att.fNodeName == null) ? 0 : att.fNodeName.length()))) == 0)) {
                            fNamespaceURI = value;
                        }
                        updatePrefix(true);
                        return;
                    }
                } while (!((last <= i)));
            }
        }
        // No match: a new attribute is built with the given namespace and the qualified name split
        // into prefix and local name, then validated.
        TElXMLDOMAttr result = new TElXMLDOMAttr(fOwnerDocument);
        {
            result.fNamespaceURI = namespaceuri;
        }
        {
            result.fPrefix = SBXMLCore.xmlGetPrefix(qualifiedname);
        }
        result.fNodeName = SBXMLCore.xmlGetLocalName(qualifiedname);
        result.setNodeValue(value);
        // An empty local name is allowed only with the xmlns prefix, where it marks the default
        // declaration. Any other empty name throws before the attribute is added.
        if (((((((result.fNodeName == null) ? 0 : result.fNodeName.length()))) == 0)) && (system.fpc_unicodestr_compare_equal(result.fPrefix, "xmlns") != 0)) {
            throw new EXMLDOMSyntax(725045, "SetAttributeNS w/ empty name");
        }
        // When the split gives no prefix and the local name xmlns, it is rewritten to prefix xmlns
        // with an empty local name, so the default declaration has the same shape however it was
        // named.
        if (((((((result.fPrefix == null) ? 0 : result.fPrefix.length()))) == 0)) && (system.fpc_unicodestr_compare_equal(result.fNodeName, "xmlns") == 0)) {
            result.fPrefix = result.fNodeName;
            result.fNodeName = "";
        }
        // A new default declaration sets the element's namespace only when the element has none
        // yet. An element that already has a namespace keeps it, and updatePrefix below may change
        // its prefix instead.
        if ((system.fpc_unicodestr_compare_equal(result.fPrefix, "xmlns") == 0) && (((((result.fNodeName == null) ? 0 : result.fNodeName.length()))) == 0)) {
            if (((((fNamespaceURI == null) ? 0 : fNamespaceURI.length())) == 0)) {
                fNamespaceURI = result.getNodeValue();
            }
        }
        // Appended with fRelativeIndex equal to the old count. Prefixes are then re-resolved
        // deeply, because a new declaration can change bindings for every descendant.
        result.fRelativeIndex = fAttributes.getCount();
        fAttributes.add_2(result);
        updatePrefix(true);
    }

    //
    //  Sets the XML code that is represented by the Element's child nodes
    //
    public final void setInnerXML(String value) {
        // Existing children are freed one by one, with each next sibling read before the current
        // node is freed, and both ends of the chain are cleared. They are not detached through
        // removeChild.
        if (hasChildNodes()) {
            TElXMLDOMNode curr = fFirstChild;
            while (!((curr == null))) {
                TElXMLDOMNode next = curr.getNextSibling();
                Object[] holder = { curr };
                SBUtils.freeAndNil(holder);
                curr = ((TElXMLDOMNode) (holder[0]));
                curr = next;
            }
            fFirstChild = null;
            fLastChild = null;
        }
        // An empty value leaves the element without children. Otherwise the text is parsed as
        // child content by the owner document's parser, and a temporary parser is created when the
        // document has none.
        if (!(((((value == null) ? 0 : value.length())) == 0))) {
            boolean createdparser = fOwnerDocument.fParser == null;
            if (createdparser) {
                fOwnerDocument.fParser = new TElXMLParser(getOwnerDocument(), false, "", true);
            }
            // The document's input codec and the parser's current position are saved before the
            // parser is switched to the string. The finally block restores them, so a parse of the
            // enclosing document already in progress can continue afterwards.
            TElXMLCodec savedcodec = fOwnerDocument.fEnc;
            TElXMLStringCodec strencoder = new TElXMLStringCodec();
            int strencoderlength = 0;
            try {
                strencoder.setData(value);
                strencoderlength = ((int) (parser().getLastPos()));
                fOwnerDocument.fEnc = strencoder;
                parser().fDocEnc = strencoder;
                // Reading restarts at position 0 of the string. As after every setSPos in this
                // class, nextChar is called before any markup is matched.
                parser().setSPos(0);
                parser().nextChar();
                parseInnerXMLFromStream(SBXMLCore.LoadAllData);
            } finally {
                // Runs even on a parse error. It restores both codec references and frees the
                // string codec. It moves the parser back to the saved position only when a
                // previous codec existed, and frees the parser only if this call created it.
                fOwnerDocument.fEnc = savedcodec;
                parser().fDocEnc = savedcodec;
                {
                    Object[] holder = { strencoder };
                    SBUtils.freeAndNil(holder);
                    strencoder = ((TElXMLStringCodec) (holder[0]));
                }
                if (!(savedcodec == null)) {
                    parser().setSPos(strencoderlength);
                    parser().nextChar();
                }
                if (createdparser) {
                    Object[] holder = { fOwnerDocument.fParser };
                    SBUtils.freeAndNil(holder);
                    fOwnerDocument.fParser = ((TElXMLParser) (holder[0]));
                }
            }
        }
    }

    //
    //  Sets the text of the element and all its children
    //
    public final void setTextContent(String value) {
        // Removes children from the last one backwards. The loop ends once removeChild has left
        // fLastChild null. The value is then added as text through SBXMLUtils.addTextToXMLElement.
        TElXMLDOMNode remlast = null;
        while (true) {
            remlast = fLastChild;
            if (remlast == null)
                break;
            removeChild(remlast);
        }
        SBXMLUtils.addTextToXMLElement(value, this);
    }

    //
    //  Re-resolves the prefixes of the element and its attributes against the namespace declarations in scope
    //
    protected final void updatePrefix(boolean deep) {
        // Fits prefixes to the declarations now in scope. The element's prefix changes when it no
        // longer maps to fNamespaceURI, each non-declaration attribute gets the same treatment,
        // and when deep is set, child elements are processed recursively.
        String s0p = "";
        String s1p = "";
        String spfx = "";
        String ns = "";
        if (fDisablePrefixUpdate) {
            return;
        }
        // ns is the namespace that the current prefix maps to, resolved from this element upward.
        ns = getCurrentNSURI(fPrefix);
        // The element holds a namespace its prefix does not map to. If the default declaration in
        // scope maps to it, the prefix is dropped; otherwise declarations are searched from this
        // element up through its element ancestors.
        if (((((fNamespaceURI == null) ? 0 : fNamespaceURI.length())) > 0) && !((system.fpc_unicodestr_compare_equal(ns, fNamespaceURI) == 0))) {
            if ((system.fpc_unicodestr_compare_equal(getCurrentNSURI(""), fNamespaceURI) == 0)) {
                fPrefix = "";
            } else {
                // The first xmlns declaration whose value is fNamespaceURI, and whose prefix still
                // resolves to that value from this element, is used; the resolve check rejects a
                // prefix shadowed by a closer declaration. Example: prefix a, namespace urn:x,
                // parent declares xmlns:b="urn:x", nothing binds a, so the prefix becomes b. If
                // nothing is found, the prefix is kept.
                VerifyPrefixes:
                for (TElXMLDOMNode n = this; !((n == null)); n = n.getParentNode()) {
                    if (!(n.getNodeType() == 1)) {
                        break;
                    }
                    boolean ok = false;
                    TElXMLDOMElement e = (TElXMLDOMElement) (n);
                    {
                        int last = ((e.fAttributes.getCount()) - 1);
                        if ((last >= 0)) {
                            int j = (-1);
                            do {
                                j += 1;
                                if ((system.fpc_unicodestr_compare_equal(e.fAttributes.getItem_2(j).getPrefix(), "xmlns") == 0)) {
                                    if ((system.fpc_unicodestr_compare_equal(e.fAttributes.getItem_2(j).getNodeValue(), fNamespaceURI) == 0)) {
                                        if ((system.fpc_unicodestr_compare_equal(getCurrentNSURI(e.fAttributes.getItem_2(j).getLocalName()), fNamespaceURI) == 0)) {
                                            spfx = e.fAttributes.getItem_2(j).getLocalName();
                                            ok = true;
                                            break;
                                        }
                                    }
                                }
                            } while (!((last <= j)));
                        }
                    }
                    if (ok) {
                        fPrefix = spfx;
                        break VerifyPrefixes;
                    }
                }
            }
        } else {
            // Here the element has no namespace or its prefix already maps to it, so the namespace
            // is taken from the binding. An element with an empty namespace therefore adopts
            // whatever its prefix maps to, which may be empty.
            fNamespaceURI = ns;
        }
        {
            int lastAttr = ((fAttributes.getCount()) - 1);
            if ((lastAttr >= 0)) {
                int i = (-1);
                do {
                    i += 1;
                    TElXMLDOMAttr pa = ((TElXMLDOMAttr) fAttributes.getItem_2(i));
                    // Namespace declarations keep their prefix
                    if (((((pa.fPrefix == null) ? 0 : pa.fPrefix.length())) != 0) && (((((pa.fPrefix == null) ? 0 : pa.fPrefix.length())) <= 0) || (system.fpc_unicodestr_compare_equal(pa.fPrefix, "xmlns") == 0))) {
                        continue;
                    }
                    // s1p becomes the namespace the attribute's prefix maps to, or empty for an
                    // unprefixed attribute, which does not take the default namespace here.
                    s1p = pa.fPrefix;
                    {
                        if (((((s1p == null) ? 0 : s1p.length())) <= 0)) {
                            s1p = "";
                        } else {
                            s1p = getCurrentNSURI(s1p);
                        }
                    }
                    // An attribute whose namespace differs from its prefix binding is given a new
                    // prefix. Unlike the element search, declarations with an empty local name are
                    // passed over, so an attribute does not get the empty prefix. If nothing is
                    // found, the prefix stays.
                    if (!(((((pa.fNamespaceURI == null) ? 0 : pa.fNamespaceURI.length())) <= 0)) && !((system.fpc_unicodestr_compare_equal(s1p, pa.fNamespaceURI) == 0))) {
                        for (TElXMLDOMNode n = this; !((n == null)); n = n.getParentNode()) {
                            if (!(n.getNodeType() == 1)) {
                                break;
                            }
                            boolean ok = false;
                            TElXMLDOMElement e = (TElXMLDOMElement) (n);
                            {
                                int last = ((e.fAttributes.getCount()) - 1);
                                if ((last >= 0)) {
                                    int j = (-1);
                                    do {
                                        j += 1;
                                        if ((system.fpc_unicodestr_compare_equal(e.fAttributes.getItem_2(j).getPrefix(), "xmlns") == 0)) {
                                            if ((system.fpc_unicodestr_compare_equal(e.fAttributes.getItem_2(j).getNodeValue(), fAttributes.getItem_2(i).getNamespaceURI()) == 0)) {
                                                ns = e.fAttributes.getItem_2(j).getLocalName();
                                                if (((((ns == null) ? 0 : ns.length())) > 0)) {
                                                    if ((system.fpc_unicodestr_compare_equal(getCurrentNSURI(e.fAttributes.getItem_2(j).getLocalName()), pa.fNamespaceURI) == 0)) {
                                                        s0p = e.fAttributes.getItem_2(j).getLocalName();
                                                        ok = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    } while (!((last <= j)));
                                }
                            }
                            if (ok) {
                                pa.fPrefix = s0p;
                                break;
                            }
                        }
                    } else {
                        // Otherwise the attribute's namespace is set from its prefix binding, so
                        // an unprefixed attribute with no namespace keeps an empty one.
                        pa.fNamespaceURI = s1p;
                    }
                } while (!((lastAttr <= i)));
            }
        }
        {
            String[] string_ptr = new String[1];
            system.fpc_initialize_array_unicodestring(string_ptr, 0);
            string_ptr[0] = s0p;
            SBUtils.releaseString(string_ptr);
            s0p = string_ptr[0];
        }
        {
            String[] string_ptr = new String[1];
            system.fpc_initialize_array_unicodestring(string_ptr, 0);
            string_ptr[0] = s1p;
            SBUtils.releaseString(string_ptr);
            s1p = string_ptr[0];
        }
        {
            String[] string_ptr = new String[1];
            system.fpc_initialize_array_unicodestring(string_ptr, 0);
            string_ptr[0] = spfx;
            SBUtils.releaseString(string_ptr);
            spfx = string_ptr[0];
        }
        {
            String[] string_ptr = new String[1];
            system.fpc_initialize_array_unicodestring(string_ptr, 0);
            string_ptr[0] = ns;
            SBUtils.releaseString(string_ptr);
            ns = string_ptr[0];
        }
        // Recursion covers only element children. Each child is checked against bindings that
        // include this element's declarations as they now stand.
        if (!deep) {
            return;
        }
        for (TElXMLDOMNode n = getFirstChild(); !((n == null)); n = n.getNextSibling()) {
            if (n.getNodeType() == 1) {
                ((TElXMLDOMElement) (n)).updatePrefix(true);
            }
        }
    }

    //
    //  Removes the specified attribute.
    //
    public final void removeAttributeNS(String namespaceuri, String localname) {
        {
            // Removes like removeAttribute but matches namespace and local name. Only the first
            // match is freed and taken out, and the attributes after it are renumbered.
            int last = ((fAttributes.getCount()) - 1);
            if ((last >= 0)) {
                int i = (-1);
                do {
                    i += 1;
                    TElXMLDOMNode att = fAttributes.getItem_2(i);
                    if ((system.fpc_unicodestr_compare_equal(att.getNamespaceURI(), namespaceuri) == 0) && (system.fpc_unicodestr_compare_equal(att.getLocalName(), localname) == 0)) {
                        fAttributes.getItem_2(i).Free();
                        fAttributes.removeAt(i);
                        {
                            int lastShifted = ((fAttributes.getCount()) - 1);
                            if ((lastShifted >= i)) {
                                int j = (i - 1);
                                do {
                                    j += 1;
                                    fAttributes.getItem_2(j).fRelativeIndex -= 1;
                                } while (!((lastShifted <= j)));
                            }
                        }
                        return;
                    }
                } while (!((last <= i)));
            }
        }
    }

    //
    //  Returns the specified attribute node
    //
    public final TElXMLDOMAttr getAttributeNodeNS(String namespaceuri, String localname) {
        {
            // Returns the stored node matching both namespace and local name, or null when none
            // does.
            int last = ((fAttributes.getCount()) - 1);
            if ((last >= 0)) {
                int i = (-1);
                do {
                    i += 1;
                    if ((system.fpc_unicodestr_compare_equal(fAttributes.getItem_2(i).getNamespaceURI(), namespaceuri) == 0) && (system.fpc_unicodestr_compare_equal(fAttributes.getItem_2(i).getLocalName(), localname) == 0)) {
                        return ((TElXMLDOMAttr) fAttributes.getItem_2(i));
                    }
                } while (!((last <= i)));
            }
        }
        return null;
    }

    //
    //  Adds a new attribute node. If an attribute with that name is already present in the element, it is replaced by the new one
    //
    public final TElXMLDOMAttr setAttributeNodeNS(TElXMLDOMAttr newattr) {
        {
            // Uses the same replace-or-append logic as setAttributeNode, but matches on namespace
            // and local name, so a stored a:id in urn:x is replaced by b:id in urn:x even though
            // the qualified names differ.
            int last = ((fAttributes.getCount()) - 1);
            if ((last >= 0)) {
                int i = (-1);
                do {
                    i += 1;
                    if ((system.fpc_unicodestr_compare_equal(fAttributes.getItem_2(i).getNamespaceURI(), newattr.getNamespaceURI()) == 0) && (system.fpc_unicodestr_compare_equal(fAttributes.getItem_2(i).getLocalName(), newattr.getLocalName()) == 0)) {
                        TElXMLDOMAttr result = ((TElXMLDOMAttr) fAttributes.getItem_2(i));
                        fAttributes.setItem(i, newattr);
                        newattr.fRelativeIndex = i;
                        result.fRelativeIndex = 0;
                        return result;
                    }
                } while (!((last <= i)));
            }
        }
        newattr.fRelativeIndex = fAttributes.getCount();
        fAttributes.add_2(newattr);
        return null;
    }

    //
    //  Returns a node list of all descendant elements with a given local name and namespace URI
    //
    public final TElXMLDOMNodeList getElementsByTagNameNS(String namespaceuri, String localname) {
        // Passes the namespace and local name to the list with false options; the overload below
        // lets the caller choose case sensitivity.
        return new TElXMLDOMNodeList(this, namespaceuri, localname, false, false, false);
    }

    //
    //  Returns a node list of all descendant elements with a given local name and namespace URI
    //
    public final TElXMLDOMNodeList getElementsByTagNameNS(String namespaceuri, String localname, boolean casesensitive) {
        return new TElXMLDOMNodeList(this, namespaceuri, localname, false, casesensitive, false);
    }

    //
    //  Returns the XML code that is represented by the Element's child nodes
    //
    public final String getInnerXML() {
        // Writes each child in turn into a temporary string codec set as the parser's output, so
        // the result is the children's markup without this element's own tags. An element without
        // children gives an empty string.
        String result = "";
        if (hasChildNodes()) {
            boolean createdparser = fOwnerDocument.fParser == null;
            if (createdparser) {
                fOwnerDocument.fParser = new TElXMLParser(getOwnerDocument(), false, "", true);
            }
            TElXMLStringCodec tmpenc = new TElXMLStringCodec();
            try {
                fOwnerDocument.fParser.fOEnc = tmpenc;
                TElXMLDOMNode curr = fFirstChild;
                while (!((curr == null))) {
                    // Each child is written from a deep clone that is freed right after, because
                    // saving can add namespace declarations to the node being written; the actual
                    // children stay unchanged.
                    TElXMLDOMNode ncurr = curr.cloneNode(true);
                    try {
                        // Mode 0 is written, which for element children means stored attribute
                        // order and self-closing tags for elements without children.
                        ncurr.internalSaveToStream(((short) (0)));
                    } finally {
                        {
                            Object[] holder = { ncurr };
                            SBUtils.freeAndNil(holder);
                            ncurr = ((TElXMLDOMNode) (holder[0]));
                        }
                    }
                    curr = curr.getNextSibling();
                }
                result = tmpenc.getData();
            } finally {
                // Runs even when saving throws: the parser's output codec is cleared and the
                // temporary codec freed.
                fOwnerDocument.fParser.fOEnc = null;
                {
                    Object[] holder = { tmpenc };
                    SBUtils.freeAndNil(holder);
                    tmpenc = ((TElXMLStringCodec) (holder[0]));
                }
            }
        }
        return result;
    }

    /**
     * Uses the parent as the context node, which the inclusive path walks for inherited
     * declarations and xml:* attributes.
     */
    @Override
    public String getOuterXMLCanonical(short algo) {
        return getOuterXMLCanonical(algo, getParentNode());
    }

    /**
     * Adds the declarations an element needs for its own output: xmlns:prefix for the element when
     * its prefix does not map to its namespace in scope, and xmlns:prefix for each prefixed
     * attribute whose prefix does not map to its namespace and is not already declared here. When
     * deep is set, every element descendant gets the same.
     */
    static public final void setAbsentNS(final SBXMLCoreCanonicalNestedVars vars, TElXMLDOMElement elem, boolean deep) {
        // Each setAttributeNS call here runs updatePrefix unless fDisablePrefixUpdate is set. The
        // canonical paths set that flag before using this method on a clone.
        if (!((system.fpc_unicodestr_compare_equal(elem.getCurrentNSURI(elem.getPrefix()), elem.getNamespaceURI()) == 0))) {
            {
                String[] string_ptr = new String[1];
                system.fpc_initialize_array_unicodestring(string_ptr, 0);
                string_ptr[0] = "";
                system.fpc_unicodestr_concat(string_ptr, "xmlns:", elem.getPrefix());
                elem.setAttributeNS("", string_ptr[0], elem.getNamespaceURI());
            }
        }
        String attns = "";
        try {
            {
                // last is fixed before the loop, so declarations appended by setAttributeNS during
                // it are not visited. They carry the xmlns prefix and would be skipped in any
                // case.
                int last = ((elem.fAttributes.getCount()) - 1);
                if ((last >= 0)) {
                    int i = (-1);
                    do {
                        i += 1;
                        attns = elem.getAttributes().getItem_2(i).getPrefix();
                        if (((((attns == null) ? 0 : attns.length())) > 0) && !((system.fpc_unicodestr_compare_equal(attns, "xmlns") == 0)) && !((system.fpc_unicodestr_compare_equal(elem.getCurrentNSURI(attns), elem.getAttributes().getItem_2(i).getNamespaceURI()) == 0))) {
                            {
                                String[] string_ptr = new String[1];
                                system.fpc_initialize_array_unicodestring(string_ptr, 0);
                                string_ptr[0] = "";
                                system.fpc_unicodestr_concat(string_ptr, "xmlns:", attns);
                                if (!(elem.hasAttribute(string_ptr[0]))) {
                                    {
                                        String[] string_ptr_0 = new String[1];
                                        system.fpc_initialize_array_unicodestring(string_ptr_0, 0);
                                        string_ptr_0[0] = "";
                                        system.fpc_unicodestr_concat(string_ptr_0, "xmlns:", attns);
                                        elem.setAttributeNS("", string_ptr_0[0], elem.getAttributes().getItem_2(i).getNamespaceURI());
                                    }
                                }
                            }
                        }
                    } while (!((last <= i)));
                }
            }
        } finally {
            {
                String[] string_ptr = new String[1];
                system.fpc_initialize_array_unicodestring(string_ptr, 0);
                string_ptr[0] = attns;
                SBUtils.releaseString(string_ptr);
                attns = string_ptr[0];
            }
        }
        if (deep) {
            for (TElXMLDOMNode n = elem.getFirstChild(); !((n == null)); n = n.getNextSibling()) {
                if (n.getNodeType() == 1) {
                    setAbsentNS(vars, ((TElXMLDOMElement) (n)), deep);
                }
            }
        }
    }

    /**
     * Gives elem the attribute attname with this value when it has no attribute of that qualified
     * name, and when deep is set repeats this for every element descendant, leaving values already
     * present lower down untouched. The canonical path calls it without deep for xml:base,
     * xml:lang and xml:space.
     */
    static public final void setSimpleInheritableAttributes(final SBXMLCoreCanonicalNestedVars vars, TElXMLDOMElement elem, boolean deep, String attname, String value) {
        if ((elem.getAttributeNode(attname) == null)) {
            elem.setAttributeNS("", attname, value);
        }
        if (deep) {
            for (TElXMLDOMNode n = elem.getFirstChild(); !((n == null)); n = n.getNextSibling()) {
                if (n.getNodeType() == 1) {
                    setSimpleInheritableAttributes(vars, ((TElXMLDOMElement) (n)), deep, attname, value);
                }
            }
        }
    }

    /**
     * Produces canonical text for this element with inclusive handling of namespaces and xml:*
     * attributes. Algorithms 3 and 4 are passed to the overload that takes a prefix list. baseNode
     * is the context the element is written in and defaults to the parent; output goes to a
     * temporary string codec set as the parser's output.
     */
    public final String getOuterXMLCanonical(short algo, TElXMLDOMNode baseNode) {
        final SBXMLCoreCanonicalNestedVars vars = new SBXMLCoreCanonicalNestedVars();
        if (((algo == 3) || (algo == 4))) {
            return getOuterXMLCanonical(algo, "");
        }
        TElXMLDOMNode node = baseNode != null ? baseNode : getParentNode();
        final boolean createdparser = fOwnerDocument.fParser == null;
        if (createdparser) {
            fOwnerDocument.fParser = new TElXMLParser(getOwnerDocument(), false, "", true);
        }
        TElXMLStringCodec tmpenc = new TElXMLStringCodec();
        String ns = "";
        String lang = "";
        String wspace = "";
        String xmlbase = "";
        try {
            fOwnerDocument.fParser.fOEnc = tmpenc;
            // Unless this element is marked for exclusive output, missing declarations are added
            // to this element and its descendants in the document itself before any clone is made,
            // so the clones below carry them too.
            if (!(fExclCanon)) {
                setAbsentNS(vars, this, true);
            }
            // Algorithms 0 and 5 write a clone after adding declarations in one batch and
            // resolving prefixes once. internalSaveToStream writes these modes with attributes in
            // stored order and self-closing empty elements.
            if (((algo == 0) || (algo == 5))) {
                TElXMLDOMElement arg = ((TElXMLDOMElement) (cloneNode(true)));
                try {
                    arg.fDisablePrefixUpdate = true;
                    setAbsentNS(vars, arg, true);
                    arg.fDisablePrefixUpdate = false;
                    arg.updatePrefix(true);
                    arg.internalSaveToStream(algo);
                } finally {
                    {
                        Object[] holder = { arg };
                        SBUtils.freeAndNil(holder);
                        arg = ((TElXMLDOMElement) (holder[0]));
                    }
                }
            } else if (fExclCanon) {
                TElXMLDOMNode n = null;
                if (!((node == null)) && (node.getNodeType() == 9)) {
                    n = node.getFirstChild();
                    while (((n != null)) && (n.getNodeType() != 1)) {
                        if (n.getNodeType() == 8) {
                            n.internalSaveToStream(algo);
                        } else if (n.getNodeType() == 7) {
                            n.internalSaveToStream(algo);
                        }
                        n = n.getNextSibling();
                    }
                    if (n.getNodeType() == 1) {
                        n = n.getNextSibling();
                    }
                }
                internalSaveToStream(algo);
                while (!((n == null))) {
                    if (n.getNodeType() == 8) {
                        n.internalSaveToStream(algo);
                    } else if (n.getNodeType() == 7) {
                        n.internalSaveToStream(algo);
                    }
                    n = n.getNextSibling();
                }
            } else {
                // Inclusive case: a clone with prefix updates off collects everything inherited
                // from the context before it is written.
                TElXMLDOMElement elem = ((TElXMLDOMElement) (cloneNode(true)));
                elem.fDisablePrefixUpdate = true;
                TElXMLDOMNode n = null;
                try {
                    // Scan ancestor nodes of this one for inheritable attributes and
                    // populate xmlns* attributes on elem so that the following function
                    // processes them properly.
                    for (TElXMLDOMNode p = node; !((p == null)); p = p.getParentNode()) {
                        // The walk starts at the context node and stops at the first non-element.
                        // On each ancestor, setAbsentNS adds missing declarations to that ancestor
                        // in the document itself.
                        if (p.getNodeType() == 1) {
                            TElXMLDOMElement parelem = ((TElXMLDOMElement) (p));
                            setAbsentNS(vars, parelem, false);
                            {
                                int last = ((parelem.fAttributes.getCount()) - 1);
                                if ((last >= 0)) {
                                    int i = (-1);
                                    do {
                                        i += 1;
                                        TElXMLDOMAttr parent = ((TElXMLDOMAttr) (parelem.fAttributes.getItem_2(i)));
                                        // A declaration is copied to the clone only when the clone
                                        // has none of that name, so nearer ancestors, visited
                                        // first, win over farther ones.
                                        if ((system.fpc_unicodestr_compare_equal(parent.getPrefix(), "xmlns") == 0) && ((elem.getAttributeNode(parent.getNodeName()) == null))) {
                                            elem.setAttributeNS("", parent.getNodeName(), parent.getNodeValue());
                                        } else if ((system.fpc_unicodestr_compare_equal(parent.getPrefix(), "xml") == 0)) {
                                            if ((system.fpc_unicodestr_compare_equal(parent.getLocalName(), "base") == 0)) {
                                                if (((((xmlbase == null) ? 0 : xmlbase.length())) == 0)) {
                                                    xmlbase = parent.getNodeValue();
                                                }
                                            }
                                            if ((system.fpc_unicodestr_compare_equal(parent.getLocalName(), "lang") == 0)) {
                                                if (((((lang == null) ? 0 : lang.length())) == 0)) {
                                                    lang = parent.getNodeValue();
                                                }
                                            }
                                            if ((system.fpc_unicodestr_compare_equal(parent.getLocalName(), "space") == 0)) {
                                                if (((((wspace == null) ? 0 : wspace.length())) == 0)) {
                                                    wspace = parent.getNodeValue();
                                                }
                                            }
                                        }
                                    } while (!((last <= i)));
                                }
                            }
                            // Default attributes from the document type count like explicit ones.
                            // An entry applies when its s1 equals the ancestor's name and neither
                            // the ancestor nor the clone has an attribute named s2; s3 is its
                            // value. Only names with prefix xmlns or xml have an effect here.
                            if (!((fOwnerDocument.getDocumentType() == null))) {
                                ArrayList defattrs = fOwnerDocument.getDocumentType().fDefAttrs;
                                {
                                    int last = ((defattrs.getCount()) - 1);
                                    if ((last >= 0)) {
                                        int i = (-1);
                                        do {
                                            i += 1;
                                            if ((system.fpc_unicodestr_compare_equal(parelem.getNodeName(), ((tRandomData2) (defattrs.getItem(i))).s1) == 0) && !(parelem.hasAttribute(((tRandomData2) (defattrs.getItem(i))).s2)) && ((elem.getAttributeNode(((tRandomData2) (defattrs.getItem(i))).s2) == null))) {
                                                ns = SBXMLCore.xmlGetPrefix(((tRandomData2) (defattrs.getItem(i))).s2);
                                                if ((system.fpc_unicodestr_compare_equal(ns, "xmlns") == 0)) {
                                                    elem.setAttributeNS("", ((tRandomData2) (defattrs.getItem(i))).s2, ((tRandomData2) (defattrs.getItem(i))).s3);
                                                } else if ((system.fpc_unicodestr_compare_equal(ns, "xml") == 0)) {
                                                    ns = SBXMLCore.xmlGetLocalName(((tRandomData2) (defattrs.getItem(i))).s2);
                                                    if ((system.fpc_unicodestr_compare_equal(ns, "base") == 0)) {
                                                        if (((((xmlbase == null) ? 0 : xmlbase.length())) == 0)) {
                                                            xmlbase = ((tRandomData2) (defattrs.getItem(i))).s3;
                                                        }
                                                    }
                                                    if ((system.fpc_unicodestr_compare_equal(ns, "lang") == 0)) {
                                                        if (((((lang == null) ? 0 : lang.length())) == 0)) {
                                                            lang = ((tRandomData2) (defattrs.getItem(i))).s3;
                                                        }
                                                    }
                                                    if ((system.fpc_unicodestr_compare_equal(ns, "space") == 0)) {
                                                        if (((((wspace == null) ? 0 : wspace.length())) == 0)) {
                                                            wspace = ((tRandomData2) (defattrs.getItem(i))).s3;
                                                        }
                                                    }
                                                }
                                            }
                                        } while (!((last <= i)));
                                    }
                                }
                            }
                        } else {
                            break;
                        }
                    }
                    // The collected xml:* values are set only on the clone itself and only where
                    // it lacks them; its descendants keep their own.
                    if (((((xmlbase == null) ? 0 : xmlbase.length())) > 0)) {
                        setSimpleInheritableAttributes(vars, elem, false, "xml:base", xmlbase);
                    }
                    if (((((lang == null) ? 0 : lang.length())) > 0)) {
                        setSimpleInheritableAttributes(vars, elem, false, "xml:lang", lang);
                    }
                    if (((((wspace == null) ? 0 : wspace.length())) > 0)) {
                        setSimpleInheritableAttributes(vars, elem, false, "xml:space", wspace);
                    }
                    // Declarations needed inside the clone are added with updates still off.
                    // Prefixes are then resolved once for the whole subtree.
                    setAbsentNS(vars, elem, true);
                    elem.fDisablePrefixUpdate = false;
                    elem.updatePrefix(true);
                    // As in the exclusive branch, document-level nodes of types 8 and 7 before the
                    // document's first element child are written ahead of the clone.
                    if (!((node == null)) && (node.getNodeType() == 9)) {
                        n = node.getFirstChild();
                        while (((n != null)) && (n.getNodeType() != 1)) {
                            if (n.getNodeType() == 8) {
                                n.internalSaveToStream(algo);
                            } else if (n.getNodeType() == 7) {
                                n.internalSaveToStream(algo);
                            }
                            n = n.getNextSibling();
                        }
                        if (n.getNodeType() == 1) {
                            n = n.getNextSibling();
                        }
                    }
                    // The clone is freed in the finally block. The trailing document-level nodes
                    // are written afterwards from n, which points into the document, not into the
                    // clone.
                    elem.internalSaveToStream(algo);
                } finally {
                    {
                        Object[] holder = { elem };
                        SBUtils.freeAndNil(holder);
                        elem = ((TElXMLDOMElement) (holder[0]));
                    }
                }
                while (!((n == null))) {
                    if (n.getNodeType() == 8) {
                        n.internalSaveToStream(algo);
                    } else if (n.getNodeType() == 7) {
                        n.internalSaveToStream(algo);
                    }
                    n = n.getNextSibling();
                }
            }
            // The collected text is returned. The finally block clears the parser's output codec
            // and frees the temporary one even when saving throws.
            return tmpenc.getData();
        } finally {
            fOwnerDocument.fParser.fOEnc = null;
            {
                Object[] holder = { tmpenc };
                SBUtils.freeAndNil(holder);
                tmpenc = ((TElXMLStringCodec) (holder[0]));
            }
        }
    }

    /**
     * Uses the parent as the context node.
     */
    @Override
    public String getOuterXMLCanonical(short algo, String inclusivePrefixesList) {
        return getOuterXMLCanonical(algo, inclusivePrefixesList, getParentNode());
    }

    /**
     * Strips namespace declarations from elem and from all its element descendants unless their
     * local name is in vars.Prefixes. Example with Prefixes ["a"]: xmlns:a stays and xmlns:b is
     * removed.
     */
    static public final void removeNS(final SBXMLCoreExclusiveNestedVars vars, TElXMLDOMElement elem) {
        String rns = "";
        try {
            {
                // Attributes are visited from the last index down to 0, so removing one shifts
                // only entries that were already visited.
                int index = (elem.getAttributes().getCount());
                if ((index - 1 >= 0)) {
                    do {
                        index -= 1;
                        if ((system.fpc_unicodestr_compare_equal(elem.getAttributes().getItem_2(index).getPrefix(), "xmlns") == 0)) {
                            rns = elem.getAttributes().getItem_2(index).getLocalName();
                            boolean keepns = false;
                            if (vars.Prefixes != null) {
                                for (String prefix : vars.Prefixes) {
                                    if ((system.fpc_unicodestr_compare_equal(prefix, rns) == 0)) {
                                        keepns = true;
                                        break;
                                    }
                                }
                            }
                            if (!(keepns)) {
                                // removeAttribute frees the declaration and renumbers the
                                // attributes after it.
                                elem.removeAttribute(elem.getAttributes().getItem_2(index).getNodeName());
                            }
                        }
                    } while (!((index <= 0)));
                }
            }
        } finally {
            {
                String[] string_ptr = new String[1];
                system.fpc_initialize_array_unicodestring(string_ptr, 0);
                string_ptr[0] = rns;
                SBUtils.releaseString(string_ptr);
                rns = string_ptr[0];
            }
        }
        for (TElXMLDOMNode n = elem.getFirstChild(); !((n == null)); n = n.getNextSibling()) {
            if (n.getNodeType() == 1) {
                removeNS(vars, ((TElXMLDOMElement) (n)));
            }
        }
    }

    /**
     * Marks elem and every element descendant for exclusive output, and adds the declarations each
     * one needs whose prefix is not in vars.Prefixes: xmlns:prefix for the element when its prefix
     * does not map to its namespace, and the same for each prefixed attribute in that situation.
     */
    static public final void setNS(final SBXMLCoreExclusiveNestedVars vars, TElXMLDOMElement elem) {
        String attns = "";
        elem.fExclCanon = true;
        // Prefix updates stay off while declarations are added. fExclCanon stays set afterwards,
        // so later saves of these nodes add no further declarations.
        elem.fDisablePrefixUpdate = true;
        try {
            // An element whose prefix already maps to its namespace needs no declaration. attns is
            // cleared here and reused by the attribute loop.
            if ((system.fpc_unicodestr_compare_equal(elem.getCurrentNSURI(elem.getPrefix()), elem.getNamespaceURI()) == 0)) {
                attns = "";
            } else {
                attns = elem.getPrefix();
                boolean keepns = false;
                if (vars.Prefixes != null) {
                    for (String prefix : vars.Prefixes) {
                        if ((system.fpc_unicodestr_compare_equal(prefix, attns) == 0)) {
                            keepns = true;
                            break;
                        }
                    }
                }
                // A listed prefix gets no declaration here; the exclusive overload deals with
                // listed prefixes before calling this method.
                if (!(keepns)) {
                    {
                        String[] string_ptr = new String[1];
                        system.fpc_initialize_array_unicodestring(string_ptr, 0);
                        string_ptr[0] = "";
                        system.fpc_unicodestr_concat(string_ptr, "xmlns:", attns);
                        elem.setAttributeNS("", string_ptr[0], elem.getNamespaceURI());
                    }
                }
            }
            {
                int last = ((elem.getAttributes().getCount()) - 1);
                if ((last >= 0)) {
                    int i = (-1);
                    do {
                        i += 1;
                        attns = elem.getAttributes().getItem_2(i).getPrefix();
                        if (((((attns == null) ? 0 : attns.length())) > 0) && !((system.fpc_unicodestr_compare_equal(attns, "xmlns") == 0)) && !((system.fpc_unicodestr_compare_equal(elem.getCurrentNSURI(attns), elem.getAttributes().getItem_2(i).getNamespaceURI()) == 0))) {
                            boolean keepns = false;
                            if (vars.Prefixes != null) {
                                for (String prefix : vars.Prefixes) {
                                    if ((system.fpc_unicodestr_compare_equal(prefix, attns) == 0)) {
                                        keepns = true;
                                        break;
                                    }
                                }
                            }
                            if (!(keepns)) {
                                {
                                    String[] string_ptr = new String[1];
                                    system.fpc_initialize_array_unicodestring(string_ptr, 0);
                                    string_ptr[0] = "";
                                    system.fpc_unicodestr_concat(string_ptr, "xmlns:", attns);
                                    elem.setAttributeNS("", string_ptr[0], elem.getAttributes().getItem_2(i).getNamespaceURI());
                                }
                            }
                        }
                    } while (!((last <= i)));
                }
            }
        } finally {
            {
                String[] string_ptr = new String[1];
                system.fpc_initialize_array_unicodestring(string_ptr, 0);
                string_ptr[0] = attns;
                SBUtils.releaseString(string_ptr);
                attns = string_ptr[0];
            }
        }
        // Updates are turned back on without a call to updatePrefix, so this element's prefixes
        // stay as they are.
        elem.fDisablePrefixUpdate = false;
        for (TElXMLDOMNode n = elem.getFirstChild(); !((n == null)); n = n.getNextSibling()) {
            if (n.getNodeType() == 1) {
                setNS(vars, ((TElXMLDOMElement) (n)));
            }
        }
    }

    /**
     * Exclusive canonical form for algorithms 3 and 4; any other value goes to the inclusive
     * overload. inclusivePrefixesList is space-separated, and #default in it stands for the empty
     * prefix.
     */
    public final String getOuterXMLCanonical(short algo, String inclusivePrefixesList, TElXMLDOMNode baseNode) {
        final SBXMLCoreExclusiveNestedVars vars = new SBXMLCoreExclusiveNestedVars();
        {
            vars.hiddenPrefixes = new String[] {  };
        }
        if (!(((algo == 3) || (algo == 4)))) {
            return getOuterXMLCanonical(algo, baseNode);
        }
        TElXMLDOMNode node = baseNode != null ? baseNode : getParentNode();
        String pref = "";
        String token = "";
        try {
            // First step, extract subject list from the input string.
            if (((((inclusivePrefixesList == null) ? 0 : inclusivePrefixesList.length())) != 0)) {
                pref = SBStrUtils.stringTrim(inclusivePrefixesList);
            } else {
                pref = "";
            }
            int prefixCount;
            // prefixCount is an upper bound on the number of tokens: one more than the number of
            // spaces in the trimmed list. For " a b a #default" it is 4.
            if (((((pref == null) ? 0 : pref.length())) <= 0)) {
                prefixCount = 0;
            } else {
                prefixCount = 1;
                for (int i = 0; i < pref.length(); i++) {
                    if (pref.charAt(i) == ' ') {
                        prefixCount++;
                    }
                }
            }
            {
                String[] resized = new String[prefixCount];
                system.fpc_initialize_array_unicodestring(resized, 0);
                vars.Prefixes = (String[]) system.fpc_setlength_dynarr_generic(vars.Prefixes, resized, false, true);
            }
            if (((((pref == null) ? 0 : pref.length())) > 0)) {
                int stored = 0;
                // Tokens are cut at the next space and the rest is trimmed each time, so a leading
                // space gives an empty token, which is skipped. #default becomes the empty prefix
                // and repeats are dropped: " a b a #default" stores a, b and the empty prefix, and
                // the array shrinks to those 3.
                while (((((inclusivePrefixesList == null) ? 0 : inclusivePrefixesList.length())) > 0)) {
                    int end = 1;
                    while ((((inclusivePrefixesList == null) ? 0 : inclusivePrefixesList.length()) >= end) && (inclusivePrefixesList.charAt(end - 1) != ' ')) {
                        end++;
                    }
                    token = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(inclusivePrefixesList, 1, end - 1));
                    end++;
                    inclusivePrefixesList = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(inclusivePrefixesList, end));
                    if (((((token == null) ? 0 : token.length())) != 0)) {
                        if ((system.fpc_unicodestr_compare_equal(token, "#default") == 0)) {
                            token = "";
                        }
                        boolean known = false;
                        for (int i = 0; i < stored; i++) {
                            if ((system.fpc_unicodestr_compare_equal(vars.Prefixes[i], token) == 0)) {
                                known = true;
                                break;
                            }
                        }
                        if (!(known)) {
                            vars.Prefixes[stored] = token;
                            stored++;
                        }
                    }
                }
                {
                    String[] resized = new String[stored];
                    system.fpc_initialize_array_unicodestring(resized, 0);
                    vars.Prefixes = (String[]) system.fpc_setlength_dynarr_generic(vars.Prefixes, resized, false, true);
                }
            }
            // Second step, clone the current node to process it
            TElXMLDOMElement elem = ((TElXMLDOMElement) (cloneNode(true)));
            // Every declaration not named in the list is removed from the clone first, so the
            // output keeps only listed prefixes and whatever setNS adds back.
            removeNS(vars, elem);
            // When the context is an element, each listed prefix the clone does not map to is
            // looked up in the context and declared on the clone if it is bound there. For the
            // empty prefix, an empty default declaration already on the clone is removed instead.
            if (!((node == null)) && (node.getNodeType() == 1)) {
                int last = ((((vars.Prefixes == null) ? 0 : vars.Prefixes.length)) - 1);
                if ((last >= 0)) {
                    int i = (-1);
                    do {
                        i += 1;
                        String ns = elem.getCurrentNSURI(vars.Prefixes[i]);
                        if ((((((ns == null) ? 0 : ns.length()))) == 0)) {
                            if (((((vars.Prefixes[i] == null) ? 0 : vars.Prefixes[i].length())) == 0)) {
                                String[] string_ptr = new String[1];
                                system.fpc_initialize_array_unicodestring(string_ptr, 0);
                                string_ptr[0] = "";
                                system.fpc_unicodestr_concat(string_ptr, "xmlns:", vars.Prefixes[i]);
                                if (elem.getAttributeNode(string_ptr[0]) != null) {
                                    String[] string_ptr_0 = new String[1];
                                    system.fpc_initialize_array_unicodestring(string_ptr_0, 0);
                                    string_ptr_0[0] = "";
                                    system.fpc_unicodestr_concat(string_ptr_0, "xmlns:", vars.Prefixes[i]);
                                    elem.removeAttribute(string_ptr_0[0]);
                                    continue;
                                }
                            }
                            ns = ((TElXMLDOMElement) (node)).getCurrentNSURI(vars.Prefixes[i]);
                            if (((((ns == null) ? 0 : ns.length()))) > 0) {
                                String[] string_ptr_1 = new String[1];
                                system.fpc_initialize_array_unicodestring(string_ptr_1, 0);
                                string_ptr_1[0] = "";
                                system.fpc_unicodestr_concat(string_ptr_1, "xmlns:", vars.Prefixes[i]);
                                elem.setAttributeNS("", string_ptr_1[0], ns);
                            }
                        }
                    } while (!((last <= i)));
                }
            }
            // setNS sets fExclCanon on the clone, so the inclusive overload below takes its
            // exclusive branch and writes the clone without adding declarations. Algorithm 3 is
            // written in mode 1 and 4 in mode 2.
            setNS(vars, elem);
            try {
                if (!((algo == 3))) {
                    return elem.getOuterXMLCanonical(((short) (2)), node);
                } else {
                    return elem.getOuterXMLCanonical(((short) (1)), node);
                }
            } finally {
                {
                    Object[] holder = { elem };
                    SBUtils.freeAndNil(holder);
                    elem = ((TElXMLDOMElement) (holder[0]));
                }
            }
        } finally {
            {
                // Runs even when serialization throws, releasing the prefix array and the working
                // strings.
                String[][] array_ptr = new String[1][];
                system.fpc_initialize_array_dynarr(array_ptr, 0);
                array_ptr[0] = vars.Prefixes;
                SBUtils.releaseArray(array_ptr);
                vars.Prefixes = array_ptr[0];
            }
            {
                String[] string_ptr = new String[1];
                system.fpc_initialize_array_unicodestring(string_ptr, 0);
                string_ptr[0] = pref;
                SBUtils.releaseString(string_ptr);
                pref = string_ptr[0];
            }
            {
                String[] string_ptr = new String[1];
                system.fpc_initialize_array_unicodestring(string_ptr, 0);
                string_ptr[0] = token;
                SBUtils.releaseString(string_ptr);
                token = string_ptr[0];
            }
        }
    }

    //
    //  Returns the text content of the element and all its children
    //
    public final String getTextContent() {
        // Uses innerText with no delimiter, so text of nested elements is joined directly:
        // <a>x<b>y</b></a> gives "xy".
        return innerText("");
    }

    //
    //  Returns true if the element has the specified attribute
    //
    public final boolean hasAttribute(String name) {
        // Relies on getAttributeNode, so the match is by qualified name. An attribute present with
        // an empty value still counts.
        return !((getAttributeNode(name) == null));
    }

    //
    //  Returns true if the element has the specified attribute
    //
    public final boolean hasAttributeNS(String namespaceuri, String localname) {
        // Relies on getAttributeNodeNS, so the match is by namespace and local name, whatever the
        // prefix.
        return !((getAttributeNodeNS(namespaceuri, localname) == null));
    }

    //
    //  Returns the namespace URI declared for the prefix on this element or its nearest element ancestor
    //
    public final String getCurrentNSURI(String pfx) {
        // Looks for an attribute named xmlns:pfx on this element and then on each element
        // ancestor, stopping at the first one found or at the first non-element. An empty pfx
        // looks up xmlns:, the default declaration, and asking for the prefix xmlns itself returns
        // empty.
        String nm = "";
        String n = "";
        if (!((system.fpc_unicodestr_compare_equal(pfx, "xmlns") == 0))) {
            {
                String[] string_ptr = new String[1];
                system.fpc_initialize_array_unicodestring(string_ptr, 0);
                string_ptr[0] = pfx;
                system.fpc_unicodestr_concat(string_ptr, "xmlns:", pfx);
                n = string_ptr[0];
            }
            TElXMLDOMAttr a = null;
            TElXMLDOMNode p = this;
            while (!((p == null)) && (p.getNodeType() == 1) && (a == null)) {
                a = ((TElXMLDOMElement) (p)).getAttributeNode(n);
                p = p.getParentNode();
            }
            if (!(a == null)) {
                nm = a.getNodeValue();
            }
            // When nothing, or an empty value, is found, the reserved xml prefix still maps to the
            // fixed XML namespace, so xml:lang and similar attributes resolve without a
            // declaration.
            if (((((nm == null) ? 0 : nm.length())) == 0)) {
                if ((system.fpc_unicodestr_compare_equal(n, "xmlns:xml") == 0)) {
                    nm = "http://www.w3.org/XML/1998/namespace";
                }
            }
            return nm;
        } else {
            return "";
        }
    }

    /**
     * Reads an element at the parser's current position. On a first load it records the start in
     * fPosInStream; on reload it seeks back there and re-reads, so a reload depends on an earlier
     * first load. Returns false when no start tag is found.
     */
    @Override
    protected boolean parseFromStream(short loadMode, boolean reload) {
        String s0p = "";
        if (!(reload)) {
            fPosInStream = ((int) (parser().getLastPos()));
        } else {
            parser().setSPos(fPosInStream);
            parser().nextChar();
        }
        try {
            // A missing < or a missing name returns false. Errors inside the attribute list
            // further down are raised through the parser instead.
            if (!(parser().checkFor("<", false))) {
                return false;
            }
            {
                String[] string_ptr = new String[1];
                system.fpc_initialize_array_unicodestring(string_ptr, 0);
                string_ptr[0] = "";
                if (!(parser().getNMtok(string_ptr))) {
                    return false;
                }
                // The full qualified name is stored for now and is split into prefix and local
                // name only after the children are parsed.
                fNodeName = string_ptr[0];
            }
            ParseTag:
            {
                if (!(reload)) {
                    boolean sc = false;
                    // Each pass skips blanks and then either ends the tag at /> (self-closing) or
                    // >, or parses one attribute. End of input inside the tag raises, as does a
                    // character that cannot start a name.
                    do {
                        parser().skipBlank();
                        if (parser().seof()) {
                            parser().raiseExc("TElXMLDOMElement: premature end of stream");
                        }
                        if (parser().checkFor("/>", false)) {
                            sc = true;
                            break;
                        }
                        if (parser().checkFor(">", false)) {
                            break;
                        }
                        if (!(SBXMLCore.isXMLnmtok1(parser().getLast()))) {
                            parser().raiseExc("TElXMLDOMElement: name expected");
                        }
                        // A placeholder attribute named " " is created and fills itself from the
                        // stream. If it fails to parse, the attribute loop stops without adding
                        // it.
                        TElXMLDOMNode att = fOwnerDocument.createAttributeNS("", " ");
                        if (att.safeParseFromStream(loadMode, false)) {
                            getAttributes().setNamedItemNS(att);
                        } else {
                            break;
                        }
                    } while (!(false));
                    {
                        // Prefixed attributes are resolved only after the whole tag is read, so a
                        // declaration later in the same tag still applies: in <e a:x="1"
                        // xmlns:a="urn:a">, a:x gets urn:a. Declarations themselves are skipped.
                        int last = ((getAttributes().getCount()) - 1);
                        if ((last >= 0)) {
                            int i = (-1);
                            do {
                                i += 1;
                                TElXMLDOMAttr att = ((TElXMLDOMAttr) (fAttributes.getItem_2(i)));
                                {
                                    s0p = att.getPrefix();
                                    if (((((s0p == null) ? 0 : s0p.length())) > 0) && !((system.fpc_unicodestr_compare_equal(att.getPrefix(), "xmlns") == 0))) {
                                        att.fNamespaceURI = getCurrentNSURI(att.getPrefix());
                                    }
                                }
                            } while (!((last <= i)));
                        }
                    }
                    // A self-closing tag has no content, so parsing children is skipped.
                    if (sc) {
                        break ParseTag;
                    }
                    parseInnerXMLFromStream(loadMode);
                } else {
                    // On reload the children are reloaded first, and failure raises with the
                    // element's name. Each attribute is then reparsed in reload mode.
                    if (!(reloadChildrenFromStream(loadMode))) {
                        String[] string_ptr = new String[1];
                        system.fpc_initialize_array_unicodestring(string_ptr, 0);
                        string_ptr[0] = "";
                        String[] parts = new String[3];
                        system.fpc_initialize_array_unicodestring(parts, 0);
                        parts[0] = "Can't reload children of \"";
                        parts[1] = fNodeName;
                        parts[2] = "\"";
                        system.fpc_unicodestr_concat_multi(string_ptr, parts);
                        parser().raiseExc(string_ptr[0]);
                    }
                    {
                        int last = ((fAttributes.getCount()) - 1);
                        if ((last >= 0)) {
                            int i = (-1);
                            do {
                                i += 1;
                                ((TElXMLDOMAttr) (fAttributes.getItem_2(i))).parseFromStream(loadMode, true);
                            } while (!((last <= i)));
                        }
                    }
                }
            }
            // The split happens only now because parseInnerXMLFromStream compares the end tag with
            // fNodeName, which must still be the qualified name then. For <a:b>...</a:b> the
            // result is prefix a, local name b, and the namespace a maps to from here, counting
            // this element's own declarations.
            fPrefix = SBXMLCore.xmlGetPrefix(fNodeName);
            fNodeName = SBXMLCore.xmlGetLocalName(fNodeName);
            fNamespaceURI = getCurrentNSURI(fPrefix);
            // fLenInStream spans the whole element up to the parser's current position, end tag
            // included when there is one.
            fLenInStream = ((int) (parser().getLastPos() - fPosInStream));
            return true;
        } finally {
            {
                String[] string_ptr = new String[1];
                system.fpc_initialize_array_unicodestring(string_ptr, 0);
                string_ptr[0] = s0p;
                SBUtils.releaseString(string_ptr);
                s0p = string_ptr[0];
            }
        }
    }

    /**
     * Reads child content until the matching end tag or the end of input. Each child is appended
     * before it parses itself, so its namespace lookups through getCurrentNSURI can reach this
     * element and its ancestors.
     */
    protected final void parseInnerXMLFromStream(short loadMode) {
        TElXMLDOMNode child = null;
        String cl = "";
        try {
            while (!(parser().seof())) {
                int lp = ((int) (parser().getLastPos()));
                // The token kind decides what is done. An end tag (7) is handled in place; 4
                // creates an element, 3 an entity reference, 10 a comment, 8 a processing
                // instruction, 9 a CDATA section, and anything else a text node, each as a
                // placeholder to be filled by parsing.
                switch (parser().checkForMulti(new int[] { 7, 8, 9, 10, 3, 4 }, false)) {
                    case 7:
                        {
                            {
                                String[] string_ptr = new String[1];
                                system.fpc_initialize_array_unicodestring(string_ptr, 0);
                                string_ptr[0] = "";
                                // An end tag without a name returns without an error, leaving the
                                // content read so far.
                                if (!(parser().getNMtok(string_ptr))) {
                                    return;
                                }
                                cl = string_ptr[0];
                            }
                            // The end-tag name must equal fNodeName exactly, prefix included. A
                            // mismatch or a missing > raises through the parser, and a successful
                            // return ends this element's content.
                            if (!(system.fpc_unicodestr_compare_equal(fNodeName, cl) == 0)) {
                                String[] string_ptr = new String[1];
                                system.fpc_initialize_array_unicodestring(string_ptr, 0);
                                string_ptr[0] = "";
                                String[] parts = new String[5];
                                system.fpc_initialize_array_unicodestring(parts, 0);
                                parts[0] = "TElXMLDOMElement: closing tag name mismatch: [";
                                parts[1] = fNodeName;
                                parts[2] = "] vs [";
                                parts[3] = cl;
                                parts[4] = "]";
                                system.fpc_unicodestr_concat_multi(string_ptr, parts);
                                parser().raiseExc(string_ptr[0]);
                            }
                            parser().skipBlank();
                            if (!(parser().checkFor(">", false))) {
                                parser().raiseExc("TElXMLDOMElement: \">\" expected");
                            }
                            return;
                        }
                    case 4:
                        {
                            child = fOwnerDocument.createElementNS("", " ");
                            break;
                        }
                    case 3:
                        {
                            child = fOwnerDocument.createEntityReference(" ");
                            break;
                        }
                    case 10:
                        {
                            child = fOwnerDocument.createComment("");
                            break;
                        }
                    case 8:
                        {
                            child = fOwnerDocument.createProcessingInstruction(" ", "");
                            break;
                        }
                    case 9:
                        {
                            child = fOwnerDocument.createCDATASection("");
                            break;
                        }
                    default:
                        {
                            child = fOwnerDocument.createTextNode("");
                            break;
                        }
                }
                appendChild(child);
                // checkForMulti has consumed the opening markup, so the position is set back to lp
                // and the character reloaded; the child then parses its own markup from the start.
                parser().setSPos(lp);
                parser().nextChar();
                // A child that fails to parse ends the loop, but it stays appended.
                if (!(child.safeParseFromStream(loadMode, false))) {
                    break;
                }
            }
            // If the input ended while its last character was still unused, one more text node is
            // appended and parsed to hold it, and failure raises a parsing error.
            if (parser().seof() && !(parser().FLastCharUsed)) {
                child = fOwnerDocument.createTextNode("");
                appendChild(child);
                if (!(child.safeParseFromStream(loadMode, false))) {
                    parser().raiseExc("TElXMLDOMElement: parsing error");
                }
            }
        } finally {
            {
                String[] string_ptr = new String[1];
                system.fpc_initialize_array_unicodestring(string_ptr, 0);
                string_ptr[0] = cl;
                SBUtils.releaseString(string_ptr);
                cl = string_ptr[0];
            }
        }
    }

    /**
     * Joins the text of the children in order: character data as stored, each child element's own
     * innerText with the delimiter on both sides, and entity references turned into characters.
     * With delimiter "|", <a>x<b>y</b>z</a> gives "x|y|z". Any other node type adds nothing.
     */
    public final String innerText(String delimiter) {
        String result = "";
        String s = "";
        String s1 = "";
        try {
            TElXMLDOMNode n = getFirstChild();
            while (!((n == null))) {
                switch (n.getNodeType()) {
                    case 3:
                    case 4:
                        {
                            // If data wasn't loaded, ensure it is
                            if (!(((TElXMLDOMCharacterData) (n)).getLoaded())) {
                                ((TElXMLDOMCharacterData) (n)).reloadData(((short) (4)));
                            }
                            {
                                String[] string_ptr = new String[1];
                                system.fpc_initialize_array_unicodestring(string_ptr, 0);
                                string_ptr[0] = result;
                                system.fpc_unicodestr_concat(string_ptr, result, ((TElXMLDOMCharacterData) (n)).getData());
                                result = string_ptr[0];
                            }
                            break;
                        }
                    case 1:
                        {
                            {
                                String[] string_ptr = new String[1];
                                system.fpc_initialize_array_unicodestring(string_ptr, 0);
                                string_ptr[0] = result;
                                String[] parts = new String[4];
                                system.fpc_initialize_array_unicodestring(parts, 0);
                                parts[0] = result;
                                parts[1] = delimiter;
                                parts[2] = ((TElXMLDOMElement) (n)).innerText(delimiter);
                                parts[3] = delimiter;
                                system.fpc_unicodestr_concat_multi(string_ptr, parts);
                                result = string_ptr[0];
                            }
                            break;
                        }
                    // The five predefined entity names map to their characters. A name that does
                    // not parse as a non-negative number is written back as it was, so a reference
                    // named copy gives "&copy;". A numeric name is converted with charRefToStr.
                    case 5:
                        {
                            s1 = n.getNodeValue();
                            if ((system.fpc_unicodestr_compare_equal(s1, "apos") == 0)) {
                                s = "'";
                            } else if ((system.fpc_unicodestr_compare_equal(s1, "amp") == 0)) {
                                s = "&";
                            } else if ((system.fpc_unicodestr_compare_equal(s1, "lt") == 0)) {
                                s = "<";
                            } else if ((system.fpc_unicodestr_compare_equal(s1, "gt") == 0)) {
                                s = ">";
                            } else if ((system.fpc_unicodestr_compare_equal(s1, "quot") == 0)) {
                                s = "\"";
                            } else if (((SBStrUtils.strToIntDef(s1, (-1))) < 0)) {
                                {
                                    String[] string_ptr = new String[1];
                                    system.fpc_initialize_array_unicodestring(string_ptr, 0);
                                    string_ptr[0] = s;
                                    String[] parts = new String[3];
                                    system.fpc_initialize_array_unicodestring(parts, 0);
                                    parts[0] = "&";
                                    parts[1] = s1;
                                    parts[2] = ";";
                                    system.fpc_unicodestr_concat_multi(string_ptr, parts);
                                    s = string_ptr[0];
                                }
                            } else {
                                s = SBXMLUtils.charRefToStr(SBStrUtils.strToInt(s1));
                            }
                            {
                                String[] string_ptr = new String[1];
                                system.fpc_initialize_array_unicodestring(string_ptr, 0);
                                string_ptr[0] = result;
                                system.fpc_unicodestr_concat(string_ptr, result, s);
                                result = string_ptr[0];
                            }
                            break;
                        }
                }
                n = n.getNextSibling();
            }
        } finally {
            {
                String[] string_ptr = new String[1];
                system.fpc_initialize_array_unicodestring(string_ptr, 0);
                string_ptr[0] = s1;
                SBUtils.releaseString(string_ptr);
                s1 = string_ptr[0];
            }
            {
                String[] string_ptr = new String[1];
                system.fpc_initialize_array_unicodestring(string_ptr, 0);
                string_ptr[0] = s;
                SBUtils.releaseString(string_ptr);
                s = string_ptr[0];
            }
        }
        return result;
    }

    /**
     * Decides whether a declaration can be left out of the output. The nearest element ancestor
     * with an attribute of the same name decides: the declaration is redundant when the values
     * match. With no such ancestor, an empty value is redundant unless the element is marked for
     * exclusive output. Example: parent and child both declare xmlns:a="urn:a", so the child's
     * declaration is not written.
     */
    static public final boolean checkParentNamespace(final SBXMLCoreSaveNestedVars vars, String name, String value) {
        boolean result = false;
        result = (((((value == null) ? 0 : value.length()))) == 0) && !(vars.self.fExclCanon);
        for (TElXMLDOMNode n = vars.self.getParentNode(); !((n == null)); n = n.getParentNode()) {
            if (!(n.getNodeType() == 1)) {
                break;
            }
            TElXMLDOMElement e = ((TElXMLDOMElement) (n));
            if (e.hasAttribute(name)) {
                result = system.fpc_unicodestr_compare_equal(e.getAttribute(name), value) == 0;
                break;
            }
        }
        return result;
    }

    @Override
    protected void internalSaveToStream(short saveMode) {
        // Writes this element and its subtree to the parser's output. vars.self is this element,
        // which checkParentNamespace reads.
        final SBXMLCoreSaveNestedVars vars = new SBXMLCoreSaveNestedVars();
        vars.self = TElXMLDOMElement.this;
        String attns = "";
        // Except for elements marked for exclusive output, this node gets declarations before it
        // is written: one for its own prefix when unbound, and one for each prefixed attribute
        // whose prefix does not map to its namespace. Saving therefore changes the node, which is
        // why getInnerXML writes clones.
        if (!(vars.self.fExclCanon)) {
            if (!((system.fpc_unicodestr_compare_equal(vars.self.getCurrentNSURI(vars.self.fPrefix), vars.self.fNamespaceURI) == 0))) {
                {
                    String[] string_ptr = new String[1];
                    system.fpc_initialize_array_unicodestring(string_ptr, 0);
                    string_ptr[0] = "";
                    system.fpc_unicodestr_concat(string_ptr, "xmlns:", vars.self.fPrefix);
                    vars.self.setAttributeNS("", string_ptr[0], vars.self.fNamespaceURI);
                }
            }
            try {
                {
                    int last = ((vars.self.fAttributes.getCount()) - 1);
                    if ((last >= 0)) {
                        int i = (-1);
                        do {
                            i += 1;
                            TElXMLDOMAttr attr = ((TElXMLDOMAttr) (vars.self.fAttributes.getItem_2(i)));
                            attns = attr.getPrefix();
                            if (((((attns == null) ? 0 : attns.length())) > 0) && !((system.fpc_unicodestr_compare_equal(attns, "xmlns") == 0)) && !((system.fpc_unicodestr_compare_equal(vars.self.getCurrentNSURI(attns), attr.getNamespaceURI()) == 0))) {
                                {
                                    String[] string_ptr = new String[1];
                                    system.fpc_initialize_array_unicodestring(string_ptr, 0);
                                    string_ptr[0] = "";
                                    system.fpc_unicodestr_concat(string_ptr, "xmlns:", attns);
                                    if (!(vars.self.hasAttribute(string_ptr[0]))) {
                                        {
                                            String[] string_ptr_0 = new String[1];
                                            system.fpc_initialize_array_unicodestring(string_ptr_0, 0);
                                            string_ptr_0[0] = "";
                                            system.fpc_unicodestr_concat(string_ptr_0, "xmlns:", attns);
                                            vars.self.setAttributeNS("", string_ptr_0[0], attr.getNamespaceURI());
                                        }
                                    }
                                }
                            }
                        } while (!((last <= i)));
                    }
                }
            } finally {
                {
                    String[] string_ptr = new String[1];
                    system.fpc_initialize_array_unicodestring(string_ptr, 0);
                    string_ptr[0] = attns;
                    SBUtils.releaseString(string_ptr);
                    attns = string_ptr[0];
                }
            }
        }
        // Modes other than 0 and 5 write canonical form. Attributes, plus the document type's
        // default attributes for this element name, are sorted with TAttCmp; redundant
        // declarations are dropped; and an explicit end tag is written even for an empty element.
        // Characters 60, 32 and 62 are '<', space and '>'.
        if (((saveMode != 0) && (saveMode != 5))) {
            vars.self.parser().write(((char) (60)));
            vars.self.parser().write(vars.self.getNodeName());
            ArrayList sorted = new ArrayList();
            ArrayList cleanup = new ArrayList();
            try {
                {
                    int last = ((vars.self.fAttributes.getCount()) - 1);
                    if ((last >= 0)) {
                        int i = (-1);
                        do {
                            i += 1;
                            sorted.add_2(vars.self.fAttributes.getItem_2(i));
                        } while (!((last <= i)));
                    }
                }
                // Default attributes are created as temporary nodes used only for this output, and
                // the cleanup list frees them afterwards. An entry applies when its s1 equals the
                // node name and the element has no attribute named s2, which is then written with
                // value s3.
                if (!((vars.self.fOwnerDocument.getDocumentType() == null))) {
                    ArrayList defattrs = vars.self.fOwnerDocument.getDocumentType().fDefAttrs;
                    {
                        int last = ((defattrs.getCount()) - 1);
                        if ((last >= 0)) {
                            int i = (-1);
                            do {
                                i += 1;
                                if ((system.fpc_unicodestr_compare_equal(vars.self.getNodeName(), ((tRandomData2) (defattrs.getItem(i))).s1) == 0) && !(vars.self.hasAttribute(((tRandomData2) (defattrs.getItem(i))).s2))) {
                                    TElXMLDOMAttr att = vars.self.fOwnerDocument.createAttribute(((tRandomData2) (defattrs.getItem(i))).s2);
                                    att.setValue(((tRandomData2) (defattrs.getItem(i))).s3);
                                    sorted.add_2(att);
                                    cleanup.add_2(att);
                                }
                            } while (!((last <= i)));
                        }
                    }
                }
                // Attributes are written in canonical order
                Collections.sort(sorted, new TAttCmp());
                {
                    int count = sorted.getCount();
                    if ((count >= 1)) {
                        int k = (0);
                        do {
                            k += 1;
                            TElXMLDOMAttr att = ((TElXMLDOMAttr) (sorted.getItem(k - 1)));
                            // A declaration is skipped when checkParentNamespace finds it
                            // redundant. Every other attribute is written after a single space.
                            if (!((system.fpc_unicodestr_compare_equal(att.getPrefix(), "xmlns") == 0)) || !(checkParentNamespace(vars, att.getNodeName(), att.getNodeValue()))) {
                                vars.self.parser().write(((char) (32)));
                                att.safeSaveToStream(saveMode);
                            }
                        } while (!((count <= k)));
                    }
                }
                // Free the temporary default attributes
                {
                    int last = ((cleanup.getCount()) - 1);
                    if ((last >= 0)) {
                        int i = (-1);
                        do {
                            i += 1;
                            ((TElXMLDOMAttr) (cleanup.getItem(i))).Free();
                            // Each temporary attribute is freed and its slot cleared before both
                            // lists are freed in the finally block.
                            cleanup.setItem(i, null);
                        } while (!((last <= i)));
                    }
                }
            } finally {
                {
                    Object[] holder = { cleanup };
                    SBUtils.freeAndNil(holder);
                    cleanup = ((ArrayList) (holder[0]));
                }
                // Free ArrayList object
                {
                    Object[] holder = { sorted };
                    SBUtils.freeAndNil(holder);
                    sorted = ((ArrayList) (holder[0]));
                }
            }
            vars.self.parser().write(((char) (62)));
            if (vars.self.hasChildNodes()) {
                TElXMLDOMNode curr = vars.self.fFirstChild;
                while (!((curr == null))) {
                    curr.safeSaveToStream(saveMode);
                    curr = curr.getNextSibling();
                }
            }
            vars.self.parser().write("</");
            vars.self.parser().write(vars.self.getNodeName());
            vars.self.parser().write(((char) (62)));
        } else {
            // Modes 0 and 5 write attributes in stored order, with no sorting, no default
            // attributes and no dropped declarations, and use /> for an element without children.
            vars.self.parser().write(((char) (60)));
            vars.self.parser().write(vars.self.getNodeName());
            {
                int last = ((vars.self.fAttributes.getCount()) - 1);
                if ((last >= 0)) {
                    int i = (-1);
                    do {
                        i += 1;
                        vars.self.parser().write(((char) (32)));
                        ((TElXMLDOMAttr) (vars.self.fAttributes.getItem_2(i))).safeSaveToStream(saveMode);
                    } while (!((last <= i)));
                }
            }
            if (vars.self.hasChildNodes()) {
                vars.self.parser().write(((char) (62)));
                TElXMLDOMNode curr = vars.self.fFirstChild;
                while (!((curr == null))) {
                    curr.safeSaveToStream(saveMode);
                    curr = curr.getNextSibling();
                }
                vars.self.parser().write("</");
                vars.self.parser().write(vars.self.getNodeName());
                vars.self.parser().write(((char) (62)));
            } else {
                vars.self.parser().write("/>");
            }
        }
    }

    /**
     * Leaves every field at its Java default; unlike the protected constructor, it creates no
     * attribute map.
     */
    public TElXMLDOMElement() {
    }

    /**
     * Empty initialization hook, called once from the static block below when the class is
     * initialized.
     */
    static public void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Same as getAttribute, so the match is by qualified name.
     */
    public final String getAttribStrings(final String name) {
        return getAttribute(name);
    }

    /**
     * Returns the map held in fAttributes itself, not a copy; parseFromStream adds parsed
     * attributes through it.
     */
    @Override
    public TElXMLDOMNamedNodeMap getAttributes() {
        return fAttributes;
    }

    @Override
    public TElXMLDOMNode getFirstChild() {
        return fFirstChild;
    }

    @Override
    public TElXMLDOMNode getLastChild() {
        return fLastChild;
    }

    /**
     * Returns fNodeName, which holds the local name except while parseFromStream is still reading
     * this element's content.
     */
    @Override
    public String getLocalName() {
        return fNodeName;
    }

    @Override
    public String getNamespaceURI() {
        return fNamespaceURI;
    }

    /**
     * Returns 1, the value the rest of this class compares getNodeType with when it picks out
     * element nodes and casts them to TElXMLDOMElement.
     */
    @Override
    public int getNodeType() {
        return (1);
    }

    @Override
    public String getPrefix() {
        return fPrefix;
    }

    /**
     * Same as setAttribute, including its special handling of xmlns and prefixed names.
     */
    public final void setAttribStrings(final String name, final String value) {
        setAttribute(name, value);
    }

    /**
     * Sets the cached first child, which getFirstChild returns and setInnerXML, getInnerXML and
     * internalSaveToStream start from.
     */
    @Override
    protected void setFirstChild(final TElXMLDOMNode value) {
        fFirstChild = value;
    }

    /**
     * Sets the cached last child, which getLastChild returns and setTextContent removes from.
     */
    @Override
    protected void setLastChild(final TElXMLDOMNode value) {
        fLastChild = value;
    }
}
