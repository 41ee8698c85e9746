/*
 * Wraps a handler that receives a sender and a byte array, given as a method reference or a
 * Callback, and calls it through invoke.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpDataEvent extends FpcBaseProcVarType
{
	public TSBSftpDataEvent()
	{
	}
	
	public TSBSftpDataEvent(TMethod tmethod)
	{
		super(tmethod);
	}
	
	public TSBSftpDataEvent(Object tobject, String methodName, Class[] params)
	{
		super(tobject, methodName, params);
	}
	
	public TSBSftpDataEvent(Callback callback) throws ClassNotFoundException
	{
		// "[B" is the JVM name of byte[], looked up by name, which is why this constructor
		// declares ClassNotFoundException.
		FpcBaseProcVarType method = new FpcBaseProcVarType(callback, "tsbSftpDataEventCallback", new Class[]{TObject.class, Class.forName("[B")});
		method.method.fpcDeepCopy(this.method);
	}
	
	public final void invoke(TObject sender, byte[] data)
	{
		// The array is passed as is, not copied, so the handler shares it with the caller.
		invokeObjectFunc(new Object[]{sender, data});		
	}
	
	public static interface Callback
	{
		void tsbSftpDataEventCallback(TObject sender, byte[] data);
	
	}
}
