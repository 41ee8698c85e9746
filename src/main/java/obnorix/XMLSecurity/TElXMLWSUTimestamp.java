/*
 * Models a timestamp element in the utility namespace with optional Created and Expires date-time
 * children. Children are either appended under the timestamp's element by createCreated and
 * createExpires, or picked up by loadFromXML from existing child elements. setCreatedUTC and
 * setExpiresUTC create their child on first use. The two fields are the shared state: creation
 * refuses to replace a non-null field, the UTC getters fall back to an empty date when a field is
 * null, and clear and Destroy release both.
 */
package obnorix.XMLSecurity;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;

/**
 * WSU Timestamp element
 */
public class TElXMLWSUTimestamp extends TElXMLWSSEBaseToken
{

  /**
   * A null field means the child is absent from this object; both children are TElXMLWSUDateTime,
   * so they share the utility namespace.
   */
  protected TElXMLWSUDateTime FCreated;
  protected TElXMLWSUDateTime FExpires;

  static
  {
    fpc_init_typed_consts_helper();
  }

  @Override
  public void clear()
  {
    super.clear();
    // A one-slot array stands in for a by-reference argument to freeAndNil, and the field is read
    // back from slot 0; the base is cleared first.
    Object[] fCreatedRef = new Object[]{ FCreated };
    SBUtils.freeAndNil(fCreatedRef);
    FCreated = (TElXMLWSUDateTime) fCreatedRef[0];
    Object[] fExpiresRef = new Object[]{ FExpires };
    SBUtils.freeAndNil(fExpiresRef);
    FExpires = (TElXMLWSUDateTime) fExpiresRef[0];
  }

  public TElXMLWSUTimestamp(String name)
  {
    // Only sets the name and namespace; no element exists yet, so createCreated and createExpires
    // would hand a null parent to TElXMLWSUDateTime, which throws 725003.
    super(name);
    this.FNamespaceURI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
  }

  public TElXMLWSUTimestamp(TElXMLDOMElement el, String name)
  {
    // Calls the name-only base constructor and creates the element itself, so a null el fails with
    // 725003 before anything is built.
    super(name);
    if (el == null)
    {
      throw new EElXMLWSSError(725003, "No XML element available.");
    }
    // FNamespaceURI must be set before createElementNS reads it together with FName; the new
    // element is appended as the last child of el.
    this.FNamespaceURI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
    FXMLElement = el.getOwnerDocument().createElementNS(FNamespaceURI, FName);
    el.appendChild(FXMLElement);
  }

  public TElXMLWSUTimestamp() 
  {
    super("Timestamp");
    this.FNamespaceURI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
  }

  public TElXMLWSUTimestamp(TElXMLDOMElement el) 
  {
    super(el, "Timestamp");

  }
  
  /**
   * Only the field is checked, so a Created element present in the XML but not loaded is not seen.
   * An existing child causes error 729357 rather than a replacement.
   */
  public final void createCreated()
  {
    if (FCreated != null)
    {
      throw new EElXMLWSSError(729357, "Timestamp element already contains a Created element");
    }
    FCreated = new TElXMLWSUDateTime(getXMLElement(), "Created");
  }

  /**
   * Same as createCreated, but for Expires with error 729358.
   */
  public final void createExpires()
  {
    if (FExpires != null)
    {
      throw new EElXMLWSSError(729358, "Timestamp element already contains a Expires element");
    }
    FExpires = new TElXMLWSUDateTime(getXMLElement(), "Expires");
  }

  @Override
  public void Destroy()
  {
    // Both children are released before the base teardown runs.
    Object[] fCreatedRef = new Object[]{ FCreated };
    SBUtils.freeAndNil(fCreatedRef);
    FCreated = (TElXMLWSUDateTime) fCreatedRef[0];
    Object[] fExpiresRef = new Object[]{ FExpires };
    SBUtils.freeAndNil(fExpiresRef);
    FExpires = (TElXMLWSUDateTime) fExpiresRef[0];
    super.Destroy();
  }

