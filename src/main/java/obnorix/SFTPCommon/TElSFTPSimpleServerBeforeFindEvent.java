/*
 * Packages a handler that takes a sender, a file-mask string, an object holder and an error-code
 * holder as a proc-var event. A Callback is bound by name and parameter types when constructed.
 * invoke forwards the four arguments through invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPSimpleServerBeforeFindEvent extends FpcBaseProcVarType {
	public interface Callback { void tElSFTPSimpleServerBeforeFindEventCallback(TObject Sender, java.lang.String FileMask, obnorix.Base.TSBObject Search, obnorix.Base.TSBInteger ErrorCode); }	
	
	public TElSFTPSimpleServerBeforeFindEvent() { super(); }
	public TElSFTPSimpleServerBeforeFindEvent(Object _obj, String _methodAddr, Class[] _args) { super(_obj, _methodAddr, _args); }
	public TElSFTPSimpleServerBeforeFindEvent(TMethod _native) { super(_native); }
	
	public TElSFTPSimpleServerBeforeFindEvent(final Callback CB)
	{
		// Bind the callback through a temporary proc-var wrapper
		FpcBaseProcVarType tmp = new FpcBaseProcVarType(CB, "tElSFTPSimpleServerBeforeFindEventCallback", new Class[] { TObject.class, java.lang.String.class, obnorix.Base.TSBObject.class, obnorix.Base.TSBInteger.class });
		
		tmp.method.fpcDeepCopy(this.method);
	}

    public final void invoke(TObject Sender, java.lang.String FileMask, obnorix.Base.TSBObject Search, obnorix.Base.TSBInteger ErrorCode) 
    { 
        // The Object array has four elements, in the same order as the Callback parameters.
        invokeObjectFunc(new Object[]{Sender, FileMask, Search, ErrorCode});
    }
}
