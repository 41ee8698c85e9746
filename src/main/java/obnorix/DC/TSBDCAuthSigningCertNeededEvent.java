/*
 * Wraps a handler that receives a sender, server hello bytes, a timestamp and a certificate array
 * as a callable method object. Binding works as in the other event wrappers, and invoke passes the
 * four arguments in order to the bound method.
 */
package obnorix.DC;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElX509Certificate;

public final class TSBDCAuthSigningCertNeededEvent extends FpcBaseProcVarType
{

	public TSBDCAuthSigningCertNeededEvent()
	{
		super();
	}

	public TSBDCAuthSigningCertNeededEvent(Object obj, String methodName, Class[] params)
	{
		super(obj, methodName, params);

	}

	public TSBDCAuthSigningCertNeededEvent(TMethod fpcMethod)
	{
		super(fpcMethod);
	}

	public static interface Callback
	{
		public void tsbdcAuthSigningCertNeededEventCallback(TObject sender, byte[] ServerHello, java.util.Date Timestamp, obnorix.Base.TElX509Certificate[] Certificates);
	}

	public TSBDCAuthSigningCertNeededEvent(Callback callbackImpl) throws ClassNotFoundException {
		// "[B" and "[Lobnorix.Base.TElX509Certificate;" are Java's names for the byte[] and
		// TElX509Certificate[] classes used to match the callback signature; a failed lookup
		// surfaces as the declared ClassNotFoundException.
		FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(callbackImpl, "tsbdcAuthSigningCertNeededEventCallback", new 	Class[] {TObject.class, Class.forName("[B"), Date.class, Class.forName("[Lobnorix.Base.TElX509Certificate;")});
		callbackProcVar.method.fpcDeepCopy(this.method);
	}

	public final void invoke(TObject sender, byte[] ServerHello, java.util.Date Timestamp, obnorix.Base.TElX509Certificate[] Certificates)
	{
		invokeObjectFunc(new Object[] {sender, ServerHello, Timestamp, Certificates});
	}

}