  public final Date getCreatedUTC()
  {
    // When the child is null, these getters return SBDateUtils.emptyDateTime(); otherwise the
    // child's text is parsed, and that parse throws 729356 if the child has no element.
    return ((FCreated == null))?SBDateUtils.emptyDateTime():FCreated.getValueUTC();
  }

  public final Date getExpiresUTC()
  {
    return ((FExpires == null))?SBDateUtils.emptyDateTime():FExpires.getValueUTC();
  }

  @Override
  public void loadFromXML(TElXMLDOMElement element)
  {
    // The base loads first. A child not found below leaves its field unchanged, so any earlier
    // wrapper stays in place.
    super.loadFromXML(element);
    TElXMLDOMElement el;
    el = SBXMLUtils.findChildElement(element, "Created", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "");
    if (el != null)
    {
      // The name-only constructor appends nothing; the wrapper is then loaded from the child that
      // was found.
      FCreated = new TElXMLWSUDateTime("Created");
      FCreated.loadFromXML(el);
    }

    el = SBXMLUtils.findChildElement(element, "Expires", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "");
    if (el != null)
    {
      FExpires = new TElXMLWSUDateTime("Expires");
      FExpires.loadFromXML(el);
    }
  }

  /**
   * For example, setCreatedUTC on a fresh timestamp that has an element appends a Created child,
   * writes the formatted date and removes ValueType.
   */
  public final void setCreatedUTC(Date value)
  {
    if (FCreated == null)
    {
      createCreated();
    }
    FCreated.setValueUTC(value);
  }

  public final void setExpiresUTC(Date value)
  {
    if (FExpires == null)
    {
      createExpires();
    }
    FExpires.setValueUTC(value);
  }

  /**
   * Both accessors return the raw fields, which may be null.
   */
  public TElXMLWSUDateTime getCreated()
  {
    return FCreated;
  }
	public TElXMLWSUDateTime getExpires()
	{
		return FExpires;
	}

	public static void fpc_init_typed_consts_helper() {}

	/**
	 * Creates an instance through the virtual class method create__fpcvirtualclassmethod__.
	 */
	public static TElXMLWSUTimestamp create(Class<? extends TElXMLWSSEElement> clazz, String name) 
	{
		// A wrapper naming create__fpcvirtualclassmethod__ on clazz with types Class and String is
		// deep-copied into an empty wrapper, and the copy is invoked with name only.
		InvokerString actualMethod = new InvokerString();
		InvokerString delegateMethod = new InvokerString(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class,String.class});
		delegateMethod.fpcDeepCopy(actualMethod);
		return actualMethod.invoke(name);
	}
	public static TElXMLWSUTimestamp create__fpcvirtualclassmethod__(Class<? extends TElXMLWSSEElement> clazz, String name) 
	{
		return new TElXMLWSUTimestamp(name);
	}


	/**
	 * Creates an instance through the virtual class method create__fpcvirtualclassmethod__.
	 */
	public static TElXMLWSUTimestamp create(Class<? extends TElXMLWSSEElement> clazz, TElXMLDOMElement el, String name) 
	{
		// The element overload uses types Class, TElXMLDOMElement and String and invokes the copy
		// with el and name.
		InvokerElement actualMethod = new InvokerElement();
		InvokerElement delegateMethod = new InvokerElement(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class,TElXMLDOMElement.class,String.class});
		delegateMethod.fpcDeepCopy(actualMethod);
		return actualMethod.invoke(el, name);
	}
	public static TElXMLWSUTimestamp create__fpcvirtualclassmethod__(Class<? extends TElXMLWSSEElement> clazz, TElXMLDOMElement el, String name) 
	{
		return new TElXMLWSUTimestamp(el, name);
	}

	/**
	 * Both invokers pack their arguments into an array for invokeObjectFunc and cast the result to
	 * TElXMLWSUTimestamp.
	 */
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
		public final TElXMLWSUTimestamp invoke(String name)
		{
			return (TElXMLWSUTimestamp)invokeObjectFunc(new Object[]{name});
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
		public final TElXMLWSUTimestamp invoke(TElXMLDOMElement el, String name)
		{
			return (TElXMLWSUTimestamp)invokeObjectFunc(new Object[]{el,name});
		}
	}


}
