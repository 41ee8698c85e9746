/*
 * Abstract base for SOAP signature handlers that keep the SOAP message and DOM element they were
 * loaded from, a calculated flag and a crypto provider manager. Subclasses fill the message,
 * element and flag in their loadFromXML, and reset and Destroy clear them again. The static
 * create, getName and isSignatureSupported calls dispatch by name to a static method of the class
 * passed in, so each handler class can supply its own factory, name and support test. The base
 * versions return null, an empty string and false.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMElement;

public abstract class TElXMLSOAPCustomSignatureHandler extends TSBBaseObject
{
protected TElCustomCryptoProviderManager FCryptoProviderManager;
protected TElXMLSOAPMessage FSOAPMessage;
protected TElXMLDOMElement FXMLElement;
/**
 * Set to false by construction and by reset; no method in this class sets it to true, so a true
 * value comes from subclasses.
 */
protected boolean FCalculated;

static
{
	fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper()
{
}

/**
* <b>Indicates</b> if the signature is calculated.
*/
public boolean getIsCalculated()
{
	return FCalculated;
}

/**
* <b>Returns</b> the underlying SOAP envelope.
*/
public TElXMLSOAPMessage getSOAPMessage()
{
	return FSOAPMessage;
}

/**
* <b>Returns</b> the underlying XML element for this signature handler.
*/
public TElXMLDOMElement getXMLElement()
{
	return FXMLElement;
}

public TElXMLSOAPCustomSignatureHandler()
{
	super();
	FSOAPMessage = null;
	FXMLElement = null;
	FCalculated = false;
}

/**
 * Leaves every field at its Java default, null and false, which are the same values the
 * no-argument constructor assigns explicitly.
 */
public TElXMLSOAPCustomSignatureHandler(TSBBaseObject object)
{
}

public void Destroy() 
{
	FSOAPMessage = null;
	FXMLElement = null;
	super.Destroy();
}

/**
 * Wraps the bound static method so that its untyped result is cast to a handler.
 */
private static final class ClassMethodCreateProc extends FpcBaseProcVarType
{
	public ClassMethodCreateProc(){}
	public ClassMethodCreateProc(Object target, String methodName, Class[] argumentTypes){super(target, methodName, argumentTypes);}
	public ClassMethodCreateProc(TMethod method) {super(method);}
	public final TElXMLSOAPCustomSignatureHandler invoke()
	{
		return (TElXMLSOAPCustomSignatureHandler)invokeObjectFunc(new Object[]{});
	}
}

public static TElXMLSOAPCustomSignatureHandler create(Class<? extends TElXMLSOAPCustomSignatureHandler> cls) 
{
	ClassMethodCreateProc proc = new ClassMethodCreateProc();
	Class[] argumentTypes = new Class[]{Class.class};
	// Binds create__fpcvirtualclassmethod__ with a leading Class parameter to cls and copies that
	// binding into proc, so invoking it returns whatever that class's version builds, or null from
	// the base version.
	new ClassMethodCreateProc(cls, "create__fpcvirtualclassmethod__", argumentTypes).fpcDeepCopy(proc);
	return proc.invoke();
}

public static TElXMLSOAPCustomSignatureHandler create__fpcvirtualclassmethod__(Class<? extends TElXMLSOAPCustomSignatureHandler> cls) 
{
	return null;
}

private static final class ClassMethodGetNameProc extends FpcBaseProcVarType
{
	public ClassMethodGetNameProc(){}
	public ClassMethodGetNameProc(Object target, String methodName, Class[] argumentTypes){super(target, methodName, argumentTypes);}
	public ClassMethodGetNameProc(TMethod method) {super(method);}
	public final String invoke()
	{
		return (String)invokeObjectFunc(new Object[]{});
	}
}

public static String getName(Class<? extends TElXMLSOAPCustomSignatureHandler> cls) 
{
	ClassMethodGetNameProc proc = new ClassMethodGetNameProc();
	Class[] argumentTypes = new Class[]{Class.class};
	new ClassMethodGetNameProc(cls, "getName__fpcvirtualclassmethod__", argumentTypes).fpcDeepCopy(proc);
	return proc.invoke();
}

public static String getName__fpcvirtualclassmethod__(Class<? extends TElXMLSOAPCustomSignatureHandler> cls) 
{
	return SBStrUtils.EmptyString;
}

private static final class ClassMethodIsSupportedProc extends FpcBaseProcVarType
{
	public ClassMethodIsSupportedProc(){}
	public ClassMethodIsSupportedProc(Object target, String methodName, Class[] argumentTypes){super(target, methodName, argumentTypes);}
	public ClassMethodIsSupportedProc(TMethod method) {super(method);}
	public final boolean invoke(TElXMLDOMElement element1)
	{
		return (Boolean)invokeObjectFunc(new Object[]{element1});
	}
}

/**
 * Uses the same by-name dispatch as create: the element is handed to the
 * isSignatureSupported__fpcvirtualclassmethod__ of cls, and its Boolean result is unboxed.
 */
protected static boolean isSignatureSupported(Class<? extends TElXMLSOAPCustomSignatureHandler> cls, TElXMLDOMElement element) 
{
	ClassMethodIsSupportedProc proc = new ClassMethodIsSupportedProc();
	Class[] argumentTypes = new Class[]{Class.class, TElXMLDOMElement.class};
	new ClassMethodIsSupportedProc(cls, "isSignatureSupported__fpcvirtualclassmethod__", argumentTypes).fpcDeepCopy(proc);
	return proc.invoke(element);
}

protected static boolean isSignatureSupported__fpcvirtualclassmethod__(Class<? extends TElXMLSOAPCustomSignatureHandler> cls, TElXMLDOMElement element) 
{
	return false;
}

public abstract void loadFromXML(TElXMLDOMElement element, TElXMLSOAPMessage msg);

/**
 * Clears the message, element and calculated flag but keeps the crypto provider manager, so the
 * handler can be loaded again with the same provider.
 */
public void reset() 
{
	FSOAPMessage = null;
	FXMLElement = null;
	FCalculated = false;
}

public void completeAsyncSign(TElDCAsyncState state) 
{
	// The base class has no asynchronous signing, so calling this on a handler that does not
	// override it raises an error.
	throw new EElXMLSOAPSecurityError(729090, "Not implemented");
}

/**
* <b>Specifies</b> the crypto provider manager of this signature handler.
*/
public TElCustomCryptoProviderManager getCryptoProviderManager()
{
	return FCryptoProviderManager;
}
public void setCryptoProviderManager(TElCustomCryptoProviderManager Value)
{
	this.FCryptoProviderManager = Value;
}

}
