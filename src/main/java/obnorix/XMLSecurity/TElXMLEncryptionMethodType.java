/*
 * Models an XML Encryption EncryptionMethod element: an Algorithm attribute plus optional KeySize,
 * base64 OAEPparams and a DigestMethod child in the signature namespace. loadFromXML first resets
 * the object with clear, then checks the element and copies each part that is present into the
 * fields, keeping a reference to the source element. saveToXML builds a fresh element from the
 * fields, writes only the parts that are set, and records that element as the current one. Empty
 * strings, an empty byte array and a key size of zero or less all mean "absent", which is also
 * what isEmpty tests.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLEncryptedDataStructureError;
import obnorix.XML.EElXMLEncryptionError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLEncryptionMethodType extends TElXMLCustomElement
{
  static 
  {
    fpc_init_typed_consts_helper();
  }
  protected String FAlgorithm = SBXMLDefs.EmptyXMLString;
  protected String FDigestMethod = SBXMLDefs.EmptyXMLString;
  protected byte[] FOAEPparams = new byte[0];
  /**
   * A value of zero or less means no key size is set.
   */
  protected int FKeySize = 0;
  
  public void clear()
   {
    super.clear();
    FAlgorithm = SBXMLDefs.EmptyXMLString;
    FKeySize = 0;
    FOAEPparams = new byte[0];
    FDigestMethod = SBXMLDefs.EmptyXMLString;
  }
  
  public void Destroy()
   {
    // Each release call takes a one-element array so it can replace the value, and the result is
    // copied back into the field before the base destructor runs.
    byte[][] paramsRef = new byte[1][];
    system.fpc_initialize_array_dynarr(paramsRef, 0);
    paramsRef[0] = FOAEPparams;
    SBUtils.releaseArray(paramsRef);
    FOAEPparams = paramsRef[0];
    String[] algorithmRef = new String[1];
    system.fpc_initialize_array_unicodestring(algorithmRef, 0);
    algorithmRef[0] = FAlgorithm;
    SBUtils.releaseString(algorithmRef);
    FAlgorithm = algorithmRef[0];
    String[] digestMethodRef = new String[1];
    system.fpc_initialize_array_unicodestring(digestMethodRef, 0);
    digestMethodRef[0] = FDigestMethod;
    SBUtils.releaseString(digestMethodRef);
    FDigestMethod = digestMethodRef[0];
    super.Destroy();
  }
  
  public final boolean isEmpty()
   {
    // A null field counts as length zero, so an object holding nulls is still reported empty, and
    // a negative key size counts as none.
    return ((FAlgorithm == null) ? 0 : FAlgorithm.length()) == 0 && (FKeySize <= 0) && ((FOAEPparams == null) ? 0 : FOAEPparams.length) == 0 && ((FDigestMethod == null) ? 0 : FDigestMethod.length()) == 0;
  }
  
  public void loadFromXML(TElXMLDOMElement element)
   {
    TElXMLDOMElement child = null;
    // Clearing first means that any child missing from this element leaves its field at the empty
    // default rather than keeping a value from an earlier load.
    clear();
    if (element == null)
        throw new EElXMLEncryptedDataStructureError(725003, "No XML element available.");
    // The element is accepted when its local name is EncryptionMethod and either its namespace is
    // the XML Encryption one or its prefix is xenc, so an EncryptionMethod with prefix xenc under
    // another namespace still loads.
    if ((system.fpc_unicodestr_compare_equal(element.getLocalName(), "EncryptionMethod") != 0) || ((system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "http://www.w3.org/2001/04/xmlenc#") != 0) && (system.fpc_unicodestr_compare_equal(element.getPrefix(), "xenc") != 0)))
        throw new EElXMLEncryptedDataStructureError(725009, "Invalid XML element.");
    FXMLElement = element;
    FAlgorithm = element.getAttribStrings("Algorithm");
    // KeySize and OAEPparams are looked up with the encryption-namespace helper, while
    // DigestMethod below uses the signature-namespace helper.
    child = SBXMLSec.findChildElementEnc(element, "KeySize");
    if (child != null)
      FKeySize = SBStrUtils.strToInt(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(child)));
    child = SBXMLSec.findChildElementEnc(element, "OAEPparams");
    if (child != null)
      FOAEPparams = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(child));
    child = SBXMLSec.findChildElementSig(element, "DigestMethod");
    if (child != null)
      FDigestMethod = child.getAttribStrings("Algorithm");
  }
  
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
   {
    TElXMLDOMElement result = null;
    String tmp = "";
    if (document == null)
        throw new EElXMLEncryptionError(725002, "No XML document available.");
    result = document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "EncryptionMethod");
    FXMLElement = result;
    if (((FAlgorithm == null) ? 0 : FAlgorithm.length()) > 0)
      result.setAttribStrings("Algorithm", FAlgorithm);
    try
    {
      // The test calls the overridable getKeySize, while the text that gets written is taken from
      // the field directly.
      if (getKeySize() > 0)
      {
        // Children are appended in the order KeySize, OAEPparams, DigestMethod, and tmp keeps the
        // last text produced so the finally block can release it.
        TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "KeySize"), tmp = SBStrUtils.intToStr(FKeySize), (short)0);
      }
      if (((FOAEPparams == null) ? 0 : FOAEPparams.length) > 0)
      {
        TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "OAEPparams"), tmp = SBXMLUtils.convertToBase64String(FOAEPparams), (short)1);
      }
      if (((FDigestMethod == null) ? 0 : FDigestMethod.length()) > 0)
      {
        // DigestMethod goes into the XML Signature namespace, which matches where loadFromXML
        // looks for it.
        TElXMLDOMElement child = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
        child.setAttribStrings("Algorithm", FDigestMethod);
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, child);
      }
    }
    finally
    {
      String[] tmpRef = new String[1];
      system.fpc_initialize_array_unicodestring(tmpRef, 0);
      tmpRef[0] = tmp;
      SBUtils.releaseString(tmpRef);
      tmp = tmpRef[0];
    }
    return result;
  }
  
  public final void setOAEPparams(byte[] value)
   {
    FOAEPparams = SBBufferUtils.cloneArray(value);
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  public String getAlgorithm() {
    return FAlgorithm;
  }
  
  public String getDigestMethod() {
    return FDigestMethod;
  }
  
  public int getKeySize() {
    return FKeySize;
  }
  
  public byte[] getOAEPparams() {
    return FOAEPparams;
  }
  
  public void setAlgorithm(String Value) {
    FAlgorithm = Value;
  }
  
  public void setDigestMethod(String Value) {
    FDigestMethod = Value;
  }
  
  public void setKeySize(int Value) {
    FKeySize = Value;
  }
}
