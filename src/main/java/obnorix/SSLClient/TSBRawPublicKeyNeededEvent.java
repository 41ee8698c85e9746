/*
 * Wraps a handler that supplies a raw public key on demand; it receives only the sender and
 * returns the key material.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElPublicKeyMaterial;

/**
 This event is fired when raw public key needs to be loaded.
*/
public final class TSBRawPublicKeyNeededEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		TElPublicKeyMaterial tsbRawPublicKeyNeededEventCallback(TObject Sender);
	}
	

	
	public TSBRawPublicKeyNeededEvent()
	{
	}

	public TSBRawPublicKeyNeededEvent(Object aobject, String ainvokeMethodName, Class[] aargClasses)
	{
		super(aobject, ainvokeMethodName, aargClasses);
	}

	public TSBRawPublicKeyNeededEvent(TMethod atmethod)
	{
		super(atmethod);
	}

	public TSBRawPublicKeyNeededEvent(Callback acallback)
	{
		FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(acallback, "tsbRawPublicKeyNeededEventCallback", new Class[]{TObject.class});
		// The single TObject class matches the one Callback parameter, and fpcDeepCopy moves the
		// binding into this event's method.
		callbackProcVar.method.fpcDeepCopy(this.method);
	}

	public final TElPublicKeyMaterial invoke(TObject Sender)
	{
		// A null result is returned as null; a result of any other type fails the cast with
		// ClassCastException.
		return (TElPublicKeyMaterial)this.invokeObjectFunc(new Object[] {Sender});
	}
	
}
