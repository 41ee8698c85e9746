/*
 * Packages a four-argument handler, taking a sender, a path holder and error code and message
 * holders, as a proc-var event. A Callback is bound at construction by name and parameter types.
 * invoke forwards those four values to it through invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerReturnPathEvent extends FpcBaseProcVarType {
	public interface Callback { void tElSFTPServerReturnPathEventCallback(TObject Sender, obnorix.Base.TSBString Path, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage); }	
	
	public TElSFTPServerReturnPathEvent() { super(); }
	public TElSFTPServerReturnPathEvent(Object _obj, String _methodAddr, Class[] _args) { super(_obj, _methodAddr, _args); }
	public TElSFTPServerReturnPathEvent(TMethod _native) { super(_native); }
	
	public TElSFTPServerReturnPathEvent(final Callback CB)
	{
		// Bind the callback through a temporary proc-var wrapper
		FpcBaseProcVarType tmp = new FpcBaseProcVarType(CB, "tElSFTPServerReturnPathEventCallback", new Class[] { TObject.class, obnorix.Base.TSBString.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
		
		// The Class array has four entries, one per Callback parameter. Adding or reordering a
		// parameter means updating both places.
		tmp.method.fpcDeepCopy(this.method);
	}

    public final void invoke(TObject Sender, obnorix.Base.TSBString Path, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage) 
    { 
        // The Object array must stay the same length and order as the bound method's parameter
        // list.
        invokeObjectFunc(new Object[]{Sender, Path, ErrorCode, ErrorMessage});
    }
}
