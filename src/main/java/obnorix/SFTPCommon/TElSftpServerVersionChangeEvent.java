/*
 * Wraps a callback that takes a sender and a short version, so it can be stored and invoked like
 * the other event holders.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSftpServerVersionChangeEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tElSftpServerVersionChangeEventCallback(TObject Sender, short Version);
	}
	
	public TElSftpServerVersionChangeEvent()
	{
	}
	
	public TElSftpServerVersionChangeEvent(Object object, String procedureAddress, Class[] parameterTypes)
	{
		super(object, procedureAddress, parameterTypes);
	}
	
	public TElSftpServerVersionChangeEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * Looks up tElSftpServerVersionChangeEventCallback on the callback by name, with parameter
	 * types TObject and primitive short, then copies the resulting method into this instance.
	 */
	public TElSftpServerVersionChangeEvent(final Callback function)
	{
		FpcBaseProcVarType tempVar = new FpcBaseProcVarType(function, 
			"tElSftpServerVersionChangeEventCallback", 
			new Class[]{TObject.class, Short.TYPE});
		tempVar.method.fpcDeepCopy(this.method);
	}
	
	public final void invoke(TObject sender, short version)
	{
		// The short is boxed into the argument array passed to invokeObjectFunc.
		this.invokeObjectFunc(new Object[] { sender, version });
	}
	
}
