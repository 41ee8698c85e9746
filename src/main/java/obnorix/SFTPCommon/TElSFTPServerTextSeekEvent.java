/*
 * Wraps a handler that receives a sender, a handle, a 64-bit position and error code and message
 * holders. The Callback constructor binds the handler by name and parameter types. invoke forwards
 * the five values to it through invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerTextSeekEvent extends FpcBaseProcVarType {
	public interface Callback { void tElSFTPServerTextSeekEventCallback(TObject Sender, TObject Handle, long Position, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage); }	
	
	public TElSFTPServerTextSeekEvent() { super(); }
	public TElSFTPServerTextSeekEvent(Object _obj, String _methodAddr, Class[] _args) { super(_obj, _methodAddr, _args); }
	public TElSFTPServerTextSeekEvent(TMethod _native) { super(_native); }
	
	public TElSFTPServerTextSeekEvent(final Callback CB)
	{
		// Bind the callback through a temporary proc-var wrapper
		FpcBaseProcVarType tmp = new FpcBaseProcVarType(CB, "tElSFTPServerTextSeekEventCallback", new Class[] { TObject.class, TObject.class, long.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
		
		tmp.method.fpcDeepCopy(this.method);
	}

    public final void invoke(TObject Sender, TObject Handle, long Position, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage) 
    { 
        // Position is autoboxed to Long when stored in the Object array.
        invokeObjectFunc(new Object[]{Sender, Handle, Position, ErrorCode, ErrorMessage});
    }
}
