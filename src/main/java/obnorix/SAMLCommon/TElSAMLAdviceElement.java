/*
 * Holds the children of a SAML 2.0 Advice element as a list of assertion objects, plus a second
 * list of other objects, and converts the assertion list to and from DOM XML. loadFromXML checks
 * the element, clears the current state, then walks the element's direct children in the SAML
 * assertion namespace. For each AssertionIDRef, AssertionURIRef, Assertion or EncryptedAssertion
 * child it builds one object and appends it in document order. saveToXML writes an Advice element
 * whose children are the saved assertions in list order. Both lists own their items: cleanup frees
 * each one before emptying the lists, and both clear and Destroy call it.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLAdviceElement extends TElSAMLElement
{
  /**
   * Ownership of each item passes to this list, because cleanup frees every entry it holds.
   */
  protected ArrayList FAssertions = new ArrayList();
  protected ArrayList FOthers = new ArrayList();
  
  @Override
  public void Destroy()
  {
    // cleanup must run while both lists still exist, because it walks them to free their items
    // before the lists themselves are freed.
    this.cleanup();
    // freeAndNil takes a one-slot array so it can set the reference to null; the slot is then
    // copied back into the field.
    Object[] assertionsRef = new Object[] { FAssertions };
    SBUtils.freeAndNil(assertionsRef);
    FAssertions = (ArrayList) assertionsRef[0];
    Object[] othersRef = new Object[] { FOthers };
    SBUtils.freeAndNil(othersRef);
    FOthers = (ArrayList) othersRef[0];
    super.Destroy();
  }
  
  private void cleanup()
  {
    // Walks indexes 0 to Count-1. For example, Count 3 gives I = 2 and frees items 0, 1 and 2. An
    // empty list gives I = -1, so the do-while body never runs.
    int I = FAssertions.getCount() - 1;
    int assertionIndex = -1;
    if(I >= 0) {
      do {
        assertionIndex++;
        Object[] assertionRef = new Object[] { ((TElSAMLAssertionType) FAssertions.getItem(assertionIndex)) };
        SBUtils.freeAndNil(assertionRef);
        TElSAMLAssertionType freedAssertion = (TElSAMLAssertionType) assertionRef[0];
      } while (I > assertionIndex);
    }
    I = FOthers.getCount() - 1;
    int otherIndex = -1;
    if(I >= 0) {
      do {
        otherIndex++;
        Object[] otherRef = new Object[] { ((TObject) FOthers.getItem(otherIndex)) };
        SBUtils.freeAndNil(otherRef);
        TObject freedOther = (TObject) otherRef[0];
      } while (I > otherIndex);
    }
    // The lists are cleared only after the freeing loops, so they end up empty instead of holding
    // references to freed objects.
    FAssertions.clear();
    FOthers.clear();
  }
  
  /**
   * Owned children are freed first, then the base class resets its own state.
   */
  @Override
  public void clear()
  {
    this.cleanup();
    super.clear();
  }
  
  /**
   * An out-of-range index returns null rather than throwing. For example, Index 2 with two
   * assertions gives null, and so does Index -1.
   */
  public final TElSAMLAssertionType getAssertion(int Index)
  {
    TElSAMLAssertionType Result 
      = (Index < 0 || FAssertions.getCount() <= Index) 
      ? ((TElSAMLAssertionType) null) : ((TElSAMLAssertionType) FAssertions.getItem(Index));
    return Result;
  }
  
  public final int getAssertionCount()
  {
    return FAssertions.getCount();
  }
  
  /**
   * Returns the position at which add_2 stored the item.
   */
  public final int addAssertion(TElSAMLAssertionType Assertion)
  {
    int Result;
    Result = FAssertions.add_2(Assertion);
    return Result;
  }
  
  /**
   * Indexes outside 0..Count-1 are ignored, so no exception is raised.
   */
  public final void removeAssertion(int Index)
  {
    if(Index >= 0 && FAssertions.getCount() > Index) {
      FAssertions.removeAt(Index);
    }
  }
  
  @Override
  public void loadFromXML(TElXMLDOMElement Element)
  {
    TElXMLDOMNode FC;
    TElSAMLElement Elem = null;
    // Trace output is built only when a dumper exists with a non-zero level, so the inner-XML
    // string is not produced otherwise.
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && 
        Element != null) {
      String[] message = new String[1];
      system.fpc_initialize_array_unicodestring(message,0);
      message[0] = "";
      system.fpc_unicodestr_concat(message, "Element: ", Element.getInnerXML());
      SBDumper.Dumper.
        writeString
          (TSBDumperDetailLevel.ddlTrace, 
                   "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAdviceElement", 
                   "LoadFromXML", message[0]);
    }
    // A null element or a wrong local name raises EElSAMLError before clear runs, so a rejected
    // call keeps the previous contents.
    if(Element == null) {
      throw new EElSAMLError(725003, "No XML element available.");
    }
    if(
      system.fpc_unicodestr_compare_equal
        (Element.getLocalName(), "Advice") != 0) {
      throw new EElSAMLError(725009, "Invalid XML element.");
    }
    // Clearing first frees any previously loaded children, so loading twice does not duplicate
    // entries.
    this.clear();
    this.FXMLElement = Element;
    FC = Element.getFirstChild();
    while(FC != null) {
      // Text nodes and elements from other namespaces are skipped. An unknown local name in the
      // assertion namespace aborts the load with 725009, and any children appended before it stay
      // in the list.
      if(FC instanceof TElXMLDOMElement && 
        system.fpc_unicodestr_compare_equal
          (FC.getNamespaceURI(), "urn:oasis:names:tc:SAML:2.0:assertion") == 0) {
        if(system.fpc_unicodestr_compare_equal
            (FC.getLocalName(), "AssertionIDRef") == 0)
          Elem = (TElSAMLElement) (new TElSAMLAssertionIDRefElement());
        else if(system.fpc_unicodestr_compare_equal
            (FC.getLocalName(), "AssertionURIRef") == 0)
          Elem = (TElSAMLElement) (new TElSAMLAssertionURIRefElement());
        else if(system.fpc_unicodestr_compare_equal
            (FC.getLocalName(), "Assertion") == 0)
          Elem = (TElSAMLElement) (new TElSAMLAssertionElement());
        else if(system.fpc_unicodestr_compare_equal
            (FC.getLocalName(), "EncryptedAssertion") == 0)
          Elem = (TElSAMLElement) (new TElSAMLEncryptedAssertionElement());
        else
          throw new EElSAMLError(725009, "Invalid XML element.");
        // Each child parses itself before it is appended, so a child whose load throws is never
        // added.
        Elem.loadFromXML((TElXMLDOMElement) FC);
        FAssertions.add_2(Elem);
      }
      FC = FC.getNextSibling();
    }
  }
  
  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
  {
    TElXMLDOMElement Result = null;
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && 
        Document != null) {
      String[] message = new String[1];
      system.fpc_initialize_array_unicodestring(message,0);
      message[0] = "";
      system.fpc_unicodestr_concat(message, "Document: ", Document.getInnerXML());
      SBDumper.Dumper.
        writeString
          (TSBDumperDetailLevel.ddlTrace, 
                   "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAdviceElement", 
                   "SaveToXML", message[0]);
    }
    Result = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:assertion", "Advice");
    // Children are written in list order, so a load followed by a save keeps their document order.
    int I = FAssertions.getCount() - 1;
    int assertionIndex = -1;
    if(I >= 0) {
      do {
        assertionIndex++;
        Result.
          appendChild
            (
              ((TElSAMLAssertionType) FAssertions.getItem(assertionIndex)).saveToXML(Document, Formatter));
      } while (I > assertionIndex);
    }
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && 
        Result != null) {
      String[] message = new String[1];
      system.fpc_initialize_array_unicodestring(message,0);
      message[0] = "";
      system.fpc_unicodestr_concat(message, "Result: ", Result.getInnerXML());
      SBDumper.Dumper.
        writeString
          (TSBDumperDetailLevel.ddlTrace, 
                   "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAdviceElement", 
                   "SaveToXML", message[0]);
    }
    return Result;
  }
  
  /**
   * Returns the live list itself; items placed in it are freed by cleanup.
   */
  public ArrayList getOthers()
  {
    return FOthers;
  }
  static
  {
    fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper()
  {
    
  }
}
