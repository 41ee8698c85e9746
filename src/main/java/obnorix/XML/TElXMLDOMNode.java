/*
 * Abstract base for nodes of an XML DOM tree that keeps parent and sibling links and a zero-based
 * index among siblings, and connects the tree to the owner document's parser for loading and
 * saving. Structural edits (appendChild, insertBefore, detachChild, removeChild) rewire the doubly
 * linked sibling chain through the first/last child setters, which throw here, so a node can only
 * take children if its class overrides them. Saving goes through safeSaveToStream, which records
 * the parser position before and after each node while no string codec is set; getRawData later
 * reads that byte range back from the document's source stream. getOuterXMLCanonical points the
 * parser's output at a string codec for one call, and the select methods run XPath queries against
 * a namespace map, by default one kept on the document.
 */
package obnorix.XML;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

/**
 * XML DOM node. Abstract class.
 */
public abstract class TElXMLDOMNode extends TObject {
    protected TElXMLDOMDocument fOwnerDocument;
    protected TElXMLDOMNode fParentNode;
    protected TElXMLDOMNode fPreviousSibling;
    protected TElXMLDOMNode fNextSibling;
	/**
	 * Zero-based position among the parent's children; append, insert, remove and detach keep it
	 * in step with the sibling chain.
	 */
	protected int fRelativeIndex;
    /**
     * Parser position when this node was last saved; getRawData seeks the source stream to this
     * offset.
     */
    protected int fPosInStream;
	/**
	 * Length of this node's data from its last save; getRawData reads exactly this many bytes.
	 */
	protected int fLenInStream ;

    static {
        // The helper has an empty body, so class loading does no setup here.
        fpc_init_typed_consts_helper();
    }

    /**
     * Parse node in specified mode.
     *
     * Derived classes must implement it themselves to ensure correct parsing.
     */
    protected abstract boolean parseFromStream(short mode, boolean intact);

    /**
     * Save node to internal stream in specified mode.
     *
     * Derived classes must implement it themselves.
     */
    protected abstract void internalSaveToStream(short mode);

    /**
     * Writes text to the parser, escaping markup and control characters.
     */
    protected final void normalizeAndSaveTextToStream(String Text, short mode) {
        // The index is 1-based, so each character is read with charAt(i - 1).
        int i = 1;
        while ((Text == null ? 0 : Text.length()) >= i) {
            boolean processed = false;
            char ch = Text.charAt(i - 1);
            // Masking with 0xFC00 matches high surrogates (0xD800 to 0xDBFF). If a character
            // follows, the pair is written unescaped and both are skipped. A high surrogate at the
            // very end falls through to the printable branch and is written as is.
            if ((ch & (char)0xFC00) == 0xD800 && ((Text == null ? 0 : Text.length()) > i)) {
                // surrogate pair is written as a single text element
                parser().writeTextElement("" + ch + Text.charAt(i));
                i += 2;
                continue;
            }

            if (ch >= 0x20) {
                // Double quotes are escaped only when this text sits inside an attribute.
                if (ch == '\"' && fParentNode != null && fParentNode instanceof TElXMLDOMAttr) {
                    parser().write("&quot;");
                    processed = true;
                } else if (ch == '\'' && (mode == 0 || mode == 5) && (fParentNode != null && fParentNode instanceof TElXMLDOMAttr) && (((TElXMLDOMAttr) fParentNode).getQuote() == '\'')) {
                    parser().write("&apos;");
                    processed = true;
                } else if (ch == '&') {
                    parser().write("&amp;");
                    processed = true;
                } else if (ch == '<') {
                    parser().write("&lt;");
                    processed = true;
                } else if (ch == '>' && (fParentNode == null || !(fParentNode instanceof TElXMLDOMAttr))) {
                    parser().write("&gt;");
                    processed = true;
                }
            } 
            else if (ch == 10) {
                // A line feed becomes a character reference only inside attributes. Elsewhere it
                // is written as is.
                if (fParentNode != null && fParentNode instanceof TElXMLDOMAttr) {
                    parser().write("&#xA;");
                    processed = true;
                }
            }
            else if (ch == 9) {
                // Tabs get the same treatment as line feeds: escaped in attributes, raw elsewhere.
                if (fParentNode != null && fParentNode instanceof TElXMLDOMAttr) {
                    parser().write("&#x9;");
                    processed = true;
                }
            }
            else if (ch != 13 || (mode != 0 && mode != 5)) {
                parser().write("&#x");
                parser().write(SBUtils.intToHex(ch, 0));
                parser().write(';');
                processed = true;
            }

            // Printable characters that need no escaping, and unescaped LF, TAB and CR, are
            // written unchanged.
            if (!processed) {
            	parser().write(ch);
            }
            i++; 
         }
    }

