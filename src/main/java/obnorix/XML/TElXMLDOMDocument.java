/*
 * The document root node of this XML DOM: it holds the top-level children, the input codec and
 * parser used while loading, and factory methods for every node kind bound to this document.
 * Loading runs from loadFromFile or loadFromStream, which build a codec and parser, through the
 * inherited safeParseFromStream into parseFromStream. That reads the XML declaration and then
 * hands each top-level construct to a new node's own parseFromStream. Saving sets an output codec
 * on the parser's fOEnc and reaches internalSaveToStream, which writes the declaration and then
 * the children. fEnc and fParser are shared state: every load frees and replaces them, and
 * getInnerXML, setInnerXML and saveToStream create the parser on demand.
 */
package obnorix.XML;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElStream;

public class TElXMLDOMDocument extends TElXMLDOMNode {
    /**
     * Encoding name taken from the declaration; parseStartUp clears it first, and
     * internalSaveToStream compares it with the output encoding to decide whether a declaration is
     * needed.
     */
    protected String FOriginalEncoding;
    /**
     * Set to "1.0" by the constructor but cleared by parseStartUp, so a parsed document without a
     * declaration has an empty version.
     */
    protected String FXMLVersion;
    /**
     * Tri-state: -1 when there is no standalone attribute, 0 for "no", 1 for "yes"; saving writes
     * the attribute only when the value is above -1.
     */
    protected int FStandAlone;
    /**
     * Head of the top-level child chain, kept in step with fLastChild through the
     * setFirstChild/setLastChild overrides at the end of the class.
     */
    protected TElXMLDOMNode fFirstChild;
    protected TElXMLDOMNode fLastChild;
    /**
     * Created lazily by getChildNodes and freed in Destroy.
     */
    protected TElXMLDOMNodeList fChildNodes;
    /**
     * Predefined attribute binding the "xml" prefix to the XML namespace URI, built by the
     * constructor.
     */
    protected TElXMLDOMAttr FXmlNS;
    /**
     * Input codec while parsing; parseStartUp may replace it after reading the declared encoding,
     * and setInnerXML swaps in a string codec for the duration of its parse.
     */
    protected TElXMLCodec fEnc;
    /**
     * The parser's fOEnc field is the output codec; it is non-null only during a save or
     * getInnerXML, and internalSaveToStream falls back to fEnc when it is null.
     */
    protected TElXMLParser fParser;
    protected TElXMLNamespaceMap FDefaultNSMap;
    protected TElXMLDOMImplementation fImplementation;
    /**
     * Applied to the UTF-8 codec created by saveToStream and to codecs looked up by name; a codec
     * supplied by the caller keeps its own setting.
     */
    protected boolean FWriteBOM;
    
    /**
     * Node type 1 is the DOM element type, so this returns the first top-level element (the root),
     * or null for an empty document.
     */
    public final TElXMLDOMElement getDocumentElement() {
        TElXMLDOMNode n = getFirstChild();
        while ((n != null)) {
            if (n.getNodeType() == 1) return (TElXMLDOMElement) n;
            n = n.getNextSibling();
        }
        return null;
    }

    /**
     * Node type 10 is the DOM document type; the scan stops at the first element because a DOCTYPE
     * may only come before the root, so a document type after the root is not found.
     */
    public final TElXMLDOMDocumentType getDocumentType() {
        TElXMLDOMNode n = getFirstChild();
        while ((n != null)) {
            if (n.getNodeType() == 10) return (TElXMLDOMDocumentType) n;
            if (n.getNodeType() == 1) break;
            n = n.getNextSibling();
        }
        return null;
    }

    /**
     * Serializes the top-level children without an XML declaration: each child writes itself
     * through the parser while a string codec is installed as its output, and the collected text
     * is returned. An empty document gives "".
     */
    public final String getInnerXML() {
        String result = "";
        if (hasChildNodes()) {
            // A parser created here is kept afterwards, unlike in setInnerXML, which frees the
            // parser it creates.
            if ((fParser == null)) {
                fParser = new TElXMLParser(getOwnerDocument(), false, "", true);
            }
            TElXMLStringCodec sc = new TElXMLStringCodec();
            try {
                // Pointing fOEnc at the string codec sends the children's output into memory
                // instead of any stream codec.
                fParser.fOEnc = sc;
                TElXMLDOMNode n = fFirstChild;
                while ((n != null)) {
                    n.internalSaveToStream((short) (0));
                    n = n.getNextSibling();
                }
                result = sc.getData();
            } finally {
                // fOEnc must be cleared before the codec is freed; otherwise a later save would
                // find a stale output codec instead of falling back to fEnc.
                fParser.fOEnc = null;
                SBUtils.freeAndNil(new Object[] {sc});
            }
        }
        return result;
    }

