/*
 * Wraps a handler for the server's certificate request, fired with the sender, the request
 * parameters and the certificate type. It can be bound from a TMethod, from an object and a method
 * name, or from a Callback.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 Handles the certificate request coming from the TLS server.
*/
public final class TSBCertificateNeededEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void tsbCertificateNeededEventCallback(TObject Sender, TElCertificateNeededEventParams Params, TClientCertificateType CertificateType);
	}
	

	
	public TSBCertificateNeededEvent()
	{
	}

	public TSBCertificateNeededEvent(Object aobject, String ainvokeMethodName, Class[] aargClasses)
	{
		super(aobject, ainvokeMethodName, aargClasses);
	}

	public TSBCertificateNeededEvent(TMethod atmethod)
	{
		super(atmethod);
	}

	public TSBCertificateNeededEvent(Callback acallback)
	{
		// The method name and the class list must match the Callback method exactly. The temporary
		// binding is then deep-copied into this event's own method record.
		FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(acallback, "tsbCertificateNeededEventCallback", new Class[]{TObject.class,TElCertificateNeededEventParams.class,TClientCertificateType.class});
		callbackProcVar.method.fpcDeepCopy(this.method);
	}

	public final void invoke(TObject Sender, TElCertificateNeededEventParams Params, TClientCertificateType CertificateType)
	{
		// Arguments are packed in the same order as the Callback parameters.
		this.invokeObjectFunc(new Object[] {Sender,Params,CertificateType});
	}
	
}
