/*
 * Holds an ordered list of URI strings as a node and maps it to and from a sequence of URI child
 * elements. loadFromXML converts each matching element's text and appends it, while saveToXML
 * creates one URI element per string in the namespace for this node's version. The remaining
 * methods read or edit the string list directly, with bounds checks on indexed reads and deletes.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public /*open*/ class TElTSLURIList extends TElTSLNode
{
  protected TElStringList FURIs = new TElStringList();

  public final int add(String URI)
  {    
    return FURIs.add(URI);
  }

  /**
   * The type check runs before anything changes; the list is then emptied and filled from the
   * source's strings.
   */
  public /*virtual*/ void assign(TElTSLNode Source)
  {
    if (!(Source instanceof TElTSLURIList))
      throw new EElTSLError(741381, "Invalid type cast");

    
    super.assign(Source);
    
    FURIs.clear();
    FURIs.assign(((TElTSLURIList)(Source)).FURIs);
  }

  public /*virtual*/ void clear()
  {
    super.clear();
    FURIs.clear();
  }

  /**
   * Unlike the other constructor, this one passes no XML name to the base class.
   */
  public TElTSLURIList()
  {
  }

  public TElTSLURIList(String XMLName)
  {
    super(XMLName);
  }

  /**
   * The strings are cleared, and then the list itself is released through a one-element array
   * whose final slot value is stored back in the field, all before the base destructor runs.
   */
  public /*virtual*/ void Destroy()
  {
    FURIs.clear();
    Object[] uris = {FURIs};
    SBUtils.freeAndNil(uris);
    FURIs = (TElStringList) uris[0];
    super.Destroy();
  }

  /**
   * Index must lie in 0..getCount()-1; with two URIs, Index 2 throws.
   */
  public final void delete(int Index)
  {
    if ((Index < 0) || (getCount() <= Index))
      throw new EElTSLError(741379, "Index out of bounds (%d).", Index);

    FURIs.removeAt(Index);
  }

  public /*virtual*/ boolean isEmpty()
  {
    return FURIs.getCount() == 0;
  }

  public void loadFromXML(TElXMLDOMElement _Element, short Version)
  {
    super.loadFromXML(_Element, Version);
    TElXMLDOMNode child = _Element.getFirstChild();
    while (child != null)
    {
      // Direct element children (DOM node type 1) whose local name is URI are read whatever their
      // namespace; the text of each is converted and appended.
      if (child.getNodeType() == 1)
        if (system.fpc_unicodestr_compare_equal(child.getLocalName(), "URI") == 0)
          FURIs.add(SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)child)));

      child = child.getNextSibling();
    }
  }

  public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter formatter)
  {
    TElXMLDOMElement ret = super.saveToXML(Document, formatter);
    String ns = SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);
    int I = 0;
    while (I < FURIs.getCount())
    {
      // Each string becomes a new URI element in the version's namespace, converted to an XML
      // string and appended with that text, in list order.
      TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, ret, Document.createElementNS(ns, "URI"), (SBXMLUtils.stringToXMLString(FURIs.getString(I))), (short)0);
    I++;
    }

    return ret;
  }

  public final String getURI(int Index)
  {
    if ((Index < 0) || (getCount() <= Index))
      throw new EElTSLError(741379, "Index out of bounds (%d).", Index);

    return FURIs.getString(Index);
  }

  public final int getCount()
  {
    return FURIs.getCount();
  }

  public final void insert(int Index, String URI)
  {
    FURIs.insert(Index, URI);
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
  // Procedure variable used to dispatch the virtual class constructor
  private static final class VirtualCreator extends FpcBaseProcVarType
  {
    public VirtualCreator()
    {
    }
    public VirtualCreator(Object o, String methodName, Class[] paramTypes)
    {
      super(o, methodName, paramTypes);
    }
    public VirtualCreator(TMethod method)
    {
      super(method);
    }
    public final TElTSLURIList invoke(String XMLName)
    {
      return (TElTSLURIList) invokeObjectFunc(new Object[]{XMLName});
    }
  }
  public static TElTSLURIList create(Class<? extends TElTSLNode> c, String XMLName)
  {
    VirtualCreator vc = new VirtualCreator();
    new VirtualCreator(
      c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class}
    ).fpcDeepCopy(vc);
    return vc.invoke(XMLName);
  }
  public static TElTSLURIList create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> _self, String XMLName)
  {
    return new TElTSLURIList(XMLName);
  }
  public static void fpc_init_typed_consts_helper()
  {
  }
}
