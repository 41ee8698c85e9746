/*
 * Wraps a handler for setting attributes through a handle object rather than a path. It receives
 * the sender, the handle, a file-attributes object and error code and message holders. The
 * Callback constructor binds it by name and types. invoke relays all five arguments via
 * invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerSetAttributes2Event extends FpcBaseProcVarType {
	public interface Callback { void tElSFTPServerSetAttributes2EventCallback(TObject Sender, TObject Handle, obnorix.SFTPCommon.TElSftpFileAttributes Attributes, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage); }	
	
	public TElSFTPServerSetAttributes2Event() { super(); }
	public TElSFTPServerSetAttributes2Event(Object _obj, String _methodAddr, Class[] _args) { super(_obj, _methodAddr, _args); }
	public TElSFTPServerSetAttributes2Event(TMethod _native) { super(_native); }
	
	public TElSFTPServerSetAttributes2Event(final Callback CB)
	{
		// Bind the callback through a temporary proc-var wrapper
		FpcBaseProcVarType tmp = new FpcBaseProcVarType(CB, "tElSFTPServerSetAttributes2EventCallback", new Class[] { TObject.class, TObject.class, obnorix.SFTPCommon.TElSftpFileAttributes.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
		
		// The method record built for the Callback is handed to fpcDeepCopy with this.method as
		// the argument.
		tmp.method.fpcDeepCopy(this.method);
	}

    public final void invoke(TObject Sender, TObject Handle, obnorix.SFTPCommon.TElSftpFileAttributes Attributes, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage) 
    { 
        // Argument order matches the Callback: sender, handle, attributes, then the two error
        // holders.
        invokeObjectFunc(new Object[]{Sender, Handle, Attributes, ErrorCode, ErrorMessage});
    }
}
