/*
 * Stores a date-time SOAP parameter as its XML text and converts that text to and from
 * java.util.Date. The static factory accepts an element only if it has no element children and its
 * trimmed text parses as a date-time, so one call both recognises and loads the parameter.
 * setValue formats with the current format and time-zone flag, and getValue parses the stored
 * text.
 */
package obnorix.SOAPClient;

import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TSBXMLDateTimeFormat;

public class TElXMLSOAPDateTimeParameter extends TElXMLSOAPBaseParameter
{
  /**
   * Read only when setValue formats a Date, so changing it later leaves the text already stored
   * unchanged.
   */
  TSBXMLDateTimeFormat FDateTimeFormat = TSBXMLDateTimeFormat.xdfDateTimeWithSeconds;
  boolean FIncludeTimeZone = true;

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
    TElXMLSOAPDateTimeParameter result = null;
    TElXMLDOMNode ChildNode = Element.getFirstChild();
    // Node type 1 is the DOM element node type; text, comment and other child kinds are allowed.
    while (Boolean.valueOf(ChildNode!=null)) {
      // an element child means this is not a simple value
      if (ChildNode.getNodeType() == 1) {
        return null;
      }
      ChildNode = ChildNode.getNextSibling();
    }
    result = new TElXMLSOAPDateTimeParameter();
    try {
      result.loadFromXML(Element);
      // Called only to validate: text that does not parse throws here, and the candidate is
      // dropped.
      result.getValue();
    }
    catch (java.lang.Exception e) {
      // Exceptions that the default handler flags are rethrown; any other failure means "not a
      // date-time", and the instance is disposed through SBUtils.freeAndNil before returning.
      if (SBBaseClasses.defaultExceptionHandler(e,"") == true) throw e;
      Object[] resultRef = {result};
      SBUtils.freeAndNil(resultRef);
      result = (TElXMLSOAPDateTimeParameter) resultRef[0];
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
    // The format and time-zone flag are copied too, so later setValue calls on the copy format the
    // same way.
    TElXMLSOAPDateTimeParameter result = new TElXMLSOAPDateTimeParameter();
    result.setParameterName(FParameterName);
    result.setParameterNamespaceURI(FParameterNamespaceURI);
    cloneAttributes(result);
    result.setStringValue(FStringValue);
    result.setDateTimeFormat(FDateTimeFormat);
    result.setIncludeTimeZone(FIncludeTimeZone);
    return result;
  }

  public final Date getValue()
  {
    try {
      return SBXMLUtils.xmlStringToDateTime(FStringValue);
    }
    catch (java.lang.Exception e) {
      // A parse failure becomes an EElXMLSOAPParameterError that quotes the text, unless the
      // default handler asks for the original exception.
      if (SBBaseClasses.defaultExceptionHandler(e,"") == false) throw new EElXMLSOAPParameterError(729862, "Parameter value \'%s\' is not a properly formatted DateTime", FStringValue);
      else throw e;
    }
  }

  @Override
  public void loadFromXML(TElXMLDOMElement Element)
  {
    super.loadFromXML(Element);
    // Trimming after the inherited load keeps surrounding whitespace and line breaks from the
    // document out of the text that getValue parses.
    FStringValue = SBStrUtils.stringTrim(FStringValue);
  }

  public final void setValue(Date Value)
  {
   // The flag only chooses the overload: the three-argument call with -1000 when it is false, and
   // the two-argument call otherwise.
   if (FIncludeTimeZone == false)
   {
      FStringValue = SBXMLUtils.dateTimeToXMLString(Value, FDateTimeFormat, -1000);
    }
    else
    {
      FStringValue = SBXMLUtils.dateTimeToXMLString(Value, FDateTimeFormat);
    }
  }


  public TSBXMLDateTimeFormat getDateTimeFormat()
  {
    return FDateTimeFormat;
  }

  public boolean getIncludeTimeZone()
  {
    return FIncludeTimeZone;
  }

  public void setDateTimeFormat(TSBXMLDateTimeFormat Value)
  {
    FDateTimeFormat = Value;
  }

  public void setIncludeTimeZone(boolean Value)
  {
    FIncludeTimeZone = Value;
  }

}
