/*
 * Wraps a handler that receives a sender and an array of TElSftpFileInfo, given as a method
 * reference or a Callback; invoke hands the handler its own copy of the array.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

@SuppressWarnings("unchecked")
public final class TSBSftpDirectoryListingEvent extends FpcBaseProcVarType
{
	public TSBSftpDirectoryListingEvent()
	{
	}
	
	public TSBSftpDirectoryListingEvent(TMethod tmethod)
	{
		super(tmethod);
	}
	
	public TSBSftpDirectoryListingEvent(Object tobject, String methodName, Class[] params)
	{
		super(tobject, methodName, params);
	}
	
	public TSBSftpDirectoryListingEvent(Callback callback) throws ClassNotFoundException
	{
		// The array class is looked up by its JVM binary name, so moving or renaming
		// TElSftpFileInfo makes this lookup fail with ClassNotFoundException.
		FpcBaseProcVarType method = new FpcBaseProcVarType(callback, "tsbSftpDirectoryListingEventCallback", new Class[]{TObject.class, Class.forName("[Lobnorix.SFTPCommon.TElSftpFileInfo;")});
		method.method.fpcDeepCopy(this.method);
	}
	
	public final void invoke(TObject sender, TElSftpFileInfo[] filesInfo)
	{
		// A null input yields an empty array. The copy is shallow: the handler can reorder or
		// replace slots without touching the caller's array, but the TElSftpFileInfo objects
		// themselves are shared.
		TElSftpFileInfo[] copy = new TElSftpFileInfo[filesInfo == null ? 0 : filesInfo.length];
		system.fpc_copy_shallow_array(filesInfo, copy, -1, -1);
		invokeObjectFunc(new Object[]{sender, copy});		
	}
	
	public static interface Callback
	{
		void tsbSftpDirectoryListingEventCallback(TObject sender, TElSftpFileInfo[] filesInfo);
	
	}
}
