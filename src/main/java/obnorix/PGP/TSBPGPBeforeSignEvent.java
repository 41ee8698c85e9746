/*
 * Event wrapper that calls a handler with the sender, the signature object and an associated data
 * object, before a signing step. The handler is bound by method name, a TMethod, or a Callback,
 * and invoke forwards its three arguments without any result.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBPGPBeforeSignEvent extends org.freepascal.rtl.FpcBaseProcVarType 
{
	public TSBPGPBeforeSignEvent(){};
	public final void invoke(TObject sender, TElPGPSignature sign, TObject data)
	{
	this.invokeObjectFunc(new Object[]{sender,sign,data});
	}
	public TSBPGPBeforeSignEvent (Object obj, String methodName, Class[] param_array){super(obj,methodName,param_array);}
	public TSBPGPBeforeSignEvent (TMethod method){super(method);}
	
public interface Callback
{
	void tsbpgpBeforeSignEventCallback(TObject sender,TElPGPSignature sign, TObject data);
}
	
/**
 * The callee's tsbpgpBeforeSignEventCallback is found by its three parameter types, and the
 * resulting binding is copied into this.method for use by invoke.
 */
public TSBPGPBeforeSignEvent(Callback callee) 
	{ 
		FpcBaseProcVarType callbackVar = new FpcBaseProcVarType( 
			callee, 
			"tsbpgpBeforeSignEventCallback", 
			new Class[] {TObject.class, TElPGPSignature.class, TObject.class }
		);
		callbackVar.method.fpcDeepCopy(this.method);
	}

}
