/*
 * Models a SAML 2.0 AuthnContext: a list of authenticating authority names plus an optional class
 * reference, declaration and declaration reference. loadFromXML clears the object, reads the
 * authorities by node selection and finds the other parts as single child elements in the
 * assertion namespace. It records in FChoice whether a class reference was present. saveToXML
 * writes authorities, class reference, declaration and declaration reference in that order, adding
 * each optional part only under its own condition. The declaration is kept as a TElSAMLElement
 * that wraps the source DOM element without parsing it, and it is deep-copied when saved.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLAuthnContextElement extends TElSAMLElement {
  static {
    fpc_init_typed_consts_helper();
  }
  protected TElStringList FAuthenticatingAuthorities;
  /**
   * loadFromXML sets this to sacV1 when an AuthnContextClassRef child exists and to sacV2 when it
   * doesn't. saveToXML writes the class reference only when its ordinal is zero.
   */
  protected TSBSAMLAuthnContextChoice FChoice;
  protected String FAuthnContextClassRef;
  /**
   * Owned by this object: cleanup frees whatever is held here, including an object given to
   * setAuthnContextDecl.
   */
  protected TElSAMLElement FAuthnContextDecl;
  /**
   * When this is empty, saveToXML writes no AuthnContextDeclRef.
   */
  protected String FAuthnContextDeclRef;

  public TElSAMLAuthnContextElement() {
    super();
    FAuthenticatingAuthorities = new TElStringList();
    // A new object starts with sacV2 and empty class and declaration references.
    FChoice = TSBSAMLAuthnContextChoice.sacV2;
    FAuthnContextClassRef = SBStrUtils.EmptyString; 
    FAuthnContextDeclRef = SBStrUtils.EmptyString; 
  }

  public void Destroy() {
    cleanup();
    Object[] _arg1 = new Object[] {FAuthenticatingAuthorities};
    SBUtils.freeAndNil(_arg1);
    FAuthenticatingAuthorities = (TElStringList) _arg1[0];
    super.Destroy();
  }

  private final void cleanup() {
    String[] S = null;
    // freeAndNil receives the declaration through the array, and whatever reference it leaves
    // there is written back to the field.
    Object[] _arg1 = new Object[] {FAuthnContextDecl};
    SBUtils.freeAndNil(_arg1);
    FAuthnContextDecl = (TElSAMLElement) _arg1[0];
    S = new String[1];
    system.fpc_initialize_array_unicodestring(S, 0);
    // The array lets releaseString hand back the released string, which is written into the field
    // again.
    S[0] = FAuthnContextClassRef;
    SBUtils.releaseString(S);
    FAuthnContextClassRef = S[0];
    S = new String[1];
    system.fpc_initialize_array_unicodestring(S, 0);
    S[0] = FAuthnContextDeclRef;
    SBUtils.releaseString(S);
    FAuthnContextDeclRef = S[0];
    FAuthenticatingAuthorities.clear();
  }

  public void clear() {
    cleanup();
    super.clear();
  }

  public void loadFromXML(final TElXMLDOMElement element) {
    TElXMLNamespaceMap LNamespaces = null;
    TElXMLNodeSet LNodes = null;
    TElXMLDOMElement LAuthnContextDecl = null;
    TElXMLDOMElement LAuthnContextDeclRef = null;
    TElXMLDOMElement LAuthnContextClassRef = null;
    int T = 0;
    int i = 0;
    // Tracing comes before the null check, so it tests for a null element on its own.
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (element != null)) {
      String[] S = new String[1];
      system.fpc_initialize_array_unicodestring(S, 0);
      S[0] = "";
      system.fpc_unicodestr_concat(S, "Element: ", element.getInnerXML());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,"","SAMLCommon","SBXMLSAMLCore","TElSAMLAuthnContextElement","LoadFromXML",S[0]);
    }
    if (element == null)
      throw new EElSAMLError(725003, "No XML element available.");
    // Only the local name is compared; the element's namespace is not checked.
    if (system.fpc_unicodestr_compare_equal(element.getLocalName(), "AuthnContext") != 0)
      throw new EElSAMLError(725009, "Invalid XML element.");
    // Resets every part, so values from an earlier load don't survive when the new element lacks
    // them.
    clear();
    FXMLElement = element;
    LNamespaces = new TElXMLNamespaceMap();
    try {
      LNodes = null;
      LNamespaces.addNamespace("saml","urn:oasis:names:tc:SAML:2.0:assertion");
      // Reads every AuthenticatingAuthority child in the assertion namespace as plain text, in
      // node-set order.
      LNodes = element.selectNodes("saml:AuthenticatingAuthority",LNamespaces);
      if (LNodes != null) {
        T = LNodes.getCount() -1;
        if (T >= 0) {
          i = -1;
          do { 
            i += 1;
            FAuthenticatingAuthorities.add(((TElXMLDOMElement) LNodes.getNode(i)).getTextContent());
          } while (T > i);
        }
      }
    }
    finally {
      // Released in the finally block so an exception while reading doesn't leave them alive.
      Object[] _arg1 = new Object[] {LNodes};
      SBUtils.freeAndNil(_arg1);
      LNodes = (TElXMLNodeSet) _arg1[0];
      Object[] _arg2 = new Object[] {LNamespaces};
      SBUtils.freeAndNil(_arg2);
      LNamespaces = (TElXMLNamespaceMap) _arg2[0];
    }
    LAuthnContextClassRef = SBXMLSAMLCore.samlFindChildElement(element,"AuthnContextClassRef","urn:oasis:names:tc:SAML:2.0:assertion");
    // Example: an AuthnContext whose only child is AuthnContextDeclRef ends with FChoice sacV2, an
    // empty class reference and the declaration reference text.
    if (LAuthnContextClassRef == null) {
      FChoice = TSBSAMLAuthnContextChoice.sacV2;
    }
    else {
      FChoice = TSBSAMLAuthnContextChoice.sacV1;
      FAuthnContextClassRef = LAuthnContextClassRef.getTextContent();
    }
    LAuthnContextDecl = SBXMLSAMLCore.samlFindChildElement(element,"AuthnContextDecl","urn:oasis:names:tc:SAML:2.0:assertion");
    LAuthnContextDeclRef = SBXMLSAMLCore.samlFindChildElement(element,"AuthnContextDeclRef","urn:oasis:names:tc:SAML:2.0:assertion");
    if (LAuthnContextDecl != null) {
      // The declaration is not parsed; the wrapper only keeps a reference to the DOM element
      // inside the loaded document.
      FAuthnContextDecl = new TElSAMLElement();
      (FAuthnContextDecl).setXMLElement(LAuthnContextDecl);
    }
    if (LAuthnContextDeclRef != null)
      FAuthnContextDeclRef = LAuthnContextDeclRef.getTextContent();
  }

  public TElXMLDOMElement saveToXML(final TElXMLDOMDocument document, final TElXMLCustomFormatter formatter) {
    TElXMLDOMElement Result;
    TElXMLDOMElement LAuthenticatingAuthority = null;
    int T = 0;
    int i = 0;
    TElXMLDOMElement LAuthnContextClassRef = null;
    TElXMLDOMElement LAuthnContextDeclRef = null;
    TElXMLCustomElement LAuthnContextDecl = null;
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (document != null)) {
      String[] S = new String[1];
      system.fpc_initialize_array_unicodestring(S, 0);
      S[0] = "";
      system.fpc_unicodestr_concat(S, "Document: ", document.getInnerXML());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,"","SAMLCommon","SBXMLSAMLCore","TElSAMLAuthnContextElement","SaveToXML",S[0]);
    }
    Result = SBXMLSAMLCore.createElementNS(document,"urn:oasis:names:tc:SAML:2.0:assertion","AuthnContext");
    T = FAuthenticatingAuthorities.getCount() -1;
    if (T >= 0) {
      i = -1;
      do { 
        i += 1;
        LAuthenticatingAuthority = SBXMLSAMLCore.createElementNS(document,"urn:oasis:names:tc:SAML:2.0:assertion","AuthenticatingAuthority");
        LAuthenticatingAuthority.setTextContent(FAuthenticatingAuthorities.getString(i));
        Result.appendChild(LAuthenticatingAuthority);
      } while (T > i);
    }
    if (FChoice.fpcOrdinal() == 0) {
      LAuthnContextClassRef = SBXMLSAMLCore.createElementNS(document,"urn:oasis:names:tc:SAML:2.0:assertion","AuthnContextClassRef");
      LAuthnContextClassRef.setTextContent(FAuthnContextClassRef);
      Result.appendChild(LAuthnContextClassRef);
    }
    LAuthnContextDecl = FAuthnContextDecl;
    if (LAuthnContextDecl != null)
      Result.appendChild((TElXMLDOMElement) LAuthnContextDecl.getXMLElement().cloneNode(true,Result.getOwnerDocument()));
    // The declaration reference is written only when it is not empty.
    if (system.fpc_unicodestr_compare_equal(FAuthnContextDeclRef,SBStrUtils.EmptyString) != 0) {
      LAuthnContextDeclRef = SBXMLSAMLCore.createElementNS(document,"urn:oasis:names:tc:SAML:2.0:assertion","AuthnContextDeclRef");
      LAuthnContextDeclRef.setTextContent(FAuthnContextDeclRef);
      Result.appendChild(LAuthnContextDeclRef);
    }
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Result != null)) {
      String[] S = new String[1];
      system.fpc_initialize_array_unicodestring(S, 0);
      S[0] = "";
      system.fpc_unicodestr_concat(S, "Result: ", Result.getInnerXML());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,"","SAMLCommon","SBXMLSAMLCore","TElSAMLAuthnContextElement","SaveToXML",S[0]);
    }
    return Result;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public TElStringList getAuthenticatingAuthorities() {
    return FAuthenticatingAuthorities;
  }

  public String getAuthnContextClassRef() {
    return FAuthnContextClassRef;
  }

  public TElSAMLElement getAuthnContextDecl() {
    return FAuthnContextDecl;
  }

  public String getAuthnContextDeclRef() {
    return FAuthnContextDeclRef;
  }

  public TSBSAMLAuthnContextChoice getChoice() {
    TSBSAMLAuthnContextChoice Result;
    TSBSAMLAuthnContextChoice sacV1 = TSBSAMLAuthnContextChoice.sacV1;
    Result = FChoice;
    return Result;
  }

  public void setAuthnContextClassRef(final String value) {
    FAuthnContextClassRef = value;
  }

  /**
   * The given object is taken over: cleanup, run by clear and Destroy, frees it.
   */
  public void setAuthnContextDecl(final TElSAMLElement value) {
    FAuthnContextDecl = value;
  }

  public void setAuthnContextDeclRef(final String value) {
    FAuthnContextDeclRef = value;
  }

  /**
   * Changes whether saveToXML writes the class reference, which happens only for the choice with
   * ordinal zero.
   */
  public void setChoice(final TSBSAMLAuthnContextChoice value) {
    FChoice = value;
  }

}