    /**
     * Save all child nodes to internal stream, auxiliary method.
     */
    protected final void saveChildrenToStream(short mode) {
        // Children are written in document order, each through safeSaveToStream so its stream
        // offset and length are updated.
        TElXMLDOMNode i = getFirstChild();
        while (i != null) {
            i.safeSaveToStream(mode);
            i = i.getNextSibling();
        }
    }

    /**
     * Load all child nodes from internal stream, auxiliary method.
     */
    protected boolean reloadChildrenFromStream(short mode) {
        // Stops at the first child that fails. That child's safeParseFromStream has already moved
        // the parser back to where it started.
        TElXMLDOMNode i = getFirstChild();
        while (i != null) {
            if (!i.safeParseFromStream(mode, true)) {
            	return false;
            }
            i = i.getNextSibling();
        }
        return true;
    }

    /**
     * Force load node data.
     */
    public final boolean reloadData(short mode) {
        // A reload needs both the parser and the document's source encoding; without them error
        // 725046 is raised.
        if (parser() == null || getOwnerDocument().fEnc == null) {
        	throw new EElXMLError(725046,  "Failed to reload node data.");
        }
        // Unlike safeParseFromStream, the saved position is restored whether or not parsing
        // succeeds, so the caller's parse position is not disturbed.
        int lastpos = (int) parser().getLastPos();
        boolean result = parseFromStream(mode, true);
        parser().setSPos(lastpos);
        parser().nextChar();
        return result;
    }

    /**
     * Unload node data.
     */
    public void unloadData(short mode) {
        // The base node holds no loaded data of its own, so it only passes the call down to every
        // child.
        TElXMLDOMNode i = getFirstChild();
        while (i != null) {
            i.unloadData(mode);
            i = i.getNextSibling();
        }
    }

    /**
     * On success the parser stays after the parsed node. Only a failed parse is rewound to the
     * saved position, followed by nextChar.
     */
    protected final boolean safeParseFromStream(short mode, boolean intact) {
        int lastpos = (int) parser().getLastPos();
        boolean result = parseFromStream(mode, intact);
        if (!result) {
            parser().setSPos(lastpos);
            parser().nextChar();
        }
        return result;
    }

    protected final void safeSaveToStream(short mode) {
        // Offsets are recorded only when fOEnc is null, so output sent to a string codec by
        // getOuterXMLCanonical leaves the stored offsets alone. Example: position 100 before the
        // save and 160 after gives fLenInStream 60.
        if (parser() != null && parser().fOEnc == null) {
            fPosInStream = (int) parser().getSPos();
        }
        internalSaveToStream(mode);
        if (parser() != null && parser().fOEnc == null) {
            fLenInStream = (int) (parser().getSPos() - fPosInStream);
        }
    }

    /**
     * The parser belongs to the owner document, so all nodes of one document share its position
     * and output.
     */
    protected final TElXMLParser parser() {
        return fOwnerDocument.fParser;
    }

    /**
     * Returns node's raw data read from the source stream.
     */
    public final byte[] getRawData() {
        byte[] result = new byte[0];
        // The raw bytes come from the document's source stream, so a document without a source
        // encoding raises error 725047.
        if (fOwnerDocument.fEnc == null) {
            throw new EElXMLError(725047, "Failed to load RawData.");
        }
        // The current stream position is saved here and restored at the end, so reading raw data
        // does not move a parse that is in progress.
        int org_pos = (int) fOwnerDocument.fEnc.getStream().getPosition();
        fOwnerDocument.fEnc.getStream().setPosition(fPosInStream);
        result = (byte[]) system.fpc_setlength_dynarr_generic(result , new byte[fLenInStream], false, true );

        TElStream stream = fOwnerDocument.fEnc.getStream();
	    // The buffer is wrapped in a one-element array so readArr can pass a replaced array back
	    // through B[0].
	    byte[][] B = new byte[1][];
	    system.fpc_initialize_array_dynarr(B, 0);
	    B[0] = result;

        SBXMLCore.readArr(stream, B);

	    result = B[0];

        fOwnerDocument.fEnc.getStream().setPosition(org_pos);
        return result;
    }

