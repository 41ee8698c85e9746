/*
 * Models a SAML 2.0 metadata AuthnAuthorityDescriptor, adding its AuthnQueryService and
 * AssertionIDRequestService endpoints and its NameIDFormat values to the role descriptor.
 * loadFromXML lets the base class read the shared role data, then runs three namespace-qualified
 * node selections on the element. Each selection either builds one service object per match or
 * collects the text of each format. saveToXML appends those children, in that order, to the
 * element the base class produces. Loading and saving both need at least one AuthnQueryService and
 * otherwise throw error 725009.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLAuthnAuthorityDescriptorElement extends TElSAMLRoleDescriptorElement {
  static {
    fpc_init_typed_consts_helper();
  }
  /**
   * Parsed TElSAMLAuthnQueryServiceElement objects; must hold at least one for load and save to
   * succeed.
   */
  protected ArrayList FAuthnQueryServices;
  /**
   * Optional TElSAMLAssertionIDRequestServiceElement objects.
   */
  protected ArrayList FAssertionIDRequestServices;
  /**
   * Plain text values of the NameIDFormat children.
   */
  protected TElStringList FNameIDFormats;

  public TElSAMLAuthnAuthorityDescriptorElement() {
    super();
    // Element name stored for use by the base class.
    FElementName = "AuthnAuthorityDescriptor";
    FAuthnQueryServices = new ArrayList();
    FAssertionIDRequestServices = new ArrayList();
    FNameIDFormats = new TElStringList();
  }

  public void Destroy() {
    // Runs before the lists are freed, because it passes them to freeList and clears the format
    // list.
    cleanup();
    Object[] _arg1 = new Object[] {FAuthnQueryServices};
    SBUtils.freeAndNil(_arg1);
    FAuthnQueryServices = (ArrayList) _arg1[0];
    Object[] _arg2 = new Object[] {FAssertionIDRequestServices};
    SBUtils.freeAndNil(_arg2);
    FAssertionIDRequestServices = (ArrayList) _arg2[0];
    Object[] _arg3 = new Object[] {FNameIDFormats};
    SBUtils.freeAndNil(_arg3);
    FNameIDFormats = (TElStringList) _arg3[0];
    super.Destroy();
  }

  public void clear(){
    cleanup();
    super.clear();
  }

  private final void cleanup(){
    SBXMLSAMLCore.freeList(FAuthnQueryServices);
    SBXMLSAMLCore.freeList(FAssertionIDRequestServices);
    FNameIDFormats.clear();
  }

  public void loadFromXML(final TElXMLDOMElement element) {
    TElSAMLElement LElement = null;
    TElXMLNamespaceMap LNamespaces = null;
    TElXMLNodeSet LNodes = null;
    int T = 0;
    int i = 0;
    // The base class reads the element first, before any child is selected here.
    super.loadFromXML(element);
    LNamespaces = new TElXMLNamespaceMap();
    try {
      LNodes = null;
      // The md prefix binds the selectNodes query to the metadata namespace, whatever prefix the
      // document itself uses.
      LNamespaces.addNamespace("md","urn:oasis:names:tc:SAML:2.0:metadata");
      LNodes = element.selectNodes("md:AuthnQueryService",LNamespaces);
      if (LNodes != null) {
        // With two matches T is 1 and the loop loads nodes 0 and 1. With none, T is -1 and nothing
        // is added.
        T = LNodes.getCount() -1;
        i = -1;
        if (T >= 0) {
          do { 
            i += 1;
            LElement = new TElSAMLAuthnQueryServiceElement();
            (LElement).loadFromXML((TElXMLDOMElement) LNodes.getNode(i));
            FAuthnQueryServices.add_2(LElement);
          } while (T > i);
        }
      }
    }
    finally {
      // Runs even when a child fails to load, so the node set and namespace map are released on
      // error as well.
      Object[] _arg1 = new Object[] {LNodes};
      SBUtils.freeAndNil(_arg1);
      LNodes = (TElXMLNodeSet) _arg1[0];
      Object[] _arg2 = new Object[] {LNamespaces};
      SBUtils.freeAndNil(_arg2);
      LNamespaces = (TElXMLNamespaceMap) _arg2[0];
    }
    // Checked after the finally block, so the temporary objects are already released when this
    // error is thrown.
    if (FAuthnQueryServices.getCount() < 1)
      throw new EElSAMLError(725009, "Invalid XML element.");
    LNamespaces = new TElXMLNamespaceMap();
    try {
      LNodes = null;
      LNamespaces.addNamespace("md","urn:oasis:names:tc:SAML:2.0:metadata");
      // Zero matches are allowed here, unlike the query services.
      LNodes = element.selectNodes("md:AssertionIDRequestService",LNamespaces);
      if (LNodes != null) {
        T = LNodes.getCount() -1;
        i = -1;
        if (T >= 0) {
          do { 
            i += 1;
            LElement = new TElSAMLAssertionIDRequestServiceElement();
            (LElement).loadFromXML((TElXMLDOMElement) LNodes.getNode(i));
            FAssertionIDRequestServices.add_2(LElement);
          } while (T > i);
        }
      }
    }
    finally {
      Object[] _arg3 = new Object[] {LNodes};
      SBUtils.freeAndNil(_arg3);
      LNodes = (TElXMLNodeSet) _arg3[0];
      Object[] _arg4 = new Object[] {LNamespaces};
      SBUtils.freeAndNil(_arg4);
      LNamespaces = (TElXMLNamespaceMap) _arg4[0];
    }
    LNamespaces = new TElXMLNamespaceMap();
    try {
      LNamespaces.addNamespace("md","urn:oasis:names:tc:SAML:2.0:metadata");
      LNodes = null;
      LNodes = element.selectNodes("md:NameIDFormat",LNamespaces);
      if (LNodes != null) {
        T = LNodes.getCount() -1;
        if (T >= 0) {
          i = -1;
          do { 
            i += 1;
            // Only the text is kept; attributes of the NameIDFormat element are not stored.
            FNameIDFormats.add(((TElXMLDOMElement) LNodes.getNode(i)).getTextContent());
          } while (T > i);
        }
      }
    }
    finally {
      Object[] _arg5 = new Object[] {LNodes};
      SBUtils.freeAndNil(_arg5);
      LNodes = (TElXMLNodeSet) _arg5[0];
      Object[] _arg6 = new Object[] {LNamespaces};
      SBUtils.freeAndNil(_arg6);
      LNamespaces = (TElXMLNamespaceMap) _arg6[0];
    }
  }

  public TElXMLDOMElement saveToXML(final TElXMLDOMDocument document, final TElXMLCustomFormatter formatter) {
    TElXMLDOMElement Result;
    int T = 0;
    int i = 0;
    TElXMLDOMElement LNameIDFormat = null;
    // The children below are appended to the descriptor element the base class builds.
    Result = super.saveToXML(document, formatter);
    // A descriptor created in code needs a query service added before saving, or this throws.
    if (FAuthnQueryServices.getCount() < 1)
      throw new EElSAMLError(725009, "Invalid XML element.");
    T = FAuthnQueryServices.getCount() -1;
    if (T >= 0) {
      i = -1;
      do { 
        i += 1;
        // Uses the one-argument saveToXML, so the formatter is not passed on to the services.
        Result.appendChild(((TElSAMLElement)  
                           FAuthnQueryServices.getItem(i)).saveToXML(document));
      } while (T > i);
    }
    T = FAssertionIDRequestServices.getCount() -1;
    if (T >= 0) {
      i = -1;
      do { 
        i += 1;
        Result.appendChild(((TElSAMLElement)  
                           FAssertionIDRequestServices.getItem(i)).saveToXML(document));
      } while (T > i);
    }
    T = FNameIDFormats.getCount() -1;
    if (T >= 0) {
      i = -1;
      do { 
        i += 1;
        // Each stored format becomes its own NameIDFormat element in the metadata namespace.
        LNameIDFormat = SBXMLSAMLCore.createElementNS(document,"urn:oasis:names:tc:SAML:2.0:metadata","NameIDFormat");
        LNameIDFormat.setTextContent(FNameIDFormats.getString(i));
        Result.appendChild(LNameIDFormat);
      } while (T > i);
    }
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Result != null)) {
      String[] S = new String[1];
      system.fpc_initialize_array_unicodestring(S, 0);
      S[0] = "";
      system.fpc_unicodestr_concat(S, "Result: ", Result.getInnerXML());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,"","SAMLCommon","SBXMLSAMLMetadata","TElSAMLAuthnAuthorityDescriptorElement","SaveToXML",S[0]);
    }
    return Result;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Returns the live list. Items added through it are saved, and cleanup later passes the list to
   * freeList.
   */
  public ArrayList getAssertionIDRequestServices() {
    return FAssertionIDRequestServices;
  }

  public ArrayList getAuthnQueryServices() {
    return FAuthnQueryServices;
  }

  public TElStringList getNameIDFormats() {
    return FNameIDFormats;
  }

}
