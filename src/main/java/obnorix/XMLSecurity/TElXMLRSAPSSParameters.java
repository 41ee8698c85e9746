/*
 * Holds RSA-PSS signature parameters (digest method, mask generation function, salt length and
 * trailer field) and converts them to and from a pss:RSAPSSParams XML element. loadFromXML first
 * resets every field to its SBXMLSec default through clear, checks the element's local name and
 * namespace, then overwrites a field only when its child element is present. saveToXML writes only
 * the values that differ from the defaults, and returns null when none do, so callers must handle
 * a missing element. Both methods keep the element they read or build in the inherited
 * FXMLElement.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.TElCPParameters;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;

/**
 * A representation of RSA-PSS parameters.
 */
public class TElXMLRSAPSSParameters extends TElXMLAlgorithmParameters {
  /**
   * Digest method code, turned into and out of an algorithm URI by SBXMLSec; it also fixes the
   * salt length that saveToXML treats as implied.
   */
  protected short FDigestMethod = obnorix.XMLSecurity.SBXMLSec.DefaultDigestMethod;

  protected int FMaskGenerationFunction = obnorix.XMLSecurity.SBXMLSec.DefaultMaskGenerationFunction;

  protected int FSaltLength = obnorix.XMLSecurity.SBXMLSec.DefaultSaltLength;

  protected int FTrailerField = obnorix.XMLSecurity.SBXMLSec.DefaultTrailerField;

  /**
   * Restores all four values to the SBXMLSec defaults before the base-class reset, so a later load
   * leaves absent children at their defaults.
   */
  public void clear() {
    FDigestMethod = obnorix.XMLSecurity.SBXMLSec.DefaultDigestMethod;
    FMaskGenerationFunction = obnorix.XMLSecurity.SBXMLSec.DefaultMaskGenerationFunction;
    FSaltLength = obnorix.XMLSecurity.SBXMLSec.DefaultSaltLength;
    FTrailerField = obnorix.XMLSecurity.SBXMLSec.DefaultTrailerField;
    super.clear();
  }

  /**
   * Copies only the four parameter values into a new instance through its setters; FXMLElement and
   * other base-class state stay as a fresh instance has them.
   */
  public TElXMLAlgorithmParameters clone_2() {
    TElXMLRSAPSSParameters Result = new TElXMLRSAPSSParameters();
    Result.setDigestMethod(FDigestMethod);
    Result.setMaskGenerationFunction(FMaskGenerationFunction);
    Result.setSaltLength(FSaltLength);
    Result.setTrailerField(FTrailerField);
    return Result;
  }

