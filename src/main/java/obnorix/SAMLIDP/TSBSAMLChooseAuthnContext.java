/*
 * Wraps a handler that chooses an authentication context class for an incoming authentication
 * request, passing the sender, the request element and a TSBString for the class. Handlers come
 * from a receiver and method name, a TMethod or a Callback, and invoke forwards the three
 * arguments as an object array.
 */
package obnorix.SAMLIDP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBString;
import obnorix.SAMLCommon.TElSAMLAuthnRequestElement;

public final class TSBSAMLChooseAuthnContext extends FpcBaseProcVarType
{
	public interface Callback
	{
		void tsbsamlChooseAuthnContextCallback(TObject sender, TElSAMLAuthnRequestElement Elem, TSBString ContextClass);
	}
	public TSBSAMLChooseAuthnContext()
	{
		super();
	}
	public TSBSAMLChooseAuthnContext(Object receiver, String methodName, Class[] parameterClasses)
	{
		super(receiver, methodName, parameterClasses);
	}
	public TSBSAMLChooseAuthnContext(TMethod method)
	{
		super(method);
	}
	public TSBSAMLChooseAuthnContext(Callback cb)
	{
		super();
		// The Callback's method is found by name with these three parameter classes, then copied
		// into this object's own method.
		FpcBaseProcVarType procVar = new FpcBaseProcVarType(cb, "tsbsamlChooseAuthnContextCallback",
				new Class[]{TObject.class, TElSAMLAuthnRequestElement.class, TSBString.class});
		procVar.method.fpcDeepCopy(method);
	}
	public final void invoke(TObject sender, TElSAMLAuthnRequestElement Elem, TSBString ContextClass)
	{
		invokeObjectFunc(new Object[]{sender, Elem, ContextClass});
	}
}
