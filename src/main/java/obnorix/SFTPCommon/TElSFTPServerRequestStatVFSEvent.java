/*
 * Adapts a Callback that takes a sender, an ID string, a statvfs reply object and error code and
 * message holders to the inherited proc-var machinery. The Callback constructor binds the handler
 * by name and parameter types. invoke later relays the five arguments through invokeObjectFunc in
 * the order they are declared.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerRequestStatVFSEvent extends FpcBaseProcVarType {
	public interface Callback { void tElSFTPServerRequestStatVFSEventCallback(TObject Sender, java.lang.String ID, obnorix.SFTPCommon.TElSftpStatVFSReply Reply, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage); }	
	
	public TElSFTPServerRequestStatVFSEvent() { super(); }
	/**
	 * Binds an arbitrary object's method given its name and parameter classes, without going
	 * through the Callback interface.
	 */
	public TElSFTPServerRequestStatVFSEvent(Object _obj, String _methodAddr, Class[] _args) { super(_obj, _methodAddr, _args); }
	public TElSFTPServerRequestStatVFSEvent(TMethod _native) { super(_native); }
	
	public TElSFTPServerRequestStatVFSEvent(final Callback CB)
	{
		// Bind the callback through a temporary proc-var wrapper
		FpcBaseProcVarType tmp = new FpcBaseProcVarType(CB, "tElSFTPServerRequestStatVFSEventCallback", new Class[] { TObject.class, java.lang.String.class, obnorix.SFTPCommon.TElSftpStatVFSReply.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
		
		// The temporary wrapper's method record is passed to fpcDeepCopy with this instance's
		// method as the argument. The name and types given above must agree with the Callback
		// method.
		tmp.method.fpcDeepCopy(this.method);
	}

    public final void invoke(TObject Sender, java.lang.String ID, obnorix.SFTPCommon.TElSftpStatVFSReply Reply, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage) 
    { 
        // Same positional order as the invoke and Callback parameters.
        invokeObjectFunc(new Object[]{Sender, ID, Reply, ErrorCode, ErrorMessage});
    }
}
