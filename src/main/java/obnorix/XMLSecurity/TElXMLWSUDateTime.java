/*
 * Wraps one date-time element in the utility namespace, keeping the value as the element's text
 * plus an optional ValueType attribute. Each value accessor needs FXMLElement and throws error
 * 729356 without one. The element comes from the (el, name) constructor, which creates it and
 * appends it under el, or from loading. The UTC methods convert between Date and text through
 * SBXMLUtils, and writing a UTC value also removes ValueType.
 */
package obnorix.XMLSecurity;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSUDateTime extends TElXMLWSSEElement
{

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Reads the element's text as is; no format is checked here.
   */
  public final String getValue()
  {
    if (FXMLElement == null)
    {
      throw new EElXMLWSSError(729356, "DateTime is not loaded");
    }
    return SBXMLUtils.getTextFromXMLElement(FXMLElement);
  }

  public final String getValueType()
  {
    if (FXMLElement == null)
    {
      throw new EElXMLWSSError(729356, "DateTime is not loaded");
    }
    return FXMLElement.getAttribStrings("ValueType");
  }

  /**
   * Parsing is delegated to SBXMLUtils.xmlStringToDateTime. If the element is missing, getValue
   * throws before any parsing happens.
   */
  public final Date getValueUTC()
  {
    String value;
    value = getValue();
    return SBXMLUtils.xmlStringToDateTime(value);
  }

  public final void setValue(String value)
  {
    if (FXMLElement == null)
    {
      throw new EElXMLWSSError(729356, "DateTime is not loaded");
    }
    FXMLElement.setTextContent(value);
  }

  public final void setValueType(String value)
  {
    if (FXMLElement == null)
    {
      throw new EElXMLWSSError(729356, "DateTime is not loaded");
    }
    // A null or empty value removes the attribute rather than writing an empty one. For example,
    // setValueUTC passes "", length 0, so ValueType is removed.
    if (((value == null) ? 0 : value.length()) <= 0)
    {
      FXMLElement.removeAttribute("ValueType");
    }
    else
    {
      FXMLElement.setAttribStrings("ValueType", value);
    }
  }

  /**
   * Writes the formatted text first, then clears ValueType, so the element is left holding only
   * the UTC text.
   */
  public final void setValueUTC(Date value)
  {
    setValue(SBXMLUtils.dateTimeToXMLString(value));
    setValueType("");
  }

  /**
   * No element is created here, so getValue and the setters throw 729356 on this object until it
   * gets one.
   */
  public TElXMLWSUDateTime(String name)
  {
    super(name);
    this.FNamespaceURI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
  }

  public TElXMLWSUDateTime(TElXMLDOMElement el, String name)
  {
    super(name);
    // The check comes before any use of el, so a null parent fails with 725003 instead of a
    // NullPointerException from getOwnerDocument.
    if (el == null)
    {
      throw new EElXMLWSSError(725003, "No XML element available.");
    }
    // The namespace must be set before createElementNS, which reads FNamespaceURI and FName. The
    // new element is added as the last child of el.
    this.FNamespaceURI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
    FXMLElement = el.getOwnerDocument().createElementNS(FNamespaceURI, FName);
    el.appendChild(FXMLElement);
  }

  public TElXMLWSUDateTime()
  {
    super(SBXMLDefs.EmptyXMLString);
    this.FNamespaceURI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
  }

  public TElXMLWSUDateTime(TElXMLDOMElement el)
  {
    // Always throws 729093, so this overload never yields an instance.
    throw new EElXMLWSSError(729093, "This operation is not supported");
  }

	public static void fpc_init_typed_consts_helper() {}

	/**
	 * Creates an instance through the virtual class method create__fpcvirtualclassmethod__.
	 */
	public static TElXMLWSUDateTime create(Class<? extends TElXMLWSSEElement> clazz, String name) 
	{
		// Same dispatch as in the token classes: a wrapper naming create__fpcvirtualclassmethod__
		// on clazz is deep-copied, and the copy is invoked with name.
		InvokerString actualMethod = new InvokerString();
		InvokerString delegateMethod = new InvokerString(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class,String.class});
		delegateMethod.fpcDeepCopy(actualMethod);
		return actualMethod.invoke(name);
	}
	public static TElXMLWSUDateTime create__fpcvirtualclassmethod__(Class<? extends TElXMLWSSEElement> clazz, String name) 
	{
		return new TElXMLWSUDateTime(name);
	}


	/**
	 * Creates an instance through the virtual class method create__fpcvirtualclassmethod__.
	 */
	public static TElXMLWSUDateTime create(Class<? extends TElXMLWSSEElement> clazz, TElXMLDOMElement el, String name) 
	{
		// Parameter types are Class, TElXMLDOMElement and String, and the copy is invoked with el
		// and name.
		InvokerElement actualMethod = new InvokerElement();
		InvokerElement delegateMethod = new InvokerElement(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class,TElXMLDOMElement.class,String.class});
		delegateMethod.fpcDeepCopy(actualMethod);
		return actualMethod.invoke(el, name);
	}
	public static TElXMLWSUDateTime create__fpcvirtualclassmethod__(Class<? extends TElXMLWSSEElement> clazz, TElXMLDOMElement el, String name) 
	{
		return new TElXMLWSUDateTime(el, name);
	}

	private static final class InvokerString extends FpcBaseProcVarType
	{
		public InvokerString() {}
		public InvokerString(Object instance, String methodName, Class[] paramTypes)
		{
			super(instance, methodName, paramTypes);
		}
		public InvokerString(TMethod tmethod)
		{
			super(tmethod);
		}
		public final TElXMLWSUDateTime invoke(String name)
		{
			return (TElXMLWSUDateTime)invokeObjectFunc(new Object[]{name});
		}
	}
	private static final class InvokerElement extends FpcBaseProcVarType
	{
		public InvokerElement() {}
		public InvokerElement(Object instance, String methodName, Class[] paramTypes)
		{
			super(instance, methodName, paramTypes);
		}
		public InvokerElement(TMethod tmethod)
		{
			super(tmethod);
		}
		public final TElXMLWSUDateTime invoke(TElXMLDOMElement el, String name)
		{
			return (TElXMLWSUDateTime)invokeObjectFunc(new Object[]{el,name});
		}
	}


}
