/*
 * Holds the Format and Value text of a SignatureTime element in the package digital-signature
 * namespace, and moves it between the object and a DOM element. loadFromXML clears the object
 * first, checks the element's local name and namespace, keeps the element in FXMLElement, then
 * copies the text of the optional Format and Value children. saveToXML builds a new SignatureTime
 * element that always has both children, even when they are empty. setValueUTC and getValueUTC
 * convert between a Date and the Value text, and setValueUTC also overwrites Format.
 */
package obnorix.Office;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TSBXMLDateTimeFormat;

public class TElOfficeXMLSignatureTime extends TElXMLCustomElement 
{
  String FValue;
  String FFormat;

  /** Stores the signature's format. 
   */public String getFormat(){ return FFormat;}

  
  public void setFormat(String Value){ FFormat = Value;}

  
  /** Stores the signature's time. 
   */public String getValue(){ return FValue;}

  
  public void setValue(String Value){ FValue = Value;}


  static 
  {
    fpc_init_typed_consts_helper();
  }


  public static void fpc_init_typed_consts_helper() {
  }

public TElOfficeXMLSignatureTime()
{
  super();
  // Both strings start as the empty XML string, so saving an untouched object writes empty Format
  // and Value children.
  FValue = SBXMLDefs.EmptyXMLString;
  FFormat = SBXMLDefs.EmptyXMLString;
}

@Override
public void Destroy()
{
  {
    // The field is passed through a one-element array so that releaseString can replace it;
    // whatever the array holds afterwards is written back into the field.
    String[] tmp = new String[1];
    system.fpc_initialize_array_unicodestring(tmp, 0);
    tmp[0] = FValue;
    SBUtils.releaseString(tmp);
    FValue = tmp[0];
  }
  {
    String[] tmp = new String[1];
    system.fpc_initialize_array_unicodestring(tmp, 0);
    tmp[0] = FFormat;
    SBUtils.releaseString(tmp);
    FFormat = tmp[0];
  }
  super.Destroy();
}


@Override
public void clear()
{
  super.clear();
  FValue = SBXMLDefs.EmptyXMLString;
  FFormat = SBXMLDefs.EmptyXMLString;
}


@Override
public void loadFromXML( TElXMLDOMElement AElement)
{
  final String lsOfcSig = "http://schemas.openxmlformats.org/package/2006/digital-signature";
  final String sFormat = "Format";
  final String sValue = "Value";
  // clear runs before validation, so an element that is rejected still leaves the object empty
  // rather than holding stale values.
  clear();
  if(AElement == null)
    throw new EElOfficeXMLParseError(734211, "No XML element available");
  // The local name and the namespace must both match exactly; any mismatch raises error 734210.
  if(!((AElement instanceof TElXMLDOMElement)) || system.fpc_unicodestr_compare_equal(AElement.getLocalName(), "SignatureTime") != 0 || system.fpc_unicodestr_compare_equal(AElement.getNamespaceURI(), lsOfcSig) != 0)
    throw new EElOfficeXMLParseError(734210, "Invalid XML element");
  FXMLElement = AElement;
  // Children are looked up by name in the same namespace; if one is absent, its field keeps the
  // empty value set by clear.
  TElXMLDOMElement LElm = SBXMLUtils.findChildElement(FXMLElement, sFormat, lsOfcSig, "");
  if(LElm != null)
    FFormat = SBXMLUtils.getStrictTextFromXMLElement(LElm);
  LElm = SBXMLUtils.findChildElement(FXMLElement, sValue, lsOfcSig, "");
  if(LElm != null)
    FValue = SBXMLUtils.getStrictTextFromXMLElement(LElm);
}


@Override
public TElXMLDOMElement saveToXML( TElXMLDOMDocument ADocument,  TElXMLCustomFormatter AFormatter)
{
  final String lsOfcSig = "http://schemas.openxmlformats.org/package/2006/digital-signature";
  TElXMLDOMElement result = null;
  if(ADocument == null)
    throw new EElOfficeXMLError(734212, "No XML document available");
  // Each save creates a fresh element and replaces FXMLElement, so the object no longer refers to
  // an element from an earlier load.
  FXMLElement = ADocument.createElementNS(lsOfcSig, "SignatureTime");
  TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, FXMLElement,
      ADocument.createElementNS(lsOfcSig, "Format"), FFormat, (short)0);
  TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, FXMLElement,
      ADocument.createElementNS(lsOfcSig, "Value"), FValue, (short)0);
  result = FXMLElement;
  return result;
}


public final void setValueUTC( Date Value)
{
  // Format is set to the name of the date-time-with-fraction format so that it matches the Value
  // string written next; any Format loaded earlier is lost.
  FFormat = SBXMLUtils.dateTimeFormatToString(TSBXMLDateTimeFormat.xdfDateTimeWithSecondFraction);
  FValue = SBXMLUtils.dateTimeToXMLString(Value, TSBXMLDateTimeFormat.xdfDateTimeWithSecondFraction);
}


public final Date getValueUTC()
{
  Date result = null;
  // FValue is parsed without consulting FFormat.
  result = SBXMLUtils.xmlStringToDateTime(FValue);
  return result;
}

}
