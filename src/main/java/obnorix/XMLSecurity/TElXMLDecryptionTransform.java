/*
 * Implements the XML decryption transform: decrypt clones the input node, puts a numbered
 * placeholder text node in place of each element that getEncryptedDataElements returns, and strips
 * any leftover xenc:EncryptedData elements. It then serializes the clone as canonical XML and
 * reparses it into the owner document, so the original tree is not modified. Next it decrypts each
 * original encrypted element through decryptXML, repeatedly unwraps any encrypted elements inside
 * the plaintext, and puts the result where the matching placeholder was. decryptXML tries FKeyData
 * first, then asks the FOnKeyData handler for keys until decryption succeeds or the handler gives
 * up. The node-based transformData overloads clear earlier results and fill FTransformedNodes and
 * FReferenceNodes in parallel, while binary input is rejected.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;
import obnorix.XML.TElXMLDOMText;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

// Decryption transform element.
public class TElXMLDecryptionTransform extends TElXMLCustomDecryptionTransform
{
    /**
     * Returns the decrypted form of node as new nodes owned by node's document. The placeholder
     * index i ties each encrypted element in the clone to entry i of encDataElements, which still
     * points into the original tree and is what decryptXML reads.
     */
    protected final TElXMLDOMNodeList decrypt(TElXMLDOMNode node, TElXMLDOMNode transformRoot)
    {
        TElXMLDOMNodeList result = null;
        SBXMLEncNestedVars vars = new SBXMLEncNestedVars();
        String nodeAsStr;
        nodeAsStr = "";
        try
        {
            TElXMLDOMDocument xdoc = node.getOwnerDocument();
            TElXMLNodeSet encDataElements = getEncryptedDataElements(node);
            // With nothing to decrypt, the result is only a canonical copy of node, reparsed into
            // the same document.
            if (encDataElements.getCount() == 0)
            {
                if (!(node instanceof TElXMLDOMElement))
                    nodeAsStr = node.getOuterXMLCanonical((short) 1);
                else
                    nodeAsStr = ((TElXMLDOMElement)node).getOuterXMLCanonical((short) 1, transformRoot);
                result = SBXMLUtils.parseNodeListFromXMLString(nodeAsStr, xdoc);
                SBUtils.freeAndNil(new Object[] {encDataElements});
                return result;
            }

            // The clone takes all placeholder edits, so the original encrypted elements stay
            // intact for decryption later.
            node = node.cloneNode(true);
            TElXMLNodeSet nodeSet = getEncryptedDataElements(node);

            for (int i = 0; i <= (nodeSet.getCount() - 1); i++)
            {
                String res = "";
                // For example, the third encrypted element (i = 2) becomes the text
                // "ENCRYPTED_DATA_2".
                res = "ENCRYPTED_DATA_" + SBStrUtils.intToStr(i);

                // We insert res as a text node here. It will be replaced with XML after decryption.
                TElXMLDOMNode resNode = xdoc.createTextNode(res);
                // If node is itself the encrypted element, it has no parent to edit, so the whole
                // clone is replaced by the placeholder.
                if (nodeSet.getNode(i) != node)
                    nodeSet.getNode(i).getParentNode().replaceChild(resNode, nodeSet.getNode(i));
                else
                {
                    SBUtils.freeAndNil(new Object[] {node});
                    node = resNode;
                }
            }

            SBUtils.freeAndNil(new Object[] {nodeSet});
            nodeSet = null;
            TElXMLNamespaceMap xmlnsMgr = new TElXMLNamespaceMap();
            try
            {
                xmlnsMgr.addNamespace("xenc", "http://www.w3.org/2001/04/xmlenc#");
                // Removes every EncryptedData element still present after the placeholders went
                // in, so no ciphertext reaches the serialized copy.
                nodeSet = node.selectNodes("//xenc:EncryptedData");

                // Removing encryption elements.
                for (int i = 0; i <= (nodeSet.getCount() - 1); i++)
                {
                    // Elements already detached by an earlier removal are skipped.
                    if (nodeSet.getNode(i).getParentNode() != null)
                        nodeSet.getNode(i).getParentNode().removeChild(nodeSet.getNode(i));
                }
                SBUtils.freeAndNil(new Object[] {nodeSet});
                nodeSet = null;
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] {xmlnsMgr});
                xmlnsMgr = null;
            }

            // The round trip through canonical text creates a fresh subtree in xdoc, and the
            // placeholders survive it as plain text nodes.
            if (!(node instanceof TElXMLDOMElement))
                nodeAsStr = node.getOuterXMLCanonical((short) 1);
            else
                nodeAsStr = ((TElXMLDOMElement)node).getOuterXMLCanonical((short) 1, transformRoot);
            TElXMLDOMElement element = SBXMLUtils.parseElementFromXMLString(nodeAsStr, xdoc);

            for (int i = 0; i <= (encDataElements.getCount() - 1); i++)
            {
                String res = "";
                res = "ENCRYPTED_DATA_" + SBStrUtils.intToStr(i);
                // Finds placeholder i by an exact text match. If it is missing, the reparsed tree
                // lost it and the transform stops with an internal error.
                TElXMLDOMNode resNode = (TElXMLDOMText)decryptFindTextNode(vars, element, res);
                if (resNode == null)
                    throw new EElXMLTransformError(724993, "Transform internal error");

                TElXMLDOMNodeList list = null;
                try
                {
                    // A null result leaves this placeholder text in place and moves to the next
                    // one; the finally block still runs.
                    list = decryptXML((TElXMLDOMElement)encDataElements.getNode(i));
                    if (list == null)
                        continue;
                    int j = 0;
                    // j moves forward only when item j has no encrypted elements inside it.
                    // Otherwise those elements are decrypted and spliced in, and item j is checked
                    // again, so nested encryption layers are unwrapped until none remain.
                    while (list.getLength() > j)
                    {
                        TElXMLNodeSet curEncDataElements = getEncryptedDataElements(list.getItem(j));
                        if ((curEncDataElements != null) && (curEncDataElements.getCount() > 0))
                        {
                            for (int k = 0; k <= (curEncDataElements.getCount() - 1); k++)
                            {
                                TElXMLDOMNodeList curEncDataList = decryptXML((TElXMLDOMElement)curEncDataElements.getNode(k));

                                // When item j is itself the encrypted element, its plaintext
                                // clones go in front of it and it is removed. The break skips the
                                // rest of curEncDataElements, which were inside the node just
                                // replaced.
                                if (list.getItem(j) == curEncDataElements.getNode(k))
                                {
                                    if (list.getLength() == 0)
                                    {
                                        SBUtils.freeAndNil(new Object[] {list});
                                        list = curEncDataList;
                                    }
                                    else
                                    {
                                        TElXMLDOMNode parentNode = list.getItem(0).getParentNode();
                                        for (int l = 0; l <= (curEncDataList.getLength() - 1); l++)
                                            parentNode.insertBefore(curEncDataList.getItem(l).cloneNode(true), curEncDataElements.getNode(k));
                                        parentNode.removeChild(curEncDataElements.getNode(k));
                                        SBUtils.freeAndNil(new Object[] {curEncDataList});
                                    }
                                    break;
                                }
                                else
                                {
                                    // An encrypted descendant is replaced within its own parent by
                                    // clones of its plaintext, inserted in order before it.
                                    for (int l = 0; l <= (curEncDataList.getLength() - 1); l++)
                                        curEncDataElements.getNode(k).getParentNode().insertBefore(curEncDataList.getItem(l).cloneNode(true), curEncDataElements.getNode(k));
                                    curEncDataElements.getNode(k).getParentNode().removeChild(curEncDataElements.getNode(k));
                                }

                                SBUtils.freeAndNil(new Object[] {curEncDataList});
                            }
                        }
                        else
                            j++;
                        SBUtils.freeAndNil(new Object[] {curEncDataElements});
                    }

                    // When the placeholder is the root of the reparsed result, there is no parent
                    // to splice into, so the decrypted list itself is returned.
                    if (element == resNode)
                    {
                        SBUtils.freeAndNil(new Object[] {element});
                        result = list;
                        return result;
                    }
                    // Clones of the decrypted nodes go in front of the placeholder in order, and
                    // then the placeholder is removed.
                    for (int l = 0; l <= (list.getLength() - 1); l++)
                        resNode.getParentNode().insertBefore(list.getItem(l).cloneNode(true), resNode);
                    resNode.getParentNode().removeChild(resNode);
                    SBUtils.freeAndNil(new Object[] {list});
                }
                finally
                {
                    list = null;
                }
            }

            result = SBXMLTransform.nodeToNodeList(element);
            return result;
        }
        finally
        {
            // Runs on every exit, including early returns and exceptions.
            SBUtils.releaseString(new String[] {nodeAsStr});
        }
    }

    /**
     * Depth-first, pre-order search for a text node whose data exactly equals substring. It
     * returns the first match or null.
     */
    public static final TElXMLDOMNode decryptFindTextNode(SBXMLEncNestedVars vars, TElXMLDOMNode node, String substring)
    {
        TElXMLDOMNode result = null;
        // 3 is the text node type
        if (node.getNodeType() == 3 && system.fpc_unicodestr_compare_equal(((TElXMLDOMText)node).getData(), substring) == 0)
            return node;

        TElXMLDOMNode child = node.getFirstChild();
        // The loop stops at the first subtree that yields a match, so later siblings are not
        // searched.
        while (!(child == null) && (result == null))
        {
            node = child;
            result = decryptFindTextNode(vars, node, substring);
            child = child.getNextSibling();
        }
        return result;
    }

    /**
     * Decrypts one EncryptedData element into a node list. Each call loads a new decryptor, which
     * is freed on exit.
     */
    protected final TElXMLDOMNodeList decryptXML(TElXMLDOMElement encDataElement)
    {
        TElXMLDecryptor decryptor = new TElXMLDecryptor(null);
        try
        {
            TElXMLKeyInfoData keyInfo;
            int error;
            TElXMLDOMNodeList result;
            decryptor.load(encDataElement);

            // error starts out non-zero so that, without FKeyData, the handler loop still runs at
            // least once. With neither a key nor a handler, the check below throws.
            error = 34303;
            if (FKeyData != null)
            {
                // When getEncryptKey reports true, the supplied key is set as the key-encryption
                // key and not as the data key.
                if (!decryptor.getEncryptKey())
                    decryptor.setKeyData(FKeyData);
                else
                    decryptor.setKeyEncryptionKeyData(FKeyData);
                error = decryptor.decrypt(encDataElement.getOwnerDocument());
            }

            // Ask the event handler for key data only when a handler is assigned.
            if (FOnKeyData.method.code != null)
            {
                keyInfo = null;
                // Each failed attempt passes the current error code to the handler. The handler
                // stops the loop by leaving Result false. If it returns true but gives no KeyData,
                // decryption is retried with the keys already set.
                while (!(error == 0))
                {
                    TELXMLDecryptKeyDataEventParams args = new TELXMLDecryptKeyDataEventParams();
                    try
                    {
                        args.KeyData = null;
                        args.Result = false;
                        FOnKeyData.invoke(this, encDataElement, decryptor, error, args);
                        if (!args.Result)
                            break;
                        keyInfo = args.KeyData;
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] {args});
                        args = null;
                    }

                    if (!(keyInfo == null))
                    {
                        if (!decryptor.getEncryptKey())
                            decryptor.setKeyData(keyInfo);
                        else
                            decryptor.setKeyEncryptionKeyData(keyInfo);
                    }

                    error = decryptor.decrypt(encDataElement.getOwnerDocument());
                }
            }

            // The error code is formatted in hexadecimal in the message.
            if (error != 0)
                throw new EElXMLTransformError(725515, "Decryption transform failed. Error code: 0x%x", error);

            // A single decrypted node is wrapped as a list, and a node list is used as it is.
            // Plaintext that gives neither is treated as binary and rejected.
            if (decryptor.getDecryptedNode() == null)
            {
                if (decryptor.getDecryptedNodeList() == null)
                    throw new EElXMLTransformError(725517, "Decryption transform returned binary data");
                else
                {
                    result = decryptor.getDecryptedNodeList();
                    // Detaches the list from the decryptor before the decryptor is freed in the
                    // finally block.
                    decryptor.setDecryptedNodeList(null);
                }
            }
            else
            {
                result = SBXMLTransform.nodeToNodeList(decryptor.getDecryptedNode());
                // Detaches the node from the decryptor before the decryptor is freed in the
                // finally block.
                decryptor.setDecryptedNode(null);
            }
            return result;
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {decryptor});
            decryptor = null;
        }
    }

    /**
     * Indicates whether a specific transform algorithm URI is supported by this transform element.
     * 
     * @param value A transform algorithm URI.
     * @return True if the algorithm is supported, false otherwise.
     */
    public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> cls, String value)
    {
        // Only an exact match with this one algorithm URI is accepted.
        return system.fpc_unicodestr_compare_equal(value, "http://www.w3.org/2002/07/decrypt#XML") == 0;
    }

    /**
     * Applies a transform to a byte array.
     * 
     * @param source The data to be transformed.
     * @return A transform result code.
     */
    @Override
    public short transformData(byte[] source)
    {
        // Binary input is always refused: earlier results are cleared, then the call throws.
        clearData();
        throw new EElXMLTransformError(725514, "Cann't apply {0} transform to binary data. ({1})", "Decryption", "");
    }

    /**
     * Applies a transform to an XML node.
     * 
     * @param source A XML node to be transformed.
     * @param transformNode The reference node.
     * @return A transform result code.
     */
    @Override
    public short transformData(TElXMLDOMNode source, TElXMLDOMNode transformNode)
    {
        // Earlier results are dropped even when source is null, and the return value is 4 on every
        // path that doesn't throw.
        clearData();
        if (source != null)
        {
            FTransformedNodes = decrypt(source, transformNode);
            // Every output node gets the same reference node, transformNode.
            FReferenceNodes = new TElXMLDOMNode[FTransformedNodes.getLength()];
            for (int i = 0; i < FReferenceNodes.length; i++)
                FReferenceNodes[i] = transformNode;
        }
        return 4;
    }

    /**
     * Applies a transform to multiple nodes.
     * <p/>
     * Call this method when performing transform application in multinode
     * context is needed.
     * 
     * @param source The list of nodes to transform.
     * @param transformNodes The list of reference nodes.
     * @return A transform result code.
     */
    @Override
    public short transformData(TElXMLDOMNodeList source, TElXMLDOMNode[] transformNodes)
    {
        // Decrypts each source node. The first non-empty result becomes FTransformedNodes, and
        // later results are cloned and appended after it. When transformNodes is non-empty, it is
        // indexed by the source position, so it needs at least as many entries as source has
        // items.
        clearData();

        if (source != null)
        {
            int refStart = 0;
            for (int i = 0; i <= (source.getLength() - 1); i++)
            {
                TElXMLDOMNodeList nodeList = null;
                try
                {
                    // With no reference nodes, each item is decrypted without a transform root,
                    // and FReferenceNodes is not filled.
                    if ((transformNodes == null ? 0 : transformNodes.length) <= 0)
                        nodeList = decrypt(source.getItem(i), null);
                    else
                        nodeList = decrypt(source.getItem(i), transformNodes[i]);

                    if (nodeList != null)
                    {
                        if (nodeList.getLength() != 0)
                        {
                            if (FTransformedNodes != null)
                            {
                                // Later results are appended under the parent of the first
                                // transformed node.
                                TElXMLDOMNode parentNode = FTransformedNodes.getItem(0).getParentNode();
                                for (int k = 0; k <= (nodeList.getLength() - 1); k++)
                                    parentNode.appendChild(nodeList.getItem(k).cloneNode(true));
                                SBUtils.freeAndNil(new Object[] {nodeList});
                                nodeList = null;
                            }
                            else
                                FTransformedNodes = nodeList;

                            int j0;
                            // Example: if the first source yields 2 nodes, entries 0 and 1 get
                            // transformNodes[0] and refStart becomes 2. If FTransformedNodes then
                            // reports 5, entries 2 to 4 get transformNodes[1].
                            if ((transformNodes == null ? 0 : transformNodes.length) > 0)
                            {
                                // Grow the array, keeping the references set so far.
                                FReferenceNodes = (TElXMLDOMNode[]) system.fpc_setlength_dynarr_generic(FReferenceNodes,
                                        new TElXMLDOMNode[FTransformedNodes.getLength()], false, true);
                                for (j0 = refStart; j0 <= (FTransformedNodes.getLength() - 1); j0++)
                                    FReferenceNodes[j0] = transformNodes[i];
                                refStart = FTransformedNodes.getLength();
                            }
                        }
                        else
                            SBUtils.freeAndNil(new Object[] {nodeList});
                    }
                }
                finally
                {
                    nodeList = null;
                }
            }
        }
        return 4;
    }

    /**
     * Returns the default transform algorithm URI.
     * 
     * @return Transform algorithm URI.
     */
    public static String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> cls)
    {
        // The same URI that isTransformAlgorithmSupported accepts.
        return "http://www.w3.org/2002/07/decrypt#XML";
    }

    /**
     * The copy shares the same FKeyData object by reference, gets a deep copy of the key-data
     * handler, and gets each entry returned by getExcept added as its own clone.
     */
    @Override
    protected TElXMLTransform clone_2()
    {
        TElXMLTransform result = new TElXMLDecryptionTransform();
        result.setTransformAlgorithmURI(FTransformAlgorithmURI);
        TElXMLCustomDecryptionTransform transform = (TElXMLCustomDecryptionTransform)result;
        transform.FKeyData = FKeyData;
        FOnKeyData.fpcDeepCopy(transform.FOnKeyData);
        for (int i = 0; i <= (FExcepts.getCount() - 1); i++)
        {
            transform.add(getExcept(i).clone_2());
        }
        return result;
    }
    
    /**
     * Empty; it is run once by the static initializer below.
     */
    public static void initTypedConsts()
    {
    }

    static
    {
        initTypedConsts();
    }

    /**
     * Calls create__fpcvirtualclassmethod__ by name through a procedural variable bound to cls,
     * and casts the result.
     */
    public static TElXMLDecryptionTransform create(Class<? extends TElXMLTransform> cls)
    {
        VirtualClassMethodProcVar procVar = new VirtualClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
        return procVar.invoke();
    }

    public static TElXMLDecryptionTransform create__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> cls)
    {
        return new TElXMLDecryptionTransform();
    }
    /**
     * Forwards to the base-class helper, passing cls unchanged.
     */
    public static String getDefaultTransformAlgorithmURI(Class<? extends TElXMLTransform> cls)
    {
        return TElXMLCustomDecryptionTransform.getDefaultTransformAlgorithmURI(cls);
    }
    /**
     * Forwards to the base-class helper, passing cls and algorithmURI unchanged.
     */
    public static boolean isTransformAlgorithmSupported(Class<? extends TElXMLTransform> cls, String algorithmURI)
    {
       return TElXMLCustomDecryptionTransform.isTransformAlgorithmSupported(cls,algorithmURI);
    }

    // Procedural variable that calls a virtual class method by its name.
    private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType
    {
        public VirtualClassMethodProcVar()
        {
        }

        public VirtualClassMethodProcVar(Object target, String methodName, Class[] paramTypes)
        {
            super(target, methodName, paramTypes);
        }

        public VirtualClassMethodProcVar(TMethod method)
        {
            super(method);
        }

        /**
         * Calls the bound method with no arguments and casts its result to this transform type.
         */
        public final TElXMLDecryptionTransform invoke()
        {
            return (TElXMLDecryptionTransform) invokeObjectFunc(new Object[0]);
        }
    }
}