    /**
     * Replaces all top-level children with the result of parsing aXML; a null or empty string just
     * leaves the document empty.
     */
    public final void setInnerXML(String aXML) {
        if (hasChildNodes()) {
            // Children are freed directly rather than through removeChild, so the head and tail
            // pointers are reset by hand afterwards.
            TElXMLDOMNode n = fFirstChild;
            while ((n != null)) {
                TElXMLDOMNode next = n.getNextSibling();
                SBUtils.freeAndNil(new Object[] {n});
                n = next;
            }
            fFirstChild = null;
            fLastChild = null;
        }
        if ((!(aXML == null)) && ((aXML == null ? 0 : aXML.length()) != 0)) {
            boolean needReset = false;
            if ((fParser == null)) {
                fParser = new TElXMLParser(getOwnerDocument(), false, "", true);
                needReset = true;
            }
            // The current input codec and parser position are saved so that a call made while a
            // stream load is still live can resume that stream afterwards.
            TElXMLCodec oldEnc = fEnc;
            TElXMLStringCodec sc = new TElXMLStringCodec();
            int oldPos = 0;
            try {
                sc.setData(aXML);
                oldPos = (int) (fParser.getLastPos());
                fEnc = sc;
                fParser.fDocEnc = sc;
                // Rewinding to position 0 and reading one character primes the parser on the first
                // character of the string.
                fParser.setSPos(0);
                fParser.nextChar();
                // parseInnerXMLFromStream is used instead of parseFromStream, so an XML
                // declaration is not treated specially and no version or encoding fields are
                // touched.
                parseInnerXMLFromStream(SBXMLCore.LoadAllData);
            } finally {
                // fOwnerDocument is this object (set by the constructor), so this restores the
                // document's own codec.
                fOwnerDocument.fEnc = oldEnc;
                fParser.fDocEnc = oldEnc;
                SBUtils.freeAndNil(new Object[] {sc});
                // The old stream position is restored only when an input codec existed; after a
                // load that freed its codec, fEnc was null and there is nothing to resume.
                if (oldEnc != null) {
                    fParser.setSPos(oldPos);
                    fParser.nextChar();
                }
                if (needReset) {
                    Object[] os = {fParser};
                    SBUtils.freeAndNil(os);
                    fParser = (TElXMLParser) os[0];
                }
            }
        }
    }

    /**
     * The name is split into prefix and local part; the element is created unattached and must be
     * appended by the caller.
     */
    public TElXMLDOMElement createElement(String aTagName) {
        TElXMLDOMElement result = new TElXMLDOMElement(this);
        result.fPrefix = SBXMLCore.xmlGetPrefix(aTagName);
        result.fNodeName = SBXMLCore.xmlGetLocalName(aTagName);
        // An empty local part raises EXMLDOMSyntax.
        if ((result.fNodeName == null ? 0 : result.fNodeName.length()) == 0) throw new EXMLDOMSyntax(725044, "CreateElement w/ empty tag name");
        return result;
    }

    public final TElXMLDOMDocumentFragment createDocumentFragment() {
        return new TElXMLDOMDocumentFragment(this);
    }

    public final TElXMLDOMText createTextNode(String aData) {
        TElXMLDOMText result = new TElXMLDOMText(this);
        result.fNodeValue = aData;
        return result;
    }

    /**
     * With ReplaceCRLF, line endings are normalised: "a\r\nb\rc" becomes "a\nb\nc". CRLF is
     * replaced first so that a pair turns into one "\n" rather than two.
     */
    public final TElXMLDOMText createTextNode(String aData, boolean ReplaceCRLF) {
        TElXMLDOMText result = new TElXMLDOMText(this);
        if (!ReplaceCRLF)   result.fNodeValue = aData; else  
            result.fNodeValue = SBStrUtils.stringReplace(SBStrUtils.stringReplace(aData, "\r\n", "\n"), "\r", "\n");
        return result;
    }

    public final TElXMLDOMComment createComment(String aData) {
        TElXMLDOMComment result = new TElXMLDOMComment(this);
        result.fNodeValue = aData;
        return result;
    }

    /**
     * Same CRLF/CR normalisation as the matching createTextNode overload.
     */
    public final TElXMLDOMComment createComment(String aData, boolean ReplaceCRLF) {
        TElXMLDOMComment result = new TElXMLDOMComment(this);
        if (!ReplaceCRLF)   result.fNodeValue = aData; else  
            result.fNodeValue = SBStrUtils.stringReplace(SBStrUtils.stringReplace(aData, "\r\n", "\n"), "\r", "\n");
        return result;
    }

    /**
     * The parameter name shadows the inherited field; only the local name must be non-empty.
     */
    public TElXMLDOMAttr createAttribute(String fNodeName) {
        TElXMLDOMAttr result = new TElXMLDOMAttr(this);
        result.fPrefix = SBXMLCore.xmlGetPrefix(fNodeName);
        result.fNodeName = SBXMLCore.xmlGetLocalName(fNodeName);
        if ((result.fNodeName == null ? 0 : result.fNodeName.length()) == 0) throw new EXMLDOMSyntax(725045, "CreateAttributeNS w/ empty name");
        return result;
    }

    public final TElXMLDOMNodeList getElementsByTagName(String aTagName) {
        return new TElXMLDOMNodeList(this, aTagName, false, false, false);
    }

    public final TElXMLDOMNodeList getElementsByTagName(String aTagName, boolean RefreshOnly) {
        return new TElXMLDOMNodeList(this, aTagName, false, RefreshOnly, false);
    }

