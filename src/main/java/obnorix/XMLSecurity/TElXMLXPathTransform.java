/*
 * Implements the XPath transform for XML signatures: loadFromXML reads the XPath child's text and
 * its xmlns declarations into FNamespaceMap, and saveToXML writes them back out. Each
 * transformData call on a non-null input first runs updateKnownNamespaceURIs, which rebuilds
 * FFullNamespaceMap from the explicit map plus prefixes declared on ancestors of the transform
 * element. The expression is wrapped as a predicate over every node, attribute and namespace node,
 * and the results are filtered. Each kept node is paired with the parent it should be reported
 * under, and the pairs are stored in FTransformedNodes and FReferenceNodes. here() resolves to
 * FXPathXMLElement, which only load or save sets.
 */
package obnorix.XMLSecurity;

import java.util.EnumSet;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMDocumentType;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;
import obnorix.XML.TSBXPathCustomFunctionEvent;

public class TElXMLXPathTransform extends TElXMLTransform{
    
    /**
     * Prefix-to-URI pairs declared on the XPath element; filled by loadFromXML or by callers
     * through getNamespaceMap.
     */
    protected TElXMLNamespaceMap FNamespaceMap;
    /**
     * Working map handed to XPath evaluation; it is cleared and rebuilt at the start of each
     * transformData call on a non-null input, so entries added to it directly do not survive.
     */
    protected TElXMLNamespaceMap FFullNamespaceMap;
    protected String /*String*/ FXPath;
    /**
     * The XPath element read by loadFromXML or created by saveToXML; handleCustomFunction returns
     * it for here() and raises an error while it is null.
     */
    protected TElXMLDOMElement FXPathXMLElement;
    
    @Override
    public void clear() {
        // The maps are emptied rather than replaced, so a map obtained earlier through
        // getNamespaceMap stays the live one.
        super.clear();
        FXPath = SBXMLDefs.EmptyXMLString;
        FXPathXMLElement = null;
        (FNamespaceMap).clear();
        (FFullNamespaceMap).clear();
    }
    
    @Override
    protected TElXMLTransform clone_2() {
        TElXMLTransform result;

        // The algorithm URI, both DOM elements and the expression are copied as references, while
        // both namespace maps are refilled entry by entry into the new instance's own maps.
        result = new TElXMLXPathTransform();
        (result).FTransformAlgorithmURI = FTransformAlgorithmURI;
        (result).setXMLElement(FXMLElement);
        ((TElXMLXPathTransform) result).setXPath(getXPath());
        (((TElXMLXPathTransform)result)).FXPathXMLElement = FXPathXMLElement;
        {
            int stop = getNamespaceMap().getCount() - 1; 
            for (int i = 0; i <= stop; i++) {
                (((TElXMLXPathTransform)result)).getNamespaceMap().addNamespace(getNamespaceMap().getPrefix(i), getNamespaceMap().getURI(i));
            }
        }
        
        {
            int stop = FFullNamespaceMap.getCount() - 1; 
            for (int i = 0; i <= stop; i++) {
                (((TElXMLXPathTransform)result)).FFullNamespaceMap.addNamespace(FFullNamespaceMap.getPrefix(i), FFullNamespaceMap.getURI(i));
            }
        }
        
        return result;
    }
    
    public TElXMLXPathTransform() {
        super();
        // Copies a set holding only tpC14NCommutative into FTransformProperties.
        system.fpc_enumset_copy(EnumSet.of(TransformProperty.tpC14NCommutative), FTransformProperties);
        FNamespaceMap = new TElXMLNamespaceMap();
        FFullNamespaceMap = new TElXMLNamespaceMap();
        FXPath = SBXMLDefs.EmptyXMLString;
        FXPathXMLElement = null;
    }
    
