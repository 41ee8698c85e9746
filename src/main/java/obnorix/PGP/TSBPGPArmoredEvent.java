/*
 * Event wrapper that hands each armored line, together with the sender, to a handler along with a
 * string list the handler may fill. The handler can be given as a named method, a TMethod, or a
 * Callback implementation, and invoke forwards the three arguments to it.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStringList;

public final class TSBPGPArmoredEvent extends org.freepascal.rtl.FpcBaseProcVarType 
{
	public TSBPGPArmoredEvent(){};
	public final void invoke(TObject sender, String line, TElStringList listout)
	{
	this.invokeObjectFunc(new Object[]{sender,line,listout});
	}
	public TSBPGPArmoredEvent (Object obj, String methodName, Class[] param_array){super(obj,methodName,param_array);}
	public TSBPGPArmoredEvent (TMethod method){super(method);}
	
public interface Callback
{
	void tsbpgpArmoredEventCallback(TObject sender, String line, TElStringList listout);
}
	
/**
 * Looks up tsbpgpArmoredEventCallback on the callee by its exact parameter types, then copies the
 * bound method into this wrapper, so later invoke calls reach the callee.
 */
public TSBPGPArmoredEvent(Callback callee) 
	{ 
		FpcBaseProcVarType callbackVar = new FpcBaseProcVarType( 
			callee, 
			"tsbpgpArmoredEventCallback", 
			new Class[] {TObject.class, String.class, TElStringList.class }
		);
		callbackVar.method.fpcDeepCopy(this.method);
	}

	}
