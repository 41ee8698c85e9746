/*
 * Adapts a handler taking a sender, a handle, an offset and length as 64-bit values, and error
 * code and message holders. It is bound at construction from a Callback by name and its six
 * parameter types. invoke later passes the six arguments to invokeObjectFunc in declaration order.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerUnblockEvent extends FpcBaseProcVarType {
	public interface Callback { void tElSFTPServerUnblockEventCallback(TObject Sender, TObject Handle, long Offset, long Length, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage); }	
	
	public TElSFTPServerUnblockEvent() { super(); }
	public TElSFTPServerUnblockEvent(Object _obj, String _methodAddr, Class[] _args) { super(_obj, _methodAddr, _args); }
	public TElSFTPServerUnblockEvent(TMethod _native) { super(_native); }
	
	public TElSFTPServerUnblockEvent(final Callback CB)
	{
		// Bind the callback through a temporary proc-var wrapper
		FpcBaseProcVarType tmp = new FpcBaseProcVarType(CB, "tElSFTPServerUnblockEventCallback", new Class[] { TObject.class, TObject.class, long.class, long.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
		
		tmp.method.fpcDeepCopy(this.method);
	}

    public final void invoke(TObject Sender, TObject Handle, long Offset, long Length, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage) 
    { 
        // Both longs are autoboxed to Long in the Object array.
        invokeObjectFunc(new Object[]{Sender, Handle, Offset, Length, ErrorCode, ErrorMessage});
    }
}