    @Override
    public void Destroy() {
        // Frees both owned maps through one-slot arrays and writes the slots back, then drops the
        // XPath element reference before the base destructor runs.
        Object [] arr = new Object[]{FFullNamespaceMap};
        SBUtils.freeAndNil(arr);
        FFullNamespaceMap = (TElXMLNamespaceMap) arr[0];
        arr = new Object[]{FNamespaceMap};
        SBUtils.freeAndNil(arr);
        FNamespaceMap = (TElXMLNamespaceMap) arr[0];
        String [] strArr = new String[]{FXPath};
        SBUtils.releaseString(strArr);
        FXPath = strArr[0];
        FXPathXMLElement = null;
        
        super.Destroy();;
    }
    
    protected final void handleCustomFunction(TObject Sender, String /*String*/ FunctionName, ArrayList /*ArrayList*/[] Values) {
        // Only here() is handled: it yields a new one-item list holding the XPath element. Any
        // other function name leaves Values untouched. Without a loaded or saved XPath element
        // there is no context node, so an error is raised instead.
        if ( system.fpc_unicodestr_compare_equal(FunctionName,  "here") == 0)
            if (FXPathXMLElement == null)
                throw new EElXMLTransformError(725512, "Context required for here() function (XPath transform is not saved).");
            else {
                {
                    Values[0] = new ArrayList();
                    (Values[0]).add_2(FXPathXMLElement);
                }
                
            }
    }
    
