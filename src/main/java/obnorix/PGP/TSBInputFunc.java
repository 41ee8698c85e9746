/*
 * Wraps a callable input routine that takes a buffer holder, a count and an end-of-stream flag and
 * returns an int. It can be bound to any object method by name or to a Callback implementation,
 * and invoke forwards the three arguments to whichever method is bound.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TSBBoolean;

public final class TSBInputFunc extends org.freepascal.rtl.FpcBaseProcVarType 
{
	public TSBInputFunc(){};
	public final int invoke(byte[][] buf, int count, TSBBoolean isEOF)
	{
	// The buffer is passed as byte[][] so the callee can replace the array; the bound method must
	// return a non-null Integer, or the unboxing here throws.
	return ((Integer)(this.invokeObjectFunc(new Object[]{buf,count,isEOF}))).intValue();
	}
	public TSBInputFunc (Object obj, String methodName, Class[] param_array){super(obj,methodName,param_array);}
	public TSBInputFunc (TMethod method){super(method);}
	
public interface Callback
{
	int tsbInputFuncCallback(byte[][] buf, int count, TSBBoolean isEOF);
}	
public TSBInputFunc(Callback callee) throws ClassNotFoundException 
	{ 
		FpcBaseProcVarType callbackVar = new FpcBaseProcVarType( 
			callee, 
			"tsbInputFuncCallback", 
			new Class[] {Class.forName("[[B"), int.class, TSBBoolean.class }
		);
		// Class.forName("[[B") resolves the byte[][] parameter type, and the bound method is then
		// copied into this wrapper's own method slot.
		callbackVar.method.fpcDeepCopy(this.method);
	}

	}