    /**
     * Copies the node by cloning it with this document as the new owner; the source node is only
     * read.
     */
    public final TElXMLDOMNode importNode(TElXMLDOMNode importedNode, boolean deep) {
        return importedNode.cloneNode(deep, this);
    }

    /**
     * The namespace URI is stored exactly as given; only the qualified name is split and checked.
     */
    public TElXMLDOMElement createElementNS(String fNamespaceURI, String fName) {
        TElXMLDOMElement result = new TElXMLDOMElement(this);
        result.fNamespaceURI = fNamespaceURI;
        result.fPrefix = SBXMLCore.xmlGetPrefix(fName);
        result.fNodeName = SBXMLCore.xmlGetLocalName(fName);
        if ((result.fNodeName == null ? 0 : result.fNodeName.length()) == 0) throw new EXMLDOMSyntax(725044, "CreateElementNS w/ empty tag name");
        return result;
    }

    public TElXMLDOMAttr createAttributeNS(String fNamespaceURI, String fName) {
        TElXMLDOMAttr result = new TElXMLDOMAttr(this);
        result.fNamespaceURI = fNamespaceURI;
        result.fPrefix = SBXMLCore.xmlGetPrefix(fName);
        result.fNodeName = SBXMLCore.xmlGetLocalName(fName);
        if ((result.fNodeName == null ? 0 : result.fNodeName.length()) == 0) throw new EXMLDOMSyntax(725045, "CreateAttributeNS w/ empty name");
        return result;
    }

    public final TElXMLDOMNodeList getElementsByTagNameNS(String namespaceURI, String localName) {
        return new TElXMLDOMNodeList(this, namespaceURI, localName, false, false, false);
    }

    public final TElXMLDOMNodeList getElementsByTagNameNS(String namespaceURI, String localName, boolean RefreshOnly) {
        return new TElXMLDOMNodeList(this, namespaceURI, localName, false, RefreshOnly, false);
    }

    // Depth-first search for an element whose "Id", "id" or "ID" attribute matches.
    public static final TElXMLDOMNode $getElementByID$2679$searchById($SBXMLCore$$_fpc_nestedvars$855 $, TElXMLDOMNode parent) {
        // Elements are tested before their descendants, and recursion follows only element
        // children; the first hit in document order breaks out of every level. Three separate
        // lookups cover the "Id", "id" and "ID" spellings.
        TElXMLDOMNode found = null;
        TElXMLDOMNode n = parent.getFirstChild();
        while ((n != null)) {
            if (n.getNodeType() == 1) {
                TElXMLDOMElement e = (TElXMLDOMElement) n;
                if (system.fpc_unicodestr_compare_equal(e.getAttribStrings("Id"), $.aElementID) == 0
                        || system.fpc_unicodestr_compare_equal(e.getAttribStrings("id"), $.aElementID) == 0
                        || system.fpc_unicodestr_compare_equal(e.getAttribStrings("ID"), $.aElementID) == 0) return n;
                found = $getElementByID$2679$searchById($, n);
                if (found != null) break;
            }
            n = n.getNextSibling();
        }
        return found;
    }

    /**
     * Returns null without searching when there is no root element; otherwise the search starts at
     * the document node, and top-level non-element nodes are skipped.
     */
    public final TElXMLDOMElement getElementByID(String elementID) {
        // The nested-variable holder carries the sought ID into each recursive call.
        $SBXMLCore$$_fpc_nestedvars$855 $ = new $SBXMLCore$$_fpc_nestedvars$855();
        $.aElementID = elementID;
        return (TElXMLDOMElement) (getDocumentElement() == null ? null : $getElementByID$2679$searchById($, this));
    }

    @Override
    protected void clearChilds() {
        super.clearChilds();
        fFirstChild = null;
        fLastChild = null;
    }

    @Override
    public TElXMLDOMNodeList getChildNodes() {
        // The same cached list, built with the "*" filter, is returned on every call.
        if ((fChildNodes == null)) fChildNodes = new TElXMLDOMNodeList(this, "*", false);
        return fChildNodes;
    }

    /**
     * The document is its own owner document; fOwnerDocument must be set before FXmlNS is built,
     * because that attribute is created against this document.
     */
    public TElXMLDOMDocument() {
        super(null);
        fOwnerDocument = this;
        FOriginalEncoding = SBXMLDefs.EmptyXMLString;
        FXMLVersion = "1.0";
        FStandAlone = -1;
        fFirstChild = null;
        fLastChild = null;
        fChildNodes = null;
        FXmlNS = new TElXMLDOMAttr(this);
        FXmlNS.fPrefix = "xmlns";
        FXmlNS.fNodeName = "xml";
        FXmlNS.setNodeValue("http://www.w3.org/XML/1998/namespace");
        fEnc = null;
        fParser = null;
        FDefaultNSMap = null;
        fImplementation = null;
        FWriteBOM = true;
    }