    public static String /*String*/ getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> clsItem) {
        String result = null;
        // The default URI is the default version held by the xmlXPath algorithm descriptor.
        result = (SBXMLDefs.xmlXPath.getDefaultVersion());
        return result;
    }
    
    public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> clsItem, String /*String*/ AlgorithmURI) {
        boolean result = false;
        // Support is decided only by whether the URI matches the xmlXPath descriptor.
        result = (SBXMLDefs.xmlXPath.isEqual(AlgorithmURI));
        return result;
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement XMLElement) {
        String /*String*/ namespace = "";
        String /*String*/ Str = "";
        TElXMLDOMElement Elem = null;
        int i = 0;
        
        super.loadFromXML(XMLElement);
        // If there is no XPath child, FXPathXMLElement becomes null and the method returns early,
        // leaving the expression and FNamespaceMap with their earlier contents.
        Elem = SBXMLSec.findChildElementSig(XMLElement, "XPath");
        FXPathXMLElement = Elem;
        if (Elem == null)
            return;
        
        
        (this).setXPath(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(Elem)));
        
        {
            // Each attribute with the xmlns prefix adds its local name and value as a pair; for
            // example, xmlns:ds="u" adds (ds, u).
            int stop = (Elem).getAttributes().getCount() - 1; 
            for (i = 0; i <= stop; i++) {
                if ( system.fpc_unicodestr_compare_equal(Elem.getAttributes().getItem_2(i).getPrefix(),  "xmlns") == 0) {
                    Str = (Elem).getAttributes().getItem_2(i).getLocalName();
                    namespace = (Elem).getAttributes().getItem_2(i).getNodeValue();
                    // When the local name is empty, the element's own prefix and namespace URI are
                    // used instead. A pair is added only when the prefix that results is
                    // non-empty.
                    if ((Str != null ? Str.length() : 0) == 0) {
                        Str = (Elem).getPrefix();
                        namespace = (Elem).getNamespaceURI();
                    }
                    
                    if ((Str != null ? Str.length() : 0) > 0)
                        FNamespaceMap.addNamespace(Str, namespace);
                    
                }
                
            }
        }
        
        SBUtils.releaseString(new String[]{Str});
        SBUtils.releaseString(new String[]{namespace});
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument XMLNode, TElXMLCustomFormatter XMLFormatter) {
        TElXMLDOMElement result = null;
        TElXMLDOMElement Elem = null;
        TElXMLDOMElement XPathElem = null;
        int i = 0;
        String /*String*/ Str = "";
        
        // The base class builds the Transform element. The XPath child is created in the XML-DSig
        // namespace and stored in FXPathXMLElement, so here() has a context after saving.
        Elem = super.saveToXML(XMLNode, XMLFormatter);
        result = (Elem);
        { 
        XPathElem = XMLNode.createElementNS("http://www.w3.org/2000/09/xmldsig#", "XPath"); 
        FXPathXMLElement = XPathElem;
        } 
        {
            int stop = getNamespaceMap().getCount() - 1; 
            for (i = 0; i <= stop; i++) {
                Str = getNamespaceMap().getPrefix(i);
                // Each non-empty prefix other than xml becomes an attribute; for example, prefix
                // ds with URI u gives xmlns:ds="u". The xml prefix is bound by the XML namespace
                // rules and is not declared.
                if ( (Str != null ? Str.length() : 0) > 0 && system.fpc_unicodestr_compare_equal(Str, "xml") != 0){
                    String [] strArr = new String[]{""};
                    system.fpc_unicodestr_concat(strArr, "xmlns:", Str);
                    XPathElem.setAttributeNS("", strArr[0], getNamespaceMap().getURI(i));
                }
                
                SBUtils.releaseString(new String[]{Str});
            }
        }
        
        // The formatter appends the XPath element under the Transform element, with the current
        // expression as its text.
        TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, (XMLFormatter), (Elem), (XPathElem), getXPath(), (short)(0));
        
        return result;
    }
    
    @Override
    public short /*integer*/ transformData(byte[] Data)  {
        short /*integer*/ result = 0;
        
        clearData();
        try 
        {
            // Any previously loaded document is freed first, then Data is parsed into a new one,
            // and the node overload runs on its root element with no old parent.
            Object [] arr = new Object[]{FLoadedDocument};
            SBUtils.freeAndNil(arr);
            FLoadedDocument = (TElXMLDOMDocument) arr[0];
            FLoadedDocument = SBXMLTransform.loadDocumentFromData(Data);
            result = transformData(FLoadedDocument.getDocumentElement(), null);
        }
        catch (Exception S)
        {
            // Exceptions that the default handler does not accept are wrapped in a transform error
            // carrying their message; the others are rethrown unchanged.
            if (!SBBaseClasses.defaultExceptionHandler(S,  "")){
                throw new EElXMLTransformError(725514, "Cann\'t apply {0} transform to binary data. ({1})", "XPath", S.getMessage());
            } else {
                throw S;
            }
            
        }
        
        return result;
    }
    
    @Override
    public short /*integer*/ transformData(TElXMLDOMNode Node, TElXMLDOMNode OldParentNode) {
        short /*integer*/ result = 0;
        
        TElXMLDOMNode [] RealOldParentNodes = new TElXMLDOMNode[0];
        TElXMLNodeSet NodeSet = null;
        int i = 0;
        String /*String*/ XPathTransformStr = "";
        
        clearData();
        // A null node skips selection, leaving the output as clearData left it, and the method
        // still returns 4.
        if ((Node != null)) {
            updateKnownNamespaceURIs();
            // An empty expression selects every node, attribute and namespace node. Otherwise the
            // expression becomes a predicate; for example, XPath "self::a" gives "(//. | //@* |
            // //namespace::*)[self::a]".
            if ((getXPath() != null ? getXPath().length() : 0) <= 0) {
                XPathTransformStr =  "(//. | //@* | //namespace::*)";
            } else {
                XPathTransformStr =  "";
                String [] strArr = new String[]{XPathTransformStr};
                system.fpc_unicodestr_concat_multi(strArr, new String[]{"(//. | //@* | //namespace::*)[", getXPath(), "]"});
                XPathTransformStr = strArr[0];
            }
            
            // Selection uses the freshly rebuilt full namespace map, and routes custom function
            // calls to handleCustomFunction by method name and signature.
            NodeSet = SBXMLTransform.selectNodes(Node, XPathTransformStr, FFullNamespaceMap, new TSBXPathCustomFunctionEvent(this,  "handleCustomFunction", new Class[]{TObject.class, String.class, ArrayList[].class}));
            
            // Drop document, doctype and placeholder element nodes from the selection
            {
                // The loop runs from the end so that delete(i) only shifts entries already
                // checked. An element whose node name is a single space is removed together with
                // document and doctype nodes.
                for (i = NodeSet.getCount() - 1; i >= 0; i--) {
                    if ((NodeSet.getNode(i) instanceof TElXMLDOMDocument) || (NodeSet.getNode(i) instanceof TElXMLDOMDocumentType) || (NodeSet.getNode(i) instanceof TElXMLDOMElement) && system.fpc_unicodestr_compare_equal(NodeSet.getNode(i).getNodeName(),  " ") == 0)
                    NodeSet.delete(i);
                }
            }
            
            // The context node itself is reported under the caller's OldParentNode when one is
            // given. Every other node, and the context node when OldParentNode is null, uses its
            // current DOM parent.
            RealOldParentNodes = new TElXMLDOMNode[NodeSet.getCount()];
            {
                int stop = NodeSet.getCount() - 1; 
                for (i = 0; i <= stop; i++) {
                    if ((NodeSet.getNode(i) == Node) && (OldParentNode != null))
                        RealOldParentNodes[i] = OldParentNode;
                    else
                        RealOldParentNodes[i] = NodeSet.getNode(i).getParentNode();
                }
            }
            
            // convertNodesToList fills FTransformedNodes and FReferenceNodes through one-slot
            // arrays, after which the temporary node set is freed.
            TElXMLDOMNodeList [] listArr = new TElXMLDOMNodeList[]{FTransformedNodes};
            TElXMLDOMNode [][] refArr = new TElXMLDOMNode[][]{FReferenceNodes};
            SBXMLTransform.convertNodesToList(NodeSet, RealOldParentNodes, listArr, refArr);
            FTransformedNodes = listArr[0];
            FReferenceNodes = refArr[0];
            Object [] arr = new Object[]{NodeSet};
            SBUtils.freeAndNil(arr);
            NodeSet = (TElXMLNodeSet) arr[0];
        }
        
        // The same code, 4, is returned whether or not Node was null.
        result = 4;
        
        return result;
    }
    
    @Override
    public short /*integer*/ transformData(TElXMLDOMNodeList NodeList, TElXMLDOMNode [] OldParentNodes) {
        short /*integer*/ result = 0;
        
        TElXMLDOMNode [] RealOldParentNodes = new TElXMLDOMNode[0];
        TElXMLNodeSet NodeSet = null;
        TElXMLNodeSet SubNodeSet = null;
        int i = 0;
        int c = 0;
        String /*String*/ XPathTransformStr = "";
        
        clearData();
        // A null list skips selection and still returns 4; otherwise the expression is built the
        // same way as in the single-node overload.
        if ((NodeList != null)) {
            updateKnownNamespaceURIs();
            if ((getXPath() != null ? getXPath().length() : 0) <= 0) {
                XPathTransformStr =  "(//. | //@* | //namespace::*)";
            } else {
                XPathTransformStr =  "";
                String [] strArr = new String[]{XPathTransformStr};
                system.fpc_unicodestr_concat_multi(strArr, new String[]{"(//. | //@* | //namespace::*)[", getXPath(), "]"});
                XPathTransformStr = strArr[0];
            }
            
            // Building single joined node set for all nodes (to avoid duplicated nodes)
            try 
            {
                c = 0;
                // NodeSet gathers results across all list items. Nodes it already holds are
                // deleted from each SubNodeSet before merging, so a node reached from several
                // items is added once.
                NodeSet = new TElXMLNodeSet(false);
                {
                    int stop = NodeList.getLength() - 1; 
                    for (i = 0; i <= stop; i++) {
                        SubNodeSet = SBXMLTransform.selectNodes(NodeList.getItem(i), XPathTransformStr, FFullNamespaceMap, new TSBXPathCustomFunctionEvent(this,  "handleCustomFunction", new Class[]{TObject.class, String.class, ArrayList[].class}));
                        if (SubNodeSet != null) {
                            {
                                // The loop runs backwards so that deletions shift only entries
                                // already checked.
                                for (int b = SubNodeSet.getCount() - 1; b >= 0; b--) {
                                    if ((NodeSet.hasNode(SubNodeSet.getNode(b))) || (SubNodeSet.getNode(b) instanceof TElXMLDOMDocument) || (SubNodeSet.getNode(b) instanceof TElXMLDOMDocumentType) || (SubNodeSet.getNode(b) instanceof TElXMLDOMElement) && system.fpc_unicodestr_compare_equal(SubNodeSet.getNode(b).getNodeName(),  " ") == 0)
                                    SubNodeSet.delete(b);
                                }
                            }
                            
                            // RealOldParentNodes grows by the filtered subset size on each pass,
                            // and c marks where this pass's parents begin. For example, after a
                            // first item contributes 3 nodes, c is 3 and the second item's node j
                            // goes to slot 3+j.
                            RealOldParentNodes = (TElXMLDOMNode[]) system.fpc_setlength_dynarr_generic(RealOldParentNodes, new TElXMLDOMNode[(RealOldParentNodes != null ? RealOldParentNodes.length : 0) + SubNodeSet.getCount()], false, true);
                            {
                                int stop2 = SubNodeSet.getCount() - 1; 
                                for (int j = 0; j <= stop2; j++) {
                                    NodeSet.add(SubNodeSet.getNode(j));
                                    // Search for specified node
                                    int stop3 = NodeList.getLength() - 1; 
                                    int k;
                                    for (k = 0; k <= stop3; k++)
                                        if (NodeList.getItem(k) == SubNodeSet.getNode(j) && !((OldParentNodes != null ? OldParentNodes.length : 0) == 0)) {
                                            RealOldParentNodes[(c) + (j)] = OldParentNodes[k];
                                            break;
                                        }
                                    
                                    if (k > stop3)
                                        RealOldParentNodes[(c) + (j)] = SubNodeSet.getNode(j).getParentNode();
                                    
                                }
                            }
                            
                            // Subsets that selectNodes returns as null add nothing and leave c
                            // unchanged.
                            c += SubNodeSet.getCount();
                            Object [] arr = new Object[]{SubNodeSet};
                            SBUtils.freeAndNil(arr);
                            SubNodeSet = (TElXMLNodeSet) arr[0];
                        }
                        
                    }
                }
                
                TElXMLDOMNodeList [] listArr = new TElXMLDOMNodeList[]{FTransformedNodes};
                TElXMLDOMNode [][] refArr = new TElXMLDOMNode[][]{FReferenceNodes};
                SBXMLTransform.convertNodesToList(NodeSet, RealOldParentNodes, listArr, refArr);
                FTransformedNodes = listArr[0];
                FReferenceNodes = refArr[0];
                Object [] arr = new Object[]{NodeSet};
                SBUtils.freeAndNil(arr);
                NodeSet = (TElXMLNodeSet) arr[0];
            }
            finally
            {
                // The composed expression is released in finally, so this also happens when
                // selection or conversion throws.
                String [] strArr = new String[]{XPathTransformStr};
                SBUtils.releaseString(strArr);
                XPathTransformStr = strArr[0];
                XPathTransformStr = (String) null;
            }
            
        }
        
        // 4 is returned on both the null and the non-null path.
        result = 4;
        
        return result;
    }
    
    /**
     * Rebuilds FFullNamespaceMap. Explicit pairs with non-empty prefixes go in first. When both
     * FXMLElement and FXPathXMLElement are set, the method then adds xmlns declarations from each
     * element ancestor of FXMLElement, walking upward from its parent.
     */
    protected final void updateKnownNamespaceURIs() {
        TElXMLDOMNode ParentNode = null;
        TElXMLDOMElement AttrElem = null;
        String /*String*/ prefix = "";
        String /*String*/ URI = "";
        int i = 0;
        
        (FFullNamespaceMap).clear();
        {
            int stop = FNamespaceMap.getCount() - 1; 
            for (i = 0; i <= stop; i++) {
                prefix = FNamespaceMap.getPrefix(i);
                if ( (prefix != null ? prefix.length() : 0) > 0)
                    (FFullNamespaceMap).addNamespace(FNamespaceMap.getPrefix(i), FNamespaceMap.getURI(i));
                
            }
        }
        
        
        // Without both elements, only the explicit pairs are used; this is the case, for instance,
        // before any load or save.
        if (FXMLElement != null && FXPathXMLElement != null) {
            prefix = "";
            ParentNode = FXMLElement.getParentNode();
            while (ParentNode != null) {
                // Only element nodes carry namespace declarations
                if (ParentNode.getNodeType() != 1) {
                    ParentNode = ParentNode.getParentNode();
                    continue;
                }
                
                
                AttrElem = (TElXMLDOMElement)(ParentNode);
                {
                    int stop = AttrElem.getAttributes().getCount() - 1; 
                    for (i = 0; i <= stop; i++) {
                        if ( system.fpc_unicodestr_compare_equal(AttrElem.getAttributes().getItem_2(i).getPrefix(),  "xmlns") == 0) {
                            prefix = AttrElem.getAttributes().getItem_2(i).getLocalName();
                            URI = AttrElem.getAttributes().getItem_2(i).getNodeValue();
                            if ((prefix != null ? prefix.length() : 0) > 0) {
                                // A prefix is added only while the lookup for it returns an empty
                                // URI, so explicit entries and nearer ancestors win. For example,
                                // ds declared on both the parent and the grandparent keeps the
                                // parent's URI.
                                String known = (FFullNamespaceMap).findNamespace(prefix);
                                if ((known != null ? known.length() : 0) == 0)
                                    (FFullNamespaceMap).addNamespace(prefix, URI);
                            }
                            
                        }
                        
                    }
                }
                
                ParentNode = ParentNode.getParentNode();
            }
            
            SBUtils.releaseString(new String[]{prefix});
            SBUtils.releaseString(new String[]{URI});
        }
        
    }
    
    public static TElXMLXPathTransform  create(Class<? extends TElXMLTransform> clsItem ) {
        CreateProc proc = new CreateProc();
        // CreateProc binds create__fpcvirtualclassmethod__ looked up on clsItem by name, copies
        // that binding into proc and invokes it, so the class passed in decides which static
        // factory runs.
        FpcBaseProcVarType target = new CreateProc(clsItem, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
        target.fpcDeepCopy(proc);
        return proc.invoke();
    }
    
    public static TElXMLXPathTransform  create__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> clsItem ) {
        TElXMLXPathTransform result = null;
        
        // Builds a plain TElXMLXPathTransform whatever clsItem is.
        result = new TElXMLXPathTransform();
        
       return (result );
    }
    
    public static String /*String*/ getDefaultTransformAlgorithmURI(Class<? extends TElXMLTransform> clsItem) {
        // Delegates to the base class dispatcher, passing clsItem through unchanged.
        return TElXMLTransform.getDefaultTransformAlgorithmURI(clsItem);
    }
    
    public static boolean isTransformAlgorithmSupported(Class<? extends TElXMLTransform> clsItem, String /*String*/ AlgorithmURI) {
        return TElXMLTransform.isTransformAlgorithmSupported(clsItem, AlgorithmURI);
    }
    
    public TElXMLNamespaceMap getNamespaceMap() {
        return FNamespaceMap;
    }
    
    public String /* String */ getXPath() {
        return FXPath;
    }
    
    public void setXPath(String /* String */ Value_) {
        FXPath = Value_;
    }
    
    
    /**
     * Procedure-variable wrapper: invoke calls the bound method with no further arguments and
     * casts its result to TElXMLXPathTransform.
     */
    private static final class CreateProc extends FpcBaseProcVarType {

        public CreateProc() {
        }

        public CreateProc(Object data, String methodName, Class[] parameterTypes) { super(data, methodName, parameterTypes); }

        public CreateProc(TMethod method) { super(method); }

        public final TElXMLXPathTransform invoke() { return (TElXMLXPathTransform) this.invokeObjectFunc(new Object[]{ }); }
    }
}
