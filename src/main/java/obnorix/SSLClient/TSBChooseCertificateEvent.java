/*
 * Wraps a handler that lets the application pick one of several candidate certificates and report
 * its choice through an int array.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.TElX509Certificate;

/**
 This event fires when the client component has a choice of certificates.
*/
public final class TSBChooseCertificateEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void tsbChooseCertificateEventCallback(TObject Sender, TElX509Certificate[] NeedChooseFrom, int[] ChosenCertificate);
	}
	

	
	public TSBChooseCertificateEvent()
	{
	}

	public TSBChooseCertificateEvent(Object aobject, String ainvokeMethodName, Class[] aargClasses)
	{
		super(aobject, ainvokeMethodName, aargClasses);
	}

	public TSBChooseCertificateEvent(TMethod atmethod)
	{
		super(atmethod);
	}

	public TSBChooseCertificateEvent(Callback acallback) throws ClassNotFoundException
	{
		// The two Class.forName calls resolve the runtime classes of TElX509Certificate[] and
		// int[], which is why this constructor declares ClassNotFoundException.
		FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(acallback, "tsbChooseCertificateEventCallback", new Class[]{TObject.class,Class.forName("[Lobnorix.Base.TElX509Certificate;"),Class.forName("[I")});
		callbackProcVar.method.fpcDeepCopy(this.method);
	}

	public final void invoke(TObject Sender, TElX509Certificate[] NeedChooseFrom, int[] ChosenCertificate)
	{
		// The handler receives a separate array of the same length, or an empty one when the input
		// is null, so replacing its slots leaves the caller's array untouched.
		TElX509Certificate[] tcNeedChooseFrom = new TElX509Certificate[NeedChooseFrom != null ? NeedChooseFrom.length : 0];
		system.fpc_copy_shallow_array(NeedChooseFrom, tcNeedChooseFrom, -1, -1);
		// ChosenCertificate is not copied, so a value the handler writes into it reaches the
		// caller.
		this.invokeObjectFunc(new Object[] {Sender,tcNeedChooseFrom,ChosenCertificate});
	}
	
}
