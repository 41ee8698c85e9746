/*
 * Wraps a handler that takes a sender and a TElCMSSignature as a callable method object. The
 * handler is bound from a Callback implementation, from an object and method name, or from a
 * TMethod, and invoke passes its two arguments to it.
 */
package obnorix.DC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.PKI.TElCMSSignature;

public final class TSBDCAfterCMSSignEvent extends FpcBaseProcVarType
{

	public TSBDCAfterCMSSignEvent()
	{
		super();
	}

	public TSBDCAfterCMSSignEvent(Object obj, String methodName, Class[] params)
	{
		super(obj, methodName, params);

	}

	public TSBDCAfterCMSSignEvent(TMethod fpcMethod)
	{
		super(fpcMethod);
	}

	public static interface Callback
	{
		public void tsbdcAfterCMSSignEventCallback(TObject sender, TElCMSSignature CMSSignature);
	}

	/**
	 * Binds callbackImpl's method by name and exact parameter types in a temporary proc var, then
	 * calls fpcDeepCopy on its method record with this.method as the argument.
	 */
	public TSBDCAfterCMSSignEvent(Callback callbackImpl){
		FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(callbackImpl, "tsbdcAfterCMSSignEventCallback", new 	Class[] {TObject.class, TElCMSSignature.class});
		callbackProcVar.method.fpcDeepCopy(this.method);
	}

	public final void invoke(TObject sender, TElCMSSignature CMSSignature)
	{
		// Arguments go in declaration order, matching the parameter types given at binding.
		invokeObjectFunc(new Object[] {sender, CMSSignature});
	}

}
