/*
 * Builds a tree of supported privileges from DAV:supported-privilege elements. Each node stores
 * the privilege's namespace, name, bit value, description, description language and abstract flag.
 * loadFromXML creates and loads one child object for each nested supported-privilege element,
 * which makes the tree recursive. Each node owns its children, and Destroy frees them recursively.
 */
package obnorix.DAVClient;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.EElWebDAVError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

/**
* Represents a supported WebDAV privilege.  
*/
public class TElWebDAVSupportedPrivilege extends TSBBaseObject
{
  /**
   * Holds the child privileges that this node owns, in the order the XPath query returns them.
   */
  ArrayList FList;
  String FNS;
  String FName;
  String FDescription;
  String FDescLang;
  boolean FAbstract;
  /**
   * The bit value comes from strToPrivilege using FNS and FName.
   */
  int FValue;
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  @Override
  public void Destroy()
  {
    int i;
    // Each child's Free runs its own Destroy, which frees the whole subtree before this list is
    // released.
    int last = FList.getCount() - 1;
    for (i = 0; i <= last; i++)
      ((TElWebDAVSupportedPrivilege)FList.getItem(i)).Free();
    {
      Object[] holder = {FList};
      SBUtils.freeAndNil(holder);
      FList = (ArrayList)(holder[0]);
    }
    {
      java.lang.String[] str = new java.lang.String[1];
      system.fpc_initialize_array_unicodestring(str,0);
      str[0] = FNS;
      SBUtils.releaseString(str);
      FNS = str[0];
    }
    {
      java.lang.String[] str = new java.lang.String[1];
      system.fpc_initialize_array_unicodestring(str,0);
      str[0] = FName;
      SBUtils.releaseString(str);
      FName = str[0];
    }
    {
      java.lang.String[] str = new java.lang.String[1];
      system.fpc_initialize_array_unicodestring(str,0);
      str[0] = FDescription;
      SBUtils.releaseString(str);
      FDescription = str[0];
    }
    {
      java.lang.String[] str = new java.lang.String[1];
      system.fpc_initialize_array_unicodestring(str,0);
      str[0] = FDescLang;
      SBUtils.releaseString(str);
      FDescLang = str[0];
    }
    super.Destroy();
  }
  
  /**
  * Returns the aggregated privileges.  
  */
  public final TElWebDAVSupportedPrivilege getAggregatedPrivilege(int index) 
  {
    return (TElWebDAVSupportedPrivilege) FList.getItem(index);
  }
  
  /**
  * Returns the total number of aggregated privileges.  
  */
  public final int getAggregatedPrivilegeCount() 
  {
    return FList.getCount();
  }
  