    /**
     * This method returns complete XML of node and its children in internal
     * encoding.
     */
    public final String getOuterXML() {
        // Mode 0 is used here; the same mode number selects the attribute apostrophe escaping in
        // normalizeAndSaveTextToStream.
        return getOuterXMLCanonical((short) 0);
    }

    /**
     * This method returns complete XML of node and its children in internal
     * encoding.
     */
    public String getOuterXMLCanonical(short mode) {
    	// The document's parser is created lazily, because a document built in memory may not have
    	// one yet.
    	if (fOwnerDocument.fParser == null) {
    		fOwnerDocument.fParser = new TElXMLParser(getOwnerDocument(), false, "", true);
    	}
        TElXMLStringCodec encoding = new TElXMLStringCodec();
        try {
            // Output goes to the string codec for this call only. The finally block sets fOEnc
            // back to null even if saving throws, which turns offset recording in safeSaveToStream
            // back on. This node calls internalSaveToStream directly, so its own offsets are not
            // touched.
            fOwnerDocument.fParser.fOEnc = encoding;
            internalSaveToStream(mode);
            return encoding.getData();
        }
        finally {
            fOwnerDocument.fParser.fOEnc = null;
            SBUtils.freeAndNil(new Object[] {encoding});
        }
    }

    /**
     * This method returns complete XML of node and its childs in internal
     * encoding.
     */
    public String getOuterXMLCanonical(short mode, String comentsMode) {
        // The comments-mode argument is ignored; the result depends on mode alone.
        return getOuterXMLCanonical(mode);
    }

    /**
     * Applies a query and returns resulting node set.
     */
    public final TElXMLNodeSet selectNodes(String query) {
        // A default namespace map is created on first use and kept on the document, so later
        // queries share it.
        if (getOwnerDocument().FDefaultNSMap == null) {
            getOwnerDocument().FDefaultNSMap = new TElXMLNamespaceMap();
        }
        return selectNodes(query, getOwnerDocument().FDefaultNSMap);
    }

    /**
     * Applies a query and returns resulting node set.
     */
    public final TElXMLNodeSet selectNodes(String query, TElXMLNamespaceMap map) {
        TElXPath xPath = new TElXPath();
        TElXMLNodeSet result = null;
        try {
       	  // The XML character property table is filled once, before the first query needs it.
       	  if (!SBXMLCore.XMLCharPropsInitialized) {
       		  SBXMLCore.initializeXMLCharProps();
       	  }
          result = new TElXMLNodeSet(false);
          // If the empty prefix maps to a non-empty URI, an empty URI is added for it. This
          // changes the passed map, which is the document's shared default map when called from
          // the one-argument overload.
          String s = map.findNamespace("");
          if ((s == null ? 0 : s.length()) > 0) {
              map.addNamespace("", "");
          }
          xPath.processQuery(query, result, this, map, null);
       }
        finally {
        	// The XPath evaluator is freed even if the query throws. The returned node set belongs
        	// to the caller.
        	SBUtils.freeAndNil(new Object[] {xPath});
        }
        return result;
    }

    /**
     * Finds a node that is first one in ordered node list obtained by xpath
     * query. Returns null if the list is empty.
     */
    public final TElXMLDOMNode selectFirstNode(String query) {
        if (getOwnerDocument().FDefaultNSMap == null) {
            getOwnerDocument().FDefaultNSMap = new TElXMLNamespaceMap();
        }
        return selectFirstNode(query, getOwnerDocument().FDefaultNSMap);
    }

    /**
     * Finds a node that is first one in ordered node list obtained by xpath
     * query. Returns null if the list is empty.
     */
    public final TElXMLDOMNode selectFirstNode(String query, TElXMLNamespaceMap map) {
        TElXMLNodeSet ns = selectNodes(query, map);
        // The temporary node set is freed after the first entry is taken. The node itself stays in
        // the tree.
        TElXMLDOMNode result = (ns.getCount() <= 0) ? null : ns.getNode(0);
        SBUtils.freeAndNil(new Object[] {ns});
        return result;
    }

