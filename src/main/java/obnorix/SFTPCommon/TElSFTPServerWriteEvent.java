/*
 * Turns a write handler into a proc-var event object. The handler receives a sender, a handle, a
 * 64-bit file offset, a byte buffer with its own offset and length, and error code and message
 * holders. Binding happens in the Callback constructor. invoke relays all eight arguments through
 * invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerWriteEvent extends FpcBaseProcVarType {
	public interface Callback { void tElSFTPServerWriteEventCallback(TObject Sender, TObject Handle, long Offset, byte[] Buffer, int BufferOffset, int BufferLen, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage); }	
	
	public TElSFTPServerWriteEvent() { super(); }
	public TElSFTPServerWriteEvent(Object _obj, String _methodAddr, Class[] _args) { super(_obj, _methodAddr, _args); }
	public TElSFTPServerWriteEvent(TMethod _native) { super(_native); }
	
	/**
	 * Declares ClassNotFoundException because Class.forName("[B") is used to obtain the byte[]
	 * class.
	 */
	public TElSFTPServerWriteEvent(final Callback CB) throws ClassNotFoundException
	{
		// Bind the callback through a temporary proc-var wrapper
		FpcBaseProcVarType tmp = new FpcBaseProcVarType(CB, "tElSFTPServerWriteEventCallback", new Class[] { TObject.class, TObject.class, long.class, Class.forName("[B"), int.class, int.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
		
		tmp.method.fpcDeepCopy(this.method);
	}

    public final void invoke(TObject Sender, TObject Handle, long Offset, byte[] Buffer, int BufferOffset, int BufferLen, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage) 
    { 
        // Offset is autoboxed to Long, and BufferOffset and BufferLen to Integer. Offset is the
        // file position, separate from BufferOffset within the array.
        invokeObjectFunc(new Object[]{Sender, Handle, Offset, Buffer, BufferOffset, BufferLen, ErrorCode, ErrorMessage});
    }
}
