/*
 * Turns a path-based set-attributes handler into a proc-var event object. The handler takes a
 * sender, a path string, a file-attributes object and error code and message holders. It is bound
 * by name and parameter types when built from a Callback. invoke forwards its five arguments
 * through invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerSetAttributesEvent extends FpcBaseProcVarType {
	public interface Callback { void tElSFTPServerSetAttributesEventCallback(TObject Sender, java.lang.String Path, obnorix.SFTPCommon.TElSftpFileAttributes Attributes, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage); }	
	
	public TElSFTPServerSetAttributesEvent() { super(); }
	public TElSFTPServerSetAttributesEvent(Object _obj, String _methodAddr, Class[] _args) { super(_obj, _methodAddr, _args); }
	public TElSFTPServerSetAttributesEvent(TMethod _native) { super(_native); }
	
	public TElSFTPServerSetAttributesEvent(final Callback CB)
	{
		// Bind the callback through a temporary proc-var wrapper
		FpcBaseProcVarType tmp = new FpcBaseProcVarType(CB, "tElSFTPServerSetAttributesEventCallback", new Class[] { TObject.class, java.lang.String.class, obnorix.SFTPCommon.TElSftpFileAttributes.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
		
		// The Class array must list java.lang.String for the path, not TSBString, to agree with
		// the Callback declaration.
		tmp.method.fpcDeepCopy(this.method);
	}

    public final void invoke(TObject Sender, java.lang.String Path, obnorix.SFTPCommon.TElSftpFileAttributes Attributes, obnorix.Base.TSBInteger ErrorCode, obnorix.Base.TSBString ErrorMessage) 
    { 
        // Arguments go in positionally, so they must stay in the declared parameter order.
        invokeObjectFunc(new Object[]{Sender, Path, Attributes, ErrorCode, ErrorMessage});
    }
}
