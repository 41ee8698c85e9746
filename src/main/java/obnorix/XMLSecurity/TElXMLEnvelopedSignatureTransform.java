/*
 * Implements the enveloped-signature transform, which returns copies of XML nodes with signature
 * elements taken out. Raw bytes are parsed into FLoadedDocument and passed to the element
 * overload. When the root's parent is a document node, that overload hands the work to the
 * node-list overload. Both overloads store their output in FTransformedNode or FTransformedNodes,
 * together with matching reference nodes. transformNode does the actual work: it deep-clones a
 * node unless the node contains a removable signature, and in that case rebuilds it without one.
 * In strict mode only the signature enclosing this transform's own element, or one with the same
 * SignatureValue content, is removed. Otherwise every dsig Signature and EBICS AuthSignature
 * element is dropped.
 */
package obnorix.XMLSecurity;

import java.util.EnumSet;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

public class TElXMLEnvelopedSignatureTransform extends TElXMLTransform
{
  static 
  {
    fpc_init_typed_consts_helper();
  }
  /**
   * When true, only the signature enclosing this transform is removed, and when false every
   * recognized signature element is removed. The constructor copies its starting value from the
   * shared static default.
   */
  protected boolean FStrictMode;
  
  /**
   * Builds a new instance that shares this one's algorithm URI, XML element and strict-mode flag,
   * but none of its transformed output.
   */
  protected TElXMLTransform clone_2()
   {
    TElXMLTransform result = new TElXMLEnvelopedSignatureTransform();
    TElXMLEnvelopedSignatureTransform l_result = (TElXMLEnvelopedSignatureTransform) result;
    result.FTransformAlgorithmURI = FTransformAlgorithmURI;
    result.setXMLElement(FXMLElement);
    (l_result).FStrictMode = FStrictMode;
    return result;
  }
  
  /**
   * Only another enveloped-signature transform can be merged with this one, and newVersion is not
   * consulted.
   */
  protected boolean concatTransforms(TElXMLTransform transform, boolean newVersion)
   {
    boolean result = false;
    result = transform instanceof TElXMLEnvelopedSignatureTransform;
    return result;
  }
  
  public TElXMLEnvelopedSignatureTransform()
   {
    super();
    // EnumSet.range includes both end constants and every constant declared between them.
    system.fpc_enumset_copy(EnumSet.range(TransformProperty.tpConcatenate, TransformProperty.tpC14NCommutative), FTransformProperties);
    // Changing the static default later does not affect an instance that has already been built.
    FStrictMode = SBXMLTransform.DefaultEnvelopedSignatureTransformStrictMode;
  }
  
