/*
 * Wraps a handler that takes a sender and a TElPublicKeyCrypto signer as a callable method object.
 * The handler is bound from a Callback implementation, from an object and method name, or from a
 * TMethod, and invoke forwards both arguments to it.
 */
package obnorix.DC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElPublicKeyCrypto;

public final class TSBDCBeforePKCS1SignEvent extends FpcBaseProcVarType
{

	public TSBDCBeforePKCS1SignEvent()
	{
		super();
	}

	public TSBDCBeforePKCS1SignEvent(Object obj, String methodName, Class[] params)
	{
		super(obj, methodName, params);

	}

	public TSBDCBeforePKCS1SignEvent(TMethod fpcMethod)
	{
		super(fpcMethod);
	}

	public static interface Callback
	{
		public void tsbdcBeforePKCS1SignEventCallback(TObject sender, TElPublicKeyCrypto Signer);
	}

	public TSBDCBeforePKCS1SignEvent(Callback callbackImpl){
		// Binds tsbdcBeforePKCS1SignEventCallback by name and exact parameter types, then calls
		// fpcDeepCopy on its method record with this.method as the argument.
		FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(callbackImpl, "tsbdcBeforePKCS1SignEventCallback", new 	Class[] {TObject.class, TElPublicKeyCrypto.class});
		callbackProcVar.method.fpcDeepCopy(this.method);
	}

	public final void invoke(TObject sender, TElPublicKeyCrypto Signer)
	{
		invokeObjectFunc(new Object[] {sender, Signer});
	}

}
