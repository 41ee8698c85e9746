/*
 * Wraps a handler asked for client key material. It is given the sender, a request string, a
 * byte-array-of-arrays message and an integer holder, and it returns bytes.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

/**
 Fired when the server requires PSK identity and the client needs to specify it.
*/
public final class TSBClientKeyNeededEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		byte[] tsbClientKeyNeededEventCallback(TObject Sender, String Req, byte[][] Message, TSBInteger Response);
	}
	

	
	public TSBClientKeyNeededEvent()
	{
	}

	public TSBClientKeyNeededEvent(Object aobject, String ainvokeMethodName, Class[] aargClasses)
	{
		super(aobject, ainvokeMethodName, aargClasses);
	}

	public TSBClientKeyNeededEvent(TMethod atmethod)
	{
		super(atmethod);
	}

	public TSBClientKeyNeededEvent(Callback acallback)
	{
		try
		{
			// "[[B" names the runtime class of byte[][]. The checked ClassNotFoundException that
			// Class.forName can throw escapes through rethrow, even though the constructor
			// declares none.
			FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(acallback, "tsbClientKeyNeededEventCallback", new Class[]{TObject.class,String.class,Class.forName("[[B"),TSBInteger.class});
			callbackProcVar.method.fpcDeepCopy(this.method);
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	public final byte[] invoke(TObject Sender, String Req, byte[][] Message, TSBInteger Response)
	{
		// Message and Response reach the handler as the same objects, so values it stores in them
		// are visible to the caller.
		return (byte[])this.invokeObjectFunc(new Object[] {Sender,Req,Message,Response});
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// T is inferred as an unchecked type and the cast is erased, so the original throwable
		// propagates unchanged. The return type exists only so callers can write throw rethrow(e).
		throw (T)thrown;
	}
	
}
