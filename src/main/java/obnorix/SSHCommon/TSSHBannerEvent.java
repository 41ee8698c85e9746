/*
 * Wraps a handler that receives a sender and two byte arrays, which invoke passes by reference.
 * The Callback constructor reports reflection failures without a throws clause.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHBannerEvent extends FpcBaseProcVarType
{
	public static interface Callback
	{
		void tsshBannerEventCallback(TObject Sender, byte [] Banner, byte [] Language);
	}

	public TSSHBannerEvent()
	{}

	public TSSHBannerEvent(Object p_target, String p_method, Class[] p_params)
	{
		super(p_target, p_method, p_params);
	}

	public TSSHBannerEvent(TMethod u)
	{
		super(u);
	}

	public TSSHBannerEvent(Callback callback)
	{
		try {
			FpcBaseProcVarType procVar;
			// "[B" names the byte[] class; the ClassNotFoundException that Class.forName declares
			// is passed on, unchecked, by the catch below.
			procVar = new FpcBaseProcVarType(callback, "tsshBannerEventCallback", new Class[]{TObject.class, Class.forName("[B"), Class.forName("[B")});
			// take over the method bound to the callback
			procVar.method.fpcDeepCopy(method);
		} catch( Throwable e ) {
			// rethrow never returns; the throw here only tells the compiler that this path ends.
			throw rethrow(e);
		}
	}

	public final void invoke(TObject Sender, byte [] Banner, byte [] Language)
	{
		invokeObjectFunc(new Object[]{Sender, Banner, Language});
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// T is inferred as an unchecked type at the call site and the cast is erased at run time,
		// so the original throwable propagates unchanged.
		throw (T) thrown;
	}
}
