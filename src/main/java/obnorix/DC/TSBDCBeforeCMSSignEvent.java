/*
 * Wraps a handler that takes a sender and a TElCMSSignature as a callable method object. The
 * handler is bound from a Callback implementation, from an object and method name, or from a
 * TMethod, and invoke forwards both arguments to it.
 */
package obnorix.DC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.PKI.TElCMSSignature;

public final class TSBDCBeforeCMSSignEvent extends FpcBaseProcVarType
{

	public TSBDCBeforeCMSSignEvent()
	{
		super();
	}

	public TSBDCBeforeCMSSignEvent(Object obj, String methodName, Class[] params)
	{
		super(obj, methodName, params);

	}

	public TSBDCBeforeCMSSignEvent(TMethod fpcMethod)
	{
		super(fpcMethod);
	}

	public static interface Callback
	{
		public void tsbdcBeforeCMSSignEventCallback(TObject sender, TElCMSSignature CMSSignature);
	}

	public TSBDCBeforeCMSSignEvent(Callback callbackImpl){
		// Binds tsbdcBeforeCMSSignEventCallback by name and exact parameter types, then calls
		// fpcDeepCopy on its method record with this.method as the argument.
		FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(callbackImpl, "tsbdcBeforeCMSSignEventCallback", new 	Class[] {TObject.class, TElCMSSignature.class});
		callbackProcVar.method.fpcDeepCopy(this.method);
	}

	public final void invoke(TObject sender, TElCMSSignature CMSSignature)
	{
		invokeObjectFunc(new Object[] {sender, CMSSignature});
	}

}
