/*
 * Models a SAML SubjectConfirmationData element. loadFromXML reads the xsi:type, NotBefore,
 * NotOnOrAfter, Recipient, InResponseTo and Address attributes into fields, and copies
 * foreign-namespace attributes and selected child elements into two lists. saveToXML writes the
 * fields and both lists back out under the SAML 2.0 assertion namespace. The lists and string
 * fields are shared by loading, the add/remove/get accessors and saving, so changes made through
 * the accessors after a load appear in the next save. clear, called at the start of each load, and
 * Destroy release that state through cleanup.
 */
package obnorix.SAMLCommon;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBDumperDetailLevel;

public class TElSAMLSubjectConfirmationDataElement extends TElSAMLElement
{
  /**
   * cleanup runs first and hands the list items to SBXMLSAMLCore.freeList. The lists themselves
   * then go through freeAndNil, and the base class runs last. Each list is passed in a one-element
   * array so the helper can replace the slot, and the field takes back whatever the slot holds
   * afterwards.
   */
  public void Destroy()
  {
    this.cleanup();
    Object[] l_1 = new Object[1];
    l_1[0] = (Object)(FArbitraryElements);
    obnorix.Base.SBUtils.freeAndNil(l_1);
    FArbitraryElements = (obnorix.Base.ArrayList)(l_1[0]);
    Object[] l_2 = new Object[1];
    l_2[0] = (Object)(FArbitraryAttributes);
    obnorix.Base.SBUtils.freeAndNil(l_2);
    FArbitraryAttributes = (obnorix.Base.ArrayList)(l_2[0]);
    super.Destroy();
  }

  /**
   * Shared by Destroy and clear. It hands the list contents to freeList, then passes each of the
   * four string fields through SBUtils.releaseString. Each string uses the same one-element array
   * hand-off, with the array first set up by fpc_initialize_array_unicodestring. The dates are not
   * touched here; clear resets them.
   */
  private void cleanup()
  {
    SBXMLSAMLCore.freeList(FArbitraryElements);
    SBXMLSAMLCore.freeList(FArbitraryAttributes);
    String[] l_1 = new String[1];
    org.freepascal.rtl.system.fpc_initialize_array_unicodestring(l_1, 0);
    l_1[0] = FType;
    obnorix.Base.SBUtils.releaseString(l_1);
    FType = l_1[0];
    String[] l_2 = new String[1];
    org.freepascal.rtl.system.fpc_initialize_array_unicodestring(l_2, 0);
    l_2[0] = FRecipient;
    obnorix.Base.SBUtils.releaseString(l_2);
    FRecipient = l_2[0];
    String[] l_3 = new String[1];
    org.freepascal.rtl.system.fpc_initialize_array_unicodestring(l_3, 0);
    l_3[0] = FInResponseTo;
    obnorix.Base.SBUtils.releaseString(l_3);
    FInResponseTo = l_3[0];
    String[] l_4 = new String[1];
    org.freepascal.rtl.system.fpc_initialize_array_unicodestring(l_4, 0);
    l_4[0] = FAddress;
    obnorix.Base.SBUtils.releaseString(l_4);
    FAddress = l_4[0];
  }

  /**
   * On top of cleanup, this resets both dates to null, so a later saveToXML writes NotBefore or
   * NotOnOrAfter only if a new date is set. The base clear runs last.
   */
  public void clear()
  {
    this.cleanup();
    FNotBefore = null;
    FNotOnOrAfter = null;
    super.clear();
  }

  public final obnorix.XML.TElXMLCustomElement getArbitraryElement(int aIndex)
  {
    obnorix.XML.TElXMLCustomElement _result = null;
    // An index below zero or at or past the count yields null rather than an exception; for
    // example, with two items, index 2 returns null. Items are stored as Object, so the cast
    // depends on what was put in the list.
    if ((aIndex < 0) 
                     || (FArbitraryElements.getCount() <= aIndex))
    {
      return _result;
    }
    _result = (obnorix.XML.TElXMLCustomElement)(FArbitraryElements.getItem(aIndex));
    return _result;
  }

  public final obnorix.XML.TElXMLDOMAttr getArbitraryAttribute(int aIndex)
  {
    obnorix.XML.TElXMLDOMAttr _result = null;
    // Same bounds rule as getArbitraryElement, applied to the attribute list.
    if ((aIndex < 0) 
                     || (FArbitraryAttributes.getCount() <= aIndex))
    {
      return _result;
    }
    _result = (obnorix.XML.TElXMLDOMAttr)(FArbitraryAttributes.getItem(aIndex));
    return _result;
  }

