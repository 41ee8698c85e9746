/*
 * Wraps a callable output routine that receives a slice of a byte array, given by its offset and
 * length. The wrapper can be bound by method name, to a TMethod, or to a Callback, and invoke
 * passes the three arguments on and ignores any result.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBOutputFunc extends org.freepascal.rtl.FpcBaseProcVarType 
{
	public TSBOutputFunc(){};
	public final void invoke(byte[] buf, int bufOffset, int bufLength)
	{
	this.invokeObjectFunc(new Object[]{buf,bufOffset,bufLength});
	}
	public TSBOutputFunc (Object obj, String methodName, Class[] param_array){super(obj,methodName,param_array);}
	public TSBOutputFunc (TMethod method){super(method);}
	public interface Callback
	{
		void tsbOutputFuncCallback(byte[] buf, int bufOffset, int bufLength);
	}
	/**
	 * Binds this wrapper to the callee's tsbOutputFuncCallback, which is looked up with the
	 * parameter types byte[], int and int; the lookup of "[B" is why the constructor declares
	 * ClassNotFoundException.
	 */
	public TSBOutputFunc(Callback callee) throws ClassNotFoundException 
	{ 
		FpcBaseProcVarType callbackVar = new FpcBaseProcVarType( 
			callee, 
			"tsbOutputFuncCallback", 
			new Class[] {Class.forName("[B"), int.class, int.class }
		);
		callbackVar.method.fpcDeepCopy(this.method);
	}

}
