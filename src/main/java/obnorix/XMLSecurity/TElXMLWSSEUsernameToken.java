/*
 * Models a username token with four optional children: a username, a password, a nonce and a
 * creation time, each held in its own wrapper field. A token is either built in code, where each
 * create call appends a new child element under the token's element, or filled by loadFromXML,
 * which looks up existing children by local name and namespace. The four fields are the shared
 * state: create methods refuse to replace a non-null field, setCreatedUTC creates Created on
 * demand, and clear and Destroy release all four. The static create methods build instances
 * through procedure-variable wrappers that name create__fpcvirtualclassmethod__.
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
 * A null field means this object holds no wrapper for that child, which the create methods,
 * getCreatedUTC and setCreatedUTC all test.
 */
public class TElXMLWSSEUsernameToken extends TElXMLWSSEBaseToken
{

  /**
   * Created lives in the utility namespace; the other three children are looked up in the secext
   * namespace.
   */
  protected TElXMLWSUDateTime FCreated;
  protected TElXMLWSSENonce FNonce;
  protected TElXMLWSSEPassword FPassword;
  protected TElXMLWSSETextElement FUsername;

  static
  {
    fpc_init_typed_consts_helper();
  }

  @Override
  public void clear()
  {
    // The base is reset first, then the children are released. Each field passes through a
    // one-slot array because freeAndNil takes its argument by reference, and the field is read
    // back from slot 0 afterwards.
    super.clear();
    Object[] fUsernameRef = new Object[]{ FUsername };
    SBUtils.freeAndNil(fUsernameRef);
    FUsername = (TElXMLWSSETextElement) fUsernameRef[0];
    Object[] fPasswordRef = new Object[]{ FPassword };
    SBUtils.freeAndNil(fPasswordRef);
    FPassword = (TElXMLWSSEPassword) fPasswordRef[0];
    Object[] fNonceRef = new Object[]{ FNonce };
    SBUtils.freeAndNil(fNonceRef);
    FNonce = (TElXMLWSSENonce) fNonceRef[0];
    Object[] fCreatedRef = new Object[]{ FCreated };
    SBUtils.freeAndNil(fCreatedRef);
    FCreated = (TElXMLWSUDateTime) fCreatedRef[0];
  }

  public TElXMLWSSEUsernameToken(String name)
  {
    super(name);
  }

  public TElXMLWSSEUsernameToken(TElXMLDOMElement el, String name)
  {
    super(el, name);
  }

  public TElXMLWSSEUsernameToken() 
  {
    super("UsernameToken");

  }

  public TElXMLWSSEUsernameToken(TElXMLDOMElement el) 
  {
    super(el, "UsernameToken");

  }
  
  /**
   * Only the field is checked, so a Created element present in the XML but never loaded is not
   * detected. The new child is appended under getXMLElement(), and that constructor throws 725003
   * if the element is null.
   */
  public final void createCreated()
  {
    if (FCreated != null)
    {
      throw new EElXMLWSSError(729359, "UsernameToken element already contains a Created element");
    }
    FCreated = new TElXMLWSUDateTime(getXMLElement(), "Created");
  }

  public final void createNonce()
  {
    if (FNonce != null)
    {
      // Nonce, Password and Username follow the same pattern, each with its own error code
      // (729353, 729354, 729355).
      throw new EElXMLWSSError(729353, "UsernameToken element already contains a Nonce element");
    }
    FNonce = new TElXMLWSSENonce(getXMLElement(), "Nonce");
  }

  public final void createPassword()
  {
    if (FPassword != null)
    {
      throw new EElXMLWSSError(729354, "UsernameToken element already contains a Password element");
    }
    FPassword = new TElXMLWSSEPassword(getXMLElement(), "Password");
  }

  public final void createUsername()
  {
    if (FUsername != null)
    {
      throw new EElXMLWSSError(729355, "UsernameToken element already contains a Username element");
    }
    FUsername = new TElXMLWSSETextElement(getXMLElement(), "Username");
  }

  @Override
  public void Destroy()
  {
    // Children are released before the base teardown runs, using the same one-slot array pattern
    // as clear.
    Object[] fUsernameRef = new Object[]{ FUsername };
    SBUtils.freeAndNil(fUsernameRef);
    FUsername = (TElXMLWSSETextElement) fUsernameRef[0];
    Object[] fPasswordRef = new Object[]{ FPassword };
    SBUtils.freeAndNil(fPasswordRef);
    FPassword = (TElXMLWSSEPassword) fPasswordRef[0];
    Object[] fNonceRef = new Object[]{ FNonce };
    SBUtils.freeAndNil(fNonceRef);
    FNonce = (TElXMLWSSENonce) fNonceRef[0];
    Object[] fCreatedRef = new Object[]{ FCreated };
    SBUtils.freeAndNil(fCreatedRef);
    FCreated = (TElXMLWSUDateTime) fCreatedRef[0];
    super.Destroy();
  }

