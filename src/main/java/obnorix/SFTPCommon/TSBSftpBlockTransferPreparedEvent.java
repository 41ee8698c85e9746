/*
 * Wraps a handler with seven parameters: a sender, the current offset, the total size, a
 * direction, a size-limit flag, and two TSBInteger holders for block size and block count. The
 * handler is given as a method reference or a Callback and is called through invoke.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBSftpBlockTransferPreparedEvent extends FpcBaseProcVarType
{
	public TSBSftpBlockTransferPreparedEvent()
	{
	}
	
	public TSBSftpBlockTransferPreparedEvent(TMethod tmethod)
	{
		super(tmethod);
	}
	
	public TSBSftpBlockTransferPreparedEvent(Object tobject, String methodName, Class[] params)
	{
		super(tobject, methodName, params);
	}
	
	public TSBSftpBlockTransferPreparedEvent(Callback callback)
	{
		// The class list must follow the Callback signature in order, using long.class and
		// boolean.class for the primitives, or the method lookup fails.
		FpcBaseProcVarType method = new FpcBaseProcVarType(callback, "tsbSftpBlockTransferPreparedEventCallback", new Class[]{TObject.class, long.class,long.class,TSBSftpTransferDirection.class,boolean.class,TSBInteger.class, TSBInteger.class});
		method.method.fpcDeepCopy(this.method);
	}
	
	public final void invoke(TObject sender, long currentOffset, long totalSize, TSBSftpTransferDirection direction, boolean DisableBlockSizeLimit, TSBInteger blocksize, TSBInteger BlockCount)
	{
		// Primitive arguments are boxed into the Object array; the TSBInteger holders are passed
		// as the same objects, so any value a handler stores in them reaches the caller.
		invokeObjectFunc(new Object[]{sender, currentOffset, totalSize, direction, DisableBlockSizeLimit, blocksize, BlockCount});		
	}
	
	public static interface Callback
	{
		void tsbSftpBlockTransferPreparedEventCallback(TObject sender, long currentOffset, long totalSize, TSBSftpTransferDirection direction, boolean DisableBlockSizeLimit, TSBInteger blocksize, TSBInteger BlockCount);
	}
}
