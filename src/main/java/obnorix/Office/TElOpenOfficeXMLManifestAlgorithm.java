/*
 * Represents a manifest "algorithm" element with an algorithm name and an initialisation vector,
 * keeping the vector as raw bytes and writing it as base64 in XML. loadFromXML clears first and
 * then reads both attributes, saveToXML writes them back, and the setters mark the element as
 * modified.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOpenOfficeXMLManifestAlgorithm extends TElOfficeOpenXMLElement
{
  static 
  {
    fpc_init_typed_consts_helper();
  }
  /**
   * Both fields start empty and clear resets them to these values.
   */
  String FAlgorithmName = SBXMLDefs.EmptyXMLString;
  byte[] FIV = new byte[0];
  
  @Override
  public void clear()
  {
    super.clear();
    FAlgorithmName = SBXMLDefs.EmptyXMLString;
    FIV = new byte[0];
  }

  @Override
  public void Destroy()
  {
    // Each field is passed through a one-element holder because the release helpers may replace
    // the element, and the result is read back.
    byte[][] ivHolder = new byte[1][];
    system.fpc_initialize_array_dynarr(ivHolder, 0);
    ivHolder[0] = FIV;
    SBUtils.releaseArray(ivHolder);
    FIV = ivHolder[0];
    String[] nameHolder = new String[1];
    system.fpc_initialize_array_unicodestring(nameHolder, 0);
    nameHolder[0] = FAlgorithmName;
    SBUtils.releaseString(nameHolder);
    FAlgorithmName = nameHolder[0];
    super.Destroy();
  }

  @Override
  public void loadFromXML(TElXMLDOMElement element)
  {
    // Clearing first means a rejected element leaves empty fields behind.
    clear();
    if (element == null)
    {
      throw new EElOfficeXMLParseError(734211, "No XML element available");
    }
    if(!((element != null) && (element instanceof TElXMLDOMElement) && (system.fpc_unicodestr_compare_equal(element.getLocalName(), "algorithm") == 0) && (system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0") == 0)))
    {      
      throw new EElOfficeXMLParseError(734210, "Invalid XML element");
    }
    FXMLElement = element;

    // Read through the helper that looks up attributes in the manifest namespace.
    FAlgorithmName = SBOfficeXMLCore.getManifestAttribute(element, "algorithm-name");
    // The attribute text is base64 and is decoded into raw bytes.
    FIV = SBXMLUtils.convertFromBase64String(SBOfficeXMLCore.getManifestAttribute(element, "initialisation-vector"));
  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
  {
    if (document == null)
    {
      throw new EElOfficeXMLError(734212, "No XML document available");
    }

    TElXMLDOMElement element = document.createElementNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "algorithm");
    FXMLElement = element;
    element.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "algorithm-name", FAlgorithmName);
    // The vector is base64-encoded for the attribute value.
    element.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "initialisation-vector", SBXMLUtils.convertToBase64String(FIV));

    return element;
  }

  public final void setAlgorithmName(String algorithmName)
  {
    FAlgorithmName = algorithmName;
    FModified = true;
  }

  public final void setIV(byte[] iv)
  {
    // Stores a clone, so later changes to the caller's array do not reach this element.
    FIV = SBBufferUtils.cloneArray(iv);
    FModified = true;
  }

  public String getAlgorithmName()
  {
    return FAlgorithmName;
  }

  public byte[] getIV()
  {
    // Returns the stored array itself, so changes made through it do not set the modified flag.
    return FIV;
  }
  
  public static void fpc_init_typed_consts_helper()
  {
    //INITIALIZATION
    //Do nothing
  }  
}
