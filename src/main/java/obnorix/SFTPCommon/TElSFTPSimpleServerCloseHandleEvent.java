/*
 * Wraps a handler that receives a sender, a path string, a handle object and error code and
 * message holders. Constructing from a Callback binds it by name and parameter types. invoke
 * forwards the five arguments positionally to invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPSimpleServerCloseHandleEvent extends FpcBaseProcVarType {
	public interface Callback { void tElSFTPSimpleServerCloseHandleEventCallback(TObject Sender, java.lang.String Path, TObject Handle, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage); }	
	
	public TElSFTPSimpleServerCloseHandleEvent() { super(); }
	public TElSFTPSimpleServerCloseHandleEvent(Object _obj, String _methodAddr, Class[] _args) { super(_obj, _methodAddr, _args); }
	public TElSFTPSimpleServerCloseHandleEvent(TMethod _native) { super(_native); }
	
	public TElSFTPSimpleServerCloseHandleEvent(final Callback CB)
	{
		// Bind the callback through a temporary proc-var wrapper
		FpcBaseProcVarType tmp = new FpcBaseProcVarType(CB, "tElSFTPSimpleServerCloseHandleEventCallback", new Class[] { TObject.class, java.lang.String.class, TObject.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
		
		tmp.method.fpcDeepCopy(this.method);
	}

    public final void invoke(TObject Sender, java.lang.String Path, TObject Handle, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage) 
    { 
        // The packing order must match the Class array used at binding time.
        invokeObjectFunc(new Object[]{Sender, Path, Handle, ErrorCode, ErrorMessage});
    }
}
