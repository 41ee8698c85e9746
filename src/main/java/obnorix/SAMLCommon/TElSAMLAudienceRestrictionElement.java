/*
 * Models a SAML audience restriction condition as a list of audience elements that this object
 * owns. loadFromXML clears the list, checks the element name and builds one audience for each
 * element child. saveToXML writes the audiences back, in list order, under a new
 * AudienceRestriction element in the SAML 2.0 assertion namespace. clear, Destroy and loadFromXML
 * all go through cleanup, so this object frees every audience in the list.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLAudienceRestrictionElement extends TElSAMLConditionAbstractType {
  static {
    fpc_init_typed_consts_helper();
  }
  /**
   * Holds TElSAMLAudienceElement instances owned by this object; cleanup frees each of them.
   */
  protected ArrayList FAudienceList;

  public TElSAMLAudienceRestrictionElement() {
    super();
    FAudienceList = new ArrayList();

  }

  public void Destroy() {
    cleanup();
    // The one-element array carries the list into freeAndNil and brings back whatever reference it
    // leaves there, which is stored in the field again.
    Object[] _arg1 = new Object[] {FAudienceList};
    SBUtils.freeAndNil(_arg1);
    FAudienceList = (ArrayList) _arg1[0];
    super.Destroy();
  }

  private final void cleanup(){
    TElSAMLAudienceElement LAudience = null;
    int T = 0;
    int i = 0;
    // T is the last index. With 3 audiences T is 2 and the do-while visits 0, 1 and 2. An empty
    // list gives T of -1 and skips the loop, which a do-while would otherwise enter once.
    T = FAudienceList.getCount() -1;
    if (T >= 0) {
      i = -1;
      do { 
        i += 1;
        Object[] _arg2 = new Object[] {(TElSAMLAudienceElement) FAudienceList.getItem(i)};
        SBUtils.freeAndNil(_arg2);
        LAudience = (TElSAMLAudienceElement) _arg2[0];
      } while (T > i);
    }
    // Emptied after freeing so the list keeps no references to audiences that were already freed.
    FAudienceList.clear();
  }

  public void clear(){
    cleanup();
    super.clear();
  }

  public final TElSAMLAudienceElement getAudience(int index) {
    TElSAMLAudienceElement Result;
    // An index that is negative or not below the count gives null instead of an error.
    Result = (index < 0) || (FAudienceList.getCount() <= index)? 
             null : 
             (TElSAMLAudienceElement) FAudienceList.getItem(index);
    return Result;
  }

  public final int getAudienceCount() {
    int Result;
    Result = FAudienceList.getCount();
    return Result;
  }

  public final int addAudience() {
    int Result;
    // Appends a new, empty audience and returns the result of add_2; the caller fills the audience
    // through getAudience.
    Result = FAudienceList.add_2(new TElSAMLAudienceElement());
    return Result;
  }

  public final void removeAudience(int index) {
    // An out-of-range index is ignored without an error.
    if ((index >= 0) && (FAudienceList.getCount() > index))
      FAudienceList.removeAt(index);
  }

  public void loadFromXML(final TElXMLDOMElement element) {
    TElXMLDOMNode LNode = null;
    TElSAMLAudienceElement LAudience = null;
    if (element == null)
      throw new EElSAMLError(725003, "No XML element available.");
    // Accepts both the SAML 2.0 name and the name AudienceRestrictionCondition. Only the local
    // name is checked here, not the namespace.
    if ((system.fpc_unicodestr_compare_equal(element.getLocalName(),"AudienceRestriction") != 0) && (system.fpc_unicodestr_compare_equal(element.getLocalName(),"AudienceRestrictionCondition") != 0))
      throw new EElSAMLError(725009, "Invalid XML element.");
    // Frees the audiences from any earlier load first, so repeated loads don't accumulate.
    clear();
    FXMLElement = element;
    LNode = element.getFirstChild();
    while (LNode != null) {
      // Text, comment and other non-element children are skipped.
      if (LNode instanceof TElXMLDOMElement) {
        // Because && binds tighter than ||, this rejects a child whose local name isn't Audience,
        // or whose namespace is neither the SAML 2.0 nor the 1.0 assertion namespace. An Audience
        // in any other namespace therefore fails.
        if ((system.fpc_unicodestr_compare_equal(LNode.getLocalName(),"Audience") != 0) || (system.fpc_unicodestr_compare_equal(LNode.getNamespaceURI(),"urn:oasis:names:tc:SAML:2.0:assertion") != 0) && (system.fpc_unicodestr_compare_equal(LNode.getNamespaceURI(),"urn:oasis:names:tc:SAML:1.0:assertion") != 0))
          throw new EElSAMLError(725009, "Invalid XML element.");
        LAudience = new TElSAMLAudienceElement();
        LAudience.loadFromXML((TElXMLDOMElement) LNode);
        FAudienceList.add_2(LAudience);
      }
      LNode = LNode.getNextSibling();
    }
  }

  public TElXMLDOMElement saveToXML(final TElXMLDOMDocument document, final TElXMLCustomFormatter formatter) {
    TElXMLDOMElement Result;
    int T = 0;
    int i = 0;
    // Tracing runs only when a dumper exists and its level ordinal isn't zero.
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (document != null)) {
      String[] S = new String[1];
      system.fpc_initialize_array_unicodestring(S, 0);
      S[0] = "";
      system.fpc_unicodestr_concat(S, "Document: ", document.getInnerXML());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,"","SAMLCommon","SBXMLSAMLCore","TElSAMLAudienceRestrictionElement","SaveToXML",S[0]);
    }
    // Always uses the SAML 2.0 name, even when the element was loaded from
    // AudienceRestrictionCondition.
    Result = SBXMLSAMLCore.createElementNS(document,"urn:oasis:names:tc:SAML:2.0:assertion","AudienceRestriction");
    T = FAudienceList.getCount() -1;
    if (T >= 0) {
      i = -1;
      do { 
        i += 1;
        Result.appendChild((((TElSAMLAudienceElement)  
                           FAudienceList.getItem(i))).saveToXML(document, formatter));
      } while (T > i);
    }
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Result != null)) {
      String[] S = new String[1];
      system.fpc_initialize_array_unicodestring(S, 0);
      S[0] = "";
      system.fpc_unicodestr_concat(S, "Result: ", Result.getInnerXML());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,"","SAMLCommon","SBXMLSAMLCore","TElSAMLAudienceRestrictionElement","SaveToXML",S[0]);
    }
    return Result;
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
