/*
 * Keeps an ordered list of trust service provider nodes that it owns: clearProviders, delete and
 * Destroy free the items they drop, and assign builds fresh copies instead of sharing the source's
 * items. loadFromXML appends one provider per matching child element, and saveToXML writes the
 * providers back in list order, each under this node's version.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public /*open*/ class TElTSLTrustServiceProviderList extends TElTSLNode
{
  protected ArrayList/*of TElTSLTSPType*/ FProviders = new ArrayList();

  /**
   * Appends a new provider built with its default XML name and returns the index reported by the
   * list.
   */
  public final int add()
  {
     return FProviders.add_2(new TElTSLTSPType());
  }

  /**
   * The provider's XML name is forced to TrustServiceProvider, so it serializes under that element
   * name whatever name it was built with; a null argument adds nothing and returns -1.
   */
  public final int add(TElTSLTSPType Provider)
  {    
    int ret;
    if (Provider != null)
    {
    	Provider.FXMLName = "TrustServiceProvider";
       ret = FProviders.add_2(Provider);
    } 
    else
       ret = -1;

    return ret;
  }

  public /*virtual*/ void assign(TElTSLNode Source)
  {
    if (!(Source instanceof TElTSLTrustServiceProviderList))
      throw new EElTSLError(741381, "Invalid type cast");

    super.assign(Source);
    clearProviders();

    TElTSLTrustServiceProviderList src = (TElTSLTrustServiceProviderList)Source;

    int k = src.getCount() - 1;
    // Each source provider is copied into a new node, so the two lists share no items; a source
    // with two providers gives k = 1 and loop steps 0 and 1.
    for (int i = 0; i <= k; i++)
    {
      TElTSLTSPType dst = new TElTSLTSPType();
      dst.assign(src.getTrustServiceProvider(i));
      FProviders.add_2(dst);
    }
  }

  /**
   * Frees every item, nulls its slot and then empties the list; Destroy calls this before
   * releasing the list itself so the items are freed too.
   */
  protected final void clearProviders()
  {
    int k = FProviders.getCount() - 1;
    for (int i = 0; i <= k; i++)
    {
      ((TElTSLTSPType)FProviders.getItem(i)).Free();
      FProviders.setItem(i, null);
    }

    FProviders.clear();
  }

  public /*virtual*/ void clear()
  {
    super.clear();
    clearProviders();
  }

  public TElTSLTrustServiceProviderList()
  {
    this("TrustServiceProviderList");
  }

  public TElTSLTrustServiceProviderList(String XMLName)
  {
    super(XMLName);
  }

  public /*virtual*/ void Destroy()
  {
    clearProviders();
    Object[] providers = {FProviders};
    SBUtils.freeAndNil(providers);
    FProviders = (ArrayList) providers[0];
    super.Destroy();
  }

  /**
   * With three providers, Index 3 or -1 throws; otherwise the item is freed before its slot is
   * removed.
   */
  public final void delete(int Index)
  {
    if ((Index < 0) || (getCount() <= Index))
      throw new EElTSLError(741379, "Index out of bounds (%d).", Index);

    ((TElTSLTSPType)FProviders.getItem(Index)).Free();
    FProviders.removeAt(Index);
  }

  public /*virtual*/ boolean isEmpty()
  {
    return FProviders.getCount() == 0;
  }

  public void loadFromXML(TElXMLDOMElement _Element, short Version)
  {
    super.loadFromXML(_Element, Version);
    TElXMLDOMNode child = _Element.getFirstChild();
    while (child != null)
    {
      // Only direct element children (DOM node type 1) whose local name is TrustServiceProvider
      // are loaded; the namespace is not compared and other nodes are skipped.
      if (child.getNodeType() == 1)
      {
        if (system.fpc_unicodestr_compare_equal(child.getLocalName(), "TrustServiceProvider") == 0)
        {
          TElTSLTSPType prov = new TElTSLTSPType();
          try
          {
            prov.loadFromXML((TElXMLDOMElement)child, Version);
            FProviders.add_2(prov);
          }
          catch (Throwable e)
          {
            // If loading fails, the half-built provider is released before the error is rethrown;
            // providers already appended from earlier siblings stay in the list.
            Object[] failed = {prov};
            SBUtils.freeAndNil(failed);
            throw e;
          }

        }
      }

      child = child.getNextSibling();
    }
  }

  public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter formatter)
  {
    TElXMLDOMElement ret = super.saveToXML(Document, formatter);
    int I = 0;
    while (I < FProviders.getCount())
    {
    	TElTSLTSPType prov = (TElTSLTSPType)FProviders.getItem(I);
    	// Each provider gets this list's version before it is appended, so all entries serialize
    	// under the same version.
    	prov.FTSLVersion = FTSLVersion;
    	TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, ret, prov, Document);
    I++;
    }

    return ret;
  }

  public final TElTSLTSPType getTrustServiceProvider(int Index)
  {
    if ((Index < 0) || (getCount() <= Index))
      throw new EElTSLError(741379, "Index out of bounds (%d).", Index);

    return (TElTSLTSPType)FProviders.getItem(Index);
  }

  public final int getCount()
  {
    return FProviders.getCount();
  }

  /**
   * Unlike add, this leaves the item's XML name unchanged.
   */
  public final void insert(int Index, TElTSLTSPType Item)
  {
    FProviders.insert(Index, Item);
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
    public final TElTSLTrustServiceProviderList invoke(String XMLName)
    {
      return (TElTSLTrustServiceProviderList) invokeObjectFunc(new Object[]{XMLName});
    }
  }
  public static TElTSLTrustServiceProviderList create(Class<? extends TElTSLNode> c, String XMLName)
  {
    VirtualCreator vc = new VirtualCreator();
    new VirtualCreator(
      c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class}
    ).fpcDeepCopy(vc);
    return vc.invoke(XMLName);
  }
  public static TElTSLTrustServiceProviderList create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> _self, String XMLName)
  {
    return new TElTSLTrustServiceProviderList(XMLName);
  }
  public static void fpc_init_typed_consts_helper()
  {
  }
}
