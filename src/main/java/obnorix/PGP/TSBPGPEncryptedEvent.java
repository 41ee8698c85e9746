/*
 * Event wrapper that notifies a handler about encrypted data, passing the key ID holder and two
 * flags for whether a user or a key server request was made. The key ID is passed as byte[][], so
 * the handler can replace the array. Handlers are bound by method name, a TMethod, or a Callback.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBPGPEncryptedEvent extends org.freepascal.rtl.FpcBaseProcVarType 
{
	public TSBPGPEncryptedEvent(){};
	public final void invoke(TObject sender, byte[][] keyId, boolean userRequested, boolean keyServerRequested)
	{
		// The two booleans are boxed into the argument array before being forwarded.
		this.invokeObjectFunc(new Object[]{sender, keyId, userRequested, keyServerRequested });
	}
	public TSBPGPEncryptedEvent (Object obj, String methodName, Class[] param_array){super(obj,methodName,param_array);}
	public TSBPGPEncryptedEvent (TMethod method){super(method);}
	
	public interface Callback
	{
		void tsbpgpEncryptedEventCallback(TObject sender, byte[][] keyId, boolean userRequested, boolean keyServerRequested);
	}
	
	public TSBPGPEncryptedEvent(Callback callee) 
	{ 
		// Any failure, including a ClassNotFoundException from resolving the byte[][] type, is
		// rethrown unchanged without a throws clause on this constructor.
		try
		{
			FpcBaseProcVarType callbackVar = new FpcBaseProcVarType( 
				callee, 
				"tsbpgpEncryptedEventCallback", 
				new Class[] {TObject.class, Class.forName("[[B"), boolean.class, boolean.class }
			);
			callbackVar.method.fpcDeepCopy(this.method);
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// Because T is inferred as an unchecked type, the compiler accepts throwing a checked
		// exception here; the RuntimeException return type lets callers write "throw
		// sneakyThrow(...)".
		throw (T) thrown;
	}

}
