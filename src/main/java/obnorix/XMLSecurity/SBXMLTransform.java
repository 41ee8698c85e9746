/*
 * Keeps a process-wide registry of transform classes, and offers helpers that turn DOM nodes or
 * node lists into canonical UTF-8 bytes, parse bytes back into a document, and run XPath queries.
 * The registry is a list guarded by a shared-resource lock. Registration and removal take the
 * write side, and lookup by algorithm URI takes the read side. initialize runs from the static
 * block and fills the registry with six built-in transforms on its first call only. For node sets,
 * convertNodesToList copies the selected nodes under a placeholder parent and records a context
 * node per copy, and transformNodesToData then serializes that list using those contexts.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSharedResource;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;
import obnorix.XML.TElXPath;
import obnorix.XML.TSBXPathCustomFunctionEvent;

public final class SBXMLTransform {
    static boolean DefaultEnvelopedSignatureTransformStrictMode = true;
    static final byte DefaultNodeListRootName = 32;
    /**
     * Registered transform classes, in registration order. findTransformClass returns the first
     * one that supports a URI, so this order decides which class wins when several match.
     */
    static ArrayList G_KnownTransform;
    /**
     * Lock for G_KnownTransform: writes take it exclusively and lookups take it shared.
     */
    static TElSharedResource G_KnownTransformSynchronizer;
    public static final String SFXMLCantApplyTransformToBinary = "Cann\'t apply {0} transform to binary data. ({1})";
    static final String SXMLBadCanonicalizationMethod = "Bad canonicalization method.";
    static final String SXMLBadTransformAlgorithm = "Bad transform algorithm.";
    static final String SXMLFailedBase64Transform = "Transform from Base64 failed.";
    static final byte SXMLPrefixListSeparator = 32;
    static final String SXMLTransformAlreadyRegistered = "Transform already registered.";
    static final String SXMLUnsupportedTransform = "Unsupported transform.";
    public static final short tdtBinary = 1;
    public static final short tdtNode = 2;
    public static final short tdtNodes = 4;
    public static final short xfIntersect = 1;
    public static final short xfSubtract = 2;
    public static final short xfUnion = 4;
    /**
     * Set before internalInitialize starts, so later calls to initialize never run the setup a
     * second time, even if the first run did not finish.
     */
    static boolean Initialized;

    static {
        initialize();
    }

    /**
     * Serializes one node to canonical XML and encodes it as UTF-8. A null node gives an empty
     * array. In modes 3 and 4 the overload that takes a prefix-list argument is used. In other
     * modes an element is serialized relative to the given context node, and any other node type
     * is serialized on its own.
     */
    static final byte[] transformNodeToData(TElXMLDOMNode node, TElXMLDOMNode context, short forceSignedAttributes) {
        byte[] result;
        if (node != null) {
            String tmp1 = "";
            try {
                if ((forceSignedAttributes == 3) || (forceSignedAttributes == 4)) {
                    tmp1 = node.getOuterXMLCanonical(forceSignedAttributes, "");
                } else {
                    if (!(node instanceof TElXMLDOMElement)) {
                        tmp1 = node.getOuterXMLCanonical(forceSignedAttributes);
                    } else {
                        tmp1 = (( TElXMLDOMElement) node).getOuterXMLCanonical(forceSignedAttributes, context);
                    }
                }
                result = SBStrUtils.strToUTF8(tmp1);
            } finally {
                // Hands the intermediate string to SBUtils.releaseString whether or not
                // serialization threw.
                String[] tmp2 = new String[1];
                system.fpc_initialize_array_unicodestring(tmp2, 0);
                tmp2[0] = tmp1;
                SBUtils.releaseString(tmp2);
                String tmp3 = tmp2[0];
            }
        } else {
            result = new byte[0];
        }
        return result;
    }

    /**
     * Parses bytes into a new document that the caller then owns. Null or empty data returns an
     * empty document and never creates a stream.
     */
    public static final TElXMLDOMDocument loadDocumentFromData(byte[] data) {
        TElXMLDOMDocument result = new TElXMLDOMDocument();
        try {
            if ((data != null ? data.length : 0) != 0) {
                TElMemoryStream ms = new TElMemoryStream();
                try {
                    ms.write(data, 0, data != null ? data.length : 0);
                    // Rewinds after writing; otherwise loadFromStream would begin reading at the
                    // end of the stream and see no data.
                    ms.setPosition(0);
                    result.loadFromStream(ms);
                } finally {
                    Object[] tmp0_ = new Object[1];tmp0_[0] = ms;
                    SBUtils.freeAndNil(tmp0_);
                    TElMemoryStream tmp1_ = ( TElMemoryStream) tmp0_[0];
                }
            }
        } catch (Throwable e) {
            // On any failure the partly loaded document is freed before rethrowing, so the caller
            // never receives it.
            Object[] tmp2_ = new Object[1];tmp2_[0] = result;
            SBUtils.freeAndNil(tmp2_);
            TElXMLDOMDocument tmp3_ = ( TElXMLDOMDocument) tmp2_[0];
            throw e;
        }
        return result;
    }

    /**
     * Evaluates xPath from node and returns a new node set that the caller owns. The XPath engine
     * is freed on every path out. onCustomFunction and namespaces must be non-null, because both
     * are dereferenced before the query runs. The handler is deep-copied into a fresh event object
     * before it is installed on the query.
     */
    static final TElXMLNodeSet selectNodes(TElXMLDOMNode node, String xPath, TElXMLNamespaceMap namespaces, TSBXPathCustomFunctionEvent onCustomFunction) {
        TSBXPathCustomFunctionEvent tmp0_ = new TSBXPathCustomFunctionEvent();
        onCustomFunction.fpcDeepCopy(tmp0_);
        TElXPath q = new TElXPath();
        try {
            TElXMLNodeSet result = new TElXMLNodeSet(false);
            if (namespaces.findNamespace("").length() > 0) {
                namespaces.addNamespace("", "");
            }
            q.setOnCustomFunction(tmp0_);
            q.processQuery(xPath, result, node, namespaces, null);
            return result;
        } finally {
            Object[] tmp1_ = new Object[1];tmp1_[0] = q;
            SBUtils.freeAndNil(tmp1_);
            TElXPath tmp2_ = ( TElXPath) tmp1_[0];
        }
    }

    // Clones the node together with those of its descendants that belong to the collected node set.
    public static final TElXMLDOMNode addNodes(NodeCollector nodeCol, TElXMLDOMNode node) {
        TElXMLDOMNode result;
        // Makes a shallow clone, then adds only the children that are in the set, recursing so
        // each kept child brings its own kept descendants. A child outside the set is dropped with
        // its whole subtree, even if deeper nodes are in the set.
        result = node.cloneNode(false);
        TElXMLDOMNode child = node.getFirstChild();
        while (child != null) {
            if (nodeCol.Nodes.hasNode(child)) {
                result.appendChild(addNodes(nodeCol, child), true);
            }
            child = child.getNextSibling();
        }
        return result;
    }

    /**
     * Appends top-level copies of the node set to the fragment held in nodeList[0], and grows
     * resultNodes[0] by one context node per copy. The arrays act as one-element holders so the
     * method can replace their contents. If nodeList[0] is null, a new list is created under a
     * placeholder element of the first node's document.
     */
    static final void convertNodesToList(TElXMLNodeSet nodes,  TElXMLDOMNode [] usedNodes,  TElXMLDOMNodeList [] nodeList,  TElXMLDOMNode [][] resultNodes) {
        NodeCollector nodeCol = new NodeCollector();
        nodeCol.Nodes = nodes;
        // A null or empty set leaves all three outputs untouched.
        if ((nodeCol.Nodes != null) && (nodeCol.Nodes.getCount() > 0)) {
            TElXMLDOMNode parent = null;
            // Writing starts after any existing entries, so repeated calls accumulate. For
            // example, 2 existing entries and a set of 5 nodes with 3 top-level ones: the array
            // grows to 7, then is trimmed to 5.
            int index = ((resultNodes[0]) != null) ? (resultNodes[0]).length : 0;
            resultNodes[0] = ( TElXMLDOMNode []) system.fpc_setlength_dynarr_generic(resultNodes[0], new TElXMLDOMNode[index + nodeCol.Nodes.getCount()], false, true);
            TElXMLDOMNodeList fragment = nodeList[0];
            if (fragment == null) {
                parent = nodeCol.Nodes.getNode(0).getOwnerDocument().createElement(" ");
                nodeList[0] = new TElXMLDOMNodeList(parent, true);
            } else {
                // An existing list is extended under the parent of its first node, so that list
                // must not be empty.
                parent = fragment.getFirstNode().getParentNode();
            }
            {
                int i = 0;
                int stop = nodeCol.Nodes.getCount() - 1;
                if (i <= stop) {
                    do {
                        TElXMLDOMNode workNode = nodeCol.Nodes.getNode(i);
                        // Only top-level nodes of the set are copied; their selected descendants follow via addNodes.
                        if (!(workNode instanceof TElXMLDOMAttr) && !nodeCol.Nodes.hasNode(workNode.getParentNode())) {
                            // Without usedNodes, each copy's context is the parent of the selected
                            // node. Otherwise the context is the caller's entry at the node's
                            // position i in the set.
                            if (((usedNodes != null ? usedNodes.length : 0)) == 0) {
                                TElXMLDOMNode oldDoc = workNode.getParentNode();
                                resultNodes[0][index] = oldDoc;
                            } else {
                                resultNodes[0][index] = usedNodes[i];
                            }
                            index++;
                            parent.appendChild(addNodes(nodeCol, workNode));
                        }
                    } while (i++ != stop);
                }
            } 
            // Trims the worst-case allocation down to the number of copies actually made.
            resultNodes[0] = ( TElXMLDOMNode []) system.fpc_setlength_dynarr_generic(resultNodes[0], new TElXMLDOMNode[index], false, true);
        }
    }

    /**
     * Concatenates the canonical form of every node in the list into one UTF-8 array. A null list
     * gives an empty array. When usedNodes is given, it runs parallel to the list and supplies
     * each node's context; index advances for every node, including skipped ones.
     */
    static final byte[] transformNodesToData(TElXMLDOMNodeList nodes, TElXMLDOMNode[] usedNodes, short mode, String inclusivePrefix) {
        byte[] result;
        StringBuilder inc = new StringBuilder();
        String tmp1 = "";
        try {
            if (nodes != null) {
                int cnt = nodes.getLength();
                TElXMLDOMNode tmp = nodes.getFirstNode();
                int index = 0;
                // Set once an element has been written: comments and PIs before it get a trailing newline, after it a leading one.
                boolean nodesReady = false;
                while (tmp != null) {
                    if (!(tmp instanceof TElXMLDOMElement)) {
                        // With a nonzero mode, text nodes (DOM type 3) whose context is a whole
                        // document are left out of the output.
                        if ((mode != 0) && ((usedNodes != null ? usedNodes.length : 0) != 0) && (usedNodes[index] instanceof TElXMLDOMDocument) && (tmp.getNodeType() == 3)) {
                            tmp = nodes.getNextNode(tmp);
                            index++;
                            continue;
                        }
                        tmp1 = tmp.getOuterXMLCanonical(mode);
                        // DOM types 8 and 7 are comments and processing instructions. For example,
                        // a comment a before root r gives "<!--a-->\n<r/>", and the same comment
                        // after r gives "<r/>\n<!--a-->".
                        if ((tmp1.length() > 0) && (mode != 0) && ((usedNodes != null ? usedNodes.length : 0) != 0) && (usedNodes[index] instanceof TElXMLDOMDocument) && ((tmp.getNodeType() == 8) || (tmp.getNodeType() == 7))) {
                            if (!nodesReady) {
                                inc.append(tmp1);
                                inc.append((char) 0x0a);
                            } else {
                                inc.append((char) 0x0a);
                                inc.append(tmp1);
                            }
                        } else {
                            inc.append(tmp1);
                        }
                    } else {
                        // Modes 3 and 4 also receive the inclusive prefix list.
                        if ((mode == 3) || (mode == 4)) {
                            if (((usedNodes != null ? usedNodes.length : 0)) == 0) {
                                tmp1 = tmp.getOuterXMLCanonical(mode, inclusivePrefix);
                            } else {
                                // A document context is passed as null when the list holds more
                                // than one node; a single-node list keeps the document as its
                                // context.
                                tmp1 = (( TElXMLDOMElement) tmp).getOuterXMLCanonical(mode, inclusivePrefix, ( (usedNodes[index] instanceof TElXMLDOMDocument) && (cnt > 1) ) ? null : usedNodes[index]);
                            }
                        } else {
                            if (((usedNodes != null ? usedNodes.length : 0)) == 0) {
                                tmp1 = tmp.getOuterXMLCanonical(mode);
                            } else {
                                tmp1 = (( TElXMLDOMElement) tmp).getOuterXMLCanonical(mode, ( (usedNodes[index] instanceof TElXMLDOMDocument) && (cnt > 1) ) ? null : usedNodes[index]);
                            }
                        }
                        inc.append(tmp1);
                        nodesReady = true;
                    }
                    index++;
                    tmp = nodes.getNextNode(tmp);
                }
            }
            result = SBStrUtils.strToUTF8(inc.toString());
        } finally {
            String[] tmp2 = new String[1];
            system.fpc_initialize_array_unicodestring(tmp2, 0);
            tmp2[0] = tmp1;
            SBUtils.releaseString(tmp2);
            String tmp3 = tmp2[0];
        }
        return result;
    }

    /**
     * Wraps node in a list backed by a new placeholder element from node's document, so node must
     * have an owner document.
     */
    public static final TElXMLDOMNodeList nodeToNodeList(TElXMLDOMNode node) {
        TElXMLDOMNode fragment = node.getOwnerDocument().createElement(" ");
        TElXMLDOMNodeList result = new TElXMLDOMNodeList(fragment, true);
        fragment.appendChild(node);
        return result;
    }

    /**
     * Adds a transform class under its default algorithm URI. It raises EElXMLTransformError if
     * any registered class already supports that URI.
     */
    public static final void registerTransformClass(Class<? extends TElXMLTransform> transformClass) {
        if ((G_KnownTransform == null) || (G_KnownTransformSynchronizer == null)) {
            initialize();
        }
        // The check asks every registered class through isTransformAlgorithmSupported, so a clash
        // with any URI an existing class accepts counts, not only a clash with its default URI.
        if (findTransformClass(TElXMLTransform.getDefaultTransformAlgorithmURI(transformClass)) != null) {
            throw new EElXMLTransformError(725509, SXMLTransformAlreadyRegistered);
        }
        G_KnownTransformSynchronizer.waitToWrite();
        try {
            G_KnownTransform.add_2(transformClass);
        } finally {
            G_KnownTransformSynchronizer.done();
        }
    }

    /**
     * Removes the first registered class whose default URI equals that of transformClass. It does
     * nothing if the registry was never created or no entry matches.
     */
    public static final void unregisterTransformClass(Class<? extends TElXMLTransform> transformClass) {
        if (G_KnownTransform == null) {
            return;
        }
        if (G_KnownTransformSynchronizer == null) {
            return;
        }
        G_KnownTransformSynchronizer.waitToWrite();
        String transformURI = "";
        try {
            transformURI = TElXMLTransform.getDefaultTransformAlgorithmURI(transformClass);
            int i = 0;
            int stop = G_KnownTransform.getCount() - 1;
            if (i <= stop) {
                do {
                    if (system.fpc_unicodestr_compare_equal(TElXMLTransform.getDefaultTransformAlgorithmURI(( Class) G_KnownTransform.getItem(i)), transformURI) == 0) {
                        G_KnownTransform.removeAt(i);
                        // Stopping after one removal also keeps the loop from running past the end
                        // of the shortened list, since the bound was computed beforehand.
                        break;
                    }
                } while (i++ != stop);
            }
        } finally {
            G_KnownTransformSynchronizer.done();
            String[] tmp0_ = new String[1];
            system.fpc_initialize_array_unicodestring(tmp0_, 0);
            tmp0_[0] = transformURI;
            SBUtils.releaseString(tmp0_);
            String tmp1_ = tmp0_[0];
        }
    }

    /**
     * Returns the first registered class that reports support for transformURI, or null. It does
     * not call initialize itself; the static initializer has already filled the registry, because
     * Java runs it before any static method of the class.
     */
    public static final Class findTransformClass(String transformURI) {
        G_KnownTransformSynchronizer.waitToRead();
        try {
            int i = 0;
            int stop = G_KnownTransform.getCount() - 1;
            if (i <= stop) {
                do {
                    if (TElXMLTransform.isTransformAlgorithmSupported(( Class) G_KnownTransform.getItem(i), transformURI)) {
                        return ( Class) G_KnownTransform.getItem(i);
                    }
                } while (i++ != stop);
            }
            return null;
        } finally {
            G_KnownTransformSynchronizer.done();
        }
    }

    /**
     * Creates the list and the lock before registering anything, so registerTransformClass finds
     * both and does not call back into initialize. The registration order below is also the lookup
     * order.
     */
    static final void internalInitialize() {
        G_KnownTransform = new ArrayList();
        G_KnownTransformSynchronizer = new TElSharedResource();
        SBUtils.registerGlobalObject(G_KnownTransform);
        SBUtils.registerGlobalObject(G_KnownTransformSynchronizer);
        registerTransformClass( TElXMLNullTransform.class);
        registerTransformClass( TElXMLBase64Transform.class);
        registerTransformClass( TElXMLC14NTransform.class);
        registerTransformClass( TElXMLEnvelopedSignatureTransform.class);
        registerTransformClass( TElXMLXPathTransform.class);
        registerTransformClass( TElXMLXPathFilter2Transform.class);
    }

    public static final void initialize() {
        if (!Initialized) {
            Initialized = true;
            internalInitialize();
        }
    }

    static final void internalFinalize() {
    }

    private static final void finalizeUnit() {
        internalFinalize();
    }
}