  public final Date getCreatedUTC()
  {
    // Returns SBDateUtils.emptyDateTime() rather than null when there is no Created child.
    // Otherwise the child parses its text, which throws 729356 if that child has no XML element.
    return ((FCreated == null))?SBDateUtils.emptyDateTime():FCreated.getValueUTC();
  }

  @Override
  public void loadFromXML(TElXMLDOMElement element)
  {
    // Each child below is assigned only when found, so a child missing from element leaves its
    // field as it was before this call.
    super.loadFromXML(element);
    TElXMLDOMElement el;
    el = SBXMLUtils.findChildElement(element, "Username", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "");
    if (el != null)
    {
      // The name-only constructor appends nothing; the wrapper is then loaded from the element
      // that was found.
      FUsername = new TElXMLWSSETextElement("Username");
      FUsername.loadFromXML(el);
    }

    el = SBXMLUtils.findChildElement(element, "Password", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "");
    if (el != null)
    {
      FPassword = new TElXMLWSSEPassword("Password");
      FPassword.loadFromXML(el);
    }

    el = SBXMLUtils.findChildElement(element, "Nonce", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "");
    if (el != null)
    {
      FNonce = new TElXMLWSSENonce("Nonce");
      FNonce.loadFromXML(el);
    }

    el = SBXMLUtils.findChildElement(element, "Created", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "");
    if (el != null)
    {
      FCreated = new TElXMLWSUDateTime("Created");
      FCreated.loadFromXML(el);
    }
  }

  /**
   * On first use a Created child is appended before the value is written. setValueUTC also removes
   * any ValueType attribute.
   */
  public final void setCreatedUTC(Date value)
  {
    if (FCreated == null)
    {
      createCreated();
    }
    FCreated.setValueUTC(value);
  }

  public TElXMLWSUDateTime getCreated()
  {
    return FCreated;
  }
	public TElXMLWSSENonce getNonce()
	{
		return FNonce;
	}
	public TElXMLWSSEPassword getPassword()
	{
		return FPassword;
	}
	public TElXMLWSSETextElement getUsername()
	{
		return FUsername;
	}

	public static void fpc_init_typed_consts_helper() {}

	/**
	 * Creates an instance through the virtual class method create__fpcvirtualclassmethod__.
	 */
	public static TElXMLWSSEUsernameToken create(Class<? extends TElXMLWSSEElement> clazz, String name) 
	{
		// Targets create__fpcvirtualclassmethod__ on clazz with parameter types Class and String.
		// The wrapper is deep-copied into an empty one, and the copy is invoked with name alone.
		InvokerString actualMethod = new InvokerString();
		InvokerString delegateMethod = new InvokerString(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class,String.class});
		delegateMethod.fpcDeepCopy(actualMethod);
		return actualMethod.invoke(name);
	}
	/**
	 * Ignores clazz and always builds a name-only token.
	 */
	public static TElXMLWSSEUsernameToken create__fpcvirtualclassmethod__(Class<? extends TElXMLWSSEElement> clazz, String name) 
	{
		return new TElXMLWSSEUsernameToken(name);
	}


	/**
	 * Creates an instance through the virtual class method create__fpcvirtualclassmethod__.
	 */
	public static TElXMLWSSEUsernameToken create(Class<? extends TElXMLWSSEElement> clazz, TElXMLDOMElement el, String name) 
	{
		InvokerElement actualMethod = new InvokerElement();
		InvokerElement delegateMethod = new InvokerElement(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class,TElXMLDOMElement.class,String.class});
		delegateMethod.fpcDeepCopy(actualMethod);
		return actualMethod.invoke(el, name);
	}
	public static TElXMLWSSEUsernameToken create__fpcvirtualclassmethod__(Class<? extends TElXMLWSSEElement> clazz, TElXMLDOMElement el, String name) 
	{
		return new TElXMLWSSEUsernameToken(el, name);
	}

	/**
	 * Wraps name in an argument array for invokeObjectFunc and casts the result. If the target
	 * returns any other type, the cast throws ClassCastException.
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
		public final TElXMLWSSEUsernameToken invoke(String name)
		{
			return (TElXMLWSSEUsernameToken)invokeObjectFunc(new Object[]{name});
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
		public final TElXMLWSSEUsernameToken invoke(TElXMLDOMElement el, String name)
		{
			return (TElXMLWSSEUsernameToken)invokeObjectFunc(new Object[]{el,name});
		}
	}


}
