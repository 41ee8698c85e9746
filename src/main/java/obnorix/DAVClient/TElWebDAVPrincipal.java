/*
 * Builds a WebDAV principal from one DAV "response" element and keeps its URLs, display name,
 * group flag and four lists of hrefs. readFromXML takes the response's own href, then reads
 * properties only from the first propstat whose status begins with "HTTP/1.1 200". The four lists
 * are created in the constructor and filled in place, so callers get the live lists from the
 * getters. Destroy frees them; clone_2 copies their contents into the fresh lists of a new
 * instance.
 */
package obnorix.DAVClient;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.EElWebDAVClientError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
* Represents a WebDAV principal.  
*/
public class TElWebDAVPrincipal extends TSBBaseObject
{
  protected String FDisplayName;
  protected String FURL;
  protected String FAddressURL;
  protected String FPrincipalURL;
  protected boolean FIsGroup;
  /**
   * Each list is created once in the constructor and never replaced, so readFromXML, clone_2 and
   * the getters all work on the same objects until Destroy frees them.
   */
  protected TElStringList FAlternateURISet;
  protected TElStringList FGroupMemberSet;
  protected TElStringList FGroupMembership;
  protected TElStringList FAddressbookHomeSet;
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Releases the display name, URL and address URL, then frees the four lists, before the base
   * class is destroyed.
   */
  @Override
  public void Destroy()
  {
    {
      // releaseString works on an array slot, so the field is put into a one-element array and the
      // value left in that slot is written back.
      java.lang.String[] str = new java.lang.String[1];
      system.fpc_initialize_array_unicodestring(str,0);
      str[0] = FDisplayName;
      SBUtils.releaseString(str);
      FDisplayName = str[0];
    }
    {
      java.lang.String[] str = new java.lang.String[1];
      system.fpc_initialize_array_unicodestring(str,0);
      str[0] = FURL;
      SBUtils.releaseString(str);
      FURL = str[0];
    }
    {
      java.lang.String[] str = new java.lang.String[1];
      system.fpc_initialize_array_unicodestring(str,0);
      str[0] = FAddressURL;
      SBUtils.releaseString(str);
      FAddressURL = str[0];
    }
    {
      // freeAndNil works through an Object array slot, so the field is wrapped and the result is
      // cast back to the field's type.
      Object[] holder = {FAlternateURISet};
      SBUtils.freeAndNil(holder);
      FAlternateURISet = (TElStringList)(holder[0]);
    }
    {
      Object[] holder = {FGroupMemberSet};
      SBUtils.freeAndNil(holder);
      FGroupMemberSet = (TElStringList)(holder[0]);
    }
    {
      Object[] holder = {FGroupMembership};
      SBUtils.freeAndNil(holder);
      FGroupMembership = (TElStringList)(holder[0]);
    }
    {
      Object[] holder = {FAddressbookHomeSet};
      SBUtils.freeAndNil(holder);
      FAddressbookHomeSet = (TElStringList)(holder[0]);
    }
    super.Destroy();
  }
  
  /**
   * Strings are shared references, which is harmless because Java strings are immutable. The lists
   * are copied with assign into the new instance's own lists, so later edits to one instance's
   * lists do not show up in the other.
   */
  protected final TElWebDAVPrincipal clone_2() 
  {
    TElWebDAVPrincipal result;
    result = new TElWebDAVPrincipal();
    result.FDisplayName = FDisplayName;
    result.FURL = FURL;
    result.FAddressURL = FAddressURL;
    result.FPrincipalURL = FPrincipalURL;
    result.FIsGroup = FIsGroup;
    result.FAlternateURISet.assign(FAlternateURISet);
    result.FGroupMemberSet.assign(FGroupMemberSet);
    result.FGroupMembership.assign(FGroupMembership);
    result.FAddressbookHomeSet.assign(FAddressbookHomeSet);
    return result;
  }
  