    /**
     * Finds first element in node list obtained by xpath query. Returns null
     * if there is none.
     */
    public final TElXMLDOMElement selectFirstElement(String query) {
        if (getOwnerDocument().FDefaultNSMap == null) {
            getOwnerDocument().FDefaultNSMap = new TElXMLNamespaceMap();
        }
        return selectFirstElement(query, getOwnerDocument().FDefaultNSMap);
    }

    /**
     * Finds first element in node list obtained by xpath query. Returns null
     * if there is none.
     */
    public final TElXMLDOMElement selectFirstElement(String query, TElXMLNamespaceMap map) {
        TElXMLDOMElement result = null;
        TElXMLNodeSet ns = selectNodes(query, map);
        for (int i = 0, stop = ns.getCount() - 1; i <= stop; i++) {
            TElXMLDOMNode n = ns.getNode(i);
            // Node type 1 is an element. Matches of other types, such as text or attributes, are
            // skipped until the first element.
            if (n.getNodeType() == 1) {
                result = (TElXMLDOMElement) n;
                break;
            }
        }
        SBUtils.freeAndNil(new Object[] {ns});
        return result;
    }

    /**
     * Sets the first child; a base node can't have children.
     */
    protected void setFirstChild(TElXMLDOMNode first) {
        // The base node has no child storage, so any append or insert that needs to set the first
        // child fails here with error 725048.
        throw new EXMLDOMSyntax(725048, "Node can't have child elements.");
    }

    protected void setLastChild(TElXMLDOMNode last) {
        throw new EXMLDOMSyntax(725048, "Node can't have child elements.");
    }

    /**
     * Frees all children, used by destructor.
     */
    protected void clearChilds() {
    	TElXMLDOMNode next;
    	// Children are freed from last to first, and each previous sibling is read before its node
    	// is freed.
    	TElXMLDOMNode i = getLastChild();
    	while (i != null) {
    		next = i.getPreviousSibling();
    		SBUtils.freeAndNil(new Object[] {i});
    		i = next;
    	}
    }

    /**
     * Used by derived classes, used for implementing CloneNode.
     */
    protected final void cloneChildren(TElXMLDOMNode ResultNode, TElXMLDOMDocument ResultDocument) {
        // Each child is deep-cloned into ResultDocument. ResultNode must belong to that document,
        // or appendChild raises EXMLDOMWrongDocument.
        TElXMLDOMNode i = getFirstChild();
        while (i != null) {
            TElXMLDOMNode ChildClone = i.cloneNode(true, ResultDocument);
            if (!(ChildClone instanceof TElXMLDOMElement)) {
                ResultNode.appendChild(ChildClone);
            } else {
                TElXMLDOMElement Elt = (TElXMLDOMElement) ChildClone;
                // Prefix updating is switched off while the cloned element is appended, so it
                // keeps the prefix it was cloned with. It is switched back on afterwards.
                Elt.fDisablePrefixUpdate = true;
                ResultNode.appendChild(ChildClone);
                Elt.fDisablePrefixUpdate = false;
            }
            i = i.getNextSibling();
        }
    }

    /**
     * A new node starts unattached, with no siblings, index 0 and no recorded stream range.
     */
    protected TElXMLDOMNode(TElXMLDOMDocument aOwnerDocument ) {
    	super();
        fOwnerDocument = aOwnerDocument;
        fPosInStream  = 0;
        fLenInStream  = 0 ;
        fParentNode =null;
        fPreviousSibling =null;
        fNextSibling =null;
        fRelativeIndex = 0;
    }

