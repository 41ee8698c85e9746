/*
 * Wraps a handler for a status responder's reply, called with the sender, the status value and a
 * certificate list, and returning nothing. It can be bound from a TMethod, from an object and a
 * method name, or from a Callback.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.SSLCommon.TSBCertificateStatusType;

/**
 This event is fired when a response from the status responder is received.
*/
public final class TSBCertificateStatusEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void tsbCertificateStatusEventCallback(TObject Sender, TSBCertificateStatusType Status, ArrayList Certificates);
	}
	

	
	public TSBCertificateStatusEvent()
	{
	}

	public TSBCertificateStatusEvent(Object aobject, String ainvokeMethodName, Class[] aargClasses)
	{
		super(aobject, ainvokeMethodName, aargClasses);
	}

	public TSBCertificateStatusEvent(TMethod atmethod)
	{
		super(atmethod);
	}

	public TSBCertificateStatusEvent(Callback acallback)
	{
		// The class list follows the Callback parameters in order, and the resulting binding is
		// deep-copied into this event's method record.
		FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(acallback, "tsbCertificateStatusEventCallback", new Class[]{TObject.class,TSBCertificateStatusType.class,ArrayList.class});
		callbackProcVar.method.fpcDeepCopy(this.method);
	}

	public final void invoke(TObject Sender, TSBCertificateStatusType Status, ArrayList Certificates)
	{
		// The list is handed over as the same object, so any changes the handler makes to it are
		// seen by the caller.
		this.invokeObjectFunc(new Object[] {Sender,Status,Certificates});
	}
	
}
