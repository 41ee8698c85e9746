/*
 * Holds a SpotLocation element from the signature-definitions namespace: a page URI and a start
 * point given as two doubles, stored in the PageURI, StartX and StartY attributes. loadFromXML
 * clears the object, checks the element's name and namespace, then reads the three attributes.
 * saveToXML creates a new element and writes the attributes back, with the coordinates formatted
 * through "%g".
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOfficeXMLSpotLocation extends TElXMLCustomElement 
{
  String FPageURI;
  double FStartX;
  double FStartY;

  public String getPageURI(){ return FPageURI;}

  
  public void setPageURI(String Value){ FPageURI = Value;}

  
  public double getStartX(){ return FStartX;}

  
  public void setStartX(double Value){ FStartX = Value;}

  
  public double getStartY(){ return FStartY;}

  
  public void setStartY(double Value){ FStartY = Value;}


  static 
  {
    fpc_init_typed_consts_helper();
  }


  public static void fpc_init_typed_consts_helper() {
  }

public TElOfficeXMLSpotLocation()
{
  super();
  FPageURI = SBXMLDefs.EmptyXMLString;
  // The start point defaults to (0, 0).
  FStartX = 0;
  FStartY = 0;
}

@Override
public void Destroy()
{
  {
    String[] tmp = new String[1];
    system.fpc_initialize_array_unicodestring(tmp, 0);
    tmp[0] = FPageURI;
    SBUtils.releaseString(tmp);
    FPageURI = tmp[0];
  }
  super.Destroy();
}


@Override
public void clear()
{
  super.clear();
  FPageURI = SBXMLDefs.EmptyXMLString;
  FStartX = 0;
  FStartY = 0;
}


@Override
public void loadFromXML( TElXMLDOMElement AElement)
{
  // Clearing first means that a failed validation leaves the object at its defaults.
  clear();
  if(AElement == null)
    throw new EElOfficeXMLParseError(734211, "No XML element available");
  // The namespace is compared through the oxpsSignatureDefinitionsNamespace object rather than
  // against a fixed string.
  if(!((AElement instanceof TElXMLDOMElement)) || system.fpc_unicodestr_compare_equal(AElement.getLocalName(), "SpotLocation") != 0 || !SBOfficeXMLCore.oxpsSignatureDefinitionsNamespace.isEqual(AElement.getNamespaceURI()))
    throw new EElOfficeXMLParseError(734210, "Invalid XML element");
  FXMLElement = AElement;
  FPageURI = AElement.getAttribStrings("PageURI");
  // Pascal-style Val: the error position goes to the array and is not checked
  int[] code = new int[1];
  // StartX and StartY are parsed independently, each with its own code array, so a bad StartX does
  // not prevent StartY from being read.
  double value = system.fpc_val_real_unicodestr(AElement.getAttribStrings("StartX"), code);
  FStartX = value;
  int[] code0 = new int[1];
  double value0 = system.fpc_val_real_unicodestr(AElement.getAttribStrings("StartY"), code0);
  FStartY = value0;
}


@Override
public TElXMLDOMElement saveToXML( TElXMLDOMDocument ADocument,  TElXMLCustomFormatter AFormatter)
{
  TElXMLDOMElement result = null;
  if(ADocument == null)
    throw new EElOfficeXMLError(734212, "No XML document available");
  // The element is created in the namespace's default version, whatever URI the loaded element
  // carried.
  FXMLElement = ADocument.createElementNS(SBOfficeXMLCore.oxpsSignatureDefinitionsNamespace.getDefaultVersion(), "SpotLocation");
  FXMLElement.setAttribStrings("PageURI", FPageURI);
  // Each coordinate is boxed as a Float before formatting, so it is narrowed to single precision;
  // for example, 0.1 is written as the float nearest to 0.1, not the double.
  FXMLElement.setAttribStrings("StartX", SBStrUtils.format("%g", new Object [] {new Float(FStartX)}));
  FXMLElement.setAttribStrings("StartY", SBStrUtils.format("%g", new Object [] {new Float(FStartY)}));
  result = FXMLElement;
  return result;
}

}