    /**
     * This constructor leaves every field at its Java default, including a null owner document.
     */
    public TElXMLDOMNode() {
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Cleanups internals.
     */
     @Override
     public void Destroy() {
         // Children are freed first, then this node's own parent and sibling references are
         // dropped.
         clearChilds();
         fParentNode =null;
         fPreviousSibling =null;
         fNextSibling =null;
         super.Destroy();
     }

    public abstract int getNodeType();

    public abstract String getLocalName();

    /**
     * These base getters report no attributes, children, namespace, value or prefix by returning
     * null, an empty string or false.
     */
    public  TElXMLDOMNamedNodeMap getAttributes() {
	return null;
    }

    public  TElXMLDOMNodeList getChildNodes() {
	return null;
    }

    public TElXMLDOMNode getFirstChild() {
	return null;
    }


    public  TElXMLDOMNode getLastChild() {
	return null;
    }


    public String getNamespaceURI() {
	return "";
    }

   /**
    * Sibling and parent links come straight from the fields kept by the tree-editing methods.
    */
   public TElXMLDOMNode getNextSibling() {
	return fNextSibling;
    }

    

    public String getNodeValue() {
	return "";
    }

    public TElXMLDOMDocument getOwnerDocument() {
	return fOwnerDocument;
    }

    public TElXMLDOMNode getParentNode() {
	return fParentNode;
    }

    public String getPrefix() {
	return "";
    }

    public TElXMLDOMNode getPreviousSibling() {
	return fPreviousSibling;
    }


    public boolean hasAttributes() {
	return false;
    }

    /**
     * Returns node name, which is the local name by default.
     */
   public String getNodeName() {
        return getLocalName();
    }

   public TElXMLDOMNode insertBefore(TElXMLDOMNode newChild, TElXMLDOMNode refChild) {
        TElXMLDOMNode result;
        // A null reference node turns the insert into an append.
        if (refChild == null) {
            appendChild(newChild);
            result = newChild;
            return result;
        }
        // A null node, or a node inserted before itself, is returned unchanged without any checks.
        if (newChild == null || newChild == refChild) {
            result = newChild;
            return result;
        }
        // The checks reject nodes from another document and nodes of type Document (9),
        // DocumentFragment (11) and Attribute (2). They also reject a reference node that is not a
        // child of this node.
        if (fOwnerDocument != newChild.fOwnerDocument) {
            throw new EXMLDOMWrongDocument(725049, "Node.InsertBefore");
        } else if (newChild.getNodeType() == 9) {
            throw new EXMLDOMNotSupported(725050, "Node.InsertBefore w/ Document");
        } else if (newChild.getNodeType() == 11) {
            throw new EXMLDOMNotSupported(725050, "Node.InsertBefore w/ DocumentFragment");
        } else if (newChild.getNodeType() == 2) {
            throw new EXMLDOMNotSupported(725050, "Node.InsertBefore w/ Attribute");
        } else if (refChild.getParentNode() != this) {
            throw new EXMLDOMHierarchyRequest(725052, "Node.InsertBefore");
        } else {
            // Walks from this node up to the root. If newChild is this node or one of its
            // ancestors, inserting it would create a cycle, so it is rejected.
            TElXMLDOMNode anc = this;
            while (anc != null) {
                if (newChild == anc) {
                    throw new EXMLDOMHierarchyRequest(725052, "Node.InsertBefore -> cycled appending");
                }
                anc = anc.getParentNode();
            }
                         
            // The node is first detached from its current parent, which renumbers that parent's
            // later children.
            TElXMLDOMNode oldParent = newChild.fParentNode;
            if (oldParent != null) {
               oldParent.detachChild(newChild);
            }             
 
            newChild.fNextSibling = refChild;
            // If the reference node is not the first child, its previous sibling is linked forward
            // to the new node. Otherwise the new node becomes the first child.
            if (getFirstChild() != refChild) {
                refChild.fPreviousSibling.fNextSibling = newChild;
            } else {
                setFirstChild(newChild);
            }
            // The previous link is copied before it is overwritten on the reference node.
            newChild.fPreviousSibling = refChild.fPreviousSibling;
            refChild.fPreviousSibling = newChild;
            newChild.fParentNode = this;
            // The new node takes the reference node's index, and the reference node and every
            // later sibling move up by one. Example: A(0), B(1), C(2); inserting X before B gives
            // X 1, B 2, C 3.
            newChild.fRelativeIndex = refChild.fRelativeIndex;
            while (refChild != null) {
                refChild.fRelativeIndex++;
                refChild = refChild.getNextSibling();
            }
            result = newChild;
            // An inserted element has its namespace prefix updated for its new position.
            if (newChild.getNodeType() == 1) { 
                ((TElXMLDOMElement)newChild).updatePrefix(true);
            }
            return result;
        }
    }

    /**
     * Inserts newChild before oldChild and removes oldChild.
     */
    public TElXMLDOMNode replaceChild(TElXMLDOMNode newChild, TElXMLDOMNode oldChild) {
        TElXMLDOMNode result = null;
        // If oldChild is null, insertBefore appends newChild and nothing is removed. Otherwise
        // oldChild is unlinked and freed by removeChild.
        insertBefore(newChild, oldChild);
        if (oldChild != null) {
            removeChild(oldChild);
        }
        result = newChild;
        return result;
    }

    /**
     * Removes a child from list of children and frees it.
     */
    public void removeChild(TElXMLDOMNode toBeRemoved) {
        // A null node is ignored, and a node that is not a direct child raises error 725052.
        if (toBeRemoved == null) {
            return;
        }
        if (toBeRemoved.getParentNode() != this) {
            throw new EXMLDOMHierarchyRequest(725052, "Node.RemoveChild");
        }
        // The sibling chain is bridged around the removed node. At either end, the first or last
        // child pointer moves instead.
        if (getFirstChild() != toBeRemoved) {
            toBeRemoved.fPreviousSibling.fNextSibling = toBeRemoved.fNextSibling;
        } else {
            setFirstChild(getFirstChild().fNextSibling);
        }
        if (getLastChild() != toBeRemoved) {
            toBeRemoved.fNextSibling.fPreviousSibling = toBeRemoved.fPreviousSibling;
        } else {
            setLastChild(getLastChild().fPreviousSibling);
        }
		// Later siblings move down by one. Example: removing B(1) from A(0), B(1), C(2) leaves C
		// at 1.
		TElXMLDOMNode i = toBeRemoved.fNextSibling;
        while (i != null) {
            i.fRelativeIndex--;
			i = i.fNextSibling;
        }		
        // Unlike detachChild, the removed node is freed.
        SBUtils.freeAndNil(new Object[] {toBeRemoved});
    }

    /**
     * Removes a child from list of children and returns resulting Node.
     */
    public  TElXMLDOMNode detachChild(TElXMLDOMNode toBeRemoved) {
        TElXMLDOMNode result = null;
        if (toBeRemoved == null) {
            result = null;
            return result;
        }
        // Unlinks and renumbers in the same way as removeChild but does not free the node.
        if (toBeRemoved.getParentNode() != this) {
            throw new EXMLDOMHierarchyRequest(725052, "Node.DetachChild");
        }
        if (getFirstChild() != toBeRemoved) {
            toBeRemoved.fPreviousSibling.fNextSibling = toBeRemoved.fNextSibling;
        } else {
            setFirstChild(getFirstChild().fNextSibling);
        }
        if (getLastChild() != toBeRemoved) {
             toBeRemoved.fNextSibling.fPreviousSibling = toBeRemoved.fPreviousSibling;
        } else {
            setLastChild(getLastChild().fPreviousSibling);
        }
        TElXMLDOMNode i = toBeRemoved.fNextSibling;
        while (i != null) {
            i.fRelativeIndex--;
            i = i.fNextSibling;
        }
        // The detached node's links and index are cleared so it can be appended elsewhere as a
        // free-standing node.
        toBeRemoved.fParentNode = null;
        toBeRemoved.fPreviousSibling = null;
        toBeRemoved.fNextSibling = null;
        toBeRemoved.fRelativeIndex = 0;
        return toBeRemoved;
    }

    /**
     * Appends new child.
     */
    public  TElXMLDOMNode appendChild(TElXMLDOMNode newChild) {
        TElXMLDOMNode result = newChild;
        if (newChild == null) {
            return result;
        }
        // These are the same document, type and cycle checks as in insertBefore, followed by
        // detaching from any previous parent.
        if (fOwnerDocument != newChild.fOwnerDocument) {
            throw new EXMLDOMWrongDocument(725049, "Node.AppendChild");
        } else if (newChild.getNodeType() == 9) {
            throw new EXMLDOMNotSupported(725050, "Node.AppendChild w/ Document");
        } else if (newChild.getNodeType() == 11) {
            throw new EXMLDOMNotSupported(725050, "Node.AppendChild w/ DocumentFragments");
        } else if (newChild.getNodeType() == 2) {
            throw new EXMLDOMNotSupported(725050, "Node.InsertBefore w/ Attribute");
        }
        TElXMLDOMNode anc = this;
        while (anc != null) {
            if (newChild == anc) {
                throw new EXMLDOMHierarchyRequest(725052, "Node.AppendChild -> cycled appending");
            }
            anc = anc.getParentNode();
        }
        TElXMLDOMNode oldParent = newChild.fParentNode;
        if (oldParent != null) {
           oldParent.detachChild(newChild);
        }
        // On an empty list the node becomes the first child with index 0. Otherwise it links after
        // the last child and takes that child's index plus one, so after a last child at 2 it gets
        // 3.
        if (getFirstChild() == null) {
            setFirstChild(newChild);
            newChild.fRelativeIndex = 0;
        } else {
            getLastChild().fNextSibling = newChild;
            newChild.fPreviousSibling = getLastChild();
            newChild.fRelativeIndex = getLastChild().fRelativeIndex + 1;
        }
        // The last-child pointer is updated in both cases.
        setLastChild(newChild);
        newChild.fParentNode = this;
        result = newChild;
        if (newChild.getNodeType() == 1) { 
             ((TElXMLDOMElement)newChild).updatePrefix(true);
        }
        return result;
    }

    public final TElXMLDOMNode appendChild(TElXMLDOMNode newChild, boolean suppressPrefixNsUpdate) {
        TElXMLDOMNode result = null;
        // Prefix updating is turned off only when asked and only for elements (type 1). The
        // finally block turns it back on even if the append throws.
        if (!suppressPrefixNsUpdate || newChild.getNodeType() != 1) {
       	   result = appendChild(newChild);	       
            } 
        else {
        	 TElXMLDOMElement e = (TElXMLDOMElement) newChild;       
             e.fDisablePrefixUpdate = true;
             try {
            	 result = appendChild(newChild);          
             }
             finally {
                e.fDisablePrefixUpdate = false;
             }
        }	
        return result;
    }
 

    public boolean hasChildNodes() {
        return getFirstChild() != null;
    }


    public final TElXMLDOMNode cloneNode(boolean bDeep) {
        return cloneNode(bDeep, fOwnerDocument);
    }

    public final void normalize() {
        // Adjacent text nodes (type 3) are merged. The later node's data is appended to the
        // earlier one, and the later node is removed and freed. Any other node is normalized
        // recursively.
        TElXMLDOMNode nPrev = null;
        TElXMLDOMNode nThis = getFirstChild();
        while (nThis != null) {
            if (nPrev == null || nPrev.getNodeType() != 3 || 
            nThis.getNodeType() != 3) {
             	nThis.normalize();
                nPrev = nThis;
            } else {
            	((TElXMLDOMText) nPrev).appendData(((TElXMLDOMText) nThis).getData() );
            	removeChild(nThis);
            }
            // nPrev stays on a merged text node, so the next sibling read after a removal can be
            // merged too. Example: "a", "b", "c", E becomes "abc", E.
            nThis = nPrev.getNextSibling();
        }
    }


    /**
     * Clones node and its children; not supported by the base class.
     */
    public  TElXMLDOMNode cloneNode(boolean bDeep, TElXMLDOMDocument anOwnerDocument) {
        // The base class has no cloning, so it throws error 724994 naming the concrete class.
        String msg = "CloneNode isn't implemented for " + getClass().getName();
        throw new EXMLDOMNotSupported(724994, msg);
    }


public  final TElXMLDOMNode findNode(String name) {
          return findNode(name, false);
    }

/**
 * Tries to find node with specified name in children, optionally, search
 * can be recursive.
 */
public  final TElXMLDOMNode findNode(String name, boolean recursive) {
          TElXMLDOMNode result = null;
          TElXMLDOMNode i = getFirstChild();
          while (i != null) {
              // The comparison returns 0 on an exact, case-sensitive match of getNodeName.
              if (system.fpc_unicodestr_compare_equal(i.getNodeName(),name) == 0) {
                  result = i;
                  break;
              }
 
              // The search is depth-first. A child's whole subtree is searched before its next
              // sibling, so a deep match under an earlier child wins over a later sibling.
              if (recursive) {
                  result = i.findNode(name, recursive);
                  if (result != null) {
                      break;
                  }
              }
              i = i.getNextSibling();
          }
          return result;
}

/**
 * Returns Raw Data Length.
 */
public   int getRawDataLength() {
          // This is the length recorded by the last offset-tracked save. It is 0 for a node that
          // has not been saved that way.
          return fLenInStream;
 }

/**
 * Helper property, indicates that the entire node & its children is loaded from
 * the stream.
 */

public   boolean getLoaded() {
          // The base node always reports itself as fully loaded.
          return true;
}



/**
 * Returns relative index of node to its parent, useful for sorting.
 */

public  int getRelativeIndex() {
          return fRelativeIndex;
  }


public   boolean isSupported(String aFeature, String aVer) {
          // The base node reports no optional features for any name or version.
          return false;
}
 
/**
 * The base node has no value, so assignments are ignored.
 */
public   void setNodeValue(String value) {
 }
 }