  public final int getArbitraryElementCount()
  {
    int _result = 0;
    _result = FArbitraryElements.getCount();
    return _result;
  }

  public final int getArbitraryAttributeCount()
  {
    int _result = 0;
    _result = FArbitraryAttributes.getCount();
    return _result;
  }

  public final int addArbitraryElement(obnorix.XML.TElXMLCustomElement aNode)
  {
    int _result = 0;
    // Returns the position reported by add_2. The node is stored by reference, and cleanup later
    // passes it to freeList with the rest.
    _result = FArbitraryElements.add_2((Object)(aNode));
    return _result;
  }

  public final int addArbitraryAttribute(obnorix.XML.TElXMLDOMAttr aAttr)
  {
    int _result = 0;
    _result = FArbitraryAttributes.add_2((Object)(aAttr));
    return _result;
  }

  public final void removeArbitraryElement(int aIndex)
  {
    // Out-of-range indices are ignored silently, matching the bounds rule of the getters.
    if ((aIndex < 0) 
                     || (FArbitraryElements.getCount() <= aIndex))
    {
      return;
    }
    FArbitraryElements.removeAt(aIndex);
  }

  public final void removeArbitraryAttribute(int aIndex)
  {
    if ((aIndex < 0) 
                     || (FArbitraryAttributes.getCount() <= aIndex))
    {
      return;
    }
    FArbitraryAttributes.removeAt(aIndex);
  }

