/*
 * Wraps a handler that receives a sender, a check-file extension and reply, and error code and
 * message holders. A Callback implementation is bound once, at construction, by its method name
 * and parameter types. Each later call to invoke forwards the five arguments to that handler
 * through the inherited invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerRequestFileHashEvent extends FpcBaseProcVarType {
	public interface Callback { void tElSFTPServerRequestFileHashEventCallback(TObject Sender, obnorix.SFTPCommon.TElSftpCheckFileExtension Extension, obnorix.SFTPCommon.TElSftpCheckFileReply Reply, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage); }	
	
	public TElSFTPServerRequestFileHashEvent() { super(); }
	public TElSFTPServerRequestFileHashEvent(Object _obj, String _methodAddr, Class[] _args) { super(_obj, _methodAddr, _args); }
	public TElSFTPServerRequestFileHashEvent(TMethod _native) { super(_native); }
	
	public TElSFTPServerRequestFileHashEvent(final Callback CB)
	{
		// Bind the callback through a temporary proc-var wrapper
		FpcBaseProcVarType tmp = new FpcBaseProcVarType(CB, "tElSFTPServerRequestFileHashEventCallback", new Class[] { TObject.class, obnorix.SFTPCommon.TElSftpCheckFileExtension.class, obnorix.SFTPCommon.TElSftpCheckFileReply.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
		
		// The name string and Class array above identify the target method, so keep them in step
		// with the Callback declaration, with the same name and the same five types in the same
		// order, if either changes.
		tmp.method.fpcDeepCopy(this.method);
	}

    public final void invoke(TObject Sender, obnorix.SFTPCommon.TElSftpCheckFileExtension Extension, obnorix.SFTPCommon.TElSftpCheckFileReply Reply, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage) 
    { 
        // The array order mirrors the parameter order of invoke and of Callback.
        invokeObjectFunc(new Object[]{Sender, Extension, Reply, ErrorCode, ErrorMessage});
    }
}