  /**
  * Loads the object from an XML element.  
  */
  public final void loadFromXML(TElXMLDOMElement e) 
  {
    TElXMLDOMElement ce;
    TElXMLDOMNode node;
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVSupportedPrivilege", "LoadFromXML", ("Element: " + e.getInnerXML()));
    if (!SBStrUtils.stringEquals(e.getNamespaceURI(), "DAV:") || !SBStrUtils.stringEquals(e.getLocalName(), "supported-privilege"))
      throw new EElWebDAVError(178177, "Invalid XML structure");
    // Only whether an abstract element is present matters; its content is ignored.
    if (SBXMLUtils.findElementByName(e, "abstract", "DAV:") == null)
      FAbstract = false;
    else
      FAbstract = true;
    ce = SBXMLUtils.findElementByName(e, "description", "DAV:");
    if (ce == null)
      throw new EElWebDAVError(178177, "Invalid XML structure");
    FDescription = ce.getTextContent();
    // The language attribute is read with the namespace argument "xml", and whatever
    // getAttributeNS returns is stored.
    FDescLang = ce.getAttributeNS("xml", "lang");
    ce = SBXMLUtils.findElementByName(e, "privilege", "DAV:");
    if (ce == null)
      throw new EElWebDAVError(178177, "Invalid XML structure");
    // The privilege element must have exactly one child element. Its namespace and local name then
    // identify the privilege.
    node = SBWebDAVCommon.singleChildElement(ce);
    if (node == null)
      throw new EElWebDAVError(178177, "Invalid XML structure");
    FNS = node.getNamespaceURI();
    FName = node.getLocalName();
    FValue = SBWebDAVCommon.strToPrivilege(FNS, FName);
    {
      TElXMLNamespaceMap ns = new TElXMLNamespaceMap();
      TElXMLNodeSet ch = null;
      try 
      {
        ns.addNamespace("D", "DAV:");
        // The relative XPath uses the child axis, so only direct supported-privilege children of e
        // are matched. The D prefix is mapped to DAV: for this query.
        ch = e.selectNodes("D:supported-privilege", ns);
        int i;
        int last = ch.getCount() - 1;
        for (i = 0; i <= last; i++)
        {
          TElWebDAVSupportedPrivilege sp = new TElWebDAVSupportedPrivilege();
          try 
          {
            sp.loadFromXML((TElXMLDOMElement) ch.getNode(i));
          }
          catch (Throwable ex)
          {
            // A child that fails to load is freed before the exception is passed on. Children
            // added before it stay in FList.
            Object[] holder = {sp};
            SBUtils.freeAndNil(holder);
            sp = (TElWebDAVSupportedPrivilege)(holder[0]);
            throw ex;
          }
          // A child is added only after it has loaded without error. Loading the same object again
          // appends to the children already there.
          FList.add_2(sp);
        }
      }
      finally
      {
        {
          // Runs whether the loop succeeds or throws, so the node set and namespace map are
          // released in both cases.
          Object[] holder = {ch};
          SBUtils.freeAndNil(holder);
          ch = (TElXMLNodeSet)(holder[0]);
        }
        {
          Object[] holder = {ns};
          SBUtils.freeAndNil(holder);
          ns = (TElXMLNamespaceMap)(holder[0]);
        }
      }
    }
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  /**
  * Holds description's language code.  
  */
  public String getDescLang() 
  {
    return FDescLang;
  }
  
  /**
  * Holds the description of the respective privilege.  
  */
  public String getDescription() 
  {
    return FDescription;
  }
  
  /**
  * The namespace of the privilege.  
  */
  public String getNS() 
  {
    return FNS;
  }
  
  /**
  * The name of the privilege.  
  */
  public String getName() 
  {
    return FName;
  }
  
  public int getValue() 
  {
    return FValue;
  }
  
  /**
  * Determines whether this privilege is abstract.  
  */
  public boolean get_Abstract() 
  {
    return FAbstract;
  }
  
  /**
  * Holds description's language code.  
  */
  public void setDescLang(String value) 
  {
    FDescLang = value;
  }
  
  /**
  * Holds the description of the respective privilege.  
  */
  public void setDescription(String value) 
  {
    FDescription = value;
  }
  
  /**
  * The namespace of the privilege.  
  */
  public void setNS(String value) 
  {
    FNS = value;
  }
  
  /**
  * The name of the privilege.  
  */
  public void setName(String value) 
  {
    FName = value;
  }
  
  public void setValue(int Value) 
  {
    FValue = Value;
  }
  
  /**
  * Determines whether this privilege is abstract.  
  */
  public void set_Abstract(boolean value) 
  {
    FAbstract = value;
  }
  
  /**
   * FList exists from construction on, so Destroy and the getters can use it even if loadFromXML
   * never ran.
   */
  public TElWebDAVSupportedPrivilege() 
  {
    super();
    FList = new ArrayList();
    FNS = SBStrUtils.EmptyString;
    FName = SBStrUtils.EmptyString;
    FDescription = SBStrUtils.EmptyString;
    FDescLang = SBStrUtils.EmptyString;
    FAbstract = false;
    FValue = 0;
  }
  
}