  public void loadFromXML(obnorix.XML.TElXMLDOMElement value) {
    clear();
    if (value == null)
      throw new EElXMLError(725003, "No XML element available.");
    // Both the local name and the namespace must match, so an element with the right name in
    // another namespace is rejected with error 725009.
    if (((system.fpc_unicodestr_compare_equal(value.getLocalName(), "RSAPSSParams") != 0)) || ((system.fpc_unicodestr_compare_equal(value.getNamespaceURI(), "http://www.w3.org/2007/05/xmldsig-more#") != 0)))
      throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "pss", "RSAPSSParams");
    FXMLElement = value;
    obnorix.XML.TElXMLDOMElement e = (obnorix.XML.TElXMLDOMElement)null;
    // The top-level DigestMethod is looked up in the xmldsig namespace, not the pss one used by
    // the other children.
    e = SBXMLUtils.findChildElement(value, "DigestMethod", "http://www.w3.org/2000/09/xmldsig#", "ds");
    if ((e != null) && e.hasAttribute("Algorithm"))
      FDigestMethod = obnorix.XMLSecurity.SBXMLSec.uriToDigestMethod(e.getAttribStrings("Algorithm"));
    e = SBXMLUtils.findChildElement(value, "MaskGenerationFunction", "http://www.w3.org/2007/05/xmldsig-more#", "pss");
    if (e != null) {
      if (e.hasAttribute("Algorithm"))
        FMaskGenerationFunction = obnorix.XMLSecurity.SBXMLSec.uriToMaskGenerationFunction(e.getAttribStrings("Algorithm"));
      // the digest method may also be given inside the mask generation function element
      e = SBXMLUtils.findChildElement(e, "DigestMethod", "http://www.w3.org/2000/09/xmldsig#", "ds");
      // This nested DigestMethod is read after the top-level one, so when both are present the
      // nested value is the one kept.
      if ((e != null) && e.hasAttribute("Algorithm"))
        FDigestMethod = obnorix.XMLSecurity.SBXMLSec.uriToDigestMethod(e.getAttribStrings("Algorithm"));
    }
    e = SBXMLUtils.findChildElement(value, "SaltLength", "http://www.w3.org/2007/05/xmldsig-more#", "pss");
    // The element's text is trimmed before parsing, so surrounding whitespace around the number is
    // accepted.
    if (e != null)
      FSaltLength = obnorix.Base.SBStrUtils.strToInt(obnorix.Base.SBStrUtils.stringTrim(obnorix.XML.SBXMLUtils.getStrictTextFromXMLElement(e)));
    e = SBXMLUtils.findChildElement(value, "TrailerField", "http://www.w3.org/2007/05/xmldsig-more#", "pss");
    if (e != null)
      FTrailerField = obnorix.Base.SBStrUtils.strToInt(obnorix.Base.SBStrUtils.stringTrim(obnorix.XML.SBXMLUtils.getStrictTextFromXMLElement(e)));
  }

  public obnorix.XML.TElXMLDOMElement saveToXML(obnorix.XML.TElXMLDOMDocument doc, obnorix.XML.TElXMLCustomFormatter formatter) {
    obnorix.XML.TElXMLDOMElement e = (obnorix.XML.TElXMLDOMElement)null;
    obnorix.XML.TElXMLDOMElement digestElement = (obnorix.XML.TElXMLDOMElement)null;
    String text;
    obnorix.XML.TElXMLDOMElement result = (obnorix.XML.TElXMLDOMElement)null;
    // The element is built only if at least one value differs from its default; otherwise the
    // method returns null and leaves FXMLElement as it was.
    if ((obnorix.XMLSecurity.SBXMLSec.DefaultDigestMethod != FDigestMethod) || (obnorix.XMLSecurity.SBXMLSec.DefaultMaskGenerationFunction != FMaskGenerationFunction) || (obnorix.XMLSecurity.SBXMLSec.DefaultSaltLength != FSaltLength) || (obnorix.XMLSecurity.SBXMLSec.DefaultTrailerField != FTrailerField)) {
      FXMLElement = doc.createElementNS("http://www.w3.org/2007/05/xmldsig-more#", "pss:RSAPSSParams");
      if (FDigestMethod != obnorix.XMLSecurity.SBXMLSec.DefaultDigestMethod) {
        e = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
        e.setAttribStrings("Algorithm", obnorix.XMLSecurity.SBXMLSec.digestMethodToURI(FDigestMethod));
        obnorix.XML.TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, FXMLElement, e);
      }
      if (FMaskGenerationFunction != obnorix.XMLSecurity.SBXMLSec.DefaultMaskGenerationFunction) {
        e = doc.createElementNS("http://www.w3.org/2007/05/xmldsig-more#", "MaskGenerationFunction");
        e.setAttribStrings("Algorithm", obnorix.XMLSecurity.SBXMLSec.maskGenerationFunctionToURI(FMaskGenerationFunction));
        // A non-default digest is written both at the top level and inside MaskGenerationFunction,
        // matching both places that loadFromXML reads it from.
        if (FDigestMethod != obnorix.XMLSecurity.SBXMLSec.DefaultDigestMethod) {
          digestElement = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
          digestElement.setAttribStrings("Algorithm", obnorix.XMLSecurity.SBXMLSec.digestMethodToURI(FDigestMethod));
          obnorix.XML.TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, e, digestElement);
        }
        obnorix.XML.TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, FXMLElement, e);
      }
      // The salt is compared with the digest length in bytes rather than with DefaultSaltLength,
      // e.g. a 256-bit digest gives 256 >>> 3 = 32, so a salt of 32 is left out and a salt of 20
      // is written.
      if ((obnorix.Base.SBUtils.getDigestSizeBits(obnorix.XMLSecurity.SBXMLSec.digestMethodToHashAlgorithm(FDigestMethod)) >>> 3) != FSaltLength) {
        e = doc.createElementNS("http://www.w3.org/2007/05/xmldsig-more#", "SaltLength");
        text = obnorix.Base.SBStrUtils.intToStr(FSaltLength);
        obnorix.XML.TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, FXMLElement, e, text, (short)0);
      }
      if (FTrailerField != obnorix.XMLSecurity.SBXMLSec.DefaultTrailerField) {
        e = doc.createElementNS("http://www.w3.org/2007/05/xmldsig-more#", "TrailerField");
        text = obnorix.Base.SBStrUtils.intToStr(FTrailerField);
        obnorix.XML.TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, FXMLElement, e, text, (short)0);
      }
      result = FXMLElement;
    }
    else
      result = (obnorix.XML.TElXMLDOMElement)null;
    return result;
  }

  static {
      fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper() {
  }


  public short getDigestMethod() {
      return FDigestMethod;
  }

  public void setDigestMethod(short value) {
      FDigestMethod = value;
  }

  public int getMaskGenerationFunction() {
      return FMaskGenerationFunction;
  }

  public void setMaskGenerationFunction(int value) {
      FMaskGenerationFunction = value;
  }

  public int getSaltLength() {
      return FSaltLength;
  }

  /**
   * Stores the value with no range check; saveToXML writes it as decimal text and loadFromXML
   * reads it back the same way.
   */
  public void setSaltLength(int value) {
      FSaltLength = value;
  }

  public int getTrailerField() {
      return FTrailerField;
  }

  public void setTrailerField(int value) {
      FTrailerField = value;
  }

  /**
   * Returns null, so this class supplies no crypto provider parameters.
   */
  public TElCPParameters getCryptoProviderParameters() {
    return null;
  }
}
