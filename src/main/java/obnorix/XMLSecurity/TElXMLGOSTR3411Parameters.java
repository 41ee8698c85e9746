/*
 * Holds the digest parameter of a GOST R 34.11 hash as the trimmed text of a ParametersR3411
 * element in the cpxmlsec namespace. loadFromXML and saveToXML move that single string between the
 * field and an XML element. getCryptoProviderParameters turns the string into an OID entry for a
 * crypto-provider parameter list. An empty parameter means no element is written and no provider
 * parameters are returned.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLGOSTR3411Parameters extends TElXMLAlgorithmParameters
{
  static 
  {
    fpc_init_typed_consts_helper();
  }
  protected String FDigestParameter = SBXMLDefs.EmptyXMLString;
  
  public void Destroy()
   {
    // The release call takes a one-element array, and its result is copied back into the field
    // before the base destructor runs.
    String[] digestParameterRef = new String[1];
    system.fpc_initialize_array_unicodestring(digestParameterRef, 0);
    digestParameterRef[0] = FDigestParameter;
    SBUtils.releaseString(digestParameterRef);
    FDigestParameter = digestParameterRef[0];
    super.Destroy();
  }
  
  public void clear()
   {
    super.clear();
    FDigestParameter = SBXMLDefs.EmptyXMLString;
  }
  
  /**
   * The copy receives only the digest parameter; the XML element reference is not carried over.
   */
  public TElXMLAlgorithmParameters clone_2()
   {
    TElXMLAlgorithmParameters result = null;
    result = new TElXMLGOSTR3411Parameters();
    ((TElXMLGOSTR3411Parameters) result).setDigestParameter(FDigestParameter);
    return result;
  }
  
  public void loadFromXML(TElXMLDOMElement element)
   {
    clear();
    if (element == null)
        throw new EElXMLError(725003, "No XML element available.");
    // Both the local name and the namespace must match, and the element's prefix plays no part in
    // the check.
    if ((system.fpc_unicodestr_compare_equal(element.getLocalName(), "ParametersR3411") != 0) || (system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "urn:ietf:params:xml:ns:cpxmlsec") != 0))
        throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "cpxmlsec", "ParametersR3411");
    FXMLElement = element;
    // Trimming means surrounding whitespace in the element text is not stored as part of the
    // value.
    FDigestParameter = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(element));
  }
  
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
   {
    TElXMLDOMElement result = null;
    // With an empty parameter no element is built and null is returned, even when document is
    // null.
    if (((FDigestParameter == null) ? 0 : FDigestParameter.length()) != 0)
    {
      if (document == null)
          throw new EElXMLError(725002, "No XML document available.");
      result = document.createElementNS("urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec:ParametersR3411");
      FXMLElement = result;
      TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, formatter, result, FDigestParameter, (short)0);
    }
    return result;
  }
  
  public TElCPParameters getCryptoProviderParameters()
   {
    TElCPParameters result = null;
    byte[] paramSet = null;
    // Returns null when no parameter is set; otherwise the URN string is converted to an OID and
    // stored under the GOST digest parameter-set key.
    if (((FDigestParameter == null) ? 0 : FDigestParameter.length()) != 0)
    {
      paramSet = SBXMLSec.urnStrToOID(FDigestParameter);
      result = new TElCPParameters();
      result.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), paramSet, (byte)0);
      // The local OID array is released once it has been added to the list.
      byte[][] paramSetRef = new byte[1][];
      system.fpc_initialize_array_dynarr(paramSetRef, 0);
      paramSetRef[0] = paramSet;
      SBUtils.releaseArray(paramSetRef);
      paramSet = paramSetRef[0];
    }
    return result;
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  public String getDigestParameter() {
    return FDigestParameter;
  }
  
  public void setDigestParameter(String Value) {
    FDigestParameter = Value;
  }
}
