/*
 * Has the same parameter shape as the close-handle event (sender, path, handle, and error code and
 * message holders) but binds its own Callback method name. The Callback constructor records that
 * method. invoke relays the five arguments through invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPSimpleServerFindCloseEvent extends FpcBaseProcVarType {
	public interface Callback { void tElSFTPSimpleServerFindCloseEventCallback(TObject Sender, java.lang.String Path, TObject Handle, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage); }	
	
	public TElSFTPSimpleServerFindCloseEvent() { super(); }
	public TElSFTPSimpleServerFindCloseEvent(Object _obj, String _methodAddr, Class[] _args) { super(_obj, _methodAddr, _args); }
	public TElSFTPSimpleServerFindCloseEvent(TMethod _native) { super(_native); }
	
	public TElSFTPSimpleServerFindCloseEvent(final Callback CB)
	{
		// Bind the callback through a temporary proc-var wrapper
		FpcBaseProcVarType tmp = new FpcBaseProcVarType(CB, "tElSFTPSimpleServerFindCloseEventCallback", new Class[] { TObject.class, java.lang.String.class, TObject.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
		
		tmp.method.fpcDeepCopy(this.method);
	}

    public final void invoke(TObject Sender, java.lang.String Path, TObject Handle, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage) 
    { 
        // Arguments are passed in declaration order: sender, path, handle, code, message.
        invokeObjectFunc(new Object[]{Sender, Path, Handle, ErrorCode, ErrorMessage});
    }
}
