/*
 * Stores a floating-point SOAP parameter as XML text, read with Double.parseDouble and written
 * with Double.toString. Its static factory accepts only an element that has no element children
 * and whose trimmed text parses as a double, and it rejects any other element.
 */
package obnorix.SOAPClient;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSOAPDoubleParameter extends TElXMLSOAPBaseParameter
{

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static TElXMLSOAPCustomParameter createFromXML(Class EntityClass, TElXMLDOMElement Element)
  {
    return TElXMLSOAPBaseParameter.createFromXML(EntityClass, Element);
  }

  public static TElXMLSOAPCustomParameter createFromXML__fpcvirtualclassmethod__(Class EntityClass, TElXMLDOMElement Element)
  {
    TElXMLSOAPDoubleParameter result = null;
    TElXMLDOMNode ChildNode = Element.getFirstChild();
    // Any element child (node type 1) rules the element out, because only text-like content can
    // hold a number.
    while (Boolean.valueOf(ChildNode!=null)) {
      // an element child means this is not a simple value
      if (ChildNode.getNodeType() == 1) {
        return null;
      }
      ChildNode = ChildNode.getNextSibling();
    }
    result = new TElXMLSOAPDoubleParameter();
    try {
      result.loadFromXML(Element);
      // Parsing here validates the text: " 2.5 " is trimmed to "2.5" and passes, while "abc"
      // throws and the instance is disposed.
      result.getValue();
    }
    catch (java.lang.Exception e) {
      if (SBBaseClasses.defaultExceptionHandler(e,"") == true) throw e;
      Object[] resultRef = {result};
      SBUtils.freeAndNil(resultRef);
      result = (TElXMLSOAPDoubleParameter) resultRef[0];
      return result;
    }
    return result;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public TElXMLSOAPCustomParameter clone_2()
  {
    // Copies the name, namespace, attributes and text, which is all the state this class holds.
    TElXMLSOAPDoubleParameter result = new TElXMLSOAPDoubleParameter();
    result.setParameterName(FParameterName);
    result.setParameterNamespaceURI(FParameterNamespaceURI);
    cloneAttributes(result);
    result.setStringValue(FStringValue);
    return result;
  }

  public final double getValue()
  {
    try {
      // Double.parseDouble also accepts forms such as "NaN", "Infinity" and "1e3", so those load
      // as valid values.
      return Double.parseDouble(FStringValue);
    }
    catch (java.lang.Exception e) {
      if (SBBaseClasses.defaultExceptionHandler(e,"") == false) throw new EElXMLSOAPParameterError(729861, "Parameter value \'%s\' is not a number", FStringValue);
      else throw e;
    }
  }

  @Override
  public void loadFromXML(TElXMLDOMElement Element)
  {
    super.loadFromXML(Element);
    FStringValue = SBStrUtils.stringTrim(FStringValue);
  }

  public final void setValue(double Value)
  {
    // Uses Double.toString output, so 1.5 gives "1.5" and 1e10 gives "1.0E10".
    FStringValue = (new Double(Value)).toString();
  }

}