  public void loadFromXML(obnorix.XML.TElXMLDOMElement aElem)
  {
    obnorix.XML.TElXMLDOMNode l_xmlNode = null;
    boolean l_isKeyInfo = false;
    int l_i = 0;
    String l_namespaceURI = null;
    obnorix.XML.TElXMLDOMNode l_newNode = null;
    obnorix.SAMLCommon.TElSAMLElement l_newElement = null;
    // Error 725003 is raised for a missing element and 725009 for a wrong local name. Only the
    // local name is checked, not the namespace.
    if (aElem == null)
    {
      throw new obnorix.SAMLCommon.EElSAMLError(725003,"No XML element available.");
    }
    if (org.freepascal.rtl.system.fpc_unicodestr_compare_equal(aElem.getLocalName(),"SubjectConfirmationData") != 0)
    {
      throw new obnorix.SAMLCommon.EElSAMLError(725009,"Invalid XML element.");
    }
    // clear runs before anything is read, so values from an earlier load are released by cleanup.
    // FXMLElement keeps the source element.
    this.clear();
    FXMLElement = aElem;
    // xsi:type is looked up by namespace; the other attributes are looked up by plain name.
    l_xmlNode = aElem.getAttributes().getNamedItemNS("http://www.w3.org/2001/XMLSchema-instance","type");
    if (l_xmlNode != null)
    {
      FType = ((obnorix.XML.TElXMLDOMAttr)(l_xmlNode)).getValue();
    }
    l_xmlNode = aElem.getAttributes().getNamedItem("NotBefore");
    if (l_xmlNode != null)
    {
      // The attribute text is converted by SBXMLUtils.xmlStringToDateTime, and whatever that
      // returns becomes the field.
      FNotBefore = obnorix.XML.SBXMLUtils.xmlStringToDateTime(((obnorix.XML.TElXMLDOMAttr)(l_xmlNode)).getValue());
    }
    l_xmlNode = aElem.getAttributes().getNamedItem("NotOnOrAfter");
    if (l_xmlNode != null)
    {
      FNotOnOrAfter = obnorix.XML.SBXMLUtils.xmlStringToDateTime(((obnorix.XML.TElXMLDOMAttr)(l_xmlNode)).getValue());
    }
    l_xmlNode = aElem.getAttributes().getNamedItem("Recipient");
    if (l_xmlNode != null)
    {
      FRecipient = ((obnorix.XML.TElXMLDOMAttr)(l_xmlNode)).getValue();
    }
    l_xmlNode = aElem.getAttributes().getNamedItem("InResponseTo");
    if (l_xmlNode != null)
    {
      FInResponseTo = ((obnorix.XML.TElXMLDOMAttr)(l_xmlNode)).getValue();
    }
    l_xmlNode = aElem.getAttributes().getNamedItem("Address");
    if (l_xmlNode != null)
    {
      FAddress = ((obnorix.XML.TElXMLDOMAttr)(l_xmlNode)).getValue();
    }
    /* attributes from a foreign namespace are kept as arbitrary attributes */
    {
      // l_i starts at -1 and is incremented before use, so the body sees 0 to count-1. With 3
      // attributes, fpcTemp0 is 2, l_i takes 0, 1 and 2, and the loop stops when 2 <= 2. With 0
      // attributes, fpcTemp0 is -1 and the body never runs.
      l_i = -1;
      int fpcTemp0 = (aElem.getAttributes().getCount() - 1);
      if (fpcTemp0 >= 0)
      do
        {
        l_i++;
        {
          l_namespaceURI = aElem.getAttributes().getItem_2(l_i).getNamespaceURI();
          // An attribute is kept only if its namespace is non-empty and differs from the SAML 2.0
          // assertion namespace, so unqualified ones such as Recipient, already read above, are
          // skipped. Each kept attribute is a deep clone, independent of the source element.
          if (((l_namespaceURI == null ? 0 : l_namespaceURI.length()) > 0) 
                               && (org.freepascal.rtl.system.fpc_unicodestr_compare_equal(aElem.getAttributes().getItem_2(l_i).getNamespaceURI(),"urn:oasis:names:tc:SAML:2.0:assertion") != 0))
          {
            l_newNode = aElem.getAttributes().getItem_2(l_i).cloneNode(true);
            FArbitraryAttributes.add_2((Object)(l_newNode));
          }
        }
      }
      while (!(fpcTemp0 <= l_i));
    }
    // This is an exact string comparison that includes the "saml:" prefix. A type written with any
    // other prefix does not match, and then every element child is kept.
    l_isKeyInfo = obnorix.Base.SBStrUtils.stringEquals(FType,"saml:KeyInfoConfirmationDataType");
    /* for the KeyInfo confirmation type only ds:KeyInfo children are kept */
    l_xmlNode = aElem.getFirstChild();
    while (l_xmlNode != null)
    {
      // Non-element nodes such as text and comments are always skipped. An element is kept when
      // the type is not the KeyInfo one, or when it is a KeyInfo element in the xmldsig namespace.
      // For example, with type saml:KeyInfoConfirmationDataType, a child foo:Bar is dropped.
      if (l_xmlNode instanceof obnorix.XML.TElXMLDOMElement 
                                                                   && (((l_isKeyInfo) 
                                                                                      && (org.freepascal.rtl.system.fpc_unicodestr_compare_equal(l_xmlNode.getLocalName(),"KeyInfo") == 0) 
                                                                                      && (org.freepascal.rtl.system.fpc_unicodestr_compare_equal(l_xmlNode.getNamespaceURI(),"http://www.w3.org/2000/09/xmldsig#") == 0)) 
                                                                   || (!l_isKeyInfo)))
      {
        // Each kept child is wrapped in a new TElSAMLElement that is given the original DOM node
        // itself, whereas the attributes above are cloned.
        l_newElement = new TElSAMLElement();
        l_newElement.setXMLElement((obnorix.XML.TElXMLDOMElement)(l_xmlNode));
        FArbitraryElements.add_2((Object)(l_newElement));
      }
      l_xmlNode = l_xmlNode.getNextSibling();
    }
    return;
  }