    /**
     * Each owned helper is passed to freeAndNil inside a one-element array, and the field is then
     * reassigned from that slot.
     */
    @Override
    public void Destroy() {
        if ((fChildNodes != null)) {
            Object[] os = {fChildNodes};
            SBUtils.freeAndNil(os);
            fChildNodes = (TElXMLDOMNodeList) os[0];
        }
        Object[] os = {fEnc};
        SBUtils.freeAndNil(os);
        fEnc = (TElXMLCodec) os[0];
        Object[] os1 = {fParser};
        SBUtils.freeAndNil(os1);
        fParser = (TElXMLParser) os1[0];
        Object[] os2 = {FDefaultNSMap};
        SBUtils.freeAndNil(os2);
        FDefaultNSMap = (TElXMLNamespaceMap) os2[0];
        Object[] os3 = {FXmlNS};
        SBUtils.freeAndNil(os3);
        FXmlNS = (TElXMLDOMAttr) os3[0];
        FOriginalEncoding = "";
        FXMLVersion = "";
        super.Destroy();
    }

    /**
     * Builds a new document with copied version, encoding, standalone and BOM settings and deep
     * clones of every top-level child. The implementation object is shared by reference; codec and
     * parser are not copied.
     */
    public final TElXMLDOMDocument clone_2() {
        TElXMLDOMDocument p = new TElXMLDOMDocument();
        p.fImplementation = fImplementation;
        p.FXMLVersion = FXMLVersion;
        p.FOriginalEncoding = FOriginalEncoding;
        p.FStandAlone = FStandAlone;
        p.FWriteBOM = FWriteBOM;
        TElXMLDOMNode n = getFirstChild();
        while ((n != null)) {
            p.appendChild(n.cloneNode(true, p));
            n = n.getNextSibling();
        }
        return p;
    }

    /**
     * Entity names are stored whole, without prefix splitting, and must be non-empty.
     */
    public final TElXMLDOMEntity createEntity(String aName) {
        TElXMLDOMEntity result = new TElXMLDOMEntity(this);
        result.fNodeName = aName;
        if ((result.fNodeName == null ? 0 : result.fNodeName.length()) == 0) throw new EXMLDOMSyntax(725045, "CreateEntity w/ empty name");
        return result;
    }

    public TElXMLDOMCDATASection createCDATASection(String aData) {
        TElXMLDOMCDATASection result = new TElXMLDOMCDATASection(this);
        result.fNodeValue = aData;
        return result;
    }

    /**
     * parseInnerXMLFromStream passes a single space as the target, so the non-empty check here
     * does not throw before the node parses its own content.
     */
    public TElXMLDOMProcessingInstruction createProcessingInstruction(String aTarget, String aValue) {
        TElXMLDOMProcessingInstruction result = new TElXMLDOMProcessingInstruction(this);
        result.fNodeName = aTarget;
        result.fNodeValue = aValue;
        if ((result.fNodeName == null ? 0 : result.fNodeName.length()) == 0) throw new EXMLDOMSyntax(725045, "CreateProcessingInstruction w/ empty target");
        return result;
    }

    public TElXMLDOMEntityReference createEntityReference(String aName) {
        TElXMLDOMEntityReference result = new TElXMLDOMEntityReference(this);
        result.fNodeName = aName;
        if ((result.fNodeName == null ? 0 : result.fNodeName.length()) == 0) throw new EXMLDOMSyntax(725045, "CreateEntityReference w/ empty name");
        return result;
    }