  public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> vmt, final String transformAlgorithmURI)
   {
    boolean result = false;
    result = system.fpc_unicodestr_compare_equal(transformAlgorithmURI, "http://www.w3.org/2000/09/xmldsig#enveloped-signature") == 0;
    return result;
  }
  
  public static boolean getDefaultStrictMode()
   {
    boolean result = false;
    result = SBXMLTransform.DefaultEnvelopedSignatureTransformStrictMode;
    return result;
  }
  
  public static void setDefaultStrictMode(boolean b)
   {
    // Changes the default only for transforms constructed after this call.
    SBXMLTransform.DefaultEnvelopedSignatureTransformStrictMode = b;
  }
  
  public short transformData(byte[] XMLData)
   {
    short result = 0;
    clearData();
    try
    {
      // The previously loaded document is freed through a one-element array before the newly
      // parsed document takes its place.
      Object[] documentRef = {FLoadedDocument};
      SBUtils.freeAndNil(documentRef);
      FLoadedDocument = (TElXMLDOMDocument) documentRef[0];
      FLoadedDocument = SBXMLTransform.loadDocumentFromData(XMLData);
      // The root element is passed with no reference node, so the element overload decides whether
      // to process all of the document's children.
      result = transformData(FLoadedDocument.getDocumentElement(), null);
    }
    catch (Exception e)
    {
      // When the default handler returns false, the error is wrapped in a transform error that
      // carries the original message; otherwise the original exception is rethrown.
      if (!SBBaseClasses.defaultExceptionHandler(e, ""))
          throw new EElXMLTransformError(725514, "Cann't apply {0} transform to binary data. ({1})", "Enveloped Signature", e.getMessage());
      else
        throw e;
    }
    return result;
  }
  
  public short transformData(TElXMLDOMNode XMLElement, TElXMLDOMNode ReferenceElement)
   {
    short result = 0;
    clearData();
    if (XMLElement != null)
    {
      // Node type 9 is a document node. A root element with no explicit reference is therefore
      // processed through all of the document's child nodes, and the node-list overload's result
      // code is returned.
      if (((ReferenceElement == null) && (XMLElement.getParentNode() != null) && (XMLElement.getParentNode().getNodeType() == 9)))
        return transformData(XMLElement.getParentNode().getChildNodes(), null);
      else
      {
        FTransformedNode = transformNode(XMLElement);
        if (ReferenceElement == null)
          FReferenceNode = XMLElement.getParentNode();
        else
          FReferenceNode = ReferenceElement;
      }
    }
    // Result code 2 marks single-node output, whereas the node-list overload returns 4 even for an
    // empty list.
    result = 2;
    return result;
  }
  
  public short transformData(TElXMLDOMNodeList XMLNodes, TElXMLDOMNode[] ReferenceNodes)
   {
    short result = 0;
    clearData();
    // A null or empty list produces no output and still returns 4.
    if ((XMLNodes == null) || (XMLNodes.getFirstNode() == null))
    {
      result = 4;
      return result;
    }
    // The transformed copies are collected as children of a throwaway element created in the first
    // node's document.
    TElXMLDOMNode xfrmDoc = XMLNodes.getFirstNode().getOwnerDocument().createElement(" ");
    TElXMLDOMNode xfrmNode = null;
    FTransformedNodes = new TElXMLDOMNodeList(xfrmDoc, true);
    // There is one reference slot per input node, and i advances even when transformNode returns
    // null, so that node's slot stays unset.
    FReferenceNodes = (TElXMLDOMNode[]) system.fpc_setlength_dynarr_generic(FReferenceNodes, new TElXMLDOMNode[XMLNodes.getLength()], false, true);
    TElXMLDOMNode ptr = XMLNodes.getFirstNode();
    int i = 0;
    while (ptr != null)
    {
      xfrmNode = transformNode(ptr);
      if (xfrmNode != null)
      {
        xfrmDoc.appendChild(xfrmNode);
        // Without caller-supplied references each node's parent is used; otherwise the caller's
        // entry at the same position i is used.
        if (((ReferenceNodes == null) ? 0 : ReferenceNodes.length) <= 0)
          FReferenceNodes[i] = ptr.getParentNode();
        else
          FReferenceNodes[i] = ReferenceNodes[i];
      }
      ptr = XMLNodes.getNextNode(ptr);
      i++;
    }
    result = 4;
    return result;
  }
  
  /**
   * Returns a copy of node with signatures removed according to the strict-mode rule, or null when
   * node is null.
   */
  public final TElXMLDOMNode transformNode(TElXMLDOMNode node)
   {
    class NestedVars
    {
      public TElXMLEnvelopedSignatureTransform self;
    }
    NestedVars outer = new NestedVars();
    outer.self = this;
    class NestedRoutines
    {
      public NestedRoutines(NestedVars outerVars)
      {
        this.outerVars = outerVars;
      }
      
      public final NestedVars outerVars;
      
      public final boolean isSignatureElement(TElXMLDOMNode n)
       {
        boolean result = false;
        // An element counts as a signature if it is a Signature in the XML Signature namespace, or
        // an AuthSignature in the H003 namespace or in any namespace starting with urn:org:ebics:.
        result = (n != null) && (n.getNodeType() == 1) && (((system.fpc_unicodestr_compare_equal(n.getLocalName(), "Signature") == 0) && (system.fpc_unicodestr_compare_equal(n.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") == 0)) || ((system.fpc_unicodestr_compare_equal(n.getLocalName(), "AuthSignature") == 0) && ((system.fpc_unicodestr_compare_equal(n.getNamespaceURI(), "http://www.ebics.org/H003") == 0) || (system.fpc_unicodestr_compare_equal(n.getNamespaceURI(), "urn:org:ebics:H004") == 0) || (system.fpc_unicodestr_compare_equal(n.getNamespaceURI(), "urn:org:ebics:H005") == 0) || SBStrUtils.stringStartsWith(n.getNamespaceURI(), "urn:org:ebics:"))));
        return result;
      }
      
      public final TElXMLDOMElement getSignatureValueElement(TElXMLDOMElement n)
       {
        TElXMLDOMElement result = null;
        // Only direct children are searched, and the first SignatureValue element in the signature
        // namespace is returned, or null if there is none.
        for (TElXMLDOMNode ptr = n.getFirstChild();
        ptr != null;
        ptr = ptr.getNextSibling())
        {
          if (((system.fpc_unicodestr_compare_equal(ptr.getLocalName(), "SignatureValue") == 0) && (system.fpc_unicodestr_compare_equal(ptr.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") == 0)) && (ptr.getNodeType() == 1))
          {
            result = (TElXMLDOMElement) ptr;
            break;
          }
        }
        return result;
      }
      
      // Finds the signature enclosing this transform's element and checks whether it is the given one
      public final boolean isCurrentSignature(TElXMLDOMElement n)
       {
        boolean result = false;
        boolean found = false;
        found = false;
        // The walk starts at this transform's own element and climbs to the nearest signature
        // ancestor, which may be that element itself.
        TElXMLDOMNode ptr = outerVars.self.FXMLElement;
        while (ptr != null)
        {
          if (!isSignatureElement(ptr))
            ptr = ptr.getParentNode();
          else
          {
            found = true;
            if (ptr == n)
            {
              result = true;
              break;
            }
            // A different element still counts as current when both signatures have a
            // SignatureValue child with identical inner XML.
            TElXMLDOMElement sig1 = getSignatureValueElement(n);
            TElXMLDOMElement sig2 = getSignatureValueElement((TElXMLDOMElement)  ptr);
            result = (sig1 != null) && (sig2 != null) && (system.fpc_unicodestr_compare_equal(sig1.getInnerXML(), sig2.getInnerXML()) == 0);
            break;
          }
        }
        // Without any signature ancestor, for example when FXMLElement is null, no element counts
        // as current.
        if (!found)
          result = false;
        return result;
      }
      
      /**
       * Searches depth-first for a removable signature. Outside strict mode any signature element
       * is enough, in strict mode only the current one counts, and the loop stops at the first
       * match.
       */
      public final boolean hasSignature(TElXMLDOMElement node)
       {
        boolean result = false;
        result = false;
        if (node != null)
        {
          if (!isSignatureElement(node))
          {
            TElXMLDOMNode ptr = node.getFirstChild();
            while (ptr != null && !result)
            {
              if (ptr instanceof TElXMLDOMElement)
                result = hasSignature((TElXMLDOMElement) ptr);
              ptr = ptr.getNextSibling();
            }
          }
          else if (!outerVars.self.FStrictMode)
            result = true;
          else
            result = isCurrentSignature(node);
        }
        return result;
      }
      
      public final TElXMLDOMElement cloneWithoutSignature(TElXMLDOMElement node)
       {
        TElXMLDOMElement result = null;
        if (node == null)
          return result;
        // A signature element that is to be removed gives null, which the caller then leaves out.
        // Any other element is shallow-cloned and its children are rebuilt one at a time.
        if (!isSignatureElement(node) || ((outerVars.self).FStrictMode && !isCurrentSignature(node)))
        {
          result = (TElXMLDOMElement)  node.cloneNode(false);
          TElXMLDOMNode ptr = node.getFirstChild();
          while (ptr != null)
          {
            // Text, comments and other non-element children are deep-copied unchanged.
            if (!(ptr instanceof TElXMLDOMElement))
              result.appendChild(ptr.cloneNode(true));
            else
            {
              TElXMLDOMElement n = cloneWithoutSignature((TElXMLDOMElement) ptr);
              if (n != null)
                result.appendChild(n, true);
            }
            ptr = ptr.getNextSibling();
          }
        }
        return result;
      }
      
    }
    NestedRoutines routines = new NestedRoutines(outer);
    
    TElXMLDOMNode result = null;
    if (node != null)
    {
      if (node instanceof TElXMLDOMElement)
      {
        TElXMLDOMElement tmpElem = null;
        tmpElem = (TElXMLDOMElement)  node;
        // Elements with nothing to remove skip the rebuild. A removable signature passed in
        // directly yields null.
        if (routines.hasSignature(tmpElem))
        {
          result = routines.cloneWithoutSignature(tmpElem);
          return result;
        }
      }
      // Non-element nodes also reach this line and are deep-cloned whole.
      result = node.cloneNode(true);
    }
    return result;
  }
  
  public static TElXMLEnvelopedSignatureTransform create(Class<? extends TElXMLTransform> vmt)
   {
    class CreateProcVar extends FpcBaseProcVarType
    {
      public CreateProcVar()
      {
      }
      
      public CreateProcVar(Object o, String methodName, Class[] paramTypes)
      {
        super(o, methodName, paramTypes);
      }
      
      public TElXMLEnvelopedSignatureTransform invoke()
       {
        Object[] Params = {};
        return (TElXMLEnvelopedSignatureTransform) invokeObjectFunc(Params);
      }
    }
    // bind the class's virtual constructor and call it
    CreateProcVar pv = new CreateProcVar();
    new CreateProcVar(vmt, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}).fpcDeepCopy(pv);
    return pv.invoke();
  }
  
  public static TElXMLEnvelopedSignatureTransform create__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> vmt)
   {
    TElXMLEnvelopedSignatureTransform result = null;
    // The vmt argument is ignored, and an instance of this class is always built.
    result = new TElXMLEnvelopedSignatureTransform();
    return result;
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  public static String getDefaultTransformAlgorithmURI(Class<? extends TElXMLTransform> params)
  {
    return TElXMLTransform.getDefaultTransformAlgorithmURI(params);
  }
  
  public static String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> vmt)
  {
    return "http://www.w3.org/2000/09/xmldsig#enveloped-signature";
  }
  
  public static boolean isTransformAlgorithmSupported(Class<? extends TElXMLTransform> vmt, String transformAlgorithmURI)
  {
    return TElXMLTransform.isTransformAlgorithmSupported(vmt, transformAlgorithmURI);
  }
  
  public boolean getStrictMode() {
    return FStrictMode;
  }
  
  public void setStrictMode(boolean Value) {
    FStrictMode = Value;
  }
}