  public obnorix.XML.TElXMLDOMElement saveToXML(obnorix.XML.TElXMLDOMDocument aDocument, obnorix.XML.TElXMLCustomFormatter aFormatter)
  {
    obnorix.XML.TElXMLDOMElement _result = null;
    int l_i = 0;
    // This trace is written only when a Dumper exists, its level ordinal is non-zero and the
    // document is not null. getInnerXML is evaluated only in that case.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && aDocument != null) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore","TElSAMLSubjectConfirmationDataElement","SaveToXML", "Document: " +aDocument.getInnerXML());
    _result = SBXMLSAMLCore.createElementNS(aDocument,"urn:oasis:names:tc:SAML:2.0:assertion","SubjectConfirmationData");
    // Each string field is written only when it differs from SBStrUtils.EmptyString, the
    // constructor default. xsi:type goes through setAttributeNS so it keeps its namespace.
    if (org.freepascal.rtl.system.fpc_unicodestr_compare_equal(FType,SBStrUtils.EmptyString) != 0)
    {
      _result.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance","type",FType);
    }
    if (!SBDateUtils.isEmptyDateTime(FNotBefore))
    {
      _result.setAttribute("NotBefore",SBXMLSAMLCore.dateTimeToString(FNotBefore));
    }
    if (!SBDateUtils.isEmptyDateTime(FNotOnOrAfter))
    {
      _result.setAttribute("NotOnOrAfter",SBXMLSAMLCore.dateTimeToString(FNotOnOrAfter));
    }
    if (org.freepascal.rtl.system.fpc_unicodestr_compare_equal(FRecipient,SBStrUtils.EmptyString) != 0)
    {
      _result.setAttribute("Recipient",FRecipient);
    }
    if (org.freepascal.rtl.system.fpc_unicodestr_compare_equal(FInResponseTo,SBStrUtils.EmptyString) != 0)
    {
      _result.setAttribute("InResponseTo",FInResponseTo);
    }
    if (org.freepascal.rtl.system.fpc_unicodestr_compare_equal(FAddress,SBStrUtils.EmptyString) != 0)
    {
      _result.setAttribute("Address",FAddress);
    }
    {
      l_i = -1;
      int fpcTemp1 = (FArbitraryAttributes.getCount() - 1);
      if (fpcTemp1 >= 0)
      do
        {
        l_i++;
        // The stored attribute nodes are attached to the result directly through setAttributeNode.
        _result.setAttributeNode((obnorix.XML.TElXMLDOMAttr)(FArbitraryAttributes.getItem(l_i)));
      }
      while (!(fpcTemp1 <= l_i));
    }
    {
      l_i = -1;
      int fpcTemp2 = (FArbitraryElements.getCount() - 1);
      if (fpcTemp2 >= 0)
      do
        {
        l_i++;
        // Each stored element produces its own XML by calling saveToXML with the same document and
        // formatter. The children are appended in list order.
        _result.appendChild(((obnorix.XML.TElXMLCustomElement)(FArbitraryElements.getItem(l_i))).saveToXML(aDocument,aFormatter));
      }
      while (!(fpcTemp2 <= l_i));
    }
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && _result != null) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore","TElSAMLSubjectConfirmationDataElement","SaveToXML", "Result: " +_result.getInnerXML());
    return _result;
  }

  protected java.util.Date FNotBefore;
  protected java.util.Date FNotOnOrAfter;
  /**
   * Holds the children kept by loadFromXML or added through addArbitraryElement; they are read
   * back with a cast to TElXMLCustomElement.
   */
  protected obnorix.Base.ArrayList FArbitraryElements;
  /**
   * Holds foreign-namespace attributes, cloned on load or added through addArbitraryAttribute.
   */
  protected obnorix.Base.ArrayList FArbitraryAttributes;
  protected String FType;
  protected String FRecipient;
  protected String FInResponseTo;
  protected String FAddress;
  static { fpc_init_typed_consts_helper(); }
  /**
   * Both lists are created here and the strings are set to EmptyString, so the count getters and
   * saveToXML work on a new object without a load. The dates stay null.
   */
  public TElSAMLSubjectConfirmationDataElement ()
  {
    FArbitraryElements = new ArrayList();
    FArbitraryAttributes = new ArrayList();
    FType = SBStrUtils.EmptyString;
    FRecipient = SBStrUtils.EmptyString;
    FInResponseTo = SBStrUtils.EmptyString;
    FAddress = SBStrUtils.EmptyString;
  }
  public static void fpc_init_typed_consts_helper()
  {
    
  }

  public String getAType()
  {
    return FType;
  }

  public java.util.Date getNotBefore()
  {
    return FNotBefore;
  }

  public java.util.Date getNotOnOrAfter()
  {
    return FNotOnOrAfter;
  }

  public String getRecipient()
  {
    return FRecipient;
  }

  public String getInResponseTo()
  {
    return FInResponseTo;
  }

  public String getAddress()
  {
    return FAddress;
  }

  public void setAType(String value)
  {
    FType = value;
  }

  public void setNotBefore(java.util.Date value)
  {
    FNotBefore = value;
  }

  public void setNotOnOrAfter(java.util.Date value)
  {
    FNotOnOrAfter = value;
  }

  public void setRecipient(String value)
  {
    FRecipient = value;
  }

  public void setInResponseTo(String value)
  {
    FInResponseTo = value;
  }

  public void setAddress(String value)
  {
    FAddress = value;
  }

}
