/*
 * Wraps a handler that receives only the sender and returns the client certificate to offer. It
 * can be bound from a TMethod, from an object and a method name, or from a Callback.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElX509Certificate;

/**
 This event is fired when the server requires the client to provide a certificate.
*/
public final class TSBCertificateNeededExEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		TElX509Certificate tsbCertificateNeededExEventCallback(TObject Sender);
	}
	

	
	public TSBCertificateNeededExEvent()
	{
	}

	public TSBCertificateNeededExEvent(Object aobject, String ainvokeMethodName, Class[] aargClasses)
	{
		super(aobject, ainvokeMethodName, aargClasses);
	}

	public TSBCertificateNeededExEvent(TMethod atmethod)
	{
		super(atmethod);
	}

	public TSBCertificateNeededExEvent(Callback acallback)
	{
		// Only TObject is listed, to match the single Callback parameter; fpcDeepCopy then moves
		// the binding into this event's method.
		FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(acallback, "tsbCertificateNeededExEventCallback", new Class[]{TObject.class});
		callbackProcVar.method.fpcDeepCopy(this.method);
	}

	public final TElX509Certificate invoke(TObject Sender)
	{
		// A null result comes back as null; a result of any other type fails the cast with
		// ClassCastException.
		return (TElX509Certificate)this.invokeObjectFunc(new Object[] {Sender});
	}
	
}
