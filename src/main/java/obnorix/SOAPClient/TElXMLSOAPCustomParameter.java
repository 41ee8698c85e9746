/*
 * Holds a SOAP parameter's element name, namespace URI and an owned list of attribute objects, and
 * moves them between that model and a DOM element. loadFromXML clears the state, checks or adopts
 * the element's name, then copies the element's attributes except namespace declarations.
 * saveToXML creates an element from the stored name and writes the attributes back. Lookup, update
 * and removal all go through findAttribute (prefix plus local name) or findAttributeNS (namespace
 * URI plus local name), and each returns the first match's index or -1. createFromXML picks a
 * class's static factory, and both the base factory and clone_2 here return null.
 */
package obnorix.SOAPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLCore;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSOAPCustomParameter extends TElXMLCustomElement
{
  /**
   * Owns its TElXMLSOAPParameterAttribute items: each path in this class that drops an item calls
   * Free on it first, and Destroy also frees the list itself.
   */
  protected ArrayList FAttributes = new ArrayList();
  /**
   * An empty name means the name is not fixed yet, and loadFromXML then accepts any element and
   * copies its local name and namespace URI here.
   */
  protected String FParameterName = SBXMLDefs.EmptyXMLString;
  protected String FParameterNamespaceURI = SBXMLDefs.EmptyXMLString;

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Runs the inherited reset first, then frees and removes every attribute; loadFromXML relies on
   * this to start from an empty list.
   */
  @Override
  public void clear()
  {
    super.clear();
    clearAttributes();
  }

  protected final void clearAttributes()
  {
    int I = 0;
    if (FAttributes != null) { 
      for (int stop = FAttributes.getCount() - (1), _I_ = 0 - 1; _I_ != stop; I = (I + (1))) {
        _I_ = _I_ + (1);
        ((TElXMLSOAPParameterAttribute) (FAttributes.getItem(I))).Free();
        // Each slot is nulled before the final clear, so no slot still refers to a freed
        // attribute.
        FAttributes.setItem(I, null);
      }
      FAttributes.clear();
    }
  }

  /**
   * Replaces whatever Param held with this object's attributes, each added as the result of its
   * own clone_2; a null Param leaves everything unchanged.
   */
  protected final void cloneAttributes(TElXMLSOAPCustomParameter Param)
  {
    int I = 0;
    if (Param != null) { 
      Param.clearAttributes();
      for (int stop = FAttributes.getCount() - (1), _I_ = 0 - 1; _I_ != stop; I = (I + (1))) {
        _I_ = _I_ + (1);
        TElXMLSOAPParameterAttribute src = (TElXMLSOAPParameterAttribute) (FAttributes.getItem(I));
        Param.FAttributes.add_2(src.clone_2());
      }
    }
  }

  @Override
  public void Destroy()
  {
    // Attributes are freed while the list still exists, then the list and both strings go through
    // SBUtils helpers that write back through one-element arrays, and the inherited Destroy runs
    // last.
    clearAttributes();
    Object[] attributesRef = {FAttributes};
    SBUtils.freeAndNil(attributesRef);
    FAttributes = (ArrayList) attributesRef[0];
    {
      String[] namespaceRef = new String[] {
        FParameterNamespaceURI
      };
      SBUtils.releaseString(namespaceRef);
      FParameterNamespaceURI = namespaceRef[0];
      String[] nameRef = new String[] {
        FParameterName
      };
      SBUtils.releaseString(nameRef);
      FParameterName = nameRef[0];
      super.Destroy();
    }
  }

  public final int getAttributeCount()
  {
    return FAttributes.getCount();
  }

  protected final TElXMLSOAPParameterAttribute getAttributeByIndex(int Index)
  {
    // Valid indexes are 0 to count-1, so with 2 attributes both 2 and -1 raise
    // EElXMLSOAPParameterError.
    if ((Index < 0) || (FAttributes.getCount() <= Index)) {
      throw new EElXMLSOAPParameterError(724995, "Index out of bounds (%d).", Index);
    }
    return ((TElXMLSOAPParameterAttribute) (FAttributes.getItem(Index)));
  }

  /**
   * An unknown name and an attribute whose value is empty both yield the empty XML string, so use
   * findAttribute to test whether the attribute is present.
   */
  public final String getAttribute(String attribName)
  {
    int i = findAttribute(attribName);
    if (i < 0) {
      return SBXMLDefs.EmptyXMLString;
    }
    else {
      return ((TElXMLSOAPParameterAttribute) (FAttributes.getItem(i))).getValue();
    }
  }

  public final String getAttributeNS(String namespaceURI, String attribName)
  {
    int i = findAttributeNS(namespaceURI, attribName);
    if (i < 0) {
      return SBXMLDefs.EmptyXMLString;
    }
    else {
      return ((TElXMLSOAPParameterAttribute) (FAttributes.getItem(i))).getValue();
    }
  }

  /**
   * Splits the qualified name and compares both prefix and local name with each stored attribute.
   * For "ns:id", an attribute matches only when its prefix is "ns" and its name is "id", whatever
   * its namespace URI. fpc_unicodestr_compare_equal returns 0 for equal strings.
   */
  protected final int findAttribute(String attribName)
  {
    int __limit = 0;

    String LocalName = SBXMLCore.xmlGetLocalName(attribName);
    String prefix = SBXMLCore.xmlGetPrefix(attribName);
    {
      __limit = FAttributes.getCount() - 1;
      for (int i = 0; i <= __limit; i++)
      {
        TElXMLSOAPParameterAttribute Attr = (TElXMLSOAPParameterAttribute) (FAttributes.getItem(i));
        if ((system.fpc_unicodestr_compare_equal(Attr.getPrefix(), prefix) == 0) && (system.fpc_unicodestr_compare_equal(Attr.getName(), LocalName) == 0))
        {
          return i;          
        }
      }
    }
    return -1;
  }

  /**
   * Matches namespace URI plus local name and ignores any prefix in attribName, so "a:id" and
   * "b:id" with the same URI find the same attribute.
   */
  protected final int findAttributeNS(String namespaceURI, String attribName)
  {
    int __limit = 0;

    String LocalName = SBXMLCore.xmlGetLocalName(attribName);
    {
      __limit = FAttributes.getCount() - 1;
      for (int i = 0; i <= __limit; i++)
      {
        TElXMLSOAPParameterAttribute Attr = (TElXMLSOAPParameterAttribute) (FAttributes.getItem(i));
        if ((system.fpc_unicodestr_compare_equal(Attr.getNamespaceURI(), namespaceURI) == 0) && (system.fpc_unicodestr_compare_equal(Attr.getName(), LocalName) == 0))
        {
          return i;          
        }
      }
    }
    return -1;
  }

  public final void removeAttribute(String attribName)
  {
    int i = findAttribute(attribName);
    if (i >= 0) {
      ((TElXMLSOAPParameterAttribute) (FAttributes.getItem(i))).Free();
      // The attribute is freed first, then nulled and removed, so later items shift down by one
      // index.
      FAttributes.setItem(i, null);
      FAttributes.removeAt(i);
    }
  }

  public final void removeAttributeNS(String namespaceURI, String attribName)
  {
    int i = findAttributeNS(namespaceURI, attribName);
    if (i >= 0) {
      ((TElXMLSOAPParameterAttribute) (FAttributes.getItem(i))).Free();
      FAttributes.setItem(i, null);
      FAttributes.removeAt(i);
    }
  }

  /**
   * Updates the first attribute found by prefix and local name, or appends a new one, so calling
   * this twice with one name never adds a second entry.
   */
  public final void setAttribute(String attribName, String attribValue)
  {
    int i = findAttribute(attribName);
   if (i < 0)
   {
      TElXMLSOAPParameterAttribute Attr;
      Attr = new TElXMLSOAPParameterAttribute(attribName, attribValue);
      FAttributes.add_2(Attr);
    }
    else {
      ((TElXMLSOAPParameterAttribute) (FAttributes.getItem(i))).setValue(attribValue);
    }
  }

  /**
   * Follows the same add-or-update rule as setAttribute, but is keyed by namespace URI and local
   * name.
   */
  public final void setAttributeNS(String namespaceURI, String attribNameNS, String attribValue)
  {
    int i = findAttributeNS(namespaceURI, attribNameNS);
   if (i < 0)
   {
      TElXMLSOAPParameterAttribute Attr;
      Attr = new TElXMLSOAPParameterAttribute(namespaceURI, attribNameNS, attribValue);
      FAttributes.add_2(Attr);
    }
    else {
      ((TElXMLSOAPParameterAttribute) (FAttributes.getItem(i))).setValue(attribValue);
    }
  }

  /**
   * Appends without clearing; loadFromXML calls clear beforehand, so any other caller would add to
   * the attributes already held.
   */
  protected final void loadAttributesFromXML(TElXMLDOMElement Element)
  {
    {
      int __limit = Element.getAttributes().getCount() - 1;
      for (int i = 0; i <= __limit; i++)
      {
        TElXMLDOMAttr dsa = ((TElXMLDOMAttr) (Element.getAttributes().getItem_2(i)));
       // namespace declarations are not kept as parameter attributes
       if ((system.fpc_unicodestr_compare_equal(dsa.getNodeName(), "xmlns") != 0) && (system.fpc_unicodestr_compare_equal(dsa.getPrefix(), "xmlns") != 0))
       {
          TElXMLSOAPParameterAttribute Attr;
          Attr = new TElXMLSOAPParameterAttribute(dsa);
          FAttributes.add_2(Attr);
        }
      }
    }
  }

  @Override
  public void loadFromXML(TElXMLDOMElement Element)
  {
    // clear runs before the null check, so even a call that fails on a null element leaves the
    // attribute list empty.
    clear();
   if (Element == null)
   {
      throw new EElXMLSOAPParameterError(725003, "No XML element available.");
    }
    // When a name was set beforehand, the element's local name and namespace URI must both match
    // it, or the load fails before FXMLElement or any attribute is taken from the element.
    if ((FParameterName == null?0:FParameterName.length()) > 0) {
      if ((system.fpc_unicodestr_compare_equal(Element.getLocalName(), FParameterName) != 0) || (system.fpc_unicodestr_compare_equal(Element.getNamespaceURI(), FParameterNamespaceURI) != 0)) {
        throw new EElXMLSOAPParameterError(725009, "Invalid XML element.");
      }
    }
    FXMLElement = Element;
    if ((FParameterName == null?0:FParameterName.length()) == 0) {
      FParameterName = Element.getLocalName();
      FParameterNamespaceURI = Element.getNamespaceURI();
    }
    loadAttributesFromXML(Element);
  }

  protected final void saveAttributesToXML(TElXMLDOMElement Element)
  {
    int I = 0;
    String aName = SBXMLDefs.EmptyXMLString;
    // Rebuilds the qualified name for setAttributeNS: prefix "ns" and name "id" give "ns:id", and
    // an empty prefix gives the bare name.
    for (int stop = FAttributes.getCount() - (1), _I_ = 0 - 1; _I_ != stop; I = (I + (1))) {
      _I_ = _I_ + (1);
      TElXMLSOAPParameterAttribute Attr = (TElXMLSOAPParameterAttribute) (FAttributes.getItem(I));
      if ((Attr.getPrefix() == null?0:Attr.getPrefix().length()) != 0) {
        aName = Attr.getPrefix() + ':' + Attr.getName();
      }
      else {
        aName = Attr.getName();
      }
      Element.setAttributeNS(Attr.getNamespaceURI(), aName, Attr.getValue());
    }
  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
  {
    if (Document == null) {
      throw new EElXMLSOAPParameterError(725002, "No XML document available.");
    }
    // The new element is also stored in FXMLElement, so that field holds whichever element was
    // last loaded or saved.
    TElXMLDOMElement result = Document.createElementNS(FParameterNamespaceURI, FParameterName);
    FXMLElement = result;
    saveAttributesToXML(result);
    return result;
  }

  // Dispatches to the createFromXML__fpcvirtualclassmethod__ of the given class
  public static TElXMLSOAPCustomParameter createFromXML(Class EntityClass, TElXMLDOMElement Element)
  {
    // The proc var is built from EntityClass, the static method name and its (Class,
    // TElXMLDOMElement) parameter types, then deep-copied into pm and invoked with Element, so a
    // class that declares its own static method of that name supplies the factory.
    class ClassMethodProcVar extends FpcBaseProcVarType
    {
      public ClassMethodProcVar()
      {
      }

      public ClassMethodProcVar(Object baseValue, String funcLink, Class[] argTypes)
      {
        super(baseValue, funcLink, argTypes);
      }

      public ClassMethodProcVar(TMethod baseValue)
      {
        super(baseValue);
      }

      public final TElXMLSOAPCustomParameter invoke(TElXMLDOMElement Arg1)
      {
        return (TElXMLSOAPCustomParameter)(invokeObjectFunc(new Object[] {Arg1}));
      }
    }
    ClassMethodProcVar pm = new ClassMethodProcVar();
    (new ClassMethodProcVar(EntityClass, "createFromXML__fpcvirtualclassmethod__", new Class[] {Class.class, TElXMLDOMElement.class})).fpcDeepCopy(pm);
    return pm.invoke(Element);
  }

  /**
   * The base class recognises no element, so a dispatch that lands here yields null.
   */
  public static TElXMLSOAPCustomParameter createFromXML__fpcvirtualclassmethod__(Class EntityClass, TElXMLDOMElement Element)
  {
    return null;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Returns null here; the concrete parameter classes override it to build a copy.
   */
  public TElXMLSOAPCustomParameter clone_2()
  {
    return null;
  }

  public String getParameterName()
  {
    return FParameterName;
  }

  public String getParameterNamespaceURI()
  {
    return FParameterNamespaceURI;
  }

  public final void setAttribStrings(String attribName, String attribValue)
  {
    setAttribute(attribName, attribValue);
  }

  /**
   * Renaming does not touch FXMLElement; the new name only affects later saveToXML calls and the
   * name check in loadFromXML.
   */
  public void setParameterName(String Value)
  {
    FParameterName = Value;
  }

  public void setParameterNamespaceURI(String Value)
  {
    FParameterNamespaceURI = Value;
  }

  /**
   * Indexed access with the same bounds check as getAttributeByIndex.
   */
  public final TElXMLSOAPParameterAttribute getAttributes(int Index)
  {
    return getAttributeByIndex(Index);
  }

}
