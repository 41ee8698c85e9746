/*
 * Holds a privilege bit mask as an int. loadFromXML fills it from a current-user-privilege-set
 * element, and setValue can set it directly.
 */
package obnorix.DAVClient;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.EElWebDAVError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
* Represents a set of WebDAV privileges.  
*/
public class TElWebDAVPrivilegeSet extends TSBBaseObject
{
  int FValue = 0;
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  @Override
  public void Destroy()
  {
    super.Destroy();
  }
  
  /**
  * Loads itself from an XML element.  
  */
  public final void loadFromXML(TElXMLDOMElement e) 
  {
    TElXMLDOMNode node;
    TElXMLDOMNode child;
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVPrivilegeSet", "LoadFromXML", ("Element: " + e.getInnerXML()));
    // Only the local name is checked here; the element's namespace is not.
    if (!SBStrUtils.stringEquals(e.getLocalName(), "current-user-privilege-set"))
      throw new EElWebDAVError(178177, "Invalid XML structure");
    node = SBWebDAVCommon.singleChildElement(e);
    // There must be exactly one child element named privilege, as judged by singleChildElement.
    if ((node == null) || !SBStrUtils.stringEquals(node.getLocalName(), "privilege"))
      throw new EElWebDAVError(178177, "Invalid XML structure");
    // Start from an empty set, so only the flags of this element are kept.
    FValue = 0;
    // For example, element children for read and write give FValue = strToPrivilege(ns, "read") |
    // strToPrivilege(ns, "write"). Text and other non-element children add nothing.
    for (child = node.getFirstChild(); child != null; child = child.getNextSibling())
      // node type 1 is an element node
      if (child.getNodeType() == 1)
        FValue |= SBWebDAVCommon.strToPrivilege(child.getNamespaceURI(), child.getLocalName());
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  public int getValue() 
  {
    return FValue;
  }
  
  public void setValue(int Value) 
  {
    FValue = Value;
  }
  
}