    // Parses the optional XML declaration (version, encoding, standalone).
    public static final void $parseFromStream$2532$parseStartUp($SBXMLCore$$_fpc_nestedvars$805 $) {
        // The fields are reset first, so a document without a declaration ends with an empty
        // version, an empty encoding and standalone -1.
        $.$self.FXMLVersion = "";
        $.$self.FOriginalEncoding = "";
        $.$self.FStandAlone = -1;
        // The position before "<?xml" is kept so the parser can rewind when the text only looks
        // like a declaration.
        long lastPos = $.$self.parser().getLastPos();
        if (!$.$self.parser().checkFor("<?xml", false)) return;
        if (!SBXMLCore.isXMLblank($.$self.parser().getLast())) {
            // not a declaration, only a name starting with "<?xml": rewind
            $.$self.parser().setSPos(lastPos);
            $.$self.parser().nextChar();
            return;
        }
        $.$self.parser().skipBlank();
        // The version pseudo-attribute is mandatory and must come first.
        $.$self.parser().expectString("version");
        $.$self.parser().skipBlank();
        if (!$.$self.parser().checkFor("=", false)) $.$self.parser().raiseExc("ParseStartUp: \"=\" expected");
        $.$self.parser().skipBlank();
        // The opening quote character is reused as the expected closing string, so 'x' and "x" are
        // both accepted but a mismatched pair is rejected.
        char quote = $.$self.parser().getLast();
        if (quote != '\'' && quote != '"') $.$self.parser().raiseExc("ParseStartUp: quote expected"); else {
            $.$self.parser().nextChar();
            $.$self.FXMLVersion = $.$self.parser().getWhile(65536);
            $.$self.parser().expectString(system.fpc_uchar_to_unicodestr(quote));
        }
        $.$self.parser().skipBlank();
        if ($.$self.parser().checkFor("encoding", false)) {
            $.$self.parser().skipBlank();
            if (!$.$self.parser().checkFor("=", false)) $.$self.parser().raiseExc("ParseStartUp: \"=\" expected");
            $.$self.parser().skipBlank();
            quote = $.$self.parser().getLast();
            if (quote != '\'' && quote != '"') $.$self.parser().raiseExc("ParseStartUp: quote expected"); else {
                $.$self.parser().nextChar();
                // The encoding name must start with a letter.
                if (!SBXMLCore.isletter($.$self.parser().getLast())) $.$self.parser().raiseExc("ParseStartUp: expected letter (A-Z,a-z)");
                $.$self.FOriginalEncoding = $.$self.parser().getWhile(32768);
                $.$self.parser().expectString(system.fpc_uchar_to_unicodestr(quote));
                // The codec is changed only when the declared name differs from the current
                // codec's name ignoring case; for example, "UTF-8" declared on a stream read with
                // the utf-8 codec keeps that codec.
                if (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant($.$self.fEnc.getName()),
                        SBStrUtils.stringToLowerInvariant($.$self.FOriginalEncoding)) != 0) {
                    TElXMLCodec codec = TElXMLCodec.getCodec($.$self.FOriginalEncoding);
                    if (codec == null) $.$self.parser().raiseExc("ParseStartUp: invalid encoding name");
                    // By Java precedence this is !A || (!B && !C): the codec is kept, and the new
                    // one freed, only when the new codec is a Unicode codec and the current one is
                    // 8-bit or UTF-8. In every other case the decoder state is moved with
                    // migrateTo and the new codec is installed.
                    if (!(codec instanceof TElXMLUnicodeCodec) || !($.$self.fEnc instanceof TElXML8BitCodec)
                            && !($.$self.fEnc instanceof TElXMLUTF8Codec)) {
                        $.$self.fEnc.migrateTo(codec);
                        SBUtils.freeAndNil(new Object[] {$.$self.fEnc});
                        $.$self.fEnc = codec;
                        // The document and the parser must be switched together, otherwise the
                        // parser would keep reading through the freed codec.
                        $.$self.parser().fDocEnc = codec;
                    } else  
                        SBUtils.freeAndNil(new Object[] {codec});
                }
            }
        }
        $.$self.parser().skipBlank();
        if ($.$self.parser().checkFor("standalone", false)) {
            $.$self.parser().skipBlank();
            if (!$.$self.parser().checkFor("=", false)) $.$self.parser().raiseExc("ParseStartUp: \"=\" expected");
            $.$self.parser().skipBlank();
            quote = $.$self.parser().getLast();
            if (quote == '\'' || quote == '"') {
                $.$self.parser().nextChar();
                String q = system.fpc_uchar_to_unicodestr(quote);
                // "yes" or "no" must be followed directly by the matching quote; for example 'yes'
                // gives 1 and "no" gives 0.
                if ($.$self.parser().checkFor("yes" + q, false)) $.$self.FStandAlone = 1; else 
                    if ($.$self.parser().checkFor("no" + q, false)) $.$self.FStandAlone = 0; else 
                        $.$self.parser().raiseExc(q + "yes" + q + " or " + q + "no" + q + " expected");
            }
            $.$self.parser().skipBlank();
        }
        // The declaration must close with "?>" after optional blanks.
        $.$self.parser().expectString("?>");
    }

    @Override
    protected boolean parseFromStream(short aFlags, boolean KeepExisting) {
        $SBXMLCore$$_fpc_nestedvars$805 $ = new $SBXMLCore$$_fpc_nestedvars$805();
        $.$self = this;
        if (!KeepExisting) {
            $parseFromStream$2532$parseStartUp($);
            $.$self.parseInnerXMLFromStream(aFlags);
        } else  
            $.$self.reloadChildrenFromStream(aFlags);
        return true;
    }

    /**
     * Reads top-level constructs until the end of input. The code from checkForMulti picks the
     * node to build: 35 a document type (allowed once), 8 a processing instruction, 10 a comment,
     * 4 an element; anything else must be a non-empty run of text.
     */
    protected final void parseInnerXMLFromStream(short aFlags) {
        TElXMLDOMNode node = null;
        boolean seenDTD = false;
        String str = "";
        try {
            while ((!parser().seof())) {
                switch (parser().checkForMulti(new int[] {35, 8, 10, 4}, true)) {
                    case 35: 
                        if (seenDTD) parser().raiseExc("TElXMLDOMDocument: duplicate DTD");
                        node = new TElXMLDOMDocumentType(this);
                        // A node that fails to parse is freed before the error is raised, so it is
                        // never appended.
                        if (!node.parseFromStream(aFlags, false)) {
                            Object[] os = {node};
                            SBUtils.freeAndNil(os);
                            node = (TElXMLDOMNode) os[0];
                            parser().raiseExc("TElXMLDOMDocument: DTD parsing error");
                        }
                        appendChild(node);
                        seenDTD = true;
                        continue;
                    case 8: 
                        node = createProcessingInstruction(" ", "");
                        break;
                    case 10: 
                        node = createComment("");
                        break;
                    case 4: 
                        node = createElementNS("", " ");
                        break;
                    default: 
                        // When no text can be read either, the input holds something this loop
                        // cannot place, and parsing stops with an error.
                        str = parser().getWhile(1);
                        if ((str == null ? 0 : str.length()) == 0) parser().raiseExc("TElXMLDOMDocument: element expected");
                        appendChild(fOwnerDocument.createTextNode(str));
                        continue;
                }
                if (!node.parseFromStream(aFlags, false)) {
                    Object[] os = {node};
                    SBUtils.freeAndNil(os);
                    node = (TElXMLDOMNode) os[0];
                    parser().raiseExc("TElXMLDOMDocument: parsing error");
                }
                appendChild(node);
            }
            // When the parser reports that its last character was not used, a final text node is
            // appended and asked to parse that remaining input.
            if (!parser().FLastCharUsed) {
                node = fOwnerDocument.createTextNode("");
                appendChild(node);
                if (!node.parseFromStream(aFlags, false)) {
                    parser().raiseExc("TElXMLDOMDocument: parsing error");
                }
            }
        } finally {
            str = "";
        }
    }

    /**
     * Uses a UTF-8 default with automatic encoding detection.
     */
    public final void loadFromStream(TElStream aStream) {
        loadFromStream(aStream, "", true);
    }

    /**
     * Frees the previous codec and parser, removes the children from the tail, reads through a
     * UTF-8 codec (the parser gets "utf-8" when DefaultEncoding is empty), and frees the codec and
     * parser again at the end. fParser is therefore null after this load.
     */
    public final void loadFromStream(TElStream aStream, String DefaultEncoding, boolean AutoCheckEncoding) {
        Object[] os = {fEnc};
        SBUtils.freeAndNil(os);
        fEnc = (TElXMLCodec) os[0];
        Object[] os1 = {fParser};
        SBUtils.freeAndNil(os1);
        fParser = (TElXMLParser) os1[0];
        while ((fLastChild != null)) removeChild(fLastChild);
        fEnc = new TElXMLUTF8Codec();
        fEnc.setStream(aStream);
        if ((DefaultEncoding == null ? 0 : DefaultEncoding.length()) <= 0) fParser = new TElXMLParser(this, true, "utf-8", AutoCheckEncoding); else  
            fParser = new TElXMLParser(this, true, DefaultEncoding, AutoCheckEncoding);
        safeParseFromStream(SBXMLCore.LoadAllData, false);
        Object[] os2 = {fEnc};
        SBUtils.freeAndNil(os2);
        fEnc = (TElXMLCodec) os2[0];
        Object[] os3 = {fParser};
        SBUtils.freeAndNil(os3);
        fParser = (TElXMLParser) os3[0];
    }

    public final void loadFromStream(TElStream aStream, boolean AcquireCodec, short aFlags) {
        loadFromStream(aStream, AcquireCodec, aFlags, "", true);
    }

    /**
     * Unlike the other overload, this one passes the caller's aFlags and keeps the codec and
     * parser alive afterwards. That leaves fEnc set, so setInnerXML later restores the stream
     * position. With AcquireCodec the stream is given to the codec's constructor instead of
     * setStream.
     */
    public final void loadFromStream(TElStream aStream, boolean AcquireCodec, short aFlags, String DefaultEncoding, boolean AutoCheckEncoding) {
        Object[] os = {fEnc};
        SBUtils.freeAndNil(os);
        fEnc = (TElXMLCodec) os[0];
        Object[] os1 = {fParser};
        SBUtils.freeAndNil(os1);
        fParser = (TElXMLParser) os1[0];
        while ((fLastChild != null)) removeChild(fLastChild);
        if (!AcquireCodec) {
            fEnc = new TElXMLUTF8Codec();
            fEnc.setStream(aStream);
        } else  
            fEnc = new TElXMLUTF8Codec(aStream);
        if ((DefaultEncoding == null ? 0 : DefaultEncoding.length()) <= 0) fParser = new TElXMLParser(this, true, "utf-8", AutoCheckEncoding); else  
            fParser = new TElXMLParser(this, true, DefaultEncoding, AutoCheckEncoding);
        safeParseFromStream(aFlags, false);
    }

    /**
     * Entity lookup is delegated to the DOCTYPE; without one the result is the empty XML string.
     */
    public final String lookupEntityByRef(String aRef) {
        String result = SBXMLDefs.EmptyXMLString;
        TElXMLDOMDocumentType dt = getDocumentType();
        return dt != null ? dt.lookupEntityByRef(aRef) : result;
    }

    /**
     * Each top-level child re-parses itself with KeepExisting true; this does not clear or rebuild
     * the child list.
     */
    public final void reloadAll() {
        TElXMLDOMNode n = getFirstChild();
        while ((n != null)) {
            n.parseFromStream(SBXMLCore.LoadAllData, true);
            n = n.getNextSibling();
        }
    }

    public static final String $internalSaveToStream$2536$tStandAlone($SBXMLCore$$_fpc_nestedvars$806 $) {
        // Called only when FStandAlone is above -1, so 1 gives "yes" and 0 gives "no".
        return $.$self.FStandAlone > 0 ? "yes" : "no";
    }

    /**
     * Writes the optional declaration and then the children through the parser; the encoding name
     * comes from fOEnc when a save installed one, and from fEnc otherwise.
     */
    @Override
    protected void internalSaveToStream(short aFlags) {
        $SBXMLCore$$_fpc_nestedvars$806 $ = new $SBXMLCore$$_fpc_nestedvars$806();
        $.$self = this;
        String enc = "";
        String ver = "";
        try {
            if (($.$self.parser().fOEnc == null)) $.$self.fEnc.writeStartup(); else  
                $.$self.parser().fOEnc.writeStartup();
            enc = $.$self.parser().fOEnc == null ? $.$self.fEnc.getName() : $.$self.parser().fOEnc.getName();
            // Flags 1, 2, 3, 4, 6 and 7 are the modes this method treats as canonical: they
            // require a utf-8 or utf-16 output encoding and also suppress the declaration below.
            if (((aFlags == 1) || (aFlags == 2) || (aFlags == 3) || (aFlags == 4) || (aFlags == 6) || (aFlags == 7))) {
                if (((system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(enc), "utf-8") != 0) && (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(enc), "utf-16") != 0))) throw new EElXMLEncodingError(725055, "Canonical form must be encoded in UTF-8");
            }
            ver = $.$self.FXMLVersion;
            // An empty version is upgraded to "1.0" only when the output encoding differs from the
            // original one. With an empty original this happens only for non-UTF-8 output: a
            // parsed document without a declaration saved as utf-8 gets no declaration, while
            // saving it under another encoding writes version "1.0" with that encoding.
            if ((ver == null ? 0 : ver.length()) == 0) if ((system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant($.$self.FOriginalEncoding), SBStrUtils.stringToLowerInvariant(enc)) != 0)) {
                if ((($.$self.FOriginalEncoding == null ? 0 : $.$self.FOriginalEncoding.length()) <= 0)) {
                    if ((($.$self.FOriginalEncoding == null ? 0 : $.$self.FOriginalEncoding.length()) == 0) && (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(enc), "utf-8") != 0))   ver = "1.0";
                } else  
                    ver = "1.0";
            }
            if (((ver == null ? 0 : ver.length()) > 0) && ((aFlags != 1) && (aFlags != 2) && (aFlags != 3) && (aFlags != 4) && (aFlags != 6) && (aFlags != 7))) {
                $.$self.parser().write((("" + "<?xml version=\"") + ver + "\""));
                // The declaration names the output codec's encoding, not FOriginalEncoding.
                if ((enc == null ? 0 : enc.length()) > 0) $.$self.parser().write((("" + " encoding=\"") + enc + "\""));
                if ($.$self.FStandAlone > -1) $.$self.parser().write((("" + " standalone=\"") + $internalSaveToStream$2536$tStandAlone($) + "\""));
                $.$self.parser().write("?>");
                // Flags 0 and 5 put the first child directly after "?>"; the other non-canonical
                // flags add a line feed.
                if ((aFlags != 0) && (aFlags != 5)) $.$self.parser().write((char) 10);
            }
            $.$self.saveChildrenToStream(aFlags);
        } finally {
            enc = "";
            ver = "";
        }
    }

    public final void loadFromFile(String aFileName) {
        loadFromFile(aFileName, "", true);
    }

    public final void loadFromFile(String aFileName, String DefaultEncoding, boolean AutoCheckEncoding) {
        // The file is opened for reading and freed here, which is possible because this load
        // overload releases its codec when it finishes.
        TElFileStream s = new TElFileStream(aFileName, "r", false);
        try {
            loadFromStream(s, DefaultEncoding, AutoCheckEncoding);
        } finally {
            SBUtils.freeAndNil(new Object[] {s});
        }
    }

    public final void loadFromFile(String aFileName, short aFlags) {
        loadFromFile(aFileName, aFlags, "", true);
    }

    public final void loadFromFile(String aFileName, short aFlags, String DefaultEncoding, boolean AutoCheckEncoding) {
        // The stream is not freed here; it is handed to the codec through the AcquireCodec path,
        // and that codec outlives the call.
        loadFromStream(new TElFileStream(aFileName, "r", false), true, aFlags, DefaultEncoding, AutoCheckEncoding);
    }

    public final void saveToFile(String aFileName) {
        saveToFile(aFileName, (short) (0), "");
    }

    public final void saveToFile(String aFileName, short aFlags) {
        saveToFile(aFileName, aFlags, "");
    }

    public final void saveToFile(String aFileName, short aFlags, TElXMLCodec AcquireCodec) {
        TElFileStream s = new TElFileStream(aFileName, "rw", false);
        try {
            // Truncating first keeps a shorter document from leaving bytes of an older, longer
            // file behind.
            s.setSize(0);
            saveToStream(s, aFlags, AcquireCodec);
        } finally {
            SBUtils.freeAndNil(new Object[] {s});
        }
    }

    public final void saveToFile(String aFileName, short aFlags, String OutputEncoding) {
        TElFileStream s = new TElFileStream(aFileName, "rw", false);
        try {
            s.setSize(0);
            saveToStream(s, aFlags, OutputEncoding);
        } finally {
            SBUtils.freeAndNil(new Object[] {s});
        }
    }

    public final void saveToStream(TElStream aStream) {
        saveToStream(aStream, (short) (0), "");
    }

    public final void saveToStream(TElStream aStream, short aFlags) {
        saveToStream(aStream, aFlags, "");
    }

    /**
     * A caller-supplied codec is used as given, without FWriteBOM, and is flushed and detached
     * afterwards but not freed. The default UTF-8 codec created here gets FWriteBOM and is freed
     * when the save ends.
     */
    public final void saveToStream(TElStream aStream, short aFlags, TElXMLCodec AcquireCodec) {
        if ((fParser == null)) {
            fParser = new TElXMLParser(this, false, "", true);
        }
        if (AcquireCodec != null)   fParser.fOEnc = AcquireCodec; else  {
            fParser.fOEnc = new TElXMLUTF8Codec();
            fParser.fOEnc.setWriteBOM(FWriteBOM);
        }
        fParser.fOEnc.setStream(aStream);
        try {
            safeSaveToStream(aFlags);
        } finally {
            if (AcquireCodec != null) {
                AcquireCodec.flush();
                fParser.fOEnc = null;
            } else {
                Object[] os = {fParser.fOEnc};
                SBUtils.freeAndNil(os);
                fParser.fOEnc = (TElXMLCodec) os[0];
            }
        }
    }

    public final void saveToStream(TElStream aStream, short aFlags, String OutputEncoding) {
        if ((fParser == null)) {
            fParser = new TElXMLParser(this, false, "", true);
        }
        // An empty name selects UTF-8; otherwise the codec is looked up by name. In both cases the
        // codec belongs to this call and is freed in the finally block.
        if ((OutputEncoding == null ? 0 : OutputEncoding.length()) <= 0) {
            fParser.fOEnc = new TElXMLUTF8Codec();
        } else  
            fParser.fOEnc = TElXMLCodec.getCodec(OutputEncoding);
        fParser.fOEnc.setWriteBOM(FWriteBOM);
        fParser.fOEnc.setStream(aStream);
        try {
            safeSaveToStream(aFlags);
        } finally {
            Object[] os = {fParser.fOEnc};
            SBUtils.freeAndNil(os);
            fParser.fOEnc = (TElXMLCodec) os[0];
        }
    }

    /**
     * Virtual class constructor: it builds a procedure variable that calls the static method
     * create__fpcvirtualclassmethod__ by name on cls and returns its result.
     */
    public static TElXMLDOMDocument create(Class<? extends TElXMLDOMDocument> cls) {
        return new TElXMLDOMDocument.__fpc_virtualclassmethod_pv_t877(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).invoke();
    }
    
    public static TElXMLDOMDocument create__fpcvirtualclassmethod__(Class<? extends TElXMLDOMDocument> cls) {
        // The base version ignores cls and always builds a plain TElXMLDOMDocument.
        return new TElXMLDOMDocument(); 
    }
    
    private static final class __fpc_virtualclassmethod_pv_t877 extends FpcBaseProcVarType {
        public __fpc_virtualclassmethod_pv_t877() {
            super();
        }
        
        public __fpc_virtualclassmethod_pv_t877(final Object aobject, final String amethodname, final Class[] aargs) {
            super(aobject, amethodname, aargs);
        }
        
        public __fpc_virtualclassmethod_pv_t877(final TMethod intfdelegate) {
            super(intfdelegate);
        }
        
        public final TElXMLDOMDocument invoke() {
            return (TElXMLDOMDocument) invokeObjectFunc(new Object[0]);
        }
    }

    protected TElXMLDOMDocument(TElXMLDOMDocument aOwnerDocument) {
        super(aOwnerDocument); 
    }
    @Override
    public TElXMLDOMNode getFirstChild() { return fFirstChild; }
    public TElXMLDOMImplementation getImpl() { return fImplementation; }
    @Override
    public TElXMLDOMNode getLastChild() { return fLastChild; }
    @Override
    public String getLocalName() { return "#document"; }
    /**
     * 9 is the DOM node type for a document, matching the type 1 and type 10 checks used above for
     * elements and document types.
     */
    @Override
    public int getNodeType() { return 9; }
    public String getOriginalEncoding() { return FOriginalEncoding; }
    public String getVersion() { return FXMLVersion; }
    public boolean getWriteBOM() { return FWriteBOM; }
    public TElXMLDOMAttr getXmlNS() { return FXmlNS; }
    @Override
    protected void setFirstChild(TElXMLDOMNode value) { fFirstChild = value; }
    @Override
    protected void setLastChild(TElXMLDOMNode value) { fLastChild = value; }
    public void setVersion(String value) { FXMLVersion = value; }
    public void setWriteBOM(boolean value) { FWriteBOM = value; }
    static {
        fpc_init_typed_consts_helper();
    }
    /**
     * Has an empty body; the static block calls it once when the class loads.
     */
    public static void fpc_init_typed_consts_helper() {
    }
}
