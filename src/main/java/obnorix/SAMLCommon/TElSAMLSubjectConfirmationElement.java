/*
 * Models a SAML SubjectConfirmation element. loadFromXML reads the confirmation method, at most
 * one identifier and an optional SubjectConfirmationData child into fields, and saveToXML writes
 * them back as a SAML 2.0 element. The nested data element is loaded and saved by
 * TElSAMLSubjectConfirmationDataElement, and the identifier by whichever TElSAMLID subclass
 * matches the child found. Both nested objects are held by this element and released through
 * cleanup on clear or Destroy.
 */
package obnorix.SAMLCommon;

import obnorix.Base.SBDumper;
import obnorix.Base.TSBDumperDetailLevel;

public class TElSAMLSubjectConfirmationElement extends TElSAMLElement
{
  public void Destroy()
  {
    this.cleanup();
    super.Destroy();
  }

  private void cleanup()
  {
    // The nested data element and the identifier go through freeAndNil, and the method string is
    // released. The setters store references as given, so whatever object a field holds at that
    // moment is the one passed here.
    Object[] l_1 = new Object[1];
    l_1[0] = (Object)(FSubjectConfirmationData);
    obnorix.Base.SBUtils.freeAndNil(l_1);
    FSubjectConfirmationData = (obnorix.SAMLCommon.TElSAMLSubjectConfirmationDataElement)(l_1[0]);
    Object[] l_2 = new Object[1];
    l_2[0] = (Object)(FID);
    obnorix.Base.SBUtils.freeAndNil(l_2);
    FID = (obnorix.SAMLCommon.TElSAMLID)(l_2[0]);
    String[] l_3 = new String[1];
    org.freepascal.rtl.system.fpc_initialize_array_unicodestring(l_3, 0);
    l_3[0] = FMethod;
    obnorix.Base.SBUtils.releaseString(l_3);
    FMethod = l_3[0];
  }

  public void clear()
  {
    this.cleanup();
    super.clear();
  }

  public void loadFromXML(obnorix.XML.TElXMLDOMElement aElem)
  {
    obnorix.XML.TElXMLDOMNode l_xmlNode = null;
    obnorix.XML.TElXMLDOMElement l_xmlElem = null;
    if (aElem == null)
    {
      throw new obnorix.SAMLCommon.EElSAMLError(725003,"No XML element available.");
    }
    if (org.freepascal.rtl.system.fpc_unicodestr_compare_equal(aElem.getLocalName(),"SubjectConfirmation") != 0)
    {
      throw new obnorix.SAMLCommon.EElSAMLError(725009,"Invalid XML element.");
    }
    // clear runs before anything is read, so the identifier and data from an earlier load are
    // passed to freeAndNil rather than kept alongside the new ones.
    this.clear();
    FXMLElement = aElem;
    l_xmlNode = aElem.getAttributes().getNamedItem("Method");
    // The SAML 2.0 Method attribute takes precedence; otherwise the text of a SAML 1.0
    // ConfirmationMethod child is used. With neither present, an EElSAMLError is raised without a
    // numeric code.
    if (l_xmlNode == null)
    {
      /* SAML 1.x carries the method in a ConfirmationMethod child element */
      l_xmlElem = SBXMLSAMLCore.samlFindChildElement(aElem,"ConfirmationMethod","urn:oasis:names:tc:SAML:1.0:assertion");
      if (l_xmlElem == null)
      {
        throw new obnorix.SAMLCommon.EElSAMLError("Missing required attribute");
      }
      FMethod = l_xmlElem.innerText("");
    }
    else
    {
      FMethod = ((obnorix.XML.TElXMLDOMAttr)(l_xmlNode)).getValue();
    }
    // The identifier children are tried in the order BaseID, NameID, EncryptedID, and only the
    // first one found is loaded. For example, an element holding both NameID and EncryptedID
    // yields a TElSAMLNameIDElement. With none of them, FID is not assigned here.
    l_xmlElem = SBXMLSAMLCore.samlFindChildElement(aElem,"BaseID","urn:oasis:names:tc:SAML:2.0:assertion");
    if (l_xmlElem == null)
    {
      l_xmlElem = SBXMLSAMLCore.samlFindChildElement(aElem,"NameID","urn:oasis:names:tc:SAML:2.0:assertion");
      if (l_xmlElem == null)
      {
        l_xmlElem = SBXMLSAMLCore.samlFindChildElement(aElem,"EncryptedID","urn:oasis:names:tc:SAML:2.0:assertion");
        if (l_xmlElem != null)
        {
          FID = new TElSAMLEncryptedIDElement();
          FID.loadFromXML(l_xmlElem);
        }
      }
      else
      {
        FID = new TElSAMLNameIDElement();
        FID.loadFromXML(l_xmlElem);
      }
    }
    else
    {
      FID = new TElSAMLBaseIDElement();
      FID.loadFromXML(l_xmlElem);
    }
    // The data child is optional; when it is absent, the field is not assigned here.
    l_xmlElem = SBXMLSAMLCore.samlFindChildElement(aElem,"SubjectConfirmationData","urn:oasis:names:tc:SAML:2.0:assertion");
    if (l_xmlElem != null)
    {
      FSubjectConfirmationData = new TElSAMLSubjectConfirmationDataElement();
      FSubjectConfirmationData.loadFromXML(l_xmlElem);
    }
    return;
  }

  public obnorix.XML.TElXMLDOMElement saveToXML(obnorix.XML.TElXMLDOMDocument aDocument, obnorix.XML.TElXMLCustomFormatter aFormatter)
  {
    obnorix.XML.TElXMLDOMElement _result = null;
    // This trace is written only when a Dumper exists, its level ordinal is non-zero and the
    // document is not null.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && aDocument != null) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore","TElSAMLSubjectConfirmationElement","SaveToXML", "Document: " +aDocument.getInnerXML());
    _result = SBXMLSAMLCore.createElementNS(aDocument,"urn:oasis:names:tc:SAML:2.0:assertion","SubjectConfirmation");
    // Method is written unconditionally. The identifier and then the data element are appended in
    // that order, which is the child order the SAML 2.0 schema gives them.
    _result.setAttribute("Method",FMethod);
    if (FID != null)
    {
      _result.appendChild(FID.saveToXML(aDocument,aFormatter));
    }
    if (FSubjectConfirmationData != null)
    {
      _result.appendChild(FSubjectConfirmationData.saveToXML(aDocument,aFormatter));
    }
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && _result != null) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore","TElSAMLSubjectConfirmationElement","SaveToXML", "Result: " +_result.getInnerXML());
    return _result;
  }

  protected TElSAMLID FID;
  protected String FMethod;
  protected TElSAMLSubjectConfirmationDataElement FSubjectConfirmationData;
  static { fpc_init_typed_consts_helper(); }
  public static void fpc_init_typed_consts_helper()
  {
    
  }

  public void set_Method(String value)
  {
    FMethod = value;
  }

  public String get_Method()
  {
    return FMethod;
  }

  public TElSAMLSubjectConfirmationDataElement getSubjectConfirmationData()
  {
    return FSubjectConfirmationData;
  }

  public void setSubjectConfirmationData(TElSAMLSubjectConfirmationDataElement Value)
  {
    FSubjectConfirmationData = Value;
  }

  public TElSAMLID getID()
  {
    return FID;
  }

  public void setID(TElSAMLID Value)
  {
    FID = Value;
  }

}
