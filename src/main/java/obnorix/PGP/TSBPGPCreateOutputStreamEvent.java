/*
 * Event wrapper that asks a handler to supply an output stream for a named file, passing the
 * file's modification date and a parameters object. The handler gets its result to the caller
 * through that parameters object, because invoke returns nothing. Handlers are bound by method
 * name, a TMethod, or a Callback.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBPGPCreateOutputStreamEvent extends org.freepascal.rtl.FpcBaseProcVarType 
{
	public TSBPGPCreateOutputStreamEvent(){};
	public final void invoke(TObject sender, String filename, java.util.Date modificationDate, TElPGPCreateStreamEventParams params)
	{
		this.invokeObjectFunc(new Object[]{sender,filename,modificationDate,params});
	}
	public TSBPGPCreateOutputStreamEvent (Object obj, String methodName, Class[] param_array){super(obj,methodName,param_array);}
	public TSBPGPCreateOutputStreamEvent (TMethod method){super(method);}
	
	public interface Callback
	{
		void tsbpgpCreateOutputStreamEventCallback(TObject sender, String filename, java.util.Date modificationDate, TElPGPCreateStreamEventParams params);
	}
	
	/**
	 * Binds tsbpgpCreateOutputStreamEventCallback on the callee using its four parameter types,
	 * including java.util.Date, and copies the binding into this wrapper.
	 */
	public TSBPGPCreateOutputStreamEvent(Callback callee) 
	{ 
		FpcBaseProcVarType callbackVar = new FpcBaseProcVarType( 
			callee, 
			"tsbpgpCreateOutputStreamEventCallback", 
			new Class[] {TObject.class, String.class, java.util.Date.class, TElPGPCreateStreamEventParams.class }
		);
		callbackVar.method.fpcDeepCopy(this.method);
	}

}