  /**
   * Returns false when no propstat reports status 200. It throws when the href or any propstat is
   * missing, or when the chosen propstat lacks prop or displayname. Other properties are optional,
   * and any that are absent keep their current values.
   */
  public boolean readFromXML(TElXMLDOMNode node) 
  {
    boolean result;
    TElXMLDOMElement e;
    TElXMLDOMElement prop;
    TElXMLDOMElement s;
    TElXMLDOMElement aURINode;
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVPrincipal", "ReadFromXML", ("Node: " + node.getOuterXML()));
    result = false;
    e = (TElXMLDOMElement) node;
    aURINode = SBXMLUtils.findChildElementByLocalName(e, "href");
    if (aURINode == null)
      throw new EElWebDAVClientError(178177, "Invalid XML structure");
    FURL = SBWebDAVClient.decodeXMLURL(aURINode.getTextContent());
    node = SBXMLUtils.findChildElementByLocalName(e, "propstat");
    if (node == null)
      throw new EElWebDAVClientError(178177, "Invalid XML structure");
    s = null;
    // Every sibling is checked, including text nodes, which the instanceof test turns into null.
    // For example, with statuses "HTTP/1.1 404 Not Found" and then "HTTP/1.1 200 OK", the second
    // sibling is chosen. Any later propstats are ignored.
    while (node != null)
    {
      aURINode = (node instanceof TElXMLDOMElement) ? SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)node, "status") : null;
      if (aURINode != null)
        if (SBStrUtils.stringStartsWith(SBStrUtils.stringToUpper(aURINode.getTextContent()), ("HTTP/1.1 200")))
        {
          s = (TElXMLDOMElement) node;
          break;
        }
      node = node.getNextSibling();
    }
    if (s != null)
    {
      // At the break, node and s point to the same element, so prop comes from the chosen
      // propstat.
      prop = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)node, "prop");
      if (prop == null)
        throw new EElWebDAVClientError(178177, "Invalid XML structure");
      e = SBXMLUtils.findChildElement(prop, "displayname", "DAV:", "");
      if (e == null)
        throw new EElWebDAVClientError(178177, "Invalid XML structure");
      FDisplayName = e.getTextContent();
      // FIsGroup is set on every path. It is true only when resourcetype contains a DAV:collection
      // element.
      e = SBXMLUtils.findChildElement(prop, "resourcetype", "DAV:", "");
      if (e != null)
      {
        s = e;
        e = SBXMLUtils.findChildElement(s, "collection", "DAV:", "");
        if (e != null)
          FIsGroup = true;
        else
          FIsGroup = false;
      }
      else
        FIsGroup = false;
      // When no href child is present, the element's raw text is stored without passing through
      // decodeXMLURL.
      s = SBXMLUtils.findChildElement(prop, "principal-address", "urn:ietf:params:xml:ns:carddav", "");
      if (s != null)
      {
        e = SBXMLUtils.findChildElement(s, "href", "DAV:", "");
        if (e != null)
          FAddressURL = SBWebDAVClient.decodeXMLURL(e.getTextContent());
        else
          FAddressURL = s.getTextContent();
      }
      s = SBXMLUtils.findChildElement(prop, "principal-URL", "DAV:", "");
      if (s != null)
      {
        e = SBXMLUtils.findChildElement(s, "href", "DAV:", "");
        if (e != null)
          FPrincipalURL = SBWebDAVClient.decodeXMLURL(e.getTextContent());
        else
          FPrincipalURL = s.getTextContent();
      }
      // Items are added to lists that may already hold entries.
      s = SBXMLUtils.findChildElement(prop, "alternate-URI-set", "DAV:", "");
      if (s != null)
        SBWebDAVClient.hrefsToList(s, FAlternateURISet, false);
      s = SBXMLUtils.findChildElement(prop, "group-member-set", "DAV:", "");
      if (s != null)
        SBWebDAVClient.hrefsToList(s, FGroupMemberSet, true);
      s = SBXMLUtils.findChildElement(prop, "group-membership", "DAV:", "");
      if (s != null)
        SBWebDAVClient.hrefsToList(s, FGroupMembership, true);
      s = SBXMLUtils.findChildElement(prop, "addressbook-home-set", "urn:ietf:params:xml:ns:carddav", "");
      if (s != null)
        SBWebDAVClient.hrefsToList(s, FAddressbookHomeSet, true);
      result = true;
    }
    return result;
  }
  
  /**
   * Every list must exist before readFromXML or clone_2 runs, because both use the lists without
   * checking for null.
   */
  public TElWebDAVPrincipal() 
  {
    super();
    FAlternateURISet = new TElStringList();
    FGroupMemberSet = new TElStringList();
    FGroupMembership = new TElStringList();
    FAddressbookHomeSet = new TElStringList();
    FDisplayName = SBStrUtils.EmptyString;
    FAddressURL = SBStrUtils.EmptyString;
    FURL = SBStrUtils.EmptyString;
    FIsGroup = false;
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  /**
  * Holds the CardDAV repository address for the principal.  
  */
  public String getAddressURL() 
  {
    return FAddressURL;
  }
  
  /**
  * Holds an array of addressbook URIs.  
  */
  public TElStringList getAddressbookHomeSet() 
  {
    return FAddressbookHomeSet;
  }
  
  /**
  * Holds an array of alternate URIs for the principal.  
  */
  public TElStringList getAlternateURISet() 
  {
    return FAlternateURISet;
  }
  
  /**
  * Returns a user-friendly display name for the user.  
  */
  public String getDisplayName() 
  {
    return FDisplayName;
  }
  
  /**
  * Holds the group member set for this group.  
  */
  public TElStringList getGroupMemberSet() 
  {
    return FGroupMemberSet;
  }
  
  /**
  * Holds the group membership for this principal.  
  */
  public TElStringList getGroupMembership() 
  {
    return FGroupMembership;
  }
  
  /**
  * True if this principal is a group.  
  */
  public boolean getIsGroup() 
  {
    return FIsGroup;
  }
  
  /**
  * Holds the URI for the principal.  
  */
  public String getPrincipalURL() 
  {
    return FPrincipalURL;
  }
  
  /**
  * Returns the URL of this principal resource.  
  */
  public String getURL() 
  {
    return FURL;
  }
  
}
